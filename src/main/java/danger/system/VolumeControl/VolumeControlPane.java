package danger.system.VolumeControl;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.font.FontManager;
import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Factory;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.MediaVolumeSlider;
import danger.ui.PhoneVolumeSlider;
import danger.ui.ProfileSlider;
import danger.ui.Screen;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.ui.View;

/**
 * A volume control pane contains a slider (e.g., the profile, phone call, or media slider)
 * surrounded by a soft colored pane, an icon or image, and volume level text, both of which are context-dependent.
 * <p>
 * You need to intialize a volume control pane object using the static method
 * <code>addPane()</code>, which works in conjunction with the pane's factory.
 * When decoding a resource, the <code>className</code> parameter specifies
 * the view that the factory creates (e.g., a subview of type 'Slider').
 *
 * @see ProfileVolumeControlPane
 */
public class VolumeControlPane extends Container implements ResourceIDs
{
	/**
	 * Create an instance of the appropriate <code>VolumeControlPane</code> object
	 * (e.g., profile, phone, or media) and add it to a container.
	 * @param container The <code>Container</code> object where the new (volume) pane is added.
	 * @param target The container's target.
	 * @param paneType The type of volume slider pane to be added: 
	 *		<ul><li>0: profile volume slider
	 *		<li>1: phone volume slider
	 *		<li>2: media volume slider.</ul>
	 *
	 * @see SoundVolumeControlWindow
	 */
	public static Container
	addPane (Container container, Listener target, int paneType)
	{
		Factory f = new VolumeControlPaneFactory(paneType);
		ResourceDatabase db = ResourceDatabase.getSystemResources();

		// Every pane type comes from the same container resource; the factory picks the concrete
		// pane and slider classes.
		return db.addToContainerFromContainerResource(container, ID_VOLUME_CONTROL_PANE, target, f);
	}

     /**
     * Overridden from <code>View</code> and not to be invoked directly. This method is
     * invoked by <code>Container</code> after the container's subviews have been decoded and added.
     * Its implementation gets references to particular user interface components within the object,
     * sets the pane's width to that of the highlight image, and invokes <code>init()</code>
     * and <code>update()</code>.
     */
	public void
	onDecoded()
	{
		// The child IDs must exist in the container resource; the casts fail if a resource child
		// has another type.
		mSlider = (Slider)getDescendantWithID(5);
		mIcon = (ImageView)getDescendantWithID(3);
		mHighlight =(ImageView)getDescendantWithID(1);
		mArrowUp = (ImageView)getDescendantWithID(2);
		mArrowDown = (ImageView)getDescendantWithID(10);
		mLegend = (Container)getDescendantWithID(9);
		mMessage = (StaticText)getDescendantWithID(4);
		mMessage.setFont(FontManager.findDefaultBoldFont().findVariant(FontManager.getSmallFontSize()));
		// The pane width is set from the highlight image, so the window can center the panes by
		// that width.
		setWidth(((ImageView)getDescendantWithID(1)).getWidth());
		// init runs before update, so subclass icon setup is in place before the first layout.
		init();
		update();
	}

     /**
     * Invoked by <code>onDecoded()</code> to initialize the pane, this default implementation
     * is empty. Subclasses override this method to initialize their icon arrays.
     */
	public void
	init ()
	{
		// subclasses override to setup their icon arrays
	}
	
	/**
	 * Overrides the <code>eventWidgetDown</code> method of <code>View</code>.
	 * <p>
	 * This method handles the master volume key buttons and the other widgets that move the slider.
	 * The master volume keys are ignored (but consumed) while volume buttons are not enabled.
	 * Otherwise the slider's scroll amount for the event is passed to <code>adjustVolume()</code>,
	 * the window's auto-dismiss timer is reset and the event is consumed.
	 *
	 * @param id The widget identifier.
	 * @param ev The event the method tests and in some cases, actions.
	 * @return true if the event was handled.
	 */
	public boolean
	eventWidgetDown (int id, Event ev)
	{
		switch (id)
		{
			case -16:
			case -15:
				// Slider changes disabled.
				if (!getVolumeButtonsEnabled()) return true;
			// Master volume keys fall through to here once enabled. Other slider widgets skip the
			// enable check entirely.
			case -32:
			case -7:
			case -5:
				resetAutoDismissTimer();
				// The slider turns the event into a signed step count; zero changes nothing.
				adjustVolume(mSlider.getScrollAmount(ev));

				return true;

			default:
				return super.eventWidgetDown(id,ev);
		}
	}

