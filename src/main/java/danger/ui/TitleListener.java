/*
 * Listens for one event type, tells WindowManager the title bar is no longer unresponsive and
 * consumes it; other events go to the base listener.
 */
package danger.ui;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;

// Listens for the title bar's unresponsive event
class TitleListener extends Listener
{

	public TitleListener(Dispatcher d) {
		super(d);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == -34071)
		{
			WindowManager.titleBarNoLongerUnresponsive();
			return true;
		}
		return super.receiveEvent(e);
	}
	
}
