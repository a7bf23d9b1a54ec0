/*
 * Checks HMAC over MD5, SHA and SHA256 against published test vectors. Every case builds a fresh
 * HMAC through one helper and compares whole digests with ByteArray.equals. The last test shows
 * that reset keeps the key but drops any input already fed in.
 */
package tests.danger.crypto.HMAC;

import danger.crypto.HMAC;
import danger.crypto.Hash;
import danger.crypto.MD5;
import danger.crypto.SHA;
import danger.crypto.SHA256;
import danger.util.ByteArray;

import junit.framework.TestCase;

/**
 *  TEST HMAC over MD5 and SHA (RFC 2202) and over SHA256 (RFC 4231).
 *
 */

public class TEST extends TestCase {

	/**
	 * The messages are plain ASCII, so getBytes yields the same bytes under any default charset.
	 */
	static final String HI = "Hi There";
	static final String JEFE = "what do ya want for nothing?";
	static final String LARGE = "Test Using Larger Than Block-Size Key - Hash Key First";

	/**
	 * This builds a key of count copies of the low byte of value, for example fill(0x0b, 16) gives
	 * sixteen bytes of 0x0b.
	 */
	private static byte[] fill(int value, int count) {
		byte[] b = new byte[count];
		for (int i = 0; i < count; i++)
			b[i] = (byte) value;
		return b;
	}

	/**
	 * The steps run in order: init with the key, a single update, then digest. A new HMAC is made
	 * on each call, so no state carries over from one case to the next.
	 */
	private static byte[] hmac(Hash h, byte[] key, String msg) {
		HMAC mac = new HMAC(h);
		mac.init(key);
		mac.update(msg.getBytes());
		return mac.digest();
	}

	/**
	 * The third case uses an 80-byte key, longer than MD5's 64-byte block, so it exercises the
	 * path where the key is hashed before use.
	 */
	public void testMD5() {
		// RFC 2202 test cases 1, 2 and 6 (key longer than the block size)
		assertTrue(ByteArray.equals(new byte[] {-110,-108,114,122,54,56,-69,28,19,-12,-114,-8,21,-117,-4,-99},
			hmac(new MD5(), fill(0x0b, 16), HI)));
		assertTrue(ByteArray.equals(new byte[] {117,12,120,62,106,-80,-75,3,-22,-88,110,49,10,93,-73,56},
			hmac(new MD5(), "Jefe".getBytes(), JEFE)));
		assertTrue(ByteArray.equals(new byte[] {107,26,-73,-2,75,-41,-65,-113,11,98,-26,-50,97,-71,-48,-51},
			hmac(new MD5(), fill(0xaa, 80), LARGE)));
	}

	/**
	 * SHA is the 20-byte-digest hash here, so each expected array has 20 entries. The 0x0b key is
	 * also 20 bytes long, one per digest byte.
	 */
	public void testSHA() {
		// RFC 2202 test cases 1, 2 and 6
		assertTrue(ByteArray.equals(new byte[] {-74,23,49,-122,85,5,114,100,-30,-117,-64,-74,-5,55,-116,-114,-15,70,-66,0},
			hmac(new SHA(), fill(0x0b, 20), HI)));
		assertTrue(ByteArray.equals(new byte[] {-17,-4,-33,106,-27,-21,47,-94,-46,116,22,-43,-15,-124,-33,-100,37,-102,124,121},
			hmac(new SHA(), "Jefe".getBytes(), JEFE)));
		assertTrue(ByteArray.equals(new byte[] {-86,74,-27,-31,82,114,-48,14,-107,112,86,55,-50,-118,59,85,-19,64,33,18},
			hmac(new SHA(), fill(0xaa, 80), LARGE)));
	}

	/**
	 * RFC 4231 uses a 131-byte key for its sixth case. That key is more than twice SHA256's
	 * 64-byte block, which again forces the key to be hashed first.
	 */
	public void testSHA256() {
		// RFC 4231 test cases 1, 2 and 6
		assertTrue(ByteArray.equals(new byte[] {-80,52,76,97,-40,-37,56,83,92,-88,-81,-50,-81,11,-15,43,-120,29,-62,0,-55,-125,61,-89,38,-23,55,108,46,50,-49,-9},
			hmac(new SHA256(), fill(0x0b, 20), HI)));
		assertTrue(ByteArray.equals(new byte[] {91,-36,-63,70,-65,96,117,78,106,4,36,38,8,-107,117,-57,90,0,63,8,-99,39,57,-125,-99,-20,88,-71,100,-20,56,67},
			hmac(new SHA256(), "Jefe".getBytes(), JEFE)));
		assertTrue(ByteArray.equals(new byte[] {96,-28,49,89,30,-32,-74,127,13,-118,38,-86,-53,-11,-73,127,-114,11,-58,33,55,40,-59,20,5,70,4,15,14,-29,127,84},
			hmac(new SHA256(), fill(0xaa, 131), LARGE)));
	}

	/**
	 * The expected bytes match testSHA's first case, which only holds if the bytes of "garbage"
	 * were discarded while the key was kept.
	 */
	public void testReset() {
		// reset restarts the inner hash with the same key: the second message gives the same MAC.
		HMAC mac = new HMAC(new SHA());
		mac.init(fill(0x0b, 20));
		mac.update("garbage".getBytes());
		mac.reset();
		mac.update(HI.getBytes());
		// The buffer has 20 bytes to hold the SHA digest, and digest writes it starting at offset
		// 0.
		byte[] out = new byte[20];
		mac.digest(out, 0);
		assertTrue(ByteArray.equals(new byte[] {-74,23,49,-122,85,5,114,100,-30,-117,-64,-74,-5,55,-116,-114,-15,70,-66,0}, out));
	}
}
