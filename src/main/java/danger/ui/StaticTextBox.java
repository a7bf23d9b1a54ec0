/*
 * A non-editable text control that lays wrapped text inside a border whose padding depends on
 * three things: whether a frame is drawn, whether the box accepts focus, and whether a title label
 * sits on top. The border getters feed recalcTextArea, which sets the text-area size and wrap
 * width whenever the size, border or title changes. paint draws the frame and title through
 * drawFrame, then shifts the pen by the left and top borders in drawContent before the superclass
 * draws the text. Layout, span edits and painting lock on the current contents object. Optional
 * auto-resize sets the height to the text height plus borders and can ask the parent to reflow
 * siblings by the change.
 */
package danger.ui;

import danger.app.Event;
import danger.text.span.CharacterSpan;
import danger.text.span.QuoteHackSpan;
import danger.text.span.Spannable;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.util.StringUtils;

/**
 * A non-editable text box.  Can contain one line or more lines of text.
 */
public class StaticTextBox extends DisplayText implements Spanned, TextControl {
   
   /**
    * Creates an empty StaticTextBox.
    */
   public StaticTextBox() {
      this(null);
   }
   
   /**
    * Creates a StaticTextBox with the given text.
    */
   public StaticTextBox(String text) {
      // The initial text and the contents sequence are passed separately; the contents start as an
      // empty SpannableString.
      super(text, new SpannableString(""), Font.findSystemFont(), 14, 20);
      // Padding is set to 3 before the first setSize, so the initial height is the text height
      // plus 3 above and 3 below when there is no title. setAcceptFocus(false) then reruns
      // updateBorderPadding, which can lower the padding without changing that height unless
      // auto-resize is on.
      mBorderPadding = 3;
      setSize(DEFAULT_WIDTH, getTextHeight() + getTopBorder() + getBottomBorder());
      setAcceptFocus(false);
   }

   StaticTextBox(String initialText, CharSequence text, Font font, int textSize,
         int tabWidth) {
      super(initialText, text, font, textSize, tabWidth);
      mBorderPadding = 3;
      setSize(DEFAULT_WIDTH, getTextHeight() + getTopBorder() + getBottomBorder());
      setAcceptFocus(false);
   }
   
   public boolean
   eventWidgetUp(int keyCode, Event anEvent) {
      // A widget code of -2 sends the control's event and consumes the key even when the box is
      // unfocused; other codes go to the superclass.
      if (-2 == keyCode) {
         sendEvent();
         return true;
      } else {
         return super.eventWidgetUp(keyCode, anEvent);
      }
   }
   
   public boolean
   eventKeyUp(char keyCode, Event anEvent) {
      // Return fires the event only when the box has focus; otherwise it returns false so the key
      // is not consumed.
      if ('\r' == keyCode) {
         if (isFocused()) {
            sendEvent();
            return true;
         } else {
            return false;
         }
      } else {
         return super.eventKeyUp(keyCode, anEvent);
      }
   }
   
   /**
    * The focus padding serves two purposes: it becomes the border padding of a focusable box
    * without a frame, and it offsets the title in both getTopBorder and drawFrame.
    */
   protected int getFocusPadding() {
      return 1;
   }
   
   public void
   setAcceptFocus(boolean f) {
      super.setAcceptFocus(f);
      updateBorderPadding();
   }
   
   public int
   getBackgroundColor() {
      // The style's focus-dependent background applies only to focusable boxes; other boxes keep
      // the inherited color.
      if (getAcceptFocus()) {
         return mStyle.getBackgroundColor(isFocused());
      } else {
         return super.getBackgroundColor();
      }
   }
   
   public int
   getTextBackgroundColor() {
      return getBackgroundColor();
   }
   
   public int
   getTextColor() {
      return mStyle.getTextColor(isEnabled(), isFocused());
   }
   
   public int
   getTextOutlineColor() {
      return mStyle.getTextOutlineColor(isEnabled(), isFocused());
   }
   
