/*
 * Singleton key guard window that keeps a title bar cluster at the top right and shows a wake hint
 * bitmap on certain button presses until its timer fires. It also shows whatever alert
 * SystemLockManager holds. The alert and the hint painting share the static sLock monitor, and the
 * hint is painted only while no alert is set. onEnter marks the key guard active, shows the alert,
 * takes a sleep constraint when the custom view asks for one and enters hardware key guard mode;
 * onExit undoes these. An exit request goes to privacy unlock when security is enabled and leaves
 * the system lock otherwise.
 */
package danger.lock;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.LightManager;
import danger.system.Security;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.TitleBarCluster;
import danger.ui.View;

/**
 * This is the KeyGuard window. It shows a hint bitmap on widget presses
 * and shows the pending KeyGuardAlert, if any.
 */
public class KeyGuardWindow extends BaseKeyGuardWindow
{
    private boolean mShowHint;
    /**
     * Fires with EVENT_HIDE_HINT as its event data; receiveEvent matches that value to hide the
     * hint.
     */
    private Timer mHintTimer;
    private KeyGuardAlert mAlert;
    /**
     * Non-null only between an onEnter whose custom view blocks system sleep and the matching
     * onExit.
     */
    private String mSleepConstraintCookie = null;
    
    final static int SHOW_HINT_TIMEOUT = 5000;
    final static int EVENT_HIDE_HINT = -1;
    private TitleBarCluster mCluster;
    
    private static KeyGuardWindow sInstance;
    /**
     * Guards mAlert across updateAlert, showAlert, hideAlert and paint.
     */
    private static Object sLock = new Object();

    private KeyGuardWindow()
    {
        mHintTimer = new Timer(SHOW_HINT_TIMEOUT, false, this, EVENT_HIDE_HINT, null);
        
        mCluster = new TitleBarCluster();
        addChild(mCluster);
        mCluster.show();    
    }

    public static KeyGuardWindow getInstance() 
    {
        if (sInstance == null) 
            sInstance = new KeyGuardWindow();
        return sInstance;
    }
		
    /**
     * Right-aligns the cluster in the top row; e.g. window width 240 and cluster width 60 put it
     * at x 180.
     */
    private void updateClusterPosition()
    {
        mCluster.setPosition(getWidth() - mCluster.getWidth(), 0);
    }
    
    public void onChildSizeChanged(View child, int width, int height)
    {
        updateClusterPosition();
    }
    
    public boolean eventWidgetDown(int widget, Event e)
    {
        switch (widget) 
        {
            case EventType.DEVICE_BUTTON_CANCEL:
            case EventType.DEVICE_BUTTON_JUMP:
            case EventType.DEVICE_BUTTON_MENU:
            case EventType.DEVICE_BUTTON_BACK:
                // The hint is skipped when e.data is -75. The press still falls through to the
                // base handling, so menu with back held still requests an exit.
                if (e.data != -75) 
                    showHint();
                break;
        }
        return super.eventWidgetDown(widget, e);
    }

    public void handleExitRequest()
    {
        if (Security.isSecurityEnabled())
            SystemLockManager.enterPrivacyUnlockFromKeyGuard();
        else
            SystemLockManager.exitSystemLockFromKeyGuard();
    }

    public void showHint()
    {
        mShowHint = true;
        // Each hint also postpones the screen saver by the secondary delay and restarts the hint
        // timer, so repeated presses keep the hint up.
        SystemLockManager.resetScreenSaverAlarm(SystemLockManager.getScreenSaverSecondaryDelay());
        mHintTimer.resetDelay(SHOW_HINT_TIMEOUT);
        invalidate();
        if (!HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
        {
            LightManager.activateBacklightForced();
            LightManager.unDimBacklightForced();
        }
    }

    private void hideHint(boolean dim)
    {
        mShowHint = false;
        mHintTimer.stop();
        invalidate();
        // onExit passes false and leaves the backlight alone; only the timer path dims it.
        if (dim && !HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_READABLE_WITH_BACKLIGHT_OFF))
            LightManager.dimBacklight();
    }
    
    public boolean receiveEvent(Event e)
    {
        switch (e.type) 
        {
            case EventType.EVENT_TIMER:
                // Other timer events fall through to the base handling.
                if (e.data == EVENT_HIDE_HINT) 
                {
                    hideHint(true);
                    return true;
                }
        }
        return super.receiveEvent(e);
    }

    public void paint(Pen g)
    {
        paintChildren(g);
        synchronized (sLock) 
        {
            if (mAlert == null) 
            {
                if (mShowHint) 
                {
                    int width = getWidth();
                    Bitmap bitmap = Bitmaps.get(BitmapIDs.ID_SLEEPSCREEN_WAKEHINT);
                    // Centered horizontally, shifted 2 left, with 1 above the bottom edge; e.g.
                    // width 240 and bitmap width 100 give x = 68.
                    int x = ((width - bitmap.getWidth()) / 2) - 2;
                    int y = getHeight() - bitmap.getHeight() - 1;
                    g.drawBitmap(x, y, bitmap);
                }
            }
        }
    }

    public void updateAlert()
    {
        synchronized (sLock) 
        {
            // The old alert is hidden before it is replaced. The new one gets its parent before
            // layout, which reads the parent's size to center itself.
            hideAlert();
            mAlert = SystemLockManager.getAlert();
            if (mAlert != null)
            {
                mAlert.setParentWindow(this);
                mAlert.layout();
                showAlert();
            }
        }
    }

    private void showAlert()
    {
        synchronized (sLock)
        {
            // An alert set while outside the key guard stays hidden until onEnter calls showAlert.
            if (mAlert != null && SystemLockManager.inKeyGuard())
                mAlert.show();
        }
    }

    private void hideAlert()
    {
        synchronized (sLock)
        {
            if (mAlert != null)
                mAlert.hide();
        }
    }

    /**
     * Mark the key guard as active and start the screen saver alarm.
     * Move the {@link TitleBarCluster} to the correct position, show the alert,
     * add a sleep constraint if the custom view asks for one and enter key guard mode.
     */
    public void onEnter()
    {
        super.onEnter();
        
        // super.onEnter runs first. setInKeyGuard must come before showAlert, which shows the
        // alert only while in key guard.
        SystemLockManager.setInKeyGuard();
        SystemLockManager.resetScreenSaverAlarm(SystemLockManager.getScreenSaverPrimaryDelay());
        updateClusterPosition();

        showAlert();
        // Requires mCustomView to be set to a CustomKeyGuardView before entering.
        if (((CustomKeyGuardView) mCustomView).blocksSystemSleep())
            mSleepConstraintCookie = SystemLockManager.addSystemSleepConstraint(mCustomView.getClass().getName());
        Hardware.enterKeyGuardMode(true /* lock mode */);
    }
    /**
     * Stop the screen saver alarm, hide the hint and the alert,
     * and remove the sleep constraint.
     */
    public void onExit()
    {
        super.onExit();

        Hardware.enterKeyGuardMode(false /* lock mode */);
        
        SystemLockManager.stopScreenSaverAlarm();
        hideHint(false);
        hideAlert();
        
        // Clearing the cookie keeps a later onExit from removing the same constraint twice.
        if (mSleepConstraintCookie != null) {
            SystemLockManager.removeSystemSleepConstraint(mSleepConstraintCookie);
            mSleepConstraintCookie = null;
        }
    }
}
