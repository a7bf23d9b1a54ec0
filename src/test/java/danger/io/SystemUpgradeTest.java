package danger.io;

import danger.app.DataStore;
import danger.crypto.OTAGenerator;
import danger.system.Hardware;
import danger.system.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * N12: the service offers an upgrade; UpgradeThread asks the OTA server its size (HEAD) and
 * downloads it (GET) into the upgrade data store in chunks; the finished upgrade can be
 * discarded. Installing it (Hardware.installSystemPackage) is the device's flash.
 */
public class SystemUpgradeTest extends TestCase {

	private ServiceStandIn mService;
	private ServerSocket mServer;
	private final Vector mRequests = new Vector();
	private final byte[] mImage = new byte[40000];

	protected void setUp() throws Exception {
		mService = StandIns.service();
		// the simulated modem's network is a roaming one (+CREG status 5), where upgrades wait
		// unless the preference allows them while roaming
		Preferences.setBooleanValue(Preferences.ALLOW_OTA_WHILE_ROAMING, true);
		// This is notified after the preference is set, so the roaming state is looked at with
		// upgrades already allowed.
		Hardware.getPhoneInterface().dataRoamingChanged();
		Service.login((short) 1, "desktop-user", "secret", null);
		assertTrue("logged in", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				return Service.isLoggedIn();
			}
		}, 15000));
		// The bytes are not constant, so a misplaced chunk shows up: byte 37 is 259 truncated to
		// 3.
		for (int i = 0; i < mImage.length; i++)
			mImage[i] = (byte) (i * 7);
		// SystemUpgrade carries the port as a short
		for (int port = 21000; mServer == null; port++) {
			try {
				mServer = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
			}
		}
		// The thread accepts one connection and answers two requests on it: HEAD gets headers
		// only, GET gets headers plus the image. A second connection would not be accepted.
		Thread t = new Thread("ota server") {
			public void run() {
				try {
					java.net.Socket s = mServer.accept();
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					String head = readRequest(in);
					// The HEAD response gives the size through Content-Length and has no body.
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + mImage.length + "\r\n\r\n").getBytes());
					out.flush();
					readRequest(in);
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + mImage.length + "\r\n\r\n").getBytes());
					out.write(mImage);
					out.flush();
					s.close();
				} catch (IOException e) {
				}
			}
		};
		// The thread is a daemon, so a test that never connects does not keep the JVM alive.
		// Closing the server in tearDown ends accept, and that exception is ignored.
		t.setDaemon(true);
		t.start();
	}

	protected void tearDown() throws Exception {
		mServer.close();
	}

	/**
	 * The request is read byte by byte up to the blank line after the headers, or until the stream
	 * ends. Requests are recorded in arrival order, so index 0 is HEAD and index 1 is GET.
	 */
	private String readRequest(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;) {
			b.write(c);
			if (b.toString().endsWith("\r\n\r\n"))
				break;
		}
		mRequests.addElement(b.toString());
		return b.toString();
	}

	/** The desktop cannot flash the package: the failed install drops it and ends the upgrade. */
	public void testFailedInstallEndsUpgrade() throws Exception {
		assertFalse(SystemUpgrade.isUpgradeInProgress());
		mService.offerUpgrade("127.0.0.1", mServer.getLocalPort(), "/ota/image.bin");
		final int[] result = new int[1];
		assertTrue("ready", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				// commit is polled until the upgrade is ready. The desktop cannot flash, so the
				// expected result is VERIFY_FAILED.
				result[0] = SystemUpgrade.commit("disk", "package");
				return result[0] != SystemUpgrade.NOT_READY;
			}
		}, 20000));
		assertEquals(SystemUpgrade.VERIFY_FAILED, result[0]);
		assertFalse(SystemUpgrade.isUpgradeInProgress());
		assertEquals(0, DataStore.findDataStore("system:upgrade", true).getRecordCount());
	}

	public void testDownloadThenDiscard() throws Exception {
		assertFalse(SystemUpgrade.isUpgradeInProgress());
		mService.offerUpgrade("127.0.0.1", mServer.getLocalPort(), "/ota/image.bin");

		final DataStore[] store = new DataStore[1];
		assertTrue("downloaded", StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				store[0] = DataStore.findDataStore("system:upgrade", true);
				if (store[0] == null)
					return false;
				int n = 0;
				// The count starts at 1 because record 0 names the source, not image bytes.
				for (int i = 1; i < store[0].getRecordCount(); i++)
					n += store[0].getRecordData(i).length;
				return n == mImage.length;
			}
		}, 20000));
		// record 0 names the source, the rest are the image in chunks
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int i = 1; i < store[0].getRecordCount(); i++)
			got.write(store[0].getRecordData(i));
		// More than 2 records means the 40000 bytes arrived in at least two chunks.
		assertTrue(store[0].getRecordCount() > 2);
		assertTrue(java.util.Arrays.equals(mImage, got.toByteArray()));
		String head = (String) mRequests.elementAt(0);
		String get = (String) mRequests.elementAt(1);
		assertTrue(head, head.startsWith("HEAD /ota/image.bin HTTP/1.1\r\n"));
		// the token from the generator the boot installed
		assertTrue(head, head.indexOf("X-version-1: " + OTAGenerator.getGenerator().generateToken() + "\r\n") > 0);
		assertTrue(get, get.startsWith("GET /ota/image.bin HTTP/1.1\r\n"));
		// The download is expected to start at offset 0.
		assertTrue(get, get.indexOf("Range: bytes=0-") > 0);

		// ready: still "in progress" until it is committed or discarded
		assertTrue(StandIns.await(new StandIns.Condition() {
			public boolean holds() {
				// discard is retried until it takes effect, since the download may not be ready on
				// the first call.
				SystemUpgrade.discard();
				return !SystemUpgrade.isUpgradeInProgress();
			}
		}, 5000));
		assertEquals(0, store[0].getRecordCount());
		// nothing is ready to install any more
		assertEquals(SystemUpgrade.NOT_READY, SystemUpgrade.commit("disk", "package"));
	}
}
