package danger.system.phone;

/**
 * Replaces Event.argument when an async command finishes; the caller's own argument is kept in
 * mUserArg.
 */
public final class ATDriverAsyncResult
{
    /**
     * Not final, unlike the other fields, so a receiver may overwrite it.
     */
    public Object mUserArg;

    /**
     * The response to the AT command.
     *
     * For async commands, this value is only looked at if mError is null.
     * (That is, it's null if there was an error.)
     */
    public final Object mResult;

    /**
     * Contains an exception for an AT command. If it is not null, then
     * an error occured.
     */
    public final ATDriverError mError;

    /**
     * Exactly one of result or error is meaningful; result is null whenever error is set.
     */
    ATDriverAsyncResult(Object userArg, Object result, ATDriverError error) {
	mUserArg = userArg;
	mResult = result;
	mError = error;
    }
}
