/*
 * Filters broadcast email messages for one listener by comparing each one against a template
 * EMailMessage. Every constructor funnels into the eight-argument one, which stores the event
 * type, what, data and listener. It then builds the template from the given type, status, senders
 * and recipients. matches checks, in order, that the message is an EMailMessage, that its type
 * fits the template's type, and that its addresses fit the template's lists, by rules that depend
 * on the message type.
 */
package danger.messaging.email;

import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.util.DEBUG;

/**
 * This class extends the ListenerSpecification class for registering handlers for email 
 * messages.
 *
 */
public class EMailListenerSpecification extends ListenerSpecification implements Comparable {
    
    public EMailListenerSpecification( int anEventType, Listener aListener ) {
        // Defaults used by the shorter constructors: what and data are 0, type ANY lets every
        // message type pass the type test, status is UNKNOWN, and there are no address filters.
        this( anEventType, 0, 0, aListener, MessageType.ANY, MessageStatus.UNKNOWN, null, null );
    }

    public EMailListenerSpecification( int anEventType, int anEventWhat, Listener aListener ) {
        this( anEventType, anEventWhat, 0, aListener, MessageType.ANY, MessageStatus.UNKNOWN, null, null );
    }
    
    public EMailListenerSpecification( int anEventType, int anEventWhat, int anEventData, Listener aListener  ) {
        this( anEventType, anEventWhat, anEventData, aListener, MessageType.ANY, MessageStatus.UNKNOWN, null, null );
    }

    public EMailListenerSpecification( int anEventType, Listener aListener, Address[] aSenders, Address[] aRecipients ) {
        this( anEventType, 0, 0, aListener, MessageType.ANY, MessageStatus.UNKNOWN, aSenders, aRecipients );
    }

    public EMailListenerSpecification( int anEventType, Listener aListener, MessageType aType, MessageStatus aStatus ) {
        this( anEventType, 0, 0, aListener, aType, aStatus, null, null );
    }

    public EMailListenerSpecification( int anEventType, Listener aListener, MessageType aType, MessageStatus aStatus, Address[] aSenders, Address[] aRecipients ) {
        this( anEventType, 0, 0, aListener, aType, aStatus, aSenders, aRecipients );
    }

    public EMailListenerSpecification( int anEventType, int anEventWhat, int anEventData, Listener aListener, MessageType aType, MessageStatus aStatus, Address[] aSenders, Address[] aRecipients ) {
        setEventType( anEventType );
        setEventWhat( anEventWhat );
        setEventData( anEventData );
        setListener( aListener );
        // Subject and body are null; the status goes into the template, but matches never reads
        // it.
        setMessageTemplate( new EMailMessage( aSenders, aRecipients, null, null, aType, aStatus ) );
    }
    
    public boolean matches( Message aMessage ) {
        if ( aMessage != null && ( aMessage instanceof EMailMessage ) ) {
            EMailMessage tMessage = ( EMailMessage )getMessageTemplate();
            MessageType aType = aMessage.getType();
            /* Does the type match first? */
            if ( !tMessage.typeMatches( aType ) ) {
                return false;
            }
            // Bulk deletions match without any address test.
            if ( aType == MessageType.BULK_DELETED ) {
                return true;
            }
            // getRecipients returns null for an empty list, so a template without recipients
            // passes the recipient test for any message.
            boolean recipientsMatch = ( tMessage.getRecipients() == null || aMessage.containsRecipients( tMessage.getRecipients() ) );
            // Outgoing messages are judged on recipients alone, and one shared address is enough:
            // template {A,B} against message recipients {B} matches.
            if ( aType == MessageType.OUTGOING ) {
                log( "Recipients match is " + recipientsMatch );
                return recipientsMatch;
            } else {
                boolean sendersMatch = ( tMessage.getSenders() == null || aMessage.containsSenders( tMessage.getSenders() ) );
                if ( aType == MessageType.INCOMING ) {
                    // With only template senders, only senders count; with only recipients, only
                    // recipients count; with both, either list matching is enough.
                    boolean incomingMatch = ( tMessage.getRecipients() == null ) ? sendersMatch
                            : ( tMessage.getSenders() == null ) ? recipientsMatch : ( sendersMatch || recipientsMatch );
                    log( "Senders match is " + incomingMatch );
                    return incomingMatch;
                } else if ( ( aType == MessageType.STATUS_UPDATE ) || ( aType == MessageType.DELETED ) || ( aType == MessageType.ANY ) ) {
                    log( "Type " + aType + " match is " + ( sendersMatch || recipientsMatch ) );
                    return ( sendersMatch || recipientsMatch );
                }
            }
        }
        // Null or non-email messages, and other types such as MISSED or DELIVERY_REPORT, are
        // rejected.
        return false;
    }
    
    public void log(String aString) {
        if( mDebug ) {
            DEBUG.p( "SMSListSpec: " + aString );
        }
    }

    public boolean isDebug( ) {
        return mDebug;
    }

    private boolean mDebug = false;


}
