package javax.microedition.media;

import danger.audio.Format;

import javax.microedition.media.control.ToneControl;

final class ToneDevicePlayer extends AudioPlayer
{
    // A version 1 tone sequence that only sets the volume to 0.
    // It is the default sequence of the ToneDevicePlayer class,
    // which gets loaded when the player state goes from UNREALIZED => REALIZED.
    private static final byte[] NO_SONG = {(byte)0xFE, 0x01, (byte)0xF8, 0x00};

    private ToneControl mToneControl = new ToneControl()
    {
        @Override
        public void setSequence(byte[] sequence)
        {
            // A sequence may only be set while REALIZED, so it cannot be changed during prefetch
            // or playback.
            if (getState() != REALIZED)
                throw new IllegalStateException();

            // Only data that Format recognizes as a tone sequence is accepted; anything else, or
            // null, is refused.
            if (sequence == null
                || !Manager.MIDP.equalsIgnoreCase(Format.determineMimeType(sequence)))
            {
                throw new IllegalArgumentException("invalid sequence");
            }

            // The data is copied so the caller cannot change the sequence after handing it over.
            setData(sequence.clone());
        }
    };

    ToneDevicePlayer() throws MediaException
    {
        super(Manager.MIDP);
    }

    @Override
    public void realize()
    {
        ensureNotClosed();

        if (mState != UNREALIZED)
            return;

        // Load the default [no-sound song] data block into mData and go to REALIZED
        setData(NO_SONG);
        setState(REALIZED);
    }

    @Override
    public void close()
    {
        // Don't allow the user to mutate controls on a
        // Player that's already been closed
        mToneControl = null;
        super.close();        // You can always call close.
    }

    @Override
    public Control[] getControls()
    {
        ensureNotClosedOrUnrealized();

        Control[] internalControls = super.getControls();
        // The tone control is added after the controls the parent returns, so the array is one
        // longer than theirs.
        Control[] allControls = new Control[internalControls.length + 1];

        System.arraycopy(internalControls, 0, allControls, 0, internalControls.length);
        allControls[internalControls.length] = mToneControl;

        return allControls;
    }

    @Override
    public Control getControl(String type)
    {
        Control c = super.getControl(type);
        if (c == null)
        {
            // Both the short name and the fully qualified name are accepted. A null type goes to
            // the parent first, and if that returns null it throws NullPointerException here.
            if (type.equals("ToneControl")
                || type.equals(ToneControl.class.getName()))
            {
                return mToneControl;
            }
        }

        return c;
    }
}
