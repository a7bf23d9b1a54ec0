/*
 * Declares 26 int constants, numbered consecutively from -12001 to -12026, as resource identifiers
 * for the Radio Parameters item. The interface holds no behavior, only these values, and every
 * value is distinct.
 */
package danger.internal;

/**
 * Constants for resource identifiers used by the Radio Parameters item.
 */
public interface RadioParamResources {

    /**
     * Values follow declaration order rather than the name segments, so names sharing a segment
     * are not contiguous; a new constant should take the next unused value, -12027, to keep every
     * identifier distinct.
     */
    public final static int ID_COMMAND_ENFORA_M2_AUDIO_BLUETOOTH  	= -12001;
    public final static int ID_COMMAND_ENFORA_M2_HANDSET_DFIR     	= -12002;
    public final static int ID_COMMAND_ENFORA_Z1_BLUETOOTH_DFIR   	= -12003;
    public final static int ID_COMMAND_ENFORA_M2_SPEAKERPHONE_DFIR  = -12004;
    public final static int ID_COMMAND_ENFORA_Z1_BLUETOOTH_UFIR   	= -12005;
    public final static int ID_COMMAND_ENFORA_Z1_AUDIO_HANDSET    	= -12006;
    public final static int ID_COMMAND_ENFORA_M2_AUDIO_HEADSET     	= -12007;
    public final static int ID_COMMAND_ENFORA_M2_AUDIO_SPEAKERPHONE = -12008;
    public final static int ID_COMMAND_ENFORA_Z1_AUDIO_HEADSET  	= -12009;
    public final static int ID_COMMAND_ENFORA_Z1_AUDIO_SPEAKERPHONE = -12010;
    public final static int ID_COMMAND_ENFORA_Z1_AUDIO_BLUETOOTH   	= -12011;
    public final static int ID_COMMAND_ENFORA_Z1_HANDSET_DFIR     	= -12012;
    public final static int ID_COMMAND_ENFORA_S1_AUDIO_HANDSET    	= -12013;
    public final static int ID_COMMAND_ENFORA_M2_AUDIO_HANDSET    	= -12014;
    public final static int ID_COMMAND_ENFORA_S1_AUDIO_HEADSET    	= -12015;
    public final static int ID_COMMAND_ENFORA_S1_AUDIO_SPEAKERPHONE = -12016;
    public final static int ID_COMMAND_ENFORA_S1_HANDSET_DFIR     	= -12017;
    public final static int ID_COMMAND_ENFORA_S1_HEADSET_DFIR     	= -12018;
    public final static int ID_COMMAND_ENFORA_Z1_HEADSET_DFIR     	= -12019;
    public final static int ID_COMMAND_ENFORA_Z1_SPEAKERPHONE_DFIR 	= -12020;
    public final static int ID_COMMAND_ENFORA_Z1_HANDSET_UFIR     	= -12021;
    public final static int ID_COMMAND_ENFORA_Z1_HEADSET_UFIR     	= -12022;
    public final static int ID_COMMAND_ENFORA_Z1_SPEAKERPHONE_UFIR 	= -12023;
    public final static int ID_COMMAND_ENFORA_UNITY_UFIR			= -12024;
    public final static int ID_COMMAND_ENFORA_UNITY_DFIR			= -12025;
    /**
     * Last value in the sequence; despite its suffix it is not adjacent to the same name without
     * the suffix, which is -12010.
     */
    public final static int ID_COMMAND_ENFORA_Z1_AUDIO_SPEAKERPHONE_2	= -12026;
}
