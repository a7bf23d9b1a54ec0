package danger.media;

/**
 * UnsupportedCodecException is thrown when the playback system
 * recognizes the requested file's codec as an unsupported codec.
 */
public class UnsupportedCodecException extends MediaFileException
{
    public UnsupportedCodecException()
    {
    }

    public UnsupportedCodecException(String message)
    {
        super(message);
    }
}
