package danger.audio;

import danger.app.Event;
import danger.system.Preferences;
import danger.ui.EventManager;

/**
	Class for controlling volume for playing audio.  All volume values are in percent (0 to 100).

	<p>This class is used in combination with VolumeSelector to manage
	and control volume for foreground, background or system volume.

*/
public class VolumeManager
{
	private static final int VOLUME_CLASSES = 10;
	/**
	 * Lookup is by mIDClass, not array position, so entries need not follow the VolumeSelector
	 * values. These defaults should match resetDefaults.
	 */
	private static final VolumeState[] sVolumeState =
	{
		new VolumeState(VolumeSelector.MASTER, 100),
		new VolumeState(VolumeSelector.APPS, 100),
		new VolumeState(VolumeSelector.FOREGROUND, 100),
		new VolumeState(VolumeSelector.BACKGROUND, 100),
		new VolumeState(VolumeSelector.SYSTEM, 40),
		new VolumeState(VolumeSelector.KEYS, 40),
		new VolumeState(VolumeSelector.BUZZER, 100),
		new VolumeState(VolumeSelector.FLASHER, 100),
		new VolumeState(VolumeSelector.PHONE, 100),
		new VolumeState(VolumeSelector.TRACKBALL, 5)
	};


	public static void initialize()
	{
	}

	public static void displayState()
	{
		System.out.println("#### VolumeManager state ####");
		System.out.println("\tVolumeSelector.MASTER muted: " + isMuted(VolumeSelector.MASTER));
		System.out.println("\tVolumeSelector.MASTER volume " + getVolume(VolumeSelector.MASTER));
		System.out.println("\tVolumeSelector.FOREGROUND muted: " + isMuted(VolumeSelector.FOREGROUND));
		System.out.println("\tVolumeSelector.FOREGROUND volume " + getVolume(VolumeSelector.FOREGROUND));
		System.out.println("\tVolumeSelector.BACKGROUND muted: " + isMuted(VolumeSelector.BACKGROUND));
		System.out.println("\tVolumeSelector.BACKGROUND volume " + getVolume(VolumeSelector.BACKGROUND));
		System.out.println("\tVolumeSelector.SYSTEM muted: " + isMuted(VolumeSelector.SYSTEM));
		System.out.println("\tVolumeSelector.SYSTEM volume " + getVolume(VolumeSelector.SYSTEM));
		System.out.println("\tVolumeSelector.KEYS muted: " + isMuted(VolumeSelector.KEYS));
		System.out.println("\tVolumeSelector.KEYS volume " + getVolume(VolumeSelector.KEYS));
		System.out.println("\tVolumeSelector.FLASHER muted: " + isMuted(VolumeSelector.FLASHER));
		System.out.println("\tVolumeSelector.BUZZER muted: " + isMuted(VolumeSelector.BUZZER));
		System.out.println("\tVolumeSelector.TRACKBALL volume " + getVolume(VolumeSelector.TRACKBALL));
	}

	/**
	 * Levels are set before unmuting. setMute then pushes the stored level, so the last value sent
	 * to the AudioManager is the unmuted one.
	 */
	static void resetDefaults()
	{
		setVolume(VolumeSelector.MASTER, 100);
		setVolume(VolumeSelector.APPS, 100);
		setVolume(VolumeSelector.FOREGROUND, 100);
		setVolume(VolumeSelector.BACKGROUND, 100);
		setVolume(VolumeSelector.SYSTEM, 40);
		setVolume(VolumeSelector.KEYS, 40);
		setVolume(VolumeSelector.BUZZER, 100);
		setVolume(VolumeSelector.FLASHER, 100);
		setVolume(VolumeSelector.PHONE, 100);
		setVolume(VolumeSelector.TRACKBALL, 5);

		setMute(VolumeSelector.MASTER, false);
		setMute(VolumeSelector.APPS, false);
		setMute(VolumeSelector.FOREGROUND, false);
		setMute(VolumeSelector.BACKGROUND, false);
		setMute(VolumeSelector.SYSTEM, false);
		setMute(VolumeSelector.KEYS, false);
		setMute(VolumeSelector.BUZZER, false);
		setMute(VolumeSelector.FLASHER, false);
		setMute(VolumeSelector.PHONE, false);
		setMute(VolumeSelector.TRACKBALL, false);
	}

