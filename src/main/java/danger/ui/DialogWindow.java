package danger.ui;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.system.Strings;
import danger.text.span.CharacterSpan;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.util.DEBUG;
import danger.util.MathUtils;
import danger.util.StringUtils;

import java.util.Vector;

public class DialogWindow extends Window
{
    //---------------------------------------------------------
    // Public constants

    public static final int BOTTOM_POSITION1 = 0;
    public static final int BOTTOM_POSITION2 = 1;
    public static final int BOTTOM_POSITION3 = 2;
    public static final int TOP_POSITION1 = 3;
    public static final int TOP_POSITION2 = 4;
    private static final int MAX_BUTTONS = 5;
    private static final int MAX_BOTTOM_BUTTONS = 3;

    //---------------------------------------------------------
    // Object variables
	private boolean				mAutoSizeWidth = true;
	private boolean				mAutoSizeHeight = true;
	private Event               mBackEvent;
    private Event               mCancelEvent;

    private int m_leftBorder = 0;
    private int m_rightBorder = 0;
    private int m_topBorder = 3;
    private int m_bottomBorder = 0;
	private RingToneObject		m_showTone;
	protected int		        m_showToneID;
	boolean				        mNeedToAddTopFrameButtons = true;
	boolean				        mNeedToAddBottomFrameButtons = true;
    Button                      mButtons[];
	private char				mShortcuts[];
	private int					mShortcutModifiers[];
    private int                 mButtonIDs[];
    private int                 mDefaultButtonPosition = TOP_POSITION1;
    private Button              mDefaultButton;
    private boolean             mHideOnButton[];
    boolean                     mLayoutButtonsVertically;
    protected Listener          mListener;
	private boolean				mRegisteredForKeyGuardEvent;
	private Alarm				m_toneAlarm;
	private boolean				mCenterTitle;
	private Vector				m_disabledPairs;
	private Vector				m_disabledButtons;
	private boolean				mHasNonMenuShortcut;
	private TextChangedHandler	mTextChangedHandler;

	//---------------------------------------------------------
    // Private variables

    private static Font sTitleFont;

    // Current show state (one of the SHOW_STATE_* values).
    private int mShowState = SHOW_STATE_HIDDEN;
    private CharSequence   mTitle;
    private int mTitleWidth, mMaxTitleWidth;
    private CharSequence mSleepScreenMessage;
    private int mWindowStyle;
    private boolean m_notifShowOK;
    private boolean mNotifManagerHide = false;  // true while hiding at the notification manager's request
    private boolean mDrawBottomFrame = false;	// true when y-space reserved for bottom frame
	private boolean				mForceDrawBottomFrame;
	private boolean 			mOverrideMaxWidth = false;
	private static int 			sMinFrameButtonWidth = 0;

	//---------------------------------------------------------
	// Public constants

	public static final int APP_DIALOG_STYLE = 0;
	public static final int SYSTEM_DIALOG_STYLE = 1;
	public static final int SYSTEM_ERROR_STYLE = 2;
	public static final int APP_ALERT_STYLE = 3;

	public static final int SYSTEM_ALERT_TYPE_GENERAL = 0;
	public static final int SYSTEM_ALERT_TYPE_INCOMING_CALL = 1;
	public static final int SYSTEM_ALERT_TYPE_MISSED_CALL = 2;
	public static final int SYSTEM_ALERT_TYPE_ALARM = 3;
	public static final int SYSTEM_ALERT_TYPE_CONTROL = 4;
	public static final int SYSTEM_ALERT_TYPE_PERSISTENT_CONTROL = 5;

	public static final int SHOW_STATE_HIDDEN = 0;
	public static final int SHOW_STATE_SHOWING = 1;
	public static final int SHOW_STATE_VISIBLE = 2;

	//---------------------------------------------------------
	// Static constants

	private static final int LEFT_MARGIN = 5;
	private static final int RIGHT_MARGIN = 4;
	static final int BORDER_BOTTOM = 5;
	private static final int SHADOW_SIZE = 2;

	static final int SHADOW_ARC_SIZE = 7;
	static final int FRAME_ARC_SIZE = 7;
	static final int INNER_FRAME_ARC_SIZE = 5;
	static final int TITLE_ARC_SIZE = 3;
	private static final int TITLE_BUFFER_PIXELS = 14;
	
	private static final int TONE_ALARM_SECONDS = 60;
	
	static final int EVENT_BUTTON1 = -32771;
	static final int EVENT_BUTTON2 = -32772;
	static final int EVENT_BUTTON3 = -32773;
	static final int EVENT_BUTTON4 = -32774;
	static final int EVENT_BUTTON5 = -32775;

	static int sTitleBarHeight = 16;
	private static int sMaxWidth = 0;

	private static final int EVENT_CANCEL = -32768;
	private static final int EVENT_NOTIF_HIDE = -32769;
	private static final int EVENT_NOTIF_SHOW = -32770;

	//---------------------------------------------------------
	// Initializer
	
    /**
     * Create a new DialogWindow.
     */
    public DialogWindow()
    {
        this("", 0);
    }

    public DialogWindow( boolean showCancel)
    {
    	this( "", 0, showCancel);
    }

    public DialogWindow( String title)
    {
    	this( title, 0);
    }
    
    public DialogWindow( CharSequence title)
    {
    	this( title, 0);
    }

    public DialogWindow( String title, int windowStyle)
    {
    	this( title, windowStyle, (windowStyle == APP_DIALOG_STYLE));
    }
    
    public DialogWindow( CharSequence title, int windowStyle)
    {
    	this( title, windowStyle, (windowStyle == APP_DIALOG_STYLE));
    }

    public DialogWindow( String title, int windowStyle, boolean showCancel)
    {
    	this((CharSequence)title, windowStyle, showCancel);
    }
    
    public DialogWindow( CharSequence title, int windowStyle, boolean showCancel)
    {
        super();

        mListener = this;

        mButtons = new FrameButton[MAX_BUTTONS];
        mButtonIDs = new int[MAX_BUTTONS];
        mShortcuts = new char[MAX_BUTTONS];
        mShortcutModifiers = new int[MAX_BUTTONS];

		setWindowStyleInternal(windowStyle);

		mHideOnButton = new boolean[MAX_BUTTONS];
		for (int i = 0; i < MAX_BUTTONS; i++)
			mHideOnButton[i] = true;

        setTitle(title);

		setShowCancel(showCancel);

        setWidth(sMaxWidth);
    }

	public void onSystemFontChangedInternal(int fontSize)
	{
		super.onSystemFontChangedInternal(fontSize);

		if (mButtons[BOTTOM_POSITION1] != null)
			mButtons[BOTTOM_POSITION1].setMinWidth(sMinFrameButtonWidth);

		if (mButtons[TOP_POSITION1] != null)
			mButtons[TOP_POSITION1].setMinWidth(sMinFrameButtonWidth);

		updateTitleWidth();
		reflowFrameButtons();
		positionDialog();
	}

	private void updateTitleWidth()
	{
		mTitleWidth = mTitle != null
				? CharacterSpan.Series.getWidth(getTitleFont(), mTitle) : 0;
	}

	public boolean wantsSendButton()
	{
		return wantsSendEndButton();
	}

	public boolean wantsEndButton()
	{
		return wantsSendEndButton();
	}

	private boolean wantsSendEndButton()
	{
		for (int i = 0; i < MAX_BUTTONS; ++i) {
			switch (mShortcuts[i]) {
				case '\u0015':
				case '\u0016':
					return true;
				default:
					break;
			}
		}

		return false;
	}

	public void setWindowStyle(int style)
	{
		setWindowStyleInternal(style);
	}

	private void setWindowStyleInternal(int style)
	{
		mWindowStyle = style;

		if (!isSystemDialog()) {
			if (Application.getCurrentApp() == WindowManager.SYSAPP) {
				if (mWindowStyle == APP_DIALOG_STYLE) {
					mWindowStyle = SYSTEM_DIALOG_STYLE;
				} else {
					mWindowStyle = SYSTEM_ERROR_STYLE;
				}
			}
		}
		updateFrameButtonColors();
	}

	public int getWindowStyle()
	{
		return mWindowStyle;
	}

