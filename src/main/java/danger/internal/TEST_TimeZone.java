/*
 * Checks a fixed table of time zones, each fetched by number. For every zone it tests DST support,
 * the GMT offsets on a January day and a July day, which of those days falls in DST, and whether
 * lookup by quarter-hour offset returns that same zone. Each row's assertions run inside their own
 * try, so a failure is logged and the loop moves on. A single failure is then thrown at the end if
 * any row failed.
 */
package danger.internal;

import danger.util.DEBUG;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

public final class TEST_TimeZone extends TestCase {
    /**
     * One row of the table. Offsets are in seconds, so -32400 means nine hours behind GMT.
     */
    static final class TZTestInfo {
        public TZTestInfo(TimeZone aTz, boolean aHasDST, int aTzOffset1, int aTzOffset2,
            boolean aQuarterHourTest, boolean aUpsideDown) {
            mTimeZone = aTz;                    // The timezone we're testing
            mHasDST = aHasDST;                  // Whether mTimeZone has DST enabled
            mOffset1 = aTzOffset1;              // Offset in seconds from GMT in January
            mOffset2 = aTzOffset2;              // Offset in seconds from GMT in July
            // The constructor parameter is named aQuarterHourTest. It decides whether the reverse
            // lookup by quarter-hour offset is checked for this zone.
            mIsPreferred = aQuarterHourTest;    // Whether mTimeZone is the preferred match for its quarter-hour offset
            // When true, the January day is expected to be in DST and the July day not; when
            // false, the reverse.
            mUpsideDown = aUpsideDown;            // Whether standard time, DST ranges are reversed (southern hemisphere)
        }

        public TimeZone mTimeZone;
        public boolean mHasDST;
        public int mOffset1;
        public int mOffset2;
        public boolean mIsPreferred;
        public boolean mUpsideDown;
    }

    public final void testTimeZones() {
        // The test treats date1 as its January day and date2 as its July day, which matches the
        // variable names below.
        Date date1 = new Date(2006, 1, 7);
        Date date2 = new Date(2006, 7, 4);
        // Multiplied by 1000 to give milliseconds, the unit passed to getOffset, inDaylightTime
        // and the offset lookup below.
        long unixTimeJanuary = date1.getUnixTimeGMT() * 1000L; // Convert to ms.
        long unixTimeJuly = date2.getUnixTimeGMT() * 1000L; // Convert to ms.

        // Columns after the zone are: has DST, January offset, July offset, preferred, upside
        // down. For a northern DST zone the July offset is one hour ahead; for example, -32400 to
        // -28800 is a step of 3600 seconds.
        TZTestInfo[] tzTests = {
            new TZTestInfo(TimeZone.getTimeZone(6),
                                               true,     -32400,    -28800,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(5),
                                               true,     -28800,    -25200,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(4),
                                               true,     -25200,    -21600,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(3),
                                               true,     -21600,    -18000,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(2),
                                               true,     -18000,    -14400,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(1),
                                               true,     -14400,    -10800,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(8),
                                              false,     -25200,    -25200,    false, false),
            new TZTestInfo(TimeZone.getTimeZone(10),
                                              false,     -36000,    -36000,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(79),
                                              false,     -14400,    -14400,    false, false),
            new TZTestInfo(TimeZone.getTimeZone(11),
                                              false,     -39600,    -39600,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(77),
                                              false,      36000,     36000,    false, false),

            new TZTestInfo(TimeZone.getTimeZone(43),
                                               true,          0,      3600,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(44),
                                               true,       3600,      7200,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(40),
                                               true,     -12600,     -9000,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(50),
                                               true,      12600,     16200,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(52),
                                              false,      16200,     16200,    false, false),
            new TZTestInfo(TimeZone.getTimeZone(55),
                                              false,      19800,     19800,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(56),
                                              false,      20700,     20700,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(58),
                                              false,      23400,     23400,     true, false),

            // DST in January (southern hemisphere)
            new TZTestInfo(TimeZone.getTimeZone(62),
                                               true,      37800,     34200,     true,  true),
            new TZTestInfo(TimeZone.getTimeZone(78),
                                               true,      39600,     37800,    false,  true),
            new TZTestInfo(TimeZone.getTimeZone(80),
                                               true,      49500,     45900,     true,  true),

            new TZTestInfo(TimeZone.getTimeZone(12), //No DST,
                                              false,     -43200,    -43200,     true, false),
            new TZTestInfo(TimeZone.getTimeZone(24), //No DST,
                                              false,          0,         0,    false, false),
            new TZTestInfo(TimeZone.getTimeZone(25), //No DST,
                                              false,       3600,      3600,    false, false),
            new TZTestInfo(TimeZone.getTimeZone(37), //No DST,
                                              false,      46800,     46800,    false, false),
        };

        // Set when any row fails, so that every row is checked before the test reports failure.
        boolean problem = false;

        for (int i = 0; i < tzTests.length; ++i) {
            TZTestInfo tzti = tzTests[i];
            TimeZone tz = tzti.mTimeZone;
            String name = tz.getDisplayName();

          try {
            assertEquals("DST match for " + name, tzti.mHasDST, tz.useDaylightTime());
            assertEquals("Jan. match for " + name, tzti.mOffset1, tz.getOffset(unixTimeJanuary));
            assertEquals("Jul. match for " + name, tzti.mOffset2, tz.getOffset(unixTimeJuly));
            // Upside-down rows expect DST in January only when the zone has DST, and never in
            // July. Other rows never expect DST in January, and expect it in July only when the
            // zone has DST.
            if (tzti.mUpsideDown) {
                assertEquals("Jan. in DST for " + name, tzti.mHasDST, tz.inDaylightTime(unixTimeJanuary));
                assertEquals("Jul. in DST for " + name, false, tz.inDaylightTime(unixTimeJuly));
            } else {
                assertEquals("Jan. in DST for " + name, false, tz.inDaylightTime(unixTimeJanuary));
                assertEquals("Jul. in DST for " + name, tzti.mHasDST, tz.inDaylightTime(unixTimeJuly));
            }
            if (tzti.mIsPreferred) {
                // Dividing the offset in seconds by 900 gives quarter hours, e.g. 20700 / 900 = 23
                // and -12600 / 900 = -14. Every offset in the table is a whole multiple of 900, so
                // the integer division loses nothing.
                assertEquals("Jan. preferred match for " + name, tz, TimeZone.getTimeZoneFromQuarterHourGMTOffset(tzti.mOffset1 / (60 * 15), unixTimeJanuary));
                // The July lookup uses the July offset, so a preferred DST zone must be the match
                // for both its standard offset and its daylight offset.
                assertEquals("Jul. preferred match for " + name, tz, TimeZone.getTimeZoneFromQuarterHourGMTOffset(tzti.mOffset2 / (60 * 15), unixTimeJuly));
            }
          } catch (AssertionFailedError e) {
            // Catching the failure per row keeps the loop going. The logged message names the zone
            // by its display name.
            DEBUG.p("Assertion failed, continuing: " + e.toString());
            problem = true;
          }
        }
        // One combined failure at the end makes the whole test fail if any row failed, after all
        // rows have been checked and logged.
        if (problem)
            throw new AssertionFailedError("Some tests failed!");
    }
}
