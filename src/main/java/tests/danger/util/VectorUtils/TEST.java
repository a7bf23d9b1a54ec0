package tests.danger.util.VectorUtils;

import danger.util.VectorUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

public class TEST extends TestCase {

    /**
     * Shall the debugging logging be turned on in this test case?
     */
    protected final static boolean VERBOSE = true;

    /**
     * Logs a message to the screen if VERBOSE is true.
     *
     * @param message  Message to log (well, write out to the console) if VERBOSE is true.
     */
    protected static void log(String message) {
        // VERBOSE is a compile-time constant, so when it is false this branch is dropped entirely.
        if (VERBOSE) {
            System.out.println("DEBUG: " + message);
        }
    }

    /**
     * Tests that this method combines two Vectors as expected.
     */
    public void test_addAll_VectorVector() {
        // Test case: 
        // - Two arbitrary Vectors of the same length, both containing a null element
        // Expected results:
        // - First vector is changed to contain this content from the second vector
        // Note: Neither vector is expected to have unique contents.
        // Create a new Vector to combine into.
        final Vector base = new Vector();
        base.add("a");
        base.add("b");
        base.add(null);
        base.add("c");
        base.add("d");
        assertEquals("Vector is of unexpected size", 5, base.size());

        // Create a second vector, containing different contents.
        final Vector adder = new Vector();
        adder.add(100); // Autoboxed
        adder.add(200); // Autoboxed
        adder.add(300); // Autoboxed
        adder.add(null);
        adder.add(Integer.valueOf(400));
        assertEquals("Vector is of unexpected size", 5, adder.size());

        // Combine the two Vectors. Base should be modified to contain
        // the contents of both Vectors.
        VectorUtils.addAll(base, adder);
        assertEquals("Vector is of unexpected size", 10, base.size());
        assertEquals("Element in wrong order", "a", base.elementAt(0));
        assertEquals("Element in wrong order", "b", base.elementAt(1));
        assertEquals("Element in wrong order", null, base.elementAt(2));
        assertEquals("Element in wrong order", "c", base.elementAt(3));
        assertEquals("Element in wrong order", "d", base.elementAt(4));
        assertEquals("Element in wrong order", Integer.valueOf(100), base.elementAt(5));
        assertEquals("Element in wrong order", Integer.valueOf(200), base.elementAt(6));
        assertEquals("Element in wrong order", Integer.valueOf(300), base.elementAt(7));
        assertEquals("Element in wrong order", null, base.elementAt(8));
        assertEquals("Element in wrong order", Integer.valueOf(400), base.elementAt(9));

        // Try again on a NULL Vector, which must throw an exception.
        try {
            // A null target Vector must throw NullPointerException; no other outcome is accepted.
            VectorUtils.addAll(null, adder);
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected.
        }
    }

    /**
     * Tests that this method doesn't fail if we're combining a Vector with itself.
     */
    public void test_addAll_VectorVector_SameVector() {
        // Test case: a vector that's being combined into itself.
        // Note: Non-unique contents.

        // Create a vector, then combine it into itself.
        final Vector v = new Vector();
        v.add(100); // Autoboxed
        v.add(200); // Autoboxed
        v.add(300); // Autoboxed
        v.add(null);
        v.add(Integer.valueOf(400));
        assertEquals("Vector is of unexpected size", 5, v.size());
        // Appending a Vector to itself must copy only the five elements present at the start of
        // the call. If the source were read live while it grew, the loop would never end.
        VectorUtils.addAll(v, v);

        // Contents should now be twice as long; the original contents
        // are followed by a copy of themselves.
        assertEquals("Vector is of unexpected size", 10, v.size());
        log("Vector is: " + v.toString());
        assertEquals("Element in wrong order", Integer.valueOf(100), v.elementAt(0));
        assertEquals("Element in wrong order", Integer.valueOf(200), v.elementAt(1));
        assertEquals("Element in wrong order", Integer.valueOf(300), v.elementAt(2));
        assertEquals("Element in wrong order", null, v.elementAt(3));
        assertEquals("Element in wrong order", Integer.valueOf(400), v.elementAt(4));
        assertEquals("Element in wrong order", Integer.valueOf(100), v.elementAt(5));
        assertEquals("Element in wrong order", Integer.valueOf(200), v.elementAt(6));
        assertEquals("Element in wrong order", Integer.valueOf(300), v.elementAt(7));
        assertEquals("Element in wrong order", null, v.elementAt(8));
        assertEquals("Element in wrong order", Integer.valueOf(400), v.elementAt(9));
    }

