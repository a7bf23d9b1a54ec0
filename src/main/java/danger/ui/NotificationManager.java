/*
 * Keeps system alert dialogs, the title-bar marquee, a repeating reminder ring, title-bar icons
 * and the phone-call duration text in step. The post methods wrap each dialog in an
 * AlertDialogInfo and add it to one of six vectors chosen by type. A single background loop,
 * started by initialize, walks those vectors under mNotifyLock. It shows dialogs in the order
 * power-off, phone, alarm, generic/control, digest, persistent control, and hides what is
 * outranked. Posting, removing and marquee changes notify that lock so the loop runs again. A
 * bitmask of pending reasons keeps an Alarm rearming a ringtone until every bit is cleared;
 * initialize must run before the static post methods, which use sInstance without a null check.
 */
package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.lock.SystemLockManager;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.LightManager;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.util.VectorUtils;

import java.util.Vector;

/**
 * Is a Listener so it can be passed as the target of its own pending-ring Alarm.
 */
public class NotificationManager extends Listener
{
	
	/**
	 * Private so that only initialize creates the single instance; mSystemAlertList is created at
	 * its declaration instead of here.
	 */
	private NotificationManager()
	{
		mSystemAlarmList = new Vector();
		mAlertDigestList = new Vector();
		mPersistentControlList = new Vector();
		mPowerOffList = new Vector();
		mSystemPhoneAlerts = new Vector();
		m_pendingMessageAlarm = new Alarm(1, this);
		m_pendingMessageAlarmActive = false;
		m_pendingFlags = 0;
	}

	public static void initialize()
	{
		// Later calls do nothing, so only one NotificationThread is started.
		if(sInstance == null)
		{
			NotificationManager notificationmanager = new NotificationManager();
			// sInstance is set before the thread starts because run() reads the instance's vectors
			// straight away.
			sInstance = notificationmanager;
			new NotificationThread().start();
		}
	}

