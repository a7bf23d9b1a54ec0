package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.Strings;

/**
 * Class to show a DialogWindow for modifying a date.
 * @see DialogWindow
 */
public class DateDialog extends DialogWindow
{
    /**
     * Create an instance of DateDialog.<br>
     * @param title The title for the DateDialog
     * @param listener The object to receive the <i>type</i> event when the dialog is closed.
     * @param type The event type which the <i>listener</i> will receive
     * when it is ready to pick up the <code>Date</code> object.
     */
    public DateDialog(String title, Listener listener, int type)
    {
        this(title, listener, type, null);
    }

    /**
     * Create an instance of DateDialog.<br>
     * @param title The title for the DateDialog
     * @param listener The object to receive the <i>type</i> event when the dialog is closed.
     * @param type The event type which the <i>listener</i> will receive
     * when it is ready to pick up the <code>Date</code> object.
     * @param initialDate The date to initially display.
     */
    public DateDialog(String title, Listener listener, int type, Date initialDate)
    {
        super(title);

        mListener = listener;
        mEventType = type;

        Rect contentRect = getContentRect();

        if (initialDate != null)
            initialDate = new Date(initialDate);
        else
            initialDate = new Date();

        // Create and add a DateTimeEditor to view the date.
        DateTimeEditor e = new DateTimeEditor(initialDate);
        mDateEditor = e;
        e.setPosition(contentRect.left + 16, contentRect.top + 8);
        addChild(e);
        e.show();

        // Create and add a DatePicker to choose a date.
        DatePicker p = new DatePicker(initialDate);
        mDatePicker = p;
        p.setEvent(this, -33368);
        int py = e.getTop();
        Layout.positionToRight(p, e, py, 3);
        p.setDynamicPosition(2, e, 3);
        addChild(p);
        p.show();

        addBottomFrameButton(Strings.get(SystemStrings.ID_DONE), -33367, 0, null, '\u0002');

        setFocusedChild(e);

        layout();
    }

    private void layout()
    {
        // pick a horizontal gap
        int gx = (GAP_HORIZONTAL * Screen.getWidth()) / SCREEN_DEFAULT_WIDTH;

        // pick a vertical gap
        int gy = (GAP_VERTICAL * Screen.getHeight()) / SCREEN_DEFAULT_HEIGHT;

        setBorders(gx, gy, gx, gy);
    }


    /**
     * Set the inclusive minimum date that this dialog will allow
     * the user to select.
     */
    public void setMinimumDate(Date date)
    {
        mDateEditor.min(date);
        mDatePicker.min(date);
    }

    /**
     * Set the inclusive maximum date that this dialog will allow
     * the user to select.
     */
    public void setMaximumDate(Date date)
    {
        mDateEditor.max(date);
        mDatePicker.max(date);
    }


    /**
     * Limit choosable dates to all those on and after
     * the Unix Epoch (as defined by the same standards as {@link danger.internal.Date Date}).
     */
    public final void limitToUnixEpoch()
    {
        mDateEditor.limitToUnixEpoch();
    }

    /**
     * Limit choosable dates to all those on and after
     * the Danger Epoch (as defined by the same standards as {@link danger.internal.Date Date}).
     */
    public final void limitToDangerEpoch()
    {
        mDateEditor.limitToDangerEpoch();
    }


    /**
    * @hidden
    * Handles date changes from the picker and the confirming button.
    */

    public boolean receiveEvent(Event evt)
    {
        switch (evt.type)
        {
            case -33368:
                updateDateDisplay((Date)evt.argument);
                return true;

            case -33367:
                if (mListener != null)
                {
                    sendEventToWindow(new Event(mListener, mEventType, 0, 0, mDateEditor.getDate()));
                    hide();
                    return true;
                }
                // Otherwise fall through to the default case.

            default:
                return super.receiveEvent(evt);
        }
    }

    private void updateDateDisplay(Date d)
    {
        Date date = mDateEditor.getDate();
        date.setYear(d.getYear());
        date.setDay(d.getDay());
        date.setMonth(d.getMonth());
        mDateEditor.setDate(date);
        mDatePicker.setDate(date);
    }

    // for private implementation:
    private Listener mListener;
    private int mEventType;

    private DateTimeEditor mDateEditor;
    private DatePicker mDatePicker;

    // local constants
    static final int GAP_HORIZONTAL = 42;
    static final int GAP_VERTICAL  = 6;

    // reference screen size the gaps are scaled from
    static final int SCREEN_DEFAULT_WIDTH = 240;
    static final int SCREEN_DEFAULT_HEIGHT = 160;
}
