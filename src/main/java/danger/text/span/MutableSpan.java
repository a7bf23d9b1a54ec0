package danger.text.span;

/**
 * Interface for spans which can be cloned.
 */
public interface MutableSpan extends Cloneable
{
    /**
     * Public so callers can copy a span through this interface without reflection.
     */
    public Object clone();
}
