package danger.crypto;

/**
 * Holds p, q, g, the private x and the public y. Any of them may be null: sign needs p, q, g, x,
 * and verify needs p, q, g, y.
 */
public class DSAKey implements PublicKey, PrivateKey
{
  
    // public constants that client implementors could use as listener event triggers.
    public interface GeneratorListener{
	int EVENT_DSA_GENERATING_Q = 1;
	int EVENT_DSA_GENERATING_P = 2;
	int EVENT_DSA_GENERATING_G = 3;
	int EVENT_DSA_GENERATING_X = 4;

	void receiveDSAEvent(int eventID);
	
    }


    /**
     * Generates a key pair for DSA.
     * @parameter size:  must be a multiple of 64
     * @returns DSAKey;
     */
    static public DSAKey generateKeyPair (int size, GeneratorListener genListener) throws DSAKeyException
    {
	// For example, 1024 passes and 1000 throws.
	if (0 != (size %64))
            throw new DSAKeyException("bits must be a multiple of 64");
	
	BigInteger q;
	BigInteger p;
	byte[] t;
	
	// generate the prime q
	do {
	    if (null != genListener) genListener.receiveDSAEvent(GeneratorListener.EVENT_DSA_GENERATING_Q);
	    // q is fixed at 160 bits, the exact length sign and verify insist on.
	    q = BigInteger.generatePrimeCandidate(160);
	} while (!q.isProbablePrime(100));

	
	//generate the prime p
	do {
	    if (null != genListener) genListener.receiveDSAEvent(GeneratorListener.EVENT_DSA_GENERATING_P);
	    // Byte 0 stays zero so the value reads as positive. For example, size 1024 gives a
	    // 129-byte buffer with 128 random bytes.
	    t = new byte[(size >> 3) + 1];
	    
	    // make a random bitstring t of length specified
	    SecureRandom.getBytes(t, 1, size >> 3);
	    // Forcing the top random bit makes the candidate a full size bits long.
	    t[1] |= 0x80;

	    // make sure p mod 2q = 1
	    BigInteger b = new BigInteger(t);
	    BigInteger tt = b.mod(q.multiply(new BigInteger(2)));
	    // p = b - (b mod 2q) + 1, so p ≡ 1 (mod 2q) and q divides p - 1. Example: b = 100, q = 7
	    // gives 100 mod 14 = 2 and p = 99 = 7·14 + 1.
	    p = b.subtract(tt.subtract(BigInteger.ONE));
	    
	    // a p shorter than the requested size is not rejected here
	    if (p.toByteArray().length < ((size >> 3) + 1)) {
	    }
	} while (!p.isProbablePrime(100));
	//repeat until p is what we want
	
	return DSAKey.generateKeyPairPQ(size, genListener, p, q);
    }

    
    static private DSAKey generateKeyPairPQ(int size, GeneratorListener genListener, BigInteger p, BigInteger q)
    {
	BigInteger g;
	BigInteger x;
	byte[] t;
	
	// Exact division, because p ≡ 1 (mod q).
	BigInteger phi = p.subtract(BigInteger.ONE).divide(q);
	// generate a generator g
	do {
	    if (null != genListener)
		genListener.receiveDSAEvent(GeneratorListener.EVENT_DSA_GENERATING_G);

	    t = new byte[(size >> 3)];
	    SecureRandom.getBytes(t);
	    // clear the top bit so the value is positive
	    t[0] &= 0x7F;
	    // h^((p-1)/q) mod p has order dividing the prime q, so any result above 1 has order
	    // exactly q.
	    g = (new BigInteger(t)).modPow(phi, p);
	}
	while (g.compareTo(BigInteger.ONE) <= 0);
	
	// generate the private value x, smaller than q
	do {
	    if (null != genListener)
		genListener.receiveDSAEvent(GeneratorListener.EVENT_DSA_GENERATING_X);

	    // 20 random bytes behind a zero byte give 0 ≤ x < 2^160; values at or above q are drawn
	    // again.
	    t = new byte[21];
	    SecureRandom.getBytes(t, 1, 20);
	    x = new BigInteger(t);
	} while (x.compareTo(q) >= 0);
	// y = (g^x)mod(p)
	BigInteger y = g.modPow(x, p);

	DSAKey key = new DSAKey();
	key.mP = p;
	key.mQ = q;
	key.mG = g;
	key.mX = x;
	key.mY = y;
						  
	return key;
    }
    