	public void removeAllChildren()
	{
		super.removeAllChildren();
		mNeedToAddTopFrameButtons = true;
		mNeedToAddBottomFrameButtons = true;
	}
	
	public void disableButtonOnEmptyField(int buttonID, int fieldID)
	{
		disableButtonOnEmptyField((Button) getDescendantWithID(buttonID),
				(TextField) getDescendantWithID(fieldID));
	}
	
	public void disableBottomRightButtonOnEmptyField(TextField fld)
	{
		disableButtonOnEmptyField(mButtons[BOTTOM_POSITION1], fld);
	}
	
	private void disableButtonOnEmptyField(Button btn, TextField fld)
	{
		if (btn == null || fld == null)
			throw new UIException("null button or field in disableButtonOnEmptyField");
		
		if (m_disabledPairs == null)
			m_disabledPairs = new Vector();
		
		ButtonFieldPair toAdd = new ButtonFieldPair(btn, fld);

		if (mTextChangedHandler == null)
			mTextChangedHandler = new TextChangedHandler();
		fld.setSpan(mTextChangedHandler, 0, fld.length(), 2);

		if (m_disabledButtons == null)
			m_disabledButtons = new Vector();
		m_disabledPairs.addElement(toAdd);
		m_disabledButtons.addElement(btn);
		enableButtons();
	}
	
	void enableButtons()
	{
		if (m_disabledPairs == null) return;
			
		int numButtons = m_disabledButtons.size();
		for (int i = 0; i < numButtons; i++)
			((Button)m_disabledButtons.elementAt(i)).enable();
			
		int numPairs = m_disabledPairs.size();
		for (int i = 0; i < numPairs; i++)
		{
			ButtonFieldPair curPair = (ButtonFieldPair)m_disabledPairs.elementAt(i);
			String strippedString = StringUtils.trimWhitespace(curPair.m_field.toString());
			if (StringUtils.isEmpty(strippedString))
				curPair.m_button.disable();
		}
	}

    boolean isFrameButton(View view)
    {
        return view instanceof FrameButton;
    }

    protected void addTopFrameButtons()
    {
        if (!mNeedToAddTopFrameButtons) return;
        mNeedToAddTopFrameButtons = false;

        // add in reverse order for tab navigation.
        int nextId = 0;
        if (mButtons[TOP_POSITION2] != null) {
            addChildAt(mButtons[TOP_POSITION2], nextId++, mButtonIDs[TOP_POSITION2]);
        }
        if (mButtons[TOP_POSITION1] != null) {
            addChildAt(mButtons[TOP_POSITION1], nextId, mButtonIDs[TOP_POSITION1]);
        }
    }

	public int getNumTopFrameButtons()
	{
		int count = 0;
    	if (mButtons[TOP_POSITION2] != null)
            count++;
    	if (mButtons[TOP_POSITION1] != null)
            count++;
    	
    	return count;
	}

	public boolean hasVisibleFrameButtons()
	{
		for (int i = 0; i < MAX_BUTTONS; i++)
			if ((mButtons[i] != null) && mButtons[i].isVisible())
				return true;
		return false;
	}

	protected void addBottomFrameButtons()
    {
        if (!mNeedToAddBottomFrameButtons) return;
        mNeedToAddBottomFrameButtons = false;

        if (mLayoutButtonsVertically) {
        	for (int i = BOTTOM_POSITION1 ; i < MAX_BOTTOM_BUTTONS; i++)
        		if (mButtons[i] != null)
        			addChild(mButtons[i], mButtonIDs[i]);
        } else {
        	for (int i = MAX_BOTTOM_BUTTONS - 1; i >= BOTTOM_POSITION1; i--)
        		if (mButtons[i] != null)
        			addChild(mButtons[i], mButtonIDs[i]);
        }
		enableButtons();
    }

    public void setShowCancel( boolean show)
    {
    	if ( show) {
    		if ( mButtons[TOP_POSITION1] == null)
    			addFrameButton( TOP_POSITION1, (String)null, 8,
    					EVENT_CANCEL, 0, null, '\u0010');
    	} else {
    		if ( mButtons[TOP_POSITION1] != null)
    			removeFrameButton( TOP_POSITION1);
    	}
    }
    
    public void setListener(Listener listener)
    {
    	mListener = listener;
    	
    	for (int i = 0; i < MAX_BUTTONS; i++) {
    		if (mButtons[i] != null) {
    			mButtons[i].setEventListener(mListener);
    		}
    	}
    }
    
    public final Listener getFrameButtonListener()
    {
    	return mListener;
    }
		
	/** Get the child view or frame button with this ID, or null if not found */
	public View getChildWithID(int id)
    {
        View rtn = super.getChildWithID(id);
        if (null == rtn) {
            rtn = getFrameButtonWithID(id);
        }

        return rtn;
    }

	/** Get the descendant view or frame button with this ID, or null if not found */
	public View getDescendantWithID(int id)
    {
        View rtn = super.getDescendantWithID(id);
        if (null == rtn) {
            rtn = getFrameButtonWithID(id);
        }

        return rtn;
    }

	/**
     * Get the Button for the 'Cancel' button in the frame window,
     * or null if there is no Cancel button.
     */
	protected Button getCancelButton()
    {
        return mButtons[TOP_POSITION1];
    }

    protected Button getFrameButtonWithID(int id)
    {
        for (int i = 0; i < MAX_BUTTONS; i++) {
            if (mButtonIDs[i] == id) {
                return mButtons[i];
            }
        }
        return null;
    }

	public void setEventForControlWithID(int id, Event event)
    {
        if (!setEventForFrameButtonWithID(id, event)) {
            super.setEventForControlWithID(id, event);
        }
    }

    protected boolean setEventForFrameButtonWithID(int id, Event event)
    {
        View v = getControlWithID(id);
        if (v instanceof FrameButton) {
            super.setEventForControlWithID(id, event);
            return true;
        }

        return false;
    }
    
	public Button addBottomFrameButton( String label, int eventType,
					int param, Object data, char shortcutKey)
	{
		return addBottomFrameButton((CharSequence)label, eventType, param, data, shortcutKey);
    }

	public Button addBottomFrameButton( CharSequence label, int eventType,
					int param, Object data, char shortcutKey)
	{
		int position;
		if ( mButtons[BOTTOM_POSITION1] == null) {
			position = BOTTOM_POSITION1;
		} else if ( mButtons[BOTTOM_POSITION2] == null) {
			position = BOTTOM_POSITION2;
		} else if ( mButtons[BOTTOM_POSITION3] == null) {
			position = BOTTOM_POSITION3;
		} else {
			DEBUG.p( "Dialog - No room for another button!");
			return null;
		}
		
		if ( label instanceof String) {
			return addFrameButton( position, (String)label, eventType, param, data, shortcutKey);
		} else {
			return addFrameButton( position, label, eventType, param, data, shortcutKey);
		}
	}

	public Button addTopFrameButton( String label, int eventType,
					int param, Object data, char shortcutKey)
	{
		return addTopFrameButton((CharSequence)label, eventType, param, data, shortcutKey);
    }

	public Button addTopFrameButton( CharSequence label, int eventType,
					int param, Object data, char shortcutKey)
	{
		int position;
		if ( mButtons[TOP_POSITION1] == null) {
			position = TOP_POSITION1;
		} else if ( mButtons[TOP_POSITION2] == null) {
			position = TOP_POSITION2;
		} else {
			DEBUG.p( "Dialog - No room for another top button!");
			return null;
		}
		
		if ( label instanceof String) {
			return addFrameButton( position, (String)label, eventType, param, data, shortcutKey);
		} else {
			return addFrameButton( position, label, eventType, param, data, shortcutKey);
		}
	}

	public Button addFrameButton(int position, String label, int flags,
					 int eventType, int param, Object data,
					 char shortcutKey)
	{
		return addFrameButton(position, label, flags, eventType, param, data, shortcutKey, 0);
	}

	public Button addFrameButton(int position, CharSequence label, int flags,
					 int eventType, int param, Object data,
					 char shortcutKey)
	{
		return addFrameButton(position, label, flags, eventType, param, data, shortcutKey, 0);
	}
	
