package danger.ui;

import danger.app.Event;
import danger.font.FontManager;
import danger.text.span.CharacterSpan;
import danger.util.DEBUG;
import danger.util.LineBreaker;
import danger.util.StringUtils;

/**  
  * The CheckBox control is a text string with a check box before it. 
  * You may call the setEvent() method to be notified each time
  * the user toggles the CheckBox.
  * <blockquote><pre><code>
  * CheckBox box=new CheckBox("Example");
  * </code></pre></blockquote>
  */
public class CheckBox extends Control {

	/** 
	  * Creates a CheckBox control with no title.
	  */
	public CheckBox() {
		this(null);
	}
	
	/** 
      * Creates a CheckBox control with the given title.
      *	@param title The text to be displayed on the CheckBox control.
      */
	public CheckBox(String title) {
		this((CharSequence)title);
	}
	
	/** 
      * Creates a CheckBox control with the given title.
      *	@param title The text to be displayed on the CheckBox control.
      */
	public CheckBox(CharSequence title) {
		super(title);
		// Width 0 asks resize to compute the natural size from the box, bitmap and title.
		resize(0);
	}
    
    /**
     * <p>The setDescriptionText() method sets the string that will appear on the same line, to
     * the right of the check box.</p>
     * <blockquote><pre><code>
     *    checkbox.setDescriptionText("might be overlooked and discarded"); 
     * </code></pre></blockquote>
     *
     * @param text The text string to set.
     */
    public void setDescriptionText(CharSequence text) {
        mDescText = text;
        updateDescription();
    }
    
    /**
     * <p>The getDescriptionText() method returns the current string that will appear on 
     * the same line, to the right of the check box.</p>
     * <blockquote><pre><code>
     *    String string = checkbox.getDescriptionText(); 
     * </code></pre></blockquote>
     *
     * @return Returns the description text of the <code>CheckBox</code> object.
     */
    public CharSequence getDescriptionText() {
        return mDescText;
    }
    
    /**
     * <p>The getDescription() method returns the StaticTextBox control that contains
     * the text that appears on the same line as the checkbox, to the right of the 
     * check box.</p> 
     * <blockquote><pre><code>
     *    StaticTextBox control = checkbox.getDescription(); 
     * </code></pre></blockquote>
     *
     * @return Returns the StaticTextBox that contains the description text.
     */
    public StaticTextBox getDescription() {
        return mDescription;
    }
    
    /**
     * <p>Specifies the offset used for the dynamic width of the description text.
     * The default value is <code>5</code>.</p>
     * <blockquote><pre><code>
     *    checkbox.setDescriptionFillToRight (5); 
     * </code></pre></blockquote>
     *
     * @param fillToPixels The offset in pixels for the description's width.
     */
    public void setDescriptionFillToRight(int fillToPixels) {
        mDescOffset = fillToPixels;
        updateDescription();
    }
    
// overrides of Control and View info
    
    public void onAddedToParent() {
        super.onAddedToParent();
        
        // create the description text view, if there is one
        updateDescription();
    }
    
    protected void onHide() {
        super.onHide();
        if (mDescription != null)
            mDescription.hide();
    }
    protected void onShow() {
        super.onShow();
        if (mDescription != null)
            mDescription.show();
    }
    
    /**
     * Does nothing until there is description text and a parent, so it is called again from
     * onAddedToParent and from the group layout.
     */
    void updateDescription() {
        if (mDescText == null)
            return;
        
        Container parent = getParentContainer();
        if (parent == null)
            return;
        
        // we've got a description string to display.  make sure we've
        // got a StaticTextBox handy to display it (lazy instantiation)
        if (mDescription == null) {
            mDescription = new StaticTextBox();
            mDescription.setHasBorder(false);
            mDescription.show();
            
            updateDescriptionFont();
            
            // vertical position relative to this checkbox
            mDescription.setDynamicPosition(101, this, 2);
            
            // position the field at the current text x
            mDescription.setDynamicPosition(3, this, mTextX);
            
            mDescription.updateDynamicHorizontalPosition();
            mDescription.updateDynamicVerticalPosition();
            if (isTransparent()) {
                mDescription.setTransparent(true);
            }
            parent.addChild(mDescription);
        }
        
        mDescription.setText(mDescText);
        // set dynamic width according to the description offset
        mDescription.setDynamicWidth(200, this, mDescOffset);
        // Recomputes the dynamic width only when the parent extends past the text start, so the
        // width stays positive.
        if (parent.getRight() > mTextX) {
            mDescription.updateDynamicWidth();
        }
        // size the box to fit its text
        mDescription.setAutoReflowChildren(false);
        mDescription.setAutoResize(true);
        mDescription.setAutoReflowChildren(true);
        
    }
    
