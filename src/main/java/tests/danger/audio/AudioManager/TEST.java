/*
 * JUnit tests exercise the static AudioManager API: creating recorders, sequences, sounds and
 * streams, round-tripping the debug level, registering and unregistering media players, checking
 * media stream IDs, and checking playback activity and per-stream volume. setUp removes any player
 * still registered under the current test's name and resets the shared flags. tearDown unregisters
 * the player held in registeredPlayerId and destroys testSound, so tests that store into those
 * fields rely on it for cleanup. Two inner listeners report platform events back to the running
 * test. They write volumeChanged or audioEventReceived while holding the lock on testThread, then
 * call notifyAll on it.
 */
package tests.danger.audio.AudioManager;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.Recorder;
import danger.audio.Sound;
import danger.audio.VolumeManager;
import danger.ui.Bitmap;

import junit.framework.TestCase;

import tests.danger.audio.Common.Utils;
import tests.testmonkey.annotation.Bug;

//
// DESCRIPTION:
// Unit tests for the danger.audio.AudioManager class.
//

public class TEST extends TestCase
{
    protected static final boolean VERBOSE = false;
    
    // Logging is disabled.
    protected static void log(String s) {
    }

    
    // Constants for testing debug level...
    static final int DEBUG_LEVELS[] = { 0, 1, 2, 16, 32, 64, 128 };
    
    
    // Constants for testing media stream IDs.
    //
	protected static final int MEDIA_ID_DANGER_BASE   = -1000;
	protected static final int MEDIA_ID_3RD_PARTY_BASE =  1000;
	/**
	 * Used both to check that isMediaStream rejects this ID and that unregisterMediaPlayer throws
	 * a RuntimeException for it.
	 */
	protected static final int INVALID_MEDIA_STREAM_ID = -500;     // shouldn't be a valid media stream!

	// ID of the media player registered by the current test (unregistered in tearDown()).
	int registeredPlayerId; 

    /**
     * Sound loaded by test_isActive_whenMediaPlaying. tearDown destroys and clears it, so it is
     * released even when that test fails partway through.
     */
    private Sound testSound;
    /**
     * Monitor shared by the test thread and both listeners for locking, wait and notifyAll.
     * setUpSync points it at this test object, so it is null until setUp has run.
     */
    private Object testThread;
    /**
     * Set by VolumeEventListener when the volume-changed event for registeredPlayerId arrives.
     * doTestOfSetMediaStreamVolume waits on testThread until it becomes true.
     */
    private boolean volumeChanged;
    /**
     * What code of the latest event delivered to AudioEventListener. 0 means no event has arrived
     * yet, which keeps test_isActive_whenMediaPlaying polling.
     */
    private int audioEventReceived;
    
    // Synchronized on this test object, which also becomes {@link #testThread}, to:
    // <p>1. set {@link #volumeChanged} flag to <code>false</code>;
    // <p>2. reset {@link #audioEventReceived} to <code>0</code>.
    protected synchronized void setUpSync() {
        // The test object itself becomes the monitor, so this synchronized method and the
        // listeners' synchronized(testThread) blocks lock the same object.
        testThread = this;
        volumeChanged = false;
        audioEventReceived = 0;
        log("end of setUpSync(): audioEventReceived = " + this.audioEventReceived);
    }//-----
    
    
    protected void logMediaPlayers(int mediaPlayerId) {
    }//-----
    

    // If a media player is still registered under this test's name, unregister it.
    @Override
    protected void setUp() throws Exception {

        // Cleared first, because only doTestOfSetMediaStreamVolume stores into this field; for
        // every other test, tearDown then has no player of its own to unregister.
        registeredPlayerId = 0;
        
        // Must run before any listener can fire, because both listeners synchronize on testThread,
        // which is assigned inside setUpSync.
        setUpSync();
        
        // UNREGISTER any test-owned media streams that should NOT be present.
        String myName = this.getName();
        
        testSound = null;
        
        // Players in these tests are registered under the test method's name, so a player left
        // registered with that name is found here; a result of 0 is treated as no match.
        int mediaPlayerId = AudioManager.getMediaStreamPlayerIDFromName(myName);
        
        // The isMediaStream check keeps unregisterMediaPlayer from being called with an ID that is
        // not a media stream.
        if (mediaPlayerId != 0 && AudioManager.isMediaStream(mediaPlayerId)) {
            // Unregister unwanted media player.
            try {
                // A RuntimeException here is only logged, so trouble cleaning up does not fail the
                // test before it starts.
                AudioManager.unregisterMediaPlayer(mediaPlayerId);
            } catch (RuntimeException re) {
                log("setUp() before " + this.getName() + ": unregisterMediaPlayer" + " threw AudioException: " + re.getMessage());
            }
        }
        
        log("Entering " + this.getName());
    }//-----


