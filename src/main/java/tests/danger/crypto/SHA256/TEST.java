package tests.danger.crypto.SHA256;

import danger.crypto.SHA256;
import danger.util.ByteArray;

import junit.framework.TestCase;

/**
 *  TEST SHA256 against the FIPS 180-2 sample messages.
 *
 */

public class TEST extends TestCase {
	
	public void test1() {
		// FIPS 180-2 one-block message "abc"
		byte[] verify = new byte[] {-70,120,22,-65,-113,1,-49,-22,65,65,64,-34,93,-82,34,35,-80,3,97,-93,-106,23,122,-100,-76,16,-1,97,-14,0,21,-83};
		SHA256 sha = new SHA256();
		sha.update("abc".getBytes());
		byte[] dgst = sha.digest();
		// test digest
		assertTrue(ByteArray.equals(verify, dgst));
	}
	
	public void test2() {
		// FIPS 180-2 multi-block message: 56 bytes, so padding spills into a second block.
		byte[] in = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
		byte[] verify = new byte[] {36,-115,106,97,-46,6,56,-72,-27,-64,38,-109,12,62,96,57,-93,60,-28,89,100,-1,33,103,-10,-20,-19,-44,25,-37,6,-63};
		SHA256 sha = new SHA256();
		sha.update(in, 0, in.length);
		byte[] dgst = new byte[sha.getDigestSize()];
		// Writes getDigestSize() bytes, 32 for SHA-256, starting at the offset.
		sha.digest(dgst, 0);
		// test
		assertTrue(ByteArray.equals(verify, dgst));
	}
	
	public void test3() {
		// FIPS 180-2 long message: one million 'a', fed in uneven pieces.
		byte[] in = new byte[1000];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) 'a';
		byte[] verify = new byte[] {-51,-57,110,92,-103,20,-5,-110,-127,-95,-57,-30,-124,-41,62,103,-15,-128,-102,72,-92,-105,32,14,4,109,57,-52,-57,17,44,-48};
		SHA256 sha = new SHA256();
		// 1000 rounds of 333 + 667 bytes make 1,000,000; 333 is not a multiple of the 64-byte
		// block, so updates cross block boundaries.
		for (int i = 0; i < 1000; i++) {
			sha.update(in, 0, 333);
			sha.update(in, 333, 667);
		}
		byte[] dgst = sha.digest();
		// verify
		assertTrue(ByteArray.equals(verify, dgst));
	}
	
	public void test4() {
		// digest resets the input, so a second digest of the same message is the same.
		SHA256 sha = new SHA256();
		sha.update("abc".getBytes());
		byte[] first = sha.digest();
		sha.update("abc".getBytes());
		assertTrue(ByteArray.equals(first, sha.digest()));
	}

}
