package danger.internal;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.telephony.PhoneNumber;
import danger.ui.ListSelectProgressWindow;
import danger.ui.MenuItem;
import danger.ui.TypeAheadTextField;
import danger.ui.WindowManager;

/**
 * This is used to handle the more complex requirements of the dial
 * string, such as formatting of phone number with symbols.
 */
public class DialTextField extends TypeAheadTextField {

    public void setSelectedEvent(Event event) {
        selectedEvent = event;
    }

    public
    void
    triggerMenuSelection()
    {
        getListSelectMenu().select();
    }
    
    public
    boolean
    hasDialableSelection()
    {
        return (length() != 0);
    }
    
    // If this is set to false, then toString() drops the dashes added by the
    // formatting and keeps only the ones typed by the user.
    private boolean mDashesAreReallyInTheBuffer = true;
    private int mDashesOrderedIndexHolder[] = new int[NUM_DASHES];
    private int mDashesAdded = 0;
    private int mCurrentPosition = -1;
    private final static int NUM_DASHES = 5;
    
    public
    void
    setDashesAreReallyInTheBuffer(boolean val)
    {
        mDashesAreReallyInTheBuffer = val;
    }
    
    public
    void
    setShowCommaHint(boolean val)
    {
        ((DialTextFinder)getTextFinder()).setShowCommaHint( val );
    }

    /**
     * The recorded positions are in ascending order, so the scan stops at the first entry past
     * index. It returns false when the user typed a dash at this position.
     */
    private boolean canRemoveDash( int index )
    {
        boolean removeDash = true;
        
        for( int i=0; i <= (mDashesAdded-1); i++ )
        {
            if( mDashesOrderedIndexHolder[ i ] > index )
                break;
            
            if( mDashesOrderedIndexHolder[ i ] == index )
                removeDash = false;
        }
        
        return removeDash;
    }
    
    @Override
    public
    String
    toString()
    {
        String retString = super.toString();
        
        if( !mDashesAreReallyInTheBuffer )
        {
            String tempStr = "";
            int lastIndex = 0;
            int startIndex = 0;
            
            // This rebuilds the text without dashes added by formatting. A dash stays only if its
            // position was recorded when the user typed it.
            while( (startIndex = retString.indexOf( '-', lastIndex )) != -1 )
            {
                tempStr += retString.substring( lastIndex, startIndex );
                
                if( !canRemoveDash( startIndex ) )
                {
                    tempStr += '-';
                }
                
                lastIndex = startIndex + 1;
            }
            
            tempStr += retString.substring( lastIndex );
            retString = tempStr;
        }
        
        
        return retString;

    }
    
    public DialTextField()
    {
        super(new DialTextFinder());
        ((DialTextFinder)getTextFinder()).mTextField = this;
    }
    
    @Override
    public boolean receiveEvent(Event event) {
        switch (event.type) {
            // CMD_SHOW_PROGRESS is handled only while this field's window is in front and the
            // field has focus. The single list entry is the current key filtered down to dialable
            // characters.
            case EventType.EVENT_TIMER: { // timer events
                if (event.data == CMD_SHOW_PROGRESS &&
                    (WindowManager.getFrontWindow(Application.getCurrentApp()) == getWindow()) &&
                    isFocused()) {
                    String key = ((DialTextFinder)getTextFinder()).getCurrentKey();

                    String key2 = PhoneUtils.filterStringForDial(key);

                    if (key2.length() > 0) {
                        MenuItem []newOptions = new MenuItem[1];

                        newOptions[0] = new MenuItem(key2,
                                                     DialTextField.CMD_LIST_ITEM_SELECT, 0, key2,
                                                     this);
    
                        getListSelectMenu().updateMenuContents(newOptions);
                    } else {
                        // no items at all
                        getListSelectMenu().updateMenuContents(new MenuItem[0]);
                    }

                    mProgressWindow.show();
                }

                return true;
            }


            case CMD_LIST_ITEM_SELECT:
                // Selecting a list item replaces the whole text, so every recorded typed-dash
                // position is cleared first.
                mDashesAdded = 0;
                setText((String)event.argument);
                if (selectedEvent != null) {
                    Event event2 = new Event(selectedEvent);
                    sendEventToWindow(event2);
                }
                return true;

            default:
                return super.receiveEvent(event);
        }
    }

    private void reformat() {
        // Set dialable, which tells whether everything is dialable
        // (ie, it doesn't have any binary characters that can't be
        // dialed).
        boolean isDialable = true;
        int len = length();
        // Only digits, '+' and '-' count as dialable, and any other character turns off
        // formatting.
        for (int i = 0; i < len && isDialable; i++) {
            char key = this.charAt(i);
            if (!((key >= '0' && key <= '9') ||
                  key == '+' || key == '-')) {
                isDialable = false;
            }
        }

        if( !mDashesAreReallyInTheBuffer )
        {
            if (isDialable) {
                PhoneNumber.format(this);
            } else {
                PhoneNumber.removeFormatting(this);
            }
        }
        else
        {
            if( isDialable )
            {
                int insertionPointBefore = getInsertionPoint();
                String oldText = toString();
                String newText = PhoneNumber.formatPhoneNumber( oldText );
                
                
                // setText and the caret move happen only when formatting changes the text, so the
                // caret is not reset on each keystroke.
                if (!newText.equals(oldText)) {
                
                    setText(newText);

                    int newInsertionPoint = PhoneNumber.findNewInsertionPoint(oldText, insertionPointBefore, newText);                                                            

                    setInsertionPoint(newInsertionPoint);
                }
                
                sendEvent();

            }
            
        }
    }