   /**
    * The right and bottom borders are final and always equal the padding; only the left border may
    * be overridden.
    */
   protected final int getRightBorder() {
      return mBorderPadding;
   }
   
   protected final int getBottomBorder() {
      return mBorderPadding;
   }
   
   protected int getLeftBorder() {
      return mBorderPadding;
   }
   
   protected final int getTopBorder() {
      // With no title the top border is just the padding. Otherwise it is the label font height
      // plus an adjustment plus the padding. With ascent 10, descent 3, a frame and padding 3, the
      // result is 13 - 2 + 3 = 14.
      CharSequence title = getTitleSequence();
      if (title == null || title.length() == 0) {
         return mBorderPadding;
      } else {
         Font font = mStyle.getLabelFont(true);
         int top = font.getAscent() + font.getDescent();
         // A framed title overlaps the frame line, so 2 is taken off. A focusable box adds its
         // focus padding, or 1 when that is 0. A plain box adds 1.
         if (getHasBorder()) {
            top -= 2;
         } else if (getAcceptFocus()) {
            int padding = getFocusPadding();
            if (getFocusPadding() == 0) {
               top++;
            } else {
               top += padding;
            }
         } else {
            top++;
         }
         top += mBorderPadding;
         return top;
      }
   }
   
   public int
   getBaseline() {
      // Adding the top border to the first line's baseline lets callers align other views with the
      // box's first line of text.
      return getTopBorder() + getLineBaseline(0);
   }
   
   private void recalcTextArea() {
      int myWidth = getWidth();
      int myHeight = getHeight();
      // The text area is the view size minus the borders. A 100-wide view with 3-pixel side
      // borders gives 94, which chooseWrapWidth then maps to the wrap width.
      int textWidth = myWidth - (getLeftBorder() + getRightBorder());
      int textHeight = myHeight - (getTopBorder() + getBottomBorder());
      setTextAreaWidth(textWidth);
      setTextAreaHeight(textHeight);
      int wrapWidth = chooseWrapWidth(textWidth);
      setWrapWidth(wrapWidth);
   }
   
   /**
    * This is where subclasses may reserve slop space
    */
   protected int chooseWrapWidth(int textWidth) {
      return textWidth;
   }
   
   public final void
   getPointRect(Rect outRect, int charOffset) {
      synchronized (getContents()) {
         super.getPointRect(outRect, charOffset);
         // The superclass reports positions in text-area coordinates; translating by the left and
         // top borders gives view coordinates.
         outRect.translate(getLeftBorder(), getTopBorder());
      }
   }
   
   protected void
   bringPointIntoView(int position) {
      synchronized (getContents()) {
         super.bringPointIntoView(position);
         // After the superclass scrolls internally, the caret rectangle in view coordinates is
         // passed to the parent so the parent can scroll too, but only while focused. The pooled
         // rect must go back to RectCache.
         final Rect r = RectCache.uninitialized();
         getPointRect(r, position);
         if (mParent != null && isFocused()) {
            mParent.keepRectInView(this, r);
         }
         RectCache.release(r);
      }
   }
   
