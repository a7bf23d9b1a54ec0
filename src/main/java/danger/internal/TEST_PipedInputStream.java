package danger.internal;

import danger.system.SystemTimer;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Single-producer/single-consumer byte pipe over a circular buffer; all state changes happen while
 * synchronized on the buffer, which is also the wait/notify monitor for both sides.
 */
public
class TEST_PipedInputStream extends InputStream
{
	// -----------------------  fields  -----------------------
    
	protected static final int PIPE_SIZE = 1024;    // Amount of buffer space (in bytes)
    
    /**
     *  The circular buffer for sending data.
     */
    protected byte[] buffer;
    /**
     *  The index at which the next byte is stored in the buffer.
     * The value -1 denotes an empty buffer.
     */
    protected int in;
    /**
     *  The first used byte of the buffer. Should always be less than buffer.length
     */
    protected int out;
    /**
     *  Has the sink stream been closed? If so, reads fail.
     */
    private boolean readClosed;
    /**
     *  The source stream has been closed. If so, no more data can be
     * received and reads return -1 once the buffer is empty.
     */
    private boolean writeClosed;
    /**
     * Number of read threads that are waiting. When this is > 0,
     * notifyAll() calls have to be sent after anything could change
     * state in the input stream.
     * Can only be changed while synchronized on the buffer.
     */
    private int readersWaiting;
    /**
     * Number of write threads that are waiting.
     * Can only be changed while synchronized on the buffer.
     */
    private int writersWaiting;
    /**
     *  Has a reader and writer thread established connection?
     */
    private boolean connected;
    /**
     * The timeout time.
     * If set to 0, it never expires.
     */
    private long timeout_msec;

	// -----------------------  public methods  -----------------------

    /**
     * Connects to an output stream.
     * If desired, you can also call this function on the output stream
     * and give the input stream as an argument.
     * @param src the source stream providing the data
     * @exception IOException will be thrown if this stream is already
     * connected.
     */
    public void		connect( TEST_PipedOutputStream src ) throws java.io.IOException {
    	// A second connect is refused so one input stream never receives from two writers.
    	if( connected ) {
    		throw new java.io.IOException( "Already connected" );
    	}
    	// The writer side learns its sink first; connected is set only if that call returns
    	// normally, so a null-check failure there leaves this stream unconnected.
    	src.becomeConnectedTo( this );
    	connected = true;
    }

    /** 
     * Receives a byte of data. If the stream is closed by the source
     * output stream, this throws an IOException. Will block when the
     * buffer is full.
     * @param b the received byte
     * @exception java.io.IOException the stream is not connected or closed.
     */
    protected void	receive( int b ) throws java.io.IOException {
    	synchronized( buffer ) {
            // sanity check
            if( !connected ) {
                throw new java.io.IOException( "Not connected" );
            }
    		while(true) {
    			if( writeClosed ) {
                    throw new java.io.IOException( "Pipe closed" );
                }
                // With in == out and in not -1 the buffer holds buffer.length bytes and is full;
                // the writer waits until a reader frees space.
                if( in == out ) {
                    writersWaiting += 1;
                    try {
                        // Woken by a read that notifies writers or by close(); the loop rechecks
                        // writeClosed and fullness after every wake.
                        buffer.wait();
                    } catch ( InterruptedException ex ) {
                        throw new InterruptedIOException();
                    } finally {
                        writersWaiting -= 1;
                    }
                } else {
                    break;  // write byte after all blocking and error checking stuff has been cleared up
                }
    		}
            
    		// An empty buffer (in == -1) restarts both indexes at 0, so the first byte after
    		// draining always lands at index 0.
    		if (in < 0) {
    			// data to read has been consumed, so start filling the
    			// buffer with new data
    			in	= 0;
    			out	= 0;
    		}
    		// Only the low 8 bits of b are stored.
    		buffer[in]	= (byte) b;
    		// Wraps the write index, e.g. with 1024 slots in goes from 1023 to 0.
    		in	= (in + 1) % buffer.length;
    		// Readers are woken only when one is actually waiting.
    		if( readersWaiting != 0 ) {
    			buffer.notifyAll();
    		}
    	}
    }

	/**
	 * Sets read timeout in milliseconds.
	 * Set it to 0 to disable timeouts.
	 */
	public void		setTimeout( long msec )	{
		synchronized( buffer ) {
			timeout_msec = msec;
		}
	}

	/**
	 * Reads a byte from the stream. If the stream is closed by the source
	 * output stream, this will return -1. Otherwise, this will block
	 * until at least 1 byte can be returned.
	 */
	public int read() throws IOException {
		synchronized( buffer ) {

			// A fresh timer per call, so the timeout bounds this one read, not the stream's
			// lifetime.
			SystemTimer timeout_timer = null;
			if( timeout_msec > 0 ) {
				timeout_timer = new SystemTimer();
				// The cast keeps only the low 32 bits of timeout_msec, so values above
				// Integer.MAX_VALUE do not give the intended timeout.
				timeout_timer.setTimeout( (int)timeout_msec );
			}

            // sanity check
            if( !connected ) {
                throw new java.io.IOException( "Not connected" );
            }
            else if ( readClosed ) {
                throw new java.io.IOException( "Pipe closed" );
            }
            
            // Loops because a wake can come from notifyAll for another reason, or from
            // wait(timeout_msec) simply expiring.
            while( in < 0 ) {
                if( writeClosed ) {
                    // End of stream is reported only once the buffer is drained; data already
                    // written is still returned after the writer closes.
                    return -1;
                }
				if( timeout_timer!=null && timeout_timer.hasExpired() ) {
					DEBUG.p( "pipe: timeout, throwing exception" );
					throw new InterruptedIOException();
				}
                readersWaiting += 1;
                try {
                    // With timeout_msec 0 this waits with no limit, matching the disabled timer.
                    buffer.wait( timeout_msec );
                } catch ( InterruptedException ex ) {
                    throw new InterruptedIOException();
                } finally {
                    readersWaiting -= 1;
                }
			}
        
            // The mask returns 0..255 so a stored 0xFF byte is not confused with the -1
            // end-of-stream value.
            int result = buffer[out] & 0xff;
            out = (out + 1) % buffer.length;
            // Reading the last byte marks the buffer empty again, restoring the in == -1 rule.
            if(out == in) {
                in = -1; // out catched up with in => buffer is empty
            }
        
            // The buffer was full when we started
            if(writersWaiting != 0) {
                buffer.notifyAll(); // let writers know we're free now
            }
            return result;
        }
	}

