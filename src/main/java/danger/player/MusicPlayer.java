package danger.player;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.AudioManager;
import danger.lock.SystemLockManager;
import danger.ui.EventManager;

/**
 * Allows for access to the music player data and state.
 *
 * The music player class is a permenant singleton and so run dependency resolving is really not an
 * issue. It should be noted that users should always call the <code>init()</code> method directly
 * after receiving the run dependency resolving messages.
 */

public class MusicPlayer {
    /** Listeners needed. */
    private static MusicPlayerListener sListener;

    /** Mini player state. */
    private static boolean sMiniPlayerVisible;

    /** Player state. */
    private static int sPlayerState;
    /** Current track. */
    private static AudioTrack sCurrentTrack;
    /** Sleep constraint cookie. */
    private static String sSleepConstraintCookie;
    /** The music player service name. */
    private static final String SERVICE_NAME = "music-player";

    /** A constant that corresponds to the playing state. */
    private static final int MEDIA_PLAYER_PLAYING = 1;
    /** A constant that corresponds to the paused state. */
    private static final int MEDIA_PLAYER_PAUSED = 2;
    /** A constant that corresponds to the stopped state. */
    private static final int MEDIA_PLAYER_STOPPED = 3;

    /** Private constructor. */
    private MusicPlayer() { }

    /**
     * <code>init</code> should be called by the user directly after run
     * dependency resolving.
     *
     */
    public static void init() {
        // Only the first call creates and registers the listener; later calls do nothing, so the
        // singleton listener is never registered for the event twice.
        if (sListener == null) {
            sListener = new MusicPlayerListener();
            registerMediaPlayerStateListener(sListener);
        }
    }

    /**
     * <code>registerMediaPlayerStateListener</code> does *not* have to be called after
     * run dependency resolving. It is public to be registered from the
     * listener itself.
     * @param listener is the listener to receive callbacks for.
     *
     */
    public static void registerMediaPlayerStateListener(Listener listener) {
        // -123: media player state changed event
        Application.registerForEvent(listener, Event.EVENT_MEDIA_PLAYER_STATE_CHANGED);
        // the state of the application need to be set up to match the
        // state of the media player.
        if (isMiniPlayerVisible()) {
            // -1: mini-player visible
            EventManager.sendMediaPlayerStateChangedEvent(Event.WHAT_MEDIA_PLAYER_SHOW_MINI, null);
        }
        // Registration comes first, then the current state is resent as state-changed events. Only
        // mini-player visibility and playing are resent; paused or stopped state is not.
        if (isPlaying()) {
            // -3: playing
            EventManager.sendMediaPlayerStateChangedEvent(Event.WHAT_MEDIA_PLAYER_START_TRACK, sCurrentTrack);
        }
    }

    /**
     * <code>isMiniPlayerVisible</code> will return true if the mini-player is visible.
     * @return true if the mini-player is currently visible to the user.
     *
     */
    public static boolean isMiniPlayerVisible() {
        // This is updated only by MusicPlayerListener events, and stays false until a -1 event
        // arrives.
        return sMiniPlayerVisible;
    }
    /**
     * <code>isInstalled</code> will return true if a player is present in the system.
     * @return true if a media player has been installed into the system.
     *
     */
    public static boolean isInstalled() {
        // return boolean based on if a player provider is registered
       return (getPlayer() != null);
    }

    /**
     * <code>isVisible</code> returns true if the player provider is either visible in the launch page
     * or the separate player window itself. This method offers no way to distinguish either!
     * @return true if either the player or the mini-player are visible to the user.
     *
     */
    public static boolean isVisible() {
        // return boolean based on if the current visible bundle
        // is the player provider or if the mini-player is visible
        return ((Registrar.getVisibleBundle() == getPlayer()) || (isMiniPlayerVisible()));
    }
    /**
     * <code>getPlayerName</code> gets the name of the player installed. Returns null
     * if there is no player installed.
     * @return a string consisting of the player provider's name.
     *
     */
    public static String getPlayerName() {
        // get the player bundle and then pull the name out of it
        // return null if not available or installed
        Bundle player = getPlayer();
        // There is no provider registered under "music-player", so there is no name to report.
        if (player == null) return null;
        return player.getDisplayName();
    }
    /**
     * <code>isPlaying</code> will return true if the player is currently playing a track.
     * @return true if the player is currently playing a track.
     *
     */
    public static boolean isPlaying() {
        // return boolean based on if the state is equal to the PLAYING flag
        return sPlayerState == MEDIA_PLAYER_PLAYING;
    }

    /**
     * <code>isPaused</code> will return true if the player is currently paused.
     * @return true if the player is currently paused.
     *
     */
    public static boolean isPaused() {
        // return boolean based on if the state is equal to the PAUSED flag
        return sPlayerState == MEDIA_PLAYER_PAUSED;
    }

