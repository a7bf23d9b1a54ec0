/*
 * Draws one calendar month as a grid of day numbers under an optional centred title. When the
 * current month is shown, today's date is highlighted. On Enter or widget code -2 it sends a
 * configurable event that carries the shown month. setMonthAndYear precomputes the first weekday,
 * day count and row count that paint uses. The two fonts are static and shared by all instances.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;

public class MonthView extends View
{
	private boolean mHasBorder = true;
	private Event mEvent;
	
	private Listener	mSuperFocusEventListener;
	private int			mSuperFocusEventType;
	
	public MonthView (int month, int year) {
		setMonthAndYear(month,year);
		setAcceptFocus(true);
		initFonts();
	}
	
	/**
	 * Fonts load lazily under the class lock, so only the first view to be built loads them; later
	 * font changes go through notifySystemFontChanged.
	 */
	private static final void initFonts() {
		synchronized (MonthView.class) {
			if (sTitleFont != null) return;
			notifySystemFontChanged();
		}
	}
	static void notifySystemFontChanged() {
		synchronized (MonthView.class) {
			sDayFont = Font.findSmallSystemFont();
			sTitleFont = Font.findSystemFont();
			// The title font is a variant of the system font at the day font's size.
			sTitleFont = sTitleFont.findVariant(sDayFont.getSize(),2);
		}
	}

	public final void setMonthAndYear (int month, int year) {
		Date tmp = new Date();
		tmp.setMonth(month);
		tmp.setYear(year);
		tmp.setDay(1);
		mMonth = tmp.getMonth();
		mYear = year;
		mDayCount = tmp.getDaysInMonth();
		
		int dayCount,startDay;
		dayCount = tmp.getDaysInMonth();
		startDay = tmp.getDayOfWeek();
		mDayCount = dayCount;
		mStartDayIndex = startDay;
		//+ 6 handles the case calling for the last partial row
		int rowCount = dayCount + startDay + 6;
		// This is a ceiling division: 31 days starting at weekday index 5 give (31+5+6)/7 = 6
		// rows, and 28 days starting at index 0 give 34/7 = 4.
		rowCount = rowCount / 7;
		mRowCount = rowCount;
	}
	private int mMonth;
	private int mYear;
	private Date mMin;
	private Date mMax;
	public void	min (Date date) {
		mMin = date;
	}
	public void	max (Date date) {
		mMax = date;
	}
	
	private  String mTitle;
	private int mStartDayIndex; // the day of the week the month starts on
	private int mDayCount; // the number of days in the month
	private int mRowCount; //the number of rows necessary to display *days* in the month 
		// note that this isn't necesarily the same as the height in pixels;

	public final Date getDate() {
		return new Date(mYear,mMonth,1);
	}
	
	public void paint (Pen pen) {
		int hMargin = 1;
		int vMargin = 1;
		int dayOfMonth = 1;
		int marg = ( mHasBorder )? 2 : 0;
		int w = getWidth() - marg;
		int h = getHeight() - marg;
		Font tf = sTitleFont;
		Date tmp = new Date();
		int y;
		boolean focused = isFocused();
		boolean enabled = isEnabled();
		
		super.paint (pen);
		
		y = tf.getAscent();
		
		
		int headerHeight = 0;

		if (mTitle != null) {
			headerHeight = y + tf.getDescent()+4; 
		}

		
		pen.setFont(tf);
		int mainLabelColor = mStyle.getLabelColor(enabled, focused);
		int otherLabelColor = mStyle.getLabelColor(enabled,false);
		int todayLabelColor = mStyle.getBackgroundColor(true,false);
		int txtColor = mStyle.getLabelColor(enabled,focused);

		StyleManager.drawElement(Style.MONTH_VIEW_BACKGROUND, pen, this, new Rect(hMargin, vMargin, hMargin + w, vMargin + h));

		
		if (mTitle != null) {
			pen.setColor(txtColor);
			int sw = tf.getWidth(mTitle);			
			int dx = (w >> 1) - (sw >> 1);
			pen.drawText(dx, y+1, mTitle);
		}
		

	
		Font f = sDayFont;
		pen.setFont(f);
		int dayW,dayH,dayInc;
		int selected;
		int row,col;

		int	curYear = tmp.getYear();
		
		// Outside the current month the highlight value can match no day: -1 for future months and
		// 99 for past ones, since days run from 1 to 31.
		if (mYear > curYear) {
			selected = -1;
		}
		else if (mYear < curYear) {
			selected = 99;
		}
		else {
			int curMonth = tmp.getMonth();
			if (mMonth > curMonth) {
				selected = -1;
			}
			else if (mMonth < curMonth) {
				selected = 99;
			}
			else {
				selected =  tmp.getDay();
			}
		}
		
		row = 0;

		// horizontal inset of the day grid
		marg++;

		int dy = h - headerHeight;
		int rows = mRowCount;

		// Row pitch is the grid height below the header split evenly across rows; shifting into
		// and out of 16.16 form comes down to plain integer division.
		dy = (dy << 16) / rows;
		dy = dy >> 16;

		// Column width stays in 16.16 fixed point so fractions add up. With w 100 and inset 3,
		// (94<<16)/7 is about 13.43 pixels, and each cell's left edge is dayInc>>16, so columns
		// don't drift.
		dayW = (w - (marg << 1)) << 16;
		dayW = dayW / 7; 
		int startDay = mStartDayIndex;
		dayInc = (marg << 16) + startDay * dayW;
		dayH = f.getAscent() - 2 + headerHeight;
		
		while (row < mRowCount && dayOfMonth <= mDayCount) {
			// Only the first row starts at the month's first weekday column; later rows reset to
			// column 0 below.
			col = startDay;
			while (col < 7 && dayOfMonth <= mDayCount) {
				String me = String.valueOf(dayOfMonth);
				if (dayOfMonth == selected) {
					pen.setColor(todayLabelColor);
					pen.fillRoundRect (1 + (dayInc >> 16),1 + dayH - f.getAscent(),1+(dayInc >> 16) + (dayW >> 16),1 + dayH,3,3);

				}
				int color = (dayOfMonth == selected) ? otherLabelColor : mainLabelColor;
				pen.setColor(color);
				int xx = (dayInc >> 16) + (dayW >> 16) - f.getWidth(me);
				pen.drawText(xx, dayH, me);
				col++;
				dayOfMonth++;
				dayInc += dayW;
			}

			startDay = 0;
			dayInc = (marg << 16);
			row += 1;
			dayH += dy;
	
		}

	}
	
	/**
	 * True when no minimum is set or the shown month is strictly after the minimum's month; an
	 * equal month returns false.
	 */
	protected boolean checkMinimum() {
		// Month is compared only when the year is equal.
		if (mMin == null)
			return true;
		else if (mYear > mMin.getYear())
			return true;
		else if (mYear == mMin.getYear() && mMonth > mMin.getMonth())
			return true;
		else return false;
	}
	
	/**
	 * True when no maximum is set or the shown month is strictly before the maximum's month; an
	 * equal month returns false.
	 */
	protected boolean checkMaximum() {
		if (mMax == null)
			return true;
		else if (mYear < mMax.getYear()) {
			return true;
		}
		else if (mYear == mMax.getYear() && mMonth < mMax.getMonth()) {
			return true;
		}
		else return false;
	}
	
	public boolean eventWidgetUp(
	int what,
	Event event)  {
		// The base class gets the first chance; only an unhandled -2 selects.
		if (super.eventWidgetUp(what,event))
			return true;
	
		switch (what) {
			case -2:
			select ();
			return true;
			default:
			return false;
		}
	}
	
 public boolean eventKeyUp (char c, Event event ) {
		if ('\r' == c) {
			select ();
			return true;
		}
		return false;
	}
	private void select () {

		// The same stored event is reused, with its argument overwritten on each selection;
		// nothing is sent until setEvent has been called.
		if (mEvent != null) {
			mEvent.argument = new Date(mYear,mMonth,1);
			sendEventToWindow(mEvent);
		}
	}
	
  public void setEvent (Event event  ){
		mEvent = event;
	}

 public void setSuperFocusEvent (Listener listener, int type)
 {
	 mSuperFocusEventListener = listener;
	 mSuperFocusEventType = type;
 }
 
 /**
  * Builds a fresh event from the listener and type stored by setSuperFocusEvent; loseSuperFocus
  * calls this.
  */
 public void sendSuperFocusEvent ()
 {
	Event e = new Event(mSuperFocusEventListener, mSuperFocusEventType,0,0,null);
	sendEventToWindow(e);
 }
 
  public void loseSuperFocus (  ){
	  sendSuperFocusEvent();
	}
  public void setHasBorder ( boolean hasBorder ) {
		mHasBorder = hasBorder;
	}

	public void setTitle (  String title ){
		mTitle = title;
	}
	private static Font sTitleFont;
	private static Font sDayFont;


}
