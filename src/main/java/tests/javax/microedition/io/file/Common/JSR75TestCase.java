package tests.javax.microedition.io.file.Common;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import junit.framework.TestCase;

/**
 * Every test stores its connection in fileConn so that runBare can delete it both before and after
 * the test.
 */
public class JSR75TestCase extends TestCase {

    /**
     * Base class for the JSR-75 file tests; cleans up fileConn around
     * each test.
     */

    protected final static boolean VERBOSE = false;

    protected static void log(String s) {
      if (VERBOSE) System.out.println("DEBUG: "+s);
    }

    final protected static String SD_CARD = "/removable0";
    final protected static String FLASH = "/flash";

    /**
     * All test files are placed on the removable card root, never on FLASH.
     */
    final protected static String TEST_ROOT_DIRECTORY = ""+SD_CARD;
    final protected static String TEST_FILE_URL = "file://localhost" + TEST_ROOT_DIRECTORY + "/j2meTestFile";
    protected FileConnection fileConn;

    /**
     * Create a basic JSR75TestCase.
     */
    public JSR75TestCase() {
        super();
    }

    /**
     * Create a named JSR75TestCase.
     */
    public JSR75TestCase(String name) {
        super(name);
    }

    /**
     * Override TestCase.runBare to clean the Filesystem before each
     * test case run.
     */
    public void runBare() throws Throwable {
        log("Entering " + getName());
        // Clears any file kept open by an earlier test before setUp runs.
        deleteFileConn();
        fileConn = null;
        setUp();
        try {
            runTest();
        } finally {
            // The cleanup runs even when the test fails, so the next test starts with no leftover
            // file.
            tearDown();
            deleteFileConn();
            fileConn = null;
            log("Leaving " + getName());
        }
    }

  /**
   * Utility to forcefully delete a filenamed FileConnection. If the
   * current fileConn path matches the TEST_ROOT_DIRECTORY, then it is
   * not deleted, only closed.
   * If the given object does not exist (fileConn.exists() is false),
   * then do fileConn.close() and return. Otherwise, if
   * fileConn.isDirectory(), then run deleteDirectory() on fileConn
   * followed by fileConn.delete(), else fileConn.delete(). IOExceptions
   * from deleting are ignored.
   * Finally, fileConn.close(), even if exceptions were thrown.
   */
    protected void deleteFileConn() throws IOException {
        
        
      //
      // DO NOT DELETE THE TEST_ROOT_DIRECTORY!
      //
      
        if (fileConn == null) {
            return;
        }

        // A missing target is only closed, since there is nothing to delete.
        if (!fileConn.exists()) {
            fileConn.close();
            return;
        }

        String path = fileConn.getPath();
        String name = fileConn.getName();
        // getPath() ends with a slash, so the root directory gives "/removable0/" here; the
        // comparison below relies on that trailing slash.
        String fullname = path + name;

        // The root directory is closed and never deleted.
        if ((TEST_ROOT_DIRECTORY + "/").equals(fullname)) {
            log(getName() + ": not trying to delete " + fullname);
            fileConn.close();
        } else {
            // Delete failures are swallowed; close in the finally block still releases the
            // connection.
            try {
                if (fileConn.isDirectory()) {
                    deleteDirectory(fileConn);
                    fileConn.delete();
                } else {
                    fileConn.delete();
                }
            } catch (IOException e) {
            } finally {
                fileConn.close();
            }
        }
    }

  /**
   * Utility to forcefully delete the content of a directory
   * FileConnection. Child files are deleted, child directories are
   * handled recursively by deleteDirectory(). Does --not-- perform
   * exists(), isDirectory(), close(), etc. on the original fileConn.
   */
    protected void deleteDirectory(FileConnection fileConn) throws IOException {
        // Passing true also lists hidden entries, so they are removed too.
        Enumeration list = fileConn.list("*", true);
        Object child;
        String name;
        while (list != null && list.hasMoreElements()) {
            name = (String) list.nextElement();
            child = Connector.open(fileConn.getURL() + name);
            if (child != null && ((FileConnection) child).exists()) {
                if (((FileConnection) child).isDirectory()) {
                    deleteDirectory((FileConnection) child);
                    ((FileConnection) child).delete();
                } else {
                    ((FileConnection) child).delete();
                }
            }
        }
    }

    /**
     * Utility to return a human-readable date/time from a
     * millisecond Unix time.
     */
    protected String readableDateTime(long timeInMilis) {
        // Used only to make assertion messages readable; it uses the default time zone of the
        // platform.
        Date date = new Date(timeInMilis);
        return date.toString();
    }

}
