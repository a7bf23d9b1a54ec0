package danger.content;

import danger.app.Dispatcher;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SystemEventIds;
import danger.app.Timer;
import danger.storage.MountPoint;
import danger.storage.StorageManager;
import danger.system.Settings;
import danger.util.FileUtils;
import danger.util.Logger;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.WeakHashMap;

public class ContentManager
{
  private ContentManager()
  {
  }

  public static void init()
  {
    try
    {
      // Running init twice does nothing once the listener exists. If init failed before the
      // listener was set, a later call will try again.
      if (sListener != null) return;

      System.out.println(">>> init content manager <<<");

      Dispatcher dispatcher = new Dispatcher();
      sDispatcherThread = new Thread(dispatcher, "ContentDispatcher");
      sDispatcherThread.start();
      sListener = new ContentListener(dispatcher);
      //
      // make this the default listener so that applications may install their own listeners.
      //
      dispatcher.setDefaultListener(sListener);
      //
      // initialize the part that binds the content manager to the system mgr.
      //
      if (Settings.getBooleanValue("content_manager_enabled", true)) sListener.init();
    }
    catch (Exception ex)
    {
      log.error("failed to init: " + ex.getMessage());
    }
  }

  /**
   * Registers the specified file handler with the content manager.
   *
   * @param handler a file handler to register
   */
  public static void registerFileHandler(FileHandler handler)
  {
    synchronized (sHandlerMapLock)
    {
      int mcount = 0;

      // map of extensions to handler
      String[] exts = handler.getSupportedExtensions();
      if (exts != null)
      {
        for (int i = 0; i < exts.length; ++i)
        {
          String ext = exts[i];

          // The entry is removed and put back after the handler is added. A handler that lists the
          // same extension twice is added twice to that composite.
          CompositeFileHandler chandler = sExtensionHandlerMap.remove(ext);
          if (chandler == null)
          {
            chandler = new CompositeFileHandler();
          }
          chandler.addHandler(handler);
          sExtensionHandlerMap.put(ext, chandler);
        }
      }
      else
      {
        log.warning("exts was null");
      }

      // map of mime-types to handler
      String[] types = handler.getSupportedMimeTypes();
      if (types != null)
      {
        for (int i = 0; i < types.length; ++i)
        {
          String type = types[i];

          CompositeFileHandler chandler = sMimeTypeHandlerMap.remove(type);
          if (chandler == null)
          {
            chandler = new CompositeFileHandler();
          }
          chandler.addHandler(handler);
          sMimeTypeHandlerMap.put(type, chandler);

          // Only mime types are counted. A handler with extensions but no mime types is still
          // registered, but an error is logged.
          ++mcount;
        }
      }
      else
      {
        log.warning("types was null");
      }

      // set of extended handlers (for when normal detection fails)
      if (handler.hasExtendedDetection())
      {
        sExtendedHandlerSet.add(handler);
      }

      if (mcount == 0)
      {
        log.error("handler advertises no mime-types: " + handler.getClass().getName());
      }
    }
  }

  /**
   * Unregisters the specified file handler from the content manager.
   *
   * @param handler a file handler to unregister
   */
  public static void unregisterFileHandler(FileHandler handler)
  {
    synchronized (sHandlerMapLock)
    {
      for (Iterator<String> iter = sExtensionHandlerMap.keySet().iterator(); iter.hasNext(); )
      {
        String ext = iter.next();
        CompositeFileHandler chandler = sExtensionHandlerMap.get(ext);
        // Entries are only removed when the composite becomes empty. Other handlers that share the
        // key stay registered.
        if (chandler.removeHandler(handler))
        {
          if (chandler.isEmpty())
          {
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the key set.
            iter.remove();
          }
        }
      }

      for (Iterator<String> iter = sMimeTypeHandlerMap.keySet().iterator(); iter.hasNext(); )
      {
        String type = iter.next();
        CompositeFileHandler chandler = sMimeTypeHandlerMap.get(type);
        if (chandler.removeHandler(handler))
        {
          if (chandler.isEmpty())
          {
            iter.remove();
          }
        }
      }

      sExtendedHandlerSet.remove(handler);
    }
  }

