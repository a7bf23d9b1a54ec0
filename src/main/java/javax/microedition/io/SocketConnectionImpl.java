package javax.microedition.io;

import danger.midlet.AppInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.pki.CertificateException;
import javax.net.ssl.SSLException;

class SocketConnectionImpl implements SocketConnection {
    /**
     * Package-visible so SecureConnectionImpl can read its session.
     */
    final Socket mSocket;
    private final int mMode;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private boolean mClosed;

    SocketConnectionImpl(String name, int mode, int timeoutMillis)
	throws IOException
    {
	int colons = name.indexOf("://");
	if (colons < 0) {
	    throw new IllegalArgumentException("invalid name");
	}
	int colon = name.indexOf(':', colons + 3);
	if (colon < 0) {
	    throw new IllegalArgumentException("invalid name");
	}
	if (colon == colons + 3) {
	    throw new ConnectionNotFoundException("server sockets not supported");
	}
	try {
	    String host = name.substring(colons + 3, colon);
	    // The whole rest after the colon is parsed, so "h:80/x" fails and is reported as an
	    // invalid name.
	    int port = Integer.parseInt(name.substring(colon + 1));

	    AppInfo appInfo = AppInfo.getAppInfo();
	    if (appInfo.isUntrusted()) {
		// The check uses the exact runtime class, so any other subclass is refused for untrusted
		// apps.
		Class c = getClass();
		if (c == SocketConnectionImpl.class) {
		    if (port == 80 || port == 443 || port == 8080) {
			throw new SecurityException(
				"untrusted MIDlets cannot open unsecured sockets to ports 80, 443, or 8080 on any host");
		    }
		} else if (c == SecureConnectionImpl.class) {
		    if (port == 443) {
			throw new SecurityException("untrusted MIDlets cannot open secured sockets to port 443 on any host");
		    }
		} else {
		    throw new SecurityException(
			    "unknown SocketConnectionImpl subclass");
		}
	    }

	    mSocket = createSocket(host, port);
	} catch (NumberFormatException e) {
	    throw new IllegalArgumentException("invalid name");
	} catch (SSLException e) {
	    throw new CertificateException(e.getMessage(), CertificateImpl.DUMMY,
		    (byte) 14);
	} catch (IOException e) {
	    e.printStackTrace();
	    throw e;
	}

	mMode = mode;
	mSocket.setSoTimeout(timeoutMillis);
    }

    /**
     * Overridden for TLS; it runs inside the base constructor, so an override must not rely on its
     * own fields.
     */
    Socket createSocket(String host, int port) throws IOException {
	return new Socket(host, port);
    }

    /**
     * Repeat calls do nothing; the socket is closed only once.
     */
    public void close() throws IOException {
	if (!mClosed) {
	    mSocket.close();
	    mClosed = true;
	}
    }

    public InputStream openInputStream() throws IOException {
	if (mMode == Connector.WRITE) {
	    throw new IOException("connection is write-only");
	}
	checkClosed();
	if (mInputStream != null) {
	    throw new IOException("input stream already open");
	}
	mInputStream = mSocket.getInputStream();
	return mInputStream;
    }

    public DataInputStream openDataInputStream() throws IOException {
	return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
	if (mMode == Connector.READ) {
	    throw new IOException("connection is read-only");
	}
	checkClosed();
	if (mOutputStream != null) {
	    throw new IOException("output stream already open");
	}
	mOutputStream = mSocket.getOutputStream();
	return mOutputStream;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
	return new DataOutputStream(openOutputStream());
    }

    public void setSocketOption(byte option, int value)
	throws IllegalArgumentException, IOException
    {
	// Negative values are rejected for every option before the closed check.
	if (value < 0) {
	    throw new IllegalArgumentException("invalid value");
	}
	checkClosed();
	switch (option) {
	case DELAY:
	    // DELAY 0 turns on TCP_NODELAY, so any nonzero value allows delay; for LINGER, 0 disables
	    // lingering and a positive value sets the seconds.
	    mSocket.setTcpNoDelay(value == 0);
	    break;
	case LINGER:
	    mSocket.setSoLinger(value != 0, value);
	    break;
	case KEEPALIVE:
	    mSocket.setKeepAlive(value != 0);
	    break;
	case RCVBUF:
	    if (value == 0) {
		// zero is raised to the smallest usable size
		value = 1;
	    }
	    mSocket.setReceiveBufferSize(value);
	    break;
	case SNDBUF:
	    if (value == 0) {
		// zero is raised to the smallest usable size
		value = 1;
	    }
	    mSocket.setSendBufferSize(value);
	    break;
	default:
	    throw new IllegalArgumentException("invalid option");
	}
    }

    public int getSocketOption(byte option)
	throws IllegalArgumentException, IOException
    {
	checkClosed();
	switch (option) {
	case DELAY:
	    // Mirrors the setter: TCP_NODELAY on reads back as 0, and a disabled linger, -1 from the
	    // socket, reads back as 0.
	    return mSocket.getTcpNoDelay() ? 0 : 1;
	case LINGER:
	    int rv = mSocket.getSoLinger();
	    return rv != -1 ? rv : 0;
	case KEEPALIVE:
	    return mSocket.getKeepAlive() ? 1 : 0;
	case RCVBUF:
	    return mSocket.getReceiveBufferSize();
	case SNDBUF:
	    return mSocket.getSendBufferSize();
	default:
	    break;
	}
	throw new IllegalArgumentException("invalid option");
    }

    public String getLocalAddress() throws IOException {
        checkClosed();
	return mSocket.getLocalAddress().getHostName();
    }

    public int getLocalPort() throws IOException {
	checkClosed();
	return mSocket.getLocalPort();
    }

    public String getAddress() throws IOException {
	checkClosed();
	return mSocket.getInetAddress().getHostName();
    }

    public int getPort() throws IOException {
	checkClosed();
	return mSocket.getPort();
    }

    final void checkClosed() throws IOException {
	if (mClosed) {
	    throw new IOException("socket closed");
	}
    }
}
