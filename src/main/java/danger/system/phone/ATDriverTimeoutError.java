/*
 * Timeout error whose code is always ERROR_COMMAND_TIMEOUT.
 */
package danger.system.phone;

public class ATDriverTimeoutError extends ATDriverError
{
    public ATDriverTimeoutError() {
	super(ERROR_COMMAND_TIMEOUT);
    }
}