    /**
     * Undoes the state held in the test's fields. Unregistration errors are logged rather than
     * rethrown, so a cleanup problem does not hide the test's own result.
     */
    @Override
    protected void tearDown() throws Exception {
        
        log("Leaving " + this.getName());
        
        // If this Test created player, unregister it.
        if (AudioManager.isMediaStream(registeredPlayerId)) {
            try {
                AudioManager.unregisterMediaPlayer(registeredPlayerId);
            } catch (RuntimeException re) {
                log("tearDown() after " + this.getName() + ": unregisterMediaPlayer" + " threw AudioException: " + re.getMessage());
            }
            
            // Reset so the same ID is not unregistered a second time.
            registeredPlayerId = 0;
        }
        
        if (testSound != null) {
            // Runs whether or not test_isActive_whenMediaPlaying passed, since JUnit calls
            // tearDown after every test method.
            testSound.destroy();
            testSound = null;
        }
    }//-----


    public void test_canCreateRecorder() 
        throws Exception
    {
        assertTrue("AudioManager.canCreateRecorder() returned false", 
            AudioManager.canCreateRecorder());
    }//-----


    /**
     * Turns an AudioException into a JUnit failure that carries its message, instead of letting it
     * surface as a test error.
     */
    public void test_createRecorder()
        throws Exception
    {
        Recorder r = null;
        try {
            r = AudioManager.createRecorder();
        } catch (AudioException ae) {
            fail("AudioManager.createRecorder() threw AudioException:" + ae.getMessage());
        }
        assertNotNull("AudioManager.createRecorder() returned null", r);
    }//-----
    
    
    // Bug test: 56171: AudioManager.createRecorder() doesn't create unique objects when called repeatedly:
    // [calling AudioMGR::createRecorder returns same instance of Recorder].
    //
    @Bug(bugNumber=56171, dateFiled="6/15/07")
    public void test_createRecorder_unique()
        throws Exception
    {
        // Checks that each createRecorder call gives a distinct Recorder, first by identity and
        // then by giving the two Recorders different max durations and reading both back.
        Recorder r1 = AudioManager.createRecorder();
        Recorder r2 = AudioManager.createRecorder();

        assertNotSame("Bug #56171: two calls to AudioManager.createRecorder() returned the same object in memory", r1, r2);

        // Take some property of the two recorder if they are different.. check if it is also different
        int duration1 = 2000;
        int duration2 = 5000;
        // r2 is set after r1, so if the two shared state, r1 would read back 5000 instead of 2000.
        r1.setMaxDuration(duration1);
        r2.setMaxDuration(duration2);

        duration1 = r1.getMaxDuration();
        duration2 = r2.getMaxDuration();

        assertEquals("set/getMaxDuration mismatch:", 2000, duration1);
        assertEquals("set/getMaxDuration mismatch:", 5000, duration2);
            
        if (duration1 == 5000 || duration2 == 2000) {
            fail("Bug #56171: two Recorder objects share a single maxDuration");
        }
    }//-----
    

    /**
     * Passes only if a non-null Sequence comes back and no AudioException is thrown.
     */
    public void test_createSequence()
        throws Exception
    {
        try {
            assertNotNull("AudioManager.createSequence() returned null", AudioManager.createSequence());
        } catch (AudioException ae) {
            fail("AudioManager.createSequence() threw AudioException");
        }
    }//-----
    

    public void test_createSound()
        throws Exception
    {
        Sound s = null;
        try {
            s = AudioManager.createSound();
        } catch (AudioException ae) {
            fail("AudioManager.createSound() threw AudioException");
        }
        assertNotNull("AudioManager.createSound() returned null", s);
    }//-----
    

    /**
     * Same pattern as test_createSound, but the failure message includes the AudioException's
     * message.
     */
    public void test_createStream()
        throws Exception
    {
        try {
            assertNotNull("AudioManager.createStream() returned null", AudioManager.createStream());
        } catch (AudioException ae) {
            fail("AudioManager.createStream() threw AudioException: " + ae.getMessage());
        }
    }//-----


    /**
     * Each level in DEBUG_LEVELS is set and read back at once. The global level is left at the
     * last entry, 128, when the test ends.
     */
    public void test_getDebugLevel_setGetLegalValues()
        throws Exception
    {
        for (int i = 0; i < DEBUG_LEVELS.length ; ++i) {
            int level = DEBUG_LEVELS[i];
            AudioManager.setDebugLevel(level);
            int gotLevel = AudioManager.getDebugLevel();
            assertEquals("set/getDebugLevel() mis-match", level, gotLevel);
        }//-----
    }//-----
    
    
    // todo: See whether we can call getMediaStreamIcon() with an invalid ID?
    // todo: See whether we can call getMediaStreamIcon() with pid < -1000?
    // todo: See whether we can call getMediaStreamIcon() with pid > 1000?
    
    
    public void test_getMediaStreamIcon_null()
        throws Exception
    {
        Listener listener = new Listener();
        String name = this.getName();
        int mediaStreamId = 0;
        
        try {
            // Registers with a null third argument; the test then expects getMediaStreamIcon to
            // return null for this stream.
            mediaStreamId = AudioManager.registerMediaPlayer(listener, name, null);
        } catch (RuntimeException re) {
            fail("registerMediaPlayer threw RuntimeException: " + re.getMessage());
        } finally {
            logMediaPlayers(mediaStreamId);
        }
        
        assertTrue("invalid media stream id: " + mediaStreamId,
            AudioManager.isMediaStream(mediaStreamId));
        
        // Read while the ID is still registered. The null check comes after unregistering, so the
        // player is released even when the assertion fails.
        Bitmap icon = AudioManager.getMediaStreamIcon(mediaStreamId);
        
        try {
            AudioManager.unregisterMediaPlayer(mediaStreamId);
        } catch (RuntimeException re) {
            fail("unregisterMediaPlayer(" + mediaStreamId + ") threw AudioException: " + re.getMessage());
        }
        
        assertNull("AudioManager.getMediaStreamIcon() returned a non-null icon", icon);
    }//-----


