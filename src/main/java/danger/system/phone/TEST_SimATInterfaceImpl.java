package danger.system.phone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.util.Arrays;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Simulated modem for tests: answers the AT commands written to its output
  * stream with canned responses on its input stream, keeps a table of
  * simulated calls, and offers hooks for test code to drive call state.
  */

public final class TEST_SimATInterfaceImpl implements TEST_SimATInterface,
													  Runnable, // for our AT command handler
													  Comparator // binary search key comparison
{
	private static final class SingletonHolder
	{
		static final TEST_SimATInterfaceImpl sharedInstance = new TEST_SimATInterfaceImpl();
	}
	public static TEST_SimATInterfaceImpl getInstance() {return SingletonHolder.sharedInstance;}
	

	// CONSTRUCTOR

	public TEST_SimATInterfaceImpl()
	{
		// Make sure our default responses are sorted
		synchronized (sDefaultResponses) {Arrays.sort(sDefaultResponses, new DefaultResponseSorter());}
		// Same for CRSM responses
		synchronized (sCRSMResponses) {Arrays.sort(sCRSMResponses, new SIMRecordResponseSorter());}

		// The interlock has to exist before the reader thread starts below, because run()
		// synchronizes on it.
		mInterlock = new Object();

		// The command pipe (driver writes, simulator reads) and the response pipe (simulator
		// writes, driver reads) are created before either thread starts.
		try {
			mOutStreamOut = new TEST_PipedOutputStream();
			mOutStreamIn = new TEST_PipedInputStream(mOutStreamOut);
			mInStreamOut = new TEST_PipedOutputStream();
			mInStreamIn = new TEST_PipedInputStream(mInStreamOut);
		}
		catch (IOException e) {
			DEBUG.p("TEST_ATInterface: IOException!");
			e.printStackTrace();
		}

		// Start our AT command interpreter
		new Thread(this, "TEST_ATInterface").start();
		
		// Start our listener thread
		Dispatcher dispatcher = new Dispatcher();
		// The listener registers the "debug-phone" provider in its constructor and receives timer
		// events, so it has to exist before any timer is scheduled.
		mMyListener = new MyListener(dispatcher);
		dispatcher.setDefaultListener(mMyListener);
		new Thread(dispatcher, "TEST_ATInterface Listener").start();		
	}


	// TEST CONTROL METHODS

	public void pushResponseForCommand(String command, String response)
	{
		String[] pair = new String[2];
		// Commands are matched after handleATCommand upper-cases the line, so the key is
		// upper-cased here to match.
		pair[0] = command.toUpperCase();
		// The response is upper-cased too; use the DontUpperCase variant when case matters in the
		// reply.
		pair[1] = response.toUpperCase();
		mOverrideResponses.add(pair);
	}

	public void pushResponseForCommandDontUpperCaseResponse(String command, String response)
	{
		String[] pair = new String[2];
		pair[0] = command.toUpperCase();
		pair[1] = response;
		mOverrideResponses.add(pair);
	}

	public void popResponseForCommand(String command)
	{
		command = command.toUpperCase();
		// Removes every entry for the command, not just the newest; walking backwards keeps the
		// remaining indices valid while removing.
		for (int i = mOverrideResponses.size() - 1; i >= 0; i--) {
			String[] pair = mOverrideResponses.get(i);
			if (pair[0].equals(command)) mOverrideResponses.remove(i);
		}
	}

	// Waits for the next AT command that starts with the given prefix,
	// skipping the ones that don't.  Returns null if the wait times out
	// (a timeout of 0 waits forever).

	public String waitForCommandStartsWith(String start, int timeout)
	{
		String out;

		try {
 			// Clearing the current line and raising the flag under the interlock makes run() stop
 			// overwriting lines from here on, so the next line seen is one that arrived after this
 			// call.
 			synchronized (mInterlock) {
 				mCurrentLine = null; // we want the next AT command, not the current one
 				mWaitForInterlock = true;
			}	
			// The whole wait runs holding this object's monitor; wait() releases it so run() can
			// publish a line, and the test control methods that call this while already holding
			// the monitor re-enter it.
			synchronized (this) { 
				while (true) {
					if (mCurrentLine == null) {
						try {
							wait(timeout); // wait for notify() from run()
						}
						catch (InterruptedException e) {
						}
						// A spurious wakeup or an interrupt with no line is treated the same as a
						// timeout and returns null, not as a retry.
						if (mCurrentLine == null) return null;
					}

					// Take the line
					synchronized (mInterlock) {
						out = mCurrentLine;
						mCurrentLine = null;
						// Taking the line clears mCurrentLine, which is the condition run() waits
						// on before delivering the next one.
						mInterlock.notify(); // wake up the command reader
					}

					// Use the string if it matches
					if (out.startsWith(start, 0)) return out;
				}
			}
		}
		finally {
			// Always lowers the flag, including on a timeout, so the reader is never left blocked
			// on an abandoned waiter.
			synchronized (mInterlock) {
				mWaitForInterlock = false;
				mInterlock.notify(); // wake up the command reader
			}
		}
	}

	/**
	 * Replaces the whole call table with one active incoming call, announces RING, then blocks
	 * until the driver polls +CLCC so the caller knows the new state has been read.
	 */
	public void makeOneActiveCall()
	{
		synchronized (this) {
			synchronized (mDCIs) {
				for (int i = 0; i < mDCIs.length; i++) {mDCIs[i] = null;}
				mDCIs[0] = new DriverCallInfo();
				mDCIs[0].index = 1;
				mDCIs[0].state = DriverCallInfo.kActive;
				mDCIs[0].isMT = true;
				mDCIs[0].number = "18005551212";

				writeResponse("RING\r");
			}

			waitForCommandStartsWith("AT+CLCC", 0);
		}
	}

	/**
	 * Unlike startRinging, this schedules no ring timeout, so the call rings until it is answered
	 * or ended.
	 */
	public void makeOneRingingCall()
	{
		synchronized (this) {
			synchronized (mDCIs) {
				int i;
				for (i = 0; i < mDCIs.length && mDCIs[i] != null; i++) {}
				if (i == mDCIs.length) {
					DEBUG.p("SimPhone: TriggerRing, but no more slots");
					return;
				}
				mDCIs[i] = new DriverCallInfo();
				mDCIs[i].index = i + 1;
				mDCIs[i].state = DriverCallInfo.kIncoming;
				mDCIs[i].isMT = true;
				mDCIs[i].number = null;

				writeResponse("RING\r");
			}

			waitForCommandStartsWith("AT+CLCC", 0);
		}
	}

	public void endAllCalls()
	{
		synchronized (this) {
			synchronized (mDCIs) {
				for (int i = 0; i < mDCIs.length; i++) {mDCIs[i] = null;}

				writeResponse("NO CARRIER\r");
			}

			waitForCommandStartsWith("AT+CLCC", 0);
		}
	}

	/**
	 * Clears the table silently; only the driver's next +CLCC poll shows that the calls are gone.
	 */
	public void endAllCallsNoNOCARRIER()
	{
		synchronized (this) {
			synchronized (mDCIs) {
				for (int i = 0; i < mDCIs.length; i++) {mDCIs[i] = null;}
			}

			waitForCommandStartsWith("AT+CLCC", 0);
		}
	}

	/**
	 * Holding this object's monitor keeps command handling from running while the streams are
	 * swapped, but run() may still be blocked reading the closed command stream.
	 */
	public void simulateModemReset()
	{
		synchronized (this) {
			try {
				// close all the streams
				mOutStreamOut.close();
				mOutStreamIn.close();
				mInStreamOut.close();
				mInStreamIn.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			synchronized (mDCIs) {
				for (int i = 0; i < mDCIs.length; i++) {mDCIs[i] = null;}
			}
			try {
				// use same code to make new ones that we used in the constructor
				mOutStreamOut = new TEST_PipedOutputStream();
				mOutStreamIn = new TEST_PipedInputStream(mOutStreamOut);
				mInStreamOut = new TEST_PipedOutputStream();
				mInStreamIn = new TEST_PipedInputStream(mInStreamOut);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends NO CARRIER only as a nudge to make the driver poll +CLCC and find the calls now
	 * active.
	 */
	public void setMOCallsActive()
	{
		synchronized (this) {
			synchronized (mDCIs) {
				for (DriverCallInfo dci : mDCIs) {
					// This just sets any outgoing calls to active
					if (dci != null && (dci.state == DriverCallInfo.kAlerting ||
									  dci.state == DriverCallInfo.kDialing)) {
						dci.state = DriverCallInfo.kActive;
					}
				}

				writeResponse("NO CARRIER\r");
			}

			waitForCommandStartsWith("AT+CLCC", 0);
		}
	}

	/**
	 * Ends only outgoing calls that are still dialing or alerting, then makes the next +CEER
	 * report the busy cause instead of the default normal-clearing cause.
	 */
	public void endMOCallsBusy()
	{
		synchronized (this) {
			synchronized (mDCIs) {
				for (int i = 0; i < mDCIs.length; i++) {
					// end outgoing calls that haven't connected yet
					if (mDCIs[i] != null && (mDCIs[i].state == DriverCallInfo.kAlerting ||
											 mDCIs[i].state == DriverCallInfo.kDialing)) {
						mDCIs[i] = null;
					}
				}

				// Early notice
				writeResponse("NO CARRIER\r");
			}

			// Busy line
			pushResponseForCommand("AT+CEER", "+CEER: 0,0,5,17,user busy\rOK\r");
			
			// The override stays in place until the driver issues +CEER, so every +CEER before
			// then, and any other command with the same override, gets the busy cause.
			waitForCommandStartsWith("AT+CEER", 0);

			popResponseForCommand("AT+CEER");
		}
	}

	public void postUnsolicitedResponse(String r)
	{
		writeResponse(r);
	}



	// PURE INTERNAL METHODS

	public void run()
	{
		// Wait a bit before serving commands
		try { Thread.sleep(5000); }
		catch (InterruptedException e) {}
		
		// Serves one command line at a time until readLine returns null, which only happens when
		// the command stream throws NullPointerException; a reset that replaces the streams does
		// not by itself end this loop.
		while (true) {
			String line = readLine();
			if (line == null) break;

			// While a waiter is active, hold off until it has taken
			// the previous line
			synchronized (mInterlock) {
				// Blocks the reader only while a waiter is registered and still holds an untaken
				// line, so with no waiter lines are handed over without pausing and each simply
				// overwrites mCurrentLine.
				while (mWaitForInterlock && mCurrentLine != null) {
					try { mInterlock.wait(); } 
					catch (InterruptedException e) {
					}
				}
			}

			// Holding this object's lock while handling the command means the handler runs under
			// the same monitor as the test control methods, so a control method and a command
			// never interleave.
			synchronized (this) {
				mCurrentLine = line;
				// Notify is issued before the command is handled, but the waiter cannot take the
				// line until this synchronized block exits, so the response is always written
				// before the waiter returns.
				notify(); // wake waitForCommandStartsWith, if that's running

				try { handleATCommand(line); }
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	// INTERFACE WITH THE DRIVER

	public void open(int priority) throws IOException {}
	
	public void close() {}

	public void destroy() {}

	/**
	 * Any value of zero or below is passed on as zero, which means no read timeout.
	 */
	public void setReadTimeout(int msec) {
		if (msec > 0) {
			mInStreamIn.setTimeout(msec);
		}
		else {
			// no timeout
			mInStreamIn.setTimeout(0);
		}
	}

	public InputStream getInputStream()
	{
		return mInStreamIn;
	}

	public OutputStream getOutputStream()
	{
		return mOutStreamOut;
	}




	// TEST SETTINGS

	public int getBlankCLCCCount() {return mBlankCLCCCount;}
	public void setShouldBlankCLCCAfterATA(boolean b) {mShouldBlankCLCCAfterATA = b;}
	public void setATAFailsCallDropped(boolean b) {mATAFailsCallDropped = b;}
	public void setNextATDResult(String s) {mNextATDResult = s;}

	// Compares a table entry with a search key: a SIMRecordResponse with an
	// Integer file ID, or a default response pair with a command string
	public int compare(Object entry, Object key)
	{
		if (entry instanceof SIMRecordResponse) {
			SIMRecordResponse recordResponse = (SIMRecordResponse) entry;
			int fileID = (Integer) key;
			// Subtraction is safe from overflow here because SIM file IDs are small positive ints.
			return recordResponse.fileID - fileID;
		}
		return ((String[]) entry)[0].compareTo((String) key);
	}


	// INTERNAL METHODS

	final static class CommandException extends Exception {}

	// Canned responses by command without the "AT" prefix; a "=*" entry
	// matches the command with any parameters.  Sorted in the constructor.
	private static final String[][] sDefaultResponses = {{"+CMGF=*", "OK\r"},
														 {"+CSQ", "+CSQ: 31,0\rOK\r"},
														 {"+CMEE=*", "OK\r"},
														 {"E0Q0V1S0=0", "OK\r"}, 
														 {"+CLIP=*", "OK\r"},
 														 {"+CLIR=*", "OK\r"},
														 {"+CCWA=*", "OK\r"},
														 {"+CSSN=*", "OK\r"},
 														 {"+CGURC=*", "OK\r"},
														 {"+VTD=*", "OK\r"},
 														 {"+XMICCFG=*", "OK\r"},
														 {"+CCFC=*", "OK\r"}, // call forwarding
 														 {"+SMSSCC=*", "OK\r"},
														 {"+CREG=*", "OK\r"},
														 {"+CGREG=*", "OK\r"},
														 {"%CGREG=*", "OK\r"},
														 {"+CGREG?", "+CGREG: 0,1\rOK\r" },
														 {"%CGREG?", "%CGREG: 1,5\rOK\r"},
 														 {"+CRSL=*", "OK\r"},
 														 {"+CMUT=*", "OK\r"},
														 {"+CLVL=*", "OK\r"},
 														 {"+XAUCFG=*", "OK\r"},
 														 {"+XAUQRY=*", " voxGain=7990\rOK\r"}, 
 														 {"+XSV?", "+SV: 04\rOK\r"},
														 {"+XSAUCFG", "OK\r"},
														 {"+CEER", "+CEER: 0,0,5,16,normal call clearing\rOK\r"},
														 {"+CGMR", "(6.020.4)\rOK\r"},
														 {"$CALRFCAP?", "$CALRFCAP: 00 0F 41 10 00 00 00 00 50 00 00 A5 05 00 C0 00\rOK\r"},
														 {"$CALONOPENG", "OK\r"},
													     {"$CALSV?", "$CALSV: 1\rOK\r"},
														 {"$CALOFF", "OK\r"},
														 {"+CPIN?", "+CPIN: READY\rOK\r"},
														 {"+CLCK=\"SC\",2", "+CLCK: 1\rOK\r"},
														 {"+CGSN", "012345678901234\rOK\r"},
														 {"+CIMI", "320170999999999\rOK\r"},
														 {"+SIMCH=*", "OK\r"},
														 {"+CPMS?", "+CPMS: \"SM\",0,35,\"SM\",0,35,\"SM\",0,35\rOK\r"},
														 {"+CPMS=?", "+CPMS: (\"SM\"),(\"SM\"),(\"SM\")\rOK\r"},
														 {"+CPMS=\"SM\",\"SM\",\"SM\"", "+CPMS: 0,35,0,35,0,35\rOK\r"},
														 {"+CPMS=\"SM\"", "+CPMS: 0,35,0,35,0,35\rOK\r"},
														 {"+SPEAKER=*", "OK\r"},
														 {"+CREG?", "+CREG: 2,5,\"010E\",\"62F5\"\rOK\r" },
														 {"+COPS=3,0", "OK\r"},
														 {"+COPS=3,1", "OK\r"},
														 {"+COPS=3,2", "OK\r"},
														 // +COPS: <n>[,<mode>[,<network ID>]]
														 {"+COPS?", "+COPS: 0,2,\"310170\"\rOK\r"},
														 {"+COPS=3,1;+COPS?;+COPS=3,0;+COPS?;+COPS=3,2;+COPS?",
														  "+COPS: 0,1,\"Cingular\"\r" +
														  "+COPS: 0,0,\"Cingular\"\r" +
														  "+COPS: 0,2,\"310170\"\rOK\r" },
														 {"+CSMS=?", "+CSMS: (0,128)\rOK\r" },
														 {"+CSMS=0", "+CSMS: 1,1,1\rOK\r" },
														 {"+CGATT=1", "OK\r"},
														 {"+CMGL=4", "OK\r"},
														 {"+CNMI=*", "OK\r"},
														 {"%CPI=*", "OK\r"},
														 {"+VTS=*", "OK\r"},
														 {"$VST=*", "OK\r"},
														 {"$DFIR=*", "OK\r"},
														 {"$UFIR=*", "OK\r"},
														 {"$SPKCFG=*", "OK\r"},
														 {"%CTZV=*", "OK\r"},
														 {"$LUPREJ=*", "OK\r"},
														 {"%CMGRS=*", "OK\r"},
														 {"%CPRSM=*", "OK\r"},
														 {"$PREAMP=*", "OK\r"},
														 {"%BAND?", "%BAND: 0,0\rOK\r"},
														 {"%CSTAT=1", "OK\r"},
	};

	// Canned responses to +CRSM SIM record commands, keyed by file ID
	// and sorted in the constructor.  The +CRSM handler adds the
	// "+CRSM: " lead-in and the "\rOK\r" trailer.
	private static final SIMRecordResponse[] sCRSMResponses =
	{
		new SIMRecordResponse(28474, 178, 250,
			"144,0,00001D4C6F3A040011F5220102011E",
			new String[]{"144,0,437573746F6D65722043617265FFFFFF07818100398799F7FFFFFFFFFFFF",
						 "144,0,566F696365204D61696CFFFFFFFFFFFF07918150367742F3FFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,3431312026204D6F7265FFFFFFFFFFFF038114F1FFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"}),
		new SIMRecordResponse(28475, 178, 15,
			"144,0,000001C26F3B040012F5550102011E",
			new String[]{"144,0,466F6FFFFFFFFFFFFFFFFFFFFFFFFFFF03FF2143FFFFFFFFFFFFFFFFFFFF",
						 "144,0,44616E676572FFFFFFFFFFFFFFFFFFFF06FF562098DDDDFFFFFFFFFFFFFF",
						 "144,0,41736466FFFFFFFFFFFFFFFFFFFFFFFF06FF2696511158FFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,426C616820426C6168FFFFFFFFFFFFFF06FF0850552121FFFFFFFFFFFFFF",
						 "144,0,54657374FFFFFFFFFFFFFFFFFFFFFFFF03FF2143FFFFFFFFFFFFFFFFFFFF",
						 "144,0,426C6F7274FFFFFFFFFFFFFFFFFFFFFF05FF78563412FFFFFFFFFFFFFFFF",
						 "144,0,4164667364FFFFFFFFFFFFFFFFFFFFFF04FF4444F4FFFFFFFFFFFFFFFFFF",
						 "144,0,41736466FFFFFFFFFFFFFFFFFFFFFFFF03FF8888FFFFFFFFFFFFFFFFFFFF",
						 "144,0,466F6F20426172FFFFFFFFFFFFFFFFFF05FF333333F3FFFFFFFFFFFFFFFF",
						 "144,0,47505253FFFFFFFFFFFFFFFFFFFFFFFF03FF9AB9FFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
						 "144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"}),
		new SIMRecordResponse(28489, 178, 0, "148,4", null),
		new SIMRecordResponse(28613, 178, 10,
			"144,0,0000012C6FC5040015F5550102011E",
			new String[]{"144,0,430880D456F32D4EB3CB450880D456F32D4EB3CBFFFFFFFFFFFFFFFFFFFF"}),
		new SIMRecordResponse(28614, 178, 50,
			"144,0,000002006FC6040015F55501020108",
			new String[]{"144,0,1300620000FFFE04",
						 "144,0,1300710001018F04",
						 "144,0,62F2100000FFFE04",
						 "144,0,32F4030000FFFE04",
						 "144,0,02F4610000FFFE04",
						 "144,0,32F2300000FFFE04",
						 "144,0,32F0100000FFFE04",
						 "144,0,12F6030000FFFE04",
						 "144,0,32F1200000FFFE04",
						 "144,0,12F9100000FFFE04",
						 "144,0,FFFFFFFFFFFFFFFF"}),
		// 12258 = 0x2FE2: ICCID
		new SIMRecordResponse(12258, 176, 1,
			"144,0,0000000A2FE204000FF55501020000",
			new String[]{"144,0,981062500020597261F0"}),
		new SIMRecordResponse(28478, 178, 0, "148,4", null),
		new SIMRecordResponse(28479, 178, 0, "148,4", null),
		new SIMRecordResponse(28439, 178, 1,
			"144,0,000000186F17040011F55501020118",
			new String[]{"144,0,566D627831FFFFFFFFFF07918150367742F3FFFFFFFFFFFF"}),
		new SIMRecordResponse(28480, 178, 1,
			"144,0,000000786F40040011F5550102011E",
			new String[]{"144,0,FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF06FF5620384537FFFFFFFFFFFFFF"}),
		new SIMRecordResponse(28436, 176, 1,
			"144,0,000000186F14040015F55501020000",
			new String[]{"144,0,542D4D6F62696C65FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"}),
		new SIMRecordResponse(28486, 178, 0, "148,4", null),
		new SIMRecordResponse(28435, 176, 1,
			"144,0,000000016F13040011F55501020000",
			new String[]{"144,0,05"}),
		new SIMRecordResponse(28433, 176, 1,
			"144,0,000000016F11040011F55501020000",
			new String[]{"144,0,55"}),
		new SIMRecordResponse(28472, 176, 1,
			"144,0,000000106F38040015F55501020000",
			new String[]{"144,0,FF3CFF0F00003C03330C0000F0030000"}),
		new SIMRecordResponse(28437, 176, 1,
			"144,0,000000186F15040015F55501020000",
			new String[]{"144,0,01F70207038704CF05D9067F077F08870987C0CDC238D500"}),
	};

 	private static final int kTimerValue = 5 * 1000;
	private static final int kTC_TriggerRing = 2;
	private static final int kTC_AfterOutgoingPickedUp = 3;
	private static final int kTC_MTRingStops = 4;
	private static final int kTC_AfterConnecting = 5;
	private static final int kTC_AfterAnswer = 6;
	private static final int kTC_USSD = 7;
	private static final int kWhat_DebugPhoneService = 10;

	static final class DriverCallInfo {

		public int index;
		private int mode; // voice
		public boolean isMT;
		public boolean isMpty;

		public int state;
		public static final int kActive = 0;
		public static final int kHeld = 1;
		public static final int kDialing = 2;
		public static final int kAlerting = 3;
		public static final int kIncoming = 4;
		public static final int kWaiting = 5;
		
		public String number;
		
		/**
		 * Builds a line such as "+CLCC: 1,1,0,0,0,\"18005551212\",129" followed by CR; the number
		 * and its type are left out when the number is null.
		 */
		public String toCLCCLine ()
		{
			final char kQuote = '\"';
			final char kComma = ',';
			
			StringBuilder buff = new StringBuilder();
			buff.append("+CLCC: ");

			// 1 - the line's index
			buff.append(index);
			buff.append(kComma);
			// 2 - direction (0 Mobile Originated (MO); 1 Mobile Terminated (MT))
			buff.append(isMT ? "1," : "0,");
			// 3 - the line's state
			buff.append(state);
			buff.append(kComma);
			// 4 - type of call (0 VOICE; 1 DATA; 2 FAX (TS 27.007)) 
			buff.append(mode);
			buff.append(kComma);

			// 5 - is this a multiparty call?
			buff.append(isMpty ? "1" : "0");

			if (number != null) {
				// 6 - the phone number
				buff.append(kComma);
				buff.append(kQuote);
				buff.append(number);
				buff.append(kQuote);

				// 7 - phone number type (as for <type> in +CPBW command)
				//     129 if local
				//     145 if international (has '+' prefix)
				buff.append(kComma);
				// Throws on an empty number string; handleATD rejects empty numbers, but the test
				// hooks do not check.
				if (number.charAt(0) == '+') buff.append(145);
				else buff.append(129);
			}

			// Add CR
			buff.append('\r');
			
			return buff.toString();
		}
	}

	static final class TimerContext
	{
		final int mType;
		Object mArg1;
		TimerContext(int type) {this.mType = type;}
		TimerContext(int type, Object arg1) {this.mType = type; this.mArg1 = arg1;}
	}

	final class MyListener extends Listener
	{
		MyListener(Dispatcher dispatcher) 
		{
			super(dispatcher); 
			Registrar.registerProvider("debug-phone", this, kWhat_DebugPhoneService, null, "debug-phone");
		}

		public boolean receiveEvent(Event event)
		{
			switch (event.type) {
				case -26: // timer
					synchronized (mInStreamOut) {
					synchronized (mDCIs) {
						TimerContext tc = (TimerContext)event.argument;
						switch (tc.mType) {
							case kTC_TriggerRing:
								startRinging((String)tc.mArg1);
								break;
								
							case kTC_AfterOutgoingPickedUp:
							case kTC_AfterAnswer:
							{
								DriverCallInfo endingDCI = (DriverCallInfo)tc.mArg1;
								break;
							}
								
							case kTC_MTRingStops:
							{
								// Drop the call if it is still ringing unanswered
								DriverCallInfo endingDCI = (DriverCallInfo)tc.mArg1;
								// The identity check makes the timer a no-op if the slot was freed
								// or reused after it was scheduled.
								if (endingDCI == mDCIs[endingDCI.index - 1] &&
									endingDCI.state == DriverCallInfo.kIncoming) {
									mDCIs[endingDCI.index - 1] = null;
									writeResponse("NO CARRIER\r");
								}
								break;
							}
								
							case kTC_AfterConnecting:
							{
								// The outgoing call gets picked up
								DriverCallInfo connectingDCI = (DriverCallInfo)tc.mArg1;
								// Connects the call only if its slot still holds this exact
								// object; a hang-up before the timer fires cancels it.
								if (connectingDCI == mDCIs[connectingDCI.index - 1]) {
									connectingDCI.state = DriverCallInfo.kActive;
									scheduleTimer(kTimerValue, kTC_AfterOutgoingPickedUp, null);
								}
								break;
							}
								
							case kTC_USSD:
							{
								String urc = (String)tc.mArg1;
								// Send URC
								writeResponse(urc);
								break;
							}
						}
					}
					}
					return true;
					
				case -34: // IPC message
					// Should only get messages we registered for
					if (event.what == kWhat_DebugPhoneService) {
						IPCMessage msg = ((IPCIncoming)event.argument).getMessage();
						
						String usbData = new String(msg.findByteArray("usb_data"));
						if (usbData.startsWith("hangup")) {
							int spaceIndex = usbData.indexOf(' ');
							if (spaceIndex > 0) {
								int line = StringUtils.toInt(usbData, spaceIndex + 1);
								if (line > 0) {	
									DEBUG.p("Hanging up line " + line);
									synchronized (mDCIs) {
										// The line number is 1-based and is not range-checked; a
										// value above 6 throws ArrayIndexOutOfBoundsException.
										mDCIs[line - 1] = null;
									}
									writeResponse("NO CARRIER\r");
								}
							}
						}
						else if (usbData.startsWith("ring")) {
							startRinging("18005551212");
						}
					}
					return true;
			}

			return super.receiveEvent(event);
		}
	}



	/**
	 * Must order the same way as compare(Object, Object) in the outer class for the binary search
	 * to work.
	 */
	static final class DefaultResponseSorter implements Comparator<String[]>
	{
		public int compare(String[] a, String[] b) {return a[0].compareTo(b[0]);}
	}

	static final class SIMRecordResponse
	{
		int fileID, type, size;
		String response;
		String[] records;

		SIMRecordResponse(int fileID, int type, int size, String response, String[] records)
		{
			this.fileID = fileID;
			this.type = type;
			this.size = size;
			this.response = response;
			this.records = records;
		}
	}

	static final class SIMRecordResponseSorter implements Comparator<SIMRecordResponse>
	{
		public int compare(SIMRecordResponse a, SIMRecordResponse b) {return a.fileID - b.fileID;}
	}




	private TEST_PipedInputStream mInStreamIn; // the driver reads responses from here
	private TEST_PipedOutputStream mOutStreamOut; // the driver writes commands here
	private TEST_PipedInputStream mOutStreamIn; // commands are read from here
	private TEST_PipedOutputStream mInStreamOut; // responses are written here
	private final MyListener mMyListener;
	private final DriverCallInfo[] mDCIs = new DriverCallInfo[6];
	private final List<String[]> mOverrideResponses = new ArrayList<String[]>();
	private boolean mShouldBlankCLCCAfterATA = false;
	private boolean mATAFailsCallDropped = false;
	private String mNextATDResult;
	private int mBlankCLCCCount;
	private final Object mInterlock;
	private boolean mWaitForInterlock = false;
	private String mCurrentLine;
	private boolean mCharacterSetHex;
	private Timer mCUSDTimer;

	private void handleATCommand(String line) throws IOException
	{
		// Commands are matched in uppercase
		line = line.toUpperCase();
		
		if (!line.startsWith("AT")) writeResponse("ERROR\r");
		else {
			// Holding the response stream's lock across the whole command keeps a multi-line
			// response together against timer-driven writes from the listener thread, which also
			// go through writeResponse.
			synchronized (mInStreamOut) {
				// Overrides are checked before any built-in handling, so a pushed response
				// replaces even ATA, ATD or +CLCC.
				if (!processOverride(line)) {
					if (line.equals("ATA")) handleAnswer();
					else if (line.equals("ATH")) handleHangup();
					else if (line.equals("AT+CLCC")) handleCLCC();
					else if (line.startsWith("AT+CHLD")) handleCHLD(line);
					else if (line.startsWith("ATD")) handleATD(line);
					else if (line.equals("AT")) {
						writeResponse("OK\r");
					}
					else if (line.startsWith("AT+CUSD")) {
						handleCUSD(line);
					}
					else if (line.startsWith("AT+CSCS")) {
						handleCSCS(line);
					}
					else if (line.startsWith("AT+CRSM")) {
						handleCRSM(line);
					}
					else if (line.startsWith("AT%FREEZE_UNTIL_CANCEL")) {
						// nonstandard command to wedge the driver until
						// an empty line arrives
						DEBUG.p("TEST_ATInterface: waiting until cancel...");
						while (!StringUtils.isEmpty(readLine())) {
							// nothing
						}
						writeResponse("OK\r");
					} else {
						// Look the command up in the default responses,
						// without its "AT" prefix
						int response;
						line = line.substring(2);
						// The default table is sorted by command in the constructor, and this
						// comparator's string branch matches that order, so binary search over the
						// table is valid.
						response = Arrays.binarySearch(sDefaultResponses, line, this);
						if (response >= 0) {
							mInStreamOut.write(sDefaultResponses[response][1].getBytes());
							mInStreamOut.flush();
							return;
						}
						// Then try the "any parameters" form
						int equalsIndex = line.indexOf('=');
						if (equalsIndex >= 0) {
							// Falls back to the "=*" wildcard form; for example "+CMGF=1" is
							// retried as "+CMGF=*".
							response = Arrays.binarySearch(sDefaultResponses, line.substring(0, equalsIndex) + "=*", this);
							// This test is stricter than the exact lookup above: a wildcard entry
							// that sorts to index 0 would not match.
							if (response > 0) {
								mInStreamOut.write(sDefaultResponses[response][1].getBytes());
								mInStreamOut.flush();
								return;
							}
						}
						writeResponse("+CME ERROR: unsupported AT command\r");
					}
				}
			}
		}
	}

	private boolean processOverride(String in) throws IOException
	{
		boolean ret = false;

		// Searches from the newest entry, so the most recently pushed response for a command wins
		// and older ones reappear once it is popped.
		for (int i = mOverrideResponses.size() - 1; i >= 0; i--) {
			String[] pair = mOverrideResponses.get(i);
			if (pair[0].equals(in)) {
				mInStreamOut.write(pair[1].getBytes());
				mInStreamOut.flush();
				ret = true;
				break;
			}
		}

		return ret;
	}

	private void handleAnswer()
{
		int i;
		
		// First see if we're set to fail the answer
		synchronized (mDCIs) {
			if (mATAFailsCallDropped) {
				// Drop the ringing call and say ERROR
				for (i = 0; i < mDCIs.length; i++) {
					if (mDCIs[i] != null && mDCIs[i].state == DriverCallInfo.kIncoming) {
						mDCIs[i] = null;
						break;
					}
				}
				
				writeResponse("ERROR\r");
			}
			else {
				// Find the ringing line
				for (i = 0; i < mDCIs.length; i++) {
					if (mDCIs[i] != null && mDCIs[i].state == DriverCallInfo.kIncoming) {
						mDCIs[i].state = DriverCallInfo.kActive;
						break;
					}
				}
				
				// No such
				if (i == mDCIs.length) {
					writeResponse("+CME ERROR: no calls ringing\r");
				}
				else {
					writeResponse("OK\r");
					
					// The AfterAnswer timer only reads its argument when it fires, so this
					// schedule has no visible effect.
					scheduleTimer(10000, kTC_AfterAnswer, mDCIs[i]);

					// If we're set to blank the next CLCCs, do that
					if (mShouldBlankCLCCAfterATA) mBlankCLCCCount = 2;
				}
			}
		}
	}

	private void handleHangup()
{
		int i;

		// End the first call found
		synchronized (mDCIs) {
			for (i = 0; i < mDCIs.length; i++) {
				if (mDCIs[i] != null) {
					mDCIs[i] = null;
					break;
				}
			}
		}
		writeResponse("OK\r");
	}

	private void handleCLCC() throws IOException
{
		synchronized (mDCIs) {
			// After an answer with blanking enabled, the next two +CLCC polls return only OK, as
			// if no calls existed.
			if (mBlankCLCCCount > 0) {
				DEBUG.p("handleCLCC: deliberate blank");
				mBlankCLCCCount--;
			}
			else {
				for (DriverCallInfo dci : mDCIs) {
					if (dci != null) {
						mInStreamOut.write(dci.toCLCCLine().getBytes());
						mInStreamOut.flush();
					}
				}
			}
		}
		writeResponse("OK\r");
	}

	private void handleCSCS(String line)
	{
		if (line.startsWith("AT+CSCS=\"HEX\"")) {
			mCharacterSetHex = true;
		}
		writeResponse("OK\r");
	}

	private void handleCUSD(String line)
	{
		// Make sure the command is well-formed
		if (!line.startsWith("AT+CUSD=")) {
			writeResponse("ERROR\r");
			return;
		}

		// Now parse it
		List<?> parsed;
		// With the hex character set the USSD string is parsed as hex; otherwise as a plain
		// string.
		if (mCharacterSetHex)
			parsed = ATDriver.parseResponseLine("ih", ": " + line.substring(8));
		else parsed = ATDriver.parseResponseLine("is", ": " + line.substring(8));

		if (parsed.size() == 1) {
			// Command form will be: AT+CUSD=<status>
			int status = ((Integer)parsed.get(0)).intValue();
			if (status == 1) {
				writeResponse("OK\r");
			}
			else if (status == 2) {
				// Cancel any pending response
				if (mCUSDTimer != null) {
					mCUSDTimer.stop();
					mCUSDTimer = null;
				}
				writeResponse("OK\r");
			}
			else {
				writeResponse("ERROR\r");
			}
		}
		else if (parsed.size() == 2) {
			// Command form will be AT+CUSD=<status>,"<USSDString>",<dcs>
			int status = ((Integer)parsed.get(0)).intValue();
			String strIn = (String)parsed.get(1);
			if (status == 1) {
				// Response if *#200# is found is "ERROR"
				if (strIn.equals("*#200#")) {
					writeResponse("ERROR\r");
				}
				else if (strIn.equals("*#101#")) {
					writeResponse("OK\r");
					String out = "further action required";
					if (mCharacterSetHex) out = GSMStrings.toGSM0707HexString(out);
					// schedule the response
					mCUSDTimer = new Timer(5000, false, mMyListener,
										   new TimerContext(kTC_USSD, "+CUSD: " + 1 + ",\"" + out + '\"' + '\r'));
					mCUSDTimer.start();
				}
				else {
					writeResponse("OK\r");
					String out = "\"07700900001\",TS11,\"07700900002\",TS62";
					if (mCharacterSetHex) out = GSMStrings.toGSM0707HexString(out);
					// schedule the response
					mCUSDTimer = new Timer(5000, false, mMyListener,
										   new TimerContext(kTC_USSD, "+CUSD: " + 0 + ",\"" +
															out +
															"\"," + 15 + '\r'));
					mCUSDTimer.start();
				}
			}
			else {
				writeResponse("ERROR\r");
			}
		}
		else {
			writeResponse("ERROR\r");
		}
	}

	private void handleCHLD(String line)
{
		// Use parseCommandLine to pull out the first param
		List<?> dataList = parseCommandLine("s", line);
		
		int command, index = -1;

		try {
			
			String strCommand = (String)dataList.get(0);

			// Parse out the command and lineIndex, if any
			command = Integer.parseInt(String.valueOf(strCommand.charAt(0)));
			// The digits are 1-based ("12" means call 2), so they are converted to an array index;
			// only a single digit after the command is read.
			if (strCommand.length() > 1) index = Integer.parseInt(String.valueOf(strCommand.charAt(1))) - 1;
		}
		catch (Throwable t) {
			t.printStackTrace();
			writeResponse("ERROR\r");
			return;
		}

		try {
			synchronized (mDCIs) {
				switch (command) {
					case 0:
						refuseIncomingCall(); break;
					case 1:
						// An index is given only when the command has a second digit; without one
						// the active calls are replaced by the held or waiting ones.
						if (index >= 0) hangup(index);
						else hangupActivePickupHeld(); break;
					case 2:
						if (index >= 0) holdAllExcept(index);
						else holdActivePickupHeld(); break;
					case 3:
						addHeldToConference(); break;
					default:
						throw new CommandException();
				}
			}
			writeResponse("OK\r");
		}
		catch (CommandException e) {
			writeResponse("ERROR\r");
		}
	}

	private void refuseIncomingCall() throws CommandException
	{
		synchronized (mDCIs) {
			// Find a call in the "incoming" state
			int i;
			for (i = 0; i < mDCIs.length; i++) {
				if (mDCIs[i] != null && mDCIs[i].state == DriverCallInfo.kIncoming) {
					mDCIs[i] = null;
					break;
				}
			}

			// Had to find one
			if (i == mDCIs.length) throw new CommandException();
		}
	}


	private void hangup(int index) throws CommandException
{
		synchronized (mDCIs) {
			if (index < 0) {
				for (int i = 0; i < mDCIs.length; i++) {
					if (mDCIs[i] != null) {
						mDCIs[i] = null;
						break;
					}
				}
			}
			else {
				if (index >= mDCIs.length || mDCIs[index] == null) {
					// No such call
					throw new CommandException();
				}
				else {
					// If we're hanging up an MPTY participant, see whether the conference ends
					if (mDCIs[index].isMpty) {
						// The slot must be cleared before checkEndMpty, so that the count excludes
						// the call being dropped.
						mDCIs[index] = null;
						checkEndMpty();
					}
					mDCIs[index] = null;
				}
			}
		}
	}

	private void hangupActivePickupHeld()
{
		synchronized (mDCIs) {
			boolean didWaiting = false;
			
			// Get rid of all active calls
			for (int i = 0; i < mDCIs.length; i++) {
				if (mDCIs[i] != null) {
					if (mDCIs[i].state == DriverCallInfo.kActive) {
						mDCIs[i] = null;
					}
					else {
						// Pick up any calls that were incoming or waiting
						if (mDCIs[i].state == DriverCallInfo.kIncoming ||
							mDCIs[i].state == DriverCallInfo.kWaiting) {
							didWaiting = true;
							mDCIs[i].state = DriverCallInfo.kActive;
						}
					}
				}
			}
			
			// If we didn't accept an incoming, pick up anything on hold
			if (!didWaiting) {
				for (DriverCallInfo dci : mDCIs) {
					if (dci != null && dci.state == DriverCallInfo.kHeld) {
						dci.state = DriverCallInfo.kActive;
					}
				}
			}
		}
	}

	private void holdActivePickupHeld()
{
		synchronized (mDCIs) {
			// Scan for incoming calls
			boolean haveIncoming = false;
			for (DriverCallInfo dci : mDCIs) {
				if (dci != null && dci.state == DriverCallInfo.kIncoming)
					haveIncoming = true;
			}

			// Pick up the incoming calls if there are any, otherwise the
			// held ones, and put the previously active calls on hold
			for (DriverCallInfo dci : mDCIs) {
				if (haveIncoming && dci != null && dci.state == DriverCallInfo.kIncoming)
					dci.state = DriverCallInfo.kActive;
				else if (!haveIncoming && dci != null && dci.state == DriverCallInfo.kHeld)
					dci.state = DriverCallInfo.kActive;
				else if (dci != null && dci.state == DriverCallInfo.kActive)
					dci.state = DriverCallInfo.kHeld;
			}
		}
	}


	private void holdAllExcept(int index) throws CommandException
{
		synchronized (mDCIs) {
			// Bogus index:
			if (index < 0 || index >= mDCIs.length || mDCIs[index] == null) 
				throw new CommandException();
			
			// Hold all calls
			for (DriverCallInfo dci : mDCIs) {
				if (dci != null) {
					dci.state = DriverCallInfo.kHeld;
				}
			}

			// Activate the designated call, taking it out of any conference
			mDCIs[index].state = DriverCallInfo.kActive;
			mDCIs[index].isMpty = false;
			checkEndMpty();
		}
	}

	private void addHeldToConference()
{
		synchronized (mDCIs) {
			for (DriverCallInfo dci : mDCIs) {
				if (dci != null && dci.state == DriverCallInfo.kHeld) {
					dci.state = DriverCallInfo.kActive;
					dci.isMpty = true;
				}
				else if (dci != null && dci.state == DriverCallInfo.kActive) {
					dci.isMpty = true;
				}
			}
		}
	}
	
	private void checkEndMpty()
{
		synchronized (mDCIs) {
			// If the conference is reduced to one member, it ends
			int count = 0;
			// Counting stops at 2, which is all that is needed to tell a one-member conference
			// apart.
			for (int i = 0; i < mDCIs.length && count < 2; i++) {
				if (mDCIs[i] != null && mDCIs[i].isMpty) {
					count++;
				}
			}
			if (count == 1) {
				for (DriverCallInfo dci : mDCIs) {
					if (dci != null) dci.isMpty = false;
				}
			}
		}
	}

	private void handleATD(String line)
{
		// A preset result is used once, in place of dialing, and is then cleared.
		if (mNextATDResult != null) {
			writeResponse(mNextATDResult);
			mNextATDResult = null;
			return;
		}

		// The number must be terminated by a semicolon
		int semicolonIndex = line.indexOf(';');
		if (semicolonIndex < 0) {
			writeResponse("ERROR\r");
		}
		else {
			// The digits sit between "ATD" and the first semicolon; for example "ATD5551212;"
			// yields "5551212".
			String number = line.substring(3, semicolonIndex);
			if (number.length() == 0) {
				writeResponse("ERROR\r");
				return;
			}

			synchronized (mDCIs) {
				// Put all existing calls on hold
				for (DriverCallInfo dci : mDCIs) {
					if (dci != null) {
						dci.state = DriverCallInfo.kHeld;
					}
				}
				
				// Get a new DCI
				int i;
				for (i = 0; i < mDCIs.length && mDCIs[i] != null; i++) {}
				if (i == mDCIs.length) {
					writeResponse("+CME ERROR: no more lines\r");
					return;
				}
				
				// Start an outgoing call...
				mDCIs[i] = new DriverCallInfo();
				mDCIs[i].index = i + 1;
				mDCIs[i].isMT = false;
				mDCIs[i].state = DriverCallInfo.kDialing;
				mDCIs[i].number = number;

				// After 5s we connect it
				scheduleTimer(kTimerValue, kTC_AfterConnecting, mDCIs[i]);
			}
			writeResponse("OK\r");
		}
	}



	private void writeResponse(String out)
	{
		synchronized (mInStreamOut) {
			try {
				mInStreamOut.write(out.getBytes());
				mInStreamOut.flush();
			}
			catch (IOException e) {
				DEBUG.p("TEST_ATInterface: IO exception in mInStreamOut.write");
				e.printStackTrace();
			}
		}
	}

	// Reads one command line written by the driver
	private String readLine()
	{
		byte[] b = new byte[1];
		StringBuilder line = new StringBuilder();
		while (true) {// read from the queue until a \r / \n / ctrl-Z
			int ret = 0;
			try {
				ret = mOutStreamIn.read(b);
			}
			catch (IOException e) {
				// Keep trying
				DEBUG.p("TEST_ATInterface.readLine: IO exception; continuing");
				e.printStackTrace();
			}
			catch (NullPointerException e) {
				DEBUG.p("TEST_ATInterface.readLine: NullPointerException");
				e.printStackTrace();
				return null;
			}
			// A zero-byte read, or end of stream, loops again instead of returning.
			if (ret != 1) continue; // still nothing to do, empty read
			switch (b[0]) {
				// Any CR, LF or Ctrl-Z ends the line, so "AT\r\n" gives "AT" followed by an empty
				// line.
				case '\r': case '\n': case 0x1A:
					return line.toString();
				default:
					line.append((char)b[0]);
					break;
			}
		}
	}

	private static List<Object> parseCommandLine(String parseFormat, String lineToParse)
	{
		List <Object>dataList = new ArrayList<Object>();
		int ftStart = 0;
		int fmtLength = parseFormat.length();
		int commaIndex;
		int templ = lineToParse.length();
		// Find the start of the parameters
		if ((commaIndex = lineToParse.indexOf('=')) < 0) return null;
		for (ftStart = commaIndex + 1;
		ftStart < templ && lineToParse.charAt(ftStart) == ' ';
		ftStart++);
		// Scan across processing the parsing requirements one at a time.
		for (int i = 0; i < fmtLength; i++) {
			// First skip past the next comma and chew spaces.
			// Skip the first comma since we've already skipped to the beginning of the first param
			boolean sawComma = false;
			if (i != 0) {
				// Moves past the next comma and the spaces after it; any other characters before
				// the comma are skipped too.
				while (ftStart < templ && (!sawComma || lineToParse.charAt(ftStart) == ' ')) {
					sawComma = sawComma || lineToParse.charAt(ftStart) == ',';
					ftStart++;
				}
			}
			else {
				sawComma = true;
			}
			// At the end of the line a string param after a comma is empty
			if (ftStart >= templ) {
				if (sawComma && (parseFormat.charAt(i) == 's')) {
					dataList.add("");
					return dataList;
				}
				else {	
					return dataList;
				}
			}
			switch (parseFormat.charAt(i)) {
				case 'i':
					{
					int[] values = StringUtils.toIntNextIndex(lineToParse, ftStart);
					int value = values[0];
					if ( ftStart == values[1]) {
						return dataList;
					}
					else {
						ftStart = values[1];
						dataList.add(Integer.valueOf(value));
					}
					break;
					}
					
				// A range "(low-high)", returned as an int[2]
				case 'r':
					if (lineToParse.charAt(ftStart) == '(') ++ftStart;
					else return dataList;
					if (ftStart >= templ) return dataList;
					int ind[] = StringUtils.toIntNextIndex(lineToParse, ftStart);
					int lowRange = ind[0];
					if (ftStart == ind[1]) return dataList;

					ftStart = ind[1];
					if (ftStart >= templ) return dataList;
					if (lineToParse.charAt(ftStart) != '-') return dataList;
					++ftStart;
					if (ftStart >= templ) return dataList;

					ind = StringUtils.toIntNextIndex(lineToParse, ftStart);
					int highRange = ind[0];
					if (ftStart == ind[1]) return dataList;

					ftStart = ind[1];
					if (ftStart >= templ) return dataList;

					if (lineToParse.charAt(ftStart) != ')') return dataList;

					int[] range = new int[2];
					range[0] = lowRange;
					range[1] = highRange;
					dataList.add(range);
					break;

				case 's':
					// Quoted string?
					if (lineToParse.charAt(ftStart) == '"') {
						int quoteEnd;

						for (quoteEnd = ++ftStart; quoteEnd < templ && lineToParse.charAt(quoteEnd) != '"'; quoteEnd++);

						// If we didn't terminate then it's illegal syntax.
						if (quoteEnd == templ) return dataList;
						else if (quoteEnd > ftStart) dataList.add(lineToParse.substring(ftStart, quoteEnd));
						else if (quoteEnd == ftStart) dataList.add("");

						// Skip the closing quote
						ftStart = quoteEnd + 1;
					}
					// Unquoted: take everything up to the next comma
					else {
						int commaEnd;
						for (commaEnd = ftStart; commaEnd < templ && lineToParse.charAt(commaEnd) != ','; commaEnd++);
						if (commaEnd > ftStart) {
							dataList.add(lineToParse.substring(ftStart, commaEnd));
						}
						// A zero-length string - the comma came immediately.
						else dataList.add("");

						ftStart = commaEnd;
					}
					break;
			}
		}
		return dataList;
	}

	private void startRinging(String number)
{
		synchronized (mInStreamOut) {
		synchronized (mDCIs) {
			// Find an empty call index/line or tell them we can't help out
			int i;
			for (i = 0; i < mDCIs.length && mDCIs[i] != null; i++) {}
			if (i == mDCIs.length) {
				DEBUG.p("SimPhone: TriggerRing, but no more slots");
				return;
			}
			mDCIs[i] = new DriverCallInfo();
			mDCIs[i].index = i + 1;
			mDCIs[i].state = DriverCallInfo.kIncoming;
			mDCIs[i].isMT = true;
			mDCIs[i].number = number;

			writeResponse("RING\r");
			// After 10s we're no longer ringing
			scheduleTimer(10000, kTC_MTRingStops, mDCIs[i]);
		}
		}
	}

	private void scheduleTimer(int delay, int type, Object parm) {
		TimerContext timer = new TimerContext(type);
		timer.mArg1 = parm;
		new Timer(delay, false, mMyListener, timer).start();
	}
	
	private void handleCRSM(String line)
{
		try {
			int i, value;
			// Parameters follow the equal sign: command, file ID, P1, P2, P3
			i = line.indexOf('=') + 1;
			int commaIndex = line.indexOf(',');
			value = Integer.parseInt(line.substring(i, commaIndex));
			int command = value;
			
			i = commaIndex + 1;
			commaIndex = line.indexOf(',', i);
			value = Integer.parseInt(line.substring(i, commaIndex));
			int fileID = value;
			
			// P1 is the record number
			i = commaIndex + 1;
			commaIndex = line.indexOf(',', i);
			value = Integer.parseInt(line.substring(i, commaIndex));
			int record = value;

			i = commaIndex + 1;
			commaIndex = line.indexOf(',', i);
			int p2 = Integer.parseInt(line.substring(i, commaIndex));
			
			// P3 is the length; an update operation would have data after it
			i = commaIndex + 1;
			commaIndex = line.indexOf(',', i);
			int p3;
			// With a fifth comma (an update carrying data), P3 stays -1, so any read that follows
			// only logs the length mismatch.
			if (commaIndex == -1) {
				value = Integer.parseInt(line.substring(i));
				p3 = value;
			}
			else {
				DEBUG.p("TODO: TEST_SimATInterfaceImpl.handleCRSM() doesn't handle UPDATE commands yet...");
				p3 = -1;
			}

			// The file ID is autoboxed to an Integer, which is the key form the comparator expects
			// for SIM records.
			int response = Arrays.binarySearch(sCRSMResponses, fileID, this);
			boolean haveResponse = (response >= 0);
			if (!haveResponse) {
				// Unknown files report status 148,4 and OK rather than an error, just as the
				// table's own 148,4 entries do.
				DEBUG.p("TEST_SimATInterfaceImpl: unknown SIM record " + record);
				writeResponse("+CRSM: 148,4" + "\r" + "OK\r");
				return;
			}
			SIMRecordResponse recordResponse = sCRSMResponses[response];

			switch (command) {
				case 192: // GET RESPONSE
					writeResponse("+CRSM: " + recordResponse.response + "\r" + "OK\r");
					break;
				case 176: // READ BINARY
				case 178: // READ RECORD
				{
					if (command != recordResponse.type) {
						DEBUG.p("TEST_SimATInterfaceImpl: expected " + recordResponse.type +
								", got " + command);
						writeResponse("ERROR\r");
						return;
					}

					if (record < 1 || record > recordResponse.size) {
						DEBUG.p("TEST_SimATInterfaceImpl: tried to read record " + record +
								" when size is " + recordResponse.size);
						writeResponse("ERROR\r");
						return;
					}

					// P2 must be 4 (absolute mode)
					if (p2 != 4) {
						DEBUG.p("TEST_SimATInterfaceImpl: unexpected P2 value " + p2);
						writeResponse("ERROR\r");
						return;
					}

					int whichRecord = record - 1;
					// A record past the end of the listed records but within the declared size
					// returns the last listed record; for example record 9 of size 250 for file
					// 28474 returns entry 8.
					if (whichRecord >= recordResponse.records.length) whichRecord = recordResponse.records.length - 1;
					String prerecord = recordResponse.records[whichRecord];
					// The record is "144,0," followed by two hex chars per byte
					if (p3 * 2 + 6 != prerecord.length()) {
						DEBUG.p("TEST_SimATInterfaceImpl: requested length " + p3 +
								", actual length " + (prerecord.length() - 6) / 2);
					}
					writeResponse("+CRSM: " + prerecord + "\r" + "OK\r");
					break;
				}
				default:
					DEBUG.p("TEST_SimATInterfaceImpl: unsupported SIM command " + command);
					writeResponse("ERROR\r");
					break;
			}
		}
		catch (NumberFormatException nfe) {
			writeResponse("ERROR\r");
		}
		catch (StringIndexOutOfBoundsException e) {
			writeResponse("ERROR\r");
		}
	}
}
