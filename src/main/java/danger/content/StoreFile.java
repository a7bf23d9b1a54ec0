/*
 * Mirrors one entry of the content store as an object. It is loaded by ID or by path, or created
 * from a LocalFile; after that, its parent ID, path and children are read lazily, and changes are
 * written back through update and delete. Every store call follows one pattern: use mConnection if
 * the caller set one, otherwise acquire a connection from Store and release it in a finally block,
 * then pass the returned status to StatusDecoder.toException. Directory path-to-ID mappings are
 * shared through PathCache, so lookups answered there skip the store. mState records the last
 * successful create, update or delete.
 */
package danger.content;

import danger.util.DEBUG;
import danger.util.FileUtils;

import java.util.LinkedList;

class StoreFile extends ContentFile
{
    /**
     * Store ID of this entry; the ID constructor sets it before loading and accepts only values
     * above zero.
     */
    private int                 mID;
    /**
     * -1 marks the parent ID as not yet known; getParentID fills it on first use, and 0 is the
     * documented result for the root, so -1 cannot be mistaken for a real answer.
     */
    private int                 mParentID = -1;
    /**
     * Filled on the first getChildren call and kept afterwards; null means not loaded yet, an
     * empty array means no children.
     */
    private StoreFile[]         mChildren;
    
    /**
     * Connection supplied by the caller. When null, each operation acquires its own connection and
     * releases it before returning; when set, it is used but never released here.
     */
    private StoreConnection     mConnection;
    /**
     * Stays NONE for objects loaded by ID or path; changed only by the LocalFile constructor,
     * update and delete.
     */
    private int                 mState = NONE;
    
    // perf measurements
    private int                 mLoadElapsed;
    /**
     * Like mLoadElapsed, each of these holds a duration in microseconds that dump reports only
     * when it is above zero.
     */
    private int                 mCreateElapsed;
    private int                 mUpdateElapsed;
    private int                 mDeleteElapsed;
    private int                 mPathElapsed;
    private int                 mParentElapsed;
    private int                 mChildrenElapsed;
    
    // object states
    private static final int    NONE        = 0;
    /**
     * isCreated, isModified and isDeleted compare mState against these values, so only the most
     * recent operation is visible.
     */
    private static final int    CREATED     = 1;
    private static final int    MODIFIED    = 2;
    private static final int    DELETED     = 3;
    
    /** load from storage by ID of existing file */
    public StoreFile(int id, StoreConnection connection) throws StoreException
    {
        // Zero and negative IDs are rejected before any connection is acquired, so nothing needs
        // releasing.
        if (id <= 0)
            throw new IllegalArgumentException("ID is invalid");
        
        mID = id;
        // mConnection keeps the caller's value, possibly null, while the local variable may be
        // replaced by an acquired connection; the finally block tests mConnection to decide
        // whether this constructor owns the connection.
        mConnection = connection;
        
        if (connection == null)
        {
            connection = Store.acquireConnection(true);
        }
        
        try
        {
            // The status returned by the load call is handed to StatusDecoder.toException; this is
            // how store failures leave the constructor.
            StatusDecoder.toException(_loadFromID(connection.getHandle()));
        }
        finally
        {
            if (mConnection == null)
            {
                // Released only when this constructor acquired it, and even when the load threw; a
                // caller's connection stays open for the caller.
                connection.release();
            }
        }
    }
    
    /** load from storage by path of existing file */
    public StoreFile(String path, StoreConnection connection) throws StoreException
    {
        if (path == null)
            throw new IllegalArgumentException("path is null");
        
        // Set before loading, so a later getPath returns it without asking the store.
        mPath = path;
        mConnection = connection;
        
        if (connection == null)
        {
            connection = Store.acquireConnection(true);
        }
        
        try
        {
            StatusDecoder.toException(_loadFromPath(connection.getHandle()));
            
            if (isDirectory())
            {
                // Only directories are mapped, because PathCache is used to resolve a child's
                // parent path to the parent ID and back.
                PathCache.addMapping(mPath, mID);
            }
        }
        finally
        {
            if (mConnection == null)
            {
                connection.release();
            }
        }
    }
    
