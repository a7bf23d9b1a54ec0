package danger.crypto;

/**
 * Private-key interface.
 */
public interface PrivateKey
{
	/**
	 * Sign a piece of data with the key.
	 *
	 * @param	data		byte array containing data to sign
	 * @param	offset	offset of data to sign (inclusive)
	 * @param	len		number of bytes of data to sign (starting at offset)
	 * @return	the signature for the data
	 *
	 * @throws	PublicKeyException if there is a problem in signing (such as lack
	 *				of a key component).
	 */
	public byte[] sign(byte [] data, int offset, int len)
		throws PublicKeyException;
}
