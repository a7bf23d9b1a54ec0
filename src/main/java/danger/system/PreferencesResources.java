/*
 * Holds the resource ids that Preferences.init passes to ResourceDatabase.getSysInt to load its
 * startup defaults; the numbers are lookup ids, not the default values themselves.
 */
package danger.system;

/**
 * PreferencesResources.java
 *
 * Resource ids for retrieving preference defaults (startup)
 *
*/

public interface PreferencesResources
{
    static final int ID_DEFAULT_SCREEN_SAVER_PRIMARY_DELAY   = -15000;
    static final int ID_DEFAULT_SCREEN_SAVER_SECONDARY_DELAY = -15001;
    static final int ID_DEFAULT_BACKLIGHT_DELAY              = -15002;
    static final int ID_DEFAULT_KEY_GUARD_DELAY              = -15003;
    static final int ID_DEFAULT_BACKLIGHT_VALUE              = -15004;

    static final int ID_LOW_BATTERY_WARNING_THRESHOLD        = -15005;
    static final int ID_LOW_BATTERY_WARNING_STEP             = -15006;
}
