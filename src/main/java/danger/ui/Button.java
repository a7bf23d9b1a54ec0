/*
 * Implements a push button that can show a text title or a title bitmap, an optional bitmap
 * beside, above or below it, and an optional shortcut label at the right edge. Most setters store
 * layout state and can call calcSize, which sizes the button from the same padding, bitmap and
 * font values that paint then uses to place each part. The bitmap and title bitmap are each held
 * in normal, focused and disabled versions, and the one drawn depends on the enabled and focused
 * state. A press followed by its release, or a matching shortcut key, calls activate, which sends
 * the event and then blocks further activations until a timer event reaches receiveEvent.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.system.HardwareCapabilities;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 * Each of the bitmap and title-bitmap trios keeps its focused and disabled entries filled with the
 * normal entry when they are set to null, so a non-null normal bitmap yields a non-null bitmap in
 * every state.
 */
public class Button extends Control {
    
        public Button() {
        // The cast makes this call Button(Bitmap, String) with both arguments null, so
        // setBitmap(null) clears all three bitmaps and runs calcSize.
        this(null, (String) null);
    }
    
        public Button(String title) {
        super(title);
        calcSize();
    }
    
        public Button(CharSequence title) {
        super(title);
        calcSize();
    }

    /** Convenience constructor */
        public Button(Bitmap bitmap) {
        // No explicit calcSize is needed here, because setBitmap(bitmap) recalculates the size
        // itself.
        setBitmap(bitmap);
    }

    /** Convenience constructor */
        public Button(Bitmap bitmap, String title) {
        super(title);
        setBitmap(bitmap);
    }

    /** Convenience constructor */
        public Button(Bitmap bitmap, CharSequence title) {
        super(title);
        setBitmap(bitmap);
    }

        public Button(String title, char shortcut, int shortcutPadding) {
        this(title, shortcut, shortcutPadding, 0);
    }

        public Button(CharSequence title, char shortcut, int shortcutPadding) {
        this(title, shortcut, shortcutPadding, 0);
    }

        public Button(String title, char shortcut, int shortcutPadding, int modifiers) {
        this((CharSequence) title, shortcut, shortcutPadding, modifiers);
    }

        /**
         * All shortcut constructors end here, with modifiers defaulting to 0.
         */
        public Button(CharSequence title, char shortcut, int shortcutPadding, int modifiers) {
        super(title);
        // Passes recalc false to skip sizing at this point; setShortcutPadding and the final
        // calcSize size the button once the padding is in place.
        setShortcut(shortcut, modifiers, false);
        setShortcutPadding(shortcutPadding);
        calcSize();
    }

        public void setMinWidth(int minWidth) {
        mMinWidth = minWidth;
        calcSize();
    }

        protected void onStyleChanged(int flags) {
        // Only this exact flag value triggers a resize; any other style change keeps the current
        // size.
        if (flags == 71) {
            calcSize();
        }
    }

        public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

        public void setBitmap(Bitmap bitmap, boolean recalc) {
        setBitmap(bitmap, bitmap, bitmap, recalc);
    }

        public void setBitmap(Bitmap bitmap, Bitmap focusedBitmap,
                          Bitmap disabledBitmap) {
        setBitmap(bitmap, focusedBitmap, disabledBitmap, true);
    }

        /**
         * A null focused or disabled bitmap falls back to the normal bitmap; pass recalc false to
         * batch several setters before one calcSize.
         */
        public void setBitmap(Bitmap bitmap, Bitmap focusedBitmap,
                          Bitmap disabledBitmap, boolean recalc) {
        mBitmap = bitmap;
        mFocusedBitmap = focusedBitmap;
        if (mFocusedBitmap == null) {
            mFocusedBitmap = mBitmap;
        }
        mDisabledBitmap = disabledBitmap;
        if (mDisabledBitmap == null) {
            mDisabledBitmap = mBitmap;
        }
        if (recalc) {
            calcSize();
        }
    }

        public void setBitmapAlignment(int align) {
        setBitmapAlignment(align, true);
    }
    
        public void setBitmapAlignment(int align, boolean recalc) {
        mBitmapAlignment = align;
        if (recalc) {
            calcSize();
        }
    }
    
       public void setBitmapInvertOnHighlight(boolean invertOnHighlight) {
        mInvertOnHighlight = invertOnHighlight;
    }

