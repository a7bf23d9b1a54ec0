/*
 * Records one audio clip in a dialog and hands the result to a playback dialog. startRecording
 * plays a beep, and the recorder starts only when the beep's done event comes back. At that point
 * the ringer is muted and a timer begins polling, and each tick reads the recorder's duration and
 * input level to refresh the progress bar, time labels and level image. Recording ends on a stop,
 * on the recorder's own notification or on a media-busy event. The bytes are then checked by
 * loading them as media. If data is held, the window hides, destroys its recorder and opens
 * AudioRecordedWindow, which can call reRecord to come back here.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.Recorder;
import danger.audio.RingToneObject;
import danger.audio.VolumeManager;
import danger.internal.Date;
import danger.media.PlayableMedia;
import danger.system.Strings;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class AudioRecordWindow extends DialogWindow {
    /**
     * Constructor for instantiating from resource
     */
    private AudioRecordWindow() { }

    /**
     * Factory method to create a new AudioRecordWindow
     * @param doneEvent the event to send when the operation is
     *                  completed
     * @param cancelEvent the event to send if the operation is
     *                  cancelled
     * @param autoStart if true, start recording immediately
     * @return the new window, or null if no recorder can be created
     */
    public static AudioRecordWindow create(Event doneEvent, Event cancelEvent, boolean autoStart) {
        // Returns null before any dialog is built when AudioManager reports that no recorder can
        // be created.
        if (!AudioManager.canCreateRecorder()) return null;
        // The dialog is decoded through AudioRecordWindowFactory, so its root view is an
        // AudioRecordWindow and this cast holds.
        AudioRecordWindow win = (AudioRecordWindow) ResourceDatabase.getSystemResources().getDialog(
            RSRC_recordsoundinprogress, null, new AudioRecordWindowFactory());
        win.mDoneEvent = doneEvent;
        win.mCancelEvent = cancelEvent;
        // Button events must not hide the dialog by themselves; showRecordedDialog and
        // cancelRecording hide it explicitly.
        win.setHideOnButtonEvent(false);
        // setupRecorder only creates a recorder when mRecorder is null, so calling it again after
        // onDecoded does nothing once one exists.
        win.setupRecorder();
        if (autoStart) {
            // This only plays the start beep; capture begins later, when EVENT_TONE_DONE arrives.
            win.startRecording();
        }
        return win;
    }

    /**
     * Creates this class for any view name ending in "AudioRecordWindow", so the resource's root
     * becomes this window; all other names go to the default factory.
     */
    private static class AudioRecordWindowFactory extends Factory {
        public AudioRecordWindowFactory() {
            super();
        }

        public View createView(String name) {
            if (name.endsWith("AudioRecordWindow")) {
                return new AudioRecordWindow();
            }
            return super.createView(name);
        }
    }

    /**
     * Called from AudioRecordedWindow on record-again. showRecordedDialog destroyed and cleared
     * the recorder, so a new one is created here before the labels are reset and the window is
     * shown again.
     */
    void reRecord() {
        setupRecorder();
        resetTimeRemainingUI();
        show();
    }

    /**
     * Both labels show the full maximum and the indicator shows zero. This is skipped without a
     * recorder, because the maximum comes from it.
     */
    private void resetTimeRemainingUI() {
        if (mRecorder == null) return;
        int time = mRecorder.getMaxDuration();
        setTimeRemaining(WIDGET_elapsedtime, time, 0);
        setTimeRemaining(WIDGET_remainingtime, time, 0);
        ((AudioRecordTimeIndicator)getDescendantWithID(WIDGET_recordedprogress)).setTime(0);
    }

    /**
     * A failure in createRecorder is only logged and leaves mRecorder null; getMaxDuration then
     * reports 0, and setMaxDuration and resetTimeRemainingUI do nothing.
     */
    private void setupRecorder() {
        if (mRecorder == null) {
            try {
                mRecorder = AudioManager.createRecorder();
            }
            catch (Exception e) {
                System.out.println("AudioRecordWindow: No record hardware");
            }
        }
    }

    /**
     * Widgets can be looked up by ID only once the view tree is decoded. The pause icon, level
     * image and level bitmaps cached here are used by updatePauseIcon and updateRecordLevel.
     */
    public void onDecoded() {
        super.onDecoded();
        mPauseIcon = (ImageView)getDescendantWithID(WIDGET_pause);
        mRecordLevelImage = (ImageView)getDescendantWithID(WIDGET_recordlevel);
        mRecordLevelImages = ResourceDatabase.getSystemResources().
            getBitmapArray(RSRC_recordlevelimages);
        updatePauseIcon();
        setupRecorder();
        resetTimeRemainingUI();
    }

    private void updatePauseIcon() {
        if (mRecorder == null || !mRecorder.isPaused()) {
            mPauseIcon.hide(); 
        }
        else {
            mPauseIcon.show();
        }
    }

    private void setTimeRemaining(int widget, int maxTime, int cur) {
        // Both values are milliseconds, truncated to whole seconds before subtracting: maxTime
        // 60000 and cur 12500 give (60 - 12) * 1000 = 48000.
        int time = (maxTime / 1000 - cur / 1000) * 1000;
        String timeStr = makeDurationString(time);
        String s = StringFormat.fromRsrc(RSRC_timeremaining, timeStr);
        StaticText st = (StaticText)getDescendantWithID(widget);
        st.setText(s);
    }

    protected void onShow() {
        // The media-busy and audio subscriptions last only while the window is shown; onHide drops
        // them again.
        Application.registerForEvent(this, EVENT_MEDIA_BUSY);
        AudioManager.registerForAudioEvents(this);
        super.onShow();
    }

    protected void onHide() {
        Application.unregisterForEvent(this, EVENT_MEDIA_BUSY);
        AudioManager.unregisterForAudioEvents(this);
        super.onHide();
    }
    
    /**
     * The result reports whether the event was handled; unlisted types fall through to
     * DialogWindow.
     */
    public boolean receiveEvent(Event e) {
        boolean didSomething = false;

        switch (e.type) {
            // Audio stuff:

            case EVENT_AUDIO_NOTIFICATION:
                // The recorder has ended the recording on its own
                if (e.what == -9) {
                    // The ringer was muted when capture started on EVENT_TONE_DONE, so it is
                    // restored before the data is collected and the recorded dialog is attempted.
                    VolumeManager.unmute(DEVICE_RINGER);
                    finishRecording();
                    didSomething = showRecordedDialog();
                    break;
                }
                // Handled the same way as the notification above.
                if (e.what == -8) {
                    VolumeManager.unmute(DEVICE_RINGER);
                    finishRecording();
                    didSomething = showRecordedDialog();
                    break;
                }
                // Other notification codes are consumed without action.
                didSomething = true;
                break;
            case EVENT_TIMER_EXPIRED:
                // Timer ticks refresh the display only while mRunning is set; a tick that arrives
                // after stopping is consumed silently.
                if (isRecording()) {
                    update();
                }
                didSomething = true;
                break;
            case EVENT_TONE_DONE:
                // EVENT_TONE_DONE is the done callback registered by startRecording. Muting comes
                // before the start so the ringer stays silent during capture.
                VolumeManager.mute(DEVICE_RINGER);
                reallyStartRecording();
                didSomething = true;
                break;
            case EVENT_STOP:
                stopRecording();
                didSomething = true;
                break;
            case EVENT_MEDIA_BUSY:
                // stopRecording does not collect data, so the result is whatever
                // showRecordedDialog returns: false when mData is null.
                stopRecording();
                VolumeManager.unmute(DEVICE_RINGER);
                didSomething = showRecordedDialog();
                break;
            case EVENT_PAUSE:
                didSomething = pauseRecording();
                break;
            case EVENT_RESUME:
                resumeRecording();
                didSomething = true;
                break;
            // EVENT_CANCEL and EVENT_CANCEL_OK both cancel at once and restore the ringer.
            case EVENT_CANCEL:
                didSomething = cancelRecording();
                VolumeManager.unmute(DEVICE_RINGER);
                break;
            case EVENT_CANCEL_OK:
                didSomething = cancelRecording();
                VolumeManager.unmute(DEVICE_RINGER);
                break;
            case EVENT_CANCEL2:
                // EVENT_CANCEL2 is bound to frame button 1 after a successful take; it only raises
                // the confirmation alert.
                didSomething = cancelRecordingWithConfirmation();
                VolumeManager.unmute(DEVICE_RINGER);
                break;
            case EVENT_PAUSE2:
                // EVENT_PAUSE2 is frame button 1's event while capturing. pauseRecording toggles,
                // so a running recorder is paused (or a paused one resumed) before the alert.
                pauseRecording();
                didSomething = cancelRecordingWithConfirmation();
                break;
            case EVENT_START:
                didSomething = startRecording();
                break;
            case EVENT_SHOULDER_R:
                // finishRecording sets mDropShoulderEvents and then sends this event, which clears
                // it again; stopRecording also sends it when nothing is running.
                mDropShoulderEvents = false;
                didSomething = true;
                break;
            default:
                didSomething = super.receiveEvent(e);
                break;
        }
        return didSomething;
    }

    public boolean eventWidgetUp(int i, Event e) {
        // While mDropShoulderEvents is set, escape is swallowed with a click sound. Otherwise a
        // widget's shortcut character, if it has one, is tried before the default handling.
        if ((i == KEY_ESCAPE) && (mDropShoulderEvents)) {
            Meta.play(SOUND_CLICK);
            return true;
        }
        char shortcut = Shortcut.shortcutCharFromWidget(i);
        if (shortcut != '\0') {
            if (handleButtonShortcut(shortcut, e)) {
                return true;
            }
        }
        return super.eventWidgetUp(i, e);
    }

    private boolean startRecording() {
        // When already recording no beep is played; in both cases mData is cleared so an earlier
        // take is not handed on.
        if (!isRecording()) {
            // The done callback must be registered before playSync so that EVENT_TONE_DONE reaches
            // this window when the beep ends.
            Meta.setDoneCallbackEvent(SOUND_CALL_BEEP, 
                                      new Event(this, EVENT_TONE_DONE));
            Meta.playSync(SOUND_CALL_BEEP);
        }
        mData = null;        
        return true;
    }

    /**
     * Set the format to be used for recording.
     * @param format recording format
     */
    public void setRecordFormat(int format) {
        // Only formats 2 and 3 are kept; any other value becomes 3, although the field starts at
        // 2.
        switch(format) {
            case 2:
            case 3:
                mformat = format;
                break;
            default:
                mformat = 3;
        }
    }

    /**
     * Set the input sample rate in Hz.
     * @param sampleRate sample rate in Hz
     */
    public void setRecordSampleRate(int sampleRate) {
        // Rates outside 8000 to 44100 Hz inclusive fall back to 8000: 48000 becomes 8000, while
        // 22050 is kept.
        if (sampleRate < 8000 || sampleRate > 44100) {
            mSampleRate = 8000;
        } else {
            mSampleRate = sampleRate;
        }
    }

    private void reallyStartRecording() {
        // Status stays -1 when no recorder exists. That matches neither ERROR_MAX_FILES (-3) nor
        // ERROR_NO_SPACE_LEFT (-2), so the hardware-busy alert is shown.
        int status = -1;
        if (mRecorder != null) {
            status = mRecorder.start(mformat, mSampleRate, 1);        
        }
        if (status == 0) {
            // Set only on a successful start; wasRecording reports it.
            mWasRecording = true;
            setTitle(ResourceDatabase.getSysString(RSRC_titlerecording));
            // The clip name is the generic-name resource filled with the current time in the
            // locale's short time format; getRingToneObject pairs it with mData.
            String fmt = StringFormat.fromRsrc(RSRC_recordgenericnamestr,
                                        DateFormat.withFormat(
                                            StringFormat.fromRsrc(RSRC_hrformattime,
                                                                  LocaleUtils.getShortTimeFormat()),
                                                              new Date()));
            mName = fmt;

            // Set the time remaining text.
            setTimeRemaining(WIDGET_elapsedtime, mRecorder.getMaxDuration(), 0);

            ((ProgressBar)getDescendantWithID(WIDGET_recordprogress)).setValue(0);

            // The status line is hidden and the record panel shown for the duration of capture;
            // finishRecording reverses this.
            getChildWithID(WIDGET_statusline).hide();
            getChildWithID(WIDGET_statusline).disable();
            getChildWithID(WIDGET_recordpanel).show();
            getChildWithID(WIDGET_recordpanel).enable();

            setFocusedDescendant(getDescendantWithID(WIDGET_recordbutton));

            // While capturing, frame button 1 pauses and asks whether to cancel; finishRecording
            // rebinds it.
            getFrameButtonWithID(1).setEvent(this, EVENT_PAUSE2);
            setRecordingState(true);
            // Restarts the timer with a 100 ms delay; its expirations drive update() through
            // EVENT_TIMER_EXPIRED.
            mTimer.resetDelay(kTimerFrequency);
        }
        else {
            System.out.println("AudioRecordWindow: Can't start recording error " + status);
            AlertWindow s; 
            if (status == ERROR_MAX_FILES) {
                s = ResourceDatabase.getSysAlert(
                    RSRC_recordalertmaxrecordingfiles);
            }
            else if (status == ERROR_NO_SPACE_LEFT) {
                s = ResourceDatabase.getSysAlert(
                    RSRC_recordalertinsufficientspace);
            }
            else {
                s = ResourceDatabase.getSysAlert(
                    RSRC_recordalerthardwarebusy);
            }
            // mRunning is still false here, so stopRecording only stops the timer and sends
            // EVENT_SHOULDER_R before the alert appears.
            stopRecording();
            s.show();
        }
    }

    private boolean stopRecording() {
        // The timer is stopped first so that no later tick calls update on a stopped recorder.
        mTimer.stop();
        if (isRecording()) {
            setRecordingState(false);
            mRecorder.getCurrentDuration();
            mRecorder.stop();
        } else {
            // When nothing is running, stopping still clears the escape-dropping flag by sending
            // EVENT_SHOULDER_R.
            sendEvent(new Event(this, EVENT_SHOULDER_R));
        }
        return true;
    }
    private boolean finishRecording() {
        // The bytes are taken before the UI changes. Later, showRecordedDialog skips the recorder
        // and uses this mData because mRunning is already false.
        mData = mRecorder.getData();
        Meta.play(SOUND_RETURN_BEEP);
        
        // So you can set the focus:
        getChildWithID(WIDGET_statusline).show();
        getChildWithID(WIDGET_statusline).enable();
        getChildWithID(WIDGET_recordpanel).hide();
        getChildWithID(WIDGET_recordpanel).disable();
        

        PlayableMedia m = null;
        // The data is treated as valid only if AudioManager can load it as PlayableMedia. That
        // media is destroyed at once and is used only as the check.
        if (mData != null) {
            m = (PlayableMedia)AudioManager.load(mData);
        }
        if (m != null) {
            // We created a PlayableMedia from the data buffer. Destroy it.
            if (m != null) {
                m.destroy();
            }
            setTitle(ResourceDatabase.getSysString(RSRC_titlerecordingcomplete));
            
            // After a good take, frame button 1 asks for confirmation before cancelling.
            getFrameButtonWithID(1).setEvent(this, EVENT_CANCEL2);
            mDropShoulderEvents = true;
            sendEvent(new Event(this, EVENT_SHOULDER_R));
        } else {
            // The recording failed: kill mData so we know not to
            // give it to anyone for playback!
            System.out.println("AUDIO: AudioRecordWindow.finishRecording: failed to get recorded data!");
            // Clearing mData makes showRecordedDialog return false and leaves getRingToneObject
            // with no data.
            mData = null;
            setTitle(ResourceDatabase.getSysString(RSRC_titlerecordingfailed));
            // Shows what was left of the maximum: max 30000 and current 10400 give (30 - 10) *
            // 1000 = 20000.
            setTimeRemaining(WIDGET_elapsedtime, mRecorder.getMaxDuration(),
                             mRecorder.getCurrentDuration());
            getFrameButtonWithID(1).setEvent(this, EVENT_CANCEL);
            setFocusedDescendant(getDescendantWithID(WIDGET_statusline));
        }
        
        return true;
    }

    /**
     * pauseRecording toggles, so it is called only when paused; this makes EVENT_RESUME do nothing
     * on a running recorder.
     */
    private void resumeRecording() {
        if (mRecorder.isPaused()) {
            pauseRecording();
        }
    }
    private boolean pauseRecording() {
        // Resuming does not touch RecordingStatusView; only pausing sets it to STATUS_PAUSED. Both
        // paths end by syncing the pause icon with the recorder.
        if (mRecorder.isPaused()) {
            // If the recording is paused, resume recording
            mRecorder.resume();
        } else {
            // If the recording is in progress, pause it
            mRecorder.pause();

            RecordingStatusView.setState(STATUS_PAUSED);
        }
        updatePauseIcon();
        return true;
    }

    boolean showRecordedDialog() {
        // Clean up the timer *and* the recorder, if they were running.
        if (isRecording()) {
            mTimer.stop();        
            mRecorder.stop();
            mData = mRecorder.getData();
            setRecordingState(false);
        }

        // Without data, the window and recorder are left untouched and the event is reported as
        // unhandled.
        if (mData == null) {
            return false;
        }

        if (mRecorder != null) {
            // The recorder is released before handing off; reRecord creates a new one if the user
            // records again.
            mRecorder.destroy();
            mRecorder = null;
        }
        hide();
        // This window is passed as the parent so the recorded dialog can call reRecord; the
        // caller's done event travels with the bytes.
        AudioRecordedWindow.create(this, mDoneEvent, mData).show();
        return true;
    }
        
    /**
     * The teardown matches showRecordedDialog, except that no data is kept or shown. A copy of the
     * cancel event is sent only when one was given at creation.
     */
    private boolean cancelRecording() {
        mTimer.stop();
        if (isRecording()) {
            mRecorder.stop();
            setRecordingState(false);
        }

        if (mRecorder != null) {
            mRecorder.destroy();
            mRecorder = null;
        }

        if (mCancelEvent != null) {
            sendEvent(new Event(mCancelEvent));
        }
        hide();
        return true;
    }

    /**
     * Display a confirmation dialog before cancelling
     */
    private boolean cancelRecordingWithConfirmation() {
        // This only shows the alert and reports the event as handled; nothing is cancelled here.
        ResourceDatabase.getSysAlert(RSRC_alert12, this).show();
        return true;
    }

    /**
     * Takes milliseconds and truncates to whole seconds: 999 gives 0 and the none string, 1500
     * gives 1 and the singular string, and 2500 gives 2 and the plural string. AudioRecordedWindow
     * uses it too.
     */
    static String makeDurationString(int time) {
        int secs = time / 1000;
        if (secs == 0) {
            return Strings.get(RSRC_sec_none);
        }
        if (secs == 1) {
            return Strings.get(RSRC_sec_singular);
        }
        return StringFormat.fromRsrc(RSRC_sec_plural, String.valueOf(secs));
    }

    private void update() {
        int time = mRecorder.getCurrentDuration();
        int maxTime = mRecorder.getMaxDuration();
        // Multiplying before dividing keeps integer precision: 12500 of 60000 gives 1250000 /
        // 60000 = 20 percent.
        int p = 100 * time / maxTime;
        ((ProgressBar)getDescendantWithID(WIDGET_recordprogress)).setValue(p);
        setTimeRemaining(WIDGET_remainingtime, maxTime, time);
        ((AudioRecordTimeIndicator)getDescendantWithID(WIDGET_recordedprogress)).setTime(time);
        updateRecordLevel();
        // The indicator and level image have changed as well, so the whole window is redrawn.
        invalidate();
    }

    private void updateRecordLevel() {
        int level = mRecorder.getRecordMonitorLevel();
        int db = -96;
        // Level 0 skips the logarithm and uses -96. Math.log is the natural log, so level 16384
        // gives 20 * ln(0.5), about -13.86, which truncates to -13.
        if (level != 0) {
            db = (int)(20.0 * Math.log(level / 32768.0));
        }
        // Integer division truncates toward zero: db 0 gives 5, db -13 gives 5 + 0 = 5, and db -96
        // gives 0. Level 1 gives db -207 and 5 - 10 = -5, which is clamped to 0.
        int cl = 5 + (db * 5 / 96);
        // The image is replaced only when the index changes, which avoids a setImage call on every
        // 100 ms tick.
        if (mCurrRecordLevel != cl) {
            mCurrRecordLevel = cl;
            if (mCurrRecordLevel < 0) mCurrRecordLevel = 0;
            mRecordLevelImage.setImage(mRecordLevelImages[mCurrRecordLevel]);
        }
    }

    /**
     * The only writer of mRunning, which isRecording reports.
     */
    private void setRecordingState(boolean running) {
        mRunning = running;
    }

    private static final int WIDGET_elapsedtime = 7;
    private static final int WIDGET_remainingtime = 10;
    private static final int WIDGET_recordprogress = 9;
    private static final int WIDGET_recordedprogress = 2;
    private static final int WIDGET_statusline = 8;
    private static final int WIDGET_recordpanel = 13;
    private static final int WIDGET_recordbutton = 12;
    private static final int WIDGET_pause = 3;
    private static final int WIDGET_recordlevel = 4;

    private static final int RSRC_titlerecording = -8071;
    private static final int RSRC_titlerecordingcomplete = -8072;
    private static final int RSRC_titlerecordingfailed = -8073;
    private static final int RSRC_timeremaining = -8049;
    private static final int RSRC_sec_plural = -8070;
    private static final int RSRC_sec_singular = -8069;
    private static final int RSRC_sec_none = -8068;
    private static final int RSRC_alert12 = -8085;

    private static final int RSRC_recordsoundinprogress = -8084;

    private static final int RSRC_recordalertmaxrecordingfiles = -11192;
    private static final int RSRC_recordalerthardwarebusy = -11194;
    private static final int RSRC_recordalertinsufficientspace = -11193;
    private static final int RSRC_hrformattime = -8075;
    private static final int RSRC_recordgenericnamestr = -8074;
    private static final int RSRC_recordlevelimages = -8005;

    private static final int EVENT_START = -40033;
    private static final int EVENT_STOP = -40034;
    private static final int EVENT_PAUSE = -40036;
    private static final int EVENT_RESUME = -40037;
    private static final int EVENT_CANCEL = -40032;
    private static final int EVENT_CANCEL_OK = -40038;
    private static final int EVENT_PAUSE2 = -40041;
    private static final int EVENT_CANCEL2 = -40040;
    private static final int EVENT_SHOULDER_R = -40042;
    private static final int EVENT_MEDIA_BUSY = -41;
    private static final int EVENT_TIMER_EXPIRED = -26;
    private static final int EVENT_AUDIO_NOTIFICATION = -18;

    private static final int EVENT_TONE_DONE = 1;

    private static final int KEY_ESCAPE = -17;

    private static final int SOUND_CALL_BEEP = 1879048193;
    private static final int SOUND_CLICK = 1879048194;
    private static final int SOUND_RETURN_BEEP = 1879048195;

    private static final int DEVICE_RINGER = 4;

    private static final int ERROR_NO_SPACE_LEFT = -2;
    private static final int ERROR_MAX_FILES = -3;

    private static final int STATUS_PAUSED = 1;

    /**
     * Delay in milliseconds for the record-progress timer, used both at construction and on each
     * start.
     */
    private static final int kTimerFrequency = 100;

    private Recorder mRecorder = null;
    private boolean mRunning = false;
    private Timer mTimer = new Timer(kTimerFrequency, true, this, 1, null);
    private Event mDoneEvent = null;
    private Event mCancelEvent = null;
    private ImageView mPauseIcon;
    private ImageView mRecordLevelImage;
    /**
     * Last index shown from mRecordLevelImages, compared against each new index before the image
     * is replaced.
     */
    private int mCurrRecordLevel = -1;
    private Bitmap[] mRecordLevelImages;
    private String mName;
    /**
     * The recorded bytes; null before a take finishes, after a failed take and after
     * startRecording.
     */
    private byte[] mData;
    /**
     * When set, eventWidgetUp swallows escape; it stays set between finishRecording and the
     * handling of EVENT_SHOULDER_R.
     */
    private boolean mDropShoulderEvents = false;
    private boolean mWasRecording = false;
    private int mformat = 2;
    private int mSampleRate = 8000;

    /**
     * Check if our audio record hardware is currently busy
     */
    public boolean isRecording() {
        return mRunning;
    }

    /** Query whether a recording was successfully started in this
      *  window.
      */
    public boolean wasRecording() {
        return mWasRecording;
    }

    public RingToneObject getRingToneObject() {
        // Pairs the current mData and mName; either may be null if no take succeeded.
        return new RingToneObject(mData, mName);
    }

    /**
     * Query maximum recording duration, or 0 if there is no recorder.
     */
    public int getMaxDuration() {
        int duration = 0;
        if (mRecorder != null) {
            duration = mRecorder.getMaxDuration();
        }
        return duration;
    }

    /**
     * Set maximum recording duration. Has no effect when recording.
     */
    public void setMaxDuration(int duration) {
        // Ignored without a recorder or while recording; otherwise the time labels are reset to
        // the new maximum.
        if (mRecorder != null && !isRecording()) {
            mRecorder.setMaxDuration(duration);
            resetTimeRemainingUI();
        }
    }
}
