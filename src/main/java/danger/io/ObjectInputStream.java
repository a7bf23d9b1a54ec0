package danger.io;

import danger.util.DEBUG;
import danger.util.NETDEBUG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Reads {@link danger.io.Storable} distributed objects.
 * {@hide}
 */
public class ObjectInputStream
{
    /** Constructor.
     * Creates a new ObjectInputStream that reads data from the specified InputStream.
     *
     * @param in Socket stream.
     */
    public ObjectInputStream(InputStream in)
    {
        // Every readOctet() call is a separate read() on this stream, because this class adds no
        // buffering of its own.
        mStream = in;
        // This one header record is reused, and each readHeader() overwrites it.
        mHeaderRec = new ObjectInputStreamHeader();
    }
    
    /** Returns the flat body length of the last object received.
     *
     * @return Length.
     */
    public int flatBodyLength()
    {
        // doReadObject sets this on the reader that read the header and on the nested reader given
        // to readFromStream. It is zero until then.
        return mFlatBodyLength;        
    }
    
    /** Reads a series of bytes.
     *
     * @param buffer Destination.
     * @exception IOException Can be thrown by InputStream.read().
     */
    public void readBytes(byte[] buffer) throws IOException
    {
        int nRead = 0;
        // read() may return fewer bytes than asked for, so the loop runs until the buffer is full.
        // An empty buffer reads nothing.
        for (int bytesRead = 0; bytesRead < buffer.length; bytesRead += nRead)
        {
            nRead = mStream.read(buffer, bytesRead, buffer.length - bytesRead);
            
            // A stream that ends early throws here instead of leaving the tail of the buffer
            // unfilled.
            if( nRead < 0 ) throw new IOException( "End of Stream" );
        }
    }

    /** Reads a series of bytes.
     *
     * @param buf Destination.
     * @param off Offset.
     * @param len Length.
     * @exception IOException Can be thrown by InputStream.read().
     */
    public void readBytes(byte[] buf, int off, int len) throws IOException
    {
        int bytesRead = 0;
        // This has the same contract as readBytes(byte[]): it returns only when len bytes have
        // been stored in buf starting at off.
        while (bytesRead < len)
        {
            int nRead = mStream.read(buf, off + bytesRead, len - bytesRead);
            bytesRead += nRead;
            
            if( nRead < 0 ) throw new IOException( "End of Stream" );
        }
    }

    /** Reads a byte.
     *
     * @return A byte of data.
     * @exception IOException Can be thrown by readByte().
     */
    public byte readByte() throws IOException
    {
        return (byte)readOctet();
    }
    
    /** Reads a char.
     *
     * @return A char from 2 bytes.
     * @exception IOException Can be thrown by readByte().
     */
    public char readChar() throws IOException
    {
        // The first byte is the high byte, which matches ObjectOutputStream.writeChar.
        return (char)((readOctet() << 8) | readOctet());
    }

    /** Reads a short.
     *
     * @return A short from 2 bytes.
     * @exception IOException Can be thrown by readByte().
     */
    public short readShort() throws IOException
    {
        return (short)((readOctet() << 8) | readOctet());
    }

    /** Reads an integer.
     *
     * @return An int from 4 bytes.
     * @exception IOException Can be thrown by readByte().
     */
    public int readInt() throws IOException
    {
        // readOctet() returns 0..255, so nothing is sign-extended. The first byte's top bit
        // becomes the int's sign bit.
        return (readOctet() << 24) | (readOctet() << 16) | (readOctet() << 8) | readOctet();
    }
    
    /** Reads a long.
     *
     * @return A long from 8 bytes.
     * @exception IOException Can be thrown by readByte().
     */
    public long readLong() throws IOException
    {
        // Only the upper four bytes need the long cast. The lower ones stay below 2^24 as ints and
        // are never negative.
        return (((long)readOctet() << 56) |
                ((long)readOctet() << 48) |
                ((long)readOctet() << 40) |
                ((long)readOctet() << 32) |
                ((long)readOctet() << 24) |
                (       readOctet() << 16) |
                (       readOctet() << 8 ) |
                         readOctet());
    }
    
