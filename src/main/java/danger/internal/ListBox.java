package danger.internal;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.Font;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Scrollbar;
import danger.util.MathUtils;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * List box base class.
 * <p>
 * Generic list box for showing menu-like contents.  Supports any number of 
 * menu items.  ListBox can be used passively for simply displaying 
 * selections or actively as a menu.
 * <p>
 * Important methods for managing entries:
 * <ul>
 * <li><code>addItem</code>    add a new menu item to this list.<p>
 * <li><code>itemCount</code> get the number of menu items in this list.<p>
 * </ul>
 * Important methods for configuring the list:
 * <ul>
 * <li><code>setSelectionChangedEvent</code>
 * sets up an event to be sent when the currently selected item changes.
 * <li><code>setSuperFocusMode</code>
 * indicates if this ListBox has super focus mode.
 * <p>
 * </ul>
*/
public class ListBox extends Control
{
	
	//{{{ ListBox() constructor.
	/**
	  * Create a new ListBox.
	  */
	public ListBox ()
	{
		mItems = new Vector<MenuItem>();
		mImportantRect = new Rect();
		mDividerHeight = 2;
		mCheckedIcon = Bitmaps.get (BitmapIDs.ID_CHECK_MARK);
		mTextOffset = getCheckMarkOffset() + mCheckedIcon.getWidth() + 1;
		setHasBorder (true);
		mScrollbar = new Scrollbar();
		mScrollbar.setFloating (true);
		addChild (mScrollbar);
	}
	//}}}
	
	/**
	  * Puts this ListBox into/out of passive mode.  By default, ListBox is 
	  * not in passive mode.  
	  */
	public void setPassive (boolean passive)
	{
		mPassive = passive;
	}
	
	/**
	  * Enables multiple selections in this ListBox.
	  * <p>
	  * If multiple selection is enabled, more than one item can be checked 
	  * at any given time.
	  *
	  * @param enable if true, the user can select more than one item at a time.
	  */
	public void setMultiSelect (boolean enable)
	{
		mMultiSelect = enable;
	}
	
	/**
	 * Returns true if this ListBox is in multiple select mode.
	  *
	  * @return True if this list is in multiselect mode.
	 */
	public boolean isMultiSelect()
	{
		return mMultiSelect;
	}
	
	//{{{ setSize() - Reposition scrollbar when size is changed.
	/**
	  * Set the size of this ListBox.
	  * <p>
	  * The new size should be given in whole pixels.
	  *
	  * @param width The new width of this ListBox.
	  * @param height The new height of this ListBox.
	  */
	@Override
	public void setSize (int width, int height)
	{
		if (getWidth () != width || getHeight () != height)
		{
			super.setSize (width, height);
			resizeScrollbar ();
		}
	}
	//}}}
	
	@Override
	public final void paint (Pen pen)
	{	
		Rect bounds = getBounds();
		Font font = getStyle().getMenuFont (isEnabled());
		
		// display an integral number of items
		int visibleHeight = bounds.getHeight() - 10;
		mLineHeight = font.getHeight();
		mNumDisplayLines = visibleHeight / mLineHeight;
		
		boolean focused = isFocused();
		pen.setColor (getBackgroundColor());
		pen.fillRect (0, 0, getWidth(), getHeight());
		
		// An unfocused list draws its frame before the items and a focused one draws the focus box
		// after them, so the box stays on top of any selection fill.
		if (!focused)
		{
			drawFrame (pen, bounds);
		}
		drawItems (pen);
		if (focused)
		{
			drawFocusBox (pen, bounds);
		}
		
		drawScrollbar (pen);
		paintChildren (pen);
	}
	
	//{{{ drawFrame
	/**
	  * Draw this ListBox's frame.
	  * <p>
	  * The frame can get drawn one of three styles:
	  * <ul>
	  * <li> idle box - for super focus operation
	  * <li> focus box
	  * <li> no box at all 
	  * </ul>
	  * 
	  * @param pen Pen to draw with.
	  * @param bounds The bounds of the area where the frame can be drawn.
	  */
	public void drawFrame (Pen pen, Rect bounds)
	{
		if (mSuperFocusMode)
		{
			drawIdleBox (pen, bounds);
		}
		else if (getHasBorder())
		{
			if (isFocused())
			{
				drawFocusBox (pen, bounds);
			}
			else
			{
				drawIdleBox (pen, bounds);
			}
		}
	}
	//}}}
    
