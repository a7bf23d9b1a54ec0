package danger.messaging.im;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;

/**
 * Common representation for all IM messages.
 * <p>
 * The IMMessage class encapsulates a single IM message with it's
 * corresponding metadata.
 *
 * @see Message
 *
 * @hide Originally for internal use only
 */
public class IMMessage extends Message {


    /**
     * Construct a default IMMessage
     */
    public IMMessage() {
    	super();
    }

    /**
     * Construct an IMMessage with attributes specified explicitly, and
     * status set by default to MessageStatus.UNKNOWN
     *
     * @param recipients The recipients of this IM message
     * @param summary The body of this IM message
     * @param type The message type, either MessageType.INCOMING,
     *      MessageType.OUTGOING, or MessageType.STATUS_UPDATE
     */
    public IMMessage(Address[] recipients, String summary, MessageType type)
    {
		// Recipient-only messages get an empty sender array rather than null.
		this(new Address[0], recipients, summary, type);
    }

    /**
     * Construct an IMMessage with attributes specified explicitly, and
     * status set by default to MessageStatus.UNKNOWN
     *
     * @param senders The senders of this IM message
     * @param recipients The recipients of this IM message
     * @param summary The body of this IM message
     * @param type The message type, either MessageType.INCOMING,
     *      MessageType.OUTGOING, or MessageType.STATUS_UPDATE
     */
    public IMMessage(Address[] senders, Address[] recipients, String summary, MessageType type)
    {
		this(senders, recipients, summary, type, null);
    }

    /**
     * Construct a IMMessage with attributes specified by passed in form.
     *
     * @param senders The senders of this IM message
     * @param recipients The recipients of this IM message
     * @param summary The body of this IM message
     * @param type The message type, either MessageType.INCOMING, MessageType.OUTGOING, or MessageType.STATUS_UPDATE
     * @param id The IM message reference ID
     */
    public IMMessage(Address[] senders, Address[] recipients, String summary, MessageType type, IMReferenceID id)
    {
    	// The timestamp is taken at construction time.
    	this(senders, recipients, summary, type, new Date(), id);
	}

    /**
     * Construct a IMMessage with attributes specified by passed in form.
     *
     * @param senders The senders of this IM message
     * @param recipients The recipients of this IM message
     * @param summary The body of this IM message
     * @param type The message type, either MessageType.INCOMING, MessageType.OUTGOING, or MessageType.STATUS_UPDATE
     * @param date The date
     * @param id The IM message reference ID
     */
    public IMMessage(Address[] senders, Address[] recipients, String summary, MessageType type, Date date, IMReferenceID id)
    {
    	this(senders, recipients, summary, type, MessageStatus.UNKNOWN, date, id);
	}

    /**
     * Construct a IMMessage with attributes specified by passed in form.
     *
     * @param sender The sender of this IM message
     * @param recipients The recipients of this IM message
     * @param summary The body of this IM message
     * @param type The message type, either MessageType.INCOMING, MessageType.OUTGOING, or MessageType.STATUS_UPDATE
     */
    public IMMessage(Address sender, Address[] recipients, String summary, MessageType type)
    {
    	// A null sender still produces a one-element array holding null.
    	this(new Address[] {sender}, recipients, summary, type);
	}

	  /**
     * Primary constructor for an IMMessage.
     *
     * @param senders The senders of this IM message
     * @param recipients The recipients of this IM message
     * @param subject The body of this IM message
     * @param type The message type, either MessageType.INCOMING, MessageType.OUTGOING, or MessageType.STATUS_UPDATE
     * @param status The IM message status
     * @param date The date
     * @param id The IM message reference ID
     */
    public IMMessage(Address[] senders, Address[] recipients,
                String subject, MessageType type, MessageStatus status,
                Date date, IMReferenceID id) {
        setSenders(senders);
        setRecipients(recipients);
        setSummary(subject);
        setType(type);
        setStatus(status);
        setTimestamp(date);
        setReference(id);

		// Debug is off by default. IMServices.broadcastMessage dumps the message only when the
		// caller turns it on.
		setDebug(false);
    }


    // --- Managing IM messages -------------------------------------------------


    /**
     * Get a string representation of this object, for debugging.
     *
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("        Subject: " + super.getSubjectString() + "\n");
        sb.append("        Summary: " + super.getSummaryString() + "\n");

        return sb.toString();
    }


}
