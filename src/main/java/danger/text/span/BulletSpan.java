/*
 * Draws a tag string, a bullet by default, in the left margin of the lines it covers, and widens
 * that margin by the tag's width plus one space. The tag is drawn only on the line where the span
 * starts. Later lines get a blank of the same width, so their text stays aligned. On that first
 * line, getVerticalDimensions raises the leading so the tag's font fits.
 */
package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;

public class BulletSpan implements LeftMarginSpan, LineHeightSpan {
  public BulletSpan() {
    mTag = "\u2022";
  }

  public BulletSpan(String tag) {
    mTag = tag;
  }
	
  public int modifyLeftMargin(int currentLeft, Object[] tagObjects, Font canvas,
                              CharSequence text, int rangeStart, int rangeEnd,
                              int lineNumber) {
    // Allow room for our string and a space.
    return currentLeft + canvas.getWidth(mTag) + canvas.charWidth(' ');
  }

  public int drawLeftMargin(Pen canvas, int endOfMargin, int left, int top, int baseline,
                            Object[] tagObjects, CharSequence text,
                            int lineStart, int rangeStart, int rangeEnd,
                            Object[] spanObjects) {
    int used = 0;
    // The tag is drawn only when this range begins exactly at the span's start. Non-Spanned text
    // always takes the blank branch.
    if ((text instanceof Spanned) && ((Spanned)text).getSpanStart(this) == rangeStart) {
      used +=
        CharacterSpan.Series.drawText(canvas, endOfMargin + used, left, top, baseline,
                                      mTag, 0, mTag.length(), spanObjects,
                                      SelectionSpan.SELECTION_SPAN_TYPE);
    } else {
      // We still leave a blank space here.
      int w = canvas.getFont().getWidth(mTag);
      CharacterSpan.Set.drawBlank(canvas, endOfMargin + used, w,
                                  left, top, baseline, spanObjects);
      used += w;
    }
    // Space after the tag.
    int w = canvas.getFont().charWidth(' ');
    CharacterSpan.Set.drawBlank(canvas, endOfMargin + used, w, left, top, baseline, spanObjects);
    used += w;
    // This matches the amount modifyLeftMargin adds when the Pen's font is the Font measured
    // there.
    return used;
  }

  public int getVerticalDimensions(Font canvas, CharSequence text,
                                   int lineStart, int firstCh, int afterLast,
                                   Object[] spanObjects,
                                   int leadingAboveOurSpan, int leadingBelowOurSpan,
                                   int lineNumber) {
    // Leading only matters if this is the span's prefix; there the line must be
    // high enough to embed the ascent and descent of the bullet text.

    if ((text instanceof Spanned) && ((Spanned)text).getSpanStart(this) == firstCh) {
      // Leading only grows here, so larger values from other spans are kept.
      if (canvas.getAscent() > leadingAboveOurSpan) leadingAboveOurSpan = canvas.getAscent();
      if (canvas.getDescent() > leadingBelowOurSpan) leadingBelowOurSpan = canvas.getDescent();
    }
    // The total height is packed in the high 16 bits and the below-baseline part in the low bits.
    // For example, ascent 10 and descent 3 give (13 << 16) | 3.
    return ((leadingAboveOurSpan + leadingBelowOurSpan) << 16) | leadingBelowOurSpan;
  }

  public CharSequence getTag() {
    return mTag;
  }
  
  private String mTag;
}
