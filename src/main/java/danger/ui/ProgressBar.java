package danger.ui;

import danger.internal.BitmapIDs;
import danger.system.Bitmaps;

/**
 * A view which shows the progress of some action. The bar is measured in integers
 * between the minimum and maximum values which are 0 and 100 respectively by
 * default but can be set to any values. To set the bar the value methods are
 * used, for example <code>setValue(75)</code> will show the bar at 75% if the
 * maximum value is kept at the default 100.
 *
 * <p>There are two types of ProgressBar display available:</p>
 * <ul>
 *     <li>When the value is negative (for example -1, <b>indeterminate</b>) the
 *       progress bar draws an animation.</li>
 *     <li>Any other value will cause a progressbar to fill up until the
 *       maximum value.</li> </ul>
 *
 * <p>The indeterminate progress bar is animated by calling
 * <code>advanceState()</code> every time the program makes some
 * progress. For example, if an HTTP library makes an incremental read
 * call, it can call advanceState as progress is made.</p>
 *
 * <p>The height of the progress bar is fixed; only its width can be changed.
 */
public class ProgressBar extends Control
{



	/**
	 * Creates a new ProgressBar with a default range from minimum value of
	 * <code>0</code> to maximum value of <code>100</code>.
	 *
	 */
	public ProgressBar()
	{
		// The initial value is 0, not 100: DEFAULT_WIDTH is passed as the maximum, so the default
		// range is 0 to 100.
		this(0, 0, DEFAULT_WIDTH);
	}

	/**
	 * Creates a new ProgressBar with custom min max values.
	 *
	 * @param minValue the minimum range value for the progress bar.
	 * @param value the range value to set the bar at.
	 * @param maxValue the maximum range value.
	 */
	public ProgressBar(int minValue, int value, int maxValue)
	{
		// Loads the shared bitmaps and sHeight before setSize uses them; the work runs only once
		// per process.
		init();
		setAcceptFocus(false);
		
		mMinValue = minValue;
		mValue = value;
		mMaxValue = maxValue;

		// Runs while mValue is still the constructor value, so a negative value with a width of
		// 100 below sMinThrobberWidth throws here.
		setSize(DEFAULT_WIDTH, sHeight);
	}



	// Recalculate how many throbber LEDs fit into the current width.
	public void throbberRecalcMetrics()
	{
		// Example: width 100, pulse width 8 and margin 8 give (100 - 16) / 8 = 10 LEDs.
		mThrobberNumLeds = ((getWidth() - sThrobberMargin*2) / sPulseWidth);
	}

	/**
	 * Sets the size of the progress bar. This method is inherited from the
	 * Control base class and overridden to force the height of the bar to the
	 * value set in the static variable <code>sHeight</code>. Only the width
	 * given is used.
	 *
	 * @param width The new width in pixels of the progress bar.
	 * @param height The new height in pixels of the progress bar. Note this is
	 * overridden by sHeight.
	 * @throws UIException if the bar is indeterminate and the width is less
	 * than the minimum throbber width.
	 */
	public void setSize(int width, int height)
	{
		// check for the minimum indeterminate progress bar size
		if ((mValue < 0) && (width < sMinThrobberWidth))
		{
			// This check runs only while the bar is indeterminate; a determinate bar accepts any
			// width.
			throw new UIException(width +
					" is less than the minimum throbber width of " + sMinThrobberWidth);
		}
		else
		{
			super.setSize(width, sHeight);
		}
		
		// Runs after every resize so the throbber never draws with a stale LED count.
		throbberRecalcMetrics();
	}


	/**
	 * Sets the width of the progress bar in pixels. This method is inherited
	 * from the Control base class, it is overridden here to specifically
	 * recalculate the metrics of the throbber.
	 */
	public void setWidth(int width)
	{
		super.setWidth(width);
	
		throbberRecalcMetrics();
	}

	/**
	 * Advances the state of the progress bar. For an indeterminate progress
	 * bar this moves the animation one step; otherwise the value is increased
	 * by one until the maximum value is reached. The bar is invalidated when
	 * its state changes, except when the animation wraps around.
	 * 
	 */
	public void advanceState()
	{
		// Only change the state if this is an indeterminate progress bar
		if (mValue < 0)
		{
			// Two scans of the throbber (forward and reverse) are performed so require
			// twice as many iterations. The constant tail length to be added.
			if(mThrobberState == (TAIL_LENGTH + 1 + 2*mThrobberNumLeds))
			{
				// On wrap the state restarts after the tail instead of at 0, and this step does
				// not invalidate the bar.
				mThrobberState = TAIL_LENGTH + 1 + TIME_DELAY; //time delay before restarting animation
				return;
			}
			else
			{
				// scrolling along.. keep at it
				mThrobberState++;
			}
		}
		else
		{
			// Check for end of the progress bar and ignore
			if(mValue >= mMaxValue)
				return;
			else
				mValue++;
		}

		invalidate();
	}
	
