package danger.messaging;

import danger.app.Application;
import danger.app.Listener;

/** 
  * Information on the caller and callback function to notify upon buddy 
  * event changes.
  */
class BuddyEventListenerInfo
{

	/** 
	  * The listener that needs to be notified of the event.
	  */
	public Listener	mListener;

    /** 
      * The IM Service associated with the buddy.
      */
	public String	mServiceName;

	/** 
	  * The name of the buddy whose events we're interested in.
	  */
	public String	mBuddyName;

	/** 
	  * The kind of event the caller is interested in being notified for.
	  */
	public int		mEventType;
	 /** 
   * The application on whose behalf the listener subscribes to this event
   */
  public Application mApplication;	

}
