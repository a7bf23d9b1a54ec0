package javax.microedition.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The output stream a FileConnection hands out; it remembers whether it was closed, so the
 * connection opens at most one live output stream at a time.
 */
class FCOutputStream extends FileOutputStream {
	private boolean closed;

	/**
	 * Writes from the start of the file over the old contents without truncating it, as
	 * FileConnection.openOutputStream requires.
	 */
	FCOutputStream(File file) throws IOException {
		// Mode "rw" opens without truncating, at offset 0; only the descriptor is kept, the
		// RandomAccessFile itself is not.
		this(new RandomAccessFile(file, "rw").getFD());
	}

	/**
	 * Writes from wherever the descriptor is positioned (openOutputStream(long) seeks first).
	 */
	FCOutputStream(FileDescriptor fd) {
		super(fd);
	}

	public void close() throws IOException {
		// Marked first, so isClosed() is true even if super.close() throws.
		closed = true;
		super.close();
	}

	boolean isClosed() {
		return closed;
	}
}
