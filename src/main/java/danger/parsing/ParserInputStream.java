/*
 * A byte-array stream for parsers that treats reading past the end as an error and exposes the
 * buffer and read position, so callers can peek, rewind, skip and slice.
 */
package danger.parsing;

import java.io.ByteArrayInputStream;

public final class ParserInputStream extends ByteArrayInputStream {
   public ParserInputStream(byte[] buf) {
      super(buf);
   }

   @Override
   public int read() {
      // A truncated PDU throws IndexOutOfBoundsException here instead of returning -1 as if it
      // were a byte.
      int rc = super.read();
      if (rc == -1) {
         throw new IndexOutOfBoundsException();
      }
      return rc;
   }

   /**
    * Returns the internal array itself; writing to it changes what later reads return.
    */
   public byte[] getBytes() {
      return buf;
   }

   public int getCurrentPosition() {
      return pos;
   }

   /**
    * Neither this nor advancePosition checks bounds; a later read past the end throws.
    */
   public void setCurrentPosition(int pos) {
      this.pos = pos;
   }

   public void advancePosition(int howMuch) {
      pos += howMuch;
   }

   public int getLength() {
      return buf.length;
   }

   /**
    * Copies from offset to the end of the buffer, regardless of the current read position.
    */
   public byte[] copy(int offset) {
      return copy(offset, buf.length - offset);
   }

   public byte[] copy(int offset, int howMuch) {
      if (offset < 0 || offset + howMuch > buf.length)
         throw new IndexOutOfBoundsException();
      byte[] newBuf = new byte[howMuch];
      System.arraycopy(buf, offset, newBuf, 0, howMuch);
      return newBuf;
   }
}
