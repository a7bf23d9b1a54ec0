package danger.io;

import danger.app.Application;
import danger.app.Event;
import danger.system.DesktopDevice;

import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * An application for the job tests: launched once on the booted device, it runs code handed to
 * it on its own thread (where the platform calls find Application.getCurrentApp()) and keeps
 * the network events it is given.
 */
public class TestApp extends Application {

	/**
	 * This event type is used only for run.
	 */
	private static final int RUN = 0x7e57;
	/**
	 * The field is volatile because launch sets it on the application thread while get polls it
	 * from the test thread.
	 */
	private static volatile TestApp sApp;

	/** Boots the device and brings the test application up; waits for it to launch. */
	public static synchronized TestApp get() throws Exception {
		DesktopDevice.boot();
		if (sApp == null) {
			DesktopDevice.launch(TestApp.class.getName());
			StandIns.await(new StandIns.Condition() {
				public boolean holds() {
					return sApp != null;
				}
			}, 30000);
			// The await result is not used; sApp itself decides whether the launch happened.
			if (sApp == null)
				throw new IllegalStateException("the test application did not launch");
		}
		return sApp;
	}

	public void launch() {
		sApp = this;
	}

	/** Runs the call on this application's thread and returns its result (bounded wait). */
	public Object run(Callable call) throws Exception {
		// done[0] holds the result and done[1] the failure. A null result is stored as done
		// itself, so a null done[0] always means "not finished".
		final Object[] done = new Object[2];
		sendEvent(new Event(this, RUN, 0, 0, new Object[] { call, done }));
		synchronized (done) {
			long end = System.currentTimeMillis() + 20000;
			// The wait is bounded at 20 s and rechecked every 100 ms. A timeout leaves done[0]
			// null and ends in IllegalStateException.
			while (done[0] == null && done[1] == null && System.currentTimeMillis() < end)
				done.wait(100);
		}
		// A failure on the application thread is rethrown on the caller's thread.
		if (done[1] instanceof Error)
			throw (Error) done[1];
		if (done[1] != null)
			throw (Exception) done[1];
		if (done[0] == null)
			throw new IllegalStateException("the call did not finish on the application thread");
		// This maps the done marker back to null.
		return done[0] == done ? null : done[0];
	}

	public boolean receiveEvent(Event e) {
		if (e.type == RUN) {
			Object[] a = (Object[]) e.argument;
			Object[] done = (Object[]) a[1];
			Object result;
			Throwable failure = null;
			try {
				result = ((Callable) a[0]).call();
			} catch (Throwable ex) {
				result = null;
				failure = ex;
			}
			synchronized (done) {
				done[0] = result == null ? done : result;
				done[1] = failure;
				done.notifyAll();
			}
			return true;
		}
		// mEvents also guards mRecorded. Unrecorded types go to the default handling.
		synchronized (mEvents) {
			if (mRecorded.contains(new Integer(e.type))) {
				mEvents.addElement(new Event(e));
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	/** Keeps the events of this type that reach the application, for awaitEvent. */
	public void record(int type) {
		synchronized (mEvents) {
			mRecorded.addElement(new Integer(type));
		}
	}

	/** The first recorded event of the type to arrive within ms, taken off the list; or null. */
	public Event awaitEvent(int type, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Each matching event is removed, so it is returned once only, earliest first.
		do {
			synchronized (mEvents) {
				for (int i = 0; i < mEvents.size(); i++) {
					Event e = (Event) mEvents.elementAt(i);
					if (e.type == type) {
						mEvents.removeElementAt(i);
						return e;
					}
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	public void networkEvent(Object o) {
		synchronized (mNetworkEvents) {
			mNetworkEvents.addElement(o);
		}
	}

	/** The first network event of the class to arrive within ms, taken off the list; or null. */
	public Object awaitNetworkEvent(Class c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			synchronized (mNetworkEvents) {
				for (int i = 0; i < mNetworkEvents.size(); i++) {
					Object o = mNetworkEvents.elementAt(i);
					// isInstance means subclasses of c also match.
					if (c.isInstance(o)) {
						mNetworkEvents.removeElementAt(i);
						return o;
					}
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private final Vector mNetworkEvents = new Vector();
	private final Vector mRecorded = new Vector();
	private final Vector mEvents = new Vector();
}
