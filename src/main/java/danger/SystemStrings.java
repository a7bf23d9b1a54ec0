/*
 * Declares integer resource IDs for strings shared across applications. They are constants of an
 * interface with no methods, so any class can use them by implementing it or by naming it. Values
 * run from -9000 down to -9393 and fall strictly in declaration order, with no two constants
 * sharing a value, though the numbers skip in places. Every field is a compile-time constant, so
 * the Java compiler copies its value into each class that reads it. Changing a number here
 * therefore needs every user recompiled, or that user keeps the old value.
 */
package danger;

/**
 * Resource IDs of the strings that the system uses, shared across
 * applications.
 */
public interface SystemStrings
{
  /**
   * Adjacent values are not grouped by topic: ID_EULA_SCROLL_TEXT (-9003) sits next to
   * ID_ATTACHED_STR (-9004). Code should name the constant it wants rather than step to it from a
   * neighbour.
   */
  public static final int ID_PHONE_END_ALL_CALLS = -9000;
  public static final int ID_IMPORT_FROM         = -9001;
  public static final int ID_RECORD_NEW          = -9002;
  public static final int ID_EULA_SCROLL_TEXT    = -9003;

  public static final int ID_ATTACHED_STR   = -9004;
  public static final int ID_DETACHED_STR   = -9005;

  public static final int ID_ACTIVATION_MESSAGE  = -9006;
  public static final int ID_I_ACCEPT            = -9007;

  public static final int ID_RADIO_OFF_STR   = -9008;
  public static final int ID_EMAIL_ADDRESS_FORMAT = -9009;
  public static final int ID_UNREGISTERED_STR = -9010;
  public static final int ID_PHONE_ADDRESS_FORMAT = -9011;
  public static final int ID_REGISTERED_HOME_STR = -9012;
  public static final int ID_ATTEMPTING_SIGN_IN = -9013;
  public static final int ID_AUDIO_INFO_FORMAT  = -9014;
  public static final int ID_AUDIO_PREVIEW_TITLE  = -9015;
  public static final int ID_AUDIO_STOP_BUTTON_TITLE  = -9016;
  /**
   * The size-unit IDs are spread out: kilobytes at -9017 and -9024, megabytes at -9025 and -9029,
   * gigabytes at -9030 and -9055. No fixed offset leads from one unit's ID to the next.
   */
  public static final int ID_KILOBYTES         = -9017;
  public static final int ID_PHONE_WITH_LABEL_ADDRESS_FORMAT = -9018;
  public static final int ID_UNLABELED_STR = -9019;
  public static final int ID_BRIGHTNESS = -9020;
  public static final int ID_RING_FOLDER_MORE = -9021;
  public static final int ID_QUICK_ACCESS_TITLE = -9022;
  
  /**
   * Titles of the chooser categories.
   */
  public static final int ID_CHOOSER_CATEGORY_TITLE_PHONE_MESSAGING = -9023;
  public static final int ID_DECIMAL_KILOBYTES        = -9024;
  public static final int ID_MEGABYTES                 = -9025;
  public static final int ID_CANCEL                    = -9026;
  public static final int ID_QUICK_ACCESS_LAST_FORMAT           = -9027;
  public static final int ID_SEARCHING_STR                      = -9028;
  public static final int ID_DECIMAL_MEGABYTES                  = -9029;
  public static final int ID_GIGABYTES = -9030;
  public static final int ID_SEARCHING_ADDRESS_BOOK             = -9031;
  public static final int ID_CONTACTDETAIL_SEND_CALL            = -9032;
  
