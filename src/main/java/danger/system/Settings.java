package danger.system;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.ui.Editor;
import danger.ui.EventManager;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.StringUtils;

import java.util.Locale;

/** Class for accessing persistent settings of the device.
  *
  * Values are set and read by key. If no value is stored for a key, a
  * default or null value is returned.
  *
  * All values are stored by the installed SettingsImpl implementation.
  *
  * @see SettingsImpl
  */

public class Settings
{
    public static String PREFERENCE_VERSION  = "PRFV";
    public static String PREFERENCE_DATA     = "PRFD";

    static String KEY_GUARD_ENABLED10 = "KGRD";
    static String KEY_GUARD_DELAY10 = "KGDL";
    static String DEEP_SLEEP_DELAY10 = "DSDL";
    static String DEEP_SLEEP_ENABLED10 = "DSEN";
    static String LUGGAGE_TAG_KEY10 = "LTAG";
    static String SLEEP_MESSAGE_KEY10 = "UMSG";
    static String AUTOMATIC_BACKLIGHT10 = "AUBK";
    static String BACKLIGHT_DELAY10 = "BKLT";
    static String KEY_DELAY10 = "KDLY";
    static String KEY_RATE10 = "KRAT";
    static String HOT_KEYS10 = "HKEYS";
    static String AUTO_TEXT_RULE10 = "AUTOTEXTRULE";
    static String kAutoTextDictionary10 = "AUTOTEXTDICT";
    static String SPEED_DIAL10 = "SPEEDDIAL";


public static void installImpl(SettingsImpl sImpl)
    {
        Settings.sImpl = sImpl;
    }

    // Restore settings that are dependant on device state to have
    // values consistant with current device state
    static void restoreDeviceSettings()
    {

        String usersLocale = sImpl.getStringValue(LOCALE);
        if (usersLocale != null && !usersLocale.equals("")) {
            String[] available = ResourceDatabase.getAvailableLocales();
            boolean localeExists = false;
            for (int i = 0; i < available.length && localeExists == false; i++) {
                if (usersLocale.equals(available[i])) {
                    localeExists = true;
                }
            }
            if (localeExists == false) {
                String partnerLocale = Config.PARTNER_LOCALE();
                if (partnerLocale == null || partnerLocale.equals("")) {
                    partnerLocale="en_US";
                }
                System.err.println("@@@ Locale non existent: " + usersLocale);
                System.err.println("@@@ Using default locale: " + partnerLocale);
                sImpl.setStringValue(LOCALE, partnerLocale);
            }
        }

        usersLocale = sImpl.getStringValue(KEYBOARD_LOCALE);
        if (usersLocale != null && !usersLocale.equals("")) {
            String[] available = ResourceDatabase.getAvailableLocales();
            boolean localeExists = false;
            for (int i = 0; i < available.length && localeExists == false; i++) {
                if (usersLocale.equals(available[i])) {
                    localeExists = true;
                }
            }
            if (localeExists == false) {
                String partnerLocale = Config.PARTNER_KEYBOARD_LOCALE();
                if (partnerLocale == null || partnerLocale.equals("")) {
                    partnerLocale="en_US";
                }
                System.err.println("@@@ Keyboard Locale non existent: " + usersLocale);
                System.err.println("@@@ Using default keyboard locale: " + partnerLocale);
                sImpl.setStringValue(KEYBOARD_LOCALE, partnerLocale);
            }
        }
        // Must run after the keyboard locale check above so the keymap is built for a locale that
        // actually exists.
        setKeymapForLocale(getKeyboardLocale().toString());

        Hardware.setHingeRotationCount(getHingeRotationCount());
        Editor.AutoText.initAccentTable();
    }

/** Boolean Value Accessor
  * @param key The key of the setting to get.
  * @param dfltValue The value to return if no such setting exists.
  * @return The dfltValue given if not found, otherwise the found value.
  */
    public static boolean getBooleanValue(String key, boolean dfltValue)
    {
        // Booleans are stored as ints 1/0; any stored value other than 1, e.g. 2 or -1, reads as
        // false.
        return sImpl.getIntValue(key, dfltValue?1:0) == 1;
    }

/** Set a boolean value.
  * @param key The Key value for which to set the value.
  * @param value The value to set to key
  */
    public static void setBooleanValue(String key, boolean value)
    {
        sImpl.setIntValue(key,value?1:0);
    }

/** Integer Value Accessor
  * @param key The key of the setting to get.
  * @param dfltValue The value to return if no such setting exists.
  * @return The dfltValue given if not found, otherwise the found value.
  */
    public static int getIntValue(String key, int dfltValue)
    {
        return sImpl.getIntValue(key, dfltValue);
    }

/** Set an int value.
  * @param key The Key value for which to set the value.
  * @param value The value to set to key
  */
    public static void setIntValue(String key, int value)
    {
        sImpl.setIntValue(key,value);
    }







/** String Value Accessor
  * @param key The key of the setting to get.
  * @return Either returned value, or null if not found
  */
    public static String getStringValue(String key)
    {
        return sImpl.getStringValue(key);
    }

/** Set a string value.
  * @param key The Key value for which to set the value.
  * @param value The value to set to key
  */
    public static void setStringValue(String key, String value)
    {
        sImpl.setStringValue(key,value);
    }

/** Byte Value Accessor
  * @param key The key of the setting to get.
  * @return Either returned value, or null if not found
  */
    public static byte [] getByteValue(String key)
    {
        return sImpl.getByteValue(key);
    }

/** Set a Byte array value.
  * @param key The Key value for which to set the value.
  * @param value The value to set to key
  */
    public static void setByteValue(String key, byte [] value)
    {
        sImpl.setByteValue(key,value);
    }

/** Save the settings to Persistent store.
  */
    public static void save()
    {
        sImpl.save();
    }


/** Restore the settings from Persistent store.
  */
    public static void restore()
    {
        sImpl.restore();
    }

/** Clear all the settings.
  */
    public static void clear()
    {
        // Unlike remove and the setters, clear persists at once.
        sImpl.clear();
        sImpl.save();
    }

/** Clear all the settings except the service connection settings
 *  (host, port, secure flag, re-director flag and web proxy host).
  */

