/*
 * Declares the life cycle of a media player, which AudioPlayer in this package implements. A
 * player moves from UNREALIZED through REALIZED and PREFETCHED to STARTED, and ends in CLOSED. A
 * call can skip ahead: AudioPlayer's start prefetches first, and its prefetch realizes first.
 */
package javax.microedition.media;

/**
 * Controls the rendering of time based media data (JSR-135).
 */
public interface Player extends Controllable {
    /**
     * AudioPlayer only tests these states for equality, so nothing depends on their numeric order.
     */
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;
    public static final int CLOSED = 0;
    /**
     * AudioPlayer returns this for duration until a playable exists, and for media time while
     * UNREALIZED. Known times are in microseconds.
     */
    public static final long TIME_UNKNOWN = -1;

    public void realize() throws MediaException;

    public void prefetch() throws MediaException;

    public void start() throws MediaException;

    public void stop() throws MediaException;

    public void deallocate();

    public void close();

    public void setTimeBase(TimeBase master) throws MediaException;

    public TimeBase getTimeBase();

    public long setMediaTime(long now) throws MediaException;

    public long getMediaTime();

    public int getState();

    public long getDuration();

    public String getContentType();

    public void setLoopCount(int count);

    public void addPlayerListener(PlayerListener playerListener);

    public void removePlayerListener(PlayerListener playerListener);
}
