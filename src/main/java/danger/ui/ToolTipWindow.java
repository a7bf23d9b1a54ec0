/*
 * Shows text in a rounded, partly transparent window near a given point, on behalf of a parent
 * window. The static showToolTip methods refuse unless the parent is the active window and no
 * system app window covers it, except when the parent is the QuickAccessWindow. The constructor
 * calls calcSize, which wraps the text, fits and shifts the window inside the screen margins and
 * places it. Once hidden, a window is marked with FLAG_HIDDEN and can never be shown again. Most
 * input hides the tip and is passed on to the parent, so the user's action still reaches the
 * window underneath.
 */
package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.system.QuickAccessWindow;
import danger.text.span.CharacterSpan;
import danger.util.LineBreaker;
import danger.util.StringUtils;

public final class ToolTipWindow extends DialogWindow
{

	public static ToolTipWindow showToolTip(MenuItem item, int left, int top,
											int maxLines, Window parent)
	{
		return showToolTip(item.getToolTip(), left, top, maxLines, parent);
	}

	public static ToolTipWindow showToolTip(CharSequence tip, int left, int top,
											int maxLines, Window parent)
	{
		return showToolTip(tip, left, top, maxLines, parent, 0);
	}

	public static ToolTipWindow showToolTip(CharSequence tip, int left,
											int top, int maxLines, Window parent, int flags)
	{
		// Don't allow showing if parent isn't active.
		if ((parent!=WindowManager.getActiveWindow())
			|| (WindowManager.sysAppWindowIsFrontWindow()
				&& (parent!=QuickAccessWindow.getInstance())))
			return null;

		ToolTipWindow twin = new ToolTipWindow(tip, left, top, parent, flags);

		// The constructor has already sized the tip with no line limit, so this only re-sizes when
		// the tip is taller than the limit allows.
		twin.setMaxLines(maxLines);

		twin.show(0, false);

		return twin;
	}

	private ToolTipWindow(CharSequence tip, int left, int top, Window parent, int flags)
	{
		mParent = parent;

		// receiveEvent hides the tip for one event type, so the tip goes away instead of staying
		// on screen.
		Application.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
		
		// coerce tip into an editable CharSequence
		mTip = StringUtils.stringOrSpannedString(tip);

		mTipLeft = left;
		mOrigTop = top;
		mFlags = flags;
		// mMaxLines is still 0 here, which calcSize treats as no limit on the number of lines.
		calcSize();
		// Hide ToolTips when Hardware Sleep Screen comes up
		setSleepScreenMessage("");
		setWindowStyle(1);
	}

	public static final int TIP_DELAY_MS		= 2000;

	public static final int FLAG_MOVABLE_LEFT	= 0x00000001;
	
	private static final int FLAG_HIDDEN		= 0x00010000;

	private CharSequence mTip;

	private int mTipWidth;

	private int mTipHeight;

	private int mTipLeft;

	private int mTipTop;

	private int mOrigTop;

	private int mMaxLines;

	private int mFlags;

	private Window mParent;

	private void setMaxLines(int max)
	{
		if (max == mMaxLines)
			return;
	
		mMaxLines = max;
		
		// Recalculate the size if the tip is taller than max lines allow.
		Font f = getFont();
		// Each line takes ascent plus descent, plus 10 pixels of padding, e.g. 2 lines with ascent
		// 10 and descent 3 gives 2*13+10 = 36.
		int maxHeight = max * (f.getAscent() + f.getDescent()) + 10;
		if (mTipHeight > maxHeight)
			calcSize();		
	}

	public boolean blocksChooser()
	{
		return false;
	}

