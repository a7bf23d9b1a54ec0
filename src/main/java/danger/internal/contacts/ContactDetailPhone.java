/*
 * Represents one of a contact's phone numbers as a detail row. Its icon reflects the favorite
 * state, and its menu offers call, SMS, copy, and a picture message when an "mms" provider is
 * registered. Each menu item carries an action code that returns to initiateContact.
 * initiateContact turns that code into an IPC message for the matching registered service, or
 * copies the number. The row shows the formatted number, and that same formatted string is what
 * gets dialled, messaged and copied.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.contacts.ContactsManager;
import danger.contacts.Favorite;
import danger.system.Strings;
import danger.telephony.PhoneNumber;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.DEBUG;
import danger.util.Pasteboard;

class ContactDetailPhone extends ContactDetail
{

    public ContactDetailPhone(LabeledPhoneData lcd, Listener l, boolean showPendingIcon)
    {
        
        String label = extractLabel(lcd);
        Bitmap icon = null;

        // A favorite gets the pending icon only when its record is pending and the caller asked
        // for it. Otherwise it gets the favorite icon, including when no Favorite record is found
        // for the number.
        if(lcd.mIsFavorite)
        {
            Favorite fave = ContactsManager.getInstance().getFavoriteForPhone(lcd.mPhoneNumber);
            if(fave != null && fave.getFaveState() == Favorite.FaveState.PENDING && showPendingIcon)
            {
                icon = sIcon_Pending;
            }
            else
            {
                icon = sIcon_Favorite;
            }
        }
        else
        {
            icon = getIconForLabel(label);
        }
        setLabel(label);
        setIcon(icon);
        final int copyIndex = kEventWhat_Copy;
        setContent(PhoneNumber.formatPhoneNumber(lcd.mPhoneNumber));

        mSelectionEvent = new Event(l, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT,
                                    0, 0, this);

        Menu m = new Menu(mContent, true);
        // The send items all post the same initiate event and differ only in their action code,
        // which initiateContact switches on; the copy item posts a separate copy event.
        m.addItem(new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_SEND_CALL), ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, kEventWhat_ViaPhone, this, l));
        m.addItem(new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_SEND_SMS), ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, kEventWhat_ViaSMS, this, l));
        // The picture item is added only if a provider is registered under "mms", the same name
        // initiateContact sends to.
        if (Registrar.getProvider("mms") != null) {
            m.addItem(new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_SEND_PICTURE), ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, kEventWhat_ViaMMS, this, l));
        }
        m.addDivider();
        m.addItem(new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_COPY_PHONE),
                               ResourceEvents.EVENT_CONTACTDETAIL_COPY,
                               copyIndex, this, l));
        mMenu = m;
    }
    
    /**
     * Returns true for phone rows, so the send button activates them.
     */
    @Override
    protected boolean sendButtonActivates()
    {
         return true;
    }

    // Shows an alert for a pending favorite; the call still goes ahead
    boolean verifyIfFaveStateIsPending() {
        boolean result = false;
        Favorite fave = ContactsManager.getInstance().getFavoriteForPhone(mContent);
        if (fave != null && fave.getFaveState() == Favorite.FaveState.PENDING) {
            showAlertWithAppName(ResourceIDs.ID_FAVORITE_PENDING_ALERT);
        }
        return result;
    }

    /**
     * Fetches the alert through the current application and fills both its title and its message
     * format text with that application's display name before showing it.
     */
    public static void showAlertWithAppName(int resID) {
        AlertWindow alert = Application.getCurrentApp().getAlert(resID, null);
        // Passing the app name
        alert.setTitleFormatText(Application.getCurrentApp().getBundle().getDisplayName());
        alert.setMessageFormatText(Application.getCurrentApp().getBundle().getDisplayName());
        alert.show();
    }

    @Override
    public void initiateContact(int action)
    {
        try
        {
            IPCMessage msg = new IPCMessage();
            String[] numbers;

            switch (action)
            {
                case kEventWhat_ViaPhone: // call
                    if (verifyIfFaveStateIsPending()) {
                        break;
                    }
                    msg.addItem("action", "dial");
                    msg.addItem("number", mContent);
                    Registrar.sendMessage("telephone", msg, null);
                    break;

                case kEventWhat_ViaSMS: // sms
                    msg.addItem("action", "send");
                    msg.addItem("to", mContent);
                    Registrar.sendMessage("SMS", msg, null);
                    break;

                case kEventWhat_ViaMMS: // mms
                    // MMS takes its recipients as a string array, so the single number is wrapped
                    // in a one-element array, unlike the plain string sent for SMS.
                    numbers = new String[1];
                    numbers[0] = mContent;
                    msg.addItem("action", "send");
                    msg.addItem("to", numbers);
                    Registrar.sendMessage("mms", msg, null);
                    break;
                
                case kEventWhat_Copy: // copy
                    Pasteboard.setString(mContent);
                    break;
            }
        }
        catch (Throwable e)
        {
            // Throwable, not only Exception, is caught, so even errors raised during the IPC send
            // are logged here rather than escaping the menu action.
            DEBUG.p("Exception trying to Call/SMS/MMS: "+e);
            e.printStackTrace();
        }
    }
}
