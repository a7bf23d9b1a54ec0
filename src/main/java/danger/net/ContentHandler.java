package danger.net;

import java.io.IOException;

/**
 * An abstract base class for dealing with content of a particular MIME type.
 */
public abstract class ContentHandler
{

    /**
     *
     * Reads input from the stream of conn, and returns an object for use by the
     * application.
     */
    public abstract Object getContent(URLConnection conn) throws IOException;
}
