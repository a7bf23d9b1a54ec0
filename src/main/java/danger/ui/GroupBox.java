package danger.ui;

import danger.app.Event;

/**
 *  GroupBox is a container that groups a set of widgets displayed on the screen
 *  like a One-Of Many CheckBox.  When the OnOffControl is on, any children that are
 *  active should be enabled.  When it is off, they should be disabled.
 *
 *  Additionally, GroupBox groups a set of widgets together by surrounding them
 *  in an Idle BoxTitle.  With auto resizing on, the control resizes its height
 *  to contain all of its child widgets.
 *
 */
public class GroupBox extends Control {
    private Control                 mOnOff;
    private boolean                 mAutoResize;
    private boolean                 mIgnoreInvisibleChildren;
    private int                     mControlPos;
    private boolean                 mOnOffControlsEnabledState;

    public static final int         CONTROL_POS_TOP = 0;
    public static final int         CONTROL_POS_LEFT = 1;

    private static final int        BOTTOM_MARGIN = 4;
    private static final int        ON_OFF_CONTROL_OFFSET = 6;
    private static final int        SCROLL_HOT_ZONE_MARGIN = 20;

    public static final int         HEADING_GAP = 3;

    /**
      * Default Constructor
      */
    public GroupBox() {
        setHasBorder(true);
        setScrollFocusMargin(SCROLL_HOT_ZONE_MARGIN);
    }

    /**
      * Construct with the title text
      */
    public GroupBox(String title) {
        this();
        setTitle(title);
    }

    /**
      * Construct with the OnOff control and position.
      * @see #setOnOffControl(danger.ui.Control, int)
      */
    public GroupBox(Control onOff, int onOffPos) {
        this();
        setOnOffControl(onOff, onOffPos);
    }

    /**
      * Construct with the OnOff control and position.  This creator assumes that
      * the control is positioned at TOP.  For LEFT positioning, see
      * the (Control, int) constructor.
      */
    public GroupBox(Control onOff) {
        this(onOff, CONTROL_POS_TOP);
    }

    /* ====== Adjust Height after FONT_HAS_CHANGED ====== */
    /**
     * Override this.  In the case of a group box, which grows downward,
     * not upward, we want the entire bottom edge to move.
     */
    void adjustHeightAfterFontChanged() {
        if (mAutoResize)
                doAutoResize();
        else
                super.adjustHeightAfterFontChanged();
    }


    /* ======= OnOff Control ======= */
    /**
      * The OnOff Tool can be used to enable and disable the group of children.
      * To disable all of the children in a group box the OnOff control MUST BE A CHECK BOX.
      * If the OnOff control is a CheckBox, the GroupBox is automatically is set
      * to disable its children.
      */
    public void setOnOffControl(Control onOff, int onOffPos) {
        setOnOffControl(onOff, onOffPos, false);
    }

    /**
     * Sets the OnOff control, records whether it governs the children's enabled state, and
     * positions it. Pass controlInChildren as true when the control is already a child, so it is
     * not added a second time.
     */
    public void setOnOffControl(Control onOff, int onOffPos, boolean controlInChildren) {
        mOnOff = onOff;
        // Only a CheckBox OnOff control disables the children by default. Any other control leaves
        // them enabled until setOnOffControlsEnabledState(true) is called.
        setOnOffControlsEnabledState(mOnOff instanceof CheckBox);
        mControlPos = onOffPos;
        // Layout runs before the control is added, so it already has its position when it becomes
        // a child.
        layoutOnOffControl();
        if (mOnOff != null && controlInChildren == false) {
            // The super call skips this class's auto resize and enabled-state handling, so the
            // OnOff control is never disabled by its own value.
            super.addChild(mOnOff);             // we call directly because we don't actually want autoresize
            mOnOff.show();
        }
    }

    Control getOnOffControl() {
                return mOnOff;
    }

    public void setOnOffControlsEnabledState(boolean controlsEnabledState) {
        mOnOffControlsEnabledState = controlsEnabledState;
    }

