package javax.microedition.media;

import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.Recorder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.RecordControl;

/***
 * Player for audio capture. Recording is done through its RecordControl,
 * which only records while the player is started and a record location or
 * stream has been set.
 */
final class AudioCapturePlayer extends AbstractPlayer {
    /**
     * The content type is fixed at audio/wav for this player.
     */
    AudioCapturePlayer() throws MediaException {
	super("audio/wav");

	// check that microphone is available. do this in the constructor so we
	// may throw an error there.
	if (AudioManager.canCreateRecorder() != true) {
	    // This fails at construction time when no recorder can be created, rather than later at
	    // realize.
	    throw new MediaException("audio capture not supported");
	}
    }

    public void realize() throws MediaException {
	ensureNotClosed();

	// if already realized, then we're done
	if (mState != Player.UNREALIZED) {
	    return;
	}

	// create the danger recorder
	try {
	    // The recorder is made only once, the first time the player is realized.
	    mDangerRecorder = AudioManager.createRecorder();
	} catch (AudioException e) {
	    throw new MediaException(e.getMessage());
	}

	// realized
	mState = Player.REALIZED;
    }

    public void prefetch() throws MediaException {
	ensureNotClosed();

	// if unrealized, then realize
	if (mState == Player.UNREALIZED) {
	    // realize leaves the state at REALIZED, so the check below goes on to prefetch.
	    realize();
	}

	// if not in the realized state, then we're done
	if (mState != Player.REALIZED) {
	    // If the player is already prefetched or started, prefetch does nothing more.
	    return;
	}

	// prefetched. can't actually do anything yet.
	mState = Player.PREFETCHED;
    }

    public void start() throws MediaException {
	ensureNotClosed();

	// if started, then we're done
	if (mState == Player.STARTED) {
	    return;
	}

	// if not prefetched, then do that
	if (mState != Player.PREFETCHED) {
	    // After this the state is PREFETCHED, because each step moves it one stage forward.
	    prefetch();
	}

	// we're started. notify listeners.
	final Long startedAt = new Long(getDuration());
	mState = Player.STARTED;
	notifyListeners(PlayerListener.STARTED, startedAt);

	// The state must already be STARTED here, or this call would pause the recording instead of
	// starting it.
	mRecordControl.maybeStartStopRecording();
    }

    public void stop() {
	ensureNotClosed();

	// ignore state if already stopped or not yet started
	if (mState != Player.STARTED) {
	    return;
	}

	// in this implementation the duration is always the same as the media
	// time, so we pass duration into the notifier in the stopped event.
	mState = Player.PREFETCHED;
	// The state is PREFETCHED before this call, so the recorder is paused rather than resumed.
	notifyListeners(PlayerListener.STOPPED, new Long(getDuration()));

	mRecordControl.maybeStartStopRecording();
    }

    public void deallocate() {
	ensureNotClosed();

	// stop first if started
	if (mState == Player.STARTED) {
	    // stop moves the state to PREFETCHED, so the next check steps it down again.
	    stop();
	}

	if (mState == Player.PREFETCHED) {
	    // step one down to the realized state
	    mState = Player.REALIZED;
	}

	// never unrealize
    }

    @Override
    public void close() {
	// ignore dup close calls
	if (mState == Player.CLOSED) {
	    // This early return keeps mRecordControl from being dereferenced after it has been set to
	    // null.
	    return;
	}

	// destroy and free the danger recorder
	if (mDangerRecorder != null) {
	    mDangerRecorder.destroy();
	    // The recorder is released before the state becomes CLOSED.
	    mDangerRecorder = null;
	}

	// free the record control
	mRecordControl.mFilePath = null;
	mRecordControl.mStream = null;
	// After this, any call into the record control that reaches mRecordControl throws
	// NullPointerException.
	mRecordControl = null;

	// do default state and notify
	super.close();
    }

