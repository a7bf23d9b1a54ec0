/*
 * Shows a birthday row with the birthday icon and no label, its content being the stored date
 * text. Its menu holds only a copy item, and initiateContact copies that text when the copy
 * selection arrives.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.Pasteboard;

class ContactDetailBirthday extends ContactDetail
{
	private String		mBirthday;

	public ContactDetailBirthday(LabeledContactData lcd, Listener listener) {
		super();

		setIcon(sIcon_Birthday);
		
		// Content is the birthday
		String data = lcd.mData;
		// Without birthday text the row gets no content and no selection event, and mBirthday
		// stays null.
		if ((data != null) && data.length() > 0) {
			mBirthday = data;
			setContent(mBirthday);
			mSelectionEvent = new Event(listener, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, 0, this);
		}
		
		// Menu
		Menu menu = new Menu(mBirthday, true);
		menu.addDivider();
		menu.addItem(new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_COPY), ResourceEvents.EVENT_CONTACTDETAIL_COPY, kEventWhat_Copy, this, listener));
		mMenu = menu;
	}

	public void initiateContact(int selectionType) {
		// Copy
		if (selectionType == kEventWhat_Copy)
		{
			Pasteboard.setString(mBirthday);
		}
	}
}
