/*
 * Drop-down window that a ListSelectMenu opens under its TypeAheadTextField. It sizes itself from
 * the menu's items and the screen space below the field, and draws items with an optional icon
 * column and a styled selection. Most key, pulse and widget input is forwarded to the field so
 * typing goes on while the list is open. The selection index lives in the menu and is shared with
 * it. select() reads that index, may copy the item's title and user data into the field, and sends
 * the item's event.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.CharacterSpan;

/*****************************************
** ----------------------------------
** DESCRIPTION: ListSelectWindow.java -
** ----------------------------------
** This class extends BaseMenuWindow, and allows the user to select
** an item by keyboard or mouse.
******************************************/
class ListSelectWindow extends BaseMenuWindow
{
    ListSelectWindow(ListSelectMenu menu, boolean typeAheadStyle, boolean autoFill){
        super(menu);
        // Must be assigned before recalcMetrics(), because calcMenuSize() reads it to decide
        // whether the list is widened to the field's width.
        mStyleTypeAhead = typeAheadStyle;
        recalcMetrics();
        // Prefix highlighting is turned on only for lists that are not type-ahead style.
        setEnablePrefixHilite(!mStyleTypeAhead);
        mAutoFill = autoFill;
    }
    public void setAcceptKeyRepeats(boolean value){
        mAcceptKeyRepeats = value;
    }
    public boolean getAcceptKeyRepeats(){
        return mAcceptKeyRepeats;
    }
    public void setWrap(boolean wrap){
        super.setWrap(wrap);
        recalcMetrics();
    }
    public void recalcMetrics(){
        // The pooled rectangle only carries the size out of calcMenuSize() and goes back to
        // RectCache once the window has been resized.
        Rect r = RectCache.uninitialized();
        calcMenuSize(r);
        setSize(r.getWidth(), r.getHeight());
        RectCache.release(r);
        // The short height and the first visible entry depend on the size just set, so they are
        // updated after setSize().
        calcShortMenuHeight();
        updateFirstVisibleEntry();
    }

    public void drawOpenMenuFrame(Pen p, int width, int height){
        p.setColor(mStyle.getColor(69));
        p.setSize(2,2);
        // An outer 2-pixel outline is drawn one pixel right and down. The size then shrinks by 2,
        // and the background panel and an inner outline are drawn at the origin.
        p.drawRoundRect(1, 1, width - 1, height - 1, LIST_SELECT_ARC, LIST_SELECT_ARC);
        p.setSize(1,1);
        width -= 2;
        height -= 2;
        p.setColor(mStyle.getBackgroundColor(false));
        p.fillRoundRect(0, 0, width, height, LIST_SELECT_ARC, LIST_SELECT_ARC);
        p.setColor(mStyle.getColor(68));
        p.setSize(2,2);
        p.drawRoundRect(0, 0, width, height, LIST_SELECT_ARC, LIST_SELECT_ARC);
        p.setSize(1,1);
    }
    protected void drawMenuItem(Pen p, int ox, int oy, int width, int height,
                                MenuItem item, int index, boolean bThisSelected, boolean bHilite){
        Font f = item.getFont();
        // The text x comes from mTextOffset, which calcMenuSize() sets, so text clears the icon
        // column. The baseline sits at the font's ascent below the item top.
        int x = mTextOffset, y;
        y = f.getAscent();
        Bitmap icon = item.getIcon();

        if (null != icon){
            p.drawBitmap(ox + 5, (oy + height) / 2 - icon.getHeight() / 2, icon);
        }
        // The text gets the window width less its start and a 5-pixel right margin.
        drawMenuText(item, p, ox + x, oy + y , mWidth - x - 5, bHilite);
    }

