package danger.content;

import danger.storage.StorageManager;
import danger.util.FileUtils;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A FilePropertySet instance is used to set/get properties associated with a given
 * file.  Properties that the store does not supply are requested from the file's
 * handler, and cacheable results are placed in the cache.
 *
 * @see  FileHandler
 * @see  FileProperty
 */

public class FilePropertySet extends AbstractSet
{
   /**
    * Constructor.
    *
    * @param   objectID      Object ID of the file whose properties should be obtained.
    * @param   propertyID    The ID of the property which should operated on.
    *
    * @see  FilePropertyIDs
    */

   public FilePropertySet(int objectID, int propertyID)
      throws StoreException
      {
       // The StoreFile is built from the object ID alone; path and MIME type come from StoreFile.
       this(new StoreFile(objectID, null), new int[] { propertyID });
      }

   /**
    * Constructor.
    *
    * @param   property  Property which should operated on.  The FileProperty instance may have
    *                    its value set before save() is called.  Any value is cleared by load().
    */

   public FilePropertySet(int objectID, FileProperty property)
      throws StoreException
      {
       // The caller's FileProperty object is kept, not copied, so load and save act on it
       // directly.
       this(new StoreFile(objectID, null), new FileProperty[] { property });
      }

   /**
    * Constructor.
    *
    * @param   objectID      Object ID of the file whose properties should be obtained.
    * @param   propertyIDs   The IDs of the properties which should operated on.
    */

   public FilePropertySet(int objectID, int[] propertyIDs)
      throws StoreException
      {
       this(new StoreFile(objectID, null), propertyIDs);
      }

   /**
    * Constructor.
    *
    * @param   properties    Properties which should operated on.  The FileProperty instances
    *                        may have their values set before save() is called.  Any values
    *                        are cleared by load().
    */

   public FilePropertySet(int objectID, FileProperty[] properties)
      throws StoreException
      {
       this(new StoreFile(objectID, null), properties);
      }

   /* package */ FilePropertySet(StoreFile storeFile, int[] propertyIDs)
      throws StoreException
      {
       mObjectID = storeFile.getID();
       mStoreFile = storeFile;

       // Each ID gets a fresh valueless property, ready to be filled by load.
       FileProperty[] properties = new FileProperty[propertyIDs.length];

       for (int i=0; i<properties.length; i++)
	  properties[i] = new FileProperty(propertyIDs[i]);

       setProperties(properties);
      }

   /* package */ FilePropertySet(StoreFile storeFile, FileProperty[] properties)
      throws StoreException
      {
       mObjectID = storeFile.getID();
       mStoreFile = storeFile;

       setProperties(properties);
      }

   /**
    * Factory method to create and load a file property set.
    *
    * @param   objectID      Object ID of the file whose properties should be obtained.
    * @param   propertyID    The ID of the property which should operated on.
    *
    * @return  A file property set initialized from the values of the given property ID.
    *
    * @see  FilePropertyIDs
    */

   public static FilePropertySet createAndLoad(int objectID, int propertyID)
      throws StoreException
      {
       FilePropertySet fps = new FilePropertySet(objectID, propertyID);
       fps.load();
       return(fps);
      }

   /**
    * Factory method to create and load a file property set.
    *
    * @param   objectID      Object ID of the file whose properties should be obtained.
    * @param   propertyIDs   The IDs of the properties which should operated on.
    *
    * @return  A file property set initialized from the values of the given property IDs.
    */

   public static FilePropertySet createAndLoad(int objectID, int[] propertyIDs)
      throws StoreException
      {
       FilePropertySet fps = new FilePropertySet(objectID, propertyIDs);
       fps.load();
       return(fps);
      }

   /**
    * @return  The object ID object associated with the file property set.
    */

   public int getObjectID()
      {
       return(mObjectID);
      }

   /**
    * Return a boolean value indicating whether a property has a value.
    *
    * @param   propertyID The ID of the property to test.
    *
    * @return  True  If property has a value.
    *          False If property has no value.
    *
    * @see  FileProperty#hasValue
    */

   public boolean hasValue(int propertyID)
      {
       // Unknown property IDs give false rather than an exception.
       FileProperty fp = mPropertyMap.get(propertyID);
       return(fp!=null && fp.hasValue());
      }

   /**
    * Return a boolean value indicating whether a property has a non-empty value.
    *
    * @param   propertyID The ID of the property to test.
    *
    * @return  True  If property has a non-empty value.
    *          False If property has no value, or an empty value.
    *
    * @see  FileProperty#hasNonEmptyValue
    */

