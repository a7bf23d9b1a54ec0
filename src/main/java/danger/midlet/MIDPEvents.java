/*
 * Numeric command IDs for MIDP events: negative values between -40000 and -40012, with some of
 * that range unused, plus one positive ID.
 */
package danger.midlet;

// Command IDs for MIDP events.
public interface MIDPEvents {
    int CMD_DONE                    = -40000;
    int CMD_CANCEL                  = -40001;
    int CMD_POPUP_SELECT            = -40002;
    int CMD_SUBSCREEN               = -40003;
    int CMD_DEVICE_SELECT           = -40004;
    int CMD_OVERLAY_TOGGLE          = -40005;
    int CMD_RESTORE_DEFAULTS        = -40006;
    int CMD_CONFLICT_RESOLVED       = -40009;
    int CMD_LIMITED_SECURITY_OK     = -40010;
    int CMD_ALLOW_THIRD_PARTY_TOGGLE= -40012;
    
    
    int CMD_MIDLETS_SECURITY        = 32810;
}