  public static void dumpHandlers()
  {
    synchronized (sHandlerMapLock)
    {
      log.info("dump extension/handler map");
      log.info("--------------------------");

      for (String key : sExtensionHandlerMap.keySet())
      {
        log.info(key + ": ");

        CompositeFileHandler harray = sExtensionHandlerMap.get(key);
        Iterator hiter = harray.getHandlers();
        while (hiter.hasNext())
        {
          FileHandler h = (FileHandler)hiter.next();
          log.info(" . " + h.getClass().getName());
        }
      }

      log.info("dump mime-type/handler map");
      log.info("--------------------------");

      for (String key : sMimeTypeHandlerMap.keySet())
      {
        log.info(key + ": ");

        CompositeFileHandler iarray = sMimeTypeHandlerMap.get(key);
        Iterator iiter = iarray.getHandlers();
        while (iiter.hasNext())
        {
          FileHandler h = (FileHandler)iiter.next();
          log.info(" . " + h.getClass().getName());
        }
      }

      log.info("dump extended handler set");
      log.info("--------------------------");

      for (FileHandler h : sExtendedHandlerSet)
      {
        log.info(" . " + h.getClass().getName());
      }
    }
  }

  /**
   * Registers the specified listener to receive store state change events.
   * <p>
   * The current store state is sent to the listener right away; later state changes are posted to it as well.
   *
   * @param listener the listener to register
   */
  public static void registerStoreStateListener(Listener listener)
  {
    synchronized (sStoreListenerSet)
    {
      // Sends the current state to a listener only on its first registration. A duplicate
      // registration logs a warning and sends nothing.
      if (sStoreListenerSet.put(listener, VALUE) == null)
      {
        // send the current state to initialize the listener
        listener.sendEvent(EventType.EVENT_STORE_STATE_CHANGED, sStoreState);
      }
      else
      {
        log.warning("store state listener already registered: " + listener.getClass().getName());
      }
    }
  }

  /**
   * Unregisters the specified listener from the set of store state listeners.
   *
   * @param listener the listener to unregister
   */
  public static void unregisterStoreStateListener(Listener listener)
  {
    synchronized (sStoreListenerSet)
    {
      if (sStoreListenerSet.remove(listener) == null)
      {
        log.warning("store state listener not registered: " + listener.getClass().getName());
      }
    }
  }

  public static void dumpStoreListeners()
  {
    synchronized (sStoreListenerSet)
    {
      log.info("dump store listener set");
      log.info("-----------------------");

      Set<Listener> listenerSet = getStrongListenerSet(sStoreListenerSet.keySet());

      for (Listener listener : listenerSet)
      {
        log.info(" . " + listener.getClass().getName());
      }
    }
  }

  /**
   * Registers the specified listener to receive content change event notifications.
   *
   * @param listener the listener to register
   * @param filter the filter to use (null == no filtering)
   */
  public static void registerContentChangeListener(Listener listener, ContentFilter filter)
  {
    synchronized (sContentListenerMap)
    {
      if (filter == null)
      {
        // A null filter is replaced here, so a listener registered without a filter receives every
        // change.
        filter = new IndiscriminateFilter();
      }

      // Filters add up across calls. Registering the same listener again appends another filter,
      // and any one match delivers the event.
      LinkedList<ContentFilter> filters = sContentListenerMap.get(listener);
      if (filters == null)
      {
        filters = new LinkedList<ContentFilter>();
        sContentListenerMap.put(listener, filters);
      }

      filters.add(filter);
    }
  }

  /**
   * Unregisters the specified listener from the set of content change listeners.
   *
   * @param listener the listener to unregister
   */
  public static void unregisterContentChangeListener(Listener listener)
  {
    synchronized (sContentListenerMap)
    {
      // Removes every filter registered for the listener at once.
      if (sContentListenerMap.remove(listener) == null)
      {
        log.warning("listener not registered");
      }
    }
  }