	private static int pGetSizeOfVolumePool()
	{
		return sVolumeState.length;
	}

	private static VolumeState pGetVolumeStateFromIndex(int theIndex)
	{
		return sVolumeState[theIndex];
	}

	/**
	 * Linear search. Returns null for a class with no entry.
	 */
	private static VolumeState pGetVolumeState(int theIDClass)
	{
		int aSizeOfPool = pGetSizeOfVolumePool();
		int i;

		for (i = 0; i < aSizeOfPool; i++)
		{
			VolumeState aState = pGetVolumeStateFromIndex(i);
			if (aState.mIDClass == theIDClass)
				return aState;
		}


		return null;
	}

	/**
	 * A class with no entry reads as full volume (100).
	 */
	static int pGetVolume(int theIDClass)
	{
		VolumeState aState = pGetVolumeState(theIDClass);

		if (aState != null)
			return aState.mLevel;
		else
			return 100;
	}

	/**
	 * The level is stored even while muted, but 0 is sent to the AudioManager. Unmuting later
	 * restores the stored level.
	 */
	static void pSetVolume(int theIDClass, int theLevel)
	{
		VolumeState aState = pGetVolumeState(theIDClass);

		if (aState != null)
		{
			aState.mLevel = theLevel;
			AudioManager.setVolume(aState.mMuted ? 0 : theLevel, theIDClass);
		}
	}

	/**	This is used to set the internal state of the volumes from a preferences profile
	*/
	static void setVolumes(Profile theProfile)
	{
		/**	Foreground Volume from the profile */
		pSetVolume(VolumeSelector.FOREGROUND, theProfile.getForegroundVolume());

		/**	Background Volume from the profile */
		pSetVolume(VolumeSelector.BACKGROUND, theProfile.getBackgroundVolume());

		/**	System Volume from the profile */
		pSetVolume(VolumeSelector.SYSTEM, theProfile.getSystemVolume());

		/**	Keys Volume is a percentage of the System Volume */
		pSetVolume(VolumeSelector.KEYS, theProfile.getSystemVolume() * theProfile.getKeyVolume() / 100);

		/**	Phone Buzz is Profile based */
		setMute(VolumeSelector.BUZZER, !theProfile.allowBuzz());

		/**	Phone Flash is profile based */
		setMute(VolumeSelector.FLASHER, !theProfile.allowFlash());

		/**	Trackball Volume */

		if (theProfile.getTrackballVolume() == 0)
		{
			pSetVolume(VolumeSelector.TRACKBALL, 0);
		}
		else
		{
			// Only on or off comes from the trackball setting; the level follows the system
			// volume. A system volume of 20 or less gives 5, 21 to 80 gives 10, and above 80 gives
			// 25. For example, 60 gives 10.
			int aVolume = theProfile.getSystemVolume();

			if (aVolume <= 20)
				aVolume = 5;
			else
			{
				if (aVolume <= 80)
					aVolume = 10;
				else
					aVolume = 25;
			}

			pSetVolume(VolumeSelector.TRACKBALL, aVolume);
		}

		// The mute comes from the "TRCL" preference, which is enabled by default. It is applied
		// after the level, so it has the final say.
		setMute(VolumeSelector.TRACKBALL, !Preferences.getBooleanValue("TRCL", true));
	}

	/**	Set the volume of the specified volume class.  Media streams are set directly on the
		AudioManager and a volume change event is sent; other classes update the stored level.

		@param	theIDClass	One of the defined constants in VolumeSelector.
		@param	theLevel	The volume for this class (0 - 100).
		@see	#getVolume(int)
		@see	VolumeSelector
	*/
	public static void setVolume(int theIDClass, int theLevel)
	{
		// Media streams skip the stored table and mute state and also post a volume-changed event.
		// Other classes only update the table.
		if (AudioManager.isMediaStream(theIDClass) == true)
		{
			AudioManager.setVolume(theLevel, theIDClass);
			EventManager.processEvent(new Event(Event.EVENT_AUDIO_MEDIA_VOLUME_CHANGED, theIDClass, theLevel, null));
		}
		else
		{
			pSetVolume(theIDClass, theLevel);
		}
	}

