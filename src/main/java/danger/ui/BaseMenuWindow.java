package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.text.span.CharacterSpan;
import danger.util.LineBreaker;
import danger.util.MathUtils;
import danger.util.StringUtils;

/**
 * Window subclass used to draw contents for all menus.  Window
 * provides as much functionality as possible so it can be
 * subclassed by derived menu windows.
 *
 */
public abstract class BaseMenuWindow extends Window implements ToolTipOwner
{
    // CONSTRUCTOR
    BaseMenuWindow()
    {
        this(null);
    }

    /**
     * Create a <code>BaseMenuWindow</code> with the specified parent menu.
     */
    public BaseMenuWindow(BaseMenu parent)
    {
        if (parent != null) {
            setParentMenu(parent);
        }

        mSelectionRect = new Rect();

        autoHideIfIdle(true);
        if (parent != null) {
            setFontFromParent(parent);
        }

        setPreferredDirection(2);
    }

    void setFontFromParent(BaseMenu parent)
    {
        // Registers the bold and plain menu fonts under style slots 73 and 74.
        Font f = parent.getStyle().getMenuFont(true);
        Font f1 = parent.getStyle().getMenuFont(false);
        setStyleFont(73, f);
        setStyleFont(74, f1);
    }

    // PROTECTED METHODS
    @Override
    protected void onShow()
    {
        // A fresh handler each time it is shown; onHide stops it and clears it to null.
        mToolTipHandler = new ToolTipHandler(this);
        mToolTipHandler.resetTimer();

        // Clears any prefix typed during an earlier showing.
        resetKeyInput();
        super.onShow();

    }

    /**
     * Turn character-break word wrapping on or off
     */
    public void setWrap(boolean wrap)
    {
        mWrap = wrap;
        int cnt = mBaseMenu.itemCount();
        for (int i = 0; i < cnt; ++i) {
            mBaseMenu.getItem(i).setWrap(mWrap, getWidth()-mTextOffset);
        }
    }

    /**
     * Return true if wrapping is turned on
     */
    public boolean getWrap()
    {
        return mWrap;
    }

    // PUBLIC AND PACKAGE METHODS

    /**
     * Change the menu this window displays.
     */
    public void setParentMenu(BaseMenu menu)
    {
        mBaseMenu = menu;
        // Both cursors start at the menu's current selection so the first movement counts from it.
        mCurrentDownItem = mBaseMenu.mCurrentSelection;
        mCurrentUpItem = mBaseMenu.mCurrentSelection;
    }

    /**
     * Return the parent menu of this window.
     *
     */
    public BaseMenu getParentMenu()
    {
        return mBaseMenu;
    }

    /**
     * shows the menu.
     *
     * @short    show this menu
     */
    @Override
    public void show()
    {
        // If the menu is launched from a system dialog,
        // make sure the menu window is also system level,
        // which means that it will appear in front.

        Window parent = mBaseMenu.getWindow();
        // A menu opened from a system dialog must be system level too, or it would draw behind the
        // dialog.
        if (parent instanceof DialogWindow &&
            ((DialogWindow) parent).isSystemDialog())
        {
            WindowManager.makeSystem(this);
        }

        super.show();
    }

    @Override
    public void paint(Pen p)
    {
        int w = getWidth();
        int h = getHeight();

        // Reset before drawing, because drawMenuText sets it again only for a truncated selected
        // item.
        mNeedsToolTip = false;  // will be set if any menu items are truncated

        drawOpenMenuFrame(p, w, h);
        drawOpenMenuContents(p, w, h);
    }

    /** the menu window is being hidden */
    @Override
    protected void onHide()
    {
        // Stops the tool tip timer before hiding, so no tip appears over a closed menu.
        if (null != mToolTipHandler) {
            mToolTipHandler.stopTimer();
            mToolTipHandler = null;
        }

        // Hide any tool tip and open submenu explicitly.
        if (mToolTipWindow != null)
            mToolTipWindow.hide();
        if (mSubMenuWindow != null)
            mSubMenuWindow.hide();

        super.onHide();
    }

    // SUBCLASS RESPONSIBILITIES

    /**
     * Redraws the frame for the open menu. Should be Sub-Classed.
     *
     * @param      p the Pen to draw with
     * @param      width the width of the window
     * @param      height the height of the window
     * @see        BaseMenuWindow#paint
     */
    public void drawOpenMenuFrame(Pen p, int width, int height)
    {
    }

    // INSTANCE METHODS

    // Get offset of checkmarks from edge of window.
    int getCheckMarkOffset()
    {
        return 6;
    }

    /**
     * Track location and size of selection box.  Menu drawing code
     * takes care of drawing highlight, so we don't have to.  The
     * selection rect is used only for animation effects.
     */
    void computeSelectionRect()
    {
        int firstItem = (mFirstVisibleEntry < 0) ? 0 : mFirstVisibleEntry;
        int separatorHeight = mBaseMenu.mDividerHeight;
        int top;

        top = getTitleHeight() + 2 + 2;

        int itemCount = mBaseMenu.itemCount();
        int lastVisibleItem = mLastVisibleEntry;
        for (int i = firstItem; i <= lastVisibleItem; i++) {
            MenuItem item = mBaseMenu.getItem(i);
            int itemFlags = item.getFlags();
            // skip items flagged 0x80
            if ((itemFlags & 0x80) != 0) continue;
            boolean disabled = ((itemFlags & 1) != 0);
            if ((itemFlags & 4) != 0) {
                // divider
                top += separatorHeight;
                continue;
            }

            boolean selected = !disabled && (i == mBaseMenu.mCurrentSelection);
            int bottom = top + item.getLineHeight();

            if (selected) {
                mSelectionRect.left = 0;
                mSelectionRect.top = top;
                mSelectionRect.right = getWidth();
                mSelectionRect.bottom = bottom;
                localToGlobal(mSelectionRect);
                break;
            }

            // next item
            top = bottom;
        }
    }

    private void drawSelection(Pen p, int left, int top, int right, int bottom,
        boolean firstItem, boolean lastItem)
    {
        mSelectionRect.left = left;
        mSelectionRect.top = top;
        mSelectionRect.right = right;
        mSelectionRect.bottom = bottom;
        // Stored in global coordinates, for animation effects outside this window.
        localToGlobal(mSelectionRect);

        left += 4;
        right -= 6;

        // Select the appropriate highlight element to draw
        int element;
        // Element choice by position: 34 for both first and last, 32 first only, 33 last only, 25
        // middle.
        if (firstItem) {
            element = (lastItem) ? 34 : 32;
        } else {
            element = (lastItem) ? 33 : 25;
        }

        StyleManager.drawElement(element, p, this, new Rect(left, top, right, bottom));

        onSelectionRectChanged();
    }

