/*
 * Controls the in-call speaker volume kept in SoundVolumeState. updatePhonePane chooses the icon,
 * message and slider maximum from activeCallSpeaker. increment and decrement clamp the new level,
 * send it to the phone interface and redraw at once through update. The pane registers for no
 * events, so it shows outside changes only when update is called.
 */
package danger.system.VolumeControl;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.Layout;

class PhoneVolumeControlPane extends VolumeControlPane
{
	public PhoneVolumeControlPane()
	{
		;
	}

	public void init()
	{
		mActiveIcons         = ResourceDatabase.getSystemResources().getBitmapArray(ID_SOUND_CONTROL_PHONE_ICONS_ACTIVE);
		mInactiveIcons       = ResourceDatabase.getSystemResources().getBitmapArray(ID_SOUND_CONTROL_PHONE_ICONS_INACTIVE);
	}

	public void update()
	{
		updatePhonePane();
		// The icon is placed 19 units below the pane's top instead of being centred on the slider.
		Layout.alignTopWithDiff(mIcon, this, 19);
		reflowChildren(mIcon, 0);
		invalidate();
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
		adjustPhoneVolume(decr);
		update();
	}

	public void decrement(int decr)
	{
		adjustPhoneVolume(-decr);
		update();
	}

	private void updatePhonePane()
	{
		int iconIndex;			// TODO: need bluetooth icon!
		Bitmap[] bitmaps;
		int stringID;
		int maxVolume;
		SoundVolumeState state = SoundVolumeState.getInstance();

		iconIndex = 0;
		stringID = ID_SOUND_CONTROL_PHONE_MESSAGE;
		maxVolume = 8;

		// The value is set before the slider maximum is changed below.
		setValue(state.activeCallSpeakerVolume);

		// 1 selects the headset, 2 the speakerphone, and 3 icon 3 with the headset message and a
		// maximum of 15; any other code keeps icon 0, the phone message and a maximum of 8.
		switch (state.activeCallSpeaker)
		{
		case 1:
			iconIndex = 1;
			stringID = ID_SOUND_CONTROL_HEADSET_MESSAGE;
			break;
		case 2:
			iconIndex = 2;
			stringID = ID_SOUND_CONTROL_SPEAKERPHONE_MESSAGE;
			break;
		case 3:
			System.err.println("ZZ: Need an icon for Bluetooth");
			iconIndex = 3;
			stringID = ID_SOUND_CONTROL_HEADSET_MESSAGE;
			maxVolume = 15;
			break;
		}
			
		bitmaps = isEnabled()? mActiveIcons: mInactiveIcons;
		mIcon.setImage(bitmaps[iconIndex]);

		mMessage.setText(Application.getCurrentApp().getString(stringID), 2);
		mSlider.setMaxValue(maxVolume);
	}

	private static void adjustPhoneVolume(int amount)
	{
		SoundVolumeState state = SoundVolumeState.getInstance();
		int newVolume = state.activeCallSpeakerVolume + amount;

		// The clamp uses the state's own min and max, not the slider's 8 or 15; for example, 6
		// plus 4 with a max of 8 gives 8.
		newVolume = Math.max(Math.min(newVolume, state.activeCallSpeakerVolumeMax), state.activeCallSpeakerVolumeMin);
		if (newVolume != state.activeCallSpeakerVolume)
		{
			state.activeCallSpeakerVolume = newVolume;
			// Passing activeCallSpeaker applies the level to the output currently in use.
			Hardware.getPhoneInterface().setSpeakerVolume(state.activeCallSpeaker, newVolume);
		}
	}
}
