/*
 * Adapts a Runnable into a java.util.TimerTask so it can be scheduled on a Timer; run simply
 * delegates.
 */
package danger.util;

import java.util.TimerTask;

public class TimerTaskFromRunnable extends TimerTask 
{
    private final Runnable mRunnable;

    public TimerTaskFromRunnable(Runnable r)
    {
        mRunnable = r;
    }

    @Override
    public void run()
    {
        mRunnable.run();
    }

}
