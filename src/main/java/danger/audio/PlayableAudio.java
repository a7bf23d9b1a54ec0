/*
 * Extends PlayableMedia with audio-specific controls on one playing object: paired setters and
 * getters for volume class, volume, stereo position, transpose, tuning and mute, plus buzz and
 * flash switches, a filtered start and a volume fade from one level to another.
 */
package danger.audio;

import danger.media.PlayableMedia;

/**
The PlayableAudio interface is used to provide object level playback control
in lieu of AudioManager.
*/

public interface PlayableAudio extends PlayableMedia
{
    public void setVolumeClass(int volumeClass);
    public int getVolumeClass();

    public void setVolume(int value);
    public int getVolume();

    public void setStereoPosition(int position);
    public int getStereoPosition();

    public void setTranspose(int value);
    public int getTranspose();

    public void setTuning(int value);
    public int getTuning();

    public void setBuzzFlashEnable(boolean buzz, boolean flash);

    public void setBuzzFlash(boolean buzz, boolean flash);

    public boolean startWithFilter(int filter);

    public void setMute(boolean value);
    public boolean isMuted();

    public void fadeFromToInTime(int beginVolume, int endVolume, int rateIn100thSecond);

    
}
