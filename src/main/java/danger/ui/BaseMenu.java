package danger.ui;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.text.CollationKey;
import danger.text.CollationKeyUtils;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.text.span.CharacterSpan;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

/**
 * <code>BaseMenu</code> holds the items and the state of a menu.
 */
public abstract class BaseMenu extends Control
{
	static final int MENU_ARROWS_WIDTH = 7;
	static final int MENU_ARROWS_ARROW_HEIGHT = 4;
	static final int MENU_ARROWS_TOTAL_HEIGHT = MENU_ARROWS_ARROW_HEIGHT * 2 + 2;

	public BaseMenu() {
		this(null, false);
	}
	
	public BaseMenu(String title) {
		this(title, false);
	}
	
	/**
	 * Create a new menu with the given title.
	 * 
	 * @param title the title of the menu
	 * @param showTitle determines whether the title of the Menu will be 
	 *           displayed.
	 */
	public BaseMenu(String title, boolean showTitle) {
		super(title);
        
		mItems = new Vector();
        setShowTitle(showTitle);
        setDefaultSelectionToFirstMenuItem(true);
		setAutoHideIfIdle(true);
		mCheckedIcon = Bitmaps.get(BitmapIDs.ID_CHECK_MARK);
		mMarkedIcon = Bitmaps.get(BitmapIDs.ID_MENU_MARK);
		setFlag(INVERT_CHECKED_ICON, true);
	}
    
    //-----------------------------------------------------------------------------
    //--------------------------- Font change support ---------------------------
    //-----------------------------------------------------------------------------
    /**
     * @see danger.ui.Control#onSystemFontChangedInternal
     */
    public void onSystemFontChangedInternal(int which) {
        int count = itemCount();
        for (int i = 0; i < count; i++) {
            MenuItem mi = getItem(i);
            mi.handleSystemFontChanged();
        }
        super.onSystemFontChangedInternal(which);
    }

    /**
     * @see danger.ui.Control#onStyleChanged
     */
    protected void onStyleChanged(int styleType) {
        // only the two menu font styles are passed on to the items
        if (styleType == 73 || styleType == 74) {
            Font font = getStyleFont(styleType);
            int count = itemCount();
            for (int i = 0; i < count; i++) {
                MenuItem mi = getItem(i);
                mi.setStyleFont(styleType, font);
            }
        }
     }
    
    //---------------------------------------------------------------------------------
    //------------------ Adding/Creating items from Resources ---------------
    //---------------------------------------------------------------------------------

    boolean selectionChanged() { return true; }
	boolean containsItem(MenuItem mItem) { return mItems.contains(mItem); }
	
	/**
	 * Allocates space for item ids from 1 up to the given maximum.
	 * 
	 * @see #getItemWithID
	 * @see #addItem(String, int, int, Object, Listener, int)
	 */	
	public final void setMaxItemID(int maxItemId) {
		if (maxItemId <= 0) throw new IllegalArgumentException("id == " + maxItemId);
		mIDMap = new MenuItem[maxItemId + 1];
		mMaxID = maxItemId;
	}
	
	public final int itemCount() {
		return mItems.size();
	}
	
	public final void addFromResource(ResourceDatabase rdb, int menuResID) {
		addFromResource(rdb, menuResID, null);
	}
	
	public final void addFromResource(ResourceDatabase rdb, int menuResID, 
														Listener menuListener)
	{
        addFromResource(rdb, menuResID, menuListener, null);
	}
    
	public final void addFromResource(ResourceDatabase rdb, int menuResID, 
                                      Listener menuListener, Window curWindow)
	{
		rdb.addToMenuFromResource(this, menuResID, menuListener, curWindow);
	}
	
	public final void addItemFromResource(ResourceDatabase rdb, int menuResID,
                                          int menuItemID, 
                                          Listener menuItemListener) 
	{
		addItemFromResource(rdb, menuResID, menuItemID, 0, null, menuItemListener);
	}
		
	public final void addItemFromResource(ResourceDatabase rdb, int menuResID,
                                          int menuItemID, int iconNo,
                                          Object userObj, Listener itemListener)
	{
		rdb.addMenuItemFromResource(this, menuResID, menuItemID, iconNo, 
									userObj, itemListener);
	}
	
