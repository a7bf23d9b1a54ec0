package danger.text.span;

import danger.ui.Font;

/**
 * A paragraph span that changes the vertical dimensions of the lines
 * of the paragraph it is attached to.
 */
public interface LineHeightSpan extends ParagraphSpan
{
    /** 
     * Compute the new vertical dimensions of the line.
     * 
     * @param presentationFont   The font object.
     * @param e                  The text to which this span is attached.
     * @param paragraphStart     The index of the first character of the
     *                           paragraph.
     * @param lineStart          The index of the first character of the
     *                           line.
     * @param lineEnd            The index just past the last character of
     *                           the line.
     * @param paragraphStyles    The paragraph spans that apply to the
     *                           paragraph.
     * @param height             The current line height.
     * @param descent            The current descent.
     * @param measurementOptions Some text measurement options from {@link Font}.
     *
     * @return The new dimensions, packed as
     * <code>((height + descent) &lt;&lt; 16) | descent</code>.
     * If multiple spans adjust the dimensions, they are applied
     * sequentially.
     */
    public int getVerticalDimensions (Font presentationFont,
                                      CharSequence e,
                                      int paragraphStart,
                                      int lineStart,
                                      int lineEnd,
                                      Object []  paragraphStyles,
                                      int height,
                                      int descent,
                                      int measurementOptions);
}
