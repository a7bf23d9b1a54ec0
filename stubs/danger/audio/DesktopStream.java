// Stands in for the device's Stream player class: the engine decodes the whole file (WAV, AIFF,
// AU) and plays it like a sound.
package danger.audio;

class DesktopStream extends Stream {

	DesktopStream(int ref) throws AudioException {
		super(ref);
	}

	public boolean loadFromFile(byte[] data) {
		pSetData(data);
		int status = sSimAudio.streamLoadFromFile(mReference, data);
		handleError(status);
		return status == 0;
	}

	public boolean loadFromFileName(String fname) {
		int status = sSimAudio.streamLoadFromFileName(mReference, fname);
		handleError(status);
		return status == 0;
	}

	public int getPlaybackLength() {
		return microsecondsToFrames(sSimAudio.streamGetPlaybackLength(mReference) * 1000);
	}

	public int getPlaybackPosition() {
		return microsecondsToFrames(sSimAudio.streamGetPlaybackPosition(mReference) * 1000);
	}

	public void setPlaybackPosition(int position) {
		handleError(sSimAudio.streamSetPlaybackPosition(mReference, framesToMicroseconds(position) / 1000));
	}

	public void setLoops(int loops) {
		handleError(sSimAudio.streamSetLoops(mReference, loops));
	}

	public void setRate(int rate) {
		handleError(sSimAudio.streamSetRate(mReference, rate));
	}

	public int getRate() {
		return sSimAudio.streamGetRate(mReference);
	}
}
