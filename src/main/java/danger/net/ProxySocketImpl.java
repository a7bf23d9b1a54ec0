/*
 * Opens outbound stream connections either directly or through a repeater. With a repeater it
 * reads the repeater's banner, sends a login line naming the target, port, app and session cookie,
 * and waits for a 2xx reply. In resumable mode (mVersion 2) it then reads a resume address, port
 * and session id and wraps the raw streams in proxy streams sharing mStreamLock. reconnect waits
 * for network coverage, tracked by a static listener, and retries tryReconnect, which exchanges
 * byte counts and replays unacknowledged bytes from mRetransmit. setResumable, setAPN,
 * setUseRepeater and SO_TIMEOUT take effect when set before connecting.
 */
package danger.net;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.io.Socket;
import danger.system.Config;
import danger.system.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketOptions;
import java.security.cert.Certificate;

/**
 * Socket implementation that routes outbound stream connections through
 *	the repeater, or connects directly when the repeater is not in use.
 *
 * Use ProxySocketImpl::setResumable(true) before connecting to create
 *	sockets that are transparently resumed across the repeater
 *	after a stall or reset.
 */
public final class ProxySocketImpl extends ExtendedJavaSocketImpl {
	// States
	private Socket mSocket;
	/**
	 * Set by a direct connect or by a 2xx repeater reply; the stream getters and available()
	 * reject calls while it is false.
	 */
	private boolean mConnected = false;
	/**
	 * Set by close; reconnect checks it before each attempt and while waiting for coverage, so a
	 * closed socket stops retrying.
	 */
	private boolean mClosed = false;
	/**
	 * Raw streams of mSocket, reassigned on every repeater connect, including each resume; in
	 * version 1 they are handed to callers directly.
	 */
	InputStream mInStream;
	OutputStream mOutStream;

	/**
	 * Created only for version 2 after the handshake; callers keep these objects while
	 * tryReconnect swaps mSocket and the raw streams beneath them.
	 */
	ProxySocketInputStream mProxyInStream;
	ProxySocketOutputStream mProxyOutStream;
	/**
	 * Target name exactly as passed to connect; also compared against the special host.
	 */
	private String mPeerHost;

	// Configuration options
	private int mAPNID = 0;
	/**
	 * Defaults from the direct_net option; proxyConnect may clear it for the special host and
	 * port.
	 */
	private boolean mUseRepeater = true;
	/**
	 * Forced back to 1 on a direct connection, whatever setResumable requested.
	 */
	private int mVersion = 1;	// 1 for basic, 2 or later for resumable (duplex)
	/**
	 * Templates: reconnect sends a copy of the pause event on entry and a copy of the resume event
	 * after a successful resume.
	 */
	private Event mPauseEvent = null;
	private Event mResumeEvent = null;
	/**
	 * SO_TIMEOUT requested in version 2 before the proxy input stream exists; -1 means none, and
	 * proxyConnect applies it once the stream is built.
	 */
	private int mPendingTimeout = -1;


	// Duplex state information
	int mServerWindowSize = 0;
	/**
	 * Window counters, both zeroed by tryReconnect after a resume.
	 */
	int mServerWindowUsed = 0;
	int mClientWindowUsed = 0;
	/**
	 * Running byte counts; on resume the received count is sent to the repeater, and the sent
	 * count (top bit masked) is compared with the repeater's acknowledgement.
	 */
	int mBytesSent = 0;
	int mBytesReceived = 0;
	/**
	 * Four big-endian bytes read after the handshake, sent back as the resume id when
	 * reconnecting.
	 */
	private int mSessionID = 0;

	/**
	 * Holds up to WINDOW_SIZE sent bytes; mRetransmitOffset marks the end of the data, and
	 * tryReconnect replays the unacknowledged tail before that offset.
	 */
	byte[] mRetransmit;
	int mRetransmitOffset = 0;

