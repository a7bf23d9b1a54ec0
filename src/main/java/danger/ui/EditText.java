package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.contacts.Contact;
import danger.contacts.ContactPickerWindow;
import danger.contacts.ContactSearchResult;
import danger.text.span.Anchored;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.util.TextBuffer;

/**
 *  This class is a standard component to enter small blocks of text.<p>
 */
public class EditText extends Editor.AutoText implements CharSequence,
				Spanned,
				Spannable,
				Anchored
{
        
    //  numeric constants for copy sources
    public static final int COPY_SOURCE_NONE = 0;
    /**
     * All bits set, so every copy source is allowed.
     */
    public static final int COPY_SOURCE_ALL = -1;
    public static final int COPY_SOURCE_ADDRESS_BOOK = 1;        

    public EditText()
    {
        this(null, false, false);
    }

    public EditText(String name)
    {
        this(name, false, false);
    }

    public EditText(boolean editing, boolean scrolling)
    {
        this(null, editing, scrolling);
    }

    public EditText(String name, boolean editing, boolean scrolling)
    {
        this(name, editing, scrolling, new TextBuffer());
    }

    public EditText(String name, boolean editing, boolean scrolling,
            TextBuffer buffer)
    {
        super(name, editing, scrolling, buffer);
    }

    /**
     *  Sets the current active meta key.<p>
     * 
     *  @param key the current active meta key, or -1
     */
    public static void setActiveMetaKey(int key)
    {
        sActiveMetaKey = key;
    }
    
    /**
     *  Gets the current active meta key.<p>
     * 
     *  @return value representing current active meta key, or -1
     */
    public static int getActiveMetaKey()
    {
        return sActiveMetaKey;
    }
    
    public void onSystemFontChangedInternal(int newFontSize)
    {
        // The width is recomputed before the superclass handles the new font size.
        updateWidth();
        super.onSystemFontChangedInternal(newFontSize);
    }

    /**
     *  Sets the font of the edit text, and refresh the width of the text box
     *  if the mNumDisplayChars was set before font setting.<p>
     *
     *  @param font the Font object used to draw the text
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        updateWidth();
    }
        
    /**
     *  Set the width of the edit text in terms of the number of characters it
     *  should display. One char is calculated as 'W'.
     *  You should call this method before adding the edit text to a window.
     *
     *  @param numDisplayChars the number of characters the edit text should
     *  display
     */
    public void setNumDisplayChars(int numDisplayChars)
    {
        mNumDisplayChars = numDisplayChars;
        updateWidth();
    }
    
    /**
     *  Set the width of the edit text in terms of a string it should display.
     *  You should call this method before adding the edit text to a window.
     *
     *  @param textWidth the String holding the display width of the text box
     */
    public void setTextWidth(String textWidth)
    {
        mTextWidth = textWidth;
        updateWidth();
    }

    private void updateWidth()
    {
        // Neither a character count nor a sample string is set, so the width set by the caller is
        // left as it is.
        if (mNumDisplayChars == 0 && mTextWidth == null)
            return;
            
        int width;
        Font font;
        
        font = getFont();
        width = getLeftBorder() + getRightBorder();
        // A sample string takes precedence over the character count.
        if (mTextWidth != null)
        {
            width += font.getWidth(mTextWidth);
        }
        else
        {    
            int charWidth;
            
            if (this instanceof danger.ui.PasswordTextField
              || this instanceof danger.ui.PasswordEditText)
            {
                /*
                 * Password fields are sized by the bullet character.
                 */
                charWidth = font.charWidth((char) 0x2022);             
            }
            else
            {
                // Numeric fields use the widest digit so any number of that length fits.
                if (mNumericOnly)
                {
                    int ch;
                    
                    /*
                     * In this case, textfield is only for numbers, so use
                     * the widest digit
                     */
                    charWidth = 0;

                    for (ch = '0'; ch <= '9'; ch++)
                    {
                        int w = font.charWidth((char) ch);
                        
                        if (w > charWidth)
                            charWidth = w;
                    }
                }
                else
                {
                    /*
                     * If it's not for a password, use default averaging system
                     */
                    charWidth = font.charWidth('W');
                }
            }

            width += mNumDisplayChars * charWidth;
        }
        
        setWidth(width);
    }
        
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            // Without a contact result, this opens a picker whose callback returns the same event
            // type carrying the result.
            case EventType.EVENT_COPY_FROM_ADDRESS_BOOK:
            {
                if (e.argument instanceof ContactSearchResult)
                {
                    Contact c = ((ContactSearchResult)e.argument).mContact;
                    // Inserts the contact's first phone number; a contact without numbers inserts
                    // nothing.
                    if (c.getPhoneCount() > 0)
                    {
                        insert(c.getPhoneNumber(0));    
                    }
                }
                else
                {
                    ContactPickerWindow w = new ContactPickerWindow();
                    w.setSelectionCallback(
                        new Event(
                            this,
                            EventType.EVENT_COPY_FROM_ADDRESS_BOOK));
                    w.show();
                }
                return true;
            }
        }
        return super.receiveEvent(e);
    }

    int enableTextEditMenuItems(Menu menu)
    {
        //  turn copy as needed for the copy sources allowed
        Menu copyMenu = menu.getItemWithID(9).getSubMenu();
        // Removes the address book copy item unless that source bit is set; an empty copy submenu
        // is then removed as well.
        if ((getCopySources() & COPY_SOURCE_ADDRESS_BOOK) !=
              COPY_SOURCE_ADDRESS_BOOK)
        {
            copyMenu.removeItemWithID(1);
        }
        if (copyMenu.itemCount() == 0)
        {
            menu.removeItemWithID(9);
        }
        
        return super.enableTextEditMenuItems(menu);
    }
    
    public int getCopySources()
    {
        return mCopySources;
    }
    
    public void setCopySources(int sources)
    {
        mCopySources = sources;
    }
    
    private int mCopySources = COPY_SOURCE_NONE;

    /**
     *  If set, the number of characters the width is sized for
     */
    private int mNumDisplayChars;
    private String mTextWidth;
    
    /**
     *  Static value holding the current active meta key
     */
    private static int sActiveMetaKey = -1;
}
