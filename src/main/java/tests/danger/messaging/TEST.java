/*
 * Groups the messaging tests by adding the SMS package's test suite.
 */
package tests.danger.messaging;

import junit.framework.TestSuite;

public class TEST extends TestSuite
{
    public TEST()
    {
    	addTest(new tests.danger.messaging.sms.TEST());
    }
}
