package danger.messaging.phone;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageType;

/**
 * PhoneListenerSpecification
 *
 * A PhoneListenerSpecification implements a specification for receiving
 * Phone Messages.
 */
public class PhoneListenerSpecification extends ListenerSpecification
{
    /**
     * Constructs a ListenerSpecification that matches all incoming
     * and status update messages.
     *
     * @param eventType the event category to be delivered to the Listener.
     * @param eventWhat the event-type to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     */
    public PhoneListenerSpecification(int            eventType,
                                      int            eventWhat,
                                      Listener       listener)
    {
        // Without eventData this defaults to 0, and null address lists mean no sender or recipient
        // filtering.
        this(eventType,
             eventWhat,
             0,
             listener,
             MessageType.ANY,
             null,
             null);
    }

    /**
     * Constructs a ListenerSpecification that matches all incoming
     * and status update messages.
     *
     * @param eventType the event category to be delivered to the Listener.
     * @param eventWhat the event-type to be delivered to the Listener.
     * @param eventData an extra field to be passed to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     */
    public PhoneListenerSpecification(int            eventType,
                                      int            eventWhat,
                                      int            eventData,
                                      Listener       listener)
    {
        this(eventType,
             eventWhat,
             eventData,
             listener,
             MessageType.ANY,
             null,
             null);
    }

    /**
     * Constructs a ListenerSpecification that matches all incoming
     * and status update messages.
     *
     * @param eventType the event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     */
    public PhoneListenerSpecification(int             eventType,
                                      Listener        listener)
    {
        this(eventType,
             0,
             0,
             listener,
             MessageType.ANY,
             null,
             null);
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
    public PhoneListenerSpecification(int             eventType,
                                      Listener        listener,
                                      MessageType     messageType)
    {
        this(eventType,
             0,
             0,
             listener,
             messageType,
             null,
             null);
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
     * @param senders the sender list that should count as a match
     * for the Listener.
     * @param recipients the recipient list that should count as a match
     * for the Listener.
     */
    public PhoneListenerSpecification(int           eventType,
                                      int           eventWhat,
                                      int           eventData,
                                      Listener      listener,
                                      MessageType   messageType,
                                      Address[]     senders,
                                      Address[]     recipients)
    {
        setEventType(eventType);
        setEventWhat(eventWhat);
        setEventData(eventData);
        setListener(listener);

        // The template holds only senders, recipients and type, which is exactly what matches and
        // equals compare.
        setMessageTemplate(new PhoneMessage(senders,
                                            recipients,
                                            messageType));
    }

    /**
     * Determines whether a message matches the template.
     *
     * @param message is PhoneMessage to be tested.
     * @return true if the message matches the listener specification.
     */
    public boolean matches(Message    message)
    {
        // Non-phone messages never match, so the cast below is safe.
        if ((message == null) || !(message instanceof PhoneMessage))
        {
            return false;
        }

        PhoneMessage    phoneMessageTemplate = (PhoneMessage) getMessageTemplate();

        if (!phoneMessageTemplate.typeMatches(message.getType()))
        {
            return false;
        }
        // Unlike MMS, there is no either flag here: every non-null address list in the template
        // must be contained in the message.
        if (phoneMessageTemplate.getSenders() != null &&
            !phoneMessageTemplate.containsSenders(message.getSenders()))
        {
            return false;
        }
        if (phoneMessageTemplate.getRecipients() != null &&
            !phoneMessageTemplate.containsRecipients(message.getRecipients()))
        {
            return false;
        }
        return true;
    }

    /**
     * Compares two ListenerSpecifications for ordering
     *
     * @param obj the object to be compared.
     * @return a negative integer, zero, or a positive integer as this object
     *          is less than, equal to, or greater than the specified object.
     *
     * @throws ClassCastException if the specified object's type prevents it
     *         from being compared to this Object.
     */
    public int compareTo(Object obj)
    {
        // Equal specifications compare as 0. Otherwise the order is by event type alone, so two
        // unequal specifications with the same event type also give 0. A non-phone object throws
        // ClassCastException.
        if (equals(obj))
        {
            return 0;
        }
        // Plain subtraction can overflow for event types of opposite sign and large magnitude, for
        // example Integer.MAX_VALUE minus -1.
        return this.getEventType() - ((PhoneListenerSpecification) obj).getEventType();
    }

    /**
     * Compares two ListenerSpecifications for equality
     *
     * @param obj the object to be compared.
     * @return true if the object is equal to this one.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        PhoneListenerSpecification tmp = (PhoneListenerSpecification)obj;

        if (this.getEventType() != tmp.getEventType())
        {
            return false;
        }

        PhoneMessage phoneMsgTemplate     = (PhoneMessage) this.getMessageTemplate();
        PhoneMessage tmpPhoneMsgTemplate  = (PhoneMessage) tmp.getMessageTemplate();

        // This uses typeMatches, not equality, so a template whose type matches broadly can equal
        // a narrower one. Equality is therefore not guaranteed to be symmetric.
        if (!phoneMsgTemplate.typeMatches(tmp.getMessageTemplate().getType()))
        {
            return false;
        }
        // Containment is checked one way only, from this template toward the other, so a null list
        // here accepts any list there.
        if (phoneMsgTemplate.getSenders() != null &&
            !phoneMsgTemplate.containsSenders(tmpPhoneMsgTemplate.getSenders()))
        {
            return false;
        }
        if (phoneMsgTemplate.getRecipients() != null &&
            !phoneMsgTemplate.containsRecipients(tmpPhoneMsgTemplate.getRecipients()))
        {
            return false;
        }

        Listener  listener = this.getListener();

        // Listeners are compared null-safely; two specifications with no listener are equal if all
        // else matches.
        return listener == null ? tmp.getListener() == null : listener.equals(tmp.getListener());
    }
}
