/*
 * Observable list of top-level ring items built on ItemVector. Adds, removals, folder inserts and
 * sorts route through changed(). changed() either calls notifyChanged, which notifies observers
 * with the configured event type, or, while frozen, only marks the model dirty. Thawing a dirty
 * model sends a single notification for all changes made while frozen. Notification requires a
 * nonzero event type. Swaps and moves never call changed().
 */
package danger.internal.ring;

import java.util.Comparator;

/**
 * Manager of a list of objects of type Item.
 * If Model is frozen it will suppress all notifications until it
 * is thawed.
 */
public class Model extends Notifier {
    
//=============================================
//
//                  Configuration
//
//=============================================
    
    public void setChangedEventType(int type) {
        // The default of 0 suppresses every notification; notifyChanged checks for it.
        mChangedEventType = type;
    }

//=============================================
//
//                  Modify Model
//
//=============================================
    
    public Item addItem(Item item) {
        mItems.addItem(item);
        changed();
        return item;
    }

    public Item addItemAt(Item item, int position) {
        mItems.addItemAt(item, position);
        changed();
        return item;
    }
            
    /**
     * An index out of range throws from the underlying Vector; an index holding a non-folder item
     * throws the RuntimeException below.
     */
    public Item addItemToFolder(int folderIndex, Item item) {
        FolderItem folder = getFolder(folderIndex);
        
        if (folder == null)
            throw new RuntimeException("Item " + folderIndex + " is not a folder.");
        
        // FolderItem.addItem also discards the folder's cached preview record.
        folder.addItem(item);
        
        changed();
        
        return item;
    }
    
    public Item addItemToFolder(FolderItem folder, Item item) {
        // Membership is checked only among top-level items, so a folder nested inside another
        // folder is rejected.
        if (indexOf(folder) == -1)
            throw new RuntimeException("Folder is not in ring: " + folder.getPreviewTitle());
        
        folder.addItem(item);
        
        changed();
        
        return item;
    }
    
//=============================================
//
//                  Frozen UI/Perf optimization
//
//=============================================
    
   /**
    * setFrozen
    * 
    * @param value The value of frozen.
    * 
    * If value equals the current state of this Model,
    * this function will return immediately.
    */
    public void setFrozen(boolean value) { 
        
        // Repeated freeze or thaw calls do nothing, so they cannot trigger extra notifications.
        if (mFrozen == value)
            return;
        
        mFrozen = value;
        
        // Example: freeze, add three items, thaw. The adds only set mDirty, and the thaw sends one
        // notification. The flag is cleared before changed() runs.
        if (!mFrozen && mDirty) {
            mDirty = false;
            changed();
        }
    }
    
    /**
     * Sets frozen mode to true. 
     * 
     * Equivalent to calling setFrozen(true).
     */
    public void freeze() {
        setFrozen(true);
    }
    
    /**
     * Sets frozen mode to false, and issues a changed() if any changes
     * happened since the last freeze call. 
     * 
     * Equivalent to calling setFrozen(false).
     */
    public void thaw() {
        setFrozen(false);
    }
    
    public boolean isFrozen() {
        return mFrozen;
    }

//=============================================
//
//                      Standard
//
//=============================================

    public int getNumItems() {
        return mItems.size();
    }
    
    public Item getItem(int index) {
        return mItems.getItem(index);
    }

    public void removeAllItems() {
        mItems.removeAllItems();
        
        changed();
    }
    
    public void removeItem(int index) {
        mItems.removeItem(index);
        
        changed();
    }
    
    public boolean isFolder(int folderIndex) {
        return getFolder(folderIndex) != null;
    }
    
    public FolderItem getFolder(int folderIndex) {
        Item item = getItem(folderIndex);
        // Returns null for a non-folder item; an index out of range throws instead.
        return (item.isFolder()) ? (FolderItem) item : null;
    }
   
//=============================================
//
//                   Change notification management
//
//=============================================

    private void changed() {
        
        // While frozen, no observer is called; mDirty remembers that a notification is owed at
        // thaw.
        if (mFrozen) {
            
            mDirty = true;
            
        } else {
            
            notifyChanged();
            
        }
    }
    
    private void notifyChanged() {
        
        // notify subscribers of concrete model altered by this change
        if (mChangedEventType != 0) {
            notifyObservers(mChangedEventType);
        }
    }
    
//=============================================
//
//                  Debug Dump
//
//=============================================
    
    public void dump() {
        // Prints state to standard output and does not change the model.
        System.out.println("    frozen: " + mFrozen);
        System.out.println("     dirty: " + mDirty);
        System.out.println(" num items: " + getNumItems());
        System.out.println("");
    }
    
//=============================================
//
//                Complex Operations (Sorting, Searching, etc...)
//
//=============================================
    
    public int indexOf(Item item) {
        return mItems.indexOf(item);
    }
    
    public boolean isEmpty() {
        return mItems.size() == 0;
    }
    
    public void swapItems(int firstIndex, int secondIndex) {
        // Goes straight to ItemVector without calling changed(), so observers are not notified and
        // a frozen model is not marked dirty.
        mItems.swap(firstIndex, secondIndex);
    }
    
    public void swapItems(int folderIndex, int firstIndex, int secondIndex) {
        FolderItem folder = getFolder(folderIndex);
        
        // A non-folder index makes getFolder return null, so this call throws
        // NullPointerException. The folder drops its own preview cache, but the model sends no
        // notification.
        folder.swapItems(firstIndex, secondIndex);
    }
    
    public void moveItem(int index1, int index2) {
        // Like swapItems, this reorders without calling changed().
        mItems.moveItem(index1, index2);
    }
    
    public Item findItem(ItemTester itemTester, boolean searchFolders) {
        return mItems.findItem(itemTester, searchFolders);
    }
    
    public FolderItem findItemFolder(Item otherItem) {
        return mItems.findItemFolder(otherItem);
    }
    
    public void sort(Comparator comparator) {
        mItems.sort(comparator);
        // Unlike swap and move, sorting notifies, or marks dirty while frozen.
        changed();
    }

//=============================================
//
//                      Member Vars
//
//=============================================
    
    private ItemVector mItems = new ItemVector();
    
    private boolean mFrozen = false;
    private int mChangedEventType = 0;
    private boolean mDirty = false;
}
