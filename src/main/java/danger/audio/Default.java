/*
 * Holds the default profile name and default volume levels. FULL is 100, and most Volume entries
 * alias it; SYSTEM and KEYS default to 40, TRACKBALL to 5 and DTMF to 15.
 */
package danger.audio;

public interface Default
{
    String PROFILE = ProfileGallery.PROFILE_NORMAL;
    
    interface Volume
    {
        public static final int DTMF = 15;
        
        public static final int FULL = 100;
        public static final int MASTER = FULL;
        public static final int APPS = FULL;
        public static final int SYSTEM = 40;
        public static final int KEYS = 40;
        public static final int TRACKBALL = 5;
        public static final int PHONE = FULL;
        public static final int BUZZER = FULL;
        public static final int FLASHER = FULL;
        public static final int FOREGROUND = FULL;
        public static final int BACKGROUND = FULL;
    }
}
