/*
 * A static text box that takes focus and turns key, wheel and vertical-count events into line
 * scrolling, handing each event to its superclass whenever it cannot scroll. Scrolling in a
 * direction starts only once that edge of the box is visible in the window, so a tall box is first
 * brought into view by whatever handles the passed-on event. An optional super-focus mode keeps
 * the box focused but not scrolling, drawn with the focused background behind text in the plain
 * background color, until a widget-up event of type -2 toggles it. Vertical-count events report to
 * the attached scrollbar and are multiplied by its acceleration factor.
 */
package danger.ui;

import danger.app.Event;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 *  A StaticTextBox that takes focus and scrolls its text.
 */

public class ScrollingTextBox extends StaticTextBox
{
    public ScrollingTextBox()
    {
	this(null);
    }

    public ScrollingTextBox(String viewLabel)
    {
	super(viewLabel);
        setPartialFocusOK( true );
	setAcceptFocus( true );
    }

    ScrollingTextBox(String viewLabel,CharSequence s,Font f,int hJustification,int vJustification)
    {
	super(viewLabel,s,f,hJustification,vJustification);
        setPartialFocusOK( true );
	setAcceptFocus( true );
    }

    public int getTextColor()
    {
	// When focused but not super-focused, the text takes the plain background color, drawn over
	// the focused background that getTextBackgroundColor returns.
	if( isFocused() && canSuperFocus() && !isSuperFocused() )
	{
	    return( mStyle.getColor(Style.BACKGROUND_COLOR) );
	}
	else
	{
	    return( mStyle.getTextColor(isEnabled(), false) );
	}
    }

    public int getTextOutlineColor()
    {
	return mStyle.getTextOutlineColor(isEnabled(), false);
    }

    public int getBackgroundColor()
    {
	return mStyle.getColor( Style.BACKGROUND_COLOR );
    }

    public int getTextBackgroundColor()
    {
	if( isFocused() && canSuperFocus() && !isSuperFocused() )
	{
	    return( mStyle.getColor( Style.FOCUSED_BACKGROUND_COLOR ) );
	}
	else
	{
	    return( super.getTextBackgroundColor() );
	}
    }

    protected void drawContent(Pen p)
    {
	// The empty label appears when there is no text and the box is unfocused or waiting for super
	// focus. With no label set, nothing is drawn. The baseline sits at the top border plus the
	// font ascent.
	if ( (this.length() == 0) &&
		(!isFocused() || (canSuperFocus() && !isSuperFocused())) )
	{
	    CharSequence labelWhenEmpty = mLabelWhenEmpty;
	    if( labelWhenEmpty != null )
	    {
		Font f = mStyle.getLabelFont( isEnabled() );
		p.setFont(f);
		CharacterSpan.Series.drawText(p,
			    this.getLeftBorder(),
			    this.getTopBorder()+f.getAscent(),
			    labelWhenEmpty);
	    }
	}
	else
	{
	    super.drawContent(p);
	}
    }

    protected int getFocusPadding() { return 0; }

    public void setCanSuperFocus(boolean canSuperFocus)
    {
	mCanSuperFocus = canSuperFocus;
	invalidate();
    }

    public void setSuperFocused(boolean isSuperFocused)
    {
	mIsSuperFocused = isSuperFocused;
	invalidate();
    }

    public boolean canSuperFocus()
    {
	return mCanSuperFocus;
    }

    public boolean isSuperFocused()
    {
	return mIsSuperFocused;
    }

    boolean shouldDrawTextBackground()
    {
	if( super.shouldDrawTextBackground() ) return true;

	// A text background is also drawn whenever super focus is possible but off, whether or not the
	// box has focus.
	return mCanSuperFocus && !mIsSuperFocused;
    }

    public void takeFocus(boolean backward)
    {
	// Super focus is cleared first, so focus always arrives in the non-scrolling state. When super
	// focus is possible, the scroll position is left as it is.
	if( canSuperFocus() ) setSuperFocused( false );

	super.takeFocus(backward);

	if( canSuperFocus() ) return;

	if( backward )
	    setVerticalScroll(0);
	else
	{
	    // Scrolls to show the end of the text: text 300 high in a 100 area gives 200, and text 80
	    // high gives -20, which is clamped to 0.
	    int newY = getTextHeight()-getTextAreaHeight();
	    if( newY < 0 ) newY = 0;
	    setVerticalScroll(newY);
	}
    }

    public Rect getInterestingRect(Rect r)
    {
	// Starts from a zero-height line at the window's vertical middle, converts it to local
	// coordinates and clamps it into the box before finding the text line there. The result spans
	// that line plus vertical padding and is zero-width at the horizontal center. The caller's
	// rectangle is changed and returned.
	r.top     = r.bottom = (getWindow().getHeight()/2);
	windowToLocal(r);

	if( r.top < 0 ) r.top = 0;
	if( r.bottom > getHeight() ) r.top = getHeight();

	int lineNumber = getLineForVertical(r.top);

	r.top     = getLineTop(lineNumber) + getVerticalPadding();
	r.bottom  = getLineBottom(lineNumber) + getVerticalPadding();

	r.left = r.right = (getWidth()/2);

	return( r );
    }

