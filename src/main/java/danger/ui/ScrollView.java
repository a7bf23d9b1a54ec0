package danger.ui;

import danger.app.Event;
import danger.system.Preferences;

public class ScrollView extends Container {
    /**
     * Create w/empty size.
     */
    public ScrollView() {
        this(0, 0, 0, 0);
    }
    
    /**
     * Create this with the given bounding rectangle.
     */
    public ScrollView(Rect bounds) {
        this(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
    
    /**
     * Create this with the given bounding coords.
     */
    public ScrollView(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
        
        setAcceptFocus(true);
        mWorkPoint = new Point(); 
        
        // set up the scroll delta to one line height
        Font font = Font.findSystemFont();
        // One scroll step is one line of the system font, meaning its ascent plus its descent.
        mScrollDelta = (font.getAscent() + font.getDescent());

		mScrollbar = new Scrollbar(true, this);
        setHasScrollbar(true);
        setReflowAdjustHeight(false);
    }
    
    @Override
    public void reflowChildren(View child, int deltaBelow) {
        super.reflowChildren(child, deltaBelow);
        
        // do we even have any children?
        View lastChild = getBottomChild();
        if (null == lastChild)
            return;
        
        // recalc our scroll bottom
        mScrollBottomValid = false;
        
        // a change in size is handled here...
        if (deltaBelow < 0) {
            // if there is a hole at the bottom of this view, scroll up
            // so that the content fills the visible area again
            int height = getHeight();
            int bottom = lastChild.getBottom();
            if (bottom + getOriginY() < height)
                setOrigin(height - bottom);
        } else {
            // this is handled for growing size as well. if our focused
            // child is now not fully within view, scroll to keep it
            // accessible.
            if (getFocusedChild() == child) {
                Rect workRect = child.getInterestingRect();
                workRect.translate(getOrigin(mWorkPoint));
                workRect.top += child.mTop;
                workRect.bottom += child.mTop;
                
                Rect visible = getBounds();
                // if the focused item is above the visible area,
                // make sure it is brought into view or as much as possible
                if (workRect.top <= visible.top)
                    setOrigin(visible.top - workRect.top);
                // else if it is below the visible area, make sure it is 
                // as onscreen as possible
                else if (workRect.bottom > visible.bottom)
                    setOrigin(visible.bottom - (workRect.bottom + deltaBelow));            	
                RectCache.release(visible);
            }
        }
        invalidate();
    }
    
    @Override
    public void addChild(View child, int zIndex) {
        super.addChild(child, zIndex);
        mScrollBottomValid = false;
    }
    
    @Override
    public void addChildAt(View child, int x, int y) {
        super.addChildAt(child, x, y);
        mScrollBottomValid = false;
    }
    
    
    /**
     * Calculate the content height.
     */
    public void calcBottom() {
    	View child = getBottomChild(true);
    	if (null != child)
    		mScrollBottom = child.getBottom();
    	else
    		mScrollBottom = 0;
    	mScrollBottomValid = true;
    }
    
    /**
     * returns the height of the current content. this is zero
     * relative.
     * 
     * @return int the content height (zero relative).
     */
    public final int getContentHeight() {
    	// The content height is recalculated only when a child change has cleared the valid flag.
    	if (!mScrollBottomValid)
    		calcBottom();
    	return mScrollBottom;
    }
    
    
    
    @Override
    public void removeAllChildren() {
        super.removeAllChildren();
        // With no children the content height is known to be 0, so it is marked valid without
        // recalculating. The origin is also reset to the top.
        mScrollBottom = 0;
        mScrollBottomValid = true;
        setOrigin(0);
    }
    
    @Override
    public void removeChild(View child) {
        super.removeChild(child);
        mScrollBottomValid = false;
    }
    
    /**
     * Setting the size of a scroll view is a null op; use
     * setActualSize instead.
     */
    @Override
    public void setSize(int w, int h) { }
    public void setActualSize(int w, int h) {
        super.setSize(w, h);
    }
    void setActualSize(int w, int h, boolean fw, boolean fh) {
        // Save this incase this isn't
        // the first time setting the explicit
        // bits...
        boolean ogFw = mExplicitWidth,
                ogFh = mExplicitHeight;
        
        super.setSize(w, h);
        
        // Restore with OR
        mExplicitWidth = ogFw || fw;
        mExplicitHeight = ogFh || fh;
    }
    public void setActualWidth(int w) {
        setActualSize(w, mHeight);
    }
    void setActualWidth(int w, boolean fw) {
        setActualSize(w, mHeight, fw, false);
    }    
    public void setActualHeight(int h) {
        setActualSize(mWidth, h);
    }
    void setActualHeight(int h, boolean fh) {
        setActualSize(mWidth, h, false, fh);
    }
    

    @Override
    public boolean eventWidgetDown(int which, Event event) {
        boolean alreadyHandled = false;
        
        // when the dpad pages, turn dpad down/up into page down/up,
        // unless modifier 64 is active
        if (getDPADPages() && !event.modifierIsActive(64)) {
            switch (which) {
            case -8:
                // process as a page down
                event.what = -12;
                event.data = 1;
                return eventWidgetDown(event.what, event);
            case -6:
                // process as a page up
                event.type = -7;
                event.what = -11;
                event.data = 1;
                return eventWidgetUp(event.what, event);
            }
        }

        if (null != mFocused) {
            // A false result from handlePreferredDirection consumes the event outright, without
            // offering it to the focused widget.
            if (!mFocused.handlePreferredDirection(event))
                return true;
            
            // if the focused widget handles this, it's done...
            if (mFocused.eventWidgetDown(which, event))
                return true;
            
            // Dispatch the widget event the focused widget encouraged us to support
            if(mFocused.convertAndHandleWidgetEvent(event))
                return true;
        }

        switch (which) {
        case -32:
            byte delta = event.getVerticalCount();
            // FIXME: try using a fractional scrollbar update while
            // we scroll here compared to paging...
            if (delta > 0) {
            	mScrollbar.updateScrollDown(delta);
                // The number of wheel steps is multiplied by the scrollbar's acceleration factor
                // before being applied as lines.
                moveFocusDownOrScroll(delta * mScrollbar.getAccelerationFactor());
                alreadyHandled = true;
            } else if (delta < 0) {
            	mScrollbar.updateScrollUp(delta);
                moveFocusUpOrScroll(-delta * mScrollbar.getAccelerationFactor());
                alreadyHandled = true;
            }
            break;
        case -12:
        	// Modifier bit 2 turns page down into a jump to the end, and likewise page up into a
        	// jump to the home position.
        	if ((event.modifiers & 2) != 0)
        		alreadyHandled = pageToEnd();
        	else
                alreadyHandled = pageDown(event.getWheelCount());
            break;
        case -10:
        case -1:
            if (!event.modifierIsActive(64))
                alreadyHandled = advanceFocusOrScroll(event.getWheelCount());
            break;
        case -8:
            alreadyHandled = moveFocusDownOrScroll(event.getWheelCount());
            break;
        case -7:
            alreadyHandled = mWindow != null && mWindow.moveFocus(0);
            break;
        case -6:
            alreadyHandled = moveFocusUpOrScroll(event.getWheelCount());
            break;
        case -5:
            alreadyHandled = mWindow != null && mWindow.moveFocus(1);
            break;
        }
        
        return alreadyHandled;
    }
    
    /**
     * Should the dpad page separately from trackball?
     * 
     * @return boolean true if sans trackball dpad should page
     */
    private boolean getDPADPages() {
        boolean rval;
        
        switch (mDPADBehavior) {
        case DPAD_PAGES: 
            rval = true;
            break;
        case DPAD_SCROLLS_BY_LINE: 
            rval = false;
            break;
        case DPAD_BEHAVIOR_MATCHES_PREFERENCE:
        default:
            // This follows the user preference: when the dpad matches the trackball, it scrolls by
            // line rather than paging.
            rval = !Preferences.getDpadMatchesTrackball();
            break;
        }
        return rval;
    }
    

    @Override
    public boolean eventWidgetUp(int which, Event event) {
        boolean alreadyHandled = false;
        
        // when the dpad pages, the down event did the processing
        if (getDPADPages() && !event.modifierIsActive(64)) {
            switch (which) {
            case -8:
            case -6:
                // absorb the up, the down did the full processing...
                return true;
            }
        }

        if ((null != mFocused) && (true == mFocused.eventWidgetUp(which, event)))
            return true;
        
        switch (which) {
        case -11:
        	if ((event.modifiers & 2) != 0)
        		alreadyHandled = pageToHome();
            else
        		alreadyHandled = pageUp(event.getWheelCount());
            break;
        case -10:
        case -1:
            if (!event.modifierIsActive(64))
                alreadyHandled = reverseFocusOrScroll(event.getWheelCount());
            break;
        }
        
        return alreadyHandled;
    }
    
    /**
     * Set the dpad behavior.
     * 
     * @param behavior int one of DPAD_SCROLLS_BY_LINE, DPAD_PAGES,
     * DPAD_BEHAVIOR_MATCHES_PREFERENCE.
     */
    public void setDpadBehavior(int behavior) {
        switch (behavior) {
        case DPAD_SCROLLS_BY_LINE:
        // Any value other than the three DPAD_* constants is rejected, so getDPADPages only ever
        // sees valid behaviors.
        case DPAD_PAGES:
        case DPAD_BEHAVIOR_MATCHES_PREFERENCE:
            mDPADBehavior = behavior;
            break;
        default:
            throw new IllegalArgumentException("behavior must be one of the defined constants");
        }
    }
    

    @Override
    public boolean eventShortcut(char which, Event event) {
        boolean consumed = super.eventShortcut(which, event);
        if (!consumed) {
            if (which == '\u0014')
                consumed = pageToEnd();
            else if (which == '\u0013')
                consumed = pageToHome();
        }
        return consumed;
    }

    protected boolean focusChangedTo(View next, boolean forward) {
        boolean changed = false;
        
        // Focus direction 3 is forward and 2 is backward. canChangeFocusTo also treats 0 as
        // forward.
        int direction = forward ? 3 : 2;
        if (canChangeFocusTo(next, direction)) {
            setFocusedChild(next, direction);
            changed = true;
        }
        
        return changed;
    }
    
    /**
     * Can the focus can be changed to the given child.
     * 
     * @param child View the child to try nad focus to.
     * @param direction int the focus direction; 3 and 0 count as forward.
     */
    protected boolean canChangeFocusTo(View child, int direction) {
        boolean forward = ((direction == 3) ||
                           (direction == 0));
        return canChangeFocusTo(child, forward);
    }
    
    /**
     * Can the focus can be changed to the given child.
     * 
     * @param child View the child to try nad focus to.
     * @param forward boolean the direction of the focus escape or entry.
     */
    protected boolean canChangeFocusTo(View child, boolean forward) {
        boolean changed = false;
        
        if (null != child) {
            Point offset = getOrigin(mWorkPoint);
            Rect bounds = getBounds();
            bounds.translate(-offset.h, -offset.v);
            try {
                changed = child.willFocusWithin(bounds, forward);
            } finally {
                RectCache.release(bounds);
            }
        }
        
        return changed;
    }

    @Override
    public boolean advanceFocus() {
        // Any value other than -1 means a pending focus target came from moveFocus. Once it is
        // set, scrolling is never used as a fallback here: either that leaf is focused, or false
        // is returned.
        if (mAdvanceFocusFromMoveFocusDirection != -1) {
            if (mAdvanceFocusFromMoveFocusLeaf != null) {
                mWindow.setFocusedDescendant(mAdvanceFocusFromMoveFocusLeaf, mAdvanceFocusFromMoveFocusDirection);
                return true;
            } else {
                return false;
            }
        }
        
        return advanceFocusOrScroll(1);
    }
    
    /**
     * Scroll focus down.
     * 
     * @param delta int the number of units to advance the focus.
     * @return boolean true if the focus was moved.
     */
    protected boolean moveFocusDownOrScroll(int delta) {
        // First attempt to move the focus out of this window.
        Rect focusBounds = getFocusBounds(false);
        if (mWindow != null && mWindow.moveFocus(3, focusBounds, this))
            return true;
        RectCache.release(focusBounds);
        
        // If that fails, scroll this container.
        if (mHeight <= getContentHeight() && mHeight - getContentHeight() != mOriginY) {
        	int dist = -mScrollDelta * delta;
            offsetOrigin(dist);
            invalidate();
            return true;
        } else if (mWindow != null && mWindow.moveFocus(3, true)) {
            return true;
        }
        
        playLimitSound(true);
        return false;
    }
    
    /**
     * Advance focus one line down.
     * 
     * @param delta int the number of units to advance the focus.
     * @return boolean true if the focus was advanced
     */
    protected boolean advanceFocusOrScroll(int delta) {
        if (tryToAdvanceFocus()) {
            return true;
        }
        
        // Scroll this container.
        if (mHeight <= getContentHeight() && mHeight - getContentHeight() != mOriginY) {
        	int dist = -mScrollDelta * delta;
            offsetOrigin(dist);
            invalidate();
            return true;
        } else {
            playLimitSound(true);
            return false;
        }
    }
    
    private boolean tryToAdvanceFocus() {
        // Try to push the focus down.
        View firstSubview = getNextFocusableChild();
        
        // We can change focus within our window. 
        if(canChangeFocusTo(firstSubview, true)) {
            focusChangedTo(firstSubview, true);
            return true;
        } else {
            // attempt to walk all of our children, and find one
            // that we can focus to.
            View subView = firstSubview;
            while (subView != null) {
                subView = getNextFocusableChild(subView);

                // We can change focus within our window. 
                if(canChangeFocusTo(subView, true)) {
                    focusChangedTo(subView, true);
                    return true;
                }                   
            }
        }
        
        return false;
    }
    
    public void offsetOriginAndSelect(int delta) {
        // Bunch of special stuff to handle page up/downs.
        int old = mOriginY;
        boolean forward = false;
        offsetOrigin(delta);
        
        // determine our direction of travel.
        if (delta > 0) {
            if (mOriginY - old >= delta) {
                forward = false;
            } else {
                forward = true;
            }
        } else if (mOriginY - old > delta) {
            forward = false;
        } else {
            forward = true;
        }
        
        // Pass 0 accepts only children that are fully visible, pass 1 accepts partly visible ones,
        // and pass 2 accepts any child. A fully shown target wins over a clipped one.
        for (int pass = 0; pass < 3; ++pass) {
            View child;
            if (forward)
                child = getFirstFocusableChild();
            else 
                child = getLastFocusableChild();
            
            while (null != child) {
                // Make sure we conform to current pass's requirements of location visibility
                if ((pass == 0 && entirelyVisible(child)) || 
                     pass == 1 && atAllVisible(child) ||
                     pass == 2) {
                    if (child == mFocused) {
                        // already focused; only try to focus within it if it is a container
                        if (child instanceof Container && tryToFocusWithin((Container) child, forward))
                            return;
                    } else { 
                        if (canChangeFocusTo(child, forward)) {
                            if (child instanceof Container) {
                                // On pass 2 a container takes focus even if no descendant fits the
                                // visible bounds. On earlier passes it must first place focus
                                // inside itself.
                                if ((pass == 2 || tryToFocusWithin((Container) child, forward)) && 
                                    focusChangedTo(child, forward))
                                    return;
                            } else if (focusChangedTo(child, forward))
                                return;
                        }
                    }
                }
                
                if (forward)
                    child = getNextFocusableChild(child);
                else
                    child = getPrevFocusableChild(child);
            }
        }
    }
    
    private boolean tryToFocusWithin(Container container, boolean forward) {
        Point offset = getOrigin(mWorkPoint);
        Rect bounds = getBounds();
        bounds.translate(-offset.h, -offset.v);
        try {
            return tryToFocusWithin(container, forward, bounds.left, bounds.top, bounds.right, bounds.bottom);
        } finally {
            RectCache.release(bounds);
        }
    }

    /**
     * The bounds are given as four ints rather than a Rect, so each level of recursion keeps its
     * own copy. That copy is in the container's coordinates, one level above the child.
     */
    private boolean tryToFocusWithin(Container container, boolean forward, int left, int top, int right, int bottom) {
        boolean success = false;
        View child;
        
        // Try to set a newly focused element within the container.
        Rect containerViewBounds = RectCache.uninitialized();
        
        // Now try to walk the children.
        for (int pass = 0; pass < 3; ++pass) {
            if (forward)
                child = container.getFirstFocusableChild();
            else 
                child = container.getLastFocusableChild();
            
            // A container with no focusable children counts as success, so the caller still
            // focuses the container itself.
            if (child == null) {
                // the container had no focusable elements,
                // continue looking down the chain...
                success = true;
                break;
            } else {
                while (null != child) {
                    // set up the bounds, you must always reset here...
                    containerViewBounds.left = left;
                    containerViewBounds.top = top;
                    containerViewBounds.right = right; 
                    containerViewBounds.bottom = bottom;
                    Point offset = container.getOrigin(mWorkPoint);
                    containerViewBounds.translate(-offset.h, -offset.v);
                    // we also must always translate our own stuff here...
                    containerViewBounds.translate(-container.mLeft, -container.mTop);
                    
                    // save the bounds for the next level, we've made
                    // all the conversions for this level
                    int nextLeft = containerViewBounds.left;
                    int nextTop = containerViewBounds.top;
                    int nextRight = containerViewBounds.right;
                    int nextBottom = containerViewBounds.bottom;
                    
                    // Make sure we conform to current pass's requirements of location visibility
                    if ((pass == 0 && entirelyVisible(child, containerViewBounds)) || 
                        (pass == 1 && atAllVisible(child, containerViewBounds)) ||
                         pass == 2) {
                        if (child.willFocusWithin(containerViewBounds , forward)) {
                            if (child instanceof Container) {
                                if (pass == 2 || tryToFocusWithin((Container)child, forward, nextLeft, nextTop, nextRight, nextBottom)) {
                                    container.setFocusedChild(child, 
                                                              forward ? 3 : 2);
                                    success = true;
                                    // The cached rect is released on every return path. It is not
                                    // released twice, because each of these returns skips the
                                    // release at the end.
                                    RectCache.release(containerViewBounds);
                                    return success;
                                }
                            } else { 
                                container.setFocusedChild(child, 
                                                          forward ? 3 : 2);
                                success = true;
                                RectCache.release(containerViewBounds);
                                return success;
                            }
                        }
                    }
                    
                    if (forward)
                        child = container.getNextFocusableChild(child);
                    else
                        child = container.getPrevFocusableChild(child);
                }
            }
        }
        RectCache.release(containerViewBounds);
        return success;
    }    

    public boolean pageUp(int repetitions) {
        boolean rval = false;
        
        for (int i = 0; i < repetitions; ++i)
            if (pageUp())
                rval = true;
            else break;
        
        return rval;
    }
    
    public boolean pageUp() {
        Container currentContainer;
        boolean changed;
        
        // if it's already scrolled to the top
        if (mOriginY == 0) {
            // try to focus on the recursive first child of this container
            currentContainer = this;
            changed = false;
            do {
                // get it
                View firstChild = currentContainer.getFirstFocusableChild();
                if (firstChild == null) {
                    break;
                }
                
                // only do the canChange part for the content view
                // since it's the only one that has a real window
                if (this == currentContainer && !canChangeFocusTo(firstChild, false))
                    break;
                
                // make sure it's onscreen
                if (currentContainer.childIsOnScreen(firstChild)) {
                    // ok, use that as the temporary focused child
                    if (currentContainer.getFocusedChild() != firstChild) {
                        currentContainer.setFocusedChild(firstChild, 2);
                        changed = true;
                    }                    
                } else break;
                
                if (firstChild instanceof Container)
                    currentContainer = (Container)firstChild;
                else currentContainer = null;
                
            } while (currentContainer != null);
            
            // if we did anything before going offscreen
            if (changed)
                // we're good
                return true;
                
            // if we're still here, let the focused child try to page to its home
            View focusedChild = getFocusedChild();
            if (focusedChild != null && focusedChild.pageToHome())
                return true;
                
            // ok, sound an alert
            playLimitSound(false);
            return false;
        } else offsetOriginAndSelect(getHeight() - ((mScrollDelta * 3) >> 2));
        
        // invalidate
        invalidate();

        return true;
    }    

    @Override
    public boolean pageToEnd() {
        int previous = getOriginY();
        View oldFocus = getFocusedChild();
        
        // Integer.MIN_VALUE is clamped by setOrigin to mHeight - contentHeight, which scrolls to
        // the very bottom of the content.
        offsetOriginAndSelect(Integer.MIN_VALUE);
        
        if (getOriginY() == previous && getFocusedChild() == oldFocus) {
            // if it did nothing, there was no feedback to the user
            playLimitSound(true);
        }
        
        invalidate();
        
        return true;
    }
    
    @Override
    public boolean pageToHome() {
        int previous = getOriginY();
        View oldFocus = getFocusedChild();

        // This large positive delta is passed through offsetOrigin, and setOrigin then clamps the
        // origin to 0. The net effect is a scroll to the very top, and the direction test in
        // offsetOriginAndSelect then sees the travel.
        offsetOriginAndSelect(2147450880);
        
        if (getOriginY() == previous && getFocusedChild() == oldFocus) {
            // if it did nothing, give the user some rsponse
            playLimitSound(false);
        }

        invalidate();
        
        return true;
    }
    
    public boolean pageDown(int repetitions) {
        boolean rval = false;
        
        for (int i = 0; i < repetitions; ++i)
            if (pageDown())
                rval = true;
            else break;
        
        return rval;
    }
    
    public boolean pageDown() {
        // The view can scroll down only while content is at least as tall as the view and the
        // origin has not yet reached its lowest value, mHeight - contentHeight.
        if (mHeight <= getContentHeight() && mHeight - getContentHeight() != mOriginY) {
            // The same overlap as pageUp, applied the other way: the origin moves by -(height -
            // 3/4 line).
            offsetOriginAndSelect(-getHeight() + ((mScrollDelta * 3) >> 2));
             
            // invalidate
            invalidate();
            
            return true;
        } 
            
        Container currentContainer;
        boolean changed;
            
        // Try to traverse the children.
        currentContainer = this;
        changed = false;
        do {
            // get it
            View lastChild = currentContainer.getLastFocusableChild();
            if (lastChild == null) {
                break;
            }
                
            // only do the canChange part for the content view
            // since it's the only one that has a real window
            if (this == currentContainer && !canChangeFocusTo(lastChild, true))
                break;
                
            // make sure it's onscreen
            if (currentContainer.childIsOnScreen(lastChild)) {
                // ok, use that as the temporary focused child                    	
                if (currentContainer.getFocusedChild() != lastChild) {
                    currentContainer.setFocusedChild(lastChild, 3);
                    changed = true;
                }
            } else break;

            if (lastChild instanceof Container)
                currentContainer = (Container)lastChild;
            else currentContainer = null;

        } while (currentContainer != null);
            
        // if we did anything before going offscreen
        if (changed)
            // we're good
            return true;
                
        // if we're still here, let the focused child try to page to its end
        View focusedChild = getFocusedChild();
        if (focusedChild != null && focusedChild.pageToEnd())
            return true;
                
        // ok, sound an alert
        playLimitSound(true);
        return false;        
    }

    protected View getFirstChildBelowTop() {
        View v;
        
        // A child counts if its top is on screen, or if more than one scroll line of it still
        // shows below the visible top edge.
        for (v = mChild; v != null; v = v.mNext) {
            if (v.mTop >= -mOriginY)
                // yep
                return v;
            if (v.mTop + v.mHeight - mScrollDelta >= -mOriginY)
                return v;
        }
        
        // couldn't find one...
        return null;
    }
    
    protected View getLastChildAboveBottom() {
        View v;
        View last = null;
        
        int origin = -mOriginY;
        int end = origin + mHeight;
        
        for (v = mChild; v != null; v = v.mNext) {
            int bottom = v.mTop + v.mHeight;
            
            // Children that end above 0 are skipped. The last child that either fits fully or
            // starts more than one line above the visible bottom is kept.
            if (bottom < 0)
                continue;
            
            if (bottom <= end)
                // yep
                last = v;
            else if (v.mTop + mScrollDelta < end)
                last = v;
        }
        
        // couldn't find one...
        return last;
    }
    
    protected View getFirstVisibleChild() {
    	for (View v = mChild; v != null; v = v.mNext)
    		if (atAllVisible(v)) return v;
    	return null;
    }
    
    private boolean entirelyVisible(View v) {
        int origin = -mOriginY;
        int end = origin + mHeight;
        
        return (v.mTop >= origin && v.mTop + v.mHeight <= end);
    }
    
    private boolean entirelyVisible(View v, Rect bounds) {
        return ((v.mTop >= bounds.top) && (v.mTop + v.mHeight <= bounds.bottom));
    }
    
    private boolean atAllVisible(View v) {
        int origin = -mOriginY;
        int end = origin + mHeight;
        
        return (v.mTop < end && v.mTop + v.mHeight > origin);
    }
    
    private boolean atAllVisible(View v, Rect bounds) {
        return (v.mTop < bounds.bottom && v.mTop + v.mHeight > bounds.top);
    }
    
    @Override
    void getFocusRect(Rect result) {
        super.getFocusRect(result);
        result.translate(-mOriginX, -mOriginY);
    }
    
    Rect getFocusBounds(boolean above) {
        Point offset = getOrigin(mWorkPoint);
        Rect focusViewBounds = localToGlobal(getBounds());
        focusViewBounds.translate(-offset.h, -offset.v);
        // The focus area is widened by one scroll line on the side of travel, so a target just
        // outside the view can still be found.
        if (above)
            focusViewBounds.top -= mScrollDelta;
        else focusViewBounds.bottom += mScrollDelta;
        return focusViewBounds;
    }
    
    protected boolean moveFocusUpOrScroll(int delta) {
        // first, ask our window to get another window to move the focus to.
        Rect focusBounds = getFocusBounds(true);
        if (mWindow != null && mWindow.moveFocus(2, focusBounds, this))
            return true;
        RectCache.release(focusBounds);
        
        // OK, we're at the top of the windows stack. Attempt to move up the
        // focus in this window.
        if (mOriginY == 0) {
            if (mWindow != null && mWindow.moveFocus(2, true)) {
                return true;
            }
            
            playLimitSound(false);
            return false;
        } else {
            // scroll up...
        	int dist = mScrollDelta * delta;
            offsetOrigin(dist);
            invalidate();
            return true;
        }
    }
    
    /**
     * Retreat focus one line up. 
     * 
     * @return boolean true if the focus was changed. 
     */
    protected boolean reverseFocusOrScroll(int delta) {
        if (tryToReverseFocus()) {
            return true;
        }
        
        if (mOriginY == 0) {
            playLimitSound(false);
            return false;
        } else {
            // scroll up...
        	int dist = mScrollDelta * delta;
            offsetOrigin(dist);
            invalidate();
            return true;
        }
    }
    
    /**
     * Retreats focus one line up.
     * 
     * @return boolean true if the attempt was successful, 
     * false otherwise. 
     */
    private boolean tryToReverseFocus() {
        // Try to move the focus back inside of ourselves.
        View firstSubview = getPrevFocusableChild();
        
        // We can change focus within our window. 
        if(canChangeFocusTo(firstSubview, false)) {
            focusChangedTo(firstSubview, false);
            return true;
        } else {
            // attempt to walk all of our children, and find one
            // that we can focus to.
            View subView = firstSubview;
            while (subView != null) {
                subView = getPrevFocusableChild(subView);

                // We can change focus within our window. 
                if(canChangeFocusTo(subView, false)) {
                    focusChangedTo(subView, false);
                    return true;
                }                   
            }
        } 
        
        return false;
    }

    @Override
    public void setOrigin(int x, int y) {
    	// when we set the origin, make sure that there is
    	// always enough content in the view to cover up
    	// the total height, always, unless we have less than
    	// the amount and we are at zero
    	
    	// shift down first
    	int top = getContentHeight();
    	// Origin y is zero or negative, and content is drawn at child top plus y. If a new origin
    	// would leave a gap below the last content, it is pulled back to mHeight - contentHeight.
    	// Example: height 200, content 500, y = -400 becomes -300.
    	if (top + y < mHeight)
    		y = mHeight - top;
    	
    	// and constrain vertically internally - taking
    	// superclass's next horizontal...
    	if (y > 0)
    		y = 0;
    	
    	super.setOrigin(x, y);
    }
    
    
    @Override
    public boolean keepRectInView(View child, Rect rect) {
        boolean rval = false;
        
        // translate to parent coordinate system
        Rect local = RectCache.make(rect.left, rect.top, rect.right, rect.bottom);
        local.translate(child.mLeft, child.mTop);
        
        // get visible area in parent coordinate system
        Rect bounds = getBounds();
        bounds.translate(-mOriginX, -mOriginY);
        
        // mScrollContext is a margin kept clear at both the top and bottom edges. If the rect is
        // taller than the view minus both margins, only its top edge, or failing that its bottom
        // edge, is aligned to a margin.
        if (local.getHeight() > (bounds.getHeight() - (mScrollContext << 1))) {
            // the height is greater...
            if (local.top >= bounds.top + mScrollContext) {
                if (local.top > bounds.top + mScrollContext) {
                    offsetOrigin(bounds.top + mScrollContext - local.top);
                    rval = true;
                    invalidate();
                }
            } else if (local.bottom <= bounds.bottom - mScrollContext) {
                // FIXME: is this the correct else if condition?
                if (local.bottom < bounds.bottom - mScrollContext) {
                    offsetOrigin(-(local.bottom - (bounds.bottom - mScrollContext)));
                    rval = true;
                    invalidate();
                }
            }
        } else {
            // A rect that fits is scrolled just far enough to keep mScrollContext pixels of
            // context above or below it. Example: context 20 and a rect top 5 above the visible
            // top gives an offset of 25.
            if (local.top < bounds.top + mScrollContext) {
                // scroll down
                offsetOrigin(bounds.top + mScrollContext - local.top);
                rval = true;
                invalidate();
            } else if (local.bottom > bounds.bottom - mScrollContext) {
                // scroll up
                offsetOrigin(-(local.bottom - (bounds.bottom - mScrollContext)));
                rval = true;
                invalidate();
            }
        }
        
        // release what we created
        RectCache.release(local);
        // and any weak reference we pulled out (bounds)
        RectCache.release(bounds);
        
        return rval;
    }

    public void setScrollDelta(int delta) {
        mScrollDelta = delta;
    }
 
    public void setScrollContext(int context) {
        mScrollContext = context;
    }

    public int getScrollContext() {
        return mScrollContext;
    }
  
    public void setHasScrollbar(boolean trueOrFalse) {
        mHasScrollbar = trueOrFalse;
    }

    public boolean getHasScrollbar() {
        return mHasScrollbar;
    }
    
    @Override
    public void paint(Pen pen) {
        super.paint(pen);

        if (mHasScrollbar) {
        	// The scrollbar is drawn at the right edge. The vertical pen offset undoes the content
        	// scroll, so the bar stays fixed in place.
        	pen.offset(getWidth() - mScrollbar.getWidth(), -mOriginY);    	
        	updateScrollbar();
        	
        	// The scrollbar is shown only when the view is scrolled or the content is taller than
        	// the view.
        	if (mOriginY != 0 || getContentHeight() > getBounds().getHeight())
        		mScrollbar.paint(pen);
        }
    }
    
    protected void updateScrollbar() {
        Rect bounds = getBounds();
        int contentHeight = getContentHeight();
        
        mScrollbar.setSize(0, bounds.getHeight());
        // The scroll position passed to the scrollbar is -mOriginY, which is positive as the
        // content moves up.
        mScrollbar.setData(-mOriginY, bounds.getHeight(), contentHeight);
        RectCache.release(bounds);
    }
    
    /**
     * Note: This does not take the children into account.
     * <p>
     * TBD: Maybe it should, we'll have to see. This is just a quick
     * method for use by scrollviews that have a scrollbar to find less
     * than the current width when not enough room remains for the
     * scrollbar.
     * 
     * @return int the width of the content area. 
     */
	public int getContentWidth() {
        // The content width leaves room for the scrollbar only when one is enabled.
        int scrollbarWidth = (mHasScrollbar) ? mScrollbar.getWidth() : 0;
		return getWidth() - scrollbarWidth;
	}


    @Override
    protected void onChildVisibilityChanged(View child, boolean visibility) {
        super.onChildVisibilityChanged(child, visibility);
        mScrollBottomValid = false;
    }

    @Override
    protected void onChildPositionChanged(View child, int x, int y) {
        super.onChildPositionChanged(child, x, y);
        mScrollBottomValid = false;
    }

    @Override
    protected void onChildSizeChanged(View child, int newWidth, int newHeight) {
        super.onChildSizeChanged(child, newWidth, newHeight);
        mScrollBottomValid = false;
    }

    Scrollbar getScrollBar() {
    	return mScrollbar;
    }
    
    
    private boolean mScrollBottomValid = false;
    private int mScrollBottom;
    int mScrollDelta;				// delta to scroll per scroll
    int mScrollContext = 20;		// leave context
    Point mWorkPoint;
    private boolean mHasScrollbar;
	private Scrollbar mScrollbar;

	/**
	 * Scroll focus by single lines.
	 * <p>
	 * This indicates that the dpad keys act like the trackball's
	 * up and down.
	 */
	public static final int DPAD_SCROLLS_BY_LINE = 0;
	/**
	 * DPAD keys page focus.
	 * <p>
	 * This indicates that the dpad keys split functionality from the
	 * trackball down and up events. In this case, the up and down DPAD
	 * keys page focus to the next and previous focusable, 
	 * respectively.
	 */
	public static final int DPAD_PAGES = 1;
	/**
	 * Let the system-wide user preference de-/activate dpad paging.
	 */
	public static final int DPAD_BEHAVIOR_MATCHES_PREFERENCE = 2;
	
	/**
	 * Controls whether Container behaves same dpad as trackball.
	 * 
	 * @see #setDpadBehavior(int)
	 */
	private int mDPADBehavior = DPAD_SCROLLS_BY_LINE;
}
