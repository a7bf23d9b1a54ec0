/*
 * Bounded in-memory pipe. A writer pushes bytes through TEST_PipedOutputStream into receive, which
 * fills a 1024-byte circular buffer; a reader pulls them out with read. Both sides lock mBuffer
 * and wait on it, the writer when the buffer is full and the reader when it is empty. Each side
 * calls notifyAll only when the other side's waiting counter is non-zero. setTimeout bounds how
 * long a read may wait before it throws InterruptedIOException.
 */
package danger.system.phone;

import danger.system.SystemTimer;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/*package*/ final class TEST_PipedInputStream extends InputStream
{
	private final byte[] mBuffer;

	/** internal storage buffer states:
	 *
	 *   empty: mInBytes < 0
	 *   full:  mInBytes == mOutBytes
	 */
	private int mInBytes;	// index of next write
	private int mOutBytes;	// index of next read
	private boolean mReadClosed;
	private boolean mWriteClosed;
	private int mReadersWaiting;
	private int mWritersWaiting;
	private boolean mConnected;
	private long mTimeoutMsec = 0;

	/*package*/ static final int PIPE_SIZE = 1024;

	/*package*/ TEST_PipedInputStream(){
		super();
		mBuffer = new byte[PIPE_SIZE];
		// -1 is the empty marker. It can never equal mOutBytes, which stays in 0..1023, so an
		// empty buffer is never taken for a full one.
		mInBytes = -1;
		mOutBytes = 0;
		mReadClosed = false;
		mWriteClosed = false;
		mReadersWaiting = 0;
		mWritersWaiting = 0;
		mConnected = false;
	};

	/*package*/ TEST_PipedInputStream(TEST_PipedOutputStream src) throws IOException {
		this();
		connect(src);
	};

	/**
	 * Links the output stream to this pipe; a second connect throws, and the connected flag never
	 * resets.
	 */
	public void connect(TEST_PipedOutputStream src) throws IOException {
		synchronized (mBuffer){
			if (mConnected){
				throw new IOException("Already connected");
			}
			else {
				src.becomeConnectedTo(this);
				mConnected = true;
			}
		}
	}

	/*package*/ void receive(int oneByte) throws IOException {
		synchronized (mBuffer){
			if(!mConnected) {
				throw new IOException("Not connected");
			}
			else{
				for (;;){
					if(mWriteClosed) {
						throw new IOException("Pipe closed");
					}
					// Equal indices mean full: the writer has wrapped round to the next unread
					// byte.
					if (mInBytes != mOutBytes){
						break;
					}
					// buffer full
					mWritersWaiting++;
					try{
						mBuffer.wait();
					}
					catch (InterruptedException e){
						throw new InterruptedIOException();
					}
					finally{
						mWritersWaiting--;
					}
				}
				// When the buffer was empty, both indices restart at 0; for example, the first
				// byte lands in slot 0 and mInBytes becomes 1.
				if (mInBytes < 0){
					mInBytes = 0;
					mOutBytes = 0;
				}
				mBuffer[mInBytes] = (byte)oneByte;
				// Wraps at the array end; for example, mInBytes 1023 becomes 0.
				mInBytes = (mInBytes + 1) % mBuffer.length;
				if (mReadersWaiting != 0){
					mBuffer.notifyAll();
				}
			}
		}
	}

	public void setTimeout(long msec)
	{
		synchronized (mBuffer)
		{
			mTimeoutMsec = msec;
		}
	}


	public int read() throws IOException {
		SystemTimer timer = null;

		synchronized (mBuffer){
			if (mTimeoutMsec > 0)
			{
				// The timer starts once per call, so the timeout covers the whole read and not
				// each wait. With a timeout of 0 there is no timer, and wait(0) waits until
				// notified.
				timer = new SystemTimer();
				timer.setTimeout((int)mTimeoutMsec);
			}

			if(!mConnected) {
				throw new IOException("Not connected");
			}
			else if(mReadClosed) {
				throw new IOException("Pipe closed");
			}
			else{
				for (;;){
					if(mInBytes >= 0){
						// The 0xFF mask maps the signed byte to 0..255, so -1 stays free to mean
						// end of stream.
						int oneByte = (mBuffer[mOutBytes]) & 0xFF;
						mOutBytes = (mOutBytes + 1) % mBuffer.length;
						// Reading up to the write index empties the buffer, so mInBytes goes back
						// to the -1 marker.
						if(mOutBytes == mInBytes){
							mInBytes = -1;
						}
						if (mWritersWaiting != 0){
							mBuffer.notifyAll();
						}
						return oneByte;
					}
					// A closed writer yields -1 only once every buffered byte has been read.
					if (mWriteClosed){
						return -1;
					}
					if (timer != null && timer.hasExpired())
					{
						DEBUG.p("pipe: timeout, throwing exception");
						throw new InterruptedIOException();
					}
					mReadersWaiting++;
					try{
						mBuffer.wait(mTimeoutMsec);
					}
					catch (InterruptedException e){
						throw new InterruptedIOException();
					}
					finally{
						mReadersWaiting--;
					}
				}
			}
		}
	};

	public int read(byte[] buffer, int offset, int byteCount) throws IOException {
		if (buffer == null){
			throw new NullPointerException("b == null");
		}
		if ((offset < 0) || (byteCount < 0) || (offset + byteCount > buffer.length)) {
            throw new IndexOutOfBoundsException();
        }
		if (byteCount == 0) {
            return 0;
        }
		SystemTimer timer = null;

		synchronized (mBuffer){
			if (mTimeoutMsec > 0){
				timer = new SystemTimer();
				timer.setTimeout((int)mTimeoutMsec);
			}

			if(!mConnected) {
				throw new IOException("Not connected");
			}
			else if(mReadClosed) {
				throw new IOException("Pipe closed");
			}
			else{
				for (;;){
					if(mInBytes >= 0){
						// Unread count from the two indices. For example, in 5 and out 1020 gives
						// -1015 + 1024 = 9 bytes; equal indices (full) give 0 + 1024 = 1024.
						int bytesAvail = mInBytes - mOutBytes;
						if (bytesAvail <= 0){
							bytesAvail += mBuffer.length;
						}
						// Clamps the copy to the smaller of request and available. The loop then
						// runs byteCount down to 0, so bytesAvail holds the number returned.
						if (byteCount < bytesAvail) {
							bytesAvail = byteCount;
						}
						else if (bytesAvail < byteCount) {						// asking for more than remains?
							byteCount = bytesAvail;									// adjust request to match	
						}
						for (; byteCount > 0; --byteCount) {
							buffer[offset++] = mBuffer[mOutBytes] ;
							mOutBytes = (mOutBytes + 1) % mBuffer.length;
						}
						if (mOutBytes == mInBytes) {
							mInBytes = -1;
						}
						if (mWritersWaiting != 0){
							mBuffer.notifyAll();
						}
						return bytesAvail;
					}
					if (mWriteClosed){
						return -1;
					}

					if (timer != null && timer.hasExpired())
					{
						DEBUG.p("pipe: timeout, throwing exception");
						throw new InterruptedIOException();
					}
						
					mReadersWaiting++;
					
					try{
						mBuffer.wait(mTimeoutMsec);
					}
					catch (InterruptedException e){
						throw new InterruptedIOException();
					}
					finally{
						mReadersWaiting--;
					}
				}
			}
		}
	}

	public int available() throws IOException{
		synchronized (mBuffer){
			if (mInBytes < 0){
				return 0;
			}
			else {
				int bytesAvail = mInBytes - mOutBytes;
				if (bytesAvail <= 0){
					bytesAvail += mBuffer.length;
				}
				return bytesAvail;
			}
		}
	}

	public void close() throws IOException{
		synchronized (mBuffer){
			// Drops unread data and marks both sides closed. Later reads throw, and a writer
			// blocked in receive wakes and throws "Pipe closed".
			mInBytes = -1;
			mReadClosed = true;
			mWriteClosed = true;
			if (mWritersWaiting != 0){
				mBuffer.notifyAll();
			}
		}
	}
	/*package*/ void receive(byte[] buffer, int offset, int byteCount) throws IOException{
		synchronized (mBuffer){
			// Holds the lock across the whole array. The nested receive re-enters the same
			// monitor, and its wait releases it, so a reader can drain a write larger than 1024
			// bytes.
			while (byteCount > 0){
				receive(buffer[offset]);
				++offset;
				--byteCount;
			}
		}
	}


	/*package*/ void writerFlush() throws IOException {
	}

	/*package*/ void writerClose() throws IOException {
		synchronized (mBuffer){
			// Only the writer side closes. Readers still get the buffered bytes and then -1.
			mWriteClosed = true;
			if (mReadersWaiting != 0){
				mBuffer.notifyAll();
			}
		}
	}

}
