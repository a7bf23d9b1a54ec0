// Stands in for the device's recorder (microphone and encoder). The desktop has no microphone:
// a recorder takes its input from the WAV/AIFF/AU file named by the system property
// danger.audio.record.source, else from a generated 440 Hz tone, for as long as it records in
// real time, and hands the result over as WAV bytes (or writes them to the file it was given).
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

class DesktopRecorder extends Recorder {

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

	/** Only WAV (Format.Type.WAV) is written. */
	public int start(String filepath, int encoding, int samplerate, int channels) {
		if (mRecording)
			return Errors.HARDWARE_FAILED;
		if (encoding != Format.Type.WAV || samplerate <= 0 || channels < 1 || channels > 2)
			return Errors.HARDWARE_FAILED;
		mPath = filepath;
		mRate = samplerate;
		mChannels = channels;
		mSource = source(samplerate);
		mData = null;
		mRecordedMs = 0;
		mPaused = false;
		mRecording = true;
		mStartedAt = System.currentTimeMillis();
		return Errors.OK;
	}

	public int getAvailableFileRecordSeconds(String filepath, int encoding, int samplerate, int channels) {
		File dir = new File(filepath).getAbsoluteFile().getParentFile();
		long bytesPerSecond = (long) samplerate * channels * 2;
		return dir == null || bytesPerSecond <= 0 ? 0 : (int) (dir.getUsableSpace() / bytesPerSecond);
	}

	public void stop(boolean doTrim) {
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

	/** The level of the input at the current time, 0 - 100. */
	public int getRecordMonitorLevel() {
		if (!mRecording || mPaused)
			return 0;
		int at = (int) ((long) getCurrentDuration() * mRate / 1000 % mSource.length);
		return Math.abs(mSource[at]) * 100 / 32768;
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
}