   public boolean hasNonEmptyValue(int propertyID)
      {
       FileProperty fp = mPropertyMap.get(propertyID);
       return(fp!=null && fp.hasNonEmptyValue());
      }

   /**
    * @return  An array containing the properties in the set.
    */

   public FileProperty[] getProperties()
      {
       // The internal array is returned; callers share the same FileProperty objects.
       return(mProperties);
      }

   /**
    * Return the property for the given property ID.
    *
    * @param   propertyID The ID of the property whose value should be returned.
    *
    * @return  The <code>FileProperty</code> object corresponding to propertyID, or
    *          null if property not found.
    */

   public FileProperty getProperty(int propertyID)
      {
       return(mPropertyMap.get(propertyID));
      }

   /**
    * Load all properties in the property set.  Clears existing values and
    * then contacts the Store to load properties.  Missing filename and full
    * path values are generated from the file's path; any properties still
    * missing are requested from the file's handler, and cacheable values
    * supplied by the handler are handed to the CacheManager.
    *
    * @exception   StoreException
    *              Thrown if an exception occurs.
    */

   public void load()
      throws StoreException
      {
       load((StoreConnection)null);
      }

   /**
    * Save the properties in the properties set by handing them to the
    * CacheManager.
    *
    * <p>It is safe to save properties that have not been loaded.</p>
    *
    * @exception   StoreException
    *              Thrown if write was denied.
    *
    * @see  FileProperty
    * @see  CacheManager
    */

   public void save()
      throws StoreException
      {
       save(true);
      }

   /**
    * Save the properties in the properties set.
    *
    * <p>It is safe to save properties that have not been loaded.</p>
    *
    * @param   usePreroll  If true, the properties are handed to the CacheManager.
    *                      Otherwise, the save is attemped synchronously.
    *
    * @exception   StoreException
    *              Thrown if write was denied.
    */

   public void save(boolean usePreroll)
      throws StoreException
      {
       // With preroll the write is deferred to the CacheManager and store errors are not raised
       // here.
       if (usePreroll)
          CacheManager.cache(this);
       else
          save((StoreConnection)null);
      }

   /**
    * Clear all properties from the property set.
    *
    * @see  FileProperty#unsetValue
    */

   public void clear()
      {
       for (int i=0; i<mProperties.length; i++)
	  mProperties[i].unsetValue();
      }

   /**
    * Dump the contents of the file properties set.
    */

   public void dump()
      {
       ContentManager.log.info("objectID: "+mObjectID);
       ContentManager.log.info("file: '"+mStoreFile+"'");
       dumpProperties(mProperties);
       // The elapsed counters are only logged when positive; nothing shown here sets them, so
       // these lines are normally skipped.
       if (mLoadStoreElapsed>0)
           ContentManager.log.info(" . load properties:   "+mLoadStoreElapsed+"us | "+mLoadStoreElapsed/1000+"ms | "+
                                   mLoadStoreElapsed/1000/1000+"s");
       if (mLoadHandlerElapsed>0)
           ContentManager.log.info(" . load properties:   "+mLoadHandlerElapsed+"us | "+mLoadHandlerElapsed/1000+"ms | "+
                                   mLoadHandlerElapsed/1000/1000+"s");
       if (mSaveStoreElapsed>0)
           ContentManager.log.info(" . save properties:   "+mSaveStoreElapsed+"us | "+mSaveStoreElapsed/1000+"ms | "+
                                   mSaveStoreElapsed/1000/1000+"s");
      }

   /**
    * Dump a set of file properties.
    */

   public static void dumpProperties(FileProperty[] properties)
      {
       ContentManager.log.info("dumping file properties:");

       for (int i=0; i<properties.length; i++)
	  {
           FileProperty p = properties[i];
           ContentManager.log.info("    "+p);
	  }
      }

   // Public Abstract Set Methods

   public Iterator<FileProperty> iterator()
      {
       // The map is set by every constructor, so this check only fails if construction did not
       // finish.
       if (mPropertyMap==null)
          throw new IllegalStateException();

       return(new Iterator<FileProperty>()
	  {
	     // Iteration follows HashMap order, not the order of the properties array.
	     private final Iterator<FileProperty> i = mPropertyMap.values().iterator();

	     public boolean hasNext()
	     {
	       return(i.hasNext());
	     }

	     public FileProperty next()
	     {
	       return(i.next());
	     }

	     // Removal is refused so the map and the properties array stay in step.
	     public void remove()
	     {
	       throw new UnsupportedOperationException();
	     }
	  });
      }

   public int size()
      {
       if (mPropertyMap==null)
          throw new IllegalStateException();
       return(mPropertyMap.size());
      }

