package danger.ui.file;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.storage.MountPoint;
import danger.storage.MountPointList;
import danger.storage.StorageManager;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Factory;
import danger.ui.ListView;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.format.StringFormat;

import java.io.File;
import java.io.FilenameFilter;

public class SaveFileDialog extends BaseFileDialog
{

/// Options

/**
 * No extra options.
 */
    public static final int SAVE_OPTIONS_NONE = 0x0;

/**
 * If set, the file list will not show files that start with a period.
 */
    public static final int SAVE_OPTIONS_FILTER_OUT_DOT_FILES = 0x1;

/**
 * If set, the 'New Folder' frame button will be created.
 */
    public static final int SAVE_OPTIONS_ALLOW_FOLDER_CREATION = 0x2;

/**
 * The default options.
 */
    public static final int SAVE_OPTIONS_DEFAULT = SAVE_OPTIONS_FILTER_OUT_DOT_FILES | SAVE_OPTIONS_ALLOW_FOLDER_CREATION; 

    
/// View IDs

    private static final int sFolderPopupID = 1;
    private static final int sFileListID = 2;
    private static final int sFilenameTextFieldID = 4;
    private static final int sSaveButtonID = 0;
    private static final int sNewFolderButtonID = 2;
    
/// Resource IDs

    private static final int sSaveFileDialogViewID = -8175;
    private static final int sNewFolderButtonTitleID = -8168;
    private static final int sSaveButtonTitleID = -8169;
    private static final int sReplaceButtonTitleID = -8170;
    private static final int sDirExistsTitleID = -8171;
    private static final int sDirExistsMsgID = -8172;
    private static final int sFileExistsTitleID = -8173;
    private static final int sFileExistsReplaceID = -8174;
    private static final int sFileIconID = -1167;
    private static final int sFolderIconID = -7110;
    private static final int sSDCardIconID = -1292;

/// Instance Fields
    
    /**
     * The options passed in when the dialog was created.
     */
    private int mDialogOptions;
    
    /**
     * The folder the dialog was asked to display.
     */
    private File mParentFolder;
    private FilenameFilter mFilter;
    
    /**
     * Appended to the file name if the name doesn't already end with it.
     */
    private String mDefaultExtension;
    
    private Event mOKEvent;
    private Event mCancelEvent;
    private PopupMenu mFolderPopup;
    private ListView mFileList;
    private TextField mFilenameTextField;
    private Button mNewFolderButton;
    private Button mSaveButton;

    private boolean mUSBStorageModeActive;
    
    /**
     * Set in onDecoded().  Used to ensure the bottom frame buttons are not
     * added until the dialog has been decoded.
     */
    private boolean mDecodedFlag;

/// Icons and Strings ///

    private static final Bitmap sFileIcon;
    private static final Bitmap sFolderIcon;
    private static final Bitmap sSDCardIcon;
    
/// Button Titles cached ///
    
    private static final String sNewFolderButtonTitle;
    private static final String sSaveButtonTitle;

/// Alert Strings Cached ///
    
    private static final String sReplaceButtonTitle;
    private static final String sDirExistsTitle;
    private static final String sDirExistsMsg;
    private static final String sFileExistsTitle;
    private static final String sFileExistsReplace;
    
    
    private SaveFileDialog() {}

    
/**
 * Creates and shows a SaveFileDialog for public use. Returns null if the
 * dialog could not be created.
 * <p>
 * If the given parent folder is null or not a directory, the last folder
 * visited by a SaveFileDialog within the application is used (or the root of
 * the SD Card if there is none).
 * 
 * @param initialFilename Initial filename to display in the filename text field.
 * @param okEvent Event to be triggered (including the file as the argument) when a file is chosen
 * @param cancelEvent Event to be triggered (without the file) if cancel is pressed
 * @param factory Factory used to create the Dialog
 * 
 * @see #create
 */
    public static SaveFileDialog createAndShow (String initialFilename,
                                                String defaultExtension,
                                                int dialogOptions,
                                                File parentFolder, 
                                                final FilenameFilter filter, 
                                                Event okEvent,
                                                Event cancelEvent,
                                                Factory factory)
    {
        SaveFileDialog dialog = SaveFileDialog.create(
                initialFilename, defaultExtension, dialogOptions, parentFolder, 
                filter, okEvent, cancelEvent, factory);
        
        if (dialog != null)
            dialog.show();
        
        return dialog;
    }
    
/**
 * Creates a save file dialog <bold> without showing it</bold> for public use. 
 *
 * If the required device feature is not present this method returns null.
 */
    public static SaveFileDialog create (String initialFilename,
                                         String defaultExtension,
                                         int dialogOptions,
                                         File parentFolder, 
                                         FilenameFilter filter,
                                         Event okEvent,
                                         Event cancelEvent,
                                         Factory factory)
    {
        if (!HardwareCapabilities.hasFeature(24))
            return null;
        
        if (factory == null)
            factory = new SaveFileDialogFactory();
        
        SaveFileDialog dialog = (SaveFileDialog) ResourceDatabase.getSystemResources().
                                                  getDialog(sSaveFileDialogViewID, null, factory);
        
        dialog.initialize(initialFilename, defaultExtension, dialogOptions, 
                             parentFolder, filter, okEvent, cancelEvent);
        
        return dialog;
    }
    
