/*
 * Keeps one connection from the device to a remote service and moves all traffic over it. A reader
 * thread runs a state machine: wait while idle, wait for a data connection, connect (first to a
 * redirector if one is set), check identity or create an account, log in, resync drop boxes, then
 * read and dispatch objects. A writer thread drains a circular queue of outgoing entries. send
 * stores every object in the drop box first and queues it only once resync of the service drop box
 * has begun, so unacknowledged objects are resent after a reconnect. All state is static; mLock
 * guards state changes, while mConnectionLock, mDataConnReadyLock, mTimeoutLock and the queue head
 * each carry one kind of wait and notify.
 */
package danger.io;

import danger.app.Event;
import danger.internal.ServiceEventLogger;
import danger.io.ServiceObjects.Ack;
import danger.io.ServiceObjects.ChunkedObject;
import danger.io.ServiceObjects.CrashLog;
import danger.io.ServiceObjects.CreateAccountInfo;
import danger.io.ServiceObjects.CreateAccountResult;
import danger.io.ServiceObjects.DropBoxInfo;
import danger.io.ServiceObjects.IdentityCheck;
import danger.io.ServiceObjects.IdentityCheckResult;
import danger.io.ServiceObjects.Ping;
import danger.io.ServiceObjects.Pong;
import danger.io.ServiceObjects.SIMProperties;
import danger.io.ServiceObjects.ServiceLogin;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.io.ServiceObjects.SessionLocationCheck;
import danger.io.ServiceObjects.SessionLocationResult;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.system.SysApp;
import danger.util.DEBUG;
import danger.util.NETDEBUG;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

public final class Service {
	/**
	 * Written as a short right after connect when sendIdentity is true, followed by the locale
	 * string; redirector connections skip both.
	 */
	private static final short PROTOCOL_VERSION = 7;

	////////// Settings

	private static final boolean _DEBUG = false;
	
	// for big objects troubleshooting
	static final boolean _DEBUG_CHUNKING = false;

	private static final boolean SEND_SYSTEM_INFO_ALWAYS = false;
	
	// Large objects are broken up into multiple chunk objects. The dropbox
	// keeps the first chunk in place of the original object, so only that
	// chunk is resent when resyncing. The remaining chunks are sent later by
	// the service sender timer.

	static final boolean BREAK_UP_BIG_OBJECTS = true;

	//

	private static final int MIN_RECONNECT_TIMEOUT = 1000;	// 1 second
	/**
	 * Added to the reconnect delay on each failure while that delay is still below
	 * CONNECTION_DOWN_TIMEOUT.
	 */
	private static final int CONNECTION_TIMEOUT_INC = 8*1000;		// 8 seconds
	/**
	 * Once the reconnect delay reaches this, further failures double it instead of adding
	 * CONNECTION_TIMEOUT_INC.
	 */
	private static final int CONNECTION_DOWN_TIMEOUT = 30*1000;		// 30 seconds
	/**
	 * Ceiling for the reconnect delay, and the fixed wait used after a rejected identity check or
	 * a login result of -3.
	 */
	private static final int MAX_RECONNECT_TIMEOUT = 8*60*1000;		// 8 minutes
	/**
	 * The reader waits at most this long on mLock while IDLE, then rechecks whether it may
	 * reconnect or should prompt a login.
	 */
	private static final int IDLE_STATE_WAIT_TIMEOUT = 3*60*1000;	// 3 minutes
	/**
	 * Works out to 60000 ms, the lowest delay a blackout activation error imposes.
	 */
	private static final int ACTIVATION_ERROR_BACKOFF = MAX_RECONNECT_TIMEOUT / 8;

	/**
	 * Compared with != rather than equals in allowConnection and setState, so only this exact
	 * constant marks "no user"; always assign the constant itself, never an equal string.
	 */
	private static final String INVALID_USER_NAME = "";

	///////// STATE

	/* STATES
		IDLE 				- disconnected, e.g. because logged out
		RECONNECTING 		- connection lost, not redirecting/logging in
		REDIRECTING			- requesting host to redirect to
		LOGGING_IN			- sent service login, waiting for result
		RESYNCING_DROP_BOX	- sent drop box info, waiting for drop box info
		LOGGED_IN 			- able to send user messages
	*/

    private static final int IDLE = 0;
	private static final int RECONNECTING = 1;
	private static final int REDIRECTING = 2;
	private static final int SOCKET_OPEN = 3;
	private static final int CHECKING_IDENTITY = 4;
	private static final int CREATING_ACCOUNT = 5;
	private static final int LOGGING_IN = 6;
	private static final int RESYNCING_DROP_BOX = 7;
	private static final int RESYNCING_SERVICE_DROP_BOX = 8;
	/**
	 * The numeric order of these states is relied upon: range checks such as mState >=
	 * RESYNCING_SERVICE_DROP_BOX, mState < SOCKET_OPEN and isReconnecting depend on it, and
	 * STATE_NAMES is indexed by these values, so both must stay 0 to 9 in this order.
	 */
	private static final int LOGGED_IN = 9;

	/**
	 * The values passed to setConnectionStatus and broadcast as ConnectionStatus objects;
	 * mConnectionStatus starts at NONE until the reader sets it to DOWN.
	 */
	public static final int CONNECTION_STATUS_NONE = 0;
	public static final int CONNECTION_STATUS_UP = 1;
	public static final int CONNECTION_STATUS_DOWN = 2;

	////////// Code...

	private static boolean handleConnectionError(boolean throwError, boolean showingUI)
	throws NoServiceException {
        // While a phone call is active, no alert is shown even if the caller asked for UI.
        if(showingUI)
            showingUI = !NetworkStatus.getInstance().isPhoneActive();

		// Returns true if either a stored connection error with status DOWN or a positive
		// authentication error is found; when throwing, the connection error is checked first, so
		// it wins when both are present.
		boolean error = false;
		if (mConnectionStatus == CONNECTION_STATUS_DOWN && 
		mConnectError != 0) {
			error = true;
			if (throwError) throw new NoServiceException(mConnectError);
			if (showingUI) NoServiceErrorHandler.priority2AlertHandleError(mConnectError);
		}

		int err = Authentication.getAuthenticationError();
        if (err > 0) {
			error = true;
			if (throwError) throw new NoServiceException(err);
			if (showingUI) NoServiceErrorHandler.priority2AlertHandleError(err);
		}

		return error;
	}

	/**
	 * Variant for callers that do not declare NoServiceException; it passes false for throwError
	 * and returns whether any error was found.
	 */
	private static boolean handleConnectionError_DontThrow(boolean showingUI) {
		try {
			return handleConnectionError(false, showingUI);
		} catch (NoServiceException e) {
		}

		return false;
	}

	/**
	 * Blocking-style send for callers that want an exception instead of a boolean. In insufficient
	 * funds the object still goes into the drop box before error 21 is thrown. Otherwise, if the
	 * object was not queued and no stored error applies, the radio, SIM and network state is
	 * rechecked when idle or without a data connection, and any resulting error is thrown. A
	 * successful queue still throws 18 while a phone call is active.
	 */
	public static void send_ThrowError(Storable obj) throws IOException 
	{
		if ( mInInsufficientFunds ) {
			mDropBox.add(obj);
			throw new NoServiceException( 21 );
		}

		else if (!send(obj, false)) {
			if (!handleConnectionError(true, false)) {
				if (mState == IDLE || !isDataConnectionReady()) {
					updateConnectionError();
					logDeviceMessage("send_ThrowError: update conn err = " + mConnectError);
					if (mConnectError != 0) throw new NoServiceException(mConnectError);
				}
			}
		}

		if (NetworkStatus.getInstance().isPhoneActive())
			throw new NoServiceException(18);
	}

	/**
	 * Every object is added to the drop box first and gets a sequence number, so it can be resent
	 * later even when it is not written now. It returns true only if the state is
	 * RESYNCING_SERVICE_DROP_BOX or LOGGED_IN and the object was queued. In other states it
	 * reports any stored error or, when none, asks Authentication to start an identity check.
	 */
	public static boolean send(Storable obj, boolean showingUI) {
		synchronized (mLock) {
			short sequenceNumber = mDropBox.add(obj);
			if (mInInsufficientFunds) {
				handleConnectionError_DontThrow(showingUI);
				return false;
			} else if (mState >= RESYNCING_SERVICE_DROP_BOX) {
				addObjectToWriteList(obj, sequenceNumber);
				return true;
			} else {
				if (!handleConnectionError_DontThrow(showingUI))
					Authentication.serviceIdentityCheck(showingUI);
				return false;
			}
		}
	}

	// acknowledge -------------------------------------------------------

	private static final short MAX_DELAYED_ACKS = 10;

	/**
	 * To trim down the amount of acks sent to the service, the acks are sent
	 * every 10 received messages max.
	 */
	private static short mLastAckSequence;

