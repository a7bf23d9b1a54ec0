package danger.media;

/**
 * UnsupportedFormatException is thrown when the playback system
 * recognizes the requested file's format as an unsupported format.
 */
public class UnsupportedFormatException extends MediaFileException
{
    public UnsupportedFormatException()
    {
    }
    
    public UnsupportedFormatException(String message)
    {
        super(message);
    }
}
