package danger.messaging;

import danger.internal.Date;
import danger.messaging.sms.MessageFormat;
import danger.util.DEBUG;

import java.util.ArrayList;

/**
 * This class is the baseclass of all Messages. It defines any common functionality.
 *
 */

public abstract class Message implements MessageFormat {

    /**
     * Default constructor
     */
    public Message() {}

    /**
     * Main constructor creating a new message with no senders
     */
    public Message( Address[] recipients, String body, MessageType type ) {
        // Delegates with an empty sender array, so the sender list starts empty rather than null.
        this( new Address[0], recipients, body, type );
    }

    /**
     * Retrieve a copy of the recipients list
     * @return an array of recipient addresses, or null if there are none
     */
    public final Address[] getRecipients() {
        // Never null here unless a subclass path skips setRecipients; an empty list yields null,
        // not an empty array, so callers must check for null.
        int count = mRecipients.size();
        if (count==0) {
            return null;
        }
        Address[] retVal = new Address[count];
        // toArray fills the presized array, so the result is a separate array; changing it does
        // not alter the list.
        retVal =mRecipients.toArray(retVal );

        return retVal;
    }

    /**
     * Replaces the current recipients list with items from the array passed in.
     * Duplicates are skipped; a null array leaves the list unchanged.
     * @param listing an array of recipient addresses
     */
    public final void setRecipients(Address[] listing) {
        // A null array keeps the previous list, so recipients cannot be cleared by passing null;
        // pass an empty array instead.
        if (listing == null) {
            return;
        }
        if (mRecipients == null) {
            mRecipients = new ArrayList<Address>( );
        } else {
            mRecipients.clear();
        }

        // Duplicates are dropped using Address.equals, and first-seen order is kept; this is
        // quadratic in the array length.
        for (Address add : listing) {
            if (!mRecipients.contains(add)) {
                mRecipients.add(add);
            }
        }
    }

    /**
     * Retrieves a copy of the senders list
     * @return an array of sender addresses, or null if there are none
     */
    public final Address[] getSenders() {
        // An empty sender list yields null, not an empty array.
        int count = mSenders.size();
        if (count==0) {
            return null;
        }
        Address[] retVal = new Address[count];
        retVal =mSenders.toArray(retVal );

        return retVal;
    }

    /**
     * Replaces the current senders list with items from the array passed in.
     * Duplicates are skipped; a null array leaves the list unchanged.
     * @param listing an array of sender addresses
     */
    public final void setSenders(Address[] listing) {
        // A null array keeps the previous list; pass an empty array to clear senders.
        if (listing == null) {
            return;
        }
        if (mSenders == null) {
            mSenders = new ArrayList<Address>( );
        } else {
            mSenders.clear();
        }

        // Duplicates are dropped using Address.equals, keeping first-seen order.
        for (Address add : listing) {
            if (!mSenders.contains(add)) {
                mSenders.add(add);
            }
        }
    }
    /**
     * Constructs a message with an UNKNOWN status and no reference.
     */
    public Message( Address[] senders, Address[] recipients, String body, MessageType type ) {
        this( senders, recipients, body, type, MessageStatus.UNKNOWN, null );
    }

    /**
     * Constructs a message with an UNKNOWN status and the given reference.
     */
    public Message( Address[] senders, Address[] recipients, String body, MessageType type, ReferenceID<?> reference ) {
        this( senders, recipients, body, type, MessageStatus.UNKNOWN, reference );
    }

    /**
     * Constructs a message with a single sender.
     */
    public Message( Address sender, Address[] recipients, String body, MessageType type ) {
        // A null sender becomes a one-element array holding null, so the list then contains a null
        // entry.
        this( new Address[] {sender}, recipients, body, type );
    }

    /**
     * Constructs a message timestamped with the current date.
     */
    public Message( Address[] senders, Address[] recipients, String body, MessageType type, MessageStatus status, ReferenceID<?> reference ) {
        this( senders, recipients, body, type, status, new Date(), reference );
    }

    /**
     * Constructs a message with all attributes given.
     */
    public Message( Address[] senders, Address[] recipients, String body, MessageType type, MessageStatus status, Date timestamp, ReferenceID<?> reference ) {
        // Subclass constructors run after this, so overridable setters such as setSummary and
        // setReference run before subclass fields are initialised.
        setSenders( senders );
        setRecipients( recipients );
        setSummary( body );
        setType( type );
        setStatus(status);
        setTimestamp( timestamp );
        setReference( reference );
        // Debug output is off for every new message.
        setDebug(false);
    }

    /**
     * Retrieve a subject String for the message.
     * @return the subject of the message, or "" if unspecified.
     */
    public final String getSubject() {
        if ( mSubject == null ) {
            return "";
        }
        return mSubject;
    }

    /**
     * Sets the subject String for the message. This method is used for abstraction purposes only:
     * subject is a parameter of some message types, not of others.
     * @param aSubject the String to set as the subject of the message, or null to represent no
     * subject.
     */
    public final void setSubject(String aSubject) {
        mSubject = aSubject;
    }

