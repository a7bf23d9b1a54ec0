// Stands in for the device's audio output (speaker, headset): every block the desktop audio engine
// plays comes here. It measures what was played (time, non-silent samples, peak) and, where the
// host has a sound device, also writes the block to a javax.sound.sampled line.
package danger.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioSink {

	private static long sPlayedMicros;
	private static long sNonSilentSamples;
	private static int sPeak;

	private SourceDataLine mLine;
	private final AudioFormat mFormat;

	/** Opens an output of 16 bit signed little-endian PCM; a line only if the host has one. */
	AudioSink(int rate, int channels) {
		mFormat = new AudioFormat(rate, 16, channels, true, false);
		try {
			mLine = AudioSystem.getSourceDataLine(mFormat);
			mLine.open(mFormat);
			mLine.start();
		} catch (Exception e) {
			// no sound device: measured only
			mLine = null;
		}
	}

	/** Plays frames of 16 bit samples; returns true if a device line took them (and paced them). */
	boolean write(short[] samples, int count) {
		int peak = 0;
		int loud = 0;
		for (int i = 0; i < count; i++) {
			int v = Math.abs(samples[i]);
			if (v > 64)
				loud++;
			if (v > peak)
				peak = v;
		}
		synchronized (AudioSink.class) {
			sPlayedMicros += (count / mFormat.getChannels()) * 1000000L / (long) mFormat.getSampleRate();
			sNonSilentSamples += loud;
			if (peak > sPeak)
				sPeak = peak;
		}
		if (mLine == null)
			return false;
		byte[] bytes = new byte[count * 2];
		for (int i = 0; i < count; i++) {
			bytes[2 * i] = (byte) samples[i];
			bytes[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		mLine.write(bytes, 0, bytes.length);
		return true;
	}

	void close() {
		if (mLine != null) {
			mLine.drain();
			mLine.close();
			mLine = null;
		}
	}

	/** Milliseconds of audio played since the last reset, summed over all players. */
	public static synchronized int getPlayedMillis() {
		return (int) (sPlayedMicros / 1000);
	}

	/** Samples louder than the noise floor played since the last reset. */
	public static synchronized long getNonSilentSamples() {
		return sNonSilentSamples;
	}

	/** Largest sample magnitude played since the last reset. */
	public static synchronized int getPeak() {
		return sPeak;
	}

	public static synchronized void reset() {
		sPlayedMicros = 0;
		sNonSilentSamples = 0;
		sPeak = 0;
	}
}
