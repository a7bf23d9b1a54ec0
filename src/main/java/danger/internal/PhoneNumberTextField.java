package danger.internal;

import danger.telephony.PhoneNumber;
import danger.ui.TextField;
import danger.util.TextInputFilter;

public class PhoneNumberTextField extends TextField {

    /**
     * Turn this off if the phone number has <code>+</code>,
     * <code>,</code>, <code>;</code>, or <code>?</code>
     * characters in it. Turning this off inserts a filter
     * that keeps only dialable characters.
     */
    public void setEnablePhoneNumberFormatting(boolean b) {
        mFormatingEnabled = b;
        // A filter is attached on each disable call and none is ever removed.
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
     * Reformats before the superclass is told about the change, so it already sees the formatted
     * text.
     */
    public void afterTextChanged() {
        if (mFormatingEnabled) {
            reformat();
        }
        
        super.afterTextChanged();
    }
    
    /**
     * Rewrites the buffer only when formatting changes it, which keeps repeated edits from looping
     * through setText.
     */
    private void reformat() {
        if (!mDashesAreReallyInTheBuffer) {
            PhoneNumber.format(this);
        } else {
            String s = toString();
            
            int ip = getInsertionPoint();
            String f = PhoneNumber.formatPhoneNumber(s);
            
            if (!s.equals(f)) {
                setText(f);
                
                // Maps the old caret offset into the formatted string so the cursor stays after
                // the same digit.
                int newIP = PhoneNumber.findNewInsertionPoint(s, ip, f);
                setInsertionPoint(newIP);
            }
            
        }
    }

    boolean mFormatingEnabled = true;
    private boolean mDashesAreReallyInTheBuffer = true;
    private static final int CMD_REFORMAT = 7623;
    
   /**
    * Keeps digits, '#', '*', '+' and post-dial separators; any other character is dropped, and
    * kept characters go on to the next filter in the chain.
    */
   static class PhoneNumberFilter extends TextInputFilter {
        public char processChar(char c) {
            if (Character.isDigit(c) ||
                    c == '#' || c == '*' || c == '+' || PhoneUtils.isPostDialSeparator(c)) {
                return mNext != null ? mNext.processChar(c) : c;
                
            } else {
                // A zero return tells the filter chain to drop the typed character.
                return 0;
            }
        }
        
        public String processString(String s) {
            StringBuilder validBuffer = new StringBuilder();
            int N = s.length();
            for (int i = 0; i < N; i++) {
                char ch = s.charAt(i);
                // Normalize lower case x to upper case
                if (ch == 'x') {
                    ch = 'X';
                }
                if (Character.isDigit(ch) || ch == '#' ||
                        ch == '*' || ch == '+' || PhoneUtils.isPostDialSeparator(ch)) {
                    validBuffer.append(ch);
                }
            }
            s = validBuffer.toString();
            return mNext != null ? mNext.processString(s) : s;
        }
    }
}
