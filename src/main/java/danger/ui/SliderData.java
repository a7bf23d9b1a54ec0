/*
 * Holds the settings a slider needs to draw itself: title, type, range and current value, bitmaps,
 * labels, spacing and margins, plus eleven on/off options packed as bits into one flags int. The
 * boolean and small-integer accessors translate between caller-facing codes and those bits, so
 * each getter decodes what its setter encoded. getCurrentBitmap maps the current value onto the
 * bitmap array, and setBitmaps caches the largest bitmap width and height for layout. The
 * no-argument constructor runs first on both construction paths, since it installs the default
 * flags and indicator margin.
 */
package danger.ui;

class SliderData implements ISliderData
{
    /**
     * Fields not set here keep Java defaults: value, range, widths and spacing are 0 and strings
     * and bitmaps are null; mInnerFrameSize starts at 2 from its initializer.
     */
    SliderData()
    {
        mFlags = DEFAULT_FLAGS;
        mIndicatorMargin = DEFAULT_INDICATOR_MARGIN;
    }

    SliderData(int sliderType, String title, int min, int current, int max, String description)
    {
        // Runs the default constructor first so the flags and indicator margin are in place before
        // the values below are applied.
        this();

        mType = sliderType;
        mTitle = title;
        // Each setter clamps a negative argument to 0 on its own, and the three values are stored
        // independently of one another, so their order here does not change what is stored.
        setMinValue(min);
        setMaxValue(max);
        setValue(current);
        setDescription(description);
    }

    public void setTitle(String val)
    {
        mTitle = val;
    }

    public void setValue(int val)
    {
        // Negative input becomes 0 and no other limit is applied here, so setValue(-5) stores 0.
        if (val < 0)
            val = 0;
        mValue = val;
    }

    public void setMinValue(int val)
    {
        if (val < 0)
            val = 0;
        mMinValue = val;
    }

    public void setMaxValue(int val)
    {
        if (val < 0)
            val = 0;
        mMaxValue = val;
    }

    public void setSliderPortionWidth(int val)
    {
        mSliderPortionWidth = val;
    }

    public void setSliderType(int val)
    {
        mType = val;
    }
    
    /**
    * Sets the bitmaps used for the slider.  
    */
    public void setBitmaps(Bitmap[] bitmaps)
    {
        // The array is kept by reference, not copied, and each entry is asked for its width and
        // height, so it must be non-null with non-null entries.
        mBitmaps = bitmaps;
        
        // The maximums restart from 0 so a smaller new set does not keep the old sizes; an empty
        // array leaves both at 0.
        mMaxBitmapHeight = 0;
        mMaxBitmapWidth = 0;
        
        Bitmap bitmap;
        for (int i = 0; i < mBitmaps.length; i++)
        {
            bitmap = mBitmaps[i];
            
            if (bitmap.getWidth() > mMaxBitmapWidth)
                mMaxBitmapWidth = bitmap.getWidth();
            
            if (bitmap.getHeight() > mMaxBitmapHeight)
                mMaxBitmapHeight = bitmap.getHeight();
        }
    }
    

    /**
    * Sets the description for the slider object.  It is also shown in the SliderWindow
    * that pops up when interacting with the slider.
    */
    public void setDescription(String val)
    {
        mDescription = val;
    }
    
