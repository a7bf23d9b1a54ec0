/*
 * A full-screen contact chooser that lists matching contacts, lets the user move a highlighted row
 * with the wheel, arrows or paging, and reports the chosen contact through callback events. Typing
 * a printable key or space opens a lookup field, and each change to it rebuilds the displayed rows
 * from ContactsManager.findMatches. The rows live in mDisplayList as LineInfo entries whose mIndex
 * equals their list position. The two cursors mSelected and mFirstVisible step through that list
 * by index, and paint, the scroll methods and the tooltip all share them. paint also records
 * whether the selected row's text is clipped, and showToolTip later reads that record.
 */
package danger.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.Style;
import danger.ui.ToolTipHandler;
import danger.ui.ToolTipOwner;
import danger.ui.ToolTipWindow;
import danger.util.StringUtils;

import java.util.List;
import java.util.Vector;

public class ContactPickerWindow extends ScreenWindow implements ToolTipOwner {

	public static final int		DISPLAY_FILTER_NONE = 0;
	public static final int		DISPLAY_FILTER_REQUIRE_PHONE = 1;
	public static final int		DISPLAY_FILTER_REQUIRE_EMAIL = 2;
	
	public static final int		RESULT_AS_CONTACT = 0;
	public static final int		RESULT_AS_VCF = 1;
	
	/**
	 * Starts out as the phone value; anything but 1015808 is treated the same way in
	 * buildDisplayList and paint.
	 */
	private int					mFieldToShow = 1072693248; // phone numbers
	private boolean				mIsMultiSelect = false;
	private boolean				mExpandedView = true;
	private int					mDisplayFilter;
	private int					mResultType;
	private Event				mCancelCallback;
	private Event				mSelectionCallback;
	private Event				mAddButtonCallback;
	private boolean				mShowAddOnNoMatch = false;
	/**
	 * Cursor for the highlighted row. Scroll methods move it and keep mFirstVisible close to it.
	 * pageDown may replace the object itself.
	 */
	private LineInfo			mSelected = new LineInfo();
	/**
	 * Index of the top drawn row. paint starts from it, and the scroll methods adjust it so the
	 * selection stays on screen.
	 */
	private final LineInfo		mFirstVisible = new LineInfo();
	private Font				mFont = Font.findBoldSystemFont();
	private Font				mNumberFont = Font.findSystemFont();
	private ToolTipHandler		mToolTipHandler;
	/**
	 * Set by paint when the selected row's name or number is wider than its column. showToolTip
	 * reads it, so its value reflects the last paint only.
	 */
	private boolean				mNeedsToolTip;
	/**
	 * Y position of the selected row from the last paint, used to place the tooltip one line above
	 * it.
	 */
	private int					mToolTipY;
	//---- instance vars
	private Vector				mDisplayList = new Vector();
	private LookupView 			mLookupView;
	private boolean				mLookupViewDisplayed = false;
	/**
	 * Shown only when showAddOnNoMatch was called and the list is empty. While it is visible, most
	 * key and widget handling falls through to the base class.
	 */
	private Button				mAddButton;
	//---- constants
	private static final int	kEvent_AddNewContact = 100;
	private static final int	kScrollAheadLines = 2;
	private static final int	kLinePad = 1;
	private static final int    kPad = 2;
	
	private static final int	LEFT_MARGIN			= kPad;
	private static final int	RIGHT_MARGIN		= kPad;

	private static final int	kNameFieldPad = kPad+1;
	private static final int	kLabelFieldPad = kPad+1;
	
	/**
	 * Column widths are set by recalcCols from the current fonts and window width, not fixed
	 * constants despite the k prefix.
	 */
	private int					kNameFieldWidth;
	private int					kLabelFieldWidth;
	private int					kNumberFieldWidth;
	
	/**
	 * Used both to offset painted rows below the open lookup view and to shrink the height that
	 * visibleLineCount divides.
	 */
	static final int			kLookupViewHeight = 23;
	
	//---- resources
	static Bitmap				sFavoriteIcon;

	//---- public entry points
	
	public static final ContactPickerWindow createAndDisplay(int fieldToShow,
																int resultType,
																int displayFilter, 
																boolean expandedView,
																Event selectionCallback, 
																Event cancelCallback)
	{
		// Showing triggers onShow, which builds the row list, so the picker is populated only
		// after this call.
		ContactPickerWindow picker = ContactPickerWindow.create(fieldToShow, resultType, displayFilter,
															expandedView, selectionCallback, cancelCallback);
		picker.show();
		return picker;
	}
	
	//--------------------
	
	public static final ContactPickerWindow create(int mFieldToShow, 
												   int mResultType,
												   int mDisplayFilter, 
												   boolean mExpandedView,
												   Event mSelectionCallback, 
												   Event mCancelCallback)
	{
		// The constructor adds the lookup view and add button and computes columns before any
		// option is set here.
		ContactPickerWindow picker = new ContactPickerWindow();
		
		picker.mFieldToShow = mFieldToShow;
		picker.mResultType = mResultType;
		picker.mDisplayFilter = mDisplayFilter;
		picker.mExpandedView = mExpandedView;
		picker.mSelectionCallback = mSelectionCallback;
		picker.mCancelCallback = mCancelCallback;
		// create only configures the window; the caller must still show it for rows to be built.
		picker.setTitle(Strings.get(SystemStrings.ID_MINIADDRESS_SELECT_CONTACT));
		
		return picker;
	}	
	
