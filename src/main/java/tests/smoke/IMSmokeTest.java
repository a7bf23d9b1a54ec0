package tests.smoke;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.util.Pasteboard;

import tests.junit.extensions.ScriptTestCase;

/**
 * Smoke-level tests for the Instant Messaging service.  After running these
 * tests, we are reasonably confident that instant messaging is not completely
 * broken.
 */
public class IMSmokeTest extends ScriptTestCase {
    
    // Description of the conversation pane contents
    private static final String EXPECTED_PATTERN = " -+ \\d{1,2}:\\d{2} [ap]m -+ \r" +
                                                   ".*: This is a test IM\r" +
                                                   "[Dd]anger[Ss]moke[Bb]ot(?:@hotmail\\.com)?: DangerSmokeBot back at ya\r";
                                                   
            
    
    /**
     * Override the default set up to set the pasteboard text so we can be
     * sure the test isn't passing because an old value is still hanging
     * around.
     */
    @Override
    public void setUp(){
        // This text can never match EXPECTED_PATTERN, so a pasteboard left over from an earlier
        // test fails verify().
        Pasteboard.setString("This is not the IM conversation you're looking for - move along, move along");
    }
    
    /**
     * Tests AOL instant messaging end-to-end.  Runs the IM script against the
     * AOL client and verifies the conversation left on the pasteboard.
     */
    public void testAOL() {
        // If the bundle is not found, nothing is brought forward and the script still runs against
        // whatever is in front.
        bringToForeground("apps.im");
        // All three clients share one script, with a limit of 120000 ms (two minutes).
        runScriptAndWaitForDone("resources/im_smoke.txt", 120000);
        verify();
    }
    
    /**
     * Tests Yahoo! instant messaging.  See {@link #testAOL()} for the details.
     */
    public void testYIM() {
        bringToForeground("apps.ym");
        runScriptAndWaitForDone("resources/im_smoke.txt", 120000);
        verify();
    }
    
    /**
     * Tests MSN instant messaging.  See {@link #testAOL()} for the details.
     */
    public void testMSN() {
        bringToForeground("apps.mm");
        runScriptAndWaitForDone("resources/im_smoke.txt", 120000);
        verify();
    }
    
    /**
     * Brings the specified bundle to the foreground, if it can be found.
     */
    private void bringToForeground(String bundleName) {
        Bundle bundle = Bundle.findByName(bundleName);
        if(bundle != null)
            Registrar.bringToForeground(bundle);
    }
    
    /**
     * Verifies that the conversation is as expected.
     */
    private void verify() {
        String conversation = Pasteboard.getString();
        // String.matches must match the whole text: one timestamp line such as " --- 3:05 pm ---
        // ", then the two messages, each ending in \r, and nothing after.
        if(!conversation.matches(EXPECTED_PATTERN))
            fail("Unexpected conversation: " + conversation);
    }
}
