package danger.messaging;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;

/**
 * An IM Service adapter that provides quick registration and handling of incoming IPC messages.
 * To use, subclass this class, then override any of the public chat... methods.
 * The addBuddy() method has a second parameter for specifying group for when a group may not exist yet, and getGroups() writes
 * a String[] array into the IPCMessage passed into the method. 
 */
public class IMIPCServices extends Listener
{
	/** Method to indicate the intent of a request being made.*/
	private static final int IMIPC_QUERY_WHAT = 1768778099;

	/** Method to register your class as a provider of the 'IMIPC' service.
	  * @param	inName of the IM Service to register.
	  * @param 	inLabel (what the users in Contacts and elsewhere will see.)
	  * @param 	inServiceName Caller's service name (the name binder will connect your Listener to.)
	  */
	public final void register(String inName, String inLabel, String inServiceName)
	{
		/** - register as a service provider
		  * - register as the IM plugin provider for the 'inName'
		  */
		Registrar.registerProvider(inServiceName, this, IMIPC_QUERY_WHAT); 
		// Provider registration comes first so the service name already answers when the IM
		// service is announced.
		IMServices.registerIMService(inName, inLabel, inServiceName);
	}

	/** Handle an incoming message from IPC.
	  * Cannot be overridden - implement onMessageReceived()/onMessageProcessed() instead.
	  */
	public final boolean receiveEvent(Event e)
	{
		boolean didHandle = false;

		// Only IPC events carrying this query code are handled; everything else returns false for
		// other listeners.
		if (e.type == -34 && e.what == IMIPC_QUERY_WHAT)
		{
			didHandle = true;

			IPCIncoming ipc = (IPCIncoming)e.argument;			
			// onMessageReceived must not return null, or getCode throws here.
			IMIPCResult result = onMessageReceived(ipc);
			// The preflight result decides dispatch: any nonzero code skips handleMessage and is
			// passed straight on to onMessageProcessed.
			if (result.getCode() == IMIPCResult.RESULT_NO_ERROR)
				result = handleMessage(ipc);
			onMessageProcessed(ipc, result);
		}
		
		return didHandle;
	}

	/** Override to handle preflight operations. .
	  * @param inIPC representing the IPC message.
	  * @return IMIPCResult indicating success or failure.
	  */
	public IMIPCResult onMessageReceived(IPCIncoming inIPC) { return new IMIPCResult(IMIPCResult.RESULT_NO_ERROR, null); }
	
	/** Override to handle post-processing operations, e.g. send an IPCReply with some App-specific data. 
	  * @param inIPC IPCIncoming representing the IPC message originally sent to this SvcProvider.
	  * @param inResult IMIPCResult resulting from processing the message.
	  */
	public void onMessageProcessed(IPCIncoming inIPC, IMIPCResult inResult) {}
	

	/** Handles the actual parsing - users must override the public chat... methods to implement
	  * their IM functionality.
	  * @param inIPC incoming IPC message object
	  * @return Result indicating success or failure
	  */
	private final IMIPCResult handleMessage(IPCIncoming inIPC)
	{
		IMIPCResult result;

		IPCMessage message = inIPC.getMessage(); 
		// Starts as RESULT_UNKNOWN_ACTION, so a missing or unrecognised "action" key reports that
		// code.
		result = new IMIPCResult(IMIPCResult.RESULT_UNKNOWN_ACTION, null);
		
		String action = message.findString("action");
		if (action == null)
			return result;
		
		// Outgoing messages
		if (action.equals("chat"))
			result = chat(message.findString("buddy"), message.findString("message"));

		else if (action.equals("chatroom"))
			result = chatRoom(message.findString("room"), message.findStringArray("buddies"));

		// Contact Management
		else if (action.equals("addbuddy"))
			result = addBuddy(message.findString("buddy"), message.findString("group"));

		else if (action.equals("groups"))
			result = getGroups(message);

		// Session Management
		else if (action.equals("logon"))
			result = logon(message.findString("name"), message.findString("password"));

		else if (action.equals("logoff"))
			result = logoff();

		return result;
	}

	/** Send a chat/instant message to a buddy. .
	  * @param inBuddy String representing the buddy to chat with.
	  * @param inMessage String representing the message.
	  * @return Result indicating success or failure.
	  */
	public IMIPCResult chat(String inBuddy, String inMessage) { return new IMIPCResult(IMIPCResult.RESULT_NO_ERROR, null); }
	
	/** Start a chat in a room. .
	  * @param inRoom String representing the room to chat in: can be null.
	  * @param inBuddies String representing the buddies to chat with: can be null.
	  * @return Result indicating success or failure.
	  */
	public IMIPCResult chatRoom(String inRoom, String[] inBuddies) { return new IMIPCResult(IMIPCResult.RESULT_NO_ERROR, null); }
	
	/** Add a new buddy to the Contacts List and begin monitoring online status.
	  * @param inBuddy String representing the buddy to add.
	  * @param inGroup String representing the group to which to add buddy.
	  * @return Result indicating success or failure.
	  */
	public IMIPCResult addBuddy(String inBuddy, String inGroup) { return new IMIPCResult(IMIPCResult.RESULT_NO_ERROR, null); }
	
	/** Retrieves a list of groups in the buddy list.
	  * @param outMessage An IPCMessage writing the result list of groups, as a String[] at minimum. 
	  * Any additional keys and data written to the IPCMessage are considered as custom properties
	  * and will not affect rendering.
	  * You must write a String[] array for the "groups" key.
	  * @return Result indicating success or failure.
	  */
	public IMIPCResult getGroups(IPCMessage outMessage)
	{
		// Default writes an empty array, so callers always find a "groups" key even when nothing
		// is overridden.
		String[] result = {};
		outMessage.addItem("groups", result);
		return new IMIPCResult(IMIPCResult.RESULT_NO_ERROR, null); 
	}
	
	/** Login to the given sign on.
	  * If your plugin is only used for incoming messages, this can just return success.
	  * @param inName String for the sign-on name.
	  * @param inPassword String for the sign-on password.
	  * @return Result indicating success or failure.
	  */
	public IMIPCResult logon(String inName, String inPassword) { return new IMIPCResult(IMIPCResult.RESULT_NO_ERROR, null); }
	
	/** Logs off the current sign on.
	  * If your plugin is only used for incoming messages, this can just return success.
	  * @return Result indicating success or failure.
	  */
	public IMIPCResult logoff() { return new IMIPCResult(IMIPCResult.RESULT_NO_ERROR, null); }
};
