/*
 * Holds one line of non-editable text, a String or spanned CharSequence, in one font, and sizes,
 * truncates, aligns and paints it. Setting text, font, maximum font size or focusability runs the
 * shared sizing helpers, which measure with CharacterSpan.Series; the font, focus and max-size
 * paths skip resizing when an explicit width or height is set. paint and getBaseline use the same
 * baseline formula, and focusable labels get 2 pixels of side padding and vertical centering. The
 * class also forwards CharSequence and Spanned queries to the held text, and can send its
 * configured event when focused and confirmed.
 */
package danger.ui;

import danger.app.Event;
import danger.font.FontManager;
import danger.text.span.CharacterSpan;
import danger.text.span.Spanned;
import danger.util.StringUtils;

public class StaticText extends Control implements TextControl
{
    /**
     *  Accepts a String or any CharSequence value type.
     */
    public StaticText ()
    {
        this ("");
    }

    /**
     *  Only accepts String values.
     *  
     */
    public StaticText (String text)
    {
        this (text, Font.findSystemFont ());
    }

    /**
     *  Accepts a String or any CharSequence value type.
     */
    public StaticText (CharSequence text)
    {
        this (text, Font.findSystemFont ());
    }

    /**
     *  Only accepts String values.
     */
    public StaticText (String text, Font font)
    {
        this ((CharSequence)text, font);
    }

    /**
     *  Accepts a String or any CharSequence value type.
     */
    public StaticText (CharSequence text, Font font)
    {
        // A null font falls back to the system font, so mFont is never null after construction.
        if (font == null) {
            mFont = Font.findSystemFont ();
        }
        else {
            mFont = font;
        }
        mUsingDefaultFont = Font.isSystemFontVariant (mFont);
        // truncPos is 0 here, so setText neither resizes nor truncates; the explicit calcSizeToFit
        // below does the initial sizing.
        setText (text);
        setHasBorder (false);
        setAcceptFocus (false);
        calcSizeToFit ();
    }

    public void onSystemFontChangedInternal (int fontType)
    {
        // Only fonts that are system font variants follow the system size; setFont then re-applies
        // the max-size cap and refits any dimension not set explicitly.
        if (mUsingDefaultFont) {
            // Find a new variant of the font
            setFont (mFont.findVariant (FontManager.getCurrentFontSize ()));
        }
        super.onSystemFontChangedInternal (fontType);
    }

    public void calcSizeToFit ()
    {
        calcSizeToFit (false);
    }

    public void calcSizeToFit (boolean grow)
    {
        // With no text there is nothing to measure, so the current size is kept.
        if (mText == null) {
            return;
        }
        calcSizeToFit (mText, grow);
    }

    void calcSizeToFit (CharSequence text, boolean grow)
    {
        calcWidthToFit (text, grow);
        calcHeightToFit (grow);
    }

    void calcWidthToFit (CharSequence text, boolean grow)
    {
        // With grow false the width never shrinks; with grow true it is set exactly. For example,
        // text 40 wide on a focusable control gives 44; at a current width of 60 that stays 60
        // when grow is false and becomes 44 when grow is true.
        int w = CharacterSpan.Series.getWidth (mFont, text);
        if (getAcceptFocus ()) w += 4;
        if (w < getWidth () && grow == false) w = getWidth ();
        setWidth (w, false);
    }

    void calcHeightToFit (boolean grow)
    {
        // Height depends only on the font, such as ascent 10 plus descent 3 giving 13, and follows
        // the same rule about grow as the width.
        int h = mFont.getAscent () + mFont.getDescent ();
        if (h < getHeight () && grow == false) h = getHeight ();
        setHeight (h, false);
    }

    public void fitTextToWidth ()
    {
        // The 4 pixels reserved match the padding calcWidthToFit adds for focusable text. Only
        // mText changes; the size stays the same and no repaint is requested here.
        CharSequence text = StringUtils.truncateSequence (
                        mText, getWidth () - 4, mFont, TRUNCATE_AT_END);
        mText = text;
    }

    public void setAcceptFocus (boolean flag)
    {
        super.setAcceptFocus (flag);
        // Focus adds 4 pixels of width and changes vertical placement, so the label refits, never
        // shrinking, unless either dimension was set explicitly.
        if (mExplicitWidth == false && mExplicitHeight == false) {
            calcSizeToFit ();
        }
    }

    /**
     *  Only accepts String values.
     */
    public void setText (String text)
    {
        setText (text, 0);
    }

    /**
     *  Accepts a String or any CharSequence value type.
     */
    public void setText (CharSequence text)
    {
        setText (text, 0);
    }

    /**
     *  Only accepts String values.
     */
    public void setText (String text, int truncPos)
    {
        setText ((CharSequence)text, truncPos);
    }

