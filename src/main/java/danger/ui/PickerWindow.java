package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.Listener;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

public class PickerWindow extends Window {
    /**
     *   Creates a new PickerWindow with the inclusive range min to max.
     *   It is assumed that min is less than max, and equal to or greater 
     *   than 0. The picker window will default to wrap.
     *   
     *   @param min A positive integer used as the minimum value in the picker
     *      window picker window.
     *   @param max A positive integer used as the maximum value in the picker
     *      window picker window.
     *   @param initialValue An integer value in the inclusive range min to max 
     *      to be initially displayed in the picker window.
     */
    public PickerWindow(int min, int max, int initialValue) {
        this(min, max, initialValue, true);
    } 
    
    /**
     *   Creates a new PickerWindow with the inclusive range min to max.
     *   It is assumed that min is less than max, and equal to or greater 
     *   than 0. If wrap is true, then the inclusive range would logically 
     *   be: min to max, followed immediately by min etc.
     *   
     *   @param min A positive integer used as the minimum value in the picker
     *      window picker window.
     *   @param max A positive integer used as the maximum value in the picker
     *      window picker window.
     *   @param initialValue An integer value in the inclusive range min to max 
     *      to be initially displayed in the picker window.
     *   @param wrap If true, then the range is thought to wrap from the maximum 
     *      to the minimum value.
     */
    public PickerWindow(int min, int max, int initialValue, boolean wrap) {
        mValue = initialValue;
        mMin = min;
        mMax = max;
        mIncrement = 1;  // The default.
        mFont = Font.findBoldSystemFont(); 
        mWrap = wrap;

        // mMaxCharLength counts the digits of mMax, so typed input never keeps more digits than
        // the largest value; for mMax 120 at most three digits are held.
        mMaxCharLength = String.valueOf(mMax).length();
        
        // The width fits whichever bound renders wider; with a bold font "11" can be wider than
        // "100" only if glyph widths differ, so both are measured.
        int width = Math.max(mFont.getWidth(String.valueOf(mMax)),
                             mFont.getWidth(String.valueOf(mMin)));
        // The maximum window width will hold the entire
        // entry field string, plus a space.
        mFullHeight = (mNumDisplayItems * (mFont.getAscent() + 
                       mFont.getDescent())) + 2*Style.getScrollArrowHeight()
                       + 7;
        // Eight pixels of horizontal padding leave room for the frame around the widest number.
        setSize(width + 8, mFullHeight);
        // A narrow range that cannot fill every display row needs the non-wrapping height at once;
        // for mMin 0 and mMax 4 with 5 rows, 0 >= 4 - 5 + 2 holds.
        if (mMin >= mMax - mNumDisplayItems + 2)
            updateHeight();
        mKeyString = "";
        autoHideIfIdle(true);
        setPreferredDirection(2);
    }
    
    
    //*************************************************************//
    //*************************************************************//
    
    public void show() {    
        // The height is recomputed before showing because mValue may have changed since
        // construction and the non-wrapping layout depends on it.
        updateHeight();
        super.show(); 
    }

    
    //***********************************************************************//
    //***********************************************************************//
    
