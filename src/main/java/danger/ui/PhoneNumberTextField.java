/*
 * Text field for phone numbers that either reformats its contents after each change or, with
 * formatting off, filters input down to dialable characters. Formatting works one of two ways,
 * chosen by whether dashes are actually stored in the buffer.
 */
package danger.ui;

import danger.internal.PhoneUtils;
import danger.telephony.PhoneNumber;
import danger.util.TextInputFilter;

public class PhoneNumberTextField extends TextField 
{
    public PhoneNumberTextField()
    {
        super();
    }

    public static class PhoneNumberFilter extends TextInputFilter 
    {
        public char processChar(char input) 
        {
            // Accepted characters go on to the next filter in the chain, if there is one; any
            // other character returns 0, which drops it.
            if (Character.isDigit(input) || input == '#' || input == '*'
                  || input == '+' || PhoneUtils.isPostDialSeparator(input)) {
                return (mNext != null) ? mNext.processChar(input) : input;
            } 
            else {
                return 0;
            }
        }

        public String processString(String inputString) 
        {
            StringBuilder buf = new StringBuilder();
            int len = inputString.length();
            for (int i = 0; i < len; i++) 
            {
                char c = inputString.charAt(i);
                // map a lowercase 'x' to uppercase before filtering
                if (c == 'x') 
                {
                    c = 'X';
                }
                // All other characters are dropped silently rather than rejecting the whole
                // string, and the result then passes through the rest of the chain.
                if (Character.isDigit(c) || c == '#' || c == '*' || c == '+'
                        || PhoneUtils.isPostDialSeparator(c)) {
                    buf.append(c);
                }
            }
            inputString = buf.toString();
            return (mNext != null) ? mNext.processString(inputString) : inputString;
        }
    }

    public void setEnablePhoneNumberFormatting(boolean flag)
    {
        mFormatingEnabled = flag;

        // without formatting, only filter out characters that can't be dialed
        if (!mFormatingEnabled)
        {
            // The filter is attached only when formatting is turned off.
            attachInputFilter(new PhoneNumberFilter());
        }
    }

    public boolean getEnablePhoneNumberFormatting()
    {
        return mFormatingEnabled;
    }

    public void setDashesAreReallyInTheBuffer(boolean dashesAreReallyInTheBuffer)
    {
        mDashesAreReallyInTheBuffer = dashesAreReallyInTheBuffer;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        setText(phoneNumber);
    }

    public void afterTextChanged()
    {
        if (mFormatingEnabled)
        {
            reformat();
        }
        super.afterTextChanged();
    }

    private void reformat()
    {
        // When dashes are not stored in the text, formatting is left to PhoneNumber.format working
        // on the field itself.
        if (!mDashesAreReallyInTheBuffer)
        {
            PhoneNumber.format(this);
            return;
        }
        String input = this.toString();
        int point = getInsertionPoint();
        String formatted = PhoneNumber.formatPhoneNumber(input);
        // The text is replaced only when formatting changes it, so an already formatted number
        // keeps its insertion point; otherwise the point is mapped from its place in the old text
        // to the matching place in the new text.
        if (!input.equals(formatted))
        {
            this.setText(formatted);
            point = PhoneNumber.findNewInsertionPoint(input, point, formatted);
            this.setInsertionPoint(point);
        }
    }

    /**
     * Defaults are formatting on, with dashes stored in the buffer.
     */
    private boolean mDashesAreReallyInTheBuffer = true;
    boolean mFormatingEnabled = true;
}
