package danger.internal;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.util.DEBUG;

/**
 * This is a test fixture for Dispatcher-testing.
 * It is very unlike most dispatchers in that it is not event-driven,
 * but thread driven.
 * Its New factory will fire up a dispatcher thread that you can later
 * exercise.  It's weird but it's only for testing.
 *
 */
public class TEST_Listener extends Listener { 
    
    /**
     * The listener is created before the thread starts. That way the dispatcher already has its
     * default listener when its run loop begins.
     */
    static public TEST_Listener New(String dispatcherName) {
        // START new dispatcher thread
        Dispatcher dp = new Dispatcher();
        TEST_Listener l = new TEST_Listener(dp);
        dp.setDefaultListener(l);
        l.mThread = new Thread(dp,dispatcherName);
        l.mThread.start();
        return l;
    }

    Thread mThread;
    Event mEvent;

    public TEST_Listener(Dispatcher dispatcher) { 
        super(dispatcher);
    }
    
    @Override
    public boolean receiveEvent(Event e) {
    	// Blocks until the test thread has taken the previous event, so at most one event is
    	// pending. An InterruptedException is swallowed and the event is dropped.
    	try {
    		
    		synchronized (mInterlock) { 
    			while( mEvent != null ) {
    				mInterlock.wait();
    			}
    		}
    		
    		synchronized (this) { 
    			mEvent = e;
    			// The copy replaces the plain assignment above it, so only the copy is ever kept
    			// in mEvent.
    			mEvent = new Event(e); // this is expensive, but we need a deep copy
    			// since the caller may recycle the event. 
    			this.notify();
    		}
    		
    	} catch (InterruptedException ex) { }
    	return true;
    }
    
    /**
     * Waits for an event, then hands it off. Under mInterlock it clears mEvent and wakes the
     * blocked receiveEvent. Returns null if interrupted.
     */
    public Event getNextEvent() {
    	DEBUG.p("+TEST_Listener.getNextEvent");
    	try {
    		
    		// wait for a new event (or interruption)
    		synchronized (this) { 
    			while( mEvent == null) {
    				this.wait();
    			}
    		}
    		
    		// if success, clear the event 
    		// and let other protocol know we're done with it.
    		synchronized (mInterlock) { 
    			Event e = mEvent;
    			mEvent = null;
    			mInterlock.notify();
    			DEBUG.p("-TEST_Listener.getNextEvent");
    			return e;
    		}
    		
    	} catch (InterruptedException ex) { }
    	
    	return null;
    }

    /**
     * This lock guards the slot-empty condition, while the listener's own monitor guards
     * slot-full. Producer and consumer each wait on a different one.
     */
    Object mInterlock = new Object();
}
