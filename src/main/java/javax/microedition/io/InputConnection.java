package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection that data can be read from (CLDC 1.1).
 */
public interface InputConnection extends Connection {
    public InputStream openInputStream() throws IOException;

    /**
     * DataInputStream adds typed reads, such as readInt, over the raw stream.
     */
    public DataInputStream openDataInputStream() throws IOException;
}