    /**
     * Returns at most the bytes already buffered; it blocks only while the buffer is empty and
     * never waits to fill len.
     */
    public int read(byte[] b, int off, int len)	throws IOException {
        if (b == null) {
            throw new NullPointerException("b == null");
        } else if ((off < 0) || (len < 0)
                   || (off + len > b.length)) {
            throw new IndexOutOfBoundsException();
        }

        // A zero-length request returns 0 even when unconnected or closed, since those checks come
        // later.
        if (len == 0) {
            return 0;
        }

        synchronized (buffer) {

			SystemTimer timeout_timer = null;
			if( timeout_msec > 0 ) {
				timeout_timer = new SystemTimer();
				timeout_timer.setTimeout( (int)timeout_msec );
			}

            // sanity check
            if(!connected) {
                throw new java.io.IOException("Not connected");
            } else if (readClosed) {
                throw new java.io.IOException("Pipe closed");
            }
        
            // an empty buffer is marked by in == -1
            while(in < 0) {
                if(writeClosed) {
                    return -1;  // no bytes to read
                }
				if( timeout_timer!=null && timeout_timer.hasExpired() ) {
					DEBUG.p( "pipe: timeout, throwing exception" );
					throw new InterruptedIOException();
				}
                readersWaiting += 1;
                try {
                    buffer.wait( timeout_msec );
                } catch ( InterruptedException e ) {
                    throw new InterruptedIOException();
                } finally {
                    readersWaiting -= 1;
                }
            }
        
            // in - out can be zero or negative when the data wraps; e.g. in 10, out 1000, length
            // 1024 gives -990 + 1024 = 34 bytes.
            int amt = in - out;	// amount of bytes we can get now
            if( amt<=0 ) {
                amt += buffer.length;
            }
            // Both amt and len end as the smaller of the request and the buffered count; amt is
            // what is returned.
            if( len < amt ) {
                amt	= len;
            } else if( amt < len ) {
                len	= amt;
            }

            while( len>0 ) {
                b[off++] = buffer[out];
                len -= 1;
                out = (out + 1) % buffer.length;
            }

            if( out==in ) {
                in = -1; // out catched up with in => buffer is empty
            }
        
            // The buffer was full when we started
			if( writersWaiting != 0 ) {
				buffer.notifyAll();	// let writers know we're free now
			}

            return amt;	// number of bytes returned
        }
    }

    public int available() throws java.io.IOException {
        synchronized( buffer ) {
            // in == -1 means empty; otherwise the count is computed as in read, where in == out
            // means a full 1024.
            if( in < 0 ) {
            	return 0;
            }
            int	result = (in - out);
            if( result <= 0 ) {
            	result += buffer.length;
            }
            return result;
        }
    }

    /**
     * Closing the reader also discards unread data and marks the writer side closed, so a blocked
     * writer wakes and fails with "Pipe closed".
     */
    public void	close()	throws IOException {
        synchronized( buffer ) {
			readClosed = true;
			in = -1;	// clear buffer
			writeClosed = true;  // no more is coming
			if( writersWaiting != 0 || readersWaiting != 0 ) {
				buffer.notifyAll();
			}
		}
    }
    
	// -------------------------  package methods for source thread  ---------------------------
    
    void			receive( byte[] b, int off, int len ) throws java.io.IOException {
    	// Holding the monitor for the whole array keeps it contiguous against other writers, yet
    	// the single-byte receive still waits on the buffer and releases it when full.
    	synchronized( buffer ) {
			while( len > 0 ) {
				receive( b[off++] );
				len -= 1;
			}
		}
    }

    // Writes go straight into the buffer, so there is nothing to flush
    void			writerFlush() throws java.io.IOException {
    }

    /**
     * Only marks end of stream; buffered bytes stay readable and readers then get -1.
     */
    void			writerClose() throws java.io.IOException {
    	synchronized( buffer ) {
			writeClosed = true;
			if( readersWaiting != 0 ) {
				buffer.notifyAll();
			}
		}
    }

	// ----------------------------  private methods  ----------------------------
    
	private final void	initFields() {
		timeout_msec = 0;
    }

	// ----------------------------  constructors  ----------------------------
    
    public	TEST_PipedInputStream() {
    	initFields();
    	buffer = new byte[PIPE_SIZE];
    	// The pipe starts empty.
    	in	= -1;
    	out	= 0;
		readClosed = writeClosed = false;
    	readersWaiting = writersWaiting = 0;
    	connected = false;
    }
    
    public	TEST_PipedInputStream( TEST_PipedOutputStream src ) throws java.io.IOException {
    	this();
    	connect( src );
    }
    
} // end class TEST_PipedInputStream
