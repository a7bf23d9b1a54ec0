package danger.io;

import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * ProgressiveInputStream is a subclass of InputStream that allows you to
 * asynchronously add bytes to the stream and simultaneously read from it.
 */
public class ProgressiveInputStream extends InputStream {

  // -----------------------------------------------------------------------
  // Members
  // -----------------------------------------------------------------------
  
  final static boolean _DEBUG = true;

  /**
   * ProgressiveInputStream default size.
   */
  final static int DEFAULT_SIZE  = 1024;

  // Bits for mFlags
  final static int NON_BLOCKING = 0x0001;
  /**
   * When set, reads and skips that find no unread data throw DataTruncatedException instead of
   * waiting. compact() only shrinks the buffer while this flag is set.
   */
  final static int TRUNCATED    = 0x0002;

  /**
   * Capacity is fixed. Writes never grow this array; only compact() replaces it, with a smaller
   * one.
   */
  byte[] mBytes;
  /**
   * Bytes in [mReadOffset, mWriteOffset) are unread. Everything below mWriteOffset has been
   * written.
   */
  int mWriteOffset;
  int mReadOffset;
  int mFlags;
  int mMarker; // Read marker (used for mark()/reset())
  int mMarkerReadLimit; // The readLimit for mark()
  /**
   * mLock covers the writer side and is the monitor that readers wait on; mReadLock serializes
   * readers. A waiting reader keeps mReadLock while it waits on mLock. Other readers queue behind
   * it, but writers still get in.
   */
  Object mLock;
  Object mReadLock;

  // 
  // Data type and version.  These can be set and read as the data comes in
  // so the recipient can figure out what its dealing with.
  //
  int mDataType;
  /**
   * The stream stores the data type and version but never interprets them.
   */
  int mVersion;

  // -----------------------------------------------------------------------
  // Construction
  // -----------------------------------------------------------------------
  
  public ProgressiveInputStream()
  { 
    this(DEFAULT_SIZE);
  }

  public ProgressiveInputStream(int size)
  { 
    // This size is the most data the stream can ever hold.
    this(new byte[size]);
  }

  /**
   * The array is used as is, not copied. The write offset starts at 0, so preloaded bytes become
   * readable only after setWriteOffset() moves it forward.
   */
  public ProgressiveInputStream(byte[] preload)
  { 
    mBytes = preload;
    mLock  = new Object();
    mReadLock = new Object();
    // -1 means no mark is set, and reset() throws while it holds.
    mMarker = -1;
  }


  // -----------------------------------------------------------------------
  // Debugging
  // -----------------------------------------------------------------------

 private static void _debug(String method) 
  {
    DEBUG.p("PIStream: " + method);
  }

  // -----------------------------------------------------------------------
  // API 
  // -----------------------------------------------------------------------
  
  /**
   * Get the size of the buffer of bytes underlying the stream.
   * 
   * @return The size of the buffer of bytes underlying the stream.
   */
  public int getSize()
  { 
    return mBytes.length;
  }

  /**
   * Return the buffer of bytes underlying the stream.
   * 
   * @return The buffer of bytes underlying the stream.
   */
  public byte[] getBytes()
  { 
    return mBytes;
  }

  /**
   * Return the data type contained in the stream.  The stream does
   * not know what data type is contained in it, so we make use of a
   * bit of state in case it does.
   *
   * @return The data type contained in the stream.
   */

  public int getDataType()
  { 
    return mDataType;
  }

  /**
   * Set the data type currently in the stream.  The stream does not
   * know what data type is contained in the stream, so we make use of
   * a bit of state in case it does.
   *
   * @param type The data type contained within the stream.
   */

  public void setDataType(int type)
  { 
    mDataType = type;
  }

  /**
   * Return the version of the data contained in the stream. The stream does
   * not know what version of the data is contained in the stream, so we make use of
   * a bit of state in case it does.
   *
   * @return The version of the data in the stream.
   */

  public int getDataVersion() 
  {
    return mVersion;
  }

