package danger.io;

import danger.app.DataStore;

import java.util.Arrays;
import java.util.Map;

import junit.framework.TestCase;

/** N1 and N2 against the loopback service stand-in. */
public class ServiceTest extends TestCase {

	private ServiceStandIn mService;

	protected void setUp() throws Exception {
		// The service is started before logging in. Login completes asynchronously, so setUp polls
		// for up to 15 s rather than checking once.
		mService = StandIns.service();
		Service.login((short) 1, "desktop-user", "secret", null);
		assertTrue("logged in", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				return Service.isLoggedIn();
			}
		}, 15000));
	}

	/**
	 * N1: started with a window-less application in front (StandIns), the service connects,
	 * redirects, checks identity, logs in, sends the drop box; a ping is answered.
	 */
	public void testLoginAndPing() throws Exception {
		assertNull(TestApp.get().getFrontScreenWindow());
		assertEquals("desktop-user", mService.getLoggedInUser());
		// The count is taken before the ping, so a pong counted earlier cannot satisfy the wait.
		final int pongs = mService.getPongCount();
		mService.ping();
		assertTrue("pong", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				return mService.getPongCount() > pongs;
			}
		}, 5000));
	}

	/** A transaction that gives records new UIDs reads back as it was written. */
	public void testUidUpdateReadsBack() throws Exception {
		BackingStoreTransaction t = new BackingStoreTransaction();
		t.setDBName("n2sync");
		t.setCommand(BackingStoreTransaction.EVENT_BACKINGSTORE_UPDATE_UID);
		// Negative UIDs are local ones, and the new UIDs replace them. Both arrays must come back
		// in the same order.
		t.setUIDs(new int[] { -5, -6 });
		t.setNewUIDs(new int[] { 40, 41 });
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		t.writeToStream(new ObjectOutputStream(bytes));

		BackingStoreTransaction r = new BackingStoreTransaction();
		// The reader is given the writer's class version, so it parses the layout that
		// writeToStream produced.
		r.readFromStream(new ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())),
			t.getClassVersion());
		assertEquals("n2sync", r.getDBName());
		assertTrue(Arrays.equals(new int[] { -5, -6 }, r.getUIDs()));
		assertTrue(Arrays.equals(new int[] { 40, 41 }, r.mNewUIDs));
	}

	/** N2: a record added to an auto-synced DataStore reaches the service, is confirmed and comes back. */
	public void testDataStoreSync() throws Exception {
		final byte[] data = "n2 record".getBytes();
		final DataStore ds = DataStore.createDataStore("n2sync", true, true);
		ds.addRecord(data);
		// The record is already in the store before auto sync is allowed and started.
		DataStore.allowAutoSyncToService(true);
		DataStore.autoSyncToService();

		assertTrue("stored by the service", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				Map m = mService.getRecords("n2sync");
				// Exactly one record is expected, with identical bytes. A duplicate send would
				// make the size 2 and fail.
				return m != null && m.size() == 1 && Arrays.equals(data, (byte[]) m.values().iterator().next());
			}
		}, 10000));
		// the response confirms the record: its local negative uid turns positive
		assertTrue("confirmed", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				// Record 0 is the one added above. A positive UID means the service's response was
				// applied.
				return ds.getRecordUID(0) > 0;
			}
		}, 10000));

		// retrieve it as the system app's auto sync does: the copy is added back
		BackingStoreTransaction get = new BackingStoreTransaction();
		get.setDBName("n2sync");
		get.setCommand(BackingStoreTransaction.EVENT_BACKINGSTORE_RETRIEVE);
		Service.send(get);
		assertTrue("came back", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				// Retrieving adds the service's copy next to the original: 1 record becomes 2, and
				// the copy is at index 1.
				return ds.getRecordCount() == 2 && Arrays.equals(data, ds.getRecordData(1));
			}
		}, 10000));
	}
}
