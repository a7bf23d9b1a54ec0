/*
 * Draws a vertical ring chooser: a seven-slot window over the model's items, or over the open
 * folder's items, padded with empty items, with the selected item drawn enlarged beside a splash
 * preview area. Key, trackball and wheel events move the selection, open or leave folders through
 * a four-frame zoom animation, reorder items, or open a speed-dial menu built from a telephone IPC
 * reply. Every selection change ends in recalcLayout, which places the window and the ring slot
 * and may start an icon slide or ring move that mAnimationTimer steps through paint. Parent
 * folders are pushed onto and popped from mLocationQueue. Listeners hear through Event templates
 * set by the owner and sent to the window. Rendered previews are cached by record under a soft
 * reference.
 */
package danger.internal.ring;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.contacts.ContactsManager;
import danger.contacts.Favorite;
import danger.internal.BitmapIDs;
import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.AnimatedBitmap;
import danger.ui.Bitmap;
import danger.ui.BitmapSprite;
import danger.ui.Control;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.MenuWindowSendSelects;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.RecordingPen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.SplashScreen;
import danger.ui.Style;
import danger.ui.UIException;
import danger.util.DEBUG;
import danger.util.Queue;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.lang.ref.SoftReference;
import java.util.Vector;

/**
 * Each instance adds itself to the static sRings list when built, so setThemeForAll reaches every
 * ring view; this class only adds to that list.
 */
public class RingView extends Control
{
    public RingView()
    {
        sRings.addElement(this);

        setTransparent(true);
        // The trackball flag gates the horizontal arrows: onArrowLeft and onArrowRight do nothing
        // useful without it and return false.
        mHasTrackball = HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_TRACKBALL);

        // Both background players are given the event code -34469, the same code receiveEvent
        // treats as a frame change; it drops the preview cache and repaints.
        mRingViewBitmap = new RingViewBitmap(this, -34469);
        mRingViewFolderBitmap = new RingViewBitmap(this, -34469);
        // The three timers deliver EVENT_TIMER events whose data is TIMER_MAIN, TIMER_ZOOM or
        // TIMER_RESISTANCE; receiveEvent forwards them to handleTimer, which uses that data to
        // choose the action.
        mAnimationTimer = new Timer(TIMER_ANIMATION_DELAY, true, this, TIMER_MAIN, null);
        mZoomTimer = new Timer(TIMER_ZOOM_DELAY, true, this, TIMER_ZOOM, null);
        mResistanceTimer = new Timer(TIMER_RESISTANCE_DELAY, false, this, TIMER_RESISTANCE, null);

        // Eight sprites, one more than the seven visible slots, because an icon slide also moves
        // the icon that enters from offscreen.
        mSprites = new BitmapSprite[8];
        for (int i = 0; i < 8; i++) {
            mSprites[i] = new BitmapSprite();
        }

        // Holds the parent folders passed through while zooming into nested folders; onBack pops
        // from it to find the folder to return to.
        mLocationQueue = new Queue();

        // setModel must run before setTheme, because setTheme calls updateModelTheme, which reads
        // mModel.
        setModel(new Model());
        setTheme(ThemeManager.getActiveTheme());

