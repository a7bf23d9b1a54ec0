package javax.microedition.media;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.AudioManager;
import danger.audio.Format;
import danger.audio.PlayableAudio;
import danger.media.PlayableMediaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

/**
 * Base of the device audio players: the media is read whole into mData when realized, and
 * played by a danger.audio PlayableAudio made from it when prefetched. Subclasses supply the
 * data (realize) or the playable itself (instantiatePlayable).
 */
abstract class AudioPlayer extends AbstractPlayer {
    AudioPlayer(String contentType) throws MediaException {
	super(contentType);
    }

    // realizing ///////////////////////////////////////////////////////////////

    /**
     * Marks the calling thread as realizing, so deallocate can interrupt a blocking realize.
     */
    final void registerRealizingThread() {
	mRealizingThread = Thread.currentThread();
    }

    final void deregisterRealizingThread() {
	mRealizingThread = null;
    }

    /**
     * Reads the whole stream into mData and moves to REALIZED. The content type is the one given
     * at construction, else the one passed here, else the one Format recognizes in the data.
     * transferSize is the read size to use, 0 for a default.
     */
    final void realize(InputStream is, String contentType, int transferSize)
	    throws IOException, MediaException {
	// Reads in chunks of transferSize bytes; 0 or a negative size uses 4096.
	byte[] buffer = new byte[transferSize > 0 ? transferSize : 4096];
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	int n;
	// Stops at the first read that returns 0 or -1; the stream is not closed here.
	while ((n = is.read(buffer, 0, buffer.length)) > 0) {
	    out.write(buffer, 0, n);
	    // deallocate during realize puts the player back to UNREALIZED
	    if (mRealizingThread != null && mRealizingThread.isInterrupted()) {
		throw new MediaException("realize interrupted");
	    }
	}
	byte[] data = out.toByteArray();

	// A type fixed at construction always wins over the one given here and over detection.
	if (mContentType == null) {
	    mContentType = contentType != null ? contentType
		    : Format.determineMimeType(data);
	}
	setData(data);
	mState = Player.REALIZED;
    }

    final void setData(byte[] data) {
	mData = data;
    }

    // prefetching ////////////////////////////////////////////////////////////

    /**
     * Makes the playable that plays mData; null if the data cannot be played.
     */
    PlayableAudio instantiatePlayable() {
	try {
	    // Any PlayableMediaException becomes null, which prefetch turns into a MediaException.
	    return AudioManager.load(mData, AudioManager.ENABLE_RUNTIME_EXCEPTIONS);
	} catch (PlayableMediaException e) {
	    return null;
	}
    }

    /**
     * Makes the playable and hooks its end of media to this player.
     */
    final void createPlayable() {
	mPlayable = instantiatePlayable();
	if (mPlayable != null) {
	    // One listener is made per player and reused by every later playable.
	    if (mEndListener == null) {
		mEndListener = new Listener() {
		    public boolean receiveEvent(Event e) {
			if (e.type == EVENT_END_OF_MEDIA) {
			    endOfMedia();
			    return true;
			}
			return super.receiveEvent(e);
		    }
		};
	    }
	    mPlayable.setDoneCallbackEvent(new Event(mEndListener, EVENT_END_OF_MEDIA, 0, 0));
	    // Volume and mute set while no playable existed are applied to the new one here.
	    mPlayable.setVolume(mLevel);
	    mPlayable.setMute(mMuted);
	}
    }

    public void prefetch() throws MediaException {
	ensureNotClosed();

	if (mState == Player.UNREALIZED) {
	    realize();
	}
	// Already PREFETCHED or STARTED: nothing more to do.
	if (mState != Player.REALIZED) {
	    return;
	}

	createPlayable();
	if (mPlayable == null) {
	    throw new MediaException("cannot play " + mContentType);
	}
	mState = Player.PREFETCHED;
    }

    // playing ////////////////////////////////////////////////////////////////

