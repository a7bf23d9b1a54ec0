package danger.messaging.phone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.messaging.ListenerSpecification;
import danger.messaging.Services;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * PhoneServices
 *
 * PhoneServices defines the Phone services provided to Java applications. 
 */
public class PhoneServices extends Services
{
    private PhoneServices()
    {
    }

    /**
     * Sends a message to the system to compose a telephone call.
     *
     * @param number is the number to call.  It should be of the format
     *               accepted by the telephone - either numeric, or simple
     *               letters
     * @param completion is the Event to be delivered when the compose pane is
     *        closed.
     */
    public static void composeCall(String number,
                                   Event  completion)
    {
        IPCMessage    message = new IPCMessage();

        // The system side reads the keys "action" and "number" from this request.
        message.addItem("action", "dial");
        message.addItem("number", number);

        // The request goes to the "telephone" registrant; nothing is checked about the number's
        // format here.
        Registrar.sendMessage("telephone", message, completion);
    }

    /*** Internal functions that need to be public, but not accessible
     * to the public at large
     */

    /**
     * Causes all listeners that match the specification of the
     * received Message to be notified with the appropriate event
     * category
     *
     * @param message is PhoneMessage to be sent to each matching listener.
     */
    public static void broadcastMessage(PhoneMessage message)
    {
        ArrayList            listenerSpecifications = getListenerSpecifications();

        // The lock guards iteration over the shared list, which holds specifications of every
        // message kind.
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

                // Only phone specifications are offered phone messages.
                if (listenerSpec instanceof PhoneListenerSpecification)
                {
                    doBroadcast(listenerSpec, message);
                }
            }
        }
    }
}
