package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreaker;
import danger.util.LineBreakerArguments;

/**
 * A character oriented span.  Can alter the appearance of text in a
 * user-visible fashion.
 */
public interface CharacterSpan
{
	/**
	 *  Type of span that includes all CharacterSpans
	 */
	public static final Class CHARACTER_SPAN_TYPE = CharacterSpan.class;

	/**
	 *  Utility functions for implementers of CharacterSpan and users of spanned CharSequences.
	 */
	static final class Set
	{
		private Set()
		{
			super();
		}

		/**
		 * Draw a string, applying the given spans.
		 *
		 * @param pen           pen to draw on.
		 * @param s         the string to draw.
		 * @param start         starting character position.
		 * @param count         number of characters to draw.
		 * @param x         x of pen base
		 * @param top       top of the line, as needed for background
		 * @param y         y of pen base
		 * @param bottom    bottom of the line, as needed for background
		 * @param spans     CharacterSpans array.  may be <code>null</code>.
		 * @return              total advance of chars.
		 */
		static public int drawText ( Pen pen,
									 CharSequence s,
									 int start, int count,
									 int x, int top,
									 int y, int bottom,
									 Object[] spans)
		{
			if (spans == null) {
				return pen.drawText(x, y, s, start, count);
			} else {
				return drawTextOrBlank(false,
									   pen,
									   s, start, count,
									   x, 0,
									   top, y, bottom,
									   spans);
			}
		}

		/**
		 * Shared body of drawText and drawBlank. When blank is true, s is never read and w stays
		 * the caller's width unless a background forces a re-measure; when false, w is replaced by
		 * the measured or drawn advance and returned.
		 */
		static private int drawTextOrBlank ( boolean blank,
											 Pen pen,
											 CharSequence s,
											 int start, int count,
											 int x, int w,
											 int top, int baseline, int bottom,
											 Object[] spans)
		{
			int color = pen.getColor();
			Font pf = pen.getFont();
			int ul = 0;
			int st = 0;
			int fg = color;
			int bg = 0;
			boolean hasBg = false;
			boolean hasHalo = false;

			Font f = pf;
			DrawnSpan d = null;
			boolean hasOverlay = false;
			
			if (spans != null) {
				// Later spans win: a second DrawnSpan replaces the first, and a later ColorSpan
				// foreground or background overrides an earlier one.
				for (int i = 0; i < spans.length; i++) {
					Object srs = spans[i];
					if (srs instanceof DrawnSpan) {
						d = (DrawnSpan) srs;
					}
					if (srs instanceof OverlaySpan) {
						hasOverlay = true;
					}
					if (srs instanceof ColorSpan) {
						ColorSpan cs = (ColorSpan) srs;
						if (cs.hasForeground()) {
							fg = cs.getForeground();
						}
						if (cs.hasBackground()) {
							hasBg = true;
							bg = cs.getBackground();
						}
					}
					boolean isstyle = srs instanceof StyleSpan;
					// Fonts compose in array order, so each FontSpan or StyleSpan refines the font
					// built by the ones before it.
					if ((srs instanceof FontSpan) || isstyle) {
						f = composite(f, srs);
					}
					if (isstyle) {
						StyleSpan as = (StyleSpan) srs;
						int astyle = as.getStyle();
						// underline bit
						if ((astyle & Font.F_UNDERLINE) != 0) {
							ul = 1;
						}
						// strikethrough bit
						if ((astyle & Font.F_STRIKETHROUGH) != 0) {
							st = 1;
						}
					}
					if (srs instanceof HaloSpan) {
						hasHalo = true;
					}
				}
				// Baseline shifts need the final composited font, so they are applied in a second
				// pass once every FontSpan and StyleSpan has been folded in.
				for (int i = 0; i < spans.length; i++) {
					Object srs = spans[i];
					if (srs instanceof BaselineShiftSpan) {
						BaselineShiftSpan bss = (BaselineShiftSpan) srs;
						baseline += bss.getBaselineShift(f);
					}
				}

			}

			// The halo pass draws first so the text drawn afterwards sits on top of it. It is
			// skipped when a DrawnSpan is present, because that span does its own drawing.
			if (!blank && hasHalo && d == null) {
				pen.setColor(pen.getTextOutlineColor());
				pen.setFont(f);
				pen.drawText(x, baseline, s, start, count);
				pen.setFont(pf);
				pen.setColor(color);
			}

			int tl = 0;

			if (hasBg) {
				if (!blank) {
					if (d != null) {
						// The background width has to be known before the text is drawn, so it is
						// measured here rather than taken from the later draw call. For a blank,
						// the caller's w is used instead.
						w = d.getWidth(pf, s, start, count, spans);
					} else {
						tl = f.charLeftBearing(s.charAt(start));
						w = f.getWidth(s, start, count);
					}
				}
				pen.setColor(bg);
				// The rectangle extends one pixel past each end. For example, with x=10, tl=2 and
				// w=30, it covers 11 through 43.
				pen.fillRect(x - 1 + tl, top, x + tl + w + 1, bottom);
				pen.setColor(color);
			}

			if (!blank) {
				if (d != null) {
					pen.setColor(fg);
					pen.setFont(f);
					w = d.drawText(pen, s, start, count, x, top, baseline, bottom, spans);
					pen.setFont(pf);
					pen.setColor(color);
				} else {
					int tr = pen.getTextOutlineColor();
					// Under a background, foreground and outline colors are swapped for this draw.
					// The saved outline color tr is restored afterwards, so the pen is left as it
					// was found.
					if (hasBg) {
						int t = pen.getColor();
						pen.setColor(pen.getTextOutlineColor());
						pen.setTextOutlineColor(t);
					} else {
						pen.setColor(fg);
					}
					pen.setFont(f);
					w = pen.drawText(x, baseline, s, start, count);
					pen.setFont(pf);
					pen.setColor(color);
					pen.setTextOutlineColor(tr);
				}
			}

			// No line is drawn if the font itself already has the underline style bit, so text is
			// never underlined twice.
			if (ul != 0 && (f.getStyle() & Font.F_UNDERLINE) == 0) {
				pen.setColor(fg);
				pen.drawLine(x, baseline + 1,
						x + w - 1, baseline + 1);
				pen.setColor(color);
			}

			if (st != 0) {
				int leading;

				// The strike sits half the ascent above the baseline. For example, an ascent of 12
				// puts the line 6 pixels up.
				leading = f.getAscent() / 2;
				pen.setColor(fg);
				pen.drawLine(x, baseline - leading,
						x + w - 1, baseline - leading);
				pen.setColor(color);
			}

			// Overlays run last so they draw over background, text and decorations. Only reached
			// when spans is non-null.
			if (hasOverlay) {
				for (Object span : spans) {
					if (span instanceof OverlaySpan) {
						OverlaySpan ov = (OverlaySpan)span;
						ov.overlay(pen, x, w, top, baseline, bottom, spans);
					}
				}
			}
			
			return w;
		}

