package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.system.HardwareCapabilities;
import danger.util.StringUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements stacked-tab containers.  A
 * <code>TabbedContainer</code> displays a set of {@link Tab} pages,
 * one visible at a time.  Use the <code>addTab</code> method to add
 * tabs to the container.
 *
 * To accelerate access to a specific tab, the user can select a tab
 * with "super focus."  Activate the tab selector to put it in super
 * focus.  While the selector is super-focused, scrolling selects the
 * neighboring tab in the direction you scroll, skipping hidden tabs.
 * To exit super focus, activate the selector again or press the Back
 * key, which returns to the tab that was selected before.
 *
 * Movable tabs can be reordered while the tab selector has the focus.
 * Once a tab is being moved, selecting another tab moves the tab to
 * that position.  Activate the selector to finish moving the tab, or
 * press the Back key to put the moved tab back in its original
 * position.
 **/
public class TabbedContainer extends Container {

    //
    // Initialize the tab size (height) when the font of the system
    // changes (or when the first TabbedContainer is created).
    //
    static void notifySystemFontChanged() {
	Font font = Font.findBoldSystemFont();
	// The tab height is the bold system font's line height plus 4 pixels of padding and the
	// border, for example 12 + 3 + 4 + 2 = 21.
	sNavTabHeight = font.getAscent() + font.getDescent() + 4 + TAB_BORDER;
    }

    /**
     * Creates a TabbedContainer with no tabs. Call
     * <code>addTab</code> to add tab pages.
     * @see #addTab
     **/
    public TabbedContainer() {
	initBitmaps();
	mNavView = new TabNavView();
	mNavView.show();
	addChild(mNavView);
	mNavView.updateSize();
	setFocusedDescendant(mNavView);
	// The timer is created in the stopped state. receiveEvent only records that it has expired.
	mEdgeTimer = new Timer(EDGE_TIMER_DELAY, false, this, EDGE_TIMER, null);
    }

    public void onSystemFontChangedInternal(int change) {
	updatePositions();
	mNavView.updateSize();
	setTabSelectorVisible(mSelectorsVisible);
	super.onSystemFontChangedInternal(change);
    }

    /* Set the passed view as the focus instead of a descendent, so that
     * it won't draw any focused state
     */
    void setFocusToNavView() {
        setFocusedDescendant(mNavView);
    }

    // Load the bitmaps for tab navigation arrows.
    private static void initBitmaps() {
	// The bitmaps and the tab height are static and shared by all containers, so they are loaded
	// once under the class lock. Later constructors return early.
	synchronized (TabbedContainer.class) {
	    if (sBitmaps != null) return;
	    Tab.initBitmaps();
	    sBitmaps = new Bitmap[2];
	    Application app = Application.getCurrentApp();
	    sBitmaps[TAB_LEFT_ARROW] = app.getBitmap(BitmapIDs.ID_TAB_LEFT_ARROW);
	    sBitmaps[TAB_RIGHT_ARROW] = app.getBitmap(BitmapIDs.ID_TAB_RIGHT_ARROW);
	    // sNavTabHeight is set here, before the constructor sizes the navigator from it.
	    notifySystemFontChanged();
	}
    }

    /**
     * Changes the dimensions of the tabbed container.
     * @param width The new width.
     * @param height The new height.
     **/

    public void setSize(int width, int height) {
	super.setSize(width, height);
	mNavView.updateSize();
	updateTabSizes();
    }

    /**
     * Adds a new tab to the end of the set.
     **/
    public Tab addTab(String title) {
	return addTab(title, 0);
    }

    /**
     * Adds a new tab to the end of the set.
     * @param childIndex the index for the new child
     * @see danger.ui.View
     **/
    public Tab addTab(String title, int childIndex) {
	return addTabAt(title, -1, childIndex);
    }

    /**
     * Adds a new tab at the specified position.
     * @param index the tab in the tab set to insert.
     **/
    public Tab addTabAt(String title, int index) {
	return addTabAt(title, index, 0);
    }

    /**
     * Adds a new tab at the specified tab position and child position.
     **/
    public Tab addTabAt(String title, int index, int childIndex) {
	Tab tab = new Tab(title, this);
	addTabAt(tab, index, childIndex);
	return tab;
    }

    private void addTabAt(Tab tab, int index, int childIndex) {
	// A new tab takes the container's size less the selector area, measured along the current
	// orientation.
	if (mOrientation == HORIZONTAL_TABS)
	    tab.setSize(getWidth(), getHeight()-sNavTabHeight);
	else
	    tab.setSize(getWidth()-TAB_CONTENT_LEFT, getHeight());
	// The first tab added, or the first added after every tab was removed, becomes the selected
	// tab at index 0, and every later tab starts hidden.
	if (mSelectedTab == null || mTabs.isEmpty()) {
	    mSelectedTab = tab;
	    mSelectedTabIndex = 0;
	    tab.show();
	} else {
	    tab.hide();
	}
	// An index of -1 means append to the end.
	if (index == -1) {
	    mTabs.addElement(tab);
	} else {
	    mTabs.insertElementAt(tab, index);
	    if (tab != mSelectedTab && index <= mSelectedTabIndex)
		mSelectedTabIndex++;
	}

	// A tab that is already a child is not added again. This allows the tab to be placed back at a
	// different tab index.
	if (tab.getParent() != this) {
	    addChild(tab, childIndex);
	}
	if (mOrientation == HORIZONTAL_TABS)
	    tab.setPosition(0, sNavTabHeight);
	else
	    tab.setPosition(TAB_CONTENT_LEFT, 0);
	invalidate();
	tab.invalidate();
    }

