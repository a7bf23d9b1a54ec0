/*
 * Runs FileConnection operations from JSR-75 on the one file at TEST_FILE_URL. It checks the
 * timestamp after creation, toggling the writable flag, deleting a read-only file and a writable
 * file, and truncating while an output stream is open. Each test stores its connection in the
 * inherited fileConn field. runBare in the base class deletes and closes that connection after
 * each test, so the file does not carry over from one test to the next.
 */
package tests.javax.microedition.io.file.FileConnection;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import tests.javax.microedition.io.file.Common.JSR75TestCase;
import tests.testmonkey.annotation.Bug;

public class TEST extends JSR75TestCase {

  public TEST () {
    super();
  }

  public TEST (String name) {
    super(name);
  }
  
  @Bug(bugNumber=49618,dateFiled="2/22/07")
  public void test_lastModified_createdFile()
    throws java.lang.Exception
  {
    // This is the tolerance in milliseconds. For example, a lastModified 1000 ms from the current
    // time passes, while one 3000 ms away fails.
    long max_difference = 2500;
    long timeNow;
    long lastModified;
    long timeDifference;
    
    //
    // Open a named file.
    //

    fileConn = (FileConnection)(Connector.open(TEST_FILE_URL, Connector.READ_WRITE));
    fileConn.create();

    //
    // Verify lastModified() is close to the system time.
    //
    
    timeNow = System.currentTimeMillis();
    lastModified = fileConn.lastModified();
    // Math.abs makes the check two-sided, so a timestamp that is ahead of the clock or behind it
    // counts the same way.
    timeDifference = Math.abs(lastModified-timeNow);
    assertTrue("after create(), "+
               "system time = "+timeNow+
               " ("+readableDateTime(timeNow)+")"+
               ", lastModified() = "+lastModified+ 
               " ("+readableDateTime(lastModified)+")"+
               " (Bug #49618)",
               timeDifference < max_difference);

  }

  public void test_setWritable_setGetTest1() throws java.io.IOException {

    fileConn = (FileConnection) Connector.open(TEST_FILE_URL);
    // The file is created only when absent, so a file left behind earlier does not make create()
    // fail.
    if (!fileConn.exists()) {
      log(getName()+": trying to create "+TEST_FILE_URL);
      fileConn.create();
    }
    assertTrue("Failed to create test file (does not exist)", fileConn
        .exists());

    // Catching the exception turns it into an assertion failure that carries the exception text,
    // instead of a test error.
    try {
      fileConn.setWritable(false);
    } catch (Exception e) {
      fail("setWritable(false) threw "+e);
    }
    assertFalse("after setWritable(false), canWrite() returned true", fileConn
        .canWrite());

    try {
      fileConn.setWritable(true);
    } catch (Exception e) {
      fail("setWritable(true) threw "+e);
    }
    assertTrue("after setWritable(true), canWrite() returned false", fileConn
        .canWrite());

  }

  public void test_delete_readOnlyFile() throws java.io.IOException {

    fileConn = (FileConnection) Connector.open(TEST_FILE_URL);
    if (!fileConn.exists()) {
      fileConn.create();
    }
    assertTrue("Failed to create test file (does not exist)", fileConn
        .exists());

    //
    // Test deleting a read-only file.
    //

    fileConn.setWritable(false);
    assertFalse("after setWritable(false), canWrite() returned true", fileConn
        .canWrite());

    try {
      fileConn.delete();
      // Whether this throws is implementation dependent.
      log(getName()+": delete() did not throw an exception");
    } catch (Exception e) {
      log(getName()+": delete() threw "+e);
    }

    // Whether or not delete() threw, the test requires that the read-only file still exists.
    assertTrue("read-only file was deleted", fileConn.exists());

    //
    // Now test deleting a read/write file.
    //

    fileConn.setWritable(true);
    // The file must be writable again before the next delete can remove it.
    assertTrue("after setWritable(true), canWrite() returned false", fileConn
        .canWrite());

    try {
      fileConn.delete();
    } catch (Exception e) {
      fail("Failed to delete writable file; delete() threw "+e);
    }
    // Checking exists() confirms the removal itself, since delete() returning normally is not
    // enough to show it.
    assertFalse("Failed to delete() writable file; still exists()", fileConn
        .exists());

  }

  @Bug(bugNumber=49686,dateFiled="2/23/07")
  public void test_truncate_openOutputStreamNotFlushed()
    throws java.io.IOException
  {

    //
    // Create the fileConn.
    //
    
    fileConn = (FileConnection)(Connector.open(TEST_FILE_URL, Connector.READ_WRITE));

    Object dataFile = null;
    if( !fileConn.exists() ) {
      fileConn.create();
    }
    assertTrue("Failed to create test file: !exists()", fileConn.exists());

    //
    // Open an OutputStream for it, and write 8-bytes.  Do not
    // flush() or close() the stream.
    //
    
    OutputStream fOs = fileConn.openOutputStream();
    // new byte[8] is zero-filled, so eight zero bytes go into the stream, which is still open and
    // unflushed when truncate runs.
    fOs.write(new byte[8]);

    //
    // Now truncate the FileConnection to 7 bytes; this should not
    // throw.
    //
    
    try {
      fileConn.truncate(7);
    } catch (java.io.IOException e) {
      fail("Bug #49686: truncate(7) threw unexpected"+e);
    } finally {
        // The stream is closed in finally, so it is released even when truncate throws.
        if(fOs != null) fOs.close();
    }
    // fileSize is read after the stream is closed, and it must equal the truncated length of 7,
    // not the 8 bytes written.
    assertEquals("truncated size not as expected:", 7, fileConn.fileSize());

  }

}