	/**
	  * Draw the visible items in this ListBox.  You normally don't need 
	  * override this method.
	  * @see Pen
	  * @param pen Pen to draw with.
	  */
	public void drawItems (Pen pen)
	{
		boolean enabled = isEnabled();
		Rect bounds = getBounds();
		Font font = getStyle().getMenuFont (enabled);
		int checkMarkYPos = getCheckMarkOffset();
		pen.setFont (font);
		
		// which items are visible?
		int firstVisItem = getFirstVisibleEntry();
		if (firstVisItem < 0)
		{
			firstVisItem = 0;
		}
		int lastVisItem = firstVisItem + mNumDisplayLines;
		if (lastVisItem > mItems.size())
		{
			lastVisItem = mItems.size();
		}
		
		// skip the frame and the top margin
		bounds.top += FRAME_SIZE;
		bounds.top += TOP_MARGIN;
		// Item rows end before the scrollbar column so text and shortcuts never run under it.
		bounds.right = getWidth() - mScrollbar.getWidth() - FRAME_SIZE;
		bounds.bottom = bounds.top + mLineHeight;
		
		for (int x = firstVisItem; x < lastVisItem; ++x)
		{
			MenuItem item = mItems.elementAt (x);
			if (item.isDivider())
			{
				pen.setColor (0xBBBBBB);
				drawDivider (pen, bounds);
				// Dividers take only mDividerHeight pixels, not a full line, but still count as
				// one of the mNumDisplayLines items.
				bounds.translate (0, mDividerHeight);
			}
			else
			{
				boolean lineEnabled = enabled && !isItemDisabled (x);
				boolean lineHilited = lineEnabled && isMenuItemSelected (x);
				if (lineHilited)
				{
					drawSelection (pen, bounds);
				}
				drawMenuItem (pen, bounds, item, font, checkMarkYPos, 
						lineEnabled, lineHilited);
				bounds.translate (0, mLineHeight);
			}
		}
		
		// leave Pen In known state
		pen.setColor (0);
		
		// Undo translations that set bounds.top to first line
		getBounds (bounds);
	}
	
	@Override
	public void drawFocusBox (Pen pen, Rect bounds)
	{
		pen.setColor (getStyle().getFrameColor (isFocused()));
		// When active, a 2x2 pen draws a thick frame, with right and bottom pulled in by one so
		// the frame fits inside. When inactive, two 1-pixel rects are offset horizontally and
		// vertically. Both paths change the caller's bounds.
		if (mActive)
		{
			bounds.right--;
			bounds.bottom--;
			pen.setSize (2, 2);
			pen.drawRect (bounds);
		}
		else
		{
			bounds.inset (1, 0);
			pen.drawRect (bounds);
			bounds.inset (-1, 1);
			pen.drawRect (bounds);
		}
	}
	
	void drawMenuItem (Pen pen, Rect r, MenuItem i, Font font, 
			int checkYPos, boolean enabled, boolean hilite)
	{
		int textWidth = getWidth() - mScrollbar.getWidth() - mTextOffset - 5;
		pen.setColor (getStyle().getLabelColor (enabled, hilite));
		drawMenuText (pen, r.left + mTextOffset, r.top + font.getAscent(), 
			i.getTitleSequence(), textWidth, font, enabled);
		if (i.isChecked())
		{
			pen.drawBitmap (r.left + checkYPos, (r.top + r.bottom) / 2 - 
				mCheckedIcon.getHeight() / 2, mCheckedIcon, hilite);
		}
		i.drawShortcut (pen, getStyle(), r.right, r.top, 2, hilite);
	}
	
	//{{{ drawMenuText
	/**
	  * Draw the menu item string.  You normally don't need to override this 
	  * method.
	  * @param pen Pen to draw with.
	  * @param xPos left x position to start drawing text.
	  * @param yPos baseline y position to start drawing text.
	  * @param text The text to draw as a sequence.
	  * @param width Max width to draw, truncate if necessary.
	  * @param font The font to use.
	  * @param enabled true if this line is enabled. 
	  */
	private void drawMenuText (Pen pen, int xPos, int yPos, CharSequence text,
		int width, Font font, boolean enabled)
	{
		CharSequence seq = StringUtils.truncateSequence (text, width, font, 
			2);
		pen.setFont (getStyle().getMenuFont (enabled));
		CharacterSpan.Series.drawText (pen, xPos, yPos, seq);
	}
	//}}}
	
