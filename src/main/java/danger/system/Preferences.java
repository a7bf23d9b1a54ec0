/*
 * Keeps typed preference values under short string keys by delegating every read and write to one
 * shared PreferencesStorage, with booleans stored as the integers 1 and 0. init must run before
 * any accessor or restorePreferences, because it fills the static sDefaults, sKeys and sStorage
 * fields those methods read. init loads per-device defaults from the system resource database,
 * builds the key table (adding a speaker-type suffix on some devices) and creates the storage and
 * notification filter. The delay and contrast accessors pick a key and a default from the two
 * arrays by the same INDEX_* position, and restorePreferences pushes stored light-meter,
 * key-repeat and contrast values to Hardware.
 */
package danger.system;

import danger.app.ResourceDatabase;

/**
 * Stores user (and other) preferences
 * <p>
 * For each preference item stored, there is an associated key under which
 * its value is stored.
 * <p>
 * Methods are provided to operate on the data.
 */

public class Preferences
{
    /**
     * Written to Settings.PREFERENCE_VERSION by init only when no version is stored yet and the
     * device is not on its first boot.
     */
    static final int		CURRENT_VERSION  = 1;
    
    /**
     * Created by init; nothing else in this class reads or replaces it.
     */
    static NotificationFilter	sNotificationFilter;

    
    /**
     * Fallbacks used by restorePreferences when no value is stored under KEY_REPEAT_DELAY or
     * KEY_REPEAT_RATE.
     */
    public static final int     DEFAULT_KEY_REPEAT_DELAY            = 2;
    public static final int     DEFAULT_KEY_REPEAT_RATE             = 10;
        
    public static final int     DEFAULT_VERTICAL_TRACKBALL_SPEED    = 4;
    public static final int     DEFAULT_HORIZONTAL_TRACKBALL_SPEED  = 4;
    public static final int     DEFAULT_SCROLL_ACCELERATION         = 12;
    
    public static final boolean DEFAULT_ALLOW_TRACKBALL_CLICKS      = true;
    
    public static final boolean DEFAULT_SCREEN_SAVER_ENABLED        = true;
    /**
     * Always the opposite of the Config flag, and evaluated once when this class is first loaded.
     */
    public static final boolean DEFAULT_SCREEN_SAVER_LCD_OFF_ENABLED =
                                        !Config.SCREEN_SAVER_DEFAULTS_TO_PILL_CLOCK();
    
    
    public static final boolean DEFAULT_KEY_GUARD_ENABLED           = true;
    public static final int     DEFAULT_KEY_GUARD_CUSTOM_MESSAGE_MAX_CHARS_WIDTH
                                                                    = 40;
    
    public static final int     DEFAULT_SYSTEM_SLEEP_DELAY          = 2000;
    
    public static final boolean DEFAULT_AUTO_BACKLIGHT_ENABLED      = true;
    public static final boolean DEFAULT_USE_LIGHT_METER             = true;
    
    public static final int     DEFAULT_AUTO_TEXT_FLAGS             = 3;
    
    public static final int     DEFAULT_PENDING_RING                = 0;
    public static final int     DEFAULT_PENDING_RING_SECONDS        = 600; // 10 minutes.

    public static final boolean kDefaultSwitchToEnabled             = false;
    /**
     * Time values are counted in seconds after midnight, so 79200 = 22 × 3600 and 27000 = 7.5 ×
     * 3600.
     */
    public static final int     DEFAULT_SWITCH_TO_TIME              = 79200; // 10 PM.
    public static final boolean kDefaultSwitchBackEnabled           = false;
    public static final int     DEFAULT_SWITCH_BACK_TIME            = 27000; // 7:30 AM.

    public static final boolean DEFAULT_WEEK_SCHEDULE_ENABLED       = false;
    public static final int     DEFAULT_WEEK_SCHEDULE_VALUE         = 0;

