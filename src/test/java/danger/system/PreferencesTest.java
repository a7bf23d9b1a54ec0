package danger.system;

import danger.app.Event;
import danger.app.EventType;
import danger.app.TestApp;
import danger.ui.EventManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A8: a preference set through Preferences is kept in its settings database and mirrored in the
 * device settings; when the database's autosync is done the storage copies it back to the
 * settings and tells the listeners of preference changes. Sysctl values read back as set.
 */
public class PreferencesTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testPreferenceChangeReachesItsListener() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				// Registered before the change so that the autosync event below reaches mApp. It
				// is unregistered at the end.
				EventManager.registerForPreferencesChangedEvent(mApp);
				Preferences.setKeyGuardDelay(45);
				assertEquals(45, Preferences.getKeyGuardDelay());
				// A null string reads back as "".
				Preferences.setStringValue("A8_NAME", null);
				assertEquals("", Preferences.getStringValue("A8_NAME"));
				Preferences.setBooleanValue("A8_FLAG", true);
				assertTrue(Preferences.getBooleanValue("A8_FLAG", false));
				// only a stored 1 reads as true
				Preferences.setIntValue("A8_FLAG", 2);
				assertFalse(Preferences.getBooleanValue("A8_FLAG", true));
				// the flash copy is lost; the database still has the value
				Settings.remove("A8_FLAG");
				assertEquals(-1, Settings.getIntValue("A8_FLAG", -1));
				assertEquals(2, Preferences.getIntValue("A8_FLAG", -1));
				return null;
			}
		});
		// the datastore's autosync done event, as DataStore sends it to its notifyee
		Preferences.sStorage.mDB.sendEvent(-23, 0, 0, null);
		Event e = mApp.waitForEvent(EventType.EVENT_PREFERENCES_CHANGED, TestApp.TIMEOUT);
		assertNotNull("no preferences changed event", e);
		// The settings copy removed earlier is back, restored from the database by the sync.
		assertEquals(2, Settings.getIntValue("A8_FLAG", -1));
		mApp.run(new Callable() {
			public Object call() {
				EventManager.unregisterForPreferencesChangedEvent(mApp);
				return null;
			}
		});
	}

	public void testSysctl() {
		Sysctl.setLong("a8.test.value", 7);
		assertEquals(7, Sysctl.getLong("a8.test.value"));
		// A nonzero long also reads as boolean true.
		assertTrue(Sysctl.getBoolean("a8.test.value"));
		assertEquals(Sysctl.TYPE_LONG, Sysctl.getType("a8.test.value"));
		// The intermediate path of a dotted name is a node.
		assertEquals(Sysctl.TYPE_NODE, Sysctl.getType("a8.test"));
		assertFalse(Sysctl.exists("a8.none"));
	}

	/** Dumping a branch lists the values below it and returns. */
	public void testSysctlDump() {
		Sysctl.setLong("a8.dump.value", 7);
		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// dump prints to System.out, so output is captured here. It is restored in finally even if
		// dump throws.
		System.setOut(new PrintStream(dump));
		try {
			Sysctl.dump("a8.dump");
		} finally {
			System.setOut(out);
		}
		// The dump itself is the failure message, so a mismatch shows what was printed.
		assertTrue(dump.toString(), dump.toString().indexOf("o value = '7' (LONG)") >= 0);
	}
}
