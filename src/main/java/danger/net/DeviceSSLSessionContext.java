package danger.net;

import danger.util.ByteArray;

import java.util.Enumeration;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;

/** Session context that only knows the single session it was created for.
 */

public class DeviceSSLSessionContext implements SSLSessionContext
{
	/**
	 * Holds exactly one session, the one that created this context.
	 */
	DeviceSSLSessionContext(DeviceSSLSession session)
	{
		mSession = session;
	}
	
	/** Returns the session IDs of all SSL sessions in the cache. */
	public Enumeration getIds()
	{
		// Each call returns a fresh enumerator that yields the single ID once.
		return(new IDEnumerator());
	}
	
	/**
	 * Look up the cached SSL session, keyed on session ID.
	 */
	public SSLSession getSession(byte[] id)
	{
		// Any ID other than this session's own gives null.
		if (ByteArray.equals(id, mSession.getId()))
		{
			return(mSession);
		}
		else
		{
			return(null);
		}
	}
	
	/** Not implemented. */
	public int getSessionCacheSize()
	{
		return(0);
	}
	
	/** Not implemented. */
	public int getSessionTimeout()
	{
		return(0);
	}
	
	/**
	 * If an implementation is doing caching or session reuse, limit the size 
	 * of the cache to count sessions. A size of zero implies no limit.
	 */
	public void setSessionCacheSize(int size)
	{
		// not implemented
	}
	
	/**
	 * If an implementation is doing caching or session reuse, limit the time 
	 * each session can be active to seconds.
	 */
	public void setSessionTimeout(int timeoutSeconds)
	{
		// not implemented
	}
	
	/** Returns only the ID of the current session. */
	class IDEnumerator implements Enumeration
	{
		/** Returns true if there are more elements available. */
		public boolean hasMoreElements()
		{
			return(mFirst);
		}
		
		/** Returns the first (and last) element. */ 
		public Object nextElement()
		{
			if (!mFirst)
			{
				// Once exhausted, this returns null instead of throwing NoSuchElementException.
				return(null);
			}
			mFirst = false;
			return(mSession.getId());
		}
		
		boolean mFirst = true; 
	}
	
	private SSLSession mSession;
}
