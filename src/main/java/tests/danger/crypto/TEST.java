/*
 * Groups eleven crypto test classes, including the AES tests, into one JUnit suite. The
 * constructor registers each class with addTestSuite, which builds a suite from that class's test
 * methods; the suites run in the order they are added.
 */
package tests.danger.crypto;

import junit.framework.TestSuite;

public class TEST extends TestSuite {
    public TEST() {
        super();
        addTestSuite(tests.danger.crypto.MD5.TEST.class);
        addTestSuite(tests.danger.crypto.SHA.TEST.class);
        addTestSuite(tests.danger.crypto.SHA256.TEST.class);
        addTestSuite(tests.danger.crypto.HMAC.TEST.class);
        addTestSuite(tests.danger.crypto.Blowfish.TEST.class);
        addTestSuite(tests.danger.crypto.AES.TEST.class);
        addTestSuite(tests.danger.crypto.DES.TEST.class);
        addTestSuite(tests.danger.crypto.DES3.TEST.class);
        addTestSuite(tests.danger.crypto.BigInteger.TEST.class);
        addTestSuite(tests.danger.crypto.RSAKey.TEST.class);
        addTestSuite(tests.danger.crypto.DSAKey.TEST.class);
    }
}
