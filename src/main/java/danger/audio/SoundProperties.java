/*
 * Holds a sound's format, sample size, channel count, lengths and rate as public fields; toString
 * prints all of them except mLengthInBytes.
 */
package danger.audio;

public class SoundProperties
{
    public int  mFormatType;
    public int  mBitSize;
    public int  mChannels;
    public int  mLengthInFrames;
    public int  mLengthInBytes;
    public int  mSampleRate;

    public String toString()
    {
       return "<SoundProperties " + mFormatType + ","
                                  + mSampleRate + ","
                                  + mChannels   + ","
                                  + mBitSize    + ","
                                  + mLengthInFrames + ">";
    }
}