    /**
     * Shared by getDpadMatchesTrackball and restoreDpadMatchesTrackball, so both agree on the
     * default.
     */
    private static final boolean DEFAULT_DPAD_MATCHES_TRACKBALL     = false;

    /**
     * A value is stored under exactly its key string, so changing any constant here leaves values
     * already stored under the old key unreachable.
     */
    public static final String  KEY_GUARD_ENABLED                   = "KGRD";
    /**
     * The private delay and contrast keys are only reached through sKeys, so on most speaker types
     * they are stored with a suffix, such as "KGDL_abc" for speaker type "abc".
     */
    private static final String KEY_GUARD_DELAY                     = "KGDL";
    public static final String  KEY_GUARD_CUSTOM_IMAGE              = "KGCI";
    public static final String  KEY_GUARD_CUSTOM_MESSAGE            = "UMSG";
    public static final String  KEY_GUARD_CUSTOM_WINDOW             = "KGCW";

    private static final String SCREEN_SAVER_PRIMARY_DELAY          = "SSPD";
    private static final String SCREEN_SAVER_SECONDARY_DELAY        = "SSSD";
    public static final String  SCREEN_SAVER_ENABLED                = "SSEN";
    public static final String  SCREEN_SAVER_LCD_OFF_ENABLED        = "SSLO";

    public static final String  SYSTEM_SLEEP_DELAY                  = "SLDL";

    public static final String  LUGGAGE_TAG                         = "LTAG";

    public static final String  AUTO_BACKLIGHT_ENABLED              = "AUBK";
    private static final String BACKLIGHT_DELAY                     = "BKLT";
    public static final String  USE_LIGHT_METER                     = "LTMR";
    private static final String SCREEN_CONTRAST                     = "CTRA";
    
    public static final String  KEY_REPEAT_DELAY                    = "KDLY";
    public static final String  KEY_REPEAT_RATE                     = "KRAT";

    public static final String  VERTICAL_TRACKBALL_SPEED            = "TRKV";
    public static final String  HORIZONTAL_TRACKBALL_SPEED          = "TRKH";
    public static final String  ALLOW_TRACKBALL_CLICKS              = "TRCL";
    public static final String  SCROLL_ACCELERATION                 = "SACC";
    
    public static final String  HOT_KEYS_WITHOUT_SHOULDER_BUTTONS   = "HKEYS";
    public static final String  HOT_KEYS_WITH_SHOULDER_BUTTONS      = "HKEYS_M1";
    
    public static final String  AUTO_TEXT_FLAGS                     = "AUTOTEXTFLAGS";
    public static final String  AUTO_TEXT_RULES                     = "AUTOTEXTRULES";
    public static final String  AUTO_TEXT_USER_RULES                = "AUTOTEXTUSERRULES";
    public static final String  SPEED_DIAL                          = "SPEEDDIAL";
    
    public static final String  PENDING_RING_TONE                   = "PENDINGRING";
    public static final String  PENDING_RING_SECONDS                = "PENDINGRINGSECONDS";
    public static final String  SWITCH_TO_ENABLED                   = "SWITCHTOENABLED";
    public static final String  SWITCH_TO_PROFILE                   = "SWITCHTOPROFILE";
    public static final String  SWITCH_TO_TIME                      = "SWITCHTOTIME";
    public static final String  SWITCH_BACK_ENABLED                 = "SWITCHBACKENABLED";
    public static final String  SWITCH_BACK_PROFILE                 = "SWITCHBACKPROFILE";
    public static final String  SWITCH_BACK_TIME                    = "SWITCHBACKTIME";

    public static final String  WEEK_SCHEDULE_ENABLED               = "WEEKSCHEDENABLED";
    public static final String  WEEK_SCHEDULE_VALUE                 = "WEEKSCHEDVALUE";
    public static final String  WEEK_SCHEDULE_PROFILE               = "WEEKSCHEDPROFILE";

    public final static String  INPUTMETHOD_FAVORITES  = "INPUT-FAVORITES";

