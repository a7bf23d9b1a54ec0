package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.font.FontManager;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.text.CollationKey;
import danger.text.CollationKeyUtils;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.text.span.CharacterSpan;
import danger.util.Collections;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import danger.util.VectorUtils;

import java.util.Comparator;
import java.util.Vector;

public class ListView extends Control {
	// Create a comparator for case-insensitive comparing of
	// menu items.
	public static final Comparator CASE_INSENSITIVE_COMPARATOR = 
		new caseInsensitiveComparator();
	// create a case-sensitive, locale-sensitive comparator using the
	// default locale 
	public static final Comparator LOCALE_SENSITIVE_COMPARATOR = 
		new localeSensitiveComparator();

	public ListView() {
		this.mValue = -1;
		this.mListItems = new Vector();
		this.mComparator = null;

		setFont(Font.findSystemFont());

		mScrollbar = new Scrollbar();
		resizeScrollbar();
		mScrollbar.show();
		addChild(mScrollbar);
	}
	
	/**
	 * If we are using all default fonts, then change them to be the
	 * correct variants when the system font size changes.
	 */
	
	public void onSystemFontChangedInternal(int newSize) { 
		
		if (mUsingDefaultFonts) {

            setFont(mFont.findVariant(FontManager.getCurrentFontSize()));
		}

		// The flag is read before the super call, because that call can resize the view through
		// setSize, which clears mSnapHeight.
		boolean didSnapHeight = mSnapHeight;

		super.onSystemFontChangedInternal(newSize);

		if (didSnapHeight) {
			snapHeight();
		}
	}

	/**
         * When snapHeight() was called to set the dialog size, we want 
         * to make sure it gets updated if this list view's height 
         * changes.
         */

	public void snapHeightToChildren(int top, boolean reposition) {
		if (mSnapHeight) {
			snapHeight();
		}
	}

	/**
         * Sets a fixed number of lines that will be displayed in the
         * list view and turns off auto-resizing.
	 */

	public void setNumDisplayLines(int lines) {
		mFixedNumDisplayLines = lines;
		mNumDisplayLines = mFixedNumDisplayLines;
		mAutoResize = false;

		updateDisplayLineHeight();
	}

	/**
         * Resizes the view to fit the fixed number of display lines.
         */

	private boolean updateDisplayLineHeight() {
		// Returns false when no fixed line count is set or the height already matches, so callers
		// fall back to their own layout step.
		if (mFixedNumDisplayLines <= 0) {
			return false;
		}

		// Height is the fixed line count times the line height plus the margins. For example, 5
		// lines of 12 with margins of 2 give 64.
		int desiredHeight = mFixedNumDisplayLines * getLineHeight() +
			mTopMargin + mBottomMargin;
		int height = getHeight();

		if (desiredHeight == height) {
			return false;
		}

		setHeight(desiredHeight, false);
		heightUpdated(height);

		return true;
	}

	/**
	 * Specify whether to let list items wrap
	 */

	public void setWrap(boolean wrap) {
		mWrap = wrap;

		for (int i = 0, n = mListItems.size(); i < n; i++) {
			((MenuItem) mListItems.elementAt(i)).setWrap(wrap, 
									   getWidth() - mTextLeftOffset);
												 
		}
	}

	/**
         * Specify whether list items should wrap
         */

	public boolean getWrap() {
		return mWrap;
	}

	/**
	 * Add an item to the list view, specifying its title
	 */
	public final MenuItem addItem(String title) {
		return addItem(title, null, 0, 0, null);
	}

	/**
	 * Add an item to the list view, specifying the title as
	 * a character sequence.
	 */
	public final MenuItem addItem(CharSequence title) {
		return addItem(title, null, 0, 0, null);
	}

	/**
	 * Add an item to the list view, specifying its title and event.
	 * If the menu item's event is null, specify 
	 * Integer.MIN_VALUE as the id.
	 *
	 * @ see MenuItem
	 */
	public final MenuItem addItem(String title, int id) {
		return addItem(title, null, id, 0, null);
	}

	/**
	 * Add an item to the list view, specifying the title as
	 * a character sequence and its event
	 *
	 * @ see MenuItem
	 */
	public final MenuItem addItem(CharSequence title, int id) {
		return addItem(title, null, id, 0, null);
	}

	/**
	 * Add an item to the list view, specifying its title and event
	 *
	 * @ see MenuItem
	 */
	public final MenuItem addItem(String title, int id, int flags, 
				      Object extra) {
		return addItem(title, null, id, flags, extra);
	}

	/**
	 * Add an item to the list view, specifying the title as
	 * a character sequence and its event
	 *
	 * @ see MenuItem
	 */
	public final MenuItem addItem(CharSequence title, int id, int flags, 
				      Object extra) {
		return addItem(title, null, id, flags, extra);
	}

	/**
	 * Add an item to the list view, specifying its title and event
	 *
	 * @ see MenuItem
	 */
	public final MenuItem addItem(String title, Listener listener,
								  int id, int flags, Object extra) {
		return addItem(title, listener, id, 0, flags, extra);
	}

	/**
	 * Add an item to the list view, specifying the title as
	 * a character sequence and its event
	 *
	 * @see MenuItem
	 */
	public final MenuItem addItem(CharSequence title, Listener listener,
								  int id, int flags, Object extra) {
		return addItem(title, listener, id, 0, flags, extra);
	}

    /**
     * Add an item to the list view, specifying its title and event and setting fetchDepth
     * 
     * @see MenuItem
     */
    public final MenuItem addItem(String title, Listener listener,
                                                                  int id, int fetchDepth, int flags, Object extra) {
        return addItem((CharSequence)title, listener, id, fetchDepth, flags, extra);
    }

    /**
     * Add an item to the list view, specifying its title and event and setting fetchDepth
     * 
     * @see MenuItem
     */
    public final MenuItem addItem(CharSequence title, Listener listener,
                                                                  int id, int fetchDepth, int flags, Object extra) 
    {
    	MenuItem item = new MenuItem();
    	item.setTitle(title);

    	if (id != Integer.MIN_VALUE) {
    		item.setEvent(listener, id, fetchDepth, flags, extra);
    	}

    	return addItem(item);
    }

	/**
	 * Add an item the the list view, specifying the MenuItem
	 * to add directly.
	 */
	public final MenuItem addItem(MenuItem item) {
		item.setFont(mFont, mDisabledFont);

		if (mInsertSorted) {
			VectorUtils.insertSorted(mListItems, item, mComparator);
		} else {
			mListItems.addElement(item);
		}

		// The first item added becomes the selection, so a non-empty list always has a valid
		// mValue.
		if (-1 == mValue) {
			mValue = 0;
		}

		if (mAutoResize) {
			doAutoResize();
		} else {
			recalcDisplayArea();
		}

		updateScrollbar();

		// -1 marks the cached icon width dirty; paint recomputes it before laying out text.
		mMaxIconWidth = -1;

		return item;
	}

