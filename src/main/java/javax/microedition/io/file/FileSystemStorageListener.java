package javax.microedition.io.file;

import danger.app.Event;
import danger.app.Listener;

/**
 * Receives storage change events from the storage manager and converts them to a MIDP
 * friendly form.
 * 
 */
class FileSystemStorageListener extends Listener {
  
  /**
   * Constructor that does nothing.
   *
   */
  
  FileSystemStorageListener() {
  }
  
  /**
   * @see Listener#receiveEvent(danger.app.Event)
   */
  
  public boolean receiveEvent(Event ev) {
    // Events of any other type go to the superclass, and only storage events are claimed as
    // handled.
    switch (ev.type) {
      // Handle storage events.
      case Event.EVENT_STORAGE_DEVICE_STATE_CHANGED:
        switch (ev.what) {
          // The argument is cast to String, so any other argument type throws ClassCastException.
          case Event.WHAT_STORAGE_DEVICE_UNMOUNTED: {
              // A storage root was removed.  Notify the FileSystemRegistry.
              FileSystemRegistry.removeRoot((String) ev.argument);
              break;
          }
 
          case Event.WHAT_STORAGE_DEVICE_MOUNTED: {
              // A storage root was added.  Notify the FileSystemRegistry.
              FileSystemRegistry.addRoot((String) ev.argument);
              break;
          }
          
          default:
            // Do nothing since this is not a specific defined case.
            break;
        }
        
        // All done handling storage events.
        break;
      
      // The return value of the superclass is passed through unchanged.
      default:
        // Pass on anything left to the superclass for processing.
        return(super.receiveEvent(ev));
    }
    
    // Storage events are always reported as handled, even for sub-codes that are ignored.
    return(true);
  }
}
