package danger.system.phone;

/**
 * Lifecycle of an async record: QUEUED, then DISPATCHED when the sender takes it, then COMPLETE;
 * CANCELLED is reached only from QUEUED.
 */
public interface ATCancelable {
    public static final int STATE_QUEUED     = 1;
    public static final int STATE_DISPATCHED = 2;
    public static final int STATE_COMPLETE   = 3;
    public static final int STATE_CANCELLED  = 4;

    /**
     * Returns the current state of an async AT command.
     */
    public int getState();

    /**
     * Cancels the current AT command.
     *
     * NOTE: Due to race conditions in the underlying interface, this command
     * may not actually cancel the AT command. In this case, the command will
     * still run to completion.
     *
     * user-arg.mError will be ERROR_COMMAND_CANCELLED if the command was
     * actually cancelled.
     * 
     */
    public void cancel();
}