    public static void clearAllExceptServiceSettings()
    {

        String host = getServiceHost();

        int port = getServicePort();
        boolean secure = getServiceSecure();
        boolean reDirector = getServiceReDirector();

        String webProxyHost = getWebProxyHost();

        clear();

        setServiceHost( host );
        setServicePort( port );
        setServiceSecure( secure );
        setServiceReDirector( reDirector );
        setWebProxyHost( webProxyHost );
    }

/** Clear all the settings and set only the new-device flag as factory default.
  */
    public static void clearToFactoryDefaults() {
        // Reset everything
        sImpl.clear();

        // Setup setting
        setIntValue(NEW_DEVICE_SIGNATURE, 1);

        // And save
        sImpl.save();
    }

/** Remove settings for a specific value
  * @param key The key of the setting to remove.
  */
    public static void remove(String key)
    {
        sImpl.remove(key);
    }

/** Clear off the authentication info: user id, user name, password,
 *  users first and last name, SIM id and device pass code
 */
    public static void clearAuthenticationInfo()
    {
        remove(USER_ID);
        remove(USER_NAME);
        remove(PASSWORD);
        remove(USERS_FIRST_NAME);
        remove(USERS_LAST_NAME);
        remove(SIMID);
        remove(DEVICE_CODE_KEY);
        sImpl.save();
    }

//---------- Settings for API access  ------------

	private static String STORED_APN_NAME = "ST_APN_NAME";
	private static String STORED_APN = "ST_APN";
	private static String STORED_APN_USER = "ST_APN_USER";
	private static String STORED_APN_PASS = "ST_APN_PASS";
	private static String STORED_APN_DEFAULT = "ST_APN_DEFAULT";

	/**
	 * Overwrites stored APN slot index. Any of the four interfaces apn0..apn3 that held the slot's
	 * old APN string is repointed to the new APN, user and password, so the old value must be read
	 * before the slot is written.
	 */
	public static void setStoredAPN(int index, String name, String apn, String user, String pass, boolean default_apn)
	{
          // Get the current active APN
          String activeAPNValue = getStoredAPN(index);
          // Sized to the four interface keys apn0..apn3 checked below; adding an interface means
          // growing this array and adding its check.
          boolean [] wasActive = new boolean[4];

          // Determine if any of the 4 interfaces have been assigned that APN
          wasActive[0] = (activeAPNValue != null && activeAPNValue.equals(getStringValue("apn0")));
          wasActive[1] = (activeAPNValue != null && activeAPNValue.equals(getStringValue("apn1")));
          wasActive[2] = (activeAPNValue != null && activeAPNValue.equals(getStringValue("apn2")));
          wasActive[3] = (activeAPNValue != null && activeAPNValue.equals(getStringValue("apn3")));

          // Slot keys are the base key plus the decimal index, e.g. slot 3 stores its APN under
          // "ST_APN3".
          String idx = Integer.toString(index);
          sImpl.setStringValue(STORED_APN_NAME + idx, name);
          sImpl.setStringValue(STORED_APN + idx, apn);
          sImpl.setStringValue(STORED_APN_USER + idx, user);
          sImpl.setStringValue(STORED_APN_PASS + idx, pass);
          setBooleanValue(STORED_APN_DEFAULT + idx, default_apn);

          // Update any active interfaces with the same APN
          for (int i = 0; i < wasActive.length; i++) {
             if (wasActive[i]) {
               setStringValue("apn" + i, apn);
               setStringValue("network_username" + i, user);
               setStringValue("network_password" + i, pass);
             }
          }
	}

