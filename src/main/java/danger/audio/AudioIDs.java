/*
 * Defines integer IDs for built-in tones, gallery and profile tables, and UI sounds, as constants
 * shared inside the package. Built-in IDs are negative, and 0 is kept for no ring tone. Values are
 * grouped loosely by name, not kept in numeric order, so a named group is not one contiguous
 * range. Checked one by one, no two constants here share a value.
 */
package danger.audio;

/**
 * Internal definitions of audio constants.
 *
 * Built-in tone IDs are negative; zero represents the None/Silent tone.
 */
/*package*/ interface AudioIDs
{
    /**
     * IDs -100 to -104 name gallery and profile tables rather than single sounds. They sit just
     * above the first UI button ID, -105.
     */
    public static final int ID_RING_TONE_GALLERY_BUILT_INS = -100;
    public static final int ID_SYSTEM_GALLERY_BUILT_INS = -101;
    public static final int ID_PROFILE_GALLERY_DEFAULT_NAMES = -102;
    public static final int ID_PROFILE_GALLERY_DEFAULTS = -103;
    public static final int ID_PROFILE_DEFAULT_INDEX = -104;
    // Reserve zero for NO RINGTONE/SILENT.
    public static final int ID_NO_RINGTONE = 0;

// UI buttons
    public static final int ID_UI_BUTTON_BACK = -105;
    /**
     * Back through wheel use -105 to -108, while cancel and the two shoulder buttons use -163 to
     * -165, so the button IDs form two separate runs.
     */
    public static final int ID_UI_BUTTON_JUMP = -106;
    public static final int ID_UI_BUTTON_MENU = -107;
    public static final int ID_UI_BUTTON_WHEEL = -108;
    public static final int ID_UI_BUTTON_CANCEL = -163;
    public static final int ID_UI_BUTTON_SHOULDER_L = -164;
    public static final int ID_UI_BUTTON_SHOULDER_R = -165;

    /**
     * -109 to -114 carry on from the first button run. -115 through -118 are not assigned here,
     * and the next UI ID, scroll limit, is -119.
     */
    public static final int ID_UI_COMMAND_REJECT = -109;
    public static final int ID_UI_COMMAND_ACCEPTED = -110;
    public static final int ID_UI_LID_CLOSE = -111;
    public static final int ID_UI_LID_OPEN = -112;
    public static final int ID_UI_MENU_ACTIVATE = -113;
    public static final int ID_UI_MENU_DISMISS = -114;
    public static final int ID_UI_SCROLL_LIMIT = -119;
    /**
     * Enter-sub-chooser is -174, far from its neighbours -119 and -120, so the order by value
     * differs from the order written.
     */
    public static final int ID_UI_ENTER_SUB_CHOOSER = -174;
    public static final int ID_UI_JUMP_TO_CHOOSER = -120;

    /**
     * -124, -125 and -129 through -134 are not assigned here. Low battery for the phone, -168, is
     * declared in this group but falls among the -16x IDs by value.
     */
    public static final int ID_UI_ACTION_FAIL = -121;
    public static final int ID_UI_ACTION_SUCCESS = -122;
    public static final int ID_UI_MENU_SHORTCUT = -123;
    public static final int ID_UI_CHARGER_IN = -126;
    public static final int ID_UI_CHARGER_OUT = -127;
    public static final int ID_UI_LOW_BATTERY = -128;
    public static final int ID_UI_LOW_BATTERY_PHONE = -168;
    public static final int ID_UI_TYPE1 = -135;
    public static final int ID_UI_KEY_REPEAT = -136;
    public static final int ID_UI_PAGE_UP = -137;
    public static final int ID_UI_PAGE_DOWN = -138;
    public static final int ID_UI_ITEM_DELETE = -139;
    public static final int ID_UI_AUTO_TEXT = -140;

    /**
     * Two song IDs, -142 and -143, sit inside the UI range, between auto text -140 and jump
     * shortcut -144.
     */
    public static final int ID_SONG_BNOT_M01 = -142;
    public static final int ID_SONG_BNOT_M02 = -143;
    public static final int ID_UI_JUMP_SHORTCUT = -144;
    public static final int ID_UI_CALL_WAITING = -145;
    public static final int ID_UI_CALL_ENDED = -147;
    public static final int ID_UI_CALL_DROPPED = -148;
    public static final int ID_UI_BATTERY_FAILURE_IMMINENT = -149;
    /**
     * Battery cover removed, -167, and enter keyguard, -173, are declared beside -149 but fall
     * among the -16x and -17x values.
     */
    public static final int ID_UI_BATTERY_COVER_REMOVED = -167;
    public static final int ID_UI_ENTER_KEYGUARD = -173;

// -150xx sounds, with Voice Over components
    public static final int ID_VO_ATTENTION = -150;
    /**
     * Only the first three IDs of this block carry the VO prefix. The rest, -153 to -162 and -166,
     * are UI sounds that share the numeric range.
     */
    public static final int ID_VO_NEW_MESSAGE = -151;
    public static final int ID_VO_REMINDER = -152;
    public static final int ID_UI_CALL_BUSY = -153;
    public static final int ID_UI_EMPTY_TRASH = -154;
    public static final int ID_UI_PROFILE_VOL = -155;
    public static final int ID_UI_NETWORK_X = -156;
    public static final int ID_UI_NETWORK_PHONE = -157;
    public static final int ID_UI_NETWORK_1 = -158;
    public static final int ID_UI_NETWORK_2 = -159;
    public static final int ID_UI_NETWORK_3 = -160;
    public static final int ID_UI_NETWORK_G = -161;
    public static final int ID_UI_CALL_REORDER = -162;
    public static final int ID_UI_HEADSET_BUTTON = -166;


    /**
     * Songs with F and B variants get separate IDs, and the gap between a pair differs by tone:
     * blue flute F is -270 but B is -200, while siren F -274 and B -273 are adjacent.
     */
    public static final int ID_SONG_BLUE_FLUTE_F = -270;
    public static final int ID_SONG_BLUE_FLUTE_B = -200;
    public static final int ID_SONG_SIREN_F = -274;
    public static final int ID_SONG_SIREN_B = -273;
    /**
     * Telephone B is the F value minus 20 (-404 to -424). Cellphone, robot, painted echoes, elvin
     * ring, dont touch, crickets, wolf and cell19 keep the same 20 gap, within -403 to -439.
     */
    public static final int ID_SONG_TELEPHONE_B = -424;
    public static final int ID_SONG_TELEPHONE_F = -404;
    /**
     * The M2 chime pairs mostly use adjacent values, but chime 2 skips -253, which belongs to
     * ID_C1_PHONE_RING, so its B ID is -254.
     */
    public static final int ID_SONG_M2_CHIME1_F = -250;
    public static final int ID_SONG_M2_CHIME1_B = -251;
    public static final int ID_SONG_M2_CHIME2_F = -252;
    public static final int ID_SONG_M2_CHIME2_B = -254;
    public static final int ID_SONG_M2_CHIME3_F = -255;
    public static final int ID_SONG_M2_CHIME3_B = -256;
    public static final int ID_SONG_M2_CHIME4_F = -257;
    public static final int ID_SONG_M2_CHIME4_B = -258;
    public static final int ID_SONG_M2_CHIME6_F = -261;
    public static final int ID_SONG_M2_CHIME6_B = -262;
    public static final int ID_SONG_M2_CHIME7_F = -263;
    public static final int ID_SONG_M2_CHIME7_B = -264;
    public static final int ID_SONG_M2_CHIME8_F = -265;
    public static final int ID_SONG_M2_CHIME8_B = -266;
    public static final int ID_SONG_CELLPHONE_F = -405;
    public static final int ID_SONG_CELLPHONE_B = -425;
    /**
     * Which variant has the lower value is not fixed: music box B -299 is below F -298, while
     * klaxon B -300 is above F -301. The variant cannot be told from which value is larger.
     */
    public static final int ID_SONG_MUSIC_BOX_B = -299;
    public static final int ID_SONG_MUSIC_BOX_F = -298;
    public static final int ID_SONG_KLAXON_B = -300;
    public static final int ID_SONG_KLAXON_F = -301;
    public static final int ID_SONG_ROBOT_F = -403;
    public static final int ID_SONG_ROBOT_B = -423;

    public static final int ID_SONG_PAINTED_ECHOES_F = -411;
    public static final int ID_SONG_PAINTED_ECHOES_B = -431;

    public static final int ID_SONG_ELVIN_RING_F = -414;
    public static final int ID_SONG_ELVIN_RING_B = -434;

    public static final int ID_SONG_DONT_TOUCH_F = -415;
    public static final int ID_SONG_DONT_TOUCH_B = -435;

    public static final int ID_SONG_CRICKETS_F = -416;
    public static final int ID_SONG_CRICKETS_B = -436;
    public static final int ID_SONG_WOLF_F = -417;
    public static final int ID_SONG_WOLF_B = -437;
    public static final int ID_SONG_CELL19_F = -419;
    public static final int ID_SONG_CELL19_B = -439;
    /**
     * The bada IDs fill -320 to -330 in one run, and the flash songs continue it at -331 to -337.
     */
    public static final int ID_SONG_BADA_BOOM_A = -320;
    public static final int ID_SONG_BADA_BOOM_B = -321;
    public static final int ID_SONG_BADA_BOOM_C = -322;
    public static final int ID_SONG_BADA_BING_RED = -323;
    public static final int ID_SONG_BADA_BING_YELLOW = -324;
    public static final int ID_SONG_BADA_BING_GREEN = -325;
    public static final int ID_SONG_BADA_BING_BLUE = -326;
    public static final int ID_SONG_BADA_BING_PURPLE = -327;
    public static final int ID_SONG_BADA_BEEP_A = -328;
    public static final int ID_SONG_BADA_BEEP_B = -329;
    public static final int ID_SONG_BADA_BEEP_C = -330;

    /**
     * These four IDs take slots in the -27x range next to blue flute F -270 and the siren pair
     * -273 and -274.
     */
    public static final int ID_SONG_GOOD_MORNING = -271;
    public static final int ID_SONG_ST_THOMAS = -276;
    public static final int ID_SONG_ONE_UP = -277;
    public static final int ID_SONG_UFO = -279;

    public static final int ID_SONG_FLASH1 = -331;
    public static final int ID_SONG_FLASH2 = -332;
    public static final int ID_SONG_FLASH3 = -333;
    public static final int ID_SONG_FLASH4 = -334;
    public static final int ID_SONG_FLASH5 = -335;
    public static final int ID_SONG_FLASH6 = -336;
    public static final int ID_SONG_FLASH7 = -337;

    /**
     * -209 completes the -201 to -210 run whose other members are declared further down.
     */
    public static final int ID_SONG_TAL_VEZ_DESPUES = -209;

    /**
     * -440 to -448 follow directly after cell19 B, -439. -449 and -450 are not assigned before the
     * next run, which starts at -451.
     */
    public static final int ID_SONG_DANGER_MAN = -440;
    public static final int ID_SONG_KARSILAMA = -441;
    public static final int ID_SONG_ONE_TWO_THREE = -442;
    public static final int ID_SONG_TALK_TO_ME = -443;
    public static final int ID_SONG_FATCAT = -444;
    public static final int ID_SONG_TWITTERING = -445;
    public static final int ID_SONG_PIMPS_ON_MARS = -446;
    public static final int ID_SONG_THEREMIN = -447;
    public static final int ID_SONG_ESCOLA = -448;

    /**
     * -451 to -471 form one unbroken run across this group and the ring and reminder groups below.
     */
    public static final int ID_SONG_ZANTERINGTONE_01 = -451;
    public static final int ID_SONG_ZANTERINGTONE_02 = -452;
    public static final int ID_SONG_ZANTERINGTONE_03 = -453;
    public static final int ID_SONG_ZANTERINGTONE_04 = -454;
    public static final int ID_SONG_ZANTERINGTONE_05 = -455;
    public static final int ID_SONG_ZANTERINGTONE_06 = -456;
    public static final int ID_SONG_ZANTERINGTONE_07 = -457;
    public static final int ID_SONG_ZANTERINGTONE_08 = -458;
    public static final int ID_SONG_ZANTERINGTONE_09 = -459;
    public static final int ID_SONG_ZANTERINGTONE_10 = -460;

    public static final int ID_SONG_RING_01 = -461;
    public static final int ID_SONG_RING_02 = -462;
    public static final int ID_SONG_RING_03 = -463;
    public static final int ID_SONG_RING_04 = -464;
    public static final int ID_SONG_RING_05 = -465;
    public static final int ID_SONG_RING_06 = -466;
    public static final int ID_SONG_RING_07 = -467;

    public static final int ID_SONG_REMINDER_1 = -468;
    public static final int ID_SONG_REMINDER_2 = -469;
    public static final int ID_SONG_REMINDER_3 = -470;
    public static final int ID_SONG_REMINDER_4 = -471;

    public static final int ID_SONG_AND_THEN = -201;
    public static final int ID_SONG_CIRCUIT_BREAKER = -202;
    public static final int ID_SONG_COOL_NEW_SHOES = -203;
    public static final int ID_SONG_DANGER_GIRL = -204;
    public static final int ID_SONG_GET_AWAY_WITH_IT = -205;
    public static final int ID_SONG_HIPTOP = -206;
    public static final int ID_SONG_OH_YEAH = -207;
    public static final int ID_SONG_PUSHING_IT = -208;

    /**
     * Free -244 and tabla -246 lie past the -230 to -242 run below, and phony -224 sits between
     * that run and the -201 to -212 songs.
     */
    public static final int ID_SONG_HELLO = -210;
    public static final int ID_SONG_FREE = -244;
    public static final int ID_SONG_RAIN = -212;
    public static final int ID_SONG_PHONY = -224;
    public static final int ID_SONG_TABLA = -246;

    public static final int ID_SONG_16Tons = -230;
    public static final int ID_SONG_BaldMtn = -231;
    public static final int ID_SONG_Boogie = -232;
    public static final int ID_SONG_Bumble = -233;
    public static final int ID_SONG_Dreamer = -234;
    public static final int ID_SONG_Funeral = -235;
    public static final int ID_SONG_HappyBluesday = -236;
    public static final int ID_SONG_JollyGoodFellow = -237;
    public static final int ID_SONG_Rockabye = -238;
    public static final int ID_SONG_Saints = -239;
    public static final int ID_SONG_Wedding = -240;
    /**
     * The two sound IDs continue the -230 to -240 song run as -241 and -242, though their prefix
     * is SOUND rather than SONG.
     */
    public static final int ID_SOUND_Bonk = -241;
    public static final int ID_SOUND_Tada = -242;

    /**
     * -253 lies inside the M2 chime range and is the value chime 2 skips.
     */
    public static final int ID_C1_PHONE_RING = -253;

    /**
     * The C2 IDs are spaced irregularly: -700, -702, -704, -707.
     */
    public static final int ID_C2_PHONE_RING = -700;
    public static final int ID_C2_MSG_RECEIVED = -702;
    public static final int ID_C2_DOWNLOAD = -704;
    public static final int ID_C2_ALARM = -707;

    /**
     * -900 to -907 form one contiguous run for application events.
     */
    public static final int ID_APP_PHONE_RING = -900;
    public static final int ID_APP_PHONE_NEW_VOICE_MAIL = -901;
    public static final int ID_APP_SMS_RECEIVED = -902;
    public static final int ID_APP_MMS_RECEIVED = -903;
    public static final int ID_APP_WEB_DONE = -904;
    public static final int ID_APP_WAP_DONE = -905;
    public static final int ID_APP_EMAIL_RECEIVED = -906;
    public static final int ID_APP_CALENDAR_EVENT = -907;

    /**
     * -999 is the lowest ID declared here.
     */
    public static final int ID_SONG_FACTORY_TEST = -999;
}
