/*
 * Acts as a static front end over one installed VideoManagerImpl: most queries forward to it and
 * return fixed defaults until installImpl has set it. The load and play helpers create a Video,
 * optionally turn on runtime exceptions, load from a file path or bytes, and destroy the Video
 * again whenever loading fails. Video events enter through eventVideo. It fans each event out
 * first to the registered listeners, then to the registered video objects, which match it against
 * their own unique ID. Both registries are shared static lists, and every add, remove and dispatch
 * synchronizes on the list object itself.
 */
package danger.video;

import danger.app.Event;
import danger.app.Listener;
import danger.media.PlayableMediaException;
import danger.media.UnsupportedFormatException;
import danger.system.Preferences;
import danger.ui.View;
import danger.util.SimpleWeakList;

import java.io.File;

/**
 * <P>
 * The static services that manage generic Video and associated Views.
 * </P>
 * <P>
 * Use the static methods to load {@link PlayableVideo} objects. 
 * The static method {@link #load} creates and returns an instance of {@link Video} 
 * (a {@link PlayableVideo} subclass).
 * </P>
 *
 * @see PlayableVideo
 */
public class VideoManager
{

    /**
     * Bit in the options argument of the load(…, int options) methods. When it is set, runtime
     * exceptions are enabled on the new video, and load(byte[], int) also throws
     * UnsupportedFormatException when loading fails.
     */
    public static final int ENABLE_RUNTIME_EXCEPTIONS =        1;

    /**
     * Debug levels are bit flags OR-ed into one int. For example, a level of 34 (DEBUG_SYSTEM |
     * DEBUG_VIDEO) includes 2 and 32 but not 16. DEBUG_NONE as a message level means "print
     * whenever any debugging is on".
     */
    public final static int DEBUG_NONE =                       0;
    public final static int DEBUG_GENERAL =                    1;
    public final static int DEBUG_SYSTEM =                     2;
    final static int DEBUG_SYSTEM_POWER =                      4;
    final static int DEBUG_SYSTEM_ROUTE =                      8;
    public final static int DEBUG_PLAYABLE =                   16;
    public final static int DEBUG_VIDEO =                      32;
    
    /**
     * <P>
     * The installed implementation.
     * </P>     
     * 
     * @see #installImpl
     */
    private static VideoManagerImpl sImpl;

    /**
     * <P>
     * Install an implementation, and start it up for use
     * if the implementation is builtin.
     * </P>
     * 
     * @param videoManagerImpl The implementation to install
     */
    public static void installImpl(final VideoManagerImpl videoManagerImpl)
    {
        // The implementation is replaced unconditionally, but it is only initialized when it
        // reports itself as built in.
        sImpl = videoManagerImpl;
        
        // Initialize if available code built-in only
        if (isBuiltIn())
        {   
            System.out.println("\nVIDEO:Configuring...");

            System.out.println("VIDEO:OKAY" +
                               "\n");
            
            // Passes store=false so the level just read from preferences is applied to the
            // implementation without being written back.
            setDebugLevel(Preferences.getIntValue("video_debug_level", DEBUG_NONE), false);
            sImpl.initialize();
        }
    }

    /**
     * Register the video services.  
     */
    public static void initializeFromSysApp()
    {
        VideoServices.register();
    }
    
    /**
     * Reports false until an implementation has been installed.
     */
    public static boolean isActive()
    {
        if (sImpl != null) {
            return sImpl.isActive();
        }
        else {
            return false;
        }
    }

    public static boolean isBuiltIn()
    {
        if (sImpl != null) {
            return sImpl.isBuiltIn();
        }
        else {
            return false;
        }
    }

    /**
     * Always forwards the level to the implementation when one is installed; only persists it to
     * preferences when store is true.
     */
    private static void setDebugLevel(int level, boolean store)
    {
        if (sImpl != null) {
            sImpl.setDebugLevel(level);
        }
        if (store) {
            Preferences.setIntValue("video_debug_level", level);
        }
    }
    
    public static void setDebugLevel(int level)
    {
        setDebugLevel(level, true);
    }
    
