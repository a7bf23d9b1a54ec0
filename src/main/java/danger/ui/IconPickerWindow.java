package danger.ui;

import danger.app.Event;

/**
 * A Window used to display a menu of icons (specified in an icon
 * picker). Used on its own, the icon picker window is the cornerstone
 * of a simple icon picker widget (see {@link danger.ui.IconPicker}).
 * This window can also be embedded with other prompt widgets into a
 * more elaborate icon picker.
 *
 */

public class IconPickerWindow extends Window {

    IconPickerData mPickerData;
    
    // The maximum number of rows and columns currently displayed,
    // based on the number of entries.
    int mNumRows;
    int mNumColumns;

    // The pixel size of each row and column, calculated from the
    // icon cell height and width plus padding.
    int mRowHeight;
    int mColumnWidth;

    // true if this popup window has to be scrolled
    boolean mShowArrows;

    // The entry this popup window is currently set to.
    int mCurrentSelection;
    
    static final int EVENT_CAPTURE_SELECTED   = -1;
    static final int EVENT_ICON_SELECTED      = -2;
    static final int EVENT_WINDOW_DISMISSED   = -3;
    static final int EVENT_PICKER_DISMISSED   = -4;
    
    /**
     * Constructs an icon picker window from the given icon picker.
     * The window is sized according to the icon cell size of the
     * picker. All events from the window are delivered to the
     * picker's event listener.
     */
    public IconPickerWindow(IconPicker picker)
    {
        this((IconPickerData) picker);
    }

    IconPickerWindow(IconPickerData data)
    {
        mPickerData  = data;
        // Each cell has 2 pixels of padding on both sides, so a 16-pixel icon gives a 20-pixel
        // row.
        mRowHeight   = 2 + data.getIconCellHeight() + 2;
        mColumnWidth = 2 + data.getIconCellWidth() + 2;

        // The rect is borrowed from RectCache and must be released after use; calcSize fills in
        // every edge, so the uninitialized rect needs no reset.
        Rect r = RectCache.uninitialized();
        calcSize(r);
        setSize(r.getWidth(), r.getHeight());
        RectCache.release(r);
        // The selection is copied once at construction; later changes in the picker data are not
        // seen here.
        setCurrentSelection(mPickerData.getCurrentSelection());
        autoHideIfIdle(true);
    }

    int getCurrentSelection() {
        return mCurrentSelection;
    }

    void setCurrentSelection(int which) {
        mCurrentSelection = which;
    }

    void calcSize(Rect r)
    {
        int total_icons = mPickerData.getIconCount();
        int total_columns;

        r.left = r.top = 0;

	// When there are more icons than rows allowed, only getMaxRows rows show and room is kept
	// above and below them for the scroll arrows.
	if (total_icons > mPickerData.getMaxRows()) {
	    // We are going to draw scroll arrows in addition to the menu rows
	    mNumRows = mPickerData.getMaxRows();
	    mShowArrows = true;
            r.bottom = 2*(Style.getScrollArrowHeight() +2);
	} else {
            r.bottom = 2;            
	    mNumRows = total_icons;
	}

	// Determine the number of columns to display and the number of
	// rows.
	total_columns = mPickerData.getMaxColumns();
	mNumColumns = 1;
	// This picks the widest column count, up to getMaxColumns, that the icons can fill across
	// every visible row. For example, 7 icons with 3 rows and at most 4 columns gives 2 columns,
	// since 7 < 12 and 7 < 9 but 7 >= 6. With 0 icons, mNumRows is 0, the test passes at once and
	// the maximum is taken.
	for(int i = total_columns; i >= 1; i--) {
	    if (total_icons >= (mNumRows * i)) {
		mNumColumns = i;
		break;
	    }
	}
    
	r.bottom += mRowHeight * mNumRows;
	r.bottom += 5; // leave 5 pixels of margin space

	// Width is the column width computed from the icon width
	r.right = mColumnWidth * mNumColumns;
        
	// This adds a fixed 7 pixels for the left and right margins around the grid.
	r.right += 7;	// horizontal margins
    }

    public void paint(Pen pen) {
        drawOpenMenuFrame(pen);
        drawOpenMenuContents(pen);
    }

