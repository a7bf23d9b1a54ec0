package danger.video;

import danger.media.PlayableMedia;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.View;

/**
 * <P>
 * A playable media object that carries video.
 * </P>
 *
 * <P>
 * The V_ constants are the error codes reported by video operations.
 * </P>
 * 
 * @see VideoManager
 * @see Video
 */
public interface PlayableVideo extends PlayableMedia
{
    
    /** User Specified Video. */
    public final static int V_NO_ERROR                 =    0; // No error
    /**
     * Error codes are negative and run consecutively from -5000 to -5030. Callers such as
     * Video.loadFromData treat any result other than V_NO_ERROR as a failure.
     */
    public final static int V_PARAM_ERROR              = -5000; // Invalid parameter.
    public final static int V_HARDWARE_FAILED          = -5001; // Hardware failed.
    public final static int V_OUT_OF_MEMORY            = -5002; // Not enough memory to perform operation
    public final static int V_ALREADY_ACTIVE           = -5003; // Already active.
    public final static int V_OUT_OF_RANGE             = -5004; // Specified parameter is out of range.
    public final static int V_NOT_SETUP                = -5005; // Not yet set up.
    public final static int V_NOT_LOADED               = -5006; // Nothing loaded.
    public final static int V_BAD_FILE                 = -5007; // Bad file.
    public final static int V_INVALID_BANK             = -5008; // Invalid bank.
    public final static int V_INVALID_FORMAT           = -5009; // Invalid format.
    public final static int V_FILE_NOT_SUPPORTED       = -5010; // File type not supported
    public final static int V_CODEC_NOT_SUPPORTED      = -5011;
    public final static int V_HARDWARE_NOT_AVAILABLE   = -5012;
    public final static int V_FORMAT_NOT_AVAILABLE     = -5013;
    public final static int V_LIMIT_EXCEEDED           = -5014;
    public final static int V_CANT_TRANSLATE           = -5015;
    public final static int V_INVALID_OPERATION        = -5016;
    public final static int V_OPERATION_NOT_SUPPORTED  = -5017;
    
    /** Engine Error. */
    public final static int V_ENGINE_ERROR             = -5018; // One of the engines has an error.
    public final static int V_FILE_ERROR               = -5019; // General File Error
    public final static int V_FILE_NOT_FOUND           = -5020; // File Not Found
    public final static int V_FILE_LOCKED              = -5021; // File is locked
    public final static int V_FILE_NO_PERMISSION        = -5022; // No permission to access the file
    public final static int V_LICENCE_NOT_FOUND        = -5023; // License missing.
    public final static int V_LICENCE_INVALID          = -5024; // Invalid License
    public final static int V_DRM_CLOCK_ERROR          = -5025; // DRM clock error.
    
    /** DRM Engine Error. */
    public final static int V_DRM_NOT_SUPPORTED        = -5026; // DRM not supported.
    public final static int V_DRM_SYSTEM_ERROR         = -5027; // DRM system error.
    
    /** Process/ State Errors. */
    public final static int V_SHUTTING_DOWN            = -5028; // Video is shutting down.
    public final static int V_SHUT_DOWN                = -5029; // Video is shut down.
    public final static int V_UNKNOWN_ERROR            = -5030; // Unknown video error.
    
    /**
     * These two setters are paired with startWithFilter. Their booleans are passed through
     * unchanged.
     */
    public void setBuzzFlashEnable(boolean buzz, boolean flash);
    public void setBuzzFlash(boolean buzz, boolean flash);
    public boolean startWithFilter(int flags);
    
    /**
     * This is the size the stream was encoded at, not the size it is drawn at.
     */
    public int getEncodedHeight();
    public int getEncodedWidth();
    public int getEncodedFPS();
    /**
     * VideoScreenWindow reads this value in hundredths of a frame per second, so 2997 is shown as
     * "fps 29.97".
     */
    public int getPlayingFPS();
    public int getEncodedBitrate();
    /**
     * When true, the picture is fitted to the drawing target rather than drawn at its encoded
     * size.
     */
    public void setScaleToFit(boolean scale);

    /**
     * Either track may be absent, so both checks can be false for a loaded video.
     */
    public boolean hasVideo();
    public boolean hasAudio();

    /**
     * Specify a pen to draw into.
     * 
     * @see #setOverlay(Bitmap,int,int,int)
     * @see #setOverlay(Bitmap,int,int)
     * @see #setView(View)
     * 
     * @param pen The pen to use.
     */
    public void setPen(Pen pen);
    
    /**
     * Enable or disable video display in the {@link #setOverlay overlay}.
     *
     * @param enabled Enable/disable video display in an overlay
     */
    public void enableOverlay(boolean enabled);

    /** 
     * Return true if the {@link #setOverlay overlay} is enabled.
     * @see #enableOverlay(boolean)
     */
    public boolean isOverlayEnabled();

    /**
     * Set the video overlay.
     *
     * @param overlayImage The bitmap to set as the video overlay.
     * @param x The x position.
     * @param y The y position.
     * @param scaleFactor The scale factor.
     */
    public void setOverlay(Bitmap overlayImage, int x, int y, int scaleFactor);
    
    /**
     * Same as the four-argument form, but with no scale factor supplied.
     */
    public void setOverlay(Bitmap overlayImage, int x, int y);
    
    /**
     * Specify a view to draw into.
     * 
     * @see #setOverlay(Bitmap,int,int,int)
     * @see #setOverlay(Bitmap,int,int)
     * @see #setPen(Pen)
     * @param mView The view to use.
     */
    public void setView(View mView);
    
}
