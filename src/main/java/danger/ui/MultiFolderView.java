/*
 * Adds multi-item selection to FolderView: rows in the current folder can be gathered into a
 * selection set while the hilite, the single current row, moves as before. Key and widget events
 * with modifier 1 active go to toggleSelection, advanceSelection, reverseSelection and the page
 * and to-end/to-start methods. These grow or shrink the set around an anchor item and a direction
 * field. Events without modifier 1 reset the anchor and direction and may empty the set. The set
 * is a Vector kept sorted by identity hash so that lookups can use binary search. The draw methods
 * paint selected rows on a rounded backdrop, and setSelection keeps the hilite in the current
 * folder while the set is non-empty.
 */
package danger.ui;

import danger.app.Event;
import danger.audio.Meta;
import danger.system.Preferences;
import danger.util.Collections;
import danger.util.Folder;

import java.util.Comparator;
import java.util.Vector;

public class MultiFolderView extends FolderView
{
    /**
     * With an empty set the row is drawn as in single-selection mode, passing isHighlighted as
     * both the selected and the highlighted flag. Otherwise the row is cleared to the background,
     * filled if it is in the set, outlined if it is the hilite, and then its text is drawn.
     */
    protected void drawItemLine(Pen pen, Object item, Rect rect, boolean isHighlighted, Object prevItem, Object nextItem) {
        if (mSelections.size() == 0) {
            pen.setColor(mStyle.getLabelColor(true, isHighlighted && isFocused()));
            drawItemLine(pen, item, rect, isHighlighted, isHighlighted, prevItem, nextItem);
        } else {
            boolean isSelected = isSelected(item);
            boolean prevSelected = isSelected(prevItem);
            boolean nextSelected = isSelected(nextItem);
            pen.setColor(mStyle.getBackgroundColor(false));
            pen.fillRect(rect);
            if (isSelected) {
                pen.setColor(mStyle.getColor(Style.DISABLED_TEXT_COLOR));
                // When a neighbour is also selected, the fill is stretched 3 px past the shared
                // edge while clipped to the row. The rounded corners on that side then fall
                // outside the clip, so adjacent selected rows join into one block. Example: top 20
                // and bottom 40 with prevSelected gives top 17, and the clip hides the corner
                // above 20.
                if (prevSelected || nextSelected) {
                    // push/pop saves the pen state so that the temporary clip does not limit the
                    // text drawn next.
                    pen.push();
                    pen.setClip(rect.left, rect.top, rect.right, rect.bottom);
                    if (prevSelected) rect.top -= 3;
                    if (nextSelected) rect.bottom += 3;
                    pen.fillRoundRect(rect, 3, 3);
                    // The caller's rect is restored because the same object is passed on to draw
                    // the text below.
                    if (prevSelected) rect.top += 3;
                    if (nextSelected) rect.bottom -= 3;
                    pen.pop();
                } else {
                    pen.fillRoundRect(rect, 3, 3);
                }
            }
            if (isHighlighted)
                drawHighlight(pen, rect);
            // In multi-selection mode the label colour follows membership in the set rather than
            // the hilite.
            pen.setColor(mStyle.getLabelColor(true, isSelected && isFocused()));
            drawItemLine(pen, item, rect, isSelected, isHighlighted, prevItem,
                         nextItem);
        }
    }

    /**
     * Forwarding hook with both flags: it drops isHighlighted and passes isSelected as the base
     * class's selected flag.
     */
    protected void drawItemLine(Pen pen, Object item, Rect rect, boolean isSelected, boolean isHighlighted, Object prevItem, Object nextItem) {
        super.drawItemLine(pen, item, rect, isSelected, prevItem, nextItem);
    }

