package danger.text.span;

/**
 * Text that cannot change, with spans that can be set and removed. Span watchers attached to it
 * are told of span changes through StandardSpannable, as TextBuffer does.
 */
public class SpannableString implements Spannable
{
    /**
     * Copies the text, and the spans too when source is Spanned. No watcher is told of the
     * copied spans.
     */
    public SpannableString(CharSequence source)
    {
        // A null source throws at source.length().
        this(source, 0, source.length());
    }

    /**
     * Copies the text from start to end and the spans within it, shifted by start. A span
     * reaching past either end is cut there; one lying wholly outside is left out.
     */
    SpannableString(CharSequence source, int start, int end)
    {
        // substring throws when start or end lies outside source, before any span is copied.
        mText = source.toString().substring(start, end);

        if (source instanceof Spanned)
        {
            Spanned sp = (Spanned) source;
            Object[] spans = sp.getAllSpans(null);

            // getAllSpans returns null, not an empty array, when there are no spans.
            if (spans != null)
            {
                for (int i = 0; i < spans.length; i++)
                {
                    int st = sp.getSpanStart(spans[i]);
                    int en = sp.getSpanEnd(spans[i]);

                    // Empty spans are kept when they sit inside the range, other spans only when
                    // they overlap it, so cutting never makes a new empty span.
                    if (st == en ? (st < start || st > end) : (en <= start || st >= end))
                        continue;

                    // Each span is cut to the range and then shifted. With start 5 and end 10, a
                    // span 3..7 becomes 0..2, and an empty span at 10 ends up at 5.
                    if (st < start) st = start;
                    if (en > end) en = end;

                    // No watcher is told, and boundsCheck is skipped because the cut bounds lie
                    // within the copied text.
                    setSpan(spans[i], st - start, en - start, sp.getSpanFlags(spans[i]), false);
                }
            }
        }
    }

    public int length()
    {
        return mText.length();
    }

    public char charAt(int index)
    {
        return mText.charAt(index);
    }

    public CharSequence subSequence(int start, int end)
    {
        return new SpannedString(this, start, end);
    }

    public String toString()
    {
        return mText;
    }

    public synchronized void setSpan(Object what, int start, int end, int flags)
    {
        // The check comes first, so a rejected span leaves both the arrays and the watchers
        // untouched.
        StandardSpannable.boundsCheck(what, start, end, flags, length());
        setSpan(what, start, end, flags, true);
    }

    /**
     * Sets a span, telling the span watchers only when notify is true. Setting a span to what it
     * already is changes nothing and tells no one.
     */
    void setSpan(Object what, int start, int end, int flags, boolean notify)
    {
        int i = indexOf(what);

        // Returning before the will-be-set notice means watchers hear nothing of a change that
        // changes nothing.
        if (i >= 0 && mSpanStarts[i] == start && mSpanEnds[i] == end && mSpanFlags[i] == flags)
            return;

        Object notification = null;
        if (notify)
            notification = StandardSpannable.notifySpanWillBeSet(this, what, start, end, flags);

        if (i < 0)
        {
            // The arrays grow as needed; new spans go last so spans stay in the order set.
            if (mSpanCount == mSpanKeys.length)
            {
                // Capacity grows 4, 12, 28 and so on.
                int size = mSpanCount * 2 + 4;
                Object[] keys = new Object[size];
                int[] starts = new int[size];
                int[] ends = new int[size];
                int[] flagsArray = new int[size];

                System.arraycopy(mSpanKeys, 0, keys, 0, mSpanCount);
                System.arraycopy(mSpanStarts, 0, starts, 0, mSpanCount);
                System.arraycopy(mSpanEnds, 0, ends, 0, mSpanCount);
                System.arraycopy(mSpanFlags, 0, flagsArray, 0, mSpanCount);

                mSpanKeys = keys;
                mSpanStarts = starts;
                mSpanEnds = ends;
                mSpanFlags = flagsArray;
            }

            // A span that is already attached keeps its place, and setting it again only changes
            // its bounds and flags.
            i = mSpanCount++;
            mSpanKeys[i] = what;
        }

        mSpanStarts[i] = start;
        mSpanEnds[i] = end;
        mSpanFlags[i] = flags;

        StandardSpannable.notifySpanSetOrRemoved(notification);
    }