    /**
     * Changing the focus can widen or narrow the vertical selector, so the tab positions follow
     * it.
     */
    public void setFocusedChild(View child, int type) {
	super.setFocusedChild(child, type);
	updatePositions();
    }

    private void updatePositions() {
	int numTabs = mTabs.size();
	// The vertical content is pushed right while the selector has the focus, because the wider
	// selector then takes 75 pixels instead of 30.
	int left = isTabSelectorFocused() ? TAB_CONTENT_LEFT_MAX : TAB_CONTENT_LEFT;
	for (int i = 0; i < numTabs; i++) {
	    Tab tab = (Tab)(mTabs.elementAt(i));
	    if (mOrientation == HORIZONTAL_TABS) {
		tab.setPosition(0, sNavTabHeight);
	    } else {
		tab.setPosition(left, 0);
	    }
	}
    }

    /**
     * Displays a particular tab as the selected tab.
     **/
    public void selectTab(String str) {
	int index = getTabIndex(str);
	selectTab(index);
    }

    /**
     * Displays a particular tab as the selected tab.
     **/
    public void selectTab(Tab tab) {
	int index = getTabIndex(tab);
	selectTab(index);
    }

    /**
     * Displays a particular tab as the selected tab.
     * @return true if the tab was selected.
     **/
    public boolean selectTab(int index) {
	if (index < 0 || index >= mTabs.size())
	    return false;
	// During a move only movable positions can be targets. This matches the moveTab check, so the
	// selection and the order cannot disagree.
	if (isMovingTab()) {
	    Tab tab = (Tab)(mTabs.elementAt(index));
	    if (!tab.isMovable()) {
		return false;
	    }
	}
	boolean hadFocus = isTabSelectorFocused();
	// The outgoing tab saves its focus before the visibility changes, so that coming back to it
	// can restore the focused child.
	mSelectedTab.saveFocus();
	if (isMovingTab()) {
	    // While a tab is being moved, selecting another position carries the selected tab there.
	    // The old mSelectedTabIndex is the source of the move and is overwritten below.
	    moveTab(mSelectedTabIndex, index);
	}
	for (int i = 0; i < mTabs.size(); i++) {
	    Tab t = (Tab)(mTabs.elementAt(i));
	    if (i == index)
		t.setVisible(true);
	    else
		t.setVisible(false);
	}
	Tab tab = (Tab)(mTabs.elementAt(index));
	mSelectedTabIndex = index;
	mSelectedTab = tab;
	// If the selector held the focus, it keeps it. Restoring the tab's own focus here would take
	// it away from the selector.
	if (!hadFocus)
	    mSelectedTab.restoreFocus();
	invalidate();
	tab.invalidate();
	if (hadFocus) {
	    mNavView.startMarquee();
	}
	tab.sendEvent();
	mNavView.resetToolTipTimer();
	return true;
    }

    /**
     * Determines if we are in the process of moving tabs (by
     * selecting the current tab within a tab container).
     **/
    public final boolean isMovingTab() {
        return mOrigMovingTabIndex != -1;
    }

    /**
     * Starts the process of moving a tab within the tab
     * container. Selecting another tab while moving moves the
     * selected tab from one position to another in the tab set.
     **/
    public void moveSelectedTab() {
	// A move starts only when the selector has the focus, the selected tab is movable, and at
	// least two visible movable tabs exist.
	if (!isMovableTabSelected())
	    return;
	// Recording the start index turns on moving mode. isMovingTab is based on this field being
	// something other than -1.
	mOrigMovingTabIndex = mSelectedTabIndex;
	invalidate();
    }

    /**
     * Finish the process of moving a tab.
     **/
    public boolean finishMovingTab() {
        if (!isMovingTab()) return false;
        mOrigMovingTabIndex = -1;
        invalidate();
        return true;
    }

    /**
     * Cancel the process of moving a tab within the tab container.
     * This restores the tab that was being moved to its original
     * position.
     **/
    public boolean cancelMovingTab() {
        if (!isMovingTab()) return false;
        int from = mOrigMovingTabIndex;
        // The flag is cleared before moveTab and selectTab run, so that selectTab does not treat
        // this as another move step or reject an unmovable target.
        mOrigMovingTabIndex = -1;
	moveTab(mSelectedTabIndex, from);
	selectTab(from);
	invalidate();
        return true;
    }

    /**
     * Moves the tab at the specified index to
     * a new index in the tabbed container.
     **/
    public void moveTab(int from, int to) {
        if (from == to)
            return;
	Tab tab = (Tab)(mTabs.elementAt(from));
	// Both ends of the move must be movable, so a fixed tab is never displaced by a move.
	if (!tab.isMovable() || !((Tab)(mTabs.elementAt(to))).isMovable())
            return;
	if (from < to) {
	    // Moving forward inserts a copy after the target and then removes the original, so the tab
	    // ends up at index "to". For example, moving 1 to 3 in [A,B,C,D,E] inserts B at 4, giving
	    // [A,B,C,D,B,E], and removing index 1 gives [A,C,D,B,E].
	    mTabs.insertElementAt(tab, to+1);
	    mTabs.removeElementAt(from);
	} else {
	    // Moving backward removes first, so the indices in front of "from" do not shift and the
	    // tab lands exactly at "to".
	    mTabs.removeElementAt(from);
	    mTabs.insertElementAt(tab, to);
	}
	invalidate();
    }

    /**
     * Returns the index of the specified tab within the container.
     **/
    public int getTabIndex(Tab tab) {
        int cnt = mTabs.size();
        for (int i = 0; i < cnt; i++) {
            if ((Tab)(mTabs.elementAt(i)) == tab) return i;
        }
        return -1;
    }