    /**
     * create new StoreFile from LocalFile
     */
    public StoreFile(LocalFile file, StoreConnection connection) throws StoreException
    {
        if (file == null)
            throw new IllegalArgumentException("LocalFile is null");
        
        mConnection = connection;
        
        // All attributes are copied before the root check below, because getParentID needs mPath
        // to look the parent up in PathCache.
        mPath       = file.getPath();
        mName       = file.getName();
        mSize       = file.getSize();
        mFlags      = file.getFlags();
        mCreated    = file.getCreatedTime();
        mModified   = file.getModifiedTime();
        mPath       = file.getPath();
        mMimeType   = file.getMimeType();
        
        // entries directly below the root must not have a size
        if (getParentID() == 1 && mSize > 0)
        {
            ContentManager.log.error(mPath + " should never have a size > 0... is there a dot-file in the root?");
            // Thrown before a connection is acquired, so nothing is written to the store for a
            // rejected entry.
            throw new StoreException(StatusCodes.STORE_ERR_FSIL, "filesystem root is corrupted");
        }
        
        if (connection == null)
        {
            connection = Store.acquireConnection(true);
        }
        
        try
        {
            StatusDecoder.toException(_create(connection.getHandle()));
            
            // Reached only if the status check above did not throw, so a failed create leaves the
            // state NONE and nothing is cached.
            mState = CREATED;
            
            CacheManager.cache(this);
            
            if (isDirectory())
            {
                PathCache.addMapping(mPath, mID);
            }

        }
        finally
        {
            if (mConnection == null)
            {
                connection.release();
            }
        }
    }
    
    /**
     * Used by getChildren to pass a parent's connection on to each child, so later calls on the
     * child reuse it instead of acquiring their own.
     */
    public void setConnection(StoreConnection connection)
    {
        mConnection = connection;
    }
    
    public int getID()
    {
        return mID;
    }
    
    /**
     * special case for root: returns 0
     */
    public int getParentID() throws StoreException
    {
        // check if value has been cached, or pull from path cache
        if (mParentID == -1)
        {
            // A result of 0 from PathCache is treated as a miss, and the parent ID is then loaded
            // from the store.
            int id = 0;
            
            // if this file doesn't have a path set, then its parent's ID
            // will have to be looked up the slow way
            if (mPath != null)
            {
                id = PathCache.getID(FileUtils.getParentPath(mPath));
            }
            
            if (id != 0)
            {
                // Kept in mParentID so later calls return at once, without PathCache or the store.
                mParentID = id;
            }
            else
            {
                // caller should never ask for parent ID on a file that's been deleted
                if (mState == DELETED)
                    throw new IllegalStateException("file was deleted");
                
                DEBUG.timer();
                
                // just load the parent ID
                StoreConnection connection = mConnection;
                
                if (connection == null)
                {
                    connection = Store.acquireConnection(true);
                }
                
                try
                {
                    // mParentID is read right after this call, so the load is relied on to fill
                    // it.
                    StatusDecoder.toException(_loadParentID(connection.getHandle()));
                    if (mPath != null)
                    {
                        // Records the parent directory's path-to-ID mapping, so siblings with the
                        // same parent path can resolve their parent ID from PathCache.
                        PathCache.addMapping(FileUtils.getParentPath(mPath), new Integer(mParentID));
                    }
                }
                finally
                {
                    if (mConnection == null)
                    {
                        connection.release();
                    }
                }
            }
        }
        
        return mParentID;
    }
    
    /**
     * full path, including the file name
     */
    @Override
    public String getPath() throws StoreException
    {
        // only retrieve path if not already set (e.g. in LocalFile)
        if (mPath == null)
        {
            // if parent is root dir, then we know exactly what our path should be...
            if (getParentID() == 0)
            {
                // A parent ID of 0 means the entry sits at the root, so its path is its bare name,
                // with no separator joined on.
                mPath = mName;
                
                return mPath;
            }
            else
            {
                // On a hit, the cached parent path is joined with "/" and the name: for parent
                // path "/docs" and name "a.txt" this gives "/docs/a.txt".
                String parentPath = PathCache.getPath(getParentID());
                if (parentPath != null)
                {
                    // found in cache, no need to hit store
                    mPath = parentPath + "/" + mName;
                }
                else
                {
                    // caller should never ask for path on a file that's been deleted
                    if (mState == DELETED)
                        throw new IllegalStateException("file was deleted");
                    
                    StoreConnection connection = mConnection;
                    
                    if (connection == null)
                    {
                        connection = Store.acquireConnection(true);
                    }
                    
                    try
                    {
                        // mPath is read right after this call, so the load is relied on to set it.
                        StatusDecoder.toException(_loadPath(connection.getHandle()));
                    }
                    finally
                    {
                        if (mConnection == null)
                        {
                            connection.release();
                        }
                    }
                    
                    if (isDirectory())
                    {
                        PathCache.addMapping(mPath, mID);
                    }
                    // mParentID is already known here because getParentID ran above, so both this
                    // entry (if a directory) and its parent can be resolved from PathCache later.
                    PathCache.addMapping(FileUtils.getParentPath(mPath), mParentID);
                }
            }
        }
        
        return mPath;
    }
    
