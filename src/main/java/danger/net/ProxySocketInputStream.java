package danger.net;

import danger.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Receive side of a framed proxy socket. A feeder thread parses frames from the underlying stream
 * into mStored, and readers drain it; all shared state is guarded by mLock, which is shared with
 * the output stream and socket.
 */
final class ProxySocketInputStream extends InputStream {
    
    public ProxySocketInputStream(ProxySocketImpl socket, Object lock) {
        mSocket = socket;
        mLock = lock;
        // mStored holds unread bytes at [mStoredOffset, mStoredLength); the buffer is empty when
        // the offset equals the length.
        mStored = new byte[0]; 
        mStoredOffset = 0; 
        mStoredLength = 0; 
        // Header bytes are kept across calls so that a read that times out part-way through a
        // header can resume without losing bytes already consumed.
        mHeaderBuffer = new byte[4];
        mHeaderBufferIndex = 0;
    }
    
    // marks the stream closed and wakes up anyone waiting on the lock.
    public void close() throws IOException {
        // Readers blocked in wait() wake up, see mClosed with no stored bytes, and return -1.
        synchronized (mLock) {
            mClosed = true;
            mLock.notifyAll();
        }
    }
    
    boolean isClosed() {
        synchronized (mLock) {
            return mClosed;
        }
    }
    
    public int read() throws IOException {
        synchronized (mLock) {
            while (true) {
                if (mStoredLength - mStoredOffset == 0) {
                    if (mClosed) return -1;
                    try {
                        // A timeout of 0 waits with no limit, so the InterruptedIOException below
                        // can only happen when a timeout was set.
                        mLock.wait(mTimeout);
                    } catch (InterruptedException e) {
                        // pshaw.
                    }
                    // A wakeup with no new data (timeout, interrupt or spurious notify) falls
                    // through; with no timeout the loop simply waits again.
                    if (mStoredLength - mStoredOffset == 0) {
                        if (mClosed) return -1;
                        if (mTimeout > 0) throw new InterruptedIOException();
                    }
                } else {
                    break;
                }
            } 
            // at this point, we have at least one stored byte
            int value = (((int)mStored[mStoredOffset]) & 0xFF);
            mStoredOffset++;
            // Acks once more than half the server's window has been received, e.g. with a window
            // size of 4000, an ack is sent after 2001 bytes are used; sendAck resets the used
            // count to zero.
            if (mSocket.mServerWindowUsed * 2 > mSocket.mServerWindowSize) {
                // send an ack
                mSocket.mProxyOutStream.sendAck();
            }
            return value;    
        }
    }
    
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
    
    public int read(byte[] b, int ofs, int len) throws IOException {
        synchronized (mLock) {
            while (true) {
                if (mStoredLength - mStoredOffset == 0) {
                    if (mClosed) return -1;
                    try {
                        // A timeout of 0 waits with no limit; otherwise the timeout check below
                        // fires if the wait ends with nothing stored.
                        mLock.wait(mTimeout);
                    } catch (InterruptedException e) {
                        // pshaw.
                    }
                    if (mStoredLength - mStoredOffset == 0) {
                        if (mClosed) return -1;
                        if (mTimeout > 0) throw new InterruptedIOException();
                    }
                } else {
                    break;
                }
            } 
            // at this point, we have at least one stored byte
            int avail = len;
            // Returns at most what is buffered, e.g. with 10 stored bytes and len 64 it copies 10;
            // a short read is normal.
            if ((mStoredOffset + len) >= mStoredLength)
                avail = mStoredLength - mStoredOffset;
            System.arraycopy(mStored, mStoredOffset, b, ofs, avail);
            mStoredOffset += avail;
            // do we need to send an ack?
            if (mSocket.mServerWindowUsed * 2 > mSocket.mServerWindowSize)
                mSocket.mProxyOutStream.sendAck();
            return avail;    
        }
    }
    
    public int available() throws IOException {
        synchronized (mLock) {
            int availableBytes = mStoredLength - mStoredOffset;
            if (mClosed && (availableBytes == 0)) throw new IOException("Socket closed");
            return availableBytes;
        }
    }

    void setTimeout(int millis) {
        mTimeout = millis;
    }
    