       /**
        * calcSize resets both dimensions, so restoring the saved width leaves only the height
        * changed.
        */
       public void resizeHeightToFit() {
        int width = getWidth();
        calcSize();
        setWidth(width, false);
    }

    /**
     * This is the mirror of resizeHeightToFit: the saved height is restored, so only the width is
     * recomputed.
     */
    public void resizeWidthToFit() {
        int height = getHeight();
        calcSize();
        setHeight(height, false);
    }

    /**
     * With no bitmap and a 40-pixel text title under the default 6+6 padding, the width is 52 and
     * the height is ascent plus descent plus 5. A shortcut label 10 wide with padding 4 adds 14,
     * giving 66, or adds 28, giving 80, under JUSTIFY_CENTER_EVEN_WITH_SHORTCUT. mMinWidth is then
     * applied as a floor.
     */
    public void calcSize() {
        // Sizing always uses the font returned for the enabled state, whatever the button's
        // current state.
        Font font = mStyle.getLabelFont(true);
        int width = 0;
        int height = 0;
        CharSequence seq = getTitleSequence();

        Bitmap iconTitle = getCurrentIconTitle();
        
        // The bitmap size is the largest over the three state bitmaps, so any of them fits.
        // Whether the bitmap layout is used at all depends only on mBitmap.
        int bitmapHeight = 
            (mBitmap != null) ? mBitmap.getHeight() : 0;
        int bitmapWidth = 
            (mBitmap != null) ? mBitmap.getWidth() : 0;
        if (mFocusedBitmap != null) {
            bitmapHeight = 
                Math.max(mFocusedBitmap.getHeight(), bitmapHeight);
            bitmapWidth = 
                Math.max(mFocusedBitmap.getWidth(), bitmapWidth);
        }
        if (mDisabledBitmap != null) {
            bitmapHeight = Math.max(mDisabledBitmap.getHeight(), bitmapHeight);
            bitmapWidth = Math.max(mDisabledBitmap.getWidth(), bitmapWidth);
        }
        if (mBitmap != null) {
            if (hasTitle()) {
                int strWidth;
                int strHeight;
                if (iconTitle != null) {
                    strWidth = iconTitle.getWidth();
                    strHeight = iconTitle.getHeight();
                } else {
                    strWidth = CharacterSpan.Series.getWidth(font, seq);
                    strHeight = font.getAscent() + font.getDescent();
                }
                // An alignment outside the four constants leaves width and height at 0 before the
                // shortcut and minimum-width adjustments.
                switch (mBitmapAlignment) {
                case ALIGN_LEFT:
                case ALIGN_RIGHT:
                    // For example, a 16-pixel bitmap, a 40-pixel title, 6+6 padding and a
                    // bitmap-title padding of 3 give 71. The height is the larger of 8 plus the
                    // bitmap height and 5 plus the text height.
                    width = bitmapWidth + strWidth + (mLeftPadding + mRightPadding) +
                        mBitmapTitlePadding;
                    height = Math.max(PAD_BITMAP_HEIGHT + bitmapHeight,
                                      PAD_FONT_HEIGHT + strHeight);
                    break;
                case ALIGN_BOTTOM:
                case ALIGN_TOP:
                    // Stacked layouts use a fixed 2 * CAP_WIDTH margin around the wider part
                    // rather than mLeftPadding and mRightPadding.
                    width = CAP_WIDTH * 2 + Math.max(bitmapWidth, strWidth);
                    height = PAD_BITMAP_HEIGHT + bitmapHeight + strHeight + 
                        mBitmapTitlePadding;
                    break;
                }
            } else {
                // bitmap without a title
                width = bitmapWidth;
                height = bitmapHeight;
                // Padding around a lone bitmap or title bitmap is added only when the button has a
                // border.
                if (getHasBorder()) {
                    width += mLeftPadding + mRightPadding;
                    height += mTopPadding + mBottomPadding;
                }
            }
        } else { // no bitmap
            if (iconTitle != null) {
                width = iconTitle.getWidth();
                height = iconTitle.getHeight();
                if (getHasBorder()) {
                    width += (mLeftPadding + mRightPadding);
                    height += (mTopPadding + mBottomPadding);
                }
            } else {
                // A null or empty title with no bitmaps leaves the size at 0 by 0, apart from the
                // shortcut and minimum width.
                if (!StringUtils.isEmpty(seq)) {
                    width = mLeftPadding + 
                        mRightPadding + CharacterSpan.Series.getWidth(font, seq);
                    height = font.getAscent() + 
                        font.getDescent() + PAD_FONT_HEIGHT;
                }
            }
        }

        // Room for the label is reserved once on the right, or on both sides when centring evenly,
        // so that justifyTitle's centring stays balanced.
        if (hasShortcutLabel()) {
            int extraWidth = mShortcutPadding + getShortcutLabelWidth(font);  
            if (mTitleJustification == JUSTIFY_CENTER_EVEN_WITH_SHORTCUT) {
                extraWidth *= 2;
            }
            width += extraWidth;
        }

        if (width < mMinWidth) {
            width = mMinWidth;
        }

        setSize(width, height, false, false);
    }

