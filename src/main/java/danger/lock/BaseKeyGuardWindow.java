package danger.lock;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.KeyboardManager;
import danger.system.LightManager;
import danger.system.Security;
import danger.system.SysApp;

/**
 * Common code for (KeyGuardWindow &amp; ScreenSaverWindow).
 * For simplicity, there is an implicit assumption that these windows
 * will ALWAYS take up the whole screen.
 */
abstract class BaseKeyGuardWindow extends BaseSystemLockWindow
{
	public BaseKeyGuardWindow()
	{
		// Calls the superclass setters directly because the overrides below are final no-ops, so
		// this is the only place full screen and the marquee get turned on.
		super.setFullScreen(true);
		super.setShowFullScreenMarquee(true);
		dropOrphanedEvents(false);
	}
    /**
     * Must be full screen.
     */
    public final void setFullScreen(boolean full) { /*no-op*/ }
    /** 
     * Must show full-screen marquee.
     */
    public final void setShowFullScreenMarquee(boolean marquee) { /*no-op*/ }
    /** 
     * The key guard windows always block the key guard.
     */
    public final boolean blocksKeyGuard() { return true; }
    /**
     * Requests an exit on a -33 event whose what is -1.
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
        case EventType.EVENT_HINGE_CHANGED:
            switch (e.what) 
            { 
            case EventType.WHAT_HINGE_OPENED:
                handleExitRequest();
                return true;
            }
            break;			
        }
        return super.receiveEvent(e);
    }
	/**
	 * Handle raw keys that aren't widget handled.
	 */
	public boolean eventRawKeyDown(int rawKey, Event e)
	{
		// Widget keys, and any key while the hinge is closed, go to the superclass; only other raw
		// keys with the hinge open reach the exit logic.
		if (KeyboardManager.isWidget(rawKey) || !Hardware.isHingeOpen())
            return super.eventRawKeyDown(rawKey, e);
        debug("request exit system lock: key press");
        /*
         * If security is disabled, the key press shows the phone. Otherwise, an exit is requested.
         */
        if(!Security.isSecurityEnabled())  
        {
            // The translated character is logged and the phone is opened with it.
            char c = (char)KeyboardManager.translateKey(rawKey,
                                                        0,
                                                        KeyboardManager.OVERLAY_PHONECHOP);
            debug("key: " + c);
            SystemLockManager.showNumberInPhone(c);
        }
        else
        {
            handleExitRequest();
        }
        // ALWAYS consumed
        return true;
	}
	/**
	 * Releasing widget -18 dims the backlight and restarts the screen saver alarm.
	 */
	public boolean eventWidgetUp(int widget, Event e)
	{
		switch (widget) 
        {
        case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
            dimOrTurnOffBacklight();
            // Releasing the widget resets the press count, so the threshold in eventWidgetDown
            // counts only presses since the last release.
            mButtonDowns = 0;
            SystemLockManager.resetScreenSaverAlarm(SystemLockManager.getScreenSaverSecondaryDelay());
            return true;
        }
		return super.eventWidgetUp(widget, e);
	}
	/**
	 * Make sure that the backlight is forced on for the specified time period.
	 * Does not force on the dimmed backlight.
	 */
	private void forceOnBacklight()
	{
		LightManager.activateBacklightForced();
        // On hardware with feature 32 only activation is forced, matching dimOrTurnOffBacklight,
        // which turns the light off there instead of dimming.
        if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
            LightManager.unDimBacklightForced();
	}
    /**
     * Dim the backlight (w/o forcing).
     */
    private void dimOrTurnOffBacklight()
	{
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
            LightManager.deactivateBacklight();
		else if (this instanceof KeyGuardWindow)
			LightManager.dimBacklightForced();
		else
			LightManager.dimBacklight();
	}
	private int mButtonDowns;
    /**
     * Handles the backlight widget and the menu/back exit combinations.
     */
	public boolean eventWidgetDown(int widget, Event e)
	{
		switch (widget)
		{
            case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                // From the 23rd press without a release, each press dims instead of forcing the
                // light on.
                mButtonDowns += 1;
                if (mButtonDowns >= 23)
                    dimOrTurnOffBacklight();
                else
                    forceOnBacklight();
                return true;
            case EventType.DEVICE_BUTTON_MENU:
                // Back exits only while modifier 8 is held, and menu only while modifier 16 is
                // held, so either order of the two-key combination requests an exit.
                if (e.modifierIsActive(EventType.EVENT_MODIFIER_BACK_BUTTON))
                {
                    debug("request exit system lock: menu-back");
                    handleExitRequest();
                    return true;
                }
                break;
            case EventType.DEVICE_BUTTON_BACK:
                if (e.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON))
                {
                    debug("request exit system lock: back-menu");
                    handleExitRequest();
                    return true;
                }
                break;
		}
		return super.eventWidgetDown(widget, e);
	}
    /**
     * Make sure that pressing a system shortcut will not dismiss the lock.
     */
    protected final void onShortcutConsumed(char key, boolean consumesKey) { /* nothing */ }
	/**
	 * The exit action differs per window, so it is implemented in subclasses 
	 * @see KeyGuardWindow
	 * @see ScreenSaverWindow
	 */
	public abstract void handleExitRequest();
	/**
	 * Turn off the alerts and stop the key guard timer.
	 */
	public void onEnter()
	{
        super.onEnter();
		// The key guard timer is stopped on entry and restarted in onExit, so it never fires while
		// this window is shown.
		SystemLockManager.stopKeyGuardTimer();
        SystemLockManager.resetSystemSleepTimer();
		// Auto backlight is turned off before dimming so the automatic control does not override
		// the dim; PrivacyUnlockWindow turns it back on.
		LightManager.setAutoBacklightEnabled(false);
		dimOrTurnOffBacklight();
		SysApp.disableSystemAlerts();
        SystemLockManager.disableTrackballClicks();
	}
    /**
     * Stop the system sleep timer and restart the key guard timer.
     */
    public void onExit()
    {
        super.onExit();
        SystemLockManager.stopSystemSleepTimer();
        SystemLockManager.resetKeyGuardTimer();
    }
}
