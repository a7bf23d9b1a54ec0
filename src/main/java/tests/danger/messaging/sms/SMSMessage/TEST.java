package tests.danger.messaging.sms.SMSMessage;

import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.messaging.sms.SMSMessage;
import danger.telephony.PhoneNumber;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/**
* TestSMSMessage is a set of JUnit tests for the SMSMessage class in 
* danger.messaging.sms.
*/
public class TEST extends TestCase {
  /**
   * SMSMessage object under test
   */
  private SMSMessage smsMsg;
  
  /**
   * Create a TestCase without a name
   */
  public TEST() {
    super();
  }
  
  /**
   * Create a TestCase with the specified name
   * @param methodName a name used to identify the test result
   */
  public TEST(String methodName) {
    super(methodName);
  }
  
  /**
   * Sets up the fixture. This method is called before a test is executed. You
   * may throw an exception. That exception will be reported by JUnit as an
   * error.
   */
  protected void setUp() throws Exception {
    // The fixture starts null so that each test builds its own SMSMessage and no state carries
    // over between tests.
    smsMsg = null;
  }
  
  /**
   * Tears down the fixture. This method is called after a test is executed.
   * You may throw an exception. That exception will be reported by JUnit as an
   * error.
   */
  protected void tearDown() throws Exception {
    smsMsg = null;
  }
  
  /**
   * The annotation ties this test to a filed bug, so a failure here means that regression has come
   * back.
   */
  @Bug(bugNumber = 53135, dateFiled = "4/20/07")
  public void test_typeMatches_mTypeANY() {
    // The phone number only has to parse into an Address; none of the assertions depend on its
    // value.
    final Address address = new Address(new PhoneNumber("6505551212"));
    // The null argument and the two Integer values play no part in typeMatches; only
    // MessageType.ANY in the third position matters.
    smsMsg =  new SMSMessage(new Address[] { address }, null, MessageType.ANY, 
                             MessageStatus.UNKNOWN, new Integer(17), 
                             new Integer(99));
    // A message whose own type is ANY must match every MessageType asked for, ANY included, so
    // each constant gets its own assertion.
    assertTrue("for mType==ANY, typeMatches(MessageType.ANY) returned false "
               + "(Bug #53135)", smsMsg.typeMatches(MessageType.ANY));
    assertTrue("for mType==ANY, typeMatches(MessageType.INCOMING) returned "
               + "false (Bug #53135)", smsMsg.typeMatches(MessageType.INCOMING));
    assertTrue("for mType==ANY, typeMatches(MessageType.OUTGOING) returned "
               + "false (Bug #53135)", smsMsg.typeMatches(MessageType.OUTGOING));
    assertTrue("for mType==ANY, typeMatches(MessageType.MISSED) returned "
               + "false (Bug #53135)", smsMsg.typeMatches(MessageType.MISSED));
    assertTrue("for mType==ANY, typeMatches(MessageType.DELETED) returned "
               + "false (Bug #53135)", smsMsg.typeMatches(MessageType.DELETED));
    assertTrue("for mType==ANY, typeMatches(MessageType.BULK_DELETED) returned "
               + "false (Bug #53135)", 
               smsMsg.typeMatches(MessageType.BULK_DELETED));
    assertTrue("for mType==ANY, typeMatches(MessageType.DELIVERY_REPORT) "
               + "returned false (Bug #53135)", 
               smsMsg.typeMatches(MessageType.DELIVERY_REPORT));
    assertTrue("for mType==ANY, typeMatches(MessageType.RETRY_FAIL) "
               + "returned false (Bug #53135)", 
               smsMsg.typeMatches(MessageType.RETRY_FAIL));
    assertTrue("for mType==ANY, typeMatches(MessageType.STATUS_UPDATE) "
               + "returned false (Bug #53135)", 
               smsMsg.typeMatches(MessageType.STATUS_UPDATE));
    assertTrue("for mType==ANY, typeMatches(MessageType.MY5_WELCOME) " 
               + "returned false (Bug #53135)", 
               smsMsg.typeMatches(MessageType.MY5_WELCOME));
    assertTrue("for mType==ANY, typeMatches(MessageType.MY5_NOTIFICATION) "
               + "returned false (Bug #53135)", 
               smsMsg.typeMatches(MessageType.MY5_NOTIFICATION));
    assertTrue("for mType==ANY, typeMatches(MessageType.MY5_OTHER) "
               + "returned false (Bug #53135)", 
               smsMsg.typeMatches(MessageType.MY5_OTHER));
    // UNKNOWN is checked as well, so ANY has to match even a type that carries no meaning of its
    // own.
    assertTrue("for mType==ANY, typeMatches(MessageType.UNKNOWN) returned "
               + "false (Bug #53135)", smsMsg.typeMatches(MessageType.UNKNOWN));    
  }
}
