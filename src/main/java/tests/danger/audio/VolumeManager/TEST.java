package tests.danger.audio.VolumeManager;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.audio.AudioManager;
import danger.audio.VolumeManager;
import danger.audio.VolumeSelector;

import junit.framework.TestCase;

import tests.danger.audio.Common.VolumeUtils;

/**
 * Test cases for the VolumeManager class.
 */
public class TEST extends TestCase {

    //=================================================
    // Set VERBOSE to "true" to get tracing on/off.

    private static final boolean VERBOSE = false;

    private static void log(String s) {
        if (VERBOSE) {
            System.err.println(s);
        }
    }

    //=================================================

    /** This object acts as a synchronization object for other threads
     * to notify the test thread REALLY quickly.
     */
    private Object testThread;

    private int mediaPlayerId;
    private int eventReceivedType;
    private boolean volumeChanged;

    private synchronized void setupSync() {
        // The test thread and the listener synchronise on this object. It must be set before any
        // listener is registered, because the listener locks on it.
        testThread = this;
        eventReceivedType = 0;
        volumeChanged = false;
    }

    /**
     * Runs before each test.
     */
    protected void setUp() throws Exception {
        // Gives an id that AudioManager.isMediaStream() rejects in tearDown for tests that never
        // register a player, so no unregister is tried.
        mediaPlayerId = -999;    // Using -999 since it shouldn't happen in real life

        setupSync();

        log("Entering " + getName());
    }

    /**
     * Runs after each test.
     */
    protected void tearDown() throws Exception {
        log("Leaving " + getName());

        // Unregister the registered sound if it was an MPC so
        // VolumeEventListener doesn't receive any more events.
        if (AudioManager.isMediaStream(mediaPlayerId)) {
            // The unregistered-player test has already removed the id, so a second unregister may
            // throw here. The exception is swallowed.
            try {
                AudioManager.unregisterMediaPlayer(mediaPlayerId);
            } catch (RuntimeException e) {
                // just consume it (already unregistered)
            }
        }
    }

    //----------------------------------------------------------------------
    //  displayState() Tests
    //----------------------------------------------------------------------

    public void test_displayState() {
        try {
            VolumeManager.displayState();
        } catch (Exception e) {
            fail("VolumeManager.displayState() threw " + e);
        }
    }

    //----------------------------------------------------------------------
    //  initialize() Tests
    //----------------------------------------------------------------------

    public void test_initialize() {
        // Make sure initialize() doesn't throw any exceptions.
        try {
            VolumeManager.initialize();
        } catch (Exception e) {
            fail("VolumeManager.initialize() threw " + e);
        }
    }

    //----------------------------------------------------------------------
    //  mute()/isMuted()/unmute() Tests
    //----------------------------------------------------------------------

    public void test_isMuted_masterVolumeByDefault() {
        // Selector 0 is the master volume
        assertFalse(
            "VolumeManager.isMuted(VolumeSelector.MASTER) returned " +
            "true (expected false)",
            VolumeManager.isMuted(VolumeSelector.MASTER));
    }

    public void test_mute()
        throws Exception
    {
        // Selector 9 is the trackball volume
        boolean originalMute = VolumeManager.isMuted(VolumeSelector.TRACKBALL);

        // Starts from an unmuted state, so the assert below shows that mute() changed the state.
        if (originalMute) {
            VolumeManager.unmute(VolumeSelector.TRACKBALL);
        }

        try {
            VolumeManager.mute(VolumeSelector.TRACKBALL);
        } catch (Exception e) {
            fail("VolumeManager.mute(VolumeSelector.TRACKBALL) threw " + e);
        }

        assertTrue("VolumeManager.isMuted() returns false after "
                   + "VolumeManager.mute()",
                   VolumeManager.isMuted(VolumeSelector.TRACKBALL));

        // Put back to original mute/unmuted setting
        if (originalMute) {
            VolumeManager.mute(VolumeSelector.TRACKBALL);
        } else {
            VolumeManager.unmute(VolumeSelector.TRACKBALL);
        }
    }

    //----------------------------------------------------------------------
    //  setVolume() Tests
    //----------------------------------------------------------------------

    public void test_setVolume_registeredMediaPlayer()
        throws Exception
    {
        // Create and register a MediaPlayerControl to use later in the test
        Listener listener = new Listener();
        mediaPlayerId = AudioManager.registerMediaPlayer(listener, getName(), null);

        try {
            VolumeManager.setVolume(mediaPlayerId, 50);
        } catch (Exception e) {
            fail("VolumeManager.setVolume(" + mediaPlayerId + ", "
                 + 50 + ") threw " + e);
        }
        // Reads back straight after setVolume() with no sleep, so the volume must be applied
        // synchronously for registered media players.
        assertEquals(50, VolumeManager.getVolume(mediaPlayerId));
    }

