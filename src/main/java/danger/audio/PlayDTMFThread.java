/*
 * Runs AudioManager.playDTMFToneString on its own thread, passing the tone string, signal length,
 * gap between signals and volume given to the constructor, so the caller is not blocked while the
 * tones play.
 */
package danger.audio;

class PlayDTMFThread extends Thread
{
    PlayDTMFThread(AudioManagerImpl imp, String s, int signalLength, int gapLength, int volume) {
        mImp = imp;
        mTones = s;
        mSignalLengthInMS = signalLength;
        mGapBetweenSignalInMS = gapLength;
        mVolume = volume;
    }
      
    public void run()
    {
        AudioManager.playDTMFToneString(mTones, mSignalLengthInMS, mGapBetweenSignalInMS, mVolume);
        
    }
    
    private String mTones;
    private AudioManagerImpl mImp;
    private int mSignalLengthInMS;
    private int mGapBetweenSignalInMS;
    private int mVolume;
}
