package tests.danger.util.LocaleUtils;

import danger.util.LocaleUtils;

import junit.framework.TestCase;

/**
 * Test cases for LocaleUtils.
 */
public class TEST extends TestCase {

  /** If true, then debug log statements will be printed out. */
  protected static final boolean VERBOSE = false;

  /** Prints given string out to log stream. */
  protected static void log(String s) {
    if (VERBOSE) {
      System.out.println("DEBUG: " + s);
    }
  }
  
  public void test_getLongMonths() {
    String[] longMonths = LocaleUtils.getLongMonths();
    assertEquals("Wrong month, first", "January", longMonths[0]);
    assertEquals("Wrong month, last", "December", longMonths[11]);
    try {
      String s = longMonths[-1];
    } catch (ArrayIndexOutOfBoundsException e) {
      // Do nothing, this is correct behaviour
    }
    try {
      String s = longMonths[12];
    } catch (ArrayIndexOutOfBoundsException e) {
      // Do nothing, this is correct behaviour
    }
  }
  
  public void _test_getShortMonths() {
  }
  
  public void _test_getLongDays() {
  }
  
  public void _test_getShortDays() {
  }
  
  public void _test_getAMPM() {
  }
  
  public void _test_getEras() {
  }
  
  public void _test_getFirstDayOfWeek() {
  }
  
  public void _test_getDateTimePattern() {
  }
  
  public void _test_getLanguageFromString() {
  }
  
  public void _test_getRegionFromString() {
  }
  
  public void _test_getVariantFromString() {
  }
  
  public void _test_getShiftGlyph() { 
  }

 
}
