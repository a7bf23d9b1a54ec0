package danger.util;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ArrayUtils {
    private ArrayUtils() {}

    /**
     * Creates a copy of {@code array} that contains only unique values.
     * 
     * @param array
     *            The array to copy.
     * @return a unique-valued copy of {@code array}.
     */
    public static <T /* extends Object */> T[] extractUnique( /* const */
            T[] array ) {
        // The set drops duplicates by equals and hashCode; the output order is the set's order,
        // not the input order.
        List list = java.util.Arrays.asList( array );
        HashSet set = new HashSet( list );

        // The result array is built from the input's component type, so the result keeps the same
        // runtime array type.
        @SuppressWarnings( "unchecked" )
        final T[] uniques = (T[]) set.toArray( (T[]) Array
                .newInstance( array.getClass().getComponentType(), set.size() ) );

        return uniques;
    }
    
    /**
     * A simple list wrapper around an int[] array.
     */
    public static List<Integer> asList(final int[] a) {
        // A live view: writes go through to the array, and the size is fixed, so add and remove
        // are not supported.
        return new AbstractList<Integer>() {
          public Integer get(final int index) {
            return a[index];
          }
          
          public Integer set(final int index, final Integer val) {
            final int orig = a[index];
            a[index] = val;
            return orig;
          }
          
          public int size() { 
            return a.length; 
          }
        };
    }
    
    public static int[] toArray(final Collection<Integer> c) {
        final int[] arr= new int[c.size()];
        int counter = 0;
        for (Iterator<Integer> i = c.iterator(); i.hasNext();) {
            // Unboxing throws on a null element.
            arr[counter++] = i.next();
        }
        return arr;
    }

    /**
     * Rounds a byte array length up to the next ideal allocation size.
     */
    public static int idealByteArrayLength( /* const */int len ) {
        // Each small size is a power of two less 16, such as 48 = 64 - 16 and 240 = 256 - 16.
        if ( len < 241 ) {
            if ( len < 49 ) {
                return len < 17 ? 16 : 48;
            }
            return len < 113 ? 112 : 240;
        }
        if ( len < 4081 ) {
            if ( len < 1009 ) {
                return len < 497 ? 496 : 1008;
            }
            return len < 2033 ? 2032 : 4080;
        }
        // larger sizes: round up to a multiple of 8K, reserving 16 bytes of header
        len += 16;
        // Example: 5000 + 16 = 5016 rounds up to 8192, which gives 8176.
        return ( ( len + 8191 ) & ~0x1fff ) - 16;
    }

    public static int idealCharArrayLength( /* const */int len ) {
        // Scales to bytes and back, so 10 chars is 20 bytes, rounds to 48, and gives 24.
        return idealByteArrayLength( len << 1 ) >> 1;
    }

    public static int idealShortArrayLength( /* const */int len ) {
        return idealByteArrayLength( len << 1 ) >> 1;
    }

    public static int idealIntArrayLength( /* const */int len ) {
        return idealByteArrayLength( len << 2 ) >> 2;
    }

    public static int idealLongArrayLength( /* const */int len ) {
        return idealByteArrayLength( len << 3 ) >> 3;
    }

    public static int idealObjectArrayLength( /* const */int len ) {
        // Assumes four bytes per object reference.
        return idealByteArrayLength( len << 2 ) >> 2;
    }

    public static int lowerIdealByteArrayLength( /* const */int len ) {
        /*
         * Does the opposite of the previous function: rounds a length down
         * to the largest ideal size that does not exceed it.
         */
        if ( len < 240 ) {
            if ( len < 48 ) {
                return len < 16 ? 0 : 16;
            }
            return len < 112 ? 48 : 112;
        }
        if ( len < 4080 ) {
            if ( len < 1008 ) {
                return len < 496 ? 240 : 496;
            }
            return len < 2032 ? 1008 : 2032;
        }
        // Below 8176 the next 8K step down would be under 4080, so 4080 is returned.
        if ( len < 8176 ) {
            return 4080;
        }
        len += 16;
        // Example: 10000 + 16 rounds down to 8192, which gives 8176.
        return ( len & ~0x1fff ) - 16;
    }
}