    /**
     * When the selection rect changes (menu changes to different item,
     * scrolls, etc) take some action to inform subclasses.  For
     * example hierarchical menus want to use this procedure to change
     * the selected child menu.  Non hierarchical menus can do nothing.
     */
    protected void onSelectionRectChanged()
    {
    }

    // A visual separator between menu items.
    private void drawDivider(Pen p, int l, int r, int y)
    {
        // Draw a horizontal line
        l += LEFT_MARGIN;
        r -= 7;
        y += mBaseMenu.mDividerHeight / 2;
        p.setColor(mStyle.getColor(27));
        p.drawLine(l, y, r, y);
    }

    protected void drawMenuText(MenuItem item, Pen p, int left, int y, int width,
        boolean selected)
    {
        drawMenuText(item, item.getBestTitle(), p, left, y, width, selected);
    }

    /**
     * Draws menu item text, wrapped or truncated to the given width
     */
    protected void drawMenuText(MenuItem item, CharSequence text, Pen p, int left, int y, int width,
        boolean selected)
    {
        Font f = item.getFont();
        p.setFont(f);

        if ((f.getStyle() & 8) != 0) {
            p.setTextOutlineColor(item.getStyle().getMenuTextOutlineColor(!item.isDisabled(), selected));
            p.setColor(item.getStyle().getMenuTextOutlineFillColor(!item.isDisabled(), selected));
        } else {
            p.setColor(item.getStyle().getMenuTextColor(!item.isDisabled(), selected));
        }

        // if possible, break on spaces, else characters, if needed
        int numLines;
        CharSequence[] lines = null;

        if (mWrap) {
            // wrap the text when possible
            lines = LineBreaker.breakSequence(text, f, width);
            numLines = lines.length;
        }
        else {
            // text too wide to be drawn - show truncated text
            numLines = 1;
            text = StringUtils.truncateSequence(text, width, f, 2);
            // Compares with the untruncated title to detect truncation. Only the selected item
            // asks for a tool tip.
            if (!text.toString().equals(item.getBestTitle())) {
                if (selected) {
                    // request a tool tip for the truncated menu item
                    mNeedsToolTip = true;
                    // mToolTipY carries the text bottom from painting to showToolTip, which has no
                    // other way to learn it.
                    mToolTipY = y + f.getDescent() + 1;     // hack - passes y coord to showToolTip
                }

                // Falls back to the shorter title when the long one is the longer, so less is cut
                // off.
                if (item.getLongTitle() != null && f.getWidth(item.getTitle()) < f.getWidth(item.getLongTitle())) {
                    text = StringUtils.truncateSequence(item.getTitle(), width, f, 2);
                }
            }
        }

        // draw (possibly wrapped) text
        if (numLines == 1) {
            CharacterSpan.Series.drawText(p, left, y, text);
        } else {
            for (int i = 0; i < numLines; i++) {
                CharacterSpan.Series.drawText(p, left, y, lines[i]);
                y += f.getAscent() + f.getDescent();
            }
        }
    }

    // Draw an up arrow to indicate to the user that there are more items
    // above the visible portion of the menu.  Can be overridden by sub-class
    // for appearance different to standard appearance
    void drawUpArrow(Pen p, int x, int y)
    {
        Style.drawScrollUpArrow(p, mStyle, x, y);
    }

    // Draw a down arrow to indicate to the user that there are more items
    // below the visible portion of the menu.  Can be overridden by sub-class
    // for appearance different to standard appearance
    void drawDownArrow(Pen p, int x, int y)
    {
        Style.drawScrollDownArrow(p, mStyle, x, y);
    }

    /**
     * Draw the content of the a menu item for a given menu.
     *
     * @param      p the pen that is drawing
     *
     * @param      l the left side border for the item
     *
     * @param      t the top of the border of the item
     *
     * @param      r the right side border of the item
     *
     * @param      b the bottom of the border of the item
     *
     * @param      item the MenuItem that is being drawn
     *
     * @param      check the left offset of the check and mark bitmaps
     *
     * @param      enabled the item is enabled
     *
     * @param      selected the item is selected
     */
    protected void drawMenuItem(Pen p, int l, int t, int r, int b,
        MenuItem item, int check, boolean enabled, boolean selected)
    {
        Font f = item.getFont();
        int flags = item.getFlags();

        // With a shortcut column, text stops at the margin. Otherwise it runs to the window edge
        // less 5 px.
        int textLen = (mShortcutMargin > 0)
            ? (mShortcutMargin - (l + mTextOffset))
            : (mWidth - mTextOffset - 5);

        // vertical center of line
        int dim = b - t;
        // Centres the text baseline in the row. Example: row 20, ascent 10, descent 3 gives t + 10
        // + 3.
        int topOffset = t + f.getAscent() + (dim - (f.getAscent() + f.getDescent() + 1)) / 2;

        Bitmap icon = item.getIcon();

        // Item title
        drawMenuText(item, p, l + mTextOffset, topOffset, textLen, selected);

        // draw CheckedIcon
        if ((flags & 2) != 0) {
            Bitmap checkmark = mBaseMenu.getCheckedIcon();
            p.drawBitmap(l + check, (t+b)/2 - checkmark.getHeight()/2, checkmark,
                        selected && (checkmark.isGrayscale() || mBaseMenu.getInvertCheckedIcon()));
        }
        // draw MarkedIcon
        else if ((flags & 8) != 0) {
            Bitmap mark = mBaseMenu.getMarkedIcon();
            p.drawBitmap(l + check, (t+b)/2 - mark.getHeight()/2, mark,
                        selected && (mark.isGrayscale() || mBaseMenu.getInvertMarkedIcon()));
        }

        // Draw sub-menu arrow bitmap, right-justified
        if ((flags & 0x10) != 0) {
            Bitmap subMenuArrow = getSubMenuArrowBitmap(selected);

            int arrowWidth = subMenuArrow.getWidth();

            // On dimension type 1 screens the arrow gets one extra pixel of spacing from the right
            // edge.
            if (Screen.getDimensionType() == 1) {
                arrowWidth++;
            }

            int arrowHeight = subMenuArrow.getHeight();
            int menuOffset = item.getLineHeight();
            p.drawBitmap(r - arrowWidth, t + (menuOffset-arrowHeight)/2, subMenuArrow);
        }

        // Draw menu icon, if any
        if (null != icon) {
            p.drawBitmap(l + 5 + mIndicatorWidth, ((t+b)/2) - icon.getHeight()/2, icon,
                        selected && (icon.isGrayscale() ||
                                    ((flags & 0x200) != 0)));
        }

        // Draw menu shortcut to the left of the subMenuArrow, if any
        int shortcutX = r - mSubMenuArrowWidth;

        Font shortcutFont = Style.getSystemStyle().getMenuFont(false);
        item.drawShortcut(p, shortcutX, t + ((b - t) - (shortcutFont.getAscent() + shortcutFont.getDescent() + 1))/2,
                        2, selected);
    }

