/*
 * Nests the io suite and the media suite into one suite.
 */
package tests.javax.microedition;

import junit.framework.TestSuite;

public class TEST extends TestSuite {

  public TEST () {
    addTest(new tests.javax.microedition.io.TEST());
    addTest(new tests.javax.microedition.media.TEST());
  }
}
