/*
 * Writes bytes into a connected TEST_PipedInputStream, which keeps them in its own buffer. The
 * link is set only when the sink's connect calls becomeConnectedTo. Until then, every public
 * write, flush and close throws "Not connected".
 */
package danger.internal;

import java.io.IOException;
import java.io.OutputStream;

public
class TEST_PipedOutputStream extends OutputStream
{
	// -----------------------  fields  -----------------------

    private TEST_PipedInputStream sink;

	// -----------------------  public methods  -----------------------

    public void		connect( TEST_PipedInputStream snk ) throws java.io.IOException {
    	// The sink refuses a second connection, then calls becomeConnectedTo back, so the sink
    	// field is set only through that path.
    	snk.connect( this );
    }
    
    public void		write( int b ) throws java.io.IOException {
		if( sink == null ) {
	    	throw new java.io.IOException( "Not connected" );
		}
		// Blocks while the sink's circular buffer is full, and throws "Pipe closed" once the
		// reader has closed.
		sink.receive( b );
    }

    public void		write( byte[] b, int off, int len ) throws java.io.IOException {
        if (b == null) {
            throw new NullPointerException("b == null");
        } else if ((off < 0) || (len < 0)
                   || (off + len > b.length)) {
            // The range is checked before the connection, so a bad off or len throws even when
            // nothing is connected.
            throw new IndexOutOfBoundsException();
        }
        
		if (sink == null) {
	    	throw new java.io.IOException("Not connected");
		}
		sink.receive( b, off, len );
    }

    public void		flush()	 throws java.io.IOException {
		if( sink == null ) {
	    	throw new java.io.IOException( "Not connected" );
		}
		sink.writerFlush();
    }

    public void		close() throws java.io.IOException {
		if( sink == null ) {
	    	throw new java.io.IOException( "Not connected" );
		}
		// Only marks the writer side closed: bytes already buffered stay readable, and reads
		// return -1 once they are drained.
		sink.writerClose();
    }
    
    // this is called by TEST_PipedInputStream.connect
    synchronized void		becomeConnectedTo( TEST_PipedInputStream snk ) {
		if( snk == null ) {
	    	throw new NullPointerException( "snk == null" );
		}
		sink = snk;
    }

	// -----------------------  constructors  -----------------------
    
    public TEST_PipedOutputStream() {
    	sink = null;
    }
    public TEST_PipedOutputStream( TEST_PipedInputStream in ) throws java.io.IOException {
    	// The sink field starts null by default, and connect fills it in.
    	connect( in );
    }
    
} // end class TEST_PipedOutputStream
