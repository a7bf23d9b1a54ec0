package danger.media;

/**
 * DRMClockException is thrown by the DRM system when
 * it determines that the system clock of the device has been
 * moved before its last recorded event.
 */
public class DRMClockException extends DRMException
{
    /**
     * This is a DRMException, so a catch of DRMException or PlayableMediaException also catches
     * it.
     */
    public DRMClockException()
    {
    }
    
    public DRMClockException(String message)
    {
        super(message);
    }
}
