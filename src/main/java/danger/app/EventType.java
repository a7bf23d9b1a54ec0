/*
 * Declares integer codes for events and for the values that travel with them. The `EVENT_*` codes
 * are negative type numbers, mostly counting down from -1. The `WHAT_*` codes are sub-kinds that
 * restart near -1 or 0 in each group, so the same number means different things in different
 * groups. The `BATTERY_FLAG_*`, `EVENT_MODIFIER_*` and record-model constants are bit masks meant
 * to be OR-ed together, while the `DEVICE_*` codes are single exclusive values.
 */
package danger.app;

/**
 * Every field in an interface is implicitly public, static and final, so the repeated modifiers
 * change nothing. A class that implements this interface can use the names without qualifying
 * them. All the constants are compile-time constants, so callers compile the values in, and
 * renumbering one means recompiling every user.
 */
public interface EventType {
  // System events
  public static final int EVENT_APP_NETWORK = -1;
  public static final int EVENT_LOADER = -2;
  public static final int EVENT_IN_PHONE_STATUS = -3;
  public static final int EVENT_ROAM_STATUS = -4;
  public static final int EVENT_KEY_UP = -5;
  public static final int EVENT_KEY_DOWN = -6;
  public static final int EVENT_WIDGET_UP = -7;
  public static final int EVENT_WIDGET_DOWN = -8;
  public static final int EVENT_WIDGET_HELD = -9;
  public static final int EVENT_KEY_META = -10;
  public static final int EVENT_POWER_SWITCH_DOWN = -11;
  public static final int EVENT_POWER_SWITCH_UP = -12;
  public static final int EVENT_SHORTCUT = -13;
  public static final int EVENT_MINUTE_TICK = -14;

  /**
   * The power event is sent with a bit set built from the `BATTERY_FLAG_*` masks below. The
   * `BATTERY_*` states after them are fixed combinations of those bits.
   */
  public static final int EVENT_POWER = -15;
  /**
   * Alias, not a separate event: it equals `EVENT_POWER` (-15), so a switch cannot have a case for
   * both names.
   */
  public static final int EVENT_BATTERY_STATE_CHANGED = EVENT_POWER;
  /**
   * The seven flags are distinct single bits from 0x1 to 0x40, so a state can be tested with a
   * mask, for example (state & BATTERY_FLAG_CHARGE) != 0.
   */
  public static final int BATTERY_FLAG_DC_PLUG = 0x1;
  public static final int BATTERY_FLAG_POWER = 0x2;
  public static final int BATTERY_FLAG_CHARGE = 0x4;
  public static final int BATTERY_FLAG_FULL = 0x8;
  public static final int BATTERY_FLAG_TEMP = 0x10;
  public static final int BATTERY_FLAG_SHUTDOWN = 0x20;
  public static final int BATTERY_FLAG_FAULT = 0x40;
  /**
   * No flag bits are set.
   */
  public static final int BATTERY_DISCHARGE = 0x0;
  /**
   * Only the `DC_PLUG` bit (0x1) is set.
   */
  public static final int BATTERY_NOPOWER = 0x1;
  /**
   * 0x7 = `DC_PLUG` 0x1 | `POWER` 0x2 | `CHARGE` 0x4.
   */
  public static final int BATTERY_CHARGE = 0x7;
  /**
   * 0xf = `BATTERY_CHARGE` 0x7 | `FULL` 0x8, so a full battery also passes the `CHARGE` bit test.
   */
  public static final int BATTERY_FULL = 0xf;
  /**
   * 0x113 = 0x100 | `TEMP` 0x10 | `POWER` 0x2 | `DC_PLUG` 0x1. Bit 0x100 is not one of the named
   * flags. It is the only thing that tells this value apart from `BATTERY_COLD`, so a test on
   * `BATTERY_FLAG_TEMP` alone matches both.
   */
  public static final int BATTERY_HOT = 0x113;
  /**
   * 0x213 shares the low bits 0x13 with `BATTERY_HOT` and differs only in the unnamed bit 0x200 in
   * place of 0x100.
   */
  public static final int BATTERY_COLD = 0x213;