    private Bitmap getSubMenuArrowBitmap(boolean selected)
    {
        // The bitmaps are static and built once, so the palette remap uses the colours of the
        // first style drawn.
        if (sSubMenuArrowBitmaps[0] == null) {
            sSubMenuArrowBitmaps[0] = new Bitmap(Bitmaps.get(BitmapIDs.ID_SUB_MENU_ARROW));
            sSubMenuArrowBitmaps[1] = new Bitmap(Bitmaps.get(BitmapIDs.ID_SUB_MENU_ARROW_SELECTED));

            // On dimension type 1 screens, remap the arrow palette to
            // the style's colors.

            if (Screen.getDimensionType() == 1) {
                int[] arrowBitmapColorArray = {
                        0xffffff, mStyle.getColor(0),
                        0x999999, mStyle.getColor(68),
                        0x444444, mStyle.getColor(69),
                        0x000000, mStyle.getColor(30)
                };

                sSubMenuArrowBitmaps[0].replacePaletteColors(arrowBitmapColorArray);
                sSubMenuArrowBitmaps[1].replacePaletteColors(arrowBitmapColorArray);
            }
        }
        return (selected) ? sSubMenuArrowBitmaps[1] : sSubMenuArrowBitmaps[0];
    }

    /**
     * Updates the first visible entry for menus that are too tall to
     * fit on screen
     */
    protected void updateFirstVisibleEntry()
    {
        int itemCount = mBaseMenu.itemCount();
        int currItem = mBaseMenu.mCurrentSelection;
        int halfWayThrough = ((getNumDisplayLines()) / 2);

        // reset; set again below if the last item is selected
        mAtMenuBottom = false;
        mNearMenuBottom = false;

        // Scrolls only when the menu is taller than the space and the selection is past the
        // middle. Otherwise the view starts at item 0.
        if (mMenuTooHigh && mFirstBottomItem != 0 && currItem > halfWayThrough) {
            // Once centring would run past the end, the view pins to the bottom page.
            if ((currItem+halfWayThrough) >= itemCount) {
                mFirstVisibleEntry = mFirstBottomItem;
                if (currItem == itemCount - 1) {
                    mAtMenuBottom = true;
                }
            } else if (halfWayThrough != 0) {
                // Example: selection 10, half 3, one hidden item between them: position 3 and
                // numItems 1 give a first entry of 6.
                int position = 0, numItems = 0;
                // Walks back over halfWayThrough shown items and counts hidden ones separately, so
                // hidden items do not shorten the gap above the selection.
                for (int i = currItem - 1; i >= 0; --i) {
                    MenuItem item = mBaseMenu.getItem(i);
                    if (item.isHidden()) {
                        ++numItems;
                        continue;
                    } else if (++position == halfWayThrough) {
                        break;
                    }
                }

                mFirstVisibleEntry = currItem - (position + numItems);
            } else {
                // at top of a menu that is not short enough
                // to fit on screen
                mFirstVisibleEntry = currItem;
            }
        } else {
            mFirstVisibleEntry = 0;
        }

        firstVisibleEntryChanged();
    }

    /** first visible item has changed */
    void firstVisibleEntryChanged()
    {
        // The height changes only for scrollable menus. The short height applies once the view
        // reaches mFirstBottomItem.
        if (mFullHeight != mShortHeight) {
            int newHeight = mFullHeight;
            if (mFirstVisibleEntry > 0 || mAtMenuBottom || mNearMenuBottom) {
                int count = mBaseMenu.itemCount();
                if (mFirstVisibleEntry >= mFirstBottomItem) {
                    newHeight = mShortHeight;
                }
            }

            if (newHeight != getHeight()) {
                setHeight(newHeight);
            }
        }
        // Must run after any setHeight, because findLastVisibleItem measures against the current
        // window height.
        updateLastVisibleEntry();
    }

    /**
     * updates last visible entry.
     */
    private void updateLastVisibleEntry()
    {
        int firstItem = (mFirstVisibleEntry < 0) ? 0 : mFirstVisibleEntry;

        int last;
        if (mMenuTooHigh) {
            last = findLastVisibleItem(firstItem);
        } else {
            // if the menu fits on the screen, make sure trailing items
            // flagged 0x80 aren't counted as last visible items.
            last = mBaseMenu.itemCount() - 1;
            // Keeps at least firstItem even if every later item is flagged 0x80.
            while (last > firstItem) {
                if ((mBaseMenu.getItem(last).getFlags() & 0x80) != 0) {
                    last--;
                } else {
                    break;
                }
            }
        }

        mLastVisibleEntry = last;
    }

    protected int getTitleHeight()
    {
        Font font;

        if (mBaseMenu.getShowTitle()) {
            font = mStyle.getFont(34);
            return font.getAscent() +
                    font.getDescent() +
                    4;
        }

        return 0;
    }

