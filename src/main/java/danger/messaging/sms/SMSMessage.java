/*
 * Models one SMS message on top of the shared Message base. It holds a body of any type, a numeric
 * format code derived from that body's runtime type, and optional source and destination ports.
 * The chained constructors all pass an empty subject to the base, then set reference, body,
 * status, ports and timestamp, using a new Date when no arrival time is given.
 * SMSServices.showMessage reads the format code to decide whether to send a string body.
 * SMSServerServices reads the ports, and a message's own ports take precedence over server
 * defaults.
 */
package danger.messaging.sms;

import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;

public class SMSMessage extends Message {
	/**
	 * Stored as the caller passed it, with no copy. Its runtime type decides mMsgFormat, so it
	 * should only change through setBody.
	 */
	private Object mBody;
    /**
     * Both ports stay null when a constructor is not given them; equals and hashCode treat null as
     * a distinct value, and toString prints "null".
     */
    private Integer mSourcePort;
    private Integer mDestinationPort;
    /**
     * Written only by setBody and never assigned directly.
     */
    private short mMsgFormat;    

    public SMSMessage(Address[] recipients, Object body, MessageType type, MessageStatus status) {
        this(recipients, body, type, status, null, null);
    }
    
    /**
     * The null reply reference selects the eight-argument constructor taking an SMSReferenceID,
     * which then calls the full constructor with an empty sender array.
     */
    public SMSMessage(Address[] recipients, Object body, MessageType type, MessageStatus status, Integer sourcePort, Integer destinationPort) {
        this(recipients, null, body, type, status, sourcePort, destinationPort, new Date());
    }
    
    /**
     * Here the body comes after status, unlike its neighbours, and that order selects the
     * constructor that stores no reference.
     */
    public SMSMessage(Address[] senders, Address[] recipients, Object body, MessageType type, MessageStatus status, Integer sourcePort, Integer destinationPort) {
        this(senders, recipients, type, status, body, sourcePort, destinationPort, new Date());
    }
    
    public SMSMessage(Address[] recipients, Object body, MessageType type, MessageStatus status, Integer sourcePort, Integer destinationPort, Date arrivedAt) {
        this(recipients, null, body, type, status, sourcePort, destinationPort, arrivedAt);
    }
    
    /**
     * Senders become an empty array, not null.
     */
    public SMSMessage(Address[] recipients, SMSReferenceID replyMsgRefId, Object body, MessageType type, MessageStatus status, Integer sourcePort, Integer destinationPort, Date arrivedAt) {
        this(new Address[0], recipients, replyMsgRefId, body, type, status, sourcePort, destinationPort, arrivedAt);
    }
    
    public SMSMessage(Address[] senders, Address[] recipients, SMSReferenceID replyMsgRefId, Object body, MessageType type, MessageStatus status) {
        this(senders, recipients, replyMsgRefId, body, type, status, null, null, new Date());
    }
    
    public SMSMessage(Address[] senders, Address[] recipients, Object body, MessageType type, MessageStatus status) {
        this(senders, recipients, null, body, type, status, null, null, new Date());
    }
    
    public SMSMessage(Address[] senders, Address[] recipients, Object body, MessageType type, MessageStatus status, Date arrivedAt) {
        this(senders, recipients, null, body, type, status, null, null, arrivedAt);
    }
    
    /**
     * Same steps as the full constructor below, except that no reference is stored.
     */
    public SMSMessage(final Address[] senders, final Address[] recipients, MessageType type, MessageStatus status, Object body, Integer sourcePort, Integer destinationPort, Date arrivedAt) {
        super(senders, recipients, "", type);
        setBody(body);
        setStatus(status);
        mSourcePort = sourcePort;
        mDestinationPort = destinationPort;
        setTimestamp(arrivedAt); 
    }
        
    /**
     * Every chained constructor except the senders-recipients-type-status-body form ends here. The
     * subject is always the empty string, and the timestamp is the given arrival date.
     */
    public SMSMessage(Address[] senders, Address[] recipients, SMSReferenceID replyMsgRefId, Object body, MessageType type, MessageStatus status, Integer sourcePort, Integer destinationPort, Date arrivedAt) {
    	super(senders, recipients, "", type);
        setReference(replyMsgRefId);
        setBody(body);
        setStatus(status);
        mSourcePort = sourcePort;
        mDestinationPort = destinationPort;
        setTimestamp(arrivedAt);
    }
        
    /**
     * Leaves both ports at their default of null.
     */
    public SMSMessage(Address[] senders, Address[] recipients, SMSReferenceID replyMsgRefId, Object body, MessageType type, MessageStatus status, Date arrivedAt) {    	
    	super(senders, recipients, "", type);
    	setReference(replyMsgRefId);
        setStatus(status);
        setBody(body);
        setTimestamp(arrivedAt);
    }
   
