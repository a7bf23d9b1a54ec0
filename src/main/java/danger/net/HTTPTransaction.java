/*
 * Read-only view of a received FunnelTransaction for HTTP results: each getter returns the
 * matching field of the wrapped object, so setFunnelTransaction must be called first or any getter
 * throws NullPointerException.
 */
package danger.net;

public class HTTPTransaction
{	
	public int 	getClassVersion()
	{
		return(mFunnelTransaction.mVersion);
	}
	
	public String	getAppClassName()
	{
		return(mFunnelTransaction.mAppClassName);
	}
	
	public int 	getCommand()
	{
		return(mFunnelTransaction.mCommand);
	}
	
	public int 	getSequenceID()
	{
		return(mFunnelTransaction.mSequenceID);
	}
	
	public int		getResponse()
	{
		return(mFunnelTransaction.mResponse);
	}
	
	public String		getResponseMessage()
	{
		return(mFunnelTransaction.mResponseMessage);
	}
	
	public String		getURL()
	{
		return(mFunnelTransaction.mURL);
	}
	
	public short		getFlags()
	{
		return(mFunnelTransaction.mFlags);
	}
	
	public String		getHTTPHeaders()
	{
		return(mFunnelTransaction.mHeaders);
	}
	
	public byte[]		getBytes()
	{
		return(mFunnelTransaction.mData);
	}
	
	/**
	 * Decodes with the platform default charset; the wrapped data must not be null.
	 */
	public String		getString()
	{
		return(new String(mFunnelTransaction.mData));
	}
	
	/**
	 * Offset, length and total are filled only when a DATA message was read; on a fresh
	 * transaction they are 0.
	 */
	public int		getOffset()
	{
		return(mFunnelTransaction.mOffset);
	}
	
	public int		getLength()
	{
		return(mFunnelTransaction.mLength);
	}

	public int		getTotal()
	{
		return(mFunnelTransaction.mTotal);
	}

	public void		setFunnelTransaction(FunnelTransaction trans)
	{
		mFunnelTransaction = trans;
	}
	
	FunnelTransaction	mFunnelTransaction;

	/**
	 * These constants alias the funnel event codes, so getCommand results compare directly against
	 * them.
	 */
	public static final int COMMAND_VERSION_PREF    
                = FunnelTransaction.EVENT_FUNNEL_VERSION_PREF;

	public static final int COMMAND_REQUEST         
                = FunnelTransaction.EVENT_FUNNEL_REQUEST;

	public static final int COMMAND_DATA            
                = FunnelTransaction.EVENT_FUNNEL_DATA;

	public static final int COMMAND_PUSH_DATA       
                = FunnelTransaction.EVENT_FUNNEL_PUSH_DATA;
}
