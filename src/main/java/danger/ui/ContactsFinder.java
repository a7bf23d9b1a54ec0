/*
 * Runs an asynchronous contacts lookup for typed text and fills a ListSelectMenu with recipient
 * choices. search sends a query to the Contacts service through Registrar, keeping the returned
 * token in mLastToken and the target menu in mMenu. receiveEvent routes progress and completion
 * events carrying that token, and processQueryResults turns each result into phone and email menu
 * items. A newer search cancels the pending one, and events for any other token are passed to the
 * superclass. When an AddressField is attached, its progress window and timer are reset, updated
 * and hidden along the way.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.contacts.Contact;
import danger.contacts.ContactSearchResult;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.system.Strings;
import danger.telephony.PhoneNumber;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import danger.util.TextFinder;
import danger.util.format.StringFormat;

import java.util.Vector;

class ContactsFinder extends Listener implements TextFinder
{
    public ContactsFinder()
    {
    }


    public final void search(ListSelectMenu menu, String query)
    {
        // An empty query takes the else branch, which clears the menu and cancels instead of
        // sending.
        if (query.length() > 0) {
            String quick[] = { "name", "email", "company", "phone"};
            String limited[] = { "name", "email", "company"};
            String addfields[] = { "name", "phone", "phone-label" };
            IPCMessage message;

            message = new IPCMessage();

            // "phone" joins the searched fields only when the text could be a phone number;
            // otherwise name, email and company are searched.
            if (PhoneUtils.couldBePhoneNumber(query)) {
                message.addItem("queryfields", quick);
            } else {
                message.addItem("queryfields", limited);
            }

            message.addItem("type", "startswith");
            message.addItem("query", query);
            message.addItem("addfields", addfields);
            message.addItem("nameformat", "first");
            message.addItem("usenickname", "false");
            // Each query returns at most 50 matches.
            message.addItem("maxresults", 50);

            // With FDN active the search uses the FDN contact list in place of the regular
            // contacts.
            if (Hardware.getPhoneInterface().isFDNActive()) {
                message.addItem("useFDNcontacts", "true");
            } else {
                message.addItem("usecontacts", "true");
            }

            // Cancelling the outstanding request keeps at most one query in flight; its token is
            // then overwritten by the new send.
            if (mLastToken != 0) {
                Registrar.cancelMessage(mLastToken);
            }

            mMenu = menu;

            // Completion and progress events carry the returned token in event.data, which
            // receiveEvent compares with mLastToken.
            mLastToken = Registrar.sendMessage("Contacts", message,
                                               new Event(this, kCmd_QueryComplete),
                                               this,
                                               new Event(this, kCmd_QueryProgress));

            /* show the progress window */
            if (mAddressField != null) {
                // The window is hidden and reset to -1, and the timer restarted with a delay of
                // 1*10*100 = 1000, so the indicator only appears later if the query is still
                // running.
                mAddressField.mProgressWindow.hide();
                mAddressField.mProgressWindow.setProgress(-1);
                mAddressField.mProgressWindow.layout();

                // Delay showing the progress indicator.
                mAddressField.mShowProgressTimer.resetDelay(1*10*100);
            }

        } else {
            /* zero-length query.. */

            MenuItem items[];

            // An empty array empties the menu.
            items = new MenuItem[0];
            menu.updateMenuContents(items);

            /* if there was a search open, kill it */
            if (mLastToken != 0) {
                Registrar.cancelMessage(mLastToken);
                // Zero marks that no request is pending.
                mLastToken = 0;
            }

            /* hide the progress window */
            if (mAddressField != null) {
                mAddressField.mProgressWindow.hide();
                mAddressField.mShowProgressTimer.stop();
            }
        }
    }


    public final boolean receiveEvent(Event event)
    {
        if (event.type == kCmd_QueryProgress) {
            // Events from cancelled or superseded requests fail this check and go to the
            // superclass. event.what is divided by 1000 with integer division, e.g. 250999 gives
            // 250.
            if (event.data == mLastToken) {
                if (mAddressField != null) {
                    mAddressField.mProgressWindow.setProgress(event.what / 1000);
                }
                return true;
            }
        } else if (event.type == kCmd_QueryComplete) {
            if (event.data == mLastToken) {
                processQueryResults((IPCMessage)event.argument);
                return true;
            }
        }
        return super.receiveEvent(event);
    }

    private final void processQueryResults(IPCMessage message)
    {
        int i;

        if (mAddressField != null) {
            mAddressField.mProgressWindow.hide();
            mAddressField.mShowProgressTimer.stop();
        }

        // If the reply has no results array, the menu is left unchanged, but mMenu and mLastToken
        // are still cleared at the end.
        ContactSearchResult results[] = message.findContactSearchResult("results");

        if (results != null) {
            Vector v = new Vector(results.length);
            for (i = 0; i < results.length; i++) {
                Contact contact = results[i].mContact;
                int matchbits = results[i].mMatchingFields;
                int j;
                String name = contact.getFormattedName(0);

                // When any of bits 20–29 is set, only the matched phone is listed; otherwise any
                // of bits 15–19 lists only the matched email; with neither, every phone and then
                // every email of the contact is listed. The phone test wins if both ranges are
                // set, e.g. 0x00108000 gives a phone item.
                if ((matchbits & 0x3ff00000) != 0) {
                    int index = contact.convertMatchFieldToIndex(matchbits);
                    PhoneNumber num = new PhoneNumber(contact.getPhoneNumber(index));
                    String number = num.getFormattedNumber();
                    String label = contact.getPhoneLabel(index);
                    v.addElement(new MenuItem(formatRecipient(name, number, label, true),
                                              1,
                                              1,
                                              number, mListener));
                } else if ((matchbits & 0xf8000) != 0) {
                    int index = contact.convertMatchFieldToIndex(matchbits);
                    String email = contact.getEmailAddress(index);
                    v.addElement(new MenuItem(formatRecipient(name, email, null, false),
                                              1,
                                              2,
                                              email, mListener));
                } else {
                    // A contact with no phones or emails adds no items.
                    int count = contact.getPhoneCount();
                    for (j = 0; j < count; j++) {
                        PhoneNumber num = new PhoneNumber(contact.getPhoneNumber(j));
                        String number = num.getFormattedNumber();
                        String label = contact.getPhoneLabel(j);
                        v.addElement(new MenuItem(formatRecipient(name, number, label, true),
                                                  1,
                                                  1,
                                                  number, mListener));
                    }

                    count = contact.getEmailCount();
                    for (j = 0; j < count; j++) {
                        String email = contact.getEmailAddress(j);
                        v.addElement(new MenuItem(formatRecipient(name, email, null, false),
                                                  1,
                                                  2,
                                                  email, mListener));
                    }
                }
            }

            /* show the 'hint' for comma functionality if available and we had results */
            if (v.size() > 0 && mShowCommaHint) {
                /* first, add a divider */
                MenuItem divider = new MenuItem();
                // The divider and hint are added only when at least one result item was built.
                divider.makeDivider();
                v.addElement(divider);

                /* these commands will add to that display all the text as disabled menuitems */
                String hint = Strings.get(SystemStrings.ID_PRESS_COMMA_TO_ADD_RECIPIENT);
                int len = hint.length();
                int start = 0;
                int end;
                // mAddressField must be non-null whenever mShowCommaHint is true, since its width
                // minus 12 sets the wrap width.
                LineBreaker breaker = new LineBreaker(hint, Font.findSystemFont(), mAddressField.getWidth() - 12);
                while (start < len)
                {
                    // Each span from start to the next break becomes one disabled item; the loop
                    // relies on nextLineBreak returning a position past start.
                    end = breaker.nextLineBreak(start);
                    MenuItem newMenuItem = new MenuItem(hint.substring(start, end));
                    newMenuItem.disable();
                    v.addElement(newMenuItem);
                    start = end;
                }
            }

            mMenu.updateMenuContents(v);
        }

        // Clearing both ends the request, so later events carrying the old token are ignored.
        mMenu = null;
        mLastToken = 0;
        return;
    }


    private final String formatRecipient(String name, String address, String label, boolean isPhone)
    {
        // A missing name shows the bare address; otherwise the format resource depends on phone
        // versus email and on whether a phone label is present.
        if (StringUtils.isEmpty(name)) {
            return address;
        }

        if (isPhone) {
            if (!StringUtils.isEmpty(label)) {
                return StringFormat.fromRsrc(SystemStrings.ID_PHONE_WITH_LABEL_ADDRESS_FORMAT, name, label, address);
            } else {
                return StringFormat.fromRsrc(SystemStrings.ID_PHONE_ADDRESS_FORMAT, name, address);
            }
        } else {
            return StringFormat.fromRsrc(SystemStrings.ID_EMAIL_ADDRESS_FORMAT, name, address);
        }
    }


    /**
     * Zero means no pending request; any other value is the token of the query being waited on.
     */
    int mLastToken = 0;
    /**
     * Passed to every result MenuItem.
     */
    Listener mListener;
    /**
     * May be null, in which case all progress-window handling is skipped.
     */
    AddressField mAddressField;
    /**
     * Set by search and cleared once that query's results arrive.
     */
    private ListSelectMenu mMenu;
    boolean mShowCommaHint = false;

    /**
     * Event types handed to Registrar.sendMessage and matched in receiveEvent.
     */
    static final int kCmd_QueryComplete = 1;
    static final int kCmd_QueryProgress = 2;
}