    /**
     * Takes a single sender, stamps the current time and sets both ports to null.
     */
    public SMSMessage(Address sender, Address[] recipients, Object body, MessageType type, MessageStatus status) {
        super(sender, recipients, "", type);
        setBody(body);
        setStatus(status);
        mSourcePort = null;
        mDestinationPort = null;
        setTimestamp(new Date());       
    }

    public Integer getSourcePort() { // returns null if not available
        return mSourcePort;
    }
    
    public Integer getDestinationPort() { // returns null if not available
        return mDestinationPort;
    }
    
    /** 
     * Get the reference ID for the message.
     * @return The reference ID, or -1 if not available.
     */
    public int getMsgRefId() {
        // Both a missing reference and a non-Integer value give -1. For example, a reference whose
        // value is null fails the instanceof test, prints the warning and returns -1.
        int result = -1;
        
        if (getReference() != null) {
        	if (getReference().getValue() instanceof Integer) {
                result = ((Integer) getReference().getValue()).intValue();
        	} else {
        		System.err.println("SMSMessage reference id is NOT an Integer.  Returning -1");        		
        	}
        }
        
        return result;
    }
    
    public short getMsgFormat() {
        return mMsgFormat;
    }  
    
    public final Object getBody() {
        return mBody;
    }
    
    public int getSMSTimeStamp() {
        // 0 means there is no timestamp; otherwise the value is whatever Date.getUnixTimeGMT
        // returns.
        int result = 0;
        
        if (getTimestamp() != null) {
            result = getTimestamp().getUnixTimeGMT();
        }
        
        return result;
    }
    
    /**
     * Being final, it cannot be overridden, so the body and the format code always change
     * together.
     */
    protected final void setBody(Object body) {      
        this.mBody = body;
        
        // 0 = string, 1 = byte array, 2 = int array, 3 = char array
        if (mBody instanceof String) {
            mMsgFormat = 0;
        } else if (mBody instanceof byte[]) {
            mMsgFormat = 1;
        } else if (mBody instanceof int[]) {
            mMsgFormat = 2;
        } else if (mBody instanceof char[]) {
            mMsgFormat = 3;
		} else { // default to string
            // A null body also lands here, so a message with no body reports format 0.
            mMsgFormat = 0;
        }
    }
  
    public String getSummary() {
        // Only String and byte[] bodies produce text; int[] and char[] bodies give an empty
        // summary.
        String summary = "";
        
        if (mBody == null) {
            return summary;
        } else if (mBody instanceof String) {
            summary = (String) mBody;
        } else if (mBody instanceof byte[]) {
            // Each byte goes through GSMStrings.toHexString with argument 2, and the pieces are
            // joined with no separator, so a three-byte body yields three consecutive pieces.
            for (byte b : (byte []) mBody) {
                summary += GSMStrings.toHexString(b, 2);
            }
        }
        
        return summary;
    }

    /**
     * It requires exactly the same runtime class, so a subclass instance never equals a plain
     * SMSMessage. The base comparison runs before body and ports. Array bodies compare by
     * reference, because arrays inherit Object.equals.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        SMSMessage that = (SMSMessage)o;
 
        if (mBody != null ? !mBody.equals(that.mBody) : that.mBody != null) {
            return false;
        }
        if (mDestinationPort != null ? !mDestinationPort.equals(that.mDestinationPort) : that.mDestinationPort != null) {
            return false;
        }
        if (mSourcePort != null ? !mSourcePort.equals(that.mSourcePort) : that.mSourcePort != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Folds body, source port and destination port into the base hash, in that order, with
        // multiplier 29 and 0 for null. These are the same three fields that equals compares.
        int result = super.hashCode();
        result = 29 * result + (mBody != null ? mBody.hashCode() : 0);
        result = 29 * result + (mSourcePort != null ? mSourcePort.hashCode() : 0);
        result = 29 * result + (mDestinationPort != null ? mDestinationPort.hashCode() : 0);
        return result;
    }

	public void dump() {
        // Prints only when this message's debug flag is set.
        if (isDebug()) {
            DEBUG.p(toString());
        }
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        
        // The base text comes first. Subject and summary use the base getters rather than
        // getSummary here, and the reference line shows the raw value or N/A.
        result.append(super.toString());
        result.append("        Subject: " + super.getSubjectString() + "\n");
        result.append("        Summary: " + super.getSummaryString() + "\n");
        result.append("     Msg Ref ID: " + (getReference() != null ? getReference().getValue() : "N/A") + "\n");
        result.append("         Source: " + (mSourcePort != null ? mSourcePort.toString() : "null") + "\n");
        result.append("    Destination: " + (mDestinationPort != null ? mDestinationPort.toString() : "null") + "\n");
        
        return result.toString();
    }
   
}
