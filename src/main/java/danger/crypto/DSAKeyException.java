package danger.crypto;

/**
 * A DSAKeyException is generated to indicate a DSAKey specific error occurred.
 */
public class DSAKeyException extends PublicKeyException
{
    /**
     * Constructs an DSAKeyException with no detail message.
     */
    public DSAKeyException()
    {
    }
    
    /**
     * Constructs an DSAKeyException with the specified detail message.
     * param detailMessage the detailed message for the exception.
     */
    public DSAKeyException(String detailMessage)
    {
        // Extends PublicKeyException, so handlers for that type also catch DSA key failures.
        super(detailMessage);
    }
}
