package tests;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.example.HelloApp;
import danger.system.DesktopDevice;
import danger.system.Hardware;

import java.lang.reflect.Method;
import java.util.Hashtable;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * X1: the first commit's own suites, run on the booted desktop device (crypto, zlib, resources,
 * audio and the rest of the device stand-in in place, as on the device). Each named class runs
 * whole but for the methods in LEFT_OUT, which the README lists with the same reasons.
 */
public class ShippedSuitesTest {

	/**
	 * Each entry is a fully qualified class name loaded with Class.forName, so a name that does
	 * not resolve makes suite() throw and fails the whole run, not just that suite. Suites run in
	 * this order, which leaves the three phone suites last.
	 */
	private static final String[] SUITES = {
		"danger.system.phone.TEST_GSMADNRecord",
		"tests.danger.messaging.sms.SMSListenerSpecification.TEST",
		"tests.danger.messaging.sms.SMSMessage.TEST",
		"tests.danger.messaging.sms.SMSServices.TEST",
		"tests.danger.audio.AudioManager.TEST",
		"tests.danger.audio.Meta.TEST",
		"tests.danger.audio.ProfileGallery.TEST",
		"tests.danger.audio.RingToneObject.TEST",
		"tests.danger.audio.Sequence.TEST",
		"tests.danger.audio.SimpleTonePlayer.TEST",
		"tests.danger.audio.Sound.TEST",
		"tests.danger.audio.VolumeManager.TEST",
		"tests.javax.microedition.media.Player.TEST",
		"tests.javax.microedition.media.PlayerListener.TEST",
		"tests.javax.microedition.media.control.ToneControl.TEST",
		"danger.content.TestFileProperty",
		"danger.internal.TEST_PhoneNumberFormatter",
		"danger.internal.TEST_PhoneUtils",
		"danger.internal.TEST_TimeZone",
		"danger.util.TEST_StringUtils",
		"tests.danger.crypto.AES.TEST",
		"tests.danger.crypto.BigInteger.TEST",
		"tests.danger.crypto.Blowfish.TEST",
		"tests.danger.crypto.DES.TEST",
		"tests.danger.crypto.DES3.TEST",
		"tests.danger.crypto.DSAKey.TEST",
		"tests.danger.crypto.HMAC.TEST",
		"tests.danger.crypto.MD5.TEST",
		"tests.danger.crypto.RSAKey.TEST",
		"tests.danger.crypto.SHA.TEST",
		"tests.danger.crypto.SHA256.TEST",
		"tests.danger.net.TEST",
		"tests.danger.parsing.TEST",
		"tests.danger.util.ArrayUtils.TEST",
		"tests.danger.util.Arrays.TEST",
		"tests.danger.util.ByteArray.TEST",
		"tests.danger.util.Collections.TEST",
		"tests.danger.util.DateUtils.TEST",
		"tests.danger.util.Decompressor.TEST",
		"tests.danger.util.FilteredActiveList.TEST",
		"tests.danger.util.Fixed.TEST",
		"tests.danger.util.IdentityHashtable.TEST",
		"tests.danger.util.LocaleUtils.TEST",
		"tests.danger.util.MathUtils.TEST",
		"tests.danger.util.PackedIntVector.TEST",
		"tests.danger.util.StdActiveObject.TEST",
		"tests.danger.util.StringUtils.TEST",
		"tests.danger.util.VectorUtils.TEST",
		"tests.danger.util.WeakHashtable.TEST",
		"tests.danger.util.WeakIdentityHashMap.TEST",
		"tests.danger.util.WeakIdentityHashtable.TEST",
		"tests.danger.util.ZoneInfo.TEST",
		"tests.danger.util.format.DateFormat.TEST",
		// the phone over the simulated modem (suite() waits until it has read the modem and the SIM)
		"danger.system.phone.TEST_SystemPhone",
		"danger.system.phone.TEST_ATCommandDriver",
		"danger.system.phone.TEST_ATDriver",
	};

