/*
 * Gives integer ids to system events, grouped by the part of the system that raises them. Each
 * group has a base of -32767 minus a multiple of 100, sometimes offset by 50, and its members
 * count down from that base one step at a time. Constants prefixed WHAT_ are small negative
 * sub-codes that sit outside that scheme, so the same numbers recur across groups. A few values at
 * the end are small positive numbers or reuse ids from another group. Any type that implements
 * this interface gets these constants, along with those of EventType.
 */
package danger.app;

/**
 * All the SystemEventIds we've got.
 */
public interface SystemEventIds extends EventType {

    /**
     * -32767 is the negation of Short.MAX_VALUE, so this base works out to -32867. Every base in
     * this interface is therefore below Short.MIN_VALUE (-32768), and none of these ids fits in a
     * short.
     */
    public static final int SYSTEM_BASE                              = -32767-100;

    /**
     * The first member of each group equals its base, so base and first id share one number, here
     * -32867.
     */
    public static final int SYSTEM_OFFER_SYSTEM_UPGRADE             = SYSTEM_BASE;

    /**
     * Members step down from the base, so this is -32868. New members should continue the run
     * downward and stay clear of the next base, 100 lower.
     */
    public static final int SYSTEM_CHECK_PENDING_SYSTEM_UPGRADE_OFFER  = SYSTEM_BASE - 1;

    // Screen and window events
    public static final int SCREEN_WINDOW_BASE               = -32767-200;
    /**
     * The screen window group spans -32967 down to -32970 with the members below.
     */
    public static final int SCREEN_WINDOW_PHONE_CALL_END             = SCREEN_WINDOW_BASE;
    public static final int SCREEN_WINDOW_PHONE_CALL_VOLUME          = SCREEN_WINDOW_BASE - 1;

    /**
     * The blank line does not break the sequence: this is base - 2 (-32969), right after the
     * volume id at base - 1.
     */
    public static final int SCREEN_WINDOW_PHONE_CALL_END_ALL         = SCREEN_WINDOW_BASE - 2;
    public static final int SCREEN_WINDOW_REPORT_CONNECTION_STATE    = SCREEN_WINDOW_BASE - 3;
            
    // Sound
    // Ring tone
    public static final int RING_TONE_PICKER_BASE = -32767-300;
    /**
     * The ring tone picker runs from -33067 to -33078. That leaves 39 unused values before the
     * font menu base at -33117.
     */
    public static final int RING_TONE_PICKER_SELECT_RING_TONE = RING_TONE_PICKER_BASE;
    public static final int RING_TONE_PICKER_MENU_LOST_FOCUS = RING_TONE_PICKER_BASE - 1;
    public static final int RING_TONE_PICKER_MENU_SELECTION_CHANGED = RING_TONE_PICKER_BASE - 2;
    public static final int RING_TONE_PICKER_RECORD = RING_TONE_PICKER_BASE - 3;
    public static final int RING_TONE_PICKER_RECORDED = RING_TONE_PICKER_BASE - 4;
    public static final int RING_TONE_PICKER_IMPORT_FROM = RING_TONE_PICKER_BASE - 5;
    public static final int RING_TONE_PICKER_RECORD_NEW = RING_TONE_PICKER_BASE - 6;
    public static final int RING_TONE_PICKER_RINGTONE_RECORDED = RING_TONE_PICKER_BASE - 7;
    public static final int RING_TONE_PICKER_RINGTONE_NAMED = RING_TONE_PICKER_BASE - 8;
    public static final int RING_TONE_PICKER_RINGTONE_CANCELED = RING_TONE_PICKER_BASE - 9;
    public static final int RING_TONE_PICKER_RINGTONE_RECORDED_SUCCESS = RING_TONE_PICKER_BASE - 10;
    /**
     * base - 11, or -33078, is the lowest value the picker currently uses.
     */
    public static final int RING_TONE_PICKER_RINGTONE_RECORDED_FAILURE = RING_TONE_PICKER_BASE - 11;

