package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Controls the audio volume of a Player, on a linear scale from 0 to 100 (JSR-135).
 */
public interface VolumeControl extends Control {
    public void setMute(boolean mute);

    public boolean isMuted();

    /**
     * Returns the level actually set, after clamping to 0..100.
     */
    public int setLevel(int level);

    public int getLevel();
}