    /**
     * Paints the frame first, then sets the pen colour and font, then draws the content, and draws
     * the shortcut last. The font and shadow set here carry through to the title and the shortcut
     * drawing.
     */
    public void paint(Pen pen) {
        Rect bounds = getBounds();
        Font font = mStyle.getLabelFont(isEnabled());
        CharSequence seq = getTitleSequence();

        drawFrame(pen, bounds);
        
        pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
        if (isFocused() && isEnabled()) { 
            // A focused and enabled button switches to a variant of the same-size font and sets a
            // text shadow colour from the style.
            font = font.findVariant(font.getSize(), 1024);
            pen.setTextShadowColor(mStyle.getColor(129));
        }
        pen.setFont(font);

        // This choice uses the state-dependent bitmap, whereas calcSize sizes from mBitmap.
        if (getCurrentBitmap() != null) {
            if (hasTitle()) {
                drawBitmapAndTitle(pen, bounds, font, seq);
            } else {
                drawBitmapOnly(pen, bounds);
            }
        } else { // no bitmap
            drawTitleOnly(pen, font, seq);
        }

        drawShortcut(pen, bounds, font);

        // bounds is passed to drawShortcut, so it goes back to RectCache only after every use.
        RectCache.release(bounds);
    }

        public int getBaseline() {
        Font font = mStyle.getLabelFont(isEnabled());
        // Centres the text vertically as a baseline. For example, a height of 24 with ascent 12
        // and descent 4 gives (24+12-4+1)/2 = 16.
        return (getHeight() + font.getAscent() - font.getDescent() + 1) / 2;
    }
    
        /**
         * A bordered button draws style element 1, an opaque borderless button draws element 2,
         * and a transparent borderless button draws no frame.
         */
        protected void drawFrame(Pen pen, Rect bound) {
        // draw a border
        if (getHasBorder()) {
            StyleManager.drawElement(1, pen, this, bound);
        } else {   // no border
            if (!isTransparent()) {
                StyleManager.drawElement(2, pen, this, bound);
            }
        }
    }

