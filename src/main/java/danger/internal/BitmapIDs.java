/*
 * Gives each bitmap a negative int constant as its ID. Related icons sit in blocks whose values
 * are close together, and the comments above some blocks name them by their leading digits.
 * Interface fields are implicitly public static final, and these are initialised with constant
 * expressions. The Java compiler therefore copies each value into every class that reads it, so
 * any renumbering needs those classes recompiled too. No two constants here share a value, and
 * nothing checks that, so a new ID must be picked by hand from a number not already listed.
 */
package danger.internal;

/* Define symbolic names for the bitmaps in this module.
 */
public interface BitmapIDs {

    // theme bitmaps for icons and fonts
    public static final int ID_ICON_BATTERY_FRAME = -1106;
    /**
     * An _I constant pairs with the plain name above it only by naming. In most pairs its value is
     * one lower (-1106 and -1107), but some pairs further down break this, so one value cannot be
     * computed from the other.
     */
    public static final int ID_ICON_BATTERY_FRAME_I = -1107;
    public static final int ID_ICON_BATTERY_HOT = -1108;
    public static final int ID_ICON_BATTERY_HOT_I = -1109;
    public static final int ID_ICON_BATTERY_COLD = -1110;
    public static final int ID_ICON_BATTERY_COLD_I = -1111;
    public static final int ID_ICON_BATTERY_CHARGE = -1112;
    public static final int ID_ICON_BATTERY_CHARGE_I = -1113;
    public static final int ID_ICON_BATTERY_LOW = -1114;
    public static final int ID_ICON_BATTERY_LOW_I = -1115;
    public static final int ID_ICON_SIG_TOWER = -1116;
    public static final int ID_ICON_SIG_TOWER_I = -1117;
    /**
     * Transmit levels 1 to 4 take -1118 to -1121 and their _I forms -1122 to -1125. Level 0 was
     * placed later at -1347, so the value for level n is -1117 minus n only for n from 1 to 4.
     */
    public static final int ID_ICON_SIG_XMIT1 = -1118;
    public static final int ID_ICON_SIG_XMIT2 = -1119;
    public static final int ID_ICON_SIG_XMIT3 = -1120;
    public static final int ID_ICON_SIG_XMIT4 = -1121;
    public static final int ID_ICON_SIG_XMIT1_I = -1122;
    public static final int ID_ICON_SIG_XMIT2_I = -1123;
    public static final int ID_ICON_SIG_XMIT3_I = -1124;
    public static final int ID_ICON_SIG_XMIT4_I = -1125;
    public static final int ID_ICON_SIG_RADIO_OFF = -1126;
    public static final int ID_ICON_SIG_RADIO_OFF_I = -1127;
    public static final int ID_ICON_SIG_NOT_REG = -1128;
    public static final int ID_ICON_SIG_NOT_REG_I = -1129;
    public static final int ID_ICON_SIG_NO_SIM = -1130;
    public static final int ID_ICON_SIG_NO_SIM_I = -1131;
    public static final int ID_ICON_SIG_PHONE = -1132;
    /**
     * This sound alert ID sits among the signal icons at -1133, and its _I partner is -1169, 36
     * lower.
     */
    public static final int ID_SOUND_ALERT_FLASH = -1133;
    /**
     * The _I form of the phone icon is -1134, two below -1132, because -1133 was already taken on
     * the line above.
     */
    public static final int ID_ICON_SIG_PHONE_I = -1134;
    public static final int ID_PAUSE_MARK = -1135;
    public static final int ID_EMOTICON_ICONS = -1136;
    /**
     * The GPRS, CONNECT and LOGIN groups each list four plain levels and then the four _I levels.
     * Within a group, level n's _I form is therefore four below level n, e.g. GPRS3_I = -1139 - 4
     * = -1143.
     */
    public static final int ID_ICON_SIG_GPRS1 = -1137;
    public static final int ID_ICON_SIG_GPRS2 = -1138;
    public static final int ID_ICON_SIG_GPRS3 = -1139;
    public static final int ID_ICON_SIG_GPRS4 = -1140;
    public static final int ID_ICON_SIG_GPRS1_I = -1141;
    public static final int ID_ICON_SIG_GPRS2_I = -1142;
    public static final int ID_ICON_SIG_GPRS3_I = -1143;
    public static final int ID_ICON_SIG_GPRS4_I = -1144;
    public static final int ID_ICON_SIG_IP = -1145;
    public static final int ID_ICON_SIG_IP_I = -1146;
    public static final int ID_ICON_SIG_CONNECT1 = -1147;
    public static final int ID_ICON_SIG_CONNECT2 = -1148;
    public static final int ID_ICON_SIG_CONNECT3 = -1149;
    public static final int ID_ICON_SIG_CONNECT4 = -1150;
    public static final int ID_ICON_SIG_CONNECT1_I = -1151;
    public static final int ID_ICON_SIG_CONNECT2_I = -1152;
    public static final int ID_ICON_SIG_CONNECT3_I = -1153;
    public static final int ID_ICON_SIG_CONNECT4_I = -1154;
    public static final int ID_ICON_SIG_LOGIN1 = -1155;
    public static final int ID_ICON_SIG_LOGIN2 = -1156;
    public static final int ID_ICON_SIG_LOGIN3 = -1157;
    public static final int ID_ICON_SIG_LOGIN4 = -1158;
    public static final int ID_ICON_SIG_LOGIN1_I = -1159;
    public static final int ID_ICON_SIG_LOGIN2_I = -1160;
    public static final int ID_ICON_SIG_LOGIN3_I = -1161;
    public static final int ID_ICON_SIG_LOGIN4_I = -1162;
    public static final int ID_ICON_SIG_CONNECTED = -1163;
    public static final int ID_ICON_SIG_CONNECTED_I = -1164;
    public static final int ID_ICON_SIG_TOWER_LARGE = -1165;
    public static final int ID_ICON_SIG_TOWER_LARGE_I = -1166;
    public static final int ID_ICON_SIG_DATA = -1167;
    public static final int ID_ICON_SIG_DATA_I = -1168;
    public static final int ID_SOUND_ALERT_FLASH_I = -1169;
    public static final int ID_EMAIL_ALERT_ICON = -1170;
    public static final int ID_EMAIL_ALERT_ICON_I = -1171;
    public static final int ID_IM_ALERT_ICON = -1172;
    public static final int ID_IM_ALERT_ICON_I = -1173;
    public static final int ID_SMS_ALERT_ICON = -1174;
    public static final int ID_SMS_ALERT_ICON_I = -1175;
    public static final int ID_VOICEMAIL_ALERT_ICON = -1176;
    public static final int ID_VOICEMAIL_ALERT_ICON_I = -1177;
    public static final int ID_PHONE_FORWARD_ICON = -1178;
    public static final int ID_PHONE_FORWARD_ICON_I = -1179;
    public static final int ID_SOUND_ALERT_MUTE = -1180;
    public static final int ID_SOUND_ALERT_MUTE_I = -1181;
    public static final int ID_SOUND_ALERT_VIBRATE = -1182;
    public static final int ID_SOUND_ALERT_VIBRATE_I = -1183;
    public static final int ID_TRASHCAN_ICON = -1184;
    public static final int ID_SUB_MENU_ARROW = -1185;
    public static final int ID_MENU_CORNER_NW = -1186;
    public static final int ID_MENU_CORNER_NE = -1187;
    public static final int ID_MENU_CORNER_SE = -1188;
    public static final int ID_MENU_CORNER_SW = -1189;
    public static final int ID_SUB_MENU_ARROW_SELECTED = -1190;
    public static final int ID_BUTTON_FAST_FORWARD = -1191;
    public static final int ID_ICON_SIG_INSF_DOLLAR = -1192;
    public static final int ID_ICON_SIG_INSF_DOLLAR_I = -1193;
    public static final int ID_ICON_SIG_INSF_EMPTY = -1194;
    public static final int ID_ICON_INSUFFICIENT_FUNDS = -1195;
    public static final int ID_INSUFFICIENT_FUNDS_ALERT_ICON = -1196;
    public static final int ID_PHOTO_PICKER_ICON = -1197;
    public static final int ID_BUTTON_FAST_FORWARD_ACTIVE = -1198;
    public static final int ID_OPEN_HIPTOP_ICON = -1199;
    public static final int ID_BUTTON_PAUSE = -1200;
    public static final int ID_ICON_SIG_911 = -1201;
    public static final int ID_MMS_ALERT_ICON = -1202;
    public static final int ID_ICON_SIG_911_I = -1203;
    public static final int ID_BUTTON_PAUSE_ACTIVE = -1204;
    public static final int ID_BUTTON_PLAY = -1205;
    public static final int ID_RINGTONE_INSTALL_HINT = -1206;
    public static final int ID_LOG_VIEW_UP_ARROW = -1207;
    public static final int ID_LOG_VIEW_DOWN_ARROW = -1208;
    public static final int ID_BUTTON_PLAY_ACTIVE = -1209;
    public static final int ID_BUTTON_REWIND = -1210;
    public static final int ID_BUTTON_REWIND_ACTIVE = -1211;
    public static final int ID_BUTTON_START = -1212;
    public static final int ID_BUTTON_START_ACTIVE = -1213;
    public static final int ID_MENU_ICON_BLUETOOTH = -1214;
    public static final int ID_GENERIC_CONTACT_ICON_SMALL = -1215;
    public static final int ID_GENERIC_CONTACT_ICON_MEDIUM = -1216;
    public static final int ID_GENERIC_CONTACT_ICON_LARGE = -1217;
    public static final int ID_SD_CARD_EJECT = -1218;
    public static final int ID_ICON_SD_CARD = -1219;
    public static final int ID_SOUND_PROFILE_BACKGROUND = -1220;
    public static final int ID_SOUND_PROFILE_VIBRATE = -1221;
    public static final int ID_SOUND_PROFILE_HEADSET = -1222;
    public static final int ID_SOUND_PROFILE_SPEAKERPHONE = -1223;
    public static final int ID_SOUND_PROFILE_SPEAKER_NORMAL = -1224;
    public static final int ID_MENU_ICON_MMS_ATTACH = -1225;
    public static final int ID_DEFAULT_THEME_RING_ITEM_OVAL_SMALL = -1226;
    /**
     * Speaker levels 01 to 06 map to -1226 minus the suffix, e.g. SPEAKER_03 = -1229. Volume
     * levels 01 to 08 map to -1232 minus the suffix, e.g. VOLUME_05 = -1237. The mute volume icon
     * is not part of this run and sits at -1243.
     */
    public static final int ID_SOUND_PROFILE_SPEAKER_01 = -1227;
    public static final int ID_SOUND_PROFILE_SPEAKER_02 = -1228;
    public static final int ID_SOUND_PROFILE_SPEAKER_03 = -1229;
    public static final int ID_SOUND_PROFILE_SPEAKER_04 = -1230;
    public static final int ID_SOUND_PROFILE_SPEAKER_05 = -1231;
    public static final int ID_SOUND_PROFILE_SPEAKER_06 = -1232;
    public static final int ID_SOUND_PROFILE_VOLUME_01 = -1233;
    public static final int ID_SOUND_PROFILE_VOLUME_02 = -1234;
    public static final int ID_SOUND_PROFILE_VOLUME_03 = -1235;
    public static final int ID_SOUND_PROFILE_VOLUME_04 = -1236;
    public static final int ID_SOUND_PROFILE_VOLUME_05 = -1237;
    public static final int ID_SOUND_PROFILE_VOLUME_06 = -1238;
    public static final int ID_SOUND_PROFILE_VOLUME_07 = -1239;
    public static final int ID_SOUND_PROFILE_VOLUME_08 = -1240;
    public static final int ID_DEFAULT_THEME_RING_EMPTY_OVAL = -1241;
    public static final int ID_INSERT_MISSING_SIM = -1242;    
    public static final int ID_SOUND_PROFILE_VOLUME_MUTE = -1243;
    public static final int ID_DEFAULT_THEME_RING_ITEM_OVAL_REORDER = -1244;
    /**
     * Chooser category SMALL/LARGE pairs do not keep one order or adjacency. APPS uses -1245 small
     * and -1246 large, while MULTIMEDIA_APPS uses -1271 small and -1268 large. Size cannot be told
     * from the value.
     */
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_APPS_SMALL = -1245;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_APPS_LARGE = -1246;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_GAMES_SMALL = -1247;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_GAMES_LARGE = -1248;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_IM_SMALL = -1249;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_IM_LARGE = -1250;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_PIM_SMALL = -1251;
    /**
     * The speed dial ID lands between the two PIM sizes, so PIM_SMALL is -1251 and PIM_LARGE is
     * -1253.
     */
    public static final int ID_SPEED_DIAL_BITMAPS = -1252;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_PIM_LARGE = -1253;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_SMS_SMALL = -1254;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_SMS_LARGE = -1255;
    public static final int ID_DEFAULT_THEME_RING_BACK_ARROW = -1256;
    public static final int ID_DEFAULT_THEME_RING_ZOOM_IN_01 = -1257;
    public static final int ID_DEFAULT_THEME_RING_ZOOM_IN_02 = -1258;
    public static final int ID_DEFAULT_THEME_RING_ZOOM_OUT_01 = -1259;
    public static final int ID_DEFAULT_THEME_RING_ZOOM_OUT_02 = -1260;
    public static final int ID_DEFAULT_THEME_RING_BACKGROUND = -1261;
    public static final int ID_ICON_MEMORY_CARD_INSERTED = -1262;
    public static final int ID_MENU_ICON_VCARD = -1263;
    public static final int ID_CLOSED_JUNK_FOLDER_ICON = -1264;
    public static final int ID_CLOSED_DRAFTS_FOLDER_ICON = -1265;
    public static final int ID_OPEN_JUNK_FOLDER_ICON = -1266;
    public static final int ID_OPEN_DRAFTS_FOLDER_ICON = -1267;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_LARGE = -1268;
    public static final int ID_OPEN_SAVED_FOLDER_ICON = -1269;
    public static final int ID_CLOSED_SAVED_FOLDER_ICON = -1270;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_MULTIMEDIA_APPS_SMALL = -1271;
    public static final int ID_DEFAULT_THEME_RING_FOLDER_BACKGROUND = -1272;
    public static final int ID_DEFAULT_THEME_RING_FOLDER_DECORATION = -1273;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_NETWORK_GAMES_LARGE = -1274;
    public static final int ID_DEFAULT_THEME_RING_ITEM_OVAL_LARGE = -1275;
    public static final int ID_DEFAULT_THEME_RING_FOLDER_OVAL_SMALL = -1276;
    public static final int ID_DEFAULT_THEME_RING_FOLDER_OVAL_LARGE = -1277;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_NETWORK_GAMES_SMALL = -1278;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_SERVICES_LARGE = -1279;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_SERVICES_SMALL = -1280;    
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_MIDLETS_LARGE = -1281;
    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_MIDLETS_SMALL = -1282;
    public static final int ID_ICON_SD_CARD_ALERT = -1283;
    public static final int ID_ICON_SD_CARD_FULL_ALERT = -1284;
    public static final int ID_ICON_MASS_STORAGE = -1285;
    public static final int ID_ICON_MASS_STORAGE_I = -1286;
    public static final int ID_ICON_MEMORY_CARD = -1287;
    public static final int ID_ICON_MEMORY_CARD_I = -1288;
    public static final int ID_ICON_MEMORY_CARD_INSERTED_I = -1289;
    public static final int ID_ICON_MEMORY_CARD_EJECTED = -1290;
    public static final int ID_ICON_MEMORY_CARD_EJECTED_I = -1291;
    public static final int ID_ICON_MEMORY_CARD_CAMERA = -1292;
    public static final int ID_ICON_MEMORY_CARD_INSERTED_CAMERA = -1293;
    public static final int ID_ICON_MEMORY_CARD_EJECTED_CAMERA = -1294;
    public static final int ID_MENU_ICON_WIRED_HEADSET = -1295;
    public static final int ID_BUSTED_IMAGE_ICON = -1296;
    public static final int ID_PHONE_SEND_ICON = -1297;
    public static final int ID_IMAGE_GALLERY_ICON = -1298;            
    public static final int ID_FONT_ICON_MY_FAVES = -1299;
    public static final int ID_MENU_ICON_MY_FAVES = -1300;
    
