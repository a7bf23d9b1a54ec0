package danger.ui;

import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.util.LineBreaker;
import danger.util.StringUtils;

/**
 * Log of input and output lines kept as a doubly linked list from mHead to mTail. It is trimmed to
 * about mLimit characters and painted upward from mBottomDisplayLine.
 */
public class LogView extends View
{
    /** Constructor.

        @param limit The maximum number of characters the LogView can
        contain at a time. */
    public LogView (int limit)
    {
        // the following calculates the normal line height
        mAscent = mBoldFont.getAscent () + mBoldFont.getDescent ();
        // mAscent holds ascent plus descent, and LEADING is added for spacing. For example, ascent
        // 10 and descent 3 give mAscent 13 and mLineHeight 15.
        mLineHeight = mAscent + LEADING;

        mLimit = limit;
        // mLineHeight must be set before this call, because setSize divides by it. The fonts are
        // field initializers, so they already exist here.
        setSize (20, 10);
    }

    public void paint (Pen pen)
    {
        Rect rect = getBounds ();
        // Painting walks backward from the bottom visible line through mPrev.
        ChatLine top_line = mBottomDisplayLine;
        
        // The push here and the pop below keep the frame and title colors, size and font from
        // leaking into the arrows and text.
        pen.push ();

        pen.setColor (mStyle.getBackgroundColor (false));
        pen.fillRect (rect);

        pen.setColor (mStyle.getFrameColor (isEnabled (), isFocused ()));
        pen.setSize (BORDER, BORDER);
        // The frame is shrunk by one pixel so it stays inside the bounds. It is restored afterward
        // because rect is reused for the text area.
        rect.right--;
        rect.bottom--;
        pen.drawRoundRect (rect, 3, 3);
        rect.right++;
        rect.bottom++;

        if (mTitle != null)
        {
            pen.setColor (mStyle.getBackgroundColor (false));
            // Clears a gap in the frame so the title is drawn over background.
            pen.fillRect (6, 0, 6 + CharacterSpan.Series.getWidth (mTitleFont, mTitle) + 3, 5);
            pen.setFont (mTitleFont);
            pen.setColor (mStyle.getLabelColor (false));
            CharacterSpan.Series.drawText (pen, 8, 5, mTitle);
        }

        pen.pop ();

        if (canScrollUp ())
            Style.drawScrollUpArrow (pen, mStyle, getWidth (), -1);
        if (canScrollDown ())
            Style.drawScrollDownArrow (pen, mStyle, getWidth (), getHeight ());

        rect.inset (BORDER);
        int pixel_x = rect.left;
        // Baseline of the bottom visible line. With 4 display lines, line height 15, mAscent 13
        // and top 2, it is 45 + 13 + 2 = 60.
        int pixel_y = mLineHeight * (mNumDisplayLines - 1) + mAscent + rect.top;

        if (mTitle != null)
            pixel_y += 2;
        
        pen.setColor (mStyle.getTextColor (isEnabled (), false));

        // Stops once the baseline reaches the top of the text area or the oldest line has been
        // drawn.
        while (pixel_y > rect.top && null != top_line)
        {
            Bitmap chevron = null;
            
            /** Type 0 is input, 1 is output, 2 is pending output. */

            switch (top_line.mType)
            {
              // Type 0 (input) and any unknown type use the bold font.
              default:
                pen.setFont (mBoldFont);
                chevron = Bitmaps.get (BitmapIDs.ID_LOG_VIEW_IN_ARROW);
                break;
                
              case ChatLine.TYPE_OUTPUT:
                pen.setFont (mPlainFont);
                chevron = Bitmaps.get (BitmapIDs.ID_LOG_VIEW_OUT_ARROW);
                break;
                
              case ChatLine.TYPE_OUTPUT_PENDING:
                pen.setFont (mItalicFont);
                chevron = Bitmaps.get (BitmapIDs.ID_LOG_VIEW_OUT_ARROW);
                break;
            }
            
            // Only the first wrapped piece of each added text gets a marker. A piece flagged
            // mFirstMissed gets the -7520 bitmap instead of the chevron.
            if (top_line.mFirstLine)
            {
                if (top_line.mFirstMissed)
                    pen.drawBitmap (pixel_x-2, pixel_y - Bitmaps.get (BitmapIDs.ID_LOG_VIEW_FIRST_MISSED).getHeight (), Bitmaps.get (BitmapIDs.ID_LOG_VIEW_FIRST_MISSED));
                
                else
                    pen.drawBitmap (pixel_x+1, pixel_y - chevron.getHeight (), chevron);
            }
            
            // Text starts 6 pixels right of the marker column.
            CharacterSpan.Series.drawText (pen, pixel_x + 6, pixel_y, top_line.mText);

            pixel_y -= mLineHeight;
            top_line = top_line.mPrev;
        }

        // The rect from getBounds is returned to RectCache once painting is done.
        RectCache.release (rect);
    }

