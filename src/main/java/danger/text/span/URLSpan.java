package danger.text.span;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.IPCRegistryRecord;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.helpers.AddToContactsHelper;
import danger.parsing.Mailto;
import danger.ui.AlertWindow;
import danger.ui.Color;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.util.Pasteboard;
import danger.util.StringUtils;
import danger.util.URLHelper;
import danger.util.format.StringFormat;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Represents a clickable URL.
 *
 */
public class URLSpan implements ModifierClickableSpan, OverlaySpan {
	/**
	 * The URL is kept as given; a leading "#" marks a fragment link that click resolves against an
	 * Anchored text instead of navigating.
	 */
	public URLSpan(String url) {
		mURL = url;
	}

    //========================================
    // ClickableSpan methods
    //========================================
    
	public boolean click(Spanned spanned) {
		return click(spanned, null);
	}
	
	public boolean click(Spanned spanned, Event e) {
		// Fragment links
		if (spanned instanceof Anchored) {
			// A fragment link in text that is not Anchored falls through to gotoURL with the "#"
			// still attached.
			if (mURL.startsWith("#")) {
				return ((Anchored)spanned).moveToAnchor(mURL.substring(1));
			}
		}
		return gotoURL(mURL,e);
	}

	/**
	 * Go to displayURL
	 * @param displayURL
	 * @param e The Event if this came from a gui event or null otherwise
	 * @return true
	 */
	private boolean gotoURL(String displayURL, Event e) {
		try {
			// modifier 2 opens the URL in the background
			if (e!=null && e.modifierIsActive(2)) {
					URLHelper.gotoURLInBackground(displayURL);
			} else {
				URLHelper.gotoURL(displayURL);
			}
			return true;
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
			AlertWindow w = ResourceDatabase.getSysAlert(ResourceIDs.ID_LINK_FOLLOW_FAILED);
			w.setMessageFormatText(displayURL);
			w.show();
			return true;
		}
	}
	
	/**
	 * @param pen Drawing destination
	 * @param left If this is &lt; 0, it should be considered to also stretch off the left side of a bitmap.
	 * @param width Width of the area to draw
	 * @param lineStart If this is &lt; 0, it should be considered to also stretch off the top of a bitmap
	 * @param y Y baseline
	 * @param lineEnd If this is &gt; bitmap height, it should be considered to also stretch off the bottom of a bitmap
	 * @param spans
	 */
	public void overlay(Pen pen, int left, int width, int lineStart, 
			int y, int lineEnd, Object[] spans) {
		
		int	oldColor = pen.getColor();
		// Used unless a ColorSpan among the overlapping spans supplies a foreground color; the
		// last such span wins.
		int color = Color.BLUE;			// default to blue
		boolean bitmap = false;
		
		if (spans!=null) {
			int i;
			int len = spans.length;
		    
		    for (i=0;i<len;i++) {
		    	if (spans[i] instanceof ColorSpan) {
		    		ColorSpan cs = (ColorSpan) spans[i];
			    	if (cs.hasForeground()) {
			    		color = cs.getForeground();
			    	}
		    	}
		    	if (spans[i] instanceof BitmapSpan) {
		    		bitmap = true;
		    	}
		    }
		}
		
		pen.setColor(color);
		
		//
		// Make sure we don't underline on bitmaps
		//
		if (bitmap) {
			// Over a bitmap the whole line box is outlined instead of drawing an underline one
			// pixel below the baseline.
			pen.drawRect(left, lineStart, left+width-1, lineEnd-1);
		} else {
			pen.drawLine(left,y+1,left+width-1,y+1);
		}
		
		// The pen color is restored so later drawing with the same pen is not tinted by the link
		// color.
		pen.setColor(oldColor);
	}
	
	public String getURL() {
		return mURL;
	}
	
	//========================================
    // Context menu
    //========================================
    