    public static final int ID_GALLERY_ICON = -1301;
    public static final int ID_FOLDER_ICON = -1302;
    public static final int ID_ICON_CALL_LOG_INCOMING = -1303;
    public static final int ID_ICON_CALL_LOG_OUTGOING = -1304;
    public static final int ID_ICON_CALL_LOG_MISSED = -1305;
    public static final int ID_SILHOUETTE_ICON_PURPLE = -1306;
    public static final int ID_SILHOUETTE_ICON_PINK = -1307;
    public static final int ID_SILHOUETTE_ICON_GREEN = -1308;
    public static final int ID_SILHOUETTE_ICON_TEAL = -1309;
    public static final int ID_SILHOUETTE_ICON_ORANGE = -1310;
    public static final int ID_INSTALLABLE_THEME_HINT = -1311;
    
    public static final int ID_QUICK_JUMP_TOP = -1312;
    public static final int ID_QUICK_JUMP_MIDDLE = -1313;
    public static final int ID_QUICK_JUMP_BOTTOM = -1314;
    
    public static final int ID_CONTACTS_FAVORITE_11X11_ICON = -1315;
    public static final int ID_TAB_LEFT_ARROW = -1316;
    public static final int ID_TAB_RIGHT_ARROW = -1317;
    public static final int ID_CONTACTS_FAVORITE_PENDING = -1318;
    public static final int ID_PHONE_ACTIVITY_ICON = -1319;

