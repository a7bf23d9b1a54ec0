package danger.messaging.im;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.Date;
import danger.messaging.Address;
import danger.messaging.ListenerSpecification;
import danger.messaging.Message;
import danger.messaging.Services;
import danger.util.Collections;
import danger.util.DEBUG;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class defines the service interface for performing IM services
 * within the system.
 * <p>
 * The IMService provides several static methods from which clients can call:
 * <ul>
 * <li>IM service applications register themselves and report their
 *  logon state and online buddies.
 * <li>IM services that wish to broadcast buddy status to all registered
 *  buddy event listeners can use the broadcastBuddyEvent() method.
 * </ul>
 *
 * @hide For internal use only
 *
 */
public class IMServices extends Services {



    // no public constructors
    private IMServices(){
    }


    // --- Registration, administration, and updating ---------------------------

    /**
     * Called by applications wishing to make their IM service available
     * to the rest of the system.
     * <p>
     * The service is recorded for the calling application, and the
     * {@link #EVENT_SERVICE_ADD} event is broadcast to all
     * registered IMServices' Listeners.
     *
     * @param serviceName The service name chosen by the IM service app.
     *
     * @param serviceLabel The IM service provider's human-readable and
     * user-friendly label, e.g. AIM. Clients of IMSerives should include
     * this string in their UI.
     *
     * @param theIPCServiceName The name of the IPC service for this
     * IM service as a string.
     *
     */
    public static void registerIMService(String serviceName, String serviceLabel,
                                         String theIPCServiceName)
    {

        IMServiceInfo info = new IMServiceInfo(serviceName, serviceLabel, theIPCServiceName);

        IPCMessage iPCMessage = new IPCMessage();
        PrivateIMServiceInfo pim = new PrivateIMServiceInfo();
        pim.mBaseInfo = info;
        // The key is the calling app's class, so a second registration from the same app replaces
        // the first. The replacement also loses its logon state and online buddy list.
        sServices.put(getAppClass(), pim);
        iPCMessage.addItem("action",EVENT_SERVICE_ADD);

        // The service is recorded before the broadcast, so listeners that query getServices while
        // handling EVENT_SERVICE_ADD already see it.
        broadcast(iPCMessage, info);
    }



    /** Registers a client to receive update messages about a buddy's
     * presence on a given IM service.
     * <p>
     * The registration is keyed by the service name, the normalized buddy
     * name and the class name of the current application, so each
     * application holds at most one registration per buddy and service.
     * <p>
     * The Listener remains active until it is removed with {@link
     * #unregisterForBuddyEvents}.
     *
     * @param serviceName the name of the IM service provider as a
     * string (e.g. "AIM", "AOL").
     * @param listener a listener object to notify upon any buddy presence event.
     * @param buddyName the name of the buddy as a string.
     * @param eventType the type of the events sent to the listener.
     *
     */
    public static void registerForBuddyEvents(String serviceName, Listener listener, String buddyName, int eventType) {

        Application runningApp = Application.getCurrentApp();
        String appClass = runningApp.getBundle().getClassName();
        // The buddy name is stored normalized, so "Bob Smith" and "bobsmith" map to the same
        // entry. A null buddyName would fail here.
        String normalizedBuddyName = normalizeBuddyName(buddyName);
        BuddyEventListenerInfo info = new BuddyEventListenerInfo();
        info.mServiceName = serviceName;
        info.mBuddyName = normalizedBuddyName;
        info.mEventType = eventType;
        info.mListener = listener;
        info.mApplication = runningApp;

        // Add this new listener info to the table:
        synchronized (sBuddyEventListeners){

            Hashtable buddyHash;

            buddyHash = (Hashtable)sBuddyEventListeners.get(serviceName);
            if (buddyHash == null) {
                buddyHash = new Hashtable();
                // The nested tables are built lazily under the outer lock. Every change to them
                // must hold the sBuddyEventListeners lock.
                sBuddyEventListeners.put(serviceName, buddyHash);
            }

            Hashtable listenerHash;
            listenerHash = (Hashtable)buddyHash.get(normalizedBuddyName);
            if (listenerHash == null) {
                listenerHash = new Hashtable();
                buddyHash.put(normalizedBuddyName, listenerHash);
            }

            // Insert the newest BuddyEventListenerInfo into the hashtable, keyed
            // by the application class:
            listenerHash.put(appClass, info);

        }

    }

