package danger.crypto;

/**
 * SHA256 (Secure Hash Algorithm) is a cryptographic hash algorithm producing
 * a 32-byte (256-bit) hash value for a data stream.  SHA256 is designed to
 * have the following properties:
 *
 * 1. it is computationally infeasible that arbitrary data can be found
 *		that has a given hash value,
 * 2. it is computationally infeasible to find two data messages which
 *		produce the same hash value.
 *
 * @see danger.crypto.SHA
 */
public class SHA256 implements Hash
{
    /**
     * Call to add more data to the hash.  Should be called repeatedly
     * to add whole buffers until a call to digest() or reset() is made.
     *
     * @param data buffer containing bytes to append to hash
     */
    public void update(byte [] data)
    {
	// Every call is forwarded to the implementation obtained from CryptoFactory when this object
	// was built.
	mImplementation.update(data);
    }

    /**
     * Call to add more data to the hash.  Should be called repeatedly
     * to add decsreasing size buffers until a call to digest() or reset() is
     * made.
     *
     * @param data buffer containing bytes to append to hash
     * @param start offset from start of buffer where valid data begins
     * @param len number of valid bytes to append
     *
     */
    public void update(byte [] data, int start, int len)
    {
	mImplementation.update(data, start, len);
    }

    /**
     * Call to compute the hash of the accumulated data.
     *
     * @return array containing the 256-bit hash in big-endian format.
     */
    public byte[] digest()
    {
	return mImplementation.digest();
    }
    /**
     * Call to store the hash of the accumulated data in the range buf[offset]
     * through buf[offset+getDigestSize()-1] (inclusive).
     *
     * @param buf array to hold the digest performed by this object
     * @param offset offset in buf to  store the 256-bit hash in big-endian 
     *	format.
     */
    public void digest(byte [] buf, int offset)
    {
	// Writes buf[offset] through buf[offset + 31], so buf needs 32 bytes free from offset.
	mImplementation.digest(buf, offset);
    }

    /**
     * Reset the SHA256 function to initial value.
     *
     */
    public void reset()
    {
	mImplementation.reset();
    }
	 
    /**
     * Get the size of the digest of this hash.
     *
     * @return constant returning the size of the output of this hash
     */
    public int getDigestSize()
    {
	// Always 32 bytes, as opposed to 20 for SHA.
	return 256 / 8;
    }
	 
    /**
     * Field initializer, so one implementation is requested per SHA256 instance, at construction
     * time.
     */
    private SHA256Impl mImplementation = 
	CryptoFactory.getFactory().makeSHA256Impl();
}
