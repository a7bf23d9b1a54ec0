/*
 * Declares the radio operations that concrete drivers build on one shared ATDriver: identity
 * queries, call control, registration, locks and PINs, supplementary services, SIM access, SMS and
 * audio. Synchronous methods return a value or throw ATDriverError. Methods that take an Event
 * report their outcome through it instead of returning one; when AsyncSender runs a queued
 * command, it replaces the event argument with an ATDriverAsyncResult that keeps the original
 * argument. The final methods at the end delegate to mDriver, and sendRawATCommand locks the same
 * monitor AsyncSender holds while draining its queue.
 */
package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;

/**
 * This class contains the public API for using the ATDriver.
 *
 */

public abstract class ATCommandDriver
{
    // The ATDriver instance
    final ATDriver mDriver;

    /**
     * Package-private, so only classes in danger.system.phone can subclass; mDriver is final, so
     * each instance stays bound to one driver.
     */
    ATCommandDriver(ATDriver driver) {
        mDriver = driver;
    }

    /**
     * Package-private abstract members like this one are reachable only inside
     * danger.system.phone; the public abstract members are the part other packages can call.
     */
    abstract void basicModemInitialization() throws ATDriverError;
    /**
     * The identity queries return the radio's reply as a String, and any failure arrives as an
     * ATDriverError carrying its mCode.
     */
    abstract String getIMEI() throws ATDriverError;
    abstract void selectHexCharacterSet() throws ATDriverError;
    abstract String getIMSI() throws ATDriverError;
    abstract String getManufactureDate() throws ATDriverError;
    abstract String getHardwareVersion() throws ATDriverError;
    abstract String getRadioVersion() throws ATDriverError;

    //###
    //### CALL CONTROL COMMAND SET
    //###

    public abstract void dialAsync(String number, Event e);
    public abstract int getHangupCause() throws ATDriverError;
    public abstract void answerCall() throws ATDriverError;
    /**
     * Where a thread cannot make synchronous calls (ATDriverError.ERROR_INVALID_THREAD), use the
     * Async twin, which reports through its Event instead of throwing.
     */
    public abstract void hangupAll() throws ATDriverError;
    public abstract void hangupAllAsync(Event e);

    //###
    //### NETWORK SERVICE HANDLING COMMAND SET: CREG
    //###

    abstract void setVerboseCREGReporting(boolean verbose) throws ATDriverError;
    abstract String getGSMRegistrationStatus() throws ATDriverError;

    //###
    //### NETWORK SERVICE HANDLING COMMAND SET: Operator selection
    //###

    abstract void selectOperatorAutomatic() throws ATDriverError;
    abstract void selectOperatorManual(String operatorNumericId) throws ATDriverError;
    /**
     * Returns nothing, so the Event is the only way to learn whether manual selection succeeded.
     */
    abstract void selectOperatorManualAsync(String operatorNumericId, Event e);
    abstract void deregisterFromNetwork() throws ATDriverError;
    abstract String getListOfOperators() throws ATDriverError;
    abstract int getOperatorSelectionMode() throws ATDriverError;
    abstract String[] getCurrentOperatorInfo() throws ATDriverError;

    //###
    //### GSM EXTENSIONS COMMAND SET: PIN, locks and facilities
    //###

    abstract void unlockPIN2(String key2Code) throws ATDriverError;
    abstract void enableLockAsync(boolean enable, String key, Event e);
    abstract void enableFDNLockAsync(boolean enable, String key2Code, Event e);
    abstract void disableNetPersonalizationAsync(String key, Event e);
    abstract boolean queryLockStatus() throws ATDriverError;
    /**
     * Takes a facility name and serviceClass chosen by the caller; the narrower enableLockAsync
     * and enableFDNLockAsync above are package-private.
     */
    public abstract void enableFacilityLockAsync(boolean enable, String facility, String password, int serviceClass, Event e);
    public abstract void interrogateFacilityAsync(String facility, int serviceClass, Event e);
    public abstract void changeFacilityPasswordAsync(String facility, String oldPassword, String newPassword, String newPasswordAgain, Event e);

    /**
     * PIN and PIN2 changes each come as a blocking form that throws ATDriverError and an Async
     * form that reports through its Event.
     */
    abstract void changePIN(String oldPIN, String newPIN) throws ATDriverError;
    abstract void changePINAsync(String oldPIN, String newPIN, Event e);
    abstract void changePIN2(String oldPIN2, String newPIN2) throws ATDriverError;
    abstract void changePIN2Async(String oldPIN2, String newPIN2, Event e);


    // CLIP
    public abstract void enableCLIP(boolean enable) throws ATDriverError;
    public abstract void enableCLIPAsync(boolean enable, Event e);
    public abstract void getCLIPAsync(Event e);
    // CLIR
    public abstract void enableCLIRAsync(boolean b, Event e);
    public abstract void getCLIRAsync(Event e);


