package danger.helpers;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.KeyboardManager;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Window;

import java.util.Hashtable;

/**
 * This class displays the Special Character Helper popup dialog.
 * <p>It shows one row of characters at a time: a row of related
 * characters, the favorites or the recently used characters.
 * <p>When the dialog is dismissed with a selection, the user-selected character
 * is passed back to the current listener through a key event.
 */
public class SpecialCharacterHelper extends Window {
    /**
     * Recomputes the layout metrics after a system font change.
     */
    public static void notifySystemFontChanged() {
        Font f = Font.findBoldSystemFont();
        String s = ResourceDatabase.getSysString(SystemStrings.ID_STRING_ALL);

        // compute drawn width of an entry as english width plus the left and right widgets
        sRowWidth = 2 + 2 + 3 // title bar widgets
                        + f.getWidth(s + "  " + sAllShortcutString)
                        + 3 + 2 + 2; // title bar widgets

        sLineHeight = f.getAscent() + f.getDescent() + 4;
        sFooterHeight = sLineHeight;
        sHeaderHeight = sLineHeight + 1;

        // compute hint left so that hex numbers will fit.
        sHintRight = 7 + f.getWidth("M") + sLineHeight / 2 + 6;

        // compute overhang.
        // get the actual width and subtract out the title bar width
        int newOverhang = sHintRight + f.getWidth("00AA") + 4 - sRowWidth
                        - 3 - 1 // borders
                        - 2 - 2; // shadow
        // only use the overhang if its more than +4
        // because the sizes of the pieces that draw the popup
        // are not designed to be expanded by amounts smaller than this
        sOverhang = newOverhang > 4 ? newOverhang : 4;

        // notify the grid as well
        SpecialCharacterGrid.notifyGridFontSizeChanged();
    }

    /**
     * Fills the static shortcut fields once; sAllShortcut being 0 marks them unset, and the first
     * letter of each resource string becomes the key.
     */
    private static void initShortcuts() {
        // add shortcuts common to the favorites and grid pages
        if (sAllShortcut != 0) { // only need to init once here
            return;
        }

        String s = ResourceDatabase.getSysString(ResourceIDs.ID_PICKER_ALL_SHORTCUT);
        sAllShortcut = Character.toLowerCase(s.charAt(0));
        sAllShortcutString = "\uf007" + Character.toUpperCase(s.charAt(0));

        s = ResourceDatabase.getSysString(ResourceIDs.ID_PICKER_NEW_SHORTCUT);
        sNewShortcut = Character.toLowerCase(s.charAt(0));

        // Widths depend on sAllShortcutString, so the layout can only be computed once it exists.
        notifySystemFontChanged(); // trigger our calculated fields
    }

    /**
     * Every character of a row's key string selects that row; the first character is also the
     * row's title letter, and the resource must hold at least NUM_SETS entries.
     */
    private static void initRowKeys() {
        // read in shortcuts for row titles
        if (sRowKeys != null) { // only need to init once here
            return;
        }

        String[] rowKeyArray = ResourceDatabase.getSysStringArray(ResourceIDs.ID_SPECIAL_CHARACTER_KEYS);
        sRowTitles = new char[NUM_SETS];
        sRowKeys = new Hashtable();

        for (int i = 0; i < NUM_SETS; i++) {
            sRowTitles[i] = rowKeyArray[i].charAt(0);

            int len = rowKeyArray[i].length();
            Integer row = new Integer(i);
            for (int j = 0; j < len; j++) {
                sRowKeys.put(Character.toString(rowKeyArray[i].charAt(j)), row);
            }
        }
    }

    SpecialCharacterHelper() {
        initRowKeys();
        initShortcuts();
    }

    public SpecialCharacterHelper(Listener listener) {
        this();
        initCommon(listener, (char) 0);
    }

    public SpecialCharacterHelper(Listener listener, char shortcut) {
        this();
        initCommon(listener, shortcut);
    }

    /**
     * sRowWidth and sOverhang may have changed with the font, so the width is set again and the
     * current row reloaded.
     */
    public void onSystemFontChangedInternal(int theme) {
        // run our event
        super.onSystemFontChangedInternal(theme);
        // If the SpecialCharacterGrid is displayed, its listener will
        // handle it and won't do switchSet
        if (!(this instanceof SpecialCharacterGrid)) {
            // make sure a non-existent row is not displayed
            switchSet(mSet, true);
            // resize and recenter
            setWidth(3 + sRowWidth + 1 // borders
                            + 2 + 2 // shadow
                            + sOverhang); // actual overhang
            centerHorizontal();
        }
    }

