package tests.danger.audio.Common;

public class VolumeUtils
{
    /**
     *
     * This returns a name for a given selector.  Useful for debugging
     *
     * @param selector the volume selector
     * @return the selector's name, or null if the selector is unknown
     */
    public static String getVolumeSelectorName(int selector)
    {
        // Stays null for any selector outside 0 through 9, so callers must handle a null name.
        String name = null;

        // Each case breaks, so exactly one name is assigned and there is no fall-through.
        switch(selector)
        {
            case 0: name = "MASTER"; break;
            case 1: name = "FOREGROUND"; break;
            case 2: name = "BACKGROUND"; break;
            case 3: name = "APPS"; break;
            case 4: name = "SYSTEM"; break;
            case 5: name = "KEYS"; break;
            case 6: name = "PHONE"; break;
            case 7: name = "BUZZER"; break;
            case 8: name = "FLASHER"; break;
            case 9: name = "TRACKBALL"; break;
        }

        return name;
    }

}