	/**
	 * Sets the items directly.
	 * @hide
	 */	
	public void setItems(Vector items) {
		mListItems = items;
		mValue = mListItems.size() > 0 ? 0 : -1;
		mFirstVisibleEntry = 0;

		if (mAutoResize) {
			doAutoResize();
		} else {
			recalcDisplayArea();
		}
		
		setSelection(0);
	}

	/**
	 * Retrieve a reference to the list of menu items.
	 * For making selections without taking focus, look 
         * into using getItem or setItem instead.
	 *
	 */
	public final Vector getItems() {
		return mListItems;
	}

	/**
	 * Retrieve a reference to the currently selected menu item.
	 *
	 */
	public MenuItem getSelectedItem() {
		if (mValue < 0)
			return null;

		return (MenuItem) mListItems.elementAt(mValue);
	}

	/**
	 * Retrieve a reference to the menu item at the specified index.
	 *
	 */
	public MenuItem getItem(int index) {
		return (MenuItem) mListItems.elementAt(index);
	}

	/**
	 * Retrieve the title at the given index.
	 *
	 */
	public String getItemText(int index) {
		MenuItem item = (MenuItem) mListItems.elementAt(index);
		
		if (item != null) {
			return item.getTitle();
		}

		return null;
	
	}
	
	/**
	 * Set the menu item at the given index.
	 *
	 */
	public void setItem(int index, String title, int id, int flags, 
					Object extra) {
		setItem(index, title, null, id, flags, extra);
	}

	/**
	 * Set the menu item at the given index.
	 * Use a charsequence to set the title.
	 *
	 */
	public void setItem(int index, CharSequence title, int id, int flags, 
						Object extra) {
		setItem(index, title, null, id, flags, extra);
	}

	/**
	 * Set the menu item at the given index.
	 * Use a Listener to set the event.
	 *
	 */
	public void setItem(int index, String title, Listener listener, int id, 
						int flags, Object extra) {
		setItem(index, (CharSequence) title, listener, id, flags, extra);
	}

	/**
	 * Set the menu item at the given index.
	 * Use a charsequence to set the title and a Listener to
	 * set the event.
	 *
	 */
	public void setItem(int index, CharSequence title, Listener listener, 
						int id, int flags, Object extra) {
		MenuItem item = (MenuItem) mListItems.elementAt(index);

		mMaxIconWidth = -1;

		if (item != null) {
			item.setTitle(title);
			item.setEvent(listener, id, flags, extra);
		}
	}

	/**
	 * Remove an item from the list view, given its
	 * index.
	 *
	 */
	public void removeItem(int index) {
		int itemCount = mListItems.size();

		mListItems.removeElementAt(index);
		// Items after the removed one shift down one index, so a selection past it moves with its
		// item.
		if (mValue > index) {
			mValue--;
		} else if (mValue == index) {
			// Removing the only item leaves no selection; removing the selected last item moves
			// the selection to the new last item; otherwise the same index now names the next
			// item.
			if (itemCount == 1) {
				mValue = -1;
			} else if (index == itemCount - 1) {
				mValue--;
			}
		}

		if (mAutoResize) {
			doAutoResize();
		} else {
			recalcDisplayArea();
		}

		mMaxIconWidth = -1;

		updateScrollbar();
	}

	/**
	 * Remove all items from the list view.
	 *
	 */
	public void removeAllItems() {
		mListItems.removeAllElements();
		mValue = -1;
		mFirstVisibleEntry = 0;

		if (mAutoResize) {
			doAutoResize();
		} else {
			recalcDisplayArea();
		}

		mMaxIconWidth = -1;

		updateScrollbar();
	}

	public int itemCount() {
		return mListItems.size();
	}

	int getFirstVisibleEntry() {
		return mFirstVisibleEntry;
	}

	public void onSetHasBorder(boolean hasBorder) {
		final int sideMargin = hasBorder ? BORDER_SIDE_MARGIN : 0;
		final int topMargin = hasBorder ? BORDER_TOP_MARGIN : 0;
		setMargins(sideMargin, topMargin, sideMargin, topMargin);

		mScrollbar.setFloating(! hasBorder);
		resizeScrollbar();
	}

	public void setMargins(int left, int top, int right, int bottom) {
		mLeftMargin = left;
		mTopMargin = top;
		mRightMargin = right;
		mBottomMargin = bottom;

		if (!updateDisplayLineHeight()) { 
			recalcDisplayArea();
		}
	}

	private void scrollToShow(int listItemIndex) {
		int subtractUpScroll = 0;
		int subtractDownScroll = 0;
		int oldNumDisplayLines = -1;
		final int listItemSize = mListItems.size();

		/* 
		 * Perform a first check when mNumLines is zero, in which case we
		 * don't need to scroll at all.
		 */
		if (mNumDisplayLines == 0) {
			return;
		}

		// Reset the timer for the tooltip if necessary
		if (null != mToolTipHandler) {
			mToolTipHandler.resetTimer();
		}

		/*
		 * mNumDisplayLines reflects the last layout and may be stale,
		 * so recalculate it.
		 */
		recalcDisplayArea();

		while (true) {
			/*
			 * Keep a margin of lines above and below the selection,
			 * depending on how many lines are visible.
			 */
			if (mNumDisplayLines != oldNumDisplayLines) {
				oldNumDisplayLines = mNumDisplayLines;
				if (oldNumDisplayLines < 3) {
					subtractUpScroll = 0;
					subtractDownScroll = oldNumDisplayLines-1;
				} else if (oldNumDisplayLines < 8) {
					subtractUpScroll = 1;
					subtractDownScroll = oldNumDisplayLines-2;
				} else {
					subtractUpScroll = 2;
					subtractDownScroll = oldNumDisplayLines-3;
				}
			}

			// The loop moves mFirstVisibleEntry one line at a time and recalculates the display
			// area after each step, because items may have different heights and the number of
			// visible lines can change as the window slides.
			int scrollDelta = listItemIndex - mFirstVisibleEntry;

			if (scrollDelta < subtractUpScroll) {
				if (mFirstVisibleEntry == 0) {
					// We scrolled to the top
					break;
				}

				mFirstVisibleEntry--;
			} else if (scrollDelta > subtractDownScroll) {
				// Stop scrolling down once the last item is visible, so the list never scrolls
				// past its end.
				if ((mFirstVisibleEntry + mNumDisplayLines) >= 
					listItemSize) {
					// We scrolled to the bottom
					break;
				}

				mFirstVisibleEntry += 1;
			} else {
			
				break;
			}

			recalcDisplayArea();
		}

		/*
		 * Ask the parent container to keep the selected item in view.
		 */ 
		Container windowgroup = getParentContainer();
		if (windowgroup != null) {
			Rect myrect = RectCache.uninitialized();
			myrect.left = mLeftMargin;
			myrect.right = getWidth() - mRightMargin;

			/*
			 * Ask for only the space between the title and the selection
			 */
			myrect.top = 0;
			// Start below the title drawn in the idle box, so the requested rect covers only item
			// rows.
			myrect.top = getIdleBoxTitleBottom(myrect);
			myrect.top += mTopMargin;

			// Offset the top by all the items before the top of the visible ones
			for (int i = mFirstVisibleEntry; i < listItemIndex; i ++) {
				MenuItem item = (MenuItem) mListItems.elementAt(i);
				myrect.top += getLineHeight(item);
			}

			// Set the bottom of the bounding rect to be the bottom of the selection
			final MenuItem item = (MenuItem) mListItems.elementAt(listItemIndex);

			myrect.bottom = myrect.top + getLineHeight(item);

			windowgroup.keepRectInView(this, myrect);
			RectCache.release(myrect);
		}
	}

