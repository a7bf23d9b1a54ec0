package danger.app;

import danger.audio.Meta;
import danger.lock.SystemLockManager;
import danger.system.SystemTimer;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Dispatches events to objects receiving events ({@link Listener Listeners}) on a single thread.
 * Events are taken from a high priority queue, a normal queue, expired timers and a low priority
 * queue.  Dispatched {@link Event} objects are recycled for later use.
 *
 * @see Listener
 * @see Event
 */
public class Dispatcher
    implements Runnable
{
    private static final boolean mDebug = false;

    /**
     * Each queue is a circular doubly linked list around a sentinel blank event; an empty queue
     * has its sentinel pointing to itself. mQueue also serves as the lock and wait monitor for all
     * queues, timers and the event cache.
     */
    private final Event	          mQueue;
    private Event                 mNiceQueue;
    private Event                 mHighPriorityQueue;
    private TimerNode	          mTimers;
    private Listener              mDefault;
    private Thread                mThread;
    private boolean	          mAbort;
    private int                   mChildRunDepth;
    /**
     * mCache is a singly linked free list of recycled events chained through next; mCacheCount
     * keeps track of its length.
     */
    private Event		  mCache;
    private int			  mCacheCount;
    
    public Dispatcher()
    {
        mQueue = Event.makeBlankEvent();
        mQueue.next = mQueue;
        mQueue.prev = mQueue;
        
        mNiceQueue = Event.makeBlankEvent();
        mNiceQueue.next = mNiceQueue;
        mNiceQueue.prev = mNiceQueue;
        
        mHighPriorityQueue = Event.makeBlankEvent();
        mHighPriorityQueue.next = mHighPriorityQueue;
        mHighPriorityQueue.prev = mHighPriorityQueue;
        
        // The timers are kept as a circular sentinel list too, sorted by wake time so the head is
        // always the next to expire.
        mTimers = new TimerNode();
        mTimers.next = mTimers;
        mTimers.prev = mTimers;
        
        mCache = null;
        mCacheCount = 0;
        
        synchronized(sAllDispatchers) {
            // Only a weak reference is held, so this registry does not keep dispatchers alive;
            // cleared entries are removed in anyActiveDispatchers.
            sAllDispatchers.addElement(new WeakReference(this));
        }
    }
    
    public void setDefaultListener(Listener l)
    {
        mDefault = l;
    }
    
    public void abort()
    {
        // Setting the flag under the lock and notifying wakes a run loop blocked in wait, so it
        // sees mAbort at once.
        synchronized (mQueue) {
            mAbort = true;
            mQueue.notify();
        }
    }
    
    public final void sendEvent(int type, int what, int argInt, Object argObject)
    {
        sendEvent(event(type, what, argInt, argObject));
    }
    
    public final void sendEvent(int type, int what, int argInt)
    {
        sendEvent(event(type, what, argInt));
    }

    public final void sendEvent(int type, int what)
    {
        sendEvent(event(type, what));
    }
    
    public final void sendEvent(int type)
    {
        sendEvent(event(type));
    }

    public final void sendEvent(Event event)
    {
        sendEventToQueue(event, mQueue);
    }
    
    public final void sendLowPriorityEvent(Event event)
    {
        sendEventToQueue(event, mNiceQueue);
    }

    final void sendHighPriorityEvent(Event event)
    {
        sendEventToQueue(event, mHighPriorityQueue);
    }

    private void sendEventToQueue(Event event, Event internalQueue)
    {
        // A null event is caught here through the NullPointerException from event.sent, logged,
        // and dropped.
        try {
            if (event.sent) {
                throw new RuntimeException("Event instances can only be sent once");
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
    
        // Events are cached per dispatcher, so an event bound to another dispatcher's listener is
        // refused.
        if ((null != event.target) && (event.target.getDispatcher() != this)) {
            throw new RuntimeException("Called Dispatcher.sendEvent with another Dispatcher's events");
        }
        
        // sent is set before any merging or dropping, so an event that is merged or dropped still
        // cannot be sent again.
        event.sent = true;
        synchronized (mQueue) {
            // drop the event if one of the same type is already queued
            if (SystemEventIds.APPLICATION_SPLASH_PAINT == event.type) {
                for (Event i = internalQueue.next; i != internalQueue; i = i.next) {
                    if (SystemEventIds.APPLICATION_SPLASH_PAINT == i.type) {
                        return;
                    }
                }
            }

            try {
                // Events merged into a queued event are not appended, and they are not recycled
                // here either.
                if (processNavigationEvents(event, internalQueue)) {
                    return;
                }

                if (processMultiplePageEvents(event, internalQueue)) {
                    return;
                }

                // append the event to the end of the queue
                event.prev = internalQueue.prev;
                event.next = internalQueue;
                event.prev.next = event;
                internalQueue.prev = event;
                
                // Every queue shares the mQueue monitor, so this wakes the run loop whichever
                // queue received the event.
                mQueue.notify();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Converts navigation events into motion events and merges them into the last queued motion
     * event if it moves in the same directions.
     *
     * @return true if the event was merged into a queued event
     */
    private boolean processNavigationEvents(Event event, Event internalQueue){
        int dx = 0;
        int dy = 0;

        if (event.type == EventType.EVENT_WIDGET_UP) {
            if (event.what != EventType.DEVICE_WHEEL) {
                return false;
            }
            dy = -1;
            // This branch turns a type -7 event with what -1 into a type -8 motion with dy -1,
            // flagged with 0x80; type -8 with what -1 below gives dy +1 instead.
            event.modifiers |= EventType.EVENT_MODIFIER_WHEEL;
            event.type = EventType.EVENT_WIDGET_DOWN;

        } else if (event.type == EventType.EVENT_WIDGET_DOWN) {
            // map navigation events to x,y deltas
            switch (event.what) {
                case SystemEventIds.DEVICE_TRACKBALL_LEFT:
                    dx = -1;
                    event.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL;
                    break;
                case SystemEventIds.DEVICE_TRACKBALL_RIGHT:
                    dx = 1;                    
                    event.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL;
                    break;
                case SystemEventIds.DEVICE_TRACKBALL_UP:
                    dy = -1;
                    event.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL;
                    break;
                case SystemEventIds.DEVICE_TRACKBALL_DOWN:
                    dy = 1;
                    event.modifiers |= EventType.EVENT_MODIFIER_TRACKBALL;
                    break;
                case EventType.DEVICE_WHEEL:
                    dy = 1;
                    event.modifiers |= EventType.EVENT_MODIFIER_WHEEL;
                    break;
                default:
                    return false;
            }
        } else {
            return false;
        }

        // turn it into a motion event carrying the deltas
        event.what = EventType.DEVICE_NAVIGATION;
        // The deltas are packed as signed bytes: dx in bits 8-15 and dy in bits 0-7. dx -1, dy 0
        // gives 0xFF00.
        event.data = ((dx << 8) & 0xff00) | (dy & 0xff);
        
        // The event has already been rewritten into motion form even when it is not merged, so the
        // appended event carries the deltas.
        if (internalQueue.prev == internalQueue){
            return false; // no events in queue at all
        }
        Event previous = internalQueue.prev;
            
        // skip over queued events of type -73
        while (previous.type == EventType.EVENT_RAW_KEY_DOWN) {
            previous = previous.prev;
            // Skipping stops at the sentinel, whose type is compared like any event's; prev is
            // never null inside the circular list, so this test does not end the walk.
            if (previous == null){
                return false;
            }
        }
        if (previous.type == EventType.EVENT_WIDGET_DOWN && previous.what == EventType.DEVICE_NAVIGATION) {
            byte oldDx = (byte)((previous.data >> 8) & 0xFF);
            byte oldDy = (byte)(previous.data & 0xFF);
            // Deltas are merged only when neither axis reverses direction (the product is
            // non-negative). A queued dx 2 plus a new dx 1 becomes 3, while a new dx -1 is
            // appended as a separate event.
            if ( dx * oldDx >= 0 && dy * oldDy >= 0) {
                // The sum is masked back to 8 bits, so a long run of moves in one direction can
                // wrap past 127 into negative.
                previous.data = ((oldDx + dx) << 8 & 0xff00)
                        | ((oldDy + dy) & 0xff);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Coalesce consecutive Page-turn events.  If the last event in the queue is a
     * Page-turn event of the same type and what, its data is increased by the new event's data.
     */
    private boolean processMultiplePageEvents(Event event, Event internalQueue){
        if (event.type == EventType.EVENT_WIDGET_UP) {
            if (event.what != EventType.DEVICE_WHEEL_PAGE_UP) {
                return false;
            }
        } else if (event.type == EventType.EVENT_WIDGET_DOWN) {
            if (event.what != EventType.DEVICE_WHEEL_PAGE_DOWN) {
                return false;
            }
        } else {
            return false;
        }      
        
        if (internalQueue.prev == internalQueue){
            return false; // no events in queue at all
        }
        
        // go backwards through the queue, skipping events of type -73 and -75
        Event previous = internalQueue.prev;
        do {
            if (previous.type == EventType.EVENT_RAW_KEY_DOWN || previous.type == EventType.EVENT_RAW_KEY_REPEAT) {
                previous = previous.prev;
                continue;
            }
            else if (previous.type == event.type && previous.what == event.what) {
                // The page counts add up: two queued turns with data 1 each become one event with
                // data 2.
                previous.data += event.data;
                return true;
            }
            else {
                break;
            }
        } while (previous != null);
        
        return false;
    }
    
    private void insert(TimerNode t)
    {
        synchronized (mQueue) {
            // keep the timer list sorted by wake time
            TimerNode node = mTimers;
            // Using <= puts a new timer after others with the same wake time, so timers that
            // expire together fire in insertion order.
            while (node.next != mTimers && node.next.wake.compareTo(t.wake) <= 0) {
                node = node.next;
            }
            t.prev = node;
            t.next = node.next;
            t.next.prev = t;
            node.next = t;
            mQueue.notify();
        }
    }
    
    /**
     * Returns true to keep dispatching and false to stop the run loop; ThreadDeath stops it.
     */
    public final boolean eventProblem(Event event, Throwable t)
    {
        if (t instanceof OutOfMemoryError) {
            System.err.println("java.lang.OutOfMemoryError");
            return true;
        } else if (t instanceof ThreadDeath) {
            return false;
        }
        System.err.println(this + ": while processing event: " + event);
        System.err.println(this + ": caught exception: " + t.getMessage());
        t.printStackTrace();
        return true;
    }
    
    /**
     * Runs a nested dispatch loop on the dispatching thread.  It returns once
     * {@link #childRunDone} is called.
     * 
     * @return true if successful
     */
    public boolean childRun()
    {
        // A nested loop is only allowed on the dispatching thread itself, and not after an abort
        // has already been requested.
        if (!isDispatchingThread() || mAbort) {
            return false;
        }
        
        int depth = ++mChildRunDepth;
        run();
        // If the nested run ended because childRunDone set mAbort, clearing it lets the outer run
        // loop go on; any other stop request is kept so the outer loops stop too.
        synchronized (mQueue) {
            if (mChildRunDepth < depth) {
                mAbort = false;
            } else {
                mChildRunDepth--;
            }
        }
        return true;
    }
    
    /**
     * Ends the innermost child run by aborting it.  See {@link #childRun}.
     *
     * @return true if successful
     * @see #childRun
     */
    public boolean childRunDone()
    {
        if (!isDispatchingThread() || mChildRunDepth <= 0) {
            return false;
        }

        // This sets the shared mAbort flag, which the innermost nested run() sees first and
        // returns from.
        abort();
        mChildRunDepth--;
        return true;
    }
    
    /**
     * Determine if the current thread is this dispatcher's thread
     *
     * @return true if executing on the same thread as called {@link #run}
     */
    public boolean isDispatchingThread()
    {
        return (Thread.currentThread() == mThread);
    }
    
    /**
     * Executes the event dispatching loop on the current thread until the dispatcher is aborted.
     * Each pass takes the next event from the high priority queue, then the normal queue, then an
     * expired timer, then the low priority queue, and waits when there is nothing to do.
     * Exceptions thrown while dispatching are passed to the default listener's eventProblem (or
     * this dispatcher's), whose result decides whether to abort.
     */
    public void run()
    {
        Event current = null;
        // Recording the thread here is what isDispatchingThread and childRun compare against.
        mThread = Thread.currentThread();

        while (true) {
            try {
                while (true) {
                    synchronized(mQueue) {
                        if (mAbort) {
                            return;
                        }
                    }

                    // The event is dispatched outside the lock, so handlers may send events or
                    // start timers without a deadlock.
                    if (current != null) {
                        dispatchEvent(current);
                        recycleEvent(current);
                        current = null;
                    }
                    
                    synchronized (mQueue) {
                        // Priority order: high priority queue, normal queue, expired timer, then
                        // low priority queue. Every removal continues the loop, so the abort flag
                        // is checked again before each dispatch.
                        if (mHighPriorityQueue.next != mHighPriorityQueue) {
                            current = mHighPriorityQueue.next;
                            current.next.prev = current.prev;
                            current.prev.next = current.next;
                            current.next = current.prev = null;
                            continue;
                        }
                        if (mQueue.next != mQueue) {
                            current = mQueue.next;
                            current.next.prev = current.prev;
                            current.prev.next = current.next;
                            current.next = current.prev = null;
                            continue;
                        }

                        if (mTimers.next != mTimers) {
                            if (mTimers.next.wake.hasExpired()) {
                                TimerNode timer = mTimers.next;
                                // A fired timer becomes a type -26 event for its target; a
                                // repeating timer is reset and put back in order before the event
                                // is dispatched.
                                current = event(timer.target, EventType.EVENT_TIMER);
                                current.argument = timer.context;
                                current.data = timer.data;
                                timer.prev.next = timer.next;
                                timer.next.prev = timer.prev;
                                timer.next = timer.prev = null;
                                if (timer.repeats) {
                                    timer.wake.setTimeout(timer.delay);
                                    insert(timer);
                                } else {
                                    timer.active = false;
                                }
                                continue;
                            }
                        
                            // with no low priority work, sleep until the next timer expires
                            if (mNiceQueue.next == mNiceQueue) {
                                // Sleep only until the head timer is due; new events or timers
                                // notify mQueue and end the wait early.
                                int sleep = mTimers.next.wake.timeToExpiration();
                                if (sleep > 0) {
                                    try {
                                        mQueue.wait(sleep);
                                    }    
                                    catch (InterruptedException e) {
                                    }
                                }
                                continue;
                            }
                        }

                        if (mNiceQueue.next != mNiceQueue) {
                            current = mNiceQueue.next;
                            current.next.prev = current.prev;
                            current.prev.next = current.next;
                            current.next = current.prev = null;
                            continue;
                        }
                    
                        if (mAbort) {
                            return;
                        }
                    
                        // No work and no timers: block until sendEvent, insert or abort notifies.
                        mQueue.wait();
                    }
                }
            }
            catch (java.lang.OutOfMemoryError o) {
                // An OutOfMemoryError is logged and the outer loop continues; current is kept, so
                // that event is dispatched again on the next pass.
                System.err.println("java.lang.OutOfMemoryError");
            }
            catch (Throwable t) {
                boolean aborting = false;
                try {
                    // An exception outside dispatching (current is null) is only logged and never
                    // stops the loop.
                    if (current == null) {
                        // no knowledge of event involved
                        System.err.println(this + ": internal dispatcher exception:");
                        t.printStackTrace();
                        aborting = false;
                    }
                    else {
                        if (mDefault == null) {
                            aborting = !eventProblem(current, t);
                        } else {
                            aborting = !mDefault.eventProblem(current, t);
                        }
                    }
                }
                catch (java.lang.OutOfMemoryError o) {
                    System.err.println("java.lang.OutOfMemoryError");
                    aborting = false;
                }
                catch (Throwable t2) {
                    System.err.println(this + ": exception while handling exception:");
                    t2.printStackTrace();
                    // If the problem handler throws, the loop is stopped instead of risking
                    // repeated failures.
                    aborting = true;
                }

                // drop the event whose processing failed
                current = null;

                if (aborting) {
                    mAbort = true;
                }
            }
        }
    }
    
    private void logEvent(Event target)
    {
        
    }
    
    private void dispatchEvent(Event event)
    {
        // Events with no target go to the default listener, which must then be set or dispatch
        // fails.
        if (event.target == null) {
            event.target = mDefault;
        }
        
        beforeDispatchNotifications(event);
        try {
            // receiveEventInternal gets the first chance; receiveEvent is called only when it
            // returns false.
            if (!event.target.receiveEventInternal(event)) {
                event.target.receiveEvent(event);
            }
        }
        finally {
            // This is in the finally so an incoming IPC message with auto-complete is completed
            // even when the handler throws; errors from completing it are ignored.
            if (event.type == EventType.EVENT_MESSAGE) {
                try {
                    IPCIncoming msg = (IPCIncoming)event.argument;
                    if (msg.autoComplete()) {
                        msg.complete();
                    }
                }
                catch (Throwable t) {
                }
            }
        }
    }
    
    private void beforeDispatchNotifications(Event event)
    {
        // Skip audio feedback if we are showing the lock screen.
        if (SystemLockManager.inSystemLock()) return;
        
        if (event.type == EventType.EVENT_WIDGET_DOWN && event.what == EventType.DEVICE_WHEEL_PAGE_DOWN)
            Meta.play(Meta.FEEDBACK_PAGE_DOWN);
        else if (event.type == EventType.EVENT_WIDGET_UP &&  event.what == EventType.DEVICE_WHEEL_PAGE_UP)
            Meta.play(Meta.FEEDBACK_PAGE_UP);
    }
    
    /* package */ void startTimer(TimerNode timer)
    {
        synchronized(mQueue) {
            // Starting an active timer does nothing, which keeps a node from being linked twice.
            if (!timer.active) {
                timer.active = true;
                
                // The SystemTimer is created on first start and reset on later starts.
                if (timer.wake == null) {
                    timer.wake = new SystemTimer(timer.delay);
                } else {
                    timer.wake.setTimeout(timer.delay);
                }
                
                insert(timer);
            }
        }
    }
    
    /* package */ void stopTimer(TimerNode timer)
    {
        synchronized(mQueue) {
            // Only active timers are unlinked, so stopping twice is harmless and a fired one-shot
            // timer (already unlinked) is left alone.
            if (timer.active) {
                timer.active = false;
                timer.prev.next = timer.next;
                timer.next.prev = timer.prev;
                timer.next = timer.prev = null;
            }
        }
    }
    
    /**
     * Removes queued {@link Event}s with the given type and what from all queues.
     *
     * @param type the event type
     * @param what the event what
     */
    void cancelEvents(int type, int what)
    {
        cancelEventsFromQueue(type, what, mQueue);
        cancelEventsFromQueue(type, what, mNiceQueue);
        cancelEventsFromQueue(type, what, mHighPriorityQueue);
    }
    
    private void cancelEventsFromQueue(int type, int what, Event queue)
    {
        synchronized(mQueue) {
            Event search = queue.next;
            Event holdPrev;
            
            while (search != queue) {
                // The successor is saved first because unlinking clears search.next.
                holdPrev = search.next;
                if (search.type == type && search.what == what) {
                    search.prev.next = search.next;
                    search.next.prev = search.prev;
                    // Cancelled events are unlinked but not recycled into the event cache.
                    search.next = search.prev = null;
                }
                search = holdPrev;
            }
        }
    }
    
    /**
     * Checks whether any dispatcher that has not been aborted still has queued events.
     * Dispatchers that have been garbage collected are dropped from the list.
     *
     * @return true if any active dispatchers have outstanding events from {@link #sendEvent sendEvent}.
     * @see #run
     */
    public static boolean anyActiveDispatchers()
    {
        synchronized(sAllDispatchers) {
            // The loop runs backwards so removing a cleared entry does not shift the entries still
            // to be visited.
            for (int i=sAllDispatchers.size()-1; i>=0; i--) {
                Dispatcher dis = (Dispatcher)(((WeakReference)sAllDispatchers.elementAt(i)).get());
                if (dis != null) {
                    synchronized(dis.mQueue) {
                        // Aborted dispatchers count as inactive even with events queued; pending
                        // timers are not counted either.
                        if (dis.mAbort) {
                            continue;
                        }

                        if (dis.mHighPriorityQueue.next != dis.mHighPriorityQueue) {
                            return true;
                        }

                        if (dis.mQueue.next != dis.mQueue) {
                            return true;
                        }

                        if (dis.mNiceQueue.next != dis.mNiceQueue) {
                            return true;
                        }
                    }
                } else {
                    sAllDispatchers.removeElementAt(i);
                }
            }
            return false;
        }
    }
    
    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param target the target for the event listener
     * @param type the event type
     * @param what the event what
     * @param argInt the event argument integer
     * @param modifiers an int of event modifiers
     * @param data the event data
     * @param argObject the event argument object
     * @return the Event
     */
    public Event event(Listener target, int type, int what, int argInt, int modifiers, int data, Object argObject)
    {
        Event e = newOrRecycledEvent();
        e.init(target, type, what, argInt, modifiers, data, argObject);
        return e;
    }

    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param target the target for the event listener
     * @param type the event type
     * @param what the event what
     * @param argInt the event argument integer
     * @param argObject the event argument object
     * @return the Event
     */
    public Event event(Listener target, int type, int what, int argInt, Object argObject)
    {
        Event e = newOrRecycledEvent();
        e.init(target, type, what, argInt, argObject);
        return e;
    }

    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param target the target for the event listener
     * @param type the event type
     * @param what the event what
     * @param argInt the event argument integer
     * @param modifiers an int of event modifiers
     * @return the Event
     */
    public Event event(Listener target, int type, int what, int argInt, int modifiers)
    {
        Event e = newOrRecycledEvent();
        e.init(target, type, what, argInt, modifiers);
        return e;
    }

    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param type the event type
     * @param what the event what
     * @param argInt the event argument integer
     * @param argObject the event argument object
     * @return the Event
     */
    public Event event(int type, int what, int argInt, Object argObject)
    {
        Event e = newOrRecycledEvent();
        e.init(type, what, argInt, argObject);
        return e;
    }
    
    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param type the event type
     * @param what the event what
     * @param argInt the event argument integer
     * @return the Event
     */
    public Event event(int type, int what, int argInt)
    {
        Event e = newOrRecycledEvent();
        e.init(type, what, argInt);
        return e;
    }
    
    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param type the event type
     * @param what the event what
     * @return the Event
     */
    public Event event(int type, int what)
    {
        Event e = newOrRecycledEvent();
        e.init(type, what);
        return e;
    }
    
    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param type the event type
     * @return the Event
     */
    public Event event(int type)
    {
        Event e = newOrRecycledEvent();
        e.init(type);
        return e;
    }
    
    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @return the Event
     */
    public Event event()
    {
        Event e = newOrRecycledEvent();
        e.init();
        return e;
    }

    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param target the target for the event listener
     * @param type the event type
     * @param what the event what
     * @param argInt the event argument integer
     * @return the Event
     */
    public Event event(Listener target, int type, int what, int argInt)
    {
        Event e = newOrRecycledEvent();
        e.init(target, type, what, argInt);
        return e;
    }

    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param target the target for this event
     * @param type the event type
     * @param what the event what value
     * @return the Event
     */
    public Event event(Listener target, int type, int what)
    {
        Event e = newOrRecycledEvent();
        e.init(target, type, what);
        return e;
    }

    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param target the target for this event
     * @param type the event type
     * @return the Event
     */
    public Event event(Listener target, int type)
    {
        Event e = newOrRecycledEvent();
        e.init(target, type);
        return e;
    }

    /**
     * Creates and fully initializes an {@link Event}.
     *
     * @param event the event to initialize from
     * @return the Event
     */
    public Event event(Event event)
    {
        Event e = newOrRecycledEvent();
        e.init(event);
        return e;
    }

    /* package */ Event newOrRecycledEvent()
    {
        synchronized(mQueue) {
            // A cached event keeps its old field values until the caller's init overwrites them.
            if (mCacheCount == 0) {
                return Event.makeBlankEvent();
            } else {
                Event event = mCache;
                mCache = mCache.next;
                mCacheCount--;
                return event;
            }
        }
    }
    
    /* package */ void recycleEvent(Event event)
    {
        // References are cleared so cached events do not hold listeners or arguments alive.
        event.target = null;
        event.argument = null;
        event.prev = null;
        
        synchronized(mQueue) {
            // keep at most 10 cached events
            if (mCacheCount >= 10) {
                // Past 10 cached events the event is not kept and is left to the garbage
                // collector.
                event.next = null;
            } else {
                event.next = mCache;
                mCache = event;
                mCacheCount++;
            }
        }
    }
    
    // weak references to all dispatchers created
    private static final Vector sAllDispatchers = new Vector();
    
    private static final boolean LOG_ALL_EVENTS = false;
}
