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

	/** The engine's recorder (the desktop declares no microphone, feature 17, for createRecorder). */
	public void testRecordingGivesWav() throws Exception {
		JAudio engine = AbstractPlayableAudio.sSimAudio;
		assertEquals(Recorder.Errors.OK, engine.recordStart(Format.Type.WAV, 8000, 1));
		assertTrue(engine.recordActive());
		Thread.sleep(300);
		engine.recordStop(true);
		byte[] wav = new byte[engine.recordGetDataSize()];
		engine.recordFillBuffer(wav);
		assertEquals(Format.Type.WAV, Format.determineType(wav));
		Sound s = Sound.load(wav);
		assertNotNull(s);
		assertTrue(s.getMillisecondLength() >= 250);
		s.destroy();
	}
}
