package danger.media;

/**
 * InvalidLicenseException is thrown by the DRM system
 * when a license is invalid or malformed.
 */
public class InvalidLicenseException extends DRMException
{
    /**
     * LicenseData throws this when the category or the play count or date counts are out of range.
     */
    public InvalidLicenseException()
    {
    }
    
    public InvalidLicenseException(String message)
    {
        super(message);
    }
}