	/**
	 * Address and port the repeater supplies after a resumable connect; they become the target of
	 * the resume login.
	 */
	private String mResumeHost;
	private int mResumePort;
	/**
	 * Seconds reconnect may spend waiting for coverage; a "101 resume=N" reply replaces it, e.g.
	 * 600 gives 600000 ms.
	 */
	private int mResumeTimeout = 600;

	// Synchronize state changes to here
	private Object mStreamLock;

	// Constants
	static final int WINDOW_SIZE = 4000;
	private static final int RECONNECT_TRIES = 5;	// Try this many times to reconnect
	private static final int RECONNECT_LIFETIME = 600;


	// Inter-repeater control code
	static final int STREAM_OFF = 0x80;

	// Static data
	private static String mSessionCookie = null;
	/**
	 * When non-null, overrides the host from Settings for every instance.
	 */
	private static String mRepeaterHost = null;
	private static int mRepeaterPort = 5009;
	/**
	 * Shared coverage flag, updated by the listener and read by reconnect, both under
	 * sNetworkEventLock.
	 */
	private static boolean sOnline;

	/**
	 * Built during class initialization; its constructor registers with NetworkObject and seeds
	 * sOnline.
	 */
	private static NetworkEventListener sEventListener = new NetworkEventListener();
	// Guards sOnline
	private static Object sNetworkEventLock = new Object();


	// Constructors
	protected ProxySocketImpl() {
		mSocket = null;

		// With direct_net set, sockets skip the repeater unless setUseRepeater(true) is called
		// before connecting.
		if (Config.hasOption("direct_net")) {
			mUseRepeater = false;
		} else {
			mUseRepeater = true;
		}
	}


	// Methods
	@Override
	public void create(boolean stream) throws IOException
	{
		// Datagram sockets are refused; each create replaces mSocket with a fresh platform socket.
		if (!stream) throw new IOException("Sockets may only be stream-based.");

		mSocket = new Socket();
	}
	
	@Override
	public void connect(String host, int port) throws IOException {
		// On failure mSocket is closed and cleared, so setOption then reports "not connected" and
		// getLocalPort returns -1.
		try {
			proxyConnect(host, port, 0);
		} catch (IOException e) {
			mSocket.close();
			mSocket = null;
			throw e;
		}
	}

	@Override
	public void connect(InetAddress address, int port) throws IOException {
		// Passes the host name on, since the login line carries the target by name; getHostName
		// may perform a reverse lookup.
		connect(address.getHostName(), port);
	}

	public void connect(SocketAddress addr) throws IOException {
		connect(addr, 0);
	}
	
	@Override
	public void connect(SocketAddress addr, int timeoutMillis) throws IOException {
		// timeoutMillis reaches only the version 2 login line, in whole seconds (30000 becomes
		// 30); the direct path does not use it.
		if (addr instanceof InetSocketAddress) {
			InetSocketAddress isa = (InetSocketAddress)addr;
			try {
				proxyConnect(isa.getHostName(), isa.getPort(), timeoutMillis);
			} catch (IOException e) {
				mSocket.close();
				mSocket = null;
				throw e;
			}
		} else {
			throw new IOException("only InetSocketAddress is supported");
		}
	}
	
	@Override
	public void bind(InetAddress address, int port) throws IOException {
		// Client sockets are not required to bind() before they connect,
		// so bind() is ignored.
	}

	@Override
	public void listen(int pending) throws IOException
	{
		throw new IOException("Sockets may only be outbound.");
	}

	@Override
	public void accept(SocketImpl s) throws IOException
	{
		throw new IOException("Sockets may only be outbound.");
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		if (!mConnected) throw new IOException("Socket is not connected.");

		// Version 2 callers get the proxy stream, never the raw socket stream.
		if (mVersion >= 2)
			return mProxyInStream;
		else
			return mInStream;
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		if (!mConnected) throw new IOException("Socket is not connected.");

		if (mVersion >= 2)
			return mProxyOutStream;
		else
			return mOutStream;
	}