	/**
	 * Fills the first of slots 0..9 whose APN is null or empty and returns its index, or -1 when
	 * all ten are taken. A slot emptied by discardStoredAPN is reused first.
	 */
	public static int addStoredAPN(String name, String apn, String user, String pass, boolean default_apn)
	{
           // find the first empty slot to add the APN
           for (int idx = 0; idx < 10; idx++) {
              if (!hasStoredAPN(idx)) {
                 setStoredAPN(idx, name, apn, user, pass, default_apn);
                 return idx;
              }
           }

           // No slots are available, return an invalid index
           return -1;
	}

	/**
	 * Only the APN string is cleared; name, user, password and default flag stay stored. Because
	 * hasStoredAPN checks just the APN, the slot still counts as free.
	 */
	public static void discardStoredAPN(int idx)
	{
          sImpl.setStringValue(STORED_APN + Integer.toString(idx), null);
	}


	public static boolean hasStoredAPN(int idx)
	{
          String activeAPNValue = getStoredAPN(idx);
          return (activeAPNValue != null && activeAPNValue.length() > 0);
	}

	/**
	 * An unset default flag reads as true, so a slot with no stored flag counts as a default APN.
	 */
	public static boolean storedAPNIsDefault(int idx)
	{
          return getBooleanValue(STORED_APN_DEFAULT + Integer.toString(idx), true);
	}

	public static String getStoredAPNName(int idx)
	{
          return sImpl.getStringValue(STORED_APN_NAME + Integer.toString(idx));
	}

	public static String getStoredAPN(int idx)
	{
          return sImpl.getStringValue(STORED_APN + Integer.toString(idx));
	}

	public static String getStoredAPNUserName(int idx)
	{
          return sImpl.getStringValue(STORED_APN_USER + Integer.toString(idx));
	}

	public static String getStoredAPNPassword(int idx)
	{
          return sImpl.getStringValue(STORED_APN_PASS + Integer.toString(idx));
	}


    // Convenience Methods:

    public static boolean isUSBNetworkingEnabled() { return getBooleanValue(USBNETWORKING, false); }
    public static void    enableUSBNetworking(boolean enabled) { setBooleanValue(USBNETWORKING, enabled); }

	  static String DATA_ROAMING = "DATAROAMING";

    public static boolean isDataRoamingEnabled() {
        // With no stored value, roaming is on unless the build config has the
        // data_roaming_defaults_off option.
        return getBooleanValue(DATA_ROAMING, !Config.hasOption("data_roaming_defaults_off"));
    }

    public static void    enableDataRoaming(boolean enabled)
    {
        sImpl.setIntValue(DATA_ROAMING, (enabled) ? 1 : 0);
    }


    static String ENABLE_AUTO_CHAT     = "enable_auto_chat";
    static String SKIP_CURRENT_CHAT_SOUNDS = "skip_chat_sounds";
    static String USBNETWORKING = "usb_networking";

    public static boolean enableAutoChat() {
        return getBooleanValue(ENABLE_AUTO_CHAT, false);
    }

    static String HOME_PLMN     = "HOME_PLMN";

    public static boolean skipCurrentChatSounds() {
        return getBooleanValue(SKIP_CURRENT_CHAT_SOUNDS, false);
    }

    public static String getHomePLMN()
    {
      return sImpl.getStringValue(HOME_PLMN);
    }

    static void setHomePLMN(String plmn)
    {
      sImpl.setStringValue(HOME_PLMN, plmn);
    }

    // Settings about Time
    public static String TIME_ZONE_ID = "TMZN";
    public static String TIME_FORMAT  = "TMFRMT";

    /**
     * Unless a value is stored, the result comes from a system resource string parsed once and
     * cached. 0 serves as the "not loaded" marker, so a resource value of 0 is parsed again on
     * every call.
     */
    public static int getTimeFormat()
    {
      // The default comes from the system resources and is looked up once
      synchronized (Settings.class) {
        if (sDefaultTimeFormat == 0)
          sDefaultTimeFormat = Integer.parseInt(ResourceDatabase.getSysString(LocaleResources.ID_DEFAULT_TIME_FORMAT));
      }
      return sImpl.getIntValue(TIME_FORMAT, sDefaultTimeFormat);
    }

    public static void setTimeFormat(int tf)
    {
      // The store is written and the change event sent only when the value differs, so setting the
      // current format again sends no event.
      if (tf != getTimeFormat()) {
        sImpl.setIntValue(TIME_FORMAT, tf);
        EventManager.sendTimeFormatChangedEvent();
      }
    }

    static private int sDefaultTimeFormat;


    static String kPacketTracing = "packet_tracing";

