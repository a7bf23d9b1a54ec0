package danger.crypto;

/**
 * Generic Exception
 */
public class CipherException extends Exception {

	/**
	 * Constructs an CipherException with no detail message.
	 */
	public CipherException() 
	{
	}


	/**
	 * Constructs an CipherException with the specified detail message.
	 * param detailMessage the detailed message for the exception.
	 */
	public CipherException(String detailMessage)
	{
		// Checked exception; the no-argument form leaves the message null.
		super(detailMessage);
	}
}
