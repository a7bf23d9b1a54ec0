/*
 * JUnit tests that query the system phone's AT command driver directly and check the identity and
 * version strings it returns. The identifiers are compared against the values the Phone object
 * reports. The phone and the driver are fetched once in the constructor and shared by every test.
 */
package danger.system.phone;

import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.StringTokenizer;

import junit.framework.TestCase;

public final class TEST_ATCommandDriver extends TestCase {
    private ATCommandDriver mAT;
    private Phone mPhone;

    public TEST_ATCommandDriver() {
        super();

        DEBUG.p("In the TEST_ATCommandDriver constructor...");

        try {
            mPhone = Hardware.getPhoneInterface();
            mAT = mPhone.getSystemATCommandDriver();
        }
        catch (Exception e) {
            DEBUG.p("TEST_ATCommandDriver can't get the ATCommandDriver!");
            e.printStackTrace();
            // Turns any lookup failure into an unchecked exception, so the test case cannot be
            // constructed with a null driver.
            throw new NullPointerException();
        }
    }

    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    public void testGetIMEI() throws Exception {
        String imei = mAT.getIMEI();

        assertNotNull(imei);
        // Together, the length check and the parse require a 15-character numeric string.
        assertEquals(15, imei.length());
        // this one should throw an exception if it failed
        Long.parseLong(imei);

        assertEquals(mPhone.getIMEI(), imei);
    }

    public void testGetIMSI() throws Exception {
        String imsi = mAT.getIMSI();

        assertNotNull(imsi);
        assertEquals(15, imsi.length());
        Long.parseLong(imsi);

        assertEquals(mPhone.getIMSI(), imsi);
    }

    public void testGetRadioVersion() throws Exception {
        String foo = mAT.getRadioVersion();

        assertNotNull(foo);
        // "Enfora (" prefix, a 7-character version and a closing paren
        assertEquals(16, foo.length());
        assertTrue(foo.startsWith("Enfora (") && foo.endsWith(")"));
        // Keeps indexes 8 to 14, the seven characters between the 8-character prefix and the
        // closing parenthesis, such as 1.23.45.
        foo = foo.substring(8, 15);

        StringTokenizer st = new StringTokenizer(foo, ".");
        int x, y, z;

        x = Integer.parseInt(st.nextToken());
        y = Integer.parseInt(st.nextToken());
        z = Integer.parseInt(st.nextToken());
        assertFalse(st.hasMoreTokens());

        // The version must split into exactly three dot-separated integers that match a fixed
        // triple.
        assertTrue(x==6 && y==20 && z==4);
    }
}
