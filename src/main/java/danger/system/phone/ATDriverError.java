/*
 * Checked exception that carries an integer mCode from the constants below; toString maps the
 * known codes to their names and falls back to the raw number for the rest.
 */
package danger.system.phone;

public class ATDriverError extends Exception
{
    public final int mCode;

    public ATDriverError(int code) {
	mCode = code;
    }

    public String toString() {
	String codeString = null;

	switch (mCode) {
	case ERROR_CHANNEL_CLOSED: 
	    codeString = "ERROR_CHANNEL_CLOSED";
	    break;
	case ERROR_RADIO_NOT_PRESENT: 
	    codeString = "ERROR_RADIO_NOT_PRESENT";
	    break;
	case ERROR_INVALID_RESPONSE: 
	    codeString = "ERROR_INVALID_RESPONSE";
	    break;
	case ERROR_OTHER: 
	    codeString = "ERROR_OTHER";
	    break;
	case ERROR_INVALID_THREAD: 
	    codeString = "ERROR_INVALID_THREAD";
	    break;
	case ERROR_ILLEGAL_COMMAND: 
	    codeString = "ERROR_ILLEGAL_COMMAND";
	    break;
		case ERROR_COMMAND_CANCELLED:
			codeString = "ERROR_COMMAND_CANCELLED";
			break;
	// Codes without a case fall through to here: for example, ATDriverTimeoutError's code 7 prints
	// as "Error 7".
	default:
	    codeString = "Error " + mCode;
	}

	// No message is ever set, so super.toString() yields only the class name, giving for example
	// "danger.system.phone.ATDriverError: ERROR_OTHER".
	return super.toString() + ": " + codeString;
    }

    public static final int ERROR_CHANNEL_CLOSED = 0;

    public static final int ERROR_RADIO_NOT_PRESENT = 1;

    public static final int ERROR_INVALID_RESPONSE = 2;


    /**
     * Indicates a general error in the AT driver.
     */
    public static final int ERROR_OTHER = 3;


    /**
     * Indicates that the current thread cannot make synchronous calls
     */
    public static final int ERROR_INVALID_THREAD = 5;
    public static final int ERROR_ILLEGAL_COMMAND = 6;
    public static final int ERROR_COMMAND_TIMEOUT = 7;


    /**
     * Indicates that the async command was cancelled
     */
    public static final int ERROR_COMMAND_CANCELLED = 8;
}
