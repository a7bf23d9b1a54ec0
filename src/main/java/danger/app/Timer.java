package danger.app;

/**
 * Provides subsecond timer services to your code.  You attach this
 * timer to a {@link Listener} which will be sent events whenever the
 * timer expires.
 * <p>
 * For repeating timers, you must be careful about timer drift.  The
 * timers are <i>not</i> synchronous with the system clock, so you can
 * easily get into skew if you base future timers on the time that a
 * current timer expires, and if your timer has a long delay.  If you
 * want your timer to continue to operate and be resistant to skew,
 * you need to do something like:
 * <p>
 * <blockquote><pre>
 *      new Timer(delay);
 *      nextTime = delay;
 *  ...
 *      case ALARM:
 *          // reschedule the alarm in
 *          nextTime += delay;
 *          int actual_delay = nextTime - System.currentTimeMillis();
 *          if (actual_delay > 0) {
 *              timer.resetDelay(actual_delay);
 *          } else {
 *              ... you're screwed, might be worth
 *              ... rethinking `delay', or the design
 *              ...
 *              // Trap potential cyclic behavior.  This will
 *              // guarantee a time delay of at least timer.MIN_TIMER_DELAY
 *              nextTime = System.currentTimeMillis() + timer.MIN_TIMER_DELAY;
 *              timer.resetDelay(nextTime);
 *          }
 *      }
 * </pre></blockquote>
 * <p>
 * @see Dispatcher
 */
public class Timer
{
    /**
     * The minimum allowable timer delay.  Choosing a delay less than
     * this will be rounded up to this value.
     */
  static final int MIN_TIMER_DELAY = 30;   // milliseconds

    /**
     * Basic timer.  Equivalent to a Timer that is not repeating and does
     * not have a listener attached.
     *
     * @param delay
     *          The delay in milliseconds.
     */
    public Timer(int delay)
    {
        // The casts select the four-argument constructor. With a null target, the dispatcher comes
        // from the current application.
        this(delay, false, (Listener)null);
    }

    /**
     * The most common constructor; creates a timer that will
     * automatically be dispatched to the provided listener.
     *
     * @param delay
     *          The delay in milliseconds.
     * @param repeats
     *          If the timer should fire indefinitely until stopped.
     * @param target
     *          The target Listener that will receive
     *          the event when the timer expires.
     */
    public Timer(int delay, boolean repeats, Listener target)
    {
        // Passing 0 and null gives an event with no data and no context.
        this(delay, repeats, target, 0, null);
    }

    /**
     * Creates a timer that will automatically be dispatched to
     * the provided listener.  This form takes an integer argument,
     * which will be included with the event.
     *
     * @param delay
     *          The delay in milliseconds.
     * @param repeats
     *          If the timer should fire indefinitely until stopped.
     * @param target
     *          The target Listener that will receive
     *          the event when the timer expires.
     * @param data
     *          An integer sent with the event resulting from
     *          the timer expiring.
     */
    public Timer(int delay, boolean repeats, Listener target, int data)
    {
        this(delay, repeats, target, data, null);
    }

    /**
     * Creates a timer that will automatically be dispatched to
     * the provided listener.  This form will provide the
     * <code>context</code> member of the event with the provided value.
     *
     * @param delay
     *          The delay in milliseconds.
     * @param repeats
     *          If the timer should fire indefinitely until stopped.
     * @param target
     *          The target Listener that will receive
     *          the event when the timer expires.
     * @param context
     *          The &apos;context&apos; of the timer, that is, an artifact
     *          used to store additional state about this timer.
     */
    public Timer(int delay, boolean repeats, Listener target, Object context)
    {
        this(delay, repeats, target, 0, context);
    }

    /**
     * Full constructor.  Delays below MIN_TIMER_DELAY are raised to it;
     * without a target, the current application's dispatcher is used.
     */
    public Timer(int delay, boolean repeats, Listener target, int data, Object context)
    {
        // Any delay under 30 ms, including zero or a negative value, becomes 30 here. A delay of 5
        // runs as 30, for example.
        if (delay < MIN_TIMER_DELAY) {
            delay = MIN_TIMER_DELAY;
        }
        mNode = new TimerNode();
        mNode.delay    = delay;
        mNode.repeats  = repeats;
        mNode.target   = target;
        mNode.data     = data;
        mNode.context  = context;
        if (target != null) {
          // The dispatcher is fixed at construction, so start, stop and resetDelay always go to
          // the same dispatcher, even if the target's dispatcher changes later.
          mDispatcher = target.getDispatcher();
        }
        else {
          // With no target this needs a current application. It is resolved once, on the creating
          // thread's current app.
          mDispatcher = Application.getCurrentApp().getDispatcher();
        }
    }

    /**
     * Starts the timer.
     */
    public void start()
    {
        mDispatcher.startTimer(mNode);
    }

    /**
     * Stops the timer.  When restarted, the timer will use the same
     * delay as the previous time.  It will not wait any longer than
     * the amount of time originally specified.  You can use
     * <code>resetDelay</code> to change the delay and restart the timer
     * if that is what you want.
     */
    public void stop()
    {
        // mNode keeps its delay, so a later start reuses the last delay that was set.
        mDispatcher.stopTimer(mNode);
    }

    /**
     * Sets the delay to the specified amount and then (re)starts the timer.
     */
    public void resetDelay(int delay)
    {
        // The node is stopped before its delay is changed, so the dispatcher never holds an active
        // node while its delay is rewritten.
        stop();
        // Unlike the constructor, this does not raise values below MIN_TIMER_DELAY, so a small or
        // negative delay is passed to the dispatcher unchanged.
        mNode.delay = delay;
        start();
    }

    /**
     * One node per Timer. It is the object handed to the dispatcher's start and stop calls.
     */
    private TimerNode mNode;
    private Dispatcher mDispatcher;
}
