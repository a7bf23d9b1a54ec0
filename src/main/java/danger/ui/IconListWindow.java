/*
 * A borderless popup window that auto-hides when idle and holds one bold-font ListView of menu
 * items. addItem grows the list view until the items reach screen height. adjustHeight then
 * resnaps the window to the list, and it runs again after certain list widget-down events. paint
 * draws a framed, rounded background, then the list, then up and down arrows chosen from the first
 * visible entry and the display-line count.
 */
package danger.ui;

import danger.app.Event;

class IconListWindow extends Window {

    public IconListWindow() {
        // Uses a list width of 140.
        this(140);
    }

    public IconListWindow(int width) {
        addChild(mListView);
        mListView.setPosition(0, 0);
        // Height 10 is only a starting value; addItem resizes the list as items arrive.
        mListView.setSize(width, 10);
        mListView.autoResize(false);
        mListView.setFont(Font.findBoldSystemFont());
        mListView.setHasBorder(false);
        mListView.show();
        setFocusedChild(mListView);

        snapToKids();
        autoHideIfIdle(true);
    }

    public void setValue(int value) {
        mListView.setValue(value);
    }


    public void addItem(MenuItem item) {
        if (mNumDisplayLines == 0) {
            // The visible-line count is fixed once, from the first item's line height: a 160-high
            // screen with 16-high lines gives 10, and later items never change it.
            mNumDisplayLines = Screen.getHeight() / item.getLineHeight();
        }
        mListView.addItem(item);
        mTotalItemsHeight = mListView.itemCount() * item.getLineHeight();
        // The list shrinks to fit its content only while that content fits on screen; after that
        // it keeps its last size and scrolls.
        if (mTotalItemsHeight < Screen.getHeight())
            mListView.setSize(mListView.getWidth(), mTotalItemsHeight);
        adjustHeight();
        invalidate();
    }

    public void paint(Pen pen) {
        Rect r = getBounds();
        pen.push();
        pen.setSize(2, 2);
        r.inset(1, 1);
        pen.setColor(getStyleColor(47));
        pen.drawRoundRect(r, 3, 3);
        r.translate(-1, -1);
        r.left += 1;
        r.top += 1;
        r.inset(1, 1);
        pen.setColor(getStyleColor(0));
        pen.fillRect(r);
        r.inset(-2, -2);
        r.right -= 1;
        r.bottom -= 1;
        pen.setColor(getStyleColor(48));
        pen.drawRoundRect(r, 3, 3);
        pen.pop();

        paintChildren(pen);
        paintArrows(pen, r);
    }

    //
    // Link listview up and down arrows so that they control the listview.
    //

    public boolean eventWidgetDown(int type, Event event)
    {
        boolean result = super.eventWidgetDown(type, event);
        switch (type) {
            case -32:
            case -12:
            case -11:
            case -10:
            case -8:
            case -6:
            case -1:
                // These widget events can change the first visible entry, so the height is
                // recomputed after the superclass has handled them.
                adjustHeight();
                break;
        }
        return result;
    }

    public boolean eventWidgetUp(int type, Event event)
    {
        switch (type) {
            case -20:
            case -19:
            case -4:
            case -3:
		// These widget-up events close the window and are consumed without reaching the
		// superclass.
		hide();
                return true;
        }
        return super.eventWidgetUp(type, event);
    }

    //
    // Size the window based on the number of entries in listview, and ensure has
    // at least one line hanging over the bottom.
    private void adjustHeight() {
        snapToKids();
        if (moreBelow()) {
            setHeight(mTotalItemsHeight);
        }
    }

    //
    // Shrink to fit the kids, but leave borders room
    private void snapToKids() {
        snapToChildren(2, 2, 3, 3);
    }

    // True if there are items above the first visible entry in the listview.
    //
    private boolean moreAbove()
    {
        return (mListView.getFirstVisibleEntry() != 0);
    }

    private boolean moreBelow()
    {
        // Example: 25 items, first visible entry 12 and 10 display lines gives 25 > 22, so entries
        // remain below.
        return (mListView.itemCount() > mListView.getFirstVisibleEntry() + mNumDisplayLines);
    }

//
// Paint the up/down up/down arrows
//

    private void paintArrows(Pen pen, Rect r)
    {
        if (moreAbove()) {
            drawUpArrow(pen, r.getWidth(), r.top + 3);
        }
        if (moreBelow()) {
            // The down arrow sits near the screen's bottom rather than the window's, because
            // adjustHeight can stretch the window past the screen.
            drawDownArrow(pen, r.getWidth(), Screen.getHeight() - 2);
        }
    }

    private void drawUpArrow(Pen pen, int cx, int cy)
    {
        Style.drawScrollUpArrow(pen, getStyle(), cx, cy);
    }

    private void drawDownArrow(Pen pen, int cx, int cy)
    {
        Style.drawScrollDownArrow(pen, getStyle(), cx, cy);
    }

    private ListView mListView = new ListView();
    private int mNumDisplayLines;
    private int mTotalItemsHeight;
}