    // -5 markers
    public static final int ID_PHONE_MISSED_ICON = -5000;
    public static final int ID_PHONE_INCOMING_ICON = -5010;
    public static final int ID_PHONE_OUTGOING_ICON = -5020;
    public static final int ID_PHONE_VOICE_MAIL_BITMAP = -5030;

    // contact detail icons
    public static final int ID_CONTACTS_DETAILSICON_CELLPHONE = -1325;
    public static final int ID_CONTACTS_DETAILSICON_EMAIL     = -1326;
    public static final int ID_CONTACTS_DETAILSICON_HOME      = -1327;
    public static final int ID_CONTACTS_DETAILSICON_WORK      = -1328;
    public static final int ID_CONTACTS_DETAILSICON_AIM       = -1329;
    public static final int ID_CONTACTS_DETAILSICON_MSN       = -1330;
    public static final int ID_CONTACTS_DETAILSICON_YM        = -1331;
    public static final int ID_CONTACTS_DETAILSICON_HANDSET   = -1332;
    public static final int ID_CONTACTS_DETAILSICON_FAX       = -1333;

    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_LARGE = -1335;

    public static final int ID_DEFAULT_THEME_CHOOSER_CATEGORY_COMMUNITY_APPS_SMALL = -1336;

    public static final int ID_MY_FAVES_LOGO_SMALL_ICON = -1337;
    public static final int ID_MY_FAVES_LOGO_MEDIUM_ICON = -1338;
    public static final int ID_CONTACTS_DETAILSICON_PERSONAL  = -1339;
    public static final int ID_MARQUEE_LEFT = -1340;
    public static final int ID_MARQUEE_MIDDLE = -1341;
    public static final int ID_MARQUEE_RIGHT = -1342;
    
