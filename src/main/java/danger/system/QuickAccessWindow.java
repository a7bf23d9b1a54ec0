/*
 * Builds and runs a single shared dialog that lists recently used applications and pending
 * notifications, and lets the user jump to either one. getInstance loads the dialog from system
 * resources on first use and keeps its child widgets and bitmaps in static fields, guarded by
 * sLock. Showing the dialog, switching the mode and changing the font all rebuild the list through
 * updateListView, which fills the list, resizes the middle background strip and re-centres the
 * dialog. Pending items sit in a static Vector capped at nine entries and locked on the Vector
 * itself; the add and remove methods change it and refresh the list when the window is showing.
 * Selecting an item either brings a bundle forward or sends the pending item's event to its
 * application, and records which kind was chosen so focus can be restored on the next rebuild.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.internal.theme.ThemeManager;
import danger.text.span.SpanUtils;
import danger.text.span.SpannableString;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

public class QuickAccessWindow extends DialogWindow implements BitmapIDs {
    /**
     * Height limit for the list view, computed once in getInstance; the fill loops check it before
     * adding each row, so the list can end up one row past it.
     */
    private int mMaxHeight;

    /**
     * Display modes kept in sShowMode; because the field is static it persists across hide and
     * show, and it is reset to SHOW_ALL_MODE only when the instance is first created.
     */
    private static final int SHOW_ALL_MODE = 1;
    private static final int SHOW_APPS_MODE = 2;
    private static final int SHOW_MSGS_MODE = 3;

    /**
     * After the first selection exactly one of these two flags is true, because onBundleSelected
     * and onPendingSelected each set one and clear the other; resetFocus reads them in
     * SHOW_ALL_MODE.
     */
    private static boolean sBundleLastSelected = false;
    private static boolean sPendingLastSelected = false;
    /**
     * Set only when the widget -9 down event reaches this window, so an up event without a
     * matching down seen here goes to the superclass instead of hiding the window.
     */
    private static boolean sReceivedJumpDown = false;
    private static int sShowMode;

    /**
     * Child widgets and unscaled source bitmaps, filled in once by getInstance; they are null
     * until the first call.
     */
    private static Container sContainer;
    private static QuickAccessListView sListView;
    private static PopupMenu sPopupMenu;
    private static StaticText sPopupLabelText;
    private static Bitmap sTopBitmap;
    private static Bitmap sMiddleBitmap;
    private static Bitmap sBottomBitmap;
    /**
     * Top and bottom strips are scaled to the container width once; the middle strip starts at
     * 0x0, so the height check in the first updateListView always fails and forces a rescale.
     */
    private Bitmap mScaledTop;
    private Bitmap mScaledMiddle = new Bitmap(0, 0);
    private Bitmap mScaledBottom;

    /**
     * Rows recorded while updateListView fills the list; resetFocus uses them to pick the
     * selection and then clears them to null.
     */
    private MenuItem mLastItem = null;
    private MenuItem mFirstPendingMenuItem = null;

    public QuickAccessWindow() {
        super(Strings.get(SystemStrings.ID_QUICK_ACCESS_TITLE), 0, false);
    }

    public boolean blocksChooser() {
        return false;
    }

    public static void open() {
        // getInstance takes sLock itself, so the instance is built before this method locks again
        // to show it.
        QuickAccessWindow quickAccessWindow = getInstance();
        synchronized (sLock) {
            quickAccessWindow.show(4);
        }
    }

    public static void close() {
        // Checks for an existing instance first so that closing never triggers the resource load
        // just to hide a window that was never built.
        if (sInstance != null) {
            QuickAccessWindow quickAccessWindow = getInstance();
            synchronized (sLock) {
                quickAccessWindow.hide();
            }
        }
    }


    /**
     * Lazily creates the only instance under sLock; the static widget and bitmap fields are valid
     * only after this has run once. Child IDs 1 to 4 are cast to the list view, popup menu, label
     * and container.
     */
    public static QuickAccessWindow getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance =
                    (QuickAccessWindow) ResourceDatabase.getSysDialog(ResourceIDs.ID_QUICK_ACCESS_DIALOG, null);
                sTopBitmap = ResourceDatabase.getSysBitmap(ID_QUICK_JUMP_TOP);
                sMiddleBitmap = ResourceDatabase.getSysBitmap(ID_QUICK_JUMP_MIDDLE);
                sBottomBitmap = ResourceDatabase.getSysBitmap(ID_QUICK_JUMP_BOTTOM);

                sContainer = (Container) sInstance.getDescendantWithID(4);
                sListView = (QuickAccessListView) sInstance.getDescendantWithID(1);
                sPopupMenu = (PopupMenu) sInstance.getDescendantWithID(2);
                sPopupLabelText = (StaticText) sInstance.getDescendantWithID(3);
                // The container height is set by hand in updateListView from the three strip
                // heights, so automatic height adjustment on reflow is turned off.
                sContainer.setReflowAdjustHeight(false);

                sInstance.setTitled(false);
                sInstance.autoHideIfIdle(true);

                sListView.initCache(9);
                // Places the list two pixels below the top strip so that its rows sit over the
                // middle strip.
                sListView.setTop(sTopBitmap.getHeight() + 2);
                // Example: with a 320-pixel screen, 10-pixel top and bottom strips and a 12-pixel
                // list font, the limit is 320 - 10 - 10 - 24 = 276.
                sInstance.mMaxHeight =
                    Screen.getHeight()
                    - sTopBitmap.getHeight()
                    - sBottomBitmap.getHeight()
                    - 2 * sListView.getFont().getHeight();
                Font newFont =
                    getSmallerFont(sPopupMenu.getStyle().getMenuFont(true), false);
                // If no smaller variant exists, the popup keeps its font and is neither resized
                // nor realigned.
                if (newFont != null) {
                    sPopupMenu.setStyleFont(73, newFont);
                    sPopupMenu.setStyleFont(74, newFont);
                    sPopupMenu.setClosedFont(newFont);

                    sPopupMenu.resizeToFitLongestItem();
                    sPopupMenu.resizeToFitTallestItem();

                    // Resizing to fit the items changes the popup's width, so it is realigned to
                    // the list view's right edge afterwards.
                    Layout.alignRight(sPopupMenu, sListView);
                }

                newFont =
                    getSmallerFont(sPopupLabelText.getFont(), true);
                if (newFont != null) {
                    sPopupLabelText.setFont(newFont);
                }

                sShowMode = SHOW_ALL_MODE;

                // These two strips depend only on the container width, so they are scaled here
                // once and not again when the list is rebuilt.
                sInstance.mScaledBottom =
                    sBottomBitmap.scaleTo(sContainer.getWidth(),
                                          sBottomBitmap.getHeight());
                sInstance.mScaledTop =
                    sTopBitmap.scaleTo(sContainer.getWidth(),
                                       sTopBitmap.getHeight());
            }
        }
        return sInstance;
    }

    // Find a variant of the font at 85% of the medium font size (size 7 for non-scalable fonts)
    private static Font getSmallerFont(Font font, boolean bold) {
        // Example: with a medium font size of 10, a scalable font is asked for (int) 8.5 = 8; the
        // bold request adds style bits 2 and 8 to the existing style. Callers treat a null result
        // as "keep the current font".
        Font newFont = null;
        if (font != null) {
            newFont =
                font.findVariant(font.getFamily(),
                                 font.isScalable() ?
                                    (int) (FontManager.getMediumFontSize() * 0.85) :
                                    7,
                		         bold ? font.getStyle() | 2 | 8 : font.getStyle());
        }
        return newFont;
    }

    protected void onShow() {
        // Every show rebuilds the list and resets focus, so stale rows from an earlier show are
        // never displayed.
        updateListView(true);
    }

    static boolean isShowing() {
        // Returns false without creating the instance, so add and remove calls made before the
        // window is ever opened do not load the dialog.
        if (sInstance == null) {
            return false;
        } else {
            QuickAccessWindow quickAccessWindow = getInstance();
            synchronized (sLock) {
                // A show state of zero is treated as hidden.
                return quickAccessWindow.getShowState() != 0;
            }
        }
    }

    public void paint(Pen p) {
        // Paints the top, middle and bottom strips stacked downward from the container's frame
        // origin, then paints the children over them.
        Rect r = sContainer.getFrame();
        p.drawBitmap(r.left, r.top, mScaledTop);
        p.drawBitmap(r.left, r.top + mScaledTop.getHeight(), mScaledMiddle);
        p.drawBitmap(r.left, r.top + mScaledTop.getHeight() + mScaledMiddle.getHeight(),
                     mScaledBottom);
        paintChildren(p);
    }

    /**
     * Returns the first bundle in the vector that is not the current one, or null when the vector
     * is empty or holds only the current bundle.
     */
    private final Bundle findLastAppBundle(Vector v, Bundle currentBundle) {
        int n = v.size();
        for (int i = 0; i < n; i++) {
            Bundle b = (Bundle) v.elementAt(i);
            if (b != currentBundle)
                return b;
        }
        return null;
    }

    /**
     * Rebuilds the list from scratch: an apps section and a pending section, each shown or skipped
     * according to sShowMode. It then resizes the middle strip and container to the new list
     * height, snaps and re-centres the dialog, and optionally resets focus. Rows are added only
     * while the list is shorter than mMaxHeight.
     */
    private void updateListView(boolean resetFocus) {
        int numAppsAdded = 0;
        // The newest pending row gets '0' as its shortcut, which matches handleJumpShortcut
        // treating '0' as the newest pending item.
        char jumpChar = '0';
        // Prefix placed before the shortcut character in each row's shortcut label.
        String prefix = new Character('\uf006').toString() + " ";
        sListView.removeAllItems();
        // This unlocked read is replaced by a locked re-read inside the pending section.
        int numPendingItems = sPendingItems.size();
        if (sShowMode == SHOW_ALL_MODE || sShowMode == SHOW_APPS_MODE) {
            addHeader(-9132);

            Vector recent = Registrar.getRecentlyUsedApps();
            Bundle current = Registrar.currentBundle();
            Bundle last = findLastAppBundle(recent, current);

            // At most 3 apps are shown in SHOW_ALL_MODE and 8 in SHOW_APPS_MODE; the current
            // bundle is skipped and does not use up a slot.
            int numAppsToAdd = ((sShowMode == SHOW_ALL_MODE) ? 3 : 8);
            int nApps = recent.size();
            for (int i = 0; (i < nApps) &&
                     (numAppsToAdd > 0) &&
                     (sListView.getHeight() < mMaxHeight) ; i++) {
                Bundle b = ((Bundle) recent.elementAt(i));
                if (b != current) {
                    final String title = b.getDisplayName();
                    SpannableString s = new SpannableString(title);
                    SpanUtils.addStyle(s, 0, title.length(), 2);
                    // The row's event carries the bundle as its argument, and receiveEvent
                    // dispatches it as EVENT_SELECT_BUNDLE.
                    MenuItem m = sListView.addItemFromCache(s, this, EVENT_SELECT_BUNDLE, b);

                    numAppsAdded++;
                    numAppsToAdd--;
                    // Remembers the row of the first non-current recent bundle so resetFocus can
                    // select it.
                    if (b == last) {
                        mLastItem = m;
                    }
                    char c = HotKeyManager.hotKeyForApp(b);
                    // A hotkey of zero means the bundle has none, so no shortcut is set.
                    if (c != (char) 0) {
                        m.setShortcut(c, prefix +  new Character(c).toString());
                    }

                    Bitmap bitmap = null;
                    try {
                        bitmap = b.getMiniIcon();
                    } catch (Exception e) {
                        DEBUG.p("getMiniIcon NullPointerException for '" + title + "', scaling a larger icon down");
                        // getMiniIcon() may throw, so fall back to a larger
                        // icon which is scaled down below.
                        try {
                            // Fallback order after the mini icon: the large icon, then the small
                            // icon, and null if both throw.
                            bitmap = b.getLargeIcon();
                        } catch (Exception exLarge) {
                            try {
                                bitmap = b.getSmallIcon();
                            } catch (Exception exSmall) {
                                bitmap = null;
                            }
                        }
                    }
                    // if we still couldn't find an icon, fetch a generic one
                    // based on the chooser category
                    if (bitmap == null) {
                        String bitmapIDName = null;
                        String category = b.getChooserCategory();
                        if (category != null) {
                            // Category names match case-insensitively; "test" reuses the apps
                            // bitmap, and an unknown category leaves the icon null so the row gets
                            // no icon.
                            if (category.equalsIgnoreCase("sms"))
                                bitmapIDName = "chooser-category-sms-small";
                            else if (category.equalsIgnoreCase("im"))
                                bitmapIDName = "chooser-category-im-small";
                            else if (category.equalsIgnoreCase("pim"))
                                bitmapIDName = "chooser-category-pim-small";
                            else if (category.equalsIgnoreCase("games"))
                                bitmapIDName = "chooser-category-games-small";
                            else if (category.equalsIgnoreCase("apps"))
                                bitmapIDName = "chooser-category-apps-small";
                            else if (category.equalsIgnoreCase("midlets"))
                                bitmapIDName = "chooser-category-midlets-small";
                            else if (category.equalsIgnoreCase("network-games"))
                                bitmapIDName = "chooser-category-network-games-small";
                            else if (category.equalsIgnoreCase("services"))
                                bitmapIDName = "chooser-category-services-small";
                            else if (category.equalsIgnoreCase("multimedia-apps"))
                                bitmapIDName = "chooser-category-multimedia-apps-small";
                            else if (category.equalsIgnoreCase("test"))
                                bitmapIDName = "chooser-category-apps-small";
                            if (bitmapIDName != null) {
                                bitmap = ThemeManager.getActiveTheme().getBitmap(bitmapIDName);
                            }
                        }
                    }
                    if (bitmap != null) {
                        // Shrinks the icon to fit a square the height of the list font, keeping
                        // its aspect ratio. Example: a 32x24 icon with a 12-pixel font gives
                        // ratios 0.375 and 0.5, so it is scaled by 0.375 to 12x9. Icons that
                        // already fit are never enlarged.
                        int maxDim = sListView.getFont().getHeight();
                        double scaleRatio = Math.min((double)maxDim / (double) bitmap.getWidth(),
                                                     (double)maxDim / (double) bitmap.getHeight());
                        if (scaleRatio < 1.0) {
                            // The target bitmap is created at the scaled size and filled with
                            // colour 0 before the source is copied into it scaled.
                            Bitmap b2 = new Bitmap(null,
                                                   (int) (scaleRatio * bitmap.getWidth()),
                                                   (int) (scaleRatio * bitmap.getHeight()),
                                                   Screen.getColorSpace(),
                                                   0);
                            Rect r = new Rect(b2.getWidth(), b2.getHeight());
                            Pen p = b2.createPen();
                            p.setColor(0);
                            p.fillRect(r);
                            b2.copyScaled(bitmap);
                            bitmap = b2;
                        }
                    }
                    if (bitmap != null)
                        m.setIcon(bitmap);
                }
            }
            // When no app was added, a disabled placeholder row is shown; its FALSE user data sets
            // it apart from headers, which carry TRUE.
            if (numAppsAdded == 0) {
                String label = ResourceDatabase.getSystemResources().getString(-9147);
                MenuItem m = sListView.addItemFromCache(label);
                m.setUserData(Boolean.FALSE);
                m.disable();
                checkWrap(label);
            }
        }

        if (sShowMode == SHOW_ALL_MODE || sShowMode == SHOW_MSGS_MODE) {
            addHeader(-9133);
	        // The pending vector is locked for the whole section so add and remove calls on other
	        // threads cannot shift indexes while rows are built.
	        synchronized (sPendingItems) {
	            mFirstPendingMenuItem = null;
	            numPendingItems = sPendingItems.size();
	            if (numPendingItems > 0) {
	                // Walks from the end of the vector, where addElement puts the newest item,
	                // toward the oldest; at most 5 are shown in SHOW_ALL_MODE and 8 in
	                // SHOW_MSGS_MODE.
	                int i = numPendingItems - 1;
	                int numMsgsToAdd = ((sShowMode == SHOW_ALL_MODE) ? 5 : 8);
	                for (;
	                         (i >= 0) &&
	                         (numMsgsToAdd > 0) &&
	                         (sListView.getHeight() < mMaxHeight);
	                         i--, numMsgsToAdd--) {
	                    PendingItem pi = (PendingItem) sPendingItems.elementAt(i);
	                    MenuItem mi =
	                        sListView.addItemFromCache(pi.getText(), this, EVENT_SELECT_PENDING, pi);
	                    mi.setToolTip(pi.getTooltip());
	                    Bitmap b = pi.getBitmap();
	                    if (b != null) {
	                        mi.setIcon(b);
	                    }
	                    // The first row added is the newest pending item, and resetFocus selects
	                    // it.
	                    if (mFirstPendingMenuItem == null) {
	                        mFirstPendingMenuItem = mi;
	                    }
	                }
	                // Runs only if at least one row was added. The number added is numPendingItems
	                // - i - 1, so the index is that of the first pending row. Example: with 4
	                // items and room for all, i ends at -1 and 4 are added; if itemCount is 10,
	                // index 6 gets the '0' shortcut.
	                if (i != numPendingItems - 1) {
	                    MenuItem fm = sListView.getItem(sListView.itemCount() - (numPendingItems - i - 1));
	                    fm.setShortcut(jumpChar, prefix + new Character(jumpChar).toString());
	                }
	            } else {
	                String label =
	                    ResourceDatabase.getSystemResources().getString(-9156);
	                MenuItem m = sListView.addItemFromCache(label);
	                m.setUserData(Boolean.FALSE);
	                m.disable();
	                checkWrap(label);
	            }
	        }
        }

        // The middle strip is 4 pixels taller than the list and is rescaled only when that height
        // changes, which avoids rescaling on every rebuild.
        if (mScaledMiddle.getHeight() != sListView.getHeight() + 4) {
            mScaledMiddle = sMiddleBitmap.scaleTo(sContainer.getWidth(), sListView.getHeight() + 4);
        }
        sContainer.setHeight(mScaledTop.getHeight() + mScaledMiddle.getHeight() +
                             mScaledBottom.getHeight());
        snapToChildren();
        positionDialog();
        // Background refreshes from the add and remove methods pass false, so the user's current
        // selection is not moved while the window is open.
        if (resetFocus) {
            resetFocus();
        }
    }

    private void checkWrap(String label) {
        // The blank row is disabled so it cannot be selected or take focus.
        if (sListView.getFont().getWidth(label) > sListView.getWidth() - 6) {
            // basically, insert a blank item so that the text wraps.
            sListView.addItemFromCache("").disable();
        }
    }

    /**
     * Selects the remembered app row in apps mode, the newest pending row in messages mode, and in
     * all mode whichever kind was picked last. If nothing can be selected, for example in all mode
     * before any selection, focus moves to the popup menu instead.
     */
    private void resetFocus() {
        MenuItem mi = null;
        if (sShowMode == SHOW_APPS_MODE) {
            mi = mLastItem;
        } else if (sShowMode == SHOW_MSGS_MODE) {
            mi = mFirstPendingMenuItem;
        } else if (sShowMode == SHOW_ALL_MODE) {
            if (sBundleLastSelected)
                mi = mLastItem;
            else if (sPendingLastSelected)
                mi = mFirstPendingMenuItem;
        }

        setFocusedDescendant(sListView);
        sListView.setSelection(mi);
        if (mi == null || sListView.itemCount() == 0 || sListView.getSelectedItem() == null)
            setFocusedDescendant(sPopupMenu);
        // Cleared so the next rebuild starts without references to rows from this one.
        mLastItem = null;
        mFirstPendingMenuItem = null;
    }

    private void addHeader(int labelID) {
        // Headers are disabled rows marked with TRUE user data, unlike the FALSE-marked
        // placeholders.
        String label = ResourceDatabase.getSystemResources().getString(labelID);
        MenuItem m = sListView.addItemFromCache(label);
        m.setUserData(Boolean.TRUE);
        m.disable();
    }

    public static boolean handleJumpShortcut(char c) {
        boolean result = false;
        // '0' is reported as handled even when there are no pending items; otherwise the newest
        // item is selected. This method does not hide the window.
        if (c == '0') {
            synchronized (sPendingItems) {
                if (sPendingItems.size() != 0) {
                    onPendingSelected((PendingItem) sPendingItems.elementAt(sPendingItems.size() - 1));
                }
            }
            result = true;
        }
        return result;
    }

    private boolean handleWidgetShortcut(char c) {
        boolean result = false;
        // Returns false when no bundle has this hotkey, so the caller can pass the event on. On a
        // match the window is hidden before the bundle comes forward.
        Bundle b = HotKeyManager.appForHotKey(c);
        if (b != null) {
            hide();
            Registrar.bringToForeground(b);
            // Sound for an application brought up by its hotkey
            Meta.play(1879048248);

            result = true;
        }
        return result;
    }

    private static void hideVariousWidgets() {
        // Always try to hide these two widgets
        SysApp.hideMiniMediaPlayer();
        SysApp.hideSoundControls();
    }

    // Bring the given bundle to the foreground, or show the chooser for the launcher.
    private void onBundleSelected(Bundle b) {
        // A null bundle is ignored, and the last-selected flags are left unchanged.
        if (b == null) {
            return;
        }
        sBundleLastSelected = true;
        sPendingLastSelected = false;
        hideVariousWidgets();
        // The launcher bundle opens the chooser instead of being brought to the foreground.
        if (b == Registrar.getLauncherBundle()) {
            Registrar.showChooser(true);
        } else {
            Registrar.bringToForeground(b);
        }
    }

    /**
     * Static so that handleJumpShortcut can call it without an instance; the item's own event goes
     * to its application through sendEvent.
     */
    private static void onPendingSelected(PendingItem pi) {
        sBundleLastSelected = false;
        sPendingLastSelected = true;
        hideVariousWidgets();
        pi.sendEvent();
    }

    public boolean receiveEvent(Event e) {
        // The three mode events switch sShowMode and rebuild with focus reset; the two selection
        // events act on the row's argument and then hide the window.
        switch (e.type) {
        case ResourceEvents.EVENT_ONLY_MSGS_QA_MENUITEM: {
            sShowMode = SHOW_MSGS_MODE;
            updateListView(true);
            return true;
        }
        case ResourceEvents.EVENT_ONLY_APPS_QA_MENUITEM: {
            sShowMode = SHOW_APPS_MODE;
            updateListView(true);
            return true;
        }
        case ResourceEvents.EVENT_ALL_ITEMS_QA: {
            sShowMode = SHOW_ALL_MODE;
            updateListView(true);
            return true;
        }
        case EVENT_SELECT_BUNDLE: {
            onBundleSelected((Bundle) e.argument);
            hide();
            return true;
        }
        case EVENT_SELECT_PENDING: {
            onPendingSelected((PendingItem) e.argument);
            hide();
            return true;
        }
        }
        return super.receiveEvent(e);
    }

    public final boolean eventKeyUp(char c, Event e) {
        // If the user presses the "activate" key then respond as if
        // they had hit the button
        if (StringUtils.isActivateChar(c)) {
            // The activate key fires the selected row's event, the same event as choosing the row
            // directly.
            MenuItem m = sListView.getSelectedItem();
            if (m != null) {
                m.getEvent().sendToTarget();
                return true;
            }
        }
        // Search for a MenuItem with that shortcut. If found,
        // respond as if the user had pressed the item's button.
        int n = sListView.itemCount();
        // Matches shortcuts case-insensitively across every row, including headers and
        // placeholders, and the first match wins.
        for (int i = 0; i < n; i++) {
            MenuItem item = sListView.getItem(i);
            char shortcut = item.getShortcut();
            if (Character.toLowerCase(c) == Character.toLowerCase(shortcut)) {
                item.getEvent().sendToTarget();
                return true;
            }
        }
        return super.eventKeyUp(c, e);
    }

    public boolean eventWidgetDown(int widget, Event e) {
        switch (widget) {
        // Records the press here so the matching release of the same widget can close the window.
        case -9:
            sReceivedJumpDown = true;
            return true;
        }
        return super.eventWidgetDown(widget, e);
    }

    public boolean eventWidgetUp(int widget, Event e) {
        switch (widget) {
            // Widgets -20 and -3 hide the window, and -18 and -17 are treated as application
            // hotkeys.
            case -20:
            case -3:
                hide();
                return true;
            case -18:
                return handleWidgetShortcut('\uf023');
            case -17:
                return handleWidgetShortcut('\uf022');
            case -9:
                // The flag is cleared before hiding so that a later release without a press is
                // passed to the superclass.
                if (sReceivedJumpDown) {
                    sReceivedJumpDown = false;
                    hide();
                    return true;
                }
                break;
        }
        return super.eventWidgetUp(widget, e);
    }

    public void onSystemFontChangedInternal(int fontType) {
        super.onSystemFontChangedInternal(fontType);
        // Rebuilds so that rows and the middle strip are measured with the new font.
        updateListView(true);
    }

    protected void positionDialog() {
        // Centres the content area vertically; subtracting r.top offsets the frame. Example:
        // screen height 240, content height 100 and content top 10 give y = 70 - 10 = 60.
        centerHorizontal();
        int h = Screen.getHeight();
        Rect r = getContentRect();
        int y = (h - r.getHeight()) / 2 - r.top;
        setTop(y);
    }

    /**
     * Splits the text at the first ": ", shortens the part before it to a third of the screen
     * width in system font 2, and styles that part together with the ": " it adds back. Example:
     * "Inbox: 3 new" becomes a title styled over its first 7 characters. Text without the
     * separator is returned unstyled.
     */
    private static SpannableString buildPendingItemTitle(String text) {
        int index = text.indexOf(": ");
        if (index != -1) {
            final String leader = text.substring(0, index);
            final String trailer = text.substring(index + 2, text.length());
            String subleader = StringUtils.makeDisplayString(leader, (Screen.getWidth() / 3), Font.findSystemFont(2)) + ": ";
            String title = subleader + trailer;
            final int limit = subleader.length();
            final SpannableString s = new SpannableString(title);
            SpanUtils.addStyle(s, 0, limit, 2);
            return s;
        } else {
            return new SpannableString(text);
        }
    }


    /*
        Pending Message Interface

        Keeps the collection of pending long-lived notifications shown in
        the QuickAccessWindow.
    */

    /* Add a pending item */
    public static void addPending(Bitmap bitmap, CharSequence text, Application application, Object argument) {
        // Appends the new item as the newest and keeps the full text as its tooltip. A null unique
        // ID means removePending by ID never matches it. When the count passes nine, the oldest
        // item at index 0 is dropped.
        synchronized (sPendingItems) {
            sPendingItems.addElement(new PendingItem(bitmap,
                                                     buildPendingItemTitle(text.toString()),
                                                     text.toString(),
                                                     null,
                                                     application,
                                                     argument));
            if (sPendingItems.size() > MAX_NUM_MENU_ITEMS) {
                sPendingItems.removeElementAt(0); // remove the oldest entry
            }
        }
        // Refreshes outside the pending lock, and only when the window is shown and the pending
        // section is visible; the selection is not reset.
        if (isShowing() && (sShowMode != SHOW_APPS_MODE)) {
            getInstance().updateListView(false);
        }
    }

    /* Add a pending item with unique ID. ID can be null for non-unique items */
    public static void addPending(Bitmap bitmap, CharSequence label, String uniqueID, Application application, Object argument) {
        // First removes every item of the same application whose ID matches case-insensitively,
        // walking backwards so that removals do not skip entries. A null uniqueID removes nothing.
        synchronized (sPendingItems) {
            // remove existing item with the same id
            int n = sPendingItems.size();
            for (int i = n - 1; i >= 0; i--) {
                PendingItem pi = (PendingItem) sPendingItems.elementAt(i);
                Application a = pi.getApplication();
                if (a == application) {
                    String id = pi.getUniqueID();
                    if (id != null &&
                        uniqueID != null &&
                        id.equalsIgnoreCase(uniqueID)) {
                        sPendingItems.removeElementAt(i);
                    }
                }
            }
            sPendingItems.addElement(new PendingItem(bitmap,
                                                     buildPendingItemTitle(label.toString()),
                                                     label.toString(),
                                                     uniqueID,
                                                     application,
                                                     argument));
            if (sPendingItems.size() > MAX_NUM_MENU_ITEMS) {
                sPendingItems.removeElementAt(0); // remove the oldest entry
            }
        }
        if (isShowing() && (sShowMode != SHOW_APPS_MODE)) {
            getInstance().updateListView(false);
        }
    }

    /* Remove the application's pending item with the given unique ID */
    public static void removePending(Application application, String uniqueID) {
        // Removes only the first matching item; the break also stops the loop before it runs past
        // the shortened vector.
        synchronized (sPendingItems) {
            int n = sPendingItems.size();
            for (int i = 0; i < n; i++) {
                PendingItem pi = (PendingItem) sPendingItems.elementAt(i);
                Application a = pi.getApplication();
                if (a == application) {
                    String id = pi.getUniqueID();
                    if (id != null && uniqueID != null && id.equalsIgnoreCase(uniqueID)) {
                        sPendingItems.remove(pi);
                        break;
                    }
                }
            }
        }
        if (isShowing() && (sShowMode != SHOW_APPS_MODE)) {
            getInstance().updateListView(false);
        }
    }

    /**
     * Application and argument are compared by reference, not with equals.
     */
    public static void removePending(Application application, Object argument) {
        synchronized (sPendingItems) {
            int n = sPendingItems.size();
            for (int i = 0; i < n; i++) {
                PendingItem pi = (PendingItem) sPendingItems.elementAt(i);
                if (pi.getApplication() == application &&
                    pi.getArgument() == argument) {
                    sPendingItems.remove(pi);
                    break;
                }
            }
        }
        if (isShowing() && (sShowMode != SHOW_APPS_MODE)) {
            getInstance().updateListView(false);
        }
    }


    /* Remove a pending item with unique ID. */
    public static void removePending(Application application, String uniqueID, Object argument) {
        // Both the reference checks and a case-insensitive ID match must hold; a null ID on either
        // side never matches.
        synchronized (sPendingItems) {
            int n = sPendingItems.size();
            for (int i = 0; i < n; i++) {
                PendingItem pi = (PendingItem) sPendingItems.elementAt(i);
                if (pi.getApplication() == application &&
                    pi.getArgument() == argument) {
                    String id = pi.getUniqueID();
                    if (id != null &&
                        uniqueID != null &&
                        id.equalsIgnoreCase(uniqueID)) {
                        sPendingItems.remove(pi);
                        break;
                    }
                }
            }
        }
        if (isShowing() && (sShowMode != SHOW_APPS_MODE)) {
            getInstance().updateListView(false);
        }
    }

    /* Remove all pending items of the given application */
    public static void removeAllPending(Application application) {
        synchronized (sPendingItems) {
            // Matches are collected first and removed afterwards so that removal does not shift
            // indexes during the scan.
            Vector removeVec = new Vector();
            int n = sPendingItems.size();
            for (int i = 0; i < n; i++) {
                PendingItem pi = (PendingItem) sPendingItems.elementAt(i);
                if (pi.getApplication() == application) {
                    removeVec.addElement(pi);
                }
            }
            n = removeVec.size();
            for (int i = 0; i < n; i++) {
                PendingItem pi = (PendingItem) removeVec.elementAt(i);
                sPendingItems.removeElement(pi);
            }
        }
        if (isShowing() && (sShowMode != SHOW_APPS_MODE)) {
            getInstance().updateListView(false);
        }
    }

    /**
     * sInstance is created under sLock; sPendingItems serves as its own lock in every method that
     * reads or changes it.
     */
    private static QuickAccessWindow sInstance;
    private static Object sLock = new Object();
    private static Vector sPendingItems = new Vector();

    /**
     * Menu item event types that receiveEvent dispatches to the bundle and pending selection
     * handlers.
     */
    static final int EVENT_SELECT_BUNDLE = 1100;
    static final int EVENT_SELECT_PENDING = 1101;
    /**
     * Cap on stored pending items; adding one more drops the oldest.
     */
    private static final int MAX_NUM_MENU_ITEMS = 9;

    /**
      PendingItem is the item shown in the QuickAccessWindow. It is created through the
      addPending() APIs above.
    **/
    protected static final class PendingItem {
        /**
         * Fields are set only in the constructor and have no setters.
         */
        private Application mApplication;
        private Bitmap mBitmap;
        private CharSequence mText;
        private String mToolTip;
        private String mUniqueID;
        private Object mArgument;

        /**
         * text is the styled display title, while tooltip holds the raw, unshortened string.
         */
        PendingItem(Bitmap bitmap, CharSequence text, String tooltip, String uniqueID, Application application, Object argument) {
            mToolTip = tooltip;
            mBitmap = bitmap;
            mText = text;
            mUniqueID = uniqueID;
            mApplication = application;
            mArgument = argument;
        }

        public void sendEvent() {
            // Sends an event carrying the stored argument to the bundle of the owning application;
            // it needs a non-null application.
            Bundle b = mApplication.getBundle();
            Event e = new Event(-34078, 0, 0, getArgument());
            b.sysSendEvent(e);
        }

        public String getUniqueID() {
            return mUniqueID;
        }

        public Application getApplication() {
            return mApplication;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public CharSequence getText() {
            return mText;
        }

        public String getTooltip() {
            return mToolTip;
        }

        public Object getArgument() {
            return mArgument;
        }
    }
}