    public void setTransparent(boolean t) {
        super.setTransparent(t);
        // set description box transparency, if applicable
        if (mDescription != null)
            mDescription.setTransparent(t);
    }
    /** @hide for internal framework use only */
    public void onSystemFontChangedInternal(int systemFontSize) {
        // do this before the container updates its layout when
        // we propagate this message to it eventually
        calcSize();

        if (mDescription != null)
            updateDescriptionFont();
        super.onSystemFontChangedInternal(systemFontSize);
    }
    
    private void updateDescriptionFont() {
        // medium for the large system font size, small for anything else
        int fontSize;
        if (FontManager.getCurrentFontSize() == FontManager.getLargeFontSize())
            fontSize = FontManager.getMediumFontSize();
        else
            fontSize = FontManager.getSmallFontSize();
        mDescription.setFont(Font.findSystemFont().findVariant(fontSize));
    }
    
    public boolean willFocusWithin(Rect bounds) {
        // Counts as focusable within bounds when the top and bottom fit vertically and the left
        // edge lies inside horizontally, even if the right edge overflows.
        if (mTop >= bounds.top && (mTop + mHeight) <= bounds.bottom 
            && mLeft >= bounds.left && mLeft < bounds.right)
            return true;
        else
            return super.willFocusWithin(bounds);
    }
    
    /** Sets the label fonts and recalculates the size.
      */
    public void setLabelFont(Font font,Font font0) {
        setLabelFont(font, font0, true);
    }
    
    /** @hide for internal framework use only */
    public void setLabelFont(Font font,Font font0, boolean recalc) {
        super.setLabelFont(font, font0);
        if (recalc)
            calcSize();
    }
    
    /**
     * <p>Sets a bitmap graphic to be the check box label.</p>
     *
     * @param image The <code>Bitmap</code> image to set.
     */
    public void setBitmap(Bitmap image) {
        setBitmap(image, true);
    }
    
    /** @hide for internal framework use only */
    public void setBitmap(Bitmap image, boolean recalc) {
        // Bitmaps over 16 pixels on either side are scaled to 16x16, so the aspect ratio is not
        // kept.
        if(image!=null && (image.getWidth()>MAX_BITMAP_SIZE || image.getHeight()>MAX_BITMAP_SIZE))
            mBitmap=image.scaleTo(MAX_BITMAP_SIZE,MAX_BITMAP_SIZE);
        else
            mBitmap=image;
        if (recalc)
            calcSize();
    }
    
    /**
     * <p>Controls whether the bitmap should be inverted when the checkbox is
     * highlighted with the cursor.</p>
     *
     * @param b <code>true</code> to invert, <code>false</code> otherwise.
     */
    public void setBitmapInvertOnHighlight(boolean b) {
        mInvertOnHighlight=b;
    }
    
    /**
     * <p>Returns the <code>Bitmap</code> object that is currently being used as 
     * the image graphic for this checkbox.</p>
     *
     * @return Returns the <code>CheckBox</code> object's bitmap image.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
    
    /**
     * Calculates the size of the <code>CheckBox</code> object to fit
     * its contents, accounting for word wrapping if necessary.
     */
    public void calcSize() {
        // The height change is passed to the parent so it can move the views below this one.
        int oldHeight = getHeight();
        resize(0);
        int newHeight = getHeight();
        
        Container parent = getParentContainer();
        if (parent != null) {
            parent.reflowChildren(this, newHeight - oldHeight);
        }
    }
    
// internal stuff
    
    void resize(int width) {
        resize(width, Style.getCheckBoxWidth(), mStyle.getLabelFont(true));
    }
    
