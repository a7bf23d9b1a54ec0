package danger.system.VolumeControl;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.Meta;
import danger.ui.Container;
import danger.ui.Layout;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.StringUtils;

/**
 * The Sound Volume Control window manages the display timer and shows the correct view
 * (i.e., profile-only, profile and phone, or profile and media)
 * based on information retrieved from a <code>SoundVolumeState</code> object
 * (i.e., whether it's a phone call or a media stream in progress).
 * <p>
 * To present the appropriate view, the window's <code>layoutPanes</code> method
 * uses	<code>Layout.alignLeft (...)</code> and <code>Layout.positionBelow (...)</code>
 * to align and position the two sliders.
 * <p>
 * For information on the timer, see the following methods:
 * <code>startAutoDismissTimer (...)</code>,
 * <code>stopAutoDismissTimer (...)</code>,
 * <code>receiveEvent (...)</code>,
 * and <code>handleNavigationEvent (...)</code>.
 * <p>
 * To manage timer and navigation events and delegate keyboard events, override:
 * <code>eventWidgetDown (...)</code>,
 * <code>eventWidgetUp (...)</code>,
 * <code>eventKeyDown (...)</code>,
 * and <code>eventKeyUp (...)</code>.
 * <p>
 * The Sound Volume Control window mutes two Meta IDs while it is activated.
 */
public class SoundVolumeControlWindow extends Window implements ResourceIDs
{
	/**
	 * The single shared window; created lazily by getInstance, which also builds its panes, and
	 * never cleared afterwards.
	 */
	private static SoundVolumeControlWindow sMe;
	private VolumeControlPane mProfilePane;
	private VolumeControlPane mPhonePane;
	private VolumeControlPane mMediaPane;
	/**
	 * The pane shown above the profile pane: mPhonePane, mMediaPane, or null in the profile-only
	 * view. Set only by layoutPanes.
	 */
	private VolumeControlPane mUpperPane;
	private Container mBackgroundImageSmall;
	private Container mBackgroundImageLarge;

	/**
	 * Static, so both timers outlive a single activation; they are created with sMe as the
	 * listener, so sMe must exist before either start method runs.
	 */
	private static Timer mAutoDismissTimer;
	private static Timer mEnableChangesTimer;

	private static final int VOLUME_PANE = 0;
	private static final int PROFILE_PANE = 1;

	// The frame takes up more space than the two panes overlap one another
	// so we need to tweak the vertical alignment of the two
	private static final int PANE_OVERLAP = -20;

	/**
	 * Milliseconds the window stays up without input before it hides itself.
	 */
	private static final int AUTO_DISMISS_TIMEOUT = 5000;
	/**
	 * Milliseconds after activation during which the master volume keys are ignored, so a key
	 * press that opened the window does not also move a slider.
	 */
	private static final int ENABLE_CHANGES_TIMEOUT = 1000;

	// Timeout Constants
	private static final int TIMER_AUTO_DISMISS = 0;
	/**
	 * Passed to each Timer as its event data, so receiveEvent can tell the two timers apart.
	 */
	private static final int TIMER_ENABLE_CHANGES = 1;

	private static final int PROFILE_PANE_LEFT = 4;
	private static final int PROFILE_PANE_TOP = 0;

	/**
	 * View selectors for show(); these differ from the public VOLUME_SLIDER_ constants.
	 */
	private static final int PROFILE_ONLY = 0;
	private static final int PROFILE_AND_PHONE = 1;
	private static final int PROFILE_AND_MEDIA = 2;

	/** Selects the profile-only view, with no additional volume slider. */
	public static final int VOLUME_SLIDER_PROFILE_ONLY = 0;
	/** Selects the phone handset volume slider to be displayed. */
	public static final int VOLUME_SLIDER_PHONE_HANDSET = 1;
	/** Selects the phone headset volume slider to be displayed. */
	public static final int VOLUME_SLIDER_PHONE_HEADSET = 2;
	/** Selects the phone speaker volume slider to be displayed. */
	public static final int VOLUME_SLIDER_PHONE_SPEAKER = 3;
	/** Selects the media stream volume slider to be displayed. */
	public static final int VOLUME_SLIDER_MEDIA = 4;

	/**
	 * Class constructor.
	 */
	private
	SoundVolumeControlWindow ()
	{
		setTransparent(true);
		setPreferredDirection(1);
	}

 	/**
	 * Get an instance of a <code>SoundVolumeControlWindow</code> object.
	 * @returns The <code>SoundVolumeControlWindow</code> object.
	 */
	public static SoundVolumeControlWindow
	getInstance ()
	{
		// initPanes runs only once, on first creation, so the panes are built a single time.
		if (sMe == null) 
		{
			sMe = new SoundVolumeControlWindow();
			sMe.initPanes();
		}
		return sMe;
	}

