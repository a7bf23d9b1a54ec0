package danger.io;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.example.HelloApp;
import danger.net.RepeaterStandIn;
import danger.system.DesktopDevice;

/**
 * Brings the device up once per JVM with the service and repeater stand-ins on 127.0.0.1, as
 * DesktopDevice does with --service.
 */
public class StandIns {

	/**
	 * The stand-ins with an application in front, as on the device after boot: the network
	 * listener ProxySocketImpl makes on first use (pointing it at the repeater, here on a thread
	 * of no application) takes the dispatcher of the last application that came to the front.
	 */
	public static synchronized ServiceStandIn service() throws Exception {
		DesktopDevice.boot();
		final Bundle app = DesktopDevice.launch(HelloApp.class.getName());
		if (!await(new Condition() {
			public boolean holds() {
				return Registrar.getRecentlyUsedApps().contains(app);
			}
		}, 60000))
			throw new IllegalStateException("no application came to the front");
		DesktopDevice.startService();
		return DesktopDevice.getService();
	}

	public static synchronized RepeaterStandIn repeater() throws Exception {
		service();
		return DesktopDevice.getRepeater();
	}
	/** Waits up to ms for the condition; true if it held. */
	public static boolean await(Condition c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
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
