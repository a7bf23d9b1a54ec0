/*
 * Implements record stores on top of the platform DataStore, with one data store per record store,
 * named from the suite's vendor and name plus the short name. Each data store holds the user
 * records, each stored under its negated record ID as UID, plus one settings record under UID
 * -Integer.MAX_VALUE. RecordZero reads and rewrites that settings record to keep the access mode,
 * writability, version and next ID. Every public open overload ends in one private
 * openRecordStore, which reuses an instance already registered for the application and counts the
 * opens; closing counts down and drops the listeners at zero. Each add, delete or set runs under a
 * lock on the data store, bumps the version in the settings record, and then notifies listeners
 * outside the lock.
 */
package javax.microedition.rms;

import danger.app.Application;
import danger.app.DataStore;
import danger.midlet.Manifest;
import danger.system.SysApp;
import danger.util.IdentityHashtable;
import danger.util.WeakHashtable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A deliberately simple implementation of <code>RecordStore</code>. Record data
 * are stored in <code>DataStore</code> instances. Each record store requires
 * its own data store. Record IDs are assigned in order, starting with 1. One
 * extra record is used to hold a record store's settings.
 */
public class RecordStore {

    /**
     * Checked by openRecordStore and setMode; any other value is rejected with
     * IllegalArgumentException.
     */
    public final static int AUTHMODE_PRIVATE = 0;
    public final static int AUTHMODE_ANY = 1;

    /* The applications currently running, and the record stores that
       are open for each application, keyed by full name. */
    private final static WeakHashtable sAppsToOpenStores = new WeakHashtable();

    /**
     * Stored when addRecord or setRecord gets null data, so such a record has zero length.
     */
    private final static byte[] NO_DATA = new byte[0];

    private final DataStore mDangerDataStore;
    private final boolean mWritable;
    /**
     * True when the store was opened by its own suite; only owners may delete the store or change
     * its mode.
     */
    private final boolean mOwner;
    private final String mShortName;
    /**
     * Starts at 1 for the open that created the instance. openRecordStore increments it when it
     * reuses the instance and closeRecordStore decrements it; zero means closed, which checkOpen
     * rejects.
     */
    private int mOpenCt = 1;
    /**
     * Used as a set: each listener is its own key and keys are compared by identity, so adding the
     * same listener twice keeps one entry.
     */
    private final IdentityHashtable mListeners = new IdentityHashtable();

    private RecordStore(DataStore dangerStore, boolean writable, boolean owner,
                        String shortName, String fullName)
    {
        mDangerDataStore = dangerStore;
        mWritable = writable;
        mOwner = owner;
        mShortName = shortName;
        // Registers this instance in the current application's table. The instance stays
        // registered after it is closed, so a later open reuses it and raises the count from 0 to
        // 1.
        Application currApp = Application.getCurrentApp();
        Hashtable stores = (Hashtable)sAppsToOpenStores.get(currApp);
        if (stores == null) {
            stores = new Hashtable();
            sAppsToOpenStores.put(currApp, stores);
        }
        stores.put(fullName, this);
    }

    public static void deleteRecordStore(String recordStoreName)
        throws RecordStoreException, RecordStoreNotFoundException
    {
        // Looks the store up for the current application.
        deleteRecordStore(Application.getCurrentApp(), recordStoreName);
    }

    public static void deleteAllRecordStoresFor(Application app)
        throws RecordStoreException, RecordStoreNotFoundException
    {
        Hashtable stores = (Hashtable)sAppsToOpenStores.get(app);
        if (stores == null) {
            return;
        }
        // deleteRecordStore removes entries from this same table, so the loop iterates over a copy
        // of its values.
        Iterator iter = new Vector(stores.values()).iterator();
        while (iter.hasNext()) {
            String shortName = ((RecordStore)iter.next()).mShortName;
            // Each store is deleted by its short name. A store that is still open throws
            // RecordStoreException, which ends the loop.
            deleteRecordStore(app, shortName);
        }
    }

