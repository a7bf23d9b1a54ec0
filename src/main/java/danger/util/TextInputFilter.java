/*
 * Base for a singly linked chain of text input filters. Each link holds a TextBuffer and an
 * EditText, and setText and setEditText push them down to the tail. attach appends at the tail, so
 * chain order follows the order of attach calls. The static factories return ready-made
 * subclasses.
 */
package danger.util;

import danger.text.span.Spanned;
import danger.ui.EditText;

public abstract class TextInputFilter 
{
    protected TextBuffer mText;
    protected EditText mEditText;
    
    /**
     * Next link in the chain; null at the tail.
     */
    protected TextInputFilter mNext;

    // return 0 to stop processing the char. Must not return DANCHAR_STYLE_CHANGE
    public abstract char processChar(char inputChar);

    // return non-null to replace the inputString with a new one
    public String processString(String inputString)
    {
        return null;
    }
    
    // return non-null to replace the inputString with a new one
    public CharSequence processSpanned(Spanned inputString)
    {
        return null;
    }

    /**
     * Recurses to the tail and hooks the filter there, copying this link's text and edit text into
     * it. Because setText also propagates down the chain, calling setText before or after attach
     * gives every link the same buffer.
     */
    public void attach(TextInputFilter filter)
    {
        if (mNext==null)
        {
            mNext = filter;
            mNext.setText(mText);
            mNext.setEditText(mEditText);
        }
        else
            mNext.attach(filter);
    }
    
    public void setText(TextBuffer text)
    {
        mText = text;
        if (mNext!=null)
            mNext.setText(mText);
    }
    
    public void setEditText(EditText editText)
    {
        mEditText = editText;
        if (mNext!=null)
            mNext.setEditText(mEditText);
    }
    
    /**
     * Only the character limit is set here; the buffer and edit text arrive on attach or setText.
     */
    public static TextInputFilter newLengthFilter(int maxLength)
    {
        LengthFilter result = new LengthFilter();
        result.mCharLimit = maxLength;
        return result;
    }

    
    public static TextInputFilter newAlphaFilter()
    {
        return new AlphaFilter();
    }
    
    public static TextInputFilter newNumericFilter()
    {
        return new NumericFilter();
    }
    
    public static TextInputFilter newNewlineFilter()
    {
        return new NewlineFilter();
    }

    public static TextInputFilter newEmailAddressFilter()
    {
        return new EmailAddressFilter();
    }    
    
    public static TextInputFilter newAllCapsFilter()
    {
        return new AllCapsFilter();
    }
    
    public static TextInputFilter newInitialCapsFilter()
    {
        return new InitialCapsFilter();
    }
    
    public static TextInputFilter newSimpleIntFilter()
    {
        return new SimpleIntFilter();
    }
    
    public static TextInputFilter newSimpleDoubleFilter()
    {
        return new SimpleDoubleFilter();
    }
}