    public void test_setVolume_eventReceived()
        throws Exception
    {
        // Create and register a MediaPlayerControl to use later in the test
        Listener listener = new VolumeEventListener();
        mediaPlayerId = AudioManager.registerMediaPlayer(
            listener, getName(), null);
        assertTrue("AudioManager.isMediaStream("+mediaPlayerId+") returned false",
                   AudioManager.isMediaStream(mediaPlayerId));

        // The monitor is held from before setVolume() so that the listener's notify cannot come
        // before the wait.
        synchronized (testThread) {
            log(getName()
                + ": right before call to setVolume()");
            VolumeManager.setVolume(mediaPlayerId, 65);

            // Wait until the listener receives EVENT_AUDIO_MEDIA_VOLUME_CHANGED
            // (-117). If it does not arrive in time, the test will fail.
            log(getName()
                + ": right before call to wait()");
            // Waits in a loop until -117 is seen, bounded by the same 1000 ms used as settle time.
            long deadline = System.currentTimeMillis() + 1000;
            while (!volumeChanged) {
                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                testThread.wait(remaining);
            }
        }
        synchronized (testThread) {
            // This holds once the listener has received -117 for this media player, whatever
            // other events arrive around it.
            assertTrue("EVENT_AUDIO_MEDIA_VOLUME_CHANGED (-117) not received", volumeChanged);
        }
    }

    public void test_setVolume_unregisteredMediaPlayer()
        throws Exception
    {
        // Create and register a MediaPlayerControl to use later in the test
        Listener listener = new Listener();
        mediaPlayerId = AudioManager.registerMediaPlayer(listener, getName(), null);

        // Unregisters the id before use. setVolume() is then called on a stale id, and either
        // outcome is accepted: this test only checks that nothing escapes uncaught.
        AudioManager.unregisterMediaPlayer(mediaPlayerId);

        try {
            VolumeManager.setVolume(mediaPlayerId, 75);
            log(getName() + ": setVolume() did NOT throw exception");
        } catch (Exception e) {
            // An exception here is only logged.
            log(getName() + ": setVolume() threw " + e);
        }
    }
    //----------------------------------------------------------------------

    /**
     * Listener registered for the media player. Records the type of each
     * received event and notifies the waiting test thread.
     */
    private class VolumeEventListener
        extends Listener
    {
        public boolean receiveEvent(Event event) {
            boolean eventHandled = false;
            int type = event.getType();
            int mpcId = event.getWhat();

            switch (type) {

            case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED: // EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED
                // Events for other media player ids are passed to super.receiveEvent() unhandled.
                if (mpcId == mediaPlayerId) {
                    eventHandled = true;
                    log("VolumeEventListener received EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED");
                }
                break;

            case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED: // EVENT_AUDIO_MEDIA_VOLUME_CHANGED
                if (mpcId == mediaPlayerId) {
                    // volumeChanged is written under the same monitor as eventReceivedType, so the
                    // test thread sees both values consistently.
                    synchronized (testThread) {
                        volumeChanged = true;
                    }
                    eventHandled = true;
                    log("VolumeEventListener received EVENT_AUDIO_MEDIA_VOLUME_CHANGED");
                }
                break;

            default:
                break;

            } // end switch

            // Assign local eventType to member so test code can read after
            // notification. It's synchronized so we get it 100% of the time.
            // An alternative would be to just assign it and have the testThread
            // read it after the notify(). But then we're dependent on the
            // timing of the monitor and could miss getting it.
            // Synchronization does the trick all the time.
            synchronized (testThread) {
                // This runs for every event type, not only the two handled cases, so any event
                // wakes the waiting test thread.
                eventReceivedType = type;
                // notifyAll() must be called while holding the monitor on testThread, or it throws
                // IllegalMonitorStateException.
                testThread.notifyAll();
            }

            // Returning true marks the event consumed; otherwise the base Listener decides.
            if (eventHandled) {
                return true;
            } else {
                return super.receiveEvent(event);
            }
        } // end receiveEvent()
    } // end class VolumeEventListener

    //----------------------------------------------------------------------
    // Helper Methods
    //----------------------------------------------------------------------

    private void doSetVolumeTest(int selector,
                                 int volume)
    {
        String volumeString = VolumeUtils.getVolumeSelectorName(selector);

        try {
            log("In doSetVolumeTest() right before call to VolumeManager.setVolume()");
            VolumeManager.setVolume(selector, volume);
        } catch (Exception e) {
            fail("VolumeManager.setVolume(VolumeSelector." + volumeString
                 + ", " + volume + ") threw " + e);
        }

        // Give the volume change a moment to take effect before reading
        // it back.
        try {
            log("In doSetVolumeTest right before Thread.sleep()");
            // Waits a fixed 1000 ms so the volume can settle before it is read back. If the change
            // takes longer, getVolume() may still return the old value.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt just cuts the wait short. The assert below still runs.
            ;  // The sleep just needs to be a "best effort" attempt.
        }

        assertEquals("VolumeManager.getVolume() returned wrong/"
                     + "unexpected value after set and sleep:",
                     volume, VolumeManager.getVolume(selector));
    } // end doSetVolumeTest()
} // end class TEST