    protected void addBottomFrameButtons ()
    {
        if (mDecodedFlag)
        {
            super.addBottomFrameButtons();
        }
    }

/// View hooks ///
    
    public void onDecoded ()
    {
        super.onDecoded();
        mDecodedFlag = true;
        
        mFolderPopup = (PopupMenu) getDescendantWithID(sFolderPopupID);
        mFileList = (ListView) getDescendantWithID(sFileListID);
        mFilenameTextField = (TextField) getDescendantWithID(sFilenameTextFieldID);
        mSaveButton = getFrameButtonWithID(sSaveButtonID);
        
        // Don't take focus when the list is empty
        mFileList.setFocusWhenEmpty(false);        
        
        // Add files/folders to the list at the correct sorted position
        mFileList.setInsertSorted(true);
        mFileList.setComparator(ListView.LOCALE_SENSITIVE_COMPARATOR);
    
        mFilenameTextField.attachInputFilter(new FATFilenameFilter());
        mSaveButton.setTitle(getSaveButtonTitle());
        
        disableBottomRightButtonOnEmptyField(mFilenameTextField);
        
        // Never hide this window on a button press
        setHideOnButtonEvent(false);
        
        // Cancel button has unique id
        setCancelButtonEvent(new Event(this, ResourceEvents.ID_SAVE_FILE_CANCEL_EVENT));
    }
    
    private void initialize (String initialText, 
                                String defaultExtension,
                                int dialogOptions,
                                File parentFolder, 
                                FilenameFilter filter, 
                                Event okEvent, 
                                Event cancelEvent)
    {
        mDefaultExtension = defaultExtension;
        mDialogOptions = dialogOptions;
        mParentFolder = parentFolder;
        mFilter = filter;
        mOKEvent = okEvent;
        mCancelEvent = cancelEvent;
        
        if (initialText != null)
        {
            mFilenameTextField.setText(initialText);
            mFilenameTextField.selectAll();
        }

        // Allow folder creation?
        if (((mDialogOptions & SAVE_OPTIONS_ALLOW_FOLDER_CREATION) != 0))
        {
            mNewFolderButton = addFrameButton(sNewFolderButtonID,
                                              getNewFolderButtonTitle(),
                                              1280,
                                              ResourceEvents.ID_SAVE_FILE_NEW_FOLDER_BUTTON_EVENT,
                                              0,
                                              null,
                                              (char)0);
        }
        
        // Add the bottom frame buttons
        addBottomFrameButtons();

        // scan folder
        scanFolder(mParentFolder);
    }
    
    //
    // Add each file to the folder to the ListView, and fill the popup menu
    //
    