    // Produces the 40-byte signature r || s:
    //    make a random number k, greater than 1 and smaller than q
    //    r = ((g^k)mod(p))mod(q)
    //    s = inverse(k)*(hash+x*r) mod q
    public byte[] sign(byte[] md, int offset, int len) throws DSAKeyException
    {
	if ( (mP == null) ||
	     (mQ == null) ||
	     (mG == null) ||
	     (mX == null) )
	    throw new DSAKeyException("private key is needed for signing");

	BigInteger mR, mS;
	
	// r and s are each packed into 20 bytes, which only fits when q is exactly 160 bits.
	if (mQ.bitLength() != 160)
	    throw new DSAKeyException("Q must be exactly 160 bits");

	// construct random number k
	BigInteger k;
	// t[0] is cleared on every pass and stays zero for the hash written at offset 1 later.
	byte [] t = new byte[21];
	do {
	    t[0] = 0;
	    SecureRandom.getBytes(t, 1, 20);
	    k = new BigInteger(t);
	
	} while ((k.compareTo(mQ) >= 0) || (k.compareTo(BigInteger.ONE) <= 0));
	
	mR = (mG.modPow(k, mP)).mod(mQ);
	
	// SHA hash of the message, behind a zero byte
	SHA sh = new SHA();
	sh.update(md, offset, len);
	sh.digest(t, 1);
	
	BigInteger mH = new BigInteger(t);
	
	// put together s
	mS = k.modInverse(mQ).multiply((mX.multiply(mR)).add(mH)).mod(mQ);

	byte[] result = new byte[40];
	
	byte[] outR = mR.toByteArray();
	byte[] outS = mS.toByteArray();
	// toByteArray may return fewer than 20 bytes, or 21 with a leading sign byte. A 21-byte r
	// gives offset 1, which skips that byte. A 19-byte r gives -1 and is written one byte in.
	int fromOffsetR = outR.length - 20;
	int fromOffsetS = outS.length - 20;
	//copy the last 20 bytes of r and of s into the buffer for output, a shorter one left-padded with zeros
	System.arraycopy(outR, Math.max(fromOffsetR, 0), result, Math.max(-fromOffsetR, 0), Math.min(outR.length, 20));
	System.arraycopy(outS, Math.max(fromOffsetS, 0), result, 20 + Math.max(-fromOffsetS, 0), Math.min(outS.length, 20));

	return result;
    }
    
    public boolean verify(byte[] md, int mdOffset, int mdLen, byte[] sig, int sigOffset, int sigLen) throws DSAKeyException {

	if ( (mP == null) ||
	     (mQ == null) ||
	     (mG == null) ||
	     (mY == null) )
	    throw new DSAKeyException("public key is needed for signature verification");

	// if the signature isn't a pair of exactly 160 bits, can't verify
	if (sigLen != 40) {
	    // Only sigLen is checked. sig must still hold 40 bytes from sigOffset, or arraycopy
	    // throws.
	    throw new DSAKeyException("signature must be exactly 40 bytes");
	}

	if (mQ.bitLength() != 160) {
	    throw new DSAKeyException("Q must be exactly 160 bits");
	}

	byte [] t = new byte[21];
	byte [] r = new byte[21];
	byte [] s = new byte[21];
	System.arraycopy(sig, sigOffset, r, 1, 20);
	System.arraycopy(sig, sigOffset + 20, s, 1, 20);
	r[0] = 0;
	s[0] = 0;
	BigInteger mR = new BigInteger(r);
	BigInteger mS = new BigInteger(s);
	// r and s must each lie in [1, q - 1]; anything else fails before any exponentiation.
	if ((mR.compareTo(BigInteger.ONE) < 0) || (mR.compareTo(mQ) >= 0) ||
	    (mS.compareTo(BigInteger.ONE) < 0) || (mS.compareTo(mQ) >= 0))
	    return false;
	
	SHA sh = new SHA();
	
	t[0] = 0;
	
	sh.update(md, mdOffset, mdLen);
	sh.digest(t, 1);
	
	BigInteger mH = new BigInteger(t);
	// u1 = H·s⁻¹ mod q and u2 = r·s⁻¹ mod q.
	BigInteger mU1 = mH.multiply(mS.modInverse(mQ)).mod(mQ);
	BigInteger mU2 = mR.multiply(mS.modInverse(mQ)).mod(mQ);
	
	// r is okay if r == (g^u1 * y^u2 mod p) mod q
	BigInteger r1 = mG.modPow(mU1, mP);
	BigInteger r2 = mY.modPow(mU2, mP);
	BigInteger rr = (r1.multiply(r2)).mod(mP);
	rr = rr.mod(mQ);
	return rr.compareTo(mR) == 0;
    }
    
    // verifies a 40-byte signature starting at index 0 of sig
    public boolean verify(byte[] md, int mdOffset, int mdLen, byte[] sig) throws DSAKeyException
    {
	return verify(md, mdOffset, mdLen, sig, 0, 40);
    }

    /**
	 * Outputs the public key values P, Q, G and Y in hex, separated by colons.
	 */
    public String toString()
    {
	// Throws NullPointerException if p, q, g or y is unset; x is never included.
	return (mP.toString(16) + ":" +
		mQ.toString(16) + ":" +
		mG.toString(16) + ":" +
		mY.toString(16));
    }
    
    public BigInteger getP() {
        return mP;
    }
    
    public BigInteger getQ() {
        return mQ;
    }
    
    public BigInteger getG() {
        return mG;
    }
    
    public BigInteger getX() {
        return mX;
    }
    
    public BigInteger getY() {
        return mY;
    }
    
    public void setP(BigInteger p) {
        mP = p;
    }
    
    public void setQ(BigInteger q) {
        mQ = q;
    }
    
    public void setG(BigInteger g) {
        mG = g;
    }
    
    public void setX(BigInteger x) {
        mX = x;
    }
    
    public void setY(BigInteger y) {
        mY = y;
    }

    protected BigInteger mP;
    protected BigInteger mQ;
    protected BigInteger mG;
    protected BigInteger mX;
    protected BigInteger mY;

    private static final BigInteger STANDARD_P = new BigInteger("f574e4c5532099197a859957a0e555575e76c6bb4da65b2cc679e215fe4be796086952df334c04ef74d350a442f30755546beaa9307e3157fadfd5eefd698e4273c77acd2884b2e53d1a9fe3c06a4865815d0280c515dd479dbcf5e3ff32d8781bacd50f549569492061092a347a9120a9e19c3568538e11facb0e311e4c2dc1", 16);
    private static final BigInteger STANDARD_Q = new BigInteger("afcc7d4459d532bf930af4104680d7a9cefb6425", 16);
}
