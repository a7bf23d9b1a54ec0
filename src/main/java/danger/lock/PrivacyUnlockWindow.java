package danger.lock;

import danger.system.LightManager;
import danger.system.SysApp;

/**
 * The base class for the privacy unlock window.
 * It re-enables system alerts.
 * Authentication passwords are still handled by a subclass.
 */
public abstract class PrivacyUnlockWindow extends BaseSystemLockWindow
{
    protected PrivacyUnlockWindow()
    {
        // Calls the superclass setter directly because the override below is a final no-op.
        super.setFullScreen(false);
    }
    /**
     * Normal window size is the default.
     */
    public final void setFullScreen(boolean full) { /*no-op*/ }
    /** 
     * You can override alert windows in the privacy unlock.
     */
    public final boolean blocksKeyGuard() { return false; }
    /**
     * Set privacy unlock mode and restart the key guard timer.
     * Enable trackball clicks, system alerts and the automatic backlight.
     */
    public void onEnter()
    {
        super.onEnter();
        // The resumed key guard timer can lock the device again from the privacy unlock window.
        SystemLockManager.setInPrivacyUnlock();
        SystemLockManager.resetKeyGuardTimer();
        SystemLockManager.enableTrackballClicks();
        SysApp.enableSystemAlerts();
        LightManager.setAutoBacklightEnabled(true);
    }
}
