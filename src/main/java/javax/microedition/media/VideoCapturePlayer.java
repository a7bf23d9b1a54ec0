/*
 * Drives the camera as a media Player with two cooperating parts: the outer player manages the
 * lifecycle and camera power, and the inner VideoControlImpl owns the display geometry, the
 * bitmaps and snapshots. prefetch powers the camera on, fills a width-to-height map from the
 * camera's resolution list, sets 640x480 capture and allocates the capture bitmap. start sets
 * STARTED and then launches one preview thread, chosen by the display mode given to
 * initDisplayMode; that thread loops only while the state stays STARTED. stop drops the state and
 * joins the thread, and deallocate powers the camera off.
 */
package javax.microedition.media;

import danger.midlet.FastGraphics;
import danger.midlet.GameCanvasManager;
import danger.system.CameraDevice;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Screen;
import danger.ui.TitleBar;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.VideoControl;

/**
 * The video capture player for <code>"capture://video"</code>.
 * <datalist>
 * <li>Shows the camera preview either in a CustomItem (USE_GUI_PRIMITIVE) or on a Canvas
 * (USE_DIRECT_VIDEO) while the Player is started.</li>
 * <li>Takes JPEG snapshots through VideoControl.getSnapshot, optionally with a width and height
 * chosen from the resolutions the camera supports.</li>
 * </datalist>
 */
final class VideoCapturePlayer extends AbstractPlayer
{

    /**
     * Also returned for GUIControl requests. mMode stays -1 until initDisplayMode succeeds, and
     * every other call except the position and source-size getters checks it through checkInit.
     * The renderers read the outer player's mState and the shared CAMERA.
     */
    final class VideoControlImpl implements VideoControl
    {
        /**
         * Form item for USE_GUI_PRIMITIVE mode, created with a null label; its size follows mWidth
         * and mHeight, so setDisplaySize reshapes it after publicInvalidate.
         */
        final class CameraCustomItem extends CustomItem
        {
            CameraCustomItem()
            {
                super(null);
            }

            /**
             * Minimum and preferred sizes are both the current display size; the offered width or
             * height argument is ignored.
             */
            @Override
            protected int getMinContentHeight()
            {
                return mHeight;
            }

            @Override
            protected int getMinContentWidth()
            {
                return mWidth;
            }

            @Override
            protected int getPrefContentHeight(int width)
            {
                return mHeight;
            }

            @Override
            protected int getPrefContentWidth(int height)
            {
                return mWidth;
            }

            /**
             * Started by start() on its own thread. Each pass pulls a camera preview into the
             * shared previewBitmap, scales it into scaledBitmap and asks for a repaint; paint then
             * draws scaledBitmap on the UI thread.
             */
            class CameraCustomItemRenderer implements Runnable
            {
                private CameraCustomItem item;
                /**
                 * Bound at construction to the 640x480 preview bitmap that both renderers share.
                 */
                private Bitmap tmpBitmap = previewBitmap;
                public CameraCustomItemRenderer(CameraCustomItem im)
                {
                    item = im;
                }

                @Override
                public void run()
                {
                    try
                    {
                        // Re-checked before every frame, so once stop() sets PREFETCHED the thread
                        // ends after the current frame and sleep, and stop's join returns.
                        while (mState == STARTED)
                        {
                            // get preview from camera api
                            CAMERA.preview(tmpBitmap);

                            // draw the new bitmap
                            scaleBitmap(tmpBitmap);
                            item.repaint();

                            // refresh for each 50ms
                            try
                            {
                                // A 50 ms pause between frames caps the preview at about 20 frames
                                // per second, lower once preview and scaling time are added.
                                Thread.sleep(50);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                // An interrupt ends the preview loop early, even while the player
                                // is still STARTED.
                                break;
                            }
                        }
                    } catch (OutOfMemoryError error)
                    {
                        // Running out of memory ends this thread after the message, while the
                        // player state stays STARTED.
                        System.out.println("******OUT OF MEMORY******");
                    } finally
                    {
                        // Drops this thread's reference to the preview bitmap when the loop ends
                        // for any reason.
                        tmpBitmap = null;
                    }
                }
            }

