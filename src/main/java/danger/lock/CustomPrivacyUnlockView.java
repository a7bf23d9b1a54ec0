package danger.lock;

import danger.ui.Screen;

/**
 * This is the public (installed) CustomPrivacyUnlockView base class.
 * At the moment this is simply a CustomSystemLockView with a title bar.
 */
public abstract class CustomPrivacyUnlockView extends CustomSystemLockView
{
    /**
     * Create a CustomPrivacyUnlockView whose width and height are scaled
     * to the screen width and screen height taking into account the space
     * required by the system title bar.
     */
    public CustomPrivacyUnlockView()
    {
        // Screen height minus the title bar, because the privacy unlock window is not full screen.
        super(0, 0, Screen.getWidth(), Screen.getHeight() - Screen.getTitleBarHeight());
    }
}
