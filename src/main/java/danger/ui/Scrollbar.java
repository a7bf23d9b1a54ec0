/*
 * A thin vertical scrollbar control that draws two arrow marks and a thumb, sized from a page
 * (unit) size against a total range, and that also tracks scroll acceleration for its callers.
 * setData stores the position and briefly switches the whole bar to its highlight color set, which
 * receiveEvent switches back. Size, floating state and scrunched mode together pick the margin
 * that calcScrollThumb and paint use for layout. updateScrollDown and updateScrollUp add up scroll
 * amounts and raise a per-instance acceleration factor as thresholds are crossed, and a timer
 * resets it after a pause. The acceleration strength is shared through a stored preference.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.system.Preferences;

import java.lang.ref.WeakReference;

public class Scrollbar extends Control
{
    public Scrollbar()
    {
	this(false);
    }

    public Scrollbar(boolean floating)
    {
	this(0,12,12,floating);
    }

    /** The pseudoparent is repainted along with the scrollbar when the thumb highlight ends. */

    Scrollbar(boolean floating,View pseudoparent)
    {
	this(0,12,12,floating);
	mPseudoparent = new WeakReference(pseudoparent);
    }

    public Scrollbar(int value,int unit,int range,boolean floating)
    {
	// Colors come first because setData may call setColors, which reads the color arrays.
	// setFloating runs before setSize because setSize only re-picks a nonzero margin:
	// setFloating(false) picks 4, then height 12 turns on scrunched mode (12 < 36) and the margin
	// becomes 1.
	setDefaultColors();
	setData(value,unit,range);
	setFloating(floating);
	setSize(sScrollBarWidth,MIN_HEIGHT);
	setAcceptFocus(false);
    }

    public boolean receiveEvent(Event ev)
    {
	// On an event of type -26 the bar returns to color set 0 and repaints itself and any
	// pseudoparent that is still reachable. It then discards the highlight timer, so the next
	// setData creates a new one.
	if( ev.type == -26 )
	{
	    setColors(0);
	    invalidate();
	    if( mPseudoparent != null )
	    {
		View pp = (View)mPseudoparent.get();
		if( pp != null ) pp.invalidate();
	    }
	    mThumbTimer.stop();
	    mThumbTimer = null;
	    return true;
	}
	return super.receiveEvent(ev);
    }

    /**
     *  Highlights the thumb for a short time when the value changes.
     */
    public void setData(int value,int unit,int range)
    {
	boolean highlight = (mValue != value);

	mValue = value;
	mUnitSize = unit;
	mRange = range;

	// The range is raised to at least the unit size, so range 5 with unit 12 becomes 12.
	// calcScrollThumb then hides the thumb, since the range is not greater than the unit.
	if( mRange < mUnitSize ) mRange = mUnitSize;


	if( highlight )
	{
	    setColors(1);

	    // A running highlight restarts from the full 300 instead of adding another timer, so rapid
	    // value changes keep the bar highlighted until they stop.
	    if( mThumbTimer == null )
		mThumbTimer = new Timer(THUMB_HILITE_DURATION,false,this);
	    else
	    {
		mThumbTimer.stop();
		mThumbTimer.resetDelay(THUMB_HILITE_DURATION);
	    }
	    mThumbTimer.start();
	}
    }

    public void setFloating(boolean floating)
    {
	// Floating bars use no margin. Docked bars use 1 when scrunched and 4 otherwise, so the result
	// depends on mScrunchedMode at the moment of the call.
	if( floating ) mMargin = 0;
	else mMargin = mScrunchedMode ? SCRUNCHED_SCROLLBAR_MARGIN : SCROLLBAR_MARGIN;
    }

    public void setSize(int wid,int hei)
    {
	// The requested width is ignored: the bar always takes the static width, and any height below
	// 12 is raised to 12.
	if( hei < MIN_HEIGHT ) hei = MIN_HEIGHT;
	super.setSize(sScrollBarWidth, hei);

	mScrunchedMode = (hei < SCRUNCHED_HEIGHT);
	// A nonzero margin means the bar is not floating, so setFloating(false) picks the margin again
	// for the new scrunched mode whenever it is resized, the constructor's own setSize call
	// included.
	if( mMargin != 0 ) setFloating(false);
    }

    /**
     * Works out the thumb height and top from the space left after both margins and both arrows.
     * Example with height 100, margin 4 and unit 20: available is 100-8-8 = 84. Range 200 gives
     * height 84*20/200+1 = 9 and, at value 100, a top of 100*84/200+4 = 46. With range 1000 the
     * height would be 2, under the minimum 8, so available shrinks by 7 to 77 and the height
     * becomes 8, keeping the thumb inside the track. A range not above the unit sets height -1,
     * meaning nothing to draw.
     */
    private final void calcScrollThumb()
    {
	int available = mHeight - mMargin*2 - SCROLLBAR_ARROW_HEIGHT*2;

	if( mRange > mUnitSize )
	{
	    int thumbHeight = available * mUnitSize / mRange + 1;
	    int minHeight = mScrunchedMode ? MIN_SCRUNCHED_THUMB_HEIGHT : MIN_THUMB_HEIGHT;

	    if( thumbHeight < minHeight )
	    {
		available -= (minHeight-thumbHeight) + 1;
		thumbHeight = minHeight;
	    }

	    mThumbHeight= thumbHeight;
	    mThumbTop   = mValue * available / mRange + SCROLLBAR_ARROW_HEIGHT;
	}
	else
	    mThumbHeight = -1;
    }

    public boolean isThumbVisible()
    {
	// Returns false when disabled. Otherwise it recomputes the layout first, so the answer matches
	// the current size and data.
	return getWillPaint();
    }

    boolean getWillPaint()
    {
	if( !isEnabled() ) return false;

	calcScrollThumb();

	return( mThumbHeight >= 0 );
    }

    public int getRange()
    {
	return( mRange );
    }

    public int getPageSize()
    {
	return( mUnitSize );
    }

    public void paint(Pen p)
    {
	if( !isEnabled() ) return;

	if( !isTransparent() )
	{
            p.setColor(mBackgroundColor);
	    p.fillRect(-mOriginX,-mOriginY,-mOriginX+mWidth,-mOriginY+mHeight);
	}

	calcScrollThumb();
	if( mThumbHeight < 0 ) return;

	// ty is the top of the track after the margin, and ttb is where the bottom arrow begins, one
	// arrow height above the track's end.
	int maxHei = getHeight() - mMargin*2;
	int ty     = getOriginY() + mMargin;
	int ttx    = 0;
	int ttb    = ty + maxHei - SCROLLBAR_ARROW_HEIGHT;

	//
	// Draw arrows
	//
	p.setSize(sScrollBarWidth,2);
	// With the pen two high, each arrow is a background-colored point at its outer end and a
	// foreground-colored point two pixels further inward.
	p.setColor(mArrowBackgroundColor);
	p.drawPoint(ttx,   ty+0);
	p.drawPoint(ttx,ttb+2);
	p.setColor(mArrowForegroundColor);
	p.drawPoint(ttx,   ty+2);
	p.drawPoint(ttx,ttb+0);

	//
	// t    top of thumb
	// tb   bottom of thumb
	// ttx  thumb x column
	//
	int t     = ty + mThumbTop;
	// mThumbTop already includes the top arrow height, so only the track start ty is added.
	int tb    = t  + mThumbHeight;

	//
	// Draw thumb
	//
	p.setSize(sScrollBarWidth,1);
	p.setColor(mThumbForegroundColor);
	p.drawLine(ttx,t ,ttx,tb-1);

	//
	// Draw thumb corners
	//
	p.setSize(sScrollBarWidth,1);
	// The first and last thumb rows are drawn over again in the thumb background color.
	p.setColor(mThumbBackgroundColor);
	p.drawPoint(ttx,t);
	p.drawPoint(ttx,tb-1);
    }

    public void    initColorArrays()
    {
	// In each of the five arrays, index 0 holds the normal color and index 1 the highlight color.
	mThumbForegroundColors      = new int[2];
	mThumbBackgroundColors      = new int[2];
	mBackgroundColors           = new int[2];
	mArrowForegroundColors      = new int[2];
	mArrowBackgroundColors      = new int[2];
    }

    public void    setDefaultColors()
    {
	// setDefaultThumbColors must run first, because it allocates the arrays when they are missing
	// before the background and arrow entries are written.
	setDefaultThumbColors();
	setDefaultThumbHiliteColors();

	mBackgroundColors[0]  = mStyle.getColor( Style.SECONDARY_FRAME_COLOR );
	mBackgroundColors[1]  = mStyle.getColor( Style.BACKGROUND_COLOR );
	mBackgroundColor     = mBackgroundColors[0];

	mArrowForegroundColors[0] = mStyle.getColor( Style.SCROLL_BAR_THUMB_COLOR );
	mArrowForegroundColors[1] = mStyle.getColor( Style.TITLE_BAR_CLOCK_COLOR );
	mArrowForegroundColor     = mArrowForegroundColors[0] ;

	mArrowBackgroundColors[0] = mStyle.getColor( Style.SECONDARY_FRAME_COLOR );
	mArrowBackgroundColors[1] = mStyle.getColor( Style.SECONDARY_FRAME_COLOR );
	mArrowBackgroundColor     = mArrowBackgroundColors[0];
    }

    private void setThumbColor(int foreground,int background)
    {
	mThumbForegroundColor = foreground;
	mThumbBackgroundColor = background;
    }

    public void setArrowColors(int foreground,int background)
    {
	mArrowForegroundColor = foreground;
	mArrowBackgroundColor = background;
    }

    public void setColors(int index)
    {
	// Copies one whole set into the current colors. Any index other than 0 or 1 leaves them
	// unchanged.
	switch( index )
	{
	case 0:
	    mBackgroundColor = mBackgroundColors[0];
	    setArrowColors(mArrowForegroundColors[0], mArrowBackgroundColors[0]);
	    setThumbColor(mThumbForegroundColors[0], mThumbBackgroundColors[0]);
	    break;
	case 1:
	    mBackgroundColor = mBackgroundColors[1];
	    setArrowColors(mArrowForegroundColors[1], mArrowBackgroundColors[1]);
	    setThumbColor(mThumbForegroundColors[1], mThumbBackgroundColors[1]);
	    break;
	}
    }


    public void    setDefaultThumbColors()
    {
	if ( mThumbForegroundColors == null )
	    initColorArrays();
	mThumbForegroundColors[0] = mStyle.getColor( Style.SCROLL_BAR_THUMB_COLOR );
	mThumbBackgroundColors[0] = mStyle.getColor( Style.SECONDARY_FRAME_COLOR );
	mThumbForegroundColor = mThumbForegroundColors[0];
	mThumbBackgroundColor = mThumbBackgroundColors[0];
    }

    public void setDefaultThumbHiliteColors()
    {
	if ( mThumbForegroundColors == null )
	    initColorArrays();
	mThumbForegroundColors[1] = mStyle.getColor( Style.TITLE_BAR_CLOCK_COLOR );
	mThumbBackgroundColors[1] = mStyle.getColor( Style.SECONDARY_FRAME_COLOR );
    }

    public void    setThumbColors(int foreground,int background)
    {
	// Only the stored set changes; the visible thumb picks it up at the next setColors call.
	mThumbForegroundColors[0] = foreground;
	mThumbBackgroundColors[0] = background;
    }

    public void    setThumbHiliteColors(int foreground,int background)
    {
	mThumbForegroundColors[1] = foreground;
	mThumbBackgroundColors[1] = background;
    }

    private int mThumbForegroundColor;
    private int mThumbBackgroundColor;
    private int mBackgroundColor;
    private int mArrowForegroundColor;
    private int mArrowBackgroundColor;

    private WeakReference mPseudoparent = null;

    private int[] mThumbForegroundColors;
    private int[] mThumbBackgroundColors;
    private int[] mBackgroundColors;
    private int[] mArrowForegroundColors;
    private int[] mArrowBackgroundColors;

    private Timer    mThumbTimer;

    private boolean  mScrunchedMode;

    private static int sScrollBarWidth;

    private int mUnitSize;
    private int mRange;
    private int mThumbHeight;
    private int mThumbTop;
    private int mMargin;

    static final void init()
    {
	// narrow screens get a thinner scrollbar
	sScrollBarWidth = (Screen.getWidth() <= 240) ? 2 : 4;
    }

    static private final int SCROLLBAR_ARROW_HEIGHT = 4;
    static private final int SCROLLBAR_MARGIN = 4;
    static private final int SCROLLBAR_THUMB_EDGE   = 1;
    static private final int    MIN_HEIGHT         = 12;
    static private final int    MIN_THUMB_HEIGHT   = 8;
    static private final int    THUMB_HILITE_DURATION = 300;

    private static final int SCRUNCHED_HEIGHT = MIN_HEIGHT*3;
    private static final int SCRUNCHED_SCROLLBAR_MARGIN = 1;
    private static final int MIN_SCRUNCHED_THUMB_HEIGHT   = 2;

    static final int NOT_SCROLLING = 0;
    static final int SCROLLING     = 1;
    static final int NUM_SCROLL_STATES = 2;

    private static final boolean USE_GREEN_FOR_ACCEL = false;
    /**
     * Starts at 1, the same value resetAcceleration stores through setAccelState.
     */
    private int mAccelState = NOT_SCROLLING+1;

    private static final int ACCEL_TIMER_DELAY = 1500;
    private static final int ACCEL_REFRESH_DELAY = 500;

    private Timer mScrollAccelTimer;

    private static final int SCROLL_ACCEL_FIRST_THRESH = 10*3/2;
    private static final int MIN_ACCELERATION_LINES = 3;
    private static final int MAX_ACCELERATION_LINES =
				MIN_ACCELERATION_LINES*4;
    public static final int NO_ACCELERATION = 0;
    public static final int MIN_ACCELERATION = 1;
    public static final int MAX_ACCELERATION = 20;

    private static final int TIMER_SCROLL_ACCEL = 371;

    /**
     * Signed running total of scroll amounts in the current run: positive while scrolling down,
     * negative while scrolling up, 0 when idle.
     */
    int mScrollingState=NOT_SCROLLING;
    int mAcceleration = 1;
    private int mScrollAccelThresh = SCROLL_ACCEL_FIRST_THRESH;

    class ScrollAccelTimerListener extends Listener
    {
	public boolean receiveEvent(Event ev)
	{
	    // Reacts only to events of type -26 whose data matches the id given to the acceleration
	    // timers, and still passes every event on.
	    if ((ev.type == -26) &&
		(ev.data == TIMER_SCROLL_ACCEL))
	    {
		resetScrollState();
	    }
	    return super.receiveEvent(ev);
	}
    }

    private void resetScrollState()
    {
	// Dropping the timer reference makes the next run create a fresh timer at the long delay.
	mScrollAccelTimer = null;
	mScrollingState = NOT_SCROLLING;
	resetAcceleration();
    }

    private void resetAcceleration()
    {
	mAcceleration = 1;
	mScrollAccelThresh = SCROLL_ACCEL_FIRST_THRESH;
	setAccelState(mAcceleration);
	invalidate();
    }

    private void increaseAcceleration()
    {
	// Raises the factor by one, jumping from 1 straight to 3, up to at most 12, and raises the
	// threshold by the stored preference value. With the default of 12 the threshold goes 15, 27,
	// 39. A stored 0 blocks any increase, and because the stored value is the inverted user
	// setting, a higher setting gives smaller threshold steps.
	if (mAcceleration < MAX_ACCELERATION_LINES)
	{
	    int minLines = getAccelerationUnscaled();
	    if (minLines != NO_ACCELERATION)
	    {
		mAcceleration++;
		if (mAcceleration < MIN_ACCELERATION_LINES) mAcceleration = MIN_ACCELERATION_LINES;
		mScrollAccelThresh += minLines;
		setAccelState(mAcceleration);
		invalidate();
	    }
	}
    }

    void setAccelState(int state)
    {
	mAccelState = state;
	invalidate();
    }

    public static void setAcceleration(int accel)
    {
	// A nonzero setting is clamped to 1..20 and stored as 21 minus the setting, so 20 stores 1 and
	// 25 also stores 1. 0 is stored as it is and means no acceleration.
	if (accel != 0)
	{
	    if (accel < MIN_ACCELERATION) accel = MIN_ACCELERATION;
	    else if (accel > MAX_ACCELERATION) accel = MAX_ACCELERATION;
	    accel = MAX_ACCELERATION - accel + MIN_ACCELERATION;
	}
	Preferences.setIntValue("SACC", accel);
    }

    public static int getAcceleration()
    {
	int accel = getAccelerationUnscaled();
	if (accel != NO_ACCELERATION)
	{
	    // The same inversion restores the user scale: the default stored 12 reads as 9.
	    accel = MAX_ACCELERATION - accel + MIN_ACCELERATION;
	}
	return accel;
    }

    private static int getAccelerationUnscaled()
    {
	return Preferences.getIntValue("SACC",
				    MAX_ACCELERATION_LINES);
    }

    public int getAccelerationFactor()
    {
	return mAcceleration;
    }

    private void resetAccelRefreshTimer()
    {
	// While the factor is 1 the timer is left alone. Once the bar has accelerated, each scroll
	// pushes the reset 500 ms out, so a shorter pause ends acceleration than the first 1500 ms
	// one.
	if (mAcceleration != 1)
	{
	    if (mScrollAccelTimer == null)
	    {
		mScrollAccelTimer = new Timer(ACCEL_REFRESH_DELAY,
					      false,
					      new ScrollAccelTimerListener(),
					      TIMER_SCROLL_ACCEL,
					      null);
		mScrollAccelTimer.start();
	    }
	    else
	    {
		mScrollAccelTimer.resetDelay(ACCEL_REFRESH_DELAY);
	    }
	}
    }

    private void resetAccelTimer()
    {
	if (mScrollAccelTimer == null)
	{
	    mScrollAccelTimer = new Timer(ACCEL_TIMER_DELAY,
					  false,
					  new ScrollAccelTimerListener(),
					  TIMER_SCROLL_ACCEL,
					  null);
	    mScrollAccelTimer.start();
	}
	else
	{
	    mScrollAccelTimer.resetDelay(ACCEL_TIMER_DELAY);
	}
    }

    public void updateScrollDown(int scrollSize)
    {
	// A downward scroll after idle or upward scrolling starts a new run: the total becomes this
	// amount, the 1500 ms timer is armed and the factor returns to 1. Example with default
	// settings and steps of 5: totals 5, 10, 15 reach threshold 15, giving factor 3 and threshold
	// 27. Totals 20, 25, 30 then give factor 4.
	if (mScrollingState <= NOT_SCROLLING)
	{
	    mScrollingState = scrollSize;
	    resetAccelTimer();
	    resetAcceleration();
	}
	else
	{
	    mScrollingState += scrollSize;
	}
	if (mScrollingState >= mScrollAccelThresh)
	{
	    increaseAcceleration();
	}
	resetAccelRefreshTimer();
    }

    public void updateScrollUp(int scrollSize)
    {
	// Mirror of updateScrollDown for negative amounts. Any non-negative total, idle included,
	// starts a new run, and the total is compared with the negated threshold.
	if (mScrollingState >= NOT_SCROLLING)
	{
	    mScrollingState = scrollSize;
	    resetAccelTimer();
	    resetAcceleration();
	}
	else
	{
	    mScrollingState += scrollSize;
	}
	if (mScrollingState <= -mScrollAccelThresh)
	{
	    increaseAcceleration();
	}
	resetAccelRefreshTimer();
    }
}