            @Override
            protected void paint(Graphics g, int w, int h)
            {
                // Draws only while STARTED; the Graphics passed in is cast to the platform
                // FastGraphics to reach its pen.
                if(mState==STARTED)
                {
                // draw the bitmap to the screen
                ((FastGraphics) g).getClippedPen().drawBitmap(0, 0, scaledBitmap);
                }

            }

            /**
             * Exposes the protected invalidate so VideoControlImpl can make the Form re-query the
             * item's size after a resize.
             */
            void publicInvalidate()
            {
                super.invalidate();
            }
        }

        /**
         * USE_DIRECT_VIDEO renderer: draws each scaled frame straight into the Canvas's triple
         * buffer at displayX/displayY while holding the Canvas display lock, so a frame is not
         * drawn at the same moment as other drawing on that Canvas. Frames are drawn only while
         * mVisible is true.
         */
        final class CanvasCameraRenderer implements Runnable
        {
            Bitmap mTempBuffer = previewBitmap;

            @Override
            public void run()
            {
                // Graphics is fetched once up front and fetched again only when a full-screen
                // switch has changed the Canvas buffer.
                FastGraphics fg = (FastGraphics) GameCanvasManager.getTripleBuffer(mCanvas).getGraphics();

                while (mState == STARTED)
                {
                    if (mVisible)
                    {
                        synchronized (fg.getDisplayLock(mCanvas))
                        {
                            // Set by setDisplayFullScreen on another thread; the renderer
                            // refetches the buffer graphics under the lock and clears the flag.
                            if (fullScreenChanged)
                            {
                                fg = (FastGraphics) GameCanvasManager.getTripleBuffer(mCanvas).getGraphics();
                                fullScreenChanged = false;
                            }

                            // get preview from camera api
                            CAMERA.preview(mTempBuffer);

                            // draw the new bitmap
                            fg.getClippedPen().drawBitmap(displayX, displayY, scaleBitmap(mTempBuffer));
                            mCanvas.repaint();
                        }

                        // refresh each 50ms
                        try
                        {
                            Thread.sleep(50);
                        } catch (InterruptedException e)
                        {
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Screen dimensions cached at construction; the normal height leaves room for the title
         * bar, the full-screen height uses the whole screen.
         */
        private final int screenWidth = Screen.getWidth();
        private final int screenHeight = Screen.getHeight() - TitleBar.getInstance().getHeight();
        private final int screenHeightFullScreen = Screen.getHeight();

        private boolean fullScreenChanged = false;

        /**
         * -1 means not initialised; otherwise USE_GUI_PRIMITIVE or USE_DIRECT_VIDEO, and it is set
         * only once.
         */
        int mMode = -1;

        /**
         * Current camera capture resolution; set to 640x480 by the constructor and by prefetch,
         * and changed by getSnapshot.
         */
        private int captureWidth;
        private int captureHeight;

        /**
         * Used only by the Canvas renderer; the custom item always draws at its own 0,0.
         */
        int displayX = 0;
        int displayY = 0;
        /**
         * Starts false, so a Canvas preview shows nothing until setVisible(true).
         */
        boolean mVisible;
        int mWidth = screenWidth;

        int mHeight = screenHeight;
        /**
         * Target bitmap for captures, sized to the capture resolution; reallocated whenever that
         * resolution changes.
         */
        private Bitmap reusableBitmap;
        /**
         * Preview frames are always pulled at 640x480, while scaledBitmap matches the display size
         * and is replaced on every display resize.
         */
        private Bitmap previewBitmap = new Bitmap(null, 640, 480, CAMERA.getPreviewColorSpace(), -1);
        private Bitmap scaledBitmap = new Bitmap(mWidth, mHeight);
        CameraCustomItem mCustomItem;
        Canvas mCanvas;

        /**
         * Must run after the camera's capture resolution is set so the bitmap matches what the
         * camera writes.
         */
        private void initCaptureBitmap()
        {
            reusableBitmap = new Bitmap(null, captureWidth, captureHeight, CAMERA.getCaptureColorSpace(), -1);
        }

        /**
         * GUI mode accepts a null arg or the Item class name and returns a new item for the caller
         * to place on a Form; direct mode needs the target Canvas and returns null. Either path
         * sets mMode, so any second call throws IllegalStateException.
         */
        @Override
        public Object initDisplayMode(int mode, Object arg)
        {
            // you 'must' invoke this method before you use any of the other
            // methods of the VideoControl interface, else
            // IllegalStateException will be thrown.
            if (mMode >= 0)
            {
                throw new IllegalStateException("VideoControl already initialized");
            }

            if (mode == USE_GUI_PRIMITIVE)
            {
                if (arg != null && !"javax.microedition.lcdui.Item".equals(arg))
                {
                    throw new IllegalArgumentException("arg must be \"javax.microedition.lcdui.Item\"");
                }

                mMode = USE_GUI_PRIMITIVE;
                mCustomItem = new CameraCustomItem();
                return mCustomItem;
            }
            else if (mode == USE_DIRECT_VIDEO)
            {
                if (!((arg instanceof Canvas)))
                {
                    throw new IllegalArgumentException("arg must be a Canvas");
                }

                mMode = USE_DIRECT_VIDEO;
                mCanvas = (Canvas) arg;
                return null;
            }
            else
            {
                throw new IllegalArgumentException("invalid mode");
            }
        }

        @Override
        public void setDisplayLocation(int x, int y)
        {
            checkInit();

            // only meaningful when drawing directly on a Canvas
            if (mMode == USE_DIRECT_VIDEO)
            {
                // Ignored in GUI mode because the Form lays out the item.
                displayX = x;
                displayY = y;
            }
        }

        @Override
        public int getDisplayX()
        {
            return displayX;
        }

        @Override
        public int getDisplayY()
        {
            return displayY;
        }

        @Override
        public void setVisible(boolean visible)
        {
            checkInit();
            mVisible = visible;
        }

        /**
         * Replaces scaledBitmap at the new size and re-lays out the custom item when there is one.
         * For example, repeating the current size in GUI mode still reallocates and invalidates
         * but sends no SIZE_CHANGED event.
         */
        @Override
        public void setDisplaySize(int width, int height)
        {
            checkInit();

            if ((width <= 0) || (height <= 0))
            {
                throw new IllegalArgumentException("width or height are non-positive values");
            }

            // Computed before the fields are overwritten; afterwards the comparison would always
            // find the sizes equal.
            boolean notify = mMode == USE_GUI_PRIMITIVE && (mWidth != width || mHeight != height);

            mWidth = width;
            mHeight = height;

            scaledBitmap = new Bitmap(mWidth, mHeight);

            if (mCustomItem != null)
            {
                mCustomItem.publicInvalidate();
            }

            if (notify)
            {
                // The event data is this control.
                notifyListeners(PlayerListener.SIZE_CHANGED, this);
            }

        }

        /**
         * With a Canvas, the height becomes the full screen or screen minus title bar and the
         * renderer is told to refetch its buffer. With a custom item the size resets to screen
         * minus title bar whatever the flag says.
         */
        @Override
        public void setDisplayFullScreen(boolean fullScreenMode)
        {
            checkInit();

            if (mCanvas != null)
            {
                fullScreenChanged = true;
                mWidth = screenWidth;
                mHeight = fullScreenMode ? screenHeightFullScreen : screenHeight;

                scaledBitmap = new Bitmap(mWidth, mHeight);
                mCanvas.setFullScreenMode(fullScreenMode);
            }
            else if (mCustomItem != null)
            {
                mWidth = screenWidth;
                mHeight = screenHeight;
                scaledBitmap = new Bitmap(mWidth, mHeight);
                mCustomItem.publicInvalidate();
            }
        }

        /**
         * Reports the capture resolution, not the 640x480 preview size, and needs no
         * initDisplayMode.
         */
        @Override
        public int getSourceWidth()
        {
            return captureWidth;
        }

        @Override
        public int getSourceHeight()
        {
            return captureHeight;
        }

        @Override
        public int getDisplayWidth()
        {
            checkInit();
            return mWidth;
        }

        @Override
        public int getDisplayHeight()
        {
            checkInit();
            return mHeight;
        }

        /**
         * Example: "encoding=jpeg&width=800&height=600" leaves "&width=800&height=600", split into
         * "width=800" and "height=600". 800 must be a listed width, 600 a listed height, and the
         * map entry for "800" must be "600". A new pair is then sent to the camera and kept for
         * later snapshots; a null imageType captures at the current resolution.
         */
        @Override
        public byte[] getSnapshot(String imageType) throws MediaException
        {
            checkInit();

            // although the spec states that specifiying imageType is
            // mandatory, it also says devices must support PNG, which does
            // not come from the camera. So we leave it optional.
            if(imageType!=null)
            {
                if (!imageType.startsWith("encoding=jpeg"))
                {
                    throw new MediaException("unsupported image encoding");
                }

                StringTokenizer stringTokenizer = new StringTokenizer(imageType.substring("encoding=jpeg".length()), "&");

                String imageWidth = null;
                String imageHeight = null;

                while (stringTokenizer.hasMoreTokens())
                {
                    String token = stringTokenizer.nextToken();

                    // progressive is accepted only as false and type only as jfif; tokens with
                    // other names are ignored.
                    if (token.startsWith("progressive=") && !token.equals("progressive=false") ||
                        token.startsWith("type=") && !token.equals("type=jfif"))
                    {
                        throw new MediaException("unsupported jpeg parameter");
                    }

                    if (token.startsWith("width="))
                    {
                        imageWidth = token.substring("width=".length());
                        if (!supportedResolutions.containsKey(imageWidth))
                        {
                            throw new MediaException("unsupported width");
                        }
                    }

                    if (token.startsWith("height="))
                    {
                        imageHeight = token.substring("height=".length());

                        if (!supportedResolutions.containsValue(imageHeight))
                        {
                            throw new MediaException("unsupported height");
                        }
                    }
                }

                // A width needs its exact paired height, so a width alone throws; a height alone
                // passes only if it equals the current capture height.
                if ((imageWidth != null && !supportedResolutions.get(imageWidth).equals(imageHeight)) ||
                    (imageWidth == null && imageHeight != null && !String.valueOf(captureHeight).equals(imageHeight)))
                {
                    throw new MediaException("unsupported resolution");
                }

                boolean changeResolution = false;

                // The resolution stays unchanged when either value is absent or both already match
                // the current capture size.
                if (imageWidth == null || imageHeight == null ||
                    (String.valueOf(captureWidth).equals(imageWidth) && String.valueOf(captureHeight).equals(imageHeight)))
                {
                    // keep the current capture resolution
                }
                else
                {
                    captureWidth = Integer.parseInt(imageWidth);
                    captureHeight = Integer.parseInt(imageHeight);
                    changeResolution = true;
                }

                if (changeResolution)
                {
                    setCaptureResolution(captureWidth, captureHeight);
                    initCaptureBitmap();
                }
            }

            // Any exception from capture or encoding is reported as an out-of-memory
            // MediaException.
            byte[] jpgBytes = null;
            try
            {
                jpgBytes = capture(reusableBitmap);
            }
            catch (Exception e)
            {
                // bitmap not correctly loaded in memory
                throw new MediaException("Out of memory");
            }

            if (jpgBytes != null)
            {
                return jpgBytes;
            }

            throw new MediaException("snapshot capture failed");
        }

        /**
         * Fills the bitmap from the camera, then encodes it as JPEG at quality 80.
         */
        private byte[] capture(Bitmap bitmap)
        {
            CAMERA.capture(bitmap);

            return getJPEGBytes(bitmap, 80);
        }

        private void checkInit()
        {
            if (mMode < 0)
            {
                throw new IllegalStateException("VideoControl not yet initialized");
            }
        }

        /**
         * Copies the frame into the display-sized scaledBitmap and returns that shared bitmap, so
         * the renderers and paint all read the same buffer.
         */
        private Bitmap scaleBitmap(Bitmap bitmap)
        {
            scaledBitmap.copyScaled(bitmap);
            return scaledBitmap;
        }

        /**
         * Starts with half a byte per pixel and grows by 128 KiB while encodeJPEG returns 0. For
         * 640x480 the tries are 153600 bytes, then 284672, and so on; the result is trimmed to the
         * encoded length.
         */
        private byte[] getJPEGBytes(Bitmap bitmap, int qual)
        {
            byte[] jpgOutbuffer = null;

            int spaceEstimated = (bitmap.getWidth() * bitmap.getHeight()) / 2;

            int jpgSize = 0;
            do
            {
                jpgOutbuffer = new byte[spaceEstimated];

                jpgSize = ImageCodec.encodeJPEG(bitmap, jpgOutbuffer, qual);

                if (jpgSize == 0)
                {
                    // buffer too small, retry with a larger one
                    jpgOutbuffer = null;
                    spaceEstimated += (1024 * 128);
                }
                else
                {
                    final byte[] jpgBytes = new byte[jpgSize];
                    System.arraycopy(jpgOutbuffer, 0, jpgBytes, 0, jpgSize);

                    return jpgBytes;
                }
            } while (jpgSize == 0);

            return null;
        }
    }

    /**
     * One system camera shared by every instance; the boxed TIME_UNKNOWN is the event data for
     * STARTED and STOPPED.
     */
    final static CameraDevice CAMERA = CameraDevice.getSystemCamera();
    final static Long L_TIME_UNKNOWN = Long.valueOf(TIME_UNKNOWN);
    /**
     * start() creates at most one of these, depending on which display target exists.
     */
    private Thread mCanvasRenderingThread;
    private Thread mCameraCustomItemThread;

    private final int DEFAULT_CAPTURE_WIDTH = 640;
    private final int DEFAULT_CAPTURE_HEIGHT = 480;

    /**
     * Width string to height string, filled at prefetch; a width listed twice keeps the last
     * height seen.
     */
    private HashMap<String, String> supportedResolutions = new HashMap<String, String>();

    /**
     * Created with the player so getControl works once realized, before the camera is on; cleared
     * by close.
     */
    private VideoControlImpl mVideoControl = new VideoControlImpl();

    /**
     * Default capture size set here so getSourceWidth and getSourceHeight have values before
     * prefetch.
     */
    VideoCapturePlayer() throws MediaException
    {
        super(Manager.RECORD_VIDEO);

        mVideoControl.captureWidth = DEFAULT_CAPTURE_WIDTH;
        mVideoControl.captureHeight = DEFAULT_CAPTURE_HEIGHT;
    }

    /**
     * Realizing does no camera work; the camera is powered only at prefetch.
     */
    @Override
    public void realize() throws MediaException
    {
        ensureNotClosed();

        if (mState != UNREALIZED)
        return;

        mState = REALIZED;
    }

    /**
     * The camera must be powered before its resolution list is queried and its capture size set.
     * Capture size returns to 640x480 on each prefetch, dropping any size chosen by an earlier
     * getSnapshot.
     */
    @Override
    public void prefetch() throws MediaException
    {
        ensureNotClosed();

        if (mState == UNREALIZED)
            realize();

        if (mState != REALIZED)
            return;

        CAMERA.powerOn();

        getSupportedResolutions();

        setCaptureResolution(DEFAULT_CAPTURE_WIDTH, DEFAULT_CAPTURE_HEIGHT);
        mVideoControl.captureWidth = DEFAULT_CAPTURE_WIDTH;
        mVideoControl.captureHeight = DEFAULT_CAPTURE_HEIGHT;

        mVideoControl.initCaptureBitmap();

        mState = PREFETCHED;
    }

    /**
     * The state becomes STARTED before a renderer is launched, because each renderer loop exits at
     * once otherwise. Without an earlier initDisplayMode no renderer runs, yet the player still
     * reports STARTED.
     */
    @Override
    public void start() throws MediaException
    {
        ensureNotClosed();

        if (mState == STARTED)
            return;

        if (mState != PREFETCHED)
            prefetch();

        mState = STARTED;

        if (mVideoControl.mCanvas != null)
        {
            mCanvasRenderingThread = new Thread(mVideoControl.new CanvasCameraRenderer());
            mCanvasRenderingThread.start();
        }
        else if (mVideoControl.mCustomItem != null)
        {
            mCameraCustomItemThread =
                new Thread(mVideoControl.mCustomItem.
                new CameraCustomItemRenderer(mVideoControl.mCustomItem));
            mCameraCustomItemThread.start();
        }

        notifyListeners(PlayerListener.STARTED, L_TIME_UNKNOWN);
    }

    /**
     * Leaving STARTED first makes the renderer loop end; the join then waits for it before STOPPED
     * is sent. The camera stays powered.
     */
    @Override
    public void stop()
    {
        ensureNotClosed();

        if (mState != STARTED)
            return;

        mState = PREFETCHED;
        if (mCanvasRenderingThread != null)
        {
            try
            {
                mCanvasRenderingThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            finally
            {
                mCanvasRenderingThread = null;
            }
        }
        else if (mCameraCustomItemThread != null)
        {
            try
            {
                mCameraCustomItemThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            finally
            {
                mCameraCustomItemThread = null;
            }
        }

        notifyListeners(PlayerListener.STOPPED, L_TIME_UNKNOWN);
    }

    /**
     * From STARTED this stops first, then powers the camera off and returns to REALIZED; from
     * REALIZED it does nothing.
     */
    @Override
    public void deallocate()
    {
        ensureNotClosed();

        if (mState == STARTED)
            stop();

        if (mState == PREFETCHED)
        {
            CAMERA.powerOff();
            mState = REALIZED;
        }
    }

    /**
     * deallocate runs before the control is dropped so the renderers end and the camera is off; a
     * second close returns at once.
     */
    @Override
    public void close()
    {
        if (mState == CLOSED)
            return;

        deallocate();
        mVideoControl = null;
        super.close();
    }

    /***
     * <p>The media time of a capture Player cannot be set; this always throws
     * a MediaException once the Player is realized.</p>
     ***/
    @Override
    public long setMediaTime( long now ) throws MediaException
    {
        ensureNotClosedOrUnrealized();

        throw new MediaException("cannot set media time of a capture Player");
    }

    /***
     * <p>The media time of a capture Player is always unknown.</p>
     ***/
    @Override
    public long getMediaTime()
    {
        ensureNotClosed();

        return TIME_UNKNOWN;    // Always
    }

    @Override
    public long getDuration()
    {
        ensureNotClosed();

        return TIME_UNKNOWN;    // Always
    }

    /**
     * Only validates: 0 is rejected and other counts are accepted without effect.
     */
    @Override
    public void setLoopCount(int count)
    {
        ensureNotClosed();

        // allowed in REALIZED state, but not STARTED.
        ensureNotStarted();

        // Just enforce this API
        if (count == 0)
            throw new IllegalArgumentException("cannot loop a capture Player");
    }

    /***
     * <p>Returns the VideoControl; the Player must be realized.</p>
     ***/
    @Override
    public Control[] getControls()
    {
        ensureNotClosedOrUnrealized();

        Control[] allControls = new Control[1];

        allControls[0] = mVideoControl;
        return allControls;
    }

    /**
     * Short and fully qualified names of VideoControl and GUIControl all return the same control
     * object.
     */
    @Override
    public Control getControl(String controlType)
    {
        ensureNotClosedOrUnrealized();

        if (controlType == null)
        {
            throw new IllegalArgumentException("null control type");
        }
        else if (!controlType.equals("VideoControl") && !controlType.equals("GUIControl") &&
                 !controlType.equals(VideoControl.class.getName()) && !controlType.equals(GUIControl.class.getName()))
        {
            return null;
        }

        return mVideoControl;
    }

    private void setCaptureResolution(int width, int height)
    {
        // For 640x480 the command sent is "rescap,640,480".
        CAMERA.sendCommand("rescap," + width + "," + height);
    }

    /**
     * For example "640x480,800x600" becomes the entries "640" to "480" and "800" to "600"; each
     * token is expected to contain an 'x'.
     */
    private void getSupportedResolutions()
    {
        // The returned list of resolutions is formatted like this "640x480,800x600..."
        String resolutionList = CAMERA.sendCommand("?resavail");

        // Parse the returned list string sequentially and get all supported resolutions
        StringTokenizer stringTokenizer = new StringTokenizer(resolutionList, ",");

        while (stringTokenizer.hasMoreTokens())
        {
            final String currentResolution = stringTokenizer.nextToken();

            supportedResolutions.put(getResolutionWidth(currentResolution), getResolutionHeight(currentResolution));
        }
    }

    private String getResolutionWidth(String resolution)
    {
        return resolution.substring(0, resolution.indexOf('x'));
    }

    private String getResolutionHeight(String resolution)
    {
        return resolution.substring(resolution.indexOf('x') + 1);
    }
}
