/*
 * Measures and draws one laid-out line of a paragraph under the paragraph-level spans that apply
 * to it, and computes that line's packed height and descent. The static helpers in Set fold the
 * span array in array order: left and right margin spans add up their margins, the last alignment
 * span sets alignment, and tab stop spans supply the nearest stop past a position. getAdvance and
 * drawText both split the line at tab characters into segments, place each segment by alignment
 * and the next tab stop, and let a TabAlignmentSpan on a tab change alignment for the segments
 * after it. getAdvance does this only to find the x of one offset. drawText also fills margins and
 * tab gaps with highlight spans, draws text past the line end up to the last highlight transition,
 * and then runs every ParagraphOverlaySpan.
 */
package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;
import danger.util.StringWrapper;

/**
 * Marker interface for Spans that apply at paragraph level. Multiple such
 * Spans may be applied to a single paragraph; they are applied in the
 * order of the span array.
 */
public interface ParagraphSpan extends MetricAffectingSpan
{
    /**
     * Class token for paragraph spans, of the same kind as the type constants that drawText passes
     * to getSpansOverlapping and nextSpanTransition.
     */
    public static final Class PARAGRAPH_SPAN_TYPE = ParagraphSpan.class;

    /** 
     * Static helpers that measure and draw a line of text under a set of
     * paragraph spans.
     */
    public final static class Set
    {
        /**
         * Private so Set is never instantiated; it only groups static helpers.
         */
        private Set()
        {
        }
        
