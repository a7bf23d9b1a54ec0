/*
 * Keeps the phone's view of the GSM modem and SIM, and turns raw modem replies into that view. The
 * constructor builds an AT command driver (mAT), a SIM record reader on top of it (mSR) and an
 * asynchronous handler (mModemAsync). Blocking modem work runs through the package-private
 * internal*, handle* and poll* methods, whose results land in cached fields that most public
 * getters return without more modem traffic. A registration reply flows through
 * handleCREGResponse, then updateONS and checkEONS to pick the operator name, then
 * checkDataRoamingState to switch data, then broadcastNetworkRegistrationChanged to notify
 * listeners. Operator names are guarded by mONSMonitor, audio state by the instance lock and each
 * listener list by its own lock, while the other cached fields have no lock.
 */
package danger.system.phone;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.internal.StringResources;
import danger.internal.TimeZone;
import danger.io.Service;
import danger.io.SystemUpgrade;
import danger.lock.SystemLockManager;
import danger.system.Authentication;
import danger.system.Clock;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorTypes;
import danger.system.Preferences;
import danger.system.RadioInterface;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.ui.EventManager;
import danger.ui.WindowManager;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.NETDEBUG;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The single Phone implementation. Clients call it on their own threads, and the modem handler
 * calls it on its thread. Readers of unlocked fields such as mRegistrationStatus or mIMSI can
 * therefore see a value that is being replaced at that moment.
 */
