/*
 * Runs NotificationManager's display loop on a thread named "NotifMgr".
 */
package danger.ui;

class NotificationThread extends Thread
{

	NotificationThread()
	{
		super("NotifMgr");
	}

	public void run()
	{
		NotificationManager.run();
	}
}
