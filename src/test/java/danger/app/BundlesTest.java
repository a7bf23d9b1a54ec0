package danger.app;

import danger.system.Preferences;
import danger.ui.ScreenWindow;

import java.util.Arrays;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A6: a bundle handed out by the application loader (AppImpl.findNextBundle) is registered by
 * Bundle.checkForBundles and listed by BundleManager; hot keys assigned through HotKeyManager
 * are saved in the preferences and the app found for a key is brought to the front.
 */
public class BundlesTest extends TestCase {

	/** A second application for the loader to hand out: one screen window. */
	public static class Other extends Application {
		public void launch() {
			new ScreenWindow("Other").show();
		}
	}

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testCheckForBundlesAndHotKeys() throws Exception {
		DesktopAppImpl impl = (DesktopAppImpl) Application.sAppImpl;
		if (Bundle.findByClassName(Other.class.getName()) == null) {
			impl.addApplication(Other.class.getName());
			Bundle.checkForBundles();
		}
		final Bundle other = Bundle.findByClassName(Other.class.getName());
		assertNotNull(other);
		assertEquals("BundlesTest$Other", other.getDisplayName());
		assertTrue(Arrays.asList(Bundle.getList()).contains(other));
		assertTrue(Arrays.asList(BundleManager.getBundles()).contains(other));
		assertFalse(other.isRunning());

		final Bundle mine = mApp.getBundle();
		mApp.run(new Callable() {
			public Object call() {
				HotKeyManager.assignHotKey(other, 'Q');
				assertEquals('q', HotKeyManager.hotKeyForApp(other));
				assertSame(other, HotKeyManager.appForHotKey('q'));
				assertTrue(Preferences.getStringValue("HKEYS").indexOf(Other.class.getName() + ":q;") >= 0);
				// a key goes to one app only: giving it to another takes it away from the first
				HotKeyManager.assignHotKey(mine, 'q');
				assertEquals(0, HotKeyManager.hotKeyForApp(other));
				// not a hot key: a digit
				HotKeyManager.assignHotKey(other, '5');
				assertEquals(0, HotKeyManager.hotKeyForApp(other));
				HotKeyManager.assignHotKey(other, 'z');
				return null;
			}
		});
		// (HotKeyManager.handleJumpShortcut does this, then tells the launcher app, which the
		// desktop does not have)
		Registrar.bringToForeground(HotKeyManager.appForHotKey('Z'));
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		while (!(Registrar.getVisibleApp() instanceof Other)) {
			assertTrue("the app of the hot key came to the front", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		assertTrue(other.isRunning());
		Registrar.bringToForeground(mine);
	}
}