    /**
     * Returns the index of the specified tab within the container.
     **/
    public int getTabIndex(String title) {
        int cnt = mTabs.size();
        for (int i = 0; i < cnt; i++) {
            if (((Tab)(mTabs.elementAt(i))).getTitle().equals(title))
		return i;
        }
        return -1;
    }

    /**
     * Returns the tab at the index.
     **/
    public Tab getTabAtIndex(int i) {
        if (i >= mTabs.size() || i < 0) return null;
        return (Tab)(mTabs.elementAt(i));
    }

    /**
     * Removes a tab attached at the specified index from the tabbed container.
     **/
    public void removeTabAtIndex(int i) {
        if (i >= mTabs.size() || i < 0) return;
        Tab tab;
        // If removing the selected tab, focus on nav view
        // so the removed tab does not keep the focus.
        setFocusToNavView();
	tab = getTabAtIndex(i);
	removeChild(tab);
	mTabs.remove(i);
	if (i < mSelectedTabIndex)
	    mSelectedTabIndex--;
	// Now pick another tab, the tab that was selected was yanked
	// out underneath us.
	int numTabs = mTabs.size();
	// When the removed tab was the last one, the selected index is past the end and steps back to
	// the previous visible tab. If no tab remains, this gives -1 and the selectTab call below
	// returns false.
	if (mSelectedTabIndex >= numTabs) {
	    mSelectedTabIndex = prevVisibleTabIndex(numTabs);
	}
	// selectTab is called again even when the index did not change, because the tab now at that
	// index was hidden and has to be shown.
	selectTab(mSelectedTabIndex);
	updatePositions();
	invalidate();
    }

    /**
     * Removes a tab from the tabbed container.
     **/
    public void removeTab(Tab tab) {
        int i = getTabIndex(tab);
        removeTabAtIndex(i);
    }

    /**
     * Removes the selected tab from the tab container.
     **/
    public void removeSelectedTab() {
        removeTabAtIndex(mSelectedTabIndex);
    }
    
    /**
     * Selects whether the tab selector is visible or not.
     **/
    public void setTabSelectorVisible(boolean state) {
	if (state == false && isTabSelectorFocused()) {
            // The focus leaves the selector before it is hidden, so the focus never stays on a
            // view that cannot be seen.
            getWindow().moveFocus(3);
        }
	mSelectorsVisible = state;
	mNavView.setVisible(state);
	if (state)
	    setOrigin(0, 0);
	else
	    setOrigin(0, -sNavTabHeight);
        updateTabSizes();
        invalidate();
    }

    private void updateTabSizes() 
    {
        int width = getWidth();
        int height = getHeight();
        if (mOrientation == HORIZONTAL_TABS) 
        {
            if (mSelectorsVisible) 
            {
                // The tab height is reduced only when the horizontal selector strip is visible.
                // Vertical tabs always lose the fixed 30-pixel left column.
                height -= sNavTabHeight;
            }
        } 
        else 
        {
            width -= TAB_CONTENT_LEFT;
        }

        for (int i = 0, cnt = mTabs.size(); i < cnt; i++) 
        {
            Tab tab;
            tab = (Tab)mTabs.elementAt(i);
            tab.setSize(width, height);
            tab.invalidate();    
        }
    } 


   /**
     * Looks for the tab with the specified title.
     * @return A handle to the tab (if found), otherwise null.
     **/
    public Tab getTab(String title) 
    {
	Tab tab = null;
        Enumeration e = mTabs.elements();
        while (e.hasMoreElements()) 
	{
	    tab = (Tab)e.nextElement();
            if (tab.getTitle().equals(title)) {
		return tab;
            }
        }
        return null;
    }

    public void paint(Pen pen) 
    {
	clear(pen);
        paintChildren(pen);
    }

    /**
     * Marks the edge timer as expired when it fires.
     **/
    public boolean receiveEvent(Event e) 
    {
        if (e.type == -26 && e.data == EDGE_TIMER) 
        {
            mEdgeTimerExpired = true;
            return true;
        }
        return super.receiveEvent(e);
    }

    public boolean eventWidgetUp(int widget, Event event) 
    {
	boolean rval;

	switch(widget) 
        {
	    case -10:
	    case -1: 
                {
                    // Previous and next buttons change the tab only while a move is under way or
                    // the selector is super-focused. Otherwise they go to the normal focus
                    // handling.
                    if (!isMovingTab() &&
                            !(USE_SUPER_FOCUSING && isTabSelectorFocused()
                                && mNavView.isSuperFocused())) 
                    {
                        /* The navigator view just lost the focus */
                        if (mOrientation == VERTICAL_TABS
                                && !isTabSelectorFocused()) 
                        {
                            // In vertical mode the selector stops accepting focus for this one
                            // event, so the focus can move past it. It is turned back on after the
                            // event is handled.
                            mNavView.setAcceptFocus(false);
                        }
                        break;
                    }
                    selectPreviousTab(true);
                    return true;
                }
	    case -2:
                {
		    if (isTabSelectorFocused()) 
                    {
			if (finishMovingTab())
			    return true;
                    }
		    break;
		}
	    default:
                {
                    break;
                }
	}
	rval =  super.eventWidgetUp(widget, event);
	if (mOrientation == VERTICAL_TABS) 
        {
	    mNavView.setAcceptFocus(true);
	}
	return rval;
    }