    /**
     *  Accepts a String or any CharSequence value type.
     */
    public void setText (CharSequence text, int truncPos)
    {
        text = StringUtils.stringOrSpannedString (text);
        // The comparison is by reference, so passing the same normalized object returns early
        // without resizing or repainting.
        if (mText == text) {
            return;
        }
        mText = text;

        // Resize to the new text if asked, otherwise truncate it if asked.
        boolean resizeToFit = (truncPos & RESIZE_TO_FIT) != 0;
        // RESIZE_TO_FIT fits exactly, and GROW_TO_FIT alone only enlarges; both ignore explicit
        // sizes. Truncation runs only when neither bit is set, so 34 (GROW_TO_FIT plus
        // TRUNCATE_AT_END) grows and does not truncate.
        if (resizeToFit || (truncPos & GROW_TO_FIT) != 0) {
            calcSizeToFit (resizeToFit);
        }
        else if (truncPos != 0) {
            // truncPos then acts as the truncation mode, and the text is cut to the full current
            // width.
            mText = StringUtils.truncateSequence (
                        mText, getWidth (), mFont, truncPos);
        }
        invalidate ();
    }

    public String getText ()
    {
        // Spans are dropped by toString; use getTextSequence to keep them.
        return (mText == null ? null : mText.toString ());
    }

    /**
     *  Returns a CharSequence.
     */
    public CharSequence getTextSequence ()
    {
        return mText;
    }

    public void setFont (Font font)
    {
        mFont = font;
        mUsingDefaultFont = Font.isSystemFontVariant (mFont);
        // May swap mFont for a smaller variant, so the measuring below uses the capped font.
        useMaxFontSize ();
        // Recalculate the default layout on a font change.
        if (mExplicitHeight == false && mText != null) {
            calcHeightToFit (true);
        }
        if (mExplicitWidth == false && mText != null) {
            calcWidthToFit (mText, true);
        }
        invalidate ();
    }

    public void setMaxFontSize (int maxFontSize)
    {
        mMaxFontSize = maxFontSize;
        // A value of 0 or less turns off the cap. The cap only shrinks: a size-14 font with a max
        // of 12 becomes size 12, while raising the max later does not bring the larger font back.
        if (useMaxFontSize ()) {
            if (mExplicitWidth == false && mExplicitHeight == false) {
                calcSizeToFit (true);
            }
            invalidate ();
        }
    }

    private boolean useMaxFontSize ()
    {
        if (mMaxFontSize > 0) {
            if (mFont.getSize () > mMaxFontSize) {
                mFont = mFont.findVariant (mMaxFontSize);
                return true;
            }
        }
        return false;
    }

    public Font getFont ()
    {
        return mFont;
    }

    public void setAlignment (int alignment)
    {
        mAlignFlag = alignment;
        invalidate ();
    }

    public int getAlignment ()
    {
        return mAlignFlag;
    }

    public void paint (Pen pen)
    {
        Rect bounds = getBounds ();
        int textHalfHeight = 0;
        CharSequence text = (mText == null) ? "" : mText;
        boolean acceptFocus = getAcceptFocus ();
        Rect r = bounds;

        super.paint (pen);

        int ascent = mFont.getAscent ();
        int x, y;
        // Any alignment other than HALIGN_LEFT or HALIGN_RIGHT takes the centered path.
        if (mAlignFlag != HALIGN_LEFT) {
            if (mAlignFlag == HALIGN_RIGHT) {
                int txtWidth = CharacterSpan.Series.getWidth (mFont, text);
                x = getWidth () - txtWidth;
                if (acceptFocus) {
                    x -= 2;
                }
            }
            else {  // HALIGN_CENTER
                int txtWidth = CharacterSpan.Series.getWidth (mFont, text);
                // Integer division rounds down, so a label 51 wide with text 40 wide starts at 5.
                x = (getWidth () - txtWidth) / 2;
            }
        }
        else {  // left
            if (text.length() > 0) {
                // Shifting by the negative left bearing places the first glyph's ink at the left
                // edge.
                x = -CharacterSpan.Series.getLeftBearing (mFont, text);
            }
            else {
                x = 0;
            }
            if (acceptFocus) {
                x += 2;
            }
        }

        // Focusable text is centered vertically; otherwise it sits at the top.
        if (acceptFocus) {
            textHalfHeight = ascent + mFont.getDescent ();
            // For example, height 20, ascent 10 and descent 3 give (20 - 13) / 2 + 10 = 13;
            // getBaseline uses the same formula and must stay in step with this.
            y = ((r.getHeight () - textHalfHeight) / 2) + ascent;
        }
        else {
            y = ascent;
        }

        boolean enabled = isEnabled ();
        boolean hasFocus = (enabled && isFocused ());
        if (hasFocus) {
            if ( ! isTransparent ()) {
                // r is the same Rect returned by getBounds; inset(-1) grows it by one pixel on
                // each side in place before the highlight or border is drawn.
                r.inset (-1);
                pen.setColor (mStyle.getColor (30));
                pen.fillRect (r);
            }
        }
        else {
            if (getHasBorder ()) {
                r.inset (-1);
                drawIdleBox (pen, r);
            }
        }

        pen.setColor (mStyle.getTextColor (enabled, hasFocus));
        pen.setTextOutlineColor (
                        mStyle.getTextOutlineColor (enabled, hasFocus));
        pen.setFont (mFont);

        CharacterSpan.Series.drawText (pen, x, y, text);
        // The bounds Rect, possibly enlarged above, is handed to RectCache once drawing is done.
        RectCache.release (r);
    }

