package javax.microedition.media;

import danger.audio.AudioException;
import danger.audio.AudioManager;
import danger.audio.PlayableAudio;
import danger.audio.Sequence;

/***
 * The midi player.
 * <p>
 * The synthesizer is set up with these default bank select values:
 * <datalist>
 * <li>Midi channel 10 (9 internally) has MSB=120, LSB=0</li>
 * <li>All other midi channels have MSB=121, LSB=0</li>
 * <li>The midi program of every channel is set to zero.</li>
 * </datalist>
 * ***/
final class MidiDevicePlayer extends AudioPlayer
{
    // The default percussion instrument is program 0 of the percussion bank.
    // The default non-percussion instrument is program 0 of the melodic bank.
    private static final byte DEFAULT_MELODIC_INSTRUMENT = 0;        // Also serves as the program value for both channel types
    /**
     * Both channel types use program 0; only the bank MSB differs between melodic and percussion
     * channels.
     */
    private static final byte DEFAULT_PERCUSSION_INSTRUMENT = 0;
    private static final byte GM2_MELODIC_BANK_MSB = 121;           // These are the default bank determinations
    private static final byte GM2_PERCUSSION_BANK_MSB = 120;
    private static final byte GM2_DEFAULT_BANK_LSB = 0;

    MidiDevicePlayer() throws MediaException
    {
        super(Manager.MIDI);
    }

    @Override
    public void realize()
    {
        ensureNotClosed();

        // Calling realize again in any later state does nothing, so it is safe to call more than
        // once.
        if (mState != UNREALIZED)
            return;

        // createPlayable is called before the state change, so the player only becomes REALIZED
        // once the sequence has been built.
        createPlayable();
        mState = REALIZED;
    }

    /***
     * Instantiate the default gm2-type synthesizer.
     * Create it and apply the noted default instrument + bank select values.
     *
     *  @return A built and ready Sequence device, or null if unable to
     *          create a Sequence object.
     * ***/
    @Override
    PlayableAudio instantiatePlayable()
    {
        try
        {
            Sequence newSequence = AudioManager.createSequence();

            // This block writes the bank-select values and instrument as
            // noted in the comments above.
            newSequence.loadInstrument((byte)0, (byte)0, GM2_MELODIC_BANK_MSB);
            newSequence.loadInstrument((byte)0, (byte)0, GM2_PERCUSSION_BANK_MSB);
            // There are 16 MIDI channels, numbered 0 to 15 here; index 9 is MIDI channel 10, the
            // percussion channel.
            for (byte iter = 0; iter < 16; ++iter)
            {
                if (iter == 9) // If this is the percussion channel
                    newSequence.programBankChange(iter, (byte)0, (byte)0, GM2_PERCUSSION_BANK_MSB, 0);
                else
                    newSequence.programBankChange(iter, (byte)0, (byte)0, GM2_MELODIC_BANK_MSB, 0);
            }

            return newSequence;
        }
        catch (AudioException audioException)
        {
            // Returns null when the synthesizer cannot be created, so callers must expect null.
            return null;
        }
    }


    @Override
    public void prefetch() throws MediaException
    {
        ensureNotClosed();

        // Prefetch first realizes an UNREALIZED player, as the Player state order requires.
        if (mState == UNREALIZED)
            realize();

        // A player already PREFETCHED or STARTED is left as it is.
        if (mState != REALIZED)
            return;

        // Don't call super::prefetch() because midi playback is
        // instantly available
        mState = PREFETCHED;
    }
}