    private static void deleteRecordStore(Application app, String shortName)
        throws RecordStoreException, RecordStoreNotFoundException
    {
        if (shortName == null) {
            throw new NullPointerException("null record store name");
        }
        // Names must be 1 to 32 characters long, the same bounds openRecordStore checks.
        if (shortName.length() < 1 || shortName.length() > 32) {
            throw new IllegalArgumentException("invalid record store name");
        }
        checkRecovering();
        // Opening without creating finds the store (or throws RecordStoreNotFoundException) and
        // yields the shared instance. The immediate close undoes this extra open, so a store
        // nobody else holds ends at zero opens, while one still open elsewhere stays above zero
        // and is refused below.
        RecordStore rs = openRecordStore(shortName, false, app);
        rs.closeRecordStore();
        if (!rs.mOwner) {
            throw new RecordStoreException("only a record store's owner can delete it");
        }
        if (rs.mOpenCt != 0) {
            throw new RecordStoreException("record store is open");
        }
        // Unregisters the instance so that a later open does not return it after its data store is
        // gone.
        Hashtable stores = (Hashtable)sAppsToOpenStores.get(app);
        if (stores != null) {
            stores.remove(makeFullName(shortName));
        }
        DataStore dangerStore = rs.mDangerDataStore;
        // Locks on the data store as the record methods do, so the deletion does not interleave
        // with a record operation on the same store.
        synchronized (dangerStore) {
            DataStore.deleteDataStore(dangerStore);
        }
    }

    public static RecordStore openRecordStore(String shortName,
                                              boolean reallyOpen,
                                              Application app)
        throws RecordStoreException,
               RecordStoreFullException,
               RecordStoreNotFoundException
    {
        // Defaults to private mode, read-only for others. The five-argument overload reads vendor
        // and suite from the given application's manifest and always treats the caller as owner.
        return openRecordStore(shortName, reallyOpen,
                               AUTHMODE_PRIVATE, false, app);
    }

    public static RecordStore openRecordStore(String shortName,
                                              boolean reallyOpen)
        throws RecordStoreException,
               RecordStoreFullException,
               RecordStoreNotFoundException
    {
        // Same defaults, but vendor and suite come from the current application's manifest.
        return openRecordStore(shortName, reallyOpen, AUTHMODE_PRIVATE, false);
    }

    public static RecordStore openRecordStore(String shortName,
                                              boolean reallyOpen,
                                              int mode,
                                              boolean writable,
                                              Application app)
        throws RecordStoreException,
               RecordStoreFullException,
               RecordStoreNotFoundException
    {
        // The application's own manifest supplies vendor and suite name, so the caller is opening
        // its own suite's store and is passed as owner.
        Manifest manifest = Manifest.getManifest(app.getBundle(), false);
        return openRecordStore(shortName,
                               manifest.getStringAttribute("MIDlet-Vendor"),
                               manifest.getStringAttribute("MIDlet-Name"),
                               reallyOpen, mode, writable, true, app);
    }

    public static RecordStore openRecordStore(String shortName,
                                              boolean reallyOpen,
                                              int mode,
                                              boolean writable)
        throws RecordStoreException,
               RecordStoreFullException,
               RecordStoreNotFoundException
    {
        Manifest manifest = Manifest.getCurrentManifest();
        return openRecordStore(shortName,
                               manifest.getStringAttribute("MIDlet-Vendor"),
                               manifest.getStringAttribute("MIDlet-Name"),
                               reallyOpen, mode, writable, true);
    }

    public static RecordStore openRecordStore(String shortName,
                                              String vendorId,
                                              String suiteId)
        throws RecordStoreException, RecordStoreNotFoundException
    {
        Manifest manifest = Manifest.getCurrentManifest();
        // Opens a store by explicit vendor and suite: it never creates one, and the caller counts
        // as owner only when both values match the current manifest.
        return openRecordStore
            (shortName,
             vendorId,
             suiteId,
             false,
             RecordStore.AUTHMODE_PRIVATE,
             false,
             vendorId.equals(manifest.getStringAttribute("MIDlet-Vendor"))
             && suiteId.equals(manifest.getStringAttribute("MIDlet-Name")));
    }

    private static RecordStore openRecordStore(String shortName,
                                               String vendorId,
                                               String suiteId,
                                               boolean reallyOpen,
                                               int mode,
                                               boolean writable,
                                               boolean owner)
        throws RecordStoreException, RecordStoreNotFoundException
    {
        return openRecordStore(shortName, vendorId, suiteId, reallyOpen, mode,
                               writable, owner, Application.getCurrentApp());
    }

