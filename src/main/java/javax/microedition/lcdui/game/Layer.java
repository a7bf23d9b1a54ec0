/*
 * Holds a layer's position and size in a Rect, its visibility and a transparent color, for
 * subclasses that paint themselves. Public accessors lock on the current Application object, the
 * same lock LayerManager takes. The _NoClientCode methods and getRect skip that lock and are meant
 * for package callers. The transparent color is read from an image's underlying bitmap through one
 * shared 1x1 image's FastGraphics.
 */
package javax.microedition.lcdui.game;

import danger.app.Application;
import danger.midlet.FastGraphics;
import danger.ui.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Layer {

    private final Rect mRect;
    private boolean mVisible;
    private int mTransparentColor;

    // used only to reach the underlying bitmap of an image
    private static final FastGraphics DUMMY_FG = (FastGraphics)Image.createImage(1, 1).
                                                    getGraphics();

    /**
     * New layers start visible, and the transparent color stays 0 until setTransparentColor is
     * called.
     */
    Layer() {
        mRect = new Rect();
        mVisible = true;
    }

    /**
     * The copy gets its own Rect built from the source's, and takes over its visibility and
     * transparent color.
     */
    Layer(Layer sourceLayer) {
        mRect = new Rect(sourceLayer.mRect);
        mVisible = sourceLayer.mVisible;
        mTransparentColor = sourceLayer.mTransparentColor;
    }

     /**
      * All operations on layers are synchronized on the current application.
      */
    static final Object getLayerLock() {
        return Application.getCurrentApp();
    }

    public void setPosition(int tx, int ty) {
        synchronized (getLayerLock()) {
            setPosition_NoClientCode(tx, ty);
        }
    }

    /** Package method for internal callers. */
    void setPosition_NoClientCode(int tx, int ty) {
        mRect.setPosition(tx, ty);
    }

    public void move(int dx, int dy) {
        synchronized (getLayerLock()) {
            move_NoClientCode(dx, dy);
        }
    }

    /** Package method for internal callers. */
    void move_NoClientCode(int dx, int dy) {
        mRect.translate(dx, dy);
    }

    public final int getX() {
        synchronized (getLayerLock()) {
            // The x position is the Rect's left edge, and getY likewise reads its top edge.
            return mRect.left;
        }
    }

    public final int getY() {
        synchronized (getLayerLock()) {
            return mRect.top;
        }
    }

    public final int getWidth() {
        synchronized (getLayerLock()) {
            return mRect.getWidth();
        }
    }

    public final int getHeight() {
        synchronized (getLayerLock()) {
            return mRect.getHeight();
        }
    }

    /** Package access for internal callers. */
    final Rect getRect() {
        return mRect;
    }
    
    /** Package access for internal callers. */
    final void setSize_NoClientCode(int width, int height) {
        mRect.setSize(width, height);
    }
    
    public void setVisible(boolean visible) {
        synchronized (getLayerLock()) {
            mVisible = visible;
        }
    }

    public final boolean isVisible() {
        synchronized (getLayerLock()) {
            return mVisible;
        }
    }

    public abstract void paint(Graphics g);
    
    final int getTransparentColor() {
            synchronized (getLayerLock()) {
                    return mTransparentColor;
            }
    }

    final void setTransparentColor(Image image) {
        mTransparentColor = getTransparentColor(image);
    }

    static int getTransparentColor(Image image) {
        // The shared FastGraphics is used only to reach the bitmap behind the image, whose
        // transparent color is returned.
        return DUMMY_FG.getDangerBitmap(image).getTransparentColor();
    }

}
