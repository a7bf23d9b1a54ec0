/*
 * Steps through sound profiles from ProfileGallery instead of a numeric volume, using
 * SoundVolumeState for the profile index, name and count. Scroll and button events call
 * adjustVolume, which moves the index, makes the chosen profile current and redraws. Button
 * releases play a feedback tone directly. A nonzero -32 scroll restarts mFeedbackTimer, and its
 * FEEDBACK_TIMER event plays the tone. increment, decrement and playFeedbackTone do nothing here.
 */
package danger.system.VolumeControl;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.Layout;
import danger.util.format.StringFormat;

class ProfileVolumeControlPane extends VolumeControlPane
{
	public ProfileVolumeControlPane()
	{
		;
	}
	
	public void init()
	{
		mMaxWidth = 0;
		mMaxHeight = 0;
		
		mActiveIcons = ResourceDatabase.getSystemResources().getBitmapArray(ID_SOUND_CONTROL_PROFILE_ICONS_ACTIVE);
		// Tracks the largest active icon size so that updateProfilePane can keep the icon box
		// fixed when icons differ.
		for (int i = 0, n = mActiveIcons.length; i < n; i++)
		{
			int w = mActiveIcons[i].getWidth();
			int h = mActiveIcons[i].getHeight();
			
			if (w > mMaxWidth) mMaxWidth = w;
			if (h > mMaxHeight) mMaxHeight = h;
		}
		
		mInactiveIcons       = ResourceDatabase.getSystemResources().getBitmapArray(ID_SOUND_CONTROL_PROFILE_ICONS_INACTIVE);
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		case EventType.EVENT_TIMER:
			// feedback timer fired: play the feedback tone
			if (e.data == FEEDBACK_TIMER) {
				Meta.play(1879048236);
				return true;
				
			}
			break;
		}
		
		return super.receiveEvent(e);
	}
		
	public boolean eventWidgetDown(int id, Event e)
	{
		switch (id)
		{
		case -32:
		{
			int amount = mSlider.getScrollAmount(e);
			// A zero scroll amount neither changes the profile nor restarts the timer.
			if (amount != 0) {
				adjustVolume(amount);
				mFeedbackTimer.resetDelay(FEEDBACK_FREQUENCY);
			}
		}
		return true;

		case -16:
			// adjustSoundProfile subtracts the amount, so -1 moves to a higher profile index,
			// which shows as a lower slider value.
			if (getVolumeButtonsEnabled())
				adjustVolume(-1);
			return true;				
	
		case -15:
			if (getVolumeButtonsEnabled())
				adjustVolume(1);
			return true;				
	
		case -7:
		case -5:
			adjustVolume(mSlider.getScrollAmount(e));
			return true;
		}

		return super.eventWidgetDown(id, e);
	}
	
	public boolean eventWidgetUp(int id, Event e)
	{
		switch (id)
		{
		case -16:
		case -15:
			if (getVolumeButtonsEnabled())
				Meta.play(1879048236);
			// The tone on release follows the same enabled check as the press.
			return true;

		case -7:
		case -5:
			Meta.play(1879048236);
			return true;
		}
		
		return super.eventWidgetUp(id, e);
	}
	
	public void update()
	{
		updateProfilePane();
		Layout.alignVertical(mIcon, mSlider);
		reflowChildren(mIcon, 0);
		invalidate();
	}
	
	public void onEnabledStateChanged()
	{
		boolean enabled = isEnabled();
		mHighlight.setVisible(enabled && mShowHiliteWhenEnabled);
		// Unlike the other panes, this shows the up arrow and hides the down arrow.
		mArrowUp.setVisible(enabled && mShowHiliteWhenEnabled);
		mArrowDown.setVisible(false);
		mLegend.setVisible(enabled);
		mSlider.setEnabled(enabled);
		
		if (enabled)
			mMessage.setStyleColor(6, getStyle().getTextColor(false));
		else
			mMessage.setStyleColor(6, 0x005A69B5);

		update();
	}

	public void increment(int decr)
	{
	}

	public void decrement(int decr)
	{
	}
	
	public void playFeedbackTone()
	{
	}
	
	//======================= PRIVATE METHODS =============================
	
	private void adjustVolume(int amount)
	{
		SoundVolumeControlWindow.resetAutoDismissTimer();
		adjustSoundProfile(amount);
		update();
	}
	
	private void updateProfilePane()
	{
		SoundVolumeState state = SoundVolumeState.getInstance();

		setMaxValue(state.numProfiles);
		// The slider is inverted: value = numProfiles - currentProfileIndex, so with 4 profiles
		// index 0 shows 4 and index 3 shows 1.
		setValue(state.numProfiles - 1 - state.currentProfileIndex + 1);
	
		mMessage.setText(StringFormat.fromRsrc(ID_SOUND_CONTROL_PROFILE_MESSAGE_FORMAT,
			state.currentProfileName), 2);
	
		// Icon 0 when the current volume is nonzero; at zero, icon 1 if the profile allows buzz,
		// otherwise icon 2.
		int iconIndex = state.currentVolume == 0 ? (state.currentProfile.allowBuzz() ? 1 : 2) : 0;
		Bitmap[] bitmaps = isEnabled()? mActiveIcons: mInactiveIcons;
		mIcon.setImage(bitmaps[iconIndex], false /* commit */);
		// The icon is sized to the largest active icon found in init.
		mIcon.setSize(mMaxWidth, mMaxHeight);
	}
	
	private static void adjustSoundProfile(int amount)
	{
		SoundVolumeState state = SoundVolumeState.getInstance();
		// Example: index 2 with amount 3 gives -1, which the lines below clamp to 0; the upper
		// bound is numProfiles - 1.
		int newProfileIndex = state.currentProfileIndex - amount;
				
		newProfileIndex = Math.min(newProfileIndex, state.numProfiles - 1);
		newProfileIndex = Math.max(0, newProfileIndex);
		
		// ProfileGallery is changed only when the index actually moves.
		if (newProfileIndex != state.currentProfileIndex)
		{
			state.currentProfileIndex = newProfileIndex;
			state.currentProfileName  = ProfileGallery.get(newProfileIndex).getName();
			ProfileGallery.setCurrent(state.currentProfileName);
		}
	}

	//========================== DATA ====================================

	private final Timer		mFeedbackTimer	= new Timer(FEEDBACK_FREQUENCY, false, this, FEEDBACK_TIMER, null);

	private int mMaxWidth;
	private int mMaxHeight;

	private static final int FEEDBACK_FREQUENCY = 100;
	private static final int FEEDBACK_TIMER = 1;
}