    /**
     * Nonzero width only sets the width; zero computes the whole layout. The checkBoxWidth
     * parameter is not used, Style.getCheckBoxWidth() is read again.
     */
    final void resize(int width, int checkBoxWidth, Font font) {
        
        if (width == 0) {
            int w = LEFT_MARGIN + Style.getCheckBoxWidth();

            CharSequence title = getTitleSequence();
            if (title.length() != 0 || mBitmap != null)
                w += TEXT_GAP;
            
            int h = font.getAscent() + font.getDescent();
            int bh = 0;
    
            if (mBitmap != null) {
                mBitmapX= w;
                w += mBitmap.getWidth();
                if(title.length() != 0)
                    w += BITMAP_TITLE_PADDING;
                else
                    w += RIGHT_MARGIN;
                    
                bh = mBitmap.getHeight();
                // A bitmap taller than the text is pinned to the top; a shorter one is centered,
                // e.g. h 12 and bh 8 gives y = 2.
                if(h<bh)
                    mBitmapY=TOP_MARGIN;
                else
                    mBitmapY=TOP_MARGIN + (h-bh)/2;
            }
            int dh = 0;
            
            // Text always starts after the box, gap and any bitmap.
            mTextX = w;
            
            if (mMultiline) {
                // keep the current width and wrap the title to it
                w = getWidth();
                
                int textWidth = w - mTextX - RIGHT_MARGIN;
                // No room to wrap yet, so size is left unchanged.
                if(textWidth<=0)
                    return;
                // Height reserves the larger line count of the two label fonts, so switching fonts
                // does not clip the wrapped text.
                int smallHeight = h * countLines(title,mStyle.getLabelFont(false), textWidth);
                int largeHeight = h * countLines(title,mStyle.getLabelFont(true), textWidth);
                
                dh = smallHeight > largeHeight ? smallHeight : largeHeight;

                CharSequence[] lines = LineBreaker.breakSequence(title, font, textWidth);

                // mTextWidth becomes the widest wrapped line, which bounds the background drawn in
                // drawBackground.
                int i = lines.length;
                mTextWidth = 0;
                while (i-- > 0) {
                    int lw = CharacterSpan.Series.getWidth(font, lines[i]);
                    if (lw > mTextWidth)
                        mTextWidth = lw;
                }
            }
            else if(title.length() != 0) {
                mTextWidth=CharacterSpan.Series.getWidth(font,title);
                w += mTextWidth;
                w += RIGHT_MARGIN;
                dh = h;
            } else {
                mTextWidth = 0;
                // no title: fixed size for the box alone
                if (this instanceof RadioButton) {
                    w = 14;
                    dh = 13;
                } else
                    dh = Style.getCheckBoxHeight() + 4;
            }
            
            mTextY = TOP_MARGIN + font.getAscent();
            
            // Final height is the taller of text and bitmap, plus the bottom margin.
            h = dh > bh ? dh : bh;
            h+=BOTTOM_MARGIN;
            setSize(w, h);
        } else
            setWidth(width);
    }

    public void setHeight(int height) {
        super.setHeight(height);
        if (mMultiline) {
            DEBUG.p("Warning:  Calling setHeight() on a multi-line check box probably results in undesirable behavior.");
            new Exception().printStackTrace();
        }
    }
    
    public void setSize(int w,int h) {
        
        // Width is compared before super changes it; rewrapping on an unchanged width would
        // recurse through calcSize.
        boolean wrapTest = mMultiline && w != getWidth();
        super.setSize(w, h);
        // a multi-line check box re-wraps its text only when the width has changed
        if (wrapTest) {
            calcSize();
        }
    }
    
    private static int countLines(CharSequence s, Font font, int textWidth) {
        return LineBreaker.countLines(s, font, textWidth);
    }
    
    protected void onEnabledStateChanged() {
        calcSize();
    }
    
    protected void onSetTitle(String title) {
        calcSize();
    }
    /**
     * Set wordwrapping on or off for the text in a check box.
     */
    
    public void setMultiline(boolean b) {
        mMultiline = b;
        resize(0);
    }

    /**
     * Get information about wordwrapping status.
     *
     * @return <code>true</code> if wordwrapping is on, <code>false</code> if wordwrapping is off.
     */
    
    public boolean isMultiline() {
        return mMultiline;
    }

    /**
     * Set the value of the check box, either on or off.
     * @param value 1 if you want to check the box; 0 if you want to clear it.
     */
    
    public void setValue(int value) {
        // Any nonzero value is stored as 1, which keeps the XOR toggle in boxSelected valid.
        if (0 == value)
            super.setValue(0);
        else
            super.setValue(1);
    }

    public void paint(Pen p) {
        drawBackground(p);
        
        int checkBoxY;
        // With a title the box sits on the text baseline; without one it is centered vertically.
        if(getTitleSequence().length()>0)
            checkBoxY=getBaseline() - Style.getCheckBoxHeight()+1;
        else
            checkBoxY=(getHeight()-Style.getCheckBoxHeight())/2;
        
        Style.drawCheckBox(p,mStyle,LEFT_MARGIN,checkBoxY,isEnabled(),isFocused(),mValue != 0);
        drawBitmapAndTitle(p);
    }
    
