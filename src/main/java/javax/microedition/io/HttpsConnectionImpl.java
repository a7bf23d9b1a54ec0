/*
 * Adds security information to the HTTP connection: SSL failures while connecting surface as
 * CertificateException, and once the socket is open its session is captured into a
 * SecurityInfoImpl on first connect and reused afterwards.
 */
package javax.microedition.io;

import java.io.IOException;

import javax.microedition.pki.CertificateException;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

class HttpsConnectionImpl extends HttpConnectionImpl
    implements HttpsConnection
{
    private SecurityInfo mSecurityInfo;

    HttpsConnectionImpl(String name, int mode, int timeoutMillis)
	throws IOException
    {
	super(name, mode, timeoutMillis);
    }

    /**
     * Forces the connection open; throws when no SSL socket was available to capture.
     */
    public SecurityInfo getSecurityInfo() throws IOException {
	connectIfNeeded();
	if (mSecurityInfo != null) {
	    return mSecurityInfo;
	}
	throw new IOException("security info not available");
    }

    void connectIfNeeded() throws IOException {
	try {
	    super.connectIfNeeded();
	} catch (SSLException e) {
	    throw new CertificateException(e.getMessage(), CertificateImpl.DUMMY,
		    (byte) 14);
	}
	// Capture the security info once the SSL connection is open.
	if (mSecurityInfo == null) {
	    if (mConnection != null && mConnection.isOpen()) {
		SSLSocket s = (SSLSocket) mConnection.getSocket();
		if (s != null) {
		    mSecurityInfo = new SecurityInfoImpl(s);
		}
	    }
	}
    }
}
