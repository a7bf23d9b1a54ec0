package danger.text.span;

/**
 * Text whose spans can be set and removed.
 */
public interface Spannable extends Spanned
{
    /**
     * Attaches the span to the range start to end, or moves it there if it is already attached.
     * Flag bit 1 keeps the start from growing over text inserted at it, bit 2 lets the end grow
     * over text inserted at it, and bit 4 marks a paragraph span.
     */
    public void setSpan(Object what, int start, int end, int flags);

    /**
     * Detaches the span. Removing a span that is not attached does nothing.
     */
    public void removeSpan(Object what);
}
