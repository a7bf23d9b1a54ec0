package javax.microedition.io.file;

/**
 * Thrown when a method needs a connection mode the FileConnection was not opened with (JSR-75).
 */
public class IllegalModeException extends RuntimeException {
    /**
     * Unchecked, like ConnectionClosedException, so mode mismatches need no throws clause.
     */
    public IllegalModeException() {
        super();
    }

    public IllegalModeException(String detailMessage) {
        super(detailMessage);
    }
}
