/*
 * A month calendar grid that keeps one focused day, moves it by day, week or month inside optional
 * minimum and maximum dates, and reports the chosen date as an event. setMonthAndYear fills the
 * layout fields (day count, weekday index of the 1st, row count) that paint and every move method
 * read. mWorkDate is one scratch Date that setMonthAndYear, the bound checks and the move methods
 * all overwrite. mFocusDay equal to DEFOCUS means no day has focus: takeSuperFocus sets a day,
 * loseSuperFocus clears it, and both send the super-focus event.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.Meta;
import danger.internal.Date;
import danger.util.LocaleUtils;

/**
 * The actual Date display Component for the DatePicker.
 * 
 * @hidden
 */
final class DatePickerView extends View
{
	/**
	 * setMonthAndYear runs while mFocusDay is still DEFOCUS (-1), so its clamp to the month length
	 * leaves focus unset.
	 */
	DatePickerView(int month, int year)
	{
		setMonthAndYear(month, year);
		setAcceptFocus(true);

		/* Determine whether the calendar week starts on Sunday.
		 * Note that each locale may have different first weekday. */
		mAmericanWeekends = (LocaleUtils.getFirstDayOfWeek() == 1);
	}

	/**
	 * The scratch date is moved to the 1st so getDayOfWeek gives the column of the first cell. The
	 * focus clamp turns a focused 31 into 30 when moving to a 30-day month. Rows are the ceiling
	 * of (days + start) / 7, e.g. 31 days starting at index 5 gives 36, which is 5 full rows plus
	 * 1, so 6 rows.
	 */
	public void setMonthAndYear(int month, int year)
	{
		Date temp = mWorkDate;
		temp.setMonth(month);
		temp.setYear(year);
		temp.setDay(1);

		mMonth = temp.getMonth(); // May have had to adjust.
		mYear = year;

		// determine number of days in this month
		mDayCount = temp.getDaysInMonth();

		if (mFocusDay > mDayCount) {
			mFocusDay = mDayCount;
		}

		int days = temp.getDaysInMonth();
		int start = temp.getDayOfWeek();

		mDayCount = days;
		mStartDayIndex = start;

		int rows = days + start; // Determine # of rows.
		mRowCount = (rows / 7) + ((rows % 7 > 0) ? 1 : 0);
	}

	public void min(Date min)
	{
		mMin = min;
	}

	public void max(Date max)
	{
		mMax = max;
	}

	/**
	 * With no focused day the 1st of the shown month is returned.
	 */
	public Date getDate()
	{
		return new Date(mYear, mMonth, (mFocusDay != DEFOCUS) ? mFocusDay : 1);
	}

