/*
 * Keeps datastore-wide settings in one eagerly created instance that callers reach through
 * getInstance. It holds an auto-sync interval with a fixed lower bound, a
 * transaction-class-version flag, a debug flag that gates debugPrint, and an integer startup
 * state. The auto-sync timer queries are passed straight through to SysApp. The interval, version
 * and debug setters are synchronized, while the getters and both startup-state accessors are not.
 */
package danger.datastore;

import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.util.DEBUG;

public class DataStoreManager {	
	/**
	 * Evaluates to 300000; it is both the default interval and the smallest value the setter
	 * accepts.
	 */
	private final static int MIN_AUTO_SYNC_TIME_INTERVAL = 5*1000*60;
	
	private static DataStoreManager sMe = new DataStoreManager();
	
	private boolean mUseTransactionClassVersion3 = false;
	private boolean mDebug = false;
	private int mAutoSyncTimeInterval = MIN_AUTO_SYNC_TIME_INTERVAL;
	
	public final static int kInitializing = 0;
	public final static int kRecoveringDataStores = 1;
	public final static int kDataStoreRecoveryComplete = 2;
	public final static int kActivatingDataStores = 3;
	public final static int kDataStoreActivationComplete = 4;	
	public final static int kNormalStartupComplete = 5;	
	
	private int mStartupState = kInitializing;
	
	private DataStoreManager() {
		// Version 3 takes effect here because getAllowsTransactionClassVersionToBeSet returns true
		// unconditionally.
		setUseTransactionClassVersion3(true);
	}
	
	public int getAutoSyncTimeInterval() {
		return mAutoSyncTimeInterval;
	}
	
	public int getMinAutoSyncTimeInterval() {
		return MIN_AUTO_SYNC_TIME_INTERVAL;
	}
	
	public synchronized void setAutoSyncTimeInterval(int autoSyncTimeInterval)
					throws DataStoreIllegalValueException {
		// A value of 299999 throws and leaves the current interval unchanged; exactly 300000 is
		// accepted.
		if(autoSyncTimeInterval < getMinAutoSyncTimeInterval()) {
			throw new DataStoreIllegalValueException(
					"The minimum DataStore autosync time interval cannot be set to a value smaller than " +
					MIN_AUTO_SYNC_TIME_INTERVAL);
		}
		
		mAutoSyncTimeInterval = autoSyncTimeInterval;
	}

	public static synchronized DataStoreManager getInstance() {
		return sMe;
	}

	public boolean getUseTransactionClassVersion3() {
		return mUseTransactionClassVersion3;
	}
	
	public boolean getAllowsTransactionClassVersionToBeSet() {
		return true;
	}
	
	public synchronized void setUseTransactionClassVersion3(boolean useClassVersion3) {
		if(getAllowsTransactionClassVersionToBeSet() == true) {
			mUseTransactionClassVersion3 = useClassVersion3;
		}
	}
	
	public boolean getDebug() {
		return mDebug;
	}
	
	public synchronized void setDebug(boolean debugFlag) {
		mDebug = debugFlag;
	}
	
	public void debugPrint(String message) {
		if(mDebug) {
			DEBUG.p(message);
		}
	}

	public boolean getAutoSyncTimerTurnedOn() {
		return SysApp.getAutoSyncTimerTurnedOn();
	}
	
	public SystemTimer getAutoSyncTimer() {
		return SysApp.getAutoSyncTimer();
	}
	
	public int getLastAutoSyncTime() {
		return SysApp.getLastAutoSyncTime();
	}
	
	public int getStartupState() {
		return mStartupState;
	}

	/**
	 * No range check is made, so any int, including values outside the k constants, is stored as
	 * given.
	 */
	public void setStartupState(int _startupState) {
		mStartupState = _startupState;
	}
	
	/**
	 * Startup counts as complete in states 2, 4 and 5. States 0, 1 and 3, or any unlisted value,
	 * report false.
	 */
	public boolean isStartupComplete() {
		return (
				(mStartupState == kNormalStartupComplete) ||
				(mStartupState == kDataStoreRecoveryComplete) ||
				(mStartupState == kDataStoreActivationComplete));
	}
}
