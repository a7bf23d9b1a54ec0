package danger.media;

/**
 * FileNotFoundException is thrown by the playback system when it
 * cannot locate the requested file.
 */
public class FileNotFoundException extends MediaIOException
{
    /**
     * This is unrelated to java.io.FileNotFoundException; an import of that name would shadow this
     * one.
     */
    public FileNotFoundException()
    {
    }
    
    public FileNotFoundException(String message)
    {
        super(message);
    }
}