    /**
     * Draws the picker window.
     *
     * @param pen A Pen instance.
     */
    public void paint(Pen pen) {
        int lineHeight;
        int leftTextOffset;

        lineHeight = mFont.getAscent() + mFont.getDescent();
        drawOpenMenuFrame(pen);
        
        // Draw the arrows if the picker window is clipping top or bottom.
        drawArrows(pen);
        // Create a selection rect that is centered about the center of
        // this Window.
        drawHighlight(pen);

        pen.setColor(mStyle.getLabelColor(true, true));
        pen.setFont(mFont);
        
        CharSequence cs = getCurrSequence();
        leftTextOffset = (getWidth()/2) - 
                          (CharacterSpan.Series.getWidth(mFont, cs)/2);
        
        int bottomTextY;
        // The current value sits in the vertical middle of the full-height window; mTextOffset
        // shifts it up when updateHeight has shrunk the window from the top.
        bottomTextY = (mFullHeight/2) + (mFont.getAscent()/2) + 
                      mTextOffset;
        CharacterSpan.Series.drawText(pen, leftTextOffset, 
                                       bottomTextY - 1, cs);
        
        pen.setColor(mStyle.getLabelColor(true, false));
        // Don't draw any text about this Window if the user
        // is currently text entering.
        if (mKeyString.length() == 0) {
            for (int i=1; i <= mHalfDisplayItems; i++) {
                // Without wrap, a neighbour below mMin is left blank rather than drawn as a
                // wrapped value.
                if (mValue-i*mIncrement >= mMin || mWrap) {
                    cs = getPrevSequence(i);
                    leftTextOffset = (getWidth()/2) - 
                                      (CharacterSpan.Series.getWidth(mFont, cs)/2);
                    CharacterSpan.Series.drawText(pen, leftTextOffset, 
                                               bottomTextY - 1 - (i*lineHeight), cs);
                }
                if (mValue+i*mIncrement <= mMax || mWrap) {
                    cs = getNextSequence(i);
                    leftTextOffset = (getWidth()/2) - 
                                      (CharacterSpan.Series.getWidth(mFont, cs)/2);
                    CharacterSpan.Series.drawText(pen, leftTextOffset, 
                                               bottomTextY - 1 + (i*lineHeight) , cs);
                }
            }
        }
    }
    
    /**
     * Gets the currently selected value as a string.
     *
     * @return The string for the current value.
     */
    protected String getCurrString() {
        String result;
        if (mKeyString.length() > 0)
            result = mKeyString;
        else
            result = String.valueOf(mValue);
            
        return result;
    }
    
    /**
     * Gets the currently selected value as a character sequence.
     *
     * @return A character sequence for the current value.
     */
    protected CharSequence getCurrSequence() {
        return getCurrString();
    }

    /**
     * Gets the string displayed immediately below the currently selected value.
     * Returns the minimum value if the currently selected value is the highest 
     * value allowed.
     *
     * @return The string of the value immediately below the currently selected 
     * value.
     */
    protected String getNextString() {
        String result;
        if (mValue==mMax) {
            result = String.valueOf(mMin);
        } else {
            result = String.valueOf(mValue+mIncrement);
        }
        return result;
    }
    
    /**
     * Gets the character sequence displayed immediately below the currently 
     * selected value.
     *
     * @return The character sequence of the value immediately below the 
     * currently selected value.
     */
    protected CharSequence getNextSequence() {
        return getNextString();
    }

    /**
     * Gets the string displayed immediately above the currently selected value.
     * Returns the maximum value if the currently selected value is the lowest 
     * value allowed.
     *
     * @return The string of the value immediately above the currently selected 
     * value.
     */
    protected String getPrevString() {
        String result;
        if (mValue==mMin) {
            result = String.valueOf(mMax);
        } else {
            result = String.valueOf(mValue-mIncrement);
        }
        return result;
    }
    
    /**
     * Gets the character sequence displayed immediately above the currently 
     * selected value.
     *
     * @return The character sequence of the value immediately above the currently 
     * selected value.
     */
    protected CharSequence getPrevSequence() {
        return getPrevString();
    }

    /**
     * Gets the character sequence of the specified item after the current 
     * item. This may differ from the current item by step times the 
     * increment. Values past the maximum continue from the minimum.
     *
     * @param step the number of elements after the current element the 
     *   requested elementShould be.
     * @return The character sequence at the specified element after the 
     * currently selected value.
     */
    protected CharSequence getNextSequence(int step) {
        return String.valueOf(getNextValue(step));
    }
    
