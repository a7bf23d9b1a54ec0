package danger.media;

/**
 * MediaFormatException is thrown by the playback system
 * when it encounters any exceptional condition with the format
 * of some media.
 */
public class MediaFormatException extends PlayableMediaException
{
    public MediaFormatException()
    {
    }
    
    public MediaFormatException(String message)
    {
        super(message);
    }
}
