/*
 * Splits a byte range into logical lines for MIME parsing: CR, LF or CRLF ends a line unless the
 * next line starts with space or tab, which folds it in, and a backslash makes the next byte
 * literal. A blank line ends the headers, after which nextLine(true) returns null.
 */
package danger.mime;

import danger.util.StringUtils;

import java.io.ByteArrayOutputStream;

/** Iterates over the lines of a byte array, unfolding continuation lines
  *  and honouring backslash escapes.
  */
public class LineIterator {

    public LineIterator(byte[] data, String charset)
    {
        this(data, 0, data.length, charset);
    }

    public LineIterator(byte[] data, int offset, int length, String charset)
    {
        if (StringUtils.isEmpty(charset))
            charset = "us-ascii";

        mData = data;
        mCursor = offset;
        mEnd = offset + length;
        mCharset = charset;
    }

    public final String nextLine() {
        return nextLine(false);
    }

    /**
     * For "A: b\r\n c\r\nD: e\r\n\r\nbody" the first call returns "A: b c", the second returns "D:
     * e" and flags the blank line, leaving the cursor at body.
     */
    public final String nextLine(boolean stopAtBlank)
    {
        int status;
        byte[] data;
        boolean trapped;

        trapped = false;
        status = 0;
        data = mData;

        ByteArrayOutputStream line = new ByteArrayOutputStream();

        if (stopAtBlank && mHeadersComplete) return null;

        if (mCursor >= mEnd) return null;

        while (mCursor < mEnd) {
            byte b = data[mCursor++];
            if (trapped) {
                line.write(b);
                trapped = false;
                continue;
            }

            switch(b) {
            case '\r':
                // A CR before LF is skipped so CRLF counts as one break.
                if (nextIsNewline()) {
                    continue;
                }
                // fall through to the LF case if not followed by \n
            case '\n':
                // A second break in a row is a blank line; the text before it is returned.
                if (status != 0) {
                    mHeadersComplete = true;
                    return makeString(line);
                }
                status = 1;
                continue;
            case ' ':
            case '\t':
                // white space after a line break continues the line (and is kept, RFC 822 3.1.1)
                line.write(b);
                status = 0;
                continue;

            case '\\':
                // The backslash is dropped; the next byte is written as is.
                trapped = true;
                break;

            default:
                if (status != 0) {
                    // This byte begins the next line, so it is pushed back for the next call.
                    mCursor--;
                    return makeString(line);
                }

                line.write(b);
            }
        }
        return makeString(line);
    }

    /**  Helper method - returns true if the next character is a newline, false otherwise.
      */
    private final boolean nextIsNewline()
    {
        if (mCursor >= mEnd) {
            return false;
        }
        return mData[mCursor] == '\n';
    }

    private final String makeString(ByteArrayOutputStream stream)
    {
        byte[] bytes = stream.toByteArray();
        String str;
        try {
            // Any decoding failure, such as an unknown charset, yields an empty string.
            str = new String(bytes, mCharset);
        } catch (Exception e) {
            str = "";
        }
        return str;
    }

    public final int getCurrentOffset() {
        return mCursor;
    }

    int mCursor;
    int mEnd;
    byte[] mData;

    String mCharset;
    boolean mHeadersComplete;
}