    /**
     * Tests that this method combines a Vector and the elements of an Iterator as expected.
     */
    public void test_addAll_VectorIterator() {
        // Test case: 
        // - A Vector of strings, and a list of integers. Both contain a null.
        // Expected results:
        // - Vector is changed to include elements from both collections.
        // Note: Vector and list contain non-unique contents.

        // Create a Vector to add into.
        final Vector base = new Vector();
        base.add("a");
        base.add("b");
        base.add(null);
        base.add("c");
        base.add("d");
        assertEquals("Vector is of unexpected size", 5, base.size());

        // Create a second collection, a list of integers.
        final ArrayList adder = new ArrayList();
        adder.add(100); // Autoboxed
        adder.add(200); // Autoboxed
        adder.add(300); // Autoboxed
        adder.add(null);
        adder.add(Integer.valueOf(400));
        assertEquals("ArrayList is of unexpected size", 5, adder.size());
        final Iterator addIt = adder.iterator();

        // Combine the two collections. Base should be modified to contain
        // the contents of both collections.
        VectorUtils.addAll(base, addIt);
        assertEquals("Vector is of unexpected size", 10, base.size());
        assertEquals("Element in wrong order", "a", base.elementAt(0));
        assertEquals("Element in wrong order", "b", base.elementAt(1));
        assertEquals("Element in wrong order", null, base.elementAt(2));
        assertEquals("Element in wrong order", "c", base.elementAt(3));
        assertEquals("Element in wrong order", "d", base.elementAt(4));
        assertEquals("Element in wrong order", Integer.valueOf(100), base.elementAt(5));
        assertEquals("Element in wrong order", Integer.valueOf(200), base.elementAt(6));
        assertEquals("Element in wrong order", Integer.valueOf(300), base.elementAt(7));
        assertEquals("Element in wrong order", null, base.elementAt(8));
        assertEquals("Element in wrong order", Integer.valueOf(400), base.elementAt(9));
    }

    /**
     * Tests that this method fails when given a null Vector.
     */
    public void test_addAll_VectorIterator_Nulls() {
        // Test case: 
        // - null Vector with a valid Iterator.
        
        // Second collection.
        final ArrayList adder = new ArrayList();
        adder.add(100); // Autoboxed
        adder.add(200); // Autoboxed
        adder.add(300); // Autoboxed
        adder.add(null);
        adder.add(Integer.valueOf(400));
        assertEquals("ArrayList is of unexpected size", 5, adder.size());
        final Iterator addIt = adder.iterator();

        // null Vector.
        try {
            // The Iterator is still unread here, so the exception comes from the null Vector
            // alone.
            VectorUtils.addAll(null, addIt);
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected.
        }
    }

    /**
     * Tests that this method finds the requested element as expected.
     */
    public void test_eqIndexOf() {
        // Test case: 
        // - Vector, containing 6 elements.
        //   Vector does not contain nulls.
        // - Request the index for several elements.
        // Expected result:
        // - The method finds the indices without errors.
        
        // Create the Vector and add the contents. This Vector contains no nulls.
        final Vector v = new Vector();
        v.add("a");
        v.add("b");
        v.add("c");
        v.add("d");
        v.add("e");
        v.add("f");
        assertEquals("Vector is of unexpected size", 6, v.size());

        // Find a known element, at the start of the Vector.
        assertEquals("Couldn't find element, first",
                        0, VectorUtils.eqIndexOf(v, "a"));

        // Find a known element, at the end of the Vector.
        assertEquals("Couldn't find element, last",
                        5, VectorUtils.eqIndexOf(v, "f"));

        // Attempt to find a non-existent element, followed by a null.
        // Result must be -1 (not found) rather than an NPE.
        assertEquals("Shouldn't find non-existent element, real",
                -1, VectorUtils.eqIndexOf(v, "x"));
        // Looking up null must be allowed: it returns -1 when no null element is present, rather
        // than throwing.
        assertEquals("Shouldn't find non-existent element, null",
                -1, VectorUtils.eqIndexOf(v, null));

        // Add a null to the Vector and look for that.
        v.add(5, null);
        assertEquals("Vector is of unexpected size", 7, v.size());
        assertEquals("Couldn't find element, null",
                        5, VectorUtils.eqIndexOf(v, null));

        // Try null Vector, which must fail.
        try {
            VectorUtils.eqIndexOf(null, "a");
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected.
        }
    }

    /**
     * Tests that this method finds each of several equal but distinct elements at its own index.
     */
    public void test_eqIndexOf_Order() {
        //    Strings             | index
        //    1.  blort           |   0
        //    2.  blort           |   1
        //    3.  blort           |   2
        //    4.  blort (literal) |   3
        //    5.  blort           |   4
        //    6.  biff            |   5
        //    7.  biff            |   6
        //    8.  biff            |   7
        //    9.  biff            |   8

        final Object[] elements = {
            new String("blort"),
            new String("blort"),
            new String("blort"),
            "blort",
            new String("blort"),
            new String("biff"),
            new String("biff"),
            new String("biff"),
            new String("biff")
        };
        final Vector testObj = new Vector();
        // Only one of the "blort" entries is a literal; the others are distinct objects created
        // with new String. That means they are equal by equals() but not identical. The exact
        // index expected for each one shows that eqIndexOf matches by identity, not equality. With
        // equals() all five "blort" lookups would return 0 and all four "biff" lookups would
        // return 5.
        for (Object element : elements) {
            testObj.addElement(element);
        }

        // Each lookup must return the position of that exact object, even when an equal element
        // appears earlier.
        assertEquals("(#1)",
                      0, VectorUtils.eqIndexOf(testObj, elements[0]));
        assertEquals("(#2)",
                      1, VectorUtils.eqIndexOf(testObj, elements[1]));
        assertEquals("(#3)",
                      2, VectorUtils.eqIndexOf(testObj, elements[2]));
        assertEquals("(#4)",
                      3, VectorUtils.eqIndexOf(testObj, elements[3]));
        assertEquals("(#5)",
                      4, VectorUtils.eqIndexOf(testObj, elements[4]));
        assertEquals("(#6)",
                      5, VectorUtils.eqIndexOf(testObj, elements[5]));
        assertEquals("(#7)",
                      6, VectorUtils.eqIndexOf(testObj, elements[6]));
        assertEquals("(#8)",
                      7, VectorUtils.eqIndexOf(testObj, elements[7]));
        assertEquals("(#9)",
                      8, VectorUtils.eqIndexOf(testObj, elements[8]));
    }

