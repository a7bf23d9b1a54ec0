/*
 * Exercises RSAKey signing, verification and an encrypt/decrypt round trip using one fixed key
 * built from hex N, E and D. setUp rebuilds that key before every test, so the tests depend
 * neither on run order nor on key generation. Exceptions from sign, encrypt and decrypt are
 * swallowed, and the null check that follows each call is what reports the failure.
 */
package tests.danger.crypto.RSAKey;

import danger.crypto.BigInteger;
import danger.crypto.RSAKey;
import danger.crypto.RSAKeyException;
import danger.crypto.SHA;
import danger.util.ByteArray;

import junit.framework.TestCase;

/**
 *  TEST RSAKey...
 *
 */

public class TEST extends TestCase implements RSAKey.GeneratorListener
{
	
    /* stupid progress monitor...
     */
    
    public void receiveRSAEvent(int event) {
    	// Repeats print a continuation marker; event values matching no case print nothing but
    	// still update mLastEvent, which starts at -1.
    	if (event == mLastEvent) {
    	    System.err.println(" ...");
    	    return;
    	}
    	switch (event) {
    	case EVENT_RSA_GENERATING_P:
    	    System.err.println("RSA KEY: generating P ...");
    	    break;
    	case EVENT_RSA_GENERATING_Q:
    	    System.err.println("RSA KEY: generating Q ...");
    	    break;
    	case EVENT_RSA_GENERATING_N:
    	    System.err.println("RSA KEY: computing N ...");
    	    break;
    	case EVENT_RSA_GENERATING_E:
    	    System.err.println("RSA KEY: generating E ...");
    	    break;
    	case EVENT_RSA_GENERATING_D:
    	    System.err.println("RSA KEY: computing D ...");
    	    break;
    	}
    	mLastEvent = event;
    }
    private int mLastEvent = -1;
    
    //--------------------------------------------------
    // SETUP
    //--------------------------------------------------
    
    private static RSAKey sKey = null;
    
	/**
	 * Runs before each test, replacing the static key with a new one built from the same values.
	 */
	public void setUp() {
        // N is a 1024-bit public modulus
        String nStr = "8C25E52FFA18904CC571CF4D65D25A8736F5333ADB14D5152144BDA97E0A108AAF50D99E112E67CD4D3DB703324ADCD2082372D8A2F20581E9350982E1EE29D7220A0E7A2E5F2FBD45514FF30DA211AFF5530935E834FD89561925B71376C7E9FF78478F5C83AF673E8EFFD2F0635AEE4477C9A73330A28F1BE59423FAA10753";
        // E is a 0x0025 public exponent
        String eStr = "25";
        // D is the matching private exponent
        String dStr = "2D7412FACDA71A0B0F9A886C2105F3D8D38DCB6D08C87C758E3FCECF2FCBE9B07035E5B6B976D58EB14472B4EDB76A3647D4253F5771168AFF86D2A6FD2AA5C8BCAAF02A5933EAFF40334FD1F591DBB5CAC8A266E24EE6C80EE28DB8AD8F72F3A99A869B525DD59C619E684E2605CF36B687AD85FAA9360FE8E3680F371F650D";
        // create decoded key
        sKey = new RSAKey();
        // Each value is parsed as radix-16 hex; nothing here checks that D belongs to N and E,
        // which only the sign/verify and encrypt/decrypt round trips exercise.
        sKey.setN(new BigInteger(nStr, 16));
        sKey.setE(new BigInteger(eStr, 16));
        sKey.setD(new BigInteger(dStr, 16));
	}
    
    //--------------------------------------------------
    // TESTS
    //--------------------------------------------------
    
    public void testDecode() {
        assertTrue("(#1)", sKey.getN() != null);
        assertTrue("(#2)", sKey.getE() != null);
        assertTrue("(#3)", sKey.getD() != null);
    }
    
    public void testSignNegative() {
        // create small digest and set as source for signature
        SHA sha = new SHA();
        // Digest of empty input from a fresh SHA, used as the message to sign.
        byte[] digest = sha.digest();
        // sign the message
        byte[] signature = null;
        try {
            // An RSAKeyException leaves signature null, which (#1) then reports; assertTrue throws
            // on failure, so later lines never see null.
            signature = sKey.sign(digest, 0, digest.length);
        } catch (RSAKeyException skx) {
        }
        // test signature
        assertTrue("(#1)", signature != null);
        // test signature against reference
        byte[] reference = {
            52,100,5,87,96,-109,-36,65,18,96,-38,58,-101,-48,-87,48,-25,-102,72,
            93,108,5,50,67,4,-45,-24,-79,35,-4,8,-67,90,-87,114,-78,-30,5,-55,-68,
            -15,56,-78,-7,-10,96,-36,-20,95,-96,72,119,90,64,-34,-29,43,-81,92,108,
            3,11,-39,-31,-41,83,-7,74,-62,-24,-56,37,-70,-96,-76,-107,-72,-73,-103,
            6,-64,-15,120,-56,88,-74,14,-33,65,-56,-69,111,-77,-62,82,-59,-54,-109,
            84,8,-82,54,-110,-53,50,99,32,112,24,31,-60,-2,70,-107,-44,55,99,-26,4,
            -12,-92,119,127,22,-61,117,50,33
        };
        // The reference is 128 bytes, the size of the 1024-bit modulus; equal length plus
        // startsWith over the full signature means byte-for-byte equality, so this relies on
        // signing being deterministic for a given key and input.
        assertTrue("(#2)", 
               (signature.length == reference.length)
            && ByteArray.startsWith(signature, 0, signature.length, 
                                    reference));
        // verify
        try {
            // Uses the four-argument verify with the whole signature array, unlike the offset and
            // length form in testSignPositive.
            assertTrue("(#3)", sKey.verify(digest, 0, digest.length, signature));
        } catch (RSAKeyException skx) {
            // bad signature object
            assertTrue("(#4)", false);
        }
    }
    
    public void testSignPositive() {
        // create text and set as source for digest
        byte[] text = new byte[4];
        text[0] = 52;
        text[1] = 32;
        text[2] = 119;
        text[3] = 1;
        // create signature
        byte[] signature = null;
        try {
            // Signs the raw 4-byte array directly rather than a digest of it.
            signature = sKey.sign(text, 0, 4);
        } catch (RSAKeyException skx) {
        }
        // verify
        assertTrue("(#1)", signature != null);
        try {
            // (#1) has already failed on null, so signature.length cannot throw here.
            assertTrue("(#2)", sKey.verify(text, 0, 4, signature, 0, signature.length));
        } catch (RSAKeyException skx) {
            assertTrue("(#3)", false);
        }
    }
    
    public void testEncrypt() {
    	// encrypt
    	byte data[] = new String("and Tigger too!").getBytes();
    	byte crypt[] = null;
    	try {
    		// Encrypts 15 ASCII bytes, then decrypts the full ciphertext; (#3) requires exactly
    		// the original bytes back, same length included.
    		crypt = sKey.encrypt(data, 0, data.length);
    	} catch (RSAKeyException ex) {
    	}
        assertTrue("(#1)", crypt != null);
    	// decrypt
    	byte clear[] = null;
    	try {
    		clear = sKey.decrypt(crypt, 0, crypt.length);
    	} catch (RSAKeyException ex) {
    	}
        assertTrue("(#2)", clear != null);
    	// test
		assertTrue("(#3)", ByteArray.equals(data, clear));
    }
    
}
