package danger.messaging;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.util.Collections;
import danger.util.SimpleWeakList;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides static methods related to services that perform Instant Messaging.
 */
public class IMServices {

  /////////////////////////////////////////////////
  //////////////////////////DATA//////////////////
  ///////////////////////////////////////////////

  // key: app class, object: IMServicesInfo		[String: PrivateIMServicesInfo]
  private static Hashtable sServices =			new Hashtable();

  // list of interested listeners
  private static IMServicesListenerList sListeners =	new IMServicesListenerList();

  // Buddy Events
  /**
   * Table of buddy Listeners.
   *  key:	IPC service name (String)
   *  value:	Table
   *		key:	Buddy name (String)
   *		value:	Table
   *			key:	app class name (String)
   *			value:	BuddyEventListenerInfo
   */
  private static Hashtable sBuddyEventListeners =	new Hashtable();

  /**
   * An IM service requests to be added to the list of known services.
   * <p> Any number of services can be added to this list.
<EVENT DATA>
\code EVENT_SERVICE_ADD: \endcode
\arg \c STRING \c name: root name of message service (e.g., 'yahoo')
\arg \c STRING \c label: visible label for the service (e.g., 'Yahoo')
\arg \c STRING \c ipc: IPC name of this service (e.g., 'im.yahoo')
</EVENT DATA>
   */
  public static final int EVENT_SERVICE_ADD =		1852143475;

  /**
   * An IM service requests to be removed from the list of known services.
   * <resume parameters="same as EVENT_SERVICE_ADD" />
   */
  public static final int EVENT_SERVICE_REMOVE =	1684368499;

  /**
   * An IM service announces that it has signed on.
   * <resume parameters="same as EVENT_SERVICE_ADD" />
   */
  public static final int EVENT_SERVICE_SIGN_ON =	1819240235;

  /**
   * An IM service announces that it has signed off.
   * <resume parameters="same as EVENT_SERVICE_ADD" />
   */
  public static final int EVENT_SERVICE_SIGN_OFF =	1819240237;

  /**
   * An IM service announces that the buddy list has changed.  Anyone who cares about
   * the service should update their talk menus to reflect this change.
   * <resume parameters="same as EVENT_SERVICE_ADD" />
   */
  public static final int EVENT_BUDDY_LIST_CHANGED =	1651860601;

  /**
   * Someone on a listened-to list fo rbuddy has come online.  If an IM service thinks
   * that it is important to name them specifically, they will do so here.
   * <resume parameters="same as EVENT_SERVICE_ADD" />
   * <p>
   * To register for buddy events, you should:
   * \code
   *	IMServices.registerForBuddyEvents(ipcServiceName, this, buddyName, EVENT_BUDDY_*)
   * \endcode
   */
  public static final int EVENT_BUDDY_ONLINE = 	1650751787;

  /**
   * Someone on a listened-to list fo rbuddy has gone offline.
   * <p>
   * To register for buddy events, you should:
   * \code
   *	IMServices.registerForBuddyEvents(ipcServiceName, this, buddyName, EVENT_BUDDY_*)
   * \endcode
   */
  public static final int EVENT_BUDDY_OFFLINE =	1650751789;

  /**
   * Someone on a listened-to list fo rbuddy has gone away.
   * <p>
   * To register for buddy events, you should:
   * \code
   *	IMServices.registerForBuddyEvents(ipcServiceName, this, buddyName, EVENT_BUDDY_*)
   * \endcode
   */
  public static final int EVENT_BUDDY_AWAY = 	1650751870;

  /**
   * Someone on a listened-to list fo rbuddy has sent a message.
   * <resume parameters="same as EVENT_SERVICE_ADD" />
   * <p>
   * To register for buddy events, you should:
   * \code
   *	IMServices.registerForBuddyEvents(ipcServiceName, this, buddyName, EVENT_BUDDY_*)
   * \endcode
   */
  public static final int EVENT_BUDDY_MESSAGE =	1650751853;

