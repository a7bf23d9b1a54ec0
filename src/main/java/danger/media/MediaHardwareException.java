package danger.media;

/**
 * MediaHardwareException is thrown by the playback system whenever
 * a media cannot be played on a device due to insufficient hardware
 * support.
 */
public class MediaHardwareException extends PlayableMediaException
{
    public MediaHardwareException()
    {
    }
    
    public MediaHardwareException(String message)
    {
        super(message);
    }
}
