/*
 * Text MIME part whose payload is decoded into a String using its Content-Type charset.
 */
package danger.mime;

import java.io.UnsupportedEncodingException;

public class Text extends Part
{
    public Text(byte[] data)
    {
        super(data);
    }

    public Text(byte[] data, int offset, int length)
    {
        super(data, offset, length);
    }

    public final String getCharset()
    {
        // With no Content-Type header or charset property, the charset is us-ascii; the name is
        // lower-cased.
        RFC822Header h = getHeader("Content-Type");

        if (null == h) {
            return "us-ascii";
        }

        String charset = h.propertyValue("charset");
        if (null == charset) {
            charset = "us-ascii";
        }
        return charset.toLowerCase();
    }

    public final String toString() {
        // Transfer-decodes anew on every call; an unsupported charset gives an empty string.
        decodePayload();
        try {
            return new String(mDecodedPayload, getCharset());
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
