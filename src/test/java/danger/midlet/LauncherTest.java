package danger.midlet;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.example.HelloApp;
import danger.system.DesktopDevice;
import danger.ui.Menu;
import danger.ui.RadioButton;
import danger.ui.RadioGroup;
import danger.ui.ScreenWindow;
import danger.ui.UiTestApp;
import danger.ui.WindowManager;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import junit.framework.TestCase;

/**
 * M1: a one-MIDlet suite installed from its manifest and descriptor, launched through
 * danger.midlet.Launcher on the booted device, started, paused, resumed and destroyed; a
 * two-MIDlet suite's menu, whose Security command opens the MIDP runtime's security screens
 * (the "midlet_security" IPC), where a setting is changed, and which starts the MIDlet picked.
 */
public class LauncherTest extends TestCase {

    /**
     * Every waitFor gives up after 30000 ms. It polls every 20 ms, so that is about 1500 checks at
     * most.
     */
    private static final long TIMEOUT = 30000;

    /**
     * Greeting is folded over two lines here, and JAD gives it another value, so the test can tell
     * which source wins. Only http is requested, so sms stays unrequested.
     */
    private static final String MANIFEST =
        "MIDlet-Name: Suite One\n" +
        "MIDlet-Vendor: Tests\n" +
        "MIDlet-Version: 1.0\n" +
        "MIDlet-1: One, , " + SuiteMIDlet.class.getName() + "\n" +
        "Greeting: from the\n" +
        "  manifest\n" +
        "MIDlet-Permissions: javax.microedition.io.Connector.http\n";
    /**
     * The descriptor holds nothing but Greeting. launchSuite stores it as
     * META-INF/com/danger/MIDlet.jad.
     */
    private static final String JAD = "Greeting: from the descriptor\n";

    /**
     * These statics are shared by the test thread and the MIDlets' threads, and every access holds
     * the LauncherTest.class lock. setUp never resets them, so the counts assume SuiteMIDlet
     * starts only in testSuiteLifecycle.
     */
    static SuiteMIDlet sMIDlet;
    static int sStarts, sPauses, sDestroys;
    static String sName, sGreeting, sBundleId;
    static int sHttp, sSms;
    static boolean sNoConnection;

    public static class SuiteMIDlet extends MIDlet {
        protected void startApp() {
            // All fields are written in one locked block, so once the test sees sStarts change
            // under the lock, every other field is already set.
            synchronized (LauncherTest.class) {
                sMIDlet = this;
                sStarts++;
                // Gives the suite a screen in front, which the test waits for through
                // getVisibleBundle().
                Display.getDisplay(this).setCurrent(new Form("One"));
                sName = getAppProperty("MIDlet-Name");
                sGreeting = getAppProperty("Greeting");
                sBundleId = getAppProperty("Danger-Bundle-ID");
                sHttp = checkPermission("javax.microedition.io.Connector.http");
                sSms = checkPermission("javax.wireless.messaging.sms.send");
                try {
                    // An unknown scheme has to raise ConnectionNotFoundException. Otherwise
                    // sNoConnection stays false and the test fails.
                    platformRequest("nosuchscheme:x");
                } catch (ConnectionNotFoundException e) {
                    sNoConnection = true;
                }
            }
        }

        protected void pauseApp() {
            synchronized (LauncherTest.class) {
                sPauses++;
            }
        }

        protected void destroyApp(boolean unconditional) {
            synchronized (LauncherTest.class) {
                sDestroys++;
            }
        }
    }