	public void setHasScrollbar(boolean bool) {
		mHasScrollbar = bool;
		if (bool) {
			mScrollbar.show();
		} else {
			mScrollbar.hide();
		}
	}

	public boolean getHasScrollbar() {
		return mHasScrollbar;
	}

	private final void resizeScrollbar() {
		/*
                 * Essentially adjust the right and bottom sides of the scrollbar
                 * without moving the left and top sides.
		 */
		mScrollbar.setSize(0, getHeight()-1);
		mScrollbar.setPosition(getWidth() - mScrollbar.getWidth(), 0);

		updateScrollbar();
	}

	/**
	 * Update the scrollbars 'y' offset to match the number of visible lines.
	 *
	 */
	private final void updateScrollbar() {
		mScrollbar.setData(mFirstVisibleEntry, mNumDisplayLines, 
				   mListItems.size());
	}

	private final void recalcMaxIconWidth() {
		int maxWidth = 0;
		int listItemSize = mListItems.size();

		for (int i = 0; i < listItemSize; i++) {
			Bitmap icon = ((MenuItem) mListItems.elementAt(i)).getIcon();

			if (icon != null) {
				int width = icon.getWidth();

				if (width > maxWidth) {
					maxWidth = width;
				}
			}
		}

		mMaxIconWidth = maxWidth;
	}

	public int getContentWidth() {
		final int scrollbarWidth =  mHasScrollbar ? mScrollbar.getWidth() : 0;
		return getWidth() - scrollbarWidth;
	}

	protected void drawBackground(Pen pen, Rect bounds) {
		if (!isTransparent()) {
			pen.setColor(mStyle.getBackgroundColor(false));
			pen.fillRoundRect(bounds, 5, 5);
		}

		drawIdleBox(pen, bounds, true);
	}

	/**
	 * Draw the listview.
	 *
	 */
	public final void paint(Pen pen) {
		Rect bounds = getBounds();

		final int listItemSize = mListItems.size();
		final boolean hasFocus = isFocused();

		// Icon width determines the text indent, so it must be known before the items are measured
		// and drawn.
		if (mMaxIconWidth < 0) {
			recalcMaxIconWidth();
		}

		int oldOffset = mTextLeftOffset;
		mTextLeftOffset = mMaxIconWidth > 0 ? mMaxIconWidth + TEXT_OFFSET : 0;

		// A changed indent changes the wrap width and so item heights; re-wrap and re-layout
		// before drawing with the new offset.
		if (mTextLeftOffset != oldOffset) {
			setWrap(mWrap);

			if (mAutoResize) {
				doAutoResize();
			} else {
				recalcDisplayArea();
			}
			mMaxIconWidth = -1;

			updateScrollbar();
		}

		drawBackground(pen, bounds);

		// Set to be the clipping region for the content below the title
		pen.push();
		pen.setClip(
			mLeftMargin,
			mTopMargin,
			bounds.right - mRightMargin,
			bounds.bottom - mBottomMargin
		);

		// Calculate the starting box for items
		bounds.top = 0;
		bounds.top = getIdleBoxTitleBottom(bounds);

		bounds.left = mLeftMargin;
		bounds.top += mTopMargin;
		int scrollbarWidth = mHasScrollbar ? getContentWidth() - 2 : getWidth();
		bounds.right = scrollbarWidth - mRightMargin;

		int visibleYStart = pen.getVisibleTop();
		int visibleYEnd = pen.getVisibleBottom();

		MenuItem scratch = null;

		mNeedsToolTip = false;
		// Only items from the first visible one are drawn, and only rows overlapping the pen's
		// visible range.
		for (int i = mFirstVisibleEntry; i < listItemSize; i++) {
			scratch = (MenuItem) mListItems.elementAt(i);
			bounds.bottom = bounds.top + getLineHeight(scratch);

			if (bounds.bottom >= visibleYStart) {
				// flag bit 1 marks a disabled item
				final boolean enabled = (scratch.getFlags() & 1) == 0;
				final boolean selected = (hasFocus && 
										  i == mValue && enabled);

				if (selected) {
					drawSelection(pen, bounds);
				}

				bounds.left += TEXT_OFFSET;   // indent gap from the edge
				bounds.right -= TEXT_OFFSET;
				pen.setFont(scratch.getFont(enabled));

				MenuItem previous = null;
				MenuItem next = null;

				if (i > 0) {
					previous = (MenuItem) mListItems.elementAt(i - 1);
				}

				if (i < (listItemSize - 1)) {
					next = (MenuItem) mListItems.elementAt(i + 1);
				}

				drawListItem(pen, scratch, bounds, selected, previous, next);

				bounds.left -= TEXT_OFFSET;
				bounds.right += TEXT_OFFSET;
			}

			bounds.translate(0, getLineHeight(scratch));

			// Rows are laid out top to bottom, so once a row starts below the visible area no
			// later row can be visible.
			if (bounds.top > visibleYEnd) {
				// we've gone farther down than we need to.
				break;
			}
		}

		pen.pop();

		// paint the scrollbar
		if (!autoResize() && mHasScrollbar && mScrollbar != null && mScrollbar.getWillPaint()) {
			paintChildren(pen);
		}

		RectCache.release(bounds);
	}

