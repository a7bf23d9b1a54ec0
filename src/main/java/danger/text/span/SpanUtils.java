/*
 * Static helpers that edit and query spans on text. The font and style add/remove helpers share
 * one pattern: collect the spans overlapping the target range, write new spans with the merged or
 * masked values over the range, then remove the originals. Copies of the originals' parts outside
 * the range are re-added, so attributes there are kept. setAlignment first widens its range to
 * whole lines, the sort helpers order span arrays by position using shared comparators, and
 * cleanse rebuilds text keeping only recognised span types.
 */
package danger.text.span;

import danger.ui.Font;
import danger.util.Arrays;

import java.util.Comparator;

/**
 * Span-related static utility classes.
 */
public class SpanUtils
{
    private SpanUtils() { }

    public static void addURL(Spannable dst, int dstStart, int dstEnd,
                              String url) {
        // Attaches a new URLSpan carrying url across the whole range.
        dst.setSpan(new URLSpan(url), dstStart, dstEnd, 1);
    }

    public static void addAnchor(Spannable dst, int dstStart,
                                 String link) {
        // The anchor is a zero-length span placed at dstStart.
        dst.setSpan(new AnchorSpan.Standard(link), dstStart, dstStart, 3);
    }

    public static void addFont(Spannable dst, int dstStart, int dstEnd,
                               String fontFamily, int fontSize) {
        int dstLimit = dstEnd;
        
        // This list is taken before any new spans are added. As a result, the cleanup at the end
        // removes only the original font spans and not the pieces the loop writes.
        Object[] spans = dst.getSpansOverlapping(dstStart, dstEnd,
                                                 FontSpan.FONT_SPAN_TYPE);
        
        int pos = dstStart;
        while (pos < dstEnd) {
            // Walks the range one piece at a time, where each piece lies between consecutive
            // font-span transitions, so every piece has one fixed set of covering spans.
            int next = dst.nextSpanTransition(pos, dstEnd, FontSpan.FONT_SPAN_TYPE);
            // The transition can lie beyond the range, so the piece is clamped to dstEnd.
            if (next > dstEnd)
                next = dstEnd;

            boolean did = false;
            
            Object[] old = dst.getSpansOverlapping(pos, next, FontSpan.FONT_SPAN_TYPE);
            
            if (old != null) {
                for (int i = 0; i < old.length; i++) {
                    Object o = old[i];
                    
                    if (o instanceof FontSpan) {
                        FontSpan oo = (FontSpan) o;
                        String f = oo.getFamily();
                        int s = oo.getSize();
                        
                        // A null family or a size of -1 means keep the existing value, so only the
                        // requested attribute changes. Each font span over the piece yields its
                        // own new span.
                        if (fontFamily != null)
                            f = fontFamily;

                        if (fontSize != -1)
                            s = fontSize;
                        
                        dst.setSpan(new FontSpan.Standard(f, s), pos, next, 11);
                        did = true;
                    }
                }
            }
            
            // A piece with no font span gets a span holding exactly the requested values, which
            // may include a null family or a size of -1.
            if (!did) {
                dst.setSpan(new FontSpan.Standard(fontFamily, fontSize),
                            pos, next, 11);
            }
            
            pos = next;
        }

        // Example: with a span ("Sans", 10) over 0..20, addFont(dst, 5, 15, null, 12) first adds
        // ("Sans", 12) over 5..15. This pass then removes the original and re-adds ("Sans", 10)
        // over 0..5 and over 15..20.
        if (spans != null) {
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof FontSpan) {
                    FontSpan oo = (FontSpan) spans[i];
                    
                    int st = dst.getSpanStart(spans[i]);
                    int en = dst.getSpanEnd(spans[i]);
                    
                    dst.removeSpan(spans[i]);

                    if (st < dstStart)
                        dst.setSpan(new FontSpan.Standard(oo.getFamily(), oo.getSize()),
                                    st, dstStart, 11);
                    
                    if (en > dstEnd)
                        dst.setSpan(new FontSpan.Standard(oo.getFamily(), oo.getSize()),
                                    dstEnd, en, 11);
                }
            }
        }
    }

    /**
     * Removes each overlapping font span and restores its parts outside the range unchanged. The
     * part inside the range is re-added with the family cleared when noFamily is set and the size
     * set to -1 when noSize is set.
     */
    public static void removeFont(Spannable dst, int dstStart, int dstEnd,
                                  boolean noFamily, boolean noSize) {
        Object[] spans = dst.getSpansOverlapping(dstStart, dstEnd,
                                                 FontSpan.FONT_SPAN_TYPE);
        
        if (spans != null) {
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof FontSpan) {
                    FontSpan oo = (FontSpan) spans[i];
                    
                    int st = dst.getSpanStart(spans[i]);
                    int en = dst.getSpanEnd(spans[i]);
                            
                    dst.removeSpan(spans[i]);

                    if (st < dstStart)
                        dst.setSpan(new FontSpan.Standard(oo.getFamily(), oo.getSize()),
                                    st, dstStart, 11);
                    
                    if (en > dstEnd)
                        dst.setSpan(new FontSpan.Standard(oo.getFamily(), oo.getSize()),
                                    dstEnd, en, 11);
                            
                    // These values come from the removed span; only the copy inside the range is
                    // altered.
                    String f = oo.getFamily();
                    int s = oo.getSize();
                    
                    if (noFamily)
                        f = null;
                    
                    if (noSize)
                        s = -1;

                    // Clipping happens after the outside pieces are written, because those pieces
                    // still needed the original start and end.
                    if (st < dstStart)
                        st = dstStart;
                    
                    if (en > dstEnd)
                        en = dstEnd;
                    
                    // A span left with neither a family nor a size is dropped. Example: ("Sans",
                    // 10) over 0..20 with removeFont(dst, 5, 15, false, true) ends as ("Sans", 10)
                    // on 0..5 and 15..20, and ("Sans", -1) on 5..15.
                    if (f != null || s != -1)
                        dst.setSpan(new FontSpan.Standard(f, s),
                                    st, en, 11);
                }
            }
        }
    }

    /**
     * Uses the same piece-by-piece pattern as addFont, but ORs the requested bits into each
     * existing style. Example: with bold over 0..10, addStyle(dst, 5, 15, italic) gives
     * bold|italic on 5..10 and italic on 10..15, then re-adds bold on 0..5.
     */
    public static void addStyle(Spannable dst, int dstStart, int dstEnd,
                                int style) {
        int dstLimit = dstEnd;
        
        Object[] spans = dst.getSpansOverlapping(dstStart, dstEnd,
                                                 StyleSpan.STYLE_SPAN_TYPE);
        
        int pos = dstStart;
        while (pos < dstEnd) {
            int next =
                dst.nextSpanTransition(pos, dstEnd,
                                       StyleSpan.STYLE_SPAN_TYPE);
            if (next > dstEnd)
                next = dstEnd;

            boolean did = false;
            
            Object[] old =
                dst.getSpansOverlapping(pos, next,
                                        StyleSpan.STYLE_SPAN_TYPE);
            
            if (old != null) {
                for (int i = 0; i < old.length; i++) {
                    Object o = old[i];
                    
                    if (o instanceof StyleSpan) {
                        StyleSpan oo = (StyleSpan) o;
                        int s = oo.getStyle();
                        
                        s |= style;
                        
                        dst.setSpan(new StyleSpan.Standard(s),
                                    pos, next, 11);
                        did = true;
                    }
                }
            }
            
            // A piece with no style span gets only the requested bits.
            if (!did) {
                dst.setSpan(new StyleSpan.Standard(style),
                            pos, next, 11);
            }
            
            pos = next;
        }

        // The original style spans are then trimmed to the parts outside the range, exactly as in
        // addFont.
        if (spans != null) {
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof StyleSpan) {
                    StyleSpan oo = (StyleSpan) spans[i];
                    
                    int st = dst.getSpanStart(spans[i]);
                    int en = dst.getSpanEnd(spans[i]);
                    
                    dst.removeSpan(spans[i]);
                    
                    if (st < dstStart)
                        dst.setSpan(new StyleSpan.Standard(oo.getStyle()),
                                    st, dstStart, 11);
                    
                    if (en > dstEnd)
                        dst.setSpan(new StyleSpan.Standard(oo.getStyle()),
                                    dstEnd, en, 11);
                }
            }
        }
    }

    /**
     * Rewrites the style spans in the range, keeping only the style
     * bits set in the given mask.
     */
    public static void removeStyle(Spannable dst, int dstStart, int dstEnd,
                                   int style) {
        Object[] spans = dst.getSpansOverlapping(dstStart, dstEnd,
                                                 StyleSpan.STYLE_SPAN_TYPE);
        
        if (spans != null) {
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof StyleSpan) {
                    StyleSpan oo = (StyleSpan) spans[i];
                    
                    int st = dst.getSpanStart(spans[i]);
                    int en = dst.getSpanEnd(spans[i]);
                            
                    dst.removeSpan(spans[i]);

                    if (st < dstStart)
                        dst.setSpan(new StyleSpan.Standard(oo.getStyle()),
                                    st, dstStart, 11);
                    
                    if (en > dstEnd)
                        dst.setSpan(new StyleSpan.Standard(oo.getStyle()),
                                    dstEnd, en, 11);
                            
                    int s = oo.getStyle();
                    
                    // style acts as a mask of the bits to keep, not the bits to remove.
                    // toggleStyle passes ~type, so bold|italic masked with ~italic leaves bold.
                    s &= style;

                    if (st < dstStart)
                        st = dstStart;
                    
                    if (en > dstEnd)
                        en = dstEnd;
                    
                    // A piece whose style becomes 0 gets no span at all.
                    if (s != 0)
                        dst.setSpan(new StyleSpan.Standard(s),
                                    st, en, 11);
                }
            }
        }
    }

    /**
     * Widens the range to whole lines before replacing the alignment spans. The start moves back
     * to just after the previous '\r' or '\n', or to 0.
     */
    public static void setAlignment(Spannable dst, 
                                    int dstStart, int dstEnd, int align) {
        while (dstStart > 0) {
            char c = dst.charAt(dstStart - 1);
            if (c == '\r' || c == '\n')
                break;
            dstStart--;
        }

        int len = dst.length();

        // The end moves forward until the character before it is a line break or the text ends, so
        // the trailing newline is included. Example: in "ab\ncd\n" the range 1..1 becomes 0..3. An
        // end of 0 is never moved.
        while (dstEnd > 0 && dstEnd < len) {
            char c = dst.charAt(dstEnd - 1);
            if (c == '\r' || c == '\n')
                break;
            dstEnd++;
        }
        
        Object[] spans = dst.getSpansOverlapping(dstStart, dstEnd,
                                                 AlignmentSpan.ALIGNMENT_SPAN_TYPE);
        
        if (spans != null) {
            for (int i = 0, count = spans.length; i < count; ++i) {
                AlignmentSpan oo = (AlignmentSpan) spans[i];
                    
                int st = dst.getSpanStart(spans[i]);
                int en = dst.getSpanEnd(spans[i]);
                    
                dst.removeSpan(spans[i]);

                if (st < dstStart)
                    dst.setSpan(new AlignmentSpan.Standard(oo.getAlignment()),
                                st, dstStart, 12);

                // Pieces that reach the end of the text are set with flag 14 instead of 12, using
                // the same choice as the new span below.
                if (en > dstEnd) {
                    if (en == len)
                        dst.setSpan(new AlignmentSpan.Standard(oo.getAlignment()),
                                    dstEnd, en, 14);
                    else
                        dst.setSpan(new AlignmentSpan.Standard(oo.getAlignment()),
                                    dstEnd, en, 12);
                }
            }
        }
        
        // An empty range at the very end of the text still receives a zero-length span. A range
        // whose start equals the length but whose end differs gets no span.
        if ((dstStart == 0 || dstStart == len) && dstEnd == len) {
            dst.setSpan(new AlignmentSpan.Standard(align),
                        dstStart, dstEnd, 14);
        } else if (dstStart != len) {
            if (dstEnd == len)
                dst.setSpan(new AlignmentSpan.Standard(align),
                            dstStart, dstEnd, 14);
            else
                dst.setSpan(new AlignmentSpan.Standard(align),
                            dstStart, dstEnd, 12);
        }
    }
        
    /**
     * Sorts the supplied span array by start offset; spans with the
     * same start are ordered with the later-ending span first.
     */
    public static void sortSpans(Spanned text, Object[] spans) {
        if (spans == null)
            return;

        // Both comparators are created on first use and then shared. The sort holds the
        // comparator's lock because the text being sorted is stored on the comparator for compare
        // to read. The text is cleared afterward so the comparator keeps no reference to it.
        SpanComparator c = sComparator;
        
        if (c == null) {
            c = new SpanComparator(false);
            sComparator = c;
        }

        synchronized (c) {
            c.mText = text;
            Arrays.sort(spans, c);
            c.mText = null;
        }
    }

    /**
     * Like sortSpans, but orders QuoteHackSpans after all other spans.
     */
    public static void sortRulers(Spanned text, Object[] spans) {
        if (spans == null)
            return;

        SpanComparator c = sRulerComparator;
        
        if (c == null) {
            c = new SpanComparator(true);
            sRulerComparator = c;
        }

        synchronized (c) {
            c.mText = text;
            Arrays.sort(spans, c);
            c.mText = null;
        }
    }

    private static class SpanComparator implements Comparator {
        public SpanComparator(boolean doQuoteSort) {
            mQuote = doQuoteSort;
        }
        
        /**
         * With mQuote set, any QuoteHackSpan compares greater than any other span, whatever the
         * offsets. All other pairs order by start ascending, then by end descending, so A 2..8, B
         * 2..5 and C 0..3 sort to C, A, B.
         */
        public int compare(Object ao, Object bo) {
            if (mQuote) {
                boolean a = ao instanceof QuoteHackSpan;
                boolean b = bo instanceof QuoteHackSpan;
                if (a != b) {
                    if (a)
                        return 1;
                    else
                        return -1;
                }
            }
            
            // mText is set by the sorting caller while it holds the lock. The subtractions cannot
            // overflow for non-negative offsets.
            int ah = mText.getSpanStart(ao);
            int bh = mText.getSpanStart(bo);
            
            if (ah != bh)
                return ah - bh; // earlier spans first
            
            ah = mText.getSpanEnd(ao);
            bh = mText.getSpanEnd(bo);
            
            if (ah != bh)
                return bh - ah; // later-ending spans first
            else
                return 0;
        }
        
        Spanned mText;
        boolean mQuote;
    }

    /**
     * Each of these checks a single Font style bit through isStyle.
     */
    public static boolean isBold(Spanned text, int start, int end) {
        return isStyle(Font.F_BOLD, text, start, end);
    }

    public static boolean isItalic(Spanned text, int start, int end) {
        return isStyle(Font.F_ITALIC, text, start, end);
    }

    public static boolean isUnderline(Spanned text, int start, int end) {
        return isStyle(Font.F_UNDERLINE, text, start, end);
    }

    public static boolean isMonospace(Spanned text, int start, int end) {
        return isStyle(Font.F_MONOSPACE, text, start, end);
    }

    public static boolean isHollow(Spanned text, int start, int end) {
        return isStyle(Font.F_HOLLOW, text, start, end);
    }

    public static boolean isStrikethrough(Spanned text, int start, int end) {
        return isStyle(Font.F_STRIKETHROUGH, text, start, end);
    }
    
    /**
     * Returns true only when every piece of the range, split at style-span transitions, is covered
     * by some style span with at least one bit of type set. When type holds several bits, any one
     * of them counts, and an empty range returns true. Example: bold over 0..5, queried on 0..8,
     * fails at the piece 5..8.
     */
    public static boolean isStyle(int type, Spanned text, int start, int end) {
        int limit = end;

        while (start < limit) {
            int next = text.nextSpanTransition(start, limit, StyleSpan.STYLE_SPAN_TYPE);
            if (next > limit)
                next = limit;

            Object[] spans = text.getSpansOverlapping(start, next, StyleSpan.STYLE_SPAN_TYPE);
            boolean found = false;

            if (spans != null) {
                for (int i = 0; i < spans.length; ++i) {
                    if ((((StyleSpan) spans[i]).getStyle() & type) != 0) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found)
                return false;

            start = next;
        }

        return true;
    }

    /**
     * If the whole range already carries the bit, every style in it is masked with ~type to clear
     * that bit. Otherwise the bit is ORed in across the range, so a partly styled range ends up
     * fully styled.
     */
    public static void toggleStyle(int type, Spannable text, int start, int end) {
        if (isStyle(type, text, start, end))
            removeStyle(text, start, end, ~type);
        else
            addStyle(text, start, end, type);
    }

    /**
     * Returns a copy of the text that keeps only the known span types,
     * recreated as standard instances.
     */
    public static CharSequence cleanse(CharSequence cs) {
        // Text without spans comes back as a plain String.
        if (!(cs instanceof Spanned))
            return cs.toString();
        
        SpannableString ss = new SpannableString((Spanned) cs);

        // Each span is removed and, for every recognised type it matches, re-added as a new
        // standard instance with the same start, end and flags. Spans matching no type are
        // dropped. A span matching several types yields one new span per type, because the checks
        // are independent ifs.
        Object[] os = ss.getAllSpans(null);

        if (os != null) {
            for (int i = 0; i < os.length; i++) {
                Object o = os[i];

                int s = ss.getSpanStart(o);
                int e = ss.getSpanEnd(o);
                int f = ss.getSpanFlags(o);

                ss.removeSpan(o);

                if (o instanceof AlignmentSpan) {
                    ss.setSpan(new AlignmentSpan.Standard(((AlignmentSpan) o).getAlignment()),
                               s, e, f);
                }
                if (o instanceof AnchorSpan) {
                    ss.setSpan(new AnchorSpan.Standard(((AnchorSpan) o).getAnchor()),
                               s, e, f);
                }
                if (o instanceof BaselineShiftSpan.Superscript) {
                    ss.setSpan(new BaselineShiftSpan.Superscript(), s, e, f);
                }
                if (o instanceof BaselineShiftSpan.Subscript) {
                    ss.setSpan(new BaselineShiftSpan.Subscript(), s, e, f);
                }
                if (o instanceof BitmapSpan) {
                    ss.setSpan(new BitmapSpan(((BitmapSpan) o).getBitmap(),
                                              ((BitmapSpan) o).getAlignment(),
                                              ((BitmapSpan) o).getRelativeTo()),
                               s, e, f);
                }
                if (o instanceof BulletSpan) {
                    // The bullet tag is carried over as its string form.
                    ss.setSpan(new BulletSpan(((BulletSpan) o).getTag().toString()),
                               s, e, f);
                }
                if (o instanceof FontSpan) {
                    ss.setSpan(new FontSpan.Standard(((FontSpan) o).getFamily(), 
                                                     ((FontSpan) o).getSize()),
                               s, e, f);
                }
                if (o instanceof LeftMarginSpan.Standard) {
                    ss.setSpan(new LeftMarginSpan.Standard(((LeftMarginSpan.Standard) o).getFirstIndent(),
                                                           ((LeftMarginSpan.Standard) o).getIndent()),
                               s, e, f);
                }
                if (o instanceof RightMarginSpan.Standard) {
                    ss.setSpan(new RightMarginSpan.Standard(((RightMarginSpan.Standard) o).getIndent()),
                               s, e, f);
                }
                if (o instanceof StripeSpan) {
                    ss.setSpan(new StripeSpan(), s, e, f);
                }
                if (o instanceof TabStopSpan.Standard) {
                    ss.setSpan(new TabStopSpan.Standard(((TabStopSpan.Standard) o).getTabs()),
                               s, e, f);
                }
                if (o instanceof StyleSpan) {
                    ss.setSpan(new StyleSpan.Standard(((StyleSpan) o).getStyle()),
                               s, e, f);
                }
                if (o instanceof URLSpan) {
                    ss.setSpan(new URLSpan(((URLSpan) o).getURL()),
                               s, e, f);
                }
            }
        }

        // The result is an immutable SpannedString built from the rebuilt copy.
        return new SpannedString(ss);
    }
    
    /**
     * These are created lazily by sortSpans and sortRulers and then reused.
     */
    private static SpanComparator sComparator = null;
    private static SpanComparator sRulerComparator = null;
}