	/** resets an indeterminate progress bar.  this can be used to restart the 
	 *  "load" animation
	 */
	public void reset()
	{
		mThrobberState = 0;	
	}

	/**
	 * Sets the current value of the progress bar with an integer. The integer
	 * can be any value between minValue and maxValue inclusive, or a negative
	 * value for an indeterminate progress bar.
	 *
	 * @param value the range value to show the progress bar at.
	 */
	public void setValue(final int value)
	{
		super.setValue(value);
		// Changing the value restarts the throbber animation from its first frame.
		reset();
		
		// When switching from determinate to indeterminate make sure we're wide enough
		if ((value < 0) && (getWidth() < sMinThrobberWidth))
			setWidth(sMinThrobberWidth);
	}


	/**
	 * Sets the minimum value of the range displayed in the progress bar.
	 *
	 * @param minValue the range value to set the bar at.
	 */
	public void setMinValue(final int minValue)
	{
		mMinValue = minValue;
	}




	/**
	 * Sets the maximum value of the range displayed in the progress bar.
	 *
	 * @param maxValue the range value to set the bar at.
	 */
	public void setMaxValue(final int maxValue)
	{
		mMaxValue = maxValue;
	}




	/**
	 * Gets the minimum value of the range displayed in the progress bar.
	 *
	 * @return int the minimum range value of the progress bar.
	 */
	public int getMinValue()
	{
		return( mMinValue );
	}


	/**
	 * Gets the maximum value of the range displayed in the progress bar.
	 *
	 * @return int the maximum range value of the progress bar.
	 */
	public int getMaxValue()
	{
		return( mMaxValue );
	}



	/**
	 * This method repaints the ProgressBar using the framework. It is used
	 * when the ProgressBar needs to be redrawn for some reason. The value of
	 * the progress bar decides whether the throbber or the bar is drawn.
	 *
	 * @param pen the <code>Pen</code> object used to draw the ProgressBar.
	 */
	public void paint(Pen pen)
	{
		int value = mValue;

		// decide whether the indeterminate progress bar or the regular sort
		// of operation should be played out
		if (value < 0)
			drawThrobber(pen);
		else
			drawProgressbar(pen);
	}



	// method to paint the frame containing the progressbar the same for both
	// types of progressbar instances of this class.
	private void drawFrame(Pen pen)
	{
		Rect bounds = getBounds();

		pen.push();

		// Draw a filled rounded rect for the backgrond of the progess bar
		pen.setColor(mStyle.getBackgroundColor(false));
		pen.setSize(2,2);
		// Inset by one for the fill, then the left and top edges move back out so the frame
		// overlaps the fill by one pixel on those sides.
		bounds.inset(1);
		pen.fillRoundRect(bounds, 4, 4);
		bounds.left--;
		bounds.top--;
		// Disabled progess bars should be drawn in a thin style to look right.
		if (!isEnabled()) pen.setSize(1,1);

		// Draw the rounded rect for the frame of the progress bar
		pen.setColor(mStyle.getFrameColor(isEnabled(), isFocused()));
		pen.drawRoundRect(bounds, 4, 4);

		pen.pop();
		// The bounds rect is returned to RectCache; it must not be used after this.
		RectCache.release(bounds);
	}


	// Method that draws the three part graphic showing the progress. Each
	// segment of the bar (left, centre and right) are drawn in according to
	// the size of the value in comparison to the maximum and minimum values.
	private void drawProgressbar(Pen pen)
	{
		drawFrame(pen);

		// Check for a zero sized range and return
		if ((mMaxValue - mMinValue) < 1)
			return;

		// Get the widths of the end cap bitmaps
		int left = sLeftCap.getWidth();
		int right = sRightCap.getWidth();

		// Work out the scale of the range of the scrollbar in proportion to
		// the width of the bar. And draw in the left and right ends of the bar
		// and then the middle piece in steps along the required width.
		int scale = getWidth() - 5 - left - right;
		// Example: width 100, caps of 3 pixels each, value 50 of 0..100 gives (100 - 5 - 6) * 50 /
		// 100 = 44 middle columns.
		scale = scale * (mValue - mMinValue) / (mMaxValue - mMinValue);

		pen.drawBitmap(3, 3, sLeftCap);
		pen.drawBitmap(2 + left + scale, 3, sRightCap);

		// blit the '-'midsections over the top
		for(int i=0; i < scale; ++i)
			pen.drawBitmap(2 + left + i, 3, sMiddle);
	}


