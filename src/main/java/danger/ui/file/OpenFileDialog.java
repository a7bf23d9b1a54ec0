package danger.ui.file;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.storage.MountPoint;
import danger.storage.MountPointList;
import danger.storage.StorageManager;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Factory;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.MultiListView;
import danger.ui.PopupMenu;
import danger.ui.View;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Opens a dialog from which the user can select a file which the app wants to open.
 * When the user clicks on a particular file, an Event is triggered on the client object, along
 * with a handle to the chosen File object.
 * <p>
 * If a client wants to know if the user canceled the operation, then it should
 * register for an event that it wants to be notified on (explained in the next section).
 * <p>
 * <strong>Event generation</strong><br>
 * An OpenFileDialog sends to its client one event for when the user hits the <em>Cancel</em>
 * button, and one event for when the user has selected a particular file.  A client specifies
 * the events to be triggered during this dialog's initialization.  When one of them is
 * triggered, a copy of the client's event is sent; for the OK event, its argument is replaced
 * by the chosen file (or a <tt>Vector</tt> of files when multiple selection is enabled).
 * <p>
 * This is all done so that a client can share an Event object with multiple
 * dialog boxes.
 */
public class OpenFileDialog extends BaseFileDialog {

    /**
     * Use this value for the <tt>options</tt> argument supplied to the create methods to specify
     * that no options have been selected.
     *
     * @see #create
     * @see #createAndShow
     */
    public static final int OPEN_OPTIONS_NONE = 0;

    /**
     * Instructs the dialog to not show files that begin with a <tt>.</tt>.
     *
     * @see #create
     * @see #createAndShow
     */
    public static final int OPEN_OPTIONS_FILTER_OUT_DOT_FILES = 1;

    /**
     * Instructs the dialog to allow the user to select multiple files.
     *
     * @see #create
     * @see #createAndShow
     */
    public static final int OPEN_OPTIONS_ENABLE_MULTIPLE_SELECTION = 2;

    /**
     * The default value for the <tt>options</tt> argument supplied by the create methods.
     *
     * @see #create
     * @see #createAndShow
     */
    public static final int OPEN_OPTIONS_DEFAULT = OPEN_OPTIONS_FILTER_OUT_DOT_FILES;

    private OpenFileDialog()
    {
    }

    /**
     * Creates a file dialog and shows it.
     * <p>
     * The app is notified of the result through the supplied OK and Cancel events.
     *
     * @param options specifies options to apply to this dialog
     * @param startFolder the folder the list should initially display; specify
     * <tt>null</tt> to start with the last folder used by the app, or else the topmost
     * folder of the storage device
     * @param filter the filter to apply to the files
     * @param okEvent the event that is triggered when a file is chosen by the user; the
     * chosen file is specified as the argument to the event (as a <tt>File</tt> object)
     * @param cancelEvent the event that is triggered when the user cancels file selection
     * @param factory the UI factory to use to create the dialog; if <tt>null</tt>, then
     * an internal factory is used
     * @return the dialog box, which can be used to query and modify its characteristics.
     * <tt>null</tt> if this feature is not supported
     */
    public static OpenFileDialog createAndShow(final int options, File startFolder,
            final FilenameFilter filter, final Event okEvent, final Event cancelEvent,
            final Factory factory)
    {
        final OpenFileDialog newDialog = create(options, startFolder, filter, okEvent, cancelEvent,
            factory);

        // No dialog is shown when create returned null.
        if (newDialog != null)
            newDialog.show();
        
        return newDialog;
    }

