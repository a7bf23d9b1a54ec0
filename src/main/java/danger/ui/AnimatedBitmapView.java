/*
 * Plays an AnimatedBitmap inside a view sized to the animation. Each frame is shown for its own
 * delay through one reused Timer. If a frame is not decoded yet, the view registers itself with
 * waitForFrame and continues when the private event arrives. Playback starts from onShow,
 * setAnimation or paint. It stops, and the animation's frames are released, on hide or when the
 * view is no longer visible.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;

/**
 * <p>
 * 	Plays a specified animation
 * </p>
 */
public class AnimatedBitmapView extends View
{
	private boolean mPlaying;
    private Timer mFrameTimer;
    private AnimatedBitmap mAnimatedBitmap;
    private boolean mLoop;
    /**
     * The value -1 means no frame is shown, so paint draws nothing.
     */
    private int mFrameNum = -1;

    /**
     * Private event codes passed to waitForFrame and received back in receiveEvent.
     */
    private static final int FRAME_READY_EVENT       = -32768;
    private static final int FIRST_FRAME_READY_EVENT = -32769;

    /**
     * AnimatedBitmapView Constructor
     */
    public
    AnimatedBitmapView()
    {
		super();
    }

    // ---------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------

    protected
    void onShow()
    {
        play();
        super.onShow();
    }

    protected
    void onHide()
    {
        // Stopping also lets the animation drop its decoded frames.
        stopPlaying();
        super.onHide();
    }

    public
    void setAnimation( AnimatedBitmap animatedBitmap )
    {
        mAnimatedBitmap = animatedBitmap;
        Point p = animatedBitmap.getDimensions();
        setSize( p.h, p.v );

        // only play if it is being shown.  We wouldn't want a widget that
        // is not visible (and should never ) be using CPU and battery
        // to update.
        play();
        invalidate();
    }

    public void setLoop( boolean a ) { mLoop = a; }

    private
    void playNextFrame()
    {
        // Without looping, playback stops after the last index currently known. With looping, the
        // index keeps growing and playFrame wraps it.
        int frameNum = mFrameNum + 1;

        if ( mLoop )
        {
            playFrame( frameNum );
        }
        else if ( frameNum < mAnimatedBitmap.getNumFrames() )
        {
            playFrame( frameNum );
        }
    }

    private
    void playFrame( int frameNum )
    {
        // Stops rather than running timers while the view is off screen or detached.
        if ( !isVisibleOnScreen() || getWindow() == null )
        {
            stopPlaying();
        }
        else
        {
            mPlaying = true;

            frameNum = mAnimatedBitmap.getFrameNum( frameNum );

            // mFrameNum is left unchanged, so the ready event makes playNextFrame retry this same
            // frame.
            if ( !mAnimatedBitmap.decodedFrame( frameNum ) )
            {
                mAnimatedBitmap.waitForFrame( this, FRAME_READY_EVENT, frameNum );
            }
            else
            {
                mFrameNum = frameNum;
                invalidate();
                int frameDelay = mAnimatedBitmap.getFrameDelay( mFrameNum );

                // One timer is reused and rescheduled with each frame's delay.
                if (mFrameTimer != null)
                {
                	mFrameTimer.resetDelay(frameDelay);
                }
                else
                {
                    mFrameTimer = new Timer( frameDelay, false, this );
					mFrameTimer.start();
                }
            }
        }
    }

    /** The widget may receive this event at any time in order to draw. */
    public
    boolean receiveEvent( Event event )
    {
        switch ( event.type )
        {
        case FRAME_READY_EVENT:
            playNextFrame();
            return true;

        case EventType.EVENT_TIMER: // frame timer fired
            playNextFrame();
            return true;

        // No frame existed when play ran, so play restarts from frame 0.
        case FIRST_FRAME_READY_EVENT:
            play();
            return true;
        }

        return super.receiveEvent( event );
    }

    /** Pause the current animation. */
    public
    void stopPlaying()
    {
        if (mFrameTimer != null)
            mFrameTimer.stop();
        mPlaying = false;
        // Resetting the index makes the next play start at frame 0.
        mFrameNum = -1;
        if ( mAnimatedBitmap != null )
            mAnimatedBitmap.releaseFrames();
    }

    /** Start the animation
     */
    public
    void play()
    {
        if ( mAnimatedBitmap == null )
        {
            return;
        }

        if ( mAnimatedBitmap.getNumFrames() > 0 )
        {
            playFrame( 0 );
        }
        else
        {
            // Waits for frame 0 and then retries play through the first-frame event.
            mAnimatedBitmap.waitForFrame( this, FIRST_FRAME_READY_EVENT, 0 );
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //	Drawing
    ///////////////////////////////////////////////////////////////////////////

    /** Implement this to add your own drawing code. */
    public void paint( Pen pen )
    {
        // Repainting restarts playback that was stopped, for example by a hide.
        if ( !mPlaying )
            play();

        if ( ( mFrameNum >= 0 ) && ( mAnimatedBitmap != null ) )
        {
            mAnimatedBitmap.drawFrame( pen, mFrameNum, 0, 0 );
        }
    }
}