    /**
     * Unregisters the matching listener for buddy events as described
     * in {@link #registerForBuddyEvents} for the given service name, buddy,
     * and the listener's application class.
     *
     */
    public static void unregisterForBuddyEvents(String serviceName, String buddyName) {

        // Retrieve the application name associated with the invoker.
        String appClass = Application.getCurrentApp().getBundle().getClassName();

        // A null buddyName is allowed here; it matches no registration.
        String normalizedBuddyName = null;

		if (buddyName != null) {
			normalizedBuddyName = normalizeBuddyName(buddyName);
		}

        synchronized (sBuddyEventListeners){

            Hashtable buddyHash;

            buddyHash = (Hashtable)sBuddyEventListeners.get(serviceName);
            if (buddyHash == null)
                return;

            // Retrieve the listenerHash containing the BuddyEventListenerInfo
            // for the given buddy name and service name
            Hashtable listenerHash;
            listenerHash = (normalizedBuddyName == null) ? null : (Hashtable)buddyHash.get(normalizedBuddyName);
            if (listenerHash != null) {

                // Remove the BuddyEventListenerInfo with the given name:
                listenerHash.remove(appClass);
                // if number of listeners is 0, then remove from buddy hash
                if (listenerHash.size() == 0)
                {
                    // Empty inner tables are removed so the map does not keep growing with buddies
                    // nobody listens to.
                    buddyHash.remove(normalizedBuddyName);
                }
            }

            /* if number of buddies for service is 0
               then remove from listener hash */
            if (buddyHash != null) {
                if (buddyHash.size() == 0 )
                {
                    sBuddyEventListeners.remove(serviceName);
                }
            }
        }

    }


    /**
     * Sends an event to every listener registered for the given
     * <code>serviceName</code> and <code>buddyName</code>. The event
     * carries the buddy name as its data.
     *
     * @param serviceName the name that the IM service
     * application used to register for the service via the registerIMService
     * method.
     * @param buddyName the name of the buddy as a string.
     * @param eventType the what value of the event sent to each listener.
     *
     *
     */
    public static void broadcastBuddyEvent(String serviceName,
                                           String buddyName,
                                           int eventType )
    {
        broadcastBuddyEvent(serviceName, buddyName, eventType, null);

    }

    /**
     * Sends an event to every listener registered for the given
     * <code>serviceName</code> and <code>buddyName</code>, carrying
     * the given data.
     *
     * @param serviceName the name that the IM service
     * application used to register for the service via the registerIMService
     * method.
     * @param buddyName the name of the buddy as a string.
     * @param eventType the what value of the event sent to each listener.
     * @param data a String[] to send as event data, or null to send
     *      only the buddy name.
     *
     *
     */
    public static void broadcastBuddyEvent(String serviceName,
                                           String buddyName,
                                           int eventType,
                                           Object data)
    {

        String normalizedBuddyName = normalizeBuddyName(buddyName);

        synchronized (sBuddyEventListeners){

            Hashtable buddyHash;
            buddyHash = (Hashtable)sBuddyEventListeners.get(serviceName);

            if (buddyHash == null) return;

            Hashtable listenerHash;
            listenerHash = (Hashtable)buddyHash.get(normalizedBuddyName);

            if (listenerHash == null) return;

            Enumeration thisEnumeration = listenerHash.elements();
            while (thisEnumeration.hasMoreElements()) {

                BuddyEventListenerInfo info = (BuddyEventListenerInfo)thisEnumeration.nextElement();

                String[] eventData;

                if (data == null) {
                    // The default event data is the buddy name only.
                  eventData = new String[1];
                  // The default data holds the buddy name as given, not the normalized form used
                  // for lookup.
                  eventData[0] = buddyName;
                }
                else {
                   // Any non-null data must be a String[], or this cast throws ClassCastException.
                   eventData = (String[])data;
                }
                // Each listener receives its own registered event type as the type, and the
                // broadcast eventType as the what.
                Event evnt = new Event(info.mListener, info.mEventType, eventType, 0, eventData );

                // Events are sent while holding the table lock. A listener that registers
                // synchronously from another thread may block until the loop ends.
                info.mListener.sendEvent(evnt);

            }

        }

    }

    /**
     * Returns the class name of the current application's bundle.
     *
     */
    private static String getAppClass()
    {
        Application runningApp;
        runningApp = Application.getCurrentApp();
        return runningApp.getBundle().getClassName();
    }

    /**
     * Returns null when the current app has not called registerIMService. Every caller treats null
     * as "do nothing".
     */
    private static PrivateIMServiceInfo getPIM() {
        String appClass = getAppClass();
        return sServices.get(appClass);
    }

