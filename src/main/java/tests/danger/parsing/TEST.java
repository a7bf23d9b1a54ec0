/*
 * Times a round trip through the GSM 07.07 hex string encoder and decoder on one fixed string,
 * asserting on each pass that decoding the encoded form gives back the original text, then logs
 * the total elapsed wall-clock time.
 */
package tests.danger.parsing;

import danger.system.phone.GSMStrings;
import danger.util.DEBUG;

import junit.framework.TestCase;

public class TEST extends TestCase {

  /**
   * Round-trips a string through the GSM 07.07 hex encoding repeatedly and
   * logs how long it took.
   */
  public void test_parsingBenchmark () {
    // The sample mixes ASCII letters, punctuation, newline and carriage return with many escaped
    // non-ASCII characters, so both directions of the encoding see a wide range of input.
    String interesting = "The quick-brown-fox jumped over the lazy_dog?!...@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u0394\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5\u03a3\u0398\u039e\u00c6\u00e6\u00df\u00c9 !\"#\u00a4%&'()*+,-./1342057689:;<=>?\u00a1DIRK ATE ZERO GYROS BUT FLO, JAKE, WANDA, PHIL AND XAVIER MOVED QUICKLY\u00c4\u00d6\u00d1\u00dc\u00a7\u00bfxyz\u00e4\u00f6\u00f1\u00fc\u00e0^{\\[~]|\u20ac";    
    final int iterations = 5000;
    final long start = System.currentTimeMillis();
    
    for (int i = 0; i < iterations; i++) {
      // The assertion runs inside the timed loop, so its cost is counted; a mismatch on any pass
      // ends the test before the time is logged.
      assertEquals(GSMStrings.fromGSM0707HexString(GSMStrings.toGSM0707HexString(interesting)), interesting);
    }
    
    final long elapsed = System.currentTimeMillis() - start;
    DEBUG.p("GSMStrings benchmark took " + elapsed + " millis");
  }
}
