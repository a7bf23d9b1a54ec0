/*
 * Holds the table that binds each meta sound ID to its default tone resource ID and playback
 * class, together with the mutable state Meta keeps per ID. Meta.initialize walks mMetaNoise up to
 * its null terminator, fills mTone from ToneGallery and indexes entries by offset from Meta's
 * BASE; afterwards Meta's mute, replace and restore calls edit these fields in place. Entries are
 * shared static objects, so each change is seen by all callers.
 */
package danger.audio;

import danger.app.ResourceDatabase;

final class MetaTone
{
    /**
     * mToneID and mOriginalToneID start equal; mToneID changes on muting or replacement while
     * mOriginalToneID keeps the value that restore and unmute return to.
     */
    MetaTone(int id, int toneID, int playbackClass)
    {
        mID          = id;
        mToneID      = toneID;
        mOriginalToneID = toneID;   // default sounds
        mClass      = playbackClass;
        mTone        = null;        // next cached when needed
        mMuted      = false;
    }

    /**
     * Class 0 means the entry has no playback class of its own.
     */
    MetaTone(int id, int toneID)
    {
        this(id,
             toneID,
             0);
    }

    /**
     * Order need not follow ID order, since lookups go through Meta's offset cache, but the
     * trailing null is required to end Meta.initialize's loop. Entries may share a resource ID,
     * such as -135 for several key sounds. Defaults taken from ResourceDatabase.getSysInt are read
     * once, when this class is initialized.
     */
    static final MetaTone [] mMetaNoise = 
        new MetaTone [] 
        {
                new MetaTone(Meta.BEEP_COMMAND_ACCEPTED,-110),
                new MetaTone(Meta.BEEP_COMMAND_REJECTED,-109),
                new MetaTone(Meta.BEEP_ACTION_SUCCESS,-122),
                new MetaTone(Meta.BEEP_ACTION_FAIL,-121),
                new MetaTone(Meta.SCROLL_LIMIT,-119),

                new MetaTone(Meta.FEEDBACK_WHEEL_BUTTON,-108),
                new MetaTone(Meta.FEEDBACK_MENU_BUTTON,-107),
                new MetaTone(Meta.FEEDBACK_JUMP_BUTTON,-106),
                new MetaTone(Meta.FEEDBACK_BACK_BUTTON,-105),
                new MetaTone(Meta.FEEDBACK_CANCEL_BUTTON,-163),
      
                new MetaTone(Meta.FEEDBACK_KEY_ONCE,-135),
                new MetaTone(Meta.FEEDBACK_KEY_REPEAT,-136),
                new MetaTone(Meta.FEEDBACK_SPACE_KEY_ONCE,-135),
                new MetaTone(Meta.FEEDBACK_SPACE_KEY_REPEAT,-136),
                new MetaTone(Meta.FEEDBACK_DELETE_KEY_ONCE,-135),
                new MetaTone(Meta.FEEDBACK_DELETE_KEY_REPEAT,-136),
                new MetaTone(Meta.FEEDBACK_RETURN_KEY_ONCE,-135),
                new MetaTone(Meta.FEEDBACK_RETURN_KEY_REPEAT,-136),

                new MetaTone(Meta.FEEDBACK_PAGE_UP,-137),
                new MetaTone(Meta.FEEDBACK_PAGE_DOWN,-138),
                new MetaTone(Meta.FEEDBACK_AUTO_REPLACE,-140),
                new MetaTone(Meta.FEEDBACK_AUTO_CAP,-140),
                new MetaTone(Meta.FEEDBACK_PROFILE_VOL,-155),
                new MetaTone(Meta.FEEDBACK_SEND_BUTTON,-135),
                new MetaTone(Meta.FEEDBACK_END_BUTTON,-135),
                
                new MetaTone(Meta.FEEDBACK_LEFT_SHOULDER_BUTTON,-164),
                new MetaTone(Meta.FEEDBACK_RIGHT_SHOULDER_BUTTON,-165),
                new MetaTone(Meta.FEEDBACK_NETWORK_X,-156),
                new MetaTone(Meta.FEEDBACK_NETWORK_PHONEONLY,-157),
                new MetaTone(Meta.FEEDBACK_NETWORK_1,-158),
                new MetaTone(Meta.FEEDBACK_NETWORK_2,-159),
                new MetaTone(Meta.FEEDBACK_NETWORK_3,-160),
                new MetaTone(Meta.FEEDBACK_NETWORK_G,-161),

                new MetaTone(Meta.ENTER_SUB_CHOOSER,-174),
                new MetaTone(Meta.JUMP_TO_CHOOSER,-120),
                new MetaTone(Meta.JUMP_SHORTCUT,-144),

                new MetaTone(Meta.DELETE_ITEM,-139),
                new MetaTone(Meta.DELETE_TRASH,-154),

                new MetaTone(Meta.CHARGER_CONNECTED,-126),
                new MetaTone(Meta.CHARGER_DISCONNECTED,-127),
                new MetaTone(Meta.LOW_BATTERY,-128),
                new MetaTone(Meta.LOW_BATTERY_ON_PHONE,-168),
                new MetaTone(Meta.BATTERY_FAILURE_IMMINENT,-149),
                new MetaTone(Meta.BATTERY_COVER_REMOVED,-167),
                new MetaTone(Meta.ENTER_KEYGUARD,-173),

                new MetaTone(Meta.FEEDBACK_POWER_SWITCH_BUTTON,-135),
                new MetaTone(Meta.FEEDBACK_HEADSET_BUTTON,-166),
                new MetaTone(Meta.LID_OPEN,-112),
                new MetaTone(Meta.LID_CLOSE,-111),

                new MetaTone(Meta.CALL_BUSY,-153),
                new MetaTone(Meta.CALL_WAITING,-145),
                new MetaTone(Meta.CALL_ENDED,-147),

                new MetaTone(Meta.CALL_DROPPED,-148),
                new MetaTone(Meta.CALL_REORDER,-162),

                new MetaTone(Meta.MENU_ACTIVATION,-113),
                new MetaTone(Meta.MENU_DISMISS,-114),
                new MetaTone(Meta.MENU_SHORTCUT,-123),

                // Default and application tones, mostly taken from system preferences.
                new MetaTone(Meta.DEFAULT_FOREGROUND,ResourceDatabase.getSysInt(-900),1),
                new MetaTone(Meta.DEFAULT_BACKGROUND,-200,2),
                new MetaTone(Meta.SYSTEM_FOREGROUND,-142,1),
                new MetaTone(Meta.SYSTEM_BACKGROUND,-143,2),

                new MetaTone(Meta.APP_PHONE_RING,ResourceDatabase.getSysInt(-900),1),
                new MetaTone(Meta.APP_PHONE_NEW_VOICE_MAIL,ResourceDatabase.getSysInt(-901),        2),
                new MetaTone(Meta.APP_EMAIL_RECEIVED, ResourceDatabase.getSysInt(-906),  2),
                new MetaTone(Meta.APP_MMS_RECEIVED, ResourceDatabase.getSysInt(-903),     2),
                new MetaTone(Meta.APP_SMS_RECEIVED, ResourceDatabase.getSysInt(-902), 2),
                new MetaTone(Meta.APP_WEB_DONE,       ResourceDatabase.getSysInt(-904),      2),
                new MetaTone(Meta.APP_WAP_DONE,       ResourceDatabase.getSysInt(-905),      2),
                new MetaTone(Meta.APP_CALENDAR_EVENT,ResourceDatabase.getSysInt(-907), 1),
              // end of sounds
                null
        };

    /**
     * Equals the ID Meta indexed the entry by; setIDFromResourceID writes it back with the same
     * value.
     */
    int  mID;          // desired id
    /**
     * In Meta.createDefaultToneID, 1 selects SYSTEM_FOREGROUND, 2 selects SYSTEM_BACKGROUND and 0
     * selects nothing.
     */
    int  mClass;       // class for use if need default sound
    /**
     * 0 after muting; otherwise the default or a replacement's resource ID.
     */
    int  mToneID; // requested resource value including special values
    /**
     * Meta never rewrites it, so restore and unmute always return to this value.
     */
    int  mOriginalToneID; // original resource value
    /**
     * Set and cleared only through Meta's muteIDControl; Meta.play skips IDs with this flag set.
     */
    boolean mMuted;      // true if this ID is muted 
    /**
     * Null until initialize finds the default, after muting, or when ToneGallery has no tone for
     * the current mToneID.
     */
    Tone mTone;        // the tone if known
}
