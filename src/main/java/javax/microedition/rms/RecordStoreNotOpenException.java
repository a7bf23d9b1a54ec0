package javax.microedition.rms;

/**
 * Thrown when an operation is tried on a closed record store (MIDP 2.0).
 */
public class RecordStoreNotOpenException extends RecordStoreException {
    public RecordStoreNotOpenException() {
        super();
    }

    /**
     * The message is kept for getMessage; the no-argument form leaves it null.
     */
    public RecordStoreNotOpenException(String message) {
        super(message);
    }
}
