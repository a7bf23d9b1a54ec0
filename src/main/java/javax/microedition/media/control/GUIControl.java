package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Extends Control for controls that have a GUI component (JSR-135).
 */
public interface GUIControl extends Control {
    /**
     * Mode in which initDisplayMode returns a component of the platform toolkit.
     */
    public static final int USE_GUI_PRIMITIVE = 0;

    public Object initDisplayMode(int mode, Object arg);
}
