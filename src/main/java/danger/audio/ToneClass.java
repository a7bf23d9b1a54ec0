/*
 * Defines tone-class bit flags that can be combined, with app flags in the upper 16 bits.
 * toVolumeClass maps a class to a volume class by checking bits in a fixed priority order.
 */
package danger.audio;

public class ToneClass {
    static public final int NONE       = 0;
    static public final int FOREGROUND = 1;
    static public final int BACKGROUND = 2;
    static public final int SYSTEM     = 4;
    static public final int CUSTOM     = 8;

    static public final int KEY        = 16;
    static public final int UNMUTABLE  = 32;
    static public final int ON_PHONE           = 64;
    static public final int BACKGROUND_SYSTEM  = 128;
    static public final int FOREGROUND_SYSTEM  = 256;
    static public final int FOREGROUND_DEFAULT = 265; // FOREGROUND_SYSTEM | CUSTOM | FOREGROUND
    static public final int BACKGROUND_DEFAULT = 138; // BACKGROUND_SYSTEM | CUSTOM | BACKGROUND
    /**
     * 395 is FOREGROUND_SYSTEM | BACKGROUND_SYSTEM | CUSTOM | BACKGROUND | FOREGROUND.
     */
    static public final int MEDIAPLAYER_FORCE_FOLLOW = 395;
    // for tones meant to be heard only on the base speaker, even with a headset plugged in
    static public final int ON_PHONE_ONLY              = 512;
    static public final int MOOD                       = 1024;
    static public final int FOREGROUND_PHONE_ONLY      = 2048;
    static public final int FOREGROUND_CALENDAR_ONLY   = 4096;
    static final int RESERVED13                 = 8192;
    static final int RESERVED14                 = 16384;
    public static final int HIDDEN                     = 32768;
    
    /**
     * Masks the upper 16 bits, where each APPS_ flag lives, starting at 65536 = 1 << 16.
     */
    public static final int APPS                  = 0xffff0000;
    public static final int APPS_IM               = 65536;
    public static final int APPS_YM               = 131072;
    public static final int APPS_MYSPACE          = 262144;
    public static final int APPS_MSN              = 524288;
    public static final int APPS_AOL_MAIL         = 1048576;
    public static final int APPS_ALARM_CLOCK      = 2097152;
    
    /**
     * As an int this is -1, with every bit set, so toVolumeClass(ALL) returns 0 through the
     * UNMUTABLE check.
     */
    public static final int ALL = 0xffffffff;
    private ToneClass(){ }
    /**
     * The first matching bit wins, so a mixed class takes the earliest rule. For example,
     * BACKGROUND_DEFAULT (138) contains CUSTOM and returns 1, not 2. NONE and classes with only
     * unlisted bits fall through to the debug print and return 1.
     */
    public static int toVolumeClass(int toneClass) {
        if(((toneClass & ToneClass.UNMUTABLE) != 0))
        {
            return 0;
        }
        if(((toneClass & ToneClass.CUSTOM) != 0))
        {
            return 1;
        }
        if(((toneClass & ToneClass.FOREGROUND) != 0))
        {
            return 1;
        }
        if(((toneClass & ToneClass.FOREGROUND_SYSTEM) != 0))
        {
            return 1;
        }
        if(((toneClass & ToneClass.BACKGROUND_SYSTEM) != 0))
        {
            return 2;
        }
        if(((toneClass & ToneClass.BACKGROUND) != 0))
        {
            return 2;
        }
        if(((toneClass & ToneClass.SYSTEM) != 0))
        {
            return 4;
        }
        if(((toneClass & ToneClass.KEY) != 0))
        {
            return 5;
        }
        //default.
        Tools.debugPrint(AudioManager.DEBUG_NONE, "AUDIO:ToneClass.toVolumeClass can't find class " + toneClass);
        return 1;
    }
}
