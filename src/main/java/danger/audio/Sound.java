package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.media.PlayableMediaException;

import java.io.File;

/**
 * Applications may use the Sound class to load, play, and modify custom sounds. 
 * These sounds are typically intended for use in games and other real-time, interaction applications. 
 * Sounds can be loaded from a file name, from preloaded data, from application resources, from 
 * system resources, or from parameters giving the format and sample values. 
 * <p> 
 * The actual audio data in a sound can be manipulated, but it can not be 
 * edited with individual data points-- that is, the getSampleValue() and 
 * setSampleValue() methods are not supported. Files
 * of type raw, au, or wav may be loaded. 
 * Besides the usual operations for preparing or playing all or a portion of a sound, there 
 * are also methods to loop the sound, change the loop points, get information 
 * such as the sample length and playback rate, and changing the amplitude scaling. 
 * <p>
 * Sound creation
 * is expensive and the number of sounds that can be created is limited. The 
 * application user may also try to play a sound that is already used by a native function. 
 * Therefore, applications should manage the number of Sound 
 * objects they use and should destroy them when they are no longer needed. 
 * <p>
 * Most applications would not use this class directly, but would instead 
 * create one of its subclasses for loading and playing multiple sound types. 
 * To load and play all supported sound types
 * use SoundRouter. To load and play only a specific sound type, use
 * one of the subclasses of Sound.
 */
public abstract class Sound extends AbstractPlayableAudio {
    public static final int MIN_SAMPLE_RATE = 1;
    public static final int MAX_SAMPLE_RATE = 48000;
    public static final int SAMPLE_RATE_8K = 8000;
    public static final int SAMPLE_RATE_11K = 11025;
    public static final int SAMPLE_RATE_22K = 22050;
    public static final int SAMPLE_RATE_44K = 44100;
    public static final int MIN_LOOP_SIZE = 20;