    public long setMediaTime(long now) throws MediaException {
	ensureNotClosedOrUnrealized();

	// not seekable
	throw new MediaException("cannot set media time of a capture Player");
    }

    public long getMediaTime() {
	ensureNotClosed();

	// media time is unknown for a capture player
	return -1;

	// what about audio time? We have no means of getting the duration of an
	// audio file being recorded.
    }

    public long getDuration() {
	// duration and media time are the same in this implementation
	return getMediaTime();
    }

    public void setLoopCount(int count) {
	ensureNotClosed();
	ensureNotStarted();

	// don't loop capture players
	if (count == 0) {
	    throw new IllegalArgumentException("cannot loop a capture Player");
	}
    }

    public Control[] getControls() {
	ensureNotClosedOrUnrealized();

	// the record control is the only control
	return new Control[] { mRecordControl };
    }

    public Control getControl(String controlType) {
	ensureNotClosedOrUnrealized();

	if (controlType == null) {
	    throw new IllegalArgumentException("null control type");
	} else if (controlType.equals("RecordControl")
		|| controlType
			.equals("javax.microedition.media.control.RecordControl")) {
	    // Both the short and the fully qualified interface names are accepted.
	    return mRecordControl;
	}

	// nothing of that type
	return null;
    }

    // data and methods ///////////////////////////////////////////////////////
    private RecordControlImpl mRecordControl = new RecordControlImpl();

    /**
     * Null until realize runs, and again after close.
     */
    private Recorder mDangerRecorder;

    /**
     * Records only while the player is STARTED and startRecord has been called; output goes either
     * to a file path or to a stream.
     */
    final class RecordControlImpl implements RecordControl {

	public void commit() throws IOException {
	    // commit after a commit is ignored; set Location and set Stream
	    // also ignored in this case.
	    if (!mCommitCalled) {
		// The recording is stopped before the recorder is finished, so listeners hear
		// RECORD_STOPPED first.
		stopRecord();
		mDangerRecorder.stop();

		// if we've got a stream then write data to it
		if (mFilePath == null && mStream != null) {
		    // When a file path is set, the recorder has already written to the file, so the data
		    // is only copied out for a stream target.
		    final byte[] data = mDangerRecorder.getData();
		    if (data != null) {
			mStream.write(data);
			mStream.flush();
		    }
		}

		// close the stream we opened for a record location
		if (mRecordLocationSet && mStream != null) {
		    mStream.close();
		}

		// clear these so we throw when the user's supposed to
		mFilePath = null;
		mStream = null;

		// fall back to initial state
		mRecordLocationSet = false;
		// After commit, startRecord throws until a new location or stream is set.
		mRecordStreamSet = false;

		// signal not to commit again until at least one of the above
		// two state values is set.
		mCommitCalled = true;
	    }
	}

	public String getContentType() {
	    return AudioCapturePlayer.this.getContentType();
	}

	/**
	 * The recording is dropped only if one was started; the target is forgotten either way.
	 */
	public void reset() throws IOException {
	    boolean ok = true;
	    if (mRecordingIsValid) {
		stopRecord();
		mDangerRecorder.abort();
		mRecordingIsValid = false;
		try {
		    // if we were logging to a file, then delete it
		    // Note that we cannot cache off a file handle from the
		    // DangerRecorder because the DangerRecorder can create the
		    // file itself. Thus, we have to open it ourselves if we ever
		    // need to delete it.
		    if (mFilePath != null) {
			File f = new File(mFilePath);
			f.delete();
		    }
		    if (mStream != null) {
			mStream.close();
		    }
		} catch (Exception e) {
		    // A failure to delete or close is reported as one IOException, but only after the
		    // recorder has already been aborted.
		    ok = false;
		}

		// if we threw then fail
		if (!ok) {
		    throw new IOException("reset cannot delete recording");
		}
	    } else {
		System.out
			.println("MIDP---> reset when recording is not valid");
	    }

	    // clear the file path and record stream
	    mFilePath = null;
	    mStream = null;
	}