	public void takeFocus(boolean useAdjacentFocusRect) {
		int _mValue = 0;

		// The amount to step the hilite to in finding an enabled menu
		int increment = useAdjacentFocusRect ? 1 : -1;

		/*
		 * Step 1, find the MenuItem nearest to where we are being
		 * approached from.  If the result is that the MenuItem
		 * is disabled, we will want to scan for an alternative in
		 * the same direction in which we started.
		 */	
		switch (getFocusTraversalDirection(useAdjacentFocusRect)) {
		// Cases 0 and 1 are side approaches; without a view to come from they fall through to the
		// default start at one end.
		case 0:
		case 1:
			// approached from the side, so we want position to
			//   point to the MenuItem nearest to the focus rect
			//   we come from.

			View adjacentFocus = getFocusTraversalFrom();
			if (null != adjacentFocus) {
				Rect rect = RectCache.uninitialized();
				adjacentFocus.getFocusRect(rect);
				// we want its coordinates in our frame.
				globalToLocal(rect);
				_mValue = findItemToFocusHorizontally(rect);
				RectCache.release(rect);

				break;
			}
		default:
			// otherwise we always start at the beginning or end
			if (useAdjacentFocusRect) {
				// Forward entry starts at the first item; backward entry starts at the last, which
				// is -1 when empty.
				_mValue = itemCount() == 0 ? -1 : 0;
			} else {
				_mValue = mListItems.size() - 1;
			}
			break;
		}

		/* 
		 * Step 2, we scan in the appropriate direction to look for
		 *         an enabled MenuItem
		 */
		MenuItem item = null;
		if(_mValue >= 0)
			item = getItem(_mValue);

		// Scan past disabled items in the entry direction; if the end is reached the last disabled
		// index is kept.
		while ((item != null) && item.isDisabled()) {
			_mValue += increment;

			if (_mValue < 0 || _mValue >= mListItems.size()) {

				_mValue -= increment;
				break;
			} else {
				item = getItem(_mValue);
			}
		}

		/*
		 * Step 3, we commit the value
		 */
		mValue = _mValue;
		scrollToShow(mValue);
		updateScrollbar();
		resetKeyInput();

		super.takeFocus(useAdjacentFocusRect);
	}

	/**
	 * In some cases, the list view should always take focus, but other cases
	 * it should not. If you want focus to be retained even when the list view
	 * is empty, set this to true. Otherwise set it false. Default is true.
	 */	 
	public void setFocusWhenEmpty(boolean focusWhenEmpty) {
		mCanFocusWhenEmpty = focusWhenEmpty;
	}

	public boolean canFocusWhenEmpty() {
		return mCanFocusWhenEmpty;
	}

	public boolean isFocusable() {
		return super.isFocusable() && (mListItems.size() > 0 || 
									   mCanFocusWhenEmpty);
	}

	public Rect getInterestingRect(Rect newRect) {
		int startPos = 0;
		
		newRect.left = mLeftMargin;
		newRect.top = mTopMargin;
		newRect.right = getWidth() - mRightMargin;

		if (!mAutoResize) {
			startPos = mFirstVisibleEntry;
		}

		for (int i = startPos; i < mValue; i++) {
			MenuItem item = (MenuItem) mListItems.elementAt(i);
			newRect.translate(0, getLineHeight(item));
		}

		if (mValue < 0 || mValue >= mListItems.size()) {
			// No valid selection; use the default line height.
			newRect.bottom = newRect.top + getLineHeight();
		} else { 
			final MenuItem item = (MenuItem) mListItems.elementAt(mValue);
			newRect.bottom = newRect.top + getLineHeight(item);
		}

		return newRect;
	}

	private int findItemToFocusHorizontally(Rect interestingRect) {
		// default to the first one...
		int bestBet = 0;
		int nextAnswer = -1;
		int bestDist = Integer.MAX_VALUE;
		// Picks the item whose vertical midpoint is closest to the middle of the incoming focus
		// rect; ties keep the earlier item.
		int midpoint = (interestingRect.bottom + interestingRect.top) / 2;
		int cursor = mTopMargin;
		int n = mListItems.size();

		if (!mAutoResize) {
			nextAnswer = mFirstVisibleEntry;
		} else {
			nextAnswer = 0;
		}

		while (nextAnswer < n) {
			MenuItem item = (MenuItem) mListItems.elementAt(nextAnswer);
			final int lineHeight = getLineHeight(item);
			final int newPos = lineHeight + cursor;
			final int myMidpoint = (newPos + cursor) / 2;
			final int dist = Math.abs(myMidpoint - midpoint);

			if (dist < bestDist) { 
				bestBet = nextAnswer;
				bestDist = dist;
			}

			cursor = newPos;
			nextAnswer++;
		}

		return bestBet;
	}

	/**
	 * Draw an item in the listview.  The listview has already checked
	 * whether this item should be drawn or not.  Subclasses should
	 * be able to implement their own drawing functions.  When overriding
	 * this function, use the last four arguments better to indicate
	 * how list items are drawn.  The last two arguments indicate what
	 * items are immediately ahead of and behind this on in the ListView.
	 *
	 * @param pen			  The pen to draw with
	 * @param item			The listItem being drawn
	 * @param bounds		  The region within which to draw the item
	 * @param selected		Whether or not <code>item</code> is selected
	 * @param previous		The MenuItem preceding <code>item</code> or 
	 *						      null if it is the first item
	 * @param next        The MenuItem succeeding <code>item</code> or
	 *                    null if it is the last item
	 *
	 */
	protected void drawListItem(Pen pen, MenuItem item, Rect bounds, 
				    boolean selected, MenuItem previous, MenuItem next) {
		drawListItem(pen, item, bounds, selected);
	}

	/**
	 * Draw an item in the listview.  The listview has already checked
	 * whether this item should be drawn or not.  Subclasses should
	 * be able to implement their own drawing functions.
	 *
	 * @param pen			The pen to draw with
	 * @param item			The listItem being drawn
	 * @param bounds		The region within which to draw the item
	 * @param selected		Whether or not <code>item</code> is selected
	 *
	 */
	protected void drawListItem(Pen pen, MenuItem item, Rect bounds, 
								boolean selected) {
		final boolean enabled = isEnabled() && 
			(item.getFlags() & 1) == 0;
		pen.setColor(mStyle.getLabelColor(enabled, selected));
		drawItem(pen, bounds, item, selected);
	}

	/**
	 * Highlight the item within the specified bounds
	 *
	 */
	protected void drawSelection(Pen pen, Rect bounds) {

		StyleManager.drawElement(27, pen, this, bounds);
	}

