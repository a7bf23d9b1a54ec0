package danger.util;

public class Lzss
{
    /** Decode LZSS-compressed data using the classic algorithm.
     *
     * @param input Input data.
     * @param inputSize The number of bytes to decode.
     * @param output Destination to write the decompressed data.
     * @return The number of bytes decoded.
     */
    public static int decode(byte[] input, int inputSize, byte[] output)
    {
        return decode(input, 0, inputSize, output);
    }

    /**
     * Decode LZSS-compressed data using the classic algorithm, where data
     * does not start at 0 in the input array.
     *
     * @param input Input data.
     * @param inputOffset start of the data in the input array.
     * @param inputSize The number of bytes to decode.
     * @param outBuf Destination to write the decompressed data.
     * @return The number of bytes decoded.
     */
    public static int decode(byte[] input, int inputOffset, int inputSize,
            byte[] outBuf)
    {
        int ip;
        int ir, ii, il, il2;
        int flags;
        byte[] buf;

        buf = new byte[N];
        // The dictionary starts as spaces, and writing starts at N - F, matching the starting
        // state the encoder must use.
        for (int i = 0; i < N - F; i++) buf[i] = (byte) ' ';
        ir = N - F;
        flags = 0;
        ip = inputOffset;
        ii = 0;
        while (true) {
            // Bit 8 of flags, seeded by the 0xff00 below, marks when eight flag bits have been
            // used up, so a new flag byte is read once every eight items.
            if (((flags >>= 1) & 256) == 0) {
                if (--inputSize < 0) break;
                flags = ((int) input[ip++] & 0xff) | 0xff00;
            }

            // A set flag bit means one literal byte follows; a clear bit means a two-byte
            // back-reference follows.
            if ((flags & 1) != 0) {
                if (--inputSize < 0) break;
                byte v = input[ip++];
                outBuf[ii++] = v;
                buf[ir++] = v; ir &= (N - 1);
            } else {
                if (--inputSize < 0) break;
                int j = (int) input[ip++] & 0xff;
                if (--inputSize < 0) break;
                int k = (int) input[ip++] & 0xff;
                // The offset takes 12 bits (the low 8 from j and the high 4 from k) and the length
                // takes 4 bits plus THRESHOLD. For example j=0x10 and k=0x23 give offset 0x210 and
                // copy 3+2+1 = 6 bytes.
                il = j | ((k & 0xf0) << 4);
                il2 = (k & 0x0f) + THRESHOLD;
                // There are no bounds checks, so outBuf must be big enough for the whole decoded
                // output or this throws.
                for (int jj = 0; jj <= il2; jj++) {
                    byte v = buf[(il + jj) & (N - 1)];
                    outBuf[ii++] = v;
                    buf[ir++] = v; ir &= (N - 1);
                }
            }
        }
        return ii;
    }

    final static int N         = 4096;       // Size of ring buffer
    final static int F         = 18;         // Upper limit for match_length
    final static int THRESHOLD = 2;          // Encode string into position and length
                                             // if match_length is greater than this
}
