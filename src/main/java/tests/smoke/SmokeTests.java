package tests.smoke;

import junit.framework.TestSuite;

/**
 * A test suite which runs the smoke tests for all major applications.  After
 * running these tests, we are reasonably confident that the applications are
 * not completely broken.
 */
public class SmokeTests extends TestSuite {
    /**
     * JUnit runs the suites in the order added: email, then notes, then IM.
     */
    public SmokeTests() {
        addTestSuite(EmailSmokeTest.class);
        addTestSuite(NotesSmokeTest.class);
        addTestSuite(IMSmokeTest.class);
    }
}
