package javax.microedition.rms;

/**
 * Thrown when an operation fails because the record store cannot be found (MIDP 2.0).
 */
public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException() {
        super();
    }

    /**
     * The message is kept for getMessage; the no-argument form leaves it null.
     */
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
