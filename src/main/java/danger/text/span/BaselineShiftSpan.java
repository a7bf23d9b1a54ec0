package danger.text.span;

import danger.ui.Font;

/** Cause a Spanned range of characters to be rendered with a vertical shift.  A positive
  * shift moves the glyph baseline downward from the original position.
  */
public interface BaselineShiftSpan extends CharacterSpan, CharacterHeightAffectingSpan {
  /**
   * Retrieve the desired baseline shift for the characters beneath the
   * spanning object.  The font metrics are provided as a basis
   * for picking a reasonable shift.
   */
  public int getBaselineShift(Font font);

  /** A BaselineShiftSpan that returns a constant shift offset. */
  public static class Standard implements BaselineShiftSpan {
    /**
     * A positive shift moves the baseline down, a negative one up; the font is ignored.
     */
    public Standard(int shift) {
      mShift = shift;
    }

    public int getBaselineShift(Font font) {
      return mShift;
    }

    private int mShift;
  }

  /** A BaselineShiftSpan that implements superscripting.  The characters
    * beneath this span are vertically offset upward by half of the ascent
    * of the surrounding font.
    */
  public static class Superscript implements BaselineShiftSpan {
    /**
     * Negative moves up; with an ascent of 10 this returns -5, raising the glyphs five pixels.
     */
    public int getBaselineShift(Font font) {
      return -font.getAscent() / 2;
    }
  }

  /** A BaselineShiftSpan that implements subscripting.  The characters
    * beneath this span are vertically offset downward by half of the ascent
    * of the surrounding font.
    */
  public static class Subscript implements BaselineShiftSpan {
    /**
     * Positive moves down; with an ascent of 10 this returns 5. Integer division drops the half
     * for odd ascents.
     */
    public int getBaselineShift(Font font) {
      return font.getAscent() / 2;
    }
  }
}
