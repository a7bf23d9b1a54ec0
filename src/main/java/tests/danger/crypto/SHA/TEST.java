/*
 * Checks SHA against fixed 20-byte expected digests: empty input with no update, then a 37-byte
 * raw array and an ASCII string, each given to a single update before digest.
 */
package tests.danger.crypto.SHA;

import danger.crypto.SHA;
import danger.util.ByteArray;

import junit.framework.TestCase;

/**
 *  TEST SHA...
 *
 */

public class TEST extends TestCase {
	
	public void test1() {
		// test bytes
		byte[] verify = new byte[] {-38,57,-93,-18,94,107,75,13,50,85,-65,-17,-107,96,24,-112,-81,-40,7,9};
		// Digest straight from a fresh instance, that is, over empty input.
		byte[] dgst = new SHA().digest();
		// test digest
		assertTrue(ByteArray.equals(verify, dgst));
	}
	
	public void test2() {
        // Includes zero and negative bytes, so bytes with the high bit set are hashed as raw
        // values.
        byte[] in = new byte[] {
            7,0,0,0,5,104,101,108,108,111,0,0,0,3,-1,0,1,
            0,0,0,12,102,105,114,115,116,44,115,101,99,111,110,100,-34,-83,-66,-17};
        byte[] verify = new byte[] {
            -63,62,-110,107,30,5,0,-119,78,-106,-45,121,26,87,-49,
            -80,62,51,-28,-107};
		// init digest
		SHA sha = new SHA();
		sha.update(in);
		byte[] dgst = sha.digest();
		// test
		assertTrue(ByteArray.equals(verify, dgst));
	}
    
    public void test3() {
        // Same string as MD5 test3, giving a second algorithm's digest of identical input.
        String inString = "Total carbohydrate: 46g 15% RDA; Serving side: 1 Can; Calories: 170";
        byte[] in = inString.getBytes();
        byte[] verify = new byte[] {
            -51,-7,29,21,-70,69,105,-7,-128,-21,101,18,-98,1,-75,-78,-102,26,102,-47
        };
        SHA sha = new SHA();
        sha.update(in);
        byte[] dgst = sha.digest();
        // verify
        assertTrue(ByteArray.equals(verify, dgst));
    }

}