    private class Handler extends Listener {
        /**
		 * Handle the events for the context menu
		 * @param e The menu event
		 */
		public boolean receiveEvent(Event e) {
        		
			// handle a link selection event
			switch (e.type) {
			// The argument is a Spanned when the menu item was set with the current text, or a
			// String when a recipient address or number was put there.
			case Event.EVENT_OPEN_LINK:
				// open the link
				if (e.argument instanceof Spanned) {
					return click((Spanned)e.argument);
				} else if (e.argument instanceof String) {
					return gotoURL((String)e.argument, null);
				}
				return false;
				
			case Event.EVENT_COPY_LINK:
				// copy the link
				copyLink(e);
				// done
				return true;

				
			case Event.EVENT_ADD_LINK:
				// add a bookmark
				IPCMessage msg = new IPCMessage();
				// Expects a two-element array of title then URL, as built at the end of
				// getContextMenu for the other-URL menu.
				String[] s = (String[])e.argument;
				msg.addItem("action","add");
				msg.addItem("title",s[0]);
				msg.addItem("url",s[1]);

				Registrar.sendMessage("bookmarks", msg, null);
				return true;
				
			case Event.EVENT_SEND_LINK:
				// send the link via a provider
				msg = new IPCMessage();
				msg.addItem("action", "send");
				msg.addItem("body", mURL);

				// The argument is the provider record chosen from the send-via list.
				Registrar.sendMessage((IPCRegistryRecord)e.argument, msg, null);
				return true;
				
			case Event.EVENT_MAILTO_LINK_ADD_CONTACT:
				Mailto.addToContactsFrom((String)e.argument).show();
				return true;
				
			case Event.EVENT_PHONE_LINK_ADD_CONTACT:
				AddToContactsHelper h = AddToContactsHelper.newPhoneInterface(1);
				h.setPhone(0,(String)e.argument);
				h.show();
				return true;
				
			default:
				return super.receiveEvent(e);
			}
		}
	}
	
    /**
	 * fills in the correct information for the context menu
	 */
	public Menu getContextMenu(Spanned current) {
		
		Handler h = new Handler();
		
		String url = getURL();
		boolean mmsAvailable = Registrar.getProvider("mms")!=null;
		String protocol = URLHelper.getProtocol(url);
		// Everything after the first colon, for example "phone:5551234" gives "5551234"; used to
		// build sms: and mms: URLs.
		String strippedURL = stripProtocol(url);

		int id;

		// select the correct menu: -8128 phone, -8129 mail, -8127 other URLs
		if (protocol.equals(URL_PROTOCOL_PHONE)) {
			id = ResourceIDs.ID_LINK_PHONE_CONTEXT_MENU;
		} else if (protocol.equals(URL_PROTOCOL_EMAIL)) {
			id = ResourceIDs.ID_LINK_EMAIL_CONTEXT_MENU;
		} else {
			id = ResourceIDs.ID_LINK_URL_CONTEXT_MENU;
		}
		
		// get the menu
		Menu m = ResourceDatabase.getSystemResources().getMenu(id);
		
		// go through the menu argument and set them correctly.
		setArg(h,m,1, current);
		// Set before the protocol branches so item 4 always has an argument; the single-recipient
		// mail case overwrites it with the name.
		setArg(h,m,4,current);
		
		if (id == ResourceIDs.ID_LINK_PHONE_CONTEXT_MENU) {
			setArg(h,m,2,URL_PROTOCOL_SMS + strippedURL);
			
			if (mmsAvailable) {
				setArg(h,m,3,URL_PROTOCOL_MMS + strippedURL);
			} else {
				// Without an mms provider the item is removed rather than left pointing at an
				// unhandled URL.
				m.removeItemWithID(3);
			}
			
			setArg(h,m,5, strippedURL);
		}  else if (id == ResourceIDs.ID_LINK_EMAIL_CONTEXT_MENU) {
			if (mmsAvailable) {
				setArg(h,m,3,URL_PROTOCOL_MMS + strippedURL);
			} else {
				m.removeItemWithID(3);
			}
			
			Map mm = Mailto.parse(url);
			String[][] x1 = (String[][])mm.get("to");
			String[][] x2 = (String[][])mm.get("cc");
			String[][] x3 = (String[][])mm.get("bcc");
			
			// Total of to, cc and bcc entries; a missing header counts as zero.
			int numRecipients = (x1 == null ? 0 : x1.length) +
			(x2==null ? 0 : x2.length) + (x3==null ? 0: x3.length);
			
			String[][][] recipientLists = {x1,x2,x3};
			
			setArg(h, m, 2, url);
			
			if (numRecipients == 0) {
				m.enableItemWithID(2, false);
			} else if (numRecipients == 1) {
				Object name;
				
				if (x1 != null && x1.length > 0) {
					// Each recipient is a pair whose second element is used as the menu argument
					// and title.
					name = x1[0][1];
				} else if (x2 != null && x2.length > 0) {
					name = x2[0][1];
				} else if (x3 != null && x3.length > 0) {
					name = x3[0][1];
				} else {
					// shouldn't ever happen, but whatever
					name = current;
				}
				
				setArg(h, m, 4, name);
			} else {
				Menu sm = new Menu("");

				for (int i=0;i<recipientLists.length;i++) {
					if (recipientLists[i]!=null) {
						for (int j=0;j<recipientLists[i].length;j++) {
							// Each submenu item posts -109, so choosing a recipient copies that
							// address.
							sm.addItem(recipientLists[i][j][1],Event.EVENT_COPY_LINK,0,recipientLists[i][j][1],h);
						}
					}
				}
				
				m.getItemWithID(4).addSubMenu(sm);
			}
		}

		if (id == ResourceIDs.ID_LINK_URL_CONTEXT_MENU) {
			MenuItem i = m.getItemWithID(2);
			IPCRegistryRecord[] recs = Registrar.getProviderList("send-via");

			// One provider is offered directly in the top item; zero or several go into a submenu,
			// which is empty when there are none.
			if (recs.length==1) {
				setArg(h,m,2,recs[0]);
				i.setTitle(StringFormat.fromRsrc(ResourceIDs.ID_LINK_SEND_URL_VIA,recs[0].getMenuItemName()));
				i.setIcon(recs[0].getMenuItemIcon());
			} else {
				Menu sm = new Menu("");
				
				for (int j=0;j<recs.length;j++) {
					MenuItem mi = new MenuItem(StringFormat.fromRsrc(ResourceIDs.ID_LINK_SEND_VIA,
							recs[j].getMenuItemName()), Event.EVENT_SEND_LINK, 0, recs[j], h);
					mi.setIcon(recs[j].getMenuItemIcon());
					sm.addItem(mi);
				}
				
				i.addSubMenu(sm);
			}
			
			// Empty when the visible text is the same URL, so the bookmark is not titled with the
			// URL itself.
			String friendlyName = getFriendlyName(current, url);
			String[] s = {friendlyName, url};
			setArg(h, m, 3, s);
		}
		
		return m;
	}
	