	public boolean receiveEvent(Event event)
	{
		// Only events of type -27 are consumed; returning false leaves other events to other
		// handlers.
		if(event.type == -27)
		{
			pendingMessageRing();
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Plays the ringtone whose ID is in PENDINGRING, skipping it when that ID is 0 or the phone is
	 * off hook or ringing, and always rearms the alarm, so the reminder keeps cycling until every
	 * pending flag is cleared.
	 */
	private void pendingMessageRing()
	{
		int i;
		i = Preferences.getIntValue("PENDINGRING", 0);
		if(i != 0)
		{
			RingToneObject ringtoneobject = new RingToneObject(i);
			Meta.setLoop(ringtoneobject, false);
			// The previous reminder is stopped first so rings do not overlap; while the phone is
			// busy m_currPendingRing still refers to the older tone.
			if(m_currPendingRing != null)
				Meta.stop(m_currPendingRing);
			if(!Hardware.getPhoneInterface().isOffHookOrRinging())
			{
				Meta.play(ringtoneobject);
				m_currPendingRing = ringtoneobject;
			}
		}
		m_pendingMessageAlarm.resetWake(Preferences.getIntValue("PENDINGRINGSECONDS", 600));
	}

	/**
	 * Calls made before initialize are ignored.
	 */
	static void startPendingRing(int i)
	{
		if(sInstance != null)
			sInstance.internalStartPendingRing(i);
	}

	static void stopPendingRing(int i)
	{
		if(sInstance != null)
			sInstance.internalStopPendingRing(i);
	}

	/**
	 * Clears only FLAG_PENDING_MESSAGE (1); the ring goes on while any other reason bit is still
	 * set.
	 */
	public static void stopCurrentPendingRing()
	{
		stopPendingRing(1);
	}

	private void internalStartPendingRing(int i)
	{
		// Example: flags 0, start(2) gives 2 and arms the alarm; start(4) then gives 6 without
		// rearming, so the running period is not restarted.
		m_pendingFlags = m_pendingFlags | i;
		if(!m_pendingMessageAlarmActive)
		{
			int j = Preferences.getIntValue("PENDINGRINGSECONDS", 600);
			m_pendingMessageAlarmActive = true;
			m_pendingMessageAlarm.resetWake(j);
		}
	}

	private void internalStopPendingRing(int i)
	{
		// Example: flags 6, stop(2) gives 4 and the ring continues; stop(4) gives 0, which
		// deactivates the alarm and stops the current tone. Clearing a bit that is not set changes
		// nothing.
		m_pendingFlags = m_pendingFlags & ~i;
		if(m_pendingFlags == 0 && m_pendingMessageAlarmActive)
		{
			m_pendingMessageAlarmActive = false;
			m_pendingMessageAlarm.deactivate();
			if(m_currPendingRing != null)
				Meta.stop(m_currPendingRing);
		}
	}

	public static void notify(RingToneObject ringtoneobject, boolean flag)
	{
		// Plays the tone by its ID and filter, looping when flag is true.
		notify(ringtoneobject.mID, ringtoneobject.mFilter, -1, flag, -1);
	}

	/**
	 * Arguments reach Meta.play in the order (i, l, j, k): i is the tone ID and j the filter.
	 * Nothing is played before initialize.
	 */
	private static void notify(int i, int j, int k, boolean flag, int l)
	{
		if(sInstance != null)
		{
			Meta.setLoop(i, flag);
			Meta.play(i, l, j, k, false);
		}
	}

	public static void stopNotify(RingToneObject ringtoneobject)
	{
		stopNotify(ringtoneobject.mID);
	}

	/**
	 * Unlike notify, this does not check that initialize has run.
	 */
	public static void stopNotify(int i)
	{
		Meta.stop(i);
	}

	public static void playNotifySound()
	{
		notify(0x70000001, 7, -1, false, -1);
	}

	public static void playErrorSound()
	{
		notify(0x70000002, 7, -1, false, -1);
	}

	/**
	 * Adds the marquee, wakes the loop so it recomputes its wait from TitleBar.idle, and raises
	 * the key guard if the screen saver is on. Every exception is swallowed, so callers never
	 * learn of a failure.
	 */
	public static void marqueeAlertNotify(MarqueeAlert marqueealert)
	{
		try
		{
			TitleBar.getInstance().addMarqueeAlert(marqueealert);
			synchronized(mNotifyLock)
			{
				mNotifyLock.notify();
			}
			if(SystemLockManager.inScreenSaver())
				SystemLockManager.enterKeyGuardFromNotificationManager();
		}
		catch(Exception exception)
		{
		}
	}

	public static void marqueeAlertRemove(MarqueeAlert marqueealert)
	{
		TitleBar.getInstance().removeMarqueeAlert(marqueealert);
	}

	static void systemAlertNotify(DialogWindow dialogwindow)
	{
		systemAlertNotify(dialogwindow, true);
	}

	/**
	 * flag chooses whether the alert also starts the FLAG_PENDING_SYSTEM_ALERT reminder.
	 */
	static void systemAlertNotify(DialogWindow dialogwindow, boolean flag)
	{
		sInstance.postAlert(dialogwindow, TYPE_GENERIC);
		if(flag)
			sInstance.internalStartPendingRing(FLAG_PENDING_SYSTEM_ALERT);
	}

	/**
	 * Incoming calls never start a pending ring.
	 */
	static void incomingPhoneCallNotify(DialogWindow dialogwindow)
	{
		sInstance.postAlert(dialogwindow, TYPE_PHONE);
	}

	static void missedPhoneCallNotify(DialogWindow dialogwindow, boolean flag)
	{
		sInstance.postAlert(dialogwindow, TYPE_MISSED_PHONE);
		if(flag)
			sInstance.internalStartPendingRing(FLAG_PENDING_MISSED_CALL_ALERT);
	}

	static void systemAlarmNotify(DialogWindow dialogwindow, boolean flag)
	{
		sInstance.postAlert(dialogwindow, TYPE_ALARM);
		if(flag)
			sInstance.internalStartPendingRing(FLAG_PENDING_SYSTEM_ALARM);
	}

	/**
	 * Control, persistent control and power-off alerts start no reminder.
	 */
	static void systemControlNotify(DialogWindow dialogwindow)
	{
		sInstance.postAlert(dialogwindow, TYPE_CONTROL);
	}

	static void systemPersistentControlNotify(DialogWindow dialogwindow)
	{
		sInstance.postAlert(dialogwindow, TYPE_PERSISTENT_CONTROL);
	}

	static void systemPowerOffNotify(DialogWindow dialogwindow)
	{
		sInstance.postAlert(dialogwindow, TYPE_POWER_OFF);
	}

	/**
	 * Passes true so the dialog is hidden here; onDialogWindowHide passes false so hideDialog is
	 * not called again.
	 */
	static void removeSystemAlert(DialogWindow dialogwindow)
	{
		sInstance.internalRemoveAlert(dialogwindow, true);
	}

	/**
	 * Does nothing for a dialog that has no AlertDialogInfo; otherwise it refreshes the stored
	 * copy and pushes the lock-screen alert again.
	 */
	public static void updateSleepModeInfo(DialogWindow dialogwindow)
	{
		AlertDialogInfo alertdialoginfo;
		alertdialoginfo = AlertDialogInfo.infoForAlert(dialogwindow);
		if(alertdialoginfo == null)
			return;
		alertdialoginfo.updateInfo(dialogwindow);
		sInstance.updateKeyGuardScreenAlert();
		return;
	}

	static void onDialogWindowHide(DialogWindow dialogwindow)
	{
		sInstance.internalRemoveAlert(dialogwindow, false);
	}

	// Newest alert with a sleep message, searched by list priority
	private AlertDialogInfo getSleepModeAlertInfo()
	{
		// Lists are checked in the order alarm, generic/control, digest, persistent control,
		// power-off. The phone list is never searched, and a null or empty sleep message counts as
		// none.
		synchronized(mSystemAlarmList)
		{
			for(int i = mSystemAlarmList.size() - 1; i >= 0; i--)
			{
				AlertDialogInfo alertdialoginfo = (AlertDialogInfo)mSystemAlarmList.elementAt(i);
				if(alertdialoginfo.mSleepMessage != null && !alertdialoginfo.mSleepMessage.equals(""))
					return alertdialoginfo;
			}
		}
		synchronized(mSystemAlertList)
		{
			for(int i = mSystemAlertList.size() - 1; i >= 0; i--)
			{
				AlertDialogInfo alertdialoginfo1 = (AlertDialogInfo)mSystemAlertList.elementAt(i);
				if(alertdialoginfo1.mSleepMessage != null && !alertdialoginfo1.mSleepMessage.equals(""))
					return alertdialoginfo1;
			}
		}
		synchronized(mAlertDigestList)
		{
			for(int i = mAlertDigestList.size() - 1; i >= 0; i--)
			{
				AlertDialogInfo alertdialoginfo2 = (AlertDialogInfo)mAlertDigestList.elementAt(i);
				if(alertdialoginfo2.mSleepMessage != null && !alertdialoginfo2.mSleepMessage.equals(""))
					return alertdialoginfo2;
			}
		}
		synchronized(mPersistentControlList)
		{
			for(int i = mPersistentControlList.size() - 1; i >= 0; i--)
			{
				AlertDialogInfo alertdialoginfo3 = (AlertDialogInfo)mPersistentControlList.elementAt(i);
				if(alertdialoginfo3.mSleepMessage != null && !alertdialoginfo3.mSleepMessage.equals(""))
					return alertdialoginfo3;
			}
		}
		synchronized(mPowerOffList)
		{
			for(int i = mPowerOffList.size() - 1; i >= 0; i--)
			{
				AlertDialogInfo alertdialoginfo4 = (AlertDialogInfo)mPowerOffList.elementAt(i);
				if(alertdialoginfo4.mSleepMessage != null && !alertdialoginfo4.mSleepMessage.equals(""))
					return alertdialoginfo4;
			}
		}
		return null;
	}

	/**
	 * Shows the chosen alert's title, sleep message, bitmap and style on the lock screen, or
	 * removes the lock-screen alert when none has a sleep message.
	 */
	private void updateKeyGuardScreenAlert()
	{
		AlertDialogInfo alertdialoginfo = getSleepModeAlertInfo();
		if(alertdialoginfo != null)
		{
			SystemLockManager.updateAlert(alertdialoginfo.mTitle, alertdialoginfo.mSleepMessage, alertdialoginfo.mBitmap, alertdialoginfo.mStyle);
			return;
		} else
		{
			SystemLockManager.removeAlert();
			return;
		}
	}

	private void postAlert(DialogWindow dialogwindow, int i)
	{
		Vector vector;
		boolean flag;
		boolean flag1;
		flag = false;
		flag1 = false;
		// GENERIC and CONTROL share mSystemAlertList. An unknown type throws before any state
		// changes.
		switch(i)
		{
		case TYPE_PHONE:
			vector = mSystemPhoneAlerts;
			flag1 = true;
			break;

		case TYPE_GENERIC:
		case TYPE_CONTROL:
			vector = mSystemAlertList;
			break;

		case TYPE_MISSED_PHONE:
			vector = mAlertDigestList;
			break;

		case TYPE_ALARM:
			vector = mSystemAlarmList;
			break;

		case TYPE_PERSISTENT_CONTROL:
			vector = mPersistentControlList;
			break;

		case TYPE_POWER_OFF:
			vector = mPowerOffList;
			break;

		default:
			throw new UIException("NotificationManager: invalid type");
		}
		// Only CONTROL alerts leave the backlight alone.
		if(i == TYPE_CONTROL)
			flag = true;
		AlertDialogInfo alertdialoginfo = new AlertDialogInfo(dialogwindow);
		try
		{
			// Only incoming phone calls cancel a pending service login.
			if(flag1)
				Authentication.cancelServiceLoginIfInINSF();
			WindowManager.makeSystem(dialogwindow);
			// The device is woken before the incoming-call or event-alert overlays are shown on
			// the lock screen.
			if(SystemLockManager.inSystemLock())
				Hardware.wakeupFromSleep();
			if(i == TYPE_PHONE)
			{
				if(SystemLockManager.inKeyGuardOrScreenSaver())
					SystemLockManager.showIncomingCall();
			} else
			if(i == TYPE_ALARM && SystemLockManager.inKeyGuardOrScreenSaver())
				SystemLockManager.showEventAlert();
			if(!flag)
				LightManager.autoActivateBacklight();
			// Locks are nested mNotifyLock, then the vector, the same order run() uses; the notify
			// wakes the loop to show the new dialog.
			synchronized(mNotifyLock)
			{
				synchronized(vector)
				{
					vector.addElement(alertdialoginfo);
				}
				mNotifyLock.notify();
			}
			// Runs after the add so the new dialog's sleep message is considered.
			updateKeyGuardScreenAlert();
		}
		catch(RuntimeException runtimeexception)
		{
			// Undoes the post by discarding the info and removing it from the vector in case the
			// add had happened, then rethrows so the caller sees the failure.
			alertdialoginfo.discardInfo();
			synchronized(vector)
			{
				VectorUtils.eqRemoveElement(vector, alertdialoginfo);
			}
			throw runtimeexception;
		}
	}

	/**
	 * Returns false for a dialog that has no AlertDialogInfo; otherwise it checks all six lists.
	 */
	public static boolean isPosted(DialogWindow dialogwindow)
	{
		AlertDialogInfo alertdialoginfo = AlertDialogInfo.infoForAlert(dialogwindow);
		if(alertdialoginfo == null)
			return false;
		return checkPresence(sInstance.mSystemPhoneAlerts, alertdialoginfo) || checkPresence(sInstance.mSystemAlertList, alertdialoginfo) || checkPresence(sInstance.mSystemAlarmList, alertdialoginfo) || checkPresence(sInstance.mAlertDigestList, alertdialoginfo) || checkPresence(sInstance.mPersistentControlList, alertdialoginfo) || checkPresence(sInstance.mPowerOffList, alertdialoginfo);
	}

	private void internalRemoveAlert(DialogWindow dialogwindow, boolean flag)
	{
		AlertDialogInfo alertdialoginfo;
		alertdialoginfo = AlertDialogInfo.infoForAlert(dialogwindow);
		if(alertdialoginfo == null)
			return;
		// Discards the info first, then removes it, wakes the loop, updates the lock screen and
		// hides the dialog if asked.
		alertdialoginfo.discardInfo();
		// Remove the alert from the first list that holds it
		if(!removeCheckPresence(mSystemPhoneAlerts, alertdialoginfo) && !removeCheckPresence(mSystemAlertList, alertdialoginfo) && !removeCheckPresence(mSystemAlarmList, alertdialoginfo) && !removeCheckPresence(mAlertDigestList, alertdialoginfo) && !removeCheckPresence(mPersistentControlList, alertdialoginfo))
			removeCheckPresence(mPowerOffList, alertdialoginfo);
		synchronized(mNotifyLock)
		{
			mNotifyLock.notify();
		}
		updateKeyGuardScreenAlert();
		if(flag)
			alertdialoginfo.hideDialog();
		// These checks run on every removal, whichever list held the alert. Example: removing the
		// last digest entry clears bit 2, and bit 8 too if the alarm list is also empty.
		synchronized(mAlertDigestList)
		{
			if(mAlertDigestList.size() == 0)
				sInstance.internalStopPendingRing(FLAG_PENDING_MISSED_CALL_ALERT);
		}
		synchronized(mSystemAlertList)
		{
			if(mSystemAlertList.size() == 0)
				sInstance.internalStopPendingRing(FLAG_PENDING_SYSTEM_ALERT);
		}
		synchronized(mSystemAlarmList)
		{
			if(mSystemAlarmList.size() == 0)
				sInstance.internalStopPendingRing(FLAG_PENDING_SYSTEM_ALARM);
		}
	}

	/**
	 * Reads the size without locking the list; initialize must have run.
	 */
	public static boolean hasActiveAlarm()
	{
		if(sInstance.mSystemAlarmList.size() > 0)
			return true;
		return false;
	}

	/**
	 * Wakes the loop to re-evaluate visibility without changing any list.
	 */
	public static void refreshAlert()
	{
		synchronized(mNotifyLock)
		{
			mNotifyLock.notify();
		}
	}

	/**
	 * The outer loop catches and prints any Exception, then starts the pass again, so the thread
	 * does not exit on errors.
	 */
	static void run()
	{
		for(;;)
		{
			try
			{
				for(;;)
				{
					// flag through flag3 record that a power-off, phone, alarm or system alert
					// dialog is showing; lower tiers hide while a higher one shows.
					boolean flag = false;
					boolean flag1 = false;
					boolean flag2 = false;
					boolean flag3 = false;
					synchronized(mNotifyLock)
					{
						// Only the first power-off dialog is considered; later ones are left as
						// they are.
						synchronized(sInstance.mPowerOffList)
						{
							if(sInstance.mPowerOffList.size() > 0)
							{
								AlertDialogInfo alertdialoginfo = (AlertDialogInfo)sInstance.mPowerOffList.elementAt(0);
								if(!alertdialoginfo.mShown)
									alertdialoginfo.showDialog();
								flag = true;
							}
						}
						synchronized(sInstance.mSystemPhoneAlerts)
						{
							int i = sInstance.mSystemPhoneAlerts.size();
							int j;
							// Example: three phone alerts hide indexes 0 and 1; the loop ends with
							// j at 2, and index 2 is shown unless a power-off dialog is showing.
							for(j = 0; j < i - 1; j++)
								((AlertDialogInfo)sInstance.mSystemPhoneAlerts.elementAt(j)).hideDialog();

							if(i > 0)
							{
								AlertDialogInfo alertdialoginfo2 = (AlertDialogInfo)sInstance.mSystemPhoneAlerts.elementAt(j);
								if(!flag)
								{
									if(!alertdialoginfo2.mShown)
										alertdialoginfo2.showDialog();
									flag1 = true;
								} else
								{
									alertdialoginfo2.hideDialog();
								}
							}
						}
						// Example: k = 3 hides alarms 0 and 1 and appends them to the digest list;
						// index 2 is shown when no phone dialog is showing and system alerts are
						// enabled.
						synchronized(sInstance.mSystemAlarmList)
						{
							int k = sInstance.mSystemAlarmList.size();
							int l = 0;
							// Older alarms are hidden and moved to the digest list
							while(l < k - 1)
							{
								AlertDialogInfo alertdialoginfo3 = (AlertDialogInfo)sInstance.mSystemAlarmList.elementAt(l);
								alertdialoginfo3.hideDialog();
								// Lock nesting here is mNotifyLock, then the alarm list, then the
								// digest list.
								synchronized(sInstance.mAlertDigestList)
								{
									sInstance.mAlertDigestList.addElement(alertdialoginfo3);
									l++;
								}
							}
							if(k > 0)
							{
								AlertDialogInfo alertdialoginfo4 = (AlertDialogInfo)sInstance.mSystemAlarmList.elementAt(l);
								if(!flag1 && SysApp.systemAlertsEnabled())
								{
									if(!alertdialoginfo4.mShown)
										alertdialoginfo4.showDialog();
									flag2 = true;
								} else
								{
									alertdialoginfo4.hideDialog();
								}
								// The list is cut down to the newest alarm so the moved entries
								// live only in the digest list.
								if(k > 1)
								{
									sInstance.mSystemAlarmList.removeAllElements();
									sInstance.mSystemAlarmList.addElement(alertdialoginfo4);
								}
							}
						}
						// Every system alert is shown together when no higher tier is showing, and
						// flag3 is set.
						synchronized(sInstance.mSystemAlertList)
						{
							int i1 = sInstance.mSystemAlertList.size();
							for(int l = 0; l < i1; l++)
							{
								AlertDialogInfo alertdialoginfo1 = (AlertDialogInfo)sInstance.mSystemAlertList.elementAt(l);
								if(!flag && !flag1 && !flag2 && SysApp.systemAlertsEnabled())
								{
									if(!alertdialoginfo1.mShown)
										alertdialoginfo1.showDialog();
									flag3 = true;
								} else
								{
									alertdialoginfo1.hideDialog();
								}
							}
						}
						boolean flag4 = false;
						synchronized(sInstance.mAlertDigestList)
						{
							// Only the first digest entry is ever shown.
							if(sInstance.mAlertDigestList.size() > 0)
							{
								AlertDialogInfo alertdialoginfo5 = (AlertDialogInfo)sInstance.mAlertDigestList.elementAt(0);
								if(!flag && !flag1 && !flag2 && !flag3 && SysApp.systemAlertsEnabled())
								{
									if(!alertdialoginfo5.mShown)
										alertdialoginfo5.showDialog();
									flag4 = true;
								} else
								{
									alertdialoginfo5.hideDialog();
								}
							}
						}
						// Persistent controls show only when nothing else is showing, and they set
						// no flag.
						synchronized(sInstance.mPersistentControlList)
						{
							int j1 = sInstance.mPersistentControlList.size();
							for(int k = 0; k < j1; k++)
							{
								AlertDialogInfo alertdialoginfo6 = (AlertDialogInfo)sInstance.mPersistentControlList.elementAt(k);
								if(!flag && !flag1 && !flag2 && !flag3 && !flag4 && SysApp.systemAlertsEnabled())
								{
									if(!alertdialoginfo6.mShown)
										alertdialoginfo6.showDialog();
								} else
								{
									alertdialoginfo6.hideDialog();
								}
							}
						}
						// wait(0) waits until notified, so a displaying marquee swaps 0 for 500 ms
						// to keep the loop polling.
						int l1 = TitleBar.getInstance().idle();
						if(l1 == 0 && isMarqueeAlertDisplaying())
							l1 = DEFAULT_WAIT_TIME;
						try
						{
							// wait releases mNotifyLock so posters can add alerts; an interrupt
							// just starts the next pass.
							mNotifyLock.wait(l1);
						}
						catch(InterruptedException interruptedexception)
						{
						}
					}
				}
			}
			catch(Exception exception7)
			{
				exception7.printStackTrace();
			}
		}
	}

	public static boolean isMarqueeAlertDisplaying()
	{
		return sActiveNotifier != null && sActiveNotifier.showingMarqueeAlert();
	}

	public static TitleBarNotifier getActiveNotifier()
	{
		return sActiveNotifier;
	}

	/**
	 * The first notifier ever set becomes the default. Marquee alerts on the old active notifier
	 * move to the new one, and a null array counts as none. Holding mNotifyLock keeps this from
	 * interleaving with run().
	 */
	public static void setActiveNotifier(TitleBarNotifier titlebarnotifier)
	{
		synchronized(mNotifyLock)
		{
			if(sDefaultNotifier == null)
				sDefaultNotifier = titlebarnotifier;
			if(sActiveNotifier != null)
			{
				MarqueeAlert amarqueealert[] = sActiveNotifier.removeAll();
				int i;
				if(amarqueealert != null)
					i = amarqueealert.length;
				else
					i = 0;
				int j = 0;
				while(j < i) 
				{
					titlebarnotifier.add(amarqueealert[j]);
					j++;
				}
			}
			sActiveNotifier = titlebarnotifier;
		}
	}

	/**
	 * Reinstates the first notifier passed to setActiveNotifier.
	 */
	public static void restoreDefaultNotifier()
	{
		setActiveNotifier(sDefaultNotifier);
	}

	/**
	 * Each helper locks only the vector it is given, for the length of one lookup.
	 */
	private static boolean checkPresence(Vector vector, Object obj)
	{
		synchronized(vector)
		{
			if(VectorUtils.eqIndexOf(vector, obj) < 0)
				return false;
			return true;
		}
	}

	private static boolean removeCheckPresence(Vector vector, Object obj)
	{
		synchronized(vector)
		{
			int i = VectorUtils.eqIndexOf(vector, obj);
			if(i < 0)
				return false;
			vector.removeElementAt(i);
			return true;
		}
	}

	/**
	 * The TITLE_BAR_ICON_* values pick the icon category passed to PendingIconManager.
	 */
	public static final int TITLE_BAR_ICON_PENDING = 0;
	public static final int TITLE_BAR_ICON_STATE = 1;
	public static final int TITLE_BAR_ICON_ACTIVITY = 2;
	public static final int TITLE_BAR_ICON_TYPES = 3;
	/**
	 * Shared monitor: the loop waits on it, posters notify it, and it is always taken before any
	 * alert vector.
	 */
	static Object mNotifyLock = new Object();
	private static NotificationManager sInstance;
	private static TitleBarNotifier sActiveNotifier;
	private static TitleBarNotifier sDefaultNotifier;
	/**
	 * Each alert vector is also its own monitor.
	 */
	private Vector mSystemPhoneAlerts;
	private Vector mSystemAlarmList;
	private Vector mSystemAlertList = new Vector();
	private Vector mAlertDigestList;
	private Vector mPersistentControlList;
	private Vector mPowerOffList;
	private static final int DEFAULT_WAIT_TIME = 500;
	/**
	 * The alarm is armed while m_pendingMessageAlarmActive is true and m_pendingFlags is nonzero.
	 */
	private Alarm m_pendingMessageAlarm;
	private boolean m_pendingMessageAlarmActive;
	private int m_pendingFlags;
	/**
	 * Reason bits combined with OR in m_pendingFlags.
	 */
	public static final int FLAG_PENDING_MESSAGE = 1;
	public static final int FLAG_PENDING_MISSED_CALL_ALERT = 2;
	public static final int FLAG_PENDING_SYSTEM_ALERT = 4;
	public static final int FLAG_PENDING_SYSTEM_ALARM = 8;
	private RingToneObject m_currPendingRing;
	private static final boolean _DEBUG = false;
	/**
	 * Selects the target list in postAlert.
	 */
	private static final int TYPE_GENERIC = 1;
	private static final int TYPE_PHONE = 2;
	private static final int TYPE_ALARM = 3;
	private static final int TYPE_MISSED_PHONE = 4;
	private static final int TYPE_CONTROL = 5;
	private static final int TYPE_PERSISTENT_CONTROL = 6;
	private static final int TYPE_POWER_OFF = 7;

	static void debugSystemAlert(String s)
	{
	}

	static void registerPendingIconListener(Listener listener)
	{
		PendingIconManager.registerListener(listener);
	}

	public static void registerPendingIcon(int i, String s, Bitmap bitmap, Bitmap bitmap1)
	{
		PendingIconManager.registerIcon(i, s, bitmap, bitmap1);
	}

	public static void registerPendingIcon(String s, Bitmap bitmap, Bitmap bitmap1)
	{
		PendingIconManager.registerIcon(TITLE_BAR_ICON_PENDING, s, bitmap, bitmap1);
	}

	public static void deregisterAllPendingIcons()
	{
		PendingIconManager.deregisterAllIcons();
	}

	/**
	 * Pending icons default flag1 to true; activity icons always pass false.
	 */
	public static void setPendingIconVisible(int i, String s, boolean flag)
	{
		setPendingIconVisible(i, s, flag, true);
	}

	public static void setPendingIconVisible(String s, boolean flag)
	{
		setPendingIconVisible(TITLE_BAR_ICON_PENDING, s, flag, true);
	}

	public static void setPendingIconVisible(int i, String s, boolean flag, boolean flag1)
	{
		PendingIconManager.setIconVisible(i, s, flag, flag1);
	}

	public static void setPendingIconVisible(String s, boolean flag, boolean flag1)
	{
		PendingIconManager.setIconVisible(TITLE_BAR_ICON_PENDING, s, flag, flag1);
	}

	public static Bitmap[] getVisiblePendingIcons(int i, boolean flag)
	{
		return PendingIconManager.getVisibleIcons(i, flag);
	}

	static int getPendingIconCycleIndex(int i)
	{
		return PendingIconManager.getCycleIndex(i);
	}

	static void registerActivityIconListener(Listener listener)
	{
		PendingIconManager.registerListener(listener);
	}

	public static void registerActivityIcon(String s, Bitmap bitmap, Bitmap bitmap1)
	{
		PendingIconManager.registerIcon(TITLE_BAR_ICON_ACTIVITY, s, bitmap, bitmap1);
	}

	public static void setActivityIconVisible(String s, boolean flag)
	{
		PendingIconManager.setIconVisible(TITLE_BAR_ICON_ACTIVITY, s, flag, false);
	}

	public static Bitmap[] getVisibleActivityIcons(boolean flag)
	{
		return PendingIconManager.getVisibleIcons(TITLE_BAR_ICON_ACTIVITY, flag);
	}

	static int getActivityIconCycleIndex()
	{
		return PendingIconManager.getCycleIndex(TITLE_BAR_ICON_ACTIVITY);
	}

	static void registerPhoneCallDurationListener(Listener listener)
	{
		synchronized(sPhoneCallLock)
		{
			sPhoneCallListeners.addElement(listener);
		}
	}

	/**
	 * Stores the text and sends an event of type -33767 to each registered listener while holding
	 * the lock; the nested synchronized block re-enters the same lock.
	 */
	public static void phoneCallDurationChanged(String s)
	{
		synchronized(sPhoneCallLock)
		{
			sPhoneCallDuration = s;
			notifyPhoneCallDurationListeners();
		}
	}

	/**
	 * Returns null until the first phoneCallDurationChanged call.
	 */
	public static String getPhoneCallDuration()
	{
		String s;
		synchronized(sPhoneCallLock)
		{
			s = sPhoneCallDuration;
		}
		return s;
	}

	private static void notifyPhoneCallDurationListeners()
	{
		synchronized(sPhoneCallLock)
		{
			int i = sPhoneCallListeners.size();
			for(int j = 0; j < i; j++)
			{
				Listener listener = (Listener)sPhoneCallListeners.elementAt(j);
				new Event(listener, -33767).sendToTarget();
			}
		}
	}

	private static Vector sPhoneCallListeners = new Vector();
	private static Object sPhoneCallLock = new Object();
	private static String sPhoneCallDuration = null;
}
