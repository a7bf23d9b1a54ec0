/*
 * Unit tests for danger.util.Arrays that call its binarySearch and sort methods on small Object
 * arrays and check every resulting index or element against hand-worked expectations. The
 * binarySearch tests expect a hit to return the element's index and a miss to return minus the
 * insertion point minus one. The sort tests cover natural String order, a comparator, and
 * subranges that must leave elements outside the range untouched. Each test builds its own array,
 * so no state is shared between test methods and their run order does not matter.
 */
package tests.danger.util.Arrays;

import danger.util.Arrays;

import java.util.Comparator;

import junit.framework.TestCase;

/**
 * JUnit 3 style: TestCase finds and runs each public void method whose name starts with "test",
 * and the "(#n)" string in every assertion names the failing check in the failure message.
 */
public class TEST extends TestCase {

    public void test_binarySearch1() {
        // Nine Integers in ascending order, since binary search is only defined on input sorted by
        // the same ordering it searches with.
        Object[] test = new Object[] { new Integer(10), new Integer(20), new Integer(30),
                new Integer(40), new Integer(50), new Integer(60), new Integer(70),
                new Integer(80), new Integer(90)  };

        // Every stored value must be found at its own index, including both ends (0 and 8), where
        // off-by-one errors in the low/high bounds show up first.
        assertEquals("(#1)", 0, Arrays.binarySearch(test, new Integer(10)));
        assertEquals("(#2)", 1, Arrays.binarySearch(test, new Integer(20)));
        assertEquals("(#3)", 2, Arrays.binarySearch(test, new Integer(30)));
        assertEquals("(#4)", 3, Arrays.binarySearch(test, new Integer(40)));
        assertEquals("(#5)", 4, Arrays.binarySearch(test, new Integer(50)));
        assertEquals("(#6)", 5, Arrays.binarySearch(test, new Integer(60)));
        assertEquals("(#7)", 6, Arrays.binarySearch(test, new Integer(70)));
        assertEquals("(#8)", 7, Arrays.binarySearch(test, new Integer(80)));
        assertEquals("(#9)", 8, Arrays.binarySearch(test, new Integer(90)));

        // Each probe is one less than a stored value, so it falls just before that slot; for 9 the
        // insertion point is 0 and the expected result is -(0)-1 = -1, and for 19 it is 1, giving
        // -2.
        assertEquals("(#10)", -1, Arrays.binarySearch(test, new Integer(9)));
        assertEquals("(#11)", -2, Arrays.binarySearch(test, new Integer(19)));
        assertEquals("(#12)", -3, Arrays.binarySearch(test, new Integer(29)));
        assertEquals("(#13)", -4, Arrays.binarySearch(test, new Integer(39)));
        assertEquals("(#14)", -5, Arrays.binarySearch(test, new Integer(49)));
        assertEquals("(#15)", -6, Arrays.binarySearch(test, new Integer(59)));
        assertEquals("(#16)", -7, Arrays.binarySearch(test, new Integer(69)));
        assertEquals("(#17)", -8, Arrays.binarySearch(test, new Integer(79)));
        assertEquals("(#18)", -9, Arrays.binarySearch(test, new Integer(89)));
        // 99 is larger than every element, so the insertion point equals the length 9 and the
        // result must be -10, checking that a miss past the end is still encoded as negative.
        assertEquals("(#19)", -10, Arrays.binarySearch(test, new Integer(99)));
    }

