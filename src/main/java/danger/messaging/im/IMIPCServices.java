package danger.messaging.im;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.util.DEBUG;

/**
 *  Listener sub-class that allows clients to provide IPCListener services.
 *  <p>
 *  Incoming IPC messages are dispatched, based on their "action" item,
 *  to the overridable handler methods of this class.
 *
 * @hide  For internal use only
 */
public class IMIPCServices extends Listener {

    // --- public final methods -------------------------------------------------

    /**
     * Registers this IMIPCServer object as the IPC provider for the IM
     * service identified by the <code>ipcServiceName</code> parameter,
     * and registers the IM service with {@link IMServices}.
     *
     * @param name the name for this new IM service (e.g. "AOL").
     * @param label The human readable string representing the service, e.g. "AIM".
     *      IM client apps should list the service with this label.
     * @param ipcServiceName The name of the IPC service registered with the system for this new IM
     *      service.
     *
     * @see IMServices#registerIMService
     */
    public final void register(String name, String label, String ipcServiceName) {

        // The provider must be registered before the service is announced, so that clients
        // reacting to EVENT_SERVICE_ADD can already reach it over IPC.
        Registrar.registerProvider(ipcServiceName, this, IMIPC_QUERY_WHAT);
        IMServices.registerIMService(name, label, ipcServiceName);
    }



    // --- Event handling imp ---------------------------------------------------

    /** Performs IMIPC-related filtering of incoming events. This method
     * cannot be overriden. Clients should override {@link
     * #onMessageReceived} and {@link #onMessageProcessed} instead.
     *
     * @param e the event to process
     *
     * @return true if the given event was an IPC event matching the IMIPC parameters,
     *  false otherways.
     *
     * @see #onMessageReceived
     * @see #onMessageProcessed
     */
    public final boolean receiveEvent( Event e ) {
        // Only IPC events (type -34) carrying this class's query what are consumed. Everything
        // else returns false so other handlers can see it.
        if ( (e.type == EventType.EVENT_MESSAGE) && (e.what == IMIPC_QUERY_WHAT) ) {
            IPCIncoming ipcIncoming = (IPCIncoming)e.argument;

            IMIPCResult imipcResult = onMessageReceived(ipcIncoming);

            // A nonzero code from onMessageReceived skips dispatch, and that same result is passed
            // on to onMessageProcessed.
            if (imipcResult.getCode() == 0) {

                //handle the message
                imipcResult = handleMessage(ipcIncoming);
            }

            onMessageProcessed(ipcIncoming, imipcResult);

            return true;
        }
        else {
            return false;
        }
    }



    // --- protected methods ----------------------------------------------------

    /**
     * Called (just before messages are parsed) for every message received
     * by this IMIPCServices Client.
     *
     * @return an IMIPCResult object which indicates this processing's status.
     *          The message is parsed only if its result code is 0.
     *
     * @see #onMessageProcessed
     * @see IMIPCResult
     */
    public IMIPCResult onMessageReceived(IPCIncoming inMessage) {
        return new IMIPCResult(0, null);
    }

    /**
     * Called after this client processes the given message, with either
     * the result of {@link #onMessageReceived} or the result of parsing
     * the message.
     *
     * @param inMessage the corresponding incoming user message
     *
     * @param result A IMIPCResult object that contains
     *       the return code resulting from the processing
     *
     * @see #onMessageReceived
     * @see IMIPCResult
     */
    public void onMessageProcessed(IPCIncoming inMessage, IMIPCResult result) {


    }




    // --- private methods regarding IM -----------------------------------------


