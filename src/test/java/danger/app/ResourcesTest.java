package danger.app;

import danger.internal.StyleResources;
import danger.system.PreferencesResources;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;

import java.io.ByteArrayInputStream;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A4: an application's own resource database (packed as the desktop packs app rdbs), linked by
 * sort() ahead of the system one: strings, ints, arrays, bitmaps, a menu, a dialog and an alert
 * decoded from it, and ids it lacks resolving to the system rdb.
 */
public class ResourcesTest extends TestCase {

	/**
	 * Each line is type, id, value; a line led by a number gives the type as a number and the
	 * bytes in little-endian hex. Strings 10 to 12 are the titles and message the menu, dialog and
	 * alert point to.
	 */
	private static final String LISTING =
			"string 10 Greetings\n"
			+ "string 11 Say hello\n"
			+ "string 12 Hello there\n"
			+ "string -1007 en_US\n"
			+ "int 20 1234\n"
			+ "array 30 one|two|three\n"
			+ "bitmap 40 7x5\n"
			// menu: header of 16 (size, flags SHOW_TITLE, max item id 3, title 10), then one
			// item of 16 (size, flags, shortcut 'h', item id 3, title 11, event type 500)
			+ "7 50 10000000" + "01000000" + "03000000" + "0a000000"
			+ "1000000000680300" + "0b000000" + "f4010000\n"
			// dialog: size 16, modality 0, max control id 0, focus count 0, title 12; no controls
			+ "10 60 1000000000000000000000000c000000\n"
			// alert: size 12, title 10, message 12; no buttons
			+ "9 70 0c0000000a0000000c000000\n";

	private TestApp mApp;
	private ResourceDatabase mDB;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
		TreeMap types = (TreeMap) DesktopResourceDatabase.parse(
				new ByteArrayInputStream(LISTING.getBytes("UTF-8"))).elementAt(0);
		// Element 0 of parse's result holds the type map, packed into the bytes an app rdb has.
		mDB = new DesktopResourceDatabase(DesktopResourceDatabase.pack(types)).sort();
	}

	public void testAppResources() throws Exception {
		assertEquals("Greetings", mDB.getString(10));
		assertEquals(1234, mDB.getInt(20));
		String[] a = mDB.getStringArray(30);
		assertEquals(3, a.length);
		assertEquals("three", a[2]);
		Bitmap b = mDB.getBitmap(40);
		assertEquals(7, b.getWidth());
		assertEquals(5, b.getHeight());
		// what the app rdb lacks comes from the system one (Style's system string)
		assertNotNull(ResourceDatabase.getSysString(StyleResources.ID_WIDGET_STYLE));
		assertEquals(ResourceDatabase.getSysString(StyleResources.ID_WIDGET_STYLE), mDB.getString(StyleResources.ID_WIDGET_STYLE));
		assertEquals(ResourceDatabase.getSysInt(PreferencesResources.ID_LOW_BATTERY_WARNING_THRESHOLD), mDB.getInt(PreferencesResources.ID_LOW_BATTERY_WARNING_THRESHOLD));
		// An id found in neither database gives null.
		assertNull(mDB.getString(999));

		// Menus, dialogs and alerts are built on the app's thread, with the test app passed in.
		Object[] ui = (Object[]) mApp.run(new Callable() {
			public Object call() {
				return new Object[] { mDB.getMenu(50, mApp), mDB.getDialog(60, mApp), mDB.getAlert(70, mApp) };
			}
		});
		Menu menu = (Menu) ui[0];
		assertEquals(1, menu.itemCount());
		MenuItem item = menu.getItem(0);
		assertEquals("Say hello", item.getTitle());
		assertEquals(500, item.getEvent().type);
		// The item's event carries the item id, 3, as its data.
		assertEquals(3, item.getEvent().data);
		assertEquals("Hello there", ((DialogWindow) ui[1]).getTitle());
		AlertWindow alert = (AlertWindow) ui[2];
		assertEquals("Hello there", alert.getMessage());
	}
}
