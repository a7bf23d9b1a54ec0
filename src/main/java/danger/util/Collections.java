package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 * A class that provides static utility methods for Collections.
 * At the moment it provides additional support for
 * <code>Vector</code>.
 *
 */
public final class Collections
{
    private Collections()
    {
    }

    /**
     * Sorts the given vector
     *
     * @param  vector the vector to be sorted
     *
     */
    public static void sort(Vector vector)
    {
        Object arr[];
        int n;

        n = vector.size();
        // Zero or one element is already sorted.
        if (n <= 1)
        {
            return;
        }

        arr = new Object[n];
        // Sorts a copy and writes it back in place, so the vector keeps its identity and size.
        vector.copyInto(arr);
        Arrays.sort(arr);
        for (int i = 0; i < n; i++)
        {
            vector.setElementAt(arr[i], i);
        }
    }

    /**
     * Sorts the given vector
     *
     * @param  vector the vector to be sorted
     * @param  comparator the comparator to use to compare the objects
     *
     */
    public static void sort(Vector vector, Comparator comparator)
    {
        Object arr[];
        int n;

        n = vector.size();
        if (n <= 1)
        {
            return;
        }

        arr = new Object[n];
        vector.copyInto(arr);
        Arrays.sort(arr, comparator);
        for (int i = 0; i < n; i++)
        {
            vector.setElementAt(arr[i], i);
        }
    }

    /**
     * Searches the given vector using a binary search.
     * The return value has the form specified in <code>java.util.Arrays</code>.
     *
     * @param  vector the vector to be searched
     * @param  key    the object to look for
     *
     * @return the found index in the vector, or a negative number
     *  on failure as described in the documentation for binarySearch
     *  in <code>java.util.Arrays</code>.
     *
     */
    public static int binarySearch(Vector vector, Object key)
    {
        int l = 0;
        int u = vector.size() - 1;

        while (l <= u)
        {
            // l+u cannot overflow here because vector sizes stay far below half of
            // Integer.MAX_VALUE.
            int m = (l + u) / 2;
            // Elements must be Comparable and are compared to key in that order; the vector must
            // already be sorted by the same order.
            int rc = ((Comparable)vector.elementAt(m)).compareTo(key);
            if (rc < 0)
            {
                l = m + 1;
            }
            else if (rc > 0)
            {
                u = m - 1;
            }
            else
            {
                return m;
            }
        }

        // Insertion point encoded as -(l)-1, so a key that is not found always gives a negative
        // result; e.g. insertion at 0 gives -1.
        return -l - 1;
    }

    /**
     * Searches the given vector using a binary search and the
     * given comparator.
     * The return value has the form specified in <code>java.util.Arrays</code>.
     *
     * @param  vector the vector to be searched
     * @param  key    the object to look for
     * @param  comparator the comparator to use to compare the objects
     *
     * @return the found index in the vector, or a negative number
     *  on failure as described in the documentation for binarySearch
     *  in <code>java.util.Arrays</code>.
     *
     * @see    #binarySearch(Vector, Object)
     *
     */
    public static int binarySearch(Vector vector, Object key, Comparator comparator)
    {
        // A null comparator falls back to natural ordering.
        if (comparator == null)
        {
            return binarySearch(vector, key);
        }

        int l = 0;
        int u = vector.size() - 1;

        while (l <= u)
        {
            int m = (l + u) / 2;
            int rc = comparator.compare(vector.elementAt(m), key);
            if (rc < 0)
            {
                l = m + 1;
            }
            else if (rc > 0)
            {
                u = m - 1;
            }
            else
            {
                return m;
            }
        }

        return -l - 1;
    }
}
