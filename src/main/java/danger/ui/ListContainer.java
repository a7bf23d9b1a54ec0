package danger.ui;

import danger.app.Event;
import danger.app.Listener;

/**
 * A ListContainer is a container that simplifies simple list layout.
 * It arranges the items vertically.
 * <p>
 * If auto-resize is on, the ListContainer resizes itself to fit its
 * children whenever children are added, removed or reflowed.
 */

public class ListContainer extends ScrollView {
/**
 * Class constructor without autoResize
 */
    public ListContainer() {
        // Defaults to spacing 1 without auto-resize.
        this(1, false);
    }

/**
 * @param vspace Amount to space subsequent items by.
 * @param autoResize whether to resize to fit the children
 */
    public ListContainer(int vspace, boolean autoResize) {
        mSpacing = vspace;
        mAutoResize = autoResize;
        setScrollFocusMargin(30);
    }

/**
 * Add a child to vertical layout. Child width is enforced to the container width.
 * For more control, use addChild(View, boolean).
 * @see #addChild(View, boolean)
 */
    public void addChild(View child) {
        addChild(child, false);
    }

/**
 * Add a child to vertical layout, with an option of not enforcing the column width
 * onto the child. The width that is returned from a call to child.getWidth() is
 * used as the width of the child.
 */
    public void addChild(View child, boolean useChildsWidth) {
        // Fetched before adding, so the new child is placed under the previous bottom child.
        View last = getBottomChild();

        if (!useChildsWidth) {
            // The width is copied once, at add time.
            child.setWidth(getWidth());
        }

        if (last != null) {
            Layout.positionBelow(child, last, 0, mSpacing);
        } else {
            child.setPosition(0, 0);
        }

        super.addChild(child);

        // While the list has focus, each newly added child takes it.
        if (isFocused()) {
            setFocusedChild(child);
        }

        if (mAutoResize) {
            // resize here
            autoResize();
        }
    }

/**
 * Remove a child.
 * @see danger.ui.View#removeChild
 * @see ListContainer#removeItemAt
 */
    public void removeChild(View child) {
        if (child == null) {
            return;
        }

        // find the child just before the one being removed
        View prev = null;
        // Walks the sibling chain for the predecessor. prev stays null when the child is first.
        View cur = mChild;

        while (cur != null) {
            View next = cur.mNext;
            if (next == child) {
                prev = cur;
                break;
            }
            cur = next;
        }

        // Read while the child is still in the list. A 20-high child with spacing 1 moves the rest
        // up by 21.
        int fudge = child.getHeight() + mSpacing;
        View shiftHint = child.mNext;

        super.removeChild(child);

        // move the remaining views up to take the place of the
        // one that was removed
        reflowChildren(prev, -fudge);

        // Focus goes to the item after the removed one, or to the one before when it was last.
        if (isFocused()) {
            if (shiftHint != null) {
                setFocusedChild(shiftHint, 3);
            } else {
                setFocusedChild(prev, 2);
            }
        } else {
            // maintain list focus preference
            mSaveFocus = ((shiftHint != null) ? shiftHint : prev);
        }
    }

/**
 * Remove a child.
 * @see ListContainer#removeChild
 */
    public void removeItemAt(int index) {
        removeChild(getChildAt(index));
    }

/**
 * @see danger.ui.View#removeAllChildren
 * @see danger.ui.ListContainer#autoResize
 */
    public void removeAllChildren() {
        super.removeAllChildren();
        if (mAutoResize) {
            autoResize();
        }
    }

/**
 * Called when a child was added or deleted, and its size changed.
 * Calls autoResize if auto-resize is on.
 * @see ListContainer#autoResize
 */
    public void reflowChildren(View start, int yAdjust) {
        super.reflowChildren(start, yAdjust);
        if (mAutoResize) {
            autoResize();
        }
    }

/**
 * Automatically resizes list container based on child list. The child
 * list must be packed within the visible portion of the list to properly
 * resize.
 */
    public void autoResize() {
        // the new height ends at the bottom of the last child
        View v = getLastChild();
        // An empty list resizes to height 0.
        int height = 0;
        if (v != null) {
            height += v.getTop() + v.getHeight();
        }

        int oldHeight = getHeight();
        // The parent is reflowed only on a change, by the difference. A height going from 100 to
        // 121 shifts the parent's later children by 21.
        if (oldHeight != height) {
            setActualSize(getWidth(), height);
            if (mParent != null) {
                mParent.reflowChildren(this, height - oldHeight);
            }
        }
        // The origin reset and redraw happen even when the height did not change.
        setOrigin(0, 0);
        invalidate();
    }

/**
 * Send an event indicating that we chose an item.
 */
        void select() {
            // We only generate the select event if there is a focusedChild.
            // Empty list generates no select event.
            View child = getFocusedChild();
            if (child == null) {
                 return;
            }

            // A code of 0 means no select event is sent.
            if (mSelectEvent != 0) {
                Event evt = getEvent();
                evt.type = mSelectEvent;
                sendEventToWindow(evt);
            }
        }

/*........................................................................*/

/**
 * Send a delete event.
 */
    void delete() {
        // We only generate the delete event if there is a focusedChild.
        // Empty list generates no delete event.
        View child = getFocusedChild();
        if (child == null) {
            return;
        }

        // A code of 0 means no delete event is sent.
        if (mDeleteEvent != 0) {
            Event evt = getEvent();
            evt.type = mDeleteEvent;
            sendEventToWindow(evt);
        }
    }

/*........................................................................*/

/**
 * Set the target and event code for select events.
 * Supports only one target for both select and delete events.
 * @param target the Listener that listens to events for a list member
 *  being selected or deleted by the user
 * @param selectCode the code to send when an item is selected
 */
    public void setSelectEvent(Listener target,
                            int selectCode) {
        // The listener is shared with setDeleteEvent; whichever call comes last sets the target
        // for both.
        mListener = target;
        mSelectEvent = selectCode;
    }

/**
 * Set the target and event code for delete events.
 * Supports only one target for both select and delete events.
 * @param target the Listener that listens to events for a list member
 *  being selected or deleted by the user
 * @param deleteCode the code to send when an item is deleted
 */
    public void setDeleteEvent(Listener target,
                            int deleteCode) {
        mListener = target;
        mDeleteEvent = deleteCode;
    }

