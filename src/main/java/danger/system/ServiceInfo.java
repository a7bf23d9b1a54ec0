/*
 * Applies service configuration that arrives as a stored object. readFromStream reads a count and
 * then that many key/value string pairs, handing each pair to processKeyValue. processKeyValue
 * matches the key against the string constants below and pushes the value into Settings, Hardware,
 * SysApp, ProxySocketImpl, the chunk handler or the data store. A few values are kept in static
 * fields, shared by every instance, and the static getters serve them with built-in defaults until
 * a pair arrives.
 */
package danger.system;

import danger.app.Listener;
import danger.datastore.DataStoreIllegalValueException;
import danger.datastore.DataStoreManager;
import danger.io.ChunkedObjectHandler;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.net.ProxySocketImpl;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.IOException;

public class ServiceInfo implements Storable {

    public ServiceInfo() {
    }

    public void writeToStream(ObjectOutputStream stream)
        throws IOException {
    }
    /**
     * The version argument is not consulted. The layout is a short count followed by that many
     * pairs of strings, key first. A count of zero or less reads nothing, and an exception thrown
     * while handling one pair ends the loop, leaving the later pairs unread.
     */
    public void readFromStream(ObjectInputStream stream, int version)
        throws IOException {
        final int n = stream.readShort();
        for(short i = 0;i < n;i++) {
            // Java evaluates arguments left to right, so the key is read before the value, which
            // matches the stream order.
            processKeyValue(stream.readString(), stream.readString());
        }
    }

    public int getClassID() { return 42; }
    public int getClassVersion() { return 1; }

