package danger.messaging.mms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.internal.Date;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.Services;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * MMSServices
 *
 * MMSServices defines the MMS services provided to Java applications. 
 */
public class MMSServices extends Services
{
    private MMSServices()
    {
    }

    /**
     * Sends a message to the system to compose an MMS message.
     *
     * @param recipient is the address to default to, and can be either a
     * a phone number, or an email address.
     * @param subject is the subject for the email or MMS message.
     * @param completion is the Event to be delivered when the compose pane is
     *        closed.
     */
    public static void composeMessage(String recipient,
                                      String subject,
                                      Event  completion)
    {
        // The system side reads the keys "action", "to" and "subject" from this request.
        IPCMessage    message = new IPCMessage();

        message.addItem("action", "send");
        message.addItem("to", recipient);
        message.addItem("subject", subject);

        // The request goes to the "mms" registrant. The completion event is delivered when the
        // compose pane closes.
        Registrar.sendMessage("mms", message, completion);
    }

    /**
     * Tells the system to show the message given.
     *
     * @param message is the message to be shown.
     * @param completion is event to be delivered when the client is
     * done with the showing the message (i.e. when the reader is
     * closed).
     */
    public static void showMessage(Message message,
                                   Event   completion)
    {
        IPCMessage    ipcMessage = new IPCMessage();
        ipcMessage.addItem("action", "show");
        // The cast assumes an MMSReferenceID. A message with no reference, or a non-string one,
        // fails here before anything is sent.
        ipcMessage.addItem("reference", (String) message.getReference().getValue());

        Registrar.sendMessage("mms", ipcMessage, completion);
    }

    /*================================================================
     *================================================================
     * Commands that are not supported for MMSMessages.  Stubbed out.
     *================================================================
     *================================================================
     */

    public Message[] find(Message  template,
                          int      results)
    {
        // Find is not supported for MMS, so callers get null rather than an empty array.
        return null;
    }

    public Message[] find(Message  template,
                          int      results,
                          Date     from,
                          Date     until)
    {
        return null;
    }

    /*================================================================
     *================================================================
     * Internal functions that need to be public, but not accessible
     * to the public at large.
     *================================================================
     *================================================================
     */

    /**
     * Causes all listeners that match the specification of the
     * received Message to be notified with the appropriate event
     * category
     *
     * @param message is MMSMessage to be sent to each matching listener.
     */
    public static void broadcastMessage(MMSMessage message)
    {
        ArrayList            listenerSpecifications = getListenerSpecifications();

        // The lock on the shared list keeps it from changing while it is walked; listeners are
        // notified while the lock is held.
        synchronized (listenerSpecifications)
        {
            if (message.isDebug())
            {
                DEBUG.p("broadcastMessage - dump received message:");
                message.dump();
            }

            Iterator  iter = listenerSpecifications.iterator();

            while (iter.hasNext())
            {
                ListenerSpecification listenerSpec = (ListenerSpecification) iter.next();

                // Only MMS specifications are offered the message. The other message kinds keep
                // their own specifications in the same list.
                if (listenerSpec instanceof MMSListenerSpecification)
                {
                    doBroadcast(listenerSpec, message);
                }
            }
        }
    }
}
