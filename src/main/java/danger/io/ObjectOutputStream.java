package danger.io;

import danger.system.ServiceCapabilities;
import danger.system.Settings;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Output streams are used to transmit {@link Storable} distributed objects.
 * All data is written as single bytes and multibyte datatypes are
 * written with the most significant byte first.
 *
 * {@hide}
 */
//
// Outgoing object wire protocol
//
public class ObjectOutputStream
{

    public ObjectOutputStream(OutputStream out)
    {
        mStream = out;
        // writeInt, writeLong and writeSize all share this scratch buffer, and eight bytes is the
        // size of a long. Each call fills and writes it before returning, so calls on one stream
        // must not overlap.
        mSizeWriteBuffer = new byte[8];
    }

    /**
     * Flush the output stream.
     */
    public void flush()
        throws IOException
    {
        mStream.flush();
    }

    /**
     * Close the output stream.
     */
    public void close()
        throws IOException
    {
        mStream.flush();
        mStream.close();
    }

    //----------------------------------------------------------------------------------------
    // WriteXxxx
    //----------------------------------------------------------------------------------------

    /**
     * Write a sequence of bytes to the stream.
     * @param b the bytes to be written
     */
    public void writeBytes(byte[] b) throws IOException
    {
        mStream.write(b);
    }

    /**
     * Write a sequence of bytes from given offset to the stream.
     * @param b the bytes to be written
     * @param off the start offset
     * @param len the number of bytes to write
     */
    public void writeBytes(byte[] b, int off, int len) throws IOException
    {
        mStream.write(b, off, len);
    }

    /**
     * Write a single byte to the stream.
     * @param v data value
     */
    public void writeByte(byte v) throws IOException
    {
        // OutputStream.write(int) keeps only the low 8 bits, so a negative byte goes out as its
        // unsigned value.
        mStream.write(v);
    }

    /**
     * Write a single char to the stream.
     * @param v data value
     */
    public void writeChar(char v) throws IOException
    {
        writeByte((byte) (v >>> 8));
        writeByte((byte) v);
    }

    /**
     * Write a short (two bytes) to the stream.
     * @param v data value
     */
    public void writeShort(short v) throws IOException
    {
        writeByte((byte) (v >>> 8));
        writeByte((byte) v);
    }

    /**
     * Write an int (four bytes) to the stream.
     * @param v data value
     */
    public void writeInt(int v) throws IOException
    {
        byte[] buf = mSizeWriteBuffer;
        buf[0] = (byte) (v >>> 24);
        buf[1] = (byte) (v >>> 16);
        buf[2] = (byte) (v >>>  8);
        buf[3] = (byte) (v >>>  0);
        mStream.write(buf, 0, 4);
    }

    /**
     * Write a long (eight bytes) to the stream.
     * @param v data value
     */
    public void writeLong(long v) throws IOException
    {
        byte[] buf = mSizeWriteBuffer;
        buf[0] = (byte) (v >>> 56);
        buf[1] = (byte) (v >>> 48);
        buf[2] = (byte) (v >>> 40);
        buf[3] = (byte) (v >>> 32);
        buf[4] = (byte) (v >>> 24);
        buf[5] = (byte) (v >>> 16);
        buf[6] = (byte) (v >>>  8);
        buf[7] = (byte) (v >>>  0);
        mStream.write(buf, 0, 8);
    }

    //----------------------------------------------------------------------------------------
    // WriteSize
    //----------------------------------------------------------------------------------------

