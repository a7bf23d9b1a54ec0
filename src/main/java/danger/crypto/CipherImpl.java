/*
 * Backend contract behind Cipher: getInstance selects an algorithm by name and reports success,
 * after which Cipher forwards block size, init and both encrypt and decrypt forms unchanged.
 */
package danger.crypto;

abstract class CipherImpl {
    
    public abstract boolean getInstance(String cipherName);
    
    public abstract int getBlockSize();
    
    public abstract void init(byte[] key, byte[] iv) throws CipherException;
    
    public abstract byte[] encrypt(byte[] input);
    
    public abstract byte[] decrypt(byte[] input);
    
    public abstract void encrypt(byte[] input, int inOffset, byte[] output, int outOffset, int length);
    
    public abstract void decrypt(byte[] input, int inOffset, byte[] output, int outOffset, int length);

}
