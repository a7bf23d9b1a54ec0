package danger.text.span;

/** The object inside an AlignmentSpan describes what it wants.
 */
public interface AlignmentSpan extends ParagraphSpan {
  public int getAlignment();

  /**
   * Type key for this span kind; it is the interface class, so every implementation shares it.
   */
  public static Class ALIGNMENT_SPAN_TYPE = AlignmentSpan.class;

  /**
   * Fixed alignment chosen at construction and returned unchanged.
   */
  public static class Standard implements AlignmentSpan {
    public Standard(int alignment) {
      mAlignment = alignment;
    }

    public int getAlignment() {
      return mAlignment;
    }

    private int mAlignment;
  }
}
