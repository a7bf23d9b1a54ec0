package danger.io;

import danger.net.RepeaterStandIn;
import danger.system.DesktopDevice;

/**
 * Brings the device up once per JVM with the service and repeater stand-ins on 127.0.0.1, as
 * DesktopDevice does with --service.
 */
public class StandIns {

	/**
	 * The stand-ins, started with the test application in front: it has no screen window, so no
	 * application has become the last one running, and the network listener ProxySocketImpl
	 * makes when it loads has to take SysApp's dispatcher (N1).
	 */
	public static synchronized ServiceStandIn service() throws Exception {
		// The test application must be in front before the service starts. Otherwise the listener
		// would not fall to SysApp's dispatcher.
		TestApp.get();
		DesktopDevice.startService();
		return DesktopDevice.getService();
	}

	public static synchronized RepeaterStandIn repeater() throws Exception {
		// The repeater is only available once the service has been started.
		service();
		return DesktopDevice.getRepeater();
	}
	/** Waits up to ms for the condition; true if it held. */
	public static boolean await(Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The condition is evaluated at least once even when ms is 0, then polled every 50 ms
		// until the deadline passes.
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				return false;
			Thread.sleep(50);
		}
		return true;
	}

	public interface Condition {
		boolean holds() throws Exception;
	}
}