  /**
   * Register a new IM service with the isDinternet system.  This will add the service to
   * the database of services (@see sServices).
   * @param inServiceName the short name of the service, ala "yahoo"
   * @param inServiceLabel the pretty name of the service, ala "Yahoo Messenger".
   * @param inIPCServiceName the IPC service name, ala "im.yahoo"
   */
  public static final void registerIMService(String inServiceName, String inServiceLabel, String inIPCServiceName){
    // create the data
    IMServiceInfo im = new IMServiceInfo(inServiceName, inServiceLabel,inIPCServiceName);

    // create the broadcast message
    IPCMessage out = new IPCMessage();

    // The private record wraps the published info and adds login state and the sorted online-buddy
    // list.
    PrivateIMServiceInfo pim = new PrivateIMServiceInfo();
    pim.mBaseInfo = im;

    // add the pim to broadcast message
    sServices.put(getAppClass(), pim);

    // Only the action goes in here; broadcast appends name, label and ipc, so every service event
    // carries the same fields.
    out.addItem("action", EVENT_SERVICE_ADD);

    // broadcast it
    broadcast(out, im);
  }

  /**
   * Register a specific buddy for events.  Useful if you need
   * notification for, ala, when your grandmother comes online.
   * <p>
   * The most relevant events to register for are:
   *  - EVENT_BUDDY_ONLINE
   *  - EVENT_BUDDY_OFFLINE
   *  - EVENT_BUDDY_AWAY
   *  - EVENT_BUDDY_MESSAGE
   * <p>
   * <em>Note:</em> Make sure to unregister to this service when you're done.
   *
   * @param inIPCServiceName the IPC name of the service associated with this buddy, ala "im.yahoo").
   * @param inListener the Listener object to call when the event occurs.
   * @param inBuddyName the name of the buddy ala "fred32").
   * @param inEventType the event row type you are registering for, ala EVENT_BUDDY*.
   */
  public static final void registerForBuddyEvents(String inIPCServiceName, Listener inListener, String inBuddyName, int inEventType) {
    // Registration is keyed by the calling app's bundle class name, so one app holds at most one
    // listener per buddy per service and a later call replaces the earlier one.
    Application app = Application.getCurrentApp();
    String appClass = app.getBundle().getClassName();

    // Names are stored normalized so lookups from broadcastBuddyEvent match regardless of spaces
    // or case, "Fred 32" and "fred32" being the same key.
    String buddyName = normalizeBuddyName(inBuddyName);

    BuddyEventListenerInfo info = new BuddyEventListenerInfo();
    info.mServiceName = inIPCServiceName;
    info.mBuddyName = buddyName;
    info.mEventType = inEventType;
    info.mListener = inListener;
    info.mApplication = app;

    // enter info
    synchronized (sBuddyEventListeners) {
      // get list of buddies
      Hashtable serviceTable;
      // The service and buddy tables are created lazily and only ever touched inside this lock.
      serviceTable = (Hashtable)sBuddyEventListeners.get(inIPCServiceName);

      // if this buddy table doesn't exist, create it
      if (serviceTable == null) {
	serviceTable = new Hashtable();

	sBuddyEventListeners.put(inIPCServiceName, serviceTable);
      }

      // now we've got an entry for this ipc service, go see if we have an entry for that buddy
      Hashtable buddyTable;
      // A buddy table maps app class name to its BuddyEventListenerInfo.
      buddyTable = (Hashtable)serviceTable.get(buddyName);

      if (buddyTable == null) {
	buddyTable = new Hashtable();

	serviceTable.put(buddyName, buddyTable);
      }

      // now create the sublist and insert it
      buddyTable.put(appClass, info);
    }
  }