    /**
     * Returns the value step rows after mValue, continuing from mMin past mMax. With mMin 0, mMax
     * 9, increment 1, mValue 8 and step 3, the raw 11 is walked back twice to 9, giving wraps 1
     * and a result of 1.
     */
    int getNextValue(int step) {
        int result;
        result = mValue + (step * mIncrement);
        if (result > mMax) {
            int wraps = -1;
            // This loop assumes mIncrement is positive; a zero increment with a result above mMax
            // would never end.
            while (result > mMax) {
                result -= mIncrement;
                wraps++;
            }
            result = mMin + (wraps * mIncrement);
        }
        return result;
    }
    
    /**
     * Gets the character sequence of the specified item before the current 
     * item. This may differ from the current item by step times the 
     * increment. Values below the minimum continue from the maximum.
     *
     * @param step the number of elements before the current element the 
     *   requested elementShould be.
     * @return The character sequence at the specified element before the 
     * currently selected value.
     */
    protected CharSequence getPrevSequence(int step) {
        return String.valueOf(getPrevValue(step));
    }
    
    /**
     * Mirror of getNextValue: with mMin 0, mMax 9, increment 1, mValue 1 and step 3, the raw -2
     * climbs twice to 0, wraps is 1 and the result is 8.
     */
    int getPrevValue(int step) {
        int result;
        result = mValue - (step * mIncrement);
        if (result < mMin) {
            int wraps = -1;
            while (result < mMin) {
                result += mIncrement;
                wraps++;
            }
            result = mMax - (wraps * mIncrement);
        }
        return result;
    }
    
    
    //*************************************************************//
    //*************************************************************//
    /**
     * Draws the highlight bar for the picker window.
     *
     * @param pen A Pen instance to draw the highlight for the picker 
     *   window with.
     */
    protected void drawHighlight(Pen pen) {
        int elementID, lineHeight;
        lineHeight = mFont.getAscent() + mFont.getDescent();
       
        // Create a selection rect that is centered about the center of
        // this window.

        Rect highlight = getBounds();  
        // Take the scroller arrows padding into account.      
        highlight.left += 2; 
        highlight.right -= 3;
        // The highlight is centered on the full height, then shifted by mTextOffset so it stays
        // aligned with the current value after a shrink.
        highlight.top = (mFullHeight/2) - (lineHeight/2) - 1;
        
        highlight.top += mTextOffset;
        highlight.bottom = highlight.top + lineHeight;
        
        // Without wrap, the first and last values get their own highlight elements so the ends of
        // the range look distinct.
        if ((mValue == mMin) && !mWrap) 
            elementID = Style.FOCUSED_TOP_MENU_ITEM_BACKGROUND;
        else if ((mValue == mMax) && !mWrap)
            elementID = Style.FOCUSED_BOTTOM_MENU_ITEM_BACKGROUND;
        else
            elementID = Style.FOCUSED_MENU_ITEM_BACKGROUND;
            
        StyleManager.drawElement(elementID, pen, this, highlight);
        // The bounds rectangle came from getBounds and is handed back to RectCache once drawn.
        RectCache.release(highlight);
    }
     
    /**
     * Draws the scroll-up and scroll-down arrows which appear if the picker 
     * window is clipping off top or bottom items.
     *
     * @param pen A Pen instance to draw the arrows for the picker 
     *   window with.
     */
    protected void drawArrows(Pen pen) {
        // Draw the up arrow if there are things above clipped off.
        if (mValue>=mMin+mHalfDisplayItems || mWrap) {
            Style.drawScrollUpArrow(pen, mStyle, getWidth(), 1);
        }
        // Draw the down arrow if there are things below clipped off.
        if (mValue<=mMax-mHalfDisplayItems || mWrap) {
            Style.drawScrollDownArrow(pen, mStyle, getWidth(), getHeight()-2);
        }   
    }

    /**
     *   Draws a frame around the window as it appears when the user
     *   is viewing the PickerField menu.
     *
     *   @param p A Pen instance to draw the menu frame with.
     */
    public void drawOpenMenuFrame(Pen p) {
        StyleManager.drawElement(Style.PICKER_WINDOW_FRAME, p, this,
                             getBounds());
    }    