	/**
	 * Open the Sound Contol Volume window, creating it first if needed.
	 */
	public static void
	open ()
	{
		if (sMe == null) getInstance();
		// init runs before show, so the right panes are visible and laid out before the window is
		// displayed and centered.
		sMe.init();
		sMe.show();
		sMe.centerOnScreen();
	}

	/** 
	 * If created, hide the Sound Volume Control window.
	 */
	public static void
	close ()
	{
		if (sMe != null)
			sMe.hide();
	}

	/**
	 * @returns true if the Sound Volume Control window is visible.
	 */
	public static boolean
	isShowing ()
	{
		if (sMe == null) return false;
		return sMe.isVisible();
	}

	/**
	 * Get the current sound volume state (i.e., active call or
	 * currently playing song) to determine which slider to display.
	 */
	public void
	init ()
	{
		// getInstance also refreshes the state, so each open reflects the current call and media
		// status.
		SoundVolumeState soundVolumeState = SoundVolumeState.getInstance();

			// Phone pane
		if (soundVolumeState.offHook)
		{
			show(PROFILE_AND_PHONE);
		}
			// Media pane
		else if ((soundVolumeState.mediaIsPlaying||soundVolumeState.mediaPlayerIsVisible) && !StringUtils.isEmpty(soundVolumeState.mediaPlayerName))
		{
			show(PROFILE_AND_MEDIA);
		}
			// Profile pane only
		else
		{
			show(PROFILE_ONLY);
		}
	}

	/** 
	 * Override <code>Window</code>
	 */
	public void
	onActivate ()
	{
		// While the pop-up is showing, mute these meta IDs
		Meta.muteID(1879048216);
		// These IDs are unmuted in onDeactivate; the mute and unmute calls must stay paired or the
		// sounds stay muted after the window closes.
		Meta.muteID(1879048217);

		// Both timers restart on each activation: the dismiss countdown, and the short window
		// during which master volume keys are ignored.
		startAutoDismissTimer();
		startEnableChangesTimer();
		super.onActivate();
	}

	/** 
	 * Override <code>Window</code>
	 */
	public void
	onDeactivate ()
	{
		// Mirrors onActivate. Stopping the enable-changes timer here also turns the volume buttons
		// back on.
		Meta.unmuteID(1879048216);
		Meta.unmuteID(1879048217);

		stopAutoDismissTimer();
		stopEnableChangesTimer();
		hide();
		super.onDeactivate();
	}

	/** 
	 * Override <code>Window</code>
	 */
	public boolean
	receiveEvent (Event ev)
	{
		switch (ev.type)
		{
			// This is the timer
			case EventType.EVENT_TIMER:
				// ev.data holds the id given to the Timer when it was created.
				switch(ev.data)
				{
					case TIMER_AUTO_DISMISS:
						hide();
						return true;

					case TIMER_ENABLE_CHANGES:
						// Turns the volume buttons back on and discards the one-shot timer.
						stopEnableChangesTimer();
						return true;

					default:
						return super.receiveEvent(ev);
				}

			default:
				break;
		}
		return super.receiveEvent(ev);
	}

	/** 
	 * Override <code>Window</code>.
	 */
	public boolean
	eventKeyDown (char id, Event ev)
	{
		// Any key dismisses the window. A non-activate key is also passed on to the window below,
		// so typing is not lost.
		if (StringUtils.isActivateChar(id))
			hide();
		else
			hideAndPostEventToWindowBelow (ev);
		return true;
	}

	/** 
	 * Override <code>Window</code>.
	 */
	public boolean
	eventKeyUp (char id, Event ev)
	{
		if (StringUtils.isActivateChar(id))
			hide();
		else
			hideAndPostEventToWindowBelow (ev);
		return true;
	}

	/** 
	 * Override <code>Window</code>.
	 */
	public boolean
	eventWidgetUp (int id, Event ev)
	{
		switch (id)
		{
			case -20:
			case -9:
			case -4:
			case -3:
			case -2:
				hide();
				return true;

			// Releasing a master volume key turns volume changes on at once, without waiting for
			// the timer; the event still goes on to the superclass.
			case -16:
			case -15:
				stopEnableChangesTimer();
				break;

			case -12:
			case -8:
				// Positive direction means down and moves focus to the profile pane.
				if (handleNavigationEvent((byte)1)) return true;
				break;

			case -11:
			case -6:
				// Negative direction means up and moves focus to the upper pane.
				if (handleNavigationEvent((byte)-1)) return true;
				break;
		}
		return super.eventWidgetUp(id,ev);
	}