   /* package */ void save(StoreConnection c)
      throws StoreException
      {
       // Writes are refused with status -17 while storage is in safe mode, before any connection
       // is taken.
       if (StorageManager.inSafeMode())
          throw new StoreException(StatusCodes.STORE_ERR_FSIL, "filesystem is in read-only mode");

       boolean temporary = false;
       // A connection is acquired only when none was given and is released in finally, even if
       // decoding throws.
       if (c==null)
	  {
           c = Store.acquireConnection(true);
           temporary = true;
	  }

       try
	  {
           // The returned status is turned into an exception by StatusDecoder.
           StatusDecoder.toException(_saveProperties(c.getHandle()));
	  }
       finally
	  {
           if (temporary)
               c.release();
	  }
      }

   /* package */ void load(StoreConnection c)
      throws StoreException
      {
       // Values are cleared first, so values set before load are always lost.
       clear();

       boolean temporary = false;
       if (c==null)
	  {
           c = Store.acquireConnection(true);
           temporary = true;
	  }

       // The returned status is turned into an exception by StatusDecoder.

       try
	  {
           StatusDecoder.toException(_loadProperties(c.getHandle()));
	  }
       finally
	  {
           if (temporary)
               c.release();
	  }

       // Assign full path and filename.

       for (int i=0; i<mProperties.length; i++)
	  {
           FileProperty p = mProperties[i];

           // Filename and full path are derived from the StoreFile path only when the store
           // supplied no value.
           if (!p.hasValue())
	      {
               switch (p.getID())
		  {
                   case FilePropertyIDs.FILENAME:
                       p.setValue(FileUtils.getFileName(mStoreFile.getPath()));
                       // Derived values are marked cached so they are not sent to the CacheManager
                       // below.
                       p.setCached(true);
                       break;

                   case FilePropertyIDs.FULL_PATH:
                       p.setValue(mStoreFile.getPath());
                       p.setCached(true);
                       break;
		  }
	      }
           else
               p.setCached(true);
	  }

       // Optimization -- short circuit if we've assigned all properties.

       if (countMissingProperties()==0)
           return;

       // Get the file handler.

       FileHandler handler = ContentManager.locateHandlerByMimeType(mStoreFile.getMimeType());

       // With no handler, remaining properties stay unset; directories and unknown types are not
       // logged as errors.
       if (handler==null)
	  {
           if (!mStoreFile.isDirectory() && !mStoreFile.getMimeType().equals("application/unknown"))
               ContentManager.log.error("no handler found for "+mStoreFile.getPath());

           return;
	  }

       // Invoke handler to get properties.

       handler.loadProperties(mStoreFile.getPath(), mProperties);

       // Once handler has returned, any new cacheable properties
       // must be queued in the CacheManager.

       LinkedList list = new LinkedList();

       for (int i=0; i<mProperties.length; i++)
	  {
           FileProperty fp = mProperties[i];

           // Only values newly supplied by the handler and marked cacheable by it are queued.
           if (!fp.isCached() && fp.hasValue() && handler.isCacheable(fp.getID()))
               list.add(fp);
	  }

       // A separate set holds just those values, so store-loaded values are not cached again.
       if (!list.isEmpty())
           CacheManager.cache(new FilePropertySet(mStoreFile, (FileProperty[])list.toArray(new FileProperty[0])));
      }

   /*
    * @param   properties  Properties to operate on.
    */

   private void setProperties(FileProperty[] properties)
      {
       mProperties    = properties;
       // Duplicate IDs keep only the last property in the map, while the array keeps both.
       mPropertyMap   = new HashMap<Integer, FileProperty>(properties.length);

       for (int i=0; i<properties.length; i++)
	  {
           FileProperty fp = properties[i];
           mPropertyMap.put(fp.getID(), fp);
	  }
      }

   private int countMissingProperties()
      {
       int count = 0;
       for (int i=0; i<mProperties.length; i++)
          if (!mProperties[i].hasValue())
              ++count;
       return(count);
      }

   // Store access, not available in the simulator.

   private int _loadProperties(int connection)
      {
       // In the simulator both store calls throw, so load and save always fail with this
       // exception.
       throw new UnsupportedOperationException("no simulator implementation");
      }

   private int _saveProperties(int connection)
      {
       throw new UnsupportedOperationException("no simulator implementation");
      }

   private int mObjectID;
   private StoreFile mStoreFile;
   private FileProperty[] mProperties;
   private HashMap<Integer, FileProperty> mPropertyMap;

   private int mLoadHandlerElapsed;
   private int mLoadStoreElapsed;
   private int mSaveStoreElapsed;
}
