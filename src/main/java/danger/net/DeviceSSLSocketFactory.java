package danger.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Device-friendly SocketFactory that creates SSL sockets.
 */
public class DeviceSSLSocketFactory extends SocketFactory
{
	/**
	 * Returns null; layering over an existing socket is not supported.
	 */
	public Socket createSocket(Socket socket, java.lang.String host, 
							   int port, boolean autoClose) throws IOException
	{
		// Callers must check for null, because wrapping an existing socket is not supported.
		return(null);
	}
	
	/**
	 * This creates a socket wrapped with SSL.
	 */
	public Socket createSocket(InetAddress address, int port) throws IOException
	{
		// The socket is connected and the handshake finished before it is returned. Failures
		// surface as IOException.
		return(new DeviceSSLSocket(address, port));
	}

	public Socket createSocket(InetAddress address, int port, 
							   InetAddress clientAddress, int clientPort) throws IOException
	{
		// The client address and port are handed unchanged to the matching DeviceSSLSocket
		// constructor.
		return(new DeviceSSLSocket(address, port, clientAddress, clientPort));
	}

	public Socket createSocket(java.lang.String host, int port) throws IOException
	{
		return(new DeviceSSLSocket(host, port));
	}

	public Socket createSocket(java.lang.String host, int port, 
							   InetAddress clientAddress, int clientPort) throws IOException
	{
		return(new DeviceSSLSocket(host, port, clientAddress, clientPort));
	}
}