	/**
	  * Draw a divider in the ListBox.  You normally don't need to override 
	  * this method.
	  * @param pen Pen to draw with.
	  * @param bounds Drawing bounds of the divider.
	  */
	void drawDivider (Pen pen, Rect bounds)
	{
		int xStart = bounds.left + FRAME_SIZE + ITEM_GAP;
		int xStop = bounds.right - 7;
		int yPos = bounds.top + mDividerHeight / 2;
		pen.setColor (0x999999);
		pen.drawLine (xStart, yPos, xStop, yPos);
	}
	
	/**
	 * Draw the "selection" which is a coloured box. The box is drawn 
	 * behind the text.  You normally don't need to override this method.
	 * @param pen Pen to draw with.
	 * @param bounds The bounds in which to draw the selection.
	 */
	void drawSelection (Pen pen, Rect bounds)
	{
		// Selection boxes are only drawn while active, matching isMenuItemSelected.
		if (!mActive)
		{
			return;
		}
		bounds.left += ITEM_GAP;
		bounds.right -= ITEM_GAP;
		pen.setColor (getStyle().getColor (30));
		pen.fillRoundRect (bounds, SELECTION_ARC_SIZE, SELECTION_ARC_SIZE);
		// restore the caller's bounds
		bounds.left -= ITEM_GAP;
		bounds.right += ITEM_GAP;
	}
	
	void drawScrollbar (Pen pen)
	{
		// The scrollbar shows only when items exceed the visible lines, so it depends on
		// mNumDisplayLines already being computed in paint.
		boolean needScrollbar = mNumDisplayLines < mItems.size();
		if (!needScrollbar)
		{
			mScrollbar.hide ();
			return;
		}
		
		// keep scrollbar position in sync with first visible entry
		if (mPassive)
		{
			mScrollbar.setValue (getFirstVisibleEntry());
		}
		updateScrollbar ();
		mScrollbar.show ();
	}
	
	int getCheckMarkOffset ()
	{
		return FRAME_SIZE;
	}
	
	//{{{ getFirstVisibleEntry
	/**
	  * When the ListBox is in active mode, the first visible item is based
	  * on which item is currently highlighted.  The goal is to have the 
	  * highlighted item centered, except when the list is scrolled near 
	  * the first or last item.
	  * <p>
	  * If the ListBox is not active, the only thing that matters is 
	  * what entry is currently checked off.  
	  */
	int getFirstVisibleEntry ()
	{
		// if all the items fit, we need to start at the first item
		if (mNumDisplayLines >= mItems.size())
		{
			return 0;
		}
		
		int numItems = mItems.size();
		int firstVisItem = 0;
		int newFirstVisItem = 0;
		
		// if we're not active, start at the first checked item 
		if (!mActive)
		{
			for (int x = 0; x < numItems; ++x)
			{
				if (isItemChecked (x))
				{
					firstVisItem = x;
					break;
				}
			}
			// Once the first checked item sits in the last page, the window is pinned to
			// the end so no blank rows show. With 20 items and 6 lines, a checked item at 18 gives
			// 18 + 6 >= 20, so the first visible entry is 14. When nothing is checked,
			// firstVisItem stays 0.
			if (firstVisItem + mNumDisplayLines >= numItems)
			{
				newFirstVisItem = numItems - mNumDisplayLines;
			}
			else
			{
				newFirstVisItem = firstVisItem;
			}
			return newFirstVisItem;
		}
		
		// Centers the hilite, clamped at both ends. With 20 items, 6 lines and selection 10, the
		// first visible entry is 10 - 3 = 7. A selection of 3 or less starts at 0, and 17 or more
		// starts at 14.
		if (mCurrentSelection <= mNumDisplayLines / 2)
		{
			firstVisItem = 0;
		}
		else if (mCurrentSelection + mNumDisplayLines / 2 >= numItems)
		{
			firstVisItem = numItems - mNumDisplayLines;
		}
		else
		{
			firstVisItem = mCurrentSelection - mNumDisplayLines / 2;
		}
		
		return firstVisItem;
	}
	//}}}
	
	
	/**
	  * Returns true if the item at the given position is disabled.
	  */
	public final boolean isItemDisabled (int position)
	{
		MenuItem mi = getItemAt (position);
		if (null == mi)
		{
			return false;
		}
		return mi.isDisabled();
	}
	
