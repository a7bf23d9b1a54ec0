package danger.text.span;

/**
 * Text that has markup objects (spans) attached to ranges of it.
 */
public interface Spanned extends CharSequence
{
    /**
     * Returns the start of the range the span is attached to, or -1 if the span is not attached.
     */
    public int getSpanStart(Object tag);

    /**
     * Returns the end of the range the span is attached to, or -1 if the span is not attached.
     */
    public int getSpanEnd(Object tag);

    /**
     * Returns the flags the span was set with, or 0 if the span is not attached.
     */
    public int getSpanFlags(Object tag);

    /**
     * Returns the first offset after start and before limit where a span of the given kind (null
     * for any) starts or ends, or limit if there is none.
     */
    public int nextSpanTransition(int start, int limit, Class kind);

    /**
     * Returns the spans of the given kind (null for any) overlapping start to end, or null when
     * there are none.
     */
    public Object[] getSpansOverlapping(int start, int end, Class kind);

    /**
     * Returns all the spans of the given kind (null for any), or null when there are none.
     */
    public Object[] getAllSpans(Class kind);
}
