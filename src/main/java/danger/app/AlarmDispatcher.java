package danger.app;

import danger.system.Hardware;
import danger.util.DEBUG;

/*
	Handles pending alarms.
*/
public class AlarmDispatcher implements Runnable
	{
		static final private boolean _DEBUG = false;

		public AlarmDispatcher()
			{
				// alarm list is a double-linked list with sentinal
				mAlarms.next = mAlarms;
				mAlarms.prev = mAlarms;
			}

		public void run()
			{
				AlarmEvent event = null;
				for (;;)
					try {
						// just handled an event
						if (event != null)
							{
								AlarmEvent pending = event;
								event = null;
								pending.dispatch();
							}

						// now we've got stuff to do again
						synchronized(mAlarms)
							{
								// block if no nodes
								if (mAlarms.next == mAlarms)
									mAlarms.wait();

								// we've got a node -- wait until it wakes
								else
									{
										int now = Hardware.getAbsoluteTime();
										if (mAlarms.next.wake <= now)
											{
												// remove from list and delivery the sucker!
												// note: process outside this loop otherwise races ensue
												AlarmNode node = mAlarms.next;
												// -27 is the event code every alarm carries; the
												// event is built here but dispatched outside the
												// lock at the top of the loop.
												event = new AlarmEvent(node.app, node.target, EventType.EVENT_ALARM, node.data, node.context);
												node.prev.next = node.next;
												node.next.prev = node.prev;
												node.active = false;
											}
										else
											{
												// Wake times are in seconds, so delta is scaled to
												// milliseconds for wait; a notify from a new alarm
												// cuts the wait short.
												int delta = mAlarms.next.wake - now;
												if (delta > 0)
													try { mAlarms.wait(delta * 1000L); }
							               catch (InterruptedException ex) { }
											}
										// loop again (if delivered, list will be unlocked)
									}
							}
					} catch (Exception e)
						{
							// Any exception is logged and the loop continues, so one bad alarm
							// never stops the dispatcher thread.
							DEBUG.p("AlarmDispatcher: caught " + e);
							e.printStackTrace();
						}
			}

		void activateAlarm(AlarmNode node)
			{
				try {
					synchronized(mAlarms)
						{
							// Activating an active node is a no-op, which keeps a node from being
							// linked twice.
							if (!node.active)
								{
									node.active = true;

									// find spot to insert ordered
									AlarmNode spot = mAlarms;
									// Using <= places a new node after others with the same wake
									// time, so equal alarms fire in activation order.
									while ((spot.next != mAlarms) && (spot.next.wake <= node.wake))
										spot = spot.next;

									// insert between spot and spot.next
									node.prev = spot;
									node.next = spot.next;
									spot.next.prev = node;
									spot.next = node;

									// send notify (in cast we're the latest and greatest)
									mAlarms.notify();
								}
						}
		    	} catch (Exception e) { }
			}

		void deactivateAlarm(AlarmNode node)
			{
				try {
					synchronized(mAlarms)
						{
							// Only active nodes are unlinked; a fired or inactive node keeps stale
							// prev/next links that must not be followed.
							if (node.active)
								{
									node.active = false;
									node.prev.next = node.next;
									node.next.prev = node.prev;
								}
						}
		    	} catch (Exception e) { }
			}

		int getNextAlarmTime()
			{
				// Read without the lock; -1 means no alarm is pending.
				if (mAlarms.next != mAlarms)
					return mAlarms.next.wake;
				else
					return -1;
			}

		void notifyAlarms()
			{
				try {
					synchronized(mAlarms)
						{ mAlarms.notify(); }
		    	} catch (Exception e) { }
			}

		Object getLock()
			{ return mAlarms; }

		class AlarmEvent
			{
				Event		event;
				Application app;

				public AlarmEvent(Application app, Listener target, int what, int arg, Object data)
					{
						this.event = new Event(target, what, 0, arg, data);
						this.app = app;
					}

				void dispatch()
					{
						// With no explicit target the event goes to the owning app.
						if (event.target == null)
							event.target = app;
						try {
							if (app != null)
								app.sendEvent(event);
							else
								event.sendToTarget();
						}
						catch (NullPointerException e)
							{
								DEBUG.p("AlarmDispatcher dispatch: caught " + e);
								e.printStackTrace();
							}
					}
			}

		private AlarmNode	mAlarms = new AlarmNode();
	}
