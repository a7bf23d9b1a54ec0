package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP connection over a secure transport (MIDP 2.0).
 */
public interface HttpsConnection extends HttpConnection {
    public SecurityInfo getSecurityInfo() throws IOException;

    /**
     * Redeclared from HttpConnection with the same signature.
     */
    public int getPort();
}