    /**
     *  Changes the height of the picker window depending on its range.
     */
    protected void updateHeight() {
        // No need to update the height if the picker wraps.
        if (mWrap)
            return;
            
        // windowHeight starts at 1 to count the current value's row; one row is added per visible
        // neighbour.
        int windowHeight = 1;
        int numBelowArrows = 0;
        mTextOffset = 0;
        int lineHeight = mFont.getAscent() + mFont.getDescent(); 
        int tempTopOffset = 0; 
        // An up arrow is shown only when at least mHalfDisplayItems values lie above; otherwise
        // its space joins the top offset that gets removed.
        if (mValue>=mMin+mHalfDisplayItems)
            numBelowArrows += 1;
        else
            tempTopOffset += Style.getScrollArrowHeight() + 1;
            
        if (mValue<=mMax-mHalfDisplayItems)
            numBelowArrows += 1;
        for (int i=1; i <= mHalfDisplayItems; i++) {
            if (mValue+i<=mMax)
                windowHeight += 1;
            if (mValue-i >= mMin)
                windowHeight += 1;
            else
                tempTopOffset += lineHeight; // mMin is gone.
        }
        windowHeight = windowHeight * lineHeight;
        windowHeight = windowHeight + (numBelowArrows * 
                          (Style.getScrollArrowHeight() + 1));
        // Negating the removed top space keeps text and highlight on screen where they were before
        // the shrink.
        mTextOffset = -tempTopOffset;
        setHeight(windowHeight + 5);
        // The window is only moved when the range is wide enough to fill the rows; a narrow range
        // keeps its position. The shift is relative to the last applied offset held in
        // mCurrTopOffset.
        if (mMin < mMax - mNumDisplayItems + 2)
            setPosition(getLeft(), getTop() + (tempTopOffset - mCurrTopOffset));
        mCurrTopOffset = tempTopOffset;
    }

    
    //*************************************************************//
    //*************************************************************//
    
    /**
     * Handles Event.kWidgetUpEventType
     *
     * @param type Value for the Event.kWidgetUpEventType.
     * @param event The widget event corresponding to the event type. 
     * @return True if the evens was handled.
     */
    public boolean eventWidgetUp(int type, Event event) {
        switch (type) {
            case -20:
            case -4:
            case -3:
                autoHide();
                return true;
            case -11:
                // A page step moves by a whole display's worth of values.
                decrement(mNumDisplayItems*mIncrement);
                invalidate();
                return true;
            case -10:
            case -1:
                decrement(event.getWheelCount()*mIncrement);
                invalidate();
                return true;
            case -2:
                // Pending typed digits are committed before mValue is sent to the listener, so the
                // event carries the typed value.
                finalizeKeyInput();
                if (mListener != null) {
                    Event e = new Event(mListener, mEventType, 0, mValue, null);
                    sendEventToWindow(e);
                }
                autoHide();
                return true;
            default:
                return super.eventWidgetUp(type, event);
        }
    }
    
