package danger.audio;

import java.util.ArrayList;

import junit.framework.TestCase;

/** S3: MIDP tone sequences through SimpleToneToMidi, read back with MidiReader. */
public class SimpleToneToMidiTest extends TestCase {

	/**
	 * These are the negative control bytes of a tone sequence; anything else in the sequence is a
	 * note followed by its duration.
	 */
	static final byte VERSION = -2, TEMPO = -3, BLOCK_START = -5, BLOCK_END = -6, PLAY_BLOCK = -7, REPEAT = -9;

	/** Notes of channel 1 as {note, start tick, length in ticks}, with the header and tempo. */
	static class Reader extends MidiReader {
		int division, tempo;
		ArrayList notes;
		int[] open;

		Reader(byte[] midi) {
			super(midi);
		}

		public void onHeader(int format, int ntracks, int d) {
			division = d;
		}

		public void onTempo(int microseconds, int ticks) {
			tempo = microseconds;
		}

		public void onNoteOn(byte channel, byte note, byte velocity, int ticks) {
			// A note-on with velocity 0 ends the note, as MIDI files allow.
			if (velocity == 0) {
				onNoteOff(channel, note, velocity, ticks);
			} else if (channel == SimpleToneToMidi.DEFAULT_CHANNEL1) {
				// Only one note is open at a time: each note-on replaces the last open one.
				open = new int[] { note, ticks, 0 };
			}
		}

		public void onNoteOff(byte channel, byte note, byte velocity, int ticks) {
			if (channel == SimpleToneToMidi.DEFAULT_CHANNEL1) {
				// MidiReader calls back from its constructor, before field initialisers run
				if (notes == null)
					notes = new ArrayList();
				// Length is the off tick minus the start tick.
				open[2] = ticks - open[1];
				notes.add(open);
			}
		}

		int[] note(int i) {
			return (int[]) notes.get(i);
		}
	}

	public void testRepeatsAndTicks() {
		byte[] tone = {
			VERSION, 1,
			BLOCK_START, 0, 60, 16, REPEAT, 3, 62, 8, BLOCK_END, 0,  // repeat as the block's last event
			PLAY_BLOCK, 0,
			REPEAT, 2, 64, 16,                                        // repeat at top level
			65, 32,
		};
		Reader r = new Reader(new SimpleToneToMidi().toMidiBytes(tone));
		assertEquals(480, r.division);
		assertEquals(500000, r.tempo);  // 120 bpm: a quarter note is 480 ticks, 500 ms
		// Defining the block sounds nothing; PLAY_BLOCK plays it once. A duration of 16 is 480
		// ticks, 8 is 240, 32 is 960.
		int[] notes = { 60, 62, 62, 62, 64, 64, 65 };
		int[] lengths = { 480, 240, 240, 240, 480, 480, 960 };
		assertEquals(notes.length, r.notes.size());
		int tick = 0;
		for (int i = 0; i < notes.length; i++) {
			assertEquals(notes[i], r.note(i)[0]);
			assertEquals(tick, r.note(i)[1]);
			assertEquals(lengths[i], r.note(i)[2]);
			// The notes follow with no gaps, so each start is the sum of the lengths before it.
			tick += lengths[i];
		}
	}

	public void testToneTempoScalesTicks() {
		// 60 bpm: a quarter note lasts 1000 ms, 960 ticks of the file's 120 bpm tempo
		byte[] tone = { VERSION, 1, TEMPO, 15, 60, 16 };
		Reader r = new Reader(new SimpleToneToMidi().toMidiBytes(tone));
		// The file keeps 120 bpm; the tone's own tempo goes into the tick lengths instead.
		assertEquals(500000, r.tempo);
		assertEquals(960, r.note(0)[2]);
	}

	public void testInvalidRepeatRejected() {
		// a multiplier of 1 is out of range
		assertNull(new SimpleToneToMidi().toMidiBytes(new byte[] { VERSION, 1, REPEAT, 1, 60, 16 }));
		// a block played before it is defined
		assertNull(new SimpleToneToMidi().toMidiBytes(new byte[] { VERSION, 1, PLAY_BLOCK, 3 }));
	}
}
