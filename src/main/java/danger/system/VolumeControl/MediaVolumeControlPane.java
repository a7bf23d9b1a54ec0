/*
 * Drives the media stream volume kept in the shared SoundVolumeState singleton. Scroll, button and
 * widget events call adjustMediaVolume, which clamps the level, stores it and passes it to
 * AudioManager. The display refreshes only when EVENT_AUDIO_MEDIA_VOLUME_CHANGED arrives, because
 * adjustMediaVolume never calls update. Repeated presses speed up through getIncrementAmount, and
 * either a release or a pause longer than 600 ms resets the press count. init must run before
 * update, which indexes the icon arrays that init loads.
 */
package danger.system.VolumeControl;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.audio.AudioManager;
import danger.ui.Bitmap;
import danger.ui.Layout;
import danger.util.format.StringFormat;

class MediaVolumeControlPane extends VolumeControlPane
{
	public MediaVolumeControlPane()
	{
		Application.registerForEvent(this, EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED);
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		case EventType.EVENT_AUDIO_MEDIA_VOLUME_CHANGED:
			update();
			return true;
		}

		return super.receiveEvent(e);
	}
	
	public boolean eventWidgetDown(int id, Event e)
	{
		switch (id)
		{
		case -32:
		{
			long now = System.currentTimeMillis();
			
			// A gap longer than NAVIGATION_ACCEL_DELAY since the previous -32 event restarts
			// acceleration, so slow scrolling stays at step 1.
			if (now > mLastNavigationEvent + NAVIGATION_ACCEL_DELAY)
				mDownEventCount = 0;
			
			// With modifier 16 active the raw scroll amount is used, giving fine steps; otherwise
			// it is multiplied by the accelerating step.
			if (e.modifierIsActive(16))
				adjustMediaVolume(mSlider.getScrollAmount(e));
			else
				adjustMediaVolume(mSlider.getScrollAmount(e) * getIncrementAmount());
	
			mLastNavigationEvent = now;
		}

		return true;

		case -16:
			if (getVolumeButtonsEnabled())
				adjustMediaVolume(- getIncrementAmount());
			return true;				
	
		case -15:
			if (getVolumeButtonsEnabled())
				adjustMediaVolume(getIncrementAmount());
			return true;				
	
		case -7:
		case -5:
			if (e.modifierIsActive(16))
				adjustMediaVolume(mSlider.getScrollAmount(e));
			else
				adjustMediaVolume(mSlider.getScrollAmount(e) * getIncrementAmount());
	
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
		case -7:
		case -5:
			// Releasing clears the press count, so the next press starts again at step 1.
			mDownEventCount = 0;
			return true;
		}

		return super.eventWidgetUp(id, e);
	}

	public void init()
	{
		mActiveIcons         = ResourceDatabase.getSystemResources().getBitmapArray(ID_SOUND_CONTROL_MEDIA_ICONS_ACTIVE);
		mInactiveIcons       = ResourceDatabase.getSystemResources().getBitmapArray(ID_SOUND_CONTROL_MEDIA_ICONS_INACTIVE);
	}

	public void update()
	{
		updateMediaPane();
		Layout.alignVertical(mIcon, mSlider);
		reflowChildren(mIcon, 0);
		invalidate();
	}

	private void updateMediaPane()
	{
		Bitmap[] bitmaps;
		int iconIndex;
		SoundVolumeState state = SoundVolumeState.getInstance();

		setMaxValue(state.mediaVolumeMax);
		setValue(state.mediaVolume);

		// The shown value comes from the slider after setValue, alongside the player name.
		mMessage.setText(StringFormat.fromRsrc(ID_SOUND_CONTROL_VOLUME_MESSAGE_FORMAT,
			state.mediaPlayerName, String.valueOf(mSlider.getValue())), 2);

		// Icon 1 marks zero volume and icon 0 any other level.
		iconIndex = (state.mediaVolume == 0) ? 1 : 0;
		bitmaps = isEnabled()? mActiveIcons: mInactiveIcons;
		mIcon.setImage(bitmaps[iconIndex]);
	}

	public void onEnabledStateChanged()
	{
		boolean enabled = isEnabled();
		mHighlight.setVisible(enabled && mShowHiliteWhenEnabled);
		mArrowUp.setVisible(false);
		mArrowDown.setVisible(enabled && mShowHiliteWhenEnabled);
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
		// Unlike the phone pane, neither increment nor decrement calls update; the volume-changed
		// event redraws.
		adjustMediaVolume(decr);
	}

	public void decrement(int decr)
	{
		adjustMediaVolume(-decr);
	}

	private static void adjustMediaVolume(int amount)
	{
		SoundVolumeState state = SoundVolumeState.getInstance();
		int newVolume = state.mediaVolume + amount;

		// Reset on every attempt, even one that clamps to no change.
		SoundVolumeControlWindow.resetAutoDismissTimer();

		// Example: volume 7, max 8, amount 5 gives 12, which is clamped to 8; AudioManager is not
		// called when the clamped value equals the current one.
		newVolume = Math.max(Math.min(newVolume, state.mediaVolumeMax), state.mediaVolumeMin);
		if (newVolume != state.mediaVolume)
		{
			state.mediaVolume = newVolume;
			AudioManager.setMediaStreamVolume(state.mediaID, newVolume);
		}
	}
	
	private int getIncrementAmount()
	{
		// Trace from zero: presses 1 to 3 return 1, press 4 doubles to 2, press 5 keeps 2, press 6
		// gives 4, press 8 gives 8, which is capped to MAX_INCREMENT_AMOUNT 5.
		mDownEventCount++;
		
		if (mDownEventCount > INCREMENT_THRESHOLD)
		{
			if (mDownEventCount % 2 == 0)
			{
				mIncrementAmount *= 2;
				mIncrementAmount = Math.min(mIncrementAmount, MAX_INCREMENT_AMOUNT);
			}
		}
		else
		{
			mIncrementAmount = 1;
		}
		
		return mIncrementAmount;
	}
	
	private final int INCREMENT_THRESHOLD = 3;
	private final int MAX_INCREMENT_AMOUNT = 5;
	private int mIncrementAmount;	
	private int	   mDownEventCount;
	
	private long mLastNavigationEvent;
	private static final int NAVIGATION_ACCEL_DELAY = 600;

}
