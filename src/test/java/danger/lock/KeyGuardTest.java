package danger.lock;

import danger.app.Registrar;
import danger.app.TestApp;
import danger.system.DesktopDevice;
import danger.system.DesktopSettings;
import danger.system.Security;
import danger.ui.DesktopScreen;

import java.util.Vector;

import junit.framework.TestCase;

/**
 * A10, from the start: the system-lock application launched at boot takes the system lock
 * queue's events. The key guard entered from the menu comes to the front and paints its custom
 * view over the screen; with a passcode set, a key pressed in it asks for the passcode (privacy
 * unlock), whose digits Security checks: a wrong code keeps the lock, the right one leaves it for
 * the application that was in front.
 */
public class KeyGuardTest extends TestCase {

	private static final int RESUME = -34074;

	public void testKeyGuardAndPasscode() throws Exception {
		final TestApp app = TestApp.get();
		waitFor("the test app in front", new Cond() {
			public boolean holds() {
				Vector recent = Registrar.getRecentlyUsedApps();
				return !recent.isEmpty() && recent.elementAt(0) == app.getBundle();
			}
		});
		while (app.waitForEvent(RESUME, 0) != null)
			;
		assertNotNull(SystemLockManager.getSystemLockBundle());

		SystemLockManager.enterKeyGuardFromMenu();
		waitFor("key guard painted", new Cond() {
			public boolean holds() {
				return SystemLockManager.inKeyGuard()
						&& DesktopDevice.getScreen().getFramebuffer().getRGB(160, 200) == 0xff000000;
			}
		});

		Security.enableSecurity("123");
		try {
			DesktopScreen.sendKey(DesktopSettings.KEY_BASE + 'x');
			waitFor("privacy unlock", new Cond() {
				public boolean holds() {
					return SystemLockManager.inPrivacyUnlock();
				}
			});
			type("124");
			Thread.sleep(300);
			assertTrue("a wrong code leaves the lock", SystemLockManager.inPrivacyUnlock());
			type("123");
			assertNotNull("the test app resumed", app.waitForEvent(RESUME, TestApp.TIMEOUT));
			assertFalse(SystemLockManager.inSystemLock());
		} finally {
			Security.disableSecurity();
		}
	}

	private static void type(String s) {
		for (int i = 0; i < s.length(); i++)
			DesktopScreen.sendKey(DesktopSettings.KEY_BASE + s.charAt(i));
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
