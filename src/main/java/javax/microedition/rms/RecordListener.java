package javax.microedition.rms;

/**
 * Receives the records added to, changed in and deleted from a record store (MIDP 2.0).
 */
public interface RecordListener {
    /**
     * Each call names the store and the id of the affected record.
     */
    public void recordAdded(RecordStore recordStore, int recordId);

    public void recordChanged(RecordStore recordStore, int recordId);

    public void recordDeleted(RecordStore recordStore, int recordId);
}
