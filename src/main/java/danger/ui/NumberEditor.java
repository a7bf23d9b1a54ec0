package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.system.Hardware;
import danger.util.StringUtils;

/**
 * Class represents a spinner based control meant for numeric input. Call setRange to specify the accepted range. Value changes fire an event.
 * 
 */
public class NumberEditor extends Control
{
    private static final int EVENT_NUMBER_PICK = -33267;
    private static final int EVENT_OPT_PICK = -33268;

    private StaticText mNumberTextView;
    private int mMin;
    private int mMax;
    private int mMaxCharLength;    
    private int mIncrement = 1;
    private int mLastKeyTime;    

    static void notifySystemFontChanged()  {
        // update our standard height.
        Font f = Style.getSystemStyle().getLabelFont(true);
        sStandardHeight = f.getAscent() + f.getDescent() + 6;
    }
    
    /**
     * Create an editor with range from 0-0 and value 0.
     */
    public NumberEditor() {
        this(0, 0, 0);
    }

    /**
     * Create an editor which indicates the specified value in the range from min - max.
     * The width of the editor is determined by the maximum value. Wrapping is enabled.
     * @param value the selected value
     * @param min the minimum allowed value
     * @param max the maxiumum allowed value
     */
    public NumberEditor(int value, int min, int max) {
        this(value, min, max, true);
    }

    /**
     * Create an editor which indicates the specified value in the range from min - max.
     * The width of the editor is determined by the maximum value.
     * @param value the selected value
     * @param min the minimum allowed value
     * @param max the maxiumum allowed value
     * @param wrap whether to allow wrapping in the specified range.
     */
    public NumberEditor(int value, int min, int max, boolean wrap) {
        mWrap = wrap;
        setRange(min, max);
        setAcceptFocus(true);
        setHasBorder(true);
        setValue(value);
    }

    @Override
    public void onSystemFontChangedInternal(int changeFlags)
    {
        updateNumberTextView();

        // Adjust our size as well since the font has changed. 
        if (!mExplicitWidth) {
            // Leave room for the picker button
            setWidth(mNumberTextView.getWidth() + STD_WIDTH + 1, false);
        }
        if (!mExplicitHeight) {
            setHeight(sStandardHeight, false);
        }

        super.onSystemFontChangedInternal(changeFlags);
    }

    static private int sStandardHeight = 17;
    static private final int STD_WIDTH = 12;
    
    /**
     * Set the range for the NumberEditor. Values outside the range are not allowed.
     * @param min the minimum allowed value
     * @param max the maxiumum allowed value
     */
    public void setRange(int min, int max) {
        mMin = min;
        mMax = max;
        // Holds the digit count of max, used to cap typed input; the sign and any longer min are
        // not counted, so with max 100 only three digits are kept.
        mMaxCharLength = String.valueOf(mMax).length();
        layout();
        // Update the picker window to show the new range 
        if (pw != null) {         
            // Only a visible picker is rebuilt, so it shows the new range; a hidden one is left
            // alone until shown again.
            if (pw.isVisible()) {
                pw.hide();
                ShowPicker();
            }
        }        
    }
    
    /**
     * By default a NumberEditor's range wraps around. By calling this method
     * with <code>false</code> the wrapping can be disabled.
     * @param wrap whether the NumberEditor wraps around.
     */
    public void setWrap ( boolean wrap ) {
        mWrap = wrap;
    }

    /** Update the layout according to the range. */
    protected final void layout()
    {
        updateNumberTextView();
        // The extra STD_WIDTH plus one pixel leaves room for the picker button beside the number.
        setSize(mNumberTextView.getWidth() + STD_WIDTH + 1, sStandardHeight, 
        false, false);
    }
    
    private void updateNumberTextView()
    {
        // initialize from range.
        String maxString = "";
        if (mMin < 0)  {
            maxString += "-";
        }
        int n = mMax;
        // One zero per digit of max gives the widest text to size for; with max 250 and a negative
        // min this measures "-000". A max of 0 or below adds no digits.
        while (n > 0) {
            maxString += "0";
            n /= 10;
        }
        if (mNumberTextView == null) {
            mNumberTextView = new StaticText();
            mNumberTextView.setAlignment(1);
            mNumberTextView.setAcceptFocus(true);
            mNumberTextView.setPosition(3, 3);
            mNumberTextView.setEvent(this, EVENT_NUMBER_PICK);
            addChild(mNumberTextView);
            mNumberTextView.show();
        }

        boolean enabled = isEnabled();
        mNumberTextView.setFont(mStyle.getLabelFont(enabled));
        mNumberTextView.setEnabled(enabled);
        mNumberTextView.calcSizeToFit(maxString, true);
        // Marked explicit so later text changes keep the width measured from the range instead of
        // shrinking to the current value.
        mNumberTextView.mExplicitWidth = true;
    }