	//---------------------------------------------------------------------------------
	//------------------ Adding/Creating items at runtime------------------------------
	//---------------------------------------------------------------------------------
	
	public final void addDivider(int id) {
		if (id < 0 || id > mMaxID) throw new IllegalArgumentException("id == " + id);
		MenuItem mi = new MenuItem();
		mi.makeDivider();
		addItem(mi, id);
	}
	
	public final void addDivider() {
		MenuItem mi = new MenuItem();
		mi.makeDivider();
		mItems.addElement(mi);
	}
	
	public final void addDividerAtPosition(int pos) {
		MenuItem mi = new MenuItem();
		mi.makeDivider();
		mItems.insertElementAt(mi, pos);
	}
	
    // use resources instead, wherever possible
	public final MenuItem addItem(String menuLabel, int menuItemID, int cmd,
                                  Object userObj, Listener itemListener, int pos) 
	{
        return addItem(menuLabel, menuItemID, 0, cmd, userObj, itemListener, pos);
	}
	
    // use resources instead, wherever possible
	public final MenuItem addItem(CharSequence menuLabel, int menuItemID, int cmd,
                                  Object userObj, Listener itemListener, int pos) 
	{
        return addItem(menuLabel, menuItemID, 0, cmd, userObj, itemListener, pos);
	}

    // use resources instead, wherever possible
	public final MenuItem addItem(String menuLabel, int menuItemID, 
                                  int itemIconNo, int cmd, Object userObj, 
                                  Listener itemListener, int indexIntoMenu) 
	{
		MenuItem mi = 
			new MenuItem(menuLabel, menuItemID, itemIconNo, cmd, userObj, itemListener);

		return addItem(mi, indexIntoMenu);
	}
    
    // use resources instead, wherever possible
	public final MenuItem addItem(CharSequence menuLabel, int menuItemID, 
                                  int itemIconNo, int cmd, Object userObj, 
                                  Listener itemListener, int indexIntoMenu) 
	{
		MenuItem mi = 
			new MenuItem(menuLabel, menuItemID, itemIconNo, cmd, userObj, itemListener);

		return addItem(mi, indexIntoMenu);
	}
	
	public final MenuItem addItem(String itemLabel, int itemID, int itemIconNo,
                                  Object userObj, Listener itemListener)
	{
		MenuItem mi = new MenuItem(itemLabel, itemID, itemIconNo, userObj, itemListener);
		return addItem(mi);
	}

	public final MenuItem addItem(CharSequence itemLabel, int itemID, int itemIconNo,
                                  Object userObj, Listener itemListener)
	{
		MenuItem mi = new MenuItem(itemLabel, itemID, itemIconNo, userObj, itemListener);
		return addItem(mi);
	}

	public final MenuItem addItem(String menuLabel, int progID) {
		MenuItem mi = new MenuItem(menuLabel, progID, 0, null, null);
		return addItem(mi);
	}
	
	public final MenuItem addItem(CharSequence menuLabel, int progID) {
		MenuItem mi = new MenuItem(menuLabel, progID, 0, null, null);
		return addItem(mi);
	}
    
	public final MenuItem addItem(CharSequence menuLabel, Listener el, String method) 
	{
		MenuItem mi = new MenuItem(menuLabel);
		mi.setEventMethod(el, method);
		return addItem(mi);
	}

	public final MenuItem addItem(String menuLabel) {
		MenuItem mi = new MenuItem(menuLabel);
		return addItem(mi);
	}
    
	public final MenuItem addItem(CharSequence menuLabel) {
		MenuItem mi = new MenuItem(menuLabel);
		return addItem(mi);
	}
	
	public final MenuItem addItem(MenuItem mi) {
		if (mi == null) throw new NullPointerException("m == null");
		mItems.addElement(mi);
		
		if (mValue == -1) mValue = 0; // this is the first item, select it.
		return mi;
	}
	
