package danger.ui;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Strings;
import danger.text.span.CharacterSpan;
import danger.util.Fixed;
import danger.util.LineBreaker;
import danger.util.StringUtils;

/**
* Lets the user crop a bitmap to a rectangle, square or circle.
* Rectangles and squares are drawn through a mask bitmap, whereas
* circles are texture mapped and can be rotated and zoomed.
*/
public class PhotoCropper extends ScreenWindow implements Runnable
{
    /** A rectangle-shaped cropping region is produced. */
    public static final int RECTANGLE_CROP_MODE = 0;

    /** A square-shaped cropping region is produced. */
    public static final int SQUARE_CROP_MODE = 1;

    /** A circle-shaped cropping region is produced; i.e., the area
     * outside the circle is made fully transparent.  The transparent
     * color is determined by the source Bitmap. If this is not
     * specified, then green (0x00FF00) is used as the transparent
     * color. */
    public static final int CIRCULAR_CROP_MODE = 2;

    /** A circle-shaped cropping region is produced; i.e., the area
     * outside the circle is made fully transparent. The diameter is
     * clipped to 512 if needed. The transparent color is determined
     * by the source Bitmap. If this is not specified, then green
     * (0x00FF00) is used as the transparent color. */
    public static final int CIRCULAR_ICON_CROP_MODE = 3;

    /** Same as RECTANGLE_CROP_MODE. */
    public static final int DEFAULT_CROP_MODE = RECTANGLE_CROP_MODE;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the upper-left corner. */
    public static final int TOP_LEFT_CORNER = 0;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the top wall. */
    public static final int TOP_MIDDLE = 1;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the upper-right corner. */
    public static final int TOP_RIGHT_CORNER = 2;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the left wall. */
    public static final int MIDDLE_LEFT = 3;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to the center of the crop mask. */
    public static final int MIDDLE = 4;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the right wall. */
    public static final int MIDDLE_RIGHT = 5;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the bottom-left corner. */
    public static final int BOTTOM_LEFT = 6;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the bottom wall. */
    public static final int BOTTOM_MIDDLE = 7;

    /** When RECTANGLE_CROP_MODE is used, set the cursor to expand to
     * the bottom-right corner. */
    public static final int BOTTOM_RIGHT = 8;

    /** The value used to initialize the active square for
     * RECTANGLE_CROP_MODE. */
    public static final int DEFAULT_CORNER = BOTTOM_RIGHT;

    /**
    * Darken the areas of the image that are masked out.
    */
    private static final int maskWeight = 255 - 32;

    /** Default crop width and height. */
    private static final int kDefaultCropSize = 100;

    /**
    * The minimum crop width and height.
    */
    private static final int kDefaultMinimumCropSize = 16;

    /**
    * The maximum crop width and height.
    */
    private static final int kDefaultMaximumCropSize = Integer.MAX_VALUE;

    private static final int kAutoHideHelpTextTimeout=
                                 10 * 1000;  // 10 seconds

    private static final int kAutoHideHelpTextTimerID= 100;

    private Bitmap mOriginalBitmap;
    private PhotoRecord mRecord;
    private Event mOKEvent;
    private Event mCancelEvent;

    private Bitmap mDecodedFullSizedBitmap;

    /**
    * Screen-sized copy of the image, scaled into mFrameRect; all
    * other pixels are cleared.
    */
    private Bitmap mDecodedScreenSizedBitmap; //used for rectangle or square cropping

    private Bitmap mMaskBitmap; //used for rectangle or square cropping
    private Bitmap mCanvasBitmap; //used for rectangle or square cropping
    private Pen mCanvasPen; //used for rectangle or square cropping
    private Pen mMaskPen; //used for rectangle or square cropping
    private Thread mLoadingThread;
    private boolean mImageLoadingFlag;

    private int mCroppingMode;

    private int mRectModeActiveSquare; //used for setting the cursor.

    private Rect mFrameRect;
    private Rect mCropRect;

    private Rect mTempRect; //scratch rectangle

    private boolean mShowHelpText;
    private Timer mAutoHideHelpTextTimer;

    /**
    * This factory method creates the cropper for the Bitmap, shows it
    * and starts decoding in the background.
    *
    * <p>The specified Events are triggered when the user confirms or
    * cancels the crop. The OK event must not be null.
    *
    * @param pBitmap The bitmap to display.
    * @param pOK The Event notified when the user completes the crop operation.
    * @param pCancel The Event notified when the user cancels.
    *
    * @return the modal PhotoCropper instance.
    */
    public static PhotoCropper createAndShow(Bitmap pBitmap, Event pOK, Event pCancel)
    {
        PhotoCropper lCropper= PhotoCropper.create(pBitmap, pOK, pCancel);

        if (lCropper != null)
        {
            lCropper.show();
        }

        return(lCropper);
    }

    /**
    * Factory method that creates the cropper for the image record,
    * shows it and starts decoding in the background.
    *
    * <p>The specified Events are triggered when the user confirms or
    * cancels the crop. The OK event must not be null.
    *
    * @param pRecord The image record to display.
    * @param pOK The Event notified when the user completes the crop operation.
    * @param pCancel The Event notified when the user cancels.
    *
    * @return the modal PhotoCropper instance.
    */
    public static PhotoCropper createAndShow(PhotoRecord pRecord, Event pOK, Event pCancel)
    {
        PhotoCropper lCropper= PhotoCropper.create(pRecord, pOK, pCancel);

        if (lCropper != null)
        {
            lCropper.show();
        }

        return(lCropper);
    }

    /**
    * This factory method creates the cropper for the Bitmap and starts
    * decoding in the background.
    *
    * <p>The specified Events are triggered when the user confirms or
    * cancels the crop. The OK event must not be null.
    *
    * @param pBitmap The bitmap to display.
    * @param pOK The Event notified when the user completes the crop operation.
    * @param pCancel The Event notified when the user cancels.
    *
    * @return The modal PhotoCropper instance.
    */
    public static PhotoCropper create(Bitmap pBitmap, Event pOK, Event pCancel)
    {
        return(create(pBitmap, null, pOK, pCancel));
    }

    /**
    * Factory method that creates the cropper for the image record and
    * starts decoding in the background.
    *
    * <p>The specified Events are triggered when the user confirms or
    * cancels the crop. The OK event must not be null.
    *
    * @param pRecord The image record to display.
    * @param pOK The Event notified when the user completes the crop operation.
    * @param pCancel The Event notified when the user cancels.
    *
    * @return The modal PhotoCropper instance.
    */
    public static PhotoCropper create(PhotoRecord pRecord, Event pOK, Event pCancel)
    {
        return(create(null, pRecord, pOK, pCancel));
    }

    private static PhotoCropper create(Bitmap pBitmap, PhotoRecord pRecord, Event pOK, Event pCancel)
    {
        if ((pBitmap == null)
        &&  (pRecord == null))
        {
            throw new NullPointerException("PhotoCropper: no image data specified");
        }

        if (pOK == null)
        {
            throw new NullPointerException("PhotoCropper: null OK event");
        }

        // The screen is loaded from system resources and cast to PhotoCropper. If the resource is
        // not a PhotoCropper, a ClassCastException is thrown.
        PhotoCropper lCropper= (PhotoCropper) ResourceDatabase.getSystemResources().getScreen(ResourceIDs.PHOTOCROPPER_SCREEN, null);
        lCropper.initialize(pBitmap, pRecord, pOK, pCancel);
        return(lCropper);
    }

    /**
    * This method performs object initialization.  The steps include:
    *
    * <p>Store the specified bitmap or image record.
    *
    * <p>Set the specified Events fired when the user dismisses the
    * image/cropping area. The OK event is fired with the cropped
    * Bitmap as its argument. The cancel event is fired with the
    * exception as its argument if one occurred, otherwise without an
    * argument; it may be null, in which case it is not triggered.
    *
    * <p>Start decoding the image in the background.
    *
    * @param pBitmap The Bitmap to be used in this PhotoCropper.
    * @param pRecord The image record to display.
    * @param pOK The Event notified when the user completes the select operation.
    * @param pCancel The Event notified when the user cancels.
    */
    private void initialize(Bitmap pBitmap, PhotoRecord pRecord, Event pOK, Event pCancel)
    {
        mOriginalBitmap= pBitmap;
        mRecord= pRecord;

        mOKEvent= pOK;
        mCancelEvent= pCancel;

        // Each mode change allocates new buffers, so a later setCroppingMode call replaces these.
        setCroppingMode(RECTANGLE_CROP_MODE);
        setRectModeActiveSquare(DEFAULT_CORNER);
        setMinimumCroppingSize(kDefaultMinimumCropSize, kDefaultMinimumCropSize);
        setMaximumCroppingSize(kDefaultMaximumCropSize, kDefaultMaximumCropSize);

        mTempRect= new Rect();

        //
        //start bitmap decompression in the background
        //
        mLoadingThread= new Thread(this, "PhotoCropper Decoder");
        // mImageLoadingFlag is set before decoding starts, so a fast thread's clearing of it in
        // run() is never undone.
        mImageLoadingFlag= true;

        mLoadingThread.start();
    }

