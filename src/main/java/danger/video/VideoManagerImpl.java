package danger.video;

/**
 * <P>
 * The abstract root class for the VideoManager implementations.
 * </P>
 *
 * @see VideoManager
 */

abstract class VideoManagerImpl
{
    /**
     * Start up the implementation.
     */
    public abstract void initialize();
    
    /**
     * The VideoManager wrappers check for a null implementation before calling any of these
     * methods.
     */
    public abstract boolean isActive();
    
    public abstract boolean isBuiltIn();
    
    public abstract void setDebugLevel(int level);
    public abstract int getDebugLevel();
    
    /**
     * VideoManager substitutes 0 or "application/unknown" for these when no implementation is
     * installed.
     */
    abstract int getCodecInstalledCount();
    abstract String[] getCodecMimeTypesFromIndex(int index);
    abstract int isCodecSupported(byte[] data);
    abstract String getCodecMimeType(int codecID);
    abstract int findCodecFromMimeType(String id);
}