    // todo: See whether we can call getMediaStreamPlayerName() with an invalid ID?
    // todo: See whether we can call getMediaStreamPlayerName() with pid < -1000?
    // todo: See whether we can call getMediaStreamPlayerName() with pid > 1000?
    
    
    public void test_getMediaStreamPlayerName()
        throws Exception
    {
        Listener listener = new Listener();
        String name = this.getName();
        int mediaStreamId = 0;
        
        try {
            // The registered name is the test method's name, which also lets setUp find and remove
            // this player if it is left behind.
            mediaStreamId = AudioManager.registerMediaPlayer(listener, name, null);
        } catch (RuntimeException re) {
            fail("registerMediaPlayer threw RuntimeException: " + re.getMessage());
        } finally {
            logMediaPlayers(mediaStreamId);
        }
        
        assertTrue("invalid media stream id: " + mediaStreamId,
            AudioManager.isMediaStream(mediaStreamId));
        
        // Fetched before unregistering; the comparison with name runs afterwards, so a mismatch
        // still leaves no player registered.
        String retName = AudioManager.getMediaStreamPlayerName(mediaStreamId);
        
        try {
            AudioManager.unregisterMediaPlayer(mediaStreamId);
        } catch (RuntimeException re) {
            fail("unregisterMediaPlayer(" + mediaStreamId + ") threw AudioException: " + re.getMessage());
        }
        
        assertEquals("AudioManager.getMediaStreamPlayerName() returned wrong value",
            name, retName);
    }//-----
    

    /**
     * Assumes that nothing is playing or recording when this test runs; audio still active from an
     * earlier test would make it fail.
     */
    public void test_isActive_noAudio()
        throws Exception
    {
        assertFalse("AudioManager.isActive() returned true when no audio playing",
            AudioManager.isActive());
    }//-----
    

    // Test: AudioManager.isActive() reports the same as Sound.isPlaying() while a Sound is playing.
    // Also validates that when a Sound stops, an AudioEvent is generated.
    //
    // Bug test 54906: AudioManager.isActive() may return true when there is no audio being played/recorded:
    //  When a SoundEffect object finishes playing, isActive() is still returning true for a brief period of time.
    //
    @Bug(bugNumber=54906, dateFiled="5/23/07")
    public void test_isActive_whenMediaPlaying()
       throws Exception
    {
        // Plays the second entry of Utils.SYSTEM_SOUNDS.
        int id = Utils.SYSTEM_SOUNDS[1];
        boolean isPlaying;
        boolean isActive;
        // The yes and no counts tally, for the log, how often isActive() reported true or false
        // while no event had arrived.
        int isActiveYesCount = 0;
        int isActiveNoCount = 0;
        int isNotPlayingCount = 0;
        int iterationCount = 0;
        
        AudioEventListener listener = new AudioEventListener();
        // Registered before play(), so the stop event cannot arrive before the listener is in
        // place.
        AudioManager.registerForAudioEvents(listener);  // void
        
        // Kept in the field rather than a local so tearDown destroys it even if an assertion below
        // fails.
        testSound = Sound.load(id);
        assertNotNull("Sound.load(" + id + ") returned null", testSound);
        testSound.play(); // play and save reference
        
        log(this.getName() + ": right before while loop (waiting for event), "
            + "audioEventReceived = " + audioEventReceived);
        
        // Polls rather than waits. Each pass compares isPlaying() with isActive(), so the test
        // fails at the first pass where they disagree, for example playback has ended but
        // isActive() still reports true.
        while (audioEventReceived == 0) {
            
            isPlaying = testSound.isPlaying();
            isActive = AudioManager.isActive();
            assertEquals("isPlaying()=" + isPlaying + ", but isActive()=" + isActive, 
                isPlaying, isActive);
            
            log(this.getName() + " in while loop, audioEventReceived = " + 
                audioEventReceived + ", isActive() = " + AudioManager.isActive());
            
            // Do the following while holding the lock on testThread, so that the
            // update/evaluation of audioEventReceived is atomic.
            //
            synchronized (testThread) {
                // Rechecked under the lock because the listener may have stored an event since the
                // loop condition was read; in that case this pass is not counted.
                if (audioEventReceived == 0) {
                    // Did not receive event; keep waiting.

                    if (AudioManager.isActive()) {
                        isActiveYesCount++;
                    } else {
                        isActiveNoCount++;
                    }

                } else {
                    
                    // Any what code ends the wait, because AudioEventListener stores it whatever
                    // the event type. The assertion after the loop then requires that it was
                    // WHAT_SOUND_STOPPED.
                    break;  // Break out of while loop.
                }//-----
            }//-----
            
        }//----------------- end while
        
        // Received event; it must be the sound stopping.
        assertEquals("WHAT_SOUND_STOPPED", 
            Utils.getAudioEventName(audioEventReceived));
        
        log(getName() + ": isActiveYesCount = " + isActiveYesCount);
        log(getName() + ": isActiveNoCount = " + isActiveNoCount);
        
        // Removes the listener so audio events from later tests no longer reach it.
        AudioManager.unregisterForAudioEvents(listener);
    }//-----
    

