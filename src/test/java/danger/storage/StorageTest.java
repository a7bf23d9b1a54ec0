package danger.storage;

import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.app.TestApp;
import danger.system.Sysctl;
import danger.system.usb.USBManager;
import danger.ui.EventManager;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A12: the card the kernel lists from boot (the desktop's /removable0) is reported mounted to a
 * new storage listener; its removal is reported; a card the kernel then lists under
 * sys.bio.devices is reported inserted and mounted, its mount (listed under sys.fsil.mounts)
 * reaching the storage listeners; a USB cable attached brings the USB interfaces up with
 * enumeration on.
 */
public class StorageTest extends TestCase {

	/**
	 * One block device entry and one mount entry, rewritten to play the kernel's lists.
	 */
	private static final String DEV = "sys.bio.devices.sd0p0";
	private static final String MNT = "sys.fsil.mounts.m0";

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testCardInsertedMountedRemoved() throws Exception {
		mApp.run(new Callable() {
			public Object call() {
				// The listener is registered on the app's thread, the one that receives the
				// storage events.
				StorageManager.registerStorageDeviceListener(mApp);
				return null;
			}
		});
		try {
			// The removal steps run only when a card was present from boot.
			if (StorageManager.isRemovableMediaPresent()) {
				// the card from boot: its mount is told to the new listener
				Event e = nextStorageEvent();
				assertEquals(-3, e.what);
				assertEquals("/removable0", e.argument);

				// the card goes: the kernel lists some other device in its place, and its mount
				// names no device
				Sysctl.setString(DEV + ".name", "sd9");
				Sysctl.setLong(DEV + ".id", 9);
				Sysctl.setLong(DEV + ".removable", 0);
				// A device of -1 means the mount names no device.
				Sysctl.setLong(MNT + ".device", -1);
				// The storage event is processed directly, so the sysctl values above are read
				// before the next wait.
				EventManager.processEvent(new Event(SystemEventIds.STORAGE_DEVICE_LIST_CHANGED));
				e = nextStorageEvent();
				assertEquals(-4, e.what);
				assertEquals("/removable0", e.argument);
				assertEquals(-2, nextStorageEvent().what);
				assertFalse(StorageManager.isRemovableMediaPresent());
				assertEquals(0, StorageManager.getRemovablePaths().length);
			}

			Sysctl.setString(DEV + ".name", "sd0.part0");
			Sysctl.setLong(DEV + ".id", 5);
			Sysctl.setLong(DEV + ".removable", 1);
			Sysctl.setLong(DEV + ".children", 0);
			EventManager.processEvent(new Event(SystemEventIds.STORAGE_DEVICE_LIST_CHANGED));
			assertEquals(-1, nextStorageEvent().what);
			assertTrue(StorageManager.isRemovableMediaPresent());
			// The card is inserted but not yet mounted, so no removable path is listed.
			assertEquals(0, StorageManager.getRemovablePaths().length);

			// the kernel mounts the card it was asked to
			Sysctl.setString(MNT + ".path", "/removable0");
			Sysctl.setString(MNT + ".name", "CARD");
			Sysctl.setString(MNT + ".fstype", "fatfs");
			// 5 matches the card's id set above, linking the mount to it.
			Sysctl.setLong(MNT + ".device", 5);
			EventManager.processEvent(new Event(SystemEventIds.STORAGE_MOUNT_LIST_CHANGED));
			Event e = nextStorageEvent();
			assertEquals(-3, e.what);
			assertEquals("/removable0", e.argument);
			assertEquals("/removable0", StorageManager.getRemovablePaths()[0]);
			assertEquals("CARD", StorageManager.findMountByPath("/removable0").getVolumeName());
		} finally {
			// The listener is unregistered in finally, so a failed assertion does not leave it
			// registered.
			mApp.run(new Callable() {
				public Object call() {
					StorageManager.unregisterStorageDeviceListener(mApp);
					return null;
				}
			});
		}
	}

	private Event nextStorageEvent() throws InterruptedException {
		// Returns null once TestApp.TIMEOUT passes with no storage event.
		Event e = mApp.waitForEvent(EventType.EVENT_STORAGE_DEVICE_STATE_CHANGED, TestApp.TIMEOUT);
		assertNotNull("no storage event", e);
		return e;
	}

	public void testUSBAttachEnablesEnumeration() throws Exception {
		// Enumeration is turned off first, so the wait below shows that the attach is what turned
		// it on.
		USBManager.setEnumEnabled(false);
		EventManager.processEvent(new Event(SystemEventIds.USB_STATE_CHANGED, -10));
		long end = System.currentTimeMillis() + TestApp.TIMEOUT;
		// Polls every 20 ms and fails after TestApp.TIMEOUT.
		while (!USBManager.isEnumEnabled()) {
			assertTrue("enumeration never enabled", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