    private static RecordStore openRecordStore(String shortName,
                                               String vendorId,
                                               String suiteId,
                                               boolean reallyOpen,
                                               int mode,
                                               boolean writable,
                                               boolean owner,
                                               Application app)
        throws RecordStoreException, RecordStoreNotFoundException
    {
        if (shortName == null) {
            throw new NullPointerException("null record store name");
        }
        if (vendorId == null) {
            throw new NullPointerException("null vendor name");
        }
        if (suiteId == null) {
            throw new NullPointerException("null suite name");
        }
        if (shortName.length() < 1 || shortName.length() > 32) {
            throw new IllegalArgumentException("invalid record store name");
        }
        if (mode != AUTHMODE_PRIVATE && mode != AUTHMODE_ANY) {
            throw new IllegalArgumentException("invalid mode");
        }
        checkRecovering();
        // For example, vendor "V", suite "S" and name "scores" give
        // "MIDlet-Vendor:V:MIDlet-Name:S:scores".
        String fullName = makeFullName(shortName, vendorId, suiteId);
        Hashtable stores = (Hashtable)sAppsToOpenStores.get(app);
        if (stores != null) {
            // An instance already registered for this application is returned with its count
            // raised, whatever the owner, mode or writable arguments are.
            RecordStore existingStore = (RecordStore)stores.get(fullName);
            if (existingStore != null) {
                existingStore.mOpenCt++;
                return existingStore;
            }
        }
        DataStore dangerStore = DataStore.findDataStore(fullName, true);
        if (dangerStore != null) {
            // An owner gets write access regardless of the stored mode and writable flag.
            if (owner) {
                return new RecordStore(dangerStore, true, true, shortName, fullName);
            }
            else {
                // A non-owner is let in only if the stored mode is AUTHMODE_ANY, and may write
                // only if the stored flag allows it.
                RecordZero recordZero = new RecordZero(dangerStore);
                if (recordZero.authmode == AUTHMODE_PRIVATE) {
                    throw new SecurityException("private record store");
                }
                return new RecordStore(dangerStore, recordZero.writable, false,
                                       shortName, fullName);
            }
        }
        if (reallyOpen) {
            // Constructing RecordZero on the empty data store adds the settings record. init then
            // sets version 0 and next ID 1, so the first added record gets ID 1, and commit writes
            // these values.
            dangerStore = DataStore.createDataStore(fullName, true, true);
            RecordZero recordZero = new RecordZero(dangerStore);
            recordZero.init(mode, writable);
            recordZero.commit();
            return new RecordStore(dangerStore, true, true, shortName, fullName);
        }
        // Reached when no data store exists and reallyOpen is false.
        throw new RecordStoreNotFoundException(shortName);
    }

    public void setMode(int mode, boolean writable) throws RecordStoreException {
        if (mode != AUTHMODE_PRIVATE && mode != AUTHMODE_ANY) {
            throw new IllegalArgumentException("invalid mode");
        }
        if (!mOwner) {
            throw new SecurityException("only a record store's owner can change " +
                                        "its mode");
        }
        // Reads the current settings first so that version and next ID survive when mode and
        // writability are rewritten.
        RecordZero recordZero = new RecordZero(mDangerDataStore);
        recordZero.authmode = mode;
        recordZero.writable = writable;
        recordZero.commit();
    }

    public void closeRecordStore()
        throws RecordStoreNotOpenException, RecordStoreException
    {
        checkOpen();
        // Listeners are dropped only when the last open is closed; earlier closes keep them.
        if (--mOpenCt == 0) {
            mListeners.clear();
        }
    }

    public static String[] listRecordStores() {
        String[] sortedAllNames = DataStore.getAllFullNames();
        Manifest manifest = Manifest.getCurrentManifest();
        // Only names under the current suite's prefix are listed, with the prefix removed; for
        // example, "MIDlet-Vendor:V:MIDlet-Name:S:scores" yields "scores".
        String prefix = makePrefix
            (manifest.getStringAttribute("MIDlet-Vendor"),
             manifest.getStringAttribute("MIDlet-Name"));
        int prefixLen = prefix.length();
        Vector allNames = new Vector(sortedAllNames.length);
        for (int i = 0; i < sortedAllNames.length; i++) {
            if (sortedAllNames[i].startsWith(prefix)) {
                allNames.addElement(sortedAllNames[i].substring(prefixLen));
            }
        }
        if (allNames.isEmpty()) {
            // When no store matches, the result is null rather than an empty array.
            return null;
        }
        String[] result = new String[allNames.size()];
        allNames.copyInto(result);
        return result;
    }

