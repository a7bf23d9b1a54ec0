package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * A paragraph span that adjusts and draws the left margin of the
 * paragraph it is attached to.
 */
public interface LeftMarginSpan extends ParagraphSpan
{
    /**
     * Compute the new left margin.
     * 
     * @param currentMargin      The left margin accumulated so far.
     * @param paragraphStyles    The paragraph spans that apply to the
     *                           paragraph.
     * @param presentationFont   The font object.
     * @param e                  The text of the paragraph.
     * @param paragraphStart     The index of the start of the paragraph.
     * @param lineStart          The index of the start of the line.
     * @param measurementOptions Some text measurement options from {@link Font}.
     * 
     * @return The margin to use.
     */
    public int modifyLeftMargin (int         currentMargin,
                                 Object []   paragraphStyles,
                                 Font        presentationFont,
                                 CharSequence e,
                                 int         paragraphStart,
                                 int         lineStart,
                                 int         measurementOptions);
        
    /**
     * Draw the left margin of a line.
     * 
     * @param pen                The Pen to draw with.
     * @param x                  The x position at which the margin starts.
     * @param top                The top of the line.
     * @param bottom             The bottom of the line.
     * @param baseline           The baseline of the line.
     * @param paragraphStyles    The paragraph spans that apply to the
     *                           paragraph being drawn.
     * @param e                  The text being displayed.
     * @param paragraphStart     The index of the start of the paragraph.
     * @param lineStart          The index of the start of the line.
     * @param measurementOptions Some text measurement options from {@link Font}.
     * @param blankSpans         The margin highlight spans at the start of
     *                           the line, used to fill the margin.
     *
     * @return The width of the margin that was drawn.
     */
    public int drawLeftMargin (Pen          pen,
                               int          x,
                               int          top,
                               int          bottom,
                               int          baseline,
                               Object []    paragraphStyles,
                               CharSequence e,
                               int          paragraphStart,
                               int          lineStart,
                               int          measurementOptions,
                               Object []    blankSpans);
        
    /** 
     * A simple implementation of a <code>LeftMarginSpan</code> that takes
     * a simple indent.
     */
    public static class Standard implements LeftMarginSpan
    {
        /** 
         * Set the left indent to the given amount of space in pixels.
         * 
         * @param first the indent for all lines in pixels
         */
        public Standard (int first)
        {
            // One value serves as both indents, so first and later lines share the same offset.
            mFirst = mRest = first;
        }
        
        /** 
         * Set the left indent to different values for the first line
         * and subsequent lines.
         * 
         * @param first  the indent for the first line of the paragraph
         *               in pixels
         * @param others the indent for the following lines in pixels
         */
        public Standard (int first, int others)
        {
          mFirst = first;
          mRest = others;
        }
        
        /** 
         * Add either the first line indent or the indent of the other
         * lines to the margin, depending on whether the line starts the
         * paragraph.
         * 
         * @param currentMargin            The left margin accumulated so far.
         * @param paragraphStyles          The paragraph spans that apply to
         *                                 the paragraph.
         * @param presentationFont         The font object.
         * @param e                        The text of the paragraph.
         * @param paragraphStart           The index of the start of the paragraph.
         * @param lineStart                The index of the start of the line.
         * @param measurementOptions       Some text measurement options from {@link Font}.
         *
         * @return The new margin to use.
         */
        @Override
        public int modifyLeftMargin (int         currentMargin,
                                     Object []   paragraphStyles,
                                     Font        presentationFont,
                                     CharSequence e,
                                     int         paragraphStart,
                                     int         lineStart,
                                     int         measurementOptions)
        {
            // A line starts the paragraph exactly when its start index equals the paragraph start;
            // e.g. with first 20 and others 10, a margin of 5 becomes 25 on the first line and 15
            // after.
            return currentMargin + ((paragraphStart == lineStart) ? mFirst : mRest);
        }
        
        /** 
         * Draw blank space over the indent.
         * 
         * @param pen                   The Pen to draw with.
         * @param x                     The x position at which the margin starts.
         * @param top                   The top of the line.
         * @param bottom                The bottom of the line.
         * @param baseline              The baseline of the line.
         * @param paragraphStyles       The paragraph spans that apply to the
         *                              paragraph being drawn.
         * @param e                     The text being displayed.
         * @param paragraphStart        The index of the start of the paragraph.
         * @param lineStart             The index of the start of the line.
         * @param measurementOptions    Some text measurement options from {@link Font}.
         * @param blankSpans            The spans used to fill the margin.
         *
         * @return The indent that was drawn.
         */
        @Override
        public int drawLeftMargin (Pen          pen,
                                   int          x,
                                   int          top,
                                   int          bottom,
                                   int          baseline,
                                   Object []    paragraphStyles,
                                   CharSequence e,
                                   int          paragraphStart,
                                   int          lineStart,
                                   int          measurementOptions,
                                   Object []    blankSpans)
        {
            // Must pick the same indent as modifyLeftMargin, or the drawn margin and the measured
            // text position disagree.
            int indent = ((paragraphStart == lineStart) ? mFirst : mRest);
            // Fills the indent with the blank spans so margin highlights carry under it; the width
            // drawn is the indent itself.
            CharacterSpan.Set.drawBlank (
                    pen,
                    x,
                    indent,
                    top,
                    bottom,
                    baseline,
                    blankSpans);
            
            // Callers add this to the running left offset before the next margin span draws.
            return indent;
        }

        /** 
         * Return the indent for the first line.
         * 
         * @return the indent for the first line.
         */
        public int getFirstIndent()
        {
            return mFirst;
        }
        
        /** 
         * Return the indent for the rest of the paragraph (after the
         * first line).
         * 
         * @return the indent for the rest of the paragraph (after the
         * first line).
         */
        public int getIndent()
        {
            return mRest;
        }
        
        /**
         * Pixel indents; negative values are stored as given and shift the margin left.
         */
        private int mFirst;
        private int mRest;
    }
}
