package danger.crypto;

import danger.util.ByteArray;

/**
 * Holds the modulus mN, public exponent mE and private exponent mD. Any part may be null; each
 * operation checks only the parts it needs and throws RSAKeyException if one is missing.
 */
public class RSAKey implements PublicKey, PrivateKey
{
	protected	BigInteger mN	= null;
	protected BigInteger mE	= null;
	protected BigInteger mD	= null;
	
	/**
	 * Receives progress steps from generateKeyPair in the order P, Q, N, E, D. P and Q are
	 * reported once per candidate tried, so they may repeat many times.
	 */
	public interface GeneratorListener
	{
		int EVENT_RSA_GENERATING_P = 1;
		int EVENT_RSA_GENERATING_Q = 2;
		int EVENT_RSA_GENERATING_N = 3;
		int EVENT_RSA_GENERATING_E = 4;
		int EVENT_RSA_GENERATING_D = 5;

		void receiveRSAEvent(int eventID);
	}
		
		
	/**
	 * Each prime is requested with nBits / 2, so an odd nBits loses a bit: 1025 asks for 512 and
	 * 512.
	 */
	public static RSAKey generateKeyPair(int nBits, GeneratorListener listener)
	{
		// 1. generate two primes
		// 2. multiply them to get n
		// 3. generate e as SMALL_PRIMES[i] such that (p-1)(q-1) mod e != 0
		// 4. generate d as modInverse(e, (p-1)(q-1))

		RSAKey key = new RSAKey();
		BigInteger p, q;
		do {
			if (listener != null)
				listener.receiveRSAEvent(
					GeneratorListener.EVENT_RSA_GENERATING_P);
			p = BigInteger.generatePrimeCandidate(nBits / 2);
		} while (!(p.isProbablePrime(100)));
		do
		{
			if (listener != null)
				listener.receiveRSAEvent(
					GeneratorListener.EVENT_RSA_GENERATING_Q);
			q = BigInteger.generatePrimeCandidate(nBits / 2);
		} while (!(q.isProbablePrime(100)));
		if (listener != null)
			listener.receiveRSAEvent(
				GeneratorListener.EVENT_RSA_GENERATING_N);
		key.mN = p.multiply(q);
		BigInteger phi = p.subtract(BigInteger.ONE);
		phi = phi.multiply(q.subtract(BigInteger.ONE));
		if (listener != null)
			listener.receiveRSAEvent(
				GeneratorListener.EVENT_RSA_GENERATING_E);
		// e is the first listed prime that does not divide phi. Because e is prime, that gives
		// gcd(e, phi) = 1, so the inverse computed below exists.
		int i = 0;
		for (; i < SMALL_PRIMES.length; i++)
		{
			key.mE = new BigInteger(SMALL_PRIMES[i]);
			if (!(phi.mod(key.mE).equals(BigInteger.ZERO)))
				break;
		}
		// Reached only if every listed prime divides phi.
		if (i >= SMALL_PRIMES.length)
			throw new Error("we ran out of primes");
		if (listener != null)
			listener.receiveRSAEvent(
				GeneratorListener.EVENT_RSA_GENERATING_D);
		// d is chosen so that d * e = 1 mod phi, which makes modPow with mD undo modPow with mE.
		key.mD = key.mE.modInverse(phi);
		return key;
	}

	////////////////////////////////////////////////////////////////////////////
	//	Implementation of 'PrivateKey' interface

	public byte[] sign(byte [] data, int dstart, int dlen)
		throws RSAKeyException
	{
		if ((mD == null) || (mN == null))
			throw new RSAKeyException(
						"private key is needed for signing");
		if (data[dstart] < 0)
		{
			// the high bit of the data is set, so it would be read as a
			// negative number; insert a leading 0 to keep it positive.
			byte [] buffer = new byte[dlen + 1];
			buffer[0] = 0;
			System.arraycopy(data, dstart, buffer, 1, dlen);
			data = buffer;
			dstart = 0;
			++dlen;
		}
		
		BigInteger n = new BigInteger(data, dstart, dlen);
		// Only values strictly greater than mN are reduced. A value equal to mN passes through and
		// signs to zero.
		if (n.compareTo(mN) > 0)
		{
			// data is larger than the modulus -- be tolerant and
			// reduce it modulo n
			n = n.mod(mN);
		}
		
		n = n.modPow(mD, mN);
		byte [] retVal = n.toByteArray();
		
		// toByteArray may prepend a sign byte; strip it so the result
		// has the actual length of the number
		int byteLen = (n.bitLength() + 7) >> 3;
		if (retVal.length > byteLen)
		{
			int l = retVal.length - 1;
			byte [] buffer = new byte[l];
			System.arraycopy(retVal, 1, buffer, 0, l);
			retVal = buffer;
		}					
		return retVal;
	}
	
