/*
 * Keeps an ordered list of layers, with index 0 frontmost, and paints them through a view window
 * onto a Graphics. Every list change and every paint holds the same lock as Layer, the current
 * Application object. Appending or inserting a layer that is already present moves it rather than
 * adding it twice.
 */
package javax.microedition.lcdui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayerManager {
    
    /**
     * list of all layers arranged in ascending order from front to back.
     */
    private final Vector mLayers = new Vector();
    
    private int mViewX;
    private int mViewY;
    private int mViewWidth = 32767;
    private int mViewHeight = 32767;
    
    public void append(Layer layer) {
        if (layer == null) {
            throw new NullPointerException("null layer");
        }
        synchronized (Layer.getLayerLock()) {
            mLayers.removeElement(layer);
            mLayers.addElement(layer);
        }
    }

    public void insert(Layer layer, int index) {
        if (layer == null) {
            throw new NullPointerException("null layer");
        }
        synchronized (Layer.getLayerLock()) {
            int numLayers = mLayers.size();
            boolean layerPresentAlready = mLayers.contains(layer);
    
            // A layer already in the list is removed before reinsertion, so the list is one
            // shorter and the highest valid index is size-1, while a new layer may go at size. For
            // example, with 3 layers a new one accepts 0 to 3 and an existing one 0 to 2.
            if (index < 0
                || index > numLayers && !layerPresentAlready
                || index > numLayers - 1 && layerPresentAlready) {
                throw new IndexOutOfBoundsException("invalid index : " + index);
            }
            mLayers.removeElement(layer);
            mLayers.insertElementAt(layer, index);
        }
    }

    public Layer getLayerAt(int index) {
            synchronized (Layer.getLayerLock()) {
                return (Layer) mLayers.elementAt(index);
            }
    }

    public int getSize() {
        synchronized (Layer.getLayerLock()) {
            return mLayers.size();
        }
    }

    public void remove(Layer layer) {
        if (layer == null) {
            throw new NullPointerException("null layer");
        }
        synchronized (Layer.getLayerLock()) {
            mLayers.removeElement(layer);
        }
    }

    public void paint(Graphics g, int x, int y) {
        synchronized (Layer.getLayerLock()) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // The clip is narrowed to the view window placed at (x, y), and the origin is shifted
            // so the view's top-left (mViewX, mViewY) lands at (x, y); both changes are undone
            // after painting.
            g.clipRect(x, y, mViewWidth, mViewHeight);
            g.translate(x - mViewX, y - mViewY);
            // Painting runs from the last index down to 0, so back layers are drawn first and
            // front layers cover them.
            for (int i = mLayers.size() - 1; i >= 0; i--) {
                Layer layer = (Layer) mLayers.elementAt(i);
                layer.paint(g);
            }
            g.translate(mViewX - x, mViewY - y);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public void setViewWindow(
        int vx,
        int vy, 
        int width,
        int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("invalid width/height");
        }
        synchronized (Layer.getLayerLock()) {
            mViewX = vx;
            mViewY = vy;
            mViewWidth = width;
            mViewHeight = height;
        }
    }

}
