package danger.media;

/**
 * FilePermissionException is thrown by the playback system when it
 * cannot read the requested file due to permissions requirements.
 */
public class FilePermissionException extends MediaIOException
{
    /**
     * Handlers that catch MediaIOException also catch this unless it is caught first.
     */
    public FilePermissionException()
    {
    }
    
    public FilePermissionException(String message)
    {
        super(message);
    }
}
