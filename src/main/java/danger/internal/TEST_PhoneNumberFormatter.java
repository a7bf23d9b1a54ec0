/*
 * Unit test for PhoneNumberFormatter's static methods: formatPhoneNumber is checked against
 * expected display strings, and findNewInsertionPoint against expected cursor positions. Both
 * methods return their input unchanged unless the locale country is US or CA, so these
 * expectations hold only under such a locale.
 */
package danger.internal;

import junit.framework.TestCase;

/**
 * Unit test of the phone number formatter
 */
public class TEST_PhoneNumberFormatter extends TestCase {

    // called before the tests...
  
    protected void setUp()
        throws Exception
    {
    }

    // called after the tests...
  
    protected void tearDown()
        throws Exception
    {
    }

    /**
     * Test number formatting and cursor placement.
     */
    public void testOne()
    {
        // Table patterns are tried in order and the first match wins; "1" fails the '*', '#' and
        // "011" entries on their first character and matches "1-xxx-xxx-xxxx=", which stops
        // copying as soon as the number runs out.
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1").equals("1"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("15").equals("1-5"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("155").equals("1-55"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1555").equals("1-555"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("15552").equals("1-555-2"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("155521").equals("1-555-21"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1555212").equals("1-555-212"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("15552121").equals("1-555-212-1"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("155521212").equals("1-555-212-12"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1555212123").equals("1-555-212-123"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("15552121234").equals("1-555-212-1234"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1-555-212-1234").equals("1-555-212-1234"));
        // The trailing '=' in a pattern lets longer numbers match: after eleven characters '='
        // consumes the twelfth digit, giving "1-555-212-12340".
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("155521212340").equals("1-555-212-12340"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1-555-212-1234,1234").equals("1-555-212-1234,1234"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1-555-212-1234;1234").equals("1-555-212-1234;1234"));
        // A '-' between two letters is skipped, so "FLO" and "WERS" stay joined while the dash
        // after "800" is kept.
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("1800FLOWERS").equals("1-800-FLOWERS"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("55521212340").equals("555-212-12340"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("(555)212.1234").equals("555-212-1234"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("+155521212340").equals("+1-555-212-12340"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("011155521212340").equals("011-1-555-212-12340"));
        // "xxx-xxxx" has no '=', so it matches only up to seven characters; "21212340" fails it
        // and falls through to "xxx-xxx-xxxx=".
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("2121234").equals("212-1234"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("21212340").equals("212-123-40"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("911").equals("911"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("9111").equals("911-1"));
        // 'x' never matches '+', so the plain patterns fail here; "+7-x=" matches before the
        // catch-all "+xxx-x=".
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("+799999").equals("+7-99999"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("011799999").equals("011-7-99999"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("+86868686").equals("+86-868686"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("01186868686").equals("011-86-868686"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("+99999999").equals("+999-99999"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("01199999999").equals("011-999-99999"));
        // "+67" has no entry of its own, so "+xxx-x=" applies, while "+666666" below hits "+66-x="
        // first.
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("+676767").equals("+676-767"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("011676767").equals("011-676-767"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("+666666").equals("+66-6666"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("011666666").equals("011-66-6666"));
        // "*=" matches on the first star alone, and '=' then copies the rest unchanged.
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("*#06*").equals("*#06*"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("**05*13243546*1234*4321#").equals("**05*13243546*1234*4321#"));
        assertTrue(PhoneNumberFormatter.formatPhoneNumber("##06*").equals("##06*"));

        boolean ok = false;
        // The prefix "15" keeps two characters; walking "1-5" counts '1' and '5' and skips '-',
        // ending at index 3.
        if (3 == PhoneNumberFormatter.findNewInsertionPoint("15", 2, "1-5"))
            ok = true;
        assertTrue(ok);

        ok = false;
        if (1 == PhoneNumberFormatter.findNewInsertionPoint("15", 1, "1-5"))
            ok = true;
        assertTrue(ok);

        ok = false;
        if (5 == PhoneNumberFormatter.findNewInsertionPoint("(555)2", 6, "555-2"))
            ok = true;
        assertTrue(ok);

        ok = false;
        // The prefix "1800FLOW" keeps eight characters; in "1-800-FLOWERS" the eighth counted one
        // is 'W' at index 9, so the cursor goes to 10.
        if (10 == PhoneNumberFormatter.findNewInsertionPoint("1800FLOWERS", 8, "1-800-FLOWERS"))
            ok = true;
        assertTrue(ok);

        ok = false;
        if (10 == PhoneNumberFormatter.findNewInsertionPoint("1800*#*#*#*", 8, "1-800-*#*#*#*"))
            ok = true;
        assertTrue(ok);

        ok = false;
        if (2 == PhoneNumberFormatter.findNewInsertionPoint("*1800FLOWERS", 2, "*1800FLOWERS"))
            ok = true;
        assertTrue(ok);

        ok = false;
        if (5 == PhoneNumberFormatter.findNewInsertionPoint("*#06#", 5, "*#06#"))
            ok = true;
        assertTrue(ok);

        ok = false;
        // ',' is counted like a digit, so fourteen kept characters plus the two inserted dashes
        // give 16.
        if (16 == PhoneNumberFormatter.findNewInsertionPoint("1800FLOWERS,222", 14, "1-800-FLOWERS,222"))
            ok = true;
        assertTrue(ok);

        ok = false;
        if (16 == PhoneNumberFormatter.findNewInsertionPoint("1800FLOWERS;222", 14, "1-800-FLOWERS;222"))
            ok = true;
        assertTrue(ok);
    }
}
