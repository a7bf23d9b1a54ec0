package tests.javax.microedition.io.file;

import junit.framework.TestSuite;

/**
 * Suite running the FileConnection tests.
 */
public class TEST extends TestSuite {

  public TEST () {
    addTestSuite(tests.javax.microedition.io.file.FileConnection.TEST.class);
  }
}
