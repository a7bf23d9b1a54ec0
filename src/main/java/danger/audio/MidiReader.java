package danger.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
The MidiReader class is used for reading MIDI data.
Notification of events is done via the callback methods of this class,
which subclasses override.  To read MIDI data, create an instance of
such a subclass.  The MIDI data is parsed on construction.
*/

public class MidiReader {

	/**
	Used for reading MIDI data.  The data is parsed, with
	output events going to the callback methods.
	@param midi	byte array containing MIDI data
	*/
	public MidiReader (byte[] midi) {
		// All parsing happens here; subclass callbacks run before the subclass constructor body,
		// so they must not rely on fields the subclass sets there.
		mStream = new ByteArrayInputStream(midi);
		mOutputStream = new ByteArrayOutputStream();
		// Tracks are read until the next chunk is not tagged MTrk or the data ends, whatever track
		// count the header gave.
		if (getHeader())
			while (getTrack());
	}

	/**
	Called when the reader encounters a header in the MIDI data.
	@param format Format type of the MIDI file.
	@param ntracks Number of tracks in the MIDI file.
	@param division Time division factor.
	*/
	public void onHeader(int format, int ntracks, int division) {}

	/**
	Called when the reader encounters a track in the MIDI data.
	*/
	public void onNewTrack() {}

	/**
	Called when the reader encounters an end to a track in the MIDI data.
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onEndTrack(int ticks) {}

	/**
	Called when the reader encounters a Note On event in the MIDI data.
	@param channel_number MIDI channel the event applies to
	@param note_number MIDI note value
	@param velocity MIDI velocity value
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onNoteOn(byte channel_number, byte note_number, byte velocity, int ticks) {}

	/**
	Called when the reader encounters a Note Off event in the MIDI data.
	@param channel_number MIDI channel the event applies to
	@param note_number MIDI note value
	@param velocity MIDI velocity value
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onNoteOff(byte channel_number, byte note_number, byte velocity, int ticks) {}

	/**
	Called when the reader encounters a poly after touch event in the MIDI data.
	@param channel_number MIDI channel the event applies to
	@param note_number MIDI note value
	@param pressure MIDI pressure value
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onAfterTouch(byte channel_number, byte note_number, byte pressure, int ticks) {}

	/**
	Called when the reader encounters a continuous controller event in the MIDI data.
	@param channel_number MIDI channel the event applies to
	@param controller MIDI controller number
	@param value MIDI controller value
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onControlChange(byte channel_number, byte controller, byte value, int ticks) {}

	/**
	Called when the reader encounters a pitch bend event in the MIDI data.
	@param channel_number MIDI channel the event applies to
	@param lsb MIDI pitch bend value
	@param msb MIDI pitch bend value
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onPitchBend(byte channel_number, byte lsb, byte msb, int ticks) {}

	/**
	Called when the reader encounters a program change event in the MIDI data.
	@param channel_number MIDI channel the event applies to
	@param program MIDI voice program value
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onProgramChange(byte channel_number, byte program, int ticks) {}

	/**
	Called when the reader encounters a channel pressure event in the MIDI data.
	@param channel_number MIDI channel the event applies to
	@param pressure MIDI pressure value
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onChannelPressure(byte channel_number, byte pressure, int ticks) {}

	/**
	Called when the reader encounters a sysex message in the MIDI data.
	@param bytes MIDI byte array
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onSysex(byte[] bytes, int ticks) {}

	/**
	Called when the reader encounters arbitrary data in the MIDI data.
	@param bytes MIDI byte array
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onArbitrary(byte[] bytes, int ticks) {}

	/**
	Called when the reader encounters miscellaneous meta data values in the MIDI data.
	@param meta_type Meta data type
	@param bytes MIDI byte array
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onMetaMisc(byte meta_type, byte[] bytes, int ticks) {}

	/**
	Called when the reader encounters sequencer specific meta events.
	@param meta_type Meta data type.
	@param bytes MIDI byte array
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onMetaSequenceSpecific(byte meta_type, byte[] bytes, int ticks) {}

	/**
	Called when the reader encounters a sequence number in the MIDI data.
	@param index Sequence number.
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onMetaSequenceNumber(int index, int ticks) {}

	/**
	Called when the reader encounters text events in the MIDI data.
	@param meta_type Meta data type.
	@param bytes MIDI byte array
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onMetaText(byte meta_type, byte[] bytes, int ticks) {}

	/**
	Called when the reader encounters an end of track event in the MIDI data.
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onMetaEndOfTrack(int ticks) {}

	/**
	Called when the reader encounters a time signature in the MIDI data.
	@param numerator Numerator value of time signature.
	@param denomenator Denominator value of time signature.
	@param clocks_per_tick Third byte of the time signature event.
	@param nresinotes Fourth byte of the time signature event.
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onTimeSignature(byte numerator, byte denomenator, byte clocks_per_tick, byte nresinotes, int ticks) {}

	/**
	Called when the reader encounters a SMPTE offset in the MIDI data.
	@param hours Hours
	@param minutes Minutes
	@param seconds Seconds
	@param frames Frames
	@param subframes Subframes
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onSmpteOffset(byte hours, byte minutes, byte seconds, byte frames, byte subframes, int ticks) {}

	/**
	Called when the reader encounters a tempo in the MIDI data.
	@param microseconds Time for a quarter note in microseconds.
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onTempo(int microseconds, int ticks) {}

	/**
	Called when the reader encounters a key signature in the MIDI data.
	@param sharpflatcount Number of sharps/flats in key signature.
	@param major Major/minor flag from the key signature event.
	@param ticks Accumulated number of ticks since beginning of the track.
	*/
	public void onKeySignature(int sharpflatcount, int major, int ticks) {}