    // return an array of 3 elements
    // 0: an Integer containing the CallForwardStatus.getStatus() bits 
    // 1: an Integer containing the CallForwardStatus.getTimeSeconds()
    // 2: a String containing the call forwarding number saved on the SIM
    public abstract Object[] getCallForwardingNumber(int serviceClass) throws ATDriverError;

    /**
     * Unlike callForwardingControlAsync below, this blocking form takes only a reason, a number
     * and an on/off flag, with no service class or timer.
     */
    public abstract void setCallForwardingNumber(int reason, String numberString, boolean enable)
	throws ATDriverError;

    /**
     * Every parameter, including serviceClase and timeSeconds, comes from the caller; the outcome
     * arrives only through e.
     */
    public abstract void callForwardingControlAsync(int code, int reason, String numberString,
						    int serviceClase, int timeSeconds, Event e);


    // Callwaiting
    public abstract void enableCallWaitingEvents() throws ATDriverError;
    public abstract void enableCallWaitingAsync(boolean enable, int mask, Event e);
    /**
     * Has no Async suffix but takes an Event and returns nothing, so the waiting status arrives
     * only through e.
     */
    public abstract void getCallWaiting(Event e);


    // HOLD, Calltransfer
    public abstract void hangupLine(int line) throws ATDriverError;
    public abstract void hangupLineAsync(int line, Event e);
    public abstract void hangupActivePickupHeld() throws ATDriverError;
    public abstract void refuseIncomingCall() throws ATDriverError;
    public abstract void holdActivePickupHeld() throws ATDriverError;
    public abstract void holdActivePickupHeldAsync(Event e);
    public abstract void holdAllExceptLineAsync(int line, Event e);
    public abstract void addHeldToConferenceAsync(Event e);
    public abstract void explicitCallTransferAsync(Event e);
    public abstract void hangupCallsOnHold() throws ATDriverError;
    public abstract void hangupCallsOnHoldAsync(Event e);


    // USSD
    public abstract void enableUSSDNotifications() throws ATDriverError;
    /**
     * The only method here that returns an ATCancelable, so callers can poll getState or cancel;
     * msgIn receives the outcome. An AsyncRecord cancelled while still queued is dropped by
     * AsyncSender and its event is never sent.
     */
    public abstract ATCancelable sendUSSDAsync(String msgOut, Event msgIn);


    // SS Events
    public abstract void enableSSNotifications() throws ATDriverError;


    public abstract String[] getCallList() throws ATDriverError;


    //###
    //### SIM COMMAND SET
    //###

    abstract void enterSleepMode() throws ATDriverError;
    abstract void unlockPINAsync(String pin, Event event);
    abstract void unlockPUK(String puk, String newPIN) throws ATDriverError;
    abstract void unlockPUKAsync(String puk, String newPIN, Event event);
    abstract int querySIMStatus() throws ATDriverError;
    abstract void enableUnsolicitedSIMInsertedInd() throws ATDriverError;
    abstract String getSignalQuality() throws ATDriverError;

    /**
     * Of the two overloads, this one passes a fifth int p3 and the next sends a byte[] as data;
     * both return the reply as a String.
     */
    public abstract String sendCRSMCommand(int command, int fileId, int p1, int p2, int p3) throws ATDriverError;
    public abstract String sendCRSMCommand(int command, int fileId, int p1, int p2, byte[] data) throws ATDriverError;

    abstract void disableRinger() throws ATDriverError;

    abstract void setMicrophoneMute(boolean muted) throws ATDriverError;
    public abstract void getACMAsync(Event e);
    public abstract void getAMMAsync(Event e);
    public abstract void clearACMAsync(String acmPasswd, Event e);
    public abstract void setAMMAsync(int maxAMM, String ammPasswd, Event e);
    abstract void enableVerboseCMEErrorReporting() throws ATDriverError;
    abstract void enableUnsolicitedCGREGReporting() throws ATDriverError;
    abstract String getGPRSRegistrationStatus() throws ATDriverError;

    abstract void enableUnsolicitedCGEVReporting() throws ATDriverError;

    // DTMF Sending
    public abstract void sendDTMFAsync(char key, Event evt);

    public abstract String getAvailableMessageServices() throws ATDriverError; 
    public abstract String selectMessageService(int service) throws ATDriverError;

    /**
     * Returns true only if the SIM is in "READY" state.
     */
    abstract boolean isSIMReadyForIO();

