/*
 * Adds a movable cursor and a copyable selection to a LinkTextBox. The selection lives in the
 * Spannable contents as three marker spans: SELECTION_ANCHOR for the fixed end, SELECTION_END for
 * the moving end and insertion point, and LAST_POINT_SET. Every query reads those span starts.
 * Movement commands work out a target offset, snap it past atomic spans, surrogate halves,
 * combining marks and zero-height lines with seekAfterAtomic or seekBeforeAtomic, then write the
 * markers. fixSelection then mirrors the range into one reusable SelectionSpan on both the display
 * text and the contents. Key, wheel and widget events pass through eventWidgetUp/Down and the
 * handle* helpers, which pick moving or extending from the modifier flags. A periodic pulse blinks
 * the cursor, and the edit menu is built from the tri-state can* results.
 */
package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.system.KeyboardManager;
import danger.system.Strings;
import danger.text.span.AnchorSpan;
import danger.text.span.Anchored;
import danger.text.span.AtomicSpan;
import danger.text.span.ClickSpan;
import danger.text.span.ParagraphSpan;
import danger.text.span.QuoteHackSpan;
import danger.text.span.SelectionSpan;
import danger.text.span.SpanUtils;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.util.Pasteboard;
import danger.util.StringUtils;

/**
 * Text box with a movable cursor and a selection that can be copied.
 */
public class SelectTextBox extends LinkTextBox implements CharSequence, Spanned, Spannable, Anchored
{
    //
    // Constructors.
    //

    public SelectTextBox()
    {
        // Delegates to the named constructor with a null name.
        this(null);
    }

    public SelectTextBox(String name)
    {
        // The default buffer is an empty SpannableString, so the Spannable casts in the main
        // constructor and in setSpan succeed; the font size and padding are passed through to
        // LinkTextBox unchanged.
        this(name, new SpannableString(""), Font.findSystemFont(), 13, 20);
    }

    /**
     * The cast below requires getContents() to return a Spannable; any other CharSequence makes
     * the constructor throw ClassCastException.
     */
    SelectTextBox(String name,
    CharSequence contents, Font font, int fontSize, int hPadding)
    {
        super(name, contents, font, fontSize, hPadding);

        setPartialFocusOK(true);

        // sEditTextItem is static, so the string is fetched once, by the first box constructed,
        // and then shared as the context menu title.
        if (sEditTextItem == null)
        {
            sEditTextItem = Strings.get(-9325);
        }

        Spannable text = (Spannable) getContents();

        // All three markers start as zero-length spans at offset 0, so selectionStart(),
        // selectionEnd() and getLastPointSet() have a position to read before any cursor movement.
        text.setSpan(LAST_POINT_SET, 0, 0, 0);
        text.setSpan(SELECTION_ANCHOR, 0, 0, 3);
        text.setSpan(SELECTION_END, 0, 0, 3);
    }

    /**
     * Routes String input through the CharSequence overload, so both behave the same, including
     * for null.
     */
    public void setText(String text)
    {
        setText((CharSequence) text);
    }

    /**
     * Replaces the whole buffer, which resets the selection and insertion point to offset 0.
     */
    public void setText(CharSequence text)
    {
        // A null argument is treated as empty text rather than being passed to SpannableString.
        if (text == null)
        {
            text = "";
        }

        // Make a new buffer.
        final CharSequence setThis = new SpannableString(text);

        // Put the selection spans into it.
        final Spannable hack = (Spannable) setThis;

        // When the quote hack is wanted, one QuoteHackSpan covers the whole new text, from 0 to
        // its length.
        if (getWantQuoteHack())
        {
            hack.setSpan(new QuoteHackSpan(), 0, setThis.length(), 6);
        }

        // The new buffer has no selection markers yet, so they are placed at 0 here; without them
        // every selection query on the new text would find no span.
        hack.setSpan(LAST_POINT_SET, 0, 0, 0);
        hack.setSpan(SELECTION_ANCHOR, 0, 0, 3);
        hack.setSpan(SELECTION_END, 0, 0, 3);

        // Locks the old contents object, the same monitor that setSelection, fixSelection and the
        // seek methods use, so a swap can't happen halfway through one of them.
        synchronized (getContents())
        {
            setTextInternal(setThis);
        }
    }

    /**
     * Part of the Spannable interface: writes to whichever buffer getContents() returns at the
     * moment of the call.
     */
    public void setSpan(Object what, int start, int end, int flags)
    {
        ((Spannable) getContents()).setSpan(what, start, end, flags);
    }

    /**
     * Removes the span from the current contents buffer; the selection and link code use this for
     * mClickSpan.
     */
    public void removeSpan(Object what)
    {
        ((Spannable) getContents()).removeSpan(what);
    }