    /**
     * This base is offset by 350 rather than a multiple of 100, which puts it halfway between the
     * picker and the ring tone dialog.
     */
    public static final int FONT_MENU_BASE = -32767-350;
    public static final int FONT_MENU_SELECTED = FONT_MENU_BASE;

    /**
     * The ring tone dialog is kept separate from the picker: its single id, -33167, lives in its
     * own block.
     */
    public static final int RING_TONE_DIALOG_BASE = -32767-400;
    public static final int RING_TONE_DIALOG_DONE = RING_TONE_DIALOG_BASE;

    // Number Editor Control
    public static final int NUMBER_EDITOR_BASE = -32767-500;
    /**
     * The number editor uses -33267 for select and -33268 for change.
     */
    public static final int NUMBER_EDITOR_SELECT = NUMBER_EDITOR_BASE;
    public static final int NUMBER_EDITOR_CHANGE = NUMBER_EDITOR_BASE - 1;

    // Date and Time Editor Control
    public static final int DATE_TIME_EDITOR_BASE                    = -32767-600;
    /**
     * The date and time editor pairs a select id (base to base - 5) with a change id (base - 6 to
     * base - 11) for each field, then adds the 24-hour and null-select ids. The group ends at
     * -33380.
     */
    public static final int DATE_TIME_EDITOR_MONTH_SELECT            = DATE_TIME_EDITOR_BASE;
    public static final int DATE_TIME_EDITOR_DAY_SELECT              = DATE_TIME_EDITOR_BASE - 1;
    public static final int DATE_TIME_EDITOR_YEAR_SELECT             = DATE_TIME_EDITOR_BASE - 2;
    public static final int DATE_TIME_EDITOR_HOUR_SELECT             = DATE_TIME_EDITOR_BASE - 3;
    public static final int DATE_TIME_EDITOR_MINUTE_SELECT           = DATE_TIME_EDITOR_BASE - 4;
    public static final int DATE_TIME_EDITOR_AMPM_SELECT             = DATE_TIME_EDITOR_BASE - 5;
    public static final int DATE_TIME_EDITOR_MONTH_CHANGE            = DATE_TIME_EDITOR_BASE - 6;
    public static final int DATE_TIME_EDITOR_DAY_CHANGE              = DATE_TIME_EDITOR_BASE - 7;
    public static final int DATE_TIME_EDITOR_YEAR_CHANGE             = DATE_TIME_EDITOR_BASE - 8;
    public static final int DATE_TIME_EDITOR_HOUR_CHANGE             = DATE_TIME_EDITOR_BASE - 9;
    public static final int DATE_TIME_EDITOR_MINUTE_CHANGE           = DATE_TIME_EDITOR_BASE - 10;
    public static final int DATE_TIME_EDITOR_AMPM_CHANGE             = DATE_TIME_EDITOR_BASE - 11;
    public static final int DATE_TIME_EDITOR_24HOUR_CHANGE           = DATE_TIME_EDITOR_BASE - 12;
    /**
     * base - 13 gives -33380, the lowest id in the editor group.
     */
    public static final int DATE_TIME_EDITOR_NULL_SELECT             = DATE_TIME_EDITOR_BASE - 13;

    /**
     * DATE_DIALOG_BASE works out to -33467, but neither dialog constant below is derived from it.
     */
    public static final int DATE_DIALOG_BASE = -32767-700;
    /**
     * This takes its value from the editor group, so it equals DATE_TIME_EDITOR_MONTH_SELECT
     * (-33367), and DATE_DIALOG_PICK_DATE equals DATE_TIME_EDITOR_DAY_SELECT (-33368). Because the
     * values are equal, a switch cannot list both names as separate cases.
     */
    public static final int DATE_DIALOG_DONE = DATE_TIME_EDITOR_MONTH_SELECT;
    public static final int DATE_DIALOG_PICK_DATE = DATE_TIME_EDITOR_DAY_SELECT;