	//{{{ takeFocus
	/**
	  * Take focus and activate
	  * @param reverse Take focus from bottom of root window.
	  */
	@Override
	public void takeFocus (boolean reverse)
	{
		super.takeFocus (reverse);
		
		// activate immediately if we're not in super focus mode
		if (!mSuperFocusMode)
		{
			// Entering from below (reverse) starts at the top item, and otherwise at the bottom
			// item. On an empty list this gives -1.
			mCurrentSelection = reverse ? 0 : mItems.size() - 1 ;
			mActive = true;
		}
		// update scrollbar to get in sync
		mScrollbar.setValue (getFirstVisibleEntry());
	}
	//}}}
	
	//{{{ loseFocus 
	/**
	  * Lose focus and drop back to passive mode.
	  */
	@Override
	public void loseFocus()
	{
		// In super focus mode the hilite survives losing focus, so reactivation can resume from
		// it.
		if (!mSuperFocusMode)
		{
			mCurrentSelection = -1;
		}
		mActive = false;
		super.loseFocus();
	}
	//}}}
	
	//{{{ eventWidgetDown
	/**
	  * Handle move up and move down events to change the current selections.
	  *
	  * @param ch The widget code to be interpreted.
	  * @param data The event data that relates to the widget being pressed.
	  * @return True if the ListBox consumes the event.
	  */
	@Override
	public boolean eventWidgetDown (int ch, Event data)
	{
		switch (ch)
		{
		case EventType.DEVICE_NAVIGATION:
			if (!mActive)
			{
				break;
			}
			int count = data.getVerticalCount();
			if (count > 0)
			{
				// Modifier bit 2 jumps straight to the last or first enabled item instead of
				// stepping.
				if ((data.getModifiers() & EventType.EVENT_MODIFIER_ALT) != 0)
				{
					selectLastEnabledItem();
					return true;
				}
				else if (advanceHilite (count))
				{
					return true;
				}
			}
			else if (count < 0)
			{
				if ((data.getModifiers() & EventType.EVENT_MODIFIER_ALT) != 0)
				{
					selectFirstEnabledItem();
					return true;
				}
				else if (reverseHilite (-count))
				{
					return true;
				}
			}
			// In super focus mode, a move that hits the end is still consumed, so focus does not
			// leave the list.
			if (mSuperFocusMode)
			{
				return true;
			}
			break;
		case EventType.DEVICE_WHEEL_PAGE_DOWN:
			if (!mActive)
			{
				break;
			}
			// A page move needs at least 1 in case paint has not yet computed any display lines.
			int pageSize = mNumDisplayLines > 0 ? mNumDisplayLines : 1;
			advanceHilite (pageSize);
			return true;
		case EventType.DEVICE_MULTIPLE_WHEEL:
		case EventType.DEVICE_ARROW_DOWN:
		case EventType.DEVICE_WHEEL:
			if (!mActive)
			{
				break;
			}
			if ((data.getModifiers() & EventType.EVENT_MODIFIER_ALT) != 0)
			{
				selectLastEnabledItem();
				return true;
			}
			else if (advanceHilite (data.getWheelCount()))
			{
				return true;
			}
			if (mSuperFocusMode)
			{
				return true;
			}
			break;
		case EventType.DEVICE_ARROW_UP:
			if (!mActive)
			{
				break;
			}
			if ((data.getModifiers() & EventType.EVENT_MODIFIER_ALT) != 0)
			{
				selectFirstEnabledItem();
				return true;
			}
			else if (reverseHilite (data.getWheelCount()))
			{
				return true;
			}
			if (mSuperFocusMode)
			{
				return true;
			}
			break;
		}
		
		// if we're in super focus mode, prevent the master focus from moving
		if (mSuperFocusMode)
		{
			return false;
		}
		return super.eventWidgetDown (ch, data);
	}
	//}}}
	