	@Override
	public int available() throws IOException
	{
		if (!mConnected) throw new IOException("Socket is not connected.");

		if (mVersion >= 2)
			return mProxyInStream.available();
		else
			return mInStream.available();
	}

	@Override
	public void close() throws IOException
	{
		// The closed flag is published before the null check, so a reconnect loop stops even if
		// mSocket has already been cleared.
		synchronized (this) {
			mClosed = true;
			notifyAll();
		}

		if (mSocket == null) {
			return;
		}

		// In version 2 the STREAM_OFF code and a 0xFF byte go out on the raw stream first; write
		// failures are swallowed so the close still finishes.
		if (mConnected && mVersion >= 2) {
			try {
				mOutStream.write(STREAM_OFF);
				mOutStream.write(0xFF);
			} catch (IOException e) {}
		}

		mConnected = false;
		if (mVersion >= 2) {
			if (mProxyInStream != null) {
				mProxyInStream.close();
			}
			if (mProxyOutStream != null) {
				mProxyOutStream.close();
			}
		}

		mSocket.close();
		mSocket = null;
	}

	@Override
	public InetAddress getInetAddress() {
		return super.getInetAddress();
	}

	@Override
	public int getPort() {
		return super.getPort();
	}

	@Override
	public int getLocalPort() {
		// -1 signals that no platform socket exists yet or any more.
		if (mSocket == null)
			return -1;
		return mSocket.getLocalPort();
	}

	@Override
	public String toString() {
		return "ProxySocketImpl at " + this.hashCode();
	}

	/**
	 * Requires create to have run, since every option is applied to mSocket or the proxy stream.
	 */
	public void setOption(int optID, Object value) throws SocketException
	{
		if (mSocket == null)
			throw new SocketException("Socket is not connected.");

		// Transparent proxy for exposed functionality
		try {
			switch (optID) {
				case SocketOptions.TCP_NODELAY:
					mSocket.setTcpNoDelay((Boolean)value);
					break;
				case SocketOptions.SO_KEEPALIVE:
					mSocket.setKeepAlive((Boolean)value);
					break;
				case SocketOptions.SO_LINGER:
					// A value of 0 turns lingering off; any other value turns it on with that
					// duration.
					mSocket.setSoLinger(((Integer)value).intValue() != 0,
							((Integer)value).intValue());
					break;
				case SocketOptions.SO_SNDBUF:
					mSocket.setSendBufferSize((Integer)value);
					break;
				case SocketOptions.SO_RCVBUF:
					mSocket.setReceiveBufferSize((Integer)value);
					break;
				case SocketOptions.SO_TIMEOUT:
					// Version 2 before connect stores the timeout, version 2 after connect sets it
					// on the proxy input stream, and version 1 sets it on the raw socket.
					if (mVersion >= 2 && mProxyInStream == null)
						mPendingTimeout = (Integer)value;
					else if (mVersion >= 2)
						mProxyInStream.setTimeout((Integer)value);
					else
						mSocket.setSoTimeout((Integer)value);
					break;
				default:
					throw new SocketException("Unknown socket option");
			}
		} catch (IOException e) {
			throw new SocketException(e.getMessage());
		} catch (ClassCastException e) {
			// A value of the wrong boxed type surfaces as a SocketException rather than a
			// ClassCastException.
			throw new SocketException("Incorrect socket option value type");
		}
	}

	public Object getOption(int optID) throws SocketException
	{
		if (mSocket == null)
			throw new SocketException("Socket is not connected.");

		try {
			switch (optID) {
				case SocketOptions.TCP_NODELAY:
					return new Boolean(mSocket.getTcpNoDelay());
				case SocketOptions.SO_KEEPALIVE:
					return new Boolean(mSocket.getKeepAlive());
				case SocketOptions.SO_LINGER:
					return new Integer(mSocket.getSoLinger());
				case SocketOptions.SO_SNDBUF:
					return new Integer(mSocket.getSendBufferSize());
				case SocketOptions.SO_RCVBUF:
					return new Integer(mSocket.getReceiveBufferSize());
				case SocketOptions.SO_TIMEOUT:
					// Reads the raw socket's timeout, not a value set on the proxy input stream in
					// version 2.
					return new Integer(mSocket.getSoTimeout());
				default:
					throw new SocketException("Unknown socket option");
			}
		} catch (IOException e) {
			throw new SocketException(e.getMessage());
		}
	}

