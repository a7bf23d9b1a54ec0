/*
 * Keeps an ordered list of record IDs from a RecordStore and walks it with a cursor in either
 * direction. rebuild fills the list by feeding every ID of the store through the same recordAdded
 * handler the store listener uses, so filtering and comparator ordering work the same way on a
 * full build and on live updates. While the enumeration is kept updated, the store calls that
 * listener after each add, delete or change, and the list is adjusted while the cursor is clamped
 * to stay in range. destroy releases everything and marks the cursor closed; after that
 * hasNextElement and hasPreviousElement report false and most other calls throw
 * IllegalStateException.
 */
package javax.microedition.rms;

import danger.util.VectorUtils;

import java.util.Vector;

/**
 * A simple implementation of <code>RecordEnumeration</code>.
 */
final class RecordEnumerationImpl implements RecordEnumeration {

    /**
     * Cursor value before the first element. hasNextElement and hasPreviousElement both treat it
     * as "anything left", so from here nextRecordId yields index 0 and previousRecordId yields the
     * last element.
     */
    private final static int START_INDEX = -1;
    /**
     * Cursor value after destroy; checkDestroyed tests for it, so the index doubles as the
     * destroyed flag.
     */
    private final static int CLOSED_INDEX = -2;

    private RecordStore mRecordStore;
    private RecordFilter mFilter;
    /**
     * Null when no comparator was given; IDs then keep store order, and new ones are appended.
     */
    private StandardRecordComparator mComparator;
    private boolean mKeepUpdated;
    /**
     * Integer record IDs in enumeration order; mIndex points at the element last returned.
     */
    private Vector mRecordIds = new Vector();
    private int mIndex = START_INDEX;
    /**
     * Registered on the store only while mKeepUpdated is true, and also called directly by
     * rebuild.
     */
    private RecordListener mListener = new RecordListener() {

            public void recordAdded(RecordStore recordStore, int recordId) {
                if (mFilter != null) {
                    byte[] data;
                    try {
                        // A record that cannot be read is left out of the list, so the add does
                        // not fail.
                        data = mRecordStore.getRecord(recordId);
                    } catch (RecordStoreException ex) {
                        return;
                    }
                    if (!mFilter.matches(data)) {
                        return;
                    }
                }
                Integer id = new Integer(recordId);
                if (mComparator != null) {
                    // With a comparator, VectorUtils.insertSorted places the ID using
                    // StandardRecordComparator, which compares the records' bytes rather than the
                    // IDs.
                    VectorUtils.insertSorted(mRecordIds, id, mComparator);
                }
                else {
                    mRecordIds.addElement(id);
                }
            }
        
            public void recordChanged(RecordStore recordStore, int recordId) {
                // A change is handled as a delete plus a re-add, so the record is filtered and
                // sorted again. The saved index is restored afterwards because recordDeleted
                // clamps it: with 3 elements and the cursor at 2, the delete leaves the cursor at
                // 1, the re-add brings the size back to 3, and setIndex(2) puts it back.
                int index = mIndex;
                recordDeleted(recordStore, recordId);
                recordAdded(recordStore, recordId);
                setIndex(index);
            }
        
            public void recordDeleted(RecordStore recordStore, int recordId) {
                int index = mIndex;
                // removeElement matches by Integer equality; an ID that is not in the list leaves
                // the list unchanged.
                mRecordIds.removeElement(new Integer(recordId));
                setIndex(index);
            }

            // make sure the current index is within range.
            private void setIndex(int index) {
                int size = mRecordIds.size();
                // An index below the new size is kept as it is, including START_INDEX. Otherwise
                // the cursor moves to the last element, or to -1 (the start) when the list is
                // empty. For example, index 4 with size 4 becomes 3.
                mIndex = index < size ? index : size - 1;
            }
        };

