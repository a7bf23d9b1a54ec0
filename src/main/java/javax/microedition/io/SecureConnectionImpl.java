/*
 * Opens a TLS client socket: the base constructor calls the overridden createSocket, which builds
 * an SSL socket, checks its host and completes the handshake, and the session is then captured as
 * security info.
 */
package javax.microedition.io;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class SecureConnectionImpl extends SocketConnectionImpl
    implements SecureConnection
{
    private final SecurityInfo mSecurityInfo;

    SecureConnectionImpl(String name, int mode, int timeoutMillis)
	throws IOException
    {
	super(name, mode, timeoutMillis);
	mSecurityInfo = new SecurityInfoImpl((SSLSocket) mSocket);
    }

    public SecurityInfo getSecurityInfo() throws IOException {
	checkClosed();
	return mSecurityInfo;
    }

    Socket createSocket(String host, int port) throws IOException {
	SSLSocket socket = (SSLSocket) SocketHttpConnection.checkHost(
		SSLSocketFactory.getDefault().createSocket(host, port));
	try {
	    socket.startHandshake();
	} catch (IOException e) {
	    // Closes the half-open socket before rethrowing a failed handshake.
	    socket.close();
	    throw e;
	}
	return socket;
    }
}
