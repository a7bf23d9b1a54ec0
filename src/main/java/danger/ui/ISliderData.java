/*
 * Declares the full state of a slider as setter and getter pairs: title, value range, pixel width,
 * type, bitmaps, labels, direction, tick marks, frames, thumb and indicator layout. Several
 * setters take int codes, and the constant groups below list their values.
 */
package danger.ui;

/** 
 * {@link danger.ui.ISliderData} is an interface for slider data.
 */
public interface ISliderData {


    /**
     * Slider type codes, matching setSliderType and getSliderType.
     */
    public static final int COMPRESSED = 1;
    
    public static final int UNCOMPRESSED = 2;

    public static final int WINDOW_ONLY = 3;

    /**
     * Direction codes for setDirection; left to right is 0.
     */
    public static final int LEFT_TO_RIGHT = 0;

    public static final int RIGHT_TO_LEFT = 1;

    /**
     * Tick mark modes for setHasTickMarks; 0 means auto.
     */
    public static final int TICK_MARKS_AUTO = 0;

    public static final int TICK_MARKS_ON = 1;

    public static final int TICK_MARKS_OFF = 2;

    /**
     * End tick codes for setShowEndTicks; 3 is the bitwise OR of 1 and 2, so it covers both ends.
     */
    public static final int DONT_SHOW_FIRST_OR_LAST_TICK = 0;

    public static final int SHOW_FIRST_TICK = 1;

    public static final int SHOW_LAST_TICK = 2;

    public static final int SHOW_FIRST_AND_LAST_TICK = 3;

    /**
     * Justification codes for setIndicatorJustification.
     */
    public static final int JUSTIFY_TOP = 0;

    public static final int JUSTIFY_CENTER = 1;

    public static final int JUSTIFY_BOTTOM = 2;

    /*---- public data setters -----*/

    public void
    setTitle(String title);

    /**
     * Value, minimum and maximum are set separately, and no method here ties them to each other.
     */
    public void
    setValue(int value);


    public void
    setMaxValue(int max);
 
    public void
    setMinValue(int min);

    public void
    setSliderPortionWidth(int width /* pixels */);

    public void
    setSliderType(int sliderType);

    public void
    setBitmaps(Bitmap bitmaps[]);

    public void
    setDescription(String description);

    public void
    setLabels(String leftLabel, String rightLabel);

    public void
    setDirection(int dir);

    public void
    setHasTickMarks(int tick);

    public void
    setShowEndTicks(int show);

    public void
    setHasFrame(boolean hasFrame);
 
    public void
    setHasInnerFrame(boolean hasInnerFrame);

    public void
    setHasThumb(boolean hasThumb);

    public void
    setIndicatorMargin(int indent /* pixels */);

    public void
    setIndicatorJustification(int justification);

    public void
    setIndicateSingleValue(boolean singleIndicator);

    /*---- public data getters  -----*/

    public String
    getTitle();
    
    public int
    getValue();

    public int
    getMinValue();
    
    public int
    getMaxValue();

    public int
    getSliderPortionWidth();

    public int
    getSliderType();

    public Bitmap[]
    getBitmaps();

    public String
    getDescription();

    public String
    getLeftLabel();

    public String
    getRightLabel();

    public int
    getDirection();

    public int
    getHasTickMarks();

    public int
    getShowEndTicks();

    public boolean
    getHasFrame();
    
    public boolean
    getHasInnerFrame();

    public boolean
    getHasThumb();

    public int
    getIndicatorMargin();

    public int
    getIndicatorJustification();

    public boolean
    getIndicateSingleValue();

}
