package danger.vm;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.HashSet;

/**
 * danger.vm.SysReference - VM-specific hook for releasing platform resources.
 * A subclass holds the handle of its target and releases it in dispose(),
 * which is called once the target has been collected.  Each reference is
 * kept reachable here until then, so callers may drop it after construction.
 */
public abstract class SysReference extends PhantomReference
{
    /**
     * References whose targets have been collected are enqueued here and drained by the reference
     * thread.
     */
    private static final ReferenceQueue sQueue = new ReferenceQueue();

    /** The references whose targets are still alive */
    private static final HashSet sPending = new HashSet();

    static
    {
        Thread t = new Thread("SysReference")
        {
            public void run()
            {
                for (;;)
                {
                    try
                    {
                        // Blocks until some target is collected.
                        SysReference ref = (SysReference) sQueue.remove();
                        synchronized (sPending)
                        {
                            sPending.remove(ref);
                        }
                        // Removed from sPending first, so nothing holds the reference once
                        // dispose() has run.
                        ref.clear();
                        ref.dispose();
                    }
                    catch (Throwable e)
                    {
                        // A failing dispose() is only printed, so the thread keeps draining the
                        // queue.
                        e.printStackTrace();
                    }
                }
            }
        };
        // Daemon, so this endless loop never keeps the VM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * @param target the object whose collection triggers dispose()
     */
    protected SysReference(Object target)
    {
        super(target, sQueue);
        // A PhantomReference that is itself unreachable is never enqueued, so the set keeps each
        // one until its target goes.
        synchronized (sPending)
        {
            sPending.add(this);
        }
    }

    /**
     * Releases what the collected target held.  Called once, on the
     * reference thread.
     */
    public abstract void dispose();
}
