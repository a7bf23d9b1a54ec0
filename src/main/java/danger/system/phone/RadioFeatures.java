package danger.system.phone;

/**
  * Hacks to version the user visible behavior of system.phone while some
  * Who###s are broken on on some and not on others.
  *
  */

public interface RadioFeatures {
    /**
     * Feature ids are plain ids passed to doesRadioSupportFeature, not bit masks; 0x0007 and
     * 0x0001 share bits but are separate features.
     */
    public static final int SINGLE_CHANNEL = 0x0001;
    public static final int MULTIBAND = 0x0007;
    public static final int STTONE_COMMAND = 0x0008;
    public static final int ENFORA_STYLE_VOLUME = 0x000B;
    public static final int AUTO_MULTIBAND = 0x000C;
    public static final int POLL_IN_KEYGUARD = 0x000D;
    public static final int CARRIAGE_RETURN_CANCELS = 0x000F;
    public static final int USSD_SYNCHRONOUS = 0x0010;
    public static final int CHARACTER_SET_HEX = 0x0011;
    public static final int KEYSTONE_AUDIO = 0x0012;
    public static final int ZANTE_AUDIO = 0x0013;
    public static final int VSELECT = 0x0014;
}
