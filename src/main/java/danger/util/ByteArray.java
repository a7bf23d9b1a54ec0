package danger.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class that provides static utility methods for byte arrays.
 * Because there isn't a "byte[]" class to hang these off of.
 *
 */
public final class ByteArray
{
    public static final char UNICODE_REPLACEMENT_CHARACTER = '\ufffd';

    private ByteArray()
    {
    }

    /**
     * Creates and returns a byte array where the contents are taken
     * from {@code stream}, read until the end of the stream.
     * <p>
     * <b>NOTE:</b> this method will not close the stream.  The caller
     * should do that!
     *
     * @param stream the stream to read
     * @return byte array containing the bytes read
     * @throws IOException if there is a problem reading the stream
     */
    public static byte[] fromStream(InputStream stream) throws IOException
    {
        int nread;
        byte buf[];

        buf = new byte[256];

        // Stream.available() is an estimate of the total size,
        // which is good because the ByteArrayOutputStream's buffer
        // doesn't start out that big, and if we estimate, we might
        // save some copies.
        int totalSize = stream.available();
        // available() may return 0; the output stream still grows as needed, so the size is only a
        // hint.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(totalSize);
        
        nread = stream.read(buf);
        // Loops until read() returns -1; a zero-length read just writes nothing and keeps reading.
        while (nread != -1) {
            baos.write(buf, 0, nread);
            nread = stream.read(buf);
        }

        return baos.toByteArray();
    }

    /**
     * Reads a 4-byte integer from the bytes at {@code offset}.
     *
     * @param  buf byte array with data
     * @param  offset starting offset, the first of 4 bytes to read
     * @return int the value stored in the 4 bytes at {@code offset}
     */
    public static int readInt(byte buf[], int offset)
    {
        // Little-endian: the top byte is left unmasked so its sign becomes the sign of the result,
        // e.g. bytes 01 00 00 80 give 0x80000001.
        return (((int)buf[offset + 0]) & 0xff) |
               ((((int)buf[offset + 1]) & 0xff) << 8) |
               ((((int)buf[offset + 2]) & 0xff) << 16) |
               (((int)buf[offset + 3]) << 24);
    }

    /**
     * Reads a 2-byte integer from the bytes at {@code offset}.
     *
     * @param  buf byte array with data
     * @param  offset starting offset, the first of 2 bytes to read
     * @return int the value stored in the 2 bytes at {@code offset}
     */
    public static int readShort(byte buf[], int offset)
    {
        // Both bytes are masked, so the result is always 0..65535 and never negative.
        return (((int)buf[offset + 0]) & 0xff) |
               ((((int)buf[offset + 1]) & 0xff) << 8);
    }

    /**
     * Writes a 4-byte integer to the array at {@code offset}.
     *
     * @param buf    The array to write to
     * @param offset The position where the first byte is to be written
     * @param x      The integer value to be written
     */
    public static void writeInt(byte[] buf, int offset, int x)
    {
        // Little-endian mirror of readInt; only the low 32 bits of x are stored.
        buf[offset + 3] = (byte)(x >> 24);
        buf[offset + 2] = (byte)(x >> 16);
        buf[offset + 1] = (byte)(x >>  8);
        buf[offset    ] = (byte)(x      );
    }

    /**
     * Writes a 2-byte integer to the array at {@code offset}.
     *
     * @param buf    The array to write to
     * @param offset The position where the first byte is to be written
     * @param x      The integer value to be written
     */
    public static void writeShort(byte[] buf, int offset, int x)
    {
        // Only the low 16 bits are kept, so writeShort then readShort of -1 gives 65535.
        buf[offset + 1] = (byte)(x >>  8);
        buf[offset    ] = (byte)(x      );
    }

