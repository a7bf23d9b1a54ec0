package tests.danger.audio.Sequence;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.Format;
import danger.audio.Sequence;
import danger.media.PlayableMediaException;
import danger.util.StringUtils;

import junit.framework.TestCase;

import tests.danger.audio.Common.Utils;

/**
 * Tests for danger.audio.Sequence
 */
public class TEST extends TestCase {
    private static final boolean VERBOSE = false;
    private static void log(String msg) {
	if (VERBOSE) {
	    System.out.println(msg);
	}
    }
    
    @Override
    /** Called by the JUnit framework prior to each test. */
    protected void setUp() throws Exception {
	// Cleared first so that tearDown() only destroys or unregisters what the current test created,
	// even if the test fails early.
	testSequence = null;
	evtListener = null;
	setUpSync();
	// 1 selects MIDI sequences
	SYSTEM_MIDI_SEQUENCES = Utils.getSystemSequenceRsrcIDs(Format.Type.MIDI);
	log("Entering " + getName());
    }
    
    @Override
    /** Called by the JUnit framework following each test. */
    protected void tearDown() throws Exception {
	log("Leaving " + getName());
	// Sequences are destroyed after every test, whether it passed or failed, so playback and
	// native resources do not leak into the next test.
	if (testSequence != null) {
	    testSequence.destroy();
	    testSequence = null;
	}
	// The listener must be unregistered, or a later test's listener and this one would both
	// receive audio events.
	if (evtListener != null) {
	    AudioManager.unregisterForAudioEvents(evtListener);
	    evtListener = null;
	}
    }

    private Sequence testSequence;
    
    private static final String tone1 = "024A3A804000F34822C34C3502AC22C000";
    
    private void verifyLoaded() {
	assertNotNull("Sequence.load() returned null ?", testSequence);
	// Sequence.isLoaded() should return true.
	assertTrue("isLoaded() returned false after Sequence loaded", testSequence.isLoaded());
	// Sequence.isPlaying() should return false.
	assertFalse("isPlaying() returned true after Sequence loaded (but not played yet)", 
		testSequence.isPlaying());
    }

    private void verifyDone() {
	// Sequence.isDone() should return true.
	assertTrue("isDone() returned false after Sequence finished playing", testSequence.isDone());
	// Sequence.isPlaying() should return false.
	assertFalse("isPlaying() returned true after Sequence finished playing", 
		testSequence.isPlaying());
    }

    /**
     * Sequence.allNotesOff() when sequence not loaded
     *
     */
    public void test_allNotesOff_sequenceNotLoaded() throws AudioException {
	
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Do protected call/tests
	try {
	    testSequence.allNotesOff(60);
	} catch (Exception e) {
	    fail("allNotesOff(60) threw " + e);
	}

	// After allNotesOff() on a sequence that was never loaded, the audio manager must not be
	// producing any sound.
	assertFalse("generating audio after allNotesOff()", AudioManager.isActive());
    }

    /**
     * Sequence.allNotesOff() when sequence not loaded
     *
     */
    public void test_allNotesOff2_sequenceNotLoaded() throws AudioException {
	
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Do protected call/tests
	try {
	    testSequence.allNotesOff();
	} catch (Exception e) {
	    fail("allNotesOff() threw " + e);
	}

	assertFalse("generating audio after allNotesOff()", AudioManager.isActive());
    }
    

    /**
     * Sequence.allowChannelTranspose()/doesChannelAllowTranspose() when sequence not loaded
     */
    public void test_allowChannelTranspose_setGetTest1() throws AudioException {
	
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Do protected call/tests
	for(byte channel = 0; channel <= 15; channel++) {
	    try {
		testSequence.allowChannelTranspose(channel, true);
	    } catch (Exception e) {		
		fail("allowChannelTranspose(" + channel + ", true) threw " + e);
	    }
	    assertTrue(testSequence.doesChannelAllowTranspose(channel));
	}
    }
    
    /**
     * Sequence.allowChannelTranspose()/doesChannelAllowTranspose() when sequence not loaded
     */
    public void test_allowChannelTranspose_setGetTest2() throws AudioException {
	
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Do protected call/tests
	for(byte channel = 0; channel <= 15; channel++) {
	    try {
		testSequence.allowChannelTranspose(channel, false);
	    } catch (Exception e) {		
		// The message says true even though false is passed; it only labels the failure.
		fail("allowChannelTranspose(" + channel + ", true) threw " + e);
	    }
	    assertFalse(testSequence.doesChannelAllowTranspose(channel));
	}
    }
    
