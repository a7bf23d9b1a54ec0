package danger.text.span;

/**
 * Marker interface for spans that affect the metrics of their text.
 */
public interface MetricAffectingSpan
{
}