    public static void enablePacketTracing(boolean enable)
    {
        setBooleanValue(kPacketTracing, enable);
    }
    public static boolean getPacketTracing()
    {
        return getBooleanValue(kPacketTracing, false);
    }

    static String DEBUG_AT_FLAGS         = "at_driver";

    static String SEND_RADIO_RESET_LOG         = "send_radio_reset_log";

    static public void setSendRadioResetLog(boolean b)
    {
        setBooleanValue(SEND_RADIO_RESET_LOG,b);
    }

    static public boolean getSendRadioResetLog()
    {
        return getBooleanValue(SEND_RADIO_RESET_LOG,false);
    }

    static String SEND_EVENT_LOG         = "send_event_log";
    static public void setSendEventLog(boolean b)
    {
        setBooleanValue(SEND_EVENT_LOG,b);
    }

    static public boolean getSendEventLog()
    {
        return getBooleanValue(SEND_EVENT_LOG,false);
    }

    static String SIM_PARTNER_ID         = "sim_partner_id";

    public static String ALLOW_PRIVACY_LOCK_KEY = "allow_privacy_lock";

    static public void setUserID(int id)
    {
        sImpl.setIntValue(USER_ID, id);
    }

    static public int getUserID()
    {
        return getIntValue(USER_ID, -1);
    }

    static public void setSimulatorPartnerID(int id)
    {
        sImpl.setIntValue(SIM_PARTNER_ID, id);

    }

    static public int getSimulatorPartnerID()
    {
        return getIntValue(SIM_PARTNER_ID, -1);
    }

    //Service Panel Settings
    static String SERVICE_HOST      = "SVCHST";
    static String SERVICE_PORT      = "SVCPORT";
    static String SERVICE_SECURE    = "SVCSEC";
    static String SERVICE_RE_DIRECTOR = "SVCREDIR";
    static String WEB_PROXY_HOST    = "WPRXYHST";
    static String WEB_PROXY_PORT    = "WPRXYPORT";
    static String BROWSER_PROXY_MACHINE = "BROWSER_PROXY";
    static String BROWSER_PROXY_PORT = "BROWSER_PROXY_PORT";
    static String REPEATER_HOST    = "RPTHST";

    static String ACCOUNT_DEACTIVATED = "BAD_ACCT";

    //Settings for development
    static public String LOCAL_DIRECTOR = "LOCAL_DIRECTOR";
    static String LOCAL_DIRECTOR_PORT = "LOCAL_DIRECTOR_PORT";

    /**
     * A configured dispatcher overrides the stored host. A null or empty stored host falls back to
     * the built-in address.
     */
    static public String  getServiceHost()
    {
        // for development
        if ( Config.DISPATCHER() != null )
            return Config.DISPATCHER();

        String host =  sImpl.getStringValue(SERVICE_HOST);
        if ( StringUtils.isEmpty( host ) )
            return "disp.qa.service.example";

        return host;
    }

    static public int getDirectorPort()
    {
        // for development
        int port =  sImpl.getIntValue(LOCAL_DIRECTOR_PORT, -1);
        if ( port >= 0 )
            return port;

        return 5001;
    }

    static public int getServicePort()
    {
        // A negative stored port is treated as unset and gives 25025, so a negative value can't be
        // kept.
        int port = getIntValue(SERVICE_PORT, -1);
        if ( port < 0 )
            return 25025;
        return port;
     }

    static public  boolean getServiceSecure()
    {
        // Without a stored value this returns false. Only an exact 1 means secure.
        return getIntValue(SERVICE_SECURE, -1)==1;
    }

    static public boolean
    getServiceReDirector()
    {
        // Builds without a service panel always use the re-director and never a web proxy,
        // whatever is stored.
        if (!Config.hasOption("has_service_panel")) {
          return true;
        } else {
          return getBooleanValue(SERVICE_RE_DIRECTOR, true);
        }
    }

    static public String getWebProxyHost()
    {
        if (!Config.hasOption("has_service_panel")) {
          return null;
        } else {
          return sImpl.getStringValue(WEB_PROXY_HOST);
        }
    }

    static public int getWebProxyPort()
    {
        // As with the service port, negative means unset and gives 25027.
        int port = getIntValue(WEB_PROXY_PORT, -1);
        if ( port < 0 )
            return 25027;
        return port;
    }

    static public String getBrowserProxyMachine()
    {
        return sImpl.getStringValue(BROWSER_PROXY_MACHINE);
    }

    static public int getBrowserProxyPort()
    {
        return getIntValue(BROWSER_PROXY_PORT, -1);
    }

    static public String getRepeaterHost()
    {
        String host = sImpl.getStringValue(REPEATER_HOST);
        if ( StringUtils.isEmpty( host) )
            return "repeater.prod1.service.example";

        return host;
    }

    static public boolean getAccountDeactivated()
    {
        return getBooleanValue(ACCOUNT_DEACTIVATED, false);
    }

