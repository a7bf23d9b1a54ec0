/*
 * Declares video display on top of GUIControl: a display mode, position, size, visibility and full
 * screen, the source's own size, and snapshots.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * Controls the display of video (JSR-135).
 */
public interface VideoControl extends GUIControl {
    /**
     * Direct video is mode 1; the inherited USE_GUI_PRIMITIVE is mode 0. initDisplayMode receives
     * one of these modes.
     */
    public static final int USE_DIRECT_VIDEO = 1;

    public Object initDisplayMode(int mode, Object arg);

    public void setDisplayLocation(int x, int y);

    public int getDisplayX();

    public int getDisplayY();

    public void setVisible(boolean visible);

    public void setDisplaySize(int width, int height) throws MediaException;

    public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    public int getSourceWidth();

    public int getSourceHeight();

    public int getDisplayWidth();

    public int getDisplayHeight();

    /**
     * imageType picks the encoding of the returned bytes. Under JSR-135, null asks for the default
     * encoding.
     */
    public byte[] getSnapshot(String imageType) throws MediaException;
}