	/**
	Called with diagnostic text, including errors in the MIDI data.
	@param reason Text describing the error.
	*/
	public void onError(String reason) {}

	/**
	 * Reads the MThd chunk and reports it; returns false, so that no track is read, when the tag
	 * is missing.
	 */
	private boolean getHeader() {
		if (get32bit() != MidiConstants.Magic_MThd)
			return false;
		// The header length is loaded into mDataLeft and consumed by the three 16-bit reads, so a
		// standard length of 6 leaves it at 0; any other length is rejected below.
		mDataLeft = get32bit();
		int format = get16bit();
		int ntracks = get16bit();
		int division = get16bit();
		
		if (mDataLeft != 0)
			return false;
		onHeader(format, ntracks, division);
		return true;
	}


	// Number of data bytes per channel message, indexed by the high nibble of the status byte
	private static int[] chantype =
	{
		0, 0, 0, 0, 0, 0, 0, 0,
/* 80 */	2, 2, 2, 2, 1, 1, 2, 0
	};

	/**
	 * Unused in the parsing shown.
	 */
	private static final boolean MERGE_SYSEX = false;


	/**
	 * Parses one MTrk chunk and reports its events; returns false only when the chunk tag is
	 * missing, which ends the read loop.
	 */
	private boolean getTrack() {
		int running_status = 0;
		boolean running;
		int c;
		int type;
		boolean in_sysex = false;
	
		if (get32bit() != MidiConstants.Magic_MTrk) {
			return false;
		}
		// The declared chunk length bounds the event loop, since every byte read decrements
		// mDataLeft.
		mDataLeft = get32bit();
		
		// Ticks restart at zero per track, so callback ticks are relative to the track start.
		mCurrentTime = 0;

		onNewTrack();
		
		while (mDataLeft > 0 && !mEof) {
			// Each event starts with a delta time; adding it gives the absolute tick of the event.
			mCurrentTime += readVarLength();	
			c = getProcessedByte();
			if (mEof) {
				break;
			}
			if (in_sysex && (c != MidiConstants.SYSTEM_EXCLUSIVE_CONT)) {
				onError("didn't find expected continuation of a sysex");
			}

			// A byte without the top bit reuses the previous status, so it is the first data byte
			// rather than a status.
			if ((c & 0x80) == 0) {
				// running status: c is already the first data byte
				if (running_status == 0) {
					onError("unexpected running status");
				}
				running = true;
			} else {
				// Any status byte, including sysex and meta, replaces running status; after a meta
				// event, data bytes are then treated as having no channel message type.
				running_status = c;
				running = false;
			}

			// Nonzero only for 0x80..0xE0 statuses, giving 1 or 2 data bytes; 0xF0 and above map
			// to 0 and fall through to the switch.
			type = chantype[(running_status >> 4) & 0xf];
			if (type != 0) {
				int data1;
				if (running) {
					data1 = c;
				} else {
					data1 = getProcessedByte();
				}
				if (type > 1) {
					// Two data bytes are passed on; one-byte messages pass 0 as the second.
					doChannelMessage(running_status, (byte) data1, (byte) getProcessedByte());
					continue;
				}
				doChannelMessage(running_status, (byte) data1, (byte) 0);
				continue;
			}

			// The byte is narrowed so it can match the byte-typed constants, e.g. 0xFF becomes -1
			// like META_EVENT.
			switch ((byte) c) {
			case MidiConstants.SYSTEM_EXCLUSIVE:
				{
					int length = readVarLength();
					// seek is the mDataLeft value at which the payload is fully consumed, e.g. 20
					// left and a length of 5 gives 15.
					int seek = mDataLeft - length;
					onError("sysex, data size " + length + " seek sz " + seek);
					mOutputStream.reset();
					// The F0 status is put back in front so onSysex gets a complete message.
					mOutputStream.write(MidiConstants.SYSTEM_EXCLUSIVE);
					// Reading stops early on end of data, so the array may be shorter than the
					// declared length.
					while (mDataLeft > seek && !mEof) {
						mOutputStream.write(getProcessedByte());
					}
					onSysex(mOutputStream.toByteArray(), mCurrentTime);
				}
				continue;

			case MidiConstants.SYSTEM_EXCLUSIVE_CONT:
				{
					int seek = mDataLeft - readVarLength();
					if (!in_sysex) {
						mOutputStream.reset();
					}
					while (mDataLeft > seek && !mEof) {
						mOutputStream.write(getProcessedByte());
					}
					if (!in_sysex) {
						// An F7 block not following a sysex is reported as raw bytes, without the
						// F7 prefix.
						onArbitrary(mOutputStream.toByteArray(), mCurrentTime);
						continue;
					}
					if (c == MidiConstants.SYSTEM_EXCLUSIVE_CONT) {
						onSysex(mOutputStream.toByteArray(), mCurrentTime);
						in_sysex = false;
					}
				}
				continue;

			case MidiConstants.META_EVENT:
				{
					byte meta_type = (byte) getProcessedByte();
					int length = readVarLength();
					int seek = mDataLeft - length;
					mOutputStream.reset();
					// Data is gathered first so doMetaEvent can check each subtype's minimum
					// length.
					onError("meta, data size " + length + " seek sz " + seek);
					while (mDataLeft > seek && !mEof) {
						mOutputStream.write(getProcessedByte());
					}
					doMetaEvent(meta_type, mOutputStream.toByteArray());
				}
				continue;

			default:
				onError("unexpected byte: " + c);
				continue;
			}
		}

		// Reported even when the track ended by running out of data or hitting end of stream.
		onEndTrack(mCurrentTime);

		return true;
	}