    /**
     * Tests that this method removes the requested element as expected.
     */
    public void test_eqRemoveElement() {
        // Test case:
        // - Vector, containing 6 elements. Vector does not contain nulls.
        // - Remove last element
        // - Remove nonexistant element
        // - Add a null, and remove
        // - Remove nonexistant element
        // Expected result:
        // - Above cases as expected

        // Create the Vector and add the contents.
        final Vector v = new Vector();
        v.add("a");
        v.add("b");
        v.add("c");
        v.add("d");
        v.add("e");
        v.add("f");
        assertEquals("Vector is of unexpected size", 6, v.size());

        // Remove the last element.
        assertEquals("Unexpected index for removed element, last",
                        5, VectorUtils.eqRemoveElement(v, "f"));
        assertEquals("Vector is of unexpected size", 5, v.size());
        assertEquals("Element should have been removed",
                        -1, VectorUtils.eqIndexOf(v, "f"));
        assertEquals("Shouldn't remove non-existent element, real",
                        -1, VectorUtils.eqRemoveElement(v, "f"));

        // Fail to remove a null that isn't there yet.
        assertEquals("Shouldn't remove non-existent element, null",
                        -1, VectorUtils.eqRemoveElement(v, null));

        // Add a null to the middle, and remove that.
        v.add(3, null);
        assertEquals("Vector is of unexpected size", 6, v.size());
        assertEquals("Unexpected index for removed element",
                        3, VectorUtils.eqRemoveElement(v, null));
        assertEquals("Vector is of unexpected size", 5, v.size());

        // Fail to remove another null.
        assertEquals("Shouldn't remove non-existent element, null",
                        -1, VectorUtils.eqRemoveElement(v, null));

        // Remove from the start.
        assertEquals("Unexpected index for removed element, first",
                        0, VectorUtils.eqRemoveElement(v, "a"));

        // Try null vector, which must fail.
        try {
            VectorUtils.eqRemoveElement(null, "b");
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected.
        }
    }

    /**
     * Tests that this method creates a Vector from an array of Object as expected.
     */
    public void test_fromArray() {
        // Test case: 
        // - Array of objects.
        // Expected results:
        // - New vector has the contents of the array.

        // Create the array to convert to a Vector.
        final Object[] array = { "a", "b", "c", "d", "e", "f" };

        // And convert to a Vector.
        final Vector v = VectorUtils.fromArray(array);
        assertEquals("Vector is of unexpected size", array.length, v.size());

        // Verify that the elements are in the expected order.
        for (int i = 0; i < array.length; i++) {
            assertEquals("Vector element " + i + " is in the wrong order",
                            i, VectorUtils.eqIndexOf(v, array[i]));
        }

        // Null array must fail.
        try {
            // A null array must throw NullPointerException rather than yield an empty Vector.
            VectorUtils.fromArray(null);
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected.
        }
    }

    /**
     * Tests that this method inserts a Vector into another Vector as expected.
     */
    public void test_insertAll() {
        // Test case:
        // - Two Vectors of the same length, each including a null.
        // - Insert the second Vector into the middle of the first
        // - Insert into a null Vector
        // - Insert a null Vector
        // Expected result:
        // - Above cases as described

        // Create a Vector to insert into.
        final Vector v = new Vector();
        v.add("a");
        v.add("b");
        v.add(null);
        v.add("c");
        v.add("d");
        assertEquals("Vector is of unexpected size", 5, v.size());

        // Create another Vector to insert.
        final Vector toInsert = new Vector();
        toInsert.add(100); // Autoboxed
        toInsert.add(200); // Autoboxed
        toInsert.add(300); // Autoboxed
        toInsert.add(null);
        toInsert.add(Integer.valueOf(400));
        assertEquals("Vector is of unexpected size", 5, toInsert.size());

        // Insert into the middle of the destination Vector.
        VectorUtils.insertAll(v, toInsert, 2);
        assertEquals("Vector is of unexpected size", 10, v.size());
        assertEquals("Element in wrong order", "a", v.elementAt(0));
        assertEquals("Element in wrong order", "b", v.elementAt(1));
        assertEquals("Element in wrong order", Integer.valueOf(100), v.elementAt(2));
        assertEquals("Element in wrong order", Integer.valueOf(200), v.elementAt(3));
        assertEquals("Element in wrong order", Integer.valueOf(300), v.elementAt(4));
        assertEquals("Element in wrong order", null, v.elementAt(5));
        assertEquals("Element in wrong order", Integer.valueOf(400), v.elementAt(6));
        assertEquals("Element in wrong order", null, v.elementAt(7));
        assertEquals("Element in wrong order", "c", v.elementAt(8));
        assertEquals("Element in wrong order", "d", v.elementAt(9));

        // Null Vector must fail.
        try {
            VectorUtils.insertAll(null, toInsert, 0);
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected.
        }

        // Null collection to insert must fail.
        try {
            // A null source collection must fail just as a null target does, and with the same
            // exception type.
            VectorUtils.insertAll(toInsert, null, 2);
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected.
        }
    }

