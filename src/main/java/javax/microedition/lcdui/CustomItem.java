/*
 * Bridges an application-drawn item to a platform View: the anonymous View paints through the
 * mBuffer bitmap and passes translated raw keys to the key callbacks, while layout asks the
 * abstract content-size getters through the getIndividual methods. mBuffer is shared between paint
 * and resizing and is only touched under the display lock. The form reaches the view through
 * getDangerView.
 */
package javax.microedition.lcdui;

import danger.app.Event;
import danger.midlet.GameAction;
import danger.system.KeyboardManager;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.View;

/**
 * An Item whose content the application draws and whose keys it handles. The content is drawn
 * into an off-screen bitmap of the view's size, then copied to the screen.
 */
public abstract class CustomItem extends Item {

    protected static final int TRAVERSE_HORIZONTAL = 1;
    protected static final int TRAVERSE_VERTICAL = 2;
    protected static final int KEY_PRESS = 4;
    protected static final int KEY_RELEASE = 8;
    protected static final int KEY_REPEAT = 0x10;
    protected static final int POINTER_PRESS = 0x20;
    protected static final int POINTER_DRAG = 0x40;
    protected static final int POINTER_RELEASE = 0x80;
    protected static final int NONE = 0;

    /**
     * Built from this item once; getGameAction maps key codes through it.
     */
    private final GameAction mGameAction = GameAction.getGameAction(this);

    /**
     * Replaced whenever the view's size changes.
     */
    private Bitmap mBuffer;

    private final View mView = new View() {

        public void paint(Pen pen) {
            int w = getWidth(), h = getHeight();
            // A view with no area gets no buffer and no paint call.
            if (w <= 0 || h <= 0)
                return;
            Graphics g;
            synchronized (getDisplayLock()) {
                // Example: a view that grows from 100x20 to 120x20 gets a new 120x20 bitmap,
                // filled over its whole area, and sizeChanged(120, 20) runs before the
                // application's paint.
                boolean resized = (mBuffer == null || mBuffer.getWidth() != w || mBuffer.getHeight() != h);
                if (resized) {
                    mBuffer = new Bitmap(w, h);
                    Pen bufferPen = mBuffer.createPen();
                    bufferPen.setColor(0x00FFFFFF);
                    bufferPen.fillRect(0, 0, w, h);
                }
                // A fresh Graphics each time, so every paint starts from the default state.
                g = GraphicsFactory.getDefaultFactory().newDisplayGraphics(mBuffer);
                // Called inside the lock once the new buffer and its Graphics exist, so the
                // subclass sees the new size before it paints.
                if (resized)
                    sizeChanged(w, h);
            }
            // The application's paint runs outside the display lock; only the buffer swap and the
            // copy to the screen hold it.
            CustomItem.this.paint(g, w, h);
            synchronized (getDisplayLock()) {
                pen.drawBitmap(0, 0, mBuffer);
            }
        }

        // Keys reach the item and then go on, so the form still moves the focus.

        public boolean eventRawKeyDown(int rawKey, Event event) {
            // translate gives 0 for keys with neither a character nor a device code, and those
            // never reach the item's callbacks.
            int key = translate(rawKey);
            if (key != 0)
                keyPressed(key);
            return super.eventRawKeyDown(rawKey, event);
        }

        public boolean eventRawKeyRepeat(int rawKey, Event event) {
            int key = translate(rawKey);
            if (key != 0)
                keyRepeated(key);
            return super.eventRawKeyRepeat(rawKey, event);
        }

        public boolean eventRawKeyUp(int rawKey, Event event) {
            int key = translate(rawKey);
            if (key != 0)
                keyReleased(key);
            return super.eventRawKeyUp(rawKey, event);
        }
    };

    protected CustomItem(String label) {
        setLabel(label);
        // Without focus the view would get none of the raw key events below.
        mView.setAcceptFocus(true);
    }

    public int getGameAction(int keyCode) {
        return mGameAction.getGameAction(keyCode);
    }

    /**
     * Only the three key modes are reported, matching the three raw key handlers; there are no
     * pointer or traversal modes, and traverse always returns false.
     */
    protected final int getInteractionModes() {
        return KEY_PRESS | KEY_RELEASE | KEY_REPEAT;
    }

    protected abstract int getMinContentWidth();

    protected abstract int getMinContentHeight();

    protected abstract int getPrefContentWidth(int height);

    protected abstract int getPrefContentHeight(int width);

    protected void sizeChanged(int w, int h) {
    }

    /**
     * itemLayoutChanged makes layout ask the getIndividual size methods again, which call the
     * subclass's getMinContent and getPrefContent methods.
     */
    protected final void invalidate() {
        synchronized (getDisplayLock()) {
            itemLayoutChanged();
        }
    }

    protected abstract void paint(Graphics g, int w, int h);

    protected final void repaint() {
        mView.invalidate();
    }

    protected final void repaint(int x, int y, int w, int h) {
        // Turns width and height into right and bottom edges: repaint(10, 5, 20, 8) invalidates
        // from (10, 5) to (30, 13).
        mView.invalidate(x, y, x + w, y + h);
    }

    /**
     * Returning false means the item never keeps the focus for internal traversal.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
                               int[] visRect_inout) {
        return false;
    }

    protected void traverseOut() {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    // /// impl methods

    /**
     * The character of a raw key, else its device key code; 0 for keys with neither.
     */
    private static int translate(int rawKey) {
        int key = KeyboardManager.translateKey(rawKey, 0);
        if (key == 0)
            key = GameAction.translateWidgetOrModifier(rawKey);
        return key;
    }

    int getIndividualMinimumWidth() {
        return getMinContentWidth();
    }

    int getIndividualMinimumHeight() {
        return getMinContentHeight();
    }

    int getIndividualDefaultPreferredWidth() {
        // Each preferred dimension is asked for given the other one, here mPreferredHeight, as
        // getPrefContentWidth takes a height.
        return getPrefContentWidth(mPreferredHeight);
    }

    int getIndividualDefaultPreferredHeight() {
        return getPrefContentHeight(mPreferredWidth);
    }

    View getDangerView() {
        return mView;
    }
}