    /** Reads a length header made of 7-bit groups, most significant first;
     * the top bit of each byte is set while more bytes follow.
     *
     * @exception IOException Can be thrown by readByte().
     * @return Length.
     */
    public int readLengthHeader() throws IOException
    {
        int ret = 0;
        
        while (true)
        {
            int c = readOctet();
            // This is checked before the shift: once ret reaches 2^24, one more 7-bit group would
            // go past 31 bits. The result is therefore never negative. Example: 0x82 0x2C gives (2
            // << 7) | 44 = 300.
            if ((ret >>> 24) != 0)
                throw new IOException("Length header out of range");
            ret = (ret << 7) | (c & 0x7f);
            if ((c & 0x80) == 0)
                break;
        }

        return ret;
    }

    /** Reads a length-prefixed string of bytes.
     *
     * @return A byte array.
     * @exception IOException Can be thrown by readLengthHeader().
     */
    public byte [] readBinary() throws IOException
    {
        int len = readLengthHeader();
        // A zero length returns a new empty array and reads nothing more.
        if( 0 == len ) return new byte[0];
        
        return readLengthBytes( len );
    }

    // Reads len bytes, growing the buffer as data actually arrives
    private byte [] readLengthBytes(int len) throws IOException
    {
        // Large lengths are read chunk by chunk, so a length bigger than the data that follows
        // fails at end of stream rather than allocating the whole array first.
        if (len <= kReadChunkSize)
        {
            byte [] ret = new byte[len];
            readBytes( ret, 0, len );
            return ret;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(kReadChunkSize);
        byte [] chunk = new byte[kReadChunkSize];
        int remaining = len;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            readBytes( chunk, 0, n );
            out.write( chunk, 0, n );
            remaining -= n;
        }
        // toByteArray() copies the data, so the result is exactly len bytes long.
        return out.toByteArray();
    }

    /**
     * readString uses the same threshold to choose between the shared buffer and readLengthBytes.
     */
    private static final int kReadChunkSize = 8192;
    
    /** Reads a length-prefixed string.
     *
     * @return The string.
     */
    public String readString() throws IOException
    {
        int len = readLengthHeader();
        if( 0 == len ) return "";
        
        byte [] bytes;
        if (len <= kReadChunkSize)
        {
            // The shared buffer can be longer than len and still holds bytes from earlier strings,
            // so only the first len bytes count.
            bytes = getArrayBuffer(len);
            readBytes( bytes, 0, len );
        }
        else
        {
            bytes = readLengthBytes( len );
        }

        // This decodes with the platform default charset, the same one String.getBytes() uses in
        // writeString.
        return new String(bytes, 0, len);
    }
    
    /** Returns the last sequence number read */
    public short getLastSequenceReceived() throws DropBoxException {
        // This throws until this reader has read a header with the sequence flag set, or until a
        // SizeMismatchException was raised on a sequenced object.
        if ( mGotSequenceNumberFromService == false ) {
            throw new DropBoxException( "" );
        }
        
        return mLastSequenceReceived;
    }
    
    /**
     * This is nonzero only while readObject on this instance is inside a body. An IOException
     * resets it to zero.
     */
    public boolean currentlyParsingObject() {
        return (mParsingObjectCount > 0);
    }    

    // Generate class names
    protected String getObjectName(int classID)
    {
        return danger.io.NetworkObject.getName( classID );
    }

    // Generate class
    protected Storable makeObject(int classID)
    {
        return danger.io.NetworkObject.makeObject( classID );
    }
    
    // Get class flags
    protected int getObjectFlags(int classID) {
        return danger.io.NetworkObject.getFlags(classID);
    }
    
    /**
     * Hands the progressive stream to NetworkObject for dispatching.
     */
    protected void dispatchStream( ProgressiveInputStream pis )
    {
        danger.io.NetworkObject.dispatch( pis );
    }
    