	/**
	 * Draw the title to the specified region of the screen.
         * @param bounds The region within which to draw the item.
	 *
	 */
	protected void drawItem(Pen pen, Rect bounds, MenuItem item, 
							boolean selected) {
		final boolean enabled = (item.getFlags() & 1) == 0;
		final Font font = item.getFont(enabled);
		CharSequence sequence = item.getTitleSequence();
		int textWidth = CharacterSpan.Series.getWidth(font, sequence);
		int boundWidth = bounds.getWidth();
		int left = bounds.left;

		final Bitmap icon = item.getIcon();	

		if (null != icon) {
			if (mTextLeftOffset > 0) {
				// The icon is centred within the icon column, whose width is the widest icon plus
				// the text offset.
				left += (mTextLeftOffset - icon.getWidth()) / 2;
			}
			pen.drawBitmap(left, (bounds.top + bounds.bottom) / 2 - (icon.getHeight() / 2),
						   icon, selected && icon.isGrayscale());
		}

		if (mTextLeftOffset > 0) {
			/*
			 * Text is preceded by some sort of image
			 */
			boundWidth -= mTextLeftOffset;
		}


		int fontTop = bounds.top + font.getAscent();
		// Only when the icon is at least as tall as the row is the text centred vertically against
		// it.
		if (icon != null && icon.getHeight() >= getLineHeight(item)) {
			/*
			 * We wish to center the text vertically.
			 */
			int height = font.getAscent() + font.getDescent() + 1;

			// take into account potential wrapping
			if (mWrap) {
				int lines = LineBreaker.countLines(sequence, font, boundWidth);
				height = lines * (font.getAscent() + font.getDescent()) + 1;
			}
	
			fontTop += (getLineHeight(item) / 2) - (height / 2);
		}

		if (textWidth > boundWidth) {
			if (mWrap) {
				CharSequence items[] = LineBreaker.breakSequence(sequence, font, boundWidth);
	 		
				int top = fontTop;
		
				for (int i = 0, n = items.length; i < n; i++) {
					CharacterSpan.Series.drawText(pen, bounds.left + mTextLeftOffset, 
												  top, items[i]);
					top += font.getAscent() + font.getDescent();
				}
			} else {
				// Text wider than the row is truncated with an ellipsis when not wrapping, and the
				// selected row is then flagged for a tooltip.
				final int ellipsesType = 2;
				CharSequence truncatedSequence = StringUtils.truncateSequence(sequence, 
																			  boundWidth, 
																			  font, 
																			  ellipsesType);

				CharacterSpan.Series.drawText(pen, bounds.left + mTextLeftOffset,
											  fontTop, truncatedSequence);

				if (selected) {
					mNeedsToolTip = true;
				}
			}
		} else {
			CharacterSpan.Series.drawText(pen, bounds.left + mTextLeftOffset,
										  fontTop, sequence);
		}

		mNeedsToolTip |= selected && item.hasToolTip();
		// Records the bottom of the most recently drawn row as the tooltip's vertical anchor.
		mToolTipY = bounds.bottom;	// Bottom of the selection row
	}

	/**
	 * Recalculate the number of lines that will be displayed starting at
	 * the first visible line. This can change with selection of a newly
	 * focused item which has a different font.
	 */
	protected void recalcDisplayArea() {
		mNumDisplayLines = 0;

		int remainingSpaceForItems = getHeight() - mTopMargin - mBottomMargin;

		// A non-empty title takes one line of the label font from the space available to items.
		if (getTitle().length() != 0) {
			Font labelFont = getLabelFont(isEnabled());
			remainingSpaceForItems -= labelFont.getAscent() + labelFont.getDescent();
		}

		int listItemSize = mListItems.size();

		for (int i = mFirstVisibleEntry; i < listItemSize; i++) {
			MenuItem item = (MenuItem) mListItems.elementAt(i);
			remainingSpaceForItems -= getLineHeight(item);

			// Only items that fit completely are counted, so a partly visible bottom item is not a
			// display line.
			if (remainingSpaceForItems < 0) {
				break;
			} else {
				mNumDisplayLines++;
			}
		}
	}

	/**
	 * Retrieve the number of lines that fit in one page from the
	 * current selection.
	 */
	private int getPageLines(boolean up) {
		int remainingHeight = getPageHeight();

		// When the page height equals the full view height, the margins are removed so only the
		// item area counts.
		if (remainingHeight == getHeight()) {
			remainingHeight -= mTopMargin + mBottomMargin;
		}

		int numLines = 0;
		int listItemSize = mListItems.size();
		int start = mValue > -1 ? mValue : 0;

		// Counts items from the selection toward the top or bottom until a page is filled or the
		// list ends; the result is at least 0.
		for (int i = start; i < listItemSize; ) {
			final MenuItem item = (MenuItem) mListItems.elementAt(i);
			remainingHeight -= getLineHeight(item);
			if (remainingHeight < 0) {
				break;
			}

			numLines++;
			i = up ? i - 1 : i + 1;

			if (i < 0 || i >= listItemSize) {
				break;
			}
		}

		return numLines;
	}

	/**
	 * Snaps the list view's height down to the items that fit plus
	 * a whole number of default line heights.
	 */

	public void snapHeight() {
		if (autoResize()) {
			return;
		}

		int maxHeight = getHeight();
		int curHeight = mTopMargin + mBottomMargin;

		for (int i = 0; i < mListItems.size(); i++) {
			MenuItem item = (MenuItem) mListItems.elementAt(i);
			int height = curHeight + getLineHeight(item);

			if (height >= maxHeight) {
				break;
			}

			curHeight = height;
		}
		
		int lineHeight = getLineHeight();
		// Any leftover space below the fitted items is filled with whole default lines, so the
		// height ends on a line boundary. For example, with max 100, items filling 80 and line
		// height 15, one line is added and the height becomes 95.
		curHeight += ((maxHeight - curHeight) / lineHeight) * lineHeight;
			
		// This call shrinks the view; mSnapHeight is set after it because setSize clears the flag.
		setHeight(curHeight, false);

		resizeScrollbar();

		// Remembered so the height can be snapped again later

		mSnapHeight = true;
	}

	public boolean eventWidgetDown(int widget, Event event) {
		switch (widget) {
		case -32:
			// vertical scroll by the given count
			byte direction = event.getVerticalCount();
			if (direction > 0) {
				// Modifier bit 2 turns any downward movement into a jump to the end.
				if ((event.modifiers & 2) != 0) {
					if (pageToEnd()) {
						return true;
					} 
				} else {
					// The scrollbar tracks recent scrolling to supply an acceleration factor, so
					// fast scrolling moves several items per step.
					mScrollbar.updateScrollDown(direction);
					int accel = mScrollbar.getAccelerationFactor();
					if (advanceHilite(direction * accel)) {
						return true;
					}
				}
			} else if (direction < 0) {
				if ((event.modifiers & 2) != 0) {
					if (pageToHome()) {
						return true;
					} 
				} else {
					mScrollbar.updateScrollUp(direction);
					int accel = mScrollbar.getAccelerationFactor();
					if (reverseHilite(-direction * accel)) {
						return true;
					}
				}
			}
			
			break;
		case -12:
    		if ((event.modifiers & 2) != 0) {
    			if (pageToEnd()) {
    				return true;
    			}
    		} else {
    			final int lines = event.getWheelCount() * getPageLines(false);

    			if (advanceHilite(lines)) {
    				return true;
    			}
    		}
    		
			break;

		case -10:
		case -1:
			if (advanceHilite(event.getWheelCount())) {
				return true;
			}
			break;

		case -8:
			if ((event.modifiers & 2) != 0) {
				if (pageToEnd()) {
					return true;
				}
			} else {
				// Unless the directional pad is set to behave like the trackball, or modifier 64
				// is active, a d-pad press moves a page instead of one item.
				if (!Preferences.getDpadMatchesTrackball() && !event.modifierIsActive(64)) {
					if (advanceHilite(getPageLines(false))) {
						return true;
					}					
				} else {
					if (advanceHilite(1)) {
						return true;
					}

				}
			}
			break;

		case -6:
			if ((event.modifiers & 2) != 0) {
				if (pageToHome()) {
					return true;
				}
			} else {
				if (!Preferences.getDpadMatchesTrackball() && !event.modifierIsActive(64)) {
					if (reverseHilite(getPageLines(true))) {
						return true;
					}					
				} else {
					if (reverseHilite(1)) {
						return true;
					}
				}
			}

			break;
		}

		return super.eventWidgetDown(widget, event);
	}

