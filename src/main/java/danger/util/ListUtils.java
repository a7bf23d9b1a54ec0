package danger.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Various helper methods for manipulating lists.
 */
public final class ListUtils
{

    private ListUtils()
    {
    }

    /**
     * Internal version of indexOf that uses == instead of .equals().
     */
    public static int eqIndexOf(List<?> list, Object object)
    {
        // The size is read once, so the list must not change while the search runs.
        int count = list.size();

        for (int i = 0; i < count; i++) {
            // Uses identity, so an object that is equal but not the same instance is not matched;
            // a null argument finds the first null element.
            if (list.get(i) == object) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Remove the first occurance of the given object from the list, using
     * == instead of .equals().
     *
     * @return The index of the removed object, or -1 if it was not found.
     */
    public static int eqRemoveElement(List<?> list, Object object)
    {
        int index = eqIndexOf(list, object);

        if (index >= 0) {
            // Removes by position, so only the first identical element goes even when there are
            // duplicates.
            list.remove(index);
        }

        return index;
    }

    /**
     * Using a binary search, insert a new element into a sorted list.
     *
     * @return the insertion point
     */
    public static <T extends Comparable<? super T>>
        int insertSorted(List<T> list, T element)
    {
        // The list must already be sorted in natural order, or the index returned is meaningless.
        int index = Collections.binarySearch(list, element);

        if (index < 0) {
            // A miss comes back as -(insertion point) - 1, and ~ undoes that; for example -3
            // becomes 2. On a hit the new element goes at the found index, next to its equal.
            index = ~index;
        }

        list.add(index, element);

        return index;
    }

    /**
     * Using a binary search with a Comparator, insert a new element into
     * a sorted list.
     *
     * @return the insertion point
     */
    public static <T> int insertSorted(List<T> list, T element, Comparator<? super T> comparator)
    {
        int index = Collections.binarySearch(list, element, comparator);

        if (index < 0) {
            index = ~index;
        }

        list.add(index, element);

        return index;
    }

    /**
     * Using a binary search, insert an element into a sorted list only if it
     * is not already present.
     * 
     * @returns the insertion point or a negative value if the element was not inserted.
     */
    public static <T extends Comparable<? super T>>
        int insertUniqueSorted(List<T> list, T element)
    {
        // The complement maps a hit at index i to -(i+1), which is always negative, so equal
        // elements are never inserted twice; a miss maps to the insertion point, which is 0 or
        // more.
        int index = ~Collections.binarySearch(list, element);

        if (index >= 0) {
            list.add(index, element);
        }

        return index;
    }

    /**
     * Using a binary search with a Comparator, insert an element into a sorted
     * list only if it is not already present.
     *
     * @returns the insertion point or a negative value if the element was not inserted.
     */
    public static <T>
        int insertUniqueSorted(List<T> list, T element, Comparator<? super T> comparator)
    {
        // Same as above, but duplicates are judged by the comparator instead of equals.
        int index = ~Collections.binarySearch(list, element, comparator);

        if (index >= 0) {
            list.add(index, element);
        }

        return index;
    }
}
