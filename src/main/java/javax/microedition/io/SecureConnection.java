package javax.microedition.io;

import java.io.IOException;

/**
 * A secure (TLS/SSL) socket stream connection (MIDP 2.0).
 */
public interface SecureConnection extends SocketConnection {
    /**
     * Adds only the security details; socket options and addresses come from SocketConnection.
     */
    public SecurityInfo getSecurityInfo() throws IOException;
}
