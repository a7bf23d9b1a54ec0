/*
 * Shows the current clock time as bold text in a view that sizes itself to the string. The
 * constructor registers with Clock and reads the first time, and receiveEvent re-reads it on one
 * event type. update stores the new string before resizeToFit, so the size always follows the
 * latest text. When right-aligned, resizing keeps the right edge fixed and paint draws the text
 * flush right.
 */
package danger.ui;

import danger.app.Event;
import danger.system.Clock;

public class ClockView extends StatusView {

    private String mTimeString;
    private boolean mRightAlign, mInChooser;
  
    public ClockView() {
        setAcceptFocus(false);
        Clock.RegisterListener(this);
        update();
    }

    public void paint(Pen pen) {
        Font font = getFont();
        Font font2 = getFont(true);
        boolean enabled = isEnabled();
        boolean focused = isFocused();
  
        int color = mStyle.getTextColor(enabled, focused);
        pen.setColor(color);
        pen.setTextOutlineColor(mStyle.getTextOutlineColor(enabled, focused));
        pen.setFont(font);
        int x = 0;
        if (mRightAlign) {
            // Measures and places the baseline with getFont(true), the same font resizeToFit uses,
            // so the text position matches the view size.
            x = getWidth() - font2.getWidth(mTimeString);
        }
        pen.drawText(x, font2.getAscent(), mTimeString);
    }

    public boolean receiveEvent(Event e) {
        switch (e.type) {
        // Only this event type re-reads the time, and every event is still passed to the
        // superclass.
        case -33667:
            update();
            break;
        }
        return super.receiveEvent(e);
    }
  
    protected void onStyleChanged(int mask) {
        resizeToFit();
    }

    private void resizeToFit() {
        Font f = getFont(true);
        int newWidth = f.getWidth(mTimeString);
        int newHeight = f.getAscent() + f.getDescent();
        int oldRight = getRight();
        setSize(newWidth, newHeight);
        if (mRightAlign) {
            // Keeps the right edge in place: an old right of 200 with a new width of 50 puts the
            // left edge at 150.
            setLeft(oldRight - newWidth);
        }
        invalidate();
    }

    private Font getFont() {
        return getFont(mInChooser);
    }

    private Font getFont(boolean inChooser) {
        // Screens at least 240 pixels high get the 14-point variant, and smaller ones get 9
        // points.
        int pt = Screen.getHeight() >= 240 ? 14 : 9;
        if (inChooser) {
            return Font.findBoldSystemFont().findVariant(pt);
        } else {
            return Font.findBoldOutlineSystemFont().findVariant(pt);
        }
    }
  
    private void update() {
        mTimeString = Clock.getTimeString();
        resizeToFit();
    }

    /**
     * Forces an update of the clock's display.
     */
    public void updateTime() {
        update();
    }
  
    void setInChooser(boolean inChooser) {
        mInChooser = inChooser;
    }
  
    public void setRightAlign(boolean rightAlign) {
        this.mRightAlign = rightAlign;
    }
}
