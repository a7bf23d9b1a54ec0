package danger.system;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.util.DEBUG;

import java.util.Random;
import java.util.StringTokenizer;

/**
 * <code>CameraDevice</code> is the system camera singleton. Previews and
 * captures are simulated by drawing random shapes into the supplied bitmap.
 */
public final class CameraDevice {

    private static final int DEFAULT_COLORSPACE = 265;

    /**
     * Resolutions reported by {@link #getSupportedResolutions()}.
     */
    private static final int[][] kSupportedResolutions = {
        { 320, 240 },
        { 640, 480 },
        { 1280, 1024 }
    };

    // -----------------------------------------------------------------------

    /**
     * Return the <em>CameraDevice</em> singleton.  If the device has no
     * camera an {@link danger.system.UnsupportedHardwareException} is thrown.
     *
     * @return The system <em>CameraDevice</em> singleton.
     */
    public static CameraDevice getSystemCamera() {
        // 28: camera hardware feature
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_CAMERA)) {
            // The singleton is created at class load whether or not the camera feature is present;
            // only access is gated here.
            return sTheCamera;
        }
        throw new UnsupportedHardwareException("Device does not have a camera.");
    }

    // -----------------------------------------------------------------------

    /**
     * Turn the camera on. Does nothing.
     */
    public final synchronized void powerOn() {
    }

    /**
     * Turn the camera off. Does nothing.
     */
    public final synchronized void powerOff() {
    }

    /**
     * Return a two dimensional array of integers, representing all
     * the possible preview and capture sizes supported by the device.
     * Each entry in the array is [ width, height ].
     */
    public final synchronized int[][] getSupportedResolutions() {
        // The shared array itself is returned, so a caller modifying it changes what every later
        // caller sees.
        return kSupportedResolutions;
    }

    /**
     * Return the colorspace which preview images will have; this is the
     * screen's colorspace.
     */
    public final synchronized int getPreviewColorSpace() {
        return Screen.getColorSpace();
    }

    /**
     * Get the width that preview images will be scaled to, before
     * rendering to the screen.
     *
     * @return horizontal size (in pixels) of preview.
     */
    public final synchronized int getPreviewWidth() {
        return sSimulatorPreviewWidth;
    }

    /**
     * Return the height that preview images will be scaled
     * to, before rendering to the screen.
     *
     * @return vertical size (in pixels) of preview.
     */
    public final synchronized int getPreviewHeight() {
        return sSimulatorPreviewHeight;
    }

    /**
     * Return the colorspace for the captured image; this is the
     * screen's colorspace.
     */
    public final synchronized int getCaptureColorSpace() {
        return Screen.getColorSpace();
    }

    /**
     * Return the width for the captured image.
     */
    public final synchronized int getCaptureWidth() {
        return sSimulatorCaptureWidth;
    }

    /**
     * Return the height for the captured image.
     */
    public final synchronized int getCaptureHeight() {
        return sSimulatorCaptureHeight;
    }

    /**
     * Return the snapshot encodings built from the resolutions answered to
     * the "?resavail" command, separated by spaces. Each has the form
     * <br/>
     * encoding=jpeg&width=320&height=240&progressive=false&type=jfif
     *
     * @return Snap Shot encoding parameter
     */
    public final synchronized String getSnapshotEncodings() {
        // The camera is powered only for the duration of the query and switched off before the
        // reply is parsed.
        powerOn();
        String resStr = sendCommand("?resavail");
        powerOff();
        // The reply is read as a comma-separated list of WIDTHxHEIGHT entries, one encoding per
        // entry.
        StringTokenizer st = new StringTokenizer(resStr, ",");
        StringBuilder encbld = new StringBuilder();

        while (st.hasMoreTokens()) {
            String resTxt = st.nextToken();
            // Width is the text before the first 'x' and height the text after it, so "320x240"
            // gives width=320 and height=240; a token with no 'x' makes indexOf return -1 and
            // substring(0, -1) throws.
            encbld.append("encoding=jpeg&").append("width=").append(resTxt.substring(0, resTxt.indexOf('x'))).append("&").append("height=").append(resTxt.substring(resTxt.indexOf('x') + 1)).append("&").append("progressive=false&").append("type=jfif");
            // Only puts a space between entries, so the result carries no trailing separator.
            if (st.countTokens() > 0) encbld.append(" ");
        }        
        return encbld.toString();
    }

    /**
     * Set the light condition. Does nothing.
     */
    public final synchronized void setLightCondition(boolean isLowLight) {
    }

    /**
     * Turn the flash on capture on or off. Does nothing.
     */
    public final synchronized void setFlashOnCapture(boolean on) {
    }

    /**
     * Specifies the size (in pixels) of the preview.
     *
     * @param width horizontal size in pixels.
     * @param height vertical size in pixels.
     */
    public final synchronized void setPreviewResolution(int width, int height) {
        // Values are stored as given, with no check against the supported resolutions.
        sSimulatorPreviewWidth = width;
        sSimulatorPreviewHeight = height;
    }

     /**
     * Specifies the size (in pixels) of the snapshot.
     *
     * @param width horizontal size in pixels.
     * @param height vertical size in pixels.
     */
    public final synchronized void setCaptureResolution(int width, int height) {
        sSimulatorCaptureWidth = width;
        sSimulatorCaptureHeight = height;
    }

    // -----------------------------------------------------------------------

    /**
     * Send a command to the camera.
     *
     * @param command the camera command.
     * @return always <code>null</code>.
     */
    public final synchronized String sendCommand(String command) {
        // getSnapshotEncodings passes this result to StringTokenizer, which needs a non-null
        // string.
        return null;
    }

    // -----------------------------------------------------------------------

    /**
     * Renders a simulated preview image into the supplied
     * <code>danger.ui.Bitmap</code>.
     *
     * @return 0 on success.
     */
    public final synchronized int preview(Bitmap bitmap) {
        fakeCaptureForSimulator(bitmap);
        return 0;
    }

    // -----------------------------------------------------------------------

    /**
     * Renders a simulated captured image into the supplied
     * <code>danger.ui.Bitmap</code> and returns it.
     */
    public final synchronized Bitmap capture(Bitmap bitmap) {
        fakeCaptureForSimulator(bitmap);
        return bitmap;
    }

    private Bitmap old_capture(Bitmap bitmap) {
        // Tries the capture up to twice before giving up.
        int result = 1;
        // At most two attempts; the loop stops early once a capture returns 0, and null is
        // returned if both attempts fail.
        for (int loop = 2; loop > 0 && result > 0; --loop) {
        
            int width = getCaptureWidth();
            int height = getCaptureHeight();
            int localColorSpace = getPreviewColorSpace();

            // Must allocate a Bitmap to render the frame if the caller did
            // not supply a fitting one.
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height || bitmap.getColorSpace() != DEFAULT_COLORSPACE) {
                bitmap = new Bitmap(null, width, height, DEFAULT_COLORSPACE, -1);
            }

            // If the preview colorspace differs, capture into a static frame
            // and copy it over afterwards; otherwise capture directly.
            Bitmap frame = null;
            // The native capture fills a frame in the preview colorspace, so a differing
            // colorspace needs an intermediate frame that is converted into the result bitmap.
            if (localColorSpace != DEFAULT_COLORSPACE) {
                // The static frame is kept across calls and replaced only when size or colorspace
                // changes, so repeated captures at one resolution share one allocation.
                if (sFrame == null || sFrame.getWidth() != width || sFrame.getHeight() != height || sFrame.getColorSpace() != localColorSpace) {
                    DEBUG.p("CAMERA DEVICE IS REALLOCATING THE STATIC FRAME");
                    sFrame = new Bitmap(null, width, height, localColorSpace, -1);
                }
                frame = sFrame;
            } else {
                // Dropping the static frame here lets it be collected while captures go straight
                // into the result bitmap.
                sFrame = null;
                frame = bitmap;
            }
       
            result = _capture_bitmap(frame);

            if (result == 0) {
                // The copy is needed only when the capture went into the intermediate frame.
                if (localColorSpace != DEFAULT_COLORSPACE) {
                    sFrame.copyBitsTo(bitmap, null, null);
                }
                return bitmap;
            }
        }
        
        return null;
    }
    
    // Fills the bitmap with a random background and random shapes.
    private void fakeCaptureForSimulator(Bitmap bitmap) {
        // A null bitmap is left alone rather than drawn into.
        if (bitmap == null) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Pen pen = bitmap.createPen();
        Random rnd = new Random();
        // Background gray stays in the darker half (0..127) so the brighter random shapes stand
        // out.
        int v = rnd.nextInt(128);
        pen.setColor(v, v, v);
        pen.fillRect(0, 0, w, h);
        // Between 0 and 15 shapes; with 0 the image is just the gray fill.
        int rects = rnd.nextInt(16);
        for (int i = 0; i < rects; i++) {
            pen.setColor(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            int shape = rnd.nextInt(4);
            // Each shape is offset further right and down by index, e.g. shape 3 starts at x
            // 60..91 and y 30..61.
            int x1 = i * 20 + rnd.nextInt(32);
            int y1 = i * 10 + rnd.nextInt(32);
            // w >> 1 must be positive for nextInt, so a bitmap narrower than 2 pixels (or shorter
            // than 2 for h) throws IllegalArgumentException.
            int x2 = rnd.nextInt(w >> 1);
            int y2 = rnd.nextInt(h >> 1);
            switch (shape) {
                case 0 : {
                    pen.drawRect(x1, y1, x1+y2, y1+y2);
                } break;
                case 1 : {
                    pen.fillRoundRect(x1, y1, x1+x2, y1+y2, 6, 6);
                } break;
                case 2 : {
                    pen.drawOval(x1, y1, x1+y2, y1+x2);
                } break;
                case 3 : {
                    pen.fillOval(x1, y1, x1+x2, y1+x2);
                } break;
                default:
            }
        }
    }

    // -----------------------------------------------------------------------

    /**
     * Not implemented.
     *
     * @throws UnsupportedOperationException always.
     */
    public final synchronized boolean generatePreviewImage(Bitmap srcbuf, Bitmap dstbuf,
    int width) {
        throw new UnsupportedOperationException("not implemented");
    }

    // -----------------------------------------------------------------------

    /**
     * The singleton <em>CameraDevice</em> instance.
     */
    private static CameraDevice sTheCamera = new CameraDevice();

    private static Bitmap sFrame = null;
    
    private static int sSimulatorCaptureWidth = 640;

    private static int sSimulatorCaptureHeight = 480;

    private static int sSimulatorPreviewWidth = 320;

    private static int sSimulatorPreviewHeight = 240;

    private static boolean sJPEGCamera;

    private static boolean sRemovable;

    private static String sCameraConstraintCookie;

    /**
     * Privately construct the <code>CameraDevice</code> (singleton).
     */
    private CameraDevice() {
        // Derived from the hardware capabilities once, when the singleton is first constructed
        // during class initialization.
        sJPEGCamera = HardwareCapabilities.cameraCaptureFormat().equals("jpeg");
        // 19: removable camera feature
        sRemovable = HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_CAMERA_REMOVABLE);
    }

    // ------------------------------------------------------------------------
    // -- private native
    // ------------------------------------------------------------------------

    private native void _power_on();
    private native void _power_off();
    private native int _get_preview_colorspace();
    private native int _get_preview_width();
    private native int _get_preview_height();
    private native int _get_capture_colorspace();
    private native int _get_capture_width();
    private native int _get_capture_height();
    
    private native void _set_light_condition(boolean isLowLight); 

    private native void _set_flash_on_capture(boolean isFlashOnCapture);
    private native void _set_preview_resolution(int width, int height);
    private native void _set_capture_resolution(int width, int height);

    private native int _preview(Bitmap frame);
    private native int _capture_bitmap(Bitmap bitmap);
    private native String _command(String cmd);

}
