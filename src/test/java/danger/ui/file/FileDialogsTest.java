package danger.ui.file;

import danger.app.Event;
import danger.app.SystemEventIds;
import danger.storage.StorageManager;
import danger.system.Sysctl;
import danger.ui.AlertWindow;
import danger.ui.EventManager;
import danger.ui.UiTestApp;

import java.io.File;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * U15: the file dialogs built from their resources over a temp folder, driven through the
 * keyboard path (the back button is their done button).
 */
public class FileDialogsTest extends TestCase {

	private UiTestApp mApp;
	private File mDir;

	protected void setUp() throws Exception {
		mApp = UiTestApp.start();
		// Deleting the temp file and making a folder in its place gives a fresh folder with a
		// unique name.
		mDir = File.createTempFile("files", "");
		mDir.delete();
		mDir.mkdir();
		// The one file that the open and replace tests expect to find.
		new File(mDir, "a.txt").createNewFile();
	}

	private Event waitForEvent(final int type) throws InterruptedException {
		UiTestApp.waitFor("event " + type, new UiTestApp.Condition() {
			public boolean holds() {
				// Only the last recorded event counts; an event of this type followed by any other
				// does not match.
				return !mApp.getWindow().mEvents.isEmpty()
						&& ((Event) mApp.getWindow().mEvents.lastElement()).type == type;
			}
		});
		return (Event) mApp.getWindow().mEvents.lastElement();
	}

	private void waitInFront(final Object dialog) throws InterruptedException {
		UiTestApp.waitFor("dialog in front", new UiTestApp.Condition() {
			public boolean holds() {
				return mApp.getFrontWindow() == dialog;
			}
		});
	}

	private OpenFileDialog open(final File folder) throws Exception {
		OpenFileDialog d = (OpenFileDialog) mApp.run(new Callable() {
			public Object call() {
				// The tests read 5101 back with the chosen file and 5102 on cancel.
				return OpenFileDialog.createAndShow(OpenFileDialog.OPEN_OPTIONS_DEFAULT, folder, null,
						new Event(mApp.getWindow(), 5101), new Event(mApp.getWindow(), 5102), null);
			}
		});
		// Keys are sent only after the dialog is in front, so they reach the dialog and not the
		// screen window.
		waitInFront(d);
		return d;
	}

	/** A folder name typed into the new folder dialog is made in the folder, and reaches the app. */
	public void testNewFolderWithKeys() throws Exception {
		final NewFolderDialog d = (NewFolderDialog) mApp.run(new Callable() {
			public Object call() {
				// 5103 keeps the folder event apart from the file events.
				return NewFolderDialog.createAndShow("", mDir, new Event(mApp.getWindow(), 5103),
						new Event(mApp.getWindow(), 5102), null);
			}
		});
		waitInFront(d);
		UiTestApp.type("pics");
		// Back is pressed only once the field shows all four letters, so the folder gets the whole
		// name.
		UiTestApp.waitFor("name typed", new UiTestApp.Condition() {
			public boolean holds() {
				return "pics".equals(d.getFolderNameTextField().getText());
			}
		});
		UiTestApp.key(UiTestApp.KEY_BACK);
		Event e = waitForEvent(5103);
		assertEquals(new File(mDir, "pics"), e.argument);
		assertTrue(new File(mDir, "pics").isDirectory());
		assertFalse(d.isVisible());
	}

	/** The save dialog in the folder, of the name given and the default extension txt. */
	private SaveFileDialog save(final String name) throws Exception {
		SaveFileDialog d = (SaveFileDialog) mApp.run(new Callable() {
			public Object call() {
				return SaveFileDialog.createAndShow(name, "txt", SaveFileDialog.SAVE_OPTIONS_DEFAULT,
						mDir, null, new Event(mApp.getWindow(), 5101), new Event(mApp.getWindow(), 5102), null);
			}
		});
		waitInFront(d);
		return d;
	}