    /** Runs the task given to runInMIDlet on its suite's thread, from startApp. */
    public static class TaskMIDlet extends MIDlet {
        protected void startApp() {
            Runnable task;
            // The task is taken and cleared under the lock, so a later start of the same MIDlet
            // never runs it twice. With no task pending, startApp returns without setting
            // sTaskDone.
            synchronized (LauncherTest.class) {
                task = sTask;
                sTask = null;
            }
            if (task == null)
                return;
            // Any Throwable, Errors included, is caught and handed back to the waiting test thread
            // instead of ending on the suite's thread.
            Throwable failure = null;
            try {
                task.run();
            } catch (Throwable e) {
                failure = e;
            }
            // The failure is stored before sTaskDone under the same lock, so the waiter never sees
            // done with a stale failure.
            synchronized (LauncherTest.class) {
                sTaskFailure = failure;
                sTaskDone = true;
            }
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** The second MIDlet of the two-MIDlet suite: notes its start and its network permission. */
    public static class SecondMIDlet extends MIDlet {
        protected void startApp() {
            synchronized (LauncherTest.class) {
                sSecondStarts++;
                sSecondHttp = checkPermission("javax.microedition.io.Connector.http");
            }
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static int sSecondStarts, sSecondHttp;

    static Runnable sTask;
    static Throwable sTaskFailure;
    static boolean sTaskDone;

    /**
     * Installs a one-MIDlet suite of the given name and runs the task in its MIDlet's startApp
     * (on the suite's application thread); rethrows what the task threw.
     */
    public static void runInMIDlet(String suite, Runnable task) throws Exception {
        // The task is set and the done flag cleared before the launch, so the wait cannot pass on
        // an earlier run's flag.
        synchronized (LauncherTest.class) {
            sTask = task;
            sTaskDone = false;
        }
        // The descriptor is empty, so every property comes from this manifest.
        launchSuite(suite, "MIDlet-Name: " + suite + "\nMIDlet-Vendor: Tests\nMIDlet-Version: 1.0\n"
            + "MIDlet-1: " + suite + ", , " + TaskMIDlet.class.getName() + "\n", "");
        waitFor("the task in " + suite, new Condition() {
            public boolean holds() { synchronized (LauncherTest.class) { return sTaskDone; } }
        });
        // Errors and Exceptions are rethrown as they are. Any other Throwable is not rethrown.
        synchronized (LauncherTest.class) {
            if (sTaskFailure instanceof Error)
                throw (Error) sTaskFailure;
            if (sTaskFailure instanceof Exception)
                throw (Exception) sTaskFailure;
        }
    }

    protected void setUp() throws Exception {
        DesktopDevice.boot();
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * The condition is checked before the deadline, so one that already holds returns at once.
     * fail throws, which ends the loop.
     */
    public static void waitFor(String what, Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public static void helloInFront() throws Exception {
        DesktopDevice.launch(HelloApp.class.getName());
        waitFor("HelloApp in front", new Condition() {
            public boolean holds() { return Registrar.getVisibleApp() instanceof HelloApp; }
        });
    }

    /** Suites are started from a running application, as from the device's launcher. */
    public static Bundle launchSuite(String name, String manifest, String jad) throws Exception {
        helloInFront();
        // The two arrays pair by index: the manifest bytes go to MANIFEST.MF and the descriptor
        // bytes to MIDlet.jad, both UTF-8 encoded.
        return DesktopDevice.launchSuite(name,
            new String[] { "META-INF/MANIFEST.MF", "META-INF/com/danger/MIDlet.jad" },
            new byte[][] { manifest.getBytes("UTF-8"), jad.getBytes("UTF-8") });
    }

    public void testSuiteLifecycle() throws Exception {
        final Bundle b = launchSuite("one", MANIFEST, JAD);
        assertNotNull(b);
        assertTrue(b.isMIDlet());
        waitFor("startApp", new Condition() {
            public boolean holds() { synchronized (LauncherTest.class) { return sStarts == 1; } }
        });
        synchronized (LauncherTest.class) {
            assertEquals("Suite One", sName);
            // the descriptor is read after the manifest and wins
            assertEquals("from the descriptor", sGreeting);
            // The bundle ID is in neither file, so the runtime supplies it as the bundle's ID in
            // decimal.
            assertEquals(String.valueOf(b.getID()), sBundleId);
            // an unsigned suite: requested net access is left to the user, unrequested sms to
            // its group's stored setting, nothing is granted outright
            assertTrue(sHttp != MIDletSecurityManager.ALLOWED);
            assertTrue(sSms != MIDletSecurityManager.ALLOWED);
            assertTrue(sNoConnection);
        }
        Manifest m = Manifest.getManifest(b, true);
        assertEquals(1, m.getNumMIDlets());
        assertFalse(m.isTrustedThirdParty());
        // http is requested in MIDlet-Permissions, so the manifest reports it even though the
        // runtime did not return ALLOWED for it.
        assertTrue(m.checkPermission("javax.microedition.io.Connector.http"));

        waitFor("the MIDlet's form in front", new Condition() {
            public boolean holds() { return Registrar.getVisibleBundle() == b; }
        });
        // another application in front pauses the MIDlet, coming back starts it again
        DesktopDevice.launch(HelloApp.class.getName());
        // pauseApp must run exactly once when another application comes in front.
        waitFor("pauseApp", new Condition() {
            public boolean holds() { synchronized (LauncherTest.class) { return sPauses == 1; } }
        });
        // HelloApp must be in front before b is brought back, so the switch back is a real resume.
        waitFor("HelloApp in front again", new Condition() {
            public boolean holds() { return Registrar.getVisibleApp() instanceof HelloApp; }
        });
        Registrar.bringToForeground(b);
        waitFor("second startApp", new Condition() {
            public boolean holds() { synchronized (LauncherTest.class) { return sStarts == 2; } }
        });

        // quitApp must call destroyApp once and leave the bundle not running.
        b.quitApp(0);
        waitFor("destroyApp and unload", new Condition() {
            public boolean holds() {
                synchronized (LauncherTest.class) { return sDestroys == 1 && !b.isRunning(); }
            }
        });
    }

    /** The front screen window of the application in front, once it has the title given. */
    private static ScreenWindow front(final String title) throws InterruptedException {
        waitFor("the window " + title, new Condition() {
            public boolean holds() {
                // This is null until the application in front has a screen window.
                ScreenWindow w = WindowManager.getFrontScreenWindow(Registrar.getVisibleApp());
                return w != null && title.equals(w.getTitle());
            }
        });
        // The window is fetched again after the wait. The title must match for the wait to end.
        return WindowManager.getFrontScreenWindow(Registrar.getVisibleApp());
    }

    /**
     * The title has to be an item in the window's action menu.
     */
    private static void command(ScreenWindow w, String title) {
        Menu menu = w.getActionMenu();
        menu.getItem(menu.indexOfItem(title)).sendEvent();
    }

    public void testMenuSecurityAndPick() throws Exception {
        final Bundle b = launchSuite("two", "MIDlet-Name: two\nMIDlet-Vendor: Tests\nMIDlet-Version: 1.0\n"
            + "MIDlet-1: First, , " + TaskMIDlet.class.getName() + "\n"
            + "MIDlet-2: Second, , " + SecondMIDlet.class.getName() + "\n", "");
        // The list of the suite's MIDlets is titled with the suite's name.
        ScreenWindow list = front("two");
        assertTrue(list.getActionMenu().indexOfItem("Preferences") >= 0);
        command(list, "Security");
        // the MIDP runtime's overview: its first button opens the network access screen
        front("Security");
        assertTrue(Registrar.getVisibleApp() instanceof MIDletServiceUI);
        UiTestApp.key(UiTestApp.KEY_WHEEL);
        ScreenWindow net = front("Network access");
        RadioGroup settings = (RadioGroup) net.getDescendantWithID(MIDletServiceUI.CNTRL_ID_3);
        // an unsigned suite: always, once a session, every time, never, and the general entry's
        // "as for the group" turned off
        assertEquals(5, settings.childCount());
        assertEquals("Never allow", ((RadioButton) settings.getDescendantWithID(2)).getTitle());
        assertFalse(settings.getDescendantWithID(254).isEnabled());
        // Picks "Never allow". Done keeps it and returns to the suite's list.
        settings.selectItemWithID(2);
        command(net, "Done");
        front("two");
        assertSame(b, Registrar.getVisibleBundle());
        // the menu starts the MIDlet picked, which the new setting denies network access
        UiTestApp.key(UiTestApp.KEY_DOWN);
        UiTestApp.key(UiTestApp.KEY_WHEEL);
        waitFor("the second MIDlet", new Condition() {
            public boolean holds() { synchronized (LauncherTest.class) { return sSecondStarts == 1; } }
        });
        // DENIED follows from the "Never allow" setting saved above.
        assertEquals(MIDletSecurityManager.DENIED, sSecondHttp);
    }

    /** Cancelling the security screens puts back the permission along with the setting. */
    public void testCancelRestoresPermission() {
        SecurityInfo info = SecurityInfo.getSecurityInfo("Tests", "cancelled", null);
        int group = MIDletSecurityManager.GROUP_NET_ACCESS;
        int setting = info.getSetting(group);
        int permission = info.getPermission(group);
        // The permission must not start as ALLOWED. Otherwise the check after revert could not
        // tell a restored permission from a kept one.
        assertTrue(permission != MIDletSecurityManager.ALLOWED);

        // The checkpoint is taken before the change. revert must restore both the setting and the
        // permission derived from it.
        Object checkpoint = info.checkpoint();
        // "always" picked on the network access screen, then Cancel
        info.setSetting(group, MIDletSecurityManager.SETTING_BLANKET);
        assertEquals(MIDletSecurityManager.ALLOWED, info.getPermission(group));
        info.revert(checkpoint);
        assertEquals(setting, info.getSetting(group));
        assertEquals("no access granted by a cancelled change", permission, info.getPermission(group));
    }

    public void testOnlyThePlatformMakesMIDlets() {
        try {
            // Constructing a MIDlet directly, outside the launcher, must throw SecurityException.
            new SuiteMIDlet();
            fail("a MIDlet made outside the launcher");
        } catch (SecurityException expected) {
        }
    }
}
