/*
 * Drives an AT command channel to a radio modem, with one reader thread per instance that reads
 * lines and either passes them to handleUnsolicitedResponse or, while a command is in flight,
 * queues them for the sending thread. Synchronous senders take the driver's lock, stop
 * auto-handling, write "AT"+command+CR and pull lines through getNextLine until a wanted prefix or
 * a final result code arrives; resuming auto-handling then replays any leftover queued lines. When
 * the reader sees the channel close, it calls onChannelClose and reopens the channel, and it exits
 * only when reopening throws. Static state is shared by every instance: the long-timeout count,
 * the one-shot timeout report, the unlock-attempt count and the instance list checked by
 * safeToEnterSleep. Asynchronous requests become records in a list that a separate sender thread
 * works through.
 */
package danger.system.phone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.internal.StringResources;
import danger.io.ATInterface;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Strings;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.ui.Screen;
import danger.util.DEBUG;
import danger.util.NETDEBUG;
import danger.util.StringUtils;
import danger.vm.ThreadControl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ATDriver {
    /**
     * Registers the new driver in sInstances so safeToEnterSleep sees its state; the reader thread
     * is not started here, so init must run before any command is sent.
     */
    public ATDriver() {
        synchronized (sInstances) {
            sInstances.add(this);
        }
    }
    
    //-------------------------------------------------------------------
    //
    // Types of asynchronous commands
    //
    public static final int TYPE_NO_RESPONSE = 1;
    /**
     * These values are passed as the type of an AsyncRecord; dispatchAsyncRecord handles
     * TYPE_NO_RESPONSE_DIAL_COMMAND specially by placing it ahead of the other queued records.
     */
    public static final int TYPE_ONE_RESPONSE = 2;
    public static final int TYPE_MULTI_RESPONSE = 3;
    public static final int TYPE_NO_RESPONSE_DIAL_COMMAND = 4;
    /**
     * Used in this class only by TEST_causeExceptionInAsyncDispatcher.
     */
    public static final int TYPE_TEST_CAUSE_EXCEPTION = 5;

    //-------------------------------------------------------------------
    //
    // Starts the reader thread, once.
    //
    final void init() {
        // The lock keeps two concurrent init calls from starting two reader threads. Until
        // openChannel has run, mInStream is null, so the new thread's first readLine hits the
        // NullPointerException path and returns null. The reader's close path then calls
        // onChannelClose and performs the first openChannel.
        synchronized(this) {
            if (mReader == null) {
                mReader = new ModemReader();
            }
        }
    }

    //
    // These two functions are implemented by derived classes.
    //
    protected void onChannelClose() {}
    /**
     * onChannelClose above runs on the reader thread each time readLine returns null, before the
     * reopen. onChannelAvailable runs at the end of each successful openChannel, after the state
     * is already STATE_AVAILABLE. Exceptions from either hook are logged and swallowed.
     */
    protected void onChannelAvailable() {}
    
    //
    // Send "AT\r" and watch for "OK"; report a timeout if unable to handshake.
    //
    private void waitForCommandInterpreter()
    throws ATDriverError
    {
        // Each of the up to 8 attempts writes "AT" and then reads lines with a 250 ms read timeout
        // until a read times out or a line starts with "OK". With a silent modem, that gives about
        // 8 × 250 = 2000 ms before the timeout is reported. Echoed or other lines reset each
        // individual read, so a chatty channel can take longer.
        int nTryMax = 8;
        boolean readyForNormalIO = false;
        mATInterface.setReadTimeout(STARTUP_POLL_INTERVAL_MSEC);
        try
        {
            for (int encore = 0; encore < nTryMax; encore++) {
                // After an "OK", the inner loop breaks and the outer loop's increment runs, so
                // this check is what stops further "AT" writes.
                if (readyForNormalIO) break;

                // write a command.  Some channels will have interleaved
                // echos so our total read timeout period is limited by
                // the time it takes to read multiple timeouts.

                write("AT"+'\r');

                // try for a success

                for ( ; ; ) {
                    String line = null;

                    try {
                        // An InterruptedIOException here means the 250 ms read timeout expired;
                        // breaking out of the inner loop sends another "AT".
                        line = mReader.readLine();
                    } catch (InterruptedIOException e) {
                        // if a read times out, try again
                        break;
                    }
                    // if the channel closed, bail
                    if (line == null) {
                        NETDEBUG.p("PMD["+sDebugChannelName+"]: channel closed while waiting for response; will reopen");                           
                        // A closed channel ends the handshake without reporting a timeout; the
                        // finally block below still restores the read timeout.
                        return;
                    }
                    if (line.startsWith("OK")) {
                        readyForNormalIO = true;
                        break;
                    }
                }
            }
        
            if (readyForNormalIO) {
                // Earlier attempts may have sent extra "AT" commands whose "OK" replies arrive
                // late. All lines are read and dropped for 500 ms so those replies are not taken
                // as answers to real commands. A single read can block up to 250 ms, so the drain
                // can run a little past the deadline.
                SystemTimer timer = new SystemTimer();
                timer.setTimeout(EXTRANEOUS_AT_GOBBLE_TIME_MSEC);
                while (!timer.hasExpired()) {
                    try {
                        mReader.readLine();
                    } catch (InterruptedIOException e) {
                        // ignore these
                    }
                }
                NETDEBUG.p("PMD["+sDebugChannelName+"]: normal i/o begins");        
            } else {
                NETDEBUG.p("ATDriver.waitForCommandInterpreter: channel ["+sDebugChannelName

                        +"] dead on open", 1);        
                // No "OK" arrived in any attempt, so the dead channel is reported to SysApp.
                reportChannelTimeout("AT");
            }

        } finally {
            // Be nice and set the timeout back to the default.
            mATInterface.setReadTimeout(-1);                
        }
    }

    // Reports the channel timeout of the given command to SysApp once, which leads to a radio
    // reset.
    private static void reportChannelTimeout(String command)
    {
        // sSync guards the static sHasSentTimeout, so only the first timeout after a successful
        // open sends the IPC message; later calls from this or any other instance stay silent
        // until openChannel clears the flag. The flag is set again on every call, which is
        // harmless once it is already true.
        synchronized (sSync) {
            if (!sHasSentTimeout) {

                IPCMessage msg = new IPCMessage();
                msg.addItem("channel", sChannel);
                msg.addItem("channel-debug", sDebugChannelName);
                msg.addItem("state", "timeout");
                msg.addItem("command", command);
                NETDEBUG.p("ATDriver: channel "+sChannel+" TIMEOUT "+command, 1);

                SysApp.reportATChannelTimeout(msg);
            }
            sHasSentTimeout = true;
        }
    }
    
    private void openChannel()
    throws ATDriverError
    {
        // A disconnected driver refuses to reopen, and the ATDriverError makes the reader's run
        // method return, which ends the reader thread.
        if ( mState == STATE_DISCONNECTED )
        {
            NETDEBUG.p("ATDriver.OpenChannel: channel ["+sDebugChannelName+"] bailing after being disconnected", 1);
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);
        }
        // Try to close a channel interface if one exists.
        synchronized(this) {
            // Any previous interface is closed and the streams are nulled under the lock, so a
            // concurrent write or read hits the NullPointerException path and reports
            // ERROR_CHANNEL_CLOSED instead of using a stale stream.
            if (mATInterface != null) {
                mATInterface.close();
                mATInterface = null;
                mInStream = null;
                mOutStream = null;
            }
                
            // STATE_OPENING also suppresses the error log in readLine's IOException handler while
            // the old stream is torn down.
            mState = STATE_OPENING;
            notifyAll();
        }

        // Open the requested channel.
        try {
            // If the interface cannot be obtained, the state becomes STATE_OPEN_ERROR, which makes
            // isRadioFunctioning false and makes every write throw ERROR_RADIO_NOT_PRESENT. The
            // thrown error also stops the reader thread.
            mATInterface = Hardware.getATInterface(sChannel);
        } catch (Exception ex) {
            synchronized(this) {
                mState = STATE_OPEN_ERROR;
                notifyAll();
            }
            NETDEBUG.p("ATDriver.OpenChannel: channel ["+sDebugChannelName+"] channel not available", 1);
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);
        }
        
        synchronized (sSync) {
            // A fresh channel may report its own timeout again, so the one-shot flag is cleared
            // after each successful open.
            sHasSentTimeout = false;
        }

        // The streams and STATE_AVAILABLE are published together under the lock, so a thread that
        // sees the available state under the same lock also sees the new streams.
        synchronized(this) {
            mInStream = mATInterface.getInputStream();
            mOutStream = mATInterface.getOutputStream();
            
            mState = STATE_AVAILABLE;
            notifyAll();
        }

         
        try {
            NETDEBUG.p("PMD["+sDebugChannelName+"] OnChannelAvailable" , 1);        
            // onChannelAvailable runs on the thread that called openChannel, which is the reader
            // thread for every reopen. The thread does not return to reading until the hook
            // returns, so the hook must not wait for a reply from the reader.
            onChannelAvailable();
        } catch (Throwable ex) {
            NETDEBUG.p("ATDriver: Exception during OnChannelAvailable", 1);
            ex.printStackTrace();
        }
    }
    
    /**
     * The ModemReader's own monitor guards mAutoHandleResponse, the queue and both abort flags.
     * Sending threads wait on it in getNextLine and resyncThroughQueue, and the reader thread
     * notifies it when it queues a line or the channel closes.
     */
    final class ModemReader implements Runnable
    {
        //
        // member data
        //
        int                         mAutoHandleResponse = 0;
        /**
         * Holds lines the reader received while auto-handling was stopped, in arrival order.
         * getNextLine and resyncThroughQueue consume them, and resumeAutoHandleResponse replays
         * whatever is left.
         */
        final ArrayList             mUnhandledQueue;
        /**
         * Compared with Thread.currentThread to refuse commands sent from the reader thread. It
         * also lets getNextLine read the stream directly when called on that thread.
         */
        final Thread                mReaderThread;                    
        /**
         * True only while getNextLine runs; resumeAutoHandleResponse reads it just to log a
         * warning.
         */
        boolean                     mInGetNextLine = false;
        /**
         * Set when the channel closes while auto-handling is stopped, so any waiting or later
         * getNextLine throws ERROR_CHANNEL_CLOSED. It stays set until the stop count returns to
         * zero.
         */
        boolean                     mAbortGetNextLine = false;

        //
        // KickOff the read thread on construction.
        //
        ModemReader() {
            // The queue is created before the thread starts, because run may append to it at once.
            mUnhandledQueue = new ArrayList();
            mReaderThread = new Thread(this, "ModemReader:"+sDebugChannelName);
            mReaderThread.start();
        }
        
        //
        // Reads one non-empty line, or a "> " prompt.  Returns null when the
        // channel is closed or fails; read timeouts are passed on to the caller.
        //
        private String readLine()
        throws InterruptedIOException
        {
            // Bytes are read one at a time and appended as chars until CR or LF. For the input
            // "\r\nOK\r\n", the leading CR and LF are skipped and "OK" is returned when the next
            // CR arrives. A "> " prompt is returned without waiting for a line end, because the
            // modem's prompt is not followed by a newline.
            byte[] charbuf = new byte[1];
            StringBuilder sb = new StringBuilder();

            for ( ; ; ) {
                int nread;

                try {
                    // This read blocks for the stream's read timeout if one is set; a timeout
                    // surfaces as InterruptedIOException.
                    nread = mInStream.read(charbuf);
                } catch ( InterruptedIOException e ) {
                    throw e; // so caller can abort
                } catch (IOException ex) {                    
                    // an exception here means that we're not in a connected state.
                    if (mState != STATE_OPENING) {
                        NETDEBUG.p("ATDriver.ReadLine: channel ["+sDebugChannelName+"] empty read (closed or timeout)", 1);
                    }
                    // This IOException handler and the NullPointerException handler below both
                    // return null, which callers treat as a closed channel. The null-pointer case
                    // also covers mInStream being null before the first open or after a close.
                    return null;
                } catch (NullPointerException ex) {
					// Shutting down the socket causes this.
                    return null;
				}
                // A count other than 1, such as -1 at end of stream, is also treated as a closed
                // channel.
                if ( nread != 1 ) {
                    NETDEBUG.p("ATDriver.ReadLine: channel ["+sDebugChannelName+"] empty read (closed)", 1);
                    return null;
                }

                if ( (charbuf[0] == '\r') || (charbuf[0] == '\n') ) {
                    // Empty lines are skipped, so a returned line is never empty; callers such as
                    // sendATCommandGetNumericResponse rely on that when they call charAt(0).
                    if ( sb.length() == 0 ) {
                        continue;
                    }
                    NETDEBUG.p("PMD["+sDebugChannelName+"]<<"+sb.toString(), 0);

                    return sb.toString();
                }
                sb.append((char)charbuf[0]);

                // The prompt test only fires when the buffer is exactly two chars long, so "> "
                // inside a longer line does not end it. A line that starts with "> " is split
                // after those two chars, and the rest becomes the next line.
                if ((sb.length() == 2) &&
                        (sb.charAt(0) == '>') && (sb.charAt(1) == ' '))
                    return sb.toString();
            }
        }

        //
        // This is the thread loop that does the reading.  
        //
        public final void run()
        {
            ThreadControl.disableOOME();

            for ( ; ; ) {
                String line;
                try {
                    // The reader normally runs with no read timeout. A timeout here, for example
                    // one set by waitForCommandInterpreter, is treated like a closed channel and
                    // leads to a reopen.
                    line = readLine();
                } catch ( InterruptedIOException e ) {
                    // readLine() should never time out here.
                    line = null;
                    NETDEBUG.p("ATDriver: channel "+sChannel+" unexpected timeout in ReadLine", 1);
                }

                // A closed channel leaves any waiting sender without a reply. The abort flag, the
                // emptied queue and notify make its getNextLine throw ERROR_CHANNEL_CLOSED at once
                // instead of waiting out the full timeout.
                if (line == null) {
                    synchronized (this) {
                        if ( mAutoHandleResponse > 0 ) {
                            mAbortGetNextLine = true;
                            mUnhandledQueue.clear();
                            notify();
                        }
                    }

                    try
                    {
                        NETDEBUG.p("PMD["+sDebugChannelName+"] OnChannelClose", 1);        
                        ATDriver.this.onChannelClose();                        
                    } catch (Throwable ex) {
                        NETDEBUG.p("ATDriver: Exception during OnChannelClose", 1);
                        ex.printStackTrace();
                    }
                    try {
                        // This reopens on the reader thread, so no lines are read until it
                        // finishes. An ATDriverError, raised after disconnectFromChannel or when
                        // the interface cannot be obtained, ends the thread for good.
                        ATDriver.this.openChannel();
                    } catch (ATDriverError ex) {
                        // The channel can't be reopened, so exit.
                        return;
                    }
                    continue;
                }
                synchronized ( this ) {
                    if ( mAutoHandleResponse > 0 ) {
                        appendToUnhandledQueue(line);
                        continue;
                    }
                }
                handleModemReaderResponse(line);
            }
        }

        //
        // This is the stuff that handles the queue when parsing serial data.
        //
        private void appendToUnhandledQueue(String line) {
            // notify wakes a sender blocked in getNextLine or resyncThroughQueue.
            synchronized ( this ) {
                mUnhandledQueue.add(line);
                notify();
            }
        }

        final void stopAutoHandleResponse() {
            synchronized ( this ) {
                // The count nests, so each stopAutoHandleResponse must be paired with exactly one
                // resumeAutoHandleResponse. The senders do the resume in finally blocks so errors
                // cannot leave the count raised.
                mAutoHandleResponse++;
            }
        }

        final void resumeAutoHandleResponse() {
            // The short-timeout request is one-shot; clearing it when a command ends means the
            // next command uses the normal or long timeout unless it asks again. This write
            // happens outside the monitor.
            mResyncOnShortTimeout = false;

            synchronized ( this ) {
                mAutoHandleResponse--;
                if ( mAutoHandleResponse == 0 ) {
                    // Clearing the abort flag lets the next command wait for replies again after a
                    // channel close.
                    mAbortGetNextLine = false;
                    if ( mInGetNextLine ) {
                        DEBUG.p("ATDriver: it looks like you're resumeAutoHandleResponse'ing while in getNextLine");    
                    }
                    while ( mUnhandledQueue.size() > 0 ) {
                        String line = (String)mUnhandledQueue.get(0);
                        mUnhandledQueue.remove(0);
                        handleModemReaderResponse(line);
                    }
                    mUnhandledQueue.clear();
                }
            }
        }

        // Sends "AT" and drops queued lines until EXTRANEOUS_AT_GOBBLE_TIME_MSEC after its "OK";
        // with no "OK" the channel timeout is reported once, as waitForCommandInterpreter does.
        // Lines come through the queue, so the stream is read only by the reader thread. Must be
        // called with this lock held.
        private void resyncThroughQueue()
        throws ATDriverError
        {
            write("AT"+'\r');
            // With "OK" arriving 1200 ms after the write, the deadline moves to 1700 ms, and every
            // line up to then is dropped, including the late reply to the timed-out command. If no
            // "OK" comes within 5000 ms, the loop ends and the timeout is reported.
            long end = System.currentTimeMillis() + ATTIME_OUT_SHORT;
            boolean sawOk = false;
            long remain;
            while ( !mAbortGetNextLine && (remain = (end - System.currentTimeMillis())) > 0 ) {
                if ( mUnhandledQueue.isEmpty() ) {
                    try {
                        // wait releases the ModemReader monitor, so the reader thread can append
                        // the lines this loop is waiting for.
                        wait(remain);
                    } catch ( InterruptedException e ) {
                        // retry until the deadline
                    }
                    continue;
                }
                String line = (String)mUnhandledQueue.remove(0);
                if ( !sawOk && line.startsWith("OK") ) {
                    sawOk = true;
                    end = System.currentTimeMillis() + EXTRANEOUS_AT_GOBBLE_TIME_MSEC;
                }
            }
            // A channel close during the resync sets the abort flag; that is not reported as a
            // timeout, because the reader is already reopening the channel.
            if ( !sawOk && !mAbortGetNextLine ) {
                reportChannelTimeout("AT");
            }
        }

        final String getNextLine()
        throws ATDriverError
        {
            // Commands sent from the SysApp or event-sender thread are only logged with a stack
            // trace, not refused.
            if (SysApp.isInSysAppThread()) {
                DEBUG.p("ERROR: ATDriver: command sent while in SysApp thread!");
                new Throwable().printStackTrace();
            }
            if (Screen.isEventSenderThread()) {
                DEBUG.p("ERROR: ATDriver: command sent while in EventSender thread!");
                new Throwable().printStackTrace();
            }

            synchronized ( this ) {
                mInGetNextLine = true;
                try {
                    // A stop count of zero means the reader thread is dispatching lines itself, so
                    // none would reach this queue. A caller must call stopAutoHandleResponse
                    // first, or this throws ERROR_OTHER.
                    if ( mAutoHandleResponse == 0 ) {
                        DEBUG.p("ATDriver: attempt to getNextLine while auto-handling responses!");    
                        throw new ATDriverError(ATDriverError.ERROR_OTHER);
                    }
                    while ( mUnhandledQueue.isEmpty() &&
                            !mAbortGetNextLine ) {

                        // On the reader thread nobody else fills the queue, so waiting would never
                        // end. The line is read straight from the stream instead, with no timeout,
                        // and a null read becomes ERROR_CHANNEL_CLOSED.
                        if ( mReaderThread == Thread.currentThread() ) {
                            String result;
                            try {
                                result = readLine();
                            } catch ( InterruptedIOException e ) {
                                // readLine() should never time out here.
                                result = null;
                                NETDEBUG.p("ATDriver: channel "+sChannel+" unexpected timeout in ReadLine", 1);
                            }
                            if ( result == null )
                                throw new ATDriverError(ATDriverError.ERROR_CHANNEL_CLOSED);
                            return result;
                        }
                        // The wait is 5000 ms when the resync flag is set, otherwise 300000 ms
                        // while any instance has a long-timeout request pending, otherwise 30000
                        // ms. Because sLongTimeout is static, one driver's long-timeout request
                        // also lengthens waits on every other instance.
                        long timeoutMsec = mResyncOnShortTimeout ?
                                ATTIME_OUT_SHORT
                                :                             (sLongTimeout > 0 ? (long)ATTIME_OUT_LONG
                                        :                            ATTIME_OUT_NORMAL);
                        long end = System.currentTimeMillis() + timeoutMsec;
                        long remain;
                        // The remaining time is recomputed after each wake, so spurious wakeups
                        // and interrupts go back to waiting only until the original deadline.
                        while ( mUnhandledQueue.isEmpty() && !mAbortGetNextLine &&
                                (remain = (end - System.currentTimeMillis())) > 0 ) {
                            try {
                                wait(remain);
                            } catch ( InterruptedException e ) {
                                // Sleep was interrupted, but we probably woke up.
                                // Go back to sleep.
                                NETDEBUG.p("ATDriver: sleep interrupted, retrying");    
                            }
                        }
                        // After a normal timeout, the channel is reported once and the outer loop
                        // starts another full wait. So getNextLine keeps waiting until a line
                        // arrives or the channel aborts. Only the resync case gives up, by
                        // throwing ATDriverTimeoutError after draining, which the retrying senders
                        // catch.
                        if ( mUnhandledQueue.isEmpty() && !mAbortGetNextLine ) {
                            // The wait timed out.
                            if ( mResyncOnShortTimeout ) {
                                NETDEBUG.p("ATDriver: channel "+sChannel+" TIMEOUT "+mDebugLastWrite+" -- resyncing");            
                                resyncThroughQueue();
                                throw new ATDriverTimeoutError();
                            }
                            else {
                                reportChannelTimeout(mDebugLastWrite);
                            }
                        }
                    }
                    // When the channel closed, the queue was already emptied, so an abort always
                    // wins over any stale line.
                    if ( mAbortGetNextLine ) {
                        throw new ATDriverError(ATDriverError.ERROR_CHANNEL_CLOSED);
                    }
                    String result = (String)mUnhandledQueue.get(0);
                    mUnhandledQueue.remove(0);
                    return result;
                } finally {
                    mInGetNextLine = false;
                }

            }
        }
    }

    /**
     * Parses the fields after the first colon of a response line as the format letters say: 's' is
     * a string, 'h' a string passed through GSMStrings.fromGSM0707HexString, 'i' an Integer and
     * 'r' an int[2] from "(low-high)". Other letters consume nothing. It returns null when there
     * is no colon, and on a parse error it returns the fields read so far. For example, format
     * "ii" with "+CSQ: 17,99" gives [17, 99].
     */
    public static List<Object> parseResponseLine(String formatSpecifier, String text) {
        List<Object> resultData = new ArrayList<Object>();
        int textLength = text.length();
        int fmtLength = formatSpecifier.length();
        int textIndex, fmtIndex;

        // Returns null if the line has no colon.

        int colonIndex = text.indexOf(':');
        if ( colonIndex < 0 ) {
            return null;
        }
        // Parsing starts after the first colon only, so colons inside later fields, such as a
        // quoted time, are kept as data.
        textIndex = colonIndex + 1;

        // Advance textIndex to beginning of next data.  (find first
        // non-white space)
        while ( (textIndex < textLength) && (text.charAt(textIndex) == ' ') ) {
            textIndex++;
        }
        
        for ( fmtIndex = 0; fmtIndex < fmtLength; fmtIndex++ ) {
            // The first field has no comma before it, so it counts as already found. Later fields
            // must first consume a comma.
            boolean parameterSpaceFound = (fmtIndex == 0);

            // Every char up to and including the next comma is skipped, then any spaces after it.
            // This also steps over the ')' left by an 'r' field, or stray text between fields.
            if ( fmtIndex != 0 ) {
                // Advance past the comma and any following spaces
                while ( (textIndex < textLength) &&
                         (!parameterSpaceFound || text.charAt(textIndex) == ' ') ) {
                    if ( text.charAt(textIndex) == ',' ) {
                        parameterSpaceFound = true;
                    }
                    textIndex++;
                }
            }

            // Text that ends right after a comma yields one trailing empty 's' field. For example,
            // "is" with "+X: 1," gives [1, ""], while "+X: 1" gives [1]. An 'h' field gets nothing
            // in either case.
            if ( textIndex >= textLength ) {
                // If we were looking for a parameter, and we found spaces
                // then terminate the parameter list and return what we've
                // got.
                if ( parameterSpaceFound && (formatSpecifier.charAt(fmtIndex) == 's') ) {
                    resultData.add("");
                }
                break;
            }

            switch ( formatSpecifier.charAt(fmtIndex) ) {
            case 's':  // fallthrough to 'h'
            case 'h':
                // A quoted field ends at the next quote, so commas inside the quotes stay in the
                // value; quotes cannot be escaped.
                if ( text.charAt(textIndex) == '"' ) {
                    int startTextIndex, endTextIndex;

                    // Quoted string.  Find the matching quote

                    textIndex++;
                    startTextIndex = textIndex;
                    while ( (textIndex < textLength) && (text.charAt(textIndex) != '"') ) textIndex++;
                    // Without a closing quote, the partial field is dropped and the fields parsed
                    // so far are returned.
                    if ( textIndex == textLength ) {
                        // end quote missing
                        return resultData;
                    }
                    if ( textIndex > startTextIndex ) {
                        String temp = text.substring(startTextIndex, textIndex);
                        if ( formatSpecifier.charAt(fmtIndex) == 'h' ) {
                            resultData.add(GSMStrings.fromGSM0707HexString(temp));
                            
                        } else {
                            resultData.add(temp);
                        }
                    } else if ( textIndex == startTextIndex ) {
                        // found empty string
                        resultData.add("");
                    }

                    // Advance textIndex past the data (and closing
                    // quote)
                    textIndex++;
                    break;

                } else {
                    // Just a string.  Find the matching comma
                    int startTextIndex = textIndex;
                    while ( (textIndex < textLength) && (text.charAt(textIndex) != ',') ) textIndex++;
                    // An unquoted field runs to the next comma or the end of the text, keeping any
                    // trailing spaces.
                    if ( textIndex > startTextIndex ) {
                        String temp = text.substring(startTextIndex, textIndex);
                        if ( formatSpecifier.charAt(fmtIndex) == 'h' ) {
                            resultData.add(GSMStrings.fromGSM0707HexString(temp));
                        } else {
                            resultData.add(temp);
                        }
                    } else if ( textIndex == startTextIndex ) {
                        // found empty string
                        resultData.add("");
                    }
                }
                break;

            case 'i':
                {
                    // Judged by its use here, toIntNextIndex returns the value and the index just
                    // past it. If the index does not move, no number was found, and parsing stops.
                    int nextInt[] = StringUtils.toIntNextIndex(text, textIndex);
                    if ( textIndex == nextInt[1] ) {
                        // parse error.
                        return resultData;
                    }
                    textIndex = nextInt[1];
                    resultData.add(Integer.valueOf(nextInt[0]));
                }
                break;

            case 'r':
                // expected format: (low_int-high_int)
                {
                    // Each step checks the end of the text first, because charAt would throw past
                    // it. For example, "(1-5)" gives the int[] {1, 5}, while "(1-" returns the
                    // fields before it.
                    if ( text.charAt(textIndex) != '(' ) {
                        return resultData;
                    }
                    textIndex++;
                    if ( textIndex >= textLength ) {
                        // Wasn't expecting string termination
                        return resultData;
                    }
                    int nextInt[] = StringUtils.toIntNextIndex(text, textIndex);
                    if ( textIndex == nextInt[1] ) {
                        // parse error.
                        return resultData;
                    }
                    int lowRange = nextInt[0];
                    textIndex = nextInt[1];
                    if ( textIndex >= textLength ) {
                        // Wasn't expecting string termination
                        return resultData;
                    }
                    if ( text.charAt(textIndex) != '-' ) {
                        // parse error.
                        return resultData;
                    }
                    textIndex++;
                    if ( textIndex >= textLength ) {
                        // Wasn't expecting string termination
                        return resultData;
                    }
                    nextInt = StringUtils.toIntNextIndex(text, textIndex);
                    if ( textIndex == nextInt[1] ) {
                        // parse error.
                        return resultData;
                    }
                    int highRange = nextInt[0];
                    textIndex = nextInt[1];
                    if ( textIndex >= textLength ) {
                        // Wasn't expecting string termination
                        return resultData;
                    }
                    if ( text.charAt(textIndex) != ')' ) {
                        // parse error.
                        return resultData;
                    }

                    int[] rr = new int[2];
                    rr[0] = lowRange;
                    rr[1] = highRange;
                    resultData.add(rr);
                }
                // The closing parenthesis is skipped by the next iteration.
            default:
                break;
            }
        }
        
        return resultData;
    }

    //-------------------------------------------------------------------
    //
    // Uses the long timeout for the next command.
    //
    public final void setNextCommandLongTimeout()
    {
        // The per-instance flag makes repeated calls before one command raise the shared count
        // only once. The sender's finally block lowers it again after that command, whether it
        // succeeded or failed.
        synchronized(sSync) {
            if (!mLongTimeout) {
                mLongTimeout = true;
                sLongTimeout++;
            }
        }
    }
    
    //-------------------------------------------------------------------
    //
    // Used when we want to speed up the timeout time, but if we get no
    // response we want to still be around when the modem responds
    // so that we can parse it and catch our tail.
    //
    public void setNextCommandResyncOnShortTimeout() 
    {
        // Read by getNextLine and cleared by resumeAutoHandleResponse, so it affects only the next
        // command this driver sends. It is set without a lock; the retrying senders set it while
        // holding the driver's lock, just before they send.
        mResyncOnShortTimeout = true;
    }

    //-------------------------------------------------------------------
    //
    // Returns false if the channel could not be opened.
    //
    public final boolean isRadioFunctioning() {
        // Every state except STATE_OPEN_ERROR counts, including opening and disconnected.
        return mState != STATE_OPEN_ERROR;
    }
    public final boolean isChannelAvailable() {
        return (mState == STATE_AVAILABLE) || (mState == STATE_INITIALIZED);
    }

    //-------------------------------------------------------------------
    //
    // Called by the subclass when its init sequence completes 
    // successfully.
    //
    public final void initSequenceComplete() {
        // Only STATE_AVAILABLE can advance, and every reopen sets STATE_AVAILABLE again. The
        // subclass must therefore call this after each reopen's init sequence, or safeToEnterSleep
        // keeps returning false.
        synchronized (this) {
            if ( mState != STATE_AVAILABLE )
            {
                DEBUG.p("ATDriver: WARN: InitSequenceComplete called in invalid state");    
                return;
            }

	        DEBUG.p("PMD[sys]: STATE_INITIALIZED");
    	    mState = STATE_INITIALIZED;
        	notifyAll();
    	}
    }

    //-------------------------------------------------------------------
    //  
    // Sends an AT command to the channel and waits for a completion
    // code.
    //
    public void sendATCommand(
        String              command,
        boolean             bExpectUnsolNoCarrier
        ) throws ATDriverError
    {
        // allow others to check for illegal commands without sending
        checkForIllegalCommand(command);

        // Only the public path runs checkForIllegalCommand, so package callers of
        // sendATCommandAllowIllegal skip the $CALON and unlock-attempt checks.
        sendATCommandAllowIllegal(command, bExpectUnsolNoCarrier);
    }
    
    final void sendATCommandAllowIllegal(
        String              command,
        boolean             bExpectUnsolNoCarrier
        ) throws ATDriverError
    {
        // Writing from the reader thread is not supported.
        if ( mReader.mReaderThread == Thread.currentThread() ) {
            // The reader thread is refused before anything is written, with ERROR_INVALID_THREAD.
            DEBUG.p("PMD["+sDebugChannelName+"] ASSERT: Can't Write from reader thread");
            throw new ATDriverError(ATDriverError.ERROR_INVALID_THREAD);
        }

        // The driver's lock keeps commands from different threads apart. Auto-handling is stopped
        // before the write, so the reply lines are queued for this thread rather than passed to
        // handleUnsolicitedResponse.
        synchronized(this) {
            mReader.stopAutoHandleResponse();
            try {
                setBusyFlag(true);

                write("AT"+command+'\r');
                // The reply is read only for its end: "OK" matches the prefix, and error codes
                // throw ModemErrorResult. With in-band unsolicited mode off, "NO CARRIER" makes
                // waitForResponseString return null, and this method then also returns normally.
                waitForResponseString("OK", bExpectUnsolNoCarrier);
            } finally {
                // These steps run on every exit, so the stop count stays balanced and any
                // long-timeout request is released even when the command fails.
                setBusyFlag(false);
                mReader.resumeAutoHandleResponse();
                if (mLongTimeout) {
                    synchronized(sSync) {
                        mLongTimeout = false;
                        sLongTimeout--;
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------
    //
    // Sends a command PUBLICLY, and enforces no multithreaded access.
    //
    public final void sendATCommand(
        String              command) throws ATDriverError
    {
        // Equivalent to sendATCommand(command, false), so "NO CARRIER" is not expected as an
        // error.
        sendATCommand(command, false);
    }

    //-------------------------------------------------------------------
    //
    // Sends an AT command to the channel and waits for a completion
    // code.  If while waiting, we time out, we retry, up to five times.
    //
    public final void sendATCommandRetryOnTimeout(
        String              command,
        boolean             bExpectUnsolNoCarrier) throws ATDriverError
    {
        // Each attempt waits 5000 ms and then resyncs for up to about another 5500 ms before
        // ATDriverTimeoutError is thrown, so five failed attempts can take roughly 52 s. Any other
        // ATDriverError ends the loop at once.
        final int ATTempts = 5;

        for (int i=0; i<ATTempts; i++) {
            // The lock is reentrant and held from setting the resync flag until the command ends,
            // so no other thread's command can consume or clear the flag in between.
            synchronized(this) {
                try {
                    setNextCommandResyncOnShortTimeout();
                    sendATCommand(command, bExpectUnsolNoCarrier);
                    return;
                } catch (ATDriverTimeoutError e) {}
            }
        }
        throw new ATDriverTimeoutError();
    }
    
    //-------------------------------------------------------------------
    //
    // Like sendATCommandGetResponse, retrying up to five times on timeout.
    //
    public final String sendATCommandGetResponseRetryOnTimeout(String command, String responseHeader) throws ATDriverError
    {
        final int ATTempts = 5;

        for (int i=0; i<ATTempts; i++) {
            // The same retry scheme as sendATCommandRetryOnTimeout; a reply without the header
            // still throws ERROR_INVALID_RESPONSE on the first attempt.
            synchronized(this) {
                try {
                    setNextCommandResyncOnShortTimeout();
                    return sendATCommandGetResponse(command, responseHeader);
                } catch (ATDriverTimeoutError e) {}
            }
        }
        throw new ATDriverTimeoutError();
    }

    //-------------------------------------------------------------------
    //
    public final String sendATCommandGetResponse(
        String              command,
        String              responseHeader
        ) throws ATDriverError
    {
        String result = null;

        // Writing from the reader thread is not supported.
        if ( mReader.mReaderThread == Thread.currentThread() ) {
            DEBUG.p("PMD["+sDebugChannelName+"] ASSERT: Can't Write from reader thread");
            throw new ATDriverError(ATDriverError.ERROR_INVALID_THREAD);
        }
            
        checkForIllegalCommand(command);

        synchronized(this) {
            mReader.stopAutoHandleResponse();
            try {
                setBusyFlag(true);
                write("AT"+command+'\r');
                // Returns the first line that starts with responseHeader. For example, header
                // "+CSQ:" with the replies "+CSQ: 17,99" and "OK" returns "+CSQ: 17,99". A final
                // code before the header gives null.
                result = waitForResponseString(responseHeader, 
                                               false);
                // The trailing "OK" is consumed only after a header line; otherwise the final code
                // was already read.
                if ( result != null ) {
                    waitForResponseString("OK", false);
                }
            } finally {
                setBusyFlag(false);
                mReader.resumeAutoHandleResponse();
                if (mLongTimeout) {
                    synchronized(sSync) {
                        mLongTimeout = false;
                        sLongTimeout--;
                    }
                }
            }
        }
        
        // Thrown after the finally cleanup, so auto-handling has resumed before the caller sees
        // the error.
        if ( result == null ) throw new ATDriverError(ATDriverError.ERROR_INVALID_RESPONSE);
        return result;
    }
    
    //-------------------------------------------------------------------
    //
    // Sends an AT command to the channel code and waits for result
    // code.  This function assumes that the first character of the
    // response is a digit, and returns the string numeric value.  For
    // convenience, the string can be converted to an int using
    // Integer.parseInt.  This is a handy function for things like
    // AT+CSQ, and AT+CEER
    //
    // Throws if there is no numeric response.
    //
    public final String sendATCommandGetNumericResponse(
        String              command
        ) throws ATDriverError
    {
        String result = null;

        // Writing from the reader thread is not supported.
        if ( mReader.mReaderThread == Thread.currentThread() ) {
            DEBUG.p("PMD["+sDebugChannelName+"] ASSERT: Can't Write from reader thread");
            throw new ATDriverError(ATDriverError.ERROR_INVALID_THREAD);
        }
            
        checkForIllegalCommand(command);

        synchronized(this) {
            mReader.stopAutoHandleResponse();
            try {
                setBusyFlag(true);
                write("AT"+command+'\r');
                for ( ; ; ) {
                    String line = mReader.getNextLine();
                    // readLine never returns empty lines, so charAt(0) cannot fail here. The first
                    // line starting with a digit, for example "17" in reply to a numeric query,
                    // becomes the result.
                    if ( Character.isDigit(line.charAt(0)) ) {
                        result = line;
                        break;
                    }
                    // Lines that start with a non-digit go through the final and unsolicited
                    // check. A final code with no numeric line first leaves result null, which
                    // ends in ERROR_INVALID_RESPONSE.
                    if ( handleFinalOrUnsolicitedResponse(line, false) ) {
                        break; // final result without a number
                    }
                }
                if ( result != null ) {
                    waitForResponseString("OK", false);
                }
            } finally {
                setBusyFlag(false);
                mReader.resumeAutoHandleResponse();
                if (mLongTimeout) {
                    synchronized(sSync) {
                        mLongTimeout = false;
                        sLongTimeout--;
                    }
                }
            }
        }
        
        if ( result == null ) throw new ATDriverError(ATDriverError.ERROR_INVALID_RESPONSE);
        return result;
    }
    
    //-------------------------------------------------------------------
    //
    // This function sends an AT Command whose response is multi-line.
    // Only lines that are prefixed by "header" are returned, unparsed
    // and with the header kept.  If getNextLine is set, the line that
    // follows each of them is appended after a '\r'.
    //
    public final String[] sendATCommandGetMultilineResponse(
        String              command,
        String              header,
        boolean             getNextLine
        ) throws ATDriverError
    {
        List result = new ArrayList();

        // Writing from the reader thread is not supported.
        if ( mReader.mReaderThread == Thread.currentThread() ) {
            DEBUG.p("PMD["+sDebugChannelName+"] ASSERT: Can't Write from reader thread");
            throw new ATDriverError(ATDriverError.ERROR_INVALID_THREAD);
        }
            
        checkForIllegalCommand(command);

        synchronized(this) {
            mReader.stopAutoHandleResponse();
            try {
                setBusyFlag(true);
                write("AT"+command+'\r');
                // Each call returns the next line with the header, or null when the final code
                // arrives, so the loop gathers header lines until the command ends. Other lines
                // are passed to handleUnsolicitedResponse on the way.
                for ( String line = waitForResponseString(header, false);
                      line != null;
                      line = waitForResponseString(header, false) ) {
                    if (getNextLine) {
                        // The following line is taken as is, even if it is a final code. For
                        // example, "+CMGL: 1,0,,23" followed by a PDU line becomes "+CMGL:
                        // 1,0,,23\r<pdu line>".
                        line += '\r' + mReader.getNextLine();
                    }
                    result.add(line);
                }
            } finally {
                setBusyFlag(false);
                mReader.resumeAutoHandleResponse();
                if (mLongTimeout) {
                    synchronized(sSync) {
                        mLongTimeout = false;
                        sLongTimeout--;
                    }
                }
            }
        }

        String[] ret = new String[result.size()];
        result.toArray(ret);
        return ret;
    }


    private void dispatchAsyncRecord(AsyncRecord ar) {
        synchronized (mAsyncRecords) {
            // Dial records go after any dial records already at the head of the queue, but ahead
            // of every other record. The queue [D1, X, Y] becomes [D1, D2, X, Y], and [X, D1]
            // becomes [D2, X, D1].
            if ( ar.type == TYPE_NO_RESPONSE_DIAL_COMMAND ) {
                // Dial commands go ahead of any queued records that are
                // not dial commands.
                int i = 0;
                int mAsyncRecordsSize = mAsyncRecords.size();
                for ( ; i < mAsyncRecordsSize; i++ ) {
                    AsyncRecord rec = mAsyncRecords.get(i);
                    if (rec.type != TYPE_NO_RESPONSE_DIAL_COMMAND) {
                        break;
                    }
                }
                mAsyncRecords.add(i, ar);
            } else {
                mAsyncRecords.add(ar);
            }
            // A sender thread is started only when none is recorded; all dispatching goes through
            // mAsyncRecords under its own monitor.
            if ( mAsyncSender == null ) {
                mAsyncSender = new AsyncSender(this);
    			new Thread(mAsyncSender, "ATDriver Async").start();
            }
        }
    }
    
    public final ATCancelable sendATCommandAsync(String command, 
                                                 int type,
                                                 Event eventToSend) 
    {
        // The record itself is returned as the ATCancelable handle for the caller.
        AsyncRecord ar = new AsyncRecord(this, eventToSend, command, type, null);
        dispatchAsyncRecord(ar);
        return ar;
    }
    public final ATCancelable sendATCommandGetResponseAsync(String command,
                                                            String tag,
                                                            int type,
                                                            Event eventToSend) 
    {
        AsyncRecord ar = new AsyncRecord(this, eventToSend, command, type, tag);
        dispatchAsyncRecord(ar);
        return ar;
    }

    final void TEST_causeExceptionInAsyncDispatcher(Event eventToSend) {
        // Queues a record with an empty command and TYPE_TEST_CAUSE_EXCEPTION, with no response
        // tag.
        AsyncRecord ar = new AsyncRecord(this, eventToSend, "", TYPE_TEST_CAUSE_EXCEPTION, null);
        dispatchAsyncRecord(ar);
        return;
    }

    private void waitForSMSPrompt() 
    throws ATDriverError
    {
        // This can match only because readLine returns "> " as soon as those two chars arrive,
        // without a line end.
        waitForResponseString("> ", false);
    }

    //-------------------------------------------------------------------
    //
    // Sends a command, waits for the "> " prompt, sends the pdu followed
    // by CTRL-Z and waits for the response.
    //
    public final String sendATCommandWithPDUGetResponse(
        String              command,
        String              responseHeader,
        String              outputpdu
        ) throws ATDriverError
    {
        String result = null;

        // Writing from the reader thread is not supported.
        if ( mReader.mReaderThread == Thread.currentThread() ) {
            DEBUG.p("PMD["+sDebugChannelName+"] ASSERT: Can't Write from reader thread");
            throw new ATDriverError(ATDriverError.ERROR_INVALID_THREAD);
        }
            
        checkForIllegalCommand(command);

        synchronized(this) {
            try {
                // stopAutoHandleResponse is inside the try, so the finally block always runs the
                // matching resume. The long timeout covers the prompt wait and the reply to the
                // PDU.
                mReader.stopAutoHandleResponse();
                setNextCommandLongTimeout();
                setBusyFlag(true);

                write("AT"+command+'\r');
                waitForSMSPrompt();
                
                // The PDU is written with no carriage return; the byte 26 written next (CTRL-Z)
                // ends it. That byte write does not update mDebugLastWrite, so a later timeout
                // report names the PDU text.
                write(outputpdu);

                // Final CTRL-Z
                write((byte) 26);

                result = waitForResponseString(responseHeader, false);
                // Thrown inside the try, so the busy flag, auto-handling and the long-timeout
                // count are still reset before the error leaves.
                if ( result == null )
                    throw new ATDriverError(ATDriverError.ERROR_INVALID_RESPONSE);
                
                waitForResponseString("OK", false); 
            } finally {
                setBusyFlag(false);
                // The outer wrapper, which has the same effect as calling
                // mReader.resumeAutoHandleResponse directly.
                resumeAutoHandleResponse();
                if (mLongTimeout) {
                    synchronized(sSync) {
                        mLongTimeout = false;
                        sLongTimeout--;
                    }
                }
            }
        }
        
        return result;
    }

    //-------------------------------------------------------------------
    //
    // Closes the channel for good.  The reader thread stops once it
    // fails to reopen the channel.
    //
    public final void disconnectFromChannel() {
        // Removing the driver from sInstances makes safeToEnterSleep ignore it. Closing the
        // interface makes the reader's read fail, and openChannel then refuses because of
        // STATE_DISCONNECTED, so the reader thread exits.
        DEBUG.p("sys: Disconnecting ATDriver from channel");
        synchronized(sInstances) {
            sInstances.remove(this);
        }
        synchronized(this) {
            if ( mATInterface != null ) {
                mATInterface.close();
            }
            mATInterface = null;
            mInStream = null;
            mOutStream = null;

            // From now on both write methods throw ERROR_RADIO_NOT_PRESENT, and isChannelAvailable
            // is false.
            mState = STATE_DISCONNECTED;
            notifyAll();
        }
    }

    
    //-------------------------------------------------------------------
    //  
    // Rejects $CALON on external builds and limits network unlock attempts.
    //
    private static void checkForIllegalCommand(
            String              command
            ) throws ATDriverError
    {
        // Checks run on an uppercase copy, so "$calon" and "clck" are caught too. $CALON is
        // refused only when the config option "external" is set and the revision tag differs from
        // the literal compared here.
        String uc = command.toUpperCase();
        // Check for illegal command that can keep us out of a call.
        if((Strings.get(StringResources.ID_REVISION_TAG).equals("zante") == false &&
           Config.hasOption("external")) &&
           (uc.indexOf("$CALON") != -1)) {
            DEBUG.p("ATDriver: illegal AT command '" + command + "'");
            NETDEBUG.p("ATDriver: illegal AT command '" + command + "'");
            throw new ATDriverError(ATDriverError.ERROR_ILLEGAL_COMMAND);
        }

        // Without a limit this would allow an unlimited number of unlock attempts.
        if (uc.replaceAll(" ", "").indexOf("CLCK=\"PN\",0") != -1 || uc.indexOf("CPWD=\"PN\"") != -1) {
            // The CLCK test ignores spaces, so +CLCK = "PN", 0 also matches. The count is static,
            // is raised before the command is sent whether or not it then succeeds, and is not
            // reset in this class. The first three matching commands pass, and on the fourth the
            // count becomes 4, which is greater than 3, so the device reboots.
            if (++sNetworkUnlockAttempts > 3) {
                DEBUG.p("ATDriver: too many attempts to unlock phone; rebooting");
                Hardware.reboot();
            }
        }
    }

    /**
     * These wrappers let subclasses run their own exchanges: stop auto-handling, write, read
     * replies with getNextLine, then resume in a finally block to keep the count balanced.
     */
    protected final void resumeAutoHandleResponse() { mReader.resumeAutoHandleResponse(); }
    protected final void stopAutoHandleResponse() { mReader.stopAutoHandleResponse(); }

    protected final String getNextLine() throws ATDriverError { return mReader.getNextLine(); }

    //-------------------------------------------------------------------
    //
    // Keep this private so that nobody writes to our serial port
    //
    private void write(String data) throws ATDriverError
    {
        // Only the error and disconnected states refuse up front; while opening, mOutStream may be
        // null, and that case becomes ERROR_CHANNEL_CLOSED through the NullPointerException
        // handler.
        if ((mState == STATE_OPEN_ERROR) ||
        (mState == STATE_DISCONNECTED)) {
            throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);
        }

        // Stored before the write is attempted; getNextLine uses it to name the command in timeout
        // logs and in the report sent to SysApp.
        mDebugLastWrite = data;
        try {
            NETDEBUG.p("PMD["+sDebugChannelName+"]>>"+data, 0);

            mOutStream.write(data.getBytes()); // default charset

            // Only piped streams are flushed after each write; other stream types get no flush
            // call here.
            if (mOutStream instanceof PipedOutputStream) {
                mOutStream.flush();
            }

        } catch ( IOException ex ) {
            throw new ATDriverError(ATDriverError.ERROR_CHANNEL_CLOSED);
        } catch ( NullPointerException ex ) {
			// Can occur due to shutting down the socket at the wrong time
            throw new ATDriverError(ATDriverError.ERROR_CHANNEL_CLOSED);
		}
    }
    
    void write(byte b) throws ATDriverError {
        if ((mState == STATE_OPEN_ERROR) ||
            (mState == STATE_DISCONNECTED)) {
         throw new ATDriverError(ATDriverError.ERROR_RADIO_NOT_PRESENT);
        }

        try {
            mOutStream.write(b);
            if (mOutStream instanceof PipedOutputStream) {
                mOutStream.flush();
            }
            // Logged after the write, and only if the write succeeded.
            NETDEBUG.p("PMD["+sDebugChannelName+"]>> dec:"+b);
            
        } catch ( IOException ex ) {
            throw new ATDriverError(ATDriverError.ERROR_CHANNEL_CLOSED);
        } catch ( NullPointerException ex ) {
            throw new ATDriverError(ATDriverError.ERROR_CHANNEL_CLOSED);
        }
    }

    //-------------------------------------------------------------------
    //  
    // Gobble up data from modem until we see a prefix.
    //
    private String waitForResponseString(String prefix, boolean bExpectUnsolNoCarrier) throws ATDriverError
    {
        // The prefix is tested before the final codes, so prefix "OK" returns the "OK" line itself
        // and "> " returns the prompt. It returns null when a final code ends the exchange first.
        // Error codes propagate as ModemErrorResult, and any other line is passed to
        // handleUnsolicitedResponse on the calling thread.
        for ( ; ; ) {
            String line = mReader.getNextLine();
            if ( line.startsWith(prefix) ) {
                return line;
            }
            if ( handleFinalOrUnsolicitedResponse(line, bExpectUnsolNoCarrier) ) {
                return null;
            }
        }
    }

    //-------------------------------------------------------------------
    // 
    // Passes a line to handleUnsolicitedResponse, logging any exception.
    //
    private void handleModemReaderResponse(String line)
    {
        // Exceptions, errors included, are logged and swallowed, so one failing handler cannot
        // stop the reader thread or a resume replay.
        try {
            handleUnsolicitedResponse(line);
        } catch (Throwable ex) {
            DEBUG.p("Exception during HandleUnsolicitedResponse");
            ex.printStackTrace();
        }
    }

    //-------------------------------------------------------------------
    //  
    // Returns true if done.
    //
    // With sModeInBandUnsolicited set, NO CARRIER is treated as an
    // unsolicited response unless one was expected.
    //
    private boolean handleFinalOrUnsolicitedResponse(String line, boolean bExpectUnsolNoCarrier) throws ModemErrorResult
    {
        // Errors always throw, and "OK" always completes. "+CEER ERROR" throws only when NO
        // CARRIER was expected; otherwise it falls through to the unsolicited handler.
        // handleUnsolicitedResponse does nothing unless a subclass overrides it.
        if ( line.startsWith("+CME ERROR") ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("+EXT ERROR") ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("+CEER ERROR") && bExpectUnsolNoCarrier ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("+CMS ERROR") ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("BUSY") ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("NO ANSWER") ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("NO DIALTONE") ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("NO CARRIER") ) {
            // In in-band mode, which is the default, "NO CARRIER" counts as an unsolicited event,
            // and waiting continues unless the caller expected it, in which case it throws. With
            // the mode off, it ends the exchange like "OK".
            if ( sModeInBandUnsolicited) {
                if ( bExpectUnsolNoCarrier ) {
                    throw new ModemErrorResult(line);
                }
                try {
                    handleUnsolicitedResponse(line);
                } catch (Throwable ex) {
                    DEBUG.p("Exception during HandleUnsolicitedResponse");
                    ex.printStackTrace();
                }
                return false;
            } else {
                return true;
            }
        }
        if ( line.startsWith("ERROR") ) {
            throw new ModemErrorResult(line);
        }
        if ( line.startsWith("OK") ) {
            return true;
        }
        // Any other line is treated as unsolicited and handled on the sending thread. An exception
        // from the handler does not end the command.
        try {
            handleUnsolicitedResponse(line);
        } catch (Throwable ex) {
            DEBUG.p("Exception during HandleUnsolicitedResponse");
            ex.printStackTrace();
        }        
        return false;
    }

    //-------------------------------------------------------------------
    //
    // Parse any unsolicited or final response codes
    //
    protected void handleUnsolicitedResponse(String response)
    {
    }

    //
    // Static members
    //
    private static final Object sSync = new Object();
    /**
     * The number of instances with a pending long-timeout request, guarded by sSync. While it is
     * above zero, every instance's getNextLine waits 300000 ms instead of 30000 ms.
     */
    private static int              sLongTimeout            = 0;
    /**
     * Guarded by sSync; set by the first timeout report and cleared by each successful
     * openChannel.
     */
    private static boolean          sHasSentTimeout         = false;
    /**
     * Package-visible, so other code in this package can switch off in-band handling of "NO
     * CARRIER".
     */
    static boolean                  sModeInBandUnsolicited  = true;
    /**
     * Guarded by its own monitor; the constructor adds to it, disconnectFromChannel removes from
     * it, and safeToEnterSleep iterates over it.
     */
    private static final List<ATDriver>  sInstances  = new ArrayList<ATDriver>();

    // Private members

    private ATInterface              mATInterface;
    /**
     * Both streams are replaced or nulled only by openChannel and disconnectFromChannel; a null
     * stream turns reads into a closed channel and writes into ERROR_CHANNEL_CLOSED.
     */
    private InputStream       mInStream;
    private OutputStream      mOutStream;
    /**
     * Null until init runs; every sender dereferences it, so a command before init throws
     * NullPointerException.
     */
    ModemReader               mReader;
    /**
     * Guarded by its own monitor in dispatchAsyncRecord.
     */
    final List<AsyncRecord>    mAsyncRecords      = new ArrayList<AsyncRecord>();
    AsyncSender               mAsyncSender; //null if no thread

    /**
     * Starts at STATE_OPENING and changes to STATE_AVAILABLE on each open, to STATE_INITIALIZED on
     * initSequenceComplete, to STATE_OPEN_ERROR on a failed open, and to STATE_DISCONNECTED on
     * disconnect.
     */
    int                       mState             = STATE_OPENING; 
    /**
     * Holds the last string passed to write(String); it names the command in timeout logs and in
     * the report sent to SysApp.
     */
    private String                  mDebugLastWrite    = "";
    private boolean                 mLongTimeout       = false;
    private boolean                 mResyncOnShortTimeout = false;
    /**
     * True for the whole exchange of a synchronous command; safeToEnterSleep refuses sleep while
     * any instance has it set.
     */
    private boolean                 mWaitingForResponse = false;
    /**
     * Counts network unlock commands across all instances; it is raised only in
     * checkForIllegalCommand.
     */
    private static int              sNetworkUnlockAttempts = 0;

    //
    // Channel states
    //
    static final int STATE_OPENING       = 0;
    /**
     * isChannelAvailable treats STATE_AVAILABLE and STATE_INITIALIZED alike. safeToEnterSleep
     * accepts only STATE_INITIALIZED and STATE_OPEN_ERROR.
     */
    static final int STATE_AVAILABLE     = 1;
    static final int STATE_OPEN_ERROR    = 2;
    static final int STATE_INITIALIZED   = 4;
    
    private static final int STATE_DISCONNECTED = 5;

    /**
     * Timeouts in milliseconds: the short one for resync commands, the normal one, and the long
     * one used while sLongTimeout is above zero.
     */
    private static final int ATTIME_OUT_SHORT               = 5000;
    private static final int ATTIME_OUT_NORMAL              = 30000;
    private static final int ATTIME_OUT_LONG                = 300000;
    private static final int ATCHATTER_PRIORITY             = 0;
    /**
     * Read timeout for each handshake read, and how long leftover lines are dropped after the
     * handshake's "OK" or after a resync's "OK".
     */
    private static final int STARTUP_POLL_INTERVAL_MSEC     = 250;
    private static final int EXTRANEOUS_AT_GOBBLE_TIME_MSEC = 500; 
    
    /**
     * Type of Address = International phone number
     */
    public static final int TOA_International         = 145;
    
    /**
     * Type of Address = Unknown type
     */
    public static final int TOA_Unknown               = 129;

    /**
     * Set and cleared by the synchronous senders around each exchange.
     */
    void setBusyFlag(boolean val)
    {
        mWaitingForResponse = val;
    }
    
    static public boolean safeToEnterSleep()
    {
        synchronized (sInstances) {
            // With the radio off, the channel state does not matter, and sleep is allowed at once.
            if (!Hardware.isRadioEnabled()) {
                DEBUG.p("ATDriver: radio not on, safe to enter sleep");
                return true;
            }
            // Every registered driver must be initialized or failed to open, and none may be
            // waiting for a reply. For example, a driver that has just reopened is in
            // STATE_AVAILABLE, so sleep is refused until its subclass calls initSequenceComplete.
            for (ATDriver atdriver : sInstances) {
                if ((atdriver.mState != STATE_OPEN_ERROR) &&
                    (atdriver.mState != STATE_INITIALIZED)) {
                    DEBUG.p("ATDriver: channels not initialized yet; not safe to enter sleep");
    
        	        DEBUG.p("ATDriver: channel "+sDebugChannelName+" state: "+atdriver.mState);
    
                    return false;
                }
                if (atdriver.mWaitingForResponse) {
                    DEBUG.p("ATDriver: waiting for a response; can't go to sleep");
                    return false;
                }
            }
            return true;
        }
    }
    
    // For debug statement
    private static final int sChannel = 3;
    /**
     * Like sChannel above, this is static, so every instance opens the same channel number through
     * Hardware.getATInterface. All instances also share this name in logs, thread names and
     * timeout reports.
     */
    private static final String sDebugChannelName="sys";
}