    public void setSize (int width, int height)
    {
        super.setSize (width, height);
        
        // Wrap width is the view width minus both borders and 4 pixels. For example, width 100
        // gives 92.
        mPlainLineBreaker = new LineBreaker ("", mPlainFont, width - (BORDER * 2) - 4, 0);
        mBoldLineBreaker = new LineBreaker ("", mBoldFont, width - (BORDER * 2) - 4, 0);
        mItalicLineBreaker = new LineBreaker ("", mItalicFont, width - (BORDER * 2) - 4, 0);

        Rect rect = getBounds ();
        rect.inset (BORDER);
        // Integer division drops a partly visible line. For example, height 70 insets to 66, and
        // 66 / 15 gives 4 lines.
        mNumDisplayLines = rect.getHeight () / mLineHeight;
    }

    /** Adds an input line. Chops it into individual lines on
        a line-by-line basis and adds each line as a separate
        item. */

    public void addInput (String str)
    {
        addLines (str, ChatLine.TYPE_INPUT);
    }

    /** Adds an input line. Chops it into individual lines on
        a line-by-line basis and adds each line as a separate
        item. */

    public void addInput (CharSequence str)
    {
        addLines (str, ChatLine.TYPE_INPUT);
    }

    /** Adds an output line. Chops it into individual lines on
     a line-by-line basis and adds each line as a separate item. */

    public void addOutput (String str)
    {
        addLines (str, ChatLine.TYPE_OUTPUT);
    }

    /** Adds an output line. Chops it into individual lines on
     a line-by-line basis and adds each line as a separate item. */

    public void addOutput (CharSequence str)
    {
        addLines (str, ChatLine.TYPE_OUTPUT);
    }

    /** Add an output line that is still pending more output. */

    public void addOutputPending (String str)
    {
        addLines (str, ChatLine.TYPE_OUTPUT_PENDING);
    }

    /** Add an output line that is still pending more output. */

    public void addOutputPending (CharSequence str)
    {
        addLines (str, ChatLine.TYPE_OUTPUT_PENDING);
    }

    /** Add all of the lines of the given type making up the given text.

     @param text The text to add.
     @param type The type of the lines to add.
     */

    private void addLines (CharSequence text, int type)
    {
        // Empty text adds no lines, but trimForLength still runs.
        int cur_start = 0;
        int cur_end = 0;
        CharSequence str = text;
        LineBreaker lineBreaker = mBoldLineBreaker;
        boolean first = true;

        str = StringUtils.stringOrSpannedString (str);

        /** If we are not scrolled up, then this newest information
         might scroll off an important chevron, so we remove it to
         start with. This includes the case where there is no
         scrollbar at all. */

        if (0 == mCurrentSelection)
            mFirstMissed = false;

        // Any other type keeps the bold breaker set above.
        switch (type)
        {
            case ChatLine.TYPE_INPUT:
                lineBreaker = mBoldLineBreaker;
                break;

            case ChatLine.TYPE_OUTPUT:
                lineBreaker = mPlainLineBreaker;
                break;

            case ChatLine.TYPE_OUTPUT_PENDING:
                lineBreaker = mItalicLineBreaker;
                break;
        }

        /** The LineBreaker objects eliminate the need each time to keep resetting
         the font and width in order to use it. */

        lineBreaker.setText (str);

        // Each break yields one ChatLine. Only the first piece is marked first and carries
        // mFirstMissed, which is then cleared.
        while (cur_end < str.length ())
        {
            cur_end = lineBreaker.nextLineBreak (cur_start);
            CharSequence sub_str = str.subSequence (cur_start, cur_end);

            addLine (new ChatLine (sub_str, type, first, mFirstMissed), type);
            first = false;
            mFirstMissed = false;
            cur_start = cur_end;
        }

        /** Now we have to trim off any stuff that is too old. */

        trimForLength ();
    }

    /** Append one item to the end of the list and update the
     positions.
     @param line The item to add.
     @param type The type of the item being added.
     */

