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
		// A store's full name is its owning app's class name, a colon, then the short name.
		final String full = TestApp.class.getName() + ":a5";
		mApp.run(new Callable() {
			public Object call() throws Exception {
				DataStore ds = DataStore.createDataStore("a5");
				assertEquals(full, ds.getFullName());
				// rows are typed: row 0 and 2 strings, row 1 ints
				DataRecord r = new DataRecord(3);
				r.putString(0, 0, "Ada");
				r.putInt(1, 0, 1815);
				// Row 2 is written only at index 1; its index 0 reads back as an empty string.
				r.putString(2, 1, "Lovelace");
				// A second put to row 0, index 0 replaces the first string.
				r.putString(0, 0, "Augusta Ada");
				int uid = ds.addRecord(r.mData);
				assertEquals(0, ds.getRecordIndexByUID(uid));

				SettingsDB settings = new SettingsDB("a5-settings");
				settings.setIntValue("volume", 7);
				settings.setStringValue("name", "desk");
				// Setting "volume" again replaces its value, so two entries remain, not three.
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
		// Deleting the local store drops it from the list; the flattened copy written just before
		// remains.
		DataStore.deleteLocalDataStore(ds);
		assertNull(DataStore.findDataStore(full, true));

		// recovery hands back the flattened stores; the one gone from the list comes back whole
		DataStore.recoverDataStores();
		DataStore back = DataStore.findDataStore(full, true);
		assertNotNull(back);
		// Recovery builds a new object from the flattened bytes instead of reviving the deleted
		// one.
		assertNotSame(ds, back);
		assertEquals(1, back.getRecordCount());
		byte[] data = back.getRecordData(0);
		assertEquals("Augusta Ada", DataRecordReader.getString(data, 0, 0));
		assertEquals(1815, DataRecordReader.getInt(data, 1, 0));
		assertEquals("", DataRecordReader.getString(data, 2, 0));
		assertEquals("Lovelace", DataRecordReader.getString(data, 2, 1));

		Object[] values = (Object[]) mApp.run(new Callable() {
			public Object call() throws Exception {
				// A new SettingsDB of the same name sees the values set earlier; a key never set
				// throws SettingsDBException rather than giving a default.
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
	/** A record inserted in front of one that was changed and sent keeps no flag of it. */
	public void testInsertedRecordStartsClean() throws Exception {
		mApp.run(new Callable() {
			public Object call() throws Exception {
				DataStore ds = DataStore.createDataStore("a5-insert");
				ds.addRecord(new byte[] { 1 });
				ds.addRecord(new byte[] { 2 });
				ds.setRecordData(0, new byte[] { 3 });
				// Record 0 is marked as awaiting confirmation, so the insert at 0 below must not
				// pass that flag on to the new record.
				ds.autoSyncWaitForConfirm(0, true);
				assertEquals(0, ds.insertRecord(new byte[] { 4 }, 0));
				assertEquals(4, ds.getRecordData(0)[0]);
				assertFalse("a new record is not modified", ds.isRecordDirty(0));
				assertFalse("a new record awaits no confirmation", ds.autoSyncWaitForConfirm(0));
				assertEquals(3, ds.getRecordData(1)[0]);
				assertTrue(ds.isRecordDirty(1));
				assertTrue(ds.autoSyncWaitForConfirm(1));
				return null;
			}
		});
	}

	/** A key of MAX_KEY_LENGTH (128) chars is stored, found and read back beside others. */
	public void testLongestKey() throws Exception {
		mApp.run(new Callable() {
			public Object call() throws Exception {
				StringBuffer b = new StringBuffer();
				while (b.length() < SettingsDB.MAX_KEY_LENGTH)
					b.append('k');
				String key = b.toString();
				SettingsDB settings = new SettingsDB("a5-longkey");
				settings.setIntValue(key, 3);
				settings.setStringValue("a", "first");
				settings.setStringValue("z", "last");
				assertEquals(3, settings.getIntValue(key));
				assertEquals(key, settings.getKey(settings.find(key)));
				assertEquals("first", settings.getStringValue("a"));
				assertEquals("last", settings.getStringValue("z"));
				return null;
			}
		});
	}
}
