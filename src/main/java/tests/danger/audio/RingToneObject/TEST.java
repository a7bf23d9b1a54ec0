/*
 * JUnit 3 tests for RingToneObject covering its constructors, byte storage, flasher flag, class ID
 * and ID accessors. setUp saves the audio debug level and the default call ring tone, then
 * installs a new ring tone object and a debug level. tearDown restores both saved values, so every
 * test starts from the same global state and leaves it unchanged. Tests that need real audio data
 * load a Tone by ID through Meta, take its formatted bytes, and compare them byte by byte with
 * what the RingToneObject returns, using verifyByteArray.
 */
package tests.danger.audio.RingToneObject;

import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.audio.Tone;
import danger.audio.ToneGallery;

import junit.framework.TestCase;

import tests.danger.audio.Common.Utils;

public class TEST extends TestCase {

	/**
	 * While this is false, log drops every message; setUp still calls Utils.showRingToneObjectInfo
	 * no matter what it is set to.
	 */
	private static final boolean VERBOSE = false;
	private static void log (final String msg) {
		if (VERBOSE) {
			System.err.println(msg);
		}
	}
	
	/**
	 * Filled in by setUp and put back by tearDown; JUnit runs setUp before each test method, so
	 * these hold the values from just before the current test.
	 */
	private RingToneObject initialDefaultCallRingTone;
	private int initialAudioDebugLevel;
	
	@Override
	protected void setUp () throws Exception {
		this.initialAudioDebugLevel = AudioManager.getDebugLevel();
		this.initialDefaultCallRingTone = ToneGallery.getDefaultCallRingTone();
		log("setUp() before " + getName() + ": initialDefaultCallRingTone = ");
		Utils.showRingToneObjectInfo(this.initialDefaultCallRingTone);
		
		// Changed only after both originals are saved on the lines above; reversing the order
		// would make tearDown restore the test values instead.
		AudioManager.setDebugLevel(0x1a1);
		ToneGallery.setDefaultCallRingTone(new RingToneObject(1879048403));
		
		final RingToneObject tmp = ToneGallery.getDefaultCallRingTone();
		log("setUp() before " + getName() + ": tmp (after resetting default) = ");
		Utils.showRingToneObjectInfo(tmp);
		log("Entering " + getName());
	}

	@Override
	protected void tearDown () throws Exception {
		log("Leaving " + getName());
		// Restores the ring tone first and the debug level second, the reverse of the order in
		// setUp.
		ToneGallery.setDefaultCallRingTone(this.initialDefaultCallRingTone);
		AudioManager.setDebugLevel(this.initialAudioDebugLevel);
	}

	// compare byte arrays and fail if they aren't the same
	private void verifyByteArray (final byte[] expected, final byte[] actual) {
		// A null expected array passes only when actual is null too, and then no length or content
		// checks run.
		if (expected == null) {
			assertNull("byte array is not null (expected null)", actual);
		}
		else {
			assertNotNull("byte array is null (not expected)", actual);
			// The length is checked before the loop, so the loop never reads past the end of
			// actual; for example, expected length 3 and actual length 2 fail here, before
			// actual[2] could be read.
			assertEquals("byte array is of wrong/unexpected size (expected " +
					expected.length + ", actual " + actual.length + ")", expected.length,
					actual.length);
			// The loop stops at the first differing index and reports both byte values there.
			for (int i = 0; i < expected.length; i++) {
				assertEquals("wrong byte [" + i + "] in array: expected " + expected[i] +
						", actual " + actual[i], expected[i], actual[i]);
			}
		}
	} // verifyByteArray
	
	public void test_constructor () throws Exception {
		RingToneObject rtObj = null;
		
		try {
			rtObj = new RingToneObject();
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("default RingToneObject constructor threw " + ex);
		}
		assertNotNull("default RingToneObject constructor returned null!",
				rtObj);
	} // test_constructor
	
	public void test_constructor2_defaults () throws Exception {
		RingToneObject rtObj = null;
		
		try {
			rtObj = new RingToneObject(1879048393, 7);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("new RingToneObject(1879048393, 7) threw " + ex);
		}
		assertNotNull("new RingToneObject(1879048393, 7) returned null",
				rtObj);
	} // test_constructor2_defaults

	public void test_constructor3_defaultValue () throws Exception {
		RingToneObject rtObj = null;
		
		try {
			rtObj = new RingToneObject(1879048393);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("new RingToneObject(1879048393) threw " + ex);
		}
		assertNotNull("new RingToneObject(1879048393) returned null",
				rtObj);
	} // test_constructor3_defaultValue
	
