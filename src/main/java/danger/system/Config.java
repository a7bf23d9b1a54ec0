/*
 * Holds fixed connection constants and a set of runtime options and settings that install fills
 * once from a configuration IPCMessage. Integer and string options go into the shared OPTIONS
 * table, which hasOption, optionIsSet, getOptionValue and getStringOptionValue read back. Named
 * settings such as the dispatcher, APN, DNS servers and locales go into private statics that the
 * accessor methods return. install must run before those accessors return message values; until
 * then they give their initial defaults. DEVELOPER rechecks the IMEI lock and expiry that install
 * recorded, adding or removing the developer option as it goes.
 */
package danger.system;

import danger.app.IPCMessage;
import danger.internal.Date;

import java.util.Hashtable;

public final class Config
{
    //
    // connection settings
    //

    public static final int GATEWAY_PORT = 25025;
    /**
     * These ports, the host and the flags are compile-time constants; install never changes them.
     */
    public static final int GATEWAY_SECURE_PORT = 5012;
    public static final int DIRECTOR_PORT = 5001;
    public static final boolean USE_IP_REDIRECTOR = true;
    public static final int WEBPROXY_PORT = 25026;
    public static final int WEBPROXY_SECURE_PORT = 25027;
    public static final String REPEATER_HOST = "repeater.prod1.devicevendor.example";

    public static final boolean CREATE_DEMO_DATA = false;

    /**
     * _DISPATCHER, _BUILD_NAME and _BOOT_APP stay null unless install finds the matching key in
     * the message.
     */
    private static String _DISPATCHER = null;
    private static String _BUILD_NAME = null;

    private static String _BOOT_APP = null;

    // network settings
    private static String _DEFAULT_APN = "";
    private static String _PRIMARY_DNS = "";
    private static String _SECONDARY_DNS = "";
    /**
     * These placeholder credentials survive install when the message lacks network_username0 or
     * network_password0.
     */
    private static String _DEFAULT_NETWORK_USERNAME = "dummy";
    private static String _DEFAULT_NETWORK_PASSWORD = "dummy";
    private static String _DEFAULT_NETWORK_BAND = null;

    private static String _PARTNER_LOCALE = null;
    private static String[] _SECRET_LOCALES = new String[0];
    private static String _PARTNER_KEYBOARD_LOCALE = null;

    private static String[] _APP_ORDER = null;
    private static String[] _CATEGORY_MAP = null;

    /**
     * Set by install from lock_to_imei_0, and only when overrides are present; DEVELOPER compares
     * the device IMEI against it.
     */
    private static String _ALLOWED_IMEI = null;

    /**
     * True only when the message has has_config_overrides and lacks base_config_internal.
     */
    private static boolean _HAS_CONFIG_OVERRIDES = false;
    /**
     * Parsed by DEVELOPER on each call as a decimal count of Unix GMT seconds; null means the key
     * never expires.
     */
    private static String _CONFIG_OVERRIDE_EXPIRATION = null;

    /**
     * Each accessor returns the current static, which keeps its initial value until install
     * replaces it.
     */
    public static String DISPATCHER()              { return _DISPATCHER; }
    public static String BUILD_NAME()              { return _BUILD_NAME; }
    public static String BOOT_APP()                { return _BOOT_APP; }
    public static String DEFAULT_APN()             { return _DEFAULT_APN; }
    public static String DEFAULT_PRIMARY_DNS()     { return _PRIMARY_DNS; }
    public static String DEFAULT_SECONDARY_DNS()   { return _SECONDARY_DNS; }
    public static String DEFAULT_NETWORK_USERNAME(){ return _DEFAULT_NETWORK_USERNAME; }
    public static String DEFAULT_NETWORK_PASSWORD(){ return _DEFAULT_NETWORK_PASSWORD; }
    public static String DEFAULT_NETWORK_BAND()   { return _DEFAULT_NETWORK_BAND; }
    public static String PARTNER_LOCALE()          { return _PARTNER_LOCALE; }
    public static String[] SECRET_LOCALES()        { return _SECRET_LOCALES; }
    public static String PARTNER_KEYBOARD_LOCALE() { return _PARTNER_KEYBOARD_LOCALE; }
    public static String[] APP_ORDER()             { return _APP_ORDER; }
    public static String[] CATEGORY_MAP()          { return _CATEGORY_MAP; }