    public void test_binarySearch2() {
        // String.CASE_INSENSITIVE_ORDER is used both to order the array and to search it, so
        // matches ignore letter case.
        Comparator cmp = String.CASE_INSENSITIVE_ORDER;
        // Mixed-case entries are sorted only under case-insensitive order: natural order would put
        // "BETA" and "DELTA" before "alpha".
        Object[] test = new Object[] {"alpha", "BETA", "camma", "DELTA"};

        assertEquals("(#1)", 0, Arrays.binarySearch(test, "alpha", cmp));
        // A query differing only in case must still land on the same index as the stored spelling.
        assertEquals("(#2)", 0, Arrays.binarySearch(test, "ALPHA", cmp));
        assertEquals("(#3)", 1, Arrays.binarySearch(test, "beta", cmp));
        assertEquals("(#4)", 1, Arrays.binarySearch(test, "BETA", cmp));
        assertEquals("(#5)", 2, Arrays.binarySearch(test, "camma", cmp));
        assertEquals("(#6)", 2, Arrays.binarySearch(test, "CAMMA", cmp));
        assertEquals("(#7)", 3, Arrays.binarySearch(test, "delta", cmp));
        assertEquals("(#8)", 3, Arrays.binarySearch(test, "DELTA", cmp));
        // "alph" is a proper prefix of "alpha", so it sorts before it; the insertion point is 0
        // and the result -1.
        assertEquals("(#9)", -1, Arrays.binarySearch(test, "alpH", cmp));
        assertEquals("(#10)", -2, Arrays.binarySearch(test, "bEt", cmp));
        assertEquals("(#11)", -3, Arrays.binarySearch(test, "CAmM", cmp));
        assertEquals("(#12)", -4, Arrays.binarySearch(test, "DeLt", cmp));
        // "deltaw" extends the last element, so it sorts after everything; the insertion point is
        // 4, giving -5.
        assertEquals("(#13)", -5, Arrays.binarySearch(test, "deltaw", cmp));
    }

    public void test_sort1() {
        // Thirty unsorted strings; the expected order below is plain String.compareTo order,
        // character by character.
        Object[] test = new Object[] {"one", "two", "three",
                "four", "five", "six", "seven", "eight", "nine", "ten",
                "eleven", "twelve", "thirteen", "fourteen", "fifteen",
                "sixteen", "seventeen", "eighteen", "nineteen", "twenty",
                "twenty-one", "twenty-two", "twenty-three", "twenty-four",
                "twenty-five", "twenty-six", "twenty-seven", "twenty-eight",
                "twenty-nine", "thirty"
        };

        // The single-argument sort sorts the array in place by natural order, so the same array is
        // read back.
        Arrays.sort(test);
        assertEquals("(#0)", "eight", test[0]);
        // "eight" is a prefix of "eighteen", and a shorter prefix sorts first.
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
        // "thirteen" precedes "thirty" because at the sixth character 'e' is less than 'y', and
        // "thirty" precedes "three" because 'i' is less than 'r'.
        assertEquals("(#16)", "thirty", test[16]);
        assertEquals("(#17)", "three", test[17]);
        assertEquals("(#18)", "twelve", test[18]);
        assertEquals("(#19)", "twenty", test[19]);
        // "twenty" sorts before every "twenty-..." string as their prefix, and the hyphenated ones
        // then order by the word after the hyphen.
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

        // This second array is already in ascending order, so the sort must leave all twenty
        // positions exactly as they were.
        test = new Object[] {"00", "01", "02", "03",
                "04", "05", "06", "07", "08", "09", "10",
                "11", "12", "13", "14", "15",
                "16", "17", "18", "19"
        };

        Arrays.sort(test);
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
        Object[] test = new Object[] {"142", "124", "351", "123",
                "125", "532", "312", "124", "8", "6", "7", "5", "3", "0", "9", "1",
                "2", "4", "800", "392", "352", "622"
        };

        // Sorts only indices 8 through 17: the start index is inclusive and the end index
        // exclusive, as the expectations show.
        Arrays.sort(test, 8, 18);
        // Indices 0 to 7 lie before the range and must keep their original order, including the
        // duplicate "124" at positions 1 and 7.
        assertEquals("(#0)", "142", test[0]);
        assertEquals("(#1)", "124", test[1]);
        assertEquals("(#2)", "351", test[2]);
        assertEquals("(#3)", "123", test[3]);
        assertEquals("(#4)", "125", test[4]);
        assertEquals("(#5)", "532", test[5]);
        assertEquals("(#6)", "312", test[6]);
        assertEquals("(#7)", "124", test[7]);
        // The ten one-digit strings that sat at indices 8 to 17 ("8", "6", ... "4") come out as
        // "0" through "9".
        assertEquals("(#8)", "0", test[8]);
        assertEquals("(#9)", "1", test[9]);
        assertEquals("(#10)", "2", test[10]);
        assertEquals("(#11)", "3", test[11]);
        assertEquals("(#12)", "4", test[12]);
        assertEquals("(#13)", "5", test[13]);
        assertEquals("(#14)", "6", test[14]);
        assertEquals("(#15)", "7", test[15]);
        assertEquals("(#16)", "8", test[16]);
        assertEquals("(#17)", "9", test[17]);
        // Index 18 is the exclusive end, so "800" and the three entries after it must stay
        // unmoved.
        assertEquals("(#18)", "800", test[18]);
        assertEquals("(#19)", "392", test[19]);
        assertEquals("(#20)", "352", test[20]);
        assertEquals("(#21)", "622", test[21]);
    }

