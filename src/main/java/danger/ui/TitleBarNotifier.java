package danger.ui;

import danger.app.Bundle;
import danger.system.Hardware;
import danger.text.span.CharacterSpan;

import java.util.Vector;

/**
 * Shows queued marquee alerts one at a time. mCurrentIndex is -1 when no alert is shown, otherwise
 * an index into mList.
 */
public class TitleBarNotifier extends Control
{
	MarqueeView 			mMarqueeView;
	Vector 					mList; // List of marquee alerts
	int						mCurrentIndex;
	static Font 			sFont;	
	private static int sMarqueeMaxWidth;

	static final int PADDING = 6;
	static final int LEFT_MARGIN = 12;
	static final int RIGHT_MARGIN = 6;
	static final int DISPLAY_INTERVAL = 4;
	static final int MARQUEE_TIMER = 200;
	int								mDelay;
	
	final static boolean _DEBUGLOOP = false;        	   

	static void debugLoop(String str)
    {
    }

	static void init()
	{
		// Must run before any instance is built, since the constructor sizes itself from this.
		// With a 16 px small icon this is the screen width minus 24.
		sMarqueeMaxWidth = Screen.getWidth() - (6 * Bundle.getSmallIconSize())  / 4;
		sFont = Font.findBoldSystemFont();
	}
	
	static void notifySystemFontChanged()
	{
		sFont = Font.findBoldSystemFont();
	}
						
	public TitleBarNotifier()
	{
		setSize(sMarqueeMaxWidth, TitleBar.getMaxHeight());
		setAcceptFocus(false);
		initialize();
	}
		
	void initialize()
	{
		mList = new Vector();
		
		mMarqueeView = new MarqueeView(this);
		mMarqueeView.setHeight(getHeight() - 2);

		mMarqueeView.initialize();
		addChild(mMarqueeView);
		mCurrentIndex = -1;
	}
	
	public boolean showingMarqueeAlert()
	{
		return mList.size() > 0;
	}
		
	void textChanged(MarqueeAlert marqueeAlert)
	{
		if (marqueeAlert == null)
		{
			return;
		}
	
		synchronized (NotificationManager.mNotifyLock)
		{	
			if ( mCurrentIndex < 0 || mCurrentIndex >= mList.size() )
				return;
			MarqueeAlert marqueeAlert2 = (MarqueeAlert) mList.elementAt(mCurrentIndex);
			if (marqueeAlert == marqueeAlert2)
				layout();
		}
	}
	
	void add(MarqueeAlert marqueeAlert)
	{
		if (marqueeAlert == null)
		{
			return;
		}
		
		synchronized (NotificationManager.mNotifyLock)
		{
			// The first alert clears mDelay so the next idle() advances to it at once instead of
			// waiting out an old interval.
			if (mList.size() == 0)
				resetTimer();
			mList.addElement(marqueeAlert);
		}
	}
	
	MarqueeAlert remove(MarqueeAlert marqueeAlert)
	{
		synchronized (NotificationManager.mNotifyLock)
		{
			for (int i=0; i<mList.size(); i++)
			{
					MarqueeAlert mkt = (MarqueeAlert) mList.elementAt(i);
					if (marqueeAlert == mkt)
					{		
						remove(i); //remove from active index
						return mkt;
					}
			}		
		}
		return null;
		
	}
	
	MarqueeAlert remove(int index)
	{
		synchronized (NotificationManager.mNotifyLock)
		{		
			MarqueeAlert marqueeAlert = (MarqueeAlert) mList.elementAt(index);
			mList.removeElementAt(index);
			// Keeps mCurrentIndex on the same alert when an earlier one is removed. Removing the
			// current alert leaves the index on the alert that slid into its place.
			if (mCurrentIndex > index)
				mCurrentIndex--;
			if (mList.size() == 0)
			{
				mCurrentIndex = -1;
				hide();
				invalidateFullScreenWindow();
			}
			return marqueeAlert;
		}
	}

	
	MarqueeAlert[] removeAll()
	{
		synchronized (NotificationManager.mNotifyLock)
		{
			synchronized (mList)
			{
				int listSize = mList.size();
				
				// An empty list gives null, not an empty array.
				if (listSize <= 0)
					return null;

				MarqueeAlert[] all = new MarqueeAlert[listSize];
			
				for (int i=0; i<listSize; i++)
					all[i] = (MarqueeAlert)mList.elementAt(i);
			
				mList.removeAllElements();
				mCurrentIndex = -1;
				hide();
				invalidateFullScreenWindow();
				return all;
			}
		}
	}
	