    /**
     * Flags the calling application's IM service as logged on and
     * broadcasts {@link #EVENT_SERVICE_SIGN_ON}.
     * <p>
     * Has no effect if the calling application has not registered
     * an IM service via {@link #registerIMService}.
     *
     */
    public static void loggedOn() {

        PrivateIMServiceInfo pim = getPIM();

        if (null == pim) {
            return;
        } 

        pim.mLoggedIn = true;

        IPCMessage iPCMessage = new IPCMessage();
        iPCMessage.addItem("action", EVENT_SERVICE_SIGN_ON);
        broadcast(iPCMessage, pim.mBaseInfo);

    }

    /**
     * Flags the calling application's IM service as logged off, clears its
     * list of online buddies, and broadcasts the buddy list change and
     * {@link #EVENT_SERVICE_SIGN_OFF}.
     *
     * @see #loggedOn
     */
    public static void loggedOff() {

        PrivateIMServiceInfo pim = getPIM();

        if (null == pim) {
            return;
        } 

        pim.mLoggedIn = false;
        // Logging off empties the online list, so isBuddyOnline stays false until buddies are
        // added again.
        pim.mOnlineBuddies.removeAllElements();

        broadcastBuddyListChanged();

        IPCMessage iPCMessage = new IPCMessage();
        iPCMessage.addItem("action", EVENT_SERVICE_SIGN_OFF);
        broadcast(iPCMessage, pim.mBaseInfo);
    }

    /**
     * Adds the given buddies to the calling IM service application's
     * list of online buddies.
     *
     * @param buddyNames the names of the buddies to add
     */
    public static void addBuddies(String[] buddyNames) {

        PrivateIMServiceInfo pim = getPIM();

        if (null == pim) {
            return;
        } 

        String   normalizedBuddyName;
        // A null array throws NullPointerException. Names are normalized before insertion so the
        // vector stays sorted and unique for binarySearch.
        for (String name: buddyNames) {
            normalizedBuddyName = normalizeBuddyName(name);
            VectorUtils.insertUniqueSorted(pim.mOnlineBuddies, normalizedBuddyName);
        }

        broadcastBuddyListChanged();
    }

    public static void addBuddy(String buddyName) {

        PrivateIMServiceInfo pim = getPIM();

        if (null == pim) {
            return;
        } 

        String normalizedBuddyName = normalizeBuddyName(buddyName);
        VectorUtils.insertUniqueSorted(pim.mOnlineBuddies, normalizedBuddyName);

        broadcastBuddyListChanged();
    }

    /**
     * Remove these buddies from the list of online buddies.
     */
    public static void removeBuddies(String[] buddyNames) {

        PrivateIMServiceInfo pim = getPIM();

        if (null == pim) {
            return;
        } 

        String   normalizedBuddyName;
        for (String name: buddyNames) {
            normalizedBuddyName = normalizeBuddyName(name);
            // Removal must use the same normalization as insertion, otherwise the names would not
            // match.
            pim.mOnlineBuddies.removeElement(normalizedBuddyName);
        }

        broadcastBuddyListChanged();
    }

    public static void removeBuddy(String buddyName) {

        PrivateIMServiceInfo pim = getPIM();

        if (null == pim) {
            return;
        } 

        String normalizedBuddyName = normalizeBuddyName(buddyName);
        pim.mOnlineBuddies.removeElement(normalizedBuddyName);

        broadcastBuddyListChanged();
    }



    // --- Accessing and querying the list of IM services --------------------

    public static int getNumServices() {
        // Counts registered services, one per application class.
        return sServices.size();
    }
    
    /**
     * Return an array of IMServiceInfo objects that represent each of
     * the currently registered IM services.
     *
     * @return an array of IMServiceInfo objects
     */
    public static IMServiceInfo[] getServices() {
        // Build a temp vector,
        Vector vec = new Vector();
        // The values are copied under the lock so callers get a snapshot that later registrations
        // do not change.
        synchronized (sServices) {
            Enumeration enumr = sServices.elements();
            while (enumr.hasMoreElements()) {
                PrivateIMServiceInfo info = (PrivateIMServiceInfo)enumr.nextElement();
                vec.addElement(info.mBaseInfo);
            }
        }
        // Then copy out to an array and return that.
        IMServiceInfo[] array = new IMServiceInfo[vec.size()];
        vec.copyInto(array);
        return array;
    }

