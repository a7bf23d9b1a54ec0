package danger.internal.contacts;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Pen;
import danger.ui.Rect;

/**
 * A group box whose title is drawn into the top edge of its border.
 */ 
public class ContactDetailBox extends GroupBox
{
	private int						mBorderColor = -1;
	private int						mTextColor = -1;

	// the horizontal pixel offset for the title
	static final int IDLE_BOX_DEFAULT_TITLE_OFFSET = 7;

	// when drawing the border around the label, how many pixels do we use to round the corners?
	static final int LABEL_RECT_CORNER = 3;

    /**
     * Called when the system font changes.
     */
	public void onSystemFontChanged(int oldSize)
	{
		super.onSystemFontChanged(oldSize);
	}

	public final void setBorderColor(int color) {
		mBorderColor = color;
	}
	
	public final int getBorderColor() {
		if (mBorderColor != -1)
			return mBorderColor;
		else
			return getStyle().getFrameColor(isEnabled(), false /*focused*/);
	}

	public final void setTextColor(int color) {
		mTextColor = color;
	}
	
	public final int getTextColor() {
		if (mTextColor != -1)
			return mTextColor;
		// If no text colour is set, the title matches the border.
		return getBorderColor();
	}

	//
	// Draw the border, with a label in it, if there is a label.
	//
	public void drawFocusBox(Pen pen, Rect r)
	{
		if (!getHasBorder())
			return;
		
		int y = r.top;
		
		// if we have a title
		String title = getTitle();
		Font lfont = getStyle().getLabelFont(isEnabled());
		pen.setFont(lfont);

		// off by one for the boxes.
		r.right--;
		r.bottom--;

		// paint the box border
		pen.setColor(getBorderColor());
		
		// With no title, the lines drawn before drawRect leave the corners softened.
		if (title.length() == 0)
		{
			pen.drawLine(r.left + 1, r.top, r.right - 1, r.top);
			pen.drawLine(r.left, r.top + 1, r.left, r.bottom - 1);
			pen.drawLine(r.left + 1, r.bottom, r.right - 1, r.bottom);
			pen.drawLine(r.right, r.top + 1, r.right, r.bottom - 1);

			r.left++;	// round the corners
			r.top++;	// draw vs fill
			pen.drawRect(r);
			return;
		}

		// draw the title border

		// compute the height of the label
		int fontheight = lfont.getAscent() + lfont.getDescent();
		
		// top is at the half-way mark of the title height, so we
		// divide by two
		r.top = fontheight - (fontheight / 2); 
		
		// compute the baseline for the text
		int baseline = fontheight - lfont.getDescent();
		
		// draw the non-text part of the box
		pen.drawLine(r.left + 1, r.top, r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, r.top);
		// A gap is left for the title text between OFFSET-CORNER and OFFSET+1+width.
		pen.drawLine(r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(lfont,
							title),
					r.top, r.right - 1, r.top);

		// draw the text
		pen.setColor(getTextColor());
		CharacterSpan.Series.drawText(pen,
							r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET,
							y + baseline,
							title);

		// paint the large border (outer)
		pen.setColor(getBorderColor());
		pen.drawLine(r.left, r.top + 1, r.left, r.bottom - 1);
		pen.drawLine(r.left + 1, r.bottom, r.right - 1, r.bottom);
		pen.drawLine(r.right, r.top + 1, r.right, r.bottom - 1);
		pen.drawLine(r.left + 1, r.top + 1, r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, r.top + 1);
		pen.drawLine(r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(lfont,
										title),
								r.top + 1, r.right - 1, r.top + 1);
		
		// Draw inner frame
		pen.drawLine(r.left + 1, r.top + 2, r.left + 1, r.bottom - 2);
		pen.drawLine(r.left + 1, r.bottom - 1, r.right - 1, r.bottom - 1);
		pen.drawLine(r.right - 1, r.top + 2, r.right - 1, r.bottom - 2);
	}

	//
	// Handle drawing our border box around our area.
	// The box is drawn around mBounds, and scrollframe is shrunk
	// a few pixels to allow for the line of the box.
	//
	public void drawIdleBox(Pen pen, Rect r, boolean drawColor)
	{
		if (!getHasBorder())
			return;
		
		int y = r.top;
		
		// if we have a title
		Font sfont = getStyle().getLabelFont(isEnabled());
		pen.setFont(sfont);
		String title = getTitle();
		
		int titlelen = title.length();

		if (titlelen != 0)
		{
			// top is one less than the ascent to avoid the topmost
			// line of the text
			r.top = sfont.getAscent() - 1;
		}

		// paint the box border
		pen.setColor(getBorderColor());
		if (!isTransparent() || (titlelen == 0))
		{
			if (drawColor)
				pen.drawRoundRect(r.left, r.top, r.right,
							   r.bottom, LABEL_RECT_CORNER, LABEL_RECT_CORNER);
			else
				pen.drawRect(r.left, r.top, r.right, r.bottom);
		}
		
		// draw the title, if there is one
		if (titlelen != 0)
		{
			// work out various title/border details
			int fasc = sfont.getAscent();		// font ascent
			int tlen = CharacterSpan.Series.getWidth(sfont, title) - 1;	// length of title

			// determine is we're transparent or not
			if (!isTransparent())
			{
				// An opaque box hides the border behind the title by drawing over it in the
				// background colour.
				pen.setColor(getStyle().getBackgroundColor(false));
				
				// erase the border behind the title
				pen.drawLine(r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2, r.top,
							r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + tlen + 2,
							r.top);
			}
			else
			{
				// if we're transparent, then we stair-step through the
				// rect to avoid clipping the text title.  First we
				// do the top left, the top right, then the bottom.
				int pass;
				// A transparent box has nothing to paint over with, so it clips the outline three
				// times: left of the title, right of it, and everything below the top line.
				for (pass = 0; pass < 3; pass++)
				{
					// push/pop keeps each pass's clip from affecting the next pass or the caller.
					pen.push();
					
					switch (pass)
					{
					case 0:
						pen.setClip(r.left, r.top, r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2,
										r.top + 1);
						break;
						
					case 1:
						pen.setClip(r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + tlen + 2,
										r.top,
									r.right, r.top + 1);
						break;

					case 2:
						pen.setClip(r.left, r.top + 1, r.right, r.bottom);
						break;
					}
					
					// draw the outline using the clip to determine
					// which bits of the outline rect get to be drawn.
					if (drawColor)
						pen.drawRoundRect(r.left, r.top, r.right,
										r.bottom, LABEL_RECT_CORNER, LABEL_RECT_CORNER);
					else
						pen.drawRect(r.left, r.top, r.right, r.bottom);
					
					pen.pop();
				}
			}

			// draw the title itself last.
			pen.setColor(getTextColor());
			CharacterSpan.Series.drawText(pen,
										r.left + IDLE_BOX_DEFAULT_TITLE_OFFSET,
										y + fasc,
										title);
		}
	}
}
