/*
 * Shows a caption and a progress bar in a borderless strip directly under a text field, while
 * routing that field's key, shortcut, pulse and widget input back to the field so it stays usable
 * during the wait. The parent field's bounds drive layout() for position and width. Widget presses
 * hide the strip before the field handles them. While the bar's value is below zero, each periodic
 * pulse advances the bar's state, and the pulse is then forwarded to the field.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;

public class ListSelectProgressWindow extends Window {
    /**************************************************************************
     **                              Members                                 **
     **************************************************************************/

    private TextField mParent;

    private StaticTextBox mCaption;
    private ProgressBar mProgressBar;

    /**************************************************************************
     **                           Methods: Public                            **
     **************************************************************************/

    static public ListSelectProgressWindow createAddressBookSearchProgressWindow(TextField parent) {
        // The caption is the system string for searching the address book, taken from the resource
        // database.
        return new ListSelectProgressWindow(parent, ResourceDatabase.getSysString(SystemStrings.ID_SEARCHING_ADDRESS_BOOK));
    }

    public ListSelectProgressWindow(TextField parent, String caption) {
        // The cast makes the call go to the CharSequence constructor rather than back to this one.
        this(parent, (CharSequence)caption);
    }

    public ListSelectProgressWindow(TextField parent, CharSequence caption) {
        super();

        mParent = parent;

        mCaption = new StaticTextBox();
        mCaption.setHasBorder(false);
        // With auto-resize on, the caption's height follows its text, and layout() derives the
        // window height from that height.
        mCaption.setAutoResize(true);
        mCaption.setFont(Font.findFont("Bort7"));
        mCaption.setText(caption);
        mCaption.setTransparent(true);
        addChild(mCaption);
        mCaption.show();

        mProgressBar = new ProgressBar(0, -1, 100);
        addChild(mProgressBar);
        mProgressBar.show();
    }

    public boolean willPassEventToWindow(Event event, Window sourceWin) {
        // Only events sent to the parent field's own window can be diverted here; events for any
        // other window are refused.
        if (sourceWin != mParent.getWindow())
            return false;

        // Key, shortcut, pulse and widget events pass to this window, and its handlers forward
        // them to the field; every other event type stays with the source window.
        switch (event.type) {
            case EventType.EVENT_KEY_REPEAT:
            case EventType.EVENT_PERIODIC_PULSE:
            case EventType.EVENT_KEY_HELD:
            case EventType.EVENT_SHORTCUT:
            case EventType.EVENT_WIDGET_HELD:
            case EventType.EVENT_WIDGET_DOWN:
            case EventType.EVENT_WIDGET_UP:
            case EventType.EVENT_KEY_DOWN:
            case EventType.EVENT_KEY_UP:
                return true;

            default:
                return false;
        }
    }

    /**
     * Example with a 200-pixel field and a 12-pixel caption: caption width 125, window height 16,
     * caption y (16-3-12)/2+2 = 2, bar width 200-125-10 = 65, bar x 135 and y 1.
     */
    public void layout() {
        // Position window.
        Rect rr = mParent.localToGlobal(mParent.getBounds());
        // Starting 3 pixels above the field's bottom edge makes the strip overlap the field
        // slightly, so the two read as one shape.
        setPosition(rr.left, rr.bottom - 3);
        RectCache.release(rr);
        setWidth(mParent.getWidth());
        // Set both arbitrarily for now.
        mCaption.setWidth(getWidth() * 5 / 8);
        setHeight(mCaption.getHeight() + 4);
        // Position to the left and let the right be variable.
        mCaption.setPosition(4, (getHeight() - 3 - mCaption.getHeight()) / 2 + 2);
        mProgressBar.setWidth(getWidth() - mCaption.getWidth() - 10);
        mProgressBar.setPosition(getWidth() - mProgressBar.getWidth(), 1);
    }

    public void setProgress(int progress) {
        mProgressBar.setValue(progress);
        // Invalidating forces a repaint, so the new value shows on the next paint.
        mProgressBar.invalidate();
    }

    public boolean eventKeyDown(char c, Event e) {
        return mParent.eventKeyDown(c, e);
    }
    public boolean eventKeyHeld(char c, Event e) {
        return mParent.eventKeyHeld(c, e);
    }
    public boolean eventKeyRepeat(char c, Event e) {
        return mParent.eventKeyRepeat(c, e);
    }
    public boolean eventKeyUp(char c, Event e) {
        return mParent.eventKeyUp(c, e);
    }
    public boolean eventShortcut(char c, Event e) {
        return mParent.eventShortcut(c, e);
    }

    public boolean eventWidgetUp(int button, Event e) {
        // A press, release or hold dismisses the progress strip before the field handles it; key
        // events leave the strip showing.
        hide();
        return mParent.eventWidgetUp(button, e);
    }

    public boolean eventWidgetDown(int button, Event e) {
        hide();
        return mParent.eventWidgetDown(button, e);
    }

    public boolean eventWidgetHeld(int button, Event e) {
        hide();
        return mParent.eventWidgetHeld(button, e);
    }

    public boolean eventPeriodicPulse(int sinceLastPulse) {
        // A negative value is the only case in which the pulse moves the bar itself; the field
        // always receives the pulse and gives the return value.
        if (mProgressBar.getValue() < 0)
            mProgressBar.advanceState();
        return mParent.eventPeriodicPulse(sinceLastPulse);
    }

    public void paint(Pen pen) {
        // Overpaint the border, which is thick on the right and bottom.
        pen.setColor(mStyle.getColor(28));
        // The background fill starts at y 1, and the two points mark the top row just inside each
        // corner.
        pen.fillRect(0, 1, getWidth(), getHeight());
        pen.drawPoint(2, 0);
        pen.drawPoint(getWidth() - 3, 0);

        paintChildren(pen);

        // Draw the thick border w/ fancy corners.
        Rect r = getBounds();
        // The frame rectangle is the bounds inset by 1, then widened one pixel to the left and
        // raised 4, so the top edge of the 2-pixel rounded frame lies above the strip.
        r.inset(1);
        r.left--;
        r.top -= 4;
        pen.setColor(mStyle.getFrameColor(true));
        pen.setSize(2, 2);
        pen.drawRoundRect(r, 3, 3);
        pen.setSize(1, 1);
        RectCache.release(r);
    }
}
