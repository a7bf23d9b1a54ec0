package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

/**
 * Marks a quoted block (HTML blockquote): the paragraphs it covers are indented and a vertical
 * stripe is drawn in the indent, in the pen's current color.
 */
public class StripeSpan implements LeftMarginSpan
{
    public StripeSpan() {
    }

// implementation of LeftMarginSpan
    public int modifyLeftMargin(int left, Object[] spans, Font f,
                                CharSequence cs, int start, int end,
                                int dir) {
        // Every line of the block gets the same indent, so nested blocks step right one stripe
        // at a time.
        return left + STRIPE_WIDTH + STRIPE_GAP;
    }

    /**
     * Fills the indent with the blank spans, so margin highlights carry under it, then draws the
     * stripe over its left part from top to bottom of the line.
     */
    public int drawLeftMargin(Pen p, int x, int top, int bottom, int baseline,
                              Object[] spans, CharSequence cs,
                              int start, int end, int dir,
                              Object[] blankSpans) {
        // With a width of 2 and a gap of 6, each level indents 8 pixels, so two nested blocks move
        // the text 16 pixels right.
        int indent = STRIPE_WIDTH + STRIPE_GAP;

        CharacterSpan.Set.drawBlank(p, x, indent, top, bottom, baseline, blankSpans);

        // This is drawn after the blank fill so the fill does not paint over it. The 6-pixel gap
        // keeps what drawBlank drew.
        p.fillRect(x, top, x + STRIPE_WIDTH, bottom);

        // Must equal what modifyLeftMargin added, or the text and the margin disagree.
        return indent;
    }

    /**
     * Pixel width of the stripe and of the space between it and the text.
     */
    static final int STRIPE_WIDTH = 2;
    static final int STRIPE_GAP = 6;
}
