/*
 * Drives a MIDlet's record stores on the booted device. setUp readies the device in a fixed order:
 * boot, a front app, the service, a login, then a wait for the auto sync. Each test runs its work
 * inside LauncherTest.runInMIDlet, wrapping RecordStoreException in RuntimeException because
 * Runnable.run cannot throw it. exercise walks one store through its life: a missing open, adds,
 * reads, a live filtered and sorted enumeration, a set, a delete, the listener's log, a reopen and
 * a final delete.
 */
package javax.microedition.rms;

import danger.app.Application;
import danger.io.Service;
import danger.midlet.LauncherTest;
import danger.system.DesktopDevice;
import danger.system.SysApp;

import java.util.Vector;

import junit.framework.TestCase;

/**
 * M4: a MIDlet's record store on the booted device: add, get, set, delete, an enumeration with a
 * filter and a comparator that follows later changes, and the listener's calls.
 */
public class RecordStoreTest extends TestCase {

    protected void setUp() throws Exception {
        DesktopDevice.boot();
        // a first boot opens no record store until the auto sync from the service is done
        LauncherTest.helloInFront();
        // The service is started before the login, which sends the waiting auto sync request.
        DesktopDevice.startService();
        // a new device stays offline until the user signs in; the auto sync request waits in the
        // drop box and goes out in the drop-box resync after the login
        Service.login((short) 1, "desktop-user", "secret", null);
        LauncherTest.waitFor("the auto sync", new LauncherTest.Condition() {
            public boolean holds() { return SysApp.hasAutoSynced(); }
        });
    }

    /**
     * Decodes a record's bytes with the platform's default charset.
     */
    private static String text(RecordStore rs, int id) throws RecordStoreException {
        return new String(rs.getRecord(id));
    }

