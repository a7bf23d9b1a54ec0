/*
 * Collects timestamped text messages per category into bounded FIFO queues, or forwards them as
 * events to one registered listener per category. A lazily built singleton holds one
 * DeviceMessageLinkedList per category, indexed by the category number. Each public entry point
 * first calls getInstance and checks that the manager is active and the category is in range, then
 * locks that category's list before touching it. The constructor restores which categories log at
 * boot from a comma-separated setting, and setLogDeviceMessagesAtBoot writes the same format back.
 * Deactivating empties every queue.
 */
package danger.util.instrumentation;

import danger.app.Event;
import danger.app.Listener;
import danger.system.Settings;
import danger.util.DEBUG;

import java.util.LinkedList;

public class InstrumentationManager {
	// Make sure these are in order! kLogLevelAll > kLogLevelFatal > kLogLevelError...
	public static final int kLogLevelAll = 7;
	/**
	 * Severity grows with the number. logDeviceMessage keeps a message only when its level is at
	 * least the list's minimum, so this order must hold.
	 */
	public static final int kLogLevelFatal = 6;
	public static final int kLogLevelError = 5;
	public static final int kLogLevelWarn = 4;
	public static final int kLogLevelInfo = 3;
	public static final int kLogLevelDebug = 2;
	public static final int kLogLevelTrace = 1;
	public static final int kLogLevelOff = 0;
	
	/**
	 * Singleton instance, created by getInstance; stays null if the constructor throws.
	 */
	private static InstrumentationManager sMe; 
	
	/**
	 * Gates activation: activate(true) copies this into mIsActive, and the constructor sets it to
	 * false.
	 */
	private boolean mInstrumentationExternal = false;
	/**
	 * Checked by each public operation; while false they do nothing or return false or null.
	 */
	private boolean mIsActive;
	
	/**
	 * Read from settings first in the constructor so that debugString works from its very first
	 * call.
	 */
	private boolean mDebug = false;
	
	/**
	 * Indexed by category number, one list per category; each list is also the lock that guards
	 * its own contents and flags.
	 */
	private DeviceMessageLinkedList[] mDeviceMessageLinkedLists;
	
	/** Version prefix written to the boot-logging setting **/
	private static final int kConfigInstrumentationDeviceMessagesAtBootVersion = 1;
	
	/**
	 * Runs once, under getInstance's class lock. An exception thrown here, such as one from a
	 * non-numeric version token, propagates to getInstance, which logs it and leaves the singleton
	 * null.
	 */
	private InstrumentationManager() {
		mDebug = danger.system.Settings.isInstrumentationDebugEnabled();
		
		debugString("Override: Disabling Instrumentation Manager on external builds");
		
		mInstrumentationExternal = false;
		
		mIsActive = mInstrumentationExternal;
		
		debugString("Instrumentation Manager is " + (mIsActive?"ACTIVE":"NOT ACTIVE"));
		
		// Lists are created before the boot setting is parsed, because parsing flags the entries
		// by index.
		mDeviceMessageLinkedLists = new DeviceMessageLinkedList[DeviceMessageCategory.getNumCategories()];
		
		int category = 0;
		for (category = 0; category < DeviceMessageCategory.getNumCategories(); category++) {
			mDeviceMessageLinkedLists[category] = new DeviceMessageLinkedList();
			debugString("Created DeviceMessageLinkedList for category " + category + " (" +
					DeviceMessageCategory.getCategoryName(category) + ")"); 
	    }		
		
		// Expected format is a version number followed by category numbers; for example "1,0,4"
		// turns on logging, and boot logging, for categories 0 and 4.
		String s = danger.system.Settings.getInstrumentationDeviceMessagesAtBoot();
		
		if (s != null) {
			String[] tokens = s.split(",");
			
			// Counts only the category tokens after the version, so a setting holding just "1"
			// gives 0 and changes nothing.
			int numTokens = tokens.length - 1;
			
			if (numTokens > 0) {
				// the first token is the config version number; it must be numeric
				Integer.parseInt(tokens[0]);
				
				// Each token is handled on its own: a bad or out-of-range one is reported and
				// skipped, and the remaining tokens still apply.
				for (int i = 1; i <= numTokens; i++) {
					String tokenString = tokens[i].trim();
					
					try {
						category = Integer.parseInt(tokenString);
						
						if (category > -1 && category < DeviceMessageCategory.getNumCategories()) {
							DeviceMessageLinkedList deviceMessageLinkedList = 
							mDeviceMessageLinkedLists[category];
						
							// Both flags are set, so the category logs now and is also written
							// back by writeInstrumentationDeviceMessagesAtBootSettings.
							synchronized (deviceMessageLinkedList) {
								deviceMessageLinkedList.setBeingLogged(true);
								deviceMessageLinkedList.setBeingLoggedAtBoot(true);
							}
						}
						else {
							DEBUG.p("The 'InstrumentationInitialDeviceMessages' device Setting specifies a category of '" +  
									tokenString + "', which is not a valid device message category");
						}
					} catch (Exception e) {
						DEBUG.p("Exception while adding initial device message category '" + tokenString + 
								"' in InstrumentationManager: " + e.getMessage());
					}
				}
			}
	
		}
	}
	
