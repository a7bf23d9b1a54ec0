package danger.media;

/**
 * CorruptFileException is thrown when a media file is found to be corrupt.
 */
public class CorruptFileException extends MediaFileException
{
    /**
     * The no-argument form leaves the detail message null, so a handler should not rely on it.
     */
    public CorruptFileException()
    {
    }
    
    public CorruptFileException(String message)
    {
        super(message);
    }
}
