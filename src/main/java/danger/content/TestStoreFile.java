package danger.content;

import danger.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import junit.framework.TestCase;

// Local content store test
// ------------------------
// Creates files on removable storage, puts them into the Store through
// StoreFile and verifies them with query-by-ID, query-by-path and
// getChildren.

public class TestStoreFile extends TestCase {

    // Directory name where test files are created.
    private static final String TEST_DIR_NAME = "_test";

    // Root directory of mounted removable filesystem.
    private File mRoot;

    // Test directory where files are created for a particular test.
    // This directory is removed and recreated on setup.
    private File mTestDir;

    /**
     * The store row for the test directory is recreated and emptied on every run, alongside the
     * file tree, so store contents and disk agree.
     */
    public void setUp() throws Exception {
        // The markers set off setup output from test output in the log.
        ContentManager.log.debug("- - - - - - TEST SETUP START");
        mRoot = null;
        File[] roots = File.listRoots();
        if (roots.length > 0)
            mRoot = roots[0];
        // If removable media is not mounted, it is impossible to continue.
        assertNotNull("removable media not mounted", mRoot);
        // Disable ContentManager notifications for the duration of the test.
        ContentManager.setNotifyEnabled(false);
        // Flush the PathCache.
        PathCache.clear();
        // Make a directory to hold all test files.
        mTestDir = new File(mRoot, TEST_DIR_NAME);
        FileUtils.rmdirs(mTestDir);
        assertFalse("unable to delete test directory", mTestDir.exists());
        mTestDir.mkdir();
        assertTrue("unable to create test directory", mTestDir.exists());
        // Completely reset the test store directory.
        String sdbFileName = "/removable0/db/metadata.db";
        Connection c;
        c = DriverManager.getConnection("jdbc:sqlite:" + sdbFileName);
        PreparedStatement st = null;
        try {
            // Deleting and reinserting the '_test' row under parent 2 gives it a new id on each
            // run.
            st = c.prepareStatement("DELETE FROM objects" +
                                    " WHERE name = '_test' AND parent_id = 2;");
            st.executeUpdate();
            try {
                // Failure here is logged and ignored; the SELECT below still requires a row to
                // exist.
                st = c.prepareStatement("INSERT INTO objects" +
                                        " (parent_id, mime_type, name)" +
                                        " VALUES (2, 'application/unknown', '_test');");
                st.executeUpdate();
            }
            catch (SQLException e) {
                // May fail if the directory already exists.
                ContentManager.log.debug("could not insert _test: " + e.toString());
            }
            st = c.prepareStatement("SELECT id FROM objects" +
                                    " WHERE name = '_test' AND parent_id = 2;");
            ResultSet rs = st.executeQuery();
            // Advances to the first row; the assertion needs an id above 0.
            assertTrue(rs.next());
            int topID = rs.getInt(1);
            assertTrue(topID > 0);
            rs.close();
            // Removes only the direct children of the test directory row; rows deeper down are not
            // deleted here.
            st = c.prepareStatement("DELETE FROM objects" +
                                    " WHERE parent_id = ?;");
            st.setInt(1, topID);
            st.executeUpdate();
            ContentManager.log.debug("- - - - - - TEST SETUP END");
        }
        finally {
            // Closes the connection even when an assertion fails, so the database is not left held
            // open.
            c.close();
        }
    }

    public void tearDown() throws Exception {
        ContentManager.log.debug("- - - - - - TEST TEARDOWN START");
        ContentManager.log.debug("- - - - - - TEST TEARDOWN END");
    }

    // Acquire a connection object.
    public StoreConnection getStoreConnection() throws Exception {
        StoreConnection sc = Store.acquireConnection(true);
        assertNotNull(sc);
        assertTrue(sc.getHandle() != 0);
        return sc;
    }