    /**
     * Creates a file dialog and sets its initial state.  The dialog is not visible until you
     * call <tt>show()</tt>.
     * <p>
     * The app is notified of the result through the supplied OK and Cancel events.
     *
     * @param options specifies options to apply to this dialog
     * @param startFolder the folder the list should initially display; specify
     * <tt>null</tt> to start with the last folder used by the app, or else the topmost
     * folder of the storage device
     * @param filter the filter to apply to the files
     * @param okEvent the event that is triggered when a file is chosen by the user; the
     * chosen file is specified as the argument to the event (as a <tt>File</tt> object)
     * @param cancelEvent the event that is triggered when the user cancels file selection
     * @param factory the UI factory to use to create the dialog; if <tt>null</tt>, then
     * an internal factory is used
     * @return the dialog box, which can be used to query and modify its characteristics.
     * <tt>null</tt> if this feature is not supported
     */
    public static OpenFileDialog create(final int options, final File startFolder,
            final FilenameFilter filter, final Event okEvent, final Event cancelEvent,
            final Factory factory)
    {
        // Returns null when the device lacks this feature; callers must check for null before use.
        if (!HardwareCapabilities.hasFeature(24))
            return null;

        // Without a caller factory, OpenFileDialogFactory makes the resource build an
        // OpenFileDialog, so the cast holds.
        final OpenFileDialog newDialog = (OpenFileDialog) ResourceDatabase.getSystemResources().
            getDialog(ResourceIDs.OPEN_FILE_DIALOG, null, (factory != null) ? factory : new OpenFileDialogFactory());
        
        // onDecoded has already run during getDialog, so the list views exist when initialize
        // picks one.
        newDialog.initialize(options, startFolder, filter, okEvent, cancelEvent);
        
        return newDialog;
    }

    /** {@inheritDoc} */
    public void onDecoded()
    {
        super.onDecoded();

        mFileList = (ListView) getDescendantWithID(2);
        mMultiFileList = (MultiListView) getDescendantWithID(3);
        mFolderPopup = (PopupMenu) getDescendantWithID(1);
        mOpenButton = getFrameButtonWithID(0);

        // Subclasses can change the title through getOpenButtonTitle.
        mOpenButton.setTitle(getOpenButtonTitle());

        // Buttons don't hide the dialog; cancel is handled in receiveEvent.
        setHideOnButtonEvent(false);
        // Cancel comes back to this dialog so receiveEvent can hide it and send the client's
        // cancel event.
        setCancelButtonEvent(new Event(this, ResourceEvents.ID_OPEN_FILE_CANCEL_EVENT));
    }

    // nothing fancy. just initialize some objects and trigger scanFolder
    private void initialize(final int options, final File startFolder,
            final FilenameFilter filter, final Event okEvent, final Event cancelEvent)
    {
        // Init
        mDialogOptions = options;
        mParentFolder = startFolder;
        mFilter = filter;
        mOKEvent = okEvent;
        mCancelEvent = cancelEvent;

        final boolean multipleSelection =
            ((getDialogOptions() & OPEN_OPTIONS_ENABLE_MULTIPLE_SELECTION) != 0);

        // Only one of the two lists is ever used; the multiple-selection option picks it and it
        // stays fixed for the life of the dialog.
        mActiveList = (multipleSelection) ? mMultiFileList : mFileList;
        mActiveList.show();
        setFocusedDescendant(mActiveList, true);

        // An empty folder doesn't take the focus.
        mActiveList.setFocusWhenEmpty(false);

        // Keep the entries sorted.
        mActiveList.setInsertSorted(true);
        mActiveList.setComparator(ListView.LOCALE_SENSITIVE_COMPARATOR);

        // A null startFolder is resolved inside scanFolder.
        scanFolder(mParentFolder);
    }

