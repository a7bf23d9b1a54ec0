package danger.app;

import danger.system.SystemTimer;

/**
 * One entry in the dispatcher's doubly linked list of timers.
 */
class TimerNode
{
    TimerNode next; // Dispatcher maintains a list of TimerNode objects
    TimerNode prev;
    int       delay;
    boolean   repeats;
    boolean   active;
    int       data;
    Object    context;
    Listener  target;
    SystemTimer wake;
}