	public void paint(Pen pen)
	{
		int y;
		int x;
		int w = getWidth();
		int h = getHeight();

		int focusDay = mFocusDay; // Copy for ease of prettiness.

		Date today = new Date();
		boolean hasFocus = isFocused();

		Font f = DatePickerWindow.sTitleFont;
		Font fnrm = DatePickerWindow.sWeekDayFont;
		Font fbld = DatePickerWindow.sWeekEndFont;

		int fh = f.getAscent();
		int titleHeight = fh + f.getDescent() + 3;

		// The stack trace is printed to expose the cause of a NullPointerException here.
		try {
			pen.setFont(f);
			w -= 2;
			pen.setFont(Font.findBoldOutlineSystemFont());
			pen.setColor(mStyle.getColor(31));
			pen.setTextOutlineColor(mStyle.getColor(33));
			pen.drawText((w >> 1) - (f.getWidth(mTitle) >> 1), fh + 2, mTitle);

			Style.drawArrow(pen, mStyle, 3,
					(((titleHeight - 2) >> 1) - (ARROW_WIDTH >> 1)), ARROW_WIDTH, ARROW_HEIGHT, true, 2);

			Style.drawArrow(pen, mStyle, w - 4,
					(((titleHeight - 2) >> 1) - (ARROW_WIDTH >> 1)), ARROW_WIDTH, ARROW_HEIGHT, true, 3);
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}

		// activeDay marks today's cell with an outline: -1 and 99 match no day, used when the
		// shown month is after or before the current one. currentMonth first holds the current
		// year and only later the month.
		int activeDay = -1;
		int currentMonth = today.getYear();
		if (mYear > currentMonth)
			activeDay = -1;
		else if (mYear < currentMonth)
			activeDay = 99;
		else
		{
			currentMonth = today.getMonth();
			if (mMonth > currentMonth)
				activeDay = -1;
			else if (mMonth < currentMonth)
				activeDay = 99; // could be last or next month.
			else
				activeDay = today.getDay();
		}

		// Calculate day cell width and height.
		y = titleHeight + 2;
		h -= y + 2;
		// Row height and column width are 16.16 fixed point, so fractional cell sizes add up along
		// a row without drifting, e.g. 146 pixels over 7 columns gives about 20.86 each.
		int rh = (h << 16) / mRowCount;
		int cw = ((w - 4) << 16) / 7;

		// Skip over "blank" cells of inital week.
		int weekDayCount = mStartDayIndex;
		int r = 0;
		// The first row starts after mStartDayIndex blank columns plus a 3-pixel margin.
		x = (mStartDayIndex * cw) + (3 << 16);
		y = (y + fnrm.getAscent()) << 16;

		int d = 0; // Tracking day of month.

		for (r = 0; r < mRowCount; ++r)
		{
			// The inner loop ends at the end of a week or of the month; d carries over into the
			// next row, which starts again at column 0.
			for (; ((d < mDayCount) && (weekDayCount < 7)); ++d, ++weekDayCount)
			{

				String s = String.valueOf(d + 1);

				if (d + 1 == focusDay)
				{
					pen.setColor(mStyle.getColor(30));
					pen.fillRect(x >> 16, (y >> 16) - fnrm.getAscent() - 1,
							(x >> 16) + (cw >> 16) + 1, (y >> 16) + 1);
				}
				else if (d + 1 == activeDay)
				{
					pen.setColor(mStyle.getColor(30));
					pen.drawRect(x >> 16, (y >> 16) - fnrm.getAscent() - 1,
							(x >> 16) + (cw >> 16) + 1, (y >> 16) + 1);
				}

				boolean active = (d + 1 == mFocusDay);
				pen.setColor(mStyle.getLabelColor(true, active));

				Font font;

				// The column decides the font: bold for columns 0 and 6 when the week starts on
				// Sunday, otherwise bold for columns 5 and 6.
				if (mAmericanWeekends) {
					font = (weekDayCount > 0 && weekDayCount < 6) ? fnrm : fbld;
				} else {
					font = (weekDayCount < 5) ? fnrm : fbld;
				}
				pen.setFont(font);

				// The number is right-aligned in its cell.
				pen.drawText((x >> 16) + ((cw >> 16) - font.getWidth(s)), (y >> 16) - 1, s);
				x += cw;

			}
			weekDayCount = 0;
			x = (3 << 16);
			y += rh;
		}
	}

	/**
	 * Checks the day i days before the focus against mMin by year, then month, then day. Going
	 * below 1 wraps once into the previous month, e.g. focus 3 and i 7 give -4, plus a 30-day
	 * month gives the 26th.
	 */
	private boolean checkMinimum(int i) {
		if (mMin == null) {
			return true;
		}
		// The day that decrement would focus, which may lie in the previous month or year.
		int year = mYear, month = mMonth, day = mFocusDay - i;
		if (day < 1) {
			Date temp = mWorkDate;
			temp.set(mYear, mMonth - 1, 1);
			year = temp.getYear();
			month = temp.getMonth();
			day += temp.getDaysInMonth();
		}
		if (year != mMin.getYear()) {
			return year > mMin.getYear();
		}
		if (month != mMin.getMonth()) {
			return month > mMin.getMonth();
		}
		return day >= mMin.getDay();
	}

	/**
	 * Going past the month end subtracts the current month length, e.g. focus 28 plus 7 in a
	 * 31-day month gives day 4 of the next month, which is then compared with mMax.
	 */
	private boolean checkMaximum(int i) {
		if (mMax == null) {
			return true;
		}
		// The day that increment would focus, which may lie in the next month or year.
		int year = mYear, month = mMonth, day = mFocusDay + i;
		if (day > mDayCount) {
			Date temp = mWorkDate;
			temp.set(mYear, mMonth + 1, 1);
			year = temp.getYear();
			month = temp.getMonth();
			day -= mDayCount;
		}
		if (year != mMax.getYear()) {
			return year < mMax.getYear();
		}
		if (month != mMax.getMonth()) {
			return month < mMax.getMonth();
		}
		return day <= mMax.getDay();
	}

	/**
	 * On overflow the day wraps by the current month length, e.g. 35 % 31 gives 4 of the next
	 * month; an exact multiple such as 62 gives 0 and becomes the last day. incrementMonth relies
	 * on this, adding mDayCount so the same day number lands in the next month.
	 */
	private void increment(int i) {
		mFocusDay += i;
		if (mFocusDay > mDayCount)
		{
			Date work = mWorkDate;
			// Check for wrap-earound caused by setting focusDay to 1
			work.set(mYear, mMonth + 1, 1);
			int total = work.getDaysInMonth();
			mFocusDay %= mDayCount;
			if (mFocusDay == 0) {
				mFocusDay = mDayCount;
			}
			work.setDay(mFocusDay);
			updateMonthAndYear(work);
		}
		invalidate();
	}