    /**
     * Folder rows get one rounded fill, selection colour or background, with no joining to
     * neighbours. The selection methods refuse to start from a folder row.
     */
    protected void drawFolderLine(Pen pen, Object item, Rect rect, boolean isHighlighted, Object prevItem, Object nextItem) {
        if (mSelections.size() == 0) {
            pen.setColor(mStyle.getLabelColor(true, isHighlighted && isFocused()));
            drawFolderLine(pen, item, rect, isHighlighted, isHighlighted, prevItem, nextItem);
        } else {
            boolean isSelected = isSelected(item);
            if (isSelected)
                pen.setColor(mStyle.getColor(Style.DISABLED_TEXT_COLOR));
            else
                pen.setColor(mStyle.getBackgroundColor(false));
            pen.fillRoundRect(rect, 3, 3);
            if (isHighlighted)
                drawHighlight(pen, rect);
            pen.setColor(mStyle.getLabelColor(true, isSelected && isFocused()));
            drawFolderLine(pen, item, rect, isSelected, isHighlighted, prevItem, nextItem);
        }
    }

    protected void drawFolderLine(Pen pen, Object item, Rect rect, boolean isSelected, boolean isHighlighted, Object prevItem, Object nextItem) {
        super.drawFolderLine(pen, item, rect, isSelected, prevItem, nextItem);
    }

    /**
     * Draws a 2 px rounded outline. right - 1 and bottom - 1 keep the stroke inside rect, and the
     * pen is reset to size 1 so that later drawing is not thickened.
     */
    protected void drawHighlight(Pen pen, Rect rect)
    {
        pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
        pen.setSize(2, 2);
        pen.drawRoundRect(rect.left, rect.top, rect.right - 1, rect.bottom - 1,
                          3, 3);
        pen.setSize(1, 1);
    }

    /**
     * With modifier 1 held and no click sequence running, navigation keys extend the selection,
     * and modifier 2 jumps straight to the folder's end or start. Other keys, or events without
     * modifier 1, reset the anchor and direction and pass to FolderView.
     */
    public boolean eventWidgetDown(int key, Event event)
    {
        if (event.modifierIsActive(1) && !mClicking) {
            switch (key) {
            case -32:
                {
                    // The sign of the vertical count gives the direction and its size the number
                    // of rows. For example, 3 advances three rows and -2 reverses two. A count of
                    // 0 breaks out of the switch into the reset code below.
                    byte verticalCount = event.getVerticalCount();
                    if (verticalCount > 0) {
                        if (event.modifierIsActive(2))
                            selectToEnd();
                        else
                            advanceSelection(verticalCount);
                        return true;
                    } else if (verticalCount < 0) {
                        if (event.modifierIsActive(2))
                            selectToStart();
                        else
                            reverseSelection(-verticalCount);
                        return true;
                    }
                    break;
                }
            // Key -10 is reported unhandled and is not forwarded to FolderView.
            case -10:
                return false;
            case -12:
                if (event.modifierIsActive(2))
                    return selectToEnd();
                else
                    return selectPageDown(1);
            case -8:
                // Jumps to the end when the preference says the d-pad does not match the trackball
                // and modifier 64 is off, or when modifier 2 is on. Otherwise it moves one row.
                if ((!Preferences.getDpadMatchesTrackball() &&
                     !event.modifierIsActive(64))
                    || event.modifierIsActive(2))
                    return selectToEnd();
                else
                    return advanceSelection();
            case -6:
                if ((!Preferences.getDpadMatchesTrackball() &&
                     !event.modifierIsActive(64))
                    || event.modifierIsActive(2))
                    return selectToStart();
                else
                    return reverseSelection();
            case -1:
                if (event.modifierIsActive(2))
                    return selectToEnd();
                else
                    return advanceSelection();
            default:
                mAnchor = null;
                mDirection = 0;
                if (event.modifierIsActive(1) == false) {
                    mClicking = false;
                }
                return super.eventWidgetDown(key, event);
            }
        }
        mAnchor = null;
        mDirection = 0;
        if (event.modifierIsActive(1) == false) {
            mClicking = false;
        }
        return super.eventWidgetDown(key, event);
    }