    public void test_isBuiltIn()
        throws Exception
    {
        // There should be more validation here.
        assertTrue("AudioManager.isBuiltIn() returned false", 
            AudioManager.isBuiltIn());
    }//-----
    

    /**
     * Registration is checked by listener identity: the same Listener object passed to
     * registerMediaPlayer must be reported as registered.
     */
    public void test_isMediaPlayerRegistered_registered()
        throws Exception
    {
        Listener listener = new Listener();
        String name = this.getName();
        int mediaStreamId = 0;
        
        try {
            mediaStreamId = AudioManager.registerMediaPlayer(listener, name, null);
        } catch (RuntimeException re) {
            fail("registerMediaPlayer threw RuntimeException: " + re.getMessage());
        } finally {
            logMediaPlayers(mediaStreamId);
        }
        
        assertTrue("invalid media stream id: " + mediaStreamId,
            AudioManager.isMediaStream(mediaStreamId));
        
        // Queried before unregistering; the assertion comes after, so the player is released
        // whatever the result.
        boolean isRegistered = AudioManager.isMediaPlayerRegistered(listener);
        
        try {
            AudioManager.unregisterMediaPlayer(mediaStreamId);
        } catch (RuntimeException re) {
            fail("unregisterMediaPlayer(" + mediaStreamId + ") threw AudioException: " + re.getMessage());
        }
        
        assertTrue("isMediaPlayerRegistered() returned false for registered listener", isRegistered);
    }//-----
    

    /**
     * A freshly built Listener that was never registered must be reported as not registered.
     */
    public void test_isMediaPlayerRegistered_notRegistered()
        throws Exception
    {
        assertFalse("isMediaPlayerRegistered() returned true for unregistered listener",
            AudioManager.isMediaPlayerRegistered(new Listener()));
    }//-----
    

    /**
     * Together with the next three tests this pins the boundary: -1000, -1001 and -1150 must be
     * accepted as media stream IDs, while -999, one above MEDIA_ID_DANGER_BASE, must be rejected.
     */
    public void test_isMediaStream_valid1()
    {
        assertTrue("AudioManager.isMediaStream(-1000) returned false", 
            AudioManager.isMediaStream(MEDIA_ID_DANGER_BASE));
    }//-----
    

    public void test_isMediaStream_valid2()
    {
        assertTrue("AudioManager.isMediaStream(-1001) returned false", 
            AudioManager.isMediaStream(MEDIA_ID_DANGER_BASE - 1));
    }//-----
    

    public void test_isMediaStream_valid3()
    {
        assertTrue("AudioManager.isMediaStream(-1150) returned false", 
            AudioManager.isMediaStream(-1150));
    }//-----
    

    public void test_isMediaStream_invalid1()
    {
        assertFalse("AudioManager.isMediaStream(-999) returned true", 
            AudioManager.isMediaStream(MEDIA_ID_DANGER_BASE + 1));
    }//-----


    // Scenario: Valid ID and not playing.
    //
    /**
     * WARNING: do not modify this test!
     * @throws Exception
     */
    public void test_isMediaStreamPlaying_validIdNotPlaying()
        throws Exception
    {
        // A stream that is registered but never started must report not playing. Here exceptions
        // from register and unregister are not caught, so they surface as test errors rather than
        // failures.
        Listener listener = new Listener();
        int mediaStreamId = 0;
        String name = this.getName();
        
        mediaStreamId = AudioManager.registerMediaPlayer(listener, name, null);
        
        assertTrue("AudioManager.isMediaStream(" + mediaStreamId + ") returned false",
            AudioManager.isMediaStream(mediaStreamId));
        
        assertFalse("AudioManager.isMediaStreamPlaying(" + mediaStreamId + ") returned true",
            AudioManager.isMediaStreamPlaying(mediaStreamId));
        
        AudioManager.unregisterMediaPlayer(mediaStreamId);
        
        listener = null;
    }//-----


    // Invalid ID: isMediaStreamPlaying() should return false (or throw).
    public void test_isMediaStreamPlaying_invalidId1()
        throws Exception
    {
        // Passes if isMediaStreamPlaying returns false or throws any exception. isPlaying starts
        // false, so after a thrown exception the final assertion still holds.
        int invalidPlayerId = INVALID_MEDIA_STREAM_ID;
        boolean isPlaying = false;
        
        assertFalse("AudioManager.isMediaStream(" + invalidPlayerId + ") returned true",
            AudioManager.isMediaStream(invalidPlayerId));
        
        try {
            isPlaying = AudioManager.isMediaStreamPlaying(invalidPlayerId);
        } catch (Exception e) {
            log(this.getName() + ": AudioManager.isMediaStreamPlaying(" + 
                    invalidPlayerId + ") threw Exception (expected?): " + e);
        }//-----
        
        assertFalse("AudioManager.isMediaStreamPlaying(" + invalidPlayerId + ") returned true",
            isPlaying);
    }//-----
    

