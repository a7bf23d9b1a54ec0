/*
 * Unit tests for danger.util.Collections that mirror the array tests: each copies its data into a
 * java.util.Vector, calls binarySearch or sort on the Vector, and checks results by index. The
 * sort tests copy the sorted Vector back into the original array with copyInto, so the checks read
 * the array while the order they show comes from the Vector. Expected results match the array
 * tests, including minus the insertion point minus one for misses. Every test builds a fresh
 * Vector, so no state is shared between tests.
 */
package tests.danger.util.Collections;

import danger.util.Collections;

import java.util.Comparator;
import java.util.Vector;

import junit.framework.TestCase;

public class TEST extends TestCase {

    public void test_binarySearch1() {
        Object[] test = new Object[] { new Integer(10), new Integer(20), new Integer(30),
                new Integer(40), new Integer(50), new Integer(60), new Integer(70),
                new Integer(80), new Integer(90)  };
        // The Vector receives the elements in array order, so it is already ascending as
        // binarySearch requires.
        Vector values = new Vector();
        for (int i = 0; i < test.length; i++) {
            values.addElement(test[i]);
        }

        // Each stored value must be found at the index it was added at, from 0 up to 8.
        assertEquals("(#1)", 0, Collections.binarySearch(values, new Integer(10)));
        assertEquals("(#2)", 1, Collections.binarySearch(values, new Integer(20)));
        assertEquals("(#3)", 2, Collections.binarySearch(values, new Integer(30)));
        assertEquals("(#4)", 3, Collections.binarySearch(values, new Integer(40)));
        assertEquals("(#5)", 4, Collections.binarySearch(values, new Integer(50)));
        assertEquals("(#6)", 5, Collections.binarySearch(values, new Integer(60)));
        assertEquals("(#7)", 6, Collections.binarySearch(values, new Integer(70)));
        assertEquals("(#8)", 7, Collections.binarySearch(values, new Integer(80)));
        assertEquals("(#9)", 8, Collections.binarySearch(values, new Integer(90)));

        // Each probe sits just below a stored value; for 39 the insertion point is 3, so the
        // result must be -(3)-1 = -4.
        assertEquals("(#10)", -1, Collections.binarySearch(values, new Integer(9)));
        assertEquals("(#11)", -2, Collections.binarySearch(values, new Integer(19)));
        assertEquals("(#12)", -3, Collections.binarySearch(values, new Integer(29)));
        assertEquals("(#13)", -4, Collections.binarySearch(values, new Integer(39)));
        assertEquals("(#14)", -5, Collections.binarySearch(values, new Integer(49)));
        assertEquals("(#15)", -6, Collections.binarySearch(values, new Integer(59)));
        assertEquals("(#16)", -7, Collections.binarySearch(values, new Integer(69)));
        assertEquals("(#17)", -8, Collections.binarySearch(values, new Integer(79)));
        assertEquals("(#18)", -9, Collections.binarySearch(values, new Integer(89)));
        // 99 exceeds every element, so the insertion point is the size 9 and the expected result
        // is -10.
        assertEquals("(#19)", -10, Collections.binarySearch(values, new Integer(99)));
    }


    public void test_binarySearch2() {
        // The order is ascending only when case is ignored, which matches the comparator used for
        // the search.
        Object[] test = new Object[] {"alpha", "BETA", "camma", "DELTA"};
        Vector values = new Vector();
        for (int i = 0; i < test.length; i++) {
            values.addElement(test[i]);
        }

        // The same case-insensitive comparator must be passed to every search, because the list is
        // ordered by it and not by natural order.
        Comparator cmp = String.CASE_INSENSITIVE_ORDER;
        assertEquals("(#1)", 0, Collections.binarySearch(values, "alpha", cmp));
        assertEquals("(#2)", 0, Collections.binarySearch(values, "ALPHA", cmp));
        assertEquals("(#3)", 1, Collections.binarySearch(values, "beta", cmp));
        assertEquals("(#4)", 1, Collections.binarySearch(values, "BETA", cmp));
        assertEquals("(#5)", 2, Collections.binarySearch(values, "camma", cmp));
        assertEquals("(#6)", 2, Collections.binarySearch(values, "CAMMA", cmp));
        assertEquals("(#7)", 3, Collections.binarySearch(values, "delta", cmp));
        assertEquals("(#8)", 3, Collections.binarySearch(values, "DELTA", cmp));
        // "alph" is a prefix of "alpha" and sorts before it, so the insertion point is 0 and the
        // result -1.
        assertEquals("(#9)", -1, Collections.binarySearch(values, "alpH", cmp));
        assertEquals("(#10)", -2, Collections.binarySearch(values, "bEt", cmp));
        // "camm" falls between "beta" and "camma", giving insertion point 2 and result -3.
        assertEquals("(#11)", -3, Collections.binarySearch(values, "CAmM", cmp));
        assertEquals("(#12)", -4, Collections.binarySearch(values, "DeLt", cmp));
        assertEquals("(#13)", -5, Collections.binarySearch(values, "deltaw", cmp));
    }

