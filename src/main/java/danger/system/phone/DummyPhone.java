/*
 * Stands in for the phone radio with a single shared instance that returns fixed values for radio,
 * operator, network and SIM identity queries and keeps call state, speaker volumes and standby
 * text only in memory. SIM security is simulated: the PIN, the lock flag, the lockout flags and
 * the failed-attempt counters persist in Settings. The in-memory mUnlocked flag records a
 * successful unlock. getSIMStatus is the central status query that unlock, changePIN and setLock
 * consult before checking a code. Asynchronous requests answer through the caller's Event. Several
 * of them block the calling thread with Thread.sleep to imitate radio latency before replying.
 */
package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Authentication;
import danger.system.Settings;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  @hide
 */
public final class DummyPhone implements Phone
{
    private static final boolean DUMP_STACK = false;
    /**
     * While this constant is false, setBTSpeakerVolume logs nothing.
     */
    private static final boolean TRACE_CALLS = false;
    /**
     * Guards the lazy creation of sPhoneInterface so that concurrent first callers share one
     * instance.
     */
    private static final Object sLock = new Object();
    private static DummyPhone sPhoneInterface;

    private DummyPhone()
    {
        if (isPINEnabled()) {
        }

        // The state is not "unlocked" by default
        mUnlocked = false;

        // Instantiate the SIMRecords object.
        SIMRecords.makeInstance(null);
    }

    /**
     * Creates the instance on first call under sLock and returns that same object on every later
     * call, so all callers share its in-memory state.
     */
    static public DummyPhone getPhoneInterface()
    {
        synchronized (sLock) {
            if (sPhoneInterface == null) {
                sPhoneInterface = new DummyPhone();
            }
            return sPhoneInterface;
        }
    }

    @Override
    public void prefsChanged()
    {
        // Ignored since there are no preferences in this class.
    }

    @Override
    public void registerForUnsolicited(String cmd, Listener listener, int cookie)
    {
        // Not implemented.
    }

    @Override
    public void unregisterForUnsolicited(Listener listener)
    {
        // Not implemented.
    }

    @Override
    public void registerForSIMReady(Listener listener, int cookie)
    {
        // Send the event immediately since isSIMReady() always returns true
        Event evt = new Event(listener, cookie);
        evt.sendToTarget();
    }

    @Override
    public void unregisterForSIMReady(Listener listener)
    {
        // Not implemented.
    }

    /**
     * Like registerForSIMReady, the event fires at once because the simulated SIM is always ready.
     */
    public void registerForEarlySIMReady(Listener listener, int cookie)
    {
        Event evt = new Event(listener, cookie);
        evt.sendToTarget();
    }

    @Override
    public void registerForNetworkRegistrationChanged (Listener listener, int cookie)
    {
        // Not implemented.
    }

    @Override
    public void unregisterForNetworkRegistrationChanged (Listener listener) {
        // Not implemented.
    }

    @Override
    public boolean isSIMReady()
    {
        return true;
    }

    /**
     * Written only by voiceStatusChanged, and read by the off-hook and ringing queries below.
     */
    private boolean mRinging;
    private boolean mOffHook;
    /**
     * Written only by MTCallSetupStatusChanged and read only by isOffHookOrRingingOrMTSetup.
     */
    private boolean mInMTCallSetup = false;

    @Override
    public boolean isOffHookOrRinging()
    {
        return (mOffHook || mRinging);
    }

    @Override
    public boolean isOffHookOrRingingOrMTSetup()
    {
        return (mOffHook || mRinging || mInMTCallSetup);
    }

    @Override
    public boolean isOffHook()
    {
        return mOffHook;
    }

    /**
     * Holds whatever setVMCallActive last stored; false until it is first called.
     */
    private boolean mVMCallActive;

    @Override
    public boolean isVMCallActive()
    {
        return mVMCallActive;
    }

    @Override
    public void setVMCallActive(boolean value)
    {
        mVMCallActive = value;
    }