    public void addChild(View child, int index) {
        super.addChild(child, index);
        if (mAutoResize)
            doAutoResize();

        setEnabledState(child);
    }

    public void addChildAt(View child, int index) {
        // the OnOff control stays the first child, so shift the index past it
        if(mOnOff != null && index == 0)
           index = 1;

        super.addChildAt(child, index);
        if (mAutoResize)
                doAutoResize();
        setEnabledState(child);
    }

    /**
     * Applies the group's state to a newly added child. When the GroupBox is disabled the child is
     * disabled first; the OnOff check that follows can enable it again.
     */
    private void setEnabledState(View child) {
        if (isEnabled() == false)   // if we are disabled - our children should be as well
            child.disable();

        if (null != mOnOff && child != mOnOff) {
            // A value of 0 on a governing OnOff control means off, which disables every child
            // other than the control itself.
            if (mOnOffControlsEnabledState && 0 == mOnOff.getValue())
                child.disable();
            else
                child.enable();
        }
                
    }

    public void removeChild(View child) {
        super.removeChild(child);
        if (mAutoResize)
                doAutoResize();
    }

    public void removeAllChildren() {
        super.removeAllChildren();
        // Clearing the children also removes the OnOff control, so it is added back through super
        // to keep it present without resizing.
        if (mOnOff != null)
                super.addChild(mOnOff);
        if (mAutoResize)
                doAutoResize();
    }

    public void snapToChildren(int left, int top, int right, int bottom) {
        int actualTop = top;
        // The children may not rise into the heading area. With an OnOff control the limit is 3
        // pixels below it, otherwise HEADING_GAP below the title.
        int ignoreTop = top;   //we must at least leave space for the indicator
        if (mOnOff != null) {
            ignoreTop = mOnOff.getBottom() + 3;
        }
        else if (getTitle() != null) {
            ignoreTop = getHeadingBottom() + HEADING_GAP;
        }
        if (actualTop < ignoreTop)
            actualTop = ignoreTop;
        super.snapToChildren(left, actualTop, right, bottom);
        layoutOnOffControl();
    }

        public void setSize(int width, int height) {
        // The old height is read before the resize so the parent can be told how far this box grew
        // or shrank.
        int  oldHeight = getHeight();
                
        super.setSize(width, height);
        layoutOnOffControl();
        
        int  newHeight = getHeight();
        Container  parent = getParentContainer();

        // With an old height of 0 (first sizing) the parent is not reflowed. Otherwise the parent
        // receives the difference, for example 40 to 55 gives dy = 15.
        if (parent != null && newHeight != oldHeight && oldHeight != 0)
            parent.reflowChildren(this, newHeight - oldHeight);
    }

    protected void layoutOnOffControl() {
        if (mOnOff == null)
            return;
        switch(mControlPos) {
            case CONTROL_POS_TOP:
                mOnOff.setPosition(ON_OFF_CONTROL_OFFSET, 0);
                break;
            case CONTROL_POS_LEFT:
                // Centers the control vertically. For a height of 40 and a control 14 high, y = 20
                // - 7 = 13.
                mOnOff.setPosition(0, getHeight() / 2 - mOnOff.getHeight() / 2);
                break;
            default:
        }
    }

    public void reflowChildren(View child, int dy) {
        super.reflowChildren(child, dy);
        if (mAutoResize)
                doAutoResize();
    }

    protected void onEnabledStateChanged() {
        super.onEnabledStateChanged();
        updateChildrenEnabledState();
    }

    protected void updateChildrenEnabledState() {
        if (mOnOff == null)
            return;
        // Children are enabled unless the OnOff control governs their state and its value is 0.
        boolean enabled = (mOnOffControlsEnabledState == false || mOnOff.getValue() != 0);

        View    next = mChild;

        // Skips the OnOff control when it is the first child, so turning the group off does not
        // disable the control that turns it back on.
        if (mChild == mOnOff)
            next = next.mNext;
        while (null != next) {
            if (enabled)
                next.enable();
            else
                next.disable();
            next = next.mNext;
        }
    }

