package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays from an InputStream given at construction, which is consumed and closed by realize.
 */
final class InputStreamPlayer extends AudioPlayer {
    InputStreamPlayer(InputStream stream, String contentType)
	    throws MediaException {
	// The content type is checked by AbstractPlayer before the null stream check, so a bad type is
	// reported first.
	super(contentType);
	if (stream == null) {
	    throw new IllegalArgumentException("null stream");
	}

	// in this implemetation simply keep the stream around so we can
	// realize it.
	mStream = stream;
    }

    public void realize() throws MediaException {
	ensureNotClosed();

	// ignore repeated calls
	if (mState != Player.UNREALIZED) {
	    return;
	}

	// now the player is in the realizing state. this allows the
	// player to be deallocated before the realize method returns.
	registerRealizingThread();

	try {
	    // feed the audio util with the stream
	    realize(mStream, null, 0);

	    // close the input source.
	    mStream.close();
	    // The stream is released only after a successful read; if realize fails, it is left open.
	    mStream = null;
	} catch (IOException e) {
	    throw new MediaException(e.getMessage());
	} finally {
	    deregisterRealizingThread();
	}
    }

    // data and methods ///////////////////////////////////////////////////////

    private InputStream mStream;

}
