package danger.app;

import danger.system.Hardware;
import danger.system.SysApp;
import danger.util.DEBUG;

/*
	A class representing an alarm.    Alarms are based on the
	Hardware.getAbsoluteTime() value.

	An alarm is associated with the Application that is current
	when the Alarm object is constructed.    If there is no current
	application, a target Listener must be provided, otherwise the
	constructor throws an exception.
*/
public class Alarm
	{
		static final boolean _DEBUG = false;

		public Alarm(int rel)
			{ this(rel, null, null); }

		public Alarm(int rel, Listener target)
			{ this(rel, target, null); }

		public Alarm(int rel, Listener target, Object context)
			{ this(rel, target, 0, context); }

		public Alarm(int rel, Listener target, int data, Object context)
			{
				// set up the wakeup absolute time
				mNode.wake = Hardware.getAbsoluteTime() + rel;
				// Target may be null only when a current app exists; the check below throws
				// otherwise, after all fields are set.
				mNode.target = target;
				mNode.app = Application.getCurrentApp();
				mNode.data = data;
				mNode.context = context;
				debug("NEW ALARM wake in " + rel);

				// at least need the app and/or target
				if ((target == null) && (mNode.app == null))
					throw new RuntimeException("Alarm: app or target must be provided");
			}

		static AlarmDispatcher  getDispatcher()
			{
				// Looked up once from the system app bundle and cached in a static shared by every
				// Alarm.
				if (mDispatcher == null)
					mDispatcher = ((SysApp) Registrar.getSysAppBundle().mApp).getAlarmDispatcher();
				return mDispatcher;
			}

		public void activate()
			{ getDispatcher().activateAlarm(mNode); }

 		public void deactivate()
			{ getDispatcher().deactivateAlarm(mNode); }

		// set the alarm to wake in a relative amount of time (secs)
			public void resetWake(int rel)
				{
					// Holding the dispatcher's list lock makes remove, retime and reinsert one
					// step, so the dispatcher never fires the old wake time in between.
					synchronized(getDispatcher().getLock())
						{
							debug("RESET ALARM wake in " + rel);
							// Must deactivate before changing wake, since activateAlarm ignores a
							// node already active and the list must stay sorted.
							deactivate();
							mNode.wake = Hardware.getAbsoluteTime() + rel;
							activate();
						}
				}

		public static int getNextAlarmTime()
			{ return getDispatcher().getNextAlarmTime(); }

		public static void forceProcessAlarms()
			{ getDispatcher().notifyAlarms(); }

		private void debug(String message)
			{ if (_DEBUG) DEBUG.p(this.hashCode() + " : " + message); }

		// alarm node with info needed to wake up the event dispatcher
		AlarmNode	mNode = new AlarmNode();

		// globals
		static AlarmDispatcher	mDispatcher;
	}
