package danger.text.span;

/**
 * Marks character spans whose blank fill is carried into the
 * paragraph margins at the start and end of a line.
 */
public interface MarginHighlightSpan extends CharacterSpan
{
    /**
     * Type key passed to span lookups to find margin highlight spans.
     */
    public static final Class MARGIN_HIGHLIGHT_SPAN_TYPE = MarginHighlightSpan.class;
}