    // do not translate
    public static final String  CHOOSER_THEME          = "chooser_theme";

    // do not translate
    public static final String  CHOOSER_JUMP_APP       = "chooser_jump_app";
        // possible values for CHOOSER_JUMP_APP
        public static final int JUMP_TO_MYFAVES        = 0;
        public static final int JUMP_TO_PHONE          = 1;

    public static final String  BT_ON                  = "BT_ON";
    public static final String  BT_VISIBILITY          = "BT_VISIBILITY";
    public static final String  BT_DEVICE_NAME         = "BT_DEVICE_NAME";
    public static final String  BT_AUTH_MODE           = "BT_AUTH_MODE";
    public static final String  BT_ENCRYPTION          = "BT_ENCRYPTION";
    public static final String  BT_TRUST_LEVEL         = "BT_TRUST_LEVEL";
    public static final String  BT_AUTO_TRY_PIN        = "BT_AUTO_TRY_PIN";

    // Whether the user has allowed the phone to do OTA updates while
    // roaming.
    public static final String  ALLOW_OTA_WHILE_ROAMING         = "ROAMING_OTA";
    /**
     * Default callers pass for ALLOW_OTA_WHILE_ROAMING; 0 reads as false through getBooleanValue.
     */
    public static final int     ALLOW_OTA_WHILE_ROAMING_DEFAULT = 0;

    public static final String USB_MODE                = "USB_MODE";
    public static final int DEFAULT_USB_MODE           = 0;

    private static final String DPAD_MATCHES_TRACKBALL = "DPAD";

    /**
     * Indexes 0 to 3 address both sDefaults and sKeys, so a delay key and its resource default
     * must share the same position.
     */
    private static final int INDEX_PRIMARY_SCREEN_SAVER_DELAY   = 0;
    private static final int INDEX_SECONDARY_SCREEN_SAVER_DELAY = 1;
    private static final int INDEX_KEY_GUARD_DELAY              = 2;
    private static final int INDEX_BACKLIGHT_DELAY              = 3;

    /**
     * Only the first four indexes have a slot in sDefaults; a new entry with a resource default
     * must take an index below this, shifting contrast up and raising both counts.
     */
    private static final int NUM_DEFAULTS                       = 4;

    /**
     * Contrast has a key but no sDefaults slot; its default is kept separately in
     * sDefaultContrast.
     */
    private static final int INDEX_SCREEN_CONTRAST              = 4;
    private static final int NUM_KEYS                           = 5;
    
    /**
     * All four fields stay null or zero until init runs, so any accessor called earlier throws
     * NullPointerException.
     */
    static PreferencesStorage sStorage;
    static int[] sDefaults;
    static String[] sKeys;
    static int sDefaultContrast;

    static void convertFrom10()
    {
    }

    /**
     * Reads through sStorage and sKeys, so it must be called after init.
     */
    static void restorePreferences()
    {
        // Any Throwable from the light-meter step is swallowed, so key repeat and contrast are
        // still applied when it fails.
        try {
            Hardware.useLightMeter(getBooleanValue(USE_LIGHT_METER, DEFAULT_USE_LIGHT_METER)); 
        }
        catch (Throwable e) {
        }

        Hardware.setKeyRepeatDelay(getIntValue(KEY_REPEAT_DELAY, DEFAULT_KEY_REPEAT_DELAY));
        Hardware.setKeyRepeatRate(getIntValue(KEY_REPEAT_RATE, DEFAULT_KEY_REPEAT_RATE));
        // Falls back to the current hardware contrast, so with no stored value the contrast is set
        // to what it already is, unlike getScreenContrast, which falls back to the resource
        // default.
        Hardware.setContrast(getIntValue(sKeys[INDEX_SCREEN_CONTRAST], 
                                         Hardware.getContrast()));
    }
    