   /**
    * Draw the border and/or label.
    */
   protected void
   drawFrame(Pen pen, Rect bounds) {
      // bounds belongs to the caller and is adjusted below, so its top and bottom are saved here
      // and restored at the end.
      int saveTop = bounds.top;
      int saveBottom = bounds.bottom;
      // When the border follows scrolling, the frame moves with the text. With a text height of
      // 200, an area of 100 and a scroll of 30, the top moves up 30 and the bottom moves down 200
      // - 100 - 30 = 70.
      if (mBorderShowsScrolling) {
         bounds.top -= getVerticalScroll();
         if (getTextHeight() > getTextAreaHeight()) {
            bounds.bottom += getTextHeight() - getTextAreaHeight() - getVerticalScroll();
         }
      }
      if (getHasBorder()) {
         final Font font = mStyle.getLabelFont(isEnabled());
         final CharSequence title = getTitleSequence();
         final boolean hasTitle = title.length() != 0;
         int dy = 0;
         int radius = 2;
         int bottomFudge = 0;
         int penWidth = 1;
         // An enabled box gets a 2-pixel pen, radius 3, and a 1-pixel inset on the right and
         // bottom; a disabled box gets a 1-pixel pen and radius 2.
         if (isEnabled()) {
            radius = 3;
            bottomFudge = 1;
            penWidth = 2;
         }
         // The frame's top is lowered so the frame line passes through the title. dy is the title
         // baseline, 2 below that line.
         if (hasTitle) {
            bounds.top += font.getAscent() - 2;
            dy = bounds.top + 2;
            if (!isEnabled()) {
               bounds.top += 1;
            }
         }
         // The title is truncated to the view width minus 16, leaving room for the 8-pixel title
         // inset and the gap cut into the frame.
         final CharSequence truncatedTitle = StringUtils.truncateSequence(title, (getWidth() - 16), font, 2);
         if (!isTransparent()) {
            pen.setColor(getBackgroundColor());
            pen.fillRoundRect(bounds, radius, radius);
            // A rounded patch in the text background color runs from left+6 to left+10 plus the
            // title advance, masking the frame behind the title.
            if (hasTitle) {
               pen.setColor(getTextBackgroundColor());
               pen.fillRoundRect(bounds.left + 6, dy - font.getAscent(),
                     bounds.left + 10 + CharacterSpan.Series.getAdvance(font, truncatedTitle), dy + font.getDescent(),
                     radius, radius);
               
            }
         }
         if (shouldDrawTextBackground()) {
            pen.setColor(getTextBackgroundColor());
            pen.fillRect(
                  bounds.left + mBorderPadding,
                  bounds.top + mBorderPadding,
                  bounds.right - (getRightBorder()),
                  bounds.bottom - (getBottomBorder()));
         }
         if (hasTitle) {
            pen.setColor(getTextColor());
            pen.setFont(font);
            CharacterSpan.Series.drawText(pen, bounds.left + 8, dy, truncatedTitle);
         }
         pen.setSize(penWidth, penWidth);
         pen.setColor(mStyle.getFrameColor(isEnabled(), isFocused()));
         // The same rounded rectangle is stroked three times with different clips. The clips cover
         // the area below the title, a strip to the left of the title and the area right of the
         // title's end, which leaves a gap in the frame where the title reads.
         if (hasTitle) {
            pen.push();
            pen.setClip(bounds.left, dy + font.getDescent(), bounds.right, bounds.bottom);
            pen.drawRoundRect(bounds.left, bounds.top, bounds.right - bottomFudge, bounds.bottom - bottomFudge, radius, radius);
            pen.pop();
            pen.push();
            pen.setClip(bounds.left, dy - font.getAscent(), 6, dy + font.getDescent());
            pen.drawRoundRect(bounds.left, bounds.top, bounds.right - bottomFudge, bounds.bottom - bottomFudge, radius, radius);
            pen.pop();
            pen.push();
            pen.setClip(bounds.left + 10 + CharacterSpan.Series.getAdvance(font, truncatedTitle), dy - font.getAscent(),
                  bounds.right, dy + font.getDescent());
            pen.drawRoundRect(bounds.left, bounds.top, bounds.right - bottomFudge, bounds.bottom - bottomFudge, radius, radius);
            pen.pop();
         } else {
            pen.drawRoundRect(bounds.left, bounds.top, bounds.right - bottomFudge, bounds.bottom - bottomFudge, radius, radius);
         }
      } else {
         // A box without a frame fills its whole bounds and draws the title in the top-left
         // corner, inset by the focus padding when focusable. The title is truncated to the width
         // minus twice that inset.
         if (!isTransparent()) {
            pen.setColor(getBackgroundColor());
            pen.fillRect(bounds);
         }
         final CharSequence title = getTitleSequence();
         if (title.length() != 0) {
            final Font font = mStyle.getLabelFont(isEnabled());
            final int padding = getAcceptFocus() ? getFocusPadding() : 0;
            final CharSequence truncatedTitle = StringUtils.truncateSequence(title, getWidth() - 2 * padding, font, 2);
            pen.setColor(getTextColor());
            pen.setFont(font);
            CharacterSpan.Series.drawText(pen, bounds.left + padding, bounds.top + font.getAscent() + padding,
                  truncatedTitle);
         }
      }
      // The pen size is reset because the framed branch may leave it at 2.
      pen.setSize(1, 1);
      bounds.top = saveTop;
      bounds.bottom = saveBottom;
   }
   