    /* Audio and video preview */
    public static final int AUDIOPREVIEWWINDOW_BASE = -32767-800;
    /**
     * The audio preview stop id is -33567. The video preview sits 50 lower, at -33617.
     */
    public static final int AUDIO_PREVIEW_WINDOW_STOP = AUDIOPREVIEWWINDOW_BASE;
    public static final int VIDEOPREVIEWWINDOW_BASE  = -32767-850;
    public static final int VIDEO_PREVIEW_WINDOW_STOP = VIDEOPREVIEWWINDOW_BASE;

    /**
     * The clock group has a single id, -33667.
     */
    public static final int CLOCK_BASE = -32767-900;
    public static final int CLOCK_TIME_STRING_CHANGED = CLOCK_BASE;

    /**
     * The notification manager base is -33767, and its only member is equal to it.
     */
    public static final int NOTIFICATION_MANAGER_BASE = -32767-1000;
    public static final int NOTIFICATION_MANAGER_PHONE_CALL_DURATION_CHANGED =
            NOTIFICATION_MANAGER_BASE;

    /**
     * The pending icon manager uses -33867 and -33868.
     */
    public static final int PENDING_ICON_MANAGER_BASE = -32767 - 1100;
    public static final int PENDING_ICON_MANAGER_INDICATORS_CHANGED =
            PENDING_ICON_MANAGER_BASE;
    public static final int PENDING_ICON_MANAGER_BITMAP_FLASH_INDEX_CHANGED =
            PENDING_ICON_MANAGER_BASE - 1;

    /**
     * The pending status view uses -33967 and -33968.
     */
    public static final int PENDING_STATUS_VIEW_BASE = -32767 - 1200;
    public static final int PENDING_STATUS_VIEW_SIZE_CHANGED =
            PENDING_STATUS_VIEW_BASE;
    public static final int PENDING_STATUS_VIEW_BITMAP_COUNT_CHANGED =
            PENDING_STATUS_VIEW_BASE - 1;

    /**
     * The application group spans -34067 to -34082, covering lifecycle ids such as launch,
     * suspend, resume and quit as well as UI ids.
     */
    public static final int APPLICATION_BASE = -32767 - 1300;
    public static final int APPLICATION_SPLASH_SCREEN_CHANGED =
            APPLICATION_BASE;
    public static final int APPLICATION_SPLASH_SCREEN_PAINTED =
            APPLICATION_BASE - 1;

    public static final int APPLICATION_SPLASH_PAINT = 
            APPLICATION_BASE - 2;
    public static final int APPLICATION_LAUNCHER_MENU_SHORTCUT =
            APPLICATION_BASE - 3;
    public static final int APPLICATION_NO_LONGER_UNRESPONSIVE =
            APPLICATION_BASE - 4;
    public static final int APPLICATION_LAUNCH =
            APPLICATION_BASE - 5;
    public static final int APPLICATION_SUSPEND =
            APPLICATION_BASE - 6;
    public static final int APPLICATION_RESUME =
            APPLICATION_BASE - 7;
    public static final int APPLICATION_QUIT =
            APPLICATION_BASE - 8;
    public static final int APPLICATION_LAUNCHER_MENU_SHORTCUT_HANDLED =
            APPLICATION_BASE - 9;
    public static final int APPLICATION_ICONS_CHANGED = 
            APPLICATION_BASE - 10;
    public static final int APPLICATION_PENDING_ITEM_SELECTED = 
            APPLICATION_BASE - 11;
    public static final int APPLICATION_HELP = 
            APPLICATION_BASE - 12;
    public static final int APPLICATION_WINDOW_CHANGED = 
            APPLICATION_BASE - 13;

    /**
     * Despite its SYSTEM_ prefix, this id is drawn from the application range: base - 14, or
     * -34081.
     */
    public static final int SYSTEM_LOCK_SHOW_KEYGUARD = APPLICATION_BASE - 14;

    /**
     * base - 15, or -34082, is the lowest value in the application group.
     */
    public static final int APPLICATION_CHOOSER_FOLDER_LABEL_CHANGED =
            APPLICATION_BASE - 15;