	/**
	 * Send an ack if received at least MAX_DELAYED_ACKS messages since last.
	 */
	private static void sendAckIfNecessary() {
		// A DropBoxException from reading the last received sequence is ignored, so no ack is sent
		// on that pass.
		try {
			synchronized (mLock) {
				short seq = mIn.getLastSequenceReceived();
				// The short cast keeps the difference correct across wraparound: last acked 32765
				// and new sequence -32765 give (short)(-65530) = 6, so no ack yet; a difference of
				// 10 or more queues one.
				if ((short) (seq - mLastAckSequence) >= MAX_DELAYED_ACKS) {
					// Acks are queued without a sequence number, so they are never kept in the
					// drop box or resent.
					addObjectToWriteList(new Ack(seq));
					mLastAckSequence = seq;
				}
			}
		} catch (DropBoxException e) {
		}
	}

	// writeObject list -------------------------------------------------------

	// All outgoing objects, acks included, are queued on a synchronized list
	// and written in order by the writer thread.

	private static void addObjectToWriteList(final Storable obj) {
		// The queue is a circular doubly linked list with mWriteObjectHead as its sentinel;
		// chaining after head.mPrev appends at the tail, and the notify wakes a writer blocked on
		// an empty list.
		final WriteObjectEntry ent = new WriteObjectEntry(obj);
		synchronized (mWriteObjectHead) {
			ent.chain(mWriteObjectHead.mPrev);	// insert at tail
			mWriteObjectHead.notify(); // wake up dispatcher
		}
	}

	/**
	 * Sequenced variant used for drop box objects; the writer sends these with
	 * writeSequencedObject and may split them into chunks.
	 */
	static void addObjectToWriteList(final Storable obj, final short seq) {
		final WriteObjectEntry ent = new WriteObjectEntry(obj, seq);
		synchronized (mWriteObjectHead) {
			ent.chain(mWriteObjectHead.mPrev);	// insert at tail
			mWriteObjectHead.notify(); // wake up dispatcher
		}
	}

	/**
	 * Pointing the sentinel at itself drops every queued entry at once. Sequenced objects survive
	 * in the drop box and are resent after the next resync, but unsequenced ones such as acks and
	 * login requests are gone.
	 */
	private static void flushWriteObjectList() {
		synchronized (mWriteObjectHead) {
			mWriteObjectHead.mNext = mWriteObjectHead;
			mWriteObjectHead.mPrev = mWriteObjectHead;
		}
	}

	// pub static void -------------------------------------------------------

	public static void send(final Storable obj) {
		// Convenience form that never shows UI and discards the queued/not-queued result.
		send(obj, false);
	}