    /**
     * Compares the byte arrays (as raw memory) at the given offsets.
     * An EmbeddedNul ('\0') in a string/array has no special meaning to this method.
     * Bytes are compared as signed values.
     * usage:   int order = ByteArray.compareTo(a1,0,len1, a2,0,len2);
     * result:  order < 0 when a1 < a2
     * result:  order = 0 when a1 == a2
     * result:  order > 0 when a1 > a2
     *
     * @param one       the first byte array with the entry to compare
     * @param oneOffset the offset in the first array
     * @param oneLen    number of bytes to compare in the first array
     * @param two       the second array with the entry to compare against
     * @param twoOffset the offset in the second array
     * @param twoLen    number of bytes to compare in the second array
     * @return int negative (less than 0) , positive (greater than 0), or 0 for same
     */
    public static int compareTo(byte[] one,
                                int oneOffset,
                                int oneLen,
                                byte[] two,
                                int twoOffset,
                                int twoLen)
    {
        // A null array sorts before any non-null one, even an empty one; the lengths are not
        // checked in that case.
        if (one == null) {
            if (two == null) {
                return 0;
            } else {
                return -1;
            }
        } else if (two == null) {
            return 1;
        }

        int minLen = (oneLen < twoLen) ? oneLen : twoLen;
        for (int i = 0; i < minLen; i++) {
            // The bytes are signed, so 0x80 (-128) sorts before 0x7F; this is not an unsigned
            // ordering.
            int delta = ((int) one[i + oneOffset]) - ((int) two[i + twoOffset]);
            if (delta == 0) {
                continue;
            } else if (delta < 0) {
                return -1;
            } else {
                return 1;
            }
        }

        // When one range is a prefix of the other, the shorter range sorts first.
        if (oneLen == twoLen) {
            return 0;
        } else if (oneLen < twoLen) {
            return -1;
        } else {
            return 1;
        }
    }

    public static boolean equals(byte one[], byte two[]) {
        int len1, len2;
        if(one == null) {
            return (two == null);
        } else if (two == null) {
            return false;
        }
        len1 = one.length;
        len2 = two.length;
        if (len1 != len2) {
            return false;
        }
        // The lengths are already equal here, so a result of 0 means every byte matches.
        return ( compareTo(one, 0, len1, two, 0, len1) == 0 );
    } 

    /**
     * Checks whether the given byte array starts with the {@code prefix}.
     *
     * @param array  the array to check
     * @param offset index at which to begin looking
     * @param length number of bytes to consider
     * @param prefix prefix to look for
     * @return boolean true if {@code array} starts with {@code prefix}
     */
    public static boolean startsWith(byte[] array,
                                     int offset,
                                     int length,
                                     byte[] prefix)
    {
        int pl = prefix.length;
        
        // Only the length is checked; offset is not bounds-checked beyond what array indexing
        // enforces.
        if (length < prefix.length) {
            return false;
        }

        return ( compareTo(array, offset, pl, prefix, 0, pl) == 0 );
    }
    
    public static boolean startsWithIgnoreCase(byte[] array,
                                     int offset,
                                     int length,
                                     byte[] prefix) 
    {
        int pl = prefix.length;
        char pc, ac;
        int pres, ares;

        // lim is exclusive; OR-ing offset and length catches either one being negative in a single
        // test.
        int lim = offset+length;
        if ((offset | length) < 0 || lim > array.length) {
            throw new IndexOutOfBoundsException();
        }

        for(int p=0; p < pl; ) {
            // The prefix is longer than the remaining characters in the array, so it cannot match.
            if (offset < lim) {
                pres = decodeUtf8Char(prefix, p, pl);
                pc = (char) pres;
                // The upper half of the decode result is the byte count, which moves each index by
                // a whole character.
                p += (pres >>> 16);
            } else {
                return false;
            }

            ares = decodeUtf8Char(array, offset, lim);
            ac = (char) ares;
            offset += (ares >>> 16);
            // Both upper and lower case are compared, because some characters match only one way.
            if (pc == ac || 
                Character.toUpperCase(pc) == Character.toUpperCase(ac) ||
                Character.toLowerCase(pc) == Character.toLowerCase(ac)) {
                continue;
            } else {
                return false;
            }
        }  // for pl
        return true;
    }

