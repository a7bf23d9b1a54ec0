package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.DesktopDevice;
import danger.system.SysApp;
import danger.system.VolumeControl.SoundVolumeControlWindow;
import danger.ui.AudioRecordWindow;
import danger.ui.DialogWindow;
import danger.ui.Slider;
import danger.ui.UiTestApp;

import java.io.File;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * S1-S4, S6, S7 through the audio stand-in installed as the boot installs it: a tone sequence
 * plays to its end and its done event arrives, unsupported data is refused, class volumes reach
 * the engine, a recorder hands over WAV bytes.
 */
public class AudioEngineTest extends TestCase {

	// a MIDP tone sequence: C4 then E4 for 8 units each (250 ms at the default tempo)
	static final byte[] TONES = { -2, 1, 60, 8, 64, 8 };

	/**
	 * One dispatcher thread serves all tests; it is made only once, since setUp runs before each.
	 */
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
		// Two notes of 250 ms give 500 ms, within 30 ms.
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
		// At least 480 of the 500 ms were played, and with sound, not silence.
		assertTrue(AudioSink.getPlayedMillis() >= 480);
		assertTrue(AudioSink.getNonSilentSamples() > 5000);
		s.destroy();
	}

	public void testUnsupportedDataIsRefused() {
		// Only an ID3 header: no format recognized, so every loader gives null.
		byte[] mp3 = { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 0, 0 };
		assertEquals(Format.Type.UNKNOWN, Format.determineType(mp3));
		assertNull(AudioManager.load(mp3));
		assertNull(Sound.load(mp3));
	}

	public void testClassVolumeReachesEngine() {
		VolumeManager.setVolume(VolumeSelector.APPS, 30);
		assertEquals(30, AudioManager.getVolume(VolumeSelector.APPS));
		assertEquals(30, VolumeManager.getVolume(VolumeSelector.APPS, true));
		// Restored so later tests play at the default apps volume.
		VolumeManager.setVolume(VolumeSelector.APPS, Default.Volume.APPS);
	}

	/** A muted class given a new level (as a profile gives it) stays silent until unmuted. */
	public void testMutedClassStaysSilentOnNewLevel() {
		try {
			VolumeManager.mute(VolumeSelector.APPS);
			VolumeManager.setVolume(VolumeSelector.APPS, 30);
			// While muted the engine gets 0, but the manager keeps the new level, which the engine
			// gets on unmute.
			assertEquals(0, AudioManager.getVolume(VolumeSelector.APPS));
			assertEquals(30, VolumeManager.getVolume(VolumeSelector.APPS, true));
			VolumeManager.unmute(VolumeSelector.APPS);
			assertEquals(30, AudioManager.getVolume(VolumeSelector.APPS));
		} finally {
			// Unmuted again here so the class is left unmuted even if an assertion failed.
			VolumeManager.unmute(VolumeSelector.APPS);
			VolumeManager.setVolume(VolumeSelector.APPS, Default.Volume.APPS);
		}
	}

	/** Sequence.play() sounds at the sequence's own volume, as loud as start(). */
	public void testSequencePlayIsAsLoudAsStart() throws Exception {
		int full = peakOfSequence(false);
		assertTrue("played " + full, full > 0);
		// play() must match start() within 5% of the peak.
		assertEquals(full, peakOfSequence(true), full / 20);
	}

	/** The peak output of the tone sequence played to its end by play() or by start(). */
	private static int peakOfSequence(boolean play) throws Exception {
		final Sequence s = Sequence.load(TONES, false);
		AudioSink.reset();
		if (play)
			s.play();
		else
			s.start();
		return peakAtEnd(s);
	}

	/** S7: a recorder (the desktop's stand-in microphone, feature 17) records into WAV bytes. */
	public void testRecordingGivesWav() throws Exception {
		assertTrue(AudioManager.canCreateRecorder());
		// AudioManager.isRecording asks the recorder made last
		Recorder other = AudioManager.createRecorder();
		// Made after the other one so that r is the last recorder made when isRecording is asked.
		Recorder r = AudioManager.createRecorder();
		assertNotSame(r, other);
		other.destroy();
		assertEquals(Recorder.Errors.OK, r.start(Format.Type.WAV, 8000, 1));
		assertTrue(r.isRecording());
		assertTrue(AudioManager.isRecording());
		// 300 ms recorded, enough for the 250 ms length checked below.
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

	/** S6: the master volume and its mute scale every player's output, once. */
	public void testMasterVolumeScalesOutput() throws Exception {
		byte[] wav = FormatServicesTest.wav();
		try {
			int full = peakOf(wav);
			assertTrue("played " + full, full > 4000);
			VolumeManager.setVolume(VolumeSelector.MASTER, 50);
			// Half the master volume gives half the peak, within 5%; mute gives 0, and unmute
			// brings back the half level, not full.
			assertEquals(full / 2, peakOf(wav), full / 20);
			VolumeManager.mute(VolumeSelector.MASTER);
			assertEquals(0, peakOf(wav));
			VolumeManager.unmute(VolumeSelector.MASTER);
			assertEquals(full / 2, peakOf(wav), full / 20);
		} finally {
			VolumeManager.unmute(VolumeSelector.MASTER);
			// Restored to full so later tests' peaks are not scaled.
			VolumeManager.setVolume(VolumeSelector.MASTER, 100);
		}
	}

	/**
	 * S6 from the keys: a volume key opens the sound controls, whose profile slider shows the
	 * profile's level (the default profile on top); down goes to the quieter profile, up back.
	 */
	public void testVolumeKeysMoveTheProfileSlider() throws Exception {
		UiTestApp.start();
		assertEquals(0, ProfileGallery.getCurrentIndex());
		UiTestApp.key(115);	// volume up: opens the controls
		UiTestApp.waitFor("the sound controls", new UiTestApp.Condition() {
			public boolean holds() {
				return SoundVolumeControlWindow.isShowing();
			}
		});
		// the profile pane is added first, so its slider (5) keeps its id in the window
		final Slider slider = (Slider) SoundVolumeControlWindow.getInstance().getDescendantWithID(5);
		// Value 2 is the default profile, on top; 1 is the quieter one below it.
		assertEquals(2, slider.getValue());
		try {
			// the keys move nothing in the window's first second (so the press that opened it
			// moves nothing): volume down is pressed until the slider moves
			UiTestApp.waitFor("the quieter profile", new UiTestApp.Condition() {
				public boolean holds() {
					if (slider.getValue() == 1)
						return true;
					UiTestApp.key(116);	// volume down
					return false;
				}
			});
			UiTestApp.key(115);	// volume up
			UiTestApp.waitFor("the louder profile", new UiTestApp.Condition() {
				public boolean holds() {
					return slider.getValue() == 2;
				}
			});
			// Back on the louder step, the current profile is the default one again.
			assertEquals(0, ProfileGallery.getCurrentIndex());
		} finally {
			// Restores the first profile and closes the controls, waiting until they are gone,
			// whatever failed above.
			ProfileGallery.setCurrent(ProfileGallery.get(0).getName());
			SysApp.hideSoundControls();
			UiTestApp.waitFor("the sound controls gone", new UiTestApp.Condition() {
				public boolean holds() {
					return !SoundVolumeControlWindow.isShowing();
				}
			});
		}
	}

	/** The peak output of a sound played to its end. */
	private static int peakOf(byte[] wav) throws Exception {
		final Sound s = Sound.load(wav);
		AudioSink.reset();
		s.start();
		return peakAtEnd(s);
	}

	/** The peak output once a started playable has played to its end; it is then destroyed. */
	private static int peakAtEnd(final Playable s) throws Exception {
		// Polled up to 5 s; destroy comes after, so the peak read covers the whole play.
		assertTrue("played to the end", danger.io.StandIns.await(new danger.io.StandIns.Condition() {
			public boolean holds() {
				return s.isDone();
			}
		}, 5000));
		s.destroy();
		return AudioSink.getPeak();
	}

	/** S7: Recorder.start(File) writes an IMA ADPCM WAV file that Sound loads and plays. */
	public void testRecordingToFile() throws Exception {
		File f = File.createTempFile("recording", ".wav");
		Recorder r = AudioManager.createRecorder();
		try {
			// start(File) picks its own settings: 22050 Hz IMA ADPCM, as checked below.
			assertEquals(Recorder.Errors.OK, r.start(f));
			Thread.sleep(300);
			r.stop();
			byte[] wav = java.nio.file.Files.readAllBytes(f.toPath());
			assertEquals(Format.Type.WAV, Format.determineType(wav));
			assertEquals(0x11, wav[20]);	// the fmt chunk's format: IMA ADPCM
			Sound s = Sound.load(wav);
			assertNotNull(s);
			assertEquals(22050, s.getRate());
			assertTrue(s.getMillisecondLength() >= 250);
			s.destroy();
			// the tone recorded comes back (its level, 12000 through the default volumes)
			assertTrue(peakOf(wav) > 4000);
		} finally {
			r.destroy();
			f.delete();
		}
	}

	/**
	 * S7 from the window: the record window opens, Record plays the start beep and recording
	 * starts on its end, Stop hands the recording (IMA ADPCM WAV) to the review window, whose Done
	 * ends it; the recording loads as a Sound.
	 */
	public void testRecordingFromTheWindow() throws Exception {
		final UiTestApp app = UiTestApp.start();
		final AudioRecordWindow w = (AudioRecordWindow) app.run(new Callable() {
			public Object call() {
				AudioRecordWindow w = AudioRecordWindow.create(new Event(app.getWindow(), 5301),
						new Event(app.getWindow(), 5302), false);
				w.show();
				return w;
			}
		});
		// Keys go to the front window, so Record is pressed only once the record window is in
		// front.
		UiTestApp.waitFor("the record window in front", new UiTestApp.Condition() {
			public boolean holds() {
				return app.getFrontWindow() == w;
			}
		});
		UiTestApp.key(UiTestApp.KEY_WHEEL);	// Record
		UiTestApp.waitFor("recording", new UiTestApp.Condition() {
			public boolean holds() {
				return w.isRecording();
			}
		});
		assertTrue(w.wasRecording());
		assertEquals("Recording", w.getTitle());
		// 400 ms recorded, for the 300 ms length checked at the end.
		Thread.sleep(400);
		UiTestApp.key(UiTestApp.KEY_WHEEL);	// Stop
		UiTestApp.waitFor("the review window", new UiTestApp.Condition() {
			public boolean holds() {
				// The review window is a DialogWindow other than the record window.
				return app.getFrontWindow() != w && app.getFrontWindow() instanceof DialogWindow;
			}
		});
		assertFalse(w.isRecording());
		UiTestApp.key(UiTestApp.KEY_BACK);	// Done
		UiTestApp.waitFor("the done event", new UiTestApp.Condition() {
			// Done shows as event 5301, the first event given to create, arriving last at the
			// app's window.
			public boolean holds() {
				return !app.getWindow().mEvents.isEmpty()
						&& ((Event) app.getWindow().mEvents.lastElement()).type == 5301;
			}
		});
		byte[] wav = w.getRingToneObject().getBytes();
		assertEquals(0x11, wav[20]);	// IMA ADPCM, the window's default encoding
		Sound s = Sound.load(wav);
		assertNotNull(s);
		// The window records at 8000 Hz, unlike start(File)'s 22050.
		assertEquals(8000, s.getRate());
		assertTrue(s.getMillisecondLength() >= 300);
		s.destroy();
	}

	/** A Nokia ringing tone (one pattern: tempo, scale, five notes) loads into a sequence. */
	public void testNokiaRingtoneLoads() throws Exception {
		Sequence s = AudioManager.createSequence();
		assertFalse(s.isLoaded());
		// The hex string is loaded as a ringing tone; loading sets isLoaded and the type NRT.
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
