package danger.crypto;

import danger.util.ByteArray;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;

import junit.framework.TestCase;

/** T7: the crypto classes over the factory the device installs at boot. */
public class CryptoTest extends TestCase {

	protected void setUp() {
		// The factory is installed before each test, as the device does at boot.
		CryptoFactory.installFactory(new DesktopCryptoFactory());
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// Two hex digits per byte; an odd last digit is ignored.
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** RFC 2202 test case 2, twice through the same HMAC: reset() starts the next message. */
	public void testHmacOverSha() {
		HMAC hmac = new HMAC(new SHA());
		hmac.init("Jefe".getBytes());
		for (int i = 0; i < 2; i++) {
			// reset() clears the message but keeps the key, so both rounds give the same digest.
			hmac.reset();
			hmac.update("what do ya want for nothing?".getBytes());
			assertTrue(ByteArray.equals(hex("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"), hmac.digest()));
		}
	}

	public void testRsaSignAndVerify() throws Exception {
		RSAKey key = RSAKey.generateKeyPair(512, null);
		// SHA-1 of no input: 20 bytes to sign.
		byte[] data = new SHA().digest();
		byte[] sig = key.sign(data, 0, data.length);
		assertTrue(key.verify(data, 0, data.length, sig));
		// One flipped bit in the data must fail verification.
		data[0] ^= 1;
		assertFalse(key.verify(data, 0, data.length, sig));
	}

	/** A digest whose first byte is zero (about one in 256) still verifies. */
	public void testRsaVerifiesDataWithLeadingZero() throws Exception {
		RSAKey key = RSAKey.generateKeyPair(512, null);
		byte[] data = new SHA().digest();
		// A conversion through an unsigned big integer would drop this byte, so it is set to zero
		// on purpose.
		data[0] = 0;
		byte[] sig = key.sign(data, 0, data.length);
		assertTrue(key.verify(data, 0, data.length, sig));
	}

	/**
	 * DSA signatures over many messages, each checked by the JDK, until one has an r or s below
	 * 2^151, fewer than 20 bytes with its sign byte (about one in 170), which is left-padded.
	 */
	public void testDsaSignaturesVerifiedByTheJdk() throws Exception {
		DSAKey key = DSAKey.generateKeyPair(1024, null);
		// P1363 format: r and s as fixed 20-byte halves, 40 bytes in all.
		Signature jdk = Signature.getInstance("SHA1withDSAinP1363Format");
		jdk.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(
			jdkBig(key.getY()), jdkBig(key.getP()), jdkBig(key.getQ()), jdkBig(key.getG()))));
		boolean padded = false;
		// At least 8 messages, and up to 3000 until a padded value has been seen.
		for (int i = 0; i < 8 || (!padded && i < 3000); i++) {
			byte[] message = ("message " + i).getBytes();
			byte[] sig = key.sign(message, 0, message.length);
			// A zero first byte of r (offset 0) or s (offset 20) followed by a byte below 0x80 is
			// padding, not a sign byte.
			padded |= (sig[0] == 0 && sig[1] >= 0) || (sig[20] == 0 && sig[21] >= 0);
			jdk.update(message);
			// A Signature is ready for the next update after verify.
			assertTrue("message " + i, jdk.verify(sig));
		}
		assertTrue(padded);
	}

	private static java.math.BigInteger jdkBig(BigInteger b) {
		// The package's BigInteger is not java.math's, so the value passes through its hex text.
		return new java.math.BigInteger(b.toString(16), 16);
	}

	/** FIPS 197 appendix C.1 vector; CBC chaining carries across calls and init restarts it. */
	public void testCipherChainingAndNames() throws Exception {
		Cipher ecb = Cipher.getInstance("aes-ecb");
		ecb.init(hex("000102030405060708090a0b0c0d0e0f"), null);
		byte[] block = hex("00112233445566778899aabbccddeeff");
		ecb.encrypt(block, 0, block, 0, 16);
		assertTrue(ByteArray.equals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), block));

		byte[] key = new byte[16], iv = new byte[16], plain = new byte[32];
		for (int i = 0; i < 32; i++) {
			plain[i] = (byte) i;
		}
		Cipher cbc = Cipher.getInstance("aes-cbc");
		cbc.init(key, iv);
		byte[] whole = cbc.encrypt(plain);
		// init starts again from the IV; without it the parts would chain on from the last block.
		cbc.init(key, iv);
		byte[] parts = new byte[32];
		cbc.encrypt(plain, 0, parts, 0, 16);
		cbc.encrypt(plain, 16, parts, 16, 16);
		assertTrue(ByteArray.equals(whole, parts));
		cbc.init(key, iv);
		assertTrue(ByteArray.equals(plain, cbc.decrypt(whole)));

		assertEquals(8, Cipher.getInstance("des3-cbc").getBlockSize());
		// An unknown cipher name gives null, not an exception.
		assertNull(Cipher.getInstance("rc4"));
	}

	public void testBigIntegerRules() {
		BigInteger n = new BigInteger("-7", 10);
		// mod gives a non-negative result: -7 mod 11 = 4.
		assertEquals("4", n.mod(new BigInteger(11)).toString());
		try {
			n.mod(BigInteger.ZERO);
			fail();
		} catch (ArithmeticException e) {
		}
		try {
			// 4096 bits is refused with an ArithmeticException.
			BigInteger.generateProbablePrime(4096);
			fail();
		} catch (ArithmeticException e) {
		}
		assertTrue(BigInteger.generateProbablePrime(64).isProbablePrime(50));
	}
}
