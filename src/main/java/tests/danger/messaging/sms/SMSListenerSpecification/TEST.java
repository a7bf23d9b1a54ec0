/*
 * Exercises SMSListenerSpecification with JUnit 3 test methods. They cover its constructors, the
 * accessors that report what was passed in, compareTo, equals and hashCode on identically built
 * specifications, and matches() against SMS messages and one PhoneMessage. setUp builds a fresh
 * Dispatcher, a TestListener installed as that dispatcher's default listener, and matchAnySpec,
 * which has type ANY, status UNKNOWN and null address and ports; tearDown nulls all of them again.
 * Each test keeps its specification in listenerSpec and, where it needs one, its message in
 * testMessage. When a positive match is asserted, reasonMatchesFailed compares the message with
 * the specification's template field by field, so a failing assertion says which check differed.
 */
package tests.danger.messaging.sms.SMSListenerSpecification;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.messaging.phone.PhoneMessage;
import danger.messaging.sms.SMSListenerSpecification;
import danger.messaging.sms.SMSMessage;
import danger.telephony.PhoneNumber;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/**
 * Tests the <code>SMSListenerSpecification</code> class.
 */
public class TEST
extends TestCase
{
    //
    // Constants
    //
    
    private static final boolean VERBOSE = false;
	/**
	 * Event type given to every specification built in this class; the constructor tests check
	 * that getEventType() returns it unchanged.
	 */
	private static final int TEST_EVENT = 1000;
	
    /**
     * Prints only while VERBOSE is true, so the setUp and tearDown trace lines add no output to
     * normal runs.
     */
    private static void log(String message)
    {
    	if (VERBOSE)
    	{
    		System.out.println(message);
    	}
    }
    
    /**
     * Listener subclass handed to every specification; receiveEvent returns whatever Listener's
     * own handling returns, so the tests use this class only as an identity that getListener()
     * must give back.
     */
    public class TestListener extends Listener
    {
    	/**
    	 * Constructs a new instance of this class.
    	 */
    	public TestListener()
    	{
    	}
    	
    	/**
    	 * Binds the listener to the dispatcher that setUp creates just before this call.
    	 */
    	public TestListener(Dispatcher dispatcher)
    	{
    		super(dispatcher);
    	}
    	
    	@Override
    	public boolean receiveEvent(Event event)
    	{
    		int eventType = event.type;
    		return super.receiveEvent(event);
    	}
    }
    
	/**
	 * Specification under test in the current method; it is nulled in both setUp and tearDown so
	 * no value carries over between tests.
	 */
	private SMSListenerSpecification listenerSpec;
	/**
	 * Built in setUp with type ANY, status UNKNOWN and null for the address and both ports, so it
	 * names no recipient or port of its own. Every test that uses it asserts that it matches the
	 * message, whatever that message's type, recipients or ports.
	 */
	private SMSListenerSpecification matchAnySpec;
    private SMSMessage testMessage;
	private TestListener testListener;
	/**
	 * Created anew for each test in setUp, before testListener, because the listener's constructor
	 * takes it.
	 */
	private Dispatcher testDispatcher;
	
	/**
	 * Constructs an instance of this class.
	 */
	public TEST()
	{
	}
	
    /**
     * Constructs an instance of this class.
     * @param testName name of this <code>TestCase</code>
     */
    public TEST(String testName)
    {
    	// JUnit 3 uses this name to pick, by reflection, the test method to run, and getName()
    	// returns it for the log lines.
    	super(testName);
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp()
    throws Exception
    {
    	listenerSpec = null;
    	testMessage = null;
    	// The dispatcher must exist before the listener, whose constructor takes it; only then can
    	// the listener be installed as the dispatcher's default.
    	testDispatcher = new Dispatcher();
    	testListener = new TestListener(testDispatcher);
    	testDispatcher.setDefaultListener(testListener);
    	
    	// Passing null for the address and both ports leaves this specification without the
    	// TEST_ADDRESS recipient and the ports 10 and 100 that most specifications in the tests
    	// carry.
    	matchAnySpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
    										MessageType.ANY, MessageStatus.UNKNOWN,
    										null, null, null);
    										
    	log("Entering: " + getName() );
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown()
    throws Exception
    {
    	log("Leaving: " + getName() );
    	
    	// JUnit 3 keeps each TestCase instance alive until the whole suite finishes, so clearing
    	// these fields lets the dispatcher, listener, specifications and messages be collected
    	// after each test.
    	listenerSpec = null;
    	matchAnySpec = null;
    	testMessage = null;
    	testListener = null;
    	testDispatcher = null;
    }
    
    /**
     * Returns null when the specification matches the message. Otherwise it returns the reasons
     * found by comparing the message with the specification's template: type through typeMatches
     * and through equals, then recipients, senders, destination port and source port. Each of the
     * last four checks is skipped when the template leaves that field null. Callers concatenate
     * the result into assertion messages, and Java evaluates that argument before assertTrue runs,
     * so on a passing match the message just contains "null".
     */
    private String reasonMatchesFailed(SMSListenerSpecification listener, SMSMessage message)
    {
    	String reason = null;
    	if ( listener.matches(message)==false )
    	{
    		// Starts empty so each failed check can append its own sentence in turn.
    		reason = new String();

    		if ( message == null )
    		{
    			reason += "message is null. ";
    		}
    		if ( (message instanceof SMSMessage) == false )
    		{
    			reason += "message not instanceof SMSMessage. ";
    		}
    		    		
    		// the message could be of the wrong type
    		SMSMessage listenerTemplate = (SMSMessage)listener.getMessageTemplate();
			// Both types are read once and feed two checks, the template's typeMatches and a plain
			// equals. For an INCOMING template and an OUTGOING message both checks fail and two
			// sentences are appended. For an ANY template and an INCOMING message, the equals
			// check reports a difference even when typeMatches accepts the pair.
			MessageType listenerMsgType = listenerTemplate.getType();
			MessageType testMessageType = message.getType();
			if ( listenerTemplate.typeMatches(message.getType())!=true )
			{
				reason += "typeMatches() returned false. ";
				// An ANY template that typeMatches still rejects gets an extra note, because the
				// tests expect ANY to accept every message type.
				if ( MessageType.ANY.equals(listenerMsgType) )
				{
					reason += "(Bug #53135)"; 
				}
    		}
    		if ( listenerMsgType.equals(testMessageType)!=true )
    		{
    			reason += "Test message type " + testMessageType + 
    			" doesn't match listener's msg template type " + 
    			listenerMsgType + ". "; 
    		}
    		
    		// The message could have different recipient(s)
    		if ( listenerTemplate.getRecipients() != null &&
    			 message.containsRecipients(listenerTemplate.getRecipients()) == false )
    		{
    			// Reported only when the template names recipients and the message does not
    			// contain them; a null template recipient list counts as no restriction here.
    			reason += "Recipients not matched. ";
    		}
    		// The message could be from different sender(s)
    		if ( listenerTemplate.getSenders() != null &&
    			 message.containsSenders(listenerTemplate.getSenders()) == false )
    		{
    			// Same rule as for recipients: a null template sender list is never reported.
    			reason += "Senders not matched. ";
    		}
    		// The message could be sent to a different port
    		if ( listenerTemplate.getDestinationPort() != null &&
    			 listenerTemplate.getDestinationPort().equals(message.getDestinationPort()) == false )
    		{
    			// Compared from the template side with Integer.equals, so only the template port
    			// has to be non-null. For example, a template port of 100 against a message port
    			// of null appends this sentence.
    			reason += "Destination port not matched. ";
    		}
    		// Check the source ports
    		if ( listenerTemplate.getSourcePort() != null &&
    			 listenerTemplate.getSourcePort().equals(message.getSourcePort()) == false )
    		{
    			// For example, a template source port of 10 against a message with a null source
    			// port gives new Integer(10).equals(null) == false, so this sentence is appended.
    			reason += "Source port not matched. ";
    		}
    	}
    	
    	// Still null when matches() accepted the message.
    	return reason;
    }
    
	//
	// Test cases
	//
	
	/**
	 * Tests the {@link SMSListenerSpecification#SMSListenerSpecification(int, Listener)}
	 * constructor.
	 *  
	 * @throws Exception
	 */
    public void test_constructor()
    throws Exception
    {
    	// Only the event type and the listener are supplied, so only those two accessors are
    	// checked.
    	listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener);
		assertEquals( "getEventType() returned unexpected value:", 
													TEST_EVENT, listenerSpec.getEventType() );
		assertEquals( "getListener() returned unexpected value:", 
													testListener, listenerSpec.getListener() );
    }
    
    /**
     * Tests the constructor taking an event type, listener, message type and status.
     * 
     * @throws Exception
     */
    public void test_constructor3()
    throws Exception
    {
    	// The message type is read back through the specification's message template, because the
    	// specification itself is only checked through getEventType and getListener here.
    	listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
														MessageType.ANY,MessageStatus.UNKNOWN );
		assertEquals( "listener's getEventType() returned wrong value:", 
														TEST_EVENT, listenerSpec.getEventType() );
		assertEquals( "listener's getListener() returned wrong value:",
														testListener, listenerSpec.getListener() );
		assertEquals( "listener's message template is of wrong message type:",
								MessageType.ANY, listenerSpec.getMessageTemplate().getType() );
    }

    /**
     * Tests the constructor taking an event type, listener and address.
     * 
     * @throws Exception
     */
	public void test_constructor4()
	throws Exception
	{
		// The single Address is checked with containsRecipients on a one-element array, so the
		// test passes as long as that address is among the specification's recipients.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, TEST_ADDRESS);
		assertEquals( "listener's getEventType() returned wrong value:", 
														TEST_EVENT, listenerSpec.getEventType() );
		assertEquals( "listener's getListener() returned wrong value",
														testListener, listenerSpec.getListener() );
		assertTrue( "listener's containsRecipients() returned false",
						listenerSpec.containsRecipients(new Address[]{TEST_ADDRESS}) );
	}

    /**
     * Tests the constructor taking an event type, listener, message type, status and address.
     * 
     * @throws Exception
     */
	public void test_constructor5()
	throws Exception
	{
		// Combines the arguments of the previous two constructor tests and repeats both sets of
		// checks.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN, TEST_ADDRESS );
		assertEquals("(#9) listener's getEventType() returned wrong value:", 
														TEST_EVENT, listenerSpec.getEventType() );
		assertEquals("(#10) listener's getListener() returned wrong value:",
														testListener, listenerSpec.getListener() );
		assertEquals("(#11) listener message template of wrong message type:",
								MessageType.ANY, listenerSpec.getMessageTemplate().getType() );
		assertTrue("(#12) listener's containsRecipients() returned false",
						listenerSpec.containsRecipients(new Address[]{TEST_ADDRESS}) );
    }

	/**
	 * Tests the constructor taking an event type, listener, message type, status and ports.
	 * 
	 * @throws Exception
	 */
    public void test_constructor6()
    throws Exception
    {
    	// Ports are passed as Integer objects and compared with assertEquals, which uses equals,
    	// so the test checks the values 10 and 100 rather than object identity.
    	listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
										 MessageType.ANY, MessageStatus.UNKNOWN,
							 new Integer(TEST_SOURCE_PORT),
							 new Integer(TEST_DESTINATION_PORT) );
		assertEquals("listener's getEventType() returned wrong value:", 
    													TEST_EVENT, listenerSpec.getEventType() );
		assertEquals("listener's getListener() returned wrong value:",
    													testListener, listenerSpec.getListener() );
		assertEquals("listener message template of wrong message type:",
							MessageType.ANY, listenerSpec.getMessageTemplate().getType() );
		assertEquals("listener's getSourcePort() returned wrong value:",
							new Integer(TEST_SOURCE_PORT), listenerSpec.getSourcePort() );
		assertEquals("listener's getDestinationPort() returned wrong value:", 
							new Integer(TEST_DESTINATION_PORT), listenerSpec.getDestinationPort() );
	}

	/**
	 * Tests the constructor taking an event type, listener, message type, status,
	 * address and ports.
	 * 
	 * @throws Exception
	 */
	public void test_constructor7()
	throws Exception
	{
		// Passes every argument that the earlier constructor tests cover separately, and checks
		// each accessor again.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
										 MessageType.ANY, MessageStatus.UNKNOWN,
									TEST_ADDRESS,
									new Integer(TEST_SOURCE_PORT),
									new Integer(TEST_DESTINATION_PORT) );
		assertEquals("listener's getEventType() returned wrong value:", 
														TEST_EVENT, listenerSpec.getEventType() );
		assertEquals("listener's getListener() returned wrong value:",
														testListener, listenerSpec.getListener() );
		assertEquals("listener message template of wrong message type:",
							MessageType.ANY, listenerSpec.getMessageTemplate().getType() );
		assertTrue("listener's containsRecipients() returned false",
							listenerSpec.containsRecipients(new Address[]{TEST_ADDRESS}) );
		assertEquals("listener's getSourcePort() returned wrong value:",
							new Integer(TEST_SOURCE_PORT), listenerSpec.getSourcePort() );
		assertEquals("listener's getDestinationPort() returned wrong value:", 
							new Integer(TEST_DESTINATION_PORT), listenerSpec.getDestinationPort() );
    }

    /**
     * Tests the compareTo() method.
     * @throws Exception
     */
    public void test_compareTo_matchingListeners()
    throws Exception
    {
		// Two specifications built from identical arguments, including the same listener instance,
		// must compare as 0.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN,
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );
									
		SMSListenerSpecification listenerSpec2 = 
			new SMSListenerSpecification(TEST_EVENT, testListener, MessageType.ANY, 
								MessageStatus.UNKNOWN, TEST_ADDRESS, 
								new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );
										
		assertEquals("compareTo() returned non-zero, for two equal SMSListenerSpecifications:",
						    											0, listenerSpec.compareTo(listenerSpec2) );
	}

    /**
     * Tests the {@link SMSListenerSpecification#equals(Object)} method.
     * @throws Exception
     */
    public void test_equals_matchingListeners()
    throws Exception
    {
		// A pair of distinct specification objects built from the same arguments, which equals
		// must report as equal.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN, 
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );
									
		SMSListenerSpecification listenerSpec2 = 
			new SMSListenerSpecification(TEST_EVENT, testListener, MessageType.ANY, 
								MessageStatus.UNKNOWN, TEST_ADDRESS, 
								new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );
										
		assertTrue( "equals() returned false, for two equal SMSListenerSpecifications",
																	listenerSpec.equals(listenerSpec2) );
    }

    /**
     * Tests the {@link SMSListenerSpecification#hashCode()} method.
     * @throws Exception
     */
    public void test_hashCode_matchingListeners()
    throws Exception
    {
		// Equal objects must report equal hash codes, so this identically built pair must hash the
		// same; otherwise they would not act as the same key in hash-based collections.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN, 
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );
									
		SMSListenerSpecification listenerSpec2 = 
			new SMSListenerSpecification(TEST_EVENT, testListener, MessageType.ANY, 
								MessageStatus.UNKNOWN, TEST_ADDRESS, 
								new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );
										
		assertEquals("hashCode() values don't match, for two equal SMSListenerSpecifications:",
						    											listenerSpec.hashCode(), listenerSpec2.hashCode() );
    }
    
	//
	// Helper routines
	//

	/**
	 * Logs debug information about a listener specification's message template.
	 * @param listener listener 
	 * @param message message 
	 */
	private void logInfoForMatchesTests(SMSListenerSpecification listener, SMSMessage message)
	{
		Address[] msgTemplateRecipients = null;
		Address[] msgTemplateSenders = null;
		SMSMessage msgTemplate = null;

		//
		// Extract debug. information from the listener specification
		//
		msgTemplate = (SMSMessage)listener.getMessageTemplate();
		if (msgTemplate == null)
		{
			log( getName() + ": listener.getMessageTemplate() returned null" );
		}
		else
		{
			msgTemplateRecipients = msgTemplate.getRecipients();
			if ( msgTemplateRecipients == null )
			{
				log( getName() + ": messageTemplate.getRecipients() returned null" );
			}
			else
			{
				log( getName() + ": msgTemplateRecipients != null, " +
								 	   "with length = " + msgTemplateRecipients.length);
			}
			msgTemplateSenders = msgTemplate.getSenders();
			if ( msgTemplateSenders == null )
			{
				log( getName() + ": messageTemplate.msgTemplateSenders() returned null" );
			}
			else
			{
				log( getName() + ": msgTemplateSenders != null, " +
								 	   "with length = " + msgTemplateSenders.length);
			}
		}

		log( "message.containsRecipients(msgTemplateRecipients) = " + 
				 								message.containsRecipients(msgTemplateRecipients) );
	}
	
    //
	// Tests for the matches() method
	//
	
	/**
	 * Tests the {@link SMSListenerSpecification#matches} method with a null message.
	 * @throws Exception
	 */
	public void test_matches_nullMessage()
	throws Exception
	{
		// matches(null) must return false instead of throwing, even when the specification sets
		// every field.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN,
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );

		assertFalse( "SMSListenerSpecification matches(null) returned true",
				     									listenerSpec.matches(null) );
	}

	/**
	 * Tests the {@link SMSListenerSpecification#matches} method with a non-SMS message.
	 * @throws Exception
	 */
	public void test_matches_notSMSMessage()
	throws Exception
	{
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.INCOMING, MessageStatus.UNKNOWN,
							TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
							new Integer(TEST_DESTINATION_PORT) );

		// The PhoneMessage shares the specification's recipient and INCOMING type, so a false
		// result can come only from its not being an SMS message.
		PhoneMessage testMsg = new PhoneMessage( new Address[]{ TEST_ADDRESS }, MessageType.INCOMING );

		assertFalse( "SMS listener matched a non-SMS message, PhoneMessage", 
														listenerSpec.matches(testMsg) );
	}

    //
    // Tests for matched message type
    //
	
    /**
     * Tests that an <code>SMSListenerSpecification</code> does not match a message
     * of a different type.
     * @throws Exception
     */
    public void test_matches_wrongType()
    throws Exception
    {
    	// INCOMING against OUTGOING, with every other field equal, isolates the type check;
    	// reasonMatchesFailed would report both the typeMatches failure and the type inequality
    	// for this pair.
    	MessageType listenerMessageType = MessageType.INCOMING;
    	MessageType testMessageType = MessageType.OUTGOING;

		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
							listenerMessageType, MessageStatus.UNREAD,
							TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
							new Integer(TEST_DESTINATION_PORT) );
				
		testMessage = new SMSMessage( new Address[]{ TEST_ADDRESS }, 
									  "This is a test.",
				   						testMessageType, MessageStatus.UNREAD,
				   						new Integer(TEST_SOURCE_PORT),
				   						new Integer(TEST_DESTINATION_PORT) );

		assertFalse( listenerMessageType + " listener incorrectly matched " +
					testMessageType + " message", listenerSpec.matches(testMessage) );
    }

    //
    // Tests for exactly matched message type
    //
    
    /**
     * Tests that an <code>SMSListenerSpecification</code> matches a message of the same type.
     * @throws Exception
     */
    public void test_matches_sameType()
    throws Exception
    {
    	// Every field of the message equals the specification's, which makes this the baseline
    	// positive match.
    	MessageType messageType = MessageType.INCOMING;

		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
							messageType, MessageStatus.UNREAD, TEST_ADDRESS,
							new Integer(TEST_SOURCE_PORT),
							new Integer(TEST_DESTINATION_PORT) );
				
		testMessage = new SMSMessage( new Address[]{ TEST_ADDRESS }, 
									  "This is a test.",
				   						messageType, MessageStatus.UNREAD,
				   						new Integer(TEST_SOURCE_PORT),
				   						new Integer(TEST_DESTINATION_PORT) );
						
		assertTrue( messageType + " listener failed to match " +
				   		messageType + " message", listenerSpec.matches(testMessage) );
    }

    /**
     * Tests that specifications of type {@link MessageType#ANY} match an
     * {@link MessageType#INCOMING} {@link SMSMessage}.
     * 
     * @throws Exception
     */
    @Bug(bugNumber=53135, dateFiled="4/20/07")
    public void test_matches_anyType()
    throws Exception
    {
    	// A specification of type ANY must accept an INCOMING message. This is checked once with
    	// recipient and ports set and once with matchAnySpec, which sets none of them.
    	MessageType listenerMessageType = MessageType.ANY;
    	MessageType testMessageType = MessageType.INCOMING;
    	
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
							listenerMessageType, MessageStatus.UNREAD,
							TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
							new Integer(TEST_DESTINATION_PORT) );
							
		testMessage = new SMSMessage( new Address[]{ TEST_ADDRESS }, 
									  "This is a test.",
									  testMessageType, MessageStatus.UNREAD,
									  new Integer(TEST_SOURCE_PORT),
									  new Integer(TEST_DESTINATION_PORT) );
						
		assertTrue( listenerMessageType + " listener failed to match " +
								testMessageType + " message (Bug # 53135)", 
													listenerSpec.matches(testMessage) );
		
		assertTrue( listenerMessageType + " listener failed to match " +
		   						testMessageType + " message (Bug # 53135)", 
														matchAnySpec.matches(testMessage) );
    }

	//
    // Tests with one of the testMessage fields set to null
    //
	
    /**
     * Tests matching of {@link SMSMessage}s with null recipients or senders:
     * a message without recipients, a message with recipients but no senders,
     * and a {@link MessageType#DELETED} message without recipients. Each is
     * expected to match both the specification under test and matchAnySpec.
     * 
     * @throws Exception
     */
    @Bug(bugNumber=54131, dateFiled="5/10/07")
    public void test_matches_nullRecipients()
    throws Exception
    {
		// The specification names TEST_ADDRESS as recipient, yet an INCOMING message with null
		// recipients is expected to match. Contrast test_matches_nullSenders_test1, where the same
		// specification with an OUTGOING message and null recipients is expected not to match.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN, 
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );

		testMessage = new SMSMessage( null, 
									  "This is a test.",
				   						MessageType.INCOMING, MessageStatus.UNREAD,
				   						new Integer(TEST_SOURCE_PORT),
				   						new Integer(TEST_DESTINATION_PORT) );

		assertTrue( "listenerSpec.matches(testMessage) returned false (Bug # 54131)", 
												listenerSpec.matches(testMessage) );
		assertTrue( "matchAnySpec.matches(testMessage) returned false (Bug # 53135 or 54131)", 
												matchAnySpec.matches(testMessage) );

		// Seven-argument form with recipients first and senders second; the senders are null here.
		SMSMessage testMessage2 = new SMSMessage( new Address[]{ TEST_ADDRESS }, 
												  null,
												  "This is a test.",
												  MessageType.INCOMING, MessageStatus.UNREAD,
												  new Integer(TEST_SOURCE_PORT),
												  new Integer(TEST_DESTINATION_PORT) );
		
		// Recipients are TEST_ADDRESS and the senders are null, mirroring testMessage2, with the
		// same INCOMING type and UNREAD status.
		SMSListenerSpecification listenerSpec2 = new SMSListenerSpecification(TEST_EVENT, testListener, 
		 											MessageType.INCOMING, MessageStatus.UNREAD, 
			 										new Address[]{TEST_ADDRESS}, null );
    	
		// reasonMatchesFailed runs while the message string is built, before assertTrue checks the
		// condition, so it is called on success too and then contributes "null".
		assertTrue( "listenerSpec2 does not match testMessage2 because: " + 
								reasonMatchesFailed(listenerSpec2, testMessage2) + " (Bug # 54131 ? )", 
				   		listenerSpec2.matches(testMessage2) );
		assertTrue( "matchAnySpec does not match testMessage2 because: " + 
								reasonMatchesFailed(matchAnySpec, testMessage2) + 
			     " (Bug # 53135 or 54131 ? )", matchAnySpec.matches(testMessage2) );
    	
    	
		// A DELETED message with null recipients. listenerSpec has type ANY, so the test expects
		// missing recipients not to block the match for this type either.
		SMSMessage testMessage3 = new SMSMessage( null, 
 				 								  "This is a test.",
 				 								  MessageType.DELETED, MessageStatus.UNREAD,
 				 								  new Integer(TEST_SOURCE_PORT),
 				 								  new Integer(TEST_DESTINATION_PORT) );
		
		assertTrue( "listenerSpec does not match testMessage3 because: " + 
	 										reasonMatchesFailed(listenerSpec, testMessage3) + 
	 										" (Bug # 54131 ? )", 
	 											listenerSpec.matches(testMessage3) );
		assertTrue( "matchAnySpec does not match testMessage3 because: " + 
	 								reasonMatchesFailed(matchAnySpec, testMessage3) +
 									" (Bug # 53135 or 54131 ? )", 
										matchAnySpec.matches(testMessage3) );
    }

    /**
     * Tests that an {@link MessageType#OUTGOING} message without recipients does not
     * match a specification with a recipient, but does match matchAnySpec.
     * 		 
     * @throws Exception
     */
    @Bug(bugNumber=54131, dateFiled="5/10/07")
    public void test_matches_nullSenders_test1()
    throws Exception
    {
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN, 
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );

		// An OUTGOING message with null recipients must not match the specification that names
		// TEST_ADDRESS. matchAnySpec, which names no recipient, must still match it.
		testMessage = new SMSMessage( null, 
									  "This is a test.",
				   						MessageType.OUTGOING, MessageStatus.UNKNOWN,
				   						new Integer(TEST_SOURCE_PORT),
				   						new Integer(TEST_DESTINATION_PORT) );

		assertFalse("listenerSpec.matches(testMessage) returned true,  expected false " + 
			  										"(see comments in Bug #54131)", 
						listenerSpec.matches(testMessage) );
		assertTrue( "matchAnySpec does not match testMessage because: " + 
	 										reasonMatchesFailed(matchAnySpec, testMessage) + 
	 										" (Bug # 53135 or 54131 ? )", 
	 											matchAnySpec.matches(testMessage) );
    }

    /**
     * Tests that a specification without an address matches an
     * {@link MessageType#OUTGOING} message with a recipient.
     * 
     * @throws Exception
     */
    @Bug(bugNumber=54131, dateFiled="5/10/07")
    public void test_matches_nullSenders_test2()
    throws Exception
    {
		// A null address gives the specification no recipient to require, so the OUTGOING message
		// addressed to TEST_ADDRESS is expected to match.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN,
								null, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );

		testMessage = new SMSMessage( new Address[]{ TEST_ADDRESS }, 
									  "This is a test.",
				   						MessageType.OUTGOING, MessageStatus.UNKNOWN,
				   						new Integer(TEST_SOURCE_PORT),
				   						new Integer(TEST_DESTINATION_PORT) );

		assertTrue( "listenerSpec does not match testMessage because: " + 
	 										reasonMatchesFailed(listenerSpec, testMessage) + 
	 										" (Bug # 54131 ? )", 
	 											listenerSpec.matches(testMessage) );
		assertTrue( "matchAnySpec does not match testMessage because: " + 
	 								reasonMatchesFailed(matchAnySpec, testMessage) +
 									" (Bug # 53135 or 54131 ? )", 
										matchAnySpec.matches(testMessage) );
    }
    
    /**
     * Tests that a specification with senders but no recipients matches an
     * {@link MessageType#OUTGOING} message from the same sender and without recipients.
     * 
     * @throws Exception
     */
    @Bug(bugNumber=54131, dateFiled="5/10/07")
    public void test_matches_nullSenders_test3()
    throws Exception
    {
		// The fifth and sixth arguments are recipients and senders: no recipients and TEST_ADDRESS
		// as the sender. The message's matching sender and OUTGOING type are then expected to be
		// enough for a match.
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.OUTGOING, MessageStatus.UNREAD,
								null, new Address[]{ TEST_ADDRESS } );

		// Mirrors the specification: null recipients, TEST_ADDRESS as the sender, type OUTGOING
		// and status UNREAD, plus ports 10 and 100.
		testMessage = new SMSMessage( null, 
									  new Address[]{ TEST_ADDRESS }, 
									  "This is a test.",
				   						MessageType.OUTGOING, MessageStatus.UNREAD,
				   						new Integer(TEST_SOURCE_PORT),
				   						new Integer(TEST_DESTINATION_PORT) );

		assertTrue( "listenerSpec does not match testMessage2 because: " + 
	 										reasonMatchesFailed(listenerSpec, testMessage) + 
	 										" (Bug # 54131 ? )", 
	 											listenerSpec.matches(testMessage) );
		assertTrue( "matchAnySpec does not match testMessage2 because: " + 
	 								reasonMatchesFailed(matchAnySpec, testMessage) +
 									" (Bug # 53135 or 54131 ? )", 
										matchAnySpec.matches(testMessage) );
    }
    
    /**
     * Tests that a message without a source port does not match a specification
     * that has a source port, while matchAnySpec still matches it.
     * @throws Exception
     */
    public void test_matches_nullSourcePortMessage()
    throws Exception
    {
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN,
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );

		// Null source port with destination port 100. The specification's source port is 10, and
		// new Integer(10).equals(null) is false, so matches() is expected to reject the message;
		// matchAnySpec, with null ports, must accept it.
		testMessage = new SMSMessage( null, 
									  "This is a test.",
				   						MessageType.ANY, MessageStatus.UNKNOWN,
				   						null, new Integer(TEST_DESTINATION_PORT) );
				   
		assertFalse( "matches() returned true (expected false)",
					 			listenerSpec.matches(testMessage) );
		assertTrue( "matchAnySpec does not match testMessage  because: " + 
								reasonMatchesFailed(matchAnySpec, testMessage), 
		   												matchAnySpec.matches(testMessage) );
    }

    /**
     * Tests that a message without source and destination ports does not match a
     * specification that has both ports, while matchAnySpec still matches it.
     * @throws Exception
     */
    public void test_matches_nullPortsMessage()
    throws Exception
    {
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN,
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );

		// Both ports are null, so the specification with ports 10 and 100 must reject the message,
		// while matchAnySpec must accept it.
		testMessage = new SMSMessage( null, 
									  "This is a test.",
				   						MessageType.ANY, MessageStatus.UNKNOWN,
				   						null, null );
				   
		assertFalse( "matches() returned true (expected false)",
					 			listenerSpec.matches(testMessage) );
		assertTrue( "matchAnySpec does not match testMessage because: " + 
								reasonMatchesFailed(matchAnySpec, testMessage), 
												    matchAnySpec.matches(testMessage) );
    }

	//
	// Placeholder tests that only construct a specification
	//
	
	public void test_matches_test10()
	throws Exception
	{
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN,
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );
	}

	public void test_matches_test11()
	throws Exception
	{
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
								MessageType.ANY, MessageStatus.UNKNOWN,
								TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
								new Integer(TEST_DESTINATION_PORT) );

	}

	public void test_matches_test12()
	throws Exception
	{
		listenerSpec = new SMSListenerSpecification(TEST_EVENT, testListener, 
		MessageType.ANY, MessageStatus.UNKNOWN,
		TEST_ADDRESS, new Integer(TEST_SOURCE_PORT),
		new Integer(TEST_DESTINATION_PORT) );
	}

	//
	// Constants used by tests
	//
	
	private static final Address TEST_ADDRESS = new Address( new PhoneNumber("1234567") );
	private static final String TEST_BODY = "This is a test.";
 	/**
 	 * Distinct port values, 10 and 100, so a source and a destination swapped anywhere would not
 	 * compare equal.
 	 */
 	private static final int TEST_SOURCE_PORT = 10;
 	private static final int TEST_DESTINATION_PORT = 100;
}
