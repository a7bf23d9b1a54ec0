package danger.text.span;

/**
 * Text and spans that cannot change once made. The spans are copied from the source when it is
 * Spanned; suffixWith and prefixWith make new strings that keep them.
 */
public class SpannedString implements Spanned
{
    public SpannedString(CharSequence source)
    {
        this(source, 0, source.length());
    }

    /**
     * Copies source from start to end with the spans within it; see SpannableString.
     */
    public SpannedString(CharSequence source, int start, int end)
    {
        mSpans = new SpannableString(source, start, end);
    }

    /**
     * Returns this text followed by suffix. A span ending at the end of this text grows over the
     * suffix when its flags have bit 2, and an empty span there without bit 1 stays before it, as
     * for text inserted into a TextBuffer.
     */
    public SpannedString suffixWith(CharSequence suffix)
    {
        // Only the characters of suffix are taken. Spans on suffix itself are not carried over.
        return insert(mSpans.length(), suffix.toString());
    }

    /**
     * Returns prefix followed by this text. Spans move right by the length of prefix, except that
     * a span starting at 0 without bit 1 in its flags grows over the prefix.
     */
    public SpannedString prefixWith(CharSequence prefix)
    {
        return insert(0, prefix.toString());
    }

    /**
     * Makes a new string with text inserted at where. A bound at where stays before the inserted
     * text, except a start with bit 1 or an end with bit 2 in its flags, which moves after it.
     */
    private SpannedString insert(int where, String text)
    {
        String old = mSpans.toString();
        // The new string is built from plain text, so it starts with no spans. Each old span is
        // then set again at its moved bounds.
        SpannedString result = new SpannedString(old.substring(0, where) + text + old.substring(where));
        Object[] spans = mSpans.getAllSpans(null);

        if (spans != null)
        {
            int count = text.length();

            for (int i = 0; i < spans.length; i++)
            {
                int st = mSpans.getSpanStart(spans[i]);
                int en = mSpans.getSpanEnd(spans[i]);
                int fl = mSpans.getSpanFlags(spans[i]);

                // For example, inserting 3 characters at 5 leaves a span 5..8 without bit 1 at
                // 5..11. With bit 1 it moves to 8..11.
                if (st > where || (st == where && (fl & 1) != 0))
                    st += count;
                if (en > where || (en == where && (fl & 2) != 0))
                    en += count;

                // The flags are kept unchanged, so a later suffixWith or prefixWith treats the
                // span the same way.
                result.mSpans.setSpan(spans[i], st, en, fl, false);
            }
        }

        return result;
    }

    public int length()
    {
        return mSpans.length();
    }

    public char charAt(int index)
    {
        return mSpans.charAt(index);
    }

    public CharSequence subSequence(int start, int end)
    {
        // The copy keeps only the spans that lie within start..end, through the range constructor.
        return new SpannedString(this, start, end);
    }

    public String toString()
    {
        return mSpans.toString();
    }

    public int getSpanStart(Object what)
    {
        return mSpans.getSpanStart(what);
    }

    public int getSpanEnd(Object what)
    {
        return mSpans.getSpanEnd(what);
    }

    public int getSpanFlags(Object what)
    {
        return mSpans.getSpanFlags(what);
    }

    public int nextSpanTransition(int start, int limit, Class kind)
    {
        return mSpans.nextSpanTransition(start, limit, kind);
    }

    public Object[] getSpansOverlapping(int start, int end, Class kind)
    {
        return mSpans.getSpansOverlapping(start, end, kind);
    }

    public Object[] getAllSpans(Class kind)
    {
        return mSpans.getAllSpans(kind);
    }

    /**
     * Holds the text and spans; never handed out, so they cannot change.
     */
    private final SpannableString mSpans;
}
