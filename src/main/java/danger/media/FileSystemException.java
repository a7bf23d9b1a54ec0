package danger.media;

/**
 * FileSystemException is thrown by the playback system when it encounters
 * a file structure that it cannot resolve.
 */
public class FileSystemException extends MediaIOException
{
    /**
     * This is unchecked and sits under MediaIOException in the hierarchy.
     */
    public FileSystemException()
    {
    }
    
    public FileSystemException(String message)
    {
        super(message);
    }
}
