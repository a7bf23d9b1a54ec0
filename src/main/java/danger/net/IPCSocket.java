/*
 * Pairs two in-process sockets through piped streams so that each side reads what the other
 * writes. A nascent socket starts unconnected. makeSocketConnectedTo wires it to a newly created
 * socket and wakes any thread blocked in waitForConnection. The stream getters refuse to hand out
 * streams until the connected flag is set. State changes run under the instance's monitor.
 */
package danger.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.SocketException;

public final class IPCSocket
{
	public synchronized InputStream getInputStream() throws IOException
	{
		if (this.connected) {
			if (this.in == null)
				throw new IOException("Socket closed");
			else
				return this.in;
		}

		throw new SocketException("Socket not connected");
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (this.connected) {
			if (this.out == null)
				throw new IOException("Socket closed");
			else
				return this.out;
		}

		throw new SocketException("Socket not connected");
	}

	public synchronized void close()
		throws IOException
	{
		if (this.in != null) {
			this.in.close();
			this.in = null;
		}

		if (this.out != null) {
			this.out.close();
			this.out = null;
		}

		this.connected = true;
	}

	/**
	 * A timeout of 0 waits until notified, following Object.wait. If the socket is still
	 * unconnected after that single wait, a timeout is reported.
	 */
	synchronized void waitForConnection(int timeout)
		throws IOException
	{
		if (timeout < 0)
			throw new IllegalArgumentException("timeout < 0");
		else if (this.connected)
			return;
		
		try {
			this.wait(timeout);
		}
		catch (InterruptedException e) {
			throw new InterruptedIOException();
		}

		if (this.connected)
			return;
		
		throw new InterruptedIOException("Socket timeout");
	}

	synchronized void becomeConnectedTo(PipedInputStream inStream, PipedOutputStream outStream)
		throws IOException
	{
		if (this.connected)
			throw new SocketException("Socket already connected");
		
		this.in = inStream;
		this.out = outStream;
		this.connected = true;
		// Wakes threads parked in waitForConnection on this same monitor.
		this.notifyAll();
	}

	static IPCSocket makeSocketConnectedTo(IPCSocket peer)
		throws IOException
	{
		IPCSocket socket = new IPCSocket();
		PipedInputStream pipedIn = new PipedInputStream();
		PipedOutputStream pipedOut = new PipedOutputStream();
		peer.becomeConnectedTo(pipedIn, pipedOut);
		// Crossed wiring: the new socket reads from the pipe the peer writes to, and writes into
		// the pipe the peer reads from.
		socket.becomeConnectedTo(new PipedInputStream(pipedOut), new PipedOutputStream(pipedIn));
		return socket;
	}

	static IPCSocket makeNascentSocket()
	{
		return new IPCSocket();
	}

	private boolean connected = false;
	private PipedInputStream in = null;
	private PipedOutputStream out = null;
}