	public void setRecordLocation(String name) throws MediaException,
		IOException {
	    // a locator is required
	    if (name == null) {
		throw new IllegalArgumentException("null locator");
	    }

	    // in lieu of commit(), if this is called after setRecordStream or
	    // startRecord, then we must throw. set Location and setRecordStream
	    // may occur after a commit call with no intervening call to one of
	    // the others.
	    if (!mCommitCalled) {
		// After a commit either setter may be called again; before one, mixing the setters or
		// changing the target while recording is rejected.
		if (mRecordStreamSet) {
		    throw new IllegalStateException(
			    "setRecordStream has been called and commit has not been called");
		} else if (mRecordState == true) {
		    throw new IllegalStateException(
			    "startRecord has been called and commit has not been called");
		}
	    }

	    // okay
	    mRecordLocationSet = true;
	    // The flags are set before the connection opens, so a failed open still leaves a location
	    // marked as set.
	    mCommitCalled = false;

	    // connect for read/write to obtain a FileConnection
	    Connection connection;
	    try {
		// A ConnectionNotFoundException stands for an unknown protocol and an
		// IllegalArgumentException for a malformed locator; everything else becomes an
		// IOException.
		connection = Connector.open(name, Connector.READ_WRITE);
	    } catch (ConnectionNotFoundException e) {
		// invalid protocol
		throw new MediaException("invalid protocol");
	    } catch (IllegalArgumentException e) {
		throw new MediaException(
			"the locator is not in a supported URL format");
	    } catch (Exception ex) {
		// any other errors...
		throw new IOException("cannot set the record location");
	    }

	    if (connection instanceof FileConnection) {
		// it really is a file. it should work then if it doesn't exist
		// or if it does.
		FileConnection fileConnection = (FileConnection) connection;

		// if it already exists, then delete it and create a new one.
		if (fileConnection.exists()) {
		    // An existing file is replaced, so each recording starts empty.
		    fileConnection.delete();
		}

		fileConnection.create();

		// copy out the path so we can get it later.
		mFilePath = fileConnection.getPath()
			+ fileConnection.getName();
	    }

	    // The stream stays usable after its connection is closed, since closing a connection does
	    // not close streams opened from it.
	    if (connection instanceof OutputConnection) {
		// open a write stream
		mStream = ((OutputConnection) connection).openOutputStream();
		connection.close();
		// No recording has started for this new target yet.
		mRecordingIsValid = false;
	    } else {
		// FileConnection is an output connector, so this should never
		// happen
		throw new IllegalArgumentException("Not implemented");
	    }
	}

	/**
	 * Size limits are never supported.
	 */
	public int setRecordSizeLimit(int size) throws MediaException {
	    // You cannot set a limit
	    throw new MediaException("invalid protocol");
	}

	public void setRecordStream(OutputStream stream) {
	    if (stream == null) {
		throw new IllegalArgumentException("null stream");
	    }

	    if (!mCommitCalled) {
		if (mRecordLocationSet) {
		    throw new IllegalStateException(
			    "setRecordLocation has been called and commit has not been called");
		} else if (mRecordState == true) {
		    throw new IllegalStateException(
			    "startRecord has been called and commit has not been called");
		}
	    }

	    // okay
	    mRecordStreamSet = true;
	    mCommitCalled = false;
	    mStream = stream;
	    // Setting a stream only records the target; the recorder starts in
	    // maybeStartStopRecording.
	    mRecordingIsValid = false;

	    // do not get the recorder going here because setting
	    // a stream happens early in the sequence of recording events.
	}