    /**
     * A release of key -2 with modifier 1 toggles the hilited row and sets mClicking. This blocks
     * the extend branches here and in eventWidgetDown until an event arrives without modifier 1 or
     * a raw key 88/90 is released. Keys -1 and -11 extend upward on release.
     */
    public boolean eventWidgetUp(int key, Event event)
    {
        if (event.modifierIsActive(1) && key == -2)
        {
            mClicking = true;
            return toggleSelection();
        }
        else if (event.modifierIsActive(1) && !mClicking)
        {
            if (key == -10)
                return false;
            else if (key == -1)
            {
                if (event.modifierIsActive(2))
                    return selectToStart();
                else
                    return reverseSelection();
            }
            else if (key == -11)
            {
                if (event.modifierIsActive(2))
                    return selectToStart();
                else
                    return selectPageUp(1);
            }
        }
        else if (!event.modifierIsActive(1))
        {
            mAnchor = null;
            mDirection = 0;
            // Without modifier 1, releasing key -2, -3 or -20 while items are selected discards
            // the whole set and consumes the event, so FolderView never sees that release.
            if ((key == -2 || key == -3 ||
                 key == -20)
                && this.numSelections() > 0)
            {
                mSelections = new Vector();
                this.invalidate();
                return true;
            }   
        }
        mAnchor = null;
        mDirection = 0;
        if (event.modifierIsActive(1) == false) {
            mClicking = false;
        }
        return super.eventWidgetUp(key, event);
    }

    /**
     * Return with modifier 1 toggles the hilited row just as key -2 does. Return without it
     * empties a non-empty set and consumes the key.
     */
    public boolean eventKeyUp(char key, Event event)
    {
        if (event.modifierIsActive(1))
        {
            if (key == '\r')
            {
                mClicking = true;
                return toggleSelection();
            }
        }
        else
        {
            mAnchor = null;
            mDirection = 0;
            mClicking = false;
            if (key == '\r' && this.numSelections() > 0)
            {
                mSelections = new Vector();
                this.invalidate();
                return true;
            }   
        }
        mAnchor = null;
        mDirection = 0;
        mClicking = false;
        return super.eventKeyUp(key, event);
    }

    /**
     * Returns true even when selectToStart or selectToEnd refuses, so these shortcuts never reach
     * FolderView while modifier 1 is held.
     */
    public boolean eventShortcut(char key, Event event) 
    {
        if (event.modifierIsActive(1)) {
            if (key == '\023') {
                this.selectToStart();
                return true;
            } else if (key == '\024') {
                this.selectToEnd();
                return true;
            }
        }
        return super.eventShortcut(key, event);
    }
    
    /**
     * Raw keys 88 and 90 end a click sequence and reset the anchor, but the event still passes on
     * to FolderView.
     */
    public boolean eventRawKeyUp(int keyCode, Event event)
    {
        if (keyCode == 88 ||
            keyCode == 90)
        {
            mAnchor = null;
            mDirection = 0;
            mClicking = false;
        }
        return super.eventRawKeyUp(keyCode, event);
    }
    
    /**
     * Folder rows cannot be toggled and get a Meta.play call instead. Clearing the anchor and
     * direction makes the next extend take the first-time branch, which rebuilds them from the
     * contiguous run around the hilite.
     */
    public boolean toggleSelection()
    {
        // Folder rows can't be part of the multi-selection.
        Object selectedItem = this.getSelection();
        if (selectedItem instanceof Folder) {
            Meta.play(1879048194);
            return false;
        }
        else if (this.isSelected(selectedItem))
            removeItemFromSelection(selectedItem);
        else
            addItemToSelection(selectedItem);
        mAnchor = null;
        mDirection = 0;
        invalidate();
        return true;
    }

    /**
     * Steps one row at a time and stops at the first failed step. It returns true if at least one
     * step moved, and false for amt <= 0.
     */
    public boolean advanceSelection(int amt)
    {
        boolean b = false;
        for (int i=0; i<amt && advanceSelection(); ++i)
            b = true;
        return b;
    }
    
