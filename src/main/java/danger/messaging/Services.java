package danger.messaging;

import danger.app.Event;
import danger.internal.Date;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This class contains system services for application 
 * developers to leverage wrt Messages. It also contains the mechanism 
 * for broadcasting Message events. <p>
 *
 * Since one will not wish to broadcast all incoming Messages to all
 * applications which register, listeners of broadcasts must be 
 * filtered using a Message template class (ListenerSpecification). If the
 * ListenerSpecification does not match the Broadcast Message, the listener
 * will not be broadcasted to.
 *
 * @see ListenerSpecification
 * @see ListenerSpecification#setMessageTemplate(Message)
 * @see ListenerSpecification#matches(Message)
 */

public class Services {

   /**
    * Composes a message. Does nothing in this base class.
    * @param aMessageTemplate a Message-derived object wrapping Message attributes
    * conforming to attributes required by the application.
    * @param anEvent an application-specific event.
    */
    public static void composeMessage(Message aMessageTemplate, Event anEvent){
    }


    /**
    * Displays a Message. Does nothing in this base class.
    * @param aMessageTemplate a Message-derived object wrapping Message attributes
    * conforming to attributes required by the application.
    * @param anEvent an application-specific event.
    */
    public static void showMessage(Message aMessageTemplate, Event anEvent) {
        
    }
    
    /**
     * Retrieves Messages matching aMessageTemplate. Not implemented in this base class.
     * @param aMessageTemplate a Message-derived object wrapping Message attributes
     * conforming to attributes required by the application.
     * @return null
     */
    public Message[] find(Message aMessageTemplate, int aMaxCount) {
        return null;
    }

    /**
     * Retrieves Messages matching aMessageTemplate within the time span starting from
     * aStartDate to anEndDate. Not implemented in this base class.
     *
     * @param aMessageTemplate a Message-derived object wrapping Message attributes
     * conforming to attributes required by the application.
     * @param aStartDate the date to start retrieving Messages.
     * @param anEndDate the date to finish retrieving Messages.
     * @param aMaxCount maximum number of Messages to return.
     * @return null
     */
     public Message[] find(Message aMessageTemplate, int aMaxCount, Date aStartDate, Date anEndDate) {
         return null;
     }


    /**
     * Registers a ListenerSpecification with the system, unless it is already registered.
     * @param aListener an object representing broadcast filtering and listening
     * information.
     */
     public static void registerListener(ListenerSpecification aListener) {
         // All access to the list synchronizes on the list itself; callers of
         // getListenerSpecifications must do the same.
         synchronized( mListenerSpecifications ) {
             // Duplicate detection relies on ListenerSpecification.equals.
             if ( !mListenerSpecifications.contains( aListener ) ) {
                 mListenerSpecifications.add( aListener );
             }
         }
     }

    /**
     * Removes a ListenerSpecification from the system.
     * @param aListener an object representing broadcast filtering and listening
     * information.
     */
    public static void unregisterListener(ListenerSpecification aListener) {
         synchronized( mListenerSpecifications ) {
            mListenerSpecifications.remove( aListener );
         }
    }

    /**
     * Sends the message to every registered listener whose specification matches it.
     */
    public static void broadcastMessage( Message receivedMsg ) {
        // The lock is held while events are sent, so a listener that registers or unregisters from
        // another thread waits until the broadcast finishes.
        synchronized( mListenerSpecifications ) {   
            if ( receivedMsg.isDebug() ) {
                DEBUG.p( "broadcastMessage - dump received message:" );
                receivedMsg.dump();
            }
            // Registering or unregistering from this thread inside the loop throws
            // ConcurrentModificationException.
            for( Iterator iter = mListenerSpecifications.iterator(); iter.hasNext(); ) {
                ListenerSpecification nextSpec = ( ListenerSpecification )iter.next();
                doBroadcast(nextSpec, receivedMsg );
            } 
        }           
    } 
        
    /**
     * Sends an event carrying the message to the listener if the specification matches.
     */
    protected static void doBroadcast( ListenerSpecification aSpec, Message receivedMsg ) {
        // Null specifications are skipped instead of failing the broadcast.
        if ( ( aSpec != null ) && ( aSpec.matches( receivedMsg ) ) ) {
            if ( receivedMsg.isDebug() ) {
                DEBUG.p( "broadcastMessage: sending event " + aSpec.getEventType() + " to " + aSpec.getListener() );
            }            
            Event aEvent = new Event(
                aSpec.getListener(), 
                aSpec.getEventType(), 
                aSpec.getEventWhat(), 
                aSpec.getEventData(), 
                receivedMsg );
                aEvent.sendToTarget();             
        }
    }
    
    protected static ArrayList<ListenerSpecification> getListenerSpecifications() {
        return mListenerSpecifications;
    }
 
                      
    /**
     * Dumps the registered listeners and their message templates using DEBUG.p.
     */
    public static void dumpServicesListeners() {
        // Never true because the field is final and initialised at declaration.
        if ( mListenerSpecifications == null ) {
            DEBUG.p( "no listeners" );
            return;
        }
        DEBUG.p( "no of listeners: " + mListenerSpecifications.size() );   
        // Iterates without the lock, so a concurrent registration can throw
        // ConcurrentModificationException.
        for ( ListenerSpecification aListener : mListenerSpecifications ) {
            Message template = aListener.getMessageTemplate();
            if ( template != null ) {
               DEBUG.p( "listeners: type " + template.getType() + " of class " + template.getClass().getName() );
               DEBUG.p( "  message recipients: " + Arrays.toString( template.getRecipients() ) );
               DEBUG.p( "     message senders: " + Arrays.toString( template.getSenders() ) ); 
            }             
        }
    }
    
    /**
     * Shared by all Services subclasses, so email and other listeners sit in one list.
     */
    private static final ArrayList<ListenerSpecification> mListenerSpecifications = new ArrayList<ListenerSpecification>();
    
}
