package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.telephony.PhoneNumber;
import danger.util.StringUtils;
import danger.util.TextFinder;
import danger.util.TextInputFilter;

public class AddressField extends TypeAheadTextField 
{	
	public AddressField() {
		this(new ContactsFinder());
	}
	
	public AddressField(ContactsFinder finder) {
		super(finder);
		// Initialize Fields
		setAutoText(false);
		setNumCharsNeededForCompletion(2);
		mFinder = finder;
		mFormattedAddress = "";
		setInputFilter(TextInputFilter.newLengthFilter(100));
		mAutoFormat = true;
		mFieldState = STATE_INITIAL;
		finder.mAddressField = this;
	}
	
	public void setFinderListener(Listener listener) {
		mFinder.mListener = listener;
	}
	
	 public boolean receiveEvent(Event evt) 
	 {
        if (evt.type == EventType.EVENT_TIMER && evt.data == CMD_SHOW_PROGRESS)
        {
        	//ENGLISH: Display the search progress window.
        	//JAPANESE: 検索状況を表すダイアログウィンドウを表示します。
        	if((WindowManager.getFrontWindow(Application.getCurrentApp()) == getWindow()) && isFocused())
        	{
    			mMenu.updateMenuContents(new MenuItem[0]);
        		mProgressWindow.show();
        	}
        	return true;
        }
        	
        if (evt.type == kCmd_UpdateAddress)
        {
        	//ENGLISH: The user has selected an item from the list of contacts.
        	//JAPANESE: ユーザが電話帳からアイテムを選択しました。
        	mFieldState = evt.data;
        	setAddressNoQuestionsAsked((String)evt.argument);
        	sendEvent();
        	return true;
        }
        	
        if (evt.type == EventType.EVENT_TIMER && evt.data == kCmd_FormatPhoneNumber) 
        {
        	// the format timer fired after typing stopped
        	formatPhoneNumberIfNecessary();
        	return true;
        }
        return super.receiveEvent(evt);
	 }
	
	public boolean eventKeyDown(char chr, Event event)
	{
		if (chr == 0)
			return false;
		
		// A leading 0 is handled on key up or key held, so don't send it to the menu which would auto-fill.
		if (chr == '0' && mFieldState == STATE_INITIAL)
			return true;

		if (chr == ',' || chr == ';') {
			mMenu.select(); // the comma always causes the menu to fill
			if (length() > 0) {
				Listener listener = getCommandListener();
				if (listener != null) {
					int offset = getInsertionPoint();
					if ((mSplitCommand != 0) && (offset != 0) && (offset != length()))
						listener.sendEvent(new Event(listener, mSplitCommand, offset, 0, this));
					else if (mAddCommand != 0)
						listener.sendEvent(new Event(listener, mAddCommand));
				}
			}
			return true;
		}
		
		boolean result = super.eventKeyDown(chr, event); 
		
		updateAddressCache();
		return result;
	}

	public final boolean eventKeyUp(char chr, Event event)
	{
		if (chr == ',' || chr == ';') return true;
		
		if (mFieldState == STATE_INITIAL && chr == '0') {
			mFieldState = STATE_NUMERIC;
			handleInsertCharacter(chr);
			return true;
		}
			
		if (chr == '\b' && length() == 0)
			mFieldState = STATE_INITIAL;       
		return super.eventKeyUp(chr, event);
	}

