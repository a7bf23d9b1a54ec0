package danger.internal.ring;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.ui.AnimatedBitmap;
import danger.ui.Bitmap;
import danger.ui.Screen;

/** <UL>
  * <LI> This class allows you to play a bitmap, to pause in a certain frame, 
  * and to resume playing in that frame.
  * <P>
  * <LI> The frame event contains the number of the frame that was just 
  * played.  Use getCurrentFrame() to get at the current frame's bitmap. 
  * <P>
  * <LI> Only one interested party can be registered via the constructor.
  * <P>
  * </UL>
  */
public class RingViewBitmap extends Listener {
    private AnimatedBitmap mAnimatedBitmap; // Bitmap we're showing
    private int mFrameNum = -1; // current frame
    private boolean mLoop; // when done, show the first frame again
    private boolean mPlaying; // whether playback is active
    private Listener mListener; // who to call back
    private int mListenerEventType; // which event to send to mListener
    private Timer mFrameTimer; // playback control
    /**
     * Caches the scaled bitmap of one frame so repeated draws of the same frame skip decoding and
     * scaling; -1 means nothing cached.
     */
    private int mCachedBitmapFrameNum = -1; // frame number of the cached bitmap
    private Bitmap mCachedBitmapFrame = null; // corresponding to num
    /*
	  *     listener receives an event of type listenerEventType 
	  *         each time a frame is played.  Looping is on by default.
	  **/
    public RingViewBitmap(Listener listener, int listenerEventType) {
        mListener = listener;
        mListenerEventType = listenerEventType;
        mLoop = true;
    } // constructor

    /**
    * Replaces the bitmap, clears the cached frame and starts playing.
    */
    public void setAnimatedBitmap(AnimatedBitmap ab) {
        mAnimatedBitmap = ab;
        // The old cache belongs to the previous bitmap and must not be reused for the new one.
        mCachedBitmapFrameNum = -1;
        mCachedBitmapFrame = null;
        play();
    } // setAnimatedBitmap()

    public AnimatedBitmap getAnimatedBitmap() {
        return mAnimatedBitmap;
    }

    public int getFrameNum() {
        int frameNum = mFrameNum;
        // Assumes a bitmap has been set; with none this dereferences null.
        int num = mAnimatedBitmap.getNumFrames();
        // Clamps to the range 0 to num - 1; before playback starts mFrameNum is -1 and reads as
        // frame 0.
        if (frameNum < 0) {
            frameNum = 0;
        } else if (frameNum >= num) {
            frameNum = num - 1;
        }
        return frameNum;
    }

