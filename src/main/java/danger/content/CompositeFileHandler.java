/*
 * Stands in for several file handlers as if they were one, keeping them in a list in the order
 * they were added. Supported extensions and MIME types are the union of the members' lists,
 * without duplicates. The yes/no questions are true when any member says so. The MIME type comes
 * from the first member whose getMimeType is non-null. That same member is then picked by
 * findHandler to supply precache properties and to load properties, so a file is typed and loaded
 * by one handler.
 */
package danger.content;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Groups the file handlers registered for one extension or mime-type.
 *  Handlers are asked in registration order; the first one that knows a
 *  file answers for it.
 */
class CompositeFileHandler
    extends FileHandler
{
    
    /**
     * Order decides which handler wins for a file. addHandler does not check for duplicates, so
     * one handler can appear more than once.
     */
    private LinkedList<FileHandler> mHandlers = new LinkedList<FileHandler>();
    
    
    void addHandler( FileHandler handler ){
        mHandlers.add( handler );
    }
    
    /**
     *  Remove every occurrence of the handler; return true if there was one.
     */
    boolean removeHandler( FileHandler handler ){
        boolean removed = false;
        
        // LinkedList.remove drops only the first match, so it is repeated until it returns false
        // to clear any duplicates.
        while ( mHandlers.remove( handler ) ){
            removed = true;
        }
        
        return removed;
    }
    
    boolean isEmpty(){
        return mHandlers.isEmpty();
    }
    
    Iterator<FileHandler> getHandlers(){
        return mHandlers.iterator();
    }
    
    
    // FileHandler --------------------------------------------------------------------------------
    
    
    public String[] getSupportedExtensions(){
        LinkedList<String> list = new LinkedList<String>();
        
        for ( FileHandler h : mHandlers ){
            String[] exts = h.getSupportedExtensions();
            // A member returning null is skipped. contains keeps the first-seen order and drops
            // repeats, so ["mp3","wav"] then ["wav","aac"] gives ["mp3","wav","aac"].
            for ( int i = 0; exts != null && i < exts.length; i++ ){
                if ( !list.contains( exts[i] ) ){
                    list.add( exts[i] );
                }
            }
        }
        
        return list.toArray( new String[list.size()] );
    }
    
    public String[] getSupportedMimeTypes(){
        LinkedList<String> list = new LinkedList<String>();
        
        for ( FileHandler h : mHandlers ){
            String[] types = h.getSupportedMimeTypes();
            for ( int i = 0; types != null && i < types.length; i++ ){
                if ( !list.contains( types[i] ) ){
                    list.add( types[i] );
                }
            }
        }
        
        return list.toArray( new String[list.size()] );
    }
    
    public boolean hasExtendedDetection(){
        for ( FileHandler h : mHandlers ){
            if ( h.hasExtendedDetection() ){
                return true;
            }
        }
        
        return false;
    }
    
    /**
     *  Return the mime-type given by the first handler that knows the file,
     *  or null.
     */
    public String getMimeType( String path ){
        for ( FileHandler h : mHandlers ){
            String type = h.getMimeType( path );
            if ( type != null ){
                return type;
            }
        }
        
        return null;
    }
    
    public FileProperty[] getPrecacheProperties( String path )
        throws StoreException
    {
        FileHandler h = findHandler( path );
        
        // With no matching handler this returns an empty array rather than null, so callers that
        // read length, such as CacheManager.precache, need no null check.
        return ( h != null ? h.getPrecacheProperties( path ) : new FileProperty[0] );
    }
    
    public boolean isCacheable( int propertyID ){
        for ( FileHandler h : mHandlers ){
            if ( h.isCacheable( propertyID ) ){
                return true;
            }
        }
        
        return false;
    }
    
    public void loadProperties( String path, FileProperty[] properties )
        throws StoreException
    {
        FileHandler h = findHandler( path );
        
        // With no matching handler the properties array is left untouched.
        if ( h != null ){
            h.loadProperties( path, properties );
        }
    }
    
    
    // Implementation details ------------------------------------------------------------------
    
    
    private FileHandler findHandler( String path ){
        for ( FileHandler h : mHandlers ){
            // A non-null MIME type is the test for "knows this file". The order matches
            // getMimeType, so the handler chosen here is the one whose type was reported.
            if ( h.getMimeType( path ) != null ){
                return h;
            }
        }
        
        return null;
    }
}
