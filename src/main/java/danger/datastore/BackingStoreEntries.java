/*
 * Holds an ordered list of backing store entries and moves it to and from an object stream, or
 * into a text dump. writeToStream emits an int count followed by each entry's own record.
 * readFromStream consumes the same layout and hands the stored format version down to each entry.
 * Entries keep the order in which they were added or read.
 */
package danger.datastore;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;

public class BackingStoreEntries
{
    private ArrayList<danger.datastore.BackingStoreEntry> mBackingStoreEntries = null;
    private final static int NUM_INITIAL_ENTRIES = 20;
    private final static String NEWLINE = "\n";

    public BackingStoreEntries()
    {
        mBackingStoreEntries =
                new ArrayList<danger.datastore.BackingStoreEntry>(NUM_INITIAL_ENTRIES);
    }

    public int getNumBackingStoreEntries()
    {
        return mBackingStoreEntries.size();
    }

    /**
     * Returns a live iterator over the list itself, so adding or removing through it changes this
     * collection.
     */
    public ListIterator<danger.datastore.BackingStoreEntry> getBackingStoreEntryIterator()
    {
        return mBackingStoreEntries.listIterator();
    }

    /**
     * Valid indexes run from 0 to getNumBackingStoreEntries() minus 1; any other value makes
     * ArrayList throw IndexOutOfBoundsException.
     */
    public danger.datastore.BackingStoreEntry getEntryAtIndex(int index)
    {
        return mBackingStoreEntries.get(index);
    }

    public void addBackingStoreEntry(danger.datastore.BackingStoreEntry entry)
    {
        mBackingStoreEntries.add(entry);
    }

    /**
     * Appends a count line, then each entry's own dump, then a blank line; an empty list yields
     * only "Number of entries: 0" and the newlines.
     */
    public void addToStringBuffer(StringBuffer uiString)
    {
        int numEntries = mBackingStoreEntries.size();
        uiString.append("Number of entries: ").append(numEntries).append(NEWLINE);

        ListIterator<BackingStoreEntry> iter = mBackingStoreEntries.listIterator();
        danger.datastore.BackingStoreEntry entry = null;
        while(iter.hasNext() == true)
        {
            entry = iter.next();
            entry.addToStringBuffer(uiString);
        }
        uiString.append(NEWLINE);
    }

    public void writeToStream(ObjectOutputStream stream) throws
        IOException

    {
        DataStoreManager dStore = DataStoreManager.getInstance();
        dStore.debugPrint("***** Writing backing store entries *****");

        int numEntries = mBackingStoreEntries.size();
        dStore.debugPrint("  Writing number of backing store entries to follow: " + numEntries);
        // The count goes first so readFromStream knows how many entry records follow.
        stream.writeInt(numEntries);

        ListIterator<BackingStoreEntry> iter = mBackingStoreEntries.listIterator();
        danger.datastore.BackingStoreEntry entry = null;
        while(iter.hasNext() == true)
        {
            entry = iter.next();
            entry.writeToStream(stream);
        }
    }

    /**
     * Read entries are appended to whatever the list already holds rather than replacing it; a
     * count of zero or below reads no entries.
     */
    public void readFromStream(ObjectInputStream objStream, int backingStoreVersion) throws
        IOException
    {
        DataStoreManager dStore = DataStoreManager.getInstance();
        int numEntries = objStream.readInt();
        dStore.debugPrint("  Read number of backing store entries to follow: " + numEntries);
        
        for(int i = 0; i < numEntries; i++)
        {
            danger.datastore.BackingStoreEntry entry = new
                danger.datastore.BackingStoreEntry();
            
            entry.readFromStream(objStream, backingStoreVersion);
            mBackingStoreEntries.add(entry);
        }
    }
}
