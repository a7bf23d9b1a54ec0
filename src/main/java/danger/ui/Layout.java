package danger.ui;

/**
 * Utility class with static methods that change a view's position. Since many common
 * changes involve changing more than one attribute of a view, these methods can easily
 * minimize the number of times the native layout has to resize views.
 */

public class Layout {
    
    /**
     * Positions a view horizontally centered (within it's parent, leaving the top alone.)
     * Relies on the view already having width/height properties that are correct.
     *
     * @param view the view to have it's left edge set.
     * @param parent the view's parent.
     */
    public static final void centerHorizontalInParent(View view, View parent){
        // Sets only the left edge; odd widths round down separately, so the view can sit a pixel
        // left of true center.
        view.setLeft((parent.getWidth() / 2) - (view.getWidth() / 2));
    }
    
    
    /**
     * Positions a view horizontally centered (based on ctr) leaving the top alone.
     *
     * @param view the view to have it's left edge set.
     * @param ctr centers view on ctr's width midpoint.
     */
    public static final void centerHorizontal(View view, View ctr) {
        // Example: container width 100 and view width 31 gives 50 - 15 = 35.
        int left = (ctr.getWidth() / 2) - (view.getWidth() / 2);
        // A window's own coordinates start at 0, so its left is not added; any other view is
        // measured from its own left edge.
        if (ctr == view.mWindow) {
            view.setLeft(left);
        }
        else {
            view.setLeft(left + ctr.mLeft);
        }
    }
    
    /**
     * Positions a view horizontally centered (around the windows width midpoint)
     * leaving the top alone.
     *
     * @param view   the view to have it's left edge set.
     */
    public static final void centerHorizontal(View view) {
        // A view with no window is left untouched.
        if (null == view.mWindow)
            return;
        centerHorizontal(view, view.mWindow);
    }
    
    
    /**
     * Positions a view vertically centered (within it's parent, leaving the left alone.)
     * Relies on the view already having width/height properties that are correct.
     *
     * @param view the view to have it's top edge set.
     * @param parent the view's parent.
     */
    public static final void centerVerticalInParent(View view, View parent){
        view.setTop((parent.getHeight() / 2) - (view.getHeight() / 2));
    }
    
    /**
     * Positions a view vertically centered (based on ctr) leaving the left alone.
     *
     * @param view the view to have it's top edge set.
     * @param ctr centers view on ctr's height midpoint.
     */
    public static final void centerVertical(View view, View ctr) {
        // Same as horizontal centering but on the vertical axis; a non-window reference adds its
        // top.
        int top = (ctr.getHeight() / 2) - (view.getHeight() / 2);
        if (ctr == view.mWindow) {
            view.setTop(top);
        }
        else {
            view.setTop(top + ctr.mTop);
        }
    }
    
    /**
     * Positions a view vertically centered (around the windows height midpoint)
     * leaving the left alone.
     *
     * @param view   the view to have it's top edge set.
     */
    public static final void centerVertical(View view) {
        if (null == view.mWindow)
            return;
        centerVertical(view, view.mWindow);
    }
    
    /**
     * Positions a view horizontally and vertically centered (around the windows midpoint).
     *
     * @param view   the view to have it's left and top edge set.
     */
    public static final void center(View view) {
        // Both calls return at once for a view with no window, so nothing moves.
        centerHorizontal(view);
        centerVertical(view);
    }

    
    /**
     * Positions a view above another view with a vertical space between them.
     *
     * The new view will have the same left edge as the old one.  You can use methods
     * such as alignLeft or alignRight to change the left edge (or you could manually
     * set the left edge to some other value).
     *
     * @param newView   the view being positioned.
     * @param oldView   the view that newView is being position relative to.
     * @param vGap            the space to put between the new view and the old view.
     */

    public static final void positionAbove(View newView, View oldView,
                          int vGap) {
        // Example: old top 100, gap 5, new height 20 puts the new top at 75.
        newView.setPosition(newView.mLeft,
            oldView.mTop - (vGap + newView.mHeight) +
                getVOffset(newView, oldView));
    }


