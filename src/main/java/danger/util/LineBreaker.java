package danger.util;

import danger.text.span.AtomicSpan;
import danger.text.span.CharacterSpan;
import danger.text.span.ParagraphSpan;
import danger.text.span.Spanned;
import danger.ui.Font;

import java.util.Vector;

/**
 * Breaks a given {@link CharSequence} up into lines, given a certain
 * pixel width per line and a font.  This implementation currently
 * takes a very simple approach to breaking up a line but makes good
 * guesses at breaking points for English-sensible text.
 *
 * This class is <b>non-reentrant</b>, <b>non-thread-safe</b>.
 *
 * @see {@link Font}
 * @see {@link Spanned}
 */
public class LineBreaker
{
    /**
     * Break a CharSequence into lines, given a font and a pixel width.
     *
     * @param text the CharSequence to break
     * @param font the rendering font
     * @param desiredWidth the width to fit
     * @return array of the lines
     */
    public static CharSequence []
    breakSequence(CharSequence text, Font font, int desiredWidth)
    {
        LineBreaker breaker = new LineBreaker(text, font, desiredWidth);
        int textLength = text.length();
        int nextBreak = 0;

        Vector lines = new Vector();

        // Each call advances by at least one character, so the loop ends; empty text yields an
        // empty array.
        while (nextBreak < textLength) {
            int oldNextBreak = nextBreak;
            nextBreak = breaker.nextLineBreak(nextBreak);
            lines.addElement(text.subSequence(oldNextBreak, nextBreak));
        }

        int nLines = lines.size();
        CharSequence[] result = new CharSequence[nLines];
        for (int i = 0; i < nLines; ++i) {
            result[i] = (CharSequence)lines.elementAt(i);
        }
        return result;
    }

    /**
     * Count the number of lines needed to break up a CharSequence,
     * given a font and a pixel width.
     * The total height should then be computed as
     * numLines * (font.getAscent() + font.getDescent())
     *
     * @param text the CharSequence to count
     * @param font the rendering font
     * @param desiredWidth the width to fit
     * @return line count
     */
    public static int
    countLines(CharSequence text, Font font, int desiredWidth)
    {
        LineBreaker breaker = new LineBreaker(text, font, desiredWidth);
        int textLength = text.length();
        int nextBreak = 0;
        int lines = 0;

        // Empty text gives zero lines.
        while (nextBreak < textLength) {
            nextBreak = breaker.nextLineBreak(nextBreak);
            ++lines;
        }

        return lines;
    }

    /**
     * Line breaker constructor for TextBuffer.
     */
    public
    LineBreaker(TextBuffer text, Font font, int desiredWidth)
    {
        mText = text;
        constructorCommon(font, desiredWidth, 0);
    }

    /**
     * Line breaker constructor for TextBuffer with an initial indentation.
     */
    public
    LineBreaker(TextBuffer text, Font font, int desiredWidth,
		     int firstLineIndent)
    {
        mText = text;
        constructorCommon(font, desiredWidth, firstLineIndent);
    }

    /**
     * Line breaker constructor for String.
     */
    public
    LineBreaker(String text, Font font, int desiredWidth)
    {
        mText = text;
        constructorCommon(font, desiredWidth, 0);
    }

    /**
     * Line breaker constructor for String with an initial indentation.
     */
    public
    LineBreaker(String text, Font font, int desiredWidth,
		     int firstLineIndent)
    {
        mText = text;
        constructorCommon(font, desiredWidth, firstLineIndent);
    }

    /**
     * Line breaker constructor for CharSequence.
     */
    public
    LineBreaker(CharSequence text, Font font, int desiredWidth)
    {
        mText = text;
        constructorCommon(font, desiredWidth, 0);
    }

    /**
     * Line breaker constructor for CharSequence with an initial indentation.
     */
    public
    LineBreaker(CharSequence text, Font font, int desiredWidth,
		     int firstLineIndent)
    {
        mText = text;
        constructorCommon(font, desiredWidth, firstLineIndent);
    }