	public final MenuItem addItem(MenuItem mi, int menuItemID) {
		if (menuItemID < 0 || menuItemID > mMaxID) {
			throw new IllegalArgumentException("id == " + menuItemID);
		}
		if (mi == null) throw new NullPointerException("m == null");
		mItems.addElement(mi);
		
		if (menuItemID > 0) mIDMap[menuItemID] = mi;
		
		if (mValue == -1) mValue = 0; // this is the first item, select it.
		return mi;
	}
	
	public final MenuItem addItemAtPosition(MenuItem mi, int pos) {
		if (mi == null) throw new NullPointerException("m == null");
		mItems.insertElementAt(mi, pos);
		
		if (mValue == -1) mValue = 0; // this is the first item, select it.
		return mi;
	}
	
	public final void addItems(MenuItem[] mItems) {
        int len = mItems.length;
		for (int i = 0; i < len; i++) {
            MenuItem mi = mItems[i];
            if (mi == null) {
                throw new NullPointerException("items[" + i + "] == null");
            }
			this.mItems.addElement(mi);
		}
		if (mValue == -1) mValue = 0; // select the 1st menu item, if nothing is selected
	}
	
	public final void hideItemWithID(int id) {
		MenuItem item = getItemWithIDOrNull(id);
		if (item != null) item.hide();
	}
	
	public final void showItemWithID(int id) {
		MenuItem item = getItemWithIDOrNull(id);
		if (item != null) item.show();
	}
    
    public final void showItemWithID(int id, boolean show) {
        MenuItem item = getItemWithIDOrNull(id);
        if (item != null) item.show(show);
    }
	
	public final void enableItemWithID(int id, boolean enabled) {
		MenuItem item = getItemWithIDOrNull(id);
		if (item != null) item.setEnabled(enabled);
	}

	public final void removeItem(int index) {
		removeItemFromIDMap(getItem(index));
		mItems.removeElementAt(index);
		if (mItems.isEmpty()) mValue = -1;
	}
	
	public final void removeItemWithID(int id) {
		MenuItem mi = getItemWithIDOrNull(id);
		if (mi == null) return;
		removeItemFromIDMap(mi);
		VectorUtils.eqRemoveElement(mItems, mi);
		if (mItems.isEmpty()) mValue = -1;
	}
	
	public final void removeAllItems() {
	    mItems.removeAllElements();
		for (int i = 1; i <= mMaxID; ++i) {
			mIDMap[i] = null;
		}
		mValue = -1;
	}
	
	public final void enterMenu(boolean isSpringLoaded) {
        int flags = 0;
        if (isSpringLoaded) flags |= WITH_WIDGET_HELD;
		enterMenu(flags);
    }
		
	public final void enterMenu(int flags) {
		setSpringLoaded((flags & WITH_WIDGET_HELD) != 0);
		setIgnoreFirstKeyUp((flags & WITH_KEY_HELD) != 0);
		enterMenu();
	}
		
	public void enterMenu() {}
	
	public void enterSubmenuForShortcut(char shortcut) {}

	public void exitMenu(boolean sendSelectedEvent) {}
	
	public final MenuItem getItemWithID(int id) {
		try {
			MenuItem item = mIDMap[id];
			if (item != null) return item;
		}
		catch (IndexOutOfBoundsException e) {}
		
		throw new IllegalArgumentException("id == " + id);
	}
	
	public final MenuItem getItemWithIDOrNull(int id) {
		try {
			return mIDMap[id];
		}
		catch (IndexOutOfBoundsException e) {
			return null;
		}
	}
	
	public final MenuItem getItem(int index) {
		return (MenuItem)mItems.elementAt(index);
	}
	
	public final void uncheckAll() {
		int count = mItems.size();
		for (int i = 0; i < count; ++i) {
			MenuItem mi = (MenuItem)mItems.elementAt(i);
			mi.uncheck();
		}
	}
    
    /**
     * Equivalent to <code>setCheckedIcon(bmp, false)</code>.
     * @param bmp The new check mark bitmap.
     */
    public final void setCheckedIcon(Bitmap bmp) {
        setCheckedIcon(bmp, false);
    }
	
