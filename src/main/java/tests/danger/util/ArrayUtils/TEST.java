/*
 * JUnit 3 checks of three ArrayUtils helpers: extractUnique, asList and toArray. Each test method
 * builds a small input, compares the helper's result with a hand-written expected value, then
 * passes null and expects a NullPointerException. The tests share no state, so JUnit may run them
 * in any order.
 */
package tests.danger.util.ArrayUtils;

import danger.util.ArrayUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

public class TEST extends TestCase {
    protected static final boolean VERBOSE = true;

    protected static void log(String string) {
        System.out.println("DEBUG: " + string);
    }

    public void test_extractUnique() {

        Integer[] withDuplicates = { 1, 2, 2, 3, 4, 3, 5, 6, 7, 7, 7, 8 };
        Integer[] expectedUnique = { 1, 2, 3, 4, 5, 6, 7, 8 };
        Arrays.sort(ArrayUtils.extractUnique(withDuplicates));
        
        // Arrays.equals compares element by element in order, so this passes only if extractUnique
        // returns 1, 2, 3, 4, 5, 6, 7, 8 in exactly that order, which is the order in which each
        // value first appears in the input.
        assertTrue("Array has unexpected elements, all positives",
                Arrays.equals(expectedUnique,
                        ArrayUtils.extractUnique(withDuplicates)));

        // Here -2 and 2, and -7 and 7, are distinct values, so both of each pair survive and the
        // 13 inputs shrink to 10. Sorting before the comparison means the order extractUnique
        // returns does not matter.
        Integer[] withNegatives = { 1, -2, -2, 2, 3, 4, 3, 5, 6, 7, 7, -7, 8 };
        Integer[] expectedNegatives = { -7, -2, 1, 2, 3, 4, 5, 6, 7, 8 };
        Integer[] actualNegatives = ArrayUtils.extractUnique(withNegatives);
        Arrays.sort(actualNegatives);
        assertTrue("Array has unexpected elements, negatives",
                Arrays.equals(expectedNegatives, actualNegatives));

        // fail is reached only if extractUnique returns normally; the expected exception jumps
        // past it and is swallowed by the catch.
        try {
            ArrayUtils.extractUnique(null);
            fail("NullPointerException expected");
        } catch (NullPointerException npe) {
            // This is what was expected
        }
    }

    @Bug(bugNumber=58011, dateFiled="7/23/07")
    public void test_asList() {
        // asList takes a primitive int array but must hand back boxed elements, which is why each
        // get below is compared with Integer.valueOf.
        List<Integer> list = ArrayUtils.asList(new int[] { 1, 2, 3, 4, 5 });

        assertEquals("List is the wrong size", 5, list.size());
        assertEquals("List doesn't have expected element", Integer.valueOf(1),
                list.get(0));
        assertEquals("List doesn't have expected element", Integer.valueOf(2),
                list.get(1));
        assertEquals("List doesn't have expected element", Integer.valueOf(3),
                list.get(2));
        assertEquals("List doesn't have expected element", Integer.valueOf(4),
                list.get(3));
        assertEquals("List doesn't have expected element", Integer.valueOf(5),
                list.get(4));

        // List.set returns the element it replaced, so writing 7 at index 1 must give back 2, and
        // the following get must see 7. This shows that the returned list accepts writes.
        assertEquals("Old value isn't correct", Integer.valueOf(2), list.set(1,
                Integer.valueOf(7)));
        assertEquals("New value wasn't set correctly", Integer.valueOf(7), list
                .get(1));

        try {
            ArrayUtils.asList(null);
            fail("NullPointerException expected");
        } catch (NullPointerException npe) {
            // This is what was expected
        }
    }

    public void test_toArray() {
        Vector<Integer> filled = new Vector<Integer>();

        filled.add(Integer.valueOf(10));
        filled.add(Integer.valueOf(11));
        filled.add(Integer.valueOf(12));
        filled.add(Integer.valueOf(13));
        filled.add(Integer.valueOf(14));

        // toArray unboxes the Vector's Integers into an int array in the Vector's order. An empty
        // Vector must give a zero-length array, since Arrays.equals would report false for null.
        assertTrue("Result array isn't built as expected", Arrays.equals(
                new int[] { 10, 11, 12, 13, 14 }, ArrayUtils.toArray(filled)));

        Vector<Integer> empty = new Vector<Integer>();

        assertTrue("Result array isn't built as expected", Arrays.equals(
                new int[0], ArrayUtils.toArray(empty)));

        try {
            ArrayUtils.toArray(null);
            fail("NullPointerException expected");
        } catch (NullPointerException npe) {
            // This is what was expected
        }
    }

    public void _test_idealByteArrayLength() {
        
    }

    public void _test_lowerIdealByteArrayLength() {
        
    }
}
