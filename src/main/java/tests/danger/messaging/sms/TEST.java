package tests.danger.messaging.sms;

import junit.framework.TestSuite;

/**
 * Test class that runs all test classes in package tests.danger.messaging.sms.
 */
public class TEST
extends TestSuite
{
    /**
     * Constructs a new instance of this class.
     */
    public TEST()
    {
		// Each nested TEST class is added as a whole suite, so any new test class in this package
		// has to be listed here as well.
		addTestSuite(tests.danger.messaging.sms.SMSListenerSpecification.TEST.class);
		addTestSuite(tests.danger.messaging.sms.SMSMessage.TEST.class);
		addTestSuite(tests.danger.messaging.sms.SMSServices.TEST.class);
    }
}
