package danger.video;

import danger.app.Event;
import danger.app.Timer;
import danger.system.LightManager;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.TitleBar;

/**
 * <P>
 * Display and control the visual representation of a video media object.
 * </P>
 *
 * @see TitleBar
 */
public class VideoScreenWindow extends ScreenWindow
{
    /**
     * The event type sent when the video is done.
     */
    static final int MY_EVENT_VIDEO_DONE = 1000;
    
    /**
     * The pace of the pulse event in milliseconds.
     */
    static final int PULSE_TIMER_MS = 2000;
    
    /**
     * The timer.
     */
    private Timer mTimer = null;
    
    /**
     * The actual video that the view controls.
     */
    private Video mVideo = null;
    
    /**
     * The off-screen image the video draws into.
     */
    private Bitmap mImage = null;
    
    /**
     * The pen of the image object.
     */
    private Pen mPen = null;
    
    /**
     * Do double buffering?
     */
    private boolean mDoubleBuffer = false;
    
    /**
     * Display the FPS indicator?
     */
    private boolean mDisplayFPS = false;
    
    
    /**
     * Display the Info indicator?
     */
    private boolean mDisplayInfo = false;
    /**
     * Construct a video view for the video data.
     *
     * @param video The video object
     * @param e The event that is signalled when the video is done
     * @see #VideoScreenWindow(Video)
     * @see Video
     */
    public VideoScreenWindow(Video video, Event e)
    {
        super(true);
        mVideo  = video;
        
        // The default done event targets this window with type MY_EVENT_VIDEO_DONE, so
        // receiveEvent hides the window when playback ends.
        if (e == null) e = new Event (this, MY_EVENT_VIDEO_DONE, 0, 0, null);
        
        //Call this callback so user knows if video has finished.
        mVideo.setDoneCallbackEvent(e, true);
        
        // Create the timer to send pulse events to the view.
        mTimer = new Timer (PULSE_TIMER_MS, true, this);
        
        // The timer repeats every PULSE_TIMER_MS milliseconds and delivers to this window.
        mTimer .start ();
        // This must follow the assignment of mVideo, because doubleBuffer hands the pen to the
        // video. The bitmap takes the window size at this moment.
        doubleBuffer(true);
        show ();
    }
    
    /**
     * Construct a video view for the video data.
     *
     * @param video The video object
     * @see #VideoScreenWindow(Video, Event)
     * @see Video
     */
    public VideoScreenWindow(Video video)
    {
        this(video, null);
    }
    
    /**
     * Handle the show standard signal.
     */
    protected void onShow() {
        super.onShow();
    }
    
    /**
     * Handle the hide standard signal.
     */
    protected void onHide ()
    {
        // Hiding ends the video's life. It is stopped and destroyed here, and getVideo returns
        // null afterwards.
        mImage = null;
        mPen = null;
        if (mVideo != null) {
            mVideo.stop();
            mVideo.destroy();
        }
        mVideo = null;
        // The timer is stopped before it is dropped, so no more pulses reach a hidden window.
        mTimer.stop ();
        mTimer = null;
        super.onHide();
        
        TitleBar titleBar = TitleBar.getInstance();
        if (titleBar != null) {
            titleBar.update();
        }
    }
    
    /**
     * Set whether this view is in full screen mode or not.
     * @param flag true for full screen mode, false for normal.
     */
    public void setFullScreen(boolean flag) {
        super.setFullScreen(flag);
        if (mVideo != null) {
            // Without double buffering the video draws straight into this window, so it is
            // attached again after the size change.
            if (!mDoubleBuffer) mVideo.setView(this);
            invalidate();
            
            // update titlebar when leaving full screen
            if (!flag) {
                TitleBar titleBar = TitleBar.getInstance();
                if (titleBar != null) {
                    titleBar.update();
                }
            }
        }
    }
    
    /**
     * Return the video tied to this view.
     * @return The video bound to this view.
     */
    public Video getVideo() {
        return mVideo;
    }
    
    /**
     * This window blocks the keyguard.
     * @return true if blocked.
     */
    public boolean blocksKeyGuard() {
        return true;
    }
    
    /**
     * This window blocks the chooser.
     * @return true if blocked.
     */
    public boolean blocksChooser() {
        return true;
    }
    
    /**
     * This window blocks floating controls unless
     * it is using double buffering.
     * @return true if the floating controls are blocked.
     */
    public boolean blocksFloatingControls() {
        // With double buffering, frames land in the off-screen bitmap, so floating controls can be
        // drawn over them.
        return !mDoubleBuffer;
    }
    
