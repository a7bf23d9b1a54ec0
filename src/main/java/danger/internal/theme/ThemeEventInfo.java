package danger.internal.theme;

import danger.app.Event;

/**
 * This class saves the event info of an InstallableTheme while installing it.
 */
class ThemeEventInfo
{
    /**
     * Constructor.
     */
    public ThemeEventInfo(InstallableTheme theme, Event successCallback, Event failureCallback,
            Event removalCallback, boolean showNotification)
    {
        // References are kept as given; any of them may be null, and getName checks only the
        // theme.
        mTheme = theme;
        mSuccessCallback = successCallback;
        mFailureCallback = failureCallback;
        mRemovalCallback = removalCallback;
        mShowNotification = showNotification;
    }

    /**
     * Get the installable theme instance.
     * @return The related InstallableTheme instance object.
     */
    public InstallableTheme getTheme()
    {
        return mTheme;
    }

    /**
     * Get the installable theme's name.
     * @return String name of installable theme, or null if there is no theme.
     */
    public String getName()
    {
        return (mTheme != null) ? mTheme.getName() : null;
    }

    /**
     * Get whether we should show a notification upon success or failure.
     * 
     * @return True if we should show notification, false otherwise.
     */
    public boolean getShowNotification()
    {
        return mShowNotification;
    }

    /**
     * Get the theme successfully-installed callback.
     */
    public Event getSuccessEvent()
    {
        return mSuccessCallback;
    }

    /**
     * Get the theme installation failure callback.
     */
    public Event getFailureEvent()
    {
        return mFailureCallback;
    }

    /**
     * Get the theme removal callback.
     */
    public Event getRemovalEvent()
    {
        return mRemovalCallback;
    }

    private InstallableTheme mTheme;
    private Event mSuccessCallback;
    private Event mFailureCallback;
    private Event mRemovalCallback;
    private boolean mShowNotification;
}