    /* ======= AutoSizing of Height ======= */
    /**
      * GroupBox can enable auto sizing of its height.  If autoresize is turned on, then
      * addChild(), removeChild(), and reflowChildren() will always resize the height
      * of the GroupBox to surround all of its children.
      */
    public final void setAutoResize(boolean flag) {
            setAutoResize(flag, false);
    }

    public final void setAutoResize(boolean flag, boolean ignoreInvisibleChildren) {
            mAutoResize = flag;
                mIgnoreInvisibleChildren = ignoreInvisibleChildren;
            if (mAutoResize)
                    doAutoResize();
    }

    public final boolean getAutoResize() {
        return mAutoResize;
    }

    /**
     * A box with no children keeps its current height.
     */
    private void doAutoResize() {
        if (childCount() < 1)
                return;
        int     newHeight = computeHeight();
        setHeight(newHeight);
    }

        /**
         * The height is the bottom of the lowest child plus BOTTOM_MARGIN, for example 60 + 4 =
         * 64. When invisible children are ignored and none are visible, the result is just the
         * margin.
         */
        private int computeHeight() {
                View    v = getBottomChild(mIgnoreInvisibleChildren);
                int     result = BOTTOM_MARGIN;
                if (v != null)
                result += v.getBottom();
                return result;
        }

    protected void drawBackground(Pen pen, Rect bounds) {
        pen.setColor(getBackgroundColor());
        pen.fillRoundRect(bounds, 8, 8);
    }

    public int getHeadingBottom() {
        if (mOnOff != null && mControlPos == CONTROL_POS_TOP)
            return mOnOff.getBottom();
        return getIdleBoxTitleBottom(getBounds());
    }

    public void paint(Pen pen) {
        Rect r = getBounds();
        if (isTransparent() == false) {
                drawBackground(pen, r);
        }
        if (mOnOff != null) {
            switch(mControlPos) {
                case CONTROL_POS_TOP:
                    // paint heading below the OnOff control
                    r.top += mOnOff.getHeight() / 2;
                    break;
                case CONTROL_POS_LEFT:
                    r.left += ON_OFF_CONTROL_OFFSET;
                    break;
            }
        }
        drawIdleBox(pen, r, true);
        // The bounds rect comes from getBounds and is handed back to RectCache once painting with
        // it is done, so r must not be used after this line.
        RectCache.release(r);

        paintChildren(pen);
    }

    public final boolean eventWidgetUp(int id, danger.app.Event ev) {
        switch(id) {
            case -2:    // focus-next widget id: pass on to the focused child
                if (mFocused != null)
                        return mFocused.eventWidgetUp(id, ev);
                break;
        }
        return super.eventWidgetUp(id, ev);
    }

    public void setValue(int value) {
        super.setValue(value);
        // A PopupMenu's value is a selection, so it is not forced to 0 or 1. Any other control
        // mirrors this box's value reduced to 0 or 1.
        if (mOnOff != null && (mOnOff instanceof PopupMenu) == false) {
                if (value == 0)
                mOnOff.setValue(0);
            else
                mOnOff.setValue(1);
            updateChildrenEnabledState();
                invalidate();
        }
    }

    public boolean isFocusable() {
        if (super.isFocusable() == false)
                return false;
        // This should be ok, as isFocusable does its own enabled check.
        return getFirstFocusableChild() != null;
    }

    /**
      * @private
      */
    void onChildValueChanged(Control child)
    {
        // Changes to any child other than the OnOff control are ignored. A change to the OnOff
        // control becomes this box's own 0 or 1 value and is sent as an event.
        if (child == mOnOff) {
            if (mOnOff.getValue() == 0) {
                setValue(0);
                sendEvent();
            } else {
                setValue(1);
                sendEvent();
            }
        }
    }

    protected void onChildVisibilityChanged(View child, boolean visible) {
        super.onChildVisibilityChanged(child, visible);
        // Visibility changes affect the height only when invisible children are left out of the
        // measurement.
        if (mIgnoreInvisibleChildren && mAutoResize)
            doAutoResize();
    }
}
