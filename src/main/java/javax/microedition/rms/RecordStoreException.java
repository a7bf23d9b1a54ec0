package javax.microedition.rms;

/**
 * Thrown when a general exception occurs in a record store operation (MIDP 2.0).
 */
public class RecordStoreException extends Exception {
    public RecordStoreException() {
        super();
    }

    /**
     * The message becomes the exception message returned by getMessage.
     */
    public RecordStoreException(String message) {
        super(message);
    }
}