    public static boolean contains(byte array[], int offset, int length, byte needle[])
    {
        int needle_length = needle.length;

        // An empty needle matches everywhere, including an empty range.
        if (needle_length < 1)
        {
            return true;
        }

        byte first_char = needle[0];

        // Naive scan: at each start point with enough bytes left for the whole needle, match byte
        // by byte.
        while (length >= needle_length)
        {
            if (array[offset] == first_char)
            {
                int i = 1;
                while (i < needle_length)
                {
                    if (array[offset + i] != needle[i])
                    {
                        break;
                    }
                    else 
                    {
                        i++;
                    }
                }

                if (i == needle_length)
                {
                    return true;
                }
            }

            --length;
            ++offset;
        }

        return false;
    }

    public static boolean containsIgnoreCase(byte array[], int offset, int length, byte needle[])
    {
        int hpos, npos, end, first_index, pres, hres;
        char l, u, pc, hc;
        
        npos = 0;
        hpos = offset;
        end = hpos+length;

        // end is also checked for being negative, which catches offset+length overflowing int.
        if ((offset | length | end) < 0 || end > array.length) {
            throw new IllegalArgumentException();
        }
        int needle_length = needle.length;
        if (needle_length == 0) {
            return true;
        }

        // An ASCII first needle byte gets a fast case fold limited to a-z/A-Z; a multibyte one
        // decodes and folds through Character.
        if(needle[0] >= 0) {
            first_index = 1;
            pc = (char)needle[0];
            l = pc;
            u = pc;

            if(pc >= 'a' && pc <= 'z') {
                u -= 32;  // convert to uppercase
            }
            if(pc >= 'A' && pc <= 'Z') {
                l += 32;  // convert to lowercase
            }
        } else {
            pres = decodeUtf8Char(needle, 0, needle_length);
            pc = (char)pres;
            first_index = (pres >>> 16);
            u = Character.toUpperCase(pc);
            l = Character.toLowerCase(pc);
        }

    outer_loop:
        while(hpos < end) {
            // A negative byte starts a multibyte sequence; after decoding, hpos already points
            // past the candidate first character.
            if(array[hpos] < 0) {
                hres = decodeUtf8Char(array, hpos, end);
                hpos += (hres >>> 16);
                hc = (char)hres;
                if(hc != pc && Character.toUpperCase(hc) != u && Character.toLowerCase(hc) != l) {
                    continue;
                }
            } else {
                hc = (char)array[hpos];
                hpos++;
                if( (hc != pc) &&
                    (hc < 'a' || hc > 'z' || hc-32 != u) &&
                    (hc < 'A' || hc > 'Z' || hc+32 != l) ) {
                    continue;
                }
            }

            // The rest of the needle is matched from a copy of the position, so on a mismatch the
            // outer scan resumes just after the first character.
            npos = first_index;
            int hpos2 = hpos;
            while(npos < needle_length) {
                // The haystack ran out partway through a match; no later start can fit either.
                if(hpos2 >= end) {
                    return false;
                }
                hres = decodeUtf8Char(array, hpos2, end);
                hc = (char)hres;
                pres = decodeUtf8Char(needle, npos, needle_length);
                pc = (char)pres;
                if(hc == pc || 
                   Character.toUpperCase(hc) == Character.toUpperCase(pc) ||
                   Character.toLowerCase(hc) == Character.toLowerCase(pc)) {
                    npos += (pres >>> 16);
                    hpos2 += (hres >>> 16);
                } else {
                    continue outer_loop;    
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Decodes one UTF-8 character at {@code pos}. The low 16 bits hold the
     * character, the upper bits the number of bytes it took.
     */
    public static int decodeUtf8Char(byte array[], int pos, int limit) {
        // Only 1- to 3-byte forms, up to U+FFFF, are handled; any other lead byte, a missing or
        // bad continuation byte, or overrun of limit gives U+FFFD with length 1.
        int b1 = array[pos++] & 0xFF;
        int b2, b3;
        switch (b1 >>> 4) {
            case 0x00:
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
                /* 0xxxxxxx*/
                if(pos <= limit) {
                    return b1 | (1 << 16);
                }
                break;
            case 0x0C:
            case 0x0D:
                /* 110x xxxx   10xx xxxx*/
                if(pos+1 <= limit) {
                    b2 = array[pos++];
                    if((b2 & 0xC0) == 0x80) {
                        // clears the sign and marker bits and sets the length 2 in the upper half
                        return (b1 << 6) ^ b2 ^ 0xFFFDCF80;
                    }
                }
                break;
            case 0x0E:
                /* 1110 xxxx  10xx xxxx  10xx xxxx */
                if(pos+2 <= limit) {
                    b2 = array[pos++];
                    b3 = array[pos++];
                    if((b2 & 0xC0) == 0x80 && (b3 & 0xC0) == 0x80) {
                        // clears the sign and marker bits and sets the length 3 in the upper half
                        return (b1 << 12) ^ (b2 << 6) ^ b3 ^ 0x000D1F80;
                    }
                }
                break;
        }
        // An invalid sequence still advances one byte, so callers always make progress.
        return 0xFFFD | (1 << 16);
    }
    
    public static boolean regionMatches(byte[] s1, int s1start, byte[] s2, int s2start, int s2len)
    {
        int i = 0;

        // s2len bytes of both arrays are compared with no bounds check of their own; a short array
        // throws.
        while (i < s2len)
        {
            if (s1[s1start + i] != s2[s2start + i]) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Checks whether the first {@code length} portion of the given
     * byte array ends with the {@code protoSuffix}.
     *
     * @param array  the array to check
     * @param length number of bytes to consider
     * @param protoSuffix suffix to look for
     * @param protoSuffixLength number of bytes of the suffix to consider
     * @return boolean true if {@code array} ends with {@code protoSuffix}
     */
    public static boolean endsWith(byte[] array,
                                     int length,
                                     byte[] protoSuffix,
                                     int protoSuffixLength)
    {
        // Compares from the end backward over the first length bytes of array only.
        if (protoSuffixLength > length) {
            return false;
        } else {
          for (int i=0; i < protoSuffixLength; i++){
            if (protoSuffix[protoSuffixLength-1-i] != array[length-1-i]) {
                return false;
            }
          }
        }
        return true;
    }

    public static final int indexOf(byte[] text, int start, int textlen, byte[] pattern) {
        int tx_pos = start;
        int pat_pos = 0;
        // Rebuilt on every call; it fails on an empty pattern because shift[0] is written
        // unconditionally.
        int[] skipTable = buildSkipTable(pattern);
        int pat_len = pattern.length;
    
        while(tx_pos < start+textlen) {
    	    // KMP-style fallback: on a mismatch, retry with the shorter matched prefix until one
    	    // fits or pat_pos reaches -1.
    	    while(pat_pos > -1 && pattern[pat_pos] != text[tx_pos]) {
    		pat_pos = skipTable[pat_pos];
    	    }
            tx_pos++;
            pat_pos++;
    	    if(pat_pos >= pat_len) {
                // Returns an absolute index into text, not one relative to start.
                return tx_pos - pat_pos;
            }
        }
        return -1;
    }
    
    private static final int[] buildSkipTable(byte[] pattern) {
        int[] shift = new int[pattern.length];
        shift[0] = -1;
        int patPos = 0;
        int patShiftPos = -1;
        while(patPos < (pattern.length - 1) ) {
    	    while(patShiftPos > -1 && pattern[patPos] != pattern[patShiftPos]) {
        	patShiftPos = shift[patShiftPos];
            }
    	    patPos++;
    	    patShiftPos++;
    	    // Optimised failure link: if the next character would mismatch the same way, skip
    	    // straight to that link's own fallback.
    	    if(pattern[patPos] == pattern[patShiftPos]) 
    		shift[patPos] = shift[patShiftPos];
    	    else
    		shift[patPos] = patShiftPos;
        }
        return shift;
    }
}