    private void scanFolder (File folder)
    {
        // Remove old list/menu items first
        mFileList.removeAllItems();
        mFolderPopup.removeAllItems();
        
        int fileCount = 0;
        int folderCount = 0;
        
        try
        {   
            // mount point and root folder
            File root = null;
            MountPoint mount = null;

            if (mUSBStorageModeActive)
            {
                folder = null;
            }
            else
            {
                // Use the first removable mount as the root folder
                MountPointList list = StorageManager.getRemovableMounts();
    
                if (list != null && list.size() > 0)
                {
                    mount =  list.getMount(0);
                    root = new File(mount.getPath());
                }
            }
            
            if (mount != null && root != null)
            {
                // If no parent folder specified, use the folder we last visited
                // during this app's life time, or sd-card root if null.
                if ((folder == null) || !folder.isDirectory())
                {
                    folder = getLastDirForApp();
                    if (folder == null)
                        folder = root;
                }
                
                File[] files = folder.listFiles(mFilter);
                
                if (files != null)
                {
                    fileCount = files.length;
                }
                
                for (int i=0; i<fileCount; i++)
                {
                    File file = files[i];
                    String name = file.getName();
                    
                    if ((getDialogOptions() & SAVE_OPTIONS_FILTER_OUT_DOT_FILES) == 0 ||
                        !name.startsWith("."))
                    {
                        MenuItem item = mFileList.addItem(name, this, ResourceEvents.ID_SAVE_FILE_ITEM_SELECTED_EVENT, 0, file);
                     
                        // Files must be marked disabled
                        if (!file.isDirectory())
                        {
                            item.disable();
                        }
                        else
                        {
                            folderCount++;
                        }
                        
                        // Set the icons - for aesthetics only
                        item.setIcon(file.isDirectory() ? getFolderIcon(file) : getFileIcon(file));
                    }
                    files[i] = null;
                }
                
                //
                // Create the folder popup menu - add items until we either
                // hit the sd-card root or run out of parent folders
                //
                
                File next = folder;
                
                while (next != null)
                {
                    boolean atRoot = next.equals(root);
                    
                    String name = null;
                    
                    if (atRoot)
                    {
                        name = "/    [" + mount.getVolumeName().trim() + "]";
                    }
                    else
                    {
                        name = next.getName();
                    }
                    
                    MenuItem folderItem = new MenuItem(name, 
                                                       ResourceEvents.ID_SAVE_FILE_ITEM_SELECTED_EVENT,
                                                       0,
                                                       next,
                                                       this);
                    
                    mFolderPopup.addItemAtPosition(folderItem, 0).
                        setIcon(atRoot ? getVolumeIcon() : getFolderIcon(next));
                    
                    if (atRoot && mFolderPopup.itemCount() > 1)
                    {
                        mFolderPopup.addItemAtPosition(MenuItem.newDivider(), 1);
                    }
                    
                    // Stop once we've got the root folder (ie. the mount point)
                    if (atRoot)
                    {
                        break;
                    }
                    
                    next = next.getParentFile();
                }
                 
                // The Current folder is always the last one
                int val = mFolderPopup.itemCount();
                if (val > 0) 
                {
                    mFolderPopup.setValue(val - 1);
                } 
                
                mFolderPopup.resizeToFitLongestItem(); 
                
                // Adjust the width of the popup menu to fit in dialog view
                
                int left = mFolderPopup.getLeft();
                int width = mFolderPopup.getWidth();
                
                int maxRight = getWidth() - 10;
                
                if (left + width > maxRight)
                {
                    mFolderPopup.setWidth(maxRight - left);
                }
            } // Mount != null
        }
        catch (Exception e)
        {
        }
        
        mFileList.setAcceptFocus(folderCount > 0);
        mFileList.invalidate();
        mFolderPopup.invalidate();
        
        // Remember which folder we were looking at
        setLastDirForApp(folder);
    }
    
    
/// View Methods ///  

    /**
     * Gets the SAVE_OPTIONS_XXX options that were passed in when this dialog was 
     * first created.
     */
    public int getDialogOptions () { return mDialogOptions; }
    
    /**
     * Gets filename filter currently being used to filter which types of files
     * to show in the list.
     */
    public FilenameFilter getFilenameFilter () { return mFilter; }
    
    /**
     * Sets the filename filter to be used to filter the files to be shown in
     * the list, the dialog will be updated with new results.
     */
    public void setFilenamefilter (FilenameFilter filter) 
    { 
        mFilter = filter; 
        scanFolder(mParentFolder);
    }
    
    /**
     * Gets the extension that will be automatically appended to the file name 
     * if the filename string doesn't already end with it.
     */
    public String getDefaultExtension () { return mDefaultExtension; }
    
    /**
     * The default extension that will be automatically appended to the file 
     * name if the filename string doesn't already end with it.
     */
    public void setDefaultExtension (String extension) { mDefaultExtension = extension; }

/// Icon methods for easily overriding
    
    protected Bitmap getFileIcon (File file) { return sFileIcon; }
    protected Bitmap getFolderIcon (File file) { return sFolderIcon; }
    protected Bitmap getVolumeIcon () { return sSDCardIcon; }
    
/// String methods for easily overriding
    
