package danger.lock;

import danger.ui.ScreenWindow;

/**
 * Common code for windows active within some subset of the 
 * system lock ({@link KeyGuardWindow}, {@link PrivacyUnlockWindow}).
 */
public abstract class BaseSystemLockWindow extends ScreenWindow
{
    /**
     * Blocks ALT keys when it active.
     */
    public final boolean blocksFloatingControls() {  return true; }
    /** 
     * Blocks chooser and popup chooser when it active.
     */
    public final boolean blocksChooser() {  return true; }
    protected CustomSystemLockView mCustomView;
    public void setCustomView(CustomSystemLockView view)
    {
        // Any previous custom view is hidden and detached first, so the window holds at most one
        // custom view.
        if (mCustomView != null)
        {
            mCustomView.hide();
            removeChild(mCustomView);
        }
        
        // Inserted at index 0 so the custom view sits beneath the window's other children, such as
        // the title bar cluster.
        addChildAt(view, 0);
        view.setPosition(0, 0);
        view.show();
        mCustomView = view;
    }
    public void onEnter()
    {
        debug("enter");
        if (mCustomView != null)
            mCustomView.onEnter();
    }
    public void onExit() 
    {
        debug("exit");

        if (mCustomView != null)
            mCustomView.onExit();

        // Leaving any lock window still marks the manager as inside the system lock; the next
        // window's onEnter sets the exact state.
        SystemLockManager.setInSystemLock();
    }
    public void debug(String msg)
    {
        SystemLockManager.debug(getClass().getName() + ": " + msg);
    }
}
