package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.InputConnection;

/**
 * Reads its media from an InputConnection, which is opened only when realize runs.
 */
final class ConnectionPlayer extends AudioPlayer {
    ConnectionPlayer(InputConnection connection) throws MediaException {
	// The content type is unknown at construction; realize takes it from the connection if that
	// connection can report one.
	super(null); // unknown content type

	// in this implemetation simply keep the connection around so we can
	// open the stream on demand when we need to transfer it to the audio
	// stream.
	mConnection = connection;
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
	    // The stream is opened during realize, so the connection stays open from construction
	    // until then.
	    final InputStream is = mConnection.openInputStream();
	    String contentType = null;

	    if (mConnection instanceof ContentConnection) {
		ContentConnection cc = (ContentConnection) mConnection;
		contentType = cc.getType();
	    }

	    // feed the audio util with the stream
	    realize(is, contentType, 0);

	    is.close();
	    // On success the connection is closed and released; if an IOException is thrown, it is
	    // left open.
	    mConnection.close();
	    mConnection = null;
	} catch (IOException e) {
	    throw new MediaException(e.getMessage());
	} finally {
	    // Runs on success and on failure alike, so a failed realize does not leave the thread
	    // registered.
	    deregisterRealizingThread();
	}
    }

    // data and methods ///////////////////////////////////////////////////////

    private InputConnection mConnection;

}
