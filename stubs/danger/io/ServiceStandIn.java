// Stands in for the carrier's service server (the re-director on port 5001 and the gateway the
// device logs in to) on 127.0.0.1. It speaks the object protocol of danger.io.Service with the
// project's own ObjectInputStream/ObjectOutputStream: it signs in any device (a plain sign-in
// stand-in, no account, licence or payment check), acks sequenced objects, answers pings, keeps
// crash logs, stores backing-store records per database and carries funnel HTTP requests to the
// HTTP server named in their URL; on request it offers the device a system upgrade.
package danger.io;

import danger.datastore.BackingStoreEntries;
import danger.datastore.BackingStoreEntry;
import danger.datastore.BackingStoreOperation;
import danger.net.FunnelTransaction;
import danger.system.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class ServiceStandIn {

	/** The re-director port the device always dials (Service.serviceReader). */
	public static final int DIRECTOR_PORT = 5001;

	public ServiceStandIn() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		mGateway = new ServerSocket(0, 50, lo);
		mDirector = new ServerSocket(DIRECTOR_PORT, 50, lo);
	}

	public int getPort() {
		return mGateway.getLocalPort();
	}

	/** Points the platform's service settings at this stand-in. */
	public void pointSettings() {
		Settings.setServiceHost("127.0.0.1");
		Settings.setServicePort(getPort());
		Settings.setServiceSecure(false);
		// the desktop's own network is the data connection
		Settings.enableUSBNetworking(true);
	}

	public void start() {
		accept(mDirector, false);
		accept(mGateway, true);
	}

	public void close() {
		try {
			mDirector.close();
		} catch (IOException e) {
		}
		try {
			mGateway.close();
		} catch (IOException e) {
		}
		synchronized (mSessions) {
			for (int i = 0; i < mSessions.size(); i++)
				((Session) mSessions.elementAt(i)).close();
		}
	}

	// what the device did ------------------------------------------------------

	/** The user name of the last sign-in, or the device id when none was sent. */
	public synchronized String getLoggedInUser() {
		return mUser;
	}

	public synchronized int getCrashLogCount() {
		return mCrashLogs;
	}

	public synchronized int getPongCount() {
		return mPongs;
	}

	/** Records of a database, uid -> bytes (a copy), or null when it was never created. */
	public Map getRecords(String dbName) {
		synchronized (mStores) {
			Store s = (Store) mStores.get(dbName);
			return s == null ? null : new TreeMap(s.mRecords);
		}
	}

	/** Sends a ping down the newest session; the device answers it with a pong. */
	public void ping() throws IOException {
		Session s;
		synchronized (mSessions) {
			if (mSessions.isEmpty())
				throw new IOException("no device connected");
			s = (Session) mSessions.lastElement();
		}
		Reply r = new Reply(15, 2);
		r.mOut.writeBinary(new byte[4]);
		s.send(r);
	}

	/**
	 * Offers the device a system upgrade (SystemUpgrade, class 37) down the newest session: the
	 * upgrade data is fetched by HTTP from host:port/path.
	 */
	public void offerUpgrade(String host, int port, String path) throws IOException {
		Session s;
		synchronized (mSessions) {
			if (mSessions.isEmpty())
				throw new IOException("no device connected");
			s = (Session) mSessions.lastElement();
		}
		Reply r = new Reply(37, 1);
		r.mOut.writeString(host);
		r.mOut.writeShort((short) port);
		r.mOut.writeString(path);
		s.send(r);
	}

	// connections ------------------------------------------------------

	private void accept(final ServerSocket server, final boolean gateway) {
		Thread t = new Thread("service stand-in " + server.getLocalPort()) {
			public void run() {
				while (!server.isClosed()) {
					try {
						java.net.Socket s = server.accept();
						Session session = new Session(s, gateway);
						synchronized (mSessions) {
							mSessions.addElement(session);
						}
						session.start();
					} catch (IOException e) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** One device connection: reads its objects and answers them in order. */
	class Session extends Thread {
		Session(java.net.Socket socket, boolean gateway) throws IOException {
			super("service stand-in session");
			setDaemon(true);
			mSocket = socket;
			mGatewaySession = gateway;
			mIn = new ObjectInputStream(socket.getInputStream());
			mOut = new ObjectOutputStream(socket.getOutputStream());
		}

		public void run() {
			try {
				if (mGatewaySession) {
					// Service.connect(..., sendIdentity): protocol version and locale
					mIn.readShort();
					mIn.readString();
				}
				ObjectInputStreamHeader hdr = new ObjectInputStreamHeader();
				while (true) {
					mIn.readHeader(hdr);
					byte[] body = new byte[hdr.getFlatBodyLength()];
					mIn.readBytes(body);
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body));
					in.mFlatBodyLength = body.length;
					handle(hdr.getClassID(), hdr.getObjectVersion(), in,
						hdr.getHasSequence(), hdr.getSequenceID());
				}
			} catch (IOException e) {
				// the device went away
			} finally {
				close();
			}
		}

		void send(Storable obj) throws IOException {
			synchronized (mOut) {
				mOut.writeObject(obj);
				mOut.flush();
			}
		}

		void close() {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
			synchronized (mSessions) {
				mSessions.removeElement(this);
			}
		}

		private void handle(int classID, int version, ObjectInputStream in,
			boolean sequenced, short seq) throws IOException {
			Storable[] response = null;
			switch (classID) {
			case 64: { // SessionLocationCheck -> SessionLocationResult: the gateway
				Reply r = new Reply(65, 1);
				r.mOut.writeShort((short) 1);
				r.mOut.writeString("127.0.0.1");
				r.mOut.writeShort((short) getPort());
				r.mOut.writeShort((short) 3);	// retry count
				r.mOut.writeShort((short) 0);	// not encrypted
				send(r);
				break;
			}
			case 45: { // IdentityCheck -> IdentityCheckResult: normal login
				Reply r = new Reply(46, 1);
				r.mOut.writeShort((short) 0);
				synchronized (ServiceStandIn.this) {
					r.mOut.writeString(mUser == null ? "" : mUser);
				}
				send(r);
				break;
			}
			case 43: { // ServiceLogin -> ServiceLoginResult: any device signs in
				// ServiceLogin.writeToStream: type, [user name], SIM id kind, password, SIM id,
				// device id type, device id; the name or else the device id is who signed in
				short type = in.readShort();
				String user = (type == 1) ? in.readString() : null;
				in.readShort();
				in.readString();
				in.readString();
				in.readString();
				String device = in.readString();
				if (user == null)
					user = device;
				synchronized (ServiceStandIn.this) {
					mUser = user;
				}
				Reply r = new Reply(44, 2);
				r.mOut.writeShort((short) 0);
				r.mOut.writeString("");
				r.mOut.writeBinary(new byte[0]);	// location key
				send(r);
				break;
			}
			case 47: { // DropBoxInfo: nothing is queued here for the device
				Reply r = new Reply(47, 2);
				r.mOut.writeShort((short) 1);
				r.mOut.writeShort((short) 0);	// last sequence sent
				r.mOut.writeShort(mLastReceived);
				send(r);
				break;
			}
			case 15: { // Ping -> Pong with the same payload size
				int size = version > 1 ? in.readBinary().length : 0;
				Reply r = new Reply(16, 2);
				r.mOut.writeBinary(new byte[size]);
				send(r);
				break;
			}
			case 16:
				synchronized (ServiceStandIn.this) {
					mPongs++;
				}
				break;
			case 56:
				synchronized (ServiceStandIn.this) {
					mCrashLogs++;
				}
				response = new Storable[] { new GenericAppResponse() };
				break;
			case 11: { // BackingStoreTransaction
				BackingStoreTransaction t = new BackingStoreTransaction();
				t.readFromStream(in, version);
				response = backingStore(t);
				break;
			}
			case 52: { // funnel request
				Reply r = funnel(in);
				if (r != null)
					send(r);
				break;
			}
			default: // acks, version info, logs: taken as they are
				break;
			}

			if (sequenced) {
				mLastReceived = seq;
				if (response != null) {
					Response resp = new Response();
					resp.mRequestSequence = seq;
					resp.mResponses = response;
					send(resp);
				}
				send(new danger.io.ServiceObjects.Ack(seq));
			}
		}

		private final java.net.Socket mSocket;
		private final boolean mGatewaySession;
		private final ObjectInputStream mIn;
		private final ObjectOutputStream mOut;
	}

	// backing store ------------------------------------------------------

	private Storable[] backingStore(BackingStoreTransaction t) {
		if (t.getClassVersion() > 2) {
			BackingStoreEntries entries = t.getBackingStoreEntries();
			ListIterator i = entries.getBackingStoreEntryIterator();
			while (i.hasNext()) {
				BackingStoreEntry e = (BackingStoreEntry) i.next();
				ListIterator ops = e.getBackingStoreOperationIterator();
				while (ops.hasNext()) {
					BackingStoreOperation op = (BackingStoreOperation) ops.next();
					apply(e.getName(), e.getVersion(), op.getOperation(), op.getUIDs(), op.getData());
				}
			}
			return new Storable[] { new GenericAppResponse() };
		}

		short command = t.getCommand();
		if (command == BackingStoreTransaction.EVENT_BACKINGSTORE_RETRIEVE) {
			Vector out = new Vector();
			synchronized (mStores) {
				for (Enumeration e = mStores.keys(); e.hasMoreElements();) {
					String name = (String) e.nextElement();
					// an empty name asks for every store
					if (t.getDBName() == null || t.getDBName().length() == 0 || name.equals(t.getDBName()))
						out.addElement(retrieved(name, (Store) mStores.get(name)));
				}
			}
			Storable[] result = new Storable[out.size()];
			out.copyInto(result);
			return result;
		}
		apply(t.getDBName(), t.getDBVersion(), command, t.getUIDs(), t.getRecords());
		return new Storable[] { new GenericAppResponse() };
	}

	private void apply(String name, int version, short command, int[] uids, byte[][] data) {
		synchronized (mStores) {
			Store s = (Store) mStores.get(name);
			int count = uids == null ? 0 : uids.length;
			switch (command) {
			case BackingStoreTransaction.EVENT_BACKINGSTORE_ADD:
			case BackingStoreTransaction.EVENT_BACKINGSTORE_UPDATE:
				if (s == null) {
					s = new Store();
					mStores.put(name, s);
				}
				s.mVersion = version;
				for (int i = 0; i < count; i++)
					s.mRecords.put(new Integer(uids[i]), data[i]);
				break;
			case BackingStoreTransaction.EVENT_BACKINGSTORE_REMOVE:
				if (s == null)
					break;
				if (count == 0)
					mStores.remove(name);
				for (int i = 0; i < count; i++)
					s.mRecords.remove(new Integer(uids[i]));
				break;
			default:
				break;
			}
		}
	}

	private static BackingStoreTransaction retrieved(String name, Store s) {
		BackingStoreTransaction r = new BackingStoreTransaction();
		r.setDBName(name);
		r.setDBVersion(s.mVersion);
		r.setCommand(BackingStoreTransaction.EVENT_BACKINGSTORE_RETRIEVE);
		int[] uids = new int[s.mRecords.size()];
		byte[][] data = new byte[uids.length][];
		int i = 0;
		for (java.util.Iterator it = s.mRecords.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry e = (Map.Entry) it.next();
			uids[i] = ((Integer) e.getKey()).intValue();
			data[i] = (byte[]) e.getValue();
		}
		r.setUIDs(uids);
		r.setRecords(data);
		return r;
	}

	static class Store {
		int mVersion;
		final TreeMap mRecords = new TreeMap();
	}

	// funnel ------------------------------------------------------

	/** Carries a funnel request (FunnelTransaction.writeURLToStream) to its HTTP server. */
	private Reply funnel(ObjectInputStream in) throws IOException {
		int command = in.readInt();
		if (command != FunnelTransaction.EVENT_FUNNEL_REQUEST && command != FunnelTransaction.EVENT_FUNNEL_REQUEST - 5)
			return null;	// version preference and device data: nothing to answer
		int seq = in.readInt();
		String appID = in.readString();
		String appClass = in.readString();
		String url = in.readString();
		short flags = in.readShort();
		String headers = in.readString();
		byte[] data = in.readBinary();

		int status;
		String message;
		StringBuffer replyHeaders = new StringBuffer();
		byte[] body;
		try {
			HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestMethod(METHODS[(flags >> 8) & 0x7]);
			for (int i = 0; headers != null && i < headers.length();) {
				int end = headers.indexOf('\n', i);
				if (end < 0)
					end = headers.length();
				String line = headers.substring(i, end).trim();
				int colon = line.indexOf(':');
				if (colon > 0)
					c.addRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				i = end + 1;
			}
			if (data != null && data.length > 0) {
				c.setDoOutput(true);
				OutputStream os = c.getOutputStream();
				os.write(data);
				os.close();
			}
			status = c.getResponseCode();
			message = c.getResponseMessage();
			for (int i = 1; c.getHeaderFieldKey(i) != null; i++)
				replyHeaders.append(c.getHeaderFieldKey(i)).append(": ").append(c.getHeaderField(i)).append("\r\n");
			InputStream is = status >= 400 ? c.getErrorStream() : c.getInputStream();
			body = is == null ? new byte[0] : readAll(is);
			c.disconnect();
		} catch (IOException e) {
			status = 502;
			message = e.toString();
			body = new byte[0];
		}

		Reply r = new Reply(52, 1);
		r.mOut.writeInt(FunnelTransaction.EVENT_FUNNEL_DATA);
		r.mOut.writeInt(seq);
		r.mOut.writeString(appID);
		r.mOut.writeString(appClass);
		r.mOut.writeInt(status);
		if (status != 200)
			r.mOut.writeString(message);
		r.mOut.writeString(replyHeaders.toString());
		r.mOut.writeBinary(body);
		r.mOut.writeInt(0);				// offset
		r.mOut.writeInt(body.length);	// length
		r.mOut.writeInt(body.length);	// total
		return r;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0)
			out.write(buf, 0, n);
		is.close();
		return out.toByteArray();
	}

	// HTTPConnection's method codes in the high byte of the flags; 0 means GET
	private static final String[] METHODS = {
		"GET", "HEAD", "GET", "POST", "PUT", "DELETE", "OPTIONS", "TRACE" };

	/** An object this side writes itself: the device's classes for it only read. */
	static class Reply implements Storable {
		Reply(int classID, int version) {
			mClassID = classID;
			mVersion = version;
			mOut = new ObjectOutputStream(mBytes);
		}

		public void writeToStream(ObjectOutputStream out) throws IOException {
			out.writeBytes(mBytes.toByteArray());
		}

		public void readFromStream(ObjectInputStream in, int version) throws IOException {
		}

		public int getClassID() {
			return mClassID;
		}

		public int getClassVersion() {
			return mVersion;
		}

		final int mClassID;
		final int mVersion;
		final ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
		final ObjectOutputStream mOut;
	}

	private final ServerSocket mDirector;
	private final ServerSocket mGateway;
	private final Vector mSessions = new Vector();
	private final Hashtable mStores = new Hashtable();
	private short mLastReceived = -1;
	private String mUser;
	private int mCrashLogs;
	private int mPongs;
}