    public void startThread() {
        new Thread(new Runnable() {
            public void run() {
                privateRun();
            }
        }, "socket feeder").start();
    }
    
    private void privateRun() {
        System.err.println("Launching feeder thread for socket...");
        // Feeder loop: reads one frame header, then its payload, appends the payload to mStored,
        // and on any failure tries to reconnect through the proxy.
        byte[] readData = new byte[ArrayUtils.idealByteArrayLength(64)];
        int streamLen = 0;
        InputStream inStream = null;
        // Reading the stream reference under the lock keeps it consistent with a reconnect that
        // replaces mSocket.mInStream.
        synchronized (mLock) {
            inStream = mSocket.mInStream;
        }
        exception_loop: while (true) {
            try {
                streamLen = readHeader();
                if (streamLen < 0) {
                    System.err.println("EOF; thread dying.");
                    break exception_loop; // we need to return here to kill this thread
                }
                // A zero length means a ping was answered; the header state is reset and nothing
                // is appended.
                if (streamLen == 0)  {
                    // we just got a header response; continue
                    mHeaderBufferIndex = 0;
                    continue exception_loop;
                }
                if (streamLen > readData.length) {
                    readData = new byte[ArrayUtils.idealByteArrayLength(streamLen)]; // grow the readData to be the length we need
                }
                int dataLen = 0;
                // Keeps reading until the whole payload has arrived; timeouts are retried, and end
                // of stream becomes a DisconnectException, which triggers a reconnect.
                while (dataLen < streamLen) {
                    try {
                        int readLen = inStream.read(readData, dataLen, (streamLen - dataLen));
                        if (readLen < 0) throw new DisconnectException();
                        dataLen += readLen;
                    } catch (InterruptedIOException e) {
                        // do nothing
                    }
                }
                mHeaderBufferIndex = 0; // reset the header index after getting a valid header
                synchronized(mLock) {
                    // if we reach here without an exception, request spooling data was a success
                    // so we need to copy readData into mStored.
                    int newStoredLengthNeeded = ArrayUtils.idealByteArrayLength(streamLen + mStoredLength - mStoredOffset);
                    if (newStoredLengthNeeded > mStored.length) {
                        byte[] newStored = new byte[newStoredLengthNeeded];
                        if (mStoredLength - mStoredOffset > 0) {
                            System.arraycopy(mStored, mStoredOffset, newStored, 0, mStoredLength - mStoredOffset);
                        }
                        mStored = newStored;
                    } else {
                        // the existing array is large enough to hold the new stuff, so make room.
                        if (mStoredLength - mStoredOffset > 0) {
                            System.arraycopy(mStored, mStoredOffset, mStored, 0, mStoredLength - mStoredOffset);
                        }
                    }
                    mStoredLength -= mStoredOffset;
                    mStoredOffset = 0;
                    System.arraycopy(readData, 0, mStored, mStoredLength, streamLen);
                    mStoredLength += streamLen;
                    // update some counts
                    mSocket.mServerWindowUsed += streamLen;
                    mSocket.mBytesReceived += streamLen;
                    mLock.notifyAll();
                }
            } catch (Exception e) {
                System.err.println("Exception: " + e);
                // serious connection problem; try to reconnect thru the proxy.
                synchronized (mLock) {
                    // A close by the reader side ends the thread instead of reconnecting.
                    if (mClosed) break exception_loop;
                    // While mReconnecting is set, writers put their data into the retransmit
                    // buffer instead of the socket.
                    mReconnecting = true;
                }
                mHeaderBufferIndex = 0; // a new connection starts with a fresh header
                try {
                    mSocket.reconnect();
                    inStream = mSocket.mInStream;
                } catch (IOException e2) {
                    System.err.println("Exception during reconnect: " + e2);
                    // notify readers that we died
                    synchronized (mLock){ 
                        // If the reconnect fails the stream is marked closed, so blocked readers
                        // return -1 and writers throw.
                        mClosed = true;
                        mLock.notifyAll();
                    }
                    break;
                }
                synchronized (mLock) {
                    mReconnecting = false;
                    mLock.notifyAll();
                }
            }
        }        
    }
    
    private static class DisconnectException extends Exception {
        public DisconnectException() { super("disconnected from repeater"); }
    }