	//{{{ eventWidgetUp
	/**
	  * Handle events as appropriate.  This is mainly to be sure that 
	  * we don't pass events on to our Containers parent until we are
	  * ready for this Widget to lose focus.
	  *
	  * @param ch The widget code to be interpreted.
	  * @param data The event data that relates to the widget being released.
	  * @return True if the ListBox consumes the event.
	  */
	@Override
	public boolean eventWidgetUp (int ch, Event data)
	{
		switch (ch)
		{
		// With no break, an inactive list falls through into the -3 case.
		case EventType.DEVICE_WHEEL_PAGE_UP:
			if (mActive)
			{
				int pageSize = mNumDisplayLines > 0 ? mNumDisplayLines : 1;
				reverseHilite (pageSize);
				return true;
			}
		case EventType.DEVICE_BUTTON_BACK:
			if (mActive && mSuperFocusMode)
			{
				deactivate (false);
				return true;
			}
			break;
		case EventType.DEVICE_MULTIPLE_WHEEL:
		case EventType.DEVICE_WHEEL:
			if (!mActive)
			{
				break;
			}
			if ((data.getModifiers() & EventType.EVENT_MODIFIER_ALT) != 0)
			{
				selectFirstEnabledItem();
				return true;
			}
			else if (reverseHilite (data.getWheelCount()))
			{
				return true;
			}
			if (mSuperFocusMode)
			{
				return true;
			}
			break;
		case EventType.DEVICE_ARROW_RIGHT:
			if (!mActive)
			{
				break;
			}
			deactivate (false);
			return true;
		case EventType.DEVICE_ARROW_LEFT:
			if (!mActive)
			{
				break;
			}
			deactivate (false);
			return true;
		case EventType.DEVICE_BUTTON_MENU:
			if (!mActive)
			{
				break;
			}
			deactivate (false);
			return true;
		case EventType.DEVICE_WHEEL_BUTTON:
			if (mActive)
			{
				select();
			}
			else
			{
				// activate if currently not active
				mCurrentSelection = getValue();
				mActive = true;
				invalidate();
				keepSelectionInView();
			}
			return true;
		}
		
		// if we're in super focus mode, prevent the master focus from moving
		if (mSuperFocusMode)
		{
			return false;
		}
		return super.eventWidgetUp (ch, data);
	}
	//}}}
	
	//{{{ eventKeyDown - allows prefix hiliting
	/**
	  * Allow hiliting an item based on the first character of the item.
	  * <p>
	  * When this method is called with the same character multiple times 
	  * so that it acts like a single-character menu hilite shortcut.
	  *
	  * @param keyChar The character pressed by the user.
	  * @return true if this event is consumed
	  */
	@Override
	public boolean eventKeyDown (char keyChar, Event event)
	{
		if (mEnablePrefixHilite && mActive)
		{
			handlePrefixHilite (keyChar);
			return true;
		}
		return false;
	}
	//}}}
	
	//{{{ eventKeyUp
	@Override
	public boolean eventKeyUp (char keyChar, Event event)
	{
		// Handle enter key select or activate
		if ('\r' == keyChar)
		{
			// activate if currently not active
			if (!mActive)
			{
				mCurrentSelection = getValue();
				mActive = true;
				invalidate();
				keepSelectionInView();
			}
			else
			{
				select();
			}
			return true;
		}
		return false;
	}
	//}}}
	
	//{{{ enablePrefixHilite - allows prefix hiliting
	/**
	  * Enable prefix hilite based on characters.  By default, prefix hilite 
	  * is turned off.
	  * <p>
	  * @param enable true if prefix hilite should be enabled.
	  * @see eventKeyDown
	  */
	public final void enablePrefixHilite (boolean enable)
	{
		mEnablePrefixHilite = enable;
	}
	//}}}
	
	//{{{ handlePrefixHilite
	/**
	  * Move the hilite to the next item whose title starts with the given 
	  * character, wrapping around to the first such item.
	  *
	  * @param keyChar The character to match.
	  */
	private void handlePrefixHilite (char keyChar)
	{
		int newHilite = -1;
		int firstMatch = -1;
		int numItems = mItems.size();
		// Only a lowercase key ignores case. An uppercase key matches uppercase first letters
		// exactly.
		boolean ignoreCase = Character.isLowerCase (keyChar);
		if (ignoreCase)
		{
			keyChar = Character.toLowerCase (keyChar);
		}
		
		// Looks through list for the last occurance of this character 
		// so we know when to stop looking for a new selection
		for (int x = numItems - 1; x >= 0 && newHilite == -1; x--)
		{
			MenuItem mi = mItems.elementAt (x);
			
			// skip dividers
			if (mi.isDivider())
			{
				continue;
			}
			
			CharSequence title = mi.getTitle();
			// Assumes every non-divider title is non-empty, since charAt(0) on an empty title
			// throws.
			char firstChar = title.charAt (0);
			if (ignoreCase)
			{
				firstChar = Character.toLowerCase (firstChar);
			}
			if (firstChar == keyChar)
			{
				newHilite = x;
			}
		}
		
		// are there any items in the list with this prefix?
		if (newHilite == -1)
		{
			return;
		}
		
		// Looks for the next item beginning with the correct character 
		// after the current selected entry
		for (int x = 0; x < numItems; x++)
		{
			MenuItem mi = mItems.elementAt (x);
			if (mi.isDivider())
			{
				continue;
			}
			
			CharSequence title = mi.getTitle();
			char firstChar = title.charAt (0);
			if (ignoreCase)
			{
				firstChar = Character.toLowerCase (firstChar);
			}
			if (firstChar == keyChar)
			{
				if (firstMatch == -1)
				{
					firstMatch = x;
				}
				// Picks the first match after the current selection. On reaching the last match
				// with nothing later, wraps to firstMatch. Only a real change repaints and fires
				// the event. A single match that is already selected changes nothing.
				int nextSelection = mCurrentSelection;
				if (x > mCurrentSelection)
				{
					nextSelection = x;
				}
				else if (x == newHilite)
				{
					nextSelection = firstMatch;
				}
				if (mCurrentSelection != nextSelection)
				{
					mCurrentSelection = nextSelection;
					invalidate ();
					selectionChanged ();
					return;
				}
			}
		}
	}
	//}}}
	
