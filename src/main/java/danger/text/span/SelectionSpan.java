package danger.text.span;

/**
 * A span that marks a selected range.
 */
public class SelectionSpan extends MutableColorSpan
    implements MarginHighlightSpan
{
    /**
     * Type key used when looking up selection spans in a Spanned.
     */
    public static final Class SELECTION_SPAN_TYPE = SelectionSpan.class;
}
