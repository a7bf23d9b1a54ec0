package danger.messaging.email;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.messaging.ListenerSpecification;
import danger.messaging.Services;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Iterator;

public class EMailServices extends Services {

    /**
     * Private constructor; this class only offers static methods.
     */

    private EMailServices() {
    }

    /**
     * compose mail by sending a "send" IPC message to the Email service
     * @param aTo the recipient
     * @param aSubj the subject
     * @param aBody the body
     * @param aReply the reply event
     */
    public static void composeMessage( String aTo, String aSubj, String aBody, Event aReply) {
        IPCMessage msg = new IPCMessage();
        msg.addItem("action", IPC_EMAIL_ACTION_SEND);
        msg.addItem("to", aTo);
        msg.addItem("subject", aSubj);
        msg.addItem("body", aBody);
        // Sent to the service registered as "Email"; the reply event may be null.
        Registrar.sendMessage("Email", msg, aReply);
    }

    public static void broadcastMessage(EMailMessage receivedMsg) {
        ArrayList<ListenerSpecification> mSpecList = getListenerSpecifications();
        // Locks the shared list, the same lock Services.broadcastMessage uses.
        synchronized(mSpecList) {
            if (receivedMsg.isDebug() ) {
                DEBUG.p( "broadcastMessage - dump received message:" );
                receivedMsg.dump();
            }
            for( Iterator iter = mSpecList.iterator(); iter.hasNext(); ) {
                ListenerSpecification mListSpec = ( ListenerSpecification )iter.next();
                // Only email specifications receive email broadcasts.
                if ( mListSpec instanceof EMailListenerSpecification ) {
                    doBroadcast(mListSpec, receivedMsg );
                }
            }
        }
    }

    /**
     * show a mail by sending an IPC message to the Email service when the action is 'read' or 'browse'
     * @param aMessage the message to show
     * @param anAction the IPC action
     */
    public static void showMessage(EMailMessage aMessage, String anAction ) {
        // Any other action is ignored silently.
        if ( IPC_EMAIL_ACTION_READ.equals(anAction) || IPC_EMAIL_ACTION_BROWSE.equals(anAction))
        {
            DEBUG.p("Send IPC to Email");
            IPCMessage msg = new IPCMessage();
            msg.addItem("action", anAction);
            msg.addItem("mUID", aMessage.getReferenceID());
            // A return code of 0 means the "Email" service is not registered.
            int rc = Registrar.sendMessage("Email", msg, null);
            if (rc == 0) {
                DEBUG.p("Service name not registered");
            } else {
                DEBUG.p("Return code is " + rc);
            }
        }
    }

    /* IPC strings */
    public static final String IPC_EMAIL_ACTION_READ = "read";
    public static final String IPC_EMAIL_ACTION_BROWSE = "browse";
    public static final String IPC_EMAIL_ACTION_SEND = "send";

}
