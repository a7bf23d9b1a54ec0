/*
 * Wraps a received IPC message with its sending bundle and peer token; complete,
 * completeReturnToSender and reportProgress each hand that token to Registrar so it can find the
 * pending message.
 */
package danger.app;

/**
 * Incoming IPC message structure.
 */
public class IPCIncoming
{
    IPCIncoming(IPCMessage msg, Bundle sender, int peerToken)
    {
        mMessage = msg;
        mSender = sender;
        mToken = peerToken;
    }
    
    public Bundle getSender()
    {
        return mSender;
    }
    
    public IPCMessage getMessage()
    {
        return mMessage;
    }
    
    public final void setAutoComplete(boolean auto)
    {
        mAutoComplete = auto;
    }
    
    public final boolean autoComplete()
    {
        return mAutoComplete;
    }
    
    public void complete()
    {
        Registrar.completeMessage(mToken);
    }

    public void completeReturnToSender()
    {
        // The message is completed first, and only then does Registrar return to the sender
        // bundle.
        Registrar.completeMessage(mToken);
        Registrar.returnToSenderFromIPCIncoming(mSender);
    }

    public void reportProgress(int percentage)
    {
        Registrar.reportMessageProgress(mToken, percentage);
    }
    
    public boolean wasCancelled()
    {
        return (mCancelled);
    }
    
    /**
     * Auto-complete starts on until setAutoComplete(false) turns it off.
     */
    boolean mAutoComplete = true;
    boolean mCancelled = false;
    IPCMessage mMessage;
    int mToken;
    Bundle mSender;
}