    public boolean eventWidgetUp(int type,Event e)
    {
	if(!isOnScreen() || !mScrolling) return super.eventWidgetUp(type,e);

	// This is checked before the super-focus gate below, so the same event both enters and leaves
	// super focus.
	if( type == -2 && canSuperFocus() )
	{
	    setSuperFocused( !isSuperFocused() );
	    return true;
	}

	if( canSuperFocus() && !isSuperFocused() ) return super.eventWidgetUp(type,e);

	switch( type )
	{
	case -10:
	case -1:
	    return( handleUp( e.getWheelCount(), type, e ) );

	case -11:
	    if( e.modifierIsActive(2) )
	    {
		pageToHome();
		return true;
	    }
	    if( pageUp( e.getWheelCount() ) ) return true;
	    break;
	}

	return super.eventWidgetUp(type,e);
    }

    public boolean eventWidgetDown(int type,Event e)
    {
	if(!isOnScreen() || !mScrolling) return super.eventWidgetDown(type,e);

	if( canSuperFocus() && !isSuperFocused() ) return super.eventWidgetDown(type,e);

	switch( type )
	{
	case -6:
	    // With modifier 2, the jump to home or end also passes the event on, whereas the page
	    // events with the same modifier consume it.
	    if( e.modifierIsActive(2) )
	    {
		pageToHome();
		return( super.eventWidgetDown(type,e) );
	    }
	    return( handleUp(1, type, e) );

	case -8:
	    if( e.modifierIsActive(2) )
	    {
		pageToEnd();
		return( super.eventWidgetDown(type,e) );
	    }
	    return( handleDown(1, type, e) );

	case -10:
	case -1:
	    return( handleDown( e.getWheelCount(), type, e ) );

	case -12:
	    if( e.modifierIsActive(2) )
	    {
		pageToEnd();
		return true;
	    }
	    if( pageDown( e.getWheelCount() ) ) return true;
	    break;

	case -32:
	    // Positive counts scroll down and negative counts scroll up; 0 falls through to the
	    // superclass. The factor is read after the update, so an acceleration this event triggers
	    // already applies to it.
	    byte count = e.getVerticalCount();

	    Scrollbar sb = getAttachedScrollbar();
	    if (count > 0 ) 
	    {
		if (sb != null) 
		{
		    sb.updateScrollDown(count);
		    count *= sb.getAccelerationFactor();
		}
		return( handleDown( count, type, e ) );
	    }
	    else if( count < 0 )
	    {
		if (sb != null) 
		{
		    sb.updateScrollUp(count);
		    count *= sb.getAccelerationFactor();
		}
		return( handleUp( -count, type, e ) );
	    }
	    break;
	}

	return super.eventWidgetDown(type,e);
    }

    /**
     *  Scrolls the text down by count lines once the bottom of the box is on screen.
     *  Otherwise, or if nothing could scroll, the event is passed on.
     */

    private boolean handleDown(int count, int type, Event e)
    {
	// Succeeds if any scrollUp call returns true. A count of zero or less scrolls nothing and
	// passes the event on.
	if( !bottomOnScreen() ) return( super.eventWidgetDown(type,e) );

	boolean ok = false;
	for(int i=0; i<count; i++) if( scrollUp() ) ok = true;
	if( ok ) return true;

	return( super.eventWidgetDown(type,e) );
    }

    /**
     *  Scrolls the text up by count lines once the top of the box is on screen.
     *  Otherwise, or if nothing could scroll, the event is passed on.
     */

    private boolean handleUp(int count, int type, Event e)
    {
	// Same pattern as handleDown, using the top edge and scrollDown.
	if( !topOnScreen() ) return( super.eventWidgetUp(type,e) );

	boolean ok = false;
	for(int i=0; i<count; i++) if( scrollDown() ) ok = true;
	if( ok ) return true;

	return( super.eventWidgetUp(type,e) );
    }

    private boolean topOnScreen()
    {
	Rect windowBounds = getWindow().getBounds();
	windowToLocal(windowBounds);
	try
	{
	    // The top counts as on screen when the window's top, in local coordinates, lies at or
	    // above the top border. The finally block releases the rectangle after the comparison has
	    // been evaluated.
	    return( windowBounds.top <= getTopBorder() );
	}
	finally
	{
	    RectCache.release(windowBounds);
	}
    }

    private boolean bottomOnScreen()
    {
	Rect windowBounds = getWindow().getBounds();
	windowToLocal(windowBounds);
	try
	{
	    // The bottom counts as on screen when the window's bottom reaches at least the box height
	    // minus the bottom border.
	    return( windowBounds.bottom >= getHeight()-getBottomBorder() );
	}
	finally
	{
	    RectCache.release(windowBounds);
	}
    }

    public void setScrolling(boolean scrolling)
    {
	mScrolling = scrolling;
    }

    public boolean getScrolling()
    {
	return mScrolling;
    }

    public void setLabelWhenEmpty(CharSequence label)
    {
	mLabelWhenEmpty = StringUtils.stringOrSpannedString(label);
	invalidate();
    }

    public CharSequence getLabelWhenEmpty()
    {
	return mLabelWhenEmpty;
    }

    /**
     * True by default; when false, both widget handlers pass every event straight to the
     * superclass.
     */
    private boolean mScrolling = true;
    private boolean mCanSuperFocus, mIsSuperFocused;
    private CharSequence mLabelWhenEmpty;
}