  /**
   * The other chooser category titles live in this declaration, but ID_COMMA (-9037) and
   * ID_CONNECTING (-9042) are interleaved with them.
   * ID_CHOOSER_CATEGORY_TITLE_COMMUNITY_APPLICATIONS sits far below at -9200, so the titles cannot
   * be walked as one numeric range.
   */
  public static final int 
      ID_CHOOSER_CATEGORY_TITLE_INSTANT_MESSAGING = -9033,
      ID_CHOOSER_CATEGORY_TITLE_PIM = -9034,
      ID_CHOOSER_CATEGORY_TITLE_GAMES = -9035,
      ID_CHOOSER_CATEGORY_TITLE_APPLICATIONS = -9036,
      ID_COMMA                      = -9037,
      ID_CHOOSER_CATEGORY_TITLE_MIDLETS = -9038,
      ID_CHOOSER_CATEGORY_TITLE_TEST_APPLICATIONS = -9039,
      ID_CHOOSER_CATEGORY_TITLE_NETWORK_GAMES = -9040,
      ID_CHOOSER_CATEGORY_TITLE_SERVICES = -9041,
      ID_CONNECTING                 = -9042,
      ID_CHOOSER_CATEGORY_TITLE_MULTIMEDIA_APPLICATIONS = -9043;
      
  /**
   * ID_PREV (-9045) and ID_PREVIOUS (-9046) are two distinct IDs with their own values, not
   * aliases of one another, so a caller has to pick one.
   */
  public static final int 
      ID_FLOAT_NAN                  = -9044,
      ID_PREV                       = -9045,
      ID_PREVIOUS                   = -9046,
      ID_THEME_NAMES                = -9047,
      ID_FLOAT_INFINITY             = -9048,
      ID_FLOAT_NEG_INFINITY         = -9049,
      ID_FLOAT_EXP                  = -9050;

  /**
   * kRsrc_SpeedDial, kRsrc_CallLog and kRsrc_My5 use a different prefix, yet they draw from the
   * same descending sequence as the ID_ constants. The prefix does not mark a separate number
   * range.
   */
  public static final int kRsrc_SpeedDial = -9051;

  public static final int ID_DATE_STAMP_STRING_PAIR  = -9052;
  public static final int kRsrc_CallLog = -9053;

  public static final int 
      ID_DEFAULT_SHORTCUTS                  = -9054;

  public static final int ID_DECIMAL_GIGABYTES = -9055;
  
  /**
   * One declaration may list several constants separated by commas; each still gets its own
   * written-out value. Reordering the names inside such a list changes no value.
   */
  public static final int 
      ID_BYTES_FMT                  = -9056,
      ID_NEW_THEME_RECEIVED         = -9057,
      ID_TZ_GMT_PLUS10_TASMANIA      = -9058,
      ID_RINGTONE                    = -9059,
      ID_MINIADDRESS_MATCH          = -9060,
      ID_DISCARD                    = -9061,
      ID_DENIED_STR                 = -9062,
      ID_UNKNOWN_STR                = -9063,
      ID_BROWSE_DATE_FORMAT_THIS_YEAR = -9064,
      ID_REGISTERED_ROAM_STR        = -9065;
  
  public static final int ID_BROWSE_DATE_FORMAT_PREV_YEAR = -9066;
  
  /**
   * ID_TZ_ constants are scattered among unrelated labels such as ID_DONE (-9071) and ID_EDIT
   * (-9072), so a list of them has to name each one.
   */
  public static final int
      ID_TZ_ATLANTIC_PUERTO_RICO      = -9067,
      ID_TZ_GMT_MINUS330_NEWFOUNDLAND       = -9068,
      ID_TZ_GMT_MINUS3_BRASILIA       = -9069,
      ID_TZ_GMT_MINUS3_GREENLAND      = -9070,
      ID_DONE                       = -9071,
      ID_EDIT                       = -9072;
  
  public static final int
      ID_CONTACTDETAIL_SEND_SMS     = -9073,
      ID_EMERGENCY_HELP_TEXT        = -9074;
  
  
  public static final int ID_MINIADDRESS_ADD_CONTACT_BUTTON_LABEL = -9075;
  
  public static final int ID_FAMILY_CONTACTS_ADDRESS_BOOK = -9076;
  public static final int ID_PHONE_EMPTY_LABEL  = -9077;
  
  /**
   * The FAVORITES_ constants drop the ID_ prefix but are resource IDs like the rest.
   * FAVORITES_CONF_EDIT_MESSAGE (-9086) and FAVORITES_CONF_ALREADY_EXISTS_MESSAGE (-9092) are
   * declared apart from this group.
   */
  public static final int
      FAVORITES_CONFIRMATION_TITLE = -9078,
      FAVORITES_CONF_ADD_MESSAGE = -9079,
      FAVORITES_CONF_REPLACE_MESSAGE = -9080;
  
