/*
 * Wraps a platform cipher backend chosen by name. getInstance asks CryptoFactory for a CipherImpl
 * and returns a Cipher only when the backend accepts the name; otherwise it returns null. Each
 * instance method passes its arguments straight to that backend and returns its result.
 */
package danger.crypto;

public class Cipher {
    
    private Cipher(CipherImpl impl) {
        mImplementation = impl;
    }

    /**
     * Returns the block size of the underlying symmetric cipher algorithm.
     */
    
    public int getBlockSize() {
	return mImplementation.getBlockSize();
    }
    
    public void init(byte[] key, byte[] iv) throws CipherException {
	mImplementation.init(key, iv);
    }
    
    public byte[] encrypt(byte[] input) {
	return mImplementation.encrypt(input);
    }
    
    public byte[] decrypt(byte[] input) {
	return mImplementation.decrypt(input);
    }
    
    public void encrypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
	mImplementation.encrypt(input, inOffset, output, outOffset, length);
    }

    public void decrypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
	mImplementation.decrypt(input, inOffset, output, outOffset, length);
    }
    
    public static Cipher getInstance(String cipherName) {
        CipherImpl impl = CryptoFactory.getFactory().makeCipherImpl();
        // A false result means the name was not accepted, so callers must check for null because
        // no exception is thrown here.
        if (impl.getInstance(cipherName)) {
            return new Cipher(impl);
        } else {
            return null;
        }
    }

    private CipherImpl mImplementation;
}
