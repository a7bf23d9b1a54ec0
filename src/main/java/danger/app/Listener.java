package danger.app;

import danger.ui.EventMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Listener abstract class for interfaces that can receive
 * messages. The <code>receiveEvent()</code> method gets called in order
 * to deliver events.
 */
public class Listener
{
    //
    // Public API
    //
    /**
     * @hide
     * Construct a listener with the same dispatcher as the 
     * currently running application.
     */
    public Listener() {
	this(null);
    }

    /**
     * Construct a listener.
     */
    public Listener( Dispatcher d ) {
	// If looking up the current app's dispatcher throws NullPointerException, the last running
	// app's dispatcher is used instead.
	if ( d == null ) {
	    try {
		d = Application.getCurrentApp().getDispatcher();
	    } catch (NullPointerException e) {
		d = Application.sLastRunningApp.getDispatcher();
	    }
	}

	mDispatcher = d;
    }

    /**
     * Construct a listener without a dispatcher.
     */
    Listener( boolean unused ) {
	// This leaves the dispatcher null. Events sent to it through sendEvent(Event) are dropped
	// after a message is printed.
	mDispatcher = null;
    }

    /**
     * Listeners must override this method to receive events.
     */
    public boolean receiveEvent(Event e) {
	// 
	// Handle single args, like Runnable stuff...
	// (-34667 is the method invocation event type)
	//
	if (e.type != SystemEventIds.DANGER_UI_INVOKE_EVENT_METHOD) return false;
	EventMethod em = (EventMethod) e.argument;
	String storedMethodName = em.getMethodName();
	String methodName = storedMethodName;
	Class cls;
	Object target = null;
	int lastDotIndex;

	// A dotted name means a static method. The text before the last dot must name a public class,
	// and target stays null.
	lastDotIndex = storedMethodName.lastIndexOf('.');
	if ( lastDotIndex != -1 ){
	    try {
		cls = Class.forName( storedMethodName.substring(0, lastDotIndex) );
	    } 
	    catch ( Exception ee ) {
		ee.printStackTrace();
		System.out.println("Failed to find class: " + storedMethodName.substring(0, lastDotIndex));
		System.out.println("Make sure the class is public.");
		// Every failure still returns true, so a method-invocation event is always reported as
		// handled.
		return true;
	    }
	    methodName = storedMethodName.substring(lastDotIndex+1);
	}
	else {
	    cls = getClass();
	    target = this;
	}
	
	// Try the no-argument method first.
	boolean useAlternative = false;
	
	try {
	    // getMethod sees only public methods. When no public no-argument method exists, the public
	    // method taking an Event is tried instead.
	    Method m = cls.getMethod(methodName, null);
	    
	    Object oo[] = { };	     
	    m.invoke( target, oo );
	    
	} catch ( IllegalAccessException ee ) {
	    useAlternative = true;
	    
	} catch ( NoSuchMethodException ee ) {
	    useAlternative = true;
	    
	} catch ( InvocationTargetException ee ) {
	    // An exception thrown by the invoked method is printed and not rethrown, and the Event
	    // variant is not tried.
	    Throwable eet = ee.getCause();
	    if ( eet != null ) {
		System.err.println( eet.toString() );
		eet.printStackTrace();

	    }
	    else {
		ee.printStackTrace();
	    }		
	    return true;
	    
	}
	catch ( Exception eee ) {
	    eee.printStackTrace();
	    return true;
	}
	
	
	// If no good, use the parameterized alternative method
	if ( useAlternative ) {
	    try {
		Method m = cls.getMethod( methodName, new Class[] { Event.class } );
		Object oo[] = { em.getEvent() };
		m.invoke( target, oo );
	    }
	    catch ( Exception eee ) {
		eee.printStackTrace();
	    }
	}
	
	
	return true;
    }

        /*
     * Warn the user that the given Event's handled by this Listener
     * caused the given Throwable to be thrown. Returns true if this component
     * handled the problem.
     */
    public boolean eventProblem( Event e, Throwable t ) {
	return (mDispatcher.eventProblem( e, t ));
    }

    /**
     * Sends an Event to this component.
     */
    public final void sendEvent(Event e) {  
	// Delivery uses the target's dispatcher, not this listener's, so the event is queued where the
	// target runs.
	if (e.target == null) e.target = this;  
	if (e.target.mDispatcher == null) {
	    System.out.println( "ERROR: '" + e.target.getClass().getName() + "' has null Dispatcher" );
	    System.out.println( "        (happens when a Listener is instantiated outside of an" );
	    System.out.println( "        Application thread, like in Boot or EventManager threads)" );
	    return;
	}
        e.target.mDispatcher.sendEvent(e);  
    }
    
    /**
     * Sends an Event at high priority to this component.
     */
    public final void sendHighPriorityEvent(Event e) {  
	if (e.target == null) e.target = this;  
        e.target.mDispatcher.sendHighPriorityEvent(e);  
    }
    
    /**
     * Sends an Event at low priority to this component.
     */
    public final void sendLowPriorityEvent(Event e) {
	if (e.target == null) e.target = this;  
        e.target.mDispatcher.sendLowPriorityEvent(e); 
    }

    //
    // Event creation convenience methods 
    //
    public final void sendEvent(int type, int arg1, int arg2, Object argument) {
	sendEvent(mDispatcher.event(this, type, arg1, arg2, argument));
    }
    public final void sendEvent(int type, int arg1, int arg2) {
	sendEvent(mDispatcher.event(this, type, arg1, arg2));
    }
    
    public final void sendEvent(int type, int arg1) {
	sendEvent(mDispatcher.event(this, type, arg1));
    }

    public final void sendEvent(int type) {
	sendEvent(mDispatcher.event(this, type));
    }

    /**
     * Ask the thread's dispatcher to remove any queued messages that 
     * match the supplied parameters.
     */
    public final void cancelEvents(int type, int arg1) {
	mDispatcher.cancelEvents( type, arg1 ); 
    }

    //
    // Child event pump convenience methods 
    //
    public final boolean childEventPump() {
	return mDispatcher.childRun();  
    }

    public final boolean childEventPumpDone() {
	return mDispatcher.childRunDone();  
    }

    /**
     * @hide
     */
    public final boolean isDispatchingThread() {
        return (mDispatcher.isDispatchingThread());  
    }

    /**
     * By default this handles nothing.
     */
    protected boolean receiveEventInternal(Event e) {
	return false;
    }

    //
    // Internal interface to dispatcher
    //
    void setDispatcher(Dispatcher d) { 
	// A null dispatcher is still stored after the warning.
	if ( d == null ) System.err.println( "WARNING: Listener (" + this + ") has null dispatcher" );
	mDispatcher = d; 
    }

    final Dispatcher getDispatcher() { return mDispatcher; }

    private Dispatcher mDispatcher = null;

}