    // ID of MEDIA_ANY (0).
    public void test_isMediaStreamPlaying_any1()
        throws Exception
    {
        // Assumes, like test_isActive_noAudio, that no media is playing when this test runs.
        assertFalse("isMediaStreamPlaying(MEDIA_ANY) returned true when no media was playing!?",
            AudioManager.isMediaStreamPlaying(0));
        
    }//-----

    
    // Bug 49703: AudioEvent and AudioManager fail basic API tests.
    //
    @Bug(bugNumber=49703, dateFiled="2/23/07")
    public void test_registerForAudioEvents_nullListener()
    {
        // Any exception passes. fail() sits inside the try, but it throws AssertionFailedError, an
        // Error, which the Exception handler does not catch, so a call that returns normally fails
        // the test.
        try {
            AudioManager.registerForAudioEvents(null);  // void
            fail("AudioManager.registerForAudioEvents(null) did not throw any Exception");
        } catch (Exception e) {
            log(this.getName() + ": AudioManager.registerForAudioEvents(null) threw (expected) Exception: " + e);
        }//-----
    }//-----

        
    /**
     * Round trip: the ID returned by registerMediaPlayer must equal the one found by name, and
     * both must pass isMediaStream.
     */
    public void test_registerMediaPlayer()
        throws Exception
    {
        Listener listener = new Listener();
        String name = this.getName();
        int mediaPlayerId = 0;
        
        try {
            mediaPlayerId = AudioManager.registerMediaPlayer(listener, name, null);
        } catch (RuntimeException re) {
            fail("registerMediaPlayer threw RuntimeException: " + re.getMessage());
        } finally {
            log(this.getName() + ": after calling registerMediaPlayer, mediaPlayerId=" + mediaPlayerId);
            logMediaPlayers(mediaPlayerId);
        }
        
        assertTrue("invalid media stream id: " + mediaPlayerId,
            AudioManager.isMediaStream(mediaPlayerId));
        
        log(this.getName() + ": registerMediaPlayer() returned id = " + mediaPlayerId);
        
        // The lookup runs while the player is still registered; it is unregistered only at the
        // end.
        int foundId = AudioManager.getMediaStreamPlayerIDFromName(name);
        
        log(this.getName() + ": getMediaStreamPlayerIDFromName() returned id = " + foundId);
        
        assertEquals("getMediaStreamPlayerIDFromName() returned different id from registerMediaPlayer()", 
            mediaPlayerId, foundId);
        
        assertTrue("invalid media stream id: " + foundId,
            AudioManager.isMediaStream(foundId));
        
        try {
            AudioManager.unregisterMediaPlayer(mediaPlayerId);
        } catch (RuntimeException re) {
            fail("unregisterMediaPlayer(" + mediaPlayerId + ") threw AudioException: " + re.getMessage());
        }
    }//-----

    
    // This validates Bug 46411:
    // AudioManager.registerMediaPlayer() should throw an exception when
    // attempting to register a non-unique media player name.
    //
    @Bug(bugNumber=46411, dateFiled="12/13/06")
    public void test_registerMediaPlayer_duplicateName()
        throws Exception
    {
        Listener listener1 = new Listener();
        Listener listener2 = new Listener();
        int mediaStreamId1 = 0;
        int mediaStreamId2 = 0;
        // A fixed name is used instead of the test name, so setUp's by-name cleanup does not cover
        // it. The lookup and unregister just below clear a leftover player with this name.
        String name = "DuplicateNameTest";  // note: not this.getName()
        int foundId = AudioManager.getMediaStreamPlayerIDFromName(name);
        
        // Defensive: unregister any player that unexpectedly has this name.
        if (foundId != 0) {
            AudioManager.unregisterMediaPlayer(foundId);
        }//-----
        
        // Register the first name -- this should succeed.
        try {
            mediaStreamId1 = AudioManager.registerMediaPlayer(listener1, name, null);
        } catch (RuntimeException re) {
            fail("first call to registerMediaPlayer() threw unexpected " + re);
        }
        
        logMediaPlayers(mediaStreamId1);
        
        // Register the second name -- this SHOULD FAIL w/ exception.
        try {
            // If this call succeeds, fail() throws an Error that neither handler catches, so the
            // test is reported as failed while the finally block still unregisters both IDs.
            mediaStreamId2 = AudioManager.registerMediaPlayer(listener2, name, null);
            fail("expected exception was NOT thrown by registerMediaPlayer() (Bug #46411)");
        } catch (RuntimeException re) {
            log(this.getName() + ": (EXPECTED) RuntimeException was caught: " + re);
        } catch (Exception e) {
            fail("Expected RuntimeException (Bug #46411), caught unexpected " + e);
        } finally {
            // An ID still at 0 means that registration did not complete, so it is not
            // unregistered.
            if (mediaStreamId2 != 0) {
                AudioManager.unregisterMediaPlayer(mediaStreamId2);
            }
            
            if (mediaStreamId1 != 0) {
                AudioManager.unregisterMediaPlayer(mediaStreamId1);
            }
            
            log("Just before leaving " + getName() + ":");
            logMediaPlayers(mediaStreamId1);
        }
    }//-----
    