    /**
     * Sets the bitmap to be used as a check mark when a menu item is
     * checked, together with the flag telling whether it should be
     * drawn inverted.
     * @param bmp The new check mark bitmap.
     * @param invert The <code>invertColors</code> flag that should be used
     *      when drawing the checkmark.
     */
	public final void setCheckedIcon(Bitmap bmp, boolean invert) {
		mCheckedIcon = bmp;
        setFlag(INVERT_CHECKED_ICON, invert);
	}
	
	public final Bitmap getCheckedIcon() {
		return mCheckedIcon;
	}
	
	public final void unmarkAll() {
		int count = mItems.size();
		for (int i = 0; i < count; ++i) {
			MenuItem mi = (MenuItem)mItems.elementAt(i);
			mi.unmark();
		}
	}    
    
    /**
     * Equivalent to <code>setMarkedIcon(bmp, false)</code>.
     * @param bmp The new mark bitmap.
     */
    public final void setMarkedIcon(Bitmap bmp) {
        setMarkedIcon(bmp, false);
    }
    
    /**
     * Sets the bitmap to be used as a mark when a menu item is
     * marked, together with the flag telling whether it should be
     * drawn inverted.
	 * @param bmp The new marker bitmap.
     * @param invert The <code>invertColors</code> flag that should be
     *      used when drawing the mark.
     */
	public final void setMarkedIcon(Bitmap bmp, boolean invert) {
		mMarkedIcon = bmp;
        setFlag(INVERT_MARKED_ICON, invert);
	}
	
	public final Bitmap getMarkedIcon() {
		return mMarkedIcon;
	}	
	
	public final void setShowTitle(boolean showTitle) {
		setFlag(SHOW_TITLE, showTitle);
	}
	
	public final boolean getShowTitle() {
		return ((mFlags & SHOW_TITLE) != 0);
	}
	
	/**
	 * If true, when entering a Menu, the default selection is the first menu item. 
	 * Otherwise, it is none.  Default is true (i.e. it is set to the first item.)
	 */
	public final void setDefaultSelectionToFirstMenuItem(boolean val) {  
		setFlag(DEFAULT_SELECTION_TO_FIRST_MENU_ITEM, val);
	}

	public final boolean isDefaultSelectionFirstMenuItem() {
		return ((mFlags & DEFAULT_SELECTION_TO_FIRST_MENU_ITEM) != 0);
	}
	
	/**
	 * If true, an idle menu will automatically hide itself. True is default.
	 */
	public final void setAutoHideIfIdle(boolean val) {  
		setFlag(AUTO_HIDE_IF_IDLE, val);
	}
	
	public final boolean getAutoHideIfIdle() {
		return ((mFlags & AUTO_HIDE_IF_IDLE) != 0);
	}
		
	public final void setSubmenu(boolean val) {  
		setFlag(IS_SUBMENU, val);
	}
	
	public final boolean isSubmenu() {
		return ((mFlags & IS_SUBMENU) != 0);
	}
	
	public final void setEllipsizeTruncatedMenuText(boolean val) {  
		setFlag(ELLIPSIZE_TRUNCATED_MENU_TEXT, val);
	}

	public final boolean getEllipsizeTruncatedMenuText() {
		return ((mFlags & ELLIPSIZE_TRUNCATED_MENU_TEXT) != 0);
	}
		
	public boolean matchAndDispatchShortcut(char shortcutToMatch, Event eventToDispatch) {
		return false; 
	}

	public boolean matchAndDispatchNonMenuShortcut(char shortcutToMatch, Event e) {
		return false; 
	}
	
	public boolean isShortcutForSubmenu(char shortcutToMatch) { 
		final MenuItem mi = getItemFromShortcut(shortcutToMatch);
		return (mi != null && mi.hasSubmenu());
	}
	
	public final void setListenerForAllItems(Listener l) {
		int count = mItems.size();
		for (int i = 0; i < count; ++i) {
			MenuItem mi = (MenuItem)mItems.elementAt(i);
			mi.setListener(l);
			if (mi.hasSubmenu()) {
				mi.getSubMenu().setListenerForAllItems(l);
			}
		}
	}
	