    /**
     * Common constructor init.
     */
    private void
    constructorCommon(Font font, int desiredWidth, int firstLineIndent)
    {
        mWidth = desiredWidth;
        mTextOffset = 0;
        mTextLength = mText.length();

        mFont = font;

        mArguments = new LineBreakerArguments();

        mArguments.mWordBreakCharacters = sWordBreaks;
        mArguments.mHyphenBreakCharacters = sStandardHyphenBreaks;
        mArguments.mLineBreakCharacters = sLineBreaks;
        mArguments.mTabCharacters = sTabs;

        mArguments.mNoBreakBeforeCharacters = sNoBreakBefore;
        mArguments.mNoBreakAfterCharacters = sNoBreakAfter;
        mArguments.mNoBreakAroundCharacters = sNoBreakAround;

        checkType();
    }

    private void checkType()
    {
        mSpanned = mText instanceof Spanned;

        mTextBuffer = mText instanceof TextBuffer;

        mString = mText instanceof String;

        mStringWrapper = mText instanceof StringWrapper;
    }

    /**
     * Change the sequence to break up using the stored font
     * and width.
     *
     * @param text a new piece of text
     */
    public void
    setText(TextBuffer text)
    {
        mText = text;
        mTextLength = mText.length();
        mTextOffset = 0;
        mThisParagraphStart = mTextOffset;
        mNextParagraphStart = mTextOffset;

        // Cached character spans refer to the old text and are dropped so they are fetched again.
        mSpans = null;
        mSpanEnd = -1;
        mSpanStart = -1;
        mRulers = null;
        mRulerStart = -1;
        mRulerEnd = -1;

        checkType();
    }

    public void
    setText(String text)
    {
        mText = text;
        mTextLength = mText.length();
        mTextOffset = 0;
        mThisParagraphStart = mTextOffset;
        mNextParagraphStart = mTextOffset;

        mSpans = null;
        mSpanEnd = -1;
        mSpanStart = -1;
        mRulers = null;
        mRulerStart = -1;
        mRulerEnd = -1;

        checkType();
    }

    /**
     * Reset the sequence to break up using the stored font
     * and width, restoring the state of the line breaker on the new sequence.
     *
     * @param text a new piece of text
     */
    public void
    setText(CharSequence text)
    {
        mText = text;
        mTextLength = mText.length();
        mTextOffset = 0;
        mThisParagraphStart = mTextOffset;
        mNextParagraphStart = mTextOffset;

        mSpans = null;
        mSpanEnd = -1;
        mSpanStart = -1;
        mRulers = null;
        mRulerStart = -1;
        mRulerEnd = -1;

        checkType();
    }

    /**
     * Change the tab increment for breaking before a tab character.
     *
     * @param tab width of increment in pixels.
     */
    public void
    setTabIncrement(int tab)
    {
        mTabIncrement = tab;
    }

    public void
    setParagraphDistance(int p)
    {
        mParagraphDistance = p;
    }

    /**
     * Find the next line break, starting at the given offset (or, if it
     * is -1, right after the last line break).  If the offset differs from
     * the current position, the start of its paragraph is found by
     * backtracking to the previous line break character.
     *
     * @param thisBreak this line's offset, or -1
     * @param firstLineIndent width taken off the available line width
     * @return start of the next line
     */
    public int
    nextLineBreak(int thisBreak, int firstLineIndent)
    {
        // Positioning at an arbitrary offset requires finding its paragraph start again, since
        // per-paragraph margins depend on it.
        if (thisBreak != -1 && thisBreak != mTextOffset) {
            findParagraphStart(thisBreak);
        }

        if (thisBreak != -1) {
            mTextOffset = thisBreak;
        }

        mThisParagraphStart = mNextParagraphStart;

	// The indent is clamped to the line width so the width passed on is never negative.
	int lineWidth = (firstLineIndent >= mWidth) ? mWidth : firstLineIndent;

        int nextBreak = findLineBreak(mText, mFont,
                                      mTextOffset, mTextLength,
                                      mWidth - lineWidth,
                                      mArguments);

        mLineWidth = mArguments.mWidthToBreak;
        // Visible length excludes trailing spaces after the breakpoint.
        mNumVisible = mArguments.mVisibleBeforeBreakpoint - mTextOffset;
        mTextOffset = nextBreak;
        // Accumulates line height for each line found; it is passed to the paragraph margin
        // functions and is reset only by setParagraphDistance.
        mParagraphDistance += mFont.getAscent() + mFont.getDescent();

        return nextBreak;
    }