    /**
        Initialize the preference defaults and the storage.
    */
    public static void init()
    {
        // cache all the resource values
        sDefaultContrast = ResourceDatabase.getSysInt(PreferencesResources.ID_DEFAULT_BACKLIGHT_VALUE);
        // Only the resource-backed defaults are cached here; all stored values are read from
        // storage on each call.
        sDefaults = new int[NUM_DEFAULTS];

        sDefaults[INDEX_PRIMARY_SCREEN_SAVER_DELAY] 
            = ResourceDatabase.getSysInt(PreferencesResources.ID_DEFAULT_SCREEN_SAVER_PRIMARY_DELAY);
        sDefaults[INDEX_SECONDARY_SCREEN_SAVER_DELAY] 
            = ResourceDatabase.getSysInt(PreferencesResources.ID_DEFAULT_SCREEN_SAVER_SECONDARY_DELAY);
        sDefaults[INDEX_KEY_GUARD_DELAY] 
            = ResourceDatabase.getSysInt(PreferencesResources.ID_DEFAULT_KEY_GUARD_DELAY);
        sDefaults[INDEX_BACKLIGHT_DELAY] 
            = ResourceDatabase.getSysInt(PreferencesResources.ID_DEFAULT_BACKLIGHT_DELAY);
        
        sKeys = new String[NUM_KEYS];
        sKeys[INDEX_PRIMARY_SCREEN_SAVER_DELAY]   = SCREEN_SAVER_PRIMARY_DELAY;
        sKeys[INDEX_SECONDARY_SCREEN_SAVER_DELAY] = SCREEN_SAVER_SECONDARY_DELAY;
        sKeys[INDEX_KEY_GUARD_DELAY]              = KEY_GUARD_DELAY;
        sKeys[INDEX_BACKLIGHT_DELAY]              = BACKLIGHT_DELAY;
        sKeys[INDEX_SCREEN_CONTRAST]              = SCREEN_CONTRAST;

        // set the appropriate keys for the speaker type.
        String speakerType = HardwareCapabilities.getSpeakerType();
        // "m2" and "style" keep the bare keys; every other type suffixes all five keys, contrast
        // included.
        if (!(speakerType.equals("m2") || speakerType.equals("style"))) {
            for (int i = 0; i < NUM_KEYS; i++)
                sKeys[i] = sKeys[i] + "_" + speakerType;
        }
        
        // -1 marks that no preference version has been stored; a missing new-device signature
        // counts as not first boot.
        int version = Settings.getIntValue(Settings.PREFERENCE_VERSION, -1);
        boolean firstBoot = Settings.getBooleanValue(Settings.NEW_DEVICE_SIGNATURE, false);
        
        // Constructing the storage copies every datastore entry into Settings before any value is
        // read.
        sStorage = new PreferencesStorage();
        
        // On first boot, or when a version is already stored, nothing is written here.
        if (!firstBoot && version == -1)
        {
            // write out the current version since there were no previous prefs
            Settings.setIntValue(Settings.PREFERENCE_VERSION, CURRENT_VERSION);
        }

        sNotificationFilter = new NotificationFilter();
    }

    /*
     * LIBRARY API
     */

    public static boolean getBooleanValue(String key, boolean defaultValue)
    {
        // Only a stored 1 reads as true, so another stored integer such as 2 or -1 reads as false;
        // a missing key returns defaultValue because it is passed through as 1 or 0.
        int val = getIntValue(key, (defaultValue ? 1 : 0));
        return (val == 1);
    }

    public static void setBooleanValue(String key, boolean value)
    {
        // Booleans share the integer slot, so getIntValue on the same key returns 1 or 0.
        setIntValue(key, (value ? 1 : 0));
    }

    public static int getIntValue(String key, int defaultValue)
    {
        // Storage asks the synced database first and falls back to Settings with this default.
        return sStorage.getIntValue(key, defaultValue);
    }

    public static void setIntValue(String key, int value)
    {
        sStorage.setIntValue(key, value);
    }

