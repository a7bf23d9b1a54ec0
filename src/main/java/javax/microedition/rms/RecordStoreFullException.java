package javax.microedition.rms;

/**
 * Thrown when an operation fails because the record store's system is full (MIDP 2.0).
 */
public class RecordStoreFullException extends RecordStoreException {
    /**
     * Without a message, getMessage returns null.
     */
    public RecordStoreFullException() {
        super();
    }

    public RecordStoreFullException(String message) {
        super(message);
    }
}
