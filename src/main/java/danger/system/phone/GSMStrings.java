package danger.system.phone;

/**
 * Conversions between Java strings and the GSM 03.38 7-bit default alphabet, packed (SMS user
 * data, 8 septets in 7 octets, least significant bit first) or one septet per octet (SIM EF
 * alpha fields, the 27.007 "HEX" character set); and the hex, BCD and integer helpers of the
 * SIM and modem code.
 *
 * Characters of the extension table are sent as the escape 0x1B followed by their code, so they
 * take two septets. Characters outside the alphabet are sent as a space.
 */
public final class GSMStrings {

    // The character at index n has the 7-bit value n. Index 0x1B is the escape to the extension
    // table and stands for no character.
    private static final String DEFAULT_ALPHABET =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5" +
        "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9" +
        " !\"#\u00a4%&'()*+,-./" +
        "0123456789:;<=>?" +
        "\u00a1ABCDEFGHIJKLMNO" +
        "PQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7" +
        "\u00bfabcdefghijklmno" +
        "pqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    private static final int ESCAPE = 0x1B;
    private static final int SPACE = 0x20;

    // EXTENSION_CHARS.charAt(i) is sent as ESCAPE followed by EXTENSION_CODES[i].
    private static final String EXTENSION_CHARS = "\f^{}\\[~]|\u20ac";
    private static final byte[] EXTENSION_CODES = { 0x0A, 0x14, 0x28, 0x29, 0x2F, 0x3C, 0x3D, 0x3E, 0x40, 0x65 };

    // BCD digits of SIM dialing numbers; 0xE has no character and 0xF ends the number.
    private static final String BCD_DIGITS = "0123456789*#,?";

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private GSMStrings() {
    }

    /**
     * Returns the 7-bit value of c, ESCAPE << 8 | code for a character of the extension table, or
     * -1 when c is not in the alphabet.
     */
    private static int lookup(char c) {
        // Index 0x1B holds the escape only as a placeholder, so that character is not taken as a
        // 7-bit value.
        int i = DEFAULT_ALPHABET.indexOf(c);
        if (i >= 0 && i != ESCAPE) {
            return i;
        }
        i = EXTENSION_CHARS.indexOf(c);
        if (i >= 0) {
            // For example '{' is at index 2, its code 0x28, giving 0x1B28.
            return (ESCAPE << 8) | EXTENSION_CODES[i];
        }
        return -1;
    }

    /** True when c can be sent in the 7-bit alphabet, extension table included. */
    public static boolean isIn7BitAlphabet(char c) {
        return lookup(c) >= 0;
    }

    /** True when c is in the extension table and so takes two septets. */
    public static boolean isExtendedCharacter(char c) {
        return EXTENSION_CHARS.indexOf(c) >= 0;
    }

    /**
     * Returns the 7-bit value of c (its code in the extension table for an extended character),
     * or a space when c is not in the alphabet.
     */
    public static char get7BitValue(char c) {
        final int value = lookup(c);
        // The mask drops the escape, so '{' gives 0x28, which on its own reads as '(' in the
        // default alphabet.
        return (char) ((value < 0) ? SPACE : (value & 0x7F));
    }

    /** Returns the septets of s, two for each extended character. */
    private static byte[] toSeptets(String s) {
        final int length = s.length();
        // Room for the worst case, every character extended; trimmed to count below.
        byte[] septets = new byte[2 * length];
        int count = 0;
        for (int i = 0; i < length; i++) {
            int value = lookup(s.charAt(i));
            if (value < 0) {
                // A character outside the alphabet is sent as a space.
                value = SPACE;
            } else if (value > 0x7F) {
                septets[count++] = ESCAPE;
            }
            septets[count++] = (byte) (value & 0x7F);
        }
        byte[] result = new byte[count];
        System.arraycopy(septets, 0, result, 0, count);
        return result;
    }

    /**
     * Returns the text of count septets. After an escape a code missing from the extension table
     * gives its default-alphabet character.
     */
    private static String fromSeptets(byte[] septets, int count) {
        StringBuilder sb = new StringBuilder(count);
        boolean escaped = false;
        for (int i = 0; i < count; i++) {
            final int value = septets[i] & 0x7F;
            if (escaped) {
                escaped = false;
                int ext = -1;
                for (int j = 0; j < EXTENSION_CODES.length && ext < 0; j++) {
                    if (EXTENSION_CODES[j] == value) {
                        ext = j;
                    }
                }
                // An escape followed by another escape gives a space.
                sb.append((ext >= 0) ? EXTENSION_CHARS.charAt(ext)
                                     : ((value == ESCAPE) ? ' ' : DEFAULT_ALPHABET.charAt(value)));
            } else if (value == ESCAPE) {
                escaped = true;
            } else {
                sb.append(DEFAULT_ALPHABET.charAt(value));
            }
        }
        return sb.toString();
    }