	/**
	 * Deactivating always succeeds and discards every queued message; activating succeeds only
	 * when mInstrumentationExternal is true. Returns the resulting active state.
	 */
	public static synchronized boolean activate(boolean requestedState) {
		if (getInstance() != null) {
			if (requestedState == false) {
				// if state is false, don't even ask, just do it
				sMe.mIsActive = false;
				// Delete all the linked lists' contents 
				int size = sMe.mDeviceMessageLinkedLists.length;
				for (int i = 0; i < size; i++) {
					LinkedList empty = new LinkedList();
					synchronized (sMe.mDeviceMessageLinkedLists[i]) {
						// Retaining against an empty collection removes every element, which
						// clears the queue while its lock is held.
						sMe.mDeviceMessageLinkedLists[i].retainAll(empty);
					}
				}
			}
			else {
				// if state is true, only allow it when the build permits instrumentation
				sMe.mIsActive = sMe.mInstrumentationExternal;
				
				if (sMe.mInstrumentationExternal == false) 
				sMe.debugString("It is not allowed to activate the InstrumentationManager on an external build");
			}
		}
		return sMe.mIsActive;
	}
	
	/**
	 * Prints only when instrumentation debug was enabled in settings at construction time.
	 */
	protected void debugString(String message) {
		if (mDebug) DEBUG.p("***** Instrumentation ***** : " + message);
	}
	
	/**
	 * Rebuilds the boot setting from each list's boot flag. For example, boot flags on categories
	 * 1 and 3 give "1,1,3" with version prefix 1. When no flag is set, the setting is deleted by
	 * storing null rather than a bare version.
	 */
	protected static void writeInstrumentationDeviceMessagesAtBootSettings() {
		if (getInstance() != null) {
			StringBuffer sb = new StringBuffer(100);
			
			boolean isStringSet = false;
			
			//append version number
			sb.append(kConfigInstrumentationDeviceMessagesAtBootVersion);
			
			int size = sMe.mDeviceMessageLinkedLists.length;
			
			for (int category = 0; category < size; category++) {
				if (sMe.mDeviceMessageLinkedLists[category].isBeingLoggedAtBoot()) {
					sb.append("," + category);
					isStringSet = true;
				}
			}
			
			if (isStringSet) danger.system.Settings.setInstrumentationDeviceMessagesAtBoot(sb.toString());
			else danger.system.Settings.setInstrumentationDeviceMessagesAtBoot(null); // delete
		}
	}
	
