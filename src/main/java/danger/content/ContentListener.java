/*
 * Routes the events the content manager depends on to ContentManager's static handlers. init
 * registers for store state and filesystem content changes through EventManager, and for
 * filesystem mode and storage device changes through StorageManager. receiveEvent switches on the
 * event type, then on the what code, and passes e.data or the String in e.argument along. A
 * StoreException from any handler is logged and the event still counts as handled. Timer events
 * with a String argument end the batch change of that key, and anything else goes to Listener.
 */
package danger.content;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.app.SystemEventIds;
import danger.storage.StorageManager;
import danger.ui.EventManager;

/**
 *  The content manager's own listener: receives the store, filesystem and
 *  storage device events and hands each to the matching ContentManager
 *  handler.  Batch-change timers fire on it as well.
 */
class ContentListener
    extends Listener
    implements SystemEventIds
{
    
    ContentListener( Dispatcher dispatcher ){
        super( dispatcher );
    }
    
    /**
     *  Register for the events the content manager works from.
     */
    void init(){
        // No events arrive until init has run after construction.
        EventManager.registerForEvent( this, STORE_STATE_CHANGED );
        EventManager.registerForEvent( this, FILESYSTEM_CONTENTS_CHANGED );
        StorageManager.registerFileSystemModeListener( this );
        StorageManager.registerStorageDeviceListener( this );
    }
    
    public boolean receiveEvent( Event e ){
        try{
            switch ( e.type ){
                case STORE_STATE_CHANGED:
                    // A what code not listed here is still consumed, because the case returns true
                    // after the switch.
                    switch ( e.what ){
                        case WHAT_STATE_MISSING:  ContentManager.handleStoreMissing( e.what, e.data ); break;
                        case WHAT_STATE_SCANNING: ContentManager.handleStoreScanning( e.what, e.data ); break;
                        case WHAT_STATE_OK:       ContentManager.handleStoreOk( e.what, e.data ); break;
                        case WHAT_STATE_CLOSING:  ContentManager.handleStoreClosing( e.what, e.data ); break;
                    }
                    return true;
                    
                case FILESYSTEM_CONTENTS_CHANGED:
                    // For content changes the argument is cast to String as the path, so a
                    // non-String argument throws ClassCastException.
                    String path = (String)e.argument;
                    switch ( e.what ){
                        case WHAT_FILESYSTEM_CONTENT_CREATED:  ContentManager.handleFileCreated( path, e.data ); break;
                        case WHAT_FILESYSTEM_CONTENT_DELETED:  ContentManager.handleFileDeleted( path, e.data ); break;
                        case WHAT_FILESYSTEM_CONTENT_MODIFIED: ContentManager.handleFileModified( path, e.data ); break;
                    }
                    return true;
                    
                case EVENT_FILESYSTEM_MODE_CHANGED:
                    // Any other mode code is ignored but still reported as handled.
                    if ( e.what == WHAT_MODE_READ_ONLY ){
                        ContentManager.handleFileSystemReadOnly();
                    } else if ( e.what == WHAT_MODE_READ_WRITE ){
                        ContentManager.handleFileSystemReadWrite();
                    }
                    return true;
                    
                case EVENT_STORAGE_DEVICE_STATE_CHANGED:
                    if ( e.what == WHAT_STORAGE_DEVICE_MOUNTED ){
                        ContentManager.handleDeviceMounted( (String)e.argument );
                    } else if ( e.what == WHAT_STORAGE_DEVICE_UNMOUNTED ){
                        ContentManager.handleDeviceUnmounted( (String)e.argument );
                    }
                    return true;
                    
                case EVENT_TIMER:
                    // a batch change that was never ended expires
                    if ( e.argument instanceof String ){
                        ContentManager.endBatchChange( (String)e.argument );
                        return true;
                    }
                    break;
            }
        } catch ( StoreException ex ){
            // The failure is logged and the event is marked handled, so it is not passed on to
            // Listener.
            ContentManager.log.error( "caught exception handling event " + e.type + ": " + ex );
            return true;
        }
        
        // Reached only for event types not handled above, or timers whose argument is not a
        // String.
        return super.receiveEvent( e );
    }
}