    public void test_sort1() {
        // The expected order below is plain String.compareTo order, with a shorter prefix before
        // its extensions, e.g. "twenty" before "twenty-eight".
        Object[] test = new Object[] {"one", "two", "three",
                "four", "five", "six", "seven", "eight", "nine", "ten",
                "eleven", "twelve", "thirteen", "fourteen", "fifteen",
                "sixteen", "seventeen", "eighteen", "nineteen", "twenty",
                "twenty-one", "twenty-two", "twenty-three", "twenty-four",
                "twenty-five", "twenty-six", "twenty-seven", "twenty-eight",
                "twenty-nine", "thirty"
        };
        Vector values = new Vector();
        for (int i = 0; i < test.length; i++) {
            values.addElement(test[i]);
        }

        // Sorts the Vector in place by natural order; the array is not touched until copyInto.
        Collections.sort(values);
        // Writes the sorted elements back over the array from index 0; the array has exactly as
        // many slots as the Vector holds, since copyInto fails on a smaller array.
        values.copyInto(test);
        assertEquals("(#0)", "eight", test[0]);
        assertEquals("(#1)", "eighteen", test[1]);
        assertEquals("(#2)", "eleven", test[2]);
        assertEquals("(#3)", "fifteen", test[3]);
        assertEquals("(#4)", "five", test[4]);
        assertEquals("(#5)", "four", test[5]);
        assertEquals("(#6)", "fourteen", test[6]);
        assertEquals("(#7)", "nine", test[7]);
        assertEquals("(#8)", "nineteen", test[8]);
        assertEquals("(#9)", "one", test[9]);
        assertEquals("(#10)", "seven", test[10]);
        assertEquals("(#11)", "seventeen", test[11]);
        assertEquals("(#12)", "six", test[12]);
        assertEquals("(#13)", "sixteen", test[13]);
        assertEquals("(#14)", "ten", test[14]);
        assertEquals("(#15)", "thirteen", test[15]);
        assertEquals("(#16)", "thirty", test[16]);
        assertEquals("(#17)", "three", test[17]);
        assertEquals("(#18)", "twelve", test[18]);
        assertEquals("(#19)", "twenty", test[19]);
        assertEquals("(#20)", "twenty-eight", test[20]);
        assertEquals("(#21)", "twenty-five", test[21]);
        assertEquals("(#22)", "twenty-four", test[22]);
        assertEquals("(#23)", "twenty-nine", test[23]);
        assertEquals("(#24)", "twenty-one", test[24]);
        assertEquals("(#25)", "twenty-seven", test[25]);
        assertEquals("(#26)", "twenty-six", test[26]);
        assertEquals("(#27)", "twenty-three", test[27]);
        assertEquals("(#28)", "twenty-two", test[28]);
        assertEquals("(#29)", "two", test[29]);

        // Already-sorted input, which the sort must return unchanged.
        test = new Object[] {"00", "01", "02", "03",
                "04", "05", "06", "07", "08", "09", "10",
                "11", "12", "13", "14", "15",
                "16", "17", "18", "19"
        };
        // A new Vector is required: the old one still holds thirty elements and cannot be copied
        // into this twenty-slot array.
        values = new Vector();
        for (int i = 0; i < test.length; i++) {
            values.addElement(test[i]);
        }

        Collections.sort(values);
        values.copyInto(test);
        assertEquals("(#30)", "00", test[0]);
        assertEquals("(#31)", "01", test[1]);
        assertEquals("(#32)", "02", test[2]);
        assertEquals("(#33)", "03", test[3]);
        assertEquals("(#34)", "04", test[4]);
        assertEquals("(#35)", "05", test[5]);
        assertEquals("(#36)", "06", test[6]);
        assertEquals("(#37)", "07", test[7]);
        assertEquals("(#38)", "08", test[8]);
        assertEquals("(#39)", "09", test[9]);
        assertEquals("(#40)", "10", test[10]);
        assertEquals("(#41)", "11", test[11]);
        assertEquals("(#42)", "12", test[12]);
        assertEquals("(#43)", "13", test[13]);
        assertEquals("(#44)", "14", test[14]);
        assertEquals("(#45)", "15", test[15]);
        assertEquals("(#46)", "16", test[16]);
        assertEquals("(#47)", "17", test[17]);
        assertEquals("(#48)", "18", test[18]);
        assertEquals("(#49)", "19", test[19]);
    }

    public void test_sort2() {
        Object[] test = new Object[] {"burgers", "Catydids", "avocados",
                "rice", "Oranges", "Edamame", "kiwis", "Watermelon",
                "canteloupe", "PARSNIP", "potatoes", "grapes"
        };
        Vector values = new Vector();
        for (int i = 0; i < test.length; i++) {
            values.addElement(test[i]);
        }

        // With the case-insensitive comparator, upper-case entries interleave with lower-case ones
        // instead of all sorting first.
        Collections.sort(values, String.CASE_INSENSITIVE_ORDER);
        values.copyInto(test);
        assertEquals("(#0)", "avocados", test[0]);
        assertEquals("(#1)", "burgers", test[1]);
        // "canteloupe" precedes "Catydids" because 'n' is less than 't' once case is ignored.
        assertEquals("(#2)", "canteloupe", test[2]);
        assertEquals("(#3)", "Catydids", test[3]);
        assertEquals("(#4)", "Edamame", test[4]);
        assertEquals("(#5)", "grapes", test[5]);
        assertEquals("(#6)", "kiwis", test[6]);
        assertEquals("(#7)", "Oranges", test[7]);
        // "PARSNIP" precedes "potatoes" since 'a' is less than 'o'.
        assertEquals("(#8)", "PARSNIP", test[8]);
        assertEquals("(#9)", "potatoes", test[9]);
        assertEquals("(#10)", "rice", test[10]);
        assertEquals("(#11)", "Watermelon", test[11]);
    }
}