    public void drawOpenMenuFrame(Pen pen) {

        Rect bounds = getBounds();
	StyleManager.drawElement(17, pen, this, bounds);
        RectCache.release(bounds);
    }
    
    public void drawOpenMenuContents(Pen pen) {
        Rect bounds = getBounds();
        // getFirstVisibleEntry can return a negative value when the selection sits near the top of
        // a scrolling grid, so it is clamped to 0.
        int first_entry = getFirstVisibleEntry();
        int last_entry;
        int col = 0;
        if (first_entry < 0) {
            first_entry = 0;
        }
        last_entry = first_entry + mNumRows * mNumColumns;
        if (last_entry > mPickerData.getIconCount()) {
            last_entry = mPickerData.getIconCount();
        }

        // Whittle down the bounds to the cell of the top row
        // and the left column.

        bounds.inset(3, 3);

        // The contents area starts 3 pixels inside the frame; the cell rect is then set to a
        // single cell at the top left and moved across the grid cell by cell.
        bounds.right -= 1;
        if (mShowArrows) {
            bounds.top += Style.getScrollArrowHeight() + 2;
        }
        bounds.right  = bounds.left + mColumnWidth;
        bounds.bottom = bounds.top  + mRowHeight;

        pen.setColor(mStyle.getColor(30));
        Bitmap icon;
        for (int iter = first_entry; iter < last_entry; iter++) {
            icon = mPickerData.getIconAt(iter);

	    // Highlight the selected entry.

            if (iter == getCurrentSelection()) {
                StyleManager.drawElement(30, pen, this, bounds);
            }

            if (icon != null) {
                // draw the icon centered in its cell

                pen.drawBitmap(bounds.left + (mColumnWidth - icon.getWidth()) / 2,
                               bounds.top + (mRowHeight - icon.getHeight()) / 2,
                               icon);
            }

            // After the last column, the cell rect moves back to column 0 and down one row, so
            // drawing runs in row-major order that matches the index order.
            ++col;
            if (col == mNumColumns) {
                col = 0;
                
                // Reset right
                bounds.translate(-mColumnWidth * (mNumColumns - 1), 0);
                // Move down
                bounds.translate(0, mRowHeight);
            }
            else {
                // Move right
                bounds.translate(mColumnWidth, 0);
            }
        }

        // The bounds rect is refilled with the window bounds so the arrows are placed against the
        // frame rather than the last cell.
        getBounds(bounds);
        bounds.inset(2, 2);

        // Draw the scroll arrows if they are needed
	if (mShowArrows) {
            // The up arrow appears only when rows are hidden above, and the down arrow only when
            // entries are hidden below.
            if (0 != first_entry) {
                // scroll up arrow
                Style.drawScrollUpArrow(pen, mStyle, bounds.right - bounds.left, bounds.top + 1);
            }
            if (mPickerData.getIconCount() != last_entry) {
                // scroll down arrow
                Style.drawScrollDownArrow(pen, mStyle, bounds.right - bounds.left, bounds.bottom - 1);
            }
        }
        RectCache.release(bounds);
    }


    // Get the index of the topmost menu field to be displayed
    int getFirstVisibleEntry()
    {
        int total_icons = mPickerData.getIconCount();
        int hilite_entry = getCurrentSelection();
	int boundary;
	int firstEntry;

	// Determine the boundary value for the lowest row displayed
	firstEntry      = 0;
	// The boundary is the icon count rounded up to a whole row. For example, 10 icons in 4 columns
	// gives 12.
	boundary = total_icons - (total_icons % mNumColumns);
	if ((total_icons % mNumColumns) != 0) boundary += mNumColumns;

	// Determine the first row displayed in the menu and the
	// first field displayed within that row
	if (mShowArrows && (hilite_entry > (mNumRows/2) * mNumColumns)) {
        
	    // If the highlighted field is near the bottom of the
	    // menu, we display the last N entries in the table
	    if ((hilite_entry + (mNumRows/2) * mNumColumns) >= boundary) {

		boundary = total_icons - (total_icons % mNumColumns);
		if ((total_icons % mNumColumns) != 0) boundary += mNumColumns;
		
		// Near the end, the last full page of rows is shown, and its start is aligned to a row.
		firstEntry = boundary - mNumRows*mNumColumns;
	    }
	    else {
		// We center the focus in the box
		firstEntry = (hilite_entry - (hilite_entry % mNumColumns))
		    - (mNumRows/2) * mNumColumns;
	    }	
	}
        return firstEntry;
    }
    