    /** All of the initCommon code from all constructors, all together. */
    private final void initCommon(Listener listener, char baseChar) {
        // -1 means no row yet, so the first switchSet always switches and rowFromBaseChar falls
        // back to favorites.
        mSet = -1;
        mColumn = -1;

        // get the characters...
        loadCharacterTable();

        // set up a timer to start hovering
        mHoverTimer = new Timer(HOVER_TIMER_DELAY, true, this);
        mHoverTimer.start();

        // load the favorites if we haven't already
        if (sRecent == null) {
            loadFavorites();
        }

        if (sLeftArrow == null) {
            sLeftArrow = Bitmaps.get(BitmapIDs.ID_NAV_ARROW_LEFT);
            sRightArrow = Bitmaps.get(BitmapIDs.ID_NAV_ARROW_RIGHT);

            sFavoriteTitle = Strings.get(SystemStrings.ID_FAVORITE_ABBREV);
            sRecentTitle = Strings.get(SystemStrings.ID_RECENT_ABBREV);
        }

        // which page to start out:
        // the base character's page, otherwise favorites or recent
        int startPage;
        // A base character of 0 means none was given, and the popup opens on favorites or recents.
        if (baseChar != 0) {
            startPage = rowFromBaseChar(baseChar);
        }
        else {
            startPage = FAVORITES_ROW;
        }

        // if we're on a favorites or recent row
        if (startPage == FAVORITES_ROW || startPage == RECENT_ROW) {
            // pick one of them to start on
            if (hasFavorites()) {
                switchSet(FAVORITES_ROW);
            }
            else if (sRecent[0] != 0) {
                // but only if there are recents
                switchSet(RECENT_ROW);
            }
            else {
                // no favorites or recents: start on the first character row
                switchSet(ROW_a);
            }
        }
        else {
            // a page
            switchSet(startPage);
        }

        // Set our position
        setWidth(3 + sRowWidth + 1 // borders
                        + 2 + 2 // shadow
                        + sOverhang); // actual overhang

        // and display ourself
        centerHorizontal();

        // cache the listener
        mTextListener = listener;
    }

    public boolean eventShortcut(char key, Event ev) {
        // Toggles the permanent hex display and restarts the hover delay so the timed hint does
        // not fire straight after.
        if (key == 'i') {
            mAlwaysShowCode = !mAlwaysShowCode;
            mShowCode = mAlwaysShowCode;
            mHoverTimer.resetDelay(HOVER_TIMER_DELAY);
            invalidate();
            return true;
        }
        else if (key == sNewShortcut) {
            return addFavorite();
        }
        else if (key == sAllShortcut) {
            // switch to all characters page
            (new SpecialCharacterGrid(mTextListener)).show();
            hide();
            return true;
        }
        else if (key == '\u0013') {
            deltaColumn(-32767);
            return true;
        }
        else if (key == '\u0014') {
            deltaColumn(32767);
            return true;
        }
        else {
            return super.eventShortcut(key, ev);
        }
    }

    public boolean eventKeyDown(char key, Event ev) {
        // the shortcut may be number keys, or letter keys
        int c = shortcutToIndex(key);
        // or maybe base page keys
        boolean favorite = (mSet == FAVORITES_ROW);

        // Space and '0' only act as shortcuts on the favorites row; elsewhere they go through the
        // normal digit and base-character handling.
        if (favorite) {
            // Space and number 0 are shortcuts to go to the first
            // recent. This uses return false to indicate that the rest
            // of the event handler list should be examined too.
            if (key == ' ') {
                // changes the popup to recents
                if (sRecent[0] != 0) {
                    switchSet(RECENT_ROW);
                }
                // Consumed even with no recents, so the space is not typed as a base character.
                return true;
            }
            else if (key == '0') {
                // accept the last recent (if there is one)
                if (sRecent[0] == 0) {
                    return false;
                }
                // Sends the latest recent at once without opening that row.
                acceptKey(sRecent[0]); // this sets recents selected to 1st
                hide();
                return true;
            }
        }

        if (key == 8) { // backspace
            deleteFavorite();
            return true;
        }

        if (c != -1) { // digit key
            // A digit beyond the row, or on an empty slot, does nothing and falls through to
            // return false.
            if (c < mRow.length && mRow[c] != 0) {
                acceptKey(mRow[c]);
                hide();
                return true;
            }
        }
        else if (switchBaseCharacter(key)) {
            invalidate();
            return true;
        }

        return false;
    }

    public boolean eventKeyUp(char key, Event ev) {
        if (key == '\r' || key == '\n') {
            // check for the "all" row
            if (mColumn < mRow.length) {
                acceptKey(mRow[mColumn]);
            }
            else {
                (new SpecialCharacterGrid(mTextListener)).show();
            }
            hide();
            return true;
        }

        return false;
    }

    /**
     * Must implement this to handle when the user lets up the SYM key. We hide
     * when they do this as another "cancel".
     */
    public boolean eventRawKeyUp(int key, Event e) {
        // Raw key 87 is the Sym key, and releasing it cancels the popup.
        if (key == 87) { // Sym key
            // normally we cancel the window when the Sym key is released;
            // the first release can be skipped when the Sym key press
            // was what brought us here
            if (mIgnoreFirstSymKeyUp) {
                // skip if this is the first time
                mIgnoreFirstSymKeyUp = false;
            }
            else {
                // hide in all other cases
                hide();
            }
            return true;
        }

        return super.eventRawKeyUp(key, e);
    }

    public void setIgnoreFirstSymKeyUp(boolean state) {
        mIgnoreFirstSymKeyUp = state;
    }