    /**
     * The registrar uses -34167 through -34171.
     */
    public static final int REGISTRAR_BASE = -32767-1400;
    public static final int REGISTRAR_APPLICATION_DISCARDED = REGISTRAR_BASE;
    public static final int REGISTRAR_APP_LIST_CHANGED = REGISTRAR_BASE - 1;
    public static final int REGISTRAR_CHOOSER_SELECT_DEFAULT_APP = REGISTRAR_BASE - 2;
    public static final int REGISTRAR_CHOOSER_SELECT_APP = REGISTRAR_BASE - 3;
    public static final int REGISTRAR_BOOT_COMPLETE = REGISTRAR_BASE - 4;

    public static final int BLUETOOTH_BASE = -32767-1500;
    /**
     * The Bluetooth group has only two event ids: -34267 for general events and -34268 for audio.
     * The WHAT_BT_ codes below are the finer detail.
     */
    public static final int BLUETOOTH_EVENT = BLUETOOTH_BASE;
    public static final int BLUETOOTH_AUDIO_EVENT = BLUETOOTH_BASE - 1;
    /**
     * WHAT_BT_ codes run from -1 to -11. The same numbers appear in the storage, battery,
     * filesystem and store WHAT_ groups, so -1 alone does not say which group it belongs to.
     */
    public static final int WHAT_BT_INQUIRY_RESULT = -1;
    public static final int WHAT_BT_NAME_RESULT    = -2;
    public static final int WHAT_BT_PAIRING_RESULT = -3;
    public static final int WHAT_BT_PUSH_RESULT = -4;
    public static final int WHAT_BT_DEVICE_UPDATE = -5;
    public static final int WHAT_BT_DEVICE_LIST_UPDATE = -6;
    public static final int WHAT_BT_HEADSET_STATE_CHANGE = -7;
    public static final int WHAT_BT_STRING_COMMAND = -8;
    public static final int WHAT_BT_PIN_CANCELLED = -9;
    public static final int WHAT_BT_NAME_QUERY_COMPLETE = -10;
    public static final int WHAT_BT_AUDIO_FAILURE = -11;

    /**
     * Storage ids are -34367 and -34368, followed by a write id.
     */
    public static final int STORAGE_BASE = -32767-1600;
    public static final int STORAGE_MOUNT_LIST_CHANGED = STORAGE_BASE;
    public static final int STORAGE_DEVICE_LIST_CHANGED = STORAGE_BASE - 1;
    /**
     * This is base - 3, or -34370. base - 2 (-34369) is not assigned in this group.
     */
    public static final int STORAGE_ACTIVITY_WRITE = STORAGE_BASE - 3;
    /**
     * The storage activity codes -1 and -2 mark the start and end of an activity.
     */
    public static final int WHAT_STORAGE_ACTIVITY_START  = -1;
    public static final int WHAT_STORAGE_ACTIVITY_END    = -2;
    
    // Theme Manager
    public static final int THEME_MANAGER_BASE                      = -32767-1700;
    /**
     * The theme manager uses -34467 to -34469.
     */
    public static final int THEME_MANAGER_AVAILABLE_THEMES_CHANGED  = THEME_MANAGER_BASE;
    public static final int THEME_MANAGER_ACTIVE_THEME_CHANGED      = THEME_MANAGER_BASE - 1;
    public static final int THEME_MANAGER_ACTIVE_THEME_CHANGED_FRAME = THEME_MANAGER_BASE - 2;
    
    /**
     * The battery group has one event id, -34567. The WHAT_BATTERY_STATE_ codes from -1 to -7 give
     * the state.
     */
    public static final int BATTERY_STATE_BASE = -32767-1800;
    public static final int BATTERY_STATE_CHANGED = BATTERY_STATE_BASE;

    public static final int WHAT_BATTERY_STATE_DISCHARGING = -1;
    public static final int WHAT_BATTERY_STATE_CHARGING = -2;
    public static final int WHAT_BATTERY_STATE_FULL = -3;
    public static final int WHAT_BATTERY_STATE_CRITICAL = -4;
    public static final int WHAT_BATTERY_STATE_USB_CHARGING = -5;
    public static final int WHAT_BATTERY_STATE_WALL_CHARGING = -6;
    public static final int WHAT_BATTERY_STATE_HOT = -7;