	//{{{ advanceHilite
	/**
	  * Advance hilite a given number of spaces.
	  *
	  * @param numItems Number of items to advance.
	  * @return true if the hilited item was indeed advanced.
	  */
	protected boolean advanceHilite (int numItems)
	{
		int size = mItems.size();
		if (size <= 0)
		{
			return false;
		}
		// Clamping first means a large jump lands on the last item instead of failing, then the
		// scan moves forward past dividers and disabled items. If none qualify from there to the
		// end, the selection stays put and false is returned.
		int start = MathUtils.clamp (mCurrentSelection + numItems, 0, size - 1);
		int oldSel = mCurrentSelection;
		for (int x = start; x < size; x++)
		{
			MenuItem mi = mItems.elementAt (x);
			if (!mi.isDivider() && !mi.isDisabled())
			{
				mCurrentSelection = x;
				break;
			}
		}
		boolean selChanged = oldSel != mCurrentSelection;
		if (selChanged)
		{
			invalidate();
			selectionChanged();
			keepSelectionInView();
		}
		return selChanged;
	}
	//}}}
	
	//{{{ reverseHilite
	/**
	  * Reverse hilite a given number of spaces.
	  *
	  * @param numItems Number of items to move back.
	  * @return true if the hilited item was indeed moved.
	  */
	protected boolean reverseHilite (int numItems)
	{
		int size = mItems.size();
		if (size <= 0)
		{
			return false;
		}
		// Mirror of advanceHilite: clamp into range, then scan backward for the nearest item that
		// is neither a divider nor disabled. With mCurrentSelection at -1 and numItems 1, start
		// clamps to 0.
		int start = MathUtils.clamp (mCurrentSelection - numItems, 0, size - 1);
		int oldSel = mCurrentSelection;
		for (int x = start; x >= 0; x--)
		{
			MenuItem mi = mItems.elementAt (x);
			if (!mi.isDivider() && !mi.isDisabled())
			{
				mCurrentSelection = x;
				break;
			}
		}
		boolean selChanged = oldSel != mCurrentSelection;
		if (selChanged)
		{
			invalidate();
			selectionChanged();
			keepSelectionInView();
		}
		return selChanged;
	}
	//}}}
	
	//{{{ keepSelectionInView
	private void keepSelectionInView ()
	{
		Container cont = getParentContainer();
		if (null == cont || !isFocused())
		{
			return;
		}
		getBounds (mImportantRect);
		int first = getFirstVisibleEntry();
		if (first < 0)
		{
			first = 0;
		}
		// Row of the selection relative to the top visible row. The parent scrolls so that this
		// one-line rect, not the whole list, stays on screen. A negative offset is treated as the
		// top row.
		int yOffset = mCurrentSelection - first;
		mImportantRect.top += FRAME_SIZE;
		mImportantRect.top += TOP_MARGIN;
		if (yOffset > 0)
		{
			mImportantRect.top += yOffset * mLineHeight;
		}
		mImportantRect.bottom = mImportantRect.top + mLineHeight;
		// When the parent does not scroll, the list must still repaint itself to show the moved
		// hilite.
		if (!cont.keepRectInView (this, mImportantRect))
		{
			invalidate();
		}
	}
	//}}}
	