    /**
     * Handles Event.kWidgetDownEventType
     *
     * @param type Value for the Event.kWidgetDownEventType.
     * @param event The widget event corresponding to the event type. 
     * @return True if the evens was handled.
     */
    public boolean eventWidgetDown(int type, Event event) {
        switch (type) {
            case -9:
                if (mKeyInputAlarm != null)
                    mKeyInputAlarm.deactivate();
                hide();
                // Returning false lets the event keep propagating after the window hides.
                return false;
            case -6:
                decrement(mIncrement);
                invalidate();
                return true;
            case -12:
                increment(mNumDisplayItems*mIncrement);
                invalidate();
                return true;
            case -7:
            case -5: {
                moveHorizontally(
                    (type == -7) ?
                        MOVE_FOCUS_RIGHT_AND_ENTER :
                        MOVE_FOCUS_LEFT_AND_ENTER);
                return true;
                }
            case -32:
                // With modifier 16 active the event is passed on instead of moving the value.
                if (!event.modifierIsActive(16)) {
                    byte myVertical = event.getVerticalCount();
                    byte myHorizontal = event.getHorizontalCount();
                    // Purely horizontal motion moves focus; any vertical component changes the
                    // value instead.
                    if (myVertical == 0) {
                        moveHorizontally(
                            myHorizontal > 0 ? MOVE_FOCUS_RIGHT_AND_ENTER : MOVE_FOCUS_LEFT_AND_ENTER);
                    }
                    else {
                        if (myVertical > 0) {
                            increment(myVertical * mIncrement);
                        }
                        else {
                            decrement((-myVertical) * mIncrement);
                        }
                        invalidate();
                    }
                    return true;
                }
                return super.eventWidgetDown(type, event);
            case -10:
            case -8:
            case -1:
                increment(event.getWheelCount()*mIncrement);
                invalidate();
                return true;
            default:
                return super.eventWidgetDown(type, event);
        }
     }
     
    private void moveHorizontally(int action) {
        
    }
     
    /**
     * Handles Event.kKeyUp
     *
     * @param c The character for the kKeyUp event.
     * @param event The key event for the kKeyUp event.
     * @return True if the evens was handled
     */
    public boolean eventKeyUp(char c, Event event) {
        // Characters below 1 are not keys and are left for other handlers.
        if (c < 1) return false;
        if ('\r'==c) {
            finalizeKeyInput();
            if (mListener != null) {
                Event e = new Event(mListener, mEventType, 0, mValue, null);
                sendEventToWindow(e);
            }
            hide();
            return true;
        }
        return super.eventKeyUp(c, event);
    }
    
    /**
     * Handles Event.kKeyDown
     *
     * @param c The character for the kKeyDown event.
     * @param event The key event for the kKeyDown event.
     * @return True if the evens was handled
     */    
    public boolean eventKeyDown(char c, Event event) {
        if ((c < 1) || (c=='\uffff'))
            return false;
            
        char newChar = ((char) event.data);
        // Non-digits are swallowed so they do not reach other handlers while the picker is open.
        if (!Character.isDigit(newChar))
            return true;
        // Drop the oldest digit.
        if (mKeyString.length() == mMaxCharLength) {
            // When the buffer is full the oldest digit is dropped so typing keeps the last
            // mMaxCharLength digits, like a rolling entry.
            mKeyString = mKeyString.substring(1, mMaxCharLength);
        }
        mKeyString += newChar;
        if (mKeyInputAlarm != null)
            mKeyInputAlarm.deactivate();
        // Each digit restarts the timeout; when it fires, receiveEvent commits the buffer.
        mKeyInputAlarm = new Alarm(2, this);
        mKeyInputAlarm.activate();
        invalidate();
        return true;
    }
    
    //***************************************************************//
        
    private void finalizeKeyInput() {
        // mKeyInputAlarm may be null here; the resulting NPE is ignored.
        try {
            mKeyInputAlarm.deactivate();
            mKeyInputAlarm = null;
            if (mKeyString.length() > 0) {
                int keyValue = StringUtils.toInt(mKeyString);
                // The typed value is rounded down to a multiple of mIncrement; with increment 5,
                // typing 17 gives 15. Values outside mMin to mMax are discarded but the buffer is
                // still cleared.
                keyValue -= (keyValue % mIncrement);
                if (keyValue >= mMin && keyValue <= mMax)
                    mValue = keyValue;
                mKeyString = "";
            }
        } catch (NullPointerException npe) {
        }
    }
    
    /* 
     * Any actions that occur when the timer times out
     * on a key input.
     */
     public boolean receiveEvent(Event e) {
        if (e.type == -27) {
            finalizeKeyInput();
            invalidate();
            return true;
        } else
            return super.receiveEvent(e);
     }
    
    //*************************************************************//
    //*************************************************************//
    
