package javax.microedition.io.file;

import danger.app.Listener;
import danger.midlet.MIDletSecurityManager;
import danger.storage.StorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * This class maintains an interface for the active file systems reported by the
 * MIDlet.
 * 
 */
public class FileSystemRegistry extends Listener {

  /**
   * The list of {@link javax.microedition.io.file.FileSystemListener}s.
   */
  private static ArrayList fileSystemListeners = new ArrayList();

  /**
   * The list of file system roots.
   */
  private static ArrayList fileSystemRoots = new ArrayList();

  static {
    // Root add and remove events reach the registry only through this listener, so it is
    // registered once when the class first loads.
    StorageManager.registerStorageDeviceListener(new FileSystemStorageListener());
  }
  
  /**
   * The constructor for this class is hidden since no instances of this class will
   * be created.
   */
  
  FileSystemRegistry() {
  }

  /**
   * Adds a {@link javax.microedition.io.file.FileSystemListener} to the
   * list of listeners to be notified when there is a change of transient status
   * in a root in the {@link javax.microedition.io.file.FileSystemRegistry}.
   * 
   * @return Always true.
   * 
   * @param listener The listener to be added for root change notifications.
   * @throws NullPointerException If a valid listener was not passed in.
   * @throws SecurityException If access to this method was denied by the Security
   *         Manager. 
   */
  
  public static boolean addFileSystemListener(
                               FileSystemListener listener) {
    // The null check comes before the permission check, so a null listener fails with
    // NullPointerException even when permission would be denied.
    if (listener == null) {
      // No listener to add, so throw a runtime exception.
      throw new NullPointerException();
    }
    
    // Perform the security check for reading.
    checkReadPermission();
    
    // Ensure the list of roots is up to date.
    updateRoots();
 
    // Duplicates are not filtered, so a listener added twice is notified twice per change and
    // needs two removals.
    synchronized (fileSystemListeners) {
      // Add this listener to the list of listeners.
      fileSystemListeners.add(listener);
    }
    
    // The listener is successfully registered.
    return true;
  }

  /**
   * Removes an already registered {@link javax.microedition.io.file.FileSystemListener}
   * from the list of listeners to be notified when there is a change of device
   * status in a root in the {@link javax.microedition.io.file.FileSystemRegistry}.
   * 
   * @return True if the listener was removed correctly or false if the listener was
   *         not previously added or has already been removed. 
   * 
   * @param listener An already registered listener to be removed.
   * @throws NullPointerException If a valid listener was not passed in.
   */
  
  public static boolean removeFileSystemListener(
                               FileSystemListener listener) {
    // Used to hold whether the listener was removed correctly.
    boolean removed;
    
    
    // Removal does no permission check, unlike adding and listing.
    if (listener == null) {
      // Throw a runtime exception if no listener is passed in.
      throw new NullPointerException();
    }
    
    // ArrayList.remove drops only the first equal entry and returns false if none matched.
    synchronized (fileSystemListeners) {
      // Remove the listener from the list of listeners.
      removed = fileSystemListeners.remove(listener);
    }
    
    // Return the result.
    return(removed);
  }

  /**
   * Lists of the currently available file systems by platform-independent
   * string representation. A MIDlet suite should not expect to have permission to
   * access all file systems returned in this enumeration.
   *  
   * @return A list of file root strings as an <code>Enumeration</code>, which is
   *         empty if no file systems are available.
   * @throws SecurityException If access to this method was denied by the Security
   *         Manager.
   */
  
  public static Enumeration listRoots() {
    // Used to hold the cloned list of roots.
    ArrayList roots;
    
    // Perform the security check for reading.
    checkReadPermission();
    
    // Ensure the list of roots is up to date.
    updateRoots();
 
    // The copy lets the caller enumerate without holding the lock, and later root changes do not
    // alter what it sees.
    synchronized (fileSystemRoots) {
      // Create a new copy of the list of roots.
      roots = new ArrayList(fileSystemRoots);
    }
    
    // Return the enumeration of roots.
    return(Collections.enumeration(roots));
  }

  /**
   * Checks the removable storage permission with the Security Manager.
   * 
   * @throws SecurityException If access to a read call was denied by the Secuity Manager.
   */
  
  private static void checkReadPermission() {
    // Check the permission with the Security Manager.
    MIDletSecurityManager.verifyPermission(
              52,
              "removable storage");
  }

  /**
   * Adds a new root and notifies the listeners.
   * 
   * @param name The name of the root.
   */
  
  static void addRoot(String name) {
    // No duplicate check is made here, so an added event for a root that is already listed leaves
    // it listed twice until the next refresh.
    synchronized (fileSystemRoots) {
      // Add the list of roots.
      fileSystemRoots.add(name);
    }
    
    // The list of listener to notify of this change.
    ArrayList listenerList = null;
 
    // The listeners are copied under the lock and called outside it, so a callback may add or
    // remove listeners without deadlock or concurrent modification.
    synchronized (fileSystemListeners) {
      // Creates a new list of listeners to notify.
      listenerList = new ArrayList(fileSystemListeners);
    }

    // Notify all regular listeners of the change.
    notifyListeners(FileSystemListener.ROOT_ADDED,
                    name,
                    listenerList);
  }
  
  /**
   * Removes a root and notifies the listeners.
   * 
   * @param name The name of the root.
   */
  
  static void removeRoot(String name) {
    // Only the first matching entry is removed; a missing name is ignored, and the listeners are
    // still notified.
    synchronized (fileSystemRoots) {
      // Remove the list of roots.
      fileSystemRoots.remove(name);
    }
    
    // The list of listener to notify of this change.
    ArrayList listenerList = null;
 
    synchronized (fileSystemListeners) {
      // Creates a new list of listeners to notify.
      listenerList = new ArrayList(fileSystemListeners);
    }
    
    // Notify all regular listeners of the change.
    notifyListeners(FileSystemListener.ROOT_REMOVED,
                    name,
                    listenerList);
  }

  /**
   * Notifies a list of listeners of a file system change.
   * 
   * @param state The state to report in the notification.
   * @param root The root for the change as a platform-independent
   *             programmatic string.
   * @param listenerList The list of listeners to notify.
   */
  
  private static void notifyListeners(int state,
                                        String root,
                                        ArrayList listenerList) {
    // Get the index and count to use for iterating.
    int count = listenerList.size();
    // One failing listener does not stop the rest from being notified.
    int i;
   
    for (i = 0; i < count; i++) {
      // Notify the current listener of the root change.
      try {
        // Call the callback for the current listener.
        ((FileSystemListener) listenerList.get(i)).rootChanged(state,
                                                                    root);
      }
      catch (Throwable t) {
        // Print the exception in the callback.
        t.printStackTrace(System.err);
      }
    }
  }
  
  /**
   * Updates the list of roots with the information from the StorageManager.
   */
  
  private static void updateRoots() {
    // Get the list of removable storage roots.
    synchronized(fileSystemRoots) {
      // Clear the current list of roots.
      fileSystemRoots.clear();
      // The list is rebuilt from scratch on every call under the roots lock, so readers never see
      // it half cleared.
      String paths[] = StorageManager.getRemovablePaths();
      
      // Each path loses its first character and gains a trailing slash; for example "/sd" becomes
      // "sd/". An empty path would throw here.
      for (int i = 0; i < paths.length; i++) {
        // Add the current root to the list of roots.
        fileSystemRoots.add(paths[i].substring(1) + "/");
      }
    }
  }
}