  /**
   * Set the version of the data within the stream. The stream does not
   * know what version of data is contained in the stream, so we make use of
   * a bit of state in case it does.
   * @param version The version of the data in the stream.
   */

  public void setDataVersion(int version) 
  {
    mVersion = version;
  }

  /**
   * Return how much of the underlying buffer has been read from.
   * 
   * @return How much of the underlying buffer has been read from.
   */
  public int getPercentRead()
  { 
    // This is a share of the full capacity, not of the written data, and integer division
    // truncates it. For example, 256 bytes read from a 1024-byte buffer gives 25.
    return (mReadOffset*100/mBytes.length);
  }

  /**
   * Get whether the ProgressiveInputStream is initialized in blocking
   * or non-blocking mode.
   * 
   * @return True if blocking mode
   */
  public boolean getIsBlocking()
  { 
    // mFlags starts at 0, so new streams are blocking.
    return ((mFlags & NON_BLOCKING) == 0);
  }

  /**
   * Set whether the ProgressiveInputStream is in blocking or
   * non-blocking mode.  If true, read() will block until data is
   * written, otherwise DataNotAvailableException will be thrown if
   * the reader runs out of data.
   * 
   * @param value True if the stream is to be set to blocking mode
   */
  public void setIsBlocking(boolean value)
  { 
    if (value == false) 
      mFlags |= NON_BLOCKING;
    else
      mFlags &= ~NON_BLOCKING;
  }

  /**
   * Get whether the stream contains all of the data you would expect it to. 
   * You may, for example, provide a correctly sized stream but choose not to write 
   * all of the data, or an error may terminate writing of the data.
   * 
   * @return True if the stream is truncated
   */
  public boolean getIsTruncated()
  { 
    return ((mFlags & TRUNCATED) != 0);
  }

  /**
   * Set whether the stream contains all of the data you would expect it to. 
   * You may, for example, provide a correctly sized stream but choose not to write 
   * all of the data, or an error may terminate writing of the data.
   * 
   * @param value True if the stream is truncated
   */
  public void setIsTruncated(boolean value)
  { 
    if (value == true)
      mFlags |= TRUNCATED;
    else
      mFlags &= ~TRUNCATED;
  }

  /**
   * Get the write offset
   * 
   * @return the write offset
   */
  public final int getWriteOffset()
  { 
    synchronized(mLock) {
      return mWriteOffset;
    }
  }

  /**
   * Set the write offset
   * 
   * @param value the write offset
   */
  public void setWriteOffset(int value)
  { 
    synchronized(mLock) {
    
      mWriteOffset = value;
      
      // notify() wakes one waiter. Because readers hold mReadLock while waiting, at most one
      // reader from this class waits on mLock at a time.
      if (getIsBlocking() == true)
        if (mWriteOffset > mReadOffset) mLock.notify();
    }
  }

  /**
   * Get the read offset
   * 
   * @return the read offset
   */
  public final int getReadOffset()
  { 
    synchronized(mReadLock) {
      return mReadOffset;
    }
  }

  /**
   * Set the read offset
   * 
   * @param value the read offset
   */
  public void setReadOffset(int value)
  { 
    synchronized(mReadLock) {
      mReadOffset = value;
    }
  }

  /**
   * Return the read lock used for the stream.
   * @return The read lock used by the stream
   */
  public final Object getReadLock() 
  {
    // A caller that holds this lock across several reads keeps other readers from interleaving
    // with them.
    return mReadLock;
  }
  
  // -----------------------------------------------------------------------
  // InputStream overrides
  // -----------------------------------------------------------------------

  /**
   * Get the number of bytes available from the stream.
   * 
   * @return the number of bytes available from the stream.
   */
  public int available() throws IOException 
  {
    synchronized(mReadLock) {
      // Taken without mLock, so a writer may move past this value at any moment. Treat the result
      // as a lower bound.
      return (mWriteOffset - mReadOffset);
    }
  }