	/**	Returns the volume of a volume class, either the stored level or the level
		scaled by the master volume and zero when muted.

		@param	theIDClass	One of the defined constants in VolumeSelector.
		@param	theReturnActual	True to return the stored level unchanged.
		@return Int	The volume level (0 - 100).
		@see	#setVolume(int, int)
		@see	VolumeSelector
	*/
	public static int getVolume(int theIDClass, boolean theReturnActual)
	{
		int aVolume = 0;

		if (theReturnActual)
			aVolume = pGetVolume(theIDClass);
		else
		{
			if (isMuted(VolumeSelector.MASTER) == false)
			{
				if (isMuted(theIDClass) == false)
				{
					// Scaled by master with integer division. Master 50 and system 40 give 20;
					// master 33 and class 50 give 16.
					aVolume = pGetVolume(VolumeSelector.MASTER) * pGetVolume(theIDClass) / 100;
				}
			}

			if (AudioManager.getDebugLevel() > 1)
				System.out.println("AUDIO:getVolume " + theIDClass + " = " + pGetVolume(theIDClass) + ", " + aVolume);
		}

		return aVolume;
	}

	/** Returns the AudioManager volume for a media stream, otherwise the volume of the
		VolumeSelector class after applying the master volume and mute states.

		@param theIDClass	Either a media stream class OR one of the VolumeSelector.* class IDs.
		@return Int	The volume of the requested stream or class.
	*/
	public static int getVolume(int theIDClass)
	{
		if (AudioManager.isMediaStream(theIDClass) == true)
			return AudioManager.getVolume(theIDClass);
		else
			return getVolume(theIDClass, false);
	}


	/**	Checks to see if the class volume is muted.

	@param	theIDClass	One of the defined constants in VolumeSelector.
	@return Boolean	Returns true if the volume is muted for the specified volume class.
	@see VolumeSelector
	*/
	public static boolean isMuted(int theIDClass)
	{
		// Classes with no entry are never reported muted.
		VolumeState aState = pGetVolumeState(theIDClass);

		if (aState != null)
		{
			return aState.mMuted;
		}
		else
		{
			return false;
		}
	}

	/**	Mutes or enables volume for the specified volume class.

	@param	theIDClass	One of the defined constants in VolumeSelector.
	@param	theMuted	Set to true to mute this class, else enabled.
	@see	VolumeSelector
	@see	#getVolume(int)
	*/
	public static void setMute(int theIDClass, boolean theMuted)
	{
		VolumeState aState = pGetVolumeState(theIDClass);

		if (aState != null)
		{
			aState.mMuted = theMuted;

			if (AudioManager.getDebugLevel() > 1)
				System.out.println("VolumeManager.setMute " + theIDClass + " " + theMuted);

			// Sends the raw class level, not one scaled by master.
			AudioManager.setVolume(theMuted ? 0 : aState.mLevel, theIDClass);
		}
	}

	/**	Mutes (sets volume to zero) for the specific volume class only.

	@param	theIDClass	One of the defined constants in VolumeSelector.
	@see	VolumeSelector
	@see	#setVolume(int, int)
	@see	#unmute(int)
	*/
	public static void mute(int theIDClass)
	{
		VolumeManager.setMute(theIDClass, true);
	}

	/**	Unmute (enables volume) for the specific volume class only.

	@param	theIDClass	One of the defined constants in VolumeSelector.
	@see	VolumeSelector
	@see	#setVolume(int, int)
	@see	#mute(int)
	*/
	public static void unmute(int theIDClass)
	{
		VolumeManager.setMute(theIDClass, false);
	}

	private static final class VolumeState
	{
		VolumeState(int theIDClass, int theLevel)
		{
			mLevel = theLevel;
			mMuted = false;
			mIDClass = theIDClass;
		}

		private int mIDClass;
		private int mLevel;
		private boolean mMuted;
	}
}