		/**
		 * Draw a "blank" on the screen, which has no characters,
		 * but may have styles that affect the pen's color.
		 *
		 * @param pen           pen to draw on.
		 * @param x         x of the blank
		 * @param w         width of the blank to draw
		 * @param top           top of the line, as needed for background
		 * @param y             y of pen base
		 * @param bottom        bottom of the line, as needed for background
		 * @param spans         span array.  may be <code>null</code>.
		 * @return              width of the blank.
		 */
		static public int drawBlank ( Pen pen,
									  int x, int w,
									  int top, int y, int bottom,
									  Object[] spans)
		{
			return drawTextOrBlank(true,
								   pen,
								   null, 0, 0,
								   x, w,
								   top, y, bottom,
								   spans);
		}

		/**
		 * Return the left bearing of the character at <code>offset</code>,
		 * using the font composited from the given spans.
		 *
		 * @param offset offset in <code>s</code> of the character whose
		 *               left bearing you want.
		 * @return The left bearing of <code>s.charAt(offset)</code>, or
		 *         <code>0</code> if a DrawnSpan is among the spans.
		 */
		static public int getLeftBearing(Font f, CharSequence s, int offset, Object[] spans)
		{
			Font comp = composite(f, spans);
			// composite returns null when a DrawnSpan is present, which gives the 0 bearing
			// promised above.
			return (comp == null) ? 0 : comp.charLeftBearing(s.charAt(offset));
		}

		/**
		 * Return the right bearing of the character at <code>offset</code>,
		 * using the font composited from the given spans.
		 *
		 * @param offset offset in <code>s</code> of the character whose
		 *               right bearing you want.
		 * @return The right bearing of <code>s.charAt(offset)</code>, or
		 *         <code>0</code> if a DrawnSpan is among the spans.
		 */
		static public int getRightBearing(Font f, CharSequence s, int offset, Object[] spans)
		{
			Font comp = composite(f, spans);
			return (comp == null) ? 0 : comp.charRightBearing(s.charAt(offset));
		}

