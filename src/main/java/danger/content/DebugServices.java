/*
 * Exposes content-system debugging commands to the remote debug channel. The handler registers
 * with the dispatcher under the name "content", and each ipc method parses its string arguments
 * and hands them to ContentManager, Store, PathCache, FilePropertySet or Format, logging through
 * ContentManager.log. The only state is a PathFilter built by ipcPfNew and used by the other pf
 * methods, plus one DebugListener that ipcWatchFiles registers or unregisters so file created,
 * deleted and modified events get logged. Apart from ipcLogLevel, methods that read args do not
 * check its length, so too few arguments end in an ArrayIndexOutOfBoundsException.
 */
package danger.content;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCDebugHandler;
import danger.app.Listener;
import danger.audio.Format;

/**
 * The DebugServices class provides remote debugging services for the content
 * system.  These methods are called remotely on the dispatcher thread and
 * should never be used inside the content system itself.
 */

class DebugServices extends IPCDebugHandler
{
   public DebugServices(Dispatcher owner)
                  {
                   super("content", owner);
                   // The listener is built once so that the unregister call in ipcWatchFiles
                   // passes the very object that the register call passed.
                   mDebugListener = new DebugListener();
                  }

   /**
    * Set the log level used by the content system.
    */

   public void ipcLogLevel(String[] args)
      {
       // Anything other than exactly one argument prints the usage line and leaves the level
       // unchanged.
       if (args.length!=1)
	  {
           ContentManager.log.notice("usage: send content log-level <level> (0-255)");
           return;
	  }

       // Integer.parseInt throws NumberFormatException for non-numeric text, which ends the call
       // before the level is touched.
       int level = Integer.parseInt(args[0]);
       // This message is logged before setLogLevel, so it is still filtered by the old level.
       ContentManager.log.info("setting log level to "+level);
       ContentManager.log.setLogLevel(level);
       ContentManager.log.info("WARNING: content system debug output has been disabled at compile time");
      }

   /**
    * Turn notifications on.
    */

   public void ipcNotifyOn(String[] args)
      {
       ContentManager.setNotifyEnabled(true);
      }

   /**
    * Turn notifications off.
    */

   public void ipcNotifyOff(String[] args)
      {
       ContentManager.setNotifyEnabled(false);
      }

   /**
    * Dump the path cache.
    */

   public void ipcDumpPathCache(String[] args)
      {
       ContentManager.log.notice("dump path cache");
       PathCache.dump();
      }

   /**
    * Dump the registered content handlers.
    */

   public void ipcDumpHandlers(String[] args)
      {
       ContentManager.dumpHandlers();
      }

   /**
    * Dump listeners registered via ContentManager.registerContentChangeListener().
    */

   public void ipcDumpContentListeners(String[] args)
      {
       ContentManager.dumpContentListeners();
      }

   /**
    * Dump the registered store listeners.
    */

   public void ipcDumpStoreListeners(String[] args)
      {
       ContentManager.dumpStoreListeners();
      }

   /**
    * Start a batch change series.
    */

   public void ipcStartBatch(String[] args)
      {
       String path = args[0];
       int depth = Integer.parseInt(args[1]);
       // The returned cookie is logged because ipcEndBatch expects exactly that cookie as its
       // single argument to close this batch.
       String cookie = ContentManager.startBatchChange(path, depth);
       ContentManager.log.info("starting batch -- cookie:"+cookie);
      }

   /**
    * End a batch change series.
    */

   public void ipcEndBatch(String[] args)
      {
       String cookie = args[0];
       ContentManager.log.info("ending batch --- cookie:"+cookie);
       ContentManager.endBatchChange(cookie);
      }

   /**
    * Dump paths on ContentManager's batch change queue.
    */

   public void ipcDumpBatchPaths(String[] args)
      {
       ContentManager.dumpBatchPaths();
      }

   /**
    * Dump audio codecs supported by the system.
    */

   public void ipcAudioCodecs(String[] args)
      {
       ContentManager.log.info("dumping audio codecs");
       String[] list = Format.getMimeTypes();

       // A null list logs "no codecs", while an empty array logs only the header line.
       if (list!=null)
	  {
           for (int i=0; i<list.length; i++)
              ContentManager.log.info(" . "+list[i]);
	  }
       else
           ContentManager.log.info("no codecs");
      }

   /**
    * Force the content system to update the content under the specified path.
    */

   public void ipcForceUpdate(String[] args)
      {
       ContentManager.log.info("forcing update of '"+args[0]+"'");
       ContentManager.forceUpdate(args[0]);
      }

   /**
    * Log the object ID associated with the given path.
    */

   public void ipcIdFromPath(String[] args)
      {
       String path = args[0];

       try
	  {
           // args[0] is the same text held in path, so the logged path matches the one looked up.
           int id = ContentManager.getIDFromPath(args[0]);
           ContentManager.log.info("object ID for '"+path+"' is "+id);
	  }
       catch (StoreException e)
	  {
           // Only StoreException is caught here; other exceptions from the lookup propagate to the
           // caller.
           ContentManager.log.info("caught exception while getting ID from path: "+e);
           e.printStackTrace();
	  }
      }

   /**
    * Set a property on a file.
    */