  public static final int EVENT_MENU_SHOWN = -16;
  public static final int EVENT_MENU_HIDDEN = -17;
  public static final int EVENT_AUDIO = -18;
  public static final int EVENT_INPUT_METHOD = -19;
  public static final int EVENT_KEY_HELD = -20;
  public static final int EVENT_USB_DATA = -21;
  public static final int EVENT_SETTINGSDB_FLUSHED = -22;
  public static final int EVENT_DATASTORE_RESTORED = -23;
  public static final int EVENT_AUTOSYNC_CATEGORYID_CHANGED = -24;
  public static final int EVENT_SIGNAL_STRENGTH = -25;
  public static final int EVENT_TIMER = -26;
  public static final int EVENT_ALARM = -27;
  public static final int EVENT_SHOW_EMERGENCY_SCREEN = -28;
  public static final int EVENT_PERIODIC_PULSE = -29;
  public static final int EVENT_TIME_CHANGED = -30;
  public static final int EVENT_NETWORK_STATUS = -31;
  public static final int EVENT_WINDOW_PAINT = -32;
  public static final int EVENT_HINGE_CHANGED = -33;
  public static final int EVENT_MESSAGE = -34;
  /**
   * Codes -35 and -36 are not assigned, so the system codes are not contiguous. A code cannot be
   * validated by a simple range check against the neighbouring names.
   */
  public static final int EVENT_USB_STATUS = -37;
  public static final int EVENT_KEY_REPEAT = -38;
  public static final int EVENT_HEADSET_STATUS = -39;
  public static final int EVENT_CAMERA_STATUS = -40;
  public static final int EVENT_NUM_ACTIVE_VOICE_CALLS_CHANGED = -41;
  public static final int EVENT_CALL_CUSTOMER_CARE = -42;
  public static final int EVENT_NETWORK_ACTIVITY = -43;
  /**
   * Codes -44 and -45 are skipped here.
   */
  public static final int EVENT_PROFILE_CHANGED = -46;
  public static final int EVENT_SIM_UNLOCKED = -47;
  public static final int EVENT_SIM_PRESENCE = -48;
  public static final int EVENT_NETWORK_ERROR = -49;
  public static final int EVENT_POWER_ON = -50;
  public static final int EVENT_IP_ADDRESS = -51;
  public static final int EVENT_RADIO_RESET = -52;
  public static final int EVENT_SYSTEM_STYLE_CHANGED = -53;
  public static final int EVENT_PREFERENCES_CHANGED = -54;
  public static final int EVENT_CUT = -55;
  public static final int EVENT_COPY = -56;
  public static final int EVENT_PASTE = -57;
  public static final int EVENT_SELECT_ALL = -58;
  public static final int EVENT_DELETE_SELECTION = -59;
  public static final int EVENT_ICON_GALLERY_UPDATED = -60;
  public static final int EVENT_PHOTO_RECORD_UPDATED = -61;
  public static final int EVENT_ICON_RECORD_UPDATED = -62;
  public static final int EVENT_IMAGE_GALLERY_CONTROLLER_UPDATED = -63;
  public static final int EVENT_ENTERING_KEY_GUARD = -64;
  public static final int EVENT_CONNECTION_DOWN = -65;
  public static final int EVENT_CONNECTION_UP = -66;
  public static final int EVENT_AUTO_SYNC_DONE = -67;
  public static final int EVENT_TIME_FORMAT_CHANGED = -68;
  public static final int EVENT_WINDOW_ACTIVATED = -69;
  public static final int EVENT_WINDOW_DEACTIVATED = -70;
  public static final int EVENT_SCREEN_WINDOW_ACTIVATED = -71;
  public static final int EVENT_SCREEN_WINDOW_DEACTIVATED = -72;
  public static final int EVENT_RAW_KEY_DOWN = -73;
  public static final int EVENT_RAW_KEY_UP = -74;
  public static final int EVENT_RAW_KEY_REPEAT = -75;
  public static final int EVENT_RAW_KEY_HELD = -76;
  public static final int EVENT_BACKLIGHT_CHANGED = -77;
  public static final int EVENT_UNDO = -78;
  public static final int EVENT_REDO = -79;
  public static final int EVENT_LINK_TEXT_BOX_HAS_PAGED_UP = -80;
  public static final int EVENT_LINK_TEXT_BOX_HAS_PAGED_DOWN = -81;
  /**
   * Numbering jumps from -81 to -100, leaving -82 to -99 unassigned.
   */
  public static final int EVENT_PHOTO_RECORD = -100;
  public static final int EVENT_PHOTO_GALLERY = -101;
  public static final int EVENT_PHOTO_GALLERY_PROXY = -102;
  public static final int EVENT_PHOTO_PROXY_RECORD_CONTAINER = -103;
  public static final int EVENT_STOP_TEST_KEYPAD = -104;
  public static final int EVENT_PDP_CONTEXT_ACTIVATION_ERROR = -105;
  public static final int EVENT_RADIO_STATE_CHANGE = -106;
  public static final int EVENT_IM_SERVICES = -107;
  public static final int EVENT_OPEN_LINK = -108;
  public static final int EVENT_COPY_LINK = -109;
  public static final int EVENT_SEND_LINK = -110;
  public static final int EVENT_ADD_LINK = -111;
  public static final int EVENT_LEAVING_KEY_GUARD = -112;
  public static final int EVENT_MAILTO_LINK_ADD_CONTACT = -113;
  public static final int EVENT_LOW_MEMORY = -114;
  public static final int EVENT_PHONE_LINK_ADD_CONTACT = -115;
  public static final int EVENT_ACTIVE_SPEAKER_CHANGED = -116;
  public static final int EVENT_AUDIO_MEDIA_VOLUME_CHANGED = -117;
  public static final int EVENT_BATTERY_COVER_STATE_CHANGED = -118;
  public static final int EVENT_JUMP_SHORTCUTS_CHANGED = -119;
  public static final int EVENT_STORAGE_DEVICE_STATE_CHANGED = -120;
  /**
   * These `WHAT_*` values restart at -1 and reuse numbers already taken by `EVENT_APP_NETWORK`
   * (-1) and other event codes. They must be read only after the event type is known to be
   * `EVENT_STORAGE_DEVICE_STATE_CHANGED`.
   */
  public static final int WHAT_STORAGE_DEVICE_INSERTED = -1;
  public static final int WHAT_STORAGE_DEVICE_REMOVED = -2;
  public static final int WHAT_STORAGE_DEVICE_MOUNTED = -3;
  public static final int WHAT_STORAGE_DEVICE_UNMOUNTED = -4;
  public static final int WHAT_STORAGE_DEVICE_PUBLISHED = -5;
  public static final int WHAT_STORAGE_DEVICE_UNPUBLISHED = -6;
  public static final int WHAT_STORAGE_DEVICE_MODIFIED = -7;
  public static final int EVENT_BLUETOOTH_STATE_CHANGED = -121;
  public static final int EVENT_AUDIO_MEDIA_VOLUME_CHANGE_REQUESTED = -122;
  public static final int EVENT_MEDIA_PLAYER_STATE_CHANGED = -123;
  /**
   * Like the storage values, these restart at -1. For example, -1 is both
   * `WHAT_MEDIA_PLAYER_SHOW_MINI` and `WHAT_STORAGE_DEVICE_INSERTED`, so only the accompanying
   * event code separates them.
   */
  public static final int WHAT_MEDIA_PLAYER_SHOW_MINI = -1;
  public static final int WHAT_MEDIA_PLAYER_HIDE_MINI = -2;
  public static final int WHAT_MEDIA_PLAYER_START_TRACK = -3;
  public static final int WHAT_MEDIA_PLAYER_UPDATE_TRACK = -4;
  public static final int WHAT_MEDIA_PLAYER_PAUSE_TRACK = -5;
  public static final int WHAT_MEDIA_PLAYER_STOP_TRACK = -6;
  public static final int EVENT_PHONE_STANDBY_TEXT_CHANGED = -124;
  public static final int EVENT_MIDLET_DISPLAY_OBSCURED = -125;
  public static final int EVENT_MIDLET_DISPLAY_CLEARED = -126;
  public static final int EVENT_MIDLET_FUNNEL_TRANSACTION = -127;
  public static final int EVENT_PHONE_CALL_LOG_CHANGED = -128;
  /**
   * Code -129 is skipped between `EVENT_PHONE_CALL_LOG_CHANGED` (-128) and this constant.
   */
  public static final int EVENT_SYSTEM_FONT_CHANGED = -130;
  public static final int EVENT_FILESYSTEM_CONTENTS_CHANGED = -131;
  public static final int EVENT_VIDEO = -132;

