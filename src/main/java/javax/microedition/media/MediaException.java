package javax.microedition.media;

/**
 * Indicates an unexpected error condition in a method (JSR-135).
 */
public class MediaException extends Exception {
    public MediaException() {
        super();
    }

    /**
     * The reason becomes the exception message returned by getMessage.
     */
    public MediaException(String reason) {
        super(reason);
    }
}
