package danger.app;

import java.util.Vector;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A3: an application registers an IPC provider, a message is sent to it by name, the provider
 * handles it on its dispatcher and completes it, and the completion reaches the sender.
 */
public class IPCTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testSendHandleComplete() throws Exception {
		final Vector handled = new Vector();
		// the provider keeps the message open and completes it itself
		final Listener provider = (Listener) mApp.run(new Callable() {
			public Object call() {
				Listener l = new Listener() {
					public boolean receiveEvent(Event e) {
						if (e.type == EventType.EVENT_MESSAGE) {
							IPCIncoming in = (IPCIncoming) e.argument;
							// Turned off so the completion comes from the explicit completeIPC
							// call, not from returning.
							in.setAutoComplete(false);
							handled.addElement(new Object[] { new Integer(e.what), in });
							Registrar.completeIPC(in);
							return true;
						}
						return super.receiveEvent(e);
					}
				};
				// 77 is the 'what' the provider's messages arrive with, checked against e.what
				// below.
				assertTrue(Registrar.registerProvider("a3-test", l, 77));
				return l;
			}
		});
		Integer token = (Integer) mApp.run(new Callable() {
			public Object call() {
				IPCMessage msg = new IPCMessage();
				msg.addItem("n", 42);
				msg.addItem("s", "hello");
				// The completion comes back to the test app as event 0x7e58, with the token as its
				// data.
				return new Integer(Registrar.sendMessage("a3-test", msg, mApp.event(0x7e58)));
			}
		});
		// A positive token means the message was sent; 0 means no provider, as the later tests
		// show.
		assertTrue(token.intValue() > 0);

		Event done = mApp.waitForEvent(0x7e58, TestApp.TIMEOUT);
		assertNotNull("the completion reached the sender", done);
		assertEquals(token.intValue(), done.data);
		assertEquals(1, handled.size());
		Object[] h = (Object[]) handled.elementAt(0);
		assertEquals(77, ((Integer) h[0]).intValue());
		IPCIncoming in = (IPCIncoming) h[1];
		assertEquals(42, in.getMessage().findInt("n"));
		assertEquals("hello", in.getMessage().findString("s"));
		// Sender and provider are both the test app's bundle: it sends to a name it registered
		// itself.
		assertSame(mApp.getBundle(), in.getSender());
		assertSame(mApp.getBundle(), Registrar.getProvider("a3-test"));

		// a second completion of the same message is not delivered again
		Registrar.completeIPC(in);
		assertNull(mApp.waitForEvent(0x7e58, 300));
		// Dropped so the name is no longer served once this test ends.
		mApp.run(new Callable() {
			public Object call() {
				return Boolean.valueOf(Registrar.deregisterProvider("a3-test"));
			}
		});
	}

	/** An app that quits drops every provider it registered: a name it alone provided is gone,
	 * and a message sent to that name finds no service. */
	public void testDeregisterAllProviders() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				assertTrue(Registrar.registerProvider("a3-only", new Listener(), 5));
				assertTrue(Registrar.serviceExists("a3-only"));
				Registrar.deregisterAllProviders();
				assertFalse(Registrar.serviceExists("a3-only"));
				assertNull(Registrar.getProvider("a3-only"));
				assertEquals(0, Registrar.sendMessage("a3-only", new IPCMessage(), null));
				return null;
			}
		});
	}

	public void testNoProvider() throws Exception {
		assertEquals(0, Registrar.sendMessage("a3-nobody", new IPCMessage(), null));
		assertNull(Registrar.getProvider("a3-nobody"));
	}
}
