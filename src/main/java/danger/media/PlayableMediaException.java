package danger.media;

/**
 * PlayableMediaException is the parent class for exceptions that may be thrown by the
 * playback system.
 */
public class PlayableMediaException extends RuntimeException
{
    public PlayableMediaException()
    {
    }

    public PlayableMediaException(String message)
    {
        super(message);
    }
}
