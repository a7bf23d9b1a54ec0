package danger.net;

/**
 * Wraps a FunnelTransaction received in conjunction with HiptopConnection.
 * <p>The getCommand() method can be used to discern which type of transaction was received.
 */
public class HiptopTransaction
{	
	/**
     * Return the version of this network object.
     * @return version
     */
	public int 	getClassVersion()
	{
		return(mFunnelTransaction.mVersion);
	}
	
    /** Return the className of the application that sent this data
     * @return the className of the application sending this data
     */
	public String	getAppClassName()
	{
		return(mFunnelTransaction.mAppClassName);
	}
	
    /**
     * Return the type of network event.
     * @return the command/type
     */
	public int 	getCommand()
	{
		return(mFunnelTransaction.mCommand);
	}
	
    /**
     * Return the sequenceID of the request associated with this data.
     * @return the sequenceID
     */
	public int 	getSequenceID()
	{
		return(mFunnelTransaction.mSequenceID);
	}
	
	/**
     * Return the from username.
     * @return from username
     */
	public String	getFromUsername()
	{
		return(mFunnelTransaction.mFromUsername);
	}

    /**
     * Return the to username.
     * @return to username
     */
	public String	getToUsername()
	{
		return(mFunnelTransaction.mToUsername);
	}

	/**
     * Return the payload as a byte array.
     * @return the data as bytes
     */
	public byte[]		getBytes()
	{
		return(mFunnelTransaction.mData);
	}
	
	/**
     * Return the payload as a String.
     * @return the data as a string
     */
	public String		getString()
	{
		// Uses the platform default charset and throws if no payload was received.
		return(new String(mFunnelTransaction.mData));
	}
	
	public void		setFunnelTransaction(FunnelTransaction trans)
	{
		mFunnelTransaction = trans;
	}
	
	FunnelTransaction	mFunnelTransaction;

	/**
     * A network program can use this command to know the server policy for
	 * the protocol and version.
     */
	public static final int COMMAND_VERSION_PREF   = FunnelTransaction.EVENT_FUNNEL_VERSION_PREF;

	/**
     * This transaction type carries data pushed from the server.
     */
	public static final int COMMAND_PUSH_DATA      = FunnelTransaction.EVENT_FUNNEL_PUSH_DATA;

	/**
     * This transaction type is used for device to device communication
     */
	public static final int COMMAND_DEVICE_DATA    = FunnelTransaction.EVENT_FUNNEL_DEVICE_DATA;

	/**
     * This transaction type is used for miscellaneous tasks
     */
	public static final int COMMAND_MISCELLANEOUS  = FunnelTransaction.EVENT_FUNNEL_MISCELLANEOUS;

}
