/*
 * Connects a java.net.Socket built on ProxySocketImplFactory's impl to a loopback server after
 * StandIns.repeater() is set up. The server thread accepts one connection and writes back each
 * byte upper-cased until end of stream. connectAndTalk runs inside mApp.run and returns either the
 * IOException from connect or the eight bytes read back. The refused case closes the server first,
 * so a connect to its port fails.
 */
package danger.net;

import danger.io.StandIns;
import danger.io.TestApp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/** N4 (sockets): a java.net.Socket on ProxySocketImpl reaches a loopback echo server through the repeater. */
public class ProxySocketTest extends TestCase {

	private TestApp mApp;
	private ServerSocket mEcho;

	protected void setUp() throws Exception {
		StandIns.repeater();
		mApp = TestApp.get();
		mEcho = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("echo") {
			public void run() {
				try {
					// Only one connection is accepted; setUp makes a new server for each test.
					java.net.Socket s = mEcho.accept();
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					for (int c; (c = in.read()) >= 0;)
						out.write(Character.toUpperCase((char) c));
					s.close();
				} catch (IOException e) {
				}
			}
		};
		// Daemon, so an accept still blocking does not keep the JVM alive; closing mEcho in
		// tearDown makes accept throw, and the exception is swallowed.
		t.setDaemon(true);
		t.start();
	}

	protected void tearDown() throws Exception {
		mEcho.close();
	}

	/** A socket built on the factory's impl (not installed for the whole JVM). */
	private static java.net.Socket proxySocket() throws IOException {
		// The subclass is needed because the Socket(SocketImpl) constructor is protected.
		return new java.net.Socket(new ProxySocketImplFactory().createSocketImpl()) {
		};
	}

	private Object connectAndTalk(final int port) throws Exception {
		return mApp.run(new Callable() {
			public Object call() throws Exception {
				java.net.Socket s = proxySocket();
				try {
					s.connect(new InetSocketAddress("127.0.0.1", port), 10000);
				} catch (IOException e) {
					// The exception is returned rather than thrown so testRefusedTarget can
					// inspect its message.
					return e;
				}
				s.setSoTimeout(10000);
				s.getOutputStream().write("ping n4\n".getBytes());
				s.getOutputStream().flush();
				// "ping n4\n" is 8 bytes, so readFully waits for the whole upper-cased echo,
				// bounded by the 10-second read timeout.
				byte[] b = new byte[8];
				new DataInputStream(s.getInputStream()).readFully(b);
				s.close();
				return new String(b);
			}
		});
	}

	public void testEchoThroughRepeater() throws Exception {
		assertEquals("PING N4\n", connectAndTalk(mEcho.getLocalPort()));
	}

	/** The repeater's failure line (>= 210) fails the connect with that line. */
	public void testRefusedTarget() throws Exception {
		int port = mEcho.getLocalPort();
		mEcho.close();
		Object r = connectAndTalk(port);
		assertTrue(String.valueOf(r), r instanceof IOException);
		assertTrue(((IOException) r).getMessage(), ((IOException) r).getMessage().startsWith("502 "));
	}
}
