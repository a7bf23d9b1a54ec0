/*
 * Plays back a just-recorded clip and lets the user keep, redo or discard it. create decodes the
 * dialog through its factory and wraps the bytes in a MediaPlayer. The player reports length,
 * progress, end and error back to receiveEvent as events, which drive a progress bar, a time
 * indicator and a length-and-size label. The play button starts playback once and then toggles
 * pause, swapping its bitmaps while keeping its size. Record-again hides this window and calls
 * reRecord on the AudioRecordWindow that opened it. Done forwards a copy of the caller's done
 * event.
 */
package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.PlayableAudio;
import danger.system.Bitmaps;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class AudioRecordedWindow extends DialogWindow {
    /**
     * The parent is the recording window, kept so EVENT_RECORD_AGAIN can return to it.
     */
    public static AudioRecordedWindow create(AudioRecordWindow parentWindow, Event doneEvent,
                                             byte[] data) {
        AudioRecordedWindow win = (AudioRecordedWindow) ResourceDatabase.getSystemResources().
            getDialog(RSRC_recordsoundcompleteddialog, null, new AudioRecordedWindowFactory());
        win.mParentWindow = parentWindow;
        win.mDoneEvent = doneEvent;
        win.setData(data);
        return win;
    }

    /**
     * Creates this class for view names ending in "AudioRecordedWindow", so the decoded dialog can
     * be cast in create.
     */
    private static class AudioRecordedWindowFactory extends Factory {
        public AudioRecordedWindowFactory() {
            super();
        }

        public View createView(String name) {
            if (name.endsWith("AudioRecordedWindow")) {
                return new AudioRecordedWindow();
            }
            return super.createView(name);
        }
    }

    /**
     * When the data is null or loading throws a RuntimeException, media stays null, but a
     * MediaPlayer is still constructed, so mPlayer is set after create.
     */
    private void setData(byte[] data) {
        mData = data;
        PlayableAudio media = null;
        try {
            media = (mData != null) ? AudioManager.load(mData, AUDIO_TYPE) : null;
        }
        catch (RuntimeException e) {
            System.err.println("MEDIA: MediaPlayer failed to load: " + e.getMessage());
            media = null;
        }
        mPlayer = new MediaPlayer(this, media, AUDIO_TYPE);
    }

    public void onDecoded() {
        ResourceDatabase.getSystemResources();
        mButtonPlay = (Button)getDescendantWithID(WIDGET_play);
        mProgressBar = (ProgressBar)getDescendantWithID(WIDGET_progressbar);
        mTimeIndicator = (AudioRecordTimeIndicator)getDescendantWithID(WIDGET_timeindicator);
        mLengthText = (StaticText)getDescendantWithID(WIDGET_lengthtext);
        mPauseIcon = (ImageView)getDescendantWithID(WIDGET_pause);
        // The background colour is read from the window's style.
        setBackgroundColor(mStyle.getColor(COLOR_RECORDED_BG));
        updatePauseIcon();            
    }

    private void updatePauseIcon() {
        // The icon is hidden both without a player and while playing, and shown only when the
        // player reports a pause.
        if (mPlayer == null || !mPlayer.isPaused()) {
            mPauseIcon.hide(); 
        }
        else {
            mPauseIcon.show();
        }
    }

    /**
     * Stopping and dropping the player makes the play and rewind handlers skip their work
     * afterwards; the EVENT_PLAYER_ERROR case also calls this directly.
     */
    protected void onHide() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
        if (mPlayer != null) { 
            mPlayer.stop();
            mPlayer = null;
        }
    }

    /**
     * Unlike onHide, the timer is stopped but kept.
     */
    private void onDone() {
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    public boolean receiveEvent(Event e) {
        boolean didSomething = false;
        
        switch (e.type) {
            case EVENT_TIMER_EXPIRED:
                // The timer only advances the bar's state; the real position arrives with
                // EVENT_PLAYER_PROGRESS.
                mProgressBar.advanceState();
                mProgressBar.invalidate();
                didSomething = true;
                break;
            case EVENT_PLAY:
                if (mPlayer != null) {
                    // Preserve the button size across the bitmap change:
                    int h = mButtonPlay.getHeight();
                    int w = mButtonPlay.getWidth();
                    // The first press starts playback; later presses toggle pause.
                    // EVENT_PLAYER_END clears mStartedPlaying, so the next press starts from
                    // scratch.
                    if (!mStartedPlaying) {
                        mStartedPlaying = true;
                        play();
                        mButtonPlay.setBitmap(Bitmaps.get(RSRC_playpushedimage), 
                                              Bitmaps.get(RSRC_pushedimage), null); }
                    else {
                        // Already started: toggle pause/play.
                        mPlayer.playOrPause();
                        updatePauseIcon();
                        // Paused shows the unselected/selected pair; playing shows the
                        // play-pushed/pushed pair, the same pair as a fresh start.
                        if (mPlayer.isPaused()) {
                            mButtonPlay.setBitmap(Bitmaps.get(RSRC_unselectedimage), 
                                                  Bitmaps.get(RSRC_selectedimage), null);
                        }
                        else {
                            // Just resumed.
                            mButtonPlay.setBitmap(Bitmaps.get(RSRC_playpushedimage), 
                                                  Bitmaps.get(RSRC_pushedimage), null);
                        }
                    }
                    mButtonPlay.setSize(w, h);
                }
                didSomething = true;
                break;
            case EVENT_DONE:
                if (mDoneEvent != null) {
                    // Only a copy of the done event is sent; this window is not hidden here.
                    sendEvent(new Event(mDoneEvent));
                }
                didSomething = true;
                break;
            case EVENT_REWIND_TO_START:
                if (mPlayer != null) {
                    mPlayer.rewindToStart();
                }
                didSomething = true;
                break;

            case EVENT_FAST_FORWARD:
                System.out.println("AudioRecordedWindow: Received EVENT_FAST_FORWARD");
                if (mPlayer != null) {
                    mPlayer.fastForward();
                }
                didSomething = true;
                break;

            case EVENT_REWIND:
                System.out.println("AudioRecordedWindow: Received EVENT_REWIND");
                if (mPlayer != null) {
                    mPlayer.rewind();
                }
                didSomething = true;
                break;
            case EVENT_RECORD_AGAIN:
                // Hiding first stops playback via onHide; reRecord then shows the parent window
                // again.
                hide();
                mParentWindow.reRecord();
                didSomething = true;
                break;
            case EVENT_DISCARD:
                // Discard and trash only raise alerts with this window passed in; nothing is
                // deleted here.
                ResourceDatabase.getSysAlert(RSRC_alert12, this).show();
                didSomething = true;
                break;
            case EVENT_TRASH:
                AlertWindow alert = ResourceDatabase.getSysAlert(RSRC_alert13, this);
                alert.show();
                didSomething = true;
                break;
            case EVENT_CANCEL:
                hide();
                didSomething = true;
                break;
            case EVENT_PLAYER_END:
                // A finished player is replaced by a new one built from the same bytes, so the
                // next press plays from the start. The button returns to its unplayed bitmaps and
                // the timer is stopped.
                mStartedPlaying = false;
                int h = mButtonPlay.getHeight();
                int w = mButtonPlay.getWidth();                
                mButtonPlay.setBitmap(Bitmaps.get(RSRC_unselectedimage), 
                                      Bitmaps.get(RSRC_selectedimage), null);
                mButtonPlay.setSize(w, h);
                PlayableAudio media = null;
                try {
                    media = (mData != null) ? AudioManager.load(mData, AUDIO_TYPE) : null;
                }
                catch (RuntimeException ex) {
                    media = null;
                }
                mPlayer = new MediaPlayer(this, media, AUDIO_TYPE);
                onDone();
                didSomething = true;
                break;            
            case EVENT_PLAYER_ERROR:
                // After the alert, onHide is called directly to stop and release the timer and the
                // player.
                ResourceDatabase.getSysAlert(RSRC_messagefailedtoplay).show();
                onHide();
                didSomething = true;
                break;
            case EVENT_PLAYER_LENGTH:
                // e.what is the total length and e.data the current position, both in
                // milliseconds.
                mProgressBar.setMaxValue(e.what);
                mProgressBar.setValue(e.data);
                mProgressBar.invalidate();
                mTimeIndicator.setTime(e.data);
                // Adding 500 rounds to the nearest second: 2600 becomes 3100 (3 seconds), while
                // 2400 becomes 2900 (2 seconds).
                String timeStr = AudioRecordWindow.makeDurationString(e.what + 500);
                String sizeStr = StringUtils.makeSizeString(mData.length);
                String ss = StringFormat.fromRsrc(RSRC_recordedbytesformat, timeStr, sizeStr);
                mLengthText.setText(ss, ALIGN_HCENTER);
                invalidate();
                // Once the length is known, the timer that was advancing the bar is stopped and
                // dropped.
                if (mTimer != null) {
                    mTimer.stop();
                    mTimer = null;
                }
                didSomething = true;
                break;
            case EVENT_PLAYER_PROGRESS:
                mProgressBar.setValue(e.data);
                mProgressBar.invalidate();
                mTimeIndicator.setTime(e.data);
                didSomething = true;
                break;
            default:
                didSomething = super.receiveEvent(e);
                break;
        }

        return didSomething;
    }

    private void play() {
        // Any earlier timer is stopped before a new one replaces it, so ticks from two timers
        // never drive the bar at once.
        mPlayer.startPlaying();
        if (mTimer != null) {
            mTimer.stop();
        }
        mTimer = new Timer(TIMER_INTERVAL, true, this);
        if (mTimer != null) {
            mTimer.start();
        }
    }

    private byte[] mData = null;
    private static final int TIMER_INTERVAL = 500;
    private AudioRecordWindow mParentWindow;
    private Event mDoneEvent;
    private Button mButtonPlay;
    private ProgressBar mProgressBar;
    private AudioRecordTimeIndicator mTimeIndicator;
    private StaticText mLengthText;
    private ImageView mPauseIcon;
    private boolean mStartedPlaying;
    private MediaPlayer mPlayer;
    private Timer mTimer;

    private static final int WIDGET_progressbar = 5;
    private static final int WIDGET_timeindicator = 2;
    private static final int WIDGET_play = 8;
    private static final int WIDGET_lengthtext = 6;
    private static final int WIDGET_pause = 3;

    private static final int RSRC_recordedbytesformat = -8064;
    private static final int RSRC_recordsoundcompleteddialog = -8033;
    private static final int RSRC_alert13 = -8141;
    private static final int RSRC_alert12 = -8085;
    private static final int RSRC_messagefailedtoplay = -8031;
    private static final int RSRC_playpushedimage = -1200;
    private static final int RSRC_unselectedimage = -1205;
    private static final int RSRC_selectedimage = -1209;
    private static final int RSRC_pushedimage = -1204;

    /**
     * The same audio type is used for every AudioManager.load call and for each MediaPlayer.
     */
    private static final int AUDIO_TYPE = 1;
    private static final int COLOR_RECORDED_BG = 28;
    private static final int ALIGN_HCENTER = 16;

    private static final int EVENT_FAST_FORWARD = -40069;
    private static final int EVENT_REWIND = -40068;
    private static final int EVENT_PLAY = -40067;
    private static final int EVENT_DONE = -40061;
    private static final int EVENT_RECORD_AGAIN = -40050;
    private static final int EVENT_TRASH = -40039;
    private static final int EVENT_CANCEL = -40038;
    private static final int EVENT_REWIND_TO_START = -40035;
    private static final int EVENT_DISCARD = -40032;
    private static final int EVENT_TIMER_EXPIRED = -26;
    /**
     * Player notifications use positive type codes, separate from the negative UI event codes
     * above.
     */
    private static final int EVENT_PLAYER_LENGTH = 1003;
    private static final int EVENT_PLAYER_PROGRESS = 1004;
    private static final int EVENT_PLAYER_END = 1005;
    private static final int EVENT_PLAYER_ERROR = 1006;
}