    public static int getDebugLevel()
    {
        if (sImpl != null) {
            return sImpl.getDebugLevel();
        }
        else {
            return DEBUG_NONE;
        }
    }

    /**
     * DEBUG_GENERAL matches any nonzero level, while other flags need every one of their bits set.
     * For example, with level 32, DEBUG_GENERAL gives true and DEBUG_SYSTEM (2) gives false. With
     * no implementation installed, the result is always false.
     */
    public static boolean includesDebugLevel(int level)
    {
        if (sImpl != null) {
            int debugLevel = sImpl.getDebugLevel();
            if (level == DEBUG_GENERAL) {
                return debugLevel > DEBUG_NONE;
            }
            return (debugLevel & level) == level;
        }
        else {
            return false;
        }
    }

    /**
     * Creating a Video allocates a backend video handle in its constructor; a VideoException there
     * propagates to the caller.
     */
    public static Video createVideo() throws VideoException
    {
        return new Video();
    }

    public static Video createVideo(View mView) throws VideoException
    {
        return new Video(mView);
    }
    
    /**
     * Any Throwable is swallowed, including the ClassCastException raised for a PlayableVideo that
     * is not an AbstractPlayableVideo, so such videos are silently left unchanged.
     */
    public static void enableRuntimeExceptions(PlayableVideo mVideo, boolean enable) 
    {
        try {
            (((AbstractPlayableVideo)mVideo)).enableRuntimeExceptions(enable);
        }
        catch (Throwable t) {
        }
    }
    
    /**
     * Yields false both when exceptions are disabled and when the query throws, for example on a
     * non-AbstractPlayableVideo.
     */
    public static boolean areRuntimeExceptionsEnabled(PlayableVideo mVideo) 
    {
        boolean enabled = false;
        try {
            enabled = (((AbstractPlayableVideo)mVideo)).areRuntimeExceptionsEnabled();
        }
        catch (Throwable t) {
        }
        return enabled;
    }

    ///////////////////////////////////////////////
    //
    // Video event dispatch
    //
    ///////////////////////////////////////////////
    
    // Event type -132 is the video event; its what codes are
    // -1 stopped, -2 purged, -3 looped, -4 position reached, -5 bitmap updated.
    static class VideoObjectList extends SimpleWeakList {

        /**
         * Called once for each registered video during forEachAccept. A video reacts only when the
         * event's data equals its unique ID, and only for the stopped, position-reached and
         * bitmap-updated codes; purged and looped events are ignored here.
         */
        protected void accept(Object mObject, Object target) {
            Event mEvent = (Event)target;
            AbstractPlayableVideo mVideo = (AbstractPlayableVideo)mObject;
            if (mEvent.type == Event.EVENT_VIDEO) {
                switch (mEvent.what) {
                    case Event.WHAT_VIDEO_STOPPED :
                        if (mVideo.getUniqueID() == mEvent.data) {
                            mVideo.doDoneCallbackEvent();
                        }
                        break;
    
                    case Event.WHAT_VIDEO_POSITION_REACHED :
                        if (mVideo.getUniqueID() == mEvent.data) {
                            mVideo.doPositionCallbackEvent(mEvent.modifiers);
                        }
                        break;
    
                    case Event.WHAT_VIDEO_BITMAP_UPDATED :
                        if (mVideo.getUniqueID() == mEvent.data) {
                            mVideo.doBitmapUpdateCallbackEvent(mEvent);
                        }
                        break;
    
                }           
            }
        }
    }

    static class VideoManagerListenerList extends SimpleWeakList {

        protected void accept(Object mListener, Object mTarget) {
            // Each listener receives its own copy of the event, so setting the target for one
            // listener does not alter the event seen by the next listener or by the video objects.
            final Event mEvent = new Event((Event)mTarget);
            mEvent.target = (Listener)mListener;
            mEvent.sendToTarget();
        }
    }

    private static VideoManagerListenerList sVideoEventListeners = new VideoManagerListenerList();

    private static VideoObjectList          sVideoObjectList = new VideoObjectList();

    private static String sVideoConstraintCookie;