    @Override
    public int getBaseline()  {
        return mStyle.getLabelFont(true).getAscent() + 3;
    }
    
    @Override
    protected void onEnabledStateChanged()
    {
        super.onEnabledStateChanged();
        boolean enabled = isEnabled();
        mNumberTextView.setFont(mStyle.getLabelFont(enabled));
        mNumberTextView.setEnabled(enabled);
    }

    protected void adjustPickerWindow(PickerWindow pw, View nv) {
        Rect r = nv.getFrame();


        // Centres the picker vertically on the number text; then it is pulled back inside the
        // window if it runs past the bottom or right edge.
        int dy = (nv.getHeight() - pw.getHeight()) / 2;
        r.translate(-3, dy);
        localToGlobal(r);
        pw.setPosition(r.left, r.top);
        RectCache.release(r);

        boolean translate = false;
        int tx = 0;
        int ty = 0;

        r = pw.getFrame();
        Rect wb = mWindow.getFrame();
        if (r.bottom >= wb.bottom) {
            translate = true;
            ty = wb.bottom - r.bottom;
        }      
        if (r.right >= wb.right) {
            translate = true;
            tx = wb.right - (r.right + 2);
        }      
        if (translate)
            pw.setPosition(r.left + tx, r.top + ty);
        RectCache.release(r);
        RectCache.release(wb);
    }
    
    protected void ShowPicker() {
        // Pending typed digits are committed first so the picker opens on the up-to-date value.
        finalizeKeyInput();
        pw = new PickerWindow(mMin, mMax, mValue, mWrap);
        pw.setEvent(this, EVENT_OPT_PICK);
        pw.setIncrement(mIncrement);
        adjustPickerWindow(pw, mNumberTextView);
        pw.show();
    }

	@Override
	public boolean receiveEvent(Event e) { 
        switch (e.type) {
            case EVENT_NUMBER_PICK:
                ShowPicker();
                return true;
                
            case EVENT_OPT_PICK:
                int value = getValue();
                // Nothing is sent when the picked value equals the current one, so listeners see
                // only real changes.
                if (e.data != value) {
                    setValue(e.data);
                    handleMoveFocus(e.what);
                    sendEvent();
                }
                return true;
                
            case -27:
                // Commits typed digits when this event arrives; the event still falls through to
                // the superclass.
                finalizeKeyInput();
                break;

            default:
                break;
        }
		return super.receiveEvent(e);
	}
	
	private void handleMoveFocus(int what)
	{
		// Cases 0 and 1 move focus with moveFocus(0) and case 2 with moveFocus(1), each only if
		// focus is not already at that edge child.
		switch (what) {
	        case 0:
	        case 1:
	            if (getFocusedChild() != getRightMostChild() && mWindow !=null) {
	                hidePicker();
	                mWindow.moveFocus(0);
	            }
	            break;
	            
	        case 2:
	            if(getFocusedChild() != getLeftMostChild(true) && mWindow !=null) {
	                hidePicker();
	                mWindow.moveFocus(1);
	            }
                break;

	        default:
	            break;
		}
	}
	
	private void hidePicker() {
        Window w = WindowManager.getFrontWindow(getWindow().privateGetApp());
        if (w instanceof PickerWindow) {
            ((PickerWindow)w).autoHide();
        }
	}
	