	public boolean eventKeyHeld(char chr, Event event)
	{
		if (mFieldState == STATE_INITIAL && chr == '0') {
			handleInsertCharacter('+');
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean eventShortcut(char chr, Event evt)
	{
		Event outgoingEvt = null;
		switch (chr) {
		case '\u0007':
		case '\r':
			mMenu.select(); // These keys cause the menu to fill.
			if (length() > 0) {
				if (mAddCommand != 0) outgoingEvt = new Event(getParent(), mAddCommand, 0, 0, this);
			}
			break;
		}
				
		if (outgoingEvt != null) {
			sendEventToWindow(outgoingEvt);
			return true;
		}
		
		return super.eventShortcut(chr, evt);
	}

	public final void insert(char chr) {
		if (mDontValidate) {
			super.insert(chr);
		} else {
			handleInsertCharacter(chr);
			updateAddressCache();
		}
	}
	
	public final void insert(String text) {
		if (mDontValidate)
			super.insert(text);
		else {
			insertWithResult(text);
			updateAddressCache();
		}
	}

	public final boolean insertWithResult(String text) {
		final int length = text.length();
		int i;
		for (i = 0; i < length; i++) {
			handleInsertCharacter(text.charAt(i));
		}

		if (length == 0) {
			clear();
		}

		return (length > 0)? i == length : true;
	}

	public void loseFocus()
	{
		if (!isFocused()) return;
		
		View parent = getParent();

		mFormatTimer.stop();

		if (!mDirty) {
			super.loseFocus();
			handleEmptyField(parent);
			return;
		}
			
		formatPhoneNumberIfNecessary();

		// strip spaces from the address
		final String address = toString();
		final String trimmed = StringUtils.stripChar(address, ' ');
		if  (!trimmed.equals(address)) {
			setText(trimmed);
		}
		super.loseFocus();
		handleEmptyField(parent);
		mDirty = false;
	}

	protected void handleEmptyField(View parentWindow) {}

	public void hideMenu() 
	{
		super.hideMenu();
		if(mFinder.mLastToken != 0)
		{
			Registrar.cancelMessage(mFinder.mLastToken);
			mFinder.mLastToken = 0;
			mProgressWindow.hide();
			mShowProgressTimer.stop();
		}
	}
	
	public final void setAddress(String address) {
		mFormattedAddress = address;
		setText(address);
	}
	
	public final void setAddressNoQuestionsAsked(String address) {
		mFormattedAddress = address;
		mDontValidate = true;
		setText(address);
		mDontValidate = false;
		updateAddressCache();
	}
	
	public final String getAddress() {
		formatPhoneNumberIfNecessary();
		return mFormattedAddress;
	}
	public final boolean hasAddress() {
		return mFormattedAddress.length() > 0;
	}



	private final void updateAddressCache() {
		//if there's a space, canonicalize for entry
		mFormattedAddress = StringUtils.stripChar(this.toString(), ' ');
		mDirty = true;
	}

	public Listener getCommandListener() {
		return null;
	}

	public final void setAddCommand(int command) {
		mAddCommand = command;
		if(mAddCommand != 0) mFinder.mShowCommaHint = true;
		else mFinder.mShowCommaHint = false;
	}
	
	public final void setSplitCommand(int command) {
		mSplitCommand = command;
	}

	private boolean handleInsertCharacter(char chr) {
	    
		if (mFieldState == STATE_INITIAL) {
			if ((chr >= '0' && chr <= '9') || (chr == '+'  || chr == '#' || chr == '*') ) 
				mFieldState = STATE_NUMERIC;
			else if (chr != '\b')
				mFieldState = STATE_SEARCH;
		}
			
		if (mFieldState == STATE_NUMERIC) {
			// phone numbers accept only characters that can be dialed or displayed;
			// letters are converted to upper case
			if (chr >= 97 && chr <= 122) // lower case letters
				chr = (char)(chr + 65 - 97); // convert to upper case
			else if ((chr < 65 || chr > 90) && 
					 (chr < '0' || chr > '9') &&
			          chr != '#' && chr != '*' &&
			          chr != '\b' && 
			          chr != '\r' &&
			          chr != '(' && chr != ')' && 
			          chr != '-' && chr != '.' && 
			         (!(chr == '+' && getInsertionPoint() == 0)))
				return false;
		} 
		
		super.insert(chr);

		if (mFieldState == STATE_NUMERIC && mAutoFormat) {
			// suppress processing until idle.
			mFormatTimer.stop();
			mFormatTimer.start();
		}

		updateMenu();
		sendEvent();


        return true;
    }            
	
	private final void formatPhoneNumberIfNecessary() {
		if (mFieldState != STATE_NUMERIC || !mAutoFormat) return;
		
		final String address = toString();
		final int offset = getInsertionPoint();
		final String formattedAddress = PhoneNumber.formatPhoneNumber(address);
		if (formattedAddress.equals(address)) // avoid unnecessary clearing 
			return; // do nothing

		super.clear();
		for (int i = 0, length = formattedAddress.length(); i < length; ++i )
			super.insert(formattedAddress.charAt(i));
		
		mFieldState = STATE_NUMERIC;
		setInsertionPoint(PhoneNumber.findNewInsertionPoint(address, offset, formattedAddress));
		updateMenu();

		updateAddressCache();
	}
	
	public final void setAutoFormat(boolean autoFormat) {
		mAutoFormat = autoFormat;
	}
	
	public void setTextFinder(TextFinder finder) 
	{
		super.setTextFinder(finder);
		mMenu.setAutoFill(false);
	}

	
	private int           		mAddCommand = 0;
	private int           		mSplitCommand = 0;
	String          	  		mFormattedAddress;
	protected ContactsFinder    mFinder;
	int               	  		mFieldState;
	private boolean       		mAutoFormat;
	private boolean       		mDontValidate = false;
	Timer              			mFormatTimer = new Timer(500, false, this, kCmd_FormatPhoneNumber, null);
	ListSelectProgressWindow	mProgressWindow = ListSelectProgressWindow.createAddressBookSearchProgressWindow(this);
    Timer                       mShowProgressTimer = new Timer(1000, false, this, CMD_SHOW_PROGRESS, null); 
	private boolean             mDirty = false;

	static final int kCmd_UpdateAddress = 1;
	static final int kCmd_FormatPhoneNumber = 2;

    static final int STATE_INITIAL = 0;
	static final int STATE_NUMERIC = 1;
	static final int STATE_SEARCH  = 2;
    static final int CMD_LIST_ITEM_SELECT = 1000;
    static final int CMD_SHOW_PROGRESS = 3;

}
