package danger.content;

/**
 *  Base of the file objects of the content system: a local filesystem
 *  file (LocalFile) or its entry in the store (StoreFile).  The fields are
 *  filled in by the subclasses as they load.
 */
public abstract class ContentFile
{
    
    /** full path, including the file name */
    protected String    mPath;
    /**
     * The file name only; mPath holds it with its directory.
     */
    protected String    mName;
    protected String    mMimeType;
    /** FsilFlags bits */
    protected int       mFlags;
    protected int       mSize;
    protected long      mCreated;
    protected long      mModified;
    
    
    /**
     *  Return the full path of this file, including its name.
     */
    public String getPath()
        throws StoreException
    {
        // StoreException is part of the signature, so callers must handle it even though this
        // version only returns the field.
        return mPath;
    }
    
    public String getName(){
        return mName;
    }
    
    public String getMimeType(){
        return mMimeType;
    }
    
    public int getFlags(){
        return mFlags;
    }
    
    public int getSize(){
        return mSize;
    }
    
    public long getCreatedTime(){
        return mCreated;
    }
    
    public long getModifiedTime(){
        return mModified;
    }
    
    public boolean isDirectory(){
        // Each test reads one bit of mFlags, so the three are independent of each other.
        return ( mFlags & FsilFlags.FSIL_DIR ) != 0;
    }
    
    public boolean isFile(){
        return ( mFlags & FsilFlags.FSIL_FILE ) != 0;
    }
    
    public boolean isHidden(){
        return ( mFlags & FsilFlags.FSIL_HIDDEN ) != 0;
    }
}
