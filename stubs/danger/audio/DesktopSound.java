// Stands in for the device's Sound player class: samples in memory, loaded through the engine.
package danger.audio;

class DesktopSound extends Sound {

	DesktopSound(int ref) throws AudioException {
		super(ref);
	}

	public boolean loadFromFile(byte[] data) {
		pSetData(data);
		int status = sSimAudio.soundLoadFromFile(mReference, data);
		handleError(status);
		return status == 0;
	}

	/** An empty mono sound of sampleLength samples, for later filling. */
	public boolean loadFromFrequency(int sampleLength, int bitsPerSample, int sampleRate, int format) {
		if (sampleRate < MIN_SAMPLE_RATE || sampleRate > MAX_SAMPLE_RATE || (bitsPerSample != 8 && bitsPerSample != 16))
			return false;
		int status = sSimAudio.soundLoadEmpty(mReference, format, sampleLength * bitsPerSample / 8,
				(int) (sampleLength * 1000L / sampleRate), sampleRate, 1, 0);
		handleError(status);
		return status == 0;
	}

	public boolean loadFromCustom8bit(byte[] data, int loopStart, int loopEnd, int sampleRate, int channels) {
		int status = sSimAudio.soundLoadFromCustom8(mReference, data, data.length, sampleRate, channels, loopStart, loopEnd);
		handleError(status);
		return status == 0;
	}

	public boolean loadFromCustom16bit(short[] data, int loopStart, int loopEnd, int sampleRate, int channels) {
		int status = sSimAudio.soundLoadFromCustom16(mReference, data, data.length, sampleRate, channels, loopStart, loopEnd);
		handleError(status);
		return status == 0;
	}

	/** Loop points are in frames here and in milliseconds in the engine. */
	public boolean setSampleLoopPoints(int startLoopFrames, int endLoopFrames) {
		int status = sSimAudio.soundSetLoopPoints(mReference, framesToMicroseconds(startLoopFrames) / 1000,
				framesToMicroseconds(endLoopFrames) / 1000);
		handleError(status);
		return status == 0;
	}

	public int getSampleStartLoopPoint() {
		return microsecondsToFrames(sSimAudio.soundGetLoopPoints(mReference)[0] * 1000);
	}

	public int getSampleEndLoopPoint() {
		return microsecondsToFrames(sSimAudio.soundGetLoopPoints(mReference)[1] * 1000);
	}

	public int getPlaybackLength() {
		return microsecondsToFrames(sSimAudio.soundGetPlaybackLength(mReference) * 1000);
	}

	public int getPlaybackPosition() {
		return microsecondsToFrames(sSimAudio.soundGetPlaybackPosition(mReference) * 1000);
	}

	public void setPlaybackPosition(int position) {
		handleError(sSimAudio.soundSetPlaybackPosition(mReference, framesToMicroseconds(position) / 1000));
	}

	public void setLoops(int loops) {
		handleError(sSimAudio.soundSetLoops(mReference, loops));
	}

	public void setRate(int sampleRate) {
		handleError(sSimAudio.soundSetRate(mReference, sampleRate));
	}

	public int getRate() {
		return sSimAudio.soundGetRate(mReference);
	}
}
