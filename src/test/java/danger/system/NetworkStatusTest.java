package danger.system;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.TestApp;
import danger.ui.AlertWindow;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.ui.UiTestApp;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A13: the radio layer's IP address events, through the event manager, move the network status
 * on and every registered listener is told the new state: a connect asked for before there is an
 * address goes ahead when one comes; losing it falls back to the GPRS state the phone reports.
 * A no-service error code shows its alert.
 */
public class NetworkStatusTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testAddressEventsReachListeners() throws Exception {
		final NetworkStatus status = NetworkStatus.getInstance();
		mApp.run(new Callable() {
			public Object call() {
				// Deregistered in finally, so a failing test leaves no listener behind for other
				// tests.
				status.registerListener(mApp);
				return null;
			}
		});
		try {
			// without an address (another test may have left one) a connect waits for one
			EventManager.processEvent(new Event(EventType.EVENT_IP_ADDRESS, 0, 0));
			long end = System.currentTimeMillis() + TestApp.TIMEOUT;
			while (status.getState() >= NetworkStatus.OBTAINED_IPADDR) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			// Drains the status events already queued, so that nextState sees only those caused
			// from here on. It stops once 200 ms pass with no event.
			while (mApp.waitForEvent(EventType.EVENT_NETWORK_STATUS, 200) != null)
				;
			// The connect is asked for while there is still no address, so it has to wait for the
			// address event below.
			status.sendEvent(NetworkStatus.EVENT_CONNECTING_TO_SERVER);
			// 10.0.0.1
			EventManager.processEvent(new Event(EventType.EVENT_IP_ADDRESS, 0, 0x0a000001));
			assertEquals(NetworkStatus.CONNECTING_TO_SERVER, nextState());
			assertEquals("10.0.0.1", status.getIPAddress());

			// losing the address falls back to what the phone reports (a live service connection
			// may report its own states around it)
			EventManager.processEvent(new Event(EventType.EVENT_IP_ADDRESS, 0, 0));
			// Skips intermediate states until GPRSATTACHED arrives. nextState fails if
			// TestApp.TIMEOUT passes with no event.
			while (nextState() != NetworkStatus.GPRSATTACHED)
				;
		} finally {
			status.deregisterListener(mApp);
		}
	}

	/** A13: an error code sent to SysApp shows its alert with the error's text; while it is up the
	 * same code gives that alert again; the back key closes it. */
	public void testErrorCodeShowsItsAlert() throws Exception {
		SysApp.showNoServiceErrorHandler(NoServiceErrorTypes.RADIO_OFF);
		// One deadline covers both the alert appearing and the alert closing.
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		Window w;
		// Polls SysApp's front window until it is an AlertWindow that is also visible.
		while (!((w = WindowManager.getFrontWindow(SysApp.sSysApp)) instanceof AlertWindow && w.isVisible())) {
			assertTrue("no alert shown", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		final AlertWindow alert = (AlertWindow) w;
		assertEquals(Strings.get(SystemStrings.ID_NET_ERROR_CODE1), alert.getMessage());
		assertTrue(NotificationManager.isPosted(alert));
		// The same code, sent while the alert is up, returns that very alert rather than a new
		// one.
		assertSame(alert, mApp.run(new Callable() {
			public Object call() {
				return NoServiceErrorHandler.AlertHandleError(NoServiceErrorTypes.RADIO_OFF, null, true);
			}
		}));
		// the back key: the alert's OK
		UiTestApp.key(UiTestApp.KEY_BACK);
		while (alert.isVisible()) {
			assertTrue("the alert stayed up", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The screen a new device shows while it activates with the service: the banner, the radio
	 * and battery status, and the text and progress bar below the banner. */
	public void testActivationScreenLaysOut() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				ActivationScreen a = new ActivationScreen();
				assertNotNull(a.mRadioStatusView);
				assertNotNull(a.mBatteryStatusView);
				// The progress bar must lie wholly below the banner.
				assertTrue(a.mProgressbar.getTop() > a.mBannerView.getBottom());
				return null;
			}
		});
	}

	/**
	 * The state is the event's data. Fails if no status event comes within TestApp.TIMEOUT.
	 */
	private int nextState() throws InterruptedException {
		Event e = mApp.waitForEvent(EventType.EVENT_NETWORK_STATUS, TestApp.TIMEOUT);
		assertNotNull("no network status event", e);
		return e.data;
	}
}
