package danger.mime;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**  Null-safe decoder and encoder for Base64-encoded data.
  *  Multithread-safe.
  */
public class Base64 {

    private Base64() {}

    /**  Converts the input byte array to a string of Base64 data. The string
      *  contains CRLF (\r\n) characters every 76 characters and ends with
      *  a CRLF.
      */
    public static String encode(byte[] data) {

        // We figure out how many chars we will really need.

        int rawIndex;
        int rawBoundary;

        rawIndex = data.length % 3;
        // Capacity estimate only; the builder grows if it is short. For 10 bytes: 10*4/3 = 13,
        // plus 4 for the partial group, gives 17.
        rawIndex = (data.length * 4 / 3) + (rawIndex > 0 ? 4 : 0);      // compute the basic Base64 requirements
        // One CRLF per full 76-character line, e.g. 152 characters add 2 breaks and 4 characters.
        rawBoundary = rawIndex + ((rawIndex / 76) * 2);                 // compute how many line-break chars are required
        rawBoundary += 2;                                               // + two for a terminating CRLF

        // now we actually do the encoding

        StringBuilder result;
        byte    a, b, c;
        short   bits1, bits2, bits3, bits4;

        int lineLength;

        result = new StringBuilder(rawBoundary);
        lineLength = 0;
        // Handles whole 3-byte groups only. The loop leaves rawIndex at the first leftover byte,
        // which the switch below reads. Empty input skips it, and the result is just CRLF.
        for(rawIndex = 0; rawIndex < data.length-2; rawIndex+=3) {
            a = data[rawIndex];
            b = data[rawIndex+1];
            c = data[rawIndex+2];

            // The masks remove sign extension from negative bytes: (byte)0xFF >> 2 is -1, and &
            // 0x3F makes it 63.
            bits1 = (short)(a >> 2 & 0x3F);
            bits2 = (short)((a << 4 & 0x30) | (b >> 4 & 0x0F));
            bits3 = (short)((b << 2 & 0x3C) | (c >> 6 & 0x03));
            bits4 = (short)(c & 0x3F);

            result.append(kBase64Alphabet[bits1]);
            result.append(kBase64Alphabet[bits2]);
            result.append(kBase64Alphabet[bits3]);
            result.append(kBase64Alphabet[bits4]);

            lineLength += 4;
            // A break after every 19 groups; a final line shorter than 76 gets only the
            // terminating CRLF.
            if (lineLength == 76) {
                lineLength = 0;
                result.append("\r\n");
            }
        }

        // One or two leftover bytes are padded with '=' so the output stays a multiple of 4
        // characters.
        switch (data.length % 3) {
        case 2:         // lacking one byte
            a = data[rawIndex];
            b = data[rawIndex+1];

            bits1 = (short)(a >> 2 & 0x3F);
            bits2 = (short)((a << 4 & 0x30) | (b >> 4 & 0x0F));
            bits3 = (short)((b << 2 & 0x3C));

            result.append(kBase64Alphabet[bits1]);
            result.append(kBase64Alphabet[bits2]);
            result.append(kBase64Alphabet[bits3]);

            // add the '=' padding
            result.append('=');
            break;
        case 1:         // lacking two bytes
            a = data[rawIndex];

            bits1 = (short)(a >> 2 & 0x3F);
            bits2 = (short)(a << 4 & 0x30);

            result.append(kBase64Alphabet[bits1]);
            result.append(kBase64Alphabet[bits2]);

            // add two '=' paddings
            result.append('=');
            result.append('=');
            break;
        }

        // add a terminating CRLF

        result.append("\r\n");

        return result.toString();
    }

    /**  Decodes the indicated string of Base64 data. Will return a non-null
      *  result for any <b>input</b> other than null. If the input is the
      *  empty string, an empty <b>result</b> (non-null) will be returned.
      */
    public static byte[] decode(String base64Data) {
        // Null gives null and an empty string gives an empty array, without going through the
        // decoder.
        if (null == base64Data) return null;
        if (0 == base64Data.length()) return new byte[0];

        return decodeCommon(new Base64String(base64Data));
    }

    /** Decodes the indicated data.  The data array, offset, and length
      * are interpreted as raw bytes.
      */
    public static final byte[] decode(byte[] data, int offset, int length)
    {
        if (null == data) return null;
        if ( 0 == data.length) return new byte[0];

        return decodeCommon(new Base64Binary(data, offset, length));
    }

