/*
 * Reserves a bitmap-wide left margin while lineWidth does not exceed the bitmap height, drawing
 * there the bitmap shifted up by lineWidth and clipped to the line, so stacked lines show
 * consecutive strips. getVerticalDimensions deepens lines starting text so the bitmap fits.
 */
package danger.text.span;

import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;

/**
 * Places a dropped-capital bitmap to the left of a block of text.
 */
public class DropCapSpan
	implements LeftMarginSpan, LineHeightSpan
{
	private Bitmap mBitmap;

	/**
	 * Set the bitmap to draw.
	 */
	public DropCapSpan(Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	public int modifyLeftMargin(int cur_margin,
								Object[] srs,
								Font font,
								CharSequence test,
								int actual_start, int actual_count,
								int lineWidth)
	{
		int minspace = mBitmap.getHeight();

		if (lineWidth > minspace)
			return cur_margin;
		else
			return cur_margin + mBitmap.getWidth();
	}

	public int drawLeftMargin(Pen p,
							  int x, int top, int base, int bottom,
							  Object[] os0,
							  CharSequence test,
							  int actual_start, int actual_count,
							  int lineWidth,
							  Object[] os1)
	{
		int w = 0;
		int minspace = mBitmap.getHeight();

		if (lineWidth > minspace)
			w = 0;
		else
			w = mBitmap.getWidth();

		CharacterSpan.Set.drawBlank(p, x, w, top, base, bottom, os1);

		if (w != 0) {
			p.push();
			p.setClip(x, top, x + w, bottom);
			p.drawBitmap(x, top - lineWidth, mBitmap);
			p.pop();
		}
		
		return w;
	}
	
	public int getVerticalDimensions(Font f, CharSequence test, int start, int tail, int extend, Object[] srs, int ascent, int descent, int snap)
	{
		char ch = ' ';

		// Ends 0 and length count as line starts; charAt runs only for extend strictly between
		// them.
		if (extend != test.length() && extend != 0) {
			ch = test.charAt(extend - 1);
		}
		
		int minspace = mBitmap.getHeight();

		// at a line start, grow the descent so the bitmap fits
		if (ch == '\r' || ch == '\n' || extend == 0 || extend == test.length()) {
			// With height 40, snap 0, ascent 12, descent 4: 16 is below 40, so descent becomes 28
			// and the result packs total 40 above descent 28.
			if (snap + ascent + descent < minspace) {
				descent = minspace - snap - ascent;
			}
		}
		return ascent+descent << 16 | descent;
	}
}
