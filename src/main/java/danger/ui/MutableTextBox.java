/*
 * A SelectTextBox whose text can be replaced or added to, working through its contents buffer cast
 * to TextBufferLike. setText clears and inserts while holding the buffer's lock, so code that
 * synchronises on the same buffer never sees the empty state in between. The constructors default
 * to a new TextBuffer and the system font.
 */
package danger.ui;

import danger.util.TextBuffer;
import danger.util.TextBufferLike;

public class MutableTextBox extends SelectTextBox
{
    public MutableTextBox() {
        this(null, new TextBuffer());
    } // MutableTextBox

    public MutableTextBox(String text) {
        this(text, new TextBuffer());
    } // MutableTextBox

    public MutableTextBox(String text, TextBuffer contents) {
        super(text, contents, 
              Font.findSystemFont(),
              13,
              20);
    } // MutableTextBox

    public void setText(String text) { 
        setText((CharSequence) text); 
    } // setText
    
    public void setText(CharSequence text) {
        synchronized (getContents()) {
            clear();
            // Both branches reach insert(CharSequence), since insert(String) only casts back to
            // CharSequence.
            if (text instanceof String)
                insert((String) text);
            else 
                insert(text);
        }
    } // setText

    /**
     * Takes no lock of its own; setText calls it while already holding the buffer's monitor.
     */
    public void clear() {
        ((TextBufferLike) getContents()).clear();
    }

    public void insert(String string) { 
        insert((CharSequence) string); 
    } // insert
    
    public void insert(CharSequence seq) {
        synchronized (getContents()) {
            ((TextBufferLike) getContents()).insert(seq);
        }
    } // insert

} // MutableTextBox
