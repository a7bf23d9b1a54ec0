package danger.app;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A7: an alarm set a second ahead by an application is kept by SysApp's AlarmDispatcher and
 * fires its event (-27, with its data and context) to the app when the time comes; one
 * deactivated before then never fires.
 */
public class AlarmTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testAlarmFiresToApp() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				// Both alarms are set a second ahead; the second is deactivated straight after it
				// is activated.
				new Alarm(1, null, 5, "first").activate();
				Alarm cancelled = new Alarm(1, null, 6, "cancelled");
				cancelled.activate();
				cancelled.deactivate();
				return null;
			}
		});
		// The event taken here is removed from the app's list, so the later wait only sees another
		// alarm.
		Event e = mApp.waitForEvent(EventType.EVENT_ALARM, 5000);
		assertNotNull("the alarm fired", e);
		assertEquals(5, e.data);
		assertEquals("first", e.argument);
		// 2.5 s outlasts the second the cancelled alarm was set for.
		assertNull("a deactivated alarm does not fire", mApp.waitForEvent(EventType.EVENT_ALARM, 2500));
	}
}
