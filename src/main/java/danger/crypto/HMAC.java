package danger.crypto;

/**
 * HMAC over any Hash with a 64-byte block. Buffer layout: [0,64) inner padded key, [64,128) outer
 * padded key, then [128, 128+digest) the inner hash result.
 */
public class HMAC {

    public HMAC(Hash h) {
        mHash = h;
    }

    /*
     * Initializes the first 64 bytes of the key array with the key bytes XORed with 0x36 (the inner key),
     * and the next 64 bytes with the key bytes XORed with 0x5C (the outer key).
     */
    public void init(byte mKey[], int offset, int length) {
        //If the key is longer than the hash block size, the key is replaced with Hash(key)
        if (length > KEYSIZE) {
            mHash.reset();
            mHash.update(mKey, offset, length);
            // The parameter shadows the field, so the caller's array is never written; this.mKey
            // is the internal buffer.
            mKey = mHash.digest();
            offset = 0;
            length = mKey.length;
        }
        //If the key is shorter than the block size it is padded with zeros up to the block size.
        if (length < KEYSIZE) {
            byte[] k = new byte[KEYSIZE];
            System.arraycopy(mKey, offset, k, 0, length);
            mKey = k;
            offset = 0;
            length = KEYSIZE;
        }

        // Reused across init calls and only reallocated when too small.
        int size = 128 + mHash.getDigestSize();
        if (this.mKey == null || this.mKey.length < size)
            this.mKey = new byte[size];

        // For a digest of at most 64 bytes, length is exactly 64 here, so every pad byte is
        // written.
        for (int i = 0; i < length; i++) {
            // the first 64 entries (inner key) are the key XORed with 0x36 (0x5C for the outer key). 
            this.mKey[i] = (byte) (mKey[offset + i] ^ 0x36);
            this.mKey[KEYSIZE + i] = (byte) (mKey[offset + i] ^ 0x5C);
        }
        // Primes the inner hash, so update can be called right after init.
        reset();
    }

    /* length is inferred as simply the byte array's length. */
    public void init(byte[] mKey) {
        init(mKey, 0, mKey.length);
    }

    /*
     * initializes the Hash function and passes the inner key to it to begin the Hash.
     */
    public void reset() {
        mHash.reset();
        mHash.update(mKey, 0, KEYSIZE);
    }

    /* feeds message bytes into the inner hash. */
    public void update(byte[] msg, int offset, int len) {
        mHash.update(msg, offset, len);
    }

    public void update(byte[] msg) {
        mHash.update(msg);
    }

    /* this stores the inner hash result back into the buffer and starts the hash operation for the outer
     * key.*/
    private void finish() {
        // Order matters: the inner digest is saved before reset, then the outer pass hashes the
        // outer key followed by that digest.
        mHash.digest(mKey, 128);
        mHash.reset();
        mHash.update(mKey, KEYSIZE, KEYSIZE);
        mHash.update(mKey, 128, mHash.getDigestSize());
    }

    /* returns the HMAC result. */
    public byte[] digest() {
        finish();
        byte[] result = mHash.digest();
        // Re-primes with the inner key, so the next message can be MACed without calling init
        // again.
        reset();
        return result;
    }

    public void digest(byte[] out, int offset) {
        finish();
        mHash.digest(out, offset);
        reset();
    }

    private byte[] mKey;
    private Hash mHash;
    private static final int KEYSIZE = 64;
}
