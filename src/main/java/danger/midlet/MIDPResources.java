/*
 * Integer IDs for localized strings and menus, looked up through a ResourceDatabase the way
 * Launcher calls getString with ID_PREFERENCES and ID_SECURITY. The values run consecutively
 * downward from -10000 to -10095, each distinct, so the next unused value here is -10096. As
 * interface fields they are implicitly public static final compile-time constants, which the
 * compiler copies into the classes that use them; changing a value means recompiling those
 * classes.
 */
package danger.midlet;

// Resources/String IDs.
public interface MIDPResources {
    /**
     * Security prompt texts come in TITLE and WARN pairs, one pair per permission group, and the
     * pairs are spread through the sequence rather than kept together.
     */
    int ID_SECURITY_NET_ACCESS_TITLE                    = -10000;
    int ID_SECURITY_NET_ACCESS_WARN                     = -10001;
    int ID_SECURITY_ONESHOT_YES                         = -10002;
    int ID_SECURITY_ONESHOT_NO                          = -10003;
    int ID_SECURITY_NO                                  = -10004;
    /**
     * Constants starting with k are interleaved with the ID_ ones; to the code each is just an
     * int, so the prefix has no effect on lookup.
     */
    int kAlcatel                                        = -10005;
    int ID_SECURITY_OK_CMD                              = -10006;
    int kNetworkAccessPopupMenu                         = -10007;
    int kMessagingPopupMenu                             = -10008;
    int ID_SECURITY_PHONE_TITLE                         = -10009;
    int ID_SECURITY_PHONE_WARN                          = -10010;
    int ID_SECURITY_LOCAL_CONNECTIVITY_TITLE            = -10011;
    int ID_SECURITY_LOCAL_CONNECTIVITY_WARN             = -10012;
    int ID_SECURITY_APPLICATION_AUTO_INVOCATION_TITLE   = -10013;
    int ID_SECURITY_APPLICATION_AUTO_INVOCATION_WARN    = -10014;
    int ID_SECURITY_MESSAGING_TITLE                     = -10015;
    int ID_SECURITY_MESSAGING_WARN                      = -10016;
    int ID_SECURITY_MULTIMEDIA_RECORDING_TITLE          = -10017;
    int ID_SECURITY_MULTIMEDIA_RECORDING_WARN           = -10018;
    int ID_SECURITY_READ_USER_DATA_ACCESS_TITLE         = -10019;
    int ID_SECURITY_READ_USER_DATA_ACCESS_WARN          = -10020;
    int ID_SECURITY_WRITE_USER_DATA_ACCESS_TITLE        = -10021;
    int ID_SECURITY_WRITE_USER_DATA_ACCESS_WARN         = -10022;
    int ID_SECURITY_BLANKET                             = -10023;
    int ID_SECURITY_SESSION                             = -10024;
    int kCasio                                          = -10025;
    int kMultimediaCapturePopupMenu                     = -10026;
    int kModifyingPrivateDataPopupMenu                  = -10027;
    int kOverviewMenu                                   = -10028;
    int kPhoneCallsMenu                                 = -10029;
    int kNetworkAccessMenu                              = -10030;
    int kLocalConnectivityMenu                          = -10031;
    int kStartingOtherApplicationsMenu                  = -10032;
    int kMessagingMenu                                  = -10033;
    int kMultimediaCaptureMenu                          = -10034;
    int kModifyingPrivateDataMenu                       = -10035;
    int kOverview                                       = -10036;
    int kPhoneCalls                                     = -10037;
    int kNetworkAccess                                  = -10038;
    int kLocalConnectivity                              = -10039;
    int kStartingOtherApplications                      = -10040;
    int kMessaging                                      = -10041;
    int kMultimediaCapture                              = -10042;
    int kModifyingPrivateData                           = -10043;
    int kFujitsu                                        = -10044;
    int kKyocera                                        = -10045;
    int kLGElectronics                                  = -10046;
    int kLGInfoComm                                     = -10047;
    int kMitsubishi                                     = -10048;
    int kMotorola                                       = -10049;
    int kNEC                                            = -10050;
    int kNokia                                          = -10051;
    int kPanasonic                                      = -10052;
    int kRIM                                            = -10053;
    int kSamsung                                        = -10054;
    int kSanyo                                          = -10055;
    int kSharp                                          = -10056;
    int kSiemens                                        = -10057;
    int kSonyEricsson                                   = -10058;
    int kDeviceManufacturers                            = -10059;
    int kPreferences                                    = -10060;
    int kPreferencesMenu                                = -10061;
    int ID_DEVICE_NAME_DEF                              = -10062;
    int ID_SECURITY_LOCATION_TITLE                      = -10063;
    int ID_SECURITY_LOCATION_WARN                       = -10064;
    int kLocalConnectivityPopupMenu                     = -10065;
    int kLocationPopupMenu                              = -10066;
    int kLocationMenu                                   = -10067;
    int kLocation                                       = -10068;
    int kReadingPrivateDataPopupMenu                    = -10069;
    int kReadingPrivateDataMenu                         = -10070;
    int kReadingPrivateData                             = -10071;
    /**
     * The ID_SETTING_ constants form one unbroken run, -10072 to -10076.
     */
    int ID_SETTING_BLANKET                              = -10072;
    int ID_SETTING_SESSION                              = -10073;
    int ID_SETTING_ONESHOT                              = -10074;
    int ID_SETTING_NO                                   = -10075;
    int ID_SETTING_INHERIT                              = -10076;
    int ID_PROTECTION_DOMAINS                           = -10077;
    int kSecurityConflict                               = -10078;
    int kLimitedSecurity                                = -10079;
    /**
     * Launcher reads these two to label its preferences and security menu commands.
     */
    int ID_PREFERENCES                                  = -10080;
    int ID_SECURITY                                     = -10081;
    int ID_SECURITY_FILE_TITLE                          = -10082;
    int ID_SECURITY_FILE_WARN                           = -10083;
    int kFileAccessPopupMenu                            = -10084;
    int kFileAccessMenu                                 = -10085;
    int kFileAccess                                     = -10086;
    int kHitachi                                        = -10087;
    int kLG                                             = -10088;
    int kMitsubishiElectric                             = -10089;
    int kQtek                                           = -10090;
    int kToshiba                                        = -10091;
    int kTTPcom                                         = -10092;
    
    /**
     * Set off by a blank line, these three still continue the same sequence without a gap.
     */
    int kPageMenu                                       = -10093;
    int kMIDletsSecurity                                = -10094;
    int kMIDletsSecurityMenu                            = -10095;
}
