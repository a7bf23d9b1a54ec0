/*
 * Declares the operations a platform big-integer backend must supply. BigInteger gets an instance
 * from CryptoFactory, fills it through one of the set overloads, and hands each arithmetic,
 * comparison and conversion call to it, wrapping any returned implementation object in a new
 * BigInteger. The two generator methods may return null, which BigInteger turns into an
 * ArithmeticException.
 */
package danger.crypto;

abstract class BigIntegerImpl {
    public abstract void set(byte[] buf, int offset, int bytes);
    
    public abstract void set(int i);
    
    public abstract void set(long l);

    public abstract void set(String value, int base);
    
    public abstract BigIntegerImpl add(BigIntegerImpl x);

    public abstract BigIntegerImpl subtract(BigIntegerImpl x);

    public abstract BigIntegerImpl multiply(BigIntegerImpl x);

    public abstract BigIntegerImpl divide(BigIntegerImpl x);

    /**
     * BigInteger.mod only calls this with a positive modulo, and it adds modulo once to any result
     * that compares below zero.
     */
    public abstract BigIntegerImpl mod(BigIntegerImpl modulo);

    public abstract BigIntegerImpl modInverse(BigIntegerImpl m);

    public abstract int compareTo(BigIntegerImpl x);

    public abstract int hashCode();

    public abstract int bitLength();

    public abstract byte[] toByteArray();

    public abstract int toInteger();

    public abstract String toString(int base);

    public abstract BigIntegerImpl modPow(BigIntegerImpl exponent, BigIntegerImpl m);

    /**
     * Certainty arrives already clamped by BigInteger to the range 1 to 500.
     */
    public abstract boolean isProbablePrime(int certainty);

    public abstract BigIntegerImpl generateProbablePrime(int bits);
    
    public abstract BigIntegerImpl generatePrimeCandidate(int bits);
}