	/**
	 * The wrap matches checkMinimum: focus 3 minus 7 gives -4, and a 30-day previous month gives
	 * 30 - 4 = 26. Focus 1 minus 1 gives 0, which becomes the previous month's last day.
	 */
	private void decrement(int i) {
		mFocusDay -= i;

		if (mFocusDay < 1) {
			Date temp = mWorkDate;
			temp.set(mYear, mMonth - 1, 1);
			int delta = temp.getDaysInMonth();
			mFocusDay = delta - (-mFocusDay % delta);
			if (mFocusDay < 1) {
				mFocusDay = 1;
			}
			temp.setDay(mFocusDay);
			updateMonthAndYear(temp);
		}
		invalidate();
	}

	/**
	 * Refuses when already at or before mMin's month within mMin's year; otherwise keeps the day
	 * number and reloads layout and title through updateMonthAndYear.
	 */
	private boolean decrementMonth() {
		if (mMin != null && (mYear == mMin.getYear() && mMonth <= mMin.getMonth())) {
			return false;
		}

		Date temp = mWorkDate;
		temp.set(mYear, mMonth - 1, mFocusDay);
		updateMonthAndYear(temp);
		invalidate();
		return true;
	}

	/**
	 * Steps back to column 0 of the week but never before the 1st, e.g. focus 3 in column 4 moves
	 * back 2, to day 1.
	 */
	private boolean decrementToStartOfWeek() {
		Date temp = mWorkDate;
		temp.set(mYear, mMonth, mFocusDay);
		int wd = temp.getDayOfWeek();
		return checkAndDecrement(wd >= mFocusDay ? mFocusDay - 1 : wd);
	}

	private boolean incrementMonth() {
		if (mMax != null && (mYear == mMax.getYear() && mMonth >= mMax.getMonth())) {
			return false;
		}
		increment(mDayCount);
		return true;
	}

	/**
	 * Steps forward to column 6, capped at the days left in the month, e.g. focus 29 of 30 in
	 * column 2 wants 4 but moves 1.
	 */
	private boolean incrementToEndOfWeek() {
		Date temp = mWorkDate;
		temp.set(mYear, mMonth, mFocusDay);

		int lastDay = temp.getDaysInMonth();
		int dayDelta = lastDay - mFocusDay;
		int focusToWeekEnd = 6 - temp.getDayOfWeek();
		if (focusToWeekEnd > dayDelta) {
			focusToWeekEnd = dayDelta;
		}
		return checkAndIncrement(focusToWeekEnd);
	}

	private boolean checkAndDecrement(int i) {
		if (!checkMinimum(i)) {
			return false;
		}
		decrement(i);
		return true;
	}

	private boolean decrementWeek() {
		return checkAndDecrement(7);
	}

	private boolean checkAndIncrement(int i) {
		if (!checkMaximum(i)) {
			return false;
		}
		increment(i);
		return true;
	}

	private boolean incrementWeek() {
		return checkAndIncrement(7);
	}

	private void updateMonthAndYear(Date date) {
		setMonthAndYear(date.getMonth(), date.getYear());
		setTitle(date.getMonthString().toUpperCase() + " " + date.getYear());
	}

	/**
	 * The parent gets the first chance. Exit widgets drop the day focus and show only the year as
	 * window title; back steps move by the wheel count only if checkMinimum allows it.
	 */
	public boolean eventWidgetUp(int type, Event evt)
	{
		boolean parentHandledIt = super.eventWidgetUp(type, evt);

		if (parentHandledIt)
			return parentHandledIt;

		switch (type) {
		case -3:
		case -20:
			if (mFocusDay != DEFOCUS)
			{
				loseSuperFocus();
				invalidate();
				((ScreenWindow)getWindow()).setTitle(String.valueOf(mYear));
				return true;
			}
			break;

		case -11:
			if ((mFocusDay != DEFOCUS) && decrementMonth()) {
				return true;
			}
			break;

		case -10:
		case -1:
			if ((mFocusDay != DEFOCUS) && checkMinimum(evt.getWheelCount())) {
				decrement(evt.getWheelCount());
				return true;
			}
			break;

		case -2:
			select();
			return true;
		}

		return false;
	}

