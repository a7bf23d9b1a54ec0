package danger.lock;

import danger.ui.Screen;

/**
 * Custom view used in the screen-saver and keyguard.
 */
abstract class CustomCombinedView extends CustomSystemLockView {
    public CustomCombinedView()
    {
        // Covers the whole screen, since the combined windows are always full screen.
        super(0, 0, Screen.getWidth(), Screen.getHeight());
    }
}