    static void addVideoObject(Object mVideo) {
        synchronized (sVideoObjectList) {
            sVideoObjectList.add(mVideo);
        }
    }

    /**
     * Failures during removal are logged rather than thrown, so removing a video twice is harmless
     * to the caller.
     */
    static void removeVideoObject(Object mVideo) {
        try {
            synchronized (sVideoObjectList) {
                sVideoObjectList.remove(mVideo);
            }
        }
        catch (Exception e) {
            System.out.println("VIDEO:removeVideoObject already removed " + mVideo);
        }
    }
    
    /**
     * All three dispatchers walk the same video list; the per-video switch in
     * VideoObjectList.accept decides what each event triggers.
     */
    private static void pDispatchPositionReached(danger.app.Event mEvent) {
        synchronized (sVideoObjectList) {
            sVideoObjectList.forEachAccept(mEvent);
        }
    }

    private static void pDispatchVideoDone(danger.app.Event mEvent) {
        synchronized (sVideoObjectList) {
            sVideoObjectList.forEachAccept(mEvent);
        }
    }

    private static void pDispatchVideoBitmapUpdated(danger.app.Event mEvent) {
        synchronized (sVideoObjectList) {
            sVideoObjectList.forEachAccept(mEvent);
        }
    }

    public static void registerForVideoEvents(Listener listener) {
        synchronized (sVideoEventListeners) {
            sVideoEventListeners.add(listener);
        }
    }
    
    public static void unregisterForVideoEvents(Listener listener) {
        synchronized (sVideoEventListeners) {
            sVideoEventListeners.remove(listener);
        }
    }

    private static void pDispatchVideoEvent(danger.app.Event mEvent) {
        synchronized (sVideoEventListeners) {
            sVideoEventListeners.forEachAccept(mEvent);
        }
    }

    /**
     * Debug trace of the video what codes; any code outside -1 to -5 prints nothing.
     */
    private static void pDisplayVideoEvent(danger.app.Event mEvent) {
        switch (mEvent.what) {
        case -1 :
            System.out.println("VIDEO::EVENT_VIDEO:WHAT_VIDEO_STOPPED " + mEvent.data);
            break;
        case -2 :
            System.out.println("VIDEO::EVENT_VIDEO:WHAT_VIDEO_PURGED " + mEvent.data);
            break;
        case -3 :
            System.out.println("VIDEO::EVENT_VIDEO:WHAT_VIDEO_LOOPED " + mEvent.data);
            break;
        case -4 :
            System.out.println("VIDEO::EVENT_VIDEO:WHAT_VIDEO_POSITION_REACHED " + mEvent.data + " " + mEvent.modifiers);
            break;
        case -5 :
            System.out.println("VIDEO::EVENT_VIDEO:WHAT_VIDEO_BITMAP_UPDATED " + mEvent.data);
            break;
        }
    }

    /**
     * Non-video events are ignored. Listeners are notified before the matching video's callback
     * runs. The trace is printed last and only when the DEBUG_SYSTEM bit is on.
     */
    public static void eventVideo(danger.app.Event mEvent) {
        if (mEvent.type == Event.EVENT_VIDEO) {
            pDispatchVideoEvent(mEvent);
            switch (mEvent.what) {
                case Event.WHAT_VIDEO_STOPPED :
                    pDispatchVideoDone(mEvent);
                    break;
                case Event.WHAT_VIDEO_POSITION_REACHED :
                    pDispatchPositionReached(mEvent);
                    break;
                case Event.WHAT_VIDEO_BITMAP_UPDATED:
                    pDispatchVideoBitmapUpdated(mEvent);
                    break;
            }
            if (includesDebugLevel(DEBUG_SYSTEM)) {
                pDisplayVideoEvent(mEvent);
            }
        }
    }

    /**
     * The codec queries below fall back to 0 or "application/unknown" when no implementation is
     * installed.
     */
    static int getCodecInstalledCount() {
        return sImpl != null ? sImpl.getCodecInstalledCount() : 0;
    }
    
    static String[] getCodecMimeTypesFromIndex(int index) {
        return sImpl != null ? sImpl.getCodecMimeTypesFromIndex(index) : new String[] {"application/unknown"};
    }
    
