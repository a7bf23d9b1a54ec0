package javax.microedition.io.file;

/**
 * Thrown when a method is called on a closed FileConnection (JSR-75).
 */
public class ConnectionClosedException extends RuntimeException {
    /**
     * Unchecked, unlike ConnectionNotFoundException, so callers need no throws clause.
     */
    public ConnectionClosedException() {
        super();
    }

    public ConnectionClosedException(String detailMessage) {
        super(detailMessage);
    }
}
