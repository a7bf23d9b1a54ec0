/*
 * Stand-in for the device's crypto library: the platform layer installed a CryptoFactory whose
 * implementations were native. Here each one hands on to java.security, javax.crypto and
 * java.math.BigInteger.
 */
package danger.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesktopCryptoFactory extends CryptoFactory {

	SHAImpl makeSHAImpl() {
		final Digest d = new Digest("SHA-1");
		return new SHAImpl() {
			public void update(byte[] data) { d.update(data, 0, data.length); }
			public void update(byte[] data, int start, int len) { d.update(data, start, len); }
			public byte[] digest() { return d.digest(); }
			public void digest(byte[] buf, int offset) { d.digest(buf, offset); }
			public void reset() { d.reset(); }
		};
	}

	SHA256Impl makeSHA256Impl() {
		final Digest d = new Digest("SHA-256");
		return new SHA256Impl() {
			public void update(byte[] data) { d.update(data, 0, data.length); }
			public void update(byte[] data, int start, int len) { d.update(data, start, len); }
			public byte[] digest() { return d.digest(); }
			public void digest(byte[] buf, int offset) { d.digest(buf, offset); }
			public void reset() { d.reset(); }
		};
	}

	MD5Impl makeMD5Impl() {
		final Digest d = new Digest("MD5");
		return new MD5Impl() {
			public void update(byte[] data) { d.update(data, 0, data.length); }
			public void update(byte[] data, int start, int len) { d.update(data, start, len); }
			public byte[] digest() { return d.digest(); }
			public void digest(byte[] buf, int offset) { d.digest(buf, offset); }
			public void reset() { d.reset(); }
		};
	}

	SecureRandomImpl makeSecureRandomImpl() {
		return new SecureRandomImpl() {
			private final java.security.SecureRandom mRandom = new java.security.SecureRandom();

			public void getBytes(byte buf[], int start, int nbytes) {
				byte[] b = new byte[nbytes];
				mRandom.nextBytes(b);
				System.arraycopy(b, 0, buf, start, nbytes);
			}
		};
	}

	BigIntegerImpl makeBigIntegerImpl() {
		return new Big(java.math.BigInteger.ZERO);
	}

	CipherImpl makeCipherImpl() {
		return new Block();
	}

	/** A MessageDigest whose digest() resets it, as the device's did. */
	static class Digest {
		private final MessageDigest mDigest;

		Digest(String name) {
			try {
				mDigest = MessageDigest.getInstance(name);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e.toString());
			}
		}

		void update(byte[] data, int start, int len) { mDigest.update(data, start, len); }

		byte[] digest() { return mDigest.digest(); }

		void digest(byte[] buf, int offset) {
			byte[] d = mDigest.digest();
			System.arraycopy(d, 0, buf, offset, d.length);
		}

		void reset() { mDigest.reset(); }
	}

	/** BigIntegerImpl over java.math.BigInteger; byte arrays are big-endian two's complement. */
	static class Big extends BigIntegerImpl {
		private static final java.security.SecureRandom sRandom = new java.security.SecureRandom();
		private java.math.BigInteger mValue;

		Big(java.math.BigInteger value) { mValue = value; }

		private static java.math.BigInteger v(BigIntegerImpl x) { return ((Big) x).mValue; }

		public void set(byte[] buf, int offset, int bytes) {
			byte[] b = new byte[bytes];
			System.arraycopy(buf, offset, b, 0, bytes);
			mValue = bytes == 0 ? java.math.BigInteger.ZERO : new java.math.BigInteger(b);
		}

		public void set(int i) { mValue = java.math.BigInteger.valueOf(i); }

		public void set(long l) { mValue = java.math.BigInteger.valueOf(l); }

		public void set(String value, int base) { mValue = new java.math.BigInteger(value, base); }

		public BigIntegerImpl add(BigIntegerImpl x) { return new Big(mValue.add(v(x))); }

		public BigIntegerImpl subtract(BigIntegerImpl x) { return new Big(mValue.subtract(v(x))); }

		public BigIntegerImpl multiply(BigIntegerImpl x) { return new Big(mValue.multiply(v(x))); }

		public BigIntegerImpl divide(BigIntegerImpl x) { return new Big(mValue.divide(v(x))); }

		public BigIntegerImpl mod(BigIntegerImpl modulo) { return new Big(mValue.mod(v(modulo))); }

		public BigIntegerImpl modInverse(BigIntegerImpl m) { return new Big(mValue.modInverse(v(m))); }

		public int compareTo(BigIntegerImpl x) { return mValue.compareTo(v(x)); }

		public int hashCode() { return mValue.hashCode(); }

		public int bitLength() { return mValue.bitLength(); }

		public byte[] toByteArray() { return mValue.toByteArray(); }

		public int toInteger() { return mValue.intValue(); }

		public String toString(int base) { return mValue.toString(base); }

		public BigIntegerImpl modPow(BigIntegerImpl exponent, BigIntegerImpl m) {
			return new Big(mValue.modPow(v(exponent), v(m)));
		}

		public boolean isProbablePrime(int certainty) { return mValue.isProbablePrime(certainty); }

		public BigIntegerImpl generateProbablePrime(int bits) {
			if (bits < 2 || bits > 2048) {
				return null;
			}
			return new Big(java.math.BigInteger.probablePrime(bits, sRandom));
		}

		public BigIntegerImpl generatePrimeCandidate(int bits) {
			if (bits < 2 || bits > 2048) {
				return null;
			}
			// an odd number of exactly the given length
			return new Big(new java.math.BigInteger(bits, sRandom).setBit(bits - 1).setBit(0));
		}
	}

	/** CipherImpl through javax.crypto, no padding; chaining runs on across calls until init. */
	static class Block extends CipherImpl {
		private String mAlgorithm;
		private String mTransform;
		private int mBlockSize;
		private javax.crypto.Cipher mEncrypt;
		private javax.crypto.Cipher mDecrypt;

		public boolean getInstance(String cipherName) {
			String[] known = {
				"aes-ecb", "AES", "AES/ECB/NoPadding", "16",
				"aes-cbc", "AES", "AES/CBC/NoPadding", "16",
				"aes-ctr", "AES", "AES/CTR/NoPadding", "16",
				"des-ecb", "DES", "DES/ECB/NoPadding", "8",
				"des-cbc", "DES", "DES/CBC/NoPadding", "8",
				"des3-ecb", "DESede", "DESede/ECB/NoPadding", "8",
				"des3-cbc", "DESede", "DESede/CBC/NoPadding", "8",
				"blowfish", "Blowfish", "Blowfish/CBC/NoPadding", "8",
			};
			for (int i = 0; i < known.length; i += 4) {
				if (known[i].equals(cipherName)) {
					mAlgorithm = known[i + 1];
					mTransform = known[i + 2];
					mBlockSize = Integer.parseInt(known[i + 3]);
					return true;
				}
			}
			return false;
		}

		public int getBlockSize() { return mBlockSize; }

		public void init(byte[] key, byte[] iv) throws CipherException {
			try {
				SecretKeySpec k = new SecretKeySpec(key, mAlgorithm);
				mEncrypt = javax.crypto.Cipher.getInstance(mTransform);
				mDecrypt = javax.crypto.Cipher.getInstance(mTransform);
				if (mTransform.indexOf("/ECB/") >= 0) {
					mEncrypt.init(javax.crypto.Cipher.ENCRYPT_MODE, k);
					mDecrypt.init(javax.crypto.Cipher.DECRYPT_MODE, k);
				} else {
					IvParameterSpec p = new IvParameterSpec(iv != null ? iv : new byte[mBlockSize]);
					mEncrypt.init(javax.crypto.Cipher.ENCRYPT_MODE, k, p);
					mDecrypt.init(javax.crypto.Cipher.DECRYPT_MODE, k, p);
				}
			} catch (GeneralSecurityException e) {
				mEncrypt = mDecrypt = null;
				throw new CipherException(e.toString());
			}
		}

		public byte[] encrypt(byte[] input) {
			byte[] out = new byte[input.length];
			encrypt(input, 0, out, 0, input.length);
			return out;
		}

		public byte[] decrypt(byte[] input) {
			byte[] out = new byte[input.length];
			decrypt(input, 0, out, 0, input.length);
			return out;
		}

		public void encrypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
			run(mEncrypt, input, inOffset, output, outOffset, length);
		}

		public void decrypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
			run(mDecrypt, input, inOffset, output, outOffset, length);
		}

		private static void run(javax.crypto.Cipher c, byte[] input, int inOffset, byte[] output, int outOffset, int length) {
			try {
				// update() is copy-safe, so in-place and overlapping ranges work
				c.update(input, inOffset, length, output, outOffset);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e.toString());
			}
		}
	}
}