    /**
     * Paint the video from off-image to screen.
     * @param p The pen to paint with
     */
    public void paint(Pen p)
    {
        // draw the buffered video image, or a black screen
        if (mImage != null) {
            // The whole bitmap is drawn at the origin. A black fill stands in when there is no
            // buffer.
            p.drawBitmap(0, 0, mImage);
        }
        else {
            p.setColor(0x00000000); // black background
            p.fillRect(0, 0, getWidth(), getHeight());
        }
        
        // The text is drawn twice: black offset by one pixel, then white, so it stays readable
        // over any frame.
        if (mDisplayFPS) {
            int x = 5;
            int y = getHeight()-30;
            int fps = mVideo.getPlayingFPS();
            // The playing rate is in hundredths. For example, 2997 gives "29" and "97".
            String text = new String("fps " + (fps/100) + "." + (fps%100));
            p.setColor(0x00000000);
            p.drawText(x + 1, y + 1, text);
            p.setColor(0x00FFFFFF);
            p.drawText(x, y, text);
        }

        // This uses the same position as the FPS text, which is why eventKeyDown keeps at most one
        // of the two on.
        if (mDisplayInfo) {
            int x = 5;
            int y = getHeight()-30;
            String text = new String("size " + mVideo.getEncodedWidth() + "x" + mVideo.getEncodedHeight() + " encoded fps " + mVideo.getEncodedFPS());
            p.setColor(0x00000000);
            p.drawText(x + 1, y + 1, text);
            p.setColor(0x00FFFFFF);
            p.drawText(x, y, text);
        }
    }
    
    /**
     * <P>
     * Set up or tear down the mPen, and mImage variables.
     * </P>
     *
     * <P>
     * Logs the change.
     * </P>
     * @param enable Whether to enable or disable double buffering.
     */  
    void doubleBuffer(boolean enable) {
        if (enable) {
            mImage = new Bitmap(this.getWidth(), this.getHeight());
            mPen = mImage.createPen();
            mVideo.setPen(mPen);
        }
        else {
            // The pen is detached from the video before the buffer is dropped, so the video stops
            // drawing into it.
            mVideo.setPen(null);
            mPen = null;
            mImage = null;
        }
        mDoubleBuffer = enable;
        
        System.out.println("VIDEO:Double buffering " + enable);
    }
    
    /**
     * Toggle the FPS display on 'f' and the info display on 'i'.  
     * @param key The key that was dispatched.
     * @param e The event descriptor.
     * @return True if the event was consumed.
     */
    public boolean eventKeyDown(char key, Event e) {
        switch (key) {
        case 'f':
            // Turning one overlay on turns the other off, because both draw at the same spot.
            mDisplayFPS = !mDisplayFPS;
            if (mDisplayFPS) mDisplayInfo = false;
            break;
        case 'i':
            mDisplayInfo = !mDisplayInfo;
            if (mDisplayInfo) mDisplayFPS = false;
            break;
        default:
            break;
        }
        // The toggle keys are not consumed. They still reach the superclass.
        return super.eventKeyDown(key, e);
    }
    
    /**
     * Receive an event and dispatch it.
     * @param evt The event
     * @return True when the event has been consumed, false otherwise
     */
    public boolean receiveEvent (Event evt)
    {
        switch (evt.type)
        {
            case Event.EVENT_VIDEO : // video event
                // Only the bitmap-updated code triggers a repaint. Other video events pass on
                // unchanged.
                if (evt.what == Event.WHAT_VIDEO_BITMAP_UPDATED) {
                    // bitmap updated
                    this.invalidate();
                }
                break;
                
            case Event.EVENT_TIMER :
                // keep the backlight on while the video shows
                LightManager.autoActivateBacklight();
                // This event is consumed here and never reaches the superclass.
                return true;
                
            // This is the default done event from the constructor. A caller-supplied event with
            // another type does not hide the window here.
            case MY_EVENT_VIDEO_DONE:
                // video has finished
                this.hide();
                break;
        } 
        
        return super.receiveEvent(evt);
    }
    
    /**
     * Handle a ui key/button up event.
     * @param keyMapBit The widget's key, button, or control that generated this event.
     * @param evt The event descriptor.
     * @return True if the event was consumed, false otherwise.
     */
    public boolean eventWidgetUp (int keyMapBit, Event evt)
    {
        switch (keyMapBit)
        {
            // The window is hidden first, which destroys the video, and only then does control
            // return to the launcher.
            case Event.DEVICE_BUTTON_JUMP :
                // allow application exit here.
                this.hide();
                getApplication().returnToLauncher();
                return true;
                
            case Event.DEVICE_BUTTON_CANCEL:
            case Event.DEVICE_BUTTON_BACK :
                // hide the view
                this.hide();
                return true;
                
            // This key is swallowed without any action.
            case -2 : 
                return true;
                
        }
        
        return super.eventWidgetUp(keyMapBit, evt);
    }
}
