package danger.text.span;

/**
 * The interface for spans that want to receive notifications about
 * changes to the span listing of the given Spannable.
 */

public interface SpanWatcherSpan {
    /**
     * Type key used to look up watcher spans in a Spannable.
     */
    Class SPAN_WATCHER_SPAN_TYPE = SpanWatcherSpan.class;
    
    /**
     * This method is called automatically when a span that implements
     * SPAN_WATCHER_SPAN_TYPE is added to the given Spannable.
     * Do not call this method directly.
     */
    void spanAdded(Spannable s, Object span, int start, int end, int flags);

    /**
     * This method is called automatically when a span that implements
     * SPAN_WATCHER_SPAN_TYPE is removed from the given Spannable.
     * Do not call this method directly.
     */
    void spanRemoved(Spannable s, Object span, int start, int end, int flags);

    /**
     * This method is called automatically when a span that implements
     * SPAN_WATCHER_SPAN_TYPE has its flags attributes modified for
     * the given Spannable.
     * Do not call this method directly.
     */
    void spanChanged(Spannable s, Object span,
                     int oldStart, int oldEnd, int oldFlags,
                     int newStart, int newEnd, int newFlags);
}
