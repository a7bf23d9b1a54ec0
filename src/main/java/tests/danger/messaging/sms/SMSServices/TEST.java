package tests.danger.messaging.sms.SMSServices;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.messaging.sms.SMSListenerSpecification;
import danger.messaging.sms.SMSServices;
import danger.telephony.PhoneNumber;

import junit.framework.TestCase;

/**
 * This is a set of tests for the SMSServices class in
 * danger.messaging.sms.SMSServices.
 * <br><br>
 */
public class TEST extends TestCase {
  /** Set this true to enable verbose logging. */
  private static final boolean VERBOSE = false;
  
  /**
   * Log a statement if the VERBOSE flag is true.
   * 
   * @param statement what to log
   */
  private static void log(String statement) {
    if (VERBOSE) {
      System.out.println(statement);
    }
  }
  
  /**
   * Method to set up the test case, called before the execution of each of the
   * testXX methods.
   * 
   * @throws Exception if something unknown goes wrong
   */
  protected void setUp() throws Exception {
    log("Entering: " + getName());
  }
  
  /**
   * Method to tear down the test case, called after the execution of each of
   * the testXX methods.
   * 
   * @throws Exception if something unknown goes wrong
   */
  protected void tearDown() throws Exception {
    log("Leaving: " + getName());
  }
  
  /**
   * <h5> SMSServices.registerListener </h5><br>
   * <i> Create a listener specification and
   * attempt to register it. Expect no exceptions and no failures. 
   * <br><br>
   * This test will not confirm registration, if the listener cannot be
   * registered, it at least  attempts to. Furthermore, Events are
   * not even being dispatched, so other than a lack of Exceptions, not much
   * else is being tested here.
   */
  public void test_registerListener() throws Exception {
    // The integers 10 and 100 match TEST_SOURCE_PORT and TEST_DESTINATION_PORT but are written out
    // literally, so changing those constants does not change this test.
    SMSListenerSpecification listenerSpec = 
      new SMSListenerSpecification(TEST_EVENT, getTestListener(), MessageType.ANY,
                                   MessageStatus.UNKNOWN, TEST_ADDRESS,
                                   new Integer(10), new Integer(100));
    
    // Any exception is caught and reported as a failure, so the failure message names the
    // exception instead of JUnit showing it as an error.
    try {
      SMSServices.registerListener(listenerSpec);
    }
    catch (Exception e) {
      fail("SMSServices.registerListener(listenerSpec) threw " + e);
    }
  }
  
  /**
   * <h5> SMSServices.unregisterListener </h5><br>
   * <i> Create a listener specification, register it and
   * attempt to unregister it. Expect no exceptions and no failures. 
   * <br><br>
   * This test will not confirm unregistration, if the listener cannot be
   * unregistered, it at least  attempts to. Furthermore, Events are
   * not even being dispatched, so other than a lack of Exceptions, not much
   * else is being tested here.
   */
  public void test_unregisterListener() {
    SMSListenerSpecification listenerSpec = 
      new SMSListenerSpecification(TEST_EVENT, getTestListener(), MessageType.ANY,
                                   MessageStatus.UNKNOWN, TEST_ADDRESS,
                                   new Integer(10), new Integer(100));
    
    // Registering first gives unregisterListener a specification it knows about; an exception from
    // either call fails the test as an error.
    SMSServices.registerListener(listenerSpec);
    SMSServices.unregisterListener(listenerSpec);
  }
  
  /**
   * Create and instantiate a listener to register with SMSServices. The
   * listener is set as the default listener of a new dispatcher.
   * 
   * @return a Listener instantiated but not registered with SMSServices
   */
  private TestListener getTestListener() {
    // The listener is made the default listener of a new Dispatcher, so it has a dispatcher to
    // deliver events to before it is registered.
    final TestListener listener = new TestListener();
    new Dispatcher().setDefaultListener(listener);
    
    return listener;
  }
  
  /**
   * This is a dummy Listener class that is used by some of the test cases that
   * require a Listener to be registered.
   */
  public class TestListener extends Listener {
    /**
     * Construct a listener using the default Listener constructor.
     */
    public TestListener() {
    }
    
    /**
     * Construct a listener with a specific Dispatcher.
     * 
     * @param dispatcher The dispatcher that it should belong to.
     */
    public TestListener(Dispatcher dispatcher) {
      super(dispatcher);
    }
    
    /**
     * Reads the event type and passes the event on to the superclass.
     * @param event the Event that was received
     * @return the result of the superclass handling
     */
    public boolean receiveEvent(Event event) {
      // The event type is read but never used; the event is passed on to the superclass unchanged.
      final int type = event.type; 
      return super.receiveEvent(event);
    }
  }
  
  /**
   * This address is shared by every listener specification in this class.
   */
  private final static Address TEST_ADDRESS = new Address(new PhoneNumber("1234567"));
  private final static String TEST_BODY = "This is a test.";
  private final static int TEST_SOURCE_PORT = 10;
  private final static int TEST_DESTINATION_PORT = 100;
  
  /** An arbitrary Event type. */
  private final static int TEST_EVENT = 1000;
}
