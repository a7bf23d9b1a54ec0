// Stands in for the device's audio engine (the mixer, sequencer, sound and stream players that
// AbstractPlayableAudio.sSimAudio reaches). Sequences (standard MIDI, MIDP tone sequences through
// SimpleToneToMidi) are read with javax.sound.midi and rendered by a small sine synthesizer;
// sounds and streams (WAV, AIFF, AU, PCM) are decoded with javax.sound.sampled, WAV of IMA ADPCM
// (what the recorder writes) by the engine itself. Playback goes to
// an AudioSink in real time; when it ends the engine posts the stopped event (-18, the player's
// code, its unique id) and, on the way, the position events (-18, -16) the code waits for.
package danger.audio;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.EventManager;
import danger.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.control.ToneControl;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class DesktopAudio implements JAudio {

	static final int MIXER_RATE = 22050;
	static final int SEQUENCE = 0, SOUND = 1, STREAM = 2;
	/** The stopped codes of Event.WHAT_SEQUENCE_STOPPED, WHAT_SOUND_STOPPED, WHAT_STREAM_STOPPED. */
	private static final int[] STOPPED = { -1, -2, -14 };
	private static final int CHUNK = MIXER_RATE / 50;   // 20 ms

	private static final long sStart = System.nanoTime();
	private static int sNextId = 1;

	private final Hashtable mMedia = new Hashtable();
	private final Hashtable mClassVolumes = new Hashtable();
	private int mMasterVolume = 0x10000;
	private boolean mMixerMuted;
	private int mDebugLevel;
	private int mActive;
	private byte[] mTranslated;

	/**
	 * Installs the engine as the boot does: the player engine first (players are made by
	 * AudioManager.installImpl already), then the manager implementation.
	 */
	public static void install() {
		if (AbstractPlayableAudio.sSimAudio != null)
			return;
		DesktopAudio engine = new DesktopAudio();
		AbstractPlayableAudio.sSimAudio = engine;
		AudioManager.installImpl(new DesktopAudioManager(engine));
	}

	/** The engine clock in microseconds. */
	static int now() {
		return (int) ((System.nanoTime() - sStart) / 1000);
	}

	// ---------------------------------------------------------------- media

	/** One loaded player: a sequence (timed MIDI messages) or sampled PCM. */
	static final class Media {
		final int mId;
		final int mKind;
		// sampled: 16 bit signed samples, interleaved
		short[] mPcm;
		int mRate = MIXER_RATE;
		int mChannels = 1;
		// sequence: time in microseconds and packed short message (status | d1 << 8 | d2 << 16)
		long[] mTimes = new long[0];
		int[] mMessages = new int[0];
		long mLengthUs;
		String mTitle;
		boolean mLoaded;
		int mFileType;
		int mVolume = 0x10000;
		boolean mMuted;
		int mVolumeClass;
		int mPriority = Tone.DEFAULT_PRIORITY;
		int mStereo;
		int mRoute;
		int mPlaybackRate = 100;
		int mTranspose;
		int mTempo = 100;
		int mLoops = 1;
		int mCurrentLoop;
		boolean mLoopEnabled;
		final Vector mPositions = new Vector();
		final int[] mControls = new int[16 * 128];
		final int[] mPrograms = new int[16];
		final boolean[] mMutedChannels = new boolean[16];
		final boolean[] mTransposed = new boolean[16];
		volatile Pump mPump;
		volatile boolean mPaused;
		volatile boolean mDone;
		volatile long mPositionUs;
		Pump mLivePump;

		Media(int id, int kind) {
			mId = id;
			mKind = kind;
			for (int c = 0; c < 16; c++) {
				mControls[c * 128 + 7] = 100;
				mTransposed[c] = c != 9;   // not the percussion channel
			}
		}

		int lengthMs() {
			if (mKind == SEQUENCE)
				return (int) (mLengthUs / 1000);
			return mPcm == null ? 0 : (int) (mPcm.length / mChannels * 1000L / mRate);
		}
	}

	private Media media(int id) {
		return (Media) mMedia.get(new Integer(id));
	}

	private synchronized int create(int kind) {
		int id = sNextId++;
		mMedia.put(new Integer(id), new Media(id, kind));
		return id;
	}

	/** Posts an audio event into the event system, as the device's engine did. */
	static void post(int what, int id, int modifiers) {
		EventManager.processEvent(new Event(null, EventType.EVENT_AUDIO, what, id, modifiers));
	}

	synchronized void activity(int delta) {
		mActive += delta;
	}

	/**
	 * The gain of a player: its own volume, its class, the master class (VolumeSelector.MASTER,
	 * the level VolumeManager sends for class 0) and the mixer volume, 0 when muted. A player's
	 * volume comes as the platform's callers give it (Tone, the MIDP players): 0-100.
	 */
	float gain(Media m) {
		if (m.mMuted || mMixerMuted)
			return 0;
		float g = Math.min(m.mVolume, 100) / 100f * mMasterVolume / 65536f;
		Integer level = (Integer) mClassVolumes.get(new Integer(m.mVolumeClass));
		if (level != null)
			g = g * level.intValue() / 100;
		Integer master = (Integer) mClassVolumes.get(new Integer(VolumeSelector.MASTER));
		if (master != null && m.mVolumeClass != VolumeSelector.MASTER)
			g = g * master.intValue() / 100;
		return g;
	}

	// ---------------------------------------------------------------- playback

	/** Plays one player into a sink in real time; for a live sequence it runs while notes sound. */
	final class Pump extends Thread {
		private final Media mMedia;
		private final boolean mLive;
		private volatile boolean mStopped;
		private boolean mReleased;
		private final float[] mPhase = new float[16 * 128];
		private final float[] mAmp = new float[16 * 128];
		private int mNext;

		Pump(Media m, boolean live) {
			super("audio " + m.mId);
			mMedia = m;
			mLive = live;
			setDaemon(true);
			activity(1);
		}

		void halt() {
			mStopped = true;
			release();
			interrupt();
		}

		// a halted player is no longer active, though its thread may still be closing its sink
		private synchronized void release() {
			if (!mReleased) {
				mReleased = true;
				activity(-1);
			}
		}

		public void run() {
			Media m = mMedia;
			int rate = m.mKind == SEQUENCE ? MIXER_RATE : m.mRate;
			int channels = m.mKind == SEQUENCE ? 1 : m.mChannels;
			AudioSink sink = new AudioSink(rate, channels);
			short[] block = new short[CHUNK * channels];
			long begin = System.nanoTime();
			long played = 0;
			long quietUntil = now() + 500000L;
			long liveUs = 0; // a live sequence's own clock, apart from the player's position
			try {
				seek(m.mPositionUs);
				while (!mStopped) {
					if (m.mPaused) {
						synchronized (this) {
							wait(20);
						}
						begin = System.nanoTime() - played * 1000000000L / rate;
						continue;
					}
					long from = mLive ? liveUs : m.mPositionUs;
					int frames = CHUNK;
					if (mLive) {
						if (sounding() || mNext < pending())
							quietUntil = now() + 500000L;
						else if (now() > quietUntil)
							break;
					} else {
						long left = (m.mKind == SEQUENCE ? m.mLengthUs - from
								: (m.mPcm.length / channels - from * rate / 1000000L) * 1000000L / rate);
						if (left <= 0) {
							if (m.mLoopEnabled && (m.mLoops < 0 || ++m.mCurrentLoop < m.mLoops)) {
								m.mPositionUs = 0;
								seek(0);
								continue;
							}
							m.mDone = true;
							break;
						}
						frames = (int) Math.min(CHUNK, (left * rate + 999999) / 1000000L);
					}
					int count = frames * channels;
					if (m.mKind == SEQUENCE)
						synth(block, frames, from);
					else
						copy(block, count, from, rate, channels);
					float g = gain(m);
					for (int i = 0; i < count; i++)
						block[i] = (short) (block[i] * g);
					boolean paced = sink.write(block, count);
					played += frames;
					long to = from + frames * 1000000L / rate;
					if (mLive) {
						liveUs = to;
					} else {
						m.mPositionUs = to;
						positions(from, to);
					}
					long ahead = begin + played * 1000000000L / rate - System.nanoTime();
					if (!paced && ahead > 0)
						Thread.sleep(ahead / 1000000L, (int) (ahead % 1000000L));
				}
			} catch (InterruptedException e) {
				// stopped
			} finally {
				sink.close();
				release();
			}
			if (!mLive && m.mPump == this) {
				m.mPump = null;
				if (!mStopped)
					post(STOPPED[m.mKind], m.mId, 0);
			}
			synchronized (m) {
				if (m.mLivePump == this)
					m.mLivePump = null;
			}
		}

		private int pending() {
			synchronized (mMedia) {
				return mMedia.mTimes.length;
			}
		}

		private boolean sounding() {
			for (int i = 0; i < mAmp.length; i++)
				if (mAmp[i] > 0)
					return true;
			return false;
		}

		/** Skips the messages before the position, keeping the controls and programs they set. */
		private void seek(long us) {
			java.util.Arrays.fill(mAmp, 0);
			mNext = 0;
			if (mLive)
				return;
			synchronized (mMedia) {
				while (mNext < mMedia.mTimes.length && mMedia.mTimes[mNext] < us) {
					int msg = mMedia.mMessages[mNext++];
					if ((msg & 0xf0) != 0x90)
						apply(msg);
				}
			}
		}

		private void positions(long fromUs, long toUs) {
			Object[] marks = mMedia.mPositions.toArray();
			for (int i = 0; i < marks.length; i++) {
				int ms = ((Integer) marks[i]).intValue();
				if (ms * 1000L >= fromUs && ms * 1000L < toUs)
					post(EventType.WHAT_POSITION_REACHED, mMedia.mId, ms);
			}
		}

		private void apply(int msg) {
			int status = msg & 0xf0;
			int channel = msg & 0x0f;
			int d1 = (msg >> 8) & 0x7f;
			int d2 = (msg >> 16) & 0x7f;
			// Pitch bend (0xe0), aftertouch, and every controller except volume (7) and 123 change
			// no sound here, though a MIDI synthesizer applies them. A bent note keeps its written
			// pitch.
			if (status == 0x90 && d2 > 0) {
				int k = channel * 128 + d1;
				mAmp[k] = mMedia.mMutedChannels[channel] ? 0 : d2 / 127f;
			} else if (status == 0x80 || status == 0x90) {
				mAmp[channel * 128 + d1] = 0;
			} else if (status == 0xb0) {
				mMedia.mControls[channel * 128 + d1] = d2;
				if (d1 == 123)
					for (int n = 0; n < 128; n++)
						mAmp[channel * 128 + n] = 0;
			} else if (status == 0xc0) {
				mMedia.mPrograms[channel] = d1;
			}
		}

		/** Renders the sounding notes as sines for the block that starts at the given time. */
		private void synth(short[] block, int frames, long fromUs) {
			long toUs = fromUs + frames * 1000000L / MIXER_RATE;
			long liveBase = now() - fromUs;
			float[] mix = new float[frames];
			int done = 0;
			while (done < frames) {
				int end = frames;
				synchronized (mMedia) {
					while (mNext < mMedia.mTimes.length) {
						long t = mMedia.mTimes[mNext] - (mLive ? liveBase : 0);
						if (t >= toUs)
							break;
						int at = (int) ((t - fromUs) * MIXER_RATE / 1000000L);
						if (at > done) {
							end = at;
							break;
						}
						apply(mMedia.mMessages[mNext++]);
					}
				}
				for (int k = 0; k < mAmp.length; k++) {
					if (mAmp[k] == 0)
						continue;
					int channel = k / 128;
					float amp = mAmp[k] * 0.25f * mMedia.mControls[channel * 128 + 7] / 127f;
					int transpose = mMedia.mTransposed[channel] ? mMedia.mTranspose : 0;
					// Every note sounds as a sine at its pitch, including those on the percussion
					// channel (index 9). General MIDI instead plays a drum sound for each note on
					// that channel.
					double hz = 440.0 * Math.pow(2, ((k % 128) + transpose / 100.0 - 69) / 12.0);
					float step = (float) (2 * Math.PI * hz / MIXER_RATE);
					float phase = mPhase[k];
					for (int i = done; i < end; i++) {
						mix[i] += amp * Math.sin(phase);
						phase += step;
					}
					mPhase[k] = (float) (phase % (2 * Math.PI));
				}
				done = end;
			}
			if (mLive) {
				// live messages played are dropped
				synchronized (mMedia) {
					if (mNext > 0) {
						mMedia.mTimes = tail(mMedia.mTimes, mNext);
						mMedia.mMessages = tail(mMedia.mMessages, mNext);
						mNext = 0;
					}
				}
			}
			for (int i = 0; i < frames; i++)
				block[i] = (short) (Math.max(-1f, Math.min(1f, mix[i])) * 32767);
		}

		private void copy(short[] block, int count, long fromUs, int rate, int channels) {
			int at = (int) (fromUs * rate / 1000000L) * channels;
			int n = Math.max(0, Math.min(count, mMedia.mPcm.length - at));
			System.arraycopy(mMedia.mPcm, at, block, 0, n);
			java.util.Arrays.fill(block, n, count, (short) 0);
		}
	}

	private static long[] tail(long[] a, int from) {
		long[] b = new long[a.length - from];
		System.arraycopy(a, from, b, 0, b.length);
		return b;
	}

	private static int[] tail(int[] a, int from) {
		int[] b = new int[a.length - from];
		System.arraycopy(a, from, b, 0, b.length);
		return b;
	}

	// ---------------------------------------------------------------- decoding

	/** Reads a standard MIDI file into timed messages, walking its tempo map. */
	static void readMidi(Media m, byte[] data) throws Exception {
		javax.sound.midi.Sequence seq = MidiSystem.getSequence(new ByteArrayInputStream(data));
		Vector events = new Vector();
		Track[] tracks = seq.getTracks();
		for (int t = 0; t < tracks.length; t++)
			for (int i = 0; i < tracks[t].size(); i++)
				events.addElement(tracks[t].get(i));
		java.util.Collections.sort(events, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				long d = ((MidiEvent) a).getTick() - ((MidiEvent) b).getTick();
				return d < 0 ? -1 : d > 0 ? 1 : 0;
			}
		});
		boolean ppq = seq.getDivisionType() == javax.sound.midi.Sequence.PPQ;
		double usPerTick = ppq ? 500000.0 / seq.getResolution()
				: 1000000.0 / (seq.getDivisionType() * seq.getResolution());
		long lastTick = 0;
		double us = 0;
		long[] times = new long[events.size()];
		int[] msgs = new int[events.size()];
		int n = 0;
		for (int i = 0; i < events.size(); i++) {
			MidiEvent e = (MidiEvent) events.elementAt(i);
			us += (e.getTick() - lastTick) * usPerTick;
			lastTick = e.getTick();
			MidiMessage msg = e.getMessage();
			if (msg instanceof MetaMessage) {
				MetaMessage meta = (MetaMessage) msg;
				byte[] d = meta.getData();
				if (meta.getType() == 0x51 && ppq && d.length == 3)
					usPerTick = (((d[0] & 0xff) << 16) | ((d[1] & 0xff) << 8) | (d[2] & 0xff))
							/ (double) seq.getResolution();
				else if (meta.getType() == 0x03 && m.mTitle == null)
					m.mTitle = new String(d);
			} else if (msg instanceof ShortMessage) {
				ShortMessage s = (ShortMessage) msg;
				times[n] = (long) us;
				msgs[n++] = s.getStatus() | s.getData1() << 8 | s.getData2() << 16;
			}
		}
		synchronized (m) {
			m.mTimes = new long[n];
			m.mMessages = new int[n];
			System.arraycopy(times, 0, m.mTimes, 0, n);
			System.arraycopy(msgs, 0, m.mMessages, 0, n);
			m.mLengthUs = (long) us;
		}
	}

	/** Decodes WAV (PCM or IMA ADPCM), AIFF or AU into 16 bit signed samples; false for anything else. */
	static boolean readSampled(Media m, byte[] data) {
		try {
			if (readImaAdpcm(m, data))
				return true;
			AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
			AudioFormat f = in.getFormat();
			AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
			if (!f.matches(pcm))
				in = AudioSystem.getAudioInputStream(pcm, in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int r;
			while ((r = in.read(buf)) > 0)
				out.write(buf, 0, r);
			byte[] b = out.toByteArray();
			short[] s = new short[b.length / 2];
			for (int i = 0; i < s.length; i++)
				s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
			m.mPcm = s;
			m.mRate = (int) f.getSampleRate();
			m.mChannels = f.getChannels();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The IMA ADPCM step sizes and step index changes (a WAV of format 0x11). */
	static final int[] IMA_STEPS = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60,
		66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371,
		408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707,
		1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132,
		7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623,
		27086, 29794, 32767
	};
	static final int[] IMA_INDEX = { -1, -1, -1, -1, 2, 4, 6, 8 };

	/**
	 * Steps a channel's IMA ADPCM state (predictor, step index) by one 4 bit code and returns
	 * the new sample.
	 */
	static int imaStep(int[] state, int code) {
		int step = IMA_STEPS[state[1]];
		int diff = step >> 3;
		if ((code & 4) != 0)
			diff += step;
		if ((code & 2) != 0)
			diff += step >> 1;
		if ((code & 1) != 0)
			diff += step >> 2;
		int p = state[0] + ((code & 8) != 0 ? -diff : diff);
		state[0] = Math.max(-32768, Math.min(32767, p));
		state[1] = Math.max(0, Math.min(88, state[1] + IMA_INDEX[code & 7]));
		return state[0];
	}

	/**
	 * Decodes a WAV file of IMA ADPCM (format 0x11, 4 bit, blocks of a header per channel, then
	 * groups of 4 bytes per channel) into 16 bit samples; false for any other data.
	 */
	static boolean readImaAdpcm(Media m, byte[] d) {
		if (!isWav(d))
			return false;
		int fmt = chunk(d, 12, d.length, "fmt "), fact = chunk(d, 12, d.length, "fact"), data = chunk(d, 12, d.length, "data");
		if (fmt < 0 || data < 0 || ByteArray.readShort(d, fmt + 8) != 0x11)
			return false;
		int channels = ByteArray.readShort(d, fmt + 10), rate = ByteArray.readInt(d, fmt + 12);
		int blockAlign = ByteArray.readShort(d, fmt + 20), frames = fact < 0 ? -1 : ByteArray.readInt(d, fact + 8);
		int dataAt = data + 8, dataSize = Math.min(ByteArray.readInt(d, data + 4), d.length - dataAt);
		if (channels < 1 || channels > 2 || rate <= 0 || blockAlign <= 4 * channels)
			return false;
		int perBlock = (blockAlign - 4 * channels) * 2 / channels + 1;
		int blocks = (dataSize + blockAlign - 1) / blockAlign;
		int total = frames >= 0 ? Math.min(frames, blocks * perBlock) : blocks * perBlock;
		short[] pcm = new short[total * channels];
		int[][] state = new int[channels][2];
		for (int b = 0, frame = 0; b < blocks && frame < total; b++, frame += perBlock) {
			int at = dataAt + b * blockAlign;
			int end = Math.min(dataAt + dataSize, at + blockAlign);
			for (int c = 0; c < channels; c++, at += 4) {
				state[c][0] = (short) ByteArray.readShort(d, at);
				state[c][1] = Math.max(0, Math.min(88, d[at + 2] & 0xff));
				pcm[frame * channels + c] = (short) state[c][0];
			}
			// each channel's next 8 samples are 4 bytes, low nibble first
			for (int group = 0; at < end; group++) {
				for (int c = 0; c < channels; c++) {
					for (int k = 0; k < 8 && at < end; k++) {
						int code = k % 2 == 0 ? d[at] & 0x0f : (d[at++] >> 4) & 0x0f;
						int f = frame + 1 + group * 8 + k;
						int v = imaStep(state[c], code);
						if (f < Math.min(total, frame + perBlock))
							pcm[f * channels + c] = (short) v;
					}
				}
			}
		}
		m.mPcm = pcm;
		m.mRate = rate;
		m.mChannels = channels;
		return true;
	}

	/** The Format.Type of the data, or Format.Type.UNKNOWN for what this engine cannot play. */
	public int getFileType(byte[] d) {
		if (d == null || d.length < 4)
			return Format.Type.UNKNOWN;
		if (d[0] == 'M' && d[1] == 'T' && d[2] == 'h' && d[3] == 'd')
			return Format.Type.MIDI;
		if (isWav(d))
			return Format.Type.WAV;
		if (d.length >= 12 && d[0] == 'F' && d[1] == 'O' && d[2] == 'R' && d[3] == 'M'
				&& d[8] == 'A' && d[9] == 'I' && d[10] == 'F')
			return Format.Type.AIF;
		if (d[0] == (byte) 0xfe && d[1] == 1)   // ToneControl.VERSION 1
			return isToneSequence(d) ? Format.Type.TSQ : Format.Type.UNKNOWN;
		if (DesktopRingtone.isRingtone(d))
			return Format.Type.NRT;
		return Format.Type.UNKNOWN;
	}

	/**
	 * Checks a MIDP tone sequence against the grammar of ToneControl: the version, an optional
	 * tempo (5 - 127) and resolution (1 - 127), blocks (0 - 127, ended by their own number), then
	 * tone (note -1 - 127, duration 1 - 127), play block (a defined one), volume (0 - 100) and
	 * repeat (2 - 127) events, at least one.
	 */
	static boolean isToneSequence(byte[] d) {
		int i = 2;
		if (i + 1 < d.length && d[i] == ToneControl.TEMPO) {          // TEMPO
			if (d[i + 1] < 5)
				return false;
			i += 2;
		}
		if (i + 1 < d.length && d[i] == ToneControl.RESOLUTION) {          // RESOLUTION
			if (d[i + 1] < 1)
				return false;
			i += 2;
		}
		boolean[] defined = new boolean[128];
		int block = -1;
		int events = 0;
		while (i < d.length) {
			if (i + 1 >= d.length)
				return false;
			int code = d[i], value = d[i + 1];
			i += 2;
			if (code == ToneControl.BLOCK_START) {                            // BLOCK_START
				if (block >= 0 || value < 0 || events > 0)
					return false;
				block = value;
				continue;
			}
			if (code == ToneControl.BLOCK_END) {                            // BLOCK_END
				if (block < 0 || value != block)
					return false;
				defined[block] = true;
				block = -1;
				continue;
			}
			if (code == ToneControl.PLAY_BLOCK) {                            // PLAY_BLOCK
				if (value < 0 || !defined[value])
					return false;
			} else if (code == ToneControl.SET_VOLUME) {                     // SET_VOLUME
				if (value < 0 || value > 100)
					return false;
			} else if (code == ToneControl.REPEAT) {                     // REPEAT
				if (value < 2)
					return false;
			} else if (code >= -1) {                     // a note or SILENCE, then its duration
				if (value < 1)
					return false;
			} else {
				return false;
			}
			if (block < 0)
				events++;
		}
		return block < 0 && events > 0;
	}

	// ---------------------------------------------------------------- codecs

	/** Codec index is the Format.Type; only what this engine plays is installed. */
	private static final String[][] CODECS = {
		{}, { "audio/midi", "audio/mid", "audio/x-midi" }, {}, { "audio/wav", "audio/x-wav" },
		{ "audio/aiff", "audio/x-aiff" }, {}, {}, {}, { "audio/x-tone-seq" }
	};

	public int getCodecInstalledCount() {
		return CODECS.length;
	}

	public String getCodecMimeType(int index) {
		return index >= 0 && index < CODECS.length && CODECS[index].length > 0 ? CODECS[index][0] : null;
	}

	public String[] getCodecMimeTypesFromIndex(int index) {
		return CODECS[index].clone();
	}

	public int findCodecFromMimeType(String mimeType) {
		for (int i = 0; i < CODECS.length; i++)
			for (int j = 0; j < CODECS[i].length; j++)
				if (CODECS[i][j].equalsIgnoreCase(mimeType))
					return i;
		return -1;
	}

	/** Frames, sample rate, bits and channels of a sampled sound; null if it is none. */
	public int[] getCodecDecodedProperties(byte[] soundData) {
		Media m = new Media(0, SOUND);
		if (!readSampled(m, soundData))
			return null;
		return new int[] { m.mPcm.length / m.mChannels, m.mRate, 16, m.mChannels };
	}

	/** Only the identity translation of the formats played here. */
	public boolean canTranslate(int fromType, int toType) {
		return fromType == toType && getCodecMimeType(fromType) != null;
	}

	public boolean canTranslateRate(int fromType, int toType, int rate) {
		return canTranslate(fromType, toType);
	}

	public int translateStart(int fromType, byte[] sourceData, int toType, int rate) {
		if (!canTranslate(fromType, toType))
			return AbstractPlayableAudio.A_CANT_TRANSLATE;
		mTranslated = sourceData.clone();
		return NO_ERR;
	}

	public int translateStop() {
		mTranslated = null;
		return NO_ERR;
	}

	public int translateProgress() {
		return mTranslated != null ? 100 : 0;
	}

	public byte[] translateGetData() {
		return mTranslated;
	}

	public int translateGetSize() {
		return mTranslated != null ? mTranslated.length : 0;
	}

	// ---------------------------------------------------------------- engine

	public int init(String path) { return NO_ERR; }
	public int destroy() { return NO_ERR; }
	public int loadDLSBankFromFile(byte[] buffer, int bankIndex) { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int unloadDLSBank(int bankIndex) { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int getDLSBankCount() { return 0; }
	public int setMixerRate(int dunno, int rate) { return rate == MIXER_RATE ? NO_ERR : AbstractPlayableAudio.A_OUT_OF_RANGE; }
	public int getMixerRate() { return MIXER_RATE; }
	public int resetMixerRate() { return NO_ERR; }
	public int mixerTestTone(boolean enable) { return NO_ERR; }
	public int mixerTestToneFrequency(int freq) { return NO_ERR; }
	public int mixerTestToneVolume(int vol) { return NO_ERR; }
	public int mixerGetTick() { return now(); }
	public int mixerGetVolume(int dunno) { return mMasterVolume; }
	public int mixerSetVolume(int dunno, int volume) { mMasterVolume = volume; return NO_ERR; }
	public int mixerMute(int dunno) { mMixerMuted = true; return NO_ERR; }
	public int mixerUnmute() { mMixerMuted = false; return NO_ERR; }
	public boolean isMixerMuted() { return mMixerMuted; }
	public int mixerSleep() { return NO_ERR; }
	public int mixerWake() { return NO_ERR; }
	public int getFrameCount() { return now() / 20000; }
	public int getCurrentAudioRoute() { return 0; }
	public synchronized boolean isActive() { return mActive > 0; }
	public int setDebugLevel(int level) { mDebugLevel = level; return NO_ERR; }
	public int getDebugLevel() { return mDebugLevel; }
	public int startJavaTone(int toneNum) { return NO_ERR; }
	public int stopJavaTone(int toneNum) { return NO_ERR; }

	/** Level (0 - 100) of a volume class; 100 until set. */
	public int addVolumeClass(int volumeClass) {
		Integer key = new Integer(volumeClass);
		if (mClassVolumes.containsKey(key))
			return AbstractPlayableAudio.A_ALREADY_ACTIVE;
		mClassVolumes.put(key, new Integer(100));
		return NO_ERR;
	}

	public int removeVolumeClass(int volumeClass) {
		return mClassVolumes.remove(new Integer(volumeClass)) != null ? NO_ERR : AbstractPlayableAudio.A_PARAM_ERROR;
	}

	void setClassVolume(int volumeClass, int level) {
		mClassVolumes.put(new Integer(volumeClass), new Integer(level));
	}

	int getClassVolume(int volumeClass) {
		Integer level = (Integer) mClassVolumes.get(new Integer(volumeClass));
		return level != null ? level.intValue() : 100;
	}

	public boolean isMediaStreamPlaying(int route) {
		Object[] all = mMedia.values().toArray();
		for (int i = 0; i < all.length; i++) {
			Media m = (Media) all[i];
			if (m.mVolumeClass == route && m.mPump != null && !m.mPaused)
				return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- any player

	public int cleanup(int id) {
		stop(id);
		Media m = media(id);
		if (m != null && m.mLivePump != null)
			m.mLivePump.halt();
		return NO_ERR;
	}

	public int dispose(int id) {
		cleanup(id);
		mMedia.remove(new Integer(id));
		return NO_ERR;
	}

	public int getUniqueID(int id) { return media(id) != null ? id : AbstractPlayableAudio.A_NOT_SETUP; }
	public int getFileType(int id) { Media m = media(id); return m != null ? m.mFileType : Format.Type.UNKNOWN; }
	public int getMillisecondLength(int id) { Media m = media(id); return m != null ? m.lengthMs() : AbstractPlayableAudio.A_NOT_SETUP; }
	public int setRouteBus(int id, int bus) { media(id).mRoute = bus; return NO_ERR; }
	public int getRouteBus(int id) { return media(id).mRoute; }
	public int setPriority(int id, int priority) { if (priority < 0 || priority > 127) return AbstractPlayableAudio.A_OUT_OF_RANGE; media(id).mPriority = priority; return NO_ERR; }
	public int getPriority(int id) { return media(id).mPriority; }
	public int mute(int id) { media(id).mMuted = true; return NO_ERR; }
	public int unmute(int id) { media(id).mMuted = false; return NO_ERR; }
	public boolean isMuted(int id) { return media(id).mMuted; }

	public int setVolume(int id, int volume) {
		if (volume < 0 || volume > 0x10000)
			return AbstractPlayableAudio.A_OUT_OF_RANGE;
		media(id).mVolume = volume;
		return NO_ERR;
	}

	public int getVolume(int id) { return media(id).mVolume; }
	public boolean isLoaded(int id) { Media m = media(id); return m != null && m.mLoaded; }
	public int setStereoPosition(int id, int stereoPos) { media(id).mStereo = stereoPos; return NO_ERR; }
	public int getStereoPosition(int id) { return media(id).mStereo; }

	/** Steps the volume at once to the end value; the engine does not ramp. */
	public int fadeFromToInTime(int id, int fromVolume, int toVolume, int time) { return setVolume(id, toVolume); }
	public int setVolumeClass(int id, int volumeClass0) { media(id).mVolumeClass = volumeClass0; return NO_ERR; }
	public int getVolumeClass(int id) { return media(id).mVolumeClass; }
	// no flasher or buzzer on the desktop
	public int setFlashBuzzEnable(int id, boolean isChecked, boolean override) { return NO_ERR; }
	public int setFlashOnlyEnable(int id, boolean isChecked) { return NO_ERR; }
	public int setFlashBuzzStatus(int id, boolean isChecked, boolean override) { return NO_ERR; }

	/**
	 * Starts playback at the given offset in milliseconds (what the players pass). A sequence
	 * with nothing loaded plays its (empty) song and stops at once.
	 */
	public int start(int id, int offsetMs) {
		Media m = media(id);
		if (m == null)
			return AbstractPlayableAudio.A_NOT_SETUP;
		if (!m.mLoaded && m.mKind != SEQUENCE)
			return AbstractPlayableAudio.A_NOT_LOADED;
		stop(id);
		m.mPositionUs = offsetMs * 1000L;
		m.mPaused = false;
		m.mDone = false;
		m.mCurrentLoop = 0;
		Pump p = new Pump(m, false);
		m.mPump = p;
		p.start();
		return NO_ERR;
	}

	public int pause(int id) {
		Media m = media(id);
		if (m.mPump == null)
			return AbstractPlayableAudio.A_INVALID_OPERATION;
		m.mPaused = true;
		return NO_ERR;
	}

	public int resume(int id) {
		Media m = media(id);
		if (m.mPump == null)
			return AbstractPlayableAudio.A_INVALID_OPERATION;
		m.mPaused = false;
		return NO_ERR;
	}

	public boolean isPaused(int id) { Media m = media(id); return m.mPump != null && m.mPaused; }

	/** Stops a playing player; the stopped event is posted as for an ended one. */
	public int stop(int id) {
		Media m = media(id);
		if (m == null)
			return AbstractPlayableAudio.A_NOT_SETUP;
		Pump p = m.mPump;
		if (p != null) {
			m.mPump = null;
			p.halt();
			m.mPaused = false;
			post(STOPPED[m.mKind], id, 0);
		}
		return NO_ERR;
	}

	public boolean isPlaying(int id) { Media m = media(id); return m != null && m.mPump != null && !m.mPaused; }
	public boolean isDone(int id) { Media m = media(id); return m != null && m.mDone; }

	public int setMillisecondPosition(int id, int ms) {
		Media m = media(id);
		if (ms < 0 || ms > m.lengthMs())
			return AbstractPlayableAudio.A_OUT_OF_RANGE;
		boolean playing = m.mPump != null && !m.mPaused;
		if (m.mPump != null) {
			Pump p = m.mPump;
			m.mPump = null;
			p.halt();
		}
		m.mPositionUs = ms * 1000L;
		if (playing) {
			Pump p = new Pump(m, false);
			m.mPump = p;
			p.start();
		}
		return NO_ERR;
	}

	public int getMillisecondPosition(int id) { return (int) (media(id).mPositionUs / 1000); }
	public int getLoops(int id) { return media(id).mLoops; }
	public int enableLooping(int id, boolean loopEnable) { media(id).mLoopEnabled = loopEnable; return NO_ERR; }
	public boolean isLoopingEnabled(int id) { return media(id).mLoopEnabled; }
	public int setLoopCount(int id, int loopCount) { media(id).mLoops = loopCount; return NO_ERR; }
	public int getLoopCount(int id) { return media(id).mLoops; }
	public int getCurrentLoopNumber(int id) { return media(id).mCurrentLoop; }
	// the formats read here carry no markers
	public int getMarkerCount(int id) { return 0; }
	public int getMarkerID(int id, int indexMarker) { return AbstractPlayableAudio.A_OUT_OF_RANGE; }
	public String getMarkerName(int id, int indexMarker) { return null; }
	public int getMarkerPosition(int id, int indexMarker) { return AbstractPlayableAudio.A_OUT_OF_RANGE; }
	public int setPositionToMarker(int id, int markerID) { return AbstractPlayableAudio.A_OUT_OF_RANGE; }

	public int setPositionCallback(int id, int position) {
		Integer p = new Integer(position);
		Media m = media(id);
		if (!m.mPositions.contains(p))
			m.mPositions.addElement(p);
		return NO_ERR;
	}

	public int removePositionCallback(int id, int position) {
		return media(id).mPositions.removeElement(new Integer(position)) ? NO_ERR : -1;
	}

	public int setPlaybackRate(int id, int rate) { media(id).mPlaybackRate = rate; return NO_ERR; }
	public int getPlaybackRate(int id) { return media(id).mPlaybackRate; }
	// no dynamic range compression on the desktop
	public int enableDRC(int index, boolean shouldEnable) { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public boolean isDRCEnabled(int index) { return false; }
	public int setDRCThreshold(int index, int threshold) { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int setDRCRatio(int index, int ratio) { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int setDRCAttackTime(int index, int time) { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int setDRCReleaseTime(int index, int time) { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int getDRCThreshold(int index) { return 0; }
	public int getDRCRatio(int index) { return 0; }
	public int getDRCAttackTime(int index) { return 0; }
	public int getDRCReleaseTime(int index) { return 0; }
	public int setTransposeInterval(int index, int interval) { media(index).mTranspose = interval; return NO_ERR; }
	public int getTransposeInterval(int index) { return media(index).mTranspose; }

	// ---------------------------------------------------------------- sequences

	public int seqNew(int dummy) { return create(SEQUENCE); }
	public String seqGetTitle(int index) { return media(index).mTitle; }

	/**
	 * Loads a standard MIDI file, a MIDP tone sequence (converted with SimpleToneToMidi) or a
	 * Nokia ringing tone.
	 */
	public int seqLoad(int index, byte[] data) {
		Media m = media(index);
		int type = getFileType(data);
		try {
			if (type == Format.Type.TSQ)
				readMidi(m, new SimpleToneToMidi().toMidiBytes(data));
			else if (type == Format.Type.MIDI)
				readMidi(m, data);
			else if (type == Format.Type.NRT)
				return seqLoadFromNokiaRingtone(index, data);
			else
				return AbstractPlayableAudio.A_FILE_NOT_SUPPORTED;
		} catch (Exception e) {
			return AbstractPlayableAudio.A_BAD_FILE;
		}
		m.mFileType = type;
		m.mLoaded = true;
		return NO_ERR;
	}

	public int seqLoadFromNokiaRingtone(int index, byte[] data) {
		DesktopRingtone r = DesktopRingtone.read(data);
		if (r == null)
			return AbstractPlayableAudio.A_BAD_FILE;
		Media m = media(index);
		synchronized (m) {
			int n = r.mTimes.size();
			m.mTimes = new long[n];
			m.mMessages = new int[n];
			for (int i = 0; i < n; i++) {
				m.mTimes[i] = ((Long) r.mTimes.elementAt(i)).longValue();
				m.mMessages[i] = ((Integer) r.mMessages.elementAt(i)).intValue();
			}
			m.mLengthUs = r.mLengthUs;
			m.mTitle = r.mTitle;
		}
		m.mFileType = Format.Type.NRT;
		m.mLoaded = true;
		return NO_ERR;
	}

	public boolean seqAreMidiEventsPending(int index) { Media m = media(index); return m.mLivePump != null; }
	public int seqSetMasterTempo(int index, int masterTempo) { media(index).mTempo = masterTempo; return NO_ERR; }
	public int seqGetMasterTempo(int index) { return media(index).mTempo; }
	public int seqSetTempo(int index, int tempo) { media(index).mTempo = tempo; return NO_ERR; }
	public int seqGetTempo(int index) { return media(index).mTempo; }
	public int seqMuteTrack(int index, int channel) { return seqMuteChannel(index, channel); }
	public int seqUnmuteTrack(int index, int channel) { return seqUnmuteChannel(index, channel); }
	public int seqGetTrackMuteStatus(int index, boolean[] status) { return seqGetChannelMuteStatus(index, status); }
	public int seqSoloTrack(int index, int channel) { return seqSoloChannel(index, channel); }
	public int seqUnSoloTrack(int index, int channel) { return seqUnSoloChannel(index, channel); }
	public int seqGetSoloTrackStatus(int index, boolean[] status) { return seqGetChannelSoloStatus(index, status); }
	public int seqSetLoops(int index, int loopCount) { Media m = media(index); m.mLoops = loopCount; m.mLoopEnabled = loopCount != 1; return NO_ERR; }
	public int seqSetTranspose(int index, int interval) { return setTransposeInterval(index, interval); }
	public int seqGetTranspose(int index) { return getTransposeInterval(index); }
	public int seqAllowChannelTranspose(int index, int channel, boolean allow) { media(index).mTransposed[channel] = allow; return NO_ERR; }
	public boolean seqDoesChannelAllowTranspose(int index, int channel) { return media(index).mTransposed[channel]; }
	public int seqMuteChannel(int index, int channel) { media(index).mMutedChannels[channel] = true; return NO_ERR; }
	public int seqUnmuteChannel(int index, int channel) { media(index).mMutedChannels[channel] = false; return NO_ERR; }

	public int seqGetChannelMuteStatus(int index, boolean[] status) {
		System.arraycopy(media(index).mMutedChannels, 0, status, 0, Math.min(16, status.length));
		return NO_ERR;
	}

	/** Solo mutes every other channel. */
	public int seqSoloChannel(int index, int channel) {
		boolean[] muted = media(index).mMutedChannels;
		for (int c = 0; c < 16; c++)
			muted[c] = c != channel;
		return NO_ERR;
	}

	public int seqUnSoloChannel(int index, int channel) {
		java.util.Arrays.fill(media(index).mMutedChannels, false);
		return NO_ERR;
	}

	public int seqGetChannelSoloStatus(int index, boolean[] status) {
		boolean[] muted = media(index).mMutedChannels;
		for (int c = 0; c < 16 && c < status.length; c++)
			status[c] = !muted[c] && muted[(c + 1) % 16];
		return NO_ERR;
	}

	// every instrument is the engine's sine voice
	public int seqLoadInstrument(int index, int instrument) { return NO_ERR; }
	public int seqUnloadInstrument(int index, int instrument) { return NO_ERR; }
	public boolean seqIsInstrumentLoaded(int index, int instrument) { return true; }
	public int seqTranslateBankProgramToInstrument(int index, int bank, int program, int channel, int zero) { return bank << 7 | program; }
	public int seqGetControlValue(int index, int channel, int controller) { return media(index).mControls[channel * 128 + controller]; }

	public int[] seqGetProgramBank(int index, int channel) {
		Media m = media(index);
		return new int[] { m.mPrograms[channel], m.mControls[channel * 128] };
	}

	/**
	 * This is always the centre value 0x2000 and a range of 2 semitones, the General MIDI
	 * defaults, whatever bends were sent to the channel.
	 */
	public int[] seqGetPitchBend(int index, int channel) { return new int[] { 0x2000, 2 }; }

	/**
	 * Queues a live message at an engine time in microseconds (AudioManager.getTime()); one at
	 * or before now plays at once. The live sequence sounds without a start.
	 */
	void live(int index, int msg, int time) {
		Media m = media(index);
		synchronized (m) {
			long t = Math.max(time, now());
			int at = m.mTimes.length;
			while (at > 0 && m.mTimes[at - 1] > t)
				at--;
			long[] times = new long[m.mTimes.length + 1];
			int[] msgs = new int[times.length];
			System.arraycopy(m.mTimes, 0, times, 0, at);
			System.arraycopy(m.mMessages, 0, msgs, 0, at);
			times[at] = t;
			msgs[at] = msg;
			System.arraycopy(m.mTimes, at, times, at + 1, m.mTimes.length - at);
			System.arraycopy(m.mMessages, at, msgs, at + 1, m.mMessages.length - at);
			m.mTimes = times;
			m.mMessages = msgs;
			if (m.mLivePump == null && m.mPump == null) {
				m.mLivePump = new Pump(m, true);
				m.mLivePump.start();
			}
		}
	}

	private static int pack(int status, int d1, int d2) {
		return (status & 0xff) | (d1 & 0x7f) << 8 | (d2 & 0x7f) << 16;
	}

	public int seqParseMidiData(int index, int status, int data1, int data2, int length, int time) {
		live(index, pack(status, data1, data2), time);
		return NO_ERR;
	}

	public int seqParseSysex(int index, byte[] data, int length) { return NO_ERR; }
	public int seqNoteOff(int index, int channel, int note, int velocity, int dt) { live(index, pack(0x80 | channel, note, velocity), dt); return NO_ERR; }
	public int seqNoteOnWithLoad(int index, int channel, int note, int velocity, int dt) { return seqNoteOn(index, channel, note, velocity, dt); }
	public int seqNoteOn(int index, int channel, int note, int velocity, int dt) { live(index, pack(0x90 | channel, note, velocity), dt); return NO_ERR; }
	public int seqControlChange(int index, int channel, int control, int value, int dt) { live(index, pack(0xb0 | channel, control, value), dt); return NO_ERR; }

	public int seqProgramBankChange(int index, int channel, int program, int bank, int dt) {
		live(index, pack(0xb0 | channel, 0, bank >> 7), dt);
		live(index, pack(0xb0 | channel, 32, bank), dt);
		live(index, pack(0xc0 | channel, program, 0), dt);
		return NO_ERR;
	}

	public int seqProgramChange(int index, int channel, int program, int dt) { live(index, pack(0xc0 | channel, program, 0), dt); return NO_ERR; }
	public int seqPitchBend(int index, int channel, int lsb, int msb, int dt) { live(index, pack(0xe0 | channel, lsb, msb), dt); return NO_ERR; }

	/** Nothing sounds without a playing or live player, so then there is nothing to stop. */
	public int seqAllNotesOff(int index, int time) {
		Media m = media(index);
		if (m.mPump == null && m.mLivePump == null)
			return NO_ERR;
		for (int c = 0; c < 16; c++)
			live(index, pack(0xb0 | c, 123, 0), time);
		return NO_ERR;
	}

	public int seqNRPN(int index, int channel, int nrOne, int nrTwo, int data, int ticks) {
		live(index, pack(0xb0 | channel, 99, nrOne), ticks);
		live(index, pack(0xb0 | channel, 98, nrTwo), ticks);
		live(index, pack(0xb0 | channel, 6, data), ticks);
		return NO_ERR;
	}

	// ---------------------------------------------------------------- sounds and streams

	public int soundNew(int dummy) { return create(SOUND); }

	public int soundLoadEmpty(int id, int loadAsInt, int sizeInBytes, int millisecondLength,
			int samplesPerSecond, int numChannels, int zero) {
		Media m = media(id);
		m.mRate = samplesPerSecond;
		m.mChannels = numChannels;
		m.mPcm = new short[(int) ((long) millisecondLength * samplesPerSecond / 1000) * numChannels];
		m.mFileType = Format.Type.RAW_PCM;
		m.mLoaded = true;
		return NO_ERR;
	}

	public int soundLoadFromCustom8(int id, byte[] samples, int count, int rate, int channels, int loopStart, int loopEnd) {
		short[] s = new short[count];
		for (int i = 0; i < count; i++)
			s[i] = (short) (samples[i] << 8);
		return pcm(id, s, rate, channels);
	}

	public int soundLoadFromCustom16(int id, short[] samples, int count, int rate, int channels, int loopStart, int loopEnd) {
		short[] s = new short[count];
		System.arraycopy(samples, 0, s, 0, count);
		return pcm(id, s, rate, channels);
	}

	private int pcm(int id, short[] s, int rate, int channels) {
		if (rate < Sound.MIN_SAMPLE_RATE || rate > Sound.MAX_SAMPLE_RATE || channels < 1 || channels > 2)
			return AbstractPlayableAudio.A_PARAM_ERROR;
		Media m = media(id);
		m.mPcm = s;
		m.mRate = rate;
		m.mChannels = channels;
		m.mFileType = Format.Type.RAW_PCM;
		m.mLoaded = true;
		return NO_ERR;
	}

	/** A mono sine of the given frequency with linear attack and decay. */
	public int soundLoadFromFrequency(int id, int hz, int durationMS, int volume, int attack, int decay) {
		int n = (int) ((long) durationMS * MIXER_RATE / 1000);
		int a = attack * MIXER_RATE / 1000;
		int d = decay * MIXER_RATE / 1000;
		short[] s = new short[n];
		for (int i = 0; i < n; i++) {
			double env = Math.min(1.0, Math.min(a > 0 ? i / (double) a : 1.0, d > 0 ? (n - i) / (double) d : 1.0));
			s[i] = (short) (Math.sin(2 * Math.PI * hz * i / MIXER_RATE) * env * Math.min(volume, 0x10000) / 65536.0 * 32767);
		}
		return pcm(id, s, MIXER_RATE, 1);
	}

	public boolean isSoundLoading(int id) { return false; }

	/** Loads WAV, AIFF or AU; any other data answers A_FILE_NOT_SUPPORTED. */
	public int soundLoadFromFile(int id, byte[] buffer) {
		Media m = media(id);
		if (!readSampled(m, buffer))
			return AbstractPlayableAudio.A_FILE_NOT_SUPPORTED;
		m.mFileType = getFileType(buffer);
		m.mLoaded = true;
		return NO_ERR;
	}

	public int soundSetLoops(int id, int loopCount) { return seqSetLoops(id, loopCount); }
	public int soundSetRate(int id, int samplesPerSecond) { media(id).mRate = samplesPerSecond; return NO_ERR; }
	public int soundGetRate(int id) { return media(id).mRate; }
	public int[] soundGetLoopPoints(int id) { return new int[] { 0, media(id).lengthMs() }; }
	public int soundSetLoopPoints(int id, int startMS, int endMS) { return startMS == 0 && endMS == media(id).lengthMs() ? NO_ERR : AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int soundSetPlaybackPosition(int id, int ms) { return setMillisecondPosition(id, ms); }
	public int soundGetPlaybackPosition(int id) { return getMillisecondPosition(id); }
	public int soundGetPlaybackLength(int id) { return getMillisecondLength(id); }

	public boolean streamSetup() { return true; }
	public int streamNew(int dummy) { return create(STREAM); }
	public int streamLoadFromFile(int id, byte[] key) { return soundLoadFromFile(id, key); }

	public int streamLoadFromFileName(int id, String filePath) {
		try {
			return soundLoadFromFile(id, readFile(filePath));
		} catch (java.io.IOException e) {
			return AbstractPlayableAudio.A_FILE_NOT_FOUND;
		}
	}

	public int streamSetLoops(int id, int loopCount) { return seqSetLoops(id, loopCount); }
	public int streamSetRate(int id, int samplesPerSecond) { return soundSetRate(id, samplesPerSecond); }
	public int streamGetRate(int id) { return soundGetRate(id); }
	public int streamSetPlaybackPosition(int id, int ms) { return setMillisecondPosition(id, ms); }
	public int streamGetPlaybackPosition(int id) { return getMillisecondPosition(id); }
	public int streamGetPlaybackLength(int id) { return getMillisecondLength(id); }

	// ---------------------------------------------------------------- DTMF

	private static final String DTMF_KEYS = "123A456B789C*0#D";
	private static final int[] DTMF_ROW = { 697, 770, 852, 941 };
	private static final int[] DTMF_COL = { 1209, 1336, 1477, 1633 };

	/** The two DTMF frequencies of a key as 16 bit samples, then the silence. */
	static short[] dtmf(char key, int duration, int silence) {
		int k = DTMF_KEYS.indexOf(Character.toUpperCase(key));
		int on = duration * MIXER_RATE / 1000;
		short[] s = new short[on + silence * MIXER_RATE / 1000];
		if (k >= 0)
			for (int i = 0; i < on; i++)
				s[i] = (short) (8000 * (Math.sin(2 * Math.PI * DTMF_ROW[k / 4] * i / MIXER_RATE)
						+ Math.sin(2 * Math.PI * DTMF_COL[k % 4] * i / MIXER_RATE)));
		return s;
	}

	public int playDTMFTone(char button, int duration, int silence, int loops) {
		return playDTMFToneString(String.valueOf(button), duration, silence, loops);
	}

	/** Plays the keys one after the other as a sound of its own. */
	public int playDTMFToneString(String buttons, int duration, int silence, int loops) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < buttons.length(); i++) {
			short[] s = dtmf(buttons.charAt(i), duration, silence);
			for (int j = 0; j < s.length; j++) {
				out.write(s[j]);
				out.write(s[j] >> 8);
			}
		}
		byte[] b = out.toByteArray();
		short[] s = new short[b.length / 2];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
		int id = create(SOUND);
		pcm(id, s, MIXER_RATE, 1);
		return start(id, 0);
	}

	// ---------------------------------------------------------------- recording

	/** The recorder of the engine-level record calls; Recorder objects keep their own. */
	private DesktopRecorder mRecorder = new DesktopRecorder();

	public int recordGetAvailableFileRecordSeconds(String path, int format, int sampleRate, int channelCount) {
		return mRecorder.getAvailableFileRecordSeconds(path, format, sampleRate, channelCount);
	}
	public int recordStart(int format, int sampleRate, int channelCount) { return mRecorder.start(format, sampleRate, channelCount); }
	public int fileRecordStart(String path, int format, int sampleRate, int channelCount) { return mRecorder.start(path, format, sampleRate, channelCount); }
	public int recordStop(boolean wantsFile) { mRecorder.stop(wantsFile); return NO_ERR; }
	public int recordPause() { mRecorder.pause(); return NO_ERR; }
	public int recordResume() { mRecorder.resume(); return NO_ERR; }
	public int recordAbort() { mRecorder.abort(); return NO_ERR; }
	public int recordFree() { mRecorder = new DesktopRecorder(); return NO_ERR; }
	public int recordGetDataSize() { byte[] d = mRecorder.getData(); return d != null ? d.length : 0; }
	public int recordGetSampleRate() { return mRecorder.getSampleRate(); }

	public int recordFillBuffer(byte[] data) {
		byte[] d = mRecorder.getData();
		int n = d != null ? Math.min(d.length, data.length) : 0;
		if (n > 0)
			System.arraycopy(d, 0, data, 0, n);
		return n;
	}

	public boolean recordActive() { return mRecorder.isRecording(); }
	public boolean recordPaused() { return mRecorder.isPaused(); }
	public int recordGetMaxTime() { return mRecorder.getMaxDuration(); }
	public int recordSetMaxTime(int maxTime) { mRecorder.setMaxDuration(maxTime); return NO_ERR; }
	public int recordGetCurrentTime() { return mRecorder.getCurrentDuration(); }
	public int recordGetMonitorLevel() { return mRecorder.getRecordMonitorLevel(); }

	// ---------------------------------------------------------------- meta tags and frames

	/**
	 * The title of a file (Metatag.TITLE, id 0, named "title"): a MIDI file's first sequence or
	 * track name (meta event 0x03), a WAV file's LIST/INFO name (INAM); null for other files and
	 * tags. Files carry no other tags here.
	 */
	static String readTitle(String path) {
		try {
			byte[] d = readFile(path);
			if (d.length >= 4 && d[0] == 'M' && d[1] == 'T' && d[2] == 'h' && d[3] == 'd') {
				Media m = new Media(0, SEQUENCE);
				readMidi(m, d);
				return m.mTitle;
			}
			if (!isWav(d))
				return null;
			for (int at = 12; at + 8 <= d.length; ) {
				String id = new String(d, at, 4, "ISO-8859-1");
				int size = ByteArray.readInt(d, at + 4);
				if (id.equals("LIST") && at + 12 <= d.length && new String(d, at + 8, 4, "ISO-8859-1").equals("INFO")) {
					int i = chunk(d, at + 12, Math.min(d.length, at + 8 + size), "INAM");
					if (i >= 0) {
						int len = Math.min(ByteArray.readInt(d, i + 4), d.length - i - 8);
						while (len > 0 && d[i + 8 + len - 1] == 0)
							len--;
						return new String(d, i + 8, len, "ISO-8859-1");
					}
				}
				at += 8 + size + (size & 1);
			}
		} catch (Exception e) {
			// unreadable: no tags
		}
		return null;
	}

	/** A RIFF file of WAVE data. */
	static boolean isWav(byte[] d) {
		return d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F'
				&& d[8] == 'W' && d[9] == 'A' && d[10] == 'V' && d[11] == 'E';
	}

	/** The offset of the first RIFF chunk of that id in the chunks from from to end, or -1. */
	static int chunk(byte[] d, int from, int end, String id) {
		for (int at = from; at + 8 <= end; ) {
			if (d[at] == id.charAt(0) && d[at + 1] == id.charAt(1) && d[at + 2] == id.charAt(2) && d[at + 3] == id.charAt(3))
				return at;
			int size = ByteArray.readInt(d, at + 4);
			at += 8 + size + (size & 1);
		}
		return -1;
	}

	static byte[] readFile(String path) throws java.io.IOException {
		java.io.FileInputStream in = new java.io.FileInputStream(path);
		try {
			return ByteArray.fromStream(in);
		} finally {
			in.close();
		}
	}

	public String getMetaTag(String path, String tagName) {
		return "title".equalsIgnoreCase(tagName) ? readTitle(path) : null;
	}

	/** The tags asked for, as Format.getMetaInfo parses them: "key;;value" pairs joined by ";;". */
	public String getMetaTagsByID(String path, int[] tagID) {
		for (int i = 0; tagID != null && i < tagID.length; i++) {
			if (tagID[i] == Metatag.TITLE) {
				String title = readTitle(path);
				return title != null ? "title;;" + title : null;
			}
		}
		return null;
	}

	public byte[] getDataForMetaTagName(String path, String tagName) {
		String value = getMetaTag(path, tagName);
		return value != null ? value.getBytes() : null;
	}

	public byte[] getDataForMetaTagID(String path, int metaType) {
		return metaType == Metatag.TITLE ? getDataForMetaTagName(path, "title") : null;
	}
	public int startFrameSampling() { return AbstractPlayableAudio.A_OPERATION_NOT_SUPPORTED; }
	public int stopFrameSampling() { return NO_ERR; }
	public int getFrameSample(short[] left, short[] right) { return 0; }
}
