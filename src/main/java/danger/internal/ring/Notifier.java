package danger.internal.ring;

import danger.app.Event;
import danger.app.Listener;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
* Keeps weakly referenced observers and forwards events to them.
*/
public abstract class Notifier extends Listener {
    /**
    * Observers
    */
    private Vector mObservers = new Vector();

    /**
    * Adds an Observer to the set of observers for this observable object, 
    * provided that it is not the same as some Observer already in the set.
    */
    public final void addObserver(Listener observer) {
        // The scan and the append share one lock, so two threads cannot both find the observer
        // absent and add it twice.
        synchronized (mObservers) {
            boolean reallyAdd = true;
            // A collected entry yields null here; it never matches a live observer, so it neither
            // blocks nor triggers an add.
            for (int i = mObservers.size() - 1; i >= 0 && reallyAdd; i--) {
                Listener element = (Listener) ((WeakReference) mObservers.elementAt(i)).get();
                if (observer == element) {
                    reallyAdd = false;
                }
            } // for
            if (reallyAdd) {
                // Stored weakly, so registering does not keep the observer alive; it must be held
                // strongly elsewhere.
                mObservers.addElement(new WeakReference(observer));
            }
        } // sync
    }

    /**
    * Removes an observer from the list of observers.
    */
    public final void removeObserver(Listener observer) {
        synchronized (mObservers) {
            // Walking backwards keeps indices below i valid after a removal, so every matching
            // entry is removed, not just the first.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                Listener element = (Listener) ((WeakReference) mObservers.elementAt(i)).get();
                if (observer == element) {
                    mObservers.removeElementAt(i);
                }
            } // for
        } // sync
    }

    /**
    * Posts a message to all observers, dropping observers that have been collected.
    */
    protected void notifyObservers(int type, int what, int
    data, Object argument) {
        // Events are sent while the lock is held, so an observer that adds or removes observers
        // from sendEvent reenters this same lock on the same thread.
        synchronized (mObservers) {
            Object[] snapshot = new Object[mObservers.size()];
            mObservers.copyInto(snapshot);
            for (int i = 0; i < snapshot.length; i++) {
                WeakReference ref = (WeakReference) snapshot[i];
                if (!mObservers.contains(ref)) {
                    continue; // removed during this pass
                }
                Listener element = (Listener) ref.get();
                if (element != null) {
                    element.sendEvent(type, what, data, argument);
                } else {
                    // Collected entries are pruned here; add and remove never drop them, so this
                    // is the only cleanup.
                    mObservers.removeElement(ref);
                }
            }
        } // sync
    }

    /**
     * Indices printed are positions in the list and skip collected entries without removing them.
     */
    protected void dumpObservers() {
        synchronized (mObservers) {
            int size = mObservers.size();
            for (int i = 0; i < size; i++) {
                Listener element = (Listener) ((WeakReference) mObservers.elementAt(i)).get();
                if (element != null) {
                    System.out.println(i + ": " + element);
                }
            }
        } // sync
    }

    /**
    * Posts a message to all observers using only a message type.
    */
    protected void notifyObservers(int type) {
        notifyObservers(type, 0, 0, null);
    }

    /**
    * Posts a message to all observers using only message type and integer 
    * arguments.
    */
    protected void notifyObservers(int type, int what) {
        notifyObservers(type, what, 0, null);
    }

    /**
    * Posts a message to all observers using only message type and object 
    * arguments.
    */
    protected void notifyObservers(int type, Object argument) {
        notifyObservers(type, 0, 0, argument);
    }

    /**
    * Posts a message to all observers using an Event object.
    */
    protected void notifyObservers(Event event) {
        // The Event itself is not forwarded; only its type, what, data and argument fields are
        // copied into a new message.
        notifyObservers(event.type, event.what, event.data, event.argument);
    }
}
