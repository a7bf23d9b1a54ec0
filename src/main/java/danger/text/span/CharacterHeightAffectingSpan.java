package danger.text.span;

/** Marker interface to advise layout that the characters under this span
    should all be rendered at the maximum vertical extents of any of them
    so rendered. */
public interface CharacterHeightAffectingSpan extends CharacterSpan, MetricAffectingSpan {
  /**
   * Type key; it is the interface class, so any implementation will match it.
   */
  public static Class CHARACTER_HEIGHT_AFFECTING_SPAN_TYPE = CharacterHeightAffectingSpan.class;
}
