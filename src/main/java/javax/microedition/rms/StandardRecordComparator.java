/*
 * Adapts a RecordComparator to java.util.Comparator over Integer record IDs: it fetches each ID's
 * record bytes from the store and compares those, so a list of IDs can be kept sorted by record
 * contents.
 */
package javax.microedition.rms;

import java.util.Comparator;

/**
 * A wrapping <code>java.util.Comparator</code> for <code>RecordComparator</code>.
 */
final class StandardRecordComparator implements Comparator {

    private final RecordStore mRecordStore;
    private final RecordComparator mWrapped;

    StandardRecordComparator(RecordStore recordStore,
                             RecordComparator wrapped)
    {
        mRecordStore = recordStore;
        mWrapped = wrapped;
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object record1, Object record2) {
        int recordId1 = ((Integer)record1).intValue();
        int recordId2 = ((Integer)record2).intValue();
        try {
            return mWrapped.compare(mRecordStore.getRecord(recordId1),
                                    mRecordStore.getRecord(recordId2));
        }
        catch (RecordStoreException ex) {
            // If either record cannot be read, the first one is ordered before the second.
            return RecordComparator.PRECEDES;
        }
    }

}
