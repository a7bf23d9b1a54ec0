package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when the target of a connection cannot be found or the protocol type is not supported
 * (CLDC 1.1).
 */
public class ConnectionNotFoundException extends IOException {
    /**
     * Extends IOException, so callers catching IOException also catch this.
     */
    public ConnectionNotFoundException() {
        super();
    }

    public ConnectionNotFoundException(String s) {
        super(s);
    }
}
