/*
 * Declares a cursor that walks a record store in both directions, optionally filtered and sorted,
 * and can track changes to the store.
 */
package javax.microedition.rms;

/**
 * A bidirectional record store record enumerator (MIDP 2.0).
 */
public interface RecordEnumeration {
    public int numRecords();

    public byte[] nextRecord()
        throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

    public int nextRecordId() throws InvalidRecordIDException;

    public byte[] previousRecord()
        throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException;

    public int previousRecordId() throws InvalidRecordIDException;

    public boolean hasNextElement();

    public boolean hasPreviousElement();

    public void reset();

    /**
     * rebuild refreshes the set of records to match the store, for enumerations that are not kept
     * updated.
     */
    public void rebuild();

    /**
     * Keeping an enumeration updated makes it follow every later add, change and delete, which
     * costs work on each change to the store.
     */
    public void keepUpdated(boolean keepUpdated);

    public boolean isKeptUpdated();

    /**
     * After destroy, the enumeration should not be used again.
     */
    public void destroy();
}
