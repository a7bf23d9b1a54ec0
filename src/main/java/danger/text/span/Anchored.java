package danger.text.span;

/**
 * Let anchor-able objects conform to this interface.
 */
public interface Anchored {
  /**
   * Ask the Anchored to move to anchor <code>anchor</code>.
   *
   * @return <code>true</code> if the anchor was a recognized one
   * (for this <code>Anchored</code>) and has been moved to.
   */
  public boolean moveToAnchor(String anchor);
}
