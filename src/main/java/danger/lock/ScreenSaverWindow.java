/*
 * Singleton screen saver window that paints only its child views. Most hardware buttons move to
 * the key guard and navigation is swallowed. An exit request goes to privacy unlock when security
 * is enabled and leaves the system lock otherwise. onEnter marks the screen saver active and
 * pauses the phone interface poll; onExit resumes it.
 */
package danger.lock;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.Preferences;
import danger.system.Security;
import danger.ui.Pen;

/**
 * This is the ScreenSaverWindow.
 */
public class ScreenSaverWindow extends BaseKeyGuardWindow
{
	private ScreenSaverWindow()
	{
		// To prevent instantiation outside the class
	}
	private static ScreenSaverWindow sInstance;
	public static ScreenSaverWindow getInstance() 
	{
		if (sInstance == null) 
			sInstance = new ScreenSaverWindow();
		return sInstance;
	}
	
	public boolean eventWidgetDown(int widget, Event e)
	{
		switch (widget)
		{
            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_DONE:
            case EventType.DEVICE_BUTTON_JUMP:
            case EventType.DEVICE_BUTTON_MENU:
            case EventType.DEVICE_BUTTON_BACK:
                // After switching to the key guard, the press still reaches the base handling, so
                // a menu and back combination also requests an exit.
                SystemLockManager.enterKeyGuardFromScreenSaver(true);
                break;
            case EventType.DEVICE_NAVIGATION:
                return true;
            case EventType.DEVICE_BUTTON_RIGHT_SHOULDER:
                // Goes to the key guard when the hardware is not readable with the backlight off
                // or the SSLO preference is true. Otherwise the base class handles the button as
                // the backlight control.
                if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF) ||
                    Preferences.getBooleanValue("SSLO", 
                                                Preferences.DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED))
                {
                    SystemLockManager.enterKeyGuardFromScreenSaver(false);
                    return true;
                }
		}
		return super.eventWidgetDown(widget, e);
	}
    /**
     * Only the child views are painted.
     */
	public void paint(Pen g)
	{
        paintChildren(g);
	}
	
	public void handleExitRequest()
	{
        if (Security.isSecurityEnabled())
            SystemLockManager.enterPrivacyUnlockFromScreenSaver();
        else
            SystemLockManager.exitSystemLockFromScreenSaver();
	}
	/**
	 * Mark the screen saver as active and disable phone polling.
	 */
	public void onEnter() 
	{
		// Base onEnter runs first; it stops the key guard timer and dims the backlight before the
		// screen saver is marked active.
		super.onEnter();
        SystemLockManager.setInScreenSaver();
        /*
         * Disable the phone interface's periodic poll while the screen saver is shown.
         */
        Hardware.getPhoneInterface().setPollDisabled(true); 
	}
	/**
	 * Re-enable phone polling.
	 */
	public void onExit() 
	{
		super.onExit();
        Hardware.getPhoneInterface().setPollDisabled(false); 
	}
}
