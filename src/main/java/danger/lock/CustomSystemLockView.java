package danger.lock;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.ui.Container;

/**
 * Abstract base class for custom KeyGuard and custom ScreenSaver views.
 */
abstract class CustomSystemLockView extends Container
{
    public CustomSystemLockView(int x, int y, int width, int height)
    {
        super(x, y, width, height);
        /*
         * To get the correct implementation for the overridden setAcceptFocus() method,
         * we must call super.setAcceptFocus() directly.
         */
        super.setAcceptFocus(false);
    }
    /**
     * Return the ResourceDatabase associated with the currentApp.
     */
    public final ResourceDatabase getResources()
    {
        return mResourceDB;
    }
    /**
     * Pseudo-hide setSize() method.
     */
    public final void setSize(int width, int height) { /* nothing */ }
    /**
     * Pseudo-hide setWidth() method.
     */
    public final void setWidth(int width) { /* nothing */ }
    /**
     * Pseudo-hide setHeight() method.
     */
    public final void setHeight(int height) { /* nothing */ }
    /**
     * Pseudo-hide setAcceptFocus() method.
     */
    public final void setAcceptFocus(boolean accept) { /* nothing */ }

    public void onEnter() { /*no-op*/  }
    public void onExit() { /*no-op*/  }

    public void debug(String msg)
    {
        SystemLockManager.debug(getClass().getName() + ": " + msg);
    }

    /**
     * Bound to the resources of the application that is current when the view is constructed.
     */
    private ResourceDatabase mResourceDB = Application.getCurrentApp().getResources();
}