	//{{{ selectionChanged
	private void selectionChanged()
	{
		if (mSelectionChangedEventListener != null)
		{
			new Event (mSelectionChangedEventListener, 
				mSelectionChangedEventType, 0).sendToTarget();
		}
	}
	//}}}	
	
	void selectLastEnabledItem ()
	{
		int oldSel = mCurrentSelection;
		for (int x = mItems.size() - 1; x >= 0; --x)
		{
			MenuItem mi = mItems.elementAt (x);
			if (!mi.isDivider() && !mi.isDisabled())
			{
				mCurrentSelection = x;
				break;
			}
		}
		if (oldSel != mCurrentSelection)
		{
			invalidate();
			selectionChanged();
			keepSelectionInView();
		}
	}
	
	void selectFirstEnabledItem ()
	{
		int oldSel = mCurrentSelection;
		for (int x = 0, size = mItems.size(); x < size; ++x)
		{
			MenuItem mi = mItems.elementAt (x);
			if (!mi.isDivider() && !mi.isDisabled())
			{
				mCurrentSelection = x;
				break;
			}
		}
		if (oldSel != mCurrentSelection)
		{
			invalidate();
			selectionChanged();
			keepSelectionInView();
		}
	}
	
	//{{{ select
	void select ()
	{
		checkItem (mCurrentSelection);
		invalidate();
		selectionChanged();
	}
	//}}}
	
	//{{{ setValue
	@Override
	public void setValue (int value)
	{
		super.setValue (value);
		mCurrentSelection = value;
	}
	//}}}
	
	//{{{ deactivate
	public final void deactivate (boolean enterPassiveMode)
	{
		// Set the value to the highlighted item if there is one
		if (-1 != mCurrentSelection)
		{
			// A value of -1 would mean no hilite, so the value is committed only when an item is
			// hilited.
			setValue (mCurrentSelection);
		}
		
		// send deactivation event, passing -1 in the "what" field 
		// if no selection is requested
		if (null != mDeactivationEvent)
		{
			Event e = new Event (mDeactivationEvent);
			// "what" gets the selection only when entering passive mode, and -1 otherwise.
			e.setWhat (enterPassiveMode ? mCurrentSelection : -1);
			sendEventToWindow (e);
		}
		
		// deactivate it
		mActive = false;
		invalidate();
	}
	//}}}
	
	//{{{ checkItem
	/**
	  * Check this ListBox's item at the given position.
	  * <p>
	  * If multi-select mode is not enabled, unchecks the rest of the items.
	  * In multi-select mode, toggles the item's checked state.
	  *
	  * @param pos The position of the ListBox to check.
	  */
	public void checkItem (int pos)
	{
		MenuItem mi = getItemAt (pos);
		if (null == mi)
		{
			return;
		}
		if (!mMultiSelect)
		{
			// In single-select mode, checking an already checked item does nothing, so selecting
			// it again never clears it.
			if (!mi.isChecked())
			{
				uncheckAll();
				mi.check();
			}
		}
		else
		{
			if (!mi.isChecked())
			{
				mi.check();
			}
			else
			{
				mi.uncheck();
			}
		}
	}
	//}}}
	
	/**
	  * Returns the item at the given position, or null if the position 
	  * is out of range.
	  *
	  * @param pos The position of the item.
	  */
	public final MenuItem getItemAt (int pos)
	{
		if (pos < 0)
		{
			return null;
		}
		else if (pos >= mItems.size())
		{
			return null;
		}
		return mItems.elementAt (pos);
	}
	
	boolean isMenuItemSelected (int pos)
	{
		// Only the active list shows a hilite. A passive list shows only check marks.
		return mActive && pos == mCurrentSelection;
	} 
	
	//{{{ isItemChecked
	/**
	  * Returns true if the item at the given position is checked.
	  *
	  * @param pos The position of the ListBox to check.
	  */
	public final boolean isItemChecked (int pos)
	{
		MenuItem mi = getItemAt (pos);
		if (null == mi)
		{
			return false;
		}
		return mi.isChecked();
	}
	//}}}
	
	//{{{ uncheckAll
	/**
	  * Uncheck all items.
	  */
	public final void uncheckAll()
	{
		for (int x = 0, s = mItems.size(); x < s; ++x)
		{
			MenuItem mi = mItems.elementAt (x);
			if (mi.isChecked())
			{
				mi.uncheck();
			}
		}
	}
	//}}}
	
