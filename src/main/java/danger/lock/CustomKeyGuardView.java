package danger.lock;

/**
 * This is the public (installed) custom KeyGuardView base class.
 * It adds the blocksSystemSleep() method.
 */
public abstract class CustomKeyGuardView extends CustomCombinedView
{
    /**
     * Return true to keep the system from sleeping while the key guard is shown.
     */
    public boolean blocksSystemSleep() { return false; }
}
