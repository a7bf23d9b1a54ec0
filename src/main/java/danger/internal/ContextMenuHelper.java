package danger.internal;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.helpers.AddToContactsHelper;
import danger.parsing.Mailto;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.URLHelper;
import danger.util.format.StringFormat;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * This serves as a helper class for context menus
 *
 */
public class ContextMenuHelper extends Listener
{
    private static final String URL_PROTOCOL_PHONE = "phone:";
    private static final String URL_PROTOCOL_EMAIL = "mailto:";
    private static final String URL_PROTOCOL_SMS = "sms:";
    private static final String URL_PROTOCOL_MMS = "mms:";
    /**
     * The URL this menu's items act on; only sendLink reads it, the other actions take their value
     * from the event argument.
     */
    private String mURL;

    private ContextMenuHelper(String url) { mURL = url; }

    /**
     * This goes to the given URL. If modifier 2 of the given event is
     * active, then the URL is shown in the background. Otherwise it's
     * shown in the foreground.
     *
     * @param whatEvent The event that is the trigger for the call to this
     * method. This could be null if there is no initiating event.
     *
     * @return true indicating that the event was accepted.
     */
    public static boolean gotoURL( String url, Event whatEvent)
    {
	try {
	    if (whatEvent != null &&
		whatEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
		URLHelper.gotoURLInBackground(url);
	    } else {
		URLHelper.gotoURL(url);
	    }
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	    AlertWindow badLinkAlert =
		ResourceDatabase.getSysAlert(ResourceIDs.ID_LINK_FOLLOW_FAILED);
	    badLinkAlert.setMessageFormatText(url);
	    badLinkAlert.show();
	}
	return true;
    }

    /**
     * The action for copying a link 
     */
    private boolean copyLink(Event whatEvent, String arg)
    {
	// A phone link is copied as the bare number, so "phone:555" puts "555" on the pasteboard;
	// other links are copied whole.
	if (URLHelper.getProtocol(arg).equals(URL_PROTOCOL_PHONE))
	    arg = stripProtocol(arg);
	// An empty result leaves the pasteboard untouched.
	if (! StringUtils.isEmpty(arg))
	    Pasteboard.setString(arg);
	return true;
    }

    /**
     * The action for sending a link
     */
    private boolean sendLink(Event whatEvent,
				IPCRegistryRecord providerRecord)
    {
	IPCMessage m = new IPCMessage();
	m.addItem("action", "send");
	m.addItem("body", mURL);
	Registrar.sendMessage(providerRecord, m, null);
	return true;
    }

    /**
     * Add a Link to the bookmark application.
     */
    private boolean addLinkToBookmarks(Event whatEvent,
				       String[] titleAndURL)
    {
	IPCMessage m = new IPCMessage();
	m.addItem("action", "add");
	// The argument must be a two-element array of title then URL, as set up for item 3 of the
	// generic menu.
	m.addItem("title", titleAndURL[0]);
	m.addItem("url", titleAndURL[1]);
	Registrar.sendMessage("bookmarks", m, null);
	return true;
    }

    private boolean addMailAddressToContacts(Event whatEvent,
					     String mailURL)
    {
	Mailto.addToContactsFrom(mailURL).show();
	return true;
    }

    private boolean addPhoneLinkToContacts(Event whatEvent,
					   String arg)
    {
	AddToContactsHelper helper;
	helper = AddToContactsHelper.newPhoneInterface(1);
	helper.setPhone(0, arg);
	helper.show();
	return true;
    }

    public boolean receiveEvent(Event whatEvent)
    {
	// Each case casts the event argument to the type that getContextMenu stored for that item, so
	// an item's event type and argument must be kept in step.
	switch(whatEvent.type) {
	case EventType.EVENT_OPEN_LINK:
	    return gotoURL((String)whatEvent.argument, whatEvent);

	case EventType.EVENT_COPY_LINK:
	    return copyLink(whatEvent, (String)whatEvent.argument);

	case EventType.EVENT_SEND_LINK:
	    return sendLink(whatEvent, (IPCRegistryRecord)whatEvent.argument);

	case EventType.EVENT_ADD_LINK:
	    return addLinkToBookmarks(whatEvent, (String[])whatEvent.argument);

	case EventType.EVENT_MAILTO_LINK_ADD_CONTACT:
	    return addMailAddressToContacts(whatEvent, (String)whatEvent.argument);
		
	case EventType.EVENT_PHONE_LINK_ADD_CONTACT:
	    return addPhoneLinkToContacts(whatEvent, (String)whatEvent.argument);
	default:
	    // Unknown event types go to the base Listener.
	    return super.receiveEvent(whatEvent);
	}
    }

