package javax.microedition.io;

import java.io.IOException;

/**
 * The most basic type of generic connection (CLDC 1.1).
 */
public interface Connection {
    /**
     * Declared to throw IOException, so callers must handle a failing close.
     */
    public void close() throws IOException;
}
