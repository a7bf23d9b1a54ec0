/*
 * Collects GPRS error cause codes as package-visible int constants under readable names. The
 * trailing comments give each value in decimal, so 0x19 is 25.
 */
package danger.system.phone;

/**
 *
 * @hide
 */
public class GPRSErrorCauses
{
    static final int LLC_OR_SNDCP_ERROR = 0x19;	// 025
    static final int INSUFFICIENT_RESOURCES = 0x1A;	// 026
    static final int UNKNOWN_OR_MISSING_APN = 0x1B;	// 027
    static final int UNKNOWN_PDP_ADDRESS_OR_TYPE = 0x1C;	// 028
    static final int USER_AUTHENTICATION_FAILED = 0x1D;	// 029
    static final int ACTIVATION_REJECTED_BY_GGSN = 0x1E;	// 030
    static final int ACTIVATION_REJECTED_UNSPECIFIED = 0x1F;	// 031
    static final int SERVICE_OPTION_NOT_SUPPORTED = 0x20;	// 032
    static final int REQUESTED_SERVICE_OPTION_NOT_SUBSCRIBED = 0x21;	// 033
    static final int SERVICE_OPTION_TEMPORARILY_OUT_OF_ORDER = 0x22;	// 034
    static final int NSAPI_ALREADY_USED = 0x23;	// 035
    static final int REGULAR_PDP_CONTEXT_DEACTIVATION = 0x24;	// 036
    static final int QOS_NOT_ACCEPTED = 0x25;	// 037
    static final int NETWORK_FAILURE = 0x26;	// 038
    static final int REACTIVATION_REQUESTED = 0x27;	// 039
    /**
     * This is the only value outside the contiguous range from 0x19 to 0x27.
     */
    static final int SEMANTICALLY_INCORRECT_MESSAGE = 0x5F;	// 095
}
