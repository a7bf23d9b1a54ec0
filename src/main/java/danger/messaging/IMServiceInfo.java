package danger.messaging;

/** An IM Service description.
  * Each IMServiceInfo object contains a name, a label, 
  * and the IPC service responsible for the implementation of an IMIPCServices
  * object.
*/
public class IMServiceInfo

{

	/** 
	  * The name of the IM Service used for chat.
	  *
	  * @return String the internal logical name of the IM Service.
	  */
	public final String getName() { return mName; }


	/** 
	  * The label of the IM Service used for chat.
	  *
	  * @return String the label describing the current IM Service. This is
	  * mainly used for displaying purposes.
	  */
	public final String getLabel() { return mLabel; }

	/** 
	  * The IPC service associated with an IMIPCService.
	  *
	  * @return String the IPC service name associated with an IMIPCService.
	  */
	public final String getIPCServiceName() { return mIPCServiceName; }


    /** 
      * Creates an IMServiceInfo object.
      * 
      * @param inName	a String of the name of the IM service chat
      * @param inLabel	a String of the internal label of the IM Service
      * @param inIPCServiceName	a String of the IPC service name associated with an 
      * IMIPCService.   
      */	
	public IMServiceInfo(String inName, String inLabel, String inIPCServiceName)
	{
		// Fields are final and set only here; null values are stored as given.
		mName = inName;
		mLabel = inLabel;
		mIPCServiceName = inIPCServiceName;
	}

	/** 
	  * The name of the IM Service used for chat.
	  */ 	
	private final String mName;
	
	/** 
	  * The label of the IM Service used, mainly used for displaying purposes.
	  */
	private final String mLabel;
	
	/** 
	  * The IPC service associated with the IMIPCService.
	  */
	private final String mIPCServiceName;
	
}