    /* This method is called upon every message that is received.  It dispatches calls to
       the appropriate IM call, based on the contents of "action"
    */
    private final IMIPCResult handleMessage(IPCIncoming inComingMessage) {

        IPCMessage message = inComingMessage.getMessage();
        // The default result is -1, which is returned when "action" is missing or matches no known
        // command.
        IMIPCResult result = new IMIPCResult(-1, null);

        // pull out "action"
        String action = message.findString("action");
        if (action == null) return result;

        // check for specific commands
        if (action.equals("chat") == true) {
            // Only chat records the caller, so returnToIPCCaller can answer only the most recent
            // chat request.
            setCallingIPC(inComingMessage);
            result =  chat(message.findString("buddy"), message.findString("message"));
        }
        else if (action.equals("chatroom") == true) {
            result = chatRoom(message.findString("room"), message.findStringArray("buddies"));
        }
        else if (action.equals("addbuddy") == true) {
            result =  addBuddy(message.findString("buddy"), message.findString("group"));
        }
        else if (action.equals("groups") == true) {
            result =  getGroups(message);
        }
        else if (action.equals("logon") == true) {
            result =  logon(message.findString("name"), message.findString("password"));
        }
        else if (action.equals("logoff") == true) {
            result =  logoff();
        } 
        

        return result;
    }

    /* These methods are declared for the benefit of subclasses.  Subclasses should overwrite these empty
       stubs and fill in the appropriate code
    */

    public IMIPCResult chat(String buddyName, String messageString) {
        return new IMIPCResult(0, null);
    }   

    public IMIPCResult chatRoom(String roomName, String[] buddies) {
        return new IMIPCResult(0, null);
    }          

    public IMIPCResult addBuddy(String buddyName, String group) {
        return new IMIPCResult(0, null);
    }   

    public IMIPCResult getGroups(IPCMessage messageContainer) {
    // An empty array is added so that the reply always contains a "groups" key, even when a
    // subclass finds no groups.
    String[] groupArray = new String[0];

        //make sure the "groups" key gets put in there
        messageContainer.addItem("groups", groupArray);

    return new IMIPCResult(0, null);
    }       

    public IMIPCResult logon(String name, String password) {
        return new IMIPCResult(0, null);
    }   

    public IMIPCResult logoff() {
        return new IMIPCResult(0, null);
    }   

    /**
     * Attempts to return a reply to the caller of the last received chat
     * IPC message, then clears the stored caller.
     *
     * @returns true if the reply is sent, false if returning is not safe
     *      or there is no caller.
     *
     * @see danger.app.Registrar#completeIPCReturnToSender
     */
    public static boolean returnToIPCCaller() {

        // The caller state is static, so it is shared by every instance. A later chat overwrites
        // an earlier caller that has not yet been answered.
        boolean safeToReturn = false;

        if (isReturnToCallerSafe()) {
            if (getCallingIPC() != null) {
                Registrar.completeIPCReturnToSender(getCallingIPC());
                // The caller is cleared after one reply, so a second call returns false until
                // another chat arrives.
                mReturnToCallerSafe = false;
                mCallingIPC = null;
                safeToReturn = true;
            }
            else {
                safeToReturn = false;
                DEBUG.p("Calling IPC is null, no caller to return");
            }
        }
        else {
            safeToReturn = false;
            DEBUG.p("IPCisReturnToCallerSafe is false");
        }

        return safeToReturn;

    }


    /**
     * Returns whether returnToIPCCaller() may currently respond to the
     * caller of an IPC message.
     *
     * @returns true if it is safe to return to the caller,
     *           false otherwise
     *
     */
    public static boolean isReturnToCallerSafe() {
        return mReturnToCallerSafe;
    }

    /**
     * Gets an IPCIncoming object associated with the IPC caller.
     * A non-null object is only returned if isReturnToCallerSafe() returns true.
     *
     */
    public  static IPCIncoming getCallingIPC() {
        return mCallingIPC;
    }

    /* Sets our calling IPC and marks it safe to return to the caller.
     * A null argument is ignored.
     */
    public static void setCallingIPC(IPCIncoming theCallingIPC) {

        // A null argument leaves any previously stored caller and the safe flag unchanged.
        if (theCallingIPC != null) {
            mCallingIPC = theCallingIPC;
            mReturnToCallerSafe = true;
        }

    }



    // --- private constants ----------------------------------------------------

    /* indicates whether it's safe for us to perform a return-to-caller */
    private static boolean mReturnToCallerSafe = false;

    /*
    * will hold a reference to the IPC calling this service
    */
    private static IPCIncoming mCallingIPC = null;




    /* the WHAT parameter under which incoming IPC messages are received. */
    private static final int IMIPC_QUERY_WHAT = 0x696d6973; //'imis'

}
