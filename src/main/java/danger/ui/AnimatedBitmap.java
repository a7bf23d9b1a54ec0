/*
 * Holds a still image or an animated GIF as a sequence of frames, each with a bitmap, a delay and
 * animation flags. create picks one of three paths: decode a still image at once, decode every GIF
 * frame before returning, or keep the raw bytes and decode in the background. Background decoding
 * either fills a Vector of all frames or, with CREATE_FLAG_CONSERVE_MEM, keeps only a rolling
 * window of frames in ConserveMemHelper. In every path, frames are appended through addFrame,
 * which advances mDecodingFrameNum and may notify the single Listener registered by waitForFrame.
 * Callers should test decodedFrame or use waitForFrame before reading a frame. Scaling and
 * screen-colour conversion are applied to stored frames and remembered, so frames added later get
 * the same treatment.
 */
package danger.ui;

import danger.app.Listener;

import java.util.Vector;

/**
 * AnimatedBitmap is an object that represents a bitmap or animation and allows
 * you to setup a listener to be notified when a particular frame is ready to
 * be displayed.
 * @hide
 */
public
class AnimatedBitmap {
    /**
     * For GIF data, all frames are decoded before create returns. doneAddingFrames also sets this
     * flag. While it is set, releaseFrames does nothing and scaleTo does not record the unscaled
     * size.
     */
    public static final int CREATE_FLAG_PRE_DECODE = 1;   // decode all the pictures now
    /**
     * Selects ConserveMemHelper, which decodes one frame per thread and keeps only the current,
     * next and spare frames.
     */
    public static final int CREATE_FLAG_CONSERVE_MEM = 2; // conserve memory (and CPU or bandwith)

    // Animation Frame Flags (used in combination with ImageCodec, do not change)
    public static final int FLAG_DO_NOT_RESTORE = 1;        // leave previous image as is
    public static final int FLAG_RESTORE_BACKGROUND = 2;    // restore to background color
    public static final int FLAG_RESTORE_PREVIOUS = 4;      // restore previous image
    public static final int FLAG_USER_INPUT_EXPECTED = 8;   // pause the animation or wait for user input


    ///////////////////////////////////////////////////////////////////////////
    //	Factory Methods
    ///////////////////////////////////////////////////////////////////////////

    public static
    AnimatedBitmap create( byte[] data, int createFlags )
    {
        // Non-GIF data becomes a single frame with zero delay. doneAddingFrames then marks it
        // complete and pre-decoded, so releaseFrames never drops it.
        if ( !ImageCodec.isGIF( data ) )
        {
            AnimatedBitmap result = new AnimatedBitmap();
            result.addFrame( ImageCodec.decodeImage( data ), 0, 0 );
            result.doneAddingFrames();
            return result;
        }
        else if( ( createFlags & CREATE_FLAG_PRE_DECODE ) != 0 ) // decode everything first, then return
        {
            // The codec returns a fully populated instance, and the caller's flags are merged into
            // it afterwards.
            AnimatedBitmap result = ImageCodec.decodeAnimatedGIF( data );
            result.setCreateFlags( createFlags );
            return result;
        }
        else
        {
            // This is the lazy path: create returns before any frame is guaranteed to exist.
            AnimatedBitmap result = new AnimatedBitmap();
            // The raw bytes must be stored before startDecoding, because both decoder thread types
            // read mData.
            result.setData( data );
            result.startDecoding( createFlags );
            return result;
        }
    }


    private
    void setData( byte[] newData )
    {
        mData = newData;
    }

    /** Returns the width and height of the image or animation */
    public
    Point getDimensions()
    {
        // The size is read from the raw data once and cached. scaleTo and addFrame may replace the
        // cached value later.
        if ( mDimensions == null )
            mDimensions = ImageCodec.getAnimationDimensions( this, mData );
        return mDimensions;
    }


    ///////////////////////////////////////////////////////////////////////////
    //	AnimatedBitmap Bitmap Flags
    ///////////////////////////////////////////////////////////////////////////

