/*
 * Defines a media source named by a locator. It is connected, started and stopped, and its data
 * comes out through SourceStreams.
 */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

/**
 * An abstraction for media protocol handlers (JSR-135).
 */
public abstract class DataSource implements Controllable {
    /**
     * This is set only by the constructor and read back unchanged by getLocator; nothing shown
     * here changes it.
     */
    private String mLocator;

    public DataSource(String locator) {
        mLocator = locator;
    }

    public String getLocator() {
        return mLocator;
    }

    public abstract String getContentType();

    public abstract void connect() throws IOException;

    public abstract void disconnect();

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;

    /**
     * Under JSR-135 the streams are only valid once the source is connected.
     */
    public abstract SourceStream[] getStreams();
}
