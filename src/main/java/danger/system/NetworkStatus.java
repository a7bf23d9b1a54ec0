/*
 * Tracks the data connection as one ordered state, running from SUSPENDED through radio, SIM,
 * registration, GPRS attach, IP address and server login, plus INSUFFICIENT_FUNDS. Radio and
 * service layers post numbered events to the singleton. receiveEvent routes each event to an
 * update method, which queries Hardware, GSMSecurity and Service and picks a new state. A changed
 * state is broadcast to registered listeners and may play an audio cue. The class also keeps
 * signal, roaming, phone-call and activity data and formats address, connect time and byte
 * counters. Byte counters are offsets added to the bytes-since-reboot count; they are restored
 * from a settings database at construction and saved every 24 hours.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.audio.Meta;
import danger.internal.Date;
import danger.io.Service;
import danger.system.phone.GSMSecurity;
import danger.system.phone.Phone;
import danger.util.ByteArray;
import danger.util.NETDEBUG;
import danger.util.ServiceTime;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatus extends Listener
{
    private static final boolean _DEBUG = true;
    
    /**
     * Holder class: the instance is built when Singleton is first initialized, on the first
     * getInstance or instance call. JVM class initialization makes this happen exactly once.
     */
    private static final class Singleton
    {
        static final NetworkStatus sMe = new NetworkStatus();
    }

    public static NetworkStatus getInstance()
    {
        return Singleton.sMe;
    }

    public static NetworkStatus instance()
    {
        return Singleton.sMe;
    }

    /**
     * SysApp.sSysApp must already exist here. The counter database is installed before the timer
     * starts, so the first save has offsets to write. The timer is tagged TIMER_SEND_COUNTERS so
     * receiveEvent can tell it apart from other timers.
     */
    private NetworkStatus()
    {
        mDataStatus = Hardware.getPhoneInterface().getDataStatus();

        // start with the system setting db
        setDataCounterSettingsDB(SysApp.sSysApp.getSystemInfoSetting());

        Application.registerForEvent(this, EventType.EVENT_TIME_CHANGED);
        new Timer(COUNTER_SAVE_INTERVAL, true, this, TIMER_SEND_COUNTERS, null).start();
    }

    /**
     * Handled events return true. Unknown types, and timer events with other data, fall through to
     * the superclass.
     */
    public boolean receiveEvent(Event ev)
    {
        switch (ev.type) {
            case EVENT_RADIO_ON_OFF:
                _debug("update radio on/off");
                updateRadioOnOff();
                return true;

            case EVENT_SIMSTATUS:
                _debug("update SIM");
                updateSIMStatus();
                return true;

            case EVENT_RADIO_REGISTRATION:
                // While USB networking is on, registration and GPRS reports are consumed without
                // touching the state.
                if (Settings.isUSBNetworkingEnabled()) {
                    return true;
                }
                _debug("update radio reg: " + ev.data);
                updateRadioRegistration();
                return true;

            case EVENT_UPDATE_GPRS:
                if (Settings.isUSBNetworkingEnabled()) {
                    return true;
                }
                _debug("update gprs: " + ev.data);
                updateGPRSStatus();
                return true;

            case EVENT_UPDATE_IPADDR:
                _debug("update IP addr = " + ev.data);
                updateIPAddr(ev.data);
                // The connect time restarts on every address report, including a zero address.
                mConnectTime = System.currentTimeMillis() / 1000;
                return true;

            case EVENT_CONNECTION_IDLE:
                _debug("update connect idle");
                updateConnectionIdle();
                return true;

            case EVENT_CONNECTING_TO_SERVER:
                // Under USB networking the state jumps straight to connecting, whatever it was.
                if (Settings.isUSBNetworkingEnabled()) {
                    _debug("connecting to server");
                    mState = CONNECTING_TO_SERVER;
                    broadcastNetworkStatus();
                    return true;
                }
                // Before an address exists (state below 6), or while already connecting, the
                // request is parked in mPendingConnect. updateIPAddr consumes it when an address
                // arrives. INSUFFICIENT_FUNDS (10) is not below 6, so it moves on to connecting.
                if (mState < OBTAINED_IPADDR || mState == CONNECTING_TO_SERVER) {
                    _debug("pending connect to server");
                    mPendingConnect = true;
                } else {
                    _debug("connecting to server");
                    mState = CONNECTING_TO_SERVER;
                    broadcastNetworkStatus();
                }
                return true;

            case EVENT_LOGIN_TO_SERVER:
                // Accepted only from state 7 or above, which includes CONNECTED_TO_SERVER and
                // INSUFFICIENT_FUNDS. A repeated login event is not rebroadcast.
                if (mState >= CONNECTING_TO_SERVER &&
                        mState != LOGIN_TO_SERVER)
                {
                    _debug("logging in...");
                    mState = LOGIN_TO_SERVER;
                    broadcastNetworkStatus();
                }
                return true;

            case EVENT_CONNECTED_TO_SERVER:
                // Accepted from any state, even RADIO_OFF; only a repeat is suppressed.
                if (mState != CONNECTED_TO_SERVER) {                    
                    _debug("connected!");
                    mState = CONNECTED_TO_SERVER;
                    broadcastNetworkStatus();
                }
                return true;

            case EVENT_SIGNAL_STRENGTH:
                mSignalStrength = ev.data;
                broadcastSignalStrength();
                // While registered but not yet attached, each signal report polls GPRS, so an
                // attach is noticed without its own event.
                if (mState == RADIO_REGISTERED) {
                    _debug("poll for gprs status");
                    updateGPRSStatus();
                }
                return true;

            case EVENT_ROAMING_STATUS:
                updateRoamStatus();
                return true;

            case EVENT_PHONE_ACTIVE:
            {
                // Any positive data counts as an active phone.
                boolean val = ev.data > 0;
                _debug("update active phone status");
                if (val != mPhoneActive) {                    
                    mPhoneActive = val;
                    broadcastPhoneStatus();
                    
                    // When a call ends while an address is held, the connect time restarts from
                    // now.
                    if (mHasIPAddr && !mPhoneActive) {
                        mConnectTime = System.currentTimeMillis() / 1000;
                    }
                }
            }
            return true;

            case EVENT_NETWORK_ACTIVITY:
                broadcastNetworkActivity();
                // Read by isNetworkBusy to decide whether activity is recent.
                mLastNetworkActivityTime = Hardware.getAbsoluteTime();
                return true;
            
            case EVENT_INSUFFICIENT_FUNDS:
                if (mState != INSUFFICIENT_FUNDS) {
                    _debug("insufficient funds!");
                    mState = INSUFFICIENT_FUNDS;
                    broadcastNetworkStatus();
                }
                return true;

            case EVENT_RADIO_RESET:
                mLastRadioResetTime = Hardware.getAbsoluteTime();
                return true;

            case EventType.EVENT_TIMER:
                // Only the 24-hour counter timer is handled here; the break passes other timers to
                // the superclass.
                if (ev.data == TIMER_SEND_COUNTERS) {
                    saveDataCounters();
                    return true;
                }
                break;
            
            case EventType.EVENT_TIME_CHANGED:
                // A clock change may cross into a new month, so the month counter is rechecked.
                updateMonthData();
                return true;

            default:
                break;
        }

        return super.receiveEvent(ev);
    }

    /**
     * Null is ignored and duplicates are skipped. The list itself is the lock shared with
     * deregistration and broadcasting.
     */
    public void registerListener(Listener l)
    {
        if (l == null) return;
        synchronized(mListeners) {
            if (!mListeners.contains(l)) {
                mListeners.add(l);
                _debug("registered listener count is now: " + mListeners.size());
            }
        }
    }

    public void deregisterListener(Listener l)
    {
        synchronized(mListeners) {
            mListeners.remove(l);
        }
    }

    private void broadcastEvent (int what) {
        broadcastEvent(what,0,0);
    }
    /**
     * Events are sent while holding the list lock, so registration calls from other threads wait
     * until every listener has been sent the event.
     */
    private void broadcastEvent (int what, int a, int b )
    {
        synchronized(mListeners) {
            for (Listener l : mListeners) {
                l.sendEvent(what, a, b);
            }
        }
    }

    private void broadcastSignalStrength()
    {
        // Listeners receive the strength as the third argument.
        broadcastEvent(-25, 0, mSignalStrength);
    }

    int mBroadcastEventType;
    int mBroadcastEventWhat;
    int mBroadcastEventData;
    private void broadcastNetworkStatus()
    {
        // Listeners always get the new state as the third argument. The audio cue plays only when
        // the setting allows it. SUSPENDED and RADIO_OFF match no case and stay silent.
        broadcastEvent(-31, 0, mState);

        if (Settings.getNetworkAudioFeedback()) {
            switch (mState) {
                case INVALID_SIM:
                case RADIO_NOT_REGISTERED:
                case INSUFFICIENT_FUNDS:
                    Meta.play(1879048292);
                    break;

                case RADIO_REGISTERED:
                    Meta.play(1879048293);
                    break;

                case GPRSATTACHED:
                    Meta.play(1879048294);
                    break;

                case OBTAINED_IPADDR:
                case CONNECTING_TO_SERVER:
                    Meta.play(1879048295);
                    break;

                case LOGIN_TO_SERVER:
                    Meta.play(1879048296);
                    break;

                case CONNECTED_TO_SERVER:
                    Meta.play(1879048297);
                    break;
            }
        }
    }

    private void broadcastPhoneStatus()
    {
        // During a call the service connection is marked down. After a call it is marked up only
        // if already CONNECTED_TO_SERVER; other states leave it unchanged.
        if (mPhoneActive) {
            Service.setConnectionStatus(Service.CONNECTION_STATUS_DOWN);
        } else if (mState == CONNECTED_TO_SERVER) {
            Service.setConnectionStatus(Service.CONNECTION_STATUS_UP);
        }
        broadcastEvent(-3,
                0, mPhoneActive ? 1 : 0);
    }

    private void broadcastRoamStatus()
    {
        broadcastEvent(-4);
    }

    private void broadcastNetworkActivity() {
        broadcastEvent(-43);
    }

    public int getState()       {   return mState;  }

    /**
     * With the radio on, the radio-off error is cleared. From SUSPENDED or RADIO_OFF the SIM is
     * then rechecked, and that check cascades into registration. With the radio off, the
     * connection is closed and roaming refreshed (which also reruns updateGPRSStatus). The state
     * then becomes INVALID_SIM or RADIO_OFF depending on SIM presence.
     */
    private void updateRadioOnOff()
    {
        if (Hardware.isRadioEnabled()) {
            Service.clearConnectionErrorOfType(NoServiceErrorTypes.RADIO_OFF, true);

            if (mState <= RADIO_OFF) {
                updateSIMStatus();
            }
        } else {
            Service.updateDataConnectionReady();
            Service.closeConnection();
            updateRoamStatus();

            int newState;
            if (!Hardware.isSIMPresent()) {
                newState = INVALID_SIM;
            } else {
                newState = RADIO_OFF;
            }

            if (newState != mState) {
                mState = newState;
                broadcastNetworkStatus();
                // The phone interface is told only when the state actually changed.
                Hardware.getPhoneInterface().updateRadioOnOff();
            }
        }
    }

    /**
     * Any SIM status other than UNLOCKED gives INVALID_SIM.
     */
    private void updateSIMStatus()
    {
        int newState;
        if (GSMSecurity.getSIMStatus() != GSMSecurity.Status.UNLOCKED) {
            newState = INVALID_SIM;
        } else {
            Service.clearConnectionErrorOfType(NoServiceErrorTypes.LOCKED_SIMCARD, true);

            if (mState <= INVALID_SIM) {
                // The state is forced down from INVALID_SIM or below without a broadcast, so
                // updateRadioRegistration does not bail. That method then broadcasts its own
                // result; for example, INVALID_SIM then unlocked and registered leads to
                // SUSPENDED, then RADIO_REGISTERED, broadcast once.
                mState = SUSPENDED;

                // the forced state is not broadcast here

                _debug("UpdateSIMStatus: force mState to " + mState);

                updateRadioRegistration();
                return;
            }

            // Already past INVALID_SIM with an unlocked SIM: the state is kept and nothing is
            // broadcast.
            newState = mState;
        }

        if (newState != mState) {            
            mState = newState;
            broadcastNetworkStatus();
        }
    }

    private void updateRadioRegistration()
    {
        int newState;
        // Nothing moves out of INVALID_SIM here; updateSIMStatus must clear it first.
        if (mState == INVALID_SIM) {
            _debug("UpdateRadioReg: bail 1, mState = " + mState);
            return;
        }

        if (Hardware.getPhoneInterface().isRegisteredToNetwork()) {
            Service.clearConnectionErrorOfType(NoServiceErrorTypes.RADIO_UNREGISTERED, true);
            // Registration never lowers a higher state; GPRS and server progress is left to the
            // other handlers.
            if (mState >= RADIO_REGISTERED)
                return;
            newState = RADIO_REGISTERED;
        } else {
            if (Hardware.isRadioEnabled()) {
                newState = RADIO_NOT_REGISTERED;
                // Losing registration with the radio on can drop any state, even
                // CONNECTED_TO_SERVER, to RADIO_NOT_REGISTERED. Roaming data is refreshed on the
                // way.
                updateRoamStatus();
            } else {
                newState = RADIO_OFF;
            }
        }

        if (newState != mState) {
            mState = newState;
            _debug("UpdateReg: set mState to " + mState + ", " + STATE_NAMES[mState]);
            broadcastNetworkStatus();
            Service.updateDataConnectionReady();
        }
    }

    private void updateGPRSStatus()
    {
        boolean registered = Hardware.getPhoneInterface().isRegisteredToNetwork();
        int dataStatus = Hardware.getPhoneInterface().getDataStatus();
        int newState = mState;
        // Only a registered radio with GPRS attached and data enabled can move above
        // RADIO_REGISTERED.
        if (registered) {
            if (Hardware.getPhoneInterface().isGPRSAttached() & dataStatus == Phone.DATA_STATUS_ENABLED) {
                Service.clearConnectionErrorOfType(NoServiceErrorTypes.RADIO_DATA_UNAVAILABLE, true);
                
                // States above GPRSATTACHED, including INSUFFICIENT_FUNDS, are kept. Only data
                // readiness is refreshed.
                if (mState > GPRSATTACHED) {
                    // already got a ip address, we're about to connect or connected
                    _debug("UpdateGPRSStatus: mState is already " + 
                            STATE_NAMES[mState] + ", abort");
                    Service.updateDataConnectionReady();
                    return;
                }
                else if (mHasIPAddr) {
                    if (Service.isLoggedIn()) {
                        newState = CONNECTED_TO_SERVER;
                        _debug("UpdateGPRSStatus: we are actually logged in.");
                    }
                    else if (Service.isLoggingIn()) {
                        newState = LOGIN_TO_SERVER;
                        _debug("UpdateGPRSStatus: set newState to 'LOGIN_TO_SERVER'.");
                    }
                    else if (Service.isReconnecting()) {
                        if (Service.isInInsufficientFunds()) {
                            _debug("UpdateGPRSStatus: set newState to 'INSUFFICIENT_FUNDS'.");
                            newState = INSUFFICIENT_FUNDS;
                        }
                        else {
                            newState = CONNECTING_TO_SERVER;
                            _debug("UpdateGPRSStatus: set newState to 'CONNECTING_TO_SERVER'.");
                        }
                    }
                    else if (Service.isInInsufficientFunds()) {
                        _debug("UpdateGPRSStatus: set newState to 'INSUFFICIENT_FUNDS'.");
                        newState = INSUFFICIENT_FUNDS;
                    }
                    else {
                        newState = OBTAINED_IPADDR;
                        _debug("UpdateGPRSStatus: set newState to 'OBTAINED_IPADDR'.");
                    }
                }
                else if (Service.isInInsufficientFunds()) {
                    _debug("UpdateGPRSStatus: set newState to 'INSUFFICIENT_FUNDS'.");
                    newState = INSUFFICIENT_FUNDS;
                }
                else {
                    _debug("UpdateGPRSStatus: set newState to 'GPRSATTACHED'.");
                    newState = GPRSATTACHED;
                }
            } else {
                // Not attached or data disabled: any state above RADIO_REGISTERED falls back to
                // it, while lower states are kept. For example, 9 becomes 4, but 3 stays 3.
                if (mState > RADIO_REGISTERED)
                    newState = RADIO_REGISTERED;
                _debug("UpdateGPRSStatus: not attached, newState = " + newState + ", mState = " + mState);
                Service.clearConnectionErrorOfType(NoServiceErrorTypes.RADIO_UNREGISTERED, true);
            }
        } else {
            // Unregistered: the state is left as is, because the registration handler owns that
            // downgrade.
            _debug("UpdateGPRSStatus: not registered, newState = " + newState + ", mState = " + mState);
        }

        // Broadcasting and the readiness refresh happen only on a real change.
        if (newState != mState) {            
            mState = newState;
            _debug("UpdateGPRSStatus: set mState to " + mState + ", " + STATE_NAMES[mState]);
            broadcastNetworkStatus();
            Service.updateDataConnectionReady();
        }
    }

    private void updateIPAddr(int address)
    {
        mIPAddress = address;

        // A zero address means it was lost. From OBTAINED_IPADDR or above, the state is forced to
        // SUSPENDED silently, and updateGPRSStatus rebuilds and broadcasts it. For example, from
        // 9, if still registered and attached, the state becomes GPRSATTACHED; if unregistered, it
        // stays SUSPENDED with no broadcast.
        if (address == 0) {
            mHasIPAddr = false;
            if (mState >= OBTAINED_IPADDR) {
                mState = SUSPENDED;
                updateGPRSStatus();
            }
        } else {
            mHasIPAddr = true;
            // Nothing happens if the state is already OBTAINED_IPADDR. Otherwise lack of funds
            // outranks a pending connect, and the pending flag is cleared in both branches. A new
            // address while connected also drops back to OBTAINED_IPADDR.
            if (mState != OBTAINED_IPADDR) {
                int newState;
                
                if (Service.isInInsufficientFunds()) {
	                newState = NetworkStatus.INSUFFICIENT_FUNDS;
	                mPendingConnect = false;
	            } else if (mPendingConnect) {
                    newState = CONNECTING_TO_SERVER;
                    mPendingConnect = false;
                } else {
                    newState = OBTAINED_IPADDR;
                }
                mState = newState;
                broadcastNetworkStatus();
            }
        }
    }

    // We're no longer connected to the server
    private void updateConnectionIdle()
    {
        int newState;
        // Any state from 7 to 10, INSUFFICIENT_FUNDS included, drops to OBTAINED_IPADDR.
        if (mState >= CONNECTING_TO_SERVER) {
            newState = OBTAINED_IPADDR;
            mState = newState;
            broadcastNetworkStatus();
        }
    }

    public boolean isRadioRegistered()
    {
        return true;
    }

    public boolean isGPRSAttached()
    {
        return true;
    }

    public int getSignalStrength()
    {
        return mSignalStrength;
    }

    public boolean isGSMRegisteredRoam()
    {
        // mRegistrationStatus is refreshed only by updateRoamStatus and starts at 0.
        return (mRegistrationStatus == Phone.REG_STATUS_REGISTERED_ROAM);
    }

    public boolean isDataOffDueToDataRoaming()
    {
        // mDataStatus is set in the constructor and refreshed by updateRoamStatus.
        return (mDataStatus == Phone.DATA_STATUS_OFF_FOR_ROAM);
    }

    public boolean isDataOffDueToInvalidAPN()
    {
        return (mDataStatus == Phone.DATA_STATUS_INVALID_APN);
    }

    private void updateRoamStatus()
    {
        int dataStatus = Hardware.getPhoneInterface().getDataStatus();
        int regStatus = Hardware.getPhoneInterface().getRegistrationStatus();
        _debug("update roam, getDataStatus = " + dataStatus + ", regStatus = " + regStatus);
        // Listeners hear about roaming only when either status changed, but GPRS is re-evaluated
        // on every call.
        if (dataStatus != mDataStatus || regStatus != mRegistrationStatus) {
            mDataStatus = dataStatus;
            mRegistrationStatus = regStatus;
            broadcastRoamStatus();
        }

        updateGPRSStatus();
    }

    public boolean isPhoneActive()
    {
        return mPhoneActive;
    }

    public boolean isInInsufficientFundsState() {
        return (mState == INSUFFICIENT_FUNDS);
    }

    /**
     * Holds one of the constants below, starting at SUSPENDED. Handlers compare states with < and
     * >=, so the numeric order of those constants is part of the logic.
     */
    private int mState;
    private int mSignalStrength;
    private int mRegistrationStatus;        
    private int mDataStatus;                
    private boolean mPhoneActive;
    /**
     * Set when a connect request arrives before an address; cleared by updateIPAddr.
     */
    private boolean mPendingConnect;
    private boolean mHasIPAddr;
    /**
     * Also serves as the lock for registration and broadcast.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>(8);

    private void _debug(String str)
    {
        if (_DEBUG) {
            NETDEBUG.p("NetStat: " + str);
        }
    }

    /**
     * Indexed by mState in debug output, so entries must stay in the same order as the state
     * constants 0 to 10.
     */
    private static final String[] STATE_NAMES = {
        "SUSPENDED",
        "RADIO_OFF",
        "INVALID_SIM",
        "RADIO_NOT_REGISTERED",
        "RADIO_REGISTERED",
        "GPRSATTACHED",
        "OBTAINED_IPADDR",
        "CONNECTING_TO_SERVER",
        "LOGIN_TO_SERVER",
        "CONNECTED_TO_SERVER",
        "INSUFFICIENT_FUNDS"
    };

    public static final int SUSPENDED =                 0;
    public static final int RADIO_OFF =                 1;
    public static final int INVALID_SIM =               2;
    public static final int RADIO_NOT_REGISTERED =      3;
    public static final int RADIO_REGISTERED =          4;
    public static final int GPRSATTACHED =              5;
    public static final int OBTAINED_IPADDR =           6;
    public static final int CONNECTING_TO_SERVER =      7;
    public static final int LOGIN_TO_SERVER =           8;
    public static final int CONNECTED_TO_SERVER =       9;
    /**
     * Highest value, so every check for state 6 or above, or 7 or above, also matches it.
     */
    public static final int INSUFFICIENT_FUNDS =       10;  // paid service with 0 balance 

    /**
     * Counter indexes passed to _getValue.
     */
    private static final int NET_DEBUG_PACKETS_TRANSMITTED  = 0;
    private static final int NET_DEBUG_PACKETS_RECEIVED     = 1;
    private static final int NET_DEBUG_PACKETS_DROPPED      = 2;
    private static final int NET_DEBUG_PACKETS_RETRANSMITTED = 3;
    private static final int NET_DEBUG_BYTES_TRANSMITTED    = 4;
    private static final int NET_DEBUG_BYTES_RECEIVED       = 5;
    private static final int NET_DEBUG_RADIO_RESETS          = 6;

    // Public events
    public static final int EVENT_RADIO_ON_OFF              = 100;
    public static final int EVENT_SIMSTATUS                 = 200;
    public static final int EVENT_RADIO_REGISTRATION        = 300; 
    public static final int EVENT_UPDATE_GPRS               = 400;
    public static final int EVENT_UPDATE_IPADDR             = 500;
    public static final int EVENT_CONNECTION_IDLE           = 600;
    public static final int EVENT_CONNECTING_TO_SERVER      = 700;
    public static final int EVENT_LOGIN_TO_SERVER           = 800;
    public static final int EVENT_CONNECTED_TO_SERVER       = 900;
    public static final int EVENT_SIGNAL_STRENGTH           = 1000;
    public static final int EVENT_ROAMING_STATUS            = 1100;
    public static final int EVENT_PHONE_ACTIVE              = 1200;
    public static final int EVENT_NETWORK_ACTIVITY          = 1300;
    public static final int EVENT_INSUFFICIENT_FUNDS       = 1400;
    public static final int EVENT_RADIO_RESET              = 1500;
    
    private int mIPAddress;

    private static native int getValue(int index);

    private static int _getValue(int i)
    {
        return 0;
    }

    /**
     * Returns the IP address in dotted form.
     *
     */
    public String getIPAddress()
    {
        int ip = mIPAddress;
        return Integer.toString((ip >> 24) & 0xff) + '.' +
                       Integer.toString((ip >> 16) & 0xff) + '.' +
                       Integer.toString((ip >> 8) & 0xff) + '.' +
                       Integer.toString(ip & 0xff);
    }
    
    public String    getPacketsTransmitted()
    {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_TRANSMITTED));
    }
    
    public String   getPacketsReceived() 
    {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_RECEIVED));
    }
    
    public String  getPacketsDropped() 
    {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_DROPPED));
    }
    
    public String   getPacketsRetransmitted() 
    {
        return Integer.toString(_getValue(NET_DEBUG_PACKETS_RETRANSMITTED));
    }
    
    public String    getBytesTransmitted()  
    {
        return makeSizeString(_getValue(NET_DEBUG_BYTES_TRANSMITTED));
    }
    
    public String    getBytesReceived()    
    {
        return makeSizeString(_getValue(NET_DEBUG_BYTES_RECEIVED));
    }
    
    public String    getTotalDataString() 
    {
        return makeSizeString(getTotalDataCount());
    }
    
    public String    getMonthDataString()
    {
        return makeSizeString(getMonthDataCount());
    }

    public String    getCurrentDataString() 
    {
        return makeSizeString(getCurrentDataCount());
    }

    private String makeSizeString(int datacount) 
    {
        // Zero is formatted through the kilobytes resource as "0"; other sizes go to StringUtils.
        if (datacount == 0) {
            return StringFormat.fromRsrc(SystemStrings.ID_KILOBYTES, "0");
        } else {
            return StringUtils.makeSizeString(datacount);
        }
    }
    
    private int getMonthDataCount() 
    {
        // Each displayed counter is bytes since reboot plus its own offset. The offsets carry
        // saved totals across reboots and resets.
        return getBytesSinceReboot() + mMonthDataOffset;
    }
    
    private int getTotalDataCount() 
    {
        return getBytesSinceReboot() + mTotalDataOffset;
    }

    private int getCurrentDataCount() 
    {
        return getBytesSinceReboot() + mCurrentDataOffset;
    }
    
    public void resetCurrentData() 
    {
        // For example, with 5000 bytes since reboot the offset becomes -5000, so the current count
        // reads 0 and later 5200 reads 200. The flag stops restoreDataCounts from adding the old
        // saved value back.
        mCurrentDataOffset = - getBytesSinceReboot();
        mResetSinceBoot = true;
    }

    private void updateMonthData() {       
        // if we don't have a valid calendar from the server, don't go
        // any further
        if (ServiceTime.getLastSyncTime() == -1) {
            // Skipped until the clock has synced with the server, so an unset date cannot restart
            // the month.
            return;
        }
        Date date = new Date();
        int month = date.getMonth();
        if (mMonthDataMonth != month) {
            mMonthDataMonth = month;
            // A new month restarts the month count at zero from this moment.
            mMonthDataOffset = - getBytesSinceReboot();
        }
    }

    private int getBytesSinceReboot() 
    {
        // The total of received and transmitted bytes.
        return _getValue(NET_DEBUG_BYTES_RECEIVED) + _getValue(NET_DEBUG_BYTES_TRANSMITTED);
    }
    
    
    
    // data counter management

    /**
     * @brief change the settings database used to store data counts
     */
    private void setDataCounterSettingsDB(SettingsDB db) {
        mDataSettingsDB = db;
        // Offsets are zeroed first because restoreDataCounts adds to them.
        mCurrentDataOffset = 0;
        mTotalDataOffset = 0;
        mMonthDataOffset = 0;
        mMonthDataMonth = 0;
        
        // merge any counts saved in the db into the offsets
        restoreDataCounts();
        updateMonthData();
    }
    
    /**
     * @brief load data counts from settings db
     */
    void restoreDataCounts() {       
        try {
            // Layout follows DATA_COUNTER_KEY's description below. A missing key throws
            // SettingsDBException and leaves the offsets as they were.
            byte[] bytes = mDataSettingsDB.getBytes(DATA_COUNTER_KEY);
            if (!mResetSinceBoot) {
                // After a reset this boot, the saved current count is discarded so the reset
                // holds.
                mCurrentDataOffset += ByteArray.readInt(bytes, 0);
            }
            mTotalDataOffset  += ByteArray.readInt(bytes, 4);
            mMonthDataOffset  += ByteArray.readInt(bytes, 8);
            // updateMonthData below compares this stored month with today's, and zeros the month
            // offset if they differ.
            mMonthDataMonth   =  bytes[12];
        } catch (SettingsDBException e) {
            // no count yet, not a problem
        }     
        updateMonthData();
    }       
    
    /**
     * @brief called from event timer every 24 hours to save data counts to
     * the settings db.
     */
    void saveDataCounters() {
        // Writes full counts, not offsets, in the 13-byte layout; the month is truncated to a
        // byte. After a reboot, restore adds these as starting bases.
        byte[] bytes = new byte[13];
        ByteArray.writeInt(bytes, 0,  getCurrentDataCount());
        ByteArray.writeInt(bytes, 4, getTotalDataCount());
        ByteArray.writeInt(bytes, 8, getMonthDataCount());
        bytes[12] = (byte)mMonthDataMonth;
        mDataSettingsDB.setBytes(DATA_COUNTER_KEY, bytes);
    }
    
    public String getConnectTime() 
    {
        // Blank during a call, and also blank with no address.
        if (mPhoneActive) {
            return "";
        }
        
        if (mHasIPAddr) {
            long connectSpan = (System.currentTimeMillis() / 1000) - mConnectTime;
            
            int seconds = (int)(connectSpan % 60);
            int minutes = (int)((connectSpan / 60) % 60);
            // Hours are not wrapped. For example, a span of 3725 s gives 1 h, 62 % 60 = 2 min and
            // 5 s, so "1:02:05".
            int hours   = (int)(connectSpan / 3600);
            StringBuilder sb = new StringBuilder(8);
            sb.append(hours).append(':');
            if (minutes < 10) {
                sb.append('0').append(minutes);
            } else {
                sb.append(minutes);
            }
            sb.append(':');
            if (seconds < 10) {
                sb.append('0').append(seconds);
            } else {
                sb.append(seconds);
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    
    public String getRadioResets() 
    {
        return Integer.toString(_getValue(NET_DEBUG_RADIO_RESETS));
    }

  
    public boolean isNetworkBusy() {
        // Busy if activity was seen within NETWORK_ACTIVITY_TIMEOUT units of Hardware's absolute
        // time.
        return (Hardware.getAbsoluteTime() - mLastNetworkActivityTime) < NETWORK_ACTIVITY_TIMEOUT;
    }    

    public boolean isRadioResetting() {        
        // True for RADIO_RESET_TIMEOUT units after the last reset event.
        return (Hardware.getAbsoluteTime() - mLastRadioResetTime) < RADIO_RESET_TIMEOUT;
    }

    public void dumpStates() {
        NETDEBUG.p("+-----  NetworkStatus states  -----+");
        NETDEBUG.p("mState = " + mState + ", " + STATE_NAMES[mState]);
        NETDEBUG.p("mRegistrationStatus = " + mRegistrationStatus);
        NETDEBUG.p("mDataStatus = " + mDataStatus);
        NETDEBUG.p("mPhoneActive = " + (mPhoneActive ? 1 : 0)); 
        NETDEBUG.p("mPendingConnect = " + (mPendingConnect ? 1 : 0));
        NETDEBUG.p("");    
    }
    
    
    /**
     * Restarted on address reports and when a call ends while an address is held.
     */
    private long mConnectTime;      // connection start time, in seconds
    
    private SettingsDB mDataSettingsDB; // settings db that we save the data counters in
    // accumulated byte counters for CURRENT, all TIME and this MONTH
    private int mCurrentDataOffset;
    private int mMonthDataOffset;
    private int mTotalDataOffset;
    private int mMonthDataMonth;
    private boolean mResetSinceBoot;
    
    private int mLastNetworkActivityTime;
    private int mLastRadioResetTime;  
    
    /**
     * 86,400,000 ms, 24 hours, which still fits in an int.
     */
    private static final int COUNTER_SAVE_INTERVAL = 24 * 60 * 60 * 1000;                
    /**
     * Passed as the timer's data so receiveEvent can recognize the save tick.
     */
    private static final int TIMER_SEND_COUNTERS = 101;
    private static final int NETWORK_ACTIVITY_TIMEOUT = 3;        // seconds
    private static final int RADIO_RESET_TIMEOUT = 60;            // seconds
        
    /**
     *    DataCount SettingsDB Structure
     *    byte Offset
     *     0  current datacount (int)
     *     4  total datacount   (int)
     *     8  month datacount   (int)
     *     12 month number      (char)
     */
    private static final String DATA_COUNTER_KEY = "data_counter";

}
// end class NetworkStatus