	public static final ContactPickerWindow createAndDisplayWithAddButton(
													int fieldToShow, 
													int resultType, 
													int displayFilter, 
													boolean expandedView,
													Event selectionCallback, 
													Event cancelCallback, 
													Event addButtonCallback)
	{
		ContactPickerWindow picker = ContactPickerWindow.create(fieldToShow, resultType, displayFilter, 
																expandedView, selectionCallback, cancelCallback);
		// Must precede show, because buildDisplayList, run from onShow, checks mShowAddOnNoMatch
		// to decide whether the button appears.
		picker.showAddOnNoMatch(addButtonCallback);
		picker.show();
		return picker;
	}
	
	//----

	public ContactPickerWindow()
	{
		// The lookup view is added as a child at once but only becomes visible through
		// showLookupView.
		mLookupView = new LookupView(this);
		mLookupView.setSize(getWidth(), kLookupViewHeight);
		addChild(mLookupView);
		
		mAddButton = new Button(Strings.get(SystemStrings.ID_MINIADDRESS_ADD_CONTACT_BUTTON_LABEL));
		// The button posts kEvent_AddNewContact back to this window, where receiveEvent runs the
		// add callback and hides the picker.
		mAddButton.setEvent( new Event(this, kEvent_AddNewContact, 0, 0, null) );
		reCalcAddButtonSize();
		
		mAddButton.setAcceptFocus(true);
		addChild(mAddButton);
		
		setAcceptFocus(true);
		
		// The icon is static, so it is fetched once and shared by every picker instance.
		if (sFavoriteIcon == null) {
			sFavoriteIcon = Bitmaps.get(BitmapIDs.ID_MENU_ICON_MY_FAVES);
		}

		// Runs with the constructor-time width; onSystemFontChangedInternal calls it again when
		// fonts change.
		recalcCols();
	}
	
	public void reCalcAddButtonSize()
	{
		// Shrinks the font by only one size step when the button is at least as wide as the
		// screen; a still-too-wide button is left as is.
		mAddButton.calcSize();
		if (mAddButton.getWidth() >= Screen.getWidth()) {
			// use a slightly smaller font for the button
			Font oldFont = mAddButton.getStyleFont(71);
			Font newFont = FontManager.findFont(oldFont.getFamily(), oldFont.getStyle(), oldFont.getSize() - 1, true);
			mAddButton.setStyleFont(71, newFont);
		}
		// Places the button 20 below the lookup view and centres it, so it sits under the lookup
		// area whether or not that view is shown.
		Layout.positionBelow(mAddButton, mLookupView, 20);
		Layout.centerHorizontal(mAddButton, this);
		mAddButton.invalidate();
	}

	public void setCancelCallback(Event cb)
	{
		mCancelCallback = cb;
	}
	
	public void setSelectionCallback(Event cb)
	{
		mSelectionCallback = cb;
	}	
	
	public void setDisplayFilter(int in_mDisplayFilter)
	{
		mDisplayFilter = in_mDisplayFilter;
	}
	
	public void setResultType(int in_mResultType)
	{
		mResultType = in_mResultType;
	}	
	
	public void setFieldToShow(int in_mFieldToShow)
	{
		// only expanded view allows this option; emails or else phone numbers
		if (in_mFieldToShow == 1015808) {
			// Both branches store one of only two values, so later checks against 1015808 choose
			// between email and phone counts.
			mFieldToShow = 1015808;
		} else {
			mFieldToShow = 1072693248;
		}
	}
	
	//---- shows the add button when nothing matches
	public final void showAddOnNoMatch(Event addButtonCallback)
	{
		mShowAddOnNoMatch = true;
		mAddButtonCallback = addButtonCallback;
	}

	public final void takeFocus(boolean reverse)
	{
		super.takeFocus(reverse);
		// A fresh handler is made each time focus arrives. loseFocus drops it, which is why the
		// scroll methods check it for null before resetting its timer.
		mToolTipHandler = new ToolTipHandler(this);
		mToolTipHandler.resetTimer();
	}
	
	public final void loseFocus()
	{
		mToolTipHandler.stopTimer();
		mToolTipHandler = null;
		super.loseFocus();
	}

	public final void showToolTip()
	{
		if (!mNeedsToolTip) {
			return;
		}
		// Both the text and its position come from the last paint's selected row, so this only
		// shows something after a paint has measured a clipped entry.
		Contact c = mSelected.mContact;
		if (c == null) {
			return;
		}
		
		String[] tip = c.getMatchFieldAndLabel(mSelected.mField);
		// Shows the first element of the field-and-label pair at the left edge of the number
		// column, one line height above the row's stored y.
		ToolTipWindow.showToolTip(tip[0], 
				localToGlobalH(kNameFieldWidth+kNameFieldPad+kLabelFieldWidth+kLabelFieldPad),
				localToGlobalV(mToolTipY-getLineHeight()), 1, getWindow(), 1);
	}

	//---- ScreenWindow overrides
	
	public void onShow()
	{
		// Rebuilding on every show picks up contacts changed while the picker was hidden, and it
		// resets the selection to the first row.
		buildDisplayList();
	}
	
