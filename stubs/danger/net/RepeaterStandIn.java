// Stands in for the service's socket "repeater" on 127.0.0.1: the basic (version 1) protocol of
// ProxySocketImpl and the resolve line of DNSResolverImpl. It sends the banner, reads the login
// line "1:cookie:<target>:<port>:<app>:<cookie>", answers "200" and relays bytes both ways to the
// target, which must be a loopback address; "1:resolve:<name>" is answered for loopback names only.
package danger.net;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.SystemEventIds;
import danger.system.Settings;
import danger.ui.EventMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

public class RepeaterStandIn {

	public RepeaterStandIn() throws IOException {
		mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		loadProxySocketImplOnSysApp();
	}

	/**
	 * On the device the system's own network code loads ProxySocketImpl first, so the network
	 * listener it makes as it loads takes SysApp's dispatcher. The stand-in loads it there too
	 * (a method event to SysApp), whatever application is in front.
	 */
	private static void loadProxySocketImplOnSysApp() {
		Bundle sys = Registrar.getSysAppBundle();
		if (sys.containsApp(Application.getCurrentApp())) {
			loadProxySocketImpl();
			return;
		}
		synchronized (sLoadLock) {
			sys.sysSendEvent(new Event(SystemEventIds.DANGER_UI_INVOKE_EVENT_METHOD, 0, 0,
					new EventMethod(RepeaterStandIn.class.getName() + ".loadProxySocketImpl", null)));
			long end = System.currentTimeMillis() + 30000;
			while (!sLoaded && System.currentTimeMillis() < end) {
				try {
					sLoadLock.wait(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** Loads ProxySocketImpl on the calling thread; public for SysApp's method event. */
	public static void loadProxySocketImpl() {
		try {
			ProxySocketImpl.getRepeaterPort();
		} finally {
			synchronized (sLoadLock) {
				sLoaded = true;
				sLoadLock.notifyAll();
			}
		}
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	/** Points ProxySocketImpl and DNSResolverImpl at this stand-in. */
	public void pointSettings() {
		Settings.setStringValue("RPTHST", "127.0.0.1");
		ProxySocketImpl.setRepeaterPort(getPort());
	}

	public void start() {
		Thread t = new Thread("repeater stand-in") {
			public void run() {
				while (!mServer.isClosed()) {
					try {
						final java.net.Socket s = mServer.accept();
						Thread session = new Thread("repeater stand-in session") {
							public void run() {
								serve(s);
							}
						};
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void close() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
	}

	private void serve(java.net.Socket device) {
		java.net.Socket target = null;
		try {
			InputStream in = device.getInputStream();
			OutputStream out = device.getOutputStream();
			// Only the basic version 1 protocol is spoken, so the banner's version is fixed.
			out.write("1:stand-in repeater\n".getBytes());
			out.flush();

			String[] f = readLine(in).split(":");
			// A resolve line gets an address only for a loopback name; any other name is answered
			// "1:no-resolve" and is never looked up.
			if (f.length >= 3 && f[1].equals("resolve")) {
				InetAddress a = loopback(f[2]);
				String reply = a == null ? "1:no-resolve" : "1:resolved:" + a.getHostAddress();
				out.write((reply + "\n").getBytes());
				out.flush();
				return;
			}
			if (f.length < 4 || !f[0].equals("1") || !f[1].equals("cookie")) {
				out.write("400 bad login\n".getBytes());
				return;
			}
			// Only loopback targets are relayed; any other login gets 403 and no connection is
			// made.
			InetAddress a = loopback(f[2]);
			if (a == null) {
				out.write("403 only loopback targets here\n".getBytes());
				return;
			}
			try {
				target = new java.net.Socket(java.net.Proxy.NO_PROXY);
				target.connect(new java.net.InetSocketAddress(a, Integer.parseInt(f[3])), 10000);
			} catch (IOException e) {
				out.write(("502 " + e.getMessage() + "\n").getBytes());
				return;
			}
			out.write("200 connected\n".getBytes());
			out.flush();

			final java.net.Socket t = target;
			Thread up = new Thread("repeater stand-in relay") {
				public void run() {
					try {
						pump(device.getInputStream(), t.getOutputStream());
					} catch (IOException e) {
					}
					try {
						t.shutdownOutput();
					} catch (IOException e) {
					}
				}
			};
			up.setDaemon(true);
			up.start();
			pump(target.getInputStream(), out);
		} catch (IOException e) {
		} finally {
			try {
				device.close();
			} catch (IOException e) {
			}
			if (target != null) {
				try {
					target.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The address of a loopback name, or null for any other name (never looked up). */
	private static InetAddress loopback(String name) {
		if (name.equalsIgnoreCase("localhost"))
			name = "127.0.0.1";
		else if (!name.matches("[0-9.]+"))
			return null;
		try {
			InetAddress a = InetAddress.getByName(name);
			return a.isLoopbackAddress() ? a : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static void pump(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			out.flush();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			sb.append((char) c);
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	private final ServerSocket mServer;
	private static final Object sLoadLock = new Object();
	private static boolean sLoaded;
}