    /**
     * Redraw the contents of the menu into the open representation.
     *
     * @param      p the pen that is drawing
     *
     * @param      width the width of the window to redraw
     *
     * @param      height the height of the window to redraw
     *
     * @see        BaseMenuWindow#drawOpenMenuFrame
     * @see        BaseMenuWindow#paint
     */
    public void drawOpenMenuContents(Pen p, int width, int height)
    {
        int t, b;
        int checkMarkOffset = getCheckMarkOffset();
        int firstItem = (mFirstVisibleEntry < 0) ? 0 : mFirstVisibleEntry;
        int separatorHeight = mBaseMenu.mDividerHeight;

        t = getTitleHeight() + 2 + 2;

        int count = mBaseMenu.itemCount();

        // true if there are shown items below the last visible entry
        boolean firstItemIsNotUnscrollable = false;
        // true if there are shown items above the first visible entry
        boolean lastItemIsNotUnscrollable = false;

        // Named the other way round: this flag is true when shown items exist above the first
        // visible entry.
        for (int i = 0; i < mFirstVisibleEntry; i++) {
            if ((mBaseMenu.getItem(i).getFlags() & 0x80) == 0) {
                lastItemIsNotUnscrollable = true;
                break;
            }
        }

        // This flag is true when shown items exist below the last visible entry.
        for (int i = mLastVisibleEntry+1; i < count; i++) {
            if ((mBaseMenu.getItem(i).getFlags() & 0x80) == 0) {
                firstItemIsNotUnscrollable = true;
                break;
            }
        }

        // The highlight uses the rounded top element only when the item is visually first: no
        // title and nothing scrolled off above.
        boolean firstItem_thisTime= (firstItem == 0 || !lastItemIsNotUnscrollable) &&
                !mBaseMenu.getShowTitle();

        for (int i = firstItem; i <= mLastVisibleEntry; i++) {
            MenuItem item = mBaseMenu.getItem(i);
            int itemFlags = item.getFlags();

            // skip items flagged 0x80
            if ((itemFlags & 0x80) != 0) continue;

            if ((itemFlags & 4) != 0) {
                // Draw a separator line
                drawDivider(p, 0, width, t);
                t += separatorHeight;
                firstItem_thisTime = false;
                continue;
            }
            else {
                // Draw menu item

                // process disabled
                boolean enabled = (itemFlags & 1) == 0;
                boolean selected = enabled && (i == mBaseMenu.mCurrentSelection);
                b = t + item.getLineHeight();

                if (selected) {
                    // The rounded bottom element is used only when no shown items remain below.
                    boolean lastItem = i == mLastVisibleEntry && !firstItemIsNotUnscrollable;
                    drawSelection(p, 0, t, width, b, firstItem_thisTime, lastItem);
                }

                drawMenuItem(p, 0, t, width, b, item, checkMarkOffset, enabled, selected);
                t = b;
            }
            firstItem_thisTime = false;
        }

        // Draw an arrow if there are more selections above this.
        if ((0 != firstItem) && lastItemIsNotUnscrollable){
            drawUpArrow(p, width, 0);
        }

        if ((mLastVisibleEntry + 1) < count && firstItemIsNotUnscrollable) {
            drawDownArrow(p, width, height);
        }
    }

    /**
     * return the maximum height of the menu
     */
    protected int getMaxHeight()
    {
        int height;

        if (mBaseMenu.isCenteredInParent() && mBaseMenu.getWindow() != null) {
            height = mBaseMenu.getWindow().getHeight();
        } else {
            height = Screen.getHeight();
        }
        return height;
    }

    /**
     * MUST be called before show()
     */
    protected void calcShortMenuHeight()
    {
        BaseMenu menu = mBaseMenu;
        int maxHeight = getMaxHeight();

        mFullHeight = getHeight();

        if (mMenuTooHigh) {
            // the nasty case: if the menu is bigger than the screen, compute
            // information we need for scroll up and down.
            int separatorHeight = mBaseMenu.mDividerHeight;
            int menuTooHighHeight;

            // Reserves room for one scroll arrow (its height less 2) on the bottom page. Item 0
            // gets that room back, since no up arrow is shown there.
            menuTooHighHeight = maxHeight - (Style.getScrollArrowHeight() - 2);
            // 10 is the starting allowance that findLastVisibleItem also uses as its base height.
            mShortHeight = 10;

            int itemCount = menu.itemCount();
            int firstVisibleEntry_temp = 0;
            mHideTitleAtBottom = false;

            // Fills from the last item upward until the next item would overflow. The index after
            // the overflowing item becomes the first entry of the bottom page.
            for (int index = itemCount-1; index >= 0; --index) {
                MenuItem item = menu.getItem(index);

                int flags = item.getFlags();

                int heightSoFar = mShortHeight;

                if ((flags & 0x80) != 0) {
                    continue;
                }

                int itemHeight ;

                if ((flags & 4) != 0) {
                    itemHeight = separatorHeight;
                } else {
                    itemHeight = item.getLineHeight();
                }

                if (index == 0) {
                    menuTooHighHeight += Style.getScrollArrowHeight() - 2;
                }

                if (itemHeight + heightSoFar > menuTooHighHeight) {
                    firstVisibleEntry_temp = index + 1;
                    break;
                }
                mShortHeight += itemHeight;
            }

            mFirstBottomItem = firstVisibleEntry_temp;

            // All items fit on the bottom page. If the title no longer fits as well, it is dropped
            // when scrolled to the bottom.
            if (mFirstBottomItem == 0) {
                if (mShortHeight + (getTitleHeight()) > menuTooHighHeight) {
                    mHideTitleAtBottom = true;
                }
            }
        }
        else
        {
            mShortHeight = mFullHeight;
            mFirstBottomItem = 0;
        }
    }

    private int findLastVisibleItem(int firstItem)
    {
        int lastItem = firstItem;
        int maxHeight = getHeight();
        int separatorHeight = mBaseMenu.mDividerHeight;

        // The base allowance of 10 matches mShortHeight's starting value in calcShortMenuHeight.
        int heightSoFar = 10;
        boolean displayingTitle = mBaseMenu.getShowTitle() && firstItem == 0;

        if (displayingTitle && !mAtMenuBottom && !mNearMenuBottom) {
            heightSoFar += getTitleHeight();
        }

        // Not yet on the bottom page, so space is reserved for the down arrow.
        if (mFirstVisibleEntry < mFirstBottomItem) {
            heightSoFar += Style.getScrollArrowHeight() - 2;
        }

        int count = mBaseMenu.itemCount();

        for (int i = firstItem; i < count; i++){
            int height;

            MenuItem item = mBaseMenu.getItem(i);

            if (!item.isHidden()) {
                if (item.isDivider()) {
                    height = separatorHeight;
                } else {
                    height = item.getLineHeight();
                }

                heightSoFar += height;

                // Stops at the first item that overflows, so lastItem is never less than
                // firstItem.
                if (heightSoFar > maxHeight) {
                    break;
                } else {
                    lastItem = i;
                }
            }
        }
        return lastItem;
    }


    ///////////////////////////////////////////////////////////////////
    //
    //    Event processing stuff
    //
    ///////////////////////////////////////////////////////////////////

    @Override
    public boolean receiveEvent(Event event)
    {
        // an exit menu event closes this menu and is not passed on
        int type = event.type;

        switch (type) {
            case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
                mBaseMenu.exitMenu(false);
                // Returns false after closing, so the event is not treated as consumed.
                return false;
        }

        return super.receiveEvent(event);
    }