	void clearAll()
	{
		synchronized (NotificationManager.mNotifyLock)
		{		
			int listSize = mList.size();

			if (listSize <= 0)
				return;

			mList.removeAllElements();		
			mCurrentIndex = -1;
			hide();
			invalidateFullScreenWindow();
		}
	}
	
	void layout()
	{	
		if ( mCurrentIndex < 0 || mCurrentIndex >= mList.size() )
			return;
		
		// Worked example: 12 margin + 16 px icon + 6 padding gives a text offset of 34.
		int iconWidth = 0;		//left offset of the marquee text, past the icon if any
		int marqueeWidth = sMarqueeMaxWidth; //max marquee + icon width
			
		MarqueeAlert activeMarqueeAlert;
		{
			activeMarqueeAlert = (MarqueeAlert) mList.elementAt(mCurrentIndex);
			
			Bitmap icon = activeMarqueeAlert.getIcon();
			
			CharSequence text = activeMarqueeAlert.getTextSequence();
			if (text != null)
			{
				if (icon != null)
					iconWidth = LEFT_MARGIN + (icon.getWidth() + PADDING);
				else
					iconWidth = LEFT_MARGIN;

				int textWidth = CharacterSpan.Series.getWidth(sFont, text, 0, text.length());
				
				//remember textwidth for bounds calculations in MarqueeView
				activeMarqueeAlert.mTextWidth = textWidth;
				
				// With 100 px of text: 34 + 100 + 6 = 140, capped at sMarqueeMaxWidth. That leaves
				// the MarqueeView 140 - 34 - 6 = 100 px.
				int icontextWidth = iconWidth + (textWidth + RIGHT_MARGIN);
				
				//use the minimum of text width and marquee max width
				marqueeWidth = (icontextWidth < sMarqueeMaxWidth) ? icontextWidth : sMarqueeMaxWidth;
							
				mMarqueeView.setLeft(iconWidth);
				//right margin for the marqueeview text to abut
				mMarqueeView.setWidth(marqueeWidth - iconWidth - RIGHT_MARGIN);

				// Each newly laid-out alert starts unscrolled and holds still for 2 time units
				// before scrolling.
				mMarqueeView.mScrollPosition = 0;
				mMarqueeView.mDelay = Hardware.getAbsoluteTime() + 2;
				
				mMarqueeView.show();
			}
			else
			{
				mMarqueeView.setWidth(0);
				mMarqueeView.hide();
			}
			setWidth(marqueeWidth);
			// The notifier is right-aligned in its parent, so it grows leftward as the text gets
			// wider.
			setRight(getParentContainer().getWidth());
			show();
		}
	}
	
	void drawFrame(Pen pen, Rect bounds)
	{
		//adjust TN to top of menubar
		bounds.top--;
		bounds.bottom--;

		StyleManager.drawElement(Style.MARQUEE_BACKGROUND, pen, this, bounds);

		bounds.top++;
		bounds.bottom++;
		
		StyleManager.drawElement(Style.MARQUEE_FRAME, pen, this, bounds);		
	}
	
	public void paint(Pen pen)
	{
		try
		{
			//make sure you always drop out before doing anything, if no current index..
			if ( mCurrentIndex < 0 || mCurrentIndex >= mList.size() )
				return;			
			
			Rect bounds = getBounds();
			
			drawFrame(pen, bounds);
			
			// Released once drawFrame is done; bounds is not used after this.
			RectCache.release(bounds);
			//draw the active marquee icon here, but the textual description is in MarqueeView
			
			MarqueeAlert activeMarqueeAlert = (MarqueeAlert)mList.elementAt(mCurrentIndex);
			Bitmap icon = activeMarqueeAlert.getIcon();
			int dy = 0;
			if (icon != null)
			{
				int xoffset = LEFT_MARGIN;
				dy = ((getHeight() - icon.getHeight()) / 2) - 1;
				
				pen.drawBitmap(xoffset, dy, icon);
			}
			paintChildren(pen);
		}
		catch (Exception e)
		{
			//ignore this exception
		}			
	}

