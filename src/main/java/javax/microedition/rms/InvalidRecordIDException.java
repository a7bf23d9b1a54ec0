package javax.microedition.rms;

/**
 * Thrown when an operation fails because the record ID is invalid (MIDP 2.0).
 */
public class InvalidRecordIDException extends RecordStoreException {
    public InvalidRecordIDException() {
        super();
    }

    /**
     * The message becomes the exception message returned by getMessage.
     */
    public InvalidRecordIDException(String message) {
        super(message);
    }
}