    @Override
    public List<String[]> getPhoneBookData()
    {
        // The count is fixed, so a list of four records is always built and the null result is
        // never returned.
        int count = 4;
        List<String[]> result = null;

        if (count > 0) {
            result = new ArrayList<String[]>(count);
            for (int i = 0; i < count; i++) {
                String[] record = new String[2];
                // Each record holds a name and a number built from the index; for example, i = 2
                // gives "Last2, First" and "5551212".
                record[0] = "Last" + i + ", First";
                record[1] = "555121" + i;
                result.add(record);
            }
        }

        // Simulate the transfer time
        try {
            // The caller's thread is blocked for three seconds on every call, after the data is
            // already built.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // It's OK to continue even through the thread was interrupted
        }

        return result;
    }

    @Override
    public String getRadioVersion()
    {
        return "(n/a)";
    }

    @Override
    public boolean doesRadioSupportFeature(int featureId)
    {
        // Make it think that ALL features are supported.
        return true;
    }

    @Override
    public int getATCommandSet()
    {
        return 1;
    }

    @Override
    public int getRadioBandSupport()
    {
        return 14;
    }

    @Override
    public void handlePDPContextActivationError(int cid)
    {
        return;
    }

    /**
     * Kept apart from the volumes: changing the active speaker does not change which volume
     * getSpeakerVolume returns.
     */
    private int mActiveSpeaker = 0;
    private int mInternalVolume = 1;
    private int mExternalVolume = 1;

    @Override
    public void setSpeakerVolume(int speaker, int volumeLevel)
    {
        // Speaker 0 selects the internal volume; any other value, including negative ones, selects
        // the external one.
        if (speaker == 0) {
            mInternalVolume = volumeLevel;
        } else {
            mExternalVolume = volumeLevel;
        }
    }

    @Override
    public void setBTSpeakerVolume(int volume)
    {
        // The volume is neither stored nor applied, so this call has no effect.
        if( TRACE_CALLS )
            DEBUG.p("####### setBTSpeakerVolume " + volume );
    }

    @Override
    public int getSpeakerVolume(int speaker)
    {
        if (speaker == 0) {
            return mInternalVolume;
        } else {
            return mExternalVolume;
        }
    }

    @Override
    public int getActiveSpeaker()
    {
        return mActiveSpeaker;
    }

    @Override
    public void setActiveSpeaker(int speaker)
    {
        mActiveSpeaker = speaker;
    }

    @Override
    public void muteMicrophone()
    {
    }

    @Override
    public void unmuteMicrophone()
    {
    }

    @Override
    public void enableSidetone(boolean on)
    {
    }

    @Override
    public void setPrimaryPhoneNumber(String  phoneNumber, Event evt)
    {
        if (evt != null) {
            // The number is discarded. The event is answered at once with an AsyncResult that
            // wraps its previous argument and carries no exception, so the caller sees success.
            AsyncResult ar = new AsyncResult(evt.argument, null, null);
            evt.argument = ar;
            evt.sendToTarget();
        }
    }

    @Override
    public void setVoiceMailNumber(String  phoneNumber, Event evt)
    {
        if (evt != null) {
            // Unlike the primary number, this request always reports failure, carrying a
            // PhoneException with SIM_ERROR.
            AsyncResult ar = new AsyncResult(evt.argument, null, new PhoneException(PhoneException.SIM_ERROR));
            evt.argument = ar;
            evt.sendToTarget();
        }
    }

    @Override
    public String getOperatorAlpha()
    {
        return "Network 23";
    }

    @Override
    public String getOperatorAlphaShort()
    {
        return "Net 23";
    }

    @Override
    public String getOperatorNumeric()
    {
        return "310230";
    }

    @Override
    public boolean isOperatorSelectAutomatic()
    {
        return true;
    }

    @Override
    public void selectOperatorAutomatic()
    throws PhoneException
    {
    }