  public static final int 
      ID_ENTER_NEW_PIN_MESSAGE = -9081,
      ID_SELECT_ICON = -9082,
      ID_LABEL                      = -9083,
      ID_TZ_GMT_MINUS4_CHILE         = -9084,
      ID_TZ_GMT_PLUS330_IRAN         = -9085;

  public static final int FAVORITES_CONF_EDIT_MESSAGE = -9086;
  public static final int ID_TZ_GMT_PLUS430_AFGHANISTAN   = -9087;
  public static final int ID_FIXED_USER_LOGIN_MESSAGE = -9088;
  public static final int ID_REQUIRED_FIELD_LABEL = -9089; 
  public static final int ID_TZ_GMT_PLUS1245_CHATHAM = -9090;
  public static final int ID_FAMILY_CONTACTS_SPORTS = -9091;
  public static final int FAVORITES_CONF_ALREADY_EXISTS_MESSAGE = -9092;
  public static final int ID_STRING_ALL = -9093;
  public static final int kRsrc_My5 = -9094;
  public static final int CIRCLE_CROPPER_HELP_TEXT = -9095;
  public static final int ID_IMPORT_GROUP_NAME = -9096;
  
  /**
   * ID_INVALID_USERNAME_PASSWORD_MSG is written as "- 9112" with a space. Java reads that as unary
   * minus applied to 9112, so its value is -9112, one below ID_INVALID_SIM_MARQUEE_MESSAGE (-9111)
   * like its neighbours.
   */
  public static final int
      ID_PROFILE_LOUD               = -9097,
      SQUARE_CROPPER_HELP_TEXT      = -9098,
      ID_PROFILE_NORMAL             = -9099,
      ID_TZ_GMT_PLUS3_MOSCOW         = -9100,
      ID_PROFILE_SOFT               = -9101,
      ID_FAMILY_CONTACTS_ACTIVITIES = -9102,
      ID_PROFILE_MUTE               = -9103,
      ID_TZ_GMT_PLUS4_BAKU           = -9104,
      ID_INCORRECT_PIN_CODE_LABEL   = -9105,
      ID_INCORRECT_PIN_CODE_MESSAGE = -9106,
      
      ID_CONTACTDETAIL_COPY_ADDRESS = -9107,
      ID_TZ_GMT_PLUS5_EKATERINBURG   = -9108,
      ID_FAMILY_CONTACTS_ANIMALS    = -9109,
      ID_INVALID_PASSWORD_MESSAGE   = -9110, 
      ID_INVALID_SIM_MARQUEE_MESSAGE = -9111,
      ID_INVALID_USERNAME_PASSWORD_MSG = - 9112,
      
      ID_FAMILY_CONTACTS_DESIGNS    = -9113,
      ID_FAMILY_CONTACTS_PERSONALITY = -9114,
      ID_LOCKED_OUT_SIM_MARQUEE_MESSAGE = -9115,
      ID_LOCKED_SIM_MARQUEE_MESSAGE = -9116,
      ID_LOGGED_IN                  = -9117,
      ID_LOGGING_IN                 = -9118,
      ID_LOGIN_BUTTON_LABEL         = -9119,
      ID_TZ_GMT_PLUS5_ISLAMABAD      = -9120,
      ID_LOGIN_MESSAGE              = -9121,
      ID_LOGIN_PROGRESS             = -9122,
      ID_LOGIN_PROGRESS_SUCCESS     = -9123,
      ID_MISMATCHED_NEW_PIN_MESSAGE = -9124;

  public static final int 
      ID_CONTACTDETAIL_COPY         = -9125,
      ID_MISSING_SIM_MARQUEE_MESSAGE = -9126,
      ID_TZ_GMT_PLUS545_KATHMANDU    = -9127,
      ID_MINIADDRESS_SELECT_CONTACT  = -9128,
      ID_NAME                       = -9129,
      ID_TZ_GMT_PLUS6_ALMATY         = -9130,
      ID_TZ_GMT_PLUS630_RANGOON      = -9131,
      ID_QUICK_ACCESS_APPS_HEADER   = -9132,
      ID_QUICK_ACCESS_MSGS_HEADER   = -9133;

