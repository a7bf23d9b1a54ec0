package danger.ui;

import danger.app.Event;
import danger.app.Timer;
import danger.util.MathUtils;
import danger.util.TextFinder;

/**
 *  TypeAheadTextField - Text box with associated menu list of completions
 */
public class TypeAheadTextField extends TextField
{
    //////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////

    public TypeAheadTextField()
    {
        setAdvanceFocusOnReturnKey(true);
    }

    public TypeAheadTextField(TextFinder textfinder)
    {
        setTextFinder(textfinder);
        setAdvanceFocusOnReturnKey(true);
    }

    /**
     *  Set a TextFinder to be used to list potential matches
     *  <p>
     *  @see ListSelectMenu
     *  @see TextFinder
     *  @see #setListSelectMenu
     */
    public void setTextFinder(TextFinder finder)
    {
        ListSelectMenu menu = new ListSelectMenu(this,finder,true);
        menu.setMaxToolTipLines(mMaxToolTipLines);
        menu.makeResultInclusive(false);
        menu.enterMenu();
        
        setListSelectMenu(menu);
        mTextFinder     = finder;
    }

    /**
     *  Set ListSelectMenu to be used with TypeAheadTextField
     *  <p>
     *  @see ListSelectMenu
     *  @see TextFinder
     */
    public void setListSelectMenu(ListSelectMenu menu)
    {
        mMenu       = menu;
    }

    /**
     *  Get ListSelectMenu to be used with TypeAheadTextField
     *  <p>
     *  @return the TypeAheadTextField's menu.  Can be directly manipulated
     *          to change options like length, & rows.
     *  @see ListSelectMenu
     */
    public final ListSelectMenu getListSelectMenu()
    {
        return mMenu;
    }

    /**
     *  Get TextFinder object for refinement.
     *  @return TextFinder object attached to menu.
     */
    public final TextFinder getTextFinder()
    {
        return mTextFinder;
    }

    /**
     *  Process focus change.
     */
    public void loseFocus()
    {
        hideMenu();
        super.loseFocus();
    }

    /**
     *  Process view being unmapped.
     */
    protected void onHide()
    {
        hideMenu();
        clearUpdateMenuTimer();
        super.onHide();
    }

    /**
     *  Hide menu for TypeAheadTextField menu.
     */
    public void hideMenu()
    {
        if (mMenu != null)
        {
            mMenu.cancelRefinement();
            mMenu.updateMenuContents(new MenuItem[0]);
            mMenu.exitMenu();       // Menu has been exit'd
        }
    }

    /**
     *  Check if we have any potential matches.
     */
    public boolean hasItems()
    {
        if (mMenu != null)
            return (mMenu.itemCount() > 0);
        return false;
    }

    /**
     * Registers a different view to get notified when events come to this View.
     * @param	v	View which should receive events.
     */
    public void setListener(View v)
    {
        mListener = v;
    }

    /**************************************************************************
     *  Event processing
     **************************************************************************/

    /**
     *  Process events.
     */
    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case -26:
                // update menu timer fired
                updateMenu(true);
                return true;

