/*
 * Simulates a modem's AT command interface in-process for tests. The client writes commands into
 * the stream from getOutputStream. A reader thread started by the constructor splits that stream
 * into lines and answers each one, checking test overrides first, then call-control handlers, then
 * a sorted table of canned replies, and writes the replies into the pipe read through
 * getInputStream. A six-slot call table drives AT+CLCC output and is shared by the reader thread,
 * the timer listener thread and the test methods, while timers simulate calls connecting, ringing
 * out and delayed USSD replies. Test methods such as makeOneActiveCall change the table, emit an
 * unsolicited result and then block in waitForCommandStartsWith until the client issues the
 * matching command.
 */
package danger.system.phone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.TEST_PipedInputStream;
import danger.internal.TEST_PipedOutputStream;
import danger.io.ATInterfaceImpl;
import danger.util.Arrays;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public final class TEST_ATInterface
	implements Runnable, Comparator, ATInterfaceImpl
{
	/**
	 * Canned replies keyed by the command text without its leading AT; the constructor sorts the
	 * rows by key so handleATCommand can binary-search them. A key ending in "=*" serves any
	 * "name=value" form that has no exact row, and each reply carries its own CR-terminated lines
	 * ending in OK.
	 */
	private static final String[][] sDefaultResponses = {
		{ "+CMGF=*", "OK\r" },
		{ "+CSQ", "+CSQ: 31,0\rOK\r" },
		{ "+CMEE=*", "OK\r" },
		{ "E0Q0V1S0=0", "OK\r" },
		{ "+CLIP=*", "OK\r" },
		{ "+CLIR=*", "OK\r" },
		{ "+CCWA=*", "OK\r" },
		{ "+CSSN=*", "OK\r" },
		{ "+CGURC=*", "OK\r" },
		{ "+VTD=*", "OK\r" },
		{ "+XMICCFG=*", "OK\r" },
		{ "+CCFC=*", "OK\r" },
		{ "+SMSSCC=*", "OK\r" },
		{ "+CREG=*", "OK\r" },
		{ "+CGREG=*", "OK\r" },
		{ "%CGREG=*", "OK\r" },
		{ "+CGREG?", "+CGREG: 0,1\rOK\r" },
		{ "%CGREG?", "%CGREG: 1,5\rOK\r" },
		{ "+CRSL=*", "OK\r" },
		{ "+CMUT=*", "OK\r" },
		{ "+CLVL=*", "OK\r" },
		{ "+XAUCFG=*", "OK\r" },
		{ "+XAUQRY=*", " voxGain=7990\rOK\r" },
		{ "+XSV?", "+SV: 04\rOK\r" },
		{ "+XSAUCFG", "OK\r" },
		{ "+CEER", "+CEER: No cause was given\rOK\r" },
		{ "+CGMR", "(5.400.99)\rOK\r" },
		{ "$CALRFCAP?", "$CALRFCAP: 00 0F 41 10 00 00 00 00 "
				+ "50 00 00 A5 05 00 C0 00\rOK\r" },
		{ "$CALONOPENG", "OK\r" },
		{ "$CALSV?", "$CALSV: 1\rOK\r" },
		{ "$CALOFF", "OK\r" },
		{ "+CPIN?", "+CPIN: READY\rOK\r" },
		{ "+CLCK=\"SC\",2", "+CLCK: 1\rOK\r" },
		{ "+CGSN", "012345678901234\rOK\r" },
		{ "+CIMI", "320170999999999\rOK\r" },
		{ "+SIMCH=*", "OK\r" },
		{ "+CPMS?", "+CPMS: \"SM\",0,35,\"SM\",0,35,\"SM\",0,35\rOK\r" },
		{ "+CPMS=?", "+CPMS: (\"SM\"),(\"SM\"),(\"SM\")\rOK\r" },
		{ "+CPMS=\"SM\",\"SM\",\"SM\"", "+CPMS: 0,35,0,35,0,35\rOK\r"},
		{ "+SPEAKER=*", "OK\r" },
		{ "+CREG?", "+CREG: 2,5,\"010E\",\"62F5\"\rOK\r" },
		{ "+COPS=3,0", "OK\r" },
		{ "+COPS=3,1", "OK\r" },
	 	{ "+COPS=3,2", "OK\r" },
	      	{ "+COPS?", "+COPS: 0,2,\"310170\"\rOK\r" },
		{ "+COPS=3,1;+COPS?;+COPS=3,0;+COPS?;+COPS=3,2;+COPS?",
		  "+COPS: 0,1,\"Cingulr\"\r"
		  + "+COPS: 0,0,\"Cingular Wireless\"\r"
		  + "+COPS: 0,2,\"310170\"\rOK\r" },
		{ "+CSMS=?", "+CSMS: (0,128)\rOK\r" },
		{ "+CSMS=0", "+CSMS: 1,1,1\rOK\r" },
		{ "+CGATT=1", "OK\r" },
		{ "+CMGL=4", "OK\r" },
		{ "+CNMI=*", "OK\r" },
		{ "%CPI=*", "OK\r" },
		{ "+VTS=*", "OK\r" },
		{ "$VST=*", "OK\r" },
		{ "$DFIR=*", "OK\r" },
		{ "$UFIR=*", "OK\r" },
	 	{ "$SPKCFG=*", "OK\r" }
	};

	/**
	 * Test-supplied {command, reply} pairs consulted before any built-in handling; the command is
	 * stored upper-cased to match the upper-cased input, and a later push for the same command
	 * shadows earlier ones because processOverride scans from the end.
	 */
	private Vector mOverrideResponses;
	/**
	 * When set, a successful ATA arms mBlankCLCCCount so the next two AT+CLCC replies list no
	 * calls.
	 */
	public boolean mShouldBlankCLCCAfterATA;
	/**
	 * When set, ATA removes the first ringing call and replies ERROR instead of answering.
	 */
	public boolean mATAFailsCallDropped;
	/**
	 * One-shot reply for the next ATD; handleATD sends it verbatim, clears it and creates no call.
	 */
	public String mNextATDResult;
	/**
	 * Number of upcoming AT+CLCC replies that carry only OK; handleCLCC decrements it once per
	 * reply.
	 */
	public int mBlankCLCCCount;
	/**
	 * Call table guarded by its own monitor; slot i holds the call reported as CLCC index i+1, and
	 * null marks a free slot.
	 */
	private DriverCallInfo[] mDCIs;
	/**
	 * Timer for the pending delayed +CUSD reply; AT+CUSD=2 stops and clears it.
	 */
	private Timer mCUSDTimer;
	/**
	 * Set once AT+CSCS="HEX" is seen and makes CUSD parsing and replies use hex-encoded strings;
	 * nothing in this class clears it again.
	 */
	private boolean mCharacterSetHex;
	/**
	 * Receives timer events and debug IPC messages on the dispatcher thread started by the
	 * constructor.
	 */
	private final MyListener mMyListener;
	private TEST_PipedInputStream mInStreamIn;	// Stuff written to
		// mInStreamOut appears in mInStreamIn after ring buffering
		// and all that.  We pass mInStreamIn to whomever to open us.
	private TEST_PipedInputStream mOutStreamIn;
		// mOutStreamOut appears in mOutStreamIn after ring buffering
		// and all that.  We read it through mOutStreamIn.
	private TEST_PipedOutputStream mInStreamOut;
		// For writing into mInStreamIn.
	private TEST_PipedOutputStream mOutStreamOut;
		// Whomever opens us writes his output to this.
	public static TEST_ATInterface sMe;

	// Hacks for debugging!!!
	static private final int kWhat_DebugPhoneService = 10;

	/**
	 * Line handed from the reader thread to waitForCommandStartsWith; the waiter sets it back to
	 * null once it has taken the line.
	 */
	private String mCurrentLine;
	/**
	 * True while a test is inside waitForCommandStartsWith; only then does run hold back a new
	 * line until the previous one has been consumed.
	 */
	private boolean mWaitForInterlock;
	private final Object mInterlock;		// used for sync
	private static final int kTimerValue = 5 * 1000;	// 5 seconds
	/**
	 * Timer context types dispatched by MyListener.receiveEvent; kTC_AfterOutgoingPickedUp and
	 * kTC_AfterAnswer are accepted there but change nothing.
	 */
	private static final int kTC_TriggerRing = 2;
	private static final int kTC_AfterOutgoingPickedUp = 3;
	private static final int kTC_MTRingStops = 4;
	private static final int kTC_AfterConnecting = 5;
	private static final int kTC_AfterAnswer = 6;
	private static final int kTC_USSD = 7;

    /**
     * Both command and reply are upper-cased, so a reply that must keep lower case needs
     * pushResponseForCommandDontUpperCaseResponse. The command must be the full line including AT,
     * e.g. "AT+CEER".
     */
    public final void
    pushResponseForCommand(String commandName, String returnValue)
    {
	String[] override = new String[2];

	override[0] = commandName.toUpperCase();
	override[1] = returnValue.toUpperCase();
	mOverrideResponses.addElement(override);
    }

    /**
     * Same as pushResponseForCommand, but the reply keeps its case.
     */
    public final void
    pushResponseForCommandDontUpperCaseResponse(
    	String commandName, String returnValue)
    {
	String[] override = new String[2];

	override[0] = commandName.toUpperCase();
	override[1] = returnValue;
	mOverrideResponses.addElement(override);
    }

    /**
     * Removes every override whose command matches, not just the newest; scanning backwards keeps
     * the remaining indexes valid while elements are removed.
     */
    public final void
    popResponseForCommand(String commandName)
    {
	commandName = commandName.toUpperCase();

	for (int ii = mOverrideResponses.size() - 1; ii >= 0; ii--) {
	    String[]	override;

	    override = (String[]) mOverrideResponses.elementAt(ii);
	    if (override[0].equals(commandName)) {
		mOverrideResponses.removeElementAt(ii);
	    }
	}
    }

    /**
     * Blocks until the reader thread delivers a line starting with expectedPrefix and returns it,
     * discarding earlier non-matching lines. It returns null if no line arrives within
     * maxWaitMsec, and 0 waits without limit, as Object.wait does. The prefix is compared against
     * the raw line, before handleATCommand upper-cases it.
     */
    public final String
    waitForCommandStartsWith(String expectedPrefix, int maxWaitMsec)
    {
	try {
	    synchronized (mInterlock) {
		// Clearing the line first means only commands read after this call can match.
		mCurrentLine = null;
		mWaitForInterlock = true;
	    }

	    // Holding this monitor keeps run from publishing a line except while this thread is inside
	    // wait, so no line slips in between the null check and the wait.
	    synchronized (this) {
		String currentLine;

		do {
		    if (mCurrentLine == null) {
			try {
			    wait(maxWaitMsec);
			}
			catch (InterruptedException ie) {
			}
			if (mCurrentLine == null) {
			    return null;
			}
		    }
		    // Taking the line and notifying on mInterlock releases run, which holds back the next
		    // line until this one has been consumed.
		    synchronized (mInterlock) {
			currentLine = mCurrentLine;
			mCurrentLine = null;
			mInterlock.notify();
		    }
		} while (!currentLine.startsWith(expectedPrefix, 0));
		return currentLine;
	    }
	}
	finally {
	    // Clearing the flag and notifying lets run go on even if it was held back when this method
	    // matched, returned or timed out.
	    synchronized (mInterlock) {
		mWaitForInterlock = false;
		mInterlock.notify();
	    }
	}
    }

    public final void
    makeOneActiveCall()
    {
	synchronized (this) {
	    synchronized (mDCIs) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    mDCIs[ii] = null;
		}
		mDCIs[0] = new DriverCallInfo();
		mDCIs[0].index = 1;
		mDCIs[0].state = DriverCallInfo.kActive;
		mDCIs[0].isMT = true;
		mDCIs[0].number = "18005551212";

		writeResponse("RING\r");
	    }
	    // Wait for the next CLCC...
	    waitForCommandStartsWith("AT+CLCC", 0);
	}
    }

    /**
     * Puts a new ringing incoming call with no number into the first free slot, emits RING and
     * waits for the next AT+CLCC; with all six slots used it only logs and returns without
     * waiting.
     */
    public final void
    makeOneRingingCall()
    {
	synchronized (this) {
	    synchronized (mDCIs) {
		int	index;

		for (index = 0;
		     index < mDCIs.length && mDCIs[index] != null;
		     index++) {
		}
		if (index == mDCIs.length) {
		    DEBUG.p("SimPhone: TriggerRing, but no more slots");
		    return;
		}
		mDCIs[index] = new DriverCallInfo();
		mDCIs[index].index = index + 1;
		mDCIs[index].state = DriverCallInfo.kIncoming;
		mDCIs[index].isMT = true;
		mDCIs[index].number = null;
		
		writeResponse("RING\r");
	    }
	    // Wait for the next CLCC...
	    waitForCommandStartsWith("AT+CLCC", 0);
	}
    }

    /**
     * Clears the table, emits NO CARRIER and waits for the client's next AT+CLCC, which will then
     * list no calls.
     */
    public final void
    endAllCalls()
    {
	synchronized (this) {
	    synchronized (mDCIs) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    mDCIs[ii] = null;
		}

		writeResponse("NO CARRIER\r");
	    }
	    // Wait for the next CLCC...
	    waitForCommandStartsWith("AT+CLCC", 0);
	}
    }

    /**
     * Clears the table without any unsolicited result, so the client only notices through its next
     * AT+CLCC poll, which this method waits for.
     */
    public final void
    endAllCallsNoNOCARRIER()
    {
	synchronized (this) {
	    synchronized (mDCIs) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    mDCIs[ii] = null;
		}
	    }
	    // Wait for the next CLCC...
	    waitForCommandStartsWith("AT+CLCC", 0);
	}
    }

    /**
     * Closes both pipes, clears the call table and builds fresh pipes. The client must fetch new
     * streams from getInputStream and getOutputStream, and readLine picks up the new mOutStreamIn
     * because it reads that field for every byte.
     */
    public final void
    simulateModemReset()
    {
	synchronized (this) {
	    try {
		mOutStreamOut.close();
		mOutStreamIn.close();

		mInStreamOut.close();
		mInStreamIn.close();
	    }
	    catch (IOException ioe) {
		ioe.printStackTrace();
	    }
	    synchronized (mDCIs) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    mDCIs[ii] = null;
		}
	    }
	    try {
		mOutStreamOut = new TEST_PipedOutputStream();
		mOutStreamIn = new TEST_PipedInputStream(mOutStreamOut);

		mInStreamOut = new TEST_PipedOutputStream();
		mInStreamIn = new TEST_PipedInputStream(mInStreamOut);
	    }
	    catch (IOException ioe) {
		ioe.printStackTrace();
	    }
	}
    }

    /**
     * Moves every dialing or alerting call to active, writes NO CARRIER and waits for the next
     * AT+CLCC.
     */
    public final void
    setMOCallsActive()
    {
	synchronized (this) {
	    synchronized (mDCIs) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    if (mDCIs[ii] != null &&
			(mDCIs[ii].state == DriverCallInfo.kDialing ||
			 mDCIs[ii].state == DriverCallInfo.kAlerting)) {
			mDCIs[ii].state = DriverCallInfo.kActive;
		    }
		}
		writeResponse("NO CARRIER\r");
	    }
	    // Wait for the next CLCC...
	    waitForCommandStartsWith("AT+CLCC", 0);
	}
    }

    /**
     * Removes dialing or alerting calls and writes NO CARRIER, then answers the client's AT+CEER
     * with a user-busy cause. The override is pushed before waiting and popped after: run writes
     * the override reply while still holding this, before the waiter can return, so popping
     * afterwards cannot race the reply.
     */
    public final void
    endMOCallsBusy()
    {
	synchronized (this) {
	    synchronized (mDCIs) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    if (mDCIs[ii] != null &&
			(mDCIs[ii].state == DriverCallInfo.kDialing ||
			 mDCIs[ii].state == DriverCallInfo.kAlerting)) {
			mDCIs[ii] = null;
		    }
		}
		writeResponse("NO CARRIER\r");
	    }

	    pushResponseForCommand("AT+CEER", "+CEER: 0,0,5,17,user busy\rOK\r");
	    // Wait for the next CEER...
	    waitForCommandStartsWith("AT+CEER", 0);
	    popResponseForCommand("AT+CEER");
	}
    }

    /**
     * Writes a caller-supplied unsolicited result as is; it must include its own CR.
     */
    public final void
    postUnsolicitedResponse(String response)
    {
	writeResponse(response);
    }

    /**
     * Reader thread body: reads one line at a time, hands it to any waiting test, then answers it,
     * and stops only when readLine returns null.
     */
    public final void
    run()
    {
	while (true) {
	    String	line = readLine();

	    if (line == null) {
		break;
	    }

	    // Block until the previous line was used up. We're not actually
	    // holding mInterlock before calling waitForCommandStartsWith,
	    // but we can just do cursory checks since this just delays us
	    // until it's OK to read the next line. The wait-for call will
	    // do another check with the interlock actually held.
	    synchronized (mInterlock) {
		while (mWaitForInterlock && mCurrentLine != null) {
		    try {
			mInterlock.wait();	// unlocks mInterlock
		    }
		    catch (InterruptedException ie) {
		    }
		}
	    }
	    // The line is published and answered under this monitor, so a test in
	    // waitForCommandStartsWith returns only after the reply has been written.
	    synchronized (this) {
		mCurrentLine = line;
		notify();
		try {
		    handleATCommand(line);
		}
		catch (IOException ioe) {
		    ioe.printStackTrace();
		}
	    }
	}
    }

    // Implementation of ATInterfaceImpl

    public final void	open(int channel) throws IOException { }
    /**
     * Like open, close and destroy do nothing; the pipes exist from construction and are replaced
     * only by simulateModemReset.
     */
    public final void	close() { }
    public final void	destroy() { }

    /**
     * Applies the timeout to the stream the client reads; zero or negative values are passed on as
     * 0.
     */
    public final void
    setReadTimeout(int milliseconds)
    {
	if (milliseconds > 0) {
	    mInStreamIn.setTimeout(milliseconds);
	}
	else {
	    mInStreamIn.setTimeout(0L);
	}
    }

    /**
     * Client side of the reply pipe; replies written through mInStreamOut appear here.
     */
    public final InputStream
    getInputStream()
    {
	return mInStreamIn;
    }

    /**
     * Client side of the command pipe; bytes written here are read by readLine.
     */
    public final OutputStream
    getOutputStream()
    {
	return mOutStreamOut;
    }
    

    // Implementation of Comparator

    public final int
    compare(Object o1, Object o2)
    {
	// Used only by binarySearch: o1 is a table row and o2 the searched key string. The ordering
	// matches DefaultResponseSorter, which compares row keys with the same String.compareTo.
	final String tableCommandLine = ((String[])o1)[0];
	final String cmd = (String)o2;

	return tableCommandLine.compareTo(cmd);
    }

    public final boolean
    equals(Object o)
    {
	return false;	// belt and suspenders -- binarySearch() doesn't use
			// equals anyway...
    }

    // Private methods

    private final void
    handleATCommand(String cmd)
    	throws IOException
    {
	// Commands are matched upper-case, so table keys and override commands are held upper-case as
	// well.
	cmd = cmd.toUpperCase();

	// A line not starting with AT gets ERROR, including the empty line readLine returns when a
	// terminator arrives with no text before it.
	if (!cmd.startsWith("AT")) {
	    writeResponse("ERROR\r");
	    return;
	}
	// Holding mInStreamOut for the whole command keeps timer-driven replies from MyListener, which
	// takes the same lock, from landing between this command's reply lines.
	synchronized (mInStreamOut) {
	    if (!processOverride(cmd)) {
		if (cmd.equals("ATA")) {
		    handleAnswer();
		}
		else if (cmd.equals("ATH")) {
		    handleHangup();
		}
		else if (cmd.equals("AT+CLCC")) {
		    handleCLCC();
		}
		else if (cmd.startsWith("AT+CHLD")) {
		    handleCHLD(cmd);
		}
		else if (cmd.startsWith("ATD")) {
		    handleATD(cmd);
		}
		else if (cmd.equals("AT")) {
		    writeResponse("OK\r");
		}
		else if (cmd.startsWith("AT+CUSD")) {
		    handleCUSD(cmd);
		}
		else if (cmd.startsWith("AT+CSCS")) {
		    handleCSCS(cmd);
		}
		else if (cmd.startsWith("AT%FREEZE_UNTIL_CANCEL")) {
		    // Consumes and ignores lines until readLine returns an empty one, then answers OK;
		    // timer-driven replies wait meanwhile because this runs under the mInStreamOut lock.
		    DEBUG.p("TEST_ATInterface: waiting until cancel...");
		    while (!StringUtils.isEmpty(readLine()))
			;
		    writeResponse("OK\r");
		}
		else {
		    // Table lookup drops the AT prefix. Example: AT+CMGF=1 becomes +CMGF=1, which has no
		    // exact row, so the search retries with +CMGF=* and replies OK; AT+CSQ matches its own
		    // row exactly.
		    String wo_opening = cmd.substring(2);
		    int index = Arrays.binarySearch(sDefaultResponses,
						    wo_opening,
						    this);
		    if (index >= 0) {
			mInStreamOut.write(
				sDefaultResponses[index][1].getBytes());
			mInStreamOut.flush();
			return;
		    }
		    // Fallback for set commands: the part before '=' plus "=*" selects the wildcard row.
		    int equal_sign_index = wo_opening.indexOf('=');
		    if (equal_sign_index >= 0) {
			// If it's a "command=something", try "command=*".
			index = Arrays.binarySearch(
				sDefaultResponses,
				wo_opening.substring(0, equal_sign_index)
					+ "=*",
				this);
			if (index > 0) {
			    mInStreamOut.write(
					sDefaultResponses[index][1].getBytes());
			    mInStreamOut.flush();
			    return;
			}
		    }
		    // Any command matched by nothing above gets this error reply.
		    writeResponse("+CME ERROR: unsupported AT command\r");
		}
	    }
    	}
    }

    /**
     * Scans newest first, so the latest push for a command wins; matching is exact on the whole
     * upper-cased line, and true means the reply has been written.
     */
    private final boolean
    processOverride(String cmd)
    	throws IOException
    {
	int index;

	for (index = mOverrideResponses.size() - 1; index >= 0; index--) {
	    String[]	override = (String[])
	    				mOverrideResponses.elementAt(index);

	    if (override[0].equals(cmd)) {
		mInStreamOut.write(override[1].getBytes());
		mInStreamOut.flush();
		return true;
	    }
	}
	return false;
    }

    /**
     * Answers the lowest-slot ringing call. Example: slot 0 active and slot 1 incoming: slot 1
     * becomes active, OK is written and, if mShouldBlankCLCCAfterATA is set, the next two CLCC
     * polls come back empty.
     */
    private final void
    handleAnswer()
    {
	synchronized (mDCIs) {
	    int	index;

	    if (mATAFailsCallDropped) {
		for (index = 0; index < mDCIs.length; index++) {
		    if (mDCIs[index] != null &&
			    mDCIs[index].state == DriverCallInfo.kIncoming) {
			mDCIs[index] = null;
			break;
		    }
		}
		writeResponse("ERROR\r");
	    }
	    else {
		for (index = 0; index < mDCIs.length; index++) {
		    if (mDCIs[index] != null &&
			    mDCIs[index].state == DriverCallInfo.kIncoming) {
			mDCIs[index].state = DriverCallInfo.kActive;
			break;
		    }
		}
		// The loop runs to the end only when no incoming call was found.
		if (index == mDCIs.length) {
		    writeResponse("+CME ERROR: no calls ringing\r");
		    return;
		}

		writeResponse("OK\r");
		scheduleTimer(2 * kTimerValue, kTC_AfterAnswer, mDCIs[index]);
		if (mShouldBlankCLCCAfterATA) {
		    mBlankCLCCCount = 2;
		}
	    }
	}
    }

    /**
     * ATH drops only the lowest-slot call, whatever its state, and replies OK even with no calls.
     */
    private final void
    handleHangup()
    {
	synchronized (mDCIs) {
	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (mDCIs[ii] != null) {
		    mDCIs[ii] = null;
		    break;
		}
	    }
	}
	writeResponse("OK\r");
    }

    /**
     * Writes one +CLCC line per occupied slot in slot order, then OK; while mBlankCLCCCount is
     * positive only OK is sent.
     */
    private final void
    handleCLCC()
    	throws IOException
    {
	synchronized (mDCIs) {
	    if (mBlankCLCCCount > 0) {
		DEBUG.p("handleCLCC: deliberate blank");
		mBlankCLCCCount--;
	    }
	    else {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    if (mDCIs[ii] != null) {
			mInStreamOut.write(
				mDCIs[ii].toCLCCLine().getBytes());
			mInStreamOut.flush();
		    }
		}
	    }
	}
	writeResponse("OK\r");
    }

    /**
     * Only the HEX form changes anything; every AT+CSCS gets OK.
     */
    private final void
    handleCSCS(String cmd)
    {
	if (cmd.startsWith("AT+CSCS=\"HEX\"")) {
	    mCharacterSetHex = true;
	}
	writeResponse("OK\r");
    }

    /**
     * Simulates USSD. AT+CUSD=1 or 2 without a string replies OK, and 2 also cancels a pending
     * reply; with a string, *#200# fails, *#101# yields a delayed +CUSD: 1 reply and any other
     * string a delayed +CUSD: 0 reply. The eight characters of "AT+CUSD=" are stripped and the
     * rest is parsed with format "ih" in hex mode and "is" otherwise.
     */
    private final void
    handleCUSD(String cmd)
    {
	// AT+CUSD=...
	if (!cmd.startsWith("AT+CUSD=")) {
	    writeResponse("ERROR\r");
	    return;
	}
	List resp;
	if (mCharacterSetHex) {
	    resp = ATDriver.parseResponseLine("ih", ": " + cmd.substring(8));
	}
	else {
	    resp = ATDriver.parseResponseLine("is", ": " + cmd.substring(8));
	}
	if (resp.size() == 1) {
	    int	status = ((Integer) resp.get(0)).intValue();

	    if (status == 1) {
		writeResponse("OK\r");
	    }
	    else if (status == 2) {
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
	else if (resp.size() == 2) {	// issuing a query
	    int	    status = ((Integer) resp.get(0)).intValue();
	    String  dcsOrString = (String) resp.get(1);

	    if (status == 1) {
		if (dcsOrString.equals("*#200#")) {
		    writeResponse("ERROR\r");
		}
		else if (dcsOrString.equals("*#101#")) {
		    writeResponse("OK\r");
		    String responseString = "further action required";
		    if (mCharacterSetHex) {
			responseString = GSMStrings.toGSM0707HexString(responseString);
		    }
		    // MyListener writes the reply after kTimerValue (5 s); mCUSDTimer keeps the timer so
		    // AT+CUSD=2 can stop it first.
		    mCUSDTimer = new Timer(kTimerValue, false,
				    mMyListener,
				    new TimerContext(kTC_USSD,
				     "+CUSD: 1,\"" + responseString + "\"\r"));
		    mCUSDTimer.start();
		}
		else {
		    writeResponse("OK\r");
		    String  responseString = "\"07700900123\",TS11,\"07700900456\",TS62";
		    if (mCharacterSetHex) {
			responseString = GSMStrings.toGSM0707HexString(responseString);
		    }
		    mCUSDTimer = new Timer(kTimerValue, false,
				    mMyListener,
				    new TimerContext(kTC_USSD,
				     "+CUSD: 0,\"" + responseString + "\",15\r"));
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

    /**
     * Thrown by the CHLD helpers when the requested operation has no target; handleCHLD turns it
     * into ERROR.
     */
    static final class CommandError extends Exception { }

    /**
     * Removes the lowest-slot incoming call and leaves held calls as they are; CommandError is
     * thrown when no incoming call exists.
     */
    private final void
    RefuseIncomingCall()
    	throws CommandError
    {
	synchronized (mDCIs) {
	    int	index;

	    for (index = 0; index < mDCIs.length; index++) {
		if (mDCIs[index] != null &&
			mDCIs[index].state == DriverCallInfo.kIncoming) {
		    mDCIs[index] = null;
		    break;
		}
	    }
	    // index stops short of the table length only when the loop broke on a removed call.
	    if (index != mDCIs.length) {
		return;
	    }
	}
	throw new CommandError();	// no kIncoming calls found
    }

    /**
     * index is zero-based, one less than the line digit of AT+CHLD=1x. Dropping a conference
     * member runs CheckEndMpty, so if only one member remains its conference flag is cleared too.
     */
    private final void
    Hangup(int index)
    	throws CommandError
    {
	// A negative index drops the first call in use.
	synchronized (mDCIs) {
	    if (index < 0) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    if (mDCIs[ii] != null) {
			mDCIs[ii] = null;
			break;
		    }
		}
	    }
	    else {
		if (index < mDCIs.length && mDCIs[index] != null) {
		    if (mDCIs[index].isMpty) {
			mDCIs[index] = null;
			CheckEndMpty();
		    }
		    mDCIs[index] = null;
		}
		else {
		    throw new CommandError();	// specified line is not in use
		}
	    }
	}
    }

    /**
     * AT+CHLD=1: drops every active call and activates every incoming or waiting call; held calls
     * are resumed only if no such call existed. Example: active in slot 0, held in slot 1: slot 0
     * is removed and slot 1 becomes active.
     */
    private final void
    HangupActivePickupHeld()
    {
	synchronized (mDCIs) {
	    boolean	incomingRinging = false;

	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (mDCIs[ii] != null) {
		    if (mDCIs[ii].state == DriverCallInfo.kActive) {
			mDCIs[ii] = null;
		    }
		    else if (mDCIs[ii].state == DriverCallInfo.kIncoming ||
			     mDCIs[ii].state == DriverCallInfo.kWaiting) {
			incomingRinging = true;
			mDCIs[ii].state = DriverCallInfo.kActive;
		    }
		}
	    }
	    if (incomingRinging) {
		return;
	    }
	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (mDCIs[ii] != null &&
			mDCIs[ii].state == DriverCallInfo.kHeld) {
		    mDCIs[ii].state = DriverCallInfo.kActive;
		}
	    }
	}
    }

    /**
     * AT+CHLD=2 swap: active calls become held, and either the incoming calls (if any) or
     * otherwise the held calls become active. Each slot passes the if-else chain once, so a call
     * just resumed from held is not put back on hold in the same pass.
     */
    private final void
    HoldActivePickupHeld()
    {
	synchronized (mDCIs) {
	    boolean	incomingRinging = false;

	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (mDCIs[ii] != null &&
			mDCIs[ii].state == DriverCallInfo.kIncoming) {
		    incomingRinging = true;
		}
	    }
	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (incomingRinging && mDCIs[ii] != null &&
			mDCIs[ii].state == DriverCallInfo.kIncoming) {
		    mDCIs[ii].state = DriverCallInfo.kActive;
		}
		else if (!incomingRinging && mDCIs[ii] != null &&
			mDCIs[ii].state == DriverCallInfo.kHeld) {
		    mDCIs[ii].state = DriverCallInfo.kActive;
		}
		else if (mDCIs[ii] != null &&
			mDCIs[ii].state == DriverCallInfo.kActive) {
		    mDCIs[ii].state = DriverCallInfo.kHeld;
		}
	    }
	}
    }

    /**
     * AT+CHLD=2x: puts every call on hold, then makes the chosen one active and takes it out of
     * any conference; fails for an index outside the table or an empty slot.
     */
    private final void
    HoldAllExcept(int index)
    	throws CommandError
    {
	synchronized (mDCIs) {
	    if (index < 0 || index >= mDCIs.length || mDCIs[index] == null) {
		throw new CommandError();
	    }
	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (mDCIs[ii] != null) {
		    mDCIs[ii].state = DriverCallInfo.kHeld;
		}
	    }
	    mDCIs[index].state = DriverCallInfo.kActive;
	    mDCIs[index].isMpty = false;
	    CheckEndMpty();
	}
    }

    /**
     * AT+CHLD=3: makes held calls active and marks all active calls as conference members; it
     * never throws, even with no calls.
     */
    private final void
    AddHeldToConference()
    {
	synchronized (mDCIs) {
	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (mDCIs[ii] != null &&
			mDCIs[ii].state == DriverCallInfo.kHeld) {
		    mDCIs[ii].state = DriverCallInfo.kActive;
		    mDCIs[ii].isMpty = true;
		}
		else if (mDCIs[ii] != null &&
			mDCIs[ii].state == DriverCallInfo.kActive) {
		    mDCIs[ii].isMpty = true;
		}
	    }
	}
    }

    /**
     * A conference needs at least two members: counting stops at two, and when exactly one flagged
     * call remains every flag is cleared. Example: members in slots 0 and 2, slot 2 hung up: the
     * count is 1, so slot 0 leaves conference state.
     */
    private final void
    CheckEndMpty()
    {
	synchronized (mDCIs) {
	    int	mptyCount = 0;

	    for (int ii = 0; ii < mDCIs.length && mptyCount < 2; ii++) {
		if (mDCIs[ii] != null && mDCIs[ii].isMpty) {
		    mptyCount++;
		}
	    }
	    if (mptyCount == 1) {
		for (int ii = 0; ii < mDCIs.length; ii++) {
		    if (mDCIs[ii] != null) {
			mDCIs[ii].isMpty = false;
		    }
		}
	    }
	}
    }

    /**
     * Reads the first character of the argument as the operation and an optional second character
     * as a one-based line; nothing after those two characters is read. Example: AT+CHLD=12 gives
     * digit 1 and index 0, so Hangup(0); AT+CHLD=2 gives index -1 and swaps active and held calls.
     */
    private final void
    handleCHLD(String cmd)
    {
	Vector	resp = parseCommandLine("s", cmd);
	int	index;
	int	digit;

	try {
	    String sit = (String)resp.elementAt(0);
	    digit = Integer.parseInt("" + sit.charAt(0));
	    if (sit.length() > 1) {
		// Line-specific commands are cardinal: "1 is 1"
		index = Integer.parseInt("" + sit.charAt(1)) - 1;
	    }
	    else {
		index = -1;
	    }
	}
	catch (Throwable tr) {
	    // A missing '=' (null from parseCommandLine), an empty argument or a non-digit all land
	    // here and produce ERROR.
	    tr.printStackTrace();
	    writeResponse("ERROR\r");
	    return;
	}
	try {
	    synchronized (mDCIs) {
		switch (digit)
		{
		    case 0:
			// "Release all held calls or sets UDUB (User Determined User
			//  Busy) for a waiting call."
			RefuseIncomingCall();
			break;	// case 0
		    case 1:
			if (index < 0) {
			    // "Release all active calls (if any exist) and accept
			    //  the other (held or waiting) call."
			    HangupActivePickupHeld();
			}
			else {
			    Hangup(index);
			}
			break;	// case 1
		    case 2:
			if (index < 0) {
			    HoldActivePickupHeld();
			}
			else {
			    HoldAllExcept(index);
			}
			break;	// case 2
		    case 3:
			AddHeldToConference();
			break;	// case 3
		    default:
			throw new CommandError();
		}
	    }
	    // OK is written only when no helper threw CommandError.
	    writeResponse("OK\r");
	}
	catch (CommandError er) {
	    writeResponse("ERROR\r");
	}
    }

    private final void
    handleATD(String cmd)
    {
	// Looking for ATD<phoneNumber>;
	if (mNextATDResult != null) {
	    writeResponse(mNextATDResult);
	    mNextATDResult = null;
	    return;
	}
	int semicolon_index = cmd.indexOf(';');
	if (semicolon_index < 0) {
	    writeResponse("ERROR\r");
	    return;
	}
	// The number is the text between ATD and the first ';', upper-cased like the rest of the
	// command.
	String	phone_number = cmd.substring(3, semicolon_index);
	if (phone_number.length() == 0) {
	    writeResponse("ERROR\r");
	    return;
	}

	synchronized (mDCIs) {
	    int	index;

	    /*
	     * When we auto-hold the active call, make sure the line's CLCC
	     * reports it as a separate state from MO dialing.
	     */
	    for (int ii = 0; ii < mDCIs.length; ii++) {
		if (mDCIs[ii] != null) {
		    mDCIs[ii].state = DriverCallInfo.kHeld;
		}
	    }

	    for (index = 0;
		 index < mDCIs.length && mDCIs[index] != null;
		 index++) {
	    }
	    if (index == mDCIs.length) {
		writeResponse("+CME ERROR: no more lines\r");
		return;
	    }
	    mDCIs[index] = new DriverCallInfo();
	    mDCIs[index].index = index + 1;
	    mDCIs[index].isMT = false;
	    mDCIs[index].state = DriverCallInfo.kDialing;
	    mDCIs[index].number = phone_number;
	    scheduleTimer(kTimerValue, kTC_AfterConnecting, mDCIs[index]);
	}
	writeResponse("OK\r");
    }

    /**
     * Writes one reply under the mInStreamOut lock so it reaches the client in one piece; callers
     * supply the CR terminators, and write failures are only logged.
     */
    private final void
    writeResponse(String response)
    {
	synchronized (mInStreamOut) {
	    try {
		mInStreamOut.write(response.getBytes());
		mInStreamOut.flush();
	    }
	    catch (IOException ioe) {
		DEBUG.p("TEST_ATInterface: IO exception in mInStreamOut.write");
		ioe.printStackTrace();
	    }
	}
    }

    /**
     * The terminator is dropped, so a CR LF pair yields the command and then an empty line. Reads
     * that return no byte or throw IOException are retried, and only a NullPointerException from
     * the stream makes this return null, which ends run.
     */
    private final String
    readLine()
    {
	final byte[] buf;
	final StringBuffer result;
	int rs;

	// Reads one byte at a time until a CR, LF or Ctrl-Z ends the line.
	buf = new byte[1];
	result = new StringBuffer();

	while (true) {
	    rs = 0;
	    try {
		rs = mOutStreamIn.read(buf);
	    }
	    catch (IOException e) {
		DEBUG.p("TEST_ATInterface.readLine: IO exception; continuing");
		e.printStackTrace();
	    }
	    catch (NullPointerException npe) {
		DEBUG.p("TEST_ATInterface.readLine: NullPointerException");
		npe.printStackTrace();
		return null;
	    }
	    if (rs == 1) {
		if (buf[0] == '\r' ||
			buf[0] == '\n' ||
			buf[0] == (byte)0x1a) {
		    break;
		}
		// Each byte becomes one char by a plain cast, with no character-set decoding.
		result.append((char) buf[0]);
	    }
	}
	return result.toString();
    }

    /**
     * Splits the arguments after '=' by a format string, one character per field: 's' a quoted or
     * bare string, 'i' an integer, 'r' a range "(a-b)" returned as int[2]. Parsing stops at the
     * first field that does not fit and returns the fields so far; null means the line had no '='.
     * Example: ("s", "AT+CHLD=21") returns ["21"].
     */
    private static final Vector
    parseCommandLine(String format, String line)
    {
	Vector ret = new Vector();
	int	lineLen = line.length();
	int	fmtLen = format.length();
	int	index;

	index = line.indexOf('=');
	if (index < 0) {
	    return null;
	}
	++index;					// skip '='

	// Skip spaces after the '='.
	while (index < lineLen && line.charAt(index) == ' ') {
	    index++;
	}
	for (int ii = 0; ii < fmtLen; ii++) {
	    // "ii" is also the current field number...
	    boolean		foundSeparator = false;

	    // Fields after the first start past the next comma; anything before it, such as the ')' a
	    // range leaves unconsumed, is skipped.
	    if (ii != 0) {
		// Skip up to and past the comma, and any spaces after it.
		while (index < lineLen && (!foundSeparator ||
				line.charAt(index) == ' ')) {
		    char	token = line.charAt(index);

		    if (foundSeparator || token == ',') {
			foundSeparator = true;
		    }
		    index++;
		}
	    }
	    else {
		foundSeparator = true;
	    }
	    // When the input ends where a string field should start, an empty string is recorded for
	    // it; other field types are simply left out.
	    if (index >= lineLen) {
		if (foundSeparator && format.charAt(ii) == 's') {
		    ret.addElement("");
		}
		return ret;
	    }
	    switch (format.charAt(ii)) {
		case 's':
		    if (line.charAt(index) == '\"') {
			int startIndex;

			// In order to *really* correctly deal with the case
			// where the "string" isn't always quoted by the "
			// character (which is more than we do here), we
			// really should canonicalize by removing leading
			// whitespace before the first '"' and trailing
			// whitespace after the last '"'.

			++index;				// skip '\"'
			startIndex = index;

			while (index < lineLen && line.charAt(index) != '\"') {
			    index++;
			}
			// An unterminated quote drops this field and ends parsing.
			if (index == lineLen) {
			    return ret;
			}
			if (index > startIndex) {
			    ret.addElement(line.substring(startIndex, index));
			}
			else if (index == startIndex) {
			    ret.addElement("");
			}
			index++;
		    }
		    else {
			int startIndex;

			startIndex = index;
			while (index < lineLen && line.charAt(index) != ',') {
			    index++;
			}
			if (index > startIndex) {
			    ret.addElement(line.substring(startIndex, index));
			}
			else {
			    ret.addElement("");
			}
		    }
		    break;
		case 'i':
		    {
			int result[];
			int myInt;

			// toIntNextIndex yields the value and the index after its digits; an unchanged index
			// means no integer was there.
			result = StringUtils.toIntNextIndex(line, index);
			myInt = result[0];
			if (index == result[1]) {
			    // The value wasn't an integer...
			    return ret;
			}
			index = result[1];
			ret.addElement(new Integer(myInt));
		    }
		    break;
		case 'r':
		    {
			int firstInt;
			int result[];
			int secondInt;

			// Expects exactly "(first-second)"; e.g. "(0-255)" adds {0, 255}, and any other shape
			// ends parsing without this field.
			if (line.charAt(index) == '(') {
			    if (++index >= lineLen) {
				return ret;
			    }
			}
			else {
			    // First parameter must be in parentheses
			    return ret;
			}
			result = StringUtils.toIntNextIndex(line, index);
			if (index == result[1]) {
			    return ret;
			}
			firstInt = result[0];
			index = result[1];
			if (index >= lineLen) {
			    return ret;
			}
			if (line.charAt(index) == '-') {
			    if (++index >= lineLen) {
				return ret;
			    }
			}
			else {
			    return ret;
			}
			result = StringUtils.toIntNextIndex(line, index);
			if (index == result[1]) {
			    return ret;
			}
			secondInt = result[0];
			index = result[1];
			if (index >= lineLen) {
			    return ret;
			}
			if (line.charAt(index) == ')') {
			    int entry[] = new int[2];

			    entry[0] = firstInt;
			    entry[1] = secondInt;
			    ret.addElement(entry);
			}
			else {
			    // Second parameter must be in parentheses
			    return ret;
			}
		    }
		    break;
		}
	}
	return ret;
    }

    /**
     * Adds a ringing incoming call from phoneNumber in the first free slot and emits RING; the
     * kTC_MTRingStops timer removes it after 10 s if it is still ringing in that slot. With no
     * free slot it only logs.
     */
    private final void
    startRinging(String phoneNumber)
    {
	synchronized (mDCIs) {
	    int	index;

	    for (index = 0;
		 index < mDCIs.length && mDCIs[index] != null;
		 index++) {
	    }
	    if (index == mDCIs.length) {
		DEBUG.p("SimPhone: TriggerRing, but no more slots");
		return;
	    }
	    mDCIs[index] = new DriverCallInfo();
	    mDCIs[index].index = index + 1;
	    mDCIs[index].state = DriverCallInfo.kIncoming;
	    mDCIs[index].isMT = true;
	    mDCIs[index].number = phoneNumber;

	    writeResponse("RING\r");
	    scheduleTimer(2 * kTimerValue, kTC_MTRingStops, mDCIs[index]);
	}
    }

    /**
     * Wraps the type and argument in a TimerContext and starts a Timer that delivers it to
     * mMyListener after delay milliseconds.
     */
    private final void
    scheduleTimer(int delay, int timerContextType, Object timerContextArg1)
    {
	TimerContext context = new TimerContext(timerContextType);
	context.mArg1 = timerContextArg1;
	Timer t = new Timer(delay, false, mMyListener, context);
	t.start();
    }

    /**
     * Six slots cap simultaneous calls at six, reported as CLCC indexes 1 to 6.
     */
    private final void
    initFields()
    {
	mDCIs = new DriverCallInfo[6];
	mOverrideResponses = new Vector();
	mShouldBlankCLCCAfterATA = false;
	mATAFailsCallDropped = false;
	mWaitForInterlock = false;
    }

    /**
     * Orders table rows by key with String.compareTo, the same ordering compare uses during
     * binarySearch; the two must agree for lookups to find rows.
     */
    static final class DefaultResponseSorter
	implements Comparator
    {
	public final int
	compare(Object o1, Object o2)
	{
	    String[] l1 = (String[])o1;
	    String[] l2 = (String[])o2;

	    return l1[0].compareTo(l2[0]);
	}

	public final boolean
	equals(Object o)
	{
	    return false;
	}
    }

    /**
     * One call as reported by AT+CLCC; the state constants are written directly as the CLCC state
     * field, so their numeric values are what the client sees.
     */
    static final class DriverCallInfo
    {
	public static final int kActive = 0;	// everything else isn't active!
	public static final int kHeld = 1;
	public static final int kDialing = 2;	// (MO call)
	public static final int kAlerting = 3;	// (MO call)
	public static final int kIncoming = 4;	// (MT call)
	public static final int kWaiting = 5;	// (MT call)

	/**
	 * One-based CLCC index, slot + 1 for every call this class creates; MyListener relies on it to
	 * find the call's slot.
	 */
	public int	index;
	public boolean	isMT;
	public int	state;
	/**
	 * Never assigned, so every CLCC line reports mode 0.
	 */
	private int	mode;
	public boolean	isMpty;
	public String	number;

	public final String
	toCLCCLine()
	{
	    StringBuffer    ret = new StringBuffer();

	    ret.append("+CLCC: ");
	    ret.append(index);
	    ret.append(',');
	    ret.append(isMT ? "1," : "0,");
	    ret.append(state);
	    ret.append(',');
	    ret.append(mode);
	    ret.append(',');
	    ret.append(isMpty ? "1" : "0");
	    if (number != null) {
		ret.append(',');
		ret.append('\"');
		ret.append(number);
		ret.append('\"');
		ret.append(',');
		if (number.charAt(0) == '+') {
		    ret.append(145);
		}
		else {
		    ret.append(129);
		}
	    }
	    ret.append('\r');
	    return ret.toString();
	}

    }

    /**
     * Runs on the dispatcher thread: handles timer contexts and, after registering as provider
     * "debug-phone", the IPC commands "ring" and "hangup <line>".
     */
    static final class MyListener extends Listener
    {
	final TEST_ATInterface	atInterface;

	MyListener(TEST_ATInterface ati, Dispatcher disp)
	{
	    super(disp);
	    atInterface = ati;
	    Registrar.registerProvider("debug-phone", this,
				       kWhat_DebugPhoneService);
	    }
	
	public final boolean
	receiveEvent(Event e)
	{
	    switch (e.type) {
		case -26:	// timer event
		    // Takes mInStreamOut and then mDCIs, the order handleATCommand uses, so a timer's
		    // table change and reply cannot land inside a command's reply.
		    synchronized (atInterface.mInStreamOut) {
		    synchronized (atInterface.mDCIs) {
			TimerContext context = (TimerContext)e.argument;
			DriverCallInfo dciToDispose;

			switch (context.mType) {
			    case kTC_MTRingStops:
				// Hangup an incoming call.
				dciToDispose = (DriverCallInfo)context.mArg1;

				// The identity check skips a call that was hung up, or whose slot was reused,
				// before the 10 s ring timeout; an answered call is skipped by the state check.
				if (dciToDispose ==
					atInterface.mDCIs[dciToDispose.index - 1] &&
					dciToDispose.state ==
					    DriverCallInfo.kIncoming) {
				    atInterface.mDCIs[dciToDispose.index - 1] = null;
				    atInterface.writeResponse("NO CARRIER\r");
				}
				return true;
			    case kTC_AfterOutgoingPickedUp:
			    case kTC_AfterAnswer:
			    	dciToDispose = (DriverCallInfo)context.mArg1;
				// Nothing to do.
				return true;
			    case kTC_AfterConnecting:
				// Remove the kDialing state
				dciToDispose = (DriverCallInfo)context.mArg1;

				// Did the caller hang up before waiting
				// activation?
				if (dciToDispose != atInterface.mDCIs[dciToDispose.index - 1]) {
				    return true;
				}

				// A dial still in its slot after 5 s becomes active, and a follow-up
				// kTC_AfterOutgoingPickedUp timer is scheduled that changes nothing.
				dciToDispose.state = DriverCallInfo.kActive;

				atInterface.scheduleTimer(kTimerValue, kTC_AfterOutgoingPickedUp, null);
				return true;
			    case kTC_TriggerRing:
				atInterface.startRinging((String) context.mArg1);
				return true;
			    case kTC_USSD:
				atInterface.writeResponse((String) context.mArg1);
				return true;
			}
		    }
		    }
		    return true;
		case -34:	// IPC message event
		    if (e.what == kWhat_DebugPhoneService) {
			final IPCMessage msg = ((IPCIncoming)e.argument).getMessage();
			// The IPC payload is read from the "usb_data" byte array as a text command.
			String command = new String(msg.findByteArray("usb_data"));

			if (command.startsWith("hangup")) {
			    int linePos = command.indexOf(' ');
			    if (linePos > 0) {
				// Line numbers are one-based; the slot is cleared and NO CARRIER sent even if the
				// slot was already empty.
				int lineNum = StringUtils.toInt(command, linePos+1);
				if (lineNum > 0) {
				    DEBUG.p("Hanging up line " + lineNum);
				    synchronized (atInterface.mDCIs) {
					atInterface.mDCIs[lineNum-1] = null;
				    }
				    atInterface.writeResponse("NO CARRIER\r");
				}
			    }
			}
			else if (command.startsWith("ring")) {
			    atInterface.startRinging("18005551212");
			}
		    }
		    return true;
		default:
		    return super.receiveEvent(e);
	    }
	}
    }

    /**
     * Carries a kTC_ type and one argument (a call, a phone number or a reply string) from a Timer
     * to receiveEvent.
     */
    static final class TimerContext
    {
	final int	mType;
	Object		mArg1;

	TimerContext(int type)
	{
	    mType = type;
	}

	TimerContext(int type, Object arg1)
	{
	    mType = type;
	    mArg1 = arg1;
	}
    }

    /**
     * Order matters: the table is sorted before any lookup, mInterlock and the pipes exist before
     * the reader thread starts using them, and sMe is set last. The sort is synchronized on the
     * shared static table because every construction sorts it in place.
     */
    public TEST_ATInterface()
    {
	initFields();
	synchronized (sDefaultResponses) {
	    Arrays.sort(sDefaultResponses, new DefaultResponseSorter());
	}
	mInterlock = new Object();
	try {
	    mOutStreamOut = new TEST_PipedOutputStream();
	    mOutStreamIn = new TEST_PipedInputStream(mOutStreamOut);
	    mInStreamOut = new TEST_PipedOutputStream();
	    mInStreamIn = new TEST_PipedInputStream(mInStreamOut);
	}
	catch (IOException ioe) {
	    DEBUG.p("TEST_ATInterface: IOException!");
	    ioe.printStackTrace();
	}
	// Reader thread running run().
	new Thread(this, "TEST_ATInterface").start();
	Dispatcher disp = new Dispatcher();
	mMyListener = new MyListener(this, disp);
	disp.setDefaultListener(mMyListener);
	(new Thread(disp, "TEST_ATInterface Listener")).start();
	sMe = this;
    }
}