	// Method that draws in the moving animation that an indeterminate progress
	// bar would show. This method is called whenever the ProgressBar has (< 0)
	// as its value.
	private void drawThrobber(final Pen pen)
	{
		// mThrobberState is a counter in units of TIME_DELAY.
		int counterState = mThrobberState / TIME_DELAY;

		final int width = getWidth();
		final int height = getHeight();
		
		//Draw the background and frame
		if((mThrobberState % TIME_DELAY) == 0)
		{
			drawFrame(pen);

	 		// Loop that draws each segment of the tail. The deepest part of the
	 		// tail is drawn first and the head of the animation last.
			int tailPos = counterState;
			// Eight tail segments (TAIL_LENGTH + 1) are drawn, from the oldest frame 7 to the head
			// at frame 0.
			for (int frame = TAIL_LENGTH; frame >= 0; frame--, tailPos++)
			{
				// Segments before the tail has fully entered are skipped, which is why the wrap
				// restarts past TAIL_LENGTH.
				if (tailPos >= TAIL_LENGTH)
				{
					// The position of the tail determines where the jiggly-blobby bit is supposed
					// to be located. it increments with every step of the animation.
					Bitmap tailBitmap = null;

					int pos = (tailPos - TAIL_LENGTH) % (mThrobberNumLeds);

					//Scan backwards if on second pass
					if( (mThrobberNumLeds <= (tailPos - TAIL_LENGTH)) &&
						((tailPos - TAIL_LENGTH) < (2*mThrobberNumLeds)) )
					{
						// During the second pass the position mirrors, so the pulse returns from
						// right to left.
						pos = mThrobberNumLeds - pos;
					}
						
					int tailpos = sThrobberMargin + pos * sPulseWidth;
					// Adds half the leftover width so the LED row is centred in the bar.
					int pw_2 = (tailpos + (width - sThrobberMargin*2 - mThrobberNumLeds * sPulseWidth)/2);
					int ph_2 = height / 2;

					// This switch statement decides which bitmap is drawn for
					// the tail segment given by frame.
					switch(frame)
					{
						case 0:	tailBitmap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING1);
								break;

						case 1:	tailBitmap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING2);
								break;

						case 2:	tailBitmap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING2);
								break;

						case 3:	tailBitmap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING3);
								break;

						case 4:	tailBitmap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING3);
								break;

						case 5:	tailBitmap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING4);
								break;

						case 6:	tailBitmap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING4);
								break;
					}

					// Draw the tailBitmap if it is in context otherwise the position is ignored
					if (tailBitmap != null)
						pen.drawBitmap(pw_2 - (tailBitmap.getWidth() / 2),
								ph_2 - (tailBitmap.getHeight() / 2), tailBitmap);
				}
			}
		}
	}

	// Class member variables
	private int mMinValue = 0;
	private int mMaxValue = DEFAULT_WIDTH;
	private int mThrobberState;
	private int mThrobberNumLeds;

	// static variables used to draw the progressbars, images and dimensions
	private static Bitmap sLeftCap;
	private static Bitmap sRightCap;
	private static Bitmap sMiddle;
	private static int sHeight = 0;
	
	private static int sPulseWidth;
	private static int sMinThrobberWidth;
	private static int sThrobberMargin;
	
	private static final int TAIL_LENGTH = 7;
	private static final int TIME_DELAY = 1; //Delay between animations
	private static final int DEFAULT_WIDTH = 100;
	

	// Initialize the one of a kind graphics objects used to render ProgressBar
	// views.
	static void init()
	{
		synchronized(ProgressBar.class)
		{
			// sHeight doubles as the initialised flag, so it must stay 0 until the bitmaps are
			// loaded.
			if (sHeight == 0)
			{
				// Set the height based on the screen characteristics. This height
				// is used and fixed for all progress bars.
				if ( Screen.getHeight() > 160 )
					sHeight = 13;
				else
					sHeight = 11;

				// Cache the graphics required by the ProgressBar class and
				// derive the throbber dimensions from the pulse bitmap.
				sLeftCap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_LEFT_CAP);
				sRightCap = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_RIGHT_CAP);
				sMiddle = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_MIDDLE);
				
				sPulseWidth = Bitmaps.get(BitmapIDs.ID_PROGRESS_BAR_WAITING1).getWidth() + 2;	
				sThrobberMargin = sPulseWidth;
				// Example: pulse bitmap 6 wide gives pulse width 8, margin 8 and minimum throbber
				// width 24.
				sMinThrobberWidth = sPulseWidth + sThrobberMargin * 2;
			}
		}
	}

}
