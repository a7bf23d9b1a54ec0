package danger.messaging;

import danger.app.Listener;

/**
 * This is a class that abstract the listener list that
 * is maintained in messaging system.
 * This class contains the eventType of the listener and the message containing
 * the parameters.
 */
public abstract class ListenerSpecification implements java.lang.Comparable
{
    /**
     * These fields are package-private, so subclasses in this package may write them directly.
     */
    int  mEventType;
    int  mEventWhat;
    int  mEventData;
    Listener mListener;
    Message mMessageTemplate;


    /**
     * Returns the eventType registered with this listener.
     */
    public int getEventType()
    {
	return mEventType;
    }


    /**
     * Sets the eventType for the action to be interested in.
     *
     * @param eventType An event type.
     */
    public void setEventType(int eventType)
    {
	this.mEventType = eventType;
    }


    /**
     * Returns the event 'what' value.
     */
    public int getEventWhat()
    {
	return mEventWhat;
    }


    /**
     * Sets the event 'what' value.
     *
     * @param eventWhat A message.what value.
     */
    public void setEventWhat(int eventWhat)
    {
	this.mEventWhat = eventWhat;
    }


    /**
     * Returns the event message data.
     */
    public int getEventData()
    {
	return mEventData;
    }


    /**
     * Sets the message.data parameter value for the callback event.
     *
     * @param eventData the integer value to change the value for data variable
     */
    public void setEventData(int eventData)
    {
	this.mEventData = eventData;
    }


    /**
     * Returns the listener registered with this specification.
     *
     * @return The listener object
     */
    public Listener getListener()
    {
	return mListener;
    }


    /**
     * Sets the {@link Listener} object to use for posting events.
     *
     * @param listener The listener to be used as a callback mechanism.
     */
    public void setListener(Listener listener)
    {
	this.mListener = listener;
    }


    /**
     * Returns the message template containing the message parameters.
     */
    public Message getMessageTemplate()
    {
	return mMessageTemplate;
    }


    /**
     * Sets the {@link Message} template for the listener specification.
     *
     * @param tMessage The template message reference for the spec to use.
     */
    public void setMessageTemplate(Message tMessage)
    {
	this.mMessageTemplate = tMessage;
    }


    /**
     * Determines if the message template contains the given recipients.
     *
     * @param addressBook The list of addresses to check.
     *
     * @see Message#getRecipients
     */
    public boolean containsRecipients( Address[] addressBook )
    {
	return getMessageTemplate().containsRecipients( addressBook );
    }


    /**
     * Determines if the message template contains the given senders.
     *
     * @param addressBook The list of addresses to check.
     *
     * @see Message#getSenders
     */
    public boolean containsSenders( Address[] addressBook )
    {
	return getMessageTemplate().containsSenders( addressBook );
    }


    /**
     * Determines if the message passed in as an argument matches this specification.
     *
     * @param msg The message containing properties tested for a match
     */
    public boolean matches( Message msg )
    {
	// The base class matches nothing; subclasses override this.
	return false;
    }

    /**
     * Returns 0 if <i>this</i> equals <i>o</i>, otherwise
     * this.eventType - o.eventType.
     */
    public int compareTo(Object o)
    {
	if(this.equals(o))
	    return 0;

	// Plain subtraction can overflow for extreme event types. Unequal specs with the same type
	// compare as 0.
	return ((getEventType() - ((ListenerSpecification)o).getEventType()));
    }


    /**
     * Defines the equality state defined for ListenerSpecifications.
     *
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // A null, or an object of a different class, is never equal, even when the fields match.
        if (o == null || getClass() != o.getClass()) return false;

     final ListenerSpecification lspec = (ListenerSpecification)o;

        if ( getEventType() != lspec.getEventType() )
            return false;
        if ( getEventData() != lspec.getEventData() )
            return false;
	if ( getEventWhat() != lspec.getEventWhat() )
            return false;

        final Message msg1 = getMessageTemplate();
        final Message msg2 = lspec.getMessageTemplate();
        // A missing message template only equals another missing template.
        if ( ( msg1 == null || msg2 == null ) ? msg1 != msg2 : !msg1.typeMatches( msg2.getType() ) )
            return false;
        // Recipient and sender checks run only from this side, so equality may not be symmetric.
        if ( ( msg1 != null && msg1.getRecipients() != null ) &&
            !(msg1.containsRecipients(msg2.getRecipients())))
            return false;
        if ( ( msg1 != null && msg1.getSenders() != null ) &&
            !(msg1.containsSenders(msg2.getSenders())))
            return false;

        // Now compare the listener objects.  If either one is null, they're not equal.
        // If both are null, they're equal.
        final Listener listener1 = getListener();
	final Listener listener2 = lspec.getListener();
        if ( listener1 != null )
        {
            if ( !listener1.equals(listener2) )
                return false;
        }
        else if ( listener2 != null )
            return false;

        return true;
    }


    public int hashCode()
    {
        // Event data, what, and the message template contents are left out of the hash, which
        // keeps it consistent with the looser equals.
        int result = 29*getEventType() + ( (getListener()!=null) ? getListener().hashCode() : 0 );
        result = 29*result + ( (getMessageTemplate()!=null) ? 1 : 0 );

        return result;
    }


    public void dump(){
       java.lang.System.err.println ("****** ListenerSpecification *******");
       java.lang.System.err.println (" Event Type: " + getEventType());
       java.lang.System.err.println ("   Listener: " + getListener());
       // Throws NullPointerException if no template is set.
       getMessageTemplate().dump();
    }
}