    public boolean eventWidgetDown(int aKey, Event anEvent) {

        switch(aKey) {

            // Up and down move by the number of columns, left-right by 1.
            
        case -6:
            moveFocusUp();
            return true;
        case -8:
            moveFocusDown();
            return true;
        case -7:
            // With modifier 16 held, the key jumps to the row edge instead of moving one cell.
            if (anEvent.modifierIsActive(16)) {
                moveFocusToEdge(0);
            }
            else {
                moveFocusRight();
            }
            return true;
        case -5:                
            if (anEvent.modifierIsActive(16)) {
                moveFocusToEdge(1);
            }
            else {
                moveFocusLeft();
            }
            return true;
        case -32:
            if (!anEvent.modifierIsActive(16)) {
                moveFocus(anEvent.getHorizontalCount(), anEvent.getVerticalCount());
                return true;
            }
            break;
            
        case -12:
            // Paging moves by a full screen of entries; if fewer remain, it falls back to the last
            // reachable row.
            if (!advanceHilite(mNumColumns * mNumRows)) {
                pageToEnd();
            }
            return true;

        case -1:
            advanceHilite(1);
            return true;

        case -9:
            new Event(mPickerData.getEventListener(),
                      EVENT_PICKER_DISMISSED).sendToTarget();
            // This returns false after sending the dismiss event, so the event is not consumed
            // here.
            return false;
                
        default:
            break;
        }
        return super.eventWidgetDown(aKey, anEvent);
    }
    
    public boolean eventWidgetUp(int aKey, Event anEvent)
    {
        switch(aKey) {
        case -2:
            select();                
            return true;
        
        case -11:
            // Paging back moves by a full screen; if that is not possible, it falls back to the
            // first reachable row.
            if (!reverseHilite(mNumColumns * mNumRows)) {
                pageToHome();
            }
            return true;

        case -20:
        case -4:
        case -3:
            new Event(mPickerData.getEventListener(),
                      EVENT_WINDOW_DISMISSED).sendToTarget();
            return true;                
                
        case -1:
            reverseHilite(1);
            return true;

        case -18:
            new Event(mPickerData.getEventListener(),
                      EVENT_CAPTURE_SELECTED).sendToTarget();
            return true;
            
        default:
            return false;
        }
    }

    public boolean eventShortcut(char aKey, Event anEvent) {
        if (aKey == '\u0014') {
            pageToEnd();
            return true;
        }
        else if (aKey == '\u0013') {
            pageToHome();
            return true;
        }
        return super.eventShortcut(aKey, anEvent);
    }

    protected void autoHide() {
        new Event(mPickerData.getEventListener(),
                  EVENT_PICKER_DISMISSED).sendToTarget();
    }

    /**
     * Direction 0 moves to the right end of the current row, clamped to the last icon; direction 1
     * moves to the left end. When already at the edge, this returns true.
     */
    boolean moveFocusToEdge(int aDirection) {
	int current_selection = getCurrentSelection();
	int space;

	switch(aDirection) {
	case 0:
            // Space to the end of the row, limited by the last entry
            space = mNumColumns - ((current_selection % mNumColumns) + 1);
	
	    if (space > (mPickerData.getIconCount() - current_selection - 1)) {
                space = (mPickerData.getIconCount() - current_selection - 1);
            }
	    if (space != 0) {
		return advanceHilite(space);
            }
	    break;

            
	case 1:
	    space = current_selection % mNumColumns;
	    if (space != 0) {
		return reverseHilite(space);
            }
	    break;
	}
        return true;
    }


    public boolean eventKeyUp(char key, Event anEvent)
    {
        switch(key) {
        case '\r':
            select();
            return true;

        default:
            return false;
        }
    }

    // Focus movement within the icon grid.
    
    boolean moveFocusDown() {
        return advanceHilite(mNumColumns);
    }