    //
    // externally configurable application settings/options
    //

    // Environment (simulator/container/external)
    public static final boolean SIMULATOR   = true; // as Config option "simulator"
    public static final boolean EXTERNAL    = true; // as Config option "external"
    public static final boolean INTERNAL    = false;
    /**
     * Reads the simulator option from the table, so it can return false even though the SIMULATOR
     * constant above is true.
     */
    public static boolean SIMULATOR() { return hasOption(OPT_SIMULATOR); }
    // Developer (additional debugging/developer settings)
    public static boolean DEVELOPER() {
        // check again for developer key
        if (_HAS_CONFIG_OVERRIDES && _ALLOWED_IMEI != null) {
            // This block runs only when install recorded overrides with an IMEI lock; otherwise
            // the developer option is left as install set it, and only the final check below
            // applies.
            String imei;
            try {
                // Any failure reading the IMEI, including an unchecked error, is treated as an
                // unknown IMEI.
                imei = Hardware.getPhoneInterface().getIMEI();
            } catch (Throwable tt) {
                imei = null;
            }
            if (imei != null && imei.equals(_ALLOWED_IMEI)) {
                // A matching IMEI with no expiry string keeps the key valid indefinitely.
                if (_CONFIG_OVERRIDE_EXPIRATION == null) { // no expiration
                    OPTIONS.put(OPT_DEVELOPER, new Integer(1));
                } else {
                    int expires = 0;
                    try {
                        // An unparsable expiry falls back to 0, which any positive current time
                        // exceeds, so the key is treated as expired.
                        expires = Integer.valueOf(_CONFIG_OVERRIDE_EXPIRATION).intValue();
                    } catch (NumberFormatException nfe) {
                        expires = 0;
                    }
                    Date now = new Date();
                    int gmt = now.getUnixTimeGMT();
                    // The key stays valid through the expiry second itself; only a strictly later
                    // time removes the option.
                    if (gmt > expires) {
                        // Removing the option here makes the final hasOption check fail, so this
                        // same call also removes the overrides.
                        OPTIONS.remove(OPT_DEVELOPER);
                        System.err.println("DEVELOPER: Developer key expired!");
                    } else {
                        OPTIONS.put(OPT_DEVELOPER, new Integer(1));
                        int secsUntilExpire = expires - gmt;
                        // Integer division truncates: 200000 seconds left gives 200000 / 86400 = 2
                        // days, and less than a day prints 0.
                        int days = secsUntilExpire / 86400;
                        System.out.println("DEVELOPER: KEY EXPIRES IN " + days + " DAYS");
                    }
                }
            } else {
                System.err.println("<<< DEVICE IMEI '" + imei + "' != '" + _ALLOWED_IMEI + "' >>>");
                // A null IMEI from a failed read leaves the developer option as it is; only a
                // known, different IMEI removes it.
                if (imei != null && !imei.equals(_ALLOWED_IMEI)) {
                    OPTIONS.remove(Config.OPT_DEVELOPER);
                }
            }
        }
        // hasOption needs the value to be Integer 1, so a developer entry holding any other value
        // counts as absent.
        if (hasOption(OPT_DEVELOPER)) {
            return true;
        }
        // Each call that ends false also asks Hardware to remove config overrides, passing false
        // rather than the true that install passes for an override without an IMEI lock.
        Hardware.removeConfigOverrides(false);
        System.err.println("<<< THIS DEVICE DOES NOT HAVE A DEVELOPER KEYFILE >>>");
        return false;
    }

