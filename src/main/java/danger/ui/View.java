package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.audio.Meta;
import danger.util.SimpleWeakList;

import java.util.Vector;

public class View extends Listener {

    /** The visible state bit. **/
    public static final int STATE_VISIBLE = 0x01;
    
    /** The focused state bit. **/
    public static final int STATE_FOCUSED = 0x02;

    /** The enabled state bit.  If ENABLED == 0, the view is disabled. **/
    public static final int STATE_ENABLED = 0x04;
    
    /**
     * A bit indicating whether a view wants to takes focus.  If CAN_FOCUS == 0,
     * the view will not try to take focus.
     */
    public static final int STATE_CAN_FOCUS = 0x08;

    /**
     * A bit indicating that a view's background is undrawn
     * (transparent).  If TRANSPARENT == 1, the view will not be
     * cleared prior to having its paint() method called.
     */
    public static final int STATE_TRANSPARENT = 0x10;
    
    /**
     * A bit indicating that the view's bounds should be drawn.
     */
    public static final int STATE_DEBUG_BOUNDS = 0x20;

	/**
	 * A bit indicating whether the view plays the limit sound when
	 * focus cannot move any further.
	 */
	public static final int STATE_MAKE_DING = 0x40;

	/**
	 * A bit indicating that space pages down and '@' or '.' page up.
	 */
	public static final int STATE_AT_AND_SPACE_PAGE = 0x80;

	/**
	 * A bit indicating that focus is allowed on partial widgets.
	 */
	public static final int STATE_PARTIAL_FOCUS_OK = 0x100;

	/**
	 * A window state bit indicating events should be queued without
	 * being processed or delivered to any children.
	 */
	private static final int STATE_QUEUE_EVENTS = 0x200;

	/**
	 * A window state bit indicating events should be forwarded to
	 * the forwarding window instead of being handled here.
	 */
	private static final int STATE_FORWARD_EVENTS = 0x400;

	/**
	 * A state bit indicating a view was disabled because its ancestor
	 * was disabled.  This is used to keep track of whether to enable the
	 * widget when the ancestor is re-enabled.
	 */
	private static final int STATE_DISABLED_BECAUSE_OF_ANCESTOR = 0x01;

	
	
	// Layout constants. Includes position, width and height.

	/** Indicates to position control to the left of another control  */
	public static final int POSITION_TO_LEFT = 1;
	
	/** Indicates to position control to the right of another control */
	public static final int POSITION_TO_RIGHT = 2;

	/** Indicates to align the left side of control with the left of another control */
	public static final int POSITION_ALIGN_LEFT = 3;

	/**
	 * Indicates to align the right side of control with the right of another control.
	 */
	public static final int POSITION_ALIGN_RIGHT = 4;

	/** Indicates to position horizontally at another control */
	public static final int POSITION_ALIGN_HORIZONTALLY = 5;

	/**
	 * Indicates to position a control's right edge a distance from the
	 * right edge of the parent container.
	 */
	public static final int POSITION_ALIGN_PARENT_RIGHT = 6;

	public static final int POSITION_CENTER_HORIZONTALLY = 7;

	/** Indicates to position control above another control */
	public static final int POSITION_ABOVE = 100;

	/** Indicates to position control below another control */
	public static final int POSITION_BELOW = 101;

	public static final int POSITION_ALIGN_TOP = 102;

	/**
	 * Indicates to position the bottom of a control a distance from
	 * the bottom of another control.
	 */
	public static final int POSITION_ALIGN_BOTTOM = 103;

	public static final int POSITION_ALIGN_VERTICALLY = 104;

	/**
	 * Aligns any baseline of a control with the baseline of another control
	 */
	public static final int POSITION_ALIGN_BASELINE = 105;

	/**
	 * Indicates to position a control's bottom edge a distance from the
	 * bottom edge of the parent container.
	 */
	public static final int POSITION_ALIGN_PARENT_BOTTOM = 106;

	public static final int POSITION_CENTER_VERTICALLY = 107;

	/**
	 * Indicates to position the top of a control a distance below the
	 * heading of a GroupBox.
	 */
	public static final int POSITION_BELOW_GROUP_BOX_HEADING = 108;

	/**
	 * Indicates to position a control's top edge a distance from the
	 * top edge of the parent container.
	 */
	public static final int POSITION_ALIGN_PARENT_TOP = 109;

	/**
	 * Indicates to set the width of the control so it fills to a
	 * distance from the right edge of the parent
	 */
	public static final int WIDTH_FILL_TO_RIGHT = 200;

	/**
	 * Indicates to set the width of the control so it fills to a
	 * distance from the left edge of the parent
	 */
	public static final int WIDTH_FILL_TO_LEFT = 201;

	/** Indicates to set the width of the control relative to its parent */
	public static final int WIDTH_PERCENTAGE = 202;

	/**
	 * Indicates to set the width of the control to match the width of another control.
	 */
	public static final int WIDTH_MATCH_CONTROL = 203;

	/** Indicates to set the width to the control's natural (optimal) width */
	public static final int WIDTH_AUTO = 204;

	/**
	 * Indicates to fill to a distance from the top of the parent
	 */
	public static final int HEIGHT_FILL_TO_TOP = 300;

	/**
	 * Indicates to fill to a distance from the bottom of the parent
	 */
	public static final int HEIGHT_FILL_TO_BOTTOM = 301;

	/**
	 * Height is relative to the parent widget
	 */
	public static final int HEIGHT_PERCENTAGE = 302;

	/**
	 * Indicates to set the height of the control to match the height of another control.
	 */
	public static final int HEIGHT_MATCH_CONTROL = 303;

	/** Indicates to set the height to the control's natural Height */
	public static final int HEIGHT_AUTO = 304;

	// private and internal state bits
	// 0x80000000 is notification of parent changes
	private static final int STATE_NOTIFY_WHEN_PARENT_CHANGES = 0x80000000;

	// Margin by which a view scrolls relative to focus.
	// See setScrollFocusMargin & getScrollFocusMargin
	public static final int DEFAULT_SCROLL_FOCUS_MARGIN = 8;

	public static final int FOCUS_RIGHTWARD = 0;
	public static final int FOCUS_LEFTWARD = 1;
	public static final int FOCUS_UPWARD = 2;
	public static final int FOCUS_DOWNWARD = 3;

	// Default focus direction.
	public static final int FOCUS_DEFAULT = 0;

	// No focus for view.
	public static final int FOCUS_NONE = -1;

	// Preferred direction of movement for a view.
	public static final int PREFER_DIRECTION_NONE = 0;
	public static final int PREFER_HORIZONTAL_DIRECTION = 1;
	public static final int PREFER_VERTICAL_DIRECTION = 2;

	/**
	 * Data value identifying the resistance timer's events.
	 */
	private static final int TIMER_RESISTANCE = 100;

	/**
	 * Delay for the resistance timer.
	 */
	private static final int RESISTANCE_TIMER_DELAY = 200;

	//---------------------------------------------------------------------------
	// Fields

	int mLeft;
	int mTop;
	int mWidth;
	int mHeight;
	int mOriginX, mOriginY;
	Container mParent;
	View mNext;
	Window mWindow;
	Bitmap mBackground;
	boolean mPlayLimitSound = true;

	private int mState;
	private int mAncestorState;

	private DynamicPosition mDynamicPositionH;
	private DynamicPosition mDynamicPositionV;
	private DynamicPosition mDynamicWidth;
	DynamicPosition mDynamicHeight;

	private boolean mPositionDynamically;
	private boolean mResizeWidthDynamically;
	private boolean mResizeHeightDynamically;

	private VisibilityChangedListeners mVisibilityChangedListeners;
    private SizeChangedListeners mSizeChangedListeners;
    private PositionChangedListeners mPositionChangedListeners;

    private int     mScrollFocusMargin = DEFAULT_SCROLL_FOCUS_MARGIN;

	// focus fields
	private int[] mFocusDirection = new int[4];
	private int mTakeFocusDirection;
	private View mTakeFocusFrom;


	/**
	 * Set to true when the resistance timer fires and to false when
	 * the timer is reset.  Only relevant while a preferred direction
	 * is set; until the timer fires, events against the preferred
	 * direction are refused.
	 */
	private boolean mResistanceTimerExpired = true;

	Vector mQueuedEvents;

	// If set, forward the events to the window set. For this field
	// to have any effect, STATE_QUEUE_EVENTS must be turned off
	// before STATE_FORWARD_EVENTS.
	private Window mForwardEventsWindow;

	//---------------------------------------------------------------------------
	// Constructors

    public View() {
        mState = STATE_ENABLED | STATE_MAKE_DING;
    }

