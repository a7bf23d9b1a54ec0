/*
 * JUnit tests that check how ToneControl.setSequence accepts or rejects hand-built tone sequences
 * on a realized Player. Each test takes every locator from getURLS. For each one it creates and
 * realizes a Player, fetches its "ToneControl", and checks that the control is present. It then
 * feeds one or more byte sequences and asserts either that they are accepted or that each one
 * raises IllegalArgumentException. One test instead starts the player and expects a later
 * setSequence call to raise IllegalStateException. The player is closed in a finally block per
 * locator, and a subclass can override getURLS and isControlSupported to change the locators and
 * support rules.
 */
package tests.javax.microedition.media.control.ToneControl;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

import junit.framework.TestCase;

/**
 * A JUnit 3 TestCase, so every public no-argument method whose name starts with "test" is found
 * and run by reflection; the tests share no state beyond the three protected fields at the bottom.
 */
public class TEST extends TestCase {
    

	/**
	 * Hook listing the locators every test loops over; as written it yields a single entry, the
	 * tone device, so each test runs its body exactly once.
	 */
	protected String[] getURLS(){
		return new String[]{"device://tone"};
	}

	/**
	 * Hook telling the tests whether a locator is expected to offer a named control; returning
	 * true for every pair makes a missing ToneControl a failure rather than a skip.
	 */
	protected boolean isControlSupported(String url, String control){
		return true;
	}

	/**
	 * @test javax.microedition.media.control.ToneControl#ToneControl()
	 * @target public javax.microedition.media.control.ToneControl#setSequence
	 *         (byte[] sequence)
	 * @spec javax.microedition.media.control ToneControl interface
	 * @feature setSequence(): IllegalStateException is thrown (Started state)
	 */

	public void test_ToneControl0002() {
	    String[] testURLS = getURLS();
		Player player = null;
		// A longer valid sequence that starts with VERSION 1 (0xFE is -2 as a Java byte) and
		// includes a block that is defined and then played twice; C4 is a byte constant, so C4+4
		// is promoted to int and needs the cast back to byte, giving 64 for C4 = 60.
		byte[] sequence = {	(byte)0xFE, 1, (byte)0xFD, (byte)30, (byte)0xFB, 0, 
							(byte)(ToneControl.C4+4), 8, 
							(byte)(ToneControl.C4+2), 8, 
							ToneControl.C4, 8, 
							(byte)(ToneControl.C4+4), 8, 
							(byte)(ToneControl.C4+4), 8, 
							(byte)(ToneControl.C4+4), 8, 
							(byte)(ToneControl.C4+4), 8, 
							ToneControl.SILENCE, 8, 
							(byte)(0xFA), 0, (byte) (0xF9), 0, 
							(byte)(ToneControl.C4+2), 8, 
							(byte)(ToneControl.C4+2), 8, 
							(byte)(ToneControl.C4+2), 8, 
							ToneControl.SILENCE, 8, 
							(byte)(ToneControl.C4+4), 8, 
							(byte)(ToneControl.C4+7), 8, 
							(byte)(ToneControl.C4+7), 8, 
							ToneControl.SILENCE, 8, 
							(byte) (0xF9), 0, (byte) (ToneControl.C4+2), 
							8, (byte) (ToneControl.C4+2), 
							8, (byte) (ToneControl.C4+4), 
							8, (byte) (ToneControl.C4+2), 
							8, ToneControl.C4, 
							8 };
		// A minimal second sequence of two notes; it is well-formed, so any exception other than
		// IllegalStateException on the second setSequence is reported as unexpected.
		byte [] sequence1 = {(byte)0xFE, 1, ToneControl.C4, 
							8, (byte)(ToneControl.C4+4), 
							8};
		
		// Each locator gets a fresh player; the same local is reused, and the finally block below
		// closes it before the next iteration.
		for (int i = 0; i < testURLS.length; i++) {

			// Creation and realize are outside the inner try/finally, so their failure paths close
			// the player themselves before fail aborts the test.
			try {
				player = Manager.createPlayer(testURLS[i]);
				player.realize();
			} catch (MediaException e) {
				// A player may have been created before realize threw, so it is closed here; fail
				// then throws, which ends the whole test rather than moving to the next locator.
				if(player != null) player.close();
				fail("URL: " + testURLS[i] + " " + "Could not create player: "
						+ e);
			} catch (IOException e) {
				if(player != null) player.close();
				fail("URL: " + testURLS[i] + " "
						+ "Problem connecting with the source: " + e);
			}
			// The finally block closes the player however this block exits: normal completion,
			// continue, or a failure from fail.
			try {
				// getControl returns null when the player does not offer the control, which the
				// branches below turn into a failure or a skip.
				ToneControl control = (ToneControl) player.getControl("ToneControl");
				// The tone device locator must always expose ToneControl, and the tone keyword
				// must be reported as supported for it; either check failing aborts the test.
				if(testURLS[i].equals("device://tone")){
				   if(control  == null){
				   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
				   }
				   
				   if(!isControlSupported(testURLS[i], TONE)){
				   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
				   }
				}else if(control == null){
					if(isControlSupported(testURLS[i], TONE)){
						fail("URL: " + testURLS[i] + "No ToneControl");
					}else{
					  continue;
					}
				}

				// The player is only realized here, so setting a valid sequence must not throw
				// either exception.
				try {
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + e);
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + e);
				}
				try{
			  		// Moving to STARTED is the precondition for the IllegalStateException check
			  		// that follows.
			  		player.start();
			  	}catch(MediaException e){
			  		fail("URL: " + testURLS[i] + " "
							+ "Media exception during prefetch: " + e);
			  	}
			  	// Changing the sequence while started is expected to throw IllegalStateException;
			  	// catching it counts as a pass for this locator.
			  	try{
			  		control.setSequence(sequence1);
			  	}catch(IllegalArgumentException e){
			  		fail("URL: " + testURLS[i] + " "
							+ "Unexpected exception: " + e);
			  	}catch(IllegalStateException e){
			  		// continue still runs the finally block, so the started player is closed
			  		// before the next locator.
			  		continue;
			  	}
			  	// If no exception was thrown, that is only an error while the player is still
			  	// STARTED; a player that has already stopped on its own passes.
			  	if(player.getState() == Player.STARTED){
			      fail("URL: " + testURLS[i] + " "
							+ "IllegalStateException not thrown");
			    }
			    
			}finally{
				// Null is checked because the player local can still be null when the inner block
				// is reached only through paths that did not create one.
				if(player != null){
					player.close();
				}
			}
		} // end for(int i = 0; i < testURLS.length;i++

	} //end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgumentException is thrown(prefix sequence
 *         operatation: TEMPO with invalid tempo values)
 */
