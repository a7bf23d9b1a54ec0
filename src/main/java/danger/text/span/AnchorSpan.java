package danger.text.span;

/** The object inside an AnchorSpan describes an
 * anchor.
 */
public interface AnchorSpan {
  public String getAnchor();

  /**
   * Holds a fixed anchor string; a null anchor is stored and returned as given.
   */
  public static class Standard implements AnchorSpan {
    public Standard(String anchor) {
      mAnchor = anchor;
    }

    public String getAnchor() {
      return mAnchor;
    }

    private String mAnchor;
  }
}
