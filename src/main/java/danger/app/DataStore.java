package danger.app;

import danger.datastore.BackingStoreEntries;
import danger.datastore.BackingStoreEntry;
import danger.datastore.BackingStoreOperation;
import danger.datastore.DataStoreManager;
import danger.io.BackingStoreTransaction;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.system.SysApp;
import danger.util.Adler32;
import danger.util.ArrayUtils;
import danger.util.DEBUG;
import danger.util.DateUtils;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**  
 * A named, in-memory list of binary records.  Each record carries a
 * <code>byte[]</code> of data, a set of flags and a unique ID (UID).
 * DataStores are kept in a global list and can be flattened to output
 * streams through {@link #flattenStores}.
 *
 * <p><b>Auto Sync to Service</b><br>
 * If auto sync is enabled for a DataStore, additions, modifications and
 * removals of records are collected and sent to the backing store through
 * {@link danger.io.Service}.  Positive UIDs are those that have been
 * confirmed by the backing store; negative UIDs are those that have just
 * been added locally and are waiting to be communicated.  UIDs of removed
 * records are kept in a list until the backing store acknowledges them.
 *
 * <p>Auto sync to service can be temporarily disabled for all DataStores
 * through {@link #allowAutoSyncToService}.
 *
 * <p>Creation and deletion of auto sync DataStores are recorded in a journal
 * until acknowledged by the backing store.
 */
public final class DataStore implements Comparable {

    /**
     * Reads the stream layout that flatten() writes. A first int other than SIM_DATASTORE_MAGIC is
     * taken as the record count of the legacy layout, which has no magic word and stores its two
     * timestamps as int seconds.
     */
    DataStore(ObjectInputStream os) throws IOException {
        int magic = os.readInt();
        boolean legacy = false;
        if (magic != SIM_DATASTORE_MAGIC) {
            mRecordCount = magic;
            legacy = true;
        } else
            mRecordCount = os.readInt();
        // Sizes the arrays from the record count read, so the loop below fills them without
        // growing.
        final int oldAlloc = ArrayUtils.idealIntArrayLength(mRecordCount);
        mDBFlags = os.readInt();
        mName = os.readString();
        if (legacy)
            {
                // Legacy timestamps are int seconds and are converted here to Unix milliseconds,
                // the unit the fields use in memory.
                mLastModified = DateUtils.dangerSecToUnixMillis(os.readInt());
                mLastSynced = DateUtils.dangerSecToUnixMillis(os.readInt());
            }
        else
            {
                mLastModified = os.readLong();
                mLastSynced = os.readLong();
            }
        // Records, flags and UIDs live in three parallel arrays that share one index. Every
        // insert, remove, swap and sort must move all three together.
        mRecords = new byte[oldAlloc][];
        mFlags = new int[oldAlloc];
        mUIDs = new int[oldAlloc];

        for (int i = 0; i < mRecordCount; i++) {
            mRecords[i] = os.readBinary();
            mFlags[i] = os.readInt();
            mUIDs[i] = os.readInt();
        }

        // Trailer fields follow the records in the same order that flatten() writes them.
        mVersion = os.readInt();
        mAutoSyncNextUID = os.readInt();
        mDeletedCount = os.readInt();
        int deletedUIDsLength = os.readInt();
        // The stored array is sized by the stored length, not by mDeletedCount, because flatten()
        // writes the whole array including any unused tail slots.
        mDeletedUIDs = new int[deletedUIDsLength];
        for (int i = 0; i < deletedUIDsLength; i++) {
            mDeletedUIDs[i] = os.readInt();
        }
    }

    /**
     * Always writes the magic-prefixed layout with long millisecond timestamps, so a legacy store
     * is upgraded the next time it is flattened.
     */
    private void flatten(ObjectOutputStream os) throws IOException {
        // The count is sampled once so the loop length matches the count already written, even if
        // mRecordCount changes during the write.
        int oldRecordCount = mRecordCount;
        os.writeInt(SIM_DATASTORE_MAGIC);
        os.writeInt(mRecordCount);
        os.writeInt(mDBFlags);
        os.writeString(mName);
        os.writeLong(mLastModified);
        os.writeLong(mLastSynced);

        for (int i = 0; i < oldRecordCount; i++) {
            os.writeBinary(mRecords[i]);
            os.writeInt(mFlags[i]);
            os.writeInt(mUIDs[i]);
        }

        os.writeInt(mVersion);
        os.writeInt(mAutoSyncNextUID);
        os.writeInt(mDeletedCount);
        // A null deleted list is written as length zero. The constructor then reads it back as an
        // empty array, not as null.
        if (mDeletedUIDs == null) {
            os.writeInt(0);
        } else {
            // Writes the full capacity of the array, not just mDeletedCount, and the constructor
            // mirrors this. Slots past the count are zero, and updatePendingDeleteList() treats
            // trailing zeros as unused.
            int deletedUIDsLength = mDeletedUIDs.length;
            os.writeInt(deletedUIDsLength);
            for (int i = 0; i < deletedUIDsLength; i++) {
                os.writeInt(mDeletedUIDs[i]);
            }
        }
    }
    
    /**
     * Returns a multi-line human readable description of the state of the DataStore.  
     * Simple checksums of the records are included.  Holds lock during the data structure traversal.
     * @return the DataStore's state
     */
    public synchronized StringBuffer toStringBuffer() {
        StringBuffer sb = new StringBuffer(100);
        Adler32 adler = new Adler32();

        int oldRecordCount = mRecordCount;

        sb.append("Name:                     " + mName + "\n");
        sb.append("DBFlags:                  " + mDBFlags + " = ");
        if ((mDBFlags & AUTO_SYNC) != 0) {
            sb.append("AUTO_SYNC");
        }
        if ((mDBFlags & PENDING_AUTO_SYNC) != 0) {
            sb.append(", PENDING_AUTO_SYNC");
        }
        if ((mDBFlags & DO_NOT_PRESERVE) != 0) {
            sb.append(", DO_NOT_PRESERVE");
        }
        if ((mDBFlags & BUSY) != 0) {
            sb.append(", BUSY");
        }
        sb.append("\n");

        sb.append("Last modified:            " + mLastModified + "\n");
        sb.append("Last Synced:              " + mLastSynced + "\n");
        sb.append("Version:                  " + mVersion + "\n");
        sb.append("AutoSyncNextUID:          " + mAutoSyncNextUID + "\n");
        sb.append("Number of records:        " + mRecordCount + "\n");

        for (int i = 0; i < oldRecordCount; i++) {
            // A null record would throw NullPointerException here.
            sb.append("  Record " + i + " (" + mRecords[i].length + " bytes)" + "\n");
            adler.reset();
            adler.update(mRecords[i]);
            // Only the low 32 bits of the Adler-32 value are shown, in hexadecimal.
            int checksum = adler.getValue();
            sb.append("    Checksum:   " + Integer.toHexString(checksum) + "\n");
            sb.append("    UID:   " + mUIDs[i] + "\n");
            sb.append("    Flags: " + mFlags[i] + " = ");
            if ((mFlags[i] & RECORD_MODIFIED) != 0) {
                sb.append("RECORD_MODIFIED");
            }
            if ((mFlags[i] & AUTO_SYNC_WAIT_FOR_CONFIRM) != 0) {
                sb.append(", AUTO_SYNC_WAIT_FOR_CONFIRM");
            }
            sb.append("\n");
        }
        sb.append("Deleted count:            " + mDeletedCount + "\n");
        if (mDeletedUIDs != null) {
            // Bounded by the counts rather than by array lengths, because both arrays may have
            // spare capacity past their counts.
            for (int i = 0; i < mDeletedCount; i++) {
                sb.append("  Deleted UID " + i + ": " + mDeletedUIDs[i] + "\n");
            }
        }
        sb.append("Pending Deleted count:    " + mPendingUIDsForDeleteCount + "\n");
        if (mPendingUIDsForDelete != null) {
            for (int i = 0; i < mPendingUIDsForDeleteCount; i++) {
                sb.append("  Pending Deleted UID " + i + ": " + mPendingUIDsForDelete[i] + "\n");
            }
        }
        return sb;
    }

    /**
     * Writes each listed store to its own output stream, named by its full name. An IOException
     * stops the loop, and later stores are not written.
     */
    public static void flattenStores() throws IOException {
        for (DataStore ds = sList.mNext; ds != sList; ds = ds.mNext) {
            OutputStream os = Application.sAppImpl.makeDataStoreOutputStream(ds.mName);
            ds.flatten(new ObjectOutputStream(os));
            os.close();
        }
    }

    /**
     * Returns the fully qualified DataStore name for the given short name:
     * the bundle class name of the current application, or "system" if
     * there is none, followed by ':' and the short name.
     *
     * @param dbName The short name of the DataStore.
     * @return The fully qualified DataStore name.
     */
    private static String constructFullName(String dbName) {
        Application app = Application.getCurrentApp();
        String fullName;
        // With no current application the prefix is "system". For example, "notes" becomes
        // "system:notes".
        if (app == null)
            fullName = "system:" + dbName;
        else {
            Bundle b = app.getBundle();
            fullName = b.getClassName() + ":" + dbName;
        }
        return fullName;
    }

    private static String constructSharedName(String dbName) {
        return "shared:" + dbName;
    }

    public static DataStore createDataStore(String dbName, boolean autoSyncEnabled,
                                             boolean shared) 
        {
            // Shared names arrive already prefixed by constructSharedName(), so the name is used
            // as given.
            final String fullName = (shared) ? 
                dbName: constructFullName(dbName);
        
            // Lookup and insertion happen under one lock on sList, so two callers cannot create
            // two stores with the same name.
            synchronized (sList) {
                // Does the datastore already exist?  If so, return it.
                DataStore other = _findDataStore(fullName);
                // An existing store is returned as is, even if it was created with a different
                // auto-sync setting. In that case no creation event is sent.
                if (null != other) {
                    return other;
                }
            
                // Link the new datastore into the list of all datastores.
                DataStore ds = new DataStore(fullName);
                // Inserts just before the sentinel, so new stores are appended to the end of the
                // circular list.
                ds.mNext = sList;
                ds.mPrev = sList.mPrev;
                sList.mPrev.mNext = ds;
                sList.mPrev = ds;
            
                if (autoSyncEnabled)
                    {
                        // The flag is set before the next UID is computed. The store is empty
                        // here, so the computation returns AUTO_SYNC_BASE_UID, which is -1.
                        ds.autoSync(true);
                        ds.mAutoSyncNextUID = ds.autoSyncGetNextUID();
                    }
                else
                    {
                        ds.mAutoSyncNextUID = 0;
                    }
            
                if (autoSyncEnabled) {
                    // Generate a backingstore creation event relayed to the
                    // autosync service.
                    try {
                        BackingStoreTransaction t = new BackingStoreTransaction();
                        t.setDBName(ds.mName);
                        t.setDBVersion(ds.mVersion);
                        t.setCommand((short) 0); // add
                        // A creation event carries no UIDs.
                        int[] uids = new int[0];
                        t.setUIDs(uids);
                        Service.send(t);
                        // The creation is journaled only after Service.send returns. If send
                        // throws, no '+' is recorded and the exception is swallowed.
                        journalSubmit(ds.mName, true);
                    } catch (Exception ex) {}
                }
            
                return ds;
            }
        }

    static void discardDataStores(Bundle b) {
        b.deleteAllDataStoresOrRecordStores();
    }

    /**
     * Deletes every store whose name starts with name followed by ':'. This also sends deletion
     * events for auto-sync stores.
     */
    static void discardNonMidletDataStores(String name) {
        String prefix = name + ':';
        synchronized (sList) {
            DataStore next;
            for (DataStore ds = sList.mNext; ds != sList; ds = next) {
                // The next link is saved first because deleteDataStore() sets ds.mNext to null.
                next = ds.mNext;
                if (ds.mName.startsWith(prefix)) {
                    deleteDataStore(ds);
                }
            }
        }
    }

    public static void dumpList() {
        dumpList(null);
    }

    /**
     * Print a list of the current stores to stderr.
     */
    public static void dumpList(Application app) {
        // A null application means an empty prefix, so every store is listed.
        String prefix =
            app != null ? app.getBundle().getClassName() + ':' : "";
        synchronized (sList) {
            ArrayList list = new ArrayList();
            for (DataStore ds = sList.mNext; ds != sList; ds = ds.mNext) {
                if (ds.mName.startsWith(prefix)) {
                    list.add(ds);
                }
            }
            Collections.sort(list);
            for (int i = 0, N = list.size(); i < N; i++) {
                DataStore ds = (DataStore)list.get(i);
                System.err.println("DS '" + ds.mName + "' r=" +
                                   ds.mRecordCount + " b=" + ds.getByteSize()
                                   + " u=" + ds.getBytesUsed());
            }
        }
    }

    /**
     * Orders stores by full name. This is used for the sorted listing in dumpList().
     */
    public int compareTo(Object o) {
        return mName.compareTo(((DataStore)o).mName);
    }

    /**
     * Marks every store DO_NOT_PRESERVE. Only the flag is changed; the stores stay in the list.
     */
    public static void discardAllOnReboot() {
        synchronized (sList) {
            for (DataStore ds = sList.mNext; ds != sList; ds = ds.mNext) {
                synchronized (ds) {
                    ds.discardOnReboot(true);
                }
            }
        }
    }
 
    /**
     * Create a <b>non-shared, non-autosync</b> DataStore.
     *
     * @param dbName The database name.
     * @return The new DataStore.
     */
    public static DataStore createDataStore(String dbName) {
        return createDataStore(dbName, false, false);
    }

    /**
     * Create a <b>non-shared, possibly autosync</b> DataStore.
     *
     * @param name The database name.
     * @param autoSyncEnabled The flag indicating whether autosync to a backing store is enabled.
     * @return The new DataStore.
     */
    public static DataStore createDataStore(String name, boolean autoSyncEnabled) {
        return createDataStore(name, autoSyncEnabled, false);
    }

    /**
     * Create a <b>shared, non-autosync</b> DataStore.
     *
     * @param dbName The database name.
     * @return The new DataStore.
     */
    public static DataStore createSharedDataStore(String dbName) {
        return createDataStore(constructSharedName(dbName), false, true);
    }

    /**
     * Create a <b>shared, possibly autosync</b> DataStore.
     *
     * @param dbName The database name.
     * @param autoSyncEnabled The flag indicating whether autosync to a backing store is enabled.
     * @return The new DataStore.
     */
    public static DataStore createSharedDataStore(String dbName, boolean autoSyncEnabled) {
        return createDataStore(constructSharedName(dbName), autoSyncEnabled, true);
    }

    /**
     * Delete a DataStore.  This call discards the DataStore from RAM.  If autosync
     * is enabled for the DataStore, the delete is relayed (asynchronously) to the backing store.
     *
     * @param ds The DataStore.
     */
    public static void deleteDataStore(DataStore ds) {

        // already deleted?
        if ((null == ds.mNext) || (null == ds.mPrev)) {
            // A null link means the store was already unlinked. This check is made before the lock
            // is taken.
            return;
        }

        synchronized (sList) {
            // The store is unlinked first. Its name and version are still read afterwards for the
            // deletion event.
            deleteLocalDataStore(ds);

            // Generate a backingstore deletion event.
            if (ds.autoSync()) {
                // The '-' is journaled before sending. If sending fails, journalReconcile() still
                // sees that a deletion was submitted.
                journalSubmit(ds.mName, false);
                try {
                    BackingStoreTransaction t = new BackingStoreTransaction();
                    t.setDBName(ds.mName);
                    t.setDBVersion(ds.mVersion);
                    // Command 1 is remove, the same code used for record removals.
                    t.setCommand((short) 1); // remove
                    int[] uids = new int[0];
                    t.setUIDs(uids);
                    Service.send(t);
                } catch (Exception ex) { }
            }
        }
    }

    /**
     * This method will delete the DataStore from this device only and not from
     * the backing store.
     */
    public static void deleteLocalDataStore(DataStore ds) {

        // already deleted?
        if ((null == ds.mNext) || (null == ds.mPrev)) {
            return;
        }

        synchronized (sList) {
            // The store is looked up by name and that instance is unlinked, which may differ from
            // the ds passed in. If no store with that name is listed, nothing happens.
            DataStore lDS = _findDataStore(ds.mName);
            if (lDS == null) {
                return;
            }
            // The store is also marked DO_NOT_PRESERVE.
            lDS.discardOnReboot(true);
            lDS.mPrev.mNext = lDS.mNext;
            lDS.mNext.mPrev = lDS.mPrev;
            // Clearing both links is what the "already deleted" checks above rely on.
            lDS.mPrev = lDS.mNext = null;
        }
    }

    /**
     * Links all DataStores recovered by the application implementation into
     * the list of DataStores and prepares autosync DataStores for resending.
     *
     * @see #discardDataStores
     */
    public static void recoverDataStores() {
        synchronized (sList) {
            DataStore ds;
            // Takes stores from the application implementation until it returns null, appending
            // each one before the sentinel.
            while ((ds = Application.sAppImpl.recoverDataStore()) != null) {
                ds.mNext = sList;
                ds.mPrev = sList.mPrev;
                sList.mPrev.mNext = ds;
                sList.mPrev = ds;
                if (ds.autoSync()) {
                    // Re-queues deletes and unconfirmed records that were never acknowledged, then
                    // recomputes the next negative UID from the recovered records.
                    ds.autoSyncPrepareForResend();
                    ds.mAutoSyncNextUID = ds.autoSyncGetNextUID();
                } else
                    ds.mAutoSyncNextUID = 0;
            }
        }
    }

    /** 
     * Return the full names of the registered DataStores.
     * @see #findDataStore
     * @return array of names
     */
    public static String[] getAllFullNames() {
        // Names are copied under the lock. The array itself is built outside it.
        Vector v = new Vector();
        synchronized (sList) {
            for (DataStore ds = sList.mNext; ds != sList; ds = ds.mNext) {
                v.addElement(ds.mName);
            }
        }
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }

    /** 
     * Look up the DataStore by its name.
     * @see #findDataStore(String, boolean)
     * @param name  the name of the DataStore, without any
     * prefix; the prefix of the current application is added
     * @return the datastore, or <code>null</code> if no datastore was
     * found
     */
    public static DataStore findDataStore(String name) {
        return findDataStore(name, false);
    }

    /** 
     * Look up the DataStore by its name.
     * @see #findDataStore
     * @param name the name of the DataStore, with or without the
     * prefix (as determined by <code>full</code>)
     * @param full true if <i>name</i> includes the prefix,
     * false otherwise
     * @return the datastore, or <code>null</code> if no datastore was
     * found.
     */
    public static DataStore findDataStore(String name, boolean full) {
        final String prefixedName;

        if (full) {
            prefixedName = name;
        } else {
            prefixedName = constructFullName(name);
        }

        return _findDataStore(prefixedName);
    }

    public static DataStore findSharedDataStore(String name) {
        return _findDataStore(constructSharedName(name));
    }


    /**
     * Linear scan comparing full names exactly. The caller must pass a non-null name, because
     * name.equals is called on it.
     */
    private static DataStore _findDataStore(String name) {
        synchronized (sList) {
            for (DataStore ds = sList.mNext; ds != sList; ds = ds.mNext) {
                if (name.equals(ds.mName)) {
                    return ds;
                }
            }
            return null;
        }
    }

    /**
     * Set the version number for the database.
     * @see #getVersion
     * @param version The version number
     */
    public void setVersion(int version) {
        synchronized (this) {
            mVersion = version;
        }
    }

    /** 
     * Returns the version number for the database.
     * @see #setVersion
     * @return the version number passed to the last call to
     * setVersion
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * Returns a negative UID below every negative UID and below the negation of every positive
     * UID. For example, UIDs {5, -3} give min(-6, -4) = -6. An empty store gives -1. UID 0 is
     * ignored.
     */
    private int autoSyncGetNextUID() {
        synchronized (this) {
            int uid = AUTO_SYNC_BASE_UID;
            for (int i = 0; i < mRecordCount; i++) {
                int rUID = getRecordUID(i);
                if (rUID > 0) {
                    if (rUID >= -uid) {
                        uid = -(rUID+1);
                    }
                }
                else if (rUID < 0) {
                    if (rUID <= uid) {
                        uid = rUID - 1;
                    }
                }
            }
            return uid;
        }
    }

    public static boolean autoSyncToService() {
        // With transaction class version 3, all stores are batched into one transaction. Otherwise
        // each store sends its own per-command transactions.
        if (DataStoreManager.getInstance().getUseTransactionClassVersion3()){
            return autoSyncToServiceV3();
        } else {
            try {
                if (!sAllowAutoSyncToService) {
                    return false;
                }
                boolean retVal = true;
                synchronized (sList) {
                    DataStore ds;
                    for (ds = sList.mNext; ds != sList; ds = ds.mNext) {
                        // if the journal reconciled for this datastore
                        // then we forget about autosyncing this datastore
                        // on the current submission
                        if (journalReconcile(sAccessKey, ds.getFullName()) == false) {
                            boolean syncme = false;
                            synchronized (ds) {
                                syncme = (ds.autoSync() && ds.pendingAutoSync());
                            }
                            if (syncme) {
                                boolean status = ds.backingStoreToService();
                                if (!status) {
                                    // The result becomes false when any store is blocked while
                                    // conflicts are resolved. The other stores are still
                                    // processed.
                                    retVal = false;
                                }
                            }
                        }
                    }
                }
                return retVal;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Collects all pending work and marks it under the lock, then sends outside the lock. A failed
     * send is swallowed and the records stay marked AUTO_SYNC_WAIT_FOR_CONFIRM.
     */
    private boolean backingStoreToService() {
        int[] addedUIDs = null;
        int[] deletedUIDs = null;
        int[] modifiedUIDs = null;
        byte[][] addedRecords = null;
        byte[][] modifiedRecords = null;
        BackingStoreTransaction addT = null;
        BackingStoreTransaction modifiedT = null;
        BackingStoreTransaction deleteT = null;
        synchronized (this) {
            if (mBlockAutoSyncToService) {
                return false;
            }

            // find those record needing adding and modifying
            int addedCount = 0;
            int modifiedCount = 0;
            for (int i = 0; i < mRecordCount; i++) {
                // A negative UID not yet waiting for confirmation is a local addition that has not
                // been sent. Anything else with RECORD_MODIFIED set is an update.
                if (getRecordUID(i) < 0 && autoSyncWaitForConfirm(i) == false) {
                    addedCount++;
                }
                else if (isRecordDirty(i)) {
                    modifiedCount++;
                }
            }

            // setup the transaction objects
            if (addedCount > 0) {
                addedUIDs = new int[addedCount];
                addedRecords = new byte[addedCount][];
                addT = new BackingStoreTransaction();
            }
            if (modifiedCount > 0) {
                modifiedUIDs = new int[modifiedCount];
                modifiedRecords = new byte[modifiedCount][];
                modifiedT = new BackingStoreTransaction();
            }

            // if have added or modified records
            if (addedCount > 0 || modifiedCount > 0) {

                // get the added and modified records
                int addedIndex = 0;
                int modifiedIndex = 0;
                for (int i = 0; i < mRecordCount; i++) {
                    int uid = getRecordUID(i);
                    if (uid < 0 && autoSyncWaitForConfirm(i) == false) {
                        // The backing store is sent the positive form of a local negative UID. The
                        // record keeps its negative UID until the add is acknowledged.
                        addedUIDs[addedIndex] = -uid;                            
                        addedRecords[addedIndex] = getRecordData(i);
                        addedIndex++;
                        // Marking the record prevents it from being sent as an add again. The
                        // acknowledgment clears the mark.
                        autoSyncWaitForConfirm(i, true);
                    }
                    else if (isRecordDirty(i)) {
                        // A record that is both unconfirmed and dirty is sent as an update, using
                        // the positive form of its UID.
                        int posUID = Math.abs(uid);
                        setRecordDirty(i, false);
                        modifiedUIDs[modifiedIndex] = posUID;                            
                        modifiedRecords[modifiedIndex] = getRecordData(i);
                        modifiedIndex++;
                        autoSyncWaitForConfirm(i, true);
                    }
                }
            }

            // have deleted records?
            if (mPendingUIDsForDeleteCount > 0) {

                // setup transaction object
                deleteT = new BackingStoreTransaction();
                
                // construct the list
                deletedUIDs = new int[mPendingUIDsForDeleteCount];
                System.arraycopy(mPendingUIDsForDelete, 0, deletedUIDs, 0, 
                                 mPendingUIDsForDeleteCount);
                // The pending list is dropped once copied. mDeletedUIDs keeps the UIDs until the
                // backing store acknowledges them.
                mPendingUIDsForDeleteCount = 0;
                mPendingUIDsForDelete = null;
            }

            // Cleared even if there was nothing to send.
            pendingAutoSync(false);
        }


        try {
            // delete
            if (null != deleteT) {
                deleteT.setDBName(mName);
                deleteT.setDBVersion(mVersion);
                deleteT.setCommand((short) 1);
                deleteT.setUIDs(deletedUIDs);
                deleteT.setRecords((byte[][])null);
                Service.send(deleteT);
            }

            // added
            if (null != addT) {
                addT.setDBName(mName);
                addT.setDBVersion(mVersion);
                addT.setCommand((short) 0);
                addT.setUIDs(addedUIDs);
                addT.setRecords(addedRecords);
                Service.send(addT);
            }

            // modified
            if (null != modifiedT) {
                modifiedT.setDBName(mName);
                modifiedT.setDBVersion(mVersion);
                modifiedT.setCommand((short) 2);
                modifiedT.setUIDs(modifiedUIDs);
                modifiedT.setRecords(modifiedRecords);
                Service.send(modifiedT);
            }
        } catch (Exception ex) {}
        // Returns true even when a send failed. False means only that sync is blocked.
        return true;
    }

    public static void processBackingStoreResponse(BackingStoreTransaction t) {
        // Responses are routed by the transaction class version. The other path is the older
        // one-command-per-transaction format.
        if (t.getClassVersion() > 2){
            processBackingStoreTransactionV3AndUpResponse(t);
        } else {
            try {
                String dbName = t.getDBName();
                DataStore ds = null;
                if (!StringUtils.isEmpty(dbName)) {
                    ds = _findDataStore(dbName);
                    if (ds != null) {
                        switch (t.getCommand()) {
                        case 0: // add
                        case 2: // update
                            ds.processBackingStoreAddOrUpdateResponse(t);
                            break;
                        case 1: // remove
                            ds.processBackingStoreRemoveResponse(t);
                            break;
                        default:
                            break;
                        }
                    }
                    else
                        journalACK(dbName, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void processBackingStoreAddOrUpdateResponse(
                                                                    BackingStoreTransaction t) {
        synchronized (this) {
            int[] listOfUIDs = t.getUIDs();
            for (int i = 0; i < listOfUIDs.length; i++) {
                int id = listOfUIDs[i];
                for (int j = 0; j < mRecordCount; j++) {
                    // The response carries positive UIDs. Comparing absolute values matches a
                    // local negative UID with its confirmed counterpart; for example, a record
                    // with UID -7 matches 7 and is set to 7.
                    int rUID = Math.abs(getRecordUID(j));
                    if (id == rUID) {
                        setRecordUID(j, id);
                        autoSyncWaitForConfirm(j, false);
                        break;
                    }
                }
            }

            try {
                // An empty UID list is the response to the creation event, so it acknowledges the
                // journaled '+'.
                if (listOfUIDs.length == 0)
                    journalACK(t.getDBName(), true);
            } catch (Exception ex) {}
        }
    }

    private void processBackingStoreRemoveResponse(BackingStoreTransaction t) {
        synchronized (this) {
            int[] listOfUIDs = t.getUIDs();
            for (int i = 0; i < listOfUIDs.length; i++) {
                int id = listOfUIDs[i];
                // Only the first slot with each UID is zeroed. updateDeleteList() then compacts
                // the zeros away.
                for (int j = 0; j < mDeletedCount; j++) {
                    if (id == mDeletedUIDs[j]) {
                        mDeletedUIDs[j] = 0;
                        break;
                    }
                }
            }
            updateDeleteList();
        }
    }

    public int getRecordCount() {
        return mRecordCount;
    }

    public long getLastModifiedMillis() {
        return mLastModified;
    }
    
    /**
     * Converts the millisecond field back to the int-seconds unit used by the legacy layout.
     */
    public int getLastModified() {
        return DateUtils.unixMillisToDangerSec(mLastModified);
    }

    public long getLastSyncedMillis() {
        return mLastSynced;
    }

    public int getLastSynced() {
        return DateUtils.unixMillisToDangerSec(mLastSynced);
    }

    public String getFullName() {
        return mName;
    }

    public String getDBName() {
        // Removes everything up to the first ':'. A name with no ':' is returned whole.
        int index = mName.indexOf(':');
        if (index == -1) {
            return mName;
        } else {
            return mName.substring(index+1);
        }
    }

    public void updateLastModified() {
        mLastModified = System.currentTimeMillis();
    }

    public void updateLastSynced() {
        mLastSynced = System.currentTimeMillis();
    }

    
    public void discardOnReboot(boolean set) {
        synchronized(this) {
            if (set) {
                mDBFlags |= DO_NOT_PRESERVE;
            }
            else {
                mDBFlags &= ~DO_NOT_PRESERVE;
            }
        }
    }

    public boolean discardOnReboot() {
        return (mDBFlags & DO_NOT_PRESERVE) != 0;
    }
    

    public boolean autoSync() {
        return (mDBFlags & AUTO_SYNC) != 0;
    }

    private void autoSync(boolean set) {
        synchronized (this) {
            if (set) {
                mDBFlags |= AUTO_SYNC;
            }
            else {
                mDBFlags &= ~AUTO_SYNC;
            }
        }
    }

    private boolean pendingAutoSync() {
        return (mDBFlags & PENDING_AUTO_SYNC) != 0;
    }

    private void pendingAutoSync(boolean set) {
        synchronized (this) {
            if (set) {
                mDBFlags |= PENDING_AUTO_SYNC;
            }
            else {
                mDBFlags &= ~PENDING_AUTO_SYNC;
            }
        }
    }

    private void setBusy(boolean set) {
        synchronized (this) {
            if (set) {
                mDBFlags |= BUSY;
            }
            else {
                mDBFlags &= ~BUSY;
            }
        }
    }

    /**
     * Marks the store so the next autoSyncToService() pass includes it, then asks the system for a
     * sync pass.
     */
    private void requestAutoSync() {
        pendingAutoSync(true);
        SysApp.needAutoSync();
    }

    public int getAutoSyncNextUID() {
        return mAutoSyncNextUID;
    }


    public int addRecord(byte[] recordData) {
        return addRecord(recordData, 0);
    }


    public int addRecord(byte[] recordData, int flags) {
        synchronized (this) {
            int uid = 0;
            if (autoSync()) {
                // Each auto-sync add consumes the next negative UID. Without auto-sync the UID is
                // 0.
                uid = mAutoSyncNextUID--;
            }
            return addRecord(recordData, flags, uid);
        }
    }


    public int addRecord(byte[] recordData, int flags, int uid) {
        int recordIndex;
        synchronized (this) {
            setBusy(true);
            recordIndex = _addRecord(recordData, flags, uid);
            updateLastModified();
            setBusy(false);
        }
        // Only negative UIDs, which are local additions, trigger a sync. Explicit positive or zero
        // UIDs do not.
        if (autoSync() && uid < 0) {
            requestAutoSync();
        }
        return recordIndex;
    }
    
    
    /**
     * Grows the arrays by about 1.5 times plus 10 when they are full. For example, a length of 16
     * becomes idealIntArrayLength(34).
     */
    private int _addRecord(byte[] recordData, int flags, int uid) {
        if (mRecords.length == mRecordCount) {
            int newLen = ArrayUtils.idealIntArrayLength(mRecords.length*3/2
                                                        + 10);
            byte[][] tmpRecords = new byte[newLen][];
            int[] tmpRecordFlags = new int[newLen];
            int[] tmpUIDs = new int[newLen];

            System.arraycopy(mRecords, 0, tmpRecords, 0, mRecordCount);
            System.arraycopy(mFlags, 0, tmpRecordFlags, 0, mRecordCount);
            System.arraycopy(mUIDs, 0, tmpUIDs, 0, mRecordCount);

            mRecords = tmpRecords;
            mFlags = tmpRecordFlags;
            mUIDs = tmpUIDs;
        }

        int i = mRecordCount++;
        mRecords[i] = recordData;
        // The index is valid because the count was already incremented. setRecordFlags() keeps the
        // existing RECORD_FLAG_MASK bits, which are 0 in a fresh or cleared slot.
        setRecordFlags(i, flags);
        mUIDs[i] = uid;

        return i;
    }


    public int insertRecord(byte[] recordData, int where)  {
        return insertRecord(recordData, where, 0);
    }


    public int insertRecord(byte[] recordData, int where, int flags) {
        boolean autoSync = autoSync();
        int index;
        
        synchronized (this) {
            // Allow the insertion index to be one past the last-index of the
            // record array, which is semantically identical to calling
            // addRecord.
            if (where < 0 || where > mRecordCount) {
                throw new ArrayIndexOutOfBoundsException();
            }
            
            setBusy(true);
            // The next auto-sync UID is used even when auto-sync is off, but the counter is only
            // decremented when auto-sync is on.
            index = _insertRecord(recordData, where, flags, mAutoSyncNextUID);
            if (autoSync) {
                mAutoSyncNextUID--;
            }
            updateLastModified();
            setBusy(false);
        }
        
        if (autoSync) {
            requestAutoSync();
        }
        
        return index;
    }


    /**
     * When growth is needed, the prefix is copied into the new arrays. Otherwise the shift below
     * works in place: System.arraycopy handles overlapping ranges as if the source were copied
     * first.
     */
    private int _insertRecord(byte[] recordData, int where, int flags, int uid) {
        final int oldRecordCount = mRecordCount;
            
        // Local sets of record arrays which replace the member arrays only
        // once the shifting is done.
        byte[][] tmpRecords = mRecords;
        int[] tmpRecordFlags = mFlags;
        int[] tmpUIDs = mUIDs;
        
        // Grow the arrays if they are full.
        if (mRecords.length == oldRecordCount) {
            final int newLen =
                ArrayUtils.idealIntArrayLength(mRecords.length*3/2 + 10);
            tmpRecords = new byte[newLen][];
            tmpRecordFlags = new int[newLen];
            tmpUIDs = new int[newLen];

            // Copy every element before the insertion point; they keep
            // their positions.
            System.arraycopy(mRecords, 0, tmpRecords, 0, where);
            System.arraycopy(mFlags, 0, tmpRecordFlags, 0, where);
            System.arraycopy(mUIDs, 0, tmpUIDs, 0, where);
        }
        
        // Copy every element after, and including the insertion point,
        // shifted over one position.
        System.arraycopy(mRecords, where,
                         tmpRecords, where + 1, oldRecordCount - where);
        System.arraycopy(mFlags, where,
                         tmpRecordFlags, where + 1, oldRecordCount - where);
        System.arraycopy(mUIDs, where,
                         tmpUIDs, where + 1, oldRecordCount - where);
                             
        // The new arrays are installed before mRecordCount++, so the index where is in range for
        // setRecordFlags().
        mRecords = tmpRecords;
        mFlags = tmpRecordFlags;
        mUIDs = tmpUIDs;

        // The actual insertion of the specified record data, flags, and
        // increment of the record-count all happen last.
        mRecordCount++;
        mRecords[where] = recordData;
        // The target slot still holds the flags of the record shifted out of it, so it is cleared
        // before setRecordFlags() keeps the RECORD_FLAG_MASK bits.
        mFlags[where] = 0;
        setRecordFlags(where, flags);
        mUIDs[where] = uid;
        return where;
    }


    public void removeRecord(int index) {
        boolean doAutoSync = false;
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return;
            }
            setBusy(true);

            if (autoSync()) {
                int uid = getRecordUID(index);
                // Only records the backing store already knows about are queued for deletion:
                // confirmed positive UIDs, or adds already sent and awaiting confirmation. An
                // unsent local add is simply dropped.
                if (uid > 0 || autoSyncWaitForConfirm(index) == true) {
                    addToDeletedList(Math.abs(uid));
                    doAutoSync = true;
                }
            }
            
            _removeRecord(index);
            updateLastModified();
            setBusy(false);
        }
        if (doAutoSync)
            requestAutoSync();
    }

    /**
     * Removes the record without recording the removal for autosync.
     */
    public void removeRecordWithoutAutoSync(int index) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return;
            }
            setBusy(true);
            _removeRecord(index);
            updateLastModified();
            setBusy(false);
        }
    }

    /**
     * Holding the lock across the call to removeRecord() is fine because the lock is reentrant.
     */
    public void removeRecordByUID(int uid) {
        synchronized (this) {
            for (int i = 0; i < mRecordCount; i++) {
                if (mUIDs[i] == uid) {
                    removeRecord(i);
                    return;
                }
            }
        }
    }


    private void _removeRecord(int index) {
        int lastIndex = mRecordCount - 1;

        // Records after the index shift down by one. The freed last slot is cleared so it holds no
        // reference.
        if (index < lastIndex) {
            int shiftCount = lastIndex - index;
            System.arraycopy(mRecords, index+1, mRecords, index, shiftCount);
            System.arraycopy(mFlags, index+1, mFlags, index, shiftCount);
            System.arraycopy(mUIDs, index+1, mUIDs, index, shiftCount);
        }
        mRecords[lastIndex] = null;
        mFlags[lastIndex] = 0;
        mUIDs[lastIndex] = 0;
        mRecordCount--;

        // Shrinks the arrays when they are more than 100 long and at least 4 times the count. For
        // example, a length of 128 with 32 records left shrinks to idealIntArrayLength(32).
        if (mRecords.length >= 4*mRecordCount && mRecords.length > 100) {
            int newSize = ArrayUtils.idealIntArrayLength(mRecordCount);
            byte[][] tmpRecords = new byte[newSize][];
            int[] tmpRecordFlags = new int[newSize];
            int[] tmpUIDs = new int[newSize];

            System.arraycopy(mRecords, 0, tmpRecords, 0, mRecordCount);
            System.arraycopy(mFlags, 0, tmpRecordFlags, 0, mRecordCount);
            System.arraycopy(mUIDs, 0, tmpUIDs, 0, mRecordCount);

            mRecords = tmpRecords;
            mFlags = tmpRecordFlags;
            mUIDs = tmpUIDs;
        }
    }


    public void removeAllRecords() {
        boolean doAutoSync = false;
        synchronized (this) {
            setBusy(true);
            if (autoSync()) {
                for (int i = 0; i < mRecordCount; i++) {
                    int uid = getRecordUID(i);
                    // Uses the same rule as removeRecord() to decide which records are reported as
                    // deleted to the backing store.
                    if (uid > 0 || autoSyncWaitForConfirm(i) == true) {
                        addToDeletedList(Math.abs(uid));
                        doAutoSync = true;
                    }
                }
            }
            _removeAllRecords();
            updateLastModified();
            setBusy(false);
        }
        if (doAutoSync)
            requestAutoSync();
    }


    private void _removeAllRecords() {
        // An empty store keeps its current arrays.
        if (mRecordCount == 0) {
            return;
        }
        mRecordCount = 0;
        mRecords = null;
	mFlags = null;
	mUIDs = null;

	mRecords = new byte[INITIAL_ARRAY_LENGTH][];
        mFlags = new int[INITIAL_ARRAY_LENGTH];
        mUIDs = new int[INITIAL_ARRAY_LENGTH];
    }

    /**
     * Each UID goes into two lists. mDeletedUIDs holds it until the deletion is acknowledged.
     * mPendingUIDsForDelete holds it until the next send, which empties that list.
     */
    private void addToDeletedList(int uid) {

        // first add to full list
        if (null == mDeletedUIDs) {
            mDeletedUIDs = new int[INITIAL_ARRAY_LENGTH];
            mDeletedCount = 0;
        }
        if (mDeletedUIDs.length == mDeletedCount) {
            int allocSize = ArrayUtils.idealIntArrayLength(mDeletedCount * 3 /2 + 10);
            int[] newUIDs = new int[allocSize];
            System.arraycopy(mDeletedUIDs, 0, newUIDs, 0, mDeletedCount);
            mDeletedUIDs = newUIDs;
        }
        mDeletedUIDs[mDeletedCount] = uid;
        mDeletedCount++;

        // then add to pending delete list
        if (null == mPendingUIDsForDelete) {
            mPendingUIDsForDelete = new int[INITIAL_ARRAY_LENGTH];
            mPendingUIDsForDeleteCount = 0;
        }
        if (mPendingUIDsForDelete.length == mPendingUIDsForDeleteCount) {
            int allocSize = ArrayUtils.idealIntArrayLength(mPendingUIDsForDeleteCount * 3 /2 + 10);
            int[] newUIDs = new int[allocSize];
            System.arraycopy(mPendingUIDsForDelete, 0, newUIDs, 0, mPendingUIDsForDeleteCount);
            mPendingUIDsForDelete = newUIDs;
        }
        mPendingUIDsForDelete[mPendingUIDsForDeleteCount] = uid;
        mPendingUIDsForDeleteCount++;
    }

    /**
     * Compacts mDeletedUIDs by dropping zeroed, acknowledged slots. The array becomes exactly as
     * long as the count, or null when no UIDs remain.
     */
    private void updateDeleteList() {
        // return if already empty
        if (0 == mDeletedCount) {
            return;
        }

        // count the zeros in the full list
        int nulls = 0;
        for (int i = 0; i < mDeletedCount; i++) {
            if (mDeletedUIDs[i] == 0) 
                nulls++;
        }

        // no change?
        if (mDeletedCount == (mDeletedCount -nulls)) {
            return;
        }

        // create new full list
        int[] newDeletedUIDs = null;
        int deletedCount = mDeletedCount - nulls;
        if (deletedCount > 0) {

            newDeletedUIDs = new int[deletedCount];
            int index = 0;
            for (int i = 0; i < mDeletedCount; i++) {
                if (mDeletedUIDs[i] != 0) {
                    newDeletedUIDs[index++] = mDeletedUIDs[i];
                }
            }
        }

        // assign new delete list
        mDeletedUIDs = newDeletedUIDs;
        mDeletedCount = deletedCount;
    }

    /**
     * Called only from autoSyncPrepareForResend()
     */
    private void updatePendingDeleteList() {
        // Called only from autoSyncPrepareForResend(). Counts non-zero slots by trimming trailing
        // zeros from the full array capacity, because the persisted count may cover slots that
        // have since been zeroed.
        if (null == mDeletedUIDs) {
            mDeletedCount = 0;
            mPendingUIDsForDeleteCount = 0;
            mPendingUIDsForDelete = null;
            return;
        }

        // count how many trailing zeros to truncate
        int i = mDeletedUIDs.length -1;
        int zeros = 0;
        for (; i >= 0; i--) {
            if (mDeletedUIDs[i] == 0)
                zeros++;
            else
                break;
        }
        mDeletedCount = mDeletedUIDs.length - zeros;
        
        if (mDeletedCount > 0) {

            // resize pending list
            mPendingUIDsForDeleteCount = mDeletedCount;
            mPendingUIDsForDelete = new int[mPendingUIDsForDeleteCount];
            System.arraycopy(mDeletedUIDs, 0, mPendingUIDsForDelete, 0, mPendingUIDsForDeleteCount);

            // tickle pending
            pendingAutoSync(true);
        }
    }

    /**
     * Unconfirmed records are made resendable. A confirmed record becomes a pending update, and a
     * negative record becomes an unsent add again.
     */
    private void autoSyncClearUnconfirmedFlags() {
        synchronized (this) {
            boolean modified = false;
            for (int i = 0; i < mRecordCount; i++) {
                if ((mFlags[i] & AUTO_SYNC_WAIT_FOR_CONFIRM) != 0) {
                    mFlags[i] &= ~AUTO_SYNC_WAIT_FOR_CONFIRM;
                    if (mUIDs[i] > 0) {
                        mFlags[i] |= RECORD_MODIFIED;
                    }
                    modified = true;
                }
            }

            if (modified) {
                pendingAutoSync(true);
            }
        }
    }

    /**
     * Called only from recoverDataStores()
     */
    private void autoSyncPrepareForResend() {
        try {
            updatePendingDeleteList();
            autoSyncClearUnconfirmedFlags();
        } catch (Exception ex) {}
    }


    /**
     * Return a copy of the array of all records.
     * @return the record data
     */
    public byte[][] getRecords() {
        synchronized (this) {
            byte[][] a = new byte[mRecordCount][];
            // Returns a new outer array, but the record byte arrays inside it are shared with the
            // store.
            System.arraycopy(mRecords, 0, a, 0, mRecordCount);
            return a;
        }
    }

    /**
     * Return the data associated with the record at the passed index.
     * @param index to identify the record
     * @return binary data that may be null if no record
     */
    public byte[] getRecordData(int index) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return null;
            }
            return mRecords[index];
        }
    }

    /**
     * Returns the index of the record.
     * @param uid the id of the record
     * @return the index of the record, or -1 if not found
     */
    public int getRecordIndexByUID(int uid) {
        synchronized (this) {
            for (int i = 0; i < mRecordCount; i++) {
                if (mUIDs[i] == uid) {
                    return i;
                }
            }
            return -1;
        }
    }


    /**
     * Return the data of the record with this particular uid.
     * @param uid id of the record
     * @return binary data that may be null if no record
     */
    public byte[] getRecordDataByUID(int uid) {
        synchronized (this) {
            for (int i = 0; i < mRecordCount; i++) {
                if (mUIDs[i] == uid) {
                    return mRecords[i];
                }
            }
            return null;
        }
    }


    public int getRecordFlags(int index) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return 0;
            }
            return mFlags[index];
        }
    }


    /**
     * Returns whether the record at the index is marked as modified.
     */
    public boolean isRecordDirty(int index) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return false;
            }
            return (mFlags[index] & RECORD_MODIFIED) != 0;
        }
    }

    boolean autoSyncWaitForConfirm(int index) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return false;
            }
            return (mFlags[index] & AUTO_SYNC_WAIT_FOR_CONFIRM) != 0;
        }
    }

    public int getRecordUID(int index) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return 0;
            }
            return mUIDs[index];
        }
    }


    /**
     * Sets the data and marks the record modified, which requests auto-sync when it is enabled.
     */
    public void setRecordData(int index, byte[] data) {
        synchronized (this) {
            setRecordData(index, data, true);
        }
    }


    public void setRecordData(int index, byte[] data, boolean markModified) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return;
            }
            mRecords[index] = data;
            if (markModified) {
                setRecordDirty(index, markModified);
                updateLastModified();
            }
        }
    }



    public void setRecordDataByUID(int id, byte[] data) {
        setRecordDataByUID(id, data, true);
    }


    public void setRecordDataByUID(int id, byte[] data, boolean markModified) {
        synchronized (this) {
            int i = 0;
            for (; i < mRecordCount; i++) {
                if (mUIDs[i] == id) {
                    mRecords[i] = data;
                    break;
                }
            }
            // Nothing is marked when the UID is not found.
            if (markModified && i < mRecordCount) {
                setRecordDirty(i, markModified);
                updateLastModified();
            }
        }
    }

    public void setRecordFlags(int index, int flags) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return;
            }
            setBusy(true);
            // Caller-supplied bits inside RECORD_FLAG_MASK are ignored and the stored ones kept.
            // For example, a stored value of 0x3 with flags 0x10 gives 0x13.
            flags = (flags & ~RECORD_FLAG_MASK) | (mFlags[index] & RECORD_FLAG_MASK);
            mFlags[index] = flags;
            updateLastModified();
            setBusy(false);
        }
    }

    public void setRecordFlagsByUID(int id, int flags) {
        synchronized (this) {
            setBusy(true);
            for (int i = 0; i < mRecordCount; i++) {
                if (mUIDs[i] == id) {
                    flags = (flags & ~RECORD_FLAG_MASK) | (mFlags[i] & RECORD_FLAG_MASK);
                    mFlags[i] = flags;
                    updateLastModified();
                    break;
                }
            }
            setBusy(false);
        }
    }

    public void setRecordDirty(int index, boolean set) {
        synchronized (this) {
            if (index < 0 || index >= mRecordCount) {
                return;
            }
            setBusy(true);
            _setRecordDirty(index, set);
            setBusy(false);
        }
        // Only setting the dirty flag triggers auto-sync. Clearing it does not.
        if (set && autoSync()) {
            requestAutoSync();
        }
    }


    private void _setRecordDirty(int index, boolean set) {
        if (set) {
            mFlags[index] |= RECORD_MODIFIED;
        } else {
            mFlags[index] &= ~RECORD_MODIFIED;
        }
    }

    /**
     * Does no bounds check. Callers pass indices already within range.
     */
    void autoSyncWaitForConfirm(int index, boolean set) {
        synchronized (this) {
            if (set) {
                mFlags[index] |= AUTO_SYNC_WAIT_FOR_CONFIRM;
            }
            else {
                mFlags[index] &= ~AUTO_SYNC_WAIT_FOR_CONFIRM;
            }
        }
    }

    public void setRecordUID(int index, int uid) {
        try {
            synchronized (this) {
                if (index < 0 || index >= mRecordCount) {
                    return;
                }
                mUIDs[index] = uid;
            }
        } catch (Exception ex) {}
    }

    /**
     * Moving the smallest record to position 0 lets the inner loop stop without a bounds check.
     * Records with equal keys may change order.
     */
    public void sort(Comparator c) {
        synchronized (this) {
            int i, j;

            // Move the smallest element to position 0 as a sentinel
            for (i = 1; i < mRecordCount; i++) {
                if (c.compare(mRecords[0], mRecords[i]) > 0) {
                    swapRecords(0, i);
                }
            }

            // Insertion sort on the remaining elements
            for (i = 2; i < mRecordCount; i++) {
                j = i;
                byte[] t = mRecords[i];
                int f = mFlags[i];
                int u = mUIDs[i];
                while (c.compare(t, mRecords[j-1]) < 0) {
                    mRecords[j] = mRecords[j-1];
                    mFlags[j] = mFlags[j-1];
                    mUIDs[j] = mUIDs[j-1];
                    j--;
                }
                mRecords[j] = t;
                mFlags[j] = f;
                mUIDs[j] = u;
            }
        }
    }

    /**
     * Sort by uid
     */
    public void sortByUID() {
        synchronized (this) {
            int i, j;

            // Move the smallest uid to position 0 as a sentinel
            for (i = 1; i < mRecordCount; i++) {
                // Compares by subtracting UIDs, so it assumes the difference does not overflow
                // int.
                if ((mUIDs[i] - mUIDs[0]) < 0) {
                    swapRecords(0, i);
                }
            }

            // Insertion sort on the remaining elements
            for (i = 2; i < mRecordCount; i++) {
                j = i;
                byte[] t = mRecords[i];
                int f = mFlags[i];
                int u = mUIDs[i];
                while ((mUIDs[j-1] - u) > 0) {
                    mRecords[j] = mRecords[j-1];
                    mFlags[j] = mFlags[j-1];
                    mUIDs[j] = mUIDs[j-1];
                    j--;
                }
                mRecords[j] = t;
                mFlags[j] = f;
                mUIDs[j] = u;
            }
        }
    }

    /**
     * Inserts after the last record that compares equal or lower, so equal records keep their
     * insertion order. This assumes the store is sorted by c.
     */
    public int insertRecordSorted(Comparator c, byte[] data) {
        synchronized (this) {
            int index = binarySearchFaster(c, data);
            index++;
            insertRecord(data, index);
            return index;
        }
    }

    public int insertRecordSorted(int uid, byte[] data) {
        synchronized (this) {
            int index = binarySearchFaster(uid);
            index++;
            insertRecord(data, index);
            // The UID is overwritten after insertion, which replaces any auto-sync UID that
            // insertRecord() assigned.
            setRecordUID(index, uid);
            return index;
        }
    }

    /**
     * Uses a binary search to quickly find a particular record by uid. 
     * Assumes the DataStore is sorted by uid.
     *
     * @param uid uid to search for
     */
    public int binarySearch(int uid) {
        // Returns the index of any record with this UID, or -1 if none is found.
        int a = 0;              // low index
        int c = mRecordCount-1; // high index

        while (a <= c) {
            int b = (a + c) >> 1; // mid index
            int d = mUIDs[b] - uid;
            if (d > 0) {
                c = b - 1;
            } else if (d < 0) {
                a = b + 1;
            } else {
                return b;
            }
        }
        return -1;
    }

    /**
     * Assumes the records are sorted by c. Returns any matching index, or -1.
     */
    public int binarySearch(Comparator c, byte[] data) {
        int a = 0;              // low index
        int u = mRecordCount-1; // high index

        while (a <= u) {
            int b = (a + u) >> 1; // mid index
            int d = c.compare(data, mRecords[b]);
            if (d < 0) {
                u = b - 1;
            } else if (d > 0) {
                a = b + 1;
            } else {
                return b;
            }
        }
        return -1;
    }

    /**
     * Returns the last index whose record compares less than or equal to data, or -1 when every
     * record is greater. For example, with keys [1, 3, 3, 5] and data 3, it returns 2.
     */
    private int binarySearchFaster(Comparator c, byte[] data) {
        int a = -1;              // low index, must be signed
        int u = mRecordCount;    // high index

        while (true) {
            if ((a+1) == u) {
                return a;
            }
            int b = (a + u) >> 1; // mid index
            int d = c.compare(data, mRecords[b]);
            if (d >= 0) {
                a = b;
            } else {
                u = b;
            }
        }
    }

    /**
     * Returns the last index whose UID is less than uid, or -1. For example, with UIDs [2, 4, 4]
     * and uid 4, it returns 0, so the new record goes before the equal UIDs.
     */
    private int binarySearchFaster(int uid) {
        int a = -1;              // low index, must be signed
        int c = mRecordCount;    // high index

        while (true) {
            if ((a+1) == c) {
                return a;
            }
            int b = (a + c) >> 1; // mid index
            int d = mUIDs[b];
            if (d < uid) {
                a = b;
            } else {
                c = b;
            }
        }
    }


    public void swapRecords(int i, int j) {
        synchronized (this) {
            if (i < 0 || i >= mRecordCount) {
                return;
            }
            if (j < 0 || j >= mRecordCount) {
                return;
            }

            setBusy(true);
            byte[] tmpData = mRecords[j];
            int tmpFlags = mFlags[j];
            int tmpUID = mUIDs[j];

            mRecords[j] = mRecords[i];
            mFlags[j] = mFlags[i];
            mRecords[i] = tmpData;
            mFlags[i] = tmpFlags;

            mUIDs[j] = mUIDs[i];
            mUIDs[i] = tmpUID;

            updateLastModified();
            setBusy(false);
        }
    }


    /**
     * Called immediately after processing a SyncFromService
     * transaction by the BackingStore.
     */
    public void autoSyncFromServiceDone() {
        // Only auto-sync stores take part. Blocking lasts until doneResolvingConflict() runs.
        if (!autoSync()) {
            return;
        }

        updateLastSynced();

        synchronized (this) {
            // Outgoing sync stays off until doneResolvingConflict() has remapped any local UIDs
            // that clash with the incoming ones.
            mBlockAutoSyncToService = true;
        }

        String appName = null;

        // Find the Bundle to which we want to send the AutoSyncDone message.
        Bundle b2 = mAutoSyncNotifyeeBundle;
        // The bundle class name is taken from the name prefix and the short name is sent with the
        // event. A shared store resolves to the bundle named "shared", if one exists.
        int loc = mName.indexOf(':');
        if (loc != -1) {
            String dName = mName.substring(0, loc);
            appName = mName.substring(loc+1);
            if (b2 == null) {
                b2 = Bundle.findByClassName(dName);
            }
        }

        // Default to SysApp Bundle if nothing else has been set.
        if (b2 == null) {
            b2 = Registrar.getSysAppBundle();
        }

        if (b2 != null) {
            // With no listener set there is nobody to call back, so conflicts are resolved here
            // before the event is sent.
            if (mAutoSyncNotifyee == null) {
                doneResolvingConflict();
            }
            try {
                // -23: autosync done event
                b2.sysSendEvent(b2.event(mAutoSyncNotifyee, EventType.EVENT_DATASTORE_RESTORED,
                                         0, 0, appName));
            } catch (java.lang.NullPointerException ex) {
                // Thrown if the application is not running
                System.err.println("NOTE: DataStore \"" + mName + "\" was done"
                                   + " resolving conflicts before its app was started");
            }
        }
        else {
            doneResolvingConflict();
        }
    }

    
    /**
     * Resolves conflicting local UIDs and re-enables autosync to the
     * service for this DataStore.
     */
    public void doneResolvingConflict() {
        synchronized (this) {
            try {
                autoSyncResolveUIDs();
            } catch (Exception ex) {}
            mBlockAutoSyncToService = false;
        }
    }


    /**
     * Shifts every negative UID below -maxPosUID when any of them would clash with confirmed
     * positive UIDs. For example, with a maximum of 5 and local UIDs -2 and -3, they become -7 and
     * -8, and the next UID becomes -9 at most.
     */
    private void autoSyncResolveUIDs() {
        int maxPosUID = 0;
        for (int i = 0; i < mRecordCount; i++) {
            int uid = getRecordUID(i);
            if (uid > 0 && uid > maxPosUID) {
                maxPosUID = uid;
            }
        }

        if (maxPosUID > 0) {
            boolean resolveConflict = false;
            for (int i = 0; i < mRecordCount; i++) {
                int uid = getRecordUID(i);
                if (uid < 0 && -uid <= maxPosUID) {
                    resolveConflict = true;
                    break;
                }
            }

            if (resolveConflict) {
                int base = -maxPosUID;
                for (int i = 0; i < mRecordCount; i++) {
                    int uid = getRecordUID(i);
                    if (uid < 0) {
                        int newUID = base + uid;
                        setRecordUID(i, newUID);
                        if (newUID < mAutoSyncNextUID) {
                            // The counter is kept below every remapped UID so new adds stay
                            // unique.
                            mAutoSyncNextUID = newUID-1;
                        }
                    }
                }
            }
            else {
                // When there is no clash, the counter only needs to be at or below -maxPosUID - 1.
                if (-maxPosUID - 1 < mAutoSyncNextUID) {
                    mAutoSyncNextUID = -maxPosUID - 1;
                }
            }
        }
    }

    /**
     * Allows you to set the listener to be sent the AUTO_SYNC_DONE event.
     *
     * @param who The recipient.
     */
    public void setAutoSyncNotifyee(Listener who) {
        mAutoSyncNotifyee = who;
    }

    /**
     * Allows you to set the listener and the Bundle to be sent the AUTO_SYNC_DONE event.
     * NOTE: the specified Bundle may be different from where the DataStore resides.
     *
     * @param who The recipient.
     * @param recipientBundle The recipient Bundle to where the application belongs.
     */
    public void setAutoSyncNotifyee(Listener who, Bundle recipientBundle) {
        mAutoSyncNotifyee = who;
        mAutoSyncNotifyeeBundle = recipientBundle;
    }

    /**
     * <p>Calling this method with <i>allow</i> set to <i>false</i> disables autosync
     * to service for all DataStores until it is re-enabled with <i>allow</i> set to
     * <i>true</i>.</p>
     *
     * @param allow whether to allow autosync to service in all DataStores.
     */
    public static void allowAutoSyncToService(boolean allow)
        {
            synchronized (sList)
                {
                    // The flag is written under the sList lock, but the sync paths read it without
                    // that lock.
                    sAllowAutoSyncToService = allow;
                }
        }


    /**
     * Returns the amount of bytes that is occupied by the
     * records, optionally including allocation overhead.
     * Note: Does not include the memory the object takes
     *
     * @return the amount of bytes occupied by the db
     */
    private int calculateSize(boolean includeAllocOverhead) {
        int sum = 0;
        try {
            byte[][] records = mRecords;
            for (int i = 0; i < mRecordCount; i++) {
                // Null records count as zero bytes. Any Throwable during the scan returns the
                // partial sum.
                if (records[i] != null) {
                    if (includeAllocOverhead)
                        sum += ArrayUtils.idealByteArrayLength(records[i].length);
                    else
                        sum += records[i].length;
                }
            }
        } catch (Throwable ex) {
        }
        return sum;
    }

    /**
     * Returns the amount of bytes that is occupied by the entire database.
     * This is the sum of all the bytes each record takes plus allocation
     * overhead plus 12 bytes per record.
     * Note: Does not include the memory the object takes
     *
     * @return the amount of bytes occupied by the db
     */
    public int getByteSize() {
        // 12 bytes per record account for the array slot, the flag and the UID.
        int alloc = mRecordCount*12;  
        return calculateSize(true)+alloc; 
    }

    /**
     * Note: Does not include the memory the object takes
     *
     * @return the amount of bytes occupied by the db
     */
    public int getBytesUsed() {
        return calculateSize(false);
    }


    //
    // Constants
    //

    private static final DataStore sList   = new DataStore();

    /**
     * Auto-sync to the service starts disabled until allowAutoSyncToService(true) is called.
     */
    private static boolean sAllowAutoSyncToService = false;

    private static final DataStoreListenerList mAutoSyncListeners =  new DataStoreListenerList();   

    // DSJournal is actually a SettingsDB
    // Key to DSJournal: (String)datastore name
    // Value from DSJournal (String) e.g. "+-+"
    // + records a submitted creation, - a submitted deletion
    

    // datastore name of JournalName
    private static final String DS_JOURNAL_NAME  = "DSJournal"; 

    /**
     * The journal is kept as one serialized HashMap under DS_JOURNAL_HASHMAP_KEY, rather than one
     * SettingsDB entry per store.
     */
    private static boolean sUseJournalHashMap = true;

    // holds key into DSJournal under which we store the HashMap
    private static final String DS_JOURNAL_HASHMAP_KEY = "DSJournalHashMapKey";

        // holds "version" stamp of DSJournal's HashMap entry
    private static final int DS_JOURNAL_HASHMAP_VERSION = 1;

    private static SettingsDB sJournal = null;
    
    private static final Object sAccessKey = new Object();

    public static final String DS_SCHEDULED_FOR_ACTIVATION =
        "com.danger.DSActivationList";

    //
    // Generic management flags
    //
    private static final int AUTO_SYNC = 0x0001;

    private static final int PENDING_AUTO_SYNC = 0x0002;

    private static final int DO_NOT_PRESERVE = 0x0004;

    private static final int BUSY = 0x0008;

    //
    // RECORD_FLAG_MASK
    //
    public static final int RECORD_MODIFIED = 0x0001;
    public static final int AUTO_SYNC_WAIT_FOR_CONFIRM = 0x0002;

    public static final int RECORD_FLAG_MASK = 0x000F;

    //
    // AUTO SYNC
    //
    private static final int AUTO_SYNC_BASE_UID = -1;

    public static final boolean DEBUG_AUTO_SYNC = false;      
    public static final boolean DEBUG_AUTO_SYNC_UID = false;      
    
    //
    // Utility
    //

    private static final int INITIAL_ARRAY_LENGTH
        = ArrayUtils.idealIntArrayLength(4);

    private static final int SIM_DATASTORE_MAGIC = 0x434A4472;

    //
    // Member variables
    //

    private String  mName;      // (includes owner prefix)
    private int     mVersion;
    private int     mDBFlags;
    private long    mLastModified;
    private long    mLastSynced;
    private DataStore mNext;
    private DataStore mPrev;
    private int     mRecordCount;
    private byte[][]  mRecords;
    private int[]   mFlags;
    private int[]   mUIDs;
    private int     mAutoSyncNextUID;
    private int     mDeletedCount;
    private int[]   mDeletedUIDs;
    private int  mPendingUIDsForDeleteCount;
    private int[]  mPendingUIDsForDelete;

    private boolean mBlockAutoSyncToService;
    private Listener mAutoSyncNotifyee;
    private Bundle mAutoSyncNotifyeeBundle;


    private DataStore(String name)  {
        mName = name;
        mRecords = new byte[INITIAL_ARRAY_LENGTH][];
        mFlags = new int[INITIAL_ARRAY_LENGTH];
        mUIDs = new int[INITIAL_ARRAY_LENGTH];
    }


    /**
     * Builds the list sentinel. Its links point to itself, so the empty list is sList.mNext ==
     * sList.
     */
    private DataStore() {
        mNext = mPrev = this;
        updateLastModified();
    }


    DataStore(int len) {
        final int idealLen = ArrayUtils.idealIntArrayLength(len);
        mRecords = new byte[idealLen][];
        mFlags = new int[idealLen];
        mUIDs = new int[idealLen];
    }

   /**
    * Creates the journal and sends the journal command to the service.
    * Returns null if already initialized, else returns the access key.
    */
    public static Object initialize() 
    {
        // Only the first call creates the journal and receives the access key. Later calls get
        // null.
        if (sJournal != null) {
            return null;
        }

        // create journal
        sJournal = new SettingsDB("DSJournal", true);

        try{
            BackingStoreTransaction bst1 = new BackingStoreTransaction(); 
            bst1.setDBName("danger.system.SysApp:DSJournal");
            // Command 3 goes to the journal's backing store; no other command code in this class
            // is 3.
            bst1.setCommand((short) 3);
            Service.send(bst1);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return sAccessKey;
    }

   /**
    * Looks for the shared activation list datastore.
    */
    public static boolean dataStoresPendingActivation()
    {
        if (findSharedDataStore(DS_SCHEDULED_FOR_ACTIVATION) != null) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Weak list of listeners to be notified when autosync is done.
     */
    static final class DataStoreListenerList extends SimpleWeakList
    {
        protected final void accept(Object o)
            {
                Listener l = (Listener)o;
                // -67: autosync done event
                l.sendEvent(l.getDispatcher()
                            .event(l, EventType.EVENT_AUTO_SYNC_DONE));
            }
    }

    /**
     * Register a weak reference to <i>listener</i> to be called back when an
     * AutoSync transaction has been done.
     *
     * @param listener To listen for AutoSync transaction completion; ignored if null
     */
    public static void registerListenerForAutoSyncDone(Listener listener)
    {
        // Each listener is registered once, held by a weak reference.
        if (listener == null)
            return;
        synchronized (mAutoSyncListeners)
            {
                if (!mAutoSyncListeners.contains(listener))
                    mAutoSyncListeners.add(listener);
            }
    }


    /**
     * Deregister a listener which was registered through {@link #registerListenerForAutoSyncDone}
     *
     * @param listener To de-register.
     */
    public static void deregisterListenerForAutoSyncDone(Listener listener)
    {
        synchronized (mAutoSyncListeners)
            {
                mAutoSyncListeners.remove(listener);
            }
    }


    /**
     * Broadcast a message to all listeners that an autosync transaction has been 
     * completed.  The event is sent to each listener in turn.
     */
    public static void broadcastAutoSyncDone()
    {
        synchronized (mAutoSyncListeners)
            {
                System.err.println("### DataStore.broadcastAutoSyncDone: broadcast to "
                                   +mAutoSyncListeners.size()+" listeners");
                // Events are sent while the lock on the listener list is held.
                mAutoSyncListeners.forEachAccept();
            }
    }


    // records a submission to the service in the journal
    private static void journalSubmit(String fullName, boolean add) 
    {
        if (sUseJournalHashMap == false) {
            synchronized(sJournal) {
                String currVal = sJournal.getStringValue(fullName);
                // Only the first character is checked on acknowledgment and only the last on
                // reconciliation, so order matters.
                int what = (add) ? '+' : '-';
                if (null == currVal) {
                    currVal = String.valueOf((char)what);
                }
                else {
                    currVal += (char)what;
                }
                sJournal.setStringValue(fullName, currVal);
            }
        }
        else {
            journalSubmitNew(fullName, add);
        }
    }

    private static void journalSubmitNew(String fullName, boolean add) 
    {
        synchronized(sJournal) {
            HashMap hm = readJournalHashMap();
            String currVal = (String) hm.get(fullName);
            int what = (add) ? '+' : '-';
            if (null == currVal) {
                currVal = String.valueOf((char)what);
            }
            else {
                currVal += (char)what;
            }
            hm.put(fullName, currVal);
            logJournalInfo(new StringBuffer("Submit: set HashMap entry for ").
                    append(fullName).append(" to ").append(currVal).
                    append(" (#entries:").append(hm.size()).append(")").toString());
            writeJournalHashMap(hm);
        }
    }

    // removes an acknowledged submission from the journal

    private static void journalACK(String name, boolean add) 
    {
        if (sUseJournalHashMap == false) {
            synchronized(sJournal) {
                String currVal = sJournal.getStringValue(name);

                int match = (add) ? '+' : '-';
                if (null == currVal) 
                {
                    // A '+' acknowledgment with no journal string stores "+" and then clears it,
                    // leaving no entry. A '-' acknowledgment does nothing.
                    if (add == false) return;   // abort

                    // allocate
                    currVal = String.valueOf((char)match);
                }
                else 
                {
                    if (match != currVal.charAt(0)) {
                        return;
                    }
                    // For example, "+-" acknowledged with '+' becomes "-".
                    if (currVal.length() > 1) 
                        currVal = currVal.substring(1);
                    else 
                        currVal = "";
                }
                // store
                if (StringUtils.isEmpty(currVal)) {
                    sJournal.remove(name);	
                }
                else {
                    sJournal.setStringValue(name, currVal);
                }
            }
        }
        else {
            journalACKNew(name, add);
        }
    }

  
    private static void journalACKNew(String name, boolean add) 
    {
        synchronized(sJournal) {
            HashMap hm = readJournalHashMap();
            String currVal = (String) hm.get(name);
            int match = (add) ? '+' : '-';
            if (null == currVal) 
            {
                if (add == false) return;   // abort

                // allocate
                currVal = String.valueOf((char)match);
            }
            else 
            {
                if (match != currVal.charAt(0)) {
                    return;
                }
                if (currVal.length() > 1)
                    currVal = currVal.substring(1);
                else 
                    currVal = "";
            }
            // store
            if (StringUtils.isEmpty(currVal)) {
                hm.remove(name);	
                logJournalInfo(new StringBuffer("ACK: removed ").
                        append("HashMap entry for ").append(name).
                        append(" (#entries:").append(hm.size()).append(")").toString());
            }
            else {
                hm.put(name, currVal);          
                logJournalInfo(new StringBuffer("ACK: set HashMap entry for ").
                        append(name).append(" to ").append(currVal).
                        append(" (#entries:").append(hm.size()).append(")").toString());
            }
            writeJournalHashMap(hm);
        }
    }


    /**
     * Removes the journal entry of the named autosync DataStore.  If the last
     * journaled operation was a deletion, the DataStore is deleted.
     *
     * @return true if the DataStore was deleted
     */
    public static boolean journalReconcile(Object accessKey, String name)
    {
        // Holds sList before the journal lock, the same order the submit paths use, to avoid
        // deadlock.
        synchronized (sList) {
            if (sUseJournalHashMap == false) {
                // Only the key returned by initialize() may reconcile. Any other key is a no-op.
                if (accessKey != sAccessKey) {
                    return false;
                }
        
                synchronized(sJournal) {

                    DataStore ds = _findDataStore(name);
                    if (null == ds) {
                        return false;
                    }

                    if (ds.autoSync() == false) {
                        return false;
                    }
                    // The entry is dropped whatever it held. A trailing '-' means the last action
                    // was a deletion, so the store is deleted and the deletion is sent again.
                    String currVal = sJournal.getStringValue(name);
                    if (null == currVal)                  // nothing to do
                        return false;
                    // remove the record
                    sJournal.remove(name);	

                    int match = '-';
                    if (currVal.charAt(currVal.length()-1) == match) 
                    {
                        // OK, now delete it
                        deleteDataStore(ds);
                        return true;
                    }
                    return false;
                }
            }
            else {
                return journalReconcileNew(accessKey, name);
            }
        }
    }


    public static boolean journalReconcileNew(Object accessKey, String name)
    {
        if (accessKey != sAccessKey) {
            return false;
        }
        synchronized(sJournal) {

            HashMap hm = readJournalHashMap();

            DataStore ds = _findDataStore(name);
            if (null == ds) {
                return false;
            }

            if (ds.autoSync() == false) {
                return false;
            }
            String currVal = (String) hm.get(name);
            if (null == currVal)                  // nothing to do
                return false;
            // remove the record
            hm.remove(name);
            logJournalInfo(new StringBuffer("Reconcile: removed ").
                    append("HashMap entry for ").append(name).append("(").
                    append(currVal).append("), ").
                    append(" (#entries:").append(hm.size()).append(")").toString());
            writeJournalHashMap(hm);

            int match = '-';
            if (currVal.charAt(currVal.length()-1) == match) 
            {
                // OK, now delete it
                logJournalInfo("Reconcile: deleting DataStore " + name);
                deleteDataStore(ds);
                return true;
            }
            return false;
        }
    }


    /* For BackingStoreTransaction class version 3 */
    protected static boolean autoSyncToServiceV3(){
        try {

            // The value is only the initial capacity of the list. Every pending store is added
            // regardless.
            final int AUTO_SYNC_NUMBER_OF_ENTRIES = 25; 
            java.util.ArrayList backingStoreEntryPendingList = new java.util.ArrayList(AUTO_SYNC_NUMBER_OF_ENTRIES);
            BackingStoreEntries bsEntries = null;
            BackingStoreTransaction transaction = null;
            boolean retVal = true;

            if (!sAllowAutoSyncToService) {
                return false;
            }

            // Give every DataStore the opportunity to add a BackingStoreEntry
            // to the backingStoreEntryPendingList.
            synchronized (sList) {
                DataStore ds;
                for (ds = sList.mNext; ds != sList; ds = ds.mNext) {
                    // if the journal reconciled for this datastore
                    // then we forget about autosyncing this datastore
                    // on the current submission
                    if( journalReconcile(sAccessKey, ds.getFullName()) == false ){
                        boolean syncme = false;
                        synchronized (ds) {
                            syncme = (ds.autoSync() && ds.pendingAutoSync());
                        }
                        if(syncme) {
                            BackingStoreEntry bse = ds.generateBackingStoreEntryIfContentsChanged();
                            if(bse != null){
                                backingStoreEntryPendingList.add(bse);
                            }
                        }
                    }
                }
            }

            // Put all the entries into one BackingStoreEntries and send them
            int numberOfElements = backingStoreEntryPendingList.size();
            if (numberOfElements > 0){
                bsEntries = new BackingStoreEntries();
                java.util.ListIterator it = backingStoreEntryPendingList.listIterator();
                while(it.hasNext()){
                    bsEntries.addBackingStoreEntry((BackingStoreEntry)it.next());
                }
                transaction = new BackingStoreTransaction();
                transaction.setBackingStoreEntries(bsEntries);
                Service.send(transaction);
            }
            return retVal;
        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }


    /**
     * Returns null when sync is blocked or nothing changed. Otherwise the returned entry holds the
     * delete, add and update operations in that order, and the same marking as
     * backingStoreToService() is done under the lock.
     */
    private BackingStoreEntry generateBackingStoreEntryIfContentsChanged() {
        int[] addedUIDs = null;
        int[] deletedUIDs = null;
        int[] modifiedUIDs = null;
        byte[][] addedRecords = null;
        byte[][] modifiedRecords = null;
        BackingStoreEntry bse = null;
        BackingStoreOperation bo = null;
        boolean addPresent = false;
        boolean modifiedPresent = false;
        boolean deletePresent = false;
        int addedCount = 0;
        int modifiedCount = 0;
        synchronized (this) {
            if (mBlockAutoSyncToService) {
                return null;
            }

            // find those record needing adding and modifying
            for (int i = 0; i < mRecordCount; i++) {
                if (getRecordUID(i) < 0 && autoSyncWaitForConfirm(i) == false) {
                    addedCount++;
                }
                else if (isRecordDirty(i)) {
                    modifiedCount++;
                }
            }

            // Setup to send a message only if there is something to send.
            addPresent = (addedCount > 0);
            modifiedPresent = (modifiedCount > 0);
            deletePresent = (mPendingUIDsForDeleteCount >0);
            // Pending sync is cleared even when there is nothing to send.
            if (addPresent || modifiedPresent || deletePresent) {
                bse = new BackingStoreEntry();
                bse.setName(mName);
                bse.setVersion(mVersion);
                bse.setMetaData("");
                if (addPresent) {
                    addedUIDs = new int[addedCount];
                    addedRecords = new byte[addedCount][];
                }
                if (modifiedPresent) {
                    modifiedUIDs = new int[modifiedCount];
                    modifiedRecords = new byte[modifiedCount][];
                }
                // if have added or modified records
                if (addPresent || modifiedPresent) {

                    // get the added and modified records
                    int addedIndex = 0;
                    int modifiedIndex = 0;
                    for (int i = 0; i < mRecordCount; i++) {
                        int uid = getRecordUID(i);
                        if (uid < 0 && autoSyncWaitForConfirm(i) == false) {
                            addedUIDs[addedIndex] = -uid;                            
                            addedRecords[addedIndex] = getRecordData(i);
                            addedIndex++;
                            autoSyncWaitForConfirm(i, true);
                        }
                        else if (isRecordDirty(i)) {
                            int posUID = Math.abs(uid);
                            setRecordDirty(i, false);
                            modifiedUIDs[modifiedIndex] = posUID;                            
                            modifiedRecords[modifiedIndex] = getRecordData(i);
                            modifiedIndex++;
                            autoSyncWaitForConfirm(i, true);
                        }
                    }
                }

                // have deleted records?
                if (deletePresent) {

                    // construct the list
                    deletedUIDs = new int[mPendingUIDsForDeleteCount];
                    System.arraycopy(mPendingUIDsForDelete, 0, deletedUIDs, 0, 
                                     mPendingUIDsForDeleteCount);
                    mPendingUIDsForDeleteCount = 0;
                    mPendingUIDsForDelete = null;
                }
            }

            pendingAutoSync(false);
        }


        try {
            // delete
            if (deletePresent) {
                bo = bse.createAndAddBackingStoreOperation();
                bo.setOperation((short) 1);
                bo.setUIDs(deletedUIDs);
                bo.setData((byte[][])null);
            }

            // added
            if (addPresent) {
                bo = bse.createAndAddBackingStoreOperation();
                bo.setOperation((short) 0);
                bo.setUIDs(addedUIDs);
                bo.setData(addedRecords);
            }

            // modified
            if (modifiedPresent) {
                bo = bse.createAndAddBackingStoreOperation();
                bo.setOperation((short) 2);
                bo.setUIDs(modifiedUIDs);
                bo.setData(modifiedRecords);
            }
        } catch (Exception ex) {}
        return bse;
    }


    private void processBackingStoreAddOrUpdateOperation(BackingStoreEntry entry, BackingStoreOperation t, int version) {
        synchronized (this) {
            int[] listOfUIDs = t.getUIDs();
            for (int i = 0; i < listOfUIDs.length; i++) {
                int id = listOfUIDs[i];
                for (int j = 0; j < mRecordCount; j++) {
                    int rUID = Math.abs(getRecordUID(j));
                    if (id == rUID) {
                        setRecordUID(j, id);
                        autoSyncWaitForConfirm(j, false);
                        break;
                    }
                }

            }

            try {
                // An entry with no UIDs acknowledges the journaled creation, as in the older path.
                if (listOfUIDs.length == 0)
                    journalACK(entry.getName(), true);
            } catch (Exception ex) {}
        }
    }

    private void processBackingStoreRemoveOperation(BackingStoreOperation t, int version) {
        synchronized (this) {
            int[] listOfUIDs = t.getUIDs();
            for (int i = 0; i < listOfUIDs.length; i++) {
                int id = listOfUIDs[i];
                for (int j = 0; j < mDeletedCount; j++) {
                    if (id == mDeletedUIDs[j]) {
                        mDeletedUIDs[j] = 0;
                        break;
                    }
                }
            }
            updateDeleteList();
        }
    }

    /**
     * This method's job is to parse this transaction, its entries and run
     * each operation on the datastores in this transaction
     */
    private static void processBackingStoreTransactionV3AndUpResponse(
                                                                                  BackingStoreTransaction ts) {

        try {
            BackingStoreEntries bses = ts.getBackingStoreEntries();
            int version = ts.getClassVersion();
            java.util.ListIterator bsei = bses.getBackingStoreEntryIterator(); 
            while (bsei.hasNext()) {//pick one bse
                BackingStoreEntry bse = (BackingStoreEntry) bsei.next();
                String dbName = bse.getName();
                DataStore ds = null;
                if (!StringUtils.isEmpty(dbName)) {
                    ds = _findDataStore(dbName);
                    if (ds != null) {
                        java.util.ListIterator bsoi = bse.getBackingStoreOperationIterator();
                        while (bsoi.hasNext()) {//pick one bso
                            BackingStoreOperation bso = (BackingStoreOperation) bsoi.next();
                            switch (bso.getOperation()) {
                            case 1: // remove
                                ds.processBackingStoreRemoveOperation(bso, version);
                                break;
                            case 0: // add
                            case 2: // update
                                ds.processBackingStoreAddOrUpdateOperation(bse, bso, version);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    else
                        journalACK(dbName, false);
                }
            }
        } catch (Exception ex) {ex.printStackTrace();}
    }


    @SuppressWarnings("unchecked")
    private static HashMap readJournalHashMap() {
        HashMap hm = null;
	try {
            // A missing key throws SettingsDBException, which yields an empty map.
            byte[] ba = sJournal.getBytes(DS_JOURNAL_HASHMAP_KEY);
            ByteArrayInputStream bais = new ByteArrayInputStream(ba);
            DataInputStream dis = new DataInputStream(bais);

            // version, currently unused
            dis.readInt();

            // num elts
            int numEntries = dis.readInt();

            // A count of zero leaves hm null, so it would be returned as null.
            // writeJournalHashMap() removes the key rather than write an empty map.
            if (numEntries > 0)
              {
                hm = new HashMap(30); 

                for (; numEntries > 0; numEntries--)
                  {
                    // keys & values stored as modified UTF strings
                    String key = dis.readUTF();
                    String val = dis.readUTF();
                    hm.put(key, val);
                  }
              }
	} 
        catch (SettingsDBException e) {
            // no journal entry yet, create an empty map
            if (hm == null)
                hm = new HashMap(30);
        }
        catch (java.io.IOException ioe) {
            DEBUG.p("DataStore.readJournalHashMap caught IOException: " + ioe);
            if (hm == null)
                hm = new HashMap(30);
        }
        return hm;
    }
    
  
    private static void writeJournalHashMap(HashMap hm) {

        // initial buffer size
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
        try {
            // An empty map removes the key instead of writing a zero-entry record.
            if (hm.isEmpty() == false) {
                DataOutputStream dos = new DataOutputStream(baos);
                // version
                dos.writeInt(DS_JOURNAL_HASHMAP_VERSION);
                // # entries
                dos.writeInt(hm.size());
                // the entries
                for (Iterator it = hm.keySet().iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    String val = (String) hm.get(key);
                    dos.writeUTF(key);
                    dos.writeUTF(val);
                }
                sJournal.setBytes(DS_JOURNAL_HASHMAP_KEY,
                                  baos.toByteArray());
            } 
            else {
                // empty map: remove our key
                sJournal.remove(DS_JOURNAL_HASHMAP_KEY);
            }
        }
        catch (IOException ioe) {
            DEBUG.p("DataStore.writeJournalHashMap caught exception: " + ioe);
        }
    }

    public static void logDSJournal() {
        if (sJournal == null) return;
    }

    /**
     * Show the DS Journal as a StringBuffer.
     */
    private static void journalHashMapToStringBuffer(StringBuffer sb){
        if (null == sb)
            return;
        synchronized (sJournal) {
            try {
                // Probes for the key first so a missing journal is reported, rather than silently
                // showing an empty map.
                sJournal.getBytes(DS_JOURNAL_HASHMAP_KEY);
                HashMap hm = readJournalHashMap();

                for (Iterator it = hm.keySet().iterator(); it.hasNext(); ) {
                    String key = (String) it.next();
                    String val = (String) hm.get(key);
                    sb.append("  ").append(key).append(" : ").append(val).append("\n");
                }
            }
            catch (SettingsDBException se) {
                sb.append("  does not exist in DSJournal DataStore\n");
            }
        }
    }

    public static void removeAllDSJournalRecords() {
        sJournal.clearAll();
    }


    private static void logJournalInfo(String info) {
    }
}