    protected void drawSelection(Pen p, int left, int top, int right, int bottom, boolean bSelected, boolean bHilite){
        mSelectionRect.left = left;
        mSelectionRect.top = top;
        mSelectionRect.right = right;
        mSelectionRect.bottom = bottom;
        // The selection rectangle is stored in global coordinates before the horizontal inset, so
        // onSelectionRectChanged() sees the full row.
        localToGlobal(mSelectionRect);
        left += 4;
        right -= 5;
        int color;
        // The style element is picked from the selected and highlighted flags, one per
        // combination.
        if (bSelected) {
            if (bHilite) {
                color = 34;
            } else {
                color = 32;
            }
        } else {
            if (bHilite) {
                color = 33;
            } else
                color = 25;
        }

        StyleManager.drawElement(color, p, this, new Rect(left, top, right, bottom));
        onSelectionRectChanged();
    }
    /**************************
     * Decides whether an event sent to the text field's window is passed to this window.
     *
     * @param event the event received.
     * @param sourceWin the window the event was sent to.
    **************************/
    public boolean willPassEventToWindow(Event event, Window sourceWin){
        // Only events aimed at the owning field's window are candidates for diversion into this
        // list.
        if (sourceWin != ((ListSelectMenu)mBaseMenu).mParentView.getWindow()){
            return false;
        }
        switch (event.type){
            case EventType.EVENT_KEY_REPEAT:
            case EventType.EVENT_PERIODIC_PULSE:
            case EventType.EVENT_KEY_HELD:
            case EventType.EVENT_SHORTCUT:
            case EventType.EVENT_WIDGET_DOWN:
            case EventType.EVENT_WIDGET_UP:
            case EventType.EVENT_KEY_DOWN:
            case EventType.EVENT_KEY_UP:
                return true;
            default:
                return false;
        }
    }

    public boolean eventShortcut(char c, Event e) {
        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        return taTextField.eventShortcut(c, e);
    }
    public boolean eventKeyRepeat(char c, Event e) {
        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        // When key repeats are off, repeat and held keys are swallowed here, reported as handled,
        // and never reach the field.
        if (mAcceptKeyRepeats){
            return taTextField.eventKeyRepeat(c, e);
        }
        return true;
    }
    public boolean eventKeyHeld(char c, Event e) {
        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        if (mAcceptKeyRepeats){
            return taTextField.eventKeyHeld(c, e);
        }
        return true;
    }
    public boolean eventKeyDown(char c, Event e) {
        // A character code of 0 is left unhandled.
        if (c < 1) return false;
        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        return taTextField.eventKeyDown(c, e);
    }

    public boolean eventRawKeyDown(int c, Event e) {
        if (c < 1) return false;

        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        return taTextField.eventRawKeyDown(c, e);
    }

    public boolean eventRawKeyUp(int c, Event e)
    {
        if (c < 1) return false;

        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        return taTextField.eventRawKeyUp(c, e);
    }

    public boolean eventKeyUp(char c, Event e) {
        if (c < 1) return false;
        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        switch (c) {
            // Character 13 (carriage return) commits the current item first, so with auto-fill on
            // the field has its new text before it receives the key-up.
            case 13:
                select();
                break;
            default:
                break;
        }
        return taTextField.eventKeyUp(c, e);
    }

    public boolean eventPeriodicPulse(int sinceLastEvent) {
        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        return taTextField.eventPeriodicPulse(sinceLastEvent);
    }

