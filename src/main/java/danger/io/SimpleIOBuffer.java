package danger.io;

import java.io.IOException;

// -------------------------------------------------------------------------

/**
 * SimpleIOBuffer - A simple non-blocking input/output buffer
 * This class provides a basic byte-based input/output buffer that 
 * uses an underlying byte array for storage.
 */
public class SimpleIOBuffer 
{        
    
  // -----------------------------------------------------------------------
  // Members
  // -----------------------------------------------------------------------
  
  /** The default buffer size for the SimpleIOBuffer class. */
  static final int DEFAULT_BUFFER_SIZE = 1000;

  /** The read offset of the stream */
  public int        mReadOffset;
  
  /** The write offset of the stream */
  public int        mWriteOffset;
  
  /** the underlying byte array */
  public byte[]     mBuffer;
  
  /** The size of the underlying buffer */
  int               mBufferSize;
  
  // -----------------------------------------------------------------------
  // Construction
  // -----------------------------------------------------------------------

  /**
   * Create a new SimpleIOBuffer with the the default buffer size.
   */
  public SimpleIOBuffer()
  {
    this(DEFAULT_BUFFER_SIZE);
  }

  /**
   * Create a new SimpleIOBuffer with the provided buffer size
   */
  public SimpleIOBuffer(int size)
  {
    // The buffer size is fixed, and writes never grow the array.
    mBufferSize = size;
    
    // initialize buffer
    mBuffer = new byte[size];
  }

  // -----------------------------------------------------------------------
  // API 
  // -----------------------------------------------------------------------
  
  /**
   * Returns the unsigned integer value of the next byte in the buffer.
   */
  public final int read() 
  {
    synchronized(this) {
      // No check against mWriteOffset. Callers must confirm dataSize() > 0 first, or they get old
      // bytes or ArrayIndexOutOfBoundsException.
      return (mBuffer[mReadOffset++] & 0xFF);
    }
  }

  /**
   * Read a byte from the stream.
   * 
   * @return  the next stream byte.
   */
  public final byte readByte() 
  {
    return (byte) read();
  }

  /**
   * Read a short from the stream.
   *
   * @return  the short value read from the stream.
   */
  final public short readShort()
  {
    // Left-to-right evaluation makes the first byte read the high byte.
    return (short)((read() << 8) + read());
  }
  
  /**
   * Read an integer from the stream stream.
   *
   * @return  the int value read from the stream.
   */
  public final int readInt() 
  {
    return (((read() << 8) + read() << 8) + read() << 8) + read();
  } 


  /**
   * Read bytes from the stream synchronously into a buffer.  If there
   * are not enough bytes in the buffer, this method reads only the
   * bytes up to the end of the written data and returns the number of 
   * bytes that were actually read.
   */
  public final int readFully(byte buffer[], int length) 
  {
    synchronized(this) {
      int totalRead = 0;

      // Stops at the write offset, so a count below length means the written data ran out. Bytes
      // fill buffer from index 0.
      for (int i=0; ((i < length) && (mReadOffset < mWriteOffset)); i++) {

        // read() takes the same monitor again, which is allowed because Java monitors are
        // reentrant.
        buffer[i] = (byte) read();
        totalRead++;
      }

      return totalRead;
    }
  }

  // -----------------------------------------------------------------------
  // OutputStream
  // -----------------------------------------------------------------------

  /**
   * Write a single byte to the stream.
   */
  public final void write(byte byte1) throws IOException 
  {
    synchronized(this) {
      mBuffer[mWriteOffset++] = byte1;
    }
  }

  /**
   * Write a byte array to the stream.
   */
  public final void write(byte bytes[]) throws IOException
  {
    synchronized(this) {
      // If the bytes do not fit, System.arraycopy throws before copying, and mWriteOffset stays
      // unchanged.
      System.arraycopy(bytes, 0, mBuffer, mWriteOffset, bytes.length); 
      mWriteOffset += bytes.length;
    }
  }

  
  // -----------------------------------------------------------------------
  // Buffer state
  // -----------------------------------------------------------------------

  /**
   * Resets the buffer.
   */
  public synchronized void reset()
  {
    // The synchronized method and this block use the same monitor; reentry is allowed.
    synchronized(this) { 
      mWriteOffset = 0;
      mReadOffset = 0;
    }
  }

  /**
   * Returns the size of the data in the stream
   */
  public synchronized int dataSize()
  {
    synchronized(this) { 
      return (mWriteOffset - mReadOffset);
    }
  }

  /**
   * Returns the size of the underlying buffer.
   */
  public synchronized int size()
  {
    return mBufferSize;
  }

  
  // -----------------------------------------------------------------------
  // Buffer Management
  // -----------------------------------------------------------------------


  public byte[] getData()
  {
    // Returns the live array, so writes through it bypass the offsets.
    return mBuffer;
  }

  public int getReadOffset()
  {
    synchronized(this) {
      return mReadOffset;
    }
  }

  public int getWriteOffset()
  {
    synchronized(this) {
      return mWriteOffset;
    }
  }

  /**
   * No range check is made. The offset must stay within [getReadOffset(), size()].
   */
  public void setWriteOffset(int offset)
  {
    synchronized(this) {
      mWriteOffset = offset;
    }
  }

  public void compactBuffer()
  {
    synchronized(this) {
      // Everything has been consumed, so both offsets rewind and nothing is copied.
      if (mWriteOffset == mReadOffset) {
        reset();
      } else if (mReadOffset < 100) {
        // don't bother compacting unless there is
        // at least 100 bytes wasted
        return;
      } else {
        // System.arraycopy handles the overlapping ranges correctly. For example, with the read
        // offset at 150 and the write offset at 400, 250 bytes move to 0, and the offsets become 0
        // and 250.
        System.arraycopy(mBuffer, mReadOffset, mBuffer, 0, mWriteOffset - mReadOffset);
        mWriteOffset -= mReadOffset;
        mReadOffset = 0;
      }
    }
  }

}