    /**
     * Registers a VolumeEventListener, requests a new volume, blocks until the listener sees the
     * volume-changed event for this player, then reads the volume back. The ID goes into
     * registeredPlayerId rather than a local so the listener can match events against it and
     * tearDown unregisters the player. If no such event arrives, the wait does not end.
     */
    protected void doTestOfSetMediaStreamVolume(int vol)
        throws Exception
    {
        VolumeEventListener listener = new VolumeEventListener();
        String myName = this.getName();
        log("In doTestOfSetMediaStreamVolume(" + vol + "), myName = " + myName);
        
        try {
            registeredPlayerId = AudioManager.registerMediaPlayer(listener, myName, null);
        } catch (RuntimeException re) {
            fail("registerMediaPlayer threw RuntimeException: " + re.getMessage());
        } finally {
            logMediaPlayers(registeredPlayerId);
        }
        
        assertTrue("invalid media player id: " + registeredPlayerId,
            AudioManager.isMediaStream(registeredPlayerId));
        
        log(this.getName() + ": right before call to setMediaStreamVolume()");
        
        // VolumeEventListener applies change requests for this player through
        // VolumeManager.setVolume and sets volumeChanged when the volume-changed event arrives.
        AudioManager.setMediaStreamVolume(registeredPlayerId, vol);
        
        log(this.getName() + ": right before calling testThread.wait()");
        
        // Wait until the listener reports the volume change.
        synchronized (testThread) {
            // The loop ignores wakeups that leave the flag false, such as notifyAll from
            // AudioEventListener on the same monitor. If the event arrived before this block was
            // entered, the flag is already true and wait is skipped.
            while (!volumeChanged) {
                testThread.wait();
            }//-----
        }
        
        log(this.getName() + ": after wait() returned, about to call getMediaStreamVolume()");
        
        int gotVol = AudioManager.getMediaStreamVolume(registeredPlayerId);
        
        log(this.getName() + ": getMediaStreamVolume() returned " + gotVol);
        
        assertEquals("set/getMediaStreamVolume mismatch", vol, gotVol);
    }//-----
    

    public void test_setMediaStreamVolume_min()
        throws Exception
    {
        // Lower end of the tested range; the value read back must equal 0 exactly.
        doTestOfSetMediaStreamVolume(0);
    }//-----
    