    /**
     * Registers a listener to receive IM service update messages
     * (service added, signed on or off, buddy list changed).
     *
     * @param listener The Listener that is to receive all IM service
     * update messages.
     *
     */
    public static void registerListener(Listener listener) {
        synchronized (sListeners) {
            // SimpleWeakList holds listeners weakly, so a listener that nobody else references may
            // stop receiving events.
            sListeners.add(listener);
        }
    }

    // --- broadcasting of buddy listing events -------------------

    /**
     * Notify listeners that they need to reload the buddy list.
     */
    private static void broadcastBuddyListChanged() {

        // Uses the calling app's service, so this must run in the app that made the change.
        PrivateIMServiceInfo pim = getPIM();

        if (null == pim) {
            return;
        } 

        IPCMessage iPCMessage = new IPCMessage();
        iPCMessage.addItem("action", EVENT_BUDDY_LIST_CHANGED);

        broadcast(iPCMessage, pim.mBaseInfo);
    }



    // --- Implementation details-----------------------------

    /**
     * Broadcast an IM event, by means of an IPCMessage
     */
    private static void broadcast(IPCMessage message,
                                       IMServiceInfo info) {

        // Every broadcast carries the service's name, label and IPC name on top of its action.
        message.addItem("name", info.getName());
        message.addItem("label", info.getLabel());
        message.addItem("ipc",   info.getIPCServiceName());

        synchronized (sListeners) {
            sListeners.forEachAccept(message);
        }
    }


    private static PrivateIMServiceInfo pimFromLabel(String serviceLabel) {

        PrivateIMServiceInfo pim;

        synchronized (sServices) {
            Enumeration enumr = sServices.elements();
            while (enumr.hasMoreElements()) {
                pim = (PrivateIMServiceInfo)enumr.nextElement();
                // This is a linear scan that returns the first service with a matching label;
                // labels are not checked for uniqueness. A null label throws NullPointerException.
                if (serviceLabel.equals(pim.mBaseInfo.getLabel()) == true) {
                    return pim;
                }
            }
        }
        return null;
    }


    /**
     * Checks the IM service's list of online buddies for the given buddy.
     * <p>
     * This method returns false if the given <code>buddyName</code> for the given
     * <code>serviceLabel</code> is offline or if the service isn't
     * recognized. It also returns false if the service hasn't logged
     * on yet (see {@link #loggedOn}).
     *
     * @param buddyName the name of the buddy as a string
     * @param serviceLabel the human-readable and user-friendly IM service
     * label as a string (e.g. "AIM").
     *
     * @return true if the buddy is online for the given IM service,
     * false otherwise.
     *
     * @see #loggedOn
     * @see #loggedOff
     */
    public static boolean isBuddyOnline(String buddyName, String serviceLabel) {

        PrivateIMServiceInfo pim = pimFromLabel(serviceLabel);
        
        if (null == pim) {
            return false;
        } 

        if (!pim.mLoggedIn) return false;

        String normalizedBuddyName = normalizeBuddyName(buddyName);
        // binarySearch relies on mOnlineBuddies staying sorted, which insertUniqueSorted
        // maintains.
        return Collections.binarySearch(pim.mOnlineBuddies, normalizedBuddyName) >= 0;
    }


    /**
     * Returns whether the given <code>serviceLabel</code> is logged on to it's
     * corresponding IM service provider.
     *
     * @param serviceLabel the human-readable and user-friendly IM service provider
     * label (e.g. "AIM").
     *
     * @return true if the service is logged in, false otherwise (including if
     * the service is not registered).
     */
    public static boolean isServiceOnline( String serviceLabel )
    {
        PrivateIMServiceInfo pim = pimFromLabel(serviceLabel);

        if (null == pim) {
            return false;
        } 

        return pim.mLoggedIn;
    }

    /**
     * Chat with a buddy on the specific IM Service.
     *
     * @param imAddress The buddy's IM address; its service provider is
     *  used as the service label.
     * @param body The message body to send to the buddy.
     *
     * @return true if performing this buddy chat is possible, false otherwise.
     */
    public static boolean chat(IMAddress imAddress, String body ) {

        // The label must belong to a registered service, so an address whose provider is one of
        // the constants matches only if a service used that string as its label.
        if (imAddress == null || !isValidBuddyName(imAddress.getBuddyName()) || !isValidServiceLabel(imAddress.getServiceProvider())) {
            return false;
        }

        return chat(imAddress.getBuddyName(), body, imAddress.getServiceProvider());
    }

