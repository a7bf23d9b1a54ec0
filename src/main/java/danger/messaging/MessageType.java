package danger.messaging;

/** 
 * This class represents all permissable message types for a
 * message. Since one may wish to force a Listener to only receive
 * events for certain message types, we must make this class 
 * available to clients in order to specify message type filters.

 * @see ListenerSpecification#matches(Message)
 * @see ListenerSpecification#setMessageTemplate(Message)
 */
public enum MessageType {
    ANY,
    INCOMING,
    OUTGOING,
    MISSED,
    DELETED,
    BULK_DELETED,
    DELIVERY_REPORT,
    RETRY_FAIL,
    STATUS_UPDATE,
    MY5_WELCOME,
    MY5_NOTIFICATION,
    MY5_OTHER,
    UNKNOWN;

    public static MessageType get(int ordinal)
    {
        MessageType[] allValues = values();
        // Enum's are zero-based
        if (ordinal > 0 && ordinal < allValues.length)
        {
            return allValues[ordinal];
        }
        // Value not found, default to ANY
        return ANY;
    }

}