	public void startRecord() {
	    // throw if the location or stream have not yet been set. a call made
	    // before these are set is forbidden, even after a commit.
	    if (!(mRecordLocationSet || mRecordStreamSet)) {
		// After a commit both flags are cleared, so a new target must be set before recording
		// again.
		throw new IllegalStateException(
			"setRecordLocation or setRecordStream has not been called");
	    }

	    // Calling this twice does nothing the second time; listeners hear RECORD_STARTED only
	    // once.
	    if (mRecordState == false) {
		final Long duration = new Long(AudioCapturePlayer.this
			.getDuration());
		mRecordState = true;

		maybeStartStopRecording();

		// always notify
		AudioCapturePlayer.this.notifyListeners(
			PlayerListener.RECORD_STARTED, duration);
	    }

	}

	/**
	 * This is safe to call when not recording, because commit and reset always call it.
	 */
	public void stopRecord() {
	    // do not throw if not recording -- this happens after commit,
	    // especially when using reset().
	    if (mRecordState == true) {
		mRecordState = false;

		maybeStartStopRecording();

		// always notify
		AudioCapturePlayer.this.notifyListeners(
			PlayerListener.RECORD_STOPPED, new Long(
				AudioCapturePlayer.this.getDuration()));

	    }
	}

	/**
	 * Recording runs only while the player is STARTED and startRecord is in effect; in any other
	 * combination an active recording is paused.
	 */
	void maybeStartStopRecording() {
	    if (mState == Player.STARTED && mRecordState == true) {
		// we can start the recording process
		if (!mDangerRecorder.isRecording()) {
		    // we need to start recording. just blindly assume that at
		    // present, that the file path has been set sucessfully. in
		    // doing so, the exception will be thrown again if the user
		    // has specified a bad file.
		    // 3 is the recorder's format code
		    if (mFilePath == null) {
			// With no file path the recorder keeps the data in memory, and commit later writes it
			// to the stream.
			mDangerRecorder.start(3, kRecordSampleRate,
				kRecordChannels);
		    } else {
			mDangerRecorder.start(mFilePath, 3,
				kRecordSampleRate, kRecordChannels);
		    }
		    // Once the recorder has started, reset has a recording to throw away.
		    mRecordingIsValid = true;
		} else {
		    // in the else case the danger recorder is recording. if
		    // paused, then resume recording.
		    if (mDangerRecorder.isPaused()) {
			mDangerRecorder.resume();
		    } else {
			// can't start or resume
			System.out
				.println("MIDP---> RecordControl:maybeStartStopRecording - can't start or resume - WTF???\n");
		    }
		}

	    } else {

		// pause the recording if the player is not started or
		// recording is stopped

		if (mDangerRecorder.isRecording()) {
		    // always endeavour to pause even if it's already paused.
		    mDangerRecorder.pause();

		    // notify the listeners that the duration changed.
		    AudioCapturePlayer.this.notifyListeners(
			    PlayerListener.DURATION_UPDATED, new Long(
				    AudioCapturePlayer.this.getDuration()));
		}
	    }
	}

	// constants //////////////////////////////////////////////////////////

	private static final int kRecordSampleRate = 8000; // Hz

	/**
	 * The recorder takes a mono, 8000 Hz format.
	 */
	private static final int kRecordChannels = 1; // mono

	/**
	 * kRecordSampleSize is not used anywhere in this class.
	 */
	private static final int kRecordSampleSize = 2; // 16 bit

	// state data /////////////////////////////////////////////////////////

	private OutputStream mStream = null;

	// if we log to a file, we create it in the recorder. we keep the path
	// here so the recorder can write to it and so we can delete it on
	// reset.
	private String mFilePath = null;

	// flags for the state of the recording control
	private boolean mRecordState = false;

	/**
	 * At most one of these two flags is true between commits.
	 */
	private boolean mRecordLocationSet = false;

	private boolean mRecordStreamSet = false;

	// true when there is nothing to commit; commit is then ignored
	private boolean mCommitCalled = true;

	/**
	 * This starts true so the first commit is ignored until a target has been set.
	 */
	private boolean mRecordingIsValid = false; // true once a recording
	// has been started

    }

}
