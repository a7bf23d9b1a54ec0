/*
 * Builds radio problem reports and sends them as a crash log, an email draft or a message to the
 * reset log app. Each report is assembled when it is constructed: a header with the account,
 * service host, time, call state, OS and radio versions, cell and signal data, followed by the
 * tails of the net, system and radio logs, all stored in mLog. receiveEvent turns network errors,
 * AT channel timeouts and radio error conditions into reports. For the first two, a positive
 * show_radio_resets setting shows an alert whose button posts a report event back to this
 * listener, which then calls sendMail; otherwise the crash log is sent at once. All instances
 * share one static counter that caps crash logs at three.
 */
package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.StringResources;
import danger.io.Service;
import danger.io.ServiceObjects.CrashLog;
import danger.ui.AlertWindow;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

class RadioBugReport extends Listener {
    /**
     * Goes at the start of the mail body in sendMail, ahead of the error label, the title and the
     * log.
     */
    private static final String MAIL_PREFIX = "Before sending this email, please summarize what you were doing preceding this error below:\n\n\n";

    /**
     * Shared by every instance and incremented only when sendCrashLog actually sends; once it
     * reaches MAX_RADIO_CRASH_LOGS, later crash logs are dropped.
     */
    static int sPendingCrashLogs = 0;

    /**
     * Error title used as the mail subject and the first line of every sent report.
     */
    private String mTitle;

    /**
     * Full report text built once by buildReport; null for an instance made with the no-argument
     * constructor.
     */
    private String mLog;

    public static final int EVENT_AT_DRIVER_TIME_OUT = 2400;

    public static final int MAX_RADIO_CRASH_LOGS = 3;

    /**
     * Posted by the network error alert's button with the report as its argument; receiveEvent
     * answers it by mailing that report.
     */
    public static final int EVENT_NET_ERROR_REPORT = 2550;

    /**
     * Same as EVENT_NET_ERROR_REPORT, but for the AT channel timeout alert.
     */
    public static final int EVENT_AT_TIMEOUT_ERROR_REPORT = 2560;

    public static final int EVENT_RADIO_ERROR_CONDITION = 2570;

    /**
     * A value above zero shows an alert before reporting; an absent key reads as -1, which sends
     * the crash log directly.
     */
    static final String SHOW_RADIO_RESET_KEY = "show_radio_resets";

    /**
     * These three keys set how many bytes are read from the tail of each log.
     */
    static final String SYSLOG_CRASHLOG_LENGTH = "syslog_crashlog_length";

    static final String NETLOG_CRASHLOG_LENGTH = "netlog_crashlog_length";

    static final String RADIOLOG_CRASHLOG_LENGTH = "radiolog_crashlog_length";

    /**
     * Builds no report, so mTitle and mLog stay null.
     */
    RadioBugReport() {
    }

    RadioBugReport(String aTitle, String aCause, String aCellInfo) {
        mTitle = aTitle;
        buildReport(aCellInfo, aCause);
    }

    RadioBugReport(String aTitle, String aCause, String aCellInfo,
            boolean onlySendRadioLog, String callState) {
        mTitle = aTitle;
        buildReport(aCellInfo, aCause, onlySendRadioLog, callState);
    }

    private void buildReport(String cellInfo, String cause) {
        buildReport(cellInfo, cause, false, null);
    }