	public boolean verify(byte [] data, int dstart, int dlen,
							byte [] sig, int sstart, int slen)
		throws RSAKeyException
	{
		if ((mE == null) || (mN == null))
			throw new RSAKeyException(
						"public key is needed for signature verification");
		if (sig[sstart] < 0)
		{
			// please refer to the sign method -- we don't want a
			// signature that reads as a negative number
			byte [] buffer = new byte[slen + 1];
			buffer[0] = 0;	// make this signature positive
			System.arraycopy(sig, sstart, buffer, 1, slen);
			sig = buffer;
			sstart = 0;
			++slen;
		}
		BigInteger n = (new BigInteger(sig, sstart, slen));
		n = n.modPow(mE, mN);
		byte [] sigdata = n.toByteArray();

		// figure out what parts of the sigdata we need to use
		int byteOffset = 0;
		int byteLen = sigdata.length;
		// Same length rule as in sign: only a leading sign byte is skipped.
		int rightBufLen = (n.bitLength() + 7) >> 3;
		if (sigdata.length > rightBufLen)
		{
			++byteOffset;
			--byteLen;
		}

		// the recovered number carries no leading zero bytes, so skip
		// those of the data before comparing
		while ((dlen > 0) && (data[dstart] == 0))
		{
			++dstart;
			--dlen;
		}

		// The lengths must match before any bytes are compared. Data with trailing bytes beyond
		// the recovered value fails even when its prefix matches.
		boolean retVal = (dlen == byteLen)
		&&	(0 == ByteArray.compareTo(	data, dstart, dlen,
												sigdata, byteOffset, byteLen));
		return retVal;
	}

	/**
	 * Verifies a signature that spans the whole sig array.
	 */
	public boolean verify(byte [] data, int dstart, int dlen, byte [] sig)
		throws RSAKeyException
	{
		return verify(data, dstart, dlen, sig, 0, sig.length);
	}

	//
	////////////////////////////////////////////////////////////////////////////

	/** perform encryption */
	public byte[] encrypt(byte [] data, int dstart, int dlen)
		throws RSAKeyException
	{
		if ((mE == null) || (mN == null))
			throw new RSAKeyException("public key is needed for encryption");
		if (data[dstart] < 0)
		{
			// if the sign bit of the data is set, the number would be
			// read as negative; we need to ensure that the high bit
			// is not set.
			byte [] databuf = new byte[dlen + 1];
			databuf[0] = 0;
			System.arraycopy(data, dstart, databuf, 1, dlen);
			data = databuf;
			dstart = 0;
			dlen++;
		}
		BigInteger n = new BigInteger(data, dstart, dlen);
		if (n.compareTo(mN) > 0)
			n = n.mod(mN);
		n = n.modPow(mE, mN);
		byte [] databuf = n.toByteArray();

		int bitlen = n.bitLength();
		bitlen = (bitlen + 7) >> 3;
		if (databuf.length > bitlen)
		{
			byte [] databuf2 = new byte[databuf.length - 1];
			System.arraycopy(databuf, 1, databuf2, 0, databuf2.length);
			databuf = databuf2;
		}
		return databuf;
	}
	public byte[] decrypt(byte [] data, int dstart, int dlen)
		throws RSAKeyException
	{
		if ((mD == null) || (mN == null))
			throw new RSAKeyException(
					"private key is needed for decryption");
		if (data[dstart] < 0)
		{
			byte [] databuf = new byte[dlen + 1];
			databuf[0] = 0;
			System.arraycopy(data, dstart, databuf, 1, dlen);
			data = databuf;
			dstart = 0;
			dlen++;
		}
		BigInteger n = new BigInteger(data, dstart, dlen);
		// Unlike sign and encrypt, oversize input is rejected here instead of being reduced. A
		// value equal to mN is still accepted.
		if (n.compareTo(mN) > 0)
			throw new RSAKeyException(
					"data is too large to have been encrypted with this key");
		n = n.modPow(mD, mN);
		byte [] databuf = n.toByteArray();

		int bitlen = n.bitLength();
		bitlen = (bitlen + 7) >> 3;
		if (databuf.length > bitlen)
		{
			byte [] databuf2 = new byte[databuf.length - 1];
			System.arraycopy(databuf, 1, databuf2, 0, databuf2.length);
			databuf = databuf2;
		}
		return databuf;
	}

	@Override
	public String toString()
	{
		// Shows only the public part as hex e:n. Throws NullPointerException if mE or mN is unset.
		return (	mE.toString(16) + ":" + mN.toString(16));
	}

	public BigInteger getN()
	{
		return mN;
	}

	public BigInteger getE()
	{
		return mE;
	}

	public BigInteger getD()
	{
		return mD;
	}
	
	public void setN(BigInteger n)
	{
		mN = n;
	}

	public void setE(BigInteger e)
	{
		mE = e;
	}
 
	public void setD(BigInteger d)
	{
		mD = d;
	}
 
	/**
	 * Tried in ascending order by generateKeyPair. Every value fits in a short.
	 */
	private static final short [] SMALL_PRIMES =
	{
		37,41,43,47,53,59,61,67,
		71,73,79,83,89,97,101,103,
		107,109,113,127,131,137,139,149,
		151,157,163,167,173,179,181,191,
		193,197,199,211,223,227,229,233,
		239,241,251,257,263,269,271,277,
		281,283,293,307,311,313,317,331,
		337,347,349,353,359,367,373,379,
		383,389,397,401,409,419,421,431,
		433,439,443,449,457,461,463,467,
		479,487,491,499
	};
}
