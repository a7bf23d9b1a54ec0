/*
 * Draws one row of a contact's details: an icon column, a bold label column truncated to fit, and
 * a child text box holding the content, with colors chosen by focus. The static factory picks a
 * subclass by the data's type. Each subclass fills in label, icon, content and a selection event,
 * may set mMenu or override generateMenu, and overrides initiateContact. Return key-up or wheel
 * release calls itemActivated, which opens the menu if getMenu yields one and otherwise posts a
 * copy of the selection event. Icons and fonts are static and shared by all rows.
 */
package danger.internal.contacts;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.internal.BitmapIDs;
import danger.messaging.im.IMServices;
import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.text.span.HTML;
import danger.text.span.Spanned;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

public class ContactDetail extends Container
{	
	Bitmap mIcon;
	String mLabel;
	String mContent;
	ContentTextBox mContentView;

	/**
	 * Trimmed content text of whichever row last painted while focused, shared by all rows and
	 * read through getFocusedContactDetailInfo; it stays null until some row paints with focus.
	 */
	static String mFocusedContentViewInfo; 
	/**
	 * Set only in paint while focused, so it holds a real value only after this row has painted
	 * with focus; itemActivated uses it as both top and bottom of the menu.
	 */
	private int						mContextMenuTop = 0; 	// last top position of context menu
	private int						mContextMenuLeft = 0;	// set to mLabelColumnWidth + kIconColumnWidth
	
	// inset after prior control, before label
	private static final int kColumnGap = 5;
	
	/**
	 * Percent of the row width given to the label column; for example, a 240-pixel row gets
	 * 240*23/100 = 55 pixels.
	 */
	private static final int kLabelColumnPercent = 23;
	
	/**
	 * Fixed pixel width of the icon column; narrower icons are centered in it during paint.
	 */
	private static final int kIconColumnWidth = 16;
	
	/**
	 * Both widths stay zero until onSizeChanged runs, so layout done in the constructor places
	 * content right after the icon column with zero width.
	 */
	private int	mLabelColumnWidth;
	private int	mTitleColumnWidth;
	
	/**
	 * Template event that is never sent itself; a copy is posted on activation when there is no
	 * menu, or on the send button. Null means such activation does nothing.
	 */
	Event mSelectionEvent;
	Menu mMenu;

	// Shared icons
	static Bitmap sIcon_Cellphone;
	static Bitmap sIcon_Email;
	static Bitmap sIcon_Home;
	static Bitmap sIcon_Work;
	static Bitmap sIcon_AIM;
	static Bitmap sIcon_MSN;
	static Bitmap sIcon_Yahoo;
	static Bitmap sIcon_Favorite;
	static Bitmap sIcon_Pending;
	static Bitmap sIcon_Fax;
	static Bitmap sIcon_Personal;
	static Bitmap sIcon_Birthday;
	static Bitmap sIcon_Note; 
	private static Bitmap sHandsetIcon;
	
	private static Font sPlainFont;
	private static Font sBoldFont;
	private static Font sItalicFont;

	protected static final int kEventWhat_ViaPhone = 0;
	protected static final int kEventWhat_ViaSMS = 1;
	protected static final int kEventWhat_ViaMMS = 2;
	protected static final int kEventWhat_Copy = 3;
	protected static final int kEventWhat_gotoURL = 4;

	/**
	 * Builds the row subclass that matches the data type. Phone and street-address data must be
	 * the matching Labeled subclass, or the cast throws ClassCastException. Any other type returns
	 * null, so callers must check the result. has_options is passed only to the phone row.
	 */
	public static ContactDetail factory (LabeledContactData lcd, Listener callback, boolean has_options) {
		ContactDetail	view = null;
		switch (lcd.type()) {
			case LabeledContactData.kDataType_Phone:
				view = new ContactDetailPhone ((LabeledPhoneData)lcd, callback, has_options);
				break;
				
			case LabeledContactData.kDataType_Email:
				view = new ContactDetailEmail (lcd, callback);
				break;
				
			case LabeledContactData.kDataType_IM:
				view = new ContactDetailIM (lcd, callback);
				break;
				
			case LabeledContactData.kDataType_URL:
				view = new ContactDetailURL(lcd, callback);
				break;

			case LabeledContactData.kDataType_StreetAddress:
				view = new ContactDetailAddress ((LabeledStreetAddress)lcd, callback);
				break;

			case LabeledContactData.kDataType_Birthday:
				view = new ContactDetailBirthday (lcd, callback);
				break;

			case LabeledContactData.kDataType_Note:
				view = new ContactDetailNote (lcd, callback);
				break;
		}
		return view;
	}

