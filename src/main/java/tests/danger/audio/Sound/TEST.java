package tests.danger.audio.Sound;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.Sound;

import java.io.File;

import junit.framework.TestCase;

import tests.danger.audio.Common.Utils;

/**
 * Test class for danger.audio.Sound.
 * 
 */
public class TEST extends TestCase
{
	private static final boolean VERBOSE = true;
	private Sound testSound = null;
	private AudioEventListener evtListener;
	private Object testThread;
	private volatile int audioEventReceived;

    //================
    // Helper methods
    //================

    /** Prints a message if VERBOSE is true */	
	private static void log( String msg) {
    	if( VERBOSE) {
    		System.out.println( "DEBUG: " + msg);
    	}
    }

    //==========
    // Test set
    //==========

	protected void setUp() throws Exception
	{
		testSound = null;
		evtListener = null;
		// The test instance is the monitor shared with AudioEventListener; audioEventReceived is
		// written by the listener under it and waited on in test_play6_systemSounds().
		testThread = this;
		synchronized( testThread) {
			audioEventReceived = 0;
		}
        log( "Entering " + this.getName());
	}

	protected void tearDown() throws Exception
	{
        log( "Leaving " + this.getName());
		// Sounds are destroyed and the listener unregistered here so a failing test does not leave
		// audio or event callbacks running into the next test.
		if( testSound != null) {
			testSound.destroy();
			testSound = null;
		}
		if( evtListener != null) {
			// Unregistering is needed because registration is global in AudioManager; a stale
			// listener would keep writing audioEventReceived for a finished test.
			AudioManager.unregisterForAudioEvents( evtListener);
			evtListener = null;
		}
	}

    //==================
    // Test definitions
    //==================

	/**
     * Creates a new Sound object, then destroys it.
     */
	public void test_destroy_simpleTest1() throws AudioException {
		Sound sound = AudioManager.createSound();
		// With runtime exceptions enabled, audio errors surface as exceptions, which the catch
		// below turns into a test failure.
		AudioManager.enableRuntimeExceptions( sound, true);
		try {
			sound.destroy();
        } catch (Exception e) {
            fail("destroy() threw " + e);
        }
    }


    //----------------------------
    // fadeFromToInTime() testing
    //----------------------------
    
    /**
     * Creates a new Sound object, then attempts to fade it instead of 
     * playing it (it hasn't been load()ed).  Of course, this is not a valid
     * condition, but the goal is to make sure that nothing unexpected is
     * thrown.
     */
    public void test_fadeFromToInTime_notLoadedFirst() throws AudioException {
        testSound = AudioManager.createSound();
		AudioManager.enableRuntimeExceptions( testSound, true);
        try {
        	testSound.fadeFromToInTime( 100, 0, 3000);
        } catch (Exception e) {
            fail("fadeFromToInTime(100, 0, 3000) threw " + e);
        }
    }


    //---------------
    // getData() testing
    //---------------
    
    /**
     * Creates an empty (not-loaded) Sound object and calls getData() on it.
     * Either null or an empty array is accepted.
     */
    public void test_getData_soundNotLoaded() throws AudioException {
    	testSound = AudioManager.createSound();
    	assertNotNull("AudioManager.createSound() returned null", testSound);
    	AudioManager.enableRuntimeExceptions( testSound, true);
    	// Attempt a Sound.getData() without first calling load()
    	assertFalse( "isLoaded() returned true for an unloaded Sound",
    			testSound.isLoaded());
    	byte[] data = testSound.getData();
    	// Both null and a zero-length array count as "no data"; only a non-empty array fails.
    	if( data == null) {
    		// Fine.
    		log( this.getName() + ": getData() returned null -- OK");
    	} else if( data.length == 0) {
    		// Fine, as well.
    		log( this.getName() + ": getData() returned empty array -- OK");
    	} else {
    		fail( "getData() on unloaded Sound returned (unexpected) array of size " +
    				data.length);
    	}
    }
    
    
    /**
     * Sets the Sound object to a known system sound resource by calling
     * Sound.load() after creating it, then checks that getData() returns
     * a non-null, non-empty array.
     */
    public void test_getData_systemSoundLoaded() throws Exception {
    	int resourceId = Utils.SYSTEM_SOUNDS[0];
    	testSound = Sound.load( resourceId);
    	assertNotNull( "Sound.load(" + resourceId + ") returned null", testSound);
    	AudioManager.enableRuntimeExceptions( testSound, true);
    	// Now attempt a Sound.getData()
    	assertTrue( "isLoaded() returned false after load()", testSound.isLoaded());
    	byte[] data = testSound.getData();
    	assertNotNull( "getData() returned null after Sound rsrc " + resourceId +
    			" was loaded", data);
    	if( data.length == 0) {
    		fail( "getData() on a loaded Sound returned an empty array");
    	} else {
    		log( this.getName() + ": getData() successfully returned byte array of size " +
    				data.length + " (for sound resource " + resourceId + ")");
    	}
    }