  /**
   * Another `WHAT_*` group restarting at -1, declared right after `EVENT_VIDEO` and before
   * `EVENT_STORE_STATE_CHANGED`. Its position in the file does not bind it to either event, so its
   * pairing has to come from the code that sends it.
   */
  public static final int WHAT_FILE_CREATED = -1;
  public static final int WHAT_FILE_DELETED = -2;
  public static final int WHAT_FILE_MODIFIED = -3;
  public static final int EVENT_STORE_STATE_CHANGED = -133;

  /**
   * 0x80000000 as an int is Integer.MIN_VALUE (-2147483648). It lies far below every event code
   * declared here and below `EVENT_SYSTEM_LAST`, so it cannot collide with any of them.
   */
  public static final int EVENT_INVALID = 0x80000000;
  /**
   * Store values again restart at -1. The constant between this group and
   * `EVENT_STORE_STATE_CHANGED` (-133) is `EVENT_INVALID`, not a store value.
   */
  public static final int WHAT_STORE_READY = -1;
  public static final int WHAT_STORE_OFFLINE = -2;
  public static final int WHAT_STORE_SCANNING = -3;
  public static final int WHAT_STORE_PRECACHING = -4;;
  /**
   * Follows -133 directly. Its two `WHAT_MODE_*` values below reuse -1 and -2.
   */
  public static final int EVENT_FILESYSTEM_MODE_CHANGED = -134;
  public static final int WHAT_MODE_READ_ONLY = -1;
  public static final int WHAT_MODE_READ_WRITE = -2;
  /**
   * Marks the low end of the system range at -32767. The codes declared in the file reach only
   * -140, so everything between -141 and -32767 is unassigned.
   */
  public static final int EVENT_SYSTEM_LAST = -32767;

