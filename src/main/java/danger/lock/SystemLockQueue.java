package danger.lock;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;

import java.io.PrintStream;
import java.util.Vector;

/**
 * This is a queue of {@link Event}s posted to the system lock. 
 * A thread sends one IPC message per queued {@link Event} to the system lock
 * and waits for it to be handled before taking the next one.
 * @see #run()
 * @see #addEvent(Event)
 */
class SystemLockQueue extends Thread 
{
	private SystemLockQueue() { super("system lock queue"); }
	
	static Vector sEvents = new Vector();
	static SystemLockQueue sInstance;
	static int sMessageID;
    // event currently being processed
	static Event sCurrentEvent;
	
	
	/**
	 * Create and start the sInstance thread once.
	 */
	static void init()
	{
        if (sInstance == null)
        {
            sInstance = new SystemLockQueue();
            sInstance.start();
        }
    }
	
    /**
     * Add the {@link Event} to the queue and notify the thread
     */
    static void addEvent(Event e)
    {
        synchronized (sEvents)
        {
            SystemLockManager.debug("queue event: " + 
			                         SystemLockManager.getEventString(e));
            sEvents.addElement(e);
            sEvents.notifyAll();
        }
    }
    /**
     * Convenience functions to avoid long references to Event ctors.
     * They just create an {@link Event} with just the type, 
     * what, or data, or what/data fields filled in and call
     * {@link #addEvent(Event)}
     */
    static void addEvent(int type) { addEvent(new Event(type)); }
    static void addEvent(int type, int what) { addEvent(new Event(type, what)); }
    static void addEvent(int type, int what, int data) { addEvent(new Event(type, what, data)); }
    static void addEvent(int type, int what, Object data) 
    { 
    	addEvent(new Event(type, what, data));  
    }
    static void addEvent(int type, int what, int data, Object extra)
    { 
    	addEvent(new Event(type, what, data, extra));  
    }
	/**
     * Returns the event currently being processed.
     */
    static Event getCurrentEvent()
    {
        return sCurrentEvent;
    }
  	
    /**
     * Waits until there is an event in the list. It sends an IPC
     * message to the system lock and waits for the event to be
     * handled (or the timeout) before continuing to process 
     * pending events.
     */
    public void run()
    {
        for (;;)
        {
            // The size check is made without the lock; a missed notify costs at most one
            // QUEUE_WAIT_TIMEOUT wait.
            if (sEvents.size() == 0)
            {
                synchronized(sEvents)
                {
                    try
                    {
                        sEvents.wait(QUEUE_WAIT_TIMEOUT);
                    }
                    catch (InterruptedException ie) { }
                }
            }
            else
            {
                // Events are handled strictly in arrival order, one at a time.
                sCurrentEvent = (Event) sEvents.remove(0);
                SystemLockManager.debug("process event: " +
                                         SystemLockManager.getEventString(sCurrentEvent));
	            IPCMessage msg = new IPCMessage();
    	        // The message carries only an ID; the receiver reads the event through
    	        // getCurrentEvent.
    	        msg.addItem("messageID", sMessageID);
	            msg.addItem("action", "event");
                synchronized(sCurrentEvent)
                {
                    try
                    {
                    	// The handled flag is cleared and the message sent while this thread holds
                    	// sCurrentEvent's monitor, so the handler cannot notify before wait starts.
                    	SystemLockManager.setQueueEventHandled(false);
                    	Registrar.sendMessage("system-lock", msg, null);
                        // Waits at most 5000 ms; after a timeout it goes on to the next event
                        // anyway.
                        sCurrentEvent.wait(QUEUE_WAIT_TIMEOUT);
                        if (!SystemLockManager.queueEventHandled())
                            SystemLockManager.debug("event wait() timed out after " + 
                                                    QUEUE_WAIT_TIMEOUT + 
                                                    "ms ... hoping for the best");
                    }
                    catch (InterruptedException ie) { }
                }
                // Incremented even after a timeout, so every sent message gets a new ID.
                sMessageID++;
            }
        }
	}
	
	static final long QUEUE_WAIT_TIMEOUT = 5000;
	
	static void dumpQueue(PrintStream o)
	{
	    o.println("------- pending system lock event queue -------");
	    for (int i=0; i<sEvents.size(); i++)
	        o.println(SystemLockManager.getEventString((Event) sEvents.elementAt(i)));
	    o.println("--------------------------------------------");
	}
}
