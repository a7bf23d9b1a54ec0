package danger.net;

import java.io.IOException;

/**
 * Simplified replacement for java.net.URLConnection: a connection opened by a
 * URLStreamHandler for a URL.
 */
public abstract class URLConnection {
    /**
     * The URL this connection was opened for, set by the constructor.
     */
    protected URL mURL;

    protected URLConnection(URL url) {
        mURL = url;
    }

    /**
     * Retrieves the contents of this connection.
     */
    public abstract Object getContent() throws IOException;
}
