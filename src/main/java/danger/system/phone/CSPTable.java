package danger.system.phone;

/**
 * Byte indices into the CPHS Customer Service Profile; only CSP_CFNRc, CSP_CFNRy, CSP_CFB, CSP_CFU
 * and CSP_AoC are public.
 */
public class CSPTable
{
      /**
     * CPHS spec always adds CSP_KeyLength to indices below 0x80.
     * This is *not* reflected below.
     */
    static final int CSP_CT          =  3; // 0x03
    public static final int CSP_CFNRc   =  4; // 0x04
    public static final int CSP_CFNRy   =  5; // 0x05
    public static final int CSP_CFB     =  6; // 0x06
    public static final int CSP_CFU     =  7; // 0x07

    static final int CSP_BIC_Roam    = 19; // 0x13
    static final int CSP_BAIC        = 20; // 0x14
    static final int CSP_BOIC_exHC   = 21; // 0x15
    static final int CSP_BOIC        = 22; // 0x16
    static final int CSP_BOAC        = 23; // 0x17
    
    static final int CSP_CUG_OA      = 35; // 0x23
    static final int CSP_PrefCUG     = 36; // 0x24
    public static final int CSP_AoC     = 37; // 0x25
    static final int CSP_CUG         = 38; // 0x26
    static final int CSP_MPTY        = 39; // 0x27
    
   
    static final int CSP_UUS         = 52; // 0x34
    static final int CSP_CCBS        = 53; // 0x35
    static final int CSP_CW          = 54; // 0x36
    static final int CSP_Hold        = 55; // 0x37
    
    static final int CSP_ValidityPeriod =65; // 0x41
    static final int CSP_PID            =66; // 0x42
    static final int CSP_DelConf        =67; // 0x43
    static final int CSP_ReplyPath      =68; // 0x44
    static final int CSP_SM_CB          =69; // 0x45
    static final int CSP_SM_MO          =70; // 0x46
    static final int CSP_SM_MT          =71; // 0x47

    static final int CSP_ALS         = 80; // 0x50

    static final int CSP_CLI_Block   =112; // 0x70
    static final int CSP_CLI_Send    =113; // 0x71
    static final int CSP_MCI         =115; // 0x73
    static final int CSP_CoLP        =116; // 0x74
    static final int CSP_CoLR        =117; // 0x75

    static final int CSP_CLIP        =119; // 0x77

    /**
     * From 0x80 upward, the note above no longer applies, so these indices are used as written.
     */
    static final int CSP_MultiBand   =130; // 0x82
    static final int CSP_MSP         =131; // 0x83
    static final int CSP_VoiceBroadcast=132; // 0x84
    static final int CSP_VoiceGroup  =133; // 0x85
    static final int CSP_HSCSD       =134; // 0x86
    static final int CSP_GPRS        =135; // 0x87
}
