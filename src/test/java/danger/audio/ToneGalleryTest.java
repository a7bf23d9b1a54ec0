package danger.audio;

import danger.app.Event;
import danger.app.SettingsDB;
import danger.io.StandIns;
import danger.io.TestApp;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import junit.framework.TestCase;

/**
 * S5: a ring tone added to the gallery is validated, stored under its product id and plays back
 * through Meta (S4) to the audio output. S4: a system sound plays its placeholder tone (the
 * device's tones are not in the tree) to its done event.
 */
public class ToneGalleryTest extends TestCase {

	private static final int ADDED = 0x7201, FAILED = 0x7202, DONE = 0x7203;

	/** A MIDI file: one note of 400 ms. */
	static byte[] midi() throws Exception {
		javax.sound.midi.Sequence s = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 480);
		Track t = s.createTrack();
		byte[] tempo = { 0x07, (byte) 0xa1, 0x20 };	// 500000 us a quarter
		t.add(new MidiEvent(new MetaMessage(0x51, tempo, 3), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 69, 100), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 69, 0), 384));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MidiSystem.write(s, 0, out);
		return out.toByteArray();
	}

	public void testStoreAndPlayBack() throws Exception {
		TestApp app = TestApp.get();
		app.record(ADDED);
		app.record(FAILED);
		try {
			ToneGallery.add(0, midi(), "tone.s5", "Desk Tone", new Event(app, ADDED), new Event(app, FAILED),
					ToneOrigin.USER, 0, false);
			assertNotNull("added", app.awaitEvent(ADDED, 10000));
			assertTrue(ToneGallery.isInstalled("tone.s5"));
			Tone tone = ToneGallery.getToneFromProductID("tone.s5");
			assertEquals("Desk Tone", tone.getName());

			// played back through Meta by its id, as a ring tone object
			RingToneObject rto = new RingToneObject(tone.getResourceID());
			AudioSink.reset();
			// "sync" waits for the start; the tone then plays on
			Meta.playSync(rto);
			assertTrue("played " + AudioSink.getPlayedMillis(), StandIns.await(new StandIns.Condition() {
				public boolean holds() {
					return AudioSink.getPlayedMillis() >= 350;
				}
			}, 5000));
			assertTrue(AudioSink.getNonSilentSamples() > 1000);

			// data that is no sound is refused with its reason
			ToneGallery.add(0, "no tone at all".getBytes(), "tone.bad", "Bad", new Event(app, ADDED),
					new Event(app, FAILED), 0, 0, false);
			Event e = app.awaitEvent(FAILED, 10000);
			assertNotNull(e);
			assertEquals(ToneGallery.Errors.BAD_FORMAT, e.what);
			assertFalse(ToneGallery.isInstalled("tone.bad"));
		} finally {
			ToneGallery.remove("tone.s5");
		}
	}

	/** A system sound (the start beep of the recorder) plays its blank tone to its done event. */
	public void testSystemSoundEndsWithDoneEvent() throws Exception {
		TestApp app = TestApp.get();
		app.record(DONE);
		assertNotNull(Meta.getToneFromID(Meta.BEEP_COMMAND_ACCEPTED));
		Meta.setDoneCallbackEvent(Meta.BEEP_COMMAND_ACCEPTED, new Event(app, DONE));
		Meta.play(Meta.BEEP_COMMAND_ACCEPTED);
		assertNotNull("done event", app.awaitEvent(DONE, 5000));
		assertTrue(Meta.isDone(Meta.BEEP_COMMAND_ACCEPTED));
	}

	/** A stored tone whose record cannot be read back is refused. */
	public void testUnreadableRecordIsRefused() throws Exception {
		Object r = TestApp.get().run(new Callable() {
			public Object call() {
				SettingsDB db = new SettingsDB("s5-tones");
				return Integer.valueOf(ToneGallery.register(new ToneRecordStore.Getter(db, "no such tone")));
			}
		});
		assertEquals(Integer.valueOf(ToneGallery.Errors.NULL_OBJECT), r);
	}
}