  // Tone events
  public static final int WHAT_SEQUENCE_STOPPED = -1;
  /**
   * The tone values share the -1 to -17 space with the other `WHAT_*` groups. The comment heading
   * each group is the only thing that ties these values to tone events.
   */
  public static final int WHAT_SOUND_STOPPED = -2;
  public static final int WHAT_SEQUENCE_PURGED = -3;
  public static final int WHAT_SOUND_PURGED = -4;
  public static final int WHAT_TONE_INSTALLED = -5;
  public static final int WHAT_TONE_REMOVED = -6;
  public static final int WHAT_RECORDING_STARTED = -7;
  public static final int WHAT_RECORDING_STOPPED = -8;
  public static final int WHAT_RECORDING_ABORTED = -9;
  public static final int WHAT_TONE_START = -10;
  public static final int WHAT_TONE_STOP = -11;
  public static final int WHAT_SEQUENCE_LOOPED = -12;
  public static final int WHAT_SOUND_LOOPED = -13;
  public static final int WHAT_STREAM_STOPPED = -14;
  public static final int WHAT_STREAM_LOOPED = -15;
  public static final int WHAT_POSITION_REACHED = -16;
  public static final int WHAT_RECORDING_ERROR = -17;
  
  // Video events
  public static final int WHAT_VIDEO_STOPPED = -1;
  /**
   * Video values -1 to -5 reuse the same numbers as the first tone values. For example, -1 is both
   * `WHAT_VIDEO_STOPPED` and `WHAT_SEQUENCE_STOPPED`.
   */
  public static final int WHAT_VIDEO_PURGED = -2;
  public static final int WHAT_VIDEO_LOOPED = -3;
  public static final int WHAT_VIDEO_POSITION_REACHED = -4;
  public static final int WHAT_VIDEO_BITMAP_UPDATED =-5;

  // App Network events
  public static final int WHAT_CMUX_BAD_CHECKSUM = -1;
  /**
   * The network values run from -1 to -21 without gaps. The group heading ties them to
   * `EVENT_APP_NETWORK`.
   */
  public static final int WHAT_RADIO_WONT_WAKE = -2;
  public static final int WHAT_RADIO_IGNORED_LOW_POWER_REQUEST = -3;
  public static final int WHAT_UART_OVERRUN = -4;
  public static final int WHAT_UART_FRAMING_ERROR = -5;
  public static final int WHAT_UART_BREAK = -6;
  public static final int WHAT_RADIO_RESET = -7;
  public static final int WHAT_CHANNEL_WRITE_TIMEOUT = -8;
  public static final int WHAT_NETWORK_IP_DEAD = -9;
  public static final int WHAT_STAR_99_POUND_ERROR = -10;
  public static final int WHAT_AT_COMMAND_TIMEOUT= -11;
  public static final int WHAT_PDP_ACTIVATE_TIMEOUT= -12;
  public static final int WHAT_RADIO_FIRMWARE_FIXED = -13;
  public static final int WHAT_SIM_HARDWARE_ERROR = -14;
  public static final int WHAT_SIM_INIT_TIMEOUT = -15;
  public static final int WHAT_NVMEM_ERASED = -16;
  public static final int WHAT_NETWORK_PERSONALIZATION_RESTORED = -17;
  public static final int WHAT_NETWORK_PERSONALIZATION_SAVED = -18;
  public static final int WHAT_SERIAL_WRITE_TIMEOUT = -19;
  public static final int WHAT_OUT_OF_BUFFERS = -20;
  public static final int WHAT_NETWORK_PDP_DEACTIVATED = -21;

