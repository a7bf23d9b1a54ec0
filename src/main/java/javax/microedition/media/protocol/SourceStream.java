/*
 * Declares one stream of media data that supports reads, a length, a content type and, depending
 * on its seek type, seeking.
 */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

/**
 * An abstraction of a single stream of media data (JSR-135).
 */
public interface SourceStream extends Controllable {
    /**
     * These three seek types rise in capability: no seeking, seeking back to the start only, and
     * seeking to any position.
     */
    public static final int NOT_SEEKABLE = 0;
    public static final int SEEKABLE_TO_START = 1;
    public static final int RANDOM_ACCESSIBLE = 2;

    public ContentDescriptor getContentDescriptor();

    /**
     * Under JSR-135 this is -1 when the length is unknown.
     */
    public long getContentLength();

    public int read(byte[] b, int off, int len) throws IOException;

    public int getTransferSize();

    public long seek(long where) throws IOException;

    public long tell();

    public int getSeekType();
}
