package danger.audio;

import danger.app.Event;

/**
 * Internal object storing the callback events of a tone operation.
 */ 
/*package*/ class CallbackEvents
{
    /** 
     * Name of the tone to replace
     */
    String mReplaceTone;
    
    /** 
     * Event to send on success
     */
    Event mSuccessCallback;
    /** 
     * Event to send on failure
     */
    Event mFailureCallback;
    
    /**
     * A failure callback is set up as the dismiss event.
     */
    public CallbackEvents(String sAssocTone, Event doneCallback, Event dismissCallback)
    {
        // The tone name may be null.
        mReplaceTone = sAssocTone;
        mSuccessCallback = doneCallback;
        mFailureCallback = dismissCallback;
    }
}
