package danger.util;

import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.text.Collator;
import danger.ui.Bitmap;
import danger.ui.FolderView;

import java.util.Comparator;
import java.util.Vector;

/**
 * A Folder is essentially a list of user objects, with
 * a title and other attributes.  A Folder includes methods
 * that pass-through to the underlying Vector.
 */

public class Folder {

	/**
	 * a comparator that compares folders by title, ignoring case
	 */
	public static final Comparator CASE_INSENSITIVE_TITLE_COMPARATOR = 
			new CaseInsensitiveTitleComparator();

	/**
	 * Casts without checking, so comparing against a non-Folder throws ClassCastException;
	 * getTitle never returns null because a null title is stored as "".
	 */
	private static class CaseInsensitiveTitleComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Folder f1 = (Folder)o1;
			Folder f2 = (Folder)o2;
			return f1.getTitle().compareToIgnoreCase(f2.getTitle());
		}
	}

	/**
	 * a comparator that compares folders by title, in normal string ordering
	 */
	public static final Comparator TITLE_COMPARATOR = new TitleComparator();

	private static class TitleComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Folder f1 = (Folder)o1;
			Folder f2 = (Folder)o2;
			return f1.getTitle().compareTo(f2.getTitle());
		}
	}

	/**
	 * a comparator that compares folders by title, using the default collator
	 * to perform locale-sensitive ordering
	 */
	public static final Comparator LOCALE_SENSITIVE_TITLE_COMPARATOR = 
			new LocaleSensitiveTitleComparator();

	/**
	 * Orders titles with the shared default Collator, which is created on first use and then kept
	 * for the life of the class.
	 */
	private static class LocaleSensitiveTitleComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Folder f1 = (Folder)o1;
			Folder f2 = (Folder)o2;
			// Lazy creation is not synchronized, so two threads comparing at once may each build a
			// Collator; either one gives the same ordering.
			if (sCollator == null) {
				sCollator = Collator.getInstance();
			}
			return sCollator.compare(f1.getTitle(), f2.getTitle());
		}

		static private Collator sCollator = null;
	}

	/**
	 * The Inbox folder type.  If you pass this value to setIcons,
	 * the Folder will have an Inbox icon.
	 */
	public static final int INBOX_FOLDER = 1;
	/**
	 * The Sent Items folder type.  If you pass this value to setIcons,
	 * the Folder will have a Sent Items icon.
	 */
	public static final int SENT_FOLDER = 2;
	/**
	 * The Junk folder type.  If you pass this value to setIcons,
	 * the Folder will have a Junk icon.
	 */
	public static final int JUNK_FOLDER = 3;
	/**
	 * The Drafts folder type.  If you pass this value to setIcons,
	 * the Folder will have a Drafts icon.
	 */
	public static final int DRAFTS_FOLDER = 4;
	/**
	 * The Saved Items folder type.  If you pass this value to setIcons,
	 * the Folder will have a Saved icon.
	 */
	public static final int SAVED_FOLDER = 5;
	/**
	 * The Trash folder type.  If you pass this value to setIcons,
	 * the Folder will have a Trash icon.
	 */
	public static final int TRASH_FOLDER = 6;

	/**
	 * Construct a new Folder.
	 * @param title The title for the folder.  This appears as the UI summary of
	 * the folder, usually as a tree root.
	 */
	public Folder(String title) {
		this((CharSequence)title);
	}
	
	/**
	 * Construct a new Folder.
	 * @param title The title for the folder.  If the title implements Spanned,
	 * it will be used as the Folder's title as though it were a String.
	 * @see Spanned
	 */
	public Folder(CharSequence title) {
		// A null title becomes "" so that getTitle, equals and hashCode never need to check for
		// null.
		mTitle = title==null ? "" : StringUtils.stringOrSpannedString(title);
		mOpen = false;
		mItems = new Vector();

		// The open and closed defaults here must match the ones setOpenIcon and setClosedIcon fall
		// back to when given null.
		mOpenIcon = Bitmaps.get(BitmapIDs.ID_OPEN_FOLDER_ICON);
		mClosedIcon = Bitmaps.get(BitmapIDs.ID_CLOSED_FOLDER_ICON);
	}

	/**
	 * A String counts as equal when it matches the title ignoring case, but String.equals never
	 * returns true for a Folder, so this equality is not symmetric.
	 */
	public boolean equals(Object o) {
		if (o instanceof Folder) {
			return equals((Folder)o);
		} else if (o instanceof String) {
			return ((String)o).equalsIgnoreCase(mTitle.toString());
		} else {
			return false;
		}
	}

	/**
	 * Two folders are equal only if they share the same item Vector instance and have titles equal
	 * ignoring case; two folders with equal contents in separate Vectors are not equal.
	 */
	public boolean equals(Folder otherFolder) {
		return otherFolder != null && 
			   otherFolder.mItems==mItems && 
			   otherFolder.mTitle.toString().equalsIgnoreCase(mTitle.toString());
	}

	/**
	 * Upper-casing the title keeps the hash consistent with the case-insensitive title match in
	 * equals; for example "Inbox" and "INBOX" hash the same.
	 */
	public int hashCode() {
		return mTitle.toString().toUpperCase().hashCode();
	}

	public final CharSequence getToolTip() {
		return mToolTip;
	}

	/**
	 * set the tool tip of this folder
	 * @param toolTip The text that will display as a tool tip over this folder.
	 * If the toolTip implements Spanned, the Spanned attributes will show up in 
	 * the tool tip as though it were a String.
	 * @see Spanned
	 */
	public final void setToolTip(CharSequence toolTip) {
		// Unlike the title, a null tool tip is stored as null, and hasToolTip then reports false.
		mToolTip = StringUtils.stringOrSpannedString(toolTip);
	}

	public final boolean hasToolTip() {
		return null != mToolTip;
	}

	/**
	 * Set the title of the folder.
	 * @param title The title of the folder.  This appears as the summary of
	 * the folder, usually as a tree root.  title can be a String.
	 */
	public final void setTitle(String title) {
		setTitle((CharSequence)title);
	}

	/**
	 * Set the title of the folder.
	 * @param title The title of the folder.  This appears as the UI summary of
	 * the folder, usually as a tree root.  If the title implements Spanned,
	 * it will be used as the folder's title as though it were a String.
	 * @see Spanned
	 */
	public final void setTitle(CharSequence title) {
		mTitle = title==null ? "" : StringUtils.stringOrSpannedString(title);
	}

	/**
	 * Get the title of this folder.  Title is the CharSequence object's
	 * toString() value.
	 */
	public final String getTitle() {
		return mTitle.toString();
	}

	/**
	 * Get the title of this folder as a CharSequence. 
	 */
	public final CharSequence getTitleSequence() {
		return mTitle;
	}

	/**
	 * Set whether the folder is open; notifies onSetOpen when the state changes.
	 */
	public final void setOpen(boolean open) {
		// onSetOpen fires only on a real change, so setting the current state again sends no
		// notification.
		if (open != mOpen) {
			mOpen = open;
			onSetOpen(open);
		}
	}
	
	/**
	 * Returns true if the folder is currently displaying its items.
	 */
	public final boolean isOpen() {
		return mOpen;
	}

	/**
	 * Set the view that is the current representation of this Folder
	 * @param folder View
	 */
	public final void setView(FolderView folder) {
		mFolderView = folder;
	}

	/**
	 * Returns the current view of this Folder
	 */
	public final FolderView getView() {
		return mFolderView;
	}

	/**
	 * Returns the object at the specified position in the folder
	 */
	public final Object getItem(int index) {
		return mItems.elementAt(index);
	}

	/**
	 * Returns the index of a specified folder item.
	 * @param item Object (e.g. a Snap)
	 */
	public final int eqIndexOf(Object item) {
		return VectorUtils.eqIndexOf(mItems, item);
	}
	
	/**
	 * Return the number of items in this folder
	 */
	public final int size() {
		return mItems.size();
	}
	
	/**
	 * Return the vector holding the items of the folder.
	 */
	public final Vector getItems() {
		// Returns the live Vector, so changes made through it skip the before and on hooks, the
		// view's selection adjustment, and this folder's lock.
		return mItems;
	}
	
	/**
	 * Add the specified item to the end of this folder.
	 */
	public final void addItem(Object item) {
		// The before hook runs ahead of the insert, and the location passed on is the index the
		// item lands at, which is the size before the append.
		synchronized (this) {
			beforeItemAdded(item);
			int location = mItems.size();
			mItems.addElement(item);
			onItemAdded(item, location);
		}
	}
	
	public final void insertItemAt(Object item, int index) {
		synchronized (this) {
			beforeItemAdded(item);
			mItems.insertElementAt(item, index);
			onItemAdded(item, index);
		}
	}
	
	/**
	 * Insert the specified item into the folder in the position determined by
	 * the provided Comparator.
	 */
	public final void insertItemSorted(Comparator cmp, Object item) {
		synchronized (this) {
			beforeItemAdded(item);
			// The item's index comes from the sorted insert so onItemAdded receives the real
			// position.
			int location = VectorUtils.insertSorted(mItems, item, cmp);
			onItemAdded(item, location);
		}
	}

	/**
	 * Remove the specified item from this folder by object equality
	 */
	public final void removeItem(Object item) {
		// beforeItemRemoved runs even when the item is absent; in that case the view is not
		// adjusted and onItemRemoved is not called.
		synchronized (this) {
			beforeItemRemoved(item);
			// Matches by reference, not equals, and returns -1 when nothing is removed.
			int location = VectorUtils.eqRemoveElement(mItems, item);
			if (location == -1) return;

			// The view's selection is adjusted after the Vector changes so it can react to the new
			// size.
			if (mFolderView != null) {
				mFolderView.adjustSelection();
			}
			onItemRemoved(item, location);
		}
	}

	/**
	 * Remove the item with the specified index
	 */
	public final void removeItemAt(int index) {
		synchronized (this) {
			// An index out of range throws here, before any hook has run.
			Object item = mItems.elementAt(index);
			beforeItemRemoved(item);
			mItems.removeElementAt(index);
			if (mFolderView != null) {
				mFolderView.adjustSelection();
			}
			onItemRemoved(item, index);
		}
	}

	/**
	 * Remove all items from this folder
	 */
	public final void removeAllItems() {
		// Unlike the single-item removals, no beforeItemRemoved hook is called for each item.
		synchronized (this) {
			mItems.removeAllElements();
			if (mFolderView != null) {
				mFolderView.adjustSelection();
			}
			onRemoveAllItems();
		}
	}

	/**
	 * Sort folder items based on a given Comparator.
	 */
	public final void sort(Comparator cmp) {
		// Sorting fires no item events and does not adjust the view.
		synchronized (this) {
			Collections.sort(mItems, cmp);
		}
	}

	//--- Icons
	
	/**
	 * Retrieve the low level icon used when the folder is closed.
	 */
	public final Bitmap getClosedIcon() {
		return mClosedIcon;
	}

	/**
	 * Set the low level icon used when the folder is closed.
	 */
	public final void setClosedIcon(Bitmap icon) {
		// Passing null restores the default closed icon rather than clearing it.
		if (icon == null) {
			mClosedIcon = Bitmaps.get(BitmapIDs.ID_CLOSED_FOLDER_ICON);
		} else {
			mClosedIcon = icon;
		}
	}

	/**
	 * Retrieve the low level icon used when the folder is open.
	 */
	public final Bitmap getOpenIcon() {
		return mOpenIcon;
	}

	/**
	 * Set the low level icon used when the folder is open.
	 */
	public final void setOpenIcon(Bitmap icon) {
		// Passing null restores the default open icon rather than clearing it.
		if (null == icon) {
			mOpenIcon = Bitmaps.get(BitmapIDs.ID_OPEN_FOLDER_ICON);
		} else {
			mOpenIcon = icon;
		}
	}

	/**
	 * Sets the open and closed icon that will be associated with 
	 * this folder object.
	 * @param folderType The icon type constant. Should be one of:
     *							Folder.INBOX_FOLDER
	 *							Folder.SENT_FOLDER
	 *							Folder.JUNK_FOLDER
	 *							Folder.DRAFTS_FOLDER
	 *							Folder.SAVED_FOLDER
	 *							Folder.TRASH_FOLDER
	 * @exception IllegalArgumentException if folderType is not one of the
	 *				folder type constants.
	 */
	public final void setIcons(int folderType) {
		setOpenIcon(getIcon(folderType, true));
		setClosedIcon(getIcon(folderType, false));
	}

	/**
	 * Only the six folder type constants are accepted; any other value throws
	 * IllegalArgumentException before Bitmaps is consulted.
	 */
	public final static Bitmap getIcon(int iconType, boolean open) {
		int icon;
		switch (iconType) {
			case INBOX_FOLDER:
				icon = open ? BitmapIDs.ID_OPEN_INBOX_FOLDER_ICON : BitmapIDs.ID_CLOSED_INBOX_FOLDER_ICON;
				break;

			case SENT_FOLDER:
				icon = open ? BitmapIDs.ID_OPEN_SENT_ITEMS_FOLDER_ICON : BitmapIDs.ID_CLOSED_SENT_ITEMS_FOLDER_ICON;
				break;

			case JUNK_FOLDER:
				icon = open ? BitmapIDs.ID_OPEN_JUNK_FOLDER_ICON : BitmapIDs.ID_CLOSED_JUNK_FOLDER_ICON;
				break;

			case DRAFTS_FOLDER:
				icon = open ? BitmapIDs.ID_OPEN_DRAFTS_FOLDER_ICON : BitmapIDs.ID_CLOSED_DRAFTS_FOLDER_ICON;
				break;

			case SAVED_FOLDER:
				icon = open ? BitmapIDs.ID_OPEN_SAVED_FOLDER_ICON : BitmapIDs.ID_CLOSED_SAVED_FOLDER_ICON;
				break;

			case TRASH_FOLDER:
				icon = open ? BitmapIDs.ID_OPEN_TRASH_FOLDER_ICON : BitmapIDs.ID_CLOSED_TRASH_FOLDER_ICON;
				break;
			
			default:
				throw new IllegalArgumentException();
		}
		return Bitmaps.get(icon);
	}

	//--- Do-nothing event functions to be overridden
	//    if notification of these events is required
	
	protected void beforeItemAdded(Object item) { }
	
	protected void beforeItemRemoved(Object item) { }

	protected void onSetOpen(boolean open) {}

	protected void onItemAdded(Object item, int location) { }
	
	protected void onItemRemoved(Object item, int location) { }

	protected void onRemoveAllItems() { }

	//--- Member Vars

	private boolean mOpen;
	private CharSequence mTitle;
	private CharSequence mToolTip;
	private FolderView mFolderView;
	private Bitmap mOpenIcon;
	private Bitmap mClosedIcon;
	private Vector mItems;
}