  /**
   * Unregister a specific buddy for events.
   * @param inIPCServiceName the IPC name of the service associated with this buddy, ala "im.yahoo").
   * @param inBuddyName the name of the buddy, ala "fred32".
   */
  public static final void unregisterForBuddyEvents(String inIPCServiceName, String inBuddyName) {
    // Removal uses the same app-class key as registration, so only the calling app's entry is
    // dropped.
    String appClass = Application.getCurrentApp().getBundle().getClassName();

    // A null buddy name is not normalized; it then reaches Hashtable.get, which throws on a null
    // key.
    String buddyName = null;
    if (inBuddyName != null)
      buddyName = normalizeBuddyName(inBuddyName);

    synchronized (sBuddyEventListeners) {
      // get list of buddies
      Hashtable serviceTable;
      serviceTable = (Hashtable)sBuddyEventListeners.get(inIPCServiceName);

      // we've got an entry for this ipc service, go see if we have an entry for that buddy
      if (serviceTable != null) {
	Hashtable buddyTable;
	buddyTable = (Hashtable)serviceTable.get(buddyName);

	// if we did find one, remove it.
	if (buddyTable != null) {
	  // Emptied buddy and service tables are pruned so the maps never keep empty levels.
	  buddyTable.remove(appClass);
	  
	  // if there are no more listeners to this buddy, remove this buddy
	  if (buddyTable.size() == 0) {
	    serviceTable.remove(buddyName);
	  }
	}
      }

      // if there are no more buddies being listened to for
      // this ipc service, remove this table too
      if (serviceTable != null && serviceTable.size() == 0) {
	// This runs outside the buddy check so a service table that is already empty is removed too.
	sBuddyEventListeners.remove(inIPCServiceName);
      }
    }
  }

  /**
   * Broadcast a special buddy event.  This is an event for a buddy that does not distinquish who
   * specifically it is about (ie, EVENT_BUDDY_ONLINE, EVENT_BUDDY_OFFLINE, etc)
   * @param inIPCServiceName the IPC service name you are sending the event regarding.
   * @param inBuddyName The user name of the buddy, ala "fred32".
   * @param inEventWhat The specific eventWhat that should be sent to <where>.
   */
  public static final void broadcastBuddyEvent(String inIPCServiceName, String inBuddyName, int inEventWhat) {
    // A null argument makes the listener receive a one-element array holding the buddy name as
    // passed in.
    broadcastBuddyEvent(inIPCServiceName, inBuddyName, inEventWhat, null);
  }

  /**
   * Broadcast a special buddy event.
   * @param inIPCServiceName the IPC service name the buddy is on, ala "im.yahoo".
   * @param inBuddyName The user name of the buddy, ala "fred32".
   * @param inEventWhat The specific event WHAT that should be sent to inWhoToAlert.
   * @param inEventArgument An object that contains the arguments to the event.  If null, a new String[] {buddy}
   * is created and sent instead.  If there is a different set of arguments you need passed on
   * (for example, if inBuddy is a String and you want to pass more stuff too, make an array
   * of Strings).
   * @see Event.type for the buddy-related event types that can be sent.
   */
  public static final void broadcastBuddyEvent(String inIPCServiceName, String inBuddyName, int inEventWhat, Object inEventArgument) {
    Hashtable serviceTable = (Hashtable)sBuddyEventListeners.get(inIPCServiceName);

    // The lookup key is normalized, but the default event argument keeps the caller's original
    // spelling.
    String buddyName = normalizeBuddyName(inBuddyName);

    synchronized (sBuddyEventListeners) {
      // The table is fetched again under the lock; only this read is used.
      serviceTable = (Hashtable)sBuddyEventListeners.get(inIPCServiceName);

      if (serviceTable == null)
	return;

      Hashtable buddyTable = (Hashtable)serviceTable.get(buddyName);

      if (buddyTable == null)
	return;

      // loop through all our listeners and alert them
      BuddyEventListenerInfo info;
      Enumeration elements = buddyTable.elements();
      while(elements.hasMoreElements()) {
	info = (BuddyEventListenerInfo)elements.nextElement();

	String[] argument;
	if (inEventArgument == null) {
	  argument = new String[1];
	  // A fresh array is built per listener, so no two listeners share one argument array.
	  argument[0] = inBuddyName;
	}
	else {
	  // A non-null argument must be a String[], or this cast throws ClassCastException.
	  argument = (String[])inEventArgument;
	}

	// construct a new event
	Event e = new Event(info.mListener, info.mEventType, inEventWhat, 0, argument);

	// send it
	info.mListener.sendEvent(e);
      }
    }
  }