    static String DEVICE_CODE_KEY = "PASSCODE";
    static String DEVICE_MASTER_CODE_KEY = "MSCODE";

    static String getDevicePassCode()
    {
        return sImpl.getStringValue(DEVICE_CODE_KEY);
    }

    static String getDeviceMasterCode()
    {
        return sImpl.getStringValue(DEVICE_MASTER_CODE_KEY);
    }

    static String getSystemRSAKey()
    {
        return sImpl.getStringValue(SYSTEM_RSA_KEY);
    }

    static void setSystemRSAKey(String key)
    {
        sImpl.setStringValue(SYSTEM_RSA_KEY, key);
    }

    // User account settings
    static String USER_ID = "USERID";
    static String SIMID  = "SIMID";
    static String USER_NAME = "USERNAME";
    static String PASSWORD  = "PASSWORD";
    static String OBFUSCATED_PWD  = "OBFUSCATED_PASSWORD";
    static String USERS_FIRST_NAME = "FIRSTNAME";
    static String USERS_LAST_NAME  = "LASTNAME";

    static String NEW_DEVICE_SIGNATURE = "VIRGINHIPTOP";
    static String MAIL_QUOTA_KEY = "MAILQUOTA";

    static String SYSTEM_RSA_KEY = "RSAKEY";

    static void setNewDevice(boolean newDevice) {
      if (newDevice) {
        // Set the NewDevice Flag
        sImpl.setIntValue(NEW_DEVICE_SIGNATURE, 1);
      } else {
        // Clear the NewDevice Flag if it has been set
        if (getIntValue(NEW_DEVICE_SIGNATURE, -1) != -1) {
          remove(NEW_DEVICE_SIGNATURE);
        }
      }
    }

    static boolean isNewDevice() {
        // Only a positive stored value marks a new device; 0 or a missing key read as not new.
        boolean newDevice = (getIntValue(NEW_DEVICE_SIGNATURE, -1) > 0);

        return newDevice;
    }


    static String getCachedSIMID()
    {
        return sImpl.getStringValue(SIMID);
    }

    static void setCachedSIMID(String sIMID)
    {
        sImpl.setStringValue(SIMID, sIMID);
    }

    static String LAST_SHUTDOWN     = "SHUTDOWN";


    static public void setServiceHost(String host)
    {   sImpl.setStringValue(SERVICE_HOST, host); }

    static public void setServicePort(int port)
    {   sImpl.setIntValue(SERVICE_PORT, port); }

    static public void setLocalDirector(String host)
    {   sImpl.setStringValue(LOCAL_DIRECTOR, host); }

    static public void setLocalDirectorPort(int port)
    {   sImpl.setIntValue(LOCAL_DIRECTOR_PORT,port); }

    static public void setServiceSecure(boolean secure)
    {   sImpl.setIntValue(SERVICE_SECURE, secure ? 1 : 0); }

    static public void setServiceReDirector(boolean redirect)
    {   sImpl.setIntValue(SERVICE_RE_DIRECTOR, redirect ? 1 : 0); }

    static public void setWebProxyHost(String host)
    {   sImpl.setStringValue(WEB_PROXY_HOST, host); }

    static public void setWebProxyPort(int port)
    {   sImpl.setIntValue(WEB_PROXY_PORT, port); }

    static public void setBrowserProxyMachine(String machine)
    {   sImpl.setStringValue(BROWSER_PROXY_MACHINE, machine); }

    static public void setBrowserProxyPort(int port)
    {   sImpl.setIntValue(BROWSER_PROXY_PORT, port); }

    static public void setAccountDeactivated(boolean active)
    {  sImpl.setIntValue(ACCOUNT_DEACTIVATED, active ? 1 : 0); }

    static void setDevicePassCode(String deviceCode)
    {   sImpl.setStringValue(DEVICE_CODE_KEY, deviceCode); }

    static void setDeviceMasterCode(String deviceMasterCode)
    {   sImpl.setStringValue(DEVICE_MASTER_CODE_KEY, deviceMasterCode); }

    public static void setLastShutdownTime(Date lastShutdownTime)
    {
      // value of -1 means no shutdown time is recorded
      int value = -1;

      if(lastShutdownTime != null) {
        value = lastShutdownTime.getTime();
      }
      sImpl.setIntValue(LAST_SHUTDOWN, value);
    }

    public static Date getLastShutdownTime()
    {
      Date lastShutdownTime = null;

      int shutdownTime = getIntValue(LAST_SHUTDOWN, -1);
      if(shutdownTime != -1) {
        lastShutdownTime = new Date();
        lastShutdownTime.setTime(shutdownTime);
      }
      return lastShutdownTime;
    }

    public static String getUserName()
    { return sImpl.getStringValue(USER_NAME); }

    public static void setUserName(String userName)
    {   sImpl.setStringValue(USER_NAME, userName); }