    /**
     * Tests that this method doesn't fail if inserting this Vector into itself.
     */
    @Bug(bugNumber = 57663, dateFiled = "7/17/07")
    public void test_insertAll_SameVector() {
        // Test case: 
        // - A Vector with some content, and nulls.
        // - Inserting the Vector into itself at position 2.
        // Expected results:
        // - No failures.
        // - Values in second "part" are appropriate for content in
        //   original list.

        // Create a Vector to insert into.
        final Vector v = new Vector();
        v.add(100); // Autoboxed
        v.add(200); // Autoboxed
        v.add(300); // Autoboxed
        v.add(null);
        v.add(Integer.valueOf(400));
        assertEquals("Vector is of unexpected size", 5, v.size());
        assertEquals("Element in wrong order", Integer.valueOf(100), v.elementAt(0));
        assertEquals("Element in wrong order", Integer.valueOf(200), v.elementAt(1));
        assertEquals("Element in wrong order", Integer.valueOf(300), v.elementAt(2));
        assertEquals("Element in wrong order", null, v.elementAt(3));
        assertEquals("Element in wrong order", Integer.valueOf(400), v.elementAt(4));

        // Insert into the middle of itself.
        VectorUtils.insertAll(v, v, 2);
        assertEquals("Vector is of unexpected size", 10, v.size());
        log("Vector is: " + v.toString());
        // Expected result: 100, 200 | 100, 200, 300, null, 400 | 300, null, 400.
        assertEquals("Element in wrong order", Integer.valueOf(100), v.elementAt(0));
        assertEquals("Element in wrong order", Integer.valueOf(200), v.elementAt(1));
        assertEquals("Element in wrong order", Integer.valueOf(100), v.elementAt(2));
        assertEquals("Element in wrong order", Integer.valueOf(200), v.elementAt(3));
        assertEquals("Element in wrong order", Integer.valueOf(300), v.elementAt(4));
        assertEquals("Element in wrong order", null, v.elementAt(5));
        assertEquals("Element in wrong order", Integer.valueOf(400), v.elementAt(6));
        assertEquals("Element in wrong order", Integer.valueOf(300), v.elementAt(7));
        assertEquals("Element in wrong order", null, v.elementAt(8));
        assertEquals("Element in wrong order", Integer.valueOf(400), v.elementAt(9));
    }

    /**
     * Test that the throws clause for the called methods can
     * handle being given a null Vector.
     */
    @Bug(bugNumber = 57652, dateFiled = "7/17/07")
        public void test_insertSorted_VectorObj() {

        // Create our test Vector, verifying correct insertions as we go.
        final Vector vec = new Vector();

        // Each return is the index where the element landed in the Vector as it stood then. "c"
        // alone gives 0, "a" in front gives 0, "b" between gives 1, and "e" after a, b, c gives 3.
        assertEquals("Insert failed, insert into empty vector",
            0, VectorUtils.insertSorted(vec, "c"));

        assertEquals("Insert failed, beginning",
            0, VectorUtils.insertSorted(vec, "a"));

        assertEquals("Insert failed, middle",
            1, VectorUtils.insertSorted(vec, "b"));

        assertEquals("Insert failed, end",
            3, VectorUtils.insertSorted(vec, "e"));

        // And verify that it is sorted correctly.
        assertEquals("Vector is of unexpected size", 4, vec.size());
        assertEquals("Element in wrong order", "a", vec.elementAt(0));
        assertEquals("Element in wrong order", "b", vec.elementAt(1));
        assertEquals("Element in wrong order", "c", vec.elementAt(2));
        assertEquals("Element in wrong order", "e", vec.elementAt(3));

            // Null vector should throw NPE.
            try {
                VectorUtils.insertSorted(null, "d");
                fail("Exception expected");
            } catch (NullPointerException npe) {
                // Expected
            }

            // Null elements must not throw NPE; they are sorted first.
            try {
                // A null element must sort before every non-null element, whether the order is
                // natural or set by a comparator. So it always returns 0 here and shifts the rest
                // right by one.
                assertEquals("Insert failed, end",
                  0, VectorUtils.insertSorted(vec, null));
            } catch (NullPointerException npe) {
                fail("Inserting null should not throw NPE");
            }
            // Vector should now contain our object.
            assertEquals("Vector is of unexpected size", 5, vec.size());
            assertEquals("Element in wrong order", null, vec.elementAt(0));
            assertEquals("Element in wrong order", "a", vec.elementAt(1));
            assertEquals("Element in wrong order", "b", vec.elementAt(2));
            assertEquals("Element in wrong order", "c", vec.elementAt(3));
            assertEquals("Element in wrong order", "e", vec.elementAt(4));
        
        }

