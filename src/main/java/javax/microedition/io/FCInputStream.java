package javax.microedition.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The input stream a FileConnection hands out; it remembers whether it was closed, so the
 * connection opens at most one live input stream at a time.
 */
class FCInputStream extends FileInputStream {
	private boolean closed;

	FCInputStream(File file) throws FileNotFoundException {
		super(file);
	}

	public void close() throws IOException {
		// Marked closed before closing the file, so isClosed() is true even if super.close()
		// throws.
		closed = true;
		super.close();
	}

	boolean isClosed() {
		return closed;
	}
}
