package danger.messaging.mms;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageType;

/**
 * MMSListenerSpecification
 *
 * A MMSListenerSpecification implements a specification for receiving
 * MMSMessages.
 */
public class MMSListenerSpecification extends ListenerSpecification
{
    /**
     * When true, a sender or recipient mismatch no longer rejects a message; only the type check
     * in matches still applies.
     */
    private boolean                     mMatchEither;

    /**
     * Constructs a ListenerSpecification that matches all incoming
     * and status update messages.
     *
     * @param eventType the event category to be delivered to the Listener.
     * @param eventWhat the type of event to be delivered to the Listener.
     * @param eventData an extra field to be passed to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     */
    public MMSListenerSpecification(int eventType,
                                    int eventWhat,
                                    int eventData,
                                    Listener listener)
    {
        // Passing null senders and recipients leaves the template without address lists, so
        // matches skips both address checks.
        this(eventType,
             eventWhat,
             eventData,
             listener,
             MessageType.ANY,
             null,
             null,
             false);
    }

    /**
     * Constructs a ListenerSpecification that matches all incoming
     * and status update messages.
     *
     * @param eventType the event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     */
    public MMSListenerSpecification(int eventType, Listener listener)
    {
        this(eventType,
             0,
             0,
             listener,
             MessageType.ANY,
             null,
             null,
             false);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * message type.
     *
     * @param eventType the event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType the type of Message that should be delivered
     * to the listener.
     */
    public MMSListenerSpecification(int eventType,
                                    Listener listener,
                                    MessageType messageType)
    {
        this(eventType,
             0,
             0,
             listener,
             messageType,
             null,
             null,
             false);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * message type, senders and recipients.
     *
     * @param eventType the event category to be delivered to the Listener.
     * @param eventWhat the type of event to be delivered to the Listener.
     * @param eventData an extra field to be passed to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType the type of Message that should be delivered
     * to the listener.
     * @param senders for incoming MMSMessage, the sender list that
     * should count as a match for the Listener.
     * @param recipients for outgoing MMSMessage or status updates, the
     * recipient list that should count as a match for the Listener.
     * @param matchEither if matchEither is true, the senders and
     * recipients are not checked.  If false, then both the senders and
     * recipients must match.
     */
    public MMSListenerSpecification(int           eventType,
                                    int           eventWhat,
                                    int           eventData,
                                    Listener      listener,
                                    MessageType   messageType,
                                    Address[]     senders,
                                    Address[]     recipients,
                                    boolean       matchEither)
    {
        setEventType(eventType);
        setEventWhat(eventWhat);
        setEventData(eventData);
        setListener(listener);

        // The template carries only senders, recipients and type; subject, reference and status
        // stay null because matches compares nothing else.
        setMessageTemplate(new MMSMessage(senders,
                                          recipients,
                                          null,
                                          null,
                                          messageType,
                                          null));
        mMatchEither = matchEither;
    }

    /**
     * Determines whether a message matches the template.
     *
     * @param message is MMSMessage to be tested.
     * @return true if the message matches the listener specification.
     */
    public boolean matches(Message message)
    {
        // The null and type checks come first so that the cast and the template comparisons below
        // never see a foreign message class.
        if ((message == null) || !(message instanceof MMSMessage))
        {
            return false;
        }

        // The cast holds because every constructor of this class installs an MMSMessage template.
        MMSMessage    mailMessageTemplate = (MMSMessage) getMessageTemplate();

        if (!mailMessageTemplate.typeMatches(message.getType()))
        {
            return false;
        }

        // A null sender list in the template means any sender matches. A mismatch is rejected only
        // when mMatchEither is false.
        if (mailMessageTemplate.getSenders() != null &&
            !mailMessageTemplate.containsSenders(message.getSenders()) &&
            !mMatchEither)
        {
            return false;
        }

        // This follows the same rule as the sender check, so with mMatchEither true any message of
        // the right type passes.
        if (mailMessageTemplate.getRecipients() != null &&
            !mailMessageTemplate.containsRecipients(message.getRecipients()) &&
            !mMatchEither)
        {
            return false;
        }

        return true;
    }
}