    /**
     * Positions a view above another view with a vertical space between them.
     *
     * The new view will horizontally positioned with it's left edge at the specified point.
     * You can use methods such as alignLeft or alignRight to change the left edge.  For
     * example, the view could be right justified with respect to some right edge:
     *      Layout.alignRight(newView, rightEdge);
     *
     * @param newView   the view being positioned.
     * @param oldView       the view that newView is being position relative to.
     * @param leftEdge      the left edge of the new view.
     * @param vGap          the space to put between the new view and the old view.
     */
    public static final void positionAbove(View newView, View oldView,
                          int leftEdge, int vGap) {
        newView.setPosition(leftEdge,
            oldView.mTop - (vGap + newView.mHeight) +
                getVOffset(newView, oldView));
    }

    
    /**
     * Positions a view below another view with a vertical space between them.
     *
     * The new view will have the same left edge as the old one.  You can use methods
     * such as alignLeft or alignRight to change the left edge (or you could manually
     * set the left edge to some other value).
     *
     * @param newView   the view being positioned.
     * @param oldView   the view that newView is being position relative to.
     * @param vGap            the space to put between the new view and the old view.
     */
    public static final void positionBelow(View newView, View oldView,
                          int vGap) {
        // Example: old top 100, height 30, gap 5 puts the new top at 135.
        newView.setPosition(newView.mLeft,
            oldView.mTop + oldView.mHeight + vGap +
                getVOffset(newView, oldView));
    }


    /**
     * Positions a view below another view with a vertical space between them.
     *
     * The new view will horizontally positioned with it's left edge at the specified point.
     * You can use methods such as alignLeft or alignRight to change the left edge.  For
     * example, the view could be right justified with respect to some right edge:
     *      Layout.alignRight(newView, rightEdge);
     *
     * @param newView   the view being positioned.
     * @param oldView       the view that newView is being position relative to.
     * @param leftEdge      the left edge of the new view.
     * @param vGap          the space to put between the new view and the old view.
     */
    public static final void positionBelow(View newView, View oldView,
                          int leftEdge, int vGap) {
        newView.setPosition(leftEdge,
            oldView.mTop + oldView.mHeight + vGap +
                getVOffset(newView, oldView));
    }


    /**
     * Positions a view to the left of another view with a specified horizontal
     * space between them. The new view's top edge is set to topEdge.
     * You can use methods such as alignTop or alignBottom to change the top edge.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be positoned relative to.
     * @param topEdge       the new view's topEdge
     * @param hOffset       the horizontal space between the two views
     */
    public static final void positionToLeft(View newView, View oldView,
                          int topEdge, int hOffset) {
        // The new view's right edge ends hOffset pixels before the old view's left edge.
        newView.setPosition(oldView.mLeft - (newView.mWidth + hOffset) + 
                getHOffset(newView, oldView), topEdge);
    }


    /**
     * Positions a view to the left of another view with a horizontal space
     * between them, leaving the vertical position alone.
     *
     * @param newControl the control to be moved
     * @param oldControl the reference control
     * @param hGap the gap in pixels between the two controls
     */
    public static final void positionToLeft(View newControl,
                                            View oldControl,
                                            int hGap) {
        newControl.setLeft(oldControl.mLeft - (newControl.mWidth + hGap) +
                getHOffset(newControl, oldControl));
    }


    /**
     * Positions a view to the right of another view with a specified horizontal
     * space between them. The new view's top edge is set to topEdge.
     * You can use methods such as alignTop or alignBottom to change the top edge.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be positoned relative to.
     * @param topEdge        the new view's topEdge
     * @param hOffset       the horizontal space between the two views
     */
    public static final void positionToRight(View newView, View oldView, int topEdge,
                           int hOffset) {
        // A negative hOffset makes the two views overlap.
        newView.setPosition(oldView.mLeft + oldView.mWidth + hOffset +
                getHOffset(newView, oldView), topEdge);
    }


    /**
     * Positions a view to the right of another view, leaving the vertical
     * position alone, with a horizontal space between them. Use
     * methods like alignTop to change the vertical position.
     *
     * @param newControl the control to be moved
     * @param oldControl the reference control
     * @param hGap the gap in pixels between the two controls. Note if this
     * value is negative, the controls will overlap.
     */
    public static final void positionToRight(View newControl,
                                             View oldControl,
                                             int hGap) {
        newControl.setLeft(oldControl.mLeft + oldControl.mWidth + hGap +
                getHOffset(newControl, oldControl));
    }


    /**
     * Moves a view so that it's top edge is aligned with the specified one, and retains it's
     * current the horizontal position.  You can use alignRight or alignLeft to
     * change the horizontal position.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     */
    public static final void alignTop(View newView, View oldView) {
        newView.setPosition(newView.mLeft, oldView.mTop + getVOffset(newView, oldView));
    }

