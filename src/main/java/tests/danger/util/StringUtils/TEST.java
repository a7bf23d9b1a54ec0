/*
 * Checks three groups of StringUtils behaviour: hex formatting of byte arrays, case-insensitive
 * comparison of byte ranges, and integer parsing that reports where it stopped. Each test method
 * is independent and builds its own inputs, so they can run in any order. The comparison test
 * first checks argument validation, then equal and unequal orderings; any new case must keep the
 * offset and length inside its array unless an exception is the expected result.
 */
package tests.danger.util.StringUtils;

import danger.util.StringUtils;

import junit.framework.TestCase;

/**
 * Tests <code>danger.util.StringUtils</code>.
 *
 */
public class TEST extends TestCase {
    /**
     * Tests the hex string formatting functionality.
     */
    public void test_bytesToHexString() {
        // An empty array must give an empty string, not null, so callers can concatenate the
        // result without a check.
        assertEquals("#1", "", StringUtils.bytesToHexString(new byte[0]));
        // A zero byte must keep its leading zero, giving two characters per byte rather than a
        // bare "0".
        assertEquals("#2", "00", StringUtils.bytesToHexString(new byte[] {
                         0
                     }));
        // Bytes above 0x7f are negative in Java, so the formatter must mask off the sign; 0xde is
        // -34 as a byte and must still print as "DE", in upper case.
        assertEquals("#3", "DEADBEEF",
                     StringUtils.bytesToHexString(new byte[] {
                                                      (byte) 0xde, (byte) 0xad,
                                                      (byte) 0xbe, (byte) 0xef
                                                  }));
        // Covers both nibble positions for each digit: 1 gives "01" and 16 gives "10", and so on.
        // The negative values -128, -112, -96, -80, -64, -48, -32 and -16 must come out as 80, 90,
        // A0, B0, C0, D0, E0 and F0.
        assertEquals("#4", "0102031020300405064050600708097080900A0B0CA0B0C00D0E0FD0E0F0",
                     StringUtils.bytesToHexString(new byte[] {
                                                      1, 2, 3, 16, 32, 48,
                                                      4, 5, 6, 64, 80, 96,
                                                      7, 8, 9, 112, -128, -112,
                                                      10, 11, 12, -96, -80, -64,
                                                      13, 14, 15, -48, -32, -16,
                                                  }));
        // An odd-length array of 17 bytes gives a 34-character string, with no separators, padding
        // or grouping.
        assertEquals("#5", "123456789ABCDEF09AB7C5D3E12F4A6B8C",
                     StringUtils.bytesToHexString(
                             new byte[] {
                                 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc,
                                 (byte) 0xde, (byte) 0xf0, (byte) 0x9a,
                                 (byte) 0xb7, (byte) 0xc5, (byte) 0xd3,
                                 (byte) 0xe1, 0x2f, 0x4a, 0x6b, (byte) 0x8c
                             }));
    }

