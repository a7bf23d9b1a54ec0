/*
 * Downloads a system upgrade file over HTTP into a DataStore, one record per chunk, and resumes
 * from the bytes already stored. run counts the stored bytes, then startTransfer sends a HEAD
 * request to learn the size and a ranged GET. The read loop fills chunk buffers, saves each full
 * one as a record, and reconnects after read failures. mLock guards mCancelDownload and mSocket
 * and is the monitor that paused loops wait on; cancelUpgrade and enableUpgrade, called from other
 * threads, close the socket or notify it. On success the state becomes READY, and ServiceLogger
 * reports pause statistics kept in Settings.
 */
package danger.io;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.crypto.OTAGenerator;
import danger.internal.Date;
import danger.internal.ServiceEventLogger;
import danger.system.Hardware;
import danger.system.Settings;
import danger.util.ArrayUtils;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class UpgradeThread extends Thread
{

	/**
	 * upgradeForced makes the thread ignore SystemUpgrade's pause flag, and stops
	 * enableUpgrade(false) from closing its socket.
	 */
	UpgradeThread(DataStore store, String host, short port,
				  String path, boolean upgradeForced)
	{
		super("upgrade");
		// everything is local except the cancelDownload flag
		mDataStore = store;
		mHost = host;
		mPort = port;
		mPath = path;
		mUpgradeForced = upgradeForced;
	}

	/**
	 * Reads bytes up to '\r' and consumes one more byte, the expected '\n'; each byte becomes one
	 * char. A blank line, which ends an HTTP header block, returns null, as does end of stream
	 * with nothing read.
	 */
	private String readCRLFLine() throws IOException
	{
		StringBuilder line = new StringBuilder(100);
		int c;

		while ((c = mInput.read()) >= 0) {
			if (c == '\r') {
				c = mInput.read();
				break;
			}

			line.append((char) c);
		}

		if (line.length() == 0) {
			return null;
		}

		return line.toString();
	}

	/**
	 * Returns normally with mInput at the start of the response body, or with nothing left to
	 * fetch. It throws IOException on the simulator, on cancel, with no token, or when no positive
	 * size was learned.
	 */
	private void startTransfer(int offset) throws IOException
	{
		if (Hardware.getDeviceIDType().equals("simulator")) {
			DEBUG.p("Ummm...  don't upgrade the simulator, Beavis.");
			throw new IOException();
		}

		synchronized(mLock) {
			boolean paused = false;
			// The condition is rechecked after every wake-up. If a wake still finds the download
			// paused, logResumed and then logPaused close the previous pause and count a new one.
			while (mCancelDownload || (SystemUpgrade.isDownloadPaused()
                    && !mUpgradeForced)) {
				if (mCancelDownload) {
					DEBUG.p("upgrade: canceled");
					throw new IOException();
				}
				if (paused) {
					mServiceLogger.logResumed();
				}
				DEBUG.p("upgrade: paused. No OTAs while in roaming");
				mServiceLogger.logPaused();
				paused = true;
				SystemUpgrade.setState(SystemUpgrade.PAUSED);
				try {
					mLock.wait();
				} catch (InterruptedException e) { }
				DEBUG.p("upgrade: continued");
			}

			SystemUpgrade.setState(SystemUpgrade.LOADING);
		}
		Socket socket = new Socket(mHost, mPort, 1);
		// mSocket is published and cancel rechecked under mLock, so a cancelUpgrade that ran while
		// the socket was opening, and found mSocket null, still stops the transfer.
		synchronized(mLock) {
			mSocket = socket;
			if (mCancelDownload) {
				mSocket.close();
				throw new IOException();
			}
		}
			mInput = mSocket.getInputStream();
			OutputStream output = mSocket.getOutputStream();

			// a token will be generated for every HEAD request,
			// and the same token will be used in the real request.
			String token = OTAGenerator.getGenerator().generateToken();
			String request;
			if (token != null) {
				request = "HEAD " + mPath + " HTTP/1.1\r\n"
						  + "Host: " + mHost + "\r\n";
				String headRequest = request + "X-version-1: " + token + "\r\n\r\n";
				DEBUG.p(request);
				output.write(headRequest.getBytes());
				// The header value is taken after the first space, so "Content-Length: 40000" sets
				// mFileSize to 40000.
				while ((request = readCRLFLine()) != null) {
					DEBUG.p(request);
					if (request.startsWith("Content-Length:")) {
						mFileSize
							= Integer.parseInt(request.substring(request.indexOf(' ') + 1));
						DEBUG.p("upgrade: file size is " + mFileSize);
					}
				}


				mServiceLogger.logResumed();
				// With the whole file already stored, this returns without a GET; run then skips
				// its read loop and marks the upgrade READY.
				if (mFileSize > 0 && mOffset >= mFileSize) {
					DEBUG.p("upgrade: already have the whole thing");
					mServiceLogger.cancel();
					return;
				}

				// For example, offset 32000 and size 40000 give "Range: bytes=32000-40000". The
				// GET response headers are read and dropped, so the body starts at the next byte.
				request = "GET " + mPath + " HTTP/1.1\r\n" + "Host: " + mHost + "\r\n"
						  + "Range: bytes=" + String.valueOf(offset) + '-' + String.valueOf(mFileSize)
						  + "\r\n";

				String getRequest = request + "X-version-1: " + token + "\r\n\r\n";
				DEBUG.p(request);
				output.write(getRequest.getBytes());

				while ((request = readCRLFLine()) != null) {
					DEBUG.p(request);
				}
				if (mFileSize <= 0) {
					DEBUG.p("file size = " + mFileSize
							+ ", 404 or no data? i give up");
					throw new IOException();
				}
			} else {
				DEBUG.p("upgrade: couldn't get OTA token "
						+ "(possibly because IP addr or IMEI was null), "
						+ "unable to fetch software update");
				mSocket.close();
				throw new IOException();
			}

	}

	/**
	 * Record 0 holds the request parameters, so only later records count. Two saved chunks of
	 * 16000 bytes give offset 32000. A partly filled chunk is never stored, so after a restart its
	 * bytes are fetched again.
	 */
	private int calculateOffset()
	{
		int records = mDataStore.getRecordCount();
		int offset = 0;
		// we skip 0, which is always the host/port/path info
		for (int i = 1; i < records; ++i) {
			offset += mDataStore.getRecordData(i).length;
		}
		return offset;
	}

	public void run()
	{
		mServiceLogger = new ServiceLogger();
		mOffset = calculateOffset();

		try {
			startTransfer(mOffset);
		} catch (IOException e) {
			mServiceLogger.cancel();
			SystemUpgrade.setStateAndClearThreadReference(SystemUpgrade.IDLE);
			return;
		}

		// The first chunk is capped at DATA_STORE_CHUNK_SIZE, and the last one is sized to the
		// exact remainder. This way the record lengths add up to the file size.
		int chunkSize = mFileSize - mOffset;
		if (chunkSize > DATA_STORE_CHUNK_SIZE) {
			chunkSize = DATA_STORE_CHUNK_SIZE;
		}
		int chunkCrtOffset = 0;
		byte[] chunk = new byte[chunkSize];

		// The pause and cancel check runs before every read, so a pause takes effect between
		// reads.
		while (mOffset < mFileSize) {
			synchronized(mLock) {
				while (mCancelDownload
                        || (SystemUpgrade.isDownloadPaused() && !mUpgradeForced)) {
					if (mCancelDownload) {
						DEBUG.p("upgrade: canceled");
						mServiceLogger.cancel();
						SystemUpgrade.setStateAndClearThreadReference(SystemUpgrade.IDLE);
						return; // all done
					}
					DEBUG.p("upgrade: paused");
					mServiceLogger.logPaused();
					SystemUpgrade.setState(SystemUpgrade.PAUSED);
					try {
						mLock.wait();
					} catch (InterruptedException e) { }
					DEBUG.p("upgrade: continued");
					mServiceLogger.logResumed();
					SystemUpgrade.setState(SystemUpgrade.LOADING);
				}
			}
			int length = -1;


			try {
				length = mInput.read(chunk, chunkCrtOffset,
						chunk.length - chunkCrtOffset);
			} catch (IOException e) {
				length = -1;
			}
			// A closed socket from enableUpgrade(false) or cancelUpgrade also lands here. The new
			// range starts at mOffset, which already counts the bytes in the partly filled chunk,
			// so chunkCrtOffset is kept. mSocket stays null until startTransfer succeeds, and
			// failed attempts repeat every 5 seconds unless canceled.
			if (length <= 0) { // most likely length == -1, but let's play
									 // it safe here.
				DEBUG.p("upgrade: lost connection, retrying");
				mSocket.close();
				mSocket = null;
				while (mSocket == null) {
					try {
						startTransfer(mOffset);
					} catch (IOException e) {
						// check if upgrade was cancelled
						if (mCancelDownload) {
							DEBUG.p("upgrade: connection failed because OTA"
									+ " was canceled");
							mServiceLogger.cancel();
							SystemUpgrade.setStateAndClearThreadReference(SystemUpgrade.IDLE);
							return; // all done
						}

						// try again after a nap
						DEBUG.p("upgrade: connection failed, retrying in 5 sec\n");
						mSocket = null;
						try {
							Thread.sleep(5000);
						} catch (InterruptedException ie) { }
					}
				}
				DEBUG.p("upgrade: reconnected");
			} else {
				// mOffset counts every byte received, and chunkCrtOffset counts only the bytes in
				// the current buffer.
				mOffset += length;
				chunkCrtOffset += length;

				if (chunkCrtOffset == chunk.length) { // chunk filled.
					mDataStore.addRecord(chunk);
					DEBUG.p("upgrade: saved " + mOffset + " bytes");
					// now we need a new chunk
					chunkSize = mFileSize - mOffset;
					if (chunkSize > DATA_STORE_CHUNK_SIZE) {
						chunkSize = DATA_STORE_CHUNK_SIZE;
					}
					chunkCrtOffset = 0;
					chunk = new byte[chunkSize];
				}
			}
		}
		// Clearing the thread reference along with READY lets SystemUpgrade.commit or discard
		// proceed. Only after that is the user offered the upgrade.
		mSocket.close();
		// commit resets this back to IDLE
		SystemUpgrade.setStateAndClearThreadReference(SystemUpgrade.READY);
		mServiceLogger.logCompleted();

		// Ask for permission to upgrade.
		Registrar.offerSystemUpgrade();
	}

	/**
	 * Integer percentage, so 32000 of 40000 bytes gives 80.
	 */
	private int getPercentComplete()
	{
		if (mFileSize == 0) {
			return 0;
		} else {
			return ((mOffset * 100) / mFileSize);
		}
	}

	/**
	 * The work runs on a new thread, so the caller, which holds SystemUpgrade's state lock, never
	 * waits for mLock. This thread itself calls setState while holding mLock. Disabling closes the
	 * socket, so a blocked read fails and the retry path waits in startTransfer's pause loop.
	 */
	void enableUpgrade(final boolean enable)
	{
		new Thread() {
			public void run() {
				synchronized(mLock) {
					if (enable) {
						// all we need to do is unwait the locker
						mLock.notifyAll();
					} else if (mSocket != null && !mUpgradeForced) {
						DEBUG.p("upgrade: closing socket!");
						mSocket.close();
						DEBUG.p("upgrade: socket closed");
					}
				}
			}
		}.start();
	}

	/**
	 * Closing the socket breaks a blocked read, and notifyAll wakes any pause wait. Either path
	 * then ends with IDLE, which SystemUpgrade.startTransfer may be waiting for.
	 */
	void cancelUpgrade()
	{
		synchronized(mLock) {
			mCancelDownload = true;
			if (mSocket != null) {
				DEBUG.p("upgrade: closing socket for cancel");
				mSocket.close();
				DEBUG.p("upgrade: socket closed");
			}
			mLock.notifyAll();
		}
	}

	//
	// instance variables
	//

	//
	// Server Connection State
	//

	static final int DATA_STORE_CHUNK_SIZE
		= ArrayUtils.idealByteArrayLength(16384);

	private boolean mCancelDownload = false;
	private final Object mLock = new Object();

	private Socket mSocket;
	private InputStream mInput;

	//
	// Transfer State
	//

	private int mOffset;
	/**
	 * Set from Content-Length by each HEAD response; it stays 0 until a size is known.
	 */
	private int mFileSize;


	//
	// Client's Data Store State
	//

	private DataStore mDataStore;

	private String mHost;
	private short mPort;
	private String mPath;
	private boolean mUpgradeForced;

	// logging stuff

	private ServiceLogger mServiceLogger;
	/**
	 * Keeps the start time, pause count, total pause duration, last event and pause start in
	 * Settings, so they survive a restart. The first logged event starts a one-shot timer, and its
	 * firing reports all of them in one line.
	 */
	class ServiceLogger extends Listener {

		private static final int SERVICE_TIME_MILLIS = 3600000;

		private static final int TIMER_LOG_EVENTS = 2;
		private static final int SERVICE_KEY_PAUSED = 0;
		private static final int SERVICE_KEY_RESUMED = 1;
		private static final int SERVICE_KEY_COMPLETED = 2;

		private int mStartTime;
		private int mNumPauses;
		private int mPauseDuration;
		private int mLastValue;
		private Timer mLogTimer;
		private int mPauseTime;

		/**
		 * A missing OTA_LAST_VALUE reads as 2 (completed), meaning no tracked download. The old
		 * values are then cleared and a new record starts as resumed; otherwise the saved start
		 * time is reused.
		 */
		public ServiceLogger()
		{
			int now = new Date().getDangerTimeGMT();

			// use the last start time if present
			// Otherwise store the current value
			mLastValue = Settings.getIntValue(Settings.OTA_LAST_VALUE, 2);

			// if it isn't paused or resumed then start a new download
			// and clear out the old values.
			if (mLastValue == 2) {
				cancel();
				mStartTime = now;
				mLastValue = SERVICE_KEY_RESUMED;
				Settings.setIntValue(Settings.OTA_START_TIME, mStartTime);
				Settings.setIntValue(Settings.OTA_LAST_VALUE, mLastValue);
			} else {
				mStartTime = Settings.getIntValue(Settings.OTA_START_TIME, now);
			}

			mNumPauses = Settings.getIntValue(Settings.OTA_PAUSES, 0);
			mPauseDuration = Settings.getIntValue(Settings.OTA_PAUSE_DURATION, 0);
			mPauseTime = Settings.getIntValue(Settings.OTA_PAUSE_TIME, 0);
		}

		public boolean receiveEvent(Event e)
		{
			// the log timer fired
			if (e.type == EventType.EVENT_TIMER &&
					e.data == TIMER_LOG_EVENTS) {
				logServiceEvents();
				return true;
			}
			return super.receiveEvent(e);
		}

		public void logPaused()
		{
			// if it started as paused then don't log it again.
			if (mLastValue == SERVICE_KEY_PAUSED) {
				return;
			}
			mNumPauses++;
			mPauseTime = new Date().getDangerTimeGMT();

			Settings.setIntValue(Settings.OTA_PAUSES, mNumPauses);
			Settings.setIntValue(Settings.OTA_PAUSE_TIME, mPauseTime);
			log(SERVICE_KEY_PAUSED);
		}

		public void logResumed()
		{
			// if it started as resumed then don't log it again.
			if (mLastValue == SERVICE_KEY_RESUMED) {
				return;
			}
			int now = new Date().getDangerTimeGMT();
			// For example, paused at 1000 and resumed at 1300 adds 300 to the total.
			mPauseDuration += (now - mPauseTime);

			Settings.setIntValue(Settings.OTA_PAUSE_DURATION, mPauseDuration);
			log(SERVICE_KEY_RESUMED);
		}

		public void logCompleted()
		{
			// check if we were paused at some point otherwise
			// nothing interesting to report.
			if (mNumPauses > 0) {
				log(SERVICE_KEY_COMPLETED);
			}
		}

		/**
		 * Removing OTA_LAST_VALUE makes the next ServiceLogger start a fresh record.
		 */
		public void cancel()
		{
			// cleanup intermediate values
			Settings.remove(Settings.OTA_START_TIME);
			Settings.remove(Settings.OTA_PAUSES);
			Settings.remove(Settings.OTA_PAUSE_DURATION);
			Settings.remove(Settings.OTA_LAST_VALUE);
			Settings.remove(Settings.OTA_PAUSE_TIME);
			synchronized(SystemUpgrade.class) {
				if (mLogTimer != null) {
					mLogTimer.stop();
					mLogTimer = null;
				}
			}
		}

		/**
		 * The timer is not restarted while one is pending, so events within the hour collapse into
		 * one report of the latest state.
		 */
		private void log(int value)
		{
			mLastValue = value;
			Settings.setIntValue(Settings.OTA_LAST_VALUE, mLastValue);

			synchronized(SystemUpgrade.class) {
				if (mLogTimer == null) {
					mLogTimer = new Timer(SERVICE_TIME_MILLIS, false, this,
										  TIMER_LOG_EVENTS, null);
					mLogTimer.start();
				}
			}
		}

		/**
		 * Reports key, pause count, pause duration (including a pause still open), percent
		 * complete and elapsed time, for example "P 2 300 80 5000". Clearing mLogTimer lets the
		 * next event start a new timer.
		 */
		private void logServiceEvents()
		{
			synchronized(SystemUpgrade.class) {
				StringBuilder sb = new StringBuilder();
				sb.append(mServiceKeys[mLastValue]);
				sb.append(' ');
				sb.append(mNumPauses);
				sb.append(' ');
				int now = new Date().getDangerTimeGMT();
				int duration = mPauseDuration;
				if (mLastValue == SERVICE_KEY_PAUSED) {
					duration += (now - mPauseTime);
				}
				sb.append(duration);
				sb.append(' ');
				sb.append(getPercentComplete());
				sb.append(' ');
				sb.append(now - mStartTime);

				DEBUG.p("SERVICE EVENT LOGGER OTA: " + sb.toString());
				ServiceEventLogger.log("OTA", sb.toString());

				mLogTimer = null;
			}
		}

		private String[] mServiceKeys = {
			"P", "R", "C"
		};

	}
}