    static int isCodecSupported(byte[] data) {
        return sImpl != null ? sImpl.isCodecSupported(data) : 0;
    }
    
    public static String getCodecMimeType(int codecID) {
        return sImpl != null ? sImpl.getCodecMimeType(codecID) : "application/unknown";
    }
    
    public static int findCodecFromMimeType(String id) {
        return sImpl != null ? sImpl.findCodecFromMimeType(id) : 0;
    }
    
    /**
     * Delegates to Video.load, which always enables runtime exceptions and rethrows
     * PlayableMediaException, but returns null for other failures.
     */
    public static Video load(byte[] data) {
        Video video = Video.load(data);
        if (video == null) System.out.println("VideoManager.load() returning NULL");
        return video;
    }
    
    /**
     * Determine whether this file can be parsed as a video.   
     *
     * @param file The file to recognize
     * @return Always false.
     */
    public static boolean recognize (final File file)
    {
        return false;
    }
    
    /**
     * Uses options 0, so unlike Video.load(File), runtime exceptions are not enabled on the
     * created video.
     */
    public static PlayableVideo load(File file) {
        return load(file, 0);
    }

    public static Video load (final File file, int options) throws PlayableMediaException
    {
        Video video = null;
        String name = null;
        
        // A failure to resolve the canonical path or to create the video returns null without
        // logging, before any native load is attempted.
        try {
            name = file.getCanonicalPath();
            video = createVideo();
        }
        catch (Exception exception) {
            return null;
        }

        if ((options & ENABLE_RUNTIME_EXCEPTIONS) != 0) {
            enableRuntimeExceptions(video, true);
        }
        
        // A false result from loading destroys the video and leads to a null return. A
        // RuntimeException also destroys the video before being rethrown, so a failed load never
        // returns a live handle.
        try {
            if (!video.loadFromFileName(name)) {
                video.destroy();
                video = null;
            }
        }
        catch (RuntimeException e) {
            video.destroy();
            video = null;
            throw e;
        }
        return video;
    }
    
    public static Video load(byte[] data, int options) throws PlayableMediaException {
        Video video = null;

        try {
            video = createVideo();
        }
        catch (java.lang.Exception exception) {
            return null;
        }

        if ((options & ENABLE_RUNTIME_EXCEPTIONS) != 0) {
            enableRuntimeExceptions(video, true);
        }

        try {
            if (!video.loadFromData(data)) {
                video.destroy();
                video = null;
            }
        }
        catch (RuntimeException e) {
            video.destroy();
            video = null;
            throw e;
        }

        // Only this byte-array variant turns a failed load into an exception, and only when
        // ENABLE_RUNTIME_EXCEPTIONS was requested; otherwise it returns null.
        if (video == null) {
            System.out.println("VideoManager.load() returning NULL");
            if ((options & ENABLE_RUNTIME_EXCEPTIONS) != 0) {
                throw new UnsupportedFormatException("Unknown or unsupported file type");
            }
        }
        return video;
    }

    public static Video play (final byte[] bytes)
    {
        return Video.play(bytes);
    }
    
    public static Video play (final File file)
    {
        return Video.play(file);
    }
    
    /**
     * Stopping means destroying the video outright; a null argument is ignored.
     */
    public static void stop(Video video) {
        if (video != null) video.destroy();
    }
    
    public static void debugPrint(final String text) {
        debugPrint(DEBUG_GENERAL, text);
    }
    
    /**
     * For example, with debug level 16, a DEBUG_NONE message prints because debugging is on. A
     * DEBUG_PLAYABLE (16) message also prints. A DEBUG_VIDEO (32) message does not, because bit 32
     * is clear.
     */
    public static void debugPrint(final int level, final String text) {
        final int debugPrintLevel = getDebugLevel();

        // Level 0 prints whenever any debugging is on
        if (level == DEBUG_NONE) {
            if (debugPrintLevel != DEBUG_NONE) {
                System.err.println(text);
            }
        }
        else if ((debugPrintLevel & level) == level) {
            System.err.println(text);
        }
    }
    
}
