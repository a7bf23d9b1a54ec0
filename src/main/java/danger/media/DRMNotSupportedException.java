package danger.media;

/**
 * DRMNotSupportedException is thrown by the DRM system
 * to indicate to the playback system that it doesn't support DRM.
 */
public class DRMNotSupportedException extends DRMException
{
    /**
     * Handlers catching DRMException also receive this, so catch it first to treat it apart.
     */
    public DRMNotSupportedException()
    {
    }
    
    public DRMNotSupportedException(String message)
    {
        super(message);
    }
}
