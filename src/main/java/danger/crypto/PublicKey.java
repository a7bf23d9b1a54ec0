package danger.crypto;

/**
 * Public-key interface.
 */
public interface PublicKey
{
	/**
	 * Verifies the signature of the data with this key.
	 *
	 *	@param data		signed data over which to verify the signature.
	 *	@param dstart	start offset in data of bytes over which to verify the
	 *						signature (inclusive).
	 *	@param dlen		number of bytes in data which are part of the signed
	 *						data
	 *	@param sig		signature to verify
	 *	@param sstart	offset to first valid byte of signature
	 *	@param	slen		number of valid signature bytes
	 *
	 *	@returns			true if the signature matches, false if it does not.
	 *	@throws	PublicKeyException
	 */
	public boolean verify(byte [] data, int dstart, int dlen, byte [] sig,
			int sstart, int slen)
		throws PublicKeyException;

	/**
	 * Verifies the signature of the data with this key.
	 *
	 *	@param data		signed data over which to verify the signature.
	 *	@param dstart	start offset in data of bytes over which to verify the
	 *						signature (inclusive).
	 *	@param dlen		number of bytes in data which are part of the signed
	 *						data
	 *	@param sig		signature to verify
	 *
	 *	@returns			true if the signature matches, false if it does not.
	 *	@throws	PublicKeyException
	 */
	public boolean verify(byte [] data, int dstart, int dlen, byte [] sig)
		throws PublicKeyException;
}
