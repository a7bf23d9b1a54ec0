package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreakerArguments;

/**
 * A CharacterSpan which is permitted to completely handle its own drawing.
 */
public interface DrawnSpan extends CharacterSpan, CharacterHeightAffectingSpan
{
	/**
	 * Draw this span onto the pen.
	 * @param pen		pen to apply settings on
	 * @param text		source of characters
	 * @param start		start character of span
	 * @param count		length of span
	 * @param x			x position
	 * @param ytop		y position of lines, top
	 * @param ybase		y of baseline of text
	 * @param ybottom	y position of lines, bottom
	 * @param srs		set of spans to consider when drawing
	 */
	int drawText(Pen pen, CharSequence text, int start, int count, int x, int ytop, int ybase, int ybottom, Object[] srs);
	
	/**
	 * Measured width of the span, used for backgrounds; it may differ from getAdvance.
	 */
	int getWidth(Font f, CharSequence text, int start, int count, Object[] srs);

	/**
	 * Advance position of this text.  May be different than getWidth.
	 */
	int getAdvance(Font f, CharSequence text, int start, int count, Object[] srs);

	/**
	 * See LineBreaker.findLineBreakCandidate.
	 */
	boolean findLineBreakCandidate(Font f, int xboundary, CharSequence span, int spanOffset, danger.util.LineBreakerArguments result, Object[] srs);

	/**
	 * Must return (ascent+descent)<<16 | descent, as unpacked in
	 * CharacterSpan.Series.getVerticalDimensions.
	 */
	int getVerticalDimensions(Font f, CharSequence span, int start, int end, Object[] srs);
}
