package danger.media;

/**
 * MediaIOException is the parent class for exceptions that may be thrown by the
 * playback system when it encounters an error
 * reading a media file.
 */
public class MediaIOException extends PlayableMediaException
{
    public MediaIOException()
    {
    }

    public MediaIOException(String message)
    {
        super(message);
    }
}