    public boolean eventWidgetDown(int widget, Event event) 
    {
	boolean rval;

	switch(widget) {
            case -32:
                {
                    // A scroll with modifier 128 steps through the tabs by direction, but only
                    // during a move or while super-focused.
                    if (event.modifierIsActive(128)
                            && (isMovingTab() || USE_SUPER_FOCUSING
                                && isTabSelectorFocused() && mNavView.isSuperFocused())) 
                    {
                        if (event.getVerticalCount() > 0) 
                        {
                            selectNextTab(true);
                        } 
                        else 
                        {
                            selectPreviousTab(true);
                        }
                        return true;
                    }
                    // Other scrolling is ignored during a move, so the focus cannot wander away
                    // from the tab being moved.
                    if (isMovingTab() && event.getVerticalCount() != 0) 
                    {
                        return true;
                    }
                    if (isTabSelectorFocused() && mNavView.isSuperFocused()) 
                    {
                        if (mNavView.handlePreferredDirection(event)) 
                        {
                            return mNavView.eventWidgetDown(widget, event);
                        }
                        else 
                        {
                            return true;
                        }
                    }
                    break;
                }
	    case -10:
	    case -1: 
                {
                    if (!isMovingTab() &&
                            !(USE_SUPER_FOCUSING && isTabSelectorFocused()
                                && mNavView.isSuperFocused())) 
                    {
                        break;
                    }
                    else 
                    {
                        selectNextTab(true);
                        return true;
                    }
                }
	    case -7:
                {
                    if (mOrientation == HORIZONTAL_TABS && 
                            !event.modifierIsActive(64) &&
                            !(getFocusedLeaf() instanceof EditText)) 
                    {
                        selectNextTab(false);
                        return true;
                    }
                    break;
                }
            case -6:
                {
                    if ((mOrientation == VERTICAL_TABS) &&
                            (!isTabSelectorFocused())) 
                    {
                        mNavView.setAcceptFocus(false);
                    }
                    break;
                }
	    case -5:
                {
                    if (mOrientation == VERTICAL_TABS) 
                    {
                        /* Set the focus to navigator view */
                        if (!isTabSelectorFocused()) 
                        {
                            // In vertical mode this button first moves the focus to the selector
                            // rather than changing the tab.
                            setFocusedChild(mNavView);
                            return true;
                        }
                        break;
                    }
                    if (!event.modifierIsActive(64) &&
                            !(getFocusedLeaf() instanceof EditText)) 
                    {
                        selectPreviousTab(false);
                        return true;
                    }
                    break;
                }
	    default:
                {
                    break;
                }
	}
	
	// While a tab is moving, every unhandled press is absorbed so the focus stays on the selector.
	if (isMovingTab())
        {
	    return true;
        }
	rval = super.eventWidgetDown(widget, event);
	if (mOrientation == VERTICAL_TABS) 
        {
	    mNavView.setAcceptFocus(true);    
	}
	return rval;
    }

    /* Select the next visible tab, if it returns true,
     * the selection worked, traverse forward
     * else the selection failed, play the bump sound
     */
    public boolean selectNextTab(boolean reset) {
	int next = nextVisibleTabIndex(mSelectedTabIndex);
	boolean rval = false;
	if (next != -1)
	    rval = selectTab(next);
        // A failed step plays the limit sound. A successful step with reset scrolls the new tab to
        // its top.
        if (rval == false) 
            playLimitSound(true);
        else if (reset)
            resetScroll();
	return rval;
    }

    public boolean selectPreviousTab(boolean reset) {
	int next = prevVisibleTabIndex(mSelectedTabIndex);
	boolean rval = false;
	if (next != -1)
	    rval = selectTab(next);
        if (rval == false)
            playLimitSound(true);
        else if (reset)
            resetScroll();
	return rval;
    }

    private void resetScroll() {
        mSelectedTab.setFocusToFirstDescendant();
        mSelectedTab.pageToHome(false);
        // The focus is first set to the first descendant and then cleared, so the tab starts at
        // its home position with no child focused.
        mSelectedTab.setFocusedChild(null);
    }

    private int nextVisibleTabIndex(int current) {
	int cnt = mTabs.size();
	// These searches skip hidden selectors, and during a move they also skip unmovable tabs. The
	// search starts next to "current", so passing -1 finds the first tab, and -1 is returned when
	// there is none.
	for (int i = current + 1; i < cnt; i++) {
	    Tab next = (Tab)(mTabs.elementAt(i));
	    if (next.isSelectorVisible() &&
		(next.isMovable() || !isMovingTab())) {
		return i;
	    }
	}
	return -1;
    }

    private int prevVisibleTabIndex(int current) {
	for (int i = current - 1; i >= 0; i--) {
	    Tab prev = (Tab)(mTabs.elementAt(i));
	    if (prev.isSelectorVisible() &&
		(prev.isMovable() || !isMovingTab())) {
		return i;
	    }
	}
	return -1;
    }


    private void setOrientation (int orientation) 
    {
	mOrientation = orientation;
	updatePositions();
	mNavView.updateSize();
    }


    /**
     * Determines if the current tab selector has
     * the focus.
     **/
    public boolean isTabSelectorFocused() {
        return (getFocusedChild() == mNavView);
    }


    /**
     * Determines if the currently selected tab
     * supports movement within the tab container.
     **/
    public boolean isMovableTabSelected() {
        if (!isTabSelectorFocused()) return false;
        // The selected tab may be null when the container has no tabs.
        return getSelectedTab() != null && getSelectedTab().isMovable() && hasMultipleMovableTabs();
    }


    /**
     * Returns a reference to the currently selected tab.
     **/
    public Tab getSelectedTab() {
        return mSelectedTab;
    }


    /**
     * Returns the index of the currently selected tab.
     **/
    public int getSelectedTabIndex() {
        return mSelectedTabIndex;
    }

    /**
     * Returns the number of tabs in the tab container.
     **/
    public int getTabCount() {
        return mTabs.size();
    }

