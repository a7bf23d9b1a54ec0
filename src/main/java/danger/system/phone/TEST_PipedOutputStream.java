/*
 * Writing half of the pipe. Each call forwards to the connected TEST_PipedInputStream, which
 * buffers and blocks. The sink is set only by becomeConnectedTo, which the input stream's connect
 * calls; until then each call throws "Not connected".
 */
package danger.system.phone;

import java.io.IOException;
import java.io.OutputStream;

/** 
  See TEST_PipedInputStream.java
  */
/*package*/ final class TEST_PipedOutputStream extends OutputStream
{
	private TEST_PipedInputStream mSink;
	private final Object mLock = new Object();

	/*package*/ TEST_PipedOutputStream(){
		super();
		mSink = null;
	}

	public void write(int oneByte) throws IOException {
		// mLock is held for the whole receive, including any wait for buffer space, so bytes from
		// two writing threads are not interleaved.
		synchronized(mLock){
			if (mSink != null){
				mSink.receive(oneByte);
			}
			else{
				throw new IOException("Not connected");
			}
		}
	};
		
	public void write(byte[] buffer, int offset, int byteCount) throws IOException {
		if (buffer == null){
			throw new NullPointerException("b == null");
		}
		if ((offset < 0) || (byteCount < 0) || (offset + byteCount > buffer.length)) {
			throw new IndexOutOfBoundsException();
		}

		synchronized (mLock){
			if (mSink != null){
				mSink.receive(buffer, offset, byteCount);
			}
			else{
				throw new IOException("Not connected");
			}
		}
	}

	public void flush() throws IOException {
		synchronized (mLock){
			if (mSink != null){
				mSink.writerFlush();
			}
			else{
				throw new IOException("Not connected");
			}
		}
	};

	public void close() throws IOException {
		synchronized (mLock){
			if (mSink != null){
				// Marks only the writer side closed, so the reader can still drain buffered bytes
				// before getting -1.
				mSink.writerClose();
			}
			else{
				throw new IOException("Not connected");
			}
		}
	};

	/*package*/ void becomeConnectedTo(TEST_PipedInputStream snk){
		if (snk == null){
			throw new NullPointerException("snk == null");
		}
		synchronized (mLock){
			mSink = snk;
		}
	}

}