    /**
     * Returns a summary of the interpreted Message body.
     */
    public String getSummary() {
        return this.mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }


    /**
     * Returns the type of the message, e.g. whether this Message was an
     * outgoing, an incoming, a missed or a deleted message.
     */
    public final MessageType getType() {
        return mType;
    }

    public final void setType (MessageType type) {
        mType = type;
    }

    /**
     * Returns the status of the message. Permissable values are READ, UNREAD,
     *PENDING and UNKNOWN
     */
    public final MessageStatus getStatus() {
        return mStatus;
    }

    /**
     * Sets the status of the message. Permissable values are READ, UNREAD,
     *PENDING and UNKNOWN
     */
    public final void setStatus(MessageStatus status) {
        mStatus = status;
    }

    /**
     * Returns the last status of the message, before the current status, which is different
     * Permissable values are READ, UNREAD,
     *PENDING and UNKNOWN. setStatus will not default this value, so the application is required
     * to set this value to the current status when creating an outgoing message
     */
    public final MessageStatus getLastStatus() {
        return mLastStatus;
    }

    /**
     * Sets the last status of the message, before the current status, which is different
     */
    public final void setLastStatus(MessageStatus status) {
        mLastStatus = status;
    }

    /**
     * Returns the message's reference id, if any. The concept of what a reference ID contains,
     * its validity or context can change from instance to instance.
     *
     * @return a ReferenceID object wrapping the representation of reference key or null if
     * none is specified.
     */
    public ReferenceID<?> getReference() {
        return mReference;
    }

    /**
     * Sets the message's reference id, if any (should be null otherwise). The concept of
     * what a reference ID contains, its validity or context can change from instance to instance.
     *
     * @param aReference a ReferenceID object
     */
    public void setReference(ReferenceID<?> aReference) {
        mReference = aReference;
    }

    /**
     * Returns whether debug output is enabled for this message.
     */
    public final boolean isDebug() {
        return  this.mDebug;
    }

    /**
     * Enables or disables debug output for this message.
     */
    public final void setDebug(boolean status) {
        this.mDebug = status;
    }

    /**
     * return the timestamp of the message.
     * @return the date and time of the message.
     */
    public final Date getTimestamp() {
        return mTimestamp;
    }

    /**
     * Sets the timestamp of the message.
     * @param timestamp the date to set. If null, the current date is used.
     */
    public final void setTimestamp(Date timestamp) {

        // Null is replaced by the current date, so the timestamp is never null after this call.
        mTimestamp = (timestamp == null) ? new Date() : timestamp;
    }

    /**
     * This method returns true if the caller instance is of given type aType.
     * If the type of this message is ANY, then any type passed in is a match.
     */
    public final boolean typeMatches(MessageType aType) {
        // Handle special case of message type ANY
        if ((mType == MessageType.ANY))
        {
            // ANY on this message, not on the argument, is the wildcard, so a template of type ANY
            // matches every type.
            return true;
        }
        return (mType == aType);
    }

    /**
     * Determines if the recipient list contains the given address.
     *
     * @param aRecipient the recipient to look for.
     * @return true if the recipients list of this message is not null and contains
     * the given recipient, or if both the recipient and the recipients list are null;
     * returns false otherwise.
     */
    public boolean containsRecipient( Address aRecipient ) {
        // With the constructors shown the list is never null, so a null address always gives
        // false.
        return ((mRecipients!=null && aRecipient!=null) ?
            mRecipients.contains(aRecipient) : (mRecipients == null && aRecipient == null ));
    }

    /**
     * Determines if the recipient list contains the given addresses. This is an OR test: if any of the
     * passed address is part of the recipient list of this message, then it is a match.
     *
     * @param recipients the address(es) to look for.
     * @return true if the recipients list of this message is not null and contains
     * any of the given addresses.
     */
    public boolean containsRecipients(Address[] recipients) {
        if ( mRecipients != null && recipients != null ) {
            for (Address add : recipients) {
                if (mRecipients.contains(add)) {
                    return true;
                }
            }
        } else {
            // Reached when either side is null; true only when both are null. An empty argument
            // array falls through to false.
            return ( mRecipients == null && recipients == null );
        }
        return false;
    }

    /**
     * Determines if the senders list contains the given address.
     *
     * @param aSender the sender to look for.
     * @return true if the senders list of this message is not null and contains
     * the given sender, or if both the sender and the senders list are null;
     * returns false otherwise.
     */
    public boolean containsSender( Address aSender ) {
        return ( ( mSenders != null ) && ( aSender != null ) ) ?
                mSenders.contains(aSender) :
                ( mSenders == null && aSender == null );
    }