    /** 
     * Tests that inserting duplicate values keeps the Vector sorted.
     */
    public void test_insertSorted_VectorObj_Duplicates() {

        final Vector testObj = new Vector();

        // Indices here are what each call returns at the moment it runs, not final positions.
        // Later inserts shift earlier elements right, so "splat" returns 1 on insert but sits at 3
        // once "foo" and the duplicate "blort" land before it.
        final int ORIG_BLORT_IDX = 0;
        final int DUP_BLORT_IDX1 = 0;
        final int DUP_BLORT_IDX2 = 1;

        final int ORIG_FOO_IDX = 1;
        final int FINAL_FOO_IDX = 2;

        final int ORIG_SPLAT_IDX = 1;
        final int FINAL_SPLAT_IDX = 3;

        final int ORIG_ZORCH_IDX = 3;
        final int DUP_ZORCH_IDX1 = 4;
        final int DUP_ZORCH_IDX2 = 5;

        final String blortElement =   "blort";
        final String splatElement =   "splat";
        final String fooElement =     "foo";
        final String zorchElement =   "zorch";

        //          Array               | index
        //    (#1)  blort               |   0
        //    (#2)  splat               |   1
        //    (#3)  foo                 |   1
        //    (#4)  zorch               |   3
        //    (#5)  blort (dup)         |   [0,1]
        //    (#6)  zorch (dup)         |   [4,5]

        assertEquals("(#1)",
            ORIG_BLORT_IDX,  VectorUtils.insertSorted(testObj, blortElement));
        assertEquals("(#2)",
            ORIG_SPLAT_IDX,  VectorUtils.insertSorted(testObj, splatElement));
        assertEquals("(#3)",
            ORIG_FOO_IDX,    VectorUtils.insertSorted(testObj, fooElement));
        assertEquals("(#4)",
            ORIG_ZORCH_IDX,  VectorUtils.insertSorted(testObj, zorchElement));

        // A duplicate may land either before or after the original.
        int dupIdx = VectorUtils.insertSorted(testObj, blortElement);
        // A duplicate "blort" is accepted at 0 or 1 because which of two equal elements comes
        // first is left open. Either way, indices 0 and 1 both hold the same interned literal
        // afterwards, so the assertSame checks below pass in both cases.
        assertTrue("(#5)",
            ((dupIdx == DUP_BLORT_IDX1) || (dupIdx == DUP_BLORT_IDX2)));

        dupIdx = VectorUtils.insertSorted(testObj, zorchElement);
        // By this point the Vector holds blort, blort, foo, splat, zorch, so the second "zorch"
        // lands at 4 or 5. Both slots then hold the same literal.
        assertTrue("(#6)",
            ((dupIdx == DUP_ZORCH_IDX1) || (dupIdx == DUP_ZORCH_IDX2)));

        // Verify that the elements are in the exected order and verify
        // the specific location of the known duplicate elements.
        assertSame("(#7)",
            blortElement, testObj.elementAt(ORIG_BLORT_IDX));
        assertSame("(#8)",
            blortElement, testObj.elementAt(DUP_BLORT_IDX2));
        assertSame("(#9)",
            fooElement, testObj.elementAt(FINAL_FOO_IDX));
        assertSame("(#10)",
            splatElement, testObj.elementAt(FINAL_SPLAT_IDX));
        assertSame("(#11)",
            zorchElement, testObj.elementAt(DUP_ZORCH_IDX1));
        assertSame("(#12)",
            zorchElement, testObj.elementAt(DUP_ZORCH_IDX2));

    }

