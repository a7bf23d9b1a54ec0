package danger.content;

/**
 * A FileHandler instance provides file type-specific services for the content
 * system.
 */

public abstract class FileHandler
{
   /**
    * @return  The property IDs supported by this handler.  By default, an empty
    *          int array is returned.
    */

   public int[] getSupportedPropertyIDs()
      {
       // A fresh empty array is returned on each call, so callers may keep or modify it.
       return(new int[0]);
      }

   /**
    * @return  Array of file name extensions which this handler supports.
    *          The file name extensions should not contain any dots.
    */

   public abstract String[] getSupportedExtensions();

   /**
    * @return  Array of MIME types which this handler supports.  For each MIME type,
    *          the handler must implement getMimeType().
    */

   public abstract String[] getSupportedMimeTypes();

   /**
    * Return a boolean flag indicating whether this handler implements extended MIME
    * detection.  By default, this method returns false.
    *
    * @return  True if this handler supports extended MIME detection.
    */

   public boolean hasExtendedDetection()
      {
       // Subclasses override this to return true when getMimeType can inspect file content rather
       // than rely on extension alone.
       return(false);
      }

   /**
    * Return the MIME type for the file specified by <code>path</code>.
    * If no MIME type can be found, then "application/unknown" should be
    * returned.
    *
    * @param   path  The full path of the file whose MIME type should be
    *                evaluated.
    *
    * @return  The MIME type for the file specified by <code>path</code>.
    *
    * @see     getSupportedExtensions
    * @see     getSupportedMimeTypes
    */

   public abstract String getMimeType(String path);

   /**
    * @param   path  The full path of the file whose properties should be initialized.
    *
    * @return  An array of <code>FileProperty</code> objects which should be precached
    *          for <code>path</code>.  By default, an empty array is returned.
    *
    * @exception  StoreException
    *             Thrown if there is an exception.
    */

   public FileProperty[] getPrecacheProperties(String path)
      throws StoreException
      {
       // Subclasses that precache nothing can keep this default; the array must not be null.
       return(new FileProperty[0]);
      }

   /**
    * Return the cacheable status of a property supplied by this
    * handler. By default, false is returned.  If true is returned, then a
    * loaded property with this ID is handed to the CacheManager.
    *
    * @param   propertyID  The ID of the property whose cacheable status should be tested.
    */

   public boolean isCacheable(int propertyID)
      {
       // Handlers that return true here have the loaded value queued for caching by
       // FilePropertySet.load.
       return(false);
      }

   /**
    * Load properties onto a list of <code>FileProperties</code>.  By default,
    * nothing is loaded.  A properties array item is considered
    * to have not been set if <code>FileProperty.hasValue</code> returns false.
    *
    * @param   path        The full path of the file whose properties should be loaded.
    * @param   properties  An array of <code>FileProperty</code> objects whose values
    *                      should be set.
    *
    * @exception  StoreException
    *             Thrown if there is an exception.
    */

   public void loadProperties(String path, FileProperty[] properties)
      throws StoreException
      {
       // Nothing to do.
      }

}