    /**
     * <code>isStopped</code> will return true if the player is currently stopped.
     * @return true if the player is currently stopped.
     *
     */
    public static boolean isStopped() {
        // return boolean based on if the state is equal to the STOPPED flag
        return sPlayerState == MEDIA_PLAYER_STOPPED;
    }

    /**
     * <code>getVolume</code> will fetch the current volume if the player is
     * currently playing. If the player is not currently playing -1 will
     * be returned.
     * @return returns the current volume of the player if currently
     * playing. If the player is not playing -1 will be returned.
     *
     */
    public static int getVolume() {
        // get the current media stream ID if the player is currently playing
        // and then return the volume
        // return -1 if the player is not currently playing.
        if (isPlaying() == true) {
            // The media stream is looked up by the player's display name, so this depends on the
            // provider's name matching the audio stream's player name.
            return AudioManager.getMediaStreamVolume(AudioManager.getMediaStreamPlayerIDFromName(getPlayerName()));
        }
        // return error value
        else return -1;
    }

    /**
     * <code>getCurrentTrack</code> gets the current AudioTrack if the player
     * is currently playing.
     * @return the current AudioTrack if playing.
     *
     */
    public static AudioTrack getCurrentTrack() {
        // This is not cleared on pause or stop. It holds the track from the last -3 or -4 event,
        // and is null before any such event.
        return sCurrentTrack;
    }

    /**
     * Add sleep constraint while the music player app is playing,
     * remove it otherwise.
     */
    private static void constrainSleep(boolean shouldConstrain) {
        // A non-null cookie means a constraint is held. Both checks make repeated calls harmless:
        // at most one constraint is added, and each is removed once.
        if (shouldConstrain && (sSleepConstraintCookie == null)) {
            sSleepConstraintCookie = SystemLockManager.addSystemSleepConstraint(MusicPlayer.class.getName());
        } else if (!shouldConstrain && (sSleepConstraintCookie != null)) {
            SystemLockManager.removeSystemSleepConstraint(sSleepConstraintCookie);
            sSleepConstraintCookie = null;
        }
    }

    // private utility methods
    /**
     * <code>getPlayer</code> returns a bundle object that is the provider
     * of this instance of the music player. This, by assumption, should
     * always be "music-player" service but no real validation checks
     * will take place.
     * @return a bundle object that is the provider of music player service.
     *
     */
    private static Bundle getPlayer() {
        // get the player
        return Registrar.getProvider(SERVICE_NAME);
    }

    /**
     * Mirrors media player events into MusicPlayer's static state and takes or releases the sleep
     * constraint to match.
     */
    static class MusicPlayerListener extends Listener {

        @Override
        public boolean receiveEvent(Event nativeEvent) {
            // Every -123 event counts as handled, even with an unknown code. All other event types
            // go to the base Listener.
            boolean valueToReturn = true;
            switch (nativeEvent.type) {
                // sPlayerState starts at 0, which matches none of the three constants, so
                // isPlaying, isPaused and isStopped all return false until the first -3, -5 or -6
                // event.
                case Event.EVENT_MEDIA_PLAYER_STATE_CHANGED: // media player state changed
                    switch (nativeEvent.what) {
                        case Event.WHAT_MEDIA_PLAYER_SHOW_MINI: // mini-player visible
                            sMiniPlayerVisible = true;
                            break;
                        case Event.WHAT_MEDIA_PLAYER_HIDE_MINI: // mini-player not visible
                            sMiniPlayerVisible = false;
                            break;
                        case Event.WHAT_MEDIA_PLAYER_START_TRACK: // playing
                            sPlayerState = MEDIA_PLAYER_PLAYING;
                            // The event argument must be an AudioTrack, or the cast throws
                            // ClassCastException.
                            sCurrentTrack = (AudioTrack) nativeEvent.argument;
                            constrainSleep(true);
                            break;
                        case Event.WHAT_MEDIA_PLAYER_UPDATE_TRACK: // current track changed
                            // A track change alters neither the play state nor the sleep
                            // constraint.
                            sCurrentTrack = (AudioTrack) nativeEvent.argument;
                            break;
                        case Event.WHAT_MEDIA_PLAYER_PAUSE_TRACK: // paused
                            sPlayerState = MEDIA_PLAYER_PAUSED;
                            // Pause and stop both release the sleep constraint; only -3 acquires
                            // it.
                            constrainSleep(false);
                            break;
                        case Event.WHAT_MEDIA_PLAYER_STOP_TRACK: // stopped
                            sPlayerState = MEDIA_PLAYER_STOPPED;
                            constrainSleep(false);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    valueToReturn = super.receiveEvent(nativeEvent);
            }
            return valueToReturn;
        }
    }
}