    /**
     * Reads each log's tail into a byte buffer sized from settings, then appends the labelled
     * header lines and the log sections to one StringBuilder. When onlySendRadioLog is true, the
     * netlog and radio log are neither read nor appended, so only the syslog section remains.
     */
    private void buildReport(String cellInfo, String cause,
            boolean onlySendRadioLog, String callState) {

        StringBuilder sb = new StringBuilder();

        // Defaults: 8192 bytes for the syslog and netlog and 24576 for the radio log, used when
        // the settings are absent.
        int syslogLength = Settings.getIntValue(SYSLOG_CRASHLOG_LENGTH, 8192);

        int netlogLength = Settings.getIntValue(NETLOG_CRASHLOG_LENGTH, 8192);

        int radiologLength = Settings.getIntValue(RADIOLOG_CRASHLOG_LENGTH,
                24576);

        String callsHeld;

        // The phone status line shows one string while a call is off hook or ringing and the
        // inactive string otherwise.
        if (Hardware.getPhoneInterface().isOffHookOrRinging()) {
            callsHeld = Strings.get(-9188);

        } else {
            callsHeld = Strings.get(StringResources.ID_INACTIVE);
        }

        byte[] netlogBuffer = new byte[netlogLength];
        int netlogSize = 0;

        if (!onlySendRadioLog) {
            try {
                Log netlog = new Log(121479);
                // tail returns the number of bytes it copied. Any Throwable is swallowed and
                // leaves the size at 0, so that section comes out empty rather than aborting the
                // report.
                netlogSize = netlog.tail(netlogBuffer, netlogBuffer.length);
            } catch (Throwable t) {
            }
        }

        byte[] syslogBuffer = new byte[syslogLength];
        int syslogSize = 0;
        try {
            Log syslog = new Log(0);
            syslogSize = syslog.tail(syslogBuffer, syslogBuffer.length);
        } catch (Throwable t) {
        }

        byte[] radiologBuffer = new byte[radiologLength];
        int radiologSize = 0;

        if (!onlySendRadioLog) {
            try {
                Log radiolog = new Log(121480);
                radiologSize = radiolog.tail(radiologBuffer,
                        radiologBuffer.length);
            } catch (Throwable t) {
            }
        }

        ComponentVersion os = Registrar
                .findComponentVersionByName("OS");

        // Stays empty when no component named OS is registered, so the OS version line has a label
        // but no value.
        String osinfo = "";
        if (os != null) {
            osinfo = os.getDescription() + " (build #" + os.mBuildNumber + ')';
        }

        sb.append(Strings.get(StringResources.ID_USERNAME) + Settings.getUserName() + '\n');

        sb.append(Strings.get(StringResources.ID_USER_ID) + Settings.getUserID() + '\n');

        {
            // strip the dispatcher prefix from the service host
            String server = Settings.getServiceHost();

            // The prefixes are 11 and 5 characters long; for example, "disp.host" becomes "host".
            // A host with neither prefix is kept as it is.
            if (server.startsWith("dispatcher.")) {
                server = server.substring(11);

            } else if (server.startsWith("disp.")) {
                server = server.substring(5);
            }

            sb.append(Strings.get(StringResources.ID_SERVICE_HOST) + server + '\n');
        }

        // Only the five-argument constructor can pass a non-null callState; the other paths skip
        // this line.
        if (callState != null) {
            sb.append(Strings.get(StringResources.ID_BUNDLE_NAME) + callState + '\n');
        }

        sb.append(Strings.get(StringResources.ID_TIMESTAMP) + Hardware.getDate() + '\n');

        sb.append(Strings.get(StringResources.ID_PHONE_STATUS) + callsHeld + '\n');

        sb.append(Strings.get(StringResources.ID_OS_VERSION) + osinfo + '\n');

        sb.append(Strings.get(StringResources.ID_RADIO_VERSION)
                + Hardware.getPhoneInterface().getRadioVersion() + '\n');

        sb.append(Strings.get(StringResources.ID_NETWORK) + cellInfo + '\n');

        sb
                .append(Strings.get(StringResources.ID_SIGNAL_STRENGTH)
                        + Hardware.getPhoneInterface().debugGetSignalStrength()
                        + '\n');

        // A non-null cause goes on its own line below the label; otherwise "n/a" follows the label
        // directly.
        if (cause != null) {
            sb.append(Strings.get(StringResources.ID_AT_CHANNEL_STATUS) + '\n' + cause + '\n');

        } else {
            sb.append(Strings.get(StringResources.ID_AT_CHANNEL_STATUS) + "n/a" + '\n');
        }

        if (!onlySendRadioLog) {

            sb.append("\nNetlog\n");
            // Only the first netlogSize bytes are decoded with the platform default charset; a
            // size of 0 gives an empty section.
            sb.append(new String(netlogBuffer, 0, netlogSize));
            sb.append('\n');
        }

        sb.append("\nSyslog\n");
        sb.append(new String(syslogBuffer, 0, syslogSize));
        sb.append('\n');

        if (!onlySendRadioLog) {

            sb.append("\nRadio Log\n");
            sb.append(new String(radiologBuffer, 0, radiologSize));
            sb.append('\n');
        }

        mLog = sb.toString();
    }

    public void sendCrashLog() {
        // The check and the increment are not synchronized, so the cap relies on callers not
        // racing.
        if (sPendingCrashLogs < MAX_RADIO_CRASH_LOGS) {
            Service.send(new CrashLog(100, Strings.get(StringResources.ID_ERROR)
                    + mTitle + '\n' + mLog));
            ++sPendingCrashLogs;

        } else {
            DEBUG.p("Dropping a radio CrashLog.");
        }
    }

    /**
     * Sends an IPC message that asks a mail app to compose a message with the title as subject, a
     * fixed recipient, and the prefix, error label, title and log as body.
     */
    public void sendMail() {
        IPCMessage mailmsg = new IPCMessage();
        mailmsg.addItem("action", "send");
        mailmsg.addItem("subject", mTitle);
        mailmsg.addItem("to", new String[] { "radio@mail.example" });
        mailmsg.addItem("body", MAIL_PREFIX + Strings.get(StringResources.ID_ERROR) + mTitle
                + '\n' + mLog);

        // fall back to the Email app if Genie-Mail did not take the message
        if (0 == Registrar.sendMessage("Genie-Mail", mailmsg, null)) {
            Registrar.sendMessage("Email", mailmsg, null);
        }
    }