    /**
     * Set the argument of a MenuItem based on its identifier. Unless
     * isTriggered is set, this will also clear out the shortcut label.
     *
     * @param menuID The identifier of the menuItem whose event we want to set.
     * @param arg The new argument of the event.
     */
    private static void setArg(Listener receiver, Menu m, int menuID, Object arg, boolean isTriggered)
    {
	MenuItem item;

	item = m.getItemWithID(menuID);
	// A triggered menu keeps its shortcut label; otherwise the label is cleared so no shortcut is
	// shown.
	if (! isTriggered) item.setShortcutLabel(null);
	Event ev = item.getEvent();
	ev.argument = arg;
	// The item's event is rebuilt with this receiver so the chosen action is delivered to the
	// helper instead of the menu's default target.
	item.setEvent(receiver,
		      ev.type, ev.what, ev.data, ev.argument);
    }

    private static String stripProtocol(String arg)
    {
	int colonIndex = arg.indexOf(':');
	// Only the first colon is cut, so "phone:1:2" gives "1:2"; with no colon the text is returned
	// unchanged.
	return colonIndex == -1 ? arg : arg.substring(colonIndex+1);
    }

    private static String getFriendlyName(String url)
    {
	String value;

	int colonIndex = url.indexOf(':');
	int hashIndex = url.indexOf('#');
	int queryIndex = url.indexOf('?');

	if (hashIndex != -1 &&
	    (queryIndex == -1 || hashIndex < queryIndex)) {
	    queryIndex = hashIndex;
	}

	// With neither a colon nor a query or fragment the whole URL is the name.
	if (colonIndex == -1 && queryIndex == -1)
	    return url;

	if (queryIndex == -1)
	    queryIndex = url.length();

	// With no colon this starts at index 0, as colonIndex + 1 is 0.
	value = url.substring(colonIndex+1, queryIndex);
	return value;
    }

