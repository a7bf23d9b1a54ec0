/*
 * Checks the static conversions in DateUtils against fixed expected values. They cover a shift
 * between Unix milliseconds and seconds counted from 2000-01-01 00:00:00 UTC, RFC-822-style date
 * strings split on a separator the caller chooses, RFC-822 zone names and numeric offsets, and
 * W3C-style date strings. JUnit 3 finds every public method whose name starts with "test" by
 * reflection and runs them in no guaranteed order, so each test method stands alone; the only
 * shared state is the VERBOSE constant. In the parsing tests, rejected input is expected to yield
 * 0, while unknown zone names fall back to GMT instead of failing.
 */
package tests.danger.util.DateUtils;

import danger.util.DateUtils;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/** Test Class to ensure that DateUtils works correctly. */
public class TEST extends TestCase
{
    /**
     * As a compile-time false constant it turns every log call into a no-op; set it to true to get
     * console output, though no test here calls log.
     */
    protected static final boolean VERBOSE = false;
    
    /** Prints an output-stream message, only if verbose test output is enabled. */
    protected static void log(String msg) {if(VERBOSE)System.out.println("TEST.java:: "+msg);}
    
    /**
     * The expected values show the argument multiplied by 1000 and added to 946684800000, the
     * Unix-millisecond value of 2000-01-01 00:00:00 UTC, with the result held as a long.
     */
    public void test_dangerSecToUnixMillis()
    {
        // 60 seconds past the epoch gives 946684800000 + 60 × 1000 = 946684860000.
        assertEquals("Danger Seconds not converted correctly: std case", 946684860000L,  DateUtils.dangerSecToUnixMillis(60));
        assertEquals("Danger Seconds not converted correctly: neg",      946684740000L,  DateUtils.dangerSecToUnixMillis(-60));
        assertEquals("Danger Seconds not converted correctly: 0",        946684800000L,  DateUtils.dangerSecToUnixMillis(0));
        // 2147483647 × 1000 = 2147483647000, plus 946684800000 gives 3094168447000, a result far
        // outside int range, so the multiply must happen in long arithmetic.
        assertEquals("Danger Seconds not converted correctly: max pos int", 3094168447000L,  DateUtils.dangerSecToUnixMillis(Integer.MAX_VALUE));
        // -2147483648 × 1000 = -2147483648000, plus 946684800000 gives -1200798848000, still
        // before 1970.
        assertEquals("Danger Seconds not converted correctly: max neg int", -1200798848000L, DateUtils.dangerSecToUnixMillis(Integer.MIN_VALUE));
    }
    
    /**
     * The reverse direction is expected to divide the millisecond input by 1000, truncating toward
     * zero as Java does, then subtract 946684800; the inputs here are tiny Unix times, so every
     * result lands long before 2000.
     */
    public void test_unixMillisToDangerSec()
    {
        // 60 / 1000 truncates to 0, so the result is the bare offset -946684800.
        assertEquals("Unix milliseconds not converted correctly: std case", -946684800,  DateUtils.unixMillisToDangerSec((long)60));
        // -60 / 1000 truncates to 0, not -1, so a negative sub-second input gives the same answer
        // as a positive one.
        assertEquals("Unix milliseconds not converted correctly: neg",      -946684800,  DateUtils.unixMillisToDangerSec((long)-60));
        assertEquals("Unix milliseconds not converted correctly: 0",        -946684800,  DateUtils.unixMillisToDangerSec((long)0));
        // 2147483647 / 1000 = 2147483, and 2147483 - 946684800 = -944537317.
        assertEquals("Unix milliseconds not converted correctly: max pos int", -944537317, DateUtils.unixMillisToDangerSec((long)Integer.MAX_VALUE));
        // -2147483648 / 1000 = -2147483, and -2147483 - 946684800 = -948832283.
        assertEquals("Unix milliseconds not converted correctly: max neg int", -948832283, DateUtils.unixMillisToDangerSec((long)Integer.MIN_VALUE));
    }
    
