package danger.ui;

import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Bitmaps;

/**
 * A widget for inputting a date.
 */
public class DatePicker extends Control
{
    /**
     * Constructs a DatePicker at the current date.
     */
    public DatePicker()
    {
        this(new Date());
    }

    /**
     * Constructs a DatePicker at the specified date.
     *
     * @param date the Date that the picker will display
     */
    public DatePicker(Date date)
    {
        mDate = date;
        mValue = -1; /* We don't really have a value. */

        Bitmap b = Bitmaps.get(BitmapIDs.ID_MONTH_ICON);
        
        int height = DateTimeEditor.getStandardHeight();
        // The width is the icon plus 7 pixels of padding plus the arrow. This must match
        // onSystemFontChangedInternal.
        int width = b.getWidth() + 7 + Style.getScrollArrowWidth();

        setSize(width, height);
    }

    public void onSystemFontChangedInternal(int direction)
    {
        /* Recalculate our minimum size. */
        Bitmap b = Bitmaps.get(BitmapIDs.ID_MONTH_ICON);
        
        int height = DateTimeEditor.getStandardHeight();
        int width = b.getWidth() + 7 + Style.getScrollArrowWidth();

        // The size is set before the superclass handles the font change.
        setSize(width, height);
        
        super.onSystemFontChangedInternal(direction);
    }
    
    /**
     * Sets a new date for the widget to display.
     *
     * @param date the Date that the picker will display
     */
    public void setDate(Date date)
    {
        // Only the reference is stored. A DatePickerWindow reads mDate when it is built.
        mDate = date;
    }
    
    /**
     * Set the inclusive minimum date that this picker will show.
     */
    public void min(Date date)
    {
        mMin = date;
    }
    
    /**
     * Set the inclusive maximum date that this picker will show.
     */
    public void max(Date date)
    {
        mMax = date;
    }


    /**
     * Handles a select.
     *
     * @hidden
     */
    final void handleSelect()
    {
        // An event type of 0 means no event was set, so nothing is sent.
        if ( mEventType != 0 )
        {
            sendEventToWindow( new Event( mEventListener, mEventType, 0, mEventData, mEventArg ) );
        }
    }

    /**
     * Draws the DatePicker into a <code>Pen</code>.
     *
     * @hidden
     * @param p the Pen to draw into
     */
    public void paint( Pen p )
    {
        Rect rect = getBounds();
        boolean wf = isFocused();
        boolean enabled = isEnabled();
        
        StyleManager.drawElement( 3, p, this, rect );
        
        Bitmap b = Bitmaps.get(BitmapIDs.ID_MONTH_ICON);
        int x = 3;
        int y = (getHeight() - b.getHeight()) / 2;
        p.drawBitmap(x, y, b);
        
        if (enabled) {
            rect.inset(2);
            // The arrow sits 2 pixels below the vertically centred icon.
            y += b.getHeight() + 2;
            Style.drawScrollDownArrowOnRight(p, 
                                             mStyle, rect.right, y,
                                             wf);
        }
        
        // The bounds rectangle goes back to RectCache.
        RectCache.release(rect);
    }


    /**
     * @hidden
     */
    public boolean eventWidgetUp( int numWidget, Event evt )
    {
        switch ( numWidget )
        {
            case -2:
                enterPicker();
                return true;
        }

        return super.eventWidgetUp( numWidget, evt );
    }

    public boolean eventKeyUp(char keyChar, Event evt)
    {
        if ( '\r' == keyChar )
        {
            enterPicker();
            return true;
        }

        return false;
    }

    //-----------------------------------------------------------------
    // Method: enterPicker()
    // Purpose: Enter a date and fill in the fields.
    //-----------------------------------------------------------------
    public final void enterPicker()
    {
        // Only one popup at a time. exitPicker clears this field, which lets the next open go
        // ahead.
        if ( null != mOpenWindow )
        {
            // window already open; bail.
            return;
        }
        
        DatePickerWindow w = new DatePickerWindow(this, 
                                                  mMin, mMax);
        mOpenWindow = w;

        // Child Window: Set position...
        Rect r = getBounds();
        // Places the popup 20 pixels right of and 5 pixels above the picker, then converts it to
        // screen coordinates.
        r.translate(20, -5);
        r = localToGlobal(r);
        w.setPosition(r.left, r.top);
        RectCache.release(r);
        
        // Move the window into the visible screen bounds.
        Rect wr = w.getFrame();
        Rect sr = mWindow.getFrame();
        int x = 0;
        int y = 0;
        boolean setOrigin = false;
        // Pulls the popup back inside the owning window's frame when it reaches the bottom or
        // right edge. The right edge keeps 2 extra pixels, so wr.right 250 and sr.right 240 give x
        // = -12.
        if (wr.bottom >= sr.bottom) {
            y = sr.bottom - wr.bottom;
            setOrigin = true;
        }
        if (wr.right >= sr.right) {
            x = sr.right - (wr.right + 2);
            setOrigin = true;
        }
        if (setOrigin) {
            w.setPosition(wr.left + x, wr.top + y);
        }
        // Open the window...
        w.show();

        RectCache.release(wr);
        RectCache.release(sr);
    } // end enterPicker();

    final void exitPicker()
    {
        if (mOpenWindow != null) {
            mOpenWindow.hide(); // May have been autohidden.
        }
        // Cleared even when the popup has already hidden itself, so a later enterPicker can open a
        // new one.
        mOpenWindow = null;
        mWindow.invalidate();
    }

    private DatePickerWindow mOpenWindow;
    Date mDate;
    private Date mMin;
    private Date mMax;
}
