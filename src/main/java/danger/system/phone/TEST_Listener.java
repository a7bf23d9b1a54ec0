/*
 * Hands events one at a time from a dispatcher thread to a test thread. New creates a Dispatcher,
 * makes the listener its default, and starts a named thread running that dispatcher. receiveEvent,
 * on the dispatcher thread, blocks while an earlier event is still held, then stores the new one
 * in mEvent. getNextEvent, on the test thread, blocks until an event is stored, then takes it and
 * clears the slot.
 */
package danger.system.phone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

final class TEST_Listener extends Listener
{
    private Thread mThread;
    private Event mEvent;
    private final Object mInterlock = new Object();

    static TEST_Listener New(String aTaskName)
    {
        Dispatcher d = new Dispatcher();
        TEST_Listener l = new TEST_Listener(d);
        d.setDefaultListener(l);
        l.mThread = new Thread(d, aTaskName);
        l.mThread.start();
        return l;
    }

    private TEST_Listener(Dispatcher d)
    {
        super(d);
    }

    public boolean receiveEvent(Event event)
    {
        try
        {
            synchronized (mInterlock)
            {
                // The slot holds at most one event, so the dispatcher thread stalls here until the
                // test takes the previous one.
                while (mEvent != null)
                    mInterlock.wait();
            }

            synchronized (this)
            {
                mEvent = event;
                this.notifyAll();
            }
        }
        catch (InterruptedException e)
        {
        }

        // Returns true even after an interrupt; the event is then never stored.
        return true;
    }

    public Event getNextEvent()
    {
        try
        {
            synchronized (this)
            {
                while (mEvent == null)
                    this.wait();
            }

            Event e;
            synchronized (mInterlock)
            {
                e = mEvent;
                // Clearing the slot and notifying mInterlock releases a receiveEvent blocked on a
                // full slot.
                mEvent = null;
                mInterlock.notifyAll();
            }
            return e;
        }
        catch (InterruptedException e)
        {
        }

        // Reached only after an interrupt; the caller gets null instead of an event.
        return null;
    }

}