    /**
     * This returns a context menu for the given URL. The menu is chosen
     * by the URL's protocol (phone, mailto or anything else) and its
     * items are set up to act on the URL.
     *
     * @param url The URL that this menu acts on. This cannot be
     * empty (or null).
     * @param title The name of the URL, used as the bookmark title. If
     * this is empty, a name derived from the url is used instead.
     * @param useShortcut If false, the shortcut labels of the items set
     * up here are cleared.
     *
     * @return The menu to use.
     */
    public static Menu getContextMenu( String url, String title, boolean useShortcut)
    {
	ContextMenuHelper helper;
	Menu retVal;
	int type;
	Menu mailMenu;
	boolean haveMms;
	String protocol, value;

	helper = new ContextMenuHelper(url);

	// There are several cases to consider: sending SMS/MMS from
	// a phone link, and a mailto URL. Finally, we have bookmarks
	// and sending for other links.
	mailMenu = null;
	// Whether an MMS provider is registered decides if item 3 is offered or removed.
	haveMms =
	    Registrar.getProvider("mms") != null;

	protocol = URLHelper.getProtocol(url);
	value = stripProtocol(url);

	// Get the default menu
	if (protocol.equals(URL_PROTOCOL_PHONE)) {
	    type = ResourceIDs.ID_LINK_PHONE_CONTEXT_MENU;
	} else if (protocol.equals(URL_PROTOCOL_EMAIL)) {
	    type = ResourceIDs.ID_LINK_EMAIL_CONTEXT_MENU;
	} else {
	    type = ResourceIDs.ID_LINK_URL_CONTEXT_MENU;
	}
	// The menu resource is picked by protocol; the item ids set below must exist in the chosen
	// menu.
	retVal = ResourceDatabase.getSystemResources().getMenu(type);

	// Every menu gets the URL for items 1 and 4.
	setArg(helper, retVal, 1, url, useShortcut);
	setArg(helper, retVal, 4, url, useShortcut);

	if (type == ResourceIDs.ID_LINK_PHONE_CONTEXT_MENU) {
	    setArg(helper, retVal, 2,
		   URL_PROTOCOL_SMS+value, useShortcut);
	    if (haveMms)
		setArg(helper, retVal, 3,
		       URL_PROTOCOL_MMS+value, useShortcut);
	    else
		retVal.removeItemWithID(3);

	    // The add to contacts menu item is given the bare phone
	    // number, not phone:xxx.
	    setArg(helper, retVal, 5, value, useShortcut);

	} else if (type == ResourceIDs.ID_LINK_EMAIL_CONTEXT_MENU) {
	    if (haveMms)
		setArg(helper, retVal, 3,
		       URL_PROTOCOL_MMS+value, useShortcut);
	    else
		retVal.removeItemWithID(3);

	    // Each recipient entry is a string array whose element 1 holds the address shown and
	    // copied.
	    String[][] to, cc, bcc, recipients[];
	    Map map;
	    int numPeople;
	    
	    map = Mailto.parse(url);
	    to = (String[][])map.get("to");
	    cc = (String[][])map.get("cc");
	    bcc = (String[][])map.get("bcc");
	    numPeople = 0;
	    if (to != null)
		numPeople += to.length;
	    if (cc != null)
		numPeople += cc.length;
	    if (bcc != null)
		numPeople += bcc.length;
	    recipients = new String[][][] { to, cc, bcc };

	    setArg(helper, retVal, 2, url, useShortcut);
	    // With no recipients there is nobody to act on, so item 2 is disabled.
	    if (numPeople == 0)
		retVal.enableItemWithID(2, false);
	    else if (numPeople == 1) {
		// Falls back to the full URL if none of the lists has an entry.
		value = url;

		if (to != null && to.length > 0)
		    value = to[0][1];
		else if (cc != null && cc.length > 0)
		    value = cc[0][1];
		else if (bcc != null && bcc.length > 0)
		    value = bcc[0][1];

		// Item 4 copies the single address instead of the whole mailto URL.
		setArg(helper, retVal, 4, value, useShortcut);
	    } else {
		// One submenu entry per recipient address
		mailMenu = new Menu("");
		for (int i = 0; i < recipients.length; i++) {
		    if (recipients[i] != null) {
			for (int i2 = 0; i2 < recipients[i].length; i2++) {
			    // Each entry copies its address, using the same event type as the copy action.
			    mailMenu.addItem(recipients[i][i2][1],
					     EventType.EVENT_COPY_LINK, 0,
					     recipients[i][i2][1], helper);
			}
		    }
		}
		retVal.getItemWithID(4).addSubMenu(mailMenu);
	    }
	}

	if (type == ResourceIDs.ID_LINK_URL_CONTEXT_MENU) {
	    MenuItem item;

	    item = retVal.getItemWithID(2);
	    // Determine the recipients
	    IPCRegistryRecord[] recipients;
	    recipients = Registrar.getProviderList("send-via");
	    // A single send-via provider gets a direct item; zero or several providers build a
	    // submenu, which is empty when there are none.
	    if (recipients.length == 1) {
		setArg(helper, retVal, 2, recipients[0], useShortcut);
		item.setTitle(StringFormat.fromRsrc(ResourceIDs.ID_LINK_SEND_URL_VIA,
						    recipients[0].getMenuItemName()));
		item.setIcon(recipients[0].getMenuItemIcon());
	    } else {
		Menu menu = new Menu("");
		for (int i = 0; i < recipients.length; i++) {
		    MenuItem newitem;
		    newitem =
			new MenuItem(StringFormat.fromRsrc(ResourceIDs.ID_LINK_SEND_VIA,
							   recipients[i].getMenuItemName()),
				     EventType.EVENT_SEND_LINK, 0,
				     recipients[i], helper);
		    newitem.setIcon(recipients[i].getMenuItemIcon());
		    menu.addItem(newitem);
		}
		item.addSubMenu(menu);
	    }

	    // Bookmarks need a title, so an empty one is replaced by the URL without protocol, query
	    // or fragment.
	    if (StringUtils.isEmpty(title))
		title = getFriendlyName(url);

	    // The bookmark item gets both the title and the url.
	    setArg(helper, retVal, 3,
		   new String[] { title, url }, useShortcut);
	}

	return retVal;
    }

    public static Menu getContextMenu( String url, String title)
    {
	// Shortcut labels are cleared when no flag is given.
	return getContextMenu( url, title, false);
    }
}