    /**
     * Sequence.areMidiEventsPending() when sequence not loaded
     */
    public void test_areMidiEventsPending_nonePending1() throws AudioException {
	
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Do protected call/tests
	boolean rval = true;
	try {
	    rval = testSequence.areMidiEventsPending();
	} catch (Exception e) {		
	    fail("areMidiEventsPending() threw " + e);
	}

	assertFalse("areMidiEventsPending() returned true (expected false)", rval);
    }

    
    /**
     * Sequence.getData() behavior when Sequence not loaded
     */
    public void test_getData_sequenceNotLoaded() throws Exception {
	
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// check isLoaded() rval (first)
	assertFalse("isLoaded() returned true for an unloaded Sequence", testSequence.isLoaded());

	// Do protected call/tests for getData()
	byte[] rval = null;
	try {
	    rval = testSequence.getData();
	} catch (Exception e) {
	    fail("getData() threw " + e);
	}
	// Both null and a zero-length array count as valid answers for an unloaded sequence; any data
	// at all fails the test.
	if (rval == null) {
	    log(getName() + ": getData() returned null -- OK");
	} else if (rval.length == 0) {
	    log(getName() + ": getData() returned empty array -- OK");
	} else {
	    fail("getData() on unloaded Sound returned (unexpected) array of size " + rval.length);
	}
    }


    /**
     * getData: sequence loaded (MIDI)
     */
    public void test_getData_sequenceLoaded_MIDI() throws Exception {
	// Stops the test with a clear message instead of an array index error when the system has no
	// MIDI sequences.
	if (SYSTEM_MIDI_SEQUENCES.length < 1) {
	    fail("Could not find any system resources for MIDI sequences");
	}
	int rsrcID = SYSTEM_MIDI_SEQUENCES[0];
	
	// create Sequence (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// A sequence has to be loaded from a resource before getData() can return non-empty bytes; the
	// unloaded case accepts null or empty.
	boolean control = testSequence.loadFromResource(rsrcID);
	assertTrue("loadFromResource("+ rsrcID + ") returned false", control);

	// check the result
	byte[] rval = null;
	try {
	    rval = testSequence.getData();
	} catch (Exception e) {
	    fail("getData() threw " + e);
	}
	assertNotNull("getData() returned null for loaded MIDI Sequence" + rsrcID, rval);
	if (rval.length == 0) {
	    fail("getData() on a loaded MIDI Sequence returned an empty array");
	} else {
	    log(getName() + ": getData() successfully returned byte array of size " + 
		    rval.length + " (for sequence resource " + rsrcID + ")");
	}
    }

    
    /**
     * Sequence.getPlaybackRate() default value (newly created Sequence)
     *
     */
    public void test_getPlaybackRate_defaultValue_newSequence() throws Exception {
	
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Do protected call/tests
	int rval = 0;
	try {
	    rval = testSequence.getPlaybackRate();
	} catch (Exception e) {
	    fail("getPlaybackRate() threw " + e);
	}

	// A new sequence is expected to report a playback rate of 100.
	assertEquals(100, rval);
    }
    
    /**
     * Sequence.getPriority() default value (newly created Sequence)
     *
     */
    public void test_getPriority_defaultValue() throws Exception {
	// create Sequence w/o loading (should succeed)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Do protected call/tests
	int priority = 0;
	try {
	    priority = testSequence.getPriority();
	} catch (Exception e) {
	    fail("getPriority() threw " + e);
	}
	// A priority of 0 gets its own failure message. Any other value must be exactly 5.
	switch(priority) {
	case 0:
	    fail("BUG #42237: getPriority() returned 0.");
	    break;
	default:
	    assertEquals(5, priority);
	    break;
	}
    }
    
