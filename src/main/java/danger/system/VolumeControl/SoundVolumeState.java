package danger.system.VolumeControl;

import danger.audio.AudioManager;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.player.MusicPlayer;
import danger.system.Hardware;
import danger.system.phone.Phone;

/**
 * The Sound Volume State class defines a singleton object that specifies the current state of
 * all sound system parameters (e.g., profile, phone, and media stream volumes).
 * <p>
 * The state of the singleton object's parameters is updated by the class's <code>update ()</code> class method.
 */
public class
SoundVolumeState
{

	/**
	 * Filled in by update(); all public fields are snapshots and stay stale until the next update
	 * or getInstance call.
	 */
	public boolean offHook; //* whether the phone is off hook.

	/** The current sound profile. */
	public Profile currentProfile;

	/** The total number of profiles. */
	public int numProfiles;

	/** The position of the current profile within the gallery of profiles (0 is the first profile). */
	public int currentProfileIndex;

	/** The name of the current profile. */
	public String currentProfileName;
	/** The active-call speaker, as reported by the phone interface. */
	public int activeCallSpeaker;

	/** The active phone speaker's volume; a value within the range specified by <code>activeCallSpeakerVolumeMin</code> and <code>activeCallSpeakerVolumeMax</code>. */
	public int activeCallSpeakerVolume;

	/**
	 * The minimum active phone speaker's volume; initially set to the 
	 * <code>MIN_PHONE_VOLUME</code> constant.
	 */
	public int activeCallSpeakerVolumeMin = MIN_PHONE_VOLUME;

	/**
	 * The maximum active phone speaker's volume; set to the 
	 * <code>MAX_BT_PHONE_VOLUME</code> constant if its a Bluetooth headset. Otherwise,
	 * this parameter is set to the <code>MAX_PHONE_VOLUME</code> constant.
	 */
	public int activeCallSpeakerVolumeMax;

	/** The current volume (i.e., the maximum volume of the profile's foreground background, and system volumes). */
	public int currentVolume;

	/** The current profile's maximum volume. */
	public int maxVolume;

	/** The media stream service is playing. */
	public boolean mediaIsPlaying;

	/** The media stream player ID of the music player. */
	public int mediaID;
	/** The current media stream's volume. */
	public int mediaVolume;

	/**
	 * The minimum media stream volume; initially set to the value of the 
	 * <code>MIN_MEDIA_VOLUME</code> constant.
	 */
	public int mediaVolumeMin = MIN_MEDIA_VOLUME; // 0%

	/**
	 * The maximum media stream volume; initially set to the value of the 
	 * <code>MAX_MEDIA_VOLUME</code> constant.
	 */
	public int mediaVolumeMax = MAX_MEDIA_VOLUME; // 100%

	/** 
	 * The name of the music player, as reported by <code>MusicPlayer.getPlayerName()</code>.
	 */
	public String mediaPlayerName;

	/** The music player is visible. */
	public boolean mediaPlayerIsVisible;

	/** The minimum phone volume setting. */
	private static final int MIN_PHONE_VOLUME = 1;

	/** 
	 * The maximum phone (non-Bluetooth) volume. 
	 */
	public static final int MAX_PHONE_VOLUME = 8;
	/** The maximum Bluetooth headset volume. */
	public static final int MAX_BT_PHONE_VOLUME = 15;


	/** The minimum volume setting of an individual media stream. */
	private static final int MIN_MEDIA_VOLUME = 0;

	/** The maximum volume setting of an individual media stream. */
	private static final int MAX_MEDIA_VOLUME = 100;

	/**
	 * Shared instance. update() writes through this field, so it needs the instance to exist; call
	 * getInstance first.
	 */
	private static SoundVolumeState sSoundVolumeState;
	
	/**
	 * Class constructor. 
	 */
	private
	SoundVolumeState ()
	{
	}

	/** Get a <code>SoundVolumeState</code> object. */
	public static SoundVolumeState
	getInstance ()
	{
		if (sSoundVolumeState == null)
			sSoundVolumeState = new SoundVolumeState();

		// Every getInstance call queries the phone, the profiles and the media state again.
		// Callers such as getVolumeButtonsEnabled pay this cost on each call.
		update();
		return sSoundVolumeState;
	}
	
	/**
	 * Updates the <code>SoundVolumeState</code> object with the current values for the following parameters:
	 * 	<ul><li>the on or off hook state of the phone (<code>offHook</code>)</li>
	 *		<li>active-call speaker (<code>activeCallSpeakerVolume, activeCallSpeakerVolumeMax, activeCallSpeaker </code>)
	 *		<li>the current profile (<code>numProfiles, currentProfile, currentProfileIndex, currentProfileName, currentVolume, maxVolume</code>)
	 *		<li>the media stream (<code>mediaPlayerIsVisible, mediaPlayerName, mediaID, mediaIsPlaying, mediaVolume</code>).
	 */
	public static void
	update ()
	{
		Phone phone = Hardware.getPhoneInterface();


		//
		// Active-call speaker
		//

		sSoundVolumeState.offHook = phone.isOffHook();

		// The speaker value is read first because the volume lookup and the max-volume choice both
		// depend on it.
		sSoundVolumeState.activeCallSpeaker = phone.getActiveSpeaker();
		sSoundVolumeState.activeCallSpeakerVolume = phone.getSpeakerVolume(sSoundVolumeState.activeCallSpeaker);
		// Speaker 3 is the Bluetooth headset
		if (sSoundVolumeState.activeCallSpeaker == 3)
			sSoundVolumeState.activeCallSpeakerVolumeMax = MAX_BT_PHONE_VOLUME;
		else
			sSoundVolumeState.activeCallSpeakerVolumeMax = MAX_PHONE_VOLUME;


		//
		// Sound profile
		//

		sSoundVolumeState.numProfiles = ProfileGallery.getSize();

		// Fetch current profile and its volume and name
		sSoundVolumeState.currentProfile = ProfileGallery.getCurrent();
		// getCurrent must return a profile; the name and volume calls below dereference it with no
		// null check.
		sSoundVolumeState.currentProfileIndex = ProfileGallery.getCurrentIndex();
		sSoundVolumeState.currentProfileName = sSoundVolumeState.currentProfile.getName();
		// Reported as the loudest of the three profile volumes. For example, foreground 3,
		// background 5 and system 2 gives 5.
		sSoundVolumeState.currentVolume = Math.max(
											sSoundVolumeState.currentProfile.getForegroundVolume(),
											Math.max(
											sSoundVolumeState.currentProfile.getBackgroundVolume(),
												sSoundVolumeState.currentProfile.getSystemVolume()));
		sSoundVolumeState.maxVolume = sSoundVolumeState.currentProfile.getMaxVolume();


		//
		// Media stream
		//

		// Active media stream
		sSoundVolumeState.mediaPlayerIsVisible = MusicPlayer.isVisible();
		// The player name is read twice in this method: once to store it and once to look up the
		// stream id.
		sSoundVolumeState.mediaPlayerName = MusicPlayer.getPlayerName();
		sSoundVolumeState.mediaID = AudioManager.getMediaStreamPlayerIDFromName(MusicPlayer.getPlayerName());
		sSoundVolumeState.mediaIsPlaying = AudioManager.isMediaStreamPlaying(sSoundVolumeState.mediaID);
		// mediaVolume is only refreshed while the stream plays; otherwise it keeps the last value
		// read.
		if (sSoundVolumeState.mediaIsPlaying)
			sSoundVolumeState.mediaVolume = AudioManager.getMediaStreamVolume(sSoundVolumeState.mediaID);

	}
}
