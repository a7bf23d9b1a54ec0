/*
 * Static helpers that talk to the SMS service: open a compose request, hand incoming messages to
 * registered SMS listeners, and ask the service to display a message. Every request is an
 * IPCMessage sent through Registrar to the "SMS" service name. The private constructor means the
 * class is used only through its static methods.
 */
package danger.messaging.sms;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.MessageType;
import danger.messaging.Services;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Iterator;

/** SMS Messaging Services */
public class SMSServices extends Services implements MessageFormat {
    /**
     * Action values placed in the IPC "action" item; showMessage acts only when given the read
     * value.
     */
    public static final String IPC_SMS_ACTION_SEND = "send";
    public static final String IPC_SMS_ACTION_READ = "read";

    private SMSServices() { }

    /**
     * Recipients go as one string under "to", unsplit, and the caller's event is forwarded as the
     * completion action.
     */
    public static void composeMessage(String recipients, String body, Event action) {
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", IPC_SMS_ACTION_SEND);
        msg.addItem("to", recipients);
        msg.addItem("body", body);
        Registrar.sendMessage("SMS", msg, action);
    }

    /** Broadcast a SMS message to any registered listeners. */
    public static void broadcastMessage(SMSMessage msg) {
        ArrayList listenerSpecs = getListenerSpecifications();
        // Locks the shared listener list for the whole loop, so listeners registered or removed
        // through the same lock wait until the broadcast ends.
        synchronized(listenerSpecs) {
           if (msg.isDebug()) {
                DEBUG.p("broadcastMessage - dump received message:");
                msg.dump();
            }

            ListenerSpecification listenerSpec;
            
            for (Iterator it = listenerSpecs.iterator(); it.hasNext();) {
                listenerSpec = (ListenerSpecification) it.next();
                
                // Listeners of other messaging types in the shared list are skipped.
                if (listenerSpec instanceof SMSListenerSpecification) {
                    doBroadcast(listenerSpec, msg);
                }
            }
        }
    }

    public static void showMessage(SMSMessage msg, String action) {
        // Any other action string makes this method do nothing.
        if (IPC_SMS_ACTION_READ.equals(action)) {
            DEBUG.p("Send IPC to SMS");
            IPCMessage ipcMsg = new IPCMessage();
            ipcMsg.addItem("action", action);

            // Outgoing messages list each recipient's phone number under a repeated "recipient"
            // key; any other type lists senders instead.
            if (msg.getType() == MessageType.OUTGOING) {
                Address[] recipients = msg.getRecipients();
                for (Address recipient : recipients) {
                    ipcMsg.addItem("recipient", recipient.getPhoneNumber().toString());
                }
            } else {
                Address[] senders = msg.getSenders();
                for (Address sender : senders) {
                    ipcMsg.addItem("sender", sender.getPhoneNumber().toString());
                }
            }
            // The type is sent as its enum ordinal, and the timestamp is 0 when the message has
            // none.
            ipcMsg.addItem("type", msg.getType().ordinal());
            ipcMsg.addItem("timestamp", msg.getSMSTimeStamp());
            // format 0 is a string body
            if (0 == msg.getMsgFormat()) {
                ipcMsg.addItem("content", (String) msg.getBody());
            }
            int returnCode = Registrar.sendMessage("SMS", ipcMsg, null);
            // A return code of 0 is logged as an unregistered service name; any other code is only
            // logged.
            if (returnCode == 0) {
                DEBUG.p("Service name not registered");
            } else {
                DEBUG.p("Return code is " + returnCode);
            }
        }
    }
}
