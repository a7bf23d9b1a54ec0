package danger.audio;

/**
 * Class provided to sound types which supply sound control playback
 * 
 */ 
/*package*/ class ControlTone
{
    /**
     * Tone/sound to play
     */
    Tone mTone;
    /**
     * -1 if no volume specified
     */
    int mVolume;
    /**
     * Whether mute is to be enabled after the play event is called
     */
    boolean mMuteAfterPlay;
    /**
     * Whether or not to play the sound synchronously
     */
    boolean mSync;
    /**
     * Whether Tone has been started once before
     */
    boolean mStarted;
    
    /**
     * mVolume of -1 means no volume was given, so the tone plays at its own volume.
     */
    ControlTone(Tone t)
    {
        mTone = t;
        mMuteAfterPlay = false;
        mVolume = -1;
        mSync = false;
        mStarted = false;
    }
    
    ControlTone(Tone t, int vol)
    {
        this(t);
        mVolume = vol;
    }
    
    ControlTone(Tone t, boolean s)
    {
        this(t);
        mSync = s;
    }
    
    /**
     * Two ControlTones are equal when their tones share a runtime ID, whatever their volume or
     * sync flags. This keeps duplicates of one tone out of a collection.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj == null) || (obj.getClass() != getClass()))
        {
            return false;
        }
        ControlTone ct = (ControlTone) obj;
        return ((mTone.getRuntimeID() == ct.mTone.getRuntimeID()));
    }

    /**
     * This must match equals, which is why the runtime ID is used here too.
     */
    public int hashCode()
    {
        return mTone.getRuntimeID();
    }    
}