    public View(Rect bounds) {
        this(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public View(int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		// An OR of the two values is negative exactly when either one is, so one test rejects a
		// negative width or height; zero sizes are allowed.
		if ((width | height) < 0) {
			throw new UIException("impossible size");
		}
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
		mState = STATE_ENABLED | STATE_MAKE_DING;
	}

	// -----------------------------------------------------------
	// Serialization
	
	/**
	 * Called after the view has been decoded.  Does nothing by default.
	 */
	public void onDecoded() {
		
	}
	
	
	//---------------------------------------------------------------------
	// Context Menu
	
	/**
     * Called when the view should display a context menu.
     *
     * @param position the kind of input that requested the menu.
     *
     * @return return true if the context menu was handled, false otherwise.
     */
    public boolean showContextMenu(int position) {

		return false;
	}
	//---------------------------------------------------------------------------
	// Setters and getters

	/**
	 * Does nothing by default.
	 */
	public void setKeyedValue (int hashKey, int keyValue) {
	}


	/**
	 * When set, space pages down and '@' or '.' page up.
	 */
	public void setAtAndSpacePage(boolean atAndSpacePage) {
		if (atAndSpacePage) {
			mState |= STATE_AT_AND_SPACE_PAGE;
		} else {
			mState &= ~STATE_AT_AND_SPACE_PAGE;
		}
	}

	/**
	 * Set whether a ding is made when the user attempts to move the
	 * cursor outside of the widget.
	 */
	public final void setMakeLimitNoise(boolean flag) {
		if (flag) {
			mState |= STATE_MAKE_DING;
		} else {
			mState &= ~STATE_MAKE_DING;
		}
	}

	/**
	 * Play the limit sound when the user attempts to move the cursor outside
	 * of the widget and the window has no focusable child in that direction.
	 */
	protected void playLimitSound(boolean previous) {
		// With a parent, the sound plays only when no focusable child lies in the requested
		// direction.
		if (mParent == null || mParent.getFocusableChildInWindow(previous) == null) {
			playLimitSound();
		}
	}

	void playLimitSound() {
		// don't play limit sounds if the window has nothing focusable
		// (menu windows excepted)
		if (mWindow.getFirstFocusableChild() == null
			&& !(mWindow instanceof BaseMenuWindow)) return;

		if (mPlayLimitSound && (mState & STATE_MAKE_DING) != 0) {
			Meta.play(1879048202);
		}
	}

	/**
     * Returns the view's interesting rectangle -- the portion of the
     * view that is of interest to show in a scrolling view context.
     *
     * <p>The rectangle is in the view's local coordinate system.
     *
     * <p>By default, the interesting rectangle is the same as the view's
     * bounds. See getBounds.
     *
     * @see   danger.ui.View#getBounds
     *
     * @return the interesting bounds in local coordinates
     */
	public Rect getInterestingRect() {
    	return getInterestingRect(RectCache.uninitialized());
    }

	public Rect getInterestingRect(Rect bounds) {
    	return getBounds(bounds);
    }

	public final View getParent() {
		return mParent;
	}

	public final Container getParentContainer() {
		return mParent;
	}

	public final int getID() {
		if (mWindow == null)
			return 0;
		else
			return mWindow.getIDOfChild(this);
	}

	public final View getSibling() {
		return mNext;
	}

	/**
	 * Asks the parent whether this view is on screen.
	 * @return true if view is on screen
	 */
	public boolean isOnScreen () {
		return mParent.childIsOnScreen(this);
	}

	/**
	 * Get the frame of this view -- the rectangle in the parent's
     * coordinate system with left and top edge inclusive and the right and
     * bottom edge exclusive.
     *
     * <p>If you need the rectangle in the view's own
     * coordinate system, use <code>getBounds()</code>.
     *
     * @see danger.ui.View#getBounds(Rect)
	 */
	public final Rect getFrame(Rect r) {
		r.left = mLeft;
		r.top = mTop;
		r.right = mLeft + mWidth;
		r.bottom = mTop + mHeight;
		return r;
	}

	public final Rect getFrame() {
		return getFrame(RectCache.uninitialized());
	}

    /**
     * Get the bounds of this view in its own local
     * coordinate system.
     *
     * <p>The <tt>top</tt> and <tt>left</tt> of the bounds are
     * always zero.
     * If you need the position of the view in the parent's
	 * coordinate system, use
     * <code>getFrame()</code>.
     */
	public final Rect getBounds (Rect r) {
		r.left = 0;
		r.top = 0;
		r.right = mWidth;
		r.bottom = mHeight;
		return r;
	}

	public final Rect getBounds () {
		return getBounds(RectCache.uninitialized());
	}

	/**
	 * Return true if the view's bounds intersect the given rect.
	 * Most useful for painting; it determines whether the view can be
	 * clipped away.
	 */
	public final boolean boundsIntersect(Rect rect) {
		return boundsIntersect(rect.left, rect.top, rect.right, rect.bottom);
	}

	public final boolean boundsIntersect(int left, int top, int right, int bottom) {
		// Edges follow the right/bottom-exclusive convention, so touching at an edge is not an
		// intersection.
		return left < mWidth && top < mHeight && right > 0 && bottom > 0;
	}

	public final int getWidth() {
		return mWidth;
	}

	public final int getHeight() {
		return mHeight;
	}

	
	/**
	 * Return the interesting rectangle of the view in global coordinates.
	 */
	void getFocusRect(Rect rect) {
		getInterestingRect(rect);
		localToGlobal(rect);
	}

	public int getGlobalLeft ()    { return localToGlobalH(- mOriginX); }
	public int getGlobalRight ()   { return localToGlobalH((mWidth - mOriginX)); }
	int getGlobalCenterH()  { return localToGlobalH((mWidth / 2 - mOriginX)); }

	public int getGlobalTop ()     { return localToGlobalV(- mOriginY); }
	public int getGlobalBottom ()  { return localToGlobalV((mHeight - mOriginY)); }

	public final int getLeft() {
		return mLeft;
	}

	public final int getRight() {
		return mLeft + mWidth;
	}

	public final int getTop() {
		return mTop;
	}

	public final int getBottom() {
		return mTop + mHeight;
	}

	public void setPosition(int left, int top) {
		int dh = mLeft;
		int dv = mTop;
		mLeft = left;
		mTop = top;
		onPositionChanged(dh, dv);
		if (mParent != null) {
			mParent.onChildPositionChanged(this, dh, dv);
			if ((mState & STATE_VISIBLE) != 0) {
				mParent.invalidate();
			}
		}
	}

    /**
     * Set the size of the view.
     *
     */
	public void setSize(int width, int height) {
		// Same sign test as the constructor: (width | height) < 0 only when at least one dimension
		// is negative.
		if ((width | height) < 0) {
			throw new UIException("cannot have a negative dimension");
		}
		int dh = mWidth;
		int dv = mHeight;
		mWidth = width;
		mHeight = height;
		onSizeChanged(dh, dv);
		if (mParent != null) {
			mParent.onChildSizeChanged(this, dh, dv);
			if ((mState & STATE_VISIBLE) != 0) {
				mParent.invalidate();
			}
		}
		// Every call through this public setter marks both dimensions explicit; the
		// package-private overload below restores the prior flags and adds only the ones it was
		// asked for.
		mExplicitWidth = mExplicitHeight = true;
	}

	void setSize(int width, int height, boolean explicitWidth, boolean explicitHeight) {
	    // Capture the flags before the public setSize overwrites both with true, so an automatic
	    // resize can never clear an explicit flag that was already set.
	    boolean wasWidthExplicit = mExplicitWidth;
	    boolean wasHeightExplicit = mExplicitHeight;
	    setSize(width, height);
	    mExplicitWidth = wasWidthExplicit || explicitWidth;
	    mExplicitHeight = wasHeightExplicit || explicitHeight;
	}

	private void onVisibilityChanged() {
        if (mVisibilityChangedListeners != null) {
            mVisibilityChangedListeners.forEachAccept(null);
        }	    
	}
	
	protected void onSizeChanged(int oldWidth, int oldHeight) {
	    if (oldWidth != getWidth()) {
	        updateDynamicHorizontalPosition();
	    }
	    if (oldHeight != getHeight()) {
	        updateDynamicVerticalPosition();
	    }
	    if (mSizeChangedListeners != null) {
	        mSizeChangedListeners.forEachAccept(new Point(oldWidth, oldHeight));
	    }
	}
	
	protected void onPositionChanged(int oldLeft, int oldTop) {
	    if (oldLeft != mLeft) {
	        updateDynamicHorizontalPosition();
	        updateDynamicWidth();
	    }
	    if (oldTop != mTop) {
	        updateDynamicVerticalPosition();
	        updateDynamicHeight();
	    }
        if (mPositionChangedListeners != null) {
            mPositionChangedListeners.forEachAccept(new Point(oldLeft, oldTop));
        }	    
    }
	
    public void onSystemFontChanged(int event) {
    }

    public void onSystemFontChangedInternal(int event) {
		boolean v = false, h = false, w = false, ht = false;
		// now update the dynamic sizes and positions
		v = updateDynamicTopPosition();
		// The vertical and horizontal position cases are refreshed first; sizes that fill toward
		// an edge follow only when their position changed, and the rest are forced below.
		h = updateDynamicLeftPosition();
		w = updateDynamicWidthBeforePosition(h);
		ht = updateDynamicHeightBeforePosition(v);
		onSystemFontChangedInternal(v, h, w, ht);
    }

    final void onSystemFontChangedInternal(boolean v, boolean h, boolean w, boolean ht) {
        if (! v) {
            updateDynamicVerticalPosition(true);
        }
        if (! h) {
            updateDynamicHorizontalPosition(true);
        }
        if (! w) {
            updateDynamicWidth(true);
        }
        if (! ht) {
            updateDynamicHeight(true);
        }
    }

    /**
     * Returns true only for positions measured from the top, which can be placed before the height
     * is known; positions measured from the bottom or center wait until after resizing.
     */
    boolean updateDynamicTopPosition() {
        if (mDynamicPositionV == null) return false;
		switch (mDynamicPositionV.mPosition) {
			case POSITION_ABOVE:
			case POSITION_ALIGN_BOTTOM:
			case POSITION_ALIGN_VERTICALLY:
			case POSITION_ALIGN_PARENT_BOTTOM:
			case POSITION_CENTER_VERTICALLY:
				break;
			default: {
				updateDynamicVerticalPosition(true);
				return true;
				}
		}
		return false;
    }

    boolean updateDynamicLeftPosition() {
        if (mDynamicPositionH == null) return false;
		switch (mDynamicPositionH.mPosition) {
			case POSITION_TO_LEFT:
			case POSITION_ALIGN_HORIZONTALLY:
			case POSITION_ALIGN_RIGHT:
			case POSITION_ALIGN_PARENT_RIGHT:
			case POSITION_CENTER_HORIZONTALLY:
				break;
			default: {
				updateDynamicHorizontalPosition(true);
				return true;
				}
		};
		return false;
    }

	final boolean hasAutoWidth() {
		return mDynamicWidth != null && mDynamicWidth.mPosition == WIDTH_AUTO;
	}

	final boolean hasAutoHeight() {
		return mDynamicHeight != null && mDynamicHeight.mPosition == HEIGHT_AUTO;
	}

    final boolean updateDynamicWidthBeforePosition(boolean h) {
        if (mDynamicWidth == null) return false;
		switch (mDynamicWidth.mPosition) {
			case WIDTH_FILL_TO_RIGHT:
			case WIDTH_FILL_TO_LEFT:
				// Fill widths depend on the left edge, so they are recomputed now only if that
				// edge was already placed; otherwise the later pass handles them.
				if (!h) return false;
			default:
				break;
			}
		updateDynamicWidth(true);
		return true;
    }
	
    final boolean updateDynamicHeightBeforePosition(boolean v) {
		if (mDynamicHeight == null) return false;
		switch (mDynamicHeight.mPosition) {
			case HEIGHT_FILL_TO_TOP:
			case HEIGHT_FILL_TO_BOTTOM:
				if (!v) return false;
			default:
				break;
			}
		updateDynamicHeight(true);
		return true;
    }

	public void setFrame(Rect r) {
		setPosition(r.left, r.top);
		setSize(r.right - r.left, r.bottom - r.top);
	}
	
	public void setWidth(int width) {
		setWidth(width, true);
	}
	
    /**
     * Sets the width of this view to <code>width</code>.
     */
	void setWidth(int width, boolean positionAdjustment) {
		if (width == getWidth()) return;
		setSize(width, mHeight, positionAdjustment, false);
	}
	
	public void setHeight(int height) {
		setHeight(height, true);
	}
	
	void setHeight(int height, boolean positionAdjustment) {
		if (height == getHeight()) return;
		setSize(mWidth, height, false, positionAdjustment);
	}
    
	/**
	 * Converts a local coordinate point to global coordinates.
	 */
	public Point localToGlobal(Point local) {
		View current = this;
		int h = local.h;
		int v = local.v;
		do {
			h += current.mLeft + current.mOriginX;
			v += current.mTop + current.mOriginY;
			current = current.mParent;
		} while (current != null);
		local.h = h;
		local.v = v;
		return local;
	}

	public int localToGlobalH (int h) {
		View current = this;
		do {
			h += current.mLeft + current.mOriginX;
			current = current.mParent;
		} while (current != null);
		return h;
	}

	public int localToGlobalV (int v) {
		View current = this;
		do {
			v += current.mTop + current.mOriginY;
			current = current.mParent;
		} while (current != null);
		return v;
	}

	/**
	 * Converts a rectangle in local coordinates to global coordinates.
	 */
	public Rect localToGlobal(Rect r) {
		View current = this;
		int left = r.left;
		int top = r.top;
		int right = r.right;
		int bottom = r.bottom;
		do {
			final int dh = current.mLeft + current.mOriginX;
			final int dv = current.mTop + current.mOriginY;
			left += dh;
			right += dh;
			top += dv;
			bottom += dv;
			current = current.mParent;
		} while (current != null);
		r.left = left;
		r.top = top;
		r.right = right;
		r.bottom = bottom;
		return r;
	}

	public Rect globalToLocal(Rect r) {
		View current = this;
		int left = r.left;
		int top = r.top;
		int right = r.right;
		int bottom = r.bottom;
		do {
			final int dh = current.mLeft + current.mOriginX;
			final int dv = current.mTop + current.mOriginY;
			left -= dh;
			right -= dh;
			top -= dv;
			bottom -= dv;
			current = current.mParent;
		} while (current != null);
		r.left = left;
		r.top = top;
		r.right = right;
		r.bottom = bottom;
		return r;
	}

	public int globalToLocalH(int h) {
		View current = this;
		do {
			h -= current.mLeft + current.mOriginX;
			current = current.mParent;
		} while (current != null);
		return h;
	}

	public int globalToLocalV(int v) {
		View current = this;
		do {
			v -= current.mTop + current.mOriginY;
			current = current.mParent;
		} while (current != null);
		return v;
	}

	public Rect localToWindow(Rect r) {
		View current = this;
		Window w = getWindow();
		int left = r.left;
		int top = r.top;
		int right = r.right;
		int bottom = r.bottom;
		do {
			final int dh = current.mLeft + current.mOriginX;
			final int dv = current.mTop + current.mOriginY;
			left += dh;
			right += dh;
			top += dv;
			bottom += dv;
			current = current.mParent;
		} while (current != null && current != w);
		r.left = left;
		r.top = top;
		r.right = right;
		r.bottom = bottom;
		return r;
	}

	public Rect windowToLocal(Rect r) {
		View current = this;
		Window w = getWindow();
		int left = r.left;
		int top = r.top;
		int right = r.right;
		int bottom = r.bottom;
		do {
			final int dh = current.mLeft + current.mOriginX;
			final int dv = current.mTop + current.mOriginY;
			left -= dh;
			right -= dh;
			top -= dv;
			bottom -= dv;
			current = current.mParent;
		} while (current != null && current != w);
		r.left = left;
		r.top = top;
		r.right = right;
		r.bottom = bottom;
		return r;
	}

	//---------------------------------------------------------------------------
	// Drawing stuff

    /**
     * Paint this view.  If a view's transparent flag is not set, this
     * will be automatically cleared with the view's background color
     * prior to the call to <code>paint()</code>.
     */
	public void paint(Pen p) {
		if ((mState & STATE_TRANSPARENT) == 0) clear(p);
	}

	public void clear(Pen p) {
		if (null == mBackground) {
			int c = p.getColor();
			p.setColor(mStyle.getColor(Style.BACKGROUND_COLOR));
			p.fillRect(-mOriginX, -mOriginY,
				-mOriginX + mWidth, -mOriginY + mHeight);
			p.setColor(c);
		} else {
			clear(p, mBackground);
		}
	}
	
	public void setBackground(Bitmap bg) {
		mBackground = bg;
	}

	/**
	 * Clears the pen with a bitmap pattern, moving from left to right,
	 * and top to bottom.
	*/
	public void clear(Pen p, Bitmap b) {
		int bw = b.getWidth(), bh = b.getHeight(), vw = getWidth(), vh = getHeight();
		int x = 0, y = 0;
		// First do as many full-height rows as will fit in the view:
		while (y + bh < vh) {
			x = 0;
			// Then do as many full-width cells as will fit in a row:
			while (x + bw < vw) {
				p.drawBitmap(x, y, b);
				x += bw;
			}
			y += bh;
		}
		// Now do any bottommost cells (which may have less than full height)
		int w = vw - x, h = vh - y;
		// h and w are the leftover bottom strip and right column; the final call draws the
		// bottom-right corner once.
		if (0 != h) {
			x = 0;
			while (x + bw < vw) {
				p.drawBitmap(x, y, b, 0, 0, bw, h);
				x += bw;
			}
		}
		// And now the rightmost cells (ditto):
		if (0 != w) {
			y = 0;
			while (y + bh < vh) {
				p.drawBitmap(x, y, b, 0, 0, w, bh);
				y += bh;
			}
		}
		if (0 != w && 0 != h) {
			p.drawBitmap(x, y, b, 0, 0, w, h);
		}
	}

    /**
     * Invalidate this entire view.  If there is an origin
     * offset (set via <code>setOrigin()</code>), that offset will NOT
     * be taken into account when this method is called.  See further
     * notes in <code>invalidate(int,int,int,int)</code>.
     */
	public void invalidate() {
		invalidateIndependentOfOrigin(0, 0, mWidth, mHeight);
	}

    /**
     * Invalidate the given rectangle (in view local coordinates).
     * <b>Note:</b> The arguments to this method take
     * the view's origin into account.  To invalidate the entire view
     * regardless of the origin, use
     *
     * <blockquote><pre>
     *    invalidateIndependentOfOrigin(0, 0, getWidth(), getHeight());
     * </pre></blockquote>
     *
     * If there is no origin offset on this view, invalidate(0,0,width,height)
     * is correct
     *
     * @param left the left edge (included)
     * @param top the top edge (included)
     * @param right the right edge (excluded)
     * @param bottom the bottom edge (excluded)
     *
     */
	public void invalidate(int left, int top, int right, int bottom) {
		View current = this;
		if (mWindow == null) return;
		int dh;
		int dv;
		do {
			// Stop as soon as this view or any ancestor is hidden, since nothing on screen would
			// change.
			if ((current.mState & STATE_VISIBLE) == 0) return;
			dh = current.mLeft + current.mOriginX;
			dv = current.mTop + current.mOriginY;
			left += dh;
			right += dh;
			top += dv;
			bottom += dv;
			current = current.mParent;
		} while (current != null);
		WindowManager.invalidate(mWindow, left, top, right, bottom);
		// the window also has to invalidate its translucent areas
		if (this != mWindow && mWindow.mTranslucentRects != null) {
			// dh and dv hold the last ancestor's offsets, so subtracting them turns the global
			// rectangle into the window's own coordinates.
			mWindow.invalidate(left-dh, top-dv, right-dh, bottom-dv);
		}
	}

    /**
     * Invalidate the local rectangle, ignoring any translation due
     * to the origin setting.
     */
	public void invalidateIndependentOfOrigin(int left, int top, int right, int bottom) {
		invalidate(left - mOriginX, top - mOriginY, right - mOriginX, bottom - mOriginY);
	}

    /**
     * Invalidate the given rectangle (in view local coordinates).
     * If <code>r</code> is null, this call is ignored.
     *
     * <b>Note:</b> see the documentation for <code>invalidate(int,int,int,int)</code>
     * regarding the coordinate system.
     */
	public void invalidate(Rect r) {
		if (r != null) {
			invalidate(r.left, r.top, r.right, r.bottom);
		}
	}

	public void invalidateIndependentOfOrigin(Rect r) {
		if (r != null) {
			invalidateIndependentOfOrigin(r.left, r.top, r.right, r.bottom);
		}
	}

	//---------------------------------------------------------------------------
	// State stuff

	public final int getState() {
		return mState;
	}

        /**
         * Return true if the view's visible flag is set, as set by <code>show()</code>
         * and <code>hide()</code>.  This does not take the visibility of the
         * view's ancestors into account.
         *
         * @see danger.ui.View#isVisibleInHierarchy
         * @see danger.ui.View#isVisibleOnScreen
         * @see danger.ui.View#show()
         * @see danger.ui.View#hide()
         *
         * @return true if view flag is visible
         */
	public final boolean isVisible() {
		return (mState & STATE_VISIBLE) != 0;
	}

        /**
         * Return true if this view and all of its ancestors are flagged
         * visible.
         *
         * This method ignores whether the visible portion of the view is
         * offscreen/off-view.  For that, see <code>isVisibleOnScreen()</code>
         *
         * @see danger.ui.View#isVisible
         * @see danger.ui.View#isVisibleOnScreen
         *
         * @return true if view and all ancestors are flagged visible
         */
	public final boolean isVisibleInHierarchy() {
	    View current = this;

	    while (current != null) {
	        if (! current.isVisible()) {
	            return false;
	        }

	        current = current.mParent;
	    }

	    return true;
	}

        /**
         * Returns true if any part of this view is currently visible
         * on the screen.  This means its visibility conditions in the
         * parent hierarchy, as well as whether it intersects with the
         * screen.  If this view intersects with the screen, but a view
         * that fully covers this view is on top of this view, this
         * method will return <code>true</code>, even though nothing of
         * this view is visible.
         *
         * @return true if any part of this view is on the screen itself
         */
	public final boolean isVisibleOnScreen() {
            if (! isVisibleInHierarchy()) {
                return false;
	    }

	    Rect viewBounds = getBounds();
	    localToGlobal(viewBounds);

	    Rect screenBounds = RectCache.make(0,0,Screen.getWidth(),Screen.getHeight());

	    try {
	        return viewBounds.intersects(screenBounds);
	    } finally {
	        RectCache.release(viewBounds);
		RectCache.release(screenBounds);
		}
	}

    /**
     * Make the view visible.
     *
     * @see danger.ui.View#isVisible()
     */
	public void show() {
		int prevstate = mState;
		int newstate = prevstate | STATE_VISIBLE;
		if (prevstate != newstate) {
			mState = newstate;
			if (mParent != null) {
				mParent.onChildVisibilityChanged(this, true);
				invalidate();
			}
			onShow();
			onVisibilityChanged();
		}
	}

    /**
     * Make the view invisible.
     *
     * @see danger.ui.View#isVisible()
     */
	public void hide() {
		int prevstate = mState;
		int newstate = prevstate & ~STATE_VISIBLE;
		if (prevstate != newstate) {
			mState = newstate;
			if (mParent != null) {
				mParent.onChildVisibilityChanged(this, false);
				mParent.invalidate();
			}
			onHide();
			onVisibilityChanged();
		}
	}

    /**
     * Set the visibility of the view.
     *
     * @param flag if true, make the view visible.  It not, hide the view.
     *
     * @see danger.ui.View#isVisible
     */
	public final void setVisible(boolean flag) {
            if (flag) {
                show();
            } else {
                hide();
	    }
	}

    /**
     * Set or clear the visible flag only, without notifying the parent,
     * invalidating or calling <code>onShow()</code>/<code>onHide()</code>.
     *
     * @see danger.ui.View#setVisible
     * @see danger.ui.View#isVisible
     *
     * @param visible if <code>true</code> make this view visible.
     *                if <code>false</code> make the view invisible.
     */
	public final void justSetVisible(boolean visible) {
		if (visible) {
			mState |= STATE_VISIBLE;
		} else {
			mState &= ~STATE_VISIBLE;
		}
	}

    /**
     * Return true if the view is enabled.  This means that
     * <code>STATE_ENABLED</code> is set, and the view has not been
     * disabled because of an ancestor.
     *
     * @see danger.ui.View#enable()
     * @see danger.ui.View#disable()
     *
     * @return true if the view is enabled
     */
	public final boolean isEnabled() {
		// A view is enabled only if its own bit is set and no ancestor has disabled it.
		return (mState & STATE_ENABLED) != 0 && (mAncestorState & STATE_DISABLED_BECAUSE_OF_ANCESTOR) == 0;
	}

    /**
     * Sets the <code>STATE_ENABLED</code> bit on this view's state
     * and invalidates the view.  The view won't actually be
     * enabled though if it was disabled because of an ancestor.
     *
     * @see danger.ui.View#isEnabled()
     * @see danger.ui.View#disable()
     */
	public void enable() {
		mState |= STATE_ENABLED;
		onEnabledStateChanged();
		invalidate();
	}
	
	/**
	 * Clears the <code>STATE_ENABLED</code> bit and invalidates the view.
	 * @see #enable()
	 */
	public void disable() {
		mState &= ~STATE_ENABLED;
		onEnabledStateChanged();
		invalidate();
	}

	/**
	 * Enable or disable the view.
	 *
	 * @param flag if <code>true</code>, call <code>enable()</code>.
	 *             If <code>false</code>, call <code>disable()</code>.
	 *
	 * @see danger.ui.View#enable()
	 * @see danger.ui.View#disable()
	 */
	public final void setEnabled(boolean flag) {
            if (flag) {
                enable();
	    } else {
                disable();
            }
	}

	/**
	 * Tell the view that it was disabled because of an
	 * ancestor being disabled, or enabled for the same reason.
	 * If <code>enable</code> is true, we enable this view.
	 * If it is false, we disable this view.
	 */
	void setEnabledBecauseOfAncestor(boolean enable) {
		if (enable) {
			mAncestorState &= ~STATE_DISABLED_BECAUSE_OF_ANCESTOR;
		} else {
			mAncestorState |= STATE_DISABLED_BECAUSE_OF_ANCESTOR;
		}
		onEnabledStateChanged();
	}

	protected void onEnabledStateChanged() {
	}

	public final boolean isFocused() {
		return (mState & STATE_FOCUSED) != 0;
	}

    /**
     * Return true if the view can lose focus.  By default, any
     * view that had focus can lose focus, so this will return true.
     * Subclasses that do not want to lose focus can override this.
     *
     * @return true if the view can lose focus
     */
	public boolean canLoseFocus() {
		return true;
	}
	

	/**
	 * Sets the focus traversal direction.  The direction should be
	 * one of FOCUS_*, or FOCUS_NONE, to indicate that the View
	 * should not handle any focus.
	 * @param direction one of FOCUS_RIGHTWARD, FOCUS_LEFTWARD, FOCUS_UPWARD,
	 * 	FOCUS_DOWNWARD, FOCUS_DEFAULT, FOCUS_NONE
	 */
	public void setFocusTraversalDirection (int direction) {
		mTakeFocusDirection = direction;
	}

	public void setFocusTraversalFrom(View startDir) {
		mTakeFocusFrom = startDir;
	}

    /**
     * Get the direction in which this view takes focus, based on the
     * direction set with <code>setFocusTraversalDirection()</code>.
     *
     * @param byTab selects which mapping of the set direction is used.
     */
	public int getFocusTraversalDirection(boolean byTab) {
		switch (mTakeFocusDirection) {
        case FOCUS_RIGHTWARD:
        case FOCUS_DOWNWARD:
            // Only the set direction is used as returned here; the mapping depends on byTab.
            if (!byTab) return FOCUS_UPWARD;
            break;
        case FOCUS_LEFTWARD:
        case FOCUS_UPWARD:
            if (byTab) return FOCUS_DOWNWARD;
            break;
        default:
            return byTab ? FOCUS_UPWARD : FOCUS_DOWNWARD;
		}

		return mTakeFocusDirection;
	}


	/**
	 * Returns the view set with <code>setFocusTraversalFrom()</code>.
	 *
	 * @return the view, or null if none was set.
	 */
	public View getFocusTraversalFrom() {
		return mTakeFocusFrom;
	}

    public void takeFocus(boolean restore) {
	    mState |= STATE_FOCUSED;
	    invalidate();
	}
	
	void scrolledToFocus() {
	    if (mPreferredDirection != PREFER_DIRECTION_NONE) {
	        resetResistanceTimer();
	    }
	}

	/**
	 * Remove focus from this view.  The focus bit is zeroed out, and
	 * the rectangle representing the view in the window is marked to
	 * be repainted.
	 */
	public void loseFocus() {
		mState &= ~STATE_FOCUSED;
		try {
		    // A failing repaint is only logged, so focus is always cleared.
		    invalidate();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Set transparency of view.
	 * If set, the view is not cleared before it is painted.
	 */
	public void setTransparent(boolean transparent) {
		if (transparent) {
			mState |= STATE_TRANSPARENT;
		} else {
			mState &= ~STATE_TRANSPARENT;
		}
	}

	public final boolean isTransparent() {
		return (mState & STATE_TRANSPARENT) != 0;
	}

	/**
	 * Set CAN_FOCUS bit for view, so it can receive kbd focus.
	 */
	public void setAcceptFocus(boolean accept) {
		if (accept)
			mState |= STATE_CAN_FOCUS;
		else
			mState &= ~STATE_CAN_FOCUS;
	}
	
	public final boolean getAcceptFocus() {
		return (mState & STATE_CAN_FOCUS) != 0;
	}

	public boolean isFocusable() {
		// Focusable requires enabled plus both the visible and can-focus bits.
		return isEnabled() && (mState & (STATE_VISIBLE | STATE_CAN_FOCUS)) == (STATE_VISIBLE | STATE_CAN_FOCUS);
	}

	public void setBackgroundColor(int color) {
		setStyleColor(Style.BACKGROUND_COLOR, color);
	}

	public int getBackgroundColor() {
		return mStyle.getColor(Style.BACKGROUND_COLOR);
	}

	public void setDebugBounds(boolean debug) {
		if (debug)
			mState |= STATE_DEBUG_BOUNDS;
		else
			mState &= ~STATE_DEBUG_BOUNDS;
	}

    /**
     * View call back when added to a parent.
     */
	public void onAddedToParent() {
		if ((mState & STATE_NOTIFY_WHEN_PARENT_CHANGES) != 0) {
			notifyWhenParentSizeChanges();
		}
	}

    /**
     * View call back when removed from its parent.
     */
	public void onRemovedFromParent() {
		// do nothing
	}

	//---------------------------------------------------------------------------
	// Event handling

    protected void onWindowPaint() {}	
    protected void onPeriodicPulse() {}	
    protected boolean shouldDropEvent(Event event) { return false; }	

	/**
	 * This is the default event dispatcher for the View class.
	 * It does not call sendEvent() on its children; it hands the
	 * event to the matching event* or on* method of this view.
	 */
	@Override
	protected final boolean receiveEventInternal(Event event) {
			if (mWindow != null) {
				switch (event.type) {
					case -76:
					case -75:
					case -74:
					case -73:
					case -38:
					case -20:
					case -6:
					case -5: {
						int windowState = mWindow.getState();
						// While the owning window queues, the key events listed above are stored
						// unprocessed in the window-state check; mQueuedEvents exists only after
						// startQueueingEvents, which also sets this bit.
						if ((windowState & STATE_QUEUE_EVENTS) != 0) {
							mQueuedEvents.addElement(event);
							return true;
						} else if ((windowState & STATE_FORWARD_EVENTS) != 0) {
							Event copy = new Event(event);
							copy.target = mForwardEventsWindow;
							mForwardEventsWindow.receiveEventInternal(copy);
							return true;
						}
					}
					// The key cases above fall through to here when neither bit is set, so they
					// continue to normal dispatch below.
					default:
						break;
				}
			}

			if (shouldDropEvent(event))
				return true;

			boolean result = false;
			switch (event.type) {
				case -29:
					result = eventPeriodicPulse(event.timestamp);
					onPeriodicPulse();
					break;
				case -32:
					onWindowPaint();
					result = true;
					break;
				case -71: {
					((ScreenWindow)this).onScreenWindowActivate();
					Application currentApplication = getWindow().privateGetApp();
					if (currentApplication != null) {
						currentApplication.sendEvent(new Event(currentApplication, -34080));
					} else {
						System.err.println("error sending event: app is null");
					}
					break;
				}
				case -72:
					((ScreenWindow)this).onScreenWindowDeactivate();
					break;
				case -69: {
					((Window)this).onActivate();
					Application currentApplication = getWindow().privateGetApp();
					if (currentApplication != null) {
						currentApplication.sendEvent(new Event(currentApplication, -34080));
					} else {
						System.err.println("error sending event: app is null");
					}
					break;
				}
				case -70:
					((Window)this).onDeactivate();
					break;
				case -13:
					char c = event.modifierIsActive(1)
						? (char)event.what : (char)event.data;
					onShortcut(c, event);
					break;
				case -35067:
					if (this instanceof Window) {
						((Window)this).onWindowSystemFontChanged(event.getWhat());
						result = true;
					}
					break;
				case -73:
					result = eventRawKeyDown(event.what, event);
					break;
				case -75:
					result = eventRawKeyRepeat(event.what, event);
					break;
				case -74:
					result = eventRawKeyUp(event.what, event);
					break;
				case -76:
					result = eventRawKeyHeld(event.what, event);
					break;
				case -6:
					result = eventKeyDown((char)event.what, event);
					break;
				case -38:
					result = eventKeyRepeat((char)event.what, event);
					break;
				case -5:
					result = eventKeyUp((char)event.what, event);
					break;
				case -20:
					result = eventKeyHeld((char)event.what, event);
					break;
				case -8:
					// A refusal from the preferred-direction check still returns true, so the
					// event counts as consumed and no other handler sees it.
					if (!handlePreferredDirection(event)) {
						return true;
					}
					// If the view does not handle the widget event, it is rewritten into simpler
					// events and redispatched through this same method.
					if ((result = eventWidgetDown(event.what, event)) == false) {
						// Not handled; try converting the event into
						// other widget or key count events.
						return convertAndHandleWidgetEvent(event);
					}
					break;
				case -7:
					if (!handlePreferredDirection(event)) {
						return true;
					}
					if ((result = eventWidgetUp(event.what, event)) == false) {
						// Not handled; try converting the event into
						// other widget or key count events.
						return convertAndHandleWidgetEvent(event);
					}
					break;
				case -9:
					result = eventWidgetHeld(event.what, event);
					break;
			}
			return result;
		}

		/**
		 * If the user is resisting the preferred direction, then the event
		 * is not handled.  If not, then the timer is reset.
		 * @param event Event about to be handled or not.
		 * @return Returns true if view should continue to handle the event.
		 */
		boolean handlePreferredDirection(Event event) {
			if (mPreferredDirection == PREFER_DIRECTION_NONE) return true;

			switch (event.what) {
				case -32:
					// For event.what -32 only the down event is examined; up events always pass.
					if (event.type != -8) {
						break;
					}
					if (event.getVerticalCount() != 0) {
						if (mPreferredDirection == PREFER_VERTICAL_DIRECTION) {
							resetResistanceTimer();
						} else if (!mResistanceTimerExpired)  {
							return false;
						}
					}
					if (event.getHorizontalCount() != 0) {
						if (mPreferredDirection == PREFER_HORIZONTAL_DIRECTION) {
							resetResistanceTimer();
							// A horizontal count along the preferred horizontal axis is accepted
							// at once, even if a vertical count in the same event was ignored
							// above.
							return true;
						} else if (!mResistanceTimerExpired) {
							return false;
						}
					}
					break;
				case -10:
					if (mPreferredDirection == PREFER_VERTICAL_DIRECTION) {
						resetResistanceTimer();
					} else if (!mResistanceTimerExpired) {
						return false;
					}
					break;
				case -12:
				case -11:
				case -8:
				case -6:
				case -1:
					if (mPreferredDirection == PREFER_VERTICAL_DIRECTION) {
						resetResistanceTimer();
					} else if (!mResistanceTimerExpired)  {
						return false;
					}
					break;
				case -7:
				case -5:
					if (mPreferredDirection == PREFER_HORIZONTAL_DIRECTION) {
						resetResistanceTimer();
					} else if (!mResistanceTimerExpired) {
						return false;
					}
					break;
				default:
					break;
			}
			return true;
		}

		boolean convertAndHandleWidgetEvent(Event event) {
			Application currentApp = Application.getCurrentApp();
			// A count event is split into |data| single-step events of the same type; a data of 0
			// produces none and returns false.
			if (event.what == -10
					&& (event.type == -8
							|| event.type == -7)) {
				// Split the count into single count events
				boolean result = false;
				int count = event.data;
				while (count != 0) {
					// Each split event is a fresh event from the application copied from the
					// original and recycled after dispatch, so none outlive the loop.
					Event widgetKeyCountEvent = currentApp.event(event);
					widgetKeyCountEvent.what = -1;
					widgetKeyCountEvent.data = 1;
					if (count < 0) {
						count++;
					} else {
						count--;
					}
					// The result is ORed so the whole split counts as handled if any step was
					// handled; receiveEventInternal is evaluated first so every step runs.
					result = receiveEventInternal(widgetKeyCountEvent) || result;
					currentApp.recycleEvent(widgetKeyCountEvent);
				}
				return result;
			} else if (event.what == -32
					&& event.type == -8) {
				// First, see if we should convert the event to single or up event.
				if ((event.modifiers & 0x80) != 0) {
					// Convert the event
					Event singleEvent = currentApp.event(event);
					byte mid = (byte) (singleEvent.data & 0xff);
						// The bit is cleared so the converted event cannot be converted again if
						// it comes back here unhandled.
						singleEvent.modifiers &= ~0x80;
					switch (mid) {
						case 1:
							singleEvent.what = -1;
							break;
						case -1:
							singleEvent.what = -1;
							singleEvent.type = -7;
							break;
						default:
							singleEvent.what = -10;
							if (mid < 0) {
								singleEvent.data = -mid;
								singleEvent.type = -7;
							}
					}
					boolean result = receiveEventInternal(singleEvent);
					currentApp.recycleEvent(singleEvent);
					return result;
				} else if ((event.modifiers & 0x40) != 0) {
					boolean result = false;
					byte horz = event.getHorizontalCount();
					byte vert = event.getVerticalCount();
					while (horz != 0 || vert != 0) {
						Event keyDownEvent = currentApp.event(event);
						int keyCode;
						if (vert < 0) {
							keyCode = -6;
							vert++;
						} else if (vert > 0) {
							keyCode = -8;
							vert--;
						} else if (horz < 0) {
							keyCode = -5;
							horz++;
						} else {
							keyCode = -7;
							horz--;
						}
						keyDownEvent.what = keyCode;

						// The up event is copied from the down event before that one is recycled,
						// since it must keep the key code chosen for this step.
						Event keyUpEvent = currentApp.event(keyDownEvent);
						keyUpEvent.type = -7;

						boolean handledByView = receiveEventInternal(keyDownEvent);
						currentApp.recycleEvent(keyDownEvent);
						result = receiveEventInternal(keyUpEvent) || handledByView;
						currentApp.recycleEvent(keyUpEvent);

						// Once a step is handled the loop keeps going; an unhandled step stops
						// further steps on that axis so the loop ends.
						if (result) continue;
						if (keyCode == -6
								|| keyCode == -8) {
							// Retry the vertical step as a count event.
							Event countEvent = currentApp.event(event);
							countEvent.what = -1;
							countEvent.modifiers &= ~0x80;
							countEvent.data = 1;
							countEvent.type = (keyCode == -6)
									? -7 : -8;
							result = receiveEventInternal(countEvent);
							currentApp.recycleEvent(countEvent);

							// If the count fallback also fails, the remaining vertical steps are
							// dropped; the loop then moves on to horizontal steps.
							if (!result) {
								vert = 0;
							}
						} else {
							horz = 0;
						}
					}
					return result;
				}
			}
			return false;
		}

		protected void onShortcutConsumed(char c, boolean consumed) {
			Meta.play(consumed ? 1879048274 : 1879048194);
		}

		/**
		 * Shortcuts don't have context
		  */
		protected void onShortcut(char c) {
			onShortcut(c, null);
		}

		protected void onShortcut(char c, Event context) {
			onShortcutConsumed(c, eventShortcut(c, context));
		}

		/**
		 * Handle a key-down event.
		 * Returning true means this view has consumed the event.
		 * By default only the paging keys are handled.
		 */
		public boolean eventKeyDown (char key, Event event) {
			return handlePagingKeys(event);
		}

		public boolean eventKeyRepeat (char key, Event event) {
			return handlePagingKeys(event);
		}

		/**
		 * Handle page-up/page-down at the View level.
		 */
		boolean handlePagingKeys(Event event) {
			// If the "at" and "space" option is active, space pages down
			// and "@" or "." page up, passed on as widget events.
			if ((mState & STATE_AT_AND_SPACE_PAGE) == 0) {
				return false;   // Not for this View.
			}

			// The character is read from event.data, not from the key parameter.
			switch ((char) event.data) {
				case ' ':
					return eventWidgetDown(-12,
						new Event(-8, -12, 1));
				case '@':
				case '.':
					return eventWidgetUp(-11,
						new Event(-7, -11, 1));
				default:
					return false;
			}
		}

		public boolean eventKeyUp (char key, Event event) {
			return false;
		}

		public boolean eventKeyHeld (char key, Event event) {
			if (key ==  '\r') {
				if (showContextMenu(2)) {
					return true;
				}
			}
			return false;
		}


		/**
		 * Handle a raw key-down event.  Does nothing by default.
		 */
		public boolean eventRawKeyDown (int rawKey, Event event) {
			return false;
		}

		public boolean eventRawKeyRepeat (int rawKey, Event event) {
			return false;
		}

		public boolean eventRawKeyUp (int rawKey, Event event) {
			return false;
		}

		public boolean eventRawKeyHeld(int rawKey, Event event) {
			return false;
		}

		public boolean eventWidgetUp (int widgetCode, Event event) {
			return false;
		}

		public boolean eventWidgetDown (int widgetCode, Event event) {
			return false;
		}

		public boolean eventWidgetHeld(int widgetCode, Event event) {
			if (widgetCode == -2 && showContextMenu(1)) {
				return true;
			}
			return false;
		}

		/**
		 * Handle a shortcut call.
		 * Returning true means this view has consumed the event.
		 */
		public boolean eventShortcut (char key, Event event) {
			if (key == 7 && showContextMenu(0)) {
				return true;
			}
			return false;
		}

		public boolean eventPeriodicPulse(int timeStamp) {
			return false;
		}

		/**
		 * Sends the event to the parent window's listener when it has
		 * no target, otherwise to its target.
		 */
		public final void sendEventToWindow(Event e) {
			try {
				if (e.target == null) {
					mWindow.getListener().sendEvent(e);
				} else {
					super.sendEvent(e);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		//---------------------------------------------------------------------------
		// Positioning stuff

		public void moveBy(int h, int v) {
			setPosition(mLeft + h, mTop + v);
		}

		public void setTop(int top) {
			setPosition(mLeft, top);
		}

		public void setBottom(int bottom) {
			setPosition(mLeft, bottom - mHeight);
		}

		public void setLeft(int left) {
			setPosition(left, mTop);
		}

		public void setRight(int right) {
			setPosition(right - mWidth, mTop);
		}

		public void setOrigin(int h, int v) {
			mOriginX = h;
			mOriginY = v;
		}

		public void setOrigin(int v) {
			setOrigin(mOriginX, v);
		}

		public void resetOrigin() {
			setOrigin(0, 0);
		}

		public final Point getOrigin () {
			return getOrigin(new Point());
		}

		public final Point getOrigin (Point p) {
			p.h = mOriginX;
			p.v = mOriginY;
			return p;
		}

		public final int getOriginX () {
			return mOriginX;
		}

		public final int getOriginY () {
			return mOriginY;
		}

		public void offsetOrigin(int h, int v) {
			setOrigin(mOriginX + h, mOriginY + v);
		}

		public void offsetOrigin(int v) {
			setOrigin(mOriginX, mOriginY + v);
		}

		//---------------------------------------------------------------------------
		// Window stuff

		public final Window getWindow() {
			return mWindow;
		}

		/**
		 * Users should not need to call this.
		 */
		public void setWindow(Window w) {
			mWindow = w;
		}

		/**
		 *  Set the scrolling margin of the view, used when deciding
		 *  whether the view is far enough in view to take focus.
		 */
		public void setScrollFocusMargin (int margin) {
			mScrollFocusMargin = margin;
		}

		public int getScrollFocusMargin() {
			return mScrollFocusMargin;
		}


		/**
		* Some views cannot be entirely in view, so must take
		* focus anyway.  When this is set, the view may take focus
		* while only partly in view.
		*/
		public void setPartialFocusOK (boolean ok) {
			if (ok) {
				mState |= STATE_PARTIAL_FOCUS_OK;
			} else {
				mState &= ~STATE_PARTIAL_FOCUS_OK;
			}
		}

		public boolean getPartialFocusOK() {
			return (mState & STATE_PARTIAL_FOCUS_OK) != 0;
		}


		/**
		* Position of view is in relation to supplied view.
		*/
		public final void setDynamicPosition(int position, View view, int gap) {
			setDynamicPosition(position, view, gap, true);
		}

		/**
		 * Position of view is in relation to supplied view. If resize is
		 * false, the position is not updated automatically when the
		 * related views change.
		 */
		public void setDynamicPosition(int position, View view, int gap, boolean resize) {
			// One flag covers both axes, so this call also changes whether an existing position on
			// the other axis is updated automatically.
			mPositionDynamically = resize;
			switch (position) {
				case POSITION_TO_LEFT:
				case POSITION_TO_RIGHT:
				case POSITION_ALIGN_RIGHT:
				case POSITION_ALIGN_PARENT_RIGHT:
				case POSITION_ALIGN_LEFT:
				case POSITION_ALIGN_HORIZONTALLY:
				case POSITION_CENTER_HORIZONTALLY:
					mDynamicPositionH = new DynamicPosition(position, view, gap);
					break;
				default:
					mDynamicPositionV = new DynamicPosition(position, view, gap);
					break;
			}
		    // Parent-relative modes listen to the parent's size; view-relative modes listen to the
		    // reference view's size, position and visibility.
		    if (resize) {
			switch (position) {
							case POSITION_ALIGN_PARENT_RIGHT:
							case POSITION_CENTER_HORIZONTALLY:
							case POSITION_ALIGN_PARENT_BOTTOM:
							case POSITION_CENTER_VERTICALLY:
								notifyWhenParentSizeChanges();
								break;
							default:
								if (view != null) {
									view.notifyWhenSizeChanges(this);
									view.notifyWhenPositionChanges(this);
									view.notifyWhenVisibilityChanges(this);
								}
							}
				}
		}

		/* true if the vertical position is updated dynamically */
		boolean hasDynamicVerticalPosition() {
			return mDynamicPositionV != null && mPositionDynamically;
		}


		/**
		 * Width of view is in relation to width or position of supplied view. WIDTH_MATCH_CONTROL
		 * overrides the static size of view and forces it to be the size of another control.
		 */
		public final void setDynamicWidth(int position, View view, int gap) {
			setDynamicWidth(position, view, gap, true);
		}

		/**
		 * Width of view is in relation to width or position of supplied view. WIDTH_MATCH_CONTROL
		 * overrides the static size of view and forces it to be the size of another control.
		 */
		public void setDynamicWidth(int position, View view, int gap, boolean resize) {
			mResizeWidthDynamically = resize;
			mDynamicWidth = new DynamicPosition(position, view, gap);
			switch (position) {
				case WIDTH_MATCH_CONTROL:{
					// Matching another control's width requires a non-null view; other modes track
					// the parent's size instead.
					view.notifyWhenSizeChanges(this);
					break;
				}
				default:
					notifyWhenParentSizeChanges();
			}
		}

		/**
		 * Height of view is in relation to height or position of supplied view. HEIGHT_MATCH_CONTROL
		 * overrides the static size of view and makes the new view the same size of another view.
		 */
		public final void setDynamicHeight(int position, View view, int gap) {
			setDynamicHeight(position, view, gap, true);
		}
		/**
		 * Height of view is in relation to height or position of supplied view. HEIGHT_MATCH_CONTROL
		 * overrides the static size of view and makes the new view the same size of another view.
		 */
		public void setDynamicHeight(int position, View view, int gap, boolean resize) {
			mResizeHeightDynamically = resize;
			mDynamicHeight = new DynamicPosition(position, view, gap);
			switch (position) {
				case HEIGHT_MATCH_CONTROL:
					// HEIGHT_MATCH_CONTROL requires a non-null view; HEIGHT_AUTO registers for no
					// notifications.
					view.notifyWhenSizeChanges(this);
					break;
				case HEIGHT_AUTO:
					break;
				default:
					notifyWhenParentSizeChanges();
			}
		}

		protected void onViewVisibilityChanged(View view) {
			updateDynamicHorizontalPosition();
			updateDynamicVerticalPosition();
		}  
		
		protected void onViewSizeChanged(View view, int oldWidth, int oldHeight) {
			if (oldWidth != view.getWidth()) {
				updateDynamicHorizontalPosition();
				updateDynamicWidth();
			}
			if (oldHeight != view.getHeight()) {
				updateDynamicVerticalPosition();
				updateDynamicHeight();
			}
		}

		protected void onViewPositionChanged(View view, int oldLeft, int oldTop) {
			if (oldLeft != view.getLeft()) {
				updateDynamicHorizontalPosition();
			}
			if (oldTop != view.getTop()) {
				updateDynamicVerticalPosition();
			}
		}

		/**
		 * recalculate horizontal position
		 */
		void updateDynamicHorizontalPosition() {
			updateDynamicHorizontalPosition(false);
		}

		private void updateDynamicHorizontalPosition(boolean forced) {
			if (mDynamicPositionH == null) return;
			if (!mPositionDynamically && !forced) return;
			switch (mDynamicPositionH.mPosition) {
				case POSITION_CENTER_HORIZONTALLY:
					Layout.centerHorizontalInParent(this, mParent);
					break;
				case POSITION_ALIGN_PARENT_RIGHT:
					setRight(mParent.getWidth() - mDynamicPositionH.mGap);
					break;
				case POSITION_ALIGN_RIGHT:
					Layout.alignRightWithDiff(this, mDynamicPositionH.mView, mDynamicPositionH.mGap);
					break;
				case POSITION_ALIGN_LEFT:
					Layout.alignLeftWithDiff(this, mDynamicPositionH.mView, mDynamicPositionH.mGap);
					break;
				case POSITION_ALIGN_HORIZONTALLY:
					Layout.alignHorizontal(this, mDynamicPositionH.mView);
					break;
				case POSITION_TO_RIGHT:
					// When the reference view is hidden and updates are dynamic, this view takes
					// the hidden view's place instead of sitting beside it.
					if (mDynamicPositionH.mView.isVisible() || !mPositionDynamically) {
						Layout.positionToRight(this, mDynamicPositionH.mView, mDynamicPositionH.mGap);
					} else {
						setLeft(mDynamicPositionH.mView.getLeft());
					}
					break;
				case POSITION_TO_LEFT:
					if (mDynamicPositionH.mView.isVisible() || !mPositionDynamically) {
						Layout.positionToLeft(this, mDynamicPositionH.mView, mDynamicPositionH.mGap);
					} else {
						setRight(mDynamicPositionH.mView.getRight());
					}
					break;
				default:
					break;
			}
		}

		/**
		 * recalculate vertical position
		 */
		void updateDynamicVerticalPosition() {
			updateDynamicVerticalPosition(false);
		}

		private void updateDynamicVerticalPosition(boolean forced) {
			if (mDynamicPositionV == null) return;
			if (!mPositionDynamically && !forced) return;
			switch (mDynamicPositionV.mPosition) {
				case POSITION_ALIGN_PARENT_BOTTOM: 
					Container container = getParentContainer();
					int parentBottom = mParent.getHeight();
					// In a dialog the bottom edge comes from the content rectangle, not the full
					// window height.
					if (container instanceof DialogWindow) {
						parentBottom = ((DialogWindow)container).getContentRect().bottom;
					}
					setBottom(parentBottom - mDynamicPositionV.mGap);
					break;
				case POSITION_CENTER_VERTICALLY:
					Layout.centerVerticalInParent(this, mParent);
					break;
				case POSITION_ALIGN_PARENT_TOP: {
					Container container1 = getParentContainer();
					int parentTop = mDynamicPositionV.mGap;
					if (container1 instanceof DialogWindow) {
						parentTop += ((DialogWindow)container1).getContentRect().top;
					}
					setTop(parentTop);
					break;
					}
				case POSITION_ABOVE:
					if (mDynamicPositionV.mView.isVisible() || !mPositionDynamically) {
						Layout.positionAbove(this, mDynamicPositionV.mView, mDynamicPositionV.mGap);
					} else {
						setBottom(mDynamicPositionV.mView.getBottom());
					}
					break;
				case POSITION_BELOW:
					if (mDynamicPositionV.mView.isVisible() || !mPositionDynamically) {
						Layout.positionBelow(this, mDynamicPositionV.mView, mDynamicPositionV.mGap);
					} else {
						setTop(mDynamicPositionV.mView.getTop());
					}
					break;
				case POSITION_ALIGN_TOP:
					Layout.alignTopWithDiff(this, mDynamicPositionV.mView, mDynamicPositionV.mGap);
					break;
				case POSITION_ALIGN_BOTTOM:
					Layout.alignBottomWithDiff(this, mDynamicPositionV.mView, mDynamicPositionV.mGap);
					break;
				case POSITION_ALIGN_VERTICALLY:
					Layout.alignVertical(this, mDynamicPositionV.mView);
					break;
				case POSITION_ALIGN_BASELINE:
					Layout.alignBaseline((Control)this, (Control)mDynamicPositionV.mView);
					break;
				case POSITION_BELOW_GROUP_BOX_HEADING:
					GroupBox groupBox = (GroupBox)getParentContainer();
					setTop(groupBox.getHeadingBottom() + mDynamicPositionV.mGap);
					break;
				default:
					break;
			}
		}

		/**
		 * recalculate width of view
		 */
		void updateDynamicWidth() {
			updateDynamicWidth(false);
		}

		private void updateDynamicWidth(boolean forced) {
			if (mDynamicWidth == null) return;
			if (!mResizeWidthDynamically && !forced) return;
			int newDynamicWidth = getWidth();
			Container container = getParentContainer();
			switch (mDynamicWidth.mPosition) {
				case WIDTH_PERCENTAGE:
					// Percentage width uses integer division and truncates; for example a 250-wide
					// parent at a gap of 30 gives 75.
					newDynamicWidth = getParentWidth(container) * mDynamicWidth.mGap /100;
					break;
				case WIDTH_FILL_TO_RIGHT:
					newDynamicWidth = getParentRight(container) - mDynamicWidth.mGap - getLeft();
					break;
				case WIDTH_FILL_TO_LEFT:
					int left = 0;
					if (container instanceof DialogWindow) {
						left = ((DialogWindow)container).getContentRect().left;
					}
					newDynamicWidth = getRight() - left - mDynamicWidth.mGap;
					break;
				case WIDTH_MATCH_CONTROL:
					View view = mDynamicWidth.mView;
					newDynamicWidth = view.getWidth();
					break;
				case WIDTH_AUTO:
					break;
			}
			// A UIException from a negative computed width is swallowed, so the view keeps its old
			// width.
			try {
				if (this instanceof ScrollView) {
					((ScrollView) this).setActualWidth(newDynamicWidth, false);
				} else if (this instanceof MultiModeButton) {
					((MultiModeButton) this).forceSetSize(newDynamicWidth, getHeight(), false, false);
				} else {
					setWidth(newDynamicWidth, false);
				}
				// Filling to the left resizes first and then pins the left edge at the gap.
				if (mDynamicWidth.mPosition == WIDTH_FILL_TO_LEFT) {
					setLeft(mDynamicWidth.mGap);
				}
			} catch (UIException e) {// do nothing if we can't set the new width.
			}
		}

		private int getParentWidth(Container container) {
			if (container instanceof DialogWindow) {
				return ((DialogWindow)container).getContentRect().getWidth();
			} else if (container instanceof ScrollView) {
				return ((ScrollView)container).getContentWidth();
			} else {
				return container.getWidth();
			}
		}

		private int getParentRight(Container container) {
			if (container instanceof DialogWindow) {
				return ((DialogWindow)container).getContentRect().right;
			} else if (container instanceof ScrollView) {
				return ((ScrollView)container).getContentWidth();
			} else {
				return container.getWidth();
			}
		}

		/**
		 * recalculate height of view
		 */
		void updateDynamicHeight() {
			updateDynamicHeight(false);
		}

		private void updateDynamicHeight(boolean forced) {
			if (mDynamicHeight == null) return;
			if (!mResizeHeightDynamically && !forced) return;
			int newDynamicHeight = getHeight();
			Container container = getParentContainer();
			switch (mDynamicHeight.mPosition) {
				case HEIGHT_PERCENTAGE:
					// The gap is a percentage here, truncated by integer division; unlike width, a
					// negative result is not caught.
					newDynamicHeight = ((container instanceof DialogWindow) ? ((DialogWindow)container).getContentRect().getHeight() : container.getHeight()) * mDynamicHeight.mGap /100;
					break;
				case HEIGHT_FILL_TO_TOP:
					int top = 0;
					if (container instanceof DialogWindow) {
						top = ((DialogWindow)container).getContentRect().top;
					}
					newDynamicHeight = getBottom() - top - mDynamicHeight.mGap;
					break;
				case HEIGHT_FILL_TO_BOTTOM:
					int bottom = container.getHeight();
					if (container instanceof DialogWindow) {
						bottom = ((DialogWindow)container).getContentRect().bottom;
					}
					newDynamicHeight = bottom - mDynamicHeight.mGap - getTop();
					break;
				case HEIGHT_MATCH_CONTROL:
					View view = mDynamicHeight.mView;
					newDynamicHeight = view.getHeight();
					break;
				case HEIGHT_AUTO:
					// Auto height returns without resizing.
					return;
				default:
					break;
			}
			if (this instanceof ScrollView) {
			    ((ScrollView)this).setActualHeight(newDynamicHeight, false);
			} else if (this instanceof MultiModeButton) {
			    ((MultiModeButton)this).forceSetSize(getWidth(), newDynamicHeight, false, false);
			} else {
				setHeight(newDynamicHeight, false);
			}
			// Filling to the top resizes first and then pins the top edge at the gap.
			if (mDynamicHeight.mPosition == HEIGHT_FILL_TO_TOP) {
				setTop(mDynamicHeight.mGap);
			}
		}

		/**
		 * convenience class for managing dynamic layout positions
		 */
		class DynamicPosition {
			int mPosition;
			View mView;
			int mGap;

			DynamicPosition(int position, View view, int gap) {
				mPosition = position;
				mView = view;
				mGap = gap;
			}
		}

	/**
	 * Returns whether or not our container will be
	 * willing to focus on a portion of this view.
	 */
    public boolean willFocusWithin (Rect clip) {
	    // A view without partial-focus permission that fits inside the clip minus a margin on top
	    // and bottom must lie entirely inside the clip; for example with a 100-high clip and the
	    // default margin of 8, this applies to views up to 84 high.
	    if ((mState & STATE_PARTIAL_FOCUS_OK) == 0
		&& mHeight <= clip.bottom - clip.top - 2 * mScrollFocusMargin) {
		return (mTop >= clip.top
		    && mTop + mHeight <= clip.bottom
			&& mLeft >= clip.left
			&& mLeft + mWidth <= clip.right);
	    }
	    // Otherwise, which includes views too tall to fit, it is enough for the view to overlap
	    // the clip vertically by more than the margin at either end and to overlap it
	    // horizontally.
	    if (clip.top + mScrollFocusMargin <= mTop + mHeight
		&& clip.bottom - mScrollFocusMargin >= mTop
		&& clip.left < mLeft + mWidth
		&& clip.right > mLeft) {
		return true;
	    }
	    return false;
	}


	/**
	 * Returns whether or not our container will be
	 * willing to focus on a portion of this view.
	 * @param visitShortcuts ignored by default.
	 */
        public boolean willFocusWithin(Rect clip, boolean visitShortcuts) {
        return willFocusWithin(clip);
    }

	//---------------------------------------------------------------------------
	// Vertical paging

	/**
	 * Paging control up -- for example, when 'Home' is pressed.
	 * @return false if no change, true if the view moved.
	 */
	public boolean pageToHome() { return false; }
	
	/**
	 * The limit sound is suppressed only for the duration of this call and always re-enabled
	 * afterwards, unless pageToHome throws.
	 */
	boolean pageToHome(boolean playLimitSound) {
	    mPlayLimitSound = playLimitSound;
	    boolean moved = pageToHome();
	    mPlayLimitSound = true;
	    return moved;
	}

	/**
	 * Paging control down -- for example, when 'End' is pressed.
	 * @return false if no change, true if the view moved.
	 */
	public boolean pageToEnd() { return false; }
	
	//---------------------------------------------------------------------------
	// Style stuff

	/**
	 * Get the style object of this view. This style should not be modified; use
	 * copyStyle() to get a modifiable copy.
	 */
	public Style getStyle() {
		return mStyle;
	}
	
	/**
	 * Set the style of the view to a different style. Setting the style to <i>null</i> will
	 * reset this view's style to the system style.
	 * 
	 * @param style A different style object to set the view.
	 */
	public void setStyle(Style style) {
		if (style != null) {
			mStyle = style;
		} else {
			mStyle = Style.getSystemStyle();
		}
		mUsingCustomStyle = true;
		invalidate();
		onStyleChanged(-1);
	}

    final boolean isUsingCustomStyle() {
        return mUsingCustomStyle;
    }

    /**
     * Returns a copy of the style of this view. Subclasses should override onStyleChanged()
     * to be notified when the style is modified through one of the setStyle*() methods.
     * The -1 indicates a general style change, while another number
     * indicates a particular attribute of the style was changed.
     * @see #setStyleColor(int, int)
     * @see #setStyleFont(int, Font)
     */
    public Style copyStyle() {
		return new Style(mStyle);
	}

	/**
	 * @return true if this control is using the system style or false if a custom style has been set on it
	 */
	public boolean styleIsDefault() {
		// This is an identity comparison, so a copy of the system style with identical values
		// counts as not default.
		return mStyle == Style.getSystemStyle();
	}

	/**
	 * If the view is still using the system style, a copy of it is made
	 * first so that specific attributes of the style can then be changed.
	 */
	public void setStyleColor(int which, int color) {
		if (mStyle.getColor(which) == color) return;
		if (styleIsDefault()) {
			// The shared system style is never changed in place; the first per-attribute change
			// replaces it with a private copy.
			mStyle = copyStyle(); // make a new copy of the style so we can change it
		}
		mStyle.setColor(which, color);
		onStyleChanged(which);
	}
	
	/**
	 * See notes for setStyleColor
	 */
	public void setStyleFont(int which, Font font) {
		if (mStyle.getFont(which) == font) return;
		if (styleIsDefault()) {
			mStyle = copyStyle(); // make a new copy of the style so we can change it
		}
		mStyle.setFont(which, font);
		onStyleChanged(which);
	}
	
	/**
	 * Get a color from the style.
	 */
	public int getStyleColor(int which) {
		return mStyle.getColor(which);
	}
	
	public void setLabelFont(Font labelFont, Font secondLabelFont) {
		setStyleFont(Style.LABEL_FONT, labelFont);
		setStyleFont(Style.DISABLED_LABEL_FONT, secondLabelFont);
	}	
	
	public Font getLabelFont() {
		return mStyle.getLabelFont(isEnabled());
	}
	
	public Font getLabelFont(boolean isEnabled) {
		return mStyle.getLabelFont(isEnabled);
	}
	
	/**
	 * Get a font from the style.
	 */
	public Font getStyleFont(int which) {
		return mStyle.getFont(which);
	}
	
	public void setStyleFrameColor(int color) {
		setStyleColor(Style.FRAME_COLOR, color);
		setStyleColor(Style.FOCUSED_FRAME_COLOR, color);
		setStyleColor(Style.DISABLED_FRAME_COLOR, color);
	}
	
	public final void swapStyleColors(int which1, int which2) {
		// Equal indices return early; otherwise the first color is saved before it is overwritten.
		if (which1 == which2) return;
		int c1 = getStyleColor(which1);
		setStyleColor(which1, getStyleColor(which2));
		setStyleColor(which2, c1);
	}
	
	protected void onStyleChanged(int styleChangeFlags) {
	}

	protected void onShow() {
	}
	
	protected void onHide() {
	}

	//--------------------------------------------------------------------
	// Notification

	/**
	 * Asks the parent to report its size changes to this view.  If there
	 * is no parent yet, this is deferred until onAddedToParent().
	 */
	public final void notifyWhenParentSizeChanges() {
		if (mParent == null) {
			// With no parent yet, the request is remembered as a state bit and replayed by
			// onAddedToParent.
			mState |= STATE_NOTIFY_WHEN_PARENT_CHANGES;
		} else {
			mParent.notifyWhenSizeChanges(this);
		}
	}

    public final void notifyWhenSizeChanges(View view) {
    	if (mSizeChangedListeners == null) {
    		mSizeChangedListeners = new SizeChangedListeners();
    	}
    	mSizeChangedListeners.add(view);
    }
    
    public final void notifyWhenPositionChanges(View view) {
    	if (mPositionChangedListeners == null) {
    		mPositionChangedListeners = new PositionChangedListeners();
    	}
    	mPositionChangedListeners.add(view);
    } 

   public final void notifyWhenVisibilityChanges(View view) {
    	if (mVisibilityChangedListeners == null) {
    		mVisibilityChangedListeners = new VisibilityChangedListeners();
    	}
    	mVisibilityChangedListeners.add(view);
    }
     
    /**
     * Listeners are kept in weak lists, so registering a view here does not by itself keep that
     * view alive.
     */
    class VisibilityChangedListeners extends SimpleWeakList {
        protected void accept(Object listener, Object event) {
            ((View)listener).onViewVisibilityChanged(View.this);
        }  
    }
     
    class SizeChangedListeners extends SimpleWeakList {
        protected void accept(Object listener, Object event) {
            ((View)listener).onViewSizeChanged(View.this, ((Point)event).h, ((Point)event).v);
        }  
	}
    
    class PositionChangedListeners extends SimpleWeakList {
        protected void accept(Object listener, Object event) {
            ((View)listener).onViewPositionChanged(View.this, ((Point)event).h, ((Point)event).v);
        }        
    }

    public void setFocusTraversalPolicy(int which, int dir) {
		mFocusDirection[which] = dir;
	}

	public int getFocusTraversalPolicy(int which) {
		return mFocusDirection[which];
	}

	/**
	 * Maps a direction to its opposite.
	 */
	static int oppositeDirection(int dir) {
		int result;
		switch (dir) {
			// Unknown directions are treated as rightward, so the result is leftward.
			default:
			case FOCUS_RIGHTWARD: result = FOCUS_LEFTWARD; break;
			case FOCUS_LEFTWARD: result = FOCUS_RIGHTWARD; break;
			case FOCUS_UPWARD: result = FOCUS_DOWNWARD; break;
			case FOCUS_DOWNWARD: result = FOCUS_UPWARD; break;
		}
		return result;
	}

	/**
	 * Returns the first view, starting with this one and going up
	 * through the parents, which is a ScrollView, or null if none.
	 */
	ScrollView getScrollViewAncestor() {
		ScrollView scroller = null;
		View view = this;
		for (; view != null; view = view.mParent) {
			if (view instanceof ScrollView) {
				scroller = (ScrollView)view;
				break;
			}
		}
		return scroller;
	}

	/**
	 * Set the view's preferred direction.  Events in the other
	 * direction are refused until the resistance timer has expired.
	 * @param direction one of PREFER_DIRECTION_NONE,
	 * PREFER_VERTICAL_DIRECTION, or PREFER_HORIZONTAL_DIRECTION.
	 */
	public void setPreferredDirection (int direction) {
		mPreferredDirection = direction;
		if (direction != PREFER_DIRECTION_NONE) {
			// A new timer is created on every call with a non-none direction; resetResistanceTimer
			// depends on this timer being present whenever a preferred direction is set.
			mResistanceTimer = new Timer(RESISTANCE_TIMER_DELAY, false, new ResistanceTimerListener(), TIMER_RESISTANCE, null);
			} else {
				mResistanceTimer = null;
			}
	}

	/**
	 * Clearing the expired flag first means events against the preferred direction are refused
	 * from now until the timer fires again.
	 */
	private void resetResistanceTimer() {
		mResistanceTimerExpired = false;
		mResistanceTimer.resetDelay(RESISTANCE_TIMER_DELAY);
	}

	class ResistanceTimerListener extends Listener {
		public boolean receiveEvent(Event e) {
			// Only timer events carrying TIMER_RESISTANCE end the resistance; anything else just
			// passes to the base listener.
			if (e.type == -26 && e.data == TIMER_RESISTANCE) {
				mResistanceTimerExpired = true;
			}
			return super.receiveEvent(e);
		}
	}

	private int mPreferredDirection;
	private danger.app.Timer mResistanceTimer;

	// Stop forwarding events.
	void stopForwardingEvents() {
		mState &= ~STATE_FORWARD_EVENTS;
	}

	// Start queueing events.
	void startQueueingEvents() {
		mState |= STATE_QUEUE_EVENTS;
		// Any events queued earlier are discarded when queueing restarts.
		mQueuedEvents = new Vector();
	}

	// Stop queueing and start forwarding events to the given window.
	void startForwardingEvents(Window window) {
		// The queue bit has to be cleared, because receiveEventInternal tests queueing before
		// forwarding.
		mState &= ~STATE_QUEUE_EVENTS;
		mState |= STATE_FORWARD_EVENTS;
		mForwardEventsWindow = window;
	}

    private boolean mUsingCustomStyle;
    Style mStyle = Style.getSystemStyle();

    boolean mExplicitWidth;
    boolean mExplicitHeight;
}
