package danger.media;

/**
 * MediaMemoryException is thrown by the playback system whenever
 * it cannot perform some or all of an operation due to an
 * insufficient amount of available memory.
 */
public class MediaMemoryException extends PlayableMediaException
{
    public MediaMemoryException()
    {
    }
    
    public MediaMemoryException(String message)
    {
        super(message);
    }
}
