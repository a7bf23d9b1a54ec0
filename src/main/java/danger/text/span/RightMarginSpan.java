package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * Interface for spans that change the margin lines for a paragraph.
 */
public interface RightMarginSpan extends ParagraphSpan {
    /**
     * Returns the desired right margin for all wrapped lines of
     * a paragraph.
     *
     * @param right the right margin as received from the rest of the layout
     * and other spans.  Spans should normally add their width to this.
     * @param spans the other spans in the paragraph
     * @param f the font, in case you need to measure some text to decide
     * @param text the text, in case you care
     * @param start the start offset of the paragraph
     * @param end the end offset of the paragraph
     * @param dir the layout direction of the paragraph
     * @return the right margin
     */
    int modifyRightMargin(int right, Object[] spans, Font f, CharSequence text,
                          int start, int end, int dir);

    /**
     * Renders this span.
     *
     * @param pen the Pen to draw the text with
     * @param x the right margin, in pixels
     * @param y the top of the line, in pixels
     * @param ascent the ascent of the line, in pixels
     * @param descent the descent of the line, in pixels
     * @param spans the other spans in the paragraph
     * @param text the text, in case you care
     * @param whichStart the start offset of the paragraph
     * @param whichEnd the end offset of the paragraph
     * @param dir the layout direction of the paragraph
     * @return the right margin's width
     */    
    int drawRightMargin(Pen pen, int x, int y, int ascent, int descent,
                        Object[] spans, CharSequence text,
                        int whichStart, int whichEnd, int dir, Object[] allSpans);
    
    /**
     * Standard implementation of the interface.
     */
    public static class Standard implements RightMarginSpan {
        /**
         * Width in pixels reserved at the right of every line of the paragraph.
         */
        private int mMargin;

        public Standard(int right) {
            mMargin = right;
        }

        public int modifyRightMargin(int right, Object[] spans, Font f, 
                                     CharSequence text,
                                     int startLine, int endLine, int dir) {
            // Adds this span's width on top of margins already claimed by the layout and other
            // spans.
            return right + mMargin;
        }

        public int drawRightMargin(Pen pen, int x, int y, int ascent, int descent,
                                   Object[] spans, CharSequence text,
                                   int whichStart, int whichEnd, int dir,
                                   Object[] allSpans) {
            // Blanks the margin area ending at x, the right margin edge, using the character spans
            // at that spot.
            CharacterSpan.Set.drawBlank(pen, x - mMargin, mMargin, y, ascent, descent,
                                        allSpans);
                                        
            return mMargin;
        }
        
        /**
         * Exposes the width so copies can be recreated with the same margin.
         */
        public int getIndent() {
            return mMargin;
        }
    }
}
