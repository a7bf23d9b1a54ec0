package danger.system;

import danger.app.Event;
import danger.app.TestApp;
import danger.ui.EventManager;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A13: the radio layer's IP address events, through the event manager, move the network status
 * on and every registered listener is told the new state: a connect asked for before there is an
 * address goes ahead when one comes; losing it falls back to the GPRS state the phone reports.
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
				status.registerListener(mApp);
				return null;
			}
		});
		try {
			// without an address (another test may have left one) a connect waits for one
			EventManager.processEvent(new Event(-51, 0, 0));
			long end = System.currentTimeMillis() + TestApp.TIMEOUT;
			while (status.getState() >= NetworkStatus.OBTAINED_IPADDR) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
			while (mApp.waitForEvent(-31, 200) != null)
				;
			status.sendEvent(NetworkStatus.EVENT_CONNECTING_TO_SERVER);
			// 10.0.0.1
			EventManager.processEvent(new Event(-51, 0, 0x0a000001));
			assertEquals(NetworkStatus.CONNECTING_TO_SERVER, nextState());
			assertEquals("10.0.0.1", status.getIPAddress());

			// losing the address falls back to what the phone reports (a live service connection
			// may report its own states around it)
			EventManager.processEvent(new Event(-51, 0, 0));
			while (nextState() != NetworkStatus.GPRSATTACHED)
				;
		} finally {
			status.deregisterListener(mApp);
		}
	}

	private int nextState() throws InterruptedException {
		Event e = mApp.waitForEvent(-31, TestApp.TIMEOUT);
		assertNotNull("no network status event", e);
		return e.data;
	}
}
