package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Registrar;
import danger.system.DesktopDevice;
import danger.system.DesktopSettings;

import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.concurrent.Callable;

import junit.framework.Assert;

/**
 * The application the UI job tests drive: one screen window in front; code handed to run()
 * goes on the application's own thread, keys go in through EventManager.processEvent.
 */
public class UiTestApp extends Application {

	/**
	 * Milliseconds; both run() and waitFor() fail a test that waits longer than this.
	 */
	public static final long TIMEOUT = 20000;
	private static final int RUN = 7701;

	private static Throwable sBootFailure;

	/** Boots the device (once), launches this application and waits for it in front. */
	public static UiTestApp start() throws Exception {
		// The class lock keeps two callers from booting the device at the same time.
		synchronized (UiTestApp.class) {
			// Booting on a daemon thread lets join() bound the wait to 60 s, and a boot that hangs
			// cannot keep the JVM alive.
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
			t.join(60000);
			// A boot failure is rethrown with its cause before the alive check, so it is not
			// reported as a timeout.
			if (sBootFailure != null)
				throw new AssertionError("boot failed: " + sBootFailure, sBootFailure);
			Assert.assertFalse("boot did not finish", t.isAlive());
		}
		DesktopDevice.launch(UiTestApp.class.getName());
		// mWindow is set in launch() only after the window is shown, so this holds only once
		// launch() has finished.
		waitFor("UiTestApp in front", new Condition() {
			public boolean holds() {
				return Registrar.getVisibleApp() instanceof UiTestApp
						&& ((UiTestApp) Registrar.getVisibleApp()).mWindow != null;
			}
		});
		final UiTestApp app = (UiTestApp) Registrar.getVisibleApp();
		// back to a plain front window: close what an earlier test left open
		app.run(new Callable() {
			public Object call() {
				Window w;
				// Hides every window above ours, stopping when nothing is in front or ours is.
				while ((w = app.getFrontWindow()) != null && w != app.mWindow)
					w.hide();
				app.mWindow.removeAllChildren();
				// Clears earlier recorded events so that a test's waits see only its own events.
				app.mWindow.mEvents.removeAllElements();
				app.mWindow.show();
				return null;
			}
		});
		return app;
	}

	public void launch() {
		UiWindow w = new UiWindow();
		w.show();
		// Set after show(); the field is volatile so the test thread polling in start() sees it.
		mWindow = w;
	}

	public UiWindow getWindow() {
		return mWindow;
	}

	/** Runs c on this application's thread and hands back its result (or throws what it threw). */
	public Object run(Callable c) throws Exception {
		// Slots: [0] the code, [1] its value, [2] Boolean.TRUE or what it threw. A null [2] means
		// it has not run yet.
		final Object[] result = new Object[3];
		result[0] = c;
		sendEvent(new Event(this, RUN, 0, 0, result));
		synchronized (result) {
			long end = System.currentTimeMillis() + TIMEOUT;
			// The loop covers early wakeups and a notify that came before wait(); past the
			// deadline the test fails instead of hanging.
			while (result[2] == null) {
				long left = end - System.currentTimeMillis();
				Assert.assertTrue("the application thread did not run the code", left > 0);
				result.wait(left);
			}
		}
		if (result[2] instanceof Exception)
			throw (Exception) result[2];
		if (result[2] instanceof Error)
			throw (Error) result[2];
		return result[1];
	}

	public boolean receiveEvent(Event e) {
		if (e.type == RUN) {
			Object[] result = (Object[]) e.argument;
			// done starts non-null so [2] is set even when call() returns null.
			Object done = Boolean.TRUE;
			Object value = null;
			try {
				value = ((Callable) result[0]).call();
			} catch (Throwable t) {
				done = t;
			}
			// Both slots are written and notified under the lock the waiter holds.
			synchronized (result) {
				result[1] = value;
				result[2] = done;
				result.notifyAll();
			}
			return true;
		}
		return super.receiveEvent(e);
	}

	/** A key as the device's keyboard reports it: raw code, down then up. */
	public static void key(int rawCode) {
		DesktopScreen.sendKey(rawCode);
	}

	/** A typed character, through the desktop keymap. */
	public static void type(String s) {
		for (int i = 0; i < s.length(); i++)
			key(DesktopSettings.KEY_BASE + s.charAt(i));
	}

	/** A character typed while a modifier key (raw code) is held. */
	public static void chord(int modifier, char c) {
		// The modifier goes straight to EventManager, so it is down before the character key goes
		// down and up, and released only after.
		EventManager.processEvent(new Event(EventType.EVENT_RAW_KEY_DOWN, modifier));
		key(DesktopSettings.KEY_BASE + c);
		EventManager.processEvent(new Event(EventType.EVENT_RAW_KEY_UP, modifier));
	}

	public static final int KEY_UP = 96;
	public static final int KEY_DOWN = 97;
	public static final int KEY_MENU = 104;
	public static final int KEY_BACK = 105;
	public static final int KEY_WHEEL = 106;

	public static BufferedImage framebuffer() {
		return DesktopDevice.getScreen().getFramebuffer();
	}

	/** Pixels in the global rectangle that differ from colour bg. */
	public static int countOther(int left, int top, int right, int bottom, int bg) {
		BufferedImage fb = framebuffer();
		int n = 0;
		// Clipped to the framebuffer. Only the low 24 bits are compared, so alpha is ignored.
		for (int y = Math.max(0, top); y < Math.min(fb.getHeight(), bottom); y++)
			for (int x = Math.max(0, left); x < Math.min(fb.getWidth(), right); x++)
				if ((fb.getRGB(x, y) & 0xffffff) != (bg & 0xffffff))
					n++;
		return n;
	}

	/** Near-black pixels (labels and text) in the global rectangle. */
	public static int countDark(int left, int top, int right, int bottom) {
		BufferedImage fb = framebuffer();
		int n = 0;
		// Not clipped: the rectangle must lie inside the framebuffer.
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if ((fb.getRGB(x, y) & 0xe0e0e0) == 0)
					n++;
		return n;
	}

	public static void waitFor(String what, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				Assert.fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	public interface Condition {
		boolean holds();
	}

	/** The front screen window; it keeps the events with positive types that reach it. */
	public static class UiWindow extends ScreenWindow {

		UiWindow() {
			super("UI");
		}

		public boolean receiveEvent(Event e) {
			// Only positive types are kept, and RUN is passed on. A copy of the event is recorded,
			// not the event itself.
			if (e.type > 0 && e.type != RUN) {
				mEvents.addElement(new Event(e));
				return true;
			}
			return super.receiveEvent(e);
		}

		/**
		 * A Vector, because the application thread adds events while the test thread reads them.
		 */
		public final Vector mEvents = new Vector();
	}

	private volatile UiWindow mWindow;
}
