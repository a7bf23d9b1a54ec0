package danger.audio;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.media.PlayableMediaException;

import java.io.File;
import java.io.IOException;

/**
 * The Stream class encapsulates a real-time audio stream, that is, a 
 * stream that is rendered immediately heard rather
 * than stored then played out. This can be valuable for interactive applications like games.
 */
public abstract class Stream extends AbstractPlayableAudio {
    static public final int MIN_SAMPLE_RATE  = 1;
    static public final int MAX_SAMPLE_RATE  = 48000;
    static public final int SAMPLE_RATE_8K   = 8000;
    static public final int SAMPLE_RATE_11K  = 11025;
    static public final int SAMPLE_RATE_22K  = 22050;
    static public final int SAMPLE_RATE_44K  = 44100;

    /**
     * The constructor is package-private, so Stream can only be subclassed inside danger.audio.
     */
    Stream(int handle) throws AudioException {
        super(handle);
    }
    public void destroy() {
        super.destroy();
    }

    /**
     * This is a static loader for Stream. This method creates a new Stream, 
     * loads it from a byte buffer, and returns an intialized Stream. 
     * The return value must be saved in application memory, like other Java objects.
     * @param data The byte array to be loaded.
     * @param async A flag indicating whether the Stream should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some Streams can not be 
     * loaded in the background.
     * @return The loaded Stream, or null if it could not be loaded.
     */
    static public Stream load(byte[] data, boolean async) {
        Stream s = null;
        try
        {
            s = AudioManager.createStream(async);
            if(!s.loadFromFile(data))
            {
                // A stream that fails to load is destroyed here, because no caller receives its
                // handle.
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
            // It reaches the caller only after the stream has been released.
            throw e;
        }
        catch(AudioException e)
        {
            // Any other audio failure, including failure to create the stream, results in null.
            if (s != null) s.destroy();
            s=null;
        }
        return s;
    }
    /**
     * This is a static loader for Stream. This method creates a new Stream, 
     * loads it from a byte buffer, and returns an intialized Stream. 
     * The return value must be saved in application memory, like other Java objects.
     * @param data The byte array to be loaded.
     * @return The loaded Stream, or null if it could not be loaded.
     */
    static public Stream load(byte[] data) {
        return load(data, true);
    }
    /**
     * This is a static loader for Stream. This method creates a new Stream, 
     * loads it from a byte buffer, plays the stream, and returns an intialized Stream. 
     * The return value must be saved in application memory, like other Java objects.
     * @param data The byte array to be loaded.
     * @return The loaded Stream, or null if it could not be loaded.
     */
    static public Stream play(byte[] data) {
        Stream s = load(data);
        // Loads in the background and plays with flags 6, which is buzz plus flash LED.
        if (s != null) s.start(0, 6);
        return s;
    }
    /**
     * This is a static loader for Stream. This method creates a new Stream, 
     * loads it from an application resource, and returns an intialized Stream. 
     * Application resources can be embedded using a Preprocessor resource macro.
     * The return value must be saved in application memory, like other Java objects.
     * @param resource_id The zero-based index of the resource in the application.	
     * @param async A flag indicating whether the Stream should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some Streams can not be 
     * loaded in the background.
     * @return The loaded Stream, or null if it could not be loaded.
     */
    static public Stream load(int resource_id, boolean async) {
        Stream s = null;
        try
        {
            s = AudioManager.createStream(async);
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
     * This is a static loader for Stream. This method creates a new Stream, 
     * loads it from an application resource, and returns an intialized Stream. 
     * Application resources can be embedded using a Preprocessor resource macro.
     * The return value must be saved in application memory, like other Java objects.
     * @param resource_id The zero-based index of the resource in the application.
     * @return The loaded Stream, or null if it could not be loaded.
     */
    static public Stream load(int resource_id) {
        return load(resource_id, true);
    }
    /**
	 * This is a static loader for Stream. This method creates a new Stream, 
	 * loads it from an application resource, plays it, and returns an intialized Stream. 
	 * Application resources can be embedded using a Preprocessor resource macro.
	 * The return value must be saved in application memory, like other Java objects.
	 * @param resource_id The zero-based index of the resource in the application.
	 * @return The loaded Stream, or null if it could not be loaded.
	 */
	static public Stream play(int resource_id) {
        // Flags 6 mean buzz plus flash LED.
        return play(resource_id, 6);
    }

    /**
	 * This is a static loader for Stream. This method creates a new Stream, 
	 * loads it from an application resource, plays it, and returns an intialized Stream. 
	 * Application resources can be embedded using a Preprocessor resource macro.
	 * The return value must be saved in application memory, like other Java objects.
	 * @param resource_id The zero-based index of the resource in the application.
	 * @param filterFlags A filter flag indicating how to handle simultaneous requests to play sound.
	 * @return The loaded Stream, or null if it could not be loaded.
	 */
    static public Stream play(int resource_id, int filterFlags) {
        // load(int) always loads in the background.
        Stream s = load(resource_id);
        if (s != null) s.start(0, filterFlags);
        return s;
    }
	/**
	 * This is a static loader for Stream. This method creates a new Stream, 
	 * loads it from a file, and returns an intialized Stream.
	 * The return value must be saved in application memory, like other Java objects.
	 * @param f The File from which to load the Stream.
     * @param async A flag indicating whether the Stream should be loaded in the 
     * background, thus allowing this method to return before the 
     * loading is completed. However, some Streams can not be 
     * loaded in the background.
	 * @return The loaded Stream, or null if it could not be loaded.
	 */
	static public Stream load(File f, boolean async) {
    	Stream s = null;
    	try
		{
    		s = AudioManager.createStream(async);
    		// Unlike Sound.load(File), the file is passed by its canonical path rather than being
    		// read into a byte array here. getCanonicalPath may throw IOException.
    		if(!s.loadFromFileName(f.getCanonicalPath()))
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
    	catch(IOException e)
		{
    		e.printStackTrace();
    		if (s != null) s.destroy();
    		s=null;

		}
        return s;
	}
    /**
     * This is a static loader for Stream. This method creates a new Stream, 
     * loads it from a file, and returns an intialized Stream.
     * The return value must be saved in application memory, like other Java objects.
     * @param f The File from which to load the Stream. 
     * @return The loaded Stream, or null if it could not be loaded.
     */
    static public Stream load(File f) {
        return load(f, true);
    }
    /**
	 * This is a static loader for Stream. This method creates a new Stream, 
	 * loads it from a file, plays the Stream, and returns an intialized Stream.
	 * The return value must be saved in application memory, like other Java objects.
	 * @param f The File from which to load the Stream. 
	 * @return The loaded Stream, or null if it could not be loaded.
	 */
	static public Stream play(File f, boolean async) {
    	Stream s = Stream.load(f, async);
		// Flags 6 mean buzz plus flash LED.
		if (s != null) s.start(0, 6);
        return s;
	}

    /**
	 * This is a static loader for Stream. This method creates a new Stream, 
	 * loads it from a file, plays the Stream, and returns an intialized Stream.
	 * The return value must be saved in application memory, like other Java objects.
	 * @param f The File from which to load the Stream. 
	 * @return The loaded Stream, or null if it could not be loaded.
	 */
	static public Stream play(File f) {
    	return play(f, true);
	}

	/**
	 * This method starts the Stream playing from its beginning at the 
	 * Stream default playback rate. This method just calls start(0, 6).
	 * @see #start
	 * @see #start(int)
	 * @see #start(int,int)
	 * @see #stop
	 * @see #setLoops	 
	 */
    final public void play() {
        // This method is final, so subclasses cannot change this shortcut. It does nothing if no
        // data has been loaded.
        if (isLoaded()) {
            start(0, 6);
        }
    }
    
    /**
	 * This method sets a Stream's internal buffer with data from a byte buffer. 
	 * Formats that are allowed include raw TTL 8-bit, 16-bit PCM data, and 
	 * any valid MPEG audio frame.
	 * @param data Byte array to load into the stream.
	 * @see #loadFromFileName
     * @see #loadFromResource
     */
    abstract public boolean loadFromFile(byte[] data);
    /**
     * Loads by file name; load(File, boolean) uses this.
     */
    abstract public boolean loadFromFileName(String fname);

    /**
     * This method sets a Stream's internal buffer with data from an 
     * application resource byte buffer. Formats that are allowed 
     * include raw TTL 8-bit, 16-bit PCM data, and any valid MPEG 
     * audio frame. Application resources can be embedded using a 
     * Preprocessor resource macro.
     * @param resource_id The resource number to load.
     * @see #loadFromFile
     * @see #loadFromFileName 
     * @see #loadFromResource(int, danger.app.Application)
     * @see #play    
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
     * This method retrieves a Stream's playback length in bits, or, if the 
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
    abstract public int getPlaybackPosition();
    abstract public void setPlaybackPosition(int position);
    /**
     * This method retrieves a Stream's playback length in microseconds.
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
    public void setMicrosecondPosition(int microseconds) {
        // Truncates to whole milliseconds, so 1999 becomes 1.
        setMillisecondPosition(microseconds / 1000);
    }
    /**
     * This method retrieves a Stream's playback position in microseconds.
     * @return The sample audio time in microseconds.
     * @see #getPlaybackLength
     * @see #setMicrosecondPosition
     * @see #setMillisecondPosition
     * @see #getMicrosecondLength
     * @see #setPlaybackPosition
     * @see #getPlaybackPosition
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
	 	// A rate of 0 gives 0 instead of dividing by zero.
	 	if (rate != 0)
	 		ans = (frames * 1000000L) / rate;
	 	return (int)ans;
	 }
	/**
	 * This method converts milliseconds to units of frames.
	 * @param ms The value in milliseconds.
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
     * This method sets a Stream's number of loop repetitions.
     * @param loops The number of loops, or -1 to loop indefinitely.
     */
    abstract public void setLoops(int loops);
    abstract public void setRate(int rate);
    abstract public int getRate();
    /**
   	 * This method starts the Stream playing from its beginning at the 
   	 * Stream default playback rate. This method just calls start().
   	 * @see #start
   	 * @see #start(int)
   	 * @see #start(int,int)
   	 * @see #stop
   	 * @see #setLoops	 
   	 */
    public boolean startDefault()
    {
      // Goes through start(), so buzz and flash are turned off.
      return start();
    }

    /**
  	 * This method starts the Stream playing from its beginning at a default playback rate.
  	 * @param filter The sound flags to play with.
  	 * @see #start()
  	 * @see #start(int)
  	 * @see #start(int,int)
  	 * @see #stop
  	 * @see #setLoops
  	 */
      public boolean startWithFilter(int filter)
      {
		 return start(0, filter);
      }
	/**
	 * This method starts the Stream playing from its beginning at a default playback rate.
	 * @see #start(int)
	 * @see #start(int,int)
	 * @see #stop
	 * @see #setLoops
	 */
	    public boolean start()
	    {
	        // allow override
	        setBuzzFlashEnable(false, false);
	        // The flash-only setting is left as an earlier start(int, int) set it.
	        return start(0);
	    }
    /**
     * This method starts the Stream playing at a default playback rate.
     * @param position The start position in frames.
     * @see #start
     * @see #start()
     * @see #stop
     * @see #setLoops
     */
    public boolean start(int position)
    {
        // Frames are converted to an offset at the current rate. Position 0 always starts at the
        // beginning.
        return startAtOffset(framesToMilliseconds(position));
    }
    /**
     * This method starts the Stream playing at a default playback rate.
     * @param position The start position in frames.
     * @param soundFlags Bit flags: 2 buzz, 4 flash LED, 8 flash only.
     * @see #start
     * @see #start()
     * @see #stop
     * @see #setLoops
     */
    public boolean start(int position, int soundFlags)
    {
        // Only bits 2, 4 and 8 are read here, and all other bits are ignored.
        final boolean buzz = ((soundFlags & 2) != 0);
        final boolean flash = ((soundFlags & 4) != 0);
        final boolean flashOnly = ((soundFlags & 8) != 0);
        setBuzzFlashEnable(buzz, flash);
        setFlashOnlyEnable(flashOnly);
        // The flags are set before starting, so they apply to this playback.
        return start(position);
    }

}