    /**
     * Handles widget presses: trackball and wheel movement move the
     * highlight.
     */
    @Override
    public boolean eventWidgetDown(int widgetId, Event e)
    {
        if (!isEnabled()) {
            // Widget events are consumed while disabled so they do not reach other windows.
            return true;    // swallow events
        }

        switch (widgetId) {
            case -32:
                // vertical movement moves the highlight, horizontal
                // movement enters or leaves submenus.
                byte count = e.getVerticalCount();
                byte hCount = e.getHorizontalCount();
                if (count != 0) {
                    if (count > 0) {
                        if ((e.modifiers & 2) != 0) {
                            // The modifier jumps to the end using a huge step that advanceHilite
                            // clamps.
                            advanceHilite(2147450880);
                        } else {
                            advanceHilite(count);
                        }
                    } else {
                        if ((e.modifiers & 2) != 0) {
                            reverseHilite(2147450880);
                        } else {
                            reverseHilite(-count);
                        }
                    }
                    return true;
                } else if (hCount != 0) {
                    if (hCount > 0) {
                        handleArrowRight(e, true);
                    }
                    else {
                        handleArrowLeft(e, true);
                    }
                    return true;
                }
                break;

            case -8:
                if ((e.modifiers & 2) != 0)
                    advanceHilite(2147450880);
                else
                    advanceHilite(1);
                return true;

            case -6:
                if ((e.modifiers & 2) != 0)
                    reverseHilite(2147450880);
                else
                    reverseHilite(1);
                return true;

            case -12:
                pageDown(e.getWheelCount());
                return true;

            case -10:
            case -1:
                advanceHilite(e.getWheelCount());
                return true;

            case -9:
                mBaseMenu.exitMenu(false);
                return false;
        }
        return false;
    }

    private boolean handleSpecialShortcut(char shortcut, Event e)
    {
        boolean processed;
        boolean springLoaded = mBaseMenu.isSpringLoaded();

        // Clearing spring-loaded first lets the shortcut dispatch. The menu is closed only if it
        // was not spring-loaded.
        if (springLoaded) {
            mBaseMenu.setSpringLoaded(false);
        }

        // Menu shortcuts (type 1) are tried before non-menu ones (type 0).
        processed = processShortcut(shortcut, 1, e);
        if(!processed)
        {
            processed = processShortcut(shortcut, 0, e);
        }

        if(!springLoaded && processed)
        {
            mBaseMenu.exitMenu(false);
        }

        return processed;
    }

