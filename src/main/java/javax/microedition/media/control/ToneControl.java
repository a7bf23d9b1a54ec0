/*
 * Declares a control that plays a sequence of bytes made of tags followed by their values.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Plays a user-defined sequence of single tones (JSR-135).
 */
public interface ToneControl extends Control {
    /**
     * The tags are negative so they never clash with note numbers, which run from 0 to 127. C4 is
     * 60, middle C, and SILENCE marks a rest.
     */
    public static final byte VERSION = -2;
    public static final byte TEMPO = -3;
    public static final byte RESOLUTION = -4;
    public static final byte BLOCK_START = -5;
    public static final byte BLOCK_END = -6;
    public static final byte PLAY_BLOCK = -7;
    public static final byte SET_VOLUME = -8;
    public static final byte REPEAT = -9;
    public static final byte C4 = 60;
    public static final byte SILENCE = -1;

    public void setSequence(byte[] sequence);
}
