/*
 * Exercises IMServices through the shared TestApp: registration, sign-on and buddy calls run on
 * the app's thread through TestApp.run, and their effects come back as events the app records.
 * Each test names the event types to keep before acting, then takes them off the list with
 * awaitEvent, each with a timeout. Chats and composed messages arrive as EVENT_MESSAGE carrying
 * the provider's code in what and an IPCIncoming argument.
 */
package danger.messaging.im;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.io.TestApp;
import danger.messaging.Address;
import danger.messaging.MessageType;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * N7: an IM service registers, signs on and lists a buddy; listeners hear the service events,
 * a registered buddy listener gets the buddy's events, a chat goes to the service's IPC name.
 */
public class IMServicesTest extends TestCase {

	/**
	 * Codes given to registerForBuddyEvents and registerProvider; they come back in Event.what,
	 * telling a buddy event, a chat and a composed message apart.
	 */
	private static final int BUDDY = 0x7101, CHAT = 0x7102, COMPOSE = 0x7103;

	public void testServiceBuddiesAndChat() throws Exception {
		final TestApp app = TestApp.get();
		// Recording must start before the registrations, or their events would fall through to the
		// default handler instead of the list.
		app.record(EventType.EVENT_IM_SERVICES);
		app.record(BUDDY);
		app.record(EventType.EVENT_MESSAGE);
		// Run on the app's thread so platform calls that look up the current application find the
		// test app; run returns null because the callable does.
		Object r = app.run(new Callable() {
			public Object call() {
				IMServices.registerListener(app);
				Registrar.registerProvider("desktop-im-ipc", app, CHAT);
				IMServices.registerIMService("desktopim", "DIM", "desktop-im-ipc");
				IMServices.registerForBuddyEvents("desktopim", app, "Bob Smith", BUDDY);
				IMServices.loggedOn();
				IMServices.addBuddies(new String[] { "Bob Smith", "carol" });
				return null;
			}
		});
		assertNull(r);
		// Each action() call takes the next recorded service event, so these three must arrive in
		// this order.
		assertEquals(IMServices.EVENT_SERVICE_ADD, action(app));
		assertEquals(IMServices.EVENT_SERVICE_SIGN_ON, action(app));
		assertEquals(IMServices.EVENT_BUDDY_LIST_CHANGED, action(app));

		assertTrue(IMServices.isServiceOnline("DIM"));
		assertTrue("names are compared normalized", IMServices.isBuddyOnline("bobsmith", "DIM"));
		assertFalse(IMServices.isBuddyOnline("dave", "DIM"));
		assertFalse(IMServices.isBuddyOnline("carol", "AIM"));

		// the buddy's event reaches the listener registered for him, whatever the spelling
		IMServices.broadcastBuddyEvent("desktopim", "bobsmith", IMServices.EVENT_BUDDY_AWAY);
		IMServices.broadcastBuddyEvent("desktopim", "carol", IMServices.EVENT_BUDDY_AWAY);
		Event e = app.awaitEvent(BUDDY, 5000);
		assertNotNull(e);
		assertEquals(IMServices.EVENT_BUDDY_AWAY, e.what);
		assertEquals("bobsmith", ((String[]) e.argument)[0]);
		// Short timeout: nothing registered for carol, so no second BUDDY event should come.
		assertNull("no listener for carol", app.awaitEvent(BUDDY, 300));

		// a chat is an IPC message to the service's IPC name
		assertTrue(IMServices.chat(new IMAddress("Bob Smith", "DIM"), "hi bob"));
		// AIM was never registered, so chat returns false and only the DIM chat should arrive
		// below.
		assertFalse("unknown service", IMServices.chat("bob", "hi", "AIM"));
		e = app.awaitEvent(EventType.EVENT_MESSAGE, 5000);
		assertNotNull(e);
		assertEquals(CHAT, e.what);
		IPCMessage m = ((IPCIncoming) e.argument).getMessage();
		assertEquals("chat", m.findString("action"));
		assertEquals("bobsmith", m.findString("buddy"));
		assertEquals("hi bob", m.findString("message"));

		app.run(new Callable() {
			public Object call() {
				IMServices.loggedOff();
				return null;
			}
		});
		// Logging off clears buddy presence as well as the service's status.
		assertFalse(IMServices.isBuddyOnline("bobsmith", "DIM"));
		assertFalse(IMServices.isServiceOnline("DIM"));
	}

	/** A message composed to an IM address goes to the IPC name of the service with its label. */
	public void testComposeGoesToTheService() throws Exception {
		final TestApp app = TestApp.get();
		app.record(EventType.EVENT_MESSAGE);
		Object r = app.run(new Callable() {
			public Object call() {
				Registrar.registerProvider("desktop-im-compose", app, COMPOSE);
				IMServices.registerIMService("composeim", "CIM", "desktop-im-compose");
				// The buddy is spelled "Carol" here; the IPC message carries the normalized
				// "carol".
				IMMessage msg = new IMMessage(new Address[] { new Address(new IMAddress("Carol", "CIM")) },
						"hi carol", MessageType.OUTGOING);
				IMServices.composeMessage(msg, null);
				return null;
			}
		});
		assertNull(r);
		Event e = app.awaitEvent(EventType.EVENT_MESSAGE, 5000);
		assertNotNull("the IM service got the chat", e);
		assertEquals(COMPOSE, e.what);
		IPCMessage m = ((IPCIncoming) e.argument).getMessage();
		assertEquals("chat", m.findString("action"));
		assertEquals("carol", m.findString("buddy"));
		assertEquals("hi carol", m.findString("message"));
	}

	/**
	 * Waits up to five seconds for the next recorded service event and returns the int stored
	 * under "action"; fails the test if none arrives.
	 */
	private static int action(TestApp app) throws Exception {
		Event e = app.awaitEvent(EventType.EVENT_IM_SERVICES, 5000);
		assertNotNull("an IM service event", e);
		return ((IPCMessage) e.argument).findInt("action");
	}
}