    /**
     * This method is used to automatically hide the picker window in cases 
     * where the user has committed to their input, for example if they entered 
     * the text or they left the menu.
     */
    protected void autoHide() {
        if (mKeyInputAlarm != null)
             mKeyInputAlarm.deactivate();
        hide();
    }
    
    /**
     * Increments the value of the picker window by n.
     * The picker window will wrap to the minimum value if wrapping is
     * enabled, otherwise it stops at the maximum value.
     *
     * @param n The amount to add to the value.
     */
    protected void increment(int n) {
        boolean doSpecialUpdate = false;
        // Captured before the change: leaving the bottom edge region also needs a height update,
        // even when the new value is not near mMax.
        if (mValue <= mMin + mHalfDisplayItems)
            doSpecialUpdate = true;
        mValue += n;
        // Clamping happens before updateHeight so layout uses the final in-range value.
        enforceLimits();
        
        if (mWrap == false)
            if ((mValue >= mMax - mHalfDisplayItems) || doSpecialUpdate)
                updateHeight();
    }
    
    /**
     * Decrements the value of the picker window by n.
     * The picker window will wrap to the maximum value if wrapping is
     * enabled, otherwise it stops at the minimum value.
     *
     * @param n The amount to subtract from the value.
     */
    protected void decrement(int n) {
        boolean doSpecialUpdate = false;
        // Captured before the change, mirroring increment for the top edge region.
        if (mValue >= mMax - mHalfDisplayItems)
            doSpecialUpdate = true;
        mValue -= n;
        enforceLimits();
        
        if (mWrap == false)
            if ((mValue <= mMin + mHalfDisplayItems) || doSpecialUpdate)
                updateHeight();     
    }
    
    /**
     * Out-of-range values snap to the opposite end with wrap and to the nearest end without it,
     * regardless of how far past they went.
     */
    protected void enforceLimits() {
        if (mValue < mMin)
           mValue = (mWrap) ? mMax : mMin;
        if (mValue > mMax)
           mValue = (mWrap) ? mMin : mMax;
    }
    
    public void setEvent(Listener l, int type) {
        mListener = l;
        mEventType = type;
    }
    
    /**
     * Used to retrieve the picker window increment. Any 
     * increases or decreases of the value result in the 
     * picker increasing or decreasing that value by the amount.
     *
     * @return The current picker window increment.
     */
    public int getIncrement() {
        return mIncrement;
    } 
        
    /**
     * Used to change the picker window increment. Any 
     * increases or decreases of the value result in the 
     * picker increasing or decreasing that value by the amount.
     *
     * @param increment An integer value that serves as the 
     *   picker window increment.
     */
    public void setIncrement(int increment) {
        // The increment must be positive; getNextValue and getPrevValue would loop forever on zero
        // with an out-of-range result.
        mIncrement = increment;
    }    
    
    int mValue;
    int mMin;
    int mMax;
    private int mIncrement;
    // Used when a Window is decreasing its height
    // via updateHeight so that the text and the selection
    // rect don't move.
    private int mTextOffset;
    private int mCurrTopOffset;
    private int mFullHeight;
    private boolean mWrap;
    Font mFont;
    
    private Listener mListener;
    private int mEventType;
    private String mKeyString;
    private Alarm mKeyInputAlarm;
    private int mMaxCharLength;
    /**
     * mNumDisplayItems must stay equal to 2 * mHalfDisplayItems + 1 so the current value sits in
     * the middle row.
     */
    private int mNumDisplayItems = 5;
    private int mHalfDisplayItems = 2;
    static final int MOVE_FOCUS_RIGHT = 0;
    static final int MOVE_FOCUS_RIGHT_AND_ENTER = 1;
    static final int MOVE_FOCUS_LEFT_AND_ENTER = 2;
	private static final int MAX_HALF_DISPLAY_ITEMS = 2;
	private static final int MAX_DISPLAY_ITEMS = 2*MAX_HALF_DISPLAY_ITEMS + 1;
}
