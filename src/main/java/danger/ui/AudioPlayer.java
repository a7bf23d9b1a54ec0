/*
 * Plays one sound for a window and reports progress to it as events. The constructor calls init,
 * which loads a Playable, primes it paused and sends SET_VALUES; startPlaying resumes it and
 * starts a timer whose ticks send UPDATE_VALUE until the sound ends, then DONE. Transport methods
 * seek or toggle the same object, which init, stop and the timer handler access under this
 * object's lock.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Playable;
import danger.audio.Tone;

import java.io.File;

//
// PURPOSE
// play a sound for a window and report progress
// back to it with events
//
final class AudioPlayer extends Listener {

  private static final int UPDATE_INTERVAL = 100;

  private Window mParent;

  // sound sources...
  private byte[] mData;
  private Tone mTone;
  private int mPlayFilter;
  private File mFile;

  // logic state...
  private Timer mTimer;
  /**
   * Set by stop and by the timer when playback ends; the next timer tick then sends DONE and stops
   * the timer.
   */
  private boolean mFinished;

  private Playable mAudioObject;

  /**
   * Event types sent to the parent window: SET_VALUES carries the length and position in
   * milliseconds, UPDATE_VALUE the position.
   */
  static final int SET_VALUES =			1003;
  static final int UPDATE_VALUE =		1004;
  static final int DONE =			1005;
  static final int FAILED =			1006;

  final void init() {
      Playable p = null;
      
      System.out.println(new StringBuffer("sound filter ").append(mPlayFilter).toString());

      // if we have tone
      if (mTone != null) {
	  p = mTone;
      }

      // if we have data
      if (mData != null) {
	  p = (Playable)AudioManager.load(mData);
      }

      // The file is checked last, so it wins over data and tone when more than one source is
      // given.
      if (mFile != null) {
	  p = (Playable)AudioManager.load(mFile);
      }

      // if nothing then get out
      if (p == null) {
	  sendEvent(new Event(mParent, FAILED, 0, 0, null));
	  return;
      }
      else if (mFinished) {
	  // If stop has already set mFinished, the freshly loaded object is destroyed instead of kept.
	  p.destroy();
	  return;				// getoutofdodge
      }
      
      synchronized(this) {
	  mAudioObject = p;
	  
	  // prepare it, paused, once we set up
	  if (mAudioObject != null) {
	      // Starting and then pausing at once leaves the object ready at its start, so
	      // startPlaying only needs to resume it.
	      mAudioObject.startWithFilter(mPlayFilter);
	      mAudioObject.pause();

	      int len = mAudioObject.getMicrosecondLength();
	      len /= 1000;
	      
	      // send AFTER setting the amount, in case the listener tries to restart us...
	      sendEvent(new Event(mParent, SET_VALUES, len, getPosition(), null));
	  }
      }
  }

  // can be called later, after object created
  final void startPlaying() {
      if (mAudioObject != null) {
	  mFinished = false;
	  if (mAudioObject.isPaused()) {
	      mAudioObject.resume();
	  }
	  else {
	      mAudioObject.startWithFilter(mPlayFilter);
	  }
      }
      else {
	  System.out.println("AUDIO: AudioPlayer.startPlaying: mAudioObject is NULL");
      }

      mTimer = new Timer(UPDATE_INTERVAL, true, this);
      if (mTimer != null) {
	  mTimer.start();
      }
  }
  
  public final boolean receiveEvent(Event e) {
    switch (e.type) {
    case EventType.EVENT_TIMER:
	// The end was detected on an earlier tick: report DONE once and stop the timer.
	if (mFinished) {
	    sendEvent(new Event(mParent, DONE));
	    if (mTimer != null)
		mTimer.stop();

	    return true;
	}

	synchronized(this) {
	    if (mAudioObject != null) {
		// check if it's done
		if (mAudioObject.isDone()) {
		    // stop the audio object so we release locks
		    mAudioObject.stop();
		    mFinished = true;
		    break;
		}
		else {
		    updateValue();
		}
	    }
	}
	return true;
    default:
      break;
    }

    return super.receiveEvent(e);
  }

  private final void updateValue() {
      sendEvent(new Event(mParent, UPDATE_VALUE, 0, getPosition(), null));
  }

  final void stop() {
    // Set first so the next timer tick reports DONE even if no audio object was loaded.
    mFinished = true;
    synchronized(this) {
	if (mAudioObject != null) {
	    mAudioObject.stop();
	}
    }
  }

  // 
  // implement the transport control
  //
  final void rewindToStart() {
      if (mAudioObject != null) {
	  mAudioObject.setMicrosecondPosition(0);
	  updateValue();
      }
      else {
	  System.out.println("AUDIO: AudioPlayer.rewindToStart: mAudioObject is NULL");
      }
  }

  final boolean isPaused() {
      if (mAudioObject != null) {
	  return mAudioObject.isPaused();
      }
      return false;
  }

  final void playOrPause() {
      if (mAudioObject != null) {
      if (mAudioObject.isPaused()) {
	  mAudioObject.resume();
      }
      else {
	  // A playing sound is paused; a finished one is instead restarted from the beginning with the
	  // same filter and mFinished cleared.
	  if (!mAudioObject.isDone()) {
	      mAudioObject.pause();
	  }
	  else {
	      if (!mFinished) {
		  System.out.println("AUDIO: AudioPlayer.playOrPause: mFinished false but object is done!");
	      }

	      // reset the playing
	      mFinished = false;

	      // rereset
	      mAudioObject.startWithFilter(mPlayFilter);
	  }
      }
      }
      else {
	  System.out.println("AUDIO: AudioPlayer.playOrPause: mAudioObject is NULL");
      }
  }

  final void rewind() {
      if (mAudioObject != null) {
	  int position = mAudioObject.getMicrosecondPosition();
	  position /= 1000;
	  
	  int totalLen = mAudioObject.getMicrosecondLength();
	  totalLen /= 1000;
	  
	  // rewind 1/10th
	  int delta = totalLen / 10;
	  // Steps back one tenth of the length, clamped at zero: with 30000 ms total, 10000 becomes
	  // 7000 and 2000 becomes 0.
	  if (position > delta) {
	      position -= delta;
	  }
	  else {
	      position = 0;
	  }
	  
	  // Milliseconds are multiplied back by 1000 because the object seeks in microseconds.
	  mAudioObject.setMicrosecondPosition((position) * 1000);
	  updateValue();
      }
      else {
	  System.out.println("AUDIO: AudioPlayer.rewind: mAudioObject is NULL");
      }
  }

  final void fastForward() {
      if (mAudioObject != null) {
	  int position = mAudioObject.getMicrosecondPosition();
	  position /= 1000;
	  
	  int totalLen = mAudioObject.getMicrosecondLength();
	  totalLen /= 1000;
	  
	  // ff 1/10th
	  int delta = totalLen / 10;
	  int end = mAudioObject.getMicrosecondLength();
	  end /= 1000;
	  // Steps forward one tenth, clamped at the end: with 30000 ms total, 20000 becomes 23000 and
	  // 28000 becomes 30000.
	  if (position < (end - delta)) {
	      position += delta;
	  }
	  else {
	      position = end;
	  }
	  
	  mAudioObject.setMicrosecondPosition((position) * 1000);
	  updateValue();
      }
      else {
	  System.out.println("AUDIO: AudioPlayer.fastForward: mAudioObject is NULL");
      }
  }

  private final int getPosition() {
      int result = mAudioObject.getMicrosecondPosition();
      return result / 1000;
  }

  private void initFields() {
    mAudioObject = null;
  }

  public AudioPlayer(Window parent, byte[] data, Tone tone, int filter) {
      this(parent, data, tone, filter, null);
  }

  public AudioPlayer(Window parent, File f, int filter) {
      this(parent, null, null, filter, f);
  }

  public AudioPlayer(Window parent, byte[] data, Tone tone, int filter, File f) {
    initFields();
    mParent = parent;
    mData = data;
    mTone = tone;
    mPlayFilter = filter;
    mFile = f;
    // init runs inside the constructor, so FAILED or SET_VALUES may be sent before the caller
    // holds the new player.
    init();
  }
}