    /** Read a progressive input stream.
     *
     * Called internally for an object that has set dispatchStream==true in its flags.
     * @param classId the class ID of the object
     * @param version version of the object being read
     * @param flags flags read from the object
     * @param flatBodyLength the size of the object that follows the header info
     * @exception IOException Can be thrown by reading the input stream.
     */
    protected void readProgressiveStream(int classId, int version, int flags, int flatBodyLength) throws IOException
    {
        DEBUG.p("OIS.ReadProgressive: flatBodyLength="+flatBodyLength);
        
        ProgressiveInputStream pis =
                new ProgressiveInputStream(flatBodyLength);
        
        // Streamable objects are dispatched before any body bytes arrive, so the receiver can
        // consume data as the write offset advances. Other objects are dispatched only once the
        // body is complete.
        boolean dispStreamFirst = NetworkObject.getIsStreamable(flags);
        int nRead = 0;
        int total = pis.getSize();
        pis.setDataType(classId);
        pis.setDataVersion(version);
        if ( dispStreamFirst )
            dispatchStream(pis);

        try {
            while (nRead != -1)
            {
                int offset = pis.getWriteOffset();
                // read directly from the real input stream
                // up to 512 bytes at a time so that we can
                // deliver chunks of the media object
                // in a stream
                try { Thread.sleep(100); } catch (InterruptedException ie) { }
                // Each pass waits 100 ms and asks for at most 512 bytes. A 1300-byte body
                // therefore takes at least three reads: 512, 512 and 276.
                int chunkSize;
                if (total - offset > 512)
                {
                    chunkSize = 512;
                }
                else
                {
                    chunkSize = total - offset;
                }
                // This reads straight into the progressive stream's array at its write offset. For
                // a zero-length body it asks for 0 bytes, gets 0, and the loop ends at once.
                nRead = mStream.read(pis.getBytes(), offset, chunkSize);

                if( nRead < 0 ) throw new IOException( "End of Stream" );

                offset += nRead;
                // The offset is published after every read so that a receiver dispatched early can
                // see the new data.
                pis.setWriteOffset(offset);
                if (offset >= total) {
                    break;
                }
            }
            
            if ( dispStreamFirst == false )
                dispatchStream(pis);
        } catch (IOException e) {
            NETDEBUG.p("+---+ ReadProgressiveStream: caught "+e, 1);
            NETDEBUG.p("      set ProgressiveInputStream truncated");
            // The stream is marked before the rethrow, so a receiver that already holds it can
            // tell the body is incomplete.
            pis.setIsTruncated(true);
            throw e;
        }
    }

    /** Read an object.
     *
     * Called internally to reconstruct an object from the stream.
     * @param classID the class ID of the object
     * @param version version of the object being read
     * @param flatBodyLength the size of the object that follows the header info
     * @param usesSequence true if the object uses sequence numbers
     * @param sequenceNum the sequence number of the object, if any
     * @exception IOException Can be thrown by InputStream.read().
     * @return The object.
     */
    protected Storable doReadObject(int classID, int version, int flatBodyLength, boolean usesSequence, short sequenceNum) throws IOException
    {
        // makeObject may return null. That case skips the body read below, and null is returned.
        Storable obj = makeObject( classID );

        // wrap the input stream with the ChunkInputStream if it's enabled
        ChunkInputStream cif;
        if (mUseChunkedInput) {
            cif = new ChunkInputStream(mStream, flatBodyLength, classID);
            cif.enablePacketTracing(mPacketTracing);
        } else {
            cif = null;
        }

        if (obj != null)
        {
            mLastValidClassID = classID;
            mFlatBodyLength = flatBodyLength;
            mLastValidVersion = version;
            if (mUseChunkedInput) {
                try {
                    // Each object is read through a fresh reader. That reader starts with chunked
                    // input and packet tracing off, and has its own string buffer.
                    ObjectInputStream ois = new ObjectInputStream(cif);
                    // This lets readFromStream find out its own body length through
                    // flatBodyLength().
                    ois.mFlatBodyLength = flatBodyLength;
                    obj.readFromStream( ois, version );
                    cif.check();
                } catch (SizeMismatchException sme) {
                    if (usesSequence) {
                        // The sequence is recorded here because rethrowing skips the update in
                        // readObject.
                        mLastSequenceReceived = sequenceNum;
                        if ( mGotSequenceNumberFromService == false ) {
                            mGotSequenceNumberFromService = true;
                        }
                    }
                    NETDEBUG.p("+---+ ReadObject SizeMismatchException: "+sme, 1);
                    throw sme;
                } catch (ObjectFormatException ofe) {
                    NETDEBUG.p("+---+ ReadObject ObjectFormatException: "+ofe.getMessage(), 1);
                    ofe.printStackTrace();
                    // In sanity-check mode a format error is not fatal: the wrapper recovers, and
                    // the partly read object is still returned.
                    cif.recover();
                } catch (IOException ioe) {
                    NETDEBUG.p("+---+ ReadObject IOException: "+ioe, 1);
                    throw ioe;
                }
            } else {
                try {
                    ObjectInputStream ois = new ObjectInputStream(mStream);
                    ois.mFlatBodyLength = flatBodyLength;
                    obj.readFromStream( ois, version );
                } catch (ObjectFormatException ofe) {
                    NETDEBUG.p("ObjectFormatException "+ofe.getMessage()+" unflattening "+obj, 1);
                    // Without the wrapper, a format error becomes an IOException, and readObject
                    // then resets the parse count.
                    throw new IOException("ObjectFormatException "+ofe.getMessage());
                }
            }
        } else {
            // just eat class if couldn't be instantiated
            if (mUseChunkedInput) {
                // resync stream
                NETDEBUG.p("+---+ ReadObject: object was null, resyncing stream", 1);
                // cif is non-null whenever mUseChunkedInput is true, matching the branch above.
                cif.check();
            }
        }
        return obj;
    }
    