    // name/value configurable options
    public static final String OPT_AUTH_WITH_ICCID                   = "auth_with_iccid";
    public static final String OPT_GOLDEN_GATE                       = "golden_gate";
    public static final String OPT_SHOW_USER_FRIENDLY_PUK_DIALOG     = "show_user_friendly_puk_dialog";
    public static final String OPT_HIDE_VOICE_MAIL_RINGTONES_PICKER  = "hide_voice_mail_ringtones_picker";
    public static final String OPT_IMMUTABLE_APN                     = "immutable_apn";
    public static final String OPT_MMS_MAX_MESSAGE_SIZE_BYTES        = "mms_max_message_size_bytes";
    public static final String OPT_MMS_AUTODOWNLOAD_DEFAULTS_OFF     = "mms_autodownload_defaults_off";
    public static final String OPT_MMS_DONT_SHOW_AUTODOWNLOAD_SETTING = "mms_dont_show_autodownload_setting";
    public static final String OPT_MMS_AUTODOWNLOAD_WHEN_ROAMING_ENABLED =
                                                                         "mms_autodownload_when_roaming_enabled";
    public static final String OPT_VOICE_NOTES_DISABLED              = "voice_notes_disabled";
    public static final String OPT_REPLY_TO_MMS_BY_SMS_ALLOWED       = "reply_to_mms_by_sms_allowed";
    public static final String OPT_DATA_ROAMING_DEFAULTS_OFF         = "data_roaming_defaults_off";
    public static final String OPT_FPLMN_PROMPT                      = "fplmn_prompt";
    public static final String OPT_HAS_SERVICE_PANEL                 = "has_service_panel";
    public static final String OPT_DONT_PRELAUNCH                    = "dont_prelaunch";
    public static final String OPT_HAS_INSOMNIA                      = "has_insomnia";
    public static final String OPT_DIRECT_NET                        = "direct_net";
    public static final String OPT_ENABLE_FTA_AUDIO                  = "enable_fta_audio";
    public static final String OPT_SYSLOG_MENU_ENABLED               = "syslog_menu_enabled";
    public static final String OPT_EDIT_APP_MENU_ENABLED             = "edit_app_menu_enabled";
    public static final String OPT_NO_RINGTONES_FROM_MAIL            = "no_ringtones_from_mail";
    public static final String EMAIL_VOICE_NOTES_DISABLED            = "email_voice_notes_disabled";
    public static final String OPT_NO_RINGTONES_IN_FLASH             = "no_ringtones_in_flash";
    public static final String OPT_GENIE_DEBUGGING                   = "genie_debugging";
    public static final String OPT_SIMULATOR                         = "simulator";
    /**
     * install uses the literal strings "developer" and "external" instead of these constants, so
     * changing either value here would make the two disagree.
     */
    public static final String OPT_EXTERNAL                          = "external";
    public static final String OPT_DEVELOPER                         = "developer";
    public static final String OPT_DEFAULT_TIMEZONE_ID               = "default_time_zone_id";
    public static final String OPT_REGISTER_AUTOMATIC_AFTER_REBOOT   = "register_automatic_after_reboot";
    public static final String OPT_AMR_ENCODE_RATE                   = "amr_encode_rate";
    public static final String OPT_RECORD_MAX_TIME                   = "record_max_time";
    public static final String OPT_IMEISV_GEM_3501                   = "imeisv_gem_3501";
    public static final String OPT_IMEISV_GEM_3503                   = "imeisv_gem_3503";
    public static final String OPT_IMEISV_ASPEN_035                  = "imeisv_aspen_035";
    public static final String OPT_IMEISV_KEYSTONE                   = "imeisv_keystone";
    public static final String OPT_IMEISV_WHISTLER                   = "imeisv_whistler";
    public static final String OPT_BOOT_INTO_DIAGNOSTICS             = "boot_into_diagnostics";
    public static final String OPT_SHOW_VOICE_MAIL_HINTS             = "show_voicemail_hints";
    public static final String OPT_INVALID_APN_RETRY                 = "invalid_apn_retry_secs";
    public static final String OPT_DISABLE_CUSTOM_KEY_GUARD_IMAGE    = "disable_custom_key_guard_image";
    public static final String OPT_DISABLE_SMS_EDIT_CANNED_MESSAGES  = "disable_sms_edit_canned_messages";
    public static final String OPT_DEFAULT_VOICE_MAIL_NUMBER         = "default_voice_mail_number";
    public static final String OPT_FORCE_READ_EULA                   = "force_read_eula";
    public static final String OPT_SHOW_VOICE_DATA_USAGE             = "show_voice_and_data_usage";
    public static final String OPT_DRAW_DEVICE_NAME_IN_CREDITS       = "draw_device_name_in_credits";
    public static final String OPT_MUTE_SHORTCUT_DEFAULT_OFF         = "mute_shortcut_default_off";
    public static final String OPT_HIDE_RECORD_RINGTONE              = "hide_record_ringtone";
    public static final String OPT_MAX_BLUETOOTH_DEVICES             = "max_bluetooth_devices";
    public static final String OPT_MANDATORY_PURCHASE_TERMS          = "mandatory_purchase_terms";
    public static final String OPT_SCREEN_SAVER_DEFAULT_PILL_CLOCK   = "screen_saver_default_pill_clock";
    public static final String OPT_SMS_AUTOSYNC_DATASTORES           = "sms_autosync_datastores";
    public static final String OPT_PARTNER_NAME                      = "partner_name";
    public static final String OPT_BRAND_NAME                        = "brand_name";
    public static final String OPT_DEVICE_NAME                       = "device_name";
    public static final String OPT_ASCII_BRAND_NAME                  = "ascii_brand_name";
    public static final String OPT_ASCII_DEVICE_NAME                 = "ascii_device_name";
    public static final String OPT_CUSTOMER_CARE_CONTACT             = "customer_care_contact";
    public static final String OPT_HIDE_CREDITS                      = "hide_credits";

