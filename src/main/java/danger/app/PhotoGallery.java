/*
 * Keeps a single, process-wide photo gallery. Its records live both in a shared data store and in
 * an in-memory vector kept in the same order, so an index in one addresses the same photo in the
 * other. Local adds pass a quota check and are queued for a background thread that hands them to
 * the sync object store. Adds, updates and deletes coming from the sync store arrive as events and
 * change both lists directly. Observers are held weakly and are told of each add and removal. List
 * and store changes happen under mGalleryLock, while the pending queue has its own lock and is
 * also the worker's wait monitor.
 */
package danger.app;

import danger.io.NetworkObject;
import danger.io.PhotoGallerySyncObjectStore;
import danger.io.SyncObjectStore;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.lang.ref.WeakReference;
import java.util.Vector;

public final class PhotoGallery
extends Listener
implements Runnable
{
    /**
     * Builds the single instance on first use under a static lock, loads it, then starts its
     * worker thread; later calls return the same object. The worker's run calls initGallery again,
     * which does nothing then because the static initialized flag is already set.
     */
    public static PhotoGallery instance() {
        synchronized (sSingletonLock) {
            if (sInstance == null) {
                sInstance = new PhotoGallery();
                sInstance.initGallery();
                sInstance.openGallery();
            }
        }
        return sInstance;
    }
    
    /**
     * Hands the controller the record vector field itself and optionally registers the listener as
     * a weak observer. Both happen under the gallery lock, so no add or removal lands in between.
     */
    public final void initGalleryController(PhotoGalleryController controller, Listener listener) {
        synchronized (this.mGalleryLock) {
            controller.initWithPhotoRecords(this.mRecords);
            if (listener != null) {
                this.addObserver(listener);
            }
        }
    }
    
    /**
     * Every branch reports the event as handled, except the default, which defers to the base
     * listener.
     */
    public final boolean receiveEvent(Event event) {
        boolean handled = true;
        switch (event.type) {
            default:
                handled = super.receiveEvent(event);
                return handled;
            case SyncObjectStore.EVENT_SYNCOBJECT_ADD:
                this.handleObjectAdd((PhotoRecord)event.argument);
                return handled;
            // Records send this when they change, because the gallery observes each one it holds.
            // A name change also goes to the sync store. In every case the record's fresh bytes
            // overwrite its slot in the data store, found by uid because the vector and the store
            // share indices.
            case EventType.EVENT_PHOTO_RECORD: {
                final PhotoRecord record = (PhotoRecord)event.argument;
                synchronized (this.mGalleryLock) {
                    if (event.what == EventType.NAME_CHANGED) {
                        this.mObjectStore.renameRecord(record);
                    }
                    this.mGalleryDB.setRecordData(this.getIndexForRecordWithUid(record.getUid()), record.getByteArray());
                }
                return handled;
            }
            case EventType.EVENT_APP_NETWORK:
                this.networkEvent(event.argument);
                return handled;
            case SyncObjectStore.EVENT_SYNCOBJECT_VERSION_PREF:
                this.handleObjectVersionPref(event.data);
                return handled;
            case SyncObjectStore.EVENT_SYNCOBJECT_UPDATE:
                this.handleObjectUpdate((PhotoRecord)event.argument);
                return handled;
            case SyncObjectStore.EVENT_SYNCOBJECT_UPDATE_ALL:
                this.handleObjectUpdateAll((Vector)event.argument);
                return handled;
            case SyncObjectStore.EVENT_SYNCOBJECT_DELETE:
                this.handleObjectDelete((PhotoRecord)event.argument);
                return handled;
            // This case has no body and falls out of the switch, so a delete-all reaches the call
            // below.
            case SyncObjectStore.EVENT_SYNCOBJECT_DELETE_ALL:
        }
        this.handleObjectDeleteAll();
        return handled;
    }
    
    public final void networkEvent(Object networkData) {
        this.mObjectStore.handleNetworkEvent(networkData);
    }
    
    /**
     * Waits on the pending queue until an add is posted, then takes the oldest entry. Its record
     * is passed to the sync store outside the queue lock, so addRecordInternal and
     * removeRecordAtIndex can touch the queue meanwhile. Any throwable is printed and the loop
     * goes on.
     */
    public final void run() {
        this.initGallery();
        while (this.mKeepWorking) {
            try {
                PhotoRecord record;
                synchronized (this.mPendingRecordsToAdd) {
                    if (this.mPendingRecordsToAdd.size() < 1 && this.mKeepWorking) {
                        // The notify in addRecordInternal wakes this wait.
                        this.mPendingRecordsToAdd.wait();
                    }
                    final Event event = (Event)this.mPendingRecordsToAdd.elementAt(0);
                    this.mPendingRecordsToAdd.removeElementAt(0);
                    record = (PhotoRecord)event.argument;
                }
                if (record != null) {
                    this.mObjectStore.addAndUpdateObject(record);
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Clearing the reference lets openGallery start a new worker.
        this.mGalleryThread = null;
    }
    
    public static final int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }
    
    /**
     * A weak reference does not keep the listener alive; cleared entries are pruned in
     * notifyObservers.
     */
    public final void addObserver(Listener listener) {
        synchronized (this.mObservers) {
            this.mObservers.addElement(new WeakReference<Listener>(listener));
        }
    }
    
    public final void removeObserver(Listener listener) {
        synchronized (this.mObservers) {
            // Walks backwards so a removal does not shift entries still to be checked; every entry
            // for the listener is removed.
            for (int i = this.mObservers.size() - 1; i >= 0; --i) {
                if (listener == (Listener)((WeakReference)this.mObservers.elementAt(i)).get()) {
                    this.mObservers.removeElementAt(i);
                }
            }
        }
    }
    
    public final void rotateRecord(PhotoRecord record, int n) {
        this.mObjectStore.rotateRecord(record, n);
    }
    
    /**
     * Skips the user quota and checks only the larger hard limit. It then appends to the data
     * store and the vector together, keeping their indices aligned. Example: with 1,800,000 bytes
     * used, a 40,000-byte photo gives 1,840,000, which is under 3,670,016, so it is stored even
     * though addRecord would reject it. When the flag is set, the record is queued for the worker
     * to pass to the sync store. Observers hear of the add either way.
     */
    private final boolean addRecordInternal(PhotoRecord photoRecord, boolean b) {
        DEBUG.p("PhotoGallery.addRecordInternal CALLED with photo record of size " + photoRecord.getRawBitmapDataSize());
        DEBUG.p("         Gallery current size = " + this.getCurrentSize());
        DEBUG.p("    Gallery absolute max size = " + PhotoGallery.DEFAULT_MAX_SIZE_SERVER);
        synchronized (this.mGalleryLock) {
            if (photoRecord.getRawBitmapDataSize() + this.getCurrentSize() >= PhotoGallery.DEFAULT_MAX_SIZE_SERVER) {
                DEBUG.p("addRecordInternal REJECTING photo record of size " + photoRecord.getRawBitmapDataSize() + " due to absolute limit");
                return false;
            }
            this.mGalleryDB.addRecord(photoRecord.getByteArray());
            this.mRecords.addElement(photoRecord);
            photoRecord.addObserver(this);
            photoRecord.setSyncedWithObjectStore(true);
        }
        if (b) {
            synchronized (this.mPendingRecordsToAdd) {
                // The data field is always 1 here because this branch runs only when the flag is
                // true; the worker reads only the argument.
                this.mPendingRecordsToAdd.addElement(new Event(0, 0, b ? 1 : 0, photoRecord));
                this.mPendingRecordsToAdd.notify();
            }
        }
        this.notifyObservers(EventType.EVENT_PHOTO_GALLERY, EventType.RECORD_ADDED, 0, photoRecord);
        return true;
    }
    
    /**
     * Returns false for null, when the gallery is already full, or when the photo would bring
     * usage to or past the quota. Example: 1,800,000 bytes used plus a 40,000-byte photo is
     * 1,840,000, which is at least the default 1,835,008, so the photo is rejected. The flag
     * passes through and decides whether the record is queued for sync.
     */
    public final boolean addRecord(PhotoRecord photoRecord, boolean b) {
        if (photoRecord == null) {
            return false;
        }
        DEBUG.p("PhotoGallery.addRecord CALLED with photo record of size " + photoRecord.getRawBitmapDataSize());
        DEBUG.p("    Gallery current size = " + this.getCurrentSize());
        DEBUG.p("    Gallery maximum size = " + getMaximumSize());
        synchronized (this.mGalleryLock) {
            if (this.isFull() || photoRecord.getRawBitmapDataSize() + this.getCurrentSize() >= getMaximumSize()) {
                DEBUG.p("addRecord REJECTING photo record of size " + photoRecord.getRawBitmapDataSize() + " due to quota limit");
                return false;
            }
        }
        return this.addRecordInternal(photoRecord, b);
    }
    
    /**
     * Removes by uid and also calls the sync store's removeObject; returns false when no record
     * has that uid.
     */
    public final boolean removeRecord(PhotoRecord photoRecord) {
        boolean removed;
        synchronized (this.mGalleryLock) {
            removed = this.removeRecordAtIndex(this.getIndexForRecordWithUid(photoRecord.getUid()), true);
        }
        return removed;
    }
    
    public final PhotoRecord getRecordWithUid(int uid) {
        PhotoRecord record;
        synchronized (this.mGalleryLock) {
            record = this.getRecordAtIndex(this.getIndexForRecordWithUid(uid));
        }
        return record;
    }
    
    /**
     * Out-of-range indices, including the -1 from a failed uid lookup, give null instead of an
     * exception.
     */
    public final PhotoRecord getRecordAtIndex(int n) {
        synchronized (this.mGalleryLock) {
            if (n < 0 || n >= this.mRecords.size()) {
                return null;
            }
            return (PhotoRecord)this.mRecords.elementAt(n);
        }
    }
    
    public final int getRecordCount() {
        return this.mRecords.size();
    }
    
    /**
     * Frees each record's decoded bitmap; the records themselves stay in the gallery.
     */
    public final void lowMemoryPanic() {
        synchronized (this.mGalleryLock) {
            final int size = this.mRecords.size();
            for (int n = 0; n < size; ++n) {
                ((PhotoRecord)this.mRecords.elementAt(n)).releaseDecodedBitmap();
            }
        }
    }
    
    /**
     * Usage is the data store's byte count, not a sum over the in-memory records.
     */
    public final int getCurrentSize() {
        int bytesUsed;
        synchronized (this.mGalleryLock) {
            bytesUsed = this.mGalleryDB.getBytesUsed();
        }
        return bytesUsed;
    }
    
    public static final int getMaximumSize() {
        return PhotoGallery.sMaxSize;
    }
    
    /**
     * Full once usage reaches the quota exactly, which matches the >= test in addRecord.
     */
    public final boolean isFull() {
        return this.getCurrentSize() >= getMaximumSize();
    }
    
    /**
     * Caps the version the sync store prefers at this class's own version: 5 becomes 3, and 2
     * stays 2.
     */
    private void handleObjectVersionPref(final int n) {
        if (n > PROTOCOL_VERSION) {
            this.mProtocolVersion = PROTOCOL_VERSION;
            return;
        }
        this.mProtocolVersion = n;
    }
    
    /**
     * Replaces any local record with the same uid without calling the sync store's removeObject.
     * It then re-adds the record past the user quota, without queueing it for sync.
     */
    private void handleObjectAdd(final PhotoRecord photoRecord) {
        synchronized (this.mGalleryLock) {
            this.removeRecordAtIndex(this.getIndexForRecordWithUid(photoRecord.getUid()), false);
            this.addRecordInternal(photoRecord, false);
        }
    }
    
    private void handleObjectUpdate(final PhotoRecord photoRecord) {
    }
    
    /**
     * Replaces the whole gallery with the sync store's list. Removal runs from the last index
     * down, so each call leaves the lower indices valid.
     */
    private void handleObjectUpdateAll(final Vector vector) {
        synchronized (this.mGalleryLock) {
            for (int i = this.mGalleryDB.getRecordCount() - 1; i >= 0; --i) {
                this.removeRecordAtIndex(i, false);
            }
            for (int size = vector.size(), j = 0; j < size; ++j) {
                this.addRecordInternal((PhotoRecord)vector.elementAt(j), false);
            }
        }
    }
    
    /**
     * Passes false, so removeObject is not called for a deletion that arrived from the sync store.
     */
    private void handleObjectDelete(final PhotoRecord photoRecord) {
        synchronized (this.mGalleryLock) {
            this.removeRecordAtIndex(this.getIndexForRecordWithUid(photoRecord.getUid()), false);
        }
    }
    
    private void handleObjectDeleteAll() {
        synchronized (this.mGalleryLock) {
            for (int i = this.mGalleryDB.getRecordCount() - 1; i >= 0; --i) {
                this.removeRecordAtIndex(i, false);
            }
        }
    }
    
    /**
     * Linear search by uid; returns -1 when absent, which getRecordAtIndex turns into null.
     */
    private int getIndexForRecordWithUid(final int n) {
        synchronized (this.mGalleryLock) {
            for (int size = this.mRecords.size(), i = 0; i < size; ++i) {
                if (((PhotoRecord)this.mRecords.elementAt(i)).getUid() == n) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Returns false for an invalid index. Otherwise the record leaves the pending queue,
     * optionally the sync store, the data store by index and the vector by identity, which keeps
     * the two aligned; observers are then told. Every caller here holds the gallery lock, and this
     * method takes the queue lock inside it.
     */
    private boolean removeRecordAtIndex(final int n, final boolean b) {
        final PhotoRecord photoRecord = this.getRecordAtIndex(n);
        if (photoRecord == null) {
            return false;
        }
        // drop a still pending upload of this record
        synchronized (this.mPendingRecordsToAdd) {
            for (int size = this.mPendingRecordsToAdd.size(), i = 0; i < size; ++i) {
                final PhotoRecord pending = (PhotoRecord)((Event)this.mPendingRecordsToAdd.elementAt(i)).argument;
                if (photoRecord.getUid() == pending.getUid()) {
                    this.mPendingRecordsToAdd.removeElementAt(i);
                    // Only the first pending entry with that uid is dropped, and the loop stops
                    // before its cached size goes stale.
                    break;
                }
            }
        }
        synchronized (this.mGalleryLock) {
            if (b) {
                this.mObjectStore.removeObject(photoRecord);
            }
            this.mGalleryDB.removeRecord(n);
            VectorUtils.eqRemoveElement(this.mRecords, photoRecord);
            photoRecord.removeObserver(this);
            this.notifyObservers(EventType.EVENT_PHOTO_GALLERY, EventType.RECORD_REMOVED, 0, photoRecord);
        }
        return true;
    }
    
    /**
     * When a weak reference has been cleared, the entry is removed and both j and size step back,
     * so the element that slid into slot j is checked next instead of skipped.
     */
    private void notifyObservers(final int what, final int arg1, final int arg2, final Object argument) {
        synchronized (this.mObservers) {
            for (int size = this.mObservers.size(), j = 0; j < size; ++j) {
                final Listener listener = (Listener)((WeakReference)this.mObservers.elementAt(j)).get();
                if (listener != null) {
                    listener.sendEvent(what, arg1, arg2, argument);
                }
                else {
                    this.mObservers.removeElementAt(j);
                    --j;
                    --size;
                }
            }
        }
    }
    
    /**
     * Starts a worker only if none is running; mKeepWorking is set before start so the run loop is
     * entered.
     */
    private void openGallery() {
        synchronized (this.mGalleryLock) {
            if (this.mGalleryThread == null) {
                this.mKeepWorking = true;
                this.mGalleryThread = new Thread(this, "PhotoGallery");
                this.mGalleryThread.start();
            }
        }
    }
    
    /**
     * Runs once per process, before the worker thread starts: it raises the quota from settings,
     * loads the stored records, then starts syncing at protocol 3.
     */
    private void initGallery() {
        synchronized (this.mGalleryLock) {
            if (!PhotoGallery.sInitialized) {
                // The -1 fallback is below the default, so only a larger configured value raises
                // the quota. For example, 2,000,000 replaces 1,835,008, while 1,000,000 is
                // ignored.
                final int intValue = Settings.getIntValue("max_size_in_bytes", -1);
                if (intValue > PhotoGallery.sMaxSize) {
                    PhotoGallery.sMaxSize = intValue;
                }
                for (int recordCount = this.mGalleryDB.getRecordCount(), i = 0; i < recordCount; ++i) {
                    // Each stored entry is rebuilt as a record and its own byte form is written
                    // back to the same slot; the gallery then observes it.
                    final PhotoRecord photoRecord = new PhotoRecord(this.mGalleryDB.getRecordData(i));
                    this.mGalleryDB.setRecordData(i, photoRecord.getByteArray());
                    photoRecord.addObserver(this);
                    this.mRecords.addElement(photoRecord);
                }
                // Registers the network handler before creating the sync store that networkEvent
                // forwards to.
                NetworkObject.registerHandler(NetworkObject.TYPE_PHOTO_RECORD_TRANSACTION, Application.getCurrentApp(), this, PhotoRecordTransaction.class);
                (this.mObjectStore = new PhotoGallerySyncObjectStore(1, this, new PhotoRecordTransaction())).debugAppName("PhotoGallery");
                // Each loaded record is handed to the sync store before start, so the store holds
                // the local records when syncing begins.
                for (int size = this.mRecords.size(), j = 0; j < size; ++j) {
                    final PhotoRecord photoRecord2 = (PhotoRecord)this.mRecords.elementAt(j);
                    if (photoRecord2 != null) {
                        this.mObjectStore.addObject(photoRecord2);
                    }
                }
                this.mProtocolVersion = PROTOCOL_VERSION;
                this.mObjectStore.start(this.mProtocolVersion);
                PhotoGallery.sInitialized = true;
            }
        }
    }
    
    /**
     * Field initializers run first, so mGalleryDB already holds the shared store if one exists; it
     * is created here only when none was found.
     */
    private PhotoGallery() {
        if (this.mGalleryDB == null) {
            this.mGalleryDB = DataStore.createSharedDataStore("photoGallery", false);
        }
        this.mObservers = new Vector();
        this.mRecords = new Vector();
        this.mPendingRecordsToAdd = new Vector();
    }
    
    /**
     * Set in the static block below. sMaxSize starts at DEFAULT_MAX_SIZE, can only be raised from
     * settings and is the quota addRecord enforces; DEFAULT_MAX_SIZE_SERVER is the hard cap on
     * every add.
     */
    private static int DEFAULT_MAX_SIZE;
    private static int DEFAULT_MAX_SIZE_SERVER;
    private static int DEFAULT_MAX_RECORD_COUNT;
    private static final String MAX_SIZE_IN_BYTES = "max_size_in_bytes";
    private static final String DATA_STORE_NAME = "photoGallery";
    private static final int PROTOCOL_VERSION = 3;
    private static PhotoGallery sInstance;
    /**
     * Static, so loading and sync setup happen once per process even though initGallery runs from
     * both instance() and the worker.
     */
    private static boolean sInitialized;
    /**
     * Guards creation of the single instance in instance().
     */
    private static Object sSingletonLock;
    private static int sMaxRecordCount;
    private static int sMaxSize;
    /**
     * Guards the record vector, data store and sync-store changes; the pending queue is locked
     * separately.
     */
    private Object mGalleryLock = new Object();
    private int mProtocolVersion = PROTOCOL_VERSION;
    private DataStore mGalleryDB = DataStore.findSharedDataStore("photoGallery");
    private Vector mObservers;
    private Vector mRecords;
    /**
     * Events whose argument is a PhotoRecord waiting for the worker; also the monitor the worker
     * waits on.
     */
    private Vector mPendingRecordsToAdd;
    private PhotoGallerySyncObjectStore mObjectStore;
    private Thread mGalleryThread;
    private boolean mKeepWorking;
    
    static {
        PhotoGallery.DEFAULT_MAX_SIZE = 1835008;
        PhotoGallery.DEFAULT_MAX_SIZE_SERVER = 3670016;
        PhotoGallery.DEFAULT_MAX_RECORD_COUNT = 36;
        PhotoGallery.sInstance = null;
        PhotoGallery.sInitialized = false;
        PhotoGallery.sSingletonLock = new Object();
        PhotoGallery.sMaxRecordCount = PhotoGallery.DEFAULT_MAX_RECORD_COUNT;
        PhotoGallery.sMaxSize = PhotoGallery.DEFAULT_MAX_SIZE;
    }
}