    // Repopulates the dialog with the contents of the given folder.  Falls back to the last
    // folder used, or the root of the storage device, if dir isn't a folder.
    private void scanFolder(File dir)
    {
        // Every rescan starts from empty lists; the popup is cleared below as well.
        mActiveList.removeAllItems();

        final boolean multipleSelection =
            ((getDialogOptions() & OPEN_OPTIONS_ENABLE_MULTIPLE_SELECTION) != 0);

        if (multipleSelection) {
            final MultiListView multiList = (MultiListView) mActiveList;
            // Selections are dropped so no stale choice from the previous folder remains once its
            // items are gone.
            if (multiList.numSelections() > 0) {
                final ListIterator selectedItems = multiList.getSelections().listIterator();
                while (selectedItems.hasNext())
                    multiList.removeItemFromSelection((MenuItem) selectedItems.next());
            }
        }

        mFolderPopup.removeAllItems();

        try {
            MountPointList mpl = null;
            MountPoint sdMount = null;
            File sdRoot = null;
            // In USB storage mode the card is not browsed, so dir is cleared and no mount is
            // looked up.
            if (mUSBStorageModeActive) {
                dir = null;
            } else {
                mpl = StorageManager.getRemovableMounts();
                if (mpl != null && mpl.size() > 0) {
                    // Only the first removable mount is browsed.
                    sdMount = mpl.getMount(0);
                    sdRoot = new File(sdMount.getPath());
                }
            }

            // If we have an SD card in, go check it.
            if (sdMount != null && sdRoot != null) {
                // check the incoming directory and display it
                // if it's okay.  If not, try reverting to the last
                // directory used.  If that's *not* available, revert to
                // the root of the SD card....
                if (dir == null || !dir.isDirectory()) {
                    // The fallback order is the given folder, then the app's last folder, then the
                    // card root.
                    dir = getLastDirForApp();
                    if (dir == null) {
                        dir = sdRoot;
                    }
                }

                // Entries are added only under an SD mount; with no removable mount, or in USB
                // storage mode, the try block leaves both lists empty and dir is recorded
                // unchanged.
                final File[] list = dir.listFiles(mFilter);
                final int listLen = (list != null) ? list.length : 0;

                for (int i = 0; i < listLen; ++i) {
                    final File file = list[i];
                    final String name = file.getName();
                    final boolean filterDotFiles =
                        ((getDialogOptions() & OPEN_OPTIONS_FILTER_OUT_DOT_FILES) != 0);

                    if (!filterDotFiles || !name.startsWith("."))
                    {
                        final MenuItem item = mActiveList.addItem(name, this,
                            ResourceEvents.ID_OPEN_FILE_ITEM_SELECTED_EVENT, 0, file);

                        // Disable what I can't read.
                        if (!file.canRead())
                            item.disable();

                        item.setIcon(file.isDirectory() ?
                            getFolderIcon(file) : getFileIcon(file));
                    }
                    // Each File is dropped from the array once its item holds its own reference,
                    // so the array stops keeping it alive.
                    list[i] = null; // help out the gc
                }

                // ok: now we'll build the chain of folders for the
                // popup.  We walk up from the current folder, inserting
                // each one at the top.
                //
                boolean done = false;
                File currentDir = dir;

                while (!done && currentDir != null) {
                    String title = null;

                    // The walk stops at the mount root; a dir outside the SD card never equals
                    // sdRoot and climbs until getParentFile returns null.
                    done = currentDir.equals(sdRoot);

                    if (done) {
                        // we reached the top.  We may have a volume name...
                        // pad with white space... it looks too tight
                        // otherwise
                        title = "/    [" + sdMount.getVolumeName().trim() + "]";
                    } else {
                        // normal folder name
                        title = currentDir.getName();
                    }

                    // Create a new menu item and use the supplied bmp/txt
                    final MenuItem item = new MenuItem(title, ResourceEvents.ID_OPEN_FILE_ITEM_SELECTED_EVENT,
                        0, currentDir, this);

                    // Inserting at position 0 puts ancestors above their children, so the current
                    // folder ends up last, e.g. root, divider, a, a/b with a/b at index 3.
                    mFolderPopup.addItemAtPosition(item, 0).setIcon(done ?
                        getVolumeIcon() : getFolderIcon(currentDir));

                    // if we were not done, then we'd better keep going
                    if (!done) {
                        currentDir = currentDir.getParentFile();
                    } else {
                        // The divider sits at index 1, below the volume entry, and only when a
                        // folder chain exists beneath it.
                        if (mFolderPopup.itemCount() > 1) {
                            // dash it in under the SD Card, to look like root
                            mFolderPopup.addItemAtPosition(MenuItem.newDivider(), 1);
                        }
                    }
                }

                final int itemCount = mFolderPopup.itemCount();

                // The last entry is the folder being listed, so the popup shows it as the chosen
                // value.
                if (itemCount > 0)
                    mFolderPopup.setValue(itemCount - 1);

                // and finally, cap the width of the popup.  We do
                // it here *after* adding the items

                mFolderPopup.resizeToFitLongestItem();

                // check to see if we're offscreen...
                final int startX = mFolderPopup.getLeft();
                final int popfW = mFolderPopup.getWidth();
                final int maxW = getWidth() - 10;

                // The popup is clipped to 10 pixels inside the dialog's right edge; e.g. left 20,
                // width 250, dialog 240 gives a width of 210.
                if (startX + popfW > maxW) {
                    mFolderPopup.setWidth(maxW - startX);
                }
            }
        } catch (Exception ex) {
        }

        mActiveList.invalidate();
        mFolderPopup.invalidate();
        // This runs even when the scan failed, so the remembered folder is whatever dir held at
        // that point, possibly null.
        setLastDirForApp(dir);
    }