	/**
	 * Sets an Event to send whenever the selection changes.
	 */
	public final void setSelectionChangedListener(Listener l, int event) {
		mSelectionChangedListener = l;
		mSelectionChangedEvent = event;
	}
	
	public final void sendSelectionChangedEvent() {
		MenuItem item = getSelectedItem();
		if (mSelectionChangedListener == null) return;
		else sendEventToWindow(new Event(mSelectionChangedListener, 
			mSelectionChangedEvent, mValue, 0, item));
	}
	
	public Window getOwnerWindow() {
		return getWindow();
	}
	
	/**
	 * Determines whether the owner window of this Menu is considered active:
	 * it is missing, a dialog, the front window of the current application
	 * or the active application window.
	 */
	public final boolean ownerWindowIsActive() {
		Window w = getOwnerWindow();
		if (w == null) return true;
		else if (w instanceof DialogWindow) {
			// dialog windows are always treated as active
			return true;
		} else if (Application.getCurrentApp().getFrontWindow() == w) {
			return true;
		} else if (Screen.getActiveAppWindow() == w) {
			return true;
		} else return false;
	}
	
    /**
     * This method can throw ClassCastException if there are Objects in the
     * Menu that do not implement the Comparable interface.
     */
	@SuppressWarnings("unchecked") public final void sortMenuItems() {
		Collections.sort(mItems);
	}
    
	/**
	 * Sorts the items by their titles using the default collator.
	 *
	 * @see danger.util.Collections
	 */
	public final void collateMenuItems() {
		Collections.sort(mItems, new MenuItemComparator());
	}

    /** see if the submenu of any item of this menu is visible */
    public final boolean hasVisibleSubmenu()
    {
        int count = mItems.size();
        for (int i = 0; i < count; ++i) {
            MenuItem item = (MenuItem)mItems.elementAt(i);
            if (item.submenuIsVisible()) {
                return true;
            }
        }
        return false;
    }
	
	public final MenuItem getSelectedItem() {
		if (mCurrentSelection == -1) return null;
		else return (MenuItem)mItems.elementAt(mCurrentSelection);
	}
	
	public final int getSelectedItemID() {
		return getIDOfItem(getSelectedItem());
	}
	
	/**
	 * Add link manipulation options to this menu.  The method is
	 * designed to aid in adding the menu of options for the focused LinkTextBox.
	 *
	 * @param window A window object.  The focused view of this window will be examined.
	 * If there is a currently focused LinkTextBox, its options menu is set as the
	 * submenu of the link options item created by this method.
	 */
	public final MenuItem addLinkOptionItems(Window window) {
		return addLinkOptionItems(window, 0);
	}
	
	/**
	 * Add link manipulation options to this menu with the given item id.  The method is
	 * designed to aid in adding the menu of options for the focused LinkTextBox.
	 *
	 * @param window A window object.  The focused view of this window will be examined.
	 * If there is a currently focused LinkTextBox, its options menu is set as the
	 * submenu of the link options item created by this method.
	 */
	public final MenuItem addLinkOptionItems(Window window, int id) {
		MenuItem item = addItem(Strings.get(SystemStrings.ID_LINK_OPTIONS), 0, 0, null, null, id);
		View linkText = findFocusedLinkText(window);
		
		if (linkText == null) {
			item.disable();
		} else {
			Menu linkMenu = ((LinkTextBox)linkText).getLinkOptionsMenu();
			if (linkMenu == null) {
				item.disable();
			} else {
				item.addSubMenu(linkMenu);
			}
		}
		return item;
	}
	
