package danger.media;

/**
 * DRMSystemException is thrown
 * when an exceptional condition occurs from the digital rights  
 * management implementation in the runtime system that has
 * nothing to do with a license, but rather with the DRM
 * system itself.
 */
public class DRMSystemException extends DRMException
{
    /**
     * Catch this before DRMException when a system fault must be told apart from a license
     * problem.
     */
    public DRMSystemException()
    {
    }
    
    public DRMSystemException(String message)
    {
        super(message);
    }
}