    /**
     * Returns the number of selectors visible.  While a tab is
     * being moved, only movable tabs are counted.
     **/
    public int getVisibleSelectorCount() {
	int cnt = mTabs.size();
	int count = 0;
	for (int i = 0; i < cnt; i++) {
	    Tab t = (Tab)(mTabs.elementAt(i));
	    if (t.isSelectorVisible() &&
		(t.isMovable() || !isMovingTab())) {
		count++;
	    }
	}
	return count;
    }

    /**
     * Determines if the tab container has multiple
     * tabs that support movement within the tab container.
     **/
    private boolean hasMultipleMovableTabs() {
	int cnt = mTabs.size();
	int count = 0;

	for (int i = 0; i < cnt; i++) {
	    Tab t = (Tab)(mTabs.elementAt(i));
	    if (t.isSelectorVisible() && 
		t.isMovable()) {
		count++;
		// The count stops at two, since only "more than one" matters.
		if (count > 1) return true;
	    }
	}
    
	return false;
    }




    class TabNavView extends Control 
    {
	public TabNavView() 
	{
	    setAcceptFocus(true);
	    setPosition(0, 0);
	    setPreferredDirection(1);
	}

	/**
	 * Updates the sizes to fit the current mode
	 * (horizontal tabs versus vertical tabs).  */
	public void updateSize() 
	{
	    if (mOrientation == HORIZONTAL_TABS) 
	    {
		setSize(getParentContainer().getWidth(), sNavTabHeight);
	    } else 
	    {
		setSize(getParentContainer().getFocusedChild() == this ? 
			TAB_CONTENT_LEFT_MAX - 1
			: TAB_CONTENT_LEFT - 1, getParentContainer().getHeight());
	    }
	}

	private int mPreFocusedTab;

	/**
	 * Returns a flag indicating the state of the super-focused tab.
	 **/
	public boolean isSuperFocused() {
	    return mSuperFocused;
	}


	/**
	 * Flag indicating whether the tab selector is super-focused.
	 **/
	private boolean mSuperFocused = !USE_SUPER_FOCUSING;

	public boolean eventKeyUp(char c, Event event) 
	{
	    if (USE_SUPER_FOCUSING && StringUtils.isActivateChar(c)) 
        {
		// Toggle super focus
		setSuperFocused(!mSuperFocused);
		return true;
	    }
        else 
        {
		return super.eventKeyUp(c, event);
	    }
	}


	/**
	 * Handles button releases while the tab selector has the focus:
	 * leaving super focus, finishing or cancelling a tab move and
	 * stepping to the previous tab.
	 **/
	public boolean eventWidgetUp(int widget, Event e) 
	{

	    switch (widget) 
	    {
		case -20:
		    {
			if (USE_SUPER_FOCUSING && mSuperFocused) 
			{
			    // Back while super-focused returns to the tab that was selected when super focus
			    // began, then leaves super focus.
			    selectTab(mPreFocusedTab);
			    setSuperFocused(false);
			    return true;
			}
			else if (cancelMovingTab())
			{
			    return true;
			}
			break;
		    }

		case -19:
		case -3:
		    {
			if (USE_SUPER_FOCUSING && mSuperFocused) 
			{
			    setSuperFocused(false);
			    return true;
			}
			else if (finishMovingTab()) 
			{
			    return true;
			}
			break;
		    }

		case -10:
		case -1:
		    {
			if (mSuperFocused) 
			{
			    if (!e.modifierIsActive(64)) 
			    {
				selectPreviousTab(true);
			    }
			    return true;
			}
			break;
		    }

		case -2:
		    {
			// toggle super focus
			setSuperFocused(!mSuperFocused);
			return true;
		    }

		default:
		    break;
	    }
	    return super.eventWidgetUp(widget, e);
	}

	
	/**
	 * Handles scrolling and button presses while the tab selector
	 * is super-focused by selecting the neighboring tab.
	 **/
	public boolean eventWidgetDown(int widget, Event e) 
	{

	    switch (widget) 
	    {
		case -32:
		    {
			int spin = 0;
			if (mSuperFocused) 
			{
			    if (e.modifierIsActive(128)
				    && (isMovingTab() || USE_SUPER_FOCUSING)) 
			    {
				if (e.getVerticalCount() > 0) 
				{
				    selectNextTab(true);
				}
                                else 
                                {
				    selectPreviousTab(true);
				}
				return true;
			    }
			    if (mOrientation == VERTICAL_TABS) 
			    {
				spin = e.getVerticalCount();
			    } 
                            else 
                            {
				spin = e.getHorizontalCount();
			    }
			    if (spin > 0) 
			    {
				selectNextTab(true);
				return true;
			    }
                            else if (spin < 0) 
			    {
				selectPreviousTab(true);
				return true;
			    }
                            else if (USE_SUPER_FOCUSING) 
			    {
				return true;
			    }
			}
			}
			break;

		case -10:
		case -1:
		    {
			if (mSuperFocused && !e.modifierIsActive(64)) 
			{
			    selectNextTab(true);
			    return true;
			}
			break;
		    }

		case -8:
		    {
			if (mSuperFocused && 
				mOrientation == VERTICAL_TABS) 
			{
			    selectNextTab(false);
			    return true;
			}
			break;
		    }

		case -7:
		    {
			if (mSuperFocused && 
				mOrientation == HORIZONTAL_TABS) 
			{
			    selectNextTab(false);
			    return true;
			}	
			break;
		    }

		case -6:
		    {
			if (mSuperFocused && 
				mOrientation == VERTICAL_TABS) 
			{
			    selectPreviousTab(false);
			    return true;
			}
			break;
		    }

		case -5:
		    {
			if (mSuperFocused && 
				mOrientation == HORIZONTAL_TABS) 
			{
			    selectPreviousTab(false);
			    return true;
			}
			break;
		    }

		default:
		    break;
	    }
	    return super.eventWidgetDown(widget,e);
	}