  public static void dumpContentListeners()
  {
    synchronized (sContentListenerMap)
    {
      log.info("dump content listener/filter map");
      log.info("--------------------------------");

      Set<Listener> listenerSet = getStrongListenerSet(sContentListenerMap.keySet());

      for (Listener listener : listenerSet)
      {
        log.info("listing filters for listener: " + listener.getClass().getName());

        LinkedList<ContentFilter> filters = sContentListenerMap.get(listener);
        Iterator<ContentFilter> liter = filters.iterator();
        while (liter.hasNext())
        {
          ContentFilter filter = liter.next();
          filter.dump();
        }
      }
    }
  }

  /***************************************************************************
  * Returns the ID corresponding to the specified filesystem path.
  *
  * @param path the filesystem path
  * @return the corresponding ID
  * @throws StoreException if the store could not be accessed
  ***************************************************************************/
  public static int getIDFromPath(String path) throws StoreException
  {
    return Store.getIDFromPath(path);
  }

  public static FileSet getFiles(ContentFilter filter, int[] ids)
  {
    try
    {
      FileSet fileSet = new FileSet(filter);

      fileSet.load(ids, null);

      return fileSet;
    }
    catch (StoreException ex)
    {
      log.error("caught exception getting files: " + ex);
      return null;
    }
  }

  /***************************************************************************
  * Marks the beginning of a sequence of file operations.
  * <p>
  * This method starts a timer and prevents the delivery of file modification events if they occur on the specified
  * path. The endBatchChange method with the matching cookie should be called when the operations are done.
  *
  * @param path the path to register
  * @param timeout the interval in milliseconds to wait for activity
  * @return a cookie for use with endBatchChange
  * @throws NullPointerException if the path is null
  ***************************************************************************/
  public static String startBatchChange(String path, int timeout)
  {
    if (path == null)
    {
      throw new NullPointerException("path is null");
    }

    String cookie;
    synchronized (sDelayMap)
    {
      // The cookie uses the current time in milliseconds and the path. Two starts on the same path
      // in the same millisecond give the same cookie, and the second start replaces the first
      // one's map entries.
      cookie = "batch_" + System.currentTimeMillis() + "_" + path;

      // The timer fires on sListener with the cookie, so a batch that is never ended still expires
      // after the timeout.
      Timer timer = new Timer(timeout, false, sListener, 0, cookie);
      timer.start();

      sDelayMap.put(cookie, path);
      sDelayExpiryMap.put(cookie, timer);
    }

    return cookie;
  }

  /***************************************************************************
  * Marks the termination of a sequence of file operations.
  *
  * @param cookie the cookie returned by startBatchChange.
  * @throws NullPointerException if the cookie is null
  ***************************************************************************/
  public static void endBatchChange(String cookie)
  {
    if (cookie == null)
    {
      throw new NullPointerException("cookie is null");
    }

    synchronized (sDelayMap)
    {
      String path = sDelayMap.remove(cookie);
      // An unknown or already ended cookie is ignored. This also covers a second call with the
      // same cookie.
      if (path == null)
      {
        return;
      }

      Timer timer = sDelayExpiryMap.remove(cookie);
      timer.stop();

      // After the batch ends, one change event is posted for the whole path in place of the events
      // held back during the batch.
      sListener.sendEvent(SystemEventIds.FILESYSTEM_CONTENTS_CHANGED, EventType.WHAT_FILE_MODIFIED, 0, path);
    }
  }

  public static void dumpBatchPaths()
  {
    synchronized (sDelayMap)
    {
      log.info("dump delayed-notification paths");
      log.info("-------------------------------");

      for (String cookie : sDelayMap.keySet())
      {
        String path = sDelayMap.get(cookie);
        log.info(" . " + path);
      }
    }
  }

