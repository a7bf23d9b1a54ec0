/*
 * Test-control methods added to ATInterfaceImpl for a simulated modem. Tests queue canned replies
 * per AT command, wait for commands the code under test sends, and trigger call and modem events.
 */
package danger.system.phone;

import danger.io.ATInterfaceImpl;

public interface TEST_SimATInterface extends ATInterfaceImpl
{	
    public void pushResponseForCommand(String command, String response);
    /**
     * TEST_SystemPhone uses this variant for +COPS replies whose mixed-case operator names it
     * later compares exactly.
     */
    public void pushResponseForCommandDontUpperCaseResponse(String command, String response);
    public void popResponseForCommand(String command);

    /**
     * TEST_SystemPhone passes 5000 and treats a non-null result as proof that the command was
     * sent.
     */
    public String waitForCommandStartsWith(String command, int timeout);

    public void makeOneActiveCall();
    public void makeOneRingingCall();
    public void endAllCalls();
    public void endAllCallsNoNOCARRIER();
    public void simulateModemReset();
    public void setMOCallsActive();
    public void endMOCallsBusy();
    public void postUnsolicitedResponse(String response);
    public int getBlankCLCCCount();
    public void setShouldBlankCLCCAfterATA(boolean should);  // If set to true, then do not return requested CLCC (call list)
                                                            // after receiving ATA (answer call)

    public void setATAFailsCallDropped(boolean shouldFail);
    public void setNextATDResult(String result);


}