	/**
	 * Sets the super-focused mode for the navigation view. Shows
	 * the super focus window while the navigation view is
	 * super-focused.
	 **/
	void setSuperFocused(boolean superFocused) 
	{
	    if (!USE_SUPER_FOCUSING) return;

	    mSuperFocused = superFocused;
	    if (mSuperFocused) 
	    {
		// This remembers which tab to go back to if super focus is cancelled with Back.
		mPreFocusedTab = mSelectedTabIndex;
		if (mSuperFocusWindow == null) 
		{
		    mSuperFocusWindow = new SuperFocusWindow();
		}
		else
		{
		    // An existing window is resized, because the navigator may have changed size or
		    // position since the last time it was shown.
		    mSuperFocusWindow.updateSizeAndPosition();
		}
		mSuperFocusWindow.show();
	    }
            else if (mSuperFocusWindow != null) 
	    {
		mSuperFocusWindow.hide();
	    }
	}


	/**
	 * Paints the view
	 **/
	public void paint(Pen p) 
	{
	    if (mOrientation == HORIZONTAL_TABS) 
	    {
		paintHorizontal(p);
	    } 
            else 
	    {
		paintVertical(p);
	    }
	}


	/**
	 * Paints the horizontal tabs.
	 **/
	private void paintHorizontal(Pen p) 
	{
	    mNeedsToolTip = false;

	    int maxVisibleTabs = 3;
	    int totalTabs = getTabCount();
	    int visibleTabs = getVisibleSelectorCount();
	    // With fewer than three visible tabs, each tab is half the width. Otherwise each is a
	    // third of the width, after 12 pixels for the arrows. For example, on 240 pixels the
	    // widths are 114 and 76.
	    boolean collapse = visibleTabs < maxVisibleTabs ? true : false;
	    Rect bounds;
	    int left = 0;
	    int right = 0;
	    int tabwidth = 0;
	    int lineRight = 0;
	    int boxWidth = Screen.getWidth();
	    tabwidth = collapse ? (boxWidth - 12) / 2 : (boxWidth - 12) / maxVisibleTabs;
	    int lineBottom = sNavTabHeight - TAB_LINE_HEIGHT;
	    boolean superFocused = getParentContainer().getFocusedChild() == this;

	    int firstIndex = nextVisibleTabIndex(-1);
	    int startIndex = firstIndex;
	    // When there are more than three tabs, the window of three is placed so the selected tab
	    // is in the middle. When it is the last tab, it is placed at the right end instead.
	    if (mSelectedTabIndex != firstIndex && visibleTabs > maxVisibleTabs) 
	    {
		if (nextVisibleTabIndex(mSelectedTabIndex) == -1) 
		{
		    startIndex = mSelectedTabIndex;
		    for (int i = 0; i < maxVisibleTabs - 1; i++) 
		    {
			startIndex = prevVisibleTabIndex(startIndex);
		    }
		} 
		else 
		{
		    startIndex = prevVisibleTabIndex(mSelectedTabIndex);
		}
	    }

	    int endIndex = startIndex;
	    int shownTabs = 1;

	    for (int i = 0; i < maxVisibleTabs - 1; i++) 
	    {
		int nextIndex = nextVisibleTabIndex(endIndex);
		if (nextIndex == -1) 
		{
		    break;
		}
		shownTabs++;
		endIndex = nextIndex;
	    }

	    // The shown tabs are centered. For example, (240 - 3 * 76) / 2 = 6.
	    int offset = (getWidth() - shownTabs * tabwidth) / 2;
	    left = offset;

	    int extraOffset = 1;
	    if (prevVisibleTabIndex(startIndex) != -1) 
	    {
		bounds = new Rect(left - tabwidth, 0, left, lineBottom);
		StyleManager.drawElement(Style.TAB_ITEM, p, this, bounds);
                // now draw the pagination arrow
		Bitmap arrow = sBitmaps[TAB_LEFT_ARROW];
		p.drawBitmap(extraOffset, (lineBottom - arrow.getHeight()) / 2, arrow);
	    }
	    

            // The loop stops on -1 as well, in case no visible tab exists and startIndex is -1.
            for (int i = startIndex; i <= endIndex && i != -1; i = nextVisibleTabIndex(i)) 
	    {
		Tab t = (Tab)(mTabs.elementAt(i));
		right = left + tabwidth;
		bounds = new Rect(left, 0, right, lineBottom);
		if (i == mSelectedTabIndex) {
		    int selectorState;
		    // The dividing line is left open under the selected tab, from lineRight to lineRight +
		    // tabwidth, so that tab appears joined to its page.
		    lineRight = left;
		    // draw the selected tabs with the correct color/style
		    if (isMovingTab()) 
		    {
			StyleManager.drawElement(Style.MOVING_TAB_ITEM, p, this, bounds);
			selectorState = Style.MOVING_TAB_TEXT_COLOR;
		    } 
                    else if (superFocused && mSuperFocused) 
		    {
			StyleManager.drawElement(Style.FOCUSED_TAB_ITEM, p, this, bounds);
			selectorState = Style.FOCUSED_TAB_TEXT_COLOR;
		    } 
                    else 
		    {
			StyleManager.drawElement(Style.CURRENT_TAB_ITEM, p, this, bounds);
			selectorState = Style.CURRENT_TAB_TEXT_COLOR;
		    }
		    p.setColor(getStyleColor(selectorState));
		} 
                else 
		{
		    StyleManager.drawElement(Style.TAB_ITEM, p, this, bounds);
		    if ((t.getSelectorFontStyle() & 2) != 0) 
		    {
			p.setColor(getStyleColor(Style.CURRENT_TAB_TEXT_COLOR));
		    } 
                    else 
		    {
			p.setColor(getStyleColor(Style.TAB_TEXT_COLOR));
		    }
		}
		
		Font f = mStyle.getLabelFont(false);
		f = f.findVariant(f.getSize(), t.getSelectorFontStyle());
		// draw the text
		String name = t.getTitle();
		Bitmap iconBmp = t.getIcon();
		int textdrawwidth = f.getWidth(name);
		int maxwidth = tabwidth;

		int currleft = left;

		// Draw the icon if given one
		if (iconBmp != null) 
		{
		    p.drawBitmap(left + 4, (getHeight() - iconBmp.getHeight()) / 2, iconBmp);
		    currleft += (iconBmp.getWidth() + 4);
		    maxwidth -= (iconBmp.getWidth() + 4);
		}
		
		// Alert icon
		if (t.isAlerted()) 
		{
		    Bitmap alertIcon = t.getAlertIcon();
		    p.drawBitmap(right - TAB_BORDER - alertIcon.getWidth(), TAB_BORDER,
			    alertIcon);
		    maxwidth -= (TAB_BORDER + alertIcon.getWidth());
		}
		
		// see if we need a tooltip
		if (i == mSelectedTabIndex && 
			superFocused &&
			textdrawwidth > maxwidth - 8) 
		{
		    setToolTip(name);
		    mToolTipX = left;
		    mNeedsToolTip = true;
		}

		// truncate the string if we need to...
		name = StringUtils.truncate(
			name, maxwidth - 6, f, 2);
		int dw = f.getWidth(name);
		// center the text
		int textLeft = (maxwidth - dw) / 2;
		p.setFont(f);
		p.push();
		// The text is clipped at the tab's right edge less 4 pixels, so a long title cannot draw
		// over the next tab.
		p.setClip(currleft + textLeft, 0, right - 4, getHeight());
		p.drawText(currleft + textLeft, TAB_BORDER + f.getAscent(), name);
		p.pop();
		p.setColor(0);
		left += tabwidth;
	    }

	    if (nextVisibleTabIndex(endIndex) != -1) 
	    {
		bounds = new Rect(left, 0, left + tabwidth, lineBottom);
		StyleManager.drawElement(Style.TAB_ITEM, p, this, bounds);
    		// now draw the pagination arrow
		Bitmap arrow = sBitmaps[TAB_RIGHT_ARROW];
		p.drawBitmap(getWidth() - arrow.getWidth() - extraOffset, (lineBottom - arrow.getHeight()) / 2, arrow);
	    }

	    // Draw the line that extends the length of the container
	    p.setSize(1, TAB_LINE_HEIGHT);
	    p.setColor(0x666666);
	    p.drawLine(0, lineBottom - 1, lineRight, lineBottom - 1);
	    p.drawLine(lineRight + tabwidth, lineBottom - 1, getWidth(), lineBottom - 1);

	    p.setColor(0);
	    p.setSize(1, 1);

	    // A focused but not super-focused selector is shown with a 2-pixel frame instead.
	    if (USE_SUPER_FOCUSING &&
		    superFocused &&
		    !mSuperFocused) 
                    {
			bounds = getBounds();
			p.setSize(2,2);
			bounds.right--;
			bounds.bottom--;
			p.setColor(getStyle().getColor(Style.WINDOW_SHADOW_FRAME_COLOR));
			p.drawRect(bounds);
			p.setColor(0);
			p.setSize(1,1);
		    }
        }

