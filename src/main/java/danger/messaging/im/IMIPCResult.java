package danger.messaging.im;

/**
 * Some of the possible results returned in reply to a chat message.
 * Example result codes include, but not limited to:
 * 	RESULT_NO_ERROR
 * 	RESULT_UNKNOWN_ACTION
 * 	RESULT_NOT_LOGGED_IN
 * 	RESULT_UNKNOWN_BUDDY
 * 	RESULT_BUDDY_OFFLINE
 */
public class IMIPCResult
{
	/** 
	  * Successful operation.
	  */
	public static final int RESULT_NO_ERROR = 0;

	/** 
	  *  This command is unknown.
	  */
	public static final int RESULT_UNKNOWN_ACTION = -1;

	/** 
	  * The user is not logged on to the IM service.
	  */
	public static final int RESULT_NOT_LOGGED_IN = -2;

	/** 
	  * The recipient is unknown to the IM service.
	  */
	public static final int RESULT_UNKNOWN_BUDDY = -3;

	/** 
	  * The recipient is known, but currently offline or unreachable.
	  */
	public static final int RESULT_BUDDY_OFFLINE = -4;

	/**
	 * Code should be one of the RESULT_ constants; nothing here checks that.
	 */
	private int code;
	private String message;

	/** 
	  * An integer value representing success or failure. Check publicly 
	  * available final int variables to which this value can be compared to. 
	  */
	public int getCode() { return code; }
	public void setCode(int inCode) { code = inCode; }

	/** 
	  * An optional message.
	  */
	public String getMessage() { return message; }
	public void setMessage(String inMessage) { message = inMessage; }

	/** 
	  * The sole constructor allows setting all values of this object in one shot.
	  */
	public IMIPCResult(int inCode, String inMessage)
	{
		// The message may be null; every default result in IMIPCServices passes null.
		code = inCode;
		message = inMessage;
	}
}