    public void test_sort3() {
        Object[] test = new Object[] {"burgers", "Catydids", "avocados",
                "rice", "Oranges", "Edamame", "kiwis", "Watermelon",
                "canteloupe", "PARSNIP", "potatoes", "grapes"
        };

        // Natural order would put "Catydids", "Edamame", "Oranges", "PARSNIP" and "Watermelon"
        // first, since upper-case letters compare lower; the comparator interleaves them by letter
        // instead.
        Arrays.sort(test, String.CASE_INSENSITIVE_ORDER);
        assertEquals("(#0)", "avocados", test[0]);
        assertEquals("(#1)", "burgers", test[1]);
        // "canteloupe" comes before "Catydids" because after "ca" the letter 'n' is less than 't',
        // regardless of case.
        assertEquals("(#2)", "canteloupe", test[2]);
        assertEquals("(#3)", "Catydids", test[3]);
        assertEquals("(#4)", "Edamame", test[4]);
        assertEquals("(#5)", "grapes", test[5]);
        assertEquals("(#6)", "kiwis", test[6]);
        assertEquals("(#7)", "Oranges", test[7]);
        // "PARSNIP" precedes "potatoes" since 'a' is less than 'o' once case is ignored.
        assertEquals("(#8)", "PARSNIP", test[8]);
        assertEquals("(#9)", "potatoes", test[9]);
        assertEquals("(#10)", "rice", test[10]);
        assertEquals("(#11)", "Watermelon", test[11]);
    }

    public void test_sort4() {
        Object[] test = new Object[] {"z", "y", "x",
                "F", "e", "D", "c", "B", "a",
                "z", "y", "x"
        };

        // Combines a subrange with the comparator: only indices 3 to 8 ("F" through "a") are
        // sorted.
        Arrays.sort(test, 3, 9, String.CASE_INSENSITIVE_ORDER);
        assertEquals("(#0)", "z", test[0]);
        assertEquals("(#1)", "y", test[1]);
        assertEquals("(#2)", "x", test[2]);
        // Reversed letters F, e, D, c, B, a become a, B, c, D, e, F, each keeping its own case.
        assertEquals("(#3)", "a", test[3]);
        assertEquals("(#4)", "B", test[4]);
        assertEquals("(#5)", "c", test[5]);
        assertEquals("(#6)", "D", test[6]);
        assertEquals("(#7)", "e", test[7]);
        assertEquals("(#8)", "F", test[8]);
        // The "z", "y", "x" copies on both sides of the range must be untouched, proving neither
        // bound leaks.
        assertEquals("(#9)", "z", test[9]);
        assertEquals("(#10)", "y", test[10]);
        assertEquals("(#11)", "x", test[11]);
    }
}
