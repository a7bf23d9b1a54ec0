/*
 * Lays out a character sequence as wrapped lines for a Control and answers geometry queries about
 * the result. A LineBreaker finds each line break, getVerticalDimensions sizes each line, and one
 * packed LineInfo row per line records its start, visible length, paragraph start, bottom, descent
 * and breaker flags. wrapText() rebuilds every row, while wrapText(start, oldlen, newlen) re-lays
 * only the edited paragraphs and shifts the rows after them. When the text is Spannable, a
 * WrappedTextWatcher span drives those rewraps and the redraws for edits and span changes. Layout
 * and query methods lock on mText, so code holding that lock sees rows that match the text.
 */
package danger.ui;

import danger.font.FontManager;
import danger.text.span.CharacterSpan;
import danger.text.span.MetricAffectingSpan;
import danger.text.span.ParagraphSpan;
import danger.text.span.SpanUtils;
import danger.text.span.SpanWatcherSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.util.GetChars;
import danger.util.LineBreaker;
import danger.util.PackedIntVector;
import danger.util.StringUtils;

/**
 * Also answers Spanned-style queries by handing them to the current text. The empty package hooks
 * near the end and the protected callbacks are the points where subclasses react to edits and to
 * height changes.
 */
public abstract class WrappedText extends Control implements CharSequence,
																GetChars {

	/**
	 * Values for mJustification, read by getPointRect's switch; they never change where lines
	 * break.
	 */
	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_CENTER = 1;
	public static final int JUSTIFY_RIGHT = 2;

	/**
	 * Also the monitor for all layout state; setTextInternal replaces it, so the lock object
	 * changes with the text.
	 */
	private CharSequence mText;
	private int mWrapWidth;
	private Font mTextFont;
	private int mJustification;
	/**
	 * Added to both the ascent and the descent of every wrapped line, and reset from the font's
	 * line gap by setFont.
	 */
	private int mLineSpacing;
	/**
	 * Used in place of mLineSpacing below the last row only, through getLineBottom.
	 */
	private int mFinalLineSpacing;
	private int mTabIncrement;
	private LineInfo mLineInfo;
	/**
	 * When true and the text ends in '\r' or '\n', an empty row is kept after the text so a caret
	 * can sit there.
	 */
	private boolean mBlankAfterFinalNewline;
	/**
	 * True only for system font variants; those follow system font size changes in
	 * onSystemFontChangedInternal.
	 */
	private boolean mUsingDefaultFont;
	/**
	 * Zero or less means no cap; otherwise useMaxFontSize swaps in a variant no larger than this.
	 */
	private int mMaxFontSize;

	/**
	 * mText starts as "" because setTextInternal locks the old mText. mLineInfo is created before
	 * that call because wrapText fills it.
	 */
	public WrappedText(String name, CharSequence text, Font textFont,
							int wrapWidth, int tabIncrement) {
		super(name);
		mTextFont = textFont;
		mUsingDefaultFont = Font.isSystemFontVariant(textFont);
		mWrapWidth = wrapWidth;
		mLineSpacing = mTextFont.getLineGap();
		mFinalLineSpacing = 1;
		mTabIncrement = tabIncrement;
		mBlankAfterFinalNewline = true;
		mText = "";
		mLineInfo = new LineInfo();
		setTextInternal(text);
	}

	// from Control
	public void onSystemFontChangedInternal(int cc) {
		// Only a font that was a system variant is swapped; setFont then rewraps with the new
		// metrics.
		if (mUsingDefaultFont) {
			setFont(mTextFont.findVariant(FontManager.getCurrentFontSize()));
		}

		super.onSystemFontChangedInternal(cc);
	}

	/**
	 * Locks both the old and the new text so no layout query runs halfway through the swap. Rows
	 * are rebuilt before the watcher is attached, so that attaching it does not trigger an extra
	 * rewrap of an unwrapped layout.
	 */
	final void setTextInternal(CharSequence text) {
		synchronized (mText) {
			synchronized (text) {
				mText = text;
				wrapText();

				// The watcher span covers 0..length so every edit and span change in this text
				// reaches it.
				if (text instanceof Spannable) {
					((Spannable) text).setSpan(new WrappedTextWatcher(),
							0, text.length(),
							2);
				}
			}
		}

		invalidate();
	}

	/**
	 * Never returns null, unlike getDisplayText.
	 */
	protected final CharSequence getContents() {
		if (mText == null) {
			return "";
		}
		return mText;
	}

	/**
	 * Wrapping and measuring read this instead of mText, so a subclass can supply the sequence
	 * that is actually laid out.
	 */
	protected CharSequence getDisplayText() {
		return mText;
	}

	/**
	 * Adds or drops only the trailing blank row instead of rewrapping everything.
	 */
	public final void setBlankAfterFinalNewline(boolean newBlank) {
		synchronized (mText) {
			if (newBlank == mBlankAfterFinalNewline) {
				return;
			}

			int length = mText.length();
			if (length == 0) {
				mBlankAfterFinalNewline = newBlank;
				return;
			}

			// Only a text ending in a line break has a blank row to add or remove; otherwise just
			// the flag changes.
			char last = mText.charAt(length - 1);
			if (last == '\r' || last == '\n') {
				int oldHeight = getTextHeight();
				if (newBlank) {
					int ascent = mTextFont.getAscent();
					int descent = mTextFont.getDescent();
					// Same row shape as the blank row in wrapText. With ascent 10, descent 3 and
					// spacing 2, the row's bottom is the previous bottom + 15 and its stored
					// descent is 5, so its baseline falls 10 below the previous bottom.
					int height = ascent + descent + mLineSpacing;
					descent += mLineSpacing;
					mLineInfo.newRow(length, 0, length,
										mLineInfo.getLineBottom(
												mLineInfo.numRows() - 1)
											+ height,
										descent, 0);
				} else {
					mLineInfo.removeRowAt(mLineInfo.numRows() - 1);
				}

				int height = getTextHeight();
				if (height != oldHeight) {
					textHeightChanged(oldHeight, height);
				}
			}

			mBlankAfterFinalNewline = newBlank;
		}
	}

	public final boolean getBlankAfterFinalNewline() {
		return mBlankAfterFinalNewline;
	}

	/**
	 * Full rebuild: clears every row, then walks the text line by line from offset 0.
	 */
	private final void wrapText() {
		synchronized (mText) {
			CharSequence text = getDisplayText();

			int oldHeight = getTextHeight();

			synchronized (text) {
				LineBreaker lb = newLineBreaker();
				lb.setTabIncrement(mTabIncrement);
				SpanIterator spanned = new SpanIterator(text);

				int start = 0;
				int end = text.length();
				mLineInfo.removeAllRows();
				int top = 0;
				int distance = 0;
				int spanEnd = 0;
				Object[] spans = null;

				while (start < end) {
					lb.setParagraphDistance(distance);
					int lineStart = start;
					// Offset just past the line that begins at start; it becomes the next start,
					// so the loop advances one line per pass.
					int lineEnd = lb.nextLineBreak(start, 0);
					// smart: never recompute spans that were already computed
					if (lineStart >= spanEnd && text instanceof Spanned) {
						spanEnd = ((Spanned) text).nextSpanTransition(lineStart, end, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
						spans = ((Spanned) text).getSpansOverlapping(lineStart, spanEnd, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
					}
					int pstart = lb.getLineParagraphStart();

					int left = lineStart;
					int extra = getVerticalDimensions(mTextFont, spanned,
							pstart, start, lineEnd, spans, distance);

					// getVerticalDimensions packs the ascent in the upper 16 bits and the descent
					// in the lower 16. For extra = (12 << 16) | 4 and spacing 2, ascent is 14 and
					// descent is 6.
					int ascent = (extra >> 16) + mLineSpacing;
		            int descent = (extra & 0x0000ffff) + mLineSpacing;
		            // The stored bottom of each row is the running total of the ascent values of
		            // it and every row before it; the descent is kept apart and subtracted by
		            // getLineBaseline.
		            top += ascent;
					mLineInfo.newRow(left, lb.getLineVisibleLength(), pstart,
									 top, descent, lb.getLineFlags());
					// distance is the vertical offset of the next line inside its paragraph: it
					// resets to 0 when this break ends the paragraph and otherwise grows by this
					// line's ascent.
					if (lb.getNextParagraphStart() == lineEnd) {
						distance = 0;
					} else {
						distance += ascent;
					}
					start = lineEnd;
				}

				// pretend that there's a blank line at the end
				// if there's nothing here yet, or,
				// if we ended with a \r or \n and
				// the appropriate flag is set ...
				if (end == 0 ||
					(mBlankAfterFinalNewline
					 && (text.charAt(end - 1) == '\r'
						|| text.charAt(end - 1) == '\n'))) {
					// Also runs for empty text, which is why there is always at least one row; for
					// empty text top is 0, so the row's bottom equals its height.
					int ascent = mTextFont.getAscent();
					int descent = mTextFont.getDescent();
					int height = ascent + descent + mLineSpacing;
					descent += mLineSpacing;
					mLineInfo.newRow(end, 0, end, top + height, descent, 0);
				}

				// Subclasses hear only about real height changes.
				int height = getTextHeight();
				if (oldHeight != height) {
					textHeightChanged(oldHeight, height);
				}
			}
		}
	}

	/**
	 * Re-lays a range whose length did not change, for example after its metrics changed.
	 */
	public final void rewrap(int start, int length) {
		wrapText(start, length, length);
	}

	/**
	 * Incremental rewrap: oldlen characters at start were replaced by newlen characters. The rows
	 * still describe the old text, so old offsets (start + oldlen) are looked up in them and new
	 * offsets (start + newlen) in the text.
	 */
	private final void wrapText(int start, int oldlen, int newlen) {
		synchronized (mText) {
			CharSequence text = getDisplayText();

			synchronized (text) {
				int end = text.length();
				SpanIterator spanned = new SpanIterator(text);

				// Replacing the whole text gains nothing over a full rebuild.
				if (start == 0 && newlen == end) {
					wrapText();
					return;
				}

				int oldHeight = getTextHeight();

				// last character of the new text
				char before;

				/*
				 * If the change doesn't end exactly at a paragraph start,
				 * or the new text doesn't end with a line break, extend
				 * the range to the next paragraph break so the whole
				 * paragraph gets rewrapped.
				 */
				if (getLineParagraphStart(getLineForOffset(start + oldlen))
						!= start + oldlen
						|| (start + newlen != 0
							&& (before = charAt(start + newlen - 1)) != '\r'
							&& before != '\n')) {
					// Scan forward for the first row that begins a paragraph (line start equal to
					// paragraph start); everything before it must be re-laid.
					int tmp = getLineForOffset(start + oldlen) + 1;
					int ntmp = getLineCount();
					while (tmp < ntmp
						   && getLineStart(tmp)
						   != getLineParagraphStart(tmp)) {
						tmp++;
					}
					int adjust;

					// With no later paragraph, the range is stretched to the end of the text.
					if (tmp == ntmp) {
						adjust = end - (start + newlen);
					} else {
						adjust = getLineStart(tmp) - (start + oldlen);
					}

					// Both lengths grow together because text after the edit is unchanged. After
					// the minus-one, the loop steps forward one character at a time and stops
					// after the first '\r' or '\n', or at the end of the text.
					oldlen += adjust - 1;
					newlen += adjust - 1;
					while (start + newlen < end) {
						if ((tmp = text.charAt(start + newlen)) == '\r'
							|| tmp == '\n') {
							oldlen++;
							newlen++;
							break;
						}

						oldlen++;
						newlen++;
					}
				}

				/*
				 * Find the start line, and determine the y coordinate at the
				 * start of the paragraph.
				 */
				int startline = getLineForOffset(start);
				// A line that does not follow a line break is a wrapped continuation, and its
				// start depends on the line before it, so re-laying starts one line earlier.
				if (startline > 0) {
					int tmp = text.charAt(getLineStart(startline) - 1);
					if (tmp != '\r' && tmp != '\n') {
						startline = startline - 1;
					}
				}
				// Character offset where re-laying begins; the name notwithstanding, this is not a
				// vertical value.
				int startv = mLineInfo.getLineStart(startline);
				int startHeight = getLineTop(startline);
				int pstart = getLineParagraphStart(startline);
				int py = getLineTop(getLineForOffset(pstart));
				// Vertical offset of the start line inside its paragraph, used to seed the
				// paragraph distance as wrapText() does.
				int startdelta = startHeight - py;

				/*
				 * Take out the old lines.
				 */

				if (start + newlen == end) {
					// The edit reaches the end of the text, so every row from startline on is
					// rebuilt and none is kept.
					while (startline < mLineInfo.numRows()) {
						mLineInfo.removeRowAt(startline);
					}
				} else {
					// Rows from startline up to endline are removed; endline begins a paragraph
					// because of the extension above, so the rows from it on can be kept and
					// shifted.
					int endline = getLineForOffset(start + oldlen);
					int endv;

					if (endline == 0) {
						endv = 0;
					} else {
						endv = mLineInfo.getLineBottom(endline - 1);
					}

					int topadj = mLineInfo.getLineParagraphStart(endline);

					for (int i = 0; i < endline - startline; i++) {
						mLineInfo.removeRowAt(startline);
					}
					// Kept rows' character starts move by the net length change. Their bottoms and
					// paragraph starts are first offset by -endv and -topadj, then offset back by
					// the new bottom and by start + newlen once the new rows are in.
					mLineInfo.applyColumnDelta(LineInfo.FIRST_CHAR_COLUMN,
							startline, newlen - oldlen);
					mLineInfo.applyColumnDelta(LineInfo.VERTICAL_COLUMN,
							startline, -endv);
					mLineInfo.applyColumnDelta(LineInfo.PARAGRAPH_COLUMN,
							startline, -topadj);
				}

				/*
				 * Make new lines and insert them.
				 */

				LineBreaker lb = newLineBreaker();
				lb.setTabIncrement(mTabIncrement);

				// Offset of the next line to lay, running until it reaches the end of the replaced
				// text.
				int start1 = startv;

				int startv0;
				int here = startline;

				// Bottom of the row above the first re-laid line; like top in wrapText() it
				// accumulates the ascent of each inserted line.
				if (here == 0) {
					startv0 = 0;
				} else {
					startv0 = mLineInfo.getLineBottom(here - 1);
				}

				int spanEnd = 0;
				Object[] spans = null;

				while (start1 < start + newlen) {
					lb.setParagraphDistance(startdelta);

					int lineStart = start1;
					int lineEnd = lb.nextLineBreak(start1, 0);
					// A break that does not advance would loop forever, so the incremental pass is
					// abandoned for a full rebuild.
					if (lineEnd <= lineStart) {
						RuntimeException r = new RuntimeException("IMPOSSIBLE CONDITION IN TEXT REWRAPPING: " + lineEnd + "<=" + lineStart);
						r.printStackTrace();
						int height = getTextHeight();
						if (oldHeight != oldHeight) {
							textHeightChanged(height, oldHeight);
						}
						wrapText();
						return;
					}

					// smart: never recompute spans that were
					// already computed
					if (lineStart >= spanEnd && text instanceof Spanned) {
						spanEnd = ((Spanned) text).nextSpanTransition(lineStart, end, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
						spans = ((Spanned) text).getSpansOverlapping(lineStart, spanEnd, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
					}
					int lpstart = lb.getLineParagraphStart();
					int extra = getVerticalDimensions(mTextFont, spanned,
							lpstart, start1, lineEnd, spans, startdelta);

					int ascent = (extra >> 16) + mLineSpacing;
		            int descent = (extra & 0x0000ffff) + mLineSpacing;
		            startv0 += ascent;
					// Inserted at here, just before the kept rows, so rows stay in text order.
					mLineInfo.newRowAt(here, start1,
									   lb.getLineVisibleLength(),
									   lb.getLineParagraphStart(),
									   startv0, descent, lb.getLineFlags());
					here++;
					// Same paragraph-distance rule as in wrapText().
					if (lb.getNextParagraphStart() == lineEnd) {
						startdelta = 0;
					} else {
						startdelta += ascent;
					}

					start1 = lineEnd;
				}

				if (start + newlen != end) {
					// Puts kept rows below the new ones: their bottoms gain the bottom of the last
					// new row, and their paragraph starts gain the new end of the edited range,
					// for a net shift of newlen - oldlen.
					mLineInfo.applyColumnDelta(LineInfo.VERTICAL_COLUMN,
							here, startv0);
					mLineInfo.applyColumnDelta(LineInfo.PARAGRAPH_COLUMN,
							here, start + newlen);
				}
				// add a blank line at the end if we ended
				// with a \r or \n and the appropriate
				// flag is set ...
				if (start + newlen == end && mBlankAfterFinalNewline
					&& (text.charAt(end - 1) == '\r'
						|| text.charAt(end - 1) == '\n')) {
					// Only needed when the edit reached the end; otherwise the kept rows already
					// contain any trailing blank row.
					int ascent = mTextFont.getAscent();
					int descent = mTextFont.getDescent();
					int height = ascent + descent + mLineSpacing;
					descent += mLineSpacing;
					mLineInfo.newRowAt(here, end, 0, end,
									   startv0 + height, descent, 0);
					here++;
				}

				int height = getTextHeight();
				if (oldHeight != height) {
					textHeightChanged(oldHeight, height);
				}
			}
		}
	}

 	/**
 	 * Each wrap makes a new breaker measuring the display text with the current font and wrap
 	 * width.
 	 */
 	protected LineBreaker newLineBreaker() {
		return new LineBreaker(getDisplayText(), mTextFont, mWrapWidth);
	}

 	protected final int getWrapWidth() {
		return mWrapWidth;
	}

	/**
	 * Before any text exists there is no lock or layout, so the width is only stored; afterwards a
	 * rewrap happens only when the width actually changes.
	 */
	protected final void setWrapWidth(int wrap) {
		if (mText == null) {
			mWrapWidth = wrap;
		} else {
			synchronized (mText) {
				if (wrap != mWrapWidth) {
					mWrapWidth = wrap;
					wrapText();
				}
			}
		}
	}

	/**
	 * Returns 0 while no rows exist; otherwise the bottom of the last row, including
	 * mFinalLineSpacing.
	 */
	protected final int getTextHeight() {
		if (mLineInfo == null) {
			return 0;
		}

		int bottom;

		synchronized (mText) {
			bottom = getLineBottom(mLineInfo.numRows() - 1);
		}

		return bottom;
	}

	/**
	 * Called after a wrap or spacing change only with differing heights, except
	 * setFinalLineSpacing, whose change always differs.
	 */
	protected void textHeightChanged(int oldHeight, int newHeight) {
	}

	public Font getFont() {
		return mTextFont;
	}

	/**
	 * Caps the size first, then recomputes the default-font flag and takes the spacing from the
	 * font's line gap, so any spacing set with setLineSpacing is replaced.
	 */
	public void setFont(Font f) {
		synchronized (mText) {
			if (f != mTextFont) {
				mTextFont = f;
				useMaxFontSize();
				mUsingDefaultFont = Font.isSystemFontVariant(mTextFont);
				mLineSpacing = mTextFont.getLineGap();
				wrapText();
			}
		}
	}

	/**
	 * Rewraps only when the current font had to shrink; raising the cap does not bring back a
	 * larger font.
	 */
	public void setMaxFontSize(int size) {
		mMaxFontSize = size;
		if (useMaxFontSize()) {
			wrapText();
		}
	}

 	/**
 	 * Returns true only when it replaced mTextFont with a smaller variant.
 	 */
 	private boolean useMaxFontSize() {
		if (mMaxFontSize > 0) {
			if (mTextFont.getSize() > mMaxFontSize) {
				mTextFont = mTextFont.findVariant(mMaxFontSize);
				return true;
			}
		}
		return false;
	}

	public final int getTabIncrement() {
		return mTabIncrement;
	}

	/**
	 * Tab stops affect where lines break, so a change means a full rewrap.
	 */
	public final void setTabIncrement(int tab) {
		synchronized (mText) {
			if (tab != mTabIncrement) {
				mTabIncrement = tab;
				wrapText();
			}
		}
	}

	public int getLineSpacing() {
		return mLineSpacing;
	}

	/**
	 * Adjusts the stored rows instead of running the line breaker again: every row's descent grows
	 * by the difference, and the bottoms are shifted through the vertical column.
	 */
	public void setLineSpacing(int spacing) {
		synchronized (mText) {
			if (spacing != mLineSpacing) {
				int oldHeight = getTextHeight();
				int lines = mLineInfo.numRows();
				int add = spacing - mLineSpacing;
				for (int i = 0; i < lines; i++) {
					mLineInfo.setLineDescent(i, mLineInfo.getLineDescent(i)
												+ add);
					mLineInfo.applyColumnDelta(LineInfo.VERTICAL_COLUMN,
												i, add);
				}

				mLineSpacing = spacing;
				int height = getTextHeight();
				if (oldHeight != height) {
					textHeightChanged(oldHeight, height);
				}
			}
		}
	}

	public int getFinalLineSpacing() {
		return mFinalLineSpacing;
	}

	/**
	 * Only the last row's bottom depends on this value, so nothing is rewrapped.
	 */
	public void setFinalLineSpacing(int spacing) {
		synchronized (mText) {
			if (spacing != mFinalLineSpacing) {
				int oldHeight = getTextHeight();
				mFinalLineSpacing = spacing;
				int height = getTextHeight();
				textHeightChanged(oldHeight, height);
			}
		}
	}

	/**
	 * Only repaints, because wrapping never reads the justification.
	 */
	public void setAlignment(int alignment) {
		synchronized (getContents()) {
			if (mJustification != alignment) {
				mJustification = alignment;
				invalidate();
			}
		}
	}

	public final int getAlignment() {
		return mJustification;
	}

	/**
	 * Return the number of lines of text.
	 *
	 * This is the number of different lines which are laid out on
	 * the screen, <em>not</em> the number of newlines in the text.
	 * It will always be at least 1, including when the text length
	 * is zero.
	 */
	public int numLines() {
		return getLineCount();
	}

	/**
	 * Return the number of lines of text.
	 *
	 * This is the number of different lines which are laid out on
	 * the screen, <em>not</em> the number of newlines in the text.
	 * It will always be at least 1, including when the text length
	 * is zero.
	 */
	public final int getLineCount() {
		int count;

		synchronized (mText) {
			count = mLineInfo.numRows();
		}

		return count;
	}

	/**
	 * Return the character position at the beginning of the specified
	 * line.
	 */
	public final int getLineStart(int line) {
		int start;

		synchronized (mText) {
			start = mLineInfo.getLineStart(line);
		}

		return start;
	}

	/**
	 * Return the character position immediately following the
	 * specified line.
	 *
	 * This is the start of the next line; if line is the last line,
	 * the returned value is the length of the text.
	 */
	public final int getLineEnd(int line) {
		// The last line ends at the text length, so any trailing characters belong to it.
		synchronized (mText) {
			if (line == mLineInfo.numRows() - 1) {
				return length();
			} else {
				return mLineInfo.getLineStart(line + 1);
			}
		}
	}

	/**
	 * Return the number of visible characters on the specified line.
	 */
	public final int getLineVisibleLength(int line) {
		int visibleLength;

		synchronized (mText) {
			visibleLength = mLineInfo.getLineVisibleLength(line);
		}

		return visibleLength;
	}

	/**
	 * Return the line breaker flags stored for the specified line.
	 */
	public final int getLineFlags(int line) {
		int flags;

		synchronized (mText) {
			flags = mLineInfo.getFlags(line);
		}

		return flags;
	}

	/**
	 * Return the vertical position of the bottom of the specified line.
	 */
	public final int getLineBottom(int line) {
		synchronized (mText) {
			if (line < 0) {
				return 0;
			}
			if (line == mLineInfo.numRows() - 1) {
				// With stored bottom 100, spacing 2 and final spacing 1, the last line reports 99.
				return mLineInfo.getLineBottom(line) - mLineSpacing
						+ mFinalLineSpacing;
			} else {
				return mLineInfo.getLineBottom(line);
			}
		}
	}

	/**
	 * Return the vertical position of the top of the specified line.
	 */
	public final int getLineTop(int line) {
		if (line == 0) {
			return 0;
		}

		return getLineBottom(line - 1);
	}

	/**
	 * Return the baseline for the specified line.
	 */
	public final int getLineBaseline(int line) {
		int baseline;
		
		synchronized (mText) {
			// Stored bottom minus stored descent, which includes the line spacing.
			baseline = mLineInfo.getLineBottom(line) -
						mLineInfo.getLineDescent(line);
		}

		return baseline;
	}

	/**
	 * Return the starting point of the paragraph that the specified
	 * line is in.
	 */
	public final int getLineParagraphStart(int line) {
		int start;

		synchronized (mText) {
			start = mLineInfo.getLineParagraphStart(line);
		}

		return start;
	}

	/**
	 * Given a character position, get the line that it is part of.
	 */
	public final int getLineForOffset(int off) {
		// Binary search over rows, where each row covers [its start, next row's start) and the
		// last row runs to the text length. For "ab\n" with rows at 0 and 3, offset 3 first probes
		// row 0, moves low up, then probes row 1, sets high = 1 and returns 1, the blank row.
		synchronized (mText) {
			int high = mLineInfo.numRows(), low = -1, guess = 0;

			while (high - low > 1) {
				guess = (high + low) >> 1;

				int lineStart = mLineInfo.getLineStart(guess);
				int nextStart;
				
				if (guess == mLineInfo.numRows() - 1) {
					nextStart = length();
				} else {
					nextStart = mLineInfo.getLineStart(guess + 1);
				}

				if (off >= lineStart && off < nextStart) {
					return guess;
				} else if (lineStart < off) {
					low = guess;
				} else {
					high = guess;
				}
			}
	
			return guess;
		}
	}

	/**
	 * Given a vertical position, get the line that is appropriate for it.
	 */
	public final int getLineForVertical(int vertical) {
		synchronized (mText) {
			int high = mLineInfo.numRows(), low = -1, guess = 0;

			// Quick test for off the top and bottom
			if (vertical <= 0) {
				if (getLineBottom(0) > 0) {
					return 0;
				}
				high = mLineInfo.numRows();
				for (int i = 1; i < high; i++) {
					if (getLineBottom(i) > 0) {
						return i;
					}
				}
			}
			high = mLineInfo.numRows();
			int lineBottom = getLineBottom(high - 1);
			// Below the text, returns the last row whose top lies above the text bottom.
			if (vertical >= lineBottom) {
				if (getLineTop(high - 1) < lineBottom) {
					return high - 1;
				}
				for (int i = high - 2; i >= 0; i--) {
					if (getLineTop(i) < lineBottom) {
						return i;
					}
				}
			}

			// Proportional guess first, binary search if it misses
			guess = (high * vertical)/(lineBottom - 1 + mLineSpacing);
			if (guess >= high) {
				guess = high - 1;
			}
			if (guess < 0 || guess >= high ||
					vertical < getLineTop(guess)
					|| vertical >= getLineBottom(guess)) {
				while (high - low > 1) {
					guess = (high + low) >> 1;

					int lineTop;

					if (guess == 0) {
						lineTop = 0;
					} else {
						lineTop = getLineBottom(guess - 1);
					}

					if (vertical < lineTop) {
						high = guess;
					} else if (vertical >= getLineBottom(guess)) {
						low = guess;
					} else {
						break;
					}
				}
			}
	
			return guess;
		}
	}

	/**
	 * Called by the watcher before an edit to this text; empty here.
	 */
	protected void beforeTextChanged() {
	}

	/**
	 * Called after an edit with the start, removed length and inserted length, before the layout
	 * is updated.
	 */
	protected void onTextChanged(int start, int before, int after) {
	}

	protected void afterTextChanged() {
	}

	/**
	 * Builds a zero-width caret rectangle for an offset: the line's top and bottom, with left and
	 * right both at the horizontal advance.
	 */
	public void getPointRect(Rect r, int off) {
		synchronized (getContents()) {
			CharSequence text = getDisplayText();

			int line = getLineForOffset(off);

			r.top = getLineTop(line);
			r.bottom = getLineBottom(line);

			int start = getLineStart(line);
			int visibleEnd = start + getLineVisibleLength(line);
			int lineEnd = getLineEnd(line);
			int lineStart;

			if (line == 0) {
				lineStart = 0;
			} else {
				// Horizontal measuring starts where the previous line's visible characters ended.
				lineStart = getLineStart(line - 1) + getLineVisibleLength(line - 1);
			}

			Object[] spans = null;

			if (text instanceof Spanned) {
				spans = ((Spanned) text).getSpansOverlapping(start, lineEnd, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
				SpanUtils.sortRulers((Spanned) text, spans);
			}

			Font f = getFont();

			// The last argument is how far this line sits below the top of its paragraph.
			int value = getAdvance(f, mWrapWidth, text,
									getLineParagraphStart(line),
									lineStart, start, off,
									visibleEnd, lineEnd, spans,
									mJustification,
									getTabIncrement(),
									getLineFlags(line),
									r.top - getLineTop(getLineForOffset(getLineParagraphStart(line))));

			// Bearings are only corrected for a non-empty line, on the side where the line is
			// aligned; centred text gets none.
			if (start >= 0 && start < lineEnd) {
				switch (mJustification) {
				case JUSTIFY_LEFT:
					value -= CharacterSpan.Series.getLeftBearing(f, text, start);
					break;
				case JUSTIFY_RIGHT:
					value += CharacterSpan.Series.getRightBearing(f, text, lineEnd - 1);
					break;
				case JUSTIFY_CENTER:
				}

				if (f.isScalable() && off > start) {
					value += 1;
				}
			}

			// Keeps the caret inside the wrap width: values are clamped to 0..mWrapWidth - 1.
			if (value >= mWrapWidth) {
				value = mWrapWidth - 1;
			}

			if (value < 0) {
				value = 0;
			}
			
			r.right = value;
			r.left = value;
		}
	}
	/**
	 * Horizontal position of off within its line; overridable so subclasses can measure
	 * differently.
	 */
	protected int getAdvance(Font p, int wrapWidth, CharSequence text,
			int pstart, int lstart, int start, int off, int visibleEnd,
			int end, Object[] spans, int justificationType,
			int tabIncrement, int flags, int lineInParagraph) {
		return ParagraphSpan.Set.getAdvance(p, wrapWidth, text, pstart, lstart,
				start, off, visibleEnd, end, spans,
				justificationType, tabIncrement, flags,
				lineInParagraph);
	}

	/**
	 * Result is packed as ascent << 16 | descent, the layout both wrap passes unpack.
	 */
	protected int getVerticalDimensions(Font p, CharSequence text,
			int pstart, int start, int end, Object[] spans,
			int lineInParagraph) {
		return ParagraphSpan.Set.getVerticalDimensions(p, text,
				pstart, start, end,
				spans, lineInParagraph);
	}

	/**
	 * These package hooks do nothing here; the watcher calls them around each relayout.
	 */
	void bringCursorIntoView() {
	}

	void invalidateLines(int first, int last) {
	}

	void fixSelection() {
	}

	void invalidateCursor() {
	}

	/*
	 * Attached to mText as a span by setTextInternal(), so that text
	 * edits and span changes rewrap and redraw the affected lines.
	 */
	private final class WrappedTextWatcher implements
			TextWatcherSpan,
			SpanWatcherSpan {
		/**
		 * The identity check makes a watcher left on a text that setTextInternal has since
		 * replaced do nothing.
		 */
		public final void textWillChange(Spanned s, int start, int before) {
			if (s == mText) {
				beforeTextChanged();
			}
		}

		public final void textChanged(Spanned s, int start, int before, int after) {
			if (s == mText) {
				mLastActionWasAutoText = false;
				mCursorHorizontal = -1;

				// The relayout runs in finally so rows match the text even if the subclass hook
				// throws.
				try {
					onTextChanged(start, before, after);
				} finally {
					// Redraw starts one line above the edit, since re-laying can change the
					// previous line, and runs to the last line because the lines below may move.
					int curr = getLineForOffset(start);
					int line = curr - 1;

					invalidateLines(line, getLineCount() - 1);
					wrapText(start, before, after);
					bringCursorIntoView();

					fixSelection();
				}
			}
		}

		public final void afterTextChanged(Spanned s) {
			if (s == mText) {
				WrappedText.this.afterTextChanged();
			}
		}

		public final void spanAdded(Spannable s, Object what, int start, int end,
				int flags) {
			if (s == mText) {
				mLastActionWasAutoText = false;

				int curr;
				int line;

				// Metric spans change line sizes, so their range is rewrapped with its length
				// unchanged; character and paragraph spans only need their lines redrawn.
				if (what instanceof MetricAffectingSpan) {
					curr = getLineForOffset(start);
					line = curr - 1;

					invalidateLines(line, getLineCount() - 1);
					wrapText(start, end - start, end - start);
					bringCursorIntoView();
				} else if (what instanceof CharacterSpan
							|| what instanceof ParagraphSpan) {
					curr = getLineForOffset(start);
					line = curr - 1;

					invalidateLines(line, getLineForOffset(end));
				}

				// Moving the selection end moves the caret, so it is redrawn, scrolled into view
				// and its remembered column cleared.
				if (what == SelectTextBox.SELECTION_END) {
					invalidateCursor();
					bringCursorIntoView();
					mCursorHorizontal = -1;
				}

				if (what == SelectTextBox.SELECTION_ANCHOR
						|| what == SelectTextBox.SELECTION_END) {
					fixSelection();
				}
			}
		}

		public final void spanChanged(Spannable s, Object what,
				int ostart, int oend, int oflags,
				int nstart, int nend, int nflags) {
			if (s == mText) {
				mLastActionWasAutoText = false;

				int curr;
				int line;

				if (what instanceof MetricAffectingSpan) {
					curr = getLineForOffset(Math.min(ostart, nstart));
					line = curr - 1;

					invalidateLines(line, getLineCount() - 1);
					// Both the old and the new range are rewrapped, since the span left one and
					// entered the other.
					wrapText(ostart, oend - ostart, oend - ostart);
					wrapText(nstart, nend - nstart, nend - nstart);
					bringCursorIntoView();
				} else if (what instanceof CharacterSpan
							|| what instanceof ParagraphSpan) {
					curr = getLineForOffset(Math.min(ostart, nstart));
					line = curr - 1;

					invalidateLines(line,
						        getLineForOffset(Math.max(oend, nend)));
				}

				if (what == SelectTextBox.SELECTION_END) {
					// mCursorCheat holds the old offset for the first invalidateCursor call only
					// and is reset to -1 right after it.
					mCursorCheat = ostart;
					invalidateCursor();
					mCursorCheat = -1;

					bringCursorIntoView();
					invalidateCursor();
					mCursorHorizontal = -1;
				}

				if (what == SelectTextBox.SELECTION_ANCHOR
						|| what == SelectTextBox.SELECTION_END) {
					fixSelection();
				}
			}
		}

		/**
		 * Mirrors spanAdded, except that the caret is redrawn at the removed span's start.
		 */
		public final void spanRemoved(Spannable s, Object what, int start, int end,
				int flags) {
			if (s == mText) {
				mLastActionWasAutoText = false;

				int curr;
				int line;

				if (what instanceof MetricAffectingSpan) {
					curr = getLineForOffset(start);
					line = curr - 1;

					invalidateLines(line, getLineCount() - 1);
					wrapText(start, end - start, end - start);
					bringCursorIntoView();
				} else if (what instanceof CharacterSpan
						|| what instanceof ParagraphSpan) {
					curr = getLineForOffset(start);
					line = curr - 1;

					invalidateLines(line, getLineForOffset(end));
				}

				if (what == SelectTextBox.SELECTION_END) {
					mCursorCheat = start;
					invalidateCursor();
					mCursorCheat = -1;

					mCursorHorizontal = -1;
				}

				if (what == SelectTextBox.SELECTION_ANCHOR
						|| what == SelectTextBox.SELECTION_END) {
					fixSelection();
				}
			}
		}
	}

	/**
	 * Spanned view of the text that remembers the last span-run query (start, end, kind and
	 * overlapping spans) and answers later queries inside that run from the cache. A source that
	 * is not Spanned has no spans and its only transition is the limit.
	 */
	private static class SpanIterator implements Spanned {
		private CharSequence mSource;
		private Spanned mSpanned;
		private int mStart;
		private int mEnd;
		private Object[] mList;
		private Class mKind;

		public SpanIterator(CharSequence source) {
			mSource = source;
			if (source instanceof Spanned) {
				mSpanned = (Spanned) source;
			}

			mStart = -1;
			mEnd = -1;
			mList = null;
			mKind = null;
		}

		public String toString() {
			return mSource.toString();
		}

		// CharSequence
			
		public char charAt(int i) {
			return mSource.charAt(i);
		}

		public CharSequence subSequence(int i, int j) {
			return mSource.subSequence(i, j);
		}

		public int length() {
			return mSource.length();
		}

		// Spanned

		public int getSpanStart(Object tag) {
			if (mSpanned == null) return -1;
			return mSpanned.getSpanStart(tag);
		}

		public int getSpanEnd(Object tag) {
			if (mSpanned == null) return -1;
			return mSpanned.getSpanEnd(tag);
		}

		public int getSpanFlags(Object tag) {
			if (mSpanned == null) return 0;
			return mSpanned.getSpanFlags(tag);
		}

		public int nextSpanTransition(int i, int limit, Class kind) {
			if (mSpanned == null) return limit;

			// A hit needs the same kind and a start inside [mStart, mEnd); the answer is the
			// cached end clipped to limit.
			if (kind == mKind && i >= mStart && i < mEnd) {
				if (limit < mEnd) {
					return limit;
				}
				return mEnd;
			}

			mStart = i;
			// The run is measured to the end of the source rather than to limit, so later calls
			// with larger limits can still use it.
			mEnd = mSpanned.nextSpanTransition(i, mSource.length(), kind);
			mKind = kind;
			mList = mSpanned.getSpansOverlapping(i, mEnd, kind);

			if (limit < mEnd) {
				return limit;
			}
			return mEnd;
		}
		
		public Object[] getSpansOverlapping(int start, int limit, Class kind) {
			if (mSpanned == null) return null;

			// A hit needs the whole range inside the cached run; a copy is returned so callers
			// cannot reorder the cached list.
			if (kind == mKind && start >= mStart && limit <= mEnd) {
				if (mList == null) {
					return null;
				}
				Object[] same = new Object[mList.length];
				System.arraycopy(mList, 0, same, 0, mList.length);
				return same;
			}

			mStart = start;
			mEnd = mSpanned.nextSpanTransition(start, mSpanned.length(), kind);
			mKind = kind;
			mList = mSpanned.getSpansOverlapping(start, mEnd, kind);

			if (mList == null) {
				return null;
			}

			Object[] same = new Object[mList.length];
			System.arraycopy(mList, 0, same, 0, mList.length);
			return same;
		}

		public Object[] getAllSpans(Class kind) {
			if (mSpanned == null) return null;
			return mSpanned.getAllSpans(kind);
		}
	}

	/**
	 * A list that maintains information about a number of lines of
	 * text in a column-based manner.
	 */
	private static class LineInfo extends PackedIntVector {
		/**
		 * Four int columns per row: first character, packed descent/visible length, paragraph
		 * start, packed flags/bottom.
		 */
		public LineInfo() {
			super(NUM_COLUMNS);
		}

		/**
		 * Visible length is read back from the low 16 bits and descent from the high 16, so
		 * descent 5 with length 12 is stored as 327692; bottom is read from the low 24 bits and
		 * flags from the top 8.
		 */
		public void newRow(int start, int visibleLength,
				int paragraphStart, int bottom, int descent, int flags) {
			// sTemp is one scratch row shared by every instance, so it is locked while filled and
			// handed to the vector.
			synchronized (sTemp) {
				sTemp[FIRST_CHAR_COLUMN] = start;
				sTemp[OTHER_COLUMN] = (descent << 16) | visibleLength;
				sTemp[VERTICAL_COLUMN] = (flags << 24) | bottom;
				sTemp[PARAGRAPH_COLUMN] = paragraphStart;
				newRow(sTemp);
			}
		}

		public void newRowAt(int row, int start, int visibleLength,
				int paragraphStart, int bottom, int descent, int flags) {
			synchronized (sTemp) {
				sTemp[FIRST_CHAR_COLUMN] = start;
				sTemp[OTHER_COLUMN] = (descent << 16) | visibleLength;
				sTemp[VERTICAL_COLUMN] = (flags << 24) | bottom;
				sTemp[PARAGRAPH_COLUMN] = paragraphStart;
				newRowAt(row, sTemp);
			}
		}

		/**
		 * Return the character position at the beginning of the given line.
		 */
		public final int getLineStart(int row) {
			return valueAt(row, FIRST_CHAR_COLUMN);
		}

		public final int getLineVisibleLength(int row) {
			return valueAt(row, OTHER_COLUMN) & 0xffff;
		}

		public final int getFlags(int row) {
			return valueAt(row, VERTICAL_COLUMN) >> 24;
		}

		/**
		 * Return the character position at the beginning of the paragraph
		 * containing the given line.
		 */
		public final int getLineParagraphStart(int row) {
			return valueAt(row, PARAGRAPH_COLUMN);
		}

		/**
		 * Return the vertical position of the bottom of the given line.
		 */
		public final int getLineBottom(int row) {
			return valueAt(row, VERTICAL_COLUMN) & 0xffffff;
		}

		public final int getLineDescent(int row) {
			return valueAt(row, OTHER_COLUMN) >> 16;
		}

		/**
		 * Replaces only the upper half, keeping the visible length in the low 16 bits.
		 */
		public final void setLineDescent(int row, int value) {
			setValue(row, OTHER_COLUMN, valueAt(row, OTHER_COLUMN) & 0xffff | (value << 16));
		}

		public static final int FIRST_CHAR_COLUMN = 0;

		public static final int OTHER_COLUMN = 1;
		public static final int PARAGRAPH_COLUMN = 2;
		public static final int VERTICAL_COLUMN = 3;

		public static final int NUM_COLUMNS = 4;

		private static final int[] sTemp = new int[NUM_COLUMNS];
	}


	public String toString() {
		CharSequence text = mText;

		if (text == null) {
			return "";
		}

		return text.toString();
	}

	public String getText() {
		return toString();
	}

	public CharSequence getTextSequence() {
		return getContents();
	}

	/**
	 * Return the character at the specified offset within the buffer.
	 */
	public char charAt(int i) {
		return mText.charAt(i);
	}

	/**
	 * Return the number of characters in the buffer.
	 */
	public int length() {
		return mText.length();
	}

	/**
	 * Return a CharSequence that represents the characters of the
	 * specified range in the buffer.
	 */
	public CharSequence subSequence(int start, int end) {
		return mText.subSequence(start, end);
	}

	/**
	 * Out-of-range indices are clamped to the first or last line instead of failing.
	 */
	public String getLine(int i) {
		int lines = getLineCount();

		if (i < 0) i = 0;
		if (i >= lines) i = lines - 1;

		return StringUtils.substring(this, getLineStart(i), getLineEnd(i));
	}

	// GetChars

	public char[] getChars() {
		return getChars(0, length());
	}

	/**
	 * Copies len characters starting at start into a new array of exactly that size.
	 */
	public char[] getChars(int start, int len) {
		char[] buf = new char[len];

		getChars(start, start + len, buf, 0);
		return buf;
	}

	public void getChars(int start, int end, char[] dest, int destoff) {
		StringUtils.getChars(mText, start, end, dest, destoff);
	}

	// Spanned

	public int getSpanStart(Object tag) {
		// For text that is not Spanned these report no span: -1, 0, the limit or null, as
		// SpanIterator does.
		CharSequence text = getContents();
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpanStart(tag);
		}
		return -1;
	}

	public int getSpanEnd(Object tag) {
		CharSequence text = getContents();
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpanEnd(tag);
		}
		return -1;
	}

	public int getSpanFlags(Object tag) {
		CharSequence text = getContents();
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpanFlags(tag);
		}
		return 0;
	}

	public int nextSpanTransition(int start, int limit, Class type) {
		CharSequence text = getContents();
		if (text instanceof Spanned) {
			return ((Spanned) text).nextSpanTransition(start, limit, type);
		}
		return limit;
	}
	
	public Object[] getSpansOverlapping(int start, int limit, Class type) {
		CharSequence text = getContents();
		if (text instanceof Spanned) {
			return ((Spanned) text).getSpansOverlapping(start, limit, type);
		}
		return null;
	}

	public Object[] getAllSpans(Class type) {
		CharSequence text = getContents();
		if (text instanceof Spanned) {
			return ((Spanned) text).getAllSpans(type);
		}
		return null;
	}


	/**
	 * Cleared by the watcher on every edit and span change.
	 */
	boolean mLastActionWasAutoText = false;
	/**
	 * -1 except briefly inside the watcher while the caret's old position is redrawn.
	 */
	int mCursorCheat = -1;
	/**
	 * Reset to -1 whenever the text or the selection end changes.
	 */
	int mCursorHorizontal = -1;
}