    // Image importing/display options
    public static final String EMAIL_IMPORT_IMAGES_DISABLED          = "email_import_images_disabled";

    public static final String OPT_ALWAYS_OTA_WHILE_ROAMING          = "always_ota_while_roaming";
    public static final String OPT_OTA_WHILE_ROAMING_DEFAULT         = "ota_while_roaming_default";

    // Calendar week number display option
    public static final String OPT_SHOW_WEEK_NUMBER                  = "show_week_number";

    // My5 properties
    public static final String OPT_MY5_TEST_SERVER_SHORT_CODE            = "my5_test_server_shortcode";
    public static final String OPT_MY5_PRODUCTION_SERVER_SHORT_CODE      = "my5_production_server_shortcode";
    public static final String OPT_MY5_DESTINATION_PORT                  = "my5_message_destination_port";
    public static final String OPT_MY5_WELCOME_PORT
        = "my5_welcome_message_port";
    public static final String OPT_MY5_NOTIFICATION_PORT
        = "my5_notification_for_update_port";

    public static boolean NO_RINGTONES_FROM_MAIL()
    {
        return hasOption(OPT_NO_RINGTONES_FROM_MAIL);
    }

    public static boolean SCREEN_SAVER_DEFAULTS_TO_PILL_CLOCK()
    {
        return hasOption(OPT_SCREEN_SAVER_DEFAULT_PILL_CLOCK);
    }

    /**
     * Returns true only for an Integer value of exactly 1: a stored 2 gives false here, although
     * getOptionValue returns 2, and a String "1" also gives false.
     */
    public static boolean hasOption(String name)
    {
        Object obj = OPTIONS.get(name);
        if (obj != null && obj instanceof Integer) {
            return ((Integer)obj).intValue() == 1;
        } else {
            return false;
        }
    }

    /**
     * Tests presence alone, whatever the value's type or number, so an option stored as 0 counts
     * as set while hasOption is false; a null name throws NullPointerException from intern.
     */
    public static boolean optionIsSet(String name)
    {
        return OPTIONS.containsKey(name.intern());
    }

