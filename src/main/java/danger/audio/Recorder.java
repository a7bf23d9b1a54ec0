package danger.audio;

import java.io.File;
import java.io.IOException;

public abstract class Recorder
{

    /** Return codes
     */ 
    public interface Errors 
    {
        public static final int OK = 0;
        public static final int HARDWARE_FAILED = -1;
        public static final int OUT_OF_MEMORY = -2;
        public static final int ON_PHONE = -3;
        public static final int IO_FAILED = -4;
        public static final int INPUT_OVERFLOW = -5;
        public static final int OUTPUT_OVERFLOW = -6;
    }    

    public final static boolean TRIM        = true;     ///<! for stop operation
    public final static boolean NO_TRIM     = false;     ///<! for stop operation

    public final static int DEFAULT_MAX_RECORD_TIME = 20000; 

    public abstract void destroy();

    /**
     * Start recording to memory with default parameters.
     * @return Errors.OK if successful
     */
    public int start() { 
        // The memory defaults are encoding 3, 8000 Hz and one channel.
        return start(3, 8000, 1); 
    }
    
    /**
    * Start recording to file.
    * @return Errors.OK if successful
     */
    public int start(File file) { 
        try {
            // The file defaults are encoding 2, 22050 Hz and one channel. The canonical path is
            // passed on; an IOException while resolving it is reported as IO_FAILED.
            return start(file.getCanonicalPath(), 2, 22050, 1);
        } catch (IOException x) { 
            x.printStackTrace();
            return Errors.IO_FAILED;     
        }
    }
    
    /**
     * Start recording to memory with given parameters.
     * @param encoding the encoding type
     * @param samplerate supported samplerates depend on representation
     * @param channels amount of channels of audio
     * @return Errors.OK if successful
     */
    public abstract int start(int encoding, int samplerate, int channels);
    
    /**
     * Estimates maximum seconds available for given parameters. 
     * A false estimate can result in an Errors.IO_FAILED error later.
     */
    public abstract int getAvailableFileRecordSeconds(String filepath, 
        int encoding, int samplerate, int channels);
        
    /**
     * Starts recording to file. 
     *
     * @param filepath full path of file.
     * @param encoding the encoding type
     * @param samplerate the sample rate of data
     * @param channels the number of channels in data
     * @returns 0 if successful, a negative error code if failure.
     */
    public abstract int start(String filepath, int encoding, int samplerate, int channels);
    
    /**
     * Stop recording and end any encoding, trimming pending segments.
     */
    public void stop (){
        // The plain stop trims pending segments; use stop(false) to keep them.
        stop(true);
    }
    
    /**
     * Stop recording and end any encoding.
     * @param doTrim true to trim pending sessions for same encoding parameters.
     */
    public abstract void stop(boolean doTrim); // optional trim
    
    /**
     * Pause recording/encoding.
     */
    public abstract void pause();
    
    /**
     * Resume recording after a pause.
     */
    public abstract void resume();
    
    /**
    * Uncommon stop recording/encoding. Only for special purpose/techniques. Use only
    * if explicitly instructed to do so.
    */
    public abstract void abort();
    
    /**
     * Check if currently recording.
     */
    public abstract boolean isRecording();
    
    /**
     * Check if currently paused.
     */
    public abstract boolean isPaused();

    /**
     * Get the recorder monitor value.
     */
    public abstract int getRecordMonitorLevel();

    /**
     *  Set the maximum allowed record time.
     */
    public abstract void setMaxDuration(int ms);

    /**
     *  Get the maximum allowed record time.
     */
    public abstract int getMaxDuration();
    /**
     *  Get the current duration of the recorded data.
     */
    public abstract int getCurrentDuration();
    /**
     *  Get data if recording to memory.
     */
    public abstract byte[] getData();
};//end
