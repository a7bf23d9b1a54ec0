/*
 * LinkedList subclass that carries one category's logging flags, size cap, minimum log level and
 * optional listener alongside the queued messages. The manager synchronizes on the list instance
 * while changing its contents or flags.
 */
package danger.util.instrumentation;

import danger.app.Listener;

import java.util.LinkedList;

abstract class MessageLinkedList<E> extends LinkedList<E> {
	
	private boolean mBeingLoggedToSysLog = false;
	private boolean mBeingLoggedAtBoot = false;
	private boolean mBeingLogged = false;
	/**
	 * Default cap on queued messages; the manager enforces it when adding, not add itself.
	 */
	private int mMaxSize = 50;
	private int mMinLogLevel = InstrumentationManager.kLogLevelDebug;
	private Listener mListener = null;
	
	public void setBeingLoggedToSysLog(boolean shouldLog) { mBeingLoggedToSysLog = shouldLog; }
	public boolean isBeingLoggedToSysLog() { return mBeingLoggedToSysLog; }
	
	public void setBeingLogged(boolean shouldLog) { mBeingLogged = shouldLog; } 
	public boolean isBeingLogged() { return mBeingLogged; }
	
	public void setBeingLoggedAtBoot(boolean shouldLogAtBoot) { mBeingLoggedAtBoot = shouldLogAtBoot; }
	public boolean isBeingLoggedAtBoot() { return mBeingLoggedAtBoot; }
	
	public void setMinLogLevel(int minLogLevel) { mMinLogLevel = minLogLevel; }
	public int getMinLogLevel() { return mMinLogLevel; }
	
	public int getMaxSize() { return mMaxSize; }
	
	public void setListener(Listener listener) { mListener = listener; }
	public Listener getListener() { return mListener; }
	
	/**
	 * Non-positive values are ignored. Trims the oldest entries first; for example, 80 queued
	 * messages with newMax 50 removes 30. The lock is re-entrant when the manager already holds
	 * it.
	 */
	public void setMaxSize(int newMax) {
		if (newMax > 0) {
			synchronized(this) {
				int overSize = this.size() - newMax;
			if (overSize > 0) {
				// delete earliest entries
				for (int i = 0; i < overSize; i++) this.removeFirst();
			}
			mMaxSize = newMax;
			}
		}
	}
}
