package danger.content;

import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.io.TestApp;
import danger.ui.EventManager;

import junit.framework.TestCase;

/**
 * N10 (store state): the store's state events, as the device posts them through EventManager,
 * reach ContentManager through its ContentListener and go out to the store state listeners.
 * (The store itself, file loads and scans, are device natives: see ContentHandlerTest.)
 */
public class StoreStateTest extends TestCase {

	public void testStateEventsReachListeners() throws Exception {
		TestApp app = TestApp.get();
		app.record(EventType.EVENT_STORE_STATE_CHANGED);
		// A new listener gets the current state at once, so recording starts before registering.
		ContentManager.registerStoreStateListener(app);
		try {
			// a new listener is told the state at once: no store on the desktop, offline
			Event e = app.awaitEvent(EventType.EVENT_STORE_STATE_CHANGED, 5000);
			assertNotNull(e);
			assertEquals(-2, e.what);

			// Posted through EventManager, the way the device posts it.
			EventManager.processEvent(new Event(SystemEventIds.STORE_STATE_CHANGED, SystemEventIds.WHAT_STATE_OK, 0));
			e = app.awaitEvent(EventType.EVENT_STORE_STATE_CHANGED, 5000);
			assertNotNull("store ok", e);
			assertEquals("precaching", -4, e.what);
			// nothing to precache: the cache manager reports the store ready
			e = app.awaitEvent(EventType.EVENT_STORE_STATE_CHANGED, 5000);
			assertNotNull("ready", e);
			assertEquals(-1, e.what);

			EventManager.processEvent(new Event(SystemEventIds.STORE_STATE_CHANGED,
					SystemEventIds.WHAT_STATE_CLOSING, 0));
			e = app.awaitEvent(EventType.EVENT_STORE_STATE_CHANGED, 5000);
			assertNotNull("store closing", e);
			assertEquals("offline", -2, e.what);
		} finally {
			// Unregistered even on failure, so later tests get no stray state events.
			ContentManager.unregisterStoreStateListener(app);
		}
	}
}