    public int getBaseline ()
    {
        int ascent = mFont.getAscent ();
        int y;
        if (getAcceptFocus ()) {
            // Center the ascent and descent within the control.
            int textHalfHeight = ascent + mFont.getDescent ();
            y = ((getHeight () - textHalfHeight) / 2) + ascent;
        }
        else {
            y = ascent;
        }
        return y;
    }

    //////////////////////////////////////////////////////////////////
    //  WidgetHandler interface
    //////////////////////////////////////////////////////////////////

    public boolean eventWidgetUp (int keyCode, Event event)
    {
        switch (keyCode) {
            case -2:   // enter
                // When a user hits the center button, send any
                // previously configured event.
                if (isFocused ()) {
                    // The key is consumed only when the control is focused and has an event;
                    // otherwise false lets other handlers see it.
                    Event sendEvent = getEvent ();
                    if (sendEvent != null) {
                        sendEventToWindow (sendEvent);
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    public boolean eventKeyUp (char keyChar, Event event)
    {
        if ('\r' == keyChar) {
            if (isFocused ()) {
                Event sendEvent = getEvent ();
                if (sendEvent != null) {
                    sendEventToWindow (sendEvent);
                }
            }
            // Carriage return is consumed even when the label is unfocused or has no event, unlike
            // the center-button path.
            return true;
        }
        return super.eventKeyUp (keyChar, event);
    }

    public String toString ()
    {
        return (mText == null) ? "" : mText.toString ();
    }

    /**
     * Stores what StringUtils.stringOrSpannedString returned, or text shortened by truncation.
     */
    private CharSequence mText;
    private Font mFont;
    /**
     * A value of 0 or less means no font size cap.
     */
    private int mMaxFontSize;
    private int mAlignFlag = HALIGN_LEFT;
    /**
     * Set from Font.isSystemFontVariant each time the font changes; decides whether system font
     * size changes are followed.
     */
    private boolean mUsingDefaultFont;

    public final static int HALIGN_LEFT = 0;
    public final static int HALIGN_RIGHT = 1;
    public final static int HALIGN_CENTER = 2;
    /**
     * Truncation modes are separate bits, so they can be combined and share one int with
     * RESIZE_TO_FIT and GROW_TO_FIT in setText; the alignment values above are plain choices, not
     * bits.
     */
    public final static int TRUNCATE_IN_MIDDLE = 1;
    public final static int TRUNCATE_AT_END = 2;
    public final static int TRUNCATE_AT_FRONT = 4;
    public final static int TRUNCATE_NO_ELLIPSIS = 8;
    public final static int RESIZE_TO_FIT = 16;
    public final static int GROW_TO_FIT = 32;

    public char charAt (int index)
    {
        // Delegates straight to mText, so with no text set this throws NullPointerException.
        return mText.charAt (index);
    }
    
    public int length ()
    {
        return mText.length ();
    }

    //////////////////////////////////////////////////////////////////
    //  Spanned interface
    //////////////////////////////////////////////////////////////////

    public CharSequence subSequence (int start, int end)
    {
        return mText.subSequence (start, end);
    }

    public int getSpanStart (Object tag)
    {
        // Plain text has no spans, so the span queries fall back: -1 for start and end, 0 for
        // flags, limit for the next transition, and null rather than an empty array for span
        // lists.
        if (mText instanceof Spanned) {
            return ((Spanned)mText).getSpanStart (tag);
        }
        return -1;
    }

    public int getSpanEnd (Object tag)
    {
        if (mText instanceof Spanned) {
            return ((Spanned)mText).getSpanEnd (tag);
        }
        return -1;
    }

    public int getSpanFlags (Object tag)
    {
        if (mText instanceof Spanned) {
            return ((Spanned)mText).getSpanFlags (tag);
        }
        return 0;
    }

    public int nextSpanTransition (int start, int limit, Class kind)
    {
        if (mText instanceof Spanned) {
            return ((Spanned)mText).nextSpanTransition (start, limit, kind);
        }
        return limit;
    }

    public Object[] getSpansOverlapping (int start, int end, Class type)
    {
        if (mText instanceof Spanned) {
            return ((Spanned)mText).getSpansOverlapping (start, end, type);
        }
        return null;
    }

    public Object[] getAllSpans (Class type)
    {
        if (mText instanceof Spanned) {
            return ((Spanned)mText).getAllSpans (type);
        }
        return null;
    }

    public void getChars (int start, int end, char[] dest, int destoff)
    {
        // Copies the range through StringUtils so any CharSequence type works, not only String.
        StringUtils.getChars (mText, start, end, dest, destoff);
    }
}
