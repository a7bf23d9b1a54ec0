package danger.system.phone;

import danger.app.Event;
import danger.system.Hardware;

/**
 * One queued async command; type picks the send method in AsyncSender, and responseMatch is used
 * only by the response types.
 */
final class AsyncRecord implements ATCancelable
{
    private ATDriver mDriver;
    Event e;
    final String command;
    final int type;
    final String responseMatch;
    int mAsyncState;

    AsyncRecord(ATDriver driver, Event e, String command, int type, String responseMatch) {
        mDriver = driver;
	this.e = e;
	this.command = command;
	this.type = type;
	this.responseMatch = responseMatch;
        mAsyncState = ATCancelable.STATE_QUEUED;
    }

    public int getState() {
        return mAsyncState;
    }

    /**
     * Lock order is mReader, then record, the same order AsyncSender uses, so neither path can
     * hold a lock the other is waiting for.
     */
    public void cancel() {
        synchronized (mDriver.mReader) {
        synchronized (this) {
            // A COMPLETE or CANCELLED record is left unchanged, making a repeat cancel harmless.
            if (mAsyncState == ATCancelable.STATE_DISPATCHED) {
                // On radios supporting feature 15, sending CTRL-M aborts the dispatched command.
                if (Hardware.getPhoneInterface().doesRadioSupportFeature(15)) {
                    try {
                        // A write failure is ignored; the command then runs on and completes
                        // normally.
                        mDriver.write((byte) 0x0D); // ctrl-M
                        mDriver.setBusyFlag(false);
                    }
                    catch (ATDriverError error) {
                    }
                }
                // The asyncQueue is setting mAsyncState to STATE_COMPLETE and
                // sending an event indicating the cancelation
            }
            else if (mAsyncState == ATCancelable.STATE_QUEUED) {
                // A cancelled queued record is dropped by AsyncSender without sending and no event
                // is posted.
                mAsyncState = ATCancelable.STATE_CANCELLED;
            }            
        }
        }
    }
}
