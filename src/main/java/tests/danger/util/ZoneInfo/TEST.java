/*
 * Checks that ZoneInfo.getTimeZone returns a zone whose ID matches the requested name, and that
 * useDaylightTime reports true for two zones and false for four others. Each case reuses the same
 * three locals: it assigns the name, looks up the zone, asserts its ID and then asserts the
 * daylight flag.
 */
package tests.danger.util.ZoneInfo;

import danger.util.ZoneInfo;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

public class TEST extends TestCase {

  protected final static boolean VERBOSE = true;
  
  /**
   * Prints only when VERBOSE is true, and every message gets the "DEBUG: " prefix.
   */
  protected static void log(String s) {
    if (VERBOSE) System.out.println("DEBUG: "+s);
  }

  public void _test_getTimeZone() { }
  public void _test_equals() { }
  public void _test_getAvailableIDs_Offset() { }
  public void _test_getAvailableIDs() { }
  public void _test_getOffset_EraYearMonthDayDayMillis() { }
  public void _test_getOffset_Long() { }
  public void _test_getRawOffset_setRawOffset() { }
  public void _test_hashCode() { }
  public void _test_hasSameRules() { }
  public void _test_inDaylightTime() { }
  
  @Bug(bugNumber=59449,dateFiled="8/27/07")
  public void test_useDaylightTime() {
    //
    // Checks a few zones with and without daylight savings time.
    //

    String name;
    ZoneInfo zi;
    boolean used;
    
    name = "America/Los_Angeles";
    zi = ZoneInfo.getTimeZone(name);
    // The ID is asserted before the daylight flag, so a lookup that returns some other zone is
    // reported as "Wrong Timezone" rather than as a wrong daylight rule. A null zone ends the test
    // with a NullPointerException at getID.
    assertEquals("Wrong Timezone",name,zi.getID());
    used = zi.useDaylightTime();
    // Each assertion message names the case it covers. From here on, each zone's case repeats the
    // same lookup, ID check and flag check.
    assertTrue("PST uses daylight savings time",used);
    
    name = "America/New_York";
    zi = ZoneInfo.getTimeZone(name);
    assertEquals("Wrong Timezone",name,zi.getID());
    used = zi.useDaylightTime();
    assertTrue("EST uses daylight savings time",used);
    
    name = "GMT";
    zi = ZoneInfo.getTimeZone(name);
    assertEquals("Wrong Timezone",name,zi.getID());
    used = zi.useDaylightTime();
    // From here on the cases expect false, so the test covers zones with and without daylight
    // saving time.
    assertFalse("GMT doesn't use daylight savings time",used);
    
    name = "Asia/Tokyo";
    zi = ZoneInfo.getTimeZone(name);
    assertEquals("Wrong Timezone",name,zi.getID());
    used = zi.useDaylightTime();
    assertFalse("Tokyo shouldn't use daylight savings time",used);
    
    name = "Pacific/Honolulu";
    zi = ZoneInfo.getTimeZone(name);
    assertEquals("Wrong Timezone",name,zi.getID());
    used = zi.useDaylightTime();
    assertFalse("Honolulu shouldn't use daylight savings time",used);
    
    name = "America/Phoenix";
    zi = ZoneInfo.getTimeZone(name);
    assertEquals("Wrong Timezone",name,zi.getID());
    used = zi.useDaylightTime();
    assertFalse("Arizona shouldn't use daylight savings time",used);
    
  }

}
