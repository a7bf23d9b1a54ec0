package danger.ui;

import danger.app.Event;
import danger.system.Preferences;
import danger.util.ActiveList;
import danger.util.ArrayUtils;
import danger.util.StringUtils;

public class ActiveListView extends View implements ActiveList.Delegate,
        ToolTipOwner {

    /**
     * Width of border
     */
    private static final int BORDER_WIDTH = 2;

    /**
     * Corner size of border
     */
    private static final int CORNER_SIZE = 3;

    /**
     * Percent of the item height below which a partially visible item is not
     * drawn.
     */
    private static final int MINIMUM_DRAWN_ITEM_HEIGHT_PERCENT = 20;

    /**
     * Percent of the height of the widget to be used for context.
     */
    private static final int CONTEXT_PERCENT = 20;

    private ActiveList mList;
    private int mItemHeight;
    private Scrollbar mScrollbar;
    private boolean mHasBorder;
    private boolean mAutoResize;
    private Object mLastItemFocused;

    private int mVerticalOffset;
    private int mFocusedItem;
    private Object[] mItemsToPaint;

    public ActiveListView() {
        this(0, 0, 0, 0);
    }

    public ActiveListView(Rect frame) {
        this(frame.left, frame.top, frame.right, frame.bottom);
    }

    public ActiveListView(int left, int top, int right, int bottom) {
        super();

        setPosition(left, top);
        setSize(right - left, bottom - top);

        mList = null;
        mItemHeight = 12;
        mVerticalOffset = -BORDER_WIDTH;
        mFocusedItem = -1;
        setAcceptFocus(true);

        mScrollbar = new Scrollbar(false, this);
        mHasBorder = true;
        mAutoResize = false;
        mLastItemFocused = null;

        mItemsToPaint = new Object[ArrayUtils.idealObjectArrayLength(10)];
    }

    public Scrollbar getScrollBar() {
        return mScrollbar;
    }

    public final ActiveList getList() {
        return mList;
    }

    /**
     * Detaching from the old list first means its callbacks no longer arrive. Setting focus to -1
     * makes the update select the first row of the new list.
     */
    public synchronized final void setList(ActiveList list) {
        // make sure there's an actual change
        if (list == mList)
            return;

        // detach from old list
        if (mList != null)
            mList.removeDelegate(this);

        // change to new list
        mList = list;
        if (list != null)
            list.addDelegate(this);

        // change simple parameters
        mFocusedItem = -1;

        // setup the new list parameters
        updateVitalsAndInvalidate();

    }

    public synchronized final void setItemHeight(int height) {
        if (height <= 0) {
            throw new IllegalArgumentException("height <= 0");
        }

        // keep the same start index and element, but track the offset change
        int row = mVerticalOffset / mItemHeight;
        mItemHeight = height;
        mVerticalOffset = row * height;

        // setup the new list parameters
        updateVitalsAndInvalidate();
    }

    public synchronized final void setHasScrollbar(boolean hasScrollbar) {
        // ensure to make a change
        if (hasScrollbar) {
            if (mScrollbar != null)
                return;
            // A scrollbar without a border floats. Scrollbar and auto-resize exclude each other,
            // so adding one turns auto-resize off.
            mScrollbar = new Scrollbar(!mHasBorder, this);
            mAutoResize = false;
        } else {
            if (mScrollbar == null)
                return;
            mScrollbar = null;
        }
        updateVitalsAndInvalidate();
    }

    public final boolean getHasScrollbar() {
        return mScrollbar != null;
    }

    public synchronized final void setHasBorder(boolean hasBorder) {
        // make sure there's an actual change
        if (hasBorder == mHasBorder)
            return;

        // change simple parameters
        mHasBorder = hasBorder;

        // if there's a scrollbar, make sure it's floating if there's
        // no border (backwards is ok)
        if (mScrollbar != null)
            mScrollbar.setFloating(!hasBorder);

        // setup the new list parameters
        updateVitalsAndInvalidate();
    }

    public final boolean getHasBorder() {
        return mHasBorder;
    }

    public synchronized final void setAutoResize(boolean resize) {
        // make sure there's an actual change
        if (resize == mAutoResize)
            return;

        // change simple parameters
        mAutoResize = resize;

        // adjust to change
        if (resize) {
            mScrollbar = null;
            updateVitalsAndInvalidate();
        }
    }

    public final boolean getAutoResize() {
        return mAutoResize;
    }

    /**
     * Sizes the view to fit every row exactly. For example, 5 rows of 12 with a border give 5 * 12
     * + 2 * 2 = 64, and the offset is reset to the top.
     */
    public synchronized final void snapHeight() {
        // find desired height
        int count = getListSize();
        int height = mItemHeight * count;
        if (mHasBorder) {
            height += 2 * BORDER_WIDTH;
            mVerticalOffset = -BORDER_WIDTH;
        } else {
            mVerticalOffset = 0;
        }

        // snap to it
        setHeight(height);
    }

    public synchronized final Object getFocusedItem() {
        int index = mFocusedItem;
        if (index == -1) {
            return null;
        } else {
            return mList.getItem(index);
        }
    }

    public synchronized final boolean setFocusedItem(Object o) {
        // simple nulls
        if (mList == null)
            return false;

        // find expected index
        int index = mList.eqIndexOf(o);
        if (index == -1) {
            return false;
        } else {
            setFocus(index);
            return true;
        }
    }

    public synchronized final int getFocus() {
        return mFocusedItem;
    }

    /**
     * Throws for any index on an empty list. Otherwise focus moves by the difference, so it goes
     * through the same clamping and focus callbacks.
     */
    public synchronized final void setFocus(int index) {
        int count = getListSize();
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index out of range");
        } else {
            moveFocus(index - mFocusedItem);
        }
    }

    public boolean eventWidgetDown(int type, Event event) {
        boolean response = false;
        switch (type) {
        case -12:
            // modifier jumps to the end
            if (event.modifierIsActive(2)) {
                response = pageToEnd();
            } else {
                response = pageFocus(event.getWheelCount());
            }
            break;

        case -10:
        case -1:
            // modifier jumps to the end
            if (event.modifierIsActive(2)) {
                response = pageToEnd();
            } else {
                response = moveFocus(event.getWheelCount());
            }
            break;

        case -8:
            // modifier jumps to the end
            if (event.modifierIsActive(2)) {
                response = pageToEnd();
                break;
            }

            if (Preferences.getDpadMatchesTrackball()
                    || event.modifierIsActive(64)) {
                // force to one item
                response = moveFocus(1);
            } else {
                response = pageFocus(event.getWheelCount());
            }
            break;

        case -6:
            // modifier jumps to the start
            if (event.modifierIsActive(2)) {
                response = pageToHome();
                break;
            }

            if (Preferences.getDpadMatchesTrackball()
                    || event.modifierIsActive(64)) {
                // force to one item
                response = moveFocus(-1);
            } else {
                response = pageFocus(-event.getWheelCount());
            }
            break;

        case -32:
            if (event.modifierIsActive(64)) {
                // vertical scrolling
                int mods = event.getVerticalCount();
                if (mods != 0) {
                    if (mScrollbar != null) {
                        // change scroll bar
                        if (mods > 0) {
                            mScrollbar.updateScrollDown(mods);
                        } else {
                            mScrollbar.updateScrollUp(mods);
                        }

                        // track it with the list
                        mods *= mScrollbar.getAccelerationFactor();
                        response = moveFocus(mods);
                    } else {
                        response = moveFocus(mods);
                    }
                }
            }
            break;
        }

        // default response
        if (response) {
            return true;
        } else {
            return super.eventWidgetDown(type, event);
        }
    }

    public boolean eventWidgetUp(int type, Event event) {
        boolean response = false;
        switch (type) {
        case -10:
        case -1:
            // modifier jumps to the start
            if (event.modifierIsActive(2)) {
                response = pageToHome();
            } else {
                response = moveFocus(-event.getWheelCount());
            }
            break;

        case -11:
            // modifier jumps to the start
            if (event.modifierIsActive(2)) {
                response = pageToHome();
            } else {
                response = pageFocus(-event.getWheelCount());
            }
            break;

        case -2:
            itemActivated(getFocusedItem());
            return true;
        }

        // try default
        if (response) {
            return true;
        } else {
            return super.eventWidgetUp(type, event);
        }
    }

    public boolean eventKeyUp(char c, Event event) {
        // check key press
        switch (c) {

        case '\r':
            itemActivated(getFocusedItem());
            return true;
        }

        // try default
        return super.eventKeyUp(c, event);
    }

    public boolean eventShortcut(char c, Event event) {
        // check key press
        switch (c) {

        case '\u0013':
            if (pageToHome()) {
                return true;
            }
            break;

        case '\u0014':
            if (pageToEnd()) {
                return true;
            }
            break;
        }

        // try default
        return super.eventShortcut(c, event);
    }

    public boolean pageToHome() {
        // list size works if we don't have enough items
        return moveFocus(-getListSize());
    }

    public boolean pageToEnd() {
        // list size works if we don't have enough items
        return moveFocus(getListSize());
    }

    public synchronized void paint(Pen pen) {
        // check sizes
        int width = getWidth();
        int height = getHeight();

        // erase background
        if (!isTransparent()) {
            pen.setColor(mStyle.getColor(0));
            pen.fillRect(0, 0, width, height);
        }

        // array to paint all items
        int arraySize = getMaxVisibleItems() + 1;
        if (mItemsToPaint.length != arraySize) {
            if (mItemsToPaint.length < arraySize || mItemsToPaint.length > 3 * arraySize) {
                mItemsToPaint = new Object[arraySize];
            }
        }

        // loop until we make it through without a hiccup. Since we
        // do vertical scroll adjustment in one place, and do item
        // painting, and always do so whenever the list size changes,
        // we are always going to get a list size error if any
        // when painting
        while (true) {
            // paint the empty state if there's nothing to show
            int count = getListSize();
            if (count == 0) {
                paintEmptyList(pen, width, height);
                return;
            }

            // bounds of visible items, with vertical overflow
            int offset = -mVerticalOffset;
            int start = (-offset + (mHasBorder ? BORDER_WIDTH : 0)) / mItemHeight;
            int visCount = arraySize;
            int end = start + visCount;
            if (end > count) {
                end = count;
                visCount = end - start;
            }

            // read it all in at once
            try {
                mList.getItems(start, end, mItemsToPaint, 0);
            } catch (IndexOutOfBoundsException e) {
                // something's wrong with our list size. Get the list
                // out of whatever mess has happened
                updateVitalsAndInvalidate();
                continue;
            }

            // paint border
            if (mHasBorder) {
                pen.setSize(BORDER_WIDTH, BORDER_WIDTH);
                pen.setColor(mStyle.getColor(28));
                int bottom = offset + count * mItemHeight + 1;
                int right = width - BORDER_WIDTH;
                if (mScrollbar != null && mList.size() > getMaxVisibleItems()) {
                    right -= mScrollbar.getWidth();
                }
                pen.drawRoundRect(0, offset - BORDER_WIDTH, right
                        + BORDER_WIDTH - 1, bottom, CORNER_SIZE, CORNER_SIZE);
            }

            // paint scrollbar as needed
            if (mScrollbar != null && mList.size() > getMaxVisibleItems()) {
                int right = width - mScrollbar.getWidth();
                pen.offset(right, 0);
                mScrollbar.paint(pen);
                pen.offset(-right, 0);
            }

            // draw each item, except in cases where an item would be drawn
            // very small at top or bottom
            pen.setSize(1, 1);
            int left = mHasBorder ? BORDER_WIDTH : 0;
            int right = left + getContentWidth();
            int vertical = offset + start * mItemHeight;
            int itemAdjust = 0;
            int avoidSize = mItemHeight * MINIMUM_DRAWN_ITEM_HEIGHT_PERCENT / 100;
            // A top row with no more than 20% of its height showing is skipped. With a 12 pixel
            // item height the limit is 12 * 20 / 100 = 2 pixels. itemAdjust keeps the index into
            // mItemsToPaint lined up, because the array was filled starting at the original start
            // row.
            if (vertical + mItemHeight <= avoidSize) {
                start++;
                itemAdjust = 1;
                vertical += mItemHeight;
            }
            // Trim rows from the bottom whose top edge falls within the minimum drawn height of
            // the view's bottom, so no sliver of a row is drawn there; end > start stops the loop
            // from going below the first row.
            while (offset + (end - 1) * mItemHeight >= height - avoidSize
                    && end > start) {
                end--;
            }
            for (int i = start; i < end; i++) {
                boolean focus = itemIsFocused(i) && isFocused();
                int bottom = vertical + mItemHeight;
                paintItemLine(pen, left, vertical, right, bottom, focus,
                        mItemsToPaint[i - start + itemAdjust]);
                vertical = bottom;

                // save bottom for focused item
                if (focus) {
                    mToolTipY = bottom;
                }
            }

            // done
            break;
        }
    }

    protected boolean itemIsFocused(int index) {
        return index == mFocusedItem;
    }

    /**
     * Narrows the bounds to the focused row's on-screen top and bottom, using top = focus *
     * itemHeight - offset.
     */
    public synchronized Rect getInterestingRect(Rect rect) {
        // start with our normal rect, then subtract off the top and bottom
        // edges of the focused item as best we can
        getBounds(rect);
        int focus = mFocusedItem;
        if (focus != -1) {
            int top = focus * mItemHeight - mVerticalOffset;
            rect.top = top;
            rect.bottom = top + mItemHeight;
        }
        return rect;
    }

    /**
     * Subclasses hear about the update before the view re-clamps and repaints.
     */
    public void onItemUpdated(ActiveList list, Object item, int index) {
        synchronized (ActiveListView.this) {
            if (list != mList)
                return;

            // pass to subclasses, always do
            itemUpdated(item, index == mFocusedItem);

            // change in display if the item size changes
            updateVitalsAndInvalidate();
        }
    }

    public void onItemAdded(ActiveList list, Object item, int index) {
        synchronized (ActiveListView.this) {
            if (list != mList)
                return;

            // check for focus adjustment
            if (index <= mFocusedItem) {
                mFocusedItem++;
                mVerticalOffset += mItemHeight;
            }

            // primarily to notify scroll bar
            updateVitalsAndInvalidate();
        }
    }

    public void onRangeAdded(ActiveList list, Object[] item, int index) {
        synchronized (ActiveListView.this) {
            if (list != mList)
                return;

            // check for focus adjustment
            if (mFocusedItem >= index) {
                int count = item.length;
                mFocusedItem += count;
                mVerticalOffset += count * mItemHeight;
            }

            // primarily to notify scroll bar
            updateVitalsAndInvalidate();
        }
    }

    /**
     * Removing the focused row itself keeps the same index, which now holds the next item. The
     * update clamps it if that was the last row, and reports the new object through itemFocused.
     */
    public void onItemRemoved(ActiveList list, Object item, int index) {
        synchronized (ActiveListView.this) {
            if (list != mList)
                return;

            // check for focus adjustment
            if (index < mFocusedItem) {
                mFocusedItem--;
                mVerticalOffset -= mItemHeight;
            }

            // primarily to notify scroll bar
            updateVitalsAndInvalidate();
        }
    }

    /**
     * When the focused row is inside the removed range, focus moves to index, the row that now
     * follows the range. Example: index 3, count 4, focus 5 gives focus 3 and an offset two rows
     * smaller; focus 9 gives focus 5 and an offset four rows smaller.
     */
    public void onRangeRemoved(ActiveList list, Object[] items, int index) {
        synchronized (ActiveListView.this) {
            if (list != mList)
                return;

            // check for focus adjustment
            if (mFocusedItem >= index) {
                int count = items.length;
                if (mFocusedItem < index + count) {
                    mVerticalOffset -= (mFocusedItem - index) * mItemHeight;
                    mFocusedItem = index;
                } else {
                    mVerticalOffset -= count * mItemHeight;
                    mFocusedItem -= count;
                }
            }

            // primarily to notify scroll bar
            updateVitalsAndInvalidate();
        }
    }

    /**
     * Follows the last focused object to its new index while keeping its on-screen position. If it
     * is gone, focus becomes -1 and the update selects row 0.
     */
    public void onItemsReordered(ActiveList list) {
        synchronized (ActiveListView.this) {
            if (list != mList)
                return;

            // check for focus change (since row might move)
            if (mLastItemFocused != null) {
                // find current on-screen position and the item's new index
                int item = mFocusedItem * mItemHeight - mVerticalOffset;
                int newIndex = list.eqIndexOf(mLastItemFocused);

                // the focused item may no longer be in the list
                if (newIndex == -1) {
                    mLastItemFocused = null;
                }
                // When newIndex is -1 the offset computed below is off the list, and the update
                // clamps it.
                mFocusedItem = newIndex;

                // keep the focused row at the same on-screen position
                mVerticalOffset = (newIndex * mItemHeight) - item;
            }

            // primarily to notify scroll bar
            updateVitalsAndInvalidate();
        }
    }

    /**
     * Removes the border from both sides, and the scrollbar width only while the list is longer
     * than the visible rows, which is also when paint draws the scrollbar.
     */
    protected final int getContentWidth() {
        int border = mHasBorder ? BORDER_WIDTH : 0;
        int right = border;
        if (mScrollbar != null && mList != null
                && mList.size() > getMaxVisibleItems()) {
            right += mScrollbar.getWidth();
        }
        return getWidth() - border - right;
    }

    protected void paintEmptyList(Pen pen, int width, int height) {
        if (mHasBorder) {
            pen.setSize(BORDER_WIDTH, BORDER_WIDTH);
            pen.setColor(mStyle.getColor(28));
            pen.drawRoundRect(0, 0, width - 1, height - 1,
                    CORNER_SIZE, CORNER_SIZE);
        }
    }

    protected void paintItemLine(Pen pen, int left, int top, int right,
            int bottom, boolean selected, Object item) {
        if (selected) {
            paintSelection(pen, left, top, right, bottom);
            pen.setColor(mStyle.getColor(0));
        } else {
            pen.setColor(mStyle.getColor(1));
        }
        Font font = pen.getFont();
        int descent = font.getDescent();
        int height = font.getAscent() + descent;
        // Baseline that centres the text's ascent plus descent between top and bottom.
        int vPos = (top + bottom) / 2 + height / 2 - descent;
        pen.drawText(left + 2, vPos, String.valueOf(item));
    }

    protected void paintSelection(Pen pen, int left, int top, int right,
            int bottom) {
        pen.setColor(mStyle.getColor(30));
        pen.fillRoundRect(left, top, right, bottom, CORNER_SIZE, CORNER_SIZE);
    }

    protected void itemActivated(Object obj) {}
    
    protected void itemFocused(Object obj) {}

    protected void itemUpdated(Object obj, boolean focused) {}

    /**
     * Margin, in pixels, kept between the focused row and the top or bottom edge: 20% of the view
     * height rounded to the nearest whole row, at least one row, plus the border. With a 100 pixel
     * view and 12 pixel rows: (20 + 6) / 12 = 2 rows, which is 24 pixels, or 26 with a border.
     */
    private int getAvoidAmount() {
        int avoidSize = (getHeight() * CONTEXT_PERCENT / 100 + (mItemHeight >> 1))
                / mItemHeight;
        avoidSize *= mItemHeight;

        if (avoidSize < mItemHeight) {
            avoidSize = mItemHeight;
        }

        if (mHasBorder) {
            avoidSize += BORDER_WIDTH;
        }

        return avoidSize;
    }

    protected int getMaxVisibleItems() {
        return getHeight() / mItemHeight;
    }

    protected int getListSize() {
    	ActiveList list = mList;
    	return list == null ? 0 : list.size();
    }

    /**
     * Central update after any change. It clamps focus to 0..count-1, or -1 when the list is
     * empty. It calls itemFocused only when the focused object differs by identity from the last
     * one. It then scrolls to keep the focused row outside the margins and clamps the offset to
     * the list's extent.
     */
    private synchronized void updateVitalsAndInvalidate() {
        int count = getListSize();

        // check for focus change
        int focus = mFocusedItem;
        if (focus >= count) {
            focus = count - 1;
            mFocusedItem = focus;
        } else if (focus < 0) {
            // auto select the first item in the list
            if (count == 0) {
                focus = -1;
            } else {
                focus = 0;
            }
            mFocusedItem = focus;
        }

        // focus change
        Object focusedObj = null;
        if (focus != -1) {
            focusedObj = mList.getItem(focus);
        }
        if (focusedObj != mLastItemFocused) {
            ToolTipHandler.hideToolTipForWindow(getWindow());
            itemFocused(focusedObj);
            mLastItemFocused = focusedObj;
        }

        // Update the tool tip
        mToolTip = getToolTipForItem(getFocusedItem());
        // A tooltip is shown only for non-null, non-empty text.
        mNeedsToolTip = mToolTip != null && mToolTip.length() > 0;
        resetToolTipTimer();

        // resize handling
        if (mAutoResize) {
            snapHeight();
        } else {

            // reference conditions
            int height = mItemHeight;
            int viewHeight = getHeight();
            int avoidSize = getAvoidAmount();

            // vertical offset for the item height
            int vertical = focus * mItemHeight;
            if (vertical - mVerticalOffset < avoidSize) {
                mVerticalOffset = vertical - avoidSize;
            } else {
                if (vertical - mVerticalOffset > viewHeight - avoidSize
                        - mItemHeight) {
                    mVerticalOffset = vertical - viewHeight + avoidSize
                            + mItemHeight;
                }
            }
            // Largest offset that still shows the last row at the bottom. If it is negative the
            // whole list fits, and the view is pinned to the top.
            int realHeight = count * height - viewHeight;
            if (mHasBorder) {
                realHeight += BORDER_WIDTH;
            }

            // vertical offset if the view is scrolled past the end
            if (realHeight < 0) {
                mVerticalOffset = mHasBorder ? -BORDER_WIDTH : 0;
            } else if (mVerticalOffset > realHeight) {
                mVerticalOffset = realHeight;
            } else {
                // check for underflow
                int adjust = mHasBorder ? -BORDER_WIDTH : 0;
                if (mVerticalOffset < adjust) {
                    mVerticalOffset = adjust;
                }
            }

            // update scrollbar
            if (mScrollbar != null) {
                realHeight = count * height;
                if (mHasBorder) {
                    realHeight += 2 * BORDER_WIDTH;
                }
                mScrollbar.setHeight(viewHeight);
                mScrollbar.setData(mVerticalOffset, viewHeight, realHeight);
            }
        }

        // repaint us for the offset change
        invalidate();
    }

    /**
     * Returns true only if focus really changed after clamping. A move past either end stops on
     * the first or last row, which pageToHome and pageToEnd rely on when they pass the full list
     * size.
     */
    protected boolean moveFocus(int dir) {
        if (dir == 0) {
            return false;
        }

        // move focus and redraw
        synchronized (ActiveListView.this) {
            int old = mFocusedItem;
            mFocusedItem += dir;
            updateVitalsAndInvalidate();
            if (mFocusedItem == old) {
                return false;
            }
            return true;
        }
    }

    /**
     * The first page step moves focus only to the row at the bottom (or top) margin of what is
     * visible now, and uses up one unit of dir. Any remaining units move by a full view of rows
     * each. If the end of the list is already in view, focus goes straight to the last (or first)
     * row.
     */
    private boolean pageFocus(int dir) {
        if (dir == 0) {
            return false;
        }

        synchronized (ActiveListView.this) {
            // find out distance to "end" based on direction, and stop
            // at last visible item, or first view item
            int selection = mFocusedItem;
            int offset = mFocusedItem * mItemHeight - mVerticalOffset;
            if (dir > 0) {
                int viewHeight = getHeight();
                int count = getListSize();
                if (count * mItemHeight - mVerticalOffset < viewHeight) {
                    selection = count - 1;
                    dir = 0;
                } else {
                    int avoidSize = getAvoidAmount();
                    int bottom = viewHeight - avoidSize - mItemHeight;
                    if (offset < bottom) {
                        // Index of the row covering the bottom margin line, rounded up. For
                        // example, offset 0, bottom 60, height 12 gives (0 + 60 + 11) / 12 = 5.
                        selection = (mVerticalOffset + bottom + mItemHeight - 1)
                                / mItemHeight;
                        dir--;
                    }
                }
            } else {
                if (mVerticalOffset <= 0) {
                    selection = 0;
                    dir = 0;
                } else {
                    int avoidSize = getAvoidAmount();
                    if (offset > avoidSize) {
                        selection = (mVerticalOffset + avoidSize) / mItemHeight;
                        dir++;
                    }
                }
            }

            return moveFocus(selection - mFocusedItem + getMaxVisibleItems()
                    * dir);
        }
    }

    /**
     * 0 for an empty list. Otherwise this is the row at the top edge, with the border taken into
     * account.
     */
    protected int getFirstVisibleItemIndex() {
        if (getListSize() == 0)
            return 0;

        int count = (mVerticalOffset + (mHasBorder ? BORDER_WIDTH : 0))
                / mItemHeight;

        return count;
    }

    // ===== Tooltip support ============================================= //

    // CharSequence that appears in the tooltip
    protected CharSequence mToolTip;
    // whether the Tooltip needs to display
    boolean mNeedsToolTip;
    // timer to decide based on dwell time whether to display the Tooltip
    ToolTipHandler mToolTipHandler = null;
    // best # of lines for the ToolTIp to paint
    int mMaxToolTipLines;
    // Vertical location of the bottom of the current focused item
    protected int mToolTipY;

    public final void setToolTip(CharSequence toolTip) {
        mToolTip = StringUtils.stringOrSpannedString(toolTip);
        if (null != toolTip) {
            mNeedsToolTip = true;
        }
    }

    public final boolean hasToolTip() {
        return null != mToolTip;
    }

    public void showToolTip() {
        if (mNeedsToolTip) {
            int x = localToGlobalH(10);
            int y = localToGlobalV(mToolTipY);
            ToolTipWindow.showToolTip(mToolTip, x, y, mMaxToolTipLines, getWindow());
        }
    }

    public void setMaxToolTipLines(int maxLines) {
        mMaxToolTipLines = maxLines;
    }

    public final int getMaxToolTipLines(int maxLines) {
        return mMaxToolTipLines;
    }

    public void takeFocus(boolean hasDirection) {
        super.takeFocus(hasDirection);
        resetToolTipTimer();
    }

    private void resetToolTipTimer() {
        if (mToolTipHandler == null) {
            mToolTipHandler = new ToolTipHandler(this);
        }
        mToolTipHandler.resetTimer();
    }

    /**
     * The handler is dropped here. resetToolTipTimer creates a new one when focus returns or the
     * list changes.
     */
    public void loseFocus() {
        if (mToolTipHandler != null) {
            mToolTipHandler.stopTimer();
            mToolTipHandler = null;
        }
        super.loseFocus();
    }

    public void onHide() {
        super.onHide();
        ToolTipHandler.hideToolTipForWindow(getWindow());
    }

    /**
     * Returns the tooltip text for the given item, or null if no tooltip
     * should be shown. Subclasses may override this.
     */
    protected CharSequence getToolTipForItem(Object item) {
    	return null;
    }

}