    @Override
    public void selectOperatorManual(String alphaNumericName)
    throws PhoneException
    {
    }

    /**
     * The operator code is not recorded; the event, if given, is simply sent back.
     */
    @Override
    public void selectForbiddenOperator(String padsNumericString, Event e)
    {
        // send event
        if(e != null) {
            e.sendToTarget();
        }
    }

    @Override
    public GSMOperatorRecord[] scanForOperators()
    throws PhoneException
    {
        // A new array holding two fixed records is built on each call; no scan takes place.
        GSMOperatorRecord rec[] = new GSMOperatorRecord[2];
        rec[0] = new GSMOperatorRecord("Network One", "Net1", "320123", 1);
        rec[1] = new GSMOperatorRecord("Forbidden", "FPLMN", "666666", 3);
        return rec;
    }

    @Override
    public String getIMEI()
    {
        return "124123423";
    }

    @Override
    public String getIMEISV()
    {
        return "69";
    }

    private static final String DEFAULT_IMSI = "BOGUS_SIMID";

    @Override
    public String getIMSI()
    {
        // This default is returned whenever the file cannot be opened or read, or the string
        // cannot be built.
        String imsi = DEFAULT_IMSI;
        FileInputStream is = null;
        try {
            is = new FileInputStream("simid");
            byte[] ar = new byte[32];
            // Only one read is made, so at most 32 bytes are used and longer content is cut off.
            int len = is.read(ar);
            // One trailing newline is dropped; a file holding "12345\n" yields "12345". An empty
            // file makes read return -1, the String constructor then throws, and the catch keeps
            // the default.
            if( len > 0 && ar[len - 1] == 0x0a )
                len--;
            // The bytes are decoded with the platform's default charset.
            imsi = new String(ar, 0, len);
        } catch (Exception e) {
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException ioe) {}
        }
        return imsi;
    }

    private static final String DEFAULT_MANUFACTURE_DATE = "BOGUS_MDATE";
    private static final String DEFAULT_HARDWARE_VERSION = "BOGUS_HWVERS";

    @Override
    public String getManufactureDate()
    {
        return DEFAULT_MANUFACTURE_DATE;
    }

    @Override
    public String getHardwareVersion()
    {
        return DEFAULT_HARDWARE_VERSION;
    }

    private static final String DEFAULT_ICCID = "BOGUS_ICCID";

    @Override
    public String getICCID()
    {
        return DEFAULT_ICCID;
    }

    @Override
    public String getGID1()
    {
        // Return null to show that this field is not available on GSM phones.
        return null;
    }

    @Override
    public String getGID2()
    {
        // Return null to show that this field is not available on GSM phones.
        return null;
    }

    @Override
    public String getPrimaryPhoneNumber()
    {
        return null;
    }

    @Override
    public String getVoiceMailboxNumber()
    {
        return "+12065550199";
    }

    @Override
    public String getPrimaryPhoneNumberAlphaTag()
    {
        return "Line 1";
    }

    @Override
    public String getVoiceMailNumberAlphaTag()
    {
        return "Voice Mail";
    }

    @Override
    public String getSPN()
    {
        return null;
    }

    @Override
    public int getSPNDisplay()
    {
        return 0;
    }

    @Override
    public String getCPHSOperatorName()
    {
        return null;
    }

    @Override
    public boolean getForwardUnconditionalFlag()
    {
        return false;
    }

    @Override
    public void setForwardUnconditionalFlag(boolean enable)
    {
        return;
    }

    @Override
    public boolean getMessageWaitingFlag()
    {
        return false;
    }

    @Override
    public void setMessageWaitingFlag(boolean enable)
    {
        return;
    }

    @Override
    public void setPollFast(boolean enable)
    {
        return;
    }

    @Override
    public void setPollDisabled (boolean disable)
    {
        return;
    }

    @Override
    public int getSignalStrengthInASU()
    {
        return 0;
    }

    @Override
    public int getRegistrationStatus()
    {
        return REG_STATUS_REGISTERED_HOME;
    }

    @Override
    public boolean isGPRSAttached()
    {
        return true;
    }

    @Override
    public boolean isRegisteredToNetwork()
    {
        return true;
    }

    @Override
    public boolean shouldDisplayNoService()
    {
        return false;
    }

    @Override
    public int getSIMStatus()
    {
        // The checks are made in order and the first one that matches wins. The first four helpers
        // always return true, so in practice the result depends on the PUK lockout flag, then the
        // PIN lockout flag, then mUnlocked, then the PIN lock flag. Because mUnlocked is tested
        // before the lock flag, an unlocked SIM reports the same status as an unlocked one with no
        // PIN lock.
        if (!isSIMPresent()) {
            return 26;
        } else if (!isSIMReady()) {
            return 20;
        } else if (!isGPRSEnabledSIM()) {
            return 23;
        } else if (!ishiptopEnabledSIM()) {
            return 24;
        } else if (isPUKLockedOut()) {
            return 17;
        } else if (isPINLockedOut()) {
            return 3;
        } else if (mUnlocked) {
            return 1;
        } else if (isPINLockEnabled()) {
            return 2;
        } else {
            // Trigger SIM validation once, the first time the SIM is reported OK.
            if (!mSIMValidated) {
                // The flag is set before the call, so validation is not attempted again for this
                // instance even if the call fails. The flag is not persisted, so a new process
                // triggers it once more.
                mSIMValidated = true;
                DEBUG.p("===== DummyPhone calling simValidationOnSIMReady() =====");
                Authentication.simValidationOnSIMReady();
            }

            return 1;
        }
    }

    @Override
    public boolean isSIMServiceAllocated(int simService)
    {
        return true;
    }

    @Override
    public boolean isSIMServiceActivated(int simService)
    {
        return true;
    }

    @Override
    public boolean isCSPServiceEnabled(int cspService)
    {
        return true;
    }

    @Override
    public boolean isFDNActive()
    {
        return false;
    }

    @Override
    public void setFDNActive(boolean active, String pin2, Event evt)
    {
        if (evt!= null) {
            evt.sendToTarget();
        }
    }

    @Override
    public boolean isPINEnabled()
    {
        // This value is stored in a persistent setting.
        return isPINLockEnabled();
    }

    @Override
    public void unlockPIN2(String pin2, Event e)
    {
        if (e != null) {
            e.sendToTarget();
        }
    }

    @Override
    public void unlock(String pin, Event evt)
    {
        PhoneException exception = null;
        // The lockout states are tested before the PIN is compared, so in those states a PIN is
        // never checked and the failed-attempt counter does not change.
        int simStatus = getSIMStatus();
        if (simStatus == GSMSecurity.Status.LOCKED_OUT) {
            exception = new PhoneException(PhoneException.SIM_LOCKED_OUT);
        } else if (simStatus == GSMSecurity.Status.PUK_REQUIRED) {
            exception = new PhoneException(PhoneException.SIM_PUK_REQUIRED);
        } else if (!setPINChallenge(pin)) {
            exception = new PhoneException(PhoneException.INCORRECT_PASSWORD);
        } else {
            // From now on getSIMStatus reports the unlocked status, unless a lockout flag is set,
            // since those are checked first.
            mUnlocked = true;
        }

        // Simulate some transaction time
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // It's OK to continue even through the thread was interrupted
        }

        // Unlike most methods here, the argument becomes the bare exception, or null on success,
        // rather than an AsyncResult. The event is delivered through its listener, so evt and its
        // listener must not be null.
        evt.argument = exception;
        Listener l = evt.getListener();
        l.sendEvent(evt);
    }

    @Override
    public void unlockPUK(String puk, String newPin, Event evt)
    {
        // Simulate some transaction time
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // It's OK to continue even through the thread was interrupted
        }

        // The PUK and the new PIN are ignored; after the delay the event is returned unchanged.
        // The listener must be non-null.
        Listener l = evt.getListener();
        l.sendEvent(evt);
    }

    @Override
    public void unlockPUK(String puk, String newPin)
    throws PhoneException
    {
        changePIN(puk, newPin); // treat the PUK as the OldPIN for the Bogus implementation.
    }

    @Override
    public void unlockPUK2(String puk2, String newPin2, Event e)
    {
        // Simulate some transaction time
        try {
            Thread.sleep(2000);
        } catch (InterruptedException exx) {
            // It's OK to continue even through the thread was interrupted
        }

        // Both codes are ignored; after the delay the event goes back to its listener unchanged.
        Listener l = e.getListener();
        l.sendEvent(e);
    }

    @Override
    public void unlockPUK2(String puk2, String newPin2)
    throws PhoneException
    {
    }

    @Override
    public void changePIN(String oldPin, String newPin, Event evt)
    {
        // Any Throwable from the blocking changePIN, including runtime exceptions, is captured. It
        // is stored in an AsyncResult, with null meaning success.
        Throwable exception = null;
        try {
            changePIN(oldPin, newPin);
        } catch (Throwable pe) {
            exception = pe;
        }
        if (evt!= null) {
            AsyncResult ar = new AsyncResult(evt.argument, null, exception);
            evt.argument = ar;
        }
    }

    @Override
    public void changePIN2(String oldPin2, String newPin2, Event e)
    {
        // Stubbed out for now
        Throwable exception = null;
        try {
            // The two-argument changePIN2 does nothing, so the captured exception is always null.
            changePIN2(oldPin2, newPin2);
        } catch (Throwable pe) {
            exception = pe;
        }
        if (e!= null) {
            AsyncResult ar = new AsyncResult(e.argument, null, exception);
            e.argument = ar;
        }
    }

    @Override
    /**
     * Change the PIN1. If the PIN is blocked, the PUK is checked instead and the PIN is changed.
     *
     * @param oldPin the old PIN or PUK.
     * @param newPin the new PIN.
     */
    public void changePIN(String oldPin, String newPin)
    throws PhoneException
    {
        // Make the caller wait for the transaction completion for
        // some time (to simulate real radio/lower layer environment)
        try {
            // The delay comes before any check, so failures also take two seconds.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // It's OK to continue even through the thread was interrupted
        }

        int simStatus = getSIMStatus();
        if (simStatus == GSMSecurity.Status.LOCKED_OUT) {
            throw new PhoneException(PhoneException.SIM_LOCKED_OUT);
        }

        if (simStatus == GSMSecurity.Status.PUK_REQUIRED) {
            // If PIN is blocked, oldPin is the PUK.
            if (!setPUKChallenge(oldPin)) {
                // Status is queried again because this failed attempt may just have set the PUK
                // lockout flag, which turns the error into SIM_LOCKED_OUT.
                if (getSIMStatus() == GSMSecurity.Status.LOCKED_OUT) {
                    throw new PhoneException(PhoneException.SIM_LOCKED_OUT);
                } else {
                    throw new PhoneException(PhoneException.SIM_PUK_REQUIRED);
                }
            }
            // If SIM is unlocked with correct PUK, mUnlocked is set.
            mUnlocked = true;
        } else {
            // Outside the PUK state, a wrong oldPin counts as a failed PIN attempt. After a
            // correct PIN resets the counter to 0, the third wrong one stores 3 and sets the PIN
            // lockout flag.
            if (!setPINChallenge(oldPin)) {
                throw new PhoneException(PhoneException.INCORRECT_PASSWORD);
            }
        }

        // Reached only after a successful PIN or PUK check. The new PIN is persisted as given,
        // without checks on its length or format.
        setPINCode(newPin);
    }

    @Override
    public void changePIN2(String oldPin2, String newPin2)
    throws PhoneException
    {
        // Stubbed out for now
    }

    // Local utility method, not to be confused with setEnablePINLock()
    private void setLock(boolean enable, String pin)
    throws PhoneException
    {
        // The status gate runs first, so in either lockout state the PIN is not compared and no
        // attempt is counted.
        int simStatus = getSIMStatus();
        if (simStatus == GSMSecurity.Status.LOCKED_OUT) {
            throw new PhoneException(PhoneException.SIM_LOCKED_OUT);
        }
        if (simStatus == GSMSecurity.Status.PUK_REQUIRED) {
            throw new PhoneException(PhoneException.SIM_PUK_REQUIRED);
        }
        else {
            if (!setPINChallenge(pin)) {
                throw new PhoneException(PhoneException.INCORRECT_PASSWORD);
            }
        }
        // The persisted flag is read back by isPINLockEnabled and isPINEnabled.
        setEnablePINLock(enable);
    }

    /**
     * On failure the AsyncResult holding the exception is attached and the event is sent. evt
     * must not be null.
     */
    @Override
    public void enableLock(boolean enable, String pin, Event evt)
    {
        // On success the result event is sent directly.
        try {
            // Both outcomes wrap the event's previous argument in an AsyncResult. Only a
            // PhoneException is caught; any other exception from setLock propagates without the
            // event being sent.
            setLock(enable, pin);
            evt.argument = new AsyncResult(evt.argument, null, null);
            evt.sendToTarget();
        } catch (PhoneException pe) {
            evt.argument = new AsyncResult(evt.argument, null, pe);
            evt.sendToTarget();
        }
    }

    @Override
    public void disableNetPersonalization(String code, Event e)
    {
        // Simulate some transaction time.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            // It's OK to continue even through the thread was interrupted
        }

        // The code is ignored and the event goes back unchanged after the delay; the listener must
        // be non-null.
        Listener l = e.getListener();
        l.sendEvent(e);
    }

    @Override
    public void registerForSystemATonChannelAvailable(Listener listener, int cookie)
    {
        // Not implemented in this stub.
    }

    @Override
    public void unregisterForSystemATonChannelAvailable(Listener listener)
    {
    }

    @Override
    public void registerForSystemATonChannelClose(Listener listener, int cookie)
    {
        // Not implemented in this stub .
    }

    @Override
    public void unregisterForSystemATonChannelClose(Listener listener)
    {
        // Not implemented in this stub
    }

    @Override
    public ATCommandDriver getSystemATCommandDriver() {
        // Callers receive null, because there is no AT command channel here.
        return null;
    }

    @Override
    public String getSerialIFBaudRate()
    {
        return "460800";
    }

    @Override
    public ComponentVersion getRadioComponentVersion()
    {
        return null;    // Not really supported on this guy.
    }

    @Override
    public void voiceStatusChanged(boolean ringing, boolean offhook)
    {
        // This is the only place that sets the ringing and off-hook flags, which
        // isOffHookOrRinging and isOffHook report.
        mRinging = ringing;
        mOffHook = offhook;
    }

    @Override
    public void MTCallSetupStatusChanged(boolean callSetup)
    {
        mInMTCallSetup = callSetup;
    }


    /**
     * Null until setStandbyTextLine is first called; it holds whatever text was last stored.
     */
    private String mStandbyTextLine;

    @Override
    public void setStandbyTextLine(String text)
    {
        mStandbyTextLine = text;
    }

    @Override
    public String getStandbyTextLine()
    {
        return mStandbyTextLine;
    }

    @Override
    public void onSIMRemoved()
    {
        // currently does nothing on the emulation.
    }

    /*
         ----------------------------------------------------------------------
         * Below this line are non-public utility methods
         ----------------------------------------------------------------------
     */

    private static final String SETTING_PIN_CODE             = "PINCODE";             // String (current PIN code value, default is "1111")
    /**
     * These keys name values persisted through Settings, so the simulated SIM security state is
     * kept across restarts. mUnlocked and mSIMValidated are the exception, as they live only in
     * memory.
     */
    private static final String SETTING_PIN_LOCK_ENABLED     = "PINLOCKON";            // int (0 == false, 1 == true)
    static final String SETTING_PIN_UNLOCKED        = "PINUNLOCKED";         // int (0 == false, 1 == true)
    private static final String SETTING_PIN_LOCKED_OUT       = "PINLOCKOUT";         // int (0 == false, 1 == true)
    private static final String SETTING_PUK_LOCKED_OUT       = "PUKLOCKOUT";        // int (0 == false, 1 == true)
    private static final String SETTING_PIN_UNLOCK_ATTEMPTS  = "PINATTMPTS";       // int (counter)
    private static final String SETTING_PUK_UNLOCK_ATTEMPTS  = "PUKATTMPTS";      // int (counter)

    /**
     * Each counter is compared with >= after it is incremented. From a counter reset to 0, three
     * wrong PINs set the PIN lockout and two wrong PUKs set the PUK lockout.
     */
    private static final int PIN_MAX_ATTEMPTS = 3;
    private static final int PUK_MAX_ATTEMPTS = 2;
    private static final String DEFAULT_PIN_CODE          = "1111";
    /**
     * The PUK is never stored, so setPUKChallenge always compares against this constant.
     */
    private static final String DEFAULT_PUK_CODE          = "11111111";

    private static String getPINCode()
    {
        // A missing setting falls back to DEFAULT_PIN_CODE, so a fresh install accepts that
        // default PIN.
        String lock = Settings.getStringValue(SETTING_PIN_CODE);
        return  (lock != null) ? lock : DEFAULT_PIN_CODE;
    }

    private static void setPINCode(String pin)
    {
        Settings.setStringValue(SETTING_PIN_CODE, pin);
    }

    private static void setEnablePINLock(boolean on)
    {
        Settings.setIntValue(SETTING_PIN_LOCK_ENABLED, on ? 1 : 0);
    }

    private static void setPINLockedOut(boolean on)
    {
        Settings.setIntValue(SETTING_PIN_LOCKED_OUT, on ? 1 : 0);
    }

    private static void setPUKLockedOut(boolean on)
    {
        Settings.setIntValue(SETTING_PUK_LOCKED_OUT, on ? 1 : 0);
    }

    private static void setPINAttempts(int impCount)
    {
        Settings.setIntValue(SETTING_PIN_UNLOCK_ATTEMPTS, impCount);
    }

    private static void setPUKAttempts(int impCount)
    {
        Settings.setIntValue(SETTING_PUK_UNLOCK_ATTEMPTS, impCount);
    }

    private static boolean isPINLockEnabled()
    {
        // If property hasn't been set yet, then -1 will be returned,
        // and false will be returned from this method (counts the same as "off").
        return (1 == Settings.getIntValue(SETTING_PIN_LOCK_ENABLED, -1));
    }

    private static boolean isPINLockedOut()
    {
        // If property hasn't been set yet, then -1 will be returned,
        // and false will be returned from this method (counts the same as "off").
        return (1 == Settings.getIntValue(SETTING_PIN_LOCKED_OUT, -1));
    }

    private static boolean isPUKLockedOut()
    {
        // If property hasn't been set yet, then -1 will be returned,
        // and false will be returned from this method.
        return (1 == Settings.getIntValue(SETTING_PUK_LOCKED_OUT, -1));
    }

    /**
     * Returns true on a match. The pin must be non-null, since equals is called on it. A match
     * clears the PIN lockout flag and resets the PIN counter, but leaves the PUK state alone.
     */
    private static boolean setPINChallenge(String pin)
    {
        if (pin.equals(getPINCode())) {
            setPINLockedOut((false));
            setPINAttempts(0);
        } else {
            // An unset counter reads as -1, so the stored count after increment starts from that
            // value.
            int impCount = Settings.getIntValue(SETTING_PIN_UNLOCK_ATTEMPTS, -1);
            setPINAttempts(++impCount);
            if (impCount >= PIN_MAX_ATTEMPTS) {
                setPINLockedOut(true);
            }
            return false;
        }
        return true;
    }

    /**
     * A correct PUK clears the PIN lockout flag and both counters. The PUK lockout flag is left as
     * it is, and this class only ever sets it to true, so it persists once set.
     */
    private static boolean setPUKChallenge(String puk)
    {
        if (puk.equals(DEFAULT_PUK_CODE)) {
            setPINLockedOut(false);
            setPINAttempts(0);
            setPUKAttempts(0);
        } else {
            // Mirrors setPINChallenge, but the counter compared with PUK_MAX_ATTEMPTS is the PUK
            // counter.
            int impCount = Settings.getIntValue(SETTING_PUK_UNLOCK_ATTEMPTS, -1);
            setPUKAttempts(++impCount);
            if (impCount >= PUK_MAX_ATTEMPTS) {
                setPUKLockedOut(true);
            }
            return false;
        }
        return true;
    }

    /**
     * This helper and the two SIM capability checks below always return true, so the first four
     * branches of getSIMStatus are never taken.
     */
    private static boolean isSIMPresent()
    {
        return true;
    }

    /**
     * Starts false and is set once by getSIMStatus, so SIM validation is triggered at most once
     * per instance.
     */
    private boolean mSIMValidated;

    private static boolean ishiptopEnabledSIM()
    {
        return (true);
    }

    private static boolean isGPRSEnabledSIM()
    {
        return (true);
    }

    /**
     * Set only by a successful unlock or a correct PUK in changePIN. It is not persisted, so after
     * a restart with the PIN lock enabled, getSIMStatus again reports the locked status.
     */
    private boolean mUnlocked;

    @Override
    public void updateRadioOnOff()
    {
    };

    @Override
    public void simulateDataRoaming(boolean roaming)
    {
        // Not implemented.
    };

    @Override
    public boolean isRoaming()
    {
        return false;
    }

    @Override
    public int getRadioStatus()
    {
        return RADIO_STATUS_ON;    // always on
    }

    @Override
    public int getDataStatus()
    {
        return 0;    // inactive
    }

    @Override
    public void setVolumesForRoute(int routingId, int inputVol, int outputVol,
            int sideToneVol, int backVol)
    {
    };

    @Override
    public void printVolumesForRoute(int routingId)
    {
    };

    @Override
    public void clearVolumesForRoute(int routingId)
    {
    };

    /**
     * A fixed 0 is returned, because no network time is received here.
     */
    @Override
    public int getNITZTimeGMT()
    {
        return 0;
    }

    @Override
    public void debugWipeLastFPLMNPromptTime()
    {
        // This is a No-OP in this version.
    };

    @Override
    public void debugShowLastFPLMNPromptTime()
    {
        // This is a No-OP in this version.
    };

    @Override
    public void dataRoamingChanged()
    {
        // This is a No-OP in this stub implementation.
    };

    @Override
    public void apnChanged()
    {
        // This is a No-OP in this stub implementation.
    };

    @Override
    public void debugPostUnsolicitedResponse(String text)
    {
    };

    public void dumpStates ()
    {

    };

    /**
     * A fixed true is returned; the debug getters below likewise return fixed placeholder text.
     */
    @Override
    public boolean isOTAAllowed() {
        return true;
    }

    @Override
    public String debugGetRegStatus()
    {
        return "(n/a)";
    }

    @Override
    public String debugGetGprsStatus()
    {
        return "(n/a)";
    }

    @Override
    public String debugGetSignalStrength()
    {
        return "(n/a)";
    }

    @Override
    public String debugGetBitErrorRate()
    {
        return "(n/a)";
    }


}