    /*
	  * Return current bitmap scaled to the screen, may be null
	  */
    public Bitmap getCurrentFrame() {
        Bitmap bitmap = null;
        if (mAnimatedBitmap != null) {
            int num = getFrameNum(); // clamped to the available frames

            // Cache hit only if the same frame number is requested and the cached bitmap survived
            // the last call.
            if (num == mCachedBitmapFrameNum && mCachedBitmapFrame != null) {
                bitmap = mCachedBitmapFrame;
            } else if (mAnimatedBitmap.decodedFrame(num)) {
                mCachedBitmapFrameNum = num;
                bitmap = mAnimatedBitmap.getFrameBitmap(num);
            } else {
                mCachedBitmapFrameNum = -1;
            }

            if (bitmap != null) {
                int width = Screen.getWidth();
                // Target size is the screen minus the title bar, so frames fill the area below it.
                int height = Screen.getHeight() - Screen.getDefaultTitleBarHeight();
                if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
                    try {
                        // If scaling runs out of memory the unscaled frame is returned instead.
                        bitmap = bitmap.scaleTo(width, height);
                    } catch (OutOfMemoryError ee) {
                    }
                }
            }
        }
        // Stores the scaled result, or null, so the next call for the same frame reuses it.
        mCachedBitmapFrame = bitmap;
        return bitmap;
    } // getCurrentFrame()

    public void setLoop(boolean loop) {
        mLoop = loop;
    }
    /*
     * Ask for the next frame
	  */
    private void playNextFrame() {
        if (mAnimatedBitmap == null) {
            return;
        }
        int frameNum = mFrameNum + 1;
        int num = mAnimatedBitmap.getNumFrames();

        // A fully decoded single-frame image has nothing to animate
        if (mAnimatedBitmap.isDoneDecoding() && num == 1) {
            stopPlaying();
            return;
        } else if (mLoop) {
            if (frameNum >= num) // loop
            {
                frameNum = 0;
            }
            playFrame(frameNum);
        } else if (frameNum < num) // don't loop beyond end of gif

        {
            playFrame(frameNum);
        }
    } // playNextFrame()

    /*
     * Play a frame, or wait for FRAME_READY_EVENT if it isn't decoded yet.
	  */
    private void playFrame(int frameNum) {
        // Marked playing even when waiting for decode, so a pending frame counts as active
        // playback.
        mPlaying = true;

        // No bitmap to play
        if (mAnimatedBitmap == null) {
            return;
        }
        int nextFrameNum = mAnimatedBitmap.getFrameNum(frameNum);
        // An undecoded frame stops the timer so it cannot fire again; playback resumes when
        // FRAME_READY_EVENT arrives.
        if (!mAnimatedBitmap.decodedFrame(nextFrameNum)) {
            if (mFrameTimer != null) {
                mFrameTimer.stop();
            }
            mAnimatedBitmap.waitForFrame(this, FRAME_READY_EVENT, nextFrameNum);
            return;
        }
        mFrameNum = nextFrameNum;
        new Event(mListener, mListenerEventType, mFrameNum, 0, this).sendToTarget();
        int minMSFrameDelay = mAnimatedBitmap.getFrameDelay(mFrameNum);
        // Frame delays are held to at least 200 ms, so e.g. a 50 ms frame still shows for 200 ms.
        if (minMSFrameDelay < 200) {
            minMSFrameDelay = 200;
        }
        if (mFrameTimer != null) {
            mFrameTimer.resetDelay(minMSFrameDelay);
        } else {
            mFrameTimer = new Timer(minMSFrameDelay, false, this);
            mFrameTimer.start();
        }
    } // playFrame()

    /*
	  * Receive events about frames or timers
	  */
    @Override
    public boolean receiveEvent(Event event) {
        switch (event.type) {
        case FIRST_FRAME_READY_EVENT:
            play();
            return true;
        case FRAME_READY_EVENT:
            playNextFrame();
            return true;
        // Timer events arrive with this type and advance playback like a ready frame.
        case EventType.EVENT_TIMER: // frame timer fired
            playNextFrame();
            return true;
        default:
            return super.receiveEvent(event);
        }
    }

    /*
     * Stop all activity
     */
    public void stopPlaying() {
        if (mFrameTimer != null) {
            mFrameTimer.stop();
        }
        mPlaying = false;
        // Resets to -1 so a later resume waits for the first frame rather than continuing.
        mFrameNum = -1;
        if (mAnimatedBitmap != null) {
            mAnimatedBitmap.releaseFrames();
        }
    } // stopPlaying()

    /**
    * Start playing from the first frame.  
    * Pause between frames if the bitmap's frame rate says to.
    */
    public void play() {
        if (mAnimatedBitmap == null) {
            return;
        }
        int num = mAnimatedBitmap.getNumFrames();
        if (num > 0) {
            playFrame(0); // start at beginning
        } else {
            // No frames yet; FIRST_FRAME_READY_EVENT calls play again once frame 0 exists.
            mAnimatedBitmap.waitForFrame(this, FIRST_FRAME_READY_EVENT, 0);
        }
    }

    /*
     * Pause
     */
    public void pausePlaying() {
        if (mFrameTimer != null) {
            mFrameTimer.stop();
        }
        mPlaying = false;
    } // pausePlaying()

    /*
     * Resume playing from last good frame
     */
    public void resumePlaying() {
        if (mAnimatedBitmap == null) {
            return;
        }
        int num = mAnimatedBitmap.getNumFrames();
        // A position outside the known frames cannot be resumed, so playback restarts from the
        // first frame.
        if (mFrameNum < 0 || num <= mFrameNum) {
            mAnimatedBitmap.waitForFrame(this, FIRST_FRAME_READY_EVENT, 0);
        } else {
            playFrame(mFrameNum);
        }
    } // resumePlaying()

    private static final int FRAME_READY_EVENT = -0x8000;
    private static final int FIRST_FRAME_READY_EVENT = -0x8001;
} // class RingViewBitmap
