package danger.system;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.example.HelloApp;
import danger.ui.DesktopScreen;
import danger.ui.StaticText;

import java.awt.image.BufferedImage;

import junit.framework.TestCase;

/**
 * Boots the desktop device headless, launches the example application and talks to it through
 * the framebuffer and the keyboard path.
 */
public class DesktopDeviceTest extends TestCase {

	/**
	 * One minute, in milliseconds. It bounds the wait for the boot thread and every polling wait
	 * in this class.
	 */
	private static final long TIMEOUT = 60000;

	private static Throwable sBootFailure;
	private static boolean sBooted;

	/**
	 * Boots at most once per JVM, and later tests reuse the running device. A failed or timed-out
	 * boot leaves sBooted false, so the next test tries again.
	 */
	private static synchronized void bootOnce() throws Exception {
		if (sBooted)
			return;
		// Set before the boot so that AWT starts headless when it is first used.
		System.setProperty("java.awt.headless", "true");
		// initializeSystemApp waits for SysApp without end, so the boot runs on its own thread
		Thread t = new Thread("boot") {
			public void run() {
				try {
					DesktopDevice.boot();
				} catch (Throwable e) {
					sBootFailure = e;
				}
			}
		};
		// Daemon, so a boot that never returns cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		t.join(TIMEOUT);
		// Checked before isAlive, so a boot that threw is reported with its cause rather than as a
		// timeout.
		if (sBootFailure != null)
			throw new AssertionError("boot failed: " + sBootFailure, sBootFailure);
		assertFalse("boot did not finish (SysApp never became ready)", t.isAlive());
		sBooted = true;
	}

	private static void waitFor(String what, Condition c) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// Polls every 50 ms. A failure can come up to one sleep after the deadline.
			Thread.sleep(50);
		}
	}

	private interface Condition {
		boolean holds();
	}

	public void testBootLaunchPaintAndKey() throws Exception {
		bootOnce();
		Bundle sys = Registrar.getSysAppBundle();
		assertNotNull(sys);
		assertTrue("SysApp runs", sys.isRunning());

		final Bundle hello = DesktopDevice.launch(HelloApp.class.getName());
		assertNotNull(hello);
		waitFor("HelloApp in front", new Condition() {
			public boolean holds() {
				return Registrar.getVisibleApp() instanceof HelloApp;
			}
		});
		final HelloApp app = (HelloApp) Registrar.getVisibleApp();

		// its text is painted: pixels where the text line is differ from the window's background
		final DesktopScreen screen = DesktopDevice.getScreen();
		final StaticText text = app.getTextView();
		waitFor("text painted", new Condition() {
			public boolean holds() {
				// More than 20 differing pixels counts as painted text, so a few stray pixels do
				// not pass.
				return countInk(screen.getFramebuffer(), text) > 20;
			}
		});

		DesktopScreen.sendKey(DesktopSettings.KEY_BASE + 'x');
		waitFor("the key reaching the app", new Condition() {
			public boolean holds() {
				return text.getText().toString().endsWith("x");
			}
		});
	}

	/** Pixels of the text's bounds that differ from the colour just left of them. */
	private static int countInk(BufferedImage fb, StaticText text) {
		int left = text.getGlobalLeft();
		int top = text.getGlobalTop();
		// The background is sampled two pixels left of the text on its top row. The text must
		// start at x >= 2, or getRGB throws.
		int bg = fb.getRGB(left - 2, top);
		int n = 0;
		// Bottom and right are exclusive bounds.
		for (int y = top; y < text.getGlobalBottom(); y++)
			for (int x = left; x < text.getGlobalRight(); x++)
				if (fb.getRGB(x, y) != bg)
					n++;
		return n;
	}
}