	/**
	 * Moves only while a day has focus; anything unhandled or refused by a bound goes to the
	 * parent. The -32 case turns each vertical step into 7 days, e.g. horizontal 1 and vertical -1
	 * give -6, a move back of 6; a zero sum falls through. Modifier 16 on the side widgets jumps
	 * to the week end or start and plays a sound.
	 */
	public boolean eventWidgetDown(int down, Event evt)
	{
		if (mFocusDay != DEFOCUS) {

			switch (down)
			{
			case -32:
				if (!evt.modifierIsActive(16)) {
					int delta = evt.getHorizontalCount();
					delta += evt.getVerticalCount() * 7; // row delta
					if (delta > 0)
						checkAndIncrement(delta);
					else if (delta < 0)
						checkAndDecrement(-delta);
					else break;
					return true;
				}
				break;

			case -7:
				if (evt.modifierIsActive(16)) {
					if (incrementToEndOfWeek()) {
						Meta.play(1879048233);
						return true;
					}
				} else if (checkMaximum(1)) {
					increment(1);
					return true;
				}
				break;

			case -5:
				if (evt.modifierIsActive(16)) {
					if (decrementToStartOfWeek()) {
						Meta.play(1879048232);
						return true;
					}
				} else if (checkMinimum(1)) {
					decrement(1);
					return true;
				}
				break;

			case -6:
				if (decrementWeek()) return true;
				break;

			case -8:
				if (incrementWeek()) return true;
				break;

			case -12:
				if (incrementMonth()) return true;
				break;

			}
		}
		return super.eventWidgetDown(down, evt);
	}

	/**
	 * The 't' key jumps to today and repaints, yet still returns false.
	 */
	public boolean eventKeyUp(char key, Event evt)
	{

		if ('\r' == key)
		{
			select();
			return true;
		}
		else if (key == 't') {
			Date temp = new Date();
			updateMonthAndYear(temp);
			mFocusDay = temp.getDay();
			invalidate();
		}
		return false;
	}

	/**
	 * The first select only gives a day focus; a later one sends the pick event with a new Date of
	 * the focused day.
	 */
	private void select()
	{
		if (mFocusDay == DEFOCUS)
			takeSuperFocus();
		else
			sendEventToWindow(new Event(mEventListener, mEventType, 0, 0, new Date(mYear, mMonth, mFocusDay)));
	}

	public void setEvent(Listener eventListener, int type)
	{
		mEventListener = eventListener;
		mEventType = type;
	}

	public void setSuperFocusEvent(Listener eventListener, int type)
	{
		mSuperFocusEventListener = eventListener;
		mSuperFocusEventType = type;
	}

	/**
	 * The event data is 1 while a day has focus and 0 when it has none.
	 */
	public void sendSuperFocusEvent()
	{
		sendEventToWindow(new Event(mSuperFocusEventListener,
				mSuperFocusEventType, 0, (mFocusDay == DEFOCUS) ? 0 : 1, null));

	}

	public void loseFocus()
	{
		loseSuperFocus();
		super.loseFocus();
	}

	/**
	 * In the current month focus goes to the day after today, or stays on today if it is the last
	 * day; any other month starts on the 1st. DatePickerWindow overwrites mFocusDay right after
	 * calling this.
	 */
	public void takeSuperFocus()
	{
		Date today = new Date();

		if (mYear == today.getYear() && mMonth == today.getMonth()) {
			mFocusDay = today.getDay();
			if (mFocusDay < mDayCount) ++mFocusDay;
		} else {
			mFocusDay = 1;
		}

		today.setMonth(mMonth);
		if (this.getWindow() instanceof ScreenWindow) {
			((ScreenWindow)this.getWindow()).setTitle(today.getMonthString().toUpperCase() + " " + mYear);
		}

		invalidate();
		sendSuperFocusEvent();
	}

	public void loseSuperFocus()
	{
		mFocusDay = DEFOCUS;
		sendSuperFocusEvent();
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	// Private data
	int mFocusDay = DEFOCUS;
	/**
	 * Scratch date shared by the layout, bound and move code; each use overwrites it before
	 * reading.
	 */
	private Date mWorkDate = new Date(0, null);
	private boolean mAmericanWeekends;
	private String mTitle;
	private Listener mEventListener;
	private int mEventType;
	/**
	 * Layout of the shown month, set only by setMonthAndYear.
	 */
	private int mStartDayIndex;
	private int mDayCount;
	private int mRowCount;
	private int mMonth;
	private int mYear;
	private Date mMin;
	private Date mMax;
	private Listener mSuperFocusEventListener;
	private int mSuperFocusEventType;

	// Constants
	private static final int DEFOCUS = -1;
	private static int ARROW_WIDTH = 3;
	private static int ARROW_HEIGHT = 5;
}