	public boolean eventWidgetUp(int widget, Event event) {
		switch (widget) {
		case -11:
			if ((event.modifiers & 2) != 0) {
				if (pageToHome()) {
					return true;
				} 
			} else {
				final int lines = event.getWheelCount() * getPageLines(true);

				if (reverseHilite(lines)) {
					return true;
				}
			}
			
			break;

		case -10:
		case -1:
			if (reverseHilite(event.getWheelCount())) {
				return true;
			}
			break;

		case -2:
			select();
			return true;
		}

		return super.eventWidgetUp(widget, event);
	}

	/**
	 * This callback method is called whenever the title changes.
	 * We override it here to update the scrollbar, so that selection
	 * will be kept visible.
	 *
	 * @param newTitle		the new title
	 */
	protected void onSetTitle(String newTitle) {
		super.onSetTitle(newTitle);
		scrollToShow(mValue);
		updateScrollbar();
	}

	private void resetKeyInput() {
		mLastKeyTime = 0;
		mKeyString = "";
	}

	public boolean eventKeyDown(char key, Event event) {
		char ch = (char) event.data;

		if (key == '\b') {
			resetKeyInput();
			return true;
		}

		int now = Hardware.getSystemTime();

		// Keys more than 1500 time units apart start a new prefix; a clock that went backwards
		// also resets it.
		if (now - mLastKeyTime > 1500 || now < mLastKeyTime) {
			// start over
			mKeyString = "";
		}

		mLastKeyTime = now;

		mKeyString += Character.toLowerCase(ch);

		// When the accumulated prefix matches nothing, retry with only the latest character so
		// typing a new letter jumps to it instead of failing.
		if (handlePrefixHilite() == -1 && mKeyString.length() > 1) {
			// start over, but focus on the latest character typed
			ch = Character.toLowerCase(ch);
			mKeyString = Character.toString(ch);
			handlePrefixHilite();
		}

		return true;
	}

	public boolean eventKeyUp(char key, Event event) {
		if ('\r' == key) {
			select();

			return true;
		}

		return false;
	}

	public boolean eventShortcut(char key, Event event) {
		switch (key) {
		case '\u0013':
			if (pageToHome()) {
				return true;
			}
			break;

		case '\u0014':
			if (pageToEnd()) {
				return true;
			}
			break;
		}

		return super.eventShortcut(key, event);
	}

	private int handlePrefixHilite() {
		int mItemsLength = mListItems.size();

		if (0 == mItemsLength) {
			return -1;
		}

		final int comparison = DangerCollator.TERTIARY | DangerCollator.PRIMARY;
		DangerCollator c = (DangerCollator) DangerCollator.getInstance();

		// hotkeys should respect accents and case, when possible
		int strength = comparison | Collator.IDENTICAL;

		// a lowercase key ignores case
		if (Character.isLowerCase(mKeyString.charAt(0))) {
			// A lowercase first character drops the tertiary (case) strength, so a lowercase
			// prefix matches titles of either case.
			strength = DangerCollator.PRIMARY | Collator.IDENTICAL;
		}

		CollationKey key = c.getCollationKey(mKeyString, strength);

		// a key without any collation weight matches nothing
		boolean keyIsAllPunctuation = true;

		if (!CollationKeyUtils.getBase(key).equals("")) {
			keyIsAllPunctuation = false;
		}

		if (!CollationKeyUtils.getAccent(key).equals("")) {
			keyIsAllPunctuation = false;
		}

		if (!CollationKeyUtils.getCase(key).equals("")) {
			keyIsAllPunctuation = false;
		}

		if (!CollationKeyUtils.getPunctuation(key).equals("")) {
			keyIsAllPunctuation = false;
		}

		// A key whose collation key has no weight at any level matches nothing, so no search is
		// attempted.
		if (keyIsAllPunctuation) {
			return -1;
		}

		int start, stop;

		if (mKeyString.length() > 1) {
			start = mValue;
			// With a multi-character prefix the search starts at the current item, so a longer
			// prefix that still matches keeps the selection; stop is the item just before it,
			// wrapping. For example, with 5 items and mValue 0, stop is 4.
			stop = (mValue + mItemsLength - 1) % mItemsLength;
		} else {
			// A single character starts at the item after the current one, so pressing the same
			// key again cycles through items sharing that first letter, ending back at the current
			// item.
			start = (mValue + 1) % mItemsLength;
			stop = mValue;
		}

		// The loop always terminates because i wraps modulo the item count and reaches stop within
		// one full pass.
		for (int i = start;; i = (i + 1) % mItemsLength) {
			MenuItem item = (MenuItem) mListItems.elementAt(i);

			if (!item.isDivider() && !item.isDisabled() && !item.isHidden()) {
				String title = item.getTitle();
				if (c.startsWith(title, mKeyString, strength)) {
					mValue = i;
					scrollToShow(mValue);
					updateScrollbar();
					invalidate();
					return mValue;
				}
			}
			
			if (i == stop) {
				break;
			}
		}
		
		return -1;
	}

	/**
	 * Scroll listview to its top.
	 *
	 */
	public boolean pageToHome() {
		// A very large count clamps the target to the first item, moving the selection to the top
		// in one step.
		return reverseHilite(0x7fff8000);
	}

	/**
	 * Scroll listview to its bottom.
	 *
	 */
	public boolean pageToEnd() {
		// A very large count clamps the target to the last item; it stays well below
		// Integer.MAX_VALUE so adding a small mValue does not overflow.
		return advanceHilite(0x7fff8000);
	}

