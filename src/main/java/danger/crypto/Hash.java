package danger.crypto;

/**
 * <p>Common interface for SHA and MD5.</p>
 */
public interface Hash
{
    /**
     * <p>Append the contents of an array, from index 0 to array.length - 1.</p>
     *
     * @param array The source byte array.
     */
    public void update(byte[] array);

    /**
     * <p>Append the contents of an array, from index offset to offset + length - 1.</p>
     *
     * @param array The source byte array.
     * @param offset The offset of the first byte to read from the array.
     * @param length The number of bytes to read from the array.
     */
    public void update(byte[] array, int offset, int length);

    /**
     * <p>Returns the hash value for the current input bytes, and resets the input.</p>
     * @return The hash value of the input.
     */
    public byte[] digest();

    /**
     * <p>Returns the hash value for the current input bytes in output starting at outputOffset, and resets the input.</p>
     */
    public void digest(byte[] output, int outputOffset);

    /**
     * <p>Flush all input bytes from this digestor.</p>
     */
    public void reset();

    /**
     * <p>Returns the length of the hash digest in bytes.</p>
     */
    public int getDigestSize();

}
