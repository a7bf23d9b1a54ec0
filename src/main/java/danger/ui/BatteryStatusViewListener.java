package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;

/** Listens for the battery view's timer events and
 * updates the battery status view accordingly. */
final class BatteryStatusViewListener extends Listener {

    /** Listens for timer events, and
     * calls the <code>BatteryStatusView.update()</code> method for
     * the <code>BatteryStatusView</code> class. */
    public boolean receiveEvent(Event e) {
        switch (e.type) {
        // Only timer ticks drive update; all other events go to the base listener.
        case EventType.EVENT_TIMER:
            BatteryStatusView.update();
            return true;
        }
        return super.receiveEvent(e);
    }

}
