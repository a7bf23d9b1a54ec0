package danger.content;

class Store {
    private Store() {}
    
    /**
     * Acquire a Store database connection. This is just a wrapper around the
     * StoreConnection constructor.  Always <b>CLOSE THE STORE WHEN DONE!</b>
     * 
     * @return StoreConnection to the current active store
     */
    static public StoreConnection acquireConnection(boolean readOnly) throws StoreException {
        // Blocks while any other connection is still held, because only one may exist at a time.
        return new StoreConnection(readOnly);
    }
    
    /**
     * Notify the database of the mount at the specified path.
     */
    static public void notifyMountInfo(String path) {
        _notifyMountInfo(path);
    }
    
    private static void _notifyMountInfo(String path) {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    /**
     * Notify the database that a scan of the mounts has completed.
     * 
     * @param success whether the scan completed successfully
     */
    static public void notifyScanCompleted(boolean success) {
        _notifyScanCompleted(success);
    }
    private static void _notifyScanCompleted(boolean success) {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    /**
     * Notify the database that a fault (crash, hang) has occurred in this process.
     * 
     * @param rebuild if true, the store is rebuilt; otherwise it is reset
     */
    static public void notifyFaultOccurred(boolean rebuild) {
        ContentManager.log.warning("notifying store that fault occurred: store " + (rebuild ? "rebuilding" : "resetting"));
        _notifyFaultOccurred(rebuild);
    }
    
    private static void _notifyFaultOccurred(boolean rebuild) {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    /**
     * Gets the Store ID number associated with the specified file/directory
     * path.
     * <p>
     * The returned value is the unique identifier used by the
     * Store database to identify each individual record.
     * 
     * @param path the file/directory to use to obtain the unique identifier
     * @return integer unique identifier
     * @throws StoreException if the specified path could not be found.
     */
    static public int getIDFromPath(String path) throws StoreException {
        // Blocks until any connection held elsewhere, such as one used by a running scan, has been
        // released.
        StoreConnection connect = acquireConnection(true);
        try {
            int entityType = _getIDFromPath(connect.getHandle(), path);
            // A negative return value is a status code, not an ID, and is converted to a
            // StoreException.
            if (entityType < 0) StatusDecoder.toException(entityType);
            return entityType;
        } finally {
            // Released on every path, because a connection left open would block every later
            // acquire.
            connect.release();
        }
    }
    private static int _getIDFromPath(int handle, String path) throws StoreException {
        throw new UnsupportedOperationException("no simulator implementation");
    }
}
