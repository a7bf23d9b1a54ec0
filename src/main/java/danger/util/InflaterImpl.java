/*
 * Declares the operations of a zlib-style inflater, with the same methods as
 * java.util.zip.Inflater, so that decompression code can depend on this abstract type rather than
 * on one implementation.
 */
package danger.util;

import java.util.zip.DataFormatException;

/**
* Inflater class abstraction.
*/
public abstract class InflaterImpl {
        public abstract void setInput(byte [] i, int off, int len);
        public abstract void setInput(byte [] i);
        public abstract int getRemaining();
        public abstract boolean needsInput();
        public abstract boolean finished();
        /**
         * Returns the count of bytes written into r, and reports malformed compressed input
         * through DataFormatException.
         */
        public abstract int  inflate(byte [] r, int off, int len) throws DataFormatException;
        public abstract int  inflate(byte [] r) throws DataFormatException;
        public abstract int getTotalIn();
        public abstract int getTotalOut();
        public abstract void reset();
        public abstract void end();
}