  /**
   * Set a marker on the stream - resetting the stream will return
   * the read offset to where it was when mark() was called.
   *
   * @param readLimit the maximum number of bytes you can read from 
   *        this position before invalidating the mark.
   */
  public void mark(int readLimit)
  {
    synchronized(mReadLock) {
      // reset() only checks that readLimit was positive. It does not compare it with the bytes
      // read since the mark.
      mMarker = mReadOffset;
      mMarkerReadLimit = readLimit;
    }
  }

  /**
   * Returns true, since mark/reset is supported.
   *
   * @return true
   */
  public boolean markSupported()
  {
    return true;
  }

  /**
   * Resets the stream to the mark set by the last mark() call.  If
   * there was no mark, or the read limit of the mark is not positive,
   * then it throws an IOException.
   */

  public void reset() throws IOException
  {
    synchronized(mReadLock) {
      // A mark is single use. It is cleared after a successful reset and also when the limit check
      // fails.
      if (mMarker == -1) {
        throw new IOException();
      }
      else if (mMarkerReadLimit <= 0) {
        mMarker = -1;
        throw new IOException();
      }
      else
        setReadOffset(mMarker);
      mMarker = -1;
    }
  }

  /**
   * Reset the stream to offset 0.
   */
  public void resetStream()
  {
    // Only the read offset is reset; the written data stays.
    setReadOffset(0);
  }

  
  // -----------------------------------------------------------------------
  // Reader write
  // -----------------------------------------------------------------------


  /**
   * Write a single byte to the stream.
   * 
   * @param b the byte value to be written 
   * @throws IOException
   */
  public final void write(byte b) throws IOException 
  {
    synchronized(mLock) {
      // Capacity is fixed, so callers must not write past getSize(); the array store throws
      // ArrayIndexOutOfBoundsException there.
      mBytes[mWriteOffset++] = b;
      
      if (getIsBlocking() == true)
        if (mWriteOffset > mReadOffset) mLock.notify();
    }
  }

  /**
   * Write a short to the stream, most-significant byte first, which
   * is the network byte order.
   *
   * @param value the short to be written
   * @throws IOException
   */
  public void writeShort(short value) throws IOException
  {
    // For example, 0x1234 is written as 0x12 then 0x34.
    write((byte)(value >> 8));
    write((byte) value);
  }

  /**
   * Write an int to the stream, most significant byte, second
   * byte, third byte and least significant byte, which is the
   * network byte order.
   *
   * @param value the int to be written
   * @throws IOException
   */
  public void writeInt(int value) throws IOException
  {
    write((byte)(value >> 24));
    write((byte)(value >> 16));
    write((byte)(value >> 8));
    write((byte) value);
  }

  /**
   * Write a variable-length size value to the stream.  The value is
   * split into 7-bit groups which are written most significant group
   * first, with the 8th bit set on all but the last byte. To read a
   * value, read bytes until the 8th bit isn't set.
   *
   * @param size The size of the string to be written. 
   * @throws IOException
   */

  public void writeSize(int size) throws IOException
 {
  // Four 7-bit groups cover 28 bits, so size must be below 268435456 to fit this array.
  byte[] sizeBuffer = new byte[4];
  
  // Groups are stored least significant first and written back in reverse, so the most significant
  // group goes out first. For example, 300 becomes 0x82 0x2C, which readVarLength() decodes as
  // 2<<7 | 44.
  int i = 0;
  
  // do/while makes a size of 0 still write one byte, 0x00.
  do
  {
    sizeBuffer[i] = (byte) (size & 0x7F);
    // Group 0 is the last byte written, so it alone has no continuation bit.
    if (i > 0) sizeBuffer[i] |= 0x80;
    i++;
    size >>= 7;
    
   }while (size > 0) ;
  
  while (i-- > 0) write(sizeBuffer[i]);
 }

