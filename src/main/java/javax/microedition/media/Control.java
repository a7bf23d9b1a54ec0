package javax.microedition.media;

/**
 * An object used to control a function of a media processing object (JSR-135).
 */
public interface Control {
}
