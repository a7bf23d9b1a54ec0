package danger.messaging.sms;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 * SMSListenerSpecification
 *
 * SMSListenerSpecification is used to specify the particular messages,
 * their type, category, and senders or recipients, at which the
 * listener will be notified with one or more Java Events.
 */
public class SMSListenerSpecification extends ListenerSpecification
  implements Comparable
{
    /**
     * This is the specification's own debug flag, separate from any message's flag. It is off by
     * default, and it only controls log output.
     */
    private boolean mDebug = false;

    /**
     * Constructs a ListenerSpecification that matches any message type
     * and status.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     */
    public SMSListenerSpecification(int eventType,
                                    Listener listener)
    {
        // MessageStatus.UNKNOWN and null address and port values leave every optional filter
        // unset.
        this(eventType,
             0,
             0,
             listener,
             MessageType.ANY,
             MessageStatus.UNKNOWN,
             null,
             null,
             null);
    }

    /**
     * Constructs a ListenerSpecification that matches any message type
     * and status.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param eventWhat the Java event-type to be delivered to the Listener.
     * @param eventData an extra Java event opaque data field to be passed
     * to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     */
    public SMSListenerSpecification(int eventType,
                                    int eventWhat,
                                    int eventData,
                                    Listener listener)
    {
        this(eventType,
             eventWhat,
             eventData,
             listener,
             MessageType.ANY,
             MessageStatus.UNKNOWN,
             null,
             null,
             null);
    }

    /**
     * Constructs a ListenerSpecification that matches the given message type
     * and status.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType is the MessageType that specifies what type of messages
     * to listener for and be notified of (useful for incoming messages only)
     * @param messageStatus specifies the status that specifies what type of messages
     * to listener for and be notified of.
     */
    public SMSListenerSpecification(int eventType,
                                    Listener listener,
                                    MessageType messageType,
                                    MessageStatus messageStatus)
    {
        this(eventType,
             0,
             0,
             listener,
             messageType,
             messageStatus,
             null,
             null,
             null);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * sender address.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param address is the address to filter given listener for.
     */
    public SMSListenerSpecification(int eventType,
                                    Listener listener,
                                    Address  address)
    {
        this(eventType,
             0,
             0,
             listener,
             MessageType.ANY,
             MessageStatus.UNKNOWN,
             address,
             null,
             null);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * message type, status and sender address.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType is the MessageType that specifies what type of messages
     * to listener for and be notified of (useful for incoming messages only)
     * @param messageStatus specifies the status that specifies what type of messages
     * to listener for and be notified of.
     * @param address is the address to filter given listener for.
     */
    public SMSListenerSpecification(int eventType,
                                    Listener listener,
                                    MessageType messageType,
                                    MessageStatus messageStatus,
                                    Address  address)
    {
        this(eventType,
             0,
             0,
             listener,
             messageType,
             messageStatus,
             address,
             null,
             null);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * UDH parts.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType is the MessageType that specifies what type of messages
     * to listener for and be notified of (useful for incoming messages only)
     * @param messageStatus specifies the status that specifies what type of messages
     * to listener for and be notified of.
     * @param sourcePort is the UDH source port in SMSMessage that listener needs
     * to register for or can be left null to stay un-matched.
     * @param destinationPort is the UDH destination port in SMSMessage that listener needs to
     * register for or can be left null to stay un-matched.
     */
    public SMSListenerSpecification(int eventType,
                                    Listener listener,
                                    MessageType messageType,
                                    MessageStatus messageStatus,
                                    Integer sourcePort,
                                    Integer destinationPort)
    {
        this(eventType,
             0,
             0,
             listener,
             messageType,
             messageStatus,
             null,
             sourcePort,
             destinationPort);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * message type, category, status, UDH parts, and sender.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType is the MessageType that specifies what type of messages
     * to listener for and be notified of (useful for incoming messages only)
     * @param messageStatus specifies the status that specifies what type of messages
     * to listener for and be notified of.
     * @param address is the sender address to filter given listener for.
     * If you pass null, then no check is made for senders matches.
     * @param sourcePort is the UDH source port in SMSMessage that listener needs
     * to register for or can be left null to stay un-matched.
     * @param destinationPort is the UDH destination port in SMSMessage that listener needs to
     * register for or can be left null to stay un-matched.
     */
    public SMSListenerSpecification(int eventType,
                                    Listener listener,
                                    MessageType messageType,
                                    MessageStatus messageStatus,
                                    Address  address,
                                    Integer  sourcePort,
                                    Integer  destinationPort)
    {
        this(eventType,
             0,
             0,
             listener,
             messageType,
             messageStatus,
             address,
             sourcePort,
             destinationPort);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * control bits, message type, category, status, UDH parts, and sender.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param eventWhat the Java event-type to be delivered to the Listener.
     * @param eventData an extra Java event opaque data field to be passed
     * to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType is the MessageType that specifies what type of messages
     * to listener for and be notified of (useful for incoming messages only)
     * @param messageStatus specifies the status that specifies what type of messages
     * to listener for and be notified of.
     * @param address is the sender address to filter given listener for.
     * If you pass null, then no check is made for senders matches.
     * @param sourcePort is the UDH source port in SMSMessage that listener needs
     * to register for or can be left null to stay un-matched.
     * @param destinationPort is the UDH destination port in SMSMessage that listener needs to
     * register for or can be left null to stay un-matched.
     */
    public SMSListenerSpecification(int eventType,
                                    int eventWhat,
                                    int eventData,
                                    Listener listener,
                                    MessageType messageType,
                                    MessageStatus messageStatus,
                                    Address  address,
                                    Integer  sourcePort,
                                    Integer  destinationPort)
    {
        // A single address becomes a one-element sender list; a null address leaves senders null,
        // so sender checks are skipped.
        Address[]    senders = null;

        if (address != null)
        {
            senders = new Address[1];

            senders[0] = address;
        }

        setEventType(eventType);
        setEventWhat(eventWhat);
        setEventData(eventData);
        setListener(listener);

        // Recipients are always null in this form, so outgoing messages always pass the recipient
        // check.
        SMSMessage   msgTemplate = new SMSMessage(senders,
                                                  null,
                                                  messageType,
                                                  messageStatus,
                                                  sourcePort,
                                                  destinationPort);

        setMessageTemplate(msgTemplate);
    }

    /**
     * Constructs a ListenerSpecification that matches the given recipient
     * or senders address(es).
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType is the MessageType that specifies what type of messages
     * to listener for and be notified of (useful for incoming messages only)
     * @param messageStatus specifies the status that specifies what type of messages
     * to listener for and be notified of.
     * @param senders is an array of addresses that will be matched as senders.
     * @param recipients is an array of addresses that will be matched as recipients.
     */
    public SMSListenerSpecification(int eventType,
                                    Listener listener,
                                    MessageType messageType,
                                    MessageStatus messageStatus,
                                    Address[]  senders,
                                    Address[]  recipients)
    {
        this(eventType,
             0,
             0,
             listener,
             messageType,
             messageStatus,
             senders,
             recipients);
    }

    /**
     * Constructs a ListenerSpecification that matches the given
     * message type, category, status, and senders or recipients.
     *
     * @param eventType the Java event category to be delivered to the Listener.
     * @param eventWhat the Java event-type to be delivered to the Listener.
     * @param eventData an extra Java event opaque data field to be passed
     * to the Listener.
     * @param listener the Listener to which the matched events are
     * delivered.
     * @param messageType is the MessageType that specifies what type of messages
     * to listener for and be notified of (useful for incoming messages only)
     * @param messageStatus specifies the status that specifies what type of messages
     * to listener for and be notified of.
     * @param senders is an array of addresses that will be matched as senders.
     * @param recipients is an array of addresses that will be matched as recipients.
     */
    public SMSListenerSpecification(int eventType,
                                    int eventWhat,
                                    int eventData,
                                    Listener     listener,
                                    MessageType  messageType,
                                    MessageStatus messageStatus,
                                    Address[]    senders,
                                    Address[]    recipients)
    {
        setEventType(eventType);
        setEventWhat(eventWhat);
        setEventData(eventData);
        setListener(listener);

        // This form sets no ports, so the port checks in matches are skipped.
        SMSMessage    msgTemplate = new SMSMessage(senders,
                                                   recipients,
                                                   null,
                                                   messageType,
                                                   messageStatus);
        setMessageTemplate(msgTemplate);
    }

    /**
     * Returns source port that could be null.
     *
     * @return returns source port being matched on in this listener spec.
     */
    public Integer        getSourcePort()
    {
        // The cast holds because every constructor installs an SMSMessage template.
        SMSMessage msgTemplate = (SMSMessage)getMessageTemplate();

        return msgTemplate.getSourcePort();
    }

    /**
     * Returns destination port that could be null.
     *
     * @return returns destination port being matched on in this listener spec.
     */
    public Integer        getDestinationPort()
    {
        SMSMessage msgTemplate = (SMSMessage)getMessageTemplate();

        return msgTemplate.getDestinationPort();
    }

    /**
     * Determines if a given SMSMessage matches the listener spec.
     *
     * @param newMessage is Message to be matched.
     * @return true if the message matches the listener specification.
     */
    public boolean matches(Message newMessage)
    {
        // Only SMS messages, including delivery reports, can match.
        if (newMessage == null || !(newMessage instanceof SMSMessage))
        {
            return false;
        }

        SMSMessage  message  = (SMSMessage) newMessage;
        SMSMessage  smsMsgTemplate = (SMSMessage) getMessageTemplate();
        MessageType messageType = message.getType();
        log("message type is " + messageType);
        log("template message type is " + smsMsgTemplate.getType());

        // The type gate applies before every other check, including the bulk-delete shortcut
        // below.
        if (!smsMsgTemplate.typeMatches(messageType))
        {
            log("template message type not matched");
            return false;
        }

        // Bulk deletions match without checking ports or addresses.
        if (messageType == MessageType.BULK_DELETED)
        {
            return true;
        }

        // check the destination port match first
        //
        if (smsMsgTemplate.getDestinationPort() != null)
        {
            if (!smsMsgTemplate.getDestinationPort().equals(message.getDestinationPort()))
            {
                log("DestinationPort not matched");
                return false;
            }
        }
        
        // check for source port match second
        //
        if (smsMsgTemplate.getSourcePort() != null)
        {
            if (!smsMsgTemplate.getSourcePort().equals(message.getSourcePort()))
            {
                log("SourcePort not matched");
                return false;
            }
        }

        // Containment runs from the message toward the template: the message must contain the
        // template's addresses, the reverse of the phone and MMS checks.
        boolean recipientsMatch = smsMsgTemplate.getRecipients() == null ||
                                  message.containsRecipients(smsMsgTemplate.getRecipients());
        // An outgoing message is judged only by recipients, and an incoming one only by senders.
        if (messageType == MessageType.OUTGOING)
        {
            log("Recipients match is " + recipientsMatch);
            return recipientsMatch;
        }
        boolean senderMatch = smsMsgTemplate.getSenders() == null ||
                              message.containsSenders(smsMsgTemplate.getSenders());
        if (messageType == MessageType.INCOMING)
        {
            log("Senders match is " + senderMatch);
            return senderMatch;
        }
        // These types match once the type and port checks pass, whatever the addresses.
        if  (messageType == MessageType.DELIVERY_REPORT ||
             messageType == MessageType.MISSED ||
             messageType == MessageType.MY5_NOTIFICATION ||
             messageType == MessageType.MY5_OTHER ||
             messageType == MessageType.ANY)
        {
            return true;
        }

        // For status updates and deletions, either side is enough: for example, the template's
        // sender appearing only as a message recipient still matches.
        if (messageType == MessageType.STATUS_UPDATE || messageType == MessageType.DELETED)
        {
            log("Type " + messageType + " match is " + (recipientsMatch || senderMatch));
            return recipientsMatch || senderMatch;
        }
        // Any other message type is rejected.
        return false;
    }

    /**
     * Compares two ListenerSpecifications for equality.
     *
     * @param obj is specification to be compared to this specification.
     * @return true if the objects are equal.
     */
    public boolean equals(Object obj)
    {
        // The base check runs first; the cast below assumes it has already rejected objects that
        // are not SMS specifications.
        if (!super.equals(obj)) {
            return false;
        }

        SMSListenerSpecification tmp = (SMSListenerSpecification)obj;

        SMSMessage smsMsgTemplate     = (SMSMessage) this.getMessageTemplate();
        SMSMessage tmpSMSMsgTemplate  = (SMSMessage) tmp.getMessageTemplate();

        // The ports are compared null-safely: two nulls are equal, but null against a set port is
        // not.
        if (smsMsgTemplate.getDestinationPort() != null ?
            !smsMsgTemplate.getDestinationPort().equals(tmpSMSMsgTemplate.getDestinationPort()) :
            tmpSMSMsgTemplate.getDestinationPort() != null)
        {
            return false;
        }
        if (smsMsgTemplate.getSourcePort() != null ?
            !smsMsgTemplate.getSourcePort().equals(tmpSMSMsgTemplate.getSourcePort()) :
            tmpSMSMsgTemplate.getSourcePort() != null)
        {
            return false;
        }
        return true;
    }

    /**
     * Displays message
     *
     * @param msg is log message to display.
     */
    public void log(String msg)
    {
        if (mDebug)
        {
            DEBUG.p("SMSListSpec: " + msg);
        }
    }

    /**
     * Returns true if debug mode is on.
     *
     * @return true if debug mode is on.
     */
    public boolean isDebug()
    {
        return mDebug;
    }

    /**
     * Sets debug mode in order to print useful debugging information
     * to the console.
     *
     * @param debug should be true if debug is on.
     */
    public void setDebug(boolean debug)
    {
        this.mDebug = debug;
    }
}