		/**
		 * Return measured width of the substring beginning at
		 * <code>offset</code> and continuing for <code>count</code>
		 * chars.
		 *
		 * @param f     base font to apply these characters to
		 * @param s     string to process
		 * @param offset        starting character of substring in s
		 * @param count         number of characters to consider in s
		 * @param spans         spans or null
		 *
		 * @return widths of <code>charAt(offset..count+offset-1)</code>
		 */
		static public int getWidth(Font f,
								   CharSequence s,
								   int offset, int count,
								   Object[] spans)
		{
			if (spans == null) {
				return f.getWidth(s, offset, count);
			} else {
				return widthOrAdvance(true, f, s, offset, count, spans);
			}
		}

		/**
		 * Return measured advance of
		 * the string indicated by <code>offset</code> and
		 * continuing for <code>count</code> chars.
		 *
		 * @param f     base font to apply these characters to
		 * @param s     string to process
		 * @param offset        starting character of substring in s
		 * @param count         number of characters to consider in s
		 * @param spans         span array.  may be null.
		 *
		 * @return advances of <code>charAt(offset..count+offset-1)</code>
		 */
		static public int getAdvance(Font f,
								   CharSequence s,
								   int offset, int count,
								   Object[] spans)
		{
			if (spans == null) {
				return f.getAdvance(s, offset, count);
			} else {
				return widthOrAdvance(false, f, s, offset, count, spans);
			}
		}

		static private int widthOrAdvance(boolean width,
										  Font f,
										  CharSequence s,
										  int offset, int count,
										  Object[] spans)
		{
			// Like drawTextOrBlank, the last DrawnSpan wins, and fonts compose in array order.
			DrawnSpan d = null;
			if (spans != null) {
				for (Object srs : spans) {
					if (srs instanceof DrawnSpan) {
						d = (DrawnSpan) srs;
					}
					
					if (srs instanceof FontSpan || srs instanceof StyleSpan) {
						f = composite(f, srs);
					}
				}
			}

			if (width) {
				if (d != null) {
					return d.getWidth(f, s, offset, count, spans);
				} else {
					return f.getWidth(s, offset, count);
				}
			} else {
				if (d != null) {
					return d.getAdvance(f, s, offset, count, spans);
				} else {
					return f.getAdvance(s, offset, count);
				}
			}
		}

		/**
		 * Looks for a line break candidate, delegating to a DrawnSpan
		 * if one is among the spans and to LineBreaker otherwise.
		 *
		 * @param f font to use for spans
		 * @param offset passed on to the line breaker
		 * @param span The characters being considered for line breaking
		 * @param spanOffset offset into <code>span</code>
		 * @param lba line breaker arguments and results
		 * @param spans span array.  may be null.
		 *
		 * @return the line breaker's result.
		 */
		static public boolean findLineBreakCandidate( Font f,
													  int offset, CharSequence span, int spanOffset,
													  LineBreakerArguments lba,
													  Object[] spans)
		{
			if (spans == null) {
				return LineBreaker.findLineBreakCandidate(f, offset, span, spanOffset, lba);
			}
			DrawnSpan d = null;
			if (spans != null) {
				for (Object srs : spans) {
					if (srs instanceof DrawnSpan) {
						d = (DrawnSpan) srs;
					}
					
					if (srs instanceof FontSpan || srs instanceof StyleSpan) {
						f = composite(f, srs);
					}
				}
			}

			if (d != null) {
				return d.findLineBreakCandidate(f, offset, span, spanOffset, lba, spans);
			} else {
				return LineBreaker.findLineBreakCandidate(f, offset, span, spanOffset, lba);
			}
		}
		
		static private Font composite(Font f, Object srs)
		{
			boolean familyssize =
				srs instanceof FontSpan;
			boolean stylessize =
				srs instanceof StyleSpan;
			if (familyssize) {
				if (stylessize) {
					FontSpan fs = (FontSpan) srs;
					StyleSpan ss = (StyleSpan) srs;
					f = f.findVariant(fs.getFamily(),
									  fs.getSize(),
									  ss.getStyle());
				} else {
					FontSpan fs = (FontSpan) srs;
					f = f.findVariant(fs.getFamily(),
									  fs.getSize(),
									  0);
				}
			} else if (stylessize) {
				f = f.findVariant(null, -1, ((StyleSpan) srs).getStyle());
			}
			return f;
		}

