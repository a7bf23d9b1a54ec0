/*
 * Shows a street address as one contact row: the label, or a marker string when there is none,
 * with its icon, and content formatted into several lines by generateLongTitle. The constructor
 * also builds a fixed menu with a go-to-address item and a copy item, both tagged with this row
 * and the listener. initiateContact then opens the lookup URL or copies the plain-text address,
 * depending on the selection type.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Screen;
import danger.ui.Style;
import danger.util.DEBUG;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class ContactDetailAddress extends ContactDetail
{	
	private static final int		MAX_ADD_LEN = 40;
	private String					kStr_AddressMarker = "\u2022";

	/**
	 * Lookup URL built from the address; a null or empty value makes go-to a no-op.
	 */
	private String					mURL;
	private String					mAddress;	// the address as plain text, used for copying

	public ContactDetailAddress(LabeledStreetAddress lsa, Listener listener) {
		super();
		
		mAddress = lsa.toTextString();
		String label = extractLabel(lsa);
		Bitmap icon = getIconForLabel(label);
		String content = "";
		
		// extractLabel returns null for unlabeled data, so the marker keeps the label column
		// non-empty.
		if (StringUtils.isEmpty(label))
			label = kStr_AddressMarker;
		setLabel(label);
		setIcon(icon);

		// Content falls back to the first non-empty address field
		if (!StringUtils.isEmpty(lsa.mStreet))
			content = lsa.mStreet;
		if (StringUtils.isEmpty(content))
			content = lsa.mCity;
		if (StringUtils.isEmpty(content))
			content = lsa.mState;
		if (StringUtils.isEmpty(content))
			content = lsa.mZip;
		if (StringUtils.isEmpty(content))
			content = lsa.mCountry;

		// The row displays the formatted multi-line text; the first non-empty field is used only
		// as the menu title when that text is empty.
		String	longtitle = generateLongTitle(lsa);
		setContent(longtitle);
		
		// Menu items and selection event
		String url = lsa.BuildLookupURL();
		
		mSelectionEvent = new Event (listener, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, 0, this);

		String title = content;	
		if (!StringUtils.isEmpty(longtitle)) {
			// Newlines become spaces so the menu title is a single line before it is truncated.
			title = longtitle.replace('\n', ' ');	
		}
		
		// Make sure we don't overrun the string
		title = StringUtils.truncate(title, Screen.getWidth() - 20 /*some slop*/, Style.getSystemStyle().getMenuFont(true), 2);
		Menu menu = new Menu(title, true);	
		
		MenuItem mi = new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_GOTO_ADDRESS), ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, kEventWhat_gotoURL, this, listener);
		menu.addItem(mi);
		menu.addDivider();
		mi = new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_COPY_ADDRESS), ResourceEvents.EVENT_CONTACTDETAIL_COPY, kEventWhat_Copy, this, listener);
		menu.addItem(mi);

		mMenu = menu;
		mURL = url;
	}

	/**
	 * Selection types match the what values on the menu items: go-to opens mURL and copy puts the
	 * plain-text address on the pasteboard, while any other type does nothing. URL failures are
	 * logged and not rethrown.
	 */
	public void initiateContact(int selectionType) {
		// Lookup
		if (selectionType == kEventWhat_gotoURL)
		{
			if (!StringUtils.isEmpty(mURL))
			{
				try
				{
					URL.gotoURL(mURL);
				}
				catch (URLException e)
				{
					DEBUG.p("Exception in URL.gotoURL: " + e);
					e.printStackTrace();
				}
			}
		}
		else if (selectionType == kEventWhat_Copy)
		{
			Pasteboard.setString(mAddress);
		}
	}
	
	/**
	 * Formats the address for display, returning its lines separated by "\n".
	 */
	private String generateLongTitle(LabeledStreetAddress lsa) {
		Font ufont = Font.findBoldSystemFont();
		Application	app = Application.getCurrentApp();
		// Lines are capped at two-thirds of the front window's width; a 240-pixel window gives
		// 160. This needs a front window to exist.
		int max_addr_len = (app.getFrontWindow().getWidth() * 2) / 3;

		String street = lsa.mStreet;
		String city = lsa.mCity;
		String state = lsa.mState;
		String postal = lsa.mZip;
		String country = lsa.mCountry;

		// Street is normalized to an empty string, so the length checks below need no null test.
		if (StringUtils.isEmpty(street))
			street = "";

		String ref;
		if (!StringUtils.isEmpty(city)) {
			if (!StringUtils.isEmpty(state)) {
				StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT, city, state, postal);
				// Candidate formats are tried in order. The loop stops at the first one whose
				// widest line fits, and otherwise keeps the narrowest seen.
				int formats[] = {-9175, -9201, -9202, -9203};
				// Use the first format that fits the available width, else the narrowest one
				int minWidth = Short.MAX_VALUE; // width of string that fits best
				String bestFit = null;
				for (int format : formats)
				{
					String test = StringFormat.fromRsrc(format, city, state, postal);
					int width = ufont.getMaxLineWidth(test);
					if (width < minWidth)
					{
						minWidth = width;
						bestFit = test;
					}
					if (width <= max_addr_len)
						break;
				}
				ref = street + (street.length() > 0 ? "\n" : "") + bestFit;
			} else {
				if (street.length() > 0)
					street = street + '\n';
				String cityline;
				if ((postal != null) && (postal.length() > 0))
					cityline = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT_NOSTATE, city, postal);
				else
					cityline = city;
				ref = street + StringUtils.truncate(cityline, max_addr_len, ufont, 2);
			}
		} else if (!StringUtils.isEmpty(state)) {
			if (street.length() > 0)
				street = street + '\n';
			String stateline;
			if ((postal != null) && (postal.length() > 0))
				stateline = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT_NOCITY, state, postal);
			else
				stateline = state;
			ref = street + StringUtils.truncate(stateline, max_addr_len, ufont, 2);
		} else {
			if (street.length() > 0)
				street = street + '\n';
			// With no city and no state, the postal code follows the street alone and may be
			// empty.
			if (postal == null)
				postal = "";
			ref = street + postal;
		}
			
		// Now add the country on its own line
		if (StringUtils.isEmpty(ref))
		{
			if (StringUtils.isEmpty(country))
			{
				country = postal;
			}
			else
			{
				country = postal + " " + country;
			}
		}
		// The country goes on its own line, truncated to the same width cap.
		if (! StringUtils.isEmpty(country))
		{
			if (ref.length() > 0)
				ref += '\n';
			ref += StringUtils.truncate(country, max_addr_len, ufont, 2);
		}
		
		if (StringUtils.isEmpty(ref))
			ref = "";
		
		// Trimming drops surrounding whitespace and any separator left by empty parts.
		return ref.trim();
	}
}
