/*
 * Builds an alert window that holds up to three text input fields, each with an optional label,
 * below its message, and hands the field contents to a listener when a button fires. addTextField
 * fills three fixed slots in order and sets mNeedLayout, then layout rebuilds the children:
 * bitmap, message, fields, a default button, and focus. receiveEvent maps a button or shortcut
 * event to that button's own event. It packs each field that has a non-zero id into an IPCMessage
 * keyed by the id's decimal string, sends it to mListener and hides the window. GSM PIN/PUK mode
 * changes how '#' and digit keys are handled.
 */
package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.system.Hardware;
import danger.util.TextInputFilter;

public class TextInputAlertWindow extends AlertWindow
{

	/**
	 * Creates an alert of kind 0 with an empty message; every constructor ends in the (int,
	 * CharSequence, boolean) one.
	 */
	public TextInputAlertWindow()
	{
		this(0, "");
	}

	public TextInputAlertWindow(String message)
	{
		this(0, message);
	}

	public TextInputAlertWindow(CharSequence message)
	{
		this(0, message);
	}

	public TextInputAlertWindow(int kind, String message)
	{
		this(kind, message, true);
	}

	public TextInputAlertWindow(int kind, CharSequence message)
	{
		this(kind, message, true);
	}

	public TextInputAlertWindow(int kind, String message, boolean flag)
	{
		this(kind, (CharSequence)message, flag);
	}

	/**
	 * Passes an empty title, the message, the flag and the kind to AlertWindow, then sets the
	 * alert's bitmap to null.
	 */
	public TextInputAlertWindow(int kind, CharSequence message, boolean flag)
	{
		super("", message, flag, kind);
		setBitmap(null);
	}

	/**
	 * A font change alters text sizes, so field positions must be recomputed; mNeedLayout makes
	 * the next layout run and invalidate requests a redraw.
	 */
	public void onSystemFontChangedInternal(int font)
	{
		super.onSystemFontChangedInternal(font);
		mNeedLayout = true;
		invalidate();
	}

	public boolean addTextField(String label, String text, int maxChars, boolean password)
	{
		return addTextField(label, text, maxChars, password, false);
	}

	public boolean addTextField(CharSequence label, CharSequence text, int maxChars, boolean password)
	{
		return addTextField(label, text, maxChars, password, false);
	}

	public boolean addTextField(String label, String text, int maxChars, boolean password, boolean disabled)
	{
		return addTextField(label, text, maxChars, password, disabled, 0);
	}

	public boolean addTextField(CharSequence label, CharSequence text, int maxChars, boolean password, boolean disabled)
	{
		return addTextField(label, text, maxChars, password, disabled, 0);
	}

	public boolean addTextField(String label, String text, int maxChars, boolean password, boolean disabled, int fieldId)
	{
		return addTextField((CharSequence)label, (CharSequence)text, maxChars, password, disabled, fieldId);
	}

	/**
	 * Returns false only when all three slots are already full. A null text leaves the new field
	 * empty, and a disabled field is skipped when layout chooses focus.
	 */
	public boolean addTextField(CharSequence label, CharSequence text, int maxChars, boolean password, boolean disabled, int fieldId)
	{
		TextField textfield;
		if (label instanceof String)
			textfield = addTextField((String)label, maxChars, password, fieldId);
		else
			textfield = addTextField(label, maxChars, password, fieldId);
		if (textfield == null)
			return false;
		if (text != null)
			textfield.setText(text);
		if (disabled)
			textfield.disable();
		return true;
	}

	public TextField addTextField(String label, int maxChars, boolean password, int fieldId)
	{
		return addTextField((CharSequence)label, maxChars, password, fieldId);
	}

	/**
	 * Makes a password or plain field, an optional transparent bold label and a length filter, and
	 * stores them in the first empty slot. Returns null when all three slots are taken; nothing is
	 * then stored and mNeedLayout is left alone. The field becomes a child only in
	 * layoutTextField.
	 */
	public TextField addTextField(CharSequence label, int maxChars, boolean password, int fieldId)
	{
		TextField textfield;
		StaticText statictext;
		TextField textfield1;
		if (password)
			textfield = new PasswordTextField("");
		else
			textfield = new TextField("");
		statictext = null;
		if (label != null)
		{
			statictext = new StaticText(label, Font.findBoldSystemFont());
			statictext.setTransparent(true);
		}
		// A maxChars of zero or less sets no limit, and layoutTextField then gives the field the
		// full field width.
		if (maxChars > 0)
			textfield.setInputFilter(TextInputFilter.newLengthFilter(maxChars));
		textfield1 = null;
		if (mTextField1 == null)
		{
			mTextField1 = textfield;
			mTextFieldLabel1 = statictext;
			mTextFieldMaxChar1 = maxChars;
			m_fieldID1 = fieldId;
		} else
		if (mTextField2 == null)
		{
			mTextField2 = textfield;
			mTextFieldLabel2 = statictext;
			mTextFieldMaxChar2 = maxChars;
			m_fieldID2 = fieldId;
		} else
		if (mTextField3 == null)
		{
			mTextField3 = textfield;
			mTextFieldLabel3 = statictext;
			mTextFieldMaxChar3 = maxChars;
			m_fieldID3 = fieldId;
		} else
		{
			// all three slots are taken
			textfield = textfield1;
		}
		if (textfield != null)
			mNeedLayout = true;
		return textfield;
	}