	public void onHide()
	{
		// Hiding the lookup view clears its text, so the next show lists every contact again.
		if (mLookupViewDisplayed) {
			hideLookupView();
		}
	}
	
	public final void onDecoded()
	{
		// do nothing.
	}
	
	public boolean receiveEvent(Event event)
	{
		// Runs the add callback if one was given, then always hides the window; the cancel
		// callback is not sent on this path.
		if (event.type == kEvent_AddNewContact) {
			if (mAddButtonCallback != null) {
				// send the callback, if any
				mAddButtonCallback.sendToTarget();
			}
			// make sure we get hid as well
			hide();				

			return true;
		}
		
		return super.receiveEvent(event);
	}
	
	//----

	// build the list of lines to display from the contacts matching the
	// lookup text.  Selection changes do not need a rebuild.
	private void buildDisplayList()
	{
		int i;
		// Without a contacts manager the previous list stays as it was.
		ContactsManager cm = ContactsManager.getInstance();
		if (cm == null) {
			return;
		}
		String toMatch = mLookupView.mTextField.toString();
		LineInfo selected = mSelected;				// save the selection
	
		List results;
		// Empty lookup text is passed as null, so findMatches is asked for all contacts rather
		// than for an empty pattern.
		if (toMatch.length() > 0) {
			results = cm.findMatches(toMatch, 0) ;
		} else {
			results = cm.findMatches(null, 0);
		}
			
		// mDisplayList is a vector of LineInfo, one per displayed line
		
		// match field bit of the first item; later items shift it left
		int perItemBit;
		// Field bits double for each further item of a contact: with 32768 the first three emails
		// get 32768, 65536 and 131072. That bit is what getMatchFieldAndLabel and
		// convertMatchFieldToIndex later decode for the row.
		if (mFieldToShow == 1015808) {
			perItemBit = 32768;
		} else {
			perItemBit = 1048576;
		}
		
		int resultCount = results.size();
		Vector newList = new Vector(resultCount); // start at the result count
		int lineCount = 0;
		// mIndex counts kept rows rather than results, so skipped contacts leave no gaps and
		// LineInfo can step by index plus or minus one.
		for (i = 0; i < resultCount; ++i) {
			ContactSearchResult result = (ContactSearchResult) results.get(i);
			Contact c = result.mContact;
			if (c == null) {
				continue;
			}
			//-- apply filters
			if (mDisplayFilter == DISPLAY_FILTER_REQUIRE_PHONE && !c.hasPhoneNumbers()) {
				continue;
			}
			if (mDisplayFilter == DISPLAY_FILTER_REQUIRE_EMAIL && c.getEmailCount() <= 0) {
				continue;
			}

			// Expanded view makes one row per email or phone of the contact; a contact with zero
			// items of that kind adds no rows.
			if (mExpandedView /* if show all */) {
				int count;
				if (mFieldToShow == 1015808) {
					count = c.getEmailCount();
				} else { // default to phone numbers
					count = c.getPhoneCount();
				}
				for (int j = 0; j < count; ++j) {
					LineInfo lineInfo = new LineInfo();
					lineInfo.mContact = c;
					lineInfo.mField = perItemBit << j;
					lineInfo.mIndex = lineCount++;					
					newList.addElement(lineInfo);
				}
			} else /* if don't show all items */ {
				LineInfo lineInfo = new LineInfo();
				// need to grab the matching fields from the search result here.
				lineInfo.mContact = c;
				// The compact view keeps the search result's matching-field bits, which
				// returnSelection later passes back in the result.
				lineInfo.mField = result.mMatchingFields;
				lineInfo.mIndex = lineCount++;
				newList.addElement(lineInfo);
			}
		}
		mDisplayList = newList;
		
		// Every rebuild moves the selection and the top row back to the first row, even if the old
		// selected contact still matches.
		resetSelection();
		
		// Focus moves to the button only when the lookup view is closed, so typing into an open
		// lookup field is not taken away from it.
		if (mShowAddOnNoMatch && newList.size() <= 0) {
			mAddButton.show();
			if (!mLookupViewDisplayed) {
				setFocusedChild(mAddButton);
			}
		} else {
			mAddButton.hide();
		}
	}
	
	private void setSelection(int index)
	{
	}
		
	private void showLookupView()
	{
		// The flag is set before repainting because paint and visibleLineCount both subtract the
		// lookup view height when it is true.
		mLookupViewDisplayed = true;
		mLookupView.show();
		setFocusedChild(mLookupView);
		invalidate();
	}
	
	private void hideLookupView()
	{
		// Clearing the text before rebuilding makes the list return to all contacts that pass the
		// filter.
		mLookupView.mTextField.clear();
		mLookupViewDisplayed = false;
		mLookupView.hide();
		buildDisplayList();
		resetSelection();
		invalidate();
	}
	
	protected final void handleMatchCharacter()
	{
		// Rebuilds from the current lookup text; the rebuild also resets the selection to the
		// first row.
		buildDisplayList();
		invalidate();
	}

	private Contact getSelection()
	{
		if (mSelected != null) {
			return mSelected.mContact;
		}
		return null;
	}
	
	
	private void returnCancel()
	{
		if (mCancelCallback != null) {
			mCancelCallback.sendToTarget();
		}
	}
	