    // Moves the hilite down one row, growing or shrinking the selection
    // relative to the anchor; once only one item remains selected, the
    // selection sequence ends.
    public boolean advanceSelection()
    {
        if (getSelection() instanceof Folder) {
            Meta.play(1879048194);
            return false;
        }
        if (!canExtendBelow()) {
            Meta.play(1879048202);
            return false;
        }
        // With no set yet, a range is started: the starting row and the row moved to are both
        // added, the start becomes the anchor, and direction 1 marks the anchor as the top end.
        if (mSelections.size() == 0) {
            final Object s0 = getSelection();
            if (advanceHilite(1)) {
                final Object s1 = getSelection();
                addItemToSelection(s0);
                addItemToSelection(s1);
                mAnchor = s0;
                mDirection = 1;
                return true;
            } else {
                return false;
            }
        }
        final Object s0 = getSelection();
        // Computed before the hilite moves, so it checks the row above the starting row. A
        // selected row there means leaving s0 would split a selected run.
        boolean above_is_selected = false;
        int folderIdx = getCurrentFolderIndex();
        Folder folder = getFolder(folderIdx);
        int idx = getCurrentItemIndex();
        if (idx > 0 && isSelected(folder.getItem(idx-1))) {
            above_is_selected = true;
        }
        if (advanceHilite(1)) {
            final Object s1 = getSelection();
            // Direction 1 means the anchor is above, so moving down from a selected row grows the
            // run by s1.
            if (mDirection > 0) {
                // we're going down, and counting upwards
                if (isSelected(s0)) {
                    if (!isSelected(s1))
                        addItemToSelection(s1);
                } else {
                    if (isSelected(s1))
                        removeItemFromSelection(s1);
                }
                // One item left means the range has collapsed onto a single row. That row is
                // dropped too, so the set empties and drawing goes back to single-selection mode.
                if (numSelections() == 1) {
                    // that means we unselected the anchor
                    removeItemFromSelection(mSelections.elementAt(0));
                    mDirection = 0;
                    mAnchor = null;
                }
                return true;
            } else if (mDirection < 0) {
                // we're going down, and counting downwards
                if (s0 == mAnchor) {
                    if (!isSelected(s1))
                        addItemToSelection(s1);
                    mDirection = -mDirection;
                } else {
                    if (isSelected(s0) && !above_is_selected)
                        removeItemFromSelection(s0);
                }
                if (numSelections() == 1) {
                    removeItemFromSelection(mSelections.elementAt(0));
                    mDirection = 0;
                    mAnchor = null;
                }
                return true;
            } else {
                // we're going down for the first time
                if (isSelected(s0)) {
                    if (isSelected(s1)) {
                        if (above_is_selected) {
                            findAnchorAbove();
                            mDirection = 1;
                        } else {
                            findAnchorBelow();
                            mDirection = -1;
                            removeItemFromSelection(s0);
                        }
                    } else {
                        mDirection = 1;
                        addItemToSelection(s1);
                        findAnchorAbove();
                    }
                } else {
                    if (isSelected(s1)) {
                        mDirection = 1;
                        addItemToSelection(s0);
                        findAnchorAbove();
                    } else {
                        mDirection = 1;
                        addItemToSelection(s0);
                        addItemToSelection(s1);
                        findAnchorAbove();
                    }
                }
                if (numSelections() == 1) {
                    // that means we unselected the anchor
                    removeItemFromSelection(mSelections.elementAt(0));
                    mDirection = 0;
                    mAnchor = null;
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Mirror of advanceSelection(int) for upward steps.
     */
    public boolean reverseSelection(int amt)
    {
        boolean b = false;
        for (int i=0; i<amt && reverseSelection(); ++i)
            b = true;
        return b;
    }
    
    /**
     * Mirror of advanceSelection() with up and down swapped: direction -1 grows upward from an
     * anchor below, and direction 1 shrinks from the bottom.
     */
    public boolean reverseSelection()
    {
        if (getSelection() instanceof Folder) {
            Meta.play(1879048194);
            return false;
        }
        if (!canExtendAbove()) {
            Meta.play(1879048202);
            return false;
        }
        if (mSelections.size() == 0) {
            final Object s0 = getSelection();
            if (reverseHilite(1)) {
                final Object s1 = getSelection();
                addItemToSelection(s0);
                addItemToSelection(s1);
                mAnchor = s0;
                mDirection = -1;
                return true;
            } else {
                return false;
            }
        }
        final Object s0 = getSelection();
        boolean below_is_selected = false;
        int folderIdx = getCurrentFolderIndex();
        Folder folder = getFolder(folderIdx);
        int idx = getCurrentItemIndex();
        // The index bound check keeps getItem from reading past the folder's last row when the
        // hilite is on it.
        if (idx+1 < folder.size() && isSelected(folder.getItem(idx+1))) {
            below_is_selected = true;
        }
        if (reverseHilite(1)) {
            final Object s1 = getSelection();
            if (mDirection < 0) {
                // we're going up, and counting downwards
                if (isSelected(s0)) {
                    if (!isSelected(s1))
                        addItemToSelection(s1);
                } else {
                    if (isSelected(s1))
                        removeItemFromSelection(s1);
                }
                if (numSelections() == 1) {
                    // that means we unselected the anchor
                    removeItemFromSelection(mSelections.elementAt(0));
                    mDirection = 0;
                    mAnchor = null;
                }
                return true;
            } else if (mDirection > 0) {
                // we're going up, and counting upwards
                if (s0 == mAnchor) {
                    if (!isSelected(s1))
                        addItemToSelection(s1);
                    mDirection = -mDirection;
                } else {
                    if (isSelected(s0) && !below_is_selected)
                        removeItemFromSelection(s0);
                }
                if (numSelections() == 1) {
                    removeItemFromSelection(mSelections.elementAt(0));
                    mDirection = 0;
                    mAnchor = null;
                }
                return true;
            } else {
                // we're going up for the first time
                if (isSelected(s0)) {
                    if (isSelected(s1)) {
                        if (below_is_selected) {
                            findAnchorBelow();
                            mDirection = -1;
                        } else {
                            findAnchorAbove();
                            mDirection = 1;
                            removeItemFromSelection(s0);
                        }
                    } else {
                        mDirection = -1;
                        addItemToSelection(s1);
                        findAnchorBelow();
                    }
                } else {
                    if (isSelected(s1)) {
                        mDirection = -1;
                        addItemToSelection(s0);
                        findAnchorBelow();
                    } else {
                        mDirection = -1;
                        addItemToSelection(s0);
                        addItemToSelection(s1);
                        findAnchorBelow();
                    }
                }
                if (numSelections() == 1) {
                    // that means we unselected the anchor
                    removeItemFromSelection(mSelections.elementAt(0));
                    mDirection = 0;
                    mAnchor = null;
                }
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Each pass moves the hilite to the third-from-last line of the page, or a full page if it is
     * already there or beyond. Example: 10 display lines with first entry 20 and hilite 23 (offset
     * 3) advances 7 - 3 = 4 rows to offset 7. On the last page it advances numVisible - oldSel,
     * and canExtendBelow stops it at the folder's end.
     */
    public boolean selectPageDown(int amt)
    {
        boolean b = false;
        int numVisible = getVisibleItemCount();
        for (int a=0; a<amt; a++) {
            int oldSel = this.selectionIndex();
            int oldFirst = getFirstEntry(numVisible);
            if (oldFirst+mNumDisplayLines >= numVisible) {
                // If we're at the last possible page, select
                // to the end of the list.
                int dist = numVisible - oldSel;
                if (advanceSelection(dist)) b = true;
            } else if ((oldSel-oldFirst) >= mNumDisplayLines-2-1) {
                // The selection is already on the next page.
                if (advanceSelection(mNumDisplayLines)) b = true;
            } else {
                // Advance to the next page.
                int advance = (mNumDisplayLines-2-1)-(oldSel-oldFirst);
                if (advanceSelection(advance)) b = true;
            }
        }
        return b;
    }

    /**
     * Each pass moves the hilite back to offset 2 on the page, or a full page if it is already
     * there. Example: first entry 20 and hilite 26 reverses 26 - 20 - 2 = 4 rows to 22. When the
     * list top is showing it reverses oldSel rows to reach row 0.
     */
    public boolean selectPageUp(int amt)
    {
        boolean b = false;
        int numVisible = getVisibleItemCount();
        for (int a=0; a<amt; ++a) {
            int oldSel = this.selectionIndex();
            int oldFirst = getFirstEntry(numVisible);
            if (oldFirst == 0) {
                // If we're at the top of the list, select to the
                // start of the list.
                if (reverseSelection(oldSel)) b = true;
            } else if ((oldSel-oldFirst) <= 2) {
                // The selection is already on the previous
                // page.
                if (reverseSelection(mNumDisplayLines)) b = true;
            } else {
                // Reverse to the previous page.
                if (reverseSelection(oldSel-oldFirst-2)) b = true;
            }
        }
        return b;
    }

    /**
     * Walks down from the hilite while rows are selected, leaving mAnchor on the last selected row
     * of the run. If the hilite row itself is unselected, mAnchor is left unchanged.
     */
    private void findAnchorBelow()
    {
        Folder f = getFolder(getCurrentFolderIndex());
        int size = f.size();
        for (int idx=getCurrentItemIndex(); idx<size; ++idx) {
            Object o = f.getItem(idx);
            if (!isSelected(o)) return;
            mAnchor = o;
        }
    }

    /**
     * Upward counterpart of findAnchorBelow: mAnchor ends on the top row of the selected run that
     * contains the hilite.
     */
    private void findAnchorAbove()
    {
        Folder f = getFolder(getCurrentFolderIndex());
        for (int idx=getCurrentItemIndex(); idx>=0; --idx) {
            Object o = f.getItem(idx);
            if (!isSelected(o)) return;
            mAnchor = o;
        }
    }
    
    /**
     * Adds every unselected row from the hilite to the folder's last row, then moves the hilite
     * there. The anchor and direction are left as they were.
     */
    public boolean selectToEnd()
    {
        if (getSelection() instanceof Folder) {
            Meta.play(1879048194);
            return false;
        }
        if (!canExtendBelow()) {
            Meta.play(1879048202);
            return false;
        }

        Folder folder = getFolder(getCurrentFolderIndex());
        for (int idx=getCurrentItemIndex(); idx < folder.size(); ++idx)
        {
            Object item = folder.getItem(idx);
            // Already-present items are skipped because addItemToSelection expects an absent item.
            // For a present one the search result is non-negative and ~index would be negative.
            if (isSelected(item)) continue;
            addItemToSelection(item);
        }
        setSelection(getCurrentFolderIndex(), folder.size() - 1);
        return true;
    }

    /**
     * Adds every unselected row from row 0 through the hilite, then moves the hilite to row 0.
     */
    public boolean selectToStart()
    {
        if (getSelection() instanceof Folder) {
            Meta.play(1879048194);
            return false;
        }
        if (!canExtendAbove()) {
            Meta.play(1879048202);
            return false;
        }

        Folder folder = getFolder(getCurrentFolderIndex());
        for (int i=0; i <= getCurrentItemIndex(); ++i)
        {
            Object item = folder.getItem(i);
            if (isSelected(item)) continue;
            addItemToSelection(item);
        }
        setSelection(getCurrentFolderIndex(), 0);
        return true;
    }

    /**
     * False for no hilite, a folder row, or the folder's last row, so downward extension never
     * leaves the current folder.
     */
    public boolean canExtendBelow()
    {
        Object sel = getSelection();
        if (sel == null || sel instanceof Folder) return false;
        if (getCurrentItemIndex() == getFolder(getCurrentFolderIndex()).size()-1) {
            return false;
        }
        return true;
    }

    /**
     * False for no hilite, a folder row, or row 0 of the folder.
     */
    public boolean canExtendAbove()
    {
        Object sel = getSelection();
        if (sel == null || sel instanceof Folder) return false;
        if (getCurrentItemIndex() == 0) return false;
        return true;
    }

    /**
     * Membership is found by binary search with the identity-hash comparator, so it goes by object
     * identity rather than equals.
     */
    public boolean isSelected(Object item)
    {
        if (Collections.binarySearch(mSelections, item, mComparator) >= 0)
            return true;
        return false;
    }

    public int numSelections()
    {
        return mSelections.size();
    }

    /**
     * Always returns a new Vector that callers may change freely. With no set, it holds just the
     * hilited item, so callers get the current choice in either mode.
     */
    public Vector getSelections()
    {
        if (mSelections.size() == 0) {
            Vector ret = new Vector(1);
            ret.addElement(this.getSelection());
            return ret;
        }
        int size = mSelections.size();
        Vector ret = new Vector(size);
        for (int x = 0; x < size; x++)
            ret.addElement(mSelections.elementAt(x));
        return ret;
    }

    /**
     * Does nothing, and skips the repaint, when the item is not in the set.
     */
    public void removeItemFromSelection(Object item)
    {
        int index = Collections.binarySearch(mSelections, item, mComparator);
        if (index >= 0) {
            mSelections.removeElementAt(index);
            invalidate();
        }
    }

    /**
     * The code treats a negative search result as the complement of the insertion point, which
     * keeps the Vector sorted. Example: with hashes [10, 30], an item hashing to 20 yields -2, and
     * ~(-2) = 1 inserts it between them.
     */
    public void addItemToSelection(Object item)
    {
        int index = Collections.binarySearch(mSelections, item, mComparator);
        mSelections.insertElementAt(item, ~index);
        invalidate();
    }

    /**
     * Set the active selection in the list.  While items are selected,
     * the hilite is kept within the current folder; an alert sounds if
     * it cannot move.
     * 
     * @param f The index of the desired folder.
     * @param i The index of the desired item.
     */
    public void setSelection(int f, int i)
    {
        // Outside multi-selection mode, and for moves within the current folder, the base
        // behaviour is kept.
        if (this.numSelections() == 0) {
            super.setSelection(f, i);
            return;
        }
        int currentFolder = getCurrentFolderIndex();
        int currentItem = getCurrentItemIndex();

        if (f == currentFolder) {
            super.setSelection(f, i);
            return;
        }

        // A request for another folder is clamped to the current one: item -1 when the target
        // folder is earlier, the last item when it is later. If the hilite ends up where it was,
        // Meta.play is called.
        if (f < currentFolder)
            super.setSelection(currentFolder, -1);
        else
            super.setSelection(currentFolder,
                               getFolder(currentFolder).size() - 1);
        if (currentFolder == getCurrentFolderIndex() &&
            currentItem == getCurrentItemIndex())
        {
            Meta.play(1879048202);
        }
    }

    /**
     * Sorted by identity hash; empty means single-selection mode.
     */
    private Vector mSelections = new Vector();
    private Comparator mComparator = new MultiFolderItemComparator();
    /**
     * The fixed end of the range being extended. mDirection is 1 when the anchor is above the
     * hilite, -1 when it is below, and 0 when it must be rebuilt.
     */
    private Object mAnchor = null;
    private int mDirection = 0;
    /**
     * Set by a toggle while modifier 1 is held. While true, modifier-1 navigation does not extend
     * the selection.
     */
    private boolean mClicking = false;

    /**
     * Orders items by System.identityHashCode, the order mSelections is kept in and searched by.
     */
    private class MultiFolderItemComparator
        implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            return System.identityHashCode(o1) - System.identityHashCode(o2);
        }
    }

}
