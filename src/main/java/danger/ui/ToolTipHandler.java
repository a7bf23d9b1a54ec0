/*
 * Delays a tooltip. resetTimer creates and starts a Timer with the current delay on first use, or
 * resets the existing one; when the timer's event arrives, the owner is asked to show its tip.
 */
package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;

public class ToolTipHandler extends Listener
{

	private ToolTipOwner mOwner;

	public ToolTipHandler(ToolTipOwner owner)
	{
		mOwner = owner;
	}

	public void setDelay(int delay)
	{
		mDelay = delay;
	}

	public final int getDelay()
	{
		return mDelay;
	}

	public void resetTimer()
	{
		if (mToolTipTimer == null)
		{
			// The timer is created lazily, so a delay set with setDelay only takes effect on the
			// next resetTimer call.
			mToolTipTimer = new Timer(mDelay, false, this);
			mToolTipTimer.start();
		}
		else
			mToolTipTimer.resetDelay(mDelay);
	}

	public void stopTimer()
	{
		if (mToolTipTimer != null)
			mToolTipTimer.stop();
	}

	static final void hideToolTipForWindow(Window parent)
	{
		Window front = WindowManager.getFrontWindow(WindowManager.SYSAPP);

		if (front instanceof ToolTipWindow)
			((ToolTipWindow)front).hideIfParentWindow(parent);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == -26) {
			mOwner.showToolTip();
		}
		// Every event is reported as handled, whether or not it triggered the tip.
		return true;
	}

	private Timer mToolTipTimer;// will be null if unused

	private int mDelay = ToolTipWindow.TIP_DELAY_MS;
}
