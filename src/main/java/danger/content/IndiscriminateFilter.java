package danger.content;

/**
 *  Accepts all files.  Useful when batch property caching is all you want.
 */
public class IndiscriminateFilter
    extends ContentFilter
{
    
    public boolean accept( ContentFile file )
                throws StoreException
    {
        // Every file is accepted, so a FileSet using this filter loads property sets for all of
        // its files.
        return true;
    }

    public void dump()
    {
        ContentManager.log.info( "IndiscriminateFilter..." );
        ContentManager.log.info( "    include everything!" );
    }
}