	public Button addFrameButton(int position, String label, int flags, int eventType, int param, 
			Object data, char shortcutKey, int buttonID)
	{
		return addFrameButton(position, label, flags, eventType, 0, param, data, shortcutKey, buttonID);
	}
	
	public Button addFrameButton(int position, CharSequence label, int flags, int eventType, 
			int param, Object data, char shortcutKey, int buttonID)
	{
		return addFrameButton(position, label, flags, eventType, 0, param, data, shortcutKey, buttonID);
	}

	public Button addFrameButton(int position, String label, int flags,
					 int eventType, int what, int param, Object data,
					 char shortcutKey, int buttonID)
	{
		return addFrameButton(position, (CharSequence)label, flags, eventType, what,
							  param, data, shortcutKey, buttonID);
	}

	public Button addFrameButton(int position, CharSequence label, int flags,
					 int eventType, int what, int param, Object data,
					 char shortcutKey, int buttonID)
	{
		// label flags replace the given label with a standard one
		if ( (flags & 2) != 0) {
			label = Strings.get( SystemStrings.ID_DISCARD);
		} else if ( (flags & 0x10) != 0) {
			label = Strings.get( SystemStrings.ID_DONE);
		} else if ( (flags & 4) != 0) {
			label = Strings.get( SystemStrings.ID_OK);
		} else if ( (flags & 8) != 0) {
			label = Strings.get( SystemStrings.ID_CANCEL);
		} else if ( (flags & 0x800) != 0) {
			label = Strings.get( SystemStrings.ID_BACK);
		}
		boolean ctrl = (flags & 0x20) != 0;
		boolean alt  = (flags & 0x40) != 0;
		boolean shft = (flags & 0x80) != 0;
		int buttonModifiers = 0;
		if (ctrl) buttonModifiers |= 1;
		if (alt) buttonModifiers |= 2;
		if(shft) buttonModifiers |= 4;
		Listener l = mListener;
		if ( (flags & 0x200) != 0) {
			l = Application.getCurrentApp();
		}
		else if ( (flags & 0x400) != 0) {
			l = this;
		}
		Button b;
		if ( label instanceof String) {
			b = addFrameButton( position, (String)label, l, eventType, 
					what, param, data, shortcutKey, buttonModifiers, buttonID);
		} else {
			b = addFrameButton( position, label, l, eventType, what, param, data, shortcutKey,
					buttonModifiers, buttonID);
		}

		if ( (flags & 0x1000) != 0) {
			b.setTransparent( true);
		}
		if ( (flags & 0x2000) != 0) {
			b.setBitmapAlignment(0, false);
		} else {
			b.setBitmapAlignment(1, false);
		}

		// keep the dialog open when this button is pressed
		if ( (flags & 0x100) != 0)
			mHideOnButton[position] = false;
		
		if ( (flags & 1) != 0) {
			setDefaultFrameButton( position);
		}
		return b;
	}

	public Button addFrameButton( int position, String label, int eventType,
					int param, Object data)
	{
		return addFrameButton(position, label, eventType, param, data, (char)0);
	}

	public Button addFrameButton( int position, CharSequence label, int eventType,
					int param, Object data)
	{
		return addFrameButton(position, label, eventType, param, data, (char)0);
	}

	public Button addFrameButton( int position, String label, int eventType,
					int param, Object data, char shortcutKey)
	{
		return addFrameButton( position, label, eventType, param, data, shortcutKey, 0);
	}

	public Button addFrameButton( int position, CharSequence label, int eventType,
					int param, Object data, char shortcutKey)
	{
		return addFrameButton( position, label, eventType, param, data, shortcutKey, 0);
	}

	public Button addFrameButton( int position, String label, int eventType,
					int param, Object data, char shortcutKey, int buttonID)
	{
		return addFrameButton( position, label, eventType, param, data, shortcutKey, 0, buttonID);
	}
	
	public Button addFrameButton( int position, CharSequence label, int eventType,
			int param, Object data, char shortcutKey, int buttonID)
	{
		return addFrameButton( position, label, eventType, param, data, shortcutKey, 0, buttonID);
	}

	public Button addFrameButton( int position, String label, int eventType,
					int param, Object data, char shortcutKey, int buttonModifiers,
					int buttonID)
	{
		return addFrameButton(position, label, eventType, 0, param, data, shortcutKey,
							  buttonModifiers, buttonID);
	}

	public Button addFrameButton( int position, CharSequence label, int eventType,
					int param, Object data, char shortcutKey, int buttonModifiers,
					int buttonID)
	{
		return addFrameButton(position, label, eventType, 0, param, data, shortcutKey,
							  buttonModifiers, buttonID);
	}

	public Button addFrameButton( int position, String label, int eventType,
					int what, int param, Object data,
					char shortcutKey, int buttonModifiers, int buttonID)
	{
		return addFrameButton(position, label, mListener, eventType, what, param, data, shortcutKey, buttonModifiers, buttonID);
	}
	
	public Button addFrameButton( int position, CharSequence label, int eventType,
			int what, int param, Object data,
			char shortcutKey, int buttonModifiers, int buttonID)
	{
		return addFrameButton(position, label, mListener, eventType, what, param, data, shortcutKey, buttonModifiers, buttonID);
	}
	
	public Button addFrameButton( int position, String label, Listener listener, int eventType,
			int what, int param, Object data,
			char shortcutKey, int buttonModifiers, int buttonID)
	{
		return addFrameButton(position, (CharSequence)label, listener, eventType, what, param, data, shortcutKey, buttonModifiers, buttonID);
	}
	
	public Button addFrameButton( int position, CharSequence label, Listener listener, int eventType,
			int what, int param, Object data,
			char shortcutKey, int buttonModifiers, int buttonID)
	{
		int bEvent;
		switch (position)
		{
		case BOTTOM_POSITION2:
			bEvent = EVENT_BUTTON2; break;
		case BOTTOM_POSITION3:
			bEvent = EVENT_BUTTON3; break;
		case TOP_POSITION1:
			bEvent = EVENT_BUTTON4; break;
		case TOP_POSITION2:
			bEvent = EVENT_BUTTON5; break;
		case BOTTOM_POSITION1:   // fall through
		default:
			bEvent = EVENT_BUTTON1;	break;
		}

        mButtons[position] = new FrameButton(label, shortcutKey, 2, buttonModifiers, this, bEvent, position);
        if (position < MAX_BOTTOM_BUTTONS) {
        	if (mLayoutButtonsVertically) {
        		((FrameButton) mButtons[position]).setInFrame(false);
            	mButtons[position].setTitleJustification(Button.JUSTIFY_CENTER_EVEN_WITH_SHORTCUT);
            }
        	updateDrawBottomFrame();
        }
        mButtons[position].show();
        mButtonIDs[position] = buttonID;
        if ( eventType != Integer.MIN_VALUE)
        	mButtons[position].setEvent( listener, eventType,
        						what, param, data);

        setFrameButtonShortcut(position, shortcutKey, buttonModifiers);
        
        // Make sure OK and Cancel buttons are at least as big as
        // the buttons in the system style.
        if (position == BOTTOM_POSITION1 || position == TOP_POSITION1) {
        	mButtons[position].setMinWidth(sMinFrameButtonWidth);
        }

        switch (position) {
        	case TOP_POSITION1:
        	case TOP_POSITION2:
        		mNeedToAddTopFrameButtons = true;
        		break;
        	case BOTTOM_POSITION1:
        	case BOTTOM_POSITION2:
        	case BOTTOM_POSITION3:
        	default:
        		mNeedToAddBottomFrameButtons = true;
        }

        return mButtons[position];
    }

	public void removeFrameButtonWithID(int id)
    {
        for (int i = 0; i < MAX_BUTTONS; i++) {
            if (mButtonIDs[i] == id && mButtons[i] != null) {
                removeFrameButton(i);
                break;
            }
        }
        updateDrawBottomFrame();
    }

    private void removeFrameButton(int position)
    {
        mButtons[position].hide();
        try {
        	removeChild(mButtons[position]);
        } catch (Exception e) {}
        mButtons[position] = null;
        mShortcuts[position] = 0;
        mButtonIDs[position] = 0;
    }

