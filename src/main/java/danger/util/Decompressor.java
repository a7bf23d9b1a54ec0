package danger.util;

import java.util.zip.DataFormatException;

/**
 *  Interface for decompressing data.
 *
 *  This is a wrapper class around the platform's inflater for
 *  data that has been compressed with the zip-style deflate
 *  algorithm.
 *
 */
public class Decompressor
{
    /**
     * All behaviour delegates to this factory-made implementation; the class adds no state of its
     * own.
     */
    InflaterImpl mInflaterImpl;

    /**
     * Creates a decompressor with the desired nowrap property.
     *
     */
    public Decompressor(boolean mode) {
	// mode is passed through unchanged as the nowrap setting.
	mInflaterImpl = UtilFactory.getFactory().makeInflaterImpl(mode);
    }

    public Decompressor() {
        mInflaterImpl = UtilFactory.getFactory().makeInflaterImpl();
    }

    /**
     * Sets the input for the decompressor.
     *
     * @param buffer the buffer containing the compressed data
     * @param offset at which offset to start decompressing in the buffer
     * @param length how many bytes to decompress
     *
     * @see #inflate
     *
     */
    public void setInput(byte buffer[], int offset, int length)
    {
        mInflaterImpl.setInput(buffer, offset, length);
    }

    public void setInput(byte buffer[])
    {
        mInflaterImpl.setInput(buffer);
    }

    /**
     * Returns the number of input bytes not yet consumed, as reported by the implementation.
     */
    public int getRemaining()
    {
        return mInflaterImpl.getRemaining();
    }

    /**
     * Checks whether there is input in the pipeline to be decompressed.
     *
     * @return boolean a <code>boolean</code> that is
     *   <code>true</code> if an input call is needed, or
     *   <code>false</code> if not
     *
     * @see #setInput(byte[], int, int)
     *
     */
    public boolean needsInput()
    {
        return mInflaterImpl.needsInput();
    }

    /**
     * Checks whether all the input has been decompressed.
     *
     * @return boolean <code>true</code> if it is,
     *  or <code>false</code> if not
     *
     */
    public boolean finished()
    {
        return mInflaterImpl.finished();
    }

    /**
     * Gets the decompressed data.
     *
     * @param buffer where to put the decompressed data
     * @param offset at which position in the buffer to start saving data
     * @param length at most how many bytes to decompress
     *
     * @return int the number of bytes written to the buffer
     *
     * @exception  DataFormatException
     *
     */
    public int inflate(byte buffer[], int offset, int length)
        throws DataFormatException
    {
        // A return of 0 means more input or a preset dictionary is needed; check needsInput and
        // finished.
        return mInflaterImpl.inflate(buffer, offset, length);
    }

    /**
     * Gets the decompressed data.
     *
     * @param buffer where to put the decompressed data
     *
     * @return int the number of bytes written to the buffer
     *
     * @exception  DataFormatException
     *
     */
    public int inflate(byte buffer[]) throws DataFormatException
    {
        return mInflaterImpl.inflate(buffer);
    }

    /**
     * Gets the total number of bytes read in so far.
     *
     * @return int number of bytes read in so far
     *
     */
    public int getTotalIn()
    {
        return mInflaterImpl.getTotalIn();
    }

    /**
     * Gets the total number of bytes that have been inflated.
     *
     * @return int number of bytes that have been inflated
     *
     */
    public int getTotalOut()
    {
        return mInflaterImpl.getTotalOut();
    }

    /**
     * Resets the decompressor to start afresh on another buffer.
     */
    public void reset()
    {
        mInflaterImpl.reset();
    }

    /**
     * Releases the decompressor's implementation resources.
     */
    public void end()
    {
        // After end() the implementation should not be used again.
        mInflaterImpl.end();
    }
}