    public void test_setMediaStreamVolume_full()
        throws Exception
    {
        // Upper end of the tested range; the value read back must equal 100 exactly.
        doTestOfSetMediaStreamVolume(100);
    }//-----
    
    
    // Bug 49703: AudioEvent and AudioManager fail basic API tests.
    //
    @Bug(bugNumber=49703, dateFiled="2/23/07")
    public void test_unregisterForAudioEvents_nullListener()
        throws Exception
    {
        // Besides being a RuntimeException, the exception must carry exactly this message.
        String expectedMessage = "listener cannot be null";
        
        String errorMessage = "Expected: RuntimeException, " + 
            "actual: ";
        
        try {
            AudioManager.unregisterForAudioEvents(null);
            // fail() throws an Error, which neither handler below catches, so a call that returns
            // normally is reported as a failure.
            fail("AudioManager.unregisterForAudioEvents(null) did not throw any Exception");
        } catch (RuntimeException re) {
            String actualMessage = re.getMessage();
            assertEquals("RuntimeException for unexpected reason: expected: " +
                "\"" + expectedMessage + "\"" + ", actual: \"" + actualMessage + "\"", 
                expectedMessage, actualMessage);
        } catch (Exception e) {
            // Catches all exceptions other than RuntimeException.
            fail(errorMessage + e);
        }//-----
    }//-----
    
    
    @Bug(bugNumber=46412, dateFiled="12/13/06")
    public void test_unregisterMediaPlayer_manySequentialPlayers()
        throws Exception
    {
        int i = 0;
        int mediaStreamId = 0;
        
        // Registers and then unregisters 20 players in turn, named player1 to player20 (i=0 gives
        // player1), each with a fresh Listener. A failure reports the first i at which
        // registration breaks after earlier unregistrations.
        for (i = 0; i < 20; ++i) {
            
            String playerName = new String("player" + (i+1));
            Listener listener = new Listener();
            
            try {
                mediaStreamId = AudioManager.registerMediaPlayer(listener, playerName, null);
            } catch (RuntimeException re) {
                String msg = re.getMessage();
                if (msg != null) {
                    // Messages with this prefix get their own failure text; other non-null
                    // messages fail with the plain text.
                    if (msg.startsWith("Cannot create media player:")) {
                        fail("i=" + i + ", registerMediaPlayer() failed (Bug #46412): " + msg);
                    } else {
                        fail("i=" + i + ", registerMediaPlayer() failed: " + msg);
                    }//-----
                }//-----
            } catch (Exception e) {
                e.printStackTrace();
                fail("i=" + i + ", registerMediaPlayer() threw " + e);
            }
            
            log(this.getName() + ": in for loop (i=" + i + 
                "), after call to registerMediaPlayer():");
            logMediaPlayers(mediaStreamId);
            
            try {
                // Each player is removed before the next is registered, so at most one of these
                // players is registered at a time.
                AudioManager.unregisterMediaPlayer(mediaStreamId);
            } catch (Exception e) {
                e.printStackTrace();
                fail("AudioManager.unregisterMediaPlayer(" + mediaStreamId + ") threw " + e);
            }
            
            log(this.getName() + ": in for loop (i=" + i + 
                "), after call to unregisterMediaPlayer():");
            logMediaPlayers(mediaStreamId);
        }//---------- end for
    }//-----

    
    @Bug(bugNumber=46412, dateFiled="12/13/06")
    public void test_unregisterMediaPlayer_validId()
        throws Exception
    {
        // Tracks one listener's registration state before, during and after registration.
        // registeredPlayerId stays 0 here, so VolumeEventListener matches none of this player's
        // volume events and passes them to Listener.receiveEvent.
        String myName = this.getName();
        int mediaPlayerId = 0;
        VolumeEventListener listener = new VolumeEventListener();
        assertNotNull("failed to create listener", listener);
        
        assertFalse("isMediaPlayerRegistered() returned true before player registered",
            AudioManager.isMediaPlayerRegistered(listener));
        
        mediaPlayerId = AudioManager.registerMediaPlayer(listener, myName, null);
        
        // An ID of 0 and an ID rejected by isMediaStream are reported as separate failures.
        if (mediaPlayerId == 0) {
            fail("Failed to register media player (mediaPlayerId=0)");
        }
        
        if (!AudioManager.isMediaStream(mediaPlayerId)) {
            fail("Failed to register media player (mediaPlayerId=" + mediaPlayerId + ")");
        }
        
        assertTrue("isMediaPlayerRegistered() returned false after player registered",
            AudioManager.isMediaPlayerRegistered(listener));
        
        AudioManager.unregisterMediaPlayer(mediaPlayerId);
        
        //
        // Note: If unregistration works properly, the following assert should NOT throw an exception.
        //
        assertFalse("isMediaPlayerRegistered() returned true after unregister", 
            AudioManager.isMediaPlayerRegistered(listener));
        
        listener = null;
    }//-----

    
    // Validate Bug 39778 (AudioException thrown when invalid ID passed to AudioManager.unregisterMediaPlayer()).
    @Bug(bugNumber=39778, dateFiled="5/22/06")
    public void test_unregisterMediaPlayer_invalidId()
        throws Exception
    {
       try {
           // fail() throws an Error that neither handler catches, so if the call returns normally
           // the test fails.
           AudioManager.unregisterMediaPlayer(INVALID_MEDIA_STREAM_ID);
           fail("unregisterMediaPlayer(" + INVALID_MEDIA_STREAM_ID + ") did NOT throw the expected RuntimeException.");
       } catch (RuntimeException re) {
           log(this.getName() + ": expected RuntimeException received: " + re.getMessage());
       } catch (Exception e) {
           // An AudioException gets its own failure text; any other non-runtime exception fails
           // with its description.
           if (e instanceof AudioException) {
               fail("Expected RuntimeException, but caught AudioException (Bug #39778)");
           } else {
               fail("Expected RuntimeException, but caught " + e);
           }
       }
    }//-----
    
    
    // Validate Bug 39778:
    //     AudioException thrown when invalid ID passed to AudioManager.unregisterMediaPlayer()
    //     Also validates that the second call throws RuntimeException instead of AudioException.
    //     Notes: The first call should succeed; the second call should fail.
    @Bug(bugNumber=39778, dateFiled="5/22/06")
    public void test_unregisterMediaPlayer_calledTwice()
        throws Exception
    {
        Listener listener = new Listener();
        String name = this.getName();
        int mediaStreamId = 0;
        
        try {
            // The first unregistration must succeed. The second, on the same ID, must throw a
            // RuntimeException whose message is exactly "Media stream ID not registered: "
            // followed by the ID, for example ending in -1003 for an ID of -1003.
            mediaStreamId = AudioManager.registerMediaPlayer(listener, name, null);
        } catch (RuntimeException re) {
            fail("registerMediaPlayer threw RuntimeException: " + re.getMessage());
        } finally {
            logMediaPlayers(mediaStreamId);
        }
        
        assertTrue("invalid media stream id: " + mediaStreamId,
            AudioManager.isMediaStream(mediaStreamId));
        
        assertTrue("isMediaPlayerRegistered() returned false for registered listener",
            AudioManager.isMediaPlayerRegistered(listener));
        
        try {
            AudioManager.unregisterMediaPlayer(mediaStreamId);
        } catch (RuntimeException re2) {
            fail("first call to unregisterMediaPlayer(" + mediaStreamId + 
                ") threw unexpected RuntimeException: " + re2.getMessage());
        }
        
        try {
            AudioManager.unregisterMediaPlayer(mediaStreamId);
            fail("second call to unregisterMediaPlayer(" + mediaStreamId + 
                ") did NOT throw expected RuntimeException.");
        } catch (RuntimeException re2) {
            assertEquals("Received expected RuntimeException, but with unexpected message",
                "Media stream ID not registered: " + mediaStreamId, re2.getMessage());
        } catch (Exception e) {
            // Only an AudioException carrying that same message fails here; any other non-runtime
            // exception ends the test without a failure.
            String em = e.getMessage();
            if (e instanceof AudioException && ("Media stream ID not registered: " + mediaStreamId).equals(em)) {
                fail("Caught AudioException instead of expected RuntimeException (Bug #39778)");
            }
        }
    }//-----




