/*
 * Collects the string keys under which audio settings are stored: startup volume, debug level,
 * tone counts, call and voice-mail ring tone IDs and filters, default call tone data, a test-tone
 * switch and audio profile state. Fields of an interface are implicitly static and final, so each
 * key is a compile-time constant.
 */
package danger.audio;

/**
 * The interface is package-private, so code outside danger.audio cannot name these keys.
 */
interface Keys
{
    static final String STARTUP_VOLUME_SETTING              = "VOL";  // overall volume
    static final String AUDIO_DEBUG_LEVEL                  = "audio_debug_level";
    
    static final String MAX_TONES_INSTALLED                 = "max_tones_installed";  // the max tones in the tone list
    static final String MAX_TONES_ALLOWED                   = "max_tones_allowed";
    static final String LAST_GENERATED_RESOURCE_ID          = "last_gen_id";
    
    static final String CALL_RING_TONE_ID                   = "RTPHID";
    static final String CALL_RING_TONE_NAME                 = "phone_tone_name";
    static final String CALL_RING_TONE_FILTER               = "RTPHFT";
 
    static final String VM_RING_TONE_ID                     = "RTVMID";
    static final String VM_RING_TONE_FILTER                 = "RTVMFT";

    static final String DEFAULT_CALL_TONE_DATA              = "tone_data_call";
    
    static final String ENABLE_TEST_TONE                    = "enable_test_tone";
    

    static final String AUDIO_PROFILE_SETTING               = "audio_profile";
    static final String AUDIO_PROFILE_DATA_SETTING          = "audio_profile_data";
    static final String AUDIO_PROFILE_MUTED                 = "MUT";
    static final String AUDIO_PROFILE_SPEAKER               = "audio_profile_speaker";   // ToneProfile Speaker Setting (On/Off)

    static final String PROFILE_BUZZ_STATE                  = "sound-profile-buzz";
    static final String PROFILE_FLASH_STATE                 = "sound-profile-flash";
    static final String PROFILE_MUTE_STATE                  = "sound-profile-mute";
}