    RecordEnumerationImpl(RecordStore recordStore,
                          RecordFilter filter,
                          RecordComparator comparator,
                          boolean keepUpdated)
    {
        mRecordStore = recordStore;
        mFilter = filter;
        // Wraps the comparator so it can order Integer IDs by their record contents.
        mComparator = comparator != null
            ? new StandardRecordComparator(recordStore, comparator)
            : null;
        // A true value here registers the listener and rebuilds. The rebuild that follows covers
        // the false case, where nothing else fills the list.
        keepUpdated(keepUpdated);
        rebuild();
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#destroy()
     */
    public void destroy() {
        checkDestroyed();
        // Unregisters only if the listener was registered, matching keepUpdated's bookkeeping.
        if (mKeepUpdated) {
            mRecordStore.removeRecordListener(mListener);
        }
        mRecordStore = null;
        mFilter = null;
        mComparator = null;
        mKeepUpdated = false;
        mRecordIds = null;
        mIndex = CLOSED_INDEX;
        mListener = null;
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#hasNextElement()
     */
    public boolean hasNextElement() {
        // A destroyed enumeration reports no elements instead of throwing.
        if (mIndex == CLOSED_INDEX) {
            return false;
        }
        else if (mIndex == START_INDEX) {
            return !mRecordIds.isEmpty();
        }
        else {
            return mIndex < mRecordIds.size() - 1;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#hasPreviousElement()
     */
    public boolean hasPreviousElement() {
        if (mIndex == CLOSED_INDEX) {
            return false;
        }
        else if (mIndex == START_INDEX) {
            return !mRecordIds.isEmpty();
        }
        else {
            // Index 0 means the first element was the last one returned, so nothing precedes it.
            return mIndex > 0;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#isKeptUpdated()
     */
    public boolean isKeptUpdated() {
        checkDestroyed();
        return mKeepUpdated;
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#keepUpdated(boolean)
     */
    public void keepUpdated(boolean keepUpdated) {
        checkDestroyed();
        // Setting the same value again does nothing, so the listener is never registered twice.
        if (mKeepUpdated != keepUpdated) {
            mKeepUpdated = keepUpdated;
            if (keepUpdated) {
                mRecordStore.addRecordListener(mListener);
                // Rebuilds so that changes made while tracking was off are picked up before live
                // updates start.
                rebuild();
            }
            else {
                mRecordStore.removeRecordListener(mListener);
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#nextRecord()
     */
    public byte[] nextRecord()
        throws InvalidRecordIDException, RecordStoreNotOpenException,
               RecordStoreException
    {
        return mRecordStore.getRecord(nextRecordId());
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#nextRecordId()
     */
    public int nextRecordId() throws InvalidRecordIDException {
        checkDestroyed();
        if (!hasNextElement()) {
            throw new InvalidRecordIDException();
        }
        // The pre-increment moves the cursor from START_INDEX (-1) to 0 on the first call.
        return ((Integer)mRecordIds.elementAt(++mIndex)).intValue();
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#numRecords()
     */
    public int numRecords() {
        checkDestroyed();
        return mRecordIds.size();
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#previousRecord()
     */
    public byte[] previousRecord()
        throws InvalidRecordIDException, RecordStoreNotOpenException,
               RecordStoreException
    {
        return mRecordStore.getRecord(previousRecordId());
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#previousRecordId()
     */
    public int previousRecordId() throws InvalidRecordIDException {
        checkDestroyed();
        if (!hasPreviousElement()) {
            throw new InvalidRecordIDException();
        }
        if (mIndex == START_INDEX) {
            // going backwards from the start begins at the end of the list
            mIndex = mRecordIds.size();
        }
        return ((Integer)mRecordIds.elementAt(--mIndex)).intValue();
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#rebuild()
     */
    public void rebuild() {
        checkDestroyed();

        // Package-private RecordStore method that leaves out the store's settings record.
        int[] ids = mRecordStore.getAllRecordIDs();

        // The list is rebuilt from scratch; the cursor position is kept and only clamped below.
        mRecordIds.removeAllElements();
        for (int i = 0; i < ids.length; i++) {
            mListener.recordAdded(mRecordStore, ids[i]);
        }
        // make sure the current index is within range.
        if (mIndex >= mRecordIds.size()) {
            mIndex = mRecordIds.size() - 1;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordEnumeration#reset()
     */
    public void reset() {
        checkDestroyed();
        // Only the cursor goes back before the first element; the list itself is not rebuilt.
        mIndex = START_INDEX;
    }

    private void checkDestroyed() {
        if (mIndex == CLOSED_INDEX) {
            throw new IllegalStateException("record enumeration destroyed");
        }
    }

}