    /**
     * The constructor is package-private, so Sound can only be subclassed inside danger.audio.
     */
    Sound(int handle) throws AudioException {
        super(handle);
    }
    public void destroy() {
        super.destroy();
    }

    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from a byte buffer, and returns an intialized Sound. 
     * The return value must be saved in application memory, like other Java objects.
     * @param data A buffer containing the sound data.
     * @param async A flag indicating whether the sound should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some sounds can not be 
     * loaded in the background.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound load(byte[] data, boolean async) {
        Sound s = null;
        try
        {
            s = AudioManager.createSound(async);
            // A sound that fails to load is destroyed here, because no caller receives its handle.
            if(!s.loadFromFile(data))
            {
                s.destroy();
                s = null;
            }
        }
        catch(PlayableMediaException e)
        {
            // make 100% sure the resource gets released
            if (s != null) s.destroy();
            s=null;
            // PlayableMediaException must be unchecked, since this method declares no exceptions.
            // It reaches the caller only after the sound has been released.
            throw e;
        }
        catch(AudioException e)
        {
            // Any other audio failure, including failure to create the sound, results in null.
            if (s != null) s.destroy();
            s=null;
        }
        return s;
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from a byte buffer, and returns an intialized Sound. 
     * The return value must be saved in application memory, like other Java objects.
     * @param data A buffer containing the sound data.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound load(byte[] data) {
        return load(data, true);
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from a byte buffer, plays it, and returns an intialized Sound. 
     * The return value must be saved in application memory, like other Java objects.
     * @param data A buffer containing the sound data.
     * @param async A flag indicating whether the sound should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some sounds can not be 
     * loaded in the background.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound play(byte[] data, boolean async) {
        Sound s = load(data, async);
        // Flags 6 are 2 (buzz) plus 4 (flash LED); see start(int, int).
        if (s != null) s.start(0, 6);
        return s;
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from a byte buffer, plays it, and returns an intialized Sound. 
     * The return value must be saved in application memory, like other Java objects.
     * @param data A buffer containing the sound data.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound play(byte[] data) {
        return play(data, true);
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from an application resource, and returns an intialized Sound. 
     * Application resources can be embedded using a Preprocessor resource macro.
     * The return value must be saved in application memory, like other Java objects.
     * @param resource_id The zero-based index of the resource in the application.	
     * @param async A flag indicating whether the sound should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some sounds can not be 
     * loaded in the background.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound load(int resource_id, boolean async) {
        Sound s = null;
        try
        {
            s = AudioManager.createSound(async);
            // The same cleanup rules apply as in load(byte[], boolean).
            if(!s.loadFromResource(resource_id))
            {
                s.destroy();
                s = null;
            }
        }
        catch(PlayableMediaException e)
        {
            // make 100% sure the resource gets released
            if (s != null) s.destroy();
            s=null;
            throw e;
        }
        catch(AudioException e)
        {
            if (s != null) s.destroy();
            s=null;
        }
        return s;
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from an application resource, and returns an intialized Sound. 
     * Application resources can be embedded using a Preprocessor resource macro.
     * The return value must be saved in application memory, like other Java objects.
     * @param resource_id The zero-based index of the resource in the application.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound load(int resource_id) {
        return load(resource_id, true);
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from an application resource, plays it, and returns an intialized Sound. 
     * Application resources can be embedded using a Preprocessor resource macro.
     * The return value must be saved in application memory, like other Java objects.
     * @param resource_id The zero-based index of the resource in the application.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound play(int resource_id) {
        // Flags 6 mean buzz plus flash LED.
        return play(resource_id, 6);
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from an application resource, plays it, and returns an intialized Sound.
     * Application resources can be embedded using a Preprocessor resource macro.
     * The return value must be saved in application memory, like other Java objects.
     * @param resource_id The zero-based index of the resource in the application.
     * @param filter A filter flag indicating how to handle simultaneous requests to play sound.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound play(int resource_id, int filter) {
        // load(int) always loads in the background.
        Sound s = load(resource_id);
        if (s != null) {s.start(0, filter);}
        return s;
    }
    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from a file, and returns an intialized Sound.
     * The return value must be saved in application memory, like other Java objects.
     * @param f The File from which to load the sound.
     * @param async A flag indicating whether the sound should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some sounds can not be 
     * loaded in the background.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound load(File f, boolean async) {
        return Sound.load(Tools.getFileAsBytes(f), async);
    }

    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from a file, and returns an intialized Sound.
     * The return value must be saved in application memory, like other Java objects.
     * @param f The File from which to load the sound.
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound load(File f) {
        return load(f, true);
    }
	/**
	 * This is a static loader for Sound. This method creates a new Sound, 
	 * loads it from a file, plays it, and returns an intialized Sound.
	 * The return value must be saved in application memory, like other Java objects.
	 * @param f The File from which to load the sound.
     * @param async A flag indicating whether the sound should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some sounds can not be 
     * loaded in the background.
	 * @return The loaded Sound, or null if it could not be loaded.
	 */
	static public Sound play(File f, boolean async) {
		return Sound.play(Tools.getFileAsBytes(f), async);
	}

    /**
     * This is a static loader for Sound. This method creates a new Sound, 
     * loads it from a file, plays it, and returns an intialized Sound.
     * The return value must be saved in application memory, like other Java objects.
     * @param f The File from which to load the sound. 
     * @return The loaded Sound, or null if it could not be loaded.
     */
    static public Sound play(File f) {
        return play(f, true);
    }

    /**
     * This convenience method calls start(0, 6) to begin
     * playing the entire Sound at the default playback rate.
     */
    public void play() {
        // Does nothing if no data has been loaded.
        if (isLoaded()) {
            start(0, 6);
        }
    }

	/**
	 * This method gets the sound data itself.
	 * @return Copy of the sound data.
	 * @see #loadFromFile
	 */
	public byte[] getData() {
		return super.pGetData(); 
	}

    /**
     * This method loads a sound from a byte buffer. 
     * Formats that are allowed include raw PCM data and containers,
     * such as .au and .wav.
     * @param data A buffer containing the sound data.
     * @return true if the sound was loaded
     * @see danger.audio.Sound#loadFromResource
     * @see danger.audio.Sound#loadFromFrequency
     * @see danger.audio.Sound#loadFromCustom8bit
     * @see danger.audio.Sound#loadFromCustom16bit            
     */
    abstract public boolean loadFromFile(byte[] data);

    /**
     * This method loads application resources from a byte buffer. 
     * Typically this is a .au, .wav, or .raw file resource, though resource 
     * formats depend on what format data and how it is shipped. 
     * Application resources can be embedded using a Preprocessor resource macro.
     * @param resource_id The resource number to load.
     * @return true if the sound was loaded
     * @see danger.audio.Sound#loadFromResource(int, danger.app.Application)
     * @see danger.audio.Sound#loadFromFile
     * @see danger.audio.Sound#loadFromFrequency
     * @see danger.audio.Sound#loadFromCustom16bit
     * @see danger.audio.Sound#loadFromCustom8bit         
     */
    public boolean loadFromResource(int resource_id) {
        // With no current application, the lookup goes straight to system resources.
        return loadFromResource(resource_id, Application.getCurrentApp());
    }
    public boolean loadFromResource(int resource_id, Application app) {
        byte[] data;
        Resource resource = null;

        // resource type 3 holds sounds
        if(app!=null) resource = app.getResource(ResourceDatabase.RSRC_SOUND, resource_id);
        // If the application has no such resource, a system resource with the same id is used.
        if(resource==null) resource = ResourceDatabase.getSysResource(ResourceDatabase.RSRC_SOUND, resource_id);
        if(resource!=null) {
            int size = resource.getSize();
            // An empty resource yields false without calling loadFromFile.
            if(size!=0) {
                data = new byte[size];
                if(data!=null) {
                    resource.getBytes(data,0, size);
                    resource = null;
                    return loadFromFile(data);
                }
            }
        }

        return false;
    }
    /**
     * This method creates a monophonic sound with the specified attributes, 
     * and uninitialized sample data.
     * @param sampleLength The number of samples in the sound.
     * @param bitsPerSample The number of bits per sample. 8-bit and 16-bit sounds are supported.
     * @param sampleRate The number of samples per second. Values in the range 1 to MAX_SAMPLE_RATE (48000) are allowed. CD quality (44K) is also supported.
     * @param format One of the following:
     * UNSIGNED_LINEAR_PCM = 1,
     * LINEAR_PCM = 2,
     * ULAW_PCM = 3,
     * ALAW_PCM = 4,
     * LINEAR_PCM_BE = 5.
     * @return true or false
     * @see #loadFromFile
     * @see #loadFromCustom8bit
     * @see #loadFromCustom16bit   
     */
    abstract public boolean loadFromFrequency(int sampleLength, int bitsPerSample, int sampleRate, int format);
    /**
     * This method loads an 8-bit sound from raw 8-bit data. 
     * The sound is loaded with a specified sample rate and number of channels.
     * @param data The buffer with sample data, in PCM format.
     * @param loopStart Start loop point.
     * @param loopEnd End loop point.
     * @param sampleRate Sample rate in Hz. 
     * @param channels The number of channels.
     * @return true or false
     * @see #loadFromFile
     * @see #loadFromCustom16bit
     * @see #loadFromFrequency  
     */
    abstract public boolean loadFromCustom8bit(byte[] data, int loopStart, int loopEnd, int sampleRate, int channels);
    /**
     * This method loads a 16-bit sound from raw 16-bit data. 
     * The sound is loaded with a specified sample rate and number of channels.
     * @param data The buffer with sample data, in PCM format.
     * @param loopStart Start loop point.
     * @param loopEnd End loop point.
     * @param sampleRate Sample rate in Hz. 
     * @param channels The number of channels.
     * @return true or false
     * @see #loadFromFile
     * @see #loadFromCustom8bit
     * @see #loadFromFrequency  
     */
    abstract public boolean loadFromCustom16bit(short[] data, int loopStart, int loopEnd, int sampleRate, int channels);
    /**
     * This method sets a sound's loop points. This loop point determines where 
     * a sound loops back to when the sound is done playing. By default, the loop points are 
     * set to 0 and the sound's duration. Thus, when the sound plays it will loop back to the start.
     * The specified loop points must lie within the duration of the sound.
     * @param startLoopFrames Start loop point.
     * @param endLoopFrames End loop point.
     * @return true or false 
     * @see #getSampleStartLoopPoint
     * @see #getSampleEndLoopPoint
     * @see #setMillisecondPosition
     * @see #setMicrosecondPosition 
     * @see #setPlaybackPosition
     */
    abstract public boolean setSampleLoopPoints(int startLoopFrames, int endLoopFrames);
    /**
     * This method gets a sound's start loop point.
     * The loop point determines where a sound loops back to when the sound is done playing.
     * @return The start loop point value, if any. 
     * @see #setSampleLoopPoints	
     * @see #getSampleEndLoopPoint 
     * @see #getMillisecondPosition
     * @see #getMillisecondLength 
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #getPlaybackLength	
     * @see #getPlaybackPosition           
     */
    abstract public int getSampleStartLoopPoint();

    /**
     * This method gets a sound's end loop point.
     * The loop point determines where a sound loops back to when the sound is done playing.
     * @return The end loop point value, if any.  
     * @see #setSampleLoopPoints	
     * @see #getSampleStartLoopPoint 
     * @see #getMillisecondPosition
     * @see #getMillisecondLength 
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #getPlaybackLength	
     * @see #getPlaybackPosition
     */
    abstract public int getSampleEndLoopPoint();
    /**
     * This method retrieves a sound's playback length in bits, or, if the 
     * number of bits is not evenly divisible by the number of channels, in bytes.
     * @return The playback length in bits, or in bytes if the number of bits is not evenly divisible by the number of channels.	
     * @see #getPlaybackPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #setPlaybackPosition 
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     * @see #getMillisecondPosition
     */
    abstract public int getPlaybackLength();
    /**
     * This method retrieves a sound's playback position in units of frames, 
     * or bytes if the value is not evenly divisible by either channels or bits per sample.
     * Note that since bits are not fully supported yet, units of bytes are not supported, so the value returned is not correct when this is the case.
     * @return The playback position in frames (bits), or in bytes if the
     value is not evenly divisible by either channels or bits per sample.				 
     * @see #getPlaybackLength
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #setPlaybackPosition  	 
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     * @see #getMillisecondPosition	 
     */
    abstract public int getPlaybackPosition();
    /**
     * This method sets a sound's playback position in units of frames.
     * Note that since bits are not fully supported yet, units of bytes are not supported, so the value entered is not correct when this is the case.
     * If the playback  is running, then the audio playback simply steps, with a consequent click. 
     * @param position The playback position in frames (bits), or in bytes if the
     value is not evenly divisible by either channels or bits per sample.  
     * @see #getPlaybackLength
     * @see #getPlaybackPosition  	 
     * @see #getMicrosecondLength
     * @see #setMicrosecondPosition
     * @see #getMicrosecondPosition	
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     * @see #getPlaybackPosition
     */
    abstract public void setPlaybackPosition(int position);
    /**
     * This method retrieves a sound's playback length in microseconds.
     * @return The sampled audio length in microseconds.
     * @see #getPlaybackLength
     * @see #getPlaybackPosition
     * @see #setPlaybackPosition
     * @see #setMicrosecondPosition
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     * @see #getMillisecondPosition
     */
    public int getMicrosecondLength() {
        // Precision is whole milliseconds, and the int result holds lengths only up to 2147483 ms.
        return getMillisecondLength() * 1000;
    }
    /**
     * This method sets a sound's playback position in microseconds.
     * If the playback is running, then the audio playback simply steps, with a consequent click.
     * @param microseconds The position (time) value in microseconds.
     * @see #getPlaybackLength
     * @see #getPlaybackPosition
     * @see #setPlaybackPosition
     * @see #getMicrosecondLength
     * @see #setMillisecondPosition()
     * @see #getMillisecondLength
     * @see #getMillisecondPosition
     */
    public void setMicrosecondPosition(int microseconds) {
        // Truncates to whole milliseconds, so 1999 becomes 1.
        setMillisecondPosition(microseconds / 1000);
    }
    /**
     * This method retrieves a sound's playback position in microseconds.
     * @return The sample audio time in microseconds.
     * @see #getPlaybackLength
     * @see #getPlaybackPosition
     * @see #setPlaybackPosition
     * @see #getMicrosecondLength
     * @see #setMicrosecondPosition
     * @see #setMillisecondPosition
     * @see #getMillisecondLength
     * @see #getMillisecondPosition
     */
    public int getMicrosecondPosition() {
        return getMillisecondPosition() * 1000;
    }
    /**
     * This method converts microseconds to units of frames.
     * @param microseconds The value in microseconds.
     * @return The value in frames.
     * @see #getPlaybackLength
     * @see #getPlaybackPosition
     * @see #setPlaybackPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #setMicrosecondPosition 
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     * @see #getMillisecondPosition
     */
    public int microsecondsToFrames(int microseconds) {
        // Multiplies in long before dividing so large positions do not overflow. For example,
        // 2000000 µs at 44100 Hz gives 88200 frames.
        return (int)(((long)microseconds * getRate() ) / 1000000);
    }
    /**
     * This method converts frames to microseconds.
     * @param frames The value in frames.
     * @return The value in microseconds.
     * @see #getPlaybackLength
     * @see #getPlaybackPosition
     * @see #setPlaybackPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #setMicrosecondPosition 
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     * @see #getMillisecondPosition
     */
    public int framesToMicroseconds(int frames) {
        int rate = getRate ();
        long ans = 0;
        // A rate of 0 gives 0 instead of dividing by zero. For example, 44100 frames at 44100 Hz
        // gives 1000000 µs.
        if (rate != 0)
            ans = (frames * 1000000L) / rate;
        return (int)ans;
    }
	/**
	 * This method converts milliseconds to units of frames.
	 * @param ms 	The value in milliseconds.
	 * @return The value in frames.
	 * @see #getPlaybackLength
	 * @see #getPlaybackPosition
	 * @see #setPlaybackPosition
	 * @see #getMicrosecondLength
	 * @see #getMicrosecondPosition
	 * @see #setMicrosecondPosition
	 * @see #getMillisecondLength
	 * @see #setMillisecondPosition
	 * @see #getMillisecondPosition
	 */
	 public int millisecondsToFrames(int ms) {
	 	return (int)(((long)ms * getRate() ) / 1000);
	 }
    /**
     * This method converts frames to milliseconds.
     * @param frames The value in frames.
     * @return The value in milliseconds.
     * @see #getPlaybackLength
     * @see #getPlaybackPosition
     * @see #setPlaybackPosition
     * @see #getMicrosecondLength
     * @see #getMicrosecondPosition
     * @see #setMicrosecondPosition 
     * @see #getMillisecondLength
     * @see #setMillisecondPosition
     * @see #getMillisecondPosition	
     */
	 public int framesToMilliseconds(int frames) {
		 int rate = getRate ();
		 long ans = 0;
		 // A rate of 0 gives 0 instead of dividing by zero.
		 if (rate != 0)
			 ans = (frames * 1000L) / rate;
		 return (int)ans;
	 }
    /**
     * This method sets a sound's number of loop repetitions. Note that some 
     * sound formats do not allow looping, and in this case the behavior of this 
     * method is undefined.
     * @param loops The number of loops, or -1 to loop indefinitely.
     * @see #setSampleLoopPoints
     */
    abstract public void setLoops(int loops);
    /**
     * This method sets the sample rate at which the sound plays.
     * @param sampleRate The number of samples per second. Values in the range 1 to MAX_SAMPLE_RATE (48000) are allowed. CD quality is also supported.
     * @see #getRate
     * @see #setPlaybackPosition
     * @see #setMicrosecondPosition
     */		
    abstract public void setRate(int sampleRate);
    /**
     * This method gets the sample rate at which the sound plays.
     * @return The number of samples per second. Values in the range 1 to MAX_SAMPLE_RATE (48000) are allowed. CD quality is also supported.
     * @see #setRate
     * @see #setPlaybackPosition
     * @see #setMicrosecondPosition
     */
    abstract public int getRate();
    /**
     * This convenience method calls start(0, filterFlags) to begin
     * playing the entire Sound with the given flags.
     * @see #start(int)
     * @see #start(int,int)
     * @see #stop
	 * @see #setLoops
     * @see #setSampleLoopPoints
     */

    public boolean startWithFilter(int filterFlags)
    {
       return start(0, filterFlags);
    }

    /**
     * Goes through start(), so buzz and flash are turned off.
     */
    public boolean startDefault()
    {
      return start();
    }
	/**
	 * This convenience method turns off buzzing and flashing and calls start(0)
	 * to begin playing the entire Sound at the default playback rate.
	 * @see #start(int)
	 * @see #start(int,int)
	 * @see #stop
	 * @see #setLoops
	 * @see #setSampleLoopPoints
	 */
    public boolean start()
    {
        // allow override
        setBuzzFlashEnable(false, false);
        // The flash-only setting is left as an earlier start(int, int) set it.
        return start(0);
    }
    /**
     * This method plays all or part of a sound. By default, the Sound plays from 
     * its beginning at its default sample rate.
     * @param position The start position in frames. 
     * @see #start
     * @see #start(int, int)
     * @see #stop
     * @see #setLoops
     * @see #setSampleLoopPoints
     * @see #setPlaybackPosition
     * @see #setMicrosecondPosition
     */
    public boolean start(int position)
    {
        // Frames are converted to an offset at the current rate. Position 0 always starts at the
        // beginning, whatever the rate.
        return startAtOffset(framesToMilliseconds(position));
    }
    /**
     * This method plays all or part of a sound. By default, the Sound plays from 
     * its beginning at its default sample rate.
     * @param position The start position in frames. 
     * @param soundFlags Bit flags as defined here:
     *   2 buzz,
     *   4 flash LED,
     *   8 flash only
     * @see #start
     * @see #start()
     * @see #stop
     * @see #setLoops
     * @see #setSampleLoopPoints
     * @see #setPlaybackPosition
     * @see #setMicrosecondPosition
     */
    public boolean start(int position, int soundFlags)
    {
        // Only bits 2, 4 and 8 are read here, and all other bits are ignored. For 6, buzz and
        // flash are on and flash-only is off.
        boolean buzz = ((soundFlags & 2) != 0);
        boolean flash = ((soundFlags & 4) != 0);
        boolean flashOnly = ((soundFlags & 8) != 0);
        setBuzzFlashEnable(buzz, flash);
        setFlashOnlyEnable(flashOnly);
        // The flags are set before starting, so they apply to this playback.
        return start(position);
    }
}