    public static String getStringValue(String key)
    {
        // Returns null only when neither the database nor Settings gives a value for the key.
        return sStorage.getStringValue(key);
    }

    public static void setStringValue(String key, String value)
    {
        // Storage writes a null value as the empty string, so a later read returns "" rather than
        // null.
        sStorage.setStringValue(key, value);
    }

    public static byte[] getByteValue(String key)
    {
        // Falls back to Settings only when the database read throws.
        return sStorage.getByteValue(key);
    }

    public static void setByteValue(String key, byte[] value)
    {
        sStorage.setByteValue(key, value);
    }

    public static void remove(String key)
    {
        // Removes the key from both the database and Settings.
        sStorage.remove(key);
    }


    public static int getDefaultContrast() { return sDefaultContrast; }
    public static int getKeyGuardDelay() { 
        // The stored value wins; otherwise the default cached by init for the same index is
        // returned.
        return getIntValue(sKeys[INDEX_KEY_GUARD_DELAY], sDefaults[INDEX_KEY_GUARD_DELAY]);
    }
    public static int getPrimaryScreenSaverDelay() { 
        return getIntValue(sKeys[INDEX_PRIMARY_SCREEN_SAVER_DELAY],sDefaults[INDEX_PRIMARY_SCREEN_SAVER_DELAY]);
    }
    public static int getSecondaryScreenSaverDelay() { 
        return getIntValue(sKeys[INDEX_SECONDARY_SCREEN_SAVER_DELAY], sDefaults[INDEX_SECONDARY_SCREEN_SAVER_DELAY]);
    }
    public static int getBacklightDelay() { 
        return getIntValue(sKeys[INDEX_BACKLIGHT_DELAY], sDefaults[INDEX_BACKLIGHT_DELAY]);
    }
    /**
     * Falls back to the resource default contrast cached by init.
     */
    public static int getScreenContrast() { 
        return getIntValue(sKeys[INDEX_SCREEN_CONTRAST], getDefaultContrast());
    }
    /**
     * Ignores any stored value and returns the resource default only.
     */
    public static int getDefaultBacklightDelay() {
        return sDefaults[INDEX_BACKLIGHT_DELAY];
    }
    /**
     * These setters write storage only; nothing here changes Hardware, which only
     * restorePreferences does.
     */
    public static void setBacklightDelay(int delay) {
        setIntValue(sKeys[INDEX_BACKLIGHT_DELAY], delay);
    }
    public static void setKeyGuardDelay(int delay) {
        setIntValue(sKeys[INDEX_KEY_GUARD_DELAY], delay);
    }
    public static void setScreenContrast(int contrast) {
        setIntValue(sKeys[INDEX_SCREEN_CONTRAST], contrast);
    }
    /**
        Set whether DPad emulates Trackball
        @see #getDpadMatchesTrackball
        @see #restoreDpadMatchesTrackball
    */
    public static void setDpadMatchesTrackball(boolean match) {
        // Stored as 1 or 0 under a key without a speaker suffix.
        setBooleanValue(DPAD_MATCHES_TRACKBALL, match);
    } 

    /**
        Whether DPad emulates Trackball
        @see #setDpadMatchesTrackball
        @see #restoreDpadMatchesTrackball
    */
    public static boolean getDpadMatchesTrackball() {
        // Returns false when nothing has been stored under the key.
        return getBooleanValue(DPAD_MATCHES_TRACKBALL, DEFAULT_DPAD_MATCHES_TRACKBALL);
    } 

    /**
        Restore DPad emulates Trackball settings
        @see #getDpadMatchesTrackball
        @see #setDpadMatchesTrackball
    */
    public static void restoreDpadMatchesTrackball() {
        // Writes the default explicitly instead of removing the key, so the key stays present in
        // both stores afterwards.
        setBooleanValue(DPAD_MATCHES_TRACKBALL, DEFAULT_DPAD_MATCHES_TRACKBALL);
    } 
}