  /**
   * Get the current class name.
   * @return the current class name.
   */
  private static final String getAppClass() {
    // Every per-service entry is keyed by the current app's bundle class name, so these calls act
    // on the calling app's own service.
    Application app = Application.getCurrentApp();
    Bundle bundle = app.getBundle();
    return bundle.getClassName();
  }

  /**
   * Get the private IM info for the current class
   * @return the IM info (PrivateIMServiceInfo) for the current class.
   */
  private static final PrivateIMServiceInfo getPIM() {
    String key = getAppClass();
    return (PrivateIMServiceInfo)sServices.get(key);
  }

  /**
   * When the last protocol sign-on event has completed,
   * the current service needs to call this method to allow the isDinternet
   * system to update the buddy list.
   */
  public static final void loggedOn() {
    // Calls from an app that never registered a service do nothing.
    PrivateIMServiceInfo pim = getPIM();

    if (pim==null)
      return;

    // Indicate we've logged on
    pim.mLoggedIn = true;

    IPCMessage out = new IPCMessage();

    out.addItem("action", EVENT_SERVICE_SIGN_ON);

    broadcast(out, pim.mBaseInfo);
  }

  /**
   * When the last protocol sign-off event has completed,
   * the current service needs to call this method to allow the isDinternet
   * system to update the buddy list.
   */
  public static final void loggedOff() {
    PrivateIMServiceInfo pim = getPIM();

    if (pim==null)
      return;

    // Indicate we've logged off and that nobody is online
    pim.mLoggedIn = false;
    // After sign-off the online list is emptied before the change is broadcast, so listeners see
    // no one online.
    pim.mOnlineBuddies.removeAllElements();

    // send the buddy list changed event
    broadcastBuddyListChanged();

    IPCMessage out = new IPCMessage();

    out.addItem("action", EVENT_SERVICE_SIGN_OFF);

    broadcast(out, pim.mBaseInfo);
  }

  /**
   * New buddies are now online.
   * @param inBuddies the names of the buddies.
   */
  public static final void addBuddies(String[] inBuddies) {
    PrivateIMServiceInfo pim = getPIM();

    if (pim==null)
      return;

    // check the names...
    for (int i = 0; i < inBuddies.length; i++) {
      // get and insert the name
      String buddy = normalizeBuddyName(inBuddies[i]);
      // Inserting unique and sorted keeps the list fit for the binary search in isBuddyOnline;
      // duplicates are ignored.
      VectorUtils.insertUniqueSorted(pim.mOnlineBuddies, buddy);
    }

    broadcastBuddyListChanged();
  }

  public static final void addBuddy(String inBuddy) {
    PrivateIMServiceInfo pim = getPIM();

    if (pim==null)
      return;

    String buddy = normalizeBuddyName(inBuddy);
    VectorUtils.insertUniqueSorted(pim.mOnlineBuddies, buddy);

    broadcastBuddyListChanged();
  }

  /**
   * Buddies are no longer online
   * @param inBuddies the names of the buddies.
   */
  public static final void removeBuddies(String[] inBuddies) {
    PrivateIMServiceInfo pim = getPIM();

    if (pim==null)
      return;

    for (int i = 0; i < inBuddies.length; i++) {
      String buddy = normalizeBuddyName(inBuddies[i]);
      // Names are normalized the same way as on insert, or the removal would not match.
      pim.mOnlineBuddies.removeElement(buddy);
    }

    // alert the isDinternet.
    broadcastBuddyListChanged();
  }