    /**
     * Moves a view so that it's top edge is aligned with the specified one, and retains it's
     * current the horizontal position.  You can use alignRight or alignLeft to
     * change the horizontal position.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param topDiff       the difference between the new view's topEdge and the old view's topEdge
     */
    public static final void alignTopWithDiff(View newView, View oldView, int topDiff) {
        newView.setPosition(newView.mLeft, oldView.mTop + topDiff + getVOffset(newView, oldView));
    }


    /**
     * Moves a view so that it's top edge is aligned with the specified one, and
     * sets it's left edge to the given X coordinate.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param leftEdge      the x coordinate of the new view's left edge.
     */
    public static final void alignTop(View newView, View oldView, int leftEdge) {
        newView.setPosition(leftEdge, oldView.mTop + getVOffset(newView, oldView));
    }


    /**
     * Moves a view so that it's bottom edge is aligned with the specified one, and retains it's
     * current the horizontal position.  You can use alignRight or alignLeft to
     * change the horizontal position.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param bottomDiff       the difference between the new view's bottomEdge and the old view's bottomEdge
     */
    public static final void alignBottomWithDiff(View newView, View oldView, int bottomDiff) {
        // A positive bottomDiff puts the new bottom below the old one.
        newView.setPosition(newView.mLeft,
                            oldView.mTop + oldView.mHeight - newView.mHeight + bottomDiff + getVOffset(newView, oldView));
    }



    /**
     * Moves a view so that it's bottom edge is aligned with the specified one, and retains it's
     * current the horizontal position.  You can use alignRight or alignLeft to
     * change the horizontal position.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     */
    public static final void alignBottom(View newView, View oldView) {
        // Bottom alignment depends on the current heights, so views must be sized before this
        // runs.
        newView.setPosition(newView.mLeft, oldView.mTop + oldView.mHeight - newView.mHeight +
                getVOffset(newView, oldView));
    }


    /**
     * Moves a view so that it's bottom edge is aligned with the specified one, and
     * sets it's left edge to the given X coordinate.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param leftEdge      the x coordinate of the new view's left edge
     */
    public static final void alignBottom(View newView, View oldView, int leftEdge) {
        newView.setPosition(leftEdge, oldView.mTop + oldView.mHeight - newView.mHeight +
                getVOffset(newView, oldView));
    }


    /**
     * Moves a view so that it's left edge is aligned with the specified one, and
     * retains it's current the vertical position.  You can use alignTop or
     * alignBottom to change the vertical position.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     */
    public static final void alignLeft(View newView, View oldView) {
        newView.setPosition(oldView.mLeft + getHOffset(newView, oldView), newView.mTop);
    }

        /**
     * Moves a view so that it's left edge is offset from the specified one, and
     * retains it's current the vertical position.  
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param leftDiff         the difference between the new view's left edge and the old view's left edge
     */
    public static final void alignLeftWithDiff(View newView, View oldView, int leftDiff) {
        newView.setPosition(oldView.mLeft + leftDiff + getHOffset(newView, oldView),
                            newView.mTop);
    }


    /**
     * Moves a view so that it's left edge is aligned with the specified one, and
     * sets it's top edge to the given Y coordinate.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param topEdge         the y coordinate of the new view's top edge
     */
    public static final void alignLeft(View newView, View oldView, int topEdge) {
        newView.setPosition(oldView.mLeft + getHOffset(newView, oldView), topEdge);
    }



    /**
     * Moves a view so that it's right edge is aligned with the specified one, and
     * retains it's current the vertical position.  You can use alignTop or
     * alignBottom to change the vertical position.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     */
    public static final void alignRight(View newView, View oldView) {
        // Mixes getWidth() and the width field; both are read as the old view's width.
        newView.setPosition(oldView.mLeft + oldView.getWidth() - newView.mWidth +
                getHOffset(newView, oldView), newView.mTop);
    }


    /**
     * Moves a view so that it's right edge is aligned with the specified one, and
     * retains it's current the vertical position.  You can use alignTop or
     * alignBottom to change the vertical position.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param rOffset       the offset to the right edge of the oldView
     */
    public static final void alignRightWithDiff(View newView, View oldView, int rOffset) {
        newView.setPosition(oldView.mLeft + oldView.getWidth() - newView.mWidth + rOffset +
                getHOffset(newView, oldView), newView.mTop);
    }