    public static String getPassword(boolean obfuscate)
    {
      if (obfuscate)
          return sImpl.getObfuscatedStringValue(PASSWORD);
      else
          return sImpl.getStringValue(PASSWORD);
    }

    public static void setPassword(String password, boolean obfuscate)
    {
      // A null password is ignored, leaving the stored one in place. Use remove or
      // clearAuthenticationInfo to delete it.
      if(password == null) {
          return;
      }
      if (obfuscate)
          sImpl.setObfuscatedStringValue(PASSWORD, password);
      else
          sImpl.setStringValue(PASSWORD, password);
    }

    public static boolean getPwdObfuscationSetting()
    {
      String result = sImpl.getStringValue(OBFUSCATED_PWD);
      if(result == null)
        return false;
      else if(result.equals("YES"))
        return true;
      else  return false;
    }

    public static void setPwdObfuscationSetting(boolean setting)
    {
      if(setting)
        sImpl.setStringValue(OBFUSCATED_PWD, "YES");
      else
        sImpl.setStringValue(OBFUSCATED_PWD, "NO");
    }

    // Standard Locale Settings
    private static String LOCALE = "LOCALE";
    private static String KEYBOARD_LOCALE = "KEYBOARDLOCALE";

    /**
     * Get the default user locale
     * @return Locale This is MANDATORY. Users shall have a default
     *                 locale to work with.
     * @see #getKeyboardLocale
     */
    public static Locale getLocale()
    {
        //
        // Order is: 1. Users Settings
        //           2. Partner Settings (Sys Image)
        //           3. en_US.
        //
        String locString = sImpl.getStringValue(LOCALE);
        // Unlike restoreDeviceSettings, an empty stored string is not replaced here and is passed
        // on to the parser.
        if (locString == null)
            locString = Config.PARTNER_LOCALE();
        // The en_US fallback is written back, so later calls find a stored locale and stop
        // consulting the partner config.
        if (locString == null) {
            Locale local = new Locale("en","US");
            setLocale(local);
            return local;
        } else {
            return new Locale(LocaleUtils.getLanguageFromString(locString),
                              LocaleUtils.getRegionFromString(locString),
                              LocaleUtils.getVariantFromString(locString));
        }
    }

    public static void setLocale(String localeStr)
    {
        sImpl.setStringValue(LOCALE, localeStr);
    }

    public static void setLocale(Locale locale)
    {
        setLocale(locale.toString());
    }

    /**
     * Get the default keyboard locale. This is used to change the keyboard
     * localizations as well as satisfy auto text filter preferences.
     * @return Locale The locale of the keyboard
     * @see #getLocale
     */
    public static Locale getKeyboardLocale()
    {
        //
        // Order is: 1. Users Settings
        //           2. Partner keyboard locale (Sys Image)
        //           3. Partner locale (Sys Image)
        //           4. Default Locale.
        //
        String keyboardLocStr = sImpl.getStringValue(KEYBOARD_LOCALE);
        if (keyboardLocStr == null)
            keyboardLocStr = Config.PARTNER_KEYBOARD_LOCALE();
        if (keyboardLocStr == null)
            keyboardLocStr = Config.PARTNER_LOCALE();
        // Persisting the platform default also reloads the keymap through setKeyboardLocale.
        if (keyboardLocStr == null) {
            Locale local = Locale.getDefault();
            setKeyboardLocale(local);
            return local;
        } else {
            return new Locale(LocaleUtils.getLanguageFromString(keyboardLocStr),
                                      LocaleUtils.getRegionFromString(keyboardLocStr),
                                      LocaleUtils.getVariantFromString(keyboardLocStr));
        }
    }

    public static void setKeyboardLocale(String localeStr)
    {
      // Storing first matters: the keymap reload reads the locale back through getKeyboardLocale,
      // including its fallbacks.
      sImpl.setStringValue(KEYBOARD_LOCALE, localeStr);

      // Tell the keymanager to reload the keymaps.
      setKeymapForLocale( getKeyboardLocale().toString() );
    }

    /**
     * When the keymap can't be set, the keyboard locale falls back to the platform default. The
     * recursion through setKeyboardLocale ends because the retry is skipped once localeStr already
     * equals the default.
     */
    private static void setKeymapForLocale( String localeStr )
    {
      String [] keymap = sImpl.getSimKeymap();
      try {
       KeyboardManager.setKeymap(keymap, localeStr.toString());
      } catch (Exception e) {
        // fallback to system default.
        Locale defaultLocale = Locale.getDefault();
        if ( !localeStr.equals( defaultLocale.toString() ) )
        {
          DEBUG.p( "----Failed to set keymap for locale: " + localeStr );
          DEBUG.p( "----Setting keymap to default" );
          setKeyboardLocale(defaultLocale);
        }
      }

    }