    /**
     * Returns 0 both for a missing name and for a String value, so a caller that must tell these
     * apart from a real 0 needs optionIsSet as well.
     */
    public static int getOptionValue(String name)
    {
        Object obj = OPTIONS.get(name);
        if (obj != null && obj instanceof Integer) {
            return ((Integer)obj).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Returns an empty string, never null, when the name is missing or maps to an Integer.
     */
    public static String getStringOptionValue(String name)
    {
        Object obj = OPTIONS.get(name);
        if (obj != null && obj instanceof String) {
            return (String) obj;
        } else {
            return "";
        }
    }

    /**
     * Cleared by the first install, so any later install call changes nothing.
     */
    private static boolean not_configured = true;

    // option name -> Integer or String value
    private static Hashtable OPTIONS = new Hashtable();

    /**
     * Each named setting is replaced only when the message carries its key, so absent keys keep
     * the defaults above; app_order and category_map are the exception.
     */
    public static void install(IPCMessage msg)
    {
        if (not_configured) {
            not_configured = false;

            // Integer and string entries share one table, which is why each lookup checks the
            // value's type before using it.
            msg.copyIntsToTable(Config.OPTIONS);
            msg.copyStringsToTable(Config.OPTIONS);

            // Only presence is tested, so any value of has_config_overrides turns overrides on.
            if (null == msg.findString("base_config_internal") &&
                null != msg.findString("has_config_overrides"))
            {
                _HAS_CONFIG_OVERRIDES = true;
            }

            if (_HAS_CONFIG_OVERRIDES) {

                // An override without an IMEI lock is rejected: developer is dropped, external is
                // forced to 1 and the overrides are removed with true. With a lock, developer is
                // granted now, and DEVELOPER rechecks it against the IMEI and expiry later.
                _ALLOWED_IMEI = msg.findString("lock_to_imei_0");
                if (_ALLOWED_IMEI == null) {
                    System.err.println("Config: Override w/o IMEI lock is invalid, removing");
                    if (Config.hasOption("developer")) {
                        OPTIONS.remove("developer");
                    }
                    if (!Config.hasOption("external")) {
                        OPTIONS.put("external", new Integer(1));
                    }
                    Hardware.removeConfigOverrides(true);
                } else {
                    System.err.println("Config: Override w/key " + _ALLOWED_IMEI + " found.");
                    OPTIONS.put("developer", new Integer(1));
                    _CONFIG_OVERRIDE_EXPIRATION = msg.findString("lock_to_imei_expires");
                }
            }

            System.err.println("Config: SIMULATOR BUILD");
            // When assertions are disabled, a configuration lacking external set to 1 gets past
            // this check with only the log line above.
            if (!hasOption(OPT_EXTERNAL)) {
                assert false : "external build not created with EXTERNAL_BUILD=1, see bug 46492";
            }

            // Only dispatcher and build_name are logged when found; the other settings are stored
            // silently.
            String disp = msg.findString("dispatcher");
            if (disp != null) {
                System.err.println("Config: dispatcher is '" + disp + "'");
                _DISPATCHER = disp;
            }
            String bootApp = msg.findString("bootapp");
            if (bootApp != null) {
                _BOOT_APP = bootApp;
            }
            String build_name = msg.findString("build_name");
            if (build_name != null) {
                System.err.println("Config: build_name is '" + build_name + "'");
                _BUILD_NAME = build_name;
            }

            String DEFAULT_APN = msg.findString("apn0");
            if (DEFAULT_APN != null) {
                _DEFAULT_APN = DEFAULT_APN;
            }

            String PRIMARY_DNS = msg.findString("primary_dns");
            if (PRIMARY_DNS != null) {
                _PRIMARY_DNS = PRIMARY_DNS;
            }

            String SECONDARY_DNS = msg.findString("secondary_dns");
            if (SECONDARY_DNS != null) {
                _SECONDARY_DNS = SECONDARY_DNS;
            }

            String username = msg.findString("network_username0");
            if (username != null) {
                _DEFAULT_NETWORK_USERNAME = username;
            }

            String password = msg.findString("network_password0");
            if (password != null) {
                _DEFAULT_NETWORK_PASSWORD = password;
            }

            String band = msg.findString("networkband");
            if (band != null) {
                _DEFAULT_NETWORK_BAND = band;
            }

            String locale = msg.findString("locale");
            if (locale != null) {
                _PARTNER_LOCALE = locale;
            }

            String keyboard_locale = msg.findString("keyboard_locale");
            if (keyboard_locale != null) {
                _PARTNER_KEYBOARD_LOCALE = keyboard_locale;
            }

            // secret_locales may arrive as a string array or as a single string; a single value
            // becomes a one-element array and absence becomes an empty array, so the field is
            // never null after install.
            String[] secrets= msg.findStringArray("secret_locales");

            if (secrets == null) {

                // fall back to a single string value

                String secret_locale = msg.findString("secret_locales");

                if (secret_locale != null) {
                    secrets = new String[1];
                    secrets[0] = secret_locale;
                } else {
                    secrets = new String[0];
                }
            }
            _SECRET_LOCALES = secrets;

            // Unlike the settings above, these are assigned even when absent, so a missing key
            // stores null.
            _APP_ORDER = msg.findStringArray("app_order");
            _CATEGORY_MAP = msg.findStringArray("category_map");
        }
    }
    
}