    //
    // INNER CLASSES
    //

    /*++
     * Class {@link Listener} implementation for volume changes.
     */
    private class VolumeEventListener extends Listener
    {
        /**
         * Acts only when the event's what field equals registeredPlayerId. A change request is
         * applied with VolumeManager.setVolume using the event's data, and a change notice sets
         * volumeChanged and wakes the waiting test. Anything else, including events for other
         * players, is passed to Listener.receiveEvent and its result is returned.
         */
        @Override
        public boolean receiveEvent(Event event)
        {
            boolean handled = false;    // Did we handle  the event?
            
            int eType = event.getType();
            int eWhat = event.getWhat();
            
            switch (eType) {
            case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED:
                // Volume of this player changed: wake up the waiting test.
                if (eWhat == registeredPlayerId) {
                    log("VolumeEventListener.receiveEvent: calling testThread.notify()");
                    // The flag is set and waiters are notified under the lock the test waits on,
                    // so the test cannot check the flag and then miss the wakeup.
                    synchronized (testThread) {
                        // Note: test relies on side effect of setting volumeChanged flag.
                        volumeChanged = true;
                        testThread.notifyAll();
                        handled = true;
                    }//-----
                }//-----
                break;
                
            case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED:
                // Apply the volume of this media out command.
                if (eWhat == registeredPlayerId) {
                    // Call setVolume to apply to hardware
                    VolumeManager.setVolume(eWhat, event.data);
                    handled = true;
                }//-----
                break;
            default:
            }//-----
            
            if (handled) {
                return true;
            } else {
                return super.receiveEvent(event);
            }
        }//-----
        
    }//-----------------------------------------------------------------------




    /*++
     * Class {@link Listener} implementation for audio events.
     */
    private class AudioEventListener extends Listener
    {
        /**
         * Stores the what code of every event it receives before looking at the type, so any
         * event, audio or not, ends the polling loop in test_isActive_whenMediaPlaying. For
         * EVENT_AUDIO events with one of the listed codes it notifies testThread and returns true;
         * otherwise it defers to Listener.receiveEvent.
         */
        @Override
        public boolean receiveEvent(Event event)
        {
            boolean handled = false;
            
            int      eType = event.getType();
            int      eWhat = event.getWhat();
            // Written under the lock so the polling test's recheck inside its own synchronized
            // block sees this value.
            synchronized (testThread) {
                audioEventReceived = eWhat;
            }
            
            if (eType == EventType.EVENT_AUDIO) {
                // Each known code is only marked handled; WHAT_SOUND_STOPPED also logs.
                switch (event.getWhat()) {
                // Known AudioEvent What codes:
                case EventType.WHAT_POSITION_REACHED:            handled = true;  break;
                case EventType.WHAT_STREAM_LOOPED:               handled = true;  break;
                case EventType.WHAT_STREAM_STOPPED:              handled = true;  break;
                case EventType.WHAT_SOUND_LOOPED:                handled = true;  break;
                case EventType.WHAT_SEQUENCE_LOOPED:             handled = true;  break;
                case EventType.WHAT_TONE_STOP:                   handled = true;  break;
                case EventType.WHAT_TONE_START:                  handled = true;  break;
                case EventType.WHAT_RECORDING_ABORTED:           handled = true;  break;
                case EventType.WHAT_RECORDING_STOPPED:           handled = true;  break;
                case EventType.WHAT_RECORDING_STARTED:           handled = true;  break;
                case EventType.WHAT_TONE_REMOVED:                handled = true;  break;
                case EventType.WHAT_TONE_INSTALLED:              handled = true;  break;
                case EventType.WHAT_SOUND_PURGED:                handled = true;  break;
                case EventType.WHAT_SEQUENCE_PURGED:             handled = true;  break;
                
                case EventType.WHAT_SOUND_STOPPED: // sound stopped
                    log("AudioEventListener:receiveEvent() received Event.WHAT_SOUND_STOPPED");
                    handled = true;
                    break;
                case EventType.WHAT_SEQUENCE_STOPPED:            handled = true;  break;
                default: // None handled.  
                }//-----                    
            }
            
            if (handled) {
                // Wakes anything waiting on testThread. The polling test does not wait, but
                // rechecks audioEventReceived on each pass instead.
                synchronized (testThread) {
                    testThread.notifyAll();
                }//-----
                
                return true;
            } else {
                return super.receiveEvent(event);
            }
        }//------ end receiveEvent
        
    }//-----------------------------------------------------------------------

}