	void drawNotifier(Pen pen, Rect dest)
	{
		try
		{
			//make sure you always drop out before doing anything, if no current index..
			if ( mCurrentIndex < 0 || mCurrentIndex >= mList.size() )
				return;		

			drawFrame(pen, dest);

			MarqueeAlert activeMarqueeAlert = (MarqueeAlert)mList.elementAt(mCurrentIndex);
			Bitmap icon = activeMarqueeAlert.getIcon();
			int dy = 0;
			if (icon != null)
			{
				int xoffset = LEFT_MARGIN;
							
				dy = ((getHeight() - icon.getHeight()) / 2) -1;
			
				pen.drawBitmap(dest.left + xoffset, dy, icon);
				// The text area starts past the icon plus 8 px. Without an icon, the text gets the
				// whole rectangle.
				dest = new Rect(dest.left + icon.getWidth() + PADDING + 2, dest.top, dest.right, dest.bottom);
			}

			mMarqueeView.drawMessageExternal(pen, dest);
		}
		catch (Exception e)
		{
			//ignore this exception
		}
	}
	
	//call to update the offset
	int idle()
	{
		if (mList.size() == 0)
			return 0;
		
		// While the marquee text is still scrolling, the icon is not advanced, so an alert is not
		// cut off mid-scroll.
		boolean canAdvance = true;
		int delay = 0;
		if (isVisible() && mMarqueeView.isVisible())
		{
			delay = mMarqueeView.idle();
			if (delay > 0) //marquee is busy, don't advance icon or it'll look funky
				canAdvance = false;
		}

		int absTime = Hardware.getAbsoluteTime();

		if (canAdvance && (absTime > mDelay))
		{
			//skips to the next notifier icon
			advance();
		
			//set this to the interval you want to show the icon
			mDelay = absTime + DISPLAY_INTERVAL;
			delay = MARQUEE_TIMER;
		}
		if (delay > 0)
			invalidate();
		return delay;
	}
    
	private void invalidateFullScreenWindow()
    {
        // Check to see if the current active window is fullscreen, and if so
        // invalidate the window so the change in notifications is refected in
        // the goodbar.  Otherwise the goodbar would show an out of date icon
        // and text in a full screen app.
        Window activeWindow = Screen.getActiveAppWindow();
        if (activeWindow.isFullScreen() == true)
            activeWindow.invalidate();
    }

	public void invalidate()
	{
		// A full-screen app window is repainted too, so its copy of the notifier stays current.
		super.invalidate();
		invalidateFullScreenWindow();
	}

	void advance()
	{
		if (mList.size() == 0)
		{
			mCurrentIndex = -1;
			return;
		}
		
		//setup start of next
		if ( mCurrentIndex >= 0 && mCurrentIndex < mList.size() )
		{
			MarqueeAlert activeMarqueeAlert = (MarqueeAlert) mList.elementAt(mCurrentIndex);
			if (activeMarqueeAlert != null)
			{
				activeMarqueeAlert.advanceLoopIndex(1);				
				if (activeMarqueeAlert.hasExpired())
				{
					// remove(int) leaves the index on the next alert. Decrementing here cancels
					// the increment below, so that alert is not skipped.
					remove(mCurrentIndex);
					//decrement index
					mCurrentIndex--;
				}
			}
		}
		mCurrentIndex++;

		// Past the last alert, the notifier hides for one interval, then starts again at index 0.
		if (mCurrentIndex >= mList.size())
		{
			debugLoop("looped...");
			mCurrentIndex = -1;
			hide();
		}
		else
		{
			debugLoop("mCurrentIndex == " + mCurrentIndex);
			layout();
		}
		invalidateFullScreenWindow();
	}
	
	void resetTimer()
	{
		mDelay = 0;
	}
}