  /**
   * Forces scanning of a path.
   *
   * @param path the path to scan
   */
  public static void forceUpdate(String path)
  {
    if (path == null)
    {
      throw new NullPointerException("path is null");
    }

    try
    {
      PathScanner.process(path, true);
    }
    catch (StoreException ex)
    {
      log.error("caught exception forcing update: " + ex);
    }
  }

  /**
   * Forces a rebuild of the store database.
   */
  public static void forceStoreRebuild()
  {
    Store.notifyFaultOccurred(true);
  }

  public static void requestInterrupt()
  {
    synchronized (sInterruptLock)
    {
      // Nothing is interrupted when the store is offline and has no location, so the request
      // returns at once.
      if (isStoreOffline() && (sStoreLocation == null))
      {
        return;
      }
      //
      // request the interrupt
      //
      sInterruptState = INTERRUPT_STATE_REQUESTED;
      //
      // wait for the interrupter to acknowledge
      //
      long startTime = System.currentTimeMillis();
      // Loops until notifyInterrupted acknowledges the request or INTERRUPT_WAIT_MSECS (2500 ms)
      // has passed since startTime. On timeout the state is forced to INTERRUPTED, so this call
      // does not block forever when no interrupter responds.
      for (; sInterruptState == INTERRUPT_STATE_REQUESTED; )
      {
        // Called on every pass. Because sInterruptState is no longer NONE, this sets the store
        // location to null, which aborts scanning and clears the cache.
        updateStoreMountInfo();

        try
        {
          // wait releases sInterruptLock, so notifyInterrupted can take the lock and set the state
          // while this thread waits.
          sInterruptLock.wait(INTERRUPT_WAIT_MSECS);
        }
        catch (InterruptedException ex)
        {
          // interrupted
        }

        long now = System.currentTimeMillis();
        if (now - startTime >= INTERRUPT_WAIT_MSECS)
        {
          sInterruptState = INTERRUPT_STATE_INTERRUPTED;
        }
      }
      //
      // give the interrupter some time to respond
      //
      try
      {
        // wait releases sInterruptLock for these 2000 ms, so the scanner and dispatcher can check
        // the interrupt state meanwhile.
        sInterruptLock.wait(INTERRUPT_SLEEP_MSECS);
      }
      catch (InterruptedException ex)
      {
        // interrupted
      }
    }
  }

  static void notifyInterrupted()
  {
    synchronized (sInterruptLock)
    {
      sInterruptState = INTERRUPT_STATE_INTERRUPTED;
      sInterruptLock.notifyAll();
    }
  }

  static boolean wasInterruptRequested()
  {
    synchronized (sInterruptLock)
    {
      return sInterruptState == INTERRUPT_STATE_REQUESTED;
    }
  }

  /***************************************************************************
  * Checks the current state of an interrupt request and throws an IllegalStateException if an interrupt is pending
  * or has occurred.
  ***************************************************************************/
  static void checkInterruptState()
  {
    synchronized (sInterruptLock)
    {
      if (sInterruptState != INTERRUPT_STATE_NONE)
      {
        // unwind the stack
        throw new IllegalStateException("content manager interrupt");
      }
    }
  }

  static boolean isStoreScanning()     { return sStoreState == EventType.WHAT_STORE_SCANNING; }
  static boolean isStorePrecaching()   { return sStoreState == EventType.WHAT_STORE_PRECACHING; }
  static boolean isStoreReady()        { return sStoreState == EventType.WHAT_STORE_READY; }
  static boolean isStoreOffline()      { return sStoreState == EventType.WHAT_STORE_OFFLINE; }

  static void notifyStoreListeners(int state)
  {
    synchronized (sStoreListenerSet)
    {
      sStoreState = state;

      Set<Listener> actualSet = getStrongListenerSet(sStoreListenerSet.keySet());

      for (Listener listener : actualSet)
      {
        listener.sendEvent(EventType.EVENT_STORE_STATE_CHANGED, state);
      }
    }
  }

