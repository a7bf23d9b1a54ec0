/*
 * Dialog shown after a wrong passcode, with masked passcode digits, a help text, a luggage tag and
 * an OK button; it can lock itself for a delay. Callers set the passcode and the delay before it
 * is shown. With a delay, onShow hides the digits, disables OK and starts a repeating timer whose
 * ticks advance a progress bar. When the absolute time passes the expiry, reset re-enables the
 * dialog. Holding space reveals the passcode and releasing it masks it again.
 */
package danger.lock;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.Timer;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;

public class WrongPasscodeWindow extends DialogWindow
{
    /**
     * Needs at least three characters because updateDigits reads the first three; the mask string
     * does too.
     */
    private String mPasscode;
    private Container mDigits;
    
    private StaticText[] mDigitText;
    private StaticTextBox mHelpText;
    private ProgressBar mProgress;
    private StaticTextBox mLuggageText;
    private Button mOKButton;
    private Timer mTimer;
    private int mTimerExpiry;
    
    /**
     * Zero or below means no lockout when shown.
     */
    private int mDelay;

	/**
	 * Looks up child views by ID; must run before reset, onShow or any key handling, since those
	 * use these views.
	 */
	public void onDecoded()
	{
	    mDigits = (Container) getDescendantWithID(7);
	    mDigitText = new StaticText[3];
	    mDigitText[0] = (StaticText) getDescendantWithID(1);
        mDigitText[1] = (StaticText) getDescendantWithID(3);
        mDigitText[2] = (StaticText) getDescendantWithID(5);
	    mLuggageText = (StaticTextBox) getDescendantWithID(9);
	    mHelpText = (StaticTextBox) getDescendantWithID(8);
	    mProgress = (ProgressBar) getDescendantWithID(10);
	    mOKButton = (Button) getDescendantWithID(11);
	}
	
	public void setPasscode(String passcode)
	{
	    mPasscode = passcode;
	}
	
	public void setDelay(int delay)
	{
	    mDelay = delay;
	}

	public void reset()
	{
        if (mTimer != null)
        {
            mTimer.stop();
            // Dropping the timer lets the next onShow with a delay create and start a new one.
            mTimer = null;
        }
        enableDialog();    
	}
	
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            // Every timer event is taken as a tick of the lockout timer.
            case EventType.EVENT_TIMER:
                idleProgressbar();
                return true;
            
            case ResourceEvents.EVENT_WRONG_PASSCODE_OK_BUTTON:
                hide();
                return true;
           default:
        	return super.receiveEvent(e);
        }
    }	
    
	public boolean eventKeyUp(char c, Event e)
	{
	    // 32 is the space character: pressing it shows the real digits and releasing it masks
	    // them.
	    if (c == 32)
	    {
	        updateDigits(false);
	        return true;
	    }
	    return super.eventKeyUp(c, e);
	}
	
    public boolean eventKeyDown(char c, Event e)
    {
        if (c == 32)
        {
            updateDigits(true);
            return true;
        }
        return super.eventKeyDown(c, e);
    }	
    
    protected void onShow()
    {
        updateLuggageTag();
        if (mDelay > 0)
        {
            disableDialog();
            mTimerExpiry = Hardware.getAbsoluteTime() + mDelay;
            // If a timer is already running, only the expiry moves; e.g. delay 3000 at time 10000
            // sets the expiry to 13000, and ticks run until the time reaches it.
            if (mTimer == null)
            {
                mTimer = new Timer(100, true, this);
                mTimer.start();
            }
            idleProgressbar();
	    }
        super.onShow();
    }
    
    private void enableDialog()
    {
        mDigits.show();
        mHelpText.show();
        mProgress.hide();
        mOKButton.enable();
        updateDigits(false);
    }
    
    private void disableDialog()
    {
        mDigits.hide();
        mHelpText.hide();
        mProgress.show();
        mOKButton.disable();
    }
    
    private void updateDigits(boolean show)
    {
        String value;
        if (show)
            value = mPasscode;
        else
            value = Strings.get(SystemStrings.ID_PASSCODE_MASK);
        
        // e.g. passcode "123" fills the three fields with "1", "2" and "3".
        mDigitText[0].setText(value.substring(0, 1));
        mDigitText[1].setText(value.substring(1, 2));
        mDigitText[2].setText(value.substring(2, 3));
    }

    private void updateLuggageTag()
    {
        String value = Preferences.getStringValue("LTAG");
        // An empty or missing LTAG preference falls back to a system string. The tag is hidden
        // when the result is empty or only whitespace.
        if (value == null || value.equals(""))
            value = ResourceDatabase.getSysString(-9754);
        if (StringUtils.isEmpty(value) || StringUtils.isEmpty(value.trim()))
        {    
            mLuggageText.hide();
        }
        else
        {
            mLuggageText.setText(value);
            if (!mLuggageText.isVisible())
                mLuggageText.show();
        }
    }

    private void idleProgressbar()
    {
        if (Hardware.getAbsoluteTime() >= mTimerExpiry)
            reset();
        else
            mProgress.advanceState();
    }
}