    /**
     * False while a '0' pressed into an empty field is still waiting to be
     * handled, either by a long press or on key up.
     */
    private boolean mZeroKeyHandled;

    /**
     * Overriding method.  If the '0' key is pressed and held, then
     * add a '+' to the front of the string in the text buffer.
     */
    @Override
    public
    boolean
    eventKeyHeld(char key, Event e)
    {
        if ((key=='0') && (toString().length() == 0)) {
            // A long press of '0' in an empty field enters a '+'.
            mZeroKeyHandled = true;
            
            setText( "+" );
            
            return true;
        }
        
        return super.eventKeyHeld( key, e );
    }   
    
    /**
     * Overriding method.  If a long-press of '0' was not triggered, then
     * pass the '0' on to the base class eventKeyDown() method.
     */
    @Override
    public
    boolean
    eventKeyUp(char key, Event e)
    {
        // Only handle this case when it's the first key
        if ((key=='0') && (toString().length() == 0) && !mZeroKeyHandled) {
            // The '0' held back on key down is delivered now as a key down, because the hold never
            // fired.
            return super.eventKeyDown(key, e);
        }
        
        return super.eventKeyUp( key, e );
    }

    /**
     * Overriding method.  Records the position of each typed '-', so that
     * it is kept when the added dashes are dropped.
     *
     * Also holds back a '0' typed into an empty text buffer until it is
     * known whether it is a long press.
     */
    @Override
    public
    boolean
    eventKeyDown(char key, Event e)
    {
        // need to keep track of the current position for keeping track of dashes
        mCurrentPosition = super.toString().length();

        boolean isPositionValid = true;

        if( (key == '-') && (isPositionValid) ) {
        
            // Positions must keep rising. A dash typed at or before the last recorded one is not
            // recorded, which keeps the early break in canRemoveDash valid.
            if( (mDashesAdded > 0) &&
                (mDashesOrderedIndexHolder[ mDashesAdded-1 ] >= mCurrentPosition) )
                    isPositionValid = false;
                
            if (isPositionValid) 
            {
                // When the array is full it grows by NUM_DASHES, copying over the existing
                // positions.
                if (mDashesAdded+1 > mDashesOrderedIndexHolder.length)
                {
                    
                int tempArr[];
                
                tempArr = new int[mDashesOrderedIndexHolder.length + NUM_DASHES];
                
                System.arraycopy(mDashesOrderedIndexHolder, 0, tempArr, 0, mDashesOrderedIndexHolder.length);
                
                mDashesOrderedIndexHolder = tempArr;
                }
                
                mDashesOrderedIndexHolder[ mDashesAdded ] = mCurrentPosition;
                
                mDashesAdded++;

            }
        }
        
        // A '0' pressed into an empty field is held back so that a long press can turn it into '+'
        // instead. eventKeyUp then passes it on if no long press happened.
        if( (key=='0') && (toString().length() == 0))
        {
            mZeroKeyHandled = false;
            return true;
        }
        
        mZeroKeyHandled = true;
        return super.eventKeyDown(key, e);
    }

    @Override
    public
    void
    hideMenu()
    {
        super.hideMenu();
        
        // A nonzero token means a lookup message is still pending. It is cancelled and the token
        // reset so hideMenu can safely run again.
        if( ((DialTextFinder)getTextFinder()).mLastToken != 0 )
        {
            Registrar.cancelMessage( ((DialTextFinder)getTextFinder()).mLastToken );
            
        ((DialTextFinder)getTextFinder()).mLastToken = 0;
            
            mProgressWindow.hide();
            mShowProgressTimer.stop();                                                
                                    
        }
        
    }

    
    @Override
    protected
    void
    afterTextChanged()
    {
        reformat();
        
        super.afterTextChanged();
                
        if( mCurrentPosition != -1 )
        {
        
            // Recorded dashes past the current edit point are dropped, since text from that point
            // on has changed.
            while( (mDashesAdded > 0) &&
                   (mDashesOrderedIndexHolder[ mDashesAdded-1 ] > mCurrentPosition) )
            {
                mDashesAdded--;
            }
            
            mCurrentPosition = -1;
        }        
    }

    static final int CMD_LIST_ITEM_SELECT = 1000;
    static final int CMD_SHOW_PROGRESS = 3;
    static final int CMD_REFORMAT_TEXT = 4;

    ListSelectProgressWindow mProgressWindow = new ListSelectProgressWindow(this, ResourceDatabase.getSysString(SystemStrings.ID_SEARCHING_ADDRESS_BOOK));
    Timer mShowProgressTimer = new Timer(1000, false, this, CMD_SHOW_PROGRESS, null);
    private Event selectedEvent;
}