	/**
	 * The GSMFilter is attached to the first field at most once, guarded by mGSMFilterAttached.
	 * Call this after adding a field: with no first field nothing is attached until a later call.
	 * Passing false clears mGSMMode but leaves any filter attached.
	 */
	public void setGSMPINPUKMode(boolean flag)
	{
		mGSMMode = flag;
		if (flag && !mGSMFilterAttached && mTextField1 != null)
		{
			mTextField1.attachInputFilter(new GSMFilter());
			mTextField1.setUseOverlay(true);
			mGSMFilterAttached = true;
		}
	}

	/**
	 * Each present field takes its height plus 3 pixels from the superclass maximum; for example,
	 * 120 with two 20-pixel fields leaves 120-23-23=74.
	 */
	protected int getMaxMessageHeight()
	{
		int maxHeight = super.getMaxMessageHeight();
		int height;
		if (mTextField1 != null)
			height = maxHeight - (3 + mTextField1.getHeight());
		else
			height = maxHeight;
		if (mTextField2 != null)
			height -= 3 + mTextField2.getHeight();
		if (mTextField3 != null)
			height -= 3 + mTextField3.getHeight();
		return height;
	}

	/**
	 * Stacks the fields from y on a shared left edge, placed after the widest label plus 4 pixels.
	 * Labels 40 and 55 wide and a width of 150 give labelWidth 59 and fieldWidth 91. The return
	 * value sums the field heights plus 1 for each of the second and third fields; the first
	 * field's 3-pixel top gap is not counted.
	 */
	protected int layoutTextField(int x, int width, int y)
	{
		int totalHeight = 0;
		int labelWidth = 0;
		if (mTextFieldLabel1 != null)
			labelWidth = mTextFieldLabel1.getWidth();
		if (mTextFieldLabel2 != null && mTextFieldLabel2.getWidth() > labelWidth)
			labelWidth = mTextFieldLabel2.getWidth();
		if (mTextFieldLabel3 != null && mTextFieldLabel3.getWidth() > labelWidth)
			labelWidth = mTextFieldLabel3.getWidth();
		if (labelWidth > 0)
			labelWidth += 4;
		int fieldWidth = width - labelWidth;
		// too narrow beside the labels: extend the fields to the left content edge
		if (fieldWidth < 15)
		{
			// Example: x=40, content left 0 and fieldWidth 10 give fieldWidth 50 and x=0, so the
			// fields start at labelWidth.
			Rect rect = getContentRect();
			fieldWidth += x - rect.left;
			x = rect.left;
		}
		int fieldX = x + labelWidth;
		int minWidth = fieldWidth;
		if (mTextField1 != null)
		{
			int textWidth = fieldWidth;
			// A limited field is sized to show maxChars characters but never wider than
			// fieldWidth; minWidth records the narrowest such width.
			if (mTextFieldMaxChar1 > 0)
			{
				mTextField1.setNumDisplayChars(mTextFieldMaxChar1);
				textWidth = Math.min(mTextField1.getWidth(), fieldWidth);
				if (textWidth < minWidth)
					minWidth = textWidth;
			}
			mTextField1.setWidth(textWidth);
			mTextField1.setPosition(fieldX, y + 3);
			if (mTextFieldLabel1 != null)
			{
				// Each label sits 4 pixels left of its field with its top at y+5.
				Layout.positionToLeft(mTextFieldLabel1, mTextField1, y + 1 + 4, 4);
				mTextFieldLabel1.show();
				addChild(mTextFieldLabel1);
			}
			mTextField1.show();
			addChild(mTextField1, m_fieldID1);
			y += 3 + mTextField1.getHeight();
			totalHeight += mTextField1.getHeight();
		}
		if (mTextField2 != null)
		{
			int textWidth = fieldWidth;
			if (mTextFieldMaxChar2 > 0)
			{
				mTextField2.setNumDisplayChars(mTextFieldMaxChar2);
				textWidth = Math.min(mTextField2.getWidth(), fieldWidth);
				if (textWidth < minWidth)
					minWidth = textWidth;
			}
			mTextField2.setWidth(textWidth);
			mTextField2.setPosition(fieldX, y + 1);
			if (mTextFieldLabel2 != null)
			{
				Layout.positionToLeft(mTextFieldLabel2, mTextField2, y + 1 + 4, 4);
				mTextFieldLabel2.show();
				addChild(mTextFieldLabel2);
			}
			mTextField2.show();
			addChild(mTextField2, m_fieldID2);
			y += 1 + mTextField2.getHeight();
			totalHeight += 1 + mTextField2.getHeight();
		}
		if (mTextField3 != null)
		{
			int textWidth = fieldWidth;
			if (mTextFieldMaxChar3 > 0)
			{
				mTextField3.setNumDisplayChars(mTextFieldMaxChar3);
				textWidth = Math.min(mTextField3.getWidth(), fieldWidth);
				if (textWidth < minWidth)
					minWidth = textWidth;
			}
			mTextField3.setWidth(textWidth);
			mTextField3.setPosition(fieldX, y + 1);
			if (mTextFieldLabel3 != null)
			{
				Layout.positionToLeft(mTextFieldLabel3, mTextField3, y + 1 + 4, 4);
				mTextFieldLabel3.show();
				addChild(mTextFieldLabel3);
			}
			mTextField3.show();
			addChild(mTextField3, m_fieldID3);
			totalHeight += 1 + mTextField3.getHeight();
		}
		// give all fields the narrowest width
		if (minWidth != fieldWidth)
		{
			// Example: limits that give widths 60 and 80 against a fieldWidth of 91 set every
			// field to 60, including fields with no limit.
			if (mTextField1 != null)
				mTextField1.setWidth(minWidth);
			if (mTextField2 != null)
				mTextField2.setWidth(minWidth);
			if (mTextField3 != null)
				mTextField3.setWidth(minWidth);
		}
		return totalHeight;
	}

