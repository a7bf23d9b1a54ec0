package danger.app;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * A5: an application keeps records in its DataStore (DataRecord rows read back through
 * DataRecordReader), settings in a SettingsDB and categories in a CategoryDB; the stores are
 * flattened through the AppImpl streams and recovered from them as after a reboot.
 */
public class DataStoreTest extends TestCase {

	private TestApp mApp;

	protected void setUp() throws Exception {
		mApp = TestApp.get();
	}

	public void testStoreFlattenRecover() throws Exception {
		final String full = TestApp.class.getName() + ":a5";
		mApp.run(new Callable() {
			public Object call() throws Exception {
				DataStore ds = DataStore.createDataStore("a5");
				assertEquals(full, ds.getFullName());
				// rows are typed: row 0 and 2 strings, row 1 ints
				DataRecord r = new DataRecord(3);
				r.putString(0, 0, "Ada");
				r.putInt(1, 0, 1815);
				r.putString(2, 1, "Lovelace");
				r.putString(0, 0, "Augusta Ada");
				int uid = ds.addRecord(r.mData);
				assertEquals(0, ds.getRecordIndexByUID(uid));

				SettingsDB settings = new SettingsDB("a5-settings");
				settings.setIntValue("volume", 7);
				settings.setStringValue("name", "desk");
				settings.setIntValue("volume", 8);
				assertEquals(2, settings.getNumEntries());

				CategoryDB cats = new CategoryDB("a5-cats");
				int work = cats.addCategory("Work");
				assertEquals(work, cats.getCategoryID(cats.find("Work")));
				assertEquals("Work", cats.getCategoryByID(work));
				return null;
			}
		});

		DataStore.flattenStores();
		DataStore ds = DataStore.findDataStore(full, true);
		DataStore.deleteLocalDataStore(ds);
		assertNull(DataStore.findDataStore(full, true));

		// recovery hands back the flattened stores; the one gone from the list comes back whole
		DataStore.recoverDataStores();
		DataStore back = DataStore.findDataStore(full, true);
		assertNotNull(back);
		assertNotSame(ds, back);
		assertEquals(1, back.getRecordCount());
		byte[] data = back.getRecordData(0);
		assertEquals("Augusta Ada", DataRecordReader.getString(data, 0, 0));
		assertEquals(1815, DataRecordReader.getInt(data, 1, 0));
		assertEquals("", DataRecordReader.getString(data, 2, 0));
		assertEquals("Lovelace", DataRecordReader.getString(data, 2, 1));

		Object[] values = (Object[]) mApp.run(new Callable() {
			public Object call() throws Exception {
				SettingsDB settings = new SettingsDB("a5-settings");
				try {
					settings.getIntValue("none");
					fail("a key never set is not found");
				} catch (SettingsDBException e) {
				}
				return new Object[] { new Integer(settings.getIntValue("volume")),
						settings.getStringValue("name") };
			}
		});
		assertEquals(new Integer(8), values[0]);
		assertEquals("desk", values[1]);
	}
}