    /**
     * Sequence.load(byte[], boolean<autoDelete>), auto delete: on
     */
    public void test_load_autoDelete() throws Exception {
	// tone1 is hex text decoded to raw bytes for load() and play(). loadFromRingtone() takes the
	// same text without decoding.
	byte[] tone = StringUtils.hexStringToBytes(tone1);
	assertNotNull("Failed to convert String to byte array", tone);

	try {
	    // autoDelete set to true; the test expects the sequence to stay loaded and not playing
	    // straight after load().
	    testSequence = Sequence.load(tone, true);
	} catch (PlayableMediaException e) {
	    e.printStackTrace();
	    fail("Sequence.load(byte[], true) threw " + e);
	}
	assertNotNull("Sequence.load() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	verifyLoaded();
    }

    /**
     * Sequence.load(byte[], boolean<autoDelete>), auto delete: off
     */
    public void test_load_noAutoDelete() throws Exception {
	byte[] tone = StringUtils.hexStringToBytes(tone1);
	assertNotNull("Failed to convert String to byte array", tone);

	try {
	    testSequence = Sequence.load(tone, false);
	} catch (PlayableMediaException e) {
	    e.printStackTrace();
	    fail("Sequence.load(byte[], false) threw " + e);
	}
	assertNotNull("Sequence.load() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	verifyLoaded();
    }

    /**
     * Sequence.load(byte[]) 
     */
    public void test_load2() throws Exception {
	byte[] tone = StringUtils.hexStringToBytes(tone1);
	assertNotNull("Failed to convert String to byte array", tone);

	try {
	    testSequence = Sequence.load(tone);
	} catch (PlayableMediaException e) {
	    e.printStackTrace();
	    fail("Sequence.load(byte[]) threw " + e);
	}
	assertNotNull("Sequence.load() returned null", testSequence);

	// Enable RuntimeExceptions on the Sequence
	AudioManager.enableRuntimeExceptions(testSequence, true);

	verifyLoaded();
    }
    
    /**
     * Sequence.loadFromRingtone(String)
     * Test 1: Load Sequence from ringtone (normal test case)
     */
    public void test_loadFromRingtone_test1() throws Exception {
	// create Sequence w/o loading
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	boolean rval = false;
	try {
	    rval = testSequence.loadFromRingtone(tone1);
	} catch (Exception e) {
	    fail("loadFromRingtone() threw " + e);
	}
	assertTrue("loadFromRingtone(" + tone1 + ") returned false", rval);
    }

    /**
     * Sequence.play() (static method) Test 1
     * 
     * Basic test (play valid, short MIDI sequence)
     */
    private void playSequence1(boolean autoDelete) throws Exception {
	int isPlayingTrue = 0, isPlayingFalse = 0;
	evtListener = new AudioEventListener();
	AudioManager.registerForAudioEvents(evtListener);

	byte[] tone = StringUtils.hexStringToBytes(tone1);
	assertNotNull("Failed to convert String to byte array", tone);

	try {
	    // play() starts playback immediately, so the listener is registered above before the call;
	    // otherwise the stop event could be missed.
	    testSequence = Sequence.play(tone, autoDelete);
	} catch (PlayableMediaException e) {
	    fail("Sequence.play(byte[], true) threw " + e);
	}
	assertNotNull("Sequence.play(byte[]) returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Loop until audio event received from AudioManager
	while(audioEventReceived == 0) {
	    if(testSequence.isPlaying()) {
		isPlayingTrue++;
	    } else {
		isPlayingFalse++;
	    }
	}

	log(getName() + ": isPlaying() returned true " + isPlayingTrue + 
		" times, false " + isPlayingFalse + " times");
	assertEquals(SEQUENCE_STOPPED_EVENT, Utils.getAudioEventName(audioEventReceived));

	// After the stop event, the sequence must report done and not playing. This holds in both
	// autoDelete modes, since the test still holds the reference.
	verifyDone();
    }

    /**
     * Sequence.play(byte[], <autoDelete>true)
     */
    public void test_play_autoDelete() throws Exception {
	playSequence1(true);
    }
    
    /**
     * Sequence.play(byte[], <autoDelete>false)
     */
    public void test_play_noAutoDelete() throws Exception {
	playSequence1(false);
    }

    /**
     * Sequence.play(byte[]) 
     */
    public void test_play2() throws Exception {
	int isPlayingTrue = 0, isPlayingFalse = 0;

	evtListener = new AudioEventListener();
	AudioManager.registerForAudioEvents(evtListener);

	byte[] tone = StringUtils.hexStringToBytes(tone1);
	assertNotNull("Failed to convert String to byte array", tone);

	try {
	    testSequence = Sequence.play(tone);
	    log(getName() + ": Sequence.play() did not throw Exception");
	} catch (Exception e) {
	    fail("Sequence.play(byte[]) threw " + e);
	}
	assertNotNull("Sequence.play(byte[]) returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	// Loop until audio event received from AudioManager
	while(audioEventReceived == 0) {
	    if(testSequence.isPlaying()) {
		isPlayingTrue++;
	    } else {
		isPlayingFalse++;
	    }
	}

	log(getName() + ": isPlaying() returned true " + isPlayingTrue + 
		" times, false " + isPlayingFalse + " times");
	assertEquals(SEQUENCE_STOPPED_EVENT, Utils.getAudioEventName(audioEventReceived));

	verifyDone();
    }
    
    /**
     * Sequence.play(int,boolean)<play w/ autodelete>
     */
    public void test_play3_autoDelete() throws Exception {
	// Find a MIDI sequence resource ID (look for the second one)
	int index = (1 < SYSTEM_MIDI_SEQUENCES.length ? 1 : SYSTEM_MIDI_SEQUENCES.length-1);
	int rsrcID = SYSTEM_MIDI_SEQUENCES[index];
	
	evtListener = new AudioEventListener();
	AudioManager.registerForAudioEvents(evtListener);

	// create a Sequence (first)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	try {
	    // The sequence created above is replaced by the one play() returns. That created sequence
	    // is never destroyed here, and tearDown() only destroys the returned one.
	    testSequence = Sequence.play(rsrcID, true);
	} catch (Exception e) {
	    fail("Sequence.play(" + rsrcID + ", true) threw " + e);
	}
	assertNotNull("Sequence.play(" + rsrcID + ", true) returned null", testSequence);
	// play() returns a different object, so the runtime-exception setting made on the created
	// sequence may not carry over; it is checked and enabled again here.
	if (! AudioManager.areRuntimeExceptionsEnabled(testSequence)) {
	    log(getName() + ": enabling runtime exceptions after play()");
	    AudioManager.enableRuntimeExceptions(testSequence, true);
	}

	// This test, like the RMF and XMF play tests, does not wait for a stop event, so tearDown()
	// destroys the sequence while it may still be playing.
	log(getName() + ": Sequence " + rsrcID + " now playing");
    }
    
    /**
     * Sequence.play(int,boolean)<play w/o autodelete>
     */
    public void test_play3_noAutoDelete() throws Exception {
	// Find a MIDI sequence resource ID (look for the 3rd one)
	int index = (2 < SYSTEM_MIDI_SEQUENCES.length ? 2 : SYSTEM_MIDI_SEQUENCES.length-1);
	int rsrcID = SYSTEM_MIDI_SEQUENCES[index];
	
	evtListener = new AudioEventListener();
	AudioManager.registerForAudioEvents(evtListener);

	// create a Sequence (first)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	long startTime = System.currentTimeMillis();
	
	// play a notification tone ...
	try {
	    testSequence = Sequence.play(rsrcID, false);
	} catch (Exception e) {
	    fail("Sequence.play(" + rsrcID + ", false) threw " + e);
	}
	assertNotNull("Sequence.play(" + rsrcID + ", false) returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	log(getName() + ": Sequence " + rsrcID + " now playing");

	// wait until play completes
	while(audioEventReceived == 0) {
	    if(System.currentTimeMillis() - startTime > 10000) {
		fail("More than 10 seconds elapsed, no audio event received" +
		"(expected " + SEQUENCE_STOPPED_EVENT + ")");
	    }
	}
	assertEquals(SEQUENCE_STOPPED_EVENT, Utils.getAudioEventName(audioEventReceived));

	verifyDone();
    }
    
    /**
     * Sequence.play(int) Test 3: MIDI
     */
    public void test_play4_MIDI() throws Exception {
	// Find a MIDI sequence resource ID (look for the 4th one)
	int index = (3 < SYSTEM_MIDI_SEQUENCES.length ? 3 : SYSTEM_MIDI_SEQUENCES.length-1);
	int rsrcID = SYSTEM_MIDI_SEQUENCES[index];
	
	// play a notification tone ...
	evtListener = new AudioEventListener();
	// Registered before play() so the stop event cannot arrive before the listener is in place.
	AudioManager.registerForAudioEvents(evtListener);
	testSequence = Sequence.play(rsrcID);
	assertNotNull("Sequence.play(" + rsrcID + ") returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	log("Sequence " + rsrcID + " now playing");

	// wait until play completes
	long startTime = System.currentTimeMillis();
	synchronized (testThread) {
	    while(audioEventReceived == 0) {
		long remaining = 10000 - (System.currentTimeMillis() - startTime);
		if (remaining <= 0) {
		    fail("More than 10 seconds elapsed, no audio event received" +
		    "(expected " + SEQUENCE_STOPPED_EVENT + ")");
		}
		testThread.wait(remaining);
	    }
	}
	assertEquals(SEQUENCE_STOPPED_EVENT, Utils.getAudioEventName(audioEventReceived));

	verifyDone();
    }
    
    /**
     * Sequence.play(int) Test 3: RMF
     */
    public void test_play4_RMF() throws Exception {
	// get an RMF sequence resource ID (2 selects RMF sequences) ...
	Integer[] rmfs = Utils.getSystemSequenceRsrcIDs(Format.Type.RMF);
	if (rmfs == null || rmfs.length == 0) {
	    fail("Could not find any system resource IDs for RMF sequences");
	}
	int rsrcID = rmfs[0];
	
	evtListener = new AudioEventListener();
	AudioManager.registerForAudioEvents(evtListener);

	// create a Sequence (first)
	testSequence = AudioManager.createSequence();
	assertNotNull("AudioManager.createSequence() returned null", testSequence);

	AudioManager.enableRuntimeExceptions(testSequence, true);

	try {
	    testSequence = Sequence.play(rsrcID);
	} catch (Exception e) {
	    fail("Sequence.play(" + rsrcID + ") threw " + e);
	}
	assertNotNull("Sequence.play(" + rsrcID + ") returned null", testSequence);

	// enable runtime exceptions on testSequence after play()
	AudioManager.enableRuntimeExceptions(testSequence, true);

	log(getName() + ": Sequence " + rsrcID + " now playing");
	
    }

    /**
     * Sequence.play(int) Test 3: XMF
     */
    public void test_play4_XMF() throws AudioException {
	// get a XMF sequence resource ID (10 selects XMF sequences) ...
	Integer[] xmfs = Utils.getSystemSequenceRsrcIDs(Format.Type.XMF);
	if (xmfs == null || xmfs.length == 0) {
	    fail("Could not find any system resource IDs for XMF sequences");
	}
	int rsrcID = xmfs[0];
	
	// play and listen for audio event ...
	evtListener = new AudioEventListener();
	AudioManager.registerForAudioEvents(evtListener);
	// create a Sequence (first)
	testSequence = AudioManager.createSequence();
	AudioManager.enableRuntimeExceptions(testSequence, true);
	try {
	    testSequence = Sequence.play(rsrcID);
	} catch (Exception e) {
	    fail("Sequence.play(" + rsrcID + ") threw " + e);
	}
	assertNotNull("Sequence.play(" + rsrcID + ") returned null", testSequence);

	// enable runtime exceptions on testSequence after play()
	AudioManager.enableRuntimeExceptions(testSequence, true);
	log("Sequence " + rsrcID + " now playing");
    }

    /**
     * Sequence.setMasterTempo()/Sequence.getMasterTempo():
     * Test 1: -Basic test (call setMasterTempo(100), verify with getMasterTempo())
     */
    public void test_setMasterTempo_setGet_useEncodedTempo() throws Exception {
	testSequence = AudioManager.createSequence();
	AudioManager.enableRuntimeExceptions(testSequence, true);
	// 100 is set and read back; 200 and 50 are tested the same way below.
	testSequence.setMasterTempo(100);

	assertEquals(100, testSequence.getMasterTempo());
    }
    
    /**
     * Sequence.setMasterTempo()/Sequence.getMasterTempo():
     * Test 2: -Basic test (call setMasterTempo(200), verify with getMasterTempo())
     */
    public void test_setMasterTempo_setGet_playTwiceFast() throws Exception {
	testSequence = AudioManager.createSequence();
	AudioManager.enableRuntimeExceptions(testSequence, true);
	try {
	    testSequence.setMasterTempo(200);
	} catch (Exception e) {
	    fail("setMasterTempo(200) threw " + e);
	}

	assertEquals(200, testSequence.getMasterTempo());
    }

    /**
     * Sequence.setMasterTempo()/Sequence.getMasterTempo():
     * Test 3: -Basic test (call setMasterTempo(50), verify with getMasterTempo())
     */
    public void test_setMasterTempo_setGet_playHalfFast() throws Exception {
	testSequence = AudioManager.createSequence();
	AudioManager.enableRuntimeExceptions(testSequence, true);
	try {
	    testSequence.setMasterTempo(50);
	} catch (Exception e) {
	    fail("setMasterTempo(50) threw " + e);
	}
	assertEquals(50, testSequence.getMasterTempo());
    }
    
    /**
     * Sequence.setMasterTempo()
     * Test 5: Illegal parameters (out of bounds) -- modified to check negative value
     */
    public void test_setMasterTempo_negativeValue() throws Exception {
	testSequence = AudioManager.createSequence();
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// use test sequence (install via loadFromResource)
	int index = (4 < SYSTEM_MIDI_SEQUENCES.length ? 4 : SYSTEM_MIDI_SEQUENCES.length-1);
	int rsrcID = SYSTEM_MIDI_SEQUENCES[index];
	// The result of loadFromResource() is not checked, so the tempo check below runs even if the
	// load failed.
	testSequence.loadFromResource(rsrcID);
	assertNotNull("test sequence is null after create/load", testSequence);
	
	int negativeVal = -100;
	try {
	    testSequence.setMasterTempo(negativeVal);
	    fail("setMasterTempo(" + negativeVal + ") did NOT throw expected exception");
	} catch (IllegalArgumentException e) {
	    log(getName() + ": setMasterTempo(" + negativeVal + ") threw expected " + e);
	} catch (Exception e) {
	    log(getName() + ": expected IllegalArgumentException, " +
		    "but actually caught " + e);
	}
    }


    /**
     * Sequence.setTempo() Test 5: Illegal parameters (out of bounds)
     */
    public void test_setTempo_negativeValue() throws Exception {
	testSequence = AudioManager.createSequence();
	AudioManager.enableRuntimeExceptions(testSequence, true);

	// use test sequence (install via loadFromResource)
	int index = (5 < SYSTEM_MIDI_SEQUENCES.length ? 5 : SYSTEM_MIDI_SEQUENCES.length-1);
	int rsrcID = SYSTEM_MIDI_SEQUENCES[index];
	testSequence.loadFromResource(rsrcID);
	assertNotNull("test sequence is null after create/load", testSequence);
	
	int negativeVal = -50;
	try {
	    testSequence.setTempo(negativeVal);
	    fail("setTempo(" + negativeVal + ") did NOT throw expected exception");
	} catch (IllegalArgumentException e) {
	    log(getName() + ": setTempo(" + negativeVal + ") threw expected " + e);
	} catch (Exception e) {
	    log(getName() + ": expected IllegalArgumentException, " +
		    "but actually caught " + e);
	}
    }
  
    //------------------------------------------------------------------------------------------
    // AudioEvent support
    //------------------------------------------------------------------------------------------
    
    private Object testThread;
    private volatile int audioEventReceived;
    private static final String SEQUENCE_STOPPED_EVENT = "WHAT_SEQUENCE_STOPPED";
    
    /**
     * Runs from setUp() before each test so a fresh instance starts with no recorded event; the
     * wait loops treat 0 as "nothing received yet".
     */
    protected synchronized void setUpSync() {
	testThread = this;
	audioEventReceived = 0;
    }
    
    private class AudioEventListener extends Listener {
	@Override
	public boolean receiveEvent(Event event) {
		// event.getWhat() is read for every event, but it is stored only when the type matches, so
		// events of other types never end the test's wait loops.
		int audioEvent = event.getWhat();
		// -18 is the audio event type
		if (event.getType() == EventType.EVENT_AUDIO) {
			// Locks and notifies on testThread, the test instance set in setUpSync(), so a thread
			// waiting on that object would wake when an event lands.
			synchronized (testThread) {
				audioEventReceived = audioEvent;
				testThread.notifyAll();
			}
			// Returning true marks the audio event as handled, and any other event goes to the
			// base Listener.
			return true;
		}
		return super.receiveEvent(event);
	}
    }
    private AudioEventListener evtListener;

    /**
     * Refilled in every setUp() with the MIDI sequence resource IDs. Tests index into it and clamp
     * the index to its length.
     */
    private static Integer[] SYSTEM_MIDI_SEQUENCES; // MIDI sequences present on the system

}