    /**
     * Scans the AnchorSpans in span order, puts the cursor at the start of the first one whose
     * name equals anchorName and returns true. It returns false when there are no anchors or none
     * match, so a null name never matches.
     */
    public boolean moveToAnchor(String anchorName)
    {
        Object[] spans = getAllSpans(AnchorSpan.class);
        if (spans == null)
        {
            return false;
        }
        for (Object span : spans)
        {
            if (span instanceof AnchorSpan)
            {
                AnchorSpan anchor = (AnchorSpan) span;
                if (anchor.getAnchor().equals(anchorName))
                {
                    // mClickSpan is taken out of the contents before the cursor moves, so the
                    // cursor doesn't stay tied to the span it marked.
                    removeSpan(mClickSpan);
                    setInsertionPoint(getSpanStart(anchor));

                    // With focusable links, the link at or below the cursor's new line is
                    // selected, so keyboard focus lands on a link near the anchor.
                    if (getLinksFocusable())
                    {
                        // Make sure a link is selected.
                        selectNextLinkBelow(getLineForOffset(getInsertionPoint()));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds to the inherited left inset: 1 pixel when a border is drawn and 4 pixels without one.
     * For example, an inherited inset of 3 gives 4 with a border and 7 without.
     */
    protected int getLeftBorder()
    {
        if (getHasBorder())
        {
            return super.getLeftBorder() + 1;
        }
        else
        {
            return super.getLeftBorder() + 4;
        }
    }

    /**
     * The cursor and the selection background share the style's DISABLED_TEXT_COLOR, so the cursor
     * and a highlighted range look alike.
     */
    public int getCursorColor()
    {
        return mStyle.getColor(Style.DISABLED_TEXT_COLOR);
    }

    public int getSelectionBackgroundColor()
    {
        return mStyle.getColor(Style.DISABLED_TEXT_COLOR);
    }

    /**
     * Selected glyphs take the widget's background color, drawn over the cursor-colored highlight,
     * which inverts them.
     */
    public int getSelectionForegroundColor()
    {
        return getBackgroundColor();
    }

    /**
     * Reads the moving end of the selection. It can be smaller than selectionStart(), so callers
     * that need the range use Math.min and Math.max.
     */
    public final int selectionEnd()
    {
        return getSpanStart(SELECTION_END);
    }

    /**
     * Reads the anchor end, which setSelectionStart fixes and the extendSelection* methods leave
     * alone.
     */
    public final int selectionStart()
    {
        return getSpanStart(SELECTION_ANCHOR);
    }

    /**
     * Same span as selectionEnd(): the insertion point is always the moving end of the selection.
     */
    public int getInsertionPoint()
    {
        return getSpanStart(SELECTION_END);
    }

    /**
     * Prefers mCursorCheat while it is 0 or more and otherwise uses the real insertion point; only
     * loadCursorRect reads the result, so this affects where the cursor is drawn, not the
     * selection.
     */
    private int getCheatingInsertionPoint()
    {
        int insertionPoint = mCursorCheat;
        if (insertionPoint < 0)
        {
            insertionPoint = getInsertionPoint();
        }
        return insertionPoint;
    }

    /**
     * Only setSelectionStart writes LAST_POINT_SET, so this reports where the anchor was last put,
     * not where the cursor is now.
     */
    public int getLastPointSet()
    {
        return getSpanStart(LAST_POINT_SET);
    }

    /**
     * start becomes the anchor and end becomes the insertion point. For example,
     * setSelection(length(), 0) selects everything with the cursor at 0.
     */
    public final void setSelection(int start, int end)
    {
        synchronized (getContents())
        {
            /*
             * Make sure we don't fixSelection() until we're done
             * setting both ends of the selection.
             */
            mDontFixTheSelection = true;
            setSelectionStart(start);
            setSelectionEnd(end);
            mDontFixTheSelection = false;
            // Runs once after both markers are in place, so the SelectionSpan is built from a
            // consistent pair.
            fixSelection();
        }
    }

    /**
     * Clamps into 0..length() before writing. With a length of 10, -5 becomes 0 and 12 becomes 10.
     * No atomic-span snapping is done here.
     */
    public final void setSelectionStart(int start)
    {
        int maxOffset = length();
        if (start < 0)
        {
            start = 0;
        }
        if (start > maxOffset)
        {
            start = maxOffset;
        }
        // Moves LAST_POINT_SET and the anchor together, both as zero-length spans at the clamped
        // offset.
        setSpan(LAST_POINT_SET, start, start, 0);
        setSpan(SELECTION_ANCHOR, start, start, 3);
    }

    /**
     * Clamps into 0..length() like setSelectionStart, but moves only the SELECTION_END marker.
     */
    public final void setSelectionEnd(int end)
    {
        int maxOffset = length();
        if (end < 0)
        {
            end = 0;
        }
        if (end > maxOffset)
        {
            end = maxOffset;
        }
        setSpan(SELECTION_END, end, end, 3);
        // Any move of the cursor end forces it visible and skips the next blink pulse, so the
        // cursor stays shown for a full period before it can blink off.
        mCursorBlinkState = 1;
        mDropNextCursorPulse = true;
    }

    /**
     * The snapping direction follows the direction of travel. With an atomic span over 5..8 and
     * the cursor at 3, a target of 6 snaps to 8; from a cursor at 10 it snaps to 5. The call then
     * collapses any selection onto that point.
     */
    public void setInsertionPoint(int i)
    {
        if (i > getInsertionPoint())
        {
            i = seekAfterAtomic(i);
        }
        else
        {
            i = seekBeforeAtomic(i);
        }
        setSelection(i, i);
    }

    public final void resetSelection()
    {
        resetSelection(CURSOR_LEFT);
    }

    /**
     * True whenever the two ends differ, in either order.
     */
    boolean inSelection()
    {
        return selectionEnd() != selectionStart();
    }

    /**
     * Collapses a selection onto its lower end (CURSOR_LEFT) or its upper end (CURSOR_RIGHT); the
     * local names are swapped but only their min and max are used. Without a selection it does
     * nothing.
     */
    private final void resetSelection(int which)
    {
        if (!inSelection())
        {
            return;
        }
        int end = selectionStart();
        int start = selectionEnd();
        if (CURSOR_LEFT == which)
        {
            setInsertionPoint(Math.min(end, start));
        }
        else if (CURSOR_RIGHT == which)
        {
            setInsertionPoint(Math.max(end, start));
        }
    }

    /**
     * Moves both ends of the selection to the given offset without
     * updating the selection span.
     */
    void setInsertionPointQuietly(int point)
    {
        setSpan(SELECTION_ANCHOR, point, point, 3);
        setSpan(SELECTION_END, point, point, 3);
    }

    /**
     * Returns the nearest valid cursor offset at or after the given one,
     * skipping atomic spans, trailing surrogates, non-spacing marks and
     * lines of zero height.
     */
    protected final int seekAfterAtomic(int offset)
    {
        // Holds the contents lock so the length, spans and line layout read in the loop all
        // describe the same text.
        synchronized (getContents())
        {
            int maxOffset = length();

            // Out-of-range offsets are clamped and returned at once, without the atomic, surrogate
            // or zero-height-line checks.
            if (offset < 0)
            {
                return 0;
            }
            else if (offset > maxOffset)
            {
                return maxOffset;
            }

            // Each rule below that moves the offset restarts the loop, so the result is only
            // returned once no rule wants to move it.
            while (true)
            {
                // When several atomic spans overlap the point, the offset jumps to the farthest
                // end among them. At 6 with spans 4..7 and 6..10 it goes to 10, and the loop then
                // checks 10 again.
                Object[] atomicSpans = getSpansOverlapping(offset, offset, AtomicSpan.class);

                if (atomicSpans != null)
                {
                    int before = offset;
                    for (int i = 0; i < atomicSpans.length; i++)
                    {
                        int goto_point = getSpanEnd(atomicSpans[i]);
                        if (goto_point > offset)
                        {
                            offset = goto_point;
                        }
                    }
                    // The surrogate and mark checks run only once no atomic span moves the
                    // offset.
                    if (offset != before)
                    {
                        continue;
                    }
                }

                // The character checks need a character after the offset, so they are skipped at
                // the end of the text.
                if (offset < maxOffset)
                {
                    char nextchar = charAt(offset);
                    // The cursor can't sit between the halves of a surrogate pair.
                    if ((nextchar >= TRAILING_SURROGATE_START) &&
                            (nextchar <= TRAILING_SURROGATE_END))
                    {
                        offset++;
                        continue;
                    }
                    // A non-spacing mark belongs to the character before it, so the cursor steps
                    // over it instead of splitting the two.
                    if (Character.getType(nextchar) == Character.NON_SPACING_MARK)
                    {
                        offset++;
                        continue;
                    }
                }

                // Skip over lines that have no height.
                int ln = getLineForOffset(offset);
                // A line whose top equals its bottom has no height, so the cursor can't be seen
                // there and moves on. The last line is always accepted, which ends the loop even
                // when it has no height.
                if ((getLineTop(ln) != getLineBottom(ln)) || (ln + 1) >= getLineCount())
                {
                    return offset;
                }
                // Continues from the first offset of the next line, where all the checks run
                // again.
                offset = getLineStart(ln + 1);
            }
        }
    }

    /**
     * Returns the nearest valid cursor offset at or before the given one,
     * skipping atomic spans, trailing surrogates, non-spacing marks and
     * lines of zero height.
     */
    protected final int seekBeforeAtomic(int offset)
    {
        // Mirror of seekAfterAtomic that moves toward the start of the text; it holds the same
        // lock for the same reason.
        synchronized (getContents())
        {
            int maxOffset = length();

            // As in seekAfterAtomic, out-of-range offsets are clamped and returned with no further
            // checks.
            if (offset < 0)
            {
                return 0;
            }
            else if (offset > maxOffset)
            {
                return maxOffset;
            }

            while (true)
            {
                // When the point is inside atomic spans, it moves to the smallest start among
                // them, then the loop checks that new offset.
                Object[] atomicSpans = getSpansOverlapping(offset, offset, AtomicSpan.class);

                if (atomicSpans != null)
                {
                    int before = offset;
                    for (int i = 0; i < atomicSpans.length; i++)
                    {
                        int goto_point = getSpanStart(atomicSpans[i]);
                        if (goto_point < offset)
                        {
                            offset = goto_point;
                        }
                    }
                    if (offset != before)
                    {
                        continue;
                    }
                }

                // The offset > 0 guard means offset 0 is never stepped back, and offset ==
                // length() is skipped because there is no character there.
                if (offset < maxOffset && offset > 0)
                {
                    // Looks at the character just after the offset; a low surrogate there means
                    // the offset is between the two halves of a pair, so it steps back onto the
                    // high surrogate.
                    char nextchar = charAt(offset);
                    if ((nextchar >= TRAILING_SURROGATE_START) &&
                            (nextchar <= TRAILING_SURROGATE_END))
                    {
                        offset--;
                        continue;
                    }
                    if (Character.getType(nextchar) == Character.NON_SPACING_MARK)
                    {
                        offset--;
                        continue;
                    }
                }

                // Skip back over lines that have no height.
                int ln = getLineForOffset(offset);
                if ((getLineTop(ln) != getLineBottom(ln)) || (ln - 1) < 0)
                {
                    return offset;
                }
                // Goes to one before the start of the zero-height line, which is the last offset
                // of the line above.
                offset = getLineStart(ln) - 1;
            }
        }
    }

    /**
     * Returns this widget's bounds converted to global coordinates in the caller's Rect.
     */
    void getFocusRect(Rect out)
    {
        this.getBounds(out);
        localToGlobal(out);
    }

    /**
     * Returns the rectangle of the text-entry cursor, one pixel to the left.
     */
    public Rect getInterestingRect(Rect rect)
    {
        // A negative insertion point falls back to the superclass rectangle; otherwise it is the
        // insertion point's rectangle, widened one pixel to the left to match the drawn cursor.
        int cursor_point = getInsertionPoint();
        if (cursor_point < 0)
        {
            return super.getInterestingRect(rect);
        }
        getPointRect(rect, cursor_point);
        rect.left--;
        return rect;
    }

    /**
     * Scrolls as needed so the insertion point's position is visible.
     */
    public void bringCursorIntoView()
    {
        bringPointIntoView(getInsertionPoint());
    }

    /**
     * Repaints only the cursor's area, reusing mCursorRect as scratch space instead of allocating
     * a new Rect.
     */
    protected void invalidateCursor()
    {
        Rect r = mCursorRect;
        if (r == null)
            r = new Rect();

        try
        {
            // False means the widget is disabled or has no cursor, so there is nothing to repaint.
            if (!loadCursorRect(r))
            {
                return;
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            // Layout lookups can throw when the offset and the line layout are out of step; the
            // whole widget is repainted instead of a wrong rectangle.
            invalidate();
            return;
        }

        /*
         * Expand the rectangle to include the extra marks that
         * we are drawing around the cursor when the user is holding
         * down a modifier key.
         */
        if (EditText.getActiveMetaKey() != -1 || mLastDrawnMetaIndicator != -1)
        {
            r.top--;
            r.bottom++;
            /*
             * The marks extend 2 pixels on either side, but are
             * limited to the text area.
             */
            r.left = Math.max(r.left - 2, super.getLeftBorder());
            // Keeps the widened rectangle inside the text area on the right, as the line above
            // does on the left.
            r.right = Math.min(r.right + 2, getWidth() - getRightBorder());
        }
        invalidate(r);
    }

    /**
     * Draws the cursor bar and its modifier marks. Unfocused painting uses the background color,
     * which erases the cursor. When the box can be super-focused but isn't, the method returns
     * after setting the color, so no cursor is drawn.
     */
    private void drawCursor(Pen pen, Rect where, boolean focused)
    {
        int tint;
        if (focused)
            tint = getCursorColor();
        else
            tint = getBackgroundColor();
        pen.setColor(tint);
        // The mark clip edges use the inherited left border, without this class's extra 1 or 4
        // pixels.
        int leftClip = super.getLeftBorder();
        int rightClip = getWidth() - getRightBorder();
        if (canSuperFocus() && !isSuperFocused())
        {
            return;
        }
        // The bar leaves one pixel free at the top and bottom; the switches below fill those ends
        // or draw marks there.
        pen.fillRect(where.left, where.top + 1, where.right, where.bottom - 1);
        // -1 means no modifier is active; any other value picks the marks drawn below.
        int metaKey = EditText.getActiveMetaKey();
        if (metaKey == -1)
        {
            // With no modifier and the cursor blinked off, marks drawn last time may still be on
            // screen outside the cursor area, so the whole widget is repainted to clear them.
            if (mCursorBlinkState == 0 && mLastDrawnMetaIndicator != -1)
            {
                // Erase the previously drawn modifier marks.
                invalidate();
            }
            mLastDrawnMetaIndicator = metaKey;
        }
        // Bottom end of the cursor, with modifier marks.
        switch (metaKey)
        {
            // Values -6, -4 and -2 get marks at the bottom end. -4 gets only the two diagonal
            // strokes; -6 and -2 also get a thicker bar end and corner points. Each side mark is
            // drawn only if it fits 2 pixels inside the text area.
            case -6:
            case -4:
            case -2:
            {
                if (where.left - 2 >= leftClip)
                {
                    pen.drawLine(where.left - 1, where.bottom - 1,
                                 where.left - 2, where.bottom);
                }
                if (where.right + 2 <= rightClip)
                {
                    pen.drawLine(where.right, where.bottom - 1,
                                 where.right + 1, where.bottom);
                }
                if (metaKey != -4)
                {
                    pen.fillRect(where.left, where.bottom - 1,
                                 where.right, where.bottom + 1);
                    if (where.left - 2 >= leftClip)
                    {
                        pen.drawPoint(where.left - 1, where.bottom);
                    }
                    if (where.right + 2 <= rightClip)
                    {
                        pen.drawPoint(where.right, where.bottom);
                    }
                }
                break;
            }
            default:
            {
                // Without a bottom mark, a single pixel row closes the bar's bottom end.
                pen.fillRect(where.left, where.bottom - 1, where.right, where.bottom);
                break;
            }
        }
        // Top end of the cursor, with modifier marks.
        switch (metaKey)
        {
            // Values -6, -5 and -3 get marks at the top end; -5 gets only the diagonals. So -6 is
            // the only value that is marked at both ends.
            case -6:
            case -5:
            case -3:
            {
                if (where.left - 2 >= leftClip)
                {
                    pen.drawLine(where.left - 1, where.top,
                                 where.left - 2, where.top - 1);
                }
                if (where.right + 2 <= rightClip)
                {
                    pen.drawLine(where.right, where.top,
                                 where.right + 1, where.top - 1);
                }
                if (metaKey != -5)
                {
                    pen.fillRect(where.left, where.top - 1,
                                 where.right, where.top + 1);
                    if (where.left - 2 >= leftClip)
                    {
                        pen.drawPoint(where.left - 1, where.top - 1);
                    }
                    if (where.right + 2 <= rightClip)
                    {
                        pen.drawPoint(where.right, where.top - 1);
                    }
                }
                break;
            }
            default:
            {
                // Without a top mark, a single pixel row closes the bar's top end.
                pen.fillRect(where.left, where.top,
                             where.right, where.top + 1);
                break;
            }
        }
        // Remembered so that invalidateCursor can widen its dirty area while marks may still be on
        // screen.
        mLastDrawnMetaIndicator = metaKey;
    }

    /**
     * Fills r with the cursor's rectangle and returns true, or returns false when disabled or the
     * policy is CURSOR_NONE. The rectangle comes from the point rect of the (possibly cheated)
     * insertion point, moved one pixel left.
     */
    private boolean loadCursorRect(Rect r)
    {
        if (false == isEnabled())
            return false;

        if (CURSOR_NONE == mCursorPolicy)
        {
            return false;
        }

        int cursor_point = getCheatingInsertionPoint();
        getPointRect(r, cursor_point);
        r.left--;

        // A cursor past the text area's right edge is pinned as a 1-pixel column at the last one.
        // With a left border of 4 and a text width of 100, a left of 105 becomes 103, with a right
        // of 104.
        if (r.left >= getLeftBorder() + getTextAreaWidth())
        {
            r.left = getLeftBorder() + getTextAreaWidth() - 1;
            r.right = r.left + 1;
        }

        synchronized (getContents())
        {
            // The bottom is trimmed by the line spacing, or by the final line spacing on the last
            // line, so the bar covers the glyphs and not the gap below them.
            if (cursor_point >= getLineStart(getLineCount() - 1))
            {
                r.bottom -= getFinalLineSpacing();
            }
            else
            {
                r.bottom -= getLineSpacing();
            }
        }

        return true;
    }

    /**
     * Always returns true. It only toggles the blink state when focused with a visible cursor, and
     * it skips one pulse after each cursor move so a moved cursor is not hidden at once.
     */
    public boolean eventPeriodicPulse(int fromWidget)
    {
        if (false == isFocused())
        {
            return true;
        }

        if (CURSOR_NONE == mCursorPolicy)
        {
            return true;
        }

        if (mDropNextCursorPulse)
        {
            mDropNextCursorPulse = false;
            return true;
        }

        // Toggles between 1 (shown) and 0 (hidden); paint() and drawCursor read this value.
        mCursorBlinkState ^= 1;

        invalidateCursor();
        return true;
    }

    /**
     * Forces the cursor visible, postpones the next blink and repaints the cursor area.
     */
    protected void setAllowCursorBlink(boolean choice)
    {
        mCursorBlinkState = 1;
        mDropNextCursorPulse = true;
        invalidateCursor();
    }

    /**
     * The policy is CURSOR_NONE (0), CURSOR_MOBILE (1) or CURSOR_FIXED (2); most movement and
     * selection methods act only under CURSOR_MOBILE.
     */
    public void setCursorPolicy(int policy)
    {
        mCursorPolicy = policy;
    }

    public int getCursorPolicy()
    {
        return mCursorPolicy;
    }

    /**
     * Moves the cursor distance lines, negative meaning up. It first collapses any selection
     * toward the direction of travel. With focusable links, each step is spent moving between
     * links on the current line while there are any, and only the remaining steps move between
     * lines. It returns false when unfocused, for 0, or when already on the first or last line in
     * that direction.
     */
    public boolean moveCursorByLines(int distance)
    {
        // mClickSpan is only removed when a selection is collapsed; a plain cursor keeps it.
        if (inSelection())
        {
            removeSpan(mClickSpan);
        }

        // The collapse happens even when the method returns false just below because the box isn't
        // focused.
        resetSelection((distance > 0) ? CURSOR_RIGHT : CURSOR_LEFT);

        if (false == isFocused())
        {
            return false;
        }

        if (0 == distance)
        {
            return false;
        }

        if (getLinksFocusable())
        {
            if (distance < 0)
            {
                // Each step takes the previous link on the cursor's line; the first failure stops
                // the loop with the unused steps left in distance.
                for (; distance < 0; ++distance)
                {
                    if (!selectPreviousLinkOn(getLineForOffset(getInsertionPoint())))
                    {
                        break;
                    }
                }
                // Every step went to a link, so the cursor isn't moved between lines.
                if (0 == distance)
                {
                    return true;
                }
            }

            if (distance > 0)
            {
                for (; distance > 0; --distance)
                {
                    if (!selectNextLinkOn(getLineForOffset(getInsertionPoint())))
                    {
                        break;
                    }
                }
                if (0 == distance)
                {
                    return true;
                }
            }
        }

        int line = getLineForOffset(getInsertionPoint());
        if (distance < 0)
        {
            // Already on the first line while moving up, so nothing moves and false is returned.
            if (line == 0)
            {
                return false;
            }
        }
        else
        {
            if (line == getLineCount() - 1)
            {
                return false;
            }
        }

        if (line == 0 && distance < 0)
        {
            return true;
        }
        if (line == getLineCount() - 1 && distance > 0)
        {
            return true;
        }

        int where = line + distance;
        if (where < 0)
            where = 0;
        else if (where > getLineCount() - 1)
            where = getLineCount() - 1;

        // Keep the remembered horizontal position, or measure the current one.
        int horizontal;
        // A remembered horizontal position (0 or more) is reused; otherwise the current pixel
        // position is measured from the cursor's line.
        if (mCursorHorizontal >= 0)
        {
            horizontal = mCursorHorizontal;
        }
        else
        {
            CharSequence contents = getDisplayText();
            int start = getLineStart(line);
            int visibleLength = getLineVisibleLength(line);
            int textLength = getLineEnd(line);
            int paraStart;

            // paraStart is the offset just past the visible part of the line above, or 0 on the
            // first line; it is passed to getAdvance as the paragraph offset.
            if (line != 0)
            {
                int lastLine = line - 1;
                int lastStart = getLineStart(lastLine);
                int lastLength = getLineVisibleLength(lastLine);
                paraStart = lastStart + lastLength;
            }
            else
            {
                paraStart = 0;
            }

            // The paragraph spans are sorted with SpanUtils.sortRulers before the advance is
            // measured.
            Object[] paragraphSpans = null;
            if (contents instanceof Spanned)
            {
                paragraphSpans = ((Spanned) contents).getSpansOverlapping(start, textLength,
                                 ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                SpanUtils.sortRulers((Spanned) contents, paragraphSpans);
            }
            // horizontal is the pixel advance from the start of the line to the insertion point,
            // measured with the same font, wrap width, alignment and tab settings used for layout.
            horizontal = getAdvance(getFont(),  getWrapWidth(), contents, getLineParagraphStart(line),
                                    paraStart, start, getInsertionPoint(),
                                    start + visibleLength, textLength,
                                    paragraphSpans, getAlignment(), getTabIncrement(), getLineFlags(line),
                                    getLineTop(line) - getLineTop(getLineForOffset(getLineParagraphStart(line))));
        }

        int start = getLineStart(where);

        CharSequence contents = getDisplayText();
        int visibleLength = getLineVisibleLength(where);
        int textLength = getLineEnd(where);
        int paraStart;

        int lastLine = where == 0 ? 0 : (where - 1);
        int lastStart = getLineStart(lastLine);
        int lastLength = getLineVisibleLength(lastLine);
        paraStart = where == 0 ? 0 : lastStart + lastLength;

        Object[] paragraphSpans = null;
        if (contents instanceof Spanned)
        {
            paragraphSpans = ((Spanned) contents).getSpansOverlapping(start, textLength,
                             ParagraphSpan.PARAGRAPH_SPAN_TYPE);
            SpanUtils.sortRulers((Spanned) contents, paragraphSpans);
        }
        // Finds the offset on the target line whose advance is the largest not past horizontal,
        // relative to the line start. The last-line flag lets the search reach the line's end
        // offset itself.
        int fitOffset = getFitLtoR(getFont(), getWrapWidth(), contents, getLineParagraphStart(where),
                                    paraStart, start,
                                    start + visibleLength, textLength, paragraphSpans,
                                    getAlignment(), getTabIncrement(), getLineFlags(where),
                                    getLineTop(where) - getLineTop(getLineForOffset(getLineParagraphStart(where))),
                                    horizontal, where == getLineCount() - 1);
        // Snaps in the direction of travel, so an atomic span at the landing spot is passed over
        // rather than jumped back across.
        if (distance > 0)
        {
            setInsertionPoint(seekAfterAtomic(start + fitOffset));
        }
        else
        {
            setInsertionPoint(seekBeforeAtomic(start + fitOffset));
        }
        // Storing the column keeps vertical moves on track across short lines. A cursor at 120
        // pixels that lands at 40 on a short line goes back near 120 on the next long line.
        mCursorHorizontal = horizontal;
        // After the move, the nearest link in the direction of travel is selected, so link focus
        // follows the cursor.
        if (getLinksFocusable())
        {
            int cursorLine = getLineForOffset(getInsertionPoint());
            if (distance < 0)
            {
                selectPreviousLinkAbove(cursorLine);
            }
            else
            {
                selectNextLinkBelow(cursorLine);
            }
        }
        return true;
    }

    /**
     * Moves from the selection's edge in the direction of travel and collapses the selection
     * there. With a selection of 3..7, +1 goes to seekAfterAtomic(8) and -1 to
     * seekBeforeAtomic(2). It returns false at the matching end of the text when nothing is
     * selected.
     */
    public boolean moveCursorByCharacters(int distance)
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        if (0 == distance)
        {
            return false;
        }
        if (distance > 0)
        {
            // At the end of the text with no selection there is nowhere to go; with a selection
            // the move still collapses it.
            if (!inSelection() && getInsertionPoint() == length())
            {
                return false;
            }
            int selectionEdge = Math.max(selectionStart(), selectionEnd());

            setInsertionPoint(seekAfterAtomic(selectionEdge + distance));
        }
        else
        {
            if (!inSelection() && 0 == getInsertionPoint())
            {
                return false;
            }
            int selectionEdge = Math.min(selectionStart(), selectionEnd());
            setInsertionPoint(seekBeforeAtomic(selectionEdge + distance));
        }

        return true;
    }

    /**
     * Uses the line holding the lower edge of the selection and puts the cursor at that line's
     * first offset.
     */
    public boolean moveCursorToStartOfLine()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        setInsertionPoint(getLineStart(getLineForOffset(Math.min(selectionStart(), selectionEnd()))));

        return true;
    }

    public boolean moveCursorToEndOfLine()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        // Uses the line of the upper selection edge, so a selection collapses toward its end.
        int dirtyLine = getLineForOffset(Math.max(selectionStart(), selectionEnd()));

        // The last line ends at the end of the text; others end before the next line's start.
        int lineEnd = 0;
        // For example, if this line starts at 20 and the next at 35, the cursor goes to 34; on the
        // last line it goes to length().
        if (dirtyLine == getLineCount() - 1)
        {
            lineEnd = length();
        }
        else
        {
            lineEnd = getLineStart(dirtyLine + 1) - 1;
        }

        setInsertionPoint(lineEnd);
        return true;
    }

    /**
     * Outside CURSOR_MOBILE the superclass handles it. It returns false when already at 0 with
     * nothing selected; otherwise the cursor goes to 0 and, with focusable links, the next link is
     * selected.
     */
    public boolean pageToHome()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return super.pageToHome();
        }

        if (!inSelection() && 0 == getInsertionPoint())
        {
            return false;
        }

        setInsertionPoint(0);
        if (getLinksFocusable())
        {
            selectNextLink();
        }

        return true;
    }

    /**
     * Mirror of pageToHome: the cursor goes to length(), and with focusable links the previous
     * link is selected.
     */
    public boolean pageToEnd()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return super.pageToEnd();
        }

        if (!inSelection() && getInsertionPoint() == length())
        {
            return false;
        }

        setInsertionPoint(length());
        if (getLinksFocusable())
        {
            selectPreviousLink();
        }

        return true;
    }

