package danger.content;

/**
 *  Decides which files a content change listener or a file set is given.
 *
 *  @see ContentManager#registerContentChangeListener
 */
public abstract class ContentFilter
{
    
    /**
     *  Return true if the file passes this filter.
     */
    public abstract boolean accept( ContentFile file )
        throws StoreException;
    
    /**
     *  Dump this filter's settings, for debugging.
     */
    public abstract void dump();
}
