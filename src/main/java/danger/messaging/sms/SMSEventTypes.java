package danger.messaging.sms;

/**
 * SMSEventTypes
 * 
 * Defines the event types that can be registered with the SMSServices
 * class.
 */
public interface SMSEventTypes
{
    /**
     * Constant specifying all incoming server commands such as
     * settings or accounts update.
     */
    public static final int      EVENT_SMS_INCOMING_MY5SERVER_COMMAND = 0x4000;

    /**
     * Constant specifying all outgoing server commands such as
     * settings or accounts update.
     */
    public static final int      EVENT_SMS_OUTGOING_MY5SERVER_COMMAND = 0x3FFF;

    /**
     * Constant specifying all incoming message commands such as incoming message,
     * deletion, and status updates.
     *
     * Integer should be between 0x2000 and 0x3FFF inclusive
     */
    public static final int      EVENT_SMS_INCOMING_MESSAGE_COMMAND   = 0x2000;

    /**
     * Constant specifying all outgoing message commands such as
     * creation, deletion, and update messages.
     *
     * Integer should be between 0x1000 and 0x1FFF inclusive
     */
    public static final int      EVENT_SMS_OUTGOING_MESSAGE_COMMAND   = 0x1FFF;

    /**
     * Constant specifying deletion commands.
     */
    public static final int      EVENT_SMS_DELETED_MESSAGE_COMMAND    = 0x1FFE;
}