    /**
     * Test that the throws clause for the called methods can
     * handle being given a null Vector.
     */
    @Bug(bugNumber = 57652, dateFiled = "7/17/07")
        public void test_insertSorted_VectorObjComparator() {

        // Create our test Vector, verifying correct insertions as we go.
        final Vector vec = new Vector();
        final Comparator strComp = String.CASE_INSENSITIVE_ORDER;

        // Case-insensitive order puts "B" between "a" and "c", and "E" after "c". Natural String
        // order would instead put upper-case letters first.
        assertEquals("Insert failed, insert into empty vector",
            0, VectorUtils.insertSorted(vec, "c", strComp));

        assertEquals("Insert failed, beginning",
            0, VectorUtils.insertSorted(vec, "a", strComp));

        assertEquals("Insert failed, middle",
            1, VectorUtils.insertSorted(vec, "B", strComp));

        assertEquals("Insert failed, end",
            3, VectorUtils.insertSorted(vec, "E", strComp));

        // And verify that it is sorted correctly.
        assertEquals("Vector is of unexpected size", 4, vec.size());
        assertEquals("Element in wrong order", "a", vec.elementAt(0));
        assertEquals("Element in wrong order", "B", vec.elementAt(1));
        assertEquals("Element in wrong order", "c", vec.elementAt(2));
        assertEquals("Element in wrong order", "E", vec.elementAt(3));

            // Null vector should throw NPE.
            try {
                VectorUtils.insertSorted(null, "d", strComp);
                fail("Exception expected");
            } catch (NullPointerException npe) {
                // Expected
            }

            // Null elements must not throw NPE; they are sorted first.
            try {
                // The comparator is CASE_INSENSITIVE_ORDER, which cannot compare null itself. So a
                // null must be placed first without ever being passed to the comparator.
                assertEquals("Insert failed, end",
                    0, VectorUtils.insertSorted(vec, null, strComp));
            } catch (NullPointerException npe) {
                fail("Inserting null should not throw NPE");
            }
            // Vector should now contain our object.
            assertEquals("Vector is of unexpected size", 5, vec.size());
            assertEquals("Element in wrong order", null, vec.elementAt(0));
            assertEquals("Element in wrong order", "a", vec.elementAt(1));
            assertEquals("Element in wrong order", "B", vec.elementAt(2));
            assertEquals("Element in wrong order", "c", vec.elementAt(3));
            assertEquals("Element in wrong order", "E", vec.elementAt(4));
    }

    /**
     * Same scenario as the natural-order duplicate test, but "SPLAT" and "FOO" are upper case and
     * ordered by CASE_INSENSITIVE_ORDER, so the expected positions are unchanged.
     */
    public void test_insertSorted_VectorObjComparator_Duplicates() {

        final Vector testObj = new Vector();
        final Comparator strComp = String.CASE_INSENSITIVE_ORDER;

        final int BLORT_IDX1 = 0;
        final int FOO_IDX1   = 1;
        final int SPLAT_IDX1 = 1;
        final int ZORCH_IDX1 = 3;

        // A duplicate may land either before or after the
        // original, so both possible indices are accepted.
        final int DUP_BLORT_IDX1  = 0;
        final int DUP_BLORT_IDX2  = 1;
        final int FINAL_FOO_IDX   = 2;
        final int FINAL_SPLAT_IDX = 3;
        final int DUP_ZORCH_IDX1  = 4;
        final int DUP_ZORCH_IDX2  = 5;

        final String blortElement =   "blort";
        final String splatElement =   "SPLAT";
        final String fooElement =     "FOO";
        final String zorchElement =   "zorch";

        //          Array               | index
        //    (#1)  blort               |   0
        //    (#2)  SPLAT               |   1
        //    (#3)  FOO                 |   1
        //    (#4)  zorch               |   3
        //    (#5)  blort (dup)         |   [0,1]
        //    (#6)  zorch (dup)         |   [4,5]

        assertEquals("(#1)",
            BLORT_IDX1,  VectorUtils.insertSorted(testObj, blortElement, strComp));

        assertEquals("(#2)",
            SPLAT_IDX1,  VectorUtils.insertSorted(testObj, splatElement, strComp));

        assertEquals("(#3)",
            FOO_IDX1,    VectorUtils.insertSorted(testObj, fooElement, strComp));

        assertEquals("(#4)",
            ZORCH_IDX1,  VectorUtils.insertSorted(testObj, zorchElement, strComp));

        // The duplicate "blort" may land before or after the original; either slot then holds the
        // same literal.
        int dupIdx1 = VectorUtils.insertSorted(testObj, blortElement, strComp);
        assertTrue("(#5)",
            (((dupIdx1 == DUP_BLORT_IDX1) || 
              (dupIdx1 == DUP_BLORT_IDX2))));
        
        int dupIdx2 = VectorUtils.insertSorted(testObj, zorchElement, strComp);
        assertTrue("(#6)",
            (((dupIdx2 == DUP_ZORCH_IDX1) || 
              (dupIdx2 == DUP_ZORCH_IDX2))));

        // Verify that the elements are in the exected order and verify
        // the specific location of the known duplicate elements.
        assertSame("(#7)",
            blortElement, testObj.elementAt(BLORT_IDX1));
        assertSame("(#8)",
            blortElement, testObj.elementAt(DUP_BLORT_IDX2));
        assertSame("(#9)",
            fooElement, testObj.elementAt(FINAL_FOO_IDX));
        assertSame("(#10)",
            splatElement, testObj.elementAt(FINAL_SPLAT_IDX));
        assertSame("(#11)",
            zorchElement, testObj.elementAt(DUP_ZORCH_IDX1));
        assertSame("(#12)",
            zorchElement, testObj.elementAt(DUP_ZORCH_IDX2));
    }