    // Record/Pause markers for title bar
    public static final int ID_ICON_TITLE_BAR_RECORD = -1343;
    public static final int ID_ICON_TITLE_BAR_RECORD_I = -1344;
    public static final int ID_ICON_TITLE_BAR_RECORD_PAUSED = -1345;
    public static final int ID_ICON_TITLE_BAR_RECORD_PAUSED_I = -1346;
    /**
     * These give the transmit set a level 0, numbered away from levels 1 to 4 near -1118.
     */
    public static final int ID_ICON_SIG_XMIT0 = -1347;
    public static final int ID_ICON_SIG_XMIT0_I = -1348;
    
    public static final int ID_PHONE_END_ICON = -1349;

    /**
     * The value for digit d is -1350 minus d, so ID_DIGIT_SEVEN is -1357. Code that maps a digit
     * to its bitmap can rely on this run of ten.
     */
    public static final int ID_DIGIT_ZERO = -1350;
    public static final int ID_DIGIT_ONE = -1351;
    public static final int ID_DIGIT_TWO = -1352;
    public static final int ID_DIGIT_THREE = -1353;
    public static final int ID_DIGIT_FOUR = -1354;
    public static final int ID_DIGIT_FIVE = -1355;
    public static final int ID_DIGIT_SIX = -1356;
    public static final int ID_DIGIT_SEVEN = -1357;
    public static final int ID_DIGIT_EIGHT = -1358;
    public static final int ID_DIGIT_NINE = -1359;
    
