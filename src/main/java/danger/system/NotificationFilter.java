/*
 * Moves schedule settings kept in the old "notify-filter" settings database into Preferences, then
 * empties that database. The constructor runs the move when the database holds any entries.
 * receiveEvent runs it again after a datastore restore, so restored entries are moved and cleared
 * as well.
 */
package danger.system;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.ProfileGallery;

class NotificationFilter extends Listener
{
    NotificationFilter()
    {
    	// Any failure while opening or migrating is printed and swallowed, so construction still
    	// completes.
    	try {
            mSettings = new SettingsDB(kDBName, true);
            mSettings.setAutoSyncNotifyee(this);

	    if (mSettings.getNumEntries() > 0) upgradeAndDestroy();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public boolean receiveEvent(Event e)
    {
	switch (e.type) {
	case EventType.EVENT_DATASTORE_RESTORED: {
	    upgradeAndDestroy();
	    return true;
	    }
	default:
	    return super.receiveEvent(e);
	}
    }

    public void upgradeAndDestroy()
    {   
	// Bit 0x20 enables both day switches, 0x40 enables the week schedule, and 0x80 sets
	// WEEKSCHEDVALUE to 1. Flags 0xA0 thus enable both day switches, leave the week schedule off
	// and store 1.
	int flags = DBGetValue("FLAG");
	if (flags != -1) {
	    Preferences.setBooleanValue("SWITCHTOENABLED",
					(flags & kHasDaySchedule) != 0);
	    Preferences.setStringValue(ProfileGallery.getSwitchToProfileName(), ProfileGallery.PROFILE_MUTE);
	    Preferences.setBooleanValue("SWITCHBACKENABLED",
					(flags & kHasDaySchedule) != 0);
	    Preferences.setStringValue(ProfileGallery.getSwitchBackProfileName(), ProfileGallery.PROFILE_NORMAL);
	    Preferences.setBooleanValue("WEEKSCHEDENABLED",
					(flags & kHasWeekSchedule) != 0);
	    Preferences.setIntValue("WEEKSCHEDVALUE",
				    (flags & kWeekScheduleOnWeekend) != 0 ? 1 : 0);
	    Preferences.setStringValue(ProfileGallery.getSwitchWeekProfileName(), ProfileGallery.PROFILE_MUTE);
	}

	int val1 = DBGetValue("TIME1");
	if (val1 != -1) {
	    Preferences.setIntValue("SWITCHTOTIME",
				    val1);
	}

	int val2 = DBGetValue("TIME2");
	if (val2 != -1) {
	    Preferences.setIntValue("SWITCHBACKTIME",
				    val2);
	}
	
	// Clearing the database leaves a later run nothing to move.
	mSettings.clearAll();
    }
    
    /**
     * A missing key yields -1, which callers treat as absent, so a stored -1 is skipped as well.
     */
    int DBGetValue(String key)
    {
        try {
	    return mSettings.getIntValue(key);
        } catch (SettingsDBException ex) {
            return -1;
        }
    }
    
    SettingsDB mSettings;
    
    static final int kHasDaySchedule = 0x20;
    static final int kHasWeekSchedule = 0x40;
    static final int kWeekScheduleOnWeekend = 0x80;

    static final String kDBName = "notify-filter";
    
    static final String kFlagsKey = "FLAG";
    static final String kAutoSilentStartTimeKey = "TIME1";
    static final String kAutoSilentEndTimeKey = "TIME2";
}