    /**
     * Starts from the lower selection edge, takes StringUtils.startOfWord there, then snaps
     * backward past atomic spans.
     */
    public boolean moveCursorToStartOfWord()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        int selectionEdge = Math.min(selectionStart(), selectionEnd());
        setInsertionPoint(seekBeforeAtomic(StringUtils.startOfWord(getContents(), selectionEdge)));

        return true;
    }

    /**
     * Starts from the upper selection edge, takes StringUtils.endOfWord there, then snaps forward.
     */
    public boolean moveCursorToEndOfWord()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        int selectionEdge = Math.max(selectionStart(), selectionEnd());
        setInsertionPoint(seekAfterAtomic(StringUtils.endOfWord(getContents(), selectionEdge)));

        return true;
    }

    /**
     * Outside CURSOR_MOBILE the superclass pages. In auto-resize mode, it records the box's window
     * position and returns false; paint() later moves the cursor if that position has changed.
     * Otherwise it converts the page height into a line count and moves by that many lines.
     */
    public boolean pageUp()
    {
        if (CURSOR_MOBILE != mCursorPolicy)
            return super.pageUp();

        if (getAutoResize())
        {
            // Remember where we are; paint() moves the cursor once the view has scrolled.
            mNeedWarpCursor = RectCache.zeroed();
            localToWindow(mNeedWarpCursor);

            removeSpan(mClickSpan);

            return false;
        }
        else
        {
            int cursorLine = getLineForOffset(getInsertionPoint());
            int ref = getLineTop(cursorLine);
            int hit = ref - getPageDistance();
            int target = getLineForVertical(hit);
            int dir = target - getLineForVertical(ref);
            return moveCursorByLines(dir);
        }
    }

    /**
     * Mirror of pageUp, with the hit point one page distance below the cursor line's top.
     */
    public boolean pageDown()
    {
        if (CURSOR_MOBILE != mCursorPolicy)
            return super.pageDown();

        if (getAutoResize())
        {
            // Remember where we are; paint() moves the cursor once the view has scrolled.
            mNeedWarpCursor = RectCache.zeroed();
            localToWindow(mNeedWarpCursor);

            removeSpan(mClickSpan);

            return false;
        }
        else
        {
            int cursorLine = getLineForOffset(getInsertionPoint());
            int ref = getLineTop(cursorLine);
            int hit = ref + getPageDistance();
            int target = getLineForVertical(hit);
            int dir = target - getLineForVertical(ref);
            return moveCursorByLines(dir);
        }
    }

    /**
     * Requires focus, CURSOR_MOBILE and non-empty text. It becomes super-focused if it could be,
     * then anchors at 0 and puts the cursor at the end of the text.
     */
    public final boolean selectAll()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        if (0 == length())
        {
            return false;
        }

        if (canSuperFocus() && !isSuperFocused())
        {
            setSuperFocused(true);
        }

        setSelectionStart(0);
        setSelectionEnd(length());

        return true;
    }

    /**
     * Like moveCursorByLines but moves only SELECTION_END, so the anchor stays put. It returns
     * true even when the end is already at the edge. On the first or last line, moving outward
     * snaps the end to 0 or length().
     */
    public boolean extendSelectionByLines(int numLines)
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        // getInsertionPoint() reads this same end, so the column measurement below starts from it.
        int end = selectionEnd();

        if (numLines < 0 && 0 == end)
        {
            return true;
        }
        if (numLines > 0 && end == length())
        {
            return true;
        }

        // On the first line moving up, the end goes to offset 0 instead of staying in its column.
        int line = getLineForOffset(end);
        if (line == 0 && numLines < 0)
        {
            setSelectionEnd(0);
            return true;
        }
        else if (line == getLineCount() - 1 && numLines > 0)
        {
            setSelectionEnd(length());
            return true;
        }

        if (line == 0 && numLines < 0)
        {
            return true;
        }
        if (line == getLineCount() - 1 && numLines > 0)
        {
            return true;
        }

        // Clamps the target line the same way as moveCursorByLines.
        int where = line + numLines;
        if (where < 0)
            where = 0;
        else if (where > getLineCount() - 1)
            where = getLineCount() - 1;

        // Keep the remembered horizontal position, or measure the current one.
        int horizontal;
        // Shares the remembered column mCursorHorizontal with moveCursorByLines, so moving and
        // extending keep the same column.
        if (mCursorHorizontal >= 0)
        {
            horizontal = mCursorHorizontal;
        }
        else
        {
            CharSequence contents = getDisplayText();
            int start = getLineStart(line);
            int visibleLength = getLineVisibleLength(line);
            int textLength = getLineEnd(line);
            int paraStart;

            if (line != 0)
            {
                int lastLine = line - 1;
                int lastStart = getLineStart(lastLine);
                int lastLength = getLineVisibleLength(lastLine);
                paraStart = lastStart + lastLength;
            }
            else
            {
                paraStart = 0;
            }

            Object[] paragraphSpans = null;
            if (contents instanceof Spanned)
            {
                paragraphSpans = ((Spanned) contents).getSpansOverlapping(start, textLength,
                                 ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                SpanUtils.sortRulers((Spanned) contents, paragraphSpans);
            }
            horizontal = getAdvance(getFont(),  getWrapWidth(), contents, getLineParagraphStart(line),
                                    paraStart, start, getInsertionPoint(),
                                    start + visibleLength, textLength,
                                    paragraphSpans, getAlignment(), getTabIncrement(), getLineFlags(line),
                                    getLineTop(line) - getLineTop(getLineForOffset(getLineParagraphStart(line))));
        }

        int start = getLineStart(where);

        CharSequence contents = getDisplayText();
        int visibleLength = getLineVisibleLength(where);
        int textLength = getLineEnd(where);
        int paraStart;

        int lastLine = where == 0 ? 0 : (where - 1);
        int lastStart = getLineStart(lastLine);
        int lastLength = getLineVisibleLength(lastLine);
        paraStart = where == 0 ? 0 : lastStart + lastLength;

        Object[] paragraphSpans = null;
        if (contents instanceof Spanned)
        {
            paragraphSpans = ((Spanned) contents).getSpansOverlapping(start, textLength,
                             ParagraphSpan.PARAGRAPH_SPAN_TYPE);
            SpanUtils.sortRulers((Spanned) contents, paragraphSpans);
        }
        int fitOffset = getFitLtoR(getFont(), getWrapWidth(), contents, getLineParagraphStart(where),
                                    paraStart, start,
                                    start + visibleLength, textLength, paragraphSpans,
                                    getAlignment(), getTabIncrement(), getLineFlags(where),
                                    getLineTop(where) - getLineTop(getLineForOffset(getLineParagraphStart(where))),
                                    horizontal, where == getLineCount() - 1);
        // Snaps the new end in the direction of travel, as moveCursorByLines does.
        if (numLines > 0)
        {
            setSelectionEnd(seekAfterAtomic(start + fitOffset));
        }
        else
        {
            setSelectionEnd(seekBeforeAtomic(start + fitOffset));
        }
        mCursorHorizontal = horizontal;
        return true;
    }

    /**
     * Moves only the end, with snapping. For example, an end of 5 and amount -2 gives
     * seekBeforeAtomic(3). The amount is not clamped beforehand because the seek methods clamp.
     */
    public boolean extendSelectionByCharacters(int amount)
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        if (amount > 0)
        {
            setSelectionEnd(seekAfterAtomic(selectionEnd() + amount));
        }
        else
        {
            setSelectionEnd(seekBeforeAtomic(selectionEnd() + amount));
        }

        return true;
    }

    public boolean extendSelectionToStartOfLine()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        // Sets the end to the first offset of its current line; no atomic snapping is done.
        setSelectionEnd(getLineStart(getLineForOffset(selectionEnd())));

        return true;
    }

    public boolean extendSelectionToEndOfLine()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        // Same line-end rule as moveCursorToEndOfLine, applied to the selection end only.
        int dirtyLine = getLineForOffset(selectionEnd());
        // The last line ends at the end of the text; others end before the next line's start.
        int lineEnd = 0;
        if (dirtyLine == getLineCount() - 1)
        {
            lineEnd = length();
        }
        else
        {
            lineEnd = getLineStart(dirtyLine + 1) - 1;
        }
        setSelectionEnd(lineEnd);
        return true;
    }

    public boolean extendSelectionToHome()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        // The anchor is kept, so everything from the start of the text to the anchor becomes
        // selected.
        setSelectionEnd(0);
        return true;
    }

    public boolean extendSelectionToEnd()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        // The anchor is kept, so everything from the anchor to the end of the text becomes
        // selected.
        setSelectionEnd(length());
        return true;
    }

    public boolean extendSelectionToStartOfWord()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        // Word start from the current end, then snapped backward past atomic spans.
        setSelectionEnd(seekBeforeAtomic(StringUtils.startOfWord(getContents(), selectionEnd())));
        return true;
    }

    public boolean extendSelectionToEndOfWord()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }
        // Word end from the current end, then snapped forward past atomic spans.
        setSelectionEnd(seekAfterAtomic(StringUtils.endOfWord(getContents(), selectionEnd())));
        return true;
    }

    /**
     * Height of one page: the smaller of the window height and the text area height.
     */
    private int getPageDistance()
    {
        // Without a window, Integer.MAX_VALUE makes the text area height win. A window 160 pixels
        // tall over a 500-pixel text area gives 160.
        int windowHeight = Integer.MAX_VALUE;
        if (null != mWindow)
        {
            windowHeight = mWindow.getHeight();
        }
        return Math.min(windowHeight, getTextAreaHeight());
    }

    public boolean eventShortcut(char keypadKey, Event event)
    {
        if (!isEnabled())
        {
            return false;
        }

        if ('\u0013' == keypadKey && CURSOR_MOBILE == mCursorPolicy)
        {
            // Extending makes the box super-focused first, when it could be, so the selection is
            // shown.
            if (event.modifierIsActive(1))
            {
                if (canSuperFocus() && !isSuperFocused())
                {
                    setSuperFocused(true);
                }

                return extendSelectionToHome();
            }
            else
            {
                pageToHome();
                return true;
            }
        }

        if ('\u0014' == keypadKey && CURSOR_MOBILE == mCursorPolicy)
        {
            if (event.modifierIsActive(1))
            {
                if (canSuperFocus() && !isSuperFocused())
                {
                    setSuperFocused(true);
                }

                return extendSelectionToEnd();
            }
            else
            {
                pageToEnd();
                return true;
            }
        }

        // Look up the copy and select-all shortcuts from the edit menu once.
        if ('\0' == sCopyShortcut)
        {
            // sCopyShortcut is an instance field that stays '\0' until this lookup, so each box
            // reads items 2 and 5 of the edit menu once. These are the same IDs
            // enableTextEditMenuItems ties to canCopy and canSelectAll.
            Menu edit = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_TEXT_EDIT_MENU);
            sCopyShortcut = Character.toLowerCase(edit.getItemWithID(2).getShortcut());
            sSelectAllShortcut = Character.toLowerCase(edit.getItemWithID(5).getShortcut());
        }
        char lowerKey = Character.toLowerCase(keypadKey);
        Shortcut.getShortcutModifiersForEvent(event);
        // Both sides are lower-cased, so the shortcut letters match in either case.
        if (lowerKey == sCopyShortcut)
        {
            // When nothing can be copied, the key falls through to the select-all check and then
            // to the superclass.
            if (canCopy() > 0)
            {
                return copySelection();
            }
        }
        if (lowerKey == sSelectAllShortcut)
        {
            if (canSelectAll() > 0)
            {
                return selectAll();
            }
        }
        return super.eventShortcut(keypadKey, event);
    }

    /**
     * When focused with the cursor blinked on, the text is painted first and the cursor is drawn
     * over it in the cursor color. Otherwise the cursor is drawn in the background color, erasing
     * it, and the text is painted afterwards. The cursor is drawn only when nothing is selected.
     */
    public void paint(Pen pen)
    {
        boolean painted = false;
        if (isFocused() && mCursorBlinkState != 0)
        {
            super.paint(pen);
            painted = true;
        }

        if (selectionStart() == selectionEnd())
        {
            // mCursorRect is created in the field initializer, so the null branch is only a
            // fallback.
            Rect cursorSpot = mCursorRect;
            if (cursorSpot == null)
                cursorSpot = new Rect();

            if (loadCursorRect(cursorSpot))
            {
                int l = super.getLeftBorder();
                int t = getTopBorder();
                int b = getBottomBorder();
                int r = getRightBorder();

                pen.push();
                // The clip reaches one pixel above the top border and one below the bottom border,
                // room for the marks drawCursor draws at top - 1 and bottom.
                pen.setClip(l, t - 1, getWidth() - r, getHeight() - b + 1);
                drawCursor(pen, cursorSpot, painted);
                pen.pop();
            }
        }

        if (!painted)
            super.paint(pen);

        // Finishes a page move made in auto-resize mode. If the box's window position differs from
        // the one recorded in pageUp or pageDown, the view has scrolled, and the cursor goes to
        // the start of the line at the vertical middle of the visible area.
        if (mNeedWarpCursor != null)
        {
            Rect nowPos = RectCache.zeroed();
            localToWindow(nowPos);
            // If we have scrolled since paging, put the cursor at the middle of the visible area.
            Window window = getWindow();
            int findPoint = 0;
            if (window == null)
            {
                // Without a window, the middle of the text area is used, for example 200 for a
                // 400-pixel area.
                findPoint = getTextAreaHeight() / 2;
            }
            else
            {
                // The window bounds are converted to local coordinates and shifted by the top
                // border, so the midpoint is a text coordinate that getLineForVertical accepts.
                Rect winRect = window.getBounds();
                windowToLocal(winRect);
                winRect.translate(0, -getTopBorder());
                findPoint = (winRect.top + winRect.bottom) / 2;
                RectCache.release(winRect);
            }
            if (!nowPos.equals(mNeedWarpCursor))
            {
                setInsertionPoint(getLineStart(getLineForVertical(findPoint)));
            }
            // Both cached rectangles go back to RectCache and the field is cleared, so this runs
            // once per page move.
            RectCache.release(mNeedWarpCursor);
            mNeedWarpCursor = null;
            RectCache.release(nowPos);
        }
    }

    /**
     * Updates the selection span in the contents and display text to
     * match the selection anchor and end.
     */
    void fixSelection()
    {
        // Set by setSelection while it writes the two markers one at a time.
        if (mDontFixTheSelection)
        {
            return;
        }
        CharSequence buf = getContents();
        CharSequence dis = getDisplayText();
        // The display text may be a different object from the contents; both get the span, under
        // the contents lock, so the drawn and stored selection agree.
        synchronized (buf)
        {
            int caret = selectionStart();
            int click = selectionEnd();
            fixSelection(caret, click, dis);
            if (buf != dis)
            {
                fixSelection(caret, click, buf);
            }
        }
    }

    /**
     * Puts mSelectionSpan over the ordered range between the two ends, removes it when the range
     * is empty or an end is negative, and sets its colors.
     */
    private void fixSelection(int caret, int click, CharSequence text)
    {
        if (!(text instanceof Spannable))
        {
            return;
        }

        // A negative end means there is no usable selection, so any existing span is taken out and
        // nothing else is done.
        if (caret < 0 || click < 0)
        {
            if (((Spanned) text).getSpanStart(mSelectionSpan) >= 0)
            {
                ((Spannable) text).removeSpan(mSelectionSpan);
            }
            return;
        }

        int t;
        // For example, caret 9 and click 4 become 4 and 9, the order setSpan needs.
        if (caret > click)
        { // Swap ends so that caret <= click
            t = click;
            click = caret;
            caret = t;
        }
        // A non-empty selection removes mClickSpan from the contents.
        if (caret != click)
        {
            removeSpan(mClickSpan);
        }

        int currentCaret = ((Spanned) text).getSpanStart(mSelectionSpan);
        int currentClick = ((Spanned) text).getSpanEnd(mSelectionSpan);
        boolean caretChanged = caret != currentCaret;
        boolean clickChanged = click != currentClick;

        // The span is only rewritten when an end actually changed, which avoids resetting it on
        // every call.
        if (caretChanged || clickChanged)
        {
            if (caret == click)
            {
                // The span is removed only if it currently has a position, so an empty selection
                // that has no span needs no work.
                if (currentCaret >= 0 || currentClick >= 0)
                {
                    ((Spannable) text).removeSpan(mSelectionSpan);
                }
            }
            else
            {
                ((Spannable) text).setSpan(mSelectionSpan, caret, click, 1);
            }
        }

        // Colors are applied only while focused, so an unfocused box keeps the range without
        // showing a highlight.
        if (caret != click && isFocused())
        {
            mSelectionSpan.setHasBackground(true);
            mSelectionSpan.setHasForeground(true);
            mSelectionSpan.setForeground(getSelectionForegroundColor());
            mSelectionSpan.setBackground(getSelectionBackgroundColor());
        }
        else
        {
            mSelectionSpan.setHasBackground(false);
            mSelectionSpan.setHasForeground(false);
        }
    }

    /**
     * The cursor is shown at once, and a pending page warp is dropped so paint() won't move the
     * cursor after focus arrives. After the superclass handles focus, the cursor is placed: at the
     * end of the text if super-focusable, otherwise by the select-all flag or by the visible area.
     */
    public void takeFocus(boolean fromBefore)
    {
        mCursorBlinkState = 1;

        if (mNeedWarpCursor != null)
        {
            RectCache.release(mNeedWarpCursor);
            mNeedWarpCursor = null;
        }

        super.takeFocus(fromBefore);

        if (canSuperFocus())
        {
            setInsertionPoint(length());
        }
        else if (mSelectAllOnFocus)
        {
            if (fromBefore)
            {
                // Selects everything either way, but fromBefore puts the cursor at 0 and otherwise
                // at the end.
                setSelection(length(), 0);
            }
            else
            {
                setSelection(0, length());
            }
        }
        else if (fromBefore)
        {
            moveCursorToTopVisible();
        }
        else
        {
            moveCursorToBottomVisible();
        }
    }

    /**
     * Collapses a selection to its upper edge and hides the cursor before the superclass gives up
     * focus.
     */
    public void loseFocus()
    {
        if (inSelection())
        {
            setInsertionPoint(Math.max(selectionStart(), selectionEnd()));
        }
        mCursorBlinkState = 0;
        super.loseFocus();
    }

    /**
     * Read only in takeFocus, where it makes gaining focus select the whole text.
     */
    public void setSelectAllOnFocus(boolean select)
    {
        mSelectAllOnFocus = select;
    }

    private boolean moveCursorToTopVisible()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        Window w = getWindow();

        if (null == w)
        {
            setInsertionPoint(0);
            return true;
        }

        Rect tbcSpot = RectCache.make(0, 0, getTextAreaWidth(), getTextAreaHeight());
        tbcSpot.translate(getLeftBorder(), getTopBorder());
        localToWindow(tbcSpot);

        int landingLine = 0;
        int destOffset = 0;
        if (tbcSpot.top >= 0)
        {
            landingLine = 0;
            destOffset = 0;
        }
        else
        {
            // First line below the part scrolled off the top of the window.
            landingLine = getLineForVertical(-tbcSpot.top) + 1;

            if (landingLine >= getLineCount())
                landingLine = getLineCount() - 1;

            if (landingLine < 0)
                landingLine = 0;

            destOffset = getLineStart(landingLine);
        }

        int ip = getInsertionPoint();

        if (getLineForOffset(ip) == landingLine)
        {
            destOffset = ip;
        }

        setInsertionPoint(destOffset);

        RectCache.release(tbcSpot);
        return true;
    }

    /**
     * Mirror of moveCursorToTopVisible for the bottom edge; without a window it goes to the end of
     * the text.
     */
    private boolean moveCursorToBottomVisible()
    {
        if (!isFocused())
        {
            return false;
        }
        if (CURSOR_MOBILE != mCursorPolicy)
        {
            return false;
        }

        Window w = getWindow();
        if (null == w)
        {
            setInsertionPoint(length());
            return true;
        }

        Rect tbcSpot = RectCache.make(0, 0, getTextAreaWidth(), getTextAreaHeight());
        tbcSpot.translate(getLeftBorder(), getTopBorder());
        localToWindow(tbcSpot);

        int windowBottom = w.getHeight();

        int destOffset = 0;
        int landingLine = 0;
        if (tbcSpot.bottom <= windowBottom)
        {
            destOffset = length();
            landingLine = getLineCount() - 1;
        }
        else
        {
            // Last line above the part extending below the window.
            landingLine = getLineForVertical(getTextHeight() - (tbcSpot.bottom - windowBottom));

            landingLine--;

            if (landingLine >= getLineCount())
                landingLine = getLineCount() - 1;

            if (landingLine < 0)
                landingLine = 0;

            destOffset = getLineStart(landingLine);
        }

        int ip = getInsertionPoint();

        if (getLineForOffset(ip) == landingLine)
        {
            destOffset = ip;
        }

        setInsertionPoint(destOffset);

        RectCache.release(tbcSpot);
        return true;
    }

    /**
     * Loads a fresh edit menu from the system resources each call, then removes or disables the
     * items this box can't perform.
     */
    public final Menu getTextEditMenu()
    {
        Menu menu = ResourceDatabase.getSystemResources().getMenu(ResourceIDs.ID_TEXT_EDIT_MENU, this);
        enableTextEditMenuItems(menu);
        return menu;
    }

    /**
     * Replaces the menu's items with the edit menu's and returns the count of enabled items from
     * enableTextEditMenuItems.
     */
    public final int addTextEditMenuItems(Menu menu)
    {
        menu.removeAllItems();
        menu.addFromResource(ResourceDatabase.getSystemResources(), ResourceIDs.ID_TEXT_EDIT_MENU, this);
        return enableTextEditMenuItems(menu);
    }

    /**
     * The can* methods are tri-state for enableTextEditMenuItems: above 0 enabled, 0 disabled,
     * below 0 removed. This box can't undo, redo, cut, paste or insert special, so all of these
     * return -1 here.
     */
    public int canUndo()
    {
        return -1;
    }

    public int canRedo()
    {
        return -1;
    }

    public int canCut()
    {
        return -1;
    }

    public int canPaste()
    {
        return -1;
    }

    public int canInsertSpecial()
    {
        return -1;
    }

    /**
     * Copy is never removed, only disabled when canGrabSelection() finds nothing to copy.
     */
    public int canCopy()
    {
        return canGrabSelection() ? 1 : 0;
    }

    /**
     * Select All is possible only with non-empty text and a cursor policy other than CURSOR_NONE.
     */
    public int canSelectAll()
    {
        return ((length() != 0) && (getCursorPolicy() != CURSOR_NONE)) ? 1 : 0;
    }

    /**
     * Removes or disables edit menu items by what this box can do, picks a
     * preferred item and strips redundant dividers. Returns the number of
     * enabled items counted.
     */
    int enableTextEditMenuItems(Menu menu)
    {
        MenuItem preferred = null;
        int returnValue = 0;

        int state;

        if ((state = canUndo()) > 0)
        {
            ++returnValue;
        }
        else if (state < 0)
        {
            menu.removeItemWithID(7);
        }
        else
        {
            menu.getItemWithID(7).setEnabled(false);
        }

        if ((state = canRedo()) > 0)
        {
            ++returnValue;
        }
        else if (state < 0)
        {
            menu.removeItemWithID(8);
        }
        else
        {
            menu.getItemWithID(8).setEnabled(false);
        }

        if ((state = canCut()) > 0)
        {
            ++returnValue;
        }
        else if (state < 0)
        {
            menu.removeItemWithID(1);
        }
        else
        {
            menu.getItemWithID(1).setEnabled(false);
        }

        int copy = canCopy();
        if (copy > 0)
        {
            ++returnValue;
        }
        else if (copy < 0)
        {
            menu.removeItemWithID(2);
        }
        else
        {
            menu.getItemWithID(2).setEnabled(false);
        }

        if (!Registrar.serviceExists("text:dictionary"))
        {
            menu.removeItemWithID(3);
        }
        else
        {
            ++returnValue;
        }

        int paste = canPaste();
        if (paste > 0)
        {
            ++returnValue;
        }
        else if (paste < 0)
        {
            menu.removeItemWithID(4);
        }
        else
        {
            menu.getItemWithID(4).setEnabled(false);
        }

        int selectAll = canSelectAll();
        if (selectAll > 0)
        {
            ++returnValue;
        }
        else if (selectAll < 0)
        {
            menu.removeItemWithID(5);
        }
        else
        {
            menu.getItemWithID(5).setEnabled(false);
        }

        int insertSpecial = canInsertSpecial();
        if (insertSpecial <= 0)
        {
            if (insertSpecial < 0)
            {
                menu.removeItemWithID(6);
            }
            else
            {
                menu.getItemWithID(6).setEnabled(false);
            }
        }

        // The preferred item becomes the menu's current value: copy if copying is possible and
        // pasting isn't, else paste, else select all, else insert special.
        if (copy > 0 && paste <= 0)
        {
            preferred = menu.getItemWithID(2);
        }
        else if (paste > 0)
        {
            preferred = menu.getItemWithID(4);
        }
        else if (selectAll > 0)
        {
            preferred = menu.getItemWithID(5);
        }
        else if (insertSpecial > 0)
        {
            preferred = menu.getItemWithID(6);
        }

        if (preferred != null)
        {
            menu.setValue(menu.indexOfItem(preferred));
        }

        // Strip out leading, trailing and doubled dividers.
        int itemCount = menu.itemCount();
        // Walking from the end means a removal never shifts an index still to be visited. [D,
        // Copy, D, D, Paste, D] becomes [Copy, D, Paste].
        for (int i = itemCount - 1; i >= 0; i--)
        {
            if (menu.getItem(i).isDivider())
            {
                // itemCount is lowered after each removal, so a divider exposed as the new last
                // item is also removed when the loop reaches it.
                if ((i == 0) || (i == itemCount - 1))
                {
                    menu.removeItem(i);
                    --itemCount;
                }
                else
                {
                    if (menu.getItem(i + 1).isDivider())
                    {
                        menu.removeItem(i);
                        --itemCount;
                    }
                }
            }
        }

        return returnValue;
    }

    /**
     * Always returns true. The menu is created once, titled with sEditTextItem, and refilled with
     * edit and link items on every call. It opens at the top of the cursor's rectangle in global
     * coordinates, centered horizontally.
     */
    public boolean showContextMenu(int flags)
    {
        boolean success = true;

        Menu contextMenu = mContextMenu;

        if (contextMenu == null)
        {
            mContextMenu = new Menu(sEditTextItem, false);

            contextMenu = mContextMenu;

            contextMenu.setWindow(getWindow());
            contextMenu.setDefaultSelectionToFirstMenuItem(false);
            contextMenu.setOpenWindowOffset(0, 0);
            contextMenu.setShowTitle(true);
        }

        addTextEditMenuItems(contextMenu);
        addLinkMenuItems(contextMenu);

        Rect r = getInterestingRect();

        localToGlobal(r);

        contextMenu.setTop(r.top);

        // The rectangle from getInterestingRect() goes back to RectCache once its top has been
        // used.
        RectCache.release(r);

        Layout.centerHorizontal(contextMenu);

        contextMenu.enterMenu(flags);

        return success;
    }

    /**
     * Puts the selected text on the Pasteboard: the CharSequence itself when styled, or its String
     * form otherwise. It returns false when there is nothing to copy.
     */
    public final boolean copySelection()
    {
        CharSequence s;

        if (mStyled)
        {
            s = grabSelectionSequence();
        }
        else
        {
            s = grabSelection();
        }

        if (null == s)
        {
            return false;
        }

        // Copying makes the box super-focused when it could be.
        if (canSuperFocus() && !isSuperFocused())
        {
            setSuperFocused(true);
        }

        Pasteboard.setSequence(s);

        return true;
    }

    public void setStyled(boolean hasStyle)
    {
        mStyled = hasStyle;
    }

    public boolean getStyled()
    {
        return mStyled;
    }

    /**
     * String form of grabSelectionSequence(), or null when that returns null.
     */
    public final String grabSelection()
    {
        CharSequence s = grabSelectionSequence();
        if (s == null)
        {
            return null;
        }
        return s.toString();
    }

    /**
     * Returns the selected text, the whole contents if the box can be
     * super-focused but isn't, or <code>null</code> if nothing is selected.
     */
    public CharSequence grabSelectionSequence()
    {
        int selStart = selectionStart();
        int selEnd = selectionEnd();

        // With no selection, a box that could be super-focused but isn't, and has text to select,
        // returns the contents buffer itself rather than a sub-sequence.
        if (selStart == selEnd)
        {
            if (canSuperFocus() && !isSuperFocused() && (canSelectAll() > 0))
            {
                return getContents();
            }
            else
            {
                return null;
            }
        }

        // The ends are ordered with min and max because the anchor can be after the insertion
        // point.
        return getContents().subSequence(Math.min(selStart, selEnd), Math.max(selStart, selEnd));
    }

    /**
     * Uses the same rules as grabSelectionSequence without building the sequence, so canCopy()
     * agrees with what copySelection() would get.
     */
    public boolean canGrabSelection()
    {
        int selStart = selectionStart();
        int selEnd = selectionEnd();

        if (selStart == selEnd)
        {
            if (canSuperFocus() && !isSuperFocused() && (canSelectAll() > 0))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    public void setAdvanceFocusOnReturnKey(boolean choice)
    {
        mAdvanceFocusOnReturnKey = choice;
    }

    public boolean getAdvanceFocusOnReturnKey()
    {
        return mAdvanceFocusOnReturnKey;
    }

    /**
     * Modifier 4 swallows the key. With the flag set, an activate key moves focus to the next
     * widget when no input method is attached, ignoring any exception from that. The superclass
     * still receives the key either way.
     */
    public boolean eventKeyUp(char keypadKey, Event event)
    {
        if (event.modifierIsActive(4))
        {
            return true;
        }

        if (mAdvanceFocusOnReturnKey && StringUtils.isActivateChar(keypadKey))
        {
            if (mInputMethod == null)
            {
                try
                {
                    getParentContainer().advanceFocusInWindow();
                }
                catch (Exception e)
                {
                }
            }
            return super.eventKeyUp(keypadKey, event);
        }
        else
        {
            return super.eventKeyUp(keypadKey, event);
        }
    }

    /**
     * Handles the dictionary command and two command codes that select all and copy; their results
     * are ignored and true is returned. Everything else goes to the superclass.
     */
    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case ResourceEvents.CMD_DICTIONARY:
            {
                // Look up the selection in the dictionary service.
                IPCMessage lookup_req = new IPCMessage();
                // The selected text, possibly null when nothing is selected, is sent under the key
                // "lookup" to the "text:dictionary" service.
                lookup_req.addItem("lookup", grabSelection());
                Registrar.sendMessage("text:dictionary", lookup_req, null);
                return true;
            }

            case -58:
            {
                this.selectAll();
                return true;
            }

            case -56:
            {
                this.copySelection();
                return true;
            }

            default:
            {
                break;
            }
        }

        return super.receiveEvent(event);
    }

    /**
     * An attached input method takes every widget-up event. Widget -4 opens the context menu
     * unless the window is a ScreenWindow. Widget -2 toggles super focus, activates the click span
     * or advances focus. The remaining widgets need CURSOR_MOBILE.
     */
    public boolean eventWidgetUp(int widget, Event event)
    {
        if (mInputMethod != null)
        {
            return mInputMethod.eventWidgetUp(widget, event);
        }

        switch (widget)
        {
            case -4:
            {
                Window w = getWindow();
                if (w != null && !(w instanceof ScreenWindow))
                {
                    showContextMenu(0);
                    return true;
                }
                break;
            }

            case -2:
            {
                // A super-focusable box moves its cursor to the end and flips its super-focused
                // state on each press.
                if (canSuperFocus())
                {
                    setInsertionPoint(length());

                    setSuperFocused(!isSuperFocused());

                    return true;
                }

                ClickSpan clickSpan = getClickSpan();

                // Without a click span, or while text is selected, the press moves focus to the
                // next widget instead of activating a link.
                if (clickSpan == null || inSelection())
                {
                    return getParentContainer().advanceFocusInWindow();
                }
                else
                {
                    return clickSpan.click(this, event);
                }
            }

            default:
            {
                break;
            }
        }

        if (mCursorPolicy != CURSOR_MOBILE)
        {
            return super.eventWidgetUp(widget, event);
        }

        switch (widget)
        {
            case -11:
            {
                if (mCursorPolicy != CURSOR_MOBILE)
                {
                    return false;
                }

                // With modifier 1, widget -11 extends the selection: modifier 16 goes to the start
                // of the text, modifier 2 to the start of the line, and otherwise one page up.
                if (event.modifierIsActive(1))
                {
                    if (canSuperFocus() && !isSuperFocused())
                    {
                        setSuperFocused(true);
                    }
                    if (event.modifierIsActive(16))
                    {
                        return extendSelectionToHome();
                    }
                    else if (event.modifierIsActive(2))
                    {
                        return extendSelectionToStartOfLine();
                    }
                    else
                    {
                        return extendSelectionToPreviousPage();
                    }
                }
                else
                {
                    // Without modifier 1, a box that could be super-focused but isn't hands the
                    // event to the superclass rather than moving the cursor.
                    if (canSuperFocus() && !isSuperFocused())
                    {
                        return super.eventWidgetUp(widget, event);
                    }
                    else
                    {
                        if (event.modifierIsActive(16))
                        {
                            pageToHome();
                            return true;
                        }
                        else if (event.modifierIsActive(2))
                        {
                            return moveCursorToStartOfLine();
                        }
                        else
                        {
                            return pageUp(event.getWheelCount());
                        }
                    }
                }
            }

            case -10:
            case -1:
            {
                // Widgets -10 and -1 move up by the event's wheel count, negated here because
                // handleWheelUp negates it again.
                return handleWheelUp(widget, event, -event.getWheelCount());
            }

            default:
            {
                break;
            }
        }

        return false;
    }

    /**
     * An attached input method takes every widget-down event. Widget -4 keeps the cursor shown
     * while pressed. The remaining widgets need CURSOR_MOBILE and map to navigation: -32 carries
     * vertical and horizontal counts, -12 pages down, -10 and -1 scroll, and -8, -7, -6 and -5
     * move down, right, up and left by one.
     */
    public boolean eventWidgetDown(int widget, Event event)
    {
        if (mInputMethod != null)
        {
            return mInputMethod.eventWidgetDown(widget, event);
        }

        switch (widget)
        {
            case -4:
            {
                // Keep the cursor visible while the button is held.
                mDropNextCursorPulse = true;
                mCursorBlinkState = 1;
                invalidateCursor();
            }
            break;
        }

        if (mCursorPolicy != CURSOR_MOBILE)
        {
            return super.eventWidgetDown(widget, event);
        }

        switch (widget)
        {
            case -32:
            {
                ScrollView scroller = getScrollViewAncestor();
                Scrollbar scrollbar = (scroller != null) ? scroller.getScrollBar() : null;
                // Vertical movement takes priority; the horizontal count is only used when the
                // vertical count is 0. With both at 0, nothing is handled and false is returned.
                byte dire = event.getVerticalCount();
                byte dire_x = event.getHorizontalCount();

                if (dire > 0)
                {
                    if (scrollbar != null)
                    {
                        scrollbar.updateScrollDown(dire);
                        // When a scroll bar is present, it is updated and the count is scaled by
                        // its acceleration factor before the cursor moves.
                        dire *= scrollbar.getAccelerationFactor();
                    }

                    return handleNavDown(widget, event, dire);
                }
                else if (dire < 0)
                {
                    if (scrollbar != null)
                    {
                        scrollbar.updateScrollUp(dire);
                        dire *= scrollbar.getAccelerationFactor();
                    }

                    return handleNavUp(widget, event, -dire);
                }
                else if (dire_x > 0)
                {
                    return handleRight(widget, event, dire_x);
                }
                else if (dire_x < 0)
                {
                    return handleLeft(widget, event, -dire_x);
                }
            }
            break;

            case -12:
            {
                if (mCursorPolicy != CURSOR_MOBILE)
                {
                    return false;
                }

                // Mirror of widget -11 in eventWidgetUp: modifier 1 extends to the end of the
                // text, the end of the line or the next page; without it, the cursor moves the
                // same way.
                if (event.modifierIsActive(1))
                {
                    if (canSuperFocus() && !isSuperFocused())
                    {
                        setSuperFocused(true);
                    }
                    if (event.modifierIsActive(16))
                    {
                        return extendSelectionToEnd();
                    }
                    else if (event.modifierIsActive(2))
                    {
                        return extendSelectionToEndOfLine();
                    }
                    else
                    {
                        return extendSelectionToNextPage();
                    }
                }
                else
                {
                    if (canSuperFocus() && !isSuperFocused())
                    {
                        return super.eventWidgetDown(widget, event);
                    }
                    else
                    {
                        if (event.modifierIsActive(16))
                        {
                            pageToEnd();
                            return true;
                        }
                        else if (event.modifierIsActive(2))
                        {
                            return moveCursorToEndOfLine();
                        }
                        else
                        {
                            return pageDown(event.getWheelCount());
                        }
                    }
                }
            }

            case -10:
            case -1:
            {
                return handleWheelDown(widget, event, event.getWheelCount());
            }

            case -8:
            {
                return handleNavDown(widget, event, 1);
            }

            case -7:
            {
                return handleRight(widget, event, 1);
            }

            case -6:
            {
                return handleNavUp(widget, event, 1);
            }

            case -5:
            {
                return handleLeft(widget, event, 1);
            }

            default:
            {
                break;
            }
        }

        return false;
    }

    /**
     * With modifier 1 it extends the selection by dir lines. Otherwise, on the last line it moves
     * the cursor to the end of the text. It returns false if the cursor is already there, or if
     * modifier 64 is set, so the event can go elsewhere.
     */
    private boolean handleNavDown(int widget, Event event, int dir)
    {
        if (event.modifierIsActive(1))
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                setSuperFocused(true);
            }
            return extendSelectionByLines(dir);
        }
        else
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                return super.eventWidgetDown(widget, event);
            }

            if (getLineForOffset(getInsertionPoint()) == getLineCount() - 1)
            {
                if (event.modifierIsActive(64))
                {
                    return false;
                }
                else
                {
                    if (getInsertionPoint() == length())
                    {
                        return false;
                    }
                    else
                    {
                        setInsertionPoint(length());
                        return true;
                    }
                }
            }
            else
            {
                return moveCursorByLines(dir);
            }
        }
    }

    /**
     * Modifier 1 extends the selection, by characters when modifier 2 is set without 64 and
     * otherwise by lines. Without it, the same choice moves the cursor. On the last line, a line
     * move returns false instead of jumping to the end.
     */
    private boolean handleWheelDown(int widget, Event event, int wheel_Count)
    {
        if (event.modifierIsActive(1))
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                setSuperFocused(true);
            }

            if (event.modifierIsActive(2) &&
                    !event.modifierIsActive(64))
            {
                return extendSelectionByCharacters(wheel_Count);
            }
            else
            {
                return extendSelectionByLines(wheel_Count);
            }
        }
        else if (canSuperFocus() && !isSuperFocused())
        {
            return super.eventWidgetDown(widget, event);
        }
        else if (event.modifierIsActive(2) &&
                 !event.modifierIsActive(64))
        {
            // The active modifier key is cancelled before a character move without modifier 1, so
            // it doesn't also apply to the next key.
            KeyboardManager.cancelActiveMeta();
            if (!isFocused())
            {
                return false;
            }
            if (CURSOR_MOBILE != mCursorPolicy)
            {
                return false;
            }

            moveCursorByCharacters(wheel_Count);
            return true;
        }
        else
        {
            if (getLineForOffset(getInsertionPoint()) == getLineCount() - 1)
            {
                return false;
            }
            else
            {
                return moveCursorByLines(wheel_Count);
            }
        }
    }

    /**
     * Mirror of handleNavDown: on the first line the cursor goes to offset 0, with the same false
     * returns.
     */
    private boolean handleNavUp(int widget, Event event, int dir)
    {
        if (event.modifierIsActive(1))
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                setSuperFocused(true);
            }
            return extendSelectionByLines(-dir);
        }
        else
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                return super.eventWidgetDown(widget, event);
            }

            if (getLineForOffset(getInsertionPoint()) == 0)
            {
                if (event.modifierIsActive(64))
                {
                    return false;
                }
                else
                {
                    if (getInsertionPoint() == 0)
                    {
                        return false;
                    }
                    else
                    {
                        setInsertionPoint(0);
                        return true;
                    }
                }
            }
            else
            {
                return moveCursorByLines(-dir);
            }
        }
    }

    /**
     * Mirror of handleWheelDown toward the start of the text; wheel_Count arrives positive and is
     * negated for each call.
     */
    private boolean handleWheelUp(int widget, Event event, int wheel_Count)
    {
        if (event.modifierIsActive(1))
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                setSuperFocused(true);
            }

            if (event.modifierIsActive(2) &&
                    !event.modifierIsActive(64))
            {
                return extendSelectionByCharacters(-wheel_Count);
            }
            else
            {
                return extendSelectionByLines(-wheel_Count);
            }
        }
        else if (canSuperFocus() && !isSuperFocused())
        {
            return super.eventWidgetUp(widget, event);
        }
        else if (event.modifierIsActive(2) &&
                 !event.modifierIsActive(64))
        {
            KeyboardManager.cancelActiveMeta();
            if (!isFocused())
            {
                return false;
            }
            if (CURSOR_MOBILE != mCursorPolicy)
            {
                return false;
            }

            moveCursorByCharacters(-wheel_Count);
            return true;
        }
        else
        {
            if (getLineForOffset(getInsertionPoint()) == 0)
            {
                return false;
            }
            else
            {
                return moveCursorByLines(-wheel_Count);
            }
        }
    }

    /**
     * Modifier 16 is checked first and goes to the start of the line. Modifier 1 extends by a word
     * (with modifier 2) or by wheel_Count characters. Without either, a box that could be
     * super-focused but isn't either passes the event to the superclass or pages to the start and
     * becomes super-focused.
     */
    private boolean handleLeft(int widget, Event event, int wheel_Count)
    {
        if (event.modifierIsActive(16))
        {
            if (event.modifierIsActive(1))
            {
                if (canSuperFocus() && !isSuperFocused())
                {
                    setSuperFocused(true);
                }
                return extendSelectionToStartOfLine();
            }
            else
            {
                if (canSuperFocus() && !isSuperFocused())
                {
                    return super.eventWidgetDown(widget, event);
                }
                return moveCursorToStartOfLine();
            }
        }
        else if (event.modifierIsActive(1))
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                setSuperFocused(true);
            }

            if (event.modifierIsActive(2))
            {
                return extendSelectionToStartOfWord();
            }
            else
            {
                return extendSelectionByCharacters(-wheel_Count);
            }
        }
        else
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                // Directional widget -32, or modifier 64, leaves the event to the superclass;
                // other left presses enter super focus at the start of the text.
                if ((widget == -32) || event.modifierIsActive(64))
                {
                    return super.eventWidgetDown(widget, event);
                }
                else
                {
                    pageToHome();
                    setSuperFocused(true);
                    return true;
                }
            }

            if (event.modifierIsActive(2))
            {
                return moveCursorToStartOfWord();
            }
            else
            {
                return moveCursorByCharacters(-wheel_Count);
            }
        }
    }

    /**
     * Mirror of handleLeft toward the end of the line, word or text.
     */
    private boolean handleRight(int widget, Event event, int wheel_Count)
    {
        if (event.modifierIsActive(16))
        {
            if (event.modifierIsActive(1))
            {
                if (canSuperFocus() && !isSuperFocused())
                {
                    setSuperFocused(true);
                }
                return extendSelectionToEndOfLine();
            }
            else
            {
                if (canSuperFocus() && !isSuperFocused())
                {
                    return super.eventWidgetDown(widget, event);
                }
                return moveCursorToEndOfLine();
            }
        }
        else if (event.modifierIsActive(1))
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                setSuperFocused(true);
            }
            if (event.modifierIsActive(2))
            {
                return extendSelectionToEndOfWord();
            }
            else
            {
                return extendSelectionByCharacters(wheel_Count);
            }
        }
        else
        {
            if (canSuperFocus() && !isSuperFocused())
            {
                if ((widget == -32) || event.modifierIsActive(64))
                {
                    return super.eventWidgetDown(widget, event);
                }
                else
                {
                    pageToEnd();
                    setSuperFocused(true);
                    return true;
                }
            }

            if (event.modifierIsActive(2))
            {
                return moveCursorToEndOfWord();
            }
            else
            {
                return moveCursorByCharacters(wheel_Count);
            }
        }
    }

    /**
     * Works in pixels from the top of the selection end's line. If one page up reaches y 0 or
     * above the top, the end goes to offset 0. Otherwise the line difference is passed to
     * extendSelectionByLines, for example a top of 300 with a page of 120 gives y 180.
     */
    public boolean extendSelectionToPreviousPage()
    {
        int line = getLineTop(getLineForOffset(selectionEnd())) - getPageDistance();
        if (line <= 0)
        {
            return extendSelectionToHome();
        }
        return extendSelectionByLines(getLineForVertical(line) - getLineForOffset(selectionEnd()));
    }

    /**
     * Mirror of extendSelectionToPreviousPage; reaching or passing the text height sends the end
     * to length().
     */
    public boolean extendSelectionToNextPage()
    {
        int line = getLineTop(getLineForOffset(selectionEnd())) + getPageDistance();
        if (line >= getTextHeight())
        {
            return extendSelectionToEnd();
        }
        return extendSelectionByLines(getLineForVertical(line) - getLineForOffset(selectionEnd()));
    }

    /**
     * Binary search for the offset within the line whose advance is closest
     * to, but not past, <code>horizontalPoint</code>. Returns it relative to
     * <code>lineStart</code>.
     */
    private int getFitLtoR(Font font, int wrapWidth, CharSequence text, int paragraphStart, int paragraphOffset,
                           int lineStart, int visibleEnd, int linefeedEnd, Object[] spans,
                           int alignment, int tabIncrement, int flags, int baseline,
                           int horizontalPoint, boolean skipTheExtra)
    {
        int low, high;
        if (skipTheExtra)
        {
            high = linefeedEnd;
        }
        else
        {
            high = linefeedEnd - 1;
        }
        low = lineStart - 1;
        high = high + 1;
        while (high - low > 1)
        {
            // Each probe measures the advance from the line start to mid and halves the range,
            // which assumes advances grow with the offset.
            int mid = (low + high) / 2;
            int b = getAdvance(font, wrapWidth, text, paragraphStart, paragraphOffset,
                               lineStart,
                               mid,
                               visibleEnd, linefeedEnd,
                               spans,
                               alignment, tabIncrement, flags, baseline);

            if (b > horizontalPoint)
            {
                high = mid;
            }
            else
            {
                low = mid;
            }
        }

        if (low < lineStart)
            return 0;

        return low - lineStart;
    }

    /**
     * 1 means the cursor is shown and 0 hidden; the pulse toggles it and cursor moves reset it to
     * 1.
     */
    private int mCursorBlinkState = 1;
    private boolean mAllowCursorBlink = true;
    /**
     * Set after each cursor move so the next blink pulse is skipped once.
     */
    private boolean mDropNextCursorPulse;
    private int mCursorPolicy = CURSOR_MOBILE;

    /**
     * Stays '\0' until eventShortcut first reads the edit menu's shortcuts.
     */
    private char sCopyShortcut;
    private char sSelectAllShortcut;

    private boolean mSelectAllOnFocus = false;

    private boolean mAdvanceFocusOnReturnKey = false;

    /**
     * Non-null only between an auto-resize pageUp or pageDown and the next paint() or takeFocus().
     * It is borrowed from RectCache, so whoever clears it releases it.
     */
    private Rect mNeedWarpCursor;

    /**
     * The modifier value drawn last, or -1 for none; invalidateCursor widens its dirty area while
     * it isn't -1.
     */
    private int mLastDrawnMetaIndicator = -1;

    /**
     * Scratch rectangle reused by paint() and invalidateCursor to avoid allocation.
     */
    private Rect mCursorRect  = new Rect();

    /**
     * Created on the first showContextMenu call and reused afterward.
     */
    private Menu mContextMenu;

    /**
     * When set, it receives all widget up and down events, and eventKeyUp doesn't advance focus.
     */
    InputMethod mInputMethod;
    /**
     * Chooses whether copySelection puts the styled CharSequence or a plain String on the
     * Pasteboard.
     */
    private boolean mStyled = false;

    /**
     * The one highlight span, moved rather than recreated, so fixSelection can compare its current
     * ends with the new ones.
     */
    private final SelectionSpan mSelectionSpan = new SelectionSpan();
    /**
     * True only inside setSelection, while the two ends are written separately.
     */
    private boolean mDontFixTheSelection = false;

    /**
     * Title of the context menu, loaded by the first constructor call.
     */
    private static String sEditTextItem;

    // Which end of the selection resetSelection() collapses to.
    private final static int CURSOR_LEFT = 1;
    private final static int CURSOR_RIGHT = 2;

    static final boolean WITH_IME = true;
    /**
     * The markers are compared by identity, and the same three objects are placed in every box's
     * own buffer.
     */
    public static final Object LAST_POINT_SET = new Object();
    public static final Object SELECTION_ANCHOR = new Object();
    public static final Object SELECTION_END = new Object();

    /**
     * CURSOR_NONE disables cursor drawing, blinking and canSelectAll; the other policies are
     * public.
     */
    private static final int CURSOR_NONE = 0;
    public static final int CURSOR_MOBILE = 1;
    public static final int CURSOR_FIXED = 2;

    private static final char TRAILING_SURROGATE_START = '\udc00';	// Lowest low surrogate
    private static final char TRAILING_SURROGATE_END = '\udfff';		// Highest low surrogate
}
