package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;

import java.util.List;

/**
  * Interface to the phone subsytem.
  *
  * @see NotificationManager
  *
  */

public interface Phone {
    // Audio route constants
    public static final int SPEAKER_SPEAKERPHONE = 2;
    /**
     * HEADSET_CELLULAR has the same value as SPEAKER_SPEAKERPHONE, so a route int cannot tell the
     * two apart unless the caller knows which constant family it came from.
     */
    public static final int HEADSET_CELLULAR = 2;
    public static final int HEADSET_STEREO_CELLULAR = 3;

    // REG_STATUS: These should be in sync with the AT_CREG_Status values
    //             in SystemPhone.java
    //
    public static final int REG_STATUS_RADIO_OFF = -1;
    /**
     * Registration status values run from -1 to 9 and are compared directly against modem status
     * codes, so renumbering any of them breaks that mapping.
     */
    public static final int REG_STATUS_UNREGISTERED = 0;
    /**
     * isRegisteredToNetwork treats this value and REG_STATUS_REGISTERED_ROAM as registered.
     */
    public static final int REG_STATUS_REGISTERED_HOME = 1;
    public static final int REG_STATUS_SEARCHING = 2;
    public static final int REG_STATUS_DENIED = 3;
    public static final int REG_STATUS_UNKNOWN = 4;
    public static final int REG_STATUS_REGISTERED_ROAM = 5;
    public static final int REG_STATUS_LIMITED_SERVICE = 6;
    public static final int REG_STATUS_GSMCALL_ACTIVE = 7;
    public static final int REG_STATUS_NO_CELL_AVAILABLE = 8;
    /**
     * This value shares the same range as the real statuses, so code that switches on registration
     * status must handle 9 as well.
     */
    public static final int REG_STATUS_NEXT_ATTEMPT_TO_UPDATE_MS = 9;

    /* RADIO_STATUS: These should be in sync with the AT_GSM_Status values
       in SystemPhone.java */

    public static final int RADIO_STATUS_OFF = 0;
    /**
     * Radio status values are kept in step with the modem GSM status codes and must not be
     * renumbered on their own.
     */
    public static final int RADIO_STATUS_ON = 1;
    public static final int RADIO_STATUS_NOT_PRESENT = 2;

    /**
     * Data status is a single enumerated value, not a bit mask; 0 means data is enabled.
     */
    public static final int DATA_STATUS_ENABLED = 0;
    public static final int DATA_STATUS_OFF_FOR_ROAM = 1;
    public static final int DATA_STATUS_INVALID_APN = 2;
    public static final int DATA_STATUS_DISABLED = 3;

    // Radio band options
    public static final int RADIO_BAND_850 = 0x0001;
    /**
     * Band options are single bits so that getRadioBandSupport can return several of them OR-ed
     * together, for example 0x0001 | 0x0008 = 0x0009 for 850 and 1900.
     */
    public static final int RADIO_BAND_900_GSM_EGSM = 0x0002;
    public static final int RADIO_BAND_1800 = 0x0004;
    public static final int RADIO_BAND_1900 = 0x0008;

    /**
     * -1 lies outside every real command set value, so it stands for "not yet known".
     */
    public static final int AT_COMMAND_SET_UNKNOWN = -1;

    public static final int AT_COMMAND_SET_TI = 1;



    /**
      * Call in case preference settings changed
      *
      */

    public void prefsChanged();



    /**
      * Register unsolicited response.  The input is to allow the
      * registration to be ignored if unsupported.
      *
      */

    public void registerForUnsolicited(String unsolicitedResponse,
                                       Listener listener,
                                       int what);

    /**
      * Unregister from unsolicited response.
      *
      */

    public void unregisterForUnsolicited(Listener listener);

    /**
      * Registers to get notified when SIM says its ready.
      *
      */

    public void registerForSIMReady(Listener listener, int what);

