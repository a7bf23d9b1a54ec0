/*
 * Runs a MIDlet's file work against the card on the booted desktop device and checks the results
 * from the test thread. Each test starts a prompt answerer for "Allow file access?" and hands its
 * work to ConnectorTest.runInMIDletThread, which waits for that work's thread and rethrows what it
 * threw. The work stores its findings in static fields, which the test asserts only after that
 * call returns. A finally block stops the answerer and deletes the host copy of the file, so a
 * failed run leaves nothing on the card.
 */
package javax.microedition.io.file;

import danger.storage.StorageManager;
import danger.system.DesktopDevice;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.Connector;
import javax.microedition.io.ConnectorTest;

import junit.framework.TestCase;

/**
 * M6: on the booted device the card (the host folder /removable0) is a root; a MIDlet's
 * FileConnection creates, writes, lists, reads back and deletes a file on it, reads the card's
 * sizes in bytes, and a path outside the roots is refused.
 */
public class FileConnectionTest extends TestCase {

    /**
     * Host folder behind the card root; both tests skip their checks when it is not a directory.
     */
    private static final File CARD = new File("/removable0");
    private static final String NAME = "m6-test.txt";

    /**
     * Written by the MIDlet's thread and read by the test thread once runInMIDletThread has seen
     * that thread finish.
     */
    static List sRoots, sListed;
    static String sRead;
    static boolean sGone, sRefused;
    static long sTotal, sUsed, sAvailableBefore, sAvailableAfter;

    protected void setUp() throws Exception {
        DesktopDevice.boot();
    }

    public void testFileOnTheCard() throws Exception {
        // The single assertion ties the missing folder to an empty list of removable paths.
        if (!CARD.isDirectory()) {
            // a host where the folder cannot be made: the device booted without a card
            assertEquals(0, StorageManager.getRemovablePaths().length);
            return;
        }
        // Started before the MIDlet work, so the prompt raised by the first Connector.open is
        // answered; interrupted in finally so it stops on failure too.
        Thread prompts = ConnectorTest.answerPrompts("Allow file access?");
        try {
            ConnectorTest.runInMIDletThread("files", new Runnable() {
                public void run() {
                    try {
                        sRoots = Collections.list(FileSystemRegistry.listRoots());
                        FileConnection f = (FileConnection) Connector.open("file:///removable0/" + NAME);
                        f.create();
                        OutputStream out = f.openOutputStream();
                        out.write("on the card".getBytes("UTF-8"));
                        out.close();
                        // A URL ending in '/' names the card's folder itself, which gives list and
                        // the size queries.
                        FileConnection dir = (FileConnection) Connector.open("file:///removable0/");
                        sListed = Collections.list(dir.list());
                        sTotal = dir.totalSize();
                        // availableSize is read on both sides of usedSize so the final assertions
                        // can bound usedSize even when free space moves between the calls.
                        sAvailableBefore = dir.availableSize();
                        sUsed = dir.usedSize();
                        sAvailableAfter = dir.availableSize();
                        dir.close();
                        InputStream in = f.openInputStream();
                        byte[] b = new byte[64];
                        // The string uses the count the single read returned; the 11 bytes of "on
                        // the card" fit the 64-byte buffer.
                        sRead = new String(b, 0, in.read(b), "UTF-8");
                        in.close();
                        f.delete();
                        // exists is asked on the same connection right after delete, and must now
                        // be false.
                        sGone = !f.exists();
                        f.close();
                        try {
                            // /tmp is not under a root, so the open must throw SecurityException;
                            // if it returns, sRefused stays false and the test fails.
                            Connector.open("file:///tmp/" + NAME);
                        } catch (SecurityException expected) {
                            sRefused = true;
                        }
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } finally {
            prompts.interrupt();
            new File(CARD, NAME).delete();
        }
        // listRoots gives exactly one entry, the card, written with a trailing '/'.
        assertEquals(Collections.singletonList("removable0/"), sRoots);
        assertTrue(sListed.contains(NAME));
        assertEquals("on the card", sRead);
        assertTrue(sGone);
        assertFalse(new File(CARD, NAME).exists());
        assertTrue(sRefused);
        // Total size is the host's total space in whole KiB, rounded down: 10,000 bytes gives
        // 10000 / 1024 = 9, then 9 * 1024 = 9216.
        assertEquals(CARD.getTotalSpace() / 1024 * 1024, sTotal);
        assertTrue(sAvailableBefore > 0 && sAvailableBefore <= sTotal);
        // other writers may change the free space between the calls
        assertTrue(sUsed >= sTotal - Math.max(sAvailableBefore, sAvailableAfter));
        // With total 1000 and free space 300 then 280, used must lie between 1000 - 300 = 700 and
        // 1000 - 280 = 720.
        assertTrue(sUsed <= sTotal - Math.min(sAvailableBefore, sAvailableAfter));
    }

    /** A '+' in a file's URL is part of its name. */
    public void testPlusInFileName() throws Exception {
        if (!CARD.isDirectory()) {
            return;
        }
        final String name = "m6+plus.txt";
        Thread prompts = ConnectorTest.answerPrompts("Allow file access?");
        try {
            ConnectorTest.runInMIDletThread("files", new Runnable() {
                public void run() {
                    try {
                        FileConnection f = (FileConnection) Connector.open("file:///removable0/" + name);
                        f.create();
                        f.close();
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Checked on the host: the file must exist under the literal name with '+'.
            assertTrue(new File(CARD, name).exists());
        } finally {
            prompts.interrupt();
            new File(CARD, name).delete();
            // The name with a space in place of the '+' is also removed, so neither spelling
            // survives a run.
            new File(CARD, "m6 plus.txt").delete();
        }
    }
}
