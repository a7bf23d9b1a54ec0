package danger.ui;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.system.Hardware;
import danger.system.Strings;
import danger.util.LocaleUtils;
import danger.util.StringUtils;

import java.util.TimeZone;
import java.util.Vector;

/**
 * A single editable date/time field, formatted according to a format
 * string passed in.  To create a DateTimeEditor, create one of the
 * four basic format types as defined by the FORMAT_ constants,
 * or create a format string according to the following codes:
 *
 * <ul>
 * <li>M: month. If one or two M's are used, months are displayed
 *        as numbers (1-12). If three M's are used, months are
 *        displayed with the short month name. If four or more M's
 *        are used, months are displayed as full names.
 *
 * <li>d: day of the month, displayed as a number.
 *
 * <li>y: year. If one or two y's are used, the field is sized for two
 *        digits; with more y's it is sized for four digits. The year
 *        itself is always displayed in full.
 *
 * <li>a: AM/PM marker. The locale's AM or PM string is displayed,
 *        depending on the time of day.
 *
 * <li>h: hour in 12-hour format (1-12).
 *
 * <li>H: hour in 24-hour format (0-23).
 *
 * <li>K: hour in 12-hour format, starting at zero (0-11).
 *
 * <li>m: minutes, always displayed with two digits.
 * </ul>
 *
 * <p>Any other characters appearing in the format string will simply be
 * printed into the resulting string. This allows formats which are
 * more complex than simple time and data listing.  Any two single
 * quotes in a row ("\'\'") will result in a single quote being
 * displayed. Any other grouping of characters that begin and end with
 * a single quote will show up in the resulting string without the
 * quotes involved.
 *
 * <p>If the time or date in the field has not been initialized (via
 * setDate()), a single field will be shown in place of the various
 * sections of the date, allowing the user to initialize the field.
 * Its text depends on whether the format string appears to show a
 * date or just a time.
 *
 * <p>There are several ways to set the date in a DateTimeEditor, but
 * the cleanest way to use a DateTimeEditor is with a Date object. By
 * passing a Date object in to the constructor or in a call to
 * setDate(Date), the DateTimeEditor will pick up the time zone in the
 * Date object, along with the time.
 */
public class DateTimeEditor extends Control {

    /**
     * Sets the height of the DateTimeEditor to the height of the font.
     * Typically called whenever the system font changes.
     */
    static void notifySystemFontChanged() {
        Font f = Style.getSystemStyle().getLabelFont(true);
        sStandardHeight = f.getAscent() + f.getDescent() + 6;
    }

    /**
     * Returns the height of the DateTimeEditor.
     */
    static int getStandardHeight() {
        return sStandardHeight;
    }

    /**
     * Create an editor for displaying the current date in the default
     * time zone. Equivalent to <code>DateTimeEditor(new Date())</code>.
     */
    public DateTimeEditor() {
        this(new Date());
    }

    /**
     * Create an editor for displaying the given date. Equivalent to
     * <code>DateTimeEditor(date, FORMAT_DATE_MEDIUM)</code>.
     *
     * @param date  Initial editor value
     */
    public DateTimeEditor(Date date) {
        this(date, FORMAT_DATE_MEDIUM);
    }

    /**
     * Create an editor for displaying the given date.  When created this
     * way, the DateTimeEditor's TimeZone will be set to that of the
     * TimeZone passed in.
     *
     * @param date Initial editor value.
     * @param tz Time zone for units
     */
    public DateTimeEditor(java.util.Date date, TimeZone tz) {
        init();
        setFormat(FORMAT_DATE_MEDIUM);
        setDate(date, tz);
    }

    /**
     * Create an editor for displaying a given date in a given format.
     *
     * @param date      Initial editor value
     * @param format    One of the FORMAT_ constants defined in DateTimeEditor
     */
    public DateTimeEditor(Date date, int format) {
        init();
        setFormat(format);
        setDate(date);
    }


    /**
     * Create an editor for displaying a given date in the given format.
     *
     * @param date      Initial editor value
     * @param format    Format to use in string, according to
     *                  patterns described in the class header.
     */
    public DateTimeEditor(Date date, String format) {
        init();
        setFormat(format);
        setDate(date);
    }

    /**
     * This method is called when the user changes the system font.
     *
     * @param flags The set of changed font flags.
     */
    public void onSystemFontChangedInternal(int flags) {
        layout(true);
        update();
        super.onSystemFontChangedInternal(flags);
    }

    private void init() {
        setAcceptFocus(true);
        setHasBorder(true);
        setHeight(sStandardHeight);
    }

    /**
     * Sets the date of the DateTimeEditor.
     *
     * @param date  The desired date. This must be at least
     *              the minimum date, if set, and no greater than
     *              the maximum date, if set.
     * @param tz TimeZone to set this date to.  This must not be null.
     */
    public void setDate(java.util.Date date, TimeZone tz) {
        setDate(date != null ? dangerDateFromJavaDate(date, tz) : null);
    }

    /**
     * Sets the date of the DateTimeEditor.
     *
     * @param date  The desired date. This must be at least
     *              the minimum date, if set, and no greater than
     *              the maximum date, if set.
     */
    public void setDate(Date date) {
        // Dates outside the limits are ignored silently rather than clamped. This dereferences
        // date, so passing null while a limit is set throws an exception.
        if (mMinDate != null) {
            if (date.compareTo(mMinDate) < 0) {
                return;
            }

            // This reads the current date's time zone, so it needs mDate to be non-null whenever a
            // limit is set.
            mMinDate.setTimeZone(mDate.getTimeZone());
        }

        if (mMaxDate != null) {
            if (date.compareTo(mMaxDate) > 0) {
                return;
            }

            mMaxDate.setTimeZone(mDate.getTimeZone());
        }

        // The children are rebuilt only when switching between the placeholder and the real
        // fields, because the placeholder uses a different set of views.
        boolean layoutNeeded = (date == null) != mNoValue;

        mDate = date;
        // Through layoutChildren, this decides whether the next layout builds the placeholder
        // field or the per-unit fields.
        mNoValue = mDate == null;

        if (layoutNeeded) {
            layout(true);
        }

        update();
    }

    /**
     * Sets the format of the DateTimeEditor to one of the predefined formats.
     *
     * @param format    A FORMAT_ constant defined by the class.
     */
    public void setFormat(int format) {
        switch (format) {
        case FORMAT_DATE_SHORT:
            setFormat(Strings.get(LocaleResources.ID_DATE_EDITOR_FORMAT_SHORT));
            break;
        case FORMAT_DATE_MEDIUM:
            setFormat(Strings.get(LocaleResources.ID_DATE_EDITOR_FORMAT_MEDIUM));
            break;
        case FORMAT_DATE_LONG:
            setFormat(Strings.get(LocaleResources.ID_DATE_EDITOR_FORMAT_LONG));
            break;
        case FORMAT_TIME_LONG:
            setFormat(LocaleUtils.getShortTimeFormat());
            break;
        }

        // This stays true only for FORMAT_TIME_LONG, so the -68 handler reapplies the locale's
        // time format when it changes. Registration happens at most once per editor.
        mFormatTimeLong = format == FORMAT_TIME_LONG;
        if (mFormatTimeLong && !mRegisteredForFormatChange) {
            // listen for time format changes
            Application.registerForEvent(this, EventType.EVENT_TIME_FORMAT_CHANGED);
            mRegisteredForFormatChange = true;
        }
   }

