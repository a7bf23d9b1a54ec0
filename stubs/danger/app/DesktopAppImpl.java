// Stands in for the device's application loader: each application gets its own thread, on which
// its bundle builds the Application and then runs the dispatcher loop. Bundles named on the
// desktop command line are handed out through findNextBundle.
package danger.app;

import java.util.Vector;

public class DesktopAppImpl extends AppImpl {

	public DesktopAppImpl() {
	}

	void launchApp(final Bundle bundle) {
		final Dispatcher dispatcher = new Dispatcher();
		// set before returning: the resume that follows is queued on it
		bundle.mDispatcher = dispatcher;
		Thread t = new Thread("app:" + bundle.getClassName()) {
			public void run() {
				Application app = bundle.startApp();
				if (app == null) {
					bundle.unload();
					return;
				}
				bundle.mApp = app;
				dispatcher.run();
			}
		};
		t.start();
	}

	/**
	 * Queues a bundle for the application class, with its own resource database; the next
	 * Bundle.checkForBundles registers it.
	 */
	public void addApplication(String className) {
		String appName = className.substring(className.lastIndexOf('.') + 1);
		ResourceDatabase db = DesktopResourceDatabase.forApplication(appName, className);
		synchronized (mPending) {
			mPending.addElement(new Bundle(className, db, false));
		}
	}

	Bundle findNextBundle() {
		synchronized (mPending) {
			if (mPending.isEmpty())
				return null;
			Bundle b = (Bundle) mPending.elementAt(0);
			mPending.removeElementAt(0);
			return b;
		}
	}

	private final Vector mPending = new Vector();
}