    /**
     * Tests the case-insensitive string comparison functionality.
     */
    public void test_compareToIgnoreCase()
            throws Exception {
        // Catch some illegal cases.

        try {
            // A null first array must fail with NullPointerException even when both lengths are
            // zero, so the method cannot skip its work on empty ranges before it touches the
            // arrays.
            StringUtils.compareToIgnoreCase((byte[]) null, 0, 0, new byte[0],
                                            0, 0);
            fail("(#1) no exception");
        } catch (NullPointerException ex) {
            // This is expected.
        }

        // The same null check applies to the second array.
        try {
            StringUtils.compareToIgnoreCase(new byte[0], 0, 0, (byte[]) null,
                                            0, 0);
            fail("(#2) no exception");
        } catch (NullPointerException ex) {
            // This is expected.
        }

        // A length of 1 on an empty array runs past its end; the method must reject this itself
        // with IllegalArgumentException rather than let an index error escape.
        try {
            StringUtils.compareToIgnoreCase(new byte[0], 0, 1, new byte[0],
                                            0, 0);
            fail("(#3) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        // A negative length is rejected even though the offset 0 is in range.
        try {
            StringUtils.compareToIgnoreCase(new byte[0], 0, -1, new byte[0],
                                            0, 0);
            fail("(#4) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        // A negative offset is rejected even when the length is zero and nothing would be read.
        try {
            StringUtils.compareToIgnoreCase(new byte[0], -1, 0, new byte[0],
                                            0, 0);
            fail("(#5) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        // Here offset -1 plus length 1 sums to 0, which fits an empty array, so a check of that
        // sum alone would pass; the offset must be checked on its own.
        try {
            StringUtils.compareToIgnoreCase(new byte[0], -1, 1, new byte[0],
                                            0, 0);
            fail("(#6) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        // Cases 7 to 10 repeat 3 to 6 for the second array's offset and length.
        try {
            StringUtils.compareToIgnoreCase(new byte[0], 0, 0, new byte[0],
                                            0, 1);
            fail("(#7) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        try {
            StringUtils.compareToIgnoreCase(new byte[0], 0, 0, new byte[0],
                                            0, -1);
            fail("(#8) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        try {
            StringUtils.compareToIgnoreCase(new byte[0], 0, 0, new byte[0],
                                            -1, 0);
            fail("(#9) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        try {
            StringUtils.compareToIgnoreCase(new byte[0], 0, 0, new byte[0],
                                            -1, 1);
            fail("(#10) no exception");
        } catch (IllegalArgumentException ex) {
            // This is expected.
        }

        // Two empty ranges compare as equal.
        assertEquals("(#11)", 0,
                     StringUtils.compareToIgnoreCase(new byte[0], 0, 0,
                                                     new byte[0], 0, 0));

        // The ranges hold UTF-8 bytes, not chars; getBytes with a named charset can throw
        // UnsupportedEncodingException, which is why the method declares throws Exception.
        byte[] abc = "Bobwisp's Peach".getBytes("utf-8");
        byte[] abc_lc = "bobwisp's peach".getBytes("utf-8");
        byte[] abc_uc = "BOBWISP'S PEACH".getBytes("utf-8");
        byte[] abcd = "PeAcH's bob".getBytes("utf-8");
        byte[] abcd_lc = "peach's bob".getBytes("utf-8");
        byte[] abcd_uc = "PEACH'S BOB".getBytes("utf-8");
        byte[] ab = "WisP".getBytes("utf-8");
        byte[] ab_lc = "wisp".getBytes("utf-8");
        byte[] ab_uc = "WISP".getBytes("utf-8");

        // Check every ascii string against itself, the lower-case
        // version, and the upper-case version.

        assertEquals("(#12)", 0,
                     StringUtils.compareToIgnoreCase(abc, 0, abc.length, abc, 0,
                                                     abc.length));
        // Cases 12 to 20 pair each of the three casings with each other in both directions, so the
        // result must be symmetric as well as case-blind.
        assertEquals("(#13)", 0,
                     StringUtils.compareToIgnoreCase(abc, 0, abc.length, abc_lc,
                                                     0, abc_lc.length));
        assertEquals("(#14)", 0,
                     StringUtils.compareToIgnoreCase(abc, 0, abc.length, abc_uc,
                                                     0, abc_uc.length));
        assertEquals("(#15)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 0, abc_lc.length,
                                                     abc, 0, abc.length));
        assertEquals("(#16)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 0, abc_lc.length,
                                                     abc_lc, 0, abc_lc.length));
        assertEquals("(#17)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 0, abc_lc.length,
                                                     abc_uc, 0, abc_uc.length));
        assertEquals("(#18)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 0, abc_uc.length,
                                                     abc, 0, abc.length));
        assertEquals("(#19)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 0, abc_uc.length,
                                                     abc_lc, 0, abc_lc.length));
        assertEquals("(#20)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 0, abc_uc.length,
                                                     abc_uc, 0, abc_uc.length));

        // Compare substrings of all the strings to each other. The
        // particular offsets and lengths used are a little arbitrary.

        // Trailing word of the long strings against the leading word
        // of the short ones, with all the variations.

        assertEquals("(#21)", 0,
                     StringUtils.compareToIgnoreCase(abc, 10, 5, abcd, 0, 5));
        // Offset 10 of "Bobwisp's Peach" begins "Peach", and the first 5 bytes of "PeAcH's bob"
        // are "PeAcH", so each pairing in cases 21 to 29 matches ignoring case.
        assertEquals("(#22)", 0,
                     StringUtils.compareToIgnoreCase(abc, 10, 5, abcd_lc, 0, 5));
        assertEquals("(#23)", 0,
                     StringUtils.compareToIgnoreCase(abc, 10, 5, abcd_uc, 0, 5));

        assertEquals("(#24)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 10, 5, abcd, 0, 5));
        assertEquals("(#25)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 10, 5, abcd_lc, 0,
                                                     5));
        assertEquals("(#26)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 10, 5, abcd_uc, 0,
                                                     5));

        assertEquals("(#27)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 10, 5, abcd, 0, 5));
        assertEquals("(#28)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 10, 5, abcd_lc, 0,
                                                     5));
        assertEquals("(#29)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 10, 5, abcd_uc, 0,
                                                     5));

        // Leading part of the long strings against the trailing word
        // of the short ones, with all the variations.

        assertEquals("(#30)", 0,
                     StringUtils.compareToIgnoreCase(abc, 0, 3, abcd, 8, 3));
        // Bytes 0 to 2 of the long strings are "Bob", and offset 8 of "PeAcH's bob" begins "bob",
        // so cases 30 to 38 test ranges that start partway into the second array.
        assertEquals("(#31)", 0,
                     StringUtils.compareToIgnoreCase(abc, 0, 3, abcd_lc, 8, 3));
        assertEquals("(#32)", 0,
                     StringUtils.compareToIgnoreCase(abc, 0, 3, abcd_uc, 8, 3));

        assertEquals("(#33)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 0, 3, abcd, 8, 3));
        assertEquals("(#34)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 0, 3, abcd_lc, 8,
                                                     3));
        assertEquals("(#35)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 0, 3, abcd_uc, 8,
                                                     3));

        assertEquals("(#36)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 0, 3, abcd, 8, 3));
        assertEquals("(#37)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 0, 3, abcd_lc, 8,
                                                     3));
        assertEquals("(#38)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 0, 3, abcd_uc, 8,
                                                     3));

        // Compare long and short string (all the variations, forwards).

        assertEquals("(#39)", 0,
                     StringUtils.compareToIgnoreCase(abc, 3, 4, ab, 0, 4));
        // Offset 3 length 4 of "Bobwisp's Peach" is "wisp", compared with the whole of "WisP" and
        // its casings in cases 39 to 47.
        assertEquals("(#40)", 0,
                     StringUtils.compareToIgnoreCase(abc, 3, 4, ab_lc, 0, 4));
        assertEquals("(#41)", 0,
                     StringUtils.compareToIgnoreCase(abc, 3, 4, ab_uc, 0, 4));

        assertEquals("(#42)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 3, 4, ab, 0, 4));
        assertEquals("(#43)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 3, 4, ab_lc, 0, 4));
        assertEquals("(#44)", 0,
                     StringUtils.compareToIgnoreCase(abc_lc, 3, 4, ab_uc, 0, 4));

        assertEquals("(#45)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 3, 4, ab, 0, 4));
        assertEquals("(#46)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 3, 4, ab_lc, 0, 4));
        assertEquals("(#47)", 0,
                     StringUtils.compareToIgnoreCase(abc_uc, 3, 4, ab_uc, 0, 4));

        // Compare strings that could order differently depending
        // on how the bytes are treated.

        byte[] a = "Apple".getBytes("utf-8");
        // "appLEOid" starts with the same five letters as "Apple" in mixed case and then
        // continues, so the two differ only in length once case is ignored.
        byte[] b = "appLEOid".getBytes("utf-8");
        // "OLeander" differs from the others at its first letter, and from offset 1 it begins
        // "Lean", which shares a case-folded "le" with the other two words.
        byte[] c = "OLeander".getBytes("utf-8");

        // After five matching letters "Apple" runs out first, so the shorter range must order
        // before the longer one.
        assertTrue("(#48)",
                   StringUtils.compareToIgnoreCase(a, 0, a.length,
                                                   b, 0, b.length)
                   < 0);
        assertTrue("(#49)",
                   StringUtils.compareToIgnoreCase(b, 0, b.length,
                                                   a, 0, a.length)
                   > 0);
        // Offset 3 gives "le" from a and "LEO" from b: again a case-folded prefix of the other, so
        // it must order first.
        assertTrue("(#50)",
                   StringUtils.compareToIgnoreCase(a, 3, 2, b, 3, 3) < 0);
        assertTrue("(#51)",
                   StringUtils.compareToIgnoreCase(b, 3, 3, a, 3, 2) > 0);

        // 'a' before 'o' decides this: "Apple" is below "OLeande" whatever the lengths.
        assertTrue("(#52)",
                   StringUtils.compareToIgnoreCase(a, 0, 5, c, 0, 7) < 0);
        assertTrue("(#53)",
                   StringUtils.compareToIgnoreCase(c, 0, 7, a, 0, 5) > 0);
        // Raw bytes would give the opposite result here: lower-case 'a' is 0x61 and upper-case 'O'
        // is 0x4F. The expected negative result holds only if case is folded before the bytes are
        // compared.
        assertTrue("(#54)",
                   StringUtils.compareToIgnoreCase(b, 0, 5, c, 0, 7) < 0);
        assertTrue("(#55)",
                   StringUtils.compareToIgnoreCase(c, 0, 7, b, 0, 5) > 0);
        // "LEO" against "Lean" agrees on "le"; then 'O' (0x4F) meets 'a' (0x61). Raw bytes would
        // make b smaller, but folded 'o' follows 'a', so the result must be positive.
        assertTrue("(#56)",
                   StringUtils.compareToIgnoreCase(b, 3, 3, c, 1, 4) > 0);
        assertTrue("(#57)",
                   StringUtils.compareToIgnoreCase(c, 1, 4, b, 3, 3) < 0);

        // Compare identical strings when viewed through utf-8.

        byte[] c1 = "ÀÁÂðñò".getBytes("utf-8");
        // Each letter here takes two bytes in UTF-8, and the case pairs differ in their second
        // byte. So an equal result requires the comparison to fold these multi-byte letters, not
        // only ASCII bytes.
        byte[] c2 = "àáâÐÑÒ".getBytes("utf-8");

        assertEquals("(#58)", 0,
                     StringUtils.compareToIgnoreCase(c1, 0, c1.length, c2, 0,
                                                     c2.length));
        assertEquals("(#59)", 0,
                     StringUtils.compareToIgnoreCase(c2, 0, c2.length, c1, 0,
                                                     c1.length));
    }

    /**
     * Tests <code>toInt</code> and <code>toIntNextIndex</code>.
     */
    public void test_stuff() {
        // An empty string parses as 0 rather than throwing.
        assertTrue("#1", StringUtils.toInt("0") == 0);
        // Leading whitespace, including a tab, is skipped, and a minus sign is accepted before the
        // digits.
        assertTrue("#2", StringUtils.toInt("") == 0);
        assertTrue("#3", StringUtils.toInt(" -90") == -90);
        // Parsing stops at the first non-digit, so the comma ends 378. Index 6 is the '-', so
        // starting there yields -231.
        assertTrue("#4", StringUtils.toInt(" \t378,-231") == 378);
        assertTrue("#5", StringUtils.toInt(" \t378,-231", 6) == -231);

        // Only element 1, the index after the parsed text, is checked here: "0" stops at 1 and ""
        // stops at 0.
        assertTrue("#6", StringUtils.toIntNextIndex("0", 0)[1] == 1);
        assertTrue("#7", StringUtils.toIntNextIndex("", 0)[1] == 0);
        assertTrue("#8", StringUtils.toIntNextIndex(" -90", 0)[1] == 4);
        // The trailing 'a' is not consumed, so the index stays at 4, the same as for " -90".
        assertTrue("#9", StringUtils.toIntNextIndex(" -90a", 0)[1] == 4);
        // For " \t378,-231" the first number ends at index 5, the comma, which is not consumed.
        // Starting from 6 the second number ends at 10, the string's length.
        assertTrue("#10", StringUtils.toIntNextIndex(" \t378,-231", 0)[1] == 5);
        assertTrue("#11", StringUtils.toIntNextIndex(" \t378,-231", 6)[1] == 10);
    }

    /**
     * Removes all whitespace characters from the given string, and
     * return the result. This relies on {@link Character#isWhitespace}
     * for the exact definition of whitespaceness.
     *
     * @param str {@link String} to process
     * @return The resulting processed string.
     */
    private static String removeWS(String str) {
        // The builder is sized to the input length because removing characters can never make the
        // result longer.
        int len = str.length();
        StringBuilder result = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            char one = str.charAt(i);
            // Whitespace is tested per char, so characters outside the BMP, stored as surrogate
            // pairs, are passed through unchanged.
            if (! Character.isWhitespace(one)) {
                result.append(one);
            }
        }

        return result.toString();
    }
}
