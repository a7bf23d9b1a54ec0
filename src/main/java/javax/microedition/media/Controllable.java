package javax.microedition.media;

/**
 * Gives the Controls of an object (JSR-135).
 */
public interface Controllable {
    public Control[] getControls();

    /**
     * controlType names the Control interface; null when the control is not supported.
     */
    public Control getControl(String controlType);
}