    /** reads in a packet header, returning the header fields */
    void readHeader(ObjectInputStreamHeader hdr)
        throws IOException {
        int objectVersion, flatBodyLength, classID;
        boolean hasSequence = false;
        short sequenceID = 0;
        
        // first four bytes are 4-bit version, 27-bit flat body length, 1
        // bit for sequence number exists or not
        int b0 = readOctet();
        // Layout of b0..b3: b0 holds the version (4 bits) and length bits 26-23, b1 holds bits
        // 22-15, b2 holds bits 14-7, and b3 holds bits 6-0 followed by the sequence flag. A
        // 300-byte body gives b1 0, b2 2 and b3 0x58 (0x59 when sequenced).
        int b1 = readOctet();
        int b2 = readOctet();
        int b3 = readOctet();
        
        // ensure this is an unsigned right shift
        objectVersion = (b0 >>> 4) & 0x0f;
        // combine the flat body length out of 27 bits of the 4 bytes
        flatBodyLength = ((b0 & 0x0f) << 23) |
                (b1 << 15) |
                (b2 << 7) |
                ((b3 & 0xfe) >>> 1);  // unsigned rshift
        
        try {
            
            if ((b3 & 1) != 0) { // if the sequence number exists
                hasSequence = true;
                // get the next 2 bytes, which is the sequence number
                sequenceID = (short)(readOctet() << 8);
                // readOctet() returns 0..255, so the OR never touches the high byte. The raw 16
                // bits may still read as a negative short.
                sequenceID |= (short)(readOctet());
            }
            
            // The class ID is an unsigned 16-bit value, 0..65535. A null object is written with
            // class ID 0.
            classID = (readOctet() << 8) | readOctet();
            
            // hdr is filled only after every header byte has been read, so a failed read leaves
            // the previous header's values in place.
            hdr.setObjectVersion(objectVersion);
            hdr.setFlatBodyLength(flatBodyLength);
            hdr.setClassID(classID);
            hdr.setSequenceID(sequenceID);
            hdr.setHasSequence(hasSequence);
            
        } catch (IOException ioe) {
            NETDEBUG.p("(ois)   readHeader() caught "+ioe);
            throw ioe;
        }
    }

    /** Reads the next object header into the current header record.
     */
    public void readHeader()
            throws IOException
    {
        readHeader(mHeaderRec);
    }
    
    /** Read an object.
     *
     * Called internally to read the header and determine which doReadObject() to call.
     * @exception IOException Can be thrown by readOctet().
     * @return The object.
     */
    public Storable readObject()
            throws IOException
    {
        return readObject(false);
    }