	/** Overrides <code>Window</code>. */
	public boolean
	eventWidgetDown (int id, Event event)
	{
		byte s;

		switch (id)
		{
			case -32:
			{
				// get the new position of the d-pad
				s = (byte)(event.data&255);
				if (handleNavigationEvent(s)) return true;
				break;
			}

			case -12:
				if (handleNavigationEvent((byte)1)) return true;
				break;
		}
		return super.eventWidgetDown(id, event);
	}

	/**
	 * Highlights the volume or profile pane.
	 *
	 * @param pane The pane to be highlighted (i.e., <code>VOLUME_PANE</code> or <code>PROFILE_PANE</code>).
	 */
	private void
	hilitePane (int pane)
	{
		switch (pane)
		{
			case VOLUME_PANE:
				// With no upper pane (profile-only view), the profile pane keeps its focus.
				if (mUpperPane != null)
				{
					mUpperPane.enable();
					setFocusedChild(mUpperPane);
					mProfilePane.disable();
				}
				break;

			case PROFILE_PANE:
				if (mUpperPane != null)
				{
					mUpperPane.disable();
				}
				mProfilePane.enable();
				setFocusedChild(mProfilePane);
				break;
		}
		// Any change of focus counts as activity and pushes the auto-dismiss deadline back.
		resetAutoDismissTimer();
	}

	private void
	enableChanges ()
	{
		if (mUpperPane != null)
			mUpperPane.setVolumeButtonsEnabled(true);
		mProfilePane.setVolumeButtonsEnabled(true);
	}

	/**
	 * Start a timer used to prevent accidental sliders overshooting when the slider's thumbs
	 * are controlled by master volume keys.
	 * @see #ENABLE_CHANGES_TIMEOUT
	 */
	private static void
	startEnableChangesTimer ()
	{
		if (sMe.mUpperPane != null)
			sMe.mUpperPane.setVolumeButtonsEnabled(false);
		sMe.mProfilePane.setVolumeButtonsEnabled(false);
		// The timer is only created when needed, because stopEnableChangesTimer sets it back to
		// null.
		if (mEnableChangesTimer == null)
			mEnableChangesTimer = new Timer(ENABLE_CHANGES_TIMEOUT, false, sMe, TIMER_ENABLE_CHANGES, null);
		mEnableChangesTimer.start();
	}

	/**
	 * Enable volume changes on the panes and discard the enable-changes timer.
	 * Invoked when that timer fires, when a master volume key is released,
	 * and on deactivation.
	 */
	private void
	stopEnableChangesTimer ()
	{
		// Runs even when no timer exists, so calling this always enables the buttons.
		enableChanges();
		if (mEnableChangesTimer != null)
		{
			mEnableChangesTimer.stop();
			mEnableChangesTimer = null;
		}
	}

	/**
	 * Start auto-dismiss timer. Invoked by <code>onActivate()</code>.
	 * @see #TIMER_AUTO_DISMISS
	 */
	private static void
	startAutoDismissTimer ()
	{
		// The timer is kept after it is stopped, so later activations reuse it and reset its
		// delay.
		if (mAutoDismissTimer == null)
		{
			mAutoDismissTimer = new Timer(AUTO_DISMISS_TIMEOUT, false, sMe, TIMER_AUTO_DISMISS, null);
			mAutoDismissTimer.start();
		}
		else
		{
			// Reuse existing timer
			resetAutoDismissTimer();
		}
	}

	/**
	 * Invoked by <code>onDeactivate()</code>.
	 */
	private static void
	stopAutoDismissTimer ()
	{
		if (mAutoDismissTimer != null)
		{
			mAutoDismissTimer.stop();
		}
	}

	/**
	 * Restart the auto-dismiss countdown (5 seconds), starting the timer if needed.
	 */
	public static void
	resetAutoDismissTimer ()
	{
		if (mAutoDismissTimer == null)
			startAutoDismissTimer();
		else
			mAutoDismissTimer.resetDelay(AUTO_DISMISS_TIMEOUT);
	}

	/**
	 * Handle an up or down event, or y-axis motion of the d-pad's joystick.
	 * @param direction < 0: up; > 0: down.
	 */
	private boolean
	handleNavigationEvent (byte direction)
	{
		// Even a zero direction, which returns false, still counts as activity and restarts the
		// countdown.
		resetAutoDismissTimer();
		if (direction < 0) // Up
		{
			hilitePane(VOLUME_PANE);
			return true;
		}
		if (direction > 0) // Down
		{
			hilitePane(PROFILE_PANE);
			return true;
		}
		return false;
	}

