package danger.internal;

import danger.app.Event;
import danger.telephony.PhoneNumber;
import danger.ui.EditText;

public class PhoneNumberEditText extends EditText {

    /**
     * Turn this off if the phone number has <code>+</code>,
     * <code>,</code>, <code>;</code>, or <code>?</code>
     * characters in it. Turning this off inserts a filter
     * that keeps only dialable characters.
     */
    public void setEnablePhoneNumberFormatting(boolean b) {
        mFormatingEnabled = b;
        // Disabling attaches a new filter on every call, and enabling again never detaches one, so
        // repeated calls stack filters.
        if (!mFormatingEnabled) {
            attachInputFilter(new PhoneNumberTextField.PhoneNumberFilter());
        }
    }
    
    /** Returns true if the phone number is being formatted. */
    public boolean getEnablePhoneNumberFormatting() {
        return mFormatingEnabled;
    }
    
    /**
     * Set this to true if the phone number contains dialing special
     * characters, but they disagree with how the PhoneNumber class
     * thinks the numbers should be formatted.  The class should use
     * {@link PhoneNumber#formatPhoneNumber} rather than
     * {@link PhoneNumber#format} to format the string.
     */
    public void setDashesAreReallyInTheBuffer(boolean flag) {
        mDashesAreReallyInTheBuffer = flag;
    }
    
    public void setPhoneNumber(String s) {
        setText(s);
    }
    
    /**
     * Formatting is posted as an event instead of done inline, so the buffer is rewritten after
     * the current edit finishes and not from inside the change callback.
     */
    public void onTextChanged(int pos, int lengthBefore, int lengthAfter) {
        super.onTextChanged(pos, lengthBefore, lengthAfter);
        
        if (mFormatingEnabled) {
            sendEvent(CMD_REFORMAT);
        }
    }
    
    public boolean receiveEvent(Event e) {
        boolean handled = true;
        switch (e.type) {
        case CMD_REFORMAT:
            if (!mDashesAreReallyInTheBuffer) {
                PhoneNumber.format(this);
            } else {
                // Formats a copy and writes it back only when it differs; this also stops the
                // setText from queueing another reformat once the text is stable.
                String s = toString();
                
                int ip = getInsertionPoint();
                String f = PhoneNumber.formatPhoneNumber(s);
                
                if (!s.equals(f)) {
                    setText(f);
                    
                    // The caret is mapped from the old text to the new one, because setText alone
                    // would not keep it next to the character the user just typed.
                    int newIP = PhoneNumber.findNewInsertionPoint(s, ip, f);
                    setInsertionPoint(newIP);
                }
                
            }
            break;
        default:
        	// Every event other than the reformat command is passed to the superclass, and its
        	// result is returned.
        	handled = super.receiveEvent(e);
        }
        return handled;
    }
    
    boolean mFormatingEnabled = true;

    private boolean mDashesAreReallyInTheBuffer = false;
    /**
     * Event type used only to ask this field to reformat itself.
     */
    private static final int CMD_REFORMAT = 7623;
}
