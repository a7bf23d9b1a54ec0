package danger.app;

import danger.system.DesktopDevice;

import java.util.Vector;
import java.util.concurrent.Callable;

import junit.framework.Assert;

/**
 * An application for the tests: booted and launched like any other, it runs the code a test
 * hands it on its own dispatcher thread and keeps the events it is sent.
 */
public class TestApp extends Application {

	public static final long TIMEOUT = 30000;
	/** Event type of the work a test hands the app. */
	static final int RUN = 0x7e57;

	private static TestApp sApp;
	private static Throwable sBootFailure;

	public final Vector mEvents = new Vector();

	/**
	 * The launcher makes the app on another thread; the constructor publishes it and wakes get,
	 * which waits on the class.
	 */
	public TestApp() {
		synchronized (TestApp.class) {
			sApp = this;
			TestApp.class.notifyAll();
		}
	}

	/** Boots the device (bounded: SysApp's readiness is waited for without end) and launches the app. */
	public static synchronized TestApp get() throws Exception {
		if (sApp != null)
			return sApp;
		// Set before the boot, so that AWT starts headless.
		System.setProperty("java.awt.headless", "true");
		Thread t = new Thread("boot") {
			public void run() {
				try {
					DesktopDevice.boot();
				} catch (Throwable e) {
					sBootFailure = e;
				}
			}
		};
		t.setDaemon(true);
		t.start();
		// A bounded join: a boot that hangs leaves only its daemon thread behind.
		t.join(TIMEOUT);
		if (sBootFailure != null)
			throw new AssertionError("boot failed: " + sBootFailure, sBootFailure);
		Assert.assertFalse("boot did not finish", t.isAlive());
		DesktopDevice.launch(TestApp.class.getName());
		long end = System.currentTimeMillis() + TIMEOUT;
		// Being constructed is not enough: the wait lasts until its bundle also has a dispatcher
		// to run the work handed in.
		while (sApp == null || sApp.getBundle() == null || sApp.getBundle().mDispatcher == null) {
			Assert.assertTrue("TestApp never started", System.currentTimeMillis() < end);
			// wait releases the class lock get holds, so the constructor can take it.
			TestApp.class.wait(50);
		}
		return sApp;
	}

	/** Runs the work on the app's thread and gives its result (or throws what it threw). */
	public Object run(final Callable work) throws Exception {
		final Object[] result = new Object[2];
		sendEvent(RUN, 0, 0, new Runnable() {
			public void run() {
				Object r = null;
				Throwable t = null;
				try {
					r = work.call();
				} catch (Throwable e) {
					t = e;
				}
				synchronized (result) {
					result[0] = r;
					// TRUE marks that the work ran, since its result may be null.
					result[1] = t != null ? t : (Object) Boolean.TRUE;
					result.notifyAll();
				}
			}
		});
		synchronized (result) {
			long end = System.currentTimeMillis() + TIMEOUT;
			while (result[1] == null) {
				Assert.assertTrue("the app did not run the work", System.currentTimeMillis() < end);
				result.wait(50);
			}
		}
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] instanceof Error)
			throw (Error) result[1];
		return result[0];
	}

	/** Waits for an event of the type to reach the app; gives it, or null after the timeout. */
	public Event waitForEvent(int type, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (mEvents) {
			while (true) {
				for (int i = 0; i < mEvents.size(); i++) {
					Event e = (Event) mEvents.elementAt(i);
					if (e.type == type) {
						mEvents.removeElementAt(i);
						return e;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				// The wait can end early; the loop rescans and recomputes what time is left.
				mEvents.wait(left);
			}
		}
	}

	public boolean receiveEvent(Event event) {
		// Work events are run and never kept in mEvents.
		if (event.type == RUN) {
			((Runnable) event.argument).run();
			return true;
		}
		synchronized (mEvents) {
			mEvents.addElement(new Event(event));
			mEvents.notifyAll();
		}
		return super.receiveEvent(event);
	}
}