    public boolean eventWidgetDown(int keyCode, Event e) {
        switch ( keyCode )
        {
        // This code goes to the base menu only with a nonzero vertical count and no chorded
        // modifier; otherwise it is handed to the field below the switch.
        case -32:
            if (e.getVerticalCount() == 0 || e.modifierIsChorded())  {
                break;
            }
            return super.eventWidgetDown(keyCode, e);

        // The list closes before the field gets the press. Returning false reports the event as
        // not consumed.
        case -9:
            {
                ((ListSelectMenu)mBaseMenu).exitMenu();
                TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
                taTextField.eventWidgetDown(keyCode, e);
                return false;
            }
        case -8:
        case -6:
        case -1:
            // With a chorded modifier these codes go to the field and the list repaints; without
            // one, the base menu handles them.
            if (e.modifierIsChorded()) {
                TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
                taTextField.eventWidgetDown(keyCode, e);
                invalidate();
                return true;
            }
            return super.eventWidgetDown(keyCode, e);
        // These codes always go to the field, which then repaints the list.
        case -7:
        case -5:
            break;
        default:
            return super.eventWidgetDown(keyCode, e);
        }
        // pass the key on to the text field
        TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
        taTextField.eventWidgetDown(keyCode, e);
        invalidate();
        return true;
    }
    public final boolean eventWidgetUp(int keyCode, Event e){
        switch ( keyCode )
        {
        // This release closes the list and is consumed.
        case -4:
            ((ListSelectMenu)mBaseMenu).exitMenu();
            return true;
        // The item is committed, and the release is still passed to the field, whose result is
        // returned.
        case -2:
            select();
            // fall through
        case -20:
        case -3:
            TypeAheadTextField taTextField = ((ListSelectMenu)mBaseMenu).mParentView;
            return taTextField.eventWidgetUp(keyCode, e);
        case -8:
        case -6:
        case -1:
            // A chorded release is forwarded and consumed; an unchorded one leaves the switch for
            // the base menu.
            if (e.modifierIsChorded()) {
                TypeAheadTextField taTextField2 = ((ListSelectMenu)mBaseMenu).mParentView;
                taTextField2.eventWidgetUp(keyCode, e);
                return true;
            }
            break;

        case -7:
        case -5:
            {
                TypeAheadTextField taTextField2 = ((ListSelectMenu)mBaseMenu).mParentView;
                taTextField2.eventWidgetUp(keyCode, e);
                return true;
            }

        }
        return super.eventWidgetUp(keyCode, e);

    }

    /*************************
    * When the current selection is at or before the first entry and visible, steps it
    * back toward the default selection and repaints, then clears the hilite for this index.
    *************************/
    protected void reverseHilite(int i) {
        int sel = mBaseMenu.mCurrentSelection;
        // Example: default -1, selection 0, first visible 0 gives a selection of -1, so nothing is
        // selected. With default 0 the selection stays 0 and the list only repaints.
        if (sel <= 0 && sel >= mFirstVisibleEntry) {
            if (sel > ((ListSelectMenu)mBaseMenu).mDefaultSelection) {
                sel -= 1;
                mBaseMenu.mCurrentSelection = sel;
            }
            invalidate();
        }
        super.reverseHilite(i);
    }

    void select(){
        int sel = mBaseMenu.mCurrentSelection;
        // A negative index means nothing is selected, and then no item is committed.
        if (sel >= 0){
            ListSelectMenu LSMenu = (ListSelectMenu)mBaseMenu;
            MenuItem item = mBaseMenu.getItem(mBaseMenu.mCurrentSelection);
            TypeAheadTextField taTextField = LSMenu.mParentView;
            // Without auto-fill the field's text and user data stay unchanged, but the item's
            // event is still sent.
            if (mAutoFill) {
                taTextField.setText(item.getTitle());
                taTextField.setUserData(item.getUserData());
            }
            item.sendEvent();
        }
    }