    /** Draw the both the bitmap and the title */
    private final void drawBitmapAndTitle(Pen pen, Rect bounds, Font font,
        CharSequence seq) {
        // Text height is taken as the ascent alone, because for text strY is a baseline, while for
        // a title bitmap it is the top edge.
        Bitmap bitmap = getCurrentBitmap();
        int strWidth;
        int strHeight;

        Bitmap iconTitle = getCurrentIconTitle();

        if (iconTitle != null) {
            strWidth = iconTitle.getWidth();
            strHeight = iconTitle.getHeight();
        } else {
            strWidth = CharacterSpan.Series.getWidth(font, seq);
            strHeight = font.getAscent();
        }

        int strX;
        // The default strY centres a text baseline; for a side-aligned title bitmap it is replaced
        // below with a top offset that centres the bitmap.
        int strY = (getHeight() + strHeight) / 2 - 1;
        int bitmapX = mLeftPadding;
        int bitmapY = (getHeight() - bitmap.getHeight()) / 2;
        
        if (mBitmapAlignment == Button.ALIGN_LEFT || mBitmapAlignment == Button.ALIGN_RIGHT) {
            if (iconTitle != null) {
                strY = (getHeight() - strHeight) / 2;
            }
            
            // Right alignment centres the text and bitmap as a pair. For example, a width of 80,
            // text 40, bitmap 16 and padding 3 give realLen 59, strX 10 and bitmapX 53.
            if (mBitmapAlignment == ALIGN_RIGHT) {
                int realLen = strWidth + bitmap.getWidth() + mBitmapTitlePadding; 
                // make it close to center
                strX = (getWidth() - realLen) / 2;
                bitmapX = strX + strWidth + mBitmapTitlePadding;
            } else { // align left
                strX = bitmapX + bitmap.getWidth() + mBitmapTitlePadding;
            }
        } else { // icon on the top or bottom
            strX = (getWidth() - strWidth) / 2;
            bitmapX = (getWidth() - bitmap.getWidth()) / 2;
            
            // With ALIGN_BOTTOM the bitmap starts at y 4 and the title follows below it; text adds
            // its ascent because strY must be a baseline.
            if (mBitmapAlignment == ALIGN_BOTTOM) {
                bitmapY = 4;
                strY = bitmapY + bitmap.getHeight() + mBitmapTitlePadding; 
                if (iconTitle == null) {
                    strY += strHeight;
                }
            } else {
                // In the remaining stacked case the title comes first at y 4, and the bitmap
                // follows the title height and padding.
                if (iconTitle != null) {
                    strY = 4;
                    bitmapY = strY + strHeight + mBitmapTitlePadding;
                } else {
                    // Placing the text baseline at ascent + 4 puts the glyph tops at y 4, and the
                    // bitmap then starts mBitmapTitlePadding below the baseline.
                    strY = strHeight + 4;
                    bitmapY = strY + mBitmapTitlePadding;
                }
            }
        }
        drawBitmap(pen, bitmapX, bitmapY, bitmap);
        drawTitle(pen, strX, strY);
    }

    private final void drawTitleOnly(Pen pen, Font font, CharSequence seq) {
        // Whether a title bitmap is used depends on the normal mIconTitle; drawIconTitle then
        // draws the version for the current state.
        if (mIconTitle != null) {
            drawIconTitle(pen);
        } else {
            drawTitle(pen, font, seq);
        }
        
    }

