/*
 * Drives an Enfora GSM modem by sending AT commands through the inherited mDriver, adding vendor
 * commands for status reports, hangup causes, audio routing, IMEISV, bands and manufacturing data.
 * The +CGMR reply is cached and parsed into a ComponentVersion, and the high 16 bits of its major
 * word pick the hardware family. doesRadioSupportFeature, audio setup, auto-retransmit and IMEISV
 * checks all branch on that family. Volume calls index per-speaker tables that
 * initVolumesForSpeaker must fill first. Commands that need restricted access sit between a
 * counted enable/disable pair, with each caller holding the lock on this.
 */
package danger.system.phone;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.internal.Date;
import danger.internal.RadioParamResources;
import danger.internal.StringResources;
import danger.system.Config;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.Sysctl;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

import java.util.List;
import java.util.StringTokenizer;

/**
* Phone ATCommandDriver for the Enfora modem.
*/

final class EnforaATCommandDriver extends GSMATCommandDriver implements EnforaAudioGainValues
{
    /**
     * Downlink gain values per speaker row 0..3, indexed by level-1; each row stays null until
     * initVolumesForSpeaker fills it.
     */
    private byte[][] mDLGainTable = new byte[4][];
    /**
     * Volume values with the same row and level layout as mDLGainTable; setSpeakerVolume reads
     * both at the same index.
     */
    private byte[][] mVolumeTable = new byte[4][];
    /**
     * Sidetone values with the same layout, sent by setSidetoneVolume as the $VST argument.
     */
    private byte[][] mSidetoneTable = new byte[4][];
    /**
     * Cached "Enfora " plus the +CGMR reply; null until getRadioVersion first queries the radio.
     */
    private String mRadioVersion;
    /**
     * Cached result of getRadioComponentVersion; a failed parse leaves it null, so the next call
     * parses again.
     */
    private ComponentVersion mComponentVersion;
    /**
     * Band flags built by getSupportedRadioBands; 0 means not read yet, so a radio that reports
     * none of the mapped bits is queried again on every call.
     */
    private int mBandConfig;

    // flag indicating how many enables of restricted access have been
    // done, so that we only turn off when there are no references left.
    private int mRestrictedAccessEnableCount;
    
    /**
     * selectSpeaker compares against this to skip a repeated $VSELECT; initAudioSettings leaves it
     * at the last mode it configured.
     */
    private int mCurrentVmode; /* last $VSELECT mode sent to the radio */

    /**
     * Every command in this class goes through the ATDriver passed here, held by the superclass as
     * mDriver.
     */
    EnforaATCommandDriver(ATDriver driver) { super(driver); }
    
    public void basicModemInitialization() throws ATDriverError 
    {
        // The base GSM setup runs first, and the Enfora-specific commands follow it.
        super.basicModemInitialization();
        
        // enable extended status reports
        mDriver.sendATCommand("%CSTAT=1", false);        

        // Resetting the counter means the next enableRestrictedAccess sends the unlock command
        // again, whatever count an earlier session left behind.
        mRestrictedAccessEnableCount = 0;
    }

    /**
     * Queries +CGMR only once and caches the prefixed string. It also stores the string under
     * "radio_version", so getSavedRadioVersion can return it without a modem round trip.
     * getRadioComponentVersion later parses the text between the parentheses.
     */
    String getRadioVersion() throws ATDriverError
    {
        if (mRadioVersion == null) {
            String csv = mDriver.sendATCommandGetResponse("+CGMR", "(");
            mRadioVersion = "Enfora " + csv;

            // save the radio version string
            Settings.setStringValue("radio_version", mRadioVersion);
        }
        return mRadioVersion;
    }

    /**
     * Reads the +CEER reply and turns its text cause into a numeric hangup cause. For example, a
     * five-field reply whose last field is "user busy" gives 17, and a lone "normal call clearing"
     * gives 16.
     */
    public int getHangupCause() throws ATDriverError
    {
        String response = mDriver.sendATCommandGetResponse("+CEER", "+CEER");
        String cause;   
        
        // The cause string is either the fifth of five params or the only param
        List params = ATDriver.parseResponseLine("iiiis", response);
        
        // A reply that parses as four ints and a string takes the string; any other shape is
        // parsed again as a single string field.
        if (params.size() == 5) {
            cause = (String) params.get(4);
        } else {
            params = ATDriver.parseResponseLine("s", response);
            cause = (String) params.get(0);
        }
        
        // Text that TI_CEERStringToHangupCause does not know is logged and mapped to 16, the same
        // as normal call clearing.
        return TI_CEERStringToHangupCause(cause);
    }

