package danger.audio;

/**
 * Abstract declarations of the platform audio routines.
 */
/*package*/ abstract class AudioManagerImpl
{
    /**
     * Initialize the audio system.
     */
    public abstract void initialize ();

    /**
     * Returns true if the Audio subsystem is currently active
     */
    public abstract boolean isActive ();

    /**
     * Returns true if the audio system is compiled in (as opposed to
     * loaded explicitly.)
     */
    public abstract boolean isBuiltIn ();

    /**
     * Returns the audio mixer's sample rate in Hz.
     */
    public abstract int getMixerRate ();
    
    /**
     * Set the debug level to zero to disable debugging messages or a larger number to enable diagnostic messages.
     */
    public abstract void setDebugLevel (int level);
    
    /**
     * Returns the current debug level.
     */
    public abstract int getDebugLevel ();
    
    /**
     * Enable or disable the vibrator.
     * 
     * @param ms_on_time milliseconds to turn the vibrator on. # >= 0 enable vibrator for a time # < 0 disable vibrator
     */
    public abstract void vibrate (int ms_on_time);
    
    /**
     * Play a DTMF tone.
     * 
     * @param digit the digit to play.
     *            <p>
     *            <ul>
     *            <li>'0'..'9' = the numbers</li>
     *            <li>'*' = star</li>
     *            <li>'#' = pounds (sharp)</li>
     *            <li>'A'..'D' = tones for military applications</li>
     *            </ul>
     * @param on_time how long the tone is played in ms.
     * @param off_time how long the tone is silent. This time is used when another tone is played to compute the pause between
     *            the two digits.
     * @param votk_volume the playback volume.
     */
    public abstract void playDTMFTone (
        char digit, int on_time, int off_time, int votk_volume);
    
    /**
     * Play a string of DTMF digits.
     * 
     * @param digits
     * @param on_time
     * @param off_time
     * @param votk_volume
     * @see #playDTMFTone
     */
    public abstract void playDTMFToneString (
        String digits, int on_time, int off_time, int votk_volume);
    
    /**
     * Test a tone generator by sending to the current audio route's sink a tone of a given frequency.
     * 
     * @param freq the tone's frequency in Hz to generate.
     */
    public abstract void testToneFrequency (int freq);
    
    /**
     * Send a test tone to the current audio sink.
     */
    public abstract void testTone (boolean on);
    
    /**
     * Get the system time.
     * 
     * @return the system time in milliseconds.
     */
    public abstract int getTime ();

    /**
     * mediaClass selects a volume class such as those given volumes in Default.Volume. The range
     * of volume is defined by the implementation.
     */
    abstract void setVolume(int mediaClass, int volume);
    abstract int getVolume(int mediaClass);
    /**
     * The boolean result reports whether the class was added. Callers should not assume that
     * adding twice succeeds.
     */
    abstract boolean addVolumeClass(int mediaClass);
    abstract boolean removeVolumeClass(int mediaClass);
    abstract boolean isMediaStreamPlaying(int mediaClass);

    /**
     * Returns the current audio route.
     */
    public abstract int getCurrentAudioRoute();

    // ------------------------------------------------------------------------------
    // Codec (translation)
    abstract int getCodecInstalledCount();
    /**
     * index must be below getCodecInstalledCount().
     */
    abstract String[] getCodecMimeTypesFromIndex ( int index );
    /**
     * view holds the encoded audio bytes, and the int result comes from the implementation rather
     * than a plain true or false.
     */
    abstract int isCodecSupported(byte[] view);
    abstract String getCodecMimeType(int index);
    abstract int findCodecFromMimeType(String mimeType);
    abstract int[] getCodecSoundProperties(byte[] view);
    abstract boolean canTranslate(int source, int destination);
    /**
     * This overload also limits the result to the given bitrate.
     */
    abstract boolean canTranslate(int source, int destination, int bitrate);
    /**
     * Only one translation is tracked through translateStop, translateProgress and
     * translateResult. None of them take a job ID.
     */
    abstract int translateStart(int jobId, byte[] inBuffer, int inByteSize, int priority);
    abstract int translateStop();
    abstract int translateProgress();
    /**
     * Call this after translateProgress shows the job is done.
     */
    abstract byte[] translateResult();

    // ------------------------------------------------------------------------------
    // Meta Tag Reader
    abstract String getMetaTag( String filename, String tag );
    /**
     * mask selects which tags are returned together in one string.
     */
    abstract String getMetaTags( String filename, int mask[] );
    abstract byte[] getDataForMetaTag( String filename, String tag ); 
    abstract byte[] getDataForMetaTag( String filename, int tag );

    //	-----------------------------------------------------------------------
    // frame snapshot API
    public abstract boolean startFrameSnapshot();
    /**
     * Both arrays receive one frame each. Call only between startFrameSnapshot and
     * stopFrameSnapshot.
     */
    public abstract int getFrameSnapshot( short frameA[], short frameB[]);
    public abstract void stopFrameSnapshot();
    
    // ------------------------------------------------------------------------------
    // These methods create the audio objects that actually render audio.
    public abstract Recorder	createRecorder() throws AudioException;
    public abstract Sequence	createSequence(int format) throws AudioException;
    public abstract Sound		createSound(int format) throws AudioException;
    public abstract Stream		createStream(int format) throws AudioException;
    
}
