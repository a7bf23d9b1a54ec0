package danger.io;

import java.io.ByteArrayOutputStream;

// -------------------------------------------------------------------------

/**
 * SpecialByteArrayOutputStream is a ByteArrayOutputStream subclass that 
 * allows you to write data to an arbitrary position in the stream.  It is
 * assumed that the position is within the bounds of the written data.
 */
final class SpecialByteArrayOutputStream extends ByteArrayOutputStream
{
  /**
   * Write to a given position in the byte stream if possible.
   * 
   * @param pos The position into which to write.
   * @param b the byte wanted to write at position pos.
   * @exception ArrayIndexOutOfBoundsException if the position is beyond the bounds.
   */
  public synchronized void writeAt(int pos, int b)
    throws ArrayIndexOutOfBoundsException
  {
    // Only positions already written, below count, can change, so writeAt() never extends the
    // stream. A negative pos fails on the array access.
    if (pos >= count) throw new ArrayIndexOutOfBoundsException();
    
    // Only the low 8 bits of b are kept.
    buf[pos] = (byte) b;
  }
  
}