        /** 
         * Compute the x position of a character offset within a line,
         * taking margins, alignment and tab stops into account.
         * 
         * @param presentationFont   The font object.
         * @param innerWidth         The width of the paragraph area.
         * @param e                  The text of the paragraph.
         * @param paragraphStart     The index of the start of the paragraph.
         * @param highlightStart     Not used here.
         * @param lineStart          The index of the first character of the
         *                           line.
         * @param offset             The character offset to measure to.
         * @param lineEnd            The index just past the end of the line.
         * @param highlightEnd       Not used here.
         * @param paragraphStyles    The paragraph spans that apply to the
         *                           paragraph; they determine margins,
         *                           alignment and {@link TabStopSpan}s.
         * @param alignment          The default alignment; 1 centers, 2
         *                           aligns right.  Overridden by an
         *                           {@link AlignmentSpan} if any apply.
         * @param tabWidth           The default number of pixels
         *                           by which to separate tab stops.
         * @param processDirection   Direction flags; bit 0 set means
         *                           right to left.
         * @param measurementOptions Some text measurement options from {@link Font}.
         *
         * @return The x position of the offset.
         */
        public static int getAdvance (Font       presentationFont,
                                      int        innerWidth,
                                      CharSequence e,
                                      int        paragraphStart,
                                      int        highlightStart,
                                      int        lineStart,
                                      int        offset,
                                      int        lineEnd,
                                      int        highlightEnd,
                                      Object []  paragraphStyles,
                                      int        alignment,
                                      int        tabWidth,
                                      int        processDirection,
                                      int        measurementOptions)
        {
            // The left margin is the sum over every LeftMarginSpan in array order, so positions
            // below start after the indent; with no styles it is 0.
            int           left       = chooseLeftMargin (paragraphStyles,
                                                         presentationFont,
                                                         e,
                                                         paragraphStart,
                                                         lineStart,
                                                         measurementOptions);
            
            // Alignment and right margin change only when styles exist; otherwise the caller's
            // alignment and the full innerWidth are used as given.
            if (paragraphStyles != null)
            {
                alignment  = chooseAlignment   (paragraphStyles, alignment);
                // From here on innerWidth is the right edge of the text area, measured on the same
                // axis as left, not a width.
                innerWidth -= chooseRightMargin (paragraphStyles,
                                                 presentationFont,
                                                 e,
                                                 paragraphStart,
                                                 lineStart,
                                                 measurementOptions);
            }
            
            // Only a Spanned text can carry TabAlignmentSpans on its tab characters; a plain
            // CharSequence skips that lookup below.
            boolean spanned = (e instanceof Spanned);
            
            CharSequence chars = e;
            
            // Tab scanning reads characters from the String form of a StringWrapper, while widths
            // are still measured against the original e.
            if (chars instanceof StringWrapper)
            {
                chars = chars.toString();
            }
            
            // segStart is the first index of the current tab-delimited segment; it moves to just
            // past each tab once that tab has been handled.
            int segStart = lineStart;
            
            // Bit 0 of processDirection selects right to left.
            int pos = (processDirection & 1) == 0 ? lineStart : lineEnd;
            // When bit 0 of processDirection is set, segEnd starts at lineEnd and the loop runs
            // once, so the whole line is measured as a single segment and tabs inside it are not
            // split out. Otherwise segEnd visits every index up to and including lineEnd, and the
            // test below treats lineEnd as a final boundary.
            for (int segEnd = pos; segEnd <= lineEnd; segEnd++)
            {
                boolean atTab = false;
                
                // A segment closes at a tab or at the line end; atTab is assigned only when segEnd
                // is before lineEnd, so charAt is never read at lineEnd.
                if (   (segEnd == lineEnd)
                        || (atTab = chars.charAt (segEnd) == '\t'))
                {
                    // 1 is centered, 2 is right aligned
                    if (   alignment == 1
                            || alignment == 2)
                    {
                        int segWidth;
                        
                        // The width of the segment's characters, not counting the tab that ends
                        // it.
                        segWidth = CharacterSpan.Series.getAdvance (
                                presentationFont,
                                e,
                                segStart,
                                segEnd - segStart);
                        
                        // advance is where the segment would end if it were placed flush against
                        // the current left position.
                        int advance = left + segWidth, spaceLeft;
                        
                        if (segEnd == lineEnd)
                        {
                            // The last segment is aligned against the right edge of the text area.
                            spaceLeft = innerWidth;
                        }
                        else
                        {
                            // A segment before a tab is aligned against the next tab stop past its
                            // end, so centered or right-aligned text fills the space up to that
                            // stop.
                            spaceLeft = chooseNextTab (paragraphStyles,
                                                       advance,
                                                       tabWidth);
                            
                            // When no stop lies beyond the segment's end, the tab takes only the
                            // width of the tab character itself. For example, a segment ending at
                            // x 90 with a 6-pixel tab glyph gets spaceLeft 96.
                            if (spaceLeft <= advance)
                            {
                                spaceLeft = advance
                                        + CharacterSpan.Series.getAdvance (
                                        presentationFont,
                                        e,
                                        segEnd,
                                        1);
                            }
                        }
                        
                        int slop;
                        
                        // Centered text splits the free space evenly: left 10, segment width 40
                        // and spaceLeft 100 give advance 50 and slop (100-50)/2 = 25, so the text
                        // starts at 35.
                        if (alignment == 1)
                        {
                            slop = (spaceLeft - advance) / 2;
                        }
                        else
                        {
                            // Right-aligned text takes all the free space as slop: with the same
                            // numbers, slop 50 puts the text at 60, ending at 100.
                            slop = spaceLeft - advance;
                        }
                        
                        // Bounds are inclusive at both ends, so an offset equal to a tab index
                        // resolves to the position just after the text before the tab, inside this
                        // segment.
                        if (offset >= segStart && offset <= segEnd)
                        {
                            // Result is the segment's start plus slop plus the width of the
                            // characters from segStart up to offset.
                            return left + slop
                                    + CharacterSpan.Series.getAdvance (
                                    presentationFont,
                                    e,
                                    segStart,
                                    offset - segStart);
                        }
                        else if (segEnd == lineEnd)
                        {
                            // After the last segment left ends where its text ends; this is only
                            // reached when offset lies beyond the segment.
                            left += segWidth + slop;
                        }
                        else
                        {
                            // After a tab the next segment starts at the stop, or at the tab
                            // glyph's end when no stop was found.
                            left = spaceLeft;
                        }
                    }
                    else
                    {
                        // Left alignment has no slop: the offset's x is the segment start plus the
                        // width up to the offset.
                        if (offset >= segStart && offset <= segEnd)
                        {
                            return left
                                    + CharacterSpan.Series.getAdvance (
                                    presentationFont,
                                    e,
                                    segStart,
                                    offset - segStart);
                        }
                        else
                        {
                            int segWidth;
                            
                            // The segment is measured only when the offset lies past it, so left
                            // can be moved past the segment.
                            segWidth = CharacterSpan.Series.getAdvance (
                                    presentationFont,
                                    e,
                                    segStart,
                                    segEnd - segStart);
                            
                            if (segEnd == lineEnd)
                            {
                                left += segWidth;
                            }
                            else
                            {
                                // The next stop past the segment's end comes from the
                                // TabStopSpans, or else from the tabWidth grid. For example, left
                                // + segWidth = 50 with tabWidth 32 and no stops gives 64.
                                int nright = chooseNextTab (paragraphStyles,
                                                            left + segWidth,
                                                            tabWidth);
                                
                                // chooseNextTab returns its start unchanged when tabWidth is 0 and
                                // no stop applies; the tab then advances by its own glyph width so
                                // the position still moves forward.
                                if (nright <= left + segWidth)
                                {
                                    nright  = (left + segWidth
                                            + CharacterSpan.Series.getAdvance (
                                            presentationFont,
                                            e,
                                            segEnd,
                                            1));
                                }
                                
                                left = nright;
                            }
                        }
                    }
                    
                    // A TabAlignmentSpan on this tab switches alignment for the segments that
                    // follow it; when several overlap, the last one in the returned array wins.
                    if (atTab && spanned)
                    {
                        Spanned sb  = (Spanned) e;
                        Object []  span = sb.getSpansOverlapping (segEnd, segEnd+1,
                                                                 TabAlignmentSpan.TAB_ALIGNMENT_SPAN_TYPE);
                        
                        if (span != null)
                        {
                            for (int k = 0; k < span.length; k++)
                            {
                                alignment = ((TabAlignmentSpan)span[k]).getAlignment();
                            }
                        }
                    }
                    
                    // The next segment starts after the tab character, which is not itself
                    // measured as text.
                    segStart = segEnd + 1;
                }
            }
            
            // An offset beyond lineEnd is measured as text continuing from the line end, without
            // tab or alignment handling.
            if (offset > lineEnd)
            {
                left += CharacterSpan.Series.getAdvance (presentationFont,
                                                        e,
                                                        lineEnd,
                                                        offset - lineEnd);
            }
            
            // Only reached when offset lies outside every segment: the x where the line's text
            // ends, plus any trailing extension.
            return left;
        }
        