    @Override
    public boolean eventWidgetUp(int widgetId, Event e)
    {
        if (!isEnabled()) {
            return true;    // swallow events
        }

        switch (widgetId) {
            case -2:
                // The highlighted item is acted on at key up, not down.
                if (mBaseMenu.isSpringLoaded()) {
                    mBaseMenu.setSpringLoaded(false);
                } else {
                    select();
                }
                return true;

            case -20:
                mBaseMenu.exitMenu(false);
                closeParents(mBaseMenu);
                return true;

            case -7:
                handleArrowRight(e, false);
                return true;

            case -5:
                handleArrowLeft(e, false);
                return true;

            case -11:
                pageUp(e.getWheelCount());
                return true;

            case -10:
            case -1:
                reverseHilite(e.getWheelCount());
                return true;

            case -8:
            case -6:
                return true;

            case -4:
                mBaseMenu.exitMenu(false);
                return true;

            case -3:
                mBaseMenu.exitMenu(false);
                return true;

            default: {
                char shortcut = Shortcut.shortcutCharFromWidget(widgetId);
                if (shortcut != (char)0) {
                    return handleSpecialShortcut(shortcut, e);
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Static, so the delay is shared by every menu window. A submenu opened by a horizontal roll
     * also ignores the rest of that roll.
     */
    private static int sTrackballHorizontalDelayTime;
    private static final int TRACKBALL_DELAY_TIME = 250;

    private void handleArrowRight(Event e, boolean trackball)
    {
        if (trackball && trackballMoved(e)) {
            return;
        }

        MenuItem selected = getSelectedItem();

        if ((selected != null) && selected.hasSubmenu()) {
            if (mBaseMenu.isSpringLoaded()) {
                mBaseMenu.setSpringLoaded(false);
            } else {
                select();
            }
        }
    }

    private void handleArrowLeft(Event e, boolean trackball)
    {
        if (trackball && trackballMoved(e)) {
            return;
        }

        if (mBaseMenu.isSubmenu()) {
            mBaseMenu.exitMenu(false);
        }
    }

    private boolean trackballMoved(Event e)
    {
        // ignore trackball if we have recently processed
        // another trackball horizontal movement.
        int ts = e.timestamp;
        // The window is [deadline - 250, deadline). A movement inside it is swallowed, which stops
        // one trackball roll from opening or closing several submenu levels.
        if ((ts < sTrackballHorizontalDelayTime) &&
            (ts >= (sTrackballHorizontalDelayTime - TRACKBALL_DELAY_TIME)))
        {
            return true;
        } else {
            // Only accepted movements move the deadline, so a steady stream of movements cannot
            // keep extending the ignore window.
            sTrackballHorizontalDelayTime = ts + TRACKBALL_DELAY_TIME;
        }
        return false;
    }

    private String mPrefixString = "";
    private int mLastKeyTime;

    /** Reset the prefix string and time stamp */
    private void resetKeyInput()
    {
        mLastKeyTime = 0;
        mPrefixString = "";
    }

    @Override
    public boolean eventKeyDown(char chr, Event e)
    {
        char value = (char) e.data;

        if (mEnablePrefixHilite) {
            // don't eat return
            if (chr != '\r') {
                if (chr == '\b') {
                    resetKeyInput();
                    return true;
                }
                int time = Hardware.getSystemTime();
                // Starts a new prefix when more than 1500 ms have passed since the last key, or
                // when the system time has gone backwards (for example after a counter wrap), so a
                // stale prefix never sticks.
                if ((time - mLastKeyTime > 1500) || (time < mLastKeyTime)) {
                    mPrefixString = "";
                }
                mLastKeyTime = time;
                mPrefixString += value;
                int sel = mBaseMenu.getPrefixSelection(mPrefixString, mBaseMenu.mCurrentSelection);
                // A multi-key prefix with no match falls back to the last key alone, e.g. "ab"
                // failing is retried as "b" rather than ending the search.
                if ((sel == -1) && (mPrefixString.length() > 1)) {
                    // no match for the whole prefix; retry with just the last key
                    mPrefixString = Character.toString(value);
                    sel = mBaseMenu.getPrefixSelection(mPrefixString, mBaseMenu.mCurrentSelection);
                }
                if (sel != -1) {
                    setSelection(sel);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean eventKeyUp(char chr, Event e)
    {
        // Skips the key up belonging to the press that opened the menu.
        if (mBaseMenu.ignoreFirstKeyUp()) {
            mBaseMenu.setIgnoreFirstKeyUp(false);
            return false;
        }

        if ('\r' == chr) {
            select();
            return true;
        }

        // In prefix mode key ups are consumed so they do not act as shortcuts.
        if (mEnablePrefixHilite) {
            return true;
        }

        char value = (char) e.data;

        if (handleSubmenuShortcut(value)) {
            return true;
        }

        boolean fn = e.modifierIsActive(16);

        // Backspace is tried as a shortcut only with fn. Without fn, menu shortcuts get a second
        // try before the error sound plays.
        if (((value != '\b') || fn) && processShortcut(value, fn ? 1 : 0, e)) {
            return true;
        } else if (!fn && processShortcut(value, 1, e)) {
            return true;
        } else {
            Meta.play(1879048194);
        }

        return false;
    }

    private boolean handleSubmenuShortcut(char value)
    {
        MenuItem item = mBaseMenu.getItemFromShortcut(value);
        if (item != null && item.hasSubmenu() &&
            !(item.isDisabled() || item.isHidden()))
        {
            // Marks the item as auto-selected before selecting it, ahead of setSelection.
            setAutoSelectItem(item);
            setSelection(item);
            return true;
        }
        return false;
    }

    @Override
    public boolean eventShortcut(char chr, Event e)
    {
        char value = (char) e.data;

        if (chr == '\u0014') {
            advanceHilite(2147450880);
            return true;
        }

        if (chr == '\u0013') {
            reverseHilite(2147450880);
            return true;
        }

        if (handleSubmenuShortcut(value)) {
            return true;
        }

        return processShortcut(chr, 1, e);
    }

    /**
     * Turn on/off prefix-hilite mode.  In this mode, pressing
     * a key changes the hilite to match the typed key prefix.
     * If key sequences (length > 1) don't yield success, then the
     * last pressed key is checked by itself for success.
     */
    public final void setEnablePrefixHilite(boolean f)
    {
        mEnablePrefixHilite = f;
    }

    private boolean mEnablePrefixHilite = false;

    @Override
    protected void autoHide()
    {
        if (!mBaseMenu.hasVisibleSubmenu() &&
            mBaseMenu.getAutoHideIfIdle()) {
            mBaseMenu.exitMenu(false);
        }
    }

    /**
     * Shortcut key pressed.  Give it to our logic to process
     */
    private boolean processShortcut(char value, int menuType, Event e)
    {
        boolean processed;
        // try just the menu
        if (menuType == 1) {
            processed = mBaseMenu.matchAndDispatchShortcut(value, e);
        } else {
            processed = mBaseMenu.matchAndDispatchNonMenuShortcut(value, e);
        }

        // A dispatched shortcut closes this menu and every parent menu.
        if (processed) {
            mBaseMenu.exitMenu(true);
            closeParents(mBaseMenu);
            return true;
        }

        return false;
    }

    private void pageUp(int count)
    {
        for (int i = 0; i < count; i++) {

            // Captured before the move, so a press that started at the top stops the repeat count.
            boolean topItem = (mBaseMenu.mCurrentSelection == 0);
            pageUp();

            if (topItem) {
                break;
            }
        }
    }

    protected void pageUp() {
        int view = getNumDisplayLines();

        if (mFirstVisibleEntry == 0) {
            reverseHilite(view);
        } else {
            int hzt = getHotZoneTop(view);
            // Counts from the down cursor, the same base that advanceHilite uses.
            int relPosition = mCurrentDownItem - mFirstVisibleEntry;

            if (relPosition == hzt) {
                // it's already at the top of the hot zone; move up
                // a whole page
                reverseHilite(view);
            } else {
                reverseHilite(relPosition - hzt);
            }
        }
    }

    private void pageDown (int count) {
        for (int i = 0; i < count; i++) {
            boolean atBottom = false;

            atBottom = mBaseMenu.mCurrentSelection == mBaseMenu.itemCount() - 1;
            pageDown();

            if (atBottom) {
                break;
            }
        }
    }

    protected void pageDown() {
        int view = getNumDisplayLines();

        if (mFirstVisibleEntry == mFirstBottomItem) {
            advanceHilite(view);
        } else {
            int hzb = getHotZoneBottom(view);
            int relPosition = mCurrentDownItem - mFirstVisibleEntry;

            if (relPosition == hzb) {
                advanceHilite(view);
            } else {
                // Moves to the hot zone edge. Scrolling may change the line count, so the position
                // is checked again below.
                advanceHilite(hzb - relPosition);
                // advancing the highlight may have scrolled the menu

                view = getNumDisplayLines();
                hzb = getHotZoneBottom(view);
                relPosition = mCurrentDownItem - mFirstVisibleEntry;

                if ((mFirstVisibleEntry != mFirstBottomItem) && (relPosition < hzb)) {
                    advanceHilite(hzb - relPosition);
                }
            }
        }
    }

    protected void advanceHilite(int increment)
    {
        // If the selection lies below the visible range, it is only brought into view first; the
        // increment is not applied on this call.
        if (mBaseMenu.mCurrentSelection > mLastVisibleEntry) {
            // a preselected item may lie below the visible area;
            // scroll to it first
            scrollSelectionTo(mBaseMenu.mCurrentSelection);
            return;
        }

        int count = mBaseMenu.itemCount();
        // Clamping keeps huge increments such as 2147450880 (used to jump to the end) inside the
        // valid index range [0, count-1].
        int item = MathUtils.clamp(mCurrentDownItem + increment, 0, count - 1);
        // Searches downward from the clamped target first and falls back upward, so a jump past
        // the last enabled item lands on the nearest enabled one.
        int newSel = findEnabledItemDown(item);
        if (newSel == -1) {
            newSel = findEnabledItemUp(item);
        }

        if (newSel != mBaseMenu.mCurrentSelection) {
            // will scroll if needed to show newSel
            scrollSelectionTo(newSel);
        } else {
            // When the selection cannot move, the down cursor still walks past the hot zone, so
            // the view can scroll to show trailing disabled items or dividers.
            int currentDown = findItemOutsideHotZone(item, false);
            if (!scrollToShow(currentDown)) {
                // A false return means no scrolling happened either, so the user is at the real
                // end of the menu.
                playLimitSound(true);
            }
            // mCurrentDownItem may differ from mCurrentSelection after this. Later advances count
            // from this cursor, not from the selection.
            mCurrentDownItem = currentDown;
        }
    }

    private int findEnabledItemDown(int item)
    {
        int count = mBaseMenu.itemCount();

        for (int i = item; i < count; ++i) {
            MenuItem it = mBaseMenu.getItem(i);

            if (!(it.isDivider() || it.isHidden() || it.isDisabled())) {
                return i;
            }
        }
        return -1;
    }

    private int findEnabledItemUp(int item)
    {
        for (int i = item; i >= 0; --i) {
            MenuItem it = mBaseMenu.getItem(i);

            if (!(it.isDivider() || it.isHidden() || it.isDisabled())) {
                return i;
            }
        }
        return -1;
    }

    protected void reverseHilite(int decrement)
    {
        // Same as advanceHilite: a selection above the view is scrolled to first, and the
        // decrement is ignored.
        if (mBaseMenu.mCurrentSelection < mFirstVisibleEntry) {
            // a preselected item may lie above the visible area;
            // scroll to it first
            scrollSelectionTo(mBaseMenu.mCurrentSelection);
            return;
        }

        // Counts from mCurrentUpItem, which can sit above the selection after earlier scrolling
        // past disabled items.
        int item = MathUtils.clamp(mCurrentUpItem - decrement, 0, mBaseMenu.itemCount() - 1);
        int newSel = findEnabledItemUp(item);
        if (newSel == -1) {
            newSel = findEnabledItemDown(item);
        }

        if (newSel != mBaseMenu.mCurrentSelection) {
            // will scroll if needed to show newSel
            scrollSelectionTo(newSel);
        } else {
            int currentUp = findItemOutsideHotZone(item, true);
            if (!scrollToShow(currentUp)) {
                playLimitSound(false);
            }
            // Mirrors advanceHilite: the up cursor records how far the view has scrolled past
            // non-selectable items.
            mCurrentUpItem = currentUp;
        }
    }

    void setInitialSelection(int item)
    {
        // start one before the item; advancing selects it or the next enabled item
        mCurrentDownItem = item - 1;
        mCurrentUpItem = item - 1;
        // Setting the selection to item-1 makes advanceHilite see a change, so scrollSelectionTo
        // and onSelectionChanged run for the initial item.
        mBaseMenu.mCurrentSelection = item - 1;
        advanceHilite(+1);
    }

    /**
     * select given item
     */
    void setSelection(MenuItem item)
    {
        int loc = mBaseMenu.indexOfItem(item);
        setSelection(loc);
    }

    /**
     * set the item at the given index as the selected item
     */
    protected void setSelection(int item)
    {
        mCurrentDownItem = item;
        mCurrentUpItem = item;
        mBaseMenu.mCurrentSelection = item;
        updateFirstVisibleEntry();
        invalidate();
        onSelectionChanged();
    }

    protected MenuItem getSelectedItem()
    {
        return mBaseMenu.getSelectedItem();
    }

    /** closes this menu and all its parent menus */
    protected void completelyCloseMenu()
    {
        mBaseMenu.exitMenu(false);
        closeParents(mBaseMenu);
    }

    private void scrollSelectionTo(int item)
    {
        mBaseMenu.mCurrentSelection = item;
        scrollToShow(item);
        mCurrentDownItem = item;
        mCurrentUpItem = item;
        onSelectionChanged();
    }

    /**
     * returns true if display up/down scrolling is changed.
     */
    private boolean scrollToShow(int destItem)
    {
        boolean state = false;

        if (null != mToolTipHandler)
            mToolTipHandler.resetTimer();

        resetKeyInput();

        if (mMenuTooHigh) {
            int numLines = getNumDisplayLines();
            int hztop = 0;
            int hzbot = 0;
            int oldNumLines = -1;

            // No displayable lines: there is no hot zone to place the item in, so nothing scrolls.
            if (numLines == 0) {
                return false;
            }

            // mFirstBottomItem of 0 means every item fits once scrolled to the bottom, so only the
            // title and bottom flags change, not the first entry.
            if (mFirstBottomItem != 0) {
                // There is no need to compute hotzone if the number of
                // display lines hasn't changed since the last
                // execution of this code block.
                do {
                    if (numLines != oldNumLines) {
                        hztop = getHotZoneTop(numLines);
                        hzbot = getHotZoneBottom(numLines);
                    }
                    int relPosition = destItem - mFirstVisibleEntry;

                    if (relPosition < hztop) {
                        // Already at the top: the destination is shown even if it lies inside the
                        // top hot zone.
                        if (mFirstVisibleEntry == 0)
                            break;

                        --mFirstVisibleEntry;
                        state = true;
                    } else if (relPosition > hzbot && mFirstVisibleEntry != mFirstBottomItem) {
                        ++mFirstVisibleEntry;
                        state = true;
                    } else
                        break;

                    oldNumLines = numLines;
                    numLines = getNumDisplayLines();
                } while (true);
            }
            else {
                boolean wasAtBottom = mAtMenuBottom | mNearMenuBottom;

                updateFirstVisibleEntry();
                // On the last item the title may be given up for space; mAtMenuBottom tells
                // findLastVisibleItem to drop the title height.
                if (destItem == (mBaseMenu.itemCount() - 1)) {
                    state = true;
                    mAtMenuBottom = true;
                } else if (mHideTitleAtBottom && destItem == (mBaseMenu.itemCount() - 2)) {
                    state = true;
                    mNearMenuBottom = true;
                } else if (wasAtBottom) {
                    state = true;
                    mAtMenuBottom = false;
                    mNearMenuBottom = false;
                }
            }

            if (state) {
                firstVisibleEntryChanged();
            }
        }

        invalidate();

        return state;
    }

    /**
     * Returns the number of lines displayable (that is; not counting frame markers)
     */
    int getNumDisplayLines()
    {
        // Counts entries from the first to the last visible index. Hidden items in between are
        // included in the count.
        return (findLastVisibleItem(mFirstVisibleEntry)
            - mFirstVisibleEntry) + 1;
    }

    /**
     * The top hot zone is 0, 1 or 2 lines for views of fewer than 3, fewer than 8, or more lines.
     * Moving into it scrolls the view up.
     */
    private int getHotZoneTop(int numTotal)
    {
        if (numTotal < 3) {
            return 0;
        } else if (numTotal < 8) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Mirrors getHotZoneTop from the bottom. With 10 lines, for example, rows 0–1 and 8–9 trigger
     * scrolling and rows 2–7 do not.
     */
    private int getHotZoneBottom(int numTotal)
    {
        if (numTotal < 3) {
            return numTotal - 1;
        } else if (numTotal < 8) {
            return numTotal - 2;
        } else {
            return numTotal - 3;
        }
    }

    private int findItemOutsideHotZone(int currentDown, boolean up)
    {
        int numDisplayLines = getNumDisplayLines();
        int defaultDown = numDisplayLines / 2;

        int hzt = getHotZoneTop(numDisplayLines);
        int hzb = getHotZoneBottom(numDisplayLines);
        int countAll = mBaseMenu.itemCount();
        int relPosition;

        do {
            relPosition = currentDown - mFirstVisibleEntry;
            if (up) {
                // Stops at the hot zone edge or at item 0, so the loop always ends.
                if (relPosition >= hzt || currentDown == 0) {
                    break;
                }
                --currentDown;
            } else {
                if (relPosition <= hzb || currentDown == (countAll - 1)) {
                    break;
                }
                ++currentDown;
            }
        } while (true);

        return currentDown;
    }

    /** BaseMenuWindow tells subclass that the selection has changed */
    protected void onSelectionChanged()
    {
    }

    /**
     * Closes all parent submenus recursively.
     */
    private void closeParents(BaseMenu item)
    {
        // Clears each link after closing so a chain is never closed twice.
        if (item.isSubmenu() && (item.mParentWindow != null)) {
            item.mParentWindow.mBaseMenu.exitMenu(false);
            closeParents(item.mParentWindow.mBaseMenu);
            item.mParentWindow = null;
        }
    }

    /**
     * Act on the currently highlighted item: open its submenu, or
     * close the menu and send the item's event.
     */
    void select()
    {
        MenuItem selected = mBaseMenu.getSelectedItem();

        if (selected == null || selected.isDisabled() || selected.isHidden()) {
            return;
        }

        if (selected.hasSubmenu()) {
            selected.enterSubMenu(this);

            // Create a reference to the new sub-menu we just opened
            mSubMenuWindow = selected.getSubMenu().mOpenWindow;
        } else {
            // Read before exitMenu, which may reset the selection state.
            boolean sendEvent = mAlwaysSendEvents || mBaseMenu.selectionChanged();
            mBaseMenu.exitMenu(true);

            if (sendEvent)
                selected.sendEvent();
            closeParents(mBaseMenu);
        }
    }

    /**
     * When on, selecting an item always sends its event.  When off,
     * the event is only sent if the menu's selection has changed.
     * <p>	This property defaults to ON (=true)
     */
    public void setAlwaysSendEvents (boolean flag){
        mAlwaysSendEvents = flag;
    }

    private boolean mAlwaysSendEvents = true;

    /**
     * Returns the owner window's blocksChooser() value, or false if
     * the menu has no owner window.
     */
    @Override
    public boolean blocksChooser()
    {
        Window ow = mBaseMenu.getOwnerWindow();
        // Returns false when the menu has no owner window.
        return (ow != null) ? ow.blocksChooser() : false;
    }

    /**
     * Menu windows do nothing here.
     */
    @Override
    protected final void hideActiveMenu(boolean b)
    {
        return;
    }

    /** scratch variable holding which menuitem under the cursor, if any */
    protected void setAutoSelectItem(MenuItem item)
    {
        mAutoSelectItem = item;
    }

    /**
     *  gets the mAutoSelectItem.
     */
    protected final MenuItem getAutoSelectItem()
    {
        return mAutoSelectItem;
    }

    // A tool tip is shown for the selected menu item if it has one of its own;
    // otherwise, one is shown if the item's text was truncated.
    public void showToolTip()
    {
        // if there's nothing selected in the menu, don't do anything
        MenuItem selected = mBaseMenu.getSelectedItem();
        if (selected == null) return;

        if (selected.hasToolTip()) {
            mToolTipWindow = ToolTipWindow.showToolTip(selected.getToolTip(),
                                                        localToGlobalH(mTextOffset),
                                                        localToGlobalV(mToolTipY),
                                                        mMaxToolTipLines,
                                                        this);
        }
        else if (mNeedsToolTip) {
            // menu item was truncated - show this message instead
            mToolTipWindow = ToolTipWindow.showToolTip(selected,
                                                        localToGlobalH(mTextOffset),
                                                        localToGlobalV(mToolTipY),
                                                        mMaxToolTipLines,
                                                        this);
        }
    }

    void setMaxToolTipLines(int lines) { mMaxToolTipLines = lines; }

    private int mMaxToolTipLines;
    private ToolTipHandler mToolTipHandler;
    private boolean mNeedsToolTip;          // truncated item?
    private int mToolTipY;      // y value for tool tip text - hack
    private ToolTipWindow mToolTipWindow;
    BaseMenuWindow mSubMenuWindow;
    BaseMenu mBaseMenu;
    int mTextOffset;
    int mIndicatorWidth;
    int  mShortcutMargin;
    Rect mSelectionRect;
    int mSubMenuArrowWidth;


    int mFirstVisibleEntry;        // top visible item
    int mLastVisibleEntry;         // bottom visible item
    MenuItem mAutoSelectItem;      // keep track of what is under the pen
    int mFullHeight;               // screen height needed for full menu
    int mShortHeight;              // minimum menu window height needed
    int mFirstBottomItem;          // first visible item when scrolled to the bottom
    boolean mMenuTooHigh;
    boolean mAtMenuBottom;
    boolean mNearMenuBottom;
    private boolean mHideTitleAtBottom; // don't show the title for cramped menu bottom
    boolean mWrap = false;          // turn on or off character-breaking word wrap
    private int mCurrentUpItem =-1, mCurrentDownItem =-1;

    private static Bitmap[] sSubMenuArrowBitmaps = new Bitmap[2];

    ////////////////////////////////////////////////////////////////////
    //
    //    Borders and margins
    //
    ////////////////////////////////////////////////////////////////////
    static final int FRAME_SIZE        = 2;
    static final int SHADOW_SIZE    = 1;
    static final int ITEM_GAP        = 2;

    static final int LEFT_MARGIN    = 4;
    static final int TOP_MARGIN        = 2;
    static final int RIGHT_MARGIN    = 3;
    static final int BOTTOM_MARGIN    = 2;
    static final int SHORTCUT_GAP    = 20;

    static final int FRAME_ARC_SIZE = 5;
}