    public void addLine (ChatLine line, int type)
    {
        Rect rect = getBounds ();
        // Captured before linking, since linking moves mTail.
        boolean at_tail = (mBottomDisplayLine == mTail);

        // Counters are updated for every line, including the first one added to an empty list.
        mNumLines++;
        mTextSize += line.mText.length ();

        rect.inset (BORDER);
        int display_lines = rect.getHeight () / mLineHeight;

        /** If the list is still empty we have to take
     a special case. */

        if (null == mHead)
        {
            mHead = line;
            mBottomDisplayLine = mHead;
            mTail = mHead;
        }
        else
        {
            /** Otherwise just links this item on the end of the list. */

            mTail.mNext = line;
            line.mPrev = mTail;

            mTail = line;

            /** If we are scrolled up and this is an input line, keep
         the view where it is. Otherwise jump to the new bottom line. */

            if (true == at_tail || type != 0)
            {
                // Jump to the bottom whenever the view was already at the tail or the line is
                // output.
                mCurrentSelection = 0;
                mBottomDisplayLine = mTail;
            }
            else
                mCurrentSelection++;
        }
    }

    /** When we add lines to the view, the total size of the number
     of characters contained by the view grows. Whenever the total
     number of characters overflows the method is called to purge
     the oldest lines from the beginning of the list until the
     size criteria is once again acheived. On the way, the
     positions count are updated to reflect the new reality.
     */

    private void trimForLength ()
    {
        /** We remove lines from the head of the view until the
     length of the view is within the acceptable range. */

        while (mTextSize > mLimit)
        {
            /** Each iteration we must make sure that if the oldest
         visible line is about to disappear, the bottom display line
         moves one line down. */

            if (mCurrentSelection > 0 && mNumDisplayLines >= (mNumLines - mCurrentSelection))
            {
                // mNumLines - mCurrentSelection counts the lines from the head through the bottom
                // visible line. Moving the bottom line and the selection together keeps that count
                // in step as the head is removed.
                mCurrentSelection--;
                mBottomDisplayLine = mBottomDisplayLine.mNext;
            }

            /** We remove the line from the beginning of the list. */

            mTextSize -= mHead.mText.length ();
            // The new head must have its back link cleared, so that painting and scrollUp stop at
            // it.
            mHead.mNext.mPrev = null;
            mHead = mHead.mNext;
            mNumLines--;
        }
    }

    /** Return a boolean indicating whether the view can be scrolled
     up or not. This is a convenience method on top of most simply
     getting the current selection. */

    public boolean canScrollUp ()
    {
        // Scrolling up is possible only while more lines lie at or above the bottom visible line
        // than fit. For example, 10 lines, selection 3 and 4 display lines give 7 > 4, so it
        // returns true.
        if ((mNumLines - mCurrentSelection) <= mNumDisplayLines)
            return false;
        else
            return true;
    }

    /** Return a boolean indicating whether the view can be scrolled
     down or not. This is a convenience method on top of most simply
     getting the current selection. */

    public boolean canScrollDown ()
    {
        if (mCurrentSelection == 0)
            return false;
        else
            return true;
    }

    /** If the view can currently be scrolled up, then scroll it
     one line up. If no scrolling is required, then no action
     is taken. */

    public void scrollUp ()
    {
        if (false == canScrollUp ()) return;
        mCurrentSelection++;
        mBottomDisplayLine = mBottomDisplayLine.mPrev;
        // Set so that the first piece of the next added text is marked as missed while scrolled
        // up.
        mFirstMissed = true;
    }

    /** If the view can currently be scrolled down, then scroll it
     one line down. If no scrolling is required, then no action
     is taken. */

    public void scrollDown ()
    {
        if (false == canScrollDown ()) return;

        mCurrentSelection--;
        mBottomDisplayLine = mBottomDisplayLine.mNext;

        /** If we are scrolling down we may have rescrolled down to the bottom
         of the list. In that case nothing is missed any more. */

        if (0 == mCurrentSelection)
            mFirstMissed = false;
    }

    /** Scroll the view up as many lines as are visible in
     the view. If the view is already scrolled to the top
     then no action is taken. */

    public void pageUp ()
    {
        int i = mNumDisplayLines;

        // The pre-decrement moves at most mNumDisplayLines - 1 lines, so one line of context stays
        // visible. With one display line, nothing moves.
        while (--i > 0 && canScrollUp ())
        {
            mCurrentSelection++;
            mBottomDisplayLine = mBottomDisplayLine.mPrev;
        }

        // Set even when no line moved.
        mFirstMissed = true;
    }