  /**
   * The net error IDs follow the text order of their names, not the numbers in them. CODE1 is
   * -9134 and CODE11 is -9135, while CODE2 is -9138, so ID_NET_ERROR_CODE1 - 1 yields CODE11, not
   * CODE2. Turning a numeric error code into one of these IDs needs an explicit table or switch.
   */
  public static final int
      ID_NET_ERROR_CODE1            = -9134,
      ID_NET_ERROR_CODE11           = -9135,
      ID_NET_ERROR_CODE12           = -9136,
      ID_NET_ERROR_CODE13           = -9137,
      ID_NET_ERROR_CODE2            = -9138,
      ID_NET_ERROR_CODE3            = -9139,
      ID_NET_ERROR_CODE4            = -9140,
      ID_NET_ERROR_CODE5            = -9141,
      ID_NET_ERROR_CODE6            = -9142,
      ID_NET_ERROR_CODE7            = -9143,
      ID_NET_ERROR_CODE9            = -9144,
      ID_NET_PIN_INCORRECT          = -9145,
      ID_NET_PIN_INCORRECT_LABEL    = -9146,
      ID_QUICK_ACCESS_NO_APPS       = -9147,
      ID_TZ_GMT_PLUS7_KRASNOYARSK    = -9148,
      ID_TZ_GMT_PLUS8_IRKUTSK        = -9149,
      ID_CONTACTDETAIL_COPY_PHONE   = -9150,
      ID_TZ_GMT_PLUS9_YAKUTSK        = -9151,
      ID_NETWORK_UNAVAILABLE_MARQUEE_MESSAGE = -9152,
      ID_TZ_GMT_PLUS930_ADELAIDE     = -9153,
      ID_NEW                        = -9154,
      ID_TZ_GMT_PLUS930_DARWIN       = -9155,
      ID_QUICK_ACCESS_NO_MSGS       = -9156,
      ID_HELP                       = -9157;
  
  public static final int              
      ID_APP_HELP_TITLE             = -9158,
      ID_NEW_RING_TONE_RECEIVED     = -9159,
      ID_TZ_GMT_PLUS10_CANBERRA      = -9160,
      ID_UNKNOWN_STATUS_STR         = -9161,
      ID_NEW_USER_LOGGED_IN_SUCCESS_LABEL = -9162,
      ID_NEXT                       = -9163,
      ID_TZ_GMT_PLUS10_VLADIVOSTOK   = -9164,
      ID_TZ_GMT_PLUS11_MAGADAN       = -9165,
      ID_NONE                       = -9166;

  /**
   * This block starts at -9168, and no constant in this interface holds -9167. ID_NONE (-9166) and
   * ID_NOT_LOGGED_IN (-9168) therefore differ by two.
   */
  public static final int
      ID_NOT_LOGGED_IN              = -9168,
      ID_NOT_LOGGED_IN_MARQUEE_MESSAGE = -9169,
      ID_OK                         = -9170,
      ID_TZ_GMT_MINUS6_SASKATCHEWAN  = -9171,
      ID_CONTACTDETAIL_SEND_PICTURE = -9172,
      ID_CONTACTDETAIL_GOTO_ADDRESS = -9173,
      ID_PIN_CODE_TOO_SHORT_MESSAGE = -9174;
  
  /**
   * The four ID_CONTACTDETAIL_ADDRESSFORMAT variants take consecutive values -9175 to -9178. The
   * kStr_AlternateAddressFormat1 to 3 IDs sit further down at -9201 to -9203, inside the next
   * declaration.
   */
  public static final int
      ID_CONTACTDETAIL_ADDRESSFORMAT = -9175,
      ID_CONTACTDETAIL_ADDRESSFORMAT_NOZIP = -9176,
      ID_CONTACTDETAIL_ADDRESSFORMAT_NOSTATE = -9177,
      ID_CONTACTDETAIL_ADDRESSFORMAT_NOCITY = -9178,
      ID_CONTACTDETAIL_QUOTED_NICKNAME = -9179,
      ID_PASSCODE_MASK              = -9180,
      ID_LABEL_HOME                 = -9181,
      ID_PASTE                      = -9182,
      ID_LABEL_WORK                 = -9183,
      ID_LABEL_MOBILE               = -9184;
  
