/*
 * Groups the suites for the Player, PlayerListener and ToneControl TEST classes into a single
 * media suite.
 */
package tests.javax.microedition.media;

import junit.framework.TestSuite;

public class TEST extends TestSuite {

  public TEST () {
    addTestSuite(tests.javax.microedition.media.Player.TEST.class);
    addTestSuite(tests.javax.microedition.media.PlayerListener.TEST.class);
    addTestSuite(tests.javax.microedition.media.control.ToneControl.TEST.class);
  }

}