    public void enableUnsolicitedSIMInsertedInd() throws ATDriverError
    {
        mDriver.sendATCommand("%SIMIND=1", false);
    }

    public void enableUnsolicitedCGREGReporting() throws ATDriverError
    {
        mDriver.sendATCommand("%CGREG=2", false);
    }
    
    public String getGPRSRegistrationStatus() throws ATDriverError
    {
        // Returns the raw %CGREG: line unparsed; callers must split the fields themselves.
        return mDriver.sendATCommandGetResponse("%CGREG?", "%CGREG:");
    }
 
    public final void enableUnsolicitedCGEVReporting() throws ATDriverError {
        mDriver.sendATCommand("%CGEREP=1", false);
    }

    /*package*/ void initAudioSettings() throws ATDriverError
    {
      // Sends nothing unless the radio reports feature 20, which doesRadioSupportFeature grants
      // only to the Zante family. Each mode is selected with $VSELECT before its parameter
      // commands are sent.
      if ( doesRadioSupportFeature( 20 ) ) {
        byte vselect_mode;
        
        if ( doesRadioSupportFeature( 19 ) ) {
          /* Zante */
          vselect_mode = 0;
          // Mode 0 is selected first, and setZanteAudioParams then sends the handset command set.
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setZanteAudioParams( vselect_mode );

          vselect_mode = 1;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setZanteAudioParams( vselect_mode );

          vselect_mode = 2;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setZanteAudioParams( vselect_mode );

          vselect_mode = 3;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setZanteAudioParams( vselect_mode );

          // Records mode 3 as the one left selected, so a later selectSpeaker(3) sends no
          // $VSELECT.
          mCurrentVmode = vselect_mode;
        }
        else if ( doesRadioSupportFeature( 18 ) ) {
          /* Keystone */
          vselect_mode = 0;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setKeystoneAudioParams( vselect_mode );

          vselect_mode = 1;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setKeystoneAudioParams( vselect_mode );

          vselect_mode = 2;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setKeystoneAudioParams( vselect_mode );

          vselect_mode = 3;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setKeystoneAudioParams( vselect_mode );

          // Leaves mCurrentVmode at 3, the last mode configured in this branch.
          mCurrentVmode = vselect_mode;
        }
        else {
          /* all other radios use the Whistler settings */
          vselect_mode = 0;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setWhistlerAudioParams( vselect_mode );

          vselect_mode = 1;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setWhistlerAudioParams( vselect_mode );

          vselect_mode = 2;
          mDriver.sendATCommand("$VSELECT="+vselect_mode);
          
          setWhistlerAudioParams( vselect_mode );

          // This branch stops at mode 2 because setWhistlerAudioParams has no mode 3 case.
          mCurrentVmode = vselect_mode;

        }	
      }
    }

