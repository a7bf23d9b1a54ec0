/*
 * Presents a proxied SSL connection through the standard SSLSession interface. Each call for the
 * cipher suite, session ID, protocol, peer certificates, host or port reads the value from the
 * wrapped ProxySocketImpl at that moment. This class holds only the creation time, a table of
 * application values and a session context built once around this session.
 */
package danger.net;

import java.net.SocketImpl;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.security.cert.X509Certificate;

/** For internal use only.  Please use this sparingly.
 */

public class DeviceSSLSession implements SSLSession
{
	private ProxySocketImpl mProxySocketImpl;
	private long mCreationTime;
	private SSLSessionContext mSessionContext;
	
	DeviceSSLSession(SocketImpl si)
	{
		// The cast requires the SocketImpl to be a ProxySocketImpl; any other implementation makes
		// construction fail with ClassCastException.
		mProxySocketImpl = (ProxySocketImpl)si;
		mCreationTime = new Date().getTime();
		mSessionContext = new DeviceSSLSessionContext(this);
	}
	
	/**
	 * Returns the CipherSuite of this session.
	 */
	public String getCipherSuite()
	{
		return mProxySocketImpl.getSSLCipherSuite();
	}
	
	/** Returns the time when this session was created. */
	public long getCreationTime()
	{
		return mCreationTime;
	}
	
	public byte[] getId()
	{
		return mProxySocketImpl.getSSLSessionID();
	}
	
	public long getLastAccessedTime()
	{
		// Access is not tracked, so the last-accessed time always equals the creation time.
		return mCreationTime;
	}
	
	public Certificate[] getLocalCertificates()
	{
		return(null);
	}
	
	/** Not implemented; always returns null. */
	public X509Certificate[] getPeerCertificateChain()
	{
		return(null);
	}
	
	public Certificate[] getPeerCertificates()
	{
		return mProxySocketImpl.getSSLPeerCertificates();
	}
	
	public String getPeerHost()
	{
		return mProxySocketImpl.getPeerHost();
	}
	
	public String getProtocol()
	{
		return mProxySocketImpl.getSSLProtocol();
	}
	
	public SSLSessionContext getSessionContext()
	{
		return mSessionContext;
	}
	
	// TLS record limits: 2^14 bytes of data, plus header and cipher expansion on the wire.
	public int getApplicationBufferSize() { return 16384; }
	/**
	 * 16384 + 2048 + 5 = 18437 bytes.
	 */
	public int getPacketBufferSize() { return 16384 + 2048 + 5; }
	public int getPeerPort() { return mProxySocketImpl.getPort(); }
	public java.security.Principal getLocalPrincipal() { return null; }
	public boolean isValid() { return true; }
	
	public java.security.Principal getPeerPrincipal() throws javax.net.ssl.SSLPeerUnverifiedException
	{
		Certificate[] certs = getPeerCertificates();
		// A null or empty chain is reported as unverified. Otherwise the first certificate
		// supplies the principal, and it must be an X509Certificate for the cast to succeed.
		if (certs == null || certs.length == 0)
			throw new javax.net.ssl.SSLPeerUnverifiedException("peer not verified");
		return ((java.security.cert.X509Certificate)certs[0]).getSubjectX500Principal();
	}
	
    /**
     * Application values keyed by name. Hashtable rejects null keys and values, so putValue with
     * either null throws NullPointerException.
     */
    private Hashtable mValueHashtable = new Hashtable();

    public Object getValue(String arg0)
    {
        return(mValueHashtable.get(arg0));
    }

    public String[] getValueNames()
    {
        // The array is sized from the key count before enumerating, so the sizes match only if no
        // other thread changes the table in between.
        String[] result = new String[mValueHashtable.size()];
        int i = 0;
        for (Enumeration e = mValueHashtable.keys(); e.hasMoreElements(); i++)
        {
            result[i] = (String)e.nextElement();
        }
        return (result);
    }

    public void invalidate()
    {
    }

    public void putValue(String arg0, Object arg1)
    {
        mValueHashtable.put(arg0, arg1);
    }

    public void removeValue(String arg0)
    {
        mValueHashtable.remove(arg0);
    }

}