    boolean moveFocusUp() {
        return reverseHilite(mNumColumns);
    }
    
    boolean moveFocusLeft() {
        // Left and right moves stay within the current row; at a row edge nothing moves and false
        // is returned.
        if ((getCurrentSelection() % mNumColumns) != 0) {
            return reverseHilite(1);
        }
        return false;
    }
    
    boolean moveFocusRight() {
        if (((getCurrentSelection() + 1) % mNumColumns) != 0) {
            return advanceHilite(1);
        }
        return false;
    }
    
    private void moveFocus(int horizontal, int vertical)
    {
        // The order of the two axes depends on the horizontal sign, so a move right happens after
        // the row change and is clamped against that row's real length.
        if (horizontal > 0) {
            moveFocusVertical(vertical);
            moveFocusHorizontal(horizontal);
        }
        else {
            moveFocusHorizontal(horizontal);
            moveFocusVertical(vertical);                
        }
        invalidate();
    }

    private void moveFocusHorizontal(int horizontal)
    {
        // Move horizontal
        int cur = getCurrentSelection();
        int col = cur % mNumColumns;
        int remain_right = mNumColumns - col - 1;
        int remain_left = -col;
        int dest;
        
        // The horizontal step is clamped to the current row. The result is then capped at the last
        // icon, because the last row may be short.
        if (horizontal > remain_right) {
            dest = remain_right;
        }
        else if (horizontal < remain_left) {
            dest = remain_left;
        }
        else {
            dest = horizontal;
        }
        
        setCurrentSelection(cur + dest);
        if (getCurrentSelection() >= mPickerData.getIconCount()) {
            setCurrentSelection(mPickerData.getIconCount() - 1);
        }
    }
        
    private void moveFocusVertical(int vertical)
    {
        int dest = getCurrentSelection();
        dest += mNumColumns * vertical;
        if (dest < 0) {
            // Past either end, the move is pulled back by whole rows so the column is kept. For
            // example, in 4 columns with 10 icons, dest 13 is reduced by 4*((13-10+4)/4) = 4,
            // giving 9.
            dest += mNumColumns * ((mNumColumns - dest - 1) / mNumColumns);
        }
        else if (dest >= mPickerData.getIconCount()) {
            dest -= mNumColumns * ((dest - mPickerData.getIconCount() + mNumColumns)
                                   / mNumColumns);
        }
        setCurrentSelection(dest);
    }    
    
    /** Moves the highlight to the given number of spaces ahead (if
        there are that many remaining after the current position). If
        successful, the window is implicitly invalidated, so that a
        paint will occur.
        
        @return true if the current selection was scrolled ahead the
        specified number of spaces. */
    boolean advanceHilite(int tofar) {
        int current_selection = getCurrentSelection();
        // This succeeds only if the target index is at most count-1. A step too large does nothing
        // and returns false.
        if (current_selection < (mPickerData.getIconCount() - tofar)) {
            setCurrentSelection(current_selection + tofar);
            invalidate();
            return true;
        }
        return false;
    }

    /** Moves the hilite down by whole rows as far as possible.
        @return always true. */
    public boolean pageToEnd() {
        while (advanceHilite(mNumColumns)){};
        invalidate();
        return true;
    }

    /** Moves the highlight back by the given number of spaces (if
        there are that many before the current position). If
        successful, the window is implicitly invalidated, so that a
        paint will occur.
        
        @return true if the current selection was moved back the
        specified number of spaces. */
    boolean reverseHilite(int tofar) {
        int current_selection = getCurrentSelection();
        // This succeeds only if the target index is at least 0, so paging home stops at the first
        // row's column.
        if (current_selection >= tofar)
        {
            setCurrentSelection(current_selection - tofar);
            invalidate();
            return true;
        }
        return false;
    }

    /** Moves the hilite up by whole rows as far as possible.
        @return always true. */
    public boolean pageToHome() {
        while (reverseHilite(mNumColumns)) {};
        invalidate();
        return true;
    }

    void select() {
        Event event = new Event(mPickerData.getEventListener(),
                                EVENT_ICON_SELECTED);
        // The event carries the selected icon's index in its data field.
        event.data = getCurrentSelection();
        event.sendToTarget();
    }    
}
