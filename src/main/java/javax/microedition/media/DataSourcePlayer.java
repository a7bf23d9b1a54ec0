package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

/**
 * Reads its media from a DataSource; only the first stream of that source is used.
 */
final class DataSourcePlayer extends AudioPlayer {
    DataSourcePlayer(DataSource source) throws MediaException, IOException {
	// getContentType runs before the null check because super must come first, so a null source is
	// caught here.
	super(source != null ? source.getContentType() : null);
	if (source == null) {
	    throw new IllegalArgumentException("null stream");
	}

	// in this implemetation simply keep the source around so we can
	// realize it.
	mSource = source;

	// connect so at least the first stream can be grabbed
	mSource.connect();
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
	    // notify the source that we're about to actually get to reading it
	    mSource.start();

	    // we only allow one stream so just get the SourceStream out of the
	    // DataSource.
	    final SourceStream stream = mSource.getStreams()[0];

	    // now we have to make a wrapper input stream to pass along to
	    // realize. It will consume the transfer size of bytes requested
	    // by the stream.
	    InputStream is = new InputStream() {
		@Override
		public int read() throws IOException {
		    // read one byte using the 3 arg read method
		    final byte[] b = new byte[1];
		    // The single byte is masked so values 128 to 255 are not taken as end of stream; a
		    // read of 0 or less counts as end of stream.
		    return (stream.read(b, 0, 1) > 0) ? (b[0] & 0xFF) : -1;
		}

		@Override
		public int read(byte[] buffer, int offset, int length)
			throws IOException {
		    return stream.read(buffer, offset, length);
		}
	    };

	    // feed the audio util with the stream
	    realize(is, null, stream.getTransferSize());

	    // stop the input source.
	    mSource.stop();
	} catch (IOException e) {
	    throw new MediaException(e.getMessage());
	} finally {
	    deregisterRealizingThread();
	}
    }

    @Override
    public void close() {
	// The source is disconnected only once; later close calls do nothing.
	if (mState != Player.CLOSED) {
	    mSource.disconnect();
	    mSource = null;

	    super.close();
	}
    }

    // data and methods ///////////////////////////////////////////////////////

    private DataSource mSource;
}
