package danger.app;

import danger.contacts.ContactSearchResult;
import danger.util.ArrayUtils;

import java.util.Hashtable;

/**
 * An IPCMessage contains a collection of key-value pairs.  The values
 * is an integer, String, String array, byte array, or another IPCMessage.
 */
public final class IPCMessage {

    /**
     * Create an integer name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, int value) {
	add(name, IPCMessage.VALUE_INT, Integer.valueOf(value));
    }

    /**
     * Create an integer array name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, int value[]) {
	add(name, IPCMessage.VALUE_INT_ARRAY, value);
    }

    /**
     * Create a String name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, String value) {
	add(name, IPCMessage.VALUE_STRING, value);
    }

    /**
     * Create a String array name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, String value[]) {
	add(name, IPCMessage.VALUE_STRING_ARRAY, value);
    }

    /**
     * Create a byte array name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, byte value[]) {
	add(name, IPCMessage.VALUE_BYTE_ARRAY, value);
    }

    /**
     * Create a photo record payload name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, PhotoRecordIPCPayload value) {
	add(name, IPCMessage.VALUE_PHOTO_RECORD_PAYLOAD, value);
    }

    /**
     * Create a contact search result name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, ContactSearchResult[] value) {
	add(name, IPCMessage.VALUE_CONTACT_SEARCH_PAYLOAD, value);
    }

    /**
     * Create an IPCMessage name = value pair.  The value is another
     * instance of IPCMessage.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, IPCMessage value) {
	// A message added to itself is silently ignored, so a message never holds itself directly.
	if ( value != this )
	    add( name, VALUE_MESSAGE, value);
    }

    /**
     * Add a name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addItem(String name, IPCMessage[] value) {
	add(name, IPCMessage.VALUE_MESSAGE_ARRAY, value);
    }

    /**
     * Add a name = value pair.
     * @param name name of item to add
     * @param value value of item to add
     */
    public void addObject(String name, Object value) {
	add(name, IPCMessage.VALUE_OBJECT, value );
    }


    /**
     * Add items from an IPCMessage to this one.
     * @param receiveMessage IPCMessage to add
     */
    public void addContents(IPCMessage receiveMessage) {
	// This moves the items rather than copying them, and receiveMessage is left empty. The arrays
	// are read before clearing, so passing this message itself still works: it is cleared and then
	// gets its own items back.
	int oLength = receiveMessage.mSize;
	Object o[] = receiveMessage.mKeysAndObjects;
	byte type[] = receiveMessage.mTypes;

	// Clear the old message.
	receiveMessage.mSize = 0;
	receiveMessage.mKeysAndObjects = new Object[0];
	receiveMessage.mTypes = new byte[0];
	
	// The key is at o[i*2] and its value at o[i*2+1]. Each item keeps its original type code.
	for (int i = 0; i < oLength; i++)
	    add((String)o[i*2], type[i], o[i*2+1]);
    }

    /**
     * @param name name of item to find
     */
    public int findType( String name ) {
	int node = findNode(name);
	// An absent name gives VALUE_NOT_FOUND (0), which no stored type uses.
	if (node < 0) return IPCMessage.VALUE_NOT_FOUND;
	return mTypes[node];
    }
    
