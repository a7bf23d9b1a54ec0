package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.util.DEBUG;
import danger.util.TextFinder;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/*****************************************
** ----------------------------------
** DESCRIPTION: ListSelectMenu.java -
** ----------------------------------
** This class extends BaseMenu, and allows the user to select
** an item by keyboard or mouse.
******************************************/
public class ListSelectMenu extends BaseMenu
{
    /**************************
     * Constructs a new ListSelectMenu.
     *
     * @param listSelectControl text field this menu is managed by.
     * @param finder text finder to find items with for this menu.
     * @param addForAutoFill whether or not to add items such that auto-fill will operate.
    **************************/
    public ListSelectMenu(TypeAheadTextField listSelectControl, TextFinder finder, boolean addForAutoFill){
        // The menu must be fully built before the finder is asked to search, because a finder may
        // call back into this menu with results straight away.
        super();
        mTextFinder = finder;
        if (null != mTextFinder)
            mTextFinder.search(this, listSelectControl.toString());
        mParentView = listSelectControl;
        mStyleTypeAhead = addForAutoFill;
        mAutoFill = true;
        calcSize();
    }

    private void calcSize(){
        mStyle.getMenuFont(true);
        mDividerHeight = 5;
    }

    /**************************
     * Makes the default selection the first item in the list, or no item.
     *
     * @param z true to select the first item by default.
    **************************/
    public void makeResultInclusive(boolean z) {
        // A default of 0 means the first item is preselected each time the contents change or the
        // menu opens; -1 leaves nothing selected, so a Return key selects nothing.
        if (z)
            mDefaultSelection = 0;
        else
            mDefaultSelection = -1;
    }

    /**************************
     * Takes the list select menu's text field and refines the list to contain
     * items whose title contains the text field's text.
    **************************/
    public void refineList(){
        // Re-arms refinement, so a later non-empty result can open the menu again through
        // updateMenuContentsInternal.
        mWantRefinement = true;
        if (null != mTextFinder)
            mTextFinder.search(this, mParentView.toString());
    }

    /**************************
     * Tells the list select menu not to refine the list when the contents of
     * the text field are changed.
     *
    **************************/
    public void cancelRefinement(){
        mWantRefinement = false;
    }

    /**************************
     * This function displays the list select menu only if the list is not empty.
    **************************/
    public void displayIfPopulated() {
        // With no items the menu is closed rather than shown empty; an already open window is left
        // as it is.
        if (itemCount() == 0)
            exitMenu();
        else
            if (mOpenWindow == null) {
                enterMenu();
            }
    }

    public void paint(Pen p){
    }

    /**************************
     * Activates the menu, making it drop down under the text field.
     *
    **************************/
    public final void enterMenu(){
        // The checks run in this order: an empty list returns without closing anything, while
        // losing focus, not being the front window or not being the active owner each close any
        // open window before returning.
        if (itemCount() == 0)
            return;

        if (!mParentView.isFocused()) {
            exitMenu();
            return;
        }
        if (mParentView.getWindow() !=
            WindowManager.getFrontWindow(Application.getCurrentApp())){
            exitMenu();
            return;
        }
        if (!ownerWindowIsActive()) {
            DEBUG.p("ListSelectMenu.EnterMenu() - not active window.");
            exitMenu();
            return;
        }

        // A new window is made on each entry, so the type-ahead, auto-fill and key repeat settings
        // are read as they stand at this moment.
        mOpenWindow = new ListSelectWindow(this, mStyleTypeAhead, mAutoFill);
        mOpenWindow.setMaxToolTipLines(mMaxToolTipLines);
        mOpenWindow.setAcceptKeyRepeats(mParentView.getAcceptKeyRepeats());

        // This null check comes after mParentView has already been used above, so a null parent
        // fails before this point.
        if (null != mParentView) {
            Rect rr = mParentView.getBounds();
            mParentView.localToGlobal(rr);

            // Sits 2 pixels up so the list overlaps the bottom edge of the text field.
            mOpenWindow.setPosition(rr.left, rr.bottom - 2);
            RectCache.release(rr);
        }
        // The selection is set before the window is shown, so the first paint already shows the
        // default item.
        selectInitialItem();
        EventManager.processEvent(new Event(EventType.EVENT_MENU_SHOWN, 0, 0, this));
        mOpenWindow.show();
    }
    /**************************
     * @return true if this menu is currently active.
     *
    **************************/
    public final boolean getIsEntered(){
        return (mOpenWindow != null) && mOpenWindow.isVisible();
    }