   /**
    * Determines whether text background is to be drawn.
    *
    * @return <code>true</code> if the text background is to be drawn, <code>false</code> otherwise
    */
   boolean shouldDrawTextBackground() {
      return !isTransparent();
   }

   
   public void
   paint(Pen pen) {
      synchronized (getContents()) {
         final Rect bounds = getBounds();
         drawFrame(pen, bounds);
         // getBounds supplies a pooled rect, which is returned once the frame is drawn.
         RectCache.release(bounds);
         
         pen.setColor(getTextColor());
         pen.setTextOutlineColor(getTextOutlineColor());
         pen.setTextShadowColor(mStyle.getColor(0x7F));
         
         pen.push();
         // The text clip follows the scrolled frame and is kept inside the view. With a top border
         // of 5 and a scroll of 30, clipT becomes -25 and is clamped to 0.
         if (mBorderShowsScrolling) {
            int clipT = getTopBorder();
            int clipB = getHeight() - getBottomBorder();
            clipT = clipT - getVerticalScroll();
            if (getTextHeight() > getTextAreaHeight()) {
               clipB += getTextHeight() - getTextAreaHeight() - getVerticalScroll();
            }
            if (clipT < 0) {
               clipT = 0;
            }
            if (clipB > getHeight()) {
               clipB = getHeight();
            }
            pen.setClip(getLeftBorder() - 1, clipT, getWidth() - getRightBorder(), clipB);
         }

         drawContent(pen);
         
         pen.pop();
      }
   }

   protected void
   drawContent(Pen pen) {
      // This offset puts the text origin inside the borders; getPointRect applies the same
      // translation.
      pen.offset(getLeftBorder(), getTopBorder());
      super.paint(pen, !mBorderShowsScrolling);
   }

   
   public void
   clear() {
      setText("");
   }
   
   public void
   setText(String text) {
      setText((CharSequence) text);
   }
   
   public void
   setText(CharSequence text) {
      // Null is treated as empty. Spanned input is wrapped in a new SpannableString; any other
      // sequence is flattened to a String.
      if (text == null) {
         text = "";
      }
      CharSequence s;
      if (text instanceof Spanned) {
         s = new SpannableString(text);
      } else {
         s = text.toString();
      }
      synchronized (getContents()) {
         if (mWantQuoteHack) {
            // A plain String cannot hold spans, so it is promoted before a QuoteHackSpan covering
            // the whole text is attached.
            if (s instanceof String) {
               s = new SpannableString(s);
            }
            ((Spannable) s).setSpan(new QuoteHackSpan(), 0, s.length(), 6);
         }
         setTextInternal(s);
      }
   }
   
   /**
    * Sets whether the StaticTextBox resizes its height to fit its text.
    * 
    * @param f if true, the height of the StaticTextBox follows the height of its text.
    * Default: false.
    */
   public void
   setAutoResize(boolean f) {
      // Turning auto-resize on fits the height immediately; turning it off leaves the current
      // height as is.
      synchronized (getContents()) {
         mAutoResize = f;
         if (f) {
            chooseHeight();
         }
      }
   }

   /**
    * @return true if the StaticTextBox resizes its height to fit its text
    */
   public boolean
   getAutoResize() {
      return mAutoResize;
   }

