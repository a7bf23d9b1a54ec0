/*
 * Computes MD5 digests through the Hash interface, passing each call to an MD5Impl that the
 * installed CryptoFactory creates when the object is built.
 */
package danger.crypto;

public class MD5 implements Hash {
    public MD5() {
        mImplementation = CryptoFactory.getFactory().makeMD5Impl();
    }
    
    public void update(byte[] array) {
        mImplementation.update(array);
    }
    
    public void update(byte[] array, int offset, int length) {
        mImplementation.update(array, offset, length);
    }
    
    public byte[] digest() {
        return mImplementation.digest();
    }
    
    public void digest(byte[] output, int outputOffset) {
        mImplementation.digest(output, outputOffset);
    }
    
    public void reset() {
        mImplementation.reset();
    }
    
    /**
     * Fixed at the 16-byte MD5 length instead of being asked of the backend. HMAC uses it to size
     * its buffer and the inner hash it feeds back.
     */
    public int getDigestSize() {
        return 16;
    }
    
    private MD5Impl mImplementation;
}
