package tests.danger.audio.Meta;

import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.Tone;
import danger.audio.ToneGallery;

import junit.framework.TestCase;

/**
 * This class performs automated JUnit testing of the Meta audio package.
 * 
 * This test case includes a number of tests that check the basic functionality
 * and error conditions of the API.  Note that some of these tests (in
 * particular), check for success by observing certain readback methods and
 * querying are methods that can only verify error propagation back to the test,
 * they cannot perform a "full" test of the API because they are only aware of
 * the JAVA API layer and cannot, themselves, determine the success or failure
 * of a particular action in the C code layer (short of actually listening to
 * the output).
 *
 */

public class TEST extends TestCase
{
    /**
     * Reset by setUp and never set to true in this class, so the debug test always raises the
     * level itself.
     */
    private boolean audioDebugEnabled;
    /**
     * Meta.INVALID means no ID needs its mute state restored. A test that mutes or unmutes an ID
     * stores it here so tearDown can restore it.
     */
    private int testMetaID;
    /**
     * Records the mute state read before a test changes it. tearDown reapplies this state to
     * testMetaID.
     */
    private boolean mutedBeforeTest;

    private static final boolean VERBOSE = false;
    private static void log(String msg)
    {
        if (VERBOSE)
        {
            System.out.println(msg);
        }
    }
    
    /**
     * JUnit runs this before every test method, so no state carries over between tests through
     * these fields.
     */
    @Override
    protected void setUp() throws Exception
    {
        audioDebugEnabled = false;
        testMetaID = Meta.INVALID;
        mutedBeforeTest = false;
        
        log("Entering " + getName());
    }

    /**
     * Runs even when a test fails, so a muted or unmuted ID is put back for the tests that follow.
     */
    @Override
    protected void tearDown() throws Exception
    {
        log("Leaving " + getName());

        // restore to previous mute state
        if (testMetaID != Meta.INVALID)
        {
            // Reapplies whichever state was seen before the test, whether muted or unmuted.
            if (mutedBeforeTest)
            {
                Meta.muteID(testMetaID);
            }
            else
            {
                Meta.unmuteID(testMetaID);
            }
        }
        
    }
    
    /** basic test: make sure that this doesn't throw any exceptions */
    public void test_displayState_basicTest()
    {
        try
        {
            Meta.displayState();
        }
        catch (Exception e)
        {
            fail("Meta.displayState() threw " + e);
        }
    }

    /** full debug is enabled when this is run */
    public void test_displayState_fullDebugEnabled()
    {
        // Turns on audio debug output only for this call. The level goes back to 0 afterwards.
        if (!audioDebugEnabled)
            AudioManager.setDebugLevel(243);

        try
        {
            Meta.displayState();
        }
        catch (Exception e)
        {
            fail("Meta.displayState() threw " + e);
        }
        
        // Sets debug output back to off so later tests run without it.
        AudioManager.setDebugLevel(0);
    }

    /** invalid audio id */
    public void test_getDefaultVolume_invalidID()
    {
        // Only logged and never asserted. Either throwing or returning a value counts as a pass.
        int volume = 0;

        try
        {
            volume = Meta.getDefaultVolume(Meta.INVALID);
            log(getName() + ": Meta.getDefaultVolume(Meta.INVALID) did not throw exception");
        }
        catch (Exception e)
        {            
            log(getName() + ": Meta.getDefaultVolume(Meta.INVALID) threw " + e);
        }

        log(getName() + ": Meta.getDefaultVolume(Meta.INVALID) returned " + volume);
    }    
    
    public void test_getIDFromResourceID_validMetaID() throws Exception
    {
        // Holds Meta.INVALID if the lookup throws before assigning a result.
        int result = Meta.INVALID;

        try
        {
            result = Meta.getIDFromResourceID(1879048193);
        }
        catch (Exception e)
        {
            fail("Meta.getIDFromResourceID(1879048193) threw " + e);
        }

        log(getName() + ": Meta.getIDFromResourceID(" + 1879048193 +
                       ") returned " + result);
    }
    