	/**
	 * Update the link options item of this menu.  The method is
	 * designed to aid in adding the menu of options for the focused LinkTextBox.
	 *
	 * @param window A window object.  The focused view of this window will be examined.
	 * If there is a currently focused LinkTextBox, its options menu is set as the
	 * submenu of the existing link options item.
	 */
	public final MenuItem updateLinkOptionItems(Window window) {
		// first, is the menu item we had before still there?
		if (sLinkOptionsItemTitle == null) {
			sLinkOptionsItemTitle = Strings.get(SystemStrings.ID_LINK_OPTIONS);
		}
		
		MenuItem item = null;
		
		if (mLastLinkOptionsItem >= 0 && mLastLinkOptionsItem < itemCount()) {
			item = getItem(mLastLinkOptionsItem);			
			if (!sLinkOptionsItemTitle.equals(item.getTitle())) {
				item = null;
			}
		}
		
		if (item == null) {
			int pos = indexOfItem(sLinkOptionsItemTitle);
			if (pos == -1) {
				return null;
			} else {
				item = getItem(pos);
				mLastLinkOptionsItem = pos;
			}
		}
		
		View linkText = findFocusedLinkText(window);
		
		if (linkText == null) {
			item.disable();
		} else {
			Menu linkMenu = ((LinkTextBox)linkText).getLinkOptionsMenu();
			if (linkMenu == null) {
				item.disable();
				item.setShortcutLabel(null);
			} else {
				item.addSubMenu(linkMenu);
				item.enable();
				item.setShortcutLabel(
					Shortcut.makeShortcutLabel('\u0007', 1));
			}
		}
		return item;
	}
	
	/**
	 * Add text manipulation options to this menu.  The method is
	 * designed to aid in adding the menu of options for the focused SelectTextBox.
	 *
	 * @param window A window object.  The focused view of this window will be examined.
	 * If there is a currently focused SelectTextBox, its edit menu is set as the
	 * submenu of an "edit" item created by this method.
	 */
	public final MenuItem addTextEditItems(Window window) {
		return addTextEditItems(window, 0);
	}
	
	/**
	 * Add text manipulation options to this menu with the given item id.  The method is
	 * designed to aid in adding the menu of options for the focused SelectTextBox.
	 *
	 * @param window A window object.  The focused view of this window will be examined.
	 * If there is a currently focused SelectTextBox, its edit menu is set as the
	 * submenu of an "edit" item created by this method.
	 */
	public final MenuItem addTextEditItems(Window window, int id) {
		MenuItem item = addItem(Strings.get(SystemStrings.ID_TEXT_EDIT), 0, 0, null, null, id);
		View selectText = findFocusedSelectTextBox(window);
		
		if (selectText == null) {
			item.disable();
		} else {
			Menu textEditMenu = ((SelectTextBox)selectText).getTextEditMenu();
			item.addSubMenu(textEditMenu);
		}
		return item;
	}	

	/**
	 * Update the text edit item of this menu.  The method is
	 * designed to aid in adding the menu of options for the focused SelectTextBox.
	 *
	 * @param window A window object.  The focused view of this window will be examined.
	 * If there is a currently focused SelectTextBox, its edit menu is set as the
	 * submenu of the existing "edit" item.
	 */
	public final MenuItem updateTextEditItems(Window window) {
		// first, is the menu item we had before still there?
		if (sEditTextItemTitle == null) {
			sEditTextItemTitle = Strings.get(SystemStrings.ID_TEXT_EDIT);
		}
		
		MenuItem item = null;
		
		if (mLastEditTextItem >= 0 && mLastEditTextItem < itemCount()) {
			item = getItem(mLastEditTextItem);			
			if (!sEditTextItemTitle.equals(item.getTitle())) {
				item = null;
			}
		}
		
		if (item == null) {
			int pos = indexOfItem(sEditTextItemTitle);
			if (pos == -1) {
				return null;
			} else {
				item = getItem(pos);
				mLastEditTextItem = pos;
			}
		}

		View selectText = findFocusedSelectTextBox(window);
		
		if (selectText == null) {
			item.disable();
			item.setShortcutLabel(null);
		} else {
			item.addSubMenu(((SelectTextBox)selectText).getTextEditMenu());
			item.enable();
			item.setShortcutLabel(Shortcut.makeShortcutLabel('\u0007', 1));
		}
		return item;
	}
	