    /**
      * Unregisters from SIM ready notification.
      *
      */

    public void unregisterForSIMReady(Listener listener);

    /**
      * Is SIM ready?
      *
      */

    public boolean isSIMReady();

    /**
      * Registers to get notified when network state changes, e.g. registering
      * with home, searching, denied etc.
      *
      */

    public void registerForNetworkRegistrationChanged(Listener listener,
                                                      int what);

    /**
      * Unregisters from network state change notification
      *
      */

    public void unregisterForNetworkRegistrationChanged(Listener listener);

    /**
      * Is there already an active call or one is being set up?
      *
      * @see PhoneErrors
      *
      */

    public boolean isOffHookOrRinging();

    /**
      * Is there a ringing call
      *
      */

    public boolean isOffHookOrRingingOrMTSetup();

    /**
      * Is there a call in progress ignoring ringing calls
      *
      */

    public boolean isOffHook();

    /**
      * Is there a voice mail call active?
      *
      */

    public boolean isVMCallActive();

    /**
      * Set the voice mailbox phone number once a VM call has been started
      *
      */

    public void setVMCallActive(boolean active);

    /**
      * Get [name][number] array from the sim
      *
      */

    public List<String[]> getPhoneBookData();

    /**
      * Get the radio version string
      *
      */

    public String getRadioVersion();

    /**
      * Does the the radio support feature?
      *
      */

    public boolean doesRadioSupportFeature(int feature);

    /**
      * What command set is the modem? TI? Enforta? You shouldn't care, use radio features API.
      *
      *  Developers only, causes a user visible behavior.
      *  @deprecated
      */

    @Deprecated
    public int getATCommandSet();

    /**
      * Band support of radio.
      *
      * @see RADIO_BAND_
      */

    public int getRadioBandSupport();

    /**
      * Initialize PDP Context if required.
      *
      */

    public void handlePDPContextActivationError(int errorCode);

    /**
      * Set speaker volume to SPEAKER_EARPIECE, SPEAKER_HEADSET, SPEAKER_SPEAKERPHONE.
      *
      */

    public void setSpeakerVolume(int speakerMode, int level);

    /**
      * Set the volume for the BT speaker
      *
      */

    public void setBTSpeakerVolume(int level);

    /**
      * Get Speaker Volume for key
      *
      */

    public int getSpeakerVolume(int speakerMode);

    /**
      * Get Active Speaker Mode
      *
      */

    public int getActiveSpeaker();

    /**
      * Set Active Speaker
      *
      */

    public void setActiveSpeaker(int speakerMode);

    /**
      * Turn off microphone.
      *
      */

    public void muteMicrophone();

    /**
      * Turn on microphone.
      *
      */

    public void unmuteMicrophone();

    /**
      * Enable/Disable Sidetone
      *
      */

    public void enableSidetone(boolean enable);

    /**
      * Return current carrier. Example "AT&T", "T-Mobile", "vodafone" in Japan.
      *
      */

    public String getOperatorAlpha();

    /**
      * Return the current carrier. Example "AT&T", T-Mobile", "vodafone" in Japan.
      * Preferable but not guaranteed that this will be different
      * from a US analog carrier, since a US carrier may have a long name but
      * a short name like "AT&T" or a Vodafone AT&T network on a T-Mobile SIM.
      *
      */

    public String getOperatorAlphaShort();

    /**
      * Return the current operator as a numeric.
      *
      */

    public String getOperatorNumeric();

    /**
      * Is operator selection mode automatic?
      *
      */

    public boolean isOperatorSelectAutomatic();

    /**
      * To set operator select mode to automatic.  This API is synchronous.
      *
      */

    public void selectOperatorAutomatic() throws PhoneException;

    /**
      * To select an operator manually.  This is currently synchronous.
      *
      * @see PhoneException
      *
      */

    public void selectOperatorManual(String operator) throws PhoneException;