    /**
     * Sends an IPC chat message to the IM service registered under the
     * given label.
     *
     * @param buddyName The name of the buddy as a string.
     * @param body The message body to send to the buddy.
     * @param theServiceLabel The label of the IM service to use.
     *
     * @return true if performing this buddy chat is possible, false otherwise.
     */
    public static boolean chat(String buddyName, String body, String theServiceLabel ) {


        PrivateIMServiceInfo pim = pimFromLabel(theServiceLabel);

        if (null == pim) {
            return false;
        } 

        // Names that are empty or made only of spaces are rejected. For example, "  " normalizes
        // to "".
        if (StringUtils.isEmpty(normalizeBuddyName( buddyName )) == true) {
            return false;
        }

        // Sends the chat message to the associated ipc service provider:
        sendChatIPCMessage(buddyName, pim.mBaseInfo.getIPCServiceName(), body, null);

        return true;
    }




    /* Needed for use by applications */
    public static boolean isValidBuddyName( String theBuddyName ) {
        // Trim removes all whitespace, while normalizeBuddyName strips only spaces, so the two
        // checks can disagree on tabs.
        return (theBuddyName != null) && (theBuddyName.trim().length() > 0);
    }


    public static boolean isValidServiceLabel( String theServiceLabel ) {
        if (theServiceLabel == null) return false;
        synchronized (sServices) {

            Enumeration enumr = sServices.elements();
            while (enumr.hasMoreElements()) {
                PrivateIMServiceInfo info = (PrivateIMServiceInfo)enumr.nextElement();

                if ( theServiceLabel.equals(info.mBaseInfo.getLabel()) == true ) {
                    return true;
                }
            }
        }

        return false;
    }

    // Strips spaces from the buddy name and lowercases it.
    public static String normalizeBuddyName(String theBuddyName) {

        // For example, "Bob Smith" becomes "bobsmith". Java's toLowerCase uses the default locale.
        return (StringUtils.stripChar(theBuddyName, ' ')).toLowerCase();

    }


    /**
     * Sends a chat request to the IM server of each recipient of the message.
     *
     *  @see #showMessage(Message, Event)
     */
    public static void composeMessage( Message msg, Event event)
    {
        sendChatIPCMessage(msg, event);

    }

    /**
     * Sends a chat request to the IM server of each recipient of the message.
     *
     * @param msg the message to show.
     *
     * @see #composeMessage(Message msg, Event event)
     */
    public static void showMessage(Message msg, Event event)
    {
        sendChatIPCMessage(msg, event);
    }


    /* Implementation details
     * sendChatMessage() may be invoked by either showMessage() or compose
     */
    private static void sendChatIPCMessage(Message msg, Event event)
    {

        final Address[] chatAddresses = msg.getRecipients();
        int len =  chatAddresses.length;

        IMAddress imAddress;

        // send the message to all the recipients; only the last one gets the event:

        for (int i = 0; i < len; i++) {

            // The second argument of sendChatIPCMessage is used as an IPC service name, so the
            // address's service provider is resolved to its registered service's IPC name.
            imAddress = chatAddresses[i].getIMAddress();

            String ipcName = imAddress.getServiceProvider();
            PrivateIMServiceInfo pim = (ipcName == null) ? null : pimFromLabel(ipcName);
            if (pim != null) {
                ipcName = pim.mBaseInfo.getIPCServiceName();
            }

            sendChatIPCMessage(imAddress.getBuddyName(),
                               ipcName,
                               msg.getSummary(),
                               (i == (len-1)) ? event : null );
        }

    }

    /* This method sends the given message to the IM server responsible for the
     * given IM service.
     */
    private static void sendChatIPCMessage( String buddyName,
                                            String theIPCServiceName,
                                            String body,
                                            Event event)
    {
 
        // Resolve the buddy name:
        String resolvedBuddyName = normalizeBuddyName( buddyName );
        // Chats to names that normalize to empty are silently dropped.
        if (StringUtils.isEmpty( resolvedBuddyName ) == true) {
            return;
        }

        // Create the IPCMessage we're going to need to send:
        IPCMessage iPCMessage = new IPCMessage();
        iPCMessage.addItem("action", "chat");
        iPCMessage.addItem("buddy", resolvedBuddyName);

        // An empty or null body omits the "message" key, so the receiver's findString returns
        // null.
        if (!StringUtils.isEmpty(body)) {
            iPCMessage.addItem("message", body);
        }

        Registrar.sendMessage(theIPCServiceName, iPCMessage, event);

    }