    /**
     * Reports a reset event to the ResetLog app; aResetFlag is sent as an integer, 1 or 0 as the
     * callers use it.
     */
    void tellResetLogApp(String aErrorName, int aResetFlag) {

        IPCMessage msg = new IPCMessage();

        msg.addItem("event", "reset");
        msg.addItem("event-name", aErrorName);
        msg.addItem("was-reset-forced", aResetFlag);

        Registrar.sendMessage("ResetLog", msg, null);

    }

    /**
     * Like tellResetLogApp, but the caller picks the event type and no reset flag is sent.
     */
    void tellRadioLogMsg(String aMsgType, String aErrorName) {

        IPCMessage msg = new IPCMessage();

        msg.addItem("event", aMsgType);
        msg.addItem("event-name", aErrorName);

        Registrar.sendMessage("ResetLog", msg, null);
    }

    @Override
    public boolean receiveEvent(Event ev) {
        // The shared SysApp instance supplies the current operator, LAC and CID, read under its
        // mCellLock.
        SysApp sysapp = SysApp.sSysApp;

        switch (ev.type) {

        case EventType.EVENT_NETWORK_ERROR: {
            String errname = getNetworkErrorString(ev.what);

            // Codes -9 and -21 are only logged to ResetLog, and no report is built for them.
            if (ev.what == -9) {
                tellRadioLogMsg("ip-stoppage", errname);
                return true;
            } else if (ev.what == -21) {
                tellRadioLogMsg("pdp-deactivate", errname);
                return true;
            }

            RadioBugReport crashlog;

            String cell;
            // Holding the lock keeps operator, LAC and CID consistent with one another in the cell
            // string.
            synchronized (sysapp.mCellLock) {
                cell = "Operator " + sysapp.mCurOper + " LAC "
                        + sysapp.mCurLac + " CID " + sysapp.mCurCid;
            }

            // The alert keeps the report in the event attached to control 1, so the report is
            // mailed only if that control is used. Otherwise, the crash log goes out subject to
            // the shared cap.
            if (Settings.getIntValue(SHOW_RADIO_RESET_KEY, -1) > 0) {
                crashlog = new RadioBugReport(errname, null, cell);
                AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_ERROR_ALERT, this);
                alert
                        .setEventForControlWithID(1, new Event(
                                EVENT_NET_ERROR_REPORT, 0, 0, crashlog));
                alert.setMessageFormatText(crashlog.mTitle);
                alert.show();

            } else {
                crashlog = new RadioBugReport(errname, null, cell);
                crashlog.sendCrashLog();
            }

            // The forced flag is 0 only for code -7 and 1 for every other code that reaches this
            // point.
            tellResetLogApp(errname, ev.what != -7 ? 1 : 0);
            return true;
        }

        // Event type 1 is consumed with no action.
        case 1:
            return true;

        case EVENT_AT_DRIVER_TIME_OUT: {
            IPCMessage msg = (IPCMessage) ev.argument;
            String state = msg.findString("state");

            // Any other state, or a missing one, is ignored, but the event is still reported as
            // handled.
            if (state != null && state.equals("timeout")) {

                String cause = "";
                // For example, channel 2 with debug text "dbg" and command "AT" gives "Channel 2
                // (dbg): AT".
                cause += "Channel " + msg.findInt("channel") + " ("
                        + msg.findString("channel-debug") + ')';
                cause += ": " + msg.findString("command");

                String cell;
                synchronized (sysapp.mCellLock) {
                    cell = "Operator " + sysapp.mCurOper + " LAC "
                            + sysapp.mCurLac + " CID " + sysapp.mCurCid;
                }

                // The radio is reset before the report is built. The calling thread then blocks
                // for 7000 ms, and an interrupt ends the wait early without being rethrown.
                Hardware.hackResetRadio("AT Channel Timeout");

                try {
                    Thread.sleep(7000L);
                } catch (InterruptedException e) {
                }

                RadioBugReport crashlog = new RadioBugReport(
                        Strings.get(StringResources.ID_AT_CHANNEL_TIMEOUT), cause, cell);
                if (Settings.getIntValue(SHOW_RADIO_RESET_KEY, -1) > 0) {
                    AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_AT_CHANNEL_TIMEOUT_ALERT,
                            this);
                    alert.setMessageFormatText(cause);
                    alert.setEventForControlWithID(1, new Event(
                            EVENT_AT_TIMEOUT_ERROR_REPORT, 0, 0, crashlog));
                    alert.show();

                } else {
                    crashlog.sendCrashLog();
                }

                // The cause text serves as the event name, and the reset is always flagged as
                // forced.
                tellResetLogApp(cause, 1);

            }

            return true;
        }

