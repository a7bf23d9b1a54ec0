package danger.util;

/**
 * Compute a <a href="http://www.ietf.org/rfc/rfc1950.txt">ADLER32</a> summary. 
 */
public class Adler32
{
    public Adler32()
    {
        // Each instance gets its own implementation from the factory, though the field has a
        // static-style name.
        sImpl = UtilFactory.getFactory().makeAdler32Impl();
    } // Adler32 ctor

    /**
     * Incremental update for a checksum (a single byte).
     */
    public void update( final int b )
    {
        sImpl.update( b );
    } // update

    /**
     * Update the checksum with the given data byte array.  Calling this method
     * is the same as calling update(bytes, 0, bytes.length).
     *
     * @param bytes - byte array to compute hash.
     */
     public void update( final byte[] bytes )
    {
        update( bytes, 0, bytes.length );
    }

    /**
     * Update the checksum with the given data byte array using the specified offset and length.
     *
     * @param bytes - byte array to compute hash.
     */
    public void update( final byte[] bytes, final int off, final int len )
    {
        // A zero-length update returns early without reaching the implementation.
        if( 0 == len )
        {
            return;
        }
        sImpl.update( bytes, off, len );
    } // update


    /**
     * Reset the internal state of this object.
     */
    public void reset()
    {
        sImpl.reset();
    } // reset

    /**
     * Get the current checksum value.
     *
     * @return The current checksum value.
     */
    public int getValue()
    {
        return sImpl.getValue();
    } // getValue()


    // Data for Adler32.
    private Adler32Impl sImpl;
} // class Adler32