  /**
   * Write a string to the stream as a size-prefixed buffer of bytes. 
   * 
   * @param string the bytes of which to write 
   * @param offset the offset
   * @param length the length in bytes
   */
  public void writeString(byte[] string, int offset, int length) throws IOException 
  {
    // The prefix counts bytes, not characters.
    writeSize(length);
     
    for (int i = offset; i < offset + length; i++)
      write(string[i]);
  }
  
  /**
   * Write a string to the stream as a size-prefixed buffer of bytes. 
   * 
   * @param string the string to write
   */
  public void writeString(String string) throws IOException 
  {
    // null is written like "": a zero size with no bytes, which readString() returns as "".
    if (string == null) string = "";
    
    // This uses the platform default charset. readString() decodes with the same default, so both
    // ends must share it.
    byte[] bytes = string.getBytes();
    
    writeString(bytes, 0, bytes.length);
  }

  /**
   * Write an array of bytes to the stream.
   * 
   * @param b the array of bytes to be written 
   * @throws  IOException if this stream is not writable.
   */
  public final void write(byte[] b) throws IOException
  { 
    write (b, 0, b.length);
  }

  /**
   * Write an array of bytes to the stream.
   * 
   * @param b the array of bytes to be written 
   * @param offset
   * @param length
   * @throws  IOException if this stream is not writable.
   */
  public final void write(byte[] b, int offset, int length) throws IOException 
  {
    synchronized(mLock) {
      
      // If the bytes do not fit, System.arraycopy throws before copying, and mWriteOffset stays
      // unchanged.
      System.arraycopy(b, offset, mBytes, mWriteOffset, length);
      
      mWriteOffset += length;
      
      if (getIsBlocking() == true)
        if (mWriteOffset > mReadOffset) mLock.notify();
    }
  }

  // -----------------------------------------------------------------------
  // Reader read 
  // -----------------------------------------------------------------------


  /**
   * Read a byte from the stream.
   * 
   * @return  the next stream byte.
   * @throws IOException
   */
  public int read() throws IOException 
  {
    synchronized (mReadLock) {

      // This snapshot is taken without mLock; the wait loop below checks the offsets again under
      // mLock.
      int writeOffset = mWriteOffset;

      // The checks run in this order: truncated, then buffer full (no more data can ever arrive),
      // then non-blocking. Only after all three does the call wait.
      if (mReadOffset >= writeOffset) {

        if (getIsTruncated() == true)
          throw new DataTruncatedException();
        // A full buffer that has been read to the end marks the end of data. It is reported as an
        // IOException, never as -1.
        if (writeOffset >= mBytes.length)
          throw new IOException();
        else if (getIsBlocking() == false)
          throw new DataNotAvailableException();

        try {
          synchronized (mLock) {
            // The loop repeats the check after every wakeup, so a spurious wakeup never returns
            // unwritten data.
            while (mReadOffset >= mWriteOffset)
              mLock.wait();
          }
        } catch (InterruptedException ex) {
          // Interrupted while waiting for data; keep the
          // interrupt status and let the calling code handle it.
          Thread.currentThread().interrupt();
          throw new InterruptedIOException();
        }
      }

      // Masking gives 0..255, so a 0xFF byte is not returned as -1.
      return (mBytes[mReadOffset++] & 0xFF);

    }
  }

  /**
   * Read a byte from the stream.
   * @return  the next stream byte.
   * @throws IOException
   */

  public final byte readByte() throws IOException 
  {
    return (byte) read();
  }

  /**
   * Read a 16-bit value from the stream.  The value is assumed to
   * be stored in network order (left to right, most significant
   * byte first)
   *
   * @return The short value read from the stream
   * @throws IOException
   */

  public final short readShort() throws IOException 
  {
    // Java evaluates operands left to right, so the first byte read is the high byte. For example,
    // 0xFF 0xFE gives 0xFFFE, cast to -2.
    return (short)((read() << 8) + read());
  }

  /**
   * Read an unsigned 16-bit value from the stream.  The value is
   * assumed to be stored in network order (left to right, most
   * significant byte first)
   *
   * @return The unsigned short value read from the stream
   * @throws IOException
   */