    /**
      * Select a forbidden operator
      *
      */

    public void selectForbiddenOperator(String operator, Event e);

    /**
      * Get the list of operators visible in the neighborhood
      *
      */

    public GSMOperatorRecord[] scanForOperators() throws PhoneException;

    /**
      * Get the SIM's IMEI number.
      *
      */

    public String getIMEI();

    /**
      * Get the SIM's IMEI SV number.
      *
      */

    public String getIMEISV();

    /**
      * Get the SIM's IMSI number.
      *
      */

    public String getIMSI();

    /**
      * Get the SIM's Manufacture date.
      *
      */

    public String getManufactureDate();

    /**
      * Get the SIM's Hardware Version.
      *
      */

    public String getHardwareVersion();

    /**
      * Get the SIM's ICCID number.
      *
      */

    public String getICCID();

    /**
      * Get the SIM's GID1 number.
      *
      */

    public String getGID1();

    /**
      * Get the SIM's GID2 number.
      *
      */

    public String getGID2();

    /**
      * Get the SIM's Phone number or null. This may ot be what appears in the Advanced Phone app.
      *
      */

    public String getPrimaryPhoneNumber();

    /**
      * Set the SIM's phone number. Some, but not all, SIMs do not let you do this.
      * @param number this number
      * @param request the request to complete
      *
      */

    public void setPrimaryPhoneNumber(String number, Event request);

    /**
      * Get the SIM tag for the phone number. Failure is common and a valid
      * state. No SIM uses this currently. It would say "Phone" or "MSISDN".
      *
      */

    public String getPrimaryPhoneNumberAlphaTag();

    /**
      * Get the SIM's Voice Mail Service phone number or null.
      *
      */

    public String getVoiceMailboxNumber();

    /**
      * Set the SIM's Voice mail phone number. Some, but not all, SIMs do not let you do this.
      *
      */

    public void setVoiceMailNumber(String number, Event request);

    /**
      * Get the SIM tag for the voice mail phone number. Always "Voicemail".
      * Failure is common and a valid state. No SIM uses this currently. It
      * would say "Voicemail" only.
      *
      */

    public String getVoiceMailNumberAlphaTag();

    /**
      * Get the SIM's Service Provider Name.
      *
      */

    public String getSPN();

    /**
      * Get the SIM's Service Provider Name Display Flags.
      * See GSM spec 51.011 10.3.11.
      *
      */

    public int getSPNDisplay();

    /**
      * Get the SIM's operator name from CPHS OPERATOR NAME STRING at 6F14 if present
      *
      */

    public String getCPHSOperatorName();

    /**
      * Get the state of the GSM 51.11 Call Forwarding for Business Line Flag
      * and the Call Forwarding Unconditional Flag as set by the SIM card.
      *
      */

    public boolean getForwardUnconditionalFlag();

    /**
      * Set the state of the GSM 51.11 Call Forwarding for Business Line Flag
      * and the Call Forwarding Unconditional Flag in the SIM card.
      *
      */

    public void setForwardUnconditionalFlag(boolean enable);

    /**
      * Return Value is a bit vector with the following mappings:
      *
      * bit 0    - Voice Message Waiting
      * bit 1    - Fax Message Waiting
      * bit 2    - Electronic Mail Message Waiting
      * bit 3    - Other Message Waiting
      *
      * Currently only bit 0 is support by this API.
      *
      */

    public boolean getMessageWaitingFlag();

    /**
      * Set the message waiting flags for the supported services
      *
      */

    public void setMessageWaitingFlag(boolean on);

    /**
      * Return true if SIM supports a specific SIM feature.
      * The SIM feature list is in SystemHelper.java.
      *
      */

    public boolean isSIMServiceAllocated(int feature);

    /**
      * Return true if SIM feature is supported and activated
      * The SIM feature list is in SystemHelper.java.
      *
      */

    public boolean isSIMServiceActivated(int feature);