    /**
    * Sets the labels displayed in the corners when interacting with the slider
    */
    public void setLabels(String left, String right)
    {
        mLeftLabel = left;
        mRightLabel = right;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public int getValue()
    {
        return mValue;
    }

    public int getMinValue()
    {
        return mMinValue;
    }

    public int getMaxValue()
    {
        return mMaxValue;
    }

    public int getSliderPortionWidth()
    {
        return mSliderPortionWidth;
    }

    public int getSliderType()
    {
        return mType;
    }

    public Bitmap[] getBitmaps()
    {
        return mBitmaps;
    }

    protected Bitmap getCurrentBitmap()
    {
        // Stays null when no bitmaps are set.
        Bitmap retVal = null;
        
        if (mBitmaps != null)
        {
            int numBitmaps = mBitmaps.length;
            
            // With two or more bitmaps, the first and last are reserved for the exact min and max,
            // and values strictly between them share the middle entries.
            if (numBitmaps >= 2)
            {
                // If it's the first
                if (mValue == mMinValue)
                    retVal = mBitmaps[0];
                // If it's the last
                else if (mValue == mMaxValue)
                    retVal = mBitmaps[numBitmaps - 1];
                // If it's in the middle, pick from the elements between the first and the last.  
                // This accounts for an inclusive range of values (ie, max - min + 1).
                else
                {
                    // Scales the offset into the numBitmaps-2 middle slots; the +1 on the span
                    // keeps the index below numBitmaps-2 for values inside the range. Example with
                    // 5 bitmaps, min 0, max 10: value 1 gives 3*1/11 = 0 and bitmaps[1], value 5
                    // gives 15/11 = 1 and bitmaps[2], value 9 gives 27/11 = 2 and bitmaps[3].
                    int i = ((numBitmaps-2) * (mValue - mMinValue)) / (mMaxValue - mMinValue + 1);
                    retVal = mBitmaps[i + 1];
                }
            }
            else
            {
                // With a single bitmap, the quotient is 0 for any value from min to max, so
                // bitmaps[0] is chosen.
                int i = (numBitmaps * (mValue - mMinValue)) / (mMaxValue - mMinValue + 1);
                retVal = mBitmaps[i];
            }
        }
        
        return retVal;
    }
    
    public int getMaxBitmapWidth()
    {
        return mMaxBitmapWidth;
    }
    
    public int getMaxBitmapHeight()
    {
        return mMaxBitmapHeight;
    }
    
    public void setTitleSpacing(int val)
    {
        mTitleSpacing = val;
    }
    
    public int getTitleSpacing()
    {
        return mTitleSpacing;
    }
    
    public String getDescription()
    {
        return mDescription;
    }
    
    public String getLeftLabel()
    {
        return mLeftLabel;
    }
    
    public String getRightLabel()
    {
        return mRightLabel;
    }
    
    public void setDirection(int val)
    {
        // Any nonzero value selects right-to-left, and getDirection reports it back as 1, so a
        // stored 5 reads back as 1.
        if (val == 0)
            mFlags &= (~FLAG_RIGHT_TO_LEFT);
        else
            mFlags |= FLAG_RIGHT_TO_LEFT;
    }
    
    public int getDirection()
    {
        int retVal = 0;
        
        if ((mFlags & FLAG_RIGHT_TO_LEFT) == FLAG_RIGHT_TO_LEFT)
            retVal = 1;
            
        return retVal;
    }
    
    public void setHasTickMarks(int val)
    {
        // Codes: 0 means on with the auto bit, 1 means on without it, and 2 means off; any other
        // value leaves the flags unchanged.
        switch (val)
        {
            case 0:
                // Set both bits
                mFlags |= FLAG_TICK_MARKS_AUTO;
                mFlags |= FLAG_HAS_TICK_MARKS;                
                break;
            case 1:
                // Clear the auto bit and set the tick marks bit
                mFlags &= ~FLAG_TICK_MARKS_AUTO;
                mFlags |= FLAG_HAS_TICK_MARKS;
                break;                
            case 2:
                // Clear both bits
                mFlags &= ~FLAG_TICK_MARKS_AUTO;                
                mFlags &= ~FLAG_HAS_TICK_MARKS;
                break;
        }
    }
    
    public int getHasTickMarks()
    {
        int retVal;
        
        // The has-tick-marks bit is checked first, so a cleared has bit reports 2 whatever the
        // auto bit holds; with the default flags this returns 0.
        if ((mFlags & FLAG_HAS_TICK_MARKS) != FLAG_HAS_TICK_MARKS)
            retVal = 2;
        else if ((mFlags & FLAG_TICK_MARKS_AUTO) == FLAG_TICK_MARKS_AUTO)
            retVal = 0;
        else
            retVal = 1;
            
        return retVal;
    }
    
    public void setHasFrame(boolean val)
    {
        if (val)
            mFlags |= FLAG_HAS_FRAME;
        else
            mFlags &= ~FLAG_HAS_FRAME;
    }
    
    public boolean getHasFrame()
    {
        return (mFlags & FLAG_HAS_FRAME) == FLAG_HAS_FRAME;
    }
     
    public void setHasInnerFrame(boolean val)
    {
        if (val)
            mFlags |= FLAG_HAS_INNER_FRAME;
        else
            mFlags &= ~FLAG_HAS_INNER_FRAME;
    }
    
    public boolean getHasInnerFrame()
    {
        return (mFlags & FLAG_HAS_INNER_FRAME) == FLAG_HAS_INNER_FRAME;
    }
    
    void setInnerFrameSize(int val)
    {
        mInnerFrameSize = val;
    }
    
    int getInnerFrameSize()
    {
        return mInnerFrameSize;
    }
    
    public void setHasThumb(boolean val)
    {
        if (val)
            mFlags |= FLAG_HAS_THUMB;
        else
            mFlags &= ~FLAG_HAS_THUMB;
    }
    
    public boolean getHasThumb()
    {
        return (mFlags & FLAG_HAS_THUMB) == FLAG_HAS_THUMB;
    }
    
    public void setIndicatorMargin(int val)
    {
        mIndicatorMargin = val;
    }
    
    public int getIndicatorMargin()
    {
        return mIndicatorMargin;
    }
    
    public void setShowEndTicks(int val)
    {
        // Codes map to the two end ticks: 0 is neither, 1 is first only, 2 is last only, and 3 is
        // both; values outside 0 to 3 change nothing.
        switch (val)
        {
            case 0:
                // Clear both bits
                mFlags &= ~FLAG_SHOW_FIRST_TICK;
                mFlags &= ~FLAG_SHOW_LAST_TICK;
                break;
            case 1:
                // Set first bit and clear the last
                mFlags |= FLAG_SHOW_FIRST_TICK;
                mFlags &= ~FLAG_SHOW_LAST_TICK;
                break;
            case 2:
                // Clear the first and set the last bit
                mFlags &= ~FLAG_SHOW_FIRST_TICK;
                mFlags |= FLAG_SHOW_LAST_TICK;
                break;
            case 3:
                // Set both bits
                mFlags |= FLAG_SHOW_FIRST_TICK;
                mFlags |= FLAG_SHOW_LAST_TICK;
                break;
        }
    }
    
    public int getShowEndTicks()
    {
        // With the default flags only the last-tick bit is set, so this returns 2.
        boolean showFirstTick = (mFlags & FLAG_SHOW_FIRST_TICK) == FLAG_SHOW_FIRST_TICK;
        boolean showLastTick = (mFlags & FLAG_SHOW_LAST_TICK) == FLAG_SHOW_LAST_TICK;
        
        int retVal = 0;
        
        if (showFirstTick && showLastTick)
            retVal = 3;
        else if (showFirstTick)
            retVal = 1;
        else if (showLastTick)
            retVal = 2;
            
        return retVal;
    }

    public void setIndicatorJustification(int val)
    {
        // Clear both bits
        mFlags &= ~FLAG_JUSTIFY_TOP;
        mFlags &= ~FLAG_JUSTIFY_BOTTOM;
        
        // Set according to the desired value (0 = top, 2 = bottom, anything else = center)
        if (val == 0)
            mFlags |= FLAG_JUSTIFY_TOP;
        else if (val == 2)
            mFlags |= FLAG_JUSTIFY_BOTTOM;
    }
    
    public int getIndicatorJustification()
    {
        // 1, meaning center, is the result when neither justify bit is set, as in the defaults;
        // the top bit is checked before the bottom one.
        int retVal = 1;
        
        if ((mFlags & FLAG_JUSTIFY_TOP) == FLAG_JUSTIFY_TOP)
            retVal = 0;
        else if ((mFlags & FLAG_JUSTIFY_BOTTOM) == FLAG_JUSTIFY_BOTTOM)
            retVal = 2;
            
        return retVal;
    }
    
    public void setIndicateSingleValue(boolean val)
    {
        if (val)
            mFlags |= FLAG_INDICATE_SINGLE_VALUE;
        else
            mFlags &= ~FLAG_INDICATE_SINGLE_VALUE;
    }
    
    public boolean getIndicateSingleValue()
    {
        return (mFlags & FLAG_INDICATE_SINGLE_VALUE) == FLAG_INDICATE_SINGLE_VALUE;
    }
    
    private String mTitle;
    private int mType;
    private int mValue;
    private int mMinValue;
    private int mMaxValue;
    private int mSliderPortionWidth;
    private int mIndicatorMargin;
    private Bitmap[] mBitmaps;
    private int mMaxBitmapWidth;
    private int mMaxBitmapHeight;    
    private String mDescription;
    private String mLeftLabel;
    private String mRightLabel;
    private int mTitleSpacing;
    /**
     * Packs the option bits below; being private, it is read and written only by the bit helpers
     * in this class.
     */
    private int mFlags;
    /**
     * Returned by getInnerFrameSize; only package code can change it.
     */
    private int mInnerFrameSize = 2;

    /**
     * Each option takes its own bit, 0 through 10, so any one can be set or cleared without
     * touching the others.
     */
    private static final int FLAG_RIGHT_TO_LEFT = 1 << 0;
    private static final int FLAG_HAS_TICK_MARKS = 1 << 1;
    private static final int FLAG_TICK_MARKS_AUTO = 1 << 2;
    private static final int FLAG_HAS_THUMB = 1 << 3;
    private static final int FLAG_HAS_FRAME = 1 << 4;
    private static final int FLAG_HAS_INNER_FRAME = 1 << 5;
    private static final int FLAG_SHOW_FIRST_TICK = 1 << 6;
    private static final int FLAG_SHOW_LAST_TICK = 1 << 7;
    private static final int FLAG_JUSTIFY_TOP = 1 << 8;
    private static final int FLAG_JUSTIFY_BOTTOM = 1 << 9;
    private static final int FLAG_INDICATE_SINGLE_VALUE = 1 << 10;

    // Default to left-to-right direction, tick marks with the auto bit set, no thumb, 
    // a frame and an inner frame, only the last end tick shown, and the indicator 
    // justified center
    private static final int DEFAULT_FLAGS = FLAG_HAS_TICK_MARKS | FLAG_TICK_MARKS_AUTO | 
                                             FLAG_HAS_FRAME | FLAG_HAS_INNER_FRAME | 
                                             FLAG_SHOW_LAST_TICK;
    
    /**
     * Installed by the no-argument constructor; setIndicatorMargin may replace it.
     */
    private static final int DEFAULT_INDICATOR_MARGIN = 3;    
}
