package danger.vm;

/**
 * danger.vm.ThreadControl - VM-specific hooks for Thread manipulation.
 * The simulator only prints a note for each request.
 */
public final class ThreadControl
{
    /** Never instantiated */
    private ThreadControl() {}

    /**
     * Requests that the current thread not be interrupted by
     * {@code OutOfMemoryError}; ignored by the simulator.
     *
     * @see #enableOOME
     */
    public static void disableOOME()
    {
        System.err.println( "NOTE: simulator ignores disableOOME()" );
    }

    /**
     * Requests that the current thread be interrupted by
     * {@code OutOfMemoryError} again; ignored by the simulator.
     *
     * @see #disableOOME
     */
    public static void enableOOME()
    {
        System.err.println( "NOTE: simulator ignores enableOOME()" );
    }

    /**
     * Requests a stack size for a thread.  The number {@code stackSize}
     * is a relative measure of how much stack the target thread should have.
     * <p>
     * @param thread the target, usually "{@code this}"
     * @param stackSize stack size, from 50 to 700.
     * @throws NullPointerException if {@code thread} is {@code null}
     */
    public static void requestStackSize( Thread thread, int stackSize )
    {
        // Checked here so a null thread fails even though the backend ignores the request.
        if ( thread == null )
            throw new NullPointerException("thread == null");

        // Clamp to the supported range and convert to bytes; small
        // requests fall back to 0.
        if ( stackSize < 50 )
            stackSize = 50;
        else if ( stackSize > 700 )
            stackSize = 700;
        
        // Worked values: 50 gives 50*104+2048 = 7248 and 700 gives 74848. The cut-off lies between
        // 59 (8184) and 60 (8288), so every request from 50 to 59 ends as 0.
        int stackBytes = (stackSize * 104) + 2048;
        if ( stackBytes < 8192 )
            stackBytes = 0;

        requestStackSize0(thread, stackBytes);
    }

    /**
     * Enables or disables banners in a thread.
     *
     * @param thread the Thread to be addressed
     * @param enable true if banners are to be enabled, false if they are to
     *        be disabled
     * @throws NullPointerException if {@code thread} is {@code null}
     */
    public static void enableBanners(Thread thread, boolean enable)
    {
        if (thread == null)
            throw new NullPointerException("thread == null");

        enableBanners0(thread, enable);
    }
    
    /**
     *  Requests that the current thread stop.
     *  @param killIt passed on to the stop request
     */
    public static void stop(boolean killIt)
    {
        stop0(killIt);
    }
    
    /**
     * Requests a stack dump of a thread.
     *
     * @param thread the Thread to be addressed
     */
    public static void dumpStack( Thread thread )
    {
        // Unlike requestStackSize and enableBanners, a null thread is passed on unchecked.
        dumpStack0(thread);
    }

    /**
     * Requests a stack dump of the thread with the given name.
     *
     * @param threadName the name of the thread to locate and dump
     */
    public static void dumpStackByName( String threadName )
    {
        dumpStackByName0(threadName);
    }

    /** enables/disables banners. */
    private static void enableBanners0(Thread thread, boolean enable)
    {
        System.err.println( "NOTE: simulator ignores enableBanners()" );
    }
    
    /** backend of requestStackSize */
    private static void requestStackSize0(Thread thread, int stackBytes)
    {
        System.err.println( "NOTE: simulator ignores requestStackSize()" );
    }

    /** backend of dumpStack */
    private static void dumpStack0(Thread thread)
    {
        System.err.println( "NOTE: simulator ignores dumpStack0()" );
    }

    /** backend of stop */
    private static void stop0(boolean killIt)
    {
        System.err.println( "NOTE: simulator ignores stop0()" );
    }

    /** backend of dumpStackByName */
    private static void dumpStackByName0(String threadName)
    {
        System.err.println( "NOTE: simulator ignores dumpStackByName0()" );
    }
}