    public synchronized void removeSpan(Object what)
    {
        int i = indexOf(what);

        if (i < 0)
            return;

        Object notification = StandardSpannable.notifySpanWillBeRemoved(this, what);

        // Removal keeps the order of the remaining spans.
        System.arraycopy(mSpanKeys, i + 1, mSpanKeys, i, mSpanCount - (i + 1));
        System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i, mSpanCount - (i + 1));
        System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i, mSpanCount - (i + 1));
        System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i, mSpanCount - (i + 1));
        mSpanCount--;
        // This clears the freed slot so the array no longer holds the removed span.
        mSpanKeys[mSpanCount] = null;

        StandardSpannable.notifySpanSetOrRemoved(notification);
    }

    public synchronized int getSpanStart(Object what)
    {
        int i = indexOf(what);
        return (i < 0) ? -1 : mSpanStarts[i];
    }

    public synchronized int getSpanEnd(Object what)
    {
        int i = indexOf(what);
        return (i < 0) ? -1 : mSpanEnds[i];
    }

    public synchronized int getSpanFlags(Object what)
    {
        int i = indexOf(what);
        return (i < 0) ? 0 : mSpanFlags[i];
    }

    /**
     * Only bounds strictly inside (start, limit) count. If none do, limit is returned unchanged.
     */
    public synchronized int nextSpanTransition(int start, int limit, Class kind)
    {
        for (int i = 0; i < mSpanCount; i++)
        {
            if (kind != null && !kind.isInstance(mSpanKeys[i]))
                continue;

            int st = mSpanStarts[i];
            int en = mSpanEnds[i];

            // Bounds equal to start or limit are ignored. With start 3 and limit 10, spans 3..6
            // and 8..12 give 6.
            if (st > start && st < limit)
                limit = st;
            if (en > start && en < limit)
                limit = en;
        }
        return limit;
    }

    /**
     * Returns the spans of kind (null for all) that overlap start to end, in the order they were
     * set, or null when there are none. A span merely touching the range does not overlap it.
     */
    public synchronized Object[] getSpansOverlapping(int start, int end, Class kind)
    {
        int count = 0;
        // The tests are strict, so an empty span at 5 overlaps 3..8 but one at 3 does not.
        for (int i = 0; i < mSpanCount; i++)
            if (mSpanEnds[i] > start && mSpanStarts[i] < end
                    && (kind == null || kind.isInstance(mSpanKeys[i])))
                count++;

        if (count == 0)
            return null;

        Object[] ret = new Object[count];
        int j = 0;
        for (int i = 0; i < mSpanCount; i++)
            if (mSpanEnds[i] > start && mSpanStarts[i] < end
                    && (kind == null || kind.isInstance(mSpanKeys[i])))
                ret[j++] = mSpanKeys[i];

        return ret;
    }

    /**
     * Returns all spans of kind (null for all) in the order they were set, or null when there
     * are none.
     */
    public synchronized Object[] getAllSpans(Class kind)
    {
        // The widest possible range lets every span, empty ones included, pass the overlap test.
        return getSpansOverlapping(Integer.MIN_VALUE, Integer.MAX_VALUE, kind);
    }

    private int indexOf(Object what)
    {
        // Spans are matched by identity, not equals, so equal but distinct objects count as
        // separate spans.
        for (int i = 0; i < mSpanCount; i++)
            if (mSpanKeys[i] == what)
                return i;
        return -1;
    }

    private final String mText;

    /**
     * Parallel arrays; only the first mSpanCount entries are live.
     */
    private Object[] mSpanKeys = new Object[0];
    private int[] mSpanStarts = new int[0];
    private int[] mSpanEnds = new int[0];
    private int[] mSpanFlags = new int[0];
    private int mSpanCount = 0;
}