	private void finalizeKeyInput() {
		
	    // The alarm is cleared before parsing, so a second call right after returns at once and
	    // the digits are never applied twice.
	    Alarm tempAlarm = mKeyInputAlarm;
	    mKeyInputAlarm = null;

	    if (tempAlarm == null) {
	        return;
	    }

		try {
			int proposedValue = StringUtils.toInt(mKeyString);
			// Rounds toward zero down to a multiple of the increment: 17 with increment 5 gives
			// 15. An out-of-range result keeps the old value and sends no event.
			int matchedValue = proposedValue - proposedValue % mIncrement;
			if (matchedValue < mMin || matchedValue > mMax) {
				setValue(getValue());
			} else {
				setValue(matchedValue);
                sendEvent();
            }

			// Only runs when parsing succeeds; after an exception the typed string stays in place.
			mKeyString = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSize(int width, int height)  {
        // ensure the picker button is always displayed
        if (width < 12)
            width = 12;
        // Height is always forced to the standard height; any height the caller passes is ignored.
        height = sStandardHeight;        
        super.setSize(width, height);
    }

	@Override
    public int getValue()   {
		// Reading the value first commits pending typed digits, so callers never get a stale value
		// while input is still open.
		if (mKeyInputAlarm != null) {
			mKeyInputAlarm.deactivate();
            finalizeKeyInput();
		}
		return super.getValue();
	}
	@Override
    public void setValue(int v)    {
	    // Snaps to the increment before clamping, so a clamped min or max is shown as is even if
	    // it is not a multiple. An increment of 0 throws ArithmeticException.
	    v = v - v%mIncrement;
	    if (v < mMin) {
	        v = mMin;
	    } else if (v > mMax) {
	        v = mMax;
	    }
	    mNumberTextView.setText(String.valueOf(v));
        super.setValue(v);
    }
	
	public int getIncrement() {
		return mIncrement;
	}

	public void setIncrement(int increment) {
		mIncrement = increment;
	}
	
    @Override
    public void paint(Pen g) {
        Rect b = getBounds();
        drawBackground(g, b);
        RectCache.release(b);
        
        // Now draw the label and subviews.
        paintChildren(g);
    }

    protected final void drawBackground(Pen g, Rect r)  {
        StyleManager.drawElement(Style.DATE_EDITOR_BACKGROUND, g, this, r);
    }
    
    private String mKeyString = "";
    private boolean mKeyEntry;
    private Alarm mKeyInputAlarm;
    private boolean mWrap = true;
    private PickerWindow pw;
    
    /**
     * If digits have been typed, pressing the enter key advances the focus
     * to the next field.
     */
    @Override
    public boolean eventKeyUp(char keyCode, Event e) {
        switch (keyCode) {
            case '\n':
            case '\r':
                // Enter moves focus only after digits were typed; otherwise the key goes to the
                // superclass.
                if (mKeyEntry) {
                    return advanceFocusInWindow();
                }
                break;
            default:
                break;
        }
        return super.eventKeyUp(keyCode, e);
    }
    
    @Override
    public void takeFocus(boolean directed) {
        super.takeFocus(directed);
        resetKeyInput();
    }
    
    private void resetKeyInput() {
        mKeyEntry = false;
        mLastKeyTime = 0;
        mKeyString = "";
        if (mKeyInputAlarm != null) {
            mKeyInputAlarm.deactivate();
            mKeyInputAlarm = null;
        }
    }
    
    @Override
    public boolean eventKeyDown(char keyCode, Event e) {
        if (keyCode >= 1 && keyCode != '\uffff') {
            char ascii = (char)e.data;
            
            // Non-digit keys are consumed so they do nothing and go nowhere else.
            if (!Character.isDigit(ascii)) {
                return true;
            }
            
            View focused = getFocusedChild();
            int currentTime = Hardware.getAbsoluteTime();
            // Once the string is as long as max's digit count, the oldest digit is dropped: with
            // max 99, typing 1, 2, 3 leaves "23".
            if (mKeyString.length() == mMaxCharLength) {
                mKeyString = mKeyString.substring(1,mMaxCharLength);
            }
            mLastKeyTime = currentTime;
            mKeyString += ascii;
            mKeyEntry = true;

            // Typed digits are shown and timed only while the text view has focus; otherwise they
            // are still collected but not committed by an alarm.
            if (focused == mNumberTextView) {
                mNumberTextView.setText(mKeyString);
                // Each keystroke restarts the alarm, so the value is committed only after a pause
                // in typing.
                if (mKeyInputAlarm != null) {
                    mKeyInputAlarm.deactivate();
                }
                // the typed value is committed when this alarm fires
                mKeyInputAlarm = new Alarm(2, this);
                mKeyInputAlarm.activate();
            }
            return true;
        }
        return false;
    }    
	
    @Override
    public void loseFocus()
    {
        if (mKeyInputAlarm != null) {
            mKeyInputAlarm.deactivate();
            finalizeKeyInput();
        }
        super.loseFocus();
    }    

	public void min(int value)	{
		setMin(value);
	}

	public void setMin(int min)	{
        mMin = min;
        // Re-applies the current value so it is clamped into the new range.
        setValue(mValue);
	}

	public void max(int value) {
		setMax(value);
	}

	public void setMax(int max) {
        mMax = max;
        // Keeps the typed-digit cap in step with the new max; unlike setRange this does not redo
        // the layout.
        mMaxCharLength = String.valueOf(mMax).length();
        setValue(mValue);
	}

    /**
     * Get the min value 
     */
    public final int getMin() {
		return mMin;
	}
    
    /**
     * Get the max value 
     */    
    public final int getMax() 	{
		return mMax;
	}
}
