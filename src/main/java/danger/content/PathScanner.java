package danger.content;

import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.util.FileUtils;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Scans a path and brings the Store index in line with the local filesystem.
 */
class PathScanner {
    /**
     * Store entries still waiting to be compared with the filesystem, consumed front to back so a
     * directory's children are handled after it.
     */
    static private LinkedList<StoreFile> sStoreFileList = new LinkedList<StoreFile>();
    /**
     * Local files keyed by path; each entry left after the store pass has no store entry and is
     * inserted.
     */
    static private HashMap<String, LocalFile> sLocalFileMap = new HashMap<String, LocalFile>();
    /**
     * Work queue for the insertion pass, filled from whatever remains in sLocalFileMap.
     */
    static private LinkedList<LocalFile> sLocalFileList = new LinkedList<LocalFile>();
    
    static private MountScanner sMountScanner;
    /**
     * Only reset() clears this flag, so an abort stays in force until the next MountScanner is
     * constructed.
     */
    static private boolean sWasAborted;
    
    /** Abort all processing. */
    static public void abort() {
        synchronized (PathScanner.class) {
            sWasAborted = true;
        }
    }

    /** Start the mount point scan. (asynchronous) */
    static public void startMountScan() {
    	if (StorageManager.inSafeMode()) {
    		ContentManager.log.error("unable to start mount scan: filesystem safe-mode on");
    		throw new IllegalStateException("filesystem is read-only");
    	}

        // Checked before the scanner is created, so an interrupt state stops the scan without
        // touching the caches.
        ContentManager.checkInterruptState();

        synchronized (PathScanner.class) {
            // A scan still running shares the static caches, so stop it and wait for it to end.
            if (sMountScanner != null && sMountScanner.isAlive()) {
                sWasAborted = true;
                try {
                    sMountScanner.join();
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("interrupted waiting for previous mount scan");
                }
            }
            // The constructor calls reset(), which clears the abort flag and every cache before
            // the thread starts.
            sMountScanner = new MountScanner();
            sMountScanner.start();
        }
    }
    
    /**
     * Check to see if processing should be aborted.
     * <p>
     * If the abort flag has already been set:
     * <ul>
     *   <li>logs an error message</li>
     *   <li>throws a runtime exception</li>
     * </ul>
     */
    static private void checkIfAborted() {
        // Read outside the lock that abort() takes, so an abort from another thread is seen on a
        // later check, not a guaranteed one.
        if (sWasAborted) {
            ContentManager.log.error("path processing has been aborted");
            throw new IllegalStateException("path processing has been aborted");
        }
    }
    
    /**
     * Reset the scanner to idle state:
     * <ul>
     *   <li>PathCache is cleared
     *   <li>abort flag is cleared
     *   <li>local file caches are cleared
     *   <li>store file caches are cleared
     * </ul>
     */
    static private void reset() {
        // All static caches are shared by every caller, so only one scan at a time can use them
        // without mixing state.
        PathCache.clear();
        
        sWasAborted = false;
        sLocalFileMap.clear();
        sLocalFileList.clear();
        sStoreFileList.clear();
    }