	/**
	 * Decodes a meta event payload; fixed-size types are dropped with an error when too short,
	 * while extra bytes are ignored.
	 */
	private void doMetaEvent(byte command, byte[] data) {
		switch (command) {
		case MidiConstants.SEQUENCE_NUMBER:
			if (hasLength(data, 2))
				onMetaSequenceNumber(make16bit(data[0], data[1]), mCurrentTime);
			break;

		case MidiConstants.TEXT_EVENT:
		case MidiConstants.COPYRIGHT_NOTICE:
		case MidiConstants.SEQUENCE_NAME:
		case MidiConstants.INSTRUMENT_NAME:
		case MidiConstants.LYRIC:
		case MidiConstants.MARKER:
		case MidiConstants.CUE_POINT:
		case MidiConstants.PROGRAM_NAME:
		case MidiConstants.DEVICE_NAME:
		case MidiConstants.CHANNEL_PREFIX:

			onMetaText(command, data, mCurrentTime);
			break;

		case MidiConstants.END_OF_TRACK:
			onMetaEndOfTrack(mCurrentTime);
			break;

		case MidiConstants.SET_TEMPO:
			if (hasLength(data, 3))
				onTempo(make32bit(0, data[0], data[1], data[2]), mCurrentTime);
			break;

		case MidiConstants.SMPTE_OFFSET:
			if (hasLength(data, 5))
				onSmpteOffset(
					data[0], data[1], data[2],
					data[3], data[4], mCurrentTime);
			break;
		case MidiConstants.TIME_SIGNATURE:
			if (hasLength(data, 4))
				onTimeSignature(
					data[0], data[1], data[2], data[3],
					mCurrentTime);
			break;

		case MidiConstants.KEY_SIGNATURE:
			if (hasLength(data, 2))
				onKeySignature(data[0], data[1], mCurrentTime);
			break;

		case MidiConstants.SEQUENCER_SPECIFIC:
			onMetaSequenceSpecific(command, data, mCurrentTime);
			break;

		default:
			onMetaMisc(command, data, mCurrentTime);
			break;
		}
	}



