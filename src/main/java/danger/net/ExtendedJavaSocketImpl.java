/*
 * Defines the contract that DeviceSSLSocket and DeviceSSLSession depend on: the usual SocketImpl
 * operations redeclared abstract, plus APN and repeater selection, an SSL handshake step and
 * accessors for the negotiated session. DeviceSSLSocket drives a subclass through create(true),
 * then connect, then startSSLHandshake. The SSL accessors are read on demand afterwards.
 */
package danger.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketImpl;
import java.security.cert.Certificate;

/**
 * SocketImpl extended with repeater and SSL session support.
 */
abstract public class ExtendedJavaSocketImpl extends SocketImpl
{
	abstract protected void setAPN(int apn);
	abstract protected void setUseRepeater(boolean flag);
	
	/**
	 * DeviceSSLSocket always passes true, the SocketImpl convention for a stream socket.
	 */
	abstract protected void create(boolean flag) throws IOException;
	
	abstract protected void connect(String host, int port) throws IOException;
	
	abstract protected void connect(InetAddress address, int port) throws IOException;
	
	abstract protected void bind(InetAddress host, int port) throws IOException;
	
	abstract protected void listen(int backlog) throws IOException;
	
	abstract protected void accept(SocketImpl s) throws IOException;
	
	abstract protected InputStream getInputStream() throws IOException;
	abstract protected OutputStream getOutputStream() throws IOException;
	abstract protected int available() throws IOException;
	
	abstract protected void close() throws IOException;
	
	// overridden so that classes in this package can call it
	protected InetAddress getInetAddress()
	{
		return super.getInetAddress();
	}
	
	protected int getPort()
	{
		return super.getPort();
	}
	
	protected int getLocalPort()
	{
		return super.getLocalPort();
	}
	
	// ssl session support
	abstract protected void startSSLHandshake() throws IOException;
	/**
	 * DeviceSSLSession.getPeerPrincipal treats null or empty as unverified and casts element zero
	 * to X509Certificate.
	 */
	abstract protected Certificate[] getSSLPeerCertificates();
	abstract protected String getSSLCipherSuite();
	/**
	 * DeviceSSLSessionContext compares lookup keys against this value and returns it from getIds.
	 */
	abstract protected byte[] getSSLSessionID();
	abstract protected String getSSLProtocol();
	/**
	 * Used by DeviceSSLSocket both as the supported and as the enabled cipher suites.
	 */
	abstract protected String[] getSSLSupportCipherSuites();
	abstract protected String[] getSSLSupportedProtocols();
	
	abstract protected String getPeerHost();
}
