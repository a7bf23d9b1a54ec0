package danger.bluetooth;

import danger.app.SettingsDB;
import danger.app.SystemEventIds;
import danger.io.TestApp;
import danger.system.UnsupportedHardwareException;


import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * N11 as far as the desktop goes: the known-device list keeps, finds, drops and reloads devices
 * from its settings store and tells its listeners; daemon replies parse into Status codes.
 * (The radio itself, on/off and pairing, are the device's Bluetooth chip and app.)
 */
public class DeviceListTest extends TestCase {

	public void testKnownDevices() throws Exception {
		TestApp app = TestApp.get();
		app.record(SystemEventIds.BLUETOOTH_EVENT);
		// the list is a Listener: it is made on an application's thread
		final DeviceList list = (DeviceList) app.run(new Callable() {
			public Object call() {
				return DeviceList.getInstance();
			}
		});
		DeviceList.registerListener(app);
		final Device headset = new Device(new Address("00:11:22:33:44:55"), 0x200404, "Headset", "", false);
		final Device car = new Device(new Address("66:77:88:99:AA:BB"), 0x200408, "Car", "My car", false);
		try {
			list.add(headset);
			list.add(car);
			assertSame(car, list.findByName("My car"));
			assertNull("the local name wins over the remote one", list.findByName("Car"));
			assertSame(headset, list.findByAddress(new Address("00:11:22:33:44:55")));
			car.setAutoTryPIN(false);
			list.saveToDB();

			list.remove(car);
			assertFalse(list.contains(car));
			assertNotNull("listeners are told", app.awaitEvent(SystemEventIds.BLUETOOTH_EVENT, 5000));

			// the store still holds it until the next save: a reload brings it back from its bytes
			list.loadFromDB();
			Device back = list.findByAddress(new Address("66:77:88:99:AA:BB"));
			assertNotNull(back);
			assertNotSame(car, back);
			assertEquals("My car", back.getName());
			assertEquals("Car", back.getRemoteName());
			assertEquals(0x200408, back.getClassOfDevice());
			assertFalse("the user's auto-try-PIN choice is kept", back.getAutoTryPIN());
		} finally {
			DeviceList.unregisterListener(app);
			list.clear();
		}
	}

	/** An unreadable stored entry is dropped on load, and every valid entry after it loads. */
	public void testLoadSkipsNoEntryAfterAnUnreadableOne() throws Exception {
		TestApp app = TestApp.get();
		final DeviceList list = (DeviceList) app.run(new Callable() {
			public Object call() {
				return DeviceList.getInstance();
			}
		});
		Device headset = new Device(new Address("00:11:22:33:44:55"), 0x200404, "Headset", "", false);
		Device car = new Device(new Address("66:77:88:99:AA:BB"), 0x200408, "Car", "My car", false);
		try {
			list.add(headset);
			list.add(car);
			list.saveToDB();
			// the list's own store, by its name: an entry that is no device's bytes, sorted first
			app.run(new Callable() {
				public Object call() {
					new SettingsDB("com.danger.bluetoothd.BluetoothDaemon:device_list", false, true)
							.setIntValue("00:00:00:00:00:01", 1);
					return null;
				}
			});
			list.remove(headset);
			list.remove(car);

			list.loadFromDB();
			assertNotNull(list.findByAddress(new Address("00:11:22:33:44:55")));
			assertNotNull(list.findByAddress(new Address("66:77:88:99:AA:BB")));
		} finally {
			list.saveToDB();	// applies the removals now, so no later save applies them
			list.clear();
		}
	}

	/** Audio minor classes are values, not bits: headphones, a loudspeaker, portable or hi-fi audio is no headset, handsfree or car kit. */
	public void testAudioMinorClasses() throws Exception {
		int[] minors = { Device.COD_MINOR_AUDIO_LOUDSPEAKER, Device.COD_MINOR_AUDIO_HEADPHONES,
				Device.COD_MINOR_AUDIO_PORTABLEAUDIO, Device.COD_MINOR_AUDIO_HIFIAUDIO };
		for (int i = 0; i < minors.length; i++) {
			Device d = new Device(new Address("00:11:22:33:44:55"), Device.COD_AUDIO | Device.COD_MAJOR_AUDIO | minors[i]);
			assertFalse("minor " + minors[i], d.supportsHandsfree());
		}
		assertTrue(new Device(new Address("00:11:22:33:44:55"), 0x200404).isHeadset());
	}

	public void testStatusReplies() {
		assertEquals(Status.COMMAND_INITIATED, Status.parse("status 2"));
		assertEquals(Status.UNKNOWN_COMMAND, Status.parse("unk_cmd op_push"));
		assertEquals(Status.INVALID_ARGUMENT, Status.parse("arg 3"));
		assertEquals(Status.INVALID_STATUS, Status.parse("status x"));
		assertEquals(Status.INVALID_STATUS, Status.parse(null));
		assertFalse(Status.isError(Status.COMMAND_SUCCEEDED));
		assertTrue(Status.isError(5));
	}

	/** The desktop has no Bluetooth chip: asking the state says so. */
	public void testNoHardware() throws Exception {
		TestApp.get();
		try {
			Bluetooth.isOn();
			fail();
		} catch (UnsupportedHardwareException expected) {
		}
	}
}