    public
    void convertToScreenColorSpace()
    {
        // The flag is remembered so that addFrame converts frames that arrive after this call.
        mBitmapFlags |= BITMAP_FLAG_USE_NATIVE_COLORS;

        for( int i = 0; i < mFrames.size(); i++ )
            (( ABFrame ) mFrames.elementAt( i )).convertToScreenColorSpace();
    }

    public
    void scaleTo( int width, int height )
    {
        // Called only to fill the mDimensions cache before the comparison below; h is the width
        // and v the height.
        getDimensions();

        if ( width == mDimensions.h && height == mDimensions.v )
            return;

        // This records the unscaled size only once, so repeated scaleTo calls keep the original
        // size as the reference that addFrame scales new frames against.
        if ( ( mCreateFlags & CREATE_FLAG_PRE_DECODE ) == 0 && mScaledFromDimensions == null )
            mScaledFromDimensions = mDimensions;

        // Existing frames are scaled proportionally. For example, a 40x20 frame in an 80x40
        // animation scaled to 160x80 becomes 80x40. In conserve-memory mode mFrames is empty, so
        // only later frames are affected.
        for( int i = 0; i < mFrames.size(); i++ )
          (( ABFrame ) mFrames.elementAt( i )).scale( width, height, mDimensions.h, mDimensions.v );

        mDimensions = new Point( width, height );
    }


    private
    void setCreateFlags( int createFlags )
    {
        // Flags are OR-ed in, so they accumulate and are never cleared here.
        mCreateFlags |= createFlags;
    }

    private
    void startDecoding( int createFlags )
    {
        // The check and the set happen under the monitor, so concurrent callers start at most one
        // decoder.
        synchronized( this )
        {
            if ( mDecoding )
                return;
            mDecoding = true;
        }

        // start up thread that does the decoding
        mCreateFlags = createFlags;
        // The value 0 means frame 0 is in progress; sendWaitEvent compares waiters against this
        // counter.
        mDecodingFrameNum = 0;

        // Conserve mode starts one FrameDecoderThread per frame through the helper. Otherwise a
        // single DecoderThread decodes the whole GIF.
        if ( ( createFlags & CREATE_FLAG_CONSERVE_MEM ) != 0 )
        {
            mConserveMemHelper = new ConserveMemHelper( this );
            mConserveMemHelper.start();
        }
        else
        {
            mDecoderThread = new DecoderThread( this );
            mDecoderThread.start();
        }
    }

    private
    void doneDecoding()
    {
        // The value -1 makes sendWaitEvent treat every frame as ready. Setting mNumFramesSet
        // freezes mNumFrames and makes getFrameNum start wrapping.
        mDecodingFrameNum = -1;
        mNumFramesSet = true;
        synchronized(this)
        {
            mDecoding = false;
        }
        sendWaitEvent();

        synchronized( this )
        {
            // A releaseFrames request deferred during decoding runs here. Any accessor called
            // after that request clears the flag, which cancels the release.
            if ( mReleaseWhenDoneDecoding )
            {
                mReleaseWhenDoneDecoding = false;
                releaseFrames();
            }
        }
    }

    private
    void resetDecoding()
    {
        // The helper calls this at the end of each pass: the frame count is now final, and the
        // progress counter restarts for the next pass.
        mDecodingFrameNum = 0;
        mNumFramesSet = true;
        sendWaitEvent();
    }

    public
    Bitmap getBlankBitmap()
    {
        Bitmap bitmap = null;

        // Only conserve mode has a spare frame slot. Otherwise, or before three frames have
        // rotated through, the result is null.
        if ( mConserveMemHelper != null )
        {
            ABFrame f = mConserveMemHelper.getSpareFrame();
            if ( f != null )
                bitmap = f.getBitmap();
        }

        return bitmap;
    }

    public
    int getFrameNum( int requestedFrameNum )
    {
        // Once the count is known, frame numbers wrap; with 5 frames, a request for 7 gives 2.
        // Before that, the number is returned unchanged.
        if ( mNumFramesSet )
            return requestedFrameNum % mNumFrames;
        else
            return requestedFrameNum;
    }