    /**************************
     * @return true if the menu is open and an item is currently selected.
     *
    **************************/
    public final boolean itemSelected()
    {
        return (mOpenWindow != null) &&
               mOpenWindow.isVisible() &&
               (mCurrentSelection >= 0);
    }

    /**************************
     * Selects the current menu item.
     *
    **************************/
    public final void select()
    {
        if (itemSelected())
            (mOpenWindow).select();
    }

    /**************************
     * Closes the menu.
     *
    **************************/
    public final void exitMenu(){
        // The selection is cleared even when no window is open, so itemSelected stays false
        // afterwards.
        mCurrentSelection = -1;
        if (mOpenWindow != null){
            mOpenWindow.hide();
            mOpenWindow = null;
            // The close event is only sent when a window really closed, which keeps open and close
            // events paired.
            EventManager.processEvent(new Event(EventType.EVENT_MENU_HIDDEN, 0, 0, this));
        }
    }

    /**************************
     * Toggles the menu open/close state.
     *
    **************************/
    public final void toggleMenu(){
        if (mOpenWindow == null) {
            // Refining first means the toggle opens on current results, and stays closed when the
            // search finds nothing.
            refineList();
            displayIfPopulated();
        } else
            exitMenu();
    }

    /**************************
     * Re-formats the menu for the addition/removal of menu items.
     *
    **************************/
    private void updateMenuContentsInternal(){
        // are we empty?
        boolean isEmpty = itemCount() == 0;

        // Three cases: a visible, non-empty list is resized in place; a list that became empty is
        // collapsed; an empty list that gained items reopens only in type-ahead style and only
        // while refinement is wanted.
        if (mOpenWindow != null && mOpenWindow.isVisible() && !isEmpty) {
            // recalculate size
            mOpenWindow.recalcMetrics();
            mOpenWindow.setSelection(mCurrentSelection);
        } else if (mOpenWindow != null && isEmpty) {
            // collapse menu
            mOpenWindow.updateFirstVisibleEntry();
            exitMenu();
        } else if (mOpenWindow == null && !isEmpty && mStyleTypeAhead) {
            // we were empty, now we're not.  Show list?
            if (mWantRefinement)
                enterMenu();
        }
    }

    /**************************
     * A fast way to update the contents of the menu all at once.
     *
     * @param items an array of menu items for the context menu.
    **************************/
    public final void updateMenuContents(MenuItem[] items)
    {
        removeAllItems();
        if (items != null)
            addItems(items);

        // Each replacement of the contents resets the selection to the default, so any earlier
        // selection index is discarded.
        mCurrentSelection = mDefaultSelection;
        updateMenuContentsInternal();
    }

    /**************************
     * A fast way to update the contents of the menu all at once.
     *
     * @param items the vector containing menu items for the context menu.
     *
    **************************/
    public final void updateMenuContents(Vector items) {
        updateMenuContentsWithList(items);
    }

    /**************************
     * A fast way to update the contents of the menu all at once.
     *
     * @param items the list containing menu items for the context menu.
     *
    **************************/
    public final void updateMenuContentsWithList(List<MenuItem> items) {
        removeAllItems();
        if (items != null)
            for (Iterator<MenuItem> iter = items.iterator(); iter.hasNext();)
                addItem(iter.next());

        mCurrentSelection = mDefaultSelection;
        updateMenuContentsInternal();
    }

    /**************************
     * Selects the default item in the list.
     *
    **************************/
    private void selectInitialItem()
    {
        mCurrentSelection = mDefaultSelection;
    }

    public Window getOwnerWindow() {
        // An owner set explicitly takes precedence; otherwise the text field's window is the
        // owner.
        return mOwnerWindow != null ? mOwnerWindow : mParentView.getWindow();
    }

    protected void setOwnerWindow(Window owner) {
        mOwnerWindow = owner;
    }

    /**************************
     * Tell the Menu that parts of it need to be repainted.
     *
     *
    **************************/
    public void invalidate() {
        if (null != mOpenWindow)
            mOpenWindow.invalidate();
    }

    int mDefaultSelection = -1;

    private TextFinder mTextFinder;
    TypeAheadTextField mParentView;
    private ListSelectWindow mOpenWindow;
    private Window mOwnerWindow;
    private boolean mStyleTypeAhead;
    private boolean mWantRefinement = true;
    private boolean mAutoFill = true;

    /** Whether the text field should be modified when an item is selected**/
    public void setAutoFill(boolean fill) {
        mAutoFill = fill;
    }
}
