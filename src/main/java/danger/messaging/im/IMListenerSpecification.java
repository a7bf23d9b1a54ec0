package danger.messaging.im;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageType;

/**
 * Defines the listener and filter for a listener for IM messages.
 * <p>
 * IM addresses have no consistently enforced domain format, each
 * service provider protects and maintains control over its own
 * namespace. For this reason no pattern matching is supported in the
 * address.
 *
 *
 * @see ListenerSpecification
 *
 * @hide Originally for internal use only
 */
public class IMListenerSpecification extends ListenerSpecification
    implements Comparable {



    public IMListenerSpecification(int eventType, Listener listener ) {
        // MessageType.ANY with null senders and recipients means matches can return true only for
        // BULK_DELETED messages, because both address checks stay false.
        this(eventType, listener, MessageType.ANY, null, null);

    }


    /**
     * Constructs a new IMListenerSpecification object for filtering
     * of messages based on the providers addresses,
     * the type of message, and the addressing of the messages.
     *
     * @param eventType  the passed in type, for example EVENT_MESSAGE
     * @param listener   the listener object to notify
     * @param senders the sender addresses to match, or null if not
     *     to be used for matching
     * @param recipients the recipient addresses to match, or null
     *     if not to be used for matching
     */
    public IMListenerSpecification(int eventType, Listener listener,
                                   Address[] senders, Address[] recipients ) {
        this(eventType, listener, MessageType.ANY, senders, recipients);

    }


    /**
     * Constructs a new IMListenerSpecification object for filtering
     * for messages that match a certain MessageType.
     *
     * @param eventType  the passed in type, for example EVENT_MESSAGE
     * @param listener   the listener object to notify
     * @param type what type of updates to filter, for example all
     *      or just incoming messages.
     */
    public IMListenerSpecification(int eventType, Listener listener,
                                   MessageType type )
    {
        this(eventType, listener, type, null, null);
    }

    /**
     * Constructs a new IMListenerSpecification object for filtering
     * for messages that match a certain MessageType.
     *
     * @param eventType  the passed in type, for example EVENT_MESSAGE
     * @param listener   the listener object to notify
     * @param type what type of updates to filter, for example all
     *      or just incoming messages.
     * @param senders the sender addresses to match, or null if not
     *     to be used for matching
     * @param recipients the recipient addresses to match, or null
     *     if not to be used for matching
     */
    public IMListenerSpecification(int eventType, Listener listener,
                                   MessageType type,
                                   Address[] senders, Address[] recipients )
    {
        this(eventType, 0, 0, listener, type, senders,recipients);
    }

    /**
     * Constructs a new IMListenerSpecification object for filtering
     * messages events by MessageType and accounts.
     *
     * @param eventType  the passed in type, for example EVENT_MESSAGE
     * @param eventWhat  the what parameter for the incoming event
     * @param eventData  the data parameter for the incoming event
     * @param listener   the listener object to notify
     * @param type what type of updates to filter, for example all
     *      or just incoming messages.
     * @param senders the sender addresses to match with.
     * @param recipients the recipients addresses to match with.
     */
    public IMListenerSpecification(int eventType, int eventWhat,
                                   int eventData, Listener listener,
                                   MessageType type,
                                   Address[] senders, Address[] recipients )
    {

        setEventType(eventType);
        setEventWhat(eventWhat);
        setEventData(eventData);
        setListener(listener);
        // The template is an IMMessage holding the filter addresses. It has no summary and is
        // stamped with the current date.
        setMessageTemplate(new IMMessage(senders, recipients, null, type));
    }

    /**
     * Implementation boolean test to determine if the conditions
     * of interest, expressed by this listener specification, match
     * the given message.
     *
     * @param message the message to test to see if it matches this specification.
     *
     * @return true if this specification matches the passed in message, false otherwise.
     */
    public boolean matches(Message message) {

        if(message == null) return false;
        if(!(message instanceof IMMessage)) return false;

        Message messageTemplate = getMessageTemplate();

        MessageType messageType = message.getType();

        // The type filter is checked first. BULK_DELETED then matches regardless of addresses.
        if(!messageTemplate.typeMatches(messageType)) return false;

        if ( MessageType.BULK_DELETED == messageType ) return true;

        // message type matters to determine if we check recipients or
        // senders
        Address recipients[] = messageTemplate.getRecipients();
        boolean recipientMatches = false;
        // A null template address list never matches, so it does not act as a wildcard.
        if(recipients != null) {
            recipientMatches = message.containsRecipients(recipients);
        }
        // Outgoing messages are matched only on recipients, incoming ones only on senders, as the
        // next checks show.
        if ( MessageType.OUTGOING == messageType ) return recipientMatches;

        Address senders[] = messageTemplate.getSenders();
        boolean senderMatches = false;
        if ( senders != null ) {
            senderMatches = message.containsSenders(senders);
        }

        if ( MessageType.INCOMING == messageType ) return senderMatches;

        if ( (MessageType.STATUS_UPDATE == messageType)
             || (MessageType.ANY == messageType) )
        {
            // For status updates and ANY, a match on either side is enough.
            return senderMatches || recipientMatches ;
        }

        // Any other message type never matches.
        return false;
    }
}
