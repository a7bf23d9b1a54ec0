/*
 * Extends ListView so several rows can be selected at once, keeping the chosen items in a set
 * beside the list's single highlight. Input with modifier 1 active goes to step, page and to-end
 * or to-start methods, which move the highlight with advanceHilite or reverseHilite and then add
 * or remove rows. mAnchor and mDirection tell those methods whether a move grows or shrinks the
 * range. Input without that modifier resets both fields, and some of it clears the set. When a
 * step leaves one row selected the set is emptied, so drawing and getSelections fall back to the
 * single highlight.
 */
package danger.ui;

import danger.app.Event;
import danger.audio.Meta;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MultiListView extends ListView
{
    /**
     * Items currently in the multi-row selection; membership is decided by the identity
     * comparator, and an empty set means only the highlight counts.
     */
    private Set mSelections;
    /**
     * Set after a modifier-1 toggle so the modifier-driven moves in eventWidgetDown and
     * eventWidgetUp are skipped until an event arrives without modifier 1.
     */
    private boolean mClicking;
    /**
     * Row at the fixed end of the range being extended, or null when no range is in progress.
     */
    private Object mAnchor;
    /**
     * 1 while the range is being built downward, -1 while built upward, 0 when no direction has
     * been chosen yet.
     */
    private int mDirection;

    /**
     * Rows kept visible beyond the highlight when paging, used by selectPageDown and selectPageUp.
     */
    private static final int CONTEXT_LINES = 2;

    /**
     * Orders items by identity hash, so the set compares objects by identity rather than equals,
     * and its iteration order does not follow list order.
     */
    private class IdentityComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            return System.identityHashCode(o1) - System.identityHashCode(o2);
        } // compare
    } // class IdentityComparator

    public MultiListView()
    {
        super();
        // The TreeSet uses this comparator for contains, add and remove, so equals on the items is
        // never consulted.
        mSelections = new TreeSet(new IdentityComparator());
        mClicking = false;
        mAnchor = null;
        mDirection = 0;
    } // MultiListView

    // selection is drawn per item in drawListItem
    protected final void drawSelection(Pen pen, Rect rect)
    {
    } // drawSelection

    /**
     * Outlines the row with a 2-pixel rounded border, inset one pixel on the right and bottom,
     * then puts the pen size back to 1 so later drawing stays thin.
     */
    protected void drawHighlight(Pen pen, Rect rect)
    {
        pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
        pen.setSize(2, 2);
        pen.drawRoundRect(rect.left, rect.top, rect.right - 1, rect.bottom - 1, 3, 3);
        pen.setSize(1, 1);
    } // drawHighlight

    /**
     * With an empty set this draws a plain single-row highlight; otherwise it clears the row,
     * fills it if selected and outlines it if highlighted. Either way it leaves the pen set to the
     * label colour that drawItem then uses.
     */
    protected void drawSelection(Pen pen, MenuItem item, Rect rect, boolean highlight,
        MenuItem itemAbove, MenuItem itemBelow)
    {
        if (mSelections.size() == 0)
        {
            if (highlight)
            {
                pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
                pen.fillRoundRect(rect, 3, 3);
            } // if
            pen.setColor(mStyle.getLabelColor(true, highlight));
            return;
        } // if

        boolean selected = isSelected(item);
        boolean selectedAbove = isSelected(itemAbove);
        boolean selectedBelow = isSelected(itemBelow);

        pen.setColor(mStyle.getBackgroundColor(false));
        pen.fillRect(rect);

        if (selected)
        {
            pen.setColor(mStyle.getColor(Style.DISABLED_TEXT_COLOR));
            if (selectedAbove || selectedBelow)
            { // stretch the rounded fill past the clip so neighbouring items join up
                // The clip keeps the widened fill inside this row, so the rounded corners fall
                // outside and the edges meeting a selected neighbour come out square.
                pen.push();
                pen.setClip(rect.left, rect.top, rect.right, rect.bottom);
                if (selectedAbove)
                    rect.top -= 3;
                if (selectedBelow)
                    rect.bottom += 3;
                pen.fillRoundRect(rect, 3, 3);
                // Undo the widening, because the same rect object goes on to drawHighlight and
                // drawItem; pop then restores the old clip.
                if (selectedAbove)
                    rect.top += 3;
                if (selectedBelow)
                    rect.bottom -= 3;
                pen.pop();
            } else
            { // just fill this item
                pen.fillRoundRect(rect, 3, 3);
            } // if
        } // if

        if (highlight)
            drawHighlight(pen, rect);

        // The label colour follows the selected state rather than the highlight, so text contrasts
        // with the selection fill.
        pen.setColor(mStyle.getLabelColor(true, selected));
    } // drawSelection

    /**
     * Order matters: drawSelection paints the background and sets the pen colour that drawItem
     * draws the label with.
     */
    protected void drawListItem(Pen pen, MenuItem item, Rect rect,
        boolean highlight, MenuItem itemAbove, MenuItem itemBelow)
    {
        drawSelection(pen, item, rect, highlight, itemAbove, itemBelow);
        drawItem(pen, rect, item, highlight);
    } // drawListItem

    public boolean eventWidgetDown(int what, Event event)
    {
        // Moves are handled only while modifier 1 is held and no toggle click is pending; anything
        // not matched below falls through to the ListView.
        if (event.modifierIsActive(1) && !mClicking)
        {
            if (what == -10)
                return false; // not handled here
            else if (what == -1)
            {
                return advanceSelection();
            } else if (what == -32 &&
                event.modifierIsActive(64))
            {
                // The count's sign picks the direction and its size the number of steps, so a
                // count of 3 calls advanceSelection(3), and with modifier 2 it jumps straight to
                // the end. A zero count drops through to the checks below.
                byte vCount = event.getVerticalCount();
                if (vCount > 0)
                {
                    if (event.modifierIsActive(2))
                        return selectToEnd();
                    else
                        return advanceSelection(vCount);
                } else if (vCount < 0)
                {
                    if (event.modifierIsActive(2))
                        return selectToStart();
                    else
                        return reverseSelection(-vCount);
                } // if
            } // if

            if (event.modifierIsActive(2))
            {
                if (what == -8)
                    return selectToEnd();
                else if (what == -6)
                    return selectToStart();
            } // if

            if (what == -8)
                return advanceSelection();
            else if (what == -6)
                return reverseSelection();
            else if (what == -12)
                return selectPageDown(1);
        } // if

        // Any event not handled above ends the current range, so the next extension chooses its
        // direction afresh.
        mAnchor = null;
        mDirection = 0;
        if (!event.modifierIsActive(1))
            mClicking = false;
        return super.eventWidgetDown(what, event);
    } // eventWidgetDown

    public boolean eventWidgetUp(int what, Event event)
    {
        // This toggle runs even while mClicking is set, so repeated modifier clicks keep toggling
        // rows.
        if (event.modifierIsActive(1) && what == -2)
        {
            mClicking = true;
            return toggleSelection();
        } else if (event.modifierIsActive(1) && !mClicking)
        {
            if (what == -10)
                return false; // not handled here
            else if (what == -1)
                return reverseSelection();
            else if (what == -11)
                return selectPageUp(1);
        } else if (!event.modifierIsActive(1))
        {
            mAnchor = null;
            mDirection = 0;

            // Without the modifier, these events clear an existing multi-selection and are
            // consumed, so the ListView does not act on them as well.
            if ((what == -2 ||
                what == -3 ||
                what == -20) &&
                numSelections() > 0)
            {
                mSelections.clear();
                invalidate();
                return true;
            } // if
        } // if

        mAnchor = null;
        mDirection = 0;

        if (!event.modifierIsActive(1))
            mClicking = false;
        return super.eventWidgetUp(what, event);
    } // eventWidgetUp

    /**
     * Enter with modifier 1 toggles the highlighted row; Enter without it clears an existing
     * selection. Other keys reset all range state, including mClicking, and pass to the
     * superclass.
     */
    public boolean eventKeyUp(char key, Event event)
    {
        if (event.modifierIsActive(1))
        {
            if (key == '\r')
            {
                mClicking = true;
                return toggleSelection();
            } // if
        } else
        {
            mAnchor = null;
            mDirection = 0;
            mClicking = false;

            if (key == '\r' && numSelections() > 0)
            {
                mSelections.clear();
                invalidate();
                return true;
            } // if
        } // if

        mAnchor = null;
        mDirection = 0;
        mClicking = false;
        return super.eventKeyUp(key, event);
    } // eventKeyUp

    public boolean eventShortcut(char key, Event event)
    {
        // Both shortcuts report the key as handled even when the selection could not be extended.
        if (event.modifierIsActive(1))
        {
            if (key == 0x13)    // ctrl-S
            {
                selectToStart();
                return true;
            } else if (key == 0x14) // ctrl-T
            {
                selectToEnd();
                return true;
            } // if
        } // if

        return super.eventShortcut(key, event);
    } // eventShortcut

    public boolean eventRawKeyUp(int what, Event event)
    {
        // These raw key releases end any range and pending toggle; the event still goes on to the
        // superclass.
        if (what == 88 ||
             what == 90)
        {
            mAnchor = null;
            mDirection = 0;
            mClicking = false;
        } // if
        return super.eventRawKeyUp(what, event);
    } // eventRawKeyUp

    /**
     * Flips the highlighted row in or out of the set and drops the anchor, so the next step
     * rederives its direction from the rows around the highlight.
     */
    public boolean toggleSelection()
    {
        MenuItem item = getSelectedItem();

        if (isSelected(item))
            removeItemFromSelection(item);
        else
            addItemToSelection(item);

        mAnchor = null;
        mDirection = 0;
        invalidate();
        return true;
    } // toggleSelection

    /**
     * Returns true if at least one step moved, false for an amount of zero or less. For example,
     * an amount of 5 with two rows below moves twice and returns true.
     */
    public boolean advanceSelection(int amount)
    {
        boolean changed = false;
        for (int i=0;i<amount && advanceSelection();i++)
        { // stops at the first failure
            changed = true;
        } // for
        return changed;
    } // advanceSelection

    /*
     * Moves the highlight down one item and extends or shrinks the
     * selection accordingly. Returns false if the highlight can't move.
     */
    public boolean advanceSelection()
    {
        // canExtendBelow only checks that a highlight exists; reaching the last row shows up later
        // as advanceHilite returning false.
        if (canExtendBelow() == false)
        {
            // Plays an audio cue through Meta before reporting that nothing moved.
            Meta.play(1879048202);
            return false;
        } // if

        // Starting a range: if the highlight is on row 4 with nothing selected, rows 4 and 5 are
        // selected, the anchor becomes row 4 and the direction 1.
        if (mSelections.size() == 0)
        {
            MenuItem item = getSelectedItem();
            if (advanceHilite(1) == true)
            {
                MenuItem selectedItem = getSelectedItem();
                addItemToSelection(item);
                addItemToSelection(selectedItem);
                mAnchor = item;
                mDirection = 1;
                return true;
            } else
                return false;
        } // if

        MenuItem item = getSelectedItem();
        boolean itemAboveSelected = false;
        int itemPosition = getValue();

        // Read before the highlight moves, to tell whether the old row sits inside a larger
        // selected block.
        if ((itemPosition > 0) && isSelected(getItem(itemPosition-1)) == true)
            itemAboveSelected = true;

        if (advanceHilite(1) == true)
        { // advance succeeded
            MenuItem shiftItem = getSelectedItem();

            if (mDirection > 0)
            { // still extending -- the new item follows the old item's state
                if (isSelected(item))
                { // if first item selected, make sure second is too
                    if (isSelected(shiftItem) == false)
                        addItemToSelection(shiftItem);
                } else
                { // else make sure second is unselected
                    if (isSelected(shiftItem) == true)
                        removeItemFromSelection(shiftItem);
                } // if

                // A range shrunk to one row is dropped entirely, so the view returns to
                // single-highlight behaviour.
                if (numSelections() == 1)
                {
                    mSelections.clear();
                    mAnchor = null;
                    mDirection = 0;
                } // if
                return true;
            } else if (mDirection < 0)
            { // shrinking -- reverse logic from above
                // A range built upward shrinks from its top as the highlight moves down. With rows
                // 3 to 5 selected and the highlight on 3, two steps leave {4, 5} and then {5},
                // which the check below clears.
                if (item == mAnchor)
                { // passed the anchor, start extending in this direction
                    if (isSelected(shiftItem) == false)
                        addItemToSelection(shiftItem);
                    mDirection = -mDirection;
                } else if (isSelected(item) == true && !itemAboveSelected)
                    removeItemFromSelection(item);

                if (numSelections() == 1)
                {
                    mSelections.clear();
                    mAnchor = null;
                    mDirection = 0;
                } // if
                return true;
            } // if

            // no direction yet: pick one from the items around the highlight

            if (isSelected(item) == true)
            {
                // Both rows selected: if the row above is selected too, the highlight is inside a
                // block, so the anchor becomes the top of that run and the range grows down.
                // Otherwise the old row is the block's top, so it is removed and the range shrinks
                // upward toward an anchor at the run's bottom.
                if (isSelected(shiftItem) == true)
                { // both selected -- direction depends on the item above
                    if (itemAboveSelected == true)
                    {
                        findAnchorAbove();
                        mDirection = 1;
                    } else
                    {
                        findAnchorBelow();
                        mDirection = -1;
                        removeItemFromSelection(item);
                    } // if
                } else
                { // extend to the new item
                    mDirection = 1;
                    addItemToSelection(shiftItem);
                    findAnchorAbove();
                } // if
            } else
            { // old item not selected
                // Neither row selected, so both are added, starting a downward range anchored at
                // the top of the resulting run.
                if (isSelected(shiftItem) == false)
                { // select both
                    mDirection = 1;
                    addItemToSelection(item);
                    addItemToSelection(shiftItem);
                    findAnchorAbove();
                } else
                { // shiftItem already selected -- add the old item
                    // The new row already belongs to a block, so adding the old row joins them,
                    // and findAnchorAbove finds the top of the merged run.
                    mDirection = 1;
                    addItemToSelection(item);
                    findAnchorAbove();
                } // if
            } // if

            if (numSelections() == 1)
            {
                mSelections.clear();
                mAnchor = null;
                mDirection = 0;
            } // if
            return true;
        } else return false;    // no extend
    } // advanceSelection

    public boolean reverseSelection(int amount)
    {
        boolean changed = false;
        for (int i=0;i<amount && reverseSelection();i++)
        { // stops at the first failure
            changed = true;
        } // for
        return changed;
    } // reverseSelection

    /*
     * Moves the highlight up one item and extends or shrinks the
     * selection accordingly. Returns false if the highlight can't move.
     */
    public boolean reverseSelection()
    {
        // canExtendAbove fails on row 0 as well as with no highlight, so stepping up from the
        // first row plays the cue.
        if (canExtendAbove() == false)
        {
            Meta.play(1879048202);
            return false;
        } // if

        if (mSelections.size() == 0)
        {
            MenuItem item = getSelectedItem();
            if (reverseHilite(1) == true)
            {   
                MenuItem selectedItem = getSelectedItem();
                addItemToSelection(item);
                addItemToSelection(selectedItem);
                mAnchor = item;
                mDirection = -1;
                return true;
            } else
                return false;
        } // if

        MenuItem item = getSelectedItem();
        boolean itemBelowSelected = false;
        int itemPosition = getValue();
        // Mirror of the above-row check in advanceSelection, bounded by the item count so row
        // position + 1 is never read past the end.
        if (((itemPosition + 1) < itemCount()) &&
            isSelected(getItem(itemPosition+1)) == true)
        {
            itemBelowSelected = true;
        } // if

        if (reverseHilite(1) == true)
        { // reverse succeeded
            MenuItem shiftItem = getSelectedItem();

            // From here on the method mirrors advanceSelection with up and down swapped: -1 keeps
            // extending, 1 shrinks from the bottom, and the anchor flips direction once the
            // highlight leaves it.
            if (mDirection < 0)
            { // still extending -- the new item follows the old item's state
                if (isSelected(item) == true)
                { // if first item selected, make sure second is too
                    if (isSelected(shiftItem) == false)
                        addItemToSelection(shiftItem);
                } else
                { // else make sure second is unselected
                    if (isSelected(shiftItem) == true)
                        removeItemFromSelection(shiftItem);
                } // if

                if (numSelections() == 1)
                {
                    mSelections.clear();
                    mAnchor = null;
                    mDirection = 0;
                } // if
                return true;
            } else if (mDirection > 0)
            { // shrinking -- reverse logic from above
                if (item == mAnchor)
                { // passed the anchor, start extending in this direction
                    if (isSelected(shiftItem) == false)
                        addItemToSelection(shiftItem);
                    mDirection = -mDirection;
                } else if (isSelected(item) == true && !itemBelowSelected)
                    removeItemFromSelection(item);

                if (numSelections() == 1)
                {
                    mSelections.clear();
                    mAnchor = null;
                    mDirection = 0;
                } // if
                return true;
            } // if

            // No direction yet: the same cases as in advanceSelection, with the row below taking
            // the place of the row above.
            if (isSelected(item) == true)
            {
                if (isSelected(shiftItem) == true)
                { // both selected -- direction depends on the item below
                    if (itemBelowSelected == true)
                    {
                        findAnchorBelow();
                        mDirection = -1;
                    } else
                    {
                        findAnchorAbove();
                        mDirection = 1;
                        removeItemFromSelection(item);
                    } // if
                } else
                { // extend to the new item
                    mDirection = -1;
                    addItemToSelection(shiftItem);
                    findAnchorBelow();
                } // if
            } else
            { // old item not selected
                if (isSelected(shiftItem) == false)
                { // select both
                    mDirection = -1;
                    addItemToSelection(item);
                    addItemToSelection(shiftItem);
                    findAnchorBelow();
                } else
                { // shiftItem already selected -- add the old item
                    mDirection = -1;
                    addItemToSelection(item);
                    findAnchorBelow();
                } // if
            } // if

            if (numSelections() == 1)
            {
                mSelections.clear();
                mAnchor = null;
                mDirection = 0;
            } // if
            return true;
        } else return false;    // no extend
    } // reverseSelection

    /*
     * Extends the selection down by a page, leaving CONTEXT_LINES of
     * context at the bottom of the visible area.
     */
    public boolean selectPageDown(int amount)
    {
        // Each pass extends by one page, and the result is true if any pass moved.
        boolean result = false;
        int numEntries = itemCount();

        for (int i=0;i<amount;i++)
        {
            int itemPosition = getValue();
            int firstVisibleEntry = getFirstVisibleEntry();

            if ((firstVisibleEntry + mNumDisplayLines) >= numEntries)
            { // end of list exists in this page
                // The last row is on this page, so the step count is set to reach it; once the end
                // is hit, advanceSelection stops at the first failed step.
                result = advanceSelection(numEntries - itemPosition) || result;
            } else if ((itemPosition - firstVisibleEntry) >=
                ((mNumDisplayLines - CONTEXT_LINES) - 1))
            { // already near the bottom of the page, move a whole page
                result = advanceSelection(mNumDisplayLines) || result;
            } else
            { // move to the bottom of the page, less the context lines
                // With 10 display lines, first visible row 20 and the highlight on 23, this takes
                // 10 - 2 - 1 - 3 = 4 steps to row 27. That leaves rows 28 and 29 below as context;
                // from 27 the next call moves a full page.
                result = advanceSelection(mNumDisplayLines - CONTEXT_LINES - 1 -
                    (itemPosition - firstVisibleEntry)) || result;
            } // if
        } // for

        return result;
    } // selectPageDown

    /*
     * Extends the selection up by a page, leaving CONTEXT_LINES of
     * context at the top of the visible area.
     */
    public boolean selectPageUp(int amount)
    {
        boolean result = false;
        for (int i=0;i<amount;i++)
        {
            int itemPosition = getValue();
            int firstVisibleEntry = getFirstVisibleEntry();

            if (firstVisibleEntry == 0)
            {
                // On the first page, step up to row 0.
                result = reverseSelection(itemPosition) || result;
            } else if (itemPosition - firstVisibleEntry <= CONTEXT_LINES)
            { // already near the top of the page, move a whole page
                result = reverseSelection(mNumDisplayLines) || result;
            } else
            { // move to the top of the page, less the context lines
                // With first visible row 20 and the highlight on 27, this takes 27 - 20 - 2 = 5
                // steps to row 22, leaving rows 20 and 21 above it.
                result = reverseSelection(itemPosition - firstVisibleEntry -CONTEXT_LINES) || result;
            } // if
        } // for
        return result;
    } // selectPageUp

    /**
     * Walks down from the highlight while rows are selected, leaving mAnchor on the last selected
     * row of that run. If the highlighted row is not selected, mAnchor is left unchanged.
     */
    private void findAnchorBelow()
    {
        int endPosition = itemCount();
        int itemPosition = getValue();

        while (itemPosition < endPosition)
        {
            MenuItem candidateItem = getItem(itemPosition++);

            if (isSelected(candidateItem) == true)
                mAnchor = candidateItem;
            else
                return;
        } // while
    } // findAnchorBelow

    /**
     * Walks up from the highlight while rows are selected, leaving mAnchor on the first selected
     * row of that run; an unselected highlight leaves mAnchor unchanged.
     */
    private void findAnchorAbove()
    {
        int itemPosition = getValue();

        while (itemPosition >= 0)
        {
            MenuItem candidateItem = getItem(itemPosition--);

            if (isSelected(candidateItem) == true)
                mAnchor = candidateItem;
            else
                return;
        } // while
    } // findAnchorAbove


    /**
     * Adds every row from the highlight to the end, keeping earlier selections, then highlights
     * the last row; the anchor and direction are not touched.
     */
    public boolean selectToEnd()
    {
        if (canExtendBelow() == false)
        {
            Meta.play(1879048202);
            return false;
        } // if

        int endPosition = itemCount();
        int itemPosition = getValue();
        MenuItem candidateItem;

        for (int index=itemPosition;index<endPosition;index++)
        {
            candidateItem = getItem(index);
            if (isSelected(candidateItem) == false)
                addItemToSelection(candidateItem);
        } // for

        setSelection(endPosition-1);

        return true;
    } // selectToEnd

    /**
     * Adds rows 0 through the highlight, keeping earlier selections, then highlights row 0.
     */
    public boolean selectToStart()
    {
        if (canExtendAbove() == false)
        {
            Meta.play(1879048202);
            return false;
        } // if

        int itemPosition = getValue();
        MenuItem candidateItem;

        for (int index=0;index<=itemPosition;index++)
        {
            candidateItem = getItem(index);
            if (isSelected(candidateItem) == false)
                addItemToSelection(candidateItem);
        } // for
        setSelection(0);

        return true;
    } // selectToStart

    public boolean canExtendBelow()
    {
        if (getSelectedItem() == null)
            return false;
        return true;
    } // canExtendBelow

    public boolean canExtendAbove()
    {
        if (getSelectedItem() == null)
            return false;
        if (getValue() == 0)
            return false;
        return true;
    } //canExtendAbove

    /**
     * Uses the identity comparator, so a different object equal to a selected one is not reported
     * as selected.
     */
    public boolean isSelected(Object data)
    {
        return mSelections.contains(data);
    } // isSelected

    public int numSelections()
    {
        return mSelections.size();
    } // numSelections

    /**
     * With an empty set this returns a one-element list holding the highlighted item. Otherwise it
     * returns a new list in the set's identity-hash order, not the list's row order.
     */
    public List getSelections()
    {
        List list;
        MenuItem item;

        if (mSelections.size() == 0)
        {
            list = new ArrayList(1);
            item = getSelectedItem();
            list.add(item);
        } else
        {
            list = new ArrayList(mSelections.size());
            list.addAll(mSelections);
        } // if

        return list;
    } // getSelections

    /**
     * Each change repaints the whole view; adding an item already in the set leaves the set
     * unchanged.
     */
    public void removeItemFromSelection(Object data)
    {
        mSelections.remove(data);
        invalidate();
    } // removeItemFromSelection

    public void addItemToSelection(Object data)
    {
        mSelections.add(data);
        invalidate();
    } // addItemToSelection
} // MultiListView