	/**
	 * Removes all children and re-adds them on every pass. The bitmap goes first because its width
	 * sets the x offset of the message and the fields; the fields start 3 pixels below the
	 * message.
	 */
	protected boolean layout()
	{
		int top;
		int imageOffset;
		int width;
		removeAllChildren();
		Rect rect = getContentRect();
		top = rect.top + 3;
		int contentWidth = rect.right - rect.left;
		layoutBitmap(rect);
		if (mImageViewWidth != 0)
			imageOffset = mImageViewWidth + 3;
		else
			imageOffset = 0;
		width = contentWidth - imageOffset;
		top += layoutMessage(rect.left + imageOffset, width, rect.top + 3, rect.top + 3 + mImageViewHeight);
		top += 3 + layoutTextField(rect.left + imageOffset, width, top);
		// A default first button is added only when the window does not auto-dismiss, buttons are
		// not suppressed and no first button exists yet.
		if (!m_autoDismiss && !m_forceNoButtons && mButtons[0] == null)
			addFrameButton(0, (String)null, 4, 0, 0, null, '\002');
		// Focus goes to the first enabled field in slot order; if none is enabled, focus is not
		// set here.
		if (mTextField1 != null && mTextField1.isEnabled())
			setFocusedChild(mTextField1);
		else
		if (mTextField2 != null && mTextField2.isEnabled())
			setFocusedChild(mTextField2);
		else
		if (mTextField3 != null && mTextField3.isEnabled())
			setFocusedChild(mTextField3);
		mNeedLayout = false;
		return true;
	}

	/**
	 * In GSM mode, '#' shows the IMEI alert and clears the first field when that field holds
	 * "*#06". It passes through as a normal key when the field is exactly "*", and otherwise acts
	 * as button 1.
	 */
	public boolean eventKeyDown(char c, Event event)
	{
		if (mGSMMode && c == '#')
		{
			if (mTextField1 != null && mTextField1.toString().equals("*#06"))
			{
				String imei = Hardware.getPhoneInterface().getIMEI();
				if (imei != null)
				{
					AlertWindow alertwindow = ResourceDatabase.getSysAlert(ResourceIDs.ID_IMEI_ALERT);
					alertwindow.setMessage(imei);
					alertwindow.show();
				}
				mTextField1.clear();
				return true;
			}
			if (mTextField1 != null && mTextField1.toString().equals("*"))
				return super.eventKeyDown(c, event);
			sendEventToWindow(new Event(this, EVENT_BUTTON1));
			return true;
		}
		// In GSM mode with modifier 2 inactive, a digit carried in event.data is copied into
		// event.what and passed on as the key character.
		if (mGSMMode && !event.modifierIsActive(2) && Character.isDigit((char)event.data))
		{
			event.what = event.data;
			return super.eventKeyDown((char)event.what, event);
		}
		return super.eventKeyDown(c, event);
	}