    /**
     * Sets the format of the DateTimeEditor to a custom format
     * string as described in the class header.
     *
     * @param format    Format to use in string, according to
     *                  patterns described in the class header.
     */
    public void setFormat(String format) {
        mFormat = format;

        // layout(true) rebuilds the children enabled, so a disabled editor has to be disabled
        // again afterward.
        boolean disable = !isEnabled();

        // We need to call layout before calling update because the children
        // might not exist yet
        layout(true);
        update();

        if(disable) {
            disable();
        }
    }

    private boolean isDateEditor() {
        for(int i = 0, length = mFormat.length(); i < length; i++) {
            switch(mFormat.charAt(i)) {
            case 'M':
            case 'y':
            case 'd':
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the date currently displayed on the DateTimeEditor.
     *
     * @return The date, which is a new object that the caller can alter
     *  (i.e., if you change the date you pass back to setDate, it won't
     *  affect whatever date you passed in... <tt>getDate()</tt> always returns
     *  a new object).
     */
    public Date getDate() {
        // If there's a pending alarm for the text field, dismiss
        // the alarm and update the field right away - otherwise,
        // the user might be surprised to get the default value back
        // if they already started entering the year and then query
        // for the date before the time out period expires.
        if (mKeyInputAlarm != null) {
            // The pending alarm is settled now so that a partly typed day or year is applied
            // before the value is returned.
            mKeyInputAlarm.deactivate();
            handleKeyInputAlarm();
        }

        return mDate == null ? null : new Date(mDate);
    }

    /**
     * Returns the date currently displayed on the DateTimeEditor.
     *
     * @return The date.
     */
    public java.util.Date getJavaDate() {
        // getUnixTimeGMT is in seconds, and java.util.Date takes milliseconds. The cast to long
        // before multiplying prevents int overflow.
        return mDate == null ? null : new java.util.Date((long)mDate.getUnixTimeGMT() * 1000L);
    }

    private void enforceLimitsAndUpdate() {
        enforceMinLimit();
        enforceMaxLimit();
        update();
    }

    /**
     * Updates the fonts of the DateTimeEditor's children to match
     * its enabled state.
     *
     * @see View#enable
     * @see View#disable
     */
    protected void onEnabledStateChanged() {
        super.onEnabledStateChanged();
        if (mViews != null) {
            for (int i = 0; i < mViews.length; i++) {
                mViews[i].setFont(mStyle.getLabelFont(isEnabled()));
            }
        }
    }

    private void layout() {
        layout(false);
    }

    private void layout(boolean rebuild) {
        // The editor's width is the x reached by the last child plus the border margin. setSize
        // then forces the height to sStandardHeight anyway.
        setSize(STD_WIDTH + layoutChildren(rebuild) - 1, sStandardHeight, false, false);
    }

    private int layoutChildren(boolean rebuild) {
        int width = getWidth();

        if (rebuild) {
            removeAllChildren();
            mViews = null;
            mViewTypes = null;
        }

        if (mNoValue) {
            return layoutWithNoValue(width);
        }

        Font font = mStyle.getLabelFont(true);
        int x = 3;
        Vector views = new Vector();
        Vector viewTypes = new Vector();
        Vector viewCounts = new Vector();

        // This is set again for each layout; only full month names change width and need their
        // neighbours shifted after each update.
        mReflowAfterChange = false;

        for (int i = 0; i < mFormat.length(); ) {
            int numChars = 1;
            char fmt = mFormat.charAt(i);
            StaticText t;
            boolean acceptFocus = true;

            // A run of identical letters forms one field, and its length chooses the variant, so
            // "MMM" is one short-month field.
            while ((i + numChars < mFormat.length()) && (mFormat.charAt(i + numChars) == fmt)) {
                numChars++;
            }
            i += numChars;

            switch (fmt) {
            case 'M':
                // Each field is sized to the widest value it can show, so later updates never need
                // a relayout unless names are used.
                t = new StaticText(longestMonth(numChars, font), font);
                t.setEvent(this, EVENT_SHOW_MONTH_PICKER);
                if (numChars >= 4) {
                    mReflowAfterChange = true;
                }
                else if (numChars < 3) {
                    t.setAlignment(1);
                }
                break;

            case 'y':
                if (numChars <= 2) {
                    t = new StaticText("00", font);  // width of two digits
                }
                else {
                    t = new StaticText("0000", font); // assume 4 zeros fit in field
                }

                t.setEvent(this, EVENT_SHOW_YEAR_PICKER);
                break;

            case 'a':
                t = new StaticText(longestAMPM(font), font);
                t.setEvent(this, EVENT_SHOW_AMPM_PICKER);
                break;

            case 'd':
                t = new StaticText("00", font);  // width of two letters to fit 00 through 31
                t.setEvent(this, EVENT_SHOW_DAY_PICKER);
                t.setAlignment(1);
                break;

            case 'h':
                t = new StaticText("10", font);  // width of two letters to fit 01 through 12
                t.setEvent(this, EVENT_SHOW_HOUR_PICKER);
                t.setAlignment(1);
                break;

            case 'K':
                t = new StaticText("10", font);  // width of two letters to fit 00 through 11
                t.setEvent(this, EVENT_SHOW_HOUR_PICKER);
                t.setAlignment(1);
                break;

            case 'H':
                t = new StaticText("20", font);  // width of two letters to fit 00 through 23
                t.setEvent(this, EVENT_SHOW_HOUR_PICKER);
                t.setAlignment(1);
                break;

            case 'm':
                t = new StaticText("00", font);  // width of two letters to fit 00 through 59
                t.setEvent(this, EVENT_SHOW_MINUTE_PICKER);
                break;

            // A single quote starts a literal that runs to the closing quote, with "''" inside it
            // standing for one quote. Exactly two quotes as a run produce one quote character.
            case '\'':
                if (numChars != 2) {
                    int nc = 0;
                    int end = mFormat.length();
                    int begin = i - numChars;

                    // The first pass counts the output characters so the array can be sized
                    // exactly. The second pass copies them using the same rules.
                    for (int j = begin + 1; j < mFormat.length(); j++) {
                        char c = mFormat.charAt(j);

                        if (c == '\'') {
                            ++j;

                            if (j >= mFormat.length() || mFormat.charAt(j) != '\'') {
                                end = j;
                                break;
                            }
                        }

                        ++nc;
                    }

                    char[] data = new char[nc];
                    int k = 0;
                    for (int j = begin + 1; j < mFormat.length(); j++) {
                        char c = mFormat.charAt(j);

                        if (c == '\'') {
                            ++j;

                            if (j >= mFormat.length() || mFormat.charAt(j) != '\'') {
                                end = j;
                                break;
                            }

                            c = '\'';
                        }

                        data[k] = c;
                        k++;
                    }

                    String fmt1 = new String(data);
                    t = new StaticText(fmt1, font);
                    // Parsing resumes just after the closing quote. With no closing quote, the
                    // literal runs to the end of the format.
                    i = end;
                }
                else {
                    t = new StaticText(mFormat.substring(i - 1, i), font);
                }

                acceptFocus = false;
                break;

            default:
                t = new StaticText(mFormat.substring(i - numChars, i), font);
                acceptFocus = false;
                break;
            }

            views.addElement(t);
            // mViewTypes, mViewCounts and mViews share indices, and every lookup by field type
            // depends on that.
            viewTypes.addElement(new Integer(fmt));
            viewCounts.addElement(new Integer(numChars));

            t.setAcceptFocus(acceptFocus);

            // This resizes the editor rather than the child, using the width of the last
            // left-aligned focusable field.
            if (acceptFocus && t.getAlignment() != 1) {
                setWidth(t.getWidth() - 1);
            }
            // This keeps each child at the width of its sample text, so the later setText calls in
            // update do not resize it.
            t.mExplicitWidth = true;
            t.setPosition(x, 3);
            addChild(t);
            t.show();

            x += t.getWidth();
        }

        mViews = new StaticText[views.size()];

        boolean state = isEnabled();

        for (int i = 0; i < views.size(); i++) {
            mViews[i] = (StaticText)views.elementAt(i);
            mViews[i].setFont(mStyle.getLabelFont(state));
            mViews[i].setEnabled(state);
        }

        mViewTypes = new int[viewTypes.size()];

        for (int i = 0; i < viewTypes.size(); i++) {
            mViewTypes[i] = ((Integer)viewTypes.elementAt(i)).intValue();
        }

        mViewCounts = new int[viewCounts.size()];

        for (int i = 0; i < viewCounts.size(); i++) {
            mViewCounts[i] = ((Integer)viewCounts.elementAt(i)).intValue();
        }

        // The old focused child was just removed, so focus is moved to the new first field.
        if (rebuild && isFocused()) {
            setFocusToFirstDescendant();
        }

        return x;
    }

    private int layoutWithNoValue(int width) {
        String text;

        // Take away STD_WIDTH - 1 so we can see the focus.

        width -= STD_WIDTH - 1;

        if(isDateEditor()) {
            text = Strings.get(SystemStrings.ID_DATE_TIME_EDITOR_NO_DATE);
        }
        else {
            text = Strings.get(SystemStrings.ID_DATE_TIME_EDITOR_NO_TIME);
        }

        StaticText t = new StaticText(text);

        t.setAlignment(2);
        t.setFont(mStyle.getLabelFont(isEnabled()));
        t.setEvent(this, EVENT_SET_DATE);
        t.setAcceptFocus(true);

        t.setPosition(3, 3);
        t.setWidth(width - 2);

        addChild(t);
        t.show();

        mViews = new StaticText[1];
        mViews[0] = t;

        mViewTypes = new int[1];
        // This is a marker that no field case matches. mViewCounts is left as it was.
        mViewTypes[0] = 'Q';        // not used

        return width;
    }

    private String longestMonth(int len, Font font) {
        String last = "";

        for (int i = 0; i < 12; i++) {
            String candidate;

            if (len >= 4) {
                candidate = Date.getMonthString(i+1);
            }
            else if (len == 3) {
                candidate = Date.getShortMonthString(i+1);
            }
            else {
                candidate = String.valueOf(i+1);
            }

            // The result is the widest name in this font, not the longest string. Ties keep the
            // earlier month.
            if (font.getWidth(candidate) > font.getWidth(last)) {
                last = candidate;
            }
        }

        return last;
    }

    private String longestAMPM(Font font) {
        String last = "";

        String []s = LocaleUtils.getAMPM();
        for (int i = 0; i < 2; i++) {
            if (font.getWidth(s[i]) > font.getWidth(last)) {
                last = s[i];
            }
        }

        return last;
    }

    private void reflowDateLayout(int numChars) {
        reflowDateLayout();
    }

    private void reflowDateLayout() {
        // Each field is placed right after the previous one, because full month names change
        // width.
        for (int i = 1; i < mViews.length; i++) {
            mViews[i].setLeft(mViews[i-1].getRight());
        }
        invalidate();
    }

    private void update() {
        if (mDate == null) {
            return;
        }

        for (int i = 0; i < mViews.length; i++) {
            switch (mViewTypes[i]) {
            case 'M':
                String data;
                boolean bold = true;

                if (mViewCounts[i] >= 4) {
                    data = mDate.getMonthString();
                }
                else if (mViewCounts[i] == 3) {
                    data = mDate.getShortMonthString();
                }
                else {
                    data = String.valueOf(mDate.getMonth());
                    bold = false;
                }
                // Month names are drawn with flag 16 and numeric months without it. That flag is
                // also what the bold variable controls.
                mViews[i].setText(data, bold ? 16 : 0);
                break;

            case 'y':
                mViews[i].setText(String.valueOf(mDate.getYear()));
                break;

            case 'a':
                mViews[i].setText(mDate.getAMPMString());
                break;

            case 'd':
                mViews[i].setText(String.valueOf(mDate.getDay()));
                break;

            case 'h':
                {
                    // In 12-hour display, midnight and noon show as 12 rather than 0.
                    int h = mDate.getHours() % 12;
                    if (h == 0) {
                        mViews[i].setText("12");
                    }
                    else {
                        mViews[i].setText(String.valueOf(h));
                    }
                    break;
                }

            case 'K':
                mViews[i].setText(String.valueOf(mDate.getHours() % 12));
                break;

            case 'H':
                mViews[i].setText(String.valueOf(mDate.getHours()));
                break;

            case 'm':
                int m = mDate.getMinutes();
                if (m < 10) {
                    mViews[i].setText("0" + m);
                }
                else {
                    mViews[i].setText(String.valueOf(m));
                }
                break;
            }
        }

        if (mReflowAfterChange) {
            reflowDateLayout();
        }
    }

    /**
     * Sets the DateTimeEditor's size.
     *
     * @see View#setSize
     */
    public void setSize(int width, int height) {
        // The height is always the standard height, whatever the caller asks for.
        super.setSize(width, sStandardHeight);
    }

    /**
     * Handles an event; if it's not handled here, it is delegated
     * to the superclass.
     *
     * @see View#receiveEvent
     */
    public boolean receiveEvent(Event e) {
        boolean updateNeeded = false;

        switch (e.type) {
        case EVENT_SET_DATE:
            // The placeholder becomes the current date. The first real field then gets focus and
            // opens its picker at once.
            setDate(new Date());
            setFocusedChild(mViews[0], 3);
            sendEvent(mViews[0].getEvent());
            return true;  // no need to call enforceLimitsAndUpdate()

        case EVENT_HOUR_24HR_PICKED:
            mDate.setHours(e.data);
            updateNeeded = true;
            break;

        case EVENT_AMPM_PICKED:
            {
                // Data 0 is the first picker entry, which is AM. Changing between AM and PM shifts
                // the hour by 12.
                boolean am = e.data == 0;
                if (mDate.getHours() < 12) {
                    if (!am) {
                        mDate.addHours(12);
                    }
                }
                else if (am) {
                    mDate.addHours(-12);
                }

                updateNeeded = true;
                break;
            }

        case EVENT_MINUTE_PICKED:
            mDate.setMinutes(e.data);
            updateNeeded = true;
            break;

        case EVENT_HOUR_12HR_PICKED:
            {
                int hr12 = e.data;
                int hr24 = mDate.getHours();
                // The 12-hour value keeps the current half of the day. 12 maps to 0 in the
                // morning, and 1 to 11 map to 13 to 23 in the afternoon.
                if (hr24 < 12) {
                    if (hr12 == 12) {
                        hr12 = 0;
                    }
                }
                else {
                    if (hr12 < 12) {
                        hr12 += 12;
                    }
                }

                mDate.setHours(hr12);
                updateNeeded = true;
                break;
            }

        case EVENT_YEAR_PICKED:
            handleYearChange(e.data);
            handleMoveFocus(e.what);
            return true;

        case EVENT_DAY_PICKED:
            handleDayChange(e.data);
            handleMoveFocus(e.what);
            return true;

        case EVENT_MONTH_PICKED:
            // The month picker returns a 0-based index, while dates use months 1 to 12.
            handleMonthChange(e.data+1);
            handleMoveFocus(e.what);
            return true;

        case EVENT_SHOW_AMPM_PICKER:
            showAMPMPicker();
            return true;

        case EVENT_SHOW_MINUTE_PICKER:
            showMinutePicker();
            return true;

        case EVENT_SHOW_HOUR_PICKER:
            showHourPicker();
            return true;

        case EVENT_SHOW_YEAR_PICKER:
            showYearPicker();
            return true;

        case EVENT_SHOW_DAY_PICKER:
            showDayPicker();
            return true;

        case EVENT_SHOW_MONTH_PICKER:
            showMonthPicker();
            return true;

        case EventType.EVENT_TIME_FORMAT_CHANGED: // time format changed
            if (mFormatTimeLong) {
                // Automaticaly update mFormat
                setFormat(FORMAT_TIME_LONG);
            }
            return true;

        case EventType.EVENT_ALARM: // key input alarm expired
            handleKeyInputAlarm();
            break;
        }

        if (updateNeeded) {
            enforceLimitsAndUpdate();
            sendEvent();
            handleMoveFocus(e.what);
            return true;
        }

        return super.receiveEvent(e);
    }

    private void handleMoveFocus(int direction) {
        switch (direction) {
        case 0: // move forward
            if (getFocusedChild() != getRightMostChild() && mWindow != null) {
                hidePicker();
                mWindow.moveFocus(0);
            }
            break;
        case 1: // move forward and open the next picker
            if (getFocusedChild() != getRightMostChild() && mWindow != null) {
                hidePicker();
                if (mWindow.moveFocus(0)) {
                    enterPicker();
                }
            }
            break;
        case 2: // move backward and open the previous picker
            if (getFocusedChild() != getLeftMostChild(true) && mWindow != null) {
                hidePicker();
                if (mWindow.moveFocus(1)) {
                    enterPicker();
                }
            }
            break;
        default :
            break;
        }
    }

    private void enterPicker() {
        View child = getFocusedChild();
        if (!(child instanceof StaticText)) {
            return;
        }
        ((StaticText)child).sendEvent();
    }

    private void hidePicker() {
        Application app = getWindow().privateGetApp();
        Window win = WindowManager.getFrontWindow(app);
        if (win instanceof PickerWindow) {
            ((PickerWindow)win).autoHide();
        }
    }

    private void handleMonthChange(int month) {
        mDate.setMonth(month);

        try {
            // Clearing mMinDate or mMaxDate throws NullPointerException, which the catch block
            // below swallows. The min check is tried first, so the max check is skipped when the
            // year equals the minimum year.
            if (mDate.getYear() == mMinDate.getYear()) {
                if ((mDate.getMonth() < mMinDate.getMonth()) ||
                    ((mDate.getMonth() == mMinDate.getMonth()) &&
                     (mDate.getDay() < mMinDate.getDay()))) {
                    // A month chosen before the minimum within the minimum year moves to the next
                    // year instead of being clamped to the minimum.
                    mDate.addYears(1);
                }
            } else if (mDate.getYear() == mMaxDate.getYear()) {
                if ((mDate.getMonth() > mMaxDate.getMonth()) ||
                    ((mDate.getMonth() == mMaxDate.getMonth()) &&
                     (mDate.getDay() > mMaxDate.getDay()))) {
                    mDate.addYears(-1);
                }
            }
        } catch (NullPointerException e) {
            // mMinDate or mMaxDate may be null.  If it is, we don't do anything
        }

        enforceLimitsAndUpdate();  // can change day
        sendEvent();
    }

    private void handleYearChange(int year) {
        mDate.setYear(year);

        enforceLimitsAndUpdate();  // can alter day or month
        sendEvent();
    }

    private void handleDayChange(int day) {
        // special case for February 29th leap years - make
        // sure the date is valid before proceeding with setting
        // the day

        if (mDate.getMonth() == 2 && day == 29) {
            // February 29 is only kept by moving forward to the next leap year. Setting day 29 in
            // a non-leap year would be invalid.
            while (!mDate.isLeapYear()) {
                mDate.addYears(1);
            }
        }

        mDate.setDay(day);

        // As in handleMonthChange, a day outside the limit in the boundary month moves a whole
        // year instead of being clamped. A null limit ends the check through the catch block.
        try {
            if (mDate.getYear() == mMinDate.getYear()
                    && mDate.getMonth() == mMinDate.getMonth()) {
                if (day < mMinDate.getDay()) {
                    mDate.addYears(1);
                }
            } else if (mDate.getYear() == mMaxDate.getYear()
                    && mDate.getMonth() == mMaxDate.getMonth()
                    && day > mMaxDate.getDay()) {
                mDate.addYears(-1);
            }
        } catch (NullPointerException e) {
            // mMinDate or mMaxDate may be null.  If it is, we don't do anything
        }

        enforceLimitsAndUpdate();  // can alter month or year
        sendEvent();
    }

    private void handleKeyInputAlarm() {
        mKeyInputAlarm = null;

        try {
            String n = "";
            int index = getFocusIndex();

            if (index < 0) {
                return;
            }

            n = mViews[index].getText();

            switch (mViewTypes[index]) {
            case 'd': // day
                if (n.length() == 1) {
                    handleDayChange(StringUtils.toInt(n));
                }
                break;

            case 'y': // year
                // Typed digits replace the low digits of the current year, so "7" typed in 2024
                // gives 2027, then the rollover below moves it back ten years to 2017 because 2027
                // is later than the current year.
                if (n.length() >= 1) {
                    // This holds the full current year, not just the century; only its leading
                    // digits are kept.
                    int currentCentury = new Date().getYear();
                    String currCenturyStr = Integer.toString(currentCentury);
                    currCenturyStr = currCenturyStr.substring(0,
                            currCenturyStr.length() - n.length());
                    currCenturyStr = currCenturyStr + n;

                    int n2 = StringUtils.toInt(currCenturyStr);

                    // only use the century rollover optimization if using 2 or 3 digits;
                    // if they entered a 4-digit year, respect it
                    if (n.length() < 4) {
                        // A guess that lands after the current year is moved back one block of
                        // 10^n, so "99" typed in 2024 gives 2099, which becomes 1999.
                        if (n2 > currentCentury) {
                            n2 -= Math.pow(10, n.length());
                        }
                    }
                    handleYearChange(n2);
                }
                else {
                    mViews[index].setText(String.valueOf(mDate.getYear()));
                }
                break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getFocusIndex() {
        View focusChild = getFocusedChild();
        int index = -1;

        for (int i = 0, length = mViews.length; i < length; i++) {
            if (mViews[i] == focusChild) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void adjustPickerWindow(PickerWindow picker, View relView) {
        int dx = 0, dy = 0;
        boolean adjust = false;

        int offset = 3;
        Rect theirFrame = relView.getFrame();

        // The picker is centred vertically on the field and then pushed back inside the window's
        // bottom and right edges.
        theirFrame.translate(-offset, (relView.getHeight() - picker.getHeight()) / 2);
        localToGlobal(theirFrame);

        picker.setPosition(theirFrame.left, theirFrame.top);
        RectCache.release(theirFrame);

        Rect pickerFrame = picker.getFrame();
        Rect dateFrame = mWindow.getFrame();

        if (pickerFrame.bottom >= dateFrame.bottom) {
            dy = dateFrame.bottom - pickerFrame.bottom;
            adjust = true;
        }

        if (pickerFrame.right >= dateFrame.right) {
            dx = dateFrame.right - (pickerFrame.right + 2);
            adjust = true;
        }

        if (adjust) {
            picker.setPosition(pickerFrame.left + dx, pickerFrame.top + dy);
        }
        RectCache.release(pickerFrame);
        RectCache.release(dateFrame);
    }

    private void showMonthPicker() {
        // The first field is the fallback anchor if no month field exists. The last matching field
        // is used.
        StaticText text = mViews[0];
        int count = 4;

        for (int i = 0; i < mViews.length; i++) {
            if (mViewTypes[i] == 'M') {
                text = mViews[i];
                count = mViewCounts[i];
            }
        }

        String months[] = new String[12];

        for (int i = 0; i < 12; i++) {
            if (count >= 4) {
                months[i] = Date.getMonthString(i + 1);
            }
            else if (count == 3) {
                months[i] = Date.getShortMonthString(i + 1);
            }
            else {
                months[i] = String.valueOf(i + 1);
            }
        }

        // The selected index is 0-based, so one is subtracted from the 1-based month.
        StringPickerWindow picker = new StringPickerWindow(months, mDate.getMonth() - 1, false);
        picker.setEvent(this, EVENT_MONTH_PICKED);
        picker.setNumberKeysSelect(true);
        adjustPickerWindow(picker, text);
        picker.show();
    }

    private void showDayPicker() {
        PickerWindow picker = new PickerWindow(1, mDate.getDaysInMonth(), mDate.getDay());

        picker.setEvent(this, EVENT_DAY_PICKED);

        StaticText text = mViews[0];
        for (int i = 0; i < mViews.length; i++) {
            if (mViewTypes[i] == 'd') {
                text = mViews[i];
            }
        }

        adjustPickerWindow(picker, text);
        picker.show();
    }

    private void showYearPicker() {
        // Without limits, the year picker offers years 0 to 4000.
        int minYear = mMinDate != null ? mMinDate.getYear() : 0;
        int maxYear = mMaxDate != null ? mMaxDate.getYear() : 4000;

        PickerWindow picker = new PickerWindow(minYear, maxYear, mDate.getYear());
        picker.setEvent(this, EVENT_YEAR_PICKED);

        StaticText text = mViews[0];
        for (int i = 0; i < mViews.length; i++) {
            if (mViewTypes[i] == 'y') {
                text = mViews[i];
            }
        }

        adjustPickerWindow(picker, text);
        picker.show();
    }

    private void showHourPicker() {
        StaticText text   = mViews[0];

        int val  = mDate.getHours(); // assume 24-hr data, convert if necessary
        if (val > 12) {
            val -= 12;
        }
        else if (val < 1){
            val = 12;
        }

        int low  = 1;
        int high = 12;
        int type = EVENT_HOUR_12HR_PICKED;

        for (int i = 0; i < mViews.length; i++) {
            if (mViewTypes[i] == 'h') {
                text = mViews[i];
                // The last matching field wins, so with several hour fields only the last one sets
                // the range and the event.
                val  = mDate.getHours() % 12;
                if (val == 0) {
                    val = 12;
                }
                low = 1;
                high = 12;
                type = EVENT_HOUR_12HR_PICKED;
            }

            if (mViewTypes[i] == 'H') {
                text = mViews[i];
                val  = mDate.getHours();
                low  = 0;
                high = 23;
                type = EVENT_HOUR_24HR_PICKED;
            }

            // The K range is 0 to 11 but keeps the 12-hour event, and the EVENT_HOUR_12HR_PICKED
            // handling maps those values.
            if (mViewTypes[i] == 'K') {
                text = mViews[i];
                val  = mDate.getHours() % 12;
                low  = 0;
                high = 11;
            }
        }

        PickerWindow picker = new PickerWindow(low, high, val);
        picker.setEvent(this, type);
        adjustPickerWindow(picker, text);
        picker.show();
    }

    private void showMinutePicker() {
        String minutes[] = new String[60];

        for (int i = 0; i < 60; i++) {
            String min = String.valueOf(i);

            if (i < 10) {
                min = "0" + min;
            }

            minutes[i] = min;
        }

        StringPickerWindow picker = new StringPickerWindow(minutes, mDate.getMinutes());

        picker.setEvent(this, EVENT_MINUTE_PICKED);

        StaticText text = mViews[0];
        for (int i = 0; i < mViews.length; i++) {
            if (mViewTypes[i] == 'm') {
                text = mViews[i];
            }
        }

        adjustPickerWindow(picker, text);
        picker.show();
    }

    private void showAMPMPicker() {
        String []s = LocaleUtils.getAMPM();

        StringPickerWindow picker = new StringPickerWindow(s, mDate.getHours() < 12 ? 0 : 1, false);

        picker.setEvent(this, EVENT_AMPM_PICKED);

        StaticText text = mViews[0];
        for (int i = 0; i < mViews.length; i++) {
            if (mViewTypes[i] == 'a') {
                text = mViews[i];
            }
        }

        adjustPickerWindow(picker, text);
        picker.show();
    }

    /**
     * Paints the DateTimeEditor and its children.
     *
     * @see View#paint
     */
    public void paint(Pen pen) {
        Rect bounds = getBounds();
        drawBackground(pen, bounds);
        RectCache.release(bounds);

        // Paint children
        paintChildren(pen);
    }

    public int getBaseline() {
        Font font = mStyle.getLabelFont(true);
        return 3 + font.getAscent();
    }

    /**
     * Paints the DateTimeEditor's background/border.
     */
    protected final void drawBackground(Pen pen, Rect r) {
        StyleManager.drawElement(28, pen, this, r);
    }

    /**
     * Handles keypress events on the DateTimeEditor
     *
     * @see View#eventKeyUp
     */
    public boolean eventKeyUp(char key, Event e) {
        switch(key) {
        case '\r':
        case '\n':
            // Enter moves to the next field only after the user typed into one, so a plain Enter
            // is still handled by the superclass.
            if(!mKeyEntry) {
                return super.eventKeyUp(key, e);
            }
            break;
        case '.':
        case ',':
        case ' ':
            break;
        default:
            return super.eventKeyUp(key, e);
        }

        return advanceFocusInWindow();
    }

    /**
     * Tells the DateTimeEditor its new focused child.
     *
     * @param child     the child that should receive focus
     * @param refocus   focus mode passed on to the superclass
     *
     * @see View#setFocusedChild
     */
    public void setFocusedChild(View child, int refocus) {
        super.setFocusedChild(child, refocus);

        resetKeyInput();
    }

    /**
     * Handles key events on this DateTimeEditor.
     *
     * @see View#eventKeyDown
     */
    public boolean eventKeyDown(char key, Event e) {
        if (key >= 1 && key != 0xffff) {

            int oldTime = mLastKeyTime;

            // The key comes from e.data instead of the key argument.
            key = (char) e.data;
            int focusedField = getFocusIndex();

            if (focusedField < 0) {
                return true;
            }

            // Only digits, AM/PM letters and letters in named month fields are collected. Every
            // other key is swallowed while a field has focus.
            if (Character.isDigit(key) || mViewTypes[focusedField] == 'a'
             || (mViewTypes[focusedField] == 'M' && mViewCounts[focusedField] >= 3)) {
                // start a new key string if more than 1.5 seconds passed since
                // the last key (or if the timer wrapped)

                int time = Hardware.getSystemTime();
                // The second test catches the system timer wrapping around; without it a negative
                // gap would keep the old key string forever.
                if (time - oldTime > 1500 || time < oldTime) {
                    mKeyString = "";
                }
                mLastKeyTime = time;

                mKeyString += Character.toLowerCase(key);

                // Mark that the user has typed into a field
                if(key != '\r') {
                    mKeyEntry = true;
                }

                keyStringChanged(focusedField, key);
                return true;
            }
            return true;
        }
        return false;
    }

    // Tries to interpret the typed key string as a month number (1-12).
    // If it isn't one, the key string is cleared so the next key starts over.

    private boolean interpretKeyAsMonthNumber() {
        int m = StringUtils.toInt(mKeyString, 0);
        if (m < 1 || m > 12) { // nope, not a month number
            mKeyString = ""; // dump the key string so next key starts over
            return false;
        }
        else { // set the month. mKeystring won't change
            handleMonthChange(m);
            return true;
        }
    }

    private void keyStringChanged(int focusedField, char key) {
        // Named months are matched by prefix first, and only then tried as numbers.
        if (mViewTypes[focusedField] == 'M') {
            if (mViewCounts[focusedField] >= 3) { // short or long month names
                int currMonth = mDate.getMonth() - 1;
                int foundMonth = 12; // not found value

                int firstMonth;
                int lastMonth;

                // If we've got multiple characters to search, we search starting with
                // (and including) the current month. Otherwise, we search after the current
                // month.

                int offset = mKeyString.length() > 1 ? 0 : 1;

                // The search wraps over all twelve months. With a single key it starts after the
                // current month, so pressing the same letter again steps through every month that
                // begins with it, for example from the first J month to the next one.
                firstMonth = (currMonth + offset) % 12;
                // This is the month just before firstMonth, so the loop visits each of the twelve
                // months exactly once. With currMonth 5 and offset 1 it runs from 6 through 11 and
                // then 0 through 5.
                lastMonth = ((currMonth + offset) + 11) % 12;

                for (int i = firstMonth;; i = (i + 1) % 12) {
                    String candidate;
                    if (mViewCounts[focusedField] >= 4) {
                        candidate = Date.getMonthString(i + 1).toLowerCase();
                    }
                    else {
                        candidate = Date.getShortMonthString(i + 1).toLowerCase();
                    }
                    if (candidate.startsWith(mKeyString)) {
                        foundMonth = i;
                        break;
                    }

                    if (i == lastMonth) {
                        break;
                    }
                }

                // we found a match. Use it, leaving the keyString alone for now (so
                // that additional typing can build on this match)

                if (foundMonth < 12) {
                    handleMonthChange(foundMonth + 1);
                    return;
                }

                // no match by name. Save the key string and try it as a number

                String keyString = mKeyString;
                boolean changed = interpretKeyAsMonthNumber();

                // If a multi-character string matched neither a name nor a number,
                // start over with just the last key typed.

                if (!changed && keyString.length() > 1) {
                    // A key of 0 marks this recursive call, which stops a single unmatched key
                    // from recursing again.
                    if (key != 0) {
                        mKeyString = Character.toString(key);
                        keyStringChanged(focusedField, key);
                    }
                }

                return;
            }

            // numeric month field

            interpretKeyAsMonthNumber();
        }
        else if (mViewTypes[focusedField] == 'd') {
            int min = 1;
            int max = mDate.getMaxDaysInMonth();
            int k = StringUtils.toInt(mKeyString, 0);

            // If an out-of-range number is typed, it restarts from the last key only. The
            // recursive call passes '\0', and on that second pass an out-of-range value clears the
            // string instead of recursing again.
            if (k < min || k > max) {
                if(key == 0) {
                    mKeyString = "";
                }
                else {
                    mKeyString = String.valueOf(key);
                    keyStringChanged(focusedField, '\0');
                    return;
                }
            }

            if (mKeyInputAlarm != null) {
                mKeyInputAlarm.deactivate();
            }

            // Two digits complete a day right away. A single digit waits for the alarm, so "3" can
            // still become "31".
            if (mKeyString.length() > 1) {
                int n = StringUtils.toInt(mKeyString, 0);
                if (n >= min && n <= max) {
                    handleDayChange(n);
                }
                mKeyString = "";
            }
            else {
                mViews[focusedField].setText(mKeyString);
                // This alarm fires the -27 event in receiveEvent, which takes the single digit as
                // the day if no second key arrives.
                mKeyInputAlarm = new Alarm(3, this);
            }
        }
        else if (mViewTypes[focusedField] == 'y') {
            mViews[focusedField].setText(mKeyString);

            if (mKeyInputAlarm != null) {
                mKeyInputAlarm.deactivate();
            }

            mKeyInputAlarm = new Alarm(2, this);
            mKeyInputAlarm.activate();

            // Four digits complete a year at once. Shorter input is settled by the alarm through
            // handleKeyInputAlarm and its century guess.
            if (mKeyString.length() > 3) {
                int n = StringUtils.toInt(mKeyString);
                handleYearChange(n);
                mKeyString = "";
            }
        }
        else if (mViewTypes[focusedField] == 'h' || mViewTypes[focusedField] == 'H' || mViewTypes[focusedField] == 'K') {
            // make sure that it's a valid hour time
            int min, max;

            if (mViewTypes[focusedField] == 'h') {
                min = 1;
                max = 12;
            }
            else if (mViewTypes[focusedField] == 'H') {
                min = 0;
                max = 23;
            }
            else {
                min = 0;
                max = 11;
            }

            int k = StringUtils.toInt(mKeyString, 0);

            // A value that is too large starts over with the last key, so typing "2","5" in an H
            // field becomes 5 rather than 25.
            if (k > max) { // start over with just the last key typed
                mKeyString = String.valueOf(Character.toLowerCase(key));
                k = StringUtils.toInt(mKeyString, 0);
            }

            if (k < min) {
                mKeyString = "";
            }
            else {
                int hrs = mDate.getHours();

                if (mViewTypes[focusedField] == 'h' || mViewTypes[focusedField] == 'K') {
                    // For 12-hour fields the typed value is moved into the half of the day the
                    // date already holds. In the afternoon "12" becomes 12 and "3" becomes 15.
                    k %= 12;

					if(hrs >= 12) {
						k += 12;
					}
                }

                mDate.setHours(k);
                enforceLimitsAndUpdate();
                sendEvent();
            }

            // Hours take at most two digits, so the string is cleared after the second one.
            if (mKeyString.length() > 1) { // clear after the max is met
                mKeyString = "";
            }
        }
        else if (mViewTypes[focusedField] == 'm') {
            int min = 0, max = 59;

            int n = StringUtils.toInt(mKeyString, 0);

            if (n >= min && n <= max) {
                mDate.setMinutes(n);
                enforceLimitsAndUpdate();
                sendEvent();
            }
            else {
                mKeyString = "";
            }

            if (mKeyString.length() > 1) { // clear after the max is met
                mKeyString = "";
            }
        }
        else if (mViewTypes[focusedField] == 'a') {
            String s[] = LocaleUtils.getAMPM();

            // The field type was only entered on a key press, so mKeyString holds at least one
            // character here.
            char k = mKeyString.charAt(0);
            mKeyString = "";

            boolean a;

            // if both strings begin with the same letter, the AM string wins

            if (k == Character.toLowerCase(s[0].charAt(0))) {
                a = true;
            }
            else if (k == Character.toLowerCase(s[1].charAt(0))) {
                a = false;
            }
            else {
                return;
            }

           // The same adjustment as EVENT_AMPM_PICKED: an AM/PM change shifts the hour by 12.
           if (mDate.getHours() < 12) {
                if (!a) {
                    mDate.addHours(12);
                }
            }
            else {
                if (a) {
                    mDate.addHours(-12);
                }
            }

            enforceLimitsAndUpdate();
            sendEvent();
        }
    }

    private void resetKeyInput() {
        // Changing focus or pressing certain widget keys settles any pending partial entry and
        // starts a new key string.
        mKeyEntry = false;
        mLastKeyTime = 0;
        mKeyString = "";

        if (mKeyInputAlarm != null) {
            mKeyInputAlarm.deactivate();
            handleKeyInputAlarm();
        }
    }

    /**
     * Handles key events on this DateTimeEditor.
     *
     * @see View#eventWidgetUp
     */
    public boolean eventWidgetUp(int what, Event e) {
        switch (what) {
        case -20:
        case -3:
            if (mKeyInputAlarm != null) {
                mKeyInputAlarm.deactivate();
                handleKeyInputAlarm();
            }
            break;
        case -1:
            resetKeyInput();
            break;
        }

        return super.eventWidgetUp(what, e);
    }

    /**
     * Handles key events on this DateTimeEditor.
     *
     * @see View#eventWidgetDown
     */
    public boolean eventWidgetDown(int what, Event e) {
        switch (what) {
        case -32:
        case -8:
        case -7:
        case -6:
        case -5:
        case -2:
        case -1:
            resetKeyInput();
            break;
        }

        return super.eventWidgetDown(what, e);
    }

    /**
     * Sets the maximum date allowed for the DateTimeEditor.
     * Dates entered later chronologically (and dates set
     * using setDate) will be coerced to be this maximum date
     * if they would otherwise be later.
     *
     * This method makes a copy of the date passed in.
     *
     * @param date  Maximum allowed editor date (passed in value is
     *              copied)
     */
    public final void setMax(Date date) {
        mMaxDate = new Date(date);
        // mDate must already be set, because its time zone is copied to the limit.
        mMaxDate.setTimeZone(mDate.getTimeZone());

        enforceMaxLimit();
        update();
    }

    /**
     * Sets the maximum date allowed for the DateTimeEditor.
     * Dates entered later chronologically (and dates set
     * using setDate) will be coerced to be this latest
     * date if they would otherwise be later.
     *
     * @param date Maximum allowed editor date (passed in value is
     *              copied).  This must not be null.
     * @param tz TimeZone
     */
    public final void setMax(java.util.Date date, TimeZone tz) {
        setMax(dangerDateFromJavaDate(date, tz));
    }

    /**
     * Sets the maximum date allowed for the DateTimeEditor.
     * Same as {@link #setMax(Date)}.
     *
     * @param date  Maximum allowed editor date (passed in value is
     *              copied)
     */
    public final void max(Date date) {
        setMax(date);
    }

    /**
     * Same as {@link #setMax(java.util.Date, TimeZone)}.
     */
    public final void max(java.util.Date date, TimeZone tz) {
        setMax(date, tz);
    }

    /**
     * Sets the minimum date allowed for the DateTimeEditor.
     * Same as {@link #setMin(Date)}.
     *
     * @param date  Minimum allowed editor date (passed in value is
     *              copied)
     */
    public final void min(Date date) {
        setMin(date);
    }

    /**
     * Sets the minimum date allowed for the DateTimeEditor.
     * Dates entered earlier chronologically (and dates set
     * using setDate) will be coerced to be this minimum date
     * if they would otherwise be earlier.
     *
     * This method makes a copy of the date passed in.
     *
     * @param date  Minimum allowed editor date (passed in value is
     *              copied)
     */
    public final void setMin(Date date) {
        mMinDate = new Date(date);
        mMinDate.setTimeZone(mDate.getTimeZone());

        enforceMinLimit();
        update();
    }

    /**
     * Sets the minimum date allowed for the DateTimeEditor.
     * Dates entered earlier chronologically (and dates set
     * using setDate) will be coerced to be this minimum date
     * if they would otherwise be earlier.
     *
     * @param date Minimum allowed editor date (passed in value is
     *              copied).  This must not be null.
     * @param tz TimeZone
     *
     */
    public final void setMin(java.util.Date date, TimeZone tz) {
        setMin(dangerDateFromJavaDate(date, tz));
    }

    /**
     * Same as {@link #setMin(java.util.Date, TimeZone)}.
     */
    public final void min(java.util.Date date, TimeZone tz) {
        setMin(date, tz);
    }

    /**
     * Returns the editor's maximum date.  Note that
     * no copy is made; callers should not modify the Date
     * without good reason as it will interfere with the
     * date limits internally.
     *
     * @return Internal Date reference for cached maximum date
     */
    public final Date getMax() {
        return mMaxDate;
    }

    /**
     * Returns the editor's minimum date.  Note that
     * no copy is made; callers should not modify the Date
     * without good reason as it will interfere with the
     * date limits internally.
     *
     * @return Internal Date reference for cached minimum date
     */
    public final Date getMin() {
        return mMinDate;
    }

    /**
     * Limits the date editor to Unix dates, Jan. 1 1970 through
     * Jan. 19 2038. This method reflects these limits through
     * the min() and max() methods as well as used in the
     * bounds checking inside the DateTimeEditor code.
     */
    public final void limitToUnixEpoch() {
        danger.internal.TimeZone tz = mDate.getTimeZone();
        // The limits are set through local time, so they cover 0 to 0x7fffffff seconds in this
        // time zone's local clock.
        Date d = new Date(0, tz);
        d.setUnixTimeLocal(0);
        min(d);

        d = new Date(0, tz);
        d.setUnixTimeLocal(0x7fffffff);
        max(d);
    }

    /**
     * Limits the date editor to the range of Danger time values.
     * This method reflects these limits through
     * the min() and max() methods as well as used in the
     * bounds checking inside the DateTimeEditor code.
     */
    public final void limitToDangerEpoch() {
        danger.internal.TimeZone tz = mDate.getTimeZone();
        Date d = new Date(0, tz);
        // The minimum is set in GMT but the maximum in local time.
        d.setDangerTimeGMT(0);
        min(d);

        d = new Date(0, tz);
        d.setDangerTimeLocal(0x7fffffff);
        max(d);
    }

    private final void enforceMinLimit() {
        if (mMinDate != null) {
            // Each field is clamped only while all the fields above it equal the limit, so this is
            // a field-by-field lexicographic clamp to mMinDate. The year is set before the
            // comparison; with year 2020 and a minimum of 2021-06, the result is 2021 with the
            // month raised to June only if the old month was not later than June.
            if (mDate.getYear() <= mMinDate.getYear()) {
                mDate.setYear(mMinDate.getYear());
                if (mDate.getMonth() <= mMinDate.getMonth()) {
                    mDate.setMonth(mMinDate.getMonth());
                    if (mDate.getDay() <= mMinDate.getDay()) {
                        mDate.setDay(mMinDate.getDay());
                        if (mDate.getHours() <= mMinDate.getHours()) {
                            mDate.setHours(mMinDate.getHours());
                            if (mDate.getMinutes() <= mMinDate.getMinutes()) {
                                mDate.setMinutes(mMinDate.getMinutes());
                                if (mDate.getSeconds() <= mMinDate.getSeconds()) {
                                    mDate.setSeconds(mMinDate.getSeconds());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private final void enforceMaxLimit() {
        if (mMaxDate != null) {
            // This is the mirror of enforceMinLimit: each field is clamped downward while the
            // fields above it equal mMaxDate.
            if (mDate.getYear() >= mMaxDate.getYear()) {
                mDate.setYear(mMaxDate.getYear());
                if (mDate.getMonth() >= mMaxDate.getMonth()) {
                    mDate.setMonth(mMaxDate.getMonth());
                    if (mDate.getDay() >= mMaxDate.getDay()) {
                        mDate.setDay(mMaxDate.getDay());
                        if (mDate.getHours() >= mMaxDate.getHours()) {
                            mDate.setHours(mMaxDate.getHours());
                            if (mDate.getMinutes() >= mMaxDate.getMinutes()) {
                                mDate.setMinutes(mMaxDate.getMinutes());
                                if (mDate.getSeconds() >= mMaxDate.getSeconds()) {
                                    mDate.setSeconds(mMaxDate.getSeconds());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private final Date dangerDateFromJavaDate(java.util.Date date, TimeZone tz) {
        danger.internal.TimeZone dangerTZ =
            danger.internal.TimeZone.newFromJavaTimeZone(tz);

        // Java uses milliseconds since the epoch.
        return new Date((int) (date.getTime() / 1000), dangerTZ);
    }

    /**
     * When this is null the editor shows a single placeholder field, and update() skips all work.
     */
    private Date mDate;

    private String mFormat;

    private String mKeyString = "";
    private boolean mKeyEntry;
    private Alarm mKeyInputAlarm;
    private int mLastKeyTime;

    protected Date mMaxDate, mMinDate;

    private StaticText []mViews;
    private int []mViewTypes;
    private int []mViewCounts;
    private boolean mReflowAfterChange;
    private boolean mNoValue = false;

    private boolean mFormatTimeLong;
    private boolean mRegisteredForFormatChange;

    /**
     * This is replaced by notifySystemFontChanged with the font height plus 6 pixels of border.
     */
    private static int sStandardHeight = 17;

    /** Short date format. */
    public static final int FORMAT_DATE_SHORT = 1;

    /** Medium date format. */
    public static final int FORMAT_DATE_MEDIUM = 2;

    /** Long date format. */
    public static final int FORMAT_DATE_LONG = 3;

    /** Shows the time in the locale's short time format. */
    public static final int FORMAT_TIME_LONG = 4;

    private static final int STD_WIDTH = 12;

    // events sent by the fields to open their pickers
    private static final int EVENT_SHOW_MONTH_PICKER = -33367;
    private static final int EVENT_SHOW_DAY_PICKER = -33368;
    private static final int EVENT_SHOW_YEAR_PICKER = -33369;
    private static final int EVENT_SHOW_HOUR_PICKER = -33370;
    private static final int EVENT_SHOW_MINUTE_PICKER = -33371;
    private static final int EVENT_SHOW_AMPM_PICKER = -33372;

    // events sent back by the pickers
    private static final int EVENT_MONTH_PICKED = -33373;
    private static final int EVENT_DAY_PICKED = -33374;
    private static final int EVENT_YEAR_PICKED = -33375;
    private static final int EVENT_HOUR_12HR_PICKED = -33376;
    private static final int EVENT_MINUTE_PICKED = -33377;
    private static final int EVENT_AMPM_PICKED = -33378;
    private static final int EVENT_HOUR_24HR_PICKED = -33379;

    private static final int EVENT_SET_DATE = -33380;
}