    protected String getNewFolderButtonTitle () { return sNewFolderButtonTitle; }
    protected String getSaveButtonTitle () { return sSaveButtonTitle; }
    
/// MC Methods ///
        
    public Button getSaveButton () { return mSaveButton; }
    public Button getNewFolderButton () { return mNewFolderButton; }
    public PopupMenu getFolderPopupMenu () { return mFolderPopup; }
    public TextField getFileNameTextField () { return mFilenameTextField; }
    public ListView getFileListView () { return mFileList; }
    
/// Event Handling ////
    
    
    public boolean receiveEvent (Event event)
    {        
        switch (event.type)
        {
/// Save Operation ///
            case ResourceEvents.ID_SAVE_FILE_DONE_EVENT:
            {                  
                if (mFileList.isFocused())
                {
                    MenuItem cur = mFileList.getSelectedItem();
                    if (cur != null && !cur.isDisabled())
                    {
                        listItemClicked((File) cur.getEventArg());
                    }
                }
                else
                {
                    
                    // Add the default extension if necessary
                    String name = mFilenameTextField.getText();
                    if (name != null && name.length() > 0)
                    {
                        String ext = mDefaultExtension;
                        if (ext != null && ext.length() > 0)
                        {
                            if (!ext.startsWith("."))
                                ext = "." + ext;
                            
                            // Is the ext missing?
                            if (!name.toLowerCase().endsWith(ext.toLowerCase()))
                            {
                                // Strip off all trailing '.'
                                while (name.endsWith("."))
                                    name = name.substring(0, name.length()-1);
                                
                                name = name + ext;
                            }
                        }
                        
                        // Get the current folder in the popup menu
                        int val = mFolderPopup.getValue();
                        if (val < 0)
                            return true;
                        File folder = (File) mFolderPopup.getItem(val).getEventArg();
                        
                        // Create the full path
                        String path = folder.getAbsolutePath();
                        if (!path.endsWith("/"))
                            path = path + "/";
                        
                        path = path + name;

                        fileClicked(new File(path), true);
                    }
                }
                
                return true;
            }
            // List item or folder popup item
            case ResourceEvents.ID_SAVE_FILE_ITEM_SELECTED_EVENT:
            {                                
                listItemClicked((File) event.argument);                
                return true;
            }
            // Cancel button
            case ResourceEvents.ID_SAVE_FILE_CANCEL_EVENT:
            {
                hide();
                triggerEvent(mCancelEvent);
                return true;
            }
            // New folder button
            case ResourceEvents.ID_SAVE_FILE_NEW_FOLDER_BUTTON_EVENT:
            {
                int val = mFolderPopup.getValue();
                if (val < 0)
                    return true;
                File parent = (File) mFolderPopup.getItem(val).getEventArg();
                
                //
                // Create the new folder dialog - if yes was pressed, the folder was created
                //
                
                NewFolderDialog.createAndShow(
                    "", parent, 
                    new Event(this, ResourceEvents.ID_SAVE_FILE_NEW_FOLDER_CREATED_EVENT),
                    null, null);
                
                return true;
            }
            // Folder created
            case ResourceEvents.ID_SAVE_FILE_NEW_FOLDER_CREATED_EVENT:
            {
                File newFolder = (File) event.argument;
                if (newFolder != null)
                {
                    scanFolder(newFolder);
                }
                return true;
            }
            // Replace existing file
            case ResourceEvents.ID_SAVE_FILE_REPLACE_EXISTING_FILE_EVENT:
            {
                fileClicked((File) event.argument, false);
                return true;
            }
            // Storage volume changed
            case EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED:
            {
                storageVolumeChanged(event.what, (String) event.argument);
                return true;
            }
            default:
            {
                return super.receiveEvent(event);
            }
        }
    }
    
    //
    // What to do if one of the list items are tapped
    //
    
    private void listItemClicked (File file)
    {
        if (file == null)
            return;
        
        if (file.isDirectory())
        {
            scanFolder(file);
        }
        else
        {
            hide();
            triggerEventWithArg(mOKEvent, file);
        }
    }
    
    //
    // Handle file(listitem|textentry) click/enter
    //
    
