package danger.io;

import danger.util.NETDEBUG;

import java.io.IOException;
import java.io.InputStream;

public class ChunkInputStream extends InputStream
{
    ChunkInputStream(InputStream sourceStream, int length, int classID)
    {
		mMaxLength = length;
		mSource = sourceStream;
		mClassID = classID;
    }

    public void check() throws IOException, SizeMismatchException {

		// A short read is an error, but the rest of the chunk is skipped first so the outer stream
		// stays aligned on the next object.
		if (mLengthRead < mMaxLength) {

			report(0);

			try {
				mSource.skip(mMaxLength - mLengthRead);
			} catch (IOException ioex) {
				NETDEBUG.p("CIO.Check(): caught " + ioex, 1);
				NETDEBUG.p(" - failed to skip " + (mMaxLength - mLengthRead) + " bytes.", 1);
				throw ioex;
			}

			throw new SizeMismatchException("Read too few bytes.  Expected " + mMaxLength + " Read " + mLengthRead);
		}
    }

    final public void recover()
    {
		/* read to the end of the object, so we can continue processing incoming
		 * objects.  If we are in some nested chunk streams, we only need to
		 * read to the end here
		 */
		
		if (mLengthRead < mMaxLength) {

			try {

				if (mPacketTracing){
					NETDEBUG.p("(cis) Recover: "  + (mMaxLength - mLengthRead) + " bytes.", 1);
				}
				// A skip failure is only logged; the stream is still marked fully read below.
				mSource.skip(mMaxLength - mLengthRead);

			} catch (IOException ioex) {
				NETDEBUG.p("### CIO.Recover(): caught " + ioex + " ! (PLEASE REPORT TO SAM)", 1);
				NETDEBUG.p(" - failed to skip " + (mMaxLength - mLengthRead) + " bytes.", 1);
				// not the end of the world, ignore
			}

		}

		// Pretend we've read everything.
		mLengthRead = mMaxLength;
    }

    public int read() throws IOException 
    {
		// Reading past the chunk end skips to the end, then throws, so callers never read into the
		// next object.
		if (mLengthRead == mMaxLength)
		{
			report(1);
			recover();
			throw new SizeMismatchException("ChunkInputStream read overrun");
		}

		int value = mSource.read();
		if (value != -1) {
			mLengthRead ++;
		}

		return value;
	}

    public int read(byte b[]) throws IOException
    {
		return read(b, 0, b.length);
    }

    public int read(byte b[], int off, int len) throws IOException 
    {
		/* do read as normal, but assure we don't read beyond our end */
		int actualRead = 0;

		// Checked against the requested length, not the bytes actually available, so a request
		// that crosses the end fails even if fewer bytes would come back.
		if (mLengthRead + len > mMaxLength) { // the bad case
			report(len);
			recover();
			throw new SizeMismatchException("ChunkInputStream - read overrun");
		} else {
			actualRead = mSource.read(b, off, len);
			if (actualRead > 0) {
				mLengthRead += actualRead;
			}
			return actualRead;
		}
    }

    private final void report(int place)  // debugging output
    {
		try {
			// Debug output only; any failure in building the name is ignored.
			System.err.println("+---+ " + NetworkObject.getName(mClassID) + " - " + place + ", " + mLengthRead + ":" + mMaxLength);
		} catch (Exception e) {
			return;
		}
    }

    final public int flatBodyLength() { return mMaxLength; }

    private InputStream mSource;
    private int mLengthRead;
    private int mMaxLength;
    private int mClassID;
    boolean mPacketTracing;
    
    void enablePacketTracing(boolean b) {
    	mPacketTracing = b;
    }
}
