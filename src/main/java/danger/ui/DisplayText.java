package danger.ui;

import danger.text.span.ParagraphSpan;
import danger.text.span.SpanUtils;
import danger.text.span.Spanned;

import java.util.Vector;

/**
 *  WrappedText + scrolling.
 */
public abstract class DisplayText extends WrappedText {

// constructors //////////////////////////////////////////////////////////
    
// public ///////////////////////////////////////////////////////////////////

    public DisplayText(String name, CharSequence text, Font font,
            int width, int height)
    {
        super(name, text, font, width, height);
    }

    /**
     *  Setting the width (size) of a component causes it to be invalidated.
     *  This method sets the horizontal scroll value to zero whenever its new
     *  width is different from the old width.<p>
     *  
     *  @param width the width, in pixels
     */
    public void setWidth(int width)
    {
        // Comparing against the current width before delegating is what lets an unchanged width
        // keep its scroll; resetting after super.setWidth would always see equal widths.
        if (width != getWidth())
        {
            setHorizontalScroll(0);
        }

        super.setWidth(width);
    }

    /**
     *  Setting the size of a component causes it to be invalidated. This method
     *  sets the horizontal scroll value to zero whenever its new width is
     *  different from the old width.<p>
     *  
     *  @param width the width, in pixels
     *  @param height the height, in pixels
     */
    public void setSize(int width, int height)
    {
        // Only a width change resets the horizontal scroll; a height-only resize keeps the current
        // left pixel.
        if (width != getWidth())
        {
            setHorizontalScroll(0);
        }
        
        super.setSize(width, height);
    }

// protected ////////////////////////////////////////////////////////////////

    /**
     *  Sets the height of the text area excluding border pixels if any.<p>
     */
    protected final void setTextAreaHeight(int textAreaHeight)
    {
        // All scroll and area fields are guarded by the contents object, so layout and painting
        // see a consistent set.
        synchronized (getContents())
        {
            // In grow-from-bottom mode the bottom edge stays fixed while the area resizes.
            // Example: scroll 100, area 200 shrinking to 150 gives top 150, then clamped to text
            // height minus 150 and to 0.
            if (mGrowFromBottom)
            {
                int top;
                top = mFirstPixel + (mTextAreaHeight - textAreaHeight);
                if (top > (getTextHeight() - textAreaHeight))
                    top = getTextHeight() - textAreaHeight;
                if (top < 0)
                    top = 0;
                setVerticalScroll(top);
            }
            // The new height is stored only after the scroll is computed, because the computation
            // needs the old height.
            mTextAreaHeight = textAreaHeight;
            updateScrollbars();
        }
    }

    /**
     *  Gets the height of the text area excluding any border pixels.<p>
     *  
     *  @return the height of the text area
     */
    protected final int getTextAreaHeight()
    {
        return mTextAreaHeight; 
    }

    /**
     *  Sets the width of the text area excluding border pixels if any.<p>
     */
    protected void setTextAreaWidth(int textAreaWidth)
    {
        synchronized (getContents())
        {
            mTextAreaWidth = textAreaWidth;
        }
    }

    /**
     *  Gets the width of the text area excluding any border pixels.<p>
     * 
     *  @return the width of the text area
     */
    protected final int getTextAreaWidth()
    {
        return mTextAreaWidth; 
    }

    /**
     *  Sets the number of pixels shown on the left edge of the text area.<p>
     * 
     *  @param leftPixel the horizontal scroll position in pixels
     */
    public final void setHorizontalScroll(int leftPixel)
    {
        synchronized (getContents())
        {
            if (mLeftPixel != leftPixel)
            {
                mLeftPixel = leftPixel;
                invalidate();
            }
        }
    }

    /**
     *  Gets the number of pixels shown on the left edge of the text area.<p>
     * 
     *  @return the horizontal scroll position in pixels
     */
    public final int getHorizontalScroll()
    {
        return mLeftPixel;
    }

