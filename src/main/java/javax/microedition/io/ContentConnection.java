package javax.microedition.io;

/**
 * A stream connection whose content has a type, an encoding and a length (CLDC 1.1).
 */
public interface ContentConnection extends StreamConnection {
    public String getType();

    public String getEncoding();

    /**
     * Returned as a long, so lengths past the int range fit.
     */
    public long getLength();
}
