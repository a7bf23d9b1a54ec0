package danger.content;

import java.util.HashMap;
import java.util.Iterator;

/**
 *  Path-to-store-file-ID cache, also mapping store-file-ID back to path.
 */
class PathCache {
    
    /** path -> id */
    private static HashMap<String,Integer>  sPath2IDCache;
    /** id -> path */
    private static HashMap<Integer,String>  sID2PathCache;
    
    
    static {
        sPath2IDCache = new HashMap<String,Integer>();
        sID2PathCache = new HashMap<Integer,String>();
    }
    
    
    /**
     *  Return the store-file-ID for 'path' in the cache or 0.
     */ 
    public static int getID( String path ){
        // Every method locks on the path-to-ID map, which also guards the ID-to-path map, so the
        // two maps stay in step.
        synchronized( sPath2IDCache ){
            Integer id = sPath2IDCache.get( path );
            // 0 stands for "not cached", so a real ID of 0 cannot be told apart from a miss.
            return ( ( id == null ) ? 0 : id.intValue() );
        }
    }
    
    /**
     *  Return the path for 'id' in the cache or <code>null</code> if 
     *  not found.
     */ 
    public static String getPath( int id ){
        synchronized( sPath2IDCache ){
            return sID2PathCache.get( id );
        }
    }
    
    /**
     *  Add the mapping path-to-id to the cache; an id that is already
     *  mapped is left unchanged.
     */
    public static void addMapping( String path, int id ){
        synchronized( sPath2IDCache ){
            // The first path stored for an ID wins; a second path for that ID is not added to
            // either map.
            if (sID2PathCache.containsKey(id)) {
                return;
            }
            
            Integer idInt = new Integer( id );
            sPath2IDCache.put( path, idInt );
            sID2PathCache.put( idInt, path );
        }
    }
    
    /**
     *  Completely clear this cache.
     */
    public static void clear(){
        synchronized( sPath2IDCache ){
            sPath2IDCache.clear();
            sID2PathCache.clear();
        }
    }
    
    /**
     *  Dump contents of this cache, for debugging.
     */
    public static void dump(){
        synchronized( sPath2IDCache ){
            ContentManager.log.info( "dumping cache contents:" );
            
            // Only the path-to-ID direction is printed; the reverse map holds the same pairs.
            for ( Iterator i = sPath2IDCache.keySet().iterator(); i.hasNext(); ){
                String path = (String)i.next();

                ContentManager.log.info( "    oid: " + 
                        sPath2IDCache.get( path ) + 
                        " path: '" + path + "'" );
            }
        }
    }

}