	/**
	 * Advance the highlight a specified number of lines.  If one
	 * of the reached items is disabled, go down until there is
	 * an enabled menu item or -1.
	 */
	protected boolean advanceHilite(int lines) {
		// The target is clamped to the last index; with an empty list this is -1 and getItem below
		// would fail, so callers rely on a non-empty list.
		int newValue = 
			(mValue + lines < (mListItems.size() - 1)) 
			? (mValue + lines) 
			: (mListItems.size() -1);

		int increment = (lines > 0) ? 1 : (lines < 0 ? -1 : 0);

		if (mValue != newValue) {
			/*
			 * Some items may be disabled.  Find a region
			 * where we have a good value.  If 0 is disabled,
			 * then fail.  If size is disabled, then fail
			 */
			MenuItem item = getItem(newValue);
			// Skip disabled items in the direction of travel; running off either end leaves the
			// selection unchanged and reports no move.
			while (item.isDisabled()) {
				if (increment == 0) {
					return false;
				}

				newValue += increment;
				
				if (newValue < 0 || newValue >= mListItems.size()) {
					return false;
				} else {
					item = getItem(newValue);
				}
			}

			mValue = newValue;
			resetKeyInput();
			scrollToShow(mValue);
			updateScrollbar();

			/* Get the rect of the current item and make sure
			   that rect is in view.  Use invalidate to force
			   a redraw
			*/
			try {
				Rect myrect = RectCache.uninitialized();
				getInterestingRect(myrect);
				mParent.keepRectInView(this, myrect);
				invalidate();
			} catch (Exception e) {

			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reverse the highlight a specified number of lines.  If one
	 * of the reached items is disabled, go up until there is
	 * an enabled menu item or -1.
	 */
	protected boolean reverseHilite(int lines) {
		// The target is clamped to index 0, so reversing from near the top stops at the first
		// item.
		int newValue = 
			(mValue - lines > -1) 
			? (mValue - lines) 
			: 0;

		int increment = (lines > 0) ? 1 : (lines < 0 ? -1 : 0);

		// Guards an mValue past the end, which can happen after items are replaced, by clamping to
		// the last index.
		if (newValue >= mListItems.size())
			newValue = mListItems.size() - 1;

		if (mValue != newValue) {
			/*
			 * Some items may be disabled.  Find a region
			 * where we have a good value.  If 0 is disabled,
			 * then fail.  If size is disabled, then fail
			 */
			MenuItem item = getItem(newValue);
			while (item.isDisabled()) {
				if (increment == 0) {
					return false;
				}

				// Subtracting a positive increment moves upward, the same direction the selection
				// was travelling.
				newValue -= increment;
				
				if (newValue < 0 || newValue >= mListItems.size()) {
					return false;
				} else {
					item = getItem(newValue);
				}
			}

			mValue = newValue;
			resetKeyInput();
			scrollToShow(mValue);
			updateScrollbar();

			try {
				Rect myrect = RectCache.uninitialized();
				getInterestingRect(myrect);
				mParent.keepRectInView(this, myrect);
				invalidate();
				RectCache.release(myrect);
			} catch (Exception e) {

			}

			return true;
		} else {
			return false;
		}
	}

	public boolean willFocusWithin(Rect focusRect, boolean useAdjacentFocusRect) {
		int lineHeight;

		if (mFirstVisibleEntry < mListItems.size()) {
			MenuItem item = (MenuItem) mListItems.elementAt(mFirstVisibleEntry);
			lineHeight = getLineHeight(item);
		} else {
			lineHeight = getLineHeight();
		}

		if (useAdjacentFocusRect) {
			// Entering forward, the focus rect must reach the first visible row; entering backward
			// it must reach the last row.
			if (focusRect.top > mTop) {
				return false;
			}

			if (focusRect.bottom < (mTop + lineHeight + mTopMargin)) {
				return false;
			}
		} else {
			if (focusRect.bottom < (mTop + mHeight)) {
				return false;
			}

			if (focusRect.top > mTop + mHeight - (lineHeight + mBottomMargin)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Changes the selection that will be highlighted when the listview
	 * is focused.  The setting will be ignored if the entry is disabled.
         * @param position The number of the MenuItem to select.
	 *
	 */
	public void setSelection(int position) {
		if (position < 0 || position >= mListItems.size()) {
			return;
		}

		int dir = 1;
		MenuItem item = getItem(position);

		// Skips forward past disabled items; if none is enabled at or after position, the
		// selection is left as it was.
		while (item.isDisabled()) {
			if (dir == 0) {
				return;
			}

			position += dir;

			if (position < 0 || position >= mListItems.size()) {
				return;
			} else {
				item = getItem(position);
			}
		}

		mValue = position;
		scrollToShow(mValue);
		updateScrollbar();
	}

	/**
	 * Changes the selection that will be highlighted when the listview
	 * is focused. The setting will be ignored if the entry is disabled.
	 *
	 */
	public void setSelection(MenuItem item) {
		setSelection(VectorUtils.eqIndexOf(mListItems, item));
	}

	private void select() {
		if (mListItems.size() == 0) return;

		sendEvent();

		// select assumes a valid mValue, which holds whenever the list is non-empty.
		MenuItem item = (MenuItem) mListItems.elementAt(mValue);
	
		if ((item != null) && !item.isDisabled() && !item.isHidden()) {
			item.sendEvent();
		}
	}

	public void setLineHeight(int lineHeight) {
		mLineHeight = lineHeight;

		if (!updateDisplayLineHeight()) {
			if (mAutoResize) {
				doAutoResize();
			} else {
				recalcDisplayArea();
			}
		}
	}

	/**
	 * Retrieve the line height: the fixed one if set, otherwise
	 * derived from the font.
	 */
	public int getLineHeight() {
		// A non-zero fixed line height overrides every font-derived height, including each item's
		// own.
		if (mLineHeight != 0) {
			return mLineHeight;
		}
		return mFont.getAscent() + mFont.getDescent() + 1;
	}

	private int getLineHeight(MenuItem item) {
		if (mLineHeight != 0) {
			return mLineHeight;
		}

		return item.getLineHeight();
	}

	/**
	 * Sets the font to be used to display the item titles.
	 *
	 * @param font the font to use for the enabled item title.
	 */
	public void setFont(Font font) {
		setFont(font, font);
	}

	/**
	 * Sets the fonts to be used to display the item titles.
	 *
	 * @param font the font to use for the enabled item title.
	 * @param disabledfont the font to use for the disabled item title.
	 */
	public void setFont(Font font, Font disabledfont) {
		// Differing fonts or a non-system font opt out of following system font size changes.
		if (font != disabledfont || !Font.isSystemFontVariant(font)) {

			mUsingDefaultFonts = false;
		}

		mFont = font;
		mDisabledFont = disabledfont;

		for (int i = 0, n = mListItems.size(); i < n; i++) {
			((MenuItem) mListItems.elementAt(i)).setFont(mFont, mDisabledFont);
		}

		if (mAutoResize) {
			doAutoResize();
		} else {
			recalcDisplayArea();
		}
		
	}

	public void setValue(int value) {
		if (value >= mListItems.size()) {
			value = mListItems.size() - 1;
		}

		super.setValue(value);
		updateScrollbar();
	}

	public void setSize(int w, int h) {
		boolean widthChanged = w != getWidth();

		super.setSize(w, h);

		if (widthChanged) {
			setWrap(mWrap);
		}
		recalcDisplayArea();
		resizeScrollbar();
		// An explicit resize replaces any snapped height, so a later font change won't snap again.
		mSnapHeight = false;
	}

	/**
	 * Set whether or not this list view should auto-resize based
	 * on the size requirements of its contents.
	 */
	public final void autoResize(boolean autoResize) {
		// A fixed line count overrides auto-resizing, so the request is ignored.
		if (mFixedNumDisplayLines > 0) {
			return;
		}

		mAutoResize = autoResize;

		if (mAutoResize) {
			doAutoResize();
		}
	}

	/**
	 * Returns whether or not this list view should auto-resize
	 * based on the size requirements of its contents.
	 */
	public final boolean autoResize() {
		return mAutoResize;
	}

	/**
	 * A helper method that recalculates the size of the list view,
	 * as is done when autoResize is true.
	 */
	private void doAutoResize() {
		if (mFixedNumDisplayLines > 0) {
			return;
		}
			
		int oldHeight = getHeight();
		Rect size = RectCache.uninitialized();
		calcListSize(size);
		setHeight(size.getHeight(), false);
		RectCache.release(size);

		recalcDisplayArea();
		heightUpdated(oldHeight);
	}

	/**
	 * Lets the parent reflow its children after a height change
	 * and resizes the scrollbar.
	 */
	private void heightUpdated(int oldHeight) {
		// A zero old height means the view was not laid out yet, so the parent is not asked to
		// reflow.
		if (mParent != null && oldHeight != 0) {
			mParent.reflowChildren(this, getHeight() - oldHeight);
		}

		resizeScrollbar();
	}


	/**
	 * Figure out how big the list is by adding up the margins
	 * and the heights of all list items.
	 */
	private void calcListSize(Rect size) {
		size.top = 0;
		size.left = 0;
		size.right = getWidth();
		size.bottom = mTopMargin + mBottomMargin;

		for (int i = 0, n = mListItems.size(); i < n; i++) {
			MenuItem item = (MenuItem) mListItems.elementAt(i);
			size.bottom += getLineHeight(item);
		}
	}

	public void resizeToFitWidestItem() {
		int maxWidth = 0;
		int listItemSize = mListItems.size();

		recalcMaxIconWidth();

		for (int i = 0; i < listItemSize; i++) {
			MenuItem item = (MenuItem) mListItems.elementAt(i);
			maxWidth = Math.max(maxWidth, CharacterSpan.Series.getWidth(item.getFont(false),
																		item.getTitleSequence()));
		}

		maxWidth += mMaxIconWidth > 0
			? mLeftMargin + mMaxIconWidth + 2
			: 0;

		int leftPadding = 3;
		int rightPadding = 3;
		setWidth(maxWidth + leftPadding + rightPadding + mLeftMargin + mRightMargin);
		resizeScrollbar();
	}

	public void sort() {
		Collections.sort(mListItems, mComparator);
	}

	public void setComparator(Comparator c) {
		mComparator = c;
	}

	public void setInsertSorted(boolean bool) {
		mInsertSorted = bool;
	}

	public boolean getInsertSorted() {
		return mInsertSorted;
	}

	/**
	 * Implementation of the Comparator interface for comparing items
	 * in the ListView in a case-insensitive manner.
	 * Assumes the objects passed are of type MenuItem.
	 * 
	 */
	private static class caseInsensitiveComparator implements Comparator {
		public int compare(Object a, Object b) {
			MenuItem one = (MenuItem) a;
			MenuItem two = (MenuItem) b;

			return one.getTitle().compareToIgnoreCase(two.getTitle());
		}
	}

	/**
	 * Implementation of the Comparator interface for comparing items
	 * in the ListView using the default Locale. Assumes the objects
	 * passed are of type MenuItem.
	 *
	 */
	private static class localeSensitiveComparator implements Comparator {
		private Collator mCollator;

		public int compare (Object a, Object b) {
			MenuItem one = (MenuItem) a;
			MenuItem two = (MenuItem) b;
  
			// The collator is created on first use and kept for later comparisons.
			if (mCollator == null) {
				mCollator = Collator.getInstance();
			}
					
			return mCollator.compare(one.getTitle(), two.getTitle());	
		}
	}

	/**
	 * Show a tooltip for the currently selected item
	 */
	public void showToolTip() {
		if (!mNeedsToolTip) {
			return;
		}

		// Assumes paint flagged a tooltip for a valid selection since the last layout.
		final MenuItem item = (MenuItem) mListItems.elementAt(mValue);
		final int left = localToGlobalH(mLeftMargin);
		final int top = localToGlobalV(mToolTipY);

		ToolTipWindow.showToolTip(item, left, top, mMaxToolTipLines, getWindow());
	}

	public final int getTopMargin() {
		return mTopMargin;
	}

	public final int getBottomMargin() {
		return mBottomMargin;
	}

	public final int getLeftMargin() {
		return mLeftMargin;
	}

	public final int getRightMargin() {
		return mRightMargin;
	}

	public final Font getFont() {
		return mFont;
	}

	private boolean mUsingDefaultFonts = true;
	private Vector mListItems;
	private Comparator mComparator;
	private int mTextLeftOffset;
	int mNumDisplayLines = 0;
	private int mLeftMargin = BORDER_SIDE_MARGIN;
	private int mTopMargin = BORDER_TOP_MARGIN;
	private int mRightMargin = BORDER_SIDE_MARGIN;
	private int mBottomMargin = BORDER_TOP_MARGIN;
	private int mLineHeight;

	private int mMaxIconWidth; /* -1 indicates dirty */
	private Font mFont;
	private Font mDisabledFont;

	private boolean mHasScrollbar;
	private Scrollbar mScrollbar;

	private int mFirstVisibleEntry = 0;
	private boolean mWrap = false;

	private boolean mAutoResize;
	private boolean mInsertSorted;
	private boolean mCanFocusWhenEmpty = true;
	private boolean mSnapHeight;

	// The "y" value of the bottom of the selection.
	private int mToolTipY;	

	private String mKeyString = "";
	private int mLastKeyTime;

	// Optional fixed number of display lines
	private int mFixedNumDisplayLines;

	private static final int BORDER_SIDE_MARGIN = 2;
	private static final int BORDER_TOP_MARGIN = 2;

	private static final int TEXT_OFFSET = 3;
	private static final int SCROLLBAR_GAP = 2;
	static final int SELECTION_ARC_SIZE 		= 3;
}
