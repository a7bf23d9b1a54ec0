package danger.ui;

import danger.app.Event;
import danger.text.span.Spannable;
import danger.util.TextBuffer;
import danger.util.TextBufferLike;

/**
 * TextBox designed so that output can be bound to it, with properties
 * tuned toward log viewing.
 *
 **/
public class LogTextBox extends LinkTextBox implements Spannable
{
    /*-----------------
     * Constructors ----------------------------------------------------------
     *-----------------*/

    public LogTextBox()
    {
        this(null, -1, new TextBuffer());
    }

    public LogTextBox(String string)
    {
        this(string, -1, new TextBuffer());
    }

    public LogTextBox(int limit)
    {
        this(null, limit, new TextBuffer());
    }

    public
    LogTextBox(String string, int limit, TextBuffer textBuffer)
    {
        super(null, textBuffer, Font.findSystemFont(), 14, 20);
        // A limit of -1 means no limit; the string argument is not used to fill the buffer.
        mLimit = limit;
    }

    @Override
    public boolean
    eventShortcut(char shortcutChar, Event event)
    {
        if (!isEnabled())
            return false;

        // These two shortcut characters jump to the top and bottom of the log.
        if (shortcutChar == '\u0013') {
            pageToHome();
            return true;
        } else if (shortcutChar == '\u0014') {
            pageToEnd();
            return true;
        } else
            return super.eventShortcut(shortcutChar, event);
    }

    /*-------------------------
     * Interface: LogTextBox ----------------------------------------------------------
     *-------------------------*/

    /**
     * Set the char limit for this log buffer.  -1 means no limit.
     * If there are already more characters than the limit, some are
     * dropped off of the start of the buffer.
     */
    public void
    setLimit(int charLimit)
    {
        mLimit = charLimit;
        // A change with zero length is triggered so that a smaller limit cuts the buffer at once.
        onTextChanged(0, 0, 0);
    }

    /**
     * Query the char limit for this log buffer.
     *
     * @return The limit for this log buffer, -1 if no limit.
     */
    public int
    getLimit()
    {
        return mLimit;
    }

    /*----------------------------
     * Interface: LogTextBox logging ----------------------------------------------------------
     *----------------------------*/

    /**
     * Set the contents of this TextBox to the specified string
     *
     * @param str
     */
    public void
    setText(String str)
    {
        setText((CharSequence)str);
    }

    /**
     * Set the contents of this TextBox to the specified char sequence
     *
     * @param sequence
     */
    public void
    setText(CharSequence sequence)
    {
        // Clear and append run under one lock on the buffer, so no other thread can add text
        // between the two steps.
        synchronized (getContents()) {
            clear();
            append(sequence);
        }
    }

    /**
     * Reset the log buffer.
     */
    public void
    clear()
    {
        ((TextBufferLike)getContents()).clear();
        setVerticalScroll(0);
    }

    /**
     * Append non-styled text.
     */
    public void
    append(CharSequence text)
    {
        synchronized (getContents()) {
            TextBufferLike textBuffer = (TextBufferLike)getContents();
            // Text is always inserted at the end, wherever the insertion point was before.
            textBuffer.setInsertionPoint(textBuffer.length());
            textBuffer.insert(text);
        }
    }

    /**
     * Spannable implementation, delegates to underlying buffer.
     */
    public void
    setSpan(Object span, int start, int end, int flags)
    {
        ((Spannable)getContents()).setSpan(span, start, end, flags);
    }

    public void
    removeSpan(Object span)
    {
        ((Spannable)getContents()).removeSpan(span);
    }

    /*---------------------------------
     * Protected: LogTextBox ----------------------------------------------------------
     *---------------------------------*/

    public void
    afterTextChanged()
    {
        enforceLimit();
        super.afterTextChanged();
    }

    /*-------------------------
     * Implementation: LogTextBox ----------------------------------------------------------
     *-------------------------*/

    private void
    enforceLimit()
    {
        // The limit only applies when it is above zero; both 0 and -1 mean no limit.
        if (mLimit > 0) {
            synchronized (getContents()) {
                int length = length();
                if (length > mLimit) {
                    int oldScrollY = getVerticalScroll();
                    int oldHeight = getTextHeight();
                    int offset = length - mLimit;
                    // advance offset to end of line
                    while (offset < length
                        && charAt(offset - 1) != '\r'
                        && charAt(offset - 1) != '\n') {
                        offset++;
                    }
                    TextBufferLike textBuffer = (TextBufferLike)getContents();
                    textBuffer.setInsertionPoint(offset);
                    // This relies on delete removing everything before the insertion point, up to
                    // the offset.
                    textBuffer.delete(offset);
                    // The scroll is moved by the height that was removed, so the lines on screen
                    // stay in place.
                    int newScrollY = oldScrollY + getTextHeight() - oldHeight;
                    if (newScrollY < 0)
                        setVerticalScroll(0);
                    else
                        setVerticalScroll(newScrollY);
                }
            }
        }
    }

    /*------
     * Data ----------------------------------------------------------
     *------*/

    private int mLimit;
}