    /**
    * Set audio paths values for Zante
    */
    private void setZanteAudioParams( int vselect_mode )
      throws ATDriverError
    {
      // Each mode sends an audio path command followed by its DFIR and UFIR commands. All command
      // texts come from system resource strings, not literals in this class. A mode outside 0..3
      // is only logged and sends nothing.
      ATDriver driver = mDriver;
  
      switch(vselect_mode)
      {
        case 0:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_AUDIO_HANDSET));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_HANDSET_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_HANDSET_UFIR));
          break;

        case 1:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_AUDIO_HEADSET));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_HEADSET_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_HEADSET_UFIR));
          break;

        case 2:
          // Speakerphone is the only Zante mode that sends two audio path commands before its
          // filter commands.
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_AUDIO_SPEAKERPHONE));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_AUDIO_SPEAKERPHONE_2));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_SPEAKERPHONE_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_SPEAKERPHONE_UFIR));
          break;
          
        case 3:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_AUDIO_BLUETOOTH));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_BLUETOOTH_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_Z1_BLUETOOTH_UFIR));
          break;

        default:
          DEBUG.p("XXXXX EnforaATCommandDriver.setZanteAudioParams() invalid speaker " + vselect_mode);
          break;
      }
    }


    /**
    * Set audio paths values for Keystone.
    *  Some paths use different settings on the "shuriken" modem kernel.
    */
    private void setKeystoneAudioParams( int vselect_mode )
      throws ATDriverError
    {
      ATDriver driver = mDriver;
     
      // The revision tag decides between filter sets: on "shuriken", handset and speakerphone send
      // the UNITY DFIR command instead of their M2 ones.
      boolean isShuriken = Strings.get(StringResources.ID_REVISION_TAG).equals("shuriken");
  
      switch(vselect_mode)
      {
        case 0:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_HANDSET));
          if (isShuriken) {
              driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_DFIR));
          } else {
              driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_HANDSET_DFIR));
          }          
          // Every Keystone mode ends with the same UNITY UFIR command.
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_UFIR));
          break;

        case 1:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_HEADSET));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_UFIR));
          break;

        case 2:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_SPEAKERPHONE));
          if (isShuriken) {
              driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_DFIR));
          } else {
              driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_SPEAKERPHONE_DFIR));
          }
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_UFIR));
          break;
          
        case 3:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_M2_AUDIO_BLUETOOTH));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_UFIR));
          break;

        default:
          DEBUG.p("XXXXX EnforaATCommandDriver.setKeystoneAudioParams() invalid speaker " + vselect_mode);
          break;
      }
    }

    /**
    * Set audio paths values for Whistler and the other older radios.
    */
    private void setWhistlerAudioParams( int vselect_mode )
      throws ATDriverError
    {
      // Supports modes 0..2 only. Every mode ends with UNITY UFIR, and speakerphone also uses
      // UNITY DFIR.
      ATDriver driver = mDriver;
      switch (vselect_mode) {
        case 0:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_AUDIO_HANDSET));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_HANDSET_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_UFIR));
          break;

        case 1:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_AUDIO_HEADSET));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_HEADSET_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_UFIR));
          break;
    
        case 2:
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_S1_AUDIO_SPEAKERPHONE));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_DFIR));
          driver.sendATCommand(ResourceDatabase.getSysString(RadioParamResources.ID_COMMAND_ENFORA_UNITY_UFIR));
          break;
    
        default:
          DEBUG.p("XXXXX EnforaATCommandDriver.setStyleAudioParams() invalid speaker " + vselect_mode);
          break;
      }
    }  

    /**
    * Set audio paths like $VSELECT 
    */
    void selectSpeaker(int vselect_mode) throws ATDriverError
    {
      // On feature-20 radios the path settings were sent once by initAudioSettings, so switching
      // only needs $VSELECT, and nothing is sent when the mode is unchanged. Other radios get the
      // full Keystone command set resent on every call, with no caching.
      ATDriver driver = mDriver;
      if ( doesRadioSupportFeature( 20 ) ) {    
        if ( vselect_mode != mCurrentVmode ) {
          driver.sendATCommand("$VSELECT="+vselect_mode);
          mCurrentVmode = vselect_mode;
        }
      }
      else {
        setKeystoneAudioParams(vselect_mode);
      }
    }

    /**
    * Sets the sidetone value based on current speaker and volume level
    * combination
    */
    void setSidetoneVolume(int level, int speaker)
    {
        // Level 0 sends $VST=0 without touching the table, so it works even before the speaker's
        // row is initialised.
        if(level == 0)
        {
            mDriver.sendATCommandAsync("$VST=0", 1, null);
        }
        else
        {
            // Level values 1..n map to table index level-1. The speaker must be a row initialised
            // by initVolumesForSpeaker, otherwise the table row is null.
            mDriver.sendATCommandAsync("$VST=" + mSidetoneTable[speaker][level - 1], 1, null);
        }
    }
    
    /**
    * Plays a call waiting tone
    */
    public void playCallWaitingToneAsync(int volume, Event finishedEvent)
    {
        // The volume goes into the +STTONE command unchecked, and finishedEvent is handed to the
        // asynchronous send.
        mDriver.sendATCommandAsync("+STTONE=1,7," + volume, 4, finishedEvent);
    }

    public void enableCPINotifications() throws ATDriverError
    {
        mDriver.sendATCommand("%CPI=1");
    }

    public void enableUnsolicitedTimeZoneValue() throws ATDriverError
    {
        mDriver.sendATCommand("%CTZV=1", false);
    }

    public void enableUnsolicitedLUPRejectReporting() throws ATDriverError
    {
        mDriver.sendATCommand("$LUPREJ=1", false);
    }

    public void unlockPUK2(String pin, String newPin)  throws ATDriverError
    {
        // Holding the mDriver lock keeps the long-timeout setting and the +CPIN2 command together,
        // provided other senders also lock mDriver.
        synchronized(mDriver) { 
            mDriver.setNextCommandLongTimeout(); 
            mDriver.sendATCommand("+CPIN2=\"" + pin + "\",\"" + newPin + '"');
        }
    }
    
    public void unlockPUK2Async(String pin, String newPin, Event finishEvent) 
    {
        // Same pairing as unlockPUK2, but the lock is released once the command is queued;
        // completion is reported through finishEvent.
        synchronized(mDriver) {
            mDriver.setNextCommandLongTimeout();
            mDriver.sendATCommandAsync("+CPIN2=\"" + pin + "\",\"" + newPin + '"', 
                                            1,
                                            finishEvent);
        }
    }

    public String getIMEISV() throws ATDriverError
    {
         // Holds the lock on this so the restricted-access count and the $CALSV query are not
         // interleaved with another caller's restricted work.
         synchronized(this){
            enableRestrictedAccess();
            String response, imeisv;
            try {
                response = mDriver.sendATCommandGetResponse("$CALSV?", "$CALSV:");
                List params = ATDriver.parseResponseLine("s", response);
                imeisv = (String)params.get(0);
                // A one-character reply is left-padded, so "5" becomes "05", matching the
                // two-character form configIntToSV produces for the comparison in
                // checkConfigIMEISV.
                if (imeisv.length() == 1) {
                    imeisv = '0' + imeisv;
                }
                // also read the band config while restricted access is on
                getSupportedRadioBands();
            } finally {
                // The finally block keeps the counter balanced even when the query or parsing
                // throws.
                disableRestrictedAccess();
            }
            return imeisv;
         }
    }

    void setIMEISV(String SVNumber) throws ATDriverError
    {
        // Writes the value unvalidated; checkConfigIMEISV supplies two-character strings from
        // configIntToSV.
        synchronized(this){
            enableRestrictedAccess();
            try {
                mDriver.sendATCommand("$CALSV=" + SVNumber);
            } finally {
                disableRestrictedAccess();
            }
        }
    }
    
    int getSupportedRadioBands() throws ATDriverError
    {
        // Only the first successful read queries the radio. The second integer of the %BAND: reply
        // is a bit mask mapped to the band flags below.
        if (mBandConfig == 0) {
            synchronized(this){
                String response = mDriver.sendATCommandGetResponse("%BAND?", "%BAND:");
                List params = ATDriver.parseResponseLine("ii", response);
                int bandMask = ((Integer)params.get(1)).intValue();
        
                mBandConfig = 0;
                // map the radio's band bits to the band config flags
                if ((bandMask & 0x10) != 0) {
                    mBandConfig |= 1;
                }
                // Mask bits 0x02 and 0x08 both set flag 2, and bit 0x02 also sets flag 4 below.
                // For example, mask 0x12 gives 1|2|4 = 7, and mask 0x08 gives 2.
                if ((bandMask & 0x0A) != 0) {
                    mBandConfig |= 2;
                }
                if ((bandMask & 2) != 0) {
                    mBandConfig |= 4;
                }
                if ((bandMask & 4) != 0) {
                    mBandConfig |= 8;
                }
            }
        }

        return mBandConfig;
    }
    
    /**
    * Enables unsolicited step-wise signal level reporting.
    */
    public void enableUnsolicitedSQReporting() throws ATDriverError
    {
        // Uses the get-response form so the call waits for the %CSQ: line, which is then
        // discarded.
        mDriver.sendATCommandGetResponse("%CSQ=1", "%CSQ:");
    }
    
    public void refreshFDNList() throws ATDriverError
    {
        mDriver.sendATCommand("$CPBU=\"FD\"");
    }

    String getLUPRejectCause() throws ATDriverError
    {
        // Returns the $LUPREJ reply line unparsed.
        return mDriver.sendATCommandGetResponse("$LUPREJ", "$LUPREJ");
    }

    public void disableAutoRetransmit() throws ATDriverError
    {
        // Turn off auto retransmit on keystone and zante radios
        ComponentVersion cv = getRadioComponentVersion();
        if (cv == null) {
            return;
        }
        // Masking keeps only the first dotted version number, shifted into the high 16 bits, which
        // is compared against the family constants.
        int family = cv.mPubMajor & RADIO_VERSION_MAJOR_HWMASK;
        
        if ( family == RADIO_ENFORA_HW_KEYSTONE || family == RADIO_ENFORA_HW_ZANTE )
          mDriver.sendATCommand("%CMGRS=0");
    }
    
    public void pauseSMSReception(boolean pause) throws ATDriverError
    {
        // The char is appended as text, so pause=true sends "%CPRSM=1".
        mDriver.sendATCommand("%CPRSM=" + (pause ? '1' : '0'));
    }    

    String getSavedRadioVersion()
    {
        // Never queries the modem; before getRadioVersion has run it returns whatever the settings
        // store holds under "radio_version".
        if (mRadioVersion == null) {
            return Settings.getStringValue("radio_version");
        } else {
            return mRadioVersion;
        }
        
    }
    
    ComponentVersion getRadioComponentVersion() throws ATDriverError 
    {
        // Takes the text between the first '(' and the last ')' of the version string as dotted
        // numbers. For example, "(6.2.15)" gives mPubMajor 0x00060002 and mPubMinor 15, and the
        // family mask then yields 0x00060000, Keystone.
        if (mComponentVersion == null) {
            int majorInt = -1;
            int majorRev = -1;
            int minorInt = -1;
    
            String version = getRadioVersion();
            if (version == null) {
                return null;
            }
    
            String hwVersion = null;
            
            try {
                // With no ')' the end index is -1, and the substring throws; the catch treats this
                // as no hardware version.
                hwVersion = version.substring(version.indexOf('(') + 1, version.lastIndexOf(')'));
            } catch (StringIndexOutOfBoundsException exception) {
                hwVersion = null;
            }
            
            if (hwVersion != null) {
                StringTokenizer tokens = new StringTokenizer(hwVersion, ".");
                // Fewer than three tokens or a non-numeric token throws, and all three parts are
                // reset to -1; tokens after the third are ignored.
                try {
                    majorInt = Integer.parseInt(tokens.nextToken());
                    majorRev = Integer.parseInt(tokens.nextToken());
                    minorInt = Integer.parseInt(tokens.nextToken());
                } catch (Exception e) {
                    majorInt = majorRev = minorInt = -1;
                }
            }

            // Failure returns null without caching, so the next call parses the cached version
            // string again, without querying the radio.
            if (majorInt == -1) {
                return null;
            }
               
            ComponentVersion cv = new ComponentVersion("radio");
    
            cv.mOrigin = "";
    
            cv.mPubFlags = 0;
            cv.mPubPartner = 0;
            // The first number fills the high 16 bits and the second the low 16 bits; this is the
            // layout that RADIO_VERSION_MAJOR_HWMASK and RADIO_VERSION_MAJOR_REV_MASK split apart.
            cv.mPubMajor = majorInt << 16 | majorRev;
            cv.mPubMinor = minorInt;
    
            mComponentVersion = cv;
        }
        return mComponentVersion;
    }

    boolean checkConfigIMEISV(String currentIMEISV) throws ATDriverError
    {
        // Chooses the expected IMEISV from config by radio family and writes it when the current
        // value differs. It returns true whenever a write was attempted, and false when the value
        // already matches, the family is unknown or no version is available.
        ComponentVersion cv = getRadioComponentVersion();
        if (cv == null) {
            DEBUG.p("ERROR: radio version not available when checking SV");
            return false;
        }
        int family = cv.mPubMajor & RADIO_VERSION_MAJOR_HWMASK;
        String imeisv = null;
        
        // A missing config option falls back to "01" in every known family; Zante reads the
        // Keystone option.
        if (family == RADIO_ENFORA_HW_ASPEN) {
            if (Config.optionIsSet("imeisv_aspen_035")) {
                imeisv = configIntToSV(Config.getOptionValue("imeisv_aspen_035"));
            } else {
                DEBUG.p("WARN: Config .info does not have IMEISV specified");
                imeisv = "01";
            }                    
        } else if (family == RADIO_ENFORA_HW_KEYSTONE) {
            if (Config.optionIsSet("imeisv_keystone")) {
                imeisv = configIntToSV(Config.getOptionValue("imeisv_keystone"));
            } else {
                DEBUG.p("WARN: Config .info does not have IMEISV specified");
                imeisv = "01";
            }                
        } else if ( family == RADIO_ENFORA_HW_ZANTE ) {
            /* uses the keystone setting */
            if (Config.optionIsSet("imeisv_keystone")) {
                imeisv = configIntToSV(Config.getOptionValue("imeisv_keystone"));
            } else {
                DEBUG.p("WARN: Config .info does not have IMEISV specified");
                imeisv = "01";
            } 
        } else if ( family == RADIO_ENFORA_HW_WHISTLER ) {
            if (Config.optionIsSet("imeisv_whistler")) {
                imeisv = configIntToSV(Config.getOptionValue("imeisv_whistler"));
            } else {
                DEBUG.p("WARN: Config .info does not have IMEISV specified");
                imeisv = "01";
            } 
        }
        else {
            // Families without a branch, Vail among them, skip the check and return false.
            DEBUG.p("WARN: Unknown radio version; using default IMEISV");
            imeisv = null;
        }
       
        if (imeisv != null) {
            // A null current value counts as a mismatch, so the expected value is written.
            if (currentIMEISV == null || !currentIMEISV.equals(imeisv)) {
                try {
                    setIMEISV(imeisv);
                } catch (ModemErrorResult e) {
                    DEBUG.p("FAILED setting IMEISV!");
                }
                return true;
            } else {
                DEBUG.p("IMEISV is configured as expected");
            }
        }
        
        return false;
    }

    void initVolumesForSpeaker( int speaker, byte[] dlGains, byte[] volumes, byte[] sidetones )
    {
        // Copies are stored, so later changes to the caller's arrays do not affect the volume
        // tables. The speaker index here is the table row, 0..3.
        mDLGainTable[speaker] = dlGains.clone();
        mVolumeTable[speaker] = volumes.clone();
        mSidetoneTable[speaker] = sidetones.clone();
    }
    
    byte[] getDLGainsForSpeaker(int speaker)
    {
        // Returns the stored row itself, so changes the caller makes to it alter the table; these
        // getters give null for a speaker not yet initialised.
        return mDLGainTable[speaker];
    }
    
    byte[] getVolumesForSpeaker(int speaker)
    {
        return mVolumeTable[speaker];
    }
    
     
    byte[] getSidetonesForSpeaker(int speaker)
    {
        return mSidetoneTable[speaker];

    }
     
    public void setSpeakerVolume(int level, int speaker)
    {
        // Level 0 means mute. Other values index the tables at level-1, within the
        // speaker's row.
        if(level == 0) {
            // Mute the downlink gain
            mDriver.sendATCommandAsync("$SPKCFG=0,0,0", 1, null);
        } else {
            // For example, level 3 reads index 2 of both tables and, on a non-Zante handset,
            // sCodecGainInternal[2]. A level beyond the row's length throws before any command is
            // sent.
            int levelIndex = level - 1;
            byte dlGain = mDLGainTable[speaker][levelIndex];
            byte volume = mVolumeTable[speaker][levelIndex];
 
            // Codec input gain is set here only on non-Zante radios. Speaker 3 changes no gain, and
            // any speaker outside 0..3 throws before the $SPKCFG command is sent.
            if ( !doesRadioSupportFeature( 19 ) ) {
                // set the codec input gain for the speaker
                switch (speaker) {
                case 0:
                    // Handset and headset both write the same normal-gain key, each from its own
                    // gain array; only speakerphone uses the loudspeaker key.
                    Sysctl.setLong("drivers.audio_codec.cp_in_normal_gain", sCodecGainInternal[levelIndex]);
                    break;
                case 1:
                    Sysctl.setLong("drivers.audio_codec.cp_in_normal_gain", sCodecGainHeadset[levelIndex]);
                    break;
                case 2:
                    Sysctl.setLong("drivers.audio_codec.cp_in_loudspeaker_gain", sCodecGainSpeakerphone[levelIndex]);
                    break;
                case 3: 
                    break;
                default:
                    throw new IllegalArgumentException();
                }
            }        
            
            // Bytes are appended as signed decimals, so dlGain 5 and volume -2 send
            // "$SPKCFG=5,-2,0".
            mDriver.sendATCommandAsync("$SPKCFG=" + dlGain + ',' + volume + ",0", 1, null);
         }
    }


    boolean doesRadioSupportFeature(int feature)
    {
        // Feature 1 is answered without reading the radio version, so it stays true even when the
        // version is unavailable.
        if (feature == 1) {
            return true;
        }
        
        ComponentVersion cv = null;
        
        // Query errors are logged and treated as no version, so this method never throws an
        // ATDriverError and answers false instead.
        try {
            cv = getRadioComponentVersion();
        } catch (ATDriverError e) {
            DEBUG.p("ATDriverError in getRadioComponentVersion():");
            e.printStackTrace();
        }
        
        if (cv == null) {
            return false;
        }

        int family = cv.mPubMajor & RADIO_VERSION_MAJOR_HWMASK;
        int major = cv.mPubMajor & RADIO_VERSION_MAJOR_REV_MASK;
        // With a parsed version, features 7, 8, 11, 12, 13, 15, 16 and 17 are true for every
        // family. 18 means Keystone, 19 and 20 mean Zante, and any other number is logged and
        // reported false.
        switch (feature) {
            case 7:
                return true;

            case 8:
                return true;

            case 11:
                return true;

            case 12:
                return true;

            case 13:
                return true;

            case 15:
                return true;

            case 16:
                return true;

            case 17:
                return true;

            case 18:
                return family == RADIO_ENFORA_HW_KEYSTONE;

            case 19:
                return family == RADIO_ENFORA_HW_ZANTE;

            case 20:
                return family == RADIO_ENFORA_HW_ZANTE;
                
            default:
                DEBUG.p("XXXXX EnforaATCommandDriver.doesRadioSupportFeature() Invalid feature " + feature + "  XXXXX");
                return false;
        }
    }

    /**
     * Maps a full "+CME ERROR: ..." line to a GPRS cause number by exact text, so the prefix and
     * spacing must match. Several texts share a cause, such as the six that give 38, and anything
     * unmatched gives -1.
     */
    int cmeErrorToGprsCause(String errDesc)
    {
        if (errDesc.equalsIgnoreCase("+CME ERROR: LLC or SNDCP error")) {
            return 25;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: insufficient resources")) {
            return 26;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: Unknown or missing access point name")) {
            return 27;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: unknown PDP address or PDP type")) {
            return 28;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: User authentication failed") ||
            errDesc.equalsIgnoreCase("+CME ERROR: PDP authentication failure")) {
            return 29;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: activation reject by GGSN")) {
            return 30;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: activation rejected, unspecified")) {
            return 31;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: service option not supported") ||
            errDesc.equalsIgnoreCase("+CME ERROR: feature not supported")) {
            return 32;
        }
        if (errDesc.equals("+CME ERROR: requested service option not subscribed")) {
            return 33;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: NSAPI already used")) {
            return 35;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: regular PDP context deactivation")) {
            return 36;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: QoS not accepted")) {
            return 37;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: GPRS services not allowed") ||
            errDesc.equalsIgnoreCase("+CME ERROR: service option temporarily out of order") ||
            errDesc.equalsIgnoreCase("+CME ERROR: Network Failure") ||
            errDesc.equalsIgnoreCase("+CME ERROR: PLMN not allowed") ||
            errDesc.equalsIgnoreCase("+CME ERROR: Location area not allowed") ||
            errDesc.equalsIgnoreCase("+CME ERROR: Roaming not allowed in this location area")) {
            return 38;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: reactivation requested")) {
            return 39;
        }
        if (errDesc.equalsIgnoreCase("+CME ERROR: Illegal MS") ||
            errDesc.equalsIgnoreCase("+CME ERROR: Illegal ME") ||
            errDesc.equalsIgnoreCase("+CME ERROR: service option not supported") ||
            errDesc.equalsIgnoreCase("+CME ERROR: unspecified GPRS error") ||
            errDesc.equalsIgnoreCase("+CME ERROR: invalid mobile class")) {
            return 95;
        }
        return -1;
    }
    
    public String getSerialIFBaudRate() throws ATDriverError
    {
        // +IPR?
        String response = mDriver.sendATCommandGetResponse("+IPR?", "+IPR:");
        // Returns the first field of the +IPR: reply as text, without converting it to a number.
        List params = ATDriver.parseResponseLine("s", response);
        // there should only be the one value...
        return (String)params.get(0);
    }

    public String getManufactureDate() throws ATDriverError
    {
        // target: 20021201
        String date = getManufactureMiscData("MANUF_MISC_2", 0, 8);
        
        try {
            int ybytes = Integer.parseInt(date.substring(0, 4));
            int mbytes = Integer.parseInt(date.substring(4, 6));
            int dbytes = Integer.parseInt(date.substring(6, 8));
            Date realDate = new Date(ybytes, mbytes, dbytes);
            return DateFormat.getLongDate(realDate);
        } catch (Exception e) {
            System.out.println("getManufactureData couldn't parse: " + date);
            e.printStackTrace();
            // Any parse or formatting failure returns the raw hex text instead of throwing.
            return date;
        }
    }

    public String getHardwareVersion() throws ATDriverError
    {
        // target: 0 <= x <= 99
        String version = getManufactureMiscData("MANUF_MISC_7", 0, 1);
        
        try {
            int x = Integer.parseInt(version, 16);
            int major = x / 10;
            int minor = x % 10;

            return major + LocaleUtils.getDecimalSeparator() + minor;
        } catch (Exception e) {
            System.out.println("getHardwareVersion couldn't parse: " + version);
            e.printStackTrace();
            // A value that cannot be parsed is returned as read, after logging.
            return version;
        }
    }

    private String getManufactureMiscData(String category, int offset, int length) throws ATDriverError
    {
        String response;
        // Restricted access is needed for the $CALFFSMFG query and is released in finally, so the
        // counter stays balanced on error.
        synchronized(this){
            enableRestrictedAccess();
            try {
                // this returns hex data in the response
                response = mDriver.sendATCommandGetResponse("$CALFFSMFG=1,\"" + category + "\"", "$FFSMFG:");
            }  finally {
                disableRestrictedAccess();
            }
        }
        // The first 9 characters cover the 8-character "$FFSMFG:" prefix plus one more. Each byte
        // then takes two hex characters, so offset 0 with length 8 returns characters 9 through
        // 24. A shorter reply throws StringIndexOutOfBoundsException.
        int start = 9 + offset * 2;
        return response.substring(start, start + length * 2);
    }

    private void enableRestrictedAccess() throws ATDriverError
    {
        // Only the call that raises the count from 0 to 1 sends the unlock command; nested calls
        // just count. It uses the allow-illegal send form, unlike the plain send used to relock.
        if (mRestrictedAccessEnableCount++ == 0) {
            mDriver.sendATCommandAllowIllegal("$CALONOPENG", false);
        }
    }
    
    private void disableRestrictedAccess() throws ATDriverError
    {
        // Only the decrement that returns the count to 0 sends $CALOFF. For example, two nested
        // enables send one unlock, and only the second disable relocks.
        if (--mRestrictedAccessEnableCount == 0) {
            mDriver.sendATCommand("$CALOFF");
        }
    }
    
    /**
     * Converts configuration file int reference to SV string
     */
    private static String configIntToSV(int imeint)
    {
        // Produces the two-character form compared in checkConfigIMEISV: 7 gives "07" and 42 gives
        // "42", while 150 or -1 are logged and give "01".
        if (imeint >= 0 && imeint <= 9) {
            return '0' + String.valueOf(imeint);
        } else if (imeint <= 99 && imeint >= 10) {
            return String.valueOf(imeint);
        }
        
        DEBUG.p("ERROR: IMEISV in .info file invalid...must be 0-99 was " + imeint);
        return "01";
    }

    /**
     * Matches the cause text without regard to case. Several congestion and channel texts all map
     * to 34, two texts map to negative causes, and unknown text is logged and mapped to 16.
     */
    private static int TI_CEERStringToHangupCause(String string)
    {
        if (string.equalsIgnoreCase("ACM reached ACM maximum")) {
            return -2;
        }
        if (string.equalsIgnoreCase("unspecified release")) {
            return -1;
        }
        if (string.equalsIgnoreCase("operator determined barring")) {
            return 8;
        }
        if (string.equalsIgnoreCase("normal call clearing")) {
            return 16;
        }
        if (string.equalsIgnoreCase("user busy")) {
            return 17;
        }
        if (string.equalsIgnoreCase("number changed")) {
            return 22;
        }
        if (string.equalsIgnoreCase("invalid number format")) {
            return 28;
        }
        if (string.equalsIgnoreCase("facility rejected")) {
            return 29;
        }
        if (string.equalsIgnoreCase("no channel available")) {
            return 34;
        }
        if (string.equalsIgnoreCase("temporary failure")) {
            return 34;
        }
        if (string.equalsIgnoreCase("switching equipment congestion")) {
            return 34;
        }
        if (string.equalsIgnoreCase("requested channel unavailable")) {
            return 34;
        }
        if (string.equalsIgnoreCase("bearer capability not available")) {
            return 34;
        }
        if (string.equalsIgnoreCase("quality of service unavailable")) {
            return 49;
        }
        if (string.equalsIgnoreCase("incompatible destination")) {
            return 88;
        }
        if (string.equalsIgnoreCase("message incompatible")) {
            return 101;
        }
        DEBUG.p("PhoneModemDriver: unrecognized CEER response TI stack: " + string);
        return 16;
    }

    /*
     * Radio version parsing
     */
    private static final int RADIO_VERSION_MAJOR_HWMASK = 0xFFFF0000;
    /**
     * Keeps the low 16 bits of mPubMajor, the second dotted version number.
     */
    private static final int RADIO_VERSION_MAJOR_REV_MASK = 0x0000FFFF;
    /**
     * Family codes compare against mPubMajor masked with RADIO_VERSION_MAJOR_HWMASK, so Aspen
     * through Zante match first version numbers 5 through 9.
     */
    private static final int RADIO_ENFORA_HW_ASPEN = 0x00050000;
    private static final int RADIO_ENFORA_HW_KEYSTONE = 0x00060000;
    private static final int RADIO_ENFORA_HW_WHISTLER = 0x00070000;
    private static final int RADIO_ENFORA_HW_VAIL = 0x00080000;
    private static final int RADIO_ENFORA_HW_ZANTE = 0x00090000;
}