    public String getName() throws RecordStoreNotOpenException {
        checkOpen();
        return mShortName;
    }

    public int getVersion() throws RecordStoreNotOpenException {
        checkOpen();
        RecordZero recordZero = new RecordZero(mDangerDataStore);
        // The version goes up by one on each addRecord, deleteRecord and setRecord.
        return recordZero.version;
    }

    public int getNumRecords() throws RecordStoreNotOpenException {
        checkOpen();
        synchronized (mDangerDataStore) {
            // Subtracts the settings record, which every data store created here contains.
            return mDangerDataStore.getRecordCount() - 1;
        }
    }
    
    public int getSize() throws RecordStoreNotOpenException {
        checkOpen();
        synchronized (mDangerDataStore) {
            return mDangerDataStore.getBytesUsed();
        }
    }
    
    public int getSizeAvailable() throws RecordStoreNotOpenException {
        // Capacity is fixed at 65536 bytes per store, measured by getBytesUsed; with 60000 bytes
        // used, 5536 remain.
        return 65536 - getSize();
    }
    
    public long getLastModified() throws RecordStoreNotOpenException {
        checkOpen();
        synchronized (mDangerDataStore) {
            return mDangerDataStore.getLastModifiedMillis();
        }
    }

    public void addRecordListener(RecordListener listener) {
        mListeners.put(listener, listener);
    }

    public void removeRecordListener(RecordListener listener) {
        mListeners.remove(listener);
    }

    public int getNextRecordID()
        throws RecordStoreNotOpenException, RecordStoreException
    {
        checkOpen();
        RecordZero recordZero = new RecordZero(mDangerDataStore);
        // Reads the next ID from the settings record; addRecord takes this value and stores the
        // incremented one.
        return recordZero.nextID;
    }
    
    public int addRecord(byte[] data, int offset, int numBytes)
        throws RecordStoreNotOpenException, RecordStoreException,
               RecordStoreFullException
    {
        checkOpen();
        checkWritable();
        // Copies numBytes bytes starting at offset, so later changes to the caller's array do not
        // reach the stored record.
        if (data != null) {
            // defensive copy, just in case
            byte[] origData = data;
            data = new byte[numBytes];
            System.arraycopy(origData, offset, data, 0, numBytes);
        }
        else {
            data = NO_DATA;
        }
        int recordID;
        synchronized (mDangerDataStore) {
            // Checked before anything is written: with 5536 bytes available, 6000 bytes of data
            // throws RecordStoreFullException.
            if (getSizeAvailable() - data.length < 0) {
                throw new RecordStoreFullException();
            }
            // The next ID is read and incremented under the same lock, so concurrent adds on this
            // data store get distinct IDs.
            RecordZero recordZero = new RecordZero(mDangerDataStore);
            // the record is stored with the negated record ID as its UID
            recordID = recordZero.nextID++;
            // For example, record ID 5 is stored with UID -5; recordIdToIndex and getAllRecordIDs
            // map it back.
            mDangerDataStore.addRecord(data, 0, -recordID);
            recordZero.version++;
            recordZero.commit();
        }
        // Listeners run after the change is committed and the lock is released, so they can read
        // the store, as RecordEnumerationImpl does.
        for (Enumeration e = mListeners.keys(); e.hasMoreElements(); ) {
            RecordListener listener = (RecordListener)e.nextElement();
            listener.recordAdded(this, recordID);
        }
        return recordID;
    }

    public void deleteRecord(int recordId)
        throws RecordStoreNotOpenException, InvalidRecordIDException,
               RecordStoreException
    {
        checkOpen();
        checkWritable();
        synchronized (mDangerDataStore) {
            RecordZero recordZero = new RecordZero(mDangerDataStore);
            // An unknown ID throws InvalidRecordIDException from recordIdToIndex before the
            // version is bumped.
            mDangerDataStore.removeRecord(recordIdToIndex(recordId));
            recordZero.version++;
            recordZero.commit();
        }
        for (Enumeration e = mListeners.keys(); e.hasMoreElements(); ) {
            RecordListener listener = (RecordListener)e.nextElement();
            listener.recordDeleted(this, recordId);
        }
    }
    
    public int getRecordSize(int recordId)
        throws RecordStoreNotOpenException, InvalidRecordIDException,
               RecordStoreException
    {
        checkOpen();
        synchronized (mDangerDataStore) {
            return mDangerDataStore.getRecordData(recordIdToIndex(recordId)).length;
        }
    }