  static void notifyContentListeners(StoreFile file) throws StoreException
  {
    synchronized (sContentListenerMap)
    {
      int changeType = 0;
      // The checks are made in this order, so created wins over modified, and modified wins over
      // deleted. A file with none of these flags is reported as 0.
      if (file.isCreated())       changeType = EventType.WHAT_FILE_CREATED;
      else if (file.isModified()) changeType = EventType.WHAT_FILE_MODIFIED;
      else if (file.isDeleted())  changeType = EventType.WHAT_FILE_DELETED;

      Set<Listener> actualSet = getStrongListenerSet(sContentListenerMap.keySet());

      for (Listener listener : actualSet)
      {
        LinkedList<ContentFilter> filters = sContentListenerMap.get(listener);
        for (ContentFilter filter : filters)
        {
          if (filter.accept(file))
          {
            int fileID = file.getID();
            String path = null;
            // A path that cannot be read does not stop delivery. The event is sent with a null
            // path.
            try
            {
              path = file.getPath();
            }
            catch (StoreException ex)
            {
              log.error("caught exception: " + ex);
            }
            listener.sendEvent(EventType.EVENT_FILESYSTEM_CONTENTS_CHANGED, changeType, fileID, path);
            // Each listener gets at most one event per file, even when several of its filters
            // match.
            break;
          }
        }
      }
    }
  }

  static FileHandler locateHandlerByPath(String path)
  {
    synchronized (sHandlerMapLock)
    {
      if (path == null)
      {
        throw new IllegalArgumentException("path is null");
      }

      // Names starting with a dot are never given a handler.
      if (FileUtils.getFileName(path).startsWith("."))
      {
      	// never process these files
      	return null;
      }

      // check by extension
      String extension = FileUtils.getFileExtension(path).toLowerCase();

      FileHandler handler = sExtensionHandlerMap.get(extension);
      if (handler != null)
      {
        return handler;
      }

      // if we're here, then no FileHandler is registered for that extension so
      // see if one of our extended handlers can detect it
      for (FileHandler ehandler : sExtendedHandlerSet)
      {
        String mtype = ehandler.getMimeType(path);
        if (mtype != null)
        {
          return ehandler;
        }
      }

      // fall through to return null since we couldn't find a FileHandler
      return null;
    }
  }

  static FileHandler locateHandlerByMimeType(String mimeType)
  {
    synchronized (sHandlerMapLock)
    {
      if (mimeType == null)
      {
        throw new IllegalArgumentException("type is null");
      }

      // check by mime type
      FileHandler handler = sMimeTypeHandlerMap.get(mimeType);
      if (handler != null)
      {
        return handler;
      }

      // fall through to return null since we couldn't find a FileHandler
      return null;
    }
  }

  static String getMount()
  {
    String root = null;

    // Only the first removable path is used. It is returned only if it exists on disk.
    String[] paths = StorageManager.getRemovablePaths();
    if (paths.length == 0)
    {
      return null;
    }

    root = paths[0];

    File rootDirf = new File(root);
    if (!rootDirf.exists())
    {
      log.error("sanity check failed: root doesn't exist");
      return null;
    }

    return paths[0];
  }

  static void setNotifyEnabled(boolean allow)
  {
    log.info((allow ? "allowing" : "silencing") + " file notifications");
    sNotifyEnabled = allow;
  }

  static boolean isNotifyEnabled()
  {
    return sNotifyEnabled;
  }

  static void handleFileSystemReadOnly()
  {
    String mount = getMount();
    if (mount != null)
    {
      if (!isStoreReady())
      {
        PathScanner.abort();
        CacheManager.clear();
      }
    }
  }

  static void handleFileSystemReadWrite()
  {
    String mount = getMount();
    if (mount != null)
    {
      if (!isStoreReady())
      {
        updateStoreMountInfo();
      }
    }
  }

