package danger.video;

/**
 * <P>
 * The root class for all video exceptions
 * </P>
 * 
 * @see VideoManager
 * @see Video
 */
public class VideoException extends Exception 
{    
    /**
     * This is the exception declared by the Video constructors and by VideoManager.createVideo.
     */
    public VideoException() 
    {
        super();
    }
    
    public VideoException(String message) 
    {
        super(message);
    }
}
