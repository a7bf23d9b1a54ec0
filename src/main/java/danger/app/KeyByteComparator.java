package danger.app;

import danger.util.ByteArray;

import java.util.Comparator;

class KeyByteComparator
    implements Comparator
{
    public int compare(Object obj1, Object obj2) {
	byte obj1Bytes[] = (byte[]) obj1;
	byte obj2Bytes[] = (byte[]) obj2;

	try {
	    // Byte 1 holds the key length (unsigned) and the key bytes start at offset 2. A null or
	    // empty first key sorts after the other.
	    return ByteArray.compareTo(obj1Bytes, 2, obj1Bytes[1] & 0xff, 
			       obj2Bytes, 2, obj2Bytes[1] & 0xff );
	} catch (Exception e) {
	    if ((obj1Bytes == null) || (obj1Bytes.length == 0))
		return 1;
	    return -1;
	}
    }
}