	/**
	 * With no selected contact this reports a cancel instead. With no selection callback it
	 * returns without hiding the window.
	 */
	private void returnSelection()
	{
		Contact selection = getSelection();
		if (selection == null) {
			returnCancel();
			return;
		}
		if (mSelectionCallback == null) {
			return;
		}
		
		switch (mResultType)
		{
			case RESULT_AS_VCF:
				// The VCF result is a two-element array: the vCard text and a file name made from
				// the display info string plus ".vcf".
				mSelectionCallback.setArgument( 
							new String[] { 
										selection.toVCard(),
										selection.getDisplayInfoString() + ".vcf" } );
				break;
			
			case RESULT_AS_CONTACT:
			default:
				// Any result type other than RESULT_AS_VCF is reported as a ContactSearchResult
				// carrying the selected row's field bits.
				ContactSearchResult result = new ContactSearchResult();
				result.mContact = selection;
				result.mMatchingFields = mSelected.mField;
				mSelectionCallback.setArgument(result);
				break;
		}

		mSelectionCallback.sendToTarget();

		hide();	
	}

	//----
    public boolean eventKeyDown(char c, Event event)
    {
    	// While the add button is showing, keys go to normal child handling so the button can be
    	// activated.
    	if (mAddButton.isVisible()) {
    		return super.eventKeyDown(c, event);
    	}
    	
    	// Enter is not acted on at key down; eventKeyUp returns the selection when Enter is
    	// released.
    	if (c == '\r') {
    		return false;
    	}
    	
    	if (StringUtils.isPrintable(c)){
    		// A printable key opens and focuses the lookup view before the base class processes
    		// the key, so the first typed character is not lost.
    		if (!mLookupViewDisplayed) {
        		showLookupView();
    		}
    	}
    	
    	super.eventKeyDown(c, event);
    	// All other keys are reported as handled after the base class sees them.
    	return true;
    }    
    
    public boolean eventKeyUp(char c, Event event)
    {
    	if (mAddButton.isVisible()) {
    		return super.eventKeyUp(c, event);
    	}
    	
    	if (c == '\r') {
    		returnSelection();
			return true;
    	}
    	
    	return false;
    }
    
    public boolean eventShortcut(char c, Event event)
    {
    	// Space opens the lookup view but is still passed on to the base class.
    	if (c == ' ') {
    		if (!mLookupViewDisplayed) {
        		showLookupView();
    		}
    	}
    	return super.eventShortcut(c, event);
    }
    

	public final boolean eventWidgetDown(int widget, Event event)
	{
    	// When the add button shows, the list is empty and scrolling has nothing to move through.
    	if (mAddButton.isVisible()) {
    		return super.eventWidgetDown(widget, event);
    	}
    	
		switch (widget) {
			case EventType.DEVICE_WHEEL_PAGE_DOWN:
				pageDown();
				return true;

    		case EventType.DEVICE_MULTIPLE_WHEEL:
				// block this key
				return false;

			case EventType.DEVICE_NAVIGATION:
				// mouse wheel moves a row at a time
				{
					// A positive vertical count moves down that many rows and a negative one moves
					// up; a zero count falls through to the base class.
					int offset = (int)event.getVerticalCount();
					if (offset > 0) {
						// mouse wheel forward is down
						if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
							scrollToEnd();
						} else {
							scrollDown(offset);
						}
						return true;
					} else if (offset < 0) {
						// mouse wheel back is up
						if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
							scrollToBeginning(); 
						} else {
							scrollUp(-offset);
						}
						return true;
					}
				}
				break;

