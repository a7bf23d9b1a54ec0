package danger.system.phone;

import danger.system.Authentication;
import danger.system.NetworkStatus;
import danger.util.DEBUG;

/**
 * This class subclasses ATDriver to override channel open/close behavior.
 */
final class SystemATDriver extends ATDriver {
    private final SystemPhone mSystemPhone;

    /**
     * init() runs only after mSystemPhone is assigned, so any callbacks it fires can already use
     * the phone.
     */
    SystemATDriver(SystemPhone phone) {
        mSystemPhone = phone;
        init();
    }

    /**
     * We have started talking on the channel.
     */
    @Override
    protected void onChannelAvailable() {
        // Phone state is reset before the modem event is queued, so that handler never sees state
        // left from the previous channel.
        mSystemPhone.clearState();
        mSystemPhone.mModemAsync.sendEvent(SystemPhone.EVENT_INIT_MODEM);

        try {
            // A NullPointerException from SIM validation is swallowed so it cannot abort channel
            // setup.
            Authentication.simValidationOnSIMReady();
        }
        catch (java.lang.NullPointerException e) {
            // ignored
        }
    }

    /**
     * The channel has closed...
     */
    @Override
    protected void onChannelClose() {
        mSystemPhone.clearState();
        // Polling is disabled while there is no channel; both status events go out before the
        // close is reported to listeners.
        mSystemPhone.setPollDisabled(true);
        NetworkStatus status = NetworkStatus.getInstance();
        if (status != null) {
            status.sendEvent(NetworkStatus.EVENT_RADIO_REGISTRATION,
                0, 0);
            status.sendEvent(NetworkStatus.EVENT_SIGNAL_STRENGTH,
                0,
                -1);
        }

        mSystemPhone.fireSysAT_onChannelClose();
    }

    /** We received an unsolicited response from the cellular radio */
    @Override
    protected void handleUnsolicitedResponse(String response) {
        /* There's a special case with SMS delivery: "+CMT:" and "+CDS:"
         * arrive as multi-line unsolicited responses.  The following line
         * is appended here, joined with a CR, while holding the phone lock
         * to avoid a race condition. */
        if (response.startsWith("+CMT:") ||
            response.startsWith("+CDS:"))
        {
            // Automatic line handling is paused while the next line is read directly, so the
            // dispatcher cannot consume that line elsewhere; it is always resumed afterwards. If
            // the read fails, the header alone is forwarded.
            synchronized (mSystemPhone) {
                try {
                    stopAutoHandleResponse();
                    response += '\r';
                    response += getNextLine();
                }
                catch (ATDriverError e) {
                    DEBUG.p("SystemATDriver: "
                            +e.toString()+" in handleUnsolicitedResponse()");
                }
                finally {
                    resumeAutoHandleResponse();
                }
            }
        }

        mSystemPhone.mModemAsync.sendEvent(
            5, 0,0,response);
    }
}