	//{{{ addItem
	/**
	  * Add a new item with the given title to this ListBox.
	  *
	  * @param s The string to be displayed for the menu item.
	  * @return The new menu item created to represent this item.
	  */
	public final MenuItem addItem (String s)
	{
		return addItem (new MenuItem (s));
	}
	//}}}
	
	/**
	 * Add a new item to the end of this ListBox.
	  *
	  * @param item The new item to add on to this ListBox.
	  * @return The item that was added.
	 */
	public MenuItem addItem (MenuItem item)
	{
		mItems.addElement (item);
		// select the first item if nothing is selected
		if (-1 == getValue())
		{
			setValue (0);
		}
		return item;
	}
	
	//{{{ removeAllItems
	/**
	  * Remove all items from this ListBox.
	  */
	public final void removeAllItems()
	{
		mItems.removeAllElements();
		setValue (-1);
	}
	//}}}
	
	//{{{ itemCount
	/**
	  * Get the number of items in the ListBox.
	  *
	  * @return Count of current items in this ListBox.
	  */
	public int itemCount()
	{
		return mItems.size();
	}
	//}}}
	
	//{{{ setSuperFocusMode
	/**
	  * Set the super focus mode for this ListBox.
	  *
	  * @param superFocusMode True if this list should have super focus mode.
	  */
	public void setSuperFocusMode (boolean superFocusMode)
	{
		mSuperFocusMode = superFocusMode;
	}
	//}}}

	/**
	  * Set up to receive an event any time the hilited selection for this 
	  * ListBox changes.
	  *
	  * @param listener The listener that will receive the event.
	  * @param codeInt The int to place in the Event's code.
	  */
	public void setSelectionChangedEvent (Listener listener, int codeInt)
	{
		mSelectionChangedEventListener = listener;
		mSelectionChangedEventType = codeInt;
	}
	
	/**
	  * Set the event which gets sent when the ListBox is deactivated.  
	  * The event's "what" contains the index of the selection, or -1 
	  * if no selection was made.
	  * <p>
	  * If no deactivationEvent is set, no event will be sent.
	  */
	public void setDeactivationEvent (Event deactivationEvent)
	{
		mDeactivationEvent = deactivationEvent;
	}
	
	//{{{ resizeScrollbar
	/**
	  * Resize and reposition the scroll bar to fit the size of this ListBox.
	  */
	private void resizeScrollbar ()
	{	
		// A width of 0 is passed, and the position uses the scrollbar's own width, placing it
		// flush inside the right frame edge.
		mScrollbar.setSize (0, getHeight() - (FRAME_SIZE * 2));
		mScrollbar.setPosition (getWidth() - FRAME_SIZE - 
			mScrollbar.getWidth(),FRAME_SIZE);
	}
	//}}}
	
	//{{{ updateScrollbar
	private void updateScrollbar ()
	{
		// Keeps the scrollbar thumb in step with the same first-entry logic that drawItems uses.
		mScrollbar.setData (getFirstVisibleEntry(), mNumDisplayLines, 
			mItems.size());
	}
	//}}}
	
	/**
	  * Super focus mode allows the user to navigate through this ListBox 
	  * without the master focus moving away from it.
	  */
	private boolean mSuperFocusMode = true;
	private boolean mMultiSelect;
	private boolean mActive;
	private boolean mEnablePrefixHilite;
	private Listener mSelectionChangedEventListener;
	private int mSelectionChangedEventType;
	Event mDeactivationEvent;
	
	/**
	 * The following instance variables are stored only so we don't
	 * have to get them each time the user scrolls.
	 */
	private Rect mImportantRect;
	private Scrollbar mScrollbar;
	
	private int mTextOffset;
	private int mLineHeight;
	private int mNumDisplayLines;
	private int mDividerHeight;
	private int mCurrentSelection;
	private Vector<MenuItem> mItems;
	
	/**
	  * When set, the scrollbar is kept in sync with the first visible 
	  * entry while drawing.
	  */
	private boolean mPassive;
	
	/**
	  * Icon drawn next to checked items.
	  */
	private Bitmap mCheckedIcon;
	
	/* Draw variables */
	private static final int FRAME_SIZE = 2;
	private static final int SHADOW_SIZE = 1;
	private static final int TOP_MARGIN = 3;
	private static final int FRAME_ARC_SIZE = 5;
	private static final int SELECTION_ARC_SIZE = 3;
	private static final int ITEM_GAP = 2;
}
