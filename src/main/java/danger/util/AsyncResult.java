package danger.util;

/**
 * Holds the outcome of an asynchronous operation.
 */
public class AsyncResult {

    // Data
    public Object mUserArg;
    /**
     * A result and an error are stored independently; nothing here makes them exclusive.
     */
    public Object mResult;
    public Throwable mError;

    public AsyncResult( Object userArg, Object result, Throwable error ) {
        mUserArg = userArg;
        mResult = result;
        mError = error;
    }
}