	public void test_constructor5_test1 () throws Exception {
		RingToneObject rtObj = new RingToneObject();
		final String nameA = getName() + "_A";
		final Tone tone = Meta.getToneFromID(1879048403);
		AudioManager.enableRuntimeExceptions(tone, true);
		
		final byte[] bytes = tone.getFormattedData();
		// First round trip: bytes set under one name must come back unchanged from getBytes.
		rtObj.setBytes(bytes, nameA);
		
		final byte[] retrieved = rtObj.getBytes();
		final String nameB = getName() + "_B";
		RingToneObject retrievedObj = null;
		verifyByteArray(bytes, retrieved);
		
		try {
			// Second round trip: a new object built from the returned bytes under another name
			// must give those same bytes back, checked just below.
			retrievedObj = new RingToneObject(retrieved, nameB);
		} catch (Exception ex) {
			fail("constructor RingToneObject(byte[],String) threw " + ex);
		}
		
		verifyByteArray(retrieved, retrievedObj.getBytes());
		
		rtObj = null;
		retrievedObj = null;
		// The tone is destroyed only after every comparison has finished, because the comparisons
		// use bytes that were taken from it.
		if (tone != null) {
		    tone.destroy();
		}
	} // test_constructor5_test1

	public void test_constructor5_test3 () throws Exception {
		RingToneObject rtObj = null;
		final String name = getName();
		Tone tone = Meta.getToneFromID(1879048403);
		AudioManager.enableRuntimeExceptions(tone, true);
		log(getName() + ": tone =");

		// The data is read before the constructor call, because the finally block below destroys
		// the tone whether or not construction succeeds.
		final byte[] data = tone.getFormattedData();
		assertNotNull("failed to get the data to test with", data);
		
		try {
			rtObj = new RingToneObject(data, name);
		} catch (Exception ex) {
			fail("RingToneObject(byte[],String) constructor threw " + ex);
		} finally {
		    if (tone != null) {
		        tone.destroy();
		        tone = null;
		    }
		}
		assertNotNull("RingToneObject(byte[],String) constructor returned null",
				rtObj);
		log(getName() + ": after constructor, rtObj =");
		
		verifyByteArray(data, rtObj.getBytes());

		if (tone != null) {
		    tone.destroy();
		}
	} // test_constructor5_test3

	public void test_constructor6 () throws Exception {
		final RingToneObject rtObjOrig = new RingToneObject();
		assertNotNull("default constructor returned null", rtObjOrig);
		
		RingToneObject rtObjCopy = null;
		
		try {
			rtObjCopy = new RingToneObject(rtObjOrig);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("RingToneObject copy constructor threw " + ex);
		}
		assertNotNull("RingToneObject copy constructor returned null",
				rtObjCopy);
		// This only checks that the copy is a different reference; it does not compare the fields
		// of the two objects.
		assertNotSame("data not copied (variables refer to same object)",
				rtObjOrig, rtObjCopy);
	} // test_constructor6

	public void test_allowFlasher_setAllow () {
		final RingToneObject rtObj = new RingToneObject();
		
		try {
			rtObj.allowFlasher(true);
		} catch (Exception ex) {
			fail("allowFlasher(true) threw " + ex);
		}
		// The one-argument overload sets the flag and the no-argument overload reads it back.
		assertEquals(true, rtObj.allowFlasher());
	} // test_allowFlasher_setAllow

	public void test_allowFlasher_setDontAllow () {
		final RingToneObject rtObj = new RingToneObject();
		
		try {
			rtObj.allowFlasher(false);
		} catch (Exception ex) {
			fail("allowFlasher(false) threw " + ex);
		}
		assertEquals(false, rtObj.allowFlasher());
	} // test_allowFlasher_setDontAllow
	
	public void test_getClassID_test1 () {
		int classID = -1;
		final RingToneObject rtObj = new RingToneObject();
		try {
			classID = rtObj.getClassID();
		} catch (Exception ex) {
			fail("getClassID() threw " + ex);
		}
		// The class ID of a default-constructed object must be exactly 41.
		assertEquals(41, classID);
	} // test_getClassID_test1
	
	public void test_hasBytes_defaultWithNoBytes () throws Exception {
		// A newly constructed object has had no bytes set, so hasBytes must return false.
		assertFalse("hasBytes() returned true (expected false)", (new RingToneObject()).hasBytes());
	} // test_hasBytes_defaultWithNoBytes
	
	public void test_setID_setGet0 () throws Exception {
		final RingToneObject rtObj = new RingToneObject();
		assertNotNull("default constructor returned null", rtObj);
		
		try {
			rtObj.setID(0);
		} catch (Exception ex) {
			ex.printStackTrace();
			fail("setID(0) threw " + ex);
		}
		// Zero must be stored and returned unchanged rather than rejected or replaced.
		assertEquals("set/get mismatch", 0, rtObj.getID());
	} // test_setID_setGet0
}