        /**
         * Given a sorted Vector, inserting returns
         * a negative number if the added element
         * is a duplicate.
         */
    public void test_insertUniqueSorted_VectorObj() {

        final Vector testObj = new Vector();

        // FOO_IDX and SPLAT_IDX are both 1 because each is the position returned when inserted.
        // "foo" arrives after "splat" and takes its place, pushing "splat" to FINAL_SPLAT_IDX.
        final int BLORT_IDX = 0;
        final int FOO_IDX = 1;
        final int SPLAT_IDX = 1;
        final int FINAL_SPLAT_IDX = 2;
        final int ZORCH_IDX = 3;

        final String blortElement =   "blort";
        final String splatElement =   "splat";
        final String fooElement =     "foo";
        final String zorchElement =   "zorch";

        //    blort           |  0 |   
        //    splat           |  1 |  
        //    foo             |  1 | 
        //    zorch           |  3 | 
        //    blort (dup)     | -1 | 
        //    foo   (dup)     | -2 | 
        //    splat (dup)     | -3 | 
        //    zorch (dup)     | -4 | 
        assertEquals("(#1)",
            BLORT_IDX,  VectorUtils.insertUniqueSorted(testObj, blortElement));
        assertEquals("(#2)",
            SPLAT_IDX,  VectorUtils.insertUniqueSorted(testObj, splatElement));
        assertEquals("(#3)",
            FOO_IDX,    VectorUtils.insertUniqueSorted(testObj, fooElement));
        assertEquals("(#4)",
            ZORCH_IDX,  VectorUtils.insertUniqueSorted(testObj, zorchElement));

        // A duplicate yields the negated index of the existing element plus one.
        final int addedAlready = -1;
        // The Vector must not grow on a duplicate; the identity checks below confirm the original
        // objects stay in place.
        assertEquals("(#5)",
            addedAlready*1, VectorUtils.insertUniqueSorted(testObj, blortElement));

        assertEquals("(#6)",
            addedAlready*2, VectorUtils.insertUniqueSorted(testObj, fooElement));

        assertEquals("(#7)",
            addedAlready*3, VectorUtils.insertUniqueSorted(testObj, splatElement));

        assertEquals("(#8)",
            addedAlready*4, VectorUtils.insertUniqueSorted(testObj, zorchElement));

        // Verify that the elements are in the exected order.
        assertSame("(#9)",
            blortElement, testObj.elementAt(BLORT_IDX));
        assertSame("(#10)",
            fooElement, testObj.elementAt(FOO_IDX));
        assertSame("(#11)",
            splatElement, testObj.elementAt(FINAL_SPLAT_IDX));
        assertSame("(#12)",
            zorchElement, testObj.elementAt(ZORCH_IDX));
    }

    /**
     * Test that the throws clause for the called methods can
     * handle being given a null Vector.
     */
    @Bug(bugNumber = 57652, dateFiled = "7/17/07")
        public void test_insertUniqueSorted_VectorObj_Nulls() {

        // Create our test Vector, verifying correct insertions as we go.
        final Vector vec = new Vector();

        assertEquals("Insert failed, insert into empty vector",
            0, VectorUtils.insertUniqueSorted(vec, "c"));

        assertEquals("Insert failed, beginning",
            0, VectorUtils.insertUniqueSorted(vec, "a"));

        assertEquals("Insert failed, middle",
            1, VectorUtils.insertUniqueSorted(vec, "b"));

        assertEquals("Insert failed, end",
            3, VectorUtils.insertUniqueSorted(vec, "e"));

        // Null vector should throw NPE.
        try {
            VectorUtils.insertUniqueSorted(null, "d");
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected
        }

        // Null elements must not throw NPE; they are sorted first.
        try {
            // Inserting null into a unique sorted Vector that holds no null yet must return 0, not
            // a negative duplicate code.
            assertEquals("Insert failed, end",
              0, VectorUtils.insertUniqueSorted(vec, null));
        } catch (NullPointerException npe) {
            fail("Inserting null should not throw NPE");
        }

        // And verify that it is sorted correctly.
        assertEquals("Vector is of unexpected size", 5, vec.size());
        assertEquals("Element in wrong order", null, vec.elementAt(0));
        assertEquals("Element in wrong order", "a", vec.elementAt(1));
        assertEquals("Element in wrong order", "b", vec.elementAt(2));
        assertEquals("Element in wrong order", "c", vec.elementAt(3));
        assertEquals("Element in wrong order", "e", vec.elementAt(4));
    }

