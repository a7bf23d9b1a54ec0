package danger.crypto;

/**
 * Every arithmetic method returns a new BigInteger, and set is only called from constructors, so
 * no public method changes a value after it is built. The digits live in a BigIntegerImpl from the
 * installed CryptoFactory.
 */
public final class BigInteger implements Comparable {

    private BigInteger(BigIntegerImpl impl) {
        mImplementation = impl;
    }

    private BigInteger() {
        // Requires CryptoFactory.installFactory to have run; until then getFactory returns null
        // and this throws NullPointerException.
        this(CryptoFactory.getFactory().makeBigIntegerImpl());
    }

    public BigInteger(int i) {
        this();
        set(i);
    }

    public BigInteger(long l) {
        this();
        set(l);
    }

    /** Returns a BigInteger holding the given value. */
    public static BigInteger valueOf(int i) {
        return new BigInteger(i);
    }
    
    public static BigInteger valueOf(long l) {
        return new BigInteger(l);
    }

    public static BigInteger valueOf(String s) {
	return new BigInteger(s, 10);
    }
    
    /** based on chunk of bytes. */
    public BigInteger(byte[] buf, int offset, int bytes) {
        this();
        set(buf, offset, bytes);
    }

    /** based on a chunk of bytes. */
    public BigInteger(byte[] bytes) {
        this();
        set(bytes, 0, bytes.length);
    }
    
    /** based on a String datum in the given base.
     base must be between 2 and 16 inclusive.
    */
    public BigInteger(String value, int base) {
	this();
	// A base outside 2..16 is rejected here, before the implementation ever sees the string.
	if (base < 2 || base > 16)
	    throw new NumberFormatException();

	set(value, base);
    }

    private void set(byte[] buf, int offset, int bytes) {
        mImplementation.set(buf, offset, bytes);
    }

    private void set(int i) {
        mImplementation.set(i);
    }

    private void set(long l) {
        mImplementation.set(l);
    }

    private void set(String value, int base) { mImplementation.set(value, base); }

    /** mutators (return new objects.) */
    public BigInteger add(BigInteger x) { return new BigInteger(mImplementation.add(x.mImplementation)); }

    public BigInteger subtract(BigInteger x) { return new BigInteger(mImplementation.subtract(x.mImplementation)); }

    public BigInteger multiply(BigInteger x) { return new BigInteger(mImplementation.multiply(x.mImplementation)); }

    public BigInteger divide(BigInteger x) { return new BigInteger(mImplementation.divide(x.mImplementation)); }
    
    public BigInteger mod(BigInteger modulo) {
        // Only a positive modulus is allowed, so the single shift below always lands in [0,
        // modulo). For example, a result of -3 with modulus 5 becomes 2.
        if (modulo.compareTo(ZERO) <= 0) {
            throw new ArithmeticException();
        } 
        
        BigIntegerImpl result = mImplementation.mod(modulo.mImplementation);
        
        // the implementation's mod may return a negative result; shift it into [0, modulo)
        if (result.compareTo(ZERO.mImplementation) < 0) {
            result = result.add(modulo.mImplementation);
        }

        return new BigInteger(result);
    }

    public BigInteger modInverse(BigInteger x) {
        // Only a positive modulus is accepted. Whether an inverse exists is left to the
        // implementation.
        if (x.compareTo(BigInteger.ZERO) <= 0) {
            throw new ArithmeticException();
        }
	BigIntegerImpl result = mImplementation.modInverse(x.mImplementation);
	return new BigInteger(result);
    }
    
    /** comparisons */

    public int compareTo(BigInteger x) { return mImplementation.compareTo(x.mImplementation); }

    /**
     * Bridge for the raw Comparable; a non-BigInteger argument throws ClassCastException.
     */
    public int compareTo(Object o) throws ClassCastException { return compareTo((BigInteger)o); }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof BigInteger) {
            // Equality is by numeric value, so equal values built through different constructors
            // compare equal.
            return compareTo((BigInteger)o) == 0;
        }

        return false;
    }

    public int hashCode() { return mImplementation.hashCode(); }
    
    // other properties
    public int bitLength() { return mImplementation.bitLength(); }

    public byte[] toByteArray() { return mImplementation.toByteArray(); }

    public int toInteger() { return mImplementation.toInteger(); }

    /** Encodes this value as a String in base 10 (decimal). */
    public String toString() { return mImplementation.toString(10); }
    
    /** Encodes this value as a String in the specified base. */
    public String toString(int base) {
	return mImplementation.toString(base); 
    }

    /** Does modular exponentiation (this)^exponent mod m. */
    public BigInteger modPow(BigInteger exponent, BigInteger m) {
        return new BigInteger(mImplementation.modPow(exponent.mImplementation, m.mImplementation));
    }

    /**
     * Returns true if this BigInteger is probably prime, false if it's definitely composite.
     * The certainty is clamped to the range 1 to 500.
     * @param certainty - a measure of the uncertainty that the caller is willing to tolerate
     */
    public boolean isProbablePrime(int certainty) {
	if (certainty > 500) {
	    certainty = 500;
	}
	if (certainty < 1) {
	    certainty = 1;
	}
        return mImplementation.isProbablePrime(certainty);
    }

    /**
     * Generates a probable prime of the given bit length.
     * Throws an ArithmeticException if the implementation rejects the bit length.
     * @param bitLength - number of bits this number should be
     */
    public static BigInteger generateProbablePrime(int bitLength) {
        // A throwaway instance only supplies an implementation object. A null result means the
        // implementation rejected the bit length.
        BigIntegerImpl result = (new BigInteger()).mImplementation.generateProbablePrime(bitLength);
        if( null == result )
	    throw new ArithmeticException("bits out of range (allowed range: 2-2048)");
	return new BigInteger(result);
    }
    
    /**
     * Generates a prime candidate of the given bit length.
     * Throws an ArithmeticException if the implementation rejects the bit length.
     * @param bitLength - number of bits this number should be
     */
    public static BigInteger generatePrimeCandidate(int bitLength) {
        BigIntegerImpl result = (new BigInteger()).mImplementation.generatePrimeCandidate(bitLength);
        if( null == result )
	     throw new ArithmeticException("bits out of range (allowed range: 2-2048)");
	return new BigInteger(result);
    }
    
    /**
     * These are built during class initialization, so the factory must be installed before
     * BigInteger is first touched.
     */
    public static final BigInteger ZERO = new BigInteger(0);
    public static final BigInteger ONE = new BigInteger(1);
    
    BigIntegerImpl mImplementation;
}
