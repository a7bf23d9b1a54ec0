/*
 * JUnit tests of SystemPhone driven through the simulated AT interface. The constructor gets the
 * phone interface, the test AT interface singleton and a TEST_Listener on its own dispatcher
 * thread. testNetworkRegistrationChanged queues canned +CREG and +COPS replies, waits until
 * SystemPhone sends the query, then checks the delivered event and the parsed registration state.
 * testDoesRadioSupportFeature logs failures through DEBUG instead of asserting.
 */
package danger.system.phone;

import danger.system.Hardware;
import danger.util.DEBUG;

import junit.framework.TestCase;

public final class TEST_SystemPhone extends TestCase
{
    private SystemPhone mSystemPhone;
    private TEST_SimATInterface mATInterface;
    private TEST_Listener mTestListener;

    public TEST_SystemPhone()
    {
        try
        {
            // Only works in simulator builds with the test AT interface; elsewhere the
            // setup below is expected to fail.

            mSystemPhone = (SystemPhone)Hardware.getPhoneInterface();
            mATInterface = TEST_SimATInterfaceImpl.getInstance(); 
            mTestListener = TEST_Listener.New("TEST_SystemPhone");

        }
        catch (Exception e)
        {
            DEBUG.p("TEST_SystemPhone can only be run in simulator with com.danger.ATInterface.useTestInterface = 1");
            e.printStackTrace();
            // Any setup failure becomes a NullPointerException; the real cause is only printed.
            throw new NullPointerException();
        }
    }

    protected void setUp() throws Exception 
    {
    }

    protected void tearDown() throws Exception
    {
    }

    public void testNetworkRegistrationChanged()
    {
        // Each event taken below is checked for type 1, the value passed here.
        mSystemPhone.registerForNetworkRegistrationChanged(mTestListener, 1);

        // Fast polling makes SystemPhone send AT+CREG? within the 5000 ms waits below.
        mSystemPhone.setPollFast(true);
        mATInterface.pushResponseForCommand("AT+CREG?", "+CREG: 0\rOK\r");

        // SystemPhone polls on its own schedule, so wait until it has sent the registration query
        assertTrue(null != mATInterface.waitForCommandStartsWith("AT+CREG?", 5000));

        // getNextEvent has no timeout, so if no event arrives the test blocks here instead of
        // failing.
        assertTrue(1 == mTestListener.getNextEvent().type);

        // No operator name is present, so operator name and ID should be null at this point.
        assertTrue(null == mSystemPhone.getOperatorAlpha());
        assertTrue(null == mSystemPhone.getOperatorAlphaShort());
        assertTrue(null == mSystemPhone.getOperatorNumeric());

        // With the reply "+CREG: 0", the asserts expect status 0, not registered, and isRoaming
        // true.
        assertTrue(0 == mSystemPhone.getRegistrationStatus());

        assertFalse(mSystemPhone.isRegisteredToNetwork());
        assertTrue(mSystemPhone.isRoaming());

        mATInterface.popResponseForCommand("AT+CREG?");
        // Second round: status 5 with two quoted fields, and a combined +COPS query answered in
        // formats 1, 0 and 2, in that order.
        mATInterface.pushResponseForCommand("AT+CREG?", "+CREG: 2,5,\"010E\",\"62F5\"\rOK\r");

        mATInterface.pushResponseForCommandDontUpperCaseResponse(
            "AT+COPS=3,1;+COPS?;+COPS=3,0;+COPS?;+COPS=3,2;+COPS?", 
            "+COPS: 0,1,\"Cingulr\"\r+COPS: 0,0,\"Cingular Wireless\"\r+COPS: 0,2,\"310170\"\rOK\r");

        assertTrue(null != mATInterface.waitForCommandStartsWith("AT+CREG?", 5000));
        assertTrue(1 == mTestListener.getNextEvent().type);

        // The asserts map format 0 to the long name, format 1 to the short name and format 2 to
        // the numeric ID.
        assertTrue(mSystemPhone.getOperatorAlpha().equals("Cingular Wireless"));
        assertTrue(mSystemPhone.getOperatorAlphaShort().equals("Cingulr"));
        assertTrue(mSystemPhone.getOperatorNumeric().equals("310170"));

        // With status 5, the asserts expect both isRegisteredToNetwork and isRoaming to be true.
        assertTrue(5 == mSystemPhone.getRegistrationStatus());
        
        assertTrue(mSystemPhone.isRegisteredToNetwork());
        assertTrue(mSystemPhone.isRoaming());

        // Removes the replies this test pushed and unregisters the listener from the shared phone
        // and AT interface objects.
        mATInterface.popResponseForCommand("AT+CREG?");
        mATInterface.popResponseForCommand("AT+COPS=3,1;+COPS?;+COPS=3,0;+COPS?;+COPS=3,2;+COPS?");

        mSystemPhone.unregisterForNetworkRegistrationChanged(mTestListener);

    }

