/*
 * Describes one file or directory on the device or on external media. Its attributes are loaded
 * when it is constructed, while its mime type and children are computed on first request and then
 * kept. The constructor refuses paths that use a "." component. getChildren builds one LocalFile
 * per directory entry, so the tree grows one level per call, and dump walks only the levels that
 * are already built.
 */
package danger.content;

import danger.util.FileUtils;

import java.io.File;

/**
 *  A local file object.
 */
class LocalFile
    extends ContentFile
{
    
    /**
     * Null until getChildren first runs; after that, an array whose entries are null wherever a
     * child failed to load.
     */
    private LocalFile[] mChildren;

    /**
     * Microsecond timings, printed by dump only when above zero.
     */
    private int         mLoadElapsed;
    private int         mChildrenElapsed;
    
    
    /**
     *  Construct a local file from a device or external media file path.
     */
    public LocalFile( String path )
        throws StoreException
    {
        if ( path == null ){
            throw new IllegalArgumentException( "path is null" );
        }
        
        // Both "/a/./b" and a path whose last name is "." are refused with a StoreException before
        // any load.
        if ( path.contains( "/./" ) 
            || FileUtils.getFileName( path ).equals( "." ) )
        {
            throw new StoreException( StatusCodes.STORE_ERR_FSIL, 
                "filesystem is corrupted" );
        }
        
        mPath = path;
        
        loadFromFile();
    }
    
    /**
     *  Return this file's mime-type.  Mime-types are loaded lazily,
     *  and may involve handler lookups.
     */
    public String getMimeType()
    {
        if ( mMimeType == null ){
            
            // The folder type is set first, but a handler found for the path replaces it below; if
            // that handler returns null, the "application/unknown" fallback applies.
            if ( isDirectory() ){
                mMimeType = "application/folder";
            }
            
            FileHandler handler = ContentManager.locateHandlerByPath( mPath );
            if ( handler != null ){
                mMimeType = handler.getMimeType( mPath );
            }
            if ( mMimeType == null ){
                mMimeType = "application/unknown";
            }
        }
        
        return mMimeType;
    }
    
    /**
     *  Return this file's children.  Children are loaded lazily.
     */
    public LocalFile[] getChildren()
        throws StoreException
    {
        if ( mChildren == null ){
            String path = getPath();
            
            // A non-directory caches an empty array, so later calls return at once.
            if ( !this.isDirectory() ){
                mChildren = new LocalFile[0];
            } else if ( path.startsWith( "/removable0/db" ) ){
                // children of this path are not enumerated
                mChildren = new LocalFile[0];
            } else{
                // File.list() returns null when the directory cannot be read; that case yields
                // an empty array and is not cached.
                String[] childNames = new File( path ).list();
                if ( childNames == null ){
                    return new LocalFile[0];
                }
                mChildren = new LocalFile[childNames.length];
                
                for ( int i = 0; i < childNames.length; i++ ){
                    // a child that fails to load is logged and left null
                    String childPath = path + "/" + childNames[i];
                    
                    try{
                        // Only StoreException is caught here; any other exception from a child's
                        // constructor propagates out of getChildren.
                        mChildren[i] = new LocalFile( childPath );
                    } catch ( StoreException se ){
                        ContentManager.log.error
                            ( "unable to process file: " + childPath );
                        ContentManager.log.error
                            ( "caught exception: " + se );
                    }
                }
            }
        }
        
        return mChildren;
    }
    
    
    
    // Interface ----------------------------------------------------------------------------------
    
    
    /**
     *  Return a string representation of this file descriptor.
     */
    public String toString(){
        StringBuilder b = new StringBuilder();
        
        b.append( "LocalFile: [" );
        b.append( "name='" + mName + "'" );
        // Reads the field rather than calling getMimeType, so a type not yet computed prints as
        // null and printing never triggers a handler lookup.
        b.append( ", mime=" + mMimeType );
        // For example, flags 0x42 print as "1000010".
        b.append( ", flags=" + Integer.toBinaryString( mFlags ) );
        b.append( ", size=" + mSize );
        b.append( ", created=" + mCreated );
        b.append( ", modified=" + mModified );
        b.append( "]" );
        
        return b.toString();
    }
    
    /** 
     * Dump this file descriptor and all children, for debugging.
     */
    public void dump(){
        ContentManager.log.info( "" + this );
        
        if ( mLoadElapsed > 0 ){
            // Integer division truncates: 2500000us prints as 2500ms and 2s.
            ContentManager.log.info( " . load object:   " + 
                    mLoadElapsed + "us" +
                    " | " + (mLoadElapsed / 1000) + "ms" +
                    " | " + (mLoadElapsed / 1000 / 1000) + "s" );
        }
        
        if ( mChildrenElapsed > 0 ){
            ContentManager.log.info( " . load children: " +
                    mChildrenElapsed + "us" +
                    " | " + (mChildrenElapsed / 1000) + "ms" +
                    " | " + (mChildrenElapsed / 1000 / 1000) + "s" );
        }
        
        // Only children already built by getChildren are dumped; dumping never lists the
        // directory.
        if ( mChildren != null ){
            ContentManager.log.info( "start children - - - - -" );
            
            for ( int i = 0; i < mChildren.length; i++ ){
                if ( mChildren[i] != null ){
                    mChildren[i].dump();
                }
            }
            
            ContentManager.log.info( "end children - - - - -" );
        }
    }
    
    
    
    // Implementation details ------------------------------------------------------------------
    
    
    private void loadFromFile()
        throws StoreException
    {
        StatusDecoder.toException( _load() );
        // FSIL_DIR is the bit value 2, so any flag word with that bit set, such as 0x22, makes the
        // type "application/folder".
        if ( ( mFlags & FsilFlags.FSIL_DIR ) > 0 ){
            mMimeType = "application/folder";
        }
    }
    
    private int _load(){
        throw new UnsupportedOperationException("no simulator implementation");
    }
}
