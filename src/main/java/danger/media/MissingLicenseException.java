package danger.media;

/**
 * MissingLicenseException is thrown by the DRM system
 * when it encounters an encrypted file for which it
 * does not have a license to unencrypt and play it.
 */
public class MissingLicenseException extends DRMException
{
    public MissingLicenseException()
    {
    }
    
    public MissingLicenseException(String message)
    {
        super(message);
    }
}
