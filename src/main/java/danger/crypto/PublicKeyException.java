package danger.crypto;

/**
 * A class for modelling public key exceptions.  Applications can extend this
 * class using the inheritance model required by their cryptosystem.
 */
public class PublicKeyException extends Exception
{
	/**
	 * This method constructs a public key exception with no detail message.
	 */
	public PublicKeyException()
	{
		super();
	}

	/**
	 * This method constructs a public key exception with the specified detail
	 * message.
	 */
	public PublicKeyException(String s)
	{
		// The detail message is passed through unchanged and returned by getMessage.
		super(s);
	}
}