		/**
		 * Returns null as soon as any DrawnSpan is seen, even after fonts have been composited;
		 * callers treat null as "no font metrics".
		 */
		static private Font composite(Font f, Object[] spans)
		{
			if (spans != null) {
				for (Object srs : spans) {
					// A drawn span has no composite font.
					if (srs instanceof DrawnSpan) {
						return null;
					}

					if (srs instanceof FontSpan || srs instanceof StyleSpan) {
						f = composite(f, srs);
					}
				}
			}
			return f;
		}
	}

	/**
	 *  Utility functions for spanned CharSequences.
	 */
	static final class Series
	{
		static public int getLeftBearing(Font f, CharSequence s)
		{
			return getLeftBearing(f, s, 0);
		}

		/**
		 * Return the left bearing of the character at <code>offset</code>,
		 * or <code>0</code> if <code>offset</code> is out of range.
		 */
		static public int getLeftBearing(Font f, CharSequence s, int offset)
		{
			if (offset >= 0 && offset < s.length()) {
				if (s instanceof Spanned) {
					// A null result means no character spans cover this offset, so the base font
					// is used below.
					Object[] os = ((Spanned) s).getSpansOverlapping(offset,
																	offset + 1,
																	CHARACTER_SPAN_TYPE);
					if (os != null) {
						return Set.getLeftBearing(f, s, offset, os);
					}
				}
				return f.charLeftBearing(s.charAt(offset));
			}
			return 0;
		}

		static public int getRightBearing(Font f, CharSequence s)
		{
			// For an empty sequence the offset is -1, which is out of range, so the result is 0.
			return getRightBearing(f, s, s.length() - 1);
		}

		/**
		 * Return the right bearing of the character at <code>offset</code>,
		 * or <code>0</code> if <code>offset</code> is out of range.
		 */
		static public int getRightBearing(Font f, CharSequence s, int offset)
		{
			if (offset >= 0 && offset < s.length()) {
				if (s instanceof Spanned) {
					Object[] os = ((Spanned) s).getSpansOverlapping(offset,
																	offset + 1,
																	CHARACTER_SPAN_TYPE);
					if (os != null) {
						return Set.getRightBearing(f, s, offset, os);
					}
				}
				return f.charRightBearing(s.charAt(offset));
			}
			return 0;
		}

		static public int getWidth(Font f, CharSequence s)
		{
			return getWidth(f, s, 0, s.length());
		}

		static public int getWidth(Font f, CharSequence s, int start, int count)
		{
			return widthOrAdvance(true, f, s, start, count);
		}

		static public int getAdvance(Font f, CharSequence s)
		{
			return getAdvance(f, s, 0, s.length());
		}

		static public int getAdvance(Font f, CharSequence s, int start, int count)
		{
			return widthOrAdvance(false, f, s, start, count);
		}

		static private int widthOrAdvance(boolean width,
										  Font f,
										  CharSequence s,
										  int start, int count)
		{
			int total = 0;
			boolean spanned = s instanceof Spanned;

			// Measures run by run, splitting wherever the set of character spans changes, so each
			// run is measured with one fixed span set. A count of 0 or less runs no iterations and
			// returns 0.
			for (int spanRunLimit, spanRunStart = start;
				 spanRunStart < start + count;
				 spanRunStart = spanRunLimit) {
				if (spanned) {
					spanRunLimit =
						((Spanned) s).nextSpanTransition(spanRunStart,
														 start + count,
														 CHARACTER_SPAN_TYPE);
				} else {
					spanRunLimit = start + count;
				}
				// Clamped so the last run never goes past start + count.
				if (spanRunLimit > start + count) {
					spanRunLimit = start + count;
				}

				Object[] os;
				if (spanned) {
					os = ((Spanned) s).getSpansOverlapping(spanRunStart,
														   spanRunLimit,
														   CHARACTER_SPAN_TYPE);
				} else {
					os = null;
				}

				if (width) {
					if (os == null) {
						total += f.getWidth(s, spanRunStart, spanRunLimit - spanRunStart);
					} else {
						total += Set.getWidth(f, s, spanRunStart, spanRunLimit - spanRunStart, os);
					}
				} else if (os == null) {
					total += f.getAdvance(s, spanRunStart, spanRunLimit - spanRunStart);
				} else {
					total += Set.getAdvance(f, s, spanRunStart, spanRunLimit - spanRunStart, os);
				}
			}
			return total;
		}