	/**
	 * For the handled widgets this method consumes the event and calls
	 * <code>resetAutoDismissTimer()</code>, which restarts the 5 second
	 * auto-dismiss countdown of the volume control window.
	 *
	 * @param id The widget identifier.
	 * @param ev The event the method tests and in some cases, actions.
	 */
	public boolean
	eventWidgetUp (int id, Event ev)
	{
		switch (id)
		{
			case -16:
			case -15:
			case -7:
			case -5:
				resetAutoDismissTimer();
				return true;

			default:
				return super.eventWidgetUp(id,ev);
		}
	}
	
	/**
	 * Vertically align the icon and slider, reflow the children and redraw.
	 */
	public void
	update ()
	{
		Layout.alignVertical (mIcon, mSlider);
		reflowChildren (mIcon, 0);
		invalidate ();
	}

	/**
	 * Invalidates a rectangular region of the view.
	 * This method is overridden to invalidate the parent's rectangle as well. This is
	 * to get over the problem where the pop-up window has been resized and there
	 * is leftover junk from the old position and size still on the screen. The
	 * background needs to be invalidated.
	 * @see View#invalidate(int, int, int, int)
	 */
	public void
	invalidate (int left, int top,int right, int bottom)
	{
		// Get our positon
		int dx = getLeft(); 
		int dy = getTop();
		// The parent is invalidated too, at the same rectangle moved by this pane's offset, so
		// leftovers from an earlier size or position are redrawn. The pane must have a parent.
		getParent().invalidate(left+dx, top+dy, right+dx, bottom+dy); 
		super.invalidate (left, top, right, bottom);
	}

	/** 
	 * Set the slider's current volume value.
	 * @param value The volume setting.
	 */
	public void
	setValue (int value)
	{
		mSlider.setValue(value);
	}
	
	/** Return the slider's current volume value. */
	public int
	getValue ()
	{
		 return mSlider.getValue();
	}
	
	/** Set the slider's minimum volume by calling the slider's <code>setMinValue()</code> method. */
	public void
	setMinValue (int value)
	{
		mSlider.setMinValue(value);
	}
	
	/** Return the slider's minimum volume setting. */
	public int
	getMinValue ()
	{
		 return mSlider.getMinValue();
	}
	
	/** Set the slider's maximum volume by calling the volume slider's <code>setMaxValue()</code> method. */
	public void
	setMaxValue (int value)
	{
		mSlider.setMaxValue(value);
	}
	
	/** Return the slider's maximum volume setting. */
	public int
	getMaxValue ()
	{
		 return mSlider.getMaxValue();
	}

	/**
	 * Base version only relayouts; subclasses change the volume.
	 */
	public void
	increment (int steps)
	{
		update();
	}

	public void
	decrement (int steps)
	{
		update();
	}
	
	public void
	setShowHiliteWhenEnabled (boolean show)
	{
		mShowHiliteWhenEnabled = show;
	}

	public boolean
	getShowHiliteWhenEnabled ()
	{
		return mShowHiliteWhenEnabled;
	}
	
	public void
	setVolumeButtonsEnabled (boolean enabled)
	{
		mVolumeButtonsEnabled = enabled;
	}
	
	/**
	 * The check reads the full SoundVolumeState on each call, because getInstance runs update.
	 */
	public boolean
	getVolumeButtonsEnabled ()
	{
		// Volume buttons are always enabled while a media stream is playing
		if (SoundVolumeState.getInstance().mediaIsPlaying)
			return true;
		else
			return mVolumeButtonsEnabled && !Screen.volumeButtonsAreBlocked() && 
					!Settings.getBooleanValue ("no_volume_buttons", false);
	}