	/**
	 * Button events 1 to 3 and events of type -5 are mapped to the matching button's own event,
	 * with the incoming what copied across. This happens only when a listener exists and the
	 * button supplies an event; otherwise the superclass handles the event.
	 */
	public boolean receiveEvent(Event event)
	{
		Event event1 = null;
		switch (event.type)
		{
		default:
			break;

		case EVENT_BUTTON3: 
			if (mListener != null)
			{
				event1 = mButtons[2].getEvent();
				if (event1 != null)
					event1.what = event.what;
			}
			break;

		case EVENT_BUTTON2: 
			if (mListener != null)
			{
				event1 = mButtons[1].getEvent();
				if (event1 != null)
					event1.what = event.what;
			}
			break;

		case EVENT_BUTTON1: 
			if (mListener != null)
			{
				event1 = mButtons[0].getEvent();
				if (event1 != null)
					event1.what = event.what;
			}
			break;

		case -5: 
			int buttonIndex = convertShortcutKeyToButtonIndex(event);
			if (buttonIndex >= 0)
			{
				event1 = mButtons[buttonIndex].getEvent();
				if (event1 != null)
					event1.what = event.what;
			}
			break;
		}
		if (event1 != null)
		{
			Object obj;
			// With no first field, the incoming argument is forwarded unchanged; fields whose id
			// is 0 are left out of the message.
			if (mTextField1 != null)
			{
				IPCMessage ipcmessage = new IPCMessage();
				if (m_fieldID1 != 0)
					ipcmessage.addItem(Integer.toString(m_fieldID1), mTextField1.toString());
				if (mTextField2 != null && m_fieldID2 != 0)
					ipcmessage.addItem(Integer.toString(m_fieldID2), mTextField2.toString());
				if (mTextField3 != null && m_fieldID3 != 0)
					ipcmessage.addItem(Integer.toString(m_fieldID3), mTextField3.toString());
				obj = ipcmessage;
			} else
			{
				obj = event.argument;
			}
			event1.argument = obj;
			event1.target = mListener;
			sendEventToWindow(event1);
			hide();
			return true;
		} else
		{
			return super.receiveEvent(event);
		}
	}

	/**
	 * Slots are checked in order, so with duplicate ids the earliest slot wins. An empty slot
	 * keeps id 0 and a null field, so id 0 can return null.
	 */
	public TextField getTextFieldWithID(int id)
	{
		if (id == m_fieldID1)
			return mTextField1;
		if (id == m_fieldID2)
			return mTextField2;
		if (id == m_fieldID3)
			return mTextField3;
		else
			return null;
	}

	/**
	 * Field ids take precedence over descendant ids; the superclass search runs only when no field
	 * matches.
	 */
	public View getDescendantWithID(int id)
	{
		TextField textfield = getTextFieldWithID(id);
		if (textfield != null)
			return textfield;
		else
			return super.getDescendantWithID(id);
	}

	public void setTextField(int id, String text)
	{
		setTextField(id, ((CharSequence) (text)));
	}

	public void setTextField(int id, CharSequence charsequence)
	{
		TextField textfield = getTextFieldWithID(id);
		if (textfield != null)
			textfield.setText(charsequence);
	}

	public void enableTextField(int id, boolean flag)
	{
		TextField textfield = getTextFieldWithID(id);
		if (textfield != null)
			if (flag)
				textfield.enable();
			else
				textfield.disable();
	}

	/**
	 * Reads a value from the message built in receiveEvent, using the same decimal-string key.
	 */
	public static String getTextFieldValue(IPCMessage ipcmessage, int id)
	{
		return ipcmessage.findString(Integer.toString(id));
	}

	/**
	 * Each group of field, id, label and max-chars members with the same number describes one of
	 * the three slots.
	 */
	private TextField mTextField1;
	private TextField mTextField2;
	private TextField mTextField3;
	private int m_fieldID1;
	private int m_fieldID2;
	private int m_fieldID3;
	private StaticText mTextFieldLabel1;
	private StaticText mTextFieldLabel2;
	private StaticText mTextFieldLabel3;
	private int mTextFieldMaxChar1;
	private int mTextFieldMaxChar2;
	private int mTextFieldMaxChar3;
	private boolean mGSMMode = false;
	private boolean mGSMFilterAttached = false;
	private static final int GAP1 = 1;
	private static final int GAP4 = 4;
}
