/*
 * Masks an edit text's display: each change to the real text is replayed onto a separate buffer
 * holding one bullet per character, and that buffer is what getDisplayText returns.
 */
package danger.ui;

import danger.util.TextBuffer;

/**
 * This class just overrides canGrabSelection() to return false
 * and provides appropriate fake content. 
 * 
 */
public class PasswordEditText extends EditText
{
    /**
     * Bullet mirror of the real text, created lazily by whichever method needs it first.
     */
    private TextBuffer mDisplayText;

    public PasswordEditText()
    {
        this(null);
    }
    
    public PasswordEditText(String text)
    {
        super(text);
    }

    protected void onTextChanged(int start, int lengthBefore, int lengthAfter)
    {
        if (mDisplayText == null) {
            mDisplayText = new TextBuffer();
        }
        // Replace lengthBefore bullets at start with lengthAfter new ones.
        PasswordImpl.onTextChanged(mDisplayText, start, lengthBefore, lengthAfter);
        super.onTextChanged(start, lengthBefore, lengthAfter);
    }

    protected CharSequence getDisplayText()
    {
        if (mDisplayText == null) {
            mDisplayText = new TextBuffer();
        }
        return mDisplayText;
    }

    /**
     * Always null; selection cannot be grabbed.
     */
    public CharSequence grabSelectionSequence()
    {
          return null;
    }

    public boolean canGrabSelection()
    {
        return false;
    }
}
