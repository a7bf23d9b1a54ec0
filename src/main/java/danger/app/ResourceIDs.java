/*
 * Declares integer constants and nothing else, so no code here runs, computes or holds state. The
 * values fall into two ranges that never overlap. One is a negative series running from -8000 down
 * to -11195, with each value used by one name only. The other is small positives from 1 to 18,
 * which many names share. Because of this split, the sign of a value shows which range it comes
 * from. Every value is a compile-time constant, so callers can use these names as switch case
 * labels or in other constant expressions.
 */
package danger.app;

/**
 * Interface fields are implicitly public, static and final, so the modifiers on each line add
 * nothing. A class that implements ResourceIDs can use every name unqualified, while other code
 * writes ResourceIDs.NAME. Java copies compile-time constant values into each class that reads
 * them, so a changed number here reaches a caller only after that caller is recompiled.
 */
public interface ResourceIDs {
	
	/**
	 * The negative series starts here at -8000 and falls strictly with each line, mostly by one.
	 * Because it skips values in places, a new negative ID has to be checked against every
	 * existing one, not just the one above it.
	 */
	public final static int ID_DELETE_RING_TONE_DIALOG = -8000;
	public final static int ID_NEEDS_PUK_ALERT = -8001;
	public final static int ID_IMEI_ALERT = -8002;
	public final static int ID_HOTKEY_DEFAULTS_WITHOUT_SHOULDER_BUTTONS = -8003;
	public final static int ID_HOTKEY_DEFAULTS_WITH_SHOULDER_BUTTONS = -8004;
	public final static int ID_RECORD_VOLUME_ICON = -8005;
	public final static int ID_RECORDER_RECORDING_ICON = -8006;
	public final static int ID_RECORDER_PAUSED_ICON = -8007;
	public final static int ID_RECORD_TIMER_BITMAP = -8008;
	public final static int ID_RADIO_NOT_FOUND_ALERT = -8009;
	public final static int ID_ACCOUNT_DISABLED_ALERT = -8010;
	public final static int ID_NEED_LOGIN_ALERT = -8011;
	public final static int ID_INVALID_APN_ALERT = -8012;
	public final static int ID_PHONE_IN_USE_ALERT = -8013;
	public final static int ID_SIM_NOT_READY_ALERT = -8014;
	public final static int ID_RADIO_OFF_ALERT = -8015;
	public final static int ID_ROAMING_RADIO_OFF_ALERT = -8016;
	public final static int ID_ROAMING_DATA_OFF_ALERT = -8017;
	public final static int ID_RADIO_UNREGISTERED_ALERT = -8018;
	public final static int ID_NETWORK_UNAVAILABLE_ALERT = -8019;
	public final static int ID_LOGIN_SCREEN_ALERT = -8020;
	public final static int ID_MISMATCHED_PIN_ALERT = -8021;
	public final static int ID_ENTER_PIN_CODE_ALERT = -8022;
	public final static int ID_ENTER_PUK_ALERT = -8023;
	public final static int ID_ENTER_NET_PIN_ALERT = -8024;
	public final static int ID_RINGTONE_RECORDED_DIALOG = -8025;
	public final static int ID_NON_XXX_SIM_ALERT = -8026;
	public final static int ID_SIM_NOT_ENABLED_ALERT = -8027;
	public final static int ID_SIM_DISABLED_ALERT = -8028;
	public final static int ID_SIM_LOCKED_ALERT = -8029;
	public final static int ID_DEACTIVATION_ALERT = -8030;
	public final static int ID_AUDIOPREVIEW_INVALID_DATA_ALERT = -8031;
	public final static int ID_POWERING_OFF_DIALOG = -8032;
	public final static int ID_AUDIO_RECORDED_DIALOG = -8033;
	public final static int ID_YOUR_NEW_RINGTONE_STRING = -8034;
	public final static int ID_SPECIAL_GRID_MENU = -8035;
	public final static int ID_MATH_GRID = -8036;
	public final static int ID_LATIN_EX_GRID = -8037;
	public final static int ID_PUNCTUATION_GRID = -8038;
	public final static int ID_CURRENCY_GRID = -8039;
	public final static int ID_NEW_RINGTONE_STRING = -8040;
	public final static int ID_FAVORITES_PAGE_STRING = -8041;
	public final static int ID_RECENT_PAGE_STRING = -8042;
	public final static int ID_LATIN_PAGE_STRING = -8043;
	public final static int ID_MATH_PAGE_STRING = -8044;
	public final static int ID_PUNCTUATION_PAGE_STRING = -8045;
	public final static int ID_CURRENCY_PAGE_STRING = -8046;
	public final static int ID_NEW_FAVORITE_ALERT = -8047;
	public final static int ID_GREEK_PAGE_STRING = -8048;
	public final static int ID_RECORD_AUDIO_TIME_REMAINING_TEXT = -8049;
	public final static int ID_GREEK_GRID = -8050;
	public final static int ID_SPACE_BAR_SHORTCUT = -8051;
	public final static int ID_DELETE_FAVORITE_DIALOG = -8052;
	public final static int ID_FAVORITE_MENU_TEXT = -8053;
	public final static int ID_ALL_GRID_TITLE = -8054;
	public final static int ID_TEXT_EDIT_MENU = -8055;
	public final static int ID_SPECIAL_CHARACTER_KEYS = -8056;
	/**
	 * Between ID_SPECIAL_CHARACTER_KEYS at -8056 and this name at -8058, -8057 is skipped. The
	 * same happens at -8086, -8130 and -8184, so counting lines from -8000 does not give a
	 * constant's value.
	 */
	public final static int ID_SYMBOLS_GRID = -8058;
	public final static int ID_SYMBOLS_PAGE_STRING = -8059;
	public final static int ID_EMPTY_FAV_NOTE = -8060;
	public final static int ID_RESTARTING_ALERT = -8061;
	public final static int ID_NETWORK_AUTHORIZATION_FAILED_ALERT = -8062;
	public final static int ID_PIN2_PROMPT_ENABLE_LABEL = -8063;
	public final static int ID_RECORDED_AUDIO_TOTAL_TIME = -8064;
	public final static int ID_SOUND_CONTROL_BACKGROUND_LARGE = -8065;
	public final static int ID_DELETE_THEME_DIALOG = -8066;
	public final static int ID_WRITE_ERROR_ALERT = -8067;
	public final static int ID_RECORD_AUDIO_0_SECONDS = -8068;
	public final static int ID_RECORD_AUDIO_1_SECOND = -8069;
	public final static int ID_RECORD_AUDIO_N_SECONDS = -8070;
	public final static int ID_RECORD_AUDIO_TITLE_RECORDING = -8071;
	public final static int ID_RECORD_AUDIO_TITLE_RECORDED = -8072;
	public final static int ID_RECORD_AUDIO_TITLE_STAND_BY = -8073;
	public final static int ID_RECORD_AUDIO_VOICE_NOTE = -8074;
	public final static int ID_RECORD_AUDIO_VOICE_NOTE_DATE = -8075;
	public final static int ID_RECORD_AUDIO_TOTAL_TIME = -8076;
	public final static int ID_AUTH_BASE_MENU = -8077;
	public final static int ID_PICKER_ALL_SHORTCUT = -8078;
	public final static int ID_PICKER_NEW_SHORTCUT = -8079;
	public final static int ID_ENTER_PUK_AGAIN_ALERT = -8080;
	public final static int ID_PIN2_PROMPT_DISABLE_LABEL = -8081;
	public final static int ID_BATTERY_COVER_MESSAGE_WITHOUT_SD_CARD = -8082;
	public final static int ID_RECORD_AUDIO_TIME_ELAPSED = -8083;
	public final static int ID_RECORD_AUDIO = -8084;
	public final static int ID_DISCARD_AUDIO_ALERT = -8085;
	public final static int ID_YOUR_NEW_THEME_STRING = -8087;
	public final static int ID_VIDEOPREVIEW_INVALID_DATA_ALERT = -8088;
	public final static int ID_ADD_TO_FAVORITES_HINT = -8089;
	public final static int ID_MODEMPORT_MODE_ALERT = -8090;
	public final static int ID_INSUFFICIENT_FUNDS_ALERT = -8091;
	public final static int ID_INSUFFICIENT_FUNDS_LOGIN_FAILED_ALERT = -8092;
	public final static int ID_BATTERY_COVER_REMOVED_ALERT = -8093;
	public final static int ID_SOUND_CONTROL_BACKGROUND_SMALL = -8094;
	public final static int ID_SOUND_CONTROL_HIGHLIGHT = -8095;
	public final static int ID_SPECIAL_CHARACTER_DEFAULT_FAVORITES = -8096;
	public final static int ID_SOUND_CONTROL_INCREASING = -8097;
	public final static int ID_SOUND_CONTROL_MINUS = -8098;
	public final static int ID_SOUND_CONTROL_PLUS = -8099;
	public final static int ID_CARD_NOT_RECOGNIZED_ALERT = -8100;
	public final static int ID_ENTER_PIN2_CODE_ALERT = -8101;
	public final static int ID_RETRY_PIN2_CODE_ALERT = -8102;
	public final static int ID_PUK2_ALERT = -8103;
	public final static int ID_PIN2_UNLOCK_ERROR_ALERT = -8104;
	public final static int ID_PIN2_PROMPT_ENABLE_TEXT = -8105;
	public final static int ID_PIN2_PROMPT_DISABLE_TEXT = -8106;
	public final static int ID_CHANGE_PIN_ALERT = -8107;
	public final static int ID_CHANGE_PIN2_ALERT = -8108;
	public final static int ID_ENTER_PUK_ALERT_REAL = -8109;
	public final static int ID_NEW_PIN_ALERT = -8110;
	public final static int ID_NEW_PIN2_ALERT = -8111;
	public final static int ID_ENTER_PUK2_ALERT_REAL = -8112;
	public final static int ID_PIN_UNLOCK_ERROR_ALERT = -8113;
	public final static int ID_DEACTIVATING_SIM_PIN_ALERT = -8114;
	public final static int ID_ACTIVATING_SIM_PIN_ALERT = -8115;
	public final static int ID_CHANGING_PIN_ALERT = -8116;
	public final static int ID_CHANGING_PIN2_ALERT = -8117;
	public final static int ID_ATTEMPTING_PIN_ALERT = -8118;
	public final static int ID_ATTEMPTING_PIN2_ALERT = -8119;
	public final static int ID_ENABLING_FDN_ALERT = -8120;
	public final static int ID_DISABLING_FDN_ALERT = -8121;
	public final static int ID_ENTER_PIN_CODE_NEW_ALERT = -8122;
	public final static int ID_ENTER_PIN_ACTIVATE_PIN_ALERT = -8123;
	public final static int ID_ENTER_PIN_DEACTIVATE_PIN_ALERT = -8124;
	public final static int ID_RETRY_PIN_CODE_ALERT = -8125;
	public final static int ID_CANT_DISABLE_SIM_ALERT = -8126;
	public final static int ID_LINK_URL_CONTEXT_MENU = -8127;
	public final static int ID_LINK_PHONE_CONTEXT_MENU = -8128;
	public final static int ID_LINK_EMAIL_CONTEXT_MENU = -8129;
	public final static int ID_PHOTOCROPPER_MENU = -8131;
	public final static int ID_EMERGENCY_PHONE_CALL_PLEASE_WAIT = -8132;
	public final static int ID_FOLDER_EDITOR_MENU = -8133;
	public final static int ID_SOUND_CONTROL_SPEAKERPHONE_MESSAGE = -8134;
	public final static int ID_SOUND_CONTROL_HEADSET_MESSAGE = -8135;
	public final static int ID_NEW_THEME_STRING = -8136;
	/**
	 * THUMB_WIDTH and THUMB_HEIGHT take -8137 and -8139, with ID_AUDIO_PREVIEW_WINDOW at -8138
	 * between them. Like DIALOG_IMPORT, ALERT_IMPORT_SUCCESS and the other names without the ID_
	 * prefix, they belong to the same negative series and follow its one-name-per-value rule.
	 */
	public final static int THUMB_WIDTH = -8137;
	public final static int ID_AUDIO_PREVIEW_WINDOW = -8138;
	public final static int THUMB_HEIGHT = -8139;
	public final static int DIALOG_IMPORT = -8140;
	public final static int ID_RE_RECORD_ALERT = -8141;
	public final static int ALERT_IMPORT_SUCCESS = -8142;
	public final static int ALERT_IMPORT_FAILURE = -8143;
	public final static int ID_SOUND_CONTROL_ARROW_UP = -8144;
	public final static int ID_SOUND_CONTROL_ARROW_DOWN = -8145;
	public final static int ID_SOUND_CONTROL_MEDIA_ICONS_ACTIVE = -8146;
	public final static int ID_SOUND_CONTROL_MEDIA_ICONS_INACTIVE = -8147;
	public final static int ID_SOUND_CONTROL_PROFILE_MESSAGE_FORMAT = -8148;
	public final static int ID_SOUND_CONTROL_VOLUME_MESSAGE_FORMAT = -8149;
	public final static int ID_SOUND_CONTROL_PHONE_MESSAGE = -8150;
	public final static int ID_VOLUME_CONTROL_PANE = -8151;
	public final static int ID_PROFILE_CHANGED_CONTAINER_SMALL = -8152;
	public final static int ID_PROFILE_CHANGED_CONTAINER_LARGE = -8153;
	public final static int ID_SOUND_CONTROL_PROFILE_ICONS_ACTIVE = -8154;
	public final static int ID_SOUND_CONTROL_PROFILE_ICONS_INACTIVE = -8155;
	public final static int DIALOG_PROGRESS = -8156;
	public final static int PHOTOCROPPER_SCREEN = -8157;
	public final static int ID_SOUND_CONTROL_PHONE_ICONS_ACTIVE = -8158;
	public final static int ID_SOUND_CONTROL_PHONE_ICONS_INACTIVE = -8159;
	public final static int ID_MGIPICKER_CURRENT = -8160;
	public final static int ALERT_IMPORT_SUCCESS_PLURAL = -8161;
	public final static int ALERT_IMPORT_FAILURE_PLURAL = -8162;
	public final static int ID_MGIPICKER_CAPTURE = -8163;
	public final static int ID_MGIPICKER_SELECT = -8164;
	public final static int ID_MISSING_SIM_ALERT = -8165;
	public final static int ID_OPEN_FILE_OPEN_BUTTON_STRING = -8166;
	public final static int OPEN_FILE_DIALOG = -8167;
	public final static int ID_SAVE_FILE_NEW_FOLDER_STRING = -8168;
	public final static int ID_SAVE_FILE_SAVE_BUTTON_STRING = -8169;
	public final static int ID_SAVE_REPLACE_BUTTON_STRING = -8170;
	public final static int ID_SAVE_FILE_DIR_EXISTS_TITLE = -8171;
	public final static int ID_SAVE_FILE_DIR_EXISTS = -8172;
	public final static int ID_SAVE_FILE_FILE_EXISTS_TITLE = -8173;
	public final static int ID_SAVE_FILE_FILE_EXISTS_REPLACE = -8174;
	public final static int SAVE_FILE_DIALOG = -8175;
	public final static int ID_NEW_FOLDER_DONE_BUTTON_STRING = -8176;
	public final static int ID_NEW_FOLDER_ERROR_TITLE = -8177;
	public final static int ID_NEW_FOLDER_NAME_EXISTS = -8178;
	public final static int ID_NEW_FOLDER_CREATION_ERROR = -8179;
	public final static int NEW_FOLDER_DIALOG = -8180;
	public final static int ID_QUICK_ACCESS_DIALOG = -8181;
	/**
	 * CONTACTDETAILS_MYCONTACT_ICON and CONTAINER_CONTACT_DETAILS sit in the negative series at
	 * -8182 and -8183. This sets them apart from the positive CONTACT_DETAILS_ names further down.
	 */
	public final static int CONTACTDETAILS_MYCONTACT_ICON = -8182;
	public final static int CONTAINER_CONTACT_DETAILS = -8183;
	public final static int ID_UNLABELED_IM_ADDRESS_ALERT = -8185;
	public final static int ID_UNSUPPORTED_IM_SERVICE_ALERT = -8186;
	public final static int DIALOG_WRONG_PASSCODE = -8187;
	public final static int ID_VIDEO_PREVIEW_WINDOW = -8188;
	public final static int ID_FAVORITE_PENDING_ALERT = -8189;
	public final static int ID_USB_100_WARNING_ALERT = -8190;
	public final static int ID_UNSUPPORTED_IMAGE = -8191;
	/**
	 * After ID_UNSUPPORTED_IMAGE at -8191 the series jumps to -8200, then continues with -8202 and
	 * -8203.
	 */
	public final static int ID_LINK_SEND_URL_VIA = -8200;
	public final static int ID_LINK_SEND_VIA = -8202;
	public final static int ID_LINK_FOLLOW_FAILED = -8203;
	/**
	 * A separate band starts here at -10062 and continues with -10064 and -10065.
	 */
	public final static int ID_ATTEMPTING_SIM_UNLOCK_ALERT = -10062;
	public final static int ID_CONFIRM_POWER_OFF_ALERT = -10064;
	public final static int ID_UPGRADE_CLEANUP_ALERT = -10065;
	/**
	 * The special character and code page names form their own run, from -11000 to -11002.
	 */
	public final static int ID_SPECIAL_CHARACTER_QUICK_PICKS = -11000;
	public final static int ID_SPECIAL_CHARACTER_BIG_GRID = -11001;
	public final static int ID_UNICODE_CODE_PAGE_DATA = -11002;
	/**
	 * -11133 and -11169 stand alone. The run that follows goes from -11180 down by one per name to
	 * -11195, the lowest value in the interface.
	 */
	public final static int ID_CLEAR_FLASH_ALERT = -11133;
	public final static int ID_CLEAR_AUTH_ALERT = -11169;
	public final static int ID_SYSTEM_UPGRADE_SUCCESS_ALERT = -11180;
	public final static int ID_SIM_LOCKED_OUT_ALERT = -11181;
	public final static int ID_PUK_ACCEPTED_ALERT = -11182;
	public final static int ID_OPTIONAL_REGISTRATION_ALERT = -11183;
	public final static int ID_INVALID_PASSWORD_ALERT = -11184;
	public final static int ID_ACCOUNT_UPDATE_SUCCESS_ALERT = -11185;
	public final static int ID_NO_HOME_NETWORK_ALERT = -11186;
	public final static int ID_NETWORK_CONNECT_FAILED_ALERT = -11187;
	public final static int ID_RADIO_ERROR_ALERT = -11188;
	public final static int ID_AT_CHANNEL_TIMEOUT_ALERT = -11189;
	public final static int ID_SIM_INSERTED_ALERT = -11190;
	public final static int ID_FOLDER_EDITOR_DELETE_ALERT = -11191;
	public final static int ID_CANT_RECORD_WHILE_ON_PHONE_ALERT = -11192;
	public final static int ID_CANT_RECORD_BECAUSE_MEMORY_FULL_ALERT = -11193;
	public final static int ID_CANT_RECORD_BECAUSE_HARDWARE_PROBLEM_ALERT = -11194;
	public final static int ID_THIRD_PARTY_MIDLET_NO_RUN_ALERT = -11195;
	/**
	 * From here on, values are small positives that many names share. ID_POWER_OFF_BUTTON,
	 * ID_SHOW_LOGIN_BUTTON, ID_CONNECT_BUTTON, ID_REPORT_BUTTON, ID_ATREPORT_BUTTON and
	 * ID_FOLDER_EDITOR_DISCARD_BUTTON are all 1. Java rejects duplicate case constants, so two
	 * equal names cannot both label cases in one switch. A value in this range is told apart only
	 * from the names it is compared with.
	 */
	public final static int ID_POWER_OFF_BUTTON = 1;
	public final static int ID_POWER_OFF_PROGRESS = 3;
	public final static int ID_SHOW_LOGIN_BUTTON = 1;
	public final static int ID_CONNECT_BUTTON = 1;
	public final static int ID_REPORT_BUTTON = 1;
	public final static int ID_ATREPORT_BUTTON = 1;
	public final static int ID_FOLDER_EDITOR_DISCARD_BUTTON = 1;
	/**
	 * The replace names mirror each other. ID_REPLACE_STATIC_TEXT and ID_REPLACE_THEME_STATIC_TEXT
	 * are both 2, and both POPUP names are 3. Further down, ID_REPLACE_FAV_TEXT and
	 * ID_REPLACE_FAVORITE_POPUP repeat the same 2 and 3.
	 */
	public final static int ID_REPLACE_STATIC_TEXT = 2;
	public final static int ID_REPLACE_POPUP = 3;
	public final static int ID_REPLACE_THEME_STATIC_TEXT = 2;
	public final static int ID_REPLACE_THEME_POPUP = 3;
	/**
	 * The open-file names take 1 to 3 and the save-file names 1 to 4, with no repeats inside
	 * either group. Both FOLDER_POPUP names are 1 and both LIST names are 2.
	 */
	public final static int ID_OPEN_FILE_FOLDER_POPUP = 1;
	public final static int ID_OPEN_FILE_LIST = 2;
	public final static int ID_OPEN_FILE_MULTILIST = 3;
	public final static int ID_SAVE_FILE_FOLDER_POPUP = 1;
	public final static int ID_SAVE_FILE_LIST = 2;
	public final static int ID_SAVE_FILE_SAVE_AS_TEXT = 3;
	public final static int ID_SAVE_FILE_FILENAME_TEXTFIELD = 4;
	public final static int ID_NEW_FOLDER_NAME_TEXT = 1;
	public final static int ID_NEW_FOLDER_FILENAME_TEXTFIELD = 2;
	/**
	 * The quick-access names are listed out of numeric order. The container is 4, while the list
	 * view, popup and popup label take 1, 2 and 3, so all four values stay distinct.
	 */
	public final static int ID_QUICK_ACCESS_CONTAINER = 4;
	public final static int ID_QUICK_ACCESS_LISTVIEW = 1;
	public final static int ID_QUICK_ACCESS_POPUP = 2;
	public final static int ID_QUICK_ACCESS_POPUP_LABEL_TEXT = 3;
	public final static int ID_NEEDS_PUK_OK_BUTTON = 1;
	public final static int ID_SIGN_IN_BUTTON = 1;
	public final static int ID_PASSWORD_FIELD = 2;
	public final static int ID_USERNAME_FIELD = 3;
	/**
	 * The PIN and PUK field names overlap. ID_NEW_PIN_FIELD, ID_PUK_FIELD, ID_NEW_NEW_PIN_FIELD
	 * and ID_NET_PIN_FIELD are all 1. ID_CONFIRM_FIELD, ID_ENTER_PIN_FIELD,
	 * ID_NEW_CONFIRM_PIN_FIELD and ID_OLD_PIN_FIELD are all 2. Code holding only the number cannot
	 * tell which of these fields it came from.
	 */
	public final static int ID_NEW_PIN_FIELD = 1;
	public final static int ID_CONFIRM_FIELD = 2;
	public final static int ID_ENABLE_BUTTON = 1;
	public final static int ID_ENTER_PIN_FIELD = 2;
	public final static int ID_PUK_FIELD = 1;
	public final static int ID_NEW_NEW_PIN_FIELD = 1;
	public final static int ID_NEW_CONFIRM_PIN_FIELD = 2;
	/**
	 * ID_NET_PIN_FIELD, ID_OLD_PIN_FIELD and ID_CONFIRM_PIN_FIELD take 1, 2 and 3, so within this
	 * trio each value is distinct.
	 */
	public final static int ID_NET_PIN_FIELD = 1;
	public final static int ID_OLD_PIN_FIELD = 2;
	public final static int ID_CONFIRM_PIN_FIELD = 3;
	/**
	 * The missing-SIM, continue/restart, non-SIM and SIM-disabled button pairs all follow one
	 * pattern: the first name is 1 and the second is 2.
	 */
	public final static int ID_MISSING_SIM_OK_BUTTON = 1;
	public final static int ID_VALIDATE_SIM_BUTTON = 2;
	public final static int ID_CONTINUE_BUTTON = 1;
	public final static int ID_RESTART_BUTTON = 2;
	public final static int ID_NON_SIM_CONTINUE_BUTTON = 1;
	public final static int ID_NON_SIM_RESTART_BUTTON = 2;
	public final static int ID_SIM_DISABLED_OK_BUTTON = 1;
	public final static int ID_SIM_DISABLED_RESTART_BUTTON = 2;
	/**
	 * The favorites names take 1, 2 and 3 in line order.
	 */
	public final static int ID_ADD_TO_FAVORITES_ITEM = 1;
	public final static int ID_FAVORITES_PAGE_ITEM = 2;
	public final static int ID_RECENT_PAGE_ITEM = 3;
	public final static int ID_REPLACE_FAV_TEXT = 2;
	public final static int ID_REPLACE_FAVORITE_POPUP = 3;
	/**
	 * ID_COPY_FROM_ADDRESS_BOOK shares the value 1 with ID_CUT_ITEM on the next line.
	 */
	public final static int ID_COPY_FROM_ADDRESS_BOOK = 1;
	/**
	 * The text edit names run without gaps from ID_CUT_ITEM at 1 to ID_COPY_FROM at 9. Adding a
	 * name in the middle while keeping the run contiguous means shifting every name after it.
	 */
	public final static int ID_CUT_ITEM = 1;
	public final static int ID_COPY_ITEM = 2;
	public final static int ID_DICTIONARY_ITEM = 3;
	public final static int ID_PASTE_ITEM = 4;
	public final static int ID_SELECT_ALL_ITEM = 5;
	public final static int ID_INSERT_SPECIAL_ITEM = 6;
	public final static int ID_UNDO_ITEM = 7;
	public final static int ID_REDO_ITEM = 8;
	public final static int ID_COPY_FROM = 9;
	/**
	 * The link context names take 1 to 4, but the alternatives below reuse those numbers.
	 * ID_LINK_CONTEXT_OPEN_AS_SMS equals ID_LINK_CONTEXT_SEND at 2. ID_LINK_CONTEXT_OPEN_AS_MMS
	 * equals ID_LINK_CONTEXT_ADD at 3. ID_LINK_CONTEXT_MAILTO_LINK_ADD_CONTACT is also 2, while
	 * ID_LINK_CONTEXT_PHONE_LINK_ADD_CONTACT takes 5.
	 */
	public final static int ID_LINK_CONTEXT_OPEN = 1;
	public final static int ID_LINK_CONTEXT_SEND = 2;
	public final static int ID_LINK_CONTEXT_ADD = 3;
	public final static int ID_LINK_CONTEXT_COPY = 4;
	public final static int ID_LINK_CONTEXT_OPEN_AS_SMS = 2;
	public final static int ID_LINK_CONTEXT_OPEN_AS_MMS = 3;
	public final static int ID_LINK_CONTEXT_PHONE_LINK_ADD_CONTACT = 5;
	public final static int ID_LINK_CONTEXT_MAILTO_LINK_ADD_CONTACT = 2;
	public final static int ID_RECORD_AUDIO_CANCEL = 1;
	public final static int ID_TIME_INDICATOR = 2;
	public final static int ID_RECORDER_STATUS_ICON = 3;
	/**
	 * The kDetails_ and kButton_ names take 5 to 10, and four of them collide with recorder names
	 * below. kButton_Start and ID_RECORD_AUDIO_TIME_REMAINING are both 7. kButton_PlayPause and
	 * ID_RECORD_AUDIO_WAITING are both 8. kButton_Rewind and ID_RECORDING_AUDIO_PROGRESS are both
	 * 9. kButton_FastForward and ID_RECORDING_AUDIO_TIME_REMAINING are both 10.
	 */
	public final static int kDetails_PlaybackProgressBar = 5;
	public final static int kDetails_Length = 6;
	public final static int kButton_Start = 7;
	public final static int kButton_PlayPause = 8;
	public final static int kButton_Rewind = 9;
	public final static int kButton_FastForward = 10;
	/**
	 * ID_RECORDER_INPUT_LEVEL fills 4, the value between ID_RECORDER_STATUS_ICON at 3 and
	 * kDetails_PlaybackProgressBar at 5.
	 */
	public final static int ID_RECORDER_INPUT_LEVEL = 4;
	/**
	 * The record audio names from here are not in numeric order. WAITING is 8, TIME_REMAINING is 7
	 * and RECORDING is 13, then the next four lines take 9 to 12 in order. Together they cover 7
	 * to 13 once each.
	 */
	public final static int ID_RECORD_AUDIO_WAITING = 8;
	public final static int ID_RECORD_AUDIO_TIME_REMAINING = 7;
	public final static int ID_RECORD_AUDIO_RECORDING = 13;
	public final static int ID_RECORDING_AUDIO_PROGRESS = 9;
	public final static int ID_RECORDING_AUDIO_TIME_REMAINING = 10;
	public final static int ID_RECORD_AUDIO_PAUSE_RECORDING = 11;
	public final static int ID_RECORD_AUDIO_STOP_RECORDING = 12;
	/**
	 * The folder menu names take 1, 2 and 3 in line order.
	 */
	public final static int ID_NEW_FOLDER_ITEM = 1;
	public final static int ID_FOLDER_DIVIDER_ITEM = 2;
	public final static int ID_FOLDER_SETTINGS_ITEM = 3;
	/**
	 * The audio preview names start at 2, and ID_VIDEO_PREVIEW_VIEW on its own is 1.
	 */
	public final static int ID_AUDIO_PREVIEW_PROGRESS_BAR = 2;
	public final static int ID_AUDIO_PREVIEW_INFO_TEXT = 3;
	public final static int ID_VIDEO_PREVIEW_VIEW = 1;
	/**
	 * ID_RECORDED_DONE_BUTTON is 1 and ID_RINGTONE_NAME_FIELD jumps to 5.
	 */
	public final static int ID_RECORDED_DONE_BUTTON = 1;
	public final static int ID_RINGTONE_NAME_FIELD = 5;
	/**
	 * The volume control pane names use each value from 1 to 10 once, but not in line order.
	 * ID_VOLUME_CONTROL_PANE_LEGEND at 9 comes before the PLUS, INCREASING and MINUS icons at 6, 7
	 * and 8. ID_VOLUME_CONTROL_ARROW_DOWN closes the range at 10.
	 */
	public final static int ID_VOLUME_CONTROL_PANE_HIGHLIGHT = 1;
	public final static int ID_VOLUME_CONTROL_ARROW_UP = 2;
	public final static int ID_VOLUME_CONTROL_PANE_SOUND_OR_MUTE_ICON = 3;
	public final static int ID_VOLUME_CONTROL_PANE_MESSAGE = 4;
	public final static int ID_VOLUME_CONTROL_PANE_SLIDER = 5;
	public final static int ID_VOLUME_CONTROL_PANE_LEGEND = 9;
	public final static int ID_VOLUME_CONTROL_PANE_PLUS_ICON = 6;
	public final static int ID_VOLUME_CONTROL_PANE_INCREASING_ICON = 7;
	public final static int ID_VOLUME_CONTROL_PANE_MINUS_ICON = 8;
	public final static int ID_VOLUME_CONTROL_ARROW_DOWN = 10;
	/**
	 * The import-related names span 1 to 7. ATTACHED_IMAGES and ID_PROGRESS are both 1, and each
	 * value from 2 to 7 belongs to exactly one name in this run.
	 */
	public final static int ATTACHED_IMAGES = 1;
	public final static int ID_IMPORT_SCROLL_VIEW = 7;
	public final static int ID_PROTO_GROUP_BOX = 6;
	public final static int CHECK_BOX_1 = 5;
	public final static int ID_THUMBNAIL = 2;
	public final static int ID_FILE_NAME_TEXT = 3;
	public final static int ID_FILE_SIZE_TEXT = 4;
	public final static int ID_PROGRESS = 1;
	/**
	 * The CONTACT_DETAILS names use each value from 1 to 18 once. The identity names take 1 to 8,
	 * with CONTACT_DETAILS_IDENTITY at 9. The groups take 10 to 15 and 17, and
	 * CONTACT_DETAILS_VIEW takes 18, the highest positive value in the interface.
	 */
	public final static int CONTACT_DETAILS_VIEW = 18;
	public final static int CONTACT_DETAILS_IDENTITYICON = 1;
	public final static int CONTACT_DETAILS_IDENTITY = 9;
	public final static int CONTACT_DETAILS_IDENTITYFAVORITEICON = 2;
	public final static int CONTACT_DETAILS_IDENTITYMYCONTACTICON = 3;
	public final static int CONTACT_DETAILS_IDENTITYNAME = 4;
	public final static int CONTACT_DETAILS_IDENTITYNICKNAME = 5;
	public final static int CONTACT_DETAILS_IDENTITYJOBTITLE = 6;
	public final static int CONTACT_DETAILS_IDENTITYCOMPANYNAME = 7;
	public final static int CONTACT_DETAILS_EDITBUTTON = 8;
	public final static int CONTACT_DETAILS_GROUPPHONE = 10;
	public final static int CONTACT_DETAILS_GROUPEMAIL = 11;
	public final static int CONTACT_DETAILS_GROUPIM = 12;
	public final static int CONTACT_DETAILS_GROUPURL = 13;
	public final static int CONTACT_DETAILS_GROUPSTREETADDRESS = 14;
	public final static int CONTACT_DETAILS_GROUPBIRTHDAY = 15;
	public final static int CONTACT_DETAILS_GROUPNOTES = 17;
	/**
	 * CONTACT_DETAILS_NOTES_TEXT comes after CONTACT_DETAILS_GROUPNOTES yet is numbered one lower,
	 * 16 against 17.
	 */
	public final static int CONTACT_DETAILS_NOTES_TEXT = 16;
	/**
	 * The wrong passcode names use each value from 1 to 11 once, pairing each text with its digit.
	 * DIGIT1TEXT and DIGIT1 are 1 and 2, DIGIT2TEXT and DIGIT2 are 3 and 4, and DIGIT3TEXT and
	 * DIGIT3 are 5 and 6. ID_WRONG_PASSCODE_DIGITS is 7, the two text names are 8 and 9, the
	 * progress name is 10 and the OK button is 11.
	 */
	public final static int ID_WRONG_PASSCODE_DIGITS = 7;
	public final static int ID_WRONG_PASSCODE_DIGIT1 = 2;
	public final static int ID_WRONG_PASSCODE_DIGIT1TEXT = 1;
	public final static int ID_WRONG_PASSCODE_DIGIT2 = 4;
	public final static int ID_WRONG_PASSCODE_DIGIT2TEXT = 3;
	public final static int ID_WRONG_PASSCODE_DIGIT3 = 6;
	public final static int ID_WRONG_PASSCODE_DIGIT3TEXT = 5;
	public final static int ID_WRONG_PASSCODE1_TEXT = 8;
	public final static int ID_WRONG_PASSCODE2_TEXT = 9;
	public final static int ID_WRONG_PASSCODE_PROGRESS = 10;
	public final static int ID_WRONG_PASSCODE_OK_BUTTON = 11;
}