    public static final int ID_TITLE_BAR = -1360;
    public static final int ID_TAB_ALERT_ICON = -1361;
    
    /**
     * No constant here uses -1362 through -1372, so the asterisk follows the title bar IDs at
     * -1373.
     */
    public static final int ID_LARGE_ASTERISK = -1373;
    
    public static final int ID_SLEEPSCREEN_WAKEHINT = -1374;
    public static final int ID_SLEEPSCREEN_BACKGROUND = -1375;
    
    public static final int ID_PRIVACYSCREEN_WIDGET = -1376;
    public static final int ID_PRIVACYSCREEN_OVAL = -1377;



    /**
     * The banner and logo IDs leave -1419, -1421 and -1422 without a constant.
     */
    public static final int ID_DANGER_LICENSE_BANNER = -1418;
    public static final int ID_PARTNER_BANNER = -1420;
    public static final int ID_HIPTOP_TITLEBAR_BANNER = -1423;
    public static final int ID_HIPTOP_LOGO = -1424;


    // -14: common style icons
    public static final int ID_ICON_NOTICE = -1427;
    public static final int ID_ICON_STOP = -1428;
    public static final int ID_ICON_ERROR_ALERT = -1429;
    public static final int ID_ICON_LOCKED   = -1431;
    public static final int ID_ICON_UNLOCKED = -1432;
    public static final int ID_ICON_CAUTION = -1433;
    public static final int ID_SIM = -1434;
    public static final int ID_BROKEN_IMAGE_ICON = -1435;
    public static final int ID_ICON_KEYBOARD_MEDIUM = -1436;


