/*
 * Signals a media I/O failure, optionally carrying a message passed to MediaIOException.
 */
package danger.media;

public class FileInUseException extends MediaIOException
{
    public FileInUseException()
    {
    }
    
    public FileInUseException(String message)
    {
        super(message);
    }
}
