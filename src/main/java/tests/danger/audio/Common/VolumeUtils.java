package tests.danger.audio.Common;

import danger.audio.VolumeSelector;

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
            case VolumeSelector.MASTER: name = "MASTER"; break;
            case VolumeSelector.FOREGROUND: name = "FOREGROUND"; break;
            case VolumeSelector.BACKGROUND: name = "BACKGROUND"; break;
            case VolumeSelector.APPS: name = "APPS"; break;
            case VolumeSelector.SYSTEM: name = "SYSTEM"; break;
            case VolumeSelector.KEYS: name = "KEYS"; break;
            case VolumeSelector.PHONE: name = "PHONE"; break;
            case VolumeSelector.BUZZER: name = "BUZZER"; break;
            case VolumeSelector.FLASHER: name = "FLASHER"; break;
            case VolumeSelector.TRACKBALL: name = "TRACKBALL"; break;
        }

        return name;
    }

}