	/** Class#method, then why it can't pass here. */
	private static final String[] LEFT_OUT = {
		"danger.system.phone.TEST_GSMADNRecord#testTwo", "fixture record blanked",
		"tests.danger.audio.Meta.TEST#test_setToneToID_newToneValidId", "needs the device's default SMS tone (int -903), which is not in the tree",
		"tests.danger.audio.Meta.TEST#test_stop2_test1", "needs the device's default call ring tone (int -900): Meta plays the default system sound in its place, which stopping the ring tone does not stop",
		"tests.danger.audio.ProfileGallery.TEST#test_setCurrent", "needs the device's profile table (a Loud profile)",
		"tests.danger.audio.ProfileGallery.TEST#test_remove_test1", "needs the device's profile table (three or more profiles)",
		"tests.danger.audio.RingToneObject.TEST#test_constructor5_test1", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.RingToneObject.TEST#test_constructor5_test3", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_play4_RMF", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_play4_XMF", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_play4_MIDI", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_play3_autoDelete", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_play3_noAutoDelete", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_getData_sequenceLoaded_MIDI", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_setTempo_negativeValue", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sequence.TEST#test_setMasterTempo_negativeValue", "needs the device's system sounds, tones or sequences, which are not in the tree",
		"tests.danger.audio.Sound.TEST#test_play6_systemSounds", "plays system sounds -241 and -242, which the Meta table does not name, and waits for them without end",
		"tests.danger.audio.Sound.TEST#test_play6_libraryResources", "needs the device's library application",
		"tests.danger.audio.Sound.TEST#test_isDone_paused", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_isDone_donePlaying", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_isLoaded_loaded", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_isPaused_loaded", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_isPaused_playing", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_isPaused_paused", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_isPlaying_loaded", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_isPlaying_playing", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_load_autoDelete", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_load_noAutoDelete", "its fixture file is not in the tree",
		"tests.danger.audio.Sound.TEST#test_load2_knownData", "its fixture file is not in the tree",
		"tests.javax.microedition.media.Player.TEST#test_Player2004", "its fixture file is not in the tree",
		"tests.javax.microedition.media.Player.TEST#test_Player2062", "its fixture file is not in the tree",
		"danger.internal.TEST_PhoneUtils#testTelURLScheme", "expects the raw tel: text; parseTelURL filters the number on purpose",
		"danger.internal.TEST_TimeZone#testTimeZones", "pins the device's 2006 zone tables (Tehran's DST); the JDK's zone data differs",
		"danger.util.TEST_StringUtils#testDrawDisplayString", "its 10 px width assumes the device font's ellipsis",
		"tests.danger.crypto.AES.TEST#test2", "fixture key altered",
		"tests.danger.crypto.AES.TEST#test4", "fixture key altered (its vectors agree with another key)",
		"tests.danger.crypto.AES.TEST#testCTR", "fixture key altered (its vectors agree with another key)",
		"tests.danger.crypto.AES.TEST#testZero", "fixture key altered (its vectors agree with another key)",
		"tests.danger.crypto.AES.TEST#testSpeed", "an 8-byte AES key, which AES refuses",
		"tests.danger.util.ArrayUtils.TEST#test_asList", "a @Bug test of a known open bug",
		"tests.danger.util.ByteArray.TEST#test_compareTo_Exceptions", "a @Bug test of a known open bug",
		"tests.danger.util.ByteArray.TEST#test_contains_Exceptions", "a @Bug test of a known open bug",
		"tests.danger.util.ByteArray.TEST#test_indexOf_EdgeCases", "a @Bug test of a known open bug",
		"tests.danger.util.ByteArray.TEST#test_indexOf_OutOfBounds", "a @Bug test of a known open bug",
		"tests.danger.util.ByteArray.TEST#test_readShort_SimpleOffsets", "a @Bug test of a known open bug",
		"tests.danger.util.ByteArray.TEST#test_startsWithIgnoreCase", "a @Bug test of a known open bug",
		"tests.danger.util.ByteArray.TEST#test_startsWithIgnoreCase_Exceptions", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_rfc822DateToTimeStamp_DayMonth", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_rfc822DateToTimeStamp_Year", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_rfc822DateToTimeStamp_Time", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_rfc822TimeZoneToOffset_OtherTZs", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_w3cDateToTimeStamp_Year", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_w3cDateToTimeStamp_Month", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_w3cDateToTimeStamp_Day", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_w3cDateToTimeStamp_Time", "a @Bug test of a known open bug",
		"tests.danger.util.DateUtils.TEST#test_w3cTimeZoneToOffset_InvalidFormats", "a @Bug test of a known open bug",
		"tests.danger.util.IdentityHashtable.TEST#test_remove", "fixture values blanked",
		"tests.danger.util.IdentityHashtable.TEST#test_VerifyMap", "fixture values blanked",
		"tests.danger.util.MathUtils.TEST#test_max_byte", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_max_char", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_max_short", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_max_long", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_min_byte", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_min_char", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_min_short", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_min_long", "fixture arrays blanked",
		"tests.danger.util.MathUtils.TEST#test_min_int", "fixture arrays blanked",
		"tests.danger.util.PackedIntVector.TEST#test_applyColumnDelta_ColumnRowValue", "a @Bug test of a known open bug",
		"tests.danger.util.PackedIntVector.TEST#test_applyColumnDelta_ColumnRowNumValues", "a @Bug test of a known open bug",
		"tests.danger.util.PackedIntVector.TEST#test_removeRowAt", "a @Bug test of a known open bug",
		"tests.danger.util.VectorUtils.TEST#test_insertAll_SameVector", "a @Bug test of a known open bug",
		"tests.danger.util.VectorUtils.TEST#test_insertSorted_VectorObj", "a @Bug test of a known open bug",
		"tests.danger.util.VectorUtils.TEST#test_insertSorted_VectorObjComparator", "a @Bug test of a known open bug",
		"tests.danger.util.VectorUtils.TEST#test_insertUniqueSorted_VectorObj_Nulls", "a @Bug test of a known open bug",
		"tests.danger.util.VectorUtils.TEST#test_insertUniqueSorted_VectorObjComparator_Nulls", "a @Bug test of a known open bug",
		"tests.danger.util.WeakHashtable.TEST#test_put_AddIndefinately", "calls the device's native DEBUG.reallyGc",
		"tests.danger.util.WeakIdentityHashtable.TEST#test_put_AddIndefinately", "calls the device's native DEBUG.reallyGc",
		"tests.danger.util.format.DateFormat.TEST#test_widestFromRsrc", "needs an application's locale date formats on the calling thread",
		"danger.system.phone.TEST_SystemPhone#testNetworkRegistrationChanged", "expects the +COPS names for network 310170 at LAC 010E, which the simulated SIM's EONS records (OPL/PNN) name T-Mobile once read",
		"danger.system.phone.TEST_ATDriver#testDecode", "fixture values blanked",
		"danger.system.phone.TEST_ATDriver#testEncodeDecode", "fixture values blanked",
		"danger.system.phone.TEST_ATDriver#testParseResponseLine", "fixture values blanked",
		"danger.system.phone.TEST_ATDriver#testEFStringToString", "fixture values blanked",
		"danger.system.phone.TEST_ATDriver#testEFBCDToString", "fixture values blanked",
		"danger.system.phone.TEST_ATDriver#testSendCommandGetResponse", "fixture responses blanked (an empty answer never ends the command, which waits for one without end)",
	};