    /** Not supported for IM messages.
     *
     * @param msg A Message object containing the criteria messages must match.
     *
     * @param typeCode How the passed in Message object should be compared
     *     with messages in the system.
     *
     * @return always null.
     */
    public Message[] find(Message msg, int typeCode)
    {
        return null;
    }

    /** Not supported for IM messages.
     *
     * @param msg A Message object containing the criteria messages must match.
     *
     * @param typeCode How the passed in Message object should be compared
     *     with messages in the system.
     *
     * @param from Only messages stored at or after the specified time
     *     will be considered.
     *
     * @param to Only messages stored before or at the specified time
     *     will be considered.
     *
     * @return always null.
     */
    public Message[] find(Message msg, int typeCode, Date from, Date to)
    {
        return null;
    }

    // ------------- Broadcasting Messages ----------------------

    /** Sends the given message to all registered IM listener
     * specifications.
     */
    public static void broadcastMessage(IMMessage msg) {
        ArrayList list = getListenerSpecifications();

        if(msg.isDebug()) {
            DEBUG.p("broadcastMessage - dump received message:");
            msg.dump();
        }

        Iterator it = list.iterator();
        while(it.hasNext()) {
            ListenerSpecification spec = (ListenerSpecification)it.next();
            // Only IM specifications are notified; other kinds of messaging listeners are skipped.
            if(spec instanceof IMListenerSpecification) {
                doBroadcast(spec, msg);
            }
        }
    }

	/**
	 * The registered IM services, keyed by application class.
	 */
    private static final Hashtable<String, PrivateIMServiceInfo> sServices
        = new Hashtable<String, PrivateIMServiceInfo>();

    /**
     * The listeners on whom we broadcast information.
     */
    static class IMServicesListenerList extends SimpleWeakList {
        /**
         * Every IM service update reaches listeners as event type -107, and the IPCMessage travels
         * as the argument.
         */
        @Override
        protected void accept(Object listener, Object arg) {
            ((Listener)listener).sendEvent(EventType.EVENT_IM_SERVICES, 0, 0, arg);
        }
    }

    private static final IMServicesListenerList sListeners
        = new IMServicesListenerList();


    // table for app specific buddy listeners , namely this is  serviceName - <buddy-name -  <appid - buddy_info>>...>! :
    private static final Hashtable<String, Hashtable<Object, Hashtable<Object, BuddyEventListenerInfo>>> sBuddyEventListeners
        = new Hashtable<>();


	// the service add remove events fired when each IM service provider is added or removed
	public static final int EVENT_SERVICE_ADD    = ( 'n' << 24 ) | ( 'e' << 16 ) | ( 'w' << 8 ) | 's'; //'news'
	/**
	 * The packed int spells 'dels'. Nothing shown broadcasts it.
	 */
	public static final int EVENT_SERVICE_REMOVE = ( 'd' << 24 ) | ( 'e' << 16 ) | ( 'l' << 8 ) | 's'; //'dels'

	// the service login and log off event fired when each IM service provider logs in and out:
	public static final int EVENT_SERVICE_SIGN_ON =  ( 'l' << 24 ) | ( 'o' << 16 ) | ( 'g' << 8 ) | '+'; //'log+'
	public static final int EVENT_SERVICE_SIGN_OFF = ( 'l' << 24 ) | ( 'o' << 16 ) | ( 'g' << 8 ) | '-'; //'log-'

	// the event that fired when buddy list changed
	public static final int EVENT_BUDDY_LIST_CHANGED = ( 'b' << 24 ) | ( 'u' << 16 ) | ( 'd' << 8 ) | 'y'; //'budy'

	/**
	 * These are intended as the eventType values passed to broadcastBuddyEvent.
	 */
	public static final int EVENT_BUDDY_ONLINE   = ( 'b' << 24 ) | ( 'd' << 16 ) | ( 'y' << 8 ) | '+'; //'bdy+'
	public static final int EVENT_BUDDY_OFFLINE  = ( 'b' << 24 ) | ( 'd' << 16 ) | ( 'y' << 8 ) | '-'; //'bdy-'
	public static final int EVENT_BUDDY_AWAY     = ( 'b' << 24 ) | ( 'd' << 16 ) | ( 'y' << 8 ) | '~'; //'bdy~'

    public static final int EVENT_BUDDY_MESSAGE  = ( 'b' << 24 ) | ( 'd' << 16 ) | ( 'y' << 8 ) | 'm'; //'bdym'

}