    //--------------------------------------------------------------------
    //
    //
    // P U B L I C   A C C E S S O R   M E T H O D S
    //--------------------------------------------------------------------

    public void setRectModeActiveSquare(int pActiveSquare)
    {
        mRectModeActiveSquare = pActiveSquare;
    }

    public int getRectModeActiveSquare()
    {
        return mRectModeActiveSquare;
    }

    /**
     * Sets the cropping mode used by this screen. Default is
     * RECTANGLE_CROP_MODE.
     *
     * @param pMode One of RECTANGLE_CROP_MODE, SQUARE_CROP_MODE,
     * CIRCULAR_CROP_MODE, or CIRCULAR_ICON_CROP_MODE.
     */
    public void setCroppingMode(int pMode)
    {
        mCroppingMode = pMode;

        // Mask and canvas buffers are sized to the window. Calling this before the window has a
        // size gives buffers of that size.
        int lMaskWidth = getWidth();
        int lMaskHeight = getHeight();

        // Circles are clipped to the screen width. The mask bitmaps are dropped because texture
        // mapping draws the circle directly.
        if (isCircularCrop())
        {
            //
            //limit the crop size to the screen width
            //
            setMinimumCroppingSize(kDefaultMinimumCropSize, kDefaultMinimumCropSize);
            setMaximumCroppingSize(getWidth(), getWidth());

            //
            //We're not going to use the following bitmaps
            //
            mCanvasBitmap = null;
            mCanvasPen = null;
            mMaskBitmap = null;
            mMaskPen = null;
        } else
        {
            mCanvasBitmap = new Bitmap(lMaskWidth, lMaskHeight);
            mCanvasPen = mCanvasBitmap.createPen();

            mMaskBitmap= Bitmap.createOptimalBitmap(null,
                                                    lMaskWidth,
                                                    lMaskHeight,
                                                    265,
                                                    0,
                                                    0);
            // Mask pixels of value 0 are transparent, so clearing an area of the mask to 0 lets
            // the image show through at full brightness.
            mMaskBitmap.setTransparentColor(0);
            mMaskPen= mMaskBitmap.createPen();

            setMinimumCroppingSize(kDefaultMinimumCropSize, kDefaultMinimumCropSize);
            setMaximumCroppingSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
    }

    /**
     * @return Current cropping mode used by this screen.
     */
    public int getCroppingMode() {
        return mCroppingMode;
    }

    private boolean isCircularCrop() {
        return (mCroppingMode == CIRCULAR_ICON_CROP_MODE
                || mCroppingMode == CIRCULAR_CROP_MODE);
    }

    /**
     * How much does the mapping area move when panning.
     */
    private int getPanDelta()
    {
        return 1;
    }

    /**
     * How much does the mapping area move when paging.
     */
    private int getPagingDelta()
    {
        return 8;
    }

    private void setMinimumCroppingSize(int pWidth, int pHeight)
    {
        mMinCropWidth= pWidth;
        mMinCropHeight= pHeight;
    }

    private void setMaximumCroppingSize(int pWidth, int pHeight)
    {
        mMaxCropWidth= pWidth;
        mMaxCropHeight= pHeight;
    }

    private int getMinimumCroppingWidth()
    {
        return mMinCropWidth;
    }

    private int getMinimumCroppingHeight()
    {
        return mMinCropHeight;
    }

    private int getMaximumCroppingWidth()
    {
        return mMaxCropWidth;
    }

    private int getMaximumCroppingHeight()
    {
        return mMaxCropHeight;
    }

    //////// EVENT PROCESSING ////////

    /*
    * <p>Dispatch an event to this widget.
    *
    * @param pEvent the Event to process
    *
    * @return true to mark the event as handled
    */
    @Override
    public boolean receiveEvent(Event pEvent)
    {
        boolean rChecked= false;

        switch (pEvent.type)
        {
            // Confirms the crop.
            case ResourceEvents.EVENT_PHOTOCROPPER_CROP:
            {
                doCropAndHide();
                rChecked= true;
                break;
            }

            // Cancels without an exception argument.
            case ResourceEvents.EVENT_PHOTOCROPPER_CANCEL:
            {
                doCancelAndHide(null);
                rChecked= true;
                break;
            }

            case -26:
            {
                //
                //the help text timer hides the help text; any other
                //timer completes the crop
                //
                if (pEvent.data == kAutoHideHelpTextTimerID)
                {
                    hideHelpText();
                }
                else
                {
                    doCropAndHide();
                }
                rChecked= true;

                break;
            }

            default:
            {
                rChecked= super.receiveEvent(pEvent);
                break;
            }
        }

        return(rChecked);
    }

    /**
    * <p>Hides the help text and stops/releases the
    * "auto-hide" timer.
    */
    private void hideHelpText()
    {
        if (mAutoHideHelpTextTimer != null)
        {
            mAutoHideHelpTextTimer.stop();
            mAutoHideHelpTextTimer= null;
        }

        if (mShowHelpText == true)
        {
            mShowHelpText= false;
            invalidate();
        }
    }

    /**
     * @return a copy of the specified bitmap using the specified mode,
     * or null if pBitmap is null
     */
    public static Bitmap crop(Bitmap pBitmap, Rect pCropRect, int pMode)
    {
        Bitmap rCropped = null;

        if (pBitmap != null)
        {
            rCropped = pBitmap;
            // Converts to the screen color space before copying, so that the mask drawing and the
            // transparent colors below compare pixels in one format.
            if (rCropped.getColorSpace() != Screen.getColorSpace()) {
                rCropped = Bitmap.convertToScreenColorSpace(rCropped, true);
            }

            //
            //perform basic crop now
            //
            rCropped = Bitmap.copy(rCropped, pCropRect);

            // The non-short-circuit | is harmless here, because both operands are plain
            // comparisons.
            if (pMode == CIRCULAR_CROP_MODE | pMode == CIRCULAR_ICON_CROP_MODE)
            {
                int lWidth = pCropRect.right - pCropRect.left;
                int lHeight = pCropRect.bottom - pCropRect.top;

                //
                //Icon mode: scale down so that neither side exceeds
                //the large size.
                //
                if (pMode == CIRCULAR_ICON_CROP_MODE)
                {
                    // Scales down by the smaller factor, so the aspect ratio is kept and neither
                    // side goes above 512. A 1024x768 crop uses factor 0.5 and becomes 512x384.
                    if (lWidth > sLargeWidth || lHeight > sLargeHeight)
                    {
                        float lXFactor = (float) sLargeWidth / lWidth;
                        float lYFactor = (float) sLargeHeight / lHeight;

                        float lFactor = Math.min(lXFactor, lYFactor);

                        lWidth = (int) (lWidth * lFactor);
                        lHeight = (int) (lHeight * lFactor);
                        // After scaling, the rect describes the scaled bitmap at the origin, so
                        // the oval below is drawn in its coordinates.
                        pCropRect.setSize(lWidth, lHeight);
                        pCropRect.setPosition(0, 0);
                        rCropped = rCropped.scaleTo(lWidth, lHeight);
                    }
                }


                int lFillColor = rCropped.getTransparentColorRGB();

                //
                //Use the bitmap's own transparent color. Without one,
                //use green and shift existing green pixels slightly so
                //they stay opaque.
                //
                if (lFillColor == -1)
                {
                    lFillColor = 0x00FF00;
                    // Existing pure green pixels are moved to 0x00FE00 so they are not made
                    // transparent together with the fill.
                    rCropped.replaceColor(lFillColor, 0x00FE00);
                }

                Bitmap lCanvas = new Bitmap(null,
                        lWidth, lHeight,
                        Screen.getColorSpace(),
                        lFillColor);

                lCanvas.setTransparentColorRGB(lFillColor);

                Bitmap lMask = new Bitmap(null,
                                            rCropped.getWidth(),
                                            rCropped.getHeight(),
                                            Screen.getColorSpace(),
                                            0);

                lMask.setTransparentColorRGB(0);

                Pen lMaskPen = lMask.createPen();
                lMaskPen.setColor(lFillColor);
                // The mask starts filled with the fill color, and the oval is then cleared to 0.
                // Since 0 is the mask's transparent color, the image shows through only inside the
                // oval.
                lMaskPen.fillRect(0, 0, lWidth, lHeight);

                pCropRect.setPosition(0, 0);

                lMaskPen.setColor(0);
                lMaskPen.fillOval(pCropRect);

                Pen lCanvasPen = lCanvas.createPen();
                lCanvasPen.setColor(lFillColor);
                lCanvasPen.fillRect(0, 0, lWidth, lHeight);

                //
                //draw the cropped image through the oval mask
                //
                lCanvasPen.drawBitmap(0, 0, rCropped, 0, lMask,
                                        255);

                rCropped = lCanvas;
            }
        }

        return(rCropped);
    }

    private void doCropAndHide()
    {
        if (isCircularCrop())
        {
            // Circular modes do not use mFrameRect or mCropRect. They crop from the texture-mapped
            // wedges instead.
            doCropAndHide_TM(); //specialized crop and hide methods for Texture Mapping approach
            return;
        }

        hideHelpText();

        try
        {
            int lOriginalWidth = mDecodedFullSizedBitmap.getWidth();
            int lOriginalHeight = mDecodedFullSizedBitmap.getHeight();

            int lScaledWidth = mFrameRect.right - mFrameRect.left;
            int lScaledHeight = mFrameRect.bottom - mFrameRect.top;

            // Ratio of full-size to on-screen size per axis. A 1600-wide image in a 320-wide frame
            // gives 5.0, so a crop left edge at 10 maps to 50.
            double lWidthScaleFactor = (double) lOriginalWidth / (double) lScaledWidth;
            double lHeightScaleFactor = (double) lOriginalHeight / (double) lScaledHeight;

            //
            //the crop mask is defined in the scaled bitmap
            //coordinate space, whereas we have to crop from
            //the full-sized bitmap. We
            //need to convert the mask rectangle coords
            //to the full-sized bitmap space.
            //
            mCropRect.translate(-mFrameRect.left, -mFrameRect.top);

            // The compound assignment truncates each scaled edge back to an int.
            mCropRect.left *= lWidthScaleFactor;
            mCropRect.right *= lWidthScaleFactor;
            mCropRect.top *= lHeightScaleFactor;
            mCropRect.bottom *= lHeightScaleFactor;

            // The screen-sized buffers are dropped before the full-size crop, to make room for the
            // extra copy that crop() makes.
            mDecodedScreenSizedBitmap = null;
            mCanvasBitmap = null;
            mMaskBitmap = null;
            mCanvasPen = null;
            mMaskPen = null;

            //
            //crop the latter 'full-sized' version
            //
            Bitmap lCropped = crop(mDecodedFullSizedBitmap, mCropRect, getCroppingMode());

            // Cleared before the OK event is triggered, so the cropper holds no reference to the
            // large bitmap.
            mDecodedFullSizedBitmap = null; //bitmap decoding finished; free up its memory.

            triggerEventWithArg(mOKEvent, lCropped);
        } catch (Exception lExcp)
        {
            System.out.println("PhotoCropper EXCEPTION:  " + lExcp);

            triggerEventWithArg(mCancelEvent, lExcp);
        } finally
        {
            // Always hides, whether the crop succeeded or the cancel event was fired with the
            // exception.
            hide();
        }
    }

    private void doCancelAndHide(Exception pException)
    {
        // Without an exception, the cancel event is sent with no argument rather than a null one.
        if (pException != null)
        {
            triggerEventWithArg(mCancelEvent, pException);
        } else
        {
            triggerEvent(mCancelEvent);
        }

        hide();
    }

    /**
    * Handles the OK, cancel and page-up buttons. Paging up moves the
    * crop area up, or left while shift is held.
    *
    * @param pID the ID of the event
    * @param pEvent the descriptor
    *
    * @return true to mark the event as handled
    */
    @Override
    public boolean eventWidgetUp(int pID, Event pEvent)
    {
        boolean rChecked= false;

        // Modifier bit 2 is read as shift and bit 0x10 as function.
        boolean lShiftDown= (pEvent.modifiers & 2) != 0;
        boolean lFunctionDown= (pEvent.modifiers & 0x10) != 0;

        switch (pID)
        {
            case -19:
            case -3:
            case -2:
            {
                doCropAndHide();
                rChecked= true;
                break;
            }

            case -20:
            {
                doCancelAndHide(null);
                rChecked= true;
                break;
            }

             case -11:
             {
                 if (isCircularCrop() == false)
                 {
                     int lPageDelta = getPagingDelta();

                     if (lShiftDown == true)
                     {
                        // Page up moves the rectangle by the paging delta, 8 pixels. pForceMove is
                        // true so that it moves the whole area instead of stepping the active
                        // control point.
                        panCropMask(-getPanDelta() * lPageDelta, 0, true);
                     }
                     else
                     {
                        panCropMask(0, -getPanDelta() * lPageDelta, true);
                     }
                 }
                 else {
                     // In circular mode page up pans the circle 8 pixels up; shift is ignored.
                     panCropMask_TM(0, -getPagingDelta());
                 }
                 rChecked = true;
                 break;
             }


            default:
            {
                rChecked= super.eventWidgetUp(pID, pEvent);
                break;
            }
        }

        return(rChecked);
    }

    /**
    * <p>Handles direction, paging, rotation and scroll-wheel input
    * that resizes, moves or rotates the crop area.
    */
    @Override
    public boolean eventWidgetDown(int pID, Event pEvent)
    {
        boolean rChecked= false;
        boolean lShiftDown= (pEvent.modifiers & 2) != 0;
        boolean lFunctionDown= (pEvent.modifiers & 0x10) != 0;

        // With function held, scroll-wheel moves are multiplied by 8 instead of 1.
        int lMoveDirection= lFunctionDown ? getPagingDelta() : getPanDelta();

        int lCroppingMode= getCroppingMode();

        switch (pID)
        {
            case -5:
            {
                adjustCropDimensions(-1, +0);
                rChecked= true;
                break;
            }

            case -7:
            {
                adjustCropDimensions(+1, +0);
                rChecked= true;
                break;
            }

            case -8:
            {
                adjustCropDimensions(+0, +1);
                rChecked= true;
                break;
            }

            case -6:
            {
                adjustCropDimensions(+0, -1);
                rChecked= true;
                break;
            }

            // for shrinking and expanding the cropping area
            case -24:
            {
                if(lCroppingMode == PhotoCropper.RECTANGLE_CROP_MODE)
                {
                    // In rectangle mode this shrinks both axes; in the other modes it insets by
                    // one pixel.
                    adjustCropDimensions(-1, -1);
                }
                else
                {
                    adjustCropDimensions(-1, +0);
                }

                rChecked= true;
                break;
            }

            case -25:
            {
                if(lCroppingMode == PhotoCropper.RECTANGLE_CROP_MODE)
                {
                    adjustCropDimensions(-1, +1);
                }
                else
                {
                    adjustCropDimensions(+1, +0);
                }

                rChecked= true;
                break;
            }

            case -26:
            {
                adjustCropDimensions(+1, -1);

                rChecked= true;
                break;
            }

            case -27:
            {
                adjustCropDimensions(+1, +1);

                rChecked= true;
                break;
            }

            case -12:
            {
                int lPageDelta = getPagingDelta();
                if (isCircularCrop())
                {
                    panCropMask_TM(0, lPageDelta);
                }
                else
                {
                    if (lShiftDown == true) {
                        panCropMask(getPanDelta() * lPageDelta, 0, true);
                    } else {
                        panCropMask(0, getPanDelta() * lPageDelta, true);
                    }
                }
                rChecked = true;
                break;
            }

            // rotate the image in circular mode
            case -18:
            {
                if (isCircularCrop())
                {
                    // Rotation is in degrees, changed 10 at a time with no wrap-around.
                    mCurrentRotationFactor -= 10;
                    invalidate();
                }
                rChecked = true;
                break;
            }

            case -17:
            {
                if (isCircularCrop())
                {
                    mCurrentRotationFactor += 10;
                    invalidate();
                }
                rChecked = true;
                break;
            }

            // scroll wheel
            case -32:
            {
                // Scroll-wheel motion moves the crop area. In rectangle mode pForceMove is false,
                // so it steps the active control point instead of moving the rectangle.
                if (isCircularCrop()) {
                    panCropMask_TM(lMoveDirection * pEvent.getHorizontalCount(),
                            lMoveDirection * pEvent.getVerticalCount());
                } else {
                    panCropMask(lMoveDirection * pEvent.getHorizontalCount(),
                            lMoveDirection * pEvent.getVerticalCount(),
                            false);
                }
                rChecked = true;
                break;
            }

            default:
            {
                rChecked= super.eventWidgetDown(pID, pEvent);
                break;
            }
        }

        return(rChecked);
    }

    @Override
    public final boolean eventRawKeyDown(int pID, Event pEvent)
    {
        boolean rChecked= false;

        switch (pID)
        {
            default:
            {
                rChecked= super.eventRawKeyDown(pID, pEvent);
                break;
            }
        }

        return(rChecked);
    }

    //////// PAINTING ////////

    /**
    * Paints the image with the crop area and its control points,
    * the help text while it is shown, or a black screen while the
    * image is still loading.
    *
    * @param pPen the pen to use for painting
    */
    @Override
    public void paint(Pen pPen)
    {
        pPen.push();

        int lCroppingMode= getCroppingMode();

        // While decoding runs, only a black screen is drawn. If the loading thread has already
        // ended without a result, the screen is hidden.
        if (mImageLoadingFlag == false)
        {
            if (isCircularCrop())
            {
                if (mDecodedFullSizedBitmap != null &&
                        mTextureMappedSourceBitmap != null)
                {
                    // Clears to opaque black, then draws the whole image as one textured quad.
                    pPen.setColorAlpha(0xFF000000);
                    pPen.fillRect(0, 0, getWidth(), getHeight());

                    pPen.fillTexturedPoly(mTextureMappedSourceBitmap,
                            vScreenCornersX, vScreenCornersY,
                            vBitmapCornersX, vBitmapCornersY);

                    //
                    // Masking overlay code
                    //
                    pPen.setColorAlpha(0xDF000000);
                    pPen.fillRect(0, 0, getWidth() / 2, getHeight());
                    pPen.fillRect(getWidth() / 2, 0, getWidth(), getHeight());


                    //
                    // Redraw the unmasked circle on top of the overlay
                    //

                    for (int lWedgeCnt = 0; lWedgeCnt < NUM_CIRCLE_WEDGES; lWedgeCnt++)
                    {
                        pPen.fillTexturedPoly(mTextureMappedSourceBitmap,
                                vScreenCroppedX, vScreenCroppedY,
                                vBitmapCroppedX, vBitmapCroppedY,
                                vertexIndexer(lWedgeCnt, 0), 3);
                    }

                    drawControl(pPen, true, vCurrentCropCenterX[0], vCurrentCropCenterY[0]);
                }
            } else
            {
                if (mCanvasBitmap != null)
                {
                    Pen lPen= mCanvasBitmap.createPen();

                    //set the active pen to clear
                    lPen.setSize(1, 1);
                    lPen.setColor(0);

                    //set bg color
                    lPen.fillRect(getBounds());

                    if (mDecodedScreenSizedBitmap != null)
                    {
                        Pen lMaskPen= mMaskBitmap.createPen();
                        // Mask pixels outside the crop are set to a dim non-zero value. Inside the
                        // crop the mask is cleared to 0, its transparent color, so that area is
                        // drawn without the darkening maskWeight.
                        lMaskPen.setColor(16, 16, 16);

                        //cover everything with the mask bits
                        lMaskPen.fillRect(getBounds());

                        lMaskPen.setColor(0);
                        switch (lCroppingMode)
                        {
                            case RECTANGLE_CROP_MODE:
                            case SQUARE_CROP_MODE:
                            {
                                lMaskPen.fillRect(mCropRect);
                                break;
                            }
                        }

                        //draw the bitmap, subject to the active mask
                        int lBitmapWidth= mDecodedScreenSizedBitmap.getWidth();
                        int lBitmapHeight= mDecodedScreenSizedBitmap.getHeight();
                        int lFrameWidth= Math.min(getWidth(), lBitmapWidth);
                        int lFrameHeight= Math.min(getHeight(), lBitmapHeight);

                        // Centers the screen-sized bitmap on the window.
                        lPen.drawBitmap((getWidth() - lFrameWidth) / 2,
                                        (getHeight() - lFrameHeight) / 2,
                                        mDecodedScreenSizedBitmap,
                                        32,
                                        mMaskBitmap,
                                        maskWeight);

                        //
                        //now copy the complete bitmap unmasked to our window
                        //
                        pPen.drawBitmap(0, 0, mCanvasBitmap, getBounds());

                        //
                        //draw the control points for resizing based on
                        //the type of croppping selected
                        //
                        switch (lCroppingMode)
                        {
                            case RECTANGLE_CROP_MODE:
                            {
                                switch (getRectModeActiveSquare())
                                {
                                    case TOP_LEFT_CORNER:
                                    {
                                        drawControl(pPen, false, mCropRect.left, mCropRect.top);
                                        break;
                                    }
                                    case TOP_MIDDLE:
                                    {
                                        drawControl(pPen, false, (mCropRect.left + mCropRect.right) / 2, mCropRect.top);
                                        break;
                                    }
                                    case TOP_RIGHT_CORNER:
                                    {
                                        drawControl(pPen, false, mCropRect.right, mCropRect.top);
                                        break;
                                    }
                                    case MIDDLE_LEFT:
                                    {
                                        drawControl(pPen, false, mCropRect.left, (mCropRect.top +  mCropRect.bottom) / 2);
                                        break;

                                    }
                                    case MIDDLE:
                                    {
                                        drawControl(pPen, false, (mCropRect.left + mCropRect.right) / 2, (mCropRect.top + mCropRect.bottom) / 2);
                                        break;
                                    }
                                    case MIDDLE_RIGHT:
                                    {
                                        drawControl(pPen, false, mCropRect.right, (mCropRect.top + mCropRect.bottom) / 2);
                                        break;

                                    }
                                    case BOTTOM_LEFT:
                                    {
                                        drawControl(pPen, false, mCropRect.left, mCropRect.bottom);
                                        break;
                                    }
                                    case BOTTOM_MIDDLE:
                                    {
                                        drawControl(pPen, false, (mCropRect.left + mCropRect.right) / 2, mCropRect.bottom);
                                        break;
                                    }
                                    case BOTTOM_RIGHT:
                                    {
                                        drawControl(pPen, false, mCropRect.right, mCropRect.bottom);
                                        break;
                                    }
                                    }
                                    break;
                                }

                            case SQUARE_CROP_MODE:
                            {
                                int lCenter_X = (mCropRect.left + mCropRect.right) / 2;
                                int lCenter_Y = (mCropRect.top + mCropRect.bottom) / 2;
                                drawControl(pPen, true, lCenter_X, lCenter_Y);


                                /* draw the arrow indicators */
                                pPen.fillTriangle(mCropRect.left + 1, lCenter_Y, mCropRect.left + 1 + 3, lCenter_Y - 3, mCropRect.left + 1 + 3, lCenter_Y + 3);
                                pPen.fillTriangle(mCropRect.right - 1, lCenter_Y, mCropRect.right - 1 - 3, lCenter_Y - 3, mCropRect.right - 1 - 3, lCenter_Y + 3);
                                pPen.fillTriangle(lCenter_X, mCropRect.top + 1, lCenter_X - 3, mCropRect.top + 1 + 3, lCenter_X + 3, mCropRect.top + 1 + 3);
                                pPen.fillTriangle(lCenter_X, mCropRect.bottom - 1, lCenter_X - 3, mCropRect.bottom - 1 - 3, lCenter_X + 3, mCropRect.bottom - 1 - 3);
                                break;
                            }
                        }

                    }
                }
            }

            if (mShowHelpText == true)
            {
                int lOutlineSize = 1; //pixels


                Font lMenuFont = Font.findOutlineSystemFont();
                pPen.setFont(lMenuFont);
                String lText = isCircularCrop() ? kCircleHelpText : kSquareHelpText;


                int lBottomY = getHeight() - lOutlineSize - 1;
                // This starting value is always overwritten for each line before it is used.
                int lCenter_X = getWidth();
                int lMaxWidth = getWidth() - (2 * lOutlineSize);

                //
                // This code to support multiple lines of text.
                //
                LineBreaker lBreaker = new LineBreaker(lText, lMenuFont, lMaxWidth);

                int lLeft = 0;
                int lRight = 0;

                // Lines are laid out upward from the bottom edge, so the first line of the text
                // sits lowest on screen.
                while (lLeft < lText.length())
                {
                    lRight = lBreaker.nextLineBreak(lLeft);
                    char[] lSubString = new char[lRight - lLeft];
                    StringUtils.getChars(lText, lLeft, lRight, lSubString, 0);

                    String lSubString2 = new String(lSubString);

                    lCenter_X = (getWidth() - CharacterSpan.Series.getWidth(lMenuFont, lSubString2)) / 2;

                    lBottomY = lBottomY - lMenuFont.getDescent();

                    CharacterSpan.Series.drawText(pPen, lCenter_X, lBottomY, lSubString2);

                    lBottomY = lBottomY - lMenuFont.getAscent();

                    lLeft = lRight;
                }
            }
        } else
        {
            if (mLoadingThread != null)
            {
                pPen.setColor(0);
                pPen.setSize(1, 1);
                pPen.fillRect(getBounds());
            } else
            {
                hide();
            }
        }

        pPen.pop();

        paintChildren(pPen);
    }

    /**
    * <p>
    * Draw a control, with a given shape, at a given position.
    * Draws a control centered at (x,y) on pen. Sets pen's color to
    * determined value for drawing.
    *
    * @param pPen pen to draw on
    * @param pShapeIsCircle true if draw a circle, false if draw a square
    * @param pBaseX x co-ordinate of the center of the control
    * @param pBaseY y co-ordinate of the center of the control
    */
    private void drawControl(Pen pPen, boolean pShapeIsCircle, int pBaseX, int pBaseY)
    {
        pPen.push();

        Rect lRect= mTempRect;
        lRect.setTo(pBaseX, pBaseY, pBaseX, pBaseY);
        // Insetting by -3 grows the point into a 6x6 black outline. Insetting by 1 afterwards
        // leaves a white 4x4 center.
        lRect.inset(-3, -3);
        pPen.setColor(0);

        if (pShapeIsCircle)
        {
            pPen.fillOval(lRect);
        }
        else
        {
            pPen.fillRect(lRect);
        }

        lRect.inset(1, 1);
        pPen.setColor(0xFFFFFF);

        if (pShapeIsCircle) {
            pPen.fillOval(lRect);
        }
        else {
            pPen.fillRect(lRect);
        }

        if (isCircularCrop()) {

            // The arrow offsets use the X radius on both axes, scaled by the zoom percentage.
            int lRaster_X = mCurrentCropRadiusX * mCurrentZoomFactor / 100;
            int lRaster_Y = mCurrentCropRadiusX * mCurrentZoomFactor / 100;

            pPen.setColor(0);
            pPen.fillTriangle(pBaseX - lRaster_X + 1, pBaseY, pBaseX - lRaster_X + 4, pBaseY - 3, pBaseX - lRaster_X + 4, pBaseY + 3);
            pPen.fillTriangle(pBaseX + lRaster_X - 2, pBaseY, pBaseX + lRaster_X - 5, pBaseY - 3, pBaseX + lRaster_X - 5, pBaseY + 3);
            pPen.fillTriangle(pBaseX, pBaseY - lRaster_Y + 1, pBaseX - 3, pBaseY - lRaster_Y + 4, pBaseX + 3, pBaseY - lRaster_Y + 4);
            pPen.fillTriangle(pBaseX, pBaseY + lRaster_Y - 2, pBaseX - 3, pBaseY + lRaster_Y - 5, pBaseX + 3, pBaseY + lRaster_Y - 5);
        }

        pPen.pop();
    }

    /**
    * Adjust the crop width/height based upon key events.
    */
    private void adjustCropDimensions(int pDeltaX, int pDeltaY)
    {
        // Input that arrives before decoding has set mFrameRect is ignored.
        if(mFrameRect == null) return;
        hideHelpText();

        Rect lRect= mTempRect;
        lRect.setTo(mCropRect);

        // In rectangle mode only the edges next to the active control point move. MIDDLE moves the
        // whole rectangle instead of resizing it.
        if (getCroppingMode() == RECTANGLE_CROP_MODE)
        {
            //resizing rectangle
            switch (getRectModeActiveSquare()) {
                case TOP_LEFT_CORNER:
                    {
                        lRect.left += pDeltaX;
                        lRect.top += pDeltaY;
                        break;
                    }
                case TOP_MIDDLE:
                    {
                        lRect.top += pDeltaY;
                        break;
                    }
                case TOP_RIGHT_CORNER:
                    {
                        lRect.right += pDeltaX;
                        lRect.top += pDeltaY;
                        break;
                    }
                case MIDDLE_LEFT:
                    {
                        lRect.left += pDeltaX;
                        break;

                    }
                case MIDDLE:
                    {
                        panCropMask(pDeltaX, pDeltaY, true);
                        //no resizing is being done here...
                        return;
                    }
                case MIDDLE_RIGHT:
                    {
                        lRect.right += pDeltaX;

                        break;
                    }
                case BOTTOM_LEFT:
                    {
                        lRect.left += pDeltaX;
                        lRect.bottom += pDeltaY;

                        break;
                    }
                case BOTTOM_MIDDLE:
                    {
                        lRect.bottom += pDeltaY;

                        break;
                    }
                case BOTTOM_RIGHT:
                    {
                        lRect.right += pDeltaX;
                        lRect.bottom += pDeltaY;

                        break;
                    }
            }
        } else
        {
            //resizing square or circle
            int lAdjustBy = pDeltaX;

            // Square and circle resize evenly. When both deltas are set, their product gives the
            // inset, so (-1,-1) and (+1,+1) inset by 1 and the mixed signs expand by 1. A positive
            // inset shrinks the square.
            if ((pDeltaX != 0) && (pDeltaY != 0))
            {
                lAdjustBy = pDeltaX * pDeltaY;
            } else
            {
                lAdjustBy = pDeltaX + pDeltaY;
            }

            lRect.inset(lAdjustBy, lAdjustBy);

            // Adding the inset grows the radius, while the square's inset shrinks it. The radius
            // change is rolled back below whenever the circle would leave the image.
            mCurrentCropRadiusX += lAdjustBy;
            mCurrentCropRadiusY += lAdjustBy;

            int _LowerRightX = getWidth() - mUpperLeftX;
            int _UpperLeftX = mUpperLeftX;
            int _UpperLeftY = mUpperLeftY;
            int _LowerRightY = getHeight() - mUpperLeftY;

            if ((mCurrentCropCenterX - mCurrentCropRadiusX) < _UpperLeftX)
            {
                mCurrentCropRadiusX -= lAdjustBy;
                mCurrentCropRadiusY -= lAdjustBy;
                Meta.play(1879048202);
                return;
            }
            if (mCurrentCropCenterX + mCurrentCropRadiusX > _LowerRightX)
            {
                mCurrentCropRadiusX -= lAdjustBy;
                mCurrentCropRadiusY -= lAdjustBy;
                Meta.play(1879048202);
                return;
            }
            if (mCurrentCropCenterY - mCurrentCropRadiusY < _UpperLeftY)
            {
                mCurrentCropRadiusX -= lAdjustBy;
                mCurrentCropRadiusY -= lAdjustBy;
                Meta.play(1879048202);
                return;
            }
            if (mCurrentCropCenterY + mCurrentCropRadiusY > _LowerRightY)
            {
                mCurrentCropRadiusX -= lAdjustBy;
                mCurrentCropRadiusY -= lAdjustBy;
                Meta.play(1879048202);
                return;
            }
        }

        // A new rectangle is accepted only when it meets the minimum size and stays inside the
        // frame. Otherwise the old one is kept and the bounce sound plays. The maximum size is not
        // checked here.
        if ((lRect.getWidth() >= getMinimumCroppingWidth())
        &&  (lRect.getHeight() >= getMinimumCroppingHeight())
        &&  (mFrameRect.contains(lRect) == true))
        {
            mCropRect.setTo(lRect);
            invalidate();
        } else
        {
            Meta.play(1879048202);
        }
    }

    /**
    * Pan the crop area around the bitmap region.
    */
    private void panCropMask(int pDeltaX, int pDeltaY, boolean pForceMove)
    {
        if(mFrameRect == null) return;
        hideHelpText();

        //
        //Check to see if we're doing free-form moving of the
        //cropping area.
        //
        if ((pForceMove == false) && (getCroppingMode() == RECTANGLE_CROP_MODE))
        {
            //
            //Nope, we're moving the active control point
            //around the rectangle.
            //
            int lNewSquare = getRectModeActiveSquare();

            if (pDeltaX != 0)
            {
                // The nine control points form a 3x3 grid numbered in rows. Horizontal moves step
                // by 1 and vertical by 3. Only the 0..8 range is checked, so a horizontal step can
                // wrap to the next row.
                lNewSquare = lNewSquare + pDeltaX;
            }
            else
            {
                if (pDeltaY != 0)
                {
                    lNewSquare = lNewSquare + (3 * pDeltaY);
                }
            }

            if (lNewSquare < TOP_LEFT_CORNER || lNewSquare > BOTTOM_RIGHT)
            {
                Meta.play(1879048202);
            }
            else
            {
                setRectModeActiveSquare(lNewSquare);
            }
        }
        else
        {
            Rect lRect= mTempRect;
            lRect.setTo(mCropRect);
            lRect.translate(pDeltaX, pDeltaY);

            // A move is rejected whole if any part would leave the frame; it is not clamped.
            if (mFrameRect.contains(lRect) == false)
            {
                Meta.play(1879048202);
                return;
            }

            mCropRect.setTo(lRect);
        }

        invalidate();
    }

    /**
    * Decodes the image in the background and prepares either the
    * screen-sized copy or the texture mapping. Shows the help text on
    * success; otherwise cancels with the exception.
    */
    public void run()
    {
        Exception lException = null;
        // Cleared first, so paint() draws no circle until texture mapping is ready.
        mTextureMappedSourceBitmap = null;

        try
        {
            mDecodedFullSizedBitmap = mOriginalBitmap;

            //If the bitmap is not available, decompress the raw data
            if (mDecodedFullSizedBitmap == null)
            {
                // When no bitmap is given, the record must be present. create() ensures at least
                // one of the two is.
                byte[] lRawBytes = mRecord.getRawBitmapData();
                mDecodedFullSizedBitmap = lRawBytes != null ? ImageCodec.decodeImage(lRawBytes) : null;
            }

            if (mDecodedFullSizedBitmap != null)
            {
                int lMaxWidth = this.getWidth();
                int lMaxHeight = this.getHeight();

                int lSourceWidth = mDecodedFullSizedBitmap.getWidth();
                int lSourceHeight = mDecodedFullSizedBitmap.getHeight();


                // mFrameRect is the image fitted to the screen at the origin. Its centering
                // margins are added below.
                mFrameRect= calculateRect(lMaxWidth, lMaxHeight, lSourceWidth, lSourceHeight);


                int lCroppingWidth = mFrameRect.right - mFrameRect.left;
                int lCroppingHeight = mFrameRect.bottom - mFrameRect.top;
                int lHalfSize = kDefaultCropSize / 2;

                lCroppingWidth = lCroppingWidth / 2;
                lCroppingHeight = lCroppingHeight / 2;

                // The default crop is a 100x100 square centered on the frame, and it can be larger
                // than a small frame. For a 240x180 frame the center is (120,90) and the crop is
                // 70..170 by 40..140, before the margin offset.
                mCropRect = new Rect(lCroppingWidth, lCroppingHeight, lCroppingWidth, lCroppingHeight);
                mCropRect.inset(-lHalfSize, -lHalfSize);

                // Half of the unused width and height centers the frame. A 240x180 frame on a
                // 240x160 screen cannot occur, because calculateRect fits inside the maximum.
                int lLeftMargin = (lMaxWidth - mFrameRect.right) / 2;
                int lTopMargin = (lMaxHeight - mFrameRect.bottom) / 2;

                mFrameRect.translate(lLeftMargin, lTopMargin);
                mCropRect.translate(lLeftMargin, lTopMargin);

                if (isCircularCrop())
                {
                    initializeTextureMapping(mDecodedFullSizedBitmap);
                } else {

                    Bitmap lCommonBitmap = new Bitmap(getWidth(), getHeight());
                    Pen lPen = lCommonBitmap.createPen();

                    //set the active pen to clear
                    lPen.setSize(1, 1);
                    lPen.setColor(0);

                    //
                    //set bg pen to transparent color
                    //
                    lPen.fillRect(getBounds());

                    //scale the whole decoded image into the frame
                    Rect lDestination = mTempRect;
                    lDestination.setTo(0, 0, lSourceWidth, lSourceHeight);


                    // Draws the whole decoded image scaled into mFrameRect. Pixels outside the
                    // frame stay at the cleared value.
                    Bitmap.copyBits(lCommonBitmap, mFrameRect,
                            mDecodedFullSizedBitmap, lDestination);

                    mDecodedScreenSizedBitmap = lCommonBitmap;
                }

            }
        }
        catch (Exception lExcp)
        {
            lException = lExcp;
        } finally
        {
            // Success needs a full-size bitmap, plus either the screen-sized copy or circular
            // mode, which draws from the full-size bitmap directly.
            if ((mDecodedFullSizedBitmap != null)
            && ((mDecodedScreenSizedBitmap != null) || (isCircularCrop())))
            {

                System.out.println("PhotoCropper image decode success");

                mShowHelpText = true;

                // The help text hides itself after 10 seconds through a timer event carrying
                // kAutoHideHelpTextTimerID.
                mAutoHideHelpTextTimer= new Timer(kAutoHideHelpTextTimeout, false, this, kAutoHideHelpTextTimerID);
                mAutoHideHelpTextTimer.start();
                invalidate(); // Paint the screen
            } else
            {
                mDecodedFullSizedBitmap = null;
                mDecodedScreenSizedBitmap = null;
                mCanvasBitmap = null;
                mMaskBitmap = null;
                mCanvasPen = null;
                mMaskPen = null;


                // A missing bitmap without an exception is still reported through the cancel
                // event, with a NullPointerException.
                if (lException == null)
                {
                    lException = new NullPointerException("No bitmap");
                }
                System.out.println("PhotoCropper image decode exception:  " + lException);
                //bitmap unavailable or resize failed
                doCancelAndHide(lException);
            }

            // These are cleared last. paint() shows the image only once mImageLoadingFlag is
            // false, and hides the screen if it is false while no thread is left.
            mLoadingThread = null;
            mImageLoadingFlag = false;
            mOriginalBitmap= null;
            mRecord= null;

        }
    }

    //////// UTILITIES ////////

    /**
    * For our purposes, create a canonical rectangle which corresponds
    * to the on-screen photo.
    *
    * @param pMaxWidth maximum width
    * @param pMaxHeight maximum height
    * @param pSourceWidth width
    * @param pSourceHeight height
    *
    * @return a Rect that best fits the constraints
    */
    private static Rect calculateRect(int pMaxWidth, int pMaxHeight, int pSourceWidth, int pSourceHeight)
    {
        Rect rRect= new Rect();

        // Fits the larger source side to the matching maximum, and switches to the other side if
        // the result overflows. A 400x300 source in 240x160 first gives 240x180; 180 is more than
        // 160, so it becomes 213x160.
        if (pSourceWidth >= pSourceHeight)
        {
            int lAspectRatio= Fixed.divide(Fixed.fromInt(pSourceWidth), Fixed.fromInt(pSourceHeight));

            rRect.right = pMaxWidth;
            rRect.bottom = Fixed.toInt(Fixed.divide(Fixed.fromInt(rRect.right), lAspectRatio));

            if (rRect.bottom > pMaxHeight)
            {
                lAspectRatio = Fixed.divide(Fixed.fromInt(pSourceHeight), Fixed.fromInt(pSourceWidth));

                rRect.bottom = pMaxHeight;
                rRect.right = Fixed.toInt(Fixed.divide(Fixed.fromInt(rRect.bottom), lAspectRatio));
            }
        }
        else
        {
            int lAspectRatio= Fixed.divide(Fixed.fromInt(pSourceHeight), Fixed.fromInt(pSourceWidth));

            rRect.bottom = pMaxHeight;
            rRect.right = Fixed.toInt(Fixed.divide(Fixed.fromInt(rRect.bottom), lAspectRatio));

            if (rRect.right > pMaxWidth)
            {
                lAspectRatio = Fixed.divide(Fixed.fromInt(pSourceWidth), Fixed.fromInt(pSourceHeight));

                rRect.right = pMaxWidth;
                rRect.bottom = Fixed.toInt(Fixed.divide(Fixed.fromInt(rRect.right), lAspectRatio));
            }
        }

        return(rRect);
    }

    /**
    * <p>If an event with a target was specified, then a new Event
    * "based on" that event is created, and the specified argument is
    * set as the "argument" data member in the new Event. Then the
    * Event is dispatched.
    *
    * @param pEvent the Event to post
    * @param pArgument an optional argument
    */
    private static void triggerEventWithArg(Event pEvent, Object pArgument)
    {
        if ((pEvent != null) && (pEvent.target != null))
        {
            // Sends a copy of the template event, so the caller's event is not changed when the
            // argument is set.
            Event lEvent = new Event(pEvent);
            lEvent.argument = pArgument;

            lEvent.target.sendEvent(lEvent);
        }
    }

    private static void triggerEvent(Event pEvent)
    {
        if ((pEvent != null) && (pEvent.target != null))
        {
            Event lEvent = new Event(pEvent);
            lEvent.target.sendEvent(lEvent);
        }
    }

    //region Messages
    static final private String kCircleHelpText = Strings.get(-9095);

    static final private String kSquareHelpText = Strings.get(-9098);

    //endregion

    private int mMinCropWidth;
    private int mMinCropHeight;
    private int mMaxCropWidth;
    private int mMaxCropHeight;

    private static final int sLargeWidth = 512;
    private static final int sLargeHeight = 512;

    //
    // Texture mapping state for circular cropping.
    //

    private static final int NUM_CIRCLE_WEDGES = 80; //facets of the circular mask
    private static final int NUM_CROPPED_VERTICES = NUM_CIRCLE_WEDGES * 3;
    private int[] vScreenCroppedX = new int[NUM_CROPPED_VERTICES];
    private int[] vScreenCroppedY = new int[NUM_CROPPED_VERTICES];
    private int[] vBitmapCroppedX = new int[NUM_CROPPED_VERTICES];
    private int[] vBitmapCroppedY = new int[NUM_CROPPED_VERTICES];

    private int[] vScreenCornersX = new int[4];
    private int[] vScreenCornersY = new int[4];

    private int[] vBitmapCornersX = new int[4];
    private int[] vBitmapCornersY = new int[4];

    private int[] vCurrentCropCenterX = new int[1];
    private int[] vCurrentCropCenterY = new int[1];


    //Facility for Texture Mapping
    private int mUpperLeftX;
    private int mUpperLeftY;
    private int mRawScaleFactor;

    //Use for Zooming: Knowledge of current Image Transform
    private int mCurrentZoomFactor = 100;


    private int mCurrentRotationFactor;
    private int mCurrentRotationCenterX;
    private int mCurrentRotationCenterY;

    private int mCurrentCropCenterFX;
    private int mCurrentCropCenterFY;
    private int mCurrentCropCenterX;
    private int mCurrentCropCenterY;

    private int mCurrentCropRadiusX;
    private int mCurrentCropRadiusY;
    private int mFractionalFactor;

    private Bitmap mTextureMappedSourceBitmap;

    private int vertexIndexer(int pCroppedPortion, int pOffset) {
        return (pCroppedPortion * 3) + pOffset;
    }

    private void fabricateCroppedCoordinates() {

        //special case, null bitmap
        if (mTextureMappedSourceBitmap == null) return;

        //for now..
        mCurrentCropRadiusY = mCurrentCropRadiusX;

        for (int lWedgeCnt = 0; lWedgeCnt < NUM_CIRCLE_WEDGES; lWedgeCnt++) {

            for (int lVertexCnt = 0; lVertexCnt < 3; lVertexCnt++) {

                //0,1,2 -> 1st wedge
                //3,4,5 -> 2nd wedge
                //6,7,8 -> 3rd wedge
                //and so on....

                int lFractionalOffset = 0;

                int lXcoor, lYcoor;
                if (lVertexCnt < 2) {
                    //first and second vertices of triangle are on the
                    //circumference of the circle
                    int lTheta = (lWedgeCnt + lVertexCnt)*360 /NUM_CIRCLE_WEDGES;
                    // Fixed-point trig: Fixed.cos/sin return 16.16 values, so multiplying by an
                    // integer radius and shifting right by 16 gives whole pixels. With radius 100
                    // and a 16.16 cosine of one half, the offset is 50.
                    lXcoor = mCurrentCropCenterX + ((Fixed.cos(lTheta) * mCurrentCropRadiusX) >> 16);
                    lYcoor = mCurrentCropCenterY + ((Fixed.sin(lTheta) * mCurrentCropRadiusY) >> 16);
                    // Keeps the 16.16 fraction the shift dropped. The masked value is always in
                    // 0..0xFFFF, so it is never negative before the re-centering on the next line.
                    lFractionalOffset = Fixed.cos(lTheta) * mCurrentCropRadiusX & 0xFFFF; //MUST always be positive
                    // Re-centers the fraction to -0.5..+0.5 of a pixel, so that the dropped part
                    // can round either way instead of always down.
                    if (lFractionalOffset > (1 << 15)) lFractionalOffset -= (1 << 16);
                    // Turns the 16-bit fraction into thousandths, the unit that mRawScaleFactor
                    // and mFractionalFactor use. A fraction of 0x4000 becomes 250.
                    lFractionalOffset = (lFractionalOffset * 1000) >> 16;
                } else {
                    //all triangles share this common point
                    lXcoor = mCurrentCropCenterX;
                    lYcoor = mCurrentCropCenterY;
                }

                //screen coordinates of cropped mask
                vScreenCroppedX[vertexIndexer(lWedgeCnt, lVertexCnt)] = lXcoor;
                vScreenCroppedY[vertexIndexer(lWedgeCnt, lVertexCnt)] = lYcoor;

                //bitmap coordinates of cropped mask
                vBitmapCroppedX[vertexIndexer(lWedgeCnt, lVertexCnt)] =
                        ((lXcoor - mUpperLeftX) * mRawScaleFactor
                                + mFractionalFactor * lFractionalOffset) / 1000;
                vBitmapCroppedY[vertexIndexer(lWedgeCnt, lVertexCnt)] =
                        ((lYcoor - mUpperLeftY) * mRawScaleFactor) / 1000;
            }
        }

        //
        // Original Image Corners
        //
        vScreenCornersX[0] = mUpperLeftX;
        vScreenCornersY[0] = mUpperLeftY;

        vScreenCornersX[1] = getWidth() - mUpperLeftX;
        vScreenCornersY[1] = mUpperLeftY;

        vScreenCornersX[2] = getWidth() - mUpperLeftX;
        vScreenCornersY[2] = getHeight() - mUpperLeftY;

        vScreenCornersX[3] = mUpperLeftX;
        vScreenCornersY[3] = getHeight() - mUpperLeftY;

        vBitmapCornersX[0] = 0;
        vBitmapCornersY[0] = 0;

        vBitmapCornersX[1] = mTextureMappedSourceBitmap.getWidth();
        vBitmapCornersY[1] = 0;

        vBitmapCornersX[2] = mTextureMappedSourceBitmap.getWidth();
        vBitmapCornersY[2] = mTextureMappedSourceBitmap.getHeight();

        vBitmapCornersX[3] = 0;
        vBitmapCornersY[3] = mTextureMappedSourceBitmap.getHeight();

        mCurrentRotationCenterX = getWidth()/2;
        mCurrentRotationCenterY = getHeight()/2;

        //Perform rotation about the center of the image
        applyRotationAndZoom(vScreenCornersX, vScreenCornersY);
        applyRotationAndZoom(vScreenCroppedX, vScreenCroppedY);

        vCurrentCropCenterX[0] = mCurrentCropCenterX;
        vCurrentCropCenterY[0] = mCurrentCropCenterY;

        applyRotationAndZoom(vCurrentCropCenterX, vCurrentCropCenterY);
    }

    //
    //  Input:  arrays of coordinates to be rotated and zoomed
    //          the global transform factors are also used as part of
    //          the transform (e.g. rotationfactor, zoomfactor, etc.)
    //
    private void applyRotationAndZoom(int[] pCoordsX, int[] pCoordsY) {

        for (int lVertex = 0; lVertex < pCoordsX.length; lVertex++) {

            //
            // RotatedX = x*cosX + y*sinX
            // RotatedY = y*cosX - x*sinX
            //

            int lRotatedX = ((pCoordsX[lVertex] - mCurrentRotationCenterX) * Fixed.cos(mCurrentRotationFactor)) * mCurrentZoomFactor +
                    ((pCoordsY[lVertex] - mCurrentRotationCenterY) * Fixed.sin(mCurrentRotationFactor)) * mCurrentZoomFactor;

            int lRotatedY =  ((pCoordsY[lVertex] - mCurrentRotationCenterY) * Fixed.cos(mCurrentRotationFactor)) * mCurrentZoomFactor -
                    ((pCoordsX[lVertex] - mCurrentRotationCenterX) * Fixed.sin(mCurrentRotationFactor)) * mCurrentZoomFactor;

            // Results are truncated rather than rounded, so repeated transforms may drift by up to
            // one pixel.
            pCoordsX[lVertex] = mCurrentRotationCenterX + (lRotatedX >> 16)/100;
            pCoordsY[lVertex] = mCurrentRotationCenterY + (lRotatedY >> 16)/100;
        }

    }

    //
    // Crop on Circles
    //

    private void panCropMask_TM(int pDeltaX, int pDeltaY) {


        // Rotates the pan by the negative of the view angle, so that the on-screen direction
        // matches the key pressed. lMoveX and lMoveY are 16.16 values, added to the fixed-point
        // center.
        int lMoveX = Fixed.cos(-mCurrentRotationFactor) * pDeltaX +
                        Fixed.sin(-mCurrentRotationFactor) * pDeltaY;

        int lMoveY = Fixed.cos(-mCurrentRotationFactor) * pDeltaY -
                        Fixed.sin(-mCurrentRotationFactor) * pDeltaX;

        // The crop center is kept in 16.16 (the FX and FY fields), so fractional moves from the
        // rotated pan add up over several steps. The integer center is derived from it.
        mCurrentCropCenterFX += lMoveX;
        mCurrentCropCenterFY += lMoveY;

        int lXRadius = mCurrentCropRadiusX << 16;
        int lYRadius = mCurrentCropRadiusY << 16;

        int _LowerRightX = (getWidth() - mUpperLeftX) << 16;
        int _UpperLeftX = mUpperLeftX << 16;
        int _UpperLeftY = mUpperLeftY << 16;
        int _LowerRightY = (getHeight() - mUpperLeftY) << 16;

        // Each axis is checked on its own. A move that would push the circle past the image edge
        // is undone on that axis only, and the bounce sound plays each time.
        if ((mCurrentCropCenterFX - lXRadius) < _UpperLeftX) {
            mCurrentCropCenterFX -= lMoveX;
            Meta.play(1879048202);
        }
        if (mCurrentCropCenterFX + lXRadius > _LowerRightX) {
            mCurrentCropCenterFX -= lMoveX;
            Meta.play(1879048202);
        }
        if (mCurrentCropCenterFY - lYRadius < _UpperLeftY) {
            mCurrentCropCenterFY -= lMoveY;
            Meta.play(1879048202);
        }
        if (mCurrentCropCenterFY + lYRadius > _LowerRightY) {
            mCurrentCropCenterFY -= lMoveY;
            Meta.play(1879048202);
        }

        // The integer center is always re-derived from the fixed-point one, so it never keeps its
        // own rounding.
        mCurrentCropCenterX = mCurrentCropCenterFX >> 16;
        mCurrentCropCenterY = mCurrentCropCenterFY >> 16;

        invalidate();
    }


    private void initializeTextureMapping(Bitmap pDecodedBitmap) {


        //
        // Setup coordinates of DecodedBitmap
        // and coordinates of Screen. Record the transform that sets the DecodedBitmap onto
        // the screen.
        //

        mTextureMappedSourceBitmap = pDecodedBitmap;

        mCurrentCropCenterX = getWidth()/2;
        mCurrentCropCenterY = getHeight()/2;

        mCurrentCropCenterFX = mCurrentCropCenterX << 16;
        mCurrentCropCenterFY = mCurrentCropCenterY << 16;

        mCurrentRotationFactor = 0;

        mUpperLeftX = 0;
        mUpperLeftY = 0;
        mRawScaleFactor = 1000;

        //
        //Need to know a priori which factor is "most important"
        //
        if (mTextureMappedSourceBitmap.getWidth() > ((mTextureMappedSourceBitmap.getHeight() * getWidth()) / getHeight())) {

            //we need to shrink the height
            int lHeightMod = (mTextureMappedSourceBitmap.getHeight() * getWidth()) / mTextureMappedSourceBitmap.getWidth();
            // Half of the leftover height becomes the top letterbox offset. A 640x480 bitmap on a
            // 240x160 screen scales to a height of 180, which is larger than 160, so that case
            // takes the other branch.
            mUpperLeftY = (getHeight() - lHeightMod)/2;

            // Bitmap pixels per screen pixel, in thousandths. A width of 640 on a 240-wide screen
            // gives 2666.
            mRawScaleFactor = (mTextureMappedSourceBitmap.getWidth() * 1000)/getWidth();
        } else {

            //we need to shrink the width
            int lWidthMod = (mTextureMappedSourceBitmap.getWidth() * getHeight()) / mTextureMappedSourceBitmap.getHeight();
            mUpperLeftX = (getWidth() - lWidthMod)/2;

            mRawScaleFactor = (mTextureMappedSourceBitmap.getHeight() * 1000)/getHeight();
        }

        int _LowerRightX = getWidth() - mUpperLeftX;
        int _LowerRightY = getHeight() - mUpperLeftY;

        //the radius is a quarter of the larger lower-right coordinate
        if (_LowerRightX > _LowerRightY) {
            // mCurrentCropRadiusY is kept equal to X here, and fabricateCroppedCoordinates forces
            // them equal again, so the circle stays round.
            mCurrentCropRadiusX = _LowerRightX / 4;
            mCurrentCropRadiusY = mCurrentCropRadiusX;
        }
        else {
            mCurrentCropRadiusX = _LowerRightY / 4;
            mCurrentCropRadiusY = mCurrentCropRadiusX;
        }

        invalidate();
    }

    @Override
    public void invalidate() {

        // In circular mode, every repaint request rebuilds the textured wedges first. Any change
        // to the center, radius, zoom or rotation therefore only shows up after invalidate() is
        // called.
        if (isCircularCrop()) fabricateCroppedCoordinates();

        super.invalidate();
    }

    @Override
    public boolean eventKeyUp(char pChar, Event pEvent) {

        boolean rChecked= false;

        switch (pChar)
        {
            case 'O':
            case 'o':
            case '+':
            {
                mCurrentZoomFactor += 10;
                // Zoom is a percentage kept within 50..200. Going past either end clamps the value
                // and plays the bounce sound.
                if (mCurrentZoomFactor >= 200) {
                    mCurrentZoomFactor = 200;
                    Meta.play(1879048202);
                }
                invalidate();
                rChecked= true;
                break;
            }

            case 'I':
            case 'i':
            case '-':
            {
                mCurrentZoomFactor -= 10;
                if (mCurrentZoomFactor < 50) {
                    mCurrentZoomFactor = 50;
                    Meta.play(1879048202);
                }
                invalidate();
                rChecked= true;
                break;
            }
            default:
            {
                rChecked= super.eventKeyUp(pChar, pEvent);
                break;
            }
        }

        return(rChecked);
    }

    private void doCropAndHide_TM()
    {
        hideHelpText();

        try
        {
            // ScreenCroppedX and Y live in Screen Coordinate Space.
            // Find their bounding rectangle, create a Bitmap of that
            // size and draw the circle into it with the coordinates
            // shifted to its origin.
            Rect lEncompassingRect = new Rect();

            // Bounding box of all the wedge vertices, in rotated screen space. right and bottom
            // are then incremented so that the extreme pixel falls inside the exclusive edge.
            for (int lLoopCnt = 0; lLoopCnt < vScreenCroppedX.length; lLoopCnt++) {
                if (lLoopCnt == 0) {
                    lEncompassingRect.left = vScreenCroppedX[lLoopCnt];
                    lEncompassingRect.right = vScreenCroppedX[lLoopCnt];

                    lEncompassingRect.top = vScreenCroppedY[lLoopCnt];
                    lEncompassingRect.bottom = vScreenCroppedY[lLoopCnt];
                }
                else {
                    if (vScreenCroppedX[lLoopCnt] < lEncompassingRect.left) lEncompassingRect.left = vScreenCroppedX[lLoopCnt];
                    if (vScreenCroppedX[lLoopCnt] > lEncompassingRect.right) lEncompassingRect.right = vScreenCroppedX[lLoopCnt];
                    if (vScreenCroppedY[lLoopCnt] < lEncompassingRect.top) lEncompassingRect.top = vScreenCroppedY[lLoopCnt];
                    if (vScreenCroppedY[lLoopCnt] > lEncompassingRect.bottom) lEncompassingRect.bottom = vScreenCroppedY[lLoopCnt];
                }
            }


            lEncompassingRect.right++;
            lEncompassingRect.bottom++;




            int lFillColor = mTextureMappedSourceBitmap.getTransparentColorRGB();

            //
            // Use the source's transparent color, or magenta if it
            // has none.
            //
            if (lFillColor == -1)
            {
                // Magenta is used when the source has no transparent color, so the area outside
                // the circle becomes transparent.
                lFillColor = 0xFF00FF;
            }

            Bitmap lCanvas = new Bitmap(null,
                    lEncompassingRect.right-lEncompassingRect.left,
                    lEncompassingRect.bottom-lEncompassingRect.top,
                    Screen.getColorSpace(),
                    lFillColor);

            lCanvas.setTransparentColorRGB(lFillColor);

            Pen lCanvasPen = lCanvas.createPen();
            lCanvasPen.setColor(lFillColor);
            lCanvasPen.fillRect(0, 0, lCanvas.getWidth(), lCanvas.getHeight());


            // Translate coords
            for (int lLoopCnt = 0; lLoopCnt < vScreenCroppedX.length; lLoopCnt++){
                // Moves the vertices to the canvas origin. This overwrites the screen-space
                // arrays, so the invalidate() that follows recomputes them.
                vScreenCroppedX[lLoopCnt] -= lEncompassingRect.left;
                vScreenCroppedY[lLoopCnt] -= lEncompassingRect.top;
            }

            for (int lWedgeCnt = 0; lWedgeCnt < NUM_CIRCLE_WEDGES; lWedgeCnt++)
            {
                lCanvasPen.fillTexturedPoly(mTextureMappedSourceBitmap,
                        vScreenCroppedX,
                        vScreenCroppedY,
                        vBitmapCroppedX,
                        vBitmapCroppedY,
                        vertexIndexer(lWedgeCnt, 0), 3);
            }



            triggerEventWithArg(mOKEvent, lCanvas);

            invalidate();

        } catch (Exception lExcp)
        {
            System.out.println("PhotoCropper EXCEPTION:  " + lExcp);
            lExcp.printStackTrace();
            triggerEventWithArg(mCancelEvent, lExcp);
        } finally
        {

            hide();

            //clean up...
            mTextureMappedSourceBitmap = null;
            mDecodedFullSizedBitmap = null;
            mDecodedScreenSizedBitmap = null;
            mCanvasBitmap = null;
            mMaskBitmap = null;
            mCanvasPen = null;
            mMaskPen = null;
        }
    }
}
