package danger.app;

import danger.system.Preferences;
import danger.ui.ScreenWindow;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A6: a bundle handed out by the application loader (AppImpl.findNextBundle) is registered by
 * Bundle.checkForBundles and listed by BundleManager; hot keys assigned through HotKeyManager
 * are saved in the preferences and the app found for a key is brought to the front. A2: an
 * application is launched, resumed, suspended and quit, and its timer fires, all on its own thread.
 */
public class BundlesTest extends TestCase {

	/** A second application for the loader to hand out: one screen window. */
	public static class Other extends Application {
		public void launch() {
			new ScreenWindow("Other").show();
		}
	}

	/** An application that notes each call it gets, with the thread it came on. */
	public static class Life extends Application {
		static final Vector sCalls = new Vector();

		public void launch() {
			note("launch");
			new Timer(50, false, this, 7).start();
		}

		public void resume() {
			note("resume");
		}

		public void suspend() {
			note("suspend");
		}

		public void quit(int reason) {
			note("quit " + reason);
			super.quit(reason);
		}

		public boolean receiveEvent(Event e) {
			if (e.type == EventType.EVENT_TIMER && e.data == 7) {
				note("timer");
				return true;
			}
			return super.receiveEvent(e);
		}

		private static void note(String call) {
			synchronized (sCalls) {
				sCalls.addElement(new Object[] { call, Thread.currentThread() });
				sCalls.notifyAll();
			}
		}
	}

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testCheckForBundlesAndHotKeys() throws Exception {
		DesktopAppImpl impl = (DesktopAppImpl) Application.sAppImpl;
		// The device is booted once for all tests, so Other may already be registered; it is added
		// and checked for only if not.
		if (Bundle.findByClassName(Other.class.getName()) == null) {
			impl.addApplication(Other.class.getName());
			Bundle.checkForBundles();
		}
		final Bundle other = Bundle.findByClassName(Other.class.getName());
		assertNotNull(other);
		// The display name is the class name without its package, keeping the '$' of the nested
		// class.
		assertEquals("BundlesTest$Other", other.getDisplayName());
		assertTrue(Arrays.asList(Bundle.getList()).contains(other));
		assertTrue(Arrays.asList(BundleManager.getBundles()).contains(other));
		assertFalse(other.isRunning());

		final Bundle mine = mApp.getBundle();
		// Hot keys are assigned on the app's thread; a failed assert in there is rethrown here by
		// run.
		mApp.run(new Callable() {
			public Object call() {
				HotKeyManager.assignHotKey(other, 'Q');
				// The key is kept lower-cased: 'Q' comes back as 'q'.
				assertEquals('q', HotKeyManager.hotKeyForApp(other));
				assertSame(other, HotKeyManager.appForHotKey('q'));
				// The preferences keep each key as "class:key;" under HKEYS.
				assertTrue(Preferences.getStringValue("HKEYS").indexOf(Other.class.getName() + ":q;") >= 0);
				// a key goes to one app only: giving it to another takes it away from the first
				HotKeyManager.assignHotKey(mine, 'q');
				assertEquals(0, HotKeyManager.hotKeyForApp(other));
				// not a hot key: a digit
				HotKeyManager.assignHotKey(other, '5');
				assertEquals(0, HotKeyManager.hotKeyForApp(other));
				// 'z' stays with Other, so the lookup by 'Z' below finds it whatever the case.
				HotKeyManager.assignHotKey(other, 'z');
				return null;
			}
		});
		// (HotKeyManager.handleJumpShortcut does this, then tells the launcher app, which the
		// desktop does not have)
		Registrar.bringToForeground(HotKeyManager.appForHotKey('Z'));
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		// Coming to the front is not immediate; the visible app is polled for up to TIMEOUT.
		while (!(Registrar.getVisibleApp() instanceof Other)) {
			assertTrue("the app of the hot key came to the front", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		assertTrue(other.isRunning());
		Registrar.bringToForeground(mine);
	}

	/** A2: launch, resume, suspend, resume and quit reach the application in order, and its timer
	 * fires, all on one thread of its own; quit unloads the bundle. */
	public void testLifeCycleOnItsOwnThread() throws Exception {
		// sCalls is static and outlives each run, so it is emptied first; the counts waited for
		// below assume it starts empty.
		Life.sCalls.removeAllElements();
		if (Bundle.findByClassName(Life.class.getName()) == null) {
			((DesktopAppImpl) Application.sAppImpl).addApplication(Life.class.getName());
			Bundle.checkForBundles();
		}
		Bundle life = Bundle.findByClassName(Life.class.getName());
		Application.launchApp(life);
		life.resume();
		// The three calls are launch, resume and the single timer call, which may come anywhere;
		// it is removed by name before the order is checked.
		waitForCalls(3);
		life.suspend();
		waitForCalls(4);
		life.resume();
		waitForCalls(5);
		life.quitApp(2);
		waitForCalls(6);
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		while (life.isRunning()) {
			assertTrue("quit did not unload the bundle", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		Vector names = new Vector();
		// Every call must come on the thread of the first, launch, and that thread is neither the
		// test's nor the test app's dispatcher.
		Thread thread = (Thread) ((Object[]) Life.sCalls.elementAt(0))[1];
		for (int i = 0; i < Life.sCalls.size(); i++) {
			Object[] c = (Object[]) Life.sCalls.elementAt(i);
			names.addElement(c[0]);
			assertSame(thread, c[1]);
		}
		assertNotSame(Thread.currentThread(), thread);
		assertNotSame(mApp.getBundle().mDispatcher, life.mDispatcher);
		assertTrue(names.remove("timer"));
		assertEquals(Arrays.asList(new String[] { "launch", "resume", "suspend", "resume", "quit 2" }), names);
	}

	/** A2: an abort (an app's quit) while a nested dispatch loop runs, as a modal prompt's does,
	 * stops the dispatcher's own run too. */
	public void testAbortDuringChildRunStopsRun() throws Exception {
		final Dispatcher d = new Dispatcher();
		final Object[] nested = new Object[1];
		final Listener l = new Listener(d) {
			public boolean receiveEvent(Event e) {
				if (e.type == 0x7e60) {
					sendEvent(0x7e61);
					childEventPump();
					return true;
				}
				if (e.type == 0x7e61) {
					synchronized (nested) {
						nested[0] = Boolean.TRUE;
						nested.notifyAll();
					}
					return true;
				}
				return super.receiveEvent(e);
			}
		};
		Thread t = new Thread(d, "a2-nested");
		t.setDaemon(true);
		t.start();
		l.sendEvent(0x7e60);
		synchronized (nested) {
			long end = System.currentTimeMillis() + TestApp.TIMEOUT;
			while (nested[0] == null) {
				assertTrue("the nested loop ran", System.currentTimeMillis() < end);
				nested.wait(50);
			}
		}
		// The abort comes while the dispatcher is inside childEventPump; the thread ends only if
		// the outer run stops too.
		d.abort();
		t.join(5000);
		assertFalse("the abort stopped the dispatcher", t.isAlive());
	}

	private static void waitForCalls(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		synchronized (Life.sCalls) {
			while (Life.sCalls.size() < n) {
				assertTrue("only " + Life.sCalls.size() + " calls", System.currentTimeMillis() < end);
				Life.sCalls.wait(50);
			}
		}
	}
}