    /** Packs s into septets and returns the octets as hex. */
    public static String encode7BitTo8BitString(String s) {
        return encode7BitTo8BitString(s, 0);
    }

    /**
     * Packs s into septets after fillBits zero bits (which align the text after a user data
     * header) and returns the octets as hex.
     */
    public static String encode7BitTo8BitString(String s, int fillBits) {
        final byte[] septets = toSeptets(s);
        // Octets for the bits used, rounded up: 8 septets with no fill give (0 + 56 + 7) / 8 = 7,
        // with 1 fill bit 8.
        byte[] octets = new byte[(fillBits + 7 * septets.length + 7) / 8];
        int bit = fillBits;
        for (int i = 0; i < septets.length; i++, bit += 7) {
            // The septet is shifted to its bit position; when that position is above 1 it spills
            // into the next octet.
            final int value = septets[i] << (bit & 7);
            octets[bit >> 3] |= (byte) value;
            if ((value >> 8) != 0) {
                octets[(bit >> 3) + 1] |= (byte) (value >> 8);
            }
        }
        return byteArrayToHexString(octets);
    }

    /** Unpacks septetCount septets from the octets starting at offset. */
    public static String decode8BitTo7BitString(byte[] octets, int offset, int septetCount) {
        return decode8BitTo7BitString(octets, offset, septetCount, 0);
    }

    /**
     * Unpacks septetCount septets from the octets starting at offset, after skipping fillBits
     * bits. Decoding stops early when the octets run out.
     */
    public static String decode8BitTo7BitString(byte[] octets, int offset, int septetCount, int fillBits) {
        // A negative count gives an empty string.
        byte[] septets = new byte[Math.max(septetCount, 0)];
        int count = 0;
        int bit = offset * 8 + fillBits;
        // Stops when fewer than 7 bits are left; this also makes sure index + 1 exists whenever
        // shift > 1.
        while (count < septetCount && bit + 7 <= octets.length * 8) {
            final int index = bit >> 3;
            final int shift = bit & 7;
            int value = (octets[index] & 0xFF) >> shift;
            // With shift 0 or 1 all 7 bits lie in this octet.
            if (shift > 1) {
                value |= (octets[index + 1] & 0xFF) << (8 - shift);
            }
            septets[count++] = (byte) (value & 0x7F);
            bit += 7;
        }
        return fromSeptets(septets, count);
    }

    /** Returns s in the 27.007 "HEX" character set: two hex digits per septet. */
    public static String toGSM0707HexString(String s) {
        return byteArrayToHexString(toSeptets(s));
    }

    /**
     * Returns the text of a string in the 27.007 "HEX" character set, or an empty string when it
     * is not made of pairs of hex digits.
     */
    public static String fromGSM0707HexString(String hex) {
        final int length = hex.length();
        // Odd length or a non-hex digit gives an empty string, not an exception.
        if (length % 2 != 0) {
            return "";
        }
        for (int i = 0; i < length; i++) {
            if (Character.digit(hex.charAt(i), 16) < 0) {
                return "";
            }
        }
        final byte[] septets = hexStringToByteArray(hex, 0, length);
        return fromSeptets(septets, septets.length);
    }

    /**
     * Returns the text of a SIM EF alpha field held in bytes offset to end (exclusive): GSM
     * default alphabet one septet per byte up to the first 0xFF, or one of the UCS2 forms that
     * start with 0x80, 0x81 or 0x82 (TS 11.11 annex B).
     */
    public static String EFStringToString(byte[] bytes, int offset, int end) {
        StringBuilder sb = new StringBuilder();
        // An empty range reads as 0xFF and so gives an empty string.
        final int first = (offset < end) ? (bytes[offset] & 0xFF) : 0xFF;
        if (first == 0x80) {
            // 16-bit characters, high byte first
            for (int i = offset + 1; i + 1 < end; i += 2) {
                final int c = ((bytes[i] & 0xFF) << 8) | (bytes[i + 1] & 0xFF);
                if (c == 0xFFFF) {
                    break;
                }
                sb.append((char) c);
            }
            return sb.toString();
        }
        if (first == 0x81 || first == 0x82) {
            // A character count and a base; bytes with the top bit set are offsets from the base,
            // the others default-alphabet characters.
            final int count = bytes[offset + 1] & 0xFF;
            int base;
            int start;
            if (first == 0x81) {
                // The 0x81 base is one byte shifted by 7: 0x08 gives 0x400, and a byte 0x90 then
                // gives 0x400 + 0x10 = 0x410.
                base = (bytes[offset + 2] & 0xFF) << 7;
                start = offset + 3;
            } else {
                base = ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
                start = offset + 4;
            }
            for (int i = start; i < start + count && i < end; i++) {
                final int b = bytes[i] & 0xFF;
                sb.append((b >= 0x80) ? (char) (base + (b & 0x7F)) : DEFAULT_ALPHABET.charAt(b));
            }
            return sb.toString();
        }
        int i = offset;
        // The field ends at the first 0xFF padding byte or at end.
        while (i < end && bytes[i] != (byte) 0xFF) {
            i++;
        }
        byte[] septets = new byte[i - offset];
        System.arraycopy(bytes, offset, septets, 0, septets.length);
        return fromSeptets(septets, septets.length);
    }

