/*
 * Ties a platform audio handle to its Java Sequence, Sound or Stream object and releases that
 * handle on dispose. The constructor stores the handle and classifies the target by type, logging
 * when the debug level is above zero. dispose frees the handle through
 * AbstractPlayableAudio.dispose for the three recognized types.
 */
package danger.audio;

import danger.vm.SysReference;

/**
 * Platform dependent reference object for audio classes.
 */
class AudioReference extends SysReference
{
    private static final int UNKNOWN = -1;
    private static final int SEQUENCE = 0;
    private static final int SOUND = 1;
    private static final int STREAM = 2;
    
    /**
     * This is the handle given at construction, and dispose hands it to
     * AbstractPlayableAudio.dispose.
     */
    int mReference;
    int mType;
    
    public AudioReference (Object target, int reference)
    {
        super(target);
        
        mReference = reference;
        mType = UNKNOWN;
        
        // The three type tests are independent, not else-if. A target matching more than one keeps
        // the last match, so Stream wins over Sound, and Sound over Sequence.
        if (target instanceof Sequence)
        {
            mType = SEQUENCE;
            if (AudioManager.getDebugLevel() > 0)
                System.out.println("AUDIO:New Sequence reference " + mReference);
        }
        
        if (target instanceof Sound)
        {
            mType = SOUND;
            if (AudioManager.getDebugLevel() > 0)
                System.out.println("AUDIO:New Sound reference " + mReference);
        }
        
        if (target instanceof Stream)
        {
            mType = STREAM;
            if (AudioManager.getDebugLevel() > 0)
                System.out.println("AUDIO:New Stream reference " + mReference);
        }
    }
    
    /**
     * Dispose the audio object held by this reference.
     */
    public void dispose ()
    {
        // A target of none of the three types leaves mType UNKNOWN, so the switch matches no case
        // and nothing is freed. Each recognized type makes the same dispose call; only the log
        // text differs.
        switch (mType)
        {
        case SEQUENCE:
            AbstractPlayableAudio.dispose(mReference);
            if (AudioManager.getDebugLevel() > 0)
                System.out.println("AUDIO:Disposed Sequence reference "
                    + mReference);
            break;
        case SOUND:
            AbstractPlayableAudio.dispose(mReference);
            if (AudioManager.getDebugLevel() > 0)
                System.out.println("AUDIO:Disposed Sound reference "
                    + mReference);
            break;
        case STREAM:
            AbstractPlayableAudio.dispose(mReference);
            if (AudioManager.getDebugLevel() > 0)
                System.out.println("AUDIO:Disposed Stream reference "
                    + mReference);
            break;
        }
    }
}