  public static final void removeBuddy(String inBuddy) {
    PrivateIMServiceInfo pim = getPIM();

    if (pim==null)
      return;

    String buddy = normalizeBuddyName(inBuddy);
    pim.mOnlineBuddies.removeElement(buddy);

    broadcastBuddyListChanged();
  }

  /**
   * How many IM services do we know about?
   * @return The number of IM services in the internal list of IM
   * services.
   */
  public static final int getNumServices() {
    return sServices.size();
  }

  /**
   * Show me all the services that are currently known.
   * @return Returns an array of IMServiceInfo that contain the published information
   */
  public static final IMServiceInfo[] getServices() {
    // build the vector
    Vector s = new Vector();
    // sServices is a Hashtable, so locking it excludes its own synchronized methods while it is
    // enumerated.
    synchronized(sServices) {
      Enumeration e = sServices.elements();
      while (e.hasMoreElements()) {
	PrivateIMServiceInfo pim = (PrivateIMServiceInfo)e.nextElement();
	s.addElement(pim.mBaseInfo);
      }
    }

    // convert to array
    IMServiceInfo[] out = new IMServiceInfo[s.size()];
    s.copyInto(out);

    return out;
  }

  /**
   * Registers a listener for an IM service event.
   * @param inListener The listener that is to be called when the event occurs.
   */
  public static final void registerListener(Listener inListener) {
    synchronized (sListeners) {
      sListeners.add(inListener);
    }
  }

  // 
  // internal calls which set up the broadcast messages
  //

  /**
   * A broadcast to let people know the buddy list has changed.
   */
  private static final void broadcastBuddyListChanged() {
    PrivateIMServiceInfo pim = getPIM();

    if (pim==null)
      return;

    IPCMessage out = new IPCMessage();

    out.addItem("action", EVENT_BUDDY_LIST_CHANGED);

    broadcast(out, pim.mBaseInfo);
  }

  /**
   * Broadcasts the message to all registered listeners.
   * @param inMessage the IPC message.
   * @param inService the IM info for the service.
   */
  private static final void broadcast(IPCMessage inMessage, IMServiceInfo inService) {
    // notify the services
    inMessage.addItem("name", inService.getName());
    // These three fields are the event data described for EVENT_SERVICE_ADD.
    inMessage.addItem("label", inService.getLabel());
    inMessage.addItem("ipc", inService.getIPCServiceName());

    synchronized(sListeners) {
      // Listeners live in a weak list; each gets the same message object as its IPC argument.
      sListeners.forEachAccept(inMessage);
    }
  }

  /**
   * Find an IM service.
   * @param inLabel the label of the IM service, ala "AIM".
   * @return The PrivateIMServesInfo that has the specified IM service, or null
   * if there isn't one found.
   */
  private static final PrivateIMServiceInfo pimFromLabel(String inLabel) {
    // go find the IM service data
    synchronized(sServices) {
      Enumeration e = sServices.elements();
      while (e.hasMoreElements()) {
	PrivateIMServiceInfo pim = (PrivateIMServiceInfo)e.nextElement();
	// Labels are compared exactly, so the first service with an equal label wins; a null label
	// throws here.
	if (inLabel.equals(pim.mBaseInfo.getLabel()))
	  return pim;
      }
    }

    return null;
  }

  /**
   * Determine if the buddy is online or not.  In order to speed up this search,
   * this routine assumes the list is sorted (which is a safe assumption because
   * we always sort when we insert and append to this list).
   * @param inBuddyName the name of the buddy, ala "fred32".
   * @param inServiceLabel the label of the IM service, ala "AIM".
   * @return True if the buddy is on the specified service, false if not.
   */
  public static final boolean isBuddyOnline(String inBuddyName, String inServiceLabel) {
    // go find
    PrivateIMServiceInfo pim = pimFromLabel(inServiceLabel);
    // An unknown label or a signed-off service reads as offline.
    if (pim == null)
      return false;

    // if we're not logged in, there are no users online
    if (pim.mLoggedIn == false)
      return false;

    // normalize
    String buddy = normalizeBuddyName(inBuddyName);

    // look for them in our buddy list
    if (Collections.binarySearch(pim.mOnlineBuddies, buddy) < 0)
      return false;

    // A non-negative binary search result means the normalized name is in the sorted list.
    return true;
  }