    public void setSize(int w, int h)
    {
	// Only the size calcSize stored in mTipWidth and mTipHeight gets through; any other request is
	// ignored. The translucent region is rebuilt to cover the whole window.
	if (w != mTipWidth || h != mTipHeight)
	{
	    return;
	}
	removeTranslucentRegions();
	addTranslucentRegion(0,0,w,h);

	super.setSize(w, h);
    }
    public void setPosition(int left, int top)
    {
	// Like setSize, only the position calcSize stored is accepted.
	if (left != mTipLeft || top != mTipTop)
	{
	    return;
	}
	super.setPosition(left, top);
    }
    public void paint(Pen pen)
    {
		final int ROUNDRECT_RADIUS = 4;

		int colorBorder = mStyle.getColor(Style.TITLE_BAR_TEXT_OUTLINE_COLOR);
		// The fill uses alpha 224 out of 255, so the window underneath shows slightly through the
		// pill.
		pen.setColorAlpha(mStyle.getColor(Style.TITLE_BAR_PILL_COLOR), 224);
		pen.fillRoundRect(0, 0, mWidth, mHeight, ROUNDRECT_RADIUS, ROUNDRECT_RADIUS);

		pen.setColor(colorBorder);
		pen.drawRoundRect(0, 0, mWidth, mHeight, ROUNDRECT_RADIUS, ROUNDRECT_RADIUS);

		// Cuz tips are text-only
		pen.setColor(16777215);
		pen.setTextOutlineColor(colorBorder);

		// The text is wrapped at the window width less the insets, and each line is drawn 5 pixels
		// from the left edge.
		int width = getWidth() - 6 - 3;
		Font f = getFont();
		pen.setFont(f);
		CharSequence[] lines = LineBreaker.breakSequence(mTip, f, width);
		int y = f.getAscent() + 5;
		int left = 5;
		int count = lines.length;

		// When more lines wrap than mMaxLines allows, the last visible line gets "..." appended
		// and is truncated to fit the window width less 10.
		if (count > mMaxLines && mMaxLines > 0)
		{
		    lines[mMaxLines-1] =
			StringUtils.truncateSequence(lines[mMaxLines-1] + "...",
						     getWidth() - 10,
						     f,
						     2);
		    count = mMaxLines;
		}
		
		for (int i = 0; i < count; i++)
		{
		    CharacterSpan.Series.drawText(pen, left, y, lines[i]);
		    y += f.getAscent() + f.getDescent();
		}

    }

	public void show()
	{
		// show throws a UIException once the tip has been hidden.
		if ((mFlags&FLAG_HIDDEN)!=0)
			throw new UIException("Can't show a ToolTipWindow once it's been hidden");

		super.show();
	}

	protected void showInternal()
	{
		// If the tip was hidden before it was shown internally, it is hidden again instead of
		// appearing.
		if ((mFlags&FLAG_HIDDEN)==0)
			super.showInternal();
		else
			hide();
	}

	/**
		Hides this tip if it belongs to the given parent Window.
	 */

	final void hideIfParentWindow(Window w)
	{
		if (w==mParent)
			hide();
	}

	protected void onHide()
	{
		// Setting the flag here makes every later show or showInternal call refuse to display this
		// window.
		mFlags |= FLAG_HIDDEN;
		
		super.onHide();
	}

    public boolean wantsSendButton()
	{
		return mParent.wantsSendButton();
	}

	public boolean wantsEndButton()
	{
		return mParent.wantsEndButton();
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case	-64:
					hide();
					break;
		}

