/*
 * Holds an ordered list of ring items in a raw Vector, used as the child list of both Model and
 * FolderItem. It offers index access, insertion and removal, search by an ItemTester callback, and
 * reordering by swap, move or sort. Searching can descend one level into folder items through
 * FolderItem.findItem. indexOf returns -1 for an absent item, and hasItem depends on that.
 */
package danger.internal.ring;

import danger.util.VectorUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * ItemVector handles sorting and searching an array of Item objects.
 */
public class ItemVector {
    public ItemVector() {
        
    }
    
    /**
     * The copy has its own Vector, but its slots refer to the same Item objects as the source.
     */
    public ItemVector(ItemVector otherVector) {
        int size = otherVector.size();
        setSize(size);
        
        for (int i=0; i<size; i++) {
            setItemAt(otherVector.getItem(i), i);
        }
    }
    
    /**
     * The new slots hold null until setItemAt fills them, so getItem returns null for them.
     */
    public ItemVector(int length) {
        mItems.setSize(length);
    }
    
    public void setSize(int newSize) {
        mItems.setSize(newSize);
    }
    
    public Item getItem(int index) {
        return (Item)mItems.elementAt(index);
    }
    
    public void removeItem(int index) {
        mItems.removeElementAt(index);
    }
    
    public Item setItemAt(Item item, int index) {
        mItems.setElementAt(item, index);
        return item;
    }

    public Item addItem(Item item) {
        mItems.addElement(item);
        return item;
    }
        
    public Item addItemAt(Item item, int index) {
        mItems.insertElementAt(item, index);
        return item;
    }

    public void removeAllItems() {
        mItems.removeAllElements();
    }

    public int size() {
        return mItems.size();
    }
    
    /**
     * All top-level items are tested before any folder is entered, so a top-level match beats a
     * nested one. Folders are searched through FolderItem.findItem, which passes false, so folders
     * inside folders are never entered.
     */
    public Item findItem(ItemTester itemTester, boolean searchFolders) {
        int numItems = size();
        
        for (int i = 0; i < numItems; i++) {
            Item item = getItem(i);
            
            if (itemTester.test(item)) {
                return item;
            }
        }
        
        if (searchFolders) {
            for (int i = 0; i < numItems; i++) {
                Item item = getItem(i);
                
                if (item.isFolder()) {
                    FolderItem folder = (FolderItem)item;
                    
                    Item item2 = folder.findItem(itemTester);
                    if (item2 != null) {
                        return item2;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Only direct child folders are checked; the first folder whose hasItem is true is returned.
     */
    public FolderItem findItemFolder(Item otherItem) {
        int numItems = size();
        
        for (int i = 0; i < numItems; i++) {
            Item item = getItem(i);
            
            if (item.isFolder()) {
                FolderItem folder = (FolderItem)item;
                
                if (folder.hasItem(otherItem)) {
                    return folder;
                }
            }
        }
        
        return null;
    }
    
    public int indexOf(Item item) {
        return VectorUtils.eqIndexOf(mItems, item);
    }
    
    public boolean hasItem(Item item) {
        return (indexOf(item) != -1)? true : false;
    }
    
    public void swap(int first, int second) {
        Item temp = getItem(first);
        mItems.setElementAt(mItems.elementAt(second), first);
        mItems.setElementAt(temp, second);
    }
    
    /**
     * The item is removed before it is inserted, so toIndex refers to the shortened list. For
     * example, moving index 0 in [A,B,C,D] to index 2 gives [B,C,A,D].
     */
    public void moveItem(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) {
            return;
        }
        Item item = getItem(fromIndex);
        removeItem(fromIndex);
        addItemAt(item, toIndex);
    }
        
    public void sort(Comparator comparator) {
        Collections.sort(mItems, comparator);
    }
    
    public void sortByFolderLabel() {
        sort(new ByFolderLabelComparator());
    }
    
    private Vector mItems = new Vector();
    
    private static final class ByFolderLabelComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Item item1 = (Item)o1;
            Item item2 = (Item)o2;
            
            // Labels are compared as strings with String.compareTo, so the order is case-sensitive
            // by character code.
            return item1.getFolderLabel().toString().compareTo(item2.getFolderLabel().toString());
        }
    }
}