    private void fileClicked (File file, boolean warnIfExists)
    {
        if (file == null)
            return;
        
        // A folder with that name already exists
        
        if (file.isDirectory())
        {
            String fName = file.getName();
            fName = StringFormat.withFormat(sDirExistsMsg, fName);
            AlertWindow alert = new AlertWindow(sDirExistsTitle, fName, false);
            alert.show();
            return;
        }
        
        if (warnIfExists && file.exists())
        {   
            String fName = file.getName();
            fName = StringFormat.withFormat(sFileExistsReplace, fName);
            
            AlertWindow alert = new AlertWindow(
                    sFileExistsTitle, fName, true);
            
            alert.setForceNoButtons(true);
            alert.setDefaultFrameButton(TOP_POSITION1);
            alert.addFrameButton(0,
                                 sReplaceButtonTitle,
                                 this,
                                 ResourceEvents.ID_SAVE_FILE_REPLACE_EXISTING_FILE_EVENT,
                                 0, 0,
                                 file,
                                 '\u0002',
                                 0, 0);
            alert.show();
        }
        else
        {
            hide();
            triggerEventWithArg(mOKEvent, file);
        }        
    }
    
    //
    // Rescan files if a storage volume was added
    //
    
    private void storageVolumeChanged (int what, String mount)
    {
        if (mount == null)
            return;
        
        switch (what)
        {
            // Volume mounted
            case EventType.WHAT_STORAGE_DEVICE_MOUNTED:
            {
                try
                {
                    MountPoint point = StorageManager.findMountByPath(mount);
                    
                    if (point != null && point.isRemovable())
                    {
                        File folder = mParentFolder;
                        
                        if (folder == null)
                        {
                            folder = getLastDirForApp();
                            
                            if (folder == null)
                            {
                                folder = new File(point.getPath());
                            }
                        }
                        
                        scanFolder(folder);
                    }
                }
                catch (Exception e)
                {
                }
                break;
            }
            // USB storage mode entered
            case EventType.WHAT_STORAGE_DEVICE_PUBLISHED:
            {
                mUSBStorageModeActive = true;
                break;
            }
            // USB storage mode exited
            case EventType.WHAT_STORAGE_DEVICE_UNPUBLISHED:
            {
                mUSBStorageModeActive = false;
                break;
            }
            case EventType.WHAT_STORAGE_DEVICE_UNMOUNTED:
            {
                hide();
                triggerEvent(mCancelEvent);
                break;
            }
        }
    }
    
/// Event Triggers ///
     
    private static void triggerEventWithArg (Event event, Object arg)
    {
        if (event != null && event.target != null) {
            Event e = new Event(event);
            e.argument = arg;
            e.target.sendEvent(e);
        }
    }
    
    private static void triggerEvent (Event event)
    {
        if (event != null && event.target != null) {
            Event e = new Event(event);
            e.target.sendEvent(e);
        }
    }
    
/// Event Get/Set

    public Event getOKEvent () { return mOKEvent; }
    public void setOKEvent (Event event) { mOKEvent = event; }
    public Event getCancelEvent () { return mCancelEvent; }
    public void setCancelEvent (Event event) { mCancelEvent = event; }
    
/// Parent Folder
    public File getParentFolder () { return mParentFolder; }
    public void setParentFolder (File folder) 
    { 
        if (folder != null && folder.isDirectory())
        {
            mParentFolder = folder; 
            scanFolder(mParentFolder);
        }
    }
    
/// DynamicUI Stuff ///

    private static class SaveFileDialogFactory extends Factory
    {
    	public SaveFileDialogFactory () {}

    	public View createView (String id)
        {
    		if (id.endsWith("SaveFileDialog"))
            {
                return new SaveFileDialog();
            }
    		return super.createView(id);
        }
    }
    
/// Initialization ///
    
    static 
    {
        sFileIcon = Bitmaps.get(sFileIconID);
        sFolderIcon = Bitmaps.get(sFolderIconID);
        sSDCardIcon = Bitmaps.get(sSDCardIconID);
        sNewFolderButtonTitle = Strings.get(sNewFolderButtonTitleID);
        sSaveButtonTitle = Strings.get(sSaveButtonTitleID);
        sReplaceButtonTitle = Strings.get(sReplaceButtonTitleID);
        sDirExistsTitle = Strings.get(sDirExistsTitleID);
        sDirExistsMsg = Strings.get(sDirExistsMsgID);
        sFileExistsTitle = Strings.get(sFileExistsTitleID);
        sFileExistsReplace = Strings.get(sFileExistsReplaceID);
    }


}