    int getOneLineHeight() {
        Font font = mStyle.getLabelFont(true);
        return TOP_MARGIN + font.getAscent() + font.getDescent() + BOTTOM_MARGIN;
    }
    
    final void drawBackground(Pen p) {
        if(isFocused() || !isTransparent()) {
            Rect r = getBounds();
            // draw only as wide as necessary
            int newRight = mTextX + mTextWidth + RIGHT_MARGIN;
            if (newRight < r.right)
                r.right  = newRight;
            StyleManager.drawElement(29,p,this,r);
            RectCache.release(r);
        }
    }
    final void drawBitmapAndTitle(Pen p) {
        if (mBitmap != null) {
            p.drawBitmap(mBitmapX,mBitmapY,mBitmap, bitmapShouldInvert(mBitmap));
        }

        p.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
        Font font = getLabelFont();
        p.setFont(font);
        
        CharSequence title = getTitleSequence();
        if(title.length()==0)
            return;
        
        // get the display width
        int fullWidth = getWidth();
        
        int textWidth = fullWidth - mTextX - RIGHT_MARGIN;

        if (mMultiline) {
            CharSequence[] lines = LineBreaker.breakSequence(title, font, textWidth);
            
            int y = mTextY;
            for (int i = 0, n = lines.length; i < n; i++) {
                CharacterSpan.Series.drawText(p,mTextX,y,lines[i]);
                y += font.getAscent() + font.getDescent();
            }
            // Wrapped text is never cut off, so it needs no tooltip for truncation.
            mNeedsToolTip = false;
        } else {
            CharSequence trunc = StringUtils.truncateSequence(title, textWidth, font, 2);
            // Tooltip is needed when the title was shortened to fit, or when focused, enabled and
            // a tooltip is set.
            mNeedsToolTip = !title.equals(trunc);
            CharacterSpan.Series.drawText(p,mTextX,mTextY,trunc);
        }
        mNeedsToolTip |= (isEnabled() && isFocused() && hasToolTip());
    }

    /**
     * <p>The getBaseline() method returns the baseline of the checkbox's text, in pixels.</p>
     * 
     * <blockquote><pre><code>
     *    int baseline = checkbox.getBaseline(); 
     * </code></pre></blockquote>
     *
     * @return The baseline of the checkbox's text
     */
    public int getBaseline() {
        return mTextY;
    }
    
    public boolean eventKeyUp(char c,Event e) {
        if ('\r' == c) {
            boxSelected();
            return true;
        }
        return false;
    }

    public boolean eventWidgetUp(int id,Event e) {
        switch (id) {
            case -2:
                boxSelected();
                return true;
            default:
                return false;
        }        
    }
    
    void boxSelected() {
        // Toggles between 0 and 1; relies on mValue always being 0 or 1.
        this.mValue = 1 ^ this.mValue;
		onValueChanged();
        // send event, if attached
        sendEvent();
        invalidate();
    }
    
    private boolean bitmapShouldInvert(Bitmap bitmap) {
        return bitmap != null && mInvertOnHighlight && isEnabled() && isFocused() && bitmap.isGrayscale();
    }
    
    /**
     * <p>The showToolTip() method displays a check box's tool tip if the check box is truncated
     * instead of multi-line, or the check box has a tool tip to display.</p>
     * 
     * <blockquote><pre><code>
     *    checkbox.showToolTip(); 
     * </code></pre></blockquote>
     */
     public void showToolTip() {
        if (mNeedsToolTip) {
            ToolTipWindow.showToolTip(getToolTip(),localToGlobalH(this.mTextX),
                localToGlobalV(getHeight()),mMaxToolTipLines,getWindow());
        }
    }
    
// private members
    
    private boolean mMultiline = false;
    
    private CharSequence mDescText;
    private int mDescOffset = 5;
    private StaticTextBox mDescription;
    
    /** 
     * @hide currently should not be exposed 
     */
    public static final int MAX_BITMAP_SIZE = 16;
    
    static final int LEFT_MARGIN = 2;
    private static final int TEXT_GAP = 1;
    private static final int BOTTOM_MARGIN = 1;
    private static final int TOP_MARGIN = 0;
    private static final int RIGHT_MARGIN = 4;
    private static final int BITMAP_TITLE_PADDING = 2;
    private static final int DESC_VERTICAL_GAP = 2;
    
    private boolean mInvertOnHighlight;
    
    private Bitmap mBitmap;
    private int mBitmapX;
    private int mBitmapY;
    private int mTextX;
    private int mTextY;
    private int mTextWidth;
}