    /**
     * if the file is not a directory, or has no children in the store,
     * will always return a zero-length array
     */
    public StoreFile[] getChildren() throws StoreException
    {
        // The array is cached after the first call and never reloaded, so children added to the
        // store later are not seen through this object.
        if (mChildren == null)
        {
            // Checked first, before getPath or any store access runs on a deleted entry.
            if (mState == DELETED)
                throw new IllegalStateException("file was deleted");
            
           try
            {
                // getPath may itself hit the store; it runs before the directory check because the
                // path decides the special case below.
                String path  = getPath();

                if (!isDirectory())
                {
                    // file has no children
                    mChildren = new StoreFile[0];
                }
                else if (path.startsWith("/removable0/db"))
                {
                    // children below this directory are never loaded
                    mChildren = new StoreFile[0];
                }
                else
                {
                    StoreConnection connection = mConnection;
                    
                    if (connection == null)
                    {
                        connection = Store.acquireConnection(true);
                    }
                    
                    try
                    {
                        // mChildren is read right after this call, so the load is relied on to
                        // fill it.
                        StatusDecoder.toException(_loadChildren(connection.getHandle()));
                        
                        // Children inherit the connection only when the caller supplied one. An
                        // acquired connection is released at the end of this call, so handing it
                        // on would leave children holding a released connection.
                        if (mConnection != null)
                        {
                            for (int i = 0; i < mChildren.length; i++)
                            {
                                mChildren[i].setConnection(mConnection);
                            }
                        }
                    }
                    finally
                    {
                        if (mConnection == null)
                        {
                            connection.release();
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                throw e;
            }
        }
        
        return mChildren;
    }
    
    /**
     * Updates flags, size, created and modified times (only where the given
     * values are positive) and the mime type, then writes them to the store.
     */
    public void update(LocalFile file) throws StoreException
    {
        if (file == null)
            throw new IllegalArgumentException("LocalFile is null");
        
        // A deleted entry cannot be updated; the check comes before the root check, which may load
        // the parent ID.
        if (mState == DELETED)
            throw new IllegalStateException("file was deleted");
        
        // entries directly below the root must not have a size
        if (getParentID() == 1 && file.getSize() > 0)
        {
            ContentManager.log.error(file.getPath() + " should never have a size > 0... is there a dot-file in the root?");
            throw new StoreException(StatusCodes.STORE_ERR_FSIL, "filesystem root is corrupted");
        }
        
        // only positive values overwrite the current ones
        int flags = file.getFlags();
        if (flags > 0)
        {
            mFlags = flags;
        }
        
        int size = file.getSize();
        // For example, a LocalFile reporting size 0 keeps the current size, while size 512
        // replaces it.
        if (size > 0)
        {
            mSize = size;
        }
        
        long created = file.getCreatedTime();
        if (created > 0)
        {
            mCreated = created;
        }
        
        long modified = file.getModifiedTime();
        if (modified > 0)
        {
            mModified = modified;
        }
        
        // Unlike the fields above, the mime type is always replaced, even when the LocalFile
        // returns null.
        mMimeType   = file.getMimeType();

        StoreConnection connection = mConnection;
        
        if (connection == null)
        {
            connection = Store.acquireConnection(true);
        }
        
        try
        {
            // The in-memory fields are already changed when this write runs; mState and
            // CacheManager are updated only if the write succeeds.
            StatusDecoder.toException(_update(connection.getHandle()));
            
            mState = MODIFIED;
            
            CacheManager.cache(this);
        }
        finally
        {
            if (mConnection == null)
            {
                connection.release();
            }
        }
    }
    
    /**
     * Deletes this file; a directory is deleted together with all of its children.
     * Content listeners are notified for each deleted file once the store is ready.
     */
    public void delete() throws StoreException
    {
        // A second delete is refused rather than sent to the store again.
        if (mState == DELETED)
            throw new IllegalStateException("file was deleted");
        
        StoreConnection connection = mConnection;
        
        if (connection == null)
        {
            connection = Store.acquireConnection(true);
        }
        
        try
        {
            // collect the children first:
            // to get the children of a folder via getChildren() it must not have been deleted from the store yet
            LinkedList<StoreFile> list   = new LinkedList<StoreFile>();
            
            // walk the tree: plain files are deleted right away, directories are
            // queued and deleted afterwards, deepest first
            if (isDirectory())
            {
                LinkedList<StoreFile> queue  = new LinkedList<StoreFile>();
                
                queue.add(this);
                
                while (queue.size() > 0)
                {
                    // Breadth-first walk: each directory is taken from the front, and its
                    // subdirectories are appended to the back.
                    StoreFile file = queue.removeFirst();
                    StoreFile[] children = file.getChildren();
                    
                    ContentManager.log.debug("deleting " + children.length + " children");
    
                    for (int i = 0; i < children.length; i++)
                    {
                        StoreFile child     = children[i];
                        
                        if (child.isDirectory())
                        {
                            queue.addLast(child);
                        }
                        else
                        {
                            // Plain files delete themselves at once through the recursive call,
                            // which uses the child's own connection or acquires one.
                            child.delete();
                        }
                    }
                    
                    // addFirst reverses the visiting order, so deeper directories come first and
                    // this directory comes last; for /a containing /a/b the loop below deletes b,
                    // then a.
                    list.addFirst(file);
                }
            }
            else
            {
                list.add(this);
            }
            
            // actually delete the files 
            for (StoreFile file : list)
            {
                // Each listed directory is deleted through this call's connection, after its files
                // are already gone.
                StatusDecoder.toException(file._delete(connection.getHandle()));
                // Entries are marked one by one, so if a later delete throws, the earlier ones
                // stay DELETED and the rest keep their state.
                file.mState = DELETED;

                // Listeners hear of each deleted entry only while the store reports ready; at
                // other times deletes are not announced.
                if (ContentManager.isStoreReady())
                {
                    ContentManager.notifyContentListeners(file);
                }
            }
            
        }
        finally
        {
            if (mConnection == null)
            {
                connection.release();
            }
        }
    }
    
    /**
     * Only the last operation counts: a created file that is then updated reports isModified and
     * no longer isCreated.
     */
    public boolean isCreated()
    {
        return mState == CREATED;
    }
    
    public boolean isDeleted()
    {
        return mState == DELETED;        
    }
    
    public boolean isModified()
    {
        return mState == MODIFIED;                
    }

    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        
        s.append("StoreFile: [");
        s.append("name='" + mName + "'");
        s.append(", id=" + mID);
        s.append(", parent=" + mParentID);
        s.append(", mime=" + mMimeType);
        // Flags are shown in binary, so flags 5 prints as flags=101; parent prints -1 if
        // getParentID was never called.
        s.append(", flags=" + Integer.toBinaryString(mFlags));
        s.append(", size=" + mSize);
        s.append(", created=" + mCreated);
        s.append(", modified=" + mModified);
        s.append("]");
        
        return s.toString();
    }
    
    // for dumping perf profile/metrics
    public void dump()
    {
        ContentManager.log.info("" + this);
        // Durations are integer-divided, so 2500000us prints as 2500ms and 2s.
        if (mLoadElapsed > 0)
        {
            ContentManager.log.info(" . load object:   " + mLoadElapsed + "us | " + mLoadElapsed / 1000 + "ms | " + mLoadElapsed / 1000 / 1000 + "s");
        }
        if (mCreateElapsed > 0)
        {
            ContentManager.log.info(" . create object: " + mCreateElapsed + "us | " + mCreateElapsed / 1000 + "ms | " + mCreateElapsed / 1000 / 1000 + "s");
        }
        if (mUpdateElapsed > 0)
        {
            ContentManager.log.info(" . update object: " + mUpdateElapsed + "us | " + mUpdateElapsed / 1000 + "ms | " + mUpdateElapsed / 1000 / 1000 + "s");
        }
        if (mDeleteElapsed > 0)
        {
            ContentManager.log.info(" . delete object: " + mDeleteElapsed + "us | " + mDeleteElapsed / 1000 + "ms | " + mDeleteElapsed / 1000 / 1000 + "s");
        }
        if (mPathElapsed > 0)
        {
            ContentManager.log.info(" . load path:     " + mPathElapsed + "us | " + mPathElapsed / 1000 + "ms | " + mPathElapsed / 1000 / 1000 + "s");
        }
        if (mParentElapsed > 0)
        {
            ContentManager.log.info(" . load parent:   " + mParentElapsed + "us | " + mParentElapsed / 1000 + "ms | " + mParentElapsed / 1000 / 1000 + "s");
        }
        if (mChildrenElapsed > 0)
        {
            ContentManager.log.info(" . load children: " + mChildrenElapsed + "us | " + mChildrenElapsed / 1000 + "ms | " + mChildrenElapsed / 1000 / 1000 + "s");
        }
        
        ContentManager.log.info("path: '" + mPath + "'");
        
        // Recurses only into children already loaded, so dumping never triggers a store call.
        if (mChildren != null)
        {
            ContentManager.log.info("start children - - - - -");
            for (int i = 0; i < mChildren.length; i++)
            {
                mChildren[i].dump();
            }
            ContentManager.log.info("end children - - - - -");
        }
    }
//XXX: this doesn't check all fields... only size, modified and created
    boolean matches(LocalFile file)
    {
        if (file == null)
            throw new IllegalArgumentException("LocalFile is null");
        
        return mSize == file.getSize() &&
                mModified == file.getModifiedTime() &&
                mCreated == file.getCreatedTime();
    }
    
    private int _loadFromPath(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _loadFromID(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _create(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _update(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _delete(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _loadPath(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _loadParentID(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
    
    private int _loadChildren(int connectionHandle)
    {
        throw new UnsupportedOperationException("no simulator implementation");
    }
}
