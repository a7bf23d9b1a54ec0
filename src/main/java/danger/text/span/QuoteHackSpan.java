/*
 * Treats the run of '>' characters at the start of a paragraph, plus at most one following space,
 * as that paragraph's left margin. modifyLeftMargin measures the width of that run, drawLeftMargin
 * draws it, and getVerticalDimensions grows the line's ascent and descent to fit it. Each method
 * rescans the prefix from the paragraph start. modifyLeftMargin keeps a one-entry result cache, a
 * cache of the character spans near the prefix, and per-font widths of '>' and ' '. textChanged
 * and the span-watcher callbacks reset the first two through invalidateCaches.
 */
package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;
import danger.util.StringWrapper;

// Indents and formats quoted lines (leading '>' characters) by
// acting as a LeftMarginSpan and LineHeightSpan.

public class QuoteHackSpan
    implements TextWatcherSpan, SpanWatcherSpan,
               LeftMarginSpan, LineHeightSpan
{
    public QuoteHackSpan() {
    }

// implementation of LeftMarginSpan
    public int modifyLeftMargin(int left, Object[] spans, Font f,
                                CharSequence cs, int start, int end,
                                int dir) {
        // An empty paragraph gets no quote margin, so left comes back unchanged and no cache is
        // touched.
        if (start == end)
            return left;

        // One-entry result cache keyed on the buffer instance, paragraph start and font; textChanged and
        // metric span changes clear it so a stale width is never reused.
        if (cs == mCacheBuffer && start == mCacheOffset && f == mCacheFont) {
            return left + mCacheReturn;
        }

        CharSequence text = cs;
        if (text instanceof StringWrapper)
            text = text.toString();

        int pos = start;
        int len = text.length();
        boolean space = false;

        // Skip the run of '>' characters and at most one following space.
        while (pos < len) {
            char ch = text.charAt(pos);

            if (ch == '>') {
                pos++;
                continue;
            }

            // A space counts only after at least one '>', so a paragraph that begins with a space
            // leaves pos equal to start. Example: ">> hi" scanned from offset 0 stops at pos 3
            // with space true, while " >x" stops at pos 0.
            if (pos != start && ch == ' ') {
                space = true;
                pos++;
            }

            break;
        }

        // No quote prefix means no extra margin, and the result cache keeps its previous entry.
        if (pos == start)
            return left;

        int ret;

        // The character-span cache covers the text from start to the next character-span
        // transition. It is refilled when the buffer differs or when the prefix reaches outside
        // that range.
        if (cs != mSpanCacheBuffer || start < mSpanCacheStart ||
            pos > mSpanCacheEnd) {
            mSpanCacheBuffer = cs;
            mSpanCacheStart = start;
            mSpanCacheEnd =
                ((Spanned) cs).nextSpanTransition(start, cs.length(),
                                                  CharacterSpan.CHARACTER_SPAN_TYPE);
            mCachedCharacterSpans =
                ((Spanned) cs).getSpansOverlapping(start, mSpanCacheEnd,
                                                   CharacterSpan.CHARACTER_SPAN_TYPE);
        }

        // A prefix with character spans, or one that crosses a transition, is measured by
        // CharacterSpan.Series.getAdvance so that span fonts apply. Otherwise the width comes from
        // plain per-character arithmetic in f.
        if (mCachedCharacterSpans != null ||
            start < mSpanCacheStart || pos > mSpanCacheEnd) {
            ret = CharacterSpan.Series.getAdvance(f, cs, start, pos - start);
        } else {
            // The '>' and ' ' widths depend only on the font, so they survive invalidateCaches and
            // are refreshed only when the font changes.
            if (f != mCachedFont) {
                mCachedFont = f;
                mCachedQuoteWidth = f.charWidth('>');
                mCachedSpaceWidth = f.charWidth(' ');
            }

            // Example: with '>' 6 wide and ' ' 3 wide, ">> x" gives pos - start = 3, so the width
            // is (3 - 1) * 6 + 3 = 15. For ">>x" the width is 2 * 6 = 12.
            if (space) {
                ret = (pos - start - 1) * mCachedQuoteWidth +
                    mCachedSpaceWidth;
            } else {
                ret = (pos - start) * mCachedQuoteWidth;
            }
        }

        mCacheBuffer = cs;
        mCacheOffset = start;
        mCacheFont = f;
        mCacheReturn = ret;
        
        return left + ret;
    }

    /**
     * Repeats the prefix scan and draws those characters at x through
     * CharacterSpan.Series.drawText, passing the paragraph's spans and selection highlighting, and
     * returns that call's result. When there is no '>', the length passed is zero.
     */
    public int drawLeftMargin(Pen p, int x, int y,
                              int ascent, int descent,
                              Object[] spans, CharSequence cs,
                              int start, int end, int layoutDirection,
                              Object[] allSpans) {
        if (start == end)
            return 0;
        
        CharSequence text = cs;
        if (text instanceof StringWrapper)
            text = text.toString();

        int pos = start;
        int len = text.length();

        while (pos < len) {
            char ch = text.charAt(pos);

            if (ch == '>') {
                pos++;
                continue;
            }
            
            if (pos != start && ch == ' ') {
                pos++;
            }
            
            break;
        }

        return CharacterSpan.Series.drawText(p, x, y, ascent, descent, cs,
                                             start, pos - start, allSpans,
                                             SelectionSpan.SELECTION_SPAN_TYPE);
    }

// implementation of LineHeightSpan
    public int getVerticalDimensions(Font f, CharSequence cs, int start,
                                     int end, int dir, Object[] spans,
                                     int descent, int ascent, int gap) {
        // The result packs the total height, ascent + descent, into the upper 16 bits and the
        // ascent into the lower 16. Because + binds tighter than <<, ascent 10 and descent 3 give
        // (13 << 16) | 10.
        if (start == end)
            return (ascent + descent << 16) | ascent;

        CharSequence text = cs;
        if (text instanceof StringWrapper)
            text = text.toString();

        int pos = start;
        int len = text.length();

        while (pos < len) {
            char ch = text.charAt(pos);

            if (ch == '>') {
                pos++;
                continue;
            }

            if (pos != start && ch == ' ') {
                pos++;
            }

            break;
        }
        
        if (pos == start)
            return (ascent + descent << 16) | ascent;
        
        int dims = CharacterSpan.Series.
            getVerticalDimensions(f, cs, start, pos - start);

        // Unpacks the prefix's own dimensions, which use the same format, and recovers the descent
        // as the total minus the ascent.
        int newascent = dims & 0xffff;
        int newdescent = (dims >> 16) - newascent;

        // Each dimension takes the larger of the incoming value and the prefix's value. A quote
        // drawn in a larger font therefore makes the line taller, but never shorter.
        if (newascent > ascent)
            ascent = newascent;

        if (newdescent > descent)
            descent = newdescent;

        return (ascent + descent << 16) | ascent;
    }

    // Implementation of TextWatcherSpan
    public void textWillChange(Spanned s, int start, int count) {
    }

    /**
     * Any edit can shift offsets or characters, so both the result cache and the span cache are
     * dropped.
     */
    public void textChanged(Spanned s, int start, int before, int count) {
        invalidateCaches();
    }

    public void afterTextChanged(Spanned s) {
    }
    
    // Implementation of SpanWatcherSpan
    public void spanAdded(Spannable s, Object span, int start, int end, int flags) {
        // Only spans that change metrics can affect the prefix width, so other span edits keep the
        // caches.
        if (span instanceof MetricAffectingSpan)
            invalidateCaches();
    }

    public void spanRemoved(Spannable s, Object span, int start, int end, int flags) {
        if (span instanceof MetricAffectingSpan)
            invalidateCaches();
    }

    public void spanChanged(Spannable s, Object span,
                            int oldStart, int oldEnd, int oldFlags,
                            int newStart, int newEnd, int newFlags) {
        if (span instanceof MetricAffectingSpan)
            invalidateCaches();
    }

    /**
     * Resets the result cache and the span cache, while the font-keyed width cache stays.
     */
    private void invalidateCaches() {
        mCacheBuffer = null;
        mCacheOffset = -1;
        mCacheReturn = -1;
        mSpanCacheBuffer = null;
        mCachedCharacterSpans = null;
        mSpanCacheStart = -1;
        mSpanCacheEnd = -1;
    }

    /**
     * The result cache holds the buffer, paragraph start and font that the last width was computed
     * for, along with that width.
     */
    CharSequence mCacheBuffer = null;
    int mCacheOffset = -1;
    int mCacheReturn = -1;
    Font mCacheFont;
    CharSequence mSpanCacheBuffer = null;
    Object[] mCachedCharacterSpans;
    int mSpanCacheStart, mSpanCacheEnd;
    Font mCachedFont;
    int mCachedQuoteWidth;
    int mCachedSpaceWidth;
}
