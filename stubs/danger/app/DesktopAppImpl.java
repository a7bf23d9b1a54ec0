// Stands in for the device's application loader: each application gets its own thread, on which
// its bundle builds the Application and then runs the dispatcher loop. Bundles named on the
// desktop command line are handed out through findNextBundle, each numbered with an id of its
// own from 1, as the device's loader numbered the bundles it found. The device's flash store of
// flattened DataStores is kept in memory: each flattened store is handed back once by the next
// recovery (DataStore.recoverDataStores).
package danger.app;

import danger.io.ObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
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
		addApplication(className, null);
	}

	/** As addApplication(className), with the bundle's flags (ID_APP_FLAGS; "L" launches at boot). */
	public void addApplication(String className, String flags) {
		String appName = className.substring(className.lastIndexOf('.') + 1);
		queue(new Bundle(className, DesktopResourceDatabase.forApplication(appName, className, flags), false));
	}

	/**
	 * Queues a bundle for a MIDlet suite installed from the JAR entries given (the manifest as
	 * META-INF/MANIFEST.MF, the descriptor as META-INF/com/danger/MIDlet.jad); its name is
	 * "midlet." and the suite name.
	 */
	public void addMIDletSuite(String suiteName, String[] names, byte[][] data) {
		ResourceDatabase db = DesktopResourceDatabase.forMIDletSuite(suiteName, names, data);
		queue(new Bundle("midlet." + suiteName, db, false));
	}

	/**
	 * Queues the bundle of the device's MIDP runtime, "apps.midp" (its application is
	 * danger.midlet.MIDletServiceUI), which the device holds in ROM from boot; suites look it up
	 * for their settings and prompts.
	 */
	public void addMIDPBundle() throws java.io.IOException {
		queue(new Bundle("apps.midp", DesktopResourceDatabase.forMIDPRuntime(), false));
	}

	private void queue(Bundle b) {
		synchronized (mPending) {
			b.mID = ++mLastID;
			mPending.addElement(b);
		}
	}

	/**
	 * The rights the platform gives the running code: on the desktop every bundle is built in,
	 * so system and network (Application's BF_ALLOW_SYSTEM | BF_ALLOW_NETWORK).
	 */
	int getFlags() {
		return 3;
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

	/** A stream whose bytes, once closed, are the flattened store of that name. */
	OutputStream makeDataStoreOutputStream(final String pathname) {
		return new ByteArrayOutputStream() {
			public void close() {
				synchronized (mFlattened) {
					mFlattened.put(pathname, toByteArray());
				}
			}
		};
	}

	/** The next flattened store not yet recovered in this recovery, read back; null at the end. */
	DataStore recoverDataStore() {
		synchronized (mFlattened) {
			if (mRecovering == null)
				mRecovering = new Vector(mFlattened.values());
			while (!mRecovering.isEmpty()) {
				byte[] b = (byte[]) mRecovering.elementAt(0);
				mRecovering.removeElementAt(0);
				try {
					return new DataStore(new ObjectInputStream(new ByteArrayInputStream(b)));
				} catch (IOException e) {
					System.err.println("DesktopAppImpl: cannot recover a DataStore: " + e);
				}
			}
			mRecovering = null;
			return null;
		}
	}

	private final Vector mPending = new Vector();
	private final Hashtable mFlattened = new Hashtable();
	private Vector mRecovering;
	private int mLastID;
}
