package danger.messaging.mms;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 * MMSMessage
 *
 * A representation of an MMS message.
 */
public class MMSMessage extends Message
{
    /**
     * Constructs an MMSMessage having the given recipients, subject,
     * reference, type and status and the current Date.  This constructor
     * can be used for messages that do not have senders.
     *
     * @param recipients is an array of Addressable identifying
     * recipients of messages.
     * @param subject is subject of message.
     * @param reference is reference identifier to MMSMessage in the
     * server.
     * @param messageType is type of message (incoming or outgoing)
     * @param messageStatus is status such as READ, UNREAD, etc.
     */
    public MMSMessage(Address[] recipients,
                      String subject,
                      MMSReferenceID reference,
                      MessageType messageType,
                      MessageStatus messageStatus)
    {
        // Senders are null here, so a listener template built from this message ignores senders.
        this(null, recipients, subject, reference, messageType, messageStatus);
    }

    /**
     * Constructs an MMSMessage having the given subject, reference,
     * type and status and the current Date.
     *
     * @param senders is an array of Addressable identifying
     * senders of message.
     * @param recipients is an array of Addressable identifying
     * recipients of message.
     * @param subject is subject of message.
     * @param reference is reference identifier to MMSMessage in the
     * server.
     * @param messageType is type of message (incoming or outgoing)
     * @param messageStatus is status such as READ, UNREAD, etc.
     */
    public MMSMessage(Address[] senders,
                      Address[] recipients,
                      String subject,
                      MMSReferenceID reference,
                      MessageType messageType,
                      MessageStatus messageStatus)
    {
        setSenders(senders);
        setRecipients(recipients);
        setSubject(subject);
        setReference(reference);
        setType(messageType);
        // The timestamp is the moment of construction, not when the server received the message;
        // the overload with a Date parameter takes that time instead.
        setTimestamp(new Date());
        setStatus(messageStatus);
    }

    /**
     * Constructs an MMSMessage having the given subject, summary, date,
     * reference, type and status.
     *
     * @param senders is an array of Addressable identifying
     * senders of message.
     * @param recipients is an array of Addressable identifying
     * recipients of message.
     * @param subject is subject of message.
     * @param summary is summary of message.
     * @param reference is reference identifier to MMSMessage in the
     * server.
     * @param messageType is type of message (incoming or outgoing)
     * @param messageStatus is status such as READ, UNREAD, etc.
     * @param timestamp is when message received by server
     */
    public MMSMessage(Address[] senders,
                      Address[] recipients,
                      String subject,
                      String summary,
                      MMSReferenceID reference,
                      MessageType messageType,
                      MessageStatus messageStatus,
                      Date timestamp)
    {
        // This order matches the other constructors, with the caller's timestamp used in place of
        // the current date.
        setSenders(senders);
        setRecipients(recipients);
        setSubject(subject);
        setSummary(summary);
        setReference(reference);
        setType(messageType);
        setTimestamp(timestamp);
        setStatus(messageStatus);
    }

    /**
     * Constructs an MMSMessage having the given subject, summary,
     * reference, type and status and the current Date.
     *
     * @param senders is an array of Addressable identifying
     * senders of message.
     * @param recipients is an array of Addressable identifying
     * recipients of message.
     * @param subject is subject of message.
     * @param summary is summary of message.
     * @param reference is reference identifier to MMSMessage in the
     * server.
     * @param messageType is type of message (incoming or outgoing)
     * @param messageStatus is status such as READ, UNREAD, etc.
     */
    public MMSMessage(Address[] senders,
                      Address[] recipients,
                      String subject,
                      String summary,
                      MMSReferenceID reference,
                      MessageType messageType,
                      MessageStatus messageStatus)
    {
        setSenders(senders);
        setRecipients(recipients);
        setSubject(subject);
        setSummary(summary);
        setReference(reference);
        setType(messageType);
        setTimestamp(new Date());
        setStatus(messageStatus);
    }

    /**
     * Returns String summary of the message.  For MMSMessages, the
     * summary is same as subject.
     *
     * @return summary - the summary of the message.
     */
    public String getSummary() {
        // Any summary set in a constructor is ignored here, because the subject is always
        // returned.
        return getSubject();
    }

    public void dump()
    {
        // Output is produced only when this message's debug flag is set, so dump can be left in
        // place without printing anything.
        if (isDebug())
        {
            DEBUG.p(toString());
        }
    }

    /**
     * Returns string representation of this element.
     *
     * @return String containing all properties of MMSMessage.
     */
    public String toString()
    {
        StringBuffer    stringBuffer = new StringBuffer();

        // The inherited fields come first, then subject and summary, one indented line each.
        stringBuffer.append(super.toString());
        stringBuffer.append("        Subject: " + super.getSubjectString() + "\n");
        stringBuffer.append("        Summary: " + super.getSummaryString() + "\n");

        return stringBuffer.toString();
    }
}