   /**
    * Sets whether the StatcTextBox automatically reflows any child items when
    * its text grows or shrinks, making the StaticTextBox taller.
    */
   public void
   setAutoReflowChildren(boolean f) {
      synchronized (getContents()) {
         mAutoReflowChildren = f;
      }
   }

   public void
   setWantQuoteHack(boolean f) {
      // The lock is taken on the contents in place at entry. Calling with the current value
      // changes nothing.
      CharSequence text = getContents();
      boolean wrapped;
      synchronized (text) {
         if (f == mWantQuoteHack) {
            return;
         }
         if (!f) {
            // Disabling removes every QuoteHackSpan from the current contents in place, without
            // replacing the text.
            if (text instanceof Spannable) {
               Object[] spans = ((Spannable) text).getAllSpans(QuoteHackSpan.class);
               if (spans != null) {
                  for (int i = 0; i < spans.length; i++) {
                     ((Spannable) text).removeSpan(spans[i]);
                  }
               }
            }
         } else {
            wrapped = false;
            // Non-spannable contents are cast to String here, then wrapped and installed with
            // setTextInternal. Spannable contents receive the span in place.
            if (!(text instanceof Spannable)) {
               wrapped = true;
               text = new SpannableString((String) text);
            }
            ((Spannable) text).setSpan(new QuoteHackSpan(), 0, text.length(), 6);
            if (wrapped) {
               setTextInternal(text);
            }
         }
         mWantQuoteHack = f;
      }
   }
   
   public boolean
   getWantQuoteHack() {
      return mWantQuoteHack;
   }

   protected void
   onSetHasBorder(boolean b) {
      updateBorderPadding();
   }

   private void
   updateBorderPadding() {
      synchronized (getContents()) {
         // The padding is 3 with a frame, the focus padding for a focusable box without one, and 0
         // otherwise. Height is chosen before recalcTextArea so the text area uses the new height.
         if (getHasBorder()) {
            mBorderPadding = 3;
         } else if (getAcceptFocus()) {
            mBorderPadding = getFocusPadding();
         } else {
            mBorderPadding = 0;
         }
         if (mAutoResize) {
            chooseHeight();
         }
         recalcTextArea();
         invalidate();
      }
   }

   protected void
   onSetTitle(String title) {
      synchronized (getContents()) {
         recalcTextArea();
         invalidate();
      }
   }

   protected void
   textHeightChanged(int oldHeight, int newHeight) {
      synchronized (getContents()) {
         // Resizing before the superclass hook means the hook runs with the box already at its new
         // height.
         if (mAutoResize) {
            chooseHeight();
         }
         super.textHeightChanged(oldHeight, newHeight);
      }
   }

   void
   chooseHeight() {
      int oldHeight = getHeight();
      // The height changes only when it differs. With a text height of 40, borders of 3 and 3, and
      // an old height of 30, the new height is 46 and the parent is asked to reflow by +16.
      int newHeight = getTextHeight() + getTopBorder() + getBottomBorder();
      if (newHeight != oldHeight) {
         setHeight(newHeight);
         if (mParent != null && mAutoReflowChildren) {
            mParent.reflowChildren(this, newHeight - oldHeight);
         }
      }
   }
   
   public void
   setSize(int width, int height) {
      synchronized (getContents()) {
         super.setSize(width, height);
         // The text area is recalculated after the superclass stores the new size, because
         // recalcTextArea reads getWidth and getHeight.
         recalcTextArea();
      }
   }

   /**
    * Returns the number of pixels this StaticTextBox would need to render a given
    * number of lines of text. This includes space for the border and padding,
    * if present.
    */
   public int
   getHeightForLines(int numberOfLines) {
      // For n lines, the result is n line heights with the inter-line spacing between them, plus
      // the final-line spacing and the borders. With ascent 10, descent 3, spacing 2, final
      // spacing 0, borders 3 and 3, and n = 2, it gives 15*2 - 2 + 0 + 6 = 34.
      return (getFont().getAscent() + getFont().getDescent() + getLineSpacing())
            * numberOfLines - getLineSpacing() + getFinalLineSpacing() + getTopBorder()
            + getBottomBorder();
   }