        // sMy5Style is static, so every construction sets colour slot 89 again on the one shared
        // style used for favourite entries in the speed-dial menu.
        sMy5Style.setColor(89, 0xdc0067);
    }

    public void setSize(int width, int height)
    {
        super.setSize(width, height);
        // The ring positions are scaled to the view height and to the splash area's left edge, so
        // the tables are rebuilt whenever the size changes.
        buildAnimTables();
    }

    public void setModel(Model model)
    {
        // Folder paths from the old model mean nothing in the new one, so the parent stack is
        // emptied first.
        mLocationQueue.clear();

        // The previous folder is kept so a folder-changed event is sent only when the open folder
        // actually changes.
        FolderItem lastActiveFolder = mActiveFolder;
        // Any slide or ring animation is stopped before the swap, since its frames refer to the
        // old layout.
        cancelAnimation();
        mModel = model;
        mActiveFolder = null;

        // The padded active list is rebuilt from the new model before the layout is worked out,
        // because recalcLayout and getFirstItem both index into it.
        updateActiveItems();
        recalcLayout(false);

        // The default becomes the first non-empty slot; selectDefaultItem then selects it and
        // sends the selection-changed event.
        mDefaultItem = getFirstItem();
        selectDefaultItem(false);

        if (mModel != null) {
            // The model reports changes as EVENT_MODEL_CHANGED events to this view; receiveEvent
            // routes them to onModelChanged.
            mModel.setChangedEventType(EVENT_MODEL_CHANGED);
            mModel.addObserver(this);
        }

        if (lastActiveFolder != mActiveFolder) {
            sendActiveFolderChangedEvent();
        }
    }

    private Item getFirstItem()
    {
        // Skips the empty padding at the front. With three real items the list is padded to seven
        // as [E, E, a, b, c, E, E], so this returns a, at active index 2; it returns null only
        // when the active list is empty.
        return (activeGetNumItems() > 0) ? activeGetItem(getMinSelectableIndex()) : null;
    }

    private Item getLastItem()
    {
        return (activeGetNumItems() > 0) ? activeGetItem(getMaxSelectableIndex()) : null;
    }

    public Model getModel()
    {
        return mModel;
    }

    public void setDefaultItem(Item item)
    {
        // Changes only which item selectDefaultItem and the END button return to, not the current
        // selection; the layout is recalculated without animation.
        mDefaultItem = item;
        recalcLayout(false);
    }

    public void setDefaultItem(int index)
    {
        // The index is into the model itself, with no padding offset, unlike setSelectedItem(int).
        setDefaultItem(mModel.getItem(index));
    }

    public boolean eventWidgetDown(int w, Event event)
    {
        // While items are being reordered, menu key presses are swallowed so no menu opens over
        // the reorder.
        if (reorderIsActive() && event.isMenuEvent())
            return true;

        switch (w) {
            case EventType.DEVICE_NAVIGATION: {
                // Navigation is ignored during a zoom (mZoomIndex is -1 only when idle), so the
                // selection cannot move while a folder is opening or closing.
                if (mZoomIndex != -1)
                    return true;
                // The low byte of the event data is a signed step count; a data value of 0xFE
                // becomes -2 and moves up two slots, 0x03 moves down three, and 0 is left to other
                // handlers.
                byte whl = (byte) (event.getData() & 0xff);
                if (whl == 0) return false;
                // Each vertical move restarts the resistance countdown, so left and right arrows
                // are ignored until movement has stopped for TIMER_RESISTANCE_DELAY.
                resetResistanceTimer();
                if (whl < 0)
                    goUp(event, -whl);
                else
                    goDown(event, whl);
            }
            return true;

            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                resetResistanceTimer();
                // One wheel page is QUICK_SCROLL_PAGE_SIZE (7) slots, so a wheel count of 2
                // advances 14 slots, clamped by advanceHilite to the last selectable slot.
                advanceHilite(QUICK_SCROLL_PAGE_SIZE * event.getWheelCount());
                return true;

            case EventType.DEVICE_ARROW_DOWN:
                if (mZoomIndex != -1) return true;
                resetResistanceTimer();
                // The preference makes the D-pad step one slot like the trackball; otherwise it
                // jumps to the first or last selectable slot.
                if (Preferences.getDpadMatchesTrackball())
                    goDown(event, 1);
                else
                    pageDown();
                return true;

            case EventType.DEVICE_ARROW_UP:
                if (mZoomIndex != -1) return true;
                resetResistanceTimer();
                if (Preferences.getDpadMatchesTrackball())
                    goUp(event, 1);
                else
                    pageUp();
                return true;

            case EventType.DEVICE_BUTTON_BACK: 
                // The press is recorded so that eventWidgetUp only acts on a back release whose
                // press this view saw; the press itself falls through to the default handling
                // below.
                mSawBackDownEvent = true;
                break;

            // Horizontal arrow presses are consumed here; the action happens on release in
            // onArrowLeft and onArrowRight.
            case EventType.DEVICE_ARROW_RIGHT: 
            case EventType.DEVICE_ARROW_LEFT: 
                return true;
        }

        // Any other key press stops a running slide animation before default handling, so the ring
        // is not left mid-frame.
        cancelAnimation();
        return super.eventWidgetDown(w, event);
    }

    protected void pageUp()
    {
        // Protected so subclasses can change what a non-trackball D-pad press does; by default it
        // jumps to the first selectable slot.
        reverseHiliteToStart();
    }

    protected void pageDown()
    {
        advanceHiliteToEnd();
    }

    private void goUp(Event event, int whl)
    {
        // With the ALT modifier held, a step becomes a jump to the first selectable slot.
        if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
            reverseHiliteToStart();
        } else {
            reverseHilite(whl);
        }
    }
    
    private void goDown (Event event, int whl)
    {
        if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
            advanceHiliteToEnd();
        } else {
            advanceHilite(whl);
        }
    }

    public boolean showContextMenu(int count)
    {
        // The count is passed on as the speed-dial menu's what value when the reply arrives.
        return showPhoneMenu(count);
    }

    public boolean eventWidgetUp(int w, Event event)
    {
        // As with presses, menu releases are swallowed during a reorder.
        if (reorderIsActive() && event.isMenuEvent())
            return true;

        switch (w) {
            case EventType.DEVICE_ARROW_RIGHT:
                return onArrowRight(event);

            case EventType.DEVICE_ARROW_LEFT:
                return onArrowLeft(event);

            case EventType.DEVICE_BUTTON_CANCEL:
                return onBack();

            case EventType.DEVICE_WHEEL_PAGE_UP: {
                int whl = event.getWheelCount();
                resetResistanceTimer();
                reverseHilite(QUICK_SCROLL_PAGE_SIZE * whl);  
                return true;
            }

            case EventType.DEVICE_BUTTON_END:
                // During a reorder END does nothing. In emulated folder mode it jumps to the
                // chooser; otherwise it returns to the default item, and only when that item is
                // not already selected.
                if (!reorderIsActive()) {
                    if (mEmulateFolder)
                        SysApp.jumpToChooser(true);
                    else
                    if (!defaultItemIsSelected())
                        selectDefaultItem(true);
                }
                return true;

            case EventType.DEVICE_WHEEL_BUTTON:
                onWheelButton();
                return true;

            case EventType.DEVICE_BUTTON_SEND:
                // The menu does not open here; it opens later when the telephone application
                // answers the query.
                showPhoneMenu(0);
                return true;

            case EventType.DEVICE_BUTTON_BACK:
                // A back release without a recorded press is consumed and ignored; clearing the
                // flag means the next release needs a new press.
                if (!mSawBackDownEvent) return true;
                mSawBackDownEvent = false;
                return onCancel();

            default:
                break;
        }

        return super.eventWidgetUp(w, event);
    }

    private boolean showPhoneMenu(int count)
    {
        if (reorderIsActive()) {
            return false;
        }

        /* kick off a query from the telephone application for
         * phone-related information used to setup the ring choices.
         * the ring will be displayed when the query is complete.
         */

        IPCMessage msg = new IPCMessage();
        // The reply comes back asynchronously as a kCmd_SpeedDialQueryComplete event to this view,
        // with count as its what value, and receiveEvent then builds the menu.
        msg.addItem("action", "query-speed-dial-and-recent");
        Registrar.sendMessage("telephone", msg, new Event(this,
            kCmd_SpeedDialQueryComplete, count));
        return true;
    }

    public boolean eventRawKeyUp(int r, Event e)
    {
        // During a reorder raw key 93 ends the reorder and every other raw release is consumed, so
        // nothing else reacts until the reorder is finished.
        if (reorderIsActive()) {
            if (r == 93)
                activate(false);
            return true;
        }

        // Outside a reorder, raw key 93 acts like the wheel button.
        if (r == 93)
            return onWheelButton();
        
        return super.eventRawKeyUp(r, e);
    }

    private void activate(boolean makeNoise)
    {
        // Activation first finishes a reorder if one is running; only otherwise does it report the
        // selected item and optionally play sound 1879048195.
        if (reorderIsActive()) {
            reorderEnd();
            return;
        }

        sendActivateEvent(mSelectedItem);
        if (makeNoise) {
            Meta.play(1879048195);
        }
    }

    private boolean onWheelButton()
    {
        if (reorderIsActive()) {
            reorderEnd();
            return true;
        }

        // Needs a non-null selection. Folders open through onFolderActivate, which may zoom or
        // activate their only item directly; items that animate on activation zoom first and are
        // activated when the zoom ends in endZoomAnimation.
        if (mSelectedItem.isFolder()) {
            return onFolderActivate((FolderItem)mSelectedItem);
        } else if (mSelectedItem.getAnimateOnActivate()) {
            return onAnimateOnActivateItemActivate(mSelectedItem);
        } else {
            sendActivateEvent(mSelectedItem);
            return true;
        }
    }

    private boolean onBack()
    {
        // Back first cancels a reorder, restoring the order held before it began.
        if (reorderCancel())
            return true;

        // The popped entry is the folder to return to; enterFolder pushes nothing at the top
        // level, so leaving a first-level folder makes mActiveFolder null again, meaning the
        // top-level model.
        FolderItem newActiveFolder = (FolderItem)mLocationQueue.pop();
        // Leaving a folder selects the folder item that was left, so the ring shows where the user
        // came from.
        if (folderIsActive()) {
            FolderItem oldActiveFolder = mActiveFolder;
            mActiveFolder = newActiveFolder;
            updateActiveItems();
            internalSelectItem(oldActiveFolder);
            sendActiveFolderChangedEvent();
            resumeRingViewAnimations();
            return true;
        } else {
            // At the top level back reports the event unhandled, so the default handling can act
            // on it.
            return false;
        }
    }

    private boolean onCancel()
    {
        return onBack();
    }

    private boolean onArrowLeft(Event event)
    {
        if (reorderIsActive()) {
            return true;
        }

        // Horizontal moves are refused for TIMER_RESISTANCE_DELAY (200 ms) after the last vertical
        // move, so a trackball roll with a slight sideways drift does not open or close a folder.
        if (!mResistanceTimerExpired)
            return false;
        // In a real or emulated folder, left zooms out. When only emulating, mActiveFolder is
        // null, so endZoomAnimation sends the zoom-end event instead of calling onBack.
        if (mHasTrackball && (folderIsActive() || mEmulateFolder)) {
            if (mZoomIndex != -1) {
                return true;
            }
            startZoomAnimation(mActiveFolder, ZOOM_OUT);
            return true;
        } else if (mHasTrackball) {
            return onBack();
        }
        return false;
    }

    public boolean forceStartZoomOutAnimation()
    {
        // Same resistance and busy-zoom checks as a left arrow; the null zoom item makes the
        // finished zoom send the zoom-end event rather than leave a folder.
        if (!mResistanceTimerExpired)
            return false;
        if (mZoomIndex != -1) {
            return false;
        }
        startZoomAnimation(null, ZOOM_OUT);
        return true;
    }

    private boolean onArrowRight(Event event)
    {
        if (reorderIsActive()) {
            return true;
        }

        if (!mResistanceTimerExpired)
            return false;
        // Right opens a folder of two or more items or an animate-on-activate item. A one-item
        // folder opens only when it does not auto-promote its single item; empty folders and plain
        // items return false.
        if (mHasTrackball) {
            int numItems = getSelectedFolderNumItems();
            if (numItems > 1 || mSelectedItem.getAnimateOnActivate()) {
                onWheelButton();
                return true;
            } else if (numItems == 1 && !getSelectedFolderAutoPromote()) {
                onWheelButton();
                return true;
            }
        }
        return false;
    }

    private boolean onFolderActivate(FolderItem folder)
    {
        // An empty folder consumes the press but does nothing.
        if (folder.getNumItems() == 0) {
            return true;
        }

        if (folder.shouldAutoPromote()) {
            // An auto-promoted folder activates its first item directly.
            sendActivateEvent(folder.getItem(0));
        } else {
            // A zoom already under way is not restarted.
            if (mZoomIndex != -1) {
                return true;
            }
            startZoomAnimation(folder, ZOOM_IN);
        }
        return true;
    }

    private boolean onAnimateOnActivateItemActivate(Item item)
    {
        if (mZoomIndex != -1)
            return true;

        startZoomAnimation(item, ZOOM_IN);
        return true;
    }

    private void startZoomAnimation(Item zoomItem, int zoomDirection)
    {
        // Setting mZoomIndex to 0 makes paint draw zoom frames instead of the ring; the zoom timer
        // repaints every TIMER_ZOOM_DELAY (50 ms) and each paint advances one frame until the
        // fourth ends the zoom.
        mZoomDirection = zoomDirection;
        mZoomIndex = 0;
        mZoomItem = zoomItem;
        mZoomTimer.start();
        invalidate();
    }

    private void endZoomAnimation()
    {
        // mZoomIndex goes back to -1 before the follow-up action so that paint, and the checks for
        // a busy zoom, see the zoom as over.
        mZoomTimer.stop();
        mZoomIndex = -1;
        // Zooming in opens a folder, or activates an item and pauses the background animation.
        // Zooming out leaves the folder through onBack, or, with no zoom item, reports the end of
        // a forced zoom-out.
        if (mZoomDirection == ZOOM_IN) {
            if (mZoomItem.isFolder()) {
                enterFolder((FolderItem)mZoomItem);
            } else {
                sendActivateEvent(mZoomItem);
                pauseRingViewAnimations();
            }
        } else {
            if (mZoomItem != null) {
                onBack();
            } else {
                sendZoomEndEvent();
            }
        }
        mZoomItem = null;
        mZoomDirection = 0;
    }

    public boolean eventShortcut(char c, Event evt)
    {
        // Shortcut characters are all consumed while reordering.
        if (reorderIsActive()) {
            return true;
        }

        switch (c) {
            // These two shortcut characters jump to the first selectable slot; the two below jump
            // to the last.
            case '\u0013':
            case '\u0016':
                reverseHiliteToStart();
                return true;

            case '\u0014':
            case '\u0015':
                advanceHiliteToEnd();
                return true;
        }

        return super.eventShortcut(c, evt);
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.getType()) {
            // Frame-change events from the background players: cached previews include a
            // background frame, so the whole cache is dropped and the view repainted.
            case -34469:
                onThemeFrameChanged();
                invalidate();
                return true;

            case kCmd_SpeedDialQueryComplete: {
                // The reply must hold a results array of exactly two messages, speed-dial data
                // first and recent calls second; anything else is only logged, and the event still
                // counts as handled.
                IPCMessage ipc = (IPCMessage)event.getArgument();
                IPCMessage[] v = ipc.findMessageArray("results");

                if (v == null || v.length != 2)
                    DEBUG.p("Invalid or malformed phone ipc response.");
                else
                    showSpeedDialMenu(v, event.getWhat());
                } return true;

            case kCmd_SpeedDialRecentEntrySelected: {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "dial");
                // The menu item's argument is the number to dial, set when the item was built in
                // addMyFavesItems or showSpeedDialMenu.
                msg.addItem("number", (String)event.getArgument());
                // The event data is compared with DEVICE_BUTTON_SEND so the telephone application
                // learns which widget chose the entry.
                if (event.getData() == EventType.DEVICE_BUTTON_SEND)
                    msg.addItem("widget", "send");
                else
                    msg.addItem("widget", "wheel");
                Registrar.sendMessage("telephone", msg, null);
                } return true;

            case kCmd_SpeedDialEntrySelected: {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "speed-dial");
                // The argument is the shortcut digit stored with the item; a shortcut of '3' was
                // stored as '3' - '0' = 3.
                msg.addItem("speed-dial-entry", ((Integer)event.getArgument()).intValue());
                if (event.getData() == EventType.DEVICE_BUTTON_SEND)
                    msg.addItem("widget", "send");
                else
                    msg.addItem("widget", "wheel");
                Registrar.sendMessage("telephone", msg, null);
                } return true;

            // Call-log and lookup requests pass no reply event, so nothing comes back to this
            // view.
            case kCmd_SpeedDialCallLog: {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "call-log");
                Registrar.sendMessage("telephone", msg, null);
                } return true;

            case kCmd_SpeedDialLookUp: {
                IPCMessage msg = new IPCMessage();
                msg.addItem("action", "lookup");
                Registrar.sendMessage("telephone", msg, null);
                } return true;

            // Timer events carry the timer id in their data; see handleTimer.
            case EventType.EVENT_TIMER: {
                handleTimer(event.getData());
                } return true;

            // Sent by the model when its contents change, as set up in setModel.
            case EVENT_MODEL_CHANGED: {
                onModelChanged();
                return true;
            }

        }

        return super.receiveEvent(event);
    }

    private void addMyFavesItems()
    {
        // Builds a submenu of favourites, appended to mSpeedDialMenu, so it must be called after
        // that menu is created.
        Favorite[] favorites = ContactsManager.getInstance().getAllFavorites();

        Bitmap bmp = Bitmaps.get(BitmapIDs.ID_MENU_ICON_MY_FAVES);
        String unlabeled = Application.getCurrentApp().getString(SystemStrings.ID_UNLABELED_STR);

        // With no favourites no submenu or parent item is added.
        if (favorites.length > 0) {
            Menu menu = new Menu("");
            for (int i = 0; i < favorites.length; i++) {
                String label = favorites[i].getDisplayName();
                String location = favorites[i].getLabel();

                // The location label is appended only when it is not empty and not the system's
                // unlabelled string, giving "display name: label".
                if (!StringUtils.isEmpty(location) &&
                    !location.equals(unlabeled))
                    label += ": " + location;

                // Favourites reuse the recent-entry command, so choosing one dials its canonical
                // number exactly like a recent call.
                MenuItem item = menu.addItem(label,
                    kCmd_SpeedDialRecentEntrySelected, 0, 0,
                        favorites[i].getPhoneNumber().getCanonicalNumber(), RingView.this, 0);
                item.setStyle(sMy5Style);
                item.setIcon(bmp);
                item.setShortcutLabel(sSendShortcut);
            }

            String m = Strings.get(SystemStrings.kRsrc_My5);
            String my5Name = Settings.getMy5AppName();

            // The parent item's label comes from formatting the kRsrc_My5 string with the
            // configured app name.
            MenuItem item = mSpeedDialMenu.addItem(
                StringFormat.withFormat(m, my5Name));
            item.setIcon(bmp);
            menu.setMenuWindowClass(MenuWindowSendSelects.class);
            item.addSubMenu(menu);
        }
    }

    private void showSpeedDialMenu(IPCMessage[] v, int what)
    {
        // Speed-dial arrays come from the first reply message; the label array drives the count,
        // and the other arrays are indexed alongside it.
        String[] speedDialLabels = v[0].findStringArray("speedDialLabels");
        int[] speedDialShortcuts = v[0].findIntArray("speedDialShortcuts");
        int[] speedDialIcons = v[0].findIntArray("speedDialIcons");
        int[] speedDialFavoriteFlags = v[0].findIntArray("speedDialFavoriteFlags");
        // Entry 0 is used below without checking this count, so the reply must carry at least one
        // speed-dial label.
        int speedDialCount = (speedDialLabels != null) ? speedDialLabels.length : 0;

        String[] recentLabels = v[1].findStringArray("recentLabels");
        String[] recentNumbers = v[1].findStringArray("recentNumbers");
        int[] recentIcons = v[1].findIntArray("recentIcons");
        int[] recentFavoriteFlags = v[1].findIntArray("recentFavoriteFlags");
        int recentCount = (recentLabels != null) ? recentLabels.length : 0;

        Bundle meBundle = Registrar.getMy5Bundle();
        boolean my5Show = (meBundle == null) ? false : meBundle.showInChooserRing();

        // Any open speed-dial menu is closed first, so only one exists at a time.
        hideSpeedDialMenu();
        mSpeedDialMenu = new Menu("");

        // Register these menuItems with the correct menu style if needed
        boolean isDoubleHeightStyle =
            HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SEND_BUTTON);
        // Devices with a send button get the menu window class used for send-button selection,
        // here and on the submenus.
        if (isDoubleHeightStyle) {
            mSpeedDialMenu.setMenuWindowClass(MenuWindowSendSelects.class);
        }

        // The first entry always uses icons[0]; later entries choose their icon through
        // speedDialIcons.
        Bitmap[] icons = ResourceDatabase.getSysBitmapArray(BitmapIDs.ID_SPEED_DIAL_BITMAPS);
        // The item argument is the shortcut digit, for example 5 for a shortcut of '5', which
        // kCmd_SpeedDialEntrySelected passes to the telephone application.
        MenuItem item = mSpeedDialMenu.addItem(speedDialLabels[0],
            kCmd_SpeedDialEntrySelected, 0,
            new Integer(speedDialShortcuts[0] - '0'), RingView.this);

        item.setShortcut((char)speedDialShortcuts[0]);
        item.setShortcutLabel(sSendShortcut);
        item.setIcon(icons[0]);

        // The favourites item sits right after the first speed-dial entry, and only when the
        // bundle is shown in the chooser ring.
        if (my5Show) {
            addMyFavesItems();
        }

        // Entries 1 and on go into a Speed Dial submenu, which is created only when there is more
        // than one entry.
        if (speedDialCount > 1) {
            MenuItem submenuItem = mSpeedDialMenu.addItem(Strings.get(SystemStrings.kRsrc_SpeedDial));
            Menu submenu = new Menu("");

            if (isDoubleHeightStyle) {
                submenu.setMenuWindowClass(MenuWindowSendSelects.class);
            }

            for (int i = 1; i < speedDialCount; i++) {
                item = submenu.addItem(speedDialLabels[i],
                    kCmd_SpeedDialEntrySelected, speedDialFavoriteFlags[i], 0,
                    new Integer(speedDialShortcuts[i] - '0'), RingView.this, 0);

                item.setShortcut((char)speedDialShortcuts[i]);
                item.setShortcutLabel(sSendShortcut);
                item.setIcon(icons[speedDialIcons[i]]);
            }
            submenuItem.addSubMenu(submenu);
        }

        // The divider separates speed dial from the recent calls that follow.
        mSpeedDialMenu.addDivider();

        boolean insertDivider = false;
        for (int i = 0; i < recentCount; i++) {
            // Favourite flags on recent calls are applied only when the favourites bundle is
            // shown.
            int ff = my5Show ? recentFavoriteFlags[i] : 0;
            item = mSpeedDialMenu.addItem(recentLabels[i],
                kCmd_SpeedDialRecentEntrySelected, ff, 0, recentNumbers[i],
                    RingView.this, 0);
            item.setShortcutLabel(sSendShortcut);
            // An icon id of 0 means the recent entry has no icon.
            if (recentIcons[i] != 0)
                item.setIcon(Bitmaps.get(recentIcons[i]));

            // Give numbers that are in the favorites database the my5 style
            if (my5Show && ContactsManager.getInstance()
                .getFavoriteForPhone(recentNumbers[i]) != null)
                item.setStyle(sMy5Style);

            insertDivider = true;
        }

        if (insertDivider) {
            mSpeedDialMenu.addDivider();
        }

        mSpeedDialMenu.addItem(Strings.get(SystemStrings.kRsrc_CallLog),
            kCmd_SpeedDialCallLog, 0, null, RingView.this);

        mSpeedDialMenu.setWindow(RingView.this.getWindow());
        mSpeedDialMenu.enterMenu(what);
        mSpeedDialMenu.centerOnScreen();

        // The second reply message reports a voicemail recent as a vmRecent value of 1.
        boolean hasVMRecent = (v[1].findInt("vmRecent") == 1) ? true : false;

        // The first entry is highlighted when there is a voicemail recent or no recent calls;
        // otherwise the first recent call is.
        if (hasVMRecent || !insertDivider) {
            mSpeedDialMenu.selectItem(0);
        } else {

            /* otherwise highlight the first recent item, which comes
             * after the speed dial submenu when there is one.
             */

            if (speedDialCount <= 1) {
                // Index 2 is the first recent call when only the first entry and the divider come
                // before it; a speed-dial submenu item adds one more, giving 3.
                mSpeedDialMenu.selectItem(2);
            } else {
                mSpeedDialMenu.selectItem(3);
            }
        }
    }

    protected void hideSpeedDialMenu()
    {
        if (mSpeedDialMenu != null) {
            // The field is cleared so later calls know no menu is open.
            mSpeedDialMenu.exitMenu(false);
            mSpeedDialMenu = null;
        }
    }

    public void handleTimer(int which)
    {
        switch (which) {
            case TIMER_MAIN: {
                Rect r = getSplashBounds();
                // Repaints only the ring area left of the splash plus MINIMUM_SIZE_PADDING. With a
                // 240-pixel view and a 152-pixel splash area that is 240 - 152 + 15 = 103 pixels
                // wide, keeping the preview from being redrawn on every animation frame.
                invalidate(0, 0, getWidth() - r.getWidth() + MINIMUM_SIZE_PADDING, getHeight());
                } break;

            case TIMER_ZOOM:
                invalidate();
                break;

            case TIMER_RESISTANCE:
                // After a quiet TIMER_RESISTANCE_DELAY the horizontal arrows work again.
                mResistanceTimerExpired = true;
                break;
        }
    }

    private void resetResistanceTimer()
    {
        // resetDelay restarts the one-shot countdown, so a steady stream of vertical moves keeps
        // the flag false.
        mResistanceTimerExpired = false;
        mResistanceTimer.resetDelay(TIMER_RESISTANCE_DELAY);
    }

    public Item getSelectedItem()
    {
        return mSelectedItem;
    }

    public int getSelectedItemIndex()
    {
        // The index skips the padding: with two empty slots in front, an item in active slot 4
        // reports 2.
        return indexOf(mSelectedItem);
    }

    public boolean selectedIsFolder()
    {
        return getSelectedFolder() != null;
    }

    private int getSelectedFolderNumItems()
    {
        FolderItem folder = getSelectedFolder();
        // Non-folder selections count as empty folders, so onArrowRight will not open them on this
        // basis.
        return (folder != null) ? folder.getNumItems() : 0;
    }

    private boolean getSelectedFolderAutoPromote()
    {
        FolderItem folder = getSelectedFolder();
        return (folder != null) ? folder.getAutoPromoteSingleItem() : false;
    }

    protected Rect getSplashBounds()
    {
        // Computed once from the bounds and kept: the right edge stays, and the width becomes the
        // splash screen's maximum width plus SPLASH_BORDER. Later calls return the same rectangle
        // even after a resize.
        if (mSplashBounds == null) {
            mSplashBounds = getBounds();
            mSplashBounds.left = mSplashBounds.right - (SplashScreen.getMaxWidth() + SPLASH_BORDER);
        }
        return mSplashBounds;
    }

    private void drawSplashScreen(Pen pen, Bitmap[] bitmaps)
    {
        drawSplashScreen(pen, bitmaps, false);
    }

    private void drawSplashScreen(Pen pen, Bitmap[] bitmaps, boolean doDrawForeground)
    {
        Rect f = getSplashBounds();
        // Items with no preview record draw their title text at the splash area's top-left
        // instead.
        RecordingPen.Record record = (mSelectedItem != null) ? mSelectedItem.getPreviewRecord(getStyle()) : null;
        // doDrawForeground is true in zoom-out frames, which have already drawn the background, so
        // the background and overlays are skipped there.
        if (record == null) {
            if (!doDrawForeground) {
                drawBackgroundLayer(pen, bitmaps[0]);
            }
            mSelectedItem.drawTitle(f.left, f.top, pen, getStyle());
        } else {
            // The preview is centred in the space right of the splash edge and in the full height,
            // but only moved when there is room. With bounds 240x160, left edge 88 and a 140x100
            // preview, dx grows by (240-88-140)/2 = 6 and dy by (160-100)/2 = 30.
            int dx = f.left, dy = f.top;

            Rect b = getBounds();

            int previewWidth = mSelectedItem.getSplashScreenWidth();
            int previewHeight = mSelectedItem.getSplashScreenHeight();

            int previewCenterOffsetWidth = (b.getWidth() - dx - previewWidth) / 2;
            if (previewCenterOffsetWidth > 0) {
                dx += previewCenterOffsetWidth;
            }

            int previewCenterOffsetHeight = (b.getHeight() - previewHeight) / 2;
            if (previewCenterOffsetHeight > 0) {
                dy += previewCenterOffsetHeight;
            }

            // Replaying a record is costly, so each record is rendered once into a bitmap the size
            // of the splash area and reused until the cache is cleared.
            Bitmap bm = getCacheEntry(bitmaps, record);
            if (bm == null) {
                bm = new Bitmap(f.getWidth(), f.getHeight());
                Pen pp = bm.createPen();
                // The pen is shifted by -dx, -dy so the background inside the cached bitmap
                // matches what lies behind it on screen. It is then shifted by dx (plus 3 for
                // folders, 2 otherwise) and dy before the record is replayed.
                pp.offset(-dx, -dy);
                drawBackgroundLayer(pp, bitmaps[0]);
                pp.offset(mSelectedItem.isFolder() ? dx + 3 : dx + 2, dy);
                record.redrawWith(pp);
                putCacheEntry(bitmaps, record, bm);
            }
            if (!doDrawForeground) {
                drawBackgroundLayer(pen, bitmaps[0]);
            }
            pen.drawBitmap(dx, dy, bm);
        }
        // Overlays such as the folder decoration are drawn over the preview, and not in
        // foreground-only frames.
        if (!doDrawForeground) {
            drawBackgroundOverlays(pen, bitmaps, true);
        }
    }

    private Object[] findCache(Bitmap[] bitmaps, RecordingPen.Record record, boolean doGet)
    {
        Vector v = null;
        // The vector is held softly, so the garbage collector may drop the whole cache under
        // memory pressure; a new empty vector is made when that has happened.
        if (mCache != null) {
            v = (Vector)mCache.get();
        }

        if (v == null) {
            v = new Vector();
            mCache = new SoftReference(v);
        }

        // Each entry is an Object array of bitmap-count + 2 slots: slot 0 holds the rendered
        // bitmap and slot 1 the record used as the key.
        int nbm = 0;
        if (bitmaps != null) {
            nbm = bitmaps.length;
        }

        synchronized (v) {
            int count = v.size();
            // Past 128 entries the whole cache is emptied rather than trimmed, which bounds memory
            // use and the linear search below.
            if (count > 128) {
                count = 0;
                v.removeAllElements();
            }
            for (int i = 0; i < count; i++) {
                Object[] rv = (Object[])v.elementAt(i);
                // Records are matched by identity, so a new record object for the same content
                // misses the cache.
                if (rv[1] == record) {
                    return rv;
                }
            }
        
            // not found
            if (!doGet) {
                // Lookups with doGet false never create entries.
                return null;
            }
            Object[] rv = new Object[nbm + 2];
            rv[1] = record;
            // New entries go to the front, where recent records are found first.
            v.insertElementAt(rv, 0);
            return rv;
        }
    }

    private Bitmap getCacheEntry(Bitmap[] bitmaps, RecordingPen.Record record)
    {
        // Lookup only, returning null on a miss so the caller renders and stores the bitmap.
        Object[] v = findCache(bitmaps, record, false);
        return (v != null) ? (Bitmap)v[0] : null;
    }

    private void putCacheEntry(Bitmap[] bitmaps, RecordingPen.Record record, Bitmap bm)
    {
        // Creates the entry when absent, then stores the bitmap in slot 0.
        Object[] v = findCache(bitmaps, record, true);
        if (v != null) {
            v[0] = bm;
        }
    }

    private void clearCacheEntry(RecordingPen.Record record)
    {
        Vector v = null;
        if (mCache != null) {
            v = (Vector)mCache.get();
        }

        if (v == null) {
            return;
        }

        synchronized (v) {
            int count = v.size();
            // Removes at most one matching entry; nothing happens if the cache has already been
            // collected.
            for (int i = count - 1; i >= 0; i--) {
                Object[] rv = (Object[])v.elementAt(i);
                if (rv[1] == record) {
                    v.removeElementAt(i);
                    break;
                }
            }
        }
    }

    public void onSplashScreenChanged(Bundle bundle)
    {
        // The bundle's own cached preview is dropped so it is rendered again on the next paint.
        RecordingPen.Record record = bundle.getPreviewScreenRecord();
        if (record != null) {
            clearCacheEntry(record);
        }

        // Every folder at the top level of the model also loses its cached preview, and its
        // recording is flushed so a new one is built; items inside folders are not visited.
        Model model = getModel();
        if (model != null) {
            int count = model.getNumItems();
            for (int i = 0; i < count; i++) {
                Item item = model.getItem(i);
                if (item instanceof FolderItem) {
                    RecordingPen.Record bl = ((FolderItem)item).getPreviewRecord();
                    if (bl != null) {
                        clearCacheEntry(bl);
                    }
                    ((FolderItem)item).flushRecordingPenRecord();
                }
            }
        }
    }

    public FolderItem getSelectedFolder()
    {
        Item item = getSelectedItem();
        // Expects a non-null selection.
        return item.isFolder() ? (FolderItem)item : null;
    }

    public Bitmap getBackground()
    {
        // A still background, set by the Bitmap form of setBackgrounds, takes priority; otherwise
        // the animation's current frame is used, which may be null.
        if (mBackground == null)
            return mRingViewBitmap.getCurrentFrame();
        else
            return mBackground;
    }

    public Bitmap getFolderBackground()
    {
        if (mFolderBackground == null)
            return mRingViewFolderBitmap.getCurrentFrame();  
        else
            return mFolderBackground;
    }

    public void setBackgrounds(Bitmap background, Bitmap folderBackground)
    {
        // A null background is ignored and the previous backgrounds stay.
        if (background == null) {
            return;
        }

        // Still backgrounds replace the animated ones, so both players stop.
        mRingViewBitmap.stopPlaying();
        mRingViewFolderBitmap.stopPlaying();

        // The target is the screen minus the default title bar; on a 240x160 screen with a
        // 16-pixel bar, images are scaled to 240x144.
        int sw = Screen.getWidth();
        int sh = Screen.getHeight() - Screen.getDefaultTitleBarHeight();

        // scale bitmap if needed
        if (sw == background.getWidth() && sh == background.getHeight()) {
            // Images already at the target size are used as given.
            mBackground = background;
        } else {
            try {
                mBackground = background.scaleTo(sw, sh);
            } catch (OutOfMemoryError e) {
                // When scaling runs out of memory, the unscaled image is used.
                mBackground = background;
            }
        }

        // scale folder bitmap if needed
        try {
            if (folderBackground != null) {
                if (sw == folderBackground.getWidth() && sh == folderBackground.getHeight()) {
                    mFolderBackground = folderBackground;
                } else {
                    mFolderBackground = folderBackground.scaleTo(sw, sh);
                }
            } else {
                mFolderBackground = null;
            }
        } catch (OutOfMemoryError e) {
            mFolderBackground = folderBackground;
        }

        // A missing folder background falls back to the main one, so folder mode always has a
        // still background.
        if (mFolderBackground == null) {
            mFolderBackground = mBackground;
        }
        invalidate();
    }

    public void setBackgrounds(byte[] background, byte[] folderBackground)
    {
        if (background == null) {
            return;
        }

        // The stills are cleared so getBackground and getFolderBackground read frames from the
        // animation players.
        mBackground = null;
        mFolderBackground = null;

        mRingViewBitmap.stopPlaying();
        mRingViewFolderBitmap.stopPlaying();

        // The main animation is handed to its player before its colours are converted for the
        // screen.
        AnimatedBitmap bitmap = AnimatedBitmap.create(background, 1);
        mRingViewBitmap.setAnimatedBitmap(bitmap);
        bitmap.convertToScreenColorSpace();

        // Without folder data, the folder player is handed the same animated bitmap object as the
        // main one.
        if (folderBackground != null) {
            bitmap = AnimatedBitmap.create(folderBackground, 1);
            bitmap.convertToScreenColorSpace();
        }

        mRingViewFolderBitmap.setAnimatedBitmap (bitmap);
    }

    private Bitmap[] getBackgrounds()
    {
        Bitmap b;
        // Emulated folder mode draws with the folder background just like a real folder.
        boolean isInFolder = (folderIsActive() || mEmulateFolder);
        b = isInFolder ? getFolderBackground() : getBackground();
        if (b != null) {
            // The folder decoration is added as a second layer only in folder mode.
            if (isInFolder && mFolderDecoration != null) {
                return new Bitmap[] { b, mFolderDecoration };
            }
            return new Bitmap[] { b };
        }
        // The base layer is null when neither a still nor an animated background frame exists.
        return new Bitmap[] { null };
    }

    private void drawBackgroundLayer(Pen pen, Bitmap b)
    {
        // With no background at all the pen area is cleared.
        if (b == null) {
            clear(pen);
        } else {
            pen.drawBitmap(0, 0, b);
        }
    }

    private void drawBackgroundOverlays(Pen pen, Bitmap[] bitmaps, boolean multi)
    {
        int sx, sy;
        // debug is true while an icon or ring animation frame is running.
        boolean debug = ((mRingFrame != -1) || (mIconFrame != -1));
        Rect frame = getBounds();
        // Layers from index 1 are drawn at x 0, centred vertically; index 0 is the base layer,
        // drawn by drawBackgroundLayer.
        for (int i = 1; i < bitmaps.length; i++) {
            sx = 0;
            sy = 0;
            if (i > 0) {
                sy = (frame.getHeight() - bitmaps[i].getHeight()) / 2;
            }
            // Every call here passes multi true, so overlays are always drawn whole; the other
            // branch draws only the left 90 columns.
            if (multi || !debug) {
                pen.drawBitmap(sx, sy, bitmaps[i]);
            } else {
                pen.drawBitmap(sx, sy, bitmaps[i], 0, 0, 90, bitmaps[i].getHeight() - 1);
            }
        }
    }

    public void paint(Pen pen)
    {
        Rect rect = getBounds();
        // A zoom takes over the whole paint; nothing else is drawn until it ends.
        if (mZoomIndex != -1) {
            drawZoomAnimation(pen, rect.getHeight());
            return;
        }

        // While a slide or ring animation runs, drawMainAnimation draws the frame and returns
        // true; on the last frame it returns false and the static ring is drawn below.
        if (drawMainAnimation(pen, rect)) {
            drawBackArrow(pen, rect);
            return;
        }

        // During a reorder the splash preview is left out so the reorder instructions shown there
        // stay readable.
        if (mDrawSplashScreens && !reorderIsActive()) {
            drawSplashScreen(pen, getBackgrounds());
        } else {
            Bitmap[] bitmaps = getBackgrounds();
            drawBackgroundLayer(pen, bitmaps[0]);
            drawBackgroundOverlays(pen, bitmaps, true);
        }

        drawBackArrow(pen, rect);
        // An empty model leaves mFirstIconIndex at -1, so rings start at slot 0 of the seven empty
        // items and drawAppIcons draws nothing.
        drawAppRings(pen, false, mFirstIconIndex != -1 ? mFirstIconIndex : 0);
        drawAppIcons(pen, mFirstIconIndex, mRingIndex);

        paintChildren(pen);
    }

    protected void drawZoomAnimation(Pen pen, int height)
    {                    
        // done starts true so that an exception while drawing also ends the zoom in the finally
        // block, rather than leaving paint stuck in zoom mode.
        boolean done = true;
        try {
            if (mZoomDirection == ZOOM_IN) {
                done = drawZoomInAnimation(pen, height);
            } else {
                done = drawZoomOutAnimation(pen, height);
            }
        } finally {
            if (done) {
                endZoomAnimation();
            }
        }
    }

    protected boolean drawZoomInAnimation(Pen pen, int height)
    {
        int xoff = 0;
        
        // Four frames are drawn: index 0 and 1 show the two zoom-in bitmaps, 2 shows the folder
        // decoration, and 3 draws nothing; each call advances the index and returns true once it
        // reaches 4.
        switch (mZoomIndex) {
            case 0: {
                // The first zoom frame starts 20 pixels to the right when the ring sits in slots 2
                // to 4, and at x 0 otherwise; with no ring slot nothing is drawn.
                switch (mRingIndex) {
                    case 0:
                    case 1: {
                        xoff = 0;
                        pen.drawBitmap(xoff, (height - mZoomInBitmaps[0].getHeight()) / 2,
                            mZoomInBitmaps[0]);
                        // Frame 0 returns here, so it never reaches the shared increment below.
                        return ++mZoomIndex == 4;
                    }
    
                    case 2:
                    case 3:
                    case 4: {
                        xoff = 20;
                        pen.drawBitmap(xoff, (height - mZoomInBitmaps[0].getHeight()) / 2,
                            mZoomInBitmaps[0]);
                        return ++mZoomIndex == 4;
                    }
    
                    case 5:
                    case 6: {
                        xoff = 0;
                        pen.drawBitmap(xoff, (height - mZoomInBitmaps[0].getHeight()) / 2,
                            mZoomInBitmaps[0]);
                        return ++mZoomIndex == 4;
                    }
                    default: {
                        return ++mZoomIndex == 4;
                    }
                }
            }
            // xoff is still 0 here, so the second bitmap is always drawn at x 0.
            case 1: {
                pen.drawBitmap(xoff, (height - mZoomInBitmaps[1].getHeight()) / 2,
                    mZoomInBitmaps[1]);
                break;
            }
            case 2: {
                pen.drawBitmap(0, 0, mFolderDecoration);
                break;
            }
        }

        // the zoom runs for four frames
        return ++mZoomIndex == 4;
    }

    protected boolean drawZoomOutAnimation(Pen pen, int height)
    {
        Bitmap b;
        // Frames 0 and 2 redraw the folder background, any preview and the ring; frame 1 shows the
        // first zoom-out bitmap alone; frame 2 adds the second bitmap over the ring; frame 3 draws
        // nothing and ends the zoom.
        switch (mZoomIndex) {
            case 0: {
                // The folder background falls back to the main background, and with neither the
                // frame's background is left out.
                b = getFolderBackground();
                if (b == null) {
                    b = getBackground();
                }
                if (b != null) {
                    pen.drawBitmap(0, 0, b);
                }
                if (mDrawSplashScreens) {
                    drawSplashScreen(pen, getBackgrounds(), true);
                }

                drawAppRings(pen, false, mFirstIconIndex != -1 ? mFirstIconIndex : 0);
                drawAppIcons(pen, mFirstIconIndex, mRingIndex);

                break;
            }

            case 1: {
                pen.drawBitmap(0, (height - mZoomOutBitmaps[0].getHeight()) / 2,
                    mZoomOutBitmaps[0]);
                break;
            }

            case 2: {
                b = getFolderBackground();
                if (b == null) {
                    b = getBackground();
                }
                if (b != null) {
                    pen.drawBitmap(0, 0, b);
                }
                if (mDrawSplashScreens) {
                    drawSplashScreen(pen, getBackgrounds(), true);
                }

                drawAppRings(pen, false, mFirstIconIndex != -1 ? mFirstIconIndex : 0);
                drawAppIcons(pen, mFirstIconIndex, mRingIndex);

                pen.drawBitmap(0, (height - mZoomOutBitmaps[1].getHeight()) / 2,
                    mZoomOutBitmaps[1]);
                break;
            }
        }
        return ++mZoomIndex == 4;
    }

    protected void drawBackArrow(Pen pen, Rect rect)
    {
        if (mBackArrow == null)
            return;

        if (reorderIsActive())
            return;

        // The arrow is drawn 17 pixels from the left, centred vertically, in real or emulated
        // folder mode, and never during a reorder.
        if (folderIsActive() || mEmulateFolder) {
            pen.drawBitmap(17, (rect.getHeight() - mBackArrow.getHeight())/2, mBackArrow);
        }
    }

    private void updateEdgeItems()
    {
        // Both edges become null when every slot is empty; the selectable range then falls back to
        // the whole list.
        mFirstNonEmptyItem = null;
        mLastNonEmptyItem = null;

        int size = activeGetNumItems();
        for (int i = 0; i < size; i++) {
            Item item = activeGetItem(i);
            if (!item.isEmpty()) {
                mFirstNonEmptyItem = item;
                break;
            }
        }

        for (int i = size - 1; i >= 0; i--) {
            Item item = activeGetItem(i);
            if (!item.isEmpty()) {
                mLastNonEmptyItem = item;
                break;
            }
        }
    }
    private void updateActiveItems()
    {
        if (mModel == null) {
            return;
        }

        // An empty model still gets seven empty slots, so the drawing code always has a full
        // window to read.
        if (mModel.isEmpty()) {
            mActiveItems.setSize(7);
            for (int i = 0; i < 7; i++) {
                // Each padding slot is a new EmptyItem, so identity lookups through activeIndexOf
                // never confuse two padding slots.
                mActiveItems.setItemAt(new EmptyItem(), i);
            }
            updateEdgeItems();
            return;
        }

        if (folderIsActive()) {
            int realSize = mActiveFolder.getNumItems();
            int beforePadding = 0;
            int afterPadding = 0;
            // Shorter lists are padded to seven slots, with the odd slot after: a four-item folder
            // gets 3 slots of padding, 1 before and 2 after, giving [E, a, b, c, d, E, E]. Lists
            // of seven or more are used unpadded.
            if (realSize < 7) {
                // Pad with empty items so the ring always has at least 7 slots
                int totalPadding = 7 - realSize;
                beforePadding = totalPadding / 2;
                afterPadding = totalPadding - beforePadding;
            }
            mActiveItems.setSize(beforePadding + realSize + afterPadding);
            int activeIndex = 0;
            for (int i = 0; i < beforePadding; i++) {
                mActiveItems.setItemAt(new EmptyItem(), activeIndex++);
            }
            for (int i = 0; i < realSize; i++) {
                mActiveItems.setItemAt(mActiveFolder.getItem(i), activeIndex++);
            }
            for (int i = 0; i < afterPadding; i++) {
                mActiveItems.setItemAt(new EmptyItem(), activeIndex++);
            }
            updateEdgeItems();
            return;
        }

        // Top-level items are laid out with the same padding rule as folders.
        int realSize = mModel.getNumItems();
        int beforePadding = 0;
        int afterPadding = 0;
        if (realSize < 7) {
            // Pad with empty items so the ring always has at least 7 slots
            int totalPadding = 7 - realSize;
            beforePadding = totalPadding / 2;
            afterPadding = totalPadding - beforePadding;
        }
        mActiveItems.setSize(beforePadding + realSize + afterPadding);
        int activeIndex = 0;
        for (int i = 0; i < beforePadding; i++) {
            mActiveItems.setItemAt(new EmptyItem(), activeIndex++);
        }
        for (int i = 0; i < realSize; i++) {
            mActiveItems.setItemAt(mModel.getItem(i), activeIndex++);
        }
        for (int i = 0; i < afterPadding; i++) {
            mActiveItems.setItemAt(new EmptyItem(), activeIndex++);
        }
        updateEdgeItems();
    }

    private void pauseRingViewAnimations()
    {
        // Only the animated backgrounds need pausing; a still background has no player running.
        if (mBackground == null) {
            mRingViewBitmap.pausePlaying();
            mRingViewFolderBitmap.pausePlaying();
        }
    }

    private void resumeRingViewAnimations()
    {
        if (mBackground == null) {
            // Only the player matching the current folder state runs, so the hidden background
            // does not use time.
            if (folderIsActive()) {
                mRingViewBitmap.pausePlaying();
                mRingViewFolderBitmap.resumePlaying();
            } else {
                mRingViewBitmap.resumePlaying();
                mRingViewFolderBitmap.pausePlaying();
            }
        }
    }
        
    private void enterFolder(FolderItem item)
    {
        // Only nested folders are pushed, so the parent stack holds folders alone and popping past
        // the first level leaves mActiveFolder null.
        if (mActiveFolder != null) {
            mLocationQueue.push(mActiveFolder);
        }
        mActiveFolder = item;
        updateActiveItems();
        // The folder's remembered selection, saved by onSelectionChanged, is restored when it is
        // entered again.
        internalSelectItem(mActiveFolder.getSelectedItem());
        invalidate();
        sendActiveFolderChangedEvent();
        resumeRingViewAnimations();
    }

    protected boolean drawMainAnimation(Pen pen, Rect rect)
    {
        Rect splashRect = getSplashBounds();

        // An icon slide is running. The background and ring are drawn at the new window, then each
        // of the eight sprites is painted and moved one step.
        if (mIconFrame > -1) {
            // The rectangle passed in is narrowed to stop at the splash area; getBounds(rect)
            // restores it on the last frame.
            rect.right = splashRect.left - SPLASH_BORDER;
            if (mDrawSplashScreens && !reorderIsActive()) {
                drawSplashScreen(pen, getBackgrounds());
            } else {
                Bitmap[] bitmaps = getBackgrounds();
                drawBackgroundLayer(pen, bitmaps[0]);
                drawBackgroundOverlays(pen, bitmaps, true);
            }

            drawAppRings(pen, false, mFirstIconIndex);
            for (int i = 0; i < 8; i++) {
                mSprites[i].paint(pen);
                mSprites[i].advance();
            }
            mIconFrame++;
            // After NUM_ICON_STEPS (6) frames the slide ends and this call returns false so paint
            // draws the static ring.
            if (mIconFrame != NUM_ICON_STEPS) {
                return true;
            }
            resetAnimationFrames();
            mAnimationTimer.stop();
            getBounds(rect);
            // The repeating timer repaints only the ring area, so a full repaint is asked for when
            // child controls also need drawing.
            if (getFirstChild() != null) {
                invalidate();
            }
        } else if (mRingFrame > -1) {
            // A ring move is running: the enlarged ring is drawn at this frame's interpolated
            // position, over a background redrawn the same way as for the slide.
            rect.right = splashRect.left - SPLASH_BORDER;

            if (mDrawSplashScreens && !reorderIsActive()) {
                drawSplashScreen(pen, getBackgrounds());
            } else {
                Bitmap[] bitmaps = getBackgrounds();
                drawBackgroundLayer(pen, bitmaps[0]);
                drawBackgroundOverlays(pen, bitmaps, true);
            }

            // The large ring bitmap is centred on the point worked out in animateRing.
            Rect r = new Rect(mSelectedItem.getLargeRingBitmap().getWidth(),
                              mSelectedItem.getLargeRingBitmap().getHeight());
            r.translate(mRingPositions[mRingFrame].h - (r.right / 2),
                        mRingPositions[mRingFrame].v - (r.bottom / 2));
            drawRingItem(mSelectedItem, pen, r, 0, true /* enlarged */,
                true /* badge enlarged */);

            // Redraw the base rings
            drawAppRings(pen, true, mFirstIconIndex);
            // Icons are placed for the target slot mNewPos while the ring is still moving toward
            // it.
            drawAppIcons(pen, mFirstIconIndex, mNewPos);

            // The ring move lasts NUM_RING_STEPS (3) frames, one for each entry of mRingPositions.
            mRingFrame++;
            if (mRingFrame != NUM_RING_STEPS) {
                return true;
            }
            resetAnimationFrames();
            mAnimationTimer.stop();
            getBounds(rect);
            if (getFirstChild() != null) {
                invalidate();
            }
        }

        return false;
    }

    protected void drawRingItem(Item item, Pen pen, Rect rect, int distanceFromSelected,
        boolean selected, boolean badgeEnlarged)
    {
        // The final argument tells the item whether it is the one being reordered, so it can draw
        // itself differently.
        item.paint(pen, getStyle(), rect, distanceFromSelected, selected, badgeEnlarged,
            mReorderItem != null && mReorderItem == item);
    }

    protected ReorderInstructions getReorderInstructions()
    {
        // Subclasses that allow reordering must override this; the base version throws.
        throw new UIException("Implement me.");
    }

    private void setReorderInstructionsVisible(boolean makeVisible)
    {
        if (!makeVisible && mReorderInstructions != null)
            mReorderInstructions.hide();
        else {
            // The instructions control is created on first show, added as a child and framed to
            // the splash area.
            if (mReorderInstructions == null) {
                mReorderInstructions = getReorderInstructions();
                addChild(mReorderInstructions);
                mReorderInstructions.setFrame(getSplashBounds());
            }
            mReorderInstructions.show();
        }
    }

    public void reorderStart()
    {
        // The begin event goes out before the reorder state is set; its data is the padded active
        // index.
        sendReorderBeginEvent(mSelectedItem);
        mReorderItem = mSelectedItem;
        // The position is a model index with padding excluded, which is what the model's moveItem
        // expects at the end.
        mReorderItemOriginalPosition = indexOf(mSelectedItem);
        setReorderInstructionsVisible(true);
        invalidate();
    }

    private void reorderEnd()
    {
        if (!reorderIsActive())
            return;

        // During the reorder only the active list was rearranged; here the model or folder is told
        // to move the item from its original index to its final one, for example moveItem(1, 3).
        int reorderIndex = mReorderItemOriginalPosition;
        int newPosition = indexOf(mSelectedItem);
        mReorderItem = null;
        mReorderItemOriginalPosition = -1;
        setReorderInstructionsVisible(false);
        if (folderIsActive()) {
            mActiveFolder.moveItem(reorderIndex, newPosition);
        } else {
            mModel.moveItem(reorderIndex, newPosition);
        }
        // The active list is rebuilt from the updated model so the two stay in step.
        updateActiveItems();
        recalcLayout(false);
        sendReorderEndEvent(mSelectedItem);
    }

    public boolean reorderCancel()
    {
        if (!reorderIsActive())
            return false;
        setReorderInstructionsVisible(false);
        // The model was never changed during the reorder, so rebuilding the active list from it
        // restores the old order; the moved item stays selected.
        mSelectedItem = mReorderItem;
        mReorderItem = null;
        updateActiveItems();
        recalcLayout(false);
        return true;
    }

    public void show()
    {
        // A stale frame count would make the first paint after showing draw an animation frame.
        resetAnimationFrames();
        super.show();
    }

    private void drawAppRings(Pen pen, boolean bigRing, int offset)
    {
        // With no ring slot, slot 3, the middle of the window, gets the large ring.
        int originalIndex = (mRingIndex == -1) ? 3 : mRingIndex;
        int selectedItemIndex = activeIndexOf(mSelectedItem);
        Bitmap b;
        for (int i = 0; i < 7; i++) {
            int index = i + offset;
            Item item = activeGetItem(index);
            Point pt = mIconPositions[originalIndex][i];
            // The distance is one less than the slot gap, clamped at 0, so the selected item and
            // its direct neighbours both get 0; an item three slots away gets 2.
            int distanceFromSelectedItem = Math.abs(selectedItemIndex - index) - 1;
            if (distanceFromSelectedItem < 0) {
                distanceFromSelectedItem = 0;
            }
            boolean isSelectedItem = false;
            // During a ring move bigRing is true and the selected slot is skipped, because
            // drawMainAnimation draws the moving enlarged ring itself.
            if (i == originalIndex) {
                if (bigRing) {
                    continue;
                } else {
                    b = item.getLargeRingBitmap();
                    isSelectedItem = true;
                    // Colour slot 55 of the style is set on the pen before the selected item's
                    // ring is drawn.
                    pen.setColor(getStyle().getColor(55));
                }
            } else {
                b = item.getSmallRingBitmap();
            }
            if (b != null) {
                Rect r = new Rect(b.getWidth(), b.getHeight());
                // Bitmaps are centred on the slot's point, taken from the row for the current ring
                // slot.
                r.translate(pt.h - (r.right / 2), pt.v - (r.bottom / 2));
                drawRingItem(item, pen, r, distanceFromSelectedItem,
                    false /* regular size */, isSelectedItem);
            }
        }
    }

    private void drawAppIcons(Pen pen, int offset, int originalIndex)
    {
        // Nothing is drawn for an empty model or while no ring slot is set.
        if (offset == -1 || originalIndex == -1)
            return;
        for (int i = 0; i < 7; i++) {
            Item item = activeGetItem(i + offset);
            // The selected item shows its large icon, others their small icon, each centred on its
            // slot.
            Bitmap b = (item == mSelectedItem) ?
                item.getLargeIcon() : item.getSmallIcon();
            if (null != b) {
                Point[] pt = mIconPositions[originalIndex];
                int x = pt[i].h;
                int y = pt[i].v;
                pen.drawBitmap(x - (b.getWidth() / 2),
                               y - (b.getHeight() / 2), b);
            }
        }
    }

    private void activeMoveItem(int fromIndex, int toIndex)
    {
        // Moving onto the same slot plays the boundary sound 1879048202 and changes nothing.
        if (fromIndex == toIndex) {
            Meta.play(1879048202);
            return;
        }
        // Two active slots are swapped; the model is updated only when reorderEnd runs.
        mActiveItems.swap(fromIndex, toIndex);
        updateEdgeItems();
        // The selection follows the moved item so the ring keeps it highlighted.
        mSelectedItem = activeGetItem(toIndex);
        recalcLayout(false);
    }

    private void advanceHilite(int amount)
    {
        // An empty model has nothing to select.
        if (mModel.isEmpty())
            return;

        int maxIndex = getMaxSelectableIndex();
        Item previouslySelectedItem = mSelectedItem;
        int hiliteIndex = activeIndexOf(mSelectedItem);
        // At the last selectable slot the boundary sound plays instead of a move.
        if (hiliteIndex >= maxIndex) {
            Meta.play(1879048202);
            return;
        }

        // In a reorder the step moves the reordered item, clamped to the last selectable slot,
        // rather than the highlight.
        if (reorderIsActive()) {
            int reorderIndex = activeIndexOf(mReorderItem);
            activeMoveItem(reorderIndex, Math.min(reorderIndex + amount, maxIndex));
            return;
        }

        // The target is clamped to the last selectable slot: with ten items and the highlight at
        // 8, a step of 7 lands on 9.
        if (hiliteIndex < activeGetNumItems() - 1) {
            mSelectedItem = activeGetItem(Math.min(hiliteIndex + amount, maxIndex));
            recalcLayout(true);
        }
        // Listeners hear only of real changes.
        if (previouslySelectedItem != mSelectedItem) {
            onSelectionChanged(mSelectedItem);
        }
    }

    private void reverseHilite(int amount)
    {
        if (mModel.isEmpty())
            return;

        int minIndex = getMinSelectableIndex();
        Item previouslySelectedItem = mSelectedItem;
        int hiliteIndex = activeIndexOf(mSelectedItem);
        // At the first selectable slot the boundary sound plays instead of a move.
        if (hiliteIndex <= minIndex) {
            Meta.play(1879048202);
            return;
        }

        if (reorderIsActive()) {
            int reorderIndex = activeIndexOf(mReorderItem);
            // The reordered item moves back by the step, clamped at the first selectable slot.
            activeMoveItem(reorderIndex, Math.max(reorderIndex - amount, minIndex));
        } else {
            if (hiliteIndex > 0) {
                mSelectedItem = activeGetItem(Math.max(hiliteIndex - amount, minIndex));
                recalcLayout(true);
            }
            if (previouslySelectedItem != mSelectedItem) {
                onSelectionChanged(mSelectedItem);
            }
        }
    }

    public void setSelectedItem(Item item, boolean animate)
    {
        cancelAnimation();
        // An item not at the top level of the model is searched for in its folders; if none holds
        // it, a message is printed and nothing changes.
        if (mModel.indexOf(item) == -1) {
            FolderItem folder = mModel.findItemFolder(item);
            if (folder == null) {
                System.out.println("RingView.setSelectedItem() Item not found: " +
                    item.getPreviewTitle());
                return;
            }
            FolderItem lastActiveFolder = mActiveFolder;
            // An auto-promoting folder stands in for its item, so the folder itself is selected at
            // the top level; otherwise the folder is opened and the item selected inside it.
            if (folder.shouldAutoPromote()) {
                mActiveFolder = null;
                updateActiveItems();
                internalSelectItem(folder);
            } else {
                mActiveFolder = folder;
                updateActiveItems();
                internalSelectItem(item);
            }

            if (lastActiveFolder != mActiveFolder) {
                sendActiveFolderChangedEvent();
            }

            // The background animation is switched to the folder player only when no still
            // background is in use.
            if (mBackground == null) {
                mRingViewBitmap.pausePlaying();
                mRingViewFolderBitmap.resumePlaying();
            }
            return;
        }
        // Top-level selection runs the main background animation.
        if (mBackground == null) {
            mRingViewBitmap.resumePlaying();
            mRingViewFolderBitmap.pausePlaying();
        }
        FolderItem lastActiveFolder = mActiveFolder;
        mActiveFolder = null;
        updateActiveItems();
        internalSelectItem(item);

        if (lastActiveFolder != mActiveFolder) {
            sendActiveFolderChangedEvent();
        }
    }

    public void setSelectedItem(Item item)
    {
        setSelectedItem(item, false);
    }

    public int indexOf(Item item)
    {
        // Converts an active index to one that excludes leading padding; with two padding slots,
        // active index 4 becomes 2.
        return activeIndexOf(item) - getMinSelectableIndex();
    }

    public void setSelectedItem(int index)
    {
        // The index excludes padding, matching indexOf and getSelectedItemIndex.
        setSelectedItem(activeGetItem(index + getMinSelectableIndex()));
    }

    private void advanceHiliteToEnd()
    {
        int hiliteIndex = activeIndexOf(mSelectedItem);
        // The step is the distance to the last active slot; advanceHilite then clamps it to the
        // last selectable one.
        advanceHilite(activeGetNumItems() - 1 - hiliteIndex);
    }

    private int getMinSelectableIndex()
    {
        // With every slot empty the whole list counts as selectable.
        return (mFirstNonEmptyItem == null) ? 0 : activeIndexOf(mFirstNonEmptyItem);
    }

    private int getMaxSelectableIndex()
    {
        return (mLastNonEmptyItem == null) ? (activeGetNumItems() - 1) : activeIndexOf(mLastNonEmptyItem);
    }

    private void reverseHiliteToStart()
    {
        int hiliteIndex = activeIndexOf(mSelectedItem);
        // Stepping back by the current index reaches slot 0, which reverseHilite clamps to the
        // first selectable slot.
        reverseHilite(hiliteIndex);
    }

    public boolean reorderIsActive()
    {
        return mReorderItem != null;
    }

    public boolean folderIsActive()
    {
        return mActiveFolder != null;
    }

    public boolean defaultItemIsSelected()
    {
        return mSelectedItem == getDefaultItem();
    }

    public void selectDefaultItem(boolean animate)
    {
        FolderItem lastActiveFolder = mActiveFolder;
        // Returning to the default always goes back to the top level and forgets the folder path.
        mLocationQueue.clear();
        mActiveFolder = null;
        mSelectedItem = mDefaultItem;
        // Without a default item the first selectable item is used.
        if (mSelectedItem == null) {
            mSelectedItem = getFirstItem();
        }
        updateActiveItems();
        recalcLayout(animate);
        // The selection-changed event is sent even when the selection did not change.
        sendSelectionChangedEvent(mSelectedItem);
        if (lastActiveFolder != mActiveFolder) {
            sendActiveFolderChangedEvent();
        }
        resumeRingViewAnimations();
    }

    public void selectDefaultItem()
    {
        selectDefaultItem(true);
    }

    protected Item getDefaultItem()
    {
        return mDefaultItem;
    }

    private void internalSelectItem(Item item)
    {
        // Items not in the current active list, such as items of a closed folder, are ignored.
        if (activeIndexOf(item) == -1)
            return;
        // The event is sent only on a real change, but the layout is recalculated either way.
        boolean changed = mSelectedItem != item;
        mSelectedItem = item;
        recalcLayout(false);

        if (changed) {
            sendSelectionChangedEvent(mSelectedItem);
        }
    }

    private void recalcLayout(boolean animate)
    {
        // An empty model has no window or ring slot; -1 in both tells paint and the animations to
        // skip them.
        if (mModel.isEmpty()) {
            mFirstIconIndex = -1;
            mRingIndex = -1;
            return;
        }

        int oldFirst = mFirstIconIndex;
        int oldRing = mRingIndex;
        int numItems = activeGetNumItems();
        int selIndex = activeIndexOf(mSelectedItem);

        // The window shows seven slots and keeps the selection in slot 3 where it can. In a
        // 12-slot list, selection 2 gives window 0 and ring slot 2, selection 5 gives window 2 and
        // slot 3, and selection 9 gives window 5 and slot 6 - (11 - 9) = 4.
        if (selIndex <= 3) {
            mFirstIconIndex = 0;
            mRingIndex = selIndex;
        } else if (selIndex >= numItems - 3) {
            mFirstIconIndex = numItems - 7;
            mRingIndex = 6 - (numItems - 1 - selIndex);
        } else {
            mFirstIconIndex = selIndex - 3;
            mRingIndex = 3;
        }

        // A moving window slides the icons; a fixed window with a new ring slot moves only the
        // ring.
        if (sWithAnimation && animate) {
            if (oldFirst != mFirstIconIndex) {
                animateIcons(oldFirst, mFirstIconIndex);
            } else if (oldRing != mRingIndex) {
                animateRing(oldRing, mRingIndex);
            }
        }

        invalidate();
    }

    public void cancelAnimation()
    {
        if (sWithAnimation) {
            mAnimationTimer.stop();
            // A repaint is needed only when a frame was on screen, so the static ring replaces it.
            if (mIconFrame >= 0 || mRingFrame >= 0)
                invalidate();
            resetAnimationFrames();
        }
    }

    private void resetAnimationFrames()
    {
        mIconFrame = -1;
        mRingFrame = -1;
    }

    private void animateIcons(int oldIndex, int newIndex)
    {
        boolean enterFromTop;
        int activeIndex;
        // Sprites are loaded from the lower of the two window starts, covering the eight slots
        // that the old and new windows span together.
        if (oldIndex < newIndex) {
            enterFromTop = false;
            activeIndex = oldIndex;
        } else {
            enterFromTop = true;
            activeIndex = newIndex;
        }

        for (int i = activeIndex; i < activeIndex + 8; i++) {
            Item item = activeGetItem(i);
            mSprites[i - activeIndex].setBitmap(item.getSmallIcon());
        }
        // Moving up, sprites travel by the stored deltas toward the bottom; moving down, by the
        // negated deltas toward the top.
        for (int i = 0; i < 8; i++) {
            if (enterFromTop) {
                mSprites[i].setVelocity(mAnimDeltas[i].h, mAnimDeltas[i].v);
            } else {
                mSprites[i].setVelocity(-mAnimDeltas[i].h, -mAnimDeltas[i].v);
            }
        }
        // Moving up, sprite 0 enters from above the top slot and the others start at slots 0 to 5
        // of the centred layout.
        if (enterFromTop) {
            mSprites[0].setPosition(mTopOffscreen);
            for (int i = 1; i < 8; i++) {
                mSprites[i].setPosition(mIconPositions[3][i -1]);
            }
        } else {
            // Moving down, sprites 0 to 6 start on the seven slots and sprite 7 enters from below
            // the bottom slot.
            for (int i = 0; i < 7; i++) {
                mSprites[i].setPosition(mIconPositions[3][i]);
            }
            mSprites[7].setPosition(mBottomOffscreen);
        }
        // Frame 0 makes paint hand over to drawMainAnimation until NUM_ICON_STEPS frames have run.
        mIconFrame = 0;
        mAnimationTimer.start();
    }

    private void animateRing(int oldIndex, int newIndex)
    {
        // No ring slot means no target, so there is nothing to animate.
        if (newIndex == -1)
            return;
        mNewPos = newIndex;
        int lowIndex;
        int highIndex;
        if (newIndex > oldIndex) {
            // select going down the list
            lowIndex = oldIndex;
            highIndex = newIndex;
        } else {
            // select going up the list
            lowIndex = newIndex;
            highIndex = oldIndex;
        }
        // The path is split into NUM_RING_STEPS + 2 = 5 parts and the three inner points are
        // stored, so the frames lie between the two slots rather than on them.
        int numFrames = NUM_RING_STEPS + 2;
        for (int i = 1; i < numFrames - 1; i++) {
            // x is the slot at or below the point and rem the fraction of the way to the next.
            // From slot 1 to slot 3: i=1 gives x=1, rem=2 (two fifths toward slot 2); i=2 gives
            // x=1, rem=4; i=3 gives x=2, rem=1.
            int x = (highIndex - lowIndex) * i / numFrames + lowIndex;
            int rem = (highIndex - lowIndex) * i % numFrames;

            // mIconPositions[x][x] is slot x's point in the layout where the ring itself sits in
            // slot x.
            mRingPositions[i - 1].h = mIconPositions[x][x].h;
            mRingPositions[i - 1].v = mIconPositions[x][x].v;

            if (rem != 0) {
                mRingPositions[i - 1].h += (mIconPositions[x + 1][x + 1].h -
                    mIconPositions[x][x].h) * rem / numFrames;
                mRingPositions[i - 1].v += (mIconPositions[x + 1][x + 1].v -
                    mIconPositions[x][x].v) * rem / numFrames;
            }
        }

        // Points are always computed from the lower slot up, so moving up swaps the first and last
        // points; the middle one stays.
        if (oldIndex > newIndex) {
            for (int i = 0; i < 1; i++) {
                int h = mRingPositions[i].h;
                int v = mRingPositions[i].v;
                mRingPositions[i].h = mRingPositions[NUM_RING_STEPS - i - 1].h;
                mRingPositions[i].v = mRingPositions[NUM_RING_STEPS - i - 1].v;
                mRingPositions[NUM_RING_STEPS - i - 1].h = h;
                mRingPositions[NUM_RING_STEPS - i - 1].v = v;
            }
        }

        // Frame 0 makes paint hand over to drawMainAnimation's ring branch.
        mRingFrame = 0;
        mAnimationTimer.start();
    }

    private void buildAnimTables()
    {
        // Row r holds the seven slot centres when the ring sits in slot r, and column c is the
        // visible slot; each row moves its ring slot and its neighbours outward. Values are given
        // on a 90x136 reference grid.
        mIconPositions = new Point[7][7];
        mIconPositions[0][0] = new Point(23, 22);
        mIconPositions[0][1] = new Point(57, 32);
        mIconPositions[0][2] = new Point(72, 53);
        mIconPositions[0][3] = new Point(73, 80);
        mIconPositions[0][4] = new Point(59, 102);
        mIconPositions[0][5] = new Point(38, 116);
        mIconPositions[0][6] = new Point(13, 121);
        mIconPositions[1][0] = new Point(13, 15);
        mIconPositions[1][1] = new Point(45, 30);
        mIconPositions[1][2] = new Point(72, 53);
        mIconPositions[1][3] = new Point(73, 80);
        mIconPositions[1][4] = new Point(59, 102);
        mIconPositions[1][5] = new Point(38, 116);
        mIconPositions[1][6] = new Point(13, 121);
        mIconPositions[2][0] = new Point(13, 15);
        mIconPositions[2][1] = new Point(38, 20);
        mIconPositions[2][2] = new Point(63, 46);
        mIconPositions[2][3] = new Point(73, 80);
        mIconPositions[2][4] = new Point(59, 102);
        mIconPositions[2][5] = new Point(38, 116);
        mIconPositions[2][6] = new Point(13, 121);
        mIconPositions[3][0] = new Point(13, 15);
        mIconPositions[3][1] = new Point(38, 20);
        mIconPositions[3][2] = new Point(59, 34);
        mIconPositions[3][3] = new Point(68, 68);
        mIconPositions[3][4] = new Point(59, 102);
        mIconPositions[3][5] = new Point(38, 116);
        mIconPositions[3][6] = new Point(13, 121);
        mIconPositions[4][0] = new Point(13, 15);
        mIconPositions[4][1] = new Point(38, 20);
        mIconPositions[4][2] = new Point(59, 34);
        mIconPositions[4][3] = new Point(73, 56);
        mIconPositions[4][4] = new Point(63, 90);
        mIconPositions[4][5] = new Point(38, 116);
        mIconPositions[4][6] = new Point(13, 121);
        mIconPositions[5][0] = new Point(13, 15);
        mIconPositions[5][1] = new Point(38, 20);
        mIconPositions[5][2] = new Point(59, 34);
        mIconPositions[5][3] = new Point(73, 56);
        mIconPositions[5][4] = new Point(72, 83);
        mIconPositions[5][5] = new Point(45, 106);
        mIconPositions[5][6] = new Point(13, 121);
        mIconPositions[6][0] = new Point(13, 15);
        mIconPositions[6][1] = new Point(38, 20);
        mIconPositions[6][2] = new Point(59, 34);
        mIconPositions[6][3] = new Point(73, 56);
        mIconPositions[6][4] = new Point(72, 83);
        mIconPositions[6][5] = new Point(58, 104);
        mIconPositions[6][6] = new Point(23, 113);

        // Scale everything to the current bounds.
        final int IMAGE_HEIGHT = 136;
        // Points are scaled to the ring area: width up to the splash edge, height of the view.
        // With a 180x272 area, (68, 68) becomes (136, 136).
        final int IMAGE_WIDTH = 90;
        int rh = getHeight();
        int rw = getSplashBounds().left;
        for (int i = 0; i <= 6; i++) {
            for (int j = 0; j <= 6; j++) {
                Point point = mIconPositions[i][j];
                mIconPositions[i][j] = new Point(point.h * rw / IMAGE_WIDTH, point.v * rh / IMAGE_HEIGHT);
            }
        }

        // The offscreen points lie 20 pixels left of the top and bottom slots of the centred row,
        // where sliding icons enter and leave.
        mTopOffscreen = new Point(mIconPositions[3][0]);
        mTopOffscreen.h -= 20;
        mBottomOffscreen = new Point(mIconPositions[3][6]);
        mBottomOffscreen.h -= 20;

        mAnimDeltas = new Point[8];
        // Deltas are per-frame moves in 16.16 fixed point, so that NUM_ICON_STEPS advances carry a
        // sprite exactly one slot. A 25-pixel gap gives (25 << 16) / 6 = 273066, about 4.17 pixels
        // a frame.
        for (int i = 1; i < 7; i++) {
            mAnimDeltas[i] = new Point();
            mAnimDeltas[i].h = mIconPositions[3][i].h -
                mIconPositions[3][i - 1].h;
            mAnimDeltas[i].h <<= 16;
            mAnimDeltas[i].h /= NUM_ICON_STEPS;
            mAnimDeltas[i].v = mIconPositions[3][i].v -
                mIconPositions[3][i - 1].v;
            mAnimDeltas[i].v <<= 16;
            mAnimDeltas[i].v /= NUM_ICON_STEPS;
        }
        // Delta 0 moves from the top offscreen point into slot 0.
        mAnimDeltas[0] = new Point();
        mAnimDeltas[0].h = mIconPositions[3][0].h - mTopOffscreen.h;
        mAnimDeltas[0].h <<= 16;
        mAnimDeltas[0].h /= NUM_ICON_STEPS;
        mAnimDeltas[0].v = mIconPositions[3][0].v - mTopOffscreen.v;
        mAnimDeltas[0].v <<= 16;
        mAnimDeltas[0].v /= NUM_ICON_STEPS;
        // Delta 7 moves from slot 6 to the bottom offscreen point.
        mAnimDeltas[7] = new Point();
        mAnimDeltas[7].h = mBottomOffscreen.h - mIconPositions[3][6].h;
        mAnimDeltas[7].h <<= 16;
        mAnimDeltas[7].h /= NUM_ICON_STEPS;
        mAnimDeltas[7].v = mBottomOffscreen.v - mIconPositions[3][6].v;
        mAnimDeltas[7].v <<= 16;
        mAnimDeltas[7].v /= NUM_ICON_STEPS;
        // Three entries, one per ring frame; this size must match NUM_RING_STEPS, which
        // animateRing and drawMainAnimation use as the frame count.
        mRingPositions = new Point[3];
        for (int i = 0; i < 3; i++) {
            mRingPositions[i] = new Point();
        }
    }

    private void onSelectionChanged(Item item)
    {
        // The open folder remembers its selection so enterFolder can restore it later.
        if (folderIsActive()) {
            mActiveFolder.setSelectedItem(item);
        }
        sendSelectionChangedEvent(item);
    }

    private void sendActivateEvent(Item item)
    {
        // Each send copies the owner's template event and adds the item as its argument; with no
        // template set, nothing is sent.
        if (mActivateEvent != null) {
            Event event = new Event(mActivateEvent);
            event.setArgument(item);
            sendEventToWindow(event);
        }
    }

    private void sendSelectionChangedEvent(Item item)
    {
        if (mSelectionChangedEvent != null) {
            Event event = new Event(mSelectionChangedEvent);
            event.setArgument(item);
            sendEventToWindow(event);
        }
    }

    private void sendZoomBeginEvent(Item item)
    {
        if (mZoomBeginEvent != null) {
            sendEventToWindow(new Event(mZoomBeginEvent));
        }
    }

    private void sendZoomEndEvent()
    {
        if (mZoomEndEvent != null) {
            sendEventToWindow(new Event(mZoomEndEvent));
        }
    }

    private void sendReorderBeginEvent(Item item)
    {
        if (mReorderBeginEvent != null) {
            Event event = new Event(mReorderBeginEvent);
            event.setArgument(item);
            // Reorder events carry the padded active index as data, unlike the model index used
            // for the move itself.
            event.data = activeIndexOf(item);
            sendEventToWindow(event);
        }
    }

    private void sendReorderEndEvent(Item item)
    {
        if (mReorderEndEvent != null) {
            Event event = new Event(mReorderEndEvent);
            event.setArgument(item);
            event.data = activeIndexOf(item);
            sendEventToWindow(event);
        }
    }

    private void sendActiveFolderChangedEvent()
    {
        // Carries no argument; listeners read the new folder from getActiveFolder.
        if (mActiveFolderChangedEvent != null) {
            sendEventToWindow(new Event(mActiveFolderChangedEvent));
        }
    }

    public void setActivateEvent(Event activateEvent)
    {
        mActivateEvent = activateEvent;
    }

    public void setSelectionChangedEvent(Event selectionChangedEvent)
    {
        mSelectionChangedEvent = selectionChangedEvent;
    }

    public void setZoomBeginEvent(Event zoomBeginEvent)
    {
        mZoomBeginEvent = zoomBeginEvent;
    }

    public void setZoomEndEvent(Event zoomEndEvent)
    {
        mZoomEndEvent = zoomEndEvent;
    }

    public void setReorderBeginEvent(Event reorderBeginEvent)
    {
        mReorderBeginEvent = reorderBeginEvent;
    }

    public void setReorderEndEvent(Event reorderEndEvent)
    {
        mReorderEndEvent = reorderEndEvent;
    }

    public void setActiveFolderChangedEvent(Event event)
    {
        mActiveFolderChangedEvent = event;
    }

    public void setFolderDecoration(Bitmap bitmap)
    {
        mFolderDecoration = bitmap;
    }

    public void setBackArrow(Bitmap bitmap)
    {
        mBackArrow = bitmap;
    }

    protected void onModelChanged()
    {
        // A model change always returns to the top level.
        cancelAnimation();
        mActiveFolder = null;

        if (mModel == null) {
            return;
        }
        updateActiveItems();

        // The default becomes the first selectable item of the new contents.
        mDefaultItem = getFirstItem();
        // A selection that is missing or no longer in the list falls back to the last selectable
        // item.
        if (mSelectedItem == null) {
            mSelectedItem = getLastItem();
        } else {
            if (activeIndexOf(mSelectedItem) == -1) {
                mSelectedItem = getLastItem();
            }
        }

        // Items in the changed model get the current theme, since new items may not have it yet.
        updateModelTheme();
        recalcLayout(false);
        invalidate();
    }

    /**
     * Accessors for the items currently shown in the ring,
     * including empty padding items.
     */

    private int activeGetNumItems()
    {
        return mActiveItems.size();
    }

    private Item activeGetItem(int i)
    {
        return mActiveItems.getItem(i);
    }

    private int activeIndexOf(Item item)
    {
        return mActiveItems.indexOf(item);
    }
    
    public void setEmulateFolder(boolean val)
    {
        // Emulated folder mode gives the folder look (back arrow, folder background) without an
        // open folder; left zooms out and ends with the zoom-end event, and END jumps to the
        // chooser.
        if (mEmulateFolder == val)
            return;
        mEmulateFolder = val;
        invalidate();
    }

    public void setTheme(Theme theme)
    {
        mTheme = theme;

        // Raw background data, shown as an animation, is used in preference to a still bitmap.
        byte[] ringBackground = theme.getBitmapData("ring-background");
        byte[] ringFolderBackground = theme.getBitmapData("ring-folder-background");
        if (ringBackground != null) {
            setBackgrounds(ringBackground, ringFolderBackground);
        } else {
            Bitmap ringBackgroundBitmap = theme.getBitmap("ring-background");
            // A theme with no ring background is only logged; the method returns before the
            // decoration, back arrow and zoom bitmaps are replaced.
            if (ringBackgroundBitmap == null) {
                System.out.println("RingView: '" + theme.getName() + 
                    "' does not define a valid chooser-background.");
                return;
            }
            setBackgrounds(ringBackgroundBitmap,
                theme.getBitmap("ring-folder-background"));
        }
        // These may be null; drawBackArrow skips a null arrow and getBackgrounds adds a null
        // decoration to no layer.
        setFolderDecoration(theme.getBitmap("ring-folder-decoration"));
        setBackArrow(theme.getBitmap("ring-back-arrow"));
        mZoomInBitmaps[0] = theme.getBitmap("ring-zoom-in-01");
        mZoomInBitmaps[1] = theme.getBitmap("ring-zoom-in-02");
        mZoomOutBitmaps[0] = theme.getBitmap("ring-zoom-out-01");
        mZoomOutBitmaps[1] = theme.getBitmap("ring-zoom-out-02");
        
        // Items are rethemed and the cache dropped, since cached previews were drawn with the old
        // theme.
        updateModelTheme();
        invalidate();
        onThemeChanged();
    }

    private void updateModelTheme()
    {
        // Requires a model; only top-level items are rethemed.
        if (!mModel.isEmpty()) {
            for (int i = 0; i < mModel.getNumItems(); i++) {
                mModel.getItem(i).setTheme(mTheme);
            }
        }
    }

    protected void onThemeChanged()
    {
        // Dropping the soft reference discards every cached preview; findCache makes a fresh
        // vector on the next lookup.
        mCache = null;
    }

    protected void onThemeFrameChanged()
    {
        mCache = null;
    }

    public Theme getTheme()
    {
        return mTheme;
    }

    public FolderItem getActiveFolder()
    {
        return mActiveFolder;
    }

    public static void setThemeForAll(Theme theme)
    {
        // Applies the theme to every ring view ever constructed.
        for (int i = 0; i < sRings.size(); i++) {
            ((RingView)sRings.elementAt(i)).setTheme(theme);
        }
    }

    public void setDrawSplashScreens(boolean val)
    {
        // No repaint is asked for; the new setting shows on the next paint.
        if (mDrawSplashScreens == val)
            return;
        mDrawSplashScreens = val;
    }

    public void removeItem(Item item)
    {
        // Model indexes exclude padding; an item indexOf cannot place makes this throw
        // UIException.
        int index = indexOf(item);
        if (index == -1) {
            throw new UIException("Bad item: " + item.getPreviewTitle());
        }
        // Keep the selection at the same ring position
        int hilite = activeIndexOf(mSelectedItem);
        // The selection stays on the same active slot rather than following any one item.
        mModel.removeItem(index);
        setSelectedItem(activeGetItem(hilite));
    }

    private FolderItem mActiveFolder = null;
    private Model mModel = null;
    private Item mDefaultItem;
    private boolean mEmulateFolder = false;
    private Item mSelectedItem = null;
    private Item mCurrentItem = null;
    /**
     * Active index shown in the top visible slot; -1 for an empty model.
     */
    private int mFirstIconIndex;
    /**
     * Visible slot, 0 to 6, holding the selected item; -1 for an empty model.
     */
    private int mRingIndex;
    private Point[][] mIconPositions;
    private Point mTopOffscreen, mBottomOffscreen;
    /**
     * Per-frame sprite moves in 16.16 fixed point, eight entries matching the sprites.
     */
    private Point[] mAnimDeltas;
    private Point[] mRingPositions;
    private BitmapSprite[] mSprites;
    private Timer mAnimationTimer;
    /**
     * Current frame of the icon slide or ring move; -1 when idle.
     */
    private int mIconFrame = -1;
    private int mRingFrame = -1;
    /**
     * Ring slot the ring move is heading for, used for icon placement during that move.
     */
    private int mNewPos;
    /**
     * Templates copied for each notification; any left null disables that notification.
     */
    private Event mActivateEvent;
    private Event mSelectionChangedEvent;
    private Event mZoomBeginEvent;
    private Event mZoomEndEvent;
    private Event mReorderBeginEvent;
    private Event mReorderEndEvent;
    private Event mActiveFolderChangedEvent;
    private Rect mSplashBounds;
    private ReorderInstructions mReorderInstructions;
    private Item mReorderItem;
    /**
     * Model index of the reordered item when the reorder began; -1 otherwise.
     */
    private int mReorderItemOriginalPosition = -1;
    private RingViewBitmap mRingViewBitmap;
    private RingViewBitmap mRingViewFolderBitmap;
    private Bitmap mFolderDecoration;
    private Bitmap[] mZoomInBitmaps = new Bitmap[2];
    private Bitmap[] mZoomOutBitmaps = new Bitmap[2];
    private Bitmap mBackArrow;
    private SoftReference mCache;
    private Timer mResistanceTimer;
    /**
     * Starts true so the horizontal arrows work before any vertical movement.
     */
    private boolean mResistanceTimerExpired = true;
    private boolean mHasTrackball;
    private Timer mZoomTimer;
    /**
     * -1 when no zoom runs, otherwise the next zoom frame, 0 to 3.
     */
    private int mZoomIndex = -1;
    private int mZoomDirection;
    private Item mZoomItem;

    /**
     * The items the ring shows, padded with empty items to at least seven slots.
     */
    private ItemVector mActiveItems = new ItemVector();
    private Item mFirstNonEmptyItem, mLastNonEmptyItem;
    private Queue mLocationQueue;
    /**
     * Still backgrounds; null means the animated players supply the frames.
     */
    private Bitmap mBackground;
    private Bitmap mFolderBackground;
    private Theme mTheme;
    private boolean mDrawSplashScreens = true;
    private boolean mSawBackDownEvent = false;
    
    private Menu mSpeedDialMenu;
    /**
     * Package-wide switch; with it off, recalcLayout starts no animations and cancelAnimation does
     * nothing.
     */
    static boolean sWithAnimation = true;
    static boolean sWithRingFade = true;

    /**
     * Shortcut label shown on menu items, and empty on devices without a send button.
     */
    private static String sSendShortcut = HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SEND_BUTTON)
        ? Character.toString((char)0xf025) : "";
    private static Style sMy5Style = new Style(Style.getSystemStyle());
        
    private static Vector sRings = new Vector();

    // Tune these
    private static final int NUM_ICON_STEPS = 6;
    private static final int NUM_RING_STEPS = 3;

    private static final int SPLASH_BORDER = 2;
    /**
     * A wheel page moves as many slots as the ring shows.
     */
    private static final int QUICK_SCROLL_PAGE_SIZE = 7;

    private static final int RING_COLOR_LIGHT = 82; 

    /**
     * Timer ids, read from the data of timer events; EVENT_MODEL_CHANGED reuses the value 100 but
     * is an event type, so they do not clash.
     */
    private static final int TIMER_MAIN = 100;
    private static final int TIMER_ZOOM = 110;
    private static final int TIMER_RESISTANCE = 120;
    private static final int TIMER_ANIMATION_DELAY = 30;
    private static final int TIMER_RESISTANCE_DELAY = 200;
    private static final int TIMER_ZOOM_DELAY = 50;

    private static final int EVENT_MODEL_CHANGED = 100;

    private static final int ZOOM_IN = 1;
    private static final int ZOOM_OUT = 2;

    private static final int[] RING_COLORS = {
        80,                                             // Highlighted by focus
        81,                                             // 1 away
        RING_COLOR_LIGHT, RING_COLOR_LIGHT, RING_COLOR_LIGHT,   // Others
        RING_COLOR_LIGHT, RING_COLOR_LIGHT
    };
    private static final int[] RING_COLORS_DEBUG = {
        0x00ff00, 0xff00ff, 0xffa500, 0xa520f0, 0xa520f0, 0xa520f0, 0xa520f0, 0xa520f0
    };
    private static final int[] RING_DEFAULTAPP_COLORS = {
        83,                                             // Highlighted by focus
        84,                                             // 1 away
        85, 85, 85,                                     // Others
        85, 85
    };

    /**
     * Event types for the telephone query reply and the speed-dial menu commands, handled in
     * receiveEvent.
     */
    private static final int kCmd_SpeedDialQueryComplete = -32768;
    private static final int kCmd_SpeedDialEntrySelected = -32769;
    private static final int kCmd_SpeedDialRecentEntrySelected = -32770;
    private static final int kCmd_SpeedDialLookUp = -32771;
    private static final int kCmd_SpeedDialCallLog = -32772;

    /**
     * Extra width added to the ring area repainted on each animation tick.
     */
    private static int MINIMUM_SIZE_PADDING = 15;
};