    public void test_getIDFromResourceID_invalidID()
    {
        // Starts at Meta.INVALID, so the assert below passes whether the call throws or returns
        // Meta.INVALID.
        int result = Meta.INVALID;
        
        try
        {
            result = Meta.getIDFromResourceID(Meta.INVALID);
            log(getName() + ": Meta.getIDFromResourceID(Meta.INVALID) did not throw exception");
        }
        catch (Exception e)
        {
            log(getName() + ": Meta.getIDFromResourceID(Meta.INVALID) threw " + e);
        }
        
        assertEquals("Meta.getIDFromResourceID(Meta.INVALID) returned " + result + ", expected " +
                         "Meta.INVALID(=" + Meta.INVALID + ")", Meta.INVALID, result);
    }
    
    public void test_getToneFromID2_validMetaID() throws Exception
    {
        Tone tone = null;
        
        try
        {
            tone = Meta.getToneFromID(1879048194);
        }
        catch (Exception e)
        {
            fail("Meta.getToneFromID(1879048194) threw " + e);
        }
        
        assertNotNull("Meta.getToneFromID(1879048194) returned null", tone);
    }
    
    public void test_getToneFromID2_invalidID()
    {
        // Stays null if the call throws, so the null assert accepts an exception as well as a null
        // return.
        Tone tone = null;
        
        try
        {
            tone = Meta.getToneFromID(Meta.INVALID);
            log(getName() + ": Meta.getToneFromID(Meta.INVALID) did not throw exception");
        }
        catch (Exception e)
        {
            log(getName() + ": Meta.getToneFromID(Meta.INVALID) threw " + e);
        }
        
        assertNull("Meta.getToneFromID(Meta.INVALID) returned non-null (expected null)", tone);
    }

    public void test_isIDMuted_notMuted() throws Exception
    {
        // Setting testMetaID makes tearDown rewrite this ID's mute state. mutedBeforeTest is false
        // here, so tearDown leaves the ID unmuted.
        testMetaID = 1879048195;
        boolean muted = false;

        try
        {
            muted = Meta.isIDMuted(testMetaID);
        }
        catch (Exception e)
        {
            fail("Meta.isIDMuted(" + testMetaID + ") threw " + e);
        }

        assertFalse("Meta.isIDMuted(" + testMetaID + ") returned true (expected false)", muted);
    }

    public void test_isIDMuted_muted() throws Exception
    {
        testMetaID = 1879048196;
        // Read before muting so tearDown can restore the earlier state instead of leaving the ID
        // muted.
        mutedBeforeTest = Meta.isIDMuted(testMetaID);
        boolean muted = false;

        Meta.muteID(testMetaID);

        try
        {
            muted = Meta.isIDMuted(testMetaID);
        }
        catch (Exception e)
        {
            fail("Meta.isIDMuted(" + testMetaID + ") threw " + e);
        }

        assertTrue("Meta.isIDMuted(" + testMetaID + ") returned false (expected true)", muted);
    }

    public void test_isIDMuted_unmuted() throws Exception
    {
        // Registered for tearDown before it is muted, so the ID is restored even if an assert
        // fails.
        testMetaID = 1879048202;
        mutedBeforeTest = Meta.isIDMuted(testMetaID);
        boolean muted = false;

        // mute the Tone
        Meta.muteID(testMetaID);

        // wait 3 seconds and then unmute the tone
        Thread.sleep(3000);
        // The sleeps before and after this call give the mute and unmute commands time to reach
        // the layer below before the state is read back.
        Meta.unmuteID(testMetaID);

        // wait 3 seconds for unmute cmd to process through to sub-domain
        Thread.sleep(3000);

        try
        {
            muted = Meta.isIDMuted(testMetaID);
        }
        catch (Exception e)
        {
            fail("Meta.isIDMuted(" + testMetaID + ") threw " + e);
        }

        // Expects the final unmute to win over the earlier mute.
        assertFalse("Meta.isIDMuted(" + testMetaID + ") returned true (expected false)", muted);
    }
    
    public void test_isInitialized()
    {
        boolean initialized = false;

        try
        {
            initialized = Meta.isInitialized();
        }
        catch (Exception e)
        {
            fail("Meta.isInitialized() threw " + e);
        }

        assertTrue("Meta.isInitialized() returned false", initialized);
    }

