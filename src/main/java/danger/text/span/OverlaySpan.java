package danger.text.span;

import danger.ui.Pen;

/**
 * A character span that can draw an overlay over the text it is
 * attached to.
 */
public interface OverlaySpan extends CharacterSpan
{
    /**
     * start and length select the covered text; spans are those in effect there.
     */
    public void overlay (Pen       destination,
                         int       start,
                         int       length,
                         int       left,
                         int       top,
                         int       bottom,
                         Object [] spans);
}