			case EventType.DEVICE_ARROW_UP:
				// If Alt is held but the selection is already at the top, this falls on to
				// scrollUp, which plays the blocked cue and returns false, so the base class gets
				// the event.
				if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT) && scrollToBeginning()) {
					return true;
				}
				if (scrollUp()) {
					return true;
				}
				break;

			case EventType.DEVICE_ARROW_DOWN:
			case EventType.DEVICE_WHEEL:
				if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					scrollToEnd();
				} else {
					scrollDown();
				}
				return true;

			default:
				break;
		}

		return super.eventWidgetDown(widget, event);
	}
	
	// widget -1 scrolls down when pressed and up when released
	public final boolean eventWidgetUp(int widget, Event event)
	{
    	// Back and cancel are still handled here when the add button shows, so the picker can
    	// always be dismissed.
    	if (mAddButton.isVisible() && 
    			widget != EventType.DEVICE_BUTTON_BACK && widget != EventType.DEVICE_BUTTON_CANCEL) {
    		return super.eventWidgetUp(widget, event);
    	}

		switch (widget)
		{
		case EventType.DEVICE_WHEEL_PAGE_UP:
			if (pageUp()) {
				return true;
			}
			break;

		case EventType.DEVICE_MULTIPLE_WHEEL:
			// let unhandled pass through
			return false;
	
		case EventType.DEVICE_BUTTON_CANCEL:
		case EventType.DEVICE_BUTTON_BACK:
			// Back first closes an open lookup view, bringing back the full list; only a second
			// press cancels and hides the picker.
			if (mLookupViewDisplayed) {
				hideLookupView();
			} else {
				returnCancel();
				hide();
			}
			return true;
			
		// Pressing the wheel button chooses the highlighted row, the same as releasing Enter.
		case EventType.DEVICE_WHEEL_BUTTON:
			returnSelection();
			return true;
		
		case EventType.DEVICE_WHEEL:
			if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
				scrollToBeginning();
			} else {
				scrollUp();
			}
			return true;

		}
	
		return super.eventWidgetUp(widget, event);
	}
	
	public final void paint(Pen g)
	{
		// With no rows, only the children (lookup view, add button) are painted.
		clear(g);
		
		if (mDisplayList == null || mDisplayList.size() == 0) {
			paintChildren(g);
			return;
		}

		int width = getWidth();
		int height = getHeight();

		boolean lastNameFirst = false;
		ContactsManager cm = ContactsManager.getInstance();
		if (cm != null) {
			// A sort type of 0 selects getDisplayNameFirst for the name column; any other value
			// uses getDisplayNameLast.
			lastNameFirst = ContactsManager.getInstance().getSortType() == 0;
		}

		LineInfo minfoDraw = new LineInfo();
        g.setFont(mFont);
       
        // the +2 and +1 are sort of bogus paddings to make it look better
		int ypos = mFont.getAscent() + kPad;
		int textYPos = ypos + 1;

		int lineHeight = getLineHeight();
		int visibleCount = visibleLineCount();
		
		// Rows start below the lookup view when it is open, matching the height removed in
		// visibleLineCount.
		if (mLookupViewDisplayed) {
			ypos += kLookupViewHeight + kPad;
			textYPos += kLookupViewHeight + kPad;
		}
		
		minfoDraw.copyFrom(mFirstVisible);
		
		// Cleared before each paint; only a clipped selected row sets it again.
		mNeedsToolTip = false;
				
		int twiddleYOffset = (lineHeight - sFavoriteIcon.getHeight()) / 2;
		
		// Draws rows until the next row's top would fall below the window, stopping early after
		// the last list row.
		while (ypos - mFont.getAscent() < height) {			
			if (minfoDraw.mContact != null) {
				boolean isSelected = minfoDraw.isSameLine(mSelected);
				
				// alternate the row background
				int oddLine = minfoDraw.mIndex;
				// Rows with an even index get style colour 28 and odd ones get the normal
				// background, giving alternating bands that follow the list position.
				int alpha = ((oddLine & 1) == 0) ? 1 : 0;
				int zeroAlphaOrSelected = 0;
				g.setColor((0 != alpha || 0 != zeroAlphaOrSelected) ? getStyle().getColor(28) : getStyle().getBackgroundColor(true, false));
				g.fillRect(0, ypos - mFont.getAscent(), width, ypos - mFont.getAscent() + lineHeight);

				String fNameLastUtf = "";
				
				if (lastNameFirst) {
					fNameLastUtf = minfoDraw.mContact.getDisplayNameFirst();
				} else {
					fNameLastUtf = minfoDraw.mContact.getDisplayNameLast();
				}
				
				String fieldUtf = null;
				String labelUtf = "";
				
				if (mExpandedView) {
					int field = minfoDraw.mField;
					String[] tmp= minfoDraw.mContact.getMatchFieldAndLabel(field);
					fieldUtf = tmp[0];
					labelUtf = tmp[1];	
				} else {
					fieldUtf = minfoDraw.mContact.getDisplayInfoString(); 
				}
				
				if (mExpandedView) { // multi-line display
					{
						int field = minfoDraw.mField;
						// In expanded view a contact has several consecutive rows, and the name is
						// drawn only on the row for its first field, so each name appears once.
						int fieldIndex = minfoDraw.mContact.convertMatchFieldToIndex(field);
						if (fieldIndex == 0 /* first */) { 
							g.setColor(getStyle().getLabelColor(true, false));
							StringUtils.drawDisplayString(g, LEFT_MARGIN, textYPos, fNameLastUtf, LEFT_MARGIN + kNameFieldWidth, mFont);
						}
					}
					// The expanded highlight begins at the label column, leaving the name column
					// unhighlighted.
					if (isSelected) {
						g.setColor(getStyle().getColor(30));
						// draw a selected area
						g.fillRoundRect(LEFT_MARGIN+kNameFieldWidth+kNameFieldPad-kPad,
								ypos - mFont.getAscent(),
								width, 
								ypos - mFont.getAscent()+ lineHeight, 
								3, 3);
					}
					
					drawItemAndLabel(g, fieldUtf, labelUtf, textYPos, lineHeight, isSelected);
				} else { // single line display, limited to one phone
					if (isSelected) {
						g.setColor(getStyle().getColor(30));
						// draw a selected area
						g.fillRoundRect(0, ypos - mFont.getAscent(), width, ypos - mFont.getAscent()+ lineHeight, 3, 3);
						
						// In compact view the tooltip is driven by a clipped name; in expanded
						// view drawItemAndLabel decides it from the number width.
						if (mFont.getWidth(fNameLastUtf) > kNameFieldWidth){
							mNeedsToolTip = true;
							mToolTipY = ypos; 
						} else {
							mNeedsToolTip = false;
						}
					}
					g.setColor(getStyle().getLabelColor(true, isSelected));
					StringUtils.drawDisplayString(g, LEFT_MARGIN, textYPos, fNameLastUtf, LEFT_MARGIN + kNameFieldWidth, mFont);

					drawItem(g, fieldUtf, textYPos, isSelected);
				}
					
				if (minfoDraw.isAtEnd()) {
					break;
				}
			}
			
			minfoDraw.moveDownOneLine();
			ypos += lineHeight;
			textYPos += lineHeight;
		} // end of loop over the visible lines
		
		// decide which scroll arrows need to show
		
		if (!mFirstVisible.isAtBeginning()) {
			drawUpArrow(g, width - 15, 0);
		}
		
		LineInfo finalVisInfo = new LineInfo();
		finalVisInfo.copyFrom(mFirstVisible);
		// Steps to the last row that fits; the down arrow shows when that row is not the final
		// list row.
		for (int i = 0;  i < (visibleCount - 1); i++) {
			finalVisInfo.moveDownOneLine();
		}
		
		if (!finalVisInfo.isAtEnd()) {
			drawDownArrow(g, width - 15, height);
		}
		
		paintChildren(g);
	}
		
	private void drawUpArrow(Pen g, int x, int y)
	{
		Style.drawScrollUpArrow(g, getStyle(), x, y);
	}

	private void drawDownArrow(Pen g, int x, int y)
	{
		Style.drawScrollDownArrow(g, getStyle(), x, y);
	}
	
	//----

	private void resetSelection()
	{
		mSelected.resetToZero();
		mFirstVisible.resetToZero();
	}
	
	final Contact getSelectedItem()
	{
		return getItemForLine(mSelected);
	}
	
	
	//----
	
	final LineInfo getLineInfoForIndex( int index)
	{
		return (LineInfo)(mDisplayList.elementAt( index));
	}

	//---- scrolling
	
	private boolean scrollUp()
	{
		return scrollUp(1);
	}
	
	private boolean scrollUp(int lines)
	{
		if (mToolTipHandler != null) {
			mToolTipHandler.resetTimer();
		}
		if (mSelected.isAtBeginning()) {
			Meta.play(1879048202);
			return false; // no movement
		}
		
		int count = lines;
		for (int i = 0; i < count; ++i) {
			mSelected.moveUpOneLine();
			// Keeps at least two rows above the selection. For example, with top row 5, moving the
			// selection to 6 gives a gap of 1, so the top row becomes 4.
			if ((mSelected.mIndex - mFirstVisible.mIndex) < 2) {
				mFirstVisible.moveUpOneLine();
			}
		}
		
		invalidate();
		return true;
	}
	
	private void scrollDown()
	{
		scrollDown(1);
	}
			
	private void scrollDown(int lines)
	{
		if (mToolTipHandler != null) {
			mToolTipHandler.resetTimer();
		}
		// At the last row only the audio cue plays, and nothing is repainted.
		if (mSelected.isAtEnd()) {
			Meta.play(1879048202);
		} else {
			int count = lines;
			for (int i = 0; i < count; ++i) {

				mSelected.moveDownOneLine();
				int visibleLineCount = visibleLineCount();
				
				// Keeps the selection at least two rows from the bottom. With 10 visible rows and
				// top row 0, selecting row 8 scrolls the top to 1, unless the row after the
				// selection is the final one.
				if ((mSelected.mIndex - mFirstVisible.mIndex) >= (visibleLineCount - 2)) {
					// see if there are another that need to be scrolled?
					LineInfo scrolledInfo =new LineInfo(mSelected);
					scrolledInfo.moveDownOneLine();
					if (!scrolledInfo.isAtEnd()) {
						mFirstVisible.moveDownOneLine();
					}
				}
			}
			invalidate();
		}
	}

	private boolean pageDown()
	{
		int i;
		LineInfo minfoNew = new LineInfo(mFirstVisible);
		int ourVisibleLineCount = visibleLineCount();
		boolean hitEnd = false;
		
		if (mToolTipHandler != null) {
			mToolTipHandler.resetTimer();
		}
		// determine how many lines we will page down
		for (i = 0; i < (ourVisibleLineCount - 1); ++i) {
			if (minfoNew.moveDownOneLine() == false) {
				hitEnd = true;
				break;
			}
		}

		// When the page bottom is the final row, the selection jumps there; if it is already
		// there, the cue plays and nothing moves.
		if (hitEnd || minfoNew.isAtEnd()) {
			
			// move the selection to the last line
			if (mSelected.isSameLine(minfoNew)) {
				Meta.play(1879048202);
				return false;
			} else {
				mSelected = minfoNew;
			}
			
		} else if ((minfoNew.mIndex - mSelected.mIndex) > 2) {
			
			mSelected.copyFrom(minfoNew);
			mSelected.moveUpOneLine();
			mSelected.moveUpOneLine();
			
		} else {
				// new selection  on true next page
				// scroll down until we are all visible
				for (i = 0; i < ourVisibleLineCount; ++i) {
					if (true == minfoNew.moveDownOneLine()) {
						mSelected.moveDownOneLine();
						mFirstVisible.moveDownOneLine();
						
					} else {
						break;
					}
				}
						
				if (i < ourVisibleLineCount) {
					mSelected.copyFrom( minfoNew);
					// bounds
				}
			}
			
		invalidate();
		return true;
	}
	
	private boolean pageUp()
	{
		if (mToolTipHandler != null) {
			mToolTipHandler.resetTimer();
		}
		
		// On the first page, page up just selects row 0, or plays the cue if row 0 is already
		// selected.
		if (mFirstVisible.isAtBeginning())
		{
			if(mSelected.isAtBeginning()) {
				Meta.play(1879048202);
				return false;
			}
			
			mSelected.resetToZero();
			
		} else {
			 // If the selection is more than kScrollAheadLines below the top row, it moves to two
			 // rows below the top row without scrolling.
			 if ((mSelected.mIndex - mFirstVisible.mIndex) > kScrollAheadLines) {
				// select two lines below the first visible
				mSelected.copyFrom(mFirstVisible);
				mSelected.moveDownOneLine();
				mSelected.moveDownOneLine();
			} else {
				// new selection position is top of the page
				int n = visibleLineCount();
				// Otherwise, the selection moves up one page (stopping at row 0), that row becomes
				// the top, and the selection lands two rows below it.
				for (int i = 0; i < n; ++i) {
					mSelected.moveUpOneLine();
				}
				
				mFirstVisible.copyFrom( mSelected );
				mSelected.moveDownOneLine();
				mSelected.moveDownOneLine();
			}
		}

		
		invalidate();
		return true;
	}

	private void scrollToEnd() 
	{	
		int visibleLineCount = visibleLineCount();
		
		if (mToolTipHandler != null) {
			mToolTipHandler.resetTimer();
		}
		// set selection to the end
		mSelected.resetToEnd();
		
		// With 30 rows and 10 visible, the selection goes to row 29 and the top row moves up to
		// row 20, or to 0 on a short list.
		mFirstVisible.copyFrom(mSelected);
		
		// move the first visible line up by up to visibleLineCount - 1
		for (int i = 1; i < visibleLineCount; ++i) {
			mFirstVisible.moveUpOneLine();
			if (mFirstVisible.isAtBeginning()) {
				break;
			}
		}
		
		invalidate();
	}

	private boolean scrollToBeginning()
	{
		if (mToolTipHandler != null) {
			mToolTipHandler.resetTimer();
		}
		// Returns false when already at the top, so callers such as the Alt arrow case can try
		// other handling.
		if (mSelected.isAtBeginning()) {
			return false;
		}
		mFirstVisible.resetToZero();
		mSelected.resetToZero();
				
		invalidate();
		return true;
	}
	
	//---- helpers
	
	private int getLineHeight()
	{
		// One pad pixel plus the bold font's ascent and descent; for example 1 + 12 + 3 gives 16.
		return kLinePad + mFont.getAscent() + mFont.getDescent(); 
	}
			
	private int visibleLineCount()
	{
		int height = getHeight();
		if (mLookupViewDisplayed) {
			height -= kLookupViewHeight;
		}
		
		// Whole rows only, with the lookup height removed when it is open: a height of 200 with
		// the lookup shown gives 177 / 16 = 11 rows.
		return (height / getLineHeight()); 
	}
			
	private Contact getItemForLine(LineInfo lineInfo)
	{
		return lineInfo.mContact;
	}
			
	private void drawItemAndLabel(Pen g, String number, String label, int y, int lineHeight, boolean isSelected)
	{
		ContactsManager cm = ContactsManager.getInstance();
		// The favorite check looks up the displayed field text as a phone, for email rows too.
		boolean isFav = (cm.getFavoriteForPhone(number) != null);
		
		if (isFav) {
			g.setColor(0xdc0067);
		} else {
			g.setColor(getStyle().getLabelColor(true, isSelected));
		}
		g.setFont(mNumberFont);
		
		// The number column starts after the name and label columns plus their pads.
		int numberWidthPos = LEFT_MARGIN + kNameFieldWidth + kNameFieldPad 
								+ kLabelFieldWidth + kLabelFieldPad;

		StringUtils.drawDisplayString(g, numberWidthPos, y, number, kNumberFieldWidth, mNumberFont);

		// Only the selected row updates the tooltip flag, so the flag follows the highlighted
		// number's width.
		if (isSelected) {
			if (mNumberFont.getWidth(number) > kNumberFieldWidth){
				mNeedsToolTip = true;
				mToolTipY = y; 
			} else {
				mNeedsToolTip = false;
			}
		}

		g.setFont(mFont);
		
		// A favorite shows its icon, right-aligned in the label column, in place of the label
		// text.
		if (isFav) {
			int twiddleYOffset = (lineHeight - sFavoriteIcon.getHeight()) / 2;
			int vOffset = y - mFont.getAscent() - 1 + twiddleYOffset;
			int favWidthPos = LEFT_MARGIN + kNameFieldWidth + kNameFieldPad 
											+ kLabelFieldWidth - sFavoriteIcon.getWidth() - kPad;
			
			g.drawBitmap(favWidthPos, vOffset, sFavoriteIcon);
		} else {
			if (label != null) {
				g.setColor(getStyle().getLightTextColor(isSelected));
			
				// right-justify the label
				int labelWidthPos = 0;
				int stringWidth = mFont.getWidth(label);	
				// Right-justifies a label narrower than the column. With a 50-wide column and a
				// 30-wide label, it starts 18 in (50 - 30 - 2); a wider label starts at the
				// column's left edge.
				if (stringWidth < kLabelFieldWidth) {
					labelWidthPos = kLabelFieldWidth - stringWidth;
					labelWidthPos -= kPad;
				}
				
				labelWidthPos += LEFT_MARGIN + kNameFieldWidth + kLabelFieldPad;  // add the left offset as well
				StringUtils.drawDisplayString(g, labelWidthPos, y, label, kLabelFieldWidth, mFont);
			}
		}
	}
	
	private void drawItem(Pen g, String number, int y, boolean isSelected)
	{
		g.setColor(getStyle().getLabelColor(true, isSelected));
		// Compact rows have no label, so the number begins where the label column would and may
		// use both column widths.
		int numberWidthPos = LEFT_MARGIN + kNameFieldWidth + kNameFieldPad + kLabelFieldPad;
		g.setFont(mNumberFont);
		// this is a single line support, so its ok to span both columns
		StringUtils.drawDisplayString(g, numberWidthPos, y, number, kNumberFieldWidth + kLabelFieldWidth, mNumberFont);
		g.setFont(mFont);
	}
	
	private int getDisplayableItemsCount()
	{	
		if (mDisplayList == null) {
			return 0;
		}
		return mDisplayList.size();
	}	

	/**
	 * A row cursor over mDisplayList. Moves copy the contact, field and index from the
	 * neighbouring entry, so the index must match list position.
	 */
	final class LineInfo {
		Contact		mContact;
		int		mField;
		int		mIndex;

		LineInfo()
		{
		}

		LineInfo(LineInfo fromInfo)
		{
			copyFrom(fromInfo);
		}

		/**
		 * On an empty list this clears the cursor to index 0 with no contact, which paint skips
		 * drawing.
		 */
		final void resetToZero()
		{
			if (getDisplayableItemsCount() > 0) {
				copyFrom(getLineInfoForIndex(0));
			} else {
				mContact = null;
				mField = 0;
				mIndex = 0;
			}
		}

		final void resetToEnd()
		{
			// Steps one row at a time to the last entry; cost grows with distance from the current
			// row.
			while (moveDownOneLine()) {
				// we are just iterating down to the end
			}
		}
		
		final void copyFrom(LineInfo fromInfo)
		{
			mContact = fromInfo.mContact;
			mField = fromInfo.mField;
			mIndex = fromInfo.mIndex;
		}

		final boolean moveUpOneLine()
		{
			if (mIndex == 0) {
				return false;
			}
			// Indexes the entry before the current one; this relies on mIndex being a valid
			// position in the current list.
			copyFrom(getLineInfoForIndex(mIndex - 1));
			return true;
		}

		/**
		 * Returns false without moving on the last row. On an empty list count - 1 is -1, so an
		 * mIndex of 0 is past it and this also returns false.
		 */
		final boolean moveDownOneLine()
		{
			int count = getDisplayableItemsCount();

			if (mIndex >= count - 1) {
				return false;
			}
			Object obj = getLineInfoForIndex(mIndex + 1);
			copyFrom(getLineInfoForIndex(mIndex + 1));
			return true;
		}

		final boolean isAtEnd()
		{
			int count = getDisplayableItemsCount();
			// An empty list counts as at the end, so scroll-down attempts play the cue rather than
			// move.
			if (count == 0 || mIndex == count - 1) {
				return true;
			}
			return false;
		}

		final boolean isAtBeginning()
		{
			if (mIndex == 0) {
   			   return true;
			}
			return false;
		}

		final boolean isSameLine(LineInfo otherLineInfo)
		{
			// Only indices are compared, so two cursors on the same row match even if their
			// contact references differ.
			if (mIndex == otherLineInfo.mIndex) {
				return true;
			}
			return false;
		}

		public String toString()
		{
			if (mContact != null) {
				return mIndex + ": " + mContact.getDisplayNameFirst() + " " + mField;
			}
			return mIndex + ": " + mContact + " " + mField;
		}

	}

	public void onSystemFontChangedInternal(int change)
	{
		super.onSystemFontChangedInternal(change);

		// Fonts are fetched again so row heights, column widths and the tooltip measure use the
		// new system size.
		mFont = Font.findBoldSystemFont();
		mNumberFont = Font.findSystemFont();
		
		// reset the button font to the current system font size
		Font oldFont = mAddButton.getStyleFont(71);
		// The button font returns to the current system size before reCalcAddButtonSize, so an
		// earlier one-step shrink does not pile up.
		Font newFont = FontManager.findFont(oldFont.getFamily(), oldFont.getStyle(), 
										FontManager.getCurrentFontSize(), true);
		mAddButton.setStyleFont(71, newFont);
		reCalcAddButtonSize();
		
		mLookupView.setSize(getWidth(), kLookupViewHeight);
		mLookupView.handleSystemFontChanged();
		invalidate();
		
		// Runs last so columns are measured with the new fonts.
		recalcCols();
	}
		
	private void recalcCols()
	{
		// layout the "columns"; name, label, number; with a configured padding between each, and a configured pading
		// for the overall "field on the left & right"
		
		kNumberFieldWidth = mNumberFont.getWidth("000-000-0000") + kPad;
		// The label column fits seven X characters in the bold font, and the number column fits a
		// sample phone-number string plus padding.
		kLabelFieldWidth  = mFont.getWidth("XXXXXXX"); 
		// The name column takes the rest of the width: a width of 240 with a 70-wide number column
		// and a 50-wide label column gives 240 - (2 + 70 + 3 + 3 + 50 + 2) = 110.
		kNameFieldWidth   = (getWidth() - (kPad + kNumberFieldWidth + kLabelFieldPad + kNameFieldPad + kLabelFieldWidth + kPad));
	}
}
