// Stands in for the device's AudioManagerImpl: the platform audio routines over the desktop
// engine (DesktopAudio), which makes the sequences, sounds, streams and recorders.
package danger.audio;

class DesktopAudioManager extends AudioManagerImpl {

	private final DesktopAudio mEngine;

	DesktopAudioManager(DesktopAudio engine) {
		mEngine = engine;
	}

	public void initialize() {
		mEngine.init(null);
	}

	public boolean isActive() {
		return mEngine.isActive();
	}

	public boolean isBuiltIn() {
		return true;
	}

	public int getMixerRate() {
		return mEngine.getMixerRate();
	}

	public void setDebugLevel(int level) {
		mEngine.setDebugLevel(level);
	}

	public int getDebugLevel() {
		return mEngine.getDebugLevel();
	}

	/** The desktop has no vibrator. */
	public void vibrate(int ms_on_time) {
	}

	public void playDTMFTone(char digit, int on_time, int off_time, int votk_volume) {
		mEngine.playDTMFTone(digit, on_time, off_time, 1);
	}

	public void playDTMFToneString(String digits, int on_time, int off_time, int votk_volume) {
		mEngine.playDTMFToneString(digits, on_time, off_time, 1);
	}

	public void testToneFrequency(int freq) {
		mEngine.mixerTestToneFrequency(freq);
	}

	public void testTone(boolean httt) {
		mEngine.mixerTestTone(httt);
	}

	/** The engine clock, in microseconds (the sequences' live events are timed on it). */
	public int getTime() {
		return DesktopAudio.now();
	}

	/** AudioManager.setVolume passes the level first, then the class. */
	void setVolume(int volume, int volumeClass) {
		mEngine.setClassVolume(volumeClass, volume);
	}

	int getVolume(int volumeClass) {
		return mEngine.getClassVolume(volumeClass);
	}

	boolean addVolumeClass(int volumeClass) {
		return mEngine.addVolumeClass(volumeClass) == 0;
	}

	boolean removeVolumeClass(int volumeClass) {
		return mEngine.removeVolumeClass(volumeClass) == 0;
	}

	boolean isMediaStreamPlaying(int volumeClass) {
		return mEngine.isMediaStreamPlaying(volumeClass);
	}

	public int getCurrentAudioRoute() {
		return mEngine.getCurrentAudioRoute();
	}

	int getCodecInstalledCount() {
		return mEngine.getCodecInstalledCount();
	}

	String[] getCodecMimeTypesFromIndex(int index) {
		return mEngine.getCodecMimeTypesFromIndex(index);
	}

	/** The Format.Type of the data, Format.Type.UNKNOWN for what cannot be played. */
	int isCodecSupported(byte[] view) {
		return mEngine.getFileType(view);
	}

	String getCodecMimeType(int index) {
		return mEngine.getCodecMimeType(index);
	}

	int findCodecFromMimeType(String mimeType) {
		return mEngine.findCodecFromMimeType(mimeType);
	}

	int[] getCodecSoundProperties(byte[] view) {
		return mEngine.getCodecDecodedProperties(view);
	}

	boolean canTranslate(int source, int destination) {
		return mEngine.canTranslate(source, destination);
	}

	boolean canTranslate(int source, int destination, int bitrate) {
		return mEngine.canTranslateRate(source, destination, bitrate);
	}

	/** AudioManager hands the source type, the data, the target type and the rate through here. */
	int translateStart(int jobId, byte[] inBuffer, int inByteSize, int priority) {
		return mEngine.translateStart(jobId, inBuffer, inByteSize, priority);
	}

	int translateStop() {
		return mEngine.translateStop();
	}

	int translateProgress() {
		return mEngine.translateProgress();
	}

	byte[] translateResult() {
		return mEngine.translateGetData();
	}

	String getMetaTag(String filename, String tag) {
		return mEngine.getMetaTag(filename, tag);
	}

	String getMetaTags(String filename, int mask[]) {
		return mEngine.getMetaTagsByID(filename, mask);
	}

	byte[] getDataForMetaTag(String filename, String tag) {
		return mEngine.getDataForMetaTagName(filename, tag);
	}

	byte[] getDataForMetaTag(String filename, int tag) {
		return mEngine.getDataForMetaTagID(filename, tag);
	}

	public boolean startFrameSnapshot() {
		return mEngine.startFrameSampling() == 0;
	}

	public int getFrameSnapshot(short frameA[], short frameB[]) {
		return mEngine.getFrameSample(frameA, frameB);
	}

	public void stopFrameSnapshot() {
		mEngine.stopFrameSampling();
	}

	/** Each call makes a recorder of its own. */
	public Recorder createRecorder() throws AudioException {
		return new DesktopRecorder();
	}

	public Sequence createSequence(int format) throws AudioException {
		return new DesktopSequence(mEngine.seqNew(0));
	}

	public Sound createSound(int format) throws AudioException {
		return new DesktopSound(mEngine.soundNew(0));
	}

	public Stream createStream(int format) throws AudioException {
		return new DesktopStream(mEngine.streamNew(0));
	}
}