		return super.receiveEvent(e);
	}

	public boolean eventWidgetUp(int widget, Event e)
	{
		hide();
		
		// For this widget the parent gets a down event first, so that it
		// sees a complete down & up pair.
		if (widget == -2) {
			Event local = new Event(e);
			local.type = -8;
			mParent.eventWidgetDown (widget, local);
		}

		mParent.eventWidgetUp(widget, e);
		// Only this widget's up event is reported as unhandled; the tip is hidden for every widget
		// either way.
		if (widget == -9)
			return false;
		return true;
	}

    public boolean eventWidgetDown(int widget, Event e)
	{
		switch (widget)
		{
			// Only these widgets hide the tip and are forwarded; for any other widget the tip
			// stays up and the event is not handled.
			case -32:
			case -12:
			case -8:
			case -7:
			case -6:
			case -5:
				hide();
				mParent.eventWidgetDown(widget, e);
				 return true;
		}

		return false;
	}

    public boolean eventWidgetHeld(int widget, Event e)
	{
		hide();
		return mParent.eventWidgetHeld(widget, e);
	}

	public boolean eventKeyDown(char c, Event e)
	{
		hide();
		// The parent's result is ignored, so the tip's window always consumes the key.
		mParent.eventKeyDown(c, e);
		// always return true here
		return true;
	}

    public boolean eventShortcut(char c, Event e)
	{
		hide();
		return mParent.eventShortcut(c, e);
	}

	private void calcSize()
	{
		// The tip starts out as wide as the space from mTipLeft to 4 pixels from the right screen
		// edge, with 5 pixels of text inset on each side. E.g. screen 240, left 100 gives width
		// 136 and a wrap width of 126.
		mTipWidth = Screen.getWidth() - (2 * 2) - mTipLeft;
		Font f = getFont();
		int width = mTipWidth - (5 * 2);
		CharSequence[] lines = LineBreaker.breakSequence(mTip, f, width);
		int count = lines.length;

		if (mMaxLines != 0 && mMaxLines < count)
			count = mMaxLines;

		if (count == 1)
		{
			// A single-line tip shrinks to the text width plus 10; if it would run past the right
			// margin, it moves left to end there. E.g. text 200, left 100, screen 240: width 210,
			// 310 > 236, so left becomes 26.
			mTipWidth = (5 * 2)
				+ CharacterSpan.Series.getWidth(f, lines[0]);
			if (mTipLeft + mTipWidth > Screen.getWidth() - (2 * 2))
				mTipLeft = (Screen.getWidth() - ((2 * 2) + mTipWidth));
		}
		else
		{
			// Starting to run out of real estate, and this is a multi-line tip
			if ((mTipLeft * 5) >= (Screen.getWidth() * 4))
			{
				// When the tip starts at or beyond four-fifths of the screen width (192 of 240),
				// it is sized again from the left margin. If the text then fits on one line, that
				// is the height 800 compares with, and the tip is aligned to the right margin.
				mTipLeft = (2 * 2);
				calcSize();
				if (mTipHeight == f.getAscent() + f.getDescent() + 10)
				{
					mTipLeft = (Screen.getWidth() - ((2 * 2)
								+ mTipWidth));
					if (mTipLeft != (2 * 2))
						setLeft(mTipLeft);
					return;
				}
			}
				
			// Check to see if this tip should be moved left (based on flags).
			if (((mFlags & FLAG_MOVABLE_LEFT) != 0) && mTipLeft > (2 * 2))
			{	
				// Width of the whole tip text on a single line
				final int longestTip = CharacterSpan.Series.getWidth(f, mTip);

				// force a left shift by at least one pixel
				final int originalTipLeft = mTipLeft;

				// The tip moves left so the whole text would fit on one line before the right
				// margin, by at least one pixel and never past the left margin. Sizing again wraps
				// the text at the new width, then the left edge is set so the right edge sits at
				// the margin.
				mTipLeft = Screen.getWidth() - (2 * 2) - (5 * 2) - longestTip;

				if (mTipLeft >= originalTipLeft)		
					mTipLeft = originalTipLeft - 1 ;
				
				if (mTipLeft < (2 * 2))
					mTipLeft = (2 * 2);

				mTipWidth = Screen.getWidth() - (2 * 2) - mTipLeft;

				calcSize();

				mTipLeft = Screen.getWidth() - (2 * 2) - mTipWidth;

				if (mTipLeft != (2 * 2))
					setLeft(mTipLeft);

				return;
			}

			mTipWidth = 0;
			// Otherwise the width becomes the widest wrapped line plus 10.
			for (int i = 0; i < count; i ++)
			{
				int w = (5 * 2)
					+ CharacterSpan.Series.getWidth(f, lines[i]);
				if (w > mTipWidth)
					mTipWidth = w;
			}
		}

		// E.g. 3 lines with ascent 10 and descent 3 give a height of 3*13+10 = 49.
		mTipHeight = ((count * (f.getAscent() + f.getDescent())) + 10);

		mTipTop = mOrigTop;
		int cap = Screen.getHeight() - 2;
		// A tip that would reach past 2 pixels above the screen bottom moves up so its bottom sits
		// there.
		if (mTipTop + mTipHeight > cap)
			mTipTop = cap - mTipHeight;

		// Because the fields now hold these values, the setPosition and setSize overrides let
		// these calls through.
		setPosition(mTipLeft, mTipTop);
		setSize(mTipWidth, mTipHeight);
	}

	private static Font getFont()
	{
		// Sizing and painting both use this font, so the wrapping calcSize measures matches what
		// paint draws.
		return Font.findOutlineSystemFont();
	
	}
}