    /**
     * This group has a single id, -34667.
     */
    public static final int DANGER_UI_BASE = -32767-1900;
    public static final int DANGER_UI_INVOKE_EVENT_METHOD = DANGER_UI_BASE;
  
    /**
     * The USB group's one event id is -34767. Its WHAT_USB_ codes are grouped by tens: -10 to -15
     * are device states, the -20s are remote, the -30s are mass storage and the -40s are MTP.
     */
    public static final int USB_BASE = -32767-2000;
    public static final int USB_STATE_CHANGED = USB_BASE;
    public static final int WHAT_USB_ATTACHED = -10;
    public static final int WHAT_USB_DETACHED = -11;
    public static final int WHAT_USB_CONFIGURED = -12;
    public static final int WHAT_USB_SUSPENDED = -13;
    public static final int WHAT_USB_RESUMED = -14;
    public static final int WHAT_USB_ADDRESSED = -15;

    public static final int WHAT_USB_REMOTE_ONLINE = -20;
    public static final int WHAT_USB_REMOTE_OFFLINE = -21;

    public static final int WHAT_USB_MASS_ONLINE = -30;
    public static final int WHAT_USB_MASS_OFFLINE = -31;

    /**
     * -32 extends the mass storage decade after online (-30) and offline (-31).
     */
    public static final int WHAT_USB_MASS_SOFT_EJECT = -32;

    public static final int WHAT_USB_MTP_ONLINE = -40;
    public static final int WHAT_USB_MTP_OFFLINE = -41;


    /**
     * The filesystem base is -34867. Its created, deleted and modified codes (-1 to -3) match the
     * store's content codes in both order and value.
     */
    public static final int FILESYSTEM_BASE = -32767-2100;
    public static final int FILESYSTEM_CONTENTS_CHANGED = FILESYSTEM_BASE;
    public static final int WHAT_FILESYSTEM_CONTENT_CREATED = -1;
    public static final int WHAT_FILESYSTEM_CONTENT_DELETED = -2;
    public static final int WHAT_FILESYSTEM_CONTENT_MODIFIED = -3;

    // Media store
    public static final int STORE_BASE = -32767-2200;
    public static final int STORE_CONTENTS_CHANGED = STORE_BASE;
    public static final int WHAT_STORE_CONTENT_CREATED = -1;
    public static final int WHAT_STORE_CONTENT_DELETED = -2;
    public static final int WHAT_STORE_CONTENT_MODIFIED = -3;

    /**
     * The store's second event id, -34968, comes with its own state codes from -1 to -4.
     */
    public static final int STORE_STATE_CHANGED = STORE_BASE - 1;
    public static final int WHAT_STATE_MISSING = -1;
    public static final int WHAT_STATE_SCANNING = -2;
    public static final int WHAT_STATE_OK = -3;
    public static final int WHAT_STATE_CLOSING = -4;


    /**
     * The window group has one id, -35067, the lowest base in this interface.
     */
    public static final int WINDOW_BASE = -32767-2300;
    public static final int WINDOW_SYSTEM_FONT_CHANGED = WINDOW_BASE;

    /**
     * Unlike the rest of the event ids, this is a small positive number and is not derived from
     * any base.
     */
    public static final int EVENT_PDM_ERROR = 1;
    
    /**
     * These codes, 2 and 3, follow directly after EVENT_PDM_ERROR's value of 1.
     */
    public static final int WHAT_PDM19 = 2;
    public static final int WHAT_APP_INSTALL_FAILED = 3;

    // Trackball
    public static final int DEVICE_TRACKBALL_LEFT  = -28;
    /**
     * The trackball constants continue the run -28, -29, -30, -31. The last two equal
     * WHAT_USB_MASS_ONLINE and WHAT_USB_MASS_OFFLINE.
     */
    public static final int DEVICE_TRACKBALL_RIGHT = -29;
    public static final int DEVICE_TRACKBALL_UP    = -30;
    public static final int DEVICE_TRACKBALL_DOWN  = -31;

}