public void test_ToneControl0004() {
    String[] testURLS = getURLS();
	Player player = null;
	// Tempo bytes that must all be rejected: -128, -127, -10 and -1 from the casts, then 0 through
	// 4.
	byte[] variousTones = { (byte)0x80, (byte)0x81, (byte)0xF6, (byte)0xFF, 
							0x00, 0x01, 0x02, 0x03, 0x04 };
	// Creation, control lookup and cleanup follow the same pattern as the first test, and only the
	// body of the inner loop differs.
	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}

			// Every value is tried on the same realized control, one sequence per value, and the
			// test stops at the first value that is accepted.
			for (int j = 0; j < variousTones.length; j++) {
				try {
					// Layout is VERSION 1, then 0xFD (-3, ToneControl.TEMPO) with the value under
					// test, then one C4 note of duration 30.
					byte[] sequence = {(byte)0xFE, 1, (byte)0xFD, 
										variousTones[j], ToneControl.C4, 30 };
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					// The expected rejection; continue skips the fail below and moves to the next
					// value.
					continue;
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Unexpected exception for sequence: " + j
							+ " -  " + e);
				}
				// Reached only when setSequence returned normally, meaning the invalid value was
				// accepted.
				fail("URL: " + testURLS[i] + " "
						+ "IllegalArgumentException not thrown for sequence: "
						+ j);
			} // end for

		}finally{
			if (player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgument not thrown(prefix sequence
 *         operatation: RESOLUTION and resolution within a range 1-127)
 */
public void test_ToneControl0005() {
    String[] testURLS = getURLS();
	Player player = null;
	// Resolution values inside the valid range, including both ends 1 and 127, each of which must
	// be accepted.
	byte[] variousTemps = { 1, 2, 3, 5, 10, 25, 50, 75, 100, 120, 126, 127 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   if(!isControlSupported(testURLS[i], TONE)){
			  	 fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
				   fail("URL: " + testURLS[i] + "No ToneControl");
				}else{
				  continue;
				}
			}
			for (int j = 0; j < variousTemps.length; j++) {
				try {
					// 0xFC is -4, ToneControl.RESOLUTION, followed by the value under test and one
					// C4 note of duration 30.
					byte[] sequence = { (byte)0xFE, 1, (byte)0xFC, 
										variousTemps[j], ToneControl.C4, 
										30 };
					// Either exception counts as a failure, because every listed value is valid
					// and the player is only realized.
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				}

			} // end for(int j = 0;j < variousTemps.length;j++)
		}finally{
			if (player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgumentException is thrown(prefix sequence
 *         operatation: RESOLUTION and resolution outside range 1-127)
 */
public void test_ToneControl0006() {
    String[] testURLS = getURLS();
	Player player = null;
	// Resolution bytes outside 1 to 127: the casts give -128, -127, -64, -10, -5, -3, -2 and -1,
	// and the last entry is 0.
	byte[] variousVolumes = { (byte)128, (byte)129, (byte)192, 
								(byte)246, (byte)251, (byte)253, 
								(byte)254, (byte)255, 0 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}
			
			for (int j = 0; j < variousVolumes.length; j++) {
				try {
					// Same shape as the accepted-resolution test, so only the resolution byte
					// decides whether IllegalArgumentException is raised.
					byte[] sequence = { (byte)0xFE, 1, (byte)0xFC, 
										variousVolumes[j], ToneControl.C4, 
										30 };
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					// A rejection is the pass case; falling out of the try to the fail below means
					// the value was accepted.
					continue;
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Unexpected exception for sequence: " + j + " -  "
							+ e);
				}
				fail("URL: " + testURLS[i] + " "
						+ "IllegalArgumentException not thrown for sequence: "
						+ j);
			} // end for(int j = 0;j < variousVolumes.length;j++)
		}finally{
			if (player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgument not thrown(BLOCK_START, BLOCK_END
 *         and PLAY_BLOCK with block number in range 0-127)
 */
public void test_ToneControl0007() {
	Player player = null;
	// Block numbers 0 to 127, each used as the number of the block that is started, ended and
	// played.
	byte[] variousVolumes = { 0, 1, 2, 3, 5, 10, 25, 50, 75, 100, 120, 126, 127 };
	String[] testURLS = getURLS();
	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}

			for (int j = 0; j < variousVolumes.length; j++) {
				try {
					// The same number is passed to BLOCK_START (0xFB, -5), BLOCK_END (0xFA, -6)
					// and PLAY_BLOCK (0xF9, -7), so each sequence defines one block holding a C4
					// note and then plays it.
					byte[] sequence = { (byte)0xFE, 1, (byte)0xFB, 
										variousVolumes[j], ToneControl.C4, 
										30, (byte)0xFA, variousVolumes[j], 
										(byte)0xF9, variousVolumes[j] };
					// Any exception fails, since each block is defined before it is played and its
					// number is non-negative.
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				}
			} // end for(int j = 0;j < variousVolumes.length;j++)

		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgumentException is thrown(BLOCK_START,
 *         BLOCK_END and PLAY_BLOCK with negative block number)
 */
public void test_ToneControl0008() {
    String[] testURLS = getURLS();
	Player player = null;
	// Negative block numbers from the casts: -128, -127, -64, -16, -8, -4, -3, -2 and -1.
	byte[] variousVolumes = { (byte)128, (byte)129, (byte)192, (byte)240, 
								(byte)248, (byte)252, (byte)253, (byte)254, 
								(byte)255 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}
			for (int j = 0; j < variousVolumes.length; j++) {
				try {
					// The same define-then-play layout as the previous test, so the negative
					// number alone is what must trigger rejection.
					byte[] sequence = { (byte)0xFE, 1, (byte)0xFB, 
										variousVolumes[j], ToneControl.C4, 
										30, (byte)0xFA, variousVolumes[j], 
										(byte)0xF9, variousVolumes[j] };
					// IllegalArgumentException here is the pass case; IllegalStateException fails,
					// because the realized player should not reject the sequence on state grounds.
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					continue;
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Unexpected exception for sequence: " + j
							+ " -  " + e);
				}

				fail("URL: " + testURLS[i] + " "
						+ "IllegalArgumentException not thrown for sequence: "
						+ j);

			} // end for(int j = 0;j < variousVolumes.length;j++)
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgument not thrown(note values
 *         SILENCE and 0-127)
 */
public void test_ToneControl0009() {
    String[] testURLS = getURLS();
	Player player = null;
	// Note values to accept: 0xFF casts to -1, the value of ToneControl.SILENCE, followed by 0
	// through 127.
	byte[] variousVolumes = { (byte)0xFF, 0, 1, 2, 3, 5, 10, 25, 50, 75, 
								100, 120, 126, 127 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}
			for (int j = 0; j < variousVolumes.length; j++) {

				try {
					// The shortest form used here: VERSION 1 followed by one tone event whose note
					// is the value under test and whose duration is 30.
					byte[] sequence = { (byte)0xFE, 1, variousVolumes[j], 30 };
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				}
			} // end for(int j = 0;j < variousVolumes.length;j++)
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgumentException is thrown(invalid
 *         negative note values)
 */
public void test_ToneControl0010() {
    String[] testURLS = getURLS();
	Player player = null;
	// Negative note values from -128 through -10 (-128, -127, -126, -100, -64, -16, -10), none of
	// which is SILENCE.
	byte[] variousVolumes = { (byte)0x80, (byte)0x81, (byte)0x82, 
								(byte)0x9C, (byte)0xC0, (byte)0xF0, (byte)0xF6 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			  
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}
			for (int j = 0; j < variousVolumes.length; j++) {
				try {
					// Same two-event layout as the accepted-note test, so the note byte alone
					// decides the outcome.
					byte[] sequence = { (byte)0xFE, 1, variousVolumes[j], 30 };
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					continue;
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Unexpected exception for sequence: " + j
							+ " -  " + e);
				}

				fail("URL: " + testURLS[i] + " "
						+ "IllegalArgumentException not thrown for sequence: "
						+ j);
			} // end for(int j = 0;j < variousVolumes.length;j++)
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgument not thrown(note duration
 *         in range 1-127)
 */
public void test_ToneControl0011() {
    String[] testURLS = getURLS();
	Player player = null;
	// Durations 1 through 127, all of which must be accepted.
	byte[] variousVolumes = { 1, 2, 3, 5, 10, 25, 50, 75, 100, 120, 126, 127 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}
			for (int j = 0; j < variousVolumes.length; j++) {

				try {
					// The note is fixed at 60, the same value as ToneControl.C4, and only the
					// duration byte varies.
					byte[] sequence = { (byte)0xFE, 1, 60, variousVolumes[j] };
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				}
			} // end for(int j = 0;j < variousVolumes.length;j++)
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgumentException is thrown(note duration
 *         outside range 1-127)
 */
public void test_ToneControl0012() {
    String[] testURLS = getURLS();
	Player player = null;
	// Durations that must be rejected: the casts give -128, -127, -100, -64, -16, -10, -3, -2 and
	// -1, and the last entry is 0.
	byte[] variousVolumes = { (byte)0x80, (byte)0x81, (byte)0x9C, (byte)0xC0, 
								(byte)0xF0, (byte)0xF6, (byte)0xFD, (byte)0xFE, 
								(byte)0xFF, 0 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			  
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}
			for (int j = 0; j < variousVolumes.length; j++) {
				try {
					// Identical layout to the accepted-duration test, so any acceptance here
					// points at the duration check alone.
					byte[] sequence = { (byte)0xFE, 1, 60, variousVolumes[j] };
					control.setSequence(sequence);
				} catch (IllegalArgumentException e) {
					continue;
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Unexpected exception for sequence: " + j
							+ " -  " + e);
				}
				fail("URL: " + testURLS[i] + " "
						+ "IllegalArgumentException not thrown for sequence: "
						+ j);
			} // end for(int j = 0;j < variousVolumes.length;j++)
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgument not thrown(SET_VOLUME and
 *         volume within range 0-100)
 */
public void test_ToneControl0013() {
    String[] testURLS = getURLS();
	Player player = null;
	// Volumes 0 to 100, including both ends, each of which must be accepted.
	byte[] variousVolumes = { 0, 1, 2, 3, 5, 10, 25, 50, 75, 98, 99, 100 };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}

			for (int j = 0; j < variousVolumes.length; j++) {

				try {
					// 0xF8 is -8, ToneControl.SET_VOLUME, followed by the volume; the sequence
					// holds no tone event, yet it must still be accepted.
					byte[] sequence = { (byte)0xFE, 1, (byte)0xF8, 
										variousVolumes[j] };
					control.setSequence(sequence);
					
				} catch (IllegalArgumentException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				}

			} // end for(int j = 0;j < variousVolumes.length;j++)
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgumentException is thrown(SET_VOLUME and
 *         volume outside range 0-100)
 */
public void test_ToneControl0014() {
    String[] testURLS = getURLS();
	Player player = null;
	// Volumes to reject: negatives from -128 to -1 from the casts, then 101, 102, 126 and 127 just
	// above the valid range.
	byte[] variousVolumes = { (byte)0x80, (byte)0x81, (byte)0x9C, (byte)0xC0,
	                             (byte)0xF0, (byte)0xF6, (byte)0xFD, (byte)0xFE,
	                             (byte)0xFF, 0x65, 0x66, 0x7E, 0x7F };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
			ToneControl control = (ToneControl) player.getControl("ToneControl");
			if(testURLS[i].equals("device://tone")){
               if(control  == null){
               	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
               }
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}

			for (int j = 0; j < variousVolumes.length; j++) {

				try {
					// Same layout as the accepted-volume test; each value is expected to raise
					// IllegalArgumentException.
					byte[] sequence = { (byte)0xFE, 1, (byte)0xF8, 
										variousVolumes[j] };
					control.setSequence(sequence);
					
				} catch (IllegalArgumentException e) {
					continue;
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Unexpected exception for sequence: " + j
							+ " -  " + e);
				}
				fail("URL: " + testURLS[i] + " "
						+ "IllegalArgumentException not thrown for sequence: "
						+ j);

			} // end for
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * @test javax.microedition.media.control.ToneControl#ToneControl()
 * @target public javax.microedition.media.control.ToneControl#setSequence
 *         (byte[] sequence)
 * @spec javax.microedition.media.control ToneControl interface
 * @feature setSequence(): IllegalArgument not thrown(REPEAT and
 *         repeat count within a range 2-127)
 */
public void test_ToneControl0015() {
    String[] testURLS = getURLS();
	Player player = null;
	// Repeat counts in hex: 2, 3, 5, 10, 25, 50, 75, 100, 120, 126 and 127, all of which must be
	// accepted.
	byte[] variousPrefixes = { 0x02, 0x03, 0x05, 0x0A, 0x19, 0x32, 0x4B,
								0x64, 0x78, 0x7E, 0x7F };

	for (int i = 0; i < testURLS.length; i++) {
		try {
			player = Manager.createPlayer(testURLS[i]);
			player.realize();
		} catch (MediaException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " " + "Could not create player: "
					+ e);
		} catch (IOException e) {
			if(player != null) player.close();
			fail("URL: " + testURLS[i] + " "
					+ "Problem connecting with the source: " + e);
		}
		try {
            ToneControl control = (ToneControl) player.getControl("ToneControl");
            if(testURLS[i].equals("device://tone")){
			   if(control  == null){
			   	 fail("Player for TONE_DEVICE_LOCATOR must support ToneControl");
			   }
			   
			   if(!isControlSupported(testURLS[i], TONE)){
			   	fail("testURLS must contain Tone keyword for TONE_DEVICE_LOCATOR");
			   }
			}else if(control == null){
				if(isControlSupported(testURLS[i], TONE)){
					fail("URL: " + testURLS[i] + "No ToneControl");
			    }else{
				  continue;
				}
			}
			
			for (int j = 0; j < variousPrefixes.length; j++) {

				try {
					// 0xF7 is -9, ToneControl.REPEAT, with the count followed by the C4 note it
					// applies to, played for duration 30.
					byte[] sequence = { (byte)0xFE, 1, (byte)0xF7, 
										variousPrefixes[j], ToneControl.C4, 
										30  };
					control.setSequence(sequence);
													
				} catch (IllegalArgumentException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				} catch (java.lang.IllegalStateException e) {
					fail("URL: " + testURLS[i] + " "
							+ "Could not set sequence: " + j + " -  " + e);
				}

			} // end for(int j = 0;j <
		}finally{
			if( player != null) {
				player.close();
			}
		}
	} // end for(int i = 0; i < testURLS.length;i++

} // end method

/**
 * Control keyword passed to isControlSupported by every test when deciding whether a missing
 * ToneControl is an error.
 */
protected String TONE = "Tone";
/**
 * Keyword for the volume control, available to subclasses through isControlSupported.
 */
protected String VOLUME = "Volume";
/**
 * Holds the same locator string that getURLS returns; the tests compare URLs against the string
 * literal rather than against this field.
 */
protected String TONE_DEVICE_LOCATOR = "device://tone";
	
}
