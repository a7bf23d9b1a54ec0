package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.system.LightManager;
import danger.video.Video;
import danger.video.VideoManager;

import java.io.File;

/**
 *  Implementation for a modal Dialog window which plays a video file.
 */
public class VideoPreviewWindow extends DialogWindow {
    //////////////////////////////////////////////////////////////////////////
    // Creation
    //////////////////////////////////////////////////////////////////////////

    /** Event type for starting video playback */
    static final int START = 20000;

    /** View the video is shown in */
    View mView;

    /** Keeps the backlight active during playback */
    private Timer mTimer;

    /** MediaPlayer for the video */
    private MediaPlayer mPlayer;

    /** Period of the backlight timer */
    static final int PULSE_TIMER_MS = 2000;

    /**
     * Create the Window from the system resources, show it, start playback
     * and return it to the caller.
     *
     * @param title Title.  If null, the title from the resource is kept.
     * @param data The video file
     * @param flags MediaPlayer flags
     * @see ResourceDatabase#getSysAlert
     */
    private static VideoPreviewWindow create(String title, File data, int flags) {
	ResourceDatabase system = ResourceDatabase.getSystemResources();
	VideoPreviewWindow win;
	// The dialog layout comes from system resources; the factory makes the root view this class,
	// so the cast holds.
	win = (VideoPreviewWindow) system.getDialog(ResourceIDs.ID_VIDEO_PREVIEW_WINDOW, null,
						     new VideoPreviewWindowFactory());

	// Set the title, if we have one
	if (title != null)
	    win.setTitle(title);

	win.init(data, flags);

	return win;
    }

    /** Cook up our Factory. */
    private static class VideoPreviewWindowFactory extends Factory {
	public VideoPreviewWindowFactory() { super(); }
	public View createView(String classname) {
	    View v;
	    if (classname.endsWith("VideoPreviewWindow"))
		v = new VideoPreviewWindow();
	    else
		v = super.createView(classname);
	    return v;
	}
    }

    /** Constructor for use by the Factory (and only the Factory) */
    private VideoPreviewWindow() {
	// The factory needs this private constructor; all real setup happens in init after decoding.
	super("", 0, false);
    }

    public void onDecoded() {
        // The video view is found by child ID 1 in the resource layout; makePlayer and the timer
        // handler need it.
        mView = getDescendantWithID(1);
    }

    /** Main-line for Window initialization */
    public void init(File data, int flags) {
	// Shown before playback so the view exists; the start is posted as an event rather than called
	// directly so the window is up first.
	show();
	// Non-repeating; the -26 handler restarts it every 2000 ms to keep the backlight on.
	mTimer = new Timer(PULSE_TIMER_MS, false, this);
	mTimer.start();
	sendEvent(new Event(this, START, 0, flags, data));
    }


    //////////////////////////////////////////////////////////////////////////
    // Public Usage
    //////////////////////////////////////////////////////////////////////////

    /**
     * Convenience entry-point.
     * Creates, initializes, displays and returns the Dialog.
     *
     * <listing>
     * Dialog d = VideoPreviewWindow.play("My Title", myVideoFile);
     * </listing>
     *
     * @param title Title.  If null, the title from the resource is kept.
     * @param data The video file
     * @return the Dialog
     */
    public static VideoPreviewWindow play(String title, File data) {
	// Both entry points pass the same flags value to the player.
	return create(title, data, 7);
    }

    /**
     * Convenience entry-point.  Without a title, display the filename as title.
     * Creates, initializes, displays and returns the Dialog.
     *
     * <listing>
     * Dialog d = VideoPreviewWindow.play(myVideoFile);
     * </listing>
     *
     * @param data the video file
     * @return the Dialog
     */
    public static VideoPreviewWindow play(File data) {
	return create(data.getName(), data, 7);
    }


    //////////////////////////////////////////////////////////////////////////
    // Miscellaneous Widget Initialization
    //////////////////////////////////////////////////////////////////////////

    public void onShow() {
	// These registrations pair with the unregistrations in onHide; each event hides the window
	// through receiveEvent.
	Application.registerForEvent (this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);
	Application.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
	Application.registerForEvent(this, EventType.EVENT_WIDGET_DOWN);
    }

    protected void onHide() {
	Application.unregisterForEvent(this, EventType.EVENT_WIDGET_DOWN);
	Application.unregisterForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
	Application.unregisterForEvent(this, EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED);


	// Stopping the timer and player here is the cleanup for every hide path, including errors.
	if (mTimer != null) {
	    mTimer.stop();
	    mTimer = null;
	}

	if (mPlayer != null) {
	    mPlayer.stop();
	    mPlayer = null;
	}

    }

    public boolean blocksFloatingControls() { return true; }
    public boolean blocksKeyGuard() { return true; }


    //////////////////////////////////////////////////////////////////////////
    // Event Handling
    //////////////////////////////////////////////////////////////////////////

    public final boolean receiveEvent(Event ev) {
	switch (ev.type) {
	case -33617:
	case EventType.EVENT_ENTERING_KEY_GUARD:
	    hide();
	    return true;

	case EventType.EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED:
            // Only positive values of ev.what close the window; others are consumed.
            if (ev.what > 0)
		hide();
	    return true;

	case EventType.EVENT_TIMER:
	    // timer fired: keep the backlight on
	    LightManager.autoActivateBacklight();
	    // Restarted by hand because the timer was made non-repeating.
	    mTimer.start();
	    System.out.println("VideoPreviewWindow view " + mView.getBounds().toString());
	    return true;

	case EventType.EVENT_WIDGET_UP:
	    if (!super.receiveEvent(ev)) {
	        // A -7 unhandled by the base class closes the window only for the -3 action when a
	        // cancel button exists; anything else is passed back as unhandled.
	        if (ev.what != EventType.DEVICE_BUTTON_BACK || getCancelButton() == null)
		    return false;
		hide();
	    }
	    return true;

	case MediaPlayer.SET_VALUES:
	    return true;

	case MediaPlayer.UPDATE_VALUE:
	    return true;

	case MediaPlayer.DONE:
	    hide();
	    return true;

	case MediaPlayer.FAILED:
	    hide();
	    // Hides before showing the system alert so the alert is not behind this dialog.
	    ResourceDatabase.getSysAlert(ResourceIDs.ID_VIDEOPREVIEW_INVALID_DATA_ALERT).show();
	    return true;

	case START:
	    // ev.argument carries the file and ev.data the flags, matching the event built in init.
	    mPlayer = makePlayer(((File) ev.argument), ev.data);
	    mPlayer.startPlaying();
	    return super.receiveEvent(ev);

	default:
            return super.receiveEvent(ev);
	}
    }

    public boolean eventWidgetDown(int type, Event ev) {
	if (type == -9)
	    hide();
	return super.eventWidgetDown(type, ev);
    }


    //////////////////////////////////////////////////////////////////////////
    // Video Playback
    //////////////////////////////////////////////////////////////////////////

    /**
     * Make playback device, reading in the file.  If the file is null or
     * fails to load, the player is made without a video.
     */
    private final MediaPlayer makePlayer(File data, int flags) {
	Video src = null;
	try {
	    if (data != null) {
		src = VideoManager.load(data, 1);
		// The view must already be decoded; mView is null if the ID-1 child is absent.
		src.setView(mView);
	    } 
	} catch (java.lang.RuntimeException e) {
	    // Only runtime exceptions are caught; the player is still made with a null video.
	    System.err.println("MEDIA: MediaPlayer failed to load: " + e.getMessage());
	    src = null;
	}
	return new MediaPlayer(this, src, flags); 
    }

}