	/**
	 * Paints the vertical tabs.
	 **/
	private void paintVertical(Pen p) 
	{
	    int boxWidth = 0;
	    boolean superFocused = getParentContainer().getFocusedChild() == this;

	    boxWidth = superFocused ? TAB_CONTENT_LEFT_MAX :
		TAB_CONTENT_LEFT;

	    p.setColor(0);
	    p.drawLine(boxWidth -1, 0, boxWidth - 1, getHeight());

	    int numTabs = mTabs.size(); 
            for (int i = 0; i < numTabs; i++) 
	    {
		Tab t = (Tab)(mTabs.elementAt(i));
		// Vertical tabs are laid out by index at a fixed height of 20 pixels each. Hidden
		// selectors still take up a row here.
		p.drawRect(0, i * TAB_HEIGHT, boxWidth, (i + 1) * TAB_HEIGHT);
		if (i == mSelectedTabIndex) 
		{
		    p.setColor(0xFFFFFF);
		    p.drawLine(boxWidth - 1, i * TAB_HEIGHT, boxWidth - 1, (i + 1) * TAB_HEIGHT);
		    if (isTabSelectorFocused()) 
		    {
			p.setColor(mStyle.getBackgroundColor(true, true));
			p.fillRoundRect(2, i * TAB_HEIGHT + 2, boxWidth - 2, (i + 1) * TAB_HEIGHT - 2, 3, 3);
			p.setColor(0xFFFFFF);
		    } 
                    else 
		    {
			p.setColor(0);
		    }
		}
		Font f = mStyle.getLabelFont(true);
		String truncatedLabel;
		if (USE_MARQUEE) 
		{
		    if (i == mSelectedTabIndex &&
			    superFocused) 
		    {
			truncatedLabel = t.getTitle();
		    } 
		    else 
		    {
			truncatedLabel = StringUtils.truncate(
				t.getTitle(), boxWidth - 8, f, 10);
		    }
		} 
                else 
		{
		    truncatedLabel = StringUtils.truncate(
			    t.getTitle(), boxWidth - 8, f, 10);
		}
		p.setFont(f);
		p.drawText(TAB_BORDER + 2, (i + 1) * TAB_HEIGHT - 2 * TAB_BORDER, truncatedLabel);
		p.setColor(0);
	    }
	}