    Event getEvent(){
        View view = getFocusedChild();
        int select = 0;
        if (view != null) {
            // The argument is 0 both with no focused child and for the first child. The type is
            // mSelectEvent, which delete() overwrites.
            select = getChildIndex(view);
        }
        return new Event(mListener, mSelectEvent, 0, select, view);
    }

    public boolean eventWidgetUp(int key, Event event) {
        switch (key) {
        // This key is always consumed, even when nothing is focused or no select code is set.
        case -2:
            select();
            return true;
        }
        return super.eventWidgetUp(key, event);
    }

/**
 * Generates a context menu event.
 * @see danger.ui.Window#showMenu
 */
    public boolean showContextMenu(int x){
        Event e = getEvent();
        boolean retValue = false;
        if (e != null) {
            e.what = -9;
            // The menu's x position is passed as the event argument.
            e.argument = new Integer(x);
            sendEventToWindow(e);
            retValue = true;
        }
        return retValue;
    }

/**
 * Enter or 'n' selects the focused item; backspace deletes it.
 */
    public boolean eventKeyUp(char key, Event event) {
        boolean retValue = true;
        switch (key) {
        case '\r':
        case 'n':
            select();
            break;
        case '\b':
            delete();
            break;
        // Only Enter, 'n' and backspace are consumed, even when no event is configured.
        default:
            retValue = false;
            break;
        }
        return retValue;
    }

/*........................................................................*/

    // inter-child spacing
    private int mSpacing;

    // should we resize when items are added or removed?
    private boolean mAutoResize;

    // Cached pointer to the target that listens to events for this widget.
    private Listener mListener;

    private int mSelectEvent;
    private int mDeleteEvent;

}