	/**
	 * The kernel lists a removable device and its mount at the folder (as in StorageTest); a card
	 * the device booted with, mounted at /removable0, moves to the folder.
	 */
	private void mountCard() throws InterruptedException {
		// Id 5 matches the mount's device at m0, which ties the mount to this removable device.
		Sysctl.setString("sys.bio.devices.sd0p0.name", "sd0.part0");
		Sysctl.setLong("sys.bio.devices.sd0p0.id", 5);
		Sysctl.setLong("sys.bio.devices.sd0p0.removable", 1);
		Sysctl.setLong("sys.bio.devices.sd0p0.children", 0);
		// The change event goes out only after every key of the device is set.
		EventManager.processEvent(new Event(SystemEventIds.STORAGE_DEVICE_LIST_CHANGED));
		UiTestApp.waitFor("card inserted", new UiTestApp.Condition() {
			public boolean holds() {
				return StorageManager.isRemovableMediaPresent();
			}
		});
		// The mount path is the temp folder, so the dialogs on the card see a.txt.
		Sysctl.setString("sys.fsil.mounts.m0.path", mDir.getPath());
		Sysctl.setString("sys.fsil.mounts.m0.name", "CARD");
		Sysctl.setString("sys.fsil.mounts.m0.fstype", "fatfs");
		Sysctl.setLong("sys.fsil.mounts.m0.device", 5);
		EventManager.processEvent(new Event(SystemEventIds.STORAGE_MOUNT_LIST_CHANGED));
		UiTestApp.waitFor("card mounted", new UiTestApp.Condition() {
			public boolean holds() {
				String[] paths = StorageManager.getRemovablePaths();
				// Exactly one removable path, and it must be the folder.
				return paths.length == 1 && paths[0].equals(mDir.getPath());
			}
		});
	}

	/** The card goes: the kernel lists some other device in its place. */
	private void removeCard() throws InterruptedException {
		// The same sd0p0 entry is overwritten with a device that is not removable; the m0 mount
		// keys are left as they were.
		Sysctl.setString("sys.bio.devices.sd0p0.name", "sd9");
		Sysctl.setLong("sys.bio.devices.sd0p0.id", 9);
		Sysctl.setLong("sys.bio.devices.sd0p0.removable", 0);
		EventManager.processEvent(new Event(SystemEventIds.STORAGE_DEVICE_LIST_CHANGED));
		UiTestApp.waitFor("card removed", new UiTestApp.Condition() {
			public boolean holds() {
				return !StorageManager.isRemovableMediaPresent();
			}
		});
	}

	/** With the folder mounted as the card, the open dialog lists its file; picking it opens it. */
	public void testOpenPicksFileOnCard() throws Exception {
		mountCard();
		// removeCard() runs even on failure, so the next test does not start with the card
		// present.
		try {
			final OpenFileDialog d = open(mDir);
			UiTestApp.waitFor("file listed", new UiTestApp.Condition() {
				public boolean holds() {
					return d.getFileListView().itemCount() == 1;
				}
			});
			// The wheel picks the one listed file.
			UiTestApp.key(UiTestApp.KEY_WHEEL);
			assertEquals(new File(mDir, "a.txt"), waitForEvent(5101).argument);
			assertFalse(d.isVisible());
		} finally {
			removeCard();
		}
	}

	/** The save dialog on the card: the name given gets the default extension, in the folder. */
	public void testSaveAddsExtension() throws Exception {
		mountCard();
		try {
			// The name is given without an extension.
			SaveFileDialog d = save("notes");
			UiTestApp.key(UiTestApp.KEY_BACK);
			assertEquals(new File(mDir, "notes.txt"), waitForEvent(5101).argument);
			assertFalse(d.isVisible());
		} finally {
			removeCard();
		}
	}

	/** Saving over a file that is there asks first; Replace (the back button) saves with that file. */
	public void testSaveOverFileAsksToReplace() throws Exception {
		mountCard();
		try {
			SaveFileDialog d = save("a");
			// Back on a name that already exists raises the alert instead of sending the event.
			UiTestApp.key(UiTestApp.KEY_BACK);
			UiTestApp.waitFor("the replace alert", new UiTestApp.Condition() {
				public boolean holds() {
					return mApp.getFrontWindow() instanceof AlertWindow;
				}
			});
			AlertWindow alert = (AlertWindow) mApp.getFrontWindow();
			assertEquals("A file named \"a.txt\" already exists. Replace it?", alert.getMessage());
			// Nothing reaches the application while the alert is waiting.
			assertTrue(mApp.getWindow().mEvents.isEmpty());
			UiTestApp.key(UiTestApp.KEY_BACK);
			assertEquals(new File(mDir, "a.txt"), waitForEvent(5101).argument);
			assertFalse(d.isVisible());
		} finally {
			removeCard();
		}
	}

	/** The open dialog is built from its resource; with no memory card it lists nothing; menu-. cancels. */
	public void testOpenWithoutCardCancels() throws Exception {
		// the card the device booted with goes
		removeCard();
		OpenFileDialog d = open(mDir);
		assertEquals("Open", d.getOpenButton().getTitle().toString());
		assertEquals(0, d.getFileListView().itemCount());
		// '.' is typed while the menu key is held.
		UiTestApp.chord(UiTestApp.KEY_MENU, '.');
		waitForEvent(5102);
		assertFalse(d.isVisible());
	}
}