  /**
   * Send a message to a buddy via the specified service.
   * @param inBuddy the name of the buddy, ala "fred32".
   * @param inMessage the message to send.
   * @param inServiceLabel the label of the IM service, ala "AIM".
   * @return True if the message was sent, or false if it was not (for example, if
   * the buddy name was empty, or the service was not found).
   */
  public static final boolean chat(String inBuddy, String inMessage, String inServiceLabel) {
    // go find
    PrivateIMServiceInfo pim = pimFromLabel(inServiceLabel);
    if (pim == null)
      return false;

    // make sure we have a buddy
    String buddy = normalizeBuddyName(inBuddy);
    // The empty check runs after normalization, so a name made only of spaces is refused.
    if (StringUtils.isEmpty(buddy))
      return false;

    // create the message
    IPCMessage message = new IPCMessage();

    // set the elements of the message
    message.addItem("action", "chat");
    message.addItem("buddy", buddy);

    // only add the message text if there is some
    if (StringUtils.isEmpty(inMessage) == false) {
      // An empty or null message sends only the chat action and buddy.
      message.addItem("message", inMessage);
    }

    // send it!
    Registrar.sendMessage(pim.mBaseInfo.getIPCServiceName(), message, null);

    return true;
  }

  /**
   * Checks the validity of the buddy's name according to isDinternet rules.
   * This includes:
   *  - not null
   *  - not all spaces
   * @param inName the name of the buddy.
   * @return True if the name is LEGAL according to isDinternet rules.
   */
  public static boolean isValidBuddyName(String inName) {
    // Spaces alone do not make a legal name; this does not normalize.
    return ((inName != null) && (inName.trim().length() > 0));
  }

  /**
   * Checks the validity of the service label according to isDinternet rules.
   * This includes:
   *  - service must exist in the list of registered services
   * @param inLabel the label of the IM service, ala "AIM".
   * @return True if the label is LEGAL according to isDinternet rules.
   */
  public static boolean isValidServiceLabel(String inLabel) {
    // go find the IM service data
    synchronized(sServices) {
      Enumeration e = sServices.elements();
      while (e.hasMoreElements()) {
	PrivateIMServiceInfo pim = (PrivateIMServiceInfo)e.nextElement();
	// Same exact-label match as pimFromLabel, but only reports whether one exists.
	if (inLabel.equals(pim.mBaseInfo.getLabel()))
	  return true;
      }
    }

    return false;
  }

  /**
   * Remove all spaces from the buddy name and lowercase it.
   * @param inName the name of the buddy.
   * @return the normalized version of inName.
   */
  public static String normalizeBuddyName(String inName) {
    // Only spaces are stripped, not tabs or other whitespace; a null name throws here.
    return StringUtils.stripChar(inName, ' ').toLowerCase();
  }

  /////////////////////////////////////////////////
  ///////////////PRIVATE//METHODS/////////////////
  ///////////////////////////////////////////////

  // this class cannot be instantiated
  private IMServices() {
    // do nothing
  }

  /////////////////////////////////////////////////
  ///////////////INTERNAL//CLASSES////////////////
  ///////////////////////////////////////////////

  /**
   * An internal list for keeping track of listeners to
   * IM Messages
   */
  static class IMServicesListenerList extends SimpleWeakList {
    /**
     * Every listener gets the same fixed event type with the IPC message as its argument.
     */
    protected void accept(Object obj, Object arg) {
      ((Listener) obj).sendEvent(0xFFFFFF95, 0, 0, (IPCMessage) arg);
    }
  } // class IMServicesListenerList
}