	public void setFrameButtonShortcut(int position, char shortcutKey)
	{
		setFrameButtonShortcut(position, shortcutKey, 0);
	}
	
	public void setFrameButtonShortcut(int position, char shortcutKey, int shortcutModifiers)
	{
		char translatedShortcut = Shortcut.translateShortcut(shortcutKey, shortcutModifiers);
		if (shortcutKey != translatedShortcut) {
			shortcutKey = translatedShortcut;
			shortcutModifiers |= 1;
		}
		
		if ((shortcutModifiers & 1) == 0 && shortcutKey >= 32) {
			mHasNonMenuShortcut = true;
		}
		mShortcuts[position] = Shortcut.validateShortcut(shortcutKey);
		mShortcutModifiers[position] = shortcutModifiers;
		if (mButtons[position] != null)
			((FrameButton) mButtons[position]).setActualShortcut(shortcutKey, shortcutModifiers);
	}

    public void setDefaultFrameButton(int position)
    {
        if ((position >= 0) && (position < MAX_BUTTONS))
        	mDefaultButtonPosition = position;
    }

	public void setDefaultFrameButton(Button b)
	{
		mDefaultButtonPosition = -1;
		mDefaultButton = b;
	}

    public void setNoDefaultFrameButton()
    {
        mDefaultButtonPosition = -1;
        mDefaultButton = null;
    }

	public Button getDefaultFrameButton()
	{
        if ((mDefaultButtonPosition >= 0) && (mDefaultButtonPosition < MAX_BUTTONS))
        	mDefaultButton = mButtons[mDefaultButtonPosition];
		return mDefaultButton;
	}

	public void setLayoutBottomFrameButtonsVertically(boolean value)
	{
		mLayoutButtonsVertically = value;
		for (int i = BOTTOM_POSITION1; i <= BOTTOM_POSITION3; i++)
		{
			if (mButtons[i] != null)
			{
				((FrameButton) mButtons[i]).setInFrame( !value);
				mButtons[i].setTitleJustification( value ? Button.JUSTIFY_CENTER_EVEN_WITH_SHORTCUT : 1);
			}				
		}
		updateDrawBottomFrame();
	}
	
	protected void updateFrameButtonColors()
	{
		int color = getTitleFrameColor();
		for (int i = 0; i < MAX_BUTTONS; i++)
		{
			if (mButtons[i] != null && mLayoutButtonsVertically && i < MAX_BOTTOM_BUTTONS)
			{
				mButtons[i].setStyleFrameColor(color);
			}				
		}
	}
	
	int getTitleFrameColor()
	{
		int whichIndex;
		switch (mWindowStyle)
		{
			case SYSTEM_DIALOG_STYLE:
				whichIndex = 38;
				break;
			case SYSTEM_ERROR_STYLE:
				whichIndex = 43;
				break;
			case APP_ALERT_STYLE:
				whichIndex = 76;
				break;
			case APP_DIALOG_STYLE:
			default:
				whichIndex = 32;
				break;
		}
		return mStyle.getColor( whichIndex);
	}
	
	int getFrameColor()
	{
		int whichIndex;
		switch (mWindowStyle)
		{
			case SYSTEM_DIALOG_STYLE:
				whichIndex = 41;
				break;
			case SYSTEM_ERROR_STYLE:
				whichIndex = 46;
				break;
			case APP_ALERT_STYLE:
				whichIndex = 79;
				break;
			case APP_DIALOG_STYLE:
			default:
				whichIndex = 35;
				break;
		}
		return mStyle.getColor( whichIndex);
	}
	
	protected void layoutTopFrameButtons()
	{
		Rect r = getBounds();
		for (int i = TOP_POSITION1; i < MAX_BUTTONS; i++) {
			if (mButtons[i] != null) {
				mButtons[i].setTop( r.top + LEFT_MARGIN);
				if (i == TOP_POSITION1 || mButtons[i-1] == null)
					mButtons[i].setRight( r.right - 7);
				else
					mButtons[i].setRight( mButtons[i-1].getLeft() - 1);
			}
		}
		RectCache.release(r);
	}
	
	protected int calcBottom()
	{
		int bottomPos = 0;
		for (View c = mChild; null != c; c = c.mNext) {
			boolean isButton = false;
			for (int i = 0; i < MAX_BUTTONS; i++)
				if (c == mButtons[i]) {
					isButton = true;
					break;
				}

			if (!isButton) {
				bottomPos = Math.max(bottomPos, c.mTop + c.mHeight);
			}
		}
		return bottomPos;
	}

	protected void updateBottomButtonWidths()
	{
		Rect r = getContentRect();
		int width = r.right - r.left;
		int numButtons = 0;
		int[] widths = new int[MAX_BUTTONS];
		int combinedWidth = sMinFrameButtonWidth;	
		int bottomPos;
		if (mLayoutButtonsVertically) {
			bottomPos = calcBottom();
		} else {
			bottomPos = 0;
		}
		
		for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++)
		{
			widths[i] = 0;
		}

