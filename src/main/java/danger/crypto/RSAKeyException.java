package danger.crypto;

/**
 * RSAKeyException class, extending PublicKeyException
 */
public class RSAKeyException extends PublicKeyException
{
	/**
	 * This method constructs a public key exception with no detail message.
	 */
	public RSAKeyException()
	{
		super();
	}

	/**
	 * This method constructs a public key exception with the specified detail
	 * message.
	 */
	public RSAKeyException(String s)
	{
		// Thrown by RSAKey when a required key part is missing, or when decrypt input exceeds the
		// modulus.
		super(s);
	}
}