    /** Test RFC date string to Unix timestamp conversion, using global separators. */
    public void test_rfc822DateToTimeStamp_GlobalSep()
    {
        // Null and empty input are expected to return 0 instead of throwing, so 0 is how callers
        // learn that nothing was parsed.
        assertEquals("Shouldn't convert null date", 0,          DateUtils.rfc822DateToTimeStamp(null, '-'));
        assertEquals("Shouldn't convert 0-length date", 0,      DateUtils.rfc822DateToTimeStamp("", '-'));
        assertEquals("Shouldn't convert invalid date string", 0,DateUtils.rfc822DateToTimeStamp("ABCDE", '-'));
        // A date with no time token, or a time with no zone token, is rejected outright; missing
        // parts are not filled with defaults.
        assertEquals("Shouldn't convert partial date", 0,       DateUtils.rfc822DateToTimeStamp("28 Nov 2003", ' '));
        assertEquals("Shouldn't convert partial date", 0,       DateUtils.rfc822DateToTimeStamp("28 Nov 2003 11:25", ' '));

        // Only the given separator splits tokens: with '-' chosen, the spaces and commas are
        // ordinary characters, the string never splits into fields, and parsing fails.
        assertEquals("Shouldn't convert date with wrong separator: space", 0,   DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 EST", '-'));
        assertEquals("Shouldn't convert date with wrong separator: comma", 0,   DateUtils.rfc822DateToTimeStamp("28,Nov,2006,11:10:56,EST", '-'));
        
        // Zero serves here both as the separator and as a digit inside the fields. The expected
        // 1038463870 is 28 Nov 2002 06:11:10 UTC, not the 2006 moment the text appears to spell,
        // so this assertion pins what the parser produces when the separator clashes with digits.
        assertEquals("Ok to convert date with confusing separator: 0", 1038463870,   DateUtils.rfc822DateToTimeStamp("280Nov02006011:10:560EST", '0'));
    }
    
    /** Test RFC date string to timestamp conversion of date part, for day-of-month. */
    @Bug(bugNumber=58967,dateFiled="8/14/07")
    public void test_rfc822DateToTimeStamp_DayMonth()
    {
        // Valid entries:
        assertEquals("Didn't convert valid date", 1164730256,                  DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 EST", ' '));
        // 2004 is a leap year, so 29 Feb is accepted; EST adds five hours, so the instant is
        // 16:10:56 UTC, which is 1078071056.
        assertEquals("Didn't convert leap year", 1078071056,                   DateUtils.rfc822DateToTimeStamp("29 Feb 2004 11:10:56 EST", ' '));
        // January tests the first month of the year: 28 Jan 2006 16:10:56 UTC is 1138464656.
        assertEquals("Didn't convert valid month", 1138464656,                 DateUtils.rfc822DateToTimeStamp("28 Jan 2006 11:10:56 EST", ' '));

        // Invalid entries:
        assertEquals("Shouldn't convert invalid leap year", 0,                 DateUtils.rfc822DateToTimeStamp("29 Feb 2007 11:10:56 EST", ' '));
        // Whether a day is valid depends on the month: September has 30 days, so 31 is rejected
        // although it is valid in other months.
        assertEquals("Shouldn't convert invalid day of month", 0,              DateUtils.rfc822DateToTimeStamp("31 Sep 2007 11:10:56 EST", ' '));
        // 35 is larger than any month length, so it fails in every month.
        assertEquals("Shouldn't convert invalid date: day too big", 0,         DateUtils.rfc822DateToTimeStamp("35 Nov 2006 11:10:56 EST", ' '));
        // The day token is limited to two digits; 350 is rejected, not rolled forward into later
        // months.
        assertEquals("Shouldn't convert invalid date: 3-digit day", 0,         DateUtils.rfc822DateToTimeStamp("350 Nov 2006 11:10:56 EST", ' '));
        // Only unsigned digits count as a day; a leading minus or letters reject the whole string.
        assertEquals("Shouldn't convert invalid date: negative day", 0,        DateUtils.rfc822DateToTimeStamp("-28 Nov 2006 11:10:56 EST", ' '));
        assertEquals("Shouldn't convert invalid date: alpha day", 0,           DateUtils.rfc822DateToTimeStamp("AA Nov 2006 11:10:56 EST", ' '));
        // The month must be a known three-letter name; neither an unknown name nor a number is
        // accepted.
        assertEquals("Shouldn't convert invalid month", 0,                     DateUtils.rfc822DateToTimeStamp("28 Xyz 2006 11:10:56 EST", ' '));
        assertEquals("Shouldn't convert invalid month: numeric", 0,            DateUtils.rfc822DateToTimeStamp("28 123 2006 11:10:56 EST", ' '));
        
    }

    /**
     * Test RFC-822 date string to timestamp conversion, for year.
     * Note that 2-digit years below 38 are read as 20xx, and 2-digit years above 38 as 19xx.
     * All years beyond 2037 are read as 2037.<br/>
     * Also note that UNIX systems have a limit of 2038, due to the 32-bit signed timestamp.
     */
    @Bug(bugNumber=58967,dateFiled="8/14/07")
    public void test_rfc822DateToTimeStamp_Year()
    {
        // Valid entries:
        assertEquals("Didn't convert date: 1900's", -949650543,    DateUtils.rfc822DateToTimeStamp("28 Nov 1939 11:10:56 EST", ' '));
        // 23:59:59 EST on 31 Dec 1999 is 04:59:59 UTC on 1 Jan 2000, that is 946684800 + 17999, so
        // the zone shift carries the instant across the year boundary.
        assertEquals("Didn't convert date: 1999", 946702799,       DateUtils.rfc822DateToTimeStamp("31 Dec 1999 23:59:59 EST", ' '));
        // A one-digit day is accepted; 00:00:01 EST is 05:00:01 UTC, giving 946684800 + 18001 =
        // 946702801.
        assertEquals("Didn't convert date: 2000", 946702801,       DateUtils.rfc822DateToTimeStamp("1 Jan 2000 00:00:01 EST", ' '));
        assertEquals("Didn't convert date: future, pre-2037", 1606564800, DateUtils.rfc822DateToTimeStamp("28 Nov 2020 12:00:00 GMT", ' '));
        // 2143037456 is below the int maximum 2147483647, which is reached at 19 Jan 2038 03:14:07
        // UTC, so 2037 is the last full year a 32-bit signed second count can hold.
        assertEquals("Didn't convert date: 2037", 2143037456,       DateUtils.rfc822DateToTimeStamp("28 Nov 2037 11:10:56 EST", ' '));
        // Years past 2037 are expected to give the same value as 2037, so the parser clamps them
        // instead of wrapping.
        assertEquals("Large date should default to 2037",
                                                                    DateUtils.rfc822DateToTimeStamp("28 Nov 2037 11:10:56 EST", ' '), 
                                                                    DateUtils.rfc822DateToTimeStamp("28 Nov 2040 11:10:56 EST", ' '));
        // A one-digit year is expanded the same way as a two-digit one, so 6 gives the 2006 value
        // 1164730256.
        assertEquals("Didn't convert 1-digit date: 6", 1164730256,  DateUtils.rfc822DateToTimeStamp("28 Nov 6 11:10:56 EST", ' '));
        assertEquals("Didn't convert 2-digit date below 38: 06", 1164730256,
                                                                    DateUtils.rfc822DateToTimeStamp("28 Nov 06 11:10:56 EST", ' '));
        // 1906 still fits, because the int minimum -2147483648 falls on 13 Dec 1901, so
        // -1991029743 can be represented.
        assertEquals("Didn't convert date: 1906", -1991029743,      DateUtils.rfc822DateToTimeStamp("28 Nov 1906 11:10:56 EST", ' '));
        assertEquals("Didn't convert date: 2006", 1164730256,       DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 EST", ' '));
        // With the split at 38, the two-digit year 39 goes to the 1900s and must match four-digit
        // 1939.
        assertEquals("2-digit date above 38 should default to 1900's",
                                                                    DateUtils.rfc822DateToTimeStamp("28 Nov 1939 11:10:56 EST", ' '), 
                                                                    DateUtils.rfc822DateToTimeStamp("28 Nov 39 11:10:56 EST", ' '));
        assertEquals("Didn't convert date: 1939", -949650543,       DateUtils.rfc822DateToTimeStamp("28 Nov 1939 11:10:56 EST", ' '));
        // A four-digit year beyond 2037 clamps too, giving the 2037 value 2143037456.
        assertEquals("Didn't convert date: 2039", 2143037456,       DateUtils.rfc822DateToTimeStamp("28 Nov 2039 11:10:56 EST", ' '));
        
        // Invalid entries:
        assertEquals("Shouldn't convert suspect year: 5-digits", 0, DateUtils.rfc822DateToTimeStamp("28 Nov 20060 11:10:56 EST", ' '));
        assertEquals("Shouldn't convert suspect year: 3 digits", 0, DateUtils.rfc822DateToTimeStamp("28 Nov 200 11:10:56 EST", ' '));
        assertEquals("Shouldn't convert negative year", 0,          DateUtils.rfc822DateToTimeStamp("28 Nov -2006 11:10:56 EST", ' '));
        assertEquals("Shouldn't convert alpha year", 0,             DateUtils.rfc822DateToTimeStamp("28 Nov AAAA 11:10:56 EST", ' '));
    }
    
    /**
     * Tests the time portion of the date input, not the timezone part 
     * @see #test_rfc822DateToTimeStamp_TimeZone() */
    @Bug(bugNumber=58967,dateFiled="8/14/07")
    public void test_rfc822DateToTimeStamp_Time()
    {
        // Also test conversion when input format is RFC822-compliant other than the seconds token.
        assertEquals("Didn't convert date without seconds", 1177790400,   DateUtils.rfc822DateToTimeStamp("28 Apr 2007 12:00 PST", ' '));
        
        // A one-digit field in the time is accepted here, unlike the three-digit fields that
        // follow.
        assertEquals("Didn't convert date: 1-digit hour", 1164711666,   DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:1:56 EST", ' '));
        // A three-digit minute or second rejects the whole date; it is not carried into the next
        // unit.
        assertEquals("Didn't convert date: 3-digit minute", 0,          DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:100:56 EST", ' '));
        assertEquals("Didn't convert date: 3-digit second", 0,          DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:560 EST", ' '));
        // Letters or a sign in the hour, minute or second field reject the whole date, with 0 as
        // the result.
        assertEquals("Didn't convert date: invalid hour", 0,            DateUtils.rfc822DateToTimeStamp("28 Nov 2006 AA:10:56 EST", ' '));
        assertEquals("Didn't convert date: invalid minute", 0,          DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:BB:56 EST", ' '));
        assertEquals("Didn't convert date: invalid second", 0,          DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:CC EST", ' '));
        assertEquals("Didn't convert date: negative hour", 0,           DateUtils.rfc822DateToTimeStamp("28 Nov 2006 -11:10:56 EST", ' '));
    }

    /**
     * Tests the timezone portion of the date string.
     * Unrecognised timezones are read as GMT.<br/>
     * 
     * Numeric timezones are offsets from "GMT" or "Z" in the ISO8601 format.
     * This offset is measured in time-units of *(+,-)hhmm*, where *hh* = 2-digit hour number, *mm* =
     * 2-digit minutes number, and *+* or *-* designates whether the timezone leads or lags behind 
     * the reference time (GMT, or as ISO calls it: Z).
     */
    public void test_rfc822DateToTimeStamp_TimeZone()
    {
        // PDT counts as a fixed minus seven hours, so 11:10:56 PDT is 18:10:56 UTC, 7200 seconds
        // after the EST result 1164730256.
        assertEquals("Didn't convert valid timezone", 1164737456,   DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 PDT", ' '));
        
        // These assertions compare against the GMT parse of the same wall time, not a literal, so
        // they test only the fallback: an unknown zone text behaves as offset zero.
        assertEquals("Invalid timezone should convert to GMT", 
                                                DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 GMT", ' '), DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 AAA", ' '));
        assertEquals("Invalid timezone should convert to GMT: too short", 
                                                DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 GMT", ' '), DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 A", ' '));
        assertEquals("Invalid timezone should convert to GMT: too long", 
                                                DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 GMT", ' '), DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 AAAAAAA", ' '));
        // Three bare digits have neither the sign nor the four digits of a numeric offset, so they
        // are also read as an unknown zone.
        assertEquals("Invalid timezone should convert to GMT: too long", 
                                                DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 GMT", ' '), DateUtils.rfc822DateToTimeStamp("28 Nov 2006 11:10:56 123", ' '));
    }
    
    /**
     * Offsets come back in milliseconds, hours × 3600000, with zones west of GMT negative: EST is
     * -5 × 3600000 = -18000000.
     */
    public void test_rfc822TimeZoneToOffset_HardCodeTZs()
    {
        // First parse the "hard-code" timezone offsets.
        assertEquals("Didn't convert valid timezone: GMT", 0,           DateUtils.rfc822TimeZoneToOffset("GMT"));
        // UTC and Z are the same as GMT, so all three give an offset of 0.
        assertEquals("Didn't convert valid timezone: UTC", 0,           DateUtils.rfc822TimeZoneToOffset("UTC"));
        assertEquals("Didn't convert valid timezone: Z", 0,             DateUtils.rfc822TimeZoneToOffset("Z"));
        assertEquals("Didn't convert valid timezone: EST", -18000000,   DateUtils.rfc822TimeZoneToOffset("EST"));
        assertEquals("Didn't convert valid timezone: EDT", -14400000,   DateUtils.rfc822TimeZoneToOffset("EDT"));
        assertEquals("Didn't convert valid timezone: CST", -21600000,   DateUtils.rfc822TimeZoneToOffset("CST"));
        // Each daylight name is one hour east of its standard name, so CDT has EST's value and MDT
        // has CST's.
        assertEquals("Didn't convert valid timezone: CDT", -18000000,   DateUtils.rfc822TimeZoneToOffset("CDT"));
        assertEquals("Didn't convert valid timezone: MST", -25200000,   DateUtils.rfc822TimeZoneToOffset("MST"));
        assertEquals("Didn't convert valid timezone: MDT", -21600000,   DateUtils.rfc822TimeZoneToOffset("MDT"));
        assertEquals("Didn't convert valid timezone: PST", -28800000,   DateUtils.rfc822TimeZoneToOffset("PST"));
        assertEquals("Didn't convert valid timezone: PDT", -25200000,   DateUtils.rfc822TimeZoneToOffset("PDT"));
    }

    @Bug(bugNumber=58973,dateFiled="8/14/07")
    public void test_rfc822TimeZoneToOffset_OtherTZs()
    {
        // "+1202" is a sign, two hour digits and two minute digits: 12 × 3600000 + 2 × 60000 =
        // 43320000.
        assertEquals("Didn't convert valid timezone: pos offset", 43320000,  DateUtils.rfc822TimeZoneToOffset("+1202"));
        // The sign applies to the whole offset: "-0217" gives -(2 × 3600000 + 17 × 60000) =
        // -8220000.
        assertEquals("Didn't convert valid timezone: neg offset", -8220000,  DateUtils.rfc822TimeZoneToOffset("-0217"));
        
        // A sign followed by only three digits does not fit the sign-plus-four-digits form, so the
        // result falls back to 0.
        assertEquals("Invalid timezone = GMT: 4-digit offset", 0, DateUtils.rfc822TimeZoneToOffset("-202"));
        // Unknown alphabetic names of any length give 0, not an error, so a result of 0 cannot
        // tell GMT from an unrecognised zone.
        assertEquals("Invalid timezone = GMT: 5-char alpha", 0,   DateUtils.rfc822TimeZoneToOffset("AAAAA"));
        assertEquals("Invalid timezone = GMT: 4-char alpha", 0,   DateUtils.rfc822TimeZoneToOffset("AAAA"));
        assertEquals("Invalid timezone = GMT: 3-char alpha", 0,   DateUtils.rfc822TimeZoneToOffset("AAA"));
        // Four or five digits with no leading sign are not read as offsets either.
        assertEquals("Invalid timezone = GMT: 4-char numeric", 0, DateUtils.rfc822TimeZoneToOffset("1234"));
        assertEquals("Invalid timezone = GMT: 5-char numeric", 0, DateUtils.rfc822TimeZoneToOffset("12345"));
    }
    
    /** Tests various global aspects of the W3C date to Unix timestamp converter. */
    public void test_w3cDateToTimeStamp_Global()
    {
        // The W3C parser follows the same rule as the RFC-822 one: null or empty input returns 0.
        assertEquals("Shouldn't convert null date", 0,          DateUtils.w3cDateToTimeStamp(null));
        assertEquals("Shouldn't convert 0-length date", 0,      DateUtils.w3cDateToTimeStamp(""));

    }
    
    /** Tests the year portion of the date input. */
    @Bug(bugNumber=59006,dateFiled="8/15/07")
    public void test_w3cDateToTimeStamp_Year()
    {
        // In this form the year has four digits, the month and day two each, the time follows a
        // dash, and a zone comes last; Z means UTC, so 2007-11-28 11:10:56 is 13845 days × 86400 +
        // 40256 = 1196248256.
        assertEquals("Didn't convert valid year", 1196248256,               DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-Z"));
        // Because the zone is Z rather than EST, the 1906 value is 18000 seconds lower than the
        // RFC-822 result for the same wall time.
        assertEquals("Didn't convert valid year: 1900s", -1991047743,       DateUtils.w3cDateToTimeStamp("1906-11-28-11:10:56-Z"));
        assertEquals("Didn't convert valid year: 2037", 2143019456,         DateUtils.w3cDateToTimeStamp("2037-11-28-11:10:56-Z"));
        // There is no 2037 clamp here: 2050-11-28 11:10:56 UTC is 2553246656 seconds, and the
        // expected value is that minus 4294967296 (2^32), the number reduced into 32-bit signed
        // range.
        assertEquals("Didn't convert valid year: >2038", -1741720640,       DateUtils.w3cDateToTimeStamp("2050-11-28-11:10:56-Z"));

        // A bare year, or a year followed directly by a zone name, lacks the rest of the date and
        // time, so the result is 0.
        assertEquals("Shouldn't convert invalid string: year only", 0,      DateUtils.w3cDateToTimeStamp("2007"));
        assertEquals("Shouldn't convert invalid string: year+zone only", 0, DateUtils.w3cDateToTimeStamp("2007GMT"));
        // The year must have exactly four digits; this format has no two-digit century rule, so 39
        // is rejected, not read as 1939.
        assertEquals("Shouldn't convert invalid year: 1 digit", 0,          DateUtils.w3cDateToTimeStamp("7-11-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid year: 2 digit", 0,          DateUtils.w3cDateToTimeStamp("39-11-28-11:10:56-Z"));
        // Only a dash separates the year from the month; a space there fails.
        assertEquals("Shouldn't convert invalid year: YY MM", 0,            DateUtils.w3cDateToTimeStamp("39 10-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid year: 3 digit", 0,          DateUtils.w3cDateToTimeStamp("200-11-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid year: neg year", 0,         DateUtils.w3cDateToTimeStamp("-200-11-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid year: aplha", 0,            DateUtils.w3cDateToTimeStamp("AAAA-11-28-11:10:56-Z"));
    }
    
    /** Tests the month portion of the date input. */
    @Bug(bugNumber=59006,dateFiled="8/15/07")
    public void test_w3cDateToTimeStamp_Month()
    {
        assertEquals("Didn't convert valid month: 11", 1196248256,          DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-Z"));
        // January: 2007-01-01 is 1167609600, plus 27 days (2332800) and 40256 seconds gives
        // 1169982656.
        assertEquals("Didn't convert valid month: 01", 1169982656,          DateUtils.w3cDateToTimeStamp("2007-01-28-11:10:56-Z"));

        // Every part up to and including the time is required; stopping after the month, with or
        // without a trailing zone name, yields 0.
        assertEquals("Shouldn't convert invalid month: YYYY-MM", 0,         DateUtils.w3cDateToTimeStamp("2007-11"));
        assertEquals("Shouldn't convert invalid month: YYYY-MMZZZ", 0,         DateUtils.w3cDateToTimeStamp("2007-11GMT"));
        // The month must be in 01 to 12 and have exactly two digits, so "18", "1" and "111" all
        // fail.
        assertEquals("Shouldn't convert invalid month: too big", 0,         DateUtils.w3cDateToTimeStamp("2007-18-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid month: too short", 0,       DateUtils.w3cDateToTimeStamp("2007-1-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid month: too long", 0,        DateUtils.w3cDateToTimeStamp("2007-111-28-11:10:56-Z"));
        // Month names, in full or shortened, are not allowed in this numeric format.
        assertEquals("Shouldn't convert invalid month: alpha long", 0,      DateUtils.w3cDateToTimeStamp("2007-Nov-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid month: alpha std", 0,       DateUtils.w3cDateToTimeStamp("2007-No-28-11:10:56-Z"));
        // A doubled dash makes the month read as negative, which is rejected.
        assertEquals("Shouldn't convert invalid month: negative", 0,        DateUtils.w3cDateToTimeStamp("2007--11-28-11:10:56-Z"));
    }
    
    /** Tests the day portion of the date input. */
    @Bug(bugNumber=59006,dateFiled="8/15/07")
    public void test_w3cDateToTimeStamp_Day()
    {
        assertEquals("Didn't convert valid day: 28", 1196248256,          DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-Z"));
        // Day 01 is 27 days before the 28th: 1196248256 - 27 × 86400 = 1193915456.
        assertEquals("Didn't convert valid day: 01", 1193915456,          DateUtils.w3cDateToTimeStamp("2007-11-01-11:10:56-Z"));
        // 2000 is divisible by 400 and so is a leap year, which lets 29 Feb through; 2006 is not a
        // leap year, so the same day fails below.
        assertEquals("Didn't convert valid day: leap year", 951822656,    DateUtils.w3cDateToTimeStamp("2000-02-29-11:10:56-Z"));

        // A date with no time, even when followed by a zone name, gives 0.
        assertEquals("Shouldn't convert invalid day: YYYY-MM-DD", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28"));
        assertEquals("Shouldn't convert invalid day: YYYY-MM-DDZZZ", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28GMT"));
        // Day checks match the month checks: the value must fit the month's length and have
        // exactly two digits, with no letters or sign.
        assertEquals("Shouldn't convert invalid day: too big", 0,         DateUtils.w3cDateToTimeStamp("2007-11-35-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid day: false leap year", 0, DateUtils.w3cDateToTimeStamp("2006-02-29-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid day: too short", 0,       DateUtils.w3cDateToTimeStamp("2007-11-2-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid day: too long", 0,        DateUtils.w3cDateToTimeStamp("2007-111-28-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid day: alpha", 0,           DateUtils.w3cDateToTimeStamp("2007-11-AA-11:10:56-Z"));
        assertEquals("Shouldn't convert invalid day: negative", 0,        DateUtils.w3cDateToTimeStamp("2007-11--28-11:10:56-Z"));
    }
    
    /** Tests the time portion of the date input. */
    @Bug(bugNumber=59006,dateFiled="8/15/07")
    public void test_w3cDateToTimeStamp_Time()
    {
        assertEquals("Didn't convert valid time", 1196248256,          DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-Z"));
        // Seconds may be left out; the result is then 56 seconds lower, 1196248200.
        assertEquals("Didn't convert valid time: no seconds", 1196248200, DateUtils.w3cDateToTimeStamp("2007-11-28-11:10-Z"));

        // The time needs at least an hour and a minute joined by a colon; a dash between them, a
        // missing minute, or a colon followed directly by a zone fails.
        assertEquals("Shouldn't convert invalid time: YYYY-MM-DD-HH", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28-11"));
        assertEquals("Shouldn't convert invalid time: YYYY-MM-DD-HH-MM", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28-11-10"));
        assertEquals("Shouldn't convert invalid time: YYYY-MM-DD-HHZZZ", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28-11GMT"));
        assertEquals("Shouldn't convert invalid time: YYYY-MM-DD-HH-MM:ZZZ", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28-11-10:GMT"));
        // Unlike the RFC-822 parser, this one requires a two-digit hour, so "1" is rejected.
        assertEquals("Shouldn't convert invalid time: 1-digit hour", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28-1:10:56-Z"));
        // Three-digit minute or second fields and non-numeric or signed hour, minute or second
        // fields all give 0.
        assertEquals("Shouldn't convert invalid time: 3-digit minute", 0,       DateUtils.w3cDateToTimeStamp("2007-11-28-11:100:56-Z"));
        assertEquals("Shouldn't convert invalid time: 3-digit second", 0,       DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:560-Z"));
        assertEquals("Shouldn't convert invalid time: alpha hour", 0,           DateUtils.w3cDateToTimeStamp("2007-11-28-AA:10:56-Z"));
        assertEquals("Shouldn't convert invalid time: alpha minute", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28-11:BB:56-Z"));
        assertEquals("Shouldn't convert invalid time: alpha second", 0,         DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:CC-Z"));
        assertEquals("Shouldn't convert invalid time: negative hour", 0,        DateUtils.w3cDateToTimeStamp("2007-11-28--11:10:56-Z"));
    }

    /** Tests the timezone portion (offset from GMT) of the date input. */
    public void test_w3cDateToTimeStamp_TimeZone()
    {
        // The "Z" timezone may be given with or without a dash separator.
        assertEquals("Didn't convert valid timezone: sec, Z without sep", 1196248256,   DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56Z"));
        // A dash before Z is optional; both spellings must give the same result, with or without
        // seconds.
        assertEquals("Didn't convert valid timezone: sec, Z with sep", 
                     DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56Z"), DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-Z"));
        assertEquals("Didn't convert valid timezone: no sec, Z without sep", 1196248200,   DateUtils.w3cDateToTimeStamp("2007-11-28-11:10Z"));
        assertEquals("Didn't convert valid timezone: no sec, Z with sep", 
                     DateUtils.w3cDateToTimeStamp("2007-11-28-11:10Z"), DateUtils.w3cDateToTimeStamp("2007-11-28-11:10-Z"));
        // The offset is subtracted to reach UTC: -10:15 means local time is behind UTC, so 36900
        // seconds are added, 1196248256 + 36900 = 1196285156.
        assertEquals("Didn't convert valid timezone: sec, full", 1196285156,            DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-10:15"));
        // With +10:15 the same 36900 seconds are taken away from the no-seconds time: 1196248200 -
        // 36900 = 1196211300.
        assertEquals("Didn't convert valid timezone: no sec, full", 1196211300,         DateUtils.w3cDateToTimeStamp("2007-11-28-11:10+10:15"));
    }
    
    /**
     * Tests the invalid formats of the timezone part of the date string.
     * Unparsable timezones fall back to GMT, while negative offset parts
     * or a missing time or timezone make the conversion fail.
     */
    @Bug(bugNumber=59007,dateFiled="8/15/07")
    public void test_w3cTimeZoneToOffset_InvalidFormats()
    {
        // Zone text that is neither Z nor a valid signed hh:mm offset falls back to GMT, so these
        // results equal the Z results 1196248256 with seconds and 1196248200 without.
        assertEquals("Invalid timezone = GMT: Z at end of tz", 1196248256,             DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-AAAZ"));
        assertEquals("Invalid timezone = GMT: Z at end of tz, no sec", 1196248200,      DateUtils.w3cDateToTimeStamp("2007-11-28-11:10-AAAZ"));
        assertEquals("Invalid timezone = GMT: not Z, sep", 1196248256,                  DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-A"));
        assertEquals("Invalid timezone = GMT: not Z, no sep, no sec", 1196248200,       DateUtils.w3cDateToTimeStamp("2007-11-28-11:10A"));
        // A sign followed by letters is treated as an unknown zone, so GMT is used and no error is
        // reported.
        assertEquals("Invalid timezone = GMT: -alpha", 1196248256,                      DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56-AA:AA"));
        assertEquals("Invalid timezone = GMT: +alpha", 1196248256,                      DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56+AA:AA"));
        assertEquals("Invalid timezone = GMT: -alpha, no sec", 1196248200,              DateUtils.w3cDateToTimeStamp("2007-11-28-11:10-AA:AA"));
        assertEquals("Invalid timezone = GMT: +alpha, no sec", 1196248200,              DateUtils.w3cDateToTimeStamp("2007-11-28-11:10+AA:AA"));

        // After the date, "-11:10" could be a time with no zone or an offset with no time, and
        // "+11:10" can only be an offset; in either reading a required part is missing, so the
        // result is 0.
        assertEquals("Ambiguous timezone = GMT: time or tz missing, -", 0,              DateUtils.w3cDateToTimeStamp("2007-11-28-11:10"));
        assertEquals("Ambiguous timezone = GMT: time or tz missing, +", 0,              DateUtils.w3cDateToTimeStamp("2007-11-28+11:10"));
        // A second sign inside the hour or minute of an offset makes the whole conversion fail
        // with 0, unlike the letter cases above, which fall back to GMT.
        assertEquals("Invalid timezone = GMT: neg hour", 0,                             DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56--1:10"));
        assertEquals("Invalid timezone = GMT: neg minute", 0,                           DateUtils.w3cDateToTimeStamp("2007-11-28-11:10:56+11:-1"));
        assertEquals("Invalid timezone = GMT: neg hour, no sec", 0,                     DateUtils.w3cDateToTimeStamp("2007-11-28-11:10--1:10"));
        assertEquals("Invalid timezone = GMT: neg minute, no sec", 0,                   DateUtils.w3cDateToTimeStamp("2007-11-28-11:10+11:-1"));
        
    }
    
}