    /**
     * A disabled button uses the style label colour. An enabled one uses mShortcutColor unless
     * that field holds the UNDEFINED_COLOR sentinel. The label is right-aligned inside
     * mRightPadding on the title baseline.
     */
    private final void drawShortcut(Pen pen, Rect bounds, Font font) {
        if (hasShortcutLabel()) {
            if (!isEnabled()) {
                pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));            
            } else if (mShortcutColor != UNDEFINED_COLOR) {
                pen.setColor(mShortcutColor);            
            } else {
                pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
            }
            int shortcutY = getBaseline();
            int shortcutX = bounds.right - font.getWidth(mShortcutLabel) -
                mRightPadding;
            drawShortcut(pen, shortcutX, shortcutY);
        }
    }

        protected void drawShortcut(Pen pen, int shortcutX, int shortcutY) {
        pen.drawText(shortcutX, shortcutY, mShortcutLabel);
    }

    /**
     * The title bitmap is justified like text and centred vertically by its top edge.
     */
    private final void drawIconTitle(Pen pen) {
        Bitmap bitmap = getCurrentIconTitle();
        int strX = justifyTitle(bitmap.getWidth());
        int strY = (getHeight() - bitmap.getHeight()) / 2;
        drawTitle(pen, strX, strY);
    }

    /** Draw just the title */
    private final void drawTitle(Pen pen, Font font, CharSequence seq) {
        int strX = justifyTitle(CharacterSpan.Series.getWidth(font, seq));
        int strY = getBaseline();
        drawTitle(pen, strX, strY);
    }

        /**
         * Text narrower than the room between strX and the right padding (minus the shortcut area)
         * draws whole. Wider text sets the full title as the tooltip and is truncated. For
         * example, a width of 80, strX 6, right padding 6 and a shortcut of 4+10 leave 54, so a
         * 70-pixel title is cut. A null title draws nothing.
         */
        protected void drawTitle(Pen pen, int strX, int strY) {
        if (mIconTitle != null) {
            Bitmap iconTitle = getCurrentIconTitle();
            pen.drawBitmap(strX, strY, iconTitle, 
                           bitmapShouldInvert(iconTitle));
        } else {
            CharSequence seq = getTitleSequence();
            
            if (seq == null) {
                return;
            }
                        
            Font font = pen.getFont();
            int stringLen = getWidth() - strX - mRightPadding;
            
            if (hasShortcutLabel()) {
                stringLen -= mShortcutPadding + getShortcutLabelWidth(font);  
            }
            
            // check the text length first
            int actualLen = CharacterSpan.Series.getWidth(font, seq);
            if (actualLen > stringLen) {
                setToolTip(seq);
                mSetToolTip = true;
                seq = StringUtils.truncateSequence(seq, stringLen, font,
                                                   2);
            } else if (mSetToolTip) {
                setToolTip(null);
                mSetToolTip = false;
            }
            
            CharacterSpan.Series.drawText(pen, strX, strY, seq);
        }
    }

    /**
     * JUSTIFY_CENTER_EVEN_WITH_SHORTCUT maps to centring, any other value with a shortcut label
     * forces left, and otherwise the stored value applies. Unknown values centre the title. Centre
     * and right positions are clamped to at least mLeftPadding; for example, a width of 80 and a
     * 40-pixel title centre at x 20.
     */
    private final int justifyTitle(int titleLen) {
        int strX;
        int realJustification =
            (mTitleJustification == JUSTIFY_CENTER_EVEN_WITH_SHORTCUT)
            ? 1
            : (hasShortcutLabel()
               ? 0
               : mTitleJustification);

        // Justify stuff in room between left padding and shortcut label.
        switch (realJustification) {
        default:
        case 1: // center
            strX = (getWidth() - titleLen) / 2;
            if (strX < mLeftPadding) {
                strX = mLeftPadding;
            }
            break;

        case 0: // left
            strX = mLeftPadding;
            break;

        case 2: // right
            strX = getWidth() - mRightPadding - titleLen;
            if (strX < mLeftPadding) {
                strX = mLeftPadding;
            }
            break;
        }
        return strX;
    }
    
    /** Draw just a bitmap */
    private final void drawBitmapOnly(Pen pen, Rect bounds) {
        Bitmap bitmap = getCurrentBitmap();
        int bitmapX;
        if (hasShortcutLabel()) {
            bitmapX = mLeftPadding;
        } else {
            bitmapX = (getWidth() - bitmap.getWidth()) / 2;
        }
        
        int bitmapY = (getHeight() - bitmap.getHeight()) / 2;
        drawBitmap(pen, bitmapX, bitmapY, bitmap);
    }

        protected void drawBitmap(Pen pen, int bitmapX, int bitmapY, 
                              Bitmap bitmap) {
        boolean invert = bitmapShouldInvert(bitmap);
        pen.drawBitmap(bitmapX, bitmapY, bitmap, invert);
    }

    /**
     * Returns the disabled bitmap whenever the button is disabled, even if it is also focused.
     */
    public Bitmap getCurrentBitmap() {
        if (isEnabled()) {
            if (isFocused()) {
                return mFocusedBitmap;
            } else {
                return mBitmap;
            }
        } else {
            return mDisabledBitmap;
        }
    }

    public Bitmap getCurrentIconTitle() {
        if (isEnabled()) {
            if (isFocused()) {
                return mFocusedIconTitle;
            } else {
                return mIconTitle;
            }
        } else {
            return mDisabledIconTitle;
        }
    }

    /**
     * Inversion applies only to a non-null grayscale bitmap on an enabled, focused button that has
     * mInvertOnHighlight set.
     */
    private final boolean bitmapShouldInvert(Bitmap bitmap) {
        return bitmap != null && mInvertOnHighlight && isEnabled() && 
            isFocused() && bitmap.isGrayscale();
    }

    protected void onSetTitle(String title) {
        invalidate();
    }

    /**
     * Only code -2 arms activation, and every event is still passed to the superclass.
     */
    public boolean eventWidgetDown(int code, Event event) {
        if (code == -2) {
            mWidgetDownReceived = true;
        }
        return super.eventWidgetDown(code, event);
    }

    /**
     * A release activates only after a recorded press, so a release whose press went elsewhere
     * falls through to the superclass. The release is consumed even if activate declines.
     */
    public boolean eventWidgetUp(int code, Event event) {
        if (code == -2 && mWidgetDownReceived) {
            mWidgetDownReceived = false;
            activate();
            return true;
        }
        return super.eventWidgetUp(code, event);
    }
    
    /**
     * Key activation uses the same press-then-release pairing as widget events, tracked separately
     * in mKeyDownReceived.
     */
    public boolean eventKeyDown(char ch, Event event) {
        if (StringUtils.isActivateChar(ch)) {
            mKeyDownReceived = true;
        }
        return super.eventKeyDown(ch, event);
    }

    public boolean eventKeyUp(char ch, Event event) {
        if (StringUtils.isActivateChar(ch) && mKeyDownReceived) {
            mKeyDownReceived = false;
            activate();
            return true;
        }
        return super.eventKeyUp(ch, event);
    }

    /**
     * A dimension set explicitly is kept: only the free dimension is recomputed, and nothing is
     * resized when both are explicit.
     */
    public void onSystemFontChangedInternal(int previousFontSize) {
        if (mExplicitWidth) {
            if (!mExplicitHeight) {
                resizeHeightToFit();
            }
        } else {
            if (mExplicitHeight) {
                resizeWidthToFit();
            } else {
                calcSize();
            }
        }
        super.onSystemFontChangedInternal(previousFontSize);
    }

        public boolean receiveEvent(Event event) {
        switch (event.type) {
            // Any timer event delivered here ends debouncing, not just the one started by
            // activate.
            case EventType.EVENT_TIMER: // debounce timer expired
                deactivate();
                return true;
            default:
                return super.receiveEvent(event);
        }
    }

    /**
     * Sends the event only for an enabled, on-screen button that is not debouncing. It then starts
     * a timer of DEBOUNCE_TIMEOUT aimed at this button, and until receiveEvent handles that timer
     * each later call returns false. The lock guards mDebouncing against deactivate.
     */
    private boolean activate() {
        synchronized (this) {
            if (isEnabled() && isOnScreen() && !mDebouncing) {
                sendEvent();
                mDebouncing = true;
                Timer timer = new Timer(DEBOUNCE_TIMEOUT, false, this);
                timer.start();
                return true;
            }
            return false;
        }
    }

    private void deactivate() {
        synchronized (this) {
            mDebouncing = false;
        }
    }

    public void setShortcut(char shortcut) {
        // This overload resolves to setShortcut(char, String, boolean), so modifiers end up 0.
        setShortcut(shortcut, Shortcut.makeShortcutLabel(shortcut), true);
    }
    
    public void setShortcut(char shortcut, int modifiers) {
        setShortcut(shortcut, modifiers, true);
    }

    public void setShortcut(char shortcut, int modifiers, boolean recalc) {
        String shortcutLabel = 
            Shortcut.makeShortcutLabel(shortcut, modifiers);
        setShortcut(shortcut, modifiers, shortcutLabel, recalc);
    }
    
    /**
     * These two shortcut characters override whatever colour setShortcut chose.
     */
    private void adjustShortcutColor() {
        if (mShortcut == '\u0016') {
            setShortcutColor(0xFF0000);
        } else if (mShortcut == '\u0015') {
            setShortcutColor(0x00FF00);
        } 
    }

    public void setShortcut(char shortcut, String shortcutLabel) {
        setShortcut(shortcut, shortcutLabel, true);
    }

    public void setShortcut(char shortcut, String shortcutLabel, 
                            boolean recalc) {
        setShortcut(shortcut, 0, shortcutLabel, recalc);
    }

    public void setShortcut(char shortcut, int modifiers, 
                            String shortcutLabel, boolean recalc) {
        // When translation changes the character, the label is rebuilt with modifier 1, but
        // mShortcutModifiers still stores the caller's modifiers.
        char translated = Shortcut.translateShortcut(shortcut, modifiers);
        if (shortcut != translated) {
            shortcut = translated;
            shortcutLabel = Shortcut.makeShortcutLabel(shortcut,
                                                       1);
        }

        mShortcut = Shortcut.validateShortcut(shortcut);
        mShortcutModifiers = modifiers;
        setShortcutLabel(shortcutLabel, recalc);

        // The colour is reset first, so that adjustShortcutColor, called after it, has the final
        // say. Storing UNDEFINED_COLOR makes drawShortcut use the style colour.
        if (mShortcut == '\b' && HardwareCapabilities.hasFeature(13)) {
            setShortcutColor(0xFFA500);
        } else {
            setShortcutColor(UNDEFINED_COLOR);
        }
        adjustShortcutColor();
    }

    public void setShortcutLabel(String label) {
        setShortcutLabel(label, true);
    }

    public void setShortcutLabel(String label, boolean recalc) {
        // This one exact label is stored without its space before the period.
        if ("\uF007 .".equals(label)) {
            label = "\uF007.";
        }
        mShortcutLabel = label;
        if (recalc) {
            calcSize();
        }
    }

       public int getShortcutLabelWidth(Font font) {
        return hasShortcutLabel() ?  font.getWidth(mShortcutLabel) : 0;
    }

       public int getLeftPadding() {
        return mLeftPadding;
    }

       public int getRightPadding() {
        return mRightPadding;
    }

        public int getBitmapTitlePadding() {
        return mBitmapTitlePadding;
    }
    
       public boolean hasShortcutLabel() {
        return mShortcutLabel != null && mShortcutLabel.length() > 0;
    }

       /**
        * Returns true only when the shortcut matches and activate actually sent the event.
        */
       public boolean matchAndDispatchShortcut(char ch, Event event) {
        if (matchShortcut(ch, event)) {
            return activate();
        }
        return false;
    }

    private boolean matchShortcut(char ch, Event event) {
        if (ch == '.' && event.modifierIsActive(16) &&
            mShortcut == '\u0010' && mShortcutModifiers == 0) {
            return true;
        }
        if (ch == '\b' && !event.modifierIsActive(16) &&
            mShortcut == '\u0010' && mShortcutModifiers == 1 ) {
            return true;
        }
        
        if (Shortcut.matches(Character.toUpperCase(ch), mShortcut)) {
            boolean should = ((mShortcutModifiers & 1) != 0);
            if (event == null || event.modifierIsActive(16)
                != should) {
                return false;
            }
            should = ((mShortcutModifiers & 4) != 0);
            if (event == null || event.modifierIsActive(2)
                != should) {
                return false;
            }
            should = ((mShortcutModifiers & 2) != 0);
            if (event == null || event.modifierIsActive(1)
                != should) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void setShortcutPadding(int padding) {
        mShortcutPadding = padding;
        calcSize();
    }

        /**
         * Uses the same value for both sides and recalculates the size.
         */
        public void setHorizontalPadding(int padding) {
        setHorizontalPadding(padding, padding);
    }
    
        public void setHorizontalPadding(int left, int right) {
        setHorizontalPadding(left, right, true);
    }
    
       public void setHorizontalPadding(int left, int right, boolean recalc) {
        mLeftPadding = left;
        mRightPadding = right;
        if (recalc) {
            calcSize();
        }
    }

    /*
    * @param top top padding for bitmap
    * @param bottom bottom padding for bitmap
    */
       public void setVerticalBitmapPadding(int top, int bottom) {
        setVerticalBitmapPadding(top, bottom, true);
    }
    
       /**
        * This top and bottom padding is used only around a lone bitmap or title bitmap on a
        * bordered button.
        */
       public void setVerticalBitmapPadding(int top, int bottom, 
        boolean recalc) {
        mTopPadding = top;
        mBottomPadding = bottom;
        if (recalc) {
            calcSize();
        }
    }
    
       public void setBitmapTitlePadding(int padding) {
        setBitmapTitlePadding(padding, true);
    }
    
       public void setBitmapTitlePadding(int padding, boolean recalc) {
        mBitmapTitlePadding = padding;
        if (recalc) {
            calcSize();
        }
    }

        /**
         * Sets the colour without repainting; drawShortcut reads it on the next paint.
         */
        public final void setShortcutColor(int color) {
        mShortcutColor = color;
    }

        /**
         * Stores the value without resizing, although calcSize reads it when reserving shortcut
         * width, so the size reflects it only after the next calcSize.
         */
        public void setTitleJustification(int pos) {
        mTitleJustification = pos;
    }

        public void setIconTitle(Bitmap iconTitle) {
        setIconTitle(iconTitle, null, null);
    }
    
       public void setIconTitle(Bitmap iconTitle, Bitmap focusedIconTitle, 
        Bitmap disabledIconTitle) {
        setIconTitle(iconTitle, focusedIconTitle, disabledIconTitle, true);
    }
    
        /**
         * A null focused or disabled title bitmap falls back to the normal one, as with setBitmap.
         */
        public void setIconTitle(Bitmap iconTitle, Bitmap focusedIconTitle, 
        Bitmap disabledIconTitle, boolean recalc) {
        mIconTitle = iconTitle;
        mFocusedIconTitle = focusedIconTitle;
        if (mFocusedIconTitle == null) {
            mFocusedIconTitle = iconTitle;
        }
        mDisabledIconTitle = disabledIconTitle;
        if (mDisabledIconTitle == null) {
            mDisabledIconTitle = iconTitle;
        }
        
        if (recalc) {
            calcSize();
        }
    }
    
    /**
     * This is true for a non-empty text title or a normal title bitmap; the state-specific title
     * bitmaps are not consulted.
     */
    protected boolean hasTitle() {
        return !(StringUtils.isEmpty(getTitleSequence())) || mIconTitle != null; 
    }

       public String toString() {
        return super.toString() + " (" + getTitleSequence() + ")";
    }

    private int mBitmapAlignment = Button.ALIGN_LEFT;    
    private Bitmap mBitmap;
    private Bitmap mFocusedBitmap;
    private Bitmap mDisabledBitmap;
    
    /** The Bitmap which will use instead of the title text */
    private Bitmap mIconTitle;
    private Bitmap mFocusedIconTitle;
    private Bitmap mDisabledIconTitle;
    
    private boolean mInvertOnHighlight;
    
    private char mShortcut;
    private int mShortcutModifiers;
    private String mShortcutLabel;
    /**
     * Set by activate and cleared by deactivate, both under the button's lock.
     */
    private boolean mDebouncing;
    private int mMinWidth;
    /**
     * The gap between the title area and the shortcut label, counted in calcSize and in the room
     * left for the title in drawTitle.
     */
    private int mShortcutPadding = SHORTCUT_PADDING;
    private int mShortcutColor   = UNDEFINED_COLOR;    
    /**
     * The value 1 is the centre case in justifyTitle.
     */
    private int mTitleJustification = 1;

    private int mLeftPadding = CAP_WIDTH;
    private int mRightPadding = CAP_WIDTH;
    private int mBitmapTitlePadding = PAD_BITMAP_STRING;
    
    private int mTopPadding = PAD_BITMAP_STRING;
    private int mBottomPadding = PAD_BITMAP_STRING;
    
    /**
     * Set by a press with code -2 and consumed by the matching release.
     */
    private boolean mWidgetDownReceived;
    
    private boolean mKeyDownReceived;
    
    private boolean mSetToolTip;

    /**
     * Sentinel meaning no custom shortcut colour; a real colour equal to this value would
     * therefore be treated as unset.
     */
    private final static int UNDEFINED_COLOR = 0xFFFFFF;

    /** Space to either side of the text in the widget.  mLeftPadding and mRightPadding allow that to be different. */
    static final int CAP_WIDTH = 6;
    
    /** Default Bitmap title padding */
    private final static int PAD_BITMAP_STRING = 3;
    
    /**
     * Extra height added to the bitmap height in the bitmap-with-title layouts.
     */
    private final static int PAD_BITMAP_HEIGHT = 8;
    
    /**
     * Extra height added to the text height in calcSize.
     */
    static final int PAD_FONT_HEIGHT = 5;
    
    private final static int BITMAP_ONLY_PADDING = 3;
    
    /**
     * Passed to the Timer that ends debouncing after an activation.
     */
    private final static int DEBOUNCE_TIMEOUT = 200;
    
    static final int SHORTCUT_PADDING = 4;
    /** Style flag points to left */
    public static final int ALIGN_LEFT = 0;
    
    /** Style flag points to right */
    public static final int ALIGN_RIGHT = 1;
    
        /**
         * Style flag for the stacked layout that drawBitmapAndTitle draws with the bitmap starting
         * at y 4 and the title below it.
         */
        public static final int ALIGN_BOTTOM = 2;
    
    /** Style flag points to top */
    public static final int ALIGN_TOP = 3;
    
    /**
     * calcSize doubles the shortcut width for this value, and justifyTitle centres the title for
     * it.
     */
    public static int JUSTIFY_CENTER_EVEN_WITH_SHORTCUT = 3;
}
