package danger.text.span;

/** Marker interface. */
public interface AtomicSpan { }