    public static void setKeyboardLocale(Locale locale)
    {
        setKeyboardLocale(locale.toString());
    }


    public static int getMailQuota()
    {
      return Settings.getIntValue(MAIL_QUOTA_KEY, -1);
    }

    public static void setMailQuota(int quota)
    {
      Settings.setIntValue(MAIL_QUOTA_KEY, quota);
    }

    public static String getUserFirstName()
    {
      return sImpl.getStringValue(USERS_FIRST_NAME);
    }

    public static void setUserFirstName(String firstName)
    {
      sImpl.setStringValue(USERS_FIRST_NAME, firstName);
    }

    public static String getUserLastName()
    {
      return sImpl.getStringValue(USERS_LAST_NAME);
    }

    public static void setUserLastName(String lastName)
    {
      sImpl.setStringValue(USERS_LAST_NAME, lastName);
    }

    // Misc. user settings
    public static String DEFAULT_BROWSER = "DEF_BROWSER";

    // Settings for Network Audio connecting milestone
    private static String SETTINGS_NETWORK_AUDIO_FEEDBACK_ENABLED =
         "CONNECT_AUDIO_ENABLED";
    private static String SETTINGS_PLAY_NETWORK_AUDIO_FEEDBACK =
         "CONNECT_AUDIO";

    private static String HINGE_ROTATION_COUNT = "HINGE_ROTATION_COUNT";

    public static String JUMP_SHORTCUTS_ENABLED = "CLASSIC_JUMP_SHORTCUTS_ENABLED";


    public static boolean getNetworkAudioFeedbackEnabled() {
        // Stored as 1/0 but tested with > 0, so a missing key (-1) reads as disabled.
        return (sImpl.getIntValue(SETTINGS_NETWORK_AUDIO_FEEDBACK_ENABLED, -1)) > 0;
    }

    /** Get Play Audio Feedback Setting
    * @return The stored setting; if the setting is unavailable we
    * default to false.
    */
    public static boolean getNetworkAudioFeedback()
    {
        return (sImpl.getIntValue(SETTINGS_PLAY_NETWORK_AUDIO_FEEDBACK,-1))>0;
    }

    public static void setNetworkAudioFeedback(boolean playAudio)
    {
        sImpl.setIntValue(SETTINGS_PLAY_NETWORK_AUDIO_FEEDBACK,playAudio?1:0);
    }

    // Settings for controlling the number of times the hinge has been rotated.
    public static int getHingeRotationCount() {
        return(sImpl.getIntValue(HINGE_ROTATION_COUNT, 0));
    };
    public static void setHingeRotationCount(int count) {
            sImpl.setIntValue(HINGE_ROTATION_COUNT,count);
    };

    public static String NUM_BROWSER_WINDOWS = "NUM_BROWSER_WINDOWS";

    public static String getDefaultBrowser() {
        return sImpl.getStringValue(DEFAULT_BROWSER);
    }

    public static void setDefaultBrowser(String app_path) {
        sImpl.setStringValue(DEFAULT_BROWSER,app_path);
    }

    static private String BIG_OBJECT_CHUNK_SIZE = "BIG_OBJ_CHUNK_SIZE";
    static public int getBigObjectChunkSize() {
        return sImpl.getIntValue(BIG_OBJECT_CHUNK_SIZE,1024);
    }

    static public void setBigObjectChunkSize(int size) {
        sImpl.setIntValue(BIG_OBJECT_CHUNK_SIZE,size);
    }

    static private String SERVICE_SENDER_INTERVAL = "SERVICE_SENDER_INTERVAL";
    static public int getServiceSenderTimeoutInterval() {
        return sImpl.getIntValue(SERVICE_SENDER_INTERVAL,5000);
    }

    static public void setServiceSenderTimeoutInterval(int interval) {
        sImpl.setIntValue(SERVICE_SENDER_INTERVAL, interval);
    }

    static private String BT_DEVICE_ADDRESS = "BT_DEVICE_ADDRESS";
    static public String getBluetoothAddress() {
        return sImpl.getStringValue(BT_DEVICE_ADDRESS);
    }
    static public void setBluetoothAddress(String address) {
        sImpl.setStringValue(BT_DEVICE_ADDRESS, address);
    }

    private static String WIRED_HEADSET_TYPE = "WIRED_HEADSET_TYPE";
    public static int getWiredHeadsetType() {
        return sImpl.getIntValue(WIRED_HEADSET_TYPE, 3);
    }

    public static void setWiredHeadsetType(int headset_type) {
        sImpl.setIntValue(WIRED_HEADSET_TYPE, headset_type);
    }

    // Keys for storing information about the OTA update state.
    public static String OTA_START_TIME = "OTA_START";
    public static String OTA_PAUSES = "OTA_PAUSES";
    public static String OTA_PAUSE_DURATION = "OTA_PAUSE_DURATION";
    public static String OTA_LAST_VALUE = "OTA_LAST_VALUE";
    public static String OTA_PAUSE_TIME = "OTA_PAUSE_TIME";