  // Loader events
  public static final int WHAT_LOW_DATA = 0;
  /**
   * Unlike most groups, the loader values start at 0 and count upward, so 0 here is a valid value
   * and not an absent one.
   */
  public static final int WHAT_LOW_HANDLES = 1;

  // Audio events
  public static final int WHAT_SPEAKER_INTERNAL = 0;
  /**
   * The speaker values 0 to 3 count upward and are exclusive choices, not bits: 3 is `BLUETOOTH`,
   * not `HEADSET` | `SPEAKERPHONE`.
   */
  public static final int WHAT_SPEAKER_HEADSET = 1;
  public static final int WHAT_SPEAKER_SPEAKERPHONE = 2;
  public static final int WHAT_SPEAKER_BLUETOOTH = 3;
  
  // Battery cover state
  public static final int WHAT_BATTERY_COVER_REMOVED = 0;
  /**
   * Two-state value: 0 means removed and 1 means replaced.
   */
  public static final int WHAT_BATTERY_COVER_REPLACED = 1;
  
  // Bluetooth events
  public static final int WHAT_BLUETOOTH_OFF = 0;
  /**
   * Two-state value: 0 means off and 1 means on.
   */
  public static final int WHAT_BLUETOOTH_ON = 1;

  // Keyboard modifiers
  public static final int DEVICE_META_NONE = -1;
  /**
   * Meta states are single negative values from -1 to -6, so exactly one applies at a time. A
   * combined state such as shift plus alt has its own code (-6) instead of OR-ed bits.
   */
  public static final int DEVICE_META_CAPS = -2;
  public static final int DEVICE_META_ALT = -3;
  public static final int DEVICE_META_CAPS_LOCKED = -4;
  public static final int DEVICE_META_ALT_LOCKED = -5;
  public static final int DEVICE_META_SHIFT_ALT = -6;
  
  // Hardware buttons & wheel
  public static final int DEVICE_WHEEL = -1;
  /**
   * These device codes overlap the `DEVICE_META_*` values from -1 to -6, so each must be read only
   * in its own context. They run from -1 to -20, skip -21, continue from -22 to -27, and then jump
   * to -32 for `DEVICE_NAVIGATION`.
   */
  public static final int DEVICE_WHEEL_BUTTON = -2;
  public static final int DEVICE_BUTTON_BACK = -3;
  public static final int DEVICE_BUTTON_MENU = -4;
  public static final int DEVICE_ARROW_LEFT = -5;
  public static final int DEVICE_ARROW_UP = -6;
  public static final int DEVICE_ARROW_RIGHT = -7;
  public static final int DEVICE_ARROW_DOWN = -8;
  public static final int DEVICE_BUTTON_JUMP = -9;
  public static final int DEVICE_MULTIPLE_WHEEL = -10;
  public static final int DEVICE_WHEEL_PAGE_UP = -11;
  public static final int DEVICE_WHEEL_PAGE_DOWN = -12;
  public static final int DEVICE_BUTTON_SEND = -13;
  public static final int DEVICE_BUTTON_END = -14;
  public static final int DEVICE_BUTTON_VOLUME_UP = -15;
  public static final int DEVICE_BUTTON_VOLUME_DOWN = -16;
  public static final int DEVICE_BUTTON_LEFT_SHOULDER = -17;
  public static final int DEVICE_BUTTON_RIGHT_SHOULDER = -18;
  public static final int DEVICE_BUTTON_DONE = -19;
  public static final int DEVICE_BUTTON_CANCEL = -20;
  /**
   * Code -21 is skipped between `DEVICE_BUTTON_CANCEL` (-20) and this constant.
   */
  public static final int DEVICE_EXT_HOOK_DOWN = -22;
  public static final int DEVICE_EXT_HOOK_UP = -23;
  public static final int DEVICE_ARROW_UP_LEFT = -24;
  public static final int DEVICE_ARROW_DOWN_LEFT = -25;
  public static final int DEVICE_ARROW_UP_RIGHT = -26;
  public static final int DEVICE_ARROW_DOWN_RIGHT = -27;
  /**
   * Stands apart at -32 after -27, leaving -28 to -31 unassigned.
   */
  public static final int DEVICE_NAVIGATION =-32;

