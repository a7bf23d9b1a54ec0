package danger.mime;

import danger.util.StringUtils;

import java.io.ByteArrayOutputStream;

/** Decodes the quoted-printable transfer encoding.
*/
public class QuotedPrintable {

    public final static byte[] decode(byte[] encodedData) {
        return decode(encodedData, 0, encodedData.length);
    }

    public final static byte[] decode(byte[] encodedData, int payloadOffset, int payloadLength)
    {
        ByteArrayOutputStream decodedData = new ByteArrayOutputStream();
        // The null charset makes the iterator read us-ascii.
        LineIterator li = new LineIterator(encodedData, payloadOffset, payloadLength, null);

        String line;

        line = li.nextLine();
        while (line != null) {
            int length;
            int i;
            char c;

            length = line.length();

            // find the last character that is neither white space nor a soft line break
            while (--length >= 0) {
                c = line.charAt(length);
                if (!Character.isWhitespace(c) && c != '=')
                    break;
            }

            // a line not ended by a soft line break ends with a line break of the text (RFC 2045 6.7)
            boolean soft = line.trim().endsWith("=");

            for (i = 0; i <= length; i++) {
                c = line.charAt(i);
                if (c == '=') {
                    int value;
                    // Reads the next two characters as hex, e.g. "=3D" writes 0x3D.
                    value = StringUtils.hexCharToInt(line.charAt(++i)) << 4;
                    value |= StringUtils.hexCharToInt(line.charAt(++i));
                    decodedData.write(value);
                } else {
                    // Unescaped characters keep only their low 7 bits.
                    c &= 0x7F;          // MSB MUST be 0
                    decodedData.write(c);
                }
            }

            line = li.nextLine();
            // A CRLF goes between lines not ended by a soft break, never after the last line.
            if (line != null && !soft) {
                decodedData.write('\r');
                decodedData.write('\n');
            }
        }

        return decodedData.toByteArray();
    }

}