		int totalWidth = 0;
		for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++)
		{
			if (mButtons[i] != null)
			{
				if (mLayoutButtonsVertically) {
					if (i == 0) {	// put this guy in a fixed spot below content
						mButtons[BOTTOM_POSITION1].setTop(bottomPos + 4);
					} else {
						Layout.positionBelow(mButtons[i], mButtons[i - 1], 3);
					}
					combinedWidth = Math.max(mButtons[i].getWidth(), combinedWidth);
				} else {
					widths[i] = Math.max(mButtons[i].getWidth(), sMinFrameButtonWidth);
					// No buttons are allowed to be smaller than this minimum width
					totalWidth += widths[i];
				}
				numButtons++;
			}
		}
		
		// no buttons, nothing left to do
		if (numButtons == 0) {
			return;
		}
		
		// otherwise, limit the maximum width of the buttons such that the buttons don't overflow.
		if (!mLayoutButtonsVertically && (totalWidth + (numButtons - 1)) > width)
		{
			// the buffer (i.e. numButtons - 1) is added for spacing between the buttons
			int avgWidth = (width - (numButtons - 1)) / numButtons;
			int overflow = totalWidth + numButtons - 1 - width;
			// shrink many buttons so that we get to the average for all buttons.
			for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++)
			{
				if (mButtons[i] != null)
				{
					if (widths[i] > avgWidth)
					{
						int difference = widths[i] - avgWidth;
						// if shrinking one button is sufficient, we're done
						if (overflow <= difference)
						{
							widths[i] -= overflow;
							break;
						}
						else
						{
							widths[i] -= difference;
							overflow -= difference;
						}
					}
				}
			}
		}

		// Now, set the size of each button
		int i = 0;
		if (mButtons[i] != null)
		{
			if (mLayoutButtonsVertically) {
				mButtons[i].setWidth(combinedWidth);
			} else {
				mButtons[i].setWidth(widths[i]);
			}
		}
		
		for (i = 1; i < MAX_BOTTOM_BUTTONS; i++)
		{
			if (mButtons[i] != null)
			{
				if (mLayoutButtonsVertically) {
					mButtons[i].setWidth(combinedWidth);
				} else {
					mButtons[i].setWidth(widths[i]);
				}
			}
		}
	}

	//---------------------------------------------------------
	// Keyboard handling
	
	public int convertShortcutKeyToButtonIndex(Event event)
	{
		char shortcutKey = Shortcut.getShortcutForEvent(event);
		return convertShortcutKeyToButtonIndex(shortcutKey, event);
	}

	protected int convertShortcutKeyToButtonIndex(char shortcutKey, Event event)
	{
    	for (int i = 0; i < MAX_BUTTONS; ++i) {
      		if (mShortcuts[i] != 0) {
      			if (shortcutKey == '.' && event.modifierIsActive(16) && mShortcuts[i] == '\u0010' && mShortcutModifiers[i] == 0)
      				return i;
      			if (shortcutKey == '\b' && !event.modifierIsActive(16) && mShortcuts[i] == '\u0010' && mShortcutModifiers[i] == 1)
      				return i;
      			
      			if (Shortcut.matches(shortcutKey,mShortcuts[i])) {
      				boolean ctrl = (mShortcutModifiers[i] & 1) != 0;
      				if (event != null && event.modifierIsActive(16) == ctrl) {
      					boolean shft = (mShortcutModifiers[i] & 4) != 0;
      					if (event != null && event.modifierIsActive(2) == shft) {
      						boolean alt = (mShortcutModifiers[i] & 2) != 0;
      						if (event != null && event.modifierIsActive(1) == alt)
      							return i;
      					}
      				}
      			}
      		}
      	}
		return -1;
		
	}

	public boolean handleShortcutKey(Event event)
	{
		int index = convertShortcutKeyToButtonIndex(event);
		return handleFrameButtonShortcut(index);
	}

	protected boolean handleFrameButtonShortcut(int index)
	{
		if (index >= 0 && mButtons[index].isVisible() && mButtons[index].isEnabled()) {
      		View oldFocusedControl = getFocusedChild();
            Button button = mButtons[index];

            button.setFocusTraversalFrom(oldFocusedControl);
            button.setFocusTraversalDirection(3);
            button.takeFocus(true);
            activateFrameButton(index);
	      	if (button != oldFocusedControl) {
			    	button.loseFocus();
	      	}
	      	return true;
      	}
      	return false;
	}
  
    public boolean handleButtonShortcut(char key, Event e)
	{
	    if(handleShortcutKey(e)) {
            return true;
        }

        return super.handleButtonShortcut(key, e);
	}
  
	public boolean eventShortcut( char key, Event e)
    {
    	if(handleShortcutKey(e)) {
            return true;
        }

    	return super.eventShortcut(key, e);
    }

    protected void activateFrameButton(int index)
    {
        switch (index) {
            case BOTTOM_POSITION1:
                this.sendEventToWindow(new Event(this, EVENT_BUTTON1));
                break;
            case BOTTOM_POSITION2:
                this.sendEventToWindow(new Event(this, EVENT_BUTTON2));
                break;
            case BOTTOM_POSITION3:
                this.sendEventToWindow(new Event(this, EVENT_BUTTON3));
                break;
            case TOP_POSITION1:
                this.sendEventToWindow(new Event(this, EVENT_BUTTON4));
                break;
            case TOP_POSITION2:
                this.sendEventToWindow(new Event(this, EVENT_BUTTON5));
                break;
        }
    }

    public void setCancelButtonEvent(Event event)
    {
        mCancelEvent = event;
    }

	public void setBackEvent(Event be)
	{
		mBackEvent = be;
	}

    /**
     * Set the title of the dialog.
     * Long titles are truncated when drawn.
     *
     * @see #setTitle(CharSequence)
     */
	public void setTitle(String title)
    {
    	mTitle = title;
        updateTitleWidth();
    }

    /**
     * Set the title of the dialog.
     * Long titles are truncated when drawn.
     */
    public final void setTitle(CharSequence title)
    {
        CharSequence stored = StringUtils.stringOrSpannedString(title);
        String plainText = (stored == null) ? null : stored.toString();
		setTitle(plainText);
    	mTitle = stored;
        updateTitleWidth();
    }

	public String getTitle()
    {
		return (mTitle == null) ? null : mTitle.toString();
    }

	public final CharSequence getTitleSequence()
    {
		String plainText = getTitle();
		if (plainText == null) {
			return plainText;
		}

		CharSequence toReturn = mTitle;
		if (toReturn == null) {
			return plainText;
		}

		if (plainText != toReturn.toString()) {
			// The reported title is not the stored one; return only plain-text.
			return plainText;
		}

		// The reported title is the stored one, return the spanned text.
		return toReturn;
    }

    public int getTitleBarHeight()
    {
        return sTitleBarHeight + 5;
    }

    public void setWidthToFitTitle()
    {
    	setWidth(getWidthToFitTitle());
    }
    
    public int getWidthToFitTitle()
    {
    	return mTitleWidth + 26;
    }

    public Rect getContentRect()
    {
        Rect r = getBounds();

        int top = getTitleBarHeight() + 1;
        int width = r.right - r.left - 2 * LEFT_MARGIN - SHADOW_SIZE;
        int height = r.bottom - r.top - (top + BORDER_BOTTOM);

        if (mDrawBottomFrame) {
        	height -= sTitleBarHeight + 3;
        }
        r.left = LEFT_MARGIN;
        r.top = top;
        r.right = r.left + width;
        r.bottom = r.top + height;

        return r;
    }
    
    public void setOverrideMaxWidth(boolean override)
    {
    	mOverrideMaxWidth  = override;
    }

    public void setContentSize(int width, int height)
    {
        setSize(width + 2 * LEFT_MARGIN + SHADOW_SIZE,
                	height + (getTitleBarHeight() + 1) + BORDER_BOTTOM);
    }

	public void setAutoSize(boolean enable)
	{
		mAutoSizeWidth = enable;
		mAutoSizeHeight = enable;
	}

	public void setAutoSizeWidth(boolean enable)
	{
		mAutoSizeWidth = enable;
	}

	public void setAutoSizeHeight(boolean enable)
	{
		mAutoSizeHeight = enable;
	}

    /**
     * Set the size of the dialog.  The width is capped at the maximum
     * dialog width unless setOverrideMaxWidth(true) was called; the top
     * frame buttons and the room left for the title are then updated.
     *
     * @param width The new width, in pixels.
     * @param height The new height, in pixels.
     */
    public void setSize(int width, int height)
    {
	// Don't let the width be any bigger than sMaxWidth
	if (!mOverrideMaxWidth) {	    
    	    if (width > sMaxWidth) {
        		width = sMaxWidth;
    	    }
        }
    	
        super.setSize(width, height);

        //
        // Re-anchor the top frame buttons
        //
        layoutTopFrameButtons();
        
        //
        // Recompute the room left for the title.
        //
        computeTitleWidth();
    }

	boolean adjustAspectRatio()	{ return false; }

	void notificationManagerAsksHide()
	{
		new Event(this, EVENT_NOTIF_HIDE).sendToTarget();
	}

	void notificationManagerAsksShow()
	{
		synchronized(this) {
			m_notifShowOK = true;
			new Event(this, EVENT_NOTIF_SHOW).sendToTarget();
		}
	}

	private void hideFromNotificationManager()
	{
		mNotifManagerHide = true;
		hide();
		mNotifManagerHide = false;
	}

	public void setFocusedChild( View child)
	{
		if (!isVisible() && child != null) {
			 for (int i = 0; i < MAX_BOTTOM_BUTTONS; ++i) {
				 if (child == mButtons[i]) {
					 setDefaultFrameButton(mButtons[i]);
					 return;
				 }
			 }
		}

		super.setFocusedChild(child);

		if (child != getDefaultFrameButton())
			setNoDefaultFrameButton();
	}

	public void setFocusedDescendant( View child, boolean forward)

	{
		if (!isVisible() && child != null) {
			 for (int i = 0; i < MAX_BOTTOM_BUTTONS; ++i) {
				 if (child == mButtons[i]) {
					 setDefaultFrameButton(mButtons[i]);
					 return;
				 }
			 }
		}

		super.setFocusedDescendant(child, forward);

		if (child != getDefaultFrameButton())
			setNoDefaultFrameButton();
	}

	public void show()
	{
		show( SYSTEM_ALERT_TYPE_GENERAL);
	}

    public void show(int type)
    {
		show( type, true);
    }

	public int getShowState()
	{
		return mShowState;
	}

    public void show(int type, boolean wakeupIfAsleep)
    {
		// treat system alerts differently
		final int lastShowState = mShowState;

		mShowState = SHOW_STATE_SHOWING;

		if ( mWindowStyle == APP_DIALOG_STYLE
				|| mWindowStyle == APP_ALERT_STYLE) {
			showInternal();
		} else if (lastShowState == SHOW_STATE_HIDDEN) {
			switch (type) {
			case SYSTEM_ALERT_TYPE_INCOMING_CALL:
				NotificationManager.incomingPhoneCallNotify(this);
				break;
			case SYSTEM_ALERT_TYPE_MISSED_CALL:
				NotificationManager.missedPhoneCallNotify(this, wakeupIfAsleep);
				break;
			case SYSTEM_ALERT_TYPE_ALARM:
				NotificationManager.systemAlarmNotify(this, wakeupIfAsleep);
				break;
			case SYSTEM_ALERT_TYPE_CONTROL:
				NotificationManager.systemControlNotify(this);
				break;
			case SYSTEM_ALERT_TYPE_PERSISTENT_CONTROL:
				NotificationManager.systemPersistentControlNotify(this);
				break;
			case SYSTEM_ALERT_TYPE_GENERAL: // fall through
			default:
				NotificationManager.systemAlertNotify(this, wakeupIfAsleep);
				break;
			}
   		}
    }
    
    public void showPowerOffAlert()
    {
		final int lastShowState = mShowState;
		mShowState = SHOW_STATE_SHOWING;
		if (lastShowState == SHOW_STATE_HIDDEN) {
			NotificationManager.systemPowerOffNotify(this);
        }
    }
	
	public void setShowTone( RingToneObject showTone)
	{
		m_showTone = showTone;
	}

	public void setShowTone( int showTone)
	{
		m_showToneID = showTone;
	}

	public final int getShowToneID()
	{
		return m_showToneID;
	}

    public void reflowFrameButtons()
    {
        snapToChildren();
    }

	protected void showInternal()
	{
		startShowTone();
        snapToChildren();
		positionDialog();
        super.show();
		mShowState = SHOW_STATE_VISIBLE;

		// Without a default focus, focus the default frame button.
		if (getDefaultFocus() == null) {
			Button btn = getDefaultFrameButton();
			if (btn != null) {
				setFocusedDescendant(btn);
			}
		}
	}
	
    public void hide()
    {
        stopShowTone();
		setShowTone(null);
		setShowTone(0);
		if (mWindowStyle != APP_DIALOG_STYLE && mWindowStyle !=APP_ALERT_STYLE && !mNotifManagerHide)
		{
			synchronized(this) { m_notifShowOK = false; }
			NotificationManager.onDialogWindowHide(this);
		}
        super.hide();
		mShowState = SHOW_STATE_HIDDEN;
    }

    //---------------------------------------------------------
    // Window messages

    boolean isSystemDialog()
    {
    	return mWindowStyle == SYSTEM_DIALOG_STYLE
			   || mWindowStyle == SYSTEM_ERROR_STYLE;
    }
    
	protected void startShowTone()
	{
		if (m_showTone != null && !Meta.isDone(m_showTone.getID())) {
			stopShowTone();
		}

		if (m_showTone != null || getShowToneID() != 0) {
			if (!mRegisteredForKeyGuardEvent) {
				mRegisteredForKeyGuardEvent = true;
				Application.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
			}
			if (m_showTone != null) {
				if (Meta.isDone(m_showTone.getID()))
					Meta.playSync( m_showTone);
			} else {
				startShowTone( getShowToneID());
			}
			m_toneAlarm = new Alarm( TONE_ALARM_SECONDS, this);
			m_toneAlarm.activate();
		}
	}

	protected void startShowTone( int toneID)
	{
		if (Meta.isDone(toneID)) Meta.playSync(toneID);
	}

	protected void stopShowTone()
	{
		if (mRegisteredForKeyGuardEvent) {
			mRegisteredForKeyGuardEvent = false;
			Application.unregisterForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
		}

		if (m_toneAlarm != null) {
			m_toneAlarm.deactivate();
			m_toneAlarm = null;
		}

		if (m_showTone != null) {
			Meta.stop( m_showTone);
		} else if (m_showToneID != 0) {
			Meta.stop( m_showToneID);
		}
	}


	protected void positionDialog()
	{
		if ((mPositionFlags & 4) != 0) {
			centerUnderTitleBar();
		} else {
			if ((mPositionFlags & 1) != 0)
				centerHorizontal();
			if ((mPositionFlags & 2) != 0)
				centerVertical();
		}
	}

	public void setAutoCenter( boolean autoCenter)
	{
		// always centers horizontally and vertically
		mPositionFlags = 3;
	}
	
	protected static Font getTitleFont()
	{
		return sTitleFont;
	}
	
	private void updateDrawBottomFrame()
	{
		if ((mButtons[BOTTOM_POSITION1] == null) && (mButtons[BOTTOM_POSITION2] == null) && (mButtons[BOTTOM_POSITION3] == null))
		{
			setDrawBottomFrame(false);
		}
		else
		{
			setDrawBottomFrame(!mLayoutButtonsVertically);
		}
	}
	
	private void positionBottomButtons()
	{
		// prefer anchoring button to right window edge.
		Rect contentRect = getContentRect();
		int width = (contentRect.right - contentRect.left);
		int centerXPos = 0;
		int bottomYPos = contentRect.bottom - 2 + sTitleBarHeight + 3;
		if (mButtons[BOTTOM_POSITION1] != null) {
			if (mLayoutButtonsVertically) {
				int buttonWidth = mButtons[BOTTOM_POSITION1].getWidth();
				centerXPos = contentRect.left + (width + buttonWidth)/2;
				mButtons[BOTTOM_POSITION1].setRight(centerXPos);
			} else {
				mButtons[BOTTOM_POSITION1].setBottom(bottomYPos);
				mButtons[BOTTOM_POSITION1].setRight(contentRect.right);
			}
		}
		else
		{
			if (mLayoutButtonsVertically) {
				return;	// can't center a non-existent button
			}
		}
		
		for (int i = BOTTOM_POSITION2; i < MAX_BOTTOM_BUTTONS; i++) {
			if (mButtons[i] != null) {
				if (mLayoutButtonsVertically) {
					mButtons[i].setRight(centerXPos);
				} else if (mButtons[i-1] != null) {
					mButtons[i].setBottom(bottomYPos);
					// If there's a previous, pack right after it.
					mButtons[i].setRight(mButtons[i-1].getLeft() - 1);
				} else {
					// If not, anchor to the left of the content.
					mButtons[i].setBottom(bottomYPos);
					mButtons[i].setLeft(contentRect.left);
				}
			}
		}
	}

	private void computeTitleWidth()
	{
		int buttonsWidth = getTopButtonsWidth();

        int extraSpace = LEFT_MARGIN + RIGHT_MARGIN + TITLE_BUFFER_PIXELS + buttonsWidth;
        mMaxTitleWidth = getWidth() - extraSpace;
	}
	
	private int validateWidth(int width)
	{
		// Ensure that we're big enough for the title
		// and the buttons (if there is a title)
		if (null != mTitle) {
			int titleWidth = mTitleWidth + LEFT_MARGIN + RIGHT_MARGIN + TITLE_BUFFER_PIXELS;
			titleWidth += getTopButtonsWidth();
			if (width < titleWidth) {
				width = titleWidth;
			}
		}

		int bottomButtonWidth = 0;
		for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++)
			if (mButtons[i] != null)
			{
				bottomButtonWidth += mButtons[i].getWidth() + 1;
				if (mLayoutButtonsVertically) {
					break; // check min size for only the first button if vertical
				}
			}
		if (bottomButtonWidth != 0)
		{
			bottomButtonWidth += LEFT_MARGIN + RIGHT_MARGIN + 3;
			if (width < bottomButtonWidth)
			{
				width = bottomButtonWidth;
			}
		}

		// Ensure we aren't bigger than the screen either
		
		int maxWidth = Screen.getWidth();
		
		if (width > maxWidth)
			width = maxWidth;
		
		return width;
	}
	
	private int getTopButtonsWidth()
	{
        // make room for the top buttons
		int width = 0;

        if (mButtons[TOP_POSITION1] != null && mButtons[TOP_POSITION1].isVisible()) {
            width += mButtons[TOP_POSITION1].getWidth();
        }

        if (mButtons[TOP_POSITION2] != null && mButtons[TOP_POSITION2].isVisible()) {
            width += mButtons[TOP_POSITION2].getWidth() + 5;
        }

        if (width > 0) {
            width += 1;
        }
        
        return width;
		
	}

    public CharSequence getSleepScreenMessageCharSequence()
    {
    	return mSleepScreenMessage;
    }

    public void setSleepScreenMessage(String message)
    {
        mSleepScreenMessage = message;
    }

    public void setSleepScreenMessage(CharSequence message)
	{
		mSleepScreenMessage = message;
	}

    public Bitmap getSleepScreenImage()
    {
        return null;
    }
    
	public void snapToChildren()
	{
		snapToChildren(m_leftBorder, m_topBorder, m_rightBorder, m_bottomBorder);
	}

	public void snapToChildren(int leftBorder, int topBorder, int rightBorder, int bottomBorder)
	{
        updateFrameButtonColors();

		addTopFrameButtons();
        addBottomFrameButtons();
        
        updateBottomButtonWidths();
		
		m_leftBorder = leftBorder;
		m_rightBorder = rightBorder;
		m_topBorder = topBorder;
		m_bottomBorder = bottomBorder;

		// leave room for bottom button frame, if necessary
		if (mDrawBottomFrame)
		{
            bottomBorder += sTitleBarHeight + 4;
		}
		else
		{
			bottomBorder += BORDER_BOTTOM + 1;
		}

        boolean e = getReflowAdjustHeight();
        setReflowAdjustHeight(false);
        
        if (0 == mChildCount) {
            int height = topBorder + bottomBorder + getTitleBarHeight() + 5;
            if (mAutoSizeWidth) {
                int w = leftBorder + rightBorder;
                w = validateWidth(w);

                if (mAutoSizeHeight)
                    setSize(w,height);
                else
                    setWidth(w);

                adjustAspectRatio();
            } else if (mAutoSizeHeight) {
		    	setHeight(height);
		    	adjustAspectRatio();
			}
            setReflowAdjustHeight(e);
            return;
        } else {
		    boolean nonButtonChild = false;
		    int minX = 10000;
		    int maxX = -10000;
		    int minY = 10000;
		    int maxY = -10000;
        
		    for (View c = mChild; null != c; c = c.mNext) {
                boolean isButton = false;
		    	boolean isLeftOrRightButton = false;
                int i;
                for (i = 0; i < MAX_BUTTONS; i++) {
                    if (c == mButtons[i]) {
                    	if(mLayoutButtonsVertically && i < MAX_BOTTOM_BUTTONS)
                    	{
                    	    isLeftOrRightButton = true;
                    	    break;
                    	}
                        isButton = true;
                        break;
                    }
                }

                if (i >= MAX_BUTTONS) {
                    nonButtonChild = true;
                }

                if (!isButton && c.isVisible()) {
                	if (!isLeftOrRightButton)
                	{
                		if (c.mLeft < minX) {
                			minX = c.mLeft;
                		}
                		if (c.mLeft + c.mWidth > maxX) {
                			maxX = c.mLeft + c.mWidth;
                		}
                	}
                    if (c.mTop < minY) {
                        minY = c.mTop;
                    }
                    if (c.mTop + c.mHeight > maxY) {
                        maxY = c.mTop + c.mHeight;
                    }
                }
            }

            if (!nonButtonChild) {
                if (10000 == minX) {
                    minX = 0;
                }
                maxX = minX + 100;
                if (10000 == minY) {
                    minY = 0;
                }
                maxY = minY + 20;
            }


            int contentLeft = getContentRect().left + leftBorder;
            int contentTop = getTitleBarHeight() + topBorder;
		    int overallHeight = contentTop + (maxY - minY) + bottomBorder + BORDER_BOTTOM;

		    if (mAutoSizeWidth) {
			    int overallWidth = contentLeft + (maxX - minX) + rightBorder + 2 + BORDER_BOTTOM;
			    overallWidth = validateWidth(overallWidth);

			    if (mAutoSizeHeight)
				    setSize(overallWidth, overallHeight);
                else
				    setWidth(overallWidth);
			    setReflowAdjustHeight(e);
                
			    // if window was NOT able to keep aspect ratio,
			    // continue with layout, making room for borders.
			    if (adjustAspectRatio())
			    	return;
            } else if (mAutoSizeHeight) {
			    setHeight(overallHeight);
			    setReflowAdjustHeight(e);

			    // if window was NOT able to keep aspect ratio,
			    // continue with layout, making room for borders.
			    if (adjustAspectRatio())
			    	return;
            }
        
		    // Adjust the position of all children so the upper left of the bounding
		    // box is located at the content origin
		    int xOffset = (mAutoSizeWidth ? (minX - contentLeft) : 0);
		    int yOffset = (mAutoSizeHeight ? (minY - contentTop) : 0);
        
		    if (0 != xOffset || 0 != yOffset) {
			    for (View c = mChild; null != c; c = c.mNext) {
                    boolean isButton = false;
                    for (int i = 0; i < MAX_BUTTONS; i++) {
                        if (c == mButtons[i]) {
                            isButton = true;
                            break;
                        }
                    }

                    if (!isButton) {
                        c.setPosition(c.mLeft - xOffset, c.mTop - yOffset);
                    }
                }
            }
        }

        layoutTopFrameButtons();
        positionBottomButtons();
    }

	public void paint(Pen pen)
	{
		drawDialogStyleFrame(pen, mWindowStyle);
        
		// Make sure components don't paint under the frame.
		Rect r = pen.getClip();
		Rect bounds = getBounds();
		
		if (r.left < LEFT_MARGIN)
			r.left = LEFT_MARGIN;
		int right = bounds.right - 7;
		if (r.right > right)
			r.right = right;
		
		if (r.top < 1)
			r.top = 1;
		int bottom = bounds.bottom - BORDER_BOTTOM;
		if (r.bottom > bottom)
			r.bottom = bottom;
		RectCache.release(bounds);
        
        pen.push();
		pen.setClip(r.left, r.top, r.right, r.bottom);
		RectCache.release(r);
        
        paintChildren(pen);

		pen.pop();
	}

	protected void drawDialogStyleFrame(Pen g, int windowStyle)
    {
        Rect r = getBounds();

		StyleManager.drawElement(13, g, this, r);

		g.push();
        int x = r.left + LEFT_MARGIN + 2;
        if (null != mTitle) {
            int titleY = r.top + sTitleBarHeight - getTitleFont().getDescent() - 2;

            // truncate the title if it doesn't fit
			CharSequence title;
			if (mTitleWidth > mMaxTitleWidth) {
				title = StringUtils.truncateSequence(mTitle, mMaxTitleWidth, getTitleFont(), 2);
			} else {
				title = mTitle;
			}

			g.setFont(getTitleFont());
			switch (windowStyle) {
				case APP_DIALOG_STYLE:
					g.setColor(mStyle.getColor(31));
					g.setTextOutlineColor(mStyle.getColor(33));
					break;
				case SYSTEM_DIALOG_STYLE:
					g.setColor(mStyle.getColor(37));
					g.setTextOutlineColor(mStyle.getColor(39));
					break;
				case SYSTEM_ERROR_STYLE:
					g.setColor(mStyle.getColor(42));
					g.setTextOutlineColor(mStyle.getColor(44));
					break;
				case APP_ALERT_STYLE:
					g.setColor(mStyle.getColor(75));
					g.setTextOutlineColor(mStyle.getColor(77));
					break;			
			}
			if (mCenterTitle)
			{
				x = (this.getWidth() - mTitleWidth) / 2;
			}
            CharacterSpan.Series.drawText(g, x, titleY, title);
			g.setTextOutlineColor(mStyle.getBackgroundColor(false));
        }
        r.top += sTitleBarHeight;

        // leave out the bottom bar frame if requested
        if (mDrawBottomFrame)
            r.bottom -= sTitleBarHeight;
        StyleManager.drawElement(11, g, this, r);
        g.pop();

        RectCache.release( r);
    }

    //
    // Receive events.


    public boolean receiveEvent(Event e)
    {
        switch (e.type) {
            case EVENT_CANCEL:
                hide();

                if (mCancelEvent != null) {
                    sendEventToWindow(new Event(mCancelEvent));
                }

                return true;

            case EVENT_NOTIF_HIDE:
                hideFromNotificationManager();
                return true;

            case EVENT_NOTIF_SHOW:
        		synchronized(this) { if (m_notifShowOK) {
					Meta.play(1879048282);
					showInternal();
				}}
                return true;

            case EVENT_BUTTON1:
                ((FrameButton) mButtons[BOTTOM_POSITION1]).sendActualEvent();
                if (mHideOnButton[BOTTOM_POSITION1]) hide();
                return true;

            case EVENT_BUTTON2:
                ((FrameButton) mButtons[BOTTOM_POSITION2]).sendActualEvent();
                if (mHideOnButton[BOTTOM_POSITION2]) hide();
                return true;

            case EVENT_BUTTON3:
                ((FrameButton) mButtons[BOTTOM_POSITION3]).sendActualEvent();
                if (mHideOnButton[BOTTOM_POSITION3]) hide();
                return true;

            case EVENT_BUTTON4:
                if (mButtons[TOP_POSITION1].getEvent() != null) {
                    if (mButtons[TOP_POSITION1].getEventType() == EVENT_CANCEL) {
                        // the standard Cancel button sends the dialog's cancel event
                        if (mCancelEvent != null) {
                            sendEventToWindow(new Event(mCancelEvent));
                        }
                    } else {
                        ((FrameButton) mButtons[TOP_POSITION1]).sendActualEvent();
                    }
                }
                if (mHideOnButton[TOP_POSITION1])
                    hide();
                return true;

            case EVENT_BUTTON5:
                ((FrameButton) mButtons[TOP_POSITION2]).sendActualEvent();
                if (mHideOnButton[TOP_POSITION2]) hide();
                return true;

			case EventType.EVENT_ENTERING_KEY_GUARD:
				stopShowTone();
				return true;
			
			case EventType.EVENT_ALARM:
				stopShowTone();
				return true;
				
            default:
                return super.receiveEvent(e);
        }
    }

	public boolean blocksChooser()
	{
		return isSystemDialog();
	}

	public boolean eventKeyUp(char key, Event event)
	{
		if (mHasNonMenuShortcut && handleShortcutKey(event))
			return true;
		return super.eventKeyUp(key, event);
	}
	
	public boolean eventWidgetUp(int key, Event event)
	{
		if (!event.modifierIsActive(64) && handleShortcutKey(event))
			return true;
		
        if (null != mBackEvent && event.what == -3) {
            // Send the back event only if neither the dialog nor any child
            // of the dialog responds to the key event.
            if (!super.eventWidgetUp(key, event)) {
                this.sendEventToWindow(new Event(mBackEvent));
            }
            return true;
        }
        
        if (-9 == key && blocksChooser()) {
			Meta.play(1879048194);
        	return true;
        }
        
        return super.eventWidgetUp(key, event);
    }
	
    public boolean eventWidgetDown(int keycode, Event event)
    {
    	if (-9 == keycode && blocksChooser())
            return true;

        return super.eventWidgetDown(keycode, event);
    }

    protected void setDrawBottomFrame(boolean value)
    {
    	mDrawBottomFrame = (value || mForceDrawBottomFrame);
    }

    boolean getDrawBottomFrame()
    {
    	return mDrawBottomFrame;
    }

	public void setForceDrawBottomFrame(boolean force)
	{
		mForceDrawBottomFrame = force;
		updateDrawBottomFrame();
	}

	static void notifySystemFontChanged() {
		sTitleFont = Font.findBoldOutlineSystemFont();
		sTitleBarHeight = sTitleFont.getAscent() + sTitleFont.getDescent() + 5 + 3;	

		Font font = Style.getSystemStyle().getLabelFont(true);
        int t1 = font.getWidth(Strings.get(SystemStrings.ID_CANCEL) + '\uf00f');
        int t2 = font.getWidth(Strings.get(SystemStrings.ID_BACK) + '\uf005');
        int t3 = font.getWidth(Strings.get(SystemStrings.ID_OK) + '\uf005');
        int t4 = font.getWidth(Strings.get(SystemStrings.ID_DONE) + '\uf005');
        sMinFrameButtonWidth = 12 + MathUtils.max( new int[] {t1, t2, t3, t4}) + 4;

		if ( sMaxWidth == 0) {
	    int w = Screen.getWidth();
	    if (w >= 400) {
        	sMaxWidth = 340;
	    } else if (w >= 320) {
        	sMaxWidth = 320;
	    } else {
        	sMaxWidth = 240;
	    }
    }
	}
	
	public static int getMaxWidth()
	{
		return sMaxWidth;
	}

	public void setHideOnButtonEvent(boolean hide)
	{
		for (int i = 0; i < MAX_BUTTONS; i++)
			mHideOnButton[i] = hide;
	}

	public void setHideOnButtonWithID(int id, boolean hide)
	{
		for (int i = 0; i < MAX_BUTTONS; i++) {
			if (mButtonIDs[i] == id) {
				mHideOnButton[i] = hide;
				break;
			}
		}
	}

	public void setHideOnButtonWithPosition(int position, boolean hide)
	{
		mHideOnButton[position] = hide;
	}

	public void setBorders(int leftBorder, int topBorder, int rightBorder, int bottomBorder)
	{
		m_leftBorder = leftBorder;
		m_topBorder = topBorder;
		m_rightBorder = rightBorder;
		m_bottomBorder = bottomBorder;
	}

	public void setCenterTitle(boolean center)
	{
		if (mCenterTitle == center)
			return;
		mCenterTitle = center;
		invalidate();
	}

	private class FrameButton extends Button
	{
		private DialogWindow mDialog;
		private int mEventType;
		private boolean mInFrame = true;
		private int mPosition;

		public FrameButton( CharSequence value, char shortcut,
							int truncationMode, int modifierKeyMask,
							DialogWindow d, int eventType, int position)
		{
			super( value, shortcut, truncationMode, modifierKeyMask);

			mDialog = d;
			mEventType = eventType;
            mPosition = position;
			
			mDialog.setFrameButtonShortcut(position, shortcut, modifierKeyMask);
		}

		public void calcSize()
		{
			super.calcSize();
			if (mInFrame)
				setHeight(sTitleBarHeight - 1, false);
		}
		
		/**
		 * Send our event to the dialog, passing the dialog instance as the
		 * event's source.
		 */
		public void sendEvent()
		{
			Event e = new Event(mDialog, mEventType);
			if (e != null) {
			    sendEventToWindow(e);
			}
		}
		
		void setInFrame(boolean inFrame)
		{
		    mInFrame = inFrame;
			if (mInFrame)
				setHeight(sTitleBarHeight - 1, false);
			else
				resizeHeightToFit();
		}

		public void setShortcut(char shortcutKey, int modifierKeyMask, boolean trunc)
		{
			super.setShortcut(shortcutKey, modifierKeyMask, trunc);
			if (mDialog != null && shortcutKey != '\u0001')
				mDialog.setFrameButtonShortcut(mPosition, shortcutKey, modifierKeyMask);
		}

		public void setShortcut(char shortcutKey, String shortcutDesc, boolean paintable)
		{
			super.setShortcut(shortcutKey, shortcutDesc, paintable);
			if (mDialog != null && shortcutKey != '\u0001')
				mDialog.setFrameButtonShortcut(mPosition, shortcutKey, 0);
		}

		public void sendActualEvent()
		{
			if (getEventListener() != null)
				super.sendEvent();
		}
		
		public void setActualShortcut(char shortcutKey, int modifierKeyMask)
		{
			String shortcutDesc = Shortcut.makeShortcutLabel(shortcutKey, modifierKeyMask);
			super.setShortcut(shortcutKey, shortcutDesc, true);
		}
		
		public void onShow()
		{
			DialogWindow.this.computeTitleWidth();
		}
		
		public void onHide()
		{
			DialogWindow.this.computeTitleWidth();
		}
    }

	class ButtonFieldPair {
		ButtonFieldPair(Button b, TextField t)
		{
			m_button = b;
			m_field = t;
		}
		
		Button m_button;
		TextField m_field;
	}
	
	private class TextChangedHandler implements TextWatcherSpan {
		public void textWillChange(Spanned span,
				int start, int end) { /* ignore this */ }

		public void textChanged(Spanned span,
				int sstart, int oend, int nend)
		{
			enableButtons();
		}

		public void afterTextChanged(Spanned span) { /* and this */ }
	}
}