    /**
     *  Gets the actual number of pixels shown on the left edge of the text
     *  area. This value is different from the horizontal scroll position
     *  when the text is right or center aligned.<p>
     *  
     *  @return the horizontal scroll position in pixels
     */
    protected int getDisplayHorizontalScroll()
    {
        int align;
        
        // A focused field keeps its own scroll so the caret stays put; alignment offsets apply
        // only when unfocused and the text is wider than the area.
        if (isFocused())
            return getHorizontalScroll();
        if (getWrapWidth() <= mTextAreaWidth)
            return 0;

        CharSequence text;

        text = getDisplayText();
        align = getAlignment();
        
        // The alignment of the paragraph holding the selection end overrides the component
        // alignment, so the view scrolls toward the edited paragraph.
        if (text instanceof Spanned)
        {
            int position;

            position = ((Spanned) text).getSpanStart(SelectTextBox.SELECTION_END);
            if (position >= 0)
            {
                int line;
                int start;
                int end;
                Object[] paragraphs;

                line = getLineForOffset(position);
                start = getLineStart(line);
                end = getLineEnd(line);
                paragraphs = ((Spanned) text).getSpansOverlapping(start, end,
                        ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                align = ParagraphSpan.Set.chooseAlignment(paragraphs, align);
            }
        }

        // Alignment 0 pins the left edge, 2 shows the right end, and anything else centres.
        // Example: wrap width 300, area 200 gives 100 for 2 and 50 for the centre case.
        if (align == 0)
        {
            return 0;
        }
        else if (align == 2)
        {
            return (getWrapWidth() - mTextAreaWidth);
        }
        else
        {
            return ((getWrapWidth() - mTextAreaWidth) / 2);
        }
    }

    /**
     *  Sets the number of pixels scrolled vertically from the top of the
     *  text. The value given can be more than the height of the text.<p>
     *  
     *  @param firstPixel the top pixel value
     */
    public final void setVerticalScroll(int firstPixel)
    {
        synchronized (getContents())
        {
            // Equal values return early, so repeated calls neither repaint nor refresh scrollbars.
            if (mFirstPixel != firstPixel)
            {
                mFirstPixel = firstPixel;
                invalidate();
                updateScrollbars();
            }
        }
    }

    /**
     *  Gets the number of pixels scrolled vertically from the top of the
     *  text.<p>
     *  
     *  @return the top pixel value
     */
    public final int getVerticalScroll()
    {
        return mFirstPixel;
    }
    
    /**
     *  Gets the actual number of pixels scrolled vertically from the top of the
     *  text. This value is different from the vertical scroll position when
     *  the text is shorter than the text area, and growFromBottom is true.<p>
     *  
     *  @return the vertical padding in pixels
     */
    protected final int getVerticalPadding()
    {
        synchronized (getContents())
        {
            // Text shorter than the area is pushed down by the leftover space. Example: text 80,
            // area 200 gives padding 120.
            if (mGrowFromBottom)
            {
                int height, area;
    
                height = getTextHeight();
                area = getTextAreaHeight();
                if (height < area)
                    return area - height;
            }
            return 0;
        }
    }
    
    /**
     *  The text is initially placed at the bottom of the text area when
     *  the text is shorter than the text area, followed by extra white space 
     *  above. The growFromBottom flag activates the mode for component like
     *  chat view.<p> 
     *
     *  @param growFromBottom true if grow from bottom mode
     */
    public final void setGrowFromBottom(boolean growFromBottom)
    {
        synchronized (getContents())
        {
            if (mGrowFromBottom != growFromBottom)
            {
                mGrowFromBottom = growFromBottom;
                invalidate();
            }
        }
    }
    
    /**
     *  Returns whether the growFromBottom flag is set.<p>
     *  
     *  @return true if grow from bottom mode
     */
    public final boolean getGrowFromBottom()
    {
        return mGrowFromBottom;
    }

    /**
     *  Overrides the text height changed callback from WrappedText to adjust
     *  the scroll position. If the new text height is smaller than the text
     *  area, the view is scrolled to top.<p>  
     * 
     *  @param oldHeight the previous height of the text
     *  @param newHeight the new height of the text
     */
    protected void textHeightChanged(int oldHeight, int newHeight)
    {
        boolean isAllVisible;
        
        synchronized (getContents())
        {
            // Computed before any scroll change, since it must reflect the old layout to decide
            // whether to follow new text.
            isAllVisible = (oldHeight - mFirstPixel) <= mTextAreaHeight;
            // Text that fits scrolls to the top; text that now ends above the area's bottom is
            // pulled so its last line sits at the bottom.
            if (newHeight < mTextAreaHeight)
            {
                setVerticalScroll(0);
            }
            else if (newHeight - mFirstPixel < mTextAreaHeight)
            {
                setVerticalScroll(newHeight - mTextAreaHeight);
            }
            else if (isAllVisible && mGrowFromBottom)
            {
                int top;
                top = newHeight - mTextAreaHeight;
                if (top < 0)
                    top = 0;
                setVerticalScroll(top);
            }
            updateScrollbars();
            // Padding depends on text height while the text is shorter than the area, so the whole
            // view repaints even if the scroll did not change.
            if (mGrowFromBottom &&
					(oldHeight < mTextAreaHeight || newHeight < mTextAreaHeight))
			{
                invalidate();
			}
        }
    }
    
    /**
     *  Gets the pixel coordinate rectangle for the offset in the given text
     *  relative to (0, 0) of the component.
     * 
     *  @param rect the rectangle updated by this method with the coordinate
     *  @param offset the offset value in the text
     */
    public void getPointRect(Rect rect, int offset)
    {
        synchronized (getContents())
        {
            super.getPointRect(rect, offset);
            // Converts text coordinates to component coordinates by removing both scrolls and
            // adding the bottom padding.
            rect.translate(-getDisplayHorizontalScroll(),
                            -getVerticalScroll() + getVerticalPadding());
        }
    }

    /**
     *  Changes the scroll position to make the text at the given offset visible
     *  in the text area.<p>
     *  
     *  @param offset the offset value in the text
     */
    protected void bringPointIntoView(int offset)
    {
        synchronized (getContents())
        {
            CharSequence text = getDisplayText();
            int end, paragraphStart;
            int line, lineStart, lineVisibleEnd, lineEnd; 
            int top, bottom, left, right, scroll, width;
            Rect rect;
            Object[] paragraphs = null;
            
            line = getLineForOffset(offset);
            
            rect = RectCache.uninitialized(); 
            // The superclass call is used deliberately so the rectangle stays in unscrolled text
            // coordinates.
            super.getPointRect(rect, offset);
            top = rect.top;
            bottom = getLineBottom(line);
            left = rect.left;
            right = rect.right;
            RectCache.release(rect);
            
            // A line taller than the area only aligns its top, or its bottom when scrolled past,
            // since it can never be fully shown.
            if (bottom - top > mTextAreaHeight)
            {
                if (top >= mFirstPixel)
                {
                    if (top > mFirstPixel)
                    {
                        setVerticalScroll(top);
                    }
                }
                else if (bottom <= mFirstPixel + mTextAreaHeight &&
                         bottom < mFirstPixel + mTextAreaHeight)
                {
                    setVerticalScroll(bottom - mTextAreaHeight);
                }
            }
            else
            {           
                // A line that fits is scrolled the least distance needed to make it fully visible.
                if (top < mFirstPixel)
                {
                    setVerticalScroll(top);
                }
                else if (bottom > mFirstPixel + mTextAreaHeight)
                {
                    setVerticalScroll(bottom - mTextAreaHeight);
                }
            }
            
            lineStart = getLineStart(line);
            lineVisibleEnd = lineStart + getLineVisibleLength(line);
            lineEnd = getLineEnd(line);
            
            // The visible end of the previous line marks where this line's drawing context starts;
            // line 0 starts at 0.
            paragraphStart = 0;
            
            if (line != 0)
            {
                paragraphStart = getLineStart(line - 1);
                paragraphStart += getLineVisibleLength(line - 1);
            }
            
            width = getWrapWidth();
            
            if (text instanceof Spanned)
            {
                paragraphs = ((Spanned) text).getSpansOverlapping(lineStart,
                                lineEnd, ParagraphSpan.PARAGRAPH_SPAN_TYPE);

                if (paragraphs != null && paragraphs.length > 1)
                {
                    SpanUtils.sortRulers(((Spanned) text), paragraphs);
                }
            }

            if (width <= mTextAreaWidth)
            {
                scroll = left;
                end = lineVisibleEnd;
            }
            else
            {
                end = getLineEnd(line);
                scroll = left;
            }
            
            //  keep a margin of context pixels around the point

            int align = ParagraphSpan.Set.chooseAlignment(paragraphs, getAlignment());
            int offsetScroll = mLeftPixel;
            // Keeps a margin of pixels beside the point, reduced to a third of narrow areas so
            // both margins still fit. Example: area 45 gives a margin of 15.
            int SCROLL_CONTEXT = 20;

            if (mTextAreaWidth < 3 * SCROLL_CONTEXT)
                SCROLL_CONTEXT = mTextAreaWidth / 3;

            if (align == 1)
            {
                offsetScroll = (getWrapWidth() - mTextAreaWidth) / 2;
            }

            // Moves the view left or right only when the point falls inside the margin at either
            // edge.
            if (scroll - SCROLL_CONTEXT < offsetScroll)
            {
                offsetScroll = scroll - SCROLL_CONTEXT;
            }

            if (scroll + SCROLL_CONTEXT > offsetScroll + mTextAreaWidth - 1)
            {
                offsetScroll = scroll + SCROLL_CONTEXT - (mTextAreaWidth - 1);
            }
            
            //  clamp the scroll to the advance of the line
            
            if (align == 0)
            {
                scroll = getAdvance(getFont(),
                        width,
                        text,
                        getLineParagraphStart(line),
                        paragraphStart,
                        lineStart,
                        end,
                        lineVisibleEnd,
                        lineEnd,
                        paragraphs,
                        getAlignment(),
                        getTabIncrement(),
                        getLineFlags(line),
                        getLineTop(line) -
                       getLineTop(getLineForOffset(getLineParagraphStart(line))));

                // For left alignment, the scroll cannot pass the line's advance less the area
                // width, and never goes below 0.
                if (offsetScroll + mTextAreaWidth > scroll)  
                    offsetScroll = scroll - mTextAreaWidth;

                if (offsetScroll < 0)
                    offsetScroll = 0;
            }
            else if (align == 2)
            {
                scroll = getAdvance(getFont(),
                        width,
                        text,
                        getLineParagraphStart(line),
                        paragraphStart,
                        lineStart,
                        lineStart,
                        lineVisibleEnd,
                        lineEnd,
                        paragraphs,
                        getAlignment(),
                        getTabIncrement(),
                        getLineFlags(line),
                        getLineTop(line) -
                       getLineTop(getLineForOffset(getLineParagraphStart(line))));

                // For right alignment the scroll stays between the line's start advance and the
                // wrap width less the area width.
                if (offsetScroll < scroll)
                    offsetScroll = scroll;
                if (offsetScroll + mTextAreaWidth > width)
                    offsetScroll = width - mTextAreaWidth;
            }

            setHorizontalScroll(offsetScroll); 
        }
    }

    /**
     * Setting flag control if text will be drawn if it at least partially
     * bellow clipped area.
     * @param drawBottomCroppedText If it's set full text is drawn. If it's
     * unset this won't draw only text that is fully in clipped area, and text
     * that is at least partially out of clipped area won't be drawn at all.
     */
    public void setDrawBottomCroppedText(boolean drawBottomCroppedText)
    {
        // Takes effect at the next paint through the invalidate call.
        mDrawBottomCroppedText = drawBottomCroppedText;
        invalidate();
    }

    /**
     * Draws the text relative to the component origin (0, 0).
     * 
     * @param pen the Pen used to draw
     */
    public void paint(Pen pen)
    {
        paint(pen, true);
    }
    
// protected ////////////////////////////////////////////////////////////////
//  draws text clipped to the text area, or optionally not
    /**
     * Draws the text relative to the component origin (0, 0). If the given flag
     * is true, the text is drawn clipped to the text area. 
     * 
     * @param pen the Pen used to draw
     * @param clip whether the text should be clipped or not
     */
    protected final void paint(Pen pen, boolean clip) 
    {
        synchronized (getContents())
        {
            CharSequence text;
            int textLength, paragraphStart, previousEnd, lineOffset;
            int lineStart, lineTop, lineBaseline, lineBottom, lineVisibleLength, lineEnd; 
            int top, bottom, clipBottom, maxBottom, width, verticalPadding;
            int alignment, line, lineCount, firstLine, tabIncrement;
            int lineFlags, spanEnd;
            int offsetLeft;
            Rect clipRect;
            Object[] spans = null;

            text = getDisplayText();
            textLength = text.length();

            // Every return path must pop this push, including the early exit for an empty clip.
            pen.push();
            // Clipping starts at x = -1 so a caret drawn at the left edge stays visible.
            if (clip)
                pen.setClip(-1, 0, mTextAreaWidth, mTextAreaHeight);   
            pen.setFont(getFont());
            
            top = pen.getVisibleTop();
            bottom = pen.getVisibleBottom();
            clipRect = pen.getClip(); 
            clipBottom = clipRect.bottom;
            // Lines ending within whichever is larger, the clip or the area, count as fully
            // visible when cropped text is not drawn.
            maxBottom = clipBottom;
            if (maxBottom < mTextAreaHeight)
                maxBottom = mTextAreaHeight;
            if (top < clipRect.top)
                top = clipRect.top;
            if (bottom > clipRect.bottom)
                bottom = clipRect.bottom;
            // An empty clip, or one lying wholly outside the text area, draws nothing.
            if (clipRect.left >= clipRect.right ||
                clipRect.right <= -1 ||
                clipRect.left >= mTextAreaWidth)
            {
                RectCache.release(clipRect);
                pen.pop();
                return;
            }
            RectCache.release(clipRect);
            verticalPadding = getVerticalPadding();
            width = getWrapWidth();
            alignment = getAlignment();
            tabIncrement = getTabIncrement();
            // Starts at the first line touching the visible top, in text coordinates after scroll
            // and padding.
            firstLine = getLineForVertical(top + mFirstPixel - verticalPadding);
            lineCount = getLineCount();
            spanEnd = -1;
            
//  start loop from the first line displayed

            if (firstLine == 0)
                previousEnd = 0;
            else
            {
                previousEnd = getLineStart(firstLine - 1);
                previousEnd += getLineVisibleLength(firstLine - 1);
            }
            lineTop = getLineTop(firstLine);
            offsetLeft = getDisplayHorizontalScroll();
            for (line = firstLine; line < lineCount &&
                                        lineTop < bottom +
                                                    mFirstPixel -
                                                    verticalPadding;
                                        lineTop = lineBottom, line++)  
            {
                lineStart = getLineStart(line);
                lineBottom = getLineBottom(line);
                lineBaseline = getLineBaseline(line);
                lineVisibleLength = getLineVisibleLength(line);
                lineEnd = getLineEnd(line);
                paragraphStart = getLineParagraphStart(line);
                lineOffset = lineTop -
                             getLineTop(getLineForOffset(paragraphStart));
                lineFlags = getLineFlags(line);

                // Paragraph spans are fetched again only after passing the last span transition,
                // sharing one lookup across lines.
                if (lineStart >= spanEnd)
                {
                    int spanPosition;

                    if (text instanceof Spanned)
                    {
                        spanPosition =
			  ((Spanned)text).nextSpanTransition(lineStart, textLength,
							     ParagraphSpan.
							     PARAGRAPH_SPAN_TYPE);
                        spans = ((Spanned) text).getSpansOverlapping(
                                lineStart,
                                spanPosition,
                                ParagraphSpan.PARAGRAPH_SPAN_TYPE);
                                
                        if (spans != null && spans.length > 1)
                        {
                            SpanUtils.sortRulers(((Spanned) text), spans);
                        }
                        
                        spanEnd = spanPosition;
                    }
                    else
                    {
                        spans = null;
                        spanEnd = text.length();
                    }
                }
                                               
                pen.push();
                // Each line is clipped from its own top, so its drawing cannot spill onto the
                // lines above.
                pen.setClip(-offsetLeft - 1,
                            lineTop - mFirstPixel + verticalPadding,
                            width - offsetLeft,
                            clipBottom);   
                if (mDrawBottomCroppedText || lineBottom <= mFirstPixel + maxBottom)
                {
                    drawText(pen,
                                -offsetLeft,
                                width,
                                lineTop - mFirstPixel + verticalPadding,
                                lineBaseline - mFirstPixel + verticalPadding,
                                lineBottom - mFirstPixel + verticalPadding,
                                text, paragraphStart,
                                previousEnd,
                                lineStart,
                                lineStart + lineVisibleLength,
                                lineEnd,
                                spans,
                                alignment,
                                tabIncrement,
                                lineFlags,
                                lineOffset);
                }
                pen.pop();
            
                previousEnd = lineStart + lineVisibleLength;
            }

            pen.pop();
        }
    }

// public ///////////////////////////////////////////////////////////////////

    public boolean scrollDown()
    {
        synchronized (getContents())
        {
            int lineNumber;
            int vertical = getVerticalScroll();
    
            // Already at the top, so nothing scrolls.
            if (vertical == 0)
                return false;
            
            lineNumber = getLineForVertical(vertical);
            
            // If the view starts exactly on a line, step back one more pixel to reach the previous
            // line.
            if (vertical == getLineTop(lineNumber))
                lineNumber = getLineForVertical(vertical - 1);
            setVerticalScroll(getLineTop(lineNumber));
            
            return true;
        }
    }
    
    public boolean scrollUp()
    {
        synchronized (getContents())
        {
            int line;
            int offset;
            int vertical = getVerticalScroll();
            
            line = getLineForVertical(vertical + getTextAreaHeight());
            
            // The last line is already visible.
            if (line >= getLineCount())
                return false;
                
            // Scrolls just enough to show the line below the area fully at the bottom.
            offset = getLineBottom(line) - getTextAreaHeight();
            if (offset < 0)
                offset = 0;
            if (offset != vertical)
            {
                setVerticalScroll(offset);
                
                return true;
            }
    
            return false;
        }
    }

    public boolean canScrollUp()
    {
        if (getTextAreaHeight() + getVerticalScroll() < getTextHeight())
            return true;
        
        return false;
    }

    public boolean canScrollDown()
    {
        if (getVerticalScroll() > 0)
            return true;

        return false;
    }

    public boolean pageUp(int lines)
    {
        int i;
        boolean success = false;

        for (i = 0; i < lines; i++)
        {
            if (pageUp() == false)
                break;
            success = true;
        }
        
        return success;
    }

    /**
     * Sets the vertical scroll to display the previous full text area or less.
     *
     * @return <code>true</code> if the vertical scroll was changed,
     * <code>false</code> otherwise.
     */
    public boolean pageUp()
    {
        synchronized (getContents())
        {
            int vertical, offset;
            // Pages by the area height, but never by more than the window height.
            int windowHeight = getWindow().getHeight();
            
            offset = getTextAreaHeight();
            if (offset > windowHeight)
            {
                offset = windowHeight;
            }
    
            vertical = getVerticalScroll();
            offset = vertical - offset;
            if (offset < 0)
                offset = 0;
            if (offset != vertical)
            {
                setVerticalScroll(offset);
                
                return true;
            }
    
            return false;
        }
    }
    
    public boolean pageDown(int lines)
    {
        int i;
        boolean success = false;

        for (i = 0; i < lines; i++)
        {
            if (pageDown() == false)
                break;
            success = true;
        }
        
        return success;
    }

    /**
     * Sets the vertical scroll to display the next full text area or less.
     *
     * @return <code>true</code> if the vertical scroll was changed,
     * <code>false</code> otherwise.
     */
    public boolean pageDown()
    {
        synchronized (getContents())
        {
            int vertical, offset;
            int windowHeight = getWindow().getHeight();
            
            offset = getTextAreaHeight();
            if (offset > windowHeight)
            {
                offset = windowHeight;
            }
    
            vertical = getVerticalScroll();
            offset = vertical + offset;
            // Stops at the last full area; text shorter than the area clamps to 0.
            if (offset > getTextHeight() - getTextAreaHeight())
                offset = getTextHeight() - getTextAreaHeight();
            if (offset < 0)
                offset = 0;
            if (offset != vertical)
            {
                setVerticalScroll(offset);

                return true;
            }
            
            return false;
        }
    }

    public boolean pageToHome()
    {
        synchronized (getContents())
        {
            if (getVerticalScroll() != 0)
            {
                setVerticalScroll(0);
                
                return true;
            }
            
            return false;
        }
    }
    
    public boolean pageToEnd()
    {
        synchronized (getContents())
        {
            int height = getTextHeight() - getTextAreaHeight();
            
            if (height < 0)
                height = 0;
            if (getVerticalScroll() != height)
            {
                setVerticalScroll(height);
                
                return true;
            }
            
            return false;
        }
    }


    /**
     *  Attaching a scrollbar to a wrapped text component shows vertical position
     *  in a separate Scrollbar component. The scrollbar can also be used to
     *  scroll the wrapped text component's view.
     * 
     *  @param scrollbar the Scrollbar object to attach
     */
    public final void attachScrollbar(Scrollbar scrollbar)
    {
        synchronized (getContents())
        {
            // A new scrollbar is brought up to date at once instead of waiting for the next
            // scroll.
            scrollbar.setData(getVerticalScroll(), getTextAreaHeight(),
                            getTextHeight());
            scrollbar.invalidate();
            if (mScrollbars == null)
                mScrollbars = new Vector();
            // The same scrollbar may be added twice; each copy is updated, and removeElement drops
            // only one.
            mScrollbars.addElement(scrollbar);
        }
    }
    
    /**
     *  Detaches the scrollbar from a wrapped text component. Scrollbar can
     *  no longer scroll the wrapped view after this detachment. It's safe
     *  to call this method with the scrollbar that is not attached to the
     *  wrapped text, or the wrapped text does not have any attached scrollbar.
     * 
     *  @param scrollbar the Scrollbar object to detach
     */
    public final void detachScrollbar(Scrollbar scrollbar)
    {
        synchronized (getContents())
        {
            if (mScrollbars != null)
                mScrollbars.removeElement(scrollbar);
        }
    }
    
    Scrollbar getAttachedScrollbar()
    {
        // Returns the earliest attached scrollbar, or null when none are attached.
        if (mScrollbars != null && mScrollbars.size() > 0)
            return (Scrollbar) mScrollbars.elementAt(0);
        
        return null;
    }
    
    /**
     *  Called from the code that change scroll position to update attached
     *  scrollbar.
     */
    private void updateScrollbars()
    {
        synchronized (getContents())
        {
            if (mScrollbars != null)
            {
                int i, count;
                Scrollbar scrollbar;
                int firstPixel = getVerticalScroll();
                int textAreaHeight = getTextAreaHeight();
                int textHeight = getTextHeight();
                
                count = mScrollbars.size();
                for (i = 0; i < count; i++)
                {
                    scrollbar = (Scrollbar) mScrollbars.elementAt(i);
                    scrollbar.setData(firstPixel, textAreaHeight, textHeight);
                    scrollbar.invalidate();
                }
            }
        }
    }

    /**
     * Draws the text relative to (0, 0).
     * 
     * @param pen the Pen used to draw
	 * @param left the left of the line in display coordinates
	 * @param right the right of the line in display coordinates
	 * @param top the top of the line in display coordinates
	 * @param base the baseline of the line in display coordinates
	 * @param bottom the bottom of the line in display coordinates
     * @param text the CharSequence used for drawing
     * @param paragraphStart the paragraph start offset
	 * @param paragraphEnd the visible end offset of the previous line
		 * @param start the start offset of the line
	 * @param ve the visible end offset of the line,
	 * <code>ve</code> should not be less than <code>start</code>.
     * @param le the end offset or the line
     * @param spans the array of spans attached to the text
     * @param align int holding one of ParagraphSpan alignment values
	 * @param tabWidth the tab width of the line
	 * @param lineFlags the flags of the line
	 * @param lineOffset the vertical offset of the line from the top of its paragraph
     */
	protected int drawText(Pen pen, int left, int right, int top, int base, int bottom,
						 CharSequence text, int paragraphStart, int paragraphEnd, int start, int ve, int le,
						 Object[] spans, int align, int tabWidth, int lineFlags, int lineOffset)
    {
		return ParagraphSpan.Set.drawText(pen, left, right, top, base, bottom,
										  text, paragraphStart, paragraphEnd, start, ve, le, spans,
										  align, tabWidth, lineFlags, lineOffset);
    }

// private //////////////////////////////////////////////////////////////////////

    private int mFirstPixel;
    private int mLeftPixel;
    private int mTextAreaWidth;
    private int mTextAreaHeight;
    private boolean mGrowFromBottom;
    private boolean mDrawBottomCroppedText = true;
	/**
	 * Unused here; bringPointIntoView declares its own local of the same name.
	 */
	private static final int SCROLL_CONTEXT = 20;
    
    /**
     *  Vector of scrollbars we update on vertical scrolling. The same scrollbar
     *  can appear multiple times in the Vector, and we'll update on each call.
     */
    private Vector mScrollbars = null;
}