  /**
   * This longest declaration runs from -9185 to -9235 without a skip and mixes phone, label,
   * category, ID_TZ_, volume and radio-status IDs; ID_IM at -9235 ends it.
   */
  public static final int
      ID_PHONE_CALL_VOLUME          = -9185,
      ID_PHONE_END_CALL             = -9186,
      ID_PHONE_END_CALL_SHORTCUT    = -9187,
      ID_PHONE_IN_USE_LABEL         = -9188,
      ID_LABEL_FAX                  = -9189,
      ID_LABEL_PERSONAL             = -9190,
      ID_CATEGORY_WORK              = -9191,
      ID_PHONE_NUMBER_STRING_PAIR   = -9192,
      ID_PRESS_COMMA_TO_ADD_RECIPIENT = -9193,
      ID_BACK                       = -9194,
      ID_TZ_GMT_PLUS3_NAIROBI        = -9195,
      ID_TZ_ALEUTIAN                 = -9196,
      ID_CATEGORY_FAMILY            = -9197,
      ID_TZ_GMT_PLUS8_PERTH          = -9198,
      ID_CATEGORY_FRIENDS           = -9199,
      ID_CHOOSER_CATEGORY_TITLE_COMMUNITY_APPLICATIONS = -9200,
      kStr_AlternateAddressFormat1 = -9201,
      kStr_AlternateAddressFormat2 = -9202,
      kStr_AlternateAddressFormat3 = -9203,
      ID_DATE_TIME_EDITOR_NO_DATE = -9204,
      ID_DATE_TIME_EDITOR_NO_TIME = -9205,
      ID_PRIVACY_LOCK_TITLE = -9206,
      ID_TZ_GMT_MINUS9_ANCHORAGE = -9207,
      ID_TZ_GMT_PLUS10_GUAM = -9208,
      ID_TZ_GMT_PLUS12_KAMCHATKA = -9209,
      ID_VOLUME_PICKER_PHONE = -9210,
      ID_VOLUME_PICKER_HEADSET = -9211,
      ID_TZ_GMT_MINUS6_EASTER = -9212,
      ID_TZ_GMT_UK = -9213,
      ID_TZ_GMT_WESTERN_EUROPE = -9214,
      ID_RADIO_OFF_MARQUEE_MESSAGE = -9215,
      ID_TZ_GMT_PLUS1_CENTRAL_EUROPE = -9216,
      ID_TZ_GMT_PLUS1_NAMIBIA = -9217,
      ID_TZ_GMT_PLUS2_EASTERN_EUROPE = -9218,
      ID_RADIO_UNREGISTERED_MARQUEE_MESSAGE = -9219,
      ID_TZ_GMT_PLUS2_EGYPT = -9220,
      ID_TZ_GMT_PLUS2_ISRAEL = -9221,
      ID_TZ_GMT_PLUS3_IRAQ = -9222,
      ID_TZ_GMT_PLUS4_VICTORIA = -9223,
      ID_RADIO_STATUS_DATA = -9224,
      ID_RADIO_STATUS_SIM = -9225,
      ID_RADIO_STATUS_OFF = -9226,
      ID_VIDEO_PREVIEW_TITLE = -9227,
      ID_REMOVE = -9228,
      ID_VOLUME_PICKER_SPEAKER = -9229,
      ID_NOT_AVAIL_STR = -9230,
      ID_VIDEO_STOP_BUTTON_TITLE = -9231,
      ID_TZ_GMT_PLUS530_INDIA = -9232,
      ID_VIDEO_INFO_FORMAT = -9233,
      ID_EMPTY_TRASH_MENU_TEXT = -9234,
      ID_IM = -9235;  
  
  /**
   * Values resume at -9239 after ID_IM, so the next declaration starts four below the last one.
   */
  public static final int ID_ROAMING_DATA_OFF_MARQUEE_MESSAGE = -9239,
      ID_EMOTICON_LABELS = -9240,
      ID_TZ_GMT_PLUS1030_LORD_HOWE = -9241,      
      ID_ROAMING_MARQUEE_MESSAGE = -9242,
      ID_TZ_GMT_PLUS12_NZ = -9243;      