    /**
     * Determines if the senders list contains the given addresses. This is an OR test: if any of the
     * passed address is part of the senders list of this message, then it is a match.
     *
     * @param senders the address(es) to look for.
     * @return true if the senders list of this message is not null and contains
     * any of the given addresses.
     */
    public boolean containsSenders(Address[] senders) {
        if ( mSenders != null && senders != null ) {
            for (Address add : senders) {
               if (mSenders.contains( add )) {
                   return true;
               }
            }
        } else {
            // True only when both the list and the argument are null; an empty argument array
            // gives false.
            return ( mSenders == null && senders == null );
        }
        return false;
    }

    public boolean equals( Object aRhs ) {
        if ( aRhs == this ) {
            return true;
        }
        if ( aRhs == null || getClass() != aRhs.getClass() ) {
            return false;
        }

        Message aMessage = (Message)aRhs;

        // Timestamps are compared by reference, so two messages with equal but distinct Date
        // objects are not equal.
        if ( mTimestamp != aMessage.mTimestamp ) {
            return false;
        }
        if ( mType != aMessage.mType ) {
            return false;
        }
        // Lists compare element by element in order, so the same addresses in another order are
        // unequal.
        if ( mSenders != null ? !mSenders.equals( aMessage.mSenders ) : aMessage.mSenders != null ) {
            return false;
        }
        if ( mRecipients != null ? !mRecipients.equals( aMessage.mRecipients ) : aMessage.mRecipients != null ) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int aResult;

        aResult = (mRecipients != null ? mRecipients.hashCode() : 0);
        aResult = 29 * aResult + (mSenders != null ? mSenders.hashCode() : 0);
        // Only what equals compares feeds the hash: subject and reference are left out.
        // Throws NullPointerException if the type was set to null.
        aResult = 29 * aResult + mType.ordinal();
        aResult = 29 * aResult + (mTimestamp != null ? mTimestamp.hashCode() : 0);

        return aResult;
    }

    /**
     * Formats the timestamp of the message as month/day/year-hour:minutes:secondsAMPM.
     */
    public String dateToString()
    {
        String dString = "";
        // Throws NullPointerException if the timestamp is null.
        dString = mTimestamp.getMonth() + "/" + mTimestamp.getDay() + "/" + mTimestamp.getYear() +
                      "-"+mTimestamp.get12HourString()+":"+mTimestamp.getMinutesString()+":"+mTimestamp.getSecondsString() + mTimestamp.getAMPMString();

        return dString;
    }

    /**
     * Helper function to return a summary section of the message. Appends "... " if the
     * original string was truncated.
     */
    public String getSubjectString()
    {
        String subject = getSubject();
        String sString = "";
        if (subject != null && subject.length()>0)
        {
            // Clean up the line
            sString = subject.replaceAll("^--*", ""); // Strip off starting --- chars
            // Truncation is judged after stripping dashes, so dashes do not count toward the
            // limit.
            boolean truncated = sString.length() > SUBJECT_LENGTH;
            sString = sString.substring(0, (sString.length()> SUBJECT_LENGTH ? SUBJECT_LENGTH : sString.length() ));
            // Trim out returns or linefeeds
            sString = sString.replaceAll("[\n|\r]", " ");
            if (truncated)
            {
                // E.g. a 100-character subject keeps its first 90 characters, followed by "... ".
                sString = sString + "... ";
            }
            return sString;
        }
        return sString;
    }

    /**
     * Returns the summary, or "" if it is null or empty.
     */
    public String getSummaryString()
    {
       if(this.getSummary() != null && this.getSummary().length()>0)
       {
          return this.getSummary();
       }
       return "";
    }
    /**
     * Dumps string of message data using DEBUG.p.
     */
    public void dump()
    {
        DEBUG.p( toString() );
    }

    /**
     * Returns a String representation of the message.
     */
    public String toString() {
        // Detailed output only when debug is on; otherwise Object.toString is used.
        if ( isDebug() ) {
            StringBuffer aBuff = new StringBuffer();

            aBuff.append( "******** Message ********\n" );
            aBuff.append( "        Senders: " + mSenders + "\n" );        
            aBuff.append( "     Recipients: " + mRecipients + "\n" );
            aBuff.append( "   Message Type: " + mType + "\n" );
            aBuff.append( " Message Status: " + mStatus + "\n" );
            aBuff.append( "      Timestamp: " + dateToString() + "\n" );
            // Calls getValue on the reference, so a reference holding null prints "null".
            aBuff.append( "      Reference: " + ( getReference() == null ? "N/A" : getReference().getValue() ) + "\n" );
            return aBuff.toString();
        }
        return super.toString();
    }

    /**
     * Maximum subject length in characters before getSubjectString adds "... ".
     */
    private static final int SUBJECT_LENGTH = 90;
    private ArrayList<Address> mSenders = new ArrayList<Address>();
    private ArrayList<Address> mRecipients = new ArrayList<Address>();
    private String mSubject;
    private String mSummary;
    private MessageType mType;
    private MessageStatus mStatus;
    private MessageStatus mLastStatus;
    private Date mTimestamp;
    private ReferenceID<?> mReference;

    //Debug properties
    private boolean mDebug = false;
}
