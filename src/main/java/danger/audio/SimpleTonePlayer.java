/*
 * Plays single MIDI notes on a sequence that is created on first use, giving each tone its own
 * free channel out of 16 tracked in a bitmask. playTone reserves a channel, schedules volume,
 * note-on and note-off events, and a one-shot timer task clears the channel bit after the
 * duration. A repeating reaper task, created only when playTone first allocates the sequence,
 * frees it after enough idle ticks. destroy frees it at once and blocks later plays. Every state
 * change, including those in the timer tasks, runs under the instance lock.
 */
package danger.audio;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleTonePlayer
{
    private Sequence mSequence;
    /**
     * Starts with bit 9 set, so the channel search never hands out channel 9, and "idle" means the
     * mask equals exactly NO_CHANNELS.
     */
    private int mUsedChannels = NO_CHANNELS;
    /**
     * Idle ticks left before the reaper frees the sequence.
     */
    private int mDecay;
    private TimerTask mReapingTask;
    private boolean mDestroyed;

    public SimpleTonePlayer()
    {
    }
    public SimpleTonePlayer(boolean preload) throws AudioException
    {
        // A sequence preloaded here gets no reaper, and later plays find it already non-null, so
        // it lives until destroy.
        if(preload) allocateSequence(false);
    }
    public synchronized void destroy()
    {
        mDestroyed = true;
        freeSequence();
    }
    /**
     * plays a synthesized MIDI note (0-127) for a given duration and volume
     */
    public synchronized void playTone(int frequency, int durationInMillis, int volume) throws AudioException
    {
        if(mDestroyed) throw new IllegalStateException("player has been destroyed");
        // do some sanity tests
        if (frequency < 0 || frequency > 127)
        {
            throw new IllegalArgumentException("invalid note");
        }

        if(durationInMillis <= 0)
        {
            throw new IllegalArgumentException("invalid duration");
        }
        if(volume <= 0) return;
        if(volume > 100) volume = 100;
        // For example, 100 becomes 127 and 50 becomes 63.
        volume = (int)(volume*1.27); //this is so volume ~100 will map to max midi volume ~127
        // find a free MIDI channel
        final byte channel;
        int j;
        for (j = 0; j < 16; j++)
        {
            if((mUsedChannels & (1 << j)) == 0)
            {
                break;
            }
        }
        if (j == 16) throw new AudioException("all channels in use");
        channel = (byte)j;
        allocateSequence(true);
        final int channelBit = (1 << channel);
        mUsedChannels |= channelBit ;
        final int startTime = AudioManager.getTime()+ MIDI_TIME_OFFSET;
        // controller 7 is the channel volume
        mSequence.controlChange(channel, (byte)7, (byte)volume, startTime);
        mSequence.noteOn(channel, (byte)frequency, DEFAULT_ATTACK, startTime);
        // The duration is multiplied by 1000 here, while the release timer below uses the
        // milliseconds directly.
        mSequence.noteOff(channel, (byte)frequency, DEFAULT_ATTACK, startTime + durationInMillis * 1000);
        // release the channel once the tone's duration has passed
        sReaper.schedule( new TimerTask() {
            public void run() {
                synchronized(SimpleTonePlayer.this) {
                    mUsedChannels &= ~channelBit ;
                }
            }
        }, durationInMillis);
    }
    private void allocateSequence(boolean reaping) throws AudioException
    {
        if (mSequence == null)
        {
            mSequence = AudioManager.createSequence();
            mSequence.loadInstrument(DEFAULT_INSTRUMENT,
                                     (byte)0,
                                     (byte)121);
            for(byte i=0;i<16;i++)
            {
               mSequence.programChange(i,DEFAULT_INSTRUMENT);
            }
            if(reaping) {
                // create a reaper that will shut down the sequencer when there is no more activity
                mReapingTask = new TimerTask() {
                    public void run() {
                        synchronized (SimpleTonePlayer.this) {
                            // Only idle ticks count down; with REAP_TIME 10000 ms and MAX_DECAY 6,
                            // about a minute of idleness frees the sequence.
                            if(mUsedChannels == NO_CHANNELS) {
                                mDecay--;
                            }
                            if(mDecay == 0) {
                                freeSequence();
                            }
                        }
                    }
                };
                sReaper.schedule(mReapingTask, REAP_TIME, REAP_TIME);
            }
        }
        // Also reached when the sequence already exists, so each play restarts the idle countdown.
        mDecay = MAX_DECAY;
    }
    private void freeSequence() {
        if ( mSequence != null )
        {
            mSequence.destroy();
            mSequence = null;
        }
        if(mReapingTask != null) {
            mReapingTask.cancel();
            mReapingTask = null;
        }
    }

    private static final byte DEFAULT_INSTRUMENT = 81;
    private static final byte DEFAULT_ATTACK = 64;
    private static final int NO_CHANNELS = 512;

    // artificial offset added to all MIDI times
    private static final int MIDI_TIME_OFFSET = 25000;

    private static final int MAX_DECAY = 6;
    private static final int REAP_TIME = 10000;
    /**
     * One timer thread, shared by every player, runs both the channel releases and the reaping.
     */
    private static final Timer sReaper = new Timer();

}