    void calcMenuSize(Rect outRect){
        Font f = mStyle.getMenuFont(true);
        boolean menuTooHigh = false;
        ListSelectMenu listSelectMenu = (ListSelectMenu)mBaseMenu;
        TypeAheadTextField taTextField = listSelectMenu.mParentView;
        Rect bounds = taTextField.getBounds();
        int iconWidth = 0;
        Rect parentRect = taTextField.localToGlobal(bounds);
        // Available width runs from the field's left edge, less 2, to the screen's right edge.
        int widthMax = Screen.getWidth() - (parentRect.left + 2);
        // Example: screen height 240, field bottom 50, scroll arrow height 10 gives 240-48+1-8 =
        // 185 pixels for the list.
        int heightMax =  Screen.getHeight() - (parentRect.bottom - 2) + 1 - (Style.getScrollArrowHeight() - 2);
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = 0;
        outRect.bottom = 10;
        int initialBottom = outRect.bottom;
        int nItems = listSelectMenu.itemCount();

        // Set up our basic bounds
        for (int i = 0; i < nItems; i++) {
            MenuItem item = listSelectMenu.getItem(i);
            if (!item.isDivider()) {
                // The widest non-divider title decides the width; an item's own icon adds its
                // width plus 2 to that row.
                int itemRight = CharacterSpan.Series.getWidth(f, item.getTitleSequence());
                if (null != item.getIcon())
                    itemRight += item.getIcon().getWidth()+2;
                if (itemRight > outRect.right)
                    outRect.right = itemRight;

                Bitmap icon = item.getIcon();
                if (icon != null){
                    int w = icon.getWidth();
                    if (w > iconWidth){
                        iconWidth = w;
                    }
                }
            }
        }
        // bump the text region slightly to provide padding for frame.
        outRect.right += 12;
        // Width is padded by 12 for the frame. Lists that are not type-ahead style are made at
        // least as wide as the field.
        if (!mStyleTypeAhead)
            outRect.right = Math.max(outRect.right, parentRect.getWidth());


        // Example: a title 80 pixels wide with a 16-pixel icon gives 98, then 110 with padding,
        // then 128 after the icon column; the text offset becomes 24.
        int textOffset = 6;
        // If there are any icons we add space for one
        if (iconWidth != 0) {
            int iconSpace = iconWidth + 2;
            outRect.right += iconSpace;
            textOffset += iconSpace;
        }
        // This offset is where the text starts. Either 6 or 8 + icon width
        mTextOffset = textOffset;

        // cap the right to be within the available width.
        if (outRect.right > widthMax)
            outRect.right = widthMax;


        // Now we have the basic widths we can begin to calculate the actual
        // height for our menu.
        for (int i = 0; i < nItems; i ++) {
            MenuItem item = listSelectMenu.getItem(i);
            // Every item gets its wrap width, even after the height cap is reached, so each line
            // height reflects the capped width.
            item.setWrap(mWrap, widthMax - mTextOffset);
            if (item.isDivider()) {
                if (!menuTooHigh){
                    outRect.bottom += listSelectMenu.mDividerHeight;
                }
            }else{
                if (!menuTooHigh){
                    outRect.bottom += item.getLineHeight();
                }
            }
            if (!menuTooHigh) {
                int tempBottom = outRect.bottom;
                // The first item that passes the limit is taken off again and no further height is
                // added.
                if (outRect.bottom > heightMax) {
					// handle the case where the first item is wider than
					// the screen and wrapped, so the menu would be longer than
					// the screen.  We'll just chop it off at the screen.
                    if (item.isDivider()) {
                        outRect.bottom -= listSelectMenu.mDividerHeight;
                    }else{
                        outRect.bottom -= item.getLineHeight();
                    }
                    // If taking it off would leave the list empty, as when a single wrapped first
                    // item is taller than the space, it is kept and the list runs past the limit.
                    if (outRect.bottom == initialBottom) {
                        outRect.bottom = tempBottom;
                    }
                    else {
                        menuTooHigh = true;
                    }
                }
            }
        }
        // If the menu is too high we have saved room for the scroll arrows.
        if (menuTooHigh) {
            // A capped list gains room for the scroll arrows, matching the arrow allowance taken
            // off heightMax.
            outRect.bottom += Style.getScrollArrowHeight() - 2;
        }
        // Stored so the base window can tell that the list scrolls.
        mMenuTooHigh = menuTooHigh;
        RectCache.release(parentRect);
        updateFirstVisibleEntry();
    }

    protected int getMaxHeight(){
        ListSelectMenu listSelectMenu = (ListSelectMenu)mBaseMenu;
        TypeAheadTextField taTextField = listSelectMenu.mParentView;
        Rect parentRect = taTextField.localToGlobal(taTextField.getBounds());
        // Unlike heightMax in calcMenuSize(), this limit keeps no room for scroll arrows.
        return Screen.getHeight() - (parentRect.bottom - 2) + 1;
    }

    /**
     * Static and not final, so one change affects every list window.
     */
    static int LIST_SELECT_ARC = 5;  // 'roundness' of the corners of the window
    /**
     * True for type-ahead lists, which get no prefix highlight and are not widened to the field.
     */
    boolean mStyleTypeAhead;
    /** This variable determines the acceptance of keyboard input of repeats **/
    boolean mAcceptKeyRepeats;
    /** This determines whether the combo box text field should be affected by
        keyboard selections **/
    boolean mAutoFill;
}
