package danger.content;

import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Manages a set of related file objects with property caching support.
 *  <p>
 *  If no filter is installed, all files of this set will be loaded.
 */
public class FileSet extends AbstractSet {
    private int[]                           mObjectIDs;
    private ContentFilter                   mFilter;
    private FilePropertySet[]               mPropertySets;
    private HashMap<Integer,FilePropertySet> mPropertySetMap;
    private int                             mLoadFileIDsElapsed;
    private int                             mLoadStoreFilesElapsed;
    private int                             mLoadPropertySetsElapsed;
    
    
    FileSet( ContentFilter filter ){
        mFilter = filter;
    }
    
    /**
     *  Return the cached property sets associated with this file set.
     * 
     *  @return The property set array.
     */
    public FilePropertySet[] getPropertySets(){
        return mPropertySets;
    }
    
    /**
     * Look up a property set by file ID.
     */
    public FilePropertySet getPropertySet(int id) {
        // Returns null for an ID that is not in the set; throws if load() has not run yet.
        return mPropertySetMap.get(id);
    }
    
    /** 
     * Dump this file set, for debugging.
     */
    public void dump(){
        ContentManager.log.info( "FileSet" );
        ContentManager.log.info( "-------" );
        
        if ( mPropertySets != null ){
            ContentManager.log.info( "contains property sets for" +
                    " " +  mPropertySets.length + " files" );
        }
        
        if ( mFilter != null ){
            mFilter.dump();
        }
        
        // The timings are in microseconds; for example 2500000 prints as 2500000us | 2500ms | 2s,
        // using integer division.
        if ( mLoadFileIDsElapsed > 0 ){
            ContentManager.log.info( " . load file IDs:      " + 
                    mLoadFileIDsElapsed + "us" +
                    " | " + (mLoadFileIDsElapsed / 1000) + "ms" +
                    " | " + (mLoadFileIDsElapsed / 1000 / 1000) + "s" );
        }
        
        if ( mLoadStoreFilesElapsed > 0 ){
            ContentManager.log.info( " . load store files:   " +
                    mLoadStoreFilesElapsed + "us" +
                    " | " + (mLoadStoreFilesElapsed / 1000) + "ms" +
                    " | " + (mLoadStoreFilesElapsed / 1000 / 1000) + "s" );
        }
        
        if ( mLoadPropertySetsElapsed > 0 ){
            ContentManager.log.info( " . load property sets: " +
                    mLoadPropertySetsElapsed + "us" +
                    " | " + (mLoadPropertySetsElapsed / 1000) + "ms" +
                    " | " + (mLoadPropertySetsElapsed / 1000 / 1000) + "s" );
        }
    }
    
    
    // AbstractSet implementation -----------------------------------------------------------------
    
    
    /**
     * Return the number of property sets in this FileSet
     */
    public int size() {
        // The map is only set by load(), so calling this before a load throws instead of reporting
        // an empty set.
        if (mPropertySetMap == null) {
            throw new IllegalStateException();
        }
        
        return mPropertySetMap.size();
    }
    
    /**
     * Return an iterator over the property sets in this FileSet
     */
    public Iterator<FilePropertySet> iterator() {
        // Before load() there is no map, so this throws rather than returning an empty iterator.
        if (mPropertySetMap == null) {
            throw new IllegalStateException();
        }
        
        return new Iterator<FilePropertySet>() {
            private final Iterator<FilePropertySet> iterator = mPropertySetMap.values().iterator();
            
            public boolean hasNext() {
                return iterator.hasNext();
            }
            
            public FilePropertySet next() {
                return iterator.next();
            }
            
            // The set is read-only through its iterator; entries cannot be removed.
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
    
    // Methods for internal use -------------------------------------------------------------------
    
    
    /**
     *  Load the file objects of this set, and the given properties of the
     *  files accepted by the filter.  If no store connection is passed in,
     *  one is acquired and released again.
     */
    @SuppressWarnings("unchecked")
    void load( int[] ids, StoreConnection conn ) throws StoreException {
        // A connection is released at the end only when this method acquired it; a connection
        // passed in by the caller is never released here.
        boolean closeConn = ( conn == null );
        
        if ( conn == null ){
            conn = Store.acquireConnection( true );
        }
        
        try{
            // first, load the object IDs of this set
            StatusDecoder.toException( _loadObjectIDs( conn.getHandle() ) );
            
            // then load the StoreFile objects, save them in a list
            LinkedList list = new LinkedList();
            
            // The ID array is dropped in the finally block, so a second load() cannot reuse it and
            // must fetch the IDs again.
            try{
                for ( int i = 0; i < mObjectIDs.length; i++ ){
                    // The store state is checked before each file, so a store that stops being
                    // ready aborts the load part way through with a StoreException.
                    checkStoreState();
                    
                    int oid = mObjectIDs[i];
                    list.add( new StoreFile( oid, conn ) );
                }
            } finally{
                // don't forget to release this array, it gobbles memory
                mObjectIDs = null;
            }
            
            LinkedList propertySetList = new LinkedList();
            // The map is replaced before filtering, so once this line runs size() and iterator()
            // see only the files accepted by this load.
            mPropertySetMap = new HashMap<Integer,FilePropertySet>();
            
            for ( Iterator iter = list.iterator(); iter.hasNext(); ){
                checkStoreState();
                
                // check out the store file, and if it satisfies the filter
                // allocate and load a new file property set
                StoreFile storeFile = (StoreFile)iter.next();
                // With no filter installed every store file is accepted, which has the same effect
                // as an IndiscriminateFilter.
                if ( mFilter == null || mFilter.accept( storeFile ) ){
                    // Every accepted file gets the same property ID array, and its values are
                    // loaded at once over this connection.
                    FilePropertySet propertySet = new FilePropertySet( storeFile, ids );
                    propertySet.load( conn );
                    propertySetList.add( propertySet );
                    // The map is keyed by store file ID, so two files with the same ID keep only
                    // the later property set, while the array keeps both.
                    mPropertySetMap.put( storeFile.getID(), propertySet );
                }
            }
            // convert the linked list of property sets into an
            // actual array and save it
            mPropertySets = (FilePropertySet[])propertySetList.
                toArray( new FilePropertySet[0] );
        } finally{
            if ( closeConn ){
                conn.release();
            }
        }
    }
    
    // Implementation details ---------------------------------------------------------------------

    // stop processing with an exception when the store is no longer ready
    private void checkStoreState() throws StoreException {
        if ( !ContentManager.isStoreReady() ){
            ContentManager.log.error( "store state changed to not ready" );
            // This turns a fixed status code into the matching StoreException, so callers see a
            // store error instead of a separate exception type.
            StatusDecoder.toException( StatusCodes.STORE_ERR_NOT_READY );
        }
    }

    private int _loadObjectIDs( int handle ){
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
}