            default:
                break;
        }

        return super.receiveEvent(event);
    }


    /**
     *  Process widget up events for TypeAheadTextField.
     */
    public boolean eventWidgetUp(int what, Event ev)
    {
        if (ev == mEventInProcess)
            return false;
            
        switch (what)
        {
            case -3:
            case -20:
            case -2:
                // load up the match immediately, drop menu
                if (mMenu != null && mMenu.getIsEntered())
                    hideMenu();

                if (mListener != null && mListener != this)
                {
                    mEventInProcess = ev;
                    mListener.eventWidgetUp(what, ev);
                    mEventInProcess = null;
                }
                setAllowCursorBlink(true);
                break;

            default:
                break;
        }

        // call up so the selected area is still highlighted
        return super.eventWidgetUp(what, ev);
    }

    /**
     *  Process widget down events for TypeAheadWidget
     */
    public boolean eventWidgetDown(int what, Event ev)
    {
        if (ev == mEventInProcess)
            return false;

        switch (what)
        {
            case -9:
                if (mListener != null)
                {
                    // hide the menu if it's in focus
                    hideMenu();
                    mEventInProcess = ev;
                    mListener.eventWidgetDown(what, ev);
                    mEventInProcess = null;
                }

                return false;

            default:
                break;
        }

        return super.eventWidgetDown(what, ev);
    }

    //////////////////////////////////////////////////////////////////////////
    // Editing operations
    //
    //  Override super class operations that involve editing text
    //  to update the menu for the new text.
    //////////////////////////////////////////////////////////////////////////
    /**
     *  Paste the text from the SystemClipboard at the current selection.
     *  @see TextManager#getSystemClipboard
     */
    public boolean paste()
    {
        boolean rc;

        rc = super.paste();
        updateMenu(true);
        return rc;
    }

    /**
     *  Cut the current selection to the SystemClipboard.
     *  @return true if the cut was performed on this object
     *  @see TextManager#getSystemClipboard
     */
    public boolean cutSelection()
    {
        boolean rc;

        rc = super.cutSelection();
        updateMenu(true);
        return rc;
    }

    /**
     *  Clobber the current text with a null String.
     */
    public void clear()
    {
        super.clear();
        if (mMenu != null)
        {
            mMenu.refineList();
            mMenu.displayIfPopulated();
        }
    }

    /**************************************************************************
     *  Widget Portion Key down discovery section
     **************************************************************************/

    /**
     * Handles the key up event for the TypeAheadTextField widget.
     */
    public boolean eventKeyUp(char key, Event ev)
    {
        if (ev == mEventInProcess)
            return false;

        // ignore the null character
        if (key < '\u0001')
            return false;

        if (key == '\r')
        {
            // hide menu for ENTER w/menu showing
            hideMenu();

            if (mListener != null && mListener != this)
            {
                mEventInProcess = ev;
                mListener.eventKeyUp(key, ev);
                mEventInProcess = null;
            }
        }
        else if (mInKeyRepeat)
        {
            // at the end of key repeat, update the menu
            mInKeyRepeat = false;
            updateMenu(false);
        }

        // super may return true or false if it doesn't handle the
        // EventKeyUp
        return super.eventKeyUp(key, ev);
    }

    /**
     * Handles the key down event for the TypeAheadTextField widget.
     */
    public boolean eventKeyDown(char key, Event ev)
    {

        // ignore the null character
        if (key < '\u0001')
            return false;

        if (key == '\r')
        {
            // RETURN is handled on key up
                return true;
                
        }

        // Super generally does not care about KeyDown events
        boolean rc = super.eventKeyDown(key, ev);

        // Always update the menu on keydown events, unless we're in
        // the middle of a repeat
        if (!mInKeyRepeat)
            updateMenu(false);
        return rc;

    }

    /**
     * Handles the key repeat event for the TypeAheadTextField widget.
     */
    public boolean eventKeyRepeat(char key, Event ev)
    {
        // pick up the start of key repeat
        mInKeyRepeat = true;

        return super.eventKeyRepeat(key, ev);
    }

    //////////////////////////////////////////////////////////////////////////
    // Widget Event Processing
    //////////////////////////////////////////////////////////////////////////

    protected void updateMenu()
    {
        updateMenu(false);
    }

    /**
     *  Update/refresh menu showing.
     */
    protected void updateMenu(boolean forceUpdate)
    {
        if (!forceUpdate && getUpdateMenuTimeout() > 0)
        {
            updateMenuStartTimer();
            return;
        }

        if (length() >= mNumCharsNeededForFinding)
        {
            if (mMenu != null)
            {
                mMenu.refineList();
                mMenu.displayIfPopulated();
            }
        }
        else
        {
            // hide the menu while too few characters are entered
            hideMenu();
        }
    }

    /**************************************************************************
     *  Parameter processing
     **************************************************************************/

    /**
     *  Minimum number of characters typed before finding is allowed.
     */
    public void setNumCharsNeededForCompletion(int n)
    {
        mNumCharsNeededForFinding = MathUtils.clamp(n, 1, 10);
    }

    /**
     *  Set owning Window for menu dispaly
     */
    public void setOwnerWindow(Window w)
    {
        if (mMenu != null)
            mMenu.setOwnerWindow(w);
    }

    /**
     *  Hook to store application-specific info (e.g. selected DB entry)
     */
    public void setUserData(Object obj) 
    {
        mUserData       = obj;
    }

    public Object getUserData()
    {
        return mUserData;
    }

    /**************************************************************************
     * Standard Field Methods
     **************************************************************************/

    /**
     *  Set the maximum number of lines to use when displaying tool tips
     *  @param numLines the maximum number of lines
     */
    public void setMaxToolTipLines(int numLines)
    {
        mMaxToolTipLines = numLines;
        if (mMenu != null)
            mMenu.setMaxToolTipLines(mMaxToolTipLines);
    }

    private int mNumCharsNeededForFinding   = 1;
    private boolean mInKeyRepeat;               // true during key repeat
    private int mMaxToolTipLines;
    private View mListener;
    private Object mUserData;

    private Event mEventInProcess;
    
    // Timer for updating the menu
    private Timer mUpdateMenuTimer;
    private int   mUpdateMenuTimeout;
    private void updateMenuStartTimer()
    {
        if (mUpdateMenuTimer == null)
        {
            mUpdateMenuTimer = new Timer(mUpdateMenuTimeout, false, this, null);
            mUpdateMenuTimer.start();
        }
        else
        {
            mUpdateMenuTimer.resetDelay(mUpdateMenuTimeout);
        }
    }
    private void clearUpdateMenuTimer()
    {
        if (mUpdateMenuTimer != null)
            mUpdateMenuTimer.stop();
        mUpdateMenuTimer = null;
    }

    public void setUpdateMenuTimeout(int ms)
    {
        mUpdateMenuTimeout = ms;
        if (mUpdateMenuTimeout < 0)
            mUpdateMenuTimeout = 0;
    }
    public int getUpdateMenuTimeout()
    {
        return mUpdateMenuTimeout;
    }

    // Underlying TextFinder for ListSelectMenu
    protected TextFinder mTextFinder;

    // Associated ListSelectMenu 
    protected ListSelectMenu mMenu;
}
