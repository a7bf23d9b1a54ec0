/*
 * Builds a suite from the test methods of the DateFormat TEST class.
 */
package tests.danger.util.format;

import junit.framework.TestSuite;

public class TEST extends TestSuite {

  public TEST () {
    addTestSuite(tests.danger.util.format.DateFormat.TEST.class);
  }

}
