/*
 * Platform backend contract that MD5 forwards to. It mirrors Hash without getDigestSize, which MD5
 * answers itself.
 */
package danger.crypto;

/**
 * <p>Platform implementation behind an MD5 computation.</p>
 */

abstract class MD5Impl {

    public abstract void update(byte[] array);
    
    public abstract void update(byte[] array, int offset, int length);
    
    public abstract byte[] digest();

    public abstract void digest(byte[] output, int outputOffset);
    
    public abstract void reset();
}