	/**
	 * Prepares for a different server: the next drop box resync asks the service to flush its
	 * side, the stored user is cleared, and a fresh drop box means queued objects are not resent.
	 * Closing the socket makes the reader's blocking read fail, which ends the current connection.
	 * Any exception is swallowed.
	 */
	public static void switchServers() {
		try {
			synchronized (mLock) {
				mFlushServiceDropbox = true;
				mUsername = INVALID_USER_NAME;
				mNeedsIdentityCheck = false;
				mDropBox = new DropBox(); // skip resending after redirect
				mSocket.close();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns false when there is no connection yet (IDLE or RECONNECTING) or an object is partly
	 * read, so a message is not cut in half; otherwise it closes the socket and returns true.
	 */
	public static boolean refreshStaleConnection() {
		// See if there is a stale connection that needs to be refreshed.
		if (mState < REDIRECTING)
			return false;
		if (mIn != null && mIn.currentlyParsingObject())
			return false;
		closeConnection();
		return true;
	}

	/**
	 * Saving the last received sequence lets the next DropBoxInfo report it to the service. Waking
	 * the reader without a reset ends any backoff early but keeps the current delay. Closing the
	 * socket makes the reader's readObject fail, which sends the state to IDLE.
	 */
	public static void closeConnection() {
		logDeviceMessage("Closing connection");
		try {
			synchronized (mLock) {
				if (mSocket != null) {
					mSocket.close();
					logDeviceMessage("Socket closed");
					mSocket = null;
				}
				if (mIn != null) {
					try {
						mLastReceiveSequence = mIn.getLastSequenceReceived();
                    } catch (DropBoxException e) {
                    }
				}

				wakeupFromExpBackoff(false);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Sets the flag that setState(SOCKET_OPEN) checks. With the socket already open it goes
	 * straight to CHECKING_IDENTITY, which queues an IdentityCheck. When IDLE it wakes the reader
	 * to reconnect; in other states the flag waits for the next SOCKET_OPEN.
	 */
	public static void checkIdentity(final Event conec_event) {
		synchronized (mLock) {
			mNeedsIdentityCheck = true;
			if (mState == SOCKET_OPEN)
				setState(CHECKING_IDENTITY);
			else if (mState == IDLE) {
				setState(RECONNECTING);
				mLock.notify();
			}
		}
	}

	/**
	 * Stores the credentials and the event that setConnectionStatus fires, carrying the error,
	 * when the connection goes DOWN. Login starts now if the socket is open, after a reconnect if
	 * IDLE, and otherwise when the state next reaches SOCKET_OPEN.
	 */
	public static void login(short loginType, String userName, String password, Event conec_event) {
		synchronized (mLock) {
			mLoginErrorCallbackEvent = conec_event;
			mUsername = userName;
			mPassword = password;
			mLoginType = loginType;

			try {
				if (mState == SOCKET_OPEN)
					setState(LOGGING_IN);
				else if (mState == IDLE) {
					setState(RECONNECTING);
					mLock.notify();
				}
			} catch (Throwable e) {
				print(e);
			}
		}
	}

	/**
	 * Closes first, then clears the credentials, so allowConnection turns false unless an identity
	 * check is pending and SOCKET_OPEN will not start a login.
	 */
	public static void cancelLogin() {
		synchronized (mLock) {
			closeConnection();
			mUsername = INVALID_USER_NAME;
			mPassword = "";
			mLoginErrorCallbackEvent = null;
		}
	}

	/**
	 * Blocks the caller in two phases. It first waits until the reader has connected or failed. It
	 * then sends the account request and waits until the reader either copies in a result or fails
	 * the connection. Any NoServiceException leaves the state IDLE and is rethrown.
	 */
	public static void createAccount(CreateAccountInfo createAccountInfo,
	CreateAccountResult createAccountResult) throws IOException, NoServiceException {

		boolean waitingForConnection = false;

		try {
			// mConnectionLock is held from the state check until wait releases it. The reader must
			// take this lock to notify, so its notify cannot slip in between the check and the
			// wait and be lost.
			synchronized (mConnectionLock) {
				synchronized (mLock) {
					if (mState == IDLE) {
						setState(RECONNECTING);
						mLock.notify();
					}
					if (mState < SOCKET_OPEN) {
						// the reader thread notifies mConnectionLock once connected or failed
						waitingForConnection = true;
					}
				}

				if (waitingForConnection) {
					try {
						mConnectionLock.wait();
					} catch (InterruptedException ie) {
					}
				}
			}

			// The same holds here: the reader notifies under createAccountResult's monitor, so the
			// reply cannot be signalled before this thread is waiting.
			synchronized (createAccountResult) {
				synchronized (mLock) {
					if (mState != SOCKET_OPEN) {
						throw new NoServiceException(mConnectError);
					}

					mCreateAccountResult = createAccountResult;
					setState(CREATING_ACCOUNT);
					sendInternal(createAccountInfo);
				}

				try {
					mCreateAccountResult.wait();
				} catch (InterruptedException ie) {
				}
			}

			// Results of -100 or below count as failure; for example, -103 is set by the reader
			// when the connection drops while CREATING_ACCOUNT.
			if (mCreateAccountResult.GetResult() <= -100) {
				throw new NoServiceException(mCreateAccountResult.GetResult(), 
                "Service.CreateAccount NoServiceException");
			}

			mUsername = INVALID_USER_NAME;
			mPassword = "";

		} catch (NoServiceException e) {
			setState(IDLE);
			throw e;
		}

		// Going back to SOCKET_OPEN moves on to an identity check if one is flagged.
		setState(SOCKET_OPEN);
	}

	/**
	 * Closing the socket makes the reader's IOException path set -103 on a pending account result
	 * and notify it, which unblocks createAccount.
	 */
	public static void cancelCreateAccount() {
		synchronized (mLock) {
			if (mState == CREATING_ACCOUNT || mState <= SOCKET_OPEN) {
				closeConnection();
			}
		}
	}

	/**
	 * The socket is closed only on an enabled-to-disabled change; the flag also gates
	 * updateDataConnectionReady.
	 */
	public static void enableConnect(boolean enable) {
		synchronized (mLock) {
			boolean connectionWasEnabled = mConnectEnabled;
			mConnectEnabled = enable;
			if (connectionWasEnabled && !enable && mSocket != null) {
				mSocket.close();
			}
		}
	}

	/**
	 * Signals whether we are ready to open the connection. This depends on
	 * GPRS being available and whether the Service connection is enabled.
	 */
	public static void updateDataConnectionReady() {
		// Notifies only on a false-to-true change, which releases a reader blocked waiting for a
		// data connection. Waking from backoff with a reset also zeroes the delay, so the next
		// failure starts again at 1 second. Going false sends no notify; the reader sees it at its
		// next readiness check.
		if (NetworkStatus.getInstance().isGPRSAttached() && mConnectEnabled) {
			synchronized (mDataConnReadyLock) {
				if (!mDataConnectionReady) {
					mDataConnectionReady = true;
					mDataConnReadyLock.notify();
				}
			}
			// wake up net reader thread if sleeping in exp back off
			wakeupFromExpBackoff(true);
		} else {
			synchronized (mDataConnReadyLock) {
				if (mDataConnectionReady) {
					mDataConnectionReady = false;
				}
			}
		}
	}

	/**
	 * Network activation failed, raise the reconnect delay.
	 */
	public static void handleNetworkActivationError(boolean isBlackout) {
		// Only ever raises the delay, to 60000 ms for a blackout and 480000 ms otherwise. No
		// notify is sent; the reader's do-while sees mReconnectDelayChanged when its current wait
		// ends and waits again. Example: during a 9-second backoff a blackout error sets 60000, so
		// once the 9 seconds are up the reader waits another 60 seconds.
		synchronized (mTimeoutLock) {
			// sync with serviceReader() working with mReconnectDelay again
			if (isBlackout && mReconnectDelay < ACTIVATION_ERROR_BACKOFF) {
				mReconnectDelay = ACTIVATION_ERROR_BACKOFF;
				mReconnectDelayChanged = true;
			} else if (!isBlackout && mReconnectDelay < MAX_RECONNECT_TIMEOUT) {
				mReconnectDelay = MAX_RECONNECT_TIMEOUT;
				mReconnectDelayChanged = true;
			}
		}
	}

	// presently modified by handleNetworkActivationError() or
	// serviceReader() to check for re-connect delay change
	private static boolean mReconnectDelayChanged;

	/**
	 * Enters exponential backoff for a specified amount of milliseconds or if
	 * mShuttingDown is set, does nothing. Returns when the time has elapsed
	 * or when woken up by wakeupFromExpBackoff().
	 */
	private static void enterExponentialBackoff(int sleepTimeMs) {
		// The wait releases mTimeoutLock, so other threads can change the delay or notify during
		// it.
		synchronized (mTimeoutLock) {
			// Integer division drops the fraction for the reported wakeup time, so 1500 ms counts
			// as 1 second.
			int sleepTimeSecs = sleepTimeMs / 1000;

			// Once shutdown has started this returns at once, so the reader can reach its loop
			// test and exit.
			if (mShuttingDown) {
				return;
			}

			mInExpBackoff = true;
			mExpBackoffWakeupTime = Hardware.getAbsoluteTime() + sleepTimeSecs;

			try {
				mTimeoutLock.wait(sleepTimeMs);
			} catch (InterruptedException e) {
			}

			mInExpBackoff = false;
			mExpBackoffWakeupTime = -1;
		}
	}

	/**
	 * Wake up the reader thread from its exponential backoff, optionally
	 * resetting the reconnect delay.
	 */
	public static void wakeupFromExpBackoff(boolean reset) {
		// The notify ends the reader's current backoff wait early. With reset, the delay returns
		// to 0, so the next failure begins again at MIN_RECONNECT_TIMEOUT.
		synchronized (mTimeoutLock) {
			if (reset) {
				mReconnectDelay = 0;
			}
			mTimeoutLock.notify();
		}
	}

	/**
	 * USB networking counts as a ready data connection even when the radio has none.
	 */
	private static boolean isDataConnectionReady() {
		return mDataConnectionReady || Settings.isUSBNetworkingEnabled();
	}

	// System integration -------------------------------------------------------

	public static void startup() {
		// Runs from the static initializer, so loading this class starts both network threads
		// unless networking is disabled; startup errors are swallowed.
		if (SocketImpl.DISABLE_NETWORK)
			return;
		try {
			ServiceWriterThread writerThread = new ServiceWriterThread();
			ServiceReaderThread readerThread = new ServiceReaderThread();
			writerThread.start();
			readerThread.start();
		} catch (Throwable e) {
		}
	}

	public static void Shutdown() {
		shutdown( true, false );
	}

	/**
	 * Does nothing if neither thread runs. When logged in, it can queue a DOWN status and sleep a
	 * second so the writer can send it. It then sets the shutdown flag, closes the socket, and
	 * notifies each monitor a network thread may block on. Unless networkOnly is set, it polls
	 * every 200 ms until both threads have cleared their running flags.
	 */
	public static void shutdown(boolean sendAwayMessage, boolean networkOnly) {
		try {
			if(!mIsReaderRunning && !mIsWriterRunning)
				return;

			if (mState == LOGGED_IN && sendAwayMessage) {
				sendInternal(new ConnectionStatus(CONNECTION_STATUS_DOWN));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}

			mShuttingDown = true;
			// closeConnection also notifies mTimeoutLock, so a reader in backoff wakes and sees
			// mShuttingDown.
			closeConnection();

			// stop threads blocked on these
			synchronized (mLock) {
				mLock.notify();
			}
			synchronized (mDataConnReadyLock) {
				mDataConnReadyLock.notify();
			}
			synchronized (mWriteObjectHead) {
				mWriteObjectHead.notify();
			}

			if(networkOnly)
				return;

			// wait for the network threads to finish
			while ( mIsReaderRunning || mIsWriterRunning ) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
				}
			}

		} catch (Throwable e) {
			print(e);
		}
	}

	// diag print -------------------------------------------------------

	public static void logDeviceMessage(String message) {
	}

//###### DEBUG functions ##########################################################
	
	public static void dumpLastInputObject() {
		// Debug helper; only acts while an input stream exists.
		if (mIn != null)
			mIn.dumpLastObjectInfo();
		
	}

	/**
	 * Debug dump of the drop box and the two sequence marks used for acks and resync.
	 */
	public static void dumpDropBoxInfo() {
		NETDEBUG.p("+-----  DropBox Info  -----+");
		
		DropBox.dump();
		
		NETDEBUG.p("");
		
		NETDEBUG.p("last ack seq = " + mLastAckSequence);
		NETDEBUG.p("last receive seq = " + mLastReceiveSequence);

		NETDEBUG.p("");
	}
	
    /**
     * Debug dump; every field except the write queue is read without locking, so values may be
     * from slightly different moments.
     */
    public static void dumpStates()
	{
		NETDEBUG.p("+-----  Service States  -----+");
		
		NETDEBUG.p("mState = " + mState + ", " + STATE_NAMES[mState] );
		NETDEBUG.p("mConnStatus = " + mConnectionStatus );
		NETDEBUG.p("mConnErr = " + mConnectError + " (" + NoServiceErrorHandler.getErrorString(mConnectError) + ')');
		
		NETDEBUG.p("in backoff = " + (mInExpBackoff? "yes" : "no" ) );
		NETDEBUG.p("mReconDelay = " + mReconnectDelay/1000 + " secs");
		
		boolean allowConn = allowConnection();
		NETDEBUG.p("allowConnect = " + (allowConn?1:0));
		if (!allowConn) {
			NETDEBUG.p("  mNeedIDCheck = " + (mNeedsIdentityCheck?1:0));
			NETDEBUG.p("  mUsername = " + mUsername);
			NETDEBUG.p("  Auth.missingPW = " + (Authentication.missingPassword()?1:0));
		}
		
		NETDEBUG.p("mDataConnReady = " + (mDataConnectionReady?1:0));
		
		NETDEBUG.p("");

		//
		
		NETDEBUG.p("+- write object list dump -+");
        // Walks the queue from the sentinel around to itself, under the queue lock so the writer
        // cannot unlink entries mid-walk.
        synchronized (mWriteObjectHead) {
			WriteObjectEntry iter;
			for (iter = mWriteObjectHead.mNext; iter != mWriteObjectHead; iter = iter.mNext)
				if (iter.mHasSequence)
					NETDEBUG.p("Entry "+ iter.mSequence +": " + NetworkObject.getName(iter.mObject.getClassID()));
				else
					NETDEBUG.p("Entry: " + NetworkObject.getName(iter.mObject.getClassID()) );
		}
		
		NETDEBUG.p("");
		
		dumpLastInputObject();
		dumpDropBoxInfo();
	}

	// chunked object sender ----------------------------------------------------------

	public static void handleServiceSenderTimer()
	{
		// Each tick sends the next chunk from every pending list, so large objects make progress
		// together. Example: lists with 2 and 1 parts left; the first tick sends one from each and
		// removes the emptied second list (i-- keeps the index on the shifted element), and the
		// second tick empties the first. The timer is restarted only while any list remains. send
		// gives each chunk its own sequence number and drop box slot.
		synchronized(mChunkedObjectsList) {
			for (int i=0; i<mChunkedObjectsList.size(); i++) {
				Vector obj = (Vector) mChunkedObjectsList.elementAt(i);
				
				send((ChunkedObject) obj.remove(0));
				
				if (obj.isEmpty()) {
					mChunkedObjectsList.remove(i);
					i--;
				}
			}
			
			if (!mChunkedObjectsList.isEmpty())
				SysApp.startServiceSenderTimer();
		}
	}

	// thread writer -------------------------------------------------------

	static void serviceWriter() {
		// Writer loop: takes one entry at a time from the queue head and writes it until shutdown.
		mIsWriterRunning = true;
		
		while (!mShuttingDown) {

			try {
				// Get next object out of queue
				WriteObjectEntry ent;
				synchronized (mWriteObjectHead) {
					// After any wakeup the loop goes back to the top, which rechecks both shutdown
					// and whether the queue is still empty.
					if (mWriteObjectHead.mNext == mWriteObjectHead) {
						// list is empty, wait for insert:
						try {
							mWriteObjectHead.wait();
						} catch (InterruptedException e) {
						}
						continue;
					}
					ent = mWriteObjectHead.mNext;
					// The entry is unlinked under the queue lock but written after that lock is
					// released, so producers are not blocked during socket I/O.
					ent.remove(); // unlink from head
				}

				// Locking mOut keeps these writes from interleaving with the crash and
				// charge-fault logs, which write to the stream directly.
				synchronized(mOut) {
					if (ent.mHasSequence) {
						try {
							// Returns null when the object fits and was written whole; otherwise
							// it returns the ChunkedObject parts without writing them.
							Vector parts = 
								mOut.writeSequencedObject(ent.mObject, ent.mSequence, BREAK_UP_BIG_OBJECTS);
							
							if (parts != null) { // object is sent in parts
								ChunkedObject chunkedObj = (ChunkedObject) parts.remove(0);
								
								print("break obj(" + ent.mObject.getClassID() 
								+ ") into " + chunkedObj.getTotalParts() + " chunks, " 
								+ chunkedObj.getID());
								
								// send the first part now and keep it in the
								// dropbox in place of the original object
								mOut.writeSequencedObject(chunkedObj, ent.mSequence, false);
								
								// From now on a resync resends only this first chunk under the
								// original sequence number.
								mDropBox.replaceObject(ent.mObject, chunkedObj);

								// store remaining parts to be sent by the Service
								// sender timer
								
								synchronized(mChunkedObjectsList) {
									mChunkedObjectsList.addElement(parts);
								}
								SysApp.startServiceSenderTimer();
							}
						} catch (IOException e)
						{
							// Something went wrong writing out the object.
							// Report this back to the service and carry on.

							// Serialize some debug info to send back to the service.
							StringWriter os = new StringWriter();
							e.printStackTrace(new PrintWriter(os));
							String stackTrace = os.getBuffer().toString();

							// On a write failure, a log object is written under the same sequence
							// number, so the service still receives something for that slot.
							String logEntry =
								"object=" + ent.mObject + ";\n" +
								"sequence=" + Integer.toString(ent.mSequence) + ";\n" +
								"classID=" + Integer.toString(ent.mObject.getClassID()) + ";\n" +
								"classVersion=" + Integer.toString(ent.mObject.getClassVersion()) + ";\n" +
								"exception=" + e + ";\n" +
								"stack trace=" + stackTrace;

							// Log to the device
							print("ServiceWriter: Caught exception in writeSequencedObject().  Reporting to service.", 1);
							print("sequence=" + Integer.toString(ent.mSequence), 1);
							print("classID=" + Integer.toString(ent.mObject.getClassID()), 1);
							print("classVersion=" + Integer.toString(ent.mObject.getClassVersion()), 1);
							print("exception=" + e.toString(), 1);
							print("stack trace=" + stackTrace, 1);

							// Send it up to the service to get it logged.
							ServiceEventLogger service_logEntry =
								new ServiceEventLogger("debug", logEntry );

							mOut.writeSequencedObject(service_logEntry, ent.mSequence, false);
						}
					} else
						mOut.writeObject(ent.mObject);
				}
			} catch (Throwable io) {
				logDeviceMessage("serviceWriter caught " + io);
			}

		}
        mIsWriterRunning = false;
	}

	// thread reader -------------------------------------------------------

	private static NetworkStatus getNetworkStatus()
	{
		// Polls every 300 ms until the NetworkStatus singleton exists, since the reader needs it
		// for events.
		NetworkStatus status;
		
		while ((status = NetworkStatus.getInstance()) == null)
		{
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		}
		
		return status;
	}
	
	/**
	 * Reader loop. Each pass of the outer loop makes one connection attempt; the inner loop reads
	 * until that connection ends.
	 */
	static void serviceReader() 
	{
		NetworkStatus status = getNetworkStatus();

		// Reset the reconnect backoff delay when the reader starts.
		synchronized (mTimeoutLock) {
			mReconnectDelay = 0;
		}

		setConnectionStatus(CONNECTION_STATUS_DOWN);

		mIsReaderRunning = true;
		
		while (!mShuttingDown) {
			try {
				/**
				 * First block and wait for someone to want to connect [e.g. login()].
				 * This is surrounded in a mLock synchronized block because
				 * the state could be changed via a function call.
				 */
				synchronized (mLock) {
					// wait for or re-connect request, if in IDLE state
					if (mState == IDLE) {
						// In IDLE the reader waits to be notified by login, checkIdentity,
						// createAccount or shutdown, or times out after 3 minutes. If still IDLE
						// it either starts reconnecting or asks Authentication for a login;
						// continue then rechecks shutdown.
						if (mInInsufficientFunds) {
							DEBUG.p("##### mInInsufficientFunds is true while idle.  waiting.");
						}
						try {
							mLock.wait(IDLE_STATE_WAIT_TIMEOUT);
						} catch (InterruptedException e) {
						}
						if (mState == IDLE) {
							if (allowConnection()) {
								setState(RECONNECTING);
							} else {
								checkLoginReady();
							}
						}
						continue;
					}
				}

				// Block until the data connection is ready.
				synchronized (mDataConnReadyLock) {
					// The error is recorded for the UI before an unbounded wait, which only
					// updateDataConnectionReady or shutdown ends. The IDLE that follows moves
					// straight to RECONNECTING if a connection is allowed.
					if (!isDataConnectionReady()) {
						updateConnectionError();
						mDataConnReadyLock.wait();
						setState(IDLE);
						continue;
					}
				}

				// With a redirector configured and no server yet known, it connects to the service
				// host on port 5001 without the version header. REDIRECTING queues a
				// SessionLocationCheck, and its reply fills mServer and closes this socket.
				if (Settings.getServiceReDirector() && mServer.length() == 0) {
					connect(Settings.getServiceHost(), 5001, false, false);
					setState(REDIRECTING);
					mConnectError = 0;
				} else {
					// Without a redirector, the configured host is used with retry count 0, so the
					// first failed attempt (RECONNECTING makes it -1) clears the server again.
					if (mServer.length() == 0) {
						// No server known yet, use the configured service host.
						mServer = Settings.getServiceHost();
						mPort = Settings.getServicePort();
						mUseEncryption = Settings.getServiceSecure();
						mRetryCount = 0;
					}

					connect(mServer, mPort, mUseEncryption, true);
					// SOCKET_OPEN chains into an identity check or login inside setState, before
					// the notify below lets a waiting createAccount see the open state.
					setState(SOCKET_OPEN);
					status.sendEvent(new Event(status, NetworkStatus.EVENT_LOGIN_TO_SERVER));
					mConnectError = 0;
					synchronized (mConnectionLock) {
						// connected, wake up createAccount() if waiting
						mConnectionLock.notify();
					}
				}

				SysApp.resetConnectionTimeout();

			} catch (NoServiceException e) {
				// A failed connect sends an idle or insufficient-funds event and releases a
				// waiting createAccount, which then finds the state below SOCKET_OPEN and throws.
				if (mInInsufficientFunds) {
					status.sendEvent(
					new Event(status, 1400));
				} else {
					status.sendEvent(
					new Event(status, NetworkStatus.EVENT_CONNECTION_IDLE));
				}
				synchronized (mConnectionLock) {
					// failed, wake up createAccount() if waiting
					mConnectionLock.notify();
				}
				switch (mConnectError) {
				default:
					/**
					 * Failure to connect, enter exponential backoff. If this is the
					 * first timeout, set the delay to MIN_RECONNECT_TIMEOUT,
					 * increase it linearly up to CONNECTION_DOWN_TIMEOUT, then
					 * double it up to MAX_RECONNECT_TIMEOUT.
					 */
					synchronized (mTimeoutLock) {
						// Delay schedule in milliseconds across successive failures: 1000, 9000,
						// 17000, 25000, 33000, then doubling to 66000, 132000 and 264000, then
						// capped at 480000. A successful connect or a reset wakeup returns it to
						// 0.
						if (mReconnectDelay == 0) {
							mReconnectDelay = MIN_RECONNECT_TIMEOUT;
						} else if (mReconnectDelay < CONNECTION_DOWN_TIMEOUT) {
							mReconnectDelay += CONNECTION_TIMEOUT_INC;
						} else if (mReconnectDelay < MAX_RECONNECT_TIMEOUT / 2) {
							mReconnectDelay *= 2;
						} else {
							mReconnectDelay = MAX_RECONNECT_TIMEOUT;
						}
						// Repeats the wait while handleNetworkActivationError raised the delay
						// during it; mTimeoutLock stays held by this thread except while wait
						// releases it.
						do {
							mReconnectDelayChanged = false;
							enterExponentialBackoff(mReconnectDelay);
						} while (mReconnectDelayChanged);
					}
					// IDLE at once becomes RECONNECTING if a connection is allowed, so the next
					// pass tries again.
					setState(IDLE);
					continue;
				}
			} catch (Throwable e) {
				if (mInInsufficientFunds) {
					status.sendEvent(
					new Event(status, 1400));
				} else {
					status.sendEvent(new Event(status, NetworkStatus.EVENT_CONNECTION_IDLE));
				}
				synchronized (mConnectionLock) {
					// failed, wake up createAccount() if waiting
					mConnectionLock.notify();
				}

				/**
				 * Failure to connect, enter exponential backoff. If this is the
				 * first timeout, set the delay to MIN_RECONNECT_TIMEOUT,
				 * increase it linearly up to CONNECTION_DOWN_TIMEOUT, then
				 * double it up to MAX_RECONNECT_TIMEOUT.
				 */
				synchronized (mTimeoutLock) {
					if (mReconnectDelay == 0) {
						mReconnectDelay = MIN_RECONNECT_TIMEOUT;
					} else if (mReconnectDelay < CONNECTION_DOWN_TIMEOUT) {
						mReconnectDelay += CONNECTION_TIMEOUT_INC;
					} else if (mReconnectDelay < MAX_RECONNECT_TIMEOUT / 2) {
						mReconnectDelay *= 2;
					} else {
						mReconnectDelay = MAX_RECONNECT_TIMEOUT;
					}
					do {
						mReconnectDelayChanged = false;
						enterExponentialBackoff(mReconnectDelay);
					} while (mReconnectDelayChanged);
				}
				setState(IDLE);
				continue;
			}

			// connect succeeded, reset reconnect backoff delay
			synchronized (mTimeoutLock) {
				// A successful connect restarts the backoff schedule from MIN_RECONNECT_TIMEOUT.
				mReconnectDelay = 0;
			}

			while (true) {
				// Block reading the incoming data.

				Storable obj;

				// If another path has already set RECONNECTING, this connection is given up: error
				// 12 is recorded before status goes DOWN, so the login callback carries it.
				if (mState == RECONNECTING) {
					mConnectError = 12;
					setConnectionStatus(CONNECTION_STATUS_DOWN);
					if (mState == REDIRECTING) {
						setState(RECONNECTING);
						break;
					}
					flushWriteObjectList();
					setState(IDLE);
					break;
				}

				try {
					obj = mIn.readObject(true);

					try {
						// While resyncing the service drop box, the reader compares the latest
						// received sequence with the last one the service said it sent, using a
						// short cast so wraparound is handled. Example: service last sent 100 and
						// 98 received gives -2, so it keeps waiting; at 100 the result is 0 and
						// the state becomes LOGGED_IN before this object is dispatched.
						if (mState == RESYNCING_SERVICE_DROP_BOX) {
							short seq = mIn.getLastSequenceReceived();
							short cmp = (short) (seq - mServiceDropBoxLastSeqSent);
							if (cmp >= 0) {
								if (cmp > 0)
									NETDEBUG.p(
									"### WARNING: syncing service dropbox done, mServiceDropBoxLastSeqSent="
									+ mServiceDropBoxLastSeqSent
									+ "lastSeqenceReceived=" + seq, 1);
								synchronized (mLock) {
									setState(LOGGED_IN);
								}
							}
						}
					} catch (DropBoxException e) {
					}

					// Checked after every read, including reads that return nothing to dispatch.
					sendAckIfNecessary();
					SysApp.resetConnectionTimeout();

				} catch(SizeMismatchException e) {
					print(e);
					if (mState >= RESYNCING_SERVICE_DROP_BOX) {
						logDeviceMessage("recover from " + e + ", continue...");
						continue;
					}
					
					mConnectError = 12;
					setConnectionStatus(CONNECTION_STATUS_DOWN);
					
					if (mState == REDIRECTING) {
						setState(RECONNECTING);
						break;
					}

					flushWriteObjectList();
					setState(IDLE);
					break;
				} catch (IOException e) {
					if (mState == REDIRECTING) {
						logDeviceMessage("redirecting caught IOExc");
					} else {
						logDeviceMessage(e.toString());
					}
					// Sets a failure result and wakes a caller blocked in createAccount.
					if (mState == CREATING_ACCOUNT && mCreateAccountResult != null) {
						mCreateAccountResult.SetResult((short) -103);
						// free blocked createAccount() thread
						synchronized (mCreateAccountResult) {
							mCreateAccountResult.notify();
						}
					}
					mConnectError = 12;
					setConnectionStatus(CONNECTION_STATUS_DOWN);
					if (mState == REDIRECTING) {
						setState(RECONNECTING);
						break;
					}
					flushWriteObjectList();
					setState(IDLE);
					break;
				} catch (Throwable e) {
					print(e);
					if (mState >= RESYNCING_SERVICE_DROP_BOX) {
						logDeviceMessage("recover from " + e + ", continue...");
						continue;
					}
					mConnectError = 12;
					setConnectionStatus(CONNECTION_STATUS_DOWN);
					if (mState == REDIRECTING) {
						setState(RECONNECTING);
						break;
					}
					flushWriteObjectList();
					setState(IDLE);
					break;
				}

				// nothing to dispatch
				if (obj == null) {
					continue;
				}

				short sequence = 0;
				boolean useSequence = false;

				// unboxing sequenced objects:
				if (obj instanceof SequencedStorable) {
					SequencedStorable s = (SequencedStorable) obj;
					obj = s.getObject();
					sequence = s.getSequenceNumber();
					useSequence = true;
				}

				try {
					// Each handshake state expects one reply type; the cast throws
					// ClassCastException for anything else, which drops the connection. Objects
					// arriving while IDLE or SOCKET_OPEN are ignored.
					switch (mState) {
					case IDLE:
						break;

					case RESYNCING_DROP_BOX:
						// Set on the first reply after login; later logins pass it to
						// SystemVersionInfo.
						mSystemInfoSent = true;
						dispatchDropBoxInfo((DropBoxInfo) obj);
						break;
						
					case SOCKET_OPEN:
						break;

					case LOGGING_IN:
						dispatchServiceLoginResult((ServiceLoginResult) obj);
						break;

					case REDIRECTING:
						dispatchSessionLocationResult((SessionLocationResult) obj);
						break;

					case RESYNCING_SERVICE_DROP_BOX:
					case LOGGED_IN:
						dispatchObject(obj, sequence, useSequence);
						break;

					case CHECKING_IDENTITY:
						dispatchIdentityCheckResult((IdentityCheckResult) obj);
						break;

					case CREATING_ACCOUNT:
						dispatchCreateAccountResult((CreateAccountResult) obj);
						break;
					}

				} catch (ClassCastException e) {
					// unexpected object for the current state, drop the connection
					print(e);
					mConnectError = 12;
					setConnectionStatus(CONNECTION_STATUS_DOWN);
					if (mState == REDIRECTING) {
						setState(RECONNECTING);
						break;
					}
					flushWriteObjectList();
					setState(IDLE);
					break;
				} catch (Throwable e) {
					print(e, obj);
				}
			}
		}

        mIsReaderRunning = false;
    }

	// helpers for message dispatch

	static Storable dispatchObject(Storable obj, short seq, boolean useSeq)
	{
		// Routes one received object by class ID and returns the object it finally dispatched.
		// That is the reassembled object or null for chunks, the result of processSequencedObject
		// for sequenced objects, or the input otherwise.
		switch (obj.getClassID()) {
			case NetworkObject.TYPE_ACK_OBJECT: { // ack
				// The drop box is touched under mLock because send adds to it from other threads.
				synchronized (mLock) {
				mDropBox.ack(((Ack) obj).GetSequence());
				}
				break;
			}
			case NetworkObject.TYPE_PING_REQUEST: { // ping
				// Ping is answered with a Pong of the same payload size, queued unsequenced.
				Pong pong = new Pong();
				Ping ping = (Ping) obj;
				pong.SetPayloadSize(ping.GetPayloadSize());
				sendInternal(pong);
				break;
			}
			case NetworkObject.TYPE_PING_REPLY: // pong
				break;
			case NetworkObject.TYPE_FUNNEL_TRANSACTION: // funnel transaction
				NetworkObject.dispatchFunnelTransaction(obj);
				break;
			case NetworkObject.TYPE_SYSTEM_UPGRADE: // system upgrade
				((SystemUpgrade)obj).startTransfer();
				break;
			case NetworkObject.TYPE_SYSTEM_VERSION_INFO: // system version info request
				sendInternal(new SystemVersionInfo());
				break;
			case NetworkObject.TYPE_SIM_PROPERTIES_REQUEST: // SIM property request
				sendInternal(new SIMProperties());
				break;

			// Chunked objects
			case NetworkObject.TYPE_CHUNKED_OBJECT: {
				// Returns null until every part has arrived. The complete object is then
				// dispatched recursively without a sequence, and objects held back for its
				// application are released.
				obj = ChunkedObjectHandler.handleObject((ChunkedObject)obj, seq);
				if (obj != null) {
					dispatchObject(obj, (short)0, false);
                    ObjectDispatcher dispat = NetworkObject.getObjectDispatcher(obj);
					if (dispat != null) {
						// see if there were items waiting on this object to be received
						ChunkedObjectHandler.dispatchPendingObjects(dispat.getApplication());
					}
				}
				break;
			}

			case NetworkObject.TYPE_RESPONSE: { // response
				// patch request field with object reference...
				Response response = (Response) obj;
				// Fills in the original request by its sequence number from the drop box,
				// unwrapping it if it was stored as a chunk. This only works while that request is
				// still held there.
				if( response.mRequest == null )
				{
					synchronized (mLock) {
						Storable request = mDropBox.find( response.mRequestSequence );
						
						// unwrap a chunked request
						if (request instanceof ChunkedObject) {
							request = ((ChunkedObject)request).getObject();
						}
						
						response.mRequest = request;
					}
				}
				
				if (useSeq) {
                    // May return null, in which case nothing is dispatched now.
                    response = (Response) ChunkedObjectHandler.processSequencedObject(response, seq);
                }
                
                if (response != null) {
                    NetworkObject.dispatch(response);
                }
                
				break;
			} // case RESPONSE

			default:
				if (useSeq) {
                    obj = ChunkedObjectHandler.processSequencedObject(obj, seq);
                }
                
                if (obj != null) {
                    NetworkObject.dispatch(obj);
                }
                
				break;
				
		} // switch classId
		
		return obj;
	}
	
	/**
	 * Stores the primary location, then closes the socket. The reader's next read fails, which
	 * moves REDIRECTING to RECONNECTING, and the outer loop then connects to this server.
	 */
	private static void dispatchSessionLocationResult(SessionLocationResult result) {
		// Setup the fields we're going to need to connect
		LocationRecord primary = result.GetPrimaryLocationRecord();

		mServer = primary.mIPAddr;
		mPort = primary.mPort;
		mUseEncryption = primary.mUseEncryption;
		mRetryCount = primary.mRetryCount;

		logDeviceMessage("Received SessionLocationResult\n"
			+ "  IP: " + mServer + '\n'
			+ "  Port: " + mPort + '\n'
			+ "  Use encryption: " + mUseEncryption + '\n'
			+ "  Retry count: " + mRetryCount);

		// Prepare for the next connection...
		logDeviceMessage("Closing socket");
		mSocket.close();
	}
	
	/**
	 * Listeners receive the result before the action is applied.
	 */
	private static void dispatchIdentityCheckResult(IdentityCheckResult result) throws IOException {
		IdentityCheckResult IdentityResult = result;
		
		NetworkObject.dispatch(IdentityResult);
		logDeviceMessage("Received IdentityCheckResult\n" 
		+ "  Action: " + IdentityResult.GetAction() + '\n'
		+ "  Current user: " + IdentityResult.GetCurrentUser());
		// Action -1 drops the connection. Because the identity-check flag stays set,
		// setState(IDLE) moves straight on to RECONNECTING. The reader thread itself then sleeps
		// the full 8-minute backoff before throwing the IOException to the reader's dispatch
		// handler.
		if (IdentityResult.GetAction() == -1) {
			// drop the connection and back off for the maximum delay
			closeConnection();
			setConnectionStatus(CONNECTION_STATUS_DOWN);
			setState(IDLE);
			enterExponentialBackoff(MAX_RECONNECT_TIMEOUT);
			throw new IOException();
		}
		// Clearing the flag before SOCKET_OPEN makes that state go on to login instead of another
		// identity check.
		mNeedsIdentityCheck = false;
		setState(SOCKET_OPEN);
	}
	
	/**
	 * Listeners receive the result before the state changes.
	 */
	private static void dispatchServiceLoginResult(ServiceLoginResult result) {
		NetworkObject.dispatch(result);
		switch (result.GetResult()) {
			// Credentials are kept, so IDLE turns at once into RECONNECTING, and the reader thread
			// then sleeps 8 minutes before the read loop sees that state and reconnects.
			case -3:
				closeConnection();
				setConnectionStatus(CONNECTION_STATUS_DOWN);
				setState(IDLE);
				enterExponentialBackoff(MAX_RECONNECT_TIMEOUT);
				break;
			case -11: // insufficient funds
				closeConnection();
				setConnectionStatus(CONNECTION_STATUS_DOWN);
				// The flag is set before IDLE, so IDLE sends the insufficient-funds event and
				// allowConnection blocks reconnecting.
				setInInsufficientFunds(true);
				setState(IDLE);
				break;
			default:
				// login failed, clear old user/pw
				mUsername = INVALID_USER_NAME;
				mPassword = "";
				setState(SOCKET_OPEN);
				break;
			case 0: // logged in
				// Every login type except 3 is reset to 0 after a successful login.
				if (mLoginType != 3)
					mLoginType = 0;
				sendInternal(new SystemVersionInfo(mSystemInfoSent));
				setState(RESYNCING_DROP_BOX);
				break;
		}

	}
	
	/**
	 * The first DropBoxInfo since the class loaded renumbers the drop box to follow the service's
	 * last received sequence and resends everything; later ones resend only what follows that
	 * sequence. The service's last-sent sequence becomes both the ack baseline and the resync
	 * target. Example: service last sent 50 while the device last received 47 leads to
	 * RESYNCING_SERVICE_DROP_BOX until the reader sees 50; 50 or more means LOGGED_IN now.
	 */
	private static void dispatchDropBoxInfo(DropBoxInfo response) {
		synchronized(mLock) {
			if( mSynchronizedSeqNumbers )
				mDropBox.resend( response.GetLastSequenceReceived() );
			else 
			{
				mDropBox.setFirstSequence( (short) (response.GetLastSequenceReceived() + 1) );
				mDropBox.resend();
			}
			mLastAckSequence = response.GetLastSequenceSent();
			mServiceDropBoxLastSeqSent = mLastAckSequence;
			mSynchronizedSeqNumbers = true;
	
			logDeviceMessage("Dispatching DropBoxInfo...\n"
				+ "  Last sequence number sent by service: " + mLastAckSequence + '\n'
				+ "  Last sequence number received from service: " + mLastReceiveSequence);
			
			if (mLastReceiveSequence == mLastAckSequence)
				setState(LOGGED_IN);
			else if (mLastReceiveSequence > mLastAckSequence)
				setState(LOGGED_IN);
			else
				setState(RESYNCING_SERVICE_DROP_BOX);
		}
	}
	
	/**
	 * Copies the reply into the caller's object, then notifies under that object's monitor to
	 * release createAccount.
	 */
	private static void dispatchCreateAccountResult(CreateAccountResult result) {
		if(mCreateAccountResult != null) {
			mCreateAccountResult.CopyFrom(result);
			// free blocked createAccount() thread
			synchronized (mCreateAccountResult) {
				mCreateAccountResult.notify();
			}
		}
	}

	// more helper functions

	private static void connect(String ipAddr, int port, boolean useEncryption, boolean sendIdentity) throws IOException {
		try {
			closeConnection();

			mIn = null;
			mOut = null;

			SysApp.clearConnectionTimeout();

			// While in insufficient funds no socket is opened: the event is sent and error 21 is
			// thrown.
			if (mInInsufficientFunds) {
				DEBUG.p("####### connect() Trying to connect while in INSF.  Back to INSF.");
				closeConnection();
				mConnectError = 21;
				NetworkStatus status = getNetworkStatus();
				status.sendEvent(
				new Event(status, 1400));
				throw new NoServiceException(21);
			}

			// The socket is assigned under mLock because closeConnection and switchServers read
			// mSocket under that lock.
			synchronized (mLock) {
				mSocket = new Socket();
			}

			NetworkStatus status = NetworkStatus.getInstance();
			status.sendEvent(new Event(status, NetworkStatus.EVENT_CONNECTING_TO_SERVER));

			mSocket.connect(ipAddr, port,
			(useEncryption ? 4 : 0));

			OutputStream out = mSocket.getOutputStream();
			mIn = new ObjectInputStream(mSocket.getInputStream());
			// Packet tracing follows the current setting, so enablePacketTracing also covers later
			// connections.
			mIn.enablePacketTracing(Settings.getPacketTracing());
			mIn.setSanityCheckStream(true);
			mOut = new ObjectOutputStream(out);

			if (sendIdentity) {
				mOut.writeShort(PROTOCOL_VERSION);
				mOut.writeString(Settings.getLocale().toString());
			}
		} catch (NoServiceException e) {
			int error = e.getResult();
			logDeviceMessage("connect failed, caught NoServiceExc, err=" + error
			+ ", " + NoServiceErrorHandler.getErrorString(error));
			mConnectError = e.getResult();
			throw e;
		} catch (IOException e) {
			mConnectError = 12;
			logDeviceMessage("connect failed, caught " + e);
			throw e;
		}
	}

	/**
	 * Bypasses the drop box: these objects get no sequence number, are never resent, and are lost
	 * if the queue is flushed.
	 */
	private static void sendInternal(Storable obj) {
		addObjectToWriteList(obj);
	}

	/**
	 * Sent at most once per process, when entering LOGGING_IN. A boot state of 0 marks it done
	 * with nothing to send. It is written straight to mOut, ahead of anything still queued. An
	 * IOException leaves the flag clear, so the next login retries; any other failure stops
	 * further attempts.
	 */
	private static void sendCrashLog() {
        try {
			if (mCrashLogSent) return;

            int state = Hardware.lastBootState();
            if (state == 0) {
                mCrashLogSent = true;
				return;
			}

			synchronized(mOut) {
				mOut.writeObject(new CrashLog(state));
			}
			mCrashLogSent = true;

        } catch (IOException e) {
            logDeviceMessage("sendCrashLog caught " + e);
        } catch (Throwable e) {
            logDeviceMessage("sendCrashLog caught " + e);
			// do not try again!
            mCrashLogSent = true;
        }
    }

    private static void sendChargeFaultLog() {
		// The first call only returns the log size, and 0 or less means there is nothing to send.
		int size = Hardware.serviceChargeFault(true, false, null);
		if (size <= 0)
			return;
		if (mSkipChargeFaultLog)
			return;
		try {
			byte [] logbuffer = new byte[size];
			// The length is clamped to the buffer in case the second call reports more than the
			// first.
			size = Hardware.serviceChargeFault(false, false, logbuffer);
			if (size > logbuffer.length)
				size = logbuffer.length;
			synchronized(mOut) {
				mOut.writeObject(new CrashLog(201, 
				logbuffer, size));
			}
			// confirm receipt at fault recorder
			Hardware.serviceChargeFault(false, true, null);
        } catch (IOException e) {
            logDeviceMessage("sendChargeFaultLog caught " + e);
        } catch (Throwable e) {
            logDeviceMessage("sendChargeFaultLog caught " + e);
			// do not try again!
			mSkipChargeFaultLog = true;
        }
    }

	// errors...
	
	public static int getConnectionError() {
		return mConnectError;
	}
	
	/**
	 * Clears the stored error only when it equals the given code.
	 */
	public static void clearConnectionErrorOfType(int error) {
		clearConnectionErrorOfType(error, false);
		}
		
	/**
	 * With lowerThanErr, any stored value at or below the code is cleared; for code 10, error 9 is
	 * cleared but 12 is kept.
	 */
	public static void clearConnectionErrorOfType(int error, boolean lowerThanErr) {
		if(lowerThanErr) {
			if(mConnectError <= error)
				mConnectError = 0;
		} else {
			if(mConnectError == error)
				mConnectError = 0;
		}
	}

	/**
	 * Updates connection error variable from the radio, SIM and network state.
	 */
	private static void updateConnectionError() {
		// check radio status
		if (Hardware.getPhoneInterface().getRadioStatus() == 2) {
			mConnectError = 1;
			return;
		}

		if (!Hardware.isRadioEnabled()) {
			mConnectError = 2;
			return;
		}

		// check SIM
		int simError = Authentication.getSIMError();

		if (simError > 0) {
			mConnectError = simError;
			return;
		}

		NetworkStatus netStatus = NetworkStatus.getInstance();

		if (!netStatus.isRadioRegistered()) {
			mConnectError = 9;
			return;
		}

		if (!netStatus.isGPRSAttached()) {
			mConnectError = 10;
			return;
		}

		if ( mInInsufficientFunds ) {
			mConnectError = 21;
			return;
		}

		switch (Hardware.getPhoneInterface().getDataStatus()) {
		case 1:
		case 3:
			mConnectError = 17;
			break;
		case 2:
			mConnectError = 19;
			break;
        }
	}

	// internal stuff ----------------------------------------------------

	public static boolean isConnectionDown() {
		return (mConnectionStatus == CONNECTION_STATUS_DOWN);
	}
	
	public static boolean isConnectionUp() {
		return (mConnectionStatus == CONNECTION_STATUS_UP);
	}
	
	/**
	 * Does nothing when unchanged, so each transition broadcasts once. A DOWN transition hands the
	 * current mConnectError to the pending login callback, which is why callers set the error
	 * first. The callback stays set until LOGGED_IN clears it.
	 */
	public static void setConnectionStatus(int status)
	{
		if (mConnectionStatus == status)
			return;

		mConnectionStatus = status;

		switch (mConnectionStatus) {
		case CONNECTION_STATUS_DOWN:
			if (mLoginErrorCallbackEvent != null) {
				((ServiceCallbackEventArg)mLoginErrorCallbackEvent.argument)
					.setError(mConnectError);
				mLoginErrorCallbackEvent.target.sendEvent(mLoginErrorCallbackEvent);
			}
			NetworkObject.broadcast(new ConnectionStatus(mConnectionStatus));
			break;
		case CONNECTION_STATUS_UP:
			NetworkObject.broadcast(new ConnectionStatus(mConnectionStatus));
			break;
		}
	}

	/**
	 * sets Service Connection state and sends NetworkStatus event
	 */
	private static void setState(int state) {
		// Runs under mLock, and nested setState calls run inside it, so one call can pass through
		// several states. Side effects are sent for the new state, and any exception they throw is
		// logged and swallowed.
		synchronized (mLock) {
			int old_state = mState;

			logDeviceMessage("BEGIN setState\n  " + STATE_NAMES[old_state] + " -> " + STATE_NAMES[state]);
			mState = state;

			NetworkStatus status = NetworkStatus.getInstance();
			try {
				switch (mState) {
				case RECONNECTING:
					// Every RECONNECTING except one that comes from REDIRECTING uses up one retry.
					// Below zero the server is forgotten, so the reader falls back to the
					// redirector or configured host. Example: a retry count of 2 allows two
					// reconnects before the third clears it.
					if (old_state != REDIRECTING) {
						mRetryCount--;
						if (mRetryCount < 0) {
							mServer = "";
							mPort = 0;
						}
					}
					break;
					
				case REDIRECTING:
					logDeviceMessage("Sending SessionLocationCheck");
					sendInternal(new SessionLocationCheck());
					break;

				case CHECKING_IDENTITY:
					logDeviceMessage("Sending IdentityCheck");
					sendInternal(new IdentityCheck());
					break;

				case SOCKET_OPEN:
					// A successful socket resets retries, so a later drop's first reconnect
					// forgets the server.
					mRetryCount = 0;
					// A pending identity check comes before login; with neither pending the state
					// stays SOCKET_OPEN.
					if (mNeedsIdentityCheck) {
						setState(CHECKING_IDENTITY);
						break;
					}
					if (mUsername != INVALID_USER_NAME) {
						setState(LOGGING_IN);
						break;
					}
					break;

				case LOGGING_IN: {
					// These logs are written directly to the stream before ServiceLogin is queued.
					sendCrashLog();
					sendChargeFaultLog();

					if (mUsername != INVALID_USER_NAME) {
						byte[] locationKey = Settings.getByteValue("location_key");
						logDeviceMessage("Sending ServiceLogin\n"
							+"  Login Type: " + mLoginType + '\n'
							+ "  User Name: " + mUsername);
						sendInternal(new ServiceLogin(mLoginType, mUsername, mPassword, locationKey));
					}
					break;
				}

				case RESYNCING_DROP_BOX:
					// The flag starts true and switchServers sets it again. The first resync after
					// either asks the service to flush its drop box; later ones report the
					// device's last sequence and last received sequence.
					if (mFlushServiceDropbox) {
						logDeviceMessage("Sending DropBoxInfo\n"
							+ "  Flushing Service DropBox");
						sendInternal(new DropBoxInfo(false));
						mFlushServiceDropbox = false;
					} else {

						logDeviceMessage("Sending DropBoxInfo\n"
							+ "  Not Flushing Service DropBox");
						sendInternal(new DropBoxInfo(mDropBox.getLastSequence(), mLastReceiveSequence));
					}
					break;

				case IDLE:
					// IDLE stays IDLE only when reconnecting is not allowed; otherwise it passes
					// straight to RECONNECTING.
					if (mInInsufficientFunds) {
						status.sendEvent(
						new Event(status, 1400));
					} else {
						status.sendEvent(
						new Event(status, NetworkStatus.EVENT_CONNECTION_IDLE));
					}
					if (allowConnection()) {
						// try reconnect
						setState(RECONNECTING);
					}
					break;

				case LOGGED_IN:
					NetworkStatus netstatus = NetworkStatus.getInstance();
					netstatus.sendEvent(new Event(netstatus, NetworkStatus.EVENT_CONNECTED_TO_SERVER));

                    setConnectionStatus(CONNECTION_STATUS_UP);

					// Cleared so that later drops do not fire the login error callback.
					mLoginErrorCallbackEvent = null;

					// quietly trigger cell info sending
					SysApp.sendCellInfo();
					SysApp.sendHingeRotationCount();
                    SysApp.sendCameraUsageStats();
					break;

				default:
					break;
				}
			} catch (Throwable e) {
				print(e);
			}
			logDeviceMessage("END setState\n  " + STATE_NAMES[old_state] + " -> " + STATE_NAMES[state]);
		}
	} // setState()

	static DropBox getDropBox() {
		return mDropBox;
	}

	/**
	 * Only real changes act. Leaving the state also clears the error and the credentials, so the
	 * IDLE that follows does not reconnect unless an identity check is pending.
	 */
	static public void setInInsufficientFunds(boolean in) {
		if ( mInInsufficientFunds == in ) {
			return;
		}

		mInInsufficientFunds = in;

		if ( mInInsufficientFunds ) {
			NetworkStatus status = NetworkStatus.getInstance();
			status.sendEvent(
			new Event(status, 1400));
		} else {
			mConnectError = 0;
			mUsername = INVALID_USER_NAME;
			mPassword = "";
			mLoginErrorCallbackEvent = null;
			setState(IDLE);
		}
	}

    static public boolean isInInsufficientFunds()
	{ return mInInsufficientFunds; }

	/**
	 * Insufficient funds overrides everything; otherwise either a pending identity check or a
	 * stored user name allows connecting.
	 */
	private static boolean allowConnection() {
		if (mInInsufficientFunds) {
			print("allowConnection() returns false because of mInInsufficientFunds.");
			return false;
		}
		if (mNeedsIdentityCheck) return true;
		if (mUsername != INVALID_USER_NAME) {
			return true;
		}
		return false;
	}

	/**
	 * Asks Authentication for a login only when the account is active, nothing permits a
	 * connection yet, a password is available and funds are not the problem.
	 */
	private static void checkLoginReady() {
		if (Authentication.accountDeactivated())
			return;

		if (!allowConnection() && !Authentication.missingPassword()
		&& !mInInsufficientFunds) {
			Authentication.serviceLogin(false);
		}
	}
	
	// need mLock because user may cancel at any time
	public static boolean waitingForLogin() {
		// True while IDLE with nothing that would allow a connection.
		synchronized (mLock) {
			return (mState == IDLE && !allowConnection());
		}
	}

	/**
	 * Are we in a state that isn't committed to sending data to
	 * the Service.
	 */
	public static boolean isReconnecting() {
		synchronized (mLock) {
			// Covers RECONNECTING through CREATING_ACCOUNT.
			return (mState > IDLE && mState < LOGGING_IN);
		}
	}

	/**
	 * Are we actively trying to login to the service (and
	 * not in exponential backoff) and not logged in.
	 */
	public static boolean isActivelyConnectingToService() {
		synchronized (mLock) {
			// False during backoff or without a data connection, even though the state is between
			// IDLE and LOGGED_IN.
			return (mState > IDLE
				&& mState < LOGGED_IN
				&& !mInExpBackoff
				&& isDataConnectionReady());
		}
	}
	
	/**
	 * -1 when no backoff is in progress.
	 */
	public static int getExpBackoffWakeupTime() {
		return mExpBackoffWakeupTime;
	}

	/**
	 * Are we in service auth stage? (sent login, have login result,
	 * resyncing dropbox)
	 */
	public static boolean isLoggingIn() {
		synchronized (mLock) {
			// Covers LOGGING_IN and both drop box resync states.
			return (mState >= LOGGING_IN && mState < LOGGED_IN);
		}
	}

	static boolean isResyncingServiceDropBox() {
		synchronized (mLock) { return (mState == RESYNCING_SERVICE_DROP_BOX); }
	}

    public static boolean isLoggedIn() {
		synchronized (mLock) { return (mState == LOGGED_IN); }
	}

	///////// helpers...
	
	// *** enable packet tracing
	public static void enablePacketTracing(boolean enable)
	{
		// The setting is persisted for future connections and applied to the current input stream
		// if one exists.
		Settings.enablePacketTracing(enable);

		if (mIn != null)
			mIn.enablePacketTracing(enable);
	}

	// handle errors -------------------------------------------------------

	private static void print(Throwable e, Storable obj) {
		// Any exception while building the message is ignored.
		try {
			logDeviceMessage("caught " + e.getClass().getName() + "('" + e.getMessage() + "')");
			if (obj != null) {
			logDeviceMessage("...while reading '" + obj.getClass().getName() + "' classId " + obj.getClassID() + " ver " +obj.getClassVersion());
			}
		} catch(Throwable e2) {
		}
	}

	private static void print(Throwable e) {
		print(e, null);
	}

	private static void print(String message) {
		print(message, 0);
	}
    
	private static void print(String message, int severity) {
	}

	// attributes -------------------------------------------------------

	private static final Object mLock = new Object();
	/**
	 * The reader notifies this after each connect attempt, success or failure, to release
	 * createAccount.
	 */
	private static final Object mConnectionLock = new Object();
	/**
	 * The reader waits on this until a data connection is ready or shutdown begins.
	 */
	private static final Object mDataConnReadyLock = new Object();
	/**
	 * Guards mReconnectDelay, mReconnectDelayChanged and the backoff wait, which
	 * wakeupFromExpBackoff ends early.
	 */
	private static final Object mTimeoutLock = new Object();

	/**
	 * Changed only through setState under mLock; many readers check it without the lock.
	 */
	private static int mState = IDLE;
	private static boolean mConnectEnabled = true;
	private static boolean mShuttingDown = false;
	private static boolean mIsReaderRunning = false;
	private static boolean mIsWriterRunning = false;

	private static boolean mNeedsIdentityCheck = false;

	/**
	 * The caller's result object, also used as the monitor for the account handoff.
	 */
	private static CreateAccountResult mCreateAccountResult;

	private static Event mLoginErrorCallbackEvent = null;

	// attributes: login information -------------------------------------------------------

	private static short mLoginType = 0;
	private static String mUsername = INVALID_USER_NAME;
	private static String mPassword = "";

	// attributes: redirect information -------------------------------------------------------

	private static String mServer = "";
	private static int mPort = 0;
	private static boolean mUseEncryption = false;
	/**
	 * Number of reconnects left before the stored server is forgotten; see setState RECONNECTING.
	 */
	private static int mRetryCount;

	// attributes: socket -------------------------------------------------------

	private static Socket mSocket;
	/**
	 * Replaced on every connect; the reader reads from mIn, the writer and the log senders write
	 * to mOut.
	 */
	private static ObjectInputStream mIn;
	private static ObjectOutputStream mOut;

	// attributes: backup queue, sequencing -------------------------------------------------------

	private static DropBox mDropBox = new DropBox();
	/**
	 * Each element is a Vector of ChunkedObject parts still to be sent by
	 * handleServiceSenderTimer.
	 */
	private static final Vector mChunkedObjectsList = new Vector(); // chunked objects, waiting to be sent, periodically

	/**
	 * Once true, later DropBoxInfo replies resend from the service's last received sequence
	 * instead of renumbering.
	 */
	private static boolean mSynchronizedSeqNumbers = false;
	/**
	 * Captured on closeConnection and reported in DropBoxInfo, then compared with the service's
	 * last-sent sequence.
	 */
	private static short mLastReceiveSequence;
	private static boolean mFlushServiceDropbox = true;

	// attributes: connection notify -------------------------------------------------------

	private static boolean mDataConnectionReady = false;
	/**
	 * In milliseconds; 0 means the next failure starts at MIN_RECONNECT_TIMEOUT.
	 */
	private static int mReconnectDelay;
	private static boolean mCrashLogSent = false;
	private static boolean mSkipChargeFaultLog = false;
	private static boolean mSystemInfoSent = false;
	private static boolean mInExpBackoff = false;
	private static int mExpBackoffWakeupTime = -1;

	private static int mConnectionStatus = 0;

	private static int mConnectError = 0;
	/**
	 * The service's last-sent sequence from DropBoxInfo; reaching it ends
	 * RESYNCING_SERVICE_DROP_BOX.
	 */
	private static short mServiceDropBoxLastSeqSent;
	private static boolean mInInsufficientFunds = false;

	// state strings
	private static final String[] STATE_NAMES = {
		"Idle", "Reconnect", "Redirect", "SocketOpen", "CheckID", "CreatAcct", "LogIn", "ResyncDropBox", "ResyncSrvcDropBox", "LoggedIn" };

	// WriteObject queue...
	private static final WriteObjectEntry mWriteObjectHead = new WriteObjectEntry();
	
	private static final boolean mIMEIisAllowed = false;
	
	public static final boolean ALLOW_NETWORK = true;
	
	static {
			// Static initializers run in source order, so every field above is set before startup
			// launches the threads that use them.
			startup();
	}

}
