/*
 * Stores preferences in two places: writes go to the synced "Preferences" SettingsDB and to the
 * local Settings store, and reads try the database first and fall back to Settings. On
 * construction and on each datastore-restored event, every database entry is copied into Settings,
 * and the event path then broadcasts a preferences-changed event. Keyguard custom image bytes are
 * kept only in the database.
 */
package danger.system;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.ui.EventManager;
import danger.util.DEBUG;

// PreferencesStorage (Implementation for Preferences)
class PreferencesStorage extends Listener
{
    SettingsDB             mDB;

    PreferencesStorage()
    {
        mDB = new SettingsDB("Preferences", true);
        // Registers this listener so that datastore sync events reach receiveEvent.
        mDB.setAutoSyncNotifyee(this);        
        copyFromDSToFlash();
    }

    /**
     * Listen for the Database Sync event
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
        case EventType.EVENT_DATASTORE_RESTORED: // database synced
            // The copy runs before the broadcast so listeners that read Settings see the restored
            // values.
            copyFromDSToFlash();
            EventManager.sendPreferencesChangedEvent();
            return true;
        default:
            // Events other than a datastore restore go to the Listener base class.
            return super.receiveEvent(e);
        }
    }

    void copyFromDSToFlash()
    {
        int i, num, dataType;
        String key;

        num = mDB.getNumEntries();
        for (i = 0; i < num; i++) {
            key = mDB.getKey(i);

            // Time-zone entries are removed from the database on each copy.
            if (key != null && key.equals(Settings.TIME_ZONE_ID)) {
               mDB.remove(key);
            }
            // Both keyguard image keys are removed from Settings on each copy, keeping them out of
            // flash.
            if (key != null && (key.equals("KGCI") || key.equals("custom_keyguard_image"))) {
               // Drop the flash copies of these settings
               Settings.remove(key);
            }

            // Types 1, 2 and 3 are copied; any other type is skipped.
            dataType = mDB.getDataType(i);
            try {
                switch (dataType) {
                case 2: // string
                    String val = mDB.getStringValue(key);
                    // A null string from the database is not copied, leaving any existing Settings
                    // value.
                    if (val != null)
                        Settings.setStringValue(key, val);
                    break;
                case 1: // integer
                    Settings.setIntValue(key, mDB.getIntValue(key));
                    break;
                case 3: // binary
                    // Don't copy KGCI data into flash
                    if (!Preferences.KEY_GUARD_CUSTOM_IMAGE.equals(key)) {
                        Settings.setByteValue(key, mDB.getBytes(key));
                    }
                }
            }
            catch (SettingsDBException ex) {
                DEBUG.p("@@@ Preferences.copyFromDSToFlash()"
                         + " caught exception " + ex.getMessage());
            }
            
        }
    }
    
    void remove(String key)
    {
        mDB.remove(key);
        Settings.remove(key);
    }

    int getIntValue(String key, int def)
    {
        try {
            return mDB.getIntValue(key);
        }
        catch (SettingsDBException e) {}
        return Settings.getIntValue(key, def);
    }

    void setIntValue(String key, int value)
    {
        // The database is written first, then Settings, so both stores hold the same value.
        mDB.setIntValue(key, value, true);
        Settings.setIntValue(key, value);
    }

    String getStringValue(String key)
    {
        String ret = mDB.getStringValue(key);
        if (ret == null) {
            ret = Settings.getStringValue(key);
        }
        return ret;
    }

    void setStringValue(String key, String value)
    {
        // A null value is stored as "" in both stores.
        if (value == null)
            value = "";
        mDB.setStringValue(key, value, true);
        Settings.setStringValue(key, value);
    }

    byte[] getByteValue(String key)
    {
        try {
            return mDB.getBytes(key);
        }
        catch (SettingsDBException e) {}
        return Settings.getByteValue(key);
    }

    void setByteValue(String key, byte[] value)
    {
        mDB.setBytes(key, value, true);
        // Don't copy KGCI data into flash
        if (!Preferences.KEY_GUARD_CUSTOM_IMAGE.equals(key)) {
            Settings.setByteValue(key, value);
        }
    }


}