  /**
   * ID_SIM_ERROR_CODE1 to CODE8 take -9244 down to -9251 in order, so CODEn equals
   * ID_SIM_ERROR_CODE1 - (n - 1) for n from 1 to 8. For n = 3 that gives -9246, which is
   * ID_SIM_ERROR_CODE3. ID_EMOTICON_GLYPHS follows at -9252, so n = 9 lands on that glyph ID
   * rather than a SIM message.
   */
  public static final int
      // SIM error messages
      ID_SIM_ERROR_CODE1            = -9244, 
      ID_SIM_ERROR_CODE2            = -9245, 
      ID_SIM_ERROR_CODE3            = -9246, 
      ID_SIM_ERROR_CODE4            = -9247, 
      ID_SIM_ERROR_CODE5            = -9248, 
      ID_SIM_ERROR_CODE6            = -9249, 
      ID_SIM_ERROR_CODE7            = -9250,
      ID_SIM_ERROR_CODE8            = -9251,
      ID_EMOTICON_GLYPHS            = -9252;
      
  /**
   * The PIN2 messages here pair with ID_MISMATCHED_NEW_PIN_MESSAGE (-9124) and
   * ID_PIN_CODE_TOO_SHORT_MESSAGE (-9174) above. Their values are -9255 and -9261, so the PIN and
   * PIN2 sets share no fixed offset.
   */
  public static final int
      ID_MISMATCHED_NEW_PIN2_MESSAGE = -9255, 
      ID_CHANGE_PIN_OLD_PIN_WRONG_MESSAGE = -9256,
      ID_CHANGE_PIN2_OLD_PIN2_WRONG_MESSAGE = -9257,
      ID_ENTER_PUK_WRONG_MESSAGE = -9258,
      ID_ENTER_PUK2_WRONG_MESSAGE = -9259,
      ID_SIM_NOT_READY_MARQUEE_MESSAGE = -9260, 
      ID_PIN2_CODE_TOO_SHORT_MESSAGE = -9261;
  
  /**
   * From here on, most declarations hold one or two constants, with values stepping down by more
   * than one between them.
   */
  public static final int
      ID_LINK_OPTIONS = -9265;
      
  public static final int
      ID_SLEEP_ALERT_POST_MESSAGE = -9268,  
      ID_SORRY = -9269;
  public static final int
      ID_SOUND_CONTROLS_TITLE = -9274;
      
  public static final int
      ID_STRING_ATTEMPTS = -9277;
  
  public static final int
      ID_SYS_DIALOG_DETAILS = -9280;

  /**
   * The ID_TZ_GMT_MINUS names follow text order: MINUS1 is -9294 and MINUS10 is -9295, while
   * MINUS2 is -9298. The suffix cannot be turned into a value by any one formula.
   */
  public static final int ID_TZ_ARIZONA = -9289;
  public static final int ID_TZ_ATLANTIC = -9290;
  public static final int ID_TZ_CENTRAL = -9291;
  public static final int ID_TZ_EASTERN = -9292;
  public static final int ID_TZ_GMT = -9293;
  public static final int ID_TZ_GMT_MINUS1 = -9294;
  public static final int ID_TZ_GMT_MINUS10 = -9295;
  public static final int ID_TZ_GMT_MINUS11 = -9296;
  public static final int ID_TZ_GMT_MINUS12 = -9297;
  public static final int ID_TZ_GMT_MINUS2 = -9298;
  public static final int ID_TZ_GMT_MINUS3 = -9299;
  public static final int ID_TZ_GMT_MINUS4 = -9300;
  public static final int ID_TZ_GMT_MINUS5 = -9301;
  public static final int ID_TZ_GMT_MINUS6 = -9302;
  /**
   * Values jump from -9302 to -9306 here. The PLUS names again follow text order, PLUS1 (-9306),
   * PLUS10 (-9307), PLUS12 (-9309), PLUS13, then PLUS2 (-9311), so looking one up by its GMT
   * offset needs a table.
   */
  public static final int ID_TZ_GMT_PLUS1 = -9306;
  public static final int ID_TZ_GMT_PLUS10 = -9307;
  public static final int ID_TZ_GMT_PLUS12 = -9309;
  public static final int ID_TZ_GMT_PLUS13 = -9310;
  public static final int ID_TZ_GMT_PLUS2 = -9311;
  public static final int ID_TZ_GMT_PLUS3 = -9312;
  public static final int ID_TZ_GMT_PLUS4 = -9313;
  public static final int ID_TZ_GMT_PLUS6 = -9315;
  public static final int ID_TZ_GMT_PLUS7 = -9316;
  public static final int ID_TZ_GMT_PLUS8 = -9317;
  public static final int ID_TZ_GMT_PLUS9 = -9318;
  public static final int ID_TZ_INDIANA_EAST = -9320;
  public static final int ID_TZ_MOUNTAIN = -9321;
  public static final int ID_TZ_PACIFIC = -9322;
  
