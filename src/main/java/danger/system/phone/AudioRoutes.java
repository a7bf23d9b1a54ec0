package danger.system.phone;

// Speakername is 0 for BP Internal, 1 for PCM Headset, 2 for PCM Hands-Free, or 3 for Bluetooth.
public interface AudioRoutes
{
    /**
     * Values match the speaker numbers passed to selectSpeaker and the volume methods.
     */
    public static final int INTERNAL      = 0;
    public static final int HEADSET       = 1;
    public static final int SPEAKERPHONE  = 2;
    public static final int BLUETOOTH     = 3;
}
