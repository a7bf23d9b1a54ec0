package danger.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Simple, static utility functions for working with Vectors.
 */
public final class VectorUtils {
    private VectorUtils() { }

    /**
     *  Copy the {@code Object[]} as a Vector. The created {@code Vector}
     *  will not contain any additional space.
     */
    public static Vector fromArray(Object[] arr) {
        int len = arr.length;
        Vector v = new Vector(len);
        for ( int i = 0; i < len; i++ ) {
            v.addElement(arr[i]);
        }
        return v;
    }

    /**
     *  Simple {@code indexOf} function that uses equality tests
     *  instead of {@code .equals} to determine equality.
     */
    public static int eqIndexOf(Vector v, Object o) {
        int size = v.size();
        for ( int i = 0; i < size; i++ ) {
            if ( v.elementAt(i) == o ) {
                return i;
            }
        }
        return -1;
    }

    /**
     *  This function searches the given {@code Vector} for
     *  an occurrence of the given object reference and
     *  will remove the first occurrence it finds.
     *  Note that equality tests are performed. To remove
     *  an element found using the default equality test,
     *  use the default {@code removeElement} mechanism.
     *  @return the index of the item removed or -1.
     */
    public static int eqRemoveElement(Vector v, Object o) {
        int idx = eqIndexOf(v, o);
        if ( idx >= 0 ) {
            v.removeElementAt(idx);
        }
        return idx;
    }

    /**
     *  Insert the given object into the given sorted vector in order.
     *  {@link Collections#binarySearch} is used to locate to where
     *  in {@code v} to insert {@code o}.
     *
     *  @return the index where {@code o} was inserted.
     */
    public static int insertSorted(Vector v, Object o) {
        // The vector must already be sorted, or the insertion point is undefined. Equal elements
        // are allowed, so duplicates are inserted next to a match.
        int index = Collections.binarySearch(v, o);
        if ( index < 0 ) {
            //  will invert the bits indicating the correct position
            index ^= -1;
        }
        v.insertElementAt(o, index);
        return index;
    }

    public static int insertSorted(Vector v, Object o, Comparator comparator) {
        int index = Collections.binarySearch(v, o, comparator);
        if ( index < 0 ) {
            //  will invert the bits indicating the correct position
            index ^= -1;
        }
        v.insertElementAt(o, index);
        return index;
    }

    public static int insertUniqueSorted(Vector v, Object o) {
        // A found element gives a negative index here, so nothing is inserted. The return value is
        // then ~(the index found), which callers must check for being negative.
        int index = ~Collections.binarySearch(v, o);
        if ( index >= 0 ) {
            //  will invert the bits indicating the correct position
            v.insertElementAt(o, index);
        }
        return index;
    }

    public static int insertUniqueSorted(Vector v, Object o, Comparator comparator) {
        int index = ~Collections.binarySearch(v, o, comparator);
        if ( index >= 0 ) {
            //  will invert the bits indicating the correct position
            v.insertElementAt(o, index);
        }
        return index;
    }

    /**
     *  Add all elements of the input to the specified vector.
     *  The input {@code Vector} remains unchanged.
     */
    public static void addAll(Vector into, Vector v) {
        int size = v.size();
        for ( int i = 0; i < size; i++ ) {
            into.addElement(v.elementAt(i));
        }
    }

    public static void addAll(Vector into, Iterator iterator) {
        while (iterator.hasNext()) {
            into.add(iterator.next());
        }
    }

    /**
     *  Insert all elements of the input {@code Vector} into the specified
     *  vector at {@code pos}. Their order will reflect the order in the
     *  {@code v}.
     */
    public static void insertAll(Vector into, Vector v, int pos) {
        int size = v.size();
        for ( int i = 0; i < size; i++ ) {
            // Inserting at pos + i keeps the source order; pos must lie within 0 to into.size().
            into.insertElementAt(v.elementAt(i), pos + i);
        }
    }
}
