package danger.ui;

import danger.app.Event;
import danger.font.FontManager;
import danger.system.Hardware;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
*  The base class for all application popup menus.
*  You create an instance of PopupMenu to constrain
*  user selection from a list of valid options.
*/

public class PopupMenu extends Menu {
     /** Create an empty PopupMenu. */
    public PopupMenu() {
        this((String) null);
    }
    
    /** Create a PopupMenu with a title */
    public PopupMenu(String title) {
        super(title);
        // Default to no item cuurently selected, represented by -1.
        mValue = -1;
        // Enable key input through prefix matching.
        enablePrefixHilite(true);
        setEllipsizeTruncatedMenuText(true);
        resizeToFitTallestItem();
    }

    public void onSystemFontChangedInternal(int variant) {
        // Only a closed font that is a system variant is refreshed to the new size, so an explicit
        // custom font is kept.
        if (mUsingDefaultClosedFont)
            setClosedFont(mClosedFont.findVariant(FontManager.getCurrentFontSize()));

        super.onSystemFontChangedInternal(variant);
        
        // Sizes are recomputed after the base class applies the font change, since item heights
        // and widths depend on it.
        autoResize();
    }

    private void autoResize() {
         // Automatic sizing never overrides a width and height both set explicitly.
         if (mExplicitHeight && mExplicitWidth)
            return;
        if (mFitCurrentItem) {
            resizeToFitCurrentItem();
        } else {
            if (!mExplicitHeight)
                resizeToFitTallestItem();
            if (!mExplicitWidth)
                resizeToFitLongestItem();
        }
    }

    // Override Menu.setValue() to reformat the size of the closed
    // PopupMenu when the value changes.
    /** set the current value */
    public void setValue(int value) {
        super.setValue(value);
        if (mFitCurrentItem) {
            resizeToFitCurrentItem();
        }
        invalidate();
    }

    /**
    *  Resets the key input status of this PopupMenu
    *  when focus is taken by or removed from a PopupMenu.
    */
    public void takeFocus(boolean takeFocus) {
        resetKeyInput();
        super.takeFocus(takeFocus);
    }

    private void resetKeyInput() {
        mLastKeyTime = 0;
        mPrefixString = "";
    }

    /** Set to true if you want the focus to advance to the next
        focusable item when the menu closes.
        Default value is true
     */
    public void setAdvanceFocusOnExit(boolean advance) {
        mAdvanceFocusOnExit = advance;
    }

    boolean selectionChanged() {
        return (mCurrentSelection != mPreviousSelection);
    }

    private boolean mHandleClosedPrefixSelection = true;
    /** If set to true, allow the user to select choices with the keyboard
        while the menu is closed. */
    public void setHandleClosedPrefixSelection(boolean value) {
        mHandleClosedPrefixSelection = value;
    }

    
	/** Sets the font used for the closed menu title when the
		menu is not focused or enabled.  Defaults to the system's
		Menu Font. */
	public void setClosedFont(Font font) {
		mClosedFont = font;
		mUsingDefaultClosedFont = Font.isSystemFontVariant(mClosedFont);
	}

    /** Returns the font used for the closed menu title when the
        menu is not focused or enabled. Defaults to the system's
        Menu Font. */
    public Font getClosedFont() {
        return mClosedFont;
    }

    // Pass menu font changes on to the open window.
    protected void onStyleChanged(int elem) {
        if (elem == Style.MENU_FONT) {
            if (mOpenWindow != null) {
                mOpenWindow.setStyleFont(Style.MENU_FONT, mStyle.getMenuFont(true));
            }
        } else if (elem == Style.DISABLED_MENU_FONT) {
            if (mOpenWindow != null) {
                mOpenWindow.setStyleFont(Style.DISABLED_MENU_FONT, mStyle.getMenuFont(false));
            }
        }
        super.onStyleChanged(elem);
    }

