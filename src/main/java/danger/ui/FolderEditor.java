/*
 * Manages a user-editable list of items shown beside a fixed list, inside a screen window. The
 * constructor loads the action menu from system resources and creates a FoldersView, but the
 * header, static list and custom list arrive later through setters. Keys, widget clicks and menu
 * events become add, edit and delete events posted to this window. In receiveEvent, an event whose
 * data is 0 opens a dialog or confirmation alert. Any other event is forwarded to the listener
 * with the command codes from setEvents and the event's argument, so setListener and setEvents
 * must be called before that happens.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.util.TextInputFilter;

public class FolderEditor extends ScreenWindow
{
    private FoldersView	mView;
    private View	mHeaderView;
    private ListView	mStaticList;
    ListView		mCustomList;
    private String	mItemName;
    private String	mNewItemName;
    private String	mEditItemName;
    private Bitmap	mIcon;
    boolean		mAutoText;

    public FolderEditor(String itemName,
                        String title,
                        Bitmap icon)
    {
        // The new-item and edit titles are the system strings for "new" and "edit", each followed
        // by a space and itemName.
        this(itemName, title,
             Strings.get(SystemStrings.ID_NEW) + ' ' + itemName,
             Strings.get(SystemStrings.ID_EDIT)+ ' ' + itemName, icon);
    }
    public FolderEditor(String itemName,
                        String title,
                        String newItemName,
                        String editItemName,
                        Bitmap icon)
    {
        // A null source menu makes the main constructor remove action menu items 2 and 3.
        this(itemName, title, newItemName, editItemName, icon, null);
    }

    /** 
     * creates a new FolderEditor
     *
     * @param itemName A word naming the items you are editing, used as the
     * title text of the delete confirmation.  (For example, "Folder")
     *
     * @param title The title of the window
     *
     * @param newItemName The name of the "New Item" option, which will appear in the menu
     *
     * @param editItemName The title used for the edit dialog
     *
     * @param icon The icon of the window and its dialogs
     *
     * @param sourceMenu An optional menu added as a submenu of the action menu;
     * when null, the related menu items are removed.
     */
    public FolderEditor(String  itemName, String  title, String  newItemName,
                        String  editItemName, Bitmap	icon, Menu	sourceMenu)
    {
        Menu actionMenu = getActionMenu();
        setTitle(title);
        setIcon(icon);
        mItemName = itemName;
        mNewItemName = newItemName;
        mEditItemName = editItemName;
        mIcon = icon;
        actionMenu.addFromResource(ResourceDatabase.getSystemResources(),
                                   ResourceIDs.ID_FOLDER_EDITOR_MENU,
                                   this);
        // Item 1 opens the add dialog, so its title is the new-item name followed by an ellipsis
        // character.
        actionMenu.getItemWithID(1).setTitle(mNewItemName+'\u2026');
        if (sourceMenu == null) {
            actionMenu.removeItemWithID(2);
            actionMenu.removeItemWithID(3);
        } else {
            actionMenu.getItemWithID(3).addSubMenu(sourceMenu);
        }
        mView = new FoldersView();
        mView.setPosition(0,0);
        mView.setActualSize(getWidth(),getHeight());
        addChild(mView);
        // All three views are still null here, so init returns without laying anything out; layout
        // happens once the setters have supplied all three.
        mView.init(mHeaderView, mStaticList, mCustomList);
        mView.show();
        setFocusedChild(mView);
    }

    /**
     * Needs the custom list to be set. Delete is enabled only while a custom item is selected. Add
     * stays enabled while the item count is below mMaxCustomItems: with a limit of 5, four items
     * leave it enabled and five disable it.
     */
    public void adjustActionMenuState(Menu menu)
    {
        if (mCustomList.getSelectedItem() == null) {
            menu.getItem(MENU_DELETE_ENTRY).disable();
        } else {
            menu.getItem(MENU_DELETE_ENTRY).enable();
        }
        MenuItem item = menu.getItem(MENU_ADD_ENTRY);
        if (mCustomList.itemCount() < mMaxCustomItems) {
            item.enable();
        } else {
            item.disable();
        }
    }

    /**
     * Each setter reruns init, so the three views can be supplied in any order; whichever call
     * fills the last gap performs the layout.
     */
    public void setHeaderView(View w)
    {
        mHeaderView = w;
        w.setAcceptFocus(false);
        mView.init(mHeaderView, mStaticList, mCustomList);
    }

    public void setStaticList(ListView l)
    {
        mStaticList = l;
        mStaticList.setAcceptFocus(false);
        mView.init(mHeaderView, mStaticList, mCustomList);
    }

    public void setCustomList(ListView l)
    {
        mCustomList = l;
        mView.init(mHeaderView, mStaticList, mCustomList);
    }

    /**
     * Widget id -2 posts an edit command only when a custom item is selected; otherwise the break
     * passes the event to the superclass.
     */
    public boolean eventWidgetUp(int id, Event event)
    {
        switch (id) {
        case -2:
            if (mCustomList.getSelectedItem() == null) {
                break;
            }
            sendEventToWindow(new Event(this, FolderEditor.CMD_EDIT_ENTRY));
            return true;

        }
        return super.eventWidgetUp(id, event);
    }

    /**
     * Keys act only while the custom list has a selection: backspace asks to delete and return
     * asks to edit, and every other key is left unhandled.
     */
    public boolean eventKeyUp(char ch, Event event)
    {
        if (mCustomList.getSelectedItem() == null) {
            return false;
        }
        switch (ch) {
        case '\b':
            sendEventToWindow(new Event(this, ResourceEvents.EVENT_DELETE_FOLDER));
            return true;

        case '\r':
            sendEventToWindow(new Event(this, FolderEditor.CMD_EDIT_ENTRY));
            return true;
        }
        return false;
    }

    public boolean receiveEvent(Event event)
    {
        switch (event.type) {

        case ResourceEvents.EVENT_DELETE_FOLDER:
            // Data 0 means the user asked for a delete, so a confirmation is shown first; any
            // other value forwards the delete command and the item argument to the listener.
            if (event.data == 0) {
                displayDeleteDialog();
            } else {
                sendEventToWindow(new Event(mListener, mDeleteCommand, 0,0,
                                            event.argument));
            }
            return true;

        case ResourceEvents.EVENT_NEW_FOLDER:
            if (event.data == 0) {
                // Opens the add dialog; a non-zero event forwards the add command to the listener.
                new AddDialog(mNewItemName, mIcon, this).show();
            } else {
                sendEventToWindow(new Event(mListener, mAddCommand, 0,0,
                                            event.argument));
            }
              // Give focus back to the custom list.
            mView.setFocusedChild(mCustomList);
            return true;

        case FolderEditor.CMD_EDIT_ENTRY:
            if (event.data == 0) {
                // Opens the edit dialog; a non-zero event forwards the edit command and argument
                // to the listener.
                new EditDialog(mEditItemName, mIcon, this).show();
            } else {
                sendEventToWindow(new Event(mListener, mEditCommand, 0,0,
                                            event.argument));
            }
            return true;

        case FolderEditor.CMD_DONE:
            hide();
            return true;
        }
        return super.receiveEvent(event);
    }

    public void hide()
    {
        // If an add dialog is the front window of the current app, it is hidden along with this
        // editor.
        Window front = WindowManager.getFrontWindow(Application.getCurrentApp());
        if (front instanceof AddDialog) {
            front.hide();
        }
        super.hide();
    }

    public void setListener(Listener l) { mListener = l; }
    public void setEvents(int add, int edit,int remove) { 
        mAddCommand = add;
        mEditCommand = edit;
        mDeleteCommand = remove;
    }
    /**
     * This limit is compared with the custom list's item count in adjustActionMenuState.
     */
    public void setMaxCustomItems(int maxItems)
    {
        mMaxCustomItems = maxItems;
    }

    public void setItemInputFilter(TextInputFilter f) { mNameFilter = f; }

    void displayDeleteDialog()
    {
        // Expects a selected item; the key handler and the delete menu state only allow this path
        // when one exists.
        MenuItem item = mCustomList.getSelectedItem();
        AlertWindow w = ResourceDatabase.getSysAlert(ResourceIDs.ID_FOLDER_EDITOR_DELETE_ALERT, this);
        w.setMessageFormatText(item.getTitle());
        w.setTitleFormatText(mItemName);
        // Control 1 of the alert is given a delete event that carries the selected item's event
        // argument.
        w.setEventForControlWithID(1, new Event(ResourceEvents.EVENT_DELETE_FOLDER,
                                                0, 1,
                                                item.getEvent().argument));
        w.show();
    }

    public final void setAutoText(boolean i) { mAutoText = i; }
    public final void setAutoCap(boolean i) { mAutoCap = i; }

            /**
             * Auto-capitalisation defaults to on, whereas mAutoText defaults to false.
             */
            boolean			mAutoCap = true;
    /**
     * The large default keeps Add enabled unless setMaxCustomItems lowers it.
     */
    private int				mMaxCustomItems = 99999;
    TextInputFilter			mNameFilter;
    protected Listener			mListener;
    private int				mAddCommand;
    private int				mEditCommand;
    private int				mDeleteCommand;

    /**
     * The MENU_ values are item positions read with getItem; the CMD_ values are event types that
     * this window handles itself.
     */
    static final int	MENU_ADD_ENTRY = 0;
    static final int	MENU_DELETE_ENTRY = 1;
    static final int	CMD_EDIT_ENTRY = 2;
    static final int	CMD_DONE = 4;
}
