/*
 * Implements a full-screen text-entry screen by forwarding every text operation to a
 * TextImpl.EditTextImpl built in the constructor. Each accessor and mutator takes the display lock
 * before forwarding, so it is serialized against other holders of that lock. Only setConstraints
 * also calls displayableChanged; the other mutators leave any refresh to the implementation.
 * getDangerView returns the implementation's view, sized to the whole screen.
 */
package javax.microedition.lcdui;

import danger.ui.View;

public class TextBox extends Screen {

    private final TextImpl mImpl;

    /**
     * <p>
     * Create a new {@link TextBox} with a given String as the
     * initial text contents and a given {@code maxSize} for the
     * maximum length that the user is allowed to enter.
     * </p>
     */
    public TextBox(String title, String text, int maxSize, int constraints)
    {
        mImpl = new TextImpl.EditTextImpl(text, maxSize, constraints, this);
        setTitle(title);
    }

    public String getString()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getString();
        }
    }

    public void setString(String text)
    {
        synchronized(getDisplayLock()) {
            mImpl.setString(text);
        }
    }

    public int getChars(char[] data)
    {
        synchronized(getDisplayLock()) {
            return mImpl.getChars(data);
        }
    }

    public void setChars(char[] data, int offset, int length)
    {
        synchronized(getDisplayLock()) {
            mImpl.setChars(data, offset, length);
        }
    }

    public void insert(String src, int position)
    {
        synchronized(getDisplayLock()) {
            mImpl.insert(src, position);
        }
    }

    public void insert(char[] data, int offset, int length, int position)
    {
        synchronized(getDisplayLock()) {
            mImpl.insert(data, offset, length, position);
        }
    }

    public void delete(int offset, int length)
    {
        synchronized(getDisplayLock()) {
            mImpl.delete(offset, length);
        }
    }

    public int getMaxSize()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getMaxSize();
        }
    }

    public int setMaxSize(int maxSize)
    {
        synchronized(getDisplayLock()) {
            // Returns the maximum size the implementation actually applied, which may differ from
            // the requested maxSize.
            return mImpl.setMaxSize(maxSize);
        }
    }

    public int size()
    {
        synchronized(getDisplayLock()) {
            return mImpl.size();
        }
    }

    public int getCaretPosition()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getCaretPosition();
        }
    }

    public void setConstraints(int constraints)
    {
        synchronized(getDisplayLock()) {
            mImpl.setConstraints(constraints);
            // Marks the screen as changed after new constraints are set, so that its view is
            // recomputed while the lock is still held.
            displayableChanged();
        }
    }

    public int getConstraints()
    {
        synchronized(getDisplayLock()) {
            return mImpl.getConstraints();
        }
    }

    public void setInitialInputMode(String characterSubset)
    {
        synchronized(getDisplayLock()) {
            mImpl.setInitialInputMode(characterSubset);
        }
    }

    // /// impl methods

    View getDangerView()
    {
        View v = mImpl.getDangerView();
        // The view is resized on every call, so it follows the current screen size rather than its
        // own preferred size.
        v.setSize(getWidth(), getHeight());
        return v;
    }
}
