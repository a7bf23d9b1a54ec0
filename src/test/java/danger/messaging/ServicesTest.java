/*
 * Checks messaging from the desktop in two ways. Composing first runs with no "SMS" provider, then
 * with the test application registered as that provider, and only the second compose should
 * arrive. Broadcasts go through listener specifications that filter by message kind and sender.
 * Every event the tests wait for is recorded in setUp before anything is sent.
 */
package danger.messaging;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.Registrar;
import danger.io.TestApp;
import danger.messaging.email.EMailListenerSpecification;
import danger.messaging.email.EMailMessage;
import danger.messaging.email.EMailServices;
import danger.messaging.sms.SMSListenerSpecification;
import danger.messaging.sms.SMSMessage;
import danger.messaging.sms.SMSServices;
import danger.telephony.PhoneNumber;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * N6: composing hands the message to the application serving "SMS" (or "Email"), whose
 * completion comes back to the sender; a broadcast reaches the listeners whose specification
 * matches it.
 */
public class ServicesTest extends TestCase {

	/**
	 * SEND is the what code the registered provider receives; DONE, SMS_IN and MAIL_IN are the
	 * codes on the test's own events and listeners, so each awaitEvent can tell them apart.
	 */
	private static final int SEND = 0x7001, DONE = 0x7002, SMS_IN = 0x7003, MAIL_IN = 0x7004;

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
		mApp.record(EventType.EVENT_MESSAGE);
		mApp.record(DONE);
		mApp.record(SMS_IN);
		mApp.record(MAIL_IN);
	}

	public void testComposeGoesToTheSMSService() throws Exception {
		final TestApp app = mApp;
		// A registered "SMS" service is returned as a message string rather than thrown, so
		// assertNull on the test thread fails and shows it.
		Object r = app.run(new Callable() {
			public Object call() {
				// the desktop has no SMS application: nothing takes the message
				if (Registrar.serviceExists("SMS"))
					return "an SMS service is registered";
				SMSServices.composeMessage("+14155550100", "hello", new Event(app, DONE));
				// Registering the test application under SEND makes the next compose arrive here
				// as an EVENT_MESSAGE whose what is SEND.
				Registrar.registerProvider("SMS", app, SEND);
				SMSServices.composeMessage("+14155550100", "hello", new Event(app, DONE));
				return null;
			}
		});
		assertNull(r);
		Event e = mApp.awaitEvent(EventType.EVENT_MESSAGE, 10000);
		assertNotNull("the SMS service got the message", e);
		assertEquals(SEND, e.what);
		// The IPC message carries the compose's action, recipient and body as string fields.
		IPCIncoming in = (IPCIncoming) e.argument;
		assertEquals(SMSServices.IPC_SMS_ACTION_SEND, in.getMessage().findString("action"));
		assertEquals("+14155550100", in.getMessage().findString("to"));
		assertEquals("hello", in.getMessage().findString("body"));
		// A second message within 500 ms would mean the compose sent before registration was held
		// and delivered late.
		assertNull("the first compose went nowhere", mApp.awaitEvent(EventType.EVENT_MESSAGE, 500));
		// the service's completion reaches the composer
		assertNotNull(mApp.awaitEvent(DONE, 10000));
	}

	public void testBroadcastToMatchingListeners() throws Exception {
		Address ann = new Address(new PhoneNumber("+14155550100"));
		Address bob = new Address(new PhoneNumber("+14155550199"));
		// The sender list of only ann is what filters bob's message out.
		SMSListenerSpecification sms = new SMSListenerSpecification(SMS_IN, mApp, MessageType.INCOMING,
				MessageStatus.UNKNOWN, new Address[] { ann }, null);
		EMailListenerSpecification mail = new EMailListenerSpecification(MAIL_IN, mApp, MessageType.INCOMING,
				MessageStatus.UNKNOWN);
		Services.registerListener(sms);
		Services.registerListener(mail);
		try {
			SMSMessage fromBob = new SMSMessage(bob, new Address[0], "not for you", MessageType.INCOMING,
					MessageStatus.UNREAD);
			SMSMessage fromAnn = new SMSMessage(ann, new Address[0], "hi", MessageType.INCOMING,
					MessageStatus.UNREAD);
			// Bob's message goes first, so a broken filter would make the first SMS_IN carry
			// fromBob and fail assertSame.
			SMSServices.broadcastMessage(fromBob);
			SMSServices.broadcastMessage(fromAnn);
			Event e = mApp.awaitEvent(SMS_IN, 10000);
			assertNotNull(e);
			assertSame(fromAnn, e.argument);
			assertNull("the other sender is filtered out", mApp.awaitEvent(SMS_IN, 500));

			EMailMessage m = new EMailMessage(new Address[] { new Address("a@example.com") }, new Address[0],
					"subject", "body", MessageType.INCOMING, MessageStatus.UNREAD);
			EMailServices.broadcastMessage(m);
			e = mApp.awaitEvent(MAIL_IN, 10000);
			assertNotNull(e);
			assertSame(m, e.argument);
			// an e-mail broadcast does not reach the SMS listener
			assertNull(mApp.awaitEvent(SMS_IN, 300));
		} finally {
			// The listeners are unregistered even on failure, so broadcasts from later tests do
			// not reach them.
			Services.unregisterListener(sms);
			Services.unregisterListener(mail);
		}
	}

	public void testEqualMessagesHashAlike() {
		Address ann = new Address(new PhoneNumber("+14155550100"));
		SMSMessage a = new SMSMessage(ann, new Address[0], "hi", MessageType.INCOMING, MessageStatus.UNREAD);
		SMSMessage b = new SMSMessage(ann, new Address[0], "hi", MessageType.INCOMING, MessageStatus.UNREAD);
		// With a's timestamp copied, the two messages differ only in subject and reference.
		b.setTimestamp(a.getTimestamp());
		// subject and reference are not part of equals
		b.setSubject("re: hi");
		b.setReference(new ReferenceID("7"));
		assertEquals(a, b);
		// Equal messages must have equal hash codes, so this check goes with the equality check
		// above.
		assertEquals(a.hashCode(), b.hashCode());
	}
}