    // Settings for storing info about "My 5"
    private static String MY_5_APP_NAME = "MY_5_APP_NAME";

    public static String getMy5AppName() {
        String appName = sImpl.getStringValue(MY_5_APP_NAME);
        // A null or empty stored name falls back to the My 5 bundle's display name. It returns
        // null when that bundle is absent too.
        if (StringUtils.isEmpty(appName)) {
            Bundle my5Bundle = Registrar.getMy5Bundle();
            if (my5Bundle != null) {
                appName = my5Bundle.getDisplayName();
            }
        }
        return appName;
    }

    public static void setMy5AppName(String appName) {
        sImpl.setStringValue(MY_5_APP_NAME, appName);
    }

    private static String MY_5_USER_NAME = "MY_5_USER_NAME";

    public static String getMy5UserName() {
        return sImpl.getStringValue(MY_5_USER_NAME);
    }

    public static void setMy5UserName(String userName) {
        // Null or empty removes the key rather than storing an empty string, so the getter returns
        // null.
        if (userName == null || userName.length() == 0) {
            sImpl.remove(MY_5_USER_NAME);
        } else {
            sImpl.setStringValue(MY_5_USER_NAME, userName);
        }
    }

    private static String MY_5_SIM_IDENTIFIER = "MY_5_SIM_IDENTIFIER";

    public static String getMy5SimIdentifier() {
        return sImpl.getStringValue(MY_5_SIM_IDENTIFIER);
    }

    public static void setMy5SimIdentifier(String identifier) {
        if (identifier == null || identifier.length() == 0) {
            sImpl.remove(MY_5_SIM_IDENTIFIER);
        } else {
            sImpl.setStringValue(MY_5_SIM_IDENTIFIER, identifier);
        }
    }

    private static String MY_5_DEBUG = "MY_5_DEBUG";

    public static void enableMy5Debug(boolean val) {
        setBooleanValue(MY_5_DEBUG, val);
    }
    public static boolean isMy5DebugEnabled() {
        return getBooleanValue(MY_5_DEBUG, false);
    }

    private static String MY_5_VIRGIN_CLIENT = "MY_5_VIRGIN_CLIENT";

    /**
     * Writes 0 for true and 1 for false; isVirginMy5Client depends on this inversion.
     */
    public static void setVirginMy5Client(boolean val) {
        sImpl.setIntValue(MY_5_VIRGIN_CLIENT, (val) ? 0 : 1);
    }
    /**
     * The stored int is inverted relative to the flag: setVirginMy5Client(true) writes 0 and false
     * writes 1, and a missing key reads as 0, so an unset device reports true. Keep the setter and
     * getter in step when changing either.
     */
    public static boolean isVirginMy5Client() {
        return (getIntValue(MY_5_VIRGIN_CLIENT, 0) == 0) ? true : false;
    }

    // Settings for storing info about "My 5 - Instrumentation"
    // Module for DeviceMessages
    private static String INSTR_DEVICE_MSG_AT_BOOT = "INSTR_DEVICE_MSG_AT_BOOT";

    public static String
    getInstrumentationDeviceMessagesAtBoot() {
        return sImpl.getStringValue(INSTR_DEVICE_MSG_AT_BOOT);
    }

    public static void
    setInstrumentationDeviceMessagesAtBoot(String int_deviceMessages) {
        if (   int_deviceMessages == null
            || int_deviceMessages.length() == 0) {
            sImpl.remove(INSTR_DEVICE_MSG_AT_BOOT);
        } else {
            sImpl.setStringValue(INSTR_DEVICE_MSG_AT_BOOT, int_deviceMessages);
        }
    }

    // General Instrumentation Settings

    private static String INSTR_EXTERNAL = "INSTR_EXTERNAL";

    public static void enableInstrumentationExternal(boolean isEnabled) {
        // Disabling removes the key instead of storing 0; the getter's false default covers the
        // absent case.
        if ( isEnabled ) {
            setBooleanValue(INSTR_EXTERNAL, true);
        } else {
            sImpl.remove(INSTR_EXTERNAL);
        }
    }

    public static boolean isInstrumentationExternal() {
        return getBooleanValue(INSTR_EXTERNAL, false);
    }

    private static String INSTR_DEBUG = "INSTR_DEBUG";

    public static void enableInstrumentationDebug(boolean isEnabled) {
        if ( isEnabled ) {
            setBooleanValue(INSTR_DEBUG, true);
        } else {
            sImpl.remove(INSTR_DEBUG);
        }
    }

    public static boolean isInstrumentationDebugEnabled() {
        return getBooleanValue(INSTR_DEBUG, false);
    }

    // The installed implementation for the phone
    static SettingsImpl  sImpl;
}