        /** 
         * Draw a line of text of a paragraph, together with the margins,
         * alignment, tab stops and overlays of its paragraph spans.
         * 
         * @param destination        Pen to draw with.
         * @param left               The leading edge x position of the
         *                           paragraph.
         * @param innerWidth         The width of the paragraph area.
         * @param top                The top y position at which to draw.
         * @param bottom             The bottom y position at which to draw.
         * @param baseline           The baseline to which to draw.
         * @param e                  The text of the paragraph.
         * @param paragraphStart     The index of the start of the paragraph.
         * @param highlightStart     Where to start looking for margin
         *                           highlights before the line.
         * @param lineStart          The index of the first character of the
         *                           line.
         * @param lineEnd            The index just past the end of the line.
         * @param highlightEnd       Where to stop looking for margin
         *                           highlights after the line.
         * @param paragraphStyles    The paragraph spans that apply to the
         *                           paragraph being drawn.
         * @param alignment          The default alignment; 1 centers, 2
         *                           aligns right.  Overridden by an
         *                           {@link AlignmentSpan} if any apply.
         * @param tabWidth           The default number of pixels
         *                           by which to separate tab stops.
         * @param processDirection   Direction flags; bit 0 set means
         *                           right to left.
         * @param measurementOptions Some text measurement options from {@link Font}.
         *
         * @return The width drawn, relative to <code>left</code>.
         */
        public static int drawText (Pen        destination,
                                    int        left,
                                    int        innerWidth,
                                    int        top,
                                    int        bottom,
                                    int        baseline,
                                    CharSequence e,
                                    int        paragraphStart,
                                    int        highlightStart,
                                    int        lineStart,
                                    int        lineEnd,
                                    int        highlightEnd,
                                    Object []  paragraphStyles,
                                    int        alignment,
                                    int        tabWidth,
                                    int        processDirection,
                                    int        measurementOptions)
        {
            // right is the running x of the pen relative to left; it starts past the drawn left
            // margins and becomes the return value.
            int           right      = 0;
            // blankSpans fills space at the start of the line and in the gaps after tabs;
            // rightBlankSpans fills space after the line's text.
            Object []     blankSpans = null, rightBlankSpans = null;
            // leftSlop and rightSlop add up the widths drawn by margin spans on each side;
            // firstSlop keeps the alignment slop of the first segment for the overlays.
            int           leftSlop   = 0, rightSlop = 0, firstSlop = 0;
            // width keeps the original area width for the overlays, because innerWidth is reduced
            // by the right margins below.
            int           width      = innerWidth;
            // trailingEnd marks the end of text past lineEnd that is drawn after the line; it is
            // only read when e is Spanned.
            int           trailingEnd = highlightEnd;
            boolean       spanned    = (e instanceof Spanned);
            
            if (spanned)
            {
                Spanned sb = (Spanned) e;
                
                // lineStart == 0 is sent through this branch, which keeps the else branch from
                // querying at index lineStart - 1 = -1.
                if (highlightStart != lineStart || lineStart == 0)
                {
                    int x = highlightStart;
                    
                    // Steps x forward through the margin highlight transitions that fall before
                    // lineStart, so x ends at the last one at or after highlightStart and the
                    // query below covers only the run that reaches the line start.
                    while (true)
                    {
                        int next = sb.nextSpanTransition (x,
                                                          lineStart,
                                                          MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
                        
                        if (next >= lineStart)
                        {
                            break;
                        }
                        
                        x = next;
                    }
                    
                    // These are the highlight spans in force from the last transition up to the
                    // line start; they are handed to the left margin spans and used for leading
                    // slop.
                    blankSpans = sb.getSpansOverlapping (x,
                                                         lineStart,
                                                         MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
                }
                else
                {
                    /*
                     * Nothing lies before the line; look at the characters
                     * on both sides of the line start.
                     */
                    
                    blankSpans = sb.getSpansOverlapping (lineStart - 1,
                                                         lineStart + 1,
                                                         MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
                }
                
                // A non-empty line that ends at the end of the text is also routed through the
                // walk, so the else branch's range lineEnd - 1 to highlightEnd + 1 is not used for
                // it.
                if (   lineEnd != highlightEnd
                        || (lineEnd == e.length() && lineStart != lineEnd))
                {
                    int x = lineEnd;
                    
                    // Same walk as on the left: x ends at the last highlight transition before
                    // highlightEnd, starting from lineEnd.
                    while (true)
                    {
                        int next = sb.nextSpanTransition (x,
                                                          highlightEnd,
                                                          MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
                        
                        if (next >= highlightEnd)
                        {
                            break;
                        }
                        
                        x = next;
                    }
                    
                    rightBlankSpans = sb.getSpansOverlapping (x,
                                                              highlightEnd,
                                                              MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
                    // Text from lineEnd up to this last transition is drawn after the line's own
                    // text, and the highlight fill then covers what remains.
                    trailingEnd     = x;
                }
                else
                {
                    // Here lineEnd equals highlightEnd, so the spans on both sides of the line end
                    // are collected and no trailing text is drawn.
                    rightBlankSpans = sb.getSpansOverlapping (lineEnd - 1,
                                                              highlightEnd + 1,
                                                              MarginHighlightSpan.MARGIN_HIGHLIGHT_SPAN_TYPE);
                    trailingEnd     = lineEnd;
                }
            }
            
            /*
             * Draw paragraphStyles and remember information necessary for line
             * display.
             */
            
            if (paragraphStyles != null)
            {
                // Margin spans are drawn in array order: each left margin starts where the
                // previous one ended, and each right margin is placed further inward from the
                // right edge.
                for (int k = 0, n = paragraphStyles.length; k < n; k++)
                {
                    if (paragraphStyles[k] instanceof LeftMarginSpan)
                    {
                        LeftMarginSpan lms     = (LeftMarginSpan) paragraphStyles[k];
                        // The left margin span receives the highlight spans at the line start so
                        // it can fill its indent with them.
                        int            advance =
                                lms.drawLeftMargin (destination,
                                                    left + leftSlop,
                                                    top,
                                                    bottom,
                                                    baseline,
                                                    paragraphStyles,
                                                    e,
                                                    paragraphStart,
                                                    lineStart,
                                                    measurementOptions,
                                                    blankSpans);
                        
                        // The width each span returns moves the next left margin, and finally the
                        // text, to the right.
                        leftSlop += advance;
                    }
                    
                    if (paragraphStyles[k] instanceof RightMarginSpan)
                    {
                        RightMarginSpan rms     = (RightMarginSpan) paragraphStyles[k];
                        // Right margins are drawn at the right edge minus the margins drawn so far
                        // and receive the highlight spans after the line.
                        int             advance =
                                rms.drawRightMargin (destination,
                                                     left + innerWidth - rightSlop,
                                                     top,
                                                     bottom,
                                                     baseline,
                                                     paragraphStyles,
                                                     e,
                                                     paragraphStart,
                                                     lineStart,
                                                     measurementOptions,
                                                     rightBlankSpans);
                        
                        rightSlop += advance;
                    }
                    
                    // Like chooseAlignment, the last AlignmentSpan in the array decides the
                    // alignment.
                    if (paragraphStyles[k] instanceof AlignmentSpan)
                    {
                        alignment = ((AlignmentSpan) paragraphStyles[k]).getAlignment();
                    }
                }
                
                // Text starts after the left margins. For example, innerWidth 200 with leftSlop 20
                // and rightSlop 10 gives text running from x 20 to 190 relative to left.
                right       += leftSlop;
                // innerWidth now acts as the right edge of the text area, on the same axis as
                // right.
                innerWidth      -= rightSlop;
            }
            
            CharSequence chars = e;
            
            // Tab scanning uses the String form of a StringWrapper; drawing and measuring still
            // use e.
            if (chars instanceof StringWrapper)
            {
                chars = chars.toString();
            }
            
            /*
             * Draw the text.
             */
            
            int pos = lineStart;
            
            // Bit 0 of processDirection selects right to left.
            for (int segEnd = (processDirection & 1) == 0 ? lineStart : lineEnd; segEnd <= lineEnd; segEnd++)
            {
                // The loop starts at lineEnd when bit 0 of processDirection is set, so it runs
                // once and the whole line is drawn as one segment; otherwise each tab closes a
                // segment, and lineEnd closes the last one.
                boolean atTab = false;
                
                if (   (segEnd == lineEnd)
                        || (atTab = chars.charAt (segEnd) == '\t'))
                {
                    // 1 is centered, 2 is right aligned
                    if (   alignment == 1
                            || alignment == 2)
                    {
                        int segWidth;
                        
                        // Widths here come from the Pen's current font rather than from a separate
                        // presentation font.
                        segWidth = CharacterSpan.Series.getAdvance (
                                destination.getFont(),
                                e,
                                pos,
                                segEnd - pos);
                        
                        // advance is where the segment would end if it were drawn flush at the
                        // current position.
                        int advance = right + segWidth, spaceLeft;
                        
                        if (segEnd == lineEnd)
                        {
                            // The last segment is aligned against the right edge left after the
                            // right margins.
                            spaceLeft  = innerWidth;
                        }
                        else
                        {
                            spaceLeft = chooseNextTab (paragraphStyles,
                                                       advance,
                                                       tabWidth);
                            
                            // With no stop past the segment, the tab is given its own glyph width,
                            // as in getAdvance.
                            if (spaceLeft <= advance)
                            {
                                spaceLeft =
                                        advance
                                                + CharacterSpan.Series.getAdvance (
                                                destination.getFont(),
                                                e,
                                                segEnd,
                                                1);
                            }
                        }
                        
                        int slop;
                        
                        // Centered: half the free space goes before the text, as in getAdvance.
                        if (alignment == 1)
                        {
                            slop         = (spaceLeft - advance) / 2;
                        }
                        else
                        {
                            // Right alignment widens the free space by the right bearing of the
                            // segment's last character; the bounds check keeps segEnd - 1 a valid
                            // index.
                            if (segEnd > 0 && e.length() > segEnd - 1)
                            {
                                spaceLeft +=
                                        CharacterSpan.Series.getRightBearing (destination.getFont(),
                                                                             e,
                                                                             segEnd - 1);
                            }
                            slop         = spaceLeft - advance;
                        }
                        
                        // Only the first segment's slop is kept; overlays receive it as firstSlop.
                        if (pos == lineStart)
                        {
                            firstSlop = slop;
                        }
                        
                        // Fills the alignment slop before the text with the current blank spans:
                        // the margin highlights for the first segment, or the spans of the
                        // preceding tab for later ones.
                        if (blankSpans != null)
                        {
                            CharacterSpan.Set.drawBlank (destination,
                                                        left + right,
                                                        slop,
                                                        top,
                                                        bottom,
                                                        baseline,
                                                        blankSpans);
                        }
                        
                        // The segment is drawn at the current position shifted by slop; its drawn
                        // width is not used because segWidth was already measured.
                        CharacterSpan.Series.drawText (destination,
                                                      left + right + slop,
                                                      top,
                                                      bottom,
                                                      baseline,
                                                      e,
                                                      pos,
                                                      segEnd - pos);
                        
                        // At the line end right moves past the slop and the text. Before a tab,
                        // the gap from the end of the text to the stop is filled and right jumps
                        // to the stop.
                        if (segEnd == lineEnd)
                        {
                            right += segWidth + slop;
                        }
                        else
                        {
                            if (spanned)
                            {
                                // The gap after a tab is filled with the character spans on the
                                // tab character itself, and these also become the fill for the
                                // next segment's slop.
                                blankSpans = ((Spanned) e).getSpansOverlapping (
                                        segEnd,
                                        segEnd + 1,
                                        CharacterSpan.CHARACTER_SPAN_TYPE);
                            }
                            
                            // For plain text blankSpans stays null, so no gap is filled.
                            if (blankSpans != null)
                            {
                                CharacterSpan.Set.drawBlank (
                                        destination,
                                        left + right + segWidth + slop,
                                        spaceLeft - (right + segWidth + slop),
                                        top,
                                        bottom,
                                        baseline,
                                        blankSpans);
                            }
                            
                            // The next segment is placed from the tab stop.
                            right = spaceLeft;
                        }
                    }
                    else
                    {
                        // The left bearing of the segment's first character is taken off before
                        // drawing; the length check keeps pos a valid index, which it is not for
                        // an empty segment at the end of the text.
                        if (e.length() > pos)
                        {
                            right -=
                                    CharacterSpan.Series.getLeftBearing (destination.getFont(),
                                                                        e,
                                                                        pos);
                        }
                        
                        // The width drawText reports is added to right, so the position follows
                        // the text as actually drawn.
                        right = right + CharacterSpan.Series.drawText (
                                destination,
                                left + right,
                                top,
                                bottom,
                                baseline,
                                e,
                                pos,
                                segEnd - pos);
                        
                        if (segEnd != lineEnd)
                        {
                            // The next stop is searched from the end of the drawn text; a tabWidth
                            // of 0 with no stop returns right itself and is handled below.
                            int nright = chooseNextTab (paragraphStyles, right, tabWidth);
                            
                            // A stop that is not beyond the text is replaced by one tab glyph
                            // width, so right always grows across a tab.
                            if (nright <= right)
                            {
                                nright =
                                        right
                                                + CharacterSpan.Series.getAdvance (
                                                destination.getFont(),
                                                e,
                                                segEnd,
                                                1);
                            }
                            
                            // The gap up to the stop takes the character spans on the tab itself.
                            if (spanned)
                            {
                                blankSpans = ((Spanned) e).getSpansOverlapping (
                                        segEnd,
                                        segEnd + 1,
                                        CharacterSpan.CHARACTER_SPAN_TYPE);
                            }
                            
                            if (blankSpans != null)
                            {
                                CharacterSpan.Set.drawBlank (destination,
                                                            left + right,
                                                            nright - right,
                                                            top,
                                                            bottom,
                                                            baseline,
                                                            blankSpans);
                            }
                            
                            // The next segment starts at the stop.
                            right = nright;
                        }
                    }
                    
                    // A TabAlignmentSpan on the tab changes alignment for the remaining segments;
                    // the last overlapping one wins, as in getAdvance.
                    if (atTab && spanned)
                    {
                        Spanned sb  = (Spanned) e;
                        Object []  span = sb.getSpansOverlapping (segEnd, segEnd+1,
                                                                 TabAlignmentSpan.TAB_ALIGNMENT_SPAN_TYPE);
                        
                        if (span != null)
                        {
                            for (int k = 0; k < span.length; k++)
                            {
                                alignment = ((TabAlignmentSpan)span[k]).getAlignment();
                            }
                        }
                    }
                    
                    // Skips the tab character so the next segment starts after it.
                    pos = segEnd + 1;
                }
            }
            
            // restWidth is the free space after the line's own text, before trailing text is
            // drawn; overlays receive it.
            int restWidth = innerWidth - right;
            
            if (spanned)
            {
                // Draw the trailing text after the line and fill the rest.
                right += CharacterSpan.Series.drawText (destination,
                                                       left + right,
                                                       top,
                                                       bottom,
                                                       baseline,
                                                       e,
                                                       lineEnd,
                                                       trailingEnd - lineEnd);
                
                // The fill after the text is skipped when the text already reaches or passes the
                // right edge, since its width would be negative.
                if (rightBlankSpans != null && innerWidth - right >= 0)
                {
                    CharacterSpan.Set.drawBlank (destination,
                                                left + right,
                                                innerWidth - right,
                                                top,
                                                bottom,
                                                baseline,
                                                rightBlankSpans);
                }
            }
            
            /*
             * Draw overlay paragraphStyles.
             */
            
            if (paragraphStyles != null)
            {
                // Overlays run after margins, text and fills, so they draw on top of all of them,
                // in array order.
                for (int k = 0, n = paragraphStyles.length; k < n; k++)
                {
                    if (paragraphStyles[k] instanceof ParagraphOverlaySpan)
                    {
                        ParagraphOverlaySpan overlaySpan = (ParagraphOverlaySpan)paragraphStyles[k];
                        
                        overlaySpan.overlay (destination,
                                             left,
                                             leftSlop,
                                             firstSlop,
                                             restWidth,
                                             rightSlop,
                                             width,
                                             top,
                                             bottom,
                                             baseline,
                                             paragraphStyles);
                    }
                }
            }
            
            // The width from left to the end of the drawn content, including the left margins and
            // any trailing text.
            return right;
        }
        
        /**
         * Compute the vertical dimensions of a line, letting any
         * {@link LineHeightSpan}s adjust them in turn.
         *
         * @return The dimensions, packed as
         * <code>((height + descent) &lt;&lt; 16) | descent</code>.
         */
        public static int getVerticalDimensions (
                Font       presentationFont,
                CharSequence e,
                int        paragraphStart,
                int        lineStart,
                int        lineEnd,
                Object []  styles,
                int        measurementOptions)
        {
            // Starts from the natural dimensions of the line's characters in the same packed form:
            // height plus descent in the high bits, descent in the low 16 bits.
            int vd = CharacterSpan.Series.getVerticalDimensions (presentationFont,
                                                                 e,
                                                                 lineStart,
                                                                 lineEnd - lineStart);

            // The high half is named ascent here but holds height plus descent, so height is
            // recovered by taking off the descent. For example, a high half of 14 with descent 3
            // gives height 11.
            int ascent = vd >> 16;
            int descent = vd & 0xFFFF;
            int height = ascent - descent;

            // Each LineHeightSpan sees the height and descent left by the spans before it, so the
            // adjustments chain in array order.
            if (styles != null)
            {
                for (int k = 0; k < styles.length; k++)
                {
                    if (styles[k] instanceof LineHeightSpan)
                    {
                        LineHeightSpan lhs = (LineHeightSpan) styles[k];

                        // The span returns the same packed form, which is unpacked again so the
                        // next span receives plain height and descent.
                        vd = lhs.getVerticalDimensions (presentationFont,
                                                        e,
                                                        paragraphStart,
                                                        lineStart,
                                                        lineEnd,
                                                        styles,
                                                        height,
                                                        descent,
                                                        measurementOptions);

                        ascent  = vd >> 16;
                        descent = vd & 0xFFFF;
                        height  = ascent - descent;
                    }
                }
            }

            // Packs the result in the same form it was read in; the low half keeps only 16 bits of
            // descent.
            return ((height + descent) << 16) | descent;
        }
        
        /**
         * Folds every LeftMarginSpan in array order, starting from 0. For example, a Standard(10)
         * followed by a Standard(20, 5) gives 30 on a paragraph's first line and 15 on the others.
         */
        public static int chooseLeftMargin (Object []    paragraphStyles,
                                            Font        presentationFont,
                                            CharSequence e,
                                            int         paragraphStart,
                                            int         lineStart,
                                            int         measurementOptions)
        {
            // No styles means no margin.
            if (paragraphStyles == null)
            {
                return 0;
            }
            
            int margin = 0;
            
            for (int k = 0, n = paragraphStyles.length; k < n; k++)
            {
                if (paragraphStyles[k] instanceof LeftMarginSpan)
                {
                    LeftMarginSpan lms = (LeftMarginSpan) paragraphStyles[k];
                    
                    margin = lms.modifyLeftMargin (
                            margin,
                            paragraphStyles,
                            presentationFont,
                            e,
                            paragraphStart,
                            lineStart,
                            measurementOptions);
                }
            }
            
            return margin;
        }
        
        /**
         * Same fold for right margins, each RightMarginSpan receiving the margin accumulated so
         * far, starting from 0.
         */
        public static int chooseRightMargin (Object []    paragraphStyles,
                                             Font        presentationFont,
                                             CharSequence e,
                                             int         paragraphStart,
                                             int         lineStart,
                                             int         measurementOptions)
        {
            if (paragraphStyles == null)
            {
                return 0;
            }
            
            int margin = 0;
            
            for (int k = 0, n = paragraphStyles.length; k < n; k++)
            {
                if (paragraphStyles[k] instanceof RightMarginSpan)
                {
                    RightMarginSpan rms = (RightMarginSpan) paragraphStyles[k];
                    
                    margin = rms.modifyRightMargin (
                            margin,
                            paragraphStyles,
                            presentationFont,
                            e,
                            paragraphStart,
                            lineStart,
                            measurementOptions);
                }
            }
            
            return margin;
        }
        
        /**
         * Returns the nearest tab stop strictly past start. Stops from TabStopSpans win; the
         * default grid of tabWidth is used only when none of them lies past start.
         */
        public static int chooseNextTab (Object [] paragraphStyles,
                                         int       start,
                                         int       tabWidth)
        {
            if (paragraphStyles == null)
            {
                // Without styles the next multiple of tabWidth above start is used: start 64 with
                // tabWidth 32 gives 96, not 64. A tabWidth of 0 returns start itself, which
                // callers read as no stop.
                return tabWidth == 0 ? start : ((start / tabWidth) + 1) * tabWidth;
            }
            
            // Integer.MAX_VALUE serves as the no-stop-found sentinel; nearestDefault keeps a copy
            // for the test below.
            int nearest        = Integer.MAX_VALUE;
            int nearestDefault = nearest;
            
            for (int k = 0, n = paragraphStyles.length; k < n; k++)
            {
                if (paragraphStyles[k] instanceof TabStopSpan)
                {
                    TabStopSpan tss = (TabStopSpan) paragraphStyles[k];
                    // Each TabStopSpan proposes a stop for this start position, and the smallest
                    // one past start is kept.
                    int         where = tss.modifyTab (start);
                    
                    // Proposals at or before start are ignored, so the result always lies strictly
                    // past start when any span supplies one.
                    if (where > start && where < nearest)
                    {
                        nearest = where;
                    }
                }
            }
            
            // Only a stop found among the spans returns here; otherwise the default grid below is
            // used.
            if (nearest != nearestDefault)
            {
                return nearest;
            }
            
            return tabWidth == 0 ? start : ((start / tabWidth) + 1) * tabWidth;
        }
        
        /**
         * Returns the alignment of the last AlignmentSpan in the array, or dflt when there are no
         * styles or none of them is an AlignmentSpan.
         */
        public static int chooseAlignment (Object [] paragraphStyles,
                                           int       dflt)
        {
            if (paragraphStyles == null)
            {
                return dflt;
            }
            
            // Every AlignmentSpan overwrites the value, so a later span in the array overrides an
            // earlier one.
            for (int k = 0, n = paragraphStyles.length; k < n; k++)
            {
                if (paragraphStyles[k] instanceof AlignmentSpan)
                {
                    AlignmentSpan as   = (AlignmentSpan) paragraphStyles[k];
                    dflt = as.getAlignment();
                }
            }
            
            return dflt;
        }
    }
}