    public int getRecord(int recordId, byte[] buffer, int offset)
        throws RecordStoreNotOpenException, InvalidRecordIDException,
               RecordStoreException
    {
        checkOpen();
        synchronized (mDangerDataStore) {
            byte[] data = mDangerDataStore.getRecordData
                (recordIdToIndex(recordId));
            if (data == null) {
                // A record with no data copies nothing and reports 0 bytes.
                return 0;
            }
            try {
                // The buffer must have room for the whole record from offset on; too little room
                // surfaces as ArrayIndexOutOfBoundsException.
                System.arraycopy(data, 0, buffer, offset, data.length);
            }
            catch (IndexOutOfBoundsException ex) {
                throw new ArrayIndexOutOfBoundsException(ex.getMessage());
            }
            return data.length;
        }
    }

    public byte[] getRecord(int recordId)
        throws RecordStoreNotOpenException, InvalidRecordIDException,
               RecordStoreException
    {
        checkOpen();
        synchronized (mDangerDataStore) {
            byte[] data = mDangerDataStore.getRecordData(recordIdToIndex(recordId));
            // defensive copy
            data = data.clone();
            // A zero-length record comes back as null, while getRecordSize reports 0 for it.
            return data == null || data.length <= 0 ? null : data;
        }
    }

    public void setRecord(int recordId, byte[] data, int offset, int numBytes)
        throws RecordStoreNotOpenException, InvalidRecordIDException,
               RecordStoreException, RecordStoreFullException
    {
        checkOpen();
        checkWritable();
        if (data != null) {
            // defensive copy, just in case
            byte[] origData = data;
            data = new byte[numBytes];
            System.arraycopy(origData, offset, data, 0, numBytes);
        }
        else {
            data = NO_DATA;
        }
        synchronized (mDangerDataStore) {
            // The record's current size is added back because its bytes are replaced: 1000
            // available, an old record of 500 and new data of 1400 leave 100, so the write goes
            // ahead.
            if (getSizeAvailable() + getRecordSize(recordId) - data.length < 0) {
                throw new RecordStoreFullException();
            }
            RecordZero recordZero = new RecordZero(mDangerDataStore);
            // Replaces the data at the same index, so the record keeps its UID and ID.
            mDangerDataStore.setRecordData(recordIdToIndex(recordId), data);
            recordZero.version++;
            recordZero.commit();
        }
        for (Enumeration e = mListeners.keys(); e.hasMoreElements(); ) {
            RecordListener listener = (RecordListener)e.nextElement();
            // Enumerations respond by removing and re-adding the ID, so filtering and sorting are
            // applied again.
            listener.recordChanged(this, recordId);
        }
    }

    public RecordEnumeration enumerateRecords(RecordFilter filter,
                                              RecordComparator comparator,
                                              boolean keepUpdated)
        throws RecordStoreNotOpenException
    {
        checkOpen();
        // The enumeration keeps this instance and registers its listener here when keepUpdated is
        // true.
        return new RecordEnumerationImpl(this, filter, comparator, keepUpdated);
    }
    
    /**
     * Returns the IDs of all user records in data store index order; RecordEnumerationImpl uses it
     * to build its list.
     */
    int[] getAllRecordIDs() {
        synchronized (mDangerDataStore) {
            int count = mDangerDataStore.getRecordCount();
            // one of the records is the RecordZero block, which is skipped.
            int[] result = new int[count - 1];
            int idx = 0;
            for (int i = 0; i < count; i++) {
                // Math.abs undoes the negation of the stored UIDs and maps the settings record's
                // UID of either sign to Integer.MAX_VALUE, which is skipped. For example, UIDs -1,
                // -Integer.MAX_VALUE and -3 yield [1, 3].
                int uid = Math.abs(mDangerDataStore.getRecordUID(i));
                if (uid != Integer.MAX_VALUE) {
                    result[idx++] = uid;
                }
            }
            return result;
        }
    }
    
    private void checkOpen() throws RecordStoreNotOpenException {
        if (mOpenCt == 0) {
            throw new RecordStoreNotOpenException();
        }
    }
    
    private void checkWritable() throws SecurityException {
        if (!mWritable) {
            throw new SecurityException("RecordStore is read-only");
        }
    }
    