    public void testRecordsInAMIDletsStore() throws Exception {
        LauncherTest.runInMIDlet("rms", new Runnable() {
            public void run() {
                try {
                    exercise();
                } catch (RecordStoreException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** An application's closed stores are all deleted with it. */
    public void testDeleteAllStoresOfAnApp() throws Exception {
        LauncherTest.runInMIDlet("rms-delete", new Runnable() {
            public void run() {
                try {
                    // Each store is created and closed at once, so deleteAllRecordStoresFor finds
                    // two closed stores.
                    RecordStore.openRecordStore("one", true).closeRecordStore();
                    RecordStore.openRecordStore("two", true).closeRecordStore();
                    RecordStore.deleteAllRecordStoresFor(Application.getCurrentApp());
                    for (String name : new String[] { "one", "two" }) {
                        try {
                            // Opening with createIfNecessary false must throw
                            // RecordStoreNotFoundException for each deleted name.
                            RecordStore.openRecordStore(name, false);
                            fail("opened a deleted store");
                        } catch (RecordStoreNotFoundException expected) {
                        }
                    }
                } catch (RecordStoreException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** An enumeration rebuilt after deletes steps back from within its shorter list. */
    public void testRebuildAfterDeletes() throws Exception {
        LauncherTest.runInMIDlet("rms-walk", new Runnable() {
            public void run() {
                try {
                    RecordStore rs = RecordStore.openRecordStore("walk", true);
                    for (int i = 0; i < 4; i++)
                        rs.addRecord(new byte[] { (byte) i }, 0, 1);
                    // No filter, no comparator and no updating: the enumeration changes only on
                    // rebuild.
                    RecordEnumeration e = rs.enumerateRecords(null, null, false);
                    int[] ids = new int[4];
                    // Reads all four ids, leaving the enumeration past its last entry.
                    for (int i = 0; i < 4; i++)
                        ids[i] = e.nextRecordId();
                    rs.deleteRecord(ids[2]);
                    rs.deleteRecord(ids[3]);
                    // After rebuild only ids[0] and ids[1] remain; the assertion expects stepping
                    // back to give ids[0].
                    e.rebuild();
                    assertEquals(ids[0], e.previousRecordId());
                    e.destroy();
                    rs.closeRecordStore();
                    // Closed first, then deleted, so the store does not outlast the test.
                    RecordStore.deleteRecordStore("walk");
                } catch (RecordStoreException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    static void exercise() throws RecordStoreException {
        try {
            // The store must not exist yet; the open below with createIfNecessary true makes it.
            RecordStore.openRecordStore("scores", false);
            fail("opened a store that does not exist");
        } catch (RecordStoreNotFoundException expected) {
        }
        RecordStore rs = RecordStore.openRecordStore("scores", true);
        final Vector calls = new Vector();
        // The listener logs each call in order, checked in full before the store is closed.
        rs.addRecordListener(new RecordListener() {
            public void recordAdded(RecordStore s, int id) { calls.addElement("add " + id); }
            public void recordChanged(RecordStore s, int id) { calls.addElement("set " + id); }
            public void recordDeleted(RecordStore s, int id) { calls.addElement("del " + id); }
        });
        int a = rs.addRecord("pear".getBytes(), 0, 4);
        // Offset 1 and length 5 take "apple" out of "xappley", so the stored record is 5 bytes.
        int b = rs.addRecord("xappley".getBytes(), 1, 5);
        int c = rs.addRecord("fig".getBytes(), 0, 3);
        // Record ids start at 1 and rise by one per add: a = 1, b = 2, c = 3.
        assertEquals(1, a);
        assertEquals(a + 1, b);
        assertEquals(3, rs.getNumRecords());
        assertEquals("apple", text(rs, b));
        assertEquals(5, rs.getRecordSize(b));

        // records whose text holds a 'p', in text order; the enumeration follows changes
        RecordEnumeration e = rs.enumerateRecords(new RecordFilter() {
            // "pear" and "apple" hold a 'p' and "fig" does not, so two records match; "apple"
            // sorts before "pear".
            public boolean matches(byte[] r) { return new String(r).indexOf('p') >= 0; }
        }, new RecordComparator() {
            public int compare(byte[] r1, byte[] r2) {
                int d = new String(r1).compareTo(new String(r2));
                return d < 0 ? PRECEDES : d > 0 ? FOLLOWS : EQUIVALENT;
            }
        }, true);
        assertEquals(2, e.numRecords());
        assertEquals(b, e.nextRecordId());
        assertEquals("pear", new String(e.nextRecord()));
        assertFalse(e.hasNextElement());

        // "grape" now holds a 'p', giving three matches in the order apple, grape, pear.
        rs.setRecord(c, "grape".getBytes(), 0, 5);
        assertEquals("grape", text(rs, c));
        e.reset();
        assertEquals(3, e.numRecords());
        assertEquals(b, e.nextRecordId());
        assertEquals(c, e.nextRecordId());

        rs.deleteRecord(b);
        assertEquals(2, rs.getNumRecords());
        try {
            rs.getRecord(b);
            fail("read a deleted record");
        } catch (InvalidRecordIDException expected) {
        }
        // Ids are not reused after a delete: the next id stays c + 1 = 4.
        assertEquals(c + 1, rs.getNextRecordID());
        // Three adds, the change of record 3 and the delete of record 2, in that order.
        assertEquals("[add 1, add 2, add 3, set 3, del 2]", calls.toString());
        e.destroy();
        rs.closeRecordStore();

        // the records outlive the open store
        rs = RecordStore.openRecordStore("scores", false);
        assertEquals("pear", text(rs, a));
        assertEquals("grape", text(rs, c));
        rs.closeRecordStore();
        // The closed handle must throw RecordStoreNotOpenException, not answer a count.
        try {
            rs.getNumRecords();
            fail("used a closed store");
        } catch (RecordStoreNotOpenException expected) {
        }
        RecordStore.deleteRecordStore("scores");
        try {
            RecordStore.openRecordStore("scores", false);
            fail("opened a deleted store");
        } catch (RecordStoreNotFoundException expected) {
        }
    }
}