   public final void
   setBorderShowsScrolling(boolean f) {
      mBorderShowsScrolling = f;
      invalidate();
   }

   public final boolean
   getBorderShowsScrolling() {
      return mBorderShowsScrolling;
   }

   protected final Object[]
   getVisibleSpans(Class kind) {
      // With no window there is no visible area, so null is returned. Otherwise the window
      // rectangle is converted to local coordinates and only its vertical extent is used.
      Window w = getWindow();
      if (w == null) {
         return null;
      }
      final Rect areaBounds = RectCache.make(0, 0, w.getWidth(), w.getHeight());
      windowToLocal(areaBounds);;
      int top = areaBounds.top;
      int bottom = areaBounds.bottom;
      RectCache.release(areaBounds);
      return getVisibleSpans(kind, top, bottom);
   }

   protected final Object[]
   getVisibleSpans(Class kind, int top, int bottom) {
      // The range is clamped to the text area, then converted into scrolled text coordinates.
      if (top < getTopBorder()) {
         top = getTopBorder();
      }
      if (bottom > getHeight() - getBottomBorder()) {
         bottom = getHeight() - getBottomBorder();
      }
      top -= getTopBorder();
      bottom -= getTopBorder();
      top += getVerticalScroll();
      bottom += getVerticalScroll();
      int topLine = getLineForVertical(top);
      int bottomLine = getLineForVertical(bottom);
      int spacing = (bottomLine == getLineCount() - 1 ? getFinalLineSpacing()
            : getLineSpacing());
      // A top line that starts above the range is only partly visible, so the next line is used
      // instead, unless it is the last line.
      if (topLine < getLineCount() - 1) { // don't need to do the next line
         int topTest = getLineTop(topLine);
         if (topTest != top) {
            topLine += 1;
         }
      }
      if (bottomLine > 0) { // don't need to do the next line:
         int bottomTest = getLineBottom(bottomLine) - spacing;
         if (bottomTest > bottom) {
            bottomLine -= 1;
         }
      }
      int start = getLineStart(topLine);
      int end = getLineEnd(bottomLine);
      Object spans[] = getSpansOverlapping(start, end, kind);
      return spans;
   }
   
   void
   invalidateLines(int start, int end) {
      int lineCount = getLineCount();
      // Both indices are clamped to the valid line range; with no lines, both become 0.
      if (start >= lineCount) start = lineCount - 1;
      if (end >= lineCount) end = lineCount - 1;
      if (start < 0) start = 0;
      if (end < 0) end = 0;
      // Line positions are turned into view y by adding the top border and vertical padding and
      // subtracting the scroll. The first line's area extends up to 0 and the last line's down to
      // the full view height.
      int yOffset = getTopBorder() + getVerticalPadding() - getVerticalScroll();
      int top = yOffset + getLineTop(start);
      if (start == 0) top = Math.min(top, 0); // NEEDSWORK: should figure out real top edge
      int bottom = yOffset + getLineBottom(end);
      if (end == lineCount - 1) bottom = Math.max(bottom, getHeight()); // NEEDSWORK: real bottom
      invalidate(0, top, getWidth(), bottom);
   }

   /**
    * DEFAULT_WIDTH is the width every constructor uses before the caller resizes.
    */
   static final int DEFAULT_WIDTH = 20;
   static final int DEFAULT_TAB_INCREMENT = 20;
   
   private int     mBorderPadding;
   private boolean mWantQuoteHack              = false;
   private boolean mAutoResize                 = false;
   /**
    * Reflow defaults to on but only takes effect when chooseHeight runs, which happens under
    * auto-resize or when a caller invokes it.
    */
   private boolean mAutoReflowChildren         = true;
   private boolean mBorderShowsScrolling       = false;
}
