package danger.content;

class StoreConnection {    
    private int mHandle;
    private Object mLock = new Object();

    private static Object sAllocateLock = new Object();
    /**
     * True while any connection is held; there is one slot for the whole process, shared by
     * read-only and read-write use.
     */
    private static boolean sAllocated;

    @SuppressWarnings("unused")
    private static Exception sAllocatedTrace;
    
    /**
     * Allocate and open a new store connection. Always <b>CLOSE THE STORE WHEN DONE!</b>
     * <p>
     * Only one store connection may be acquired at a given time (regardless of 
     * it being read-only or read-write).
     */
    public StoreConnection(boolean readOnly) throws StoreException {
        synchronized (sAllocateLock) {
            // A loop rather than a single wait, so the slot is checked again after each wakeup.
            while (sAllocated) {
                try {
                    sAllocateLock.wait();
                } catch (InterruptedException e) {
                    // ignore
                }                
            }
            // If _acquire fails, the exception leaves sAllocated false and the slot stays free.
            StatusDecoder.toException(_acquire(readOnly));
            sAllocated = true;
        }
    }
    private int _acquire(boolean readOnly) {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    /** 
     * Release this store connection and invalidate future operations. This
     * frees the lock allocated during {@link Store#acquireConnection}.
     * <p>
     * Only one store connection may be acquired at a given time (regardless of 
     * it being read-only or read-write).
     */
    public void release() {
        // The allocation lock is taken before mLock; other methods take only mLock, so the locks
        // are never taken in the opposite order.
        synchronized (sAllocateLock) {
            try {
                synchronized (mLock) {
                    if (isValid()) {
                        _release();
                    } else {
                        throw new IllegalStateException("no valid connection: unable to release");
                    }
                }
            } finally {
                // The slot is freed and waiters are woken even when release throws because the
                // connection was invalid.
                sAllocated = false;
                sAllocateLock.notifyAll();
            }
        }
    }
    private void _release() {
        throw new UnsupportedOperationException("no simulator implementation");        
    }
    
    /** 
     * Acquire a new DB transaction (i.e. <code>begin transaction</code>).
     */
    public void beginTransaction() throws StoreException {
        synchronized (mLock) {
            if (isValid()) {
                StatusDecoder.toException(_beginTransaction());
            } else {
                throw new IllegalStateException("no valid connection: unable to begin");
            }
        }        
    }
    private int _beginTransaction() {
        throw new UnsupportedOperationException("no simulator implementation");
    }

    /**
     * Commit the active DB transaction (<code>end transaction</code>,
     * <code>commit transaction</code>).
     */
    public void commitTransaction() throws StoreException {
        synchronized (mLock) {
            if (isValid()) {
                StatusDecoder.toException(_commitTransaction());
            } else {
                throw new IllegalStateException("no valid connection: unable to commit");
            }
        }        
    }
    private int _commitTransaction() {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    /**
     * Rollback the active DB transaction (<code>abort transaction</code>,
     * <code>rollback transaction</code>).
     */
    public void rollbackTransaction() {
        synchronized (mLock) {
            if (isValid()) {
                _rollbackTransaction();
            } else {
                throw new IllegalStateException("no valid connection: unable to rollback");
            }
        }
    }
    private int _rollbackTransaction() {
        throw new UnsupportedOperationException("no simulator implementation");        
    }
    
    /**
     * Tests if the database has an active transaction (<code>begin transaction</code>).
     */
    public boolean hasActiveTransaction() {
        synchronized (mLock) {
            if (isValid()) {
                return _hasActiveTransaction();
            } else {
                throw new IllegalStateException("no valid connection: unable to query transaction state");
            }
        }               
    }
    private boolean _hasActiveTransaction() {
        throw new UnsupportedOperationException("no simulator implementation");        
    }

    /**
     * Tests if the database is valid (i.e. <code>commit transaction</code> /
     * <code>rollback transaction</code> is valid).
     */
    public boolean hasValidTransaction() {
        synchronized (mLock) {
            if (isValid()) {
                return _hasValidTransaction();
            } else {
                throw new IllegalStateException("no valid connection: unable to query transaction state");
            }
        }        
    }
    private boolean _hasValidTransaction() {
        throw new UnsupportedOperationException("no simulator implementation");        
    }
    
    /**
     * Tests if the connection is still valid.
     * @return true if connection is valid
     */
    public boolean isValid() {
        // A handle of zero means the connection is not open.
        return (mHandle != 0);
    }

    /**
     * Returns the handle onto the database associated with this connection. This
     * handle is what should be passed to the native interface to the store db.
     * @return int handle into the store db
     */
    public int getHandle() {
        return mHandle;        
    }
}
