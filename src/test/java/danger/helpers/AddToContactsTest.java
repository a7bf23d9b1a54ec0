package danger.helpers;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.internal.ContextMenuHelper;
import danger.ui.Menu;
import danger.ui.UiTestApp;
import danger.util.Pasteboard;

import java.util.Vector;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

/**
 * U14: the add-to-contacts dialog for a phone number is painted in front; choosing its add
 * button hands the entry to the "Contacts" service and sends the caller's event.
 */
public class AddToContactsTest extends TestCase {

	private UiTestApp mApp;

	protected void setUp() throws Exception {
		// Each test starts its own UI application.
		mApp = UiTestApp.start();
	}

	public void testPhoneNumberAddedToContacts() throws Exception {
		// A Vector, since it is filled on the application's thread and read on the test's thread.
		final Vector received = new Vector();
		final AddToContactsHelper helper = (AddToContactsHelper) mApp.run(new Callable() {
			public Object call() {
				// the contacts application stands in as the service the dialog sends to
				Registrar.registerProvider("Contacts", new Listener() {
					public boolean receiveEvent(Event e) {
						if (e.type == EventType.EVENT_MESSAGE) {
							received.addElement(((IPCIncoming) e.argument).getMessage());
							return true;
						}
						return super.receiveEvent(e);
					}
				}, 1);
				AddToContactsHelper h = AddToContactsHelper.newPhoneInterface(1);
				h.setName(0, "Ann Lee");
				h.setPhone(0, "4155550100");
				h.setOnAddEvent(new Event(mApp.getWindow(), 5101));
				h.show();
				return h;
			}
		});
		try {
			UiTestApp.waitFor("dialog painted", new UiTestApp.Condition() {
				public boolean holds() {
					// More than 200 non-white pixels inside a 4-pixel inset: the dialog has drawn
					// its content, not just a blank frame.
					return mApp.getFrontWindow() == helper && UiTestApp.countOther(helper.getGlobalLeft() + 4,
							helper.getGlobalTop() + 4, helper.getGlobalRight() - 4,
							helper.getGlobalBottom() - 4, 0xffffff) > 200;
				}
			});
			// the add button has the focus: the wheel chooses it
			UiTestApp.key(UiTestApp.KEY_WHEEL);
			UiTestApp.waitFor("entry sent to Contacts", new UiTestApp.Condition() {
				public boolean holds() {
					return !received.isEmpty();
				}
			});
			IPCMessage m = (IPCMessage) received.elementAt(0);
			assertEquals("new", m.findString("type"));
			// The name is split at its space into first and last name.
			assertEquals("Ann", m.findString("firstname"));
			assertEquals("Lee", m.findString("lastname"));
			// the phone field formats the number as it is typed
			assertEquals("415-555-0100", m.findStringArray("phone")[0]);
			UiTestApp.waitFor("add event", new UiTestApp.Condition() {
				public boolean holds() {
					Vector ev = mApp.getWindow().mEvents;
					// 5101 is the event set with setOnAddEvent.
					return !ev.isEmpty() && ((Event) ev.lastElement()).type == 5101;
				}
			});
			UiTestApp.waitFor("dialog gone", new UiTestApp.Condition() {
				public boolean holds() {
					return !helper.isVisible();
				}
			});
		} finally {
			mApp.run(new Callable() {
				public Object call() {
					// The provider is dropped even on failure, so a later registration of
					// "Contacts" can succeed.
					return Boolean.valueOf(Registrar.deregisterProvider("Contacts"));
				}
			});
		}
	}

	/** U14: a phone link's and a web link's context menus act on the link; copy gives the bare number. */
	public void testLinkContextMenus() throws Exception {
		final Menu[] m = (Menu[]) mApp.run(new Callable() {
			public Object call() {
				Menu phone = ContextMenuHelper.getContextMenu("phone:4155550100", null);
				Menu web = ContextMenuHelper.getContextMenu("http://example.com/news", "News");
				// the copy item's event, delivered to its target
				Event copy = phone.getItemWithID(4).getEvent();
				copy.target.receiveEvent(copy);
				return new Menu[] { phone, web };
			}
		});
		assertEquals("4155550100", Pasteboard.getString());
		assertEquals("phone:4155550100", m[0].getItemWithID(1).getEvent().argument);
		assertEquals("sms:4155550100", m[0].getItemWithID(2).getEvent().argument);
		// Items 1, 2, 4 and 5 only: item 3, MMS, is left out.
		assertEquals("no MMS provider, no MMS item", 4, m[0].itemCount());
		assertEquals("4155550100", m[0].getItemWithID(5).getEvent().argument);
		assertEquals("http://example.com/news", m[1].getItemWithID(1).getEvent().argument);
		// The bookmark item carries the title, then the URL.
		String[] bookmark = (String[]) m[1].getItemWithID(3).getEvent().argument;
		assertEquals("News", bookmark[0]);
		assertEquals("http://example.com/news", bookmark[1]);
	}
}
