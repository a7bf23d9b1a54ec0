/*
 * Declares the backend that the video player classes call with an integer handle. It covers
 * lifecycle and debug settings, playback and marker control, the flash and buzz flags, position
 * callbacks, video surface settings, loading from memory or a path, and codec lookup. Many
 * operations return an int status instead of throwing.
 */
package danger.video;

import danger.ui.Bitmap;
import danger.ui.Pen;

/**
 * Video simulator interface.
 *
 * @hide
 */
interface JVideo
{
	/**
	 * Status value for success.
	 */
	static final int NO_ERR = 0;

	int init();
   int destroy();
   boolean isActive();
   
   int setDebugLevel(int level);
   int getDebugLevel();
   
   int cleanup(int ref);
   int dispose(int ref);  
   int getAudioHandle(int ref);
    
   /* Playback calls. */
   int getUniqueID(int ref);
   int getFileType(int ref);
   int getMillisecondLength(int ref);
   int setPriority(int ref, int level);
   int getPriority(int ref);
   boolean isLoaded(int ref);
   /**
    * The flash flag comes before the buzz flag, both here and in setFlashBuzzStatus.
    */
   int setFlashBuzzEnable(int ref, boolean flashOn, boolean buzzOn);
   int setFlashBuzzStatus(int ref, boolean flashOn, boolean buzzOn);
   /**
    * ms is the start offset in milliseconds.
    */
   int start(int ref, int ms);
   int pause(int ref);
   int resume(int ref);
   boolean isPaused(int ref);
   int stop(int ref);
   boolean isPlaying(int ref);
   boolean isDone(int ref);
   int setMillisecondPosition(int ref, int ms);
   int getMillisecondPosition(int ref);
   int enableLooping(int ref, boolean flag);
   boolean isLoopingEnabled(int ref);
   int setLoopCount(int ref, int c);
   int getLoopCount(int ref);
   int getCurrentLoopNumber(int ref);
   int getMarkerCount(int ref);
   /**
    * i is a marker index; the result is the id that the other marker calls take.
    */
   int getMarkerID(int ref, int i);
   String getMarkerName(int ref, int id);
   int getMarkerPosition(int ref, int id);
   int setPositionToMarker(int ref, int id);
   
   /**
    * pos is a time in milliseconds, the same value AbstractPlayableVideo uses as the key for its
    * position events.
    */
   int setPositionCallback(int ref, int pos);
   int removePositionCallback(int ref, int pos);
   
   int setPlaybackRate(int ref, int rate);
   int getPlaybackRate(int ref);

   // Pitch shift
   int setTransposeInterval( int ref, int interval );

   // Pitch shift
   int getTransposeInterval( int ref );
   
/* Video-specific calls. */
    int vidNew();
    /**
     * Loads media into an existing handle from a byte array; vidLoadFromPath does the same from a
     * path.
     */
    int vidLoadFromMemory(int _ref_, byte[] data);
    int vidLoadFromPath(int ref, String path);

    int vidGetEncodedHeight(int ref);
    int vidGetEncodedWidth(int ref);
    int vidGetEncodedFPS(int ref);
    int vidGetEncodedBitrate(int ref);
    int vidGetPlayingFPS(int ref);
    boolean vidGetScaleToFit(int _ref_);
    void vidSetScaleToFit(int _ref_, boolean f);
    boolean vidHasVideo(int _ref_);
    void vidSetPen(int _ref_, Pen p);
    /**
     * AbstractPlayableVideo passes the view's left, top, right and bottom edges in these four
     * slots.
     */
    void vidSetViewRect(int _ref_, int x, int y, int w, int h);
    void vidSetOverlay(int _ref_, Bitmap vidOverlay,int vidOverlayX, int vidOverlayY,int vidOverlayAlpha);
    void vidEnableOverlay(int _ref_, boolean enableOverlay);
    boolean vidIsOverlayEnabled(int _ref_);
 
    /**
     * Overload of getFileType that takes raw bytes instead of a handle.
     */
    int getFileType(byte data[]);

    // Codec queries
    int getCodecInstalledCount();
    String getCodecMimeType(int i);
    String[] getCodecMimeTypesFromIndex(int codecIndex);
    int findCodecFromMimeType(String mimeType);

}