    /**
     * Determines if a given frame has been decoded or not.
     * @return true if the frame has been decoded, false otherwise.
     */
    public
    boolean decodedFrame( int frame )
    {
        synchronized( this )
        {
            // Reading frames counts as use, so this cancels any deferred release. The same step
            // repeats in the other accessors.
            mReleaseWhenDoneDecoding = false;
        }

        // This compares against the number of frames added so far, not the final count.
        if ( frame >= mNumFrames )
            return false;
            
        // In conserve mode, getFrame returns null for any frame outside the current and next
        // slots, even if that frame was decoded earlier.
        ABFrame f = getFrame( frame );

        if ( f == null )
            return false;
        else
            return true;
    }

    /**
     * returns the frame that is currently being decoded or -1 if it is done decoding.
     */
    public
    int decodingFrameNum()
    {
        synchronized( this )
        {
            mReleaseWhenDoneDecoding = false;
        }
        // The value is -1 after decoding finishes. Otherwise it is the index the next addFrame
        // will fill.
        return mDecodingFrameNum;
    }

    public
    void waitForFrame(Listener listener, int eventType, int frame)
    {
        synchronized ( this )
        {
            mReleaseWhenDoneDecoding = false;
            // Only one waiter is kept, so a new call replaces the previous listener.
            mWaitListener = listener;
            mWaitEventType = eventType;
            mWaitFrameNum = frame;
        }

        // If the frame is already past, the event fires at once, and sendWaitEvent clears the
        // listener.
        if ( mDecodingFrameNum == -1 ||
             mDecodingFrameNum > mWaitFrameNum )
        {
            sendWaitEvent();
        }

        // In conserve mode the helper decodes toward this frame. Otherwise a full decode restarts
        // from the raw bytes, but only after releaseFrames cleared the count and no decode is
        // running.
        if ( mConserveMemHelper != null )
            mConserveMemHelper.setFrameToDecode( frame );
        else if ( !mDecoding && mData != null && !mNumFramesSet )
            startDecoding( mCreateFlags );
    }

    /**
     * addFrame adds a new frame of an animated bitmap, or a still bitmap.
     * @param bitmap The bitmap to be added
     * @param wait_msec The number of milliseconds to wait before showing the next frame
     * @param flags Animation frame flags which specify how the next frame interacts with
     *              this one when animating.
     */
    public
    void addFrame( Bitmap bitmap, int wait_msec, int flags )
    {
        // The first frame fixes the size, taken from the raw data when present and otherwise from
        // the bitmap itself.
        if ( mDimensions == null )
        {
            if ( mData != null )
                getDimensions();
            if ( mDimensions == null )
                mDimensions = new Point( bitmap.getWidth(), bitmap.getHeight() );
        }

        // Later frames get the same ratio. For example, if 100x50 was scaled to 50x25, a 40x20
        // frame becomes 20x10.
        if ( mScaledFromDimensions != null )
        {
            // the following code depends on bitmap dimensions to always be an
            // int scale or fraction of the original.
            bitmap = bitmap.scaleTo( ( bitmap.getWidth() * mDimensions.h ) / mScaledFromDimensions.h,
                                     ( bitmap.getHeight() * mDimensions.v ) / mScaledFromDimensions.v );
        }

        if ( ( mBitmapFlags & BITMAP_FLAG_USE_NATIVE_COLORS ) != 0 )
        {
            bitmap = Bitmap.convertToScreenColorSpace( bitmap );
        }

        ABFrame frame = new ABFrame( bitmap, wait_msec, flags );

        // The frame goes either into the helper's rotating slots or onto the end of the Vector.
        if ( ( mCreateFlags & CREATE_FLAG_CONSERVE_MEM ) != 0 )
        {
            mConserveMemHelper.addFrame( frame );
        }
        else
        {
            mFrames.addElement( frame );
        }

        // The count grows only until it is frozen, so re-decoded passes do not inflate it.
        if ( !mNumFramesSet )
            mNumFrames++;
        // Suppose a waiter is waiting for frame 3. The counter reaches 4 after the fourth
        // addFrame, 4 > 3, and the event fires.
        mDecodingFrameNum++;
        sendWaitEvent();
    }