    public void testEmptyFileByID() throws Exception {
        // Make up an empty file on removable storage.
        File ftest = new File(mTestDir, "test.txt");
        assertTrue(ftest.createNewFile());
        // Get expected absolute pathname.
        String path = ftest.getCanonicalPath();
        StoreConnection sc = getStoreConnection();
        try {
            // Test putting file in the store and retrieving it by ID.
            LocalFile rf = new LocalFile(path);
            // Building a StoreFile from a LocalFile puts it in the store; it must then have a
            // positive id and a parent id.
            StoreFile file = new StoreFile(rf, sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            assertEquals(0, file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
            // Reloads the same entry by id, so every property must survive a store round trip.
            file = new StoreFile(file.getID(), sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            assertEquals(0, file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
        } finally {
            sc.release();
        }
    }

    public void testEmptyFileByPath() throws Exception {
        // Make up an empty file on removable storage.
        File ftest = new File(mTestDir, "test.txt");
        assertTrue(ftest.createNewFile());
        // Get expected absolute pathname.
        String path = ftest.getCanonicalPath();
        StoreConnection sc = getStoreConnection();
        try {
            LocalFile rf = new LocalFile(path);
            // Test putting file in the store and retrieving it by path.
            StoreFile file = new StoreFile(rf, sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            assertEquals(0, file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
            // Looks the entry up again by path. Because PathCache was cleared in setUp, this goes
            // through the store or a cache filled by the insert above.
            file = new StoreFile(file.getPath(), sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            assertEquals(0, file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
        } finally {
            sc.release();
        }
    }

    public void testFileByID() throws Exception {
        // Make up a file on removable storage.
        final String testdata =
            "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        File ftest = new File(mTestDir, "test.txt");
        PrintWriter pw =
            new PrintWriter(new FileOutputStream(ftest));
        pw.print(testdata);
        pw.close();
        // Get expected absolute pathname.
        String path = ftest.getCanonicalPath();
        StoreConnection sc = getStoreConnection();
        try {
            // Test putting file in the store and retrieving it by ID.
            LocalFile rf = new LocalFile(path);
            StoreFile file = new StoreFile(rf, sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            // 62 bytes, because the test data is plain ASCII.
            assertEquals(testdata.length(), file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
            file = new StoreFile(file.getID(), sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            assertEquals(testdata.length(), file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
        } finally {
            sc.release();
        }
    }

    public void testFileByPath() throws Exception {
        // Make up a file on removable storage.
        final String testdata =
            "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        File ftest = new File(mTestDir, "test.txt");
        PrintWriter pw =
            new PrintWriter(new FileOutputStream(ftest));
        pw.print(testdata);
        pw.close();
        // Get expected absolute pathname.
        String path = ftest.getCanonicalPath();
        StoreConnection sc = getStoreConnection();
        try {
            // Test putting file in the store and retrieving it by path.
            LocalFile rf = new LocalFile(path);
            StoreFile file = new StoreFile(rf, sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            assertEquals(testdata.length(), file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
            file = new StoreFile(file.getPath(), sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(ftest.getName(), file.getName());
            assertEquals(testdata.length(), file.getSize());
            assertTrue(file.isFile());
            assertFalse(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(ftest.lastModified(), file.getModifiedTime());
        } finally {
            sc.release();
        }
    }

    public void testDirByID() throws Exception {
        // Make up a subdirectory on removable storage.
        File fdir = new File(mTestDir, "test");
        assertTrue(fdir.mkdir());
        // Get expected absolute pathname.
        String path = fdir.getCanonicalPath();
        StoreConnection sc = getStoreConnection();
        try {
            // Test putting directory in the store and retrieving it by ID.
            LocalFile rf = new LocalFile(path);
            StoreFile file = new StoreFile(rf, sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(fdir.getName(), file.getName());
            // Directories report size 0 both when inserted and when read back.
            assertEquals(0, file.getSize());
            assertFalse(file.isFile());
            assertTrue(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(fdir.lastModified(), file.getModifiedTime());
            file = new StoreFile(file.getID(), sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(fdir.getName(), file.getName());
            assertEquals(0, file.getSize());
            assertFalse(file.isFile());
            assertTrue(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(fdir.lastModified(), file.getModifiedTime());
        } finally {
            sc.release();
        }
    }

    public void testDirByPath() throws Exception {
        // Make up an empty subdirectory on removable storage.
        File fdir = new File(mTestDir, "test");
        assertTrue(fdir.mkdir());
        // Get expected absolute pathname.
        String path = fdir.getCanonicalPath();
        StoreConnection sc = getStoreConnection();
        try {
            // Test putting directory in the store and retrieving it by path.
            LocalFile rf = new LocalFile(path);
            StoreFile file = new StoreFile(rf, sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(fdir.getName(), file.getName());
            assertEquals(0, file.getSize());
            assertFalse(file.isFile());
            assertTrue(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(fdir.lastModified(), file.getModifiedTime());
            file = new StoreFile(file.getPath(), sc);
            assertTrue(file.getID() > 0);
            assertTrue(file.getParentID() > 0);
            assertEquals(path, file.getPath());
            assertEquals(fdir.getName(), file.getName());
            assertEquals(0, file.getSize());
            assertFalse(file.isFile());
            assertTrue(file.isDirectory());
            assertFalse(file.isHidden());
            assertEquals(fdir.lastModified(), file.getModifiedTime());
        } finally {
            sc.release();
        }
    }

    public void testChildrenOneLevel() throws Exception {
        // Make up an empty file on removable storage.
        File ftest = new File(mTestDir, "test.txt");
        assertTrue(ftest.createNewFile());
        String path = ftest.getCanonicalPath();
        StoreConnection sc = getStoreConnection();
        try {
            // Put file in the store.
            LocalFile rf = new LocalFile(path);
            // The file is inserted but its parent is then looked up by the test directory path,
            // which relies on the '_test' row made in setUp.
            StoreFile file = new StoreFile(rf, sc);
            // Test getChildren.
            file = new StoreFile(mTestDir.getPath(), sc);
            StoreFile[] children = file.getChildren();
            // Exactly one child is expected because setUp removed all earlier children of the test
            // directory row.
            assertEquals(children.length, 1);
            // Test retrieved child file properties.
            assertEquals(children[0].getPath(), path);
            assertEquals(children[0].getName(), ftest.getName());
            assertEquals(children[0].getSize(), 0);
            assertTrue(children[0].isFile());
            assertFalse(children[0].isDirectory());
            assertFalse(children[0].isHidden());
            assertEquals(children[0].getModifiedTime(), ftest.lastModified());
        } finally {
            sc.release();
        }
    }

    public void testChildrenTwoLevels() throws Exception {
        // Make up an empty dir on removable storage.
        File fdir = new File(mTestDir, "test");
        assertTrue(fdir.mkdir());
        String dpath = fdir.getPath();
        // Make up an empty child file on removable storage.
        File ftest = new File(fdir, "test.txt");
        assertTrue(ftest.createNewFile());
        String fpath = ftest.getPath();
        StoreConnection sc = getStoreConnection();
        try {
            // Put parent and child files in the store.
            LocalFile rf = new LocalFile(dpath);
            // The directory goes in before its child, so the child's parent row already exists
            // when it is added.
            StoreFile dir = new StoreFile(rf, sc);
            rf = new LocalFile(fpath);
            StoreFile file = new StoreFile(rf, sc);
            // Test getChildren.
            StoreFile parent = new StoreFile(mTestDir.getPath(), sc);
            StoreFile[] children = parent.getChildren();
            // Only the direct child directory is counted; the file below it must not show up here.
            assertEquals(children.length, 1);
            // Test retrieved file properties.
            assertEquals(children[0].getPath(), dpath);
            assertEquals(children[0].getName(), fdir.getName());
            assertEquals(children[0].getSize(), 0);
            assertFalse(children[0].isFile());
            assertTrue(children[0].isDirectory());
            assertFalse(children[0].isHidden());
            assertEquals(children[0].getModifiedTime(), fdir.lastModified());
            // Test getChildren on the subdirectory.
            parent = new StoreFile(fdir.getPath(), sc);
            children = parent.getChildren();
            assertEquals(children.length, 1);
            // Test retrieved file properties.
            assertEquals(children[0].getPath(), fpath);
            assertEquals(children[0].getName(), ftest.getName());
            assertEquals(children[0].getSize(), 0);
            assertTrue(children[0].isFile());
            assertFalse(children[0].isDirectory());
            assertFalse(children[0].isHidden());
            assertEquals(children[0].getModifiedTime(), ftest.lastModified());
        } finally {
            sc.release();
        }
    }
}