    // -16: lock, talk, dialer
    public static final int ID_LOCK_ICON2 = -1602;



    // -18 speaker
    public static final int ID_SPEAKER100 = -1800;
    public static final int ID_SPEAKER80  = -1801;
    public static final int ID_SPEAKER60  = -1802;
    public static final int ID_SPEAKER40  = -1803;
    public static final int ID_SPEAKER20  = -1804;
    public static final int ID_SPEAKER0   = -1805;
    /**
     * Buzz, flash and dot continue the run at -1806 to -1808, straight after the zero speaker
     * level.
     */
    public static final int ID_BUZZ   = -1806;
    public static final int ID_FLASH   = -1807;
    public static final int ID_DOT        = -1808;

    // menu icons
    public static final int ID_MENU_ICON_ADD_CONTACT = -3000;
    public static final int ID_MENU_ICON_ATTACH_PHOTO = -3010;
    public static final int ID_MENU_ICON_CALL_BACK = -3020;
    public static final int ID_MENU_ICON_MAIL_ATTACH = -3030;
    public static final int ID_MENU_ICON_PENCIL = -3040;
    public static final int ID_MENU_ICON_PHONE = -3050;
    public static final int ID_MENU_ICON_SETTINGS = -3060;
    public static final int ID_MENU_ICON_TRASH = -3070;
    public static final int ID_MENU_ICON_BROWSE = -3080;


