/*
 * Bit flags for tone output that can be OR-ed together: ALL is SOUND|BUZZER|FLASHER = 7, while
 * FLASHER_NO_MOOD_LIGHTS (8) sits outside ALL.
 */
package danger.audio;

public interface ToneFilter {
    static final public int NONE                   = 0;
    static final public int SOUND                  = 1;
    static final public int BUZZER                 = 1 << 1;
    static final public int FLASHER                = 1 << 2;
    static final public int ALL                    = SOUND | BUZZER | FLASHER;
    static final public int FLASHER_NO_MOOD_LIGHTS = 1 << 3;
}