   public void ipcSetProperty(String[] args)
      {
       // Expects path, a decimal property ID and a string value; for example FILENAME, 0x00010003,
       // is passed as 65539.
       String path = args[0];
       int    id   = Integer.parseInt(args[1]);
       String data = args[2];

       ContentManager.log.info("setting property "+id+" on "+path+" to "+data);

       try
	  {
           int objectID = ContentManager.getIDFromPath(path);
           // The value is always stored as a string property, whatever type the ID normally holds.
           FileProperty p = new FileProperty(id, data);
           FilePropertySet fps = new FilePropertySet(objectID, p);
           // save(true) hands the set to CacheManager instead of writing to the store
           // synchronously.
           fps.save(true);
	  }
       catch (StoreException e)
	  {
           ContentManager.log.info("caught exception while setting property: "+e);
           e.printStackTrace();
	  }
      }

   /**
    * Notify the store that a fault condition exists on the associated filesytem.
    */

   public void ipcFaultOccurred(String[] args)
      {
       // Any non-zero number reports a fault (true); "0" reports false.
       boolean b = (Integer.parseInt(args[0])!=0);
       ContentManager.log.info("notifying store that fault occurred");
       Store.notifyFaultOccurred(b);
      }

   /**
    * PathFilter debugging
    */

   public void ipcPfNew(String[] args)
      {
       // Lower-casing and trimming let " Include " match; any other word, "exclude" included,
       // builds a filter with false.
       String type = args[0].toLowerCase().trim();
       ContentManager.log.info("creating new "+type+" path filter");
       // Replaces any earlier filter, so paths added before this call are dropped.
       mPathFilter = new PathFilter(type.equals("include"));
      }

   public void ipcPfDump(String[] args)
      {
       // Each pf method repeats this guard because mPathFilter stays null until ipcPfNew has run.
       if (mPathFilter==null)
	  {
           ContentManager.log.error("no path filter init'd -- use pf-new first");
           return;
	  }

       ContentManager.log.info("dumping path filter");
       mPathFilter.dump();
      }

   public void ipcPfInclude(String[] args)
      {
       if (mPathFilter==null)
	  {
           ContentManager.log.error("no path filter init'd -- use pf-new first");
           return;
	  }

       String path  = args[0];
       // The depth is parsed as a decimal int and passed to includePath unchanged.
       int    depth = Integer.parseInt(args[1]);

       ContentManager.log.info("include in path filter: path="+path+" depth="+depth);
       mPathFilter.includePath(path, depth);
      }

   public void ipcPfExclude(String[] args)
      {
       if (mPathFilter==null)
	  {
           ContentManager.log.error("no path filter init'd -- use pf-new first");
           return;
	  }

       String path = args[0];

       ContentManager.log.info("include in path filter: path="+path);
       mPathFilter.excludePath(path);
      }

   public void ipcPfTest(String[] args)
      {
       if (mPathFilter==null)
	  {
           ContentManager.log.error("no path filter init'd -- use pf-new first");
           return;
	  }

       String path = args[0];

       ContentManager.log.info("test path filter: path="+path);

       // Logs only the accept or reject result; the filter is left unchanged, so tests can be
       // repeated.
       if (mPathFilter.accept(path))
           ContentManager.log.info(" . accepted");
       else
           ContentManager.log.info(" . rejected");
      }

   /**
    * Turn file notification listening on or off.
    */

   public void ipcWatchFiles(String[] args)
      {
       // Any non-zero argument registers the listener; zero unregisters it.
       boolean start = (Integer.parseInt(args[0])!=0);

       if (start)
	  {
           ContentManager.log.info("registering for file notifications");
           ContentManager.registerContentChangeListener(mDebugListener, null);
	  }
       else
	  {
           ContentManager.log.info("unregistering for file notifications");
           ContentManager.unregisterContentChangeListener(mDebugListener);
	  }
      }

   /**
    * Null until ipcPfNew runs; shared by every pf method.
    */
   private PathFilter mPathFilter;
   /**
    * Created once in the constructor and reused for every register and unregister.
    */
   private DebugListener mDebugListener;

   // If the ContentManager has notifications enabled, then we listen for them and dump debugging
   // output.

   /* package */ static class DebugListener extends Listener
      {
       /* package */ DebugListener()
          {
          }

       /**
        * Consumes every filesystem-contents-changed event, logging the three file actions with
        * e.data as the ID and e.argument cast to String as the path; any other event type goes to
        * the superclass.
        */
       @Override
       public boolean receiveEvent(Event e)
          {
           switch (e.type)
              {
               case EventType.EVENT_FILESYSTEM_CONTENTS_CHANGED: // file notification
                  {
                   switch (e.what)
                      {
                       case EventType.WHAT_FILE_CREATED: // file created
                          {
                           String path = (String)e.argument;

                           ContentManager.log.info("file created: ID="+e.data+" path='"+path+"'");
                          }
                           break;

                       case EventType.WHAT_FILE_DELETED: // file deleted
                          {
                           String path = (String)e.argument;

                           ContentManager.log.info("file deleted: ID="+e.data+" path='"+path+"'");
                          }
                           break;

                       case EventType.WHAT_FILE_MODIFIED: // file modified
                          {
                           String path = (String)e.argument;

                           ContentManager.log.info("file modified: ID="+e.data+" path='"+path+"'");
                          }
                           break;

                       // Other what codes under this event type are consumed without logging.
                       default:
                           break;
                      }
                  }
                   return(true);

               default:
                   // Event types other than filesystem changes keep the base Listener behaviour.
                   return(super.receiveEvent(e));
              }
          }
      }
}
