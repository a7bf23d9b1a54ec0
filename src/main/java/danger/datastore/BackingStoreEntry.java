/*
 * Describes one named, versioned backing store with a metadata string and an ordered list of
 * operations, and serializes it. The stream layout is the name string, the version int, the
 * metadata string, the operation count int, then each operation's record. readFromStream reads the
 * fields back in exactly that order, so writeToStream and readFromStream must change together.
 * createAndAddBackingStoreOperation grows the operation list on the writing side, while
 * readFromStream rebuilds it from scratch.
 */
package danger.datastore;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;

public class BackingStoreEntry
{
    private String mName = null;
    private int mVersion = 0;
    /**
     * Starts as an empty string rather than null, so the text dump of an entry whose metadata was
     * never set shows nothing instead of the word null.
     */
    private String mMetaData = "";
    private final static int NUM_INITIAL_ENTRIES = 10;
    private final static String NEWLINE = "\n";
    private ArrayList<danger.datastore.BackingStoreOperation> mBackingStoreOperations = null;
    public BackingStoreEntry()
    {
        mBackingStoreOperations =
            new ArrayList<danger.datastore.BackingStoreOperation>(NUM_INITIAL_ENTRIES);
    }

    public void setName(String name)
    {
        mName = name;
    }

    public void setVersion(int version)
    {
        mVersion = version;
    }

    public void setMetaData(String metaData)
    {
        mMetaData = metaData;
    }

    public String getName()
    {
        return mName;
    }

    public int getVersion()
    {
        return mVersion;
    }

    public String getMetaData()
    {
        return mMetaData;
    }

    /**
     * Live iterator over the operation list; its order is the order in which operations are
     * written and dumped.
     */
    public ListIterator<danger.datastore.BackingStoreOperation> getBackingStoreOperationIterator()
    {
        return mBackingStoreOperations.listIterator();
    }
    /**
     * Appends a blank operation and returns it so the caller can fill in the code, UIDs and data
     * afterward; it stays at the end of the list.
     */
    public danger.datastore.BackingStoreOperation createAndAddBackingStoreOperation()
    {
        danger.datastore.BackingStoreOperation newOperation =
            new danger.datastore.BackingStoreOperation();

        mBackingStoreOperations.add(newOperation);
        return newOperation;
    }

    /**
     * Private method used to create a specific number of BackingStoreOperation
     * objects and clean up any previously created ones.
     */
    private void createRequiredNumberOfBackingStoreOperations(int numberOfOperations)
    {
        // Drops any operations already held, so a read replaces rather than extends the list. It
        // then fills a new list with exactly numberOfOperations blank objects, which
        // readFromStream fills by index. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        mBackingStoreOperations.clear();
        mBackingStoreOperations = null;
        mBackingStoreOperations =
            new ArrayList<danger.datastore.BackingStoreOperation>(numberOfOperations);
        for(int i = 0; i < numberOfOperations; i++)
        {
            mBackingStoreOperations.add(new danger.datastore.BackingStoreOperation());
        }
    }

    /**
     * Output is the name line, then indented version, metadata and operation count lines, then
     * each operation's own lines; with no operations it stops after a count of 0.
     */
    public void addToStringBuffer(StringBuffer uiString)
    {
        uiString.append(mName).append(NEWLINE);
        uiString.append("  Version: ").append(mVersion).append(NEWLINE);
        uiString.append("  Meta data: ").append(mMetaData).append(NEWLINE);
        uiString.append("  Number of operations: ").append(mBackingStoreOperations.size()).append(NEWLINE);

        BackingStoreOperation entry = null;
        ListIterator<danger.datastore.BackingStoreOperation> iterator =
            mBackingStoreOperations.listIterator();
        
        while(iterator.hasNext() == true)
        {
            entry = iterator.next();
            entry.addToStringBuffer(uiString);
        }
        
    }

    public void writeToStream(ObjectOutputStream objStream)
        throws IOException
    {
        DataStoreManager manager = DataStoreManager.getInstance();
        manager.debugPrint("  ***** Writing backing store entry *****");
        manager.debugPrint("    Writing backing store name: " + mName);
        objStream.writeString(mName);

        manager.debugPrint("    Writing backing store version: " + mVersion);
        objStream.writeInt(mVersion);

        manager.debugPrint("    Writing backing store meta data: " + mMetaData);
        objStream.writeString(mMetaData);

        manager.debugPrint("    Writing number of backing store operations to follow: " +
                   mBackingStoreOperations.size());
        
        // The count precedes the operations so the reader can create that many before filling
        // them.
        objStream.writeInt(mBackingStoreOperations.size());

        ListIterator<danger.datastore.BackingStoreOperation>
            iter = mBackingStoreOperations.listIterator();

        danger.datastore.BackingStoreOperation operation = null;
        while(iter.hasNext() == true)
        {
            operation = iter.next();
            operation.writeToStream(objStream);
        }
    }

    public void readFromStream(ObjectInputStream objStream, int
        backingStoreVersion) throws IOException
    {
        DataStoreManager manager = DataStoreManager.getInstance();

        manager.debugPrint("  ***** Reading backing store entry *****");
        mName = objStream.readString();
        manager.debugPrint("    Read backing store name: " + mName);

        mVersion = objStream.readInt();
        manager.debugPrint("    Read backing store version: " + mVersion);

        mMetaData = objStream.readString();
        manager.debugPrint("    Read backing store meta data: " + mMetaData);

        int numberOfOperations = objStream.readInt();
        manager.debugPrint("    Read number of backing store operations to follow: " +
                   numberOfOperations);
        // The count read here sizes the list, and each blank operation is then filled in place, so
        // after this call the entry holds only what the stream held.
        createRequiredNumberOfBackingStoreOperations(numberOfOperations);

        for(int i = 0; i < numberOfOperations; i++)
        {
            danger.datastore.BackingStoreOperation operation =
                mBackingStoreOperations.get(i);
            // The format version is passed down unchanged, and each operation reads its fields in
            // the order writeToStream wrote them.
            operation.readFromStream(objStream, backingStoreVersion);
        }
    }
}
