// Stands in for the device sequencer's reader of Nokia ringing tones (Smart Messaging, the NRT
// format that ToneGallery and Sequence.loadFromRingtone hand over): the bit-packed song is turned
// into timed note messages and a title for the desktop engine.
package danger.audio;

import java.util.Hashtable;
import java.util.Vector;

final class DesktopRingtone {

	private static final int RINGING_TONE_PROGRAMMING = 0x25;
	private static final int SOUND = 0x1d;
	private static final int BASIC_SONG = 1, TEMPORARY_SONG = 2;
	private static final int PATTERN = 0, NOTE = 1, SCALE = 2, STYLE = 3, TEMPO = 4, VOLUME = 5;
	/** Beats a minute of the tempo codes. */
	private static final int[] BPM = { 25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100, 112,
			125, 140, 160, 180, 200, 225, 250, 285, 320, 360, 400, 450, 500, 565, 635, 715, 800, 900 };

	private final byte[] mData;
	private int mBit;

	String mTitle;
	final Vector mTimes = new Vector();
	final Vector mMessages = new Vector();
	long mLengthUs;

	private int mScale = 1;          // scale-2: A is 880 Hz
	private int mTempo = 8;          // 63 beats a minute
	private int mVolume = 7;
	private final Hashtable mPatterns = new Hashtable();

	private DesktopRingtone(byte[] data) {
		mData = data;
	}

	/** True when the data starts as a ringing tone: one or more commands, the first the programming one. */
	static boolean isRingtone(byte[] d) {
		return d.length >= 3 && d[0] >= 1 && ((d[1] & 0xff) >> 1) == RINGING_TONE_PROGRAMMING;
	}

	/** The song read from the data, or null when it is no ringing tone this reader can play. */
	static DesktopRingtone read(byte[] data) {
		if (data == null || !isRingtone(data))
			return null;
		DesktopRingtone r = new DesktopRingtone(data);
		try {
			return r.song() ? r : null;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	private int bits(int n) {
		int v = 0;
		for (int i = 0; i < n; i++, mBit++)
			v = v << 1 | ((mData[mBit >> 3] >> (7 - (mBit & 7))) & 1);
		return v;
	}

	private boolean song() {
		bits(8);                                   // command length
		if (bits(7) != RINGING_TONE_PROGRAMMING)
			return false;
		mBit = (mBit + 7) & ~7;                    // filler to the octet
		if (bits(7) != SOUND)
			return false;
		int type = bits(3);
		if (type == BASIC_SONG) {
			int length = bits(4);
			StringBuffer title = new StringBuffer();
			for (int i = 0; i < length; i++)
				title.append((char) bits(8));
			mTitle = title.toString();
		} else if (type != TEMPORARY_SONG) {
			return false;
		}
		int patterns = bits(8);
		long us = 0;
		for (int p = 0; p < patterns; p++) {
			if (bits(3) != PATTERN)
				return false;
			Integer id = new Integer(bits(2));
			int loops = bits(4);
			int count = bits(8);
			int[] notes;
			if (count == 0 && mPatterns.containsKey(id)) {
				notes = (int[]) mPatterns.get(id);
			} else {
				notes = new int[count];
				for (int i = 0; i < count; i++)
					notes[i] = instruction();
				mPatterns.put(id, notes);
			}
			// 15 repeats for ever on the phone; here the pattern plays once
			for (int l = 0; l <= (loops == 15 ? 0 : loops); l++)
				us = play(notes, us);
		}
		mLengthUs = us;
		return true;
	}

	/** One instruction, packed: kind << 16 | value (a note: value | duration << 4 | specifier << 7). */
	private int instruction() {
		int kind = bits(3);
		int value;
		switch (kind) {
		case NOTE: value = bits(4) | bits(3) << 4 | bits(2) << 7; break;
		case SCALE: case STYLE: value = bits(2); break;
		case TEMPO: value = bits(5); break;
		case VOLUME: value = bits(4); break;
		default: throw new ArrayIndexOutOfBoundsException("instruction " + kind);
		}
		return kind << 16 | value;
	}

	private long play(int[] instructions, long us) {
		for (int i = 0; i < instructions.length; i++) {
			int kind = instructions[i] >> 16;
			int value = instructions[i] & 0xffff;
			// Style instructions are read but never applied here, so every note sounds for its
			// whole length; in the ringing tone format only continuous style does that, while
			// natural and staccato style leave a rest between notes.
			if (kind == SCALE)
				mScale = value;
			else if (kind == TEMPO)
				mTempo = value;
			else if (kind == VOLUME)
				mVolume = value;
			else if (kind == NOTE) {
				int note = value & 15;
				int shift = (value >> 4) & 7;
				int spec = value >> 7;
				// a whole note is four beats; dotted 3/2, double dotted 7/4, triplet 2/3
				long length = 4 * 60000000L / BPM[mTempo] >> shift;
				length = spec == 1 ? length * 3 / 2 : spec == 2 ? length * 7 / 4 : spec == 3 ? length * 2 / 3 : length;
				if (note >= 1 && note <= 12) {
					int key = 60 + 12 * mScale + note - 1;   // C of scale-1 is middle C (A 440 Hz)
					int velocity = mVolume * 127 / 15;
					event(us, 0x90 | key << 8 | velocity << 16);
					event(us + length, 0x80 | key << 8);
				}
				us += length;
			}
		}
		return us;
	}

	private void event(long us, int msg) {
		mTimes.addElement(new Long(us));
		mMessages.addElement(new Integer(msg));
	}
}