    /**
     * Dispatches one pair by exact, case-sensitive key match; a key with no matching branch is
     * silently dropped. Each value takes effect at once, so a later pair with the same key
     * overrides an earlier one.
     */
    void processKeyValue(String key, String value) {
        if(key.equals(DEFAULT_MAIL_DOMAIN_KEY)) {
            sDefaultMailDomain = value;
            // The listener receives a null event, so it must read the new domain through
            // getDefaultMailDomain rather than from the event.
            if(sMailDomainListener != null) {
                sMailDomainListener.receiveEvent(null);
            }
        } else if(key.equals(BIG_OBJECT_CHUNK_SIZE)) {
            // A missing or non-numeric value keeps the default of 1024 and leaves the chunking
            // capability untouched; only a successful parse turns chunking on. The chunk size
            // setting is written in both cases.
            int val = DEFAULT_BIG_OBJECT_CHUNK_SIZE;
            try {
                val = Integer.parseInt(value);
                ServiceCapabilities.setBigObjectChunking(true);
            } catch(Exception e) {}

            Settings.setBigObjectChunkSize(val);
        } else if(key.equals(CLEAR_CHUNKS)) {
            int val = 0;
            // This parse is not guarded, so a non-numeric value throws NumberFormatException out
            // of this method and out of readFromStream. Any non-zero number, negatives included,
            // discards the chunks.
            val = Integer.parseInt(value);
            if(val != 0) {
                // nuke/discard all chunks, whether partial or
                // complete
                ChunkedObjectHandler.removeAllChunks();
            }
        } else if(key.equals(SERVICE_SENDER_INTERVAL)) {
            // Falls back to 5000 ms on an unparsable value. As with the chunk size, a successful
            // parse also marks big-object chunking as supported.
            int val = DEFAULT_SERVICE_SENDER_INTERVAL;
            try {
                val = Integer.parseInt(value);
                ServiceCapabilities.setBigObjectChunking(true);
            } catch(Exception e) {}

            Settings.setServiceSenderTimeoutInterval(val);
        } else if(key.equals(BROWSER_PROXY_MACHINE)) {
            Settings.setBrowserProxyMachine(value);
        } else if(key.equals(BROWSER_PROXY_PORT)) {
            // An unparsable port is stored as 0 rather than keeping the previous port.
            int val = 0;
            try {
                val = Integer.parseInt(value);
            } catch(Exception e) {}
            Settings.setBrowserProxyPort(val);
        } else if(key.equals(SEARCH_REDIRECT_URL_KEY)) {
            sSearchRedirectURL = value;
        } else if(key.equals(MANUAL_REDIRECT_URL_KEY)) {
            sManualRedirectURL = value;
        } else if(key.equals(SERVICE_PING_TIMEOUT_KEY)) {
            sPingTimeout = StringUtils.toInt(value);
            // The stored timeout is the pushed value plus the safety margin, e.g. 300 becomes 420,
            // and that sum is what getConnectionTimeout returns from then on.
            sPingTimeout = addPingTimeoutFactor(sPingTimeout);
            // XXX -- We really need to move where this is handled
            // ... when we move things to the persistent store, this
            // won't be as big of an overhead...
            Hardware.setPingTimeout(sPingTimeout);
            SysApp.resetConnectionTimeout();
        } else if(key.equals(HOME_PLMNKEY)) {
            // Settings is written only when the home PLMN actually changes, so a repeated value
            // causes no write.
            if(!value.equals(Settings.getHomePLMN())) {
                Settings.setHomePLMN(value);
            }            
        } else if(key.equals(SEND_RADIO_REPORT)) {
            int val = StringUtils.toInt(value);
            SysApp.sendRadioReport(val);
        } else if (key.equals(SEND_CELL_INFO_KEY)) {
            // Only a value that converts to exactly 1 enables this; any other number disables it.
            SysApp.sendCellInfo(StringUtils.toInt(value) == 1);
        } else if (key.equals(SEND_CELL_FREQ_KEY)) {
            SysApp.sendCellFreq(StringUtils.toInt(value));
        } else if (key.equals(SEND_RADIO_RESET_LOG)) {
            int val = StringUtils.toInt(value);
            
            // Any positive value enables the log; zero or a negative value disables it. The next
            // two keys follow the same rule.
            Settings.setSendRadioResetLog(val > 0);
        } else if (key.equals(UPDATE_LAC_ONLY_KEY)) {
            int val = StringUtils.toInt(value);
            SysApp.setUpdateLacOnly(val > 0);
        } else if (key.equals(SEND_EVENT_LOG)) {
            int val = StringUtils.toInt(value);

            Settings.setSendEventLog(val > 0);
        } else if (key.equals(ALLOW_CACHE_PIN)) {
            int val = StringUtils.toInt(value);
            danger.system.Authentication.setAllowCachePIN(val);
            /* session cookie, repeater host use middleman to pass the key value pair to
               danger.net.ProxySocketImpl
            */
        } else if (key.equals(SESSION_COOKIE_KEY)) {
            danger.net.ProxySocketImpl.setSessionCookie(value);
        } else if (key.equals(REPEATER_HOST_KEY)) {
            // Splits at the first colon, e.g. "relay:8080" sets host "relay" and port 8080. With
            // no colon only the host changes, and the previous port stays in effect.
            int colon = value.indexOf(':');
            if(colon >= 0) {
                danger.net.ProxySocketImpl.setRepeaterHost(value.substring(0,colon));
                danger.net.ProxySocketImpl.setRepeaterPort(StringUtils.toInt(value.substring(colon + 1)));
            } else {
                danger.net.ProxySocketImpl.setRepeaterHost(value);
            }
        } else if (key.equals(BATTERY_CHARGE_PARAMETER_KEY)) {
            // value should be of the form:
            // x=y;x=y;...

            String name;
            String numStr;
            boolean didAdd = false;

            // Called once with a null name and true before any pair is parsed.
            Hardware.installChargeParameter(null, 0, true);

            // Spaces and tabs are removed everywhere first, so "ab = 5; cd=6" is parsed as
            // "ab=5;cd=6".
            value = StringUtils.stripChar(value, ' ');
            value = StringUtils.stripChar(value, '\t');

            int semi;
            // Each pass handles one segment from i up to semi. The update moves past that
            // semicolon, or past the end of the string when the last segment has none.
            for(int i = 0, len = value.length();i < len;i = semi + 1) {
                // skip semicolons
                while(i < len && value.charAt(i) == ';') {
                    i++;
                }
                if(i >= len) {
                    break;
                }
                semi = value.indexOf(';', i);
                if(semi < 0) {
                    semi = len;
                }
                // ignore nvp's that aren't at least 3 chars
                if((semi - i) < 3) {
                    continue;
                }

                // The '=' is searched from i onward, so it may lie in a later segment. eq <= i+1
                // rejects a missing '=' and any name shorter than two characters: "a=5" is
                // skipped, while "ab=5" (i=0, eq=2, semi=4) yields name "ab" and value "5". eq >=
                // semi-1 rejects an empty value or an '=' found only past this segment.
                int eq = value.indexOf('=', i);
                // ignore nvp's with no name or zero-length names
                if(eq <= (i + 1)) {
                    continue;
                }
                // ignore nvp's with no value:
                if(eq >= (semi-1)) {
                    continue;
                }

                name = value.substring(i, eq);
                numStr = value.substring(eq+1, semi);

                // A value that is not a decimal integer skips just that pair; the remaining pairs
                // are still installed.
                try {
                    Hardware.installChargeParameter(name,
                                           Integer.parseInt(numStr),
                                                                   true);
                    didAdd = true;
                } catch(NumberFormatException nfe) {

                }

            }
            // The closing call with false is made only if some pair was installed. If none parsed,
            // only the opening null call took place.
            if(didAdd) {
                Hardware.installChargeParameter(null, 0, false);
            }

        } else if(key.equals(AUTOSYNC_TIME_INTERVAL)) {
            //
            // Non-deterministic expunges of backing store pages can
            // lead to corruption of persistent data
            // XXX this belongs in SystemService, but dependencies are way out of whack...
            //
            int interval = 0;

            // A non-numeric interval and an interval the data store rejects are both logged and
            // ignored. The logged value is the number that was parsed.
            try {
                interval = Integer.parseInt(value);
                DataStoreManager.getInstance().setAutoSyncTimeInterval(interval);
            } catch(NumberFormatException nfe) {
                DEBUG.p("ServiceInfo object contained an unparsable autosync time interval, ignoring");
                nfe.printStackTrace();
            } catch (DataStoreIllegalValueException dsive) {
                DEBUG.p("Device was asked to set autosync time interval to an illegal value: " + interval + ", ignoring");
                dsive.printStackTrace();
            }
        }
    }