    /**
     * Process a scan for the specified path. (synchronous)
     *
     * Removes (forgets) index information from Store for paths that no longer exist.
     *
     * @param path the path to process for index information.
     * @param forceUpdate if set, forces an update to the index (otherwise only
     *        updates index if the stored entry no longer matches the path)
     * @throws StoreException
     */
    static public void process(String path, boolean forceUpdate)
        throws StoreException
    {
        StoreConnection connection = null;

        try {
            LocalFile localFile = null;
            StoreFile storeFile = null;
            
            // A read-write connection; the constructor blocks until no other connection is held.
            connection = Store.acquireConnection(false);
            connection.beginTransaction();
            
            try {
                // get the local file
                localFile = new LocalFile(path);
                // Keyed by the LocalFile's own path so it matches storeFile.getPath() in the store
                // pass below.
                sLocalFileMap.put(localFile.getPath(), localFile);
            } catch (StoreException se) {
                // ignore store files that are already deleted
            }
            
            try {
                // get the store file
                storeFile = new StoreFile(path, connection);
                // If the root has no store entry, the store pass is skipped and the root is
                // inserted in the local pass.
                sStoreFileList.add(storeFile);
            } catch (StoreException se) {
                // ignore files existing locally but are new
            }

            // process all of the store files for update or deletion
            while (! sStoreFileList.isEmpty()) {
                // An abort throws out of the loop, and the finally block rolls back all changes
                // made so far.
                checkIfAborted();
                
                try {
                    storeFile = sStoreFileList.removeFirst();
                    // Removing the match means whatever stays in the map has no store entry and
                    // will be inserted later.
                    localFile = sLocalFileMap.remove(storeFile.getPath());
                    
                    // update the store entry
                    updateStore(localFile, storeFile, connection, forceUpdate);

                    // save dir children
                    if (! storeFile.isDeleted() && storeFile.isDirectory()) {
                        // Children of a deleted directory are not queued, since the directory's
                        // delete is taken to cover them.
                        StoreFile[] children = storeFile.getChildren();
                        for (int i = 0; i < children.length; ++i) {
                            // Null children are skipped instead of stopping the scan.
                            if (children[i] != null)
                                sStoreFileList.add(children[i]);
                        }
                    }
                    
                    // save any new children for insertion
                    if (localFile != null && localFile.isDirectory()) {
                        LocalFile[] children = localFile.getChildren();
                        for (int i = 0; i < children.length; ++i) {
                            if (children[i] != null)
                                sLocalFileMap.put(children[i].getPath(), children[i]);
                        }
                    }
                } catch (StoreException se) {
                    // One failing entry is logged and skipped; the transaction still commits the
                    // rest.
                    ContentManager.log.error("caught exception: " + se);
                    ContentManager.log.notice("skipping...");
                }
            }

            // process any additional "extra" local files
            sLocalFileList.addAll(sLocalFileMap.values());
            // Cleared so a later call to process() starts without files left over from this one.
            sLocalFileMap.clear();
            
            while (! sLocalFileList.isEmpty()) {
                checkIfAborted();
                
                try {
                    localFile = sLocalFileList.removeFirst();
                    
                    // insert the store entry
                    updateStore(localFile, null, connection, forceUpdate);
                    
                    // save any extra children for insertion
                    if (localFile.isDirectory()) {
                        // These directories have no store entry, so their children are new as well
                        // and go straight to the insertion queue.
                        LocalFile[] children = localFile.getChildren();
                        for (int i = 0; i < children.length; ++i) {
                            if (children[i] != null)
                                sLocalFileList.add(children[i]);
                        }
                    }
                } catch (StoreException se) {
                    ContentManager.log.error("caught exception: " + se);
                    ContentManager.log.notice("skipping...");
                }
            }
            
            // if we get here without error, then anything we did was successful
            connection.commitTransaction();
        } finally {
            // Reached after a commit too; only a transaction still active, from an exception or
            // abort, is rolled back.
            if (connection != null && connection.isValid()) {
                if (connection.hasActiveTransaction())
                    connection.rollbackTransaction();
                
                connection.release();
            }
        }
    }
    
    /**
     * Update the content store for the specified local and store file entries.
     * <p>
     * This will process one of several different conditions depending on the 
     * locally modified state and associated stored state of the file:
     * <ol>
     * <li>if local (and a store entry), update the store entry (if it no longer matches), return</li>
     * <li>if local (and no store entry), insert local file to the store database, return</li>
     * <li>if not local (and a store entry), delete the store entry, return</li>
     * </ol>
     * @param localFile the local File entry (may be null)
     * @param storeFile the store File entry (may be null)
     * @param connection the Store connection
     * @param forceUpdate if set, forces an update even if the store entry matches
     */
    static private void updateStore(LocalFile localFile, StoreFile storeFile,
                                    StoreConnection connection, boolean forceUpdate)
        throws StoreException
    {
        // At least one argument must be non-null, or this line throws NullPointerException.
        String path = (localFile != null ? localFile.getPath() : storeFile.getPath());
        
        // no longer present locally: delete the store entry
        if (localFile == null) {
            storeFile.delete();
            return;
        }
        
        // skip the database directory
        if (FileUtils.isPathContained(localFile.getPath(), "/removable0/db", false)) {
            return;
        }
        
        // insert
        if (storeFile == null) {
            new StoreFile(localFile, connection);
        }
        // update
        else if (! storeFile.matches(localFile)) {
            storeFile.update(localFile);
        }
        else if (forceUpdate) {
            storeFile.update(localFile);
        }
        // update mimetype...
        else if (storeFile.getMimeType().equals("application/unknown") && 
        				    (! localFile.getMimeType().equals("application/unknown"))) {
        	storeFile.update(localFile);
        }
    }

    /**
     * Package-local thread to scan the mount point.
     */
    static class MountScanner extends Thread {
        public MountScanner() {
            super("MountScanner");
            // Resets the shared state when the thread is built, not when it runs, so the caches
            // are emptied even if start() is never called.
            PathScanner.reset();
        }

        public void run() {
            String reason = null;
            
            try {
                // directory scan
                String root = ContentManager.getMount();
                if (root == null) {
                	ContentManager.log.error("no mount to scan");
                    // Caught below, so a missing mount reports a failed scan instead of ending the
                    // thread uncaught.
                    throw new NullPointerException("root is null");
                }

                // keep the system from sleeping while we scan
                reason = SystemLockManager.addSystemSleepConstraint(getClass().getName());
                PathScanner.process(root, false);
            } catch (Throwable ex) {
            	ContentManager.log.error("mount scan aborted");
            	ContentManager.log.error(" . caught exception: " + ex.getMessage());
                Store.notifyScanCompleted(false);
                return;
            } finally {
                if (reason != null) {
                    SystemLockManager.removeSystemSleepConstraint(reason);
                    reason = null;
                }
                // Runs on success and on failure, so no cache entries outlive the scan.
                PathCache.clear();
            }
            
            // Reached only when the try block finished without an exception, since the catch
            // returns early.
            Store.notifyScanCompleted(true);
        }
    }
}
