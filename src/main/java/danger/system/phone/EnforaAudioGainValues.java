/*
 * Holds constant audio gain tables, one per output route: handset, headset, speakerphone and
 * Bluetooth. For each route there are pre-scale and post-scale byte arrays under the M2, S1, Z1
 * and SH1 prefixes. The handset, headset and speakerphone routes also have a codec gain int array.
 * Each array has eight entries, one per volume level 0 to 7, so a caller reads every table of a
 * route at the same index. Two sidetone tables follow. As members of an interface, the fields are
 * implicitly public, static and final.
 */
package danger.system.phone;

/* package */ abstract interface EnforaAudioGainValues
{
    // Handset gain tables, indexed by volume level 0-7; see sCodecGain*[] for the codec gains.

    public static final byte[] M2_PRESCALE_HANDSET = { (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3 };
    /**
     * Pre-scale and post-scale tables come in pairs with the same prefix and route, and they are
     * read at the same volume index.
     */
    public static final byte[] M2_POSTSCALE_HANDSET = { (byte) 0x3, (byte) 0x3, (byte) 0x4, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] S1_PRESCALE_HANDSET = { (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3 };
    public static final byte[] S1_POSTSCALE_HANDSET = { (byte) 0x3, (byte) 0x3, (byte) 0x4, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    /**
     * Unlike the byte tables, the codec gains are signed ints, and within each array they rise
     * with the volume level.
     */
    public static final int[] sCodecGainInternal = { -34, -31, -28, -25, -22, -19, -14, -10 };

    public static final byte[] Z1_PRESCALE_HANDSET = { (byte) 0x3, (byte) 0x0, (byte) 0x3, (byte) 0x0, (byte) 0x3, (byte) 0x6, (byte) 0x9, (byte) 0xC };
    public static final byte[] Z1_POSTSCALE_HANDSET = { (byte) 0x3, (byte) 0x4, (byte) 0x4, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] SH1_PRESCALE_HANDSET = { (byte) 0x9, (byte) 0x9, (byte) 0x9, (byte) 0x9, (byte) 0x9, (byte) 0x9, (byte) 0x8, (byte) 0x8 };
    public static final byte[] SH1_POSTSCALE_HANDSET = { (byte) 0x3, (byte) 0x3, (byte) 0x4, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };

    /**
     * The headset tables follow the same layout as the handset group, with their codec gain array
     * placed after the S1 pair.
     */
    public static final byte[] M2_PRESCALE_HEADSET = { (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3 };
    public static final byte[] M2_POSTSCALE_HEADSET = { (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] S1_PRESCALE_HEADSET = { (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC };
    public static final byte[] S1_POSTSCALE_HEADSET = { (byte) 0x3, (byte) 0x3, (byte) 0x4, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final int[] sCodecGainHeadset = { -30, -26, -22, -18, -14, -10, -8, -4 };

    public static final byte[] Z1_PRESCALE_HEADSET = { (byte) 0x0, (byte) 0x3, (byte) 0x0, (byte) 0x3, (byte) 0x0, (byte) 0x3, (byte) 0x6, (byte) 0x9 };
    public static final byte[] Z1_POSTSCALE_HEADSET = { (byte) 0x3, (byte) 0x3, (byte) 0x4, (byte) 0x4, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] SH1_PRESCALE_HEADSET = { (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3 };
    public static final byte[] SH1_POSTSCALE_HEADSET = { (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };

    // Speakerphone gain tables
    public static final byte[] M2_PRESCALE_SPEAKERPHONE = { (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3 };
    public static final byte[] M2_POSTSCALE_SPEAKERPHONE = { (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] S1_PRESCALE_SPEAKERPHONE = { (byte) 0x2, (byte) 0x2, (byte) 0x2, (byte) 0x2, (byte) 0x2, (byte) 0x2, (byte) 0x2, (byte) 0x2 };
    public static final byte[] S1_POSTSCALE_SPEAKERPHONE = { (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x4, (byte) 0x4, (byte) 0x4, (byte) 0x4, (byte) 0x4 };
    public static final byte[] Z1_PRESCALE_SPEAKERPHONE = { (byte) 0x0, (byte) 0x3, (byte) 0x0, (byte) 0x3, (byte) 0x0, (byte) 0x3, (byte) 0x6, (byte) 0x9 };
    public static final byte[] Z1_POSTSCALE_SPEAKERPHONE = { (byte) 0x3, (byte) 0x3, (byte) 0x4, (byte) 0x4, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] SH1_PRESCALE_SPEAKERPHONE = { (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3, (byte) 0x3 };
    public static final byte[] SH1_POSTSCALE_SPEAKERPHONE = { (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    /**
     * The speakerphone codec gains are the only ones that reach positive values at the upper
     * volume levels.
     */
    public static final int[] sCodecGainSpeakerphone = { -10, -7, -4, -1, 3, 5, 7, 9 };

    // Bluetooth gain table
    public static final byte[] M2_PRESCALE_BLUETOOTH = { (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB };
    public static final byte[] M2_POSTSCALE_BLUETOOTH = { (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] Z1_PRESCALE_BLUETOOTH = { (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC, (byte) 0xC };
    public static final byte[] Z1_POSTSCALE_BLUETOOTH = { (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };
    public static final byte[] SH1_PRESCALE_BLUETOOTH = { (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB, (byte) 0xB };
    public static final byte[] SH1_POSTSCALE_BLUETOOTH = { (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5, (byte) 0x5 };

    // Zante sidetone gain table
    public static final byte[] sZanteSidetoneTable = { (byte) 0x07, (byte) 0x07, (byte) 0x07, (byte) 0x07, (byte) 0x07, (byte) 0x07, (byte) 0x00, (byte) 0x00 };
    /**
     * With every entry zero, this table gives the same value at every volume level.
     */
    public static final byte[] sNoSidetoneTable = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
}
