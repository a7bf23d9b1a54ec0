package javax.microedition.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection that data can be written to (CLDC 1.1).
 */
public interface OutputConnection extends Connection {
    public OutputStream openOutputStream() throws IOException;

    /**
     * DataOutputStream adds typed writes, such as writeInt, over the raw stream.
     */
    public DataOutputStream openDataOutputStream() throws IOException;
}
