package javax.microedition.media;

/**
 * A constantly ticking source of time, in microseconds (JSR-135).
 */
public interface TimeBase {
    /**
     * The current time of this base, in microseconds.
     */
    public long getTime();
}