        // Both report events carry the RadioBugReport in ev.argument and mail it without counting
        // against the crash log cap.
        case EVENT_NET_ERROR_REPORT: {
            RadioBugReport crashlog = (RadioBugReport) ev.argument;
            crashlog.sendMail();
            return true;
        }

        case EVENT_AT_TIMEOUT_ERROR_REPORT: {
            RadioBugReport crashlog = (RadioBugReport) ev.argument;
            crashlog.sendMail();
            return true;
        }

        // Unlike the other cases, this path ignores show_radio_resets and always tries to send a
        // crash log. It also forwards the message's event value to ResetLog when that value is
        // present.
        case EVENT_RADIO_ERROR_CONDITION: {

            String cell;
            synchronized (sysapp.mCellLock) {
                cell = "Operator " + sysapp.mCurOper + " LAC "
                        + sysapp.mCurLac + " CID " + sysapp.mCurCid;
            }

            IPCMessage msg = (IPCMessage) ev.argument;

            String errortitle = msg.findString("title");
            String event = msg.findString("event");

            DEBUG.p("+EVENT_RADIO_ERROR_CONDITION: " + errortitle + ' '
                    + event);

            RadioBugReport crashlog = new RadioBugReport(errortitle, null, cell);
            crashlog.sendCrashLog();

            if (event != null) {
                IPCMessage m = new IPCMessage();
                m.addItem("event", event);
                Registrar.sendMessage("ResetLog", m, null);
            }

            return true;
        }

        }

        // Event types not matched above fall through to the Listener superclass.
        return super.receiveEvent(ev);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Maps a network error code to a display string. Code -7 uses the hardware's radio reset
     * reason unless that reason is empty; any code without a case is formatted into the
     * unknown-code string, so for example 7 inserts "7".
     */
    public static String getNetworkErrorString(int e) {
        switch (e) {
        case -21:
            return Strings.get(StringResources.ID_NETWORK_PDP_DEACTIVATED);
        case -20:
            return Strings.get(StringResources.ID_OUT_OF_BUFFERS);
        case -19:
            return Strings.get(StringResources.ID_SERIAL_WRITE_TIMEOUT);
        case -18:
            return Strings.get(StringResources.ID_NETWORK_PERSONALIZATION_SAVED);
        case -17:
            return Strings.get(StringResources.ID_NETWORK_PERSONALIZATION_RESTORED);
        case -16:
            return Strings.get(StringResources.ID_NVMEM_ERASED);
        case -15:
            return Strings.get(StringResources.ID_SIM_INIT_TIMEOUT);
        case -14:
            return Strings.get(StringResources.ID_SIM_HARDWARE_ERROR);
        case -13:
            return Strings.get(StringResources.ID_RADIO_FIRMWARE_FIXED);
        case -12:
            return Strings.get(StringResources.ID_PDP_ACTIVATE_TIMEOUT);
        case -11:
            return Strings.get(StringResources.ID_AT_COMMAND_TIMEOUT);
        case -10:
            return Strings.get(StringResources.ID_STAR99_POUND_ERROR);
        case -9:
            return Strings.get(StringResources.ID_NETWORK_IP_DEAD);
        case -8:
            return Strings.get(StringResources.ID_CHANNEL_WRITE_TIMEOUT);

        case -7:
            String reason = Hardware.getRadioResetReason();
            if (reason.length() == 0) {
                return Strings.get(StringResources.ID_RADIO_RESET);
            } else {
                return reason;
            }

        case -6:
            return Strings.get(StringResources.ID_UART_BREAK);
        case -5:
            return Strings.get(StringResources.ID_UART_FRAMING_ERROR);
        case -4:
            return Strings.get(StringResources.ID_UART_OVERRUN);
        case -3:
            return Strings.get(StringResources.ID_RADIO_IGNORED_LOW_POWER_REQUEST);
        case -2:
            return Strings.get(StringResources.ID_RADIO_WONT_WAKE);
        case -1:
            return Strings.get(StringResources.ID_BAD_CMUX_CHECKSUM);
        case 2:
            return Strings.get(StringResources.ID_PDM19);
        case 3:
            return Strings.get(StringResources.ID_APP_INSTALL_FAILED);

        default:
            return StringFormat.fromRsrc(StringResources.ID_UNKNOWN_RADIO_ERROR_CODE, String.valueOf(e));
        }
    }

}