    // small icons
    public static final int ID_BROWSER_ICON_SMALL = -7030;
    public static final int ID_CHAT_ICON_SMALL = -7040;
    public static final int ID_CHECK_MARK = -7090;
    public static final int ID_CHOOSER_ICON = -7100;
    public static final int ID_CLOSED_FOLDER_ICON = -7110;
    public static final int ID_CLOSED_INBOX_FOLDER_ICON = -7120;
    public static final int ID_CLOSED_SENT_ITEMS_FOLDER_ICON = -7130;
    public static final int ID_CLOSED_TRASH_FOLDER_ICON = -7140;
    public static final int ID_EMAIL_ICON_SMALL = -7180;
    public static final int ID_HORIZ_GRAY_DOTTED_LINE = -7210;
    public static final int ID_MAIL_BOX_ICON_SMALL = -7230;
    public static final int ID_MARQUEE_TAIL = -7240;
    public static final int ID_MENU_MARK = -7260;
    public static final int ID_NET_ACTIVE = -7270;
    public static final int ID_OPEN_FOLDER_ICON = -7280;
    public static final int ID_OPEN_INBOX_FOLDER_ICON = -7290;
    public static final int ID_OPEN_SENT_ITEMS_FOLDER_ICON = -7300;
    public static final int ID_OPEN_TRASH_FOLDER_ICON = -7310;
    public static final int ID_PENCIL_ICON_SMALL = -7320;
    public static final int ID_PHONE_ICON_SMALL = -7330;
    public static final int ID_PROGRESS_BAR_LEFT_CAP = -7350;
    public static final int ID_PROGRESS_BAR_MIDDLE = -7360;
    public static final int ID_PROGRESS_BAR_RIGHT_CAP = -7370;
    public static final int ID_PROGRESS_BAR_WAITING1 = -7380;
    public static final int ID_PROGRESS_BAR_WAITING2 = -7390;
    public static final int ID_PROGRESS_BAR_WAITING3 = -7400;
    public static final int ID_PROGRESS_BAR_WAITING4 = -7410;
    public static final int ID_SEARCH_ICON = -7460;
	public static final int ID_TINY_FLAG = -7500;
	public static final int ID_MONTH_ICON = -7510;
    public static final int ID_LOG_VIEW_FIRST_MISSED = -7520;
    public static final int ID_LOG_VIEW_IN_ARROW = -7530;
    public static final int ID_LOG_VIEW_OUT_ARROW = -7540;

    /**
     * This starts a run one apart, -7604 to -7610, ending with the splash screen background.
     */
    public static final int ID_BITMAP_SPEAKER   = -7604;
    
    public static final int ID_CHOOSER_LEFT_SIDE  = -7605;
    public static final int ID_NAV_ARROW_LEFT = -7606;
    public static final int ID_NAV_ARROW_RIGHT = -7607;
    public static final int ID_RECORD_MARK = -7608;
    public static final int ID_STOP_MARK = -7609;
    public static final int ID_SPLASH_SCREEN_BACKGROUND = -7610;

}