  public final int readUnsignedShort() throws IOException 
  {
    // Without the cast the result stays in 0..65535. For example, 0xFF 0xFE gives 65534.
    return ((read() << 8) + read());
  }

  /**
   * Read a 32-bit value from the stream.  The value is assumed to be
   * stored in network order (left to right, most significant byte
   * first).
   *
   * @return The int value read from the stream
   * @throws IOException 
   */

  public final int readInt() throws IOException
  {
    // + binds tighter than <<, so this builds b0<<24 + b1<<16 + b2<<8 + b3 from four reads in
    // order.
    return (((read() << 8) + read() << 8) + read() << 8) + read();
  }

  /**
   * Read a variable-length size value from the stream.  See
   * writeSize() for details.
   *
   * @return The variable-length value read as an int
   */

  public final int readVarLength() throws IOException
  {
    // No group count is enforced. Past five groups, the earliest bits are shifted out of the int.
    int size = 0;
   
    int bits;
    
    do
    {
      bits = read();
      size <<= 7;
      size  |= (bits & 0x7F);
    }while ((bits & 0x80) != 0);
    
    return size;
  }

  /**
   * Read a string from the stream.  Strings are encoded as a size
   * followed by size bytes of the string.
   *
   * @return The String value read from the stream
   * @throws IOException 
   */

  public final String readString() throws IOException
  {
    int size = readVarLength();
    
    if (size == 0) return "";

    byte[] buffer = new byte[size];
    
    int offset = 0;
    int bytesRead;
    
    // read(byte[], int, int) may return fewer bytes than asked, so it is called until the buffer
    // is full.
    while (offset < size)
    {
      bytesRead = read(buffer, offset, size - offset);
      if(bytesRead < 0) throw new IOException("End of Stream");
      offset += bytesRead;
    }
    
    // Decodes with the platform default charset, matching writeString(String).
    return new String(buffer);
  }

  /**
   * Read a byte array from the stream.  Byte arrays are encoded as a size
   * followed by size bytes of data.
   *
   * @return A byte[] read from the stream.
   * @throws IOException 
   */

  public byte[] readBinary() throws IOException
  {
    int size = readVarLength();
    
    if (size == 0) return new byte[0];

    byte[] buffer = new byte[size];
    
    int offset = 0;
    int bytesRead;

    while (offset < size)
    {
      bytesRead = read(buffer, offset, size - offset);
      if(bytesRead < 0) throw new IOException("End of Stream");
      offset += bytesRead;
    }
    
    return buffer;
  }
  
  
  /**
   * Read a maximum of buf.length bytes from this stream into an array of bytes.
   * In blocking mode this method blocks until some input is available.
   * 
   * @return the total number of bytes read into the array.
   * @throws IOException
   */
  public final int read(byte[] buf) throws IOException
  {
    return read(buf, 0, buf.length);
  }

  /**
   * Reads up to len bytes of data from this stream into an array of bytes.
   * In blocking mode this method blocks until some input is available. 
   * 
   * @param buf the buffer into which the data is read. 
   * @param off the start offset of the data.
   * @param len the maximum number of bytes to read.
   * 
   * @return the total number of bytes read into the buffer.
   * @throws IOException
   */
  public final int read(byte[] buf, int off, int len) throws IOException
  {
    synchronized(mReadLock) {
      // When unread data already exists, the call returns at most that much and does not wait.
      int writeOffset = mWriteOffset;
      int readable = (writeOffset - mReadOffset);

      if (readable == 0) {

        if (getIsTruncated() == true)
          throw new DataTruncatedException();
        else if (writeOffset >= mBytes.length)
          throw new IOException();
        if (getIsBlocking() == false)
          throw new DataNotAvailableException();

        try {
          synchronized (mLock) {
            while (mReadOffset >= mWriteOffset)
              mLock.wait();
          }
        } catch (Exception ex) {
          // Shouldn't happen.  If the read lock has
          // been slipped, let the calling code detect 
          // it.
        }

        // Only copy what was written while waiting
        readable = (mWriteOffset - mReadOffset);
        if (readable < len)
          len = readable;

      } else
        if (readable < len)
          len = readable;

      System.arraycopy(mBytes, mReadOffset, buf, off, len);

      mReadOffset += len;

      return len;
    }
  }

