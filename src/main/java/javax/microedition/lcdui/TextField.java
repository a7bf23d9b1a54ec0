package javax.microedition.lcdui;

import danger.ui.View;

import java.util.Vector;

/**
 * Form item for text entry. Its constraints value combines one base type in the low 16 bits with
 * modifier flags in the bits above.
 */
public class TextField extends Item {
    /**
     * no constraints
     */
    public static final int ANY = 0;

    /**
     * constraint for e-mail address entry
     */
    public static final int EMAILADDR = 1;

    /**
     * constraint for numeric entry
     */
    public static final int NUMERIC = 2;

    /**
     * constraint for phone number entry
     */
    public static final int PHONENUMBER = 3;

    /**
     * constraint for URL entry
     */
    public static final int URL = 4;

    /**
     * constraint for decimal number entry
     */
    public static final int DECIMAL = 5;

    /**
     * modifier to mask data as it is entered
     */
    public static final int PASSWORD = 0x00010000;

    /**
     * modifier to prevent direct user input
     */
    public static final int UNEDITABLE = 0x00020000;

    /**
     * modifier for sensitive content
     */
    public static final int SENSITIVE = 0x00040000;

    /**
     * does not allow predictive dictionaries that offer completion
     */
    public static final int NON_PREDICTIVE = 0x00080000;

    /**
     * automatically starts each word in caps
     */
    public static final int INITIAL_CAPS_WORD = 0x00100000;

    /**
     * automatically starts each sentence with caps
     */
    public static final int INITIAL_CAPS_SENTENCE = 0x00200000;

    /**
     * Masks out the modifier bits. Example: NUMERIC | PASSWORD = 0x00010002, and masking it gives
     * 2.
     */
    public static final int CONSTRAINT_MASK = 0x0000FFFF;

    private final TextImpl mImpl;

    /**
     * Constructs a TextField with the specified label, using the
     * specified text contents, maximum size and constraints.
     *
     * @param label     item label
     * @param text      initial contents for the TextField;
     *                  may be null to indicate no initial contents
     * @param maxLength maximum allowable size
     * @param constraints Flags combination of modifiers and constraints
     *
     */
    public TextField(String label, String text, int maxLength, int constraints)
    {
        mImpl = new TextImpl.TextFieldImpl(
            text, maxLength, constraints, this);
        // The label is set after mImpl exists, because the setLabel override forwards to it.
        setLabel(label);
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
            // Unlike text edits, a constraints change can alter the item's size, so layout is
            // recomputed.
            itemLayoutChanged();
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

    public void setLabel(String label)
    {
        synchronized(getDisplayLock()) {
            super.setLabel(label);
            mImpl.setLabel(label);
        }
    }

    // /// impl methods

    int getIndividualDefaultPreferredWidth()
    {
        // Room for maxSize + 1 characters of 'W' in the default font; example: an 8-pixel W and
        // maxSize 10 give 88.
        return Font.getDefaultFont().charWidth('W') * (getMaxSize() + 1);
    }

    Vector getCompositeItemList()
    {
        return mImpl.getCompositeItemList();
    }

    View getDangerView()
    {
        return mImpl.getDangerView();
    }
}