	private SuperFocusWindow mSuperFocusWindow;

        private boolean mNeedsToolTip;
        private int mToolTipX;

	public void showToolTip() 
        {
            if (mNeedsToolTip)
                ToolTipWindow.showToolTip(getToolTip(),
		    localToGlobalH(mToolTipX),
                    localToGlobalV(getHeight()), getMaxToolTipLines(0),
                    getWindow(), 1);
        }

	private Timer mMarqueeTimer;
	private int mMarqueeOffset;
	private static final int MARQUEE_TIMER_DELAY = 100;
	private static final int MARQUEE_TIMER = 5678;
	private static final int MARQUEE_PAUSE = 15;
	private static final boolean USE_MARQUEE = false;
	public void startMarquee () 
	{
	    if (!USE_MARQUEE) 
		return;
	    // restart the marquee
	    if (mMarqueeTimer != null) 
	    {
		mMarqueeTimer.stop();
		mMarqueeTimer = null;
	    }
	    mMarqueeOffset = 0;
	    mMarqueeTimer = new Timer(MARQUEE_TIMER_DELAY, true,
		    this, MARQUEE_TIMER, null);
	}
	    
	public boolean receiveEvent(Event e) 
	{
	    return super.receiveEvent(e);
	}
    }


    class SuperFocusWindow extends Window
    {
	private static final int VERTICAL_MARGIN = 3;
	private static final int ARC_SIZE = 3;

        public SuperFocusWindow() 
        {
	    updateSizeAndPosition();
        }

	public void updateSizeAndPosition() 
	{
	    // The window is taller than the navigator by a margin above and below. Its paint moves the
	    // pen down by that margin before drawing the navigator, and moves it back afterwards.
	    setSize(mNavView.getWidth(), mNavView.getHeight() + 2 * VERTICAL_MARGIN);
	    setPosition(mNavView.getGlobalLeft(),
		    mNavView.getGlobalTop() - VERTICAL_MARGIN);
	}
    
        public void paint(Pen p) 
	{
	    Rect r = getBounds();
	    p.setColor(getStyle().getBackgroundColor(false));
	    p.fillRoundRect(r, ARC_SIZE, ARC_SIZE);
	    p.setColor(0);
	    p.offset(0,VERTICAL_MARGIN);
	    mNavView.paint(p);
            p.offset(0,-VERTICAL_MARGIN);
	    p.setSize(2,2);
	    r.right--;
	    r.bottom--;
	    p.drawRoundRect(r, ARC_SIZE, ARC_SIZE);
	    p.setSize(1, 1);
        }

	/**
	 * Keys sent to the overlay window go to the navigator, so the behaviour is the same whether or
	 * not the window is on top.
	 */
	public boolean eventKeyUp(char c, Event event) 
	{
	    return mNavView.eventKeyUp(c,event);
	}

	public boolean eventWidgetUp(int widget, Event event) 
	{
	    return mNavView.eventWidgetUp(widget, event);
	}

	public boolean eventWidgetDown(int widget, Event event) 
	{
	    return mNavView.eventWidgetDown(widget,event);
	}
    }

    private TabNavView mNavView;

    /**
     * List of tabs that are currently in this tab container.
     **/
    private Vector mTabs = new Vector();

    /**
     * Reference to the currently selected tab.
     **/
    private Tab mSelectedTab;

    /**
     * Index of the current selected tab.
     **/
    private int mSelectedTabIndex;

    /**
     * Orientation of the tabs.
     **/
    private int mOrientation = HORIZONTAL_TABS;

    /**
     * Flag indicating whether the tab selectors should be displayed
     **/
    private boolean mSelectorsVisible = true;

    /**
     * Bitmaps for pagination arrows.
     **/
    private static Bitmap[] sBitmaps;

    private static int sNavTabHeight;



    /**********************************************************************
     *
     * styling
     *
     **********************************************************************/

    private static final boolean sTabHeadingFocusable = true;
    /* Movable tabs 
     */
    private Timer mEdgeTimer;
    private boolean mEdgeTimerExpired = true;
    private int mOrigMovingTabIndex = -1;

    private static final int TAB_CONTENT_LEFT = 30;
    private static final int TAB_CONTENT_LEFT_MAX = 75;
    private static final int TAB_HEIGHT = 20;

    private static final int HORIZONTAL_TABS = 0;
    private static final int VERTICAL_TABS = 1;

    /**
     * Defines the pagination arrows
     **/
    private static final int TAB_LEFT_ARROW = 0;
    private static final int TAB_RIGHT_ARROW = 1;
    private static final int TAB_NUM_IMAGES = 2;

    private static final int TAB_MOVING_TOP_OFFSET = 3;
    private static final int TAB_MOVING_LEFT_OFFSET = 3;


    private static final int TAB_BORDER = 2;
    private static final int TAB_LINE_HEIGHT = 2;



    /*
     * Super focus is not used on hardware that reports this capability.
     */
    private static final boolean USE_SUPER_FOCUSING = !HardwareCapabilities.hasFeature(7);


    /**********************************************************************
     *
     * timer details
     *
     **********************************************************************/
    private static final int EDGE_TIMER = 5678;
    private static final int EDGE_TIMER_DELAY = 400;

}
