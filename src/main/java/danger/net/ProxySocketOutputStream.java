package danger.net;

import java.io.IOException;
import java.io.OutputStream;

/**
* Class ProxySocketOutputStream
* Wraps a normal socket, but has code in it to reflect resumability over a network change.
* It actually works by passing data along the stream with a short header; it must be used 
* by cooperative client-server software components, in this case, the relay server and phone
* client.
* 
*/
final class ProxySocketOutputStream extends OutputStream {

    /** Creates a new instance of ProxySocketOutputStream */
    public ProxySocketOutputStream(ProxySocketImpl socket, Object lock) {
        mSocket = socket;
        mLock = lock;
    }
    
    public void write(int b) throws IOException {
        byte[] singleBytes = new byte[1];
        singleBytes[0] = (byte)(b & 0xFF);
        write(singleBytes, 0, 1);
    }
    
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }
    
    /**
     * Splits writes to fit the client window of 4000 unacknowledged bytes, blocking while the
     * window is full until an ack from the reader thread frees space.
     */
    public void write(byte[] b, int ofs, int len) throws IOException {
        if (len == 0) return;
        synchronized (mLock) {
            int remaining = len;
            int writePtr = 0;
            while (remaining > 0) {
                while (true) {
                    // The window is only freed by acks parsed in
                    // ProxySocketInputStream.readHeader, which calls notifyAll on the shared lock.
                    if (ProxySocketImpl.WINDOW_SIZE - mSocket.mClientWindowUsed == 0) {
                        if (mSocket.mProxyInStream.isClosed()) throw new IOException("Socket closed");
                        // we don't have any available bytes left
                        // wait until the reading thread notifies
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            // pshaw.
                        }
                    } else {
                        break; // break out of the while loop
                    }
                }
                // at this point the window size > 0, so I know I have at least one byte I can send
                int writeSize = remaining;
                // Example: with 3900 bytes unacknowledged and 500 to write, only 100 are sent now.
                if (remaining > (ProxySocketImpl.WINDOW_SIZE - mSocket.mClientWindowUsed))
                    writeSize = ProxySocketImpl.WINDOW_SIZE - mSocket.mClientWindowUsed;
                // if we need to reconnect, store the data in the retransmit buffer,
                // which is re-sent when the connection is resumed.
                if (mSocket.mProxyInStream.mReconnecting) {
                    mSocket.mClientWindowUsed += writeSize;
                    mSocket.mBytesSent += writeSize;
                    System.arraycopy(b, ofs + writePtr, mSocket.mRetransmit, mSocket.mRetransmitOffset, writeSize);
                    mSocket.mRetransmitOffset += writeSize;
                    remaining -= writeSize;
                    writePtr += writeSize;
                    continue; // buffer the rest as the window allows
                }
                try {
                    writeReal(b, ofs + writePtr, writeSize);
                } catch (IOException e) {
                    // throw an exception that we died on, and cleanly shutdown
                    if (mSocket.mProxyInStream.isClosed()) throw new IOException("Socket closed");
                    // somehow I lost the network connection. Signal reconnect. 
                    try {
                        // Closing the underlying input makes the feeder thread fail its read and
                        // start a reconnect.
                        mSocket.mInStream.close(); // make the read thread notice the reconnect and get running
                    } catch (IOException e2) {
                        // ignore the exception result here
                    }
                    mSocket.mProxyInStream.mReconnecting = true; // trigger the window patch above
                    // Retries the same chunk, which now takes the reconnect branch and is buffered
                    // for resend.
                    continue; // repeat the while loop, by falling into the above mode, which will copy it into the spool buffer
                }
                remaining -= writeSize;
                writePtr += writeSize;
            }
        }        
    }
    
    /**
     * A zero-length long header, used only to report how many server bytes were received.
     */
    protected void sendAck() throws IOException {
        synchronized (mLock) {
            byte[] ackData = new byte[4];
            ackData[0] = 0;
            ackData[1] = 0;
            // The count is sent as 15 bits, high byte first; it must stay below 32768 to fit.
            ackData[2] = (byte)((mSocket.mServerWindowUsed >> 8) & 0x7F);
            ackData[3] = (byte)(mSocket.mServerWindowUsed & 0xFF);
            mSocket.mOutStream.write(ackData);
            mSocket.mServerWindowUsed = 0;
        }
    }
    
    protected void sendPing(int pingId) throws IOException {
        synchronized (mLock) {
            byte[] pingData = new byte[2];
            pingData[0] = (byte) 0x80;
            pingData[1] = (byte) pingId;
            mSocket.mOutStream.write(pingData);
        }
    }
    
    // this is the "real" write -- only gets called after flow-control windows are checked
    void writeReal(byte[] b, int ofs, int len) throws IOException {
        synchronized (mLock) {
            if (mClosed) throw new IOException("Socket closed");
            // Frames up to 127 bytes use a one-byte header with the high bit set; longer frames
            // use a 4-byte header that also carries a pending ack.
            if (len > 127) {
                byte[] streamInfo = new byte[4];
                streamInfo[0] = (byte) ((len >> 8) & 0x007F);
                streamInfo[1] = (byte) (len & 0x00FF);
                // this is an MSB type server, so always use MSB encoded integers in the ACK field
                streamInfo[2] = (byte) ((mSocket.mServerWindowUsed >> 8) & 0x7F);
                streamInfo[3] = (byte) (mSocket.mServerWindowUsed & 0xFF);
                mSocket.mOutStream.write(streamInfo);
                mSocket.mServerWindowUsed = 0;
            } 
            else {
                mSocket.mOutStream.write((byte)(len | 0x80));
            }
            mSocket.mOutStream.write(b, ofs, len);
            mSocket.mClientWindowUsed += len;
            mSocket.mBytesSent += len;
            
            // now store this data in our retransmit buffer
            System.arraycopy(b, ofs, mSocket.mRetransmit, mSocket.mRetransmitOffset, len);
            mSocket.mRetransmitOffset += len;
        }
    }
    
    /**
     * Synchronizes on this stream, not on mLock, so it does not wait for writers holding the lock.
     */
    public synchronized void close() throws IOException {
        mClosed = true;
    }
        
    private boolean mClosed = false;
    private ProxySocketImpl mSocket;
    private Object mLock;    
}
