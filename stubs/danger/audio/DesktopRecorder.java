// Stands in for the device's recorder (microphone and encoder). The desktop has no microphone:
// a recorder takes its input from the WAV/AIFF/AU file named by the system property
// danger.audio.record.source, else from a generated 440 Hz tone, for as long as it records in
// real time, and hands the result over as a WAV file of 16 bit PCM (encoding 3) or IMA ADPCM
// (encoding 2), in bytes or written to the file it was given. As the device's recorder, it posts
// the recording started event (-18, -7) and, once the recording has ended (stopped, or at its
// maximum duration) and is encoded, the stopped event (-18, -8).
package danger.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import danger.app.EventType;
import danger.util.ByteArray;

class DesktopRecorder extends Recorder {

	/** The encodings: IMA ADPCM in a WAV file, 16 bit PCM in a WAV file (Format.Type.WAV). */
	static final int IMA_ADPCM_WAV = 2, PCM_WAV = Format.Type.WAV;

	private int mEncoding = PCM_WAV;
	private int mRate = 8000;
	private int mChannels = 1;
	private String mPath;
	private boolean mRecording;
	private boolean mPaused;
	private long mStartedAt;
	private int mRecordedMs;
	private int mMaxMs = DEFAULT_MAX_RECORD_TIME;
	private byte[] mData;
	private short[] mSource;

	public void destroy() {
		abort();
		mData = null;
	}

	public int start(int encoding, int samplerate, int channels) {
		return start(null, encoding, samplerate, channels);
	}

	/** Only WAV is written: 16 bit PCM (Format.Type.WAV) or IMA ADPCM (2). */
	public int start(String filepath, int encoding, int samplerate, int channels) {
		if (mRecording)
			return Errors.HARDWARE_FAILED;
		if ((encoding != PCM_WAV && encoding != IMA_ADPCM_WAV) || samplerate <= 0 || channels < 1 || channels > 2)
			return Errors.HARDWARE_FAILED;
		mPath = filepath;
		mEncoding = encoding;
		mRate = samplerate;
		mChannels = channels;
		mSource = source(samplerate);
		mData = null;
		mRecordedMs = 0;
		mPaused = false;
		mRecording = true;
		mStartedAt = System.currentTimeMillis();
		DesktopAudio.post(EventType.WHAT_RECORDING_STARTED, 0, 0);
		watch();
		return Errors.OK;
	}