    /** Decodes the indicated Base64String, returning the decoded data. */
    private static final byte[] decodeCommon(Base64String encodedData)
    {
        Base64String s = encodedData;

        ByteArrayOutputStream result = new ByteArrayOutputStream();

        short   bits1, bits2, bits3, bits4;

        while (true) {
            // End of input reads as kPad, the same as '='. So an unpadded ending decodes as if
            // padded, and "QQ" yields the single byte 0x41. A lone final character yields nothing.
            bits1 = s.nextByte();
            bits2 = s.nextByte();
            bits3 = s.nextByte();
            bits4 = s.nextByte();

            // we have reached the end of the data stream
            if (bits1 < 0 || bits2 < 0) break;

            // decode the first byte
            result.write((byte)(bits1 << 2 | bits2 >>> 4));

            // '=' in the third position means the quad carried only one byte.
            if (bits3 == Base64String.kPad) break;

            // decode the second byte
            result.write((byte)(bits2 << 4 | bits3 >>> 2));

            if (bits4 == Base64String.kPad) break;

            // decode the third byte
            result.write((byte)(bits3 << 6 | bits4));
        }

        return result.toByteArray();
    }

    /** Base64-encoded string. */
    static class Base64String {
        int mLength;
        int mCursor;

        /**
         * Used by Base64Binary, which reads its own byte array through its own nextByte.
         */
        Base64String() {}

        Base64String(String base64Data)
        {
            mData = base64Data;
            mCursor = 0;
            mLength = mData.length();
        }

        /**
         * Skips characters outside the alphabet, such as CR, LF and spaces. Returns 0 to 63, or
         * kPad for '=' or end of input.
         */
        byte nextByte() {
            char c;
            byte result = kPad;

            while (mCursor < mLength) {
                c = mData.charAt(mCursor++);
                // The table covers only ASCII; a larger char would index past it.
                if (c >= sDecodeTable.length) {
                    result = -1;
                    continue;
                }
                result = sDecodeTable[c];
                // make sure we got a valid character, otherwise move down input
                if (-1 != result) {
                    break;
                }
            }
            return result;
        }

        private String mData;

        /**
         * Kept distinct from -1, which marks characters outside the alphabet.
         */
        final static int   kPad = -2;
        final static byte[] sDecodeTable;
        static {
            sDecodeTable = new byte[128];
            Arrays.fill(sDecodeTable, (byte)-1);
            // set up the special non-alphanumeric cases
            sDecodeTable['+'] =  62;
            sDecodeTable['/'] =  63;
            for (int i = 0; i < 10; i++) {
                sDecodeTable[i + '0'] = (byte)(i + 52);     // fill in 0-9
            }
            // '=' maps to kPad, so nextByte stops on it and hands it back like a data character.
            sDecodeTable['='] = kPad;
            // set up the upper and lower case characters
            for (int j = 0; j < 26; j++) {
                sDecodeTable[j + 'A'] = (byte)(j);          // fill in A-Z
                sDecodeTable[j + 'a'] = (byte)(j + 26);     // fill in a-z
            }
        } // static initialization
    }

    /** Base64-encoded data held as raw bytes. */
    static class Base64Binary extends Base64String {
        private byte[] mData;

        Base64Binary(byte data[], int offset, int length) {
            mData = data;
            mCursor = offset;
            // mLength holds the exclusive end index here, not a count.
            mLength = offset + length;
        }

        byte nextByte() {
            byte b;
            byte result = kPad;

            while (mCursor < mLength) {
                b = mData[mCursor++];
                // Bytes of 0x80 and above are negative and cannot index the table, so they are
                // skipped like other non-alphabet input.
                if (b < 0) {
                    result = -1;
                    continue;
                }
                result = sDecodeTable[b];
                if (-1 != result) {
                    break;
                }
            }
            return result;
        }
    }

    /** The complete Base64 alphabet:
      *  [A-Za-z0-9+/]
      */

    private final static char[] kBase64Alphabet = new char[64];

    static {
        // first generate a-z and A-Z
        for (int i = 0; i < 26; i++) {
            // Order must mirror sDecodeTable: the character at index i must decode back to i.
            kBase64Alphabet[i] = (char)(i + 'A');                 // fill in A-Z
            kBase64Alphabet[i + 26] = (char)(i + 'a');            // fill in a-z
        }
        // now generate 0-9
        for (int j = 0; j < 10; j++) {
            kBase64Alphabet[j + 52] = (char)(j + '0');            // fill in 0-9
        }
        // finally, fill in the special characters
        kBase64Alphabet[62] = '+';
        kBase64Alphabet[63] = '/';
    }
} // class Base64
