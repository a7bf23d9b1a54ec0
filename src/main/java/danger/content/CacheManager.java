package danger.content;

import danger.app.EventType;

import java.util.LinkedList;

/**
 *  Defers store writes of file properties.  Store files handed in have the
 *  precache properties of their handler loaded and saved; property sets
 *  handed in are saved.  The queue is worked off on its own thread while the
 *  store is precaching or ready; once it runs empty during precaching, the
 *  store is reported ready.
 */
class CacheManager
    implements Runnable
{
    
    /**
     * The queue is also the lock for sPaused and sThread; every access to the three is
     * synchronized on it.
     */
    private static LinkedList<Object>   sQueue = new LinkedList<Object>();
    /** while paused, nothing is queued or worked off */
    private static boolean              sPaused;
    private static Thread               sThread;
    
    
    private CacheManager(){
    }
    
    /**
     *  Queue the precache properties of a store file.
     */
    static void cache( StoreFile file ){
        add( file );
    }
    
    /**
     *  Queue a property set for saving.
     */
    static void cache( FilePropertySet propertySet ){
        add( propertySet );
    }
    
    static void pause(){
        synchronized ( sQueue ){
            sPaused = true;
        }
    }
    
    static void resume(){
        synchronized ( sQueue ){
            sPaused = false;
            // Resuming starts the worker if there is none and wakes it, since isWorkReady may now
            // be true.
            start();
            sQueue.notifyAll();
        }
    }
    
    /**
     *  Drop everything still queued.
     */
    static void clear(){
        synchronized ( sQueue ){
            sQueue.clear();
        }
    }
    
    
    // Implementation details ------------------------------------------------------------------
    
    
    private static void add( Object o ){
        synchronized ( sQueue ){
            // While paused, new work is dropped, not kept for later.
            if ( sPaused ){
                return;
            }
            
            sQueue.addLast( o );
            start();
            sQueue.notifyAll();
        }
    }
    
    /**
     * Called only with sQueue held, so at most one worker is ever created; it is a daemon so it
     * never keeps the VM alive.
     */
    private static void start(){
        if ( sThread == null ){
            sThread = new Thread( new CacheManager(), "CacheManager" );
            sThread.setDaemon( true );
            sThread.start();
        }
    }
    
    private static boolean isWorkReady(){
        if ( sPaused ){
            return false;
        }
        
        // While precaching, the worker runs even on an empty queue; taking nothing is how it
        // learns the work is done.
        return ContentManager.isStorePrecaching() 
            || ( ContentManager.isStoreReady() && !sQueue.isEmpty() );
    }
    
    public void run(){
        for ( ;; ){
            Object item;
            
            synchronized ( sQueue ){
                while ( !isWorkReady() ){
                    try{
                        sQueue.wait();
                    } catch ( InterruptedException ex ){
                        // interrupted
                    }
                }
                
                // Null means the queue was empty while precaching.
                item = ( sQueue.isEmpty() ? null : sQueue.removeFirst() );
            }
            
            // precaching is done
            if ( item == null ){
                ContentManager.notifyStoreListeners( EventType.WHAT_STORE_READY );
                continue;
            }
            
            // The item is worked off outside the lock, so add() is not blocked while a save runs.
            try{
                if ( item instanceof StoreFile ){
                    precache( (StoreFile)item );
                } else{
                    ( (FilePropertySet)item ).save( (StoreConnection)null );
                }
            } catch ( StoreException ex ){
                // A failed item is logged and dropped; the worker goes on with the next.
                ContentManager.log.error( "caught exception caching: " + ex );
            }
        }
    }
    
    private static void precache( StoreFile file )
        throws StoreException
    {
        // Deleted files and directories have nothing to precache.
        if ( file.isDeleted() || file.isDirectory() ){
            return;
        }
        
        FileHandler handler = ContentManager.locateHandlerByMimeType( file.getMimeType() );
        if ( handler == null ){
            return;
        }
        
        FileProperty[] properties = handler.getPrecacheProperties( file.getPath() );
        // No properties means nothing is written.
        if ( properties.length > 0 ){
            new FilePropertySet( file, properties ).save( (StoreConnection)null );
        }
    }
}