    /**
     * Gets the options that were specified for this dialog during its creation.
     *
     * @return the dialog options.
     */
    public int getDialogOptions()
    {
        return mDialogOptions;
    }

    /**
     * Gets the filter that is being used to filter files when they are displayed.
     *
     * @return the filter.
     */
    public FilenameFilter getFilenameFilter()
    {
        return mFilter;
    }

    /**
     * Sets the filter to be used to filter files when they are displayed.  Usually, this method
     * is called at or before the time when the dialog is made visible.
     *
     * @param filter the filter.
     */
    public void setFilenamefilter(final FilenameFilter filter)
    {
        // The list is rebuilt right away, so a new filter shows at once.
        mFilter = filter;

        // Reflect the changes in the list box.
        scanFolder(mParentFolder);
    }

    /**
     * Returns the icon for files.
     * 
     * @param file that this icon represents
     * @return the icon for a file.
     */
    protected Bitmap getFileIcon(final File file)
    {
        return sFileIcon;
    }

    /**
     * Returns the icon for folders.
     * 
     * @param file that this icon represents
     * @return the icon for a folder.
     */
    protected Bitmap getFolderIcon(final File file)
    {
        return sFolderIcon;
    }

    /**
     * Returns the icon for volumes.
     * 
     * @return the icon for a volume.
     */
    protected Bitmap getVolumeIcon()
    {
        return sSDCardIcon;
    }

    /**
     * Returns the title of the OK button.
     * 
     * @return the button title.
     */
    protected String getOpenButtonTitle()
    {
        return sOpenButtonTitle;
    }

    /**
     * Returns the <em>Open</em> button object, which provides access to event and other related
     * data for the button.
     * @return the <em>Open</em> button
     * @see #receiveEvent
     * @see #getOKEvent
     * @see #setOKEvent
     * @see #getCancelEvent
     * @see #setCancelEvent
     */
    public Button getOpenButton()
    {
        return mOpenButton;
    }

    /**
     * Returns the popup menu that was instantiated for the dialog box from its resource
     * description.  It lists the chain of folders leading to the current one.
     * @return the popup menu
     */
    public PopupMenu getFolderPopupMenu()
    {
        return mFolderPopup;
    }

    /**
     * Returns the list view object that lists the files in the current folder. This view lists
     * the stuff that is inside the dialog box.
     * @return the list view
     */
    public ListView getFileListView()
    {
        return mActiveList;
    }

