package danger.content;

import danger.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import junit.framework.TestCase;

/**
 * Checks LocalFile against java.io.File for the same path on the first filesystem root; each test
 * starts from an empty test directory, so the expected child counts are exact.
 */
public class TestLocalFile extends TestCase {

    // Directory name where test files are created.
    private static final String TEST_DIR_NAME = "_test";

    // Root directory of mounted removable filesystem.
    private File mRoot;

    // Test directory where files are created for a particular test.
    // This directory is removed and recreated on setup.
    private File mTestDir;

    /**
     * Fails the test rather than skipping when File.listRoots() returns no roots.
     */
    public void setUp() throws Exception {
        mRoot = null;
        File[] roots = File.listRoots();
        if (roots.length > 0)
            mRoot = roots[0];
        // If removable media is not mounted, it is impossible to continue.
        assertNotNull("removable media not mounted", mRoot);
        // Make a directory to hold all test files.
        mTestDir = new File(mRoot, TEST_DIR_NAME);
        // Any leftover tree from an earlier run is removed first, so createNewFile and mkdir in
        // the tests return true and getChildren sees only what the test made.
        FileUtils.rmdirs(mTestDir);
        assertFalse("unable to delete test directory", mTestDir.exists());
        // mkdir is not asserted directly; the exists() check below covers both a fresh create and
        // failure.
        mTestDir.mkdir();
        assertTrue("unable to create test directory", mTestDir.exists());
    }

    public void tearDown() throws Exception {
    }

    public void testEmptyFile() throws Exception {
        // Make up an empty file on removable storage.
        File ftest = new File(mTestDir, "test.txt");
        // createNewFile returns false if the file already exists, which setUp rules out.
        assertTrue(ftest.createNewFile());
        // Get expected absolute pathname.
        String path = ftest.getCanonicalPath();
        // Test file properties retrieved by path.
        LocalFile file = new LocalFile(path);
        // The expected path is canonical, so LocalFile must keep the path as given or resolve it
        // the same way.
        assertEquals(file.getPath(), path);
        assertEquals(file.getName(), ftest.getName());
        assertEquals(file.getSize(), 0);
        assertTrue(file.isFile());
        assertFalse(file.isDirectory());
        assertFalse(file.isHidden());
        // Compares against the filesystem's own timestamp, so LocalFile must not round or convert
        // it.
        assertEquals(file.getModifiedTime(), ftest.lastModified());
    }

    public void testFile() throws Exception {
        // Make up a file on removable storage.
        final String testdata =
            "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        File ftest = new File(mTestDir, "test.txt");
        PrintWriter pw =
            new PrintWriter(new FileOutputStream(ftest));
        pw.print(testdata);
        // Closing flushes the writer; without it the size check could see fewer than the 62
        // characters written.
        pw.close();
        // Test file properties retrieved by path.
        String path = ftest.getCanonicalPath();
        LocalFile file = new LocalFile(path);
        assertEquals(file.getPath(), path);
        assertEquals(file.getName(), ftest.getName());
        // The test data is ASCII, so 62 characters become 62 bytes and the length doubles as the
        // byte size.
        assertEquals(file.getSize(), testdata.length());
        assertTrue(file.isFile());
        assertFalse(file.isDirectory());
        assertFalse(file.isHidden());
        assertEquals(file.getModifiedTime(), ftest.lastModified());
    }
    
    public void testDir() throws Exception {
        // Make up a subdirectory on removable storage.
        File fdir = new File(mTestDir, "test");
        assertTrue(fdir.mkdir());
        // Test directory properties.
        String path = fdir.getCanonicalPath();
        LocalFile file = new LocalFile(path);
        assertEquals(file.getPath(), path);
        assertEquals(file.getName(), fdir.getName());
        // A directory is expected to report size 0, whatever the filesystem reports for it.
        assertEquals(file.getSize(), 0);
        assertFalse(file.isFile());
        assertTrue(file.isDirectory());
        assertFalse(file.isHidden());
        assertEquals(file.getModifiedTime(), fdir.lastModified());
    }

    public void testChildrenOneLevel() throws Exception {
        // Make up an empty file on removable storage.
        File ftest = new File(mTestDir, "test.txt");
        assertTrue(ftest.createNewFile());
        String path = ftest.getCanonicalPath();
        // Test getChildren.
        LocalFile dir = new LocalFile(mTestDir.getPath());
        LocalFile[] files = dir.getChildren();
        assertEquals(files.length, 1);
        // Test retrieved file properties.
        assertEquals(files[0].getPath(), path);
        assertEquals(files[0].getName(), ftest.getName());
        assertEquals(files[0].getSize(), 0);
        assertTrue(files[0].isFile());
        assertFalse(files[0].isDirectory());
        assertFalse(files[0].isHidden());
        assertEquals(files[0].getModifiedTime(), ftest.lastModified());
    }

    public void testChildrenTwoLevels() throws Exception {
        // Make up an empty dir on removable storage.
        File fdir = new File(mTestDir, "test");
        assertTrue(fdir.mkdir());
        String dpath = fdir.getPath();
        // Make up an empty file on removable storage.
        File ftest = new File(fdir, "test.txt");
        assertTrue(ftest.createNewFile());
        String fpath = ftest.getPath();
        // Test getChildren on top level directory.
        LocalFile dir = new LocalFile(mTestDir.getPath());
        LocalFile[] files = dir.getChildren();
        assertEquals(files.length, 1);
        // Test retrieved file properties.
        assertEquals(files[0].getPath(), dpath);
        assertEquals(files[0].getName(), fdir.getName());
        assertEquals(files[0].getSize(), 0);
        assertFalse(files[0].isFile());
        assertTrue(files[0].isDirectory());
        assertFalse(files[0].isHidden());
        assertEquals(files[0].getModifiedTime(), fdir.lastModified());
        // Test getChildren on the subdirectory.
        dir = new LocalFile(fdir.getPath());
        files = dir.getChildren();
        assertEquals(files.length, 1);
        // Test retrieved file properties.
        assertEquals(files[0].getPath(), fpath);
        assertEquals(files[0].getName(), ftest.getName());
        assertEquals(files[0].getSize(), 0);
        assertTrue(files[0].isFile());
        assertFalse(files[0].isDirectory());
        assertFalse(files[0].isHidden());
        assertEquals(files[0].getModifiedTime(), ftest.lastModified());
    }
}