	// returns null if there is no such item
	public final MenuItem getItemFromShortcut(char shortcut) {
		shortcut = Character.toUpperCase(shortcut);
		int count = mItems.size();
		for (int i = 0; i < count; ++i) {
			MenuItem item = (MenuItem)mItems.elementAt(i);
			if (item.getShortcut() == shortcut) return item;
			if (item.hasSubmenu()) {
				Menu m = item.getSubMenu();
				if (m.isShortcutForSubmenu(shortcut)) { 
					return m.getItemFromShortcut(shortcut);
				}
			}	
		}
		return null;
	}
	
	public final int indexOfItem(MenuItem mit) {
		return VectorUtils.eqIndexOf(mItems, mit);
	}
	
	public final int indexOfItem(String label) {
		int count = mItems.size();
		for (int i = 0; i < count; ++i) {
			MenuItem item = (MenuItem)mItems.elementAt(i);
			if (label.equals(item.getTitle())) return i; 
		}
		return -1;
	}
	
	public final int getIDOfItem(MenuItem mit) {
		for (int i = 1; i <= mMaxID; ++i) {
			if (mIDMap[i] == mit) return i;
		}
		return 0;
	}
	
	MenuItem getItemOrParentOfItem(MenuItem mit) {
		int count = itemCount();
		for (int i = 0; i < count; ++i) {
			MenuItem item = getItem(i);
			if (item == mit) return mit;
			if (item.hasSubmenu()) {
				Menu sub = item.getSubMenu();
				if (sub.getItemOrParentOfItem(mit) != null) return item;
			}
		}
		return null;
	}
	
	//
	// Implementation methods
	//
	
    private MenuItem[] mIDMap;
	private int mMaxID = 0;
	
	private Vector mItems;
	
	int mCurrentSelection; // the current menu selection
	BaseMenuWindow mParentWindow;
    
	private static final int SHOW_TITLE                  = 0x0001;
	private static final int SPRING_LOADED               = 0x0002;
	private static final int DEFAULT_SELECTION_TO_FIRST_MENU_ITEM= 0x0004;
	private static final int AUTO_HIDE_IF_IDLE           = 0x0008;
	private static final int IS_SUBMENU                  = 0x0010; 
	private static final int IS_CENTERED_IN_PARENT       = 0x0020;
	private static final int ELLIPSIZE_TRUNCATED_MENU_TEXT  = 0x0040;
	private static final int IGNORE_FIRST_KEY_UP            = 0x0080;
	private static final int INVERT_CHECKED_ICON            = 0x0100;
	private static final int INVERT_MARKED_ICON             = 0x0200;
	
	private int mFlags;
    
	private Listener mSelectionChangedListener;
	private int mSelectionChangedEvent;
    
	private Bitmap mCheckedIcon;
	private Bitmap mMarkedIcon;
	
	int mDividerHeight;
	
	private class MenuItemComparator implements Comparator {
		private Collator mCollator;
		public MenuItemComparator() {
			super();
			mCollator = Collator.getInstance();
		}
		public int compare(Object o1, Object o2) {
			String leftText = ((MenuItem)o1).getTitle();
			String rightText = ((MenuItem)o2).getTitle();
			return mCollator.compare(leftText, rightText);
		}
	}

	final void setSpringLoaded(boolean isSpringLoaded) {
        setFlag(SPRING_LOADED, isSpringLoaded);
	}

	final void setIgnoreFirstKeyUp(boolean ignore) {
        setFlag(IGNORE_FIRST_KEY_UP, ignore);
    }

	final void calcMenuSize(Rect gotBounds) { 
		int wide;
		
		Font f = mStyle.getMenuFont(true);
		
		int y = 0; 
		
		int x = 0;
        CharSequence sequence = getTitleSequence();
		wide = CharacterSpan.Series.getWidth(f, sequence);

		wide += 16 + MENU_ARROWS_WIDTH;
		
		x = wide;
		
		int high = 2;
		high += f.getAscent() + f.getDescent() + 1;
		
		gotBounds.left = 0;
		gotBounds.top = 0;
		gotBounds.right = x;
		gotBounds.bottom = y + high;

	}
		
	private final void removeItemFromIDMap(MenuItem mi) {
		for (int i = 1; i <= mMaxID; ++i) {
			if (mIDMap[i] == mi) {
				mIDMap[i] = null;
				break;
			}
		}
	}