    /** Scroll the view down as many lines as are visible in
     the view. If the view is already scrolled to the bottom
     then no action is taken. */

    public void pageDown ()
    {
        int i = mNumDisplayLines;

        while (--i > 0 && canScrollDown ())
        {
            mCurrentSelection--;
            mBottomDisplayLine = mBottomDisplayLine.mNext;
        }

        /** If we are scrolling down we may have rescrolled down to the bottom
         of the list. In that case nothing is missed any more. */

        if (0 == mCurrentSelection)
            mFirstMissed = false;
    }

    /** Call to set a title in the bevel of this field.
     @param title The new title. */

    public void setTitle (String title)
    {
        setTitle ((CharSequence) title);
    }

    /** Call to set a title in the bevel of this field.
     @param title The new title. */

    public void setTitle (CharSequence title)
    {
        // Compared with equals, so setting an equal title does no repaint. The title font is
        // looked up once, on the first title.
        title = StringUtils.stringOrSpannedString (title);

        if (null == mTitle || false == mTitle.equals (title))
        {
            mTitle = title;

            if (null == mTitleFont)
            {
                mTitleFont = Font.findSmallSystemFont ();
            }

            invalidate ();
        }
    }

    /** Return a user readable string that represents the data
     the view currently holds. */

    public String getStringValue ()
    {
        StringBuilder sb = new StringBuilder ();
        ChatLine line = mHead;

        /** For each existing line in the log... */

        while (null != line)
        {
            /** Prefix each line with a marker for output or input. */

            if (line.mType != ChatLine.TYPE_INPUT)
                sb.append ('<');
            else
                sb.append ('>');

            sb.append (line.mText.toString ());

            // A newline is added only when the piece does not already end with one, so each line
            // ends with exactly one.
            if (line.mText.charAt (line.mText.length () - 1) != '\n')
                sb.append ('\n');

            line = line.mNext;
        }

        return sb.toString ();
    }

    /**
     * Marks all pending output lines in the list as plain output lines.
     */

    public void outputNoLongerPending ()
    {
        ChatLine line = mHead;

        while (null != line)
        {
            // Only the type changes here; nothing is repainted by this method.
            if (line.mType == ChatLine.TYPE_OUTPUT_PENDING)
                line.mType = ChatLine.TYPE_OUTPUT;

            line = line.mNext;
        }
    }

    /** This holds the maximum number of characters
     (or slightly more than that -- depending on how the
     unfolding process works) that can be currently held in
     the view at any time. */

    private int mLimit;

    /** This holds the number of characters currently being
     held by the view. */

    private int mTextSize;

    /** This holds the number of lines currently being
     held by the view. It is included so as to avoid
     unnecessarily having to traverse the list to
     count the number of currently held lines. */

    private int mNumLines;

    /** This holds the number of lines that can be
     displayed at one time by this view. It must
     be recalculated if the font size or the area of
     the view changes. */

    private int mNumDisplayLines;

    /** This is the current selection in the scroll list,
     measured in lines from the "bottom". Thus, the first
     line at the bottom is zero, the second is one, and
     so on up to all other lines. */

    private int mCurrentSelection;

    /** The head of the list of lines. Will be null
     if the list is currently empty. */

    private ChatLine mHead;

    /** This is the bottom line of the currently
     displayable area. Null means that the list
     is empty. */

    private ChatLine mBottomDisplayLine;

    /** This is the title drawn in the bevel of the view. */

    private CharSequence mTitle;

    /** This is the font used to display the title of the
     view. The font is only used if the title itself is
     not null. */

    private Font mTitleFont;

    private Font mPlainFont = Font.findSystemFont ();
    private Font mBoldFont = Font.findBoldSystemFont ();
    private Font mItalicFont = Font.findItalicSystemFont ();
    
    private LineBreaker mPlainLineBreaker;
    private LineBreaker mBoldLineBreaker;
    private LineBreaker mItalicLineBreaker;

    /** Whether or not there is a part of the mCurrentSelection
     that is no longer visible. */

    private boolean mFirstMissed;

    /** This is the tail of the list of lines. */

    private ChatLine mTail;
    
    /** Pixel height of a line of text in the view. */
    
    private int mLineHeight;

    /** Reasesonable space between lines of text. */

    private static final int LEADING = 2;

    /** This is the width of the border around the entire view. */

    private static final int BORDER = 2;
    
    /** This is the height of the bold font (ascent plus descent). It is
     used as a baseline adjustment when painting the lines. */
    
    private int mAscent;
}
