package danger.video;

import danger.app.Application;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.media.PlayableMediaException;
import danger.ui.View;

import java.io.File;
import java.io.IOException;

/**
 * <P>
 * A concrete playable video.
 * </P>
 * <P>
 * Use the static methods in {@link VideoManager}, especially 
 * {@link VideoManager#load(File)}, to play video files.<br/>
 * </P>
 *
 * @see VideoManager#load(File)
 * @see VideoScreenWindow
 */
public class Video extends danger.video.AbstractPlayableVideo {
    /**
     * <P>
     * Construct and return a new video, without a view of its own.
     * </P>
     * 
     * <P>
     * If an exception is thrown, no video object has been created
     * </P>
     * 
     * @see danger.video.Video#Video(View)
     * @throws danger.video.VideoException 
     */
    Video() throws danger.video.VideoException {
        // A video built this way has no view until one is assigned or a pen or overlay is given.
        this((View)null);
    }
    
    /**
     * Construct a video that plays into a view.
     * 
     * @see #Video()
     * @param mView The view to which the video is drawn, or null.
     * @throws danger.video.VideoException 
     */
    Video(View mView) throws danger.video.VideoException {
        // A new handle is made in the simulated backend on every construction and passed to the
        // superclass along with the view.
        super(_newNativeVideo(), mView);
    }

    // factory methods
    
    /**
     * Create and return a video from the supplied byte data.
     * @see VideoManager
     * @param bytes The byte data to convert into a video.
     * @return The video object if it loaded, otherwise null
     */
    public static Video load (final byte[] bytes) 
    {
        // The method returns null when loading fails or on any non-media exception. A
        // PlayableMediaException is rethrown, which means it is unchecked, since no throws clause
        // is declared.
        Video mVideo = null;
        try {
            mVideo = VideoManager.createVideo();
            
            // Runtime exceptions are switched on before loading, so backend errors can surface as
            // PlayableMediaException rather than only as a false result.
            VideoManager.enableRuntimeExceptions(mVideo, true);
            
            if (!mVideo.loadFromData(bytes)) {
                VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.load failed to load");
                mVideo.destroy();
                mVideo = null;
            }
        }
        catch (PlayableMediaException exception) { 
            // The video is destroyed before the rethrow so the handle of a failed load is not left
            // behind.
            if (mVideo != null)
            {
                mVideo.destroy();
            }
            mVideo = null;
            throw exception;
        }
        catch (Exception exception) {
            // This also catches VideoException from createVideo, when no video exists yet.
            if (mVideo != null)
            {
                mVideo.destroy();
            }
            mVideo = null;
           VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.load caught exception");
        }

        return mVideo;
    }
    
    /**
     * Load the byte data into a Video and start playing immediately in the background.
     * @param bytes The byte stream data to convert into a video then play.
     *
     * @see #load
     * 
     * @return The video object created, or null if it could not be loaded.
     */
    public static Video play (final byte[] bytes)
    {
        Video mVideo = null;

        // If no exceptions were thrown and a new video exists
        if ((mVideo = load(bytes)) != null)
        {
            // Playback starts only when load produced a video. Otherwise null is returned and
            // nothing plays.
            mVideo.startPlaying ();
        }
        
        // Return the video
        return mVideo;
    }
    
    /**
     * Load the int resource id into a Video and start it playing immediately in the 
     * background.<br/>
     * @param resourceId The int resource id to convert into a video then play.
     *
     * @return The video object created, or null if it could not be loaded.
     */
    public static Video play (final int resourceId)
    {
        Video mVideo = null;
        try {
            mVideo = VideoManager.createVideo();
            
            VideoManager.enableRuntimeExceptions(mVideo, true);
            
            // Same contract as load(byte[]), but the video starts playing as soon as loading
            // succeeds.
            if (mVideo.loadFromResource(resourceId)) {
                mVideo.startPlaying();
            }
            else {
                VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.play failed to load");
                mVideo.destroy();
                mVideo = null;
            }
        }
        catch (PlayableMediaException exception) { 
            if (mVideo != null)
            {
                mVideo.destroy();
            }
            mVideo = null;
            throw exception;
        }
        catch (Exception exception) {
            if (mVideo != null)
            {
                mVideo.destroy();
            }
            mVideo = null;
           VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.play caught exception");
        }

        // Return the video
        return mVideo;
    }

    /**
     * Load a file into a Video and start it playing immediately in the background.<br/>
     *      
     * @param file The file to convert into a video then play
     * @return The video object created, or null if it could not be loaded.
     * @see VideoManager#load(File)
     */
    public static Video play (final File file)
    {
    	return play(file, null);
    }

