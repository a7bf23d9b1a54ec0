package danger.crypto;

/**
 * Internal SHA256 hash algorithm implementation abstract class.
 */
abstract class SHA256Impl
{
	/**
	 * Call to add more data to the hash.  Should be called repeatedly
	 * to add whole buffers until a call to digest() is made.
	 *
	 * @param data buffer containing bytes to append to hash
	 */
	public abstract void update(byte [] data);

	/**
	 * Call to add more data to the hash.  Should be called repeatedly
	 * to add decsreasing size buffers until a call to digest() (or reset) is
	 * made.
	 *
	 * @param data buffer containing bytes to append to hash
	 * @param start offset from start of buffer where valid data begins
	 * @param len number of valid bytes to append
	 *
	 */
	public abstract void update(byte [] data, int start, int len);

	/**
	 * Call to compute the hash of the accumulated data.
	 *
	 * @return array containing the 256-bit hash in big-endian format.
	 */
	public abstract byte[] digest();
	/**
	 * Call to store the hash of the accumulated data in the range buf[offset]
	 * through buf[offset+31] (inclusive).
	 *
	 * @param buf array with 32 bytes to hold the 256-bit
	 *	digest output
	 * @param offset offset in buf to  store hash in big-endian format.
	 */
	public abstract void digest(byte [] buf, int offset);
	
	/**
	 * Reset the SHA256 function to initial value.
	 *
	 */
	public abstract void reset();
}
