/*
 * Checks DateFormat in two ways. It checks the result of withFormat for a one-letter pattern, and
 * it checks that, for each resource ID, the widest sample string is at least as wide in the system
 * font as the current date formatted with that resource.
 */
package tests.danger.util.format.DateFormat;

import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.system.Strings;
import danger.ui.Font;
import danger.util.format.DateFormat;

import junit.framework.TestCase;

public class TEST extends TestCase implements LocaleResources {

  public void test_withFormat() {
    // The test expects the pattern "f", applied to the current date, to come back as the literal
    // "f".
    assertEquals("(#1)","f",DateFormat.withFormat("f",new Date()));
  }

  public void test_widestFromRsrc() {
    //
    // NOTE that this test compares the widest to the ACTUAL string
    // formatted by this test from the current date.
    //
    
    int[] ids = {-2064, -2065, -2066, -2067,
                 -2047, -2048, -2049, -2050,
                 -2058, -2058,
                 -2052, -2054, -2055, -2056};
    Font font = Font.findSystemFont();
    // One Date is taken for the whole loop, so every resource ID formats the same instant.
    Date date = new Date();
    for( int xx=0; xx<ids.length; xx++ ) {
      String s = Strings.get(ids[xx]);
      String wide = DateFormat.widestFromRsrc(ids[xx],font);
      String disp = DateFormat.fromRsrc(ids[xx],date);
      // The test compares pixel widths from font.getWidth, not character counts, and equal widths
      // pass.
      assertTrue(s+": "+disp+" <= "+wide,font.getWidth(disp) <= font.getWidth(wide));
    }
    
  }

}