    public void drawClosedMenu(Pen p) {
        Rect maxRect = getBounds();

        int element = (getHasBorder()) ? Style.POPUP_MENU_FRAME : Style.POPUP_MENU_BACKGROUND;
        StyleManager.drawElement(element, p, this, maxRect);

        MenuItem item = null;
        if (-1 != mValue)
            item = getItem(mValue);

        Font f;
        if (mClosedFont != null)
            f = mClosedFont;
        else if (item != null)
            f = item.getFont(isEnabled());
        else
            f = mStyle.getMenuFont(isEnabled());

        Bitmap i = null;
        if (item != null)
            i = item.getIcon();

        int titleLeft = maxRect.left;
        // Reserve room for the popup arrows on the right.
        int titleRight = getWidth() - 3 - 7;

        if (i != null) {
            titleLeft += PAD_ICON_LEFT;
            titleRight -= PAD_ICON_LEFT;
            p.drawBitmap(titleLeft,
                         getHeight()/2 - i.getHeight()/2,
                         i, isFocused() && i.isGrayscale());
            titleLeft += i.getWidth();
            titleRight -= i.getWidth();
        }

        CharSequence currTitle = null;
        if (item != null)
            currTitle = item.getTitleSequence();
        else
            currTitle = getTitleSequence();
        
        // currTitle must not be null here; with no item it comes from the menu's own title
        // sequence.
        if (currTitle.length() != 0) {
            titleLeft += PAD_LABEL_LEFT;
            titleRight -= PAD_LABEL_LEFT;

            CharSequence elideString =
                StringUtils.truncateSequence(currTitle, titleRight, f, 2);
            
            if (isFocused() && isEnabled()) {
                f = f.findVariant(f.getSize(), 1024);
                p.setTextShadowColor(mStyle.getColor(Style.FOCUSED_CONTROL_TEXT_SHADOW_COLOR));
            }

            p.setFont(f);

            if ((f.getStyle() & 8) != 0) {
                p.setTextOutlineColor(mStyle.getMenuTextOutlineColor(isEnabled(),
                                            isFocused()));
                p.setColor(mStyle.getMenuTextOutlineFillColor(isEnabled(),
                                            isFocused()));
            } else {
                p.setColor(mStyle.getMenuTextColor(isEnabled(), isFocused()));
            }
            CharacterSpan.Series.drawText(p, titleLeft, getBaseline(), elideString);
        }

        drawPopupArrows(p, maxRect);
        RectCache.release(maxRect);
    }

    /** Returns the baseline for the menu / current item */
    public int getBaseline() {
        MenuItem item = null;
        if (-1 != mValue)
            item = getItem(mValue);

        Font f;
        if (mClosedFont != null)
            f = mClosedFont;
        else if (item != null)
            f = item.getFont(isEnabled());
        else
            f = mStyle.getMenuFont(isEnabled());

        // Centers the text vertically: for height 20, ascent 12 and descent 3 the baseline is (20
        // + 12 - 3 + 1) / 2 = 15.
        return (getHeight() + f.getAscent() - f.getDescent() + 1) / 2;
    }

    protected void drawPopupArrows(Pen p, Rect bounds) {
        if (!isEnabled())
            return;

        Style.drawPopupArrows(p, mStyle, bounds.right - PAD_ARROW_RIGHT - 8,
                bounds.top + (bounds.getHeight() - 10) / 2, 7, 4, isFocused());
    }

    void selectInitialItem() {
        mCurrentSelection = mValue;
        // Clamp to the last item.
        if(mCurrentSelection >= itemCount())
            mCurrentSelection = itemCount()-1;
        mOpenWindow.setSelection(mCurrentSelection);
    }

    public final void setValueWithItemID(int valueWithID) {
        setValue(indexOfItem(getItemWithID(valueWithID)));
    }

    public final int getValueAsItemID() {
        return getIDOfItem(getItem(getValue()));
    }

    /**
    *  Called when Menu detects that a key has been pressed.  By overriding this
    *  method, you can respond to keyboard events.
    *
    *  @param c The key that has been pressed.
    *  @param event You need to cast event.data to (char) to extract the key
    *               code for kKeyDown events.
    */
    public boolean eventKeyDown(char c, Event event) {
        mIsEntered = false;
        char keypressed = (char) event.data;
        // Enter is left to eventKeyUp, which opens the menu.
        if (!mHandleClosedPrefixSelection || keypressed == '\r') {
            return false;
        }

        if (keypressed == '\b') {
            resetKeyInput();
            return true;
        }

        int currTime = Hardware.getSystemTime();
        // if we waited too long or systemtime wrapped around (or someone
        // has a time machine)
        if (currTime - mLastKeyTime > 1500 || currTime < mLastKeyTime) {
            mPrefixString = "";
        }

        mLastKeyTime = currTime;
        mPrefixString += keypressed;

        int newSel = getPrefixSelection(mPrefixString, mValue);

        // If the longer prefix matches nothing, start over with
        // just this key.
        if (newSel == -1 && mPrefixString.length() > 1) {
            mPrefixString = Character.toString(keypressed);
            newSel = getPrefixSelection(mPrefixString, mValue);
        }

        if (newSel != -1) {
            // Value, selection-changed event, exit event and item event are sent in that order, as
            // if the item had been picked from the open menu.
            setValue(newSel);
            sendSelectionChangedEvent();
            sendExitEvent(newSel);
            getItem(newSel).sendEvent();
        }

        return true;
    }

