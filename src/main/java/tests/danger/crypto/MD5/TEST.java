/*
 * Checks MD5 against fixed 16-byte expected digests: one for a fresh instance digested with no
 * input, and two for ASCII strings fed through a single update before digest.
 */
package tests.danger.crypto.MD5;

import danger.crypto.MD5;
import danger.util.ByteArray;

import junit.framework.TestCase;

/**
 *  TEST MD5...
 *
 */

public class TEST extends TestCase {
	
	public void test1() {
		// test bytes
		byte[] verify = new byte[] {-44,29,-116,-39,-113,0,-78,4,-23,-128,9,-104,-20,-8,66,126};
		// No update call, so this is the digest of empty input.
		byte[] dgst = new MD5().digest();
		// verify
		assertTrue(ByteArray.equals(verify, dgst));
	}
	
	public void test2() {
	    String inString = "hellocatwhereru?";
	    // getBytes uses the default charset; these strings are plain ASCII, so the bytes match
	    // under any ASCII-compatible default.
	    byte[] in = inString.getBytes();
	    byte[] verify = new byte[] {51,22,4,38,-39,-49,127,-17,117,47,118,52,-75,-4,103,-97};
		MD5 md5 = new MD5();
		md5.update(in);
		byte[] dgst = md5.digest();
		// verify
		assertTrue(ByteArray.equals(verify, dgst));
	}
	
	public void test3() {
        String inString = "Total carbohydrate: 46g 15% RDA; Serving side: 1 Can; Calories: 170";
        byte[] in = inString.getBytes();
        byte[] verify = new byte[] {89,13,-73,2,-77,-117,58,-40,-95,-76,66,65,64,115,-16,-60};
        MD5 md5 = new MD5();
        md5.update(in);
        byte[] dgst = md5.digest();
        // test the results
        assertTrue(ByteArray.equals(verify, dgst));
	}

}