    // SMS Support
    public abstract String getAvailableMessageStorage() throws ATDriverError;
    /**
     * Storage names are taken in the order read, write, receive, and the reply comes back as a
     * String.
     */
    public abstract String setPreferredMessageStorage(String readMemory, String writeMemory, String receiveMemory) throws ATDriverError;
    public abstract void setMessageFormat() throws ATDriverError;
    public abstract void setNewMessageIndication(int mode, int mt, int bm, int ds, int bfr) throws ATDriverError;
    public abstract void deleteMessageInSlot(int messageSlot) throws ATDriverError;
    public abstract String[] listUnreadSmsMessages() throws ATDriverError;
    public abstract String[] readMessageInSlot(int messageSlot) throws ATDriverError;
    /**
     * PDU payloads are passed as hex strings; storePDUMessage also takes a messageState for the
     * stored copy.
     */
    public abstract String sendPDUMessage(String hexString) throws ATDriverError;
    public abstract String storePDUMessage(String hexString, int messageState) throws ATDriverError;

    /**
     * This must be called before using any of the audio related methods below.
     */
    abstract void initAudioSettings() throws ATDriverError;

    /**
     * Directs audio from the baseband to the indicated speaker.
     */
    abstract void selectSpeaker(int speaker) throws ATDriverError;

    /**
     * Sets the gain of the indicated sidetone.
     */
    abstract void setSidetoneVolume(int volume, int speaker);

    public abstract void playCallWaitingToneAsync(int speaker, Event e);
    public abstract void enableCPINotifications() throws ATDriverError;
    abstract void enableUnsolicitedTimeZoneValue() throws ATDriverError;
    abstract void enableUnsolicitedLUPRejectReporting() throws ATDriverError;

    /**
     * PUK2 unlocking mirrors unlockPUK and unlockPUKAsync: a blocking form and one that reports
     * through its Event.
     */
    abstract void unlockPUK2(String puk2, String newPIN2) throws ATDriverError;
    abstract void unlockPUK2Async(String puk2, String newPIN2, Event event);

    abstract String getIMEISV() throws ATDriverError;
    abstract void setIMEISV(String imeisv) throws ATDriverError;

    abstract int getSupportedRadioBands() throws ATDriverError;

    public abstract void refreshFDNList() throws ATDriverError;

    abstract String getLUPRejectCause() throws ATDriverError;
    public abstract void disableAutoRetransmit() throws ATDriverError;
    public abstract void pauseSMSReception(boolean pause) throws ATDriverError;
    abstract void enableUnsolicitedSQReporting() throws ATDriverError;

    /**
     * Unlike getRadioVersion, this takes no arguments and declares no ATDriverError.
     */
    abstract String getSavedRadioVersion(); 
    abstract ComponentVersion getRadioComponentVersion() throws ATDriverError;
    abstract boolean checkConfigIMEISV(String rfBand) throws ATDriverError;

    /**
     * Like setSidetoneVolume, declares no ATDriverError, so callers get no failure signal through
     * exceptions.
     */
    abstract void setSpeakerVolume(int volume, int device);

    abstract boolean doesRadioSupportFeature(int capability);

    /**
     * Converts a CME ERROR response into an GPRS "cause code".
     */
    abstract int cmeErrorToGprsCause(String errorString);

    /**
     * Takes three byte tables for one speaker; each getter below returns a byte[] for a given
     * speaker.
     */
    abstract void initVolumesForSpeaker(int speaker, byte[] gsmVolumes, byte[] wcdmaDLGains, byte[] gsmSidetoneGains);
    abstract byte[] getDLGainsForSpeaker(int speaker);
    abstract byte[] getVolumesForSpeaker(int speaker);
    abstract byte[] getSidetonesForSpeaker(int speaker);

    abstract String getSerialIFBaudRate() throws ATDriverError;

    /**
     * Sends an arbitrary AT command. use this only with extreme caution!
     *
     * AT commands are synchronous.
     */
    public final void sendRawATCommand(String command) throws ATDriverError {
        // N.B. Acquire the ATDriver lock
        synchronized (mDriver) {
            // Runs first so the longer timeout covers the command sent next; both calls sit inside
            // the mDriver lock, so no queued command can be sent between them.
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommand(command);
        }
    }

    /**
     * Reads mDriver.mState directly without taking the mDriver lock, so the value can change as
     * soon as it is returned.
     */
    public final int getATChannelState() {
        return mDriver.mState;
    }

    public final boolean isChannelAvailable() {
        return mDriver.isChannelAvailable();
    }

    /**
     * Returns true if the radio is functioning.
     */
    public final boolean isRadioFunctioning() {
        return mDriver.isRadioFunctioning();
    }

    /**
     * Return the underlying ATDriver being used by this class.
     */
    public final ATDriver getATDriver() {
        // Hands out the shared driver; sendRawATCommand shows the locking needed to keep commands
        // from interleaving with AsyncSender, which synchronizes on this same object.
        return mDriver;
    }

    /**
     * Communicates to the AT Driver that the initialization sequence was completed sucessfully.
     */
    public final void initSequenceComplete() {
        mDriver.initSequenceComplete();
    }
}
