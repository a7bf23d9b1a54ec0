/*
 * Checks the Format services on WAV and MIDI bytes built in memory: type detection, sound
 * properties, refusal of non-PCM or untyped data, translation and the title read back from a file.
 * It also checks the audio/rename and audio/delete IPC commands against a tone first added to
 * ToneGallery. Tests wait on TestApp events or poll a condition, because the gallery reports its
 * results asynchronously.
 */
package danger.audio;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.io.StandIns;
import danger.io.TestApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import junit.framework.TestCase;

/**
 * S8: the format services on sound data (type, properties, translation, the title tag) and the
 * audio/* IPC commands acting on the tone gallery.
 */
public class FormatServicesTest extends TestCase {

	/**
	 * The gallery's success and failure events both carry this code, so one recorded wait ends
	 * either way and the event's what field tells which.
	 */
	private static final int ADDED = 0x7301;

	/** A WAV file: 0.5 s of 8 kHz 16 bit stereo. */
	static byte[] wav() throws Exception {
		// 8000 Hz, 16 bit, 2 channels, signed, little-endian, so each frame is 4 bytes.
		AudioFormat f = new AudioFormat(8000, 16, 2, true, false);
		// 4000 frames of 4 bytes is 16000 bytes, which is 0.5 s at 8000 Hz.
		byte[] pcm = new byte[4000 * 4];
		for (int i = 0; i < 4000; i++) {
			short v = (short) (8000 * Math.sin(i / 5.0));
			// The same sample goes to both channels, with the low byte first because the format is
			// little-endian.
			pcm[4 * i] = pcm[4 * i + 2] = (byte) v;
			pcm[4 * i + 1] = pcm[4 * i + 3] = (byte) (v >> 8);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream length is given in frames, not bytes.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), f, 4000), AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	public void testSoundProperties() throws Exception {
		TestApp.get();
		byte[] wav = wav();
		assertEquals(Format.Type.WAV, Format.determineType(wav));
		SoundProperties sp = new SoundProperties();
		assertEquals(Format.Errors.OK, Format.getSoundProperties(wav, sp));
		assertEquals(4000, sp.mLengthInFrames);
		assertEquals(8000, sp.mSampleRate);
		assertEquals(2, sp.mChannels);
		// 4000 frames times 4 bytes per frame.
		assertEquals(16000, sp.mLengthInBytes);
		// a sequence is no PCM sound; bytes of no format are not typed
		assertEquals(Format.Errors.NOT_PCM_AUDIO, Format.getSoundProperties(ToneGalleryTest.midi(), sp));
		assertEquals(Format.Errors.CANT_DETERMINE_TYPE, Format.getSoundProperties(new byte[64], sp));
		// the desktop codecs translate a format only to itself
		assertNull(Format.translate(0, wav, Format.Type.AMR, 0));
	}

	public void testRenameAndDeleteCommands() throws Exception {
		TestApp app = TestApp.get();
		app.record(ADDED);
		ToneGallery.add(0, wav(), "tone.s8", "Chirp", new Event(app, ADDED), new Event(app, ADDED), ToneOrigin.USER,
				0, false);
		Event e = app.awaitEvent(ADDED, 10000);
		assertNotNull(e);
		assertEquals(ToneGallery.Errors.OK, e.what);
		// The resource id is only known after the add has finished, so it is looked up by product
		// id.
		final int id = ToneGallery.getToneFromProductID("tone.s8").getResourceID();
		try {
			// The argument is the id and the new name, separated by a space.
			command("audio/rename", id + " Whistle");
			// The command is handled asynchronously, so the name is polled for up to 5 s.
			assertTrue("renamed", StandIns.await(new StandIns.Condition() {
				public boolean holds() {
					return "Whistle".equals(ToneGallery.getNameFromID(id));
				}
			}, 5000));
			command("audio/delete", String.valueOf(id));
			assertTrue("deleted", StandIns.await(new StandIns.Condition() {
				public boolean holds() {
					return !ToneGallery.isInstalled("tone.s8");
				}
			}, 5000));
		} finally {
			// Runs even when an assertion fails, so a failing run does not leave the tone
			// installed.
			ToneGallery.remove("tone.s8");
		}
	}

	/** The title of a MIDI file (its track name) and of a WAV file (its INFO name) read back. */
	public void testTitleReadBack() throws Exception {
		TestApp.get();
		javax.sound.midi.Sequence seq = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 480);
		Track t = seq.createTrack();
		// Meta type 0x03 is the MIDI track name; 9 is the byte length of "Desk Song".
		t.add(new MidiEvent(new MetaMessage(0x03, "Desk Song".getBytes(), 9), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 69, 100), 0));
		t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 69, 0), 480));
		ByteArrayOutputStream midi = new ByteArrayOutputStream();
		// Written as a type 1 MIDI file.
		MidiSystem.write(seq, 1, midi);
		assertEquals("Desk Song", titleOf(midi.toByteArray()));

		// a WAV file with a LIST/INFO chunk after its data: INAM "Chirp"
		byte[] wav = wav();
		// The LIST size of 18 covers "INFO" (4), "INAM" (4), the INAM size field (4) and 6 data
		// bytes. INAM's 6 bytes are "Chirp" and its terminating zero.
		byte[] info = { 'L', 'I', 'S', 'T', 18, 0, 0, 0, 'I', 'N', 'F', 'O', 'I', 'N', 'A', 'M', 6, 0, 0, 0,
				'C', 'h', 'i', 'r', 'p', 0 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(wav);
		out.write(info);
		byte[] tagged = out.toByteArray();
		// The RIFF size at offset 4 counts every byte after the first 8. It is rewritten
		// little-endian so that a reader reaches the appended chunk.
		int riff = tagged.length - 8;
		for (int i = 0; i < 4; i++)
			tagged[4 + i] = (byte) (riff >> (8 * i));
		assertEquals("Chirp", titleOf(tagged));
		// A WAV file with no INFO chunk reads back an empty title.
		assertEquals("", titleOf(wav));
	}

	private static String titleOf(byte[] data) throws Exception {
		// getMetaInfo takes a File, so the bytes are first written to a temporary file.
		File f = File.createTempFile("title", ".s8");
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
			return Format.getMetaInfo(f).getTitle();
		} finally {
			f.delete();
		}
	}

	private static void command(String name, String arg) {
		IPCMessage m = new IPCMessage();
		m.addItem("usb_data", arg.getBytes());
		// A zero result from sendMessage fails the test under the command's name.
		assertTrue(name, Registrar.sendMessage(name, m, null) != 0);
	}
}
