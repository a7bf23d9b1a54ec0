/*
 * Shows a scrollable popup grid of characters; the user picks one and it is passed to acceptKey.
 * Rows come from string-array resources, one ragged row per string. The recent and favorites pages
 * instead use the shared sRecent and sFavorites arrays, packed into a single row. The selection is
 * the pair mSet (row index) and mColumn (index within that row): deltaSet and deltaColumn move it,
 * paint scrolls the view to follow it through calcFirstDisplayLine, and drawTitle shows the page
 * name and the selected character's hex code. Layout sizes are static, shared by all instances,
 * and set by notifyGridFontSizeChanged, which initCommon runs before sizing the first instance.
 */
package danger.helpers;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.internal.BitmapIDs;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public final class SpecialCharacterGrid extends SpecialCharacterHelper {

  /**
   * Recomputes the shared layout from the system font and screen size: each cell is twice the
   * width of "A" plus 2, and each line holds 16 cells. The number of visible lines is whatever
   * fits below the header, frame borders and bottom blank space, using the same terms that
   * adjustHeight adds back.
   */
  static void notifyGridFontSizeChanged() {
    sCellWidth = Font.findSystemFont().getWidth("A") * 2 + 2;

    // minus the header, the frame borders and the blank bottom space.
    sNumDisplayLines = (Screen.getHeight() - (2+sHeaderHeight+2 + 2 + BLANK_BOTTOM_SPACE))/sLineHeight;

    sNumCharsPerLine = 16;
    sGridWidth = sNumCharsPerLine * sCellWidth;

    // make sure that sGridWidth + the size of the blank space on the sides is not
    // greater than the width of the screen. If it is, then reduce the size of sGridWidth
    // by limiting the size of the cells that it's composed of.
    int deltaWidth = sGridWidth + getHBorder() - Screen.getWidth();
    // For example, with "A" 6 wide the cells are 14 and the grid is 224. If getHBorder is 20 on a
    // 240-wide screen, the overshoot is 4, so the cells shrink to (240-20)/16 = 13 and the grid to
    // 208.
    if (deltaWidth > 0) {
      sCellWidth = (Screen.getWidth() - getHBorder()) / sNumCharsPerLine;
      sGridWidth = sCellWidth * sNumCharsPerLine;
    }
  }

  /**
   * Passed to drawFrame as the side margin; BLANK_BOTTOM_SPACE is passed as the bottom margin and
   * also counts in both height calculations.
   */
  private static final int BLANK_SIDE_SPACE = 4;
  private static final int BLANK_BOTTOM_SPACE = 3;

  // horizontal space taken by the frame, the overhang and the blank sides.
  private static int getHBorder() { return 8 + sOverhang + 8; }

  private SpecialCharacterGrid() {}


  public SpecialCharacterGrid(Listener targetListener) {
    initCommon(targetListener);
  }

  /**
   * After the superclass handles the font change, the window is resized from the static grid width
   * and line count, then recentred because its size changed.
   */
  public void onSystemFontChangedInternal(int oldSize) {
    super.onSystemFontChangedInternal(oldSize);

    setWidth(getHBorder() + sGridWidth);
    adjustHeight();

    centerHorizontal();
    centerVertical();
  }

  /**
   * Resets the selection to the first character, builds the full grid, sizes and centres the
   * window, and attaches the action menu.
   */
  private void initCommon(Listener targetListener) {

    mSet = 0;
    mColumn = 0;
    int hBorder = getHBorder();

    // A null sCodePages means no instance has been set up yet, so the code-page table and static
    // layout are built only once. loadCodePageNames always leaves the field non-null.
    if (sCodePages == null) {

      loadCodePageNames();

      notifyGridFontSizeChanged();
    }

    loadRows();

    setWidth(hBorder + sGridWidth);
    adjustHeight();

    centerHorizontal();
    centerVertical();

    mTextListener = targetListener;

    if (sRecent == null) {
      loadFavorites();
    }

    mMenu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_SPECIAL_GRID_MENU, this);

    mMenu.setActionMenu(true);
    mMenu.setAcceptFocus(false);
    addChild(mMenu);

    // Stored in lower case so that onShortcutConsumed can compare shortcuts without regard to
    // case.
    mAddShortcut = Character.toLowerCase(mMenu.getItemWithID(1).getShortcut());
  }

  /**
   * Half the overhang is added after the superclass centres the window.
   */
  public void centerHorizontal() {
    super.centerHorizontal();

    // shift right to counter-act the overhang hint.
    setLeft(getLeft() + sOverhang/2);
  }

  /**
   * Adds back exactly the terms that notifyGridFontSizeChanged subtracted, so sNumDisplayLines
   * full lines fit between the header and the bottom space.
   */
  void adjustHeight() {
    setHeight(2+sHeaderHeight+sNumDisplayLines * sLineHeight + 2 + 2 + BLANK_BOTTOM_SPACE);
  }



  ////////////////////
  // scroll

  void deltaSet(int delta) {
    // The target row is clamped to the valid range first, so large deltas such as 32767 land on
    // the first or last row.
    int newRowsIndex = mSet + delta;

    if (newRowsIndex < 0) newRowsIndex = 0;
    if (newRowsIndex >= mRows.length) newRowsIndex = mRows.length - 1;

    // A single step keeps moving the same way. A larger jump steps back toward where it came from,
    // so a jump to the end settles on the last row that is long enough.
    int deltaStep = 1;
    if (delta > 0) deltaStep = 1; else deltaStep = -1;
    if (delta > 1 || delta < -1) deltaStep = -deltaStep;

    boolean done = false;
    // Rows are ragged, so rows too short to contain mColumn are skipped. For example, with mColumn
    // 10, moving down from row 2 passes a 5-character row 3 and stops at row 4 if row 4 is long
    // enough. If the walk leaves the grid, the selection and view stay unchanged.
    while (!done && mColumn >= mRows[newRowsIndex].length) {
      newRowsIndex += deltaStep;
      if (newRowsIndex < 0 || newRowsIndex >= mRows.length) {
        done = true;
      }
    }

    if (!done) {
      mRow = mRows[newRowsIndex];
      mSet = newRowsIndex;

      invalidate();
    }
  }

  /**
   * Moves within the row and wraps into the neighbouring row at either end. Any delta that
   * overflows moves only one row, so the remainder is dropped. Returns false when clamped at the
   * very start or end.
   */
  boolean deltaColumn(int delta) {
    mColumn += delta;

    if (mColumn < 0) {
      if (mSet == 0) {
        // this is the very beginning. set the column to 0 and forget it.
        mColumn = 0;
        return false;
      }

      // mColumn is negative here, so deltaSet never skips a row; the selection lands on the last
      // character of the previous row.
      deltaSet(-1);
      mColumn = mRows[mSet].length - 1;
    } else if (mColumn >= mRows[mSet].length) {
      if (mSet == mRows.length - 1) {
        // this is the very end. set the column to last character in this line.
        mColumn = mRows[mSet].length - 1;
        return false;
      }

      // The column is reset before deltaSet(1), so the length check in deltaSet passes on any
      // non-empty row instead of skipping rows.
      mColumn = 0;
      deltaSet(1);
    }

    invalidate();

    return true;
  }

  /**
   * Menu events switch pages. The add event stores the current character as a favourite and
   * reports the result with a zero character.
   */
  public final boolean receiveEvent(Event Ev) {
    switch (Ev.type) {
      case ResourceEvents.EVENT_GRID_RECENT:
        showPage(RECENT_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_ALL:
        showPage(ALL_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_FAVORITES:
        showPage(FAVORITES_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_SYMBOLS:
        showPage(SYMBOLS_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_CURRENCY:
        showPage(CURRENCY_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_MATH:
        showPage(MATH_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_PUNCTUATION:
        showPage(PUNCTUATION_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_LATIN:
        showPage(LATIN_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_GREEK:
        showPage(GREEK_PAGE);
        return true;
      case ResourceEvents.EVENT_GRID_ADD:
        boolean added = addFavorite();
        onShortcutConsumed((char) 0, added);
        return true;
      default:
        return super.receiveEvent(Ev);
    }
  }


  /**
   * The initial page is ALL_PAGE, which matches the full grid that initCommon loads.
   */
  private int mPage = ALL_PAGE;

  /**
   * Every page switch returns the selection to the first character. The full grid sets no title
   * here because drawTitle builds that title from the selected character.
   */
  private void showPage(int pageNumber) {
    mPage = pageNumber;
    mSet = 0;
    mColumn = 0;

    int titleID = 0;
    switch (mPage) {
    case ALL_PAGE:
      loadRows();
      break;
    case GREEK_PAGE:
      loadPage(ResourceIDs.ID_GREEK_GRID);
      titleID = ResourceIDs.ID_GREEK_PAGE_STRING;
      break;
    case MATH_PAGE:
      loadPage(ResourceIDs.ID_MATH_GRID);
      titleID = ResourceIDs.ID_MATH_PAGE_STRING;
      break;
    case LATIN_PAGE:
      loadPage(ResourceIDs.ID_LATIN_EX_GRID);
      titleID = ResourceIDs.ID_LATIN_PAGE_STRING;
      break;
    case PUNCTUATION_PAGE:
      loadPage(ResourceIDs.ID_PUNCTUATION_GRID);
      titleID = ResourceIDs.ID_PUNCTUATION_PAGE_STRING;
      break;
    case CURRENCY_PAGE:
      loadPage(ResourceIDs.ID_CURRENCY_GRID);
      titleID = ResourceIDs.ID_CURRENCY_PAGE_STRING;
      break;
    case SYMBOLS_PAGE:
      loadPage(ResourceIDs.ID_SYMBOLS_GRID);
      titleID = ResourceIDs.ID_SYMBOLS_PAGE_STRING;
      break;
    case RECENT_PAGE:
      switchToRow(sRecent);
      titleID = ResourceIDs.ID_RECENT_PAGE_STRING;
      break;
    case FAVORITES_PAGE:
    default:
      switchToRow(sFavorites);
      titleID = ResourceIDs.ID_FAVORITES_PAGE_STRING;
      break;
    }

    if (titleID != 0) {
      mPageName = ResourceDatabase.getSysString(titleID);
    }

    invalidate();
  }

  /**
   * Packs the non-zero characters of row, in order, into a single-row mRows. For example,
   * {'a',0,'b'} becomes [['a','b']]. Callers must avoid an all-zero row, because that throws.
   */
  private void switchToRow(char[] row) {

    int totalEntries = numEntries(row);

    if (totalEntries == 0) {
      throw new RuntimeException("Zero rows in SpecialCharacterGrid");
    }

    int totalColumn = row.length;

    mRows = new char[1][totalEntries];
    int entryIndex = 0;
    for (int index = 0; index < totalColumn; index++) {
      if (row[index] == 0) continue;

      mRows[0][entryIndex++] = row[index];
    }
  }

  /**
   * Counts the non-zero slots; a zero char marks an empty slot in the recent and favorites arrays.
   */
  private int numEntries(char[] row) {
    int totalEntries = 0;

    for (char ch : row) {
      if (ch == 0) continue;
      totalEntries++;
    }

    return totalEntries;
  }


  /**
   * Enter accepts the selected character and closes the grid. Some punctuation keys jump straight
   * to the matching page. All other keys go to the menu's non-menu shortcuts.
   */
  public final boolean eventKeyUp(char ch, Event Ev) {
    switch (ch) {
    case '\r':
    case '\n':
      acceptKey(mRows[mSet][mColumn]);
      hide();
      return true;
    case '.':
    case '!':
    case '?':
    case ',':
      showPage(PUNCTUATION_PAGE);
      return true;
    case '#':
    case '*':
    case '%':
    case '/':
      showPage(MATH_PAGE);
      return true;
    case '$':
      showPage(CURRENCY_PAGE);
      return true;
    case '1':
      showPage(SYMBOLS_PAGE);
      return true;
    default:
      return mMenu.matchAndDispatchNonMenuShortcut(ch, Ev);
    }
  }

  /**
   * Every key press is consumed, and only backspace has an effect here.
   */
  public final boolean eventKeyDown(char ch, Event Ev) {
    if (ch == '\b') {
      deleteFavorite();
      return true;
    }

    return true;
  }

  /**
   * mColumn counts only the non-empty slots, so it is mapped back to a slot index in sFavorites.
   * For example, with {'a',0,'b','c'} and mColumn 1, the slot found is 2.
   */
  void deleteFavorite() {
    if (mPage != FAVORITES_PAGE) return;

    int deleteIndex = mColumn;

    for (int iter = 0; iter < NUM_FAVORITES; iter++) {
      if (sFavorites[iter] == 0) continue;
      if (deleteIndex == 0) {
        deleteFavorite(iter);
        break;
      }

      deleteIndex--;
    }

    int recount = numEntries(sFavorites);
    // If no favourites remain, the full grid is shown instead, because switchToRow would throw on
    // an empty array.
    if (recount == 0) {
      showPage(ALL_PAGE);
      return;
    }

    switchToRow(sFavorites);
    // If the last entry was deleted, the selection steps back onto the new last entry.
    if (mColumn >= mRows[0].length) mColumn--;

    invalidate();
  }

  /**
   * Both control shortcuts jump to the last or first row, using the clamping in deltaSet.
   */
  public final boolean eventShortcut(char shortcut, Event Ev) {
    if (shortcut == '\u0014') {
      deltaSet(32767);
      return true;
    }

    if (shortcut == '\u0013') {
      deltaSet(-32767);
      return true;
    }

    if (mMenu.matchAndDispatchShortcut(shortcut, Ev)) {
      return true;
    }

    return super.eventShortcut(shortcut, Ev);
  }

  /**
   * For the add-favourite shortcut, the superclass handling is skipped; every other shortcut still
   * reaches the superclass.
   */
  protected void onShortcutConsumed(char ch, boolean favoriteAdded) {
    // skip super for the add-favorite shortcut.
    if (Character.toLowerCase(ch) == mAddShortcut) return;

    super.onShortcutConsumed(ch, favoriteAdded);
  }


  public boolean eventWidgetDown(int which, Event Ev) {
    switch (which) {
      case EventType.DEVICE_WHEEL_PAGE_DOWN:
        deltaSet(1);
        return true;
      case EventType.DEVICE_ARROW_RIGHT:
        if (Ev.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
          // With ALT held, right moves to the last character of the row and left moves to the
          // first. Each is a single deltaColumn call, so no row wrap occurs.
          deltaColumn(mRows[mSet].length - 1 - mColumn);
        } else {
          deltaColumn(1);
        }
        return true;
      case EventType.DEVICE_ARROW_DOWN:
        if (Ev.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
          deltaSet(32767);
        } else {
          deltaSet(1);
        }
        return true;
      case EventType.DEVICE_ARROW_LEFT:
        if (Ev.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
          deltaColumn(-mColumn);
        } else {
          deltaColumn(-1);
        }
        return true;
      case EventType.DEVICE_ARROW_UP:
        if (Ev.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
          deltaSet(-32767);
        } else {
          deltaSet(-1);
        }
        return true;

      case EventType.DEVICE_MULTIPLE_WHEEL:
      case EventType.DEVICE_WHEEL:
        if (Ev.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
          deltaSet(Ev.getWheelCount());
        } else {
          deltaColumn(Ev.getWheelCount());
        }
        return true;

      default:
        return super.eventWidgetDown( which, Ev);
    }
  }

  /**
   * A menu event opens the menu before any widget handling. Wheel turns here use the negated count
   * of the same turns in eventWidgetDown.
   */
  public boolean eventWidgetUp(int which, Event Ev) {
    if (Ev.isMenuEvent()) {
      showMenu();
      return true;
    }
    switch (which) {
      case EventType.DEVICE_WHEEL_PAGE_UP:
        deltaSet(-1);
        return true;
      case EventType.DEVICE_WHEEL_BUTTON:
        acceptKey(mRows[mSet][mColumn]);
        hide();
        return true;
      case EventType.DEVICE_MULTIPLE_WHEEL:
      case EventType.DEVICE_WHEEL:
        if (Ev.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
          deltaSet(-Ev.getWheelCount());
        } else {
          deltaColumn(-Ev.getWheelCount());
        }
        return true;

      default:
        return super.eventWidgetUp( which, Ev);
    }
  }

  /**
   * Item 1 (the add item) is disabled on the favourites page. Items 2 and 3 are disabled when
   * sFavorites or sRecent is empty, so the page switch that follows never reaches switchToRow with
   * no entries.
   */
  private void showMenu() {
    MenuItem item = mMenu.getItemWithID(1);
    if (mPage == FAVORITES_PAGE) item.disable(); else item.enable();

    item = mMenu.getItemWithID(3);
    if (numEntries(sRecent) == 0) item.disable(); else item.enable();

    item = mMenu.getItemWithID(2);
    if (numEntries(sFavorites) == 0) item.disable(); else item.enable();

    item = mMenu.getItemWithID(3);
    if (numEntries(sRecent) == 0) item.disable(); else item.enable();

    mMenu.enterMenu();
  }

  ////////////////////
  // view

  private static final int FAVORITES_PAGE = 0;
  /**
   * Page identifiers stored in mPage; showPage maps each one to its rows and title.
   */
  private static final int RECENT_PAGE = 1;
  private static final int LATIN_PAGE = 2;
  private static final int MATH_PAGE = 3;
  private static final int PUNCTUATION_PAGE = 4;
  private static final int CURRENCY_PAGE = 5;
  private static final int SYMBOLS_PAGE = 6;
  private static final int ALL_PAGE = 7;
  private static final int GREEK_PAGE = 8;

  /**
   * Lays the grid out below the header, one line at a time. Each character is centred in its cell,
   * and the selected cell is filled.
   */
  public final void paint(Pen pen) {
    Font systemFont = Font.findSystemFont();

    pen.push();
    drawFrame(pen, BLANK_SIDE_SPACE, BLANK_BOTTOM_SPACE);
    pen.pop();

    // Blank space is kept on both sides of the grid.

    Rect gridBounds = getBounds(mWorkRect2);
    gridBounds.top += 2+sHeaderHeight;

    // set sides for the entire grid.
    gridBounds.left += 7;
    // The grid starts 7 pixels in from the window's left edge and spans exactly sGridWidth, so its
    // right edge moves with the cell width.
    gridBounds.right = gridBounds.left + sGridWidth;

    gridBounds.bottom = gridBounds.top + sLineHeight;
    int left = gridBounds.left;
    int right = gridBounds.right - 1;

    // mWorkRect starts as the first cell of the first line. It is moved down one line per row, and
    // gridBounds is reset from it before each row is drawn.
    mWorkRect.setTo(mWorkRect2);
    mWorkRect.right = mWorkRect.left + sCellWidth;

    pen.setFont(systemFont);

    calcFirstDisplayLine();

    int lastLine = mFirstDisplayLine + sNumDisplayLines;
    int rowLength = mRows.length;

    // This is checked before lastLine is clamped, so the down arrow appears only when some rows
    // lie below the visible window.
    boolean addMorePips = rowLength > lastLine;

    if (lastLine > rowLength) lastLine = rowLength;

    if (mFirstDisplayLine != 0) {
      pen.drawBitmap((left + right) /2, gridBounds.top, ResourceDatabase.getSysBitmap(BitmapIDs.ID_LOG_VIEW_UP_ARROW));
    }

    // The vertical text height plus 1 is used as the baseline offset from the top of a line,
    // despite the name.
    int charWidth = systemFont.getAscent()+systemFont.getDescent()+1;

    for (int row = mFirstDisplayLine; row < lastLine; row++) {
      gridBounds.setTo(mWorkRect);
      int baseline = gridBounds.top + charWidth;

      pen.setColor(getStyle().getColor(27));
      pen.drawLine(left, baseline, right, baseline);

      int lastChar = mRows[row].length;
      for (int c = 0; c < lastChar; c++) {
        // The fill starts one pixel further left, and the edge is then restored so later cells are
        // not shifted.
        if (row == mSet && c == mColumn) {
          pen.setColor(getStyle().getColor(30));
          gridBounds.left--;
          pen.fillRect(gridBounds);

          gridBounds.left++;
          pen.setColor(getStyle().getLabelColor(true));
        } else {
          pen.setColor(getStyle().getLabelColor(false));
        }

        int offset = (systemFont.charWidth(mRows[row][c]));
        // Centres the glyph in its cell; for example, a 6-wide glyph in a 14-wide cell starts 4
        // pixels in.
        pen.drawChar(gridBounds.left + ((gridBounds.right-gridBounds.left-offset) >> 1), baseline, mRows[row][c]);

        gridBounds.translate(sCellWidth, 0);
      }

      mWorkRect.translate(0, sLineHeight);
    }

    // Drawn at the top of the last line that was drawn, since gridBounds still holds that row's
    // last cell.
    if (addMorePips) {
      pen.drawBitmap((left+right)/2, gridBounds.top + charWidth, ResourceDatabase.getSysBitmap(BitmapIDs.ID_LOG_VIEW_DOWN_ARROW));
    }

    paintChildren(pen);
  }

  /**
   * Ragged rows of characters for the current page; packed pages have a single row.
   */
  private char[][] mRows;
  private String mPageName;


  /**
   * Draws the page name and a box at the right holding the selected character's hex code.
   * frameRect is changed in place, so the caller sees the new bounds.
   */
  final void drawTitle(Pen pen, Font titleFont, Rect frameRect) {
    pen.push();
    pen.setSize(1,1);

    // The full grid is recognised by identity with sAllRows, and its title names the code page of
    // the selected character.
    if (mRows == sAllRows) {
      mPageName = StringFormat.fromRsrc(ResourceIDs.ID_ALL_GRID_TITLE, pageNameFromChar(mRows[mSet][mColumn]));
    }

    pen.setFont(titleFont);

    int baseYCoord = frameRect.top + titleFont.getAscent();
    final int leftSpace = 3;

    pen.drawText(frameRect.left+leftSpace, baseYCoord+1, mPageName);

    makeHex(mRows[mSet][mColumn]);

    // this extra padding leaves room for the outline around mHex.
    frameRect.top++;
    // The box width allows for "x00FF x" in the menu font, and the first four characters of mHex
    // are centred inside it.
    frameRect.bottom = frameRect.top + sHeaderHeight - 2;
    frameRect.right -= 4;

    Font menuFont = getStyle().getMenuFont(false);
    frameRect.left = frameRect.right - menuFont.getWidth("x00FF x");

    pen.setColor(getStyle().getBackgroundColor(false));
    pen.fillRect(frameRect);

    pen.setColor(getStyle().getFrameColor(true));
    pen.drawRect(frameRect);

    pen.setColor(getStyle().getLabelColor(false));

    Font msgFont = getStyle().getMenuFont(false);
    pen.setFont(msgFont);

    int commandWidth = msgFont.getWidth(mHex, 0, 4);
    int insideHBorder = (frameRect.right - frameRect.left - commandWidth)/2;

    pen.drawText(frameRect.left + insideHBorder, frameRect.top+1+msgFont.getAscent(), mHex, 0, 4);

    pen.pop();

  }

  /**
   * Returns the first code page whose inclusive range holds theChar, or an empty string if none
   * does.
   */
  private String pageNameFromChar(char theChar) {
    for (int index = 0; index < sCodePages.length; index++) {
      if (theChar >= sCodePages[index].mStart && theChar <= sCodePages[index].mEnd) {
        return sCodePages[index].mPageName;
      }
    }
    return "";
  }

  /**
   * Parsed from one resource string: four hex digits give the start, four more give the end, and
   * the rest is the name. For example, "0041005AName" gives 65 to 90. Strings need at least eight
   * characters.
   */
  private class CodePage {
    int mStart;
    int mEnd;
    String mPageName;

    CodePage(String theStr) {
      for (int index = 0; index < 4; index++) {
        mStart <<= 4;
        mStart += StringUtils.hexCharToInt(theStr.charAt(index));
      }

      for (int index = 4; index < 8; index++) {
        mEnd <<= 4;
        mEnd += StringUtils.hexCharToInt(theStr.charAt(index));
      }

      mPageName = theStr.substring(8);
    }
  }

  /**
   * Non-null once the one-time setup has run.
   */
  private static CodePage[] sCodePages;
  private static int sNumDisplayLines;
  private static int sNumCharsPerLine;


  final boolean addFavorite() {
    return addFavorite(mRows[mSet][mColumn]);
  }

  /**
   * Holds the most recent array built by loadRows, so drawTitle can tell the full grid apart from
   * other pages.
   */
  private char[][] sAllRows;

  /**
   * Every load of the full grid creates new arrays and points sAllRows at them, which keeps the
   * identity check in drawTitle working.
   */
  private final void loadRows() {
    loadPage(ResourceIDs.ID_SPECIAL_CHARACTER_BIG_GRID);
    sAllRows = mRows;
  }

  /**
   * Each string in the resource array becomes one row of its characters, and row lengths may
   * differ.
   */
  private final void loadPage(int pageId) {
    String[] rows = Strings.getArray(pageId);
    mRows = new char[rows.length][];

    for (int index = 0; index < rows.length; index++) {
      mRows[index] = new char[rows[index].length()];
      rows[index].getChars(0, rows[index].length(), mRows[index], 0);
    }
  }

  private final void loadCodePageNames() {
    String[] rows = Strings.getArray(ResourceIDs.ID_UNICODE_CODE_PAGE_DATA);

    // A missing table leaves an empty array, so pageNameFromChar returns an empty name instead of
    // failing.
    if (rows == null) {
      sCodePages = new CodePage[0];
      return;
    }

    sCodePages = new CodePage[rows.length];

    for (int index = 0; index < rows.length; index++) {
      sCodePages[index] = new CodePage(rows[index]);
    }
  }

  ////////////////////
  // State:

  private int mFirstDisplayLine;
  private char mAddShortcut;
  private Menu mMenu;
  private static int sGridWidth;
  private static int sCellWidth;

  private final void calcFirstDisplayLine() {
    int rowLength = mRows.length;

    int localFirstLine;

    if (mSet - 2 < mFirstDisplayLine) { // too far up. Adjust:
      localFirstLine = mSet - 2;
    } else if (mSet + 2 > mFirstDisplayLine + (sNumDisplayLines - 1)) { // too far down. adjust:
      localFirstLine = (mSet + 2) - (sNumDisplayLines - 1);
    } else {
      localFirstLine = mFirstDisplayLine;
    }

    mFirstDisplayLine = localFirstLine;
    // clamp so the display does not run past the last row:
    if (mFirstDisplayLine + sNumDisplayLines > rowLength) {
      // Near the ends this overrides the margin. With 10 rows in total, the 1 from the example
      // above becomes 0, and very short pages are then clamped to 0.
      mFirstDisplayLine = rowLength - sNumDisplayLines;
    }

    if (mFirstDisplayLine < 0) {
      mFirstDisplayLine = 0;
    }
  }



}
