package danger.internal;

import danger.system.DesktopDevice;
import danger.util.format.DateFormat;

import junit.framework.TestCase;

/** T4: time zones by id, their DST rules, and dates formatted through them. */
public class TimeZoneTest extends TestCase {

    // 2006-07-04 08:00 and 2006-01-07 08:00 GMT, in milliseconds
    private static final long JULY = 1152000000000L;
    private static final long JANUARY = 1136620800000L;

    public void testLookupsFollowTheZoneRules()
    {
        TimeZone pacific = TimeZone.getTimeZone(5);
        assertTrue(pacific.useDaylightTime());
        // Offsets are in seconds: -25200 is -7 h in July, -28800 is -8 h in January.
        assertEquals(-25200, pacific.getOffset(JULY));
        assertEquals(-28800, pacific.getOffset(JANUARY));

        // a quarter-hour offset finds the named zone before the fixed GMT-8 (id 16)
        assertSame(pacific, TimeZone.getTimeZoneFromQuarterHourGMTOffset(-32, JANUARY));
        // -28 quarter hours is -7 h, Pacific's daylight offset in July.
        assertSame(pacific, TimeZone.getTimeZoneFromQuarterHourGMTOffset(-28, JULY));
        assertEquals(16, TimeZone.getTimeZoneFromGMTOffset(-8).getID());
        // No zone has +14 h, and id 0 names no zone.
        assertNull(TimeZone.getTimeZoneFromGMTOffset(14));
        assertNull(TimeZone.getTimeZone(0));

        assertSame(TimeZone.getTimeZone(2), TimeZone.newFromJavaTimeZone(java.util.TimeZone.getTimeZone("America/New_York")));
        TimeZone tokyo = TimeZone.newFromJavaTimeZone(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        // A zone with no match in the table comes back with id 0 and its own offset: 32400 s = +9
        // h.
        assertEquals(0, tokyo.getID());
        assertEquals(32400, tokyo.getOffset(JULY));
    }

    public void testDatesInAndOutOfDaylightTime() throws Exception
    {
        // dates read the month and day names from the device's resources
        DesktopDevice.boot();
        TimeZone pacific = TimeZone.getTimeZone(5);
        // Date takes whole seconds.
        Date daylight = new Date((int) (JULY / 1000), pacific);
        Date standard = new Date((int) (JANUARY / 1000), pacific);
        assertTrue(daylight.inDaylightTime());
        assertFalse(standard.inDaylightTime());
        // 08:00 GMT - 7 h is 1:00 AM in July; 08:00 - 8 h is 12:00 AM in January.
        assertEquals("July 4 2006 1:00 AM -0700", DateFormat.withFormat("MMMM d yyyy h:mm a z", daylight));
        assertEquals("January 7 2006 12:00 AM -0800", DateFormat.withFormat("MMMM d yyyy h:mm a z", standard));
        assertEquals("Pacific Standard Time", DateFormat.withFormat("zzzz", standard));
    }

    /** T4: a day taken off a midnight lands on the midnight before. */
    public void testWholeDayBackFromMidnight() throws Exception
    {
        DesktopDevice.boot();
        // Months count from 1: 7 is July.
        Date d = new Date(2006, 7, 4);
        d.addSeconds(-86400);
        assertEquals(2006, d.getYear());
        assertEquals(7, d.getMonth());
        assertEquals(3, d.getDay());
        // A time of 0 is midnight.
        assertEquals(0, d.getTime());
        assertTrue(d.equals(new Date(2006, 7, 3)));
    }

    /** T4: a local time before 2000 falls on the last day of 1999. */
    public void testLocalTimeBefore2000() throws Exception
    {
        DesktopDevice.boot();
        Date d = new Date(2006, 7, 4);
        // -3600 local seconds is one hour before the start of 2000: 23:00 on 31 December 1999.
        d.setDangerTimeLocal(-3600);
        assertEquals(1999, d.getYear());
        assertEquals(12, d.getMonth());
        assertEquals(31, d.getDay());
        assertEquals(23, d.getHours());
        assertEquals(-3600, d.getDangerTimeLocal());
    }
}
