package danger.content;

/**
 * Indicates that a database operation was not successful or the database has
 * been corrupted in some way.
 */
public class StoreException extends Exception {
    private int mStatus;
    
    public StoreException() {
        // With no status given, the exception reports STORE_ERR_UNDEFINED.
        this(StatusCodes.STORE_ERR_UNDEFINED, null);
    }
    
    public StoreException(int status) {
        this(status, null);
    }

    public StoreException(int status, String message) {
        super(message);
        mStatus = status;
    }
    
    /**
     * Obtain the store status code associated with this exception.
     * @return integer status code
     */
    public int getStatus() {
        return mStatus;
    }
}