    public int
    nextLineBreak(int thisBreak)
    {
        return nextLineBreak(thisBreak, 0);
    }

    public int
    nextLineBreak()
    {
        return nextLineBreak(-1, 0);
    }

    /**
     * Find the beginning of the paragraph starting at or before <code>where</code>.
     * @param where the last offset, find the start relative to that.
     */
    private void
    findParagraphStart(int where)
    {
        CharSequence text = mText;
        byte []lineBreakCharacters = sLineBreaks;
        // A StringWrapper is read through its String form, as in the other character scans.
        if (mText instanceof StringWrapper) {
            text = mText.toString();
        }

        int paragraphStart = where;
        // Walks back until the character before the position is CR or LF, or the text start is
        // reached.
        while (paragraphStart > 0) {
            char c = text.charAt(paragraphStart-1);
            if (BitUtils.get(lineBreakCharacters, c)) {
                break;
            } else {
                --paragraphStart;
            }
        }
        mNextParagraphStart = paragraphStart;
    }

    /**
     * Find the end of the line beginning at <code>start</code>, walking
     * the text span by span and applying paragraph margins and tab stops.
     * The breakpoint state is kept in <code>arguments</code>.
     *
     * @param text the sequence to break
     * @param font the font to draw the characters
     * @param start begin break at
     * @param end end break here
     * @param width the pixel width allowed to a line
     * @param arguments accumulated breakpoint state
     * @return offset of the next line
     */
    private int
    findLineBreak(CharSequence text,
                  Font font,
                  int start, int end,
                  int width,
                  LineBreakerArguments arguments)
    {
        int left = 0;

        mFlags = FLAG_NO_TABS;

        Spanned spanned = null;
        if (mSpanned) {
            spanned = (Spanned)text;
            // Paragraph spans are cached across calls and refetched only when the line start
            // leaves the cached range.
            if (start < mRulerStart || start >= mRulerEnd) {
                mRulerStart = start;
                mRulerEnd = spanned.nextSpanTransition(start, end, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                mRulers = spanned.getSpansOverlapping(start, mRulerEnd, ParagraphSpan.PARAGRAPH_SPAN_TYPE);
            }
        } else {
            mRulers = null;
        }
        // set up margin
        if (mRulers != null) {
            // Margins are computed relative to the paragraph start, so mThisParagraphStart must be
            // set before this call.
            left = ParagraphSpan.Set.chooseLeftMargin(mRulers, font, text, mThisParagraphStart, start, mParagraphDistance);
            width -= ParagraphSpan.Set.chooseRightMargin(mRulers, font, text, mThisParagraphStart, start, mParagraphDistance);
        }

        arguments.mBreakpoint = start;
        arguments.mWidthToBreak = left;
        arguments.mLastExamined = start;
        arguments.mWidthToLast = left;
        arguments.mNextNonSpace = start;
        arguments.mVisibleBeforeBreakpoint = start;
        arguments.mVisibleExamined = start;
        for (int span; arguments.mLastExamined < end; )
        {
            if (mSpanned) {
                if (arguments.mLastExamined < mSpanStart || arguments.mLastExamined >= mSpanEnd) {
                    mSpanStart = arguments.mLastExamined;
                    mSpanEnd = spanned.nextSpanTransition(arguments.mLastExamined, end, CharacterSpan.CHARACTER_SPAN_TYPE);
                    mSpans = spanned.getSpansOverlapping(arguments.mLastExamined, mSpanEnd, CharacterSpan.CHARACTER_SPAN_TYPE);
                }

                // Examination is limited to the current run of uniform character spans so one set
                // of span styles applies to every character measured in it.
                span = mSpanEnd > end ? end : mSpanEnd;
            } else {
                span = end;
                mSpans = null;
            }

            boolean cont;
            if (mSpans == null) {
                if (mTextBuffer) {
                    TextBuffer buf = (TextBuffer)text;
                    cont = findLineBreakCandidateChars(font, width, buf.mStorage, buf.mGapStart, buf.mGapLength, span, arguments);
                } else if (mString) {
                    cont = findLineBreakCandidateString(font, width, (String)text, span, arguments);
                } else if (mStringWrapper) {
                    cont = findLineBreakCandidateString(font, width, text.toString(), span, arguments);
                } else {
                    cont = findLineBreakCandidate(font, width, text, span, arguments);
                }
            } else {
                cont = CharacterSpan.Set.findLineBreakCandidate(font, width, text, span, arguments, mSpans);
            }

            if (!cont) {
                // A word break was recorded earlier on this line, so the line ends there, skipping
                // the spaces that follow it (mNextNonSpace) so the next line does not start with
                // blanks.
                if (arguments.mBreakpoint != start) {
                    arguments.mBreakpoint = arguments.mNextNonSpace;
                    return arguments.mBreakpoint;
                }

                // No word break fit, but some characters did: the word is split mid-word at the
                // last character that fit, and the line is flagged as a bad break.
                if (arguments.mLastExamined != start) {
                    mFlags |= FLAG_BAD_BREAK;
                    arguments.mBreakpoint = arguments.mLastExamined;
                    arguments.mVisibleBeforeBreakpoint = arguments.mVisibleExamined;
                    arguments.mWidthToBreak = arguments.mWidthToLast;
                    return arguments.mBreakpoint;
                }

                mFlags |= FLAG_BAD_BREAK;

                // nothing fits: take at least one character, extended to the end of any atomic span
                int nextToLast = start + 1;
                if (mSpanned) {
                    Object []atomsAtSpan =
                        spanned.getSpansOverlapping(start, nextToLast, AtomicSpan.class);

                    if (atomsAtSpan != null) {
                        for (int i = 0; i < atomsAtSpan.length; ++i) {
                            Object s = atomsAtSpan[i];
                            int t = spanned.getSpanEnd(s);
                            if (t > nextToLast) {
                                nextToLast = t;
                            }
                        }
                    }
		}

                arguments.mBreakpoint = nextToLast;
                if (mSpans == null) {
                    arguments.mWidthToBreak = left + font.getAdvance(text,
                                                                start, nextToLast - start);
                } else {
                    arguments.mWidthToBreak = left + CharacterSpan.Set.getAdvance(font,
                                                                             text,
                                                                             start, nextToLast - start,
                                                                             mSpans);
                }
                arguments.mVisibleBeforeBreakpoint = arguments.mBreakpoint;
                return arguments.mBreakpoint;
            }

            // have to skip over control characters
            if (arguments.mLastExamined < end) {
                // mWhy 0 means the candidate search stopped on a line break character; it is
                // consumed into this line and the next paragraph starts right after it.
                if (arguments.mWhy == LineBreakerArguments.WHY_LINE_BREAK) {
                    // advance over new line
                    arguments.mVisibleBeforeBreakpoint = arguments.mVisibleExamined;
                    arguments.mBreakpoint = arguments.mLastExamined + 1;
                    arguments.mWidthToBreak = arguments.mWidthToLast;
                    mNextParagraphStart = arguments.mBreakpoint;
                    return arguments.mBreakpoint;
                }

                // mWhy 1 means it stopped on a tab; mWhy 2 (end reached) falls through and the
                // loop ends because mLastExamined equals end.
                if (arguments.mWhy == LineBreakerArguments.WHY_TAB) {
                    // advance to the next tab stop, at least a single space
                    mFlags = mFlags & ~FLAG_NO_TABS;
                    int tabWidth = arguments.mWidthToLast;
                    if (mRulers != null) {
                        tabWidth = ParagraphSpan.Set.chooseNextTab(mRulers, tabWidth, mTabIncrement);
                    } else {
                        if (mTabIncrement != 0) {
                            // Rounds up to the next multiple of the increment, e.g. width 50 with
                            // increment 32 gives (50/32+1)*32 = 64; a width of exactly 64 moves to
                            // 96.
                            tabWidth = (tabWidth / mTabIncrement + 1) * mTabIncrement;
                        }
                    }

                    // can always move at least one space forwards
                    if (tabWidth <= arguments.mWidthToLast) {
                        if (mSpans == null) {
                            tabWidth = arguments.mWidthToLast + font.charWidth(32);
                        } else {
                            tabWidth = arguments.mWidthToLast + CharacterSpan.Set.getAdvance(font, " ", 0, 1, mSpans);
                        }
                    }

                    if (tabWidth > width) {
                        arguments.mWidthToBreak = arguments.mWidthToLast;
                        arguments.mBreakpoint = arguments.mLastExamined;
                        arguments.mVisibleBeforeBreakpoint = arguments.mVisibleExamined;
                        // A tab that does not fit at the very start of a line still has to be
                        // consumed, otherwise the next call would start at the same offset
                        // forever.
                        if (arguments.mBreakpoint == start &&  end > start) {
                            ++arguments.mBreakpoint;
                        }
                        return arguments.mBreakpoint;
                    } else {
                        // The tab fits: the position after it becomes the new breakpoint and the
                        // scan resumes with the width set to the tab stop.
                        arguments.mBreakpoint = arguments.mLastExamined + 1;
                        arguments.mVisibleBeforeBreakpoint = arguments.mBreakpoint;
                        arguments.mVisibleExamined = arguments.mBreakpoint;
                        arguments.mNextNonSpace = arguments.mBreakpoint;
                        arguments.mWidthToBreak = tabWidth;
                        arguments.mLastExamined = arguments.mBreakpoint;
                        arguments.mWidthToLast = arguments.mWidthToBreak;
                        continue;
                    }
                }
            }
        }

        arguments.mVisibleBeforeBreakpoint = arguments.mVisibleExamined;
        arguments.mBreakpoint = arguments.mLastExamined;
        arguments.mWidthToBreak = arguments.mWidthToLast;
        return arguments.mBreakpoint;
    }

    /**
     * Plain unspanned CharSequence prepackaged function.
     */
    public static boolean
    findLineBreakCandidate(Font font,
                           int width,
                           CharSequence text,
                           int end,
                           LineBreakerArguments arguments)
    {
        if (text instanceof String) {
            return findLineBreakCandidateString(font, width, (String)text, end, arguments);
        } else if (text instanceof StringWrapper) {
            return findLineBreakCandidateString(font, width, text.toString(), end, arguments);
        } else if (text instanceof TextBuffer) {
            TextBuffer buf = (TextBuffer)text;
            return findLineBreakCandidateChars(font, width, buf.mStorage, buf.mGapStart, buf.mGapLength, end, arguments);
        }

        return findLineBreakCandidate1(font, width, text, 0, 0, end, arguments);
    }

    /**
     * Plain unspanned String prepackaged function.
     */
    private static boolean
    findLineBreakCandidateString(Font font,
                                 int width,
                                 String text,
                                 int end,
                                 LineBreakerArguments arguments)
    {
        return findLineBreakCandidate1(font, width, text, 0, 0, end, arguments);
    }

    /**
     * Plain unspanned char []  prepackaged function.
     */
    private static boolean
    findLineBreakCandidateChars(Font font,
                                int width,
                                char [] text,
                                int gap_start, int gap_len,
                                int end,
                                LineBreakerArguments arguments)
    {
        return findLineBreakCandidate1(font, width, text, gap_start, gap_len, end, arguments);
    }

    private static char
    charAt(Object o, int gapStart, int gapLength, int where)
    {
        // TextBuffer stores text with a gap; logical offsets at or past the gap start are shifted
        // by the gap length to reach the stored character.
        if (where >= gapStart) {
            where += gapLength;
        }
        return o instanceof char[]
	    ? ((char [])o)[where]
	    : ((CharSequence)o).charAt(where);
    }
    /**
     * Examine characters from <code>arguments.mLastExamined</code> up to
     * <code>end</code>, recording possible breakpoints and accumulated widths.
     * Returns true when a line break, a tab or <code>end</code> is reached
     * (the reason is stored in <code>arguments.mWhy</code>), and false when
     * the line is full.
     *
     * @param end examine up to here
     * @param arguments accumulated breakpoint state
     */
    private static boolean
    findLineBreakCandidate1(Font font,
                            int maxExtra,
                            Object textAccessor,
                            int gap_start, int gap_len,
                            int end,
                            LineBreakerArguments arguments)
    {
        // A negative font gap widens the usable width by that amount.
        if (arguments.mLastExamined < end && font.getGap() < 0) {
            maxExtra += font.getGap();
        }
        while (arguments.mLastExamined < end) {
            char c = charAt(textAccessor, gap_start, gap_len, arguments.mLastExamined);

            if (arguments.isLineBreak(c)) {
                arguments.mWhy = LineBreakerArguments.WHY_LINE_BREAK;
                return true;
            }

            if (arguments.isTab(c)) {
                arguments.mWhy = LineBreakerArguments.WHY_TAB;
                return true;
            }

            // A run of consecutive hyphen characters breaks only after its last one.
            if (arguments.isHyphenBreak(c) && 
		(arguments.mLastExamined+1 >= end ||
		 !arguments.isHyphenBreak(charAt(textAccessor, gap_start, gap_len, arguments.mLastExamined+1)))) {
                int charWidth = font.charWidth(c);


                // break after a hyphen unless it is too close to the last breakpoint
                if (arguments.mLastExamined > arguments.mBreakpoint + 2) {

                    // On overflow, mNextNonSpace is set past any spaces following the recorded
                    // breakpoint before reporting that the line is full.
                    if (arguments.mWidthToLast + charWidth > maxExtra) {
                        int lastBreak = arguments.mBreakpoint;
                        while (lastBreak < end) {
                            c = charAt(textAccessor, gap_start, gap_len, lastBreak);
                            if (!arguments.isWordBreak(c)) {
                                break;
                            }
                            ++lastBreak;
                        }
                        arguments.mNextNonSpace = lastBreak;

                        return false;
                    }

                    arguments.mWidthToLast += charWidth;
                    ++arguments.mLastExamined;
                    arguments.mWidthToBreak = arguments.mWidthToLast;
                    arguments.mBreakpoint = arguments.mLastExamined;
                    arguments.mVisibleBeforeBreakpoint = arguments.mLastExamined;
                    arguments.mVisibleExamined = arguments.mVisibleBeforeBreakpoint;
                    continue;
                }
	    } else if (arguments.isWordBreak(c)) {
                // no break before characters that must stay attached to the previous word
                boolean mayBreak = true;
                // A space is not a break point when the next character must not start a line, such
                // as a closing bracket or punctuation mark.
                if (mayBreak && arguments.mLastExamined+1 < end &&
                    arguments.noBreakBefore(charAt(textAccessor, gap_start, gap_len, arguments.mLastExamined+1))) {

                    mayBreak = false;
                }

                // no break after characters that must stay attached to the next word
                if (mayBreak && arguments.mLastExamined-1 >= 0 &&
                    arguments.noBreakAfter(charAt(textAccessor, gap_start, gap_len, arguments.mLastExamined-1))) {
                    mayBreak = false;
                }

                // look past quotes following the space
                if (mayBreak && arguments.mLastExamined+1 < end &&
                    arguments.noBreakAround(charAt(textAccessor, gap_start, gap_len, arguments.mLastExamined+1))) {

                    // Skips over a run of quote characters after the space; the break is allowed
                    // only if the first non-quote character is neither a no-break-before character
                    // nor a space. Quotes running to end forbid the break.
                    int matchStart = arguments.mLastExamined + 2;
                    matchStart:
                    while (matchStart < end) {
                        char around = charAt(textAccessor, gap_start, gap_len, matchStart);
                        if (!arguments.noBreakAround(around)) {
                            if (arguments.noBreakBefore(around) || arguments.isWordBreak(around)) {
                                mayBreak = false;
                            } else {
                                mayBreak = true;
                            }
                            break matchStart;
                        }
                        ++matchStart;
                    }
                    if (matchStart == end) {
                        mayBreak = false;
                    }
                }

                // look past quotes preceding the space
                if (mayBreak && arguments.mLastExamined-1 >= 0 &&
                    arguments.noBreakAround(charAt(textAccessor, gap_start, gap_len, arguments.mLastExamined-1))) {

                    // Same check looking backwards past quotes before the space; quotes reaching
                    // the start of the text forbid the break.
                    int matchStart = arguments.mLastExamined - 2;
                    matchStart:
                    while (matchStart >= 0) {
                        char around = charAt(textAccessor, gap_start, gap_len, matchStart);
                        if (!arguments.noBreakAround(around)) {
                            if (arguments.noBreakAfter(around) || arguments.isWordBreak(around)) {
                                mayBreak = false;
                            } else {
                                mayBreak = true;
                            }
                            break matchStart;
                        }
                        --matchStart;
                    }
                    if (matchStart < 0) {
                        mayBreak = false;
                    }
                }

                if (mayBreak) {
                    int charWidth = font.charWidth(c);

                    // The space itself is the breakpoint; its width is not counted in
                    // mWidthToBreak because trailing spaces are not drawn.
                    arguments.mBreakpoint = arguments.mLastExamined;
                    arguments.mWidthToBreak = arguments.mWidthToLast;
                    arguments.mVisibleBeforeBreakpoint = arguments.mVisibleExamined;
                    // Even a space that overflows ends the line here, with the following spaces
                    // skipped.
                    if (arguments.mWidthToLast + charWidth > maxExtra) {
                        arguments.mNextNonSpace = arguments.mBreakpoint;
                        int lastBreak = arguments.mBreakpoint;
                        while (lastBreak < end) {
                            c = charAt(textAccessor, gap_start, gap_len, lastBreak);
                            if (!arguments.isWordBreak(c)) {
                                break;
                            }
                            ++lastBreak;
                        }
                        arguments.mNextNonSpace = lastBreak;
                        return false;
                    }
                    arguments.mWidthToLast += charWidth;
                    ++arguments.mLastExamined;
                    continue;
                }
            }

            int charWidth = font.charWidth(c);

            if (arguments.mWidthToLast + charWidth > maxExtra) {
                int lastBreak = arguments.mBreakpoint;
                while (lastBreak < end) {
                    c = charAt(textAccessor, gap_start, gap_len, lastBreak);
                    if (!arguments.isWordBreak(c)) {
                        break;
                    }
                    ++lastBreak;
                }
                arguments.mNextNonSpace = lastBreak;
                return false;
            }

            arguments.mWidthToLast += charWidth;
            ++arguments.mLastExamined;
            arguments.mVisibleExamined = arguments.mLastExamined;
        }

        // End of the span reached without overflow: mNextNonSpace still has to be computed in case
        // the caller breaks at the recorded breakpoint.
        int lastBreak = arguments.mBreakpoint;
        while (lastBreak < end) {
            char c = charAt(textAccessor, gap_start, gap_len, lastBreak);
            if (!arguments.isWordBreak(c)) {
                break;
            }
            ++lastBreak;
        }
        arguments.mNextNonSpace = lastBreak;

        arguments.mWhy = LineBreakerArguments.WHY_OUT_OF_CHARACTERS;
        return true;
    }

    /**
     * Get the pixel width of the last line found.
     *
     * @return width of the line up to its breakpoint.
     */
    public int
    lineWidth()
    {
        return mLineWidth;
    }

    public int
    getLineParagraphStart()
    {
        return mThisParagraphStart;
    }

    public int
    getNextParagraphStart()
    {
        return mNextParagraphStart;
    }

    public int
    getLineVisibleLength()
    {
        return mNumVisible;
    }

    public int
    getLineFlags()
    {
        return mFlags;
    }

    public void
    setHyphenChar(char h)
    {
        // Replaces the standard hyphen set with one holding only h; the vector is sized h + 1 so h
        // can be stored.
        mArguments.mHyphenBreakCharacters = BitUtils.newBitVector(h + 1);
        mArguments.mHyphenBreakCharacters = BitUtils.stretchSet(mArguments.mHyphenBreakCharacters, h, true);
    }

    private int mThisParagraphStart = 0;
    private int mNextParagraphStart = 0;
    private int mNumVisible = 0;
    private int mTabIncrement = 0;
    private int mFlags;
    private int mParagraphDistance = 0;

    private Object []mSpans = null;
    private int mSpanStart = -1;
    private int mSpanEnd = -1;

    private Object []mRulers = null;
    private int mRulerStart = -1;
    private int mRulerEnd = -1;

    private CharSequence mText;
    private int mTextLength;
    private int mWidth;
    private int mTextOffset;
    private Font mFont;
    private int mLineWidth;
    private boolean mSpanned;
    private boolean mTextBuffer;
    private boolean mString;
    private boolean mStringWrapper;

    private LineBreakerArguments mArguments;

    /**
     * Each set is sized one past its largest member so the highest code can be stored.
     */
    private static final byte[] sLineBreaks = BitUtils.newBitVector(14);
    static {
        BitUtils.set(sLineBreaks, 13, true);
        BitUtils.set(sLineBreaks, 10, true);
    };

    private static final byte[] sWordBreaks = BitUtils.newBitVector(33);
    static {
	BitUtils.set(sWordBreaks, 32, true);
    }

    private static final byte[] sTabs = BitUtils.newBitVector(10);
    static {
        BitUtils.set(sTabs, 9, true);
    };

    private static final byte[] sStandardHyphenBreaks = BitUtils.newBitVector(48);
    static {
	BitUtils.set(sStandardHyphenBreaks, 45, true);
	BitUtils.set(sStandardHyphenBreaks, 47, true);
    }

    private static final byte[] sNoBreakBefore = BitUtils.newBitVector(8251);
    static {
	BitUtils.set(sNoBreakBefore, 46, true);
	BitUtils.set(sNoBreakBefore, 44, true);
	BitUtils.set(sNoBreakBefore, 33, true);
	BitUtils.set(sNoBreakBefore, 63, true);
	BitUtils.set(sNoBreakBefore, 58, true);
	BitUtils.set(sNoBreakBefore, 59, true);
	BitUtils.set(sNoBreakBefore, 37, true);
	BitUtils.set(sNoBreakBefore, 41, true);
	BitUtils.set(sNoBreakBefore, 125, true);
	BitUtils.set(sNoBreakBefore, 93, true);
	BitUtils.set(sNoBreakBefore, 62, true);
	BitUtils.set(sNoBreakBefore, 187, true);
	BitUtils.set(sNoBreakBefore, 8250, true);
    }

    private static final byte[] sNoBreakAfter = BitUtils.newBitVector(8250);
    static {
	BitUtils.set(sNoBreakAfter, 40, true);
	BitUtils.set(sNoBreakAfter, 123, true);
	BitUtils.set(sNoBreakAfter, 91, true);
	BitUtils.set(sNoBreakAfter, 60, true);
	BitUtils.set(sNoBreakAfter, 171, true);
	BitUtils.set(sNoBreakAfter, 8249, true);
    };

    private static final byte[] sNoBreakAround = BitUtils.newBitVector(8223);
    static {
	BitUtils.set(sNoBreakAround, 34, true);     // quote
	BitUtils.set(sNoBreakAround, 39, true);     // single quote
	BitUtils.set(sNoBreakAround, 8216, true);   // left single quote
	BitUtils.set(sNoBreakAround, 8217, true);   // right single quote
	BitUtils.set(sNoBreakAround, 8218, true);   // low single quote
	BitUtils.set(sNoBreakAround, 8220, true);   // left double quote
	BitUtils.set(sNoBreakAround, 8221, true);   // right double quote
	BitUtils.set(sNoBreakAround, 8222, true);   // low double quote
    }

    /**
     * Line flags from getLineFlags: FLAG_NO_TABS is cleared when the line contains a tab;
     * FLAG_BAD_BREAK is set when the line had to be split without a word break.
     */
    public static final int FLAG_NO_TABS = 1;
    public static final int FLAG_BAD_BREAK = 2;
}
