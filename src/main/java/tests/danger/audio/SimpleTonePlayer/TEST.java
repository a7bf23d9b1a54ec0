package tests.danger.audio.SimpleTonePlayer;

import danger.audio.SimpleTonePlayer;

import junit.framework.TestCase;

/**
 * Test class for danger.audio.SimpleTonePlayer.
 * 
 */
public class TEST extends TestCase
{
	private static final boolean VERBOSE = false;
	private SimpleTonePlayer testPlayer;

    //================
    // Helper methods
    //================

    /** Prints a message if VERBOSE is true */	
	private static void log( String msg) {
    	if( VERBOSE) { System.out.println( msg); }
    }

    //==========
    // Test set
    //==========

	protected void setUp() throws Exception
	{
		testPlayer = null;
        log( "Entering " + this.getName());
	}

	protected void tearDown() throws Exception
	{
        log( "Leaving " + this.getName());
		// Tests that fail before assigning the player leave it null, so destroy() is only called
		// on a player that exists.
		if( testPlayer != null) {
			testPlayer.destroy();
			testPlayer = null;
		}
	}

    //==================
    // Test definitions
    //==================

    /**
     * Creates (constructs) a new SimpleTonePlayer object.
     */
	public void test_constructor() {
		try {
			testPlayer = new SimpleTonePlayer();
		} catch (Exception e) {
			fail( "SimpleTonePlayer() constructor threw " + e);
		}
		assertNotNull("SimpleTonePlayer() constructor returned null", testPlayer);
	}


    //------------------
    // playTone() tests 
    //------------------

	/**
     * Tests playTone() when only one tone is requested.
     */
	public void test_playTone_singleTone() {
		// create a new player
		testPlayer = new SimpleTonePlayer();
		
		// request a single tone for 2 seconds
		try {
			// Asks for note 60 for 2000 ms at volume 0; the test only checks that the call does
			// not throw, not that a tone is heard.
			testPlayer.playTone( 60, 2000, 0);
		} catch( Exception e) {
			fail( "playTone(60, 2000, 0) threw " + e);
		}
		// wait 2 seconds to allow test to hear tone
		try {
			// playTone() is not assumed to block, so the sleep keeps the player alive for the
			// tone's length before tearDown() destroys it.
			Thread.sleep( 2000);
		} catch( InterruptedException ie) { }
    }


	/**
     * Requests fifteen tones in a row, each with a higher note and a
     * shorter duration than the one before.
     */
	public void test_playTone_maxAllowedSimultaneousTones() {
		// create a new player
		testPlayer = new SimpleTonePlayer();
		
		// request tones 1 through 15
		for( int i = 1; i < 16; i++) {
			// Notes rise by 7 and durations fall by 250 ms: i=1 gives note 7 for 3750 ms, i=15
			// gives note 105 for 250 ms.
			int note = i * 7;
			int duration = (16 - i) * 250;
			int volume = 0;
			try {
				testPlayer.playTone( note, duration, volume);
			} catch( Exception e) {
				fail( "playTone(" + note + ", " + duration + ", " +
						volume + ") threw " + e);
			}
			log( this.getName() + ": playing note=" + note +
					", duration=" + duration + ", volume=" + volume);
		}
		try {
			// The longest tone lasts 3750 ms, so 4000 ms lets every requested tone finish before
			// tearDown() destroys the player.
			Thread.sleep( 4000);
		} catch( InterruptedException ie) { }
    }
}
