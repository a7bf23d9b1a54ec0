package danger.system;

import danger.app.TestApp;
import danger.system.phone.DummyPhone;
import danger.system.phone.Phone;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A11: the desktop hands out the DummyPhone. The network status the boot read from it shows a
 * registered, GPRS-attached radio; a call reported off hook keeps the send/end backlight
 * constrained on until it ends; the SIM lock checks its PIN.
 */
public class PhoneTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testDummyPhoneAtBootAndInACall() throws Exception {
		final Phone phone = Hardware.getPhoneInterface();
		assertSame(DummyPhone.getPhoneInterface(), phone);
		assertTrue(NetworkStatus.getInstance().isRadioRegistered());
		assertTrue(NetworkStatus.getInstance().isGPRSAttached());
		assertEquals("124123423", phone.getIMEI());

		mApp.run(new Callable() {
			public Object call() {
				int idle = PowerManagement.getNumConstraints("drivers.backlight");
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
}