    private int recordIdToIndex(int recordId) throws InvalidRecordIDException {
        // IDs start at 1, and Integer.MAX_VALUE belongs to the settings record, so both are
        // rejected before any lookup.
        if (recordId < 1 || recordId == Integer.MAX_VALUE) {
            throw new InvalidRecordIDException();
        }
        // Tries the positive UID first, then the negated one that addRecord writes.
        int i = mDangerDataStore.getRecordIndexByUID(recordId);
        if (i < 0) {
            i = mDangerDataStore.getRecordIndexByUID(-recordId);
        }
        if (i < 0) {
            throw new InvalidRecordIDException();
        }
        return i;
    }

    private static String makeFullName(String shortName) {
        // Uses the current application's manifest, unlike the open paths that take an explicit
        // application.
        Manifest manifest = Manifest.getCurrentManifest();
        return makeFullName
            (shortName,
             manifest.getStringAttribute("MIDlet-Vendor"),
             manifest.getStringAttribute("MIDlet-Name"));
    }

    private static String makeFullName(String shortName,
                                       String vendorId,
                                       String suiteId)
    {
        return makePrefix(vendorId, suiteId) + shortName;
    }

    private static String makePrefix(String vendorId, String suiteId) {
        return "MIDlet-Vendor:" + vendorId + ":MIDlet-Name:" + suiteId + ':';
    }

    private static void checkRecovering() throws RecordStoreException {
        // Store access is refused while the system reports that recovery was needed and has not
        // yet auto-synced.
        if (SysApp.recoveryWasNeeded() && !SysApp.hasAutoSynced()) {
            throw new RecordStoreException("data recovery in progress");
        }
    }

    /* A simple data structure that gets stored in record zero. */
    private final static class RecordZero {
        /**
         * AUTHMODE_PRIVATE or AUTHMODE_ANY; decides whether other suites may open the store.
         */
        int authmode;
        boolean writable;
        int version;
        /**
         * The next record ID to hand out; init sets it to 1.
         */
        int nextID;
        private final DataStore mDataStore;
        
        RecordZero(DataStore dataStore) {
            mDataStore = dataStore;
            // Locks on the same data store as RecordStore's methods. Java monitors are reentrant,
            // so constructing this inside their synchronized blocks does not block.
            synchronized (mDataStore) {
                if (mDataStore.getRecordCount() > 0) {
                    // Accepts the settings record under either sign of Integer.MAX_VALUE; the
                    // negative one is what this class writes.
                    byte[] data = mDataStore.getRecordDataByUID(Integer.MAX_VALUE);
                    if (data == null) {
                        data = mDataStore.getRecordDataByUID(-Integer.MAX_VALUE);
                    }
                    try {
                        DataInputStream din =
                            new DataInputStream(new ByteArrayInputStream(data));
                        authmode = din.readInt();
                        writable = din.readBoolean();
                        version = din.readInt();
                        nextID = din.readInt();
                        din.close();
                    }
                    catch (IOException ex) {
                        // A failed read leaves the fields at their defaults of zero and false:
                        // private mode, read-only, version 0 and next ID 0.
                        ex.printStackTrace();
                    }
                }
                else {
                    // An empty data store gets the settings record written with the current
                    // default values; the creating path then calls init and commit.
                    mDataStore.addRecord(serialize(), 0, -Integer.MAX_VALUE);
                }
            }
        }
        
        void init(int mode, boolean writable) {
            this.authmode = mode;
            this.writable = writable;
            this.version = 0;
            this.nextID = 1;
        }

        void commit() {
            synchronized (mDataStore) {
                int index = mDataStore.getRecordIndexByUID(Integer.MAX_VALUE);
                if (index < 0) {
                    index = mDataStore.getRecordIndexByUID(-Integer.MAX_VALUE);
                }
                // Overwrites the settings record in place; the constructor makes sure the record
                // exists.
                mDataStore.setRecordData(index, serialize());
            }
        }

        private byte[] serialize() {
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);
                // The layout is int, boolean, int, int, which is 4 + 1 + 4 + 4 = 13 bytes, the
                // size of the zero-filled fallback below.
                dout.writeInt(authmode);
                dout.writeBoolean(writable);
                dout.writeInt(version);
                dout.writeInt(nextID);
                byte[] result = bout.toByteArray();
                dout.close();
                return result;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return new byte[13];
            }
        }

    }

}