    /** invalid audio id */
    public void test_isMetaID_invalidID()
    {
        boolean isMeta = false;

        try
        {
            isMeta = Meta.isMetaID(Meta.INVALID);
        }
        catch (Exception e)
        {
            fail("Meta.isMetaID(Meta.INVALID) threw " + e);
        }

        assertFalse("Meta.isMetaID(Meta.INVALID) returned true (expected false)", isMeta);
    }


    public void test_play_metaID() throws Exception
    {
        boolean waitFlag = false;
        long startTime = 0, endTime = 0;
        int device = -1,
            level = 0,
            duration = -1;
        final boolean black_list = true;
        
        // Registered so tearDown can mute this ID again if it was muted before the test.
        testMetaID = 1879048194;

        // if the Meta is currently muted, unmute it
        mutedBeforeTest = Meta.isIDMuted(testMetaID);
        // A muted ID would make play() silent, so it is unmuted first. Loop is then turned off so
        // that isDone() can become true.
        if (mutedBeforeTest)
        {
            Meta.unmuteID(testMetaID);
        }

        // set loop = false so the Meta does not loop
        Meta.setLoop(testMetaID, false);

        log(getName() + ": before Meta.play():");

        try
        {
            Meta.play(testMetaID, device, level, duration, black_list);
        }
        catch (Exception e)
        {
            fail("Meta.play(" + testMetaID + ", " + device + ", " + level + ", " + duration +
                    ", " + black_list + ") threw " + e);
        }

        // The start time is taken only when the sound is still playing after play() returns.
        // Otherwise nothing is timed.
        if (!Meta.isDone(testMetaID))
        {
            waitFlag = true;
            startTime = System.currentTimeMillis();
        }

        log(getName() + ": just after Meta.play():");

        if (waitFlag)
        {
            long tlen;

            log(getName() + ": waiting for meta sequence/sound to finish playing");

            // Polls until playback ends and relies on loop being off. With looping on, this would
            // not return.
            while (!Meta.isDone(testMetaID))
            {
                // do nothing
            }

            endTime = System.currentTimeMillis();
            tlen = endTime - startTime;

            log(getName() + ": meta sequence/sound played for " + tlen + " milliseconds");
        }
    }

    /** PURPOSE: request invalid audio id - behavior:call returns, no audio */
    public void test_play_invalidID()
    {
        int id = Meta.INVALID,
            device = -1,
            level = 0,
            duration = -1;
        final boolean black_list = true;

        try
        {
            Meta.play(id, device, level, duration, black_list);
            log(getName() + ": Meta.play(Meta.INVALID, " + device + ", " + level + ", " + duration +
                    ", " + black_list + ") did not throw exception");
        }
        catch (Exception e)
        {
            log(getName() + ": Meta.play(Meta.INVALID, " + device + ", " + level + ", " + duration +
                    ", " + black_list + ") threw " + e);
        }
    }

    public void test_play_muted() throws Exception
    {
        int id = 1879048195,
            device = -1,
            level = 7,
            duration = -1;
        final boolean black_list = true;
        // This local hides the field, and testMetaID stays Meta.INVALID, so tearDown does nothing
        // here and this test restores the state itself.
        boolean mutedBeforeTest;

        // if the Meta is currently unmuted, mute it for the purpose of this test
        mutedBeforeTest = Meta.isIDMuted(id);
        // Mutes only when the ID was unmuted, so an ID that was already muted is left as it was.
        if (!mutedBeforeTest)
        {
            Meta.muteID(id);
        }

        // ensure that the metaID is marked muted
        assertTrue("isIDMuted() returned false, even after calling muteID()", Meta.isIDMuted(id));

        log(getName() + ": before Meta.play():");

        try
        {
            Meta.play(id, device, level, duration, black_list);
        }
        catch (Exception e)
        {
            fail("Meta.play(" + id + ", " + device + ", " + level + ", " + duration +
                    ", " + black_list + ") threw " + e);
        }

        log(getName() + ": after Meta.play():");

        // if the audio was not muted, restore unmuted state
        if (!mutedBeforeTest)
        {
            // Puts back the unmuted state only when this test changed it.
            Meta.unmuteID(id);
        }
    }

