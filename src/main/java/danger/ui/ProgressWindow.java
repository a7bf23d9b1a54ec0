package danger.ui;

import danger.app.Event;
import danger.app.Timer;

/**
 * Progress Window.
 * 
 * The ProgressWindow can be used to inform the user that an operation is 
 * currently in progress. It shows an indeterminate progress bar, animated
 * by a timer while the window is shown, and a line of progress text below it.
 * 
 */
public class ProgressWindow extends danger.ui.DialogWindow
{
	/**
     * Creates a progress window with default flags.
     * @param labelText  Text for describing what the window is.
     */
	public ProgressWindow(final String labelText)
	{
		this(labelText, 0);
	}
	

	/**
     * Creates a progress window with flags.
     * @param labelText  Text for describing what the window is.
     * @param flags  flags to be passed up to DialogWindow
     */
	public ProgressWindow(final String labelText, int flags)
	{
		super(labelText, flags, true);
		
		Font font = danger.ui.Font.findBoldSystemFont();		
		// The bar is 70% of the screen width minus both margins; for a 240-wide screen that is 168
		// - 10 = 158.
		int pWidth = ((Screen.getWidth() * 70) / 100) - LEFT_MARGIN - RIGHT_MARGIN;
		
		mProgressbar = new danger.ui.ProgressBar(0, 0, 100);
		mProgressbar.setWidth(pWidth);
		mProgressbar.setPosition(0, 0);
		// The bar becomes indeterminate after its width is set, so setValue only widens it if
		// pWidth is below the throbber minimum.
		mProgressbar.setValue(-1);
		
		addChild(mProgressbar);
		mProgressbar.show();
		
		mProgressText = new danger.ui.StaticText("");
		danger.ui.Layout.positionBelow(mProgressText, mProgressbar, GAP);
		mProgressText.setLeft(LEFT_MARGIN);
		mProgressText.setSize(pWidth,  font.getAscent() + font.getDescent());
		mProgressText.setTransparent(true);

		addChild(mProgressText);
		mProgressText.show();
		
		setBorders(LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
	}
	
	/**
     * Receive events which are not sent via a handleXXXX()
     * method.  Most users of a ProgressWindow shouldn't
     * need to call this directly
     * 
     * @param event
     * @return true to "consume" the event, false to let it propagate.
     */
	public boolean receiveEvent(Event event)
	{
		switch ( event.type )
		{
			//Timer fired, animate progressbar
			case -26:
				// Each timer tick moves the throbber one step; the explicit invalidate also
				// repaints when advanceState returns early on wrap.
				mProgressbar.advanceState();
				mProgressbar.invalidate();
				return( true );
			default:
				return super.receiveEvent(event);
		}
	}

	/**
	 * Sets the string which the view will display below
	 * the ProgressBar 
	 * 
	 */
	public void setProgressText(String text)
	{
		mProgressText.setText(text);
	}
	
	public void setProgressText(CharSequence text)
	{
		mProgressText.setText(text);
	}
		
	public void stop()
	{
		// mTimer is created only in onShow, so there is nothing to stop before the window is
		// first shown.
		if ( mTimer != null )
			mTimer.stop();
	}

    @Override
    protected void onShow()
    {
        if ( mTimer == null )
            mTimer = new Timer( 200, true, this );
        mTimer.start();
    	super.onShow();
    }

    protected void onHide()
    {
        // Stopping on hide keeps a hidden window from animating.
        mTimer.stop();
        super.onHide();
    }


	/** ProgressWindows override this to provide sleep screen data */
	public CharSequence getSleepScreenMessageCharSequence()
	{
		return mProgressText.getTextSequence();
	}


	private danger.ui.ProgressBar mProgressbar;
	private danger.ui.StaticText mProgressText;

	private Timer mTimer;
	
	private final static int LEFT_MARGIN = 5;
	private final static int TOP_MARGIN = 10;
	private final static int RIGHT_MARGIN = 5;
	private final static int BOTTOM_MARGIN = 5;
	
	private final static int GAP = 4;
}
