package danger.ui.file;

import danger.app.Event;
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
		mDir = File.createTempFile("files", "");
		mDir.delete();
		mDir.mkdir();
		new File(mDir, "a.txt").createNewFile();
	}

	private Event waitForEvent(final int type) throws InterruptedException {
		UiTestApp.waitFor("event " + type, new UiTestApp.Condition() {
			public boolean holds() {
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
				return OpenFileDialog.createAndShow(OpenFileDialog.OPEN_OPTIONS_DEFAULT, folder, null,
						new Event(mApp.getWindow(), 5101), new Event(mApp.getWindow(), 5102), null);
			}
		});
		waitInFront(d);
		return d;
	}

	/** A folder name typed into the new folder dialog is made in the folder, and reaches the app. */
	public void testNewFolderWithKeys() throws Exception {
		final NewFolderDialog d = (NewFolderDialog) mApp.run(new Callable() {
			public Object call() {
				return NewFolderDialog.createAndShow("", mDir, new Event(mApp.getWindow(), 5103),
						new Event(mApp.getWindow(), 5102), null);
			}
		});
		waitInFront(d);
		UiTestApp.type("pics");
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

	/** The open dialog is built from its resource; with no memory card it lists nothing; menu-. cancels. */
	public void testOpenWithoutCardCancels() throws Exception {
		OpenFileDialog d = (OpenFileDialog) mApp.run(new Callable() {
			public Object call() {
				return OpenFileDialog.createAndShow(OpenFileDialog.OPEN_OPTIONS_DEFAULT, mDir, null,
						new Event(mApp.getWindow(), 5101), new Event(mApp.getWindow(), 5102), null);
			}
		});
		waitInFront(d);
		assertEquals("Open", d.getOpenButton().getTitle().toString());
		assertEquals(0, d.getFileListView().itemCount());
		UiTestApp.chord(UiTestApp.KEY_MENU, '.');
		waitForEvent(5102);
		assertFalse(d.isVisible());
	}
}
