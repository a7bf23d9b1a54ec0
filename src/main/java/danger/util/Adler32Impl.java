/*
 * A back end that Adler32 obtains from UtilFactory and forwards its checksum calls to.
 */
package danger.util;

abstract class Adler32Impl
{
    public abstract void update( final int b );

    public abstract void update( final byte[] bytes, final int off, final int len );

    public abstract void reset();

    public abstract int getValue();
}
