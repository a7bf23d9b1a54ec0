package danger.lock;

/**
 * public (installed) custom ScreenSaverView base class.
 */
public abstract class CustomScreenSaverView extends CustomCombinedView
{
}