	/** Ends the recording by itself when it reaches its maximum duration. */
	private void watch() {
		Thread t = new Thread("recorder") {
			public void run() {
				try {
					while (isRecording()) {
						if (mMaxMs > 0 && getCurrentDuration() >= mMaxMs)
							DesktopRecorder.this.stop(true);
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					// ends with the recording
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getAvailableFileRecordSeconds(String filepath, int encoding, int samplerate, int channels) {
		File dir = new File(filepath).getAbsoluteFile().getParentFile();
		long bytesPerSecond = encoding == IMA_ADPCM_WAV ? (long) samplerate * channels / 2 : (long) samplerate * channels * 2;
		return dir == null || bytesPerSecond <= 0 ? 0 : (int) (dir.getUsableSpace() / bytesPerSecond);
	}

	public synchronized void stop(boolean doTrim) {
		if (!mRecording)
			return;
		int ms = getCurrentDuration();
		mRecording = false;
		mPaused = false;
		mData = wav(ms);
		if (mPath != null) {
			try {
				FileOutputStream out = new FileOutputStream(mPath);
				out.write(mData);
				out.close();
			} catch (IOException e) {
				System.out.println("AUDIO:recorder cannot write " + mPath + ": " + e);
			}
		}
		DesktopAudio.post(EventType.WHAT_RECORDING_STOPPED, 0, 0);
	}

	public void pause() {
		if (mRecording && !mPaused) {
			mRecordedMs = getCurrentDuration();
			mPaused = true;
		}
	}

	public void resume() {
		if (mRecording && mPaused) {
			mPaused = false;
			mStartedAt = System.currentTimeMillis();
		}
	}

	public void abort() {
		mRecording = false;
		mPaused = false;
		mRecordedMs = 0;
	}

	public boolean isRecording() {
		return mRecording;
	}

	public boolean isPaused() {
		return mPaused;
	}

	/**
	 * The level of the input: its peak sample magnitude (0 - 32767, the scale AudioRecordWindow's
	 * level meter reads) over the 20 ms before the current time.
	 */
	public int getRecordMonitorLevel() {
		if (!mRecording || mPaused)
			return 0;
		int at = (int) ((long) getCurrentDuration() * mRate / 1000);
		int peak = 0;
		for (int i = Math.max(0, at - mRate / 50); i <= at; i++)
			peak = Math.max(peak, Math.abs(mSource[i % mSource.length]));
		return peak;
	}

	public void setMaxDuration(int ms) {
		mMaxMs = ms;
	}

	public int getMaxDuration() {
		return mMaxMs;
	}

	/** Recorded time in ms, stopping at the maximum duration. */
	public int getCurrentDuration() {
		int ms = mRecordedMs;
		if (mRecording && !mPaused)
			ms += (int) (System.currentTimeMillis() - mStartedAt);
		return mMaxMs > 0 ? Math.min(ms, mMaxMs) : ms;
	}

	public byte[] getData() {
		return mData;
	}

	int getSampleRate() {
		return mRate;
	}

	/** One second of the input, mono at the given rate: the source file or a 440 Hz tone. */
	private static short[] source(int rate) {
		String path = System.getProperty("danger.audio.record.source");
		if (path != null) {
			try {
				AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
				in = AudioSystem.getAudioInputStream(new AudioFormat(rate, 16, 1, true, false), in);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int r;
				while ((r = in.read(buf)) > 0)
					out.write(buf, 0, r);
				byte[] b = out.toByteArray();
				short[] s = new short[b.length / 2];
				for (int i = 0; i < s.length; i++)
					s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
				if (s.length > 0)
					return s;
			} catch (Exception e) {
				System.out.println("AUDIO:record source " + path + " unusable: " + e);
			}
		}
		short[] s = new short[rate];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) (Math.sin(2 * Math.PI * 440 * i / rate) * 12000);
		return s;
	}

	/** The input for the given time as a WAV file, the source repeated as needed. */
	private byte[] wav(int ms) {
		int frames = (int) ((long) ms * mRate / 1000);
		if (mEncoding == IMA_ADPCM_WAV)
			return imaAdpcm(frames);
		byte[] pcm = new byte[frames * mChannels * 2];
		int k = 0;
		for (int i = 0; i < frames; i++) {
			short v = mSource[i % mSource.length];
			for (int c = 0; c < mChannels; c++) {
				pcm[k++] = (byte) v;
				pcm[k++] = (byte) (v >> 8);
			}
		}
		AudioFormat format = new AudioFormat(mRate, 16, mChannels, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames),
					AudioFileFormat.Type.WAVE, out);
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
	/**
	 * The input for the given number of frames as a WAV file of IMA ADPCM (format 0x11): blocks
	 * of 256 bytes a channel (512 above 11025 Hz, 1024 above 22050 Hz), each a header per channel
	 * (first sample, step index) and then groups of 4 bytes (8 codes, low nibble first) per
	 * channel; a fact chunk holds the frame count.
	 */
	private byte[] imaAdpcm(int frames) {
		int channels = mChannels;
		int blockAlign = (mRate <= 11025 ? 256 : mRate <= 22050 ? 512 : 1024) * channels;
		int perBlock = (blockAlign - 4 * channels) * 2 / channels + 1;
		int blocks = (frames + perBlock - 1) / perBlock;
		byte[] data = new byte[blocks * blockAlign];
		int[][] state = new int[channels][2];
		for (int b = 0; b < blocks; b++) {
			int first = b * perBlock;
			int at = b * blockAlign;
			for (int c = 0; c < channels; c++) {
				int v = sample(first, frames);
				state[c][0] = v;
				data[at++] = (byte) v;
				data[at++] = (byte) (v >> 8);
				data[at++] = (byte) state[c][1];
				data[at++] = 0;
			}
			for (int group = 0; at < (b + 1) * blockAlign; group++) {
				for (int c = 0; c < channels; c++) {
					for (int k = 0; k < 8; k++) {
						int code = encode(state[c], sample(first + 1 + group * 8 + k, frames));
						if (k % 2 == 0)
							data[at] = (byte) code;
						else
							data[at++] |= (byte) (code << 4);
					}
				}
			}
		}
		byte[] wav = new byte[60 + data.length];
		tag(wav, 0, "RIFF");
		ByteArray.writeInt(wav, 4, wav.length - 8);
		tag(wav, 8, "WAVE");
		tag(wav, 12, "fmt ");
		ByteArray.writeInt(wav, 16, 20);
		ByteArray.writeShort(wav, 20, 0x11);
		ByteArray.writeShort(wav, 22, channels);
		ByteArray.writeInt(wav, 24, mRate);
		ByteArray.writeInt(wav, 28, (int) ((long) mRate * blockAlign / perBlock));
		ByteArray.writeShort(wav, 32, blockAlign);
		ByteArray.writeShort(wav, 34, 4);
		ByteArray.writeShort(wav, 36, 2);
		ByteArray.writeShort(wav, 38, perBlock);
		tag(wav, 40, "fact");
		ByteArray.writeInt(wav, 44, 4);
		ByteArray.writeInt(wav, 48, frames);
		tag(wav, 52, "data");
		ByteArray.writeInt(wav, 56, data.length);
		System.arraycopy(data, 0, wav, 60, data.length);
		return wav;
	}

	/** The input sample of a frame, silence past the end. */
	private int sample(int frame, int frames) {
		return frame < frames ? mSource[frame % mSource.length] : 0;
	}

	/** The 4 bit code that brings the channel's predictor nearest the sample; steps the state. */
	private static int encode(int[] state, int sample) {
		int step = DesktopAudio.IMA_STEPS[state[1]];
		int diff = sample - state[0];
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
			if (diff >= step) {
				code |= bit;
				diff -= step;
			}
		}
		DesktopAudio.imaStep(state, code);
		return code;
	}

	private static void tag(byte[] d, int at, String id) {
		for (int i = 0; i < 4; i++)
			d[at + i] = (byte) id.charAt(i);
	}
}
