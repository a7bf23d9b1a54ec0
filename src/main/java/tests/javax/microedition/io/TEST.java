/*
 * Nests the file suite into this one.
 */
package tests.javax.microedition.io;

import junit.framework.TestSuite;

public class TEST extends TestSuite {

  public TEST () {
    addTest(new tests.javax.microedition.io.file.TEST());
  }
}