    /**
     * Overrides <tt>View.receiveEvent</tt> to handle events that are sent to the dialog.
     * In addition to handling the standard events, this class also handles the events specific
     * to this dialog: the <em>Cancel</em> button, the <em>Open</em> button, the selection of a
     * file or folder in the list or the folder popup, and changes of the storage volumes.
     *
     * @param event the received event
     *
     * @return <tt>true<tt> if the event was handled, <tt>false</tt> otherwise.
     */
    public boolean receiveEvent(final Event event)
    {
        switch (event.type) {
            // Items in the list and in the folder popup share this event type, so clicking a
            // folder in either opens it.
            case ResourceEvents.ID_OPEN_FILE_ITEM_SELECTED_EVENT:
            {
                // The argument to the event is the *target* (if dest is a folder), or the
                // file (if it's a file).  If it's a folder, then we jump to that folder.
                // If its a file, then we shoot off OK & quit.

                final File argAsFile = (File) event.argument;
                itemClicked(argAsFile);
            }
            return true;

            case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
                // storage volume changed
                storageVolumeChanged(event.what, (String) event.argument);
            return true;

            // Hiding comes first, so the client sees the dialog closed when it handles cancel.
            case ResourceEvents.ID_OPEN_FILE_CANCEL_EVENT:
                // cancel button
                hide();
                triggerEvent(mCancelEvent);
            return true;

            case ResourceEvents.ID_OPEN_FILE_DONE_EVENT:
            {
                // open button
                if ((getDialogOptions() & OPEN_OPTIONS_ENABLE_MULTIPLE_SELECTION) != 0)
                {
                    final MultiListView multiList = (MultiListView) mActiveList;
                    // With selections, only those are returned; otherwise the highlighted item is
                    // treated like a single click.
                    if (multiList.numSelections() > 0) {
                        multipleItemsClicked(multiList.getSelections());
                    } else {
                        final MenuItem selectedItem = mActiveList.getSelectedItem();
                        if (selectedItem != null && !selectedItem.isDisabled())
                            itemClicked((File) (selectedItem.getEventArg()));
                    }
                } else if (mActiveList.isFocused()) {
                    final MenuItem selectedItem = mActiveList.getSelectedItem();
                    if (selectedItem != null && !selectedItem.isDisabled())
                        itemClicked((File) (selectedItem.getEventArg()));
                }
            }
            return true;
        }

        return super.receiveEvent(event);
    }

    private void multipleItemsClicked(final List selectedItems)
    {
        // Collects the selected, enabled files (folders are skipped) and, if there
        // are any, shoots off OK with them & quits.

        if (selectedItems == null)
            return;

        // The OK argument here is a Vector of File objects, never a single File.
        final Vector listenerResults = new Vector();

        for (ListIterator iter = selectedItems.listIterator(); iter.hasNext(); ) {
            final MenuItem item = (MenuItem) iter.next();
            if (item == null || item.isDisabled())
                continue;

            final File argAsFile = (File) item.getEventArg();

            // Folders and missing entries are skipped; if nothing is left the dialog stays open.
            if (argAsFile != null && argAsFile.isFile())
                listenerResults.addElement(argAsFile);
        }

        if (listenerResults.size() > 0) {
            hide();
            triggerEventWithArg(mOKEvent, listenerResults);
        }
    }

    private void itemClicked(final File argAsFile)
    {
        if (argAsFile == null)
            return;

        // A folder is opened in place and only a plain file ends the dialog. mParentFolder is not
        // updated here.
        if (argAsFile.isDirectory()) {
            scanFolder(argAsFile);
        } else {
            hide();
            triggerEventWithArg(mOKEvent, argAsFile);
        }
    }

