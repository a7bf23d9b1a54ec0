package danger.messaging.phone;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 * PhoneMessage
 *
 * A representation of a Phone PhoneMessage.
 */
public class PhoneMessage extends Message
{
    /**
     * Constructs a PhoneMessage having with the given recipients array and
     * message type.  Senders are left unset.
     *
     * @param recipients is a list of addresses receiving the message.
     * @param messageType is the type of message.
     */
    public PhoneMessage(Address[] recipients,
                        MessageType messageType)
    {
        // Senders are left null, so a template built this way matches any sender.
        this(null,
             recipients,
             messageType);
    }

    /**
     * Constructs a PhoneMessage having with the given senders and
     * recipient arrays and message type.
     *
     * @param senders is a list of addresses to be senders of message.
     * @param recipients is a list of addresses receiving the message.
     * @param messageType is the type of message.
     */
    public PhoneMessage(Address[] senders,
                        Address[] recipients,
                        MessageType messageType)
    {
        // Subject and status are passed as null; this form mainly serves as a listener template.
        super(senders,
              recipients,
              null,
              messageType,
              null);
    }

    /**
     * Constructs a PhoneMessage having with the given senders and
     * recipient arrays, subject, message type, message status,
     * timestamp and reference.
     *
     * @param senders is a list of addresses senders of message.
     * @param recipients is a list of addresses receiving the message.
     * @param subject is the subject of the message
     * @param messageType is the type of message.
     * @param messageStatus is the status of the message.
     * @param timestamp is when message received by server
     * @param reference is reference identifier to PhoneMessage in the
     * server.
     */
    public PhoneMessage(Address[] senders,
                        Address[] recipients,
                        String subject,
                        MessageType messageType,
                        MessageStatus messageStatus,
                        Date timestamp,
                        PhoneReferenceID reference)
    {
        super(senders,
              recipients,
              subject,
              messageType,
              messageStatus,
              timestamp,
              reference);
    }

    /**
     * Constructs a PhoneMessage having with the given senders and
     * recipient arrays, subject, message type and reference.
     *
     * @param senders is a list of addresses senders of message.
     * @param recipients is a list of addresses receiving the message.
     * @param subject is the subject of the message
     * @param messageType is the type of message.
     * @param reference is reference identifier to PhoneMessage in the
     * server.
     */
    public PhoneMessage(Address[] senders,
                        Address[] recipients,
                        String subject,
                        MessageType messageType,
                        PhoneReferenceID reference)
    {
        super(senders,
              recipients,
              subject,
              messageType,
              reference);
    }

    /**
     * This prints only when the message's debug flag is on.
     */
    public void dump()
    {
        if (isDebug())
        {
            DEBUG.p(this.toString());
        }
    }

    /**
     * Returns string representation of this element.
     *
     * @return String containing all properties of PhoneMessage.
     */
    public String toString()
    {
        StringBuffer    stringBuffer = new StringBuffer();

        stringBuffer.append(super.toString());
        stringBuffer.append("        Subject: " + super.getSubjectString() + "\n");
        stringBuffer.append("        Summary: " + super.getSummaryString() + "\n");

        return stringBuffer.toString();
    }
}
