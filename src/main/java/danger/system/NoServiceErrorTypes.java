/*
 * Defines the NoService error codes handled by NoServiceErrorHandler and a debug name for each.
 */
package danger.system;

public interface NoServiceErrorTypes {
    /**
     * Codes run from 0 through 0x15 without gaps, so each one indexes ERROR_NAMES directly. A new
     * code needs its name at the matching position.
     */
    public static final int	NO_ERROR = 0x0;
    public static final int	BROKEN_RADIO = 0x1;
    public static final int	RADIO_OFF = 0x2;
    public static final int	NOT_READY_SIMCARD = 0x3;
    public static final int 	MISSING_SIMCARD = 0x4;
    public static final int 	INVALID_SIMCARD = 0x5;
    public static final int 	NOT_DATA_ENABLED_SIMCARD = 0x6;
    public static final int 	LOCKED_OUT_SIMCARD = 0x7;
    public static final int 	LOCKED_SIMCARD = 0x8;
    public static final int 	RADIO_UNREGISTERED = 0x9;
    public static final int 	RADIO_DATA_UNAVAILABLE = 0xa;
    public static final int	NETWORK_ERROR = 0xb;
    public static final int	SERVICE_NOT_AVAILABLE = 0x0c;
    public static final int	SERVER_ERROR = 0x0d;
    public static final int	NOT_LOGGED_IN = 0x0e;
    public static final int	ACCOUNT_DISABLED = 0x0f;
    public static final int	ROAMING_RADIO_OFF = 0x10;
    public static final int	ROAMING_DATA_OFF = 0x11;
    public static final int	VOICE_CALL_ACTIVE_NO_DATA_ALLOWED = 0x12;
    public static final int	INVALID_APN = 0x13;
    public static final int	NETWORK_AUTHORIZATION_FAILED = 0x14;
    public static final int	INSUFFICIENT_FUNDS = 0x15;

    /**
     * Lies outside the ERROR_NAMES range, so getErrorString returns an empty string for it.
     */
    public static final int 	UNKNOWN_ERROR = -999;
    
    /**
     * Holds twenty-two names, one per code from 0 to 0x15 in the same order; entry 0xa, "no gprs",
     * belongs to RADIO_DATA_UNAVAILABLE.
     */
    public static final String ERROR_NAMES[] =
	{
	    "no error",
	    "broken radio",
	    "radio off",
            "SIM not ready",
            "missing SIM", 
            "invalid SIM",
            "not data enabled SIM",
            "locked out SIM",
            "locked SIM",
            "radio unregistered",
            "no gprs",
	    "generic network error",
            "service unavail",
            "server error",
	    "login deferred",
	    "account disabled",
	    "roaming radio off",
            "roaming data off",
            "in voicecall",
            "Invalid APN",
            "Network auth failed",
            "Insufficient Funds"
	};
}
