package danger.io.obex;

//======================================================================
//================================================== VTokenizer
//======================================================================
/**
 * Essentially a StringTokenizer that understands the backslash quoting
 * format.
 * Does not gobble up empty tokens at the beginning or end.
 * <pre>
 *   new String[]{"a","b","c"} = new VTokenizer("a;b;c")
 *   new String[]{"","b","c"} = new VTokenizer(";b;c")
 *   new String[]{"a","b",""} = new VTokenizer("a;b;")
 *   new String[]{"", "", ""} = new VTokenizer(";;")
 * </pre>
 */
public class VTokenizer
{
    /**
     * Walks the line once; each next() returns the following segment, and empty string after the
     * end.
     */
    private String mLine;
    private int mLength;
    private int mCursor;

    public VTokenizer(String line)
        {
        mLine = line;
        mLength = line.length();
        mCursor = 0;
        }

    public final String next()
        {
        StringBuilder s = new StringBuilder();
        char c;

        while (mCursor < mLength)
            {
            c = mLine.charAt(mCursor++);

            // The separator is consumed and not returned, so ";;" yields empty tokens between.
            if (';' == c)
                {
                break;
                }
            else if ('\\' == c)
                {
                // no special handling once we're past end of buffer
                if (mCursor < mLength)
                    {
                    c = mLine.charAt(mCursor++);
                    }
                }
            s.append(c);
            }
        return s.toString();
        }
}
