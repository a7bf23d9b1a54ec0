/*
 * Collects four phone test case classes into a single JUnit suite, added in the order listed.
 */
package danger.system.phone;

import junit.framework.TestSuite;

public class TEST extends TestSuite {
    public TEST() {
        super();
        addTestSuite(TEST_SystemPhone.class);
        addTestSuite(TEST_GSMADNRecord.class);
        addTestSuite(TEST_ATDriver.class);
        addTestSuite(TEST_ATCommandDriver.class);
    }
}