    /**
     * Load a file into a Video and start it playing immediately in the background.<br/>
     *      
     * @param file The file to convert into a video then play
     * @param mView The view to play into, or null
     * @return The video object created, or null if it could not be loaded.
     * @see VideoManager#load(File)
     */
    public static Video play (final File file, View mView)
    {
        // Create and load a video.
        Video mVideo = load(file);
        
        // If no exceptions were thrown and a new video exists
        if (mVideo != null)
        {
        	// The view must be set after loading and before starting, so the first frames go to
        	// it. Null leaves the video without a view.
        	mVideo.mView = mView;
            mVideo.startPlaying ();
        }
        
        // Return the video
        return mVideo;
    }

    /** 
     * Load a file into a Video.<br/>
     *      
     * @param file The file to convert into a Video
     * @return The Video created, or null if it could not be loaded.
     * @see VideoManager#load(File)
     */
    public static Video load (final File file)
    {
        Video mVideo = null;
        try {
            mVideo = VideoManager.createVideo();
            
            VideoManager.enableRuntimeExceptions(mVideo, true);

            // getCanonicalPath can throw IOException before the backend is ever called.
            if (mVideo.loadFromFileName(file.getCanonicalPath())) {
                System.out.println("VIDEO:load " + file);
            }
            else {
                VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.load: loadFromFileName() returned FALSE");
                mVideo.destroy();
                mVideo = null;
            }
        }
        catch (PlayableMediaException exception) { 
            VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.load: caught PlayableMediaException: " + exception);
            if (mVideo != null)
            {
                mVideo.destroy();
            }
            mVideo = null;
            throw exception;
        }
        catch (danger.video.VideoException exception) {
            VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.load: caught VideoException: " + exception);
            if (mVideo != null)
            {
                mVideo.destroy();
            }
            mVideo = null;
        }
        catch (IOException exception) {
            exception.printStackTrace();
            if (mVideo != null)
            {
                mVideo.destroy();
            }
            mVideo = null;
        }
        
        // Return the video
        return mVideo;
    }
    
    // PlayableVideo implementation
    
    /**
     * Replace the contents of the Video by playing bytes.
     * This video must not be playing
     * @see #startPlaying()
     * @param bytes The byte stream data to convert into a Video.
     * @see #load
     */
    public boolean loadFromData(byte[] bytes) {
        // The bytes go to the superclass before the native load and stay there even if that load
        // fails.
        super.pSetData(bytes);
        int result = _loadFromMemory(mReference, bytes);
        // handleError runs for every result, including V_NO_ERROR.
        handleError(result);
        if (result == V_NO_ERROR) {
        	// The audio handle is fetched only after a successful load.
        	mAudioReference  = getAudioHandle();
        }        
        return (result == V_NO_ERROR);
    }
    
    public boolean loadFromFileName(String pathName) {
        int result = _loadFromPath(mReference, pathName);
        handleError(result);
        if (result == V_NO_ERROR) {
        	mAudioReference = getAudioHandle();
        }
        return (result == V_NO_ERROR);
    }
    
    public boolean loadFromResource(int resourceID) {
        return loadFromResource(resourceID, Application.getCurrentApp());
    }
    
    public boolean loadFromResource(int resourceID, danger.app.Application app) {
        Resource resource = null;
        int offset = 0;
        int size = 0;
        byte[] data = null;

        if (app != null) {
            // 19 is the video resource type
            resource = app.getResource(ResourceDatabase.RSRC_VIDEO, resourceID);
        }
        
        if (resource != null) {
            size = resource.getSize();
            // A zero-sized resource falls through to the failure log and returns false.
            if (size == 0 || (data = new byte[size]) == null) {
                // bad size, or out of memory
            }
            else {
                resource.getBytes(data, 0, size);
                return loadFromData(data);
            }
        }

        // offset is always 0 at this point.
        VideoManager.debugPrint(VideoManager.DEBUG_NONE, "VIDEO: Video.loadFromResource failed to load " + offset + " " + size + " " + resource + " " + data);
        return false;
    }
        
    // Calls into the simulated video backend
    
    static int _newNativeVideo() 
        {return sSimVideo.vidNew();}
    
    /**
     * Returns one of the PlayableVideo V_ codes. Zero means success.
     */
    static int _loadFromMemory(int reference, byte[] bytes) 
        {return sSimVideo.vidLoadFromMemory(reference, bytes);}
    
    static int _loadFromPath(int reference, String pathName) 
        {return sSimVideo.vidLoadFromPath(reference, pathName);}
}