    /**
     * Writes s as a SIM EF alpha field, one septet per byte, into bytes offset to end (exclusive)
     * and pads the rest with 0xFF.
     *
     * @throws ArrayIndexOutOfBoundsException when s does not fit
     */
    public static void stringToEFString(byte[] bytes, int offset, int end, String s) {
        final byte[] septets = toSeptets(s);
        // Checked before copying, so nothing is written when s does not fit.
        if (offset + septets.length > end) {
            throw new ArrayIndexOutOfBoundsException(offset + septets.length);
        }
        System.arraycopy(septets, 0, bytes, offset, septets.length);
        for (int i = offset + septets.length; i < end; i++) {
            bytes[i] = (byte) 0xFF;
        }
    }

    /**
     * Returns the dialing number BCD-coded in bytes offset to end (exclusive), low nibble first,
     * up to the first 0xF nibble; an international type of address gives a leading '+'.
     */
    public static String EFPhoneNumberToString(byte[] bytes, int offset, int end, byte typeOfAddress) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < end; i++) {
            final int low = bytes[i] & 0x0F;
            final int high = (bytes[i] >> 4) & 0x0F;
            // Low nibble first: the byte 0x21 gives "12"; 0xF in either nibble ends the number.
            if (low == 0x0F) {
                break;
            }
            // A nibble 0xE adds nothing, but the scan goes on.
            if (low < BCD_DIGITS.length()) {
                sb.append(BCD_DIGITS.charAt(low));
            }
            if (high == 0x0F) {
                break;
            }
            if (high < BCD_DIGITS.length()) {
                sb.append(BCD_DIGITS.charAt(high));
            }
        }
        // The '+' is added only when at least one digit was found.
        if (sb.length() > 0 && (typeOfAddress & 0x70) == 0x10) {
            sb.insert(0, '+');
        }
        return sb.toString();
    }

    /** Returns the digits of a swapped-nibble BCD field (such as the ICCID) up to the first 0xF. */
    public static String EFBCDToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            final int low = bytes[i] & 0x0F;
            final int high = (bytes[i] >> 4) & 0x0F;
            if (low == 0x0F) {
                break;
            }
            // forDigit gives lower-case letters; the byte 0x98 gives "89".
            sb.append(Character.forDigit(low, 16));
            if (high == 0x0F) {
                break;
            }
            sb.append(Character.forDigit(high, 16));
        }
        return sb.toString();
    }

    /** Returns the big-endian unsigned value of count bytes starting at offset. */
    public static int unpackToInt(byte[] bytes, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            // {0x01, 0x02} gives 0x0102 = 258; with count above 4 the top bytes are lost, and with
            // 4 a high top bit makes the result negative.
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    /** Returns the low digits * 4 bits of value as that many upper-case hex digits. */
    public static String toHexString(int value, int digits) {
        char[] chars = new char[digits];
        for (int i = digits - 1; i >= 0; i--) {
            chars[i] = HEX_DIGITS.charAt(value & 0x0F);
            // Unsigned shift, so a negative value is not sign-filled: (-1, 2) gives "FF", (0x1234,
            // 2) gives "34".
            value >>>= 4;
        }
        return new String(chars);
    }

    /** Returns two upper-case hex digits per byte. */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The mask keeps the high nibble of a negative byte in 0 to 15.
            sb.append(HEX_DIGITS.charAt((bytes[i] >> 4) & 0x0F));
            sb.append(HEX_DIGITS.charAt(bytes[i] & 0x0F));
        }
        return sb.toString();
    }

    /** Returns the bytes of length hex digits (either case) of s starting at offset. */
    public static byte[] hexStringToByteArray(String s, int offset, int length) {
        // With an odd length the last digit is ignored.
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < bytes.length; i++) {
            final int high = Character.digit(s.charAt(offset + 2 * i), 16);
            final int low = Character.digit(s.charAt(offset + 2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