		/**
		 * Draw the given CharSequence, using the CharacterSpans attached to it.
		 *
		 * @param pen           pen to draw on.
		 * @param x         x offset of pen base
		 * @param y         y offset of pen base
		 * @param s         the string to draw.
		 * @param start         starting character position.
		 * @param count         number of chars to draw.
		 * @return              total advance of chars.
		 **/
		static public int drawText( Pen pen,
									int x, int y,
									CharSequence s,
									int start, int count )
		{
			Font font = pen.getFont();
			return drawText(pen,
							x, y - font.getAscent(), y, y + font.getDescent(),
							s, start, count);
		}

		/**
		 * Draw the given CharSequence, using the CharacterSpans attached to it.
		 *
		 * @param pen           pen to draw on.
		 * @param x             x offset of pen base
		 * @param y             y offset of pen base
		 * @param s         the string to draw.
		 * @return              total advance of chars.
		 **/
		static public int drawText( Pen pen,
									int x, int y,
									CharSequence s )
		{
			return drawText(pen, x, y, s, 0, s.length());
		}

		/**
		 * Draw the given characters, using the CharacterSpans attached to it.
		 *
		 * @param pen           pen to draw on.
		 * @param x         x offset of pen base
		 * @param top       top of the line
		 * @param y         y offset of pen base
		 * @param bottom    bottom of the line
		 * @param s         the characters to draw.
		 * @param start         starting character position.
		 * @param count		number of chars to draw.
		 * @return              total advance of chars.
		 **/
		static public int drawText( Pen pen,
									int x, int top, int y, int bottom,
									CharSequence s,
									int start, int count)
		{
			return drawText(pen,
							x, top, y, bottom,
							s, start, count, null, null);
		}

		/**
		 * Draw the given characters, leaving out spans of the
		 * <code>spanFilter</code> class and adding the given spans.
		 *
		 * @param pen           pen to draw on.
		 * @param x         x offset of pen base
		 * @param top       top of the line, as needed for background
		 * @param y         y offset of pen base
		 * @param bottom    bottom of the line, as needed for background
		 * @param s         the string to draw.
		 * @param start         starting character position.
		 * @param count			number of chars to draw.
		 * @param spans         drawing spans to apply beyond what the sequence contains.  may be null.
		 * @param spanFilter    class of spans in the sequence that should not be applied.  may be null.
		 * @return total        advance of chars.
		 **/
		static public int drawText ( Pen pen,
									 int x, int top, int y, int bottom,
									 CharSequence s,
									 int start, int count,
									 Object[] spans, Class spanFilter)
		{
			int spanLimit = start + count;
			boolean spanned = s instanceof Spanned;
			int originalX = x;

			for (int spanRunLimit, spanRunStart = start;
				 spanRunStart < start + count;
				 spanRunStart = spanRunLimit) {
				if (spanned) {
					spanRunLimit =
						((Spanned) s).nextSpanTransition(spanRunStart,
														 start + count,
														 CHARACTER_SPAN_TYPE);
				} else {
					spanRunLimit = start + count;
				}
				if (spanRunLimit > start + count) {
					spanRunLimit = start + count;
				}

				Object[] os;
				if (spanned) {
					os = ((Spanned) s).getSpansOverlapping(spanRunStart,
														   spanRunLimit,
														   CHARACTER_SPAN_TYPE);
				} else {
					os = null;
				}

				// Matching spans are removed by shifting the tail left, walking backwards so
				// shifts do not skip any entry. The array is then copied down to the survivors.
				// This edits the array returned by getSpansOverlapping in place.
				if (os != null && spanFilter != null) {
					int size = os.length;
					for (int i = os.length - 1; i >= 0; --i) {
						if (spanFilter.isInstance(os[i])) {
							System.arraycopy(os, i + 1, os, i, os.length - (i + 1));
							--size;
						}
					}
					if (size != os.length) {
						Object[] nos = new Object[size];
						System.arraycopy(os, 0, nos, 0, size);
						os = nos;
					}
				}
				// Added spans follow the sequence's own spans, so in Set's last-wins rules they
				// take precedence.
				if (os == null) {
					os = spans;
				} else {
					// create the combined span array now that we've checked the null
					if (spans != null) {
						Object[] nos = new Object[os.length + spans.length];
						System.arraycopy(os, 0, nos, 0, os.length);
						System.arraycopy(spans, 0, nos, os.length, spans.length);
						os = nos;
					}
				}
				if (os == null) {
					x += pen.drawText(x, y, s, spanRunStart, spanRunLimit - spanRunStart);
				} else {
					x += Set.drawText(pen,
									  s,
									  spanRunStart, spanRunLimit - spanRunStart,
									  x, top, y, bottom,
									  os);
				}
			}
			// x advanced by each run's returned width, so the difference from the start is the
			// total advance.
			return x - originalX;
		}