public final class SystemPhone
    implements Phone
{
    //
    // Construction
    //

    public SystemPhone()
    {
        // Turn the radio on from a separate thread.
        if (Settings.getIntValue("radio_enabled", 1) != 0) {
            // "radio_enabled" defaults to 1, so the radio is started unless that setting is stored
            // as 0. Construction does not wait for Hardware.enableRadio to finish.
            Thread thread = new Thread(new RadioEnabler(), "radio enabler");
            thread.start();
        }

        mModemAsync = ModemAsync.createInstance(this);
        mUnsolicitedListeners = new ArrayList<ULRecord>();
        mSIMReadyEvents = new ArrayList<Event>();
        mSysAT_onChannelAvailableListeners = new ArrayList<Event>();
        mSysAT_onChannelCloseListeners = new ArrayList<Event>();
        mNetworkRegistrationEvents = new ArrayList<Event>();
        // Bluetooth starts at MAX_VOLUME (8), although setSpeakerVolume accepts up to
        // MAX_BT_VOLUME (15) for that slot. The three wired volumes stay 0 until prefsChanged
        // loads them. Speaker 0 is the initial route.
        mBluetoothVol = MAX_VOLUME;
        mActiveSpeaker = 0;

        // The AT command driver is needed by the SIMRecords
        mAT = new EnforaATCommandDriver(new SystemATDriver(this));

        // create the SIMRecords
        mSR = SIMRecords.makeInstance(mAT);

        // This private settings store, named "SystemPhone", keeps the last FPLMN prompt time used
        // by the FPLMN prompt checks.
        mSettingsDB = new SettingsDB(SETTING_SDB_NAME);
        mONSOverride = new ONSOverride();
    }

    private static final class RadioEnabler implements Runnable
    {
        /**
         * Does nothing but log and call Hardware.enableRadio(true, true). Any failure inside that
         * call ends this thread and not the constructor.
         */
        public void run() {
            DEBUG.p("SystemPhone is turning the radio on!");
            Hardware.enableRadio(true, true);
        }
    }

    //
    // Audio Preferences Management
    //
    public void prefsChanged() {
        // Reloads the three wired volumes from Preferences, each defaulting to 5. The Bluetooth
        // volume is not stored there and keeps its value. The values are only cached here; the
        // modem gets a new level only when setActiveSpeaker or setSpeakerVolume applies one.
        mInternalVol = Preferences.getIntValue(SETTING_INTERNAL_VOL,
                DEFAULT_INTERNAL_VOL);
        mHeadsetVol = Preferences.getIntValue(SETTING_HEADSET_VOL,
                DEFAULT_HEADSET_VOL);
        mSpeakerphoneVol = Preferences.getIntValue(SETTING_SPEAKERPHONE_VOL,
                DEFAULT_SPEAKERPHONE_VOL);
    }

    //
    // Listener management
    //
    // Unsolicited response filtering and listener registration

    /// Unsolicited response recording
    final static class ULRecord
    {
        /**
         * One registration for unsolicited modem lines: a prefix, the listener and the event code
         * it should receive. The list holding these records is package-visible, and within this
         * class only unregisterForUnsolicited reads a record, and only its listener.
         */
        ULRecord(String startsWith, danger.app.Listener l, int event) {
            this.startsWith = startsWith;
            this.l = l;
            this.type = event;
        }

        final String startsWith;
        final danger.app.Listener l;
        final int type;
    }

    public void registerForUnsolicited(String startsWith,
                                       Listener l,
                                       int event)
    {
        synchronized (mUnsolicitedListeners) {
            // Duplicates are allowed, so registering the same listener twice keeps two records and
            // two notifications.
            mUnsolicitedListeners.add(new ULRecord(startsWith, l, event));
        }
    }

    public void unregisterForUnsolicited(Listener l)
    {
        synchronized (mUnsolicitedListeners) {
            // Removes every record of this listener, compared by identity. The other unregister
            // methods stop at the first match instead.
            Iterator i = mUnsolicitedListeners.iterator();
            while (i.hasNext()) {
                if (((ULRecord)i.next()).l == l) {
                    i.remove();
                }
            }
        }
    }

    public void registerForSIMReady(Listener l, int event)
    {
        synchronized (mSIMReadyEvents) {
            // The Event is kept as a template for later notification. If SIM records have already
            // finished loading, the listener is also told at once, inside the lock, so a listener
            // that registers late still gets the signal.
            mSIMReadyEvents.add(new Event(l, event));
            if (mSIMRecordsLoadingEnded) {
                l.sendEvent(event);
            }
        }
    }

    public void unregisterForSIMReady(Listener l)
    {
        synchronized (mSIMReadyEvents) {
            // Only the first Event targeting this listener is removed. A listener that registered
            // twice stays registered once.
            Iterator iter = mSIMReadyEvents.iterator();
            while (iter.hasNext()) {
                if (((Event)iter.next()).target == l) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    public void registerForNetworkRegistrationChanged(Listener l, int msg)
    {
        synchronized (mNetworkRegistrationEvents) {
            // No immediate notification here, unlike SIM-ready and channel-available registration.
            // The listener hears only changes broadcast after it registers.
            mNetworkRegistrationEvents.add(new Event(l, msg));
        }
    }

    public void unregisterForNetworkRegistrationChanged(Listener l)
    {
        synchronized (mNetworkRegistrationEvents) {
            // Removes the first matching registration only, compared by the Event's target.
            Iterator iter = mNetworkRegistrationEvents.iterator();
            while (iter.hasNext()) {
                if (((Event)iter.next()).target == l) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    void broadcastNetworkRegistrationChanged()
    {
        // Sends a fresh copy of each stored Event, so the stored template is not the object handed
        // to the target and can be sent again on the next change. Sending happens while the list
        // lock is held.
        synchronized (mNetworkRegistrationEvents) {
            Iterator i = mNetworkRegistrationEvents.iterator();
            while (i.hasNext()) {
                new Event((Event)i.next()).sendToTarget();
            }
        }
    }

    //
    // Static state query
    //

    public boolean isSIMReady()
    {
        // Set by setSIMReady and cleared by clearAllCachedSIMFiles. It gates phone book reads,
        // number updates and the fallbacks to Settings in the number getters.
        return mSIMRecordsLoadingEnded;
    }

    public boolean isOffHookOrRinging()
    {
        return mOffHook || mRinging;
    }

    public boolean isOffHookOrRingingOrMTSetup()
    {
        // Also counts the mobile-terminated call setup window that MTCallSetupStatusChanged
        // reports, which isOffHookOrRinging ignores.
        return mOffHook || mRinging || mInMTCallSetup;
    }

    public boolean isOffHook()
    {
        return mOffHook;
    }

    public boolean isVMCallActive()
    {
        return mVMCallActive;
    }

    void setSIMReady()
    {
        mSIMRecordsLoadingEnded = true;
    }

    public void setVMCallActive(boolean mVMCallActive) {
        this.mVMCallActive = mVMCallActive;
    }

    public List<String[]> getPhoneBookData() {

        // The result stays null until the first record is read, so the caller gets null when the
        // SIM is not ready or when neither file returns any record. A SIM whose records are all
        // blank gives an empty list.
        List<String[]> phoneBookData = null;

        if (!isSIMReady()) {
            return null;
        }

        // Two passes: index 0 reads EF_ADN and index 1 reads EF_SDN. ADN entries always come
        // before SDN entries in the result.
        for (int curr_file_index = 0; curr_file_index < 2; ++curr_file_index) {

            // read the ADN file first, then the SDN file
            int currFileId =
                curr_file_index == 0 ? SIMFiles.EF_ADN : SIMFiles.EF_SDN;

            try {

                // An ATDriverError reading one file is logged and the loop goes on to the other
                // file. The result can then hold entries from just one of them.
                List<byte[]> records =
                    mSR.readSIMEFRecordsAll(currFileId);

                for (byte[] record : records) {

                    if (phoneBookData == null) {
                        phoneBookData = new ArrayList<String[]>();
                    }

                    try {

                        // A record that fails to parse is logged and skipped, and the remaining
                        // records of the same file are still read.
                        GSMADNRecord adn = new GSMADNRecord(record);

                        //only retrieve package if its non-empty
                        if (adn.mAlphaTag.length() > 0 ||
                            adn.mDialingNumber.length() > 0) {
                            // Each entry is a two-element array {alpha tag, dialing number}.
                            // Records where both are empty are left out.
                            String[] package_arr =
                                {adn.mAlphaTag, adn.mDialingNumber};

                            phoneBookData.add(package_arr);
                        }
                    }
                    catch (Exception e) {
                        DEBUG.p("Exception in " +
                          "SystemPhone.getPhoneBookData():");
                        e.printStackTrace();
                    }
                }
            }
            catch (ATDriverError e) {
                DEBUG.p("ATDriverError in " +
                  "readSIMEFRecordsAll():");
                e.printStackTrace();
            }
        }

        return phoneBookData;
    }

    public String getRadioVersion()
    {
        if (Hardware.isRadioEnabled()) {
            // Waits at most 10 seconds, checking once a second, for the driver to have stored the
            // radio version. With the radio off it does not wait at all.
            int count = 10;
            while (mAT.getSavedRadioVersion() == null && count > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
				}
                // An interrupt is swallowed and still counts as one pass, so the loop ends after
                // 10 passes at most. The result can still be null.
                count--;
            }
        }

        return mAT.getSavedRadioVersion();
    }

    public boolean doesRadioSupportFeature(int feature)
    {
        return mAT.doesRadioSupportFeature(feature);
    }

    public int getATCommandSet()
    {
        // Always 1. onSIMRemoved switches on the value from
        // Hardware.getPhoneInterface().getATCommandSet() and handles only 1.
        return 1;
    }

    public int getRadioBandSupport()
    {
        try {
            // A driver error is reported as 0 rather than thrown.
            return mAT.getSupportedRadioBands();
        } catch (ATDriverError e) {
            return 0;
        }
    }

    public void handlePDPContextActivationError(int errorCode)
    {
        // Code 29 first marks the APN invalid with cause 20 and then falls through to the same
        // handling as the next group. Codes 27 and 33 only mark the APN invalid, with cause 19.
        // Code 38 reports an activation error with true. Any other code is ignored.
        switch (errorCode) {
            case 29:
                handleInvalidAPNorNetworkAuthorization(20);
            // falls through
            case 26:
            case 28:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 37:
            case 95:
                Service.handleNetworkActivationError(false);
                break;
            case 27:
            case 33:
                handleInvalidAPNorNetworkAuthorization(19);
                break;
            case 38:
                Service.handleNetworkActivationError(true);
                break;
            default:
                break;
        }
    }

    //
    // Voice call control
    //

    public void
    setSpeakerVolume(int which, int vol)
    {
        // Range checks come before locking. Every speaker is limited to 0..15, and speakers other
        // than 3 are further limited to 0..8. For example, level 12 is kept for speaker 3 but
        // silently ignored for speaker 1.
        if (vol < 0 || vol > MAX_BT_VOLUME) {
            return;
        }
        if (which != 3 && vol > MAX_VOLUME) {
            return;
        }
        synchronized (this) {
            switch (which) {
                case 0:
                    mInternalVol = vol;
                    // Each wired level is cached and also saved to Preferences, so prefsChanged
                    // reloads the same value later.
                    Preferences.setIntValue(SETTING_INTERNAL_VOL, vol);
                    break;
                case 1:
                    mHeadsetVol = vol;
                    Preferences.setIntValue(SETTING_HEADSET_VOL, vol);
                    break;
                case 2:
                    mSpeakerphoneVol = vol;
                    Preferences.setIntValue(SETTING_SPEAKERPHONE_VOL, vol);
                    break;
                case 3:
                    // Bluetooth gain goes to the "telephone" registrar as an hf_setgain message
                    // rather than to the modem, and it is not saved. The return skips the
                    // active-speaker update below.
                    DEBUG.p("Adjusting Bluetooth volume to " + vol);
                    mBluetoothVol = vol;
                    IPCMessage msg = new IPCMessage();
                    msg.addItem("action", "hf_setgain");
                    msg.addItem("gain", vol);
                    Registrar.sendMessage("telephone", msg, null);
                    return;
                default:
                    DEBUG.p("setSpeakerVolume: invalid speaker " + which);
                    return;
            }
            // The new level reaches the modem right away only if it belongs to the route in use.
            // Otherwise it waits until setActiveSpeaker selects that route.
            if (which == mActiveSpeaker) {
                setActiveSpeakerVolume(vol);
            }
        }
    }

    public void
    setBTSpeakerVolume(int volume)
    {
        // Stores the level with no range check, no message and no saving. getSpeakerVolume(3) then
        // reports it.
        mBluetoothVol = volume;
    }

    public int
    getSpeakerVolume(int which)
    {
        // An unknown speaker index is logged and reads as 0.
        int level = 0;

        synchronized (this) {
            switch (which) {
                case 0:
                    level = mInternalVol;
                    break;
                case 1:
                    level = mHeadsetVol;
                    break;
                case 2:
                    level = mSpeakerphoneVol;
                    break;
                case 3:
                    level = mBluetoothVol;
                    break;
                default:
                    DEBUG.p("getSpeakerVolume: invalid speaker " + which);
                    break;
            }
        }

        return level;
    }

    public int
    getActiveSpeaker()
    {
        return mActiveSpeaker;
    }

    public void
    setActiveSpeaker(int newSpeaker)
    {
        synchronized(this) {
            try {
                // A modem error selecting the route is ignored, and the cached route and volumes
                // are still updated as if it had worked.
                mAT.selectSpeaker(newSpeaker);
            } catch (ATDriverError e) {}

            // mActiveSpeaker is assigned before the switch, so an index outside 0..3 is already
            // stored when the exception below is thrown.
            mActiveSpeaker = newSpeaker;
            int newSpeakerEVT;

            switch (mActiveSpeaker) {
                case 0:
                    newSpeakerEVT = 0;
                    setActiveSpeakerVolume(mInternalVol);
                    break;

                case 1:
                    newSpeakerEVT = 1;
                    setActiveSpeakerVolume(mHeadsetVol);
                    break;

                case 2:
                    newSpeakerEVT = 2;
                    setActiveSpeakerVolume(mSpeakerphoneVol);
                    break;

                case 3:
                    newSpeakerEVT = 3;
                    // Route 3 is always driven at MAX_VOLUME (8) in the modem. The Bluetooth level
                    // the user chose travels only through the hf_setgain message in
                    // setSpeakerVolume.
                    setActiveSpeakerVolume(MAX_VOLUME);
                    break;

                default:
                    throw new RuntimeException("Invalid speaker argument");
            }

            // Listeners receive the same 0..3 index that was selected, posted through the event
            // manager while the instance lock is still held.
            EventManager.processEvent(new Event(EventType.EVENT_ACTIVE_SPEAKER_CHANGED, newSpeakerEVT));
        }
    }

    // Sets the volume of the active speaker, no synchronization
    private void setActiveSpeakerVolume(int vol)
    {
        // Called only from setSpeakerVolume and setActiveSpeaker, both inside synchronized(this).
        // Volume and sidetone receive the same level for the active route.
        DEBUG.p("setActiveSpeakerVolume: " + vol);
        mAT.setSpeakerVolume(vol, mActiveSpeaker);
        mAT.setSidetoneVolume(vol, mActiveSpeaker);
    }

    public void enableSidetone(boolean enabled)
    {
        // Reads the route once, so the level and the route sent to the modem match even if another
        // thread changes the route meanwhile.
        int spk = mActiveSpeaker;
        // Sidetone follows the route's volume only when enabling on a wired route. Disabling, or
        // enabling while route 3 is active, sends a zero sidetone level.
        if (enabled && spk != 3) {
            int curVol = getSpeakerVolume(spk);
            mAT.setSidetoneVolume(curVol, spk);
        }
        else {
            mAT.setSidetoneVolume(0, 2);
        }
    }

    public void
    muteMicrophone()
    {
        synchronized (this) {
            try {
                // Nested mute requests are counted, and only the first one, taking the count from
                // 0 to 1, mutes the modem mic and the codec mic and turns sidetone off.
                if (mMuteCount == 0) {
                    mAT.setMicrophoneMute(true);
                    Hardware.muteCodecMic(true);
                enableSidetone(false);
                }
                // If the modem call above throws, the count is not raised. A later unmute then
                // sees the lower count.
                ++mMuteCount;
            } catch (ATDriverError e) {
                DEBUG.p("ATDriverError in " +
                  "SystemPhone.muteMicrophone():");
                e.printStackTrace();
            }
        }
    }

    public void
    unmuteMicrophone()
    {
        synchronized (this) {
        try {
                // Only the call that takes the count from 1 to 0 unmutes and restores sidetone.
                // For example, mute, mute, unmute leaves the mic muted with the count at 1.
                if (mMuteCount == 1) {
                    mAT.setMicrophoneMute(false);
                    Hardware.muteCodecMic(false);
                    enableSidetone(true);
                }
                // The count never goes below 0, so extra unmute calls do nothing.
                if (mMuteCount > 0) {
                    --mMuteCount;
                }
        } catch (ATDriverError e) {
                DEBUG.p("ATDriverError in " +
                  "SystemPhone.unmuteMicrophone():");
                e.printStackTrace();
        }
    }
    }

    //
    // Network & identity state querying and management
    //

    public String getOperatorAlpha()
    {
        // Returns null whenever the radio is off, whatever is cached. The cached name comes from
        // updateONS or checkEONS and is cleared when registration is lost.
        if (!Hardware.isRadioEnabled()) {
            return null;
        } else {
            synchronized (mONSMonitor) {
                return mOperatorAlphaLong;
            }
        }
    }

    public String getOperatorAlphaShort()
    {
        if (!Hardware.isRadioEnabled()) {
            return null;
        } else {
            synchronized (mONSMonitor) {
                return mOperatorAlphaShort;
            }
        }
    }

    public String getOperatorNumeric()
    {
        if (!Hardware.isRadioEnabled()) {
            return null;
        } else {
            synchronized (mONSMonitor) {
                return mOperatorNumeric;
            }
        }
    }

    public boolean isOperatorSelectAutomatic()
    {
        // Set from the AT+COPS mode in updateONS and from the selection mode read in
        // onCREGNotRegistered. It starts true.
        return mOperatorSelectionAutomatic;
    }

    public void selectOperatorAutomatic()
        throws PhoneException
    {
        // Cleared before the command is sent, so the flag is already false even if the command
        // fails. This lets onCREGNotRegistered force automatic mode again later.
        mUserSpecifiedManualMode = false;

        try {
            mAT.selectOperatorAutomatic();
        } catch (ModemErrorResult mer) {
            throw new PhoneException(mer);
        } catch (ATDriverError e) {
            throw new PhoneException(e);
        }

        // Runs only after the modem accepted the command. A modem error reply or a driver error is
        // rethrown as a PhoneException and skips the refresh.
        mModemAsync.initCurrentOperator();
    }

    public void selectOperatorManual(String numericString)
        throws PhoneException
    {
        try {
            // Set before the command is sent, so the flag stays true even when the modem rejects
            // the selection.
            mUserSpecifiedManualMode = true;
            mAT.selectOperatorManual(numericString);
        } catch (ModemErrorResult mer) {
            throw new PhoneException(mer);
        } catch (ATDriverError e) {
            throw new PhoneException(e);
        }

        mModemAsync.initCurrentOperator();
    }

    public void selectForbiddenOperator(String plmnId, Event result)
    {
        // Returns at once. The driver reports completion to the modem handler as
        // EVENT_SELECT_FORBIDDEN_OP_DONE, with the caller's result Event carried as the argument.
        mAT.selectOperatorManualAsync(plmnId,
                                      new Event(mModemAsync,
                                                EVENT_SELECT_FORBIDDEN_OP_DONE,
                                                0, 0,
                                                result));
    }

    public GSMOperatorRecord[] scanForOperators()
        throws PhoneException
    {
        // retrieve current operator data
        String oldNumeric;
        String oldLong;
        String oldShort;
        // Takes a snapshot of the current names under the lock, because the scan below can run
        // long while registration replies change these fields.
        synchronized (mONSMonitor) {
            oldNumeric = mOperatorNumeric;
            oldLong = mOperatorAlphaLong;
            oldShort = mOperatorAlphaShort;
        }

        // Unless all three names are known, the whole snapshot is dropped. The scan rules then
        // never apply a partial set of names to the current network.
        if (oldNumeric == null || oldLong == null || oldShort == null) {
            oldNumeric = oldLong = oldShort = null;
        }

        // the scan.
        String response;
        try {
            // This is a blocking network scan. A modem error reply and a driver error are both
            // rethrown as PhoneException before any parsing.
            response = mAT.getListOfOperators();
        } catch (ModemErrorResult mer) {
            throw new PhoneException(mer);
        } catch (ATDriverError e) {
            throw new PhoneException(e);
        }

        // turn into records
        GSMOperatorRecord[] records = parseOperatorList(response);

        // use ROM table to override list
        applyROMTableOverrideToScan(records);

        // Drop duplicate names and apply the current operator and EONS names
        return applyVoiceStreamScanRules(records, oldNumeric, oldLong,
                                         oldShort);
    }

    public String getIMEI()
    {
        // Filled only by internalGetIMEI. clearState keeps it, so the value survives a SIM change.
        return mIMEI;
    }


    /*
     * Do an internal, blocking call to Read the IMEI.
     */
    void
    internalGetIMEI()
    {
        try {
            // A driver error is logged, and mIMEI keeps its previous value, which is null if it
            // was never read.
            mIMEI = mAT.getIMEI();
        } catch (ATDriverError e) {
            DEBUG.p("ATDriverError in " +
              "ATCommandDriver.getIMEI():");
            e.printStackTrace();
        }
    }

    public String getIMEISV()
    {
        return mIMEISV;
    }

    public String getIMSI()
    {
        if (mIMSI == null) {
            // When the IMSI is unknown, this asks the modem handler to fetch it and then returns
            // whatever mIMSI holds, so callers may get null and need to ask again later.
            mModemAsync.getIMSI();
        }
        return mIMSI;
    }

    public String getManufactureDate()
    {
        // Fetched from the modem on first use. A driver error leaves it null, so the next call
        // tries again. clearAllCachedSIMFiles also resets it.
        if (mManufactureDate == null) {
            try {
                mManufactureDate = mAT.getManufactureDate();
            } catch (ATDriverError e) {}
        }
        return mManufactureDate;
    }

    public String getHardwareVersion()
    {
        // Same lazy fetch as the manufacture date: cached once read, retried while still null, and
        // cleared with the SIM cache.
        if (mHardwareVersion == null) {
            try {
                mHardwareVersion = mAT.getHardwareVersion();
            } catch (ATDriverError e) {}
        }
        return mHardwareVersion;
    }

    public String getICCID()
    {
        return mICCID;
    }


    public String getGID1()
    {
        return mGID1;
    }

    public String getGID2()
    {
        return mGID2;
    }

    void setICCID(String iccid)
    {
        // The setters for ICCID and GID1/GID2 are package-private. The getters return null until a
        // SIM load has filled them, and again after clearState.
        mICCID = iccid;
    }

    void setGID1(String gid1)
    {
        mGID1 = gid1;
    }

    void setGID2(String gid2)
    {
        mGID2 = gid2;
    }

    public String getPrimaryPhoneNumber()
    {
        // Three cases. A SIM MSISDN record with a number wins. With no SIM record but the SIM
        // loaded, the number saved in Settings is used. A SIM record with an empty number, or a
        // SIM still loading, gives null.
        if (mPhoneNumber != null && mPhoneNumber.mDialingNumber.length() > 0) {
            return mPhoneNumber.mDialingNumber;
        } else if (mPhoneNumber == null && mSIMRecordsLoadingEnded) {
            return Settings.getStringValue(SETTING_MSISDN);
        } else {
            return null;
        }
    }

    private void
    setADNSIMRecord(GSMADNRecord adn, int dfID, int efID, Event event)
    {
        // Any failure is reported through the event instead of being
        // thrown to the caller.
        try {
            // Any failure, whether building the record bytes or starting the write, becomes a
            // generic PhoneException inside an AsyncResult that wraps the caller's original
            // argument.
            byte[] rec = adn.getAsEFRecord();
            mModemAsync.writeSIMEFRecord(dfID, efID, rec, event);
        } catch (Exception exc) {
            if (event != null) {
                event.argument = new AsyncResult(event.argument, null,
                                                 new PhoneException(PhoneException.ERROR_GENERIC)
                                                 );
                event.sendToTarget();
            }
        }
    }

    private void
    updateADNPhoneNumber(GSMADNRecord currentADN, String newPhoneNumber,
                         int dfID,
                         int efID,
                         Event event)
    {
        // A missing record is reported to the caller as SIM_ERROR, not thrown. With a null event
        // the request simply does nothing.
        if (currentADN == null) {
            if (event != null) {
                event.argument = new AsyncResult(event.argument, null,
                                                 new PhoneException(PhoneException.SIM_ERROR)
                                                 );
                event.sendToTarget();
            }
            return;
        }

        // filter the number for dialing, keeping post-dial characters
        final String newDialingNumber = PhoneUtils.filterStringForDialLeavePostDial(newPhoneNumber);

        // The comparison uses the filtered number. If filtering makes the new value equal to the
        // stored one, no SIM write happens and success is reported at once.
        if (StringUtils.equalsHandleNulls(currentADN.mDialingNumber, newDialingNumber)) {
            if (event != null) {
                event.argument = new AsyncResult(event.argument, null, null);
                event.sendToTarget();
            }
            return;
        }

        // The new record starts as a copy of the current one, so the alpha tag and other fields
        // are kept and only the dialing number changes.
        GSMADNRecord newADN = new GSMADNRecord(currentADN);
        newADN.mDialingNumber = newDialingNumber;
        setADNSIMRecord(newADN, dfID, efID, event);
    }

    public void setPrimaryPhoneNumber(String number, Event result)
    {
        // Before SIM records have loaded there is no way to know which store to use, so the caller
        // gets SIM_ERROR.
        if (!mSIMRecordsLoadingEnded) {
            if (result != null) {
                result.argument = new AsyncResult(result.argument, null,
                                                  new PhoneException(PhoneException.SIM_ERROR)
                                                  );
                result.sendToTarget();
            }
        }
        else if (mPhoneNumber != null) {
           // With an MSISDN record on the SIM, the number is written to EF_MSISDN under
           // DF_TELECOM. mPhoneNumber itself is not updated here.
           updateADNPhoneNumber(mPhoneNumber, number,
                                SIMFiles.DF_TELECOM, SIMFiles.EF_MSISDN,
                                result);
        }
        else {
           // Without an MSISDN record, the number lives only in Settings, and
           // getPrimaryPhoneNumber reads it back from there.
           Settings.setStringValue(SETTING_MSISDN, number);
           if (result != null) {
               // no piece of data to pack, usual SIM request event
               result.argument = new AsyncResult(result.argument, null, null);
               result.sendToTarget();
           }
        }
    }

    public String getPrimaryPhoneNumberAlphaTag()
    {
        if (mPhoneNumber != null) {
            // May be null even when a number exists in Settings, since the Settings fallback has
            // no alpha tag.
            return (mPhoneNumber.mAlphaTag);
        }
        else {
            return null;
        }
    }

    public String getVoiceMailboxNumber()
    {
        // The same three-way rule as the primary number, with one more fallback. When neither the
        // SIM nor Settings has a number, the "default_voice_mail_number" config option is used if
        // set.
        if (mVMPhoneNumber != null && mVMPhoneNumber.mDialingNumber.length() > 0) {
            return(mVMPhoneNumber.mDialingNumber);
        } else if (mVMPhoneNumber == null && mSIMRecordsLoadingEnded) {
            String vmn;
            if ((vmn = Settings.getStringValue(SETTING_VOICE_MAIL_NUMBER)) != null) {
                return (vmn);
            } else {
                if (Config.optionIsSet("default_voice_mail_number")) {
                    return Config.getStringOptionValue("default_voice_mail_number");
                } else {
                    return null;
                }
            }
        } else {
            return (null);
        }
    }

    public void setVoiceMailNumber(String number, Event result)
    {
        // The same three paths as setPrimaryPhoneNumber. The SIM copy goes to EF_Mailbox under
        // DF_GSM, and the local copy to its own Settings key.
        if (!mSIMRecordsLoadingEnded) {
            if (result != null) {
                result.argument = new AsyncResult(result.argument, null,
                                                  new PhoneException(PhoneException.SIM_ERROR)
                                                  );
                result.sendToTarget();
            }
        }
        else if (mVMPhoneNumber != null) {
            updateADNPhoneNumber(mVMPhoneNumber, number,
                                 SIMFiles.DF_GSM, SIMFiles.EF_Mailbox,
                                 result);
        }
        else {
           Settings.setStringValue(SETTING_VOICE_MAIL_NUMBER, number);
           if (result != null) {
               // no piece of data to pack, usual SIM request event
               result.argument = new AsyncResult(result.argument, null, null);
               result.sendToTarget();
           }
        }
    }

    public String getVoiceMailNumberAlphaTag()
    {
        if (mVMPhoneNumber != null) {
            return (mVMPhoneNumber.mAlphaTag);
        }
        else {
            return null;
        }
    }

    public String getSPN()
    {
        return mSPN;
    }

    public int getSPNDisplay()
    {
        return mSPNDisplay;
    }

    public String getCPHSOperatorName()
    {
        return(mOpName);
    }

    public boolean getForwardUnconditionalFlag()
    {
        // Only the low nibble of the first byte counts: 10 (0xA) means set, and any other value, a
        // null array or an empty array reads as not set.
        return(mCallForwardFlags != null &&
               mCallForwardFlags.length > 0 &&
               (mCallForwardFlags[0] & 0x0f) == 10);
    }

    public void setForwardUnconditionalFlag(boolean active)
    {
        // Skips the SIM write when the nibble already holds the wanted value: 10 for active, 5 for
        // inactive.
        if (mCallForwardFlags != null &&
            mCallForwardFlags.length > 0 &&
            (mCallForwardFlags[0] & 0x0f) == (active ? 10 : 5))
        {
            return;
        }

        if (mCallForwardFlags == null || mCallForwardFlags.length == 0) {
            mCallForwardFlags = new byte[1];
        }

        // Set low nibble of mCallForwardFlags[0].
        mCallForwardFlags[0] = (byte)(mCallForwardFlags[0] & 0xf0);
        mCallForwardFlags[0] |= active ? 10 : 5;
        // Writes the whole cached array, not only the first byte, back to EF_CFF through the modem
        // handler.
        mModemAsync.writeSIMEFTransparent(SIMFiles.EF_CFF, mCallForwardFlags);
    }

    public boolean getMessageWaitingFlag()
    {
        // Uses the same low-nibble encoding as the call forward flag: 10 means waiting, anything
        // else means not.
        return (mMessageWaitingFlags != null &&
                mMessageWaitingFlags.length > 0 &&
                (mMessageWaitingFlags[0] & 0x0f) == 10);
    }

    public void setMessageWaitingFlag(boolean on)
    {
        if (mMessageWaitingFlags != null &&
            mMessageWaitingFlags.length > 0 &&
            (mMessageWaitingFlags[0] & 0x0f) == (on ? 10 : 5)) {
            return;
        }
        // Allocate the flags if they are not yet present
        if (mMessageWaitingFlags == null || mMessageWaitingFlags.length == 0) {
            // A new one-byte array starts at 0, so turning the flag on gives 0x0A and turning it
            // off gives 0x05.
            mMessageWaitingFlags = new byte[1];
        }
        // Set low nibble of mMessageWaitingFlag[0]
        mMessageWaitingFlags[0] &= 0xf0;
        mMessageWaitingFlags[0] |= on ? 10 : 5;
        // As with call forwarding, the whole array is written asynchronously to EF_MWF, and the
        // cached copy is already updated.
        mModemAsync.writeSIMEFTransparent(SIMFiles.EF_MWF, mMessageWaitingFlags);
    }

    public void setPollFast(boolean poll)
    {
        // Stores the choice before asking the handler to recompute its poll time, so the
        // recomputation sees the new value.
        mPollFrequently = poll;
        mModemAsync.updatePollTime();
    }

    public void
    setPollDisabled(boolean disabled)
    {
        // Disabling stops the poll timer. Enabling does not start polling directly but asks the
        // handler to recompute its poll time.
        if (disabled) {
            mModemAsync.stopPollTimer();
        }
        else {
            mModemAsync.updatePollTime();
        }
    }

    public int getSignalStrengthInASU()
    {
        // Raw ASU value from the last CSQ reply. It is -1 before any reply and after clearState.
        return(mRSSI);
    }

    public int getRegistrationStatus()
    {
        // Radio off overrides the cached status. The cache itself is left alone, so turning the
        // radio back on shows the last known status until a new reply arrives.
        if (!Hardware.isRadioEnabled()) {
            return REG_STATUS_RADIO_OFF;
        }
        return(mRegistrationStatus);
    }

    public boolean isGPRSAttached()
    {
        if (!Hardware.isRadioEnabled()) {
            return false;
        }
        return(mGprsAttached);
    }

    public boolean isRegisteredToNetwork()
    {
        if (!Hardware.isRadioEnabled()) {
            return false;
        }
        // Only the home and roaming registered states count. Searching, denied, unknown and
        // unregistered all give false.
        if (mRegistrationStatus != REG_STATUS_REGISTERED_HOME
            && mRegistrationStatus != REG_STATUS_REGISTERED_ROAM) {
            return false; // not registered
        } else {
            return true;
        }
    }

    private boolean isHomeMCCMNC(String op)
    {
        String myIMSI = mIMSI;

        // Without an IMSI the answer is false. With one, this is a prefix test: IMSI
        // "001010123456789" and op "00101" give true. An empty op matches any non-empty IMSI.
        if (StringUtils.isEmpty(myIMSI)) {
            // cannot know
            return false;
        } else if (myIMSI.startsWith(op)) {
            return true;
        }
        return false;
    }

    public boolean shouldDisplayNoService()
    {
        // True only when the phone is searching or denied, the last location update reject cause
        // is 2, 3 or 6, and the rejecting network's code is a prefix of the SIM's IMSI.
        if ((mRegistrationStatus == REG_STATUS_SEARCHING ||
             mRegistrationStatus == REG_STATUS_DENIED)
            && (mLUPRejectCause == 2 || mLUPRejectCause == 3 ||
                mLUPRejectCause == 6)
                && isHomeMCCMNC(mLUPRejectMCCMNC)) {
            return true;
        }
        return false;
    }

    public boolean isRoaming()
    {
        if (!Hardware.isRadioEnabled()) {
            return false;
        }
        // Reads mInHomePLMN, which checkDataRoamingState computes, not the registration status.
        // While not registered, this gives true whenever the radio is on.
        return (!mInHomePLMN);
    }

    public int getRadioStatus()
    {
        if (!Hardware.isRadioEnabled()) {
            return (RADIO_STATUS_OFF);
        } else if (mAT.isRadioFunctioning()) {
            return (RADIO_STATUS_ON);
        } else {
            return (RADIO_STATUS_NOT_PRESENT);
        }
    }

    public int getDataStatus()
    {
        // Invalid APN takes priority. Data is off for roaming only when the network reports
        // roaming, isHomePLMN did not override that, and data roaming is disabled in Settings.
        if (mInvalidAPN) {
            return (DATA_STATUS_INVALID_APN);
        } else if (!mInHomePLMN &&
                   !Settings.isDataRoamingEnabled() &&
                   mRegistrationStatus == REG_STATUS_REGISTERED_ROAM) {
            return (DATA_STATUS_OFF_FOR_ROAM);
        } else {
            return (DATA_STATUS_ENABLED);
        }
    }

    public boolean isOTAAllowed()
    {
        if (mInvalidAPN) {
            return false;
        }
        // Outside a roaming registration, any valid APN allows OTA. While roaming, both data
        // roaming and the OTA-while-roaming preference must be on.
        if (mRegistrationStatus == REG_STATUS_REGISTERED_ROAM && !mInHomePLMN) {
            return Settings.isDataRoamingEnabled() && getOTAWhileRoaming();
        }
        return true;
    }

    public static boolean getOTAWhileRoaming()
    {
        // The "always_ota_while_roaming" option wins over the user preference. Otherwise the
        // "ROAMING_OTA" preference is read, defaulting to true only when the configured default is
        // 1.
        if (Config.hasOption("always_ota_while_roaming")) {
            return true;
        }
        return Preferences.getBooleanValue(
            "ROAMING_OTA",
            getOTAWhileRoamingDefault() == 1 ? true : false);
    }

    public static int getOTAWhileRoamingDefault()
    {
        if (Config.hasOption("always_ota_while_roaming")) {
            return 1;
        }
        // Returns the configured default when "ota_while_roaming_default" is set, else 0. Any
        // value other than 1 makes getOTAWhileRoaming default to false.
        if (Config.optionIsSet("ota_while_roaming_default")) {
            return Config.getOptionValue("ota_while_roaming_default");
        } else {
            return 0;
        }
    }

    public void dataRoamingChanged()
    {
        // Roaming state is recomputed before the broadcast, so listeners already see the new data
        // settings.
        checkDataRoamingState();
        broadcastNetworkRegistrationChanged();
    }

    public void apnChanged()
    {
        // A user-driven APN change re-arms the one-time invalid APN dialog. The alarm path calls
        // only the helper, so the dialog stays suppressed there.
        mHasShownInvalidAPNDialog = false;
        apnChangedDontReshowInvalidAPNDialog();
    }

    public void updateRadioOnOff()
    {
        // Registration state is not reread. Listeners are only told to query again, and the
        // getters apply the radio-off rules themselves.
        broadcastNetworkRegistrationChanged();
    }

    private void apnChangedDontReshowInvalidAPNDialog()
    {
        // Clear the invalid APN state in case user fixed their APN
        deactivateInvalidAPNAlarm();
        // Clearing the flag before checkDataRoamingState matters, because that method returns
        // early while the APN is marked invalid.
        mInvalidAPN = false;
        Service.clearConnectionErrorOfType(NoServiceErrorTypes.INVALID_APN);
        checkDataRoamingState();
        broadcastNetworkRegistrationChanged();
    }

    public String getSerialIFBaudRate()
    {
        // Fetched from the modem on first use and retried while null. clearState does not reset
        // it.
        if (mSerialIFBaud == null) {
            try {
                mSerialIFBaud = mAT.getSerialIFBaudRate();
            } catch (ATDriverError e) {}
        }
        return mSerialIFBaud;
    }

    public ComponentVersion getRadioComponentVersion()
    {
        // Cached after the first successful parse. A failed parse leaves it null, so the next call
        // parses again.
        if (mComponentVersion == null) {
            String version = null;
            int major = -1;
            int minor = -1;
            int patch = -1;

            if ((version = getRadioVersion()) == null) {
                return null;
            }

            try {
                // Takes the text between the first '(' and the last ')'. If either is missing, the
                // substring call throws and the version counts as unreadable.
                version = version.substring(version.indexOf('(') + 1,
                                            version.lastIndexOf(')'));
            } catch (StringIndexOutOfBoundsException ob) {
                version = null;
            }

            if (version != null) {
                StringTokenizer tok = new StringTokenizer(version, ".");
                try {
                    // Reads major.minor.patch. For example, "(2.5.13)" gives 2, 5 and 13. A
                    // non-numeric part resets all three to -1, which makes this method return
                    // null.
                    major = Integer.parseInt(tok.nextToken());
                    minor = Integer.parseInt(tok.nextToken());
                    patch = Integer.parseInt(tok.nextToken());
                } catch (NumberFormatException e) {
                    major = minor = patch = -1;
                }
            }

            if (major == -1) {
                return null;
            }

            ComponentVersion componentVersion = new ComponentVersion("radio");
            componentVersion.mOrigin = "";
            componentVersion.mPubFlags = 0;
            componentVersion.mPubPartner = 0;
            // Major and minor are packed into mPubMajor as (major << 16) | minor. For example,
            // 2.5.13 gives 131077 and mPubMinor 13.
            componentVersion.mPubMajor = (major << 16) | minor;
            componentVersion.mPubMinor = patch;
            mComponentVersion = componentVersion;
        }
        return mComponentVersion;
    }

    public void voiceStatusChanged(boolean ringing, boolean offhook)
    {
        mRinging = ringing;
        // Both flags are replaced together, so a call reporting neither ringing nor off hook ends
        // the call state for isOffHookOrRinging.
        mOffHook = offhook;
    }
    public void MTCallSetupStatusChanged(boolean dialing) {
        if(dialing) {
            DEBUG.p("MTCallSetupStatusChanged: inMTCallSetup = true");
        } else {
            DEBUG.p("MTCallSetupStatusChanged: inMTCallSetup = false");
        }
        // Kept apart from the ringing and off-hook flags. Only isOffHookOrRingingOrMTSetup reads
        // it, and clearState does not reset it.
        mInMTCallSetup = dialing;
    }

    public void setStandbyTextLine(String standbyTextLine)
    {
        // Stored as given and returned unchanged by getStandbyTextLine. Nothing else in this class
        // reads it.
        mStandbyTextLine = standbyTextLine;
    }


    public String getStandbyTextLine()
    {
        return(mStandbyTextLine);
    }

    public void onSIMRemoved()
    {
        NETDEBUG.p("onSIMRemoved");
        // Only command set 1 gets the extra removal handling. The SIM status refresh below runs in
        // every case.
        switch (Hardware.getPhoneInterface().getATCommandSet()) {
            case 1:
                mModemAsync.onEnforaSIMRemoved();
                break;
        }
        mModemAsync.getSIMStatus();
    }

    public int
    getSIMStatus()
    {
        // The order matters. An absent SIM gives 26, and a cached 1 is returned, even with the
        // radio off. Any other state with the radio off gives 0.
        if (!(Hardware.isSIMPresent())) {
            return (26);
        } else if (1 == mCachedStatus) {
            return (1);
        } else if (!Hardware.isRadioEnabled()) {
            DEBUG.p("getSIMStatus() called with radio disabled");
            return (0);
        } else if (20 == mCachedStatus ||
                   0 == mCachedStatus) {
            // A cached 20 or 0 triggers an asynchronous refresh, but this call still returns the
            // old cached value.
            mModemAsync.getSIMStatus();
        }

        return (mCachedStatus);
    }

    private byte getSSTBits(int resourceId)
    {
        // Each service takes two bits, four services per byte.
        return((byte)(mSST[(resourceId >> 2)] >> ((resourceId & 0x03) << 1)
                      & 0x03));
    }

    public boolean isSIMServiceAllocated(int resourceId)
    {
        if (mSST != null) {
            try {
                // Bit 0 of the pair means allocated. A service number past the end of the table
                // reads as not allocated.
                return((getSSTBits(resourceId) & 1) != 0);
            } catch (ArrayIndexOutOfBoundsException ouch) {
                return(false);
            }
        } else {
            return(false);
        }
    }

    public boolean isSIMServiceActivated(int resourceId)
    {
        if (mSST != null) {
            try {
                byte test = getSSTBits(resourceId);

                // Both bits of the pair must be set: allocated and activated.
                return(((test & 1) != 0) &&
                       ((test & 2) != 0));
            } catch (ArrayIndexOutOfBoundsException ouch) {
                return(false);
            }
        } else {
            return(false);
        }
    }

    // All services count as enabled when the CSP wasn't read.
    public boolean isCSPServiceEnabled(int featureCode)
    {
        if (mCSPFeatures == null) {
            return(true);
        } else {
            try {
                // The byte index is featureCode >> 4 and the bit is featureCode & 7. For example,
                // 0x23 tests bit 3 of byte 2. A code past the end of the table counts as enabled.
                return((mCSPFeatures[(featureCode >> 4)] &
                        (1 << (featureCode & 0x07))) != 0);
            } catch (ArrayIndexOutOfBoundsException ouch) {
                return(true);
            }
        }
    }

    public boolean
    isFDNActive()
    {
        return(mFDNActive);
    }

    public void setFDNActive(boolean on, String pin2, Event result)
    {
        // Asking for the current state succeeds at once, without a PIN2 check or modem traffic.
        if (on == isFDNActive()) {
            if (result != null) {
                result.argument = new AsyncResult(result.argument, null, null);
                result.sendToTarget();
            }
            return;
        }
        // PIN2 is checked by the modem. The handler gets EVENT_FDN_ACTIVE_TOGGLED with the
        // caller's Event attached to report the outcome.
        mAT.enableFDNLockAsync(on, pin2,
                               new Event(mModemAsync,
                                         SystemPhone.EVENT_FDN_ACTIVE_TOGGLED,
                                         0, 0, result));
    }

    void updateFDNActive()
    {
        boolean ssa = isSIMServiceActivated(SIMServiceTable.SST_FDN);
        boolean ssc = isSIMServiceActivated(SIMServiceTable.SST_ADN);
        boolean corrupted;
        try {
            // An error reading the invalidation state is treated as not invalidated.
            corrupted =  mSR.isSIMEFInvalidated(SIMFiles.EF_ADN);
        } catch (ATDriverError e) {
            DEBUG.p("isFDNActive: error from isSIMEFInvalidated");
            corrupted = false;
        }
        // FDN counts as active when the FDN service is activated and ADN is either not activated
        // or invalidated. For example, FDN on, ADN on and ADN invalidated gives active.
        mFDNActive = (ssa && (!ssc || corrupted));
    }

    public boolean
    isPINEnabled()
    {
        return(mIsPINEnabled);
    }

    public void unlock(String pin, Event request)
    {
        // Completion goes to the handler as EVENT_ASYNC_SIMCOMMAND_DONE with 1 as the first int
        // argument. The PUK unlock uses 1 too, while PUK2, PIN changes and lock changes pass 0.
        mAT.unlockPINAsync(pin,
                           new Event(mModemAsync,
                                     EVENT_ASYNC_SIMCOMMAND_DONE,
                                     1,
                                     0, request));
    }

    public void unlockPIN2(String pin, Event request)
    {
        // Unlike the other unlock calls, PIN2 goes through the modem handler, which builds its own
        // completion event.
        mModemAsync.unlockPIN2(pin, request);
    }

    public void unlockPUK(String puk, String newpin, Event request)
    {
        mAT.unlockPUKAsync(puk, newpin,
                           new Event(mModemAsync,
                                     EVENT_ASYNC_SIMCOMMAND_DONE,
                                     1,
                                     0, request));
    }

    public void unlockPUK(String puk, String pin)
        throws PhoneException
    {
        try {
            // The blocking form. The finally block rereads SIM status whether or not the unlock
            // worked, so the cached status and the events tied to a status change follow the real
            // result.
            mAT.unlockPUK(puk, pin);
        } catch (ATDriverError e) {
            throw new PhoneException(e);
        } finally {
            internalGetSIMStatus();
        }
    }

    public void unlockPUK2(String puk, String pin, Event request)
    {
        mAT.unlockPUK2Async(puk, pin,
                           new Event(mModemAsync,
                                     EVENT_ASYNC_SIMCOMMAND_DONE,
                                     0,
                                     0, request));
    }

    public void
    unlockPUK2(String puk, String pin)
        throws PhoneException
    {
        try {
            // Refreshes SIM status in finally, as the blocking PUK unlock does, even when the
            // driver throws.
            mAT.unlockPUK2(puk, pin);
        } catch (ATDriverError e) {
            throw new PhoneException(e);
        } finally {
            internalGetSIMStatus();
		}
    }

    public void
    changePIN(String oldPin, String newPin)
    throws PhoneException
    {
        try {
            // The blocking PIN and PIN2 changes both reread the SIM status afterwards, whatever
            // the outcome, before a PhoneException reaches the caller.
            mAT.changePIN(oldPin, newPin);
        } catch (ATDriverError e) {
            throw new PhoneException(e);
        } finally {
            internalGetSIMStatus();
        }
    }

    public void
    changePIN2(String oldPin, String newPin)
    throws PhoneException
    {
        try {
            mAT.changePIN2(oldPin, newPin);
        } catch (ATDriverError e) {
            throw new PhoneException(e);
        } finally {
            internalGetSIMStatus();
        }
    }

    public void changePIN(String oldPin, String newPin, Event req)
    {
        // The asynchronous forms all complete through EVENT_ASYNC_SIMCOMMAND_DONE with the
        // caller's Event attached. Only the blocking forms refresh the SIM status here.
        mAT.changePINAsync(oldPin, newPin,
                           new Event(mModemAsync,
                                     EVENT_ASYNC_SIMCOMMAND_DONE,
                                     0,
                                     0, req));
    }

    public void changePIN2(String oldPin, String newPin, Event req)
    {
        mAT.changePIN2Async(oldPin, newPin,
                            new Event(mModemAsync,
                                      EVENT_ASYNC_SIMCOMMAND_DONE,
                                      0,
                                      0, req));
    }

    public void
    enableLock(boolean enable, String pin, Event req)
    {
        // Turns the SIM PIN lock on or off. The result arrives asynchronously, and mIsPINEnabled
        // changes only at the next internalGetSIMStatus.
        mAT.enableLockAsync(enable, pin,
                            new Event(mModemAsync,
                                      EVENT_ASYNC_SIMCOMMAND_DONE,
                                      0,
                                      0, req));
    }

    public void
    disableNetPersonalization(String code, Event req)
    {
        // Uses its own completion code, EVENT_NETWORK_PERSONALIZATION_DONE, rather than the shared
        // SIM command code.
        mAT.disableNetPersonalizationAsync(code,
                                           new Event(mModemAsync,
                                                     SystemPhone.
                                                         EVENT_NETWORK_PERSONALIZATION_DONE,
                                                     0, 0, req));
    }
        
    //
    // Debug support
    //


    public String debugGetSignalStrength()
    {
        String ret = "";

        // A negative value means no reading yet, and values above 31 use the -9161 format. For
        // example, mRSSI 10 gives "10 ASU (-93 dBm)", since -113 + 10 * 2 = -93.
        if (mRSSI < 0) {
            ret = Strings.get(-9230);
        } else if (mRSSI == 0) {
            ret = "0 ASU ( <= -113dBm)";
        } else if (mRSSI > 31) {
            ret = StringFormat.fromRsrc(-9161,
                                        mRSSI + " ASU ");
        } else {
            ret = mRSSI + " ASU (" + (-113 + (mRSSI * 2)) + " dBm)";
        }
        return ret;
    }

    public String debugGetBitErrorRate()
    {
        String ret = "";

        // Negative means no reading yet, and above 7 uses the -9161 format. For example, mBER 3
        // gives "3 (0.8%, 0.16%)" from 1 << 3 = 8 and 2 << 3 = 16.
        if (mBER < 0) {
            ret = Strings.get(-9230);
        } else if (mBER > 7) {
            ret = StringFormat.fromRsrc(-9161,
                                        mBER + " ");
        } else if (mBER == 0) {
            ret = "0 ( < 0.2%)";
        } else {
            ret = mBER + " (0." + (1 << mBER) + "%, 0."
                  + (2 << mBER) + "%)";
        }

        return ret;
    }

    public String debugGetGprsStatus()
    {
        String ret = "";

        // Reports the cached attach flag without applying the radio-off rule that the other GPRS
        // getter uses.
        int resourceID = mGprsAttached ? SystemStrings.ID_ATTACHED_STR
                                       : SystemStrings.ID_DETACHED_STR;

        ret = ResourceDatabase.getSysString(resourceID);

        return ret;

    }

    public String debugGetRegStatus()
    {
        String ret = "";

        int resourceID;
        // Goes through getRegistrationStatus, so radio off shows as its own string even while a
        // registered status is still cached.
        switch (getRegistrationStatus()) {
            case REG_STATUS_RADIO_OFF:
                resourceID = SystemStrings.ID_RADIO_OFF_STR;
                break;
            case REG_STATUS_UNREGISTERED:
                resourceID = SystemStrings.ID_UNREGISTERED_STR;
                break;
            case REG_STATUS_REGISTERED_HOME:
                resourceID = SystemStrings.ID_REGISTERED_HOME_STR;
                break;
            case REG_STATUS_SEARCHING:
                resourceID = SystemStrings.ID_SEARCHING_STR;
                break;
            case REG_STATUS_DENIED:
                resourceID = -9062;
                break;
            case REG_STATUS_UNKNOWN:
                resourceID = -9063;
                break;
            case REG_STATUS_REGISTERED_ROAM:
                resourceID = -9065;
                break;
            default:
                return StringFormat.fromRsrc(-9161,
                     Integer.toString(mRegistrationStatus));
        }

        ret = ResourceDatabase.getSysString(resourceID);

        return ret;
    }

    /**
     * Key in mSettingsDB for the time the FPLMN-only prompt was last shown, stored as an int GMT
     * time from Date.
     */
    static private final String SETTINGS_DB_LAST_FPLMN_PROMPT_TIME =
        "LastFPLMNPromptTime";

    public void debugWipeLastFPLMNPromptTime()
    {
        // Removing the key makes the next FPLMN check treat the prompt period as elapsed.
        mSettingsDB.remove(SETTINGS_DB_LAST_FPLMN_PROMPT_TIME);
        DEBUG.p("Last FPLMN Prompt Time Wiped");
    }


    public void debugShowLastFPLMNPromptTime()
    {
        try {
            Date date = new Date();

            // A missing key throws SettingsDBException and takes the "unset" branch.
            date.setDangerTimeGMT(mSettingsDB.getIntValue(
                    SETTINGS_DB_LAST_FPLMN_PROMPT_TIME));

            String dateTimePattern = LocaleUtils.getDateTimePattern();
            String time = DateFormat.withFormat(LocaleUtils.getFullTimeFormat(), date);
            String day  = DateFormat.withFormat(LocaleUtils.getLongDateFormat(), date);

            DEBUG.p("Last FPLMN Prompt occured on : " +
                StringFormat.withFormat(dateTimePattern, time, day));
        }
        catch (SettingsDBException e) {
            DEBUG.p("Last FPLMN Prompt Time Unset");
        }
    }

    private void
    debugDumpCSP()
    {
        // Lists only the CSP features whose bits are clear. With no CSP data read, every feature
        // counts as enabled, so the list line is empty.
        NETDEBUG.p("+------  CSP Features Disabled  -----+");

        StringBuilder builder = new StringBuilder();

        // call forwarding
        if (!isCSPServiceEnabled(CSPTable.CSP_CFU)) {
            builder.append("CSP_CFU ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CFB)) {
            builder.append("CSP_CFB ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CFNRy)) {
            builder.append("CSP_CFNRy ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CFNRc)) {
            builder.append("CSP_CFNRc ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CT)) {
            builder.append("CSP_CT ");
        }

        // call barring
        if (!isCSPServiceEnabled(CSPTable.CSP_BOAC)) {
            builder.append("CSP_BOAC ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_BOIC)) {
            builder.append("CSP_BOIC ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_BOIC_exHC)) {
            builder.append("CSP_BOIC_exHC ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_BAIC)) {
            builder.append("CSP_BAIC ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_BIC_Roam)) {
            builder.append("CSP_BIC_Roam ");
        }

        // other supplementary services
        if (!isCSPServiceEnabled(CSPTable.CSP_MPTY)) {
            builder.append("CSP_MPTY ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CUG)) {
            builder.append("CSP_CUG ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_AoC)) {
            builder.append("CSP_AoC ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_PrefCUG)) {
            builder.append("CSP_PrefCUG ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CUG_OA)) {
            builder.append("CSP_CUG_OA ");
        }

        // group completion
        if (!isCSPServiceEnabled(CSPTable.CSP_Hold)) {
            builder.append("CSP_Hold ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CW)) {
            builder.append("CSP_CW ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CCBS)) {
            builder.append("CSP_CCBS ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_UUS)) {
            builder.append("CSP_UUS ");
        }

        // SMS/CB teleservices
        if (!isCSPServiceEnabled(CSPTable.CSP_SM_MT)) {
            builder.append("CSP_SM_MT ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_SM_MO)) {
            builder.append("CSP_SM_MO ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_SM_CB)) {
            builder.append("CSP_SM_CB ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_ReplyPath)) {
            builder.append("CSP_ReplyPath ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_DelConf)) {
            builder.append("CSP_DelConf ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_PID)) {
            builder.append("CSP_PID ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_ValidityPeriod)) {
            builder.append("CSP_ValidityPeriod ");
        }

        // CPHS Phase 2 Tele Services
        if (!isCSPServiceEnabled(CSPTable.CSP_ALS)) {
            builder.append("CSP_ALS ");
        }

        // Value Added Services
        if (!isCSPServiceEnabled(CSPTable.CSP_CLIP)) {
            builder.append("CSP_CLIP ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CoLR)) {
            builder.append("CSP_CoLR ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CoLP)) {
            builder.append("CSP_CoLP ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_MCI)) {
            builder.append("CSP_MCI ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CLI_Send)) {
            builder.append("CSP_CLI_Send ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_CLI_Block)) {
            builder.append("CSP_CLI_Block ");
        }

        // Multiple Subscriber Profile
        if (!isCSPServiceEnabled(CSPTable.CSP_GPRS)) {
            builder.append("CSP_GPRS ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_HSCSD)) {
            builder.append("CSP_HSCSD ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_VoiceGroup)) {
            builder.append("CSP_VoiceGroup ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_VoiceBroadcast)) {
            builder.append("CSP_VoiceBroadcast ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_MSP)) {
            builder.append("CSP_MSP ");
        }
        if (!isCSPServiceEnabled(CSPTable.CSP_MultiBand)) {
            builder.append("CSP_MultiBand ");
        }
        NETDEBUG.p(String.valueOf(builder));
        NETDEBUG.p("+------------------------------------+");
    }


    public void
    dumpStates()
    {
        NETDEBUG.p("+------  SystemPhone States  -----+");

        // Channel states 0, 1, 2 and 4 have their own text. State 3 and any other value go to the
        // illegal branch.
        switch (mAT.getATChannelState()) {
            case 0:
                NETDEBUG.p("AT Channel: opening");
            break;
            case 1:
                NETDEBUG.p("AT Channel: available/initializing");
            break;
            case 2:
                NETDEBUG.p("AT Channel: no radio");
            break;
            case 4:
                NETDEBUG.p("AT Channel: initialized");
            break;
            default:
                NETDEBUG.p("ERROR: illegal AT channel state!");
            break;
        }

        // Fields are read directly without mONSMonitor, so the name and numeric code can come from
        // different updates.
        NETDEBUG.p("Registration: " + debugGetRegStatus() + " \"" +
                   mOperatorAlphaLong + "\" " + mOperatorNumeric +
                   ' ' + mLAC);
        NETDEBUG.p("IMEI: " + mIMEI +
                       (mIMEISV == null ? "" : " (sv:" + mIMEISV + ')'));
        NETDEBUG.p("IMSI: " + mIMSI);
        NETDEBUG.p("Manufacture Date: " + mManufactureDate);
        NETDEBUG.p("Hardware Version: " + mHardwareVersion);
        NETDEBUG.p("Effective Roaming Status: " +
                   (mInHomePLMN ? "home" : "roam"));
        NETDEBUG.p("Data Roam: " +
                   (Settings.isDataRoamingEnabled() ?
                    "data always on" : "data off on roam"));
        NETDEBUG.p("Signal:" + debugGetSignalStrength());
        NETDEBUG.p("Bit Error Rate:" + debugGetBitErrorRate());
        NETDEBUG.p("Registered:" +
                   (isRegisteredToNetwork() ? "yes" : "no"));
        NETDEBUG.p("GPRS: " +
                   (mGprsAttached ? "attached" : "detached"));
        NETDEBUG.p("Radio Version: " + mAT.getSavedRadioVersion());
        NETDEBUG.p("SIM Switch: " +
                        (Hardware.isSIMPresent() ? "Present" : "Absent"));

        // Status 3 has a label here, although getDataStatus returns only the invalid APN,
        // off-for-roam and enabled values.
        switch (getDataStatus()) {
            case 3:
                NETDEBUG.p("Data Status: Data Disabled, reason unknown");
                break;
            case 0:
                NETDEBUG.p("Data Status: Data Enabled");
                break;
            case 1:
                NETDEBUG.p("Data Status: Off for Roam");
                break;
            case 2:
                NETDEBUG.p("Data Status: Off due to invalid APN or password");
                break;
            default:
                NETDEBUG.p("ERROR: SystemPhone illegal data status!");
                break;
        }
        NETDEBUG.p("");
        
        debugDumpCSP();
        
        NETDEBUG.p("");
    }

    public void simulateDataRoaming(boolean roam)
    {
        // Turning simulation on converts home registration into roaming. Any other case, including
        // turning it off, sets home registration even if the phone was not registered.
        int oldRegistrationState = mRegistrationStatus;
        mSimulateRoaming = roam;

        if (mSimulateRoaming &&
            (oldRegistrationState == REG_STATUS_REGISTERED_HOME)) {
            // Simulate roaming
            mRegistrationStatus = REG_STATUS_REGISTERED_ROAM;
        } else {
            // Otherwise report registered home
            mRegistrationStatus = REG_STATUS_REGISTERED_HOME;
        }

        // Later CREG replies also apply the flag, and isHomePLMN returns false while it is set, so
        // the roaming check here sees data as roaming.
        checkDataRoamingState();
    }

    //
    // AT Channel interaction
    //

    void internalGetSIMStatus()
    {
        // Remembers the previous status so that the follow-up work below runs only when the status
        // really changes.
        int old = mCachedStatus;

        try {
            mIsPINEnabled = mAT.queryLockStatus();
        } catch (ATDriverError e) {
            // A closed channel is an expected condition and is not logged. mIsPINEnabled keeps its
            // previous value on any error.
            if (e.mCode != ATDriverError.ERROR_CHANNEL_CLOSED) {
                DEBUG.p("SystemPhone.internalGetSIMStatus: " +
                  e.toString());
            }
        }

        try {
            if (!Hardware.isSIMPresent()) {
                mCachedStatus = GSMSecurity.Status.SIM_MISSING;
            }
            else {
                mCachedStatus = mAT.querySIMStatus();
            }
        } catch (ATDriverError e) {
            // A missing radio or a closed channel leaves the status unknown. Any other driver
            // error is logged and means the SIM is not ready.
            if (e.mCode == ATDriverError.ERROR_RADIO_NOT_PRESENT ||
                    e.mCode == ATDriverError.ERROR_CHANNEL_CLOSED) {
                mCachedStatus = GSMSecurity.Status.UNKNOWN;
            } else {
                DEBUG.p("SystemPhone.internalGetSIMStatus: " +
                  e.toString());
                mCachedStatus = GSMSecurity.Status.SIM_NOT_READY;
            }
        }
        if (old != mCachedStatus) {
            // On a change, a status good enough for registration asks the handler to read SIM
            // records. A missing SIM ends the init sequence and reports records as loaded, so code
            // waiting for the load can go on without a SIM.
            if (GSMSecurity.isSIMStatusSufficientForGSMRegistration()) {
                mModemAsync.sendEvent(EVENT_TRY_READ_SIMRECORDS);
            } else {
                if (mCachedStatus == GSMSecurity.Status.SIM_MISSING) {
                    mAT.initSequenceComplete();
                    mModemAsync.sendEvent(EVENT_SIMRECORDS_LOADED);
                }
            }

            // Runs on every status change, whatever the new status is, followed by the SIM status
            // event to NetworkStatus.
            Authentication.simValidationOnSIMReady();

            try {
                NetworkStatus.getInstance().sendEvent(NetworkStatus.EVENT_SIMSTATUS);
            } catch (Exception exception) {
                DEBUG.p("Exception in NS.sendEvent(NetworkStatus.EVENT_SIMSTATUS):");
                exception.printStackTrace();
            }
        }
    }

    void internalGetSIMID()
    {
        // Read once per SIM. clearAllCachedSIMFiles resets it so a new SIM's IMSI is read. A modem
        // error reply is dropped silently and the next call tries again.
        if (mIMSI == null) {
            try {
                mIMSI = mAT.getIMSI();
            } catch (ModemErrorResult mer) {
            } catch (ATDriverError e) {
                if (e.mCode != ATDriverError.ERROR_CHANNEL_CLOSED) {
                    DEBUG.p("SystemPhone.internalGetSIMID: " +
                      e.toString());
                }
            }
        }
    }

    void internalGetManufactureDate()
    {
        // Called by the handler. Same lazy rule as getManufactureDate, except that a modem error
        // reply is ignored silently and other driver errors are logged.
        if (mManufactureDate == null) {
            try {
                mManufactureDate = mAT.getManufactureDate();
            } catch (ModemErrorResult mer) {
            } catch (ATDriverError e) {
                DEBUG.p("ATDriverError in ATCommandDriver.getManufactureDate():");
                e.printStackTrace();
            }
        }
    }

    void internalGetHardwareVersion()
    {
        if (mHardwareVersion == null) {
            try {
                mHardwareVersion = mAT.getHardwareVersion();
            } catch (ModemErrorResult mer) {
            } catch (ATDriverError e) {
                DEBUG.p("ATDriverError in ATCommandDriver.getHardwareVersion():");
                e.printStackTrace();
            }
        }
    }

    private void
    internalGetIMEISV()
    throws ATDriverError
    {
        try {
            // A malformed reply that overruns while parsing is logged. mIMEISV keeps its previous
            // value, and driver errors go to the caller.
            mIMEISV = mAT.getIMEISV();
        } catch (IndexOutOfBoundsException ouch) {
            DEBUG.p("IndexOutOfBoundsException while " +
              "examining IMEISV/band config response");
        }
    }

    //
    // Get Current Operator
    //
    
    private static GSMOperatorRecord[] parseOperatorList(String input)
    {
        // scoop out (mode,"long","short","numeric") entries from the input
        ArrayList retval = new ArrayList();

        // Reads (mode,"long","short","numeric") entries. For example, (2,"Op
        // A","OpA","00101"),(3,"","","00102") gives two records, the second named "00102" because
        // its long name is empty.
        int n = 0;
        int l = input.length();

        while (true) {
            // run until the end of input or until a '(' is hit
            if (n < l && input.charAt(n) != '(') {
                ++n;
                continue;
            }

            // parsing stops at the end of input or at a malformed entry
            if (n < l && input.charAt(n++) == '(') {
                // Here we're -past- a '(' character.  Read the mode number.
                int pos = n;
                int number = 0;
                while (n < l && Character.isDigit(input.charAt(n))) {
                    number = number * 10 + (input.charAt(n) - '0');
                    ++n;
                }

                // An entry without a mode number, or missing any of its opening quotes, falls
                // through to the return below, so the scan ends there with what it has collected.
                if (pos != n) {
                    // skip up to the quote of the long name
                    while (n < l && input.charAt(n) != ',') {
                        ++n;
                    }
                    while (n < l && input.charAt(n) != '\"') {
                        ++n;
                    }

                    // Each quoted field is read up to the next quote. Commas inside a name are
                    // kept, since only the quote ends a field.
                    if (n < l && input.charAt(n++) == '\"') {
                        StringBuilder sb = new StringBuilder();

                        while (n < l && input.charAt(n) != '\"') {
                            sb.append(input.charAt(n));
                            ++n;
                        }
                        String longName = sb.toString();

                        // skip up to the quote of the short name
                        while (n < l && input.charAt(n) != ',') {
                            ++n;
                        }
                        while (n < l && input.charAt(n) != '\"') {
                            ++n;
                        }

                        if (n < l && input.charAt(n++) == '\"') {
                            sb = new StringBuilder();

                            while (n < l && input.charAt(n) != '\"') {
                                sb.append(input.charAt(n));
                                ++n;
                            }
                            String shortName = sb.toString();

                            // skip up to the quote of the numeric name
                            while (n < l && input.charAt(n) != ',') {
                                ++n;
                            }
                            while (n < l && input.charAt(n) != '\"') {
                                ++n;
                            }

                            if (n < l && input.charAt(n++) == '\"') {
                                // now we're looking at numbers
                                sb = new StringBuilder(7);

                                // Only digits are taken for the numeric field. Reading stops at
                                // the first non-digit, normally the closing quote.
                                while (n < l && Character.isDigit(input.charAt(n))) {
                                    sb.append(input.charAt(n));
                                    ++n;
                                }
                                String numeric = sb.toString();

                                // An entry with no digits in its numeric field is dropped, but the
                                // scan goes on with the next '('.
                                if (numeric.length() > 0) {
                                    // An all-digit or empty long name is replaced, along with the
                                    // short name, by the numeric code, so every record has a name
                                    // to show.
                                    if (stringIsAllIntegers(longName) || longName.length() == 0) {
                                        shortName = longName = numeric;
                                    }

                                    retval.add(new GSMOperatorRecord(longName,
                                                                     shortName,
                                                                     numeric,
                                                                     number));
                                }
                                continue;
                            }
                        }
                    }
                }
            }
            return((GSMOperatorRecord[])retval.toArray(new GSMOperatorRecord[retval.size()]));
        }
    }

    /** [internal] initCurrentOperator
     *
     *  do initialization of current operator state.
     */
    void
    initCurrentOperator()
    {
        // Run the cell info query
        pollCellInfo();

        // Dig into registration status if needed
        try {
            // CREG is handled first, through pollCellInfo, so mRegistrationStatus is current when
            // handleCGREGResponse combines it with the GPRS attach state.
            handleCGREGResponse(mAT.getGPRSRegistrationStatus());
        } catch (ATDriverError e) {
            DEBUG.p("ATDriverError in " +
              "SystemPhone.initCurrentOperator():");
            e.printStackTrace();
        }
    }

    /**
     * activateInvalidAPNAlarm
     */
    private void
    activateInvalidAPNAlarm()
    {

        // if there's already an alarm, just forget it
        if (mInvalidAPNRetryAlarm == null) {
            // pick up a time interval and throw up an alarm, if the
            // interval makes sense...
            int secs = DEFAULT_INVALID_APN_RETRY_SECS;
            // The retry interval defaults to 28800 seconds (8 hours), the "invalid_apn_retry_secs"
            // option overrides it, and 0 turns retrying off. Only one alarm exists at a time.
            if (Config.optionIsSet("invalid_apn_retry_secs")) {
                secs = Config.getOptionValue("invalid_apn_retry_secs");
            }
            if (secs != 0) {
                DEBUG.p("SystemPhone: Invalid APN retry in " + secs + " secs");
                mInvalidAPNRetryAlarm = new Alarm(secs, mModemAsync,
                                                  DATA_ALARM_INVALID_APN_RETRY,
                                                  null);
                // When it fires, the alarm goes to the modem handler with
                // DATA_ALARM_INVALID_APN_RETRY, and onInvalidAPNAlarm is the matching reaction in
                // this class.
                mInvalidAPNRetryAlarm.activate();
            } else {
                DEBUG.p("SystemPhone: Invalid APN, configured for *no* retry");
            }
        }
    }

    /**
     * deactivateInvalidAPNAlarm
     */
    private void
    deactivateInvalidAPNAlarm()
    {
        if (mInvalidAPNRetryAlarm != null) {
            mInvalidAPNRetryAlarm.deactivate();
            // Clearing the reference lets a later invalid APN arm a new alarm.
            mInvalidAPNRetryAlarm = null;
        }
    }

    /**
     * onInvalidAPNAlarm
     *
     *    Called when the invalid APN retry alarm fires; reapplies the APN
     *    if it is still marked invalid.
     */
    void
    onInvalidAPNAlarm()
    {
        // Retries only if the APN is still marked invalid. The dialog flag is left set, so a
        // repeat failure on retry does not show the error again.
        if (mInvalidAPN) {
            apnChangedDontReshowInvalidAPNDialog();
        }
    }

    private void onCREGNotRegistered(int oldState)
    {
        synchronized(mONSMonitor) {
            // Names are cleared before anything else, so getters return null names once
            // registration is lost, even when the rest is skipped.
            mOperatorNumeric = null;
            mOperatorAlphaShort = null;
            mOperatorAlphaLong = null;
        }

        // One unregistered report can be swallowed while mIgnoreNextCREG0ForFPLMN is set. The flag
        // is used up, and the mode check, reject cause reset and FPLMN check are all skipped for
        // that report.
        if (mRegistrationStatus == REG_STATUS_UNREGISTERED && mIgnoreNextCREG0ForFPLMN == true) {
            mIgnoreNextCREG0ForFPLMN = false;
            return;
        }

        try {
            // Mode 0 means automatic. Any other mode is treated as manual and may be forced back
            // to automatic below.
            if (mAT.getOperatorSelectionMode() == 0) {
                mOperatorSelectionAutomatic = true;
            } else {
                mOperatorSelectionAutomatic = false;

                // Unless the user chose manual selection, the config
                // option can put the device back into automatic mode.
				if (!mUserSpecifiedManualMode) { 
	                // Forcing automatic mode sends a blocking AT command and restarts the operator
	                // query. A PhoneException from it is ignored.
	                if (Config.getOptionValue("register_automatic_after_reboot")
	                    != 0) {
	                    DEBUG.p("SystemPhone: register_automatic_after_reboot is set,  kicking device into auto registration mode");
	                    selectOperatorAutomatic();
	                }
            	}
            }
        } catch (PhoneException e) {

        } catch (ATDriverError e) {
            DEBUG.p("ATDriverError in " +
              "ATCommandDriver.getOperatorSelectionMode():");
            e.printStackTrace();
        }

        // The reject info is reset on every unregistered report and read again only while denied,
        // so shouldDisplayNoService never uses a stale cause.
        mLUPRejectCause = 0;
        mLUPRejectMCCMNC = "";
        if (mRegistrationStatus == REG_STATUS_DENIED) {
            try {
                String LUPRejectInfo = mAT.getLUPRejectCause();
                handleLUPRejectResponse(LUPRejectInfo);
            } catch (ATDriverError e) {
            }
        }

        // The FPLMN prompt is considered only on the step from searching to unregistered, not on
        // every unregistered report.
        if (mRegistrationStatus == REG_STATUS_UNREGISTERED && oldState == REG_STATUS_SEARCHING) {
            checkFPLMNPromptCase();
        }
    }

    void handleLUPRejectResponse(String response)
    {
        // Expects an int cause followed by the network code as a string.
        List flds = ATDriver.parseResponseLine("is", response);

        try {
            // If the second field is missing, the cause is already updated while the network code
            // keeps its previous value, and no broadcast is sent.
            mLUPRejectCause = ((Integer)(flds.get(0))).intValue();
            mLUPRejectMCCMNC = (String)(flds.get(1));

            DEBUG.p("mLUPRejectCause: " + mLUPRejectCause +
              " mLUPRejectMCCMNC: " + mLUPRejectMCCMNC);
            broadcastNetworkRegistrationChanged();
        } catch (IndexOutOfBoundsException ouch) {
            // eat it - it's probably a field missing
        }
    }

    void handleCSQResponse(String query)
    {
        // Unlike pollSignalStrength, a short reply here throws out of this method to its caller.
        List flds = ATDriver.parseResponseLine("ii", query);

        // This will throw an IndexOutOfBounds exception if we're short
        // on fields.  If it does, skip all processing.
        mRSSI = ((Integer)(flds.get(0))).intValue();
        mBER  = ((Integer)(flds.get(1))).intValue();
        // Listeners are told only after both values were read, so they never see a new RSSI paired
        // with an old BER.
        sendSignalStrengthEvent();
    }

    private static boolean stringIsAllIntegers(String s)
    {
        if (s != null && s.length() != 0) {
            // Null and empty strings give false. Callers test the empty case separately when they
            // want it to count as numeric.
            return StringUtils.toIntNextIndex(s, 0)[1] == s.length();
        }

        return false;
    }

    void updateONS()
    {
        try {
            NETDEBUG.p("+updateONS");
            // The three lines are used as short-name line [0], long-name line [1] and numeric line
            // [2], and field 2 of each holds the value.
            String[] operatorInfo = mAT.getCurrentOperatorInfo();
            if (operatorInfo.length != 3) {
                DEBUG.p("SystemPhone.updateONS: parse error on AT+COPS response");
                return;
            }

            // A missing numeric field throws IndexOutOfBoundsException and is caught below before
            // the names are touched, so the old names stay. Missing name fields fall back to "".
            String numeric = (String)ATDriver.parseResponseLine("iis",
                                 operatorInfo[2]).get(2);
            String shortname;
            try {
                shortname = (String)ATDriver.parseResponseLine("iis",
                                     operatorInfo[0]).get(2);
            } catch (IndexOutOfBoundsException boundsError) {
                shortname = "";
            }
            String longname;
            try {
                longname = (String)ATDriver.parseResponseLine("iis",
                                    operatorInfo[1]).get(2);
            } catch (IndexOutOfBoundsException boundsError) {
                longname = "";
            }


            synchronized (mONSMonitor) {
                NETDEBUG.p("+updateONS.mONSMonitor");
                mOperatorNumeric = null;
                mOperatorAlphaShort = null;
                mOperatorAlphaLong = null;

                boolean usedCPHSOpName;

                // When registered at home and a CPHS operator name is known, that name becomes the
                // long name and the short name is left null.
                if (mOpName != null && mRegistrationStatus == REG_STATUS_REGISTERED_HOME/*home*/) {
                    mOperatorAlphaShort = null;
                    mOperatorAlphaLong = mOpName;
                    NETDEBUG.p("updateONS: mOperatorAlphaLong set to CPHS op name '" + mOpName + '\'');
                    usedCPHSOpName = true;
                } else {
                    mOperatorAlphaShort = shortname;
                    mOperatorAlphaLong = longname;
                    NETDEBUG.p("updateONS: mOperatorAlphaLong set to '" + longname + '\'');
                    usedCPHSOpName = false;
                }

                mOperatorNumeric = numeric;

                // Field 0 of the short-name line is the selection mode, and 0 means automatic.
                mOperatorSelectionAutomatic = (((Integer)ATDriver.parseResponseLine("i",
                                   operatorInfo[0]).get(0)).intValue() == 0);

                // An all-digit or empty long name is replaced by the numeric code. For example, a
                // long name of "00101" makes both names "00101".
                if (stringIsAllIntegers(mOperatorAlphaLong) || mOperatorAlphaLong.length() == 0) {
                    NETDEBUG.p("updateONS: mOperatorAlphaLong set to all numbers '" + mOperatorNumeric + '\'');
                    mOperatorAlphaShort = mOperatorAlphaLong = mOperatorNumeric;
                }

                // check ONSOverride state, unless the CPHS op name is used
                if (!usedCPHSOpName) {
                    mOperatorAlphaLong = mONSOverride.checkOverride(mOperatorNumeric,
                                mOperatorAlphaLong);
                    mOperatorAlphaShort = mONSOverride.checkOverrideShort(mOperatorNumeric,
                                      mOperatorAlphaShort);
                    NETDEBUG.p("updateONS: mOperatorAlphaLong after override '" + mOperatorAlphaLong + '\'');
                }
                NETDEBUG.p("-updateONS.mONSMonitor");
            }

            // The EONS check runs outside the lock because checkEONS takes mONSMonitor itself.
            // Without a LAC it cannot pick an OPL range and is skipped.
            if (mLAC != null) {
                // check to see if this should be an EONS name case
                checkEONS(mOperatorNumeric, mLAC);
            } else {
                DEBUG.p("SystemPhone.updateONS: mLAC null, skipping call to checkEONS");
            }


        } catch (IndexOutOfBoundsException e) {
            DEBUG.p("SystemPhone.updateONS: parse error on AT+COPS response");
        } catch (ATDriverError e) {
            DEBUG.p("ATDriverError in " +
              "SystemPhone.updateONS():");
            e.printStackTrace();
        }
    }

    void
    handleCREGResponse(String query)
    {
        // The old status, LAC, cell and displayed name are kept so that a broadcast happens only
        // when one of them changes.
        int    oldRegistrationStatus = mRegistrationStatus;
        String oldCellID             = mCID;
        String oldLAC                = mLAC;
        String oldOpAlpha            = getOperatorAlpha();

        // Two fields is a plain n,stat reply. Four fields is n,stat,"lac","ci". Anything else is
        // retried as the unsolicited form stat[,"lac"[,"ci"]].
        List flds = ATDriver.parseResponseLine("iiss", query);

        if (flds.size() == 2) {
            mRegistrationStatus = ((Integer)flds.get(1)).intValue();
            mCID = null;
            mLAC = null;
        } else if (flds.size() == 4) {
            mLAC = (String)flds.get(2);
            mCID = (String)flds.get(3);
            mRegistrationStatus = ((Integer)flds.get(1)).intValue();
        } else {
            flds = ATDriver.parseResponseLine("iss", query);
            // An empty parse leaves all cached registration state unchanged and skips every
            // notification.
            if (flds.isEmpty()) {
                return;
            }
            if (flds.size() == 3) {
                mCID = (String)flds.get(2);
            } else {
                mCID = null;
            }
            if (flds.size() >= 2) {
                mLAC = (String)flds.get(1);
            } else {
                mLAC = null;
            }
            mRegistrationStatus = ((Integer)flds.get(0)).intValue();
        }

        // Without a SIM, searching counts as unregistered, so the no-SIM case goes through the
        // unregistered path in onCREGNotRegistered.
        if (!Hardware.isSIMPresent() &&
            mRegistrationStatus == REG_STATUS_SEARCHING)
        {
            // without a SIM, searching is reported as not registered
            mRegistrationStatus = REG_STATUS_UNREGISTERED;
        }

        // Simulation turns a real home registration into roaming before anything reads the status,
        // including the NetworkStatus event below.
        if (mRegistrationStatus == REG_STATUS_REGISTERED_HOME && mSimulateRoaming) {
            // Simulate roaming for testing
            mRegistrationStatus = REG_STATUS_REGISTERED_ROAM;
        }

        NetworkStatus ns = NetworkStatus.getInstance();
        if (ns != null) {
            // The registration event reflects the adjusted status, after the no-SIM and simulation
            // changes.
            ns.sendEvent(NetworkStatus.EVENT_RADIO_REGISTRATION,
                          0, isRegisteredToNetwork() ? 1 : 0);
        }

        // Always update ONS if we're registered
        if (mRegistrationStatus == REG_STATUS_REGISTERED_HOME ||
            mRegistrationStatus == REG_STATUS_REGISTERED_ROAM) {
            // Any registration ends the FPLMN episode. The ignore flag and the shown flag are
            // reset and the prompt is hidden, so a later loss of service can prompt again.
            mIgnoreNextCREG0ForFPLMN = false;
            mHasShownFPLMNPrompt = false;
            SysApp.hideFPLMNOnlyPrompt();
            updateONS();       // Ask for ONS
            // Report the current cell
            if (mOperatorNumeric != null && mLAC != null && mCID != null) {
                // The cell is reported only when the operator code, LAC and cell are all known. A
                // two-field reply clears LAC and cell, so nothing is reported then.
                SysApp.setCellInfo(mOperatorNumeric, mLAC, mCID);
            }
        } else {
            // Receives the status from before this reply, which it uses to spot the step from
            // searching to unregistered.
            onCREGNotRegistered(oldRegistrationStatus);
        }
        // Notify the hardware whether the radio is attached and registered
        Hardware.notifyRadioAttach(mGprsAttached &&
                (mRegistrationStatus == REG_STATUS_REGISTERED_HOME ||
                 mRegistrationStatus == REG_STATUS_REGISTERED_ROAM));

        // Finally, if it looks like something we care about changed,
        // broadcast an event...
        if ((oldRegistrationStatus != mRegistrationStatus) ||
            (!StringUtils.equalsHandleNulls(mLAC, oldLAC)) ||
            (!StringUtils.equalsHandleNulls(mCID, oldCellID)) ||
            (!StringUtils.equalsHandleNulls(oldOpAlpha, getOperatorAlpha()))) {

            // re-determine data roaming state
            checkDataRoamingState();
            // broadcast event
            broadcastNetworkRegistrationChanged();
        }
    }

    /**
     * Accepts both the plain "n,stat" reply and the unsolicited form. The parse format reads the
     * first field as an int and the rest as strings.
     */
    void handleCGREGResponse(String query)
    {
        NetworkStatus ns = NetworkStatus.getInstance();
        try {
            List flds = ATDriver.parseResponseLine("isss", query);
            int cachedAttachStatus;
            // With 1 or 3 fields, the first int is the status. Otherwise the status is taken from
            // field 1 and converted from its string form.
            if (flds.size() == 1 || flds.size() == 3) {
                cachedAttachStatus = ((Integer)flds.get(0)).intValue();
            } else {
                cachedAttachStatus = Integer.parseInt((String)flds.get(1));
            }

            // statuses 7 and 9 leave the attach state unchanged
            if (cachedAttachStatus == 7) {
                return;
            } else if (cachedAttachStatus == 9) {
                return;
            } else {
                // Attached at home, or roaming with data roaming enabled
                mGprsAttached =
                    ((cachedAttachStatus == 1) ||
                     ((cachedAttachStatus == 5)
                      && Settings.isDataRoamingEnabled()));
                // The hardware hears attach only when GPRS is attached and the phone is
                // registered, the same rule handleCREGResponse applies.
                Hardware.notifyRadioAttach(mGprsAttached &&
                       (mRegistrationStatus == REG_STATUS_REGISTERED_HOME ||
                        mRegistrationStatus == REG_STATUS_REGISTERED_ROAM));
                if (ns != null) {
                    ns.sendEvent(NetworkStatus.EVENT_UPDATE_GPRS,
                                            0,mGprsAttached ? 1 : 0);
                }
            }
        } catch (NumberFormatException e) {
            DEBUG.p("Exception in SystemPhone.handleCGREGResponse():");
            e.printStackTrace();
        }
    }

    void handleCTZVResponse(String input) {

        // Field 0 is expected as yy/MM/dd,hh:mm:ss followed by a signed offset: year at 0-1, month
        // 3-4, day 6-7, hour 9-10, minute 12-13, second 15-16, sign at 17.
        List flds = ATDriver.parseResponseLine("s", input);

        String dateString = (String)flds.get(0);

        DEBUG.p("CTZV: At the tone, the time will be: " + dateString);

        String daylightOffsetString = "";

        // Does the daylight savings/adjustment follow a + or -?
        if (dateString.charAt(17) == '+')
        {
            // A '+' sign is skipped while a '-' is kept for parseInt. A malformed offset therefore
            // throws NumberFormatException before any time is stored.
            daylightOffsetString = dateString.substring(18,20);
        }
        else
        {
            daylightOffsetString = dateString.substring(17, 20);
        }

        // The daylight offset is parsed but not applied.
        Integer.parseInt(daylightOffsetString);

        // The two-digit year is placed in the 2000s.
        int year = Integer.parseInt(dateString.substring(0,2)) + 2000;
        int month = Integer.parseInt(dateString.substring(3,5));
        int day   = Integer.parseInt(dateString.substring(6,8));

        Date date = new Date(year, month, day);
        date.setTimeZone(TimeZone.getTimeZone(24));

        date.setHours(Integer.parseInt(dateString.substring(9,11)));
        date.setMinutes(Integer.parseInt(dateString.substring(12,14)));
        date.setSeconds(Integer.parseInt(dateString.substring(15,17)));

        // Stores network time minus Hardware.getAbsoluteTime(). getNITZTimeGMT adds this offset
        // back to the current absolute time.
        mNITZOffsetFromBootTime = date.getDangerTimeGMT() -
                                  Hardware.getAbsoluteTime();

        // Set the system date if the service isn't logged in

        if (!Service.isLoggedIn()) {
            // The system clock is set only while the service is not logged in. The NITZ offset
            // above is stored in both cases.
            DEBUG.p("CTZV: setting the system time");
            Hardware.setDateSecure(date.getDangerTimeGMT());
            Clock.update();
            SystemLockManager.resetKeyGuardTimer();
        }
    }

    /**
     * handleInvalidAPNorNetworkAuthorization.
     *
     *    Disable data when the APN or the network authorization looks
     *    invalid, and tell the user unless the network window is showing.
     */
    private void
    handleInvalidAPNorNetworkAuthorization(int cause)
    {
        DEBUG.p("SystemPhone: I think the APN or username/password is invalid; " +
          "disabling data");

        // prevent further attempts at connection
        Service.enableConnect(false);
        // The flag is set before updateDataConnectionReady runs, so the readiness check already
        // sees data as blocked.
        mInvalidAPN = true;

        Service.updateDataConnectionReady();

        // set up an alarm to test the APN periodically
        activateInvalidAPNAlarm();

        // Show the error once, and not on top of the network window
        if (!mHasShownInvalidAPNDialog) {
            // The shown flag is set even when the dialog is skipped because the network window is
            // active, so that failure never shows the dialog later.
            mHasShownInvalidAPNDialog = true;
            if (!(WindowManager.getActiveScreenWindowName()
                                             .equals("NetworkWindow"))) {
                SysApp.showNoServiceErrorHandler(cause);
            }
        }
        NetworkStatus ns = NetworkStatus.getInstance();
        if (ns != null) {
            ns.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS);
        }
    }

    void handleCGEVIndication(String cGEVData) {

        NetworkStatus networkStatus = NetworkStatus.getInstance();
        String eventStr = "";
        Integer cid = 0;
        try {
            List flds = ATDriver.parseResponseLine("ssi", cGEVData);
            // A reply without a third field leaves the context id 0, which the code below only
            // logs.
            if (flds.size() == 3) {
                cid = (Integer)flds.get(2);
            } else {
                cid = 0;
            }
            eventStr = (String)flds.get(0);
        } catch (NumberFormatException e) {
            DEBUG.p("Exception in SystemPhone.handleCGEVResponse():");
            e.printStackTrace();
        }

        if (eventStr == "")
        {
            NETDEBUG.p("SystemPhone: " +
                       "handleCGEVIndication: empty status string!");
        }
        else
        {
            // Only network or device deactivation events act. Every other event string is logged
            // and ignored.
            if (eventStr.startsWith("NW DEACT") ||
                    eventStr.startsWith("ME DEACT")) {

                NETDEBUG.p("SystemPhone: handleCGEVIndication: "+ eventStr);
                if (cid.intValue() == 0) {
                    NETDEBUG.p("SystemPhone: " +
                    "handleCGEVIndication: empty context ID!");
                } else {
                    // Any non-zero context is reported to the hardware. Only context 1 also sends
                    // an IP address update to NetworkStatus.
                    Hardware.notifyRadioPDPDeactivation(cid);
                    if (networkStatus != null) {
                        if (cid.intValue() == 1) {
                            networkStatus.sendEvent(
                                    NetworkStatus.EVENT_UPDATE_IPADDR,0,0);
                        }
                    }
                }
            } else {
                NETDEBUG.p("SystemPhone: handleCGEVIndication: "+ eventStr);
                NETDEBUG.p("SystemPhone: handleCGEVIndication: " +
                           "event ignored!");
            }
        }
    }

    /**
     * debugPostUnsolicitedResponse
     *
     *    Posts the line to the modem handler as if it were an unsolicited
     *    response.
     */
    public void
    debugPostUnsolicitedResponse(String line)
    {
        // The line goes through the same handler event as real unsolicited modem lines, so it is
        // handled on the handler's thread.
        mModemAsync.sendEvent(EVENT_UNSOLICITED_RESPONSE, 0, 0, line);
    }

    /**
     * pollCellInfo
     */
    void
    pollCellInfo()
    {
        // Holds the driver lock across the query and the whole handling of the reply. Driver
        // errors are dropped, leaving the registration state unchanged.
        synchronized (mAT) {
            try {
                handleCREGResponse(mAT.getGSMRegistrationStatus());
            } catch (ATDriverError e) {
            }
        }
    }

    /**
     * pollSignalStrength
     */
    void
    pollSignalStrength()
    {
        try {
            String rez = mAT.getSignalQuality();
            try {
                // A short reply is ignored, and RSSI and BER keep their earlier values unless the
                // first field was already read.
                List flds = ATDriver.parseResponseLine("ii", rez);
                mRSSI = ((Integer)flds.get(0)).intValue();
                mBER  = ((Integer)flds.get(1)).intValue();
                sendSignalStrengthEvent();
            } catch (IndexOutOfBoundsException ouch) {
                // eat it - we're probably missing a field
            }
        }
        catch (ATDriverError e) {}
    }

    private void
    sendSignalStrengthEvent()
    {
        NetworkStatus ns = NetworkStatus.instance();
        if (ns != null) {
            // map the ASU value into a signal level, -1 when unknown
            int packedBars = mRSSI == 99 ? -1/*unknown*/ : mRSSI >= 14 ? 256 :
                             mRSSI >= 10 ? 192 : mRSSI >= 8 ? 128 :
                             mRSSI >= 5 ? 64 :  0;

            ns.sendEvent(NetworkStatus.EVENT_SIGNAL_STRENGTH, 0,
                packedBars);
        }
    }


    private final static int DEFAULT_INTERNAL_VOL          = 5;
    private final static int DEFAULT_HEADSET_VOL           = 5;
    private final static int DEFAULT_SPEAKERPHONE_VOL      = 5;
    private final static int MAX_VOLUME                    = 8;
    private final static int MAX_BT_VOLUME                 = 15;
    /**
     * The delay before tryLoadSIMRecords checks again whether the SIM is ready for I/O.
     */
    private final static int SIM_READY_POLL_MSECS          = 1000;
    /**
     * The FPLMN-only prompt is shown at most once in this many days, measured from the saved
     * prompt time.
     */
    private final static int FPLMN_PROMPT_PERIOD_DAYS      = 7;
    /**
     * 28800 seconds. The "invalid_apn_retry_secs" option can override it.
     */
    private final static int DEFAULT_INVALID_APN_RETRY_SECS= 60 * 60 * 8;
    /**
     * settings values
     */
    private final static String SETTING_HEADSET_VOL = "headset-volume";
    private final static String SETTING_INTERNAL_VOL = "internal-volume";
    private final static String SETTING_SPEAKERPHONE_VOL =
        "speakerphone-volume";
    private final static String SETTING_VOICE_MAIL_NUMBER =
        "SystemPhone-VMNumber";
    private final static String SETTING_MSISDN = "SystemPhone-MSISDN";

    /**
     * Per-route audio tables saved by setVolumesForRoute, read by initVolumeTables and removed by
     * clearVolumesForRoute. A route missing any of its three tables falls back to built-in
     * defaults.
     */
    private static final String SETTING_DLGAIN_TABLE_INTERNAL =
        "SystemPhone-DL-Internal";
    private static final String SETTING_DLGAIN_TABLE_HEADSET =
        "SystemPhone-DL-Headset";
    private static final String SETTING_DLGAIN_TABLE_SPEAKERPHONE =
        "SystemPhone-DL-Speakerphone";
    private static final String SETTING_DLGAIN_TABLE_BLUETOOTH =
        "SystemPhone-DL-Bluetooth";
    private static final String SETTING_VOLUME_TABLE_INTERNAL =
        "SystemPhone-Vol-Internal";
    private static final String SETTING_VOLUME_TABLE_HEADSET =
        "SystemPhone-Vol-Headset";
    private static final String SETTING_VOLUME_TABLE_SPEAKERPHONE =
        "SystemPhone-Vol-Speakerphone";
    private static final String SETTING_VOLUME_TABLE_BLUETOOTH =
        "SystemPhone-Vol-Bluetooth";
    private static final String SETTING_SIDETONE_TABLE_INTERNAL =
        "SystemPhone-ST-Internal";
    private static final String SETTING_SIDETONE_TABLE_HEADSET =
        "SystemPhone-ST-Headset";
    private static final String SETTING_SIDETONE_TABLE_SPEAKERPHONE =
        "SystemPhone-ST-Speakerphone";
    private static final String SETTING_SIDETONE_TABLE_BLUETOOTH =
        "SystemPhone-ST-Bluetooth";

    /**
     * settings DB
     */
    private static final String SETTING_SDB_NAME = "SystemPhone";

    //
    // Communication with other objects.
    //
    public final static int EVENT_INIT_MODEM               = 0;
    /**
     * Message codes this class puts into Events, Alarms and sendEvent calls aimed at the modem
     * handler.
     */
    public final static int EVENT_ASYNC_SIMCOMMAND_DONE    = 2;
    public final static int EVENT_UNSOLICITED_RESPONSE     = 5;
    public final static int EVENT_TRY_READ_SIMRECORDS      = 6;
    public final static int EVENT_SIMRECORDS_LOADED        = 9;
    public final static int EVENT_SELECT_FORBIDDEN_OP_DONE = 15;
    public final static int EVENT_NETWORK_PERSONALIZATION_DONE = 16;
    public final static int EVENT_FDN_ACTIVE_TOGGLED       = 21;

    /**
     * The what-code of the invalid APN retry alarm.
     */
    static final int DATA_ALARM_INVALID_APN_RETRY = 1;

    private static final boolean DEBUG_HARDWARE_VERSION = false;

    //
    // Listeners
    //

    final ArrayList mUnsolicitedListeners;
    /**
     * Package-visible list of SIM-ready registrations. registerForSIMReady notifies directly only
     * when records have already loaded.
     */
    final ArrayList mSIMReadyEvents;
    private final ArrayList mSysAT_onChannelAvailableListeners;
    private final ArrayList mSysAT_onChannelCloseListeners;
    private final ArrayList mNetworkRegistrationEvents;

    //
    // Hardware interaction
    //
    final ATCommandDriver mAT;
    /**
     * The SIM record reader, built on mAT in the constructor.
     */
    final SIMRecords      mSR;
    final ModemAsync      mModemAsync;
    /**
     * Set by setPollFast before the handler is asked to recompute its poll time.
     */
    boolean mPollFrequently = false;
    /**
     * Created on the first not-ready check and restarted on later ones, so only one SIM-ready
     * timer exists.
     */
    private Timer mSIMReadyTimer;

    /**
     * Non-null only while an invalid APN retry is armed.
     */
    private Alarm mInvalidAPNRetryAlarm;
    //
    // Settings
    //
    private final SettingsDB mSettingsDB;
    /**
     * The ROM name override table applied to network names in updateONS and to scan results.
     */
    private final ONSOverride mONSOverride;

    // Guards the operator name fields
    private final Object mONSMonitor = new Object();

    //
    // Cached data
    //
    private String mIMEI = null;
    private String mIMEISV = null;

    private boolean mOperatorSelectionAutomatic = true;
    /**
     * True after a manual operator selection. Cleared by automatic selection and at the end of
     * every FPLMN prompt check that runs a scan.
     */
    private boolean mUserSpecifiedManualMode = false;
    ComponentVersion mComponentVersion;
    private int mActiveSpeaker;
    private int mHeadsetVol;
    private int mInternalVol;
    private int mSpeakerphoneVol;
    private int mBluetoothVol;
    private String mStandbyTextLine;
    private String mSerialIFBaud;
    private String mOperatorAlphaLong = null;
    private String mOperatorAlphaShort = null;
    private String mOperatorNumeric = null;
    private String mLAC = null;
    private String mCID = null;
    private boolean mSysATHasInited;

    /**
     * How deep the mute requests are nested. clearState sets it to 0 without unmuting the modem.
     */
    private int mMuteCount;

    /**
     * Holds the status after the no-SIM and simulation changes. The public getters add the
     * radio-off check.
     */
    private int mRegistrationStatus = REG_STATUS_UNKNOWN;
    /**
     * -1 means no reading yet. The debug text and the signal level mapping both treat it as
     * unknown.
     */
    private int mRSSI = -1;
    private int mBER = -1;

    /**
     * Package-visible SIM status cache written by internalGetSIMStatus and read by getSIMStatus.
     */
    int mCachedStatus = GSMSecurity.Status.UNKNOWN;
    private boolean mIsPINEnabled = false;
    private boolean mGprsAttached = false;
    private boolean mInvalidAPN;
    private boolean mOffHook;
    private boolean mRinging;
    private boolean mInMTCallSetup = false;
    /**
     * Computed by checkDataRoamingState from isHomePLMN. It is false while not registered.
     */
    private boolean mInHomePLMN;
    private boolean mSimulateRoaming;
    private boolean mHasShownFPLMNPrompt;
    private boolean mHasShownInvalidAPNDialog;
    /**
     * When set, the next unregistered report is ignored once. Registration, clearState and that
     * one ignored report all clear it.
     */
    private boolean mIgnoreNextCREG0ForFPLMN;
    /**
     * The cause and network code of the last rejected location update. 0 and "" mean none, and
     * they are reset on each unregistered report.
     */
    private int mLUPRejectCause;
    private String mLUPRejectMCCMNC;
    private boolean mVMCallActive;

    // SIM state
    private String               mIMSI = null;
    private String               mManufactureDate = null;
    private String               mHardwareVersion = null;
    /**
     * Gates the use of mPNNs and mOPLs. EONS names apply only after it is set and both lists
     * exist.
     */
    boolean                      mSIMRecordsEONSLoadingEnded = false;
    private boolean              mSIMRecordsLoadingEnded = false;
    /**
     * Null means no CSP was read, and isCSPServiceEnabled then reports every feature enabled.
     */
    byte []                      mCSPFeatures;
    private boolean mFDNActive = false;
    private String               mICCID = null;
    private String               mGID1  = null;
    private String               mGID2  = null;
    /**
     * OPL entries refer to PNN records by a 1-based index, so index n is element n - 1 of this
     * list.
     */
    ArrayList                    mPNNs = null;
    ArrayList                    mOPLs = null;
    GSMADNRecord                 mVMPhoneNumber = null;
    GSMADNRecord                 mPhoneNumber = null;
    String                       mOpName = null;
    String                       mSPN = null;
    int                          mSPNDisplay = 0;
    byte []                      mCallForwardFlags = null;
    byte []                      mMessageWaitingFlags = null;
    /**
     * SIM service table, two bits per service: bit 0 means allocated and bit 1 means activated.
     */
    byte []                      mSST      = null;

    /**
     * timezone/network time attributes
     */
    private int mNITZOffsetFromBootTime = 0;

    /**
     * One PNN record: a full and a short network name.
     */
    static final class PNNRecord {
        final String mNetName;
        final String mShortName;

        PNNRecord(String netName, String shortName) {
            mNetName = netName;
            mShortName = shortName;
        }
    }

    /**
     * One OPL record: a network code, an inclusive LAC range and a 1-based PNN index.
     */
    static final class OPLRecord {
        final String mMCCMNC;
        final int    mLACStart;
        final int    mLACEnd;
        final int    mPNNIndex;

        OPLRecord(String mccmnc, int lacStart, int lacEnd, int pnnIndex) {
            mMCCMNC = mccmnc;
            mLACStart = lacStart;
            mLACEnd = lacEnd;
            mPNNIndex = pnnIndex;
        }

        boolean matches(String mccmnc, int lac) {
            // Both range ends are inclusive. For example, a range of 0x0010-0x0020 matches LAC
            // 0x0010 and LAC 0x0020.
            return mccmnc.equals(mMCCMNC) && lac >= mLACStart && lac <= mLACEnd;
        }
        
        boolean matches(String mccmnc) {
            // Ignores the LAC range. Used when listing names for a scan, where there is no current
            // LAC.
            return mccmnc.equals(mMCCMNC);
        }
    }

    //
    // Use the SIM's OPL/PNN names for the current network and LAC, if any.
    //
    private void checkEONS(String Numeric, String LAC)
    {
        if(mSIMRecordsEONSLoadingEnded == true && (mPNNs != null && mOPLs != null)) {
        	// The first four hex characters of LAC are turned into a two-byte number to compare
        	// against the OPL ranges.
        	final int lacInt = GSMStrings.unpackToInt(GSMStrings.hexStringToByteArray(LAC, 0, 4), 0, 2);

            Iterator iter = mOPLs.iterator();
            NETDEBUG.p("checkEONS: mOPLs.size="+mOPLs.size());
            while(iter.hasNext()) {
               OPLRecord oplRecord = (OPLRecord)iter.next();

               // The first OPL entry matching the network and LAC with a usable PNN index decides
               // the names.
               if(oplRecord.matches(Numeric, lacInt)) {
                   try {
                       // A PNN index of 0 or one past the list throws, and the loop continues with
                       // the next OPL entry.
                       PNNRecord pnnRecord = (PNNRecord)mPNNs.get(oplRecord.mPNNIndex - 1);

                       if(pnnRecord != null) {
                           synchronized(mONSMonitor) {
                               mOperatorAlphaLong = pnnRecord.mNetName;
                               mOperatorAlphaShort = pnnRecord.mShortName;
                               NETDEBUG.p("checkEONS: mOperatorAlphaLong after override '" + mOperatorAlphaLong + '\'');
                           }
                       }
                   } catch(IndexOutOfBoundsException outOfBounds) {
                       // no such PNN record; keep looking
                       continue;
                   }

                   // A found OPL entry ends the search even when its PNN slot is null, and the
                   // names are then left as updateONS set them.
                   break;
               }
            }
        } else {
        	NETDEBUG.p("checkEONS: returning: mSIMRecordsEONSLoadingEnded="+mSIMRecordsEONSLoadingEnded);
        }
    }

    /**
     * Given a MCCMNC, this method returns the EONS names of every OPL
     * entry for that network, whatever its LAC range.
     * This is used for the network scanning purpose only.
     *
     * @param MCCMNC is the MCC and MNC, the same format used by AT+COPS
     *
     * @return A list of 2-element string arrays:  [0] is the long name
     *     and [1] is the short name.  The list is empty when no EONS
     *     names were found.
     */
    private List EONSNamesForNetwork(String MCCMNC)
    {
        // Every OPL entry for the network contributes, so one network can yield several names. The
        // caller removes duplicate long names.
        ArrayList retval = new ArrayList();

        if(mSIMRecordsEONSLoadingEnded == true && (mPNNs != null && mOPLs != null)) {
            Iterator iter = mOPLs.iterator();
            while(iter.hasNext()) {
               OPLRecord oplRecord = (OPLRecord)iter.next();

               if(oplRecord.matches(MCCMNC)) {
                   try {
                       PNNRecord pnnRecord = (PNNRecord)mPNNs.get(oplRecord.mPNNIndex - 1);

                       if(pnnRecord != null) {
                           retval.add( new String[]{pnnRecord.mNetName, pnnRecord.mShortName} );
                       }
                   } catch(IndexOutOfBoundsException outOfBounds) {
                       DEBUG.p("SystemPhone: " + outOfBounds.toString() + " in EONSNamesForNetwork()");
                   }
               }
            }
        }

        return retval;
    }

    /**
     * applyVoiceStreamScanRules
     *
     * Here we apply all the voice-stream-specific scan rules.  These consist of
     * the following:
     *
     * 1) Use the current operator names for the current network
     * 2) Apply EONS names
     * 3) Apply the CPHS operator name for the home network
     * 4) Drop duplicate long names
     */
    private GSMOperatorRecord[] applyVoiceStreamScanRules(GSMOperatorRecord[] records,
                                                            String oldNumeric,
                                                            String oldLong,
                                                            String oldShort)
    {
        ArrayList finalOut = new ArrayList();
        // Used as a set of long names already emitted. The first record with a given long name
        // wins in scan order, and a null name counts as a key too.
        HashMap detector = new HashMap();

        for (int i = 0; i < records.length; ++i)
        {
            GSMOperatorRecord it = records[i];

            // Use the "current" information for the current network
            if (it.mNumeric.equals(oldNumeric))
            {
                it.mAlphaLong = oldLong;
                it.mAlphaShort = oldShort;

                if (!detector.containsKey(it.mAlphaLong))
                {
                    finalOut.add(it);
                    detector.put(oldLong, this);
                }
            }
            else
            {
                // A network with EONS names is replaced by one new record per name, each keeping
                // the scanned numeric code and mode.
                List eonsNameList = EONSNamesForNetwork(it.mNumeric);

                if(eonsNameList.isEmpty() == false) {
                    Iterator nameIter = eonsNameList.iterator();

                    while(nameIter.hasNext()) {
                        String[] nameData = (String[])nameIter.next();

                        if (!detector.containsKey(nameData[0]))
                        {
                            // Add this network to the list, if it is
                            // not a duplicate.
                            final GSMOperatorRecord newOpRec = new GSMOperatorRecord(nameData[0], nameData[1],
                                                                         it.mNumeric, it.mMode);
                            finalOut.add(newOpRec);
                            detector.put(nameData[0], this);
                        }
                    }
                }
                else
                {
                    // Use the CPHS operator name for the home network
                    if (mOpName != null && mIMSI != null &&
                            mIMSI.startsWith(it.mNumeric)) {
                        it.mAlphaLong = mOpName;
                        it.mAlphaShort = null;
                    }

                    if (!detector.containsKey(it.mAlphaLong))
                    {
                        // Add this network to the list, if it is
                        // not a duplicate.
                        finalOut.add(it);
                        detector.put(it.mAlphaLong, this);
                    }
                }
            }
        }

        GSMOperatorRecord [] retval = new GSMOperatorRecord[finalOut.size()];
        return((GSMOperatorRecord[])finalOut.toArray(retval));
    }

    static String L3NetworkCodeToString(byte [] data, int offset) {
    	// An entry whose first byte is 0xFF is treated as empty.
    	if(data[offset] == (byte)'\377') {
    		return null;
    	}

        StringBuilder s = new StringBuilder(6);
        // Digits are read low nibble first. For example, bytes 0x00 0xF1 0x10 give "00101": 0 and
        // 0 from byte 0, 1 from byte 1's low nibble, 0 and 1 from byte 2.
        s.append((char)((data[offset] & 0x0F) + '0'));
        s.append((char)(((data[offset] >> 4) & 0x0F) + '0'));

        s.append((char)((data[offset + 1] & 0x0F) + '0'));
        s.append((char)((data[offset + 2] & 0x0F) + '0'));

        s.append((char)(((data[offset + 2] >> 4) & 0x0F) + '0'));


        // The extra nibble holds the third MNC digit, 0xF if absent
        if (((data[offset + 1] >> 4) & 0x0F) != 0x0F)
        {
            s.append((char)(((data[offset + 1] >> 4) & 0x0F) + '0'));
        }
        return s.toString();
    }
    
    private String doesOperatorListContainOnlyFPLMNs(GSMOperatorRecord[]
            operatorList) {
        byte[] fplmn_raw;
        try {
            // A read error returns null, which the prompt check treats as not forbidden-only.
            fplmn_raw = mSR.readSIMEFTransparent(SIMFiles.EF_FPLMN);
        } catch (ATDriverError e) {
            return null;
        }

        String [] FPLMNlist = new String[4];
        
        // Only the first four 3-byte entries, 12 bytes, are decoded.
        for (int i = 0; i < 4; i++) {

            FPLMNlist[i] = L3NetworkCodeToString(fplmn_raw,
                    i * 3);

            DEBUG.p("FPLMN " + i + ": " +
                    ((FPLMNlist[i] == null) ? "<none>" : FPLMNlist[i]));
        }
        
        return internalDoesOperatorListContainOnlyFPLMNs(operatorList, FPLMNlist);
    }
    
    private static String internalDoesOperatorListContainOnlyFPLMNs(GSMOperatorRecord[]
                operatorList, String[] FPLMNlist) {
        String fplmnAvailable = null;
        
        int i;
        for (i=0; i<operatorList.length; i++) {
            // Only mode-3 entries are compared with the FPLMN list, and the first match found is
            // kept.
            if ((fplmnAvailable == null) && (operatorList[i].mMode == 3)) {
                for (String fplmn : FPLMNlist) {
                    if (fplmn != null) {
                        if (fplmn.equals(operatorList[i].mNumeric)) {
                            fplmnAvailable = operatorList[i].mNumeric;
                            break;
                        }
                    }
                }
            }
            // Any mode other than 0 or 3 ends the loop early, leaving i below the list length, so
            // the result is null.
            if (operatorList[i].mMode != 0 &&
                    operatorList[i].mMode != 3) {
                break;
            }
        }
            
        // For example, modes [3 with 00102 forbidden, 0] give "00102", while [3, 2] or a list with
        // no forbidden match gives null. An empty scan also gives null.
        if (i == operatorList.length && fplmnAvailable != null) {            
            return fplmnAvailable;
        }
        return null;
    } 

    private boolean FPLMNHasPromptPeriodElapsed() {

        try {
            Date oldTime = new Date();

            // A missing key throws and counts as elapsed, so the first check on a device can
            // prompt.
            oldTime.setDangerTimeGMT(
                    mSettingsDB.getIntValue(SETTINGS_DB_LAST_FPLMN_PROMPT_TIME));
            oldTime.addDays(FPLMN_PROMPT_PERIOD_DAYS);

            Date currentTime = new Date();

            // True when the saved time plus 7 days is at or before now.
            if (oldTime.compareTo(currentTime) <= 0) {
                return true;
            }
        }
        catch (SettingsDBException e) {
            return true;
        }
    
        return false;
    }

    private void FPLMNUpdateLastPromptTime() {
        Date currentTime = new Date();
        // Saves the current time as the start of the next quiet period. It is called only when the
        // prompt is actually shown.
        mSettingsDB.setIntValue(
                SETTINGS_DB_LAST_FPLMN_PROMPT_TIME, 
                currentTime.getDangerTimeGMT());
    }

    private void checkFPLMNPromptCase()
    {
        // The gates in order: not yet shown since the last registration, the "fplmn_prompt" option
        // present, the quiet period over, then unregistered in automatic mode.
        if (mHasShownFPLMNPrompt) {
            DEBUG.p("CheckFPLMNPromptCase: Not checking because prompt has " +
                "been shown already");
            return;
        }

        if (!Config.hasOption("fplmn_prompt")) {
            DEBUG.p("CheckFPLMNPromptCase: not checking; disabled by config option");
            return;
        }
        
        if (!FPLMNHasPromptPeriodElapsed()) {
            DEBUG.p("CheckFPLMNPromptCase: not checking; " +
              "min time period not elapsed");
            return;
        }
        
        if ((getRegistrationStatus() == REG_STATUS_UNREGISTERED)
                && isOperatorSelectAutomatic()) {
            try {
                // Runs a blocking network scan and then reads EF_FPLMN. The prompt needs every
                // scanned network to be in mode 0 or 3, with at least one forbidden one.
                String plmnAvailable
                    = doesOperatorListContainOnlyFPLMNs(scanForOperators());

                if (null != plmnAvailable) {
                    mHasShownFPLMNPrompt = true;
                    FPLMNUpdateLastPromptTime();
                    SysApp.showFPLMNOnlyPrompt(plmnAvailable);
                }
                else {
                    SysApp.hideFPLMNOnlyPrompt();
                }
            }
            catch (PhoneException e) {
                DEBUG.p("PhoneException in " +
                  "SystemPhone.checkFPLMNPromptCase():");
                e.printStackTrace();
            }
            finally {
                // Runs whether or not the scan worked, so a manual selection made earlier no
                // longer blocks onCREGNotRegistered from forcing automatic mode.
                mUserSpecifiedManualMode = false;
            }
        }
    }

    /**
      * tryLoadSIMRecords
      *
      * loads SIM records
      */
    void
    tryLoadSIMRecords()
    {
        if (!mAT.isSIMReadyForIO()) {

            // SIM is not ready yet, check again shortly
            if (mSIMReadyTimer == null) {
                // A one-shot timer that wakes the handler with TC_TRY_LOAD_SIMRECORDS. The same
                // timer is restarted on every not-ready check.
                mSIMReadyTimer = new Timer(SIM_READY_POLL_MSECS, false,
                                           mModemAsync, ModemAsync.TC_TRY_LOAD_SIMRECORDS,
                                           null);
            }
            mSIMReadyTimer.start();
        } else {
            // load SIM records
            internalGetSIMID();

            DEBUG.p("SIM ready, starting to load SIM records");

            new SIMRecordLoader(this);
        }
    }


    private void checkDataRoamingState()
    {
        NetworkStatus ns = NetworkStatus.getInstance();

        // While the APN is invalid, data stays off whatever the roaming state.
        // apnChangedDontReshowInvalidAPNDialog clears the flag before calling here.
        if (mInvalidAPN) {
            // If we've already disabled the APN, the data roaming
            // state won't affect us.
            return;
        }

        if (mRegistrationStatus != REG_STATUS_REGISTERED_HOME &&
            mRegistrationStatus != REG_STATUS_REGISTERED_ROAM) {
            try {
                // Not registered: the roaming status event is sent, home is set false and the
                // roaming error is cleared, but the data enable setting is left unchanged.
                ns.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS);
            } catch (Exception exception) {
                DEBUG.p("Exception in NS.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS):");
                exception.printStackTrace();
            }
            mInHomePLMN = false;
            Service.clearConnectionErrorOfType(NoServiceErrorTypes.ROAMING_DATA_OFF);
            return;
        }
        // At home, data and upgrades are on. Roaming with data roaming on enables data, with
        // upgrades following isOTAAllowed. Otherwise data and upgrades are off and GPRS is marked
        // detached.
        mInHomePLMN = isHomePLMN();
        if (mInHomePLMN) {
            DEBUG.p("ROAMING: (home) Data on!");
            RadioInterface.getRadioInterface().setDataEnable(true);
            Service.enableConnect(true);
            Service.clearConnectionErrorOfType(NoServiceErrorTypes.ROAMING_DATA_OFF);
            SystemUpgrade.enableUpgrade(true);
        }
        else if (Settings.isDataRoamingEnabled()) {
            DEBUG.p("ROAMING: Data enabled");
            RadioInterface.getRadioInterface().setDataEnable(true);
            Service.enableConnect(true);
            Service.clearConnectionErrorOfType(NoServiceErrorTypes.ROAMING_DATA_OFF);
            // mInHomePLMN is already updated above, so isOTAAllowed reads the new roaming state.
            SystemUpgrade.enableUpgrade(isOTAAllowed());
        }
        else {
            DEBUG.p("ROAMING: data off!");
            Service.enableConnect(false);
            SystemUpgrade.enableUpgrade(false);
            RadioInterface.getRadioInterface().setDataEnable(false);
            mGprsAttached = false;
            NetworkStatus networkStatus = NetworkStatus.getInstance();
            if (networkStatus != null) {
                networkStatus.sendEvent(
                        NetworkStatus.EVENT_UPDATE_GPRS, 0, 0);
            }
        }
        try {
            // Any exception from the event, including a missing NetworkStatus instance, is caught
            // and logged, and the data readiness update still runs.
            ns.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS);
        } catch (Exception exception) {
            DEBUG.p("Exception in NS.sendEvent(NetworkStatus.EVENT_ROAMING_STATUS):");
            exception.printStackTrace();
        }

        Service.updateDataConnectionReady();
    }


    private static int hexShortToInt(String source, int offset) {
        // Reads four hex characters at the offset as a two-byte number, the same conversion
        // checkEONS uses for the LAC.
        final byte[] hexShortBytes = GSMStrings.hexStringToByteArray(source, offset, 4);
        return GSMStrings.unpackToInt(hexShortBytes, 0, 2);
    }


    /**
     * isHomePLMN
     *
     * Base our answer on the content of the HomePLMN field, against
     * the current ONS and (long) operator name.
     */
    private boolean isHomePLMN()
    {
        boolean retval = false;
        String operName, shortName, numName;

        // Checked first, so simulation reports roaming whatever the network and settings say.
        if (mSimulateRoaming) {
            return(false);
        }

        synchronized (mONSMonitor) {
            operName = mOperatorAlphaLong;
            shortName = mOperatorAlphaShort;
            numName = mOperatorNumeric;
        }

        // registered home according to the network
        if(mRegistrationStatus == REG_STATUS_REGISTERED_HOME) {
            return(true);
        }

        // deal with HomePLMN data
        final String homePLMNTag = Settings.getHomePLMN();
        // Without a HomePLMN setting, a non-empty CPHS name equal to the current long or short
        // name counts as home.
        if (homePLMNTag == null || homePLMNTag.length() == 0) {
            // Compare the CPHS operator name with the current names
            if (mOpName != null && mOpName.length() > 0) {
                if(StringUtils.equalsHandleNulls(operName, mOpName) ||
                   StringUtils.equalsHandleNulls(shortName, mOpName)) {
                    return(true);
                }
            }

            return(false);
        } else if (homePLMNTag.startsWith("ONS:") && (operName != null)) {
            // ';'-separated list of home operator names
            StringTokenizer t = new StringTokenizer(homePLMNTag.substring(4),
                                                    ";");
            try {
                while (t.nextToken().equals(operName) != true) {
                }
                retval = true;
            } catch (NoSuchElementException oops) {
            }
        } else if (homePLMNTag.startsWith("MCCMNC:") && (numName != null) && (mLAC != null)) {
			int searchPos = 0;
			while(true) {
				// An "MCCMNC:" tag is searched for the current numeric code. Each hit is checked
				// by the character after it, and the search moves on after a hit that does not
				// match.
				final int current = homePLMNTag.indexOf(numName, searchPos);

				if(current < 0) {
					return false;
				}

				searchPos = current + numName.length();

	            try {
	                // A '*' after the code accepts any LAC. For example, "MCCMNC:00101*" makes
	                // every cell of 00101 home.
	                if (homePLMNTag.charAt(searchPos) == '*') {
	                    // ergo, looking at a "catch-all"
	                    retval = true;
						break;
	                } else if (homePLMNTag.charAt(searchPos) == '[') {
	                    final int bottomRange = hexShortToInt(homePLMNTag, searchPos + 1);

	                    final int lac = hexShortToInt(mLAC, 0);

	                    if (homePLMNTag.charAt(searchPos + 5) == '-') {
	                        final int topRange = hexShortToInt(homePLMNTag, searchPos + 6);

                            if (lac >= bottomRange && lac <= topRange) {
	                            retval = true;
								break;
							}
	                    } else if (bottomRange == lac) {
	                        retval = true;
							break;
	                    }
	                }
	            } catch (IndexOutOfBoundsException d) {
					// Reading past the end of the tag means no match. Tags with neither prefix
					// also give false.
					return false;
	            }
			}
        }
        return(retval);
    }

    /**
     * Reset the state of the SystemPhone.
     *
     * This clears out static state and old SIM info
     */
    void clearState()
    {
        // Per-SIM and per-registration state is reset. Listener lists, volumes, IMEI, IMEISV,
        // selection-mode flags, the APN alarm, roaming simulation and the NITZ offset are kept.
        clearAllCachedSIMFiles();

        // Channel-available registrations made from now on are not notified at once, until
        // fireSysAT_onChannelAvailable runs again.
        mSysATHasInited = false;

        mOperatorAlphaLong = null;
        mOperatorAlphaShort = null;
        mOperatorNumeric = null;

        mLAC = null;
        mCID = null;
        mMuteCount = 0;
        mRegistrationStatus = REG_STATUS_UNKNOWN;
        mRSSI = -1;
        mBER = -1;

        mIsPINEnabled = false;
        mGprsAttached = false;
        mInvalidAPN = false;
        mOffHook = false;
        mRinging = false;
        mInHomePLMN = false;
        mHasShownFPLMNPrompt = false;
        mHasShownInvalidAPNDialog = false;
        mIgnoreNextCREG0ForFPLMN = false;
        mLUPRejectCause = 0;
        mLUPRejectMCCMNC = "";
    }

    private void clearAllCachedSIMFiles() {

        // Setting the cache to unknown lets the next internalGetSIMStatus see a change and trigger
        // a new SIM record read.
        mCachedStatus               = GSMSecurity.Status.UNKNOWN;
        mSIMRecordsEONSLoadingEnded = false;
        mSIMRecordsLoadingEnded     = false;
        mIMSI                       = null;
        // Manufacture date and hardware version are cleared with the SIM data, so they are read
        // again on next use.
        mManufactureDate            = null;
        mHardwareVersion            = null;

        mPNNs                       = null;
        mOPLs                       = null;
        mVMPhoneNumber              = null;
        mICCID                      = null;
        mGID1                       = null;
        mGID2                       = null;
        mPhoneNumber                = null;
        mSPN                        = null;
        mSPNDisplay                 = 0;
        mOpName                     = null;
        mCallForwardFlags           = null;
        mMessageWaitingFlags        = null;
        mSST                        = null;
        mCSPFeatures                = null;
        mFDNActive                  = false;
    }

    void checkConfigIMEISV()
    throws ATDriverError
    {
        // The IMSEISV is read, and read again only if the driver reports that its configuration
        // check changed something.
        internalGetIMEISV();

        // read the IMEISV again if the configuration changed it
        if (mAT.checkConfigIMEISV(mIMEISV)) {
    		internalGetIMEISV();
    	}
    }

    private void applyROMTableOverrideToScan(GSMOperatorRecord[] records) {
        for (int i = 0; i < records.length; ++i)
        {
            // Changes the scanned records in place, replacing long and short names with ROM table
            // entries by numeric code.
            final GSMOperatorRecord it = records[i];
            // Check the ROM override table.
            it.mAlphaLong = mONSOverride.checkOverride(it.mNumeric,
                                                       it.mAlphaLong);
            it.mAlphaShort = mONSOverride.checkOverrideShort(it.mNumeric,
                                                             it.mAlphaShort);
        }
    }

    /**
     * registerForSystemATonChannelAvailable,
     * unregisterForSystemATonChannelAvailable
     *
     *    register/unregister interest in being notified when
     *    the SystemAT channel becomes available.  A listener registering
     *    after that is notified right away.
     */
    public void
    registerForSystemATonChannelAvailable(Listener notifyReady,
                                         int what)
    {
        // The listener is kept for later fires, and notified at once inside the lock if the
        // channel has already initialized.
        synchronized (mSysAT_onChannelAvailableListeners) {
            mSysAT_onChannelAvailableListeners.add(new Event(notifyReady, what));
            if (mSysATHasInited) {
                notifyReady.sendEvent(what);
            }
        }
    }

    public void
    unregisterForSystemATonChannelAvailable(Listener notifyReady)
    {
        synchronized (mSysAT_onChannelAvailableListeners) {
            // Removes only the first registration of this listener.
            Iterator iter = mSysAT_onChannelAvailableListeners.iterator();
            while (iter.hasNext()) {
                if (((Event)iter.next()).target == notifyReady) {
                    iter.remove();
                    break;
                }
            }
        }
    }


    void
    fireSysAT_onChannelAvailable()
    {
        synchronized (mSysAT_onChannelAvailableListeners) {
            Iterator i;
            // The flag and the sends happen under the same lock as registration. A concurrent
            // registrant is either notified by this loop or sees the flag and notifies itself,
            // never both.
            mSysATHasInited = true;
            // send events
            for (i = mSysAT_onChannelAvailableListeners.iterator();
                    i.hasNext();) {
                new Event((Event)i.next()).sendToTarget();
            }
        }
    }


    /**
     * registerForSystemATonChannelClose,
     * unregisterForSystemATonChannelClose
     *
     *    register/unregister interest in being notified when
     *    the SystemAT channel closes.
     */
    public void
    registerForSystemATonChannelClose(Listener notifyReady,
                                         int what)
    {
        synchronized (mSysAT_onChannelCloseListeners) {
            // No flag is kept for close, so a listener that registers after the channel closed is
            // not told about that close.
            mSysAT_onChannelCloseListeners.add(new Event(notifyReady, what));
        }
    }

    public void
    unregisterForSystemATonChannelClose(Listener notifyReady)
    {
        synchronized (mSysAT_onChannelCloseListeners) {
            Iterator iter = mSysAT_onChannelCloseListeners.iterator();
            while (iter.hasNext()) {
                if (((Event)iter.next()).target == notifyReady) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    void
    fireSysAT_onChannelClose()
    {
        synchronized (mSysAT_onChannelCloseListeners) {
            // send events
            for (Iterator i = mSysAT_onChannelCloseListeners.iterator(); i.hasNext();) {
                new Event((Event)i.next()).sendToTarget();
            }
        }
    }

    /**
     * getSystemATCommandDriver
     *
     *     Return the ATCommandDriver used by SystemPhone.
     */
    public ATCommandDriver
    getSystemATCommandDriver()
    {
        // Callers get the same driver this class uses, not a separate one.
        return(mAT);
    }

    /**
     * initVolumeTables
     */
    void
    initVolumeTables()
    {
        int radioType = 0;

        // A specific revision tag selects type 3. Otherwise radio feature 19 gives type 2, feature
        // 18 gives type 1, and anything else type 0.
        if(Strings.get(StringResources.ID_REVISION_TAG).equals("shuriken")) {
			radioType = 3;
		} else if(mAT.doesRadioSupportFeature(19)) {
            radioType = 2;
        } else if(mAT.doesRadioSupportFeature(18)) {
            radioType = 1;
        }

        DEBUG.p("SystemPhone: initVolumeTables() for radio type " + radioType);

        final byte[]
            retrievedDownlinkTableINT = Settings.getByteValue(SETTING_DLGAIN_TABLE_INTERNAL),
            retrievedVolumeTableINT = Settings.getByteValue(SETTING_VOLUME_TABLE_INTERNAL),
            retrievedSidetoneTableINT = Settings.getByteValue(SETTING_SIDETONE_TABLE_INTERNAL),

            retrievedDownlinkTableHDST = Settings.getByteValue(SETTING_DLGAIN_TABLE_HEADSET),
            retrievedVolumeTableHDST = Settings.getByteValue(SETTING_VOLUME_TABLE_HEADSET),
            retrievedSidetoneTableHDST = Settings.getByteValue(SETTING_SIDETONE_TABLE_HEADSET),

            retrievedDownlinkTableSPKR = Settings.getByteValue(SETTING_DLGAIN_TABLE_SPEAKERPHONE),
            retrievedVolumeTableSPKR = Settings.getByteValue(SETTING_VOLUME_TABLE_SPEAKERPHONE),
            retrievedSidetoneTableSPKR = Settings.getByteValue(SETTING_SIDETONE_TABLE_SPEAKERPHONE),

            retrievedDownlinkTableBT = Settings.getByteValue(SETTING_DLGAIN_TABLE_BLUETOOTH),
            retrievedVolumeTableBT = Settings.getByteValue(SETTING_VOLUME_TABLE_BLUETOOTH),
            retrievedSidetoneTableBT = Settings.getByteValue(SETTING_SIDETONE_TABLE_BLUETOOTH);

        byte[]
            downlinkTableINT = retrievedDownlinkTableINT,
            volumeTableINT = retrievedVolumeTableINT,
            sidetoneTableINT = retrievedSidetoneTableINT,

            downlinkTableHDST = retrievedDownlinkTableHDST,
            volumeTableHDST = retrievedVolumeTableHDST,
            sidetoneTableHDST = retrievedSidetoneTableHDST,

            downlinkTableSPKR = retrievedDownlinkTableSPKR,
            volumeTableSPKR = retrievedVolumeTableSPKR,
            sidetoneTableSPKR = retrievedSidetoneTableSPKR,

            downlinkTableBT = retrievedDownlinkTableBT,
            volumeTableBT = retrievedVolumeTableBT,
            sidetoneTableBT = retrievedSidetoneTableBT;

        // Saved tables are used only when all three exist for the route. One missing table makes
        // the whole route use defaults.
        if (retrievedDownlinkTableINT == null ||
                retrievedVolumeTableINT == null ||
                retrievedSidetoneTableINT == null) {

            DEBUG.p(" Using defaults for handset mode.");

            switch(radioType) {
                case 0:
                    // Each type has its own built-in handset set, and only type 2 has a handset
                    // sidetone table with levels.
                    downlinkTableINT       = EnforaAudioGainValues.S1_PRESCALE_HANDSET;
                    volumeTableINT         = EnforaAudioGainValues.S1_POSTSCALE_HANDSET;
                    sidetoneTableINT       = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 1:
                    downlinkTableINT       = EnforaAudioGainValues.M2_PRESCALE_HANDSET;
                    volumeTableINT         = EnforaAudioGainValues.M2_POSTSCALE_HANDSET;
                    sidetoneTableINT       = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 2:
                    downlinkTableINT       = EnforaAudioGainValues.Z1_PRESCALE_HANDSET;
                    volumeTableINT         = EnforaAudioGainValues.Z1_POSTSCALE_HANDSET;
                    sidetoneTableINT       = EnforaAudioGainValues.sZanteSidetoneTable;
                    break;
				case 3:
					downlinkTableINT	= EnforaAudioGainValues.SH1_PRESCALE_HANDSET;
					volumeTableINT		= EnforaAudioGainValues.SH1_POSTSCALE_HANDSET;
					sidetoneTableINT	= EnforaAudioGainValues.sNoSidetoneTable;
					break;
                default:
                    break;
            }
        } else {
            DEBUG.p(" Using saved values for handset mode.");
        }

        if (retrievedDownlinkTableHDST == null ||
                retrievedVolumeTableHDST == null ||
                retrievedSidetoneTableHDST == null) {

            DEBUG.p(" Using defaults for headset mode.");

            switch(radioType) {
                case 0:
                    downlinkTableHDST      = EnforaAudioGainValues.S1_PRESCALE_HEADSET;
                    volumeTableHDST        = EnforaAudioGainValues.S1_POSTSCALE_HEADSET;
                    sidetoneTableHDST      = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 1:
                    downlinkTableHDST      = EnforaAudioGainValues.M2_PRESCALE_HEADSET;
                    volumeTableHDST        = EnforaAudioGainValues.M2_POSTSCALE_HEADSET;
                    sidetoneTableHDST      = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 2:
                    downlinkTableHDST      = EnforaAudioGainValues.Z1_PRESCALE_HEADSET;
                    volumeTableHDST        = EnforaAudioGainValues.Z1_POSTSCALE_HEADSET;
                    sidetoneTableHDST      = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
				case 3:
					downlinkTableHDST	= EnforaAudioGainValues.SH1_PRESCALE_HEADSET;
					volumeTableHDST		= EnforaAudioGainValues.SH1_POSTSCALE_HEADSET;
					sidetoneTableHDST	= EnforaAudioGainValues.sNoSidetoneTable;
					break;
                default:
                    break;
            }
        } else {
            DEBUG.p(" Using saved values for headset mode.");
        }

        if (retrievedDownlinkTableSPKR == null ||
                retrievedVolumeTableSPKR == null ||
                retrievedSidetoneTableSPKR == null) {

            DEBUG.p(" Using defaults for speakerphone mode.");

            switch(radioType) {
                case 0:
                    downlinkTableSPKR      = EnforaAudioGainValues.S1_PRESCALE_SPEAKERPHONE;
                    volumeTableSPKR        = EnforaAudioGainValues.S1_POSTSCALE_SPEAKERPHONE;
                    sidetoneTableSPKR      = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 1:
                    downlinkTableSPKR      = EnforaAudioGainValues.M2_PRESCALE_SPEAKERPHONE;
                    volumeTableSPKR        = EnforaAudioGainValues.M2_POSTSCALE_SPEAKERPHONE;
                    sidetoneTableSPKR      = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 2:
                    downlinkTableSPKR      = EnforaAudioGainValues.Z1_PRESCALE_SPEAKERPHONE;
                    volumeTableSPKR        = EnforaAudioGainValues.Z1_POSTSCALE_SPEAKERPHONE;
                    sidetoneTableSPKR      = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
				case 3:
					downlinkTableSPKR	= EnforaAudioGainValues.SH1_PRESCALE_SPEAKERPHONE;
					volumeTableSPKR		= EnforaAudioGainValues.SH1_POSTSCALE_SPEAKERPHONE;
					sidetoneTableSPKR	= EnforaAudioGainValues.sNoSidetoneTable;
					break;
                default:
                    break;
            }
        } else {
            DEBUG.p(" Using saved values for speakerphone mode.");
        }

        if (retrievedDownlinkTableBT == null ||
                retrievedVolumeTableBT == null ||
                retrievedSidetoneTableBT == null) {
            DEBUG.p(" Using defaults for Bluetooth mode.");

            // For Bluetooth, types 0 and 1 share one default set.
            switch(radioType) {
                case 0:
                    downlinkTableBT        = EnforaAudioGainValues.M2_PRESCALE_BLUETOOTH;
                    volumeTableBT          = EnforaAudioGainValues.M2_POSTSCALE_BLUETOOTH;
                    sidetoneTableBT        = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 1:
                    downlinkTableBT        = EnforaAudioGainValues.M2_PRESCALE_BLUETOOTH;
                    volumeTableBT          = EnforaAudioGainValues.M2_POSTSCALE_BLUETOOTH;
                    sidetoneTableBT        = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
                case 2:
                    downlinkTableBT        = EnforaAudioGainValues.Z1_PRESCALE_BLUETOOTH;
                    volumeTableBT          = EnforaAudioGainValues.Z1_POSTSCALE_BLUETOOTH;
                    sidetoneTableBT        = EnforaAudioGainValues.sNoSidetoneTable;
                    break;
				case 3:
					downlinkTableBT	= EnforaAudioGainValues.SH1_PRESCALE_BLUETOOTH;
					volumeTableBT	= EnforaAudioGainValues.SH1_POSTSCALE_BLUETOOTH;
					sidetoneTableBT = EnforaAudioGainValues.sNoSidetoneTable;
					break;
                default:
                    break;
            }
        } else {
            DEBUG.p(" Using saved values for Bluetooth mode.");
        }

        // Route indices 0-3 match the speaker indices used by setActiveSpeaker and
        // setSpeakerVolume.
        mAT.initVolumesForSpeaker(0, downlinkTableINT,   volumeTableINT,   sidetoneTableINT);
        mAT.initVolumesForSpeaker(1, downlinkTableHDST,  volumeTableHDST,  sidetoneTableHDST);
        mAT.initVolumesForSpeaker(2, downlinkTableSPKR,  volumeTableSPKR,  sidetoneTableSPKR);
        mAT.initVolumesForSpeaker(3, downlinkTableBT,    volumeTableBT,    sidetoneTableBT);
    }

    public void setVolumesForRoute(int route,
                                      int level,
                                      int volume,
                                      int downlinkGain,
                                      int sidetone) {

        byte [] downlinkTable = mAT.getDLGainsForSpeaker(route);
        byte [] volumeTable = mAT.getVolumesForSpeaker(route);
        byte [] sidetoneTable = mAT.getSidetonesForSpeaker(route);

        // Levels are 1-based, so level 1 edits index 0 and level 8 edits index 7. Values are cast
        // to byte, so 200 is stored as -56.
        downlinkTable[level - 1] = (byte)downlinkGain;
        volumeTable[level - 1] = (byte)volume;
        sidetoneTable[level - 1] = (byte)sidetone;

        // Saved under the route's keys so that initVolumeTables picks them up. An unknown route is
        // edited but nothing is saved.
        switch (route) {
            case 0:
                Settings.setByteValue(  SETTING_DLGAIN_TABLE_INTERNAL,      downlinkTable   );
                Settings.setByteValue(  SETTING_VOLUME_TABLE_INTERNAL,      volumeTable     );
                Settings.setByteValue(  SETTING_SIDETONE_TABLE_INTERNAL,    sidetoneTable   );
                break;
            case 1:
                Settings.setByteValue(  SETTING_DLGAIN_TABLE_HEADSET,       downlinkTable   );
                Settings.setByteValue(  SETTING_VOLUME_TABLE_HEADSET,       volumeTable     );
                Settings.setByteValue(  SETTING_SIDETONE_TABLE_HEADSET,     sidetoneTable   );
                break;
            case 2:
                Settings.setByteValue(  SETTING_DLGAIN_TABLE_SPEAKERPHONE,  downlinkTable   );
                Settings.setByteValue(  SETTING_VOLUME_TABLE_SPEAKERPHONE,  volumeTable     );
                Settings.setByteValue(  SETTING_SIDETONE_TABLE_SPEAKERPHONE,sidetoneTable   );
                break;
            case 3:
                Settings.setByteValue(  SETTING_DLGAIN_TABLE_BLUETOOTH,     downlinkTable   );
                Settings.setByteValue(  SETTING_VOLUME_TABLE_BLUETOOTH,     volumeTable     );
                Settings.setByteValue(  SETTING_SIDETONE_TABLE_BLUETOOTH,   sidetoneTable   );
                break;
            default:
                break;
        }
        // Reselecting the current route applies the edited level at once if it is the one in use.
        setActiveSpeaker(mActiveSpeaker);
    }

    public void printVolumesForRoute(int route) {
        DEBUG.p("Volume settings for route " + route + ':');
        StringBuilder sb;

        byte [] volumeTable = mAT.getVolumesForSpeaker(route);
        sb = new StringBuilder("Volume:      ");
        // Prints the first MAX_VOLUME (8) entries of each table.
        for (int i = 0; i < MAX_VOLUME; i++) {
            sb.append("  ");
            sb.append((int)volumeTable[i]);
        }
        DEBUG.p(sb.toString());

        byte [] downlinkTable = mAT.getDLGainsForSpeaker(route);
        sb = new StringBuilder("Downlink PGA:");
        for (int i = 0; i < MAX_VOLUME; i++) {
            sb.append("  ");
            sb.append((int)downlinkTable[i]);
        }
        DEBUG.p(sb.toString());

        byte [] sidetoneTable = mAT.getSidetonesForSpeaker(route);
        sb = new StringBuilder("Sidetone:    ");
        for (int i = 0; i < MAX_VOLUME; i++) {
            sb.append("  ");
            sb.append((int)sidetoneTable[i]);
        }
        DEBUG.p(sb.toString());
    }

    public void clearVolumesForRoute(int route) {
        // Only the saved copies are removed. The driver keeps its current tables until
        // initVolumeTables runs again, which then uses defaults.
        switch (route) {
            case 0:
                Settings.remove(  SETTING_DLGAIN_TABLE_INTERNAL     );
                Settings.remove(  SETTING_VOLUME_TABLE_INTERNAL     );
                Settings.remove(  SETTING_SIDETONE_TABLE_INTERNAL   );
                break;
            case 1:
                Settings.remove(  SETTING_DLGAIN_TABLE_HEADSET      );
                Settings.remove(  SETTING_VOLUME_TABLE_HEADSET      );
                Settings.remove(  SETTING_SIDETONE_TABLE_HEADSET    );
                break; 
            case 2:
                Settings.remove(  SETTING_DLGAIN_TABLE_SPEAKERPHONE );
                Settings.remove(  SETTING_VOLUME_TABLE_SPEAKERPHONE );
                Settings.remove(  SETTING_SIDETONE_TABLE_SPEAKERPHONE);
                break; 
            case 3:
                Settings.remove(  SETTING_DLGAIN_TABLE_BLUETOOTH    );
                Settings.remove(  SETTING_VOLUME_TABLE_BLUETOOTH    );
                Settings.remove(  SETTING_SIDETONE_TABLE_BLUETOOTH  );
                break;
            default:
                DEBUG.p("SystemPhone: illegal audio route " + route);
                break;
        }
    }

    /**
     * Get the time as specified by NITZ or 0 if none is available
     *
     */
    public int getNITZTimeGMT(){
        // An offset of 0 counts as no NITZ received. For example, absolute time 1000 and offset
        // 500 give 1500.
        if(mNITZOffsetFromBootTime != 0){
            return Hardware.getAbsoluteTime() + mNITZOffsetFromBootTime;
        }
        return 0;
    }
}