    /**
     * Fills mHeaderBuffer up to headerIndex and returns that byte, or -1 if a read times out;
     * bytes already buffered are not read again on the next call.
     */
    private int readHeaderByte(int headerIndex) throws IOException, DisconnectException {
        int headerByte = 0;
        while (mHeaderBufferIndex <= headerIndex) {
            try {
                headerByte = mSocket.mInStream.read();
                if (headerByte < 0) throw new DisconnectException();
            } catch (InterruptedIOException e) {
                return -1;
            }    
            mHeaderBuffer[mHeaderBufferIndex++] = (byte)headerByte;
        }    
        return ((int)mHeaderBuffer[headerIndex]) & 0xFF;
    }

    /**
     * Header formats: 0x80 followed by an id byte is a ping; a first byte with the high bit set is
     * a short frame of up to 127 bytes; otherwise a 4-byte header carries a 15-bit length and a
     * 15-bit ack count.
     */
    private int readHeader() throws IOException, DisconnectException {
        int streamLen = 0;
        int headerByte = readHeaderByte(0);
        if (headerByte < 0) return 0; // timed out before any header byte; nothing to append
        if (headerByte == 0x80) {
            // ping packet; read one more byte
            headerByte = readHeaderByte(1);
            // Ping ids must be in 0..0x3F; this also rejects -1 from a timed-out read.
            if ((0 <= headerByte) && (headerByte <= 0x3F)) {
                mSocket.mProxyOutStream.sendPing(headerByte); 
            } else {
                // the socket is corrupted and needs to be closed, so report EOF
                mHeaderBufferIndex = 0; // reset the header in case this is a reconnect
                close();
                return -1;
            }
            return 0;
        }
        else if ((headerByte & 0x80) != 0) {
            // short packet
            streamLen = headerByte & 0x7F;
        }
        else {
            // long packet
            // shift headerByte to the MSB of streamLen
            streamLen = ((headerByte & 0x7F) << 8);
            // Example: header bytes 0x01 0x2C give a length of 256 + 44 = 300.
            headerByte = readHeaderByte(1);
            // OR in the remaining byte
            streamLen += (headerByte & 0xFF);
            // read bytes 2 & 3 -- ack info for us
            int ackHigh = readHeaderByte(2);
            int ackLow = readHeaderByte(3);
            synchronized (mLock) {
                int ackSize = ((ackHigh & 0x7F) << 8) + (ackLow & 0xFF);
                // The server cannot acknowledge more bytes than are held for retransmit; if it
                // does, the stream is treated as corrupted.
                if (ackSize > mSocket.mRetransmitOffset) {
                    // acknowledging more than was sent means the socket is corrupted, so report EOF
                    mHeaderBufferIndex = 0; // reset the header in case this is a reconnect
                    close();
                    return -1;
                }
                // Acknowledged bytes are dropped from the front of the retransmit buffer and give
                // back client window space, so writers blocked on a full window are woken.
                if (ackSize > 0) {
                    // we have some data to shrink out
                    mSocket.mClientWindowUsed -= ackSize;
                    // shift the retransmit buffer around
                    System.arraycopy(mSocket.mRetransmit, ackSize, mSocket.mRetransmit, 0, mSocket.mRetransmitOffset - ackSize);
                    mSocket.mRetransmitOffset -= ackSize;
                    mLock.notifyAll(); // notify the writers that they might be able to hit the socket
                }
            }
        }    
        return streamLen;    
    }

    private ProxySocketImpl mSocket;
    private boolean mClosed = false;
    /**
     * Package-visible so that ProxySocketOutputStream can read and set it under the shared lock.
     */
    boolean mReconnecting = false; // used to toggle whether an output stream returns immediately or not
    private int mTimeout = 0; // default to not using timeout unless specified
    private byte[] mStored = null; // data that has been read but not yet consumed
    private int mStoredOffset = 0;
    private int mStoredLength = 0;
    private byte[] mHeaderBuffer; // hold the bytes from the header out for processing
    private int mHeaderBufferIndex = 0; // used by readHeaderByte / readHeader to note the current fill portion of the buffer
    private Object mLock; // used to associate the socket and streams for synchronization
}