    /**
     * Moves a view so that it's right edge is aligned with the specified one, and
     * sets it's top edge to the given Y coordinate.
     *
     * @param newView       the view being positioned.
     * @param oldView       the view to be aligned to.
     * @param topEdge     the y coordinate of the new view's top edge
     */
    public static final void alignRight(View newView, View oldView, int topEdge) {
        newView.setPosition(oldView.mLeft + oldView.getWidth() - newView.mWidth +
                getHOffset(newView, oldView), topEdge);
    }



    /**
     * Move a view so that it is centered with respect to another view. The center line
     * being aligned is a horizontal one located at (with respect to this parent) the
     * vertical midpoint between the top and bottom edges of the view.
     *
     * @param newView   the view moving to the center of the old view.
     * @param oldView   the view used as the center for the new view.
     */
    public static final void alignVertical(View newView, View oldView) {
        // Centers the new view on the old view's vertical midpoint. Example: top 10, height 30
        // gives midpoint 25; a height-10 view is placed at top 20.
        newView.setPosition(newView.mLeft, (oldView.mTop + oldView.mHeight + oldView.getTop()) / 2 -
            newView.mHeight / 2 + getVOffset(newView, oldView));
    }

    /**
     * Move a view so that it is centered with respect to another view. The center line
     * being aligned is a vertical one located at (with respect to this parent) the
     * horizontal midpoint between the left and right edges of the view.
     *
     * @param newView   the view moving to the center of the old view.
     * @param oldView   the view used as the center for the new view.
     */
    public static final void alignHorizontal(View newView, View oldView) {
        // Doubling the left keeps the midpoint exact before halving. Example: left 10, width 31
        // gives 51 / 2 = 25; a width-10 view goes to 20.
        newView.setPosition((oldView.mLeft * 2 + oldView.mWidth) / 2 - newView.mWidth / 2 +
                getHOffset(newView, oldView), newView.mTop);
    }

    /**
     * Aligns the baseline of two controlsby positioning one relative to the other.
     *
     * <P>
     * The given Control must have a baseline set.
     * The top edge of newControl and the top edge of oldControl ARE NOT vertically
     * aligned (see alignTop).
     *
     * @param newControl the control to be moved
     * @param oldControl the reference control
     */
    public static final void alignBaseline(Control newControl,
                                           Control oldControl){
        // Puts both baselines at the same global height; no parent offset is added, so both
        // controls must share a coordinate space.
        newControl.setPosition(newControl.getLeft(),
            oldControl.getTop() + oldControl.getBaseline() -
                newControl.getBaseline());
    }

    // Utilities for layout methods

    // vertical offset between the parents of the two views
    private static final int getVOffset(View newControl,
                                        View oldControl) {
        // Zero when either view has no parent or both share one; otherwise the difference between
        // the two parents' global tops.
        View pp1 = newControl.mParent, pp2 = oldControl.mParent;
        if (pp1 != null && pp2 != null && pp1 != pp2) {
            return pp2.localToGlobalV(0) - pp1.localToGlobalV(0);
        }
        else {
            // no offset needed if we are both in the top level or under
            // the same parent
            return 0;
        }
    }

    // horizontal offset between the parents of the two views
    private static final int getHOffset(View newControl,
                                        View oldControl) {
        // Horizontal counterpart of getVOffset, using the parents' global left edges.
        View pp1 = newControl.mParent, pp2 = oldControl.mParent;
        if (pp1 != null && pp2 != null && pp1 != pp2) {
            return pp2.localToGlobalH(0) - pp1.localToGlobalH(0);
        }
        else {
            // no offset needed if we are both in the top level or under
            // the same parent
            return 0;
        }
    }


    // no need to instantiate... this is like a c++ namespace
    // of utility functions... and
    // everything here must be public static
    private Layout(){};




    /**
     * Widens every view to the widest in the array; arrays of fewer than two views are left
     * unchanged.
     */
    public static void resizeViewsToMaxWidth(View[] viewArray)
    {
        int size = viewArray.length;
        if( size < 2 ) {
            return;
        }
        int w = viewArray[0].getWidth();
        for (int i =1; i< size; i++) {
            int curWidth = viewArray[i].getWidth();
            if(curWidth > w) {
                w = curWidth;
            }
        }
        for (int i =0; i< size; i++) {
            viewArray[i].setWidth(w);
        }
    }
}
