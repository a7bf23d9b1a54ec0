package danger.lock;

import danger.app.Event;
import danger.app.TestApp;
import danger.system.DesktopDevice;
import danger.system.DesktopSettings;
import danger.system.Security;
import danger.ui.Color;
import danger.ui.DesktopScreen;
import danger.ui.Pen;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A10: the key guard window with its custom view painted over the screen engages the key guard;
 * a key pressed in it asks the system lock queue for privacy unlock while a passcode is set,
 * else leaves the lock (to the phone). The passcode is checked by Security.
 * The system-lock application that takes the queue's events is not in the tree: the test app
 * stands in for it.
 */
public class KeyGuardTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	static class RedView extends CustomKeyGuardView {
		public void paint(Pen p) {
			p.setColor(Color.RED);
			p.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	public void testKeyGuardAndPasscode() throws Exception {
		// the test app plays the system-lock application: it takes the queue's "system-lock"
		// messages and shows the lock windows
		mApp.run(new Callable() {
			public Object call() {
				SystemLockManager.init();
				return null;
			}
		});
		SystemLockManager.enterKeyGuardFromMenu();
		Event e = nextLockEvent(SystemLockManager.EVENT_ENTER_KEYGUARD);
		assertEquals(SystemLockManager.WHAT_FROM_MENU, e.what);
		final KeyGuardWindow w = (KeyGuardWindow) mApp.run(new Callable() {
			public Object call() {
				KeyGuardWindow kg = KeyGuardWindow.getInstance();
				kg.setCustomView(new RedView());
				kg.show();
				kg.onEnter();
				return kg;
			}
		});
		handled(e);
		assertTrue(SystemLockManager.inKeyGuard());
		waitFor("key guard painted", new Cond() {
			public boolean holds() {
				return DesktopDevice.getScreen().getFramebuffer().getRGB(160, 120) == 0xffff0000;
			}
		});

		Security.enableSecurity("123");
		try {
			assertTrue(Security.isSecurityEnabled());
			Security s = new Security();
			assertFalse(s.keyEntry(1));
			s.keyEntry(2);
			assertTrue(s.keyEntry(4));
			assertFalse(s.verifyCode());
			assertEquals(1, s.getPasscodeAttempts());
			s.removeLastChar();
			s.keyEntry(3);
			assertTrue(s.verifyCode());

			// a key in the key guard asks for the passcode
			DesktopScreen.sendKey(DesktopSettings.KEY_BASE + 'x');
			e = nextLockEvent(SystemLockManager.EVENT_ENTER_PRIVACY_UNLOCK);
			handled(e);
		} finally {
			Security.disableSecurity();
		}
		// without a passcode a key leaves the lock for the phone
		DesktopScreen.sendKey(DesktopSettings.KEY_BASE + 'x');
		e = nextLockEvent(SystemLockManager.EVENT_EXIT_SYSTEM_LOCK);
		assertEquals(SystemLockManager.WHAT_FROM_KEY_PRESS, e.what);
		mApp.run(new Callable() {
			public Object call() {
				w.onExit();
				w.hide();
				SystemLockManager.clearSystemLockFlags();
				return null;
			}
		});
		handled(e);
		assertFalse(SystemLockManager.inSystemLock());
	}

	/**
	 * The next event of the type the queue hands the system-lock application; others queued
	 * before (alert updates of earlier notifications) are passed over.
	 */
	private Event nextLockEvent(int type) throws InterruptedException {
		while (true) {
			assertNotNull("no system-lock message", mApp.waitForEvent(-34, TestApp.TIMEOUT));
			Event e = SystemLockManager.getCurrentEvent();
			if (e.type == type)
				return e;
			handled(e);
		}
	}

	private static void handled(Event e) {
		synchronized (e) {
			SystemLockManager.setQueueEventHandled(true);
			e.notifyAll();
		}
	}

	interface Cond {
		boolean holds();
	}

	static void waitFor(String what, Cond c) throws InterruptedException {
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