    private void storageVolumeChanged(final int what, final String volPath)
    {
        if (volPath == null)
            return;

        switch (what) {
            // USB storage mode is switched on and off without rescanning; the next scan honors the
            // flag.
            case EventType.WHAT_STORAGE_DEVICE_PUBLISHED:
                mUSBStorageModeActive = true;
                break;

            case EventType.WHAT_STORAGE_DEVICE_UNPUBLISHED:
                mUSBStorageModeActive = false;
                break;

            // Losing the volume ends the dialog as if the user had cancelled.
            case EventType.WHAT_STORAGE_DEVICE_UNMOUNTED:
                hide();
                triggerEvent(mCancelEvent);
                break;

            case EventType.WHAT_STORAGE_DEVICE_MOUNTED:
                // Re-scan the new card.
                try {
                    final MountPoint volMount = StorageManager.findMountByPath(volPath);
                    if (volMount != null && volMount.isRemovable()) {
                        // The folder given at creation wins, then the last folder used, then the
                        // new volume's root.
                        File displayFolder = mParentFolder;

                        if (displayFolder == null) {
                            displayFolder = getLastDirForApp();

                            if (displayFolder == null)
                                displayFolder = new File(volMount.getPath());
                        }

                        scanFolder(displayFolder);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    private static void triggerEventWithArg(final Event event, final Object argument)
    {
        // A missing event or target means the result is dropped without notice.
        if (event != null && event.target != null)
        {
            // A copy is sent so a shared client Event is never changed; only the copy gets the
            // argument.
            final Event eventToTrigger = new Event(event);
            eventToTrigger.argument = argument;

            eventToTrigger.target.sendEvent(eventToTrigger);
        }
    }

    private static void triggerEvent(final Event event)
    {
        if (event != null && event.target != null)
        {
            final Event eventToTrigger = new Event(event);
            eventToTrigger.target.sendEvent(eventToTrigger);
        }
    }

    /**
     * Gets the event to be triggered if the user selects a file.
     *
     * @return the event.
     */
    public Event getOKEvent()
    {
        return mOKEvent;
    }

    /**
     * Sets the event to be triggered if the user selects a file.
     *
     * @param okEvent the event.
     */
    public void setOKEvent(Event okEvent)
    {
        mOKEvent = okEvent;
    }

    /**
     * Gets the event to be triggered if the user cancels the operation.
     *
     * @return the event.
     */
    public Event getCancelEvent()
    {
        return mCancelEvent;
    }

    /**
     * Sets the event to be triggered if the user cancels the operation.
     *
     * @param cancelEvent the event.
     */
    public void setCancelEvent(Event cancelEvent)
    {
        mCancelEvent = cancelEvent;
    }

    /**
     * Gets the folder that was given to be listed.
     *
     * @return the folder.
     */
    public File getParentFolder()
    {
        return mParentFolder;
    }

    /**
     * Sets the folder whose contents are to be listed.  Ignored if the folder is
     * <tt>null</tt> or not a directory.
     *
     * @param folder the folder.
     */
    public void setParentFolder(File folder)
    {
        // Null or non-folder values are ignored, and the current listing is kept.
        if (folder != null && folder.isDirectory()) {
            mParentFolder = folder;

            // Reflect the changes.
            scanFolder(mParentFolder);
        }
    }

    private int mDialogOptions;
    private File mParentFolder;
    private FilenameFilter mFilter;

    private Event mOKEvent;
    private Event mCancelEvent;

    private PopupMenu mFolderPopup;
    private Button mOpenButton;

    private boolean mUSBStorageModeActive;

    private ListView mActiveList;
    private ListView mFileList;
    private MultiListView mMultiFileList;

    /**
     * Icons and title are loaded once per class and shared by all dialogs; subclasses override the
     * getters to change them.
     */
    private static final Bitmap sFileIcon = Bitmaps.get(-1167);
    private static final Bitmap sFolderIcon = Bitmaps.get(-7110);
    private static final Bitmap sSDCardIcon = Bitmaps.get(-1292);
    private static final String sOpenButtonTitle = Strings.get(-8166);

    private static class OpenFileDialogFactory extends Factory {
         /** Constructor. */
        public OpenFileDialogFactory()
        {
        }

        /** {@inheritDoc} */
        public View createView(final String className)
        {
            // Only class names ending in "OpenFileDialog" map to this class; all others go to the
            // base factory.
            return className.endsWith("OpenFileDialog") ? new OpenFileDialog() :
                super.createView(className);
        }
    }
}