    /**
     * Checks duplicate detection under a comparator, where elements that differ only in case count
     * as the same.
     */
    public void test_insertUniqueSorted_VectorObjComparator() {

        final Vector testObj = new Vector();
        final Comparator strComp = String.CASE_INSENSITIVE_ORDER;

        final int BLORT_IDX = 0;
        final int FOO_IDX = 1;
        final int SPLAT_IDX = 1;
        final int FINAL_SPLAT_IDX = 2;
        final int ZORCH_IDX = 3;

        final String blortElement =   "blort";
        final String splatElement =   "SPLAT";
        final String fooElement =     "FOO";
        final String zorchElement =   "zorch";

        final String blortStr = "blort";
        final String splatStr = "splat";
        final String fooStr = "foo";
        final String zorchStr = "zorch";

        //    blort               |  0 |   
        //    SPLAT               |  1 |  
        //    FOO                 |  1 | 
        //    zorch               |  3 | 
        //    blort (dup)         | -1 | 
        //    foo   (dup)         | -2 | 
        //    splat (dup)         | -3 | 
        //    zorch (dup)         | -4 | 
        //    BLORT (dup)         | -1 | 
        //    FOO   (dup)         | -2 | 
        //    SPLAT (dup)         | -3 | 
        //    ZORCH (dup)         | -4 | 
        assertEquals("(#1)",
            BLORT_IDX,  VectorUtils.insertUniqueSorted(testObj, blortElement, strComp));
        assertEquals("(#2)",
            SPLAT_IDX,  VectorUtils.insertUniqueSorted(testObj, splatElement, strComp));
        assertEquals("(#3)",
            FOO_IDX,    VectorUtils.insertUniqueSorted(testObj, fooElement, strComp));
        assertEquals("(#4)",
            ZORCH_IDX,  VectorUtils.insertUniqueSorted(testObj, zorchElement, strComp));

        // A duplicate yields the negated index of the existing element plus one.
        final int addedAlready = -1;
        // The lower-case strings below are equal but not identical to the stored elements, while
        // the identity checks at the end still see the originals. This shows that a duplicate
        // never replaces the stored object.
        assertEquals("(#5)",
            addedAlready*1, VectorUtils.insertUniqueSorted(testObj, blortStr, strComp));
        assertEquals("(#6)",
            addedAlready*2, VectorUtils.insertUniqueSorted(testObj, fooStr, strComp));
        assertEquals("(#7)",
            addedAlready*3, VectorUtils.insertUniqueSorted(testObj, splatStr, strComp));
        assertEquals("(#8)",
            addedAlready*4, VectorUtils.insertUniqueSorted(testObj, zorchStr, strComp));

        // Upper-case values are duplicates as well under the
        // case-insensitive comparator.
        assertEquals("(#9)",
            addedAlready*1, VectorUtils.insertUniqueSorted(testObj, "BLORT", strComp));
        assertEquals("(#10)",
            addedAlready*2, VectorUtils.insertUniqueSorted(testObj, fooElement, strComp));
        assertEquals("(#11)",
            addedAlready*3, VectorUtils.insertUniqueSorted(testObj, splatElement, strComp));
        assertEquals("(#12)",
            addedAlready*4, VectorUtils.insertUniqueSorted(testObj, "ZORCH", strComp));

        // Verify that the original elements are kept in the exected order.
        assertSame("(#13)",
             blortElement, testObj.elementAt(BLORT_IDX));
        assertSame("(#14)",
            fooElement, testObj.elementAt(FOO_IDX));
        assertSame("(#15)",
            splatElement, testObj.elementAt(FINAL_SPLAT_IDX));
        assertSame("(#16)",
            zorchElement, testObj.elementAt(ZORCH_IDX));
    }

    /**
     * Test that the throws clause for the called methods can
     * handle being given a null Vector.
     */
    @Bug(bugNumber = 57652, dateFiled = "7/17/07")
        public void test_insertUniqueSorted_VectorObjComparator_Nulls() {

        // Create our test Vector, verifying correct insertions as we go.
        final Vector vec = new Vector();
        final Comparator strComp = String.CASE_INSENSITIVE_ORDER;

        assertEquals("Insert failed, insert into empty vector",
            0, VectorUtils.insertUniqueSorted(vec, "c", strComp));

        assertEquals("Insert failed, beginning",
            0, VectorUtils.insertUniqueSorted(vec, "a", strComp));

        assertEquals("Insert failed, middle",
            1, VectorUtils.insertUniqueSorted(vec, "B", strComp));

        assertEquals("Insert failed, end",
            3, VectorUtils.insertUniqueSorted(vec, "E", strComp));

        // Null vector should throw NPE.
        try {
            VectorUtils.insertUniqueSorted(null, "d", strComp);
            fail("Exception expected");
        } catch (NullPointerException npe) {
            // Expected
        }

        // Null elements must not throw NPE; they are sorted first.
        try {
            // As above, the null goes to index 0 without being passed to the comparator.
            assertEquals("Insert failed, end",
              0, VectorUtils.insertUniqueSorted(vec, null, strComp));
        } catch (NullPointerException npe) {
            fail("Inserting null should not throw NPE");
        }

        // And verify that it is sorted correctly.
        assertEquals("Vector is of unexpected size", 5, vec.size());
        assertEquals("Element in wrong order", null, vec.elementAt(0));
        assertEquals("Element in wrong order", "a", vec.elementAt(1));
        assertEquals("Element in wrong order", "B", vec.elementAt(2));
        assertEquals("Element in wrong order", "c", vec.elementAt(3));
        assertEquals("Element in wrong order", "E", vec.elementAt(4));
    }
}