	/**
	 * Lazily builds the singleton under the class lock. Returns null when construction fails,
	 * which is why callers test the result before using sMe.
	 */
	private synchronized static InstrumentationManager getInstance() {
		if (sMe == null) {
			try {
				sMe = new InstrumentationManager();
			} catch (Exception e) {
				DEBUG.p("***** Instrumentation ***** : An exception occurred during InstrumentationManager.getInstance");
				DEBUG.p("***** Instrumentation ***** : Exception message: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return sMe;
	}
	public synchronized boolean isActive() {
			return mIsActive;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// INSTRUMENTATION MANAGER CORE CODE
	//
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void setMaxDeviceMessageListSize(int category, int maxSize) {
		// Ignored unless maxSize is positive, the manager is active and the category is valid.
		// Values above 100 only produce a debug warning.
		if (getInstance() != null && maxSize > 0 && sMe.mIsActive &&
			category > -1 && category < DeviceMessageCategory.getNumCategories() ) {
			
			if (maxSize > 100) {
				sMe.debugString("INSTRUMENTATION MANAGER WARNING: You are setting the maximum list size of device message " +
						"category " + category + " to " + maxSize + ", this is a high number");
			}
			DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
			
			synchronized (deviceMessageLinkedList) {
				// Shrinking below the current size drops the oldest messages at once, inside
				// setMaxSize.
				deviceMessageLinkedList.setMaxSize(maxSize);
			}
		}
	}
	
	/**
	 * When set, the text of each accepted message is also printed through DEBUG.p, whether it was
	 * queued or sent to a listener.
	 */
	public static void setLogDeviceMessagesToSysLog(int category, boolean shouldLog) {
		if (getInstance() != null && sMe.mIsActive &&
				category > -1 && category < DeviceMessageCategory.getNumCategories() ) {
			
			DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
			
			synchronized (deviceMessageLinkedList) {
				deviceMessageLinkedList.setBeingLoggedToSysLog(shouldLog);
			}
		}
	}
	
	/**
	 * Silently drops the message in any of these cases: null text, inactive manager, bad category,
	 * a level of kLogLevelOff or below, logging off for the category, or a level under the list's
	 * minimum. The minimum defaults to kLogLevelDebug, so kLogLevelTrace messages are dropped.
	 */
	public static void logDeviceMessage(int category, int logLevel, String text) {
		
		if (getInstance() != null && text != null && 
				 sMe.mIsActive &&
				category > -1 && category < DeviceMessageCategory.getNumCategories() &&
				logLevel > kLogLevelOff) {
			
			DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
			
			// Flag checks, listener delivery and the queue update all happen under one lock. A
			// listener registering at the same time therefore either drains this message from the
			// queue or receives it directly, never both.
			synchronized (deviceMessageLinkedList) {
			
				// check if logging for this category is turned on
				if (deviceMessageLinkedList.isBeingLogged() && 
				// and check if this level is interesting at all	
				logLevel >= deviceMessageLinkedList.getMinLogLevel()) {
					// The timestamp is taken here, so it records when the message was accepted.
					DeviceMessage deviceMessage =
						new DeviceMessage(category, logLevel, text);
					// check if someone's listening on the side
					Listener listener = deviceMessageLinkedList.getListener();
					
					// With a listener registered, the message bypasses the queue and is never
					// stored.
					if (listener != null) {
						Event event = new Event(listener, Event.EVENT_INSTRUMENTATION, -1, 0, deviceMessage);
						listener.sendEvent(event);
					} else {
						// if list size if above max, remove the earliest message
						if (deviceMessageLinkedList.size() >= deviceMessageLinkedList.getMaxSize()) {
							// At capacity the oldest message is evicted before the new one is
							// added. With the default maximum of 50, a 51st message drops the
							// first one and the size stays at 50.
							sMe.debugString("Dropping message from device message list for category " 
								+ category + " (" + DeviceMessageCategory.getCategoryName(category) + ")");
							deviceMessageLinkedList.removeFirst();
						}
						//finally, add the new message to the list
						deviceMessageLinkedList.addLast(deviceMessage);
					}
					
					if (deviceMessageLinkedList.isBeingLoggedToSysLog()) { DEBUG.p(text); }
				}			
			
			}
		}
	}
	
	/**
	 * Pops the oldest queued message for a category. Returns null when the manager is inactive,
	 * the category is out of range, or the queue is empty. Messages delivered to a listener never
	 * appear here.
	 */
	protected static DeviceMessage getDeviceMessage(int category) {
		DeviceMessage message = null;
		
		if (getInstance() != null && sMe.mIsActive && 
			category > -1 && category < DeviceMessageCategory.getNumCategories()) {
			
			DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
			
			synchronized (deviceMessageLinkedList) {
			
				if (deviceMessageLinkedList.size() > 0) {
					message = deviceMessageLinkedList.removeFirst();
				}
			
			}
		}
		return message;
	}
	
	/**
	 * Turns collection for a category on or off for this run only; the boot setting is left
	 * untouched.
	 */
	public static void setLogDeviceMessages(int category, boolean shouldLog) {
		
		if (getInstance() != null && sMe.mIsActive &&
			category > -1 && category < DeviceMessageCategory.getNumCategories()) {
			
			DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
			
			synchronized (deviceMessageLinkedList) {
				deviceMessageLinkedList.setBeingLogged(shouldLog);
			}
		}
	}
	
	/**
	 * Updates the boot flag, then persists all boot flags. The settings write happens after the
	 * list lock is released.
	 */
	public static void setLogDeviceMessagesAtBoot(int category, boolean shouldLogAtBoot) {
		
		if (getInstance() != null && sMe.mIsActive &&
			category > -1 && category < DeviceMessageCategory.getNumCategories()) {
			
			DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
			
			synchronized (deviceMessageLinkedList) {
				deviceMessageLinkedList.setBeingLoggedAtBoot(shouldLogAtBoot);
			}
			
			writeInstrumentationDeviceMessagesAtBootSettings();
		}
	}
	
	/**
	 * Reads the flag without taking the list's lock.
	 */
	public static boolean isLoggingDeviceMessages(int category) {
		
		if (getInstance() != null && sMe.mIsActive &&
			category > -1 && category < DeviceMessageCategory.getNumCategories())
			return sMe.mDeviceMessageLinkedLists[category].isBeingLogged();
		else return false;
	}
	
	public static boolean isLoggingDeviceMessagesToSysLog(int category) {
		if (getInstance() != null && sMe.mIsActive &&
				category > -1 && category < DeviceMessageCategory.getNumCategories()) {
			return sMe.mDeviceMessageLinkedLists[category].isBeingLoggedToSysLog();
		}
		else return false;
	}
	
	public static boolean isLoggingDeviceMessagesAtBoot(int category) {
		if (getInstance() != null && sMe.mIsActive &&
				category > -1 && category < DeviceMessageCategory.getNumCategories()) {
				return sMe.mDeviceMessageLinkedLists[category].isBeingLoggedAtBoot();
		}
		else return false;
	}
	
	/** queued and future messages are delivered to the listener as events **/
	public static void registerDeviceMessageListener(Listener listener, int category)
	throws InstrumentationException {
		// A null listener, an inactive manager or an invalid category makes this a silent no-op
		// rather than an exception.
		if (listener != null) {
			if (getInstance() != null && sMe.mIsActive &&
				category >-1 && category < DeviceMessageCategory.getNumCategories()) {
				
				DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
				
				synchronized (deviceMessageLinkedList) {
					
					// Only one listener is allowed per category; a second registration fails until
					// the first is unregistered.
					if (deviceMessageLinkedList.getListener() != null) {
						throw new InstrumentationException("Device message category " + category +
								" already has a listener");
					}
					
					else {
						deviceMessageLinkedList.setListener(listener);
							// dump the queue into it
						DeviceMessage deviceMessage = null;
						// Drains the backlog, oldest first, into the new listener while the lock
						// is held, so later messages cannot overtake it.
						while (deviceMessageLinkedList.size() > 0) {
							deviceMessage = deviceMessageLinkedList.removeFirst();
							Event event = new Event(listener, Event.EVENT_INSTRUMENTATION, -1, 0, deviceMessage);
							listener.sendEvent(event);
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Only the currently registered listener may unregister; after that, new messages are queued
	 * again.
	 */
	public static void unregisterDeviceMessageListener(Listener listener, int category) 
	throws InstrumentationException {
		
		if (listener != null) {
			if (getInstance() != null && sMe.mIsActive &&
				category >-1 && category < DeviceMessageCategory.getNumCategories()) {
				
				DeviceMessageLinkedList deviceMessageLinkedList = sMe.mDeviceMessageLinkedLists[category];
				
				synchronized (deviceMessageLinkedList) {
					// Compared by identity. This also throws when no listener is registered, since
					// null never equals the non-null argument.
					if (deviceMessageLinkedList.getListener() != listener) {
						throw new InstrumentationException("The specified listener is not the current " +
							"listener for device messages of category "	+ category + ", and thus cannot be " +
							"unregistered.");
					}

					else {
						deviceMessageLinkedList.setListener(null);
					}
				}
				
			}
		}
	}

}
