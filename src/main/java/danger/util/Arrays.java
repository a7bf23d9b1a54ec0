/*
 * Static wrappers that pass each call unchanged to java.util.Arrays; the private constructor
 * prevents instances.
 */
package danger.util;

import java.util.Comparator;

/**
 * A limited set of convenience methods for working with {@code Object[]}s.
 *
 */
public final class Arrays {

    /*
     * ========================================================================
     * private constructor
     * ========================================================================
     */

    private Arrays() {
    }

    /*
     * ========================================================================
     * public methods
     * ========================================================================
     */
    public static void sort( Object[] arr ) {
        java.util.Arrays.sort( arr );
    }

    /**
     * fromIndex is inclusive and toIndex exclusive. fromIndex greater than toIndex throws
     * IllegalArgumentException, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void sort( Object[] arr, /* NSRange */int fromIndex,
            /* NSRange */int toIndex ) {
        java.util.Arrays.sort( arr, fromIndex, toIndex );
    }

    /**
     * A null comparator sorts by natural order, and elements that cannot be compared throw
     * ClassCastException.
     */
    public static void sort( Object[] arr, Comparator comp ) {
        java.util.Arrays.sort( arr, comp );
    }

    public static void sort( Object[] arr, /* NSRange */int fromIndex,
            /* NSRange */int toIndex, Comparator comp ) {
        java.util.Arrays.sort( arr, fromIndex, toIndex, comp );
    }
    
    public static void sort( int[] arr ) {
        java.util.Arrays.sort( arr );
    }

    public static void sort( int[] arr, /* NSRange */int fromIndex,
            /* NSRange */int toIndex ) {
        java.util.Arrays.sort( arr, fromIndex, toIndex );
    }

    /**
     * The array must already be sorted ascending. A missing key returns minus the insertion point
     * minus one: searching 5 in {1, 3, 7} returns -3.
     */
    public static int binarySearch( Object[] arr, Object key ) {
        return java.util.Arrays.binarySearch( arr, key );
    }

    public static int binarySearch( Object[] arr, Object key, Comparator comp ) {
        return java.util.Arrays.binarySearch( arr, key, comp );
    }
    
    public static int binarySearch( int[] arr, int key ) {
        return java.util.Arrays.binarySearch( arr, key );
    }
}