    void writeSize(int len) throws IOException
    {
        // Example: 300 first yields the group 44 with no flag, then 2 with the flag. They are
        // emitted as 0x82 0x2C, and readLengthHeader rebuilds (2 << 7) | 44 = 300.
        if (len < 0x80)
        {
            // sizes less than 128 can be written as one byte with top bit zero
            writeByte((byte)len);
        }
        else
        {
            // size is written in 7-bit chunks with
            // most significant bit to the left
            // accumulating in the internal buffer
            // then written
            byte[] buf = mSizeWriteBuffer;
            int n = 0;

            while (true)
            {
                // write lsb, set msb if not first one
                buf[n] = (byte) (len & 0x7f);
                // The first group filled is emitted last, so it alone has a clear top bit and ends
                // the header.
                if (n > 0)
                    buf[n] |= 0x80;

                n += 1;
                // The loop stops once no bits remain. Four groups cover lengths below 2^28.
                len = len >> 7;
                if (len <= 0)
                    break;
            }

            // blow out the values
            switch (n)
            {
                // The cases fall through on purpose, emitting buf from the highest filled index
                // down to 0.
                case 4: writeByte(buf[3]);
                case 3: writeByte(buf[2]);
                case 2: writeByte(buf[1]);
                case 1: writeByte(buf[0]);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    // WriteXXXX
    //----------------------------------------------------------------------------------------

    public void writeString(byte s[], int offset, int length) throws IOException
    {
        writeSize(length);
        writeBytes(s, offset, length);
    }

    public void writeString(String str) throws IOException
    {
        if (str == null)
            str = "";
        // This uses the platform default charset, which readString also decodes with.
        byte s[] = str.getBytes();
        writeString(s, 0, s.length);
    }

    public void writeBinary(byte[] bytes) throws IOException
    {
        // A null array is sent as length zero and reads back as an empty array.
        int sz = (bytes == null ? 0 : bytes.length);
        writeSize(sz);
        for (int i = 0; i < sz; i ++) writeByte(bytes[i]);
    }

    public void writeBinary(byte[] bytes, int offset, int size) throws IOException
    {
        writeSize(size);
        writeBytes(bytes, offset, size);
    }

    public Vector writeSequencedObject( Storable object, int sequenceID,
                                        boolean useLargeCount )
        throws IOException
    {
        // Only sequenced writes can be chunked, and the chunk size comes from Settings.
        return writeObject( object, true, sequenceID, useLargeCount,
                            Settings.getBigObjectChunkSize() );
    }
    public void writeObject( Storable object )
        throws IOException
    {
        // With useLargeCount false this path never chunks, so the result is always null.
        writeObject( object, false, 0, false, 0 );
    }

    Vector writeObject( Storable object,
                      boolean sequenceable, int sequenceID,
                      boolean useLargeCount, int chunkSize )
        throws IOException
    {
        //
        // Write object.
        // A member of class Storable is passed, which will write
        // itself out via writeToStream. The object will be prefixed
        // by a six-byte header (eight bytes when sequenceable) containing
        // the object's version, the data length as bytes written
        // (Flat Body Length), the optional sequence ID and the class ID.
        //

        if (object == null) {
            DEBUG.p("ObjectOutputStream.writeObject was passed a null object");
            // write out a header with a class ID of zero
            final int kHeaderSize = 6;
            // Six zero bytes decode as version 0, length 0, no sequence and class ID 0.
            for (int i=0; i < kHeaderSize; i++) {
                writeByte((byte)0);
            }
            return null;
        }

        int classID = object.getClassID();
        // A non-null object whose class ID is 0 writes nothing at all.
        if (classID != 0) {
            int count;

            // marshall the object
            SpecialByteArrayOutputStream boffStream =
                new SpecialByteArrayOutputStream();
            
            // skip forward where the header would be if it were a
            // regular object
            final int kHeaderSize = ( sequenceable ? 8 : 6 );
            
            // These placeholder bytes reserve room for the header. The body then lands at its
            // final offset, and the header is patched in place once the length is known.
            for (count = 0; count < kHeaderSize; count++) {
                boffStream.write( 0 );
            }

            // write out the object to the byte array stream
            ObjectOutputStream bufferedOutputStream =
                new ObjectOutputStream(boffStream);
            object.writeToStream(bufferedOutputStream);

            // now plop down the header
            // body size is total size minus the header size at len 0
            int bodyLength = boffStream.size() - kHeaderSize;
            // For example, a 300-byte body gives a header of version << 4, then 0, 2 and 0x58
            // (0x59 when sequenceable).
            int offset = 0;

            // write out 4 bits of version ID
            // and the top 4 bits of the 27 bit flat body length
            boffStream.writeAt(offset++,
                                       ( ( object.getClassVersion() << 4 ) |
                                         ( ( bodyLength >> 23) & 0x0f) ) );

            // next are two full bytes of the body length
            boffStream.writeAt(offset++, ((bodyLength >>> 15) & 0xFF) );
            boffStream.writeAt(offset++, ((bodyLength >>> 7) & 0xFF) );

            // shift in a bit for sequence identifier followed by 7 bits of
            // size
            boffStream.writeAt(offset++,
                                       ( ( ( bodyLength << 1) & 0x00fe) |
                                         ( sequenceable ? 1 : 0 ) ) ); 
            
            // overwrite whatever we had in the header. values are
            // msb first.  Only do this if we are sequenceable.
            if( sequenceable )
            {
                // Only the low 16 bits of sequenceID are sent.
                boffStream.writeAt(offset++, sequenceID >>> 8);
                boffStream.writeAt(offset++, sequenceID & 0xFF);
            }
            
            boffStream.writeAt(offset++, classID >>> 8);
            boffStream.writeAt(offset++, classID & 0xFF);

            // Chunking requires both the service capability and the caller's request.
            if (ServiceCapabilities.getBigObjectChunking() && useLargeCount) {
                // go through the big object chunker and interpose it between
                // the producer and us
                if (bodyLength <= chunkSize) {
                    boffStream.writeTo(mStream); // short, just write as one
                } else {
                    // chunk it up and return progress info
                    byte[] buffer = boffStream.toByteArray();
                    // In this case nothing is written to mStream. The full header and body go to
                    // ChunkedObjectHandler, and its Vector is returned.
                    return ChunkedObjectHandler.chunkupObject( object,
                                                               buffer,
                                                               sequenceID,
                                                               chunkSize );
                }
            } else {
	        boffStream.writeTo(mStream);
            }
        }

        return null;
    }

    //----------------------------------------------------------------------------------------
    // members
    //----------------------------------------------------------------------------------------
    OutputStream mStream;
    byte[] mSizeWriteBuffer;
}