	/**
	 * Rebuilds the item's event with the new argument and this listener, keeping the type, what
	 * and data from the menu resource.
	 */
	private void setArg(Listener l, Menu m, int itemID, Object newArg) {
		MenuItem mi;
		Event e;
		
		mi = m.getItemWithID(itemID);
		e = mi.getEvent();

		//
		// change event so that it launches a different URL
		//
		e.argument = newArg;
		mi.setEvent(l,e.type, e.what, e.data, e.argument);
	}
	
    //
    // copies the link into the clipboard
    //
	private void copyLink(Event e) {
		String url = "";
		
		//
		// find the arg to the menu and determine it's type
		//
		if (e.argument instanceof Spanned) {
			url = mURL;
		} else if (e.argument instanceof String) {
			url = (String)e.argument;
		}
		
		// Phone links are copied as the bare number without the protocol prefix.
		if (URLHelper.getProtocol(url).equals(URL_PROTOCOL_PHONE)) {
			url = stripProtocol(url);
		}
		
		// don't put blank links into the clipboard.
		if (!StringUtils.isEmpty(url)) {
			Pasteboard.setString(url);
		}
	}
	
	private static String stripProtocol(String url) {
		int index = url.indexOf(':');
		
		if (index == -1) return url;
		
		return url.substring(index+1);
	}
	
	private String getFriendlyName(Spanned spanned, String url) {
		int start = spanned.getSpanStart(this);
		int end = spanned.getSpanEnd(this);
		String friendlyName = StringUtils.substring(spanned, start, end);

		if (URLHelper.equalURLNoFragment(url, friendlyName)) {
			return "";
		}

		return friendlyName;
	}

	private String mURL;
	
	public static final Class URL_SPAN_TYPE = URLSpan.class;
	
	private static final String URL_PROTOCOL_PHONE = "phone:";
	private static final String URL_PROTOCOL_EMAIL = "mailto:";
	private static final String URL_PROTOCOL_SMS = "sms:";
	private static final String URL_PROTOCOL_MMS = "mms:";
}