	private View findFocusedSelectTextBox(Window w) {
		View linkText;
		
		if (w == null) return null;
		
		linkText = w.getFocusedChild();
		
		for (;;) {
			if (linkText == null) return null;
			if (!linkText.isEnabled()) return null;
			if (!linkText.isVisible()) return null;
			if (!(linkText instanceof Container)) break;
			Container cont = (Container)linkText;
			View next = cont.getFocusedChild();
			if (next == null) break;
			else linkText = next;
		}
		
		if (linkText instanceof SelectTextBox) return linkText;
		return null;
	}
	
	private View findFocusedLinkText(Window w) {
		View linkText;
		
		if (w == null) return null;
		
		linkText = w.getFocusedChild();
		
		for (;;) {
			if (linkText == null) return null;
			if (!linkText.isEnabled()) return null;
			if (!linkText.isVisible()) return null;
			if (!(linkText instanceof Container)) break;
			Container cont = (Container)linkText;
			View next = cont.getFocusedChild();
			if (next == null) break;
			else linkText = next;
		}
		
		if (linkText instanceof LinkTextBox) return linkText;
		return null;
	}
	
	private final void setFlag(int flag, boolean val) {
        if (val) {
            mFlags |= flag;
        } else {
            mFlags &= ~flag;
        }
	}
	
	final boolean getInvertCheckedIcon() {
		return ((mFlags & INVERT_CHECKED_ICON) != 0);
	}

    final boolean getInvertMarkedIcon() {
		return ((mFlags & INVERT_MARKED_ICON) != 0);
	}
	
	final boolean isSpringLoaded() {
		return (0 != (mFlags & SPRING_LOADED));
	}
	
	final boolean ignoreFirstKeyUp() {
		return (0 != (mFlags & IGNORE_FIRST_KEY_UP));
	}
	
	final boolean isCenteredInParent() {
		return ((mFlags & IS_CENTERED_IN_PARENT) != 0);
	}
	
	final void setCenteredInParent(boolean val) {
		setFlag(IS_CENTERED_IN_PARENT, val);
	}
		
	int getPrefixSelection(String strPrefix, int start) {
		final DangerCollator c = (DangerCollator)DangerCollator.getInstance();
		
		CollationKey ckey = c.getCollationKey(strPrefix, Collator.PRIMARY | Collator.IDENTICAL);
		if (CollationKeyUtils.getBase(ckey).equals("") &&
			CollationKeyUtils.getAccent(ckey).equals("") &&
			CollationKeyUtils.getCase(ckey).equals("") &&
			CollationKeyUtils.getPunctuation(ckey).equals("")) {
			
			return -1;
		}
		
		int pos = -1;
		int end;
		int count = itemCount();
				
		if (strPrefix.length() > 1) {
			// start matching at the currently selected item
			end = (start + count - 1) % count;
		} else {
			end = start;
			start = (start + 1) % count; // skip currently selected item
		}
		
		int i = start;
		for (;;) {
			MenuItem mi = getItem(i);
				
			if (!mi.isDivider() && 
				!mi.isDisabled() && !mi.isHidden() && 
				c.startsWith(mi.getTitle(), strPrefix, Collator.PRIMARY | Collator.IDENTICAL))
			{
					pos = i;
					break;
			} else if (i == end) {
				break;
			}
			i = (i + 1) % count;
		}
			
		return pos;
	}

    public void setMaxToolTipLines(int numLines)
    {
        mMaxToolTipLines = numLines;
    }

	private int mLastEditTextItem = -1; // for optimization with updateTextEditItems
	private int mLastLinkOptionsItem = -1;
	private static String sEditTextItemTitle;
	private static String sLinkOptionsItemTitle;
	
	int mMaxToolTipLines;

    /** Pass this flag to {@link #enterMenu(int)} to set its springLoaded flag. */
    public static final int WITH_WIDGET_HELD = (1 << 0);

    /**
     * Pass this flag to {@link #enterMenu(int)} to set its ignoreFirstKeyUp
     * flag.
     */
    public static final int WITH_KEY_HELD = (1 << 1);
}