	/**
	 * Reports and returns false when data has fewer than needed bytes.
	 */
	private boolean hasLength(byte[] data, int needed) {
		if (data.length >= needed)
			return true;
		onError("meta event too short: " + data.length);
		return false;
	}

	/**
	 * Dispatches by the high nibble of status; the low nibble is the channel 0..15.
	 */
	private void doChannelMessage(int status, byte data1, byte data2) {
		int channel = 0;

		channel = status & 0xf;
		// The cast makes e.g. 0x90 compare equal to the byte constant NOTE_ON, which is -112.
		switch ((byte) (status & 0xf0)) {
			case MidiConstants.NOTE_ON:
				onNoteOn((byte) channel, data1, data2, mCurrentTime);
				break;
			case MidiConstants.NOTE_OFF:
				onNoteOff((byte) channel, data1, data2, mCurrentTime);
				break;
			case MidiConstants.CONTROL_CHANGE:
				onControlChange((byte) channel, data1, data2, mCurrentTime);
				break;
			case MidiConstants.CHANNEL_AFTERTOUCH:
				onChannelPressure((byte) channel, data1, mCurrentTime);
				break;
			case MidiConstants.POLY_AFTERTOUCH:
				onAfterTouch((byte) channel, data1, data2, mCurrentTime);
				break;
			case MidiConstants.PROGRAM_CHANGE:
				onProgramChange((byte) channel, data1, mCurrentTime);
				break;
			case MidiConstants.PITCH_BEND:
				onPitchBend((byte) channel, data1, data2, mCurrentTime);
				break;
		}
	}



	/**
	 * Decodes a MIDI variable-length quantity: seven bits per byte, top bit set on all but the
	 * last. Example: 81 00 gives 128.
	 */
	private int readVarLength() {
		int c, time;

		c = getProcessedByte();
		if ((c & 0x80) == 0) {
			time = c;
		}
		else {
			time = c & 0x7f;
			do {
				c = getProcessedByte();
				// Values longer than four bytes overflow the int.
				time = (time << 7) + (c & 0x7f);
			} while ((c & 0x80) != 0 && !mEof);
		}
		return time;
	}

	private int make32bit(int a, int b, int c, int d) {
		// Combines four bytes big-endian; masking with 0xff stops sign extension of negative byte
		// values.
		return ((((((a & 0xff) << 8) + (b & 0xff)) << 8) + (c & 0xff)) << 8) + (d & 0xff);
	}

	private int make16bit(int a, int b) {
		return ((a & 0xff) << 8) + (b & 0xff);
	}

	/**
	 * Java evaluates the arguments left to right, so the first byte read becomes the most
	 * significant.
	 */
	private int get32bit() {
		return make32bit(getProcessedByte(), getProcessedByte(), getProcessedByte(), getProcessedByte());
	}


	private int get16bit() {
		return make16bit(getProcessedByte(), getProcessedByte());
	}

	/**
	 * Returns -1 at end of data and sets mEof; mDataLeft is decremented even then, so the loops
	 * that test it still end.
	 */
	private int getProcessedByte() {
		int num;

		num = mStream.read();
		if (num == -1) {
			onError("EOF");
			mEof = true;
		}
	
		mDataLeft--;
		return num;
	}


	private ByteArrayInputStream mStream;
	private ByteArrayOutputStream mOutputStream;
	private int mDataLeft;
	private int mCurrentTime;
	private boolean mEof;
}
