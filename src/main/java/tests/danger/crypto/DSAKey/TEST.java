/*
 * Runs JUnit checks on DSAKey: one 1024-bit key pair is generated, with progress reported to this
 * class as generator listener, then used to sign a fixed 4-byte message and verify the result. The
 * key lives in a static field, so test instances after the first skip the slow generation in
 * setUp. test_Decode instead builds a key from fixed hex parameters and stores it in that same
 * field, so which key the signing tests see depends on the order in which JUnit runs the methods.
 */
package tests.danger.crypto.DSAKey;

import danger.crypto.BigInteger;
import danger.crypto.DSAKey;
import danger.crypto.DSAKeyException;

import junit.framework.TestCase;

/**
 *  TEST DSAKey...
 *
 */

public class TEST extends TestCase implements DSAKey.GeneratorListener
{
	
	/**
	 * Static because JUnit creates a new TEST instance for each test method; an instance field
	 * would force a fresh key generation per test.
	 */
	private static DSAKey sKey = null;
	
    /* stupid progress monitor...
     */
    
    public void receiveDSAEvent(int event) {
    	// A repeated event prints only a continuation marker; the EVENT_DSA_* constants come from
    	// the listener interface, and an event matching none of them prints nothing but still
    	// becomes mLastEvent.
    	if (event == mLastEvent) {
    	    System.err.println(" ...");
    	    return;
    	}
    	switch (event) {
    	case EVENT_DSA_GENERATING_Q:
    	    System.err.println("DSA KEY: generating Q ...");
    	    break;
    	case EVENT_DSA_GENERATING_P:
    	    System.err.println("DSA KEY: generating P ...");
    	    break;
    	case EVENT_DSA_GENERATING_G:
    	    System.err.println("DSA KEY: generating G ...");
    	    break;
    	case EVENT_DSA_GENERATING_X:
    	    System.err.println("DSA KEY: generating X ...");
    	    break;
    	}
    	mLastEvent = event;
    }
    /**
     * Per instance, starting at -1 so the first event prints its label unless the event value is
     * itself -1.
     */
    private int mLastEvent = -1;
    
    //--------------------------------------------------
    // SETUP
    //--------------------------------------------------
    
	public void setUp() throws Exception {
		// Only a setUp that finds no key pays for generation; later tests reuse it.
		if (sKey == null) {
            generateKey();
		}
	}
    
    private void generateKey() throws DSAKeyException {
        // generate a 1024-bit DSAKey
        long time = System.currentTimeMillis();
        // Passing this routes generation progress to receiveDSAEvent; the elapsed milliseconds are
        // printed afterwards.
        sKey = DSAKey.generateKeyPair(1024, this);
        long delta = System.currentTimeMillis() - time;
		System.err.println("finished DSA key: " + delta + " msec");
    }
    
    //--------------------------------------------------
    // TESTS
    //--------------------------------------------------
    
    public void test_Decode() {
        String pStr  = "E781A603677D1CEBFEDC2601046ED97C16029DC216DAD59EE83AB3A7E0C23FE82E361B56D8C0CBAA65FE1D042825B1DAB7F521EB7236C4F15AB9E203D23A1DE0E3EB95F51720E483A83CB6F0A768D07C5E9FD4521BB31EE1AC3088A9471071C3D2C5EB4F04A99723D44DF2B64B685B907939C8EB904A33DF11BB0BEAE922362F";
        String qStr  = "F0CF85279AC1A248DBB98AA8E7DEE4F3C14A6C87";
        String gStr  = "9317C5798F0FDB06690E35F4322999979C24A054032F6E5C3F3181B81E0E9C1F0DA1493FCA3007208A444A1C3C57E2F3A2E30AE424C9428E7E360C37A88721FD681198C1F2E2406AD52B17323402B5ED52A3A1C132F04F216E5288C4E68C27D9662C380181CAF81FC968EC1A1BDC918361238383A4D74F97143C65A99A3C63EC";
        String xStr  = "623D40F49C87DA53F571EA9FED6B6786CAF90180";
        String yStr  = "46647B0823E3A1DC404AF45B232CDA56966827F67AC7B740BA657ECACAD5D41558774958BA49A78CED64281580A6AA47D6F7BD5C341837CCE0C4CE1BD7A2F6D64A685909D9B57AD8DC6678FE2B7D91483207BF8DC1A7080655DAF1C3032FB43FEBDA34779E14D17FCD797E50C6E611E8E30996B91007BA225BF3FFD66C234201";
        // create decoded key
        sKey = new DSAKey();
        // Each hex string is parsed with radix 16; the checks below only confirm each getter
        // returns non-null, not that the parameters belong together.
        sKey.setP(new BigInteger(pStr, 16));
        sKey.setQ(new BigInteger(qStr, 16));
        sKey.setG(new BigInteger(gStr, 16));
        sKey.setX(new BigInteger(xStr, 16));
        sKey.setY(new BigInteger(yStr, 16));
        // test params
        assertNotNull("P is null", sKey.getP());
        assertNotNull("Q is null", sKey.getQ());
        assertNotNull("G is null", sKey.getG());
        assertNotNull("X is null", sKey.getX());
        assertNotNull("Y is null", sKey.getY());
    }
    
    public void test_Generate() throws Exception {
        // create text and set as source for digest
        byte[] text = {52, 32, 119, 1};
        byte[] signature = null;
        // create signature
        try {
            // Only ArrayIndexOutOfBoundsException is turned into a failure with a message; other
            // exceptions propagate and fail the test as errors.
            signature = sKey.sign(text, 0, 4);
        } catch (ArrayIndexOutOfBoundsException e) {
        	fail("Unable to create signature: ArrayIndexOutOfBoundsException");
        }
        // test signature
        assertNotNull("Unable to create signature", signature);
        // The test expects exactly 40 bytes for this key, then verifies over the whole signature,
        // from offset 0 to its length.
        assertEquals("Signature not of correct length", 40, signature.length);
        assertTrue("Signature unverifyable", sKey.verify(text, 0, 4, signature, 0, signature.length));
    }
    
    /**
     * Same message and checks as test_Generate, with the bytes assigned one by one.
     */
    public void test_Sign() throws DSAKeyException {
        // create text and set as source for digest
        byte[] text=new byte[4];
        byte[] signature = null;
        text[0] = 52;
        text[1] = 32;
        text[2] = 119;
        text[3] = 1;
        // create signature
        try {
            signature = sKey.sign(text, 0, 4);
        } catch (ArrayIndexOutOfBoundsException e) {
        	fail("Unable to create signature: ArrayIndexOutOfBoundsException");
        }
        // test signature
        assertNotNull("Unable to create signature", signature);
        assertEquals("Signature not of correct length", 40, signature.length);
        assertTrue("Signature unverifyable", sKey.verify(text, 0, 4, signature, 0, signature.length));
    }
    
}