    public boolean eventKeyUp(char c, Event event) {
        // mIsEntered blocks a second enter from repeated key-ups; any key-down clears it.
        if (mIsEntered) {
            return true;
        }
        mIsEntered = true;
        if ('\r' == c)
            enterMenu();
        return true;
    }

    public boolean eventWidgetUp(int type, Event event) {
        switch (type) {
            case -2:
                enterMenu();
                return true;
            default:
                return super.eventWidgetUp(type, event);
        }
    }

    protected void onEnter() {
        mPreviousSelection = mValue;
        // Only an in-range value marks an item; -1 or a stale index leaves nothing to unmark in
        // onExit.
        if (mValue >= 0 && mValue < itemCount()) {
            mMarkedItem = getItem(mValue);
            mMarkedItem.mark();
        }
        super.onEnter();
    }


    protected void onExit() {
        if (mMarkedItem != null) {
            mMarkedItem.unmark();
            mMarkedItem = null;
        }
        super.onExit();
        if (mAdvanceFocusOnExit) {
            View focusChild = getParentContainer().getFocusableChildInWindow(true);
            // Focus only advances when the next focusable child is on screen.
            if (focusChild != null && focusChild.getParentContainer().childIsOnScreen(focusChild)) {
                getParentContainer().advanceFocusInWindow();
            }
        }
        if (mFitCurrentItem) {
            resizeToFitCurrentItem();
        }

    }

    private int getLongestItemWidth() {
        int largest = 0;
        int count = itemCount();
        for (int i = 0; i<count; i++) {
            largest = Math.max(largest, getItemWidth(getItem(i)));
        }

        return largest;
    }

    private int getItemWidth(MenuItem item) {
        int width = CharacterSpan.Series.getWidth(item.getFont(true), item.getTitleSequence());
        // Padding around the title
        if (width != 0)
            width += 16;
        else
            width += PAD_LABEL_LEFT;
        Bitmap i = item.getIcon();
        if (i != null)
            width += i.getWidth() + 2;  
        return width;
    }

    private int getTallestItemHeight() {
        int tallest = 0;
        int count = itemCount();
        int height;
        for (int i = 0; i<count; i++) {
            height = getItem(i).getLineHeight();
            if (height > tallest) tallest = height;
        }

        return tallest;
    }

    public void resizeToFitLongestItem() {
       resizeWidthToFit(getLongestItemWidth());
       mExplicitWidth = false;
    }

    private void resizeWidthToFit(int width) {
        // Width is at least 16, then 13 pixels are added for border and padding, capped at the
        // screen width.
        width = Math.max(width, 16);
        // Adjust for border and padding.
        width += 13;
        if (width > Screen.getWidth())
            width = Screen.getWidth();
        // Don't mark as explicit
        setWidth(width, false);
    }

    public void resizeToFitTallestItem() {
        int size = getTallestItemHeight();
        // Must have at least one size
        if (size == 0) {
            Font f = mStyle.getMenuFont(true);
            // With no items, one line of the menu font plus a pixel is used so the menu keeps a
            // visible height.
            size = f.getAscent() + f.getDescent() + 1;
        }
        resizeHeightToFit(size);
        mExplicitHeight = false;
    }

    private void resizeHeightToFit(int height) {
        // Adjust for border border, top and bottom padding.
        height += 4;
        // Don't mark as explicit
        setHeight(height, false);
    }
    
    /**
     * Set to true to have the PopupMenu resize its size to
     * fit its current selection.
     */
    public void setResizeToFitCurrentItem(boolean value) {
        mFitCurrentItem = value;
        autoResize();
    }
    
    private void resizeToFitCurrentItem() {
        MenuItem item = null;
        if (-1 != mValue)
            item = getItem(mValue);

        // With no current item the size is left unchanged.
        if (item == null)
            return;

        // Don't record the explict call by the menu
        resizeWidthToFit(getItemWidth(item));
        resizeHeightToFit(item.getLineHeight());
    }

    private int mLastKeyTime; // Determines when to stop preserving old characters.
    private String mPrefixString;
    private boolean mIsEntered;
    private MenuItem mMarkedItem;

    private int mPreviousSelection;
    private Font mClosedFont;
    private boolean mUsingDefaultClosedFont;
    private boolean mFitCurrentItem;
    private boolean mAdvanceFocusOnExit = true;

    private static final int PAD_FONT_HEIGHT = 7;
    static final int PAD_ICON_LEFT = 8;
    static final int PAD_LABEL_LEFT = 8;
    static final int PAD_ARROW_RIGHT = 3;
}