  static void handleDeviceMounted(String mount)
  {
    // A new mount clears any earlier interrupt. Otherwise updateStoreMountInfo would keep the
    // location null.
    sInterruptState = INTERRUPT_STATE_NONE;
    // Default handlers are installed only once, on the first mount.
    if (!sDefaultHandlersInstalled)
    {
      initDefaultHandlers();
    }

    updateStoreMountInfo();
  }

  static void handleDeviceUnmounted(String path)
  {
    updateStoreMountInfo();
  }

  static void handleFileCreated(String path, int flags) throws StoreException
  {
    // The same guards are used in all three file handlers: flagged events, an offline store and
    // open batches are skipped. Work is done only when the store is ready.
    if (flags != 0) return;
    if (isStoreOffline()) return;
    if (isNotificationDelayed(path)) return;

    if (isStoreReady())
    {
      // Pause and resume are not in a finally block. If process throws a StoreException, the cache
      // stays paused.
      CacheManager.pause(); // avoid re-caching this file
      PathScanner.process(path, false);
      CacheManager.resume();
    }
    else
    {
      log.info("ignoring notification, store not ready");
    }
  }

  static void handleFileDeleted(String path, int flags) throws StoreException
  {
    if (flags != 0) return;
    if (isStoreOffline()) return;
    if (isNotificationDelayed(path)) return;

    if (isStoreReady())
    {
      CacheManager.pause(); // avoid re-caching this file
      PathScanner.process(path, false);
      CacheManager.resume();
    }
    else
    {
      log.info("ignoring notification, store not ready");
    }
  }

  static void handleFileModified(String path, int flags) throws StoreException
  {
    if (flags != 0) return;
    if (isStoreOffline()) return;
    if (isNotificationDelayed(path)) return;

    if (isStoreReady())
    {
      CacheManager.pause(); // avoid re-caching this file
      PathScanner.process(path, false);
      CacheManager.resume();
    }
    else
    {
      log.info("ignoring notification, store not ready");
    }
  }

  static void handleStoreMissing(int param1, int param2)
  {
    // A missing store reported during an interrupt request counts as the interrupter's
    // acknowledgement.
    if (wasInterruptRequested())
    {
      ContentManager.notifyInterrupted();
    }
    else
    {
      updateStoreMountInfo();
    }
  }

  static void handleStoreScanning(int newState, int oldState)
  {
    // Each handler announces the new state to listeners before it changes the scanner or the
    // cache.
    notifyStoreListeners(EventType.WHAT_STORE_SCANNING);

    CacheManager.clear();

    PathScanner.startMountScan();
  }

  static void handleStoreOk(int newState, int oldState)
  {
    notifyStoreListeners(EventType.WHAT_STORE_PRECACHING);

    CacheManager.resume();
  }

  static void handleStoreClosing(int newState, int oldState)
  {
    notifyStoreListeners(EventType.WHAT_STORE_OFFLINE);

    PathScanner.abort();

    CacheManager.clear();
  }

  private static void initDefaultHandlers()
  {
    registerFileHandler(new AudioHandler());
    registerFileHandler(new VideoHandler());
    registerFileHandler(new JpegHandler());

    // this is last
    registerFileHandler(new KitchenSinkHandler());

    sDefaultHandlersInstalled = true;
  }

  private static void updateStoreMountInfo()
  {
    synchronized (sInterruptLock)
    {
      String location = null;

      MountPoint mp = null;
      location = getMount();
      if (location != null)
      {
        mp  = StorageManager.findMountByPath(location);
      }

      // figure out where we should create the database:
      // 1. if there's a mounted removable location with enough free space, use that
      // 2. if it is short on space, use /flash instead
      // 3. if there's anything wrong with the removable location, fail with null

      if ((location != null) && (mp != null) && (sInterruptState == INTERRUPT_STATE_NONE))
      {
        // The return value is ignored. The call stays as it stands.
        mp.getUniqueID();
        long freeSpace = mp.getFreeSpace();
        // For example, 300 KB free is below the 512 KB needed (524288 bytes), so the database goes
        // to /flash.
        location = (freeSpace < STORE_REQUIRED_BYTES ? "/flash" : location);
      }
      else
      {
        location = null;
      }

      sStoreLocation = location;

      log.debug("store database location: " + location);

      // Store is told about a null location as well, so it knows there is no usable mount.
      Store.notifyMountInfo(location);

      if (location == null)
      {
        PathScanner.abort();
        CacheManager.clear();
      }
    }
  }

