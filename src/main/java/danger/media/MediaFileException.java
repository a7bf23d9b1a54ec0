package danger.media;

/**
 * MediaFileException is thrown by the playback system
 * when it encounters an exceptional condition specific to a media file.
 */
public class MediaFileException extends PlayableMediaException
{
    public MediaFileException()
    {
    }
    
    public MediaFileException(String message)
    {
        super(message);
    }
}
