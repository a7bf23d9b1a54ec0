package danger.system;

import danger.app.TestApp;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A9: the light manager switches the backlight through the hardware and holds a power
 * constraint on the backlight driver (kept in Sysctl) while it is on; battery events from the
 * hardware reach the battery monitor SysApp started.
 */
public class HardwareTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testBacklightAndBattery() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				LightManager.setBacklight(false);
				assertFalse(Hardware.isBacklightOn());
				// The count is read rather than assumed to be zero, since other holders may
				// already constrain the backlight. Switching on adds exactly one constraint, and
				// switching off takes it away again.
				int idle = PowerManagement.getNumConstraints("drivers.backlight");
				LightManager.setBacklight(true);
				assertTrue(Hardware.isBacklightOn());
				assertEquals(idle + 1, PowerManagement.getNumConstraints("drivers.backlight"));
				LightManager.setBacklight(false);
				assertFalse(Hardware.isBacklightOn());
				assertEquals(idle, PowerManagement.getNumConstraints("drivers.backlight"));

				// the desktop boots on AC power
				assertFalse(BatteryMonitor.isBatteryDischarging());
				// A level of 600 with -1 makes the battery discharging, and the level reads back
				// unchanged.
				BatteryMonitor.handleBatteryEvent(-1, 600);
				assertTrue(BatteryMonitor.isBatteryDischarging());
				assertEquals(600, BatteryMonitor.getBatteryLevel());
				// below the first warning level (15%) the battery is low
				BatteryMonitor.handleBatteryEvent(-1, 100);
				assertTrue(BatteryMonitor.isBatteryLow());
				// (-2, -2) clears both the low and the discharging state.
				BatteryMonitor.handleBatteryEvent(-2, -2);
				assertFalse(BatteryMonitor.isBatteryLow());
				assertFalse(BatteryMonitor.isBatteryDischarging());
				return null;
			}
		});
	}

	/** A keymap line may end in a separator after its last number. */
	public void testKeymapLineEndingInASeparator() throws Exception {
		// After each map's name comes its entry count (2 for normal, 1 for shift). The last normal
		// entry ends in ",", and the shift entry ends in a space.
		KeyboardManager.Matrix m = new KeyboardManager.Matrix(new String[] {
				"en\nnormal\n2\n'a', 0x41,\nendkeymap\nshift\n1\n0x42 \nendkeymap\n" }, "en");
		assertEquals('a', m.translateKey(0, KeyboardManager.Matrix.KEYMAP_TYPE_UNSHIFTED));
		assertEquals(0x41, m.translateKey(1, KeyboardManager.Matrix.KEYMAP_TYPE_UNSHIFTED));
		assertEquals(0x42, m.translateKey(0, KeyboardManager.Matrix.KEYMAP_TYPE_SHIFT));
	}
}