    /**
     * Returns the last domain pushed by the service, or the built-in default if none has arrived
     * yet.
     */
    public static String getDefaultMailDomain() {
        if(sDefaultMailDomain != null) {
            return sDefaultMailDomain;
        }
        // XXX -- we should not hard-code this internal literal
        return DEFAULT_MAIL_DOMAIN;
    }

    /**
     * Same fallback pattern as the mail domain, applied to the search redirect target; the manual
     * getter below works the same way.
     */
    public static String getSearchRedirectURL() {
        if(sSearchRedirectURL != null) {
            return sSearchRedirectURL;
        }
        // XXX -- we should not hard-code this internal literal
        return DEFAULT_SEARCH_REDIRECT_URL;
    } 

    public static String getManualRedirectURL() {
        if(sManualRedirectURL != null) {
            return sManualRedirectURL;
        }
        // XXX -- we should not hard-code this internal literal
        return DEFAULT_MANUAL_REDIRECT_URL;
    }

    /**
     * Returns DEFAULT_PING_TIMEOUT until a ping pair arrives. After that it returns the pushed
     * value with PING_TIMEOUT_SAFETY_MARGIN already added.
     */
    public static int getConnectionTimeout() {
        return sPingTimeout;
    }

    //
    // FIXME -- linearly adding this for now, we should use a number
    // of the ping timeout + 2 sigs to derive this
    //
    private static int addPingTimeoutFactor(int pingTimeout) {
        return pingTimeout + PING_TIMEOUT_SAFETY_MARGIN;
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and null stops
     * notifications.
     */
    public static void setMailDomainListener(Listener l) {
        sMailDomainListener = l;
    }

    /**
     * Shared static state, written by processKeyValue on any instance and read by the static
     * getters; null means the service has not pushed that value yet.
     */
    private static String sSearchRedirectURL = null;
    private static String sManualRedirectURL = null;
    private static String sDefaultMailDomain = null;
    private static int sPingTimeout = ServiceInfo.DEFAULT_PING_TIMEOUT;
    private static Listener sMailDomainListener;

    final static int PING_TIMEOUT_SAFETY_MARGIN = 120;
    final static int DEFAULT_PING_TIMEOUT = 450;
    /**
     * The key strings must match what the service sends exactly, because processKeyValue compares
     * them with equals.
     */
    final static String BIG_OBJECT_CHUNK_SIZE = "max_chunk_size";
    final static int DEFAULT_BIG_OBJECT_CHUNK_SIZE = 1024; // as conservative as we can get w/o being STUPID
    final static String SERVICE_SENDER_INTERVAL = "chunk_sender_interval";
    final static int DEFAULT_SERVICE_SENDER_INTERVAL = 5000; // ms
    final static String CLEAR_CHUNKS = "do_clear_chunks";
    final static String SEARCH_REDIRECT_URL_KEY = "search_redirector_url";
    final static String MANUAL_REDIRECT_URL_KEY = "manual_redirector_url";
    final static String DEFAULT_MAIL_DOMAIN_KEY = "mail_domain";
    final static String DEFAULT_SEARCH_REDIRECT_URL = "search.vendor.example";
    final static String DEFAULT_MANUAL_REDIRECT_URL = "manual.daily.vendor.example";
    final static String DEFAULT_MAIL_DOMAIN = "";
    final static String SERVICE_PING_TIMEOUT_KEY = "ping_interval_seconds";
    final static String HOME_PLMNKEY = "home-plmn";
    final static String SEND_RADIO_REPORT = "send_radio_crashlog";
    final static String SEND_RADIO_RESET_LOG = "send_radio_reset_log";
    final static String SEND_EVENT_LOG = "send_event_log";
    final static String ALLOW_CACHE_PIN = "allow_cache_pin";
    final static String SESSION_COOKIE_KEY = "session_cookie";
    final static String REPEATER_HOST_KEY = "repeater_host";
    final static String BATTERY_CHARGE_PARAMETER_KEY = "battery_charge_parameters";
    final static String SEND_CELL_INFO_KEY = "send_cell_info";
    final static String SEND_CELL_FREQ_KEY = "send_cell_freq";
    final static String UPDATE_LAC_ONLY_KEY = "update_lac_only";
    final static String AUTOSYNC_TIME_INTERVAL = "backing_store_dirty_timeout";
    final static String BROWSER_PROXY_MACHINE = "kimba_proxy_machine";
    final static String BROWSER_PROXY_PORT = "kimba_proxy_port";
}
