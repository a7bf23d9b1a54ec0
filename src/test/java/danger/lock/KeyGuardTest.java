package danger.lock;

import danger.app.Registrar;
import danger.app.TestApp;
import danger.system.DesktopDevice;
import danger.system.Security;
import danger.ui.UiTestApp;
import danger.ui.UiTestApp.Condition;

import java.util.Vector;

import junit.framework.TestCase;

/**
 * A10, from the start: the system-lock application launched at boot takes the system lock
 * queue's events. The key guard entered from the menu comes to the front and paints its custom
 * view over the screen; with a passcode set, a key pressed in it asks for the passcode (privacy
 * unlock), whose digits Security checks: a wrong code keeps the lock, the right one leaves it for
 * the application that was in front. Without a passcode a key leaves the key guard at once.
 */
public class KeyGuardTest extends TestCase {

	private static final int RESUME = -34074;

	public void testKeyGuardAndPasscode() throws Exception {
		final TestApp app = TestApp.get();
		UiTestApp.waitFor("the test app in front", new Condition() {
			public boolean holds() {
				Vector recent = Registrar.getRecentlyUsedApps();
				return !recent.isEmpty() && recent.elementAt(0) == app.getBundle();
			}
		});
		// Pending RESUME events are drained with no wait, so the later wait only sees the resume
		// after unlocking.
		while (app.waitForEvent(RESUME, 0) != null)
			;
		assertNotNull(SystemLockManager.getSystemLockBundle());

		enterKeyGuard();
		Security.enableSecurity("123");
		try {
			assertTrue(Security.isSecurityEnabled());
			Security s = new Security();
			// After the digits 1, 2 and 4, keyEntry reports true. The code 124 then fails
			// verifyCode, which counts one attempt.
			assertFalse(s.keyEntry(1));
			s.keyEntry(2);
			assertTrue(s.keyEntry(4));
			assertFalse(s.verifyCode());
			assertEquals(1, s.getPasscodeAttempts());
			// Dropping the 4 and adding 3 makes the correct code 123.
			s.removeLastChar();
			s.keyEntry(3);
			assertTrue(s.verifyCode());

			UiTestApp.type("x");
			UiTestApp.waitFor("privacy unlock", new Condition() {
				public boolean holds() {
					return SystemLockManager.inPrivacyUnlock();
				}
			});
			UiTestApp.type("124");
			// The wrong code is given time to be handled before checking that the lock is still
			// held.
			Thread.sleep(300);
			assertTrue("a wrong code leaves the lock", SystemLockManager.inPrivacyUnlock());
			UiTestApp.type("123");
			assertNotNull("the test app resumed", app.waitForEvent(RESUME, TestApp.TIMEOUT));
			assertFalse(SystemLockManager.inSystemLock());
		} finally {
			// The passcode is cleared in finally, so the second part, and any later test, runs
			// without it.
			Security.disableSecurity();
		}

		// without a passcode a key leaves the lock
		enterKeyGuard();
		UiTestApp.type("x");
		UiTestApp.waitFor("the lock left", new Condition() {
			public boolean holds() {
				return !SystemLockManager.inSystemLock();
			}
		});
	}

	private static void enterKeyGuard() throws InterruptedException {
		SystemLockManager.enterKeyGuardFromMenu();
		UiTestApp.waitFor("key guard painted", new Condition() {
			public boolean holds() {
				return SystemLockManager.inKeyGuard()
						&& DesktopDevice.getScreen().getFramebuffer().getRGB(160, 200) == 0xff000000;
			}
		});
	}
}
