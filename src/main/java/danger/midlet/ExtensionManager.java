/*
 * Keeps four listener registries (display, network, IPC and data store). Each is a HashMap from
 * the current application's bundle name to that bundle's own listener list, so a notification
 * reaches only listeners added under the same bundle. Every add, remove and notify locks the map
 * it uses and resolves the bundle from Application.getCurrentApp(), so it acts for whichever app
 * is current on that thread. Notify methods return silently when no bundle name can be had, while
 * add and remove let that exception escape. A separate static flag records the form and list
 * style.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.net.HTTPTransaction;
import danger.net.HiptopTransaction;
import danger.util.SimpleWeakList;

import java.util.HashMap;

public class ExtensionManager
{
    
    public static final int NO_FRAME_BUTTONS = 0;
    public static final int USE_FRAME_BUTTONS = 1;

    private ExtensionManager() {}

    /**
     * Values are EventListeners lists, created on the first add for a bundle name.
     */
    private static HashMap sDisplayListeners = new HashMap();
    private static HashMap sNetworkListeners = new HashMap();
    private static HashMap sIPCListeners = new HashMap();
    private static HashMap sDataStoreListeners = new HashMap();

    private static boolean sUseButtonBars = false;
    
    /*
     * add/remove display notification listeners
     */
    public static void addDisplayListener(Listener l)
    {
        addListener(l, sDisplayListeners);
    }

    public static void removeDisplayListener(Listener l)
    {
        removeListener(l, sDisplayListeners);
    }

    /**
     * Errors from getBundleName, such as a non-MIDlet app or one run by a launcher, end the call
     * quietly; every notify method follows this pattern.
     */
    public static void windowDeactivateNotify()
    {
        synchronized (sDisplayListeners) {
            String bundleName;
            try {
                bundleName = getBundleName();
            } catch (RuntimeException e) {
                return;
            }
            EventListeners listeners = (EventListeners)sDisplayListeners.get(bundleName);
            if(listeners == null) {
                return;
            }
            listeners.forEachAccept(new Event(Event.EVENT_MIDLET_DISPLAY_OBSCURED));
        }
    }

    public static void windowActivateNotify()
    {
        synchronized (sDisplayListeners) {
            String bundleName;
            try {
                bundleName = getBundleName();
            } catch (RuntimeException e) {
                return;
            }
            EventListeners listeners = (EventListeners)sDisplayListeners.get(bundleName);
            if(listeners == null) {
                return;
            }
            listeners.forEachAccept(new Event(Event.EVENT_MIDLET_DISPLAY_CLEARED));
        }
    }

    /*
     * add/remove network listeners and to notify listeners
     */
    public static void addNetworkListener(Listener l)
    {
        addListener(l, sNetworkListeners);
    }

    public static void removeNetworkListener(Listener l)
    {
        removeListener(l, sNetworkListeners);
    }

    public static void funnelNotify(Object object)
    {
        synchronized(sNetworkListeners) {
            String bundleName;
            try {
                bundleName = getBundleName();
            } catch (RuntimeException e) {
                return;
            }
            EventListeners listeners = (EventListeners)sNetworkListeners.get(bundleName);
            if(listeners == null) {
                return;
            }
            // Only the two transaction types are forwarded; any other object, including null,
            // produces no event.
            if (object instanceof HTTPTransaction || object instanceof HiptopTransaction)
                listeners.forEachAccept(new Event(Event.EVENT_MIDLET_FUNNEL_TRANSACTION, 0, object));    
        }
    }

    /*
     * add/remove IPC listeners
     */
    public static void addIPCListener(Listener l)
    {
        addListener(l, sIPCListeners);
    }

    public static void removeIPCListener(Listener l)
    {
        removeListener(l, sIPCListeners);
    }

    public static void messageNotify(Object object)
    {
        synchronized(sIPCListeners) {
            String bundleName;
            try {
                bundleName = getBundleName();
            } catch (RuntimeException e) {
                return;
            }
            EventListeners listeners = (EventListeners)sIPCListeners.get(bundleName);
            if(listeners == null) {
                return;
            }
            listeners.forEachAccept(new Event(Event.EVENT_MIDLET_MESSAGE, 0, object));    
        }
    }
    
    /**
     * Any value other than USE_FRAME_BUTTONS, for example 5, selects NO_FRAME_BUTTONS, so
     * getFormAndListStyle returns only one of the two constants.
     */
    public static void setFormAndListStyle(int style)
    {
        if (style == USE_FRAME_BUTTONS) 
            sUseButtonBars = true;
        else
            sUseButtonBars = false;
    }
    
    public static int getFormAndListStyle()
    {
        return (sUseButtonBars) ? USE_FRAME_BUTTONS : NO_FRAME_BUTTONS;
    }
    
    static final class EventListeners extends SimpleWeakList
    {
        protected void accept(Object o1, Object o2)
        {
            Listener l = (Listener)o1;
            Event e = (Event)o2;
            // Each listener is sent an Event built from the shared one rather than the shared
            // instance itself.
            l.sendEvent(new Event(e));
        }
    }
    
    /**
     * Non-MIDlet apps throw here, so getBundleName refuses them as well.
     */
    private static boolean isInLauncher(Application app) {
        if(app instanceof MIDletApplication) {
            return (((MIDletApplication)app).getLauncher() != null);
        } else {
            throw new UnsupportedOperationException("unsupported operation for non-midlets");
        }
    }
    
    /**
     * Three exceptions can escape: UnsupportedOperationException for a non-MIDlet app or for a
     * MIDlet that has a launcher, and NullPointerException when the app has no bundle.
     */
    private static String getBundleName() {
        Application app = Application.getCurrentApp();
        if(isInLauncher(app)) {
            throw new UnsupportedOperationException("unsupported operation for pure midlets");
        }
        Bundle bundle = app.getBundle();
        if(bundle == null) {
            throw new NullPointerException("bundle not found for current app");
        }
        return bundle.getName();
    }
    
    /**
     * The bundle name is read while the map lock is held, so lookup and insert happen together; an
     * exception from getBundleName leaves the map untouched.
     */
    private static void addListener(Listener l, HashMap listeners)
    {
        synchronized(listeners) {
            String bundleName = getBundleName();
            EventListeners listenerList = (EventListeners)listeners.get(bundleName);
            if(listenerList == null) {
                listenerList = new EventListeners();
                listeners.put(bundleName, listenerList);
            }
            // Adding the same listener twice leaves a single entry.
            if(listenerList.contains(l)) {
                return;
            }
            listenerList.add(l);
        }
    }

    /**
     * Removing from a bundle with no list, or removing a listener not in it, does nothing.
     */
    private static void removeListener(Listener l, HashMap listeners)
    {
        synchronized(listeners) {
            EventListeners listenerList = (EventListeners)listeners.get(getBundleName());
            if(listenerList == null) {
                return;
            }
            if(!listenerList.contains(l)) {
                return;
            }
            listenerList.remove(l);
        }
    }

    public static void addDataStoreListener(Listener l)
    {
        addListener(l, sDataStoreListeners);
    }

    public static void removeDataStoreListener(Listener l)
    {
        removeListener(l, sDataStoreListeners);
    }

    public static void autoSyncDoneNotify(Object object)
    {
        dataStoreNotify(new Event(Event.EVENT_MIDLET_AUTO_SYNC_DONE, 0, object));
    }

    public static void dataStoreRestoredNotify(Object object)
    {
        dataStoreNotify(new Event(Event.EVENT_MIDLET_DATASTORE_RESTORED, 0, object));
    }

    /**
     * Both data-store notifications come through here; the Event is built before the bundle check,
     * and that same object goes to accept for each listener.
     */
    private static void dataStoreNotify(Event event)
    {
        synchronized(sDataStoreListeners) {
            String bundleName;
            try {
                bundleName = getBundleName();
            } catch (RuntimeException e) {
                return;
            }            
            EventListeners listenerList = (EventListeners)sDataStoreListeners.get(bundleName);
            if(listenerList == null) {
                return;
            }
            listenerList.forEachAccept(event);    
        }
    }
}
