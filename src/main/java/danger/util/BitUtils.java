package danger.util;

public final class BitUtils {
    private BitUtils() { }

    public static byte[] newBitVector(int bitCount) {
        // Rounds up to whole bytes: 9 bits need 2 bytes.
        return new byte[(bitCount + 7) >> 3];
    }
    
    public static void set(byte[] vector, int i, boolean val) {
        if (i < 0) throw new IndexOutOfBoundsException();
        // Bits are numbered from the low bit of each byte, so bit 9 is mask 0x02 in byte 1.
        final int bit     = i & 7;
        final int bitMask = 1 << bit;
        final int index   = i >> 3;
        
        if (vector.length < index + 1) {
            throw new IndexOutOfBoundsException();
        }
        
        if (val)
            vector[index] |=  bitMask;
        else
            vector[index] &= ~bitMask;
    }

    /**
     * If {@code vector} is {@code null} or too short, allocate an array sufficiently long to hold 
     * {@code i} bits, then set the {@code i}'th bit in the returned array according to 
     * the third parameter.
     * <P>
     * @param vector The bit vector to set.
     * @param i      The bit to set.
     * @param val    The new bit value.
     * @return the original byte vector, or a new one if the original was too short or {@code null}.
    */
    public static byte[] stretchSet(byte[] vector, int i, boolean val) {
        if (i < 0) throw new IndexOutOfBoundsException();
        
        final int bit     = i & 7;
        final int bitMask = 1 << bit;
        final int index   = i >> 3;
        
        // Grows only to the byte that holds bit i, so repeated growth copies the array each time.
        int len = index + 1;
        
        if (vector == null) {
            vector = new byte[len];
        } else if (vector.length < len) {
            byte[] tmp = new byte[len];
            System.arraycopy(vector, 0, tmp, 0, vector.length);
            vector = tmp;
        }
        
        if (val)
            vector[index] |=  bitMask;
        else
            vector[index] &= ~bitMask;
        
        return vector;
    }

    public static boolean get(byte[] vector, int i) {
        // Bits beyond the vector, or in a null vector, read as false, which matches stretchSet's
        // lazy growth.
        if (i < 0 || vector == null) return false;
        final int bit     = i & 7;
        final int bitMask = 1 << bit;
        final int index   = i >> 3;
        
        if (index >= vector.length) {
            return false;
        } else {
            return (vector[index] & bitMask) != 0;
        }
    }
}