    /** Read an object.
     *
     * Called internally to read the header and determine which doReadObject() to call.
     * @param factory true to wrap a sequenced object in a SequencedStorable.
     * @exception IOException Can be thrown by readOctet().
     * @return The object.
     */
    Storable readObject(boolean factory) 
            throws IOException
    {
        readHeader(mHeaderRec);

        int     classID = mHeaderRec.getClassID();
        int     objectVersion = mHeaderRec.getObjectVersion();
        int     flatBodyLength = mHeaderRec.getFlatBodyLength();
        boolean hasSequence = mHeaderRec.getHasSequence();
        short   sequenceID = mHeaderRec.getSequenceID();

        if (mPacketTracing)
        {
            NETDEBUG.p("(ois) got object header:");
            NETDEBUG.p("(ois)   version "+mHeaderRec.getObjectVersion());
            NETDEBUG.p("(ois)   body length "+mHeaderRec.getFlatBodyLength());
            if (hasSequence) {
                NETDEBUG.p("(ois)   sequence "+(sequenceID&0xffff));
            }
            NETDEBUG.p("(ois)   class ID "+classID+": "+getObjectName(classID));
        }
        
        try {
            mParsingObjectCount++;

            // now read the object for real
            Storable obj = null;
            
            int flags = getObjectFlags(classID);
            // Dispatch-stream classes never go through makeObject. They always yield null here, so
            // factory wrapping never applies to them.
            if (NetworkObject.getDispatchStream(flags))
            {
                readProgressiveStream(classID, objectVersion,
                        flags, flatBodyLength);
            }
            else
            {
                obj = doReadObject(
                        classID, objectVersion, flatBodyLength, hasSequence, sequenceID
                        );
            }
            
            if (hasSequence)
            {
                // The sequence is recorded only after the body was read without an exception.
                mLastSequenceReceived = sequenceID;
                if ( mGotSequenceNumberFromService == false ) {
                    mGotSequenceNumberFromService = true;
                }
                
                // Only readObject(true) wraps the object. The public readObject() returns the bare
                // object.
                if (obj != null && factory)
                    obj = new SequencedStorable(obj, sequenceID);
            }
            
            mParsingObjectCount--;
            
            return obj;
        } catch (IOException ioe) {
            // The count is reset to zero rather than decremented, so after a failure the reader
            // reports no object in progress.
            mParsingObjectCount = 0;
            throw ioe;
        }
    }

    //==============================================================
    // run-time members and methods
    //==============================================================
    boolean mGotSequenceNumberFromService;
    short mLastSequenceReceived;
    int mFlatBodyLength;
    int mParsingObjectCount;


    /// primitives it can read
    private int readOctet()
            throws IOException
    {
        int b = mStream.read(); 
        if (b < 0)
            throw new IOException("End of stream");
        return b;
    }

    // The raw input stream to read from
    protected InputStream mStream;

    // information from most current object we read
    ObjectInputStreamHeader mHeaderRec;

    //==============================================================
    // Debug members and methods
    //==============================================================

    static final boolean DEBUG_STREAM_PROGRESS = true;

    // for debugging object headers
    public final void enablePacketTracing(boolean what) {
        mPacketTracing = what;
    }
    boolean mPacketTracing = false; // set to true to spill out debugging

    // for debugging streams
    public final void setSanityCheckStream(boolean what) {
        mUseChunkedInput = what;
    }
    boolean mUseChunkedInput = false;

    // for debugging problem objects
    int mLastValidClassID = -1;
    int mLastValidVersion;
    /**
     * This reports only the last object makeObject returned as non-null, and prints nothing before
     * the first one.
     */
    public void dumpLastObjectInfo() {
        // check if we've ever created one
        if (mLastValidClassID == -1) {
            return;             // nothing to do.
        }
        NETDEBUG.p("+-----  Last Valid Object  -----+");
        NETDEBUG.p("Type:    '"+getObjectName(mLastValidClassID)+"'");
        // mFlatBodyLength is set only for those same objects, so it matches the type printed.
        NETDEBUG.p("Length:  "+mFlatBodyLength);
        NETDEBUG.p("Version: "+mLastValidVersion);
        NETDEBUG.p("");

    }

    private final void updateArrayRef(int newLen)
    {
        mArrayBuffer = new byte[newLen];
        // mArrayBuffer holds the array strongly, so the weak reference stays set while that field
        // points at it.
        mLastArrayRef = new WeakReference(mArrayBuffer);
    }

    // current array buffer in use
    protected byte [] mArrayBuffer;

    // this is used to dispense an array buffer to hold last read string in single byte strings
    protected WeakReference mLastArrayRef = new WeakReference(null);

    // get a buffer to help read strings and encourage it to stay around
    private final byte [] getArrayBuffer(int size)
    {
        byte [] ret = (byte[])mLastArrayRef.get();
        // The buffer only grows. A request no larger than the current buffer reuses it, so
        // successive strings overwrite each other's bytes.
        if (null == ret || ret.length < size)
        {
            updateArrayRef(size);
            ret = (byte[])mLastArrayRef.get();
        }
        return ret;
    }
}
