package danger.media;

/**
 * DRMException is thrown when the playback system
 * encounters any exceptional conditions
 * from the digital rights management implementation in the
 * runtime system.
 */
public class DRMException extends PlayableMediaException
{
    /**
     * This is unchecked, being a RuntimeException subclass, so callers are not forced to catch it.
     */
    public DRMException()
    {
    }
    
    public DRMException(String message)
    {
        super(message);
    }
}