    /**
     * @param name name of item to find
     * @return 0 if not a match
     */
    public int findInt( String name ) {
	int ret;
	int node = findNode( name );

	// A missing name, a value that is not an Integer and a stored 0 all return 0. Use findType to
	// tell them apart.
	if ( node < 0 ) return 0;

	try {
	    ret = ((Integer)mKeysAndObjects[(node*2)+1]).intValue();
	} catch ( Throwable e ) {
	    ret = 0;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match
     */
    public int[] findIntArray( String name ) {
	int[] ret;
	int node = findNode( name );

	if ( node < 0 ) return null;

	// A value of another type throws ClassCastException, which is caught, so it returns null just
	// as a missing name does.
	try {
	   ret = (int[]) mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match
     */
    public String findString( String name ) {
	String ret;
	
	int node = findNode( name );

	if ( node < 0 ) return null;

	try {
	    ret = (String)mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match
     */
    public String[] findStringArray( String name ) {
	String[] ret;
	int node = findNode( name );

	if ( node < 0 ) return null;

	try {
	    ret = (String[]) mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match
     */
    public byte[] findByteArray( String name ) {
	byte[] ret;
	int node = findNode( name );

	if ( node < 0 ) return null;

	try {
	    ret = (byte[]) mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match (or not found)
     */
    public Object findObject( String name ) {
	Object ret;
	int node = findNode( name );

	if ( node < 0 ) return null;

	try {
	    ret = mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match (or not found)
     */
    public PhotoRecordIPCPayload findPhotoRecordIPCPayload( String name ) {
	PhotoRecordIPCPayload ret;
	int node = findNode( name );

	if ( node < 0 ) return null;

	try {
	    ret = (PhotoRecordIPCPayload) mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match (or not found)
     */
    public ContactSearchResult[] findContactSearchResult( String name ) {
	ContactSearchResult[] ret;

	try {
	    // A missing name gives index -1, and the resulting ArrayIndexOutOfBoundsException is
	    // caught and returns null.
	    ret = (ContactSearchResult[]) mKeysAndObjects[(findNode( name )*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match
     */
    public IPCMessage findMessage( String name ) {
	IPCMessage ret;
	int node = findNode( name );

	if ( node < 0 ) return null;

	try {
	    ret = (IPCMessage)mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }

    /**
     * @param name name of item to find
     * @return null if not a match
     */
    public IPCMessage[] findMessageArray( String name ) {
	IPCMessage[] ret;
	int node = findNode( name );

	if ( node < 0 ) return null;

	try {
	    ret = (IPCMessage[]) mKeysAndObjects[(node*2)+1];
	} catch ( Throwable e ) {
	    ret = null;
	}

	return ret;
    }
    
    // Return the node (0..n) that matches this name.
    // If non matches, return -1.
    int findNode( String name ) {
	int maxNode = mSize;
	int node = maxNode - 1;
	
	// Keys are stored interned, so interning the query lets == match equal strings. A null name
	// throws NullPointerException.
	name = name.intern();	
	// The search runs from the end, so the most recently added item wins when a name repeats.
	while ( node >= 0 ) {
	    if ( mKeysAndObjects[node*2] == name ) return node;
	    node--;
	}
	
	return -1;
    }


    public static IPCMessage unflatten( byte[] iab ) {
	IPCMessage inMsg = new IPCMessage();
	IPCMessage o = null;
	
	try {
	    int iabLen = 0;
	    // Input must start with 'I', 'P', 'C', '1'. Any short or malformed input throws inside the
	    // try and returns null.
	    if (iab[iabLen++] != 'I') return null;
	    if (iab[iabLen++] != 'P') return null;
	    if (iab[iabLen++] != 'C') return null;
	    if (iab[iabLen++] != '1') return null;
	    
	    int byte0, byte1, byte2, byte3;
	    
	    int itemLen;
	    int itemType;
	    String itemName;
	    int i;
	    
	    while (true) {
		// The type byte is signed, so codes above 127 read as negative and fall to default. Type 0
		// ends the message, and o is set only there, so input without that terminator returns
		// null.
		itemType = iab[iabLen++];
		if (itemType == 0) {
		    // All done.
		    o = inMsg;
		    break;
		}
		
		byte0 = iab[iabLen++];
		byte1 = iab[iabLen++];
		byte2 = iab[iabLen++];
		// This is a 24-bit little-endian length covering the name, its NUL and the value. The
		// masks undo sign extension of the bytes. For example, an int item named "n" has length 1
		// + 1 + 4 = 6, stored as 06 00 00.
		itemLen = byte0 & 0xFF | (byte1 << 8) & 0xFF00 | (byte2 << 16) & 0xFF0000;
		
		// Get name of item
		byte0 = 0;
		while (iab[iabLen++] != 0) byte0++;
		// The name runs up to the NUL, byte0 counts its bytes, and the String is decoded with the
		// platform default charset.
		itemName = new String(iab, iabLen-byte0-1, byte0);
		
		// One for the NUL
		itemLen--;
		// This leaves itemLen as the value length only. Int and string-array items do not use it;
		// they advance by their own fields.
		itemLen -= byte0;
		
		
		// The flattened format uses its own type codes:
		// 1 int, 2 string, 3 byte array, 5 string array.
		switch (itemType) {
		case VALUE_INT : {
		    byte0 = iab[iabLen++];
		    byte1 = iab[iabLen++];
		    
		    byte2 = iab[iabLen++];
		    byte3 = iab[iabLen++];
		    
		    // This reads four bytes little-endian. For example, 01 00 00 80 gives 0x80000001 =
		    // -2147483647.
		    i = (byte0 & 0xFF) | ((byte1 << 8) & 0xFF00)
			| ((byte2 << 16) & 0xFF0000) | ((byte3 << 24) & 0xFF000000);	     
		    
		    inMsg.addItem(itemName, i);
		    break;
		}
		
		// This matches flattened code 2, a string of itemLen bytes, and it is stored as
		// VALUE_STRING.
		case VALUE_INT_ARRAY: {
		    //$FUTURE Make so faster w/o new String
		    String s = new String(iab, iabLen, itemLen);
		    iabLen += itemLen;
		    inMsg.addItem(itemName, s);
		    break;
		}
		    
		case 3 : {
		    // A length beyond the remaining input is rejected before anything is allocated.
		    if (itemLen < 0 || itemLen > iab.length - iabLen) return null;
		    byte[] baValue = new byte[itemLen];
		    System.arraycopy(iab, iabLen, baValue, 0, itemLen);
		    inMsg.addItem(itemName, baValue);
		    iabLen += itemLen;
		    break;
		}
		
		case 5 : {
		    // First get count
		    byte0 = iab[iabLen++];
		    byte1 = iab[iabLen++];
		    
		    byte2 = iab[iabLen++];
		    byte3 = iab[iabLen++];
		    
		    int count = (byte0 & 0xFF) | ((byte1 << 8) & 0xFF00)
			| ((byte2 << 16) & 0xFF0000) | ((byte3 << 24) & 0xFF000000);
		    
		    // Every entry carries at least a four-byte length.
		    if (count < 0 || count > (iab.length - iabLen) / 4) return null;
		    
		    String[] stringArray = new String[count];
		    
		    int tempLen;
		    for (i = 0; i < count; i++) {
			byte0 = iab[iabLen++];
			byte1 = iab[iabLen++];
			
			byte2 = iab[iabLen++];
			byte3 = iab[iabLen++];
			
			tempLen = (byte0 & 0xFF) | ((byte1 << 8) & 0xFF00)
			    | ((byte2 << 16) & 0xFF0000) | ((byte3 << 24) & 0xFF000000);
			// A tempLen that runs past the end makes new String throw, and that returns null.
			stringArray[i] = new String(iab, iabLen, tempLen);
			iabLen += tempLen;
		    }
		    
		    inMsg.addItem(itemName, stringArray);
		    break;
		}
		    
		default:
		    return null; // Unknown item type
		}
	    }
	} catch (Throwable e) {
	    return null;
	}
	
	return o;
    }

    /**
     * Items are always appended, never replaced. Adding a name that already exists keeps both
     * entries, and the find methods return the most recent one.
     */
    private void add(String name, int type, Object val) {
	int i = mSize;
	
	if (i >= mTypes.length) {
	    // Capacity is counted in pairs. The helper is asked for an object-array length, and the
	    // result is halved to get a pair count.
	    int idealSize = ArrayUtils.idealObjectArrayLength((i+1)*2); // Pairs
	    idealSize /= 2; // In pairs
	    
	    // If the helper's size does not exceed i, grow by exactly one pair so that slot i exists.
	    if (i >= idealSize) {
		System.err
		    .println("alex messed up " + i + " " + idealSize);
		idealSize = i+1;
	    }
	    
	    byte tt[] = new byte[idealSize];
	    Object oo[] = new Object[idealSize*2]; // Pairs
	    
	    System.arraycopy(mTypes, 0, tt, 0, i);
	    System.arraycopy(mKeysAndObjects, 0, oo, 0, mSize*2); // Pairs
	    
	    mKeysAndObjects = oo;			     
	    mTypes = tt;
	}

	// Add name and object to array
	mTypes[i] = (byte)type;
	// Keys are interned here so that findNode can compare them with == instead of equals.
	mKeysAndObjects[(i*2)] = name.intern();
	mKeysAndObjects[(i*2)+1] = val;

	mSize++;
    }

    /**
     * @hide
     */
    Object mKeysAndObjects[] = new Object[0];
    /**
     * @hide
     */
    byte mTypes[] = new byte[0];
    /**
     * @hide
     */
    int mSize = 0;

    /**
     * Type codes are stored in mTypes as bytes, so they must stay within -128..127. The flattened
     * codes read by unflatten are a separate numbering.
     */
    public static final int VALUE_MESSAGE = 7;

    public static final int VALUE_MESSAGE_ARRAY = 8;

    public static final int VALUE_NOT_FOUND = 0;
    public static final int VALUE_INT = 1;
    public static final int VALUE_STRING = 3;
    public static final int VALUE_INT_ARRAY = 2;
    public static final int VALUE_STRING_ARRAY = 4;
    public static final int VALUE_BYTE_ARRAY = 6;
    /**
     * Type of a PhotoRecordIPCPayload value.
     */
    public static final int VALUE_PHOTO_RECORD_PAYLOAD = 9;
    public static final int VALUE_CONTACT_SEARCH_PAYLOAD = 10;
    public static final int VALUE_OBJECT = 11;

    /**
     * Make a copy of the messages integers to a
     * hashtable provided by the caller.
     * @param table table to recieve integers
     */
    public void copyIntsToTable(Hashtable table) {
	int i;
	for ( i = 0; i < mSize; i++ ) {
	    // This iterates oldest first and skips names already in the table. So the earliest
	    // duplicate wins here, unlike in the find methods, and entries the caller already put are
	    // never overwritten.
	    if ( mTypes[i] == IPCMessage.VALUE_INT ) {
		String iName = (String) mKeysAndObjects[(i*2)];
		if ( ! table.containsKey( iName ) )
		    table.put( iName, mKeysAndObjects[(i*2)+1]);
	    }
	}
    }

    /**
     * Make a copy of the messages String to a
     * hashtable provided by the caller.
     * @param table table to recieve String
     */
    public void copyStringsToTable(Hashtable table) {
	int i;
	for ( i = 0; i < mSize; i++ ) {
	    // Hashtable rejects null values, so a String item stored as null throws
	    // NullPointerException here.
	    if ( mTypes[i] == IPCMessage.VALUE_STRING ) {
		String iName = (String) mKeysAndObjects[(i*2)];
		if ( ! table.containsKey( iName ) )
		    table.put( iName, mKeysAndObjects[(i*2)+1]);
	    }
	}
    }


}
