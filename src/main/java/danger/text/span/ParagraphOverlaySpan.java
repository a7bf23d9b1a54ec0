package danger.text.span;

import danger.ui.Pen;

/**
 * A paragraph span that draws over a line after its text and margins
 * have been drawn.
 */
public interface ParagraphOverlaySpan extends ParagraphSpan
{
    /**
     * Called after the line's margins, text and trailing fill are drawn, so it paints on top;
     * firstSlop is the alignment offset of the first segment and restWidth the space left after
     * the text.
     */
    public void overlay (Pen       destination,
                         int       left,
                         int       leftMargin,
                         int       firstSlop,
                         int       restWidth,
                         int       rightMargin,
                         int       width,
                         int       top,
                         int       bottom,
                         int       baseline,
                         Object [] paragraphStyles);
}