    public
    void doneAddingFrames()
    {
        // Frames added by the caller are treated as complete and pre-decoded, so releaseFrames
        // keeps them.
        setCreateFlags( CREATE_FLAG_PRE_DECODE );
        doneDecoding();
    }

    /** Returns the number of frames in the animation */
    public
    int getNumFrames()
    {
        synchronized( this )
        {
            mReleaseWhenDoneDecoding = false;
        }
        return mNumFrames;
    }

    /** Returns the amount of time to wait until showing the next frame. */
    public
    int getFrameDelay( int frameNum )
    {
        synchronized( this )
        {
            mReleaseWhenDoneDecoding = false;
        }
        // Returns the wait_msec given to addFrame for that frame.
        return getFrame( frameNum ).getDelay();
    }

    private
    ABFrame getFrame( int frameNum )
    {
        if ( ( mCreateFlags & CREATE_FLAG_CONSERVE_MEM ) != 0 )
            return mConserveMemHelper.getFrame( frameNum );
        else
            return ( ABFrame ) mFrames.elementAt( frameNum );
    }

    /** Returns the nth bitmap (starting from 0). This is NOT a copy. */
    public
    Bitmap getFrameBitmap( int frameNum )
    {
        // A frame in another colour space is converted on every call, and the converted bitmap is
        // not stored.
        if ( decodedFrame( frameNum ) )
        {
            Bitmap b = getFrame( frameNum ).getBitmap();
            if ( b.getColorSpace() != Screen.getColorSpace() )
                b = Bitmap.convertToScreenColorSpace( b );
            return b;
        }
        else
        {
            return null;
        }
    }

    public
    boolean isDoneDecoding()
    {
        // This becomes true at the end of decoding, and in conserve mode also at the end of each
        // pass.
        return mNumFramesSet;
    }

    public
    void drawFrame( Pen p, int frame, int x, int y )
    {
        synchronized( this )
        {
            mReleaseWhenDoneDecoding = false;
        }
        // The frame is null when it is not available, and then nothing is drawn.
        ABFrame f = getFrame( frame );

        // Optimistically get the next frame in the background.
        if ( mConserveMemHelper != null )
            mConserveMemHelper.setFrameToDecode( frame + 1 );
        if ( f != null )
            f.draw( p, x, y );
    }

    public
    void setDecodeContext( Object context )
	{
        // An opaque value kept for outside code; this class never reads it.
        mDecodeContext = context;
	}

    public
    Object getDecodeContext()
	{
        return mDecodeContext;
	}

