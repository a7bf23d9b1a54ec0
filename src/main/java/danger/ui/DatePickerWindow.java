package danger.ui;

import danger.app.Event;
import danger.internal.Date;

public class DatePickerWindow extends Window
{
    public DatePickerWindow(DatePicker p, Date min, Date max)
    {
    	synchronized (DatePickerWindow.class)
    	{
	    	if (sTitleFont == null) {
	    		notifySystemFontChanged();
	    	}
    	}

    	mPicker = p;

        // Create and add date view.
        Date initialDate = mPicker.mDate;
        DatePickerView v = new DatePickerView(initialDate.getMonth(), initialDate.getYear());
        v.min(min);
        v.max(max);
        v.setTitle(initialDate.getMonthString().toUpperCase() + " " + initialDate.getYear());
        v.setEvent(this, EVENT_PICK_DAY);
        v.setSize((sWeekDayFont.getWidth("222") * 5) + (sWeekEndFont.getWidth("222") * 2) - 3, 
        			(sWeekEndFont.getAscent() + sWeekEndFont.getDescent()) * 7);

        v.setPosition(0, 0);
        addChild(v);
        v.show();

        setSize(v.getWidth() + 1, v.getHeight() + 1);

        setFocusedChild(v);
        v.takeSuperFocus();
        v.mFocusDay = initialDate.getDay();
        
        autoHideIfIdle(true); // we will auto hide ourselves
    }


    /**
    * Paints the menu frame and the children.
    * @hidden
    */
    public void paint( Pen p )
    {
        drawOpenMenuFrame(p);
        paintChildren( p );

    }

    public void drawOpenMenuFrame(Pen p)
    {
        StyleManager.drawElement( 23, p, this, new Rect( 0, 0, getWidth(), getHeight() ) );
    }


    /**
        Receive an event.

        <p>Since we added ourselves as the listener for the events from the
        DatePickerView, we end up getting its pick event here.
    */
    public boolean receiveEvent(Event evt)
    {
        if( evt.type == EVENT_PICK_DAY )
        {
        	mPicker.mEventArg = evt.argument;
        	mPicker.handleSelect();
            mPicker.exitPicker();
            invalidate();
            return true;
        }
        else
        {
            return super.receiveEvent(evt);
        }
    }


    //-----------------------------------------------------------------
    /**
     * Hides the window on exit or cancel widgets.
     *
     * @hidden
     */
    public boolean eventWidgetUp( int numWidget, Event evt )
    {
        switch( numWidget )
        {
            case -20:
            case -4:
            case -3:
                autoHide();
                return true;
        }
        return super.eventWidgetUp(numWidget, evt);
    }


    //-----------------------------------------------------------------
    /**
     * @hidden
     */
    public boolean eventWidgetDown( int down, Event evt )
    {
        if ( down == -9 )
        {
            mPicker.exitPicker();
            invalidate();
            return false;
        }

        return super.eventWidgetDown( down, evt );
    }


    protected void onShortcutConsumed(char key, boolean consumed)
    {
        switch(key) {
            case '\u0003':
            case '\u0004':
                return;
            default:
                super.onShortcutConsumed(key, consumed);
                break;
        }
    }


    /**
     * Inform the edit that an select has occured.
     */
    public void select()
    {
        mPicker.exitPicker();
        mPicker.handleSelect();
    }

    protected void autoHide()
    {
        mPicker.exitPicker();
        invalidate();
    }
    
    /**
     * @hidden
     */
    static void notifySystemFontChanged()
    {
        sTitleFont = Font.findBoldSystemFont();
        sWeekDayFont = Font.findSystemFont();
        sWeekEndFont = Font.findBoldSystemFont();
    }
    
    private static final int EVENT_PICK_DAY = -1234;
        // private data

    private DatePicker mPicker;
    
    //Fonts
    static Font sTitleFont;
    static Font sWeekDayFont;
    static Font sWeekEndFont;
};