		/**
		 * Return vertical dimensions.  See LineHeightSpan for a description of how these are transmitted
		 * in the int format that is returned.
		 * @param f				font
		 * @param s				character sequence to examine
		 * @param start			first character offset into the sequence
		 * @param count			number of characters to examine
		 **/
		static public int getVerticalDimensions(Font f, CharSequence s, int start, int count)
		{
			// a and d track the tallest ascent and descent across runs. aU and aD track the
			// largest upward and downward baseline shifts, which are added once at the end.
			int a=0, d=0, aU=0, aD=0;

			if (s instanceof Spanned) {
				for (int spanRunLimit, spanRunStart = start;
					 spanRunStart < start + count;
					 spanRunStart = spanRunLimit) {
					spanRunLimit = ((Spanned) s)
						.nextSpanTransition(spanRunStart,
											start + count,
											CharacterHeightAffectingSpan.CHARACTER_HEIGHT_AFFECTING_SPAN_TYPE);
					Object[] os = ((Spanned) s)
						.getSpansOverlapping(spanRunStart,
											 spanRunLimit,
											 CharacterHeightAffectingSpan.CHARACTER_HEIGHT_AFFECTING_SPAN_TYPE);

					if (os != null) {
						boolean hasStyle = false;
						Font lf = f;
						int la;
						int ld;

						for (int i = 0; i < os.length; i++) {
							if (os[i] instanceof FontSpan || os[i] instanceof StyleSpan) {
								hasStyle = true;
								lf = Set.composite(lf, os[i]);
							}
						}
						if (hasStyle) {
							la = lf.getAscent();
							ld = lf.getDescent();
							if (la > a) {
								a = la;
							}
							if (ld > d) {
								d = ld;
							}
						}
						
						for (int i = 0; i < os.length; i++) {
							if (os[i] instanceof DrawnSpan) {
								DrawnSpan ds = (DrawnSpan) os[i];

								// A DrawnSpan reports its height packed as (ascent+descent)<<16 |
								// descent. Here la is recovered by subtracting the descent from
								// the high half. For example, 0x0014_0004 gives ld=4 and la=16.
								int tvd = ds.getVerticalDimensions(lf, s, spanRunStart, spanRunLimit, os);
								ld = (tvd & 0xFFFF);
								la = (tvd >> 16) - ld;
								if (la > a) {
									a = la;
								}
								if (ld > d) {
									d = ld;
								}
							}
						}

						for (int i = 0; i < os.length; i++) {
							
							if (os[i] instanceof BaselineShiftSpan) {
								BaselineShiftSpan bss = (BaselineShiftSpan) os[i];
								int bsloffset = bss.getBaselineShift(lf);
								// A negative shift moves text up, so it adds to the ascent. A
								// positive shift moves text down, so it adds to the descent.
								if (bsloffset < 0) {
									if (-bsloffset > aU) {
										aU = -bsloffset;
									}
								} else {
									if (bsloffset > aD) {
										aD = bsloffset;
									}
								}
							}
						}
					} else {
						int la = f.getAscent();
						int ld = f.getDescent();
						if (la > a) {
							a = la;
						}
						if (ld > d) {
							d = ld;
						}
					}
				}
			} else {
				int la = f.getAscent();
				int ld = f.getDescent();
				a = la;
				d = ld;
			}
			// When no run sets a nonzero value, the base font's metrics are used.
			if (a == 0) a = f.getAscent();
			if (d == 0) d = f.getDescent();
			a += aU;
			d += aD;
			// Packed the same way DrawnSpan reports it. For example, a=12, d=4 gives 16<<16 | 4.
			// Shift binds tighter than |, so the result is (a+d)<<16 | d.
			return a+d << 16 | d;
		}
	}
}