    public boolean eventWidgetDown(int w, Event ev) {
        switch (w) {
            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                pageDown(ev.getWheelCount());
                return true;

            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL:
                // scroll wheel moves through the set
                deltaColumn(ev.getWheelCount());
                return true;

            case EventType.DEVICE_ARROW_DOWN:
                // move the user down the set
                if ((ev.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                    // Scroll to end of set
                    deltaColumn(32767);
                }
                else {
                    // single step down the set
                    deltaColumn(1);
                }
                return true;

            case EventType.DEVICE_ARROW_RIGHT:
                // move them through the sets
                deltaSet(1);
                return true;

            case EventType.DEVICE_ARROW_UP:
                // move the user up the set
                if ((ev.modifiers & EventType.EVENT_MODIFIER_ALT) != 0) {
                    // Scroll to beginning
                    deltaColumn(-32767);
                }
                else {
                    // single step up set
                    deltaColumn(-1);
                }
                return true;

            case EventType.DEVICE_ARROW_LEFT:
                // move them through the sets
                deltaSet(-1);
                return true;
        }

        return super.eventWidgetDown(w, ev);
    }

    public boolean eventWidgetUp(int w, Event ev) {
        switch (w) {
            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_BACK:
                hide();
                return true;

            case EventType.DEVICE_WHEEL_PAGE_UP:
                pageUp(ev.getWheelCount());
                return true;

            case EventType.DEVICE_MULTIPLE_WHEEL:
            case EventType.DEVICE_WHEEL:
                deltaColumn(-ev.getWheelCount());
                return true;

            case EventType.DEVICE_WHEEL_BUTTON:
                // check for the "all" row
                if (mColumn < mRow.length) {
                    acceptKey(mRow[mColumn]);
                }
                else {
                    (new SpecialCharacterGrid(mTextListener)).show();
                }
                hide();
                return true;
        }

        return super.eventWidgetUp(w, ev);
    }

    /** Overridden to stop our timer. */
    protected final void onHide() {
        if (mHoverTimer != null) {
            mHoverTimer.stop();
        }
        super.onHide();
    }

    /**
     * Changes to a different row.
     */
    void deltaSet(int n) {
        int row = mSet + n;
        // Wraps the row index into 0..NUM_SETS-1 in either direction, e.g. with 31 sets, 30 + 1
        // becomes 0 and 0 - 1 becomes 30.
        while (row >= NUM_SETS) {
            row -= NUM_SETS;
        }
        while (row < 0) {
            row += NUM_SETS;
        }

        // if we end up on an empty row, skip it
        if (row == RECENT_ROW && sRecent[0] == 0) {
            deltaSet(n > 0 ? n + 1 : n - 1);
            return;
        }

        // make sure column is reset
        mColumn = 0;
        switchSet(row);
        invalidate();
    }

    /* for paging, we move to the top or bottom line of the visible
     * screen, or, if we're already there, move by a full page.
     */

    /** Scrolls up by a screenful. */
    private boolean pageUp(int pages) {
        boolean scrolled = false;
        // Stops at the first page that cannot move, so a fast wheel spin doesn't retry after
        // hitting the end.
        for (int i = 0; i < pages; i++) {
            if (pageUp()) {
                scrolled = true;
            }
            else {
                break;
            }
        }
        return scrolled;
    }

    /** Scrolls up by a screenful. */
    private boolean pageUp() {
        // If the popup is not scrolled, just move by a full page
        if (getTop() >= -BORDER_THICKNESS - sHeaderHeight) { // account for header
            return deltaColumn(-PAGE_SCROLL_SIZE);
        }

        // the line that represents the top of a screen
        int topcolumn = 1;

        // figure out which line of the screen we're on.
        int index = mColumn - mTopIndex;

        // if we're at the top of the screen, move by a full page
        if (index == topcolumn) {
            return deltaColumn(-PAGE_SCROLL_SIZE);
        }
        else {
            // else pick the top of the screen
            return deltaColumn(topcolumn - index);
        }
    }

    /** Scrolls down by a screenful. */
    private boolean pageDown(int pages) {
        boolean scrolled = false;
        for (int i = 0; i < pages; i++) {
            if (pageDown()) {
                scrolled = true;
            }
            else {
                break;
            }
        }
        return scrolled;
    }

    /** Scrolls down by a screenful. */
    private boolean pageDown() {
        // if the entire set of keys fits in the screen, just move by a full page
        if (getBottom() <= Screen.getHeight() + 2) {
            return deltaColumn(PAGE_SCROLL_SIZE);
        }

        int bottomScreenIndex = 6;
        int index = mColumn - mTopIndex;

        if (index == bottomScreenIndex) {
            return deltaColumn(PAGE_SCROLL_SIZE);
        }
        else {
            return deltaColumn(bottomScreenIndex - index);
        }
    }

    /**
     * Move up and down within a set, skipping empty entries.
     */
    boolean deltaColumn(int delta) {
        int startIndex = mColumn;

        // search direction
        int incr = (delta > 0) ? 1 : -1;
        if (incr > 0) {
            // bounds check for symbol entry in delta > 0 case
            if (mColumn == mRow.length) {
                return false; // already pointing past the last entry
            }
        }
        else {
            // bounds check for symbol entry in delta < 0 case
            if (mColumn == 0) {
                return false; // already pointing at the first entry
            }
        }

        do {
            mColumn += incr;

            // mRow.length is the "all characters" footer entry, one past the last character, so
            // moving down stops there instead of wrapping to the top.
            if (mColumn == 0 || mColumn == mRow.length) {
                // don't wrap, just stop here; an empty first entry
                // goes back to the last valid one
                if (mColumn == 0 && mRow[0] == 0) {
                    mColumn = startIndex;
                }
                break;
            }
            else if (mRow[mColumn] != 0) { // valid entry
                // Only non-empty slots use up the step count, so empty slots are skipped without
                // counting; a delta of 32767 simply runs to the end.
                delta -= incr;
                startIndex = mColumn;
            }
        } while (delta != 0);
        adjustPosition();
        invalidate();

        return true;
    }

    /** Switches to the row for a typed base character. */
    private final boolean switchBaseCharacter(char c) {
        // check the current position
        int oldRow = mSet;

        int newRow = rowFromBaseChar(c);

        // if we end up on an empty row, skip it
        if (newRow == RECENT_ROW && sRecent[0] == 0) {
            newRow = FAVORITES_ROW;
        }

        // actually switch if it will do something
        return switchSet(newRow);
    }

    /** Returns which row contains this character, checking the row keys
     * first and then the character tables.
     * If a character is not found, the current row is returned.
     * Used for setting the startup page. */
    private final int rowFromBaseChar(char c) {
        int newRow;

        // Space toggles between favorites and recents, staying on favorites while recents are
        // empty.
        if (c == ' ') {
            // space will display favorites. If already displaying favorites,
            // switch to recents.
            if (mSet != FAVORITES_ROW) {
                newRow = FAVORITES_ROW;
            }
            else if (sRecent[0] != 0) {
                newRow = RECENT_ROW;
            }
            else {
                newRow = FAVORITES_ROW; // leave it there
            }
        }
        else {
            // Row keys take priority; only characters that are not a row key are searched for in
            // the tables.
            Integer row = (Integer) sRowKeys.get(Character.toString(c));
            if (row != null) {
                newRow = row.intValue(); // row letter
            }
            else {
                // special symbol or something else? check symbol rows.
                newRow = rowFromSpecialChar(c);
                if (newRow == -1) {
                    // invalid char, leave it on this page
                    if (mSet != -1) {
                        newRow = mSet;
                    }
                    else {
                        // no page was visible, set favorites row
                        newRow = FAVORITES_ROW;
                    }
                }
            }
        }
        return newRow;
    }

    /** Returns the row in which this character exists.
     * A full linear search is done. If the character is not
     * found -1 is returned.
     */
    private final int rowFromSpecialChar(char c) {
        // Returns the first table holding c, so a character in several tables maps to the lowest
        // row.
        int nSpecialCharTables = mCharacterTables.length;
        for (int i = 0; i < nSpecialCharTables; i++) {
            char[] charTable = mCharacterTables[i];

            // check for symbols
            for (char element : charTable) {
                if (c == element) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a string to use for a set's page title.
     */
    private String titleFromSet(int row) {
        switch (row) {
            case FAVORITES_ROW:
                return sFavoriteTitle;
            case RECENT_ROW:
                return sRecentTitle;
            default:
                // number -> normal char
                return Character.toString(sRowTitles[row]);
        }
    }

    /** Moves to a different row, which might have different contents.
     * Nothing happens if the row is already shown.
     * Return true if we actually switched rows.
     */
    private boolean switchSet(int row) {
        return switchSet(row, false);
    }

    /** Moves to a different row, which might have different contents.
     * The column is reset to the first valid entry.
     * @return true if we actually switched rows.
     * @param forced <code>true</code> to switch even if the row is
     *        already shown, otherwise, <code>false</code>.
     */
    private boolean switchSet(int row, boolean forced) {
        // Without forced, picking the shown row does nothing and returns false, so
        // switchBaseCharacter reports no change and skips the repaint.
        if (row == mSet && !forced) {
            return false;
        }

        // Change to row
        mSet = row;

        if (mSet == RECENT_ROW) {
            // switch to the recents
            mTitle = sRecentTitle;
            // Recents and favorites rows share the static arrays, so edits to favorites show in
            // the open row straight away without another switchSet.
            mRow = sRecent;
        }
        else if (mSet == FAVORITES_ROW) {
            // switch to favorites
            mTitle = sFavoriteTitle;
            mRow = sFavorites;
        }
        else {
            mTitle = titleFromSet(mSet);
            mRow = mCharacterTables[mSet];
        }

        // An empty row puts the column on the footer entry (mRow.length), so Enter then opens the
        // full grid rather than indexing past the row.
        mColumn = getFirstValidEntry();

        adjustHeight();
        resetPosition();

        return true;
    }

    private int getFirstValidEntry() {
        int column;
        // -1 starts the search at index 0.
        if ((column = getNextValidEntry(-1)) == -1)
            column = mRow.length;
        return column;
    }

    private int getNextValidEntry(int column) {
        column++;
        while (column < mRow.length) {
            if (mRow[column] != 0)
                return column;
            column++;
        }
        return -1;
    }

    private int getPreviousValidEntry(int column) {
        column--;
        while (column >= 0) {
            if (mRow[column] != 0)
                return column;
            column--;
        }
        return -1;
    }

    /** Resizes the dialog to fit the newly selected contents. */
    void adjustHeight() {
        int nameLine = BORDER_THICKNESS + sHeaderHeight + DIVIDER_HEIGHT + sFooterHeight
                        + BORDER_THICKNESS + SHADOW_THICKNESS;

        // collapse the hover
        mShowCode = false;
        mHoverTimer.resetDelay(HOVER_TIMER_DELAY);

        int nValidEntries = 0;
        for (int i = 0; i < mRow.length; i++) {
            if (mRow[i] != 0) {
                nValidEntries++;
            }
        }
        // An empty row still reserves six lines so the explanation text drawn by paint fits inside
        // the window.
        if (nValidEntries == 0) {
            // empty row: leave room for the explanation text
            nValidEntries = 6;
        }

        // Set our position
        setHeight(nameLine + nValidEntries * sLineHeight);
    }

    /** Moves the dialog back to the top of the screen. */
    private final void resetPosition() {
        // collapse the hover
        mShowCode = false;
        mHoverTimer.resetDelay(HOVER_TIMER_DELAY);

        mTopIndex = 0;
        setTop(0);
    }

    /** Moves the dialog up to fit the newly adjusted contents. */
    private final void adjustPosition() {
        // collapse the hover
        mShowCode = false;
        mHoverTimer.resetDelay(HOVER_TIMER_DELAY);

        // check if the entire set of keys fits in the screen
        if (getHeight() > Screen.getHeight() + 2) {
            // keep the column between the screen top and bottom lines
            int topcolumn = 1;
            int bottomcolumn = 6;

            // Moves the top index one line at a time until the selected column lies between screen
            // lines 1 and 6, stopping at the first entry and once a page would run past the row
            // end.
            for (;;) {
                int index = mColumn - mTopIndex;

                if (index < topcolumn) {
                    // if your index in the box is
                    // above the top then scroll up
                    if (mTopIndex == 0) {
                        break;
                    }
                    mTopIndex--;
                }
                else if (index > bottomcolumn && mTopIndex + PAGE_SCROLL_SIZE <= mRow.length) {
                    // if your index in the box is
                    // below the bottom then scroll down
                    mTopIndex++;
                }
                else {
                    break;
                }
            }
        }
        else {
            mTopIndex = 0;
        }
        // Scrolling moves the window up by whole lines, so the top is 0 or negative.
        setTop(-mTopIndex * sLineHeight);
    }

    /**
     * Shows the character code when the hover timer fires.
     */
    public boolean receiveEvent(Event ev) {
        if (ev.type == EventType.EVENT_TIMER) {
            if (!mShowCode) {
                mHoverTimer.stop();
                mShowCode = true;
                invalidate();
            }
            else {
                mShowCode = true;
            }
            return true;
        }
        else {
            return super.receiveEvent(ev);
        }
    }

    /** Draw us. */
    public void paint(Pen pen) {
        Font f = Font.findBoldSystemFont();
        int n = mRow.length;
        boolean empty = true;

        // draw the panel frame
        pen.push();
        drawFrame(pen, 0, 0);
        pen.pop();

        // draw the options highlighted
        // reuse the safe work rect that only we use
        Rect r = getBounds(mWorkRect);
        r.top += BORDER_THICKNESS + sHeaderHeight;
        r.left += BORDER_THICKNESS + INSET_THICKNESS;
        r.right = r.left + sRowWidth;
        r.bottom = r.top + sLineHeight;
        pen.setFont(f);

        // draw the list of entries
        int i;
        for (i = 0; i < n; i++) {
            char c = mRow[i];
            if (c == 0) {
                continue;
            }

            empty = false; // can't be empty if we've got one character

            // draw the text
            if (i == mColumn) {
                // highlighted - don't draw divider line
                pen.setColor(getStyle().getColor(30));

                // Without the hex hint the highlight covers just the row; with it the highlight
                // runs to the right edge so the hint shows in the overhang.
                if (!mShowCode && !(mAlwaysShowCode) || c == 0) {
                    // always highlight this column
                    pen.fillRoundRect(r, 3, 3);
                }
                else {
                    // widen the highlight to hold the code hint
                    int f1 = r.left + getWidth();
                    pen.fillRoundRect(r.left, r.top, f1, r.bottom, 3, 3);
                    // square off the right edge
                    pen.fillRect(r.right - 2 - 2 - 2, r.top, f1, r.bottom);

                    // Draws an arrow pointing left at sHintRight from the row's top and bottom to
                    // its middle.
                    pen.setColor(0xffffff); // hint arrow is drawn in white
                    pen.setSize(2, 1);
                    int bh = (r.bottom - r.top) / 2;
                    pen.drawLine(r.left + sHintRight - 1, r.top, r.left + sHintRight - 1 - bh, r.top + bh);
                    pen.drawLine(r.left + sHintRight - 1, r.bottom, r.left + sHintRight - 1 - bh, r.top + bh);
                    pen.setSize(1, 1);
                }

                pen.setColor(getStyle().getLabelColor(true));

            }
            else {
                // non-highlighted
                pen.setColor(getStyle().getColor(27));
                pen.drawLine(r.left + 2 + 2, r.top + sLineHeight, r.left + 16 + 6, r.top + sLineHeight);
                pen.setColor(getStyle().getLabelColor(false));
            }

            // don't print a control char
            char cc = (c == 0 ? ' ' : c);

            int bl = r.top + f.getAscent() + f.getDescent() + 1; // baseline

            // the character, with left padding
            pen.drawChar(r.left + 5 + 2, bl, cc);

            if (i == mColumn && c != 0 && (mShowCode || mAlwaysShowCode)) {
                // draw the hex code hint
                makeHex(c);
                pen.drawText(r.left + sHintRight, bl, mHex, 0, 4);
            }
            else if (i <= 9) {
                // draw the digit shortcut at the right edge
                pen.setColor(getStyle().getLightTextColor((i == mColumn)));
                pen.drawChar(r.right - (2 + 2 + f.getWidth("2")), bl, indexToShortcut(i));
            }

            r.translate(0, sLineHeight);
        }

        if (empty) {
            // draw some extra text for empty rows
            int midX = (r.left + r.right) / 2;
            String s;
            int slen;
            String[] ss = ResourceDatabase.getSysStringArray(ResourceIDs.ID_EMPTY_FAV_NOTE);

            r.translate(0, sLineHeight);

            // no highlight/line, since it's not really selectable

            pen.setColor(getStyle().getColor(35));
            for (int j = 0; j < ss.length; j++) {
                s = ss[j];
                slen = f.getWidth(s);
                int bl = r.top + f.getAscent() + f.getDescent() + 1; // baseline
                pen.drawText(midX - slen / 2, bl, s);
                r.translate(0, sLineHeight);
            }
            // move down another line
            r.translate(0, sLineHeight);
        }

        // The footer is drawn selected only when the column equals the number of drawn entries,
        // i.e. the "all" entry.
        drawFooter(pen, r, (i == mColumn));
    }

    // hex digits for the character code hint
    private static final char[] sHexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
                    'F',};

    /** Maps index 0-9 to the digit keys 1..9, 0. */
    private static final char indexToShortcut(int index) {
        // Inverse of shortcutToIndex: index 0 shows '1', index 8 shows '9' and index 9 shows '0';
        // paint calls it only for i <= 9.
        return (char) ('0' + ((index + 1) % 10));
    }

    /** Maps the digit keys 1..9, 0 to index 0-9, or -1 for other keys. */
    private static final int shortcutToIndex(char s) {
        int index = s - '0';
        if (index >= 0 && index <= 9) {
            // Digit keys map as '1'..'9' to indexes 0..8 and '0' to index 9, e.g. '1' gives (1 +
            // 9) % 10 = 0 and '0' gives (0 + 9) % 10 = 9.
            index = ((index + 9) % 10); // shift back 1
            return index;
        }
        return -1;
    }

    /** Draws the popup frame, title bar and content background. */
    void drawFrame(Pen pen, int sideInset, int bottomInset) {
        Rect r = getBounds(mWorkRect2);
        r.right -= sOverhang;
        r.inset(3);

        // outer border
        pen.setSize(3, 3);
        pen.setColor(getStyle().getBackgroundColor(false));
        r.inset(-1);
        pen.drawRoundRect(r, 3, 3);
        r.inset(1);

        r.left -= 2;
        r.top -= 2;
        r.right--;
        r.bottom--;
        pen.setSize(2, 2);
        r.inset(-1);
        pen.drawRoundRect(r, 3, 3);
        r.inset(1);
        r.left += 2;
        r.top += 2;
        r.right++;
        r.bottom++;

        // title bar
        pen.setColor(getStyle().getColor(32));
        pen.fillRect(r);
        pen.setSize(3, 3);
        pen.setColor(getStyle().getColor(47));
        pen.drawRoundRect(r, 3, 3);

        r.left -= 2;
        r.top -= 2;
        r.right--;
        r.bottom--;
        pen.setSize(2, 2);
        pen.setColor(getStyle().getColor(35));
        pen.drawRoundRect(r, 3, 3);
        pen.setSize(1, 1);

        r.left += 2;
        r.top += 2;
        r.right--;
        r.bottom--;
        pen.setColor(getStyle().getColor(31));
        pen.setTextOutlineColor(getStyle().getColor(33));
        mWorkRect.setTo(r);
        drawTitle(pen, Font.findBoldOutlineSystemFont(), r);
        r.setTo(mWorkRect);

        // content background
        r.left += 1 + sideInset;
        r.right -= 1 + sideInset;
        r.top += sHeaderHeight;
        r.bottom--;
        r.bottom -= bottomInset;
        pen.setColor(getStyle().getBackgroundColor(false));
        pen.fillRoundRect(r, 3, 3);
    }

    /** Draws the arrows and the centered row title. */
    void drawTitle(Pen pen, Font font, Rect r) {
        pen.drawBitmap(5, 6, sLeftArrow);
        pen.drawBitmap(4 + sRowWidth - 3 - sRightArrow.getWidth(), 6, sRightArrow);
        pen.setFont(font);
        pen.drawText(2 + r.left - 2 + ((sRowWidth - font.getWidth(mTitle)) >> 1), r.top + font.getAscent() + 2,
                        mTitle);
    }

    /** Draws the divider and the "all characters" entry. */
    private final void drawFooter(Pen pen, Rect r, boolean selected) {
        r.left++;
        r.right--;
        pen.setColor(getStyle().getColor(27));
        pen.drawLine(r.left, r.top + 3, r.right, r.top + 3);
        r.translate(0, DIVIDER_HEIGHT);

        if (selected) {
            pen.setColor(getStyle().getColor(30));
            pen.fillRoundRect(r.left - 1, r.top, r.right + 1, r.bottom - 2, 3, 3);
            pen.setColor(getStyle().getLabelColor(true));
        }
        else {
            pen.setColor(getStyle().getLabelColor(false));
        }

        String s = ResourceDatabase.getSysString(SystemStrings.ID_STRING_ALL);
        pen.drawText(r.left + 2, r.bottom - 5, s);
        pen.setColor(getStyle().getLightTextColor(selected));
        pen.drawText(r.right - pen.getFont().getWidth(sAllShortcutString) - 1, r.bottom - 5, sAllShortcutString);
    }

    /** Puts the character at the front of the recents and sends it to the listener. */
    final void acceptKey(char c) {
        char[] recent = new char[NUM_RECENT];
        recent[0] = c;
        int count = 1;
        // Rebuilds the recents with c first and any earlier copy of c dropped, so a character
        // appears at most once; at most NUM_RECENT (10) entries are kept, the oldest falling off
        // the end.
        for (int i = 0; i < NUM_RECENT && count < NUM_RECENT; i++) {
            if (sRecent[i] != c) {
                recent[count++] = sRecent[i];
            }
        }
        // A fresh array replaces sRecent rather than editing it in place, so a row already
        // pointing at the old array keeps showing the old order until switchSet runs again.
        sRecent = recent;

        // The recents keep the character as chosen; only the sent key is upper-cased while shift
        // lock is on.
        if (KeyboardManager.isShiftLockActive()) {
            c = Character.toUpperCase(c);
        }

        // The choice goes back to the caller as a key event, so mTextListener must be set before
        // any accept; initCommon caches it only as its last step.
        Event ev = new Event(EventType.EVENT_KEY_DOWN, c);
        mTextListener.sendEvent(ev);
    }

    /** Adds the selected character to the favorites. */
    boolean addFavorite() {
        if (mSet == FAVORITES_ROW) {
            // already a favorite
            ResourceDatabase.getSysAlert(ResourceIDs.ID_ADD_TO_FAVORITES_HINT).show();
            return true;
        }
        // The footer entry has no character to add, so the shortcut is left unhandled.
        if (mColumn >= mRow.length) {
            // the "all" row has no character
            return false;
        }
        return addFavorite(mRow[mColumn]);
    }

    static void replaceFavorite(int index, char c) {
        sFavorites[index] = c;
        setInputMethodFavorites(sFavorites);
    }

    private static boolean hasFavorites() {
        for (int i = 0; i < NUM_FAVORITES; i++) {
            if (sFavorites[i] != 0) {
                return true;
            }
        }
        return false;
    }

    /** Adds a character to the favorites, asking which one to replace if they are full. */
    static boolean addFavorite(char c) {
        if (c == 0) {
            return false;
        }

        // already there?
        for (int i = 0; i < NUM_FAVORITES; i++) {
            if (sFavorites[i] == c) {
                return false;
            }
        }

        // find a free slot
        int i;
        for (i = 0; i < NUM_FAVORITES && sFavorites[i] != 0; i++) {
        }

        // With all slots full the replacement dialog takes over, and true is returned before the
        // user has chosen.
        if (i == NUM_FAVORITES) {
            // full: let the user pick one to replace
            ReplaceFavoriteDialog dialog = new ReplaceFavoriteDialog();
            ResourceDatabase.getSysDialog(ResourceIDs.ID_DELETE_FAVORITE_DIALOG, null, dialog);
            dialog.init(sFavorites, c);
            dialog.show();
            return true;
        }

        sFavorites[i] = c;
        setInputMethodFavorites(sFavorites);

        AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEW_FAVORITE_ALERT);
        alert.setMessageFormatText(Character.toString(c));
        alert.show();
        return true;
    }

    final void deleteFavorite(int index) {
        sFavorites[index] = 0;
        setInputMethodFavorites(sFavorites);
    }

    /** Removes the selected favorite and moves to a neighbouring entry. */
    void deleteFavorite() {
        // Only favorites can be deleted; after removing one the selection moves to the next entry,
        // else the previous, else the footer.
        if (mSet == FAVORITES_ROW && mColumn < mRow.length) {
            deleteFavorite(mColumn);
            adjustHeight();
            adjustPosition();

            int column = getNextValidEntry(mColumn);
            if (column == -1) {
                column = getPreviousValidEntry(mColumn);
                if (column == -1) {
                    column = mRow.length;
                }
            }
            mColumn = column;
            invalidate();
            return;
        }
    }

    /** Fills mHex with the four hex digits of the character. */
    final void makeHex(char c) {
        // Four hex digits, most significant first, e.g. 0x00E9 gives "00E9".
        mHex[0] = sHexChars[c >> 12 & 0xf];
        mHex[1] = sHexChars[c >> 8 & 0xf];
        mHex[2] = sHexChars[c >> 4 & 0xf];
        mHex[3] = sHexChars[c >> 0 & 0xf];
    }

    private final void loadCharacterTable() {
        String[] tables = Strings.getArray(ResourceIDs.ID_SPECIAL_CHARACTER_QUICK_PICKS);
        mCharacterTables = new char[tables.length][];
        for (int i = 0; i < tables.length; i++) {
            mCharacterTables[i] = new char[tables[i].length()];
            tables[i].getChars(0, tables[i].length(), mCharacterTables[i], 0);
        }
    }

    static final void loadFavorites() {
        String favorites = getInputMethodFavorites();
        sRecent = new char[NUM_RECENT];
        sFavorites = new char[NUM_FAVORITES];
        // Stored favorites longer than NUM_FAVORITES are truncated, and short ones leave the rest
        // 0, i.e. empty slots.
        favorites.getChars(0, Math.min(NUM_FAVORITES, favorites.length()), sFavorites, 0);
    }

    public static final int getMaxFavorites() {
        return NUM_FAVORITES;
    }

    public static final char getNthFavorite(int index) {
        // sRecent doubles as the loaded flag, since loadFavorites creates both arrays together.
        if (sRecent == null) {
            loadFavorites();
        }
        if (sFavorites[index] == 0) {
            return 0;
        }
        return sFavorites[index];
    }

    public static final void setInputMethodFavorites(char[] favorites) {
        int maxFavorites = getMaxFavorites();
        // Only the first getMaxFavorites() characters are saved, and empty slots are saved as 0
        // characters.
        if (favorites.length > maxFavorites) {
            Preferences.setStringValue("INPUT-FAVORITES", new String(favorites, 0, maxFavorites));
        }
        else {
            Preferences.setStringValue("INPUT-FAVORITES", new String(favorites));
        }
    }

    public static final String getInputMethodFavorites() {
        String favorites = Preferences.getStringValue("INPUT-FAVORITES");
        // With no saved preference the defaults come from a string resource.
        if (favorites == null) {
            favorites = Strings.get(ResourceIDs.ID_SPECIAL_CHARACTER_DEFAULT_FAVORITES);
        }
        return favorites;
    }

    static int sRowWidth;

    // The Listener to notify of events
    Listener mTextListener;

    // The title above the keys
    private String mTitle = "";

    // Pre-allocated buffer for the hex display
    char[] mHex = new char[4];

    // The current set of keys
    char[] mRow;
    // the actual row we are on
    int mSet;

    // column, -1 until a row is selected
    int mColumn;

    // drawing work rect
    Rect mWorkRect = new Rect();
    Rect mWorkRect2 = new Rect();

    // draw hex hint rather than character code
    private boolean mShowCode;

    // toggled with the i shortcut to always show the hex hint
    private boolean mAlwaysShowCode;

    // timer for hovering hex display
    private Timer mHoverTimer;

    // the character tables
    private char[][] mCharacterTables;

    // true if the first Sym key up is to be skipped
    // we skip it because that's the key that brings
    // us here and we don't want to cancel the window
    private boolean mIgnoreFirstSymKeyUp;

    // The index associated with the local top screen line
    private int mTopIndex;

    // The shortcut that opens the full character grid
    private static char sAllShortcut;

    // The display string for the "all" shortcut
    private static String sAllShortcutString;

    // the "New" favorite command shortcut
    private static char sNewShortcut;

    // where the hint text starts
    // recalculated in notifySystemFontChanged
    private static int sHintRight = 28;

    static final int NUM_FAVORITES = 9;
    // number of recent entries
    private static final int NUM_RECENT = 10;

    // how thick a border do we draw?
    static final int BORDER_THICKNESS = 2;
    static final int INSET_THICKNESS = 1;
    static final int SHADOW_THICKNESS = 2;

    // height of the header text line
    // calculated in notifySystemFontChanged
    static int sHeaderHeight = 16;
    // height of the footer text line
    // calculated in notifySystemFontChanged
    private static int sFooterHeight = 15;
    // height of each menu item
    // calculated in notifySystemFontChanged
    static int sLineHeight = 15;

    // the size of the footer divider
    private static final int DIVIDER_HEIGHT = 5;

    static int sOverhang = 4;

    // the radius of all rectangles
    private static final int CORNER_RADIUS = 3;

    // the character set names
    private static char[] sRowTitles;

    // each character of a row's key string mapped to the integer of
    // the row it represents.
    private static Hashtable sRowKeys;

    private static final int ROW_a = 0;
    /**
     * Favorites and recents are the last two rows after the character rows, so deltaSet cycles
     * through them as ordinary rows.
     */
    private static final int FAVORITES_ROW = 29;
    private static final int RECENT_ROW = 30;
    // number of rows, including favorites and recents
    private static final int NUM_SETS = 31;

    // The number of lines to page up/down by
    private static final int PAGE_SCROLL_SIZE = 9;

    // pointing left/right arrows
    private static Bitmap sLeftArrow;
    private static Bitmap sRightArrow;

    // recent and favorite characters, and their row titles
    static char[] sRecent;
    static char[] sFavorites;
    private static String sRecentTitle;
    private static String sFavoriteTitle;

    // The timer's delay before the character code hint appears.
    private static final int HOVER_TIMER_DELAY = 2000;
}