    /**
      * Return true if CSP feature supported. CSP features 1 to 9 map to sim service #s
      *
      */

    public boolean isCSPServiceEnabled(int feature);

    /**
      * Is FDN active?
      *
      */

    public boolean isFDNActive();

    /**
      * Set FDN Activation state.
      *
      */

    public void setFDNActive(boolean active, String pin2, Event request);

    /**
      * Speed up polling of the API, e.g. when a call is being dialed.
      *
      */

    public void setPollFast(boolean on);

    /**
      * Disable polling completely.
      *
      */

    public void setPollDisabled(boolean bDisable);

    /**
      * Get current signal strength in ASU units.
      *
      */

    public int getSignalStrengthInASU();

    /**
      * Get current registration status. One of REG_STATUS_...
      *
      */

    public int getRegistrationStatus();

    /**
      * Is the attached to GPRS network?
      *
      */

    public boolean isGPRSAttached();

    /**
      * Get the current network registration status is either REGISTERED_HOME or
      * REGISTERED_ROAM?
      *
      */

    public boolean isRegisteredToNetwork();

    /**
      * Do we want to display No Service
      *
      */

    public boolean shouldDisplayNoService();

    /**
      * Is this phone roaming at the moment? Also evals to false if not hooked
      * up to a GSM network.
      *
      */

    public boolean isRoaming();

    /**
      * Return the current radio status.
      *
      */

    public int getRadioStatus();

    /**
      * Return the current data status.
      *
      */

    public int getDataStatus();

    /**
      * Returns if the system supports OTA methods
      *
      */

    public boolean isOTAAllowed();

    /**
      * Notifies the phone about data roaming being toggled in settings.
      *
      */

    public void dataRoamingChanged();


    /**
      * Notifies the phone of support APN type list changes for data radio enablement.
      *
      */

    public void apnChanged();


    /**
      * Reconciles the desired and current radio state.
      *
      */

    public void updateRadioOnOff();

    /**
      * Get the serial baud rate of the interface.
      *
      */

    public String getSerialIFBaudRate();

    /**
      *  Is used to get major, minor and revision release values for the
      *  modem.
      *
      */

    public ComponentVersion getRadioComponentVersion();

    /**
      * Make sure all the UI for the SIM is updated on SIM removal
      *
      */

    public void onSIMRemoved();


    /**
      * Tells the phone voice status has changed.
      *
      */

    public void voiceStatusChanged(boolean offHook, boolean ringing);

    /**
      * Tells the phone MT call setup status has changed
      *
      */

    public void MTCallSetupStatusChanged(boolean inSetup);

    /**
      * Notify the phone of standby text line changes. Currently only used in HSD mode.
      *
      */

    public void setStandbyTextLine(String newText);

    /**
      * Return the current standby text. Updated currently only in HSD mode, only if the phone app gets
      * text notifications. Otherwise, null. Only part of a workaround for SetStandbyText API problems in HSD mode.
      *
      */

    public String getStandbyTextLine();

    /**
      * Get the SIM status - SIM_NOT_INSERTED/SIM_NOT_READY/SIM_READY/SIM_UNLOCK_NEEDED/SIM_REMOVED.
      *
      */

    public int getSIMStatus();

    /**
      * Find out if PIN is going to be prompted for bootup - true if enabled.
      *
      */

    public boolean isPINEnabled();

    /**
      * Unlock the supplied PIN 1.
      *
      */

    public void unlock(String pin, Event request);

    /**
      * Unlock the supplied PIN 2.
      *
      */

    public void unlockPIN2(String pin2, Event request);

    /**
      * Unlocks the PUK with the supplied PUK and new PIN.
      *
      */

    public void unlockPUK(String puk, String pin, Event request);

    /**
      * Unlocks the PUK with the supplied PUK and new PIN.
      *
      */

    public void unlockPUK(String puk, String pin) throws PhoneException;