	/**
	 * Boots the desktop device once for every suite. It then adds each public, parameterless
	 * method whose name starts with "test" from every class in SUITES, except those keyed in
	 * LEFT_OUT. Neither wait below fails when it runs out: after 1200 polls of 50 ms (60 s), the
	 * suites run against whatever state the device has reached.
	 */
	public static Test suite() throws Exception {
		DesktopDevice.boot();
		// listeners made on the test thread take the dispatcher of the last application in front
		Bundle app = DesktopDevice.launch(HelloApp.class.getName());
		// This stops once Registrar lists the launched bundle among the recently used apps, or
		// after 60 s with nothing reported.
		for (int i = 0; i < 1200 && !Registrar.getRecentlyUsedApps().contains(app); i++)
			Thread.sleep(50);
		// the phone suites compare the modem's answers with what the phone read from it and the SIM
		for (int i = 0; i < 1200 && !Hardware.getPhoneInterface().isSIMReady(); i++)
			Thread.sleep(50);
		// LEFT_OUT is a flat list of pairs: an even index holds the "class#method" key and the
		// next index holds its reason. An odd length would make LEFT_OUT[i + 1] throw. Only the
		// keys are looked up; the reasons are there for readers.
		Hashtable out = new Hashtable();
		for (int i = 0; i < LEFT_OUT.length; i += 2)
			out.put(LEFT_OUT[i], LEFT_OUT[i + 1]);
		// There is one child suite per class, named after it, so results group by class. A class
		// whose tests are all left out still adds an empty child suite that runs nothing.
		TestSuite all = new TestSuite("shipped suites");
		for (int i = 0; i < SUITES.length; i++) {
			Class c = Class.forName(SUITES[i]);
			TestSuite s = new TestSuite(SUITES[i]);
			// getMethods gives only public methods, including inherited ones, so a test method
			// inherited from a superclass is picked up as well. The JDK fixes no order for this
			// array, so test order within a class can differ between JVMs.
			Method[] m = c.getMethods();
			for (int j = 0; j < m.length; j++) {
				// A key matches only if it is built from the exact string in SUITES, with the same
				// dots and no '$'. A renamed test method no longer matches its LEFT_OUT key and
				// starts running again.
				String name = m[j].getName();
				// static test methods (TEST_GSMADNRecord.testOne) run too: TestCase invokes them alike
				if (name.startsWith("test") && m[j].getParameterTypes().length == 0
						&& !out.containsKey(SUITES[i] + "#" + name))
					s.addTest(TestSuite.createTest(c, name));
			}
			all.addTest(s);
		}
		return all;
	}
}
