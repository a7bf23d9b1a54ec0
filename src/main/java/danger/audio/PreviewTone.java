package danger.audio;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.ui.Screen;
import danger.ui.Window;

/**
The PreviewTone class provides a simple way to play a Tone.  The event
will be posted when the tone completes play or is stopped.
*/

public class PreviewTone extends Listener
{
    /**
     * Singleton constructed lazily by play; all START and STOP handling runs on the single
     * dispatcher thread created here.
     */
    private PreviewTone() {
        sDispatcher = new Dispatcher();
        sDispatcher.setDefaultListener(this);
        sThread = new Thread(sDispatcher, "PreviewTone");
        sThread.start();
    }

    /**
    Plays a Tone.  The callback event will be posted when the tone completes play or
    is stopped.
    @param music The Tone to be played.
    @param callback The event to be dispatched when the tone completes play or is stopped.
    */
    public static void play(RingToneObject music, Event callback) {
        play(music, callback, Loop.LOOP_DEFAULT);
    }

    public static void play(RingToneObject music, Event callback, int loop) {
        // Creating the instance is not synchronized, so two threads calling play first at once
        // could create two dispatchers.
        if (sDispatcher == null)
            sMe = new PreviewTone();
        if (music != null && sDispatcher != null)
            sDispatcher.sendEvent(new Event(START, 0, 0, new PreviewToneObject(music, callback, loop)));
    }

    /**
    Stops play of a Tone that was started with PreviewTone.play.  Note that
    the event passed to PreviewTone.play will be posted when the tone
    is stopped.
    */
    public static void stop() {
        if (sDispatcher != null)
            sDispatcher.sendEvent(new Event(STOP));
    }

    /**
     * Returns null when nothing has been started or the last tone was stopped.
     */
    public static Tone getPreviewingRingTone() {
        if (sPreviewTone != null)
            return sPreviewTone;
        else
            return null;
    }

    /**
    Returns true if a Tone is currently playing.
    */
    public static boolean isPreviewingRingTone() {
        if (sPreviewTone == null || sPreviewTone.isDone())
            return false;

        return true;
    }

    /**
     * The caller's event goes to whichever app window is active when playback ends, and is
     * delivered at most once.
     */
    private static void doCallback() {
        if (sPreviewCallBackEvent != null) {
            Window w = Screen.getActiveAppWindow();
            if (w != null)
                w.getListener().sendEvent(sPreviewCallBackEvent);
            sPreviewCallBackEvent = null;
        }
    }

    /**
     * Unregisters before destroying so no further audio events arrive for this tone, then posts
     * the callback.
     */
    private static void stopTone() {
        if (sPreviewTone != null) {
            AudioManager.unregisterForAudioEvents(sMe);
            sPreviewTone.destroy();
            sPreviewTone = null;
            doCallback();
        }
        sPreviewTone = null;
    }

    public boolean receiveEvent(Event event) {
        synchronized (sLock) {
        switch (event.type) {
            // Audio events apply only when their data matches the current tone's runtime ID, so
            // events from an earlier tone are ignored.
            case Event.EVENT_AUDIO: // audio event
                    if (sPreviewTone == null)
                        break;
                switch (event.what) {
                    case Event.WHAT_SOUND_STOPPED:
                    case Event.WHAT_SEQUENCE_STOPPED:
                        if (event.data == sPreviewTone.getRuntimeID())
                            stopTone();
                        break;

                    }
                    break;

                case START:
                    PreviewToneObject obj = (PreviewToneObject) event.argument;
                    // A new START replaces the current tone without posting the earlier callback.
                    if (sPreviewTone != null)
                        sPreviewTone.destroy();
                    sPreviewTone = ToneGallery.getToneFromID(obj.mObject.getID());
                    if (sPreviewTone != null) {
                        switch (obj.mLoop) {
                        case Loop.LOOP_OFF:
                            sPreviewTone.setLoop(false);
                            break;
                        case Loop.LOOP_ON:
                            sPreviewTone.setLoop(true);
                            break;
                        case Loop.LOOP_DEFAULT:
                            sPreviewTone.setLoop(sPreviewTone.getDefaultLoop());
                            break;
                        case Loop.LOOP_IF_FOREGROUND:
                            // loop only for tones of class bit 1 or class bit 8
                            if ((sPreviewTone.getToneClass() & ToneClass.FOREGROUND) != 0
                                || (sPreviewTone.getToneClass() & ToneClass.CUSTOM) != 0)
                                sPreviewTone.setLoop(true);
                            break;
                        }
                        // The earlier callback is replaced here, so a replaced tone's caller is
                        // never notified.
                        sPreviewTone.play(-1, obj.mObject.getFilterFlags());
                        sPreviewCallBackEvent = obj.mCallback;
                        AudioManager.registerForAudioEvents(sMe);
                    }
                    break;

                case STOP:
                    stopTone();
                    break;

            }
            return true;
        }
    }

    static final int START = 1000;
    static final int STOP = 1001;
    static Tone sPreviewTone;
    static Event sPreviewCallBackEvent;
    static Dispatcher sDispatcher;
    static Thread sThread;
    static Object sLock = new Object();
    static PreviewTone sMe;

    /**
     * Values for the loop argument of play; unknown values leave looping at the tone's own
     * setting.
     */
    public interface Loop
    {
        static final int LOOP_OFF = 0;
        static final int LOOP_ON = 1;
        static final int LOOP_DEFAULT = 2;
        static final int LOOP_IF_FOREGROUND = 3;
    }
}