	@Override
	public void sendUrgentData(int value) {
		// Urgent data is not supported; ignored
	}


	// Extended Java socket methods
	@Override
	public void startSSLHandshake() throws IOException
	{
		// SSL is refused on resumable connections; the other SSL getters below still forward to
		// mSocket in either mode.
		if (mVersion >= 2)
			throw new IOException("SSL does not work on resumable connections");
		mSocket.startSSLHandshake();
	}

	@Override
	public Certificate[] getSSLPeerCertificates()
	{
		if (mVersion >= 2)
			return null;
		return mSocket.getSSLPeerCertificates();
	}

	@Override
	public String getSSLCipherSuite()
	{
		return mSocket.getSSLCipherSuite();
	}

	@Override
	public byte[] getSSLSessionID()
	{
		return mSocket.getSSLSessionID();
	}

	@Override
	public String getSSLProtocol()
	{
		return mSocket.getSSLProtocol();
	}

	@Override
	public String[] getSSLSupportCipherSuites()
	{
		return mSocket.getSSLSupportedCipherSuites();
	}

	@Override
	public String[] getSSLSupportedProtocols()
	{
		return mSocket.getSSLSupportedProtocols();
	}

	@Override
	public String getPeerHost()
	{
		return mPeerHost;
	}

	/**
	 * Shared by all instances and embedded in every login line; a null cookie is concatenated as
	 * the text "null".
	 */
	public static void setSessionCookie(String cookie)
	{
		mSessionCookie = cookie;
	}

	public static void setRepeaterHost(String host)
	{
		mRepeaterHost = host;
	}
	public static String getRepeaterHost()
	{
		// An explicit setting takes priority; otherwise the host comes from Settings on each call.
		if (mRepeaterHost != null)
			return mRepeaterHost;
		return Settings.getRepeaterHost();
	}

	public static void setRepeaterPort(int port)
	{
		mRepeaterPort = port;
	}
	public static int getRepeaterPort()
	{
		return mRepeaterPort;
	}

	@Override
	public void setAPN(int apn)
	{
		// Passed to every mSocket.connect, both direct and through the repeater.
		mAPNID = apn;
	}

	@Override
	public void setUseRepeater(boolean flag)
	{
		// Read when connecting; proxyConnect may still clear it for the special host and port.
		mUseRepeater = flag;
	}


	// Resumable connection options
	public boolean setResumable(boolean flag) throws IOException
	{
		if (mConnected)
			throw new IOException("Can't switch TOS after a connection is established");

		boolean rc = (mVersion >= 2);
		if (flag)
			mVersion = 2;
		else
			mVersion = 1;

		return rc;
	}
	public boolean getResumable()
	{
		return (mVersion >= 2);
	}

	public void setPauseEvent(Event callback)
	{
		mPauseEvent = callback;
	}

	public void setResumeEvent(Event callback)
	{
		mResumeEvent = callback;
	}

	// Actual socket code
	