    /**
      * Unlocks the PUK2 with the supplied PUK2 and new PIN2.
      *
      */

    public void unlockPUK2(String puk2, String pin2, Event request);

    /**
      * Unlocks the PUK2 with the supplied PUK2 and new PIN2.
      *
      */

    public void unlockPUK2(String puk2, String pin2) throws PhoneException;

    /**
      * Change the PIN 1 with the supplied oldPIN and newPIN.
      *
      */

    public void changePIN(String oldPin, String newPin) throws PhoneException;

    /**
      * Actual PIN1 change event handler.
      *
      */

    public void changePIN(String oldPin, String newPin, Event request);

    /**
      * Change the PIN 2 with the supplied oldPIN2 and newPIN2.
      *
      */

    public void changePIN2(String oldPin2, String newPin2) throws PhoneException;

    /**
      * Actual PIN2 change event handler.
      *
      */

    public void changePIN2(String oldPin2, String newPin2, Event request);

    /**
      * Enable or disable PIN accordingly.
      *
      */

    public void enableLock(boolean enable, String pin, Event request);

    /**
      * Disable network Personalization.
      *
      */

    public void disableNetPersonalization(String pin, Event request);

    /**
      * Register notification when the system AT channel is available.
      *
      */

    public void registerForSystemATonChannelAvailable(Listener listener,
                                                      int what);

    /**
      * Unregister notification for when the system AT channel is available.
      *
      */

    public void unregisterForSystemATonChannelAvailable(Listener listener);

    /**
      * Register notification when the system AT channel is closed.
      *
      */

    public void registerForSystemATonChannelClose(Listener listener,
                                                  int what);

    /**
     * Unregister notification for when the system AT channel is closed.
     *
     */

    public void unregisterForSystemATonChannelClose(Listener listener);

    /**
      * @hide  Get access to system AT Channel.
      *
      */

    public ATCommandDriver getSystemATCommandDriver();

    /**
     * @hide Return a ten character signal strength string.
     *
     */

    public String debugGetSignalStrength();

    /**
     * @hide Return a ten character bit error rate string.
     *
     */

    public String debugGetBitErrorRate();

    /**
     * @hide Return a ten character registration status string.
     *
     */

    public String debugGetRegStatus();

    /**
     * @hide Return a ten character GPRS status string.
     *
     */

    public String debugGetGprsStatus();

    /**
     * @hide Wipe the last FPLMN prompt time.
     *
     */

    public void debugWipeLastFPLMNPromptTime();

    /**
     * @hide Show the last FPLMN prompt time.
     *
     */

    public void debugShowLastFPLMNPromptTime();

    /**
     * @hide Send a bunch of stuff to stdout.
     *
     */

    public void dumpStates();

    /**
     * @hide Post an unsolicited response
     *
     */

    public void debugPostUnsolicitedResponse(String resp);

    /**
     * @hide Simulate data roaming.
     *
     */

    public void simulateDataRoaming(boolean on);

    /**
     * Private API to set volumes for a set of audio routes at once.
     * Store the information in preferences until an audio route change is detected dynamically in the phone.
     * To make the changes effect other audio routes
     * use printVolumesForRoute(int) to get the values for a combination and
     * use setVolumesForRoute to make those changes to other routes
     *
     */

    public void setVolumesForRoute(int outputRoute, int inputRoute, int packedVolume, int rampTimeMS, int packedMixerSettings);

    /**
     * Private API to print the volumes for an audio route.
     *
     */

    public void printVolumesForRoute(int audioRoute);

    /**
     * Private API Go back to the values defined by the programmer in the static array
     *
     */

    public void clearVolumesForRoute(int audioRoute);

    /**
     * Get the NTIZ's time zone in GMT.
     * @return the time zone's offset in HALFHOUR_MS units, Integer.MAX_VALUE if none
     *
     */

    public int getNITZTimeGMT();

}