    public void start() throws MediaException {
	ensureNotClosed();

	if (mState == Player.STARTED) {
	    return;
	}
	if (mState != Player.PREFETCHED) {
	    prefetch();
	}

	// A playable paused by stop resumes at its position; otherwise playing starts from its current
	// position.
	if (mPlayable.isPaused()) {
	    mPlayable.resume();
	} else {
	    mPlayable.startPlaying();
	}
	mState = Player.STARTED;
	notifyListeners(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    public void stop() {
	ensureNotClosed();

	if (mState != Player.STARTED) {
	    return;
	}
	mPlayable.pause();
	mState = Player.PREFETCHED;
	notifyListeners(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    /**
     * Called on the player's dispatcher when the playable finishes; plays again while loops
     * remain (-1 loops forever).
     */
    final void endOfMedia() {
	if (mState != Player.STARTED) {
	    return;
	}
	long duration = getDuration();
	// -1 never counts down. With a loop count of 3, mLoopsLeft goes 3 to 2 to 1 with a replay each
	// time, and the third end reaches 0 and stops: three plays in all.
	if (mLoopsLeft == -1 || --mLoopsLeft > 0) {
	    notifyListeners(PlayerListener.END_OF_MEDIA, new Long(duration));
	    mPlayable.setMillisecondPosition(0);
	    mPlayable.startPlaying();
	    notifyListeners(PlayerListener.STARTED, new Long(0));
	    return;
	}
	// The count is reset and the position rewound so the next start plays the whole loop count
	// again.
	mLoopsLeft = mLoopCount;
	mState = Player.PREFETCHED;
	mPlayable.setMillisecondPosition(0);
	notifyListeners(PlayerListener.END_OF_MEDIA, new Long(duration));
    }

    public void deallocate() {
	ensureNotClosed();

	// Nothing is allocated yet, so the only work is interrupting a realize running on another
	// thread.
	if (mState == Player.UNREALIZED) {
	    // a blocked realize gives up
	    Thread t = mRealizingThread;
	    if (t != null) {
		t.interrupt();
	    }
	    return;
	}
	// stop leaves the player PREFETCHED, so the next check then releases the playable.
	if (mState == Player.STARTED) {
	    stop();
	}
	if (mState == Player.PREFETCHED) {
	    destroyPlayable();
	    mState = Player.REALIZED;
	}
    }

    public void close() {
	if (mState != Player.CLOSED) {
	    // Releases the playable and the data before the superclass close; a second close while
	    // CLOSED does nothing.
	    destroyPlayable();
	    mData = null;
	    super.close();
	}
    }

    private void destroyPlayable() {
	if (mPlayable != null) {
	    mPlayable.stopPlaying();
	    mPlayable.destroy();
	    mPlayable = null;
	}
    }

    // time ///////////////////////////////////////////////////////////////////

    public long setMediaTime(long now) throws MediaException {
	ensureNotClosedOrUnrealized();

	long duration = getDuration();
	// Clamped to 0..duration; with an unknown duration only the lower bound applies.
	if (now < 0) {
	    now = 0;
	} else if (duration != Player.TIME_UNKNOWN && now > duration) {
	    now = duration;
	}
	if (mPlayable != null) {
	    // Media time is in microseconds and the playable in milliseconds: 2,500,000 becomes 2500,
	    // and sub-millisecond parts are dropped.
	    mPlayable.setMillisecondPosition((int) (now / 1000));
	}
	return getMediaTime();
    }

    public long getMediaTime() {
	ensureNotClosed();

	if (mPlayable == null) {
	    // Realized but not yet prefetched reports 0; unrealized reports TIME_UNKNOWN.
	    return mState == Player.UNREALIZED ? Player.TIME_UNKNOWN : 0;
	}
	// Multiplying by 1000L keeps the result long, so 2500 ms gives 2,500,000 without int overflow.
	return mPlayable.getMillisecondPosition() * 1000L;
    }

    public long getDuration() {
	ensureNotClosed();

	if (mPlayable == null) {
	    return Player.TIME_UNKNOWN;
	}
	return mPlayable.getMillisecondLength() * 1000L;
    }

    public void setLoopCount(int count) {
	ensureNotClosed();
	ensureNotStarted();

	// 0 is rejected; -1 loops forever. Both the count and the loops left are reset.
	if (count == 0) {
	    throw new IllegalArgumentException("loop count 0");
	}
	mLoopCount = count;
	mLoopsLeft = count;
    }

    // controls ///////////////////////////////////////////////////////////////

    public Control[] getControls() {
	ensureNotClosedOrUnrealized();
	// The volume control is the only control this player offers.
	return new Control[] { mVolumeControl };
    }

    public Control getControl(String type) {
	ensureNotClosedOrUnrealized();

	// Accepts both the short name and the fully qualified interface name.
	if ("VolumeControl".equals(type)
		|| VolumeControl.class.getName().equals(type)) {
	    return mVolumeControl;
	}
	return null;
    }

    /**
     * The level and mute state are kept here and handed to each playable as it is made.
     */
    private final VolumeControl mVolumeControl = new VolumeControl() {
	public void setMute(boolean mute) {
	    // An unchanged value neither touches the playable nor notifies listeners.
	    if (mute != mMuted) {
		mMuted = mute;
		if (mPlayable != null) {
		    mPlayable.setMute(mute);
		}
		notifyVolumeChanged();
	    }
	}

	public boolean isMuted() {
	    return mMuted;
	}

	public int setLevel(int level) {
	    // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0; the clamped level is returned.
	    level = Math.max(0, Math.min(100, level));
	    if (level != mLevel) {
		mLevel = level;
		if (mPlayable != null) {
		    mPlayable.setVolume(level);
		}
		notifyVolumeChanged();
	    }
	    return mLevel;
	}

	public int getLevel() {
	    return mLevel;
	}

	private void notifyVolumeChanged() {
	    // No listener is told of volume changes after close.
	    if (mState != Player.CLOSED) {
		notifyListeners(PlayerListener.VOLUME_CHANGED, this);
	    }
	}
    };

    // data ///////////////////////////////////////////////////////////////////

    private static final int EVENT_END_OF_MEDIA = 1;

    // the media, read whole by realize
    byte[] mData;

    // made by prefetch, destroyed by deallocate and close
    PlayableAudio mPlayable;

    private Listener mEndListener;

    /**
     * volatile because deallocate reads it on a thread other than the realizing one.
     */
    private volatile Thread mRealizingThread;

    /**
     * mLoopsLeft counts down while playing and is reset to mLoopCount when the loops run out.
     */
    private int mLoopCount = 1;
    private int mLoopsLeft = 1;

    private int mLevel = 100;
    private boolean mMuted;
}