    public void test_play2_invalid() throws Exception
    {
        try
        {
            // Passes whether or not an exception is thrown. Any exception is only logged, and its
            // stack trace printed.
            Meta.play(Meta.INVALID);
            log(getName() + ": Meta.play(" + Meta.INVALID + ") did NOT throw exception");
        }
        catch (Exception e)
        {
            log(getName() + ": Meta.play(" + Meta.INVALID + ") threw " + e);
            e.printStackTrace();
        }
    }

    public void test_play2_beep1() throws Exception
    {
        int id = 1879048193;
        
        // set loop = false so the Meta does not loop
        Meta.setLoop(id, false);

        try
        {
            Meta.play(id);
        }
        catch (Exception e)
        {
            fail("Meta.play(" + id + ") threw " + e);
        }

        // Stops playback so the sound does not carry into later tests.
        Meta.stop(id);
    }

    /** PURPOSE: use Meta.play() method that takes an ringTone argument
     * SETUP: get the default voicemail ring tone object
     * ACTION: ring the voicemail ring tone
     * CHECKS: no error
     */
    public void test_play5_test1()
    {
        RingToneObject voicemailRT = ToneGallery.getDefaultVoicemailRingTone();
        assertNotNull("ToneGallery.getDefaultVoicemailRingTone() returned null", voicemailRT);

        // set loop = false so the Meta does not loop
        Meta.setLoop(voicemailRT, false);

        log(getName() + ": before Meta.play() :");
        // A ring tone that is not valid fails here, before any play or stop call is made.
        assertTrue("isValid() returned false", voicemailRT.isValid());

        try
        {
            Meta.play(voicemailRT);
        }
        catch (Exception e)
        {
            fail("Meta.play(RingToneObject) threw " + e);
        }

        log(getName() + ": after Meta.play() :");
        
        // Stops the ring tone so it does not keep playing after the test.
        Meta.stop(voicemailRT);
    }


    /** PURPOSE: use Meta.play() method that takes an ringTone argument
     * SETUP: get the default call ring tone object
     * ACTION: ring the call ring tone
     * CHECKS: audio, no error
     */
    public void test_play6_test1()
    {
        RingToneObject callRT = ToneGallery.getDefaultCallRingTone();
        assertNotNull("ToneGallery.getDefaultCallRingTone() returned null", callRT);

        log(getName() + ": before Meta.play() :");
        assertTrue("isValid() returned false", callRT.isValid());

        // set loop = false so the Meta does not loop
        Meta.setLoop(callRT, false);

        try
        {
            // This overload takes an extra int argument, here 50.
            Meta.play(callRT, 50);
        }
        catch (Exception e)
        {
            fail("Meta.play(RingToneObject) threw " + e);
        }

        log(getName() + ": after Meta.play() :");

        Meta.stop(callRT);
    }

    /** PURPOSE: call setToneToID with a null Tone argument
     * EXPECTED: no error
     */
    public void test_setToneToID_nullTone() throws Exception
    {
        Tone testTone = null;
        int toneID = 1879048407;

        try
        {
            // Passes as long as a null Tone does not cause an exception. The return value is not
            // checked.
            Meta.setToneToID(testTone, toneID);
        }
        catch (Exception e)
        {
            fail("Meta.setToneToID(testTone, " + toneID + ") threw " + e);
        }

        log(getName() + ": after Meta.setToneToID(testTone, " + toneID + "):");

        // clean up after ourselves so that we don't hose other tests
        if (testTone != null)
        {
            // testTone is always null in this test, so this cleanup is never reached.
            testTone.destroy();
            testTone = null;
        }
    }

    /** valid tone, valid id */
    /** PURPOSE: call setToneToID with a valid Tone argument
     * EXPECTED: no error, return == true
     */
    public void test_setToneToID_newToneValidId() throws Exception
    {
        boolean successFlag = false;
        Tone testTone;
        int toneID = 1879048405;
        boolean system = false, play_on_reboot = false;
        int priority = 5, freq = 50, length = 7,
            loop_count = -1, play_count = 3, type = 0;

        // create a new Tone outisde the Meta domain that we'll use in the test
        testTone = new Tone(1879048404, system, play_on_reboot, priority, freq, length,
                            loop_count, play_count, type, getName(), getName() +"_group");

        // A constructor never returns null in Java, so this assert cannot fail.
        assertNotNull("constructor returned null (should never happen)", testTone);

        try
        {
            successFlag = Meta.setToneToID(testTone, toneID);
        }
        catch (Exception e)
        {
            fail("Meta.setToneToID(testTone, " + toneID + ") threw " + e);
        }

        assertTrue("Meta.setToneToID(testTone, " + toneID + ") returned false (failure)",
                successFlag);
    }

