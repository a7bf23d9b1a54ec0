package danger.ui;

import danger.app.Application;
import danger.internal.BitmapIDs;

/**
 *  This class represents a tab
 *  in a TabbedContainer.
 *
 *  <p>This class manages the content
 *  and state of an individual tab.
 *
 *  @see TabbedContainer
 */

public class Tab extends Control {

    /**
     * A tab always belongs to the container passed here; most setters call back into it to
     * repaint, so it must not be null.
     */
    Tab(String title, TabbedContainer parent) {
        mParent = parent;
        setTitle (title);
    }

    public String toString() {
        return super.toString() + ": " + getTitle();
    }

    /**
     * Keeps the focused leaf so restoreFocus can return to it when this tab is shown again.
     */
    void saveFocus() {
        mLastFocused = getFocusedLeaf();
    }

    /**
     * With no saved leaf, focus goes to the navigation view and is then advanced, so the first
     * focusable child of the tab gets it.
     */
    void restoreFocus() {
        if (mLastFocused != null) {
            mParent.setFocusedDescendant(mLastFocused);
        } else {
            mParent.setFocusToNavView();

            mParent.advanceFocus();
        }
    }

    public final Bitmap getIcon() {
        return (mIcon);
    }

    protected void onSetTitle(String title) {
        super.onSetTitle(title);
        mParent.invalidate();
    }

    /**
     *  Sets the icon that is displayed in
     *  the selector for this tab.
     *
     *  <p>If the icon is null then only
     *  the title will be displayed.
     */
    public void setIcon(Bitmap image) {
        mIcon = image;
        mParent.invalidate();
    }

    /**
     *  Sets whether this tab can be reordered
     *  with respect to other tabs by moving
     *  it in the tab selector.
     */
    public final void setMovable(boolean movable) {
        mMovable = movable;
    }

    /**
     *  Returns whether this tab can be reordered
     *  with respect to other tabs by moving
     *  it in the tab selector.
     */
    public final boolean isMovable() {
        return mMovable;
    }

    /**
     *  Sets whether this tab can be selected
     *  from the tab selector.
     */
    public final void setSelectorVisible(boolean visible) {
        // The flag is stored before selecting the next tab, so the selection step sees this tab as
        // no longer selectable.
        mSelectorVisible = visible;

        //  If this tab is being hidden while selected,
        //  then select the next tab.
        //
        if (!visible && mParent.getSelectedTab() == this) {
            mParent.selectNextTab(false);
        }

        mParent.invalidate();
    }

    public final void setSelectorFontStyle(int style) {
        mSelectorFontStyle = style;
        mParent.invalidate();
    }

    public final int getSelectorFontStyle() {
        return mSelectorFontStyle;
    }

    /**
     *  Returns whether this tab can be selected
     *  from the tab selector.
     */
    public final boolean isSelectorVisible() {
        return mSelectorVisible;
    }

    /**
     *  Sets whether this tab has been "alerted"
     *  by something.
     *
     *  The tab selector will present a visual
     *  cue if a tab has been alerted.
     */
    public final void setAlerted(boolean alerted) {
        mAlerted = alerted;
        mParent.invalidate();
    }

    /**
     *  Returns whether this tab has been "alerted"
     *  by something.
     */
    public final boolean isAlerted() {
        return (mAlerted);
    }

    /**
     *  Set a bitmap to display as the alert icon
     *  for this tab.  Pass <I>null</I> to the argument
     *  to re-assert the system default.
     */
    public void setAlertIcon(Bitmap b) {
        mAlertIcon = b;
        mParent.invalidate();
    }

    /**
     *  Get the bitmap to display as the alert icon
     *  for this tab.  Returns the system default
     *  if no icon is set.
     */
    public final Bitmap getAlertIcon() {
        // A null alert icon falls back to the shared default, which exists only after initBitmaps
        // has run.
        if (mAlertIcon!= null) {
            return mAlertIcon;
        }
        return sBitmaps[TAB_ALERT_ICON];
    }

    private boolean mMovable = true;
    private boolean mSelectorVisible = true;
    private boolean mAlerted = false;
    private int mSelectorFontStyle = 0;

    private View mLastFocused;
    private Bitmap mIcon;
    private Bitmap mAlertIcon;

    private TabbedContainer mParent;

    private static Bitmap[] sBitmaps;
    private static final int TAB_ALERT_ICON = 0;
    private static final int TAB_NUM_IMAGES = 1;

    /**
     * Loads the shared bitmaps once per process; the lock and null check keep two callers from
     * both building the array.
     */
    static void initBitmaps() {
        synchronized(Tab.class) {
            if (sBitmaps != null) {
                return;
            }

            // The array is assigned before it is filled, so another caller that skips the lock
            // could see a null entry.
            sBitmaps = new Bitmap[TAB_NUM_IMAGES];

            Application app = Application.getCurrentApp();

            // default alert indicator bitmap
            sBitmaps[TAB_ALERT_ICON]  = app.getBitmap(BitmapIDs.ID_TAB_ALERT_ICON);

        }
    }
}