  /**
   * Skip over up to the specified number of bytes that are available.
   *
   * @return the number of bytes skipped.
   */
  public long skip(long n) throws IOException
  {
    // skip() never waits. It returns 0 when nothing has been written yet.
    synchronized(mReadLock) 
    {
      int writeOffset = mWriteOffset;
      int readable = (writeOffset - mReadOffset);
      
      if (readable == 0) 
      {
        if (getIsTruncated() == true)
          throw new DataTruncatedException();
        else if (writeOffset >= mBytes.length)
          throw new IOException();
        else
          n = 0; // No data available yet
      } 
      else if (readable < n)
        n = readable;
      
      // n is at most the readable count here, so it fits in an int.
      mReadOffset += n;

      return n;
    }
  }

  /**
   * Skips over len bytes. if the len bytes are not available,
   * this will block for len bytes to become available or throw DataNotAvailableException           
   *
   * @param len the number of bytes to skip
   *
   * @return the number of bytes skipped
   * @throws DataNotAvailableException
   * @throws DataTruncatedException
   */
  public int skipBytes(int len) throws IOException 
  {
    synchronized(mReadLock) 
    {
      // A request that reaches past capacity can never be met, so it fails at once instead of
      // waiting.
      if (mReadOffset + len > mBytes.length)
        throw new IOException();
      else if ((mWriteOffset - mReadOffset) < len)
      {
        if (getIsTruncated() == true)
          throw new DataTruncatedException();
        else if (getIsBlocking() == false)
          throw new DataNotAvailableException();
        else
          while ((mWriteOffset - mReadOffset) < len)
          {
            // Truncation is checked again after each wakeup. setIsTruncated() does not notify, so
            // this check runs only once a later write or setWriteOffset() wakes the thread.
            if (getIsTruncated() == true)
              throw new DataTruncatedException();

            try {
              synchronized (mLock) {
                // Checking again under mLock before waiting catches a write made since the outer
                // check, so no notify is missed.
                if ((mWriteOffset - mReadOffset) < len)
                  mLock.wait();
              }
            } catch (Exception ex) {
              // Shouldn't happen.  If the read lock has
              // been slipped, let the calling code detect 
              // it.
            }
          }

      }

      mReadOffset += len;
      return len;
    }
  }

  /**
   * Skip over a null-terminated string.
   *
   * @return the integer representing the size of the string.
   */

  public int skipString() throws IOException 
  { 
      // The count excludes the terminating zero; for "ab\0" it returns 2. The offset is read under
      // a short lock, so hold getReadLock() for an exact count while other readers run.
      int offset = getReadOffset();
      byte b;
      
      do
        {
          b = readByte();
        } while (b != 0);
      
      return getReadOffset() - offset - 1;
  }


  /**
   * Compacts the underlying buffer of bytes so the buffer is no
   * larger than it needs to be.  This is only done if the stream
   * has been marked as truncated (see setIsTruncated()).
   * <p>
   * Returns true if successful.
   */
  public boolean compact()
  {
    // Returns false when the stream is not truncated or the buffer is already exactly full.
    if (getIsTruncated() && (mWriteOffset < mBytes.length)) {
      try {
        synchronized(mBytes) {
          synchronized(mReadLock) {
            // For example, a 1024-byte buffer with 300 bytes written is replaced by a 300-byte
            // array.
            byte[] bytes = new byte[mWriteOffset];
            System.arraycopy(mBytes, 0, bytes, 0, mWriteOffset);
            mBytes = bytes;
          }
        }
      } catch (Exception ex) {
        if (_DEBUG) _debug("compact failed, caught " + ex);
        return false;
      }
      return true;
    } else {
      // no need to compact 
      return false;
    }
  }
  
    
}
