package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.DesktopDevice;

import junit.framework.TestCase;

/**
 * S1-S4, S6, S7 through the audio stand-in installed as the boot installs it: a tone sequence
 * plays to its end and its done event arrives, unsupported data is refused, class volumes reach
 * the engine, a recorder hands over WAV bytes.
 */
public class AudioEngineTest extends TestCase {

	// a MIDP tone sequence: C4 then E4 for 8 units each (250 ms at the default tempo)
	static final byte[] TONES = { -2, 1, 60, 8, 64, 8 };

	static Dispatcher sDispatcher;

	protected void setUp() throws Exception {
		DesktopDevice.boot();
		DesktopAudio.install();
		if (sDispatcher == null) {
			sDispatcher = new Dispatcher();
			Thread t = new Thread(new Runnable() {
				public void run() {
					sDispatcher.run();
				}
			});
			t.setDaemon(true);
			t.start();
		}
	}

	public void testToneSequencePlaysToItsEnd() throws Exception {
		assertEquals(Format.Type.TSQ, Format.determineType(TONES));
		assertEquals("audio/x-tone-seq", AudioManager.getCodecMimeType(8));
		Sequence s = Sequence.load(TONES);
		assertNotNull(s);
		assertEquals(500, s.getMillisecondLength(), 30);

		final Event[] done = new Event[1];
		Listener l = new Listener(sDispatcher) {
			public boolean receiveEvent(Event e) {
				synchronized (done) {
					done[0] = e;
					done.notifyAll();
				}
				return true;
			}
		};
		s.setDoneCallbackEvent(new Event(l, 77, 0, 0));
		AudioSink.reset();
		s.start();
		assertTrue(AudioManager.isActive());
		synchronized (done) {
			done.wait(3000);
		}
		assertNotNull("no done event", done[0]);
		assertEquals(77, done[0].type);
		assertTrue(s.isDone());
		assertTrue(AudioSink.getPlayedMillis() >= 480);
		assertTrue(AudioSink.getNonSilentSamples() > 5000);
		s.destroy();
	}

	public void testUnsupportedDataIsRefused() {
		byte[] mp3 = { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 0, 0 };
		assertEquals(Format.Type.UNKNOWN, Format.determineType(mp3));
		assertNull(AudioManager.load(mp3));
		assertNull(Sound.load(mp3));
	}

	public void testClassVolumeReachesEngine() {
		VolumeManager.setVolume(VolumeSelector.APPS, 30);
		assertEquals(30, AudioManager.getVolume(VolumeSelector.APPS));
		assertEquals(30, VolumeManager.getVolume(VolumeSelector.APPS, true));
		VolumeManager.setVolume(VolumeSelector.APPS, Default.Volume.APPS);
	}

	/** S7: a recorder (the desktop's stand-in microphone, feature 17) records into WAV bytes. */
	public void testRecordingGivesWav() throws Exception {
		assertTrue(AudioManager.canCreateRecorder());
		// AudioManager.isRecording asks the recorder made last
		Recorder other = AudioManager.createRecorder();
		Recorder r = AudioManager.createRecorder();
		assertNotSame(r, other);
		other.destroy();
		assertEquals(Recorder.Errors.OK, r.start(Format.Type.WAV, 8000, 1));
		assertTrue(r.isRecording());
		assertTrue(AudioManager.isRecording());
		Thread.sleep(300);
		r.stop();
		assertFalse(r.isRecording());
		byte[] wav = r.getData();
		assertEquals(Format.Type.WAV, Format.determineType(wav));
		Sound s = Sound.load(wav);
		assertNotNull(s);
		assertTrue(s.getMillisecondLength() >= 250);
		s.destroy();
		r.destroy();
	}

	/** A Nokia ringing tone (one pattern: tempo, scale, five notes) loads into a sequence. */
	public void testNokiaRingtoneLoads() throws Exception {
		Sequence s = AudioManager.createSequence();
		assertFalse(s.isLoaded());
		assertTrue(s.loadFromRingtone("024A3A804000F34822C34C3502AC22C000"));
		assertTrue(s.isLoaded());
		assertEquals(Format.Type.NRT, s.getType());
		assertTrue(s.getMillisecondLength() > 0);
		s.destroy();
	}

	/** Tone sequences that break the ToneControl grammar are no tone sequences. */
	public void testToneSequenceRules() {
		assertEquals(Format.Type.TSQ, Format.determineType(new byte[] { -2, 1, -5, 0, 60, 8, -6, 0, -7, 0 }));
		assertEquals(Format.Type.UNKNOWN, Format.determineType(new byte[] { -2, 1, -3, 4, 60, 8 }));
		assertEquals(Format.Type.UNKNOWN, Format.determineType(new byte[] { -2, 1, -7, 3, 60, 8 }));
		assertEquals(Format.Type.UNKNOWN, Format.determineType(new byte[] { -2, 1, -8, 101, 60, 8 }));
		assertEquals(Format.Type.UNKNOWN, Format.determineType(new byte[] { -2, 1, 60, 0 }));
	}
}