	// String operations
	private static String readLine(InputStream in)
		throws IOException
	{
		// Bytes are cast to char one by one. End of stream throws even with a partial line, and
		// one trailing \r is dropped, so "200 OK\r\n" yields "200 OK".
		StringBuilder sb = new StringBuilder();
		int c;
		for (c = in.read(); c >= 0 && c != '\n'; c = in.read())
			sb.append((char)c);
		if (c < 0) throw new IOException("Disconnected.");

		// Drop trailing \r, just in case
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
			sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	// Returns the text before the first occurrence of token, or null if absent
	private static String getToken(String str, char token)
	{
		// getToken("2:8192:x", ':') gives "2"; a missing token gives null.
		int c = str.indexOf(token);
		if (c < 0) return null;
		return str.substring(0, c);
	}

	private void connectRepeater(String repName, int repPort,
		String target, int port, int timeout, int resumeID)
		throws IOException
	{
		try {
			System.err.println("repeater: " + repName + ":" + repPort);
			// Connects with no timeout, on the configured APN.
			mSocket.connect(repName, repPort, 0, mAPNID);
		} catch (IOException e) {
			System.err.println("Failed to reach repeater: " + e);
			throw e;
		}

		// Cache these
		mInStream = mSocket.getInputStream();
		mOutStream = mSocket.getOutputStream();

		// Binding isn't supported, so the local port is not known
		localport = 0;
		this.port = port;
		address = InetAddress.getByName(target);

		// Repeaters send a banner on connect
		// - "<version>:..."
		String str = readLine(mInStream);
		String token = getToken(str, ':');
		if (token == null) throw new IOException("Repeater gave a scrambled banner.");
		str = str.substring(token.length() + 1);

		// Check the version -- only allow certain ones
		int version;
		try {
			version = Integer.parseInt(token);
		} catch (NumberFormatException e) { version = 0; }
		// A non-numeric version parses as 0, which fails the 1..9 range check.
		if (version < 1 || version > 9)
			throw new IOException("Repeater gave a scrambled banner (version out of range).");

		// For the version 2 protocol, we have window size
		if (version >= 2) {
			// If no further ':' follows, getToken returns null, parseInt throws
			// NumberFormatException, and the resulting 0 fails the range check. The check follows
			// the repeater's version, not mVersion.
			try {
				token = getToken(str, ':');
				mServerWindowSize = Integer.parseInt(token);
			} catch (NumberFormatException e) { mServerWindowSize = 0; }

			// The server's window must be within 1k-32k
			if (mServerWindowSize < 1024 || mServerWindowSize > 32767)
				throw new IOException("Server's window size (" + String.valueOf(mServerWindowSize) + ") is out of range.");
		}

		// Login
		String appName = Application.getCurrentApp().getBundle().getName();
		String conn;
		// If we are version 2, we could actually be resuming instead.
		if (mVersion >= 2) {
			if (resumeID >= 0)
				conn = "2:cookie:resume:" + target + ":" + port + ":" + resumeID + ":" + appName + ":" + mSessionCookie + "\n";
			else
				conn = "2:cookie:4000:" + target + ":" + port + ":" + (timeout / 1000) + ":" + appName + ":" + mSessionCookie + "\n";
		} else
			conn = "1:cookie:" + target + ":" + port + ":" + appName + ":" + mSessionCookie + "\n";
		mOutStream.write(conn.getBytes());

		// The code is the text before the first space; a line without a space or number parses as
		// 0 and aborts. Codes 100-199 are logged and skipped, 200-209 connect, and 210 or more
		// throws the whole line.
		while (!mConnected) {
			str = readLine(mInStream);
			// Process
			int response;
			try {
				response = Integer.parseInt(getToken(str, ' '));
			} catch (NumberFormatException e) { response = 0; }

			if (response < 100) {
				System.err.println("Scrambled response from the repeater; aborting.");
				throw new IOException("Repeater gave a scrambled response.");
			} else if (response >= 100 && response <= 199) {
				System.err.println("repeater: " + str);
				// For "101 resume=300", substring(4) skips "101 "; token is "resume", and skipping
				// its length plus 5 leaves "300".
				if (response == 101) {
					// "101 <name>=<value>"
					token = getToken(str.substring(4), '=');
					if (token != null) {
						str = str.substring(token.length() + 5);
						if (token.equals("resume")) {
							try {
								mResumeTimeout = Integer.parseInt(str);
								System.err.println("resume => " + mResumeTimeout);
							} catch (NumberFormatException e) {}
						}
					}
				}
				continue;
			} else if (response >= 200 && response <= 209) {
				System.err.println("Connected!");
				mConnected = true;
				break;
			} else if (response >= 210) {
				System.err.println("Fail: " + str);
				// The reply line becomes the message, which reconnect inspects for a leading
				// "406".
				throw new IOException(str);
			}
		}

		// We're connected!
		return;
	}

	// The real connect routine
	private void proxyConnect(String target, int port, int timeout)
		throws IOException
	{
		mPeerHost = target;

		// If the special port is set, and we're trying to connect to it, connect directly
		if (mUseRepeater) {
			// With special_port 8080 and special_host "h", connect("h", 8080) goes direct and
			// every other target uses the repeater; the change persists on this instance.
			int sport = Settings.getIntValue("special_port", -1);
			if (sport != -1) {
				String shost = Settings.getStringValue("special_host");
				mUseRepeater = (port != sport) || (!mPeerHost.equals(shost));
			}
		}

		// The direct path sets mVersion to 1, so the getters hand out raw streams even after
		// setResumable(true).
		if (!mUseRepeater) {
			mSocket.connect(target, port, 0, mAPNID);

			// Cache these
			mInStream = mSocket.getInputStream();
			mOutStream = mSocket.getOutputStream();

			// Binding isn't supported, so the local port is not known
			localport = 0;
			this.port = port;
			address = InetAddress.getByName(mPeerHost);

			mVersion = 1;
			mConnected = true;

			return;
		}

		// Funnel control
		String app = Application.getCurrentApp().getBundle().getName();
		// Refusal is decided per application name before any repeater traffic.
		if (NetworkObject.isFunnelUserDisabled(app)) {
			System.err.println("Funnel ACLs say: do not pass go.");
			throw new IOException("Repeater access denied.");
		}

		connectRepeater(getRepeaterHost(), getRepeaterPort(), target, port, timeout, -1);
		// Onward -- only if it's a duplex socket.
		if (mVersion < 2)
			return;

		// This is our lock
		mStreamLock = new Object();

		// Allocate streams
		mProxyInStream = new ProxySocketInputStream(this, mStreamLock);
		mProxyOutStream = new ProxySocketOutputStream(this, mStreamLock);
		if (mPendingTimeout >= 0)
			mProxyInStream.setTimeout(mPendingTimeout);
		mRetransmit = new byte[WINDOW_SIZE];
		mRetransmitOffset = 0;

		// Get our session ID, etc.
		byte[] data = new byte[4];
		if (mInStream.read(data) < 4)
			throw new IOException("Premature disconnection from repeater");
		mResumeHost = InetAddress.getByAddress(data).getHostAddress();
		if (mInStream.read(data, 0, 2) < 2)
			throw new IOException("Premature disconnection from repeater");
		mResumePort = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		mSessionID = (mInStream.read() << 24) + (mInStream.read() << 16) + (mInStream.read() << 8) + mInStream.read();

		// Launch
		mProxyInStream.startThread();

		return;
	}

	/// Resume operations

	void tryReconnect() throws IOException
	{
		System.err.println("repeater: Attempting to resume...");
		// Funnel control
		String app = Application.getCurrentApp().getBundle().getName();
		// The same per-application refusal as a fresh connect, checked on every attempt.
		if (NetworkObject.isFunnelUserDisabled(app)) {
			System.err.println("Funnel ACLs say: do not pass go.");
			throw new IOException("Repeater access denied.");
		}

		// Create a new socket
		mSocket = new Socket();
		mConnected = false;

		// Resume target and session id produce the resume login line; timeout is unused in that
		// format.
		connectRepeater(getRepeaterHost(), getRepeaterPort(), mResumeHost, mResumePort, 0, mSessionID);

		// Success!
		// Notify the repeater of how much we've managed to receive
		System.err.println("repeater: Resuming!");
		// Holds the shared stream lock so the proxy streams do not touch counters or the
		// retransmit buffer during the exchange.
		synchronized(mStreamLock) {
			byte[] num = new byte[4];
			// Big-endian with the top bit cleared; 0x01020304 goes out as 01 02 03 04.
			num[0] = (byte)((mBytesReceived >> 24) & 0x7F);
			num[1] = (byte)((mBytesReceived >> 16) & 0xFF);
			num[2] = (byte)((mBytesReceived >> 8) & 0xFF);
			num[3] = (byte)(mBytesReceived & 0xFF);

			mOutStream.write(num);

			// Now read what the server acknowledged receiving
			int received = (mInStream.read() << 24) + (mInStream.read() << 16) + (mInStream.read() << 8) + mInStream.read();
			mClientWindowUsed = 0;
			mServerWindowUsed = 0;

			// Retransmit
			int retran = (mBytesSent & 0x7FFFFFFF) - received;
			if (retran > 0) {
				int offset = mRetransmitOffset - retran;

				mRetransmitOffset = 0;
				mBytesSent -= retran;

				mProxyOutStream.writeReal(mRetransmit, offset, retran);
			} else mRetransmitOffset = 0;
		}
	}

	void reconnect() throws IOException
	{
		// A copy is sent, so the stored template can be reused for later stalls.
		if (mPauseEvent != null)
			(new Event(mPauseEvent)).sendToTarget();

		long startTime = System.currentTimeMillis();
		// Measured in milliseconds from entry; the expiry is only checked while waiting for
		// coverage.
		long expiryTime = startTime + mResumeTimeout * 1000;

		// Give some # of attempts to reconnect
		IOException rc = null;
		// At most RECONNECT_TRIES attempts, each preceded by a closed check.
		for (int retry = 0; retry < RECONNECT_TRIES; ++retry) {
			synchronized(this) {
				if (mClosed) throw new IOException("Socket closed");
			}

			// Wait for network coverage to return
			synchronized(sNetworkEventLock) {
				if (!sOnline)
					System.err.println("repeater: Waiting for network coverage to return...");
				while (!sOnline) {
					try {
						sNetworkEventLock.wait(100);
					} catch (InterruptedException e) {}
					synchronized(this) {
						if (mClosed) throw new IOException("Socket closed");
					}
					// If we wait too long -- kill it
					if (System.currentTimeMillis() > expiryTime) {
						System.err.println("repeater: Giving up on this connection.");
						throw new IOException("Socket expired");
					}
				}
			}

			System.err.println("repeater: retry # " + (retry + 1));
			try {
				// This will, once complete, allow the socket to run onwards.
				tryReconnect();

				// The connection is on again
				if (mResumeEvent != null)
					(new Event(mResumeEvent)).sendToTarget();
				return;
			} catch (IOException e) {
				// A 406 response from the repeater is final
				if (e.getMessage().startsWith("406"))
					throw e;

				rc = e;
			}
		}

		// All attempts failed
		throw rc;
	}

	// Monitor network coverage
	private static class NetworkEventListener extends Listener
	{
		/**
		 * Registers for network events and seeds sOnline from the current service state.
		 */
		public NetworkEventListener() {
			NetworkObject.registerListener(this);
			sOnline = !Service.isConnectionDown();
		}

		@Override
		public boolean receiveEvent(Event e) {
			// Only UP and DOWN statuses change sOnline; other statuses leave it as is. Waiters are
			// woken only when the value actually flips.
			if (e.type == EventType.EVENT_APP_NETWORK) {
				ConnectionStatus cs = (ConnectionStatus)e.argument;
				synchronized(sNetworkEventLock) {
					boolean old = sOnline;
					if (cs.mConnectionStatus == Service.CONNECTION_STATUS_UP)
						sOnline = true;
					if (cs.mConnectionStatus == Service.CONNECTION_STATUS_DOWN)
						sOnline = false;
					if (sOnline != old)
						sNetworkEventLock.notifyAll();
				}
				return true;
			}

			// Events of other types go to the base listener.
			return super.receiveEvent(e);
		}
	}
}