  /**
   * ID_TEXT_EDIT and ID_TIME_STAMP_STRING_PAIR are consecutive (-9325 and -9326).
   * ID_TIME_STAMP_STRING_PAIR pairs by name with ID_DATE_STAMP_STRING_PAIR at -9052, far above.
   */
  public static final int         
    ID_TEXT_EDIT     = -9325,
    ID_TIME_STAMP_STRING_PAIR   = -9326;
  
  
  public static final int
    ID_UNLOCK_STATUS_TEXT = -9334;

  public static final int ID_UPGRADE_SUCCESS_LABEL = -9337;

  public static final int ID_USER_IDSTRING_PAIR = -9339;

  public static final int         
    ID_WAITING_FOR_ACTIVATION = -9346;

  /**
   * ID_WRONG_COMBO_ALERT_HELP_TEXT is -9347 and ID_WRONG_COMBO_ALERT_TITLE is -9349; these two
   * from one declaration differ by two.
   */
  public static final int
    ID_WRONG_COMBO_ALERT_HELP_TEXT = -9347,
    ID_WRONG_COMBO_ALERT_TITLE = -9349;
  
  public static final int
    ID_DANGER_LEGAL_AGREEMENT = -9357;
  
  public static final int
    ID_MENU_SHORTCUT_POWER_SWITCH = -9360;
  
  /**
   * The field labels ID_FIRST through ID_PHONE and the actions ID_ADD through ID_ADD_TO_CONTACTS
   * form one unbroken run from -9361 to -9371. The blank line inside the list does not affect any
   * value.
   */
  public static final int
     ID_FIRST = -9361,
     ID_MIDDLE = -9362,
     ID_LAST = -9363,
     ID_NICKNAME = -9364,
     ID_COMPANY = -9365,
     ID_EMAIL = -9366,
     ID_PHONE = -9367,

     ID_ADD = -9368,
     ID_ADD_ALL = -9369,
     ID_INCLUDE_THIS_CONTACT = -9370,
     ID_ADD_TO_CONTACTS = -9371;
  
  /**
   * ID_FAVORITE_ABBREV and ID_RECENT_ABBREV are consecutive at -9372 and -9373, and ID_RECORD
   * follows at -9386.
   */
  public static final int
     ID_FAVORITE_ABBREV = -9372, 
     ID_RECENT_ABBREV = -9373;
  
  public static final int
      ID_RECORD = -9386;
  /**
   * ICON_PICKER_TOOLTIP lacks the ID_ prefix, as do CIRCLE_CROPPER_HELP_TEXT and
   * SQUARE_CROPPER_HELP_TEXT, so a search by prefix alone misses them. The command button labels
   * below hold -9388 to -9393, the lowest values here. A constant added after them would keep the
   * descending order at -9394.
   */
  public static final int ICON_PICKER_TOOLTIP = -9387;
  // ------------------------------------------------------------------------
  // Command button labels.
  // ------------------------------------------------------------------------
  
  public static final int     
     ID_COMMAND_OK = -9388,
     ID_COMMAND_BACK = -9389,
     ID_COMMAND_EXIT = -9390,
     ID_COMMAND_CANCEL = -9391,
     ID_COMMAND_STOP = -9392,  
     ID_COMMAND_HELP = -9393;
}
