package danger.messaging;

/** 
 * This class represents all permissable MessageStatus for a
 * message. Since one may wish to force a Listener to only receive
 * events for certain status changes, we must make this class 
 * available to clients in order to specify message status change filters.

 * @see ListenerSpecification#matches(Message)
 * @see ListenerSpecification#setMessageTemplate(Message)
 */
public enum MessageStatus {

    READ,
    UNREAD,
    PENDING,
    UNKNOWN;

    public static MessageStatus get(int ordinal)
    {
        // Unlike MessageType.get, ordinal 0 (READ) is accepted here.
        MessageStatus[] allValues = values();
        // Enum's are zero-based
        if (ordinal >= 0 && ordinal < allValues.length)
        {
            return allValues[ordinal];
        }
        // Value not found, default to UNKNOWN
        return UNKNOWN;
    }
}
