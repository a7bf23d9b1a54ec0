package javax.microedition.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * A commons-httpclient connection that keeps the socket it opened, which httpclient 2.0.2 holds
 * privately; HttpsConnectionImpl reads the TLS session from it.
 */
class SocketHttpConnection extends HttpConnection {
    private final KeepingSocketFactory mFactory;

    SocketHttpConnection(String host, int port, boolean secure) {
	// Wraps the registered http or https protocol, so sockets still come from that protocol's own
	// factory.
	this(host, port, new KeepingSocketFactory(
		Protocol.getProtocol(secure ? "https" : "http")));
    }

    /**
     * The casts pick the Protocol constructor overload; the secure one requires a
     * SecureProtocolSocketFactory.
     */
    private SocketHttpConnection(String host, int port, KeepingSocketFactory factory) {
	// The wrapping protocol is secure exactly when the original one is.
	super(host, port, factory.mProtocol.isSecure()
		? new Protocol(factory.mProtocol.getScheme(),
			(SecureProtocolSocketFactory) factory, factory.mProtocol.getDefaultPort())
		: new Protocol(factory.mProtocol.getScheme(),
			(ProtocolSocketFactory) factory, factory.mProtocol.getDefaultPort()));
	mFactory = factory;
    }

    Socket getSocket() {
	// mSocket is the last socket the factory made; it is reported only while the connection is
	// open, else null.
	return isOpen() ? mFactory.mSocket : null;
    }

    /**
     * A TLS socket's handshake checks the server's certificate against the host name.
     */
    static Socket checkHost(Socket socket) {
	// Plain sockets pass through unchanged.
	if (socket instanceof SSLSocket) {
	    SSLParameters params = ((SSLSocket) socket).getSSLParameters();
	    // With "HTTPS" set, the handshake rejects a certificate issued for a different host name.
	    params.setEndpointIdentificationAlgorithm("HTTPS");
	    ((SSLSocket) socket).setSSLParameters(params);
	}
	return socket;
    }

    /**
     * Hands every call on to the protocol's own factory and remembers the socket it made.
     */
    private static final class KeepingSocketFactory implements SecureProtocolSocketFactory {
	final Protocol mProtocol;
	Socket mSocket;

	KeepingSocketFactory(Protocol protocol) {
	    mProtocol = protocol;
	}

	public Socket createSocket(String host, int port, InetAddress localAddress,
		int localPort) throws IOException {
	    // Each create overwrites mSocket, so only the most recent socket is kept.
	    return mSocket = checkHost(mProtocol.getSocketFactory().createSocket(host, port,
		    localAddress, localPort));
	}

	public Socket createSocket(String host, int port) throws IOException {
	    return mSocket = checkHost(mProtocol.getSocketFactory().createSocket(host, port));
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException {
	    // The layered form needs the wrapped factory to be secure; a plain one fails here with
	    // ClassCastException.
	    return mSocket = checkHost(((SecureProtocolSocketFactory) mProtocol.getSocketFactory())
		    .createSocket(socket, host, port, autoClose));
	}
    }
}