	public void onSystemFontChangedInternal(int newFontID) {}

	/**
	 * Increment or decrement the slider's volume settings (e.g., 1, 2, 3, 4) based
	 * on the volume <code>ammount</code> parameter.
	 *
	 * @param ammount If positive, the parameter is passed to <code>increment()</code>, incrementing
	 * the volume slider's volume. If negative, its negation is passed to <code>decrement()</code>,
	 * decrementing the volume slider's volume. Otherwise, the parameter is ignored.
	 */
	private void
	adjustVolume (int ammount)
	{
		if (ammount > 0)
			increment(ammount);
		else if (ammount < 0)
			decrement(-ammount);
	}

	/**
	 * Reset the volume control window's auto-dismiss timer.
	 */
	private static void
	resetAutoDismissTimer ()
	{
		// Delegate
		SoundVolumeControlWindow.resetAutoDismissTimer();
	}

	/**
	 * Whether to draw a highlight around the perimeter of the pane when enabled. 
	 */
	boolean mShowHiliteWhenEnabled = false;

	/**
	 * Whether to handle the master phone volume keys.
	 *
	 * This state variable is intialized to false. Once the window's enable-changes timer
	 * has expired, this state variable is set to true.
	 */
	private boolean mVolumeButtonsEnabled = false;

	/**
	 * The pane's volume slider. 
	 */
	Slider mSlider;

	/**
	 * The pane's icon. 
	 */
	ImageView mIcon;
	ImageView mHighlight;
	ImageView mArrowUp;
	ImageView mArrowDown;
	Container mLegend;
	StaticText mMessage;

	/**
	 * Icon to use when the pane is active. 
	 */
	Bitmap mActiveIcons[];

	/**
	 * Icon to use when the pane is not active.
	 */
	Bitmap mInactiveIcons[];
		
	static final int DISABLED_TEXT_COLOR = 0x5A69B5;

	// Each subclass should redefine these to match their icon lists
	static final int ICON_PROFILE_SOUND = 0;
	/**
	 * The profile, phone and media index sets overlap in value; each is only meaningful inside its
	 * own pane's icon arrays.
	 */
	static final int ICON_PROFILE_BUZZ = 1;
	static final int ICON_PROFILE_MUTED = 2;

	static final int ICON_PHONE_EARPIECE = 0;
	static final int ICON_PHONE_HEADSET = 1;
	static final int ICON_PHONE_SPEAKER = 2;
	static final int ICON_PHONE_BLUETOOTH = 3;

	static final int ICON_MEDIA_SOUND = 0;
	static final int ICON_MEDIA_MUTED = 1;

    public static final int TYPE_PROFILE_PANE = 0;
    public static final int TYPE_PHONE_PANE = 1;
    public static final int TYPE_MEDIA_PANE = 2;

	/**
	 * A factory that creates the pane and slider matching the pane type (profile, phone, or media).
	 */
    private static final class VolumeControlPaneFactory extends Factory
    {
		final int mType;

		public
		VolumeControlPaneFactory (int n)
		{
			mType = n;
		}

		public View
		createView (String className)
		{
			// The names are matched by suffix. An unknown pane type falls through, and a class
			// name that matches neither suffix goes to the default factory.
			if (className.endsWith ("VolumeControlPane"))
			{
				switch (mType)
				{
					case TYPE_PROFILE_PANE:
						return new ProfileVolumeControlPane();
					case TYPE_PHONE_PANE:
						return new PhoneVolumeControlPane();
					case TYPE_MEDIA_PANE:
						return new MediaVolumeControlPane();
				}
			}
			if (className.endsWith ("Slider"))
			{
				switch (mType)
				{
					case TYPE_PROFILE_PANE:
						return new ProfileSlider();
					case TYPE_PHONE_PANE:
						return new PhoneVolumeSlider();
					case TYPE_MEDIA_PANE:
						return new MediaVolumeSlider();
				}
			}
			return super.createView(className);
		}
    }
}
