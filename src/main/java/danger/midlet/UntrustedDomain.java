package danger.midlet;

/**
 * An UntrustedDomain is the MIDP Protection Domain for MIDlets that
 * carry no signature (aka "unsigned").
 *
 * @see ProtectionDomain
 */
public final class UntrustedDomain extends ProtectionDomain {
    /**
     * The name of the UntrustedDomain.
     *
     * <p>Value is: <b>{@value danger.midlet.UntrustedDomain#NAME}</b>
     */
    public static final String NAME = "UNTRUSTED";

    UntrustedDomain()
    {
        super(NAME);
    }

    /**
     * Returns the bit mask of settings allowed for the given permission
     * identifier, or 0 if the permission is not granted at all.
     *
     * @see ProtectionDomain#getAllowedSettings
     */
    public int getAllowedSettings(int permission)
    {
        // Identifiers not listed grant nothing. Keep this switch in step with getDefaultSetting.
        switch (permission) {
        case 2:
            return 6;
        case 26:
            return 30;
        case 27:
            return 30;
        case 28:
            return 14;
        case 29:
            return 6;
        case 30:
            return 14;
        case 31:
            return 2;
        case 32:
            return 6;
        case 49:
            return 6;
        case 50:
            return 14;
        }

        return 0;
    }


    /**
     * @see ProtectionDomain#getDefaultSetting
     */
    public int getDefaultSetting(int permission)
    {
        // Same identifiers as getAllowedSettings. Each default is a single bit inside that
        // permission's allowed mask, e.g. 30 allows 14 and defaults to 4.
        switch (permission) {
        case 2:   return 4;
        case 26:  return 8;
        case 27:  return 8;
        case 28:  return 8;
        case 29:  return 4;
        case 30:  return 4;
        case 31:  return 2;
        case 32:  return 4;
        case 49:  return 4;
        case 50:  return 4;
        }

        // Returned only for identifiers that getAllowedSettings answers with 0.
        return -1; // not-applicable
    }
}