	/**
	 * Show the correct view (i.e., profile-only, profile and phone,
	 * or profile and media).
	 */
	private void
	show (int panes)
	{
		// Only one of the two background frames is visible: the small one for the profile-only
		// view, the large one otherwise.
		mBackgroundImageSmall.setVisible(panes == PROFILE_ONLY);
		mBackgroundImageLarge.setVisible(panes != PROFILE_ONLY);
		mPhonePane.setVisible(panes == PROFILE_AND_PHONE);
		mMediaPane.setVisible(panes == PROFILE_AND_MEDIA);
		// The profile highlight is shown only when there is a second pane that focus can move to.
		mProfilePane.setShowHiliteWhenEnabled(panes != PROFILE_ONLY);

		switch (panes)
		{
			case PROFILE_ONLY:
				layoutPanes(null);
				break;

			case PROFILE_AND_PHONE:
				layoutPanes(mPhonePane);
				break; 

			case PROFILE_AND_MEDIA:
				layoutPanes(mMediaPane);
				break; 
		}
	}

	/**
	 * Create instances of individual panes.
	 * @see VolumeControlPane
	 */
	private void
	initPanes ()
	{
		// Added before the panes, so the backgrounds come first in the child order.
		mBackgroundImageSmall = addFromContainerResource(ID_PROFILE_CHANGED_CONTAINER_SMALL);
		mBackgroundImageLarge = addFromContainerResource(ID_PROFILE_CHANGED_CONTAINER_LARGE);

		// Create individual panes
		// Profile pane is always visible
		mProfilePane = (VolumeControlPane) VolumeControlPane.addPane(sMe, sMe, VolumeControlPane.TYPE_PROFILE_PANE);
		mProfilePane.show();

		mPhonePane = (VolumeControlPane) VolumeControlPane.addPane(sMe, sMe, VolumeControlPane.TYPE_PHONE_PANE);
		mPhonePane.setShowHiliteWhenEnabled(true);
		mMediaPane = (VolumeControlPane) VolumeControlPane.addPane(sMe, sMe, VolumeControlPane.TYPE_MEDIA_PANE);
		mMediaPane.setShowHiliteWhenEnabled(true);
	}

	/**
	 * Lays out the profile with upper pane as defined by the current phone call state.
	 *
	 * @param upperPane The upper pane to layout; one of the following:
	 *		<ul><li>null (profile pane only) or</li>
	 *		<li>mPhonePane (profile and phone panes) or</li>
	 *		<li>mMediaPane (profile and media panes).</ul>
	 */
	private void
	layoutPanes (VolumeControlPane upperPane)
	{
		// Set first, because hilitePane reads mUpperPane.
		mUpperPane = upperPane;

		if (upperPane == null)
		{
			// The window size follows the visible background, so the small and large frames can
			// change size on their own.
			setSize (mBackgroundImageSmall.getWidth(), mBackgroundImageSmall.getHeight());

			// Position the profile pane at its fixed offset in the small frame
			mProfilePane.setPosition(PROFILE_PANE_LEFT,PROFILE_PANE_TOP);

			// Profile is currently highlighted (i.e., focused)
			hilitePane(PROFILE_PANE);
		}
		else
		{
			// Center everything
			int width = mBackgroundImageLarge.getWidth();
			int height = mBackgroundImageLarge.getHeight();

			// Center the upper pane horizontally
			int paneLeft = (width - mUpperPane.getWidth()) / 2;

			// Center the two panes vertically
			int upperTop = (height - (mUpperPane.getHeight() + mProfilePane.getHeight() + PANE_OVERLAP)) / 2;

			mUpperPane.setPosition(paneLeft, upperTop);
			setSize (mBackgroundImageLarge.getWidth(), mBackgroundImageLarge.getHeight());

			// Position the profile pane below the upper pane left aligned
			Layout.positionBelow(mProfilePane,mUpperPane,PANE_OVERLAP);
			Layout.alignLeft(mProfilePane,mUpperPane);

			// upper pane is initially highlighted (i.e., focused)
			hilitePane(VOLUME_PANE);
		}
	}

	/**
	 * Close the window and pass event to the window below it.
	 * <p>
	 * Invoked by <code>eventKeyDown()</code> and <code>eventKeyUp()</code>.
	 * @param ev The event: key down or key up.
	 */
	void
	hideAndPostEventToWindowBelow (Event ev)
	{
		// A missing active app or front window causes a NullPointerException, which is caught. The
		// window is already hidden by then.
		try
		{
			// Close the window
			hide();
			// Find the next window
			Application a = WindowManager.getActiveScreenWindowApp();
			Window w = WindowManager.getFrontWindow(a);
			// Need to make a copy of the event so the list pointers are clean
			Event copy = new Event(ev);
			copy.setListener(w);
			a.sendEvent(copy);
		}
		catch (NullPointerException npe)
		{
			// There may be no active application or front window
		}
	}
}