    //--------------------------
    // getPlaybackRate() testing
    //--------------------------
    
    /**
     * Creates a new Sound object and then gets its playback rate.  The default
     * playback rate is 100%.
     */
    public void test_getPlaybackRate_defaultValue_newSound() throws Exception {
        testSound = AudioManager.createSound();
        assertNotNull("AudioManager.createSound() returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
        assertEquals("getPlaybackRate() returned wrong/unexpected value", 100,
                testSound.getPlaybackRate());
    }


    //----------------------
    // getPriority() testing
    //----------------------
    
    /**
     * Creates a new Sound object and then gets its priority, which is
     * expected to be the default value of 5.  A value of 0 is reported
     * separately.
     */
    public void test_getPriority_defaultValue() throws Exception {
        testSound = AudioManager.createSound();
        assertNotNull("AudioManager.createSound() returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
        // A value of 0 gets its own failure message; any other value must equal the default of 5.
        int priority = testSound.getPriority();
        switch( priority) {
        	case 0: {
        		fail("BUG #42237: getPriority() returned 0.");
        	} break;
            
        	default: {
        		// This covers the default priority
        		assertEquals("getPriority() returned unexpected value",
        				5, priority);
        	} break;
        }
    }


    //---------------
    // isDone() testing
    //---------------
    
    /**
     * Creates a new Sound object and then sees if it is done.  The
     * Sound is never started, therefore it should not be done.
     */
    public void test_isDone_neverStarted() throws AudioException {
    	int resourceId = Utils.SYSTEM_SOUNDS[1];
    	testSound = AudioManager.createSound();
		AudioManager.enableRuntimeExceptions( testSound, true);
    	try {
    		// The Sound from createSound() is replaced by the one load() returns; only the loaded
    		// Sound is destroyed in tearDown().
    		testSound = Sound.load( resourceId);
    	} catch( Exception e) {
    		fail( "Sound.load() threw " + e);
    	}
    	assertNotNull( "Sound.load(" + resourceId + ") returned null", testSound);
    	assertFalse( "isDone() returned true with Sound loaded but never played",
    			testSound.isDone());
    }

    public void test_isDone_stillPlaying() throws AudioException {
    	int resourceId = Utils.SYSTEM_SOUNDS[2];
		// The listener must be registered before play() so the end-of-playback event cannot be
		// missed.
		evtListener = new AudioEventListener();
		AudioManager.registerForAudioEvents( evtListener);
    	testSound = AudioManager.createSound();
		AudioManager.enableRuntimeExceptions( testSound, true);
    	try {
    		testSound = Sound.load( resourceId);
    	} catch( Exception e) {
    		fail( "Sound.load() threw " + e);
    	}
    	assertNotNull( "Sound.load(" + resourceId + ") returned null", testSound);
    	testSound.play();
    	// Wait for event before continuing
    	while( audioEventReceived == 0) {
    		if( testSound.isDone()) {
    			// Playback may end before the listener stores its event; wait for it
    			while( audioEventReceived == 0) {
    				// do nothing
    			}
        		assertEquals( "isDone() returned true before sound stopped",
        				-2, audioEventReceived);
    		}
    	}
    	// Playback is expected to end with event -2; any other what value fails and is reported by
    	// name.
    	assertEquals( "Wrong/unexpected audio event received: " +
    			Utils.getAudioEventName(audioEventReceived),
    			-2, audioEventReceived);
    }

    public void test_isDone_paused() throws AudioException {
		evtListener = new AudioEventListener();
		AudioManager.registerForAudioEvents( evtListener);
    	testSound = AudioManager.createSound();
		AudioManager.enableRuntimeExceptions( testSound, true);
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
    	testSound = Sound.load( resourceAsBytes);
    	assertNotNull( "Sound.load(byte[]) returned null", testSound);
    	testSound.play();
    	// Wait for event to be received by test thread or else pause sound,
    	// before continuing
    	boolean pauseDone = false;
    	// Loops until either an event arrives or pause() has been called once; pause() is only
    	// called while the sound is not already paused.
    	while( audioEventReceived == 0 && pauseDone == false) {
    		if( testSound.isPaused() == false) {
    			log( this.getName() + ": calling pause()");
        		testSound.pause();
        		pauseDone = true;
    		} else {
    	        assertFalse("While paused, isDone() returns true", testSound.isDone());   			
    		}
    	}
    	// Playback may finish before the loop runs, in which case the event must still be -2.
    	if( audioEventReceived != 0) {
        	// Playback may end before the sound could be paused
        	assertEquals( "Wrong/unexpected audio event received: " +
        			Utils.getAudioEventName(audioEventReceived),
        			-2, audioEventReceived);
    	}
    	// These checks run only when pause() was actually called; a sound that already ended is
    	// not expected to report paused.
    	if( pauseDone) {
	        assertTrue( "While paused, isPaused() returned false",
	        		testSound.isPaused());
	        assertFalse("While paused, isPlaying() returned true", 
	        		testSound.isPlaying());
	        assertFalse("While paused, isDone() returns true",
	        		testSound.isDone());
    	}
    }

    public void test_isDone_donePlaying() throws AudioException {
		evtListener = new AudioEventListener();
		AudioManager.registerForAudioEvents( evtListener);
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
    	testSound = Sound.load( resourceAsBytes);
    	assertNotNull( "Sound.load(byte[]) returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
    	testSound.play();
    	// Wait for event to be received by test thread, before continuing
    	while( audioEventReceived == 0) {
    		// do nothing
    	}
       	assertEquals( "Wrong/unexpected audio event received: " +
       			Utils.getAudioEventName(audioEventReceived),
       			-2, audioEventReceived);
        assertTrue("isDone() returned false after sound stopped",
        		testSound.isDone());
    }


    //---------------
    // isLoaded() testing
    //---------------
    
    /**
     * Creates a Sound object and makes it non-zero in size by calling
     * load().
     */
    public void test_isLoaded_loaded() {
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
        testSound = Sound.load( resourceAsBytes);
        assertNotNull("Sound.load(byte[]) returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
        assertTrue("after Sound.load(), isLoaded() returned false",
        		testSound.isLoaded());
    }


    /**
     * Creates an empty (not-loaded) Sound object.
     */
    public void test_isLoaded_notLoaded() throws Exception {
        testSound = AudioManager.createSound();
        assertNotNull("AudioManager.createSound() returned null", testSound);
        assertFalse("isLoaded() returned true for an unloaded Sound",
        		testSound.isLoaded());
    }


    //--------------------
    // isPaused() testing
    //--------------------

    /**
     * Creates an empty (not-loaded) Sound object.
     */
    public void test_isPaused_notLoaded() throws AudioException {
		testSound = AudioManager.createSound();
		assertNotNull("AudioManager.createSound() returned null", testSound);
		assertFalse( "isPaused() returned true", testSound.isPaused());
    }

    /**
     * Creates a Sound object and makes it non-paused by calling load()
     * prior to calling isPaused().
     */
    public void test_isPaused_loaded() {
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
        testSound = Sound.load( resourceAsBytes);
        assertNotNull("Sound.load(byte[]) returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
        assertFalse( "isPaused() returned true", testSound.isPaused());
    }

    /**
     * Creates a Sound object and makes it play.  Then the test keeps
     * checking that it is not paused, until an audio event is received
     * (the listener stores its what value in audioEventReceived).
     */
    public void test_isPaused_playing() {
		evtListener = new AudioEventListener();
		AudioManager.registerForAudioEvents( evtListener);
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
    	testSound = Sound.load( resourceAsBytes);
    	assertNotNull( "Sound.load(byte[]) returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
    	testSound.play();
    	// Wait for event to be received by test thread, before continuing
    	while( audioEventReceived == 0) {
    		// Check for isPaused during long-running sound
    		assertFalse( "isPaused() returned true while sound playing",
    				testSound.isPaused());
    	}
       	assertEquals( "Wrong/unexpected audio event received: " +
       			Utils.getAudioEventName(audioEventReceived),
       			-2, audioEventReceived);
    }

    /**
     * Creates a Sound object, makes it play and, unless an audio event
     * has already been received, pauses it and checks that it is paused.
     */
    public void test_isPaused_paused() {
		evtListener = new AudioEventListener();
		AudioManager.registerForAudioEvents( evtListener);
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
    	testSound = Sound.load( resourceAsBytes);
    	assertNotNull( "Sound.load(byte[]) returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
    	testSound.play();
    	// Checks the event flag once, with no loop: if the sound already ended, pause() is skipped
    	// and the -2 check applies.
    	if( audioEventReceived == 0) {
            testSound.pause();
            assertTrue( "Right after call to pause(), isPaused() returned false",
            		testSound.isPaused());
    	} else {
        	// Playback may end before the sound could be paused
        	assertEquals( "Wrong/unexpected audio event received: " +
        			Utils.getAudioEventName(audioEventReceived),
        			-2, audioEventReceived);
    	}
    }


    //--------------------
    // isPlaying() testing
    //--------------------

    /**
     * Creates an empty (not-loaded) Sound object.
     */
    public void test_isPlaying_notLoaded() throws AudioException {
        testSound = AudioManager.createSound();
        assertNotNull("AudioManager.createSound() returned null", testSound);
        assertFalse( "isPlaying() returned true for Sound NOT loaded/playing",
        		testSound.isPlaying());
    }

    /**
     * Creates a Sound object and makes it non-playing by calling load()
     * prior to calling isPlaying().
     */
    public void test_isPlaying_loaded() throws NullPointerException {
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
        testSound = Sound.load( resourceAsBytes);
        assertNotNull("Sound.load(byte[]) returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
        assertFalse( "isPlaying() returned true for Sound NOT playing",
        		testSound.isPlaying());
    }

    /**
     * Creates a Sound object and makes it play.  Then the test keeps
     * checking whether it is playing, until an audio event is received
     * (the listener stores its what value in audioEventReceived).
     */
    public void test_isPlaying_playing() throws NullPointerException {
		evtListener = new AudioEventListener();
		AudioManager.registerForAudioEvents( evtListener);
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
        testSound = Sound.load( resourceAsBytes);
        assertNotNull("Sound.load(byte[]) returned null", testSound);
		AudioManager.enableRuntimeExceptions( testSound, true);
    	testSound.play();
    	log( this.getName() + ": right before entering event while loop");
    	// Wait for event to be received by test thread 
    	while( audioEventReceived == 0) {
    		// Check for isPlaying during long-running sound
    		if( !testSound.isPlaying()) {
    			// Playback may end before the listener stores its event; wait for it
    			while( audioEventReceived == 0) {
    				// do nothing
    			}
    			assertEquals( "isPlaying() returned false while Sound playing",
    					-2, audioEventReceived);
    		}
    	}
    	log( this.getName() + ": exiting after received audio event " + audioEventReceived);
    }


    //--------------
    // load() testing
    //--------------

    /**
     * Simple test of load(byte[], boolean), which replaces an empty Sound
     * object with a loaded one, passing the given auto-delete flag.
     */
    private void doLoad1Test(boolean autoDelete) throws AudioException {
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
        // An empty resource would make the isLoaded() check meaningless, so it fails as bad test
        // data first.
        if( resourceAsBytes.length < 1) {
        	fail( "Invalid test data: empty byte array");
        }
        // Start with an empty (not-loaded) Sound object.
        testSound = AudioManager.createSound();
		AudioManager.enableRuntimeExceptions( testSound, true);
        try {
        	// The Sound from createSound() is replaced by the loaded one and never destroyed here;
        	// only the loaded Sound reaches tearDown().
        	testSound = Sound.load( resourceAsBytes, autoDelete);
        } catch (Exception e) {
        	fail( "Sound.load(byte[]) threw " + e);
        }
        assertNotNull( "Sound.load(byte[]) returned null", testSound);
        assertTrue( "After Sound.load(), isLoaded() returned false",
        		testSound.isLoaded());
    }

    /**
     * Passes an auto-delete flag of true to load().
     */
    public void test_load_autoDelete() throws AudioException {
    	doLoad1Test( true);
    }

    /**
     * Passes an auto-delete flag of false to load().
     */
    public void test_load_noAutoDelete() throws AudioException {
    	doLoad1Test( false);
    }


    //--------------
    // load(byte[]) testing
    //--------------
    
    /**
     * Calls load on byte array from reading a WAV file, and then checks
     * that the Sound is loaded.
     */
    public void test_load2_knownData() throws AudioException {
        byte[] resourceAsBytes = Utils.getResourceAsBytes("resources/AudioClip1.wav");
        assertNotNull("Invalid test data: null byte array", resourceAsBytes);
        if( resourceAsBytes.length < 1) {
        	fail( "Invalid test data: empty byte array");
        }
        // Start with an empty (not-loaded) Sound object.
        testSound = AudioManager.createSound();
		AudioManager.enableRuntimeExceptions( testSound, true);
        try {
        	testSound = Sound.load( resourceAsBytes);
        } catch (Exception e) {
        	fail( "Sound.load(byte[]) threw " + e);
        }
        assertNotNull( "Sound.load(byte[]) returned null", testSound);
        assertTrue( "After Sound.load(), isLoaded() returned false",
        		testSound.isLoaded());
    }


    //--------------
    // load(int) testing
    //--------------
    
    /**
     * Calls load(int) with a valid (and known) rsrc ID of one of the device's
     * system sounds.
     */
    public void test_load5_validResource() throws Exception {
    	int resourceId = Utils.SYSTEM_SOUNDS[3];
    	testSound = Sound.load( resourceId);
    	assertNotNull( "Sound.load(" + resourceId + ") returned null", testSound);
    	assertTrue( "isLoaded() returned false for loaded Sound", testSound.isLoaded());
    }


    //--------------
    // play(int) testing
    //--------------
    
	/** Records the what value of audio events and wakes up waiting test threads. */
    private class AudioEventListener extends Listener {
    	public boolean receiveEvent( Event event) {
    		boolean handledEvent = false;
    		int what = event.getWhat();
    		// -18 is the audio event type
    		if( event.getType() == EventType.EVENT_AUDIO) {
    			// Writing under the test-instance monitor and calling notifyAll() wakes
    			// test_play6_systemSounds(), which waits on the same monitor.
    			synchronized( testThread) {
    				audioEventReceived = what;
					testThread.notifyAll();
    			}
    			handledEvent = true;
    		}
    		if( handledEvent) {
    			return true;
    		} else {
    			return super.receiveEvent( event);
    		}
    	}
    }

    /**
     * Plays each of the system sounds using the static Sound.play(int)
     * method and waits for an audio event after each one.
     */
    public void test_play6_systemSounds() throws Exception {
		evtListener = new AudioEventListener();
		AudioManager.registerForAudioEvents( evtListener);
    	for(int i = 0; i < Utils.SYSTEM_SOUNDS.length; i++) {
    		// The flag is reset before each play so the wait below is for this sound's event, not
    		// the previous one's.
    		synchronized( testThread) {
    			audioEventReceived = 0;
    		}
    		
    		try {
    			// newSound is created but only Sound.play(int) is exercised; the created object is
    			// not used further.
    			Sound newSound = AudioManager.createSound();
    			AudioManager.enableRuntimeExceptions( newSound, true);
        		Sound.play( Utils.SYSTEM_SOUNDS[i]);
    		} catch( Exception e) {
    			e.printStackTrace();
    			fail( "Caught " + e);
    		} 

    		// Now wait until an event has been received.
    		log( this.getName() + ": i=" + i + ", just before wait()");
    		synchronized( testThread) {
    			// wait() sits in a loop so a spurious wakeup, or a notify that came before the
    			// wait, is handled by rechecking the flag.
    			while( audioEventReceived == 0) {
    				testThread.wait();
    			}
    		}
 			// An event other than -2 is only logged; it does not fail the test.
 			if( audioEventReceived != -2) {
 				log( this.getName() + ": i=" + i + ", unexpected event " +
 						Utils.getAudioEventName(audioEventReceived) + " received");
 			}
    	}
    }

    /**
     * For each of the resources in the sound resource ID array of the given
     * app, play it using Sound.play(int) in a loop that sleeps for 1.5 seconds.
     * 
     * @param appName name of the app whose sound resources are played
     */
    private void playSoundResourcesForApp( String appName) throws Exception {
		log( "Now in playSoundResourcesForApp(" + appName + ")");
    	Sound newSound;
    	int[] soundResourceIDsForApp = Utils.getSoundResourceIDsForApp( appName);
    	// Null or empty ID lists are logged and skipped rather than failing, so an app with no
    	// sounds passes.
    	if( soundResourceIDsForApp == null || soundResourceIDsForApp.length == 0) {
    		log( "Could not find sound resources for " + appName);
    	} else {
        	for(int i = 0; i < soundResourceIDsForApp.length; i++) {
	    		try {
	        		newSound = Sound.play( soundResourceIDsForApp[i]);
					if( newSound == null) {
			    		log( "Sound.play() returned null for " + appName +
			    				" RSRC_SOUND resource " + soundResourceIDsForApp[i]);
					} else {
			    		log( "Playing " + appName + " RSRC_SOUND resource " +
			    				soundResourceIDsForApp[i]);
					}
	    		} catch( Exception e) {
		    		log( "Sound.play(" + soundResourceIDsForApp[i] + ") threw " + e);
	    		}
	    		// Sleeps 1.5 s per resource regardless of the sound's length; no audio event is
	    		// waited for.
	    		Thread.sleep( 1500);
        	}
    	}
    }

    /**
     * Plays each of the sounds in the library app using
     * Sound.play(int) and a loop that sleeps for 1.5 seconds.
     */
    public void test_play6_libraryResources() throws Exception {
    	playSoundResourcesForApp( "library");
    }


	/** Returns null if no appropriate audio file found. */
	protected File getAudioFile( String dirName, String extension) {
		String fileName = null;
		File audioDir = new File( dirName);
		if( !audioDir.exists()){
		    System.out.println("getAudioFile(): " + dirName + " does not exist" );
		    return null;
		}
		
		if (!audioDir.isDirectory()) {
		    System.out.println("getAudioFile(): " + dirName + " is not a directory" );
		    return null;
		}
		if (!audioDir.canRead()){
		    System.out.println("getAudioFile(): " + dirName + " is not readable" );
		    return null;
		}
	
		// File.list() returns null on an I/O error, which is reported apart from an empty
		// directory.
		String[] audioFiles = audioDir.list();
		if (audioFiles == null) {
		    System.out.println("getAudioFile(): no audio files found (audioFiles==null)" ); 
		    return null;
		} else if( audioFiles.length == 0) {
		    System.out.println("getAudioFiles(): no audio files found (audioFiles.length==0)" ); 
		    return null;
		}
		
		for (int i = 0; i < audioFiles.length; i++) {
			fileName = audioFiles[i];
			System.out.println("getAudioFile(): found audio file: " + fileName );
			// Matches on the name suffix only; the first existing, readable match is returned, in
			// the order list() gives.
			if (fileName.endsWith(extension)) {
				File audioFile = new File(dirName + "/" + fileName);
				if (audioFile != null) {
					if (audioFile.exists() && audioFile.canRead()) {
						return audioFile;
					}
				}
			}
		}
		return null;
	}
}