    /** valid tone, invalid id */
    /** PURPOSE: attempt to set a Tone to an invalid ID
     * EXPECTED: error, return == false
     */
    public void test_setToneToID_newToneInvalidId() throws Exception
    {
        // Starts true, so the assertFalse below fails when the call throws before assigning a
        // value.
        boolean successFlag = true;
        Tone testTone;
        int toneID = Meta.INVALID;      // note that this is the criticial bit of this test
        boolean system = false, play_on_reboot = false;
        int priority = 5, freq = 50, length = 7,
            loop_count = -1, play_count = 3, type = 0;

        // create a new Tone outisde the Meta domain that we'll use in the test
        testTone = new Tone(1879048406, system, play_on_reboot, priority, freq, length,
                loop_count, play_count, type, getName(), getName() +"_group");

        assertNotNull("constructor returned null (should never happen)", testTone);

        try
        {
            successFlag = Meta.setToneToID(testTone, toneID);
        }
        catch (Exception e)
        {
            log(getName() + ": Meta.setToneToID(testTone, Meta.INVALID) threw " + e);
        }


        // Passes only when setToneToID actually returns false for Meta.INVALID.
        assertFalse("Meta.setToneToID(testTone, Meta.INVALID) returned true",
                successFlag);
    }

    /** PURPOSE: call Meta.stop() on an ID that has not been started
     * EXPECTED: no error
     */
    public void test_stop_notStarted() throws Exception
    {
        Tone testTone;
        int id = 1879048408;

        // Fetched before stop() so that it can be destroyed afterwards.
        testTone = Meta.getToneFromID(id);

        log(getName() + ": before calling Meta.stop():");

        try
        {
            Meta.stop(id);
        }
        catch (Exception e)
        {
            fail("Meta.stop(" + id + ") threw " + e);
        }

        log(getName() + ": after calling Meta.stop():");

        // clean up test: destroy the Tone fetched for this ID
        if (testTone != null)
        {
            // Destroys the Tone fetched for this ID so it does not affect later tests.
            testTone.destroy();
            testTone = null;
        }
    }

    /** PURPOSE: use Meta.stop() method that takes an ringTone argument
     * SETUP: get the default call ring tone object
     * ACTION: ring the call ring tone, then stop it
     * CHECKS: no error, no audio after stop
     */
    public void test_stop2_test1()
    {
        RingToneObject callRT = ToneGallery.getDefaultCallRingTone();
        assertNotNull("ToneGallery.getDefaultCallRingTone() returned null", callRT);

        log(getName() + ": before calling Meta.play():");

        Meta.setLoop(callRT, false);
        Meta.play(callRT);

        log(getName() + ": after calling Meta.play():");

        try
        {
            Meta.stop(callRT);
        }
        catch (Exception e)
        {
            fail("Meta.stop(RingToneObject) threw " + e);
        }

        // Checked straight after stop(), so a stop that takes effect later would fail this assert.
        assertFalse("generating audio after Meta.stop()", AudioManager.isActive());

        log(getName() + ": after calling Meta.stop():");
    }


    /** attempt to unmute the ID twice
     * ACTION: call unmuteID twice, then use isIDMuted() on the META to confirm
     * that it is unmuted
     */
    public void test_unmuteID_unmuteTwice() throws Exception
    {
        int id = 1879048409;

        // unmute the Tone
        Meta.unmuteID(id);

        try
        {
            // The first unmute is not wrapped in a try. Only the repeated call is checked for
            // exceptions.
            Meta.unmuteID(id);
        }
        catch (Exception e)
        {
            fail("Second call to Meta.unmuteID(" + id + ") threw " + e);
        }

        // Two unmutes in a row must leave the ID unmuted. The state is not counted per call.
        assertFalse("Meta.isIDMuted(" + id + ") returned true (expected false)", Meta.isIDMuted(id));
    }


}