	/**
	 * Loads each shared icon and font once, on first construction, then sizes the row to one bold
	 * line and adds the auto-resizing, transparent content box. Fonts must be loaded before
	 * setHeight and adjustContentFont, because both read them.
	 */
	public ContactDetail() {
		super();
		
		// load resources
		if (sIcon_Cellphone == null)
			sIcon_Cellphone = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_CELLPHONE);
		if (sIcon_Email == null)
			sIcon_Email = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_EMAIL);
		if (sIcon_Home == null)
			sIcon_Home = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_HOME);
		if (sIcon_Personal == null)
			sIcon_Personal = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_PERSONAL);
		if (sIcon_Work == null)
			sIcon_Work = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_WORK);
		if (sIcon_AIM == null)
			sIcon_AIM = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_AIM);
		if (sIcon_MSN == null)
			sIcon_MSN = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_MSN);
		if (sIcon_Yahoo == null)
			sIcon_Yahoo = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_YM);
		if (sIcon_Favorite == null)
			sIcon_Favorite = Bitmaps.get(BitmapIDs.ID_CONTACTS_FAVORITE_11X11_ICON);
		if (sIcon_Pending == null)
			sIcon_Pending = Bitmaps.get(BitmapIDs.ID_CONTACTS_FAVORITE_PENDING);
		if (sIcon_Fax == null)
			sIcon_Fax = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_FAX);
		if (sHandsetIcon == null)
			sHandsetIcon = Bitmaps.get(BitmapIDs.ID_CONTACTS_DETAILSICON_HANDSET);
		if (sIcon_Birthday == null)
			sIcon_Birthday = IconGallery.getIcon(1, 2, 1);
		if (sIcon_Note == null)
			sIcon_Note = Bitmaps.get(BitmapIDs.ID_MENU_ICON_PENCIL);
		
		// load fonts
		if (sPlainFont == null)
			sPlainFont = Font.findSystemFont();
		if (sBoldFont == null)
			sBoldFont = Font.findBoldSystemFont();
		if (sItalicFont == null)
			sItalicFont = Font.findItalicSystemFont();
		
		// initialize size
		setHeight(sBoldFont.getAscent() + sBoldFont.getDescent() + 1);

		// initialize flags
		setAcceptFocus (true);
		setEnabled(true);

		// initialize contained content container
		mContentView = new ContentTextBox();
		mContentView.setAutoResize(true);
		mContentView.setTransparent(true);
		mContentView.setHasBorder(false);
		adjustContentFont();	// i.e. set the correct font to use
		addChild(mContentView);
		// Column widths are still zero at this point; onSizeChanged repositions the content once
		// the real width is known.
		adjustContentPosition();
		mContentView.show();
	}
    /**
     * Called when the system font changes.
     */
    public void onSystemFontChanged(int oldSize)
	{
    	// Re-picks the content font so it follows the new system size, then repaints; the null
    	// check skips the font step if mContentView has not been created yet.
    	super.onSystemFontChanged(oldSize);
    	if (mContentView != null)
    		adjustContentFont();
        invalidate();
	}
	 
	/**
	 * Window layout has changed size of this view.
	 */
	protected void onSizeChanged(int w, int h)
	{
		// set left edge of context menu
		mLabelColumnWidth = (getWidth() * kLabelColumnPercent) / 100;
		// The title column gets what remains after the label, icon and four gaps; for a 240-pixel
		// row, 240 - 55 - 16 - 20 = 149.
		mTitleColumnWidth = getWidth() - mLabelColumnWidth - kIconColumnWidth - kColumnGap * 4;
		mContextMenuLeft = mLabelColumnWidth + kIconColumnWidth;
		// The widths above must be set before adjustContentPosition runs, because it reads them.
		if (mContentView != null)
			adjustContentPosition();
		super.onSizeChanged(w, h);
	}
	
	/**
	 * Builds the menu on first use through generateMenu, and re-targets it to the current front
	 * window on every call. A null result makes itemActivated fall back to the selection event.
	 */
	protected Menu getMenu() {
		if (mMenu == null)
			generateMenu();
		if (mMenu != null)
			mMenu.setWindow(Application.getCurrentApp().getFrontWindow());
		return mMenu;
	}
	
	/**
	 * Returning true lets the send button post the selection event, and makes paint draw the
	 * trailing glyph while the row is focused.
	 */
	protected boolean sendButtonActivates() {
		return false;
	}
	
	/**
	 * A label change can switch the content font, because IM rows italicize their content under an
	 * unrecognized service label.
	 */
	protected void setLabel (String label) {
		mLabel = label;
		adjustContentFont();
	}
	
	protected void setIcon (Bitmap icon) { mIcon = icon; }

	protected void generateMenu() {
		// overridden
	}
	
	public void initiateContact(int selectionType) {
		// overridden
	}

	/**
	 * Requires mContentView, which the constructor creates.
	 */
	void setContent (String content) {
		mContent = content;
		mContentView.setText(mContent);
	}

	public static final String getFocusedContactDetailInfo() {
		return mFocusedContentViewInfo;
	}
	
	/**
	 * Content starts after the icon and label columns plus three gaps; birthday and note rows skip
	 * the label column. For example, with left 0 and a 55-pixel label column, x = 0 + 16 + 55 + 15
	 * = 86. Phone rows give up room for the handset icon, and note rows get the label column's
	 * width back.
	 */
	private void adjustContentPosition() {
		if (mContentView == null)
			return;
		
		int	x;
		
		if ((this instanceof ContactDetailBirthday) || (this instanceof ContactDetailNote))
			x = getLeft() + kIconColumnWidth;
		else
			x = getLeft() + kIconColumnWidth + mLabelColumnWidth;
		x += kColumnGap * 3;
		mContentView.setPosition (x, 0);

		int	width = mTitleColumnWidth;
		if (this instanceof ContactDetailPhone)
			width -= (sHandsetIcon.getWidth() + kColumnGap * 2);
		if (this instanceof ContactDetailNote)
			width += mLabelColumnWidth;
		// never set a negative width; the content just overflows
		mContentView.setWidth (Math.max (0, width));
	}

	/**
	 * When the system font size no longer matches the cached plain font, refreshes all three
	 * shared fonts so every row picks up the change. It then uses italic for IM rows whose label
	 * is not a valid service and plain for every other row.
	 */
	private void adjustContentFont() {
		if (sPlainFont.getSize() != Font.findSystemFont().getSize()) {
			sPlainFont = Font.findSystemFont();
			sBoldFont = Font.findBoldSystemFont();
			sItalicFont = Font.findItalicSystemFont();
		}
		
		// if it's an unknown service, italicize
		if ((this instanceof ContactDetailIM)
			&& ! IMServices.isValidServiceLabel(mLabel))
			mContentView.setFont(sItalicFont);
		else
			mContentView.setFont(sPlainFont);
	}

	/**
	 * Returns the translated label, or null when the label's untranslated form is "Unlabeled", so
	 * the caller can substitute its own marker.
	 */
	String extractLabel(LabeledContactData lcd) {
		String rawlabel = lcd.getLabel();
		String translated = TranslationMap.getTranslation (TranslationMap.sLabels, rawlabel);
		String untranslated = TranslationMap.getUntranslated (TranslationMap.sLabels, rawlabel);
		if (untranslated.equals ("Unlabeled"))
			translated = null;
		return translated;
	}

	/**
	 * Maps the label back to its untranslated form before matching. Home, Work, Mobile, Personal
	 * and AIM match ignoring case; Fax, MSN and Yahoo match by case-sensitive prefix, so "Fax
	 * Work" gets the fax icon. Any other label, or an empty one, gets no icon.
	 */
	Bitmap getIconForLabel(String label) {
		// First check for null or empty label
		if ((StringUtils.isEmpty(label)))
			return null;
		
		// Get the untranslated label
		String ul = TranslationMap.getUntranslated(TranslationMap.sLabels, label);
		
		// We don't have English string?  Return no icon
		if ((StringUtils.isEmpty(ul)))
			return null;
		
		// See if any of the recognized labels match
		if (ul.equalsIgnoreCase("Unlabeled"))
			return null;
		else if (ul.equalsIgnoreCase("Home"))
			return sIcon_Home;
		else if (ul.equalsIgnoreCase("Work"))
			return sIcon_Work;
		else if (ul.equalsIgnoreCase("Mobile"))
			return sIcon_Cellphone;
		else if (ul.equalsIgnoreCase("Personal"))
			return sIcon_Personal;
		else if (ul.startsWith("Fax"))
			return sIcon_Fax;
		else if (ul.equalsIgnoreCase("AIM"))
			return sIcon_AIM;
		else if (ul.startsWith("MSN"))
			return sIcon_MSN;
		else if (ul.startsWith("Yahoo"))
			return sIcon_Yahoo;
		else
			return null;
	}
	
	
	
	/**
	 * Fills the background, then draws the icon, the truncated bold label, the content child and,
	 * when focused with send activation, a trailing glyph, moving left across the columns. A
	 * focused paint also records the menu top and the shared focused text.
	 */
	public void paint(Pen pen) {
		Rect bounds = getBounds();
		int left = bounds.left;
		int right = bounds.right;
		int top = bounds.top;
		int bottom = bounds.bottom;
		
		boolean focused = isFocused();
		
		pen.setFont(sBoldFont);
		
		if (focused) {
			// Offset from local to global top, used by itemActivated to place the menu at this
			// row.
			mContextMenuTop = getGlobalTop() - top; 
			if (mContentView != null)
				mFocusedContentViewInfo = mContentView.getText().trim();
			else
				mFocusedContentViewInfo = "";
		}
		
		boolean activates = false;
		if (focused && sendButtonActivates())
			activates = true;
		
		// get colors
		int textColor;
		int bkgdColor;
		
		if (focused) {
			textColor = getStyle().getLabelColor(true, true);
			bkgdColor = getStyle().getBackgroundColor(true, true);
		} else {
			textColor = getStyle().getLightTextColor(false);
			bkgdColor = getStyle().getBackgroundColor(false);
		}
		
		// Favorite and pending icons force a fixed text color, whatever the focus state.
		if ((mIcon == sIcon_Favorite) || (mIcon == sIcon_Pending))
			textColor = 14418023;
		
		// draw the background
		pen.setColor(bkgdColor);
		pen.fillRect(left, top, right, bottom);
		
		// skip the margin
		left += kColumnGap;
		
		// determine vertical start
		int vstart = top + sPlainFont.getAscent();
		
		// draw the icon
		if (mIcon != null) {
			int boldFontHeight = sBoldFont.getHeight();
			// Centers the icon vertically within one bold line and horizontally within the icon
			// column; for example, a 12-pixel-wide icon gets offset (16-12)>>1 = 2.
			int ascent = (boldFontHeight - mIcon.getHeight()) / 2;
			int offset = (kIconColumnWidth - mIcon.getWidth()) >> 1;
			pen.drawBitmap(left + offset, top + ascent, mIcon);
			}
		
		// The icon column is skipped even when there is no icon, so labels stay aligned across
		// rows.
		left += kColumnGap + kIconColumnWidth;
		
		pen.setColor(textColor);
		if (!StringUtils.isEmpty(mLabel))
			pen.drawText(left, vstart, StringUtils.makeDisplayString(mLabel, mLabelColumnWidth, sBoldFont));
		left += (kColumnGap + mLabelColumnWidth);
		
		// compute title width not covered by handset icon
		int width = mTitleColumnWidth;
		if (activates)
			width -= (sHandsetIcon.getWidth() + kColumnGap * 2);

		// draw title
		if (mContentView != null)
		{
			// apply our colors to the content view
			mContentView.mTextColor = textColor;
			mContentView.mBackgroundColor = bkgdColor;
	
			// paint it
			paintChildren (pen);
		}
		
		// draw the indicator glyph at the end
		left += (kColumnGap + width);
		
		if (activates) {
			Spanned stext = HTML.fromHTML("<html><font color=lime>\uf025</font></html>");
			CharacterSpan.Series.drawText(pen, left, top + sPlainFont.getAscent(), stext);
		}
	}
	
	/**
	 * Return is consumed on key-down and acted on only at key-up, so one press activates once.
	 */
	public boolean eventKeyDown(char c, Event e) {
		if (c == '\r')
			return true;
		return super.eventKeyDown(c, e);
	}

	public boolean eventKeyUp(char c, Event e) {
		if (c == '\r') {
			itemActivated(0);
			return true;
		}
		return super.eventKeyUp(c, e);
	}
	
	/**
	 * Holding the wheel activates with selection type 1 and releasing it with type 0; the
	 * selection-event fallback ignores the type.
	 */
	public boolean eventWidgetHeld(int widget, Event e) {
		if (widget == EventType.DEVICE_WHEEL_BUTTON) {
			itemActivated(1);
			return true;
		}
		return super.eventWidgetHeld(widget, e);
	}
	
	public boolean eventWidgetUp(int widget, Event e) {
		switch (widget) {
			case EventType.DEVICE_WHEEL_BUTTON:
				itemActivated(0);
				return true;
				
			// The End button is consumed here and never reaches the superclass handler.
			case EventType.DEVICE_BUTTON_END:
				return true;
				
			case EventType.DEVICE_BUTTON_SEND:
				handleSendButton();
				return true;
				
			default:
				return super.eventWidgetUp(widget, e);
		}
	}
	
	/**
	 * Does nothing unless sendButtonActivates is true; it never opens the menu, and posts a copy
	 * of the template event.
	 */
	private void handleSendButton () {
		if (!sendButtonActivates())
			return;
		
		if (mSelectionEvent != null)
		{
			Event	event = new Event (mSelectionEvent);
			sendEventToWindow (event);
		}
	}
	
	/**
	 * Opens the menu with its left edge after the label and icon columns, and its top and bottom
	 * both at the row's recorded top, passing selectionType to enterMenu. With no menu it posts a
	 * copy of the selection event; with neither, nothing happens.
	 */
	protected void itemActivated (int selectionType) {
		Menu menu = getMenu();
		if (menu != null) {
			menu.setPosition(mContextMenuLeft, mContextMenuTop);
			menu.setBottom(mContextMenuTop);
			menu.enterMenu(selectionType);
		}
		else
		{
			if (mSelectionEvent != null)
			{
				Event	event = new Event (mSelectionEvent);
				sendEventToWindow (event);
			}
		}
	}
}
