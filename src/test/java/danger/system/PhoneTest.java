package danger.system;

import danger.app.Event;
import danger.app.TestApp;
import danger.system.phone.GSMSecurityAlert;
import danger.system.phone.GSMSecurityPrompts;
import danger.system.phone.Phone;
import danger.system.phone.PhoneException;
import danger.system.phone.SystemPhone;
import danger.system.phone.TEST_SimATInterfaceImpl;
import danger.ui.UiTestApp;
import danger.ui.Window;
import danger.util.AsyncResult;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A11: the phone is the platform's SystemPhone over the AT channel the hardware opens on the
 * simulated modem. After the boot it reads the IMEI and the SIM's records from the modem, and
 * the operator name comes from them; the network status shows a registered, GPRS-attached radio;
 * a wrong PIN is refused; a call reported off hook keeps the send/end backlight constrained on
 * until it ends. The registration the phone shows follows the modem's, which it polls. The SIM
 * PIN prompt sends the PIN typed in it to the SIM.
 */
public class PhoneTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testSystemPhoneOverTheSimulatedModem() throws Exception {
		final Phone phone = Hardware.getPhoneInterface();
		assertTrue(phone instanceof SystemPhone);
		// the SIM's PNN record names the network the modem reports (+COPS gives "Cingular")
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		// The SIM records are read after the boot, so the operator name is polled until it
		// appears.
		while (!"T-Mobile".equals(phone.getOperatorAlpha())) {
			assertTrue("operator " + phone.getOperatorAlpha(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		assertEquals("012345678901234", phone.getIMEI());
		assertEquals("+18056377243", phone.getVoiceMailboxNumber());
		assertTrue(phone.isRegisteredToNetwork());
		while (NetworkStatus.getInstance().getState() != NetworkStatus.GPRSATTACHED) {
			assertTrue("network status " + NetworkStatus.getInstance().getState(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}

		// the SIM refuses a wrong PIN
		String change = "AT+CPWD=\"SC\",\"0000\",\"1234\"";
		// The canned answer applies only to this exact command string. It is popped in finally, so
		// later commands are not given the error.
		TEST_SimATInterfaceImpl.getInstance().pushResponseForCommandDontUpperCaseResponse(change,
				"+CME ERROR: incorrect password\r");
		try {
			phone.changePIN("0000", "1234");
			fail("a wrong PIN was taken");
		} catch (PhoneException e) {
			// The "+CME ERROR: incorrect password" line becomes PhoneException.INCORRECT_PASSWORD.
			assertEquals(PhoneException.INCORRECT_PASSWORD, e.mCode);
		} finally {
			TEST_SimATInterfaceImpl.getInstance().popResponseForCommand(change);
		}

		mApp.run(new Callable() {
			public Object call() {
				int idle = PowerManagement.getNumConstraints("drivers.backlight");
				// (false, true) marks the phone off hook, and the backlight then holds one extra
				// constraint. updateSendEndBacklight must run after each status change, because
				// the counts change only through it.
				phone.voiceStatusChanged(false, true);
				assertTrue(phone.isOffHookOrRinging());
				LightManager.updateSendEndBacklight();
				assertEquals(idle + 1, PowerManagement.getNumConstraints("drivers.backlight"));
				phone.voiceStatusChanged(false, false);
				LightManager.updateSendEndBacklight();
				assertEquals(idle, PowerManagement.getNumConstraints("drivers.backlight"));
				return null;
			}
		});
	}

	/** The phone polls the modem's registration: losing the network and finding it again show. */
	public void testRegistrationFollowsTheModem() throws Exception {
		SystemPhone phone = (SystemPhone) Hardware.getPhoneInterface();
		waitForRegistration(phone, true);
		TEST_SimATInterfaceImpl modem = TEST_SimATInterfaceImpl.getInstance();
		// Fast polling lets registration changes show within the timeout. It is reset in finally
		// so other tests poll at the normal rate.
		phone.setPollFast(true);
		try {
			// In "+CREG: 2,0" the second field 0 reports not registered.
			modem.pushResponseForCommand("AT+CREG?", "+CREG: 2,0\rOK\r");
			try {
				waitForRegistration(phone, false);
			} finally {
				// Popped in finally. The next wait then sees the modem's own answer register the
				// phone again.
				modem.popResponseForCommand("AT+CREG?");
			}
			waitForRegistration(phone, true);
		} finally {
			phone.setPollFast(false);
		}
	}

	/** The SIM PIN prompt in front with its PIN field; a PIN typed and confirmed with '#' (the PIN
	 * alert's GSM key) goes to the SIM, whose answer reaches the done event. */
	public void testPINPromptSendsThePINToTheSIM() throws Exception {
		waitForRegistration(Hardware.getPhoneInterface(), true);
		TEST_SimATInterfaceImpl modem = TEST_SimATInterfaceImpl.getInstance();
		String unlock = "AT+CPIN=\"1234\"";
		modem.pushResponseForCommand(unlock, "OK\r");
		try {
			Window a = (Window) mApp.run(new Callable() {
				public Object call() {
					// The prompt sends PIN_DONE to mApp once the SIM has answered.
					GSMSecurityPrompts.promptForPIN(new Event(mApp, PIN_DONE));
					return mApp.getFrontWindow();
				}
			});
			assertTrue("in front: " + a, a instanceof GSMSecurityAlert);
			// The PIN field has ID 2.
			assertNotNull(((GSMSecurityAlert) a).getTextFieldWithID(2));
			UiTestApp.type("1234#");
			Event done = mApp.waitForEvent(PIN_DONE, TestApp.TIMEOUT);
			assertNotNull("no done event", done);
			// mError is null because the SIM answered the pushed "OK".
			assertNull(((AsyncResult) done.argument).mError);
			assertFalse(a.isVisible());
		} finally {
			modem.popResponseForCommand(unlock);
		}
	}

	private static final int PIN_DONE = 2301;

	/**
	 * Polls until the registration matches, and fails after TestApp.TIMEOUT.
	 */
	private static void waitForRegistration(Phone phone, boolean registered) throws InterruptedException {
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		while (phone.isRegisteredToNetwork() != registered) {
			assertTrue("registered never became " + registered, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