    public
    void releaseFrames()
    {
        if ( ( mCreateFlags & CREATE_FLAG_PRE_DECODE ) != 0 )
        {
            // we aren't duplicating information like for applications so
            // all frames are already there.  Thus we can't release them without losing
            // information.  Thus, we just ignore this call.
        }
        else
        {
            synchronized ( this )
            {
                // While a decode is running, the release is deferred to doneDecoding.
                if ( mDecoding )
                {
                    mReleaseWhenDoneDecoding = true;
                    return;
                }
            }

            // Conserve mode keeps its slots. Otherwise, resetting the count lets waitForFrame
            // restart decoding later.
            if ( mConserveMemHelper == null )
            {
                mFrames.removeAllElements();
                mDecodingFrameNum = 0;
                mNumFrames = 0;
                mNumFramesSet = false;
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Protected and private methods
    ///////////////////////////////////////////////////////////////////////////

    private
    void sendWaitEvent()
    {
        synchronized ( this )
        {
            // The notification fires once; clearing the listener prevents repeat events.
            if ( mWaitListener != null &&
                 ( mDecodingFrameNum == -1 ||
                   mDecodingFrameNum > mWaitFrameNum ) )
            {
                mWaitListener.sendEvent( mWaitEventType );
                mWaitListener = null;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // class ConserveMemHelper :
    ///////////////////////////////////////////////////////////////////////////

    private class ConserveMemHelper
    {
        /**
         * An inner class that drives frame-by-frame decoding and reads and clears the outer
         * object's decoding state.
         */
        ConserveMemHelper( AnimatedBitmap animatedBitmap )
        {
            this.mAnimatedBitmap = animatedBitmap;
        }

        void start()
        {
            // Requests frame 0, which starts the first decoder thread.
            setFrameToDecode( 0 );
        }

        void addFrame( ABFrame frame )
        {
            // Frames arrive in order. The first frame fills the next slot, and after that the
            // slots rotate. After frames 0, 1 and 2, spare=0, curr=1 and next=2.
            mDecodedFrameNum++;

            if ( mNextFrame == null )
            {
                mNextFrame = frame;
                mNextFrameNum = mDecodedFrameNum;
            }
            else
            {
                mSpareFrame = mCurrFrame;

                mCurrFrame = mNextFrame;
                mCurrFrameNum = mNextFrameNum;

                mNextFrame = frame;
                mNextFrameNum = mDecodedFrameNum;
            }

            // Clearing the busy flag and rechecking the target keeps decoding going until the
            // target frame is reached.
            mDecodingFrame = false;
            setFrameToDecode( mFrameToDecode );
        }

        ABFrame getSpareFrame()
        {
            return mSpareFrame;
        }

        ABFrame getFrame( int frameNum )
        {
            if ( frameNum == mCurrFrameNum )
            {
                return mCurrFrame;
            }
            else if ( frameNum == mNextFrameNum )
            {
                return mNextFrame;
            }
            else
            {
                return null;
            }
        }

        void setFrameToDecode( int frame )
        {
            mFrameToDecode = mAnimatedBitmap.getFrameNum( frame );
            // When the target wraps to 0 and the last frame is already decoded, resetting to -1
            // lets frame 0 be decoded again in a new pass.
            if ( mFrameToDecode == 0 &&
                 mDecodedFrameNum + 1 == mAnimatedBitmap.getNumFrames() )
            {
                mDecodedFrameNum = -1;
            }

            // At most one frame is decoded at a time. For example, with target 3 and frame 1
            // decoded, threads decode 2 and then 3, and then stop.
            if ( mDecodedFrameNum < mFrameToDecode &&
                 !mDecodingFrame )
            {
                mDecodingFrame = true;

                new
                FrameDecoderThread( this,
                                    mAnimatedBitmap,
                                    mDecodedFrameNum + 1 ).start();
            }
        }

        void
        doneDecoding()
        {
            // Resets the pass and clears the outer mDecoding flag.
            mDecodedFrameNum = -1;
            mDecodingFrame = false;
            mDecoding = false;

            mAnimatedBitmap.resetDecoding();

            // Restarting from 0 keeps a looping animation supplied with frames.
            if ( ( mFrameToDecode >= mAnimatedBitmap.getNumFrames() ) ||
                 mFrameToDecode == 0 )
            {
                setFrameToDecode( 0 ); // this will start the decoding thread again
            }
        }

        /**
         * A three-slot window of frames. curr and next are the frames getFrame can return; spare
         * is the frame evicted from curr.
         */
        private ABFrame mCurrFrame;
        private ABFrame mNextFrame;
        private ABFrame mSpareFrame;

        private int mCurrFrameNum  = -1;
        private int mNextFrameNum  = -1;
        int mDecodedFrameNum = -1;
        int mFrameToDecode   = 0;

        AnimatedBitmap mAnimatedBitmap;

        boolean mDecodingFrame = false;
    }


    ///////////////////////////////////////////////////////////////////////////
    // class DecoderThread :
    ///////////////////////////////////////////////////////////////////////////

    private
    class DecoderThread extends Thread
    {
        DecoderThread( AnimatedBitmap ab )
        {
            mAnimatedBitmap = ab;
        }

        public
        void run()
        {
            // Decodes the whole GIF on this thread, then marks decoding finished.
            byte[] data = mAnimatedBitmap.mData;
            ImageCodec.decodeAnimatedGIF( mAnimatedBitmap, data );
            mAnimatedBitmap.doneDecoding();
        }

        AnimatedBitmap mAnimatedBitmap;
    }


    ///////////////////////////////////////////////////////////////////////////
    // class FrameDecoderThread :
    ///////////////////////////////////////////////////////////////////////////

    private
    class FrameDecoderThread extends Thread
    {
        FrameDecoderThread( ConserveMemHelper conserveMemHelper, AnimatedBitmap ab, int frameNum )
        {
            mConserveMemHelper = conserveMemHelper;
            mAnimatedBitmap = ab;
            mFrameNum = frameNum;
        }

        public
        void run()
        {
            byte[] data = mAnimatedBitmap.mData;

            // Frame 0 begins a pass, so the GIF header is parsed from the raw data first.
            if ( mFrameNum == 0 )
                ImageCodec.decodeAnimatedGIFHeader( mAnimatedBitmap, data );
            // A null result from the frame decoder is treated as the end of the frames.
            if ( ImageCodec.decodeAnimatedGIFFrame( mAnimatedBitmap ) == null )
                mConserveMemHelper.doneDecoding();
        }

        ConserveMemHelper mConserveMemHelper;
        AnimatedBitmap mAnimatedBitmap;
        int mFrameNum;
    }


    ///////////////////////////////////////////////////////////////////////////
    // class inner class Frame :
    ///////////////////////////////////////////////////////////////////////////

    private
    class ABFrame
    {
        Bitmap mBitmap;
        int mDelay;
        int mFlags;

        public
        ABFrame( Bitmap b, int d, int flags )
        {
            mBitmap = b;
            mDelay = d;
            mFlags = flags;
        }

        int
        getFlags()
        {
            return mFlags;
        }

        void
        draw( Pen g, int x, int y )
        {
            g.drawBitmap( x, y, mBitmap );
        }

        int
        getDelay()
        {
            return mDelay;
        }

        Bitmap
        getBitmap()
        {
            return mBitmap;
        }

        void
        scale( int width, int height, int srcWidth, int srcHeight )
        {
            // Integer division truncates. A 33-pixel frame scaled from 100 to 50 becomes 16
            // pixels.
            int newWidth = ( mBitmap.getWidth() * width ) / srcWidth;
            int newHeight = ( mBitmap.getHeight() * height ) / srcHeight;
            mBitmap = mBitmap.scaleTo( newWidth, newHeight );
        }

        void
        convertToScreenColorSpace()
        {
            mBitmap = Bitmap.convertToScreenColorSpace( mBitmap );
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //	Statics
    ///////////////////////////////////////////////////////////////////////////
    private static final int BITMAP_FLAG_USE_NATIVE_COLORS  = 0x0001;

    ///////////////////////////////////////////////////////////////////////////
    //	Members
    ///////////////////////////////////////////////////////////////////////////

    private Vector mFrames = new Vector();
    private DecoderThread mDecoderThread;

    private int mCreateFlags;
    private ConserveMemHelper mConserveMemHelper;

    /**
     * The number of frames added so far; it is frozen once mNumFramesSet is true.
     */
    private int mNumFrames;
    private boolean mNumFramesSet;
    /**
     * Read and written under the monitor in startDecoding, doneDecoding and releaseFrames.
     */
    private boolean mDecoding;
    private boolean mReleaseWhenDoneDecoding;
    private byte[] mData;
    private Object mDecodeContext;

    /**
     * The value -1 means no frame is being decoded, which sendWaitEvent treats as all frames
     * ready.
     */
    private int mDecodingFrameNum = -1;

    /**
     * The single pending wait request, together with its event code and frame.
     */
    private Listener mWaitListener;
    private int mWaitEventType;
    private int mWaitFrameNum;

    private Point mDimensions;
    private int mBitmapFlags;

    /**
     * The unscaled size, which addFrame uses as the base ratio for frames that arrive after
     * scaleTo.
     */
    private Point mScaledFromDimensions;
}