    /**
     * Static, so it fetches its own SystemPhone and needs none of the instance setup.
     */
    public static void testDoesRadioSupportFeature()
    {
        SystemPhone systemPhone = (SystemPhone)Hardware.getPhoneInterface();

        DEBUG.p("+SelfTestRadioFeatures");

        // Three identical rounds each clear mComponentVersion first. Each round requires features
        // 1, 7, 8, 12, 13, 15, 16 and 17 plus AT command set 1, and a miss only logs FAIL.
        systemPhone.mComponentVersion = null;

        if ( !systemPhone.doesRadioSupportFeature( 1 ) ||
             !systemPhone.doesRadioSupportFeature( 7 ) || 
             !systemPhone.doesRadioSupportFeature( 8 ) ||
             !systemPhone.doesRadioSupportFeature( 12 ) || 
             !systemPhone.doesRadioSupportFeature( 13 ) || 
             !systemPhone.doesRadioSupportFeature( 15 ) || 
             !systemPhone.doesRadioSupportFeature( 16 ) || 
             !systemPhone.doesRadioSupportFeature( 17 ) || 
             (1 != systemPhone.getATCommandSet()) )
        {
            DEBUG.p("SelfTestRadioFeatures: FAIL");
        }

        systemPhone.mComponentVersion = null;

        if ( !systemPhone.doesRadioSupportFeature( 1 ) ||
              !systemPhone.doesRadioSupportFeature( 7 ) || 
              !systemPhone.doesRadioSupportFeature( 8 ) ||
              !systemPhone.doesRadioSupportFeature( 12 ) || 
              !systemPhone.doesRadioSupportFeature( 13 ) || 
              !systemPhone.doesRadioSupportFeature( 15 ) || 
              !systemPhone.doesRadioSupportFeature( 16 ) || 
              !systemPhone.doesRadioSupportFeature( 17 ) || 
              (1 != systemPhone.getATCommandSet()) )
        {
            DEBUG.p("SelfTestRadioFeatures: FAIL");
        }

        systemPhone.mComponentVersion = null;

        if ( !systemPhone.doesRadioSupportFeature( 1 ) ||
              !systemPhone.doesRadioSupportFeature( 7 ) || 
              !systemPhone.doesRadioSupportFeature( 8 ) ||
              !systemPhone.doesRadioSupportFeature( 12 ) || 
              !systemPhone.doesRadioSupportFeature( 13 ) || 
              !systemPhone.doesRadioSupportFeature( 15 ) || 
              !systemPhone.doesRadioSupportFeature( 16 ) || 
              !systemPhone.doesRadioSupportFeature( 17 ) || 
              (1 != systemPhone.getATCommandSet()) )
        {
            DEBUG.p("SelfTestRadioFeatures: FAIL");
        }

        // Leaves mComponentVersion null when the test ends.
        systemPhone.mComponentVersion = null;

        DEBUG.p("-SelfTestRadioFeatures");        
    }
}