  // Headset events
  public static final int WHAT_HEADSET_JACKED_IN = -1;
  /**
   * Headset and camera values both use -1 for "in" and -2 for "out", so the event type decides
   * which device is meant.
   */
  public static final int WHAT_HEADSET_JACKED_OUT = -2;

  // Camcorder events
  public static final int WHAT_CAMERA_JACKED_IN = -1;
  /**
   * Same pair of numbers as the headset values above.
   */
  public static final int WHAT_CAMERA_JACKED_OUT = -2;

  // Hinge events
  public static final int WHAT_HINGE_OPENED = -1;
  /**
   * Hinge values reuse -1 and -2 as well.
   */
  public static final int WHAT_HINGE_CLOSED = -2;

  // System events
  public static final int WHAT_SYSTEM_LOADED = -2;

  // Message events
  public static final int MESSAGE_GOTO_URL = -1;
  /**
   * This is the second message value; `MESSAGE_GOTO_URL` is -1.
   */
  public static final int MESSAGE_GOTO_URL_IN_BACKGROUND = -2;
  
  // Detailed modifiers.
  public static final int EVENT_MODIFIER_NONE = 0x0000;
  /**
   * Each modifier is a single bit from 0x1 to 0x100, so several can be held at once. For example,
   * `CAPS` | `ALT` = 0x3, and `NONE` (0) means no bits are set.
   */
  public static final int EVENT_MODIFIER_CAPS = 0x0001;
  public static final int EVENT_MODIFIER_ALT = 0x0002;
  public static final int EVENT_MODIFIER_SYM = 0x0004;
  public static final int EVENT_MODIFIER_BACK_BUTTON = 0x0008;
  public static final int EVENT_MODIFIER_MENU_BUTTON = 0x0010;
  public static final int EVENT_MODIFIER_JUMP_BUTTON = 0x0020;
  public static final int EVENT_MODIFIER_TRACKBALL = 0x0040;
  public static final int EVENT_MODIFIER_WHEEL = 0x0080;
  public static final int EVENT_MODIFIER_CANCEL_BUTTON = 0x0100;

  // Record model
  public static final int RECORD_ADDED = 1<<0;
  /**
   * The record-model flags are bits 1<<0 to 1<<9 (1 to 512) and can be combined. For example,
   * `RECORD_ADDED` | `SELECTION_CHANGED` = 1 | 32 = 33, and each flag is tested with its own mask.
   */
  public static final int RECORD_REMOVED = 1<<1;
  public static final int RECORD_PENDING = 1<<2;
  public static final int SORT_CHANGED = 1<<3;
  public static final int BITMAP_DECODED = 1<<4;
  public static final int SELECTION_CHANGED = 1<<5;
  public static final int NAME_CHANGED = 1<<6;
  public static final int UID_CHANGED = 1<<7;
  public static final int RECORD_UPDATED = 1<<8;
  public static final int RECORD_ROTATED = 1<<9;
  
  // Phone events
  public static final int WHAT_SIM_DEPARTS = 0;
  /**
   * Two-state value: 0 means departs and 1 means arrives.
   */
  public static final int WHAT_SIM_ARRIVES = 1;
  
  //Midlet Events
  public static final int EVENT_MIDLET_MESSAGE= -136;
  public static final int EVENT_MIDLET_AUTO_SYNC_DONE = -137;
  public static final int EVENT_MIDLET_DATASTORE_RESTORED = -138;
  public static final int EVENT_COPY_FROM_ADDRESS_BOOK= -139;
  
  // Instrumentation
  public static final int EVENT_INSTRUMENTATION = -140;
  
  // Instrumentation
  public static final int WHAT_INSTRUMENTATION_DEVICE_MESSAGE = -1;
}
