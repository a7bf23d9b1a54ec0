// Stands in for the device's native TCP sockets behind danger.io.Socket: each SocketImpl is a
// plain java.net.Socket of the desktop. The APN and background flags have nothing to choose here;
// USE_ENCRYPTION is refused, as the stand-ins on the other end speak plain TCP.
package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class DesktopSocketFactory extends SocketFactory {

	public SocketImpl newSocket(Object socketInstance) throws IOException {
		return new DesktopSocketImpl();
	}

	static class DesktopSocketImpl extends SocketImpl {

		public InputStream getInputStream() throws IOException {
			return mSocket.getInputStream();
		}

		public OutputStream getOutputStream() throws IOException {
			return mSocket.getOutputStream();
		}

		public SocketImpl connect(String host, int port, int timeout, int flags) throws IOException {
			if ((flags & Socket.USE_ENCRYPTION) != 0)
				throw new IOException("encrypted sockets are not available here");
			mSocket.connect(new InetSocketAddress(host, port), timeout);
			mSocket.setTcpNoDelay((flags & Socket.DISABLE_NAGLE) != 0);
			return this;
		}

		public void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}

		public void setSoTimeout(int timeout) throws java.net.SocketException {
			mSocket.setSoTimeout(timeout);
		}

		public int getSoTimeout() throws java.net.SocketException {
			return mSocket.getSoTimeout();
		}

		public void setSendBufferSize(int size) throws java.net.SocketException {
			mSocket.setSendBufferSize(size);
		}

		public int getSendBufferSize() throws java.net.SocketException {
			return mSocket.getSendBufferSize();
		}

		public void setTcpNoDelay(boolean on) throws java.net.SocketException {
			mSocket.setTcpNoDelay(on);
		}

		public boolean getTcpNoDelay() throws java.net.SocketException {
			return mSocket.getTcpNoDelay();
		}

		public int getSoLinger() throws java.net.SocketException {
			return mSocket.getSoLinger();
		}

		public void setSoLinger(boolean on, int linger) throws java.net.SocketException {
			mSocket.setSoLinger(on, linger);
		}

		public boolean getKeepAlive() throws java.net.SocketException {
			return mSocket.getKeepAlive();
		}

		public void setKeepAlive(boolean on) throws java.net.SocketException {
			mSocket.setKeepAlive(on);
		}

		public int getReceiveBufferSize() throws java.net.SocketException {
			return mSocket.getReceiveBufferSize();
		}

		public void setReceiveBufferSize(int size) throws java.net.SocketException {
			mSocket.setReceiveBufferSize(size);
		}

		public void startSSLHandshake() throws IOException {
			throw new IOException("SSL is not available here");
		}

		public int getLocalPort() {
			return mSocket.getLocalPort();
		}

		DesktopSocketImpl() throws IOException {
			// a channel's socket never goes through a java.net SocketImplFactory, so one that
			// routes java.net sockets over this class (ProxySocketImplFactory) cannot loop
			mSocket = SocketChannel.open().socket();
		}

		private final java.net.Socket mSocket;
	}
}