  private static boolean isNotificationDelayed(String path)
  {
    synchronized (sDelayMap)
    {
      Iterator<String> iter = sDelayMap.values().iterator();
      while (iter.hasNext())
      {
        String pathOfInterest = iter.next();
        // Events on the batch path, or on anything it contains, are held back while the batch is
        // open.
        if (FileUtils.isPathContained(path, pathOfInterest, true))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Copies a WeakHashMap key set into a strongly held set, so listeners cannot be collected while
   * callers iterate it. If the copy throws ConcurrentModificationException, it is retried until a
   * copy succeeds.
   */
  private static Set<Listener> getStrongListenerSet(Set<Listener> weakSet)
  {
    HashSet<Listener> strongSet = null;

    while (strongSet == null)
    {
      try
      {
        strongSet = new HashSet<Listener>(weakSet);
      }
      catch (ConcurrentModificationException ex)
      {
        strongSet = null;
      }
    }

    return strongSet;
  }

  ///////////////////////////////////////////////////////////////////////////
  //# private data
  ///////////////////////////////////////////////////////////////////////////

  private static boolean sNotifyEnabled = true;

  /**
   * The store starts offline (-2) until the store state handlers change it.
   */
  private static int sStoreState = EventType.WHAT_STORE_OFFLINE;

  private static boolean sDefaultHandlersInstalled = false;

  private final static int INTERRUPT_STATE_NONE        =  0;
  private final static int INTERRUPT_STATE_REQUESTED   =  1;
  private final static int INTERRUPT_STATE_INTERRUPTED =  2;
  private final static long INTERRUPT_WAIT_MSECS       =  2500;
  private final static long INTERRUPT_SLEEP_MSECS      =  2000;
  private static int sInterruptState = INTERRUPT_STATE_NONE;
  private static Object sInterruptLock = new Object();

  // null == mount is not present or configured
  private static String sStoreLocation = null;

  // delayed notification paths (each delay has a path and a timer)
  private static HashMap<String, String> sDelayMap = new HashMap<String, String>();
  private static HashMap<String, Timer> sDelayExpiryMap = new HashMap<String, Timer>();

  // filename extension to handler mapping
  private static Object sHandlerMapLock = new Object();
  private static HashMap<String, CompositeFileHandler> sExtensionHandlerMap = new HashMap<String, CompositeFileHandler>();
  private static HashMap<String, CompositeFileHandler> sMimeTypeHandlerMap = new HashMap<String, CompositeFileHandler>();
  private static HashSet<FileHandler> sExtendedHandlerSet = new HashSet<FileHandler>();

  // listener sets
  private static WeakHashMap<Listener, Object> sStoreListenerSet = new WeakHashMap<Listener, Object>();
  private static WeakHashMap<Listener, LinkedList<ContentFilter>> sContentListenerMap = new WeakHashMap<Listener, LinkedList<ContentFilter>>();

  // root listener constructed at startup
  private static ContentListener sListener;

  // singletons
  private static DebugServices sDebugServices;

  // dispatcher thread
  private static Thread sDispatcherThread;

  private final static Object VALUE = new Object();

  final static String UNKNOWN_TYPE = "application/unknown";
  final static String FOLDER_TYPE = "application/folder";

  final static boolean DEBUGGING = false;
  final static boolean PROFILING = false;

  final static Logger log = new Logger("content");

  // the removable location is used if there is at least this much space free
  private static final long STORE_REQUIRED_BYTES = 512 * 1024;
};
